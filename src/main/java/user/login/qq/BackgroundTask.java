/*
 * Runs the subclass's doInBackground on the RxJava io scheduler, then calls onFinished on the
 * Android main thread once it returns. Blocking work goes in doInBackground, and main-thread
 * follow-up goes in onFinished.
 */
package user.login.qq;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description: 在后台处理事件，在主线程monitor
 */
public abstract class BackgroundTask {

    public final void execute() {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                doInBackground();
                // RxJava 1 lets fromCallable emit a null value, so returning null still produces
                // one onNext, and onFinished runs.
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onFinished();
            }
        });
    }

    public abstract void doInBackground();

    public void onFinished() {}

}
