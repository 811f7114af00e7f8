package nvwa.context;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContext {

  /**
   * Holds a process-wide context; volatile so a value set on one thread is seen by others.
   */
  @SuppressLint("StaticFieldLeak")
  public volatile static Context context;

  public static Context getContext() {
    return context;
  }

  public static void setContext(Context context) {
    AppContext.context = context;
  }
}
