package lib.core.framework.service;

/**
 * Hands out the implementation of a service registered with IKFramework.
 */
public interface ServiceProvider<T> {
    /**
     * Whether each call builds a new instance is up to the implementation.
     */
    T provide();
}
