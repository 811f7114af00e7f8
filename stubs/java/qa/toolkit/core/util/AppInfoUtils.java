package qa.toolkit.core.util;

import android.content.Context;

/** Replacement for the QA toolkit's app info helper: this app's label and package. */
public class AppInfoUtils {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
