package app.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app comes to the foreground (its first activity starts) and goes
 * to the background (its last started activity stops); ActivityHelper, which counts the started
 * activities, reports the changes.
 */
public final class AppStateMonitor {
    private static final AppStateMonitor instance = new AppStateMonitor();

    /**
     * Copy-on-write, so a listener can be added while setActive is looping.
     */
    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();

    public static AppStateMonitor getInstance() {
        return instance;
    }

    public void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    /**
     * The new state is not compared with the last one. The same value passed twice calls every
     * listener twice.
     */
    public void setActive(boolean active) {
        for (AppStateListener listener : listeners) {
            if (active) {
                listener.onActive();
            } else {
                listener.onInactive();
            }
        }
    }
}
