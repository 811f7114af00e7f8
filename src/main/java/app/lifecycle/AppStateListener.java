package app.lifecycle;

/**
 * Told when the app comes to the foreground and when it goes to the background.
 */
public interface AppStateListener {
    /**
     * Called on the thread that calls AppStateMonitor.setActive.
     */
    void onActive();

    void onInactive();
}
