package com.quavatro.ingkee.base.utils.rx;

import util.action.RunnableAction;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public enum RxExecutors implements Executor {
    Io {
        @Override
        public Scheduler.Worker createWorker() {
            return Schedulers.io().createWorker();
        }
    },
    Computation {
        @Override
        public Scheduler.Worker createWorker() {
            return Schedulers.computation().createWorker();
        }
    };

    public abstract Scheduler.Worker createWorker();

    /**
     * Every call creates a new worker from the enum's scheduler, released once the action has run.
     * The returned Subscription can cancel the pending action.
     */
    public Subscription delay(Action0 action, int time, TimeUnit unit) {
        Scheduler.Worker worker = createWorker();
        worker.schedule(releasing(worker, action), time, unit);
        return worker;
    }

    public Subscription delay(Runnable runnable, int time, TimeUnit unit) {
        return delay(RunnableAction.toAction(runnable), time, unit);
    }

    /**
     * Runs the command as an Executor by routing it through submit, so it runs on this constant's
     * scheduler rather than the caller's thread.
     */
    @Override
    public void execute(Runnable command) {
        submit(RunnableAction.toAction(command));
    }

    /**
     * The returned Subscription must be unsubscribed to stop the repetition. Each call gets its
     * own worker, which that unsubscribe releases.
     */
    public Subscription schedulePeriodically(Action0 action, int initialDelay, int period, TimeUnit unit) {
        Scheduler.Worker worker = createWorker();
        worker.schedulePeriodically(action, initialDelay, period, unit);
        return worker;
    }

    public Subscription schedulePeriodically(Runnable runnable, int initialDelay, int period, TimeUnit unit) {
        return schedulePeriodically(RunnableAction.toAction(runnable), initialDelay, period, unit);
    }

    public Subscription submit(Action0 action) {
        Scheduler.Worker worker = createWorker();
        worker.schedule(releasing(worker, action));
        return worker;
    }

    public Subscription submit(Runnable runnable) {
        return submit(RunnableAction.toAction(runnable));
    }

    /** Runs the action, then unsubscribes its worker so that the worker's thread goes back to the pool. */
    private static Action0 releasing(final Scheduler.Worker worker, final Action0 action) {
        return new Action0() {
            @Override
            public void call() {
                try {
                    action.call();
                } finally {
                    worker.unsubscribe();
                }
            }
        };
    }
}
