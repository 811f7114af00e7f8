/*
 * Process-wide holder for the app Context, shared through the single INSTANCE, plus a debuggable
 * flag derived lazily from that Context's ApplicationInfo flags.
 */
package app.im.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppEnv {
    public static final AppEnv INSTANCE = new AppEnv();

    @SuppressLint("StaticFieldLeak")
    public volatile Context context;

    public Boolean debuggable;

    public static AppEnv getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebuggable() {
        // The flag is computed once and cached, so later setContext calls do not recompute it; a
        // null ApplicationInfo leaves it null, and the next call retries.
        if (debuggable == null && context != null) {
            final ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        }
        // Not yet known (no context set): report not debuggable
        return debuggable != null && debuggable;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
