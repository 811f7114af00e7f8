/*
 * Fans login-state events out to every registered listener: the hub is itself a listener, so the
 * code that reports login events calls it once, and each of its five callbacks is passed on in
 * registration order. One lazily created instance is shared across the process.
 */
package app.user.login;

import lib.sdk.common.user.listener.LoginStateListener;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 登录状态变更
 */
public final class LoginCallbackHub implements LoginStateListener {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed hub.
     */
    public static volatile LoginCallbackHub instance;

    /**
     * Insertion-ordered with duplicates dropped; each dispatch loop runs over a snapshot, so a
     * listener may add or remove listeners from inside its callback.
     */
    public CopyOnWriteArraySet<LoginStateListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Checks once without locking as the fast path, then again under the class lock, so concurrent
     * first calls still create only one hub.
     */
    public static LoginCallbackHub getInstance() {
        if (instance == null) {
            synchronized (LoginCallbackHub.class) {
                if (instance == null) {
                    instance = new LoginCallbackHub();
                }
            }
        }
        return instance;
    }

    @Override
    public void onBeforeLogout() {
        // Listeners run one after another on the caller's thread, and an exception from one stops
        // delivery to the rest. Null entries are skipped, and each dispatch method below repeats
        // this guard.
        for (LoginStateListener callback : listeners) {
            if (callback != null) {
                callback.onBeforeLogout();
            }
        }
    }

    @Override
    public void onSessionExpired() {
        for (LoginStateListener callback : listeners) {
            if (callback != null) {
                callback.onSessionExpired();
            }
        }
    }

    @Override
    public void onBeforeLogin() {
        for (LoginStateListener callback : listeners) {
            if (callback != null) {
                callback.onBeforeLogin();
            }
        }
    }

    @Override
    public void onAfterLogout() {
        for (LoginStateListener callback : listeners) {
            if (callback != null) {
                callback.onAfterLogout();
            }
        }
    }

    @Override
    public void onAfterLogin() {
        for (LoginStateListener callback : listeners) {
            if (callback != null) {
                callback.onAfterLogin();
            }
        }
    }

    /**
     * Adding a listener that is already present has no effect, and removing one that is absent
     * does nothing.
     */
    public void addListener(LoginStateListener callback) {
        listeners.add(callback);
    }

    public void removeListener(LoginStateListener callback) {
        listeners.remove(callback);
    }
}
