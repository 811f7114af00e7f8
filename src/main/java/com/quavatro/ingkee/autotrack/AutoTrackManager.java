package com.quavatro.ingkee.autotrack;

import android.app.Activity;
import android.content.Context;

import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.LogType;
import com.quavatro.ingkee.tracker.utils.ActivityHelper;

import java.util.HashMap;

/**
 * Tracks each screen the app shows without the screens doing it themselves: a queued "page_show"
 * event under the configured business, naming the activity. ActivityHelper reports the screens.
 */
public final class AutoTrackManager {
    private static final AutoTrackManager instance = new AutoTrackManager();

    /**
     * Volatile so that onPageShown, which runs unlocked on the main thread, sees the config set by
     * init.
     */
    private volatile AutoTrackConfig config;

    public static AutoTrackManager getInstance() {
        return instance;
    }

    /** Only the first call takes effect. */
    public synchronized void initAutoTrack(Context context, AutoTrackConfig config) {
        // Later calls keep the first config and don't register the lifecycle callbacks again.
        if (this.config == null) {
            this.config = config;
            ActivityHelper.getInstance().initIfNeed(context);
        }
    }

    public void onPageShown(Activity activity) {
        // Read once into a local, so the null check and the send see the same config.
        AutoTrackConfig config = this.config;
        // Before init, no event is sent.
        if (config != null) {
            HashMap<String, Object> page = new HashMap<>();
            page.put("page", activity.getClass().getName());
            Trackers.getInstance().sendTrackData(page, config.biz, "page_show", LogType.getName(LogType.ACTION), false);
        }
    }
}
