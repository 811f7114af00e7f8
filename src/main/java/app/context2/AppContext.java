package app.context2;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Application Context
 */
public class AppContext {

    /**
     * Static holder for the application context; it must be set before any reader such as
     * PickleUtils calls getContext.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
