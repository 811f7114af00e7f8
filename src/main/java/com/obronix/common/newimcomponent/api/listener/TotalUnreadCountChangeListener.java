package com.obronix.common.newimcomponent.api.listener;

/**
 * Receives the total unread count after it changed.
 */
public interface TotalUnreadCountChangeListener {

    /**
     * count is the new total, not the difference.
     */
    void onTotalUnreadCountChange(int count);
}
