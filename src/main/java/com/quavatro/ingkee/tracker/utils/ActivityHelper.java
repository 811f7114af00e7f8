/*
 * Singleton lifecycle callback that counts started activities to know whether the app is in the
 * foreground. It tells AppStateMonitor only when the count goes from 0 to 1 or from 1 to 0, and
 * hands each resumed activity to AutoTrackManager. initIfNeed must run before any of this, since
 * callbacks arrive only after registration.
 */
package com.quavatro.ingkee.tracker.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.ingkee.autotrack.AutoTrackManager;

import app.lifecycle.AppStateMonitor;

/**
 * Tells whether the app is in the background (no activity of it is started), and AppStateMonitor
 * when that changes, and tells AutoTrackManager each screen shown.
 */
public final class ActivityHelper implements Application.ActivityLifecycleCallbacks {
    private static final ActivityHelper instance = new ActivityHelper();

    /**
     * Guards against registering twice, which would make every lifecycle event count double.
     */
    private boolean registered;
    private int startedActivities;

    public static ActivityHelper getInstance() {
        return instance;
    }

    public synchronized void initIfNeed(Context context) {
        if (!registered) {
            registered = true;
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        }
    }

    public synchronized boolean isBackground() {
        return startedActivities == 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the first started activity marks the app
        // active.
        if (startedActivities++ == 0) {
            AppStateMonitor.getInstance().setActive(true);
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // Clamped at zero so a stop without a matching start, such as an activity already started
        // before registration, cannot push the count negative.
        startedActivities = Math.max(0, startedActivities - 1);
        if (startedActivities == 0) {
            AppStateMonitor.getInstance().setActive(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every resume, including returns from another activity or from the background, so
        // the same screen can be reported more than once.
        AutoTrackManager.getInstance().onPageShown(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
