/*
 * Request handle type with a shared EMPTY instance and a factory that takes a Runnable.
 */
package net.beldefen;

/**
 * 请求Handle
 */
public abstract class SendHandle {
    public static final SendHandle EMPTY = new SendHandle() {
    };

    public static SendHandle of(final Runnable task) {
        return new SendHandle() {
        };
    }
}
