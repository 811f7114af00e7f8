/*
 * Callback for a bind request, reporting success with no data or failure with an NvwaError.
 */
package app.user;

import com.obronix.common.baselibcomponent.base.NvwaObserver;
import com.obronix.common.baselibcomponent.http.NvwaError;

public interface UserBindCallback extends NvwaObserver {

    /**
     * 绑定成功
     */
    void onSuccess();

    /**
     * 绑定失败
     */
    void onError(NvwaError error);



}
