package util.action;

/**
 * Wraps a {@link Runnable} as a {@link q.m.a} action.
 */

public class RunnableAction {

    /**
     * Each call of the returned action runs the same Runnable again.
     */
    public static q.m.a toAction(final Runnable aRunnable) {
        return new q.m.a() {
            @Override
            public void call() {
                aRunnable.run();
            }
        };
    }

}
