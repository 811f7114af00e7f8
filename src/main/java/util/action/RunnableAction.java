package util.action;

import rx.functions.Action0;

/**
 * Wraps a {@link Runnable} as a {@link Action0} action.
 */

public class RunnableAction {

    /**
     * Each call of the returned action runs the same Runnable again.
     */
    public static Action0 toAction(final Runnable aRunnable) {
        return new Action0() {
            @Override
            public void call() {
                aRunnable.run();
            }
        };
    }

}
