/*
 * Holds one shared Context, set by UserServiceImpl.init.
 */
package app.user;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Global Context
 */
public class UserContext {

    /**
     * volatile makes a value set on one thread visible to readers on other threads.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        UserContext.context = context;
    }
}
