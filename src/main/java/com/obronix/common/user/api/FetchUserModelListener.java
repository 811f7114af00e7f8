package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.base.NvwaObserver;
import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * Gets the user model, or the error; exactly one of the two is called.
 */
public interface FetchUserModelListener<T> extends NvwaObserver {

    void onNewData(T data);

    /**
     * The failure arrives as an NvwaError instead of being thrown.
     */
    void onError(NvwaError error);
}
