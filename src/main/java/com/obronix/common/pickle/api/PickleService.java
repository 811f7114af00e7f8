package com.obronix.common.pickle.api;

/**
 * Keeps objects across runs, each under a key (the path of its file).
 */
public interface PickleService {

    /**
     * Removes what is stored under key, so deserialize then returns null.
     */
    void clear(String key);

    /** The object stored under key as clazz, or null when there is none. */
    Object deserialize(String key, Class<?> clazz);

    void serialize(String key, Object data);
}
