/*
 * Has the same two-callback shape as FetchUserModelListener, but the success value is always a
 * SessionCheckRespondModel and the failure an NvwaError.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.base.NvwaObserver;
import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * 会话检查
 */
public interface SessionCheckListener extends NvwaObserver {

    void onNewData(SessionCheckRespondModel data);

    void onError(NvwaError error);
}
