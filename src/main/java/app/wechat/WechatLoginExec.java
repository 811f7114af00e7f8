/*
 * Routes WeChat login and bind requests to the shared WechatAuthManager singleton, handing it the
 * caller's listener so the auth result reaches that listener. Releasing this executor releases
 * that shared manager.
 */
package app.wechat;

import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.WechatBindClientListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;

public class WechatLoginExec<T extends NvwaUserModel> extends BaseLoginExec {

    public WechatLoginExec(Class<T> modelClass) {
    }

    public void login(WechatLoginClientListener wechatLoginClientListener) {
        WechatAuthManager.getInstance().sendAuthRequest(wechatLoginClientListener);
    }

    public void bind(WechatBindClientListener wechatBindClientListener) {
        WechatAuthManager.getInstance().sendAuthRequest(wechatBindClientListener);
    }

    @Override
    public void release() {
        WechatAuthManager.getInstance().release();
    }

}
