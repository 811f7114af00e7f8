/*
 * Collapses bursts of trigger calls into one callback. The first trigger starts a timer of
 * delayMillis on a new thread, and later triggers while that timer is live only raise
 * pendingCount. When the timer fires, a nonzero count is reset and the callback runs once. With
 * 5000 ms, triggers at 0 s, 1 s and 3 s yield a single onFired near 5 s.
 */
package app.im.debounce;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DebouncedRunner {
    public interface Callback {
        void onFired();
    }

    public long delayMillis = 5000;
    public Callback callback;
    public Subscription pendingTask = null;
    public int pendingCount = 0;

    public void trigger() {
        pendingCount++;
        //如果任务不存在或已经取消，重新提交新的任务
        if (pendingTask == null || pendingTask.isUnsubscribed()) {
            schedule();
        }
    }

    public void schedule() {
        if (pendingTask != null) {
            // Cancels any earlier timer, so only the newest one stays referenced in pendingTask.
            pendingTask.unsubscribe();
        }
        pendingTask = Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (pendingCount > 0) {
                            pendingCount = 0;
                            notifyCallback();
                        }
                    }
                });
    }

    public void setDelayMillis(long delay) {
        this.delayMillis = delay;
    }

    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    public void notifyCallback() {
        Callback cb = this.callback;
        if (cb != null) {
            cb.onFired();
        }
    }
}
