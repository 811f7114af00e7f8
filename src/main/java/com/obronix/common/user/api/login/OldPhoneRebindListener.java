/*
 * Mirrors SessionCheckListener's two callbacks: the reply arrives as an
 * OldPhoneRebindRespondModel, and a failure as an NvwaError.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.base.NvwaObserver;
import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * 旧手机验证码校验
 */
public interface OldPhoneRebindListener extends NvwaObserver {

    void onNewData(OldPhoneRebindRespondModel data);

    void onError(NvwaError error);
}
