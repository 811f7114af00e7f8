package com.obronix.common.baselibcomponent.listener;

/**
 * Receives each delayed entity's data when it is due.
 */
public interface DelayDataListener<T> {

    /**
     * Receives the wrapped data of type T, matching DelayEntity<T>.
     */
    void onDelayedData(T data);
}
