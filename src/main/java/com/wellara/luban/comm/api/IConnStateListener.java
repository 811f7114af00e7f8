package com.wellara.luban.comm.api;

import app.luban.comm.ListenerDefaults;

/**
 * Told when the long connection logs in and when it logs out.
 */
public interface IConnStateListener {

    default void onLogin(long uid) {
        ListenerDefaults.$default$onLogin(this, uid);
    }

    default void onLogout() {
        ListenerDefaults.$default$onLogout(this);
    }
}
