package app.network.request2;

import java.util.concurrent.TimeUnit;

import net.jalvovia.retry.RetryPolicy;

import o.x;

import q.m.p_2;

import rx.Emitter;

/**
 * Wraps one request as an observable that can resubscribe on error under a RetryPolicy.
 */
public class RetryableCall {

    public boolean retryEnabled = false;
    public RetryPolicy retryPolicy;
    public x client;
    public o.e_2 request;

    public RetryableCall(x client, o.e_2 request) {
        this.client = client;
        this.request = request;
    }

    public static RetryableCall create(x client, o.e_2 request) {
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

    public q.c<CacheEntry> toObservable() {
        return q.c.a(new CallEmitter(this.client, this.request), Emitter.BackpressureMode.BUFFER).g(new q.m.o_2<q.c<? extends Throwable>, q.c<?>>() {
            public q.c<?> call(q.c<? extends Throwable> errors) {
                // Without retry enabled or a policy, errors pass through unchanged and the first
                // error ends the stream.
                if(!retryEnabled) {
                    return errors;
                }

                if (retryPolicy == null) {
                    return errors;
                }

                // Pairs each error with an attempt number from 1 to getMaxRetries; once the
                // numbers run out, the zipped stream completes.
                return errors.a(q.c.a(1, retryPolicy.getMaxRetries()), new p_2<Throwable, Integer, Integer>() {
                    public Integer a(Throwable error, Integer attempt) {
                        return attempt;
                    }
                }).d(new q.m.o_2<Integer, q.c<Long>>() {
                    public q.c<Long> call(Integer attempt) {
                        // Each attempt waits getRetryDelay(attempt) milliseconds before
                        // resubscribing.
                        return q.c.b((long) retryPolicy.getRetryDelay(attempt.intValue()), TimeUnit.MILLISECONDS);
                    }
                });
            }
        });
    }
}
