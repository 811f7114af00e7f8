/*
 * Turns an OkHttp call into an Observable of CacheEntry that can subscribe to the call emitter
 * again after errors, as a RetryPolicy directs. The setters return this for chaining and set the
 * flags that the retryWhen function reads.
 */
package app.network.request;

import java.util.concurrent.TimeUnit;

import net.jalvovia.retry.RetryPolicy;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class RetryableCall {

    public boolean retryEnabled = false;
    public RetryPolicy retryPolicy;
    public OkHttpClient client;
    public Call request;

    public RetryableCall(OkHttpClient client, Call request) {
        this.client = client;
        this.request = request;
    }

    public static RetryableCall create(OkHttpClient client, Call request) {
        return new RetryableCall(client, request);
    }

    public RetryableCall setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
        return this;
    }

    public RetryableCall setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public Observable<CacheEntry> toObservable() {
        return Observable.create(new CallEmitter(this.client, this.request), Emitter.BackpressureMode.BUFFER).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            // Reads retryEnabled and retryPolicy when this handler runs, not when toObservable
            // builds the chain.
            public Observable<?> call(Observable<? extends Throwable> errors) {
                if(!retryEnabled) {
                    return errors;
                }

                if (retryPolicy == null) {
                    return errors;
                }

                // Pairs each error with an attempt number from 1 to getMaxRetries; the error after
                // the last attempt ends the stream.
                return errors.zipWith(Observable.range(1, retryPolicy.getMaxRetries() + 1), new Func2<Throwable, Integer, Observable<Long>>() {
                    public Observable<Long> call(Throwable error, Integer attempt) {
                        // Example: with getMaxRetries 2, the errors pair with 1, 2 and 3, and the
                        // third is sent on as the stream's error.
                        if (attempt > retryPolicy.getMaxRetries()) {
                            return Observable.error(error);
                        }
                        // The timer fires after getRetryDelay(attempt) milliseconds, and its item
                        // makes retryWhen subscribe to the call emitter again.
                        return Observable.timer((long) retryPolicy.getRetryDelay(attempt.intValue()), TimeUnit.MILLISECONDS);
                    }
                }).flatMap(new Func1<Observable<Long>, Observable<Long>>() {
                    public Observable<Long> call(Observable<Long> wait) {
                        return wait;
                    }
                });
            }
        });
    }
}
