package app.luban.comm;

import com.wellara.luban.comm.api.IConnStateListener;

/**
 * No-op default bodies for IConnStateListener callbacks.
 */
public final class ListenerDefaults {
    public static void $default$onLogin(IConnStateListener listener, long who) {
    }

    public static void $default$onLogout(IConnStateListener listener) {
    }
}
