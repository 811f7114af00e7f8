package com.obronix.common.baselibcomponent.base;

/**
 * Holds one instance, created by create() on the first get().
 */
public abstract class Singleton<T> {

    /**
     * volatile lets the unlocked first check see a fully built instance.
     */
    private volatile T instance;

    protected abstract T create();

    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    // If create() returns null, the next get() calls it again.
                    instance = create();
                }
            }
        }
        return instance;
    }
}
