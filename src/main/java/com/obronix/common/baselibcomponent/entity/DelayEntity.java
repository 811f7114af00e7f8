package com.obronix.common.baselibcomponent.entity;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Data that becomes due a set time after setDelayTime; getDurTime is the time left, negative once
 * it is past due.
 */
public class DelayEntity<T> implements Delayed {
    private final T realData;
    /**
     * It is 0 until setDelayTime, so an unset entity counts as long overdue.
     */
    private long dueTime;

    public DelayEntity(T realData) {
        this.realData = realData;
    }

    public T getRealData() {
        return realData;
    }

    public void setDelayTime(long delayMillis) {
        // This uses the wall clock, so changing the device time moves the due time too.
        dueTime = System.currentTimeMillis() + delayMillis;
    }

    public long getDurTime() {
        return dueTime - System.currentTimeMillis();
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(getDurTime(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        // Ordering by time left puts the entity due soonest first.
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
    }
}
