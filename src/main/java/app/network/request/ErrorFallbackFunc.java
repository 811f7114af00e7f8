package app.network.request;

import android.util.Log;

import rx.functions.Func1;

/**
 * type of pass  Throwable object to next step
 * @param <R>  next step must need some data
 */
public abstract class ErrorFallbackFunc<R> implements Func1<Throwable, R> {
    /**
     * Logs the full stack trace, then hands the error to the subclass for a substitute value.
     */
    @Override
    public R call(Throwable throwable) {
        Log.e("IKNetwork",Log.getStackTraceString(throwable));//just print .
        return fallback(throwable);
    }

    public abstract R fallback(Throwable throwable);
}
