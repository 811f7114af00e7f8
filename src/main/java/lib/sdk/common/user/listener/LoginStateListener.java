package lib.sdk.common.user.listener;

/**
 * Hears the login state change; LoginCallbackHub passes each change on to every registered
 * listener.
 */
public interface LoginStateListener {

    /** A login request is about to be sent. */
    void onBeforeLogin();

    /** A login completed and the user's model is stored. */
    void onAfterLogin();

    /**
     * Paired with onAfterLogout, as onBeforeLogin is with onAfterLogin.
     */
    void onBeforeLogout();

    void onAfterLogout();

    /** The server reported the session no longer valid. */
    void onSessionExpired();
}
