package im.util;

/**
 * Callback that accepts two args
 */
public interface BiCallback<T, U> {

    /**
     * Receives both values in one call, in type-parameter order.
     */
    void accept(T arg1, U arg2);

}
