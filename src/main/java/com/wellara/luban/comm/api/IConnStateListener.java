package com.wellara.luban.comm.api;

/**
 * Told when the long connection logs in and when it logs out. Both callbacks do nothing by default.
 */
public interface IConnStateListener {

    /**
     * uid is the user the long connection logged in with.
     */
    default void onLogin(long uid) {
    }

    default void onLogout() {
    }
}
