package qa.toolkit.core;

import android.content.Context;

/** Replacement for the QA toolkit's context holder: the application context its users set at start. */
public class ContextProvider {
    private static final ContextProvider INSTANCE = new ContextProvider();

    private Context context;

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
