/*
 * Stores, reads and deletes objects by string key through the default Pickles store, and builds
 * cache directory paths from the app context. Empty keys and null values are ignored, and store
 * exceptions are swallowed, so callers get no error signal.
 */
package app.context.pickle;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import nvwa.context.AppContext;

import com.obronix.common.pickle.impl.Pickles;

import java.io.File;

public class PickleUtils {

    // 删除某文件
    public static void deletePickle(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Pickles.getDefaultPickle().remove(name);
        // The key is also tried as a file path; a relative key resolves against the process
        // working directory.
        File f = new File(name);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    /**
     * Only writes are serialized with each other; reads and deletes take no lock.
     */
    public static synchronized void writePickle(String name, Object obj) {
        if (TextUtils.isEmpty(name) || obj == null) {
            return;
        }
        try {
            Pickles.getDefaultPickle().put(name, obj);
        } catch (Exception e) {
        }
    }

    // 读取Pickle
    public static Object readPickle(String name, Class<?> cls) {
        Object obj = null;
        try {
            // Any exception yields null, the same result as a missing key.
            obj = Pickles.getDefaultPickle().get(name, cls);
        } catch (Exception e) {
        }
        return obj;
    }

    /*************************** other **********************************/
    public static String getExternalCachePath() {
        boolean sdCardExit = false;
        try {
            // If the state check throws, external storage is treated as unmounted.
            sdCardExit = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
        }
        Context context = AppContext.getContext();
        if (sdCardExit) {
            File file = context.getExternalFilesDir(null);
            if (null != file) {
                return file.getAbsolutePath();
            }
        }
        // Falls back to internal storage when media is not mounted or the external dir is
        // unavailable.
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getAppCachePath() {
        String apkName = AppContext.getContext().getApplicationInfo().name;
        // An app without an Application class of its own has no name here; its package names it.
        if (apkName == null) {
            apkName = AppContext.getContext().getPackageName();
        }
        // The result always ends with a separator, e.g. base /x and name app give /x/app/.
        return getExternalCachePath() + File.separator + apkName + File.separator;
    }
}
