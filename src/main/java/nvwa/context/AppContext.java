package nvwa.context;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Application Context
 * <p>
 * Static holder for the application context; it must be set before any reader such as
 * PickleUtils calls getContext.
 */
public class AppContext {

  /**
   * Holds a process-wide context; volatile so a value set on one thread is seen by others.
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
