/*
 * Hands queued entities to a listener one at a time, each delayed relative to the entity queued
 * before it, using a DelayQueue drained by one background task. Callers add entities through
 * delaySpeedAndGetEntity, which chains the delays and starts that task on first use. stopAndClear
 * interrupts the task and drops the queued entities, the listener and the chain's last entity.
 */
package com.obronix.common.baselibcomponent.manager;

import com.obronix.common.baselibcomponent.entity.DelayEntity;
import com.obronix.common.baselibcomponent.listener.DelayDataListener;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EntitySpeedManager<T> {
    public DelayQueue<DelayEntity> delayQueue = new DelayQueue<DelayEntity>();
    public ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Only the most recently passed listener is kept; each entity is delivered to it, even one
     * queued with an earlier listener.
     */
    public DelayDataListener<T> mListener;
    public boolean isStarting;
    public DelayEntity<T> lastDelayEntity;
    public long mDelayDurTime;

    /**
     * 默认延迟时间
     */
    public static final long DEFAULT_DUR_DELAY_TIME = 160;

    /**
     *  添加一个数据延迟实体
     *  @param durEntity 封装了数据的实体类
     * @param durDataListener 延迟回调接口type
     */
    public void delaySpeedAndGetEntity(
            DelayEntity<T>  durEntity,
            DelayDataListener<T> durDataListener) {
        delaySpeedAndGetEntity(durEntity, durDataListener, -1);
    }

    /**
     * 释放资源
     */
    public void stopAndClear() {

        if (!executor.isShutdown()){
            //关闭线程池
            // shutdownNow interrupts the worker blocked in take, so the worker ends.
            executor.shutdownNow();
        }
        delayQueue.clear();
        mListener = null;
        lastDelayEntity = null;
    }

    /**
     * 添加一个数据延迟实体
     *
     *  @param durEntity  封装了数据的实体类
     * @param durDataListener 延迟回调接口type
     * @param durTime 需要延迟的时间
     */
    public void delaySpeedAndGetEntity(
            final DelayEntity<T> durEntity ,
            final DelayDataListener<T> durDataListener,
            long durTime) {
        // -1 selects the default of 160, so -1 itself can never be used as an interval; any other
        // value passes through unchanged.
        mDelayDurTime = durTime == -1 ? DEFAULT_DUR_DELAY_TIME : durTime;
        mListener = durDataListener;
        if (lastDelayEntity == null) {
            durEntity.setDelayTime(mDelayDurTime);
        } else {
            // Delays chain: with an interval of 160 and the previous entity's getDurTime() at 100,
            // this entity gets 100 + 160 = 260.
            durEntity.setDelayTime(lastDelayEntity.getDurTime() + mDelayDurTime);
            // 上一个实体的时长为负时，丢弃它并只按当前间隔延迟
            if (lastDelayEntity.getDurTime() < 0) {
                lastDelayEntity = null;
                durEntity.setDelayTime(mDelayDurTime);
            }
        }
        delayQueue.add(durEntity);
        lastDelayEntity = durEntity;
        // isStarting lets the task start only once; it is cleared only when that task is
        // interrupted.
        if (!isStarting) {
            isStarting = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // take blocks until the head entity's delay has expired.
                            DelayEntity<T> take = delayQueue.take();
                            // After stopAndClear the listener is null, so any entity still taken
                            // is discarded; it is read once, as stopAndClear may run meanwhile.
                            DelayDataListener<T> listener = mListener;
                            if (listener != null) {
                                listener.onDelayedData(take.getRealData());
                            }
                        } catch (InterruptedException e) {
                            isStarting = false;
                            executor.shutdown();
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            });
        }
    }
}
