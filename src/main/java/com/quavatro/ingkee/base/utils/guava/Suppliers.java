package com.quavatro.ingkee.base.utils.guava;

import androidx.core.util.Supplier;

/**
 * Supplier wrappers, after Guava's.
 */
public final class Suppliers {

    private Suppliers() {
    }

    /** Asks the delegate once and then keeps returning its first value. */
    public static <T> Supplier<T> memoize(final Supplier<T> delegate) {
        return new Supplier<T>() {
            // The volatile flag plus the lock give a double-checked init: value is written before
            // initialized, so a reader that sees true also sees the value.
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
                if (!initialized) {
                    synchronized (this) {
                        if (!initialized) {
                            // If the delegate throws, initialized stays false and the next get
                            // asks again.
                            value = delegate.get();
                            initialized = true;
                        }
                    }
                }
                // A null first value is kept as well; the flag, not the value, marks it done.
                return value;
            }
        };
    }

    /** Serializes the calls to the delegate. */
    public static <T> Supplier<T> synchronizedSupplier(final Supplier<T> delegate) {
        return new Supplier<T>() {
            @Override
            public synchronized T get() {
                return delegate.get();
            }
        };
    }
}
