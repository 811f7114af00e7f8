/*
 * String settings backed by SharedPreferences. Each StringStore binds one key and one default to a
 * preferences file. The two-argument createStore uses the shared file named PreferenceStore. That
 * file is opened once, through a memoized supplier, with an Application found by reflection.
 */
package app.prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quavatro.ingkee.base.utils.guava.Suppliers;

import androidx.core.util.Supplier;

public class PreferenceStore {

    /**
     * Reads fall back to defaultValue when the key is absent; nothing is cached here, so each
     * getValue reads the preferences.
     */
    public static class StringStore {
        /**
         * Settings 所属的SharedPreferences
         */
        public final SharedPreferences pref;

        /**
         * Setting Key
         */
        public final String key;

        /**
         * 默认值
         */
        public final String defaultValue;

        public StringStore(SharedPreferences pref, String key, String defaultValue) {
            this.pref = pref;
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getValue() {
            return pref.getString(key, defaultValue);
        }

        public void setValue(String value) {
            // Writes only when the value differs, compared null-safely. For example, with default
            // "a" and no stored entry, setValue("a") already sees "a" and persists nothing.
            if (TextUtils.equals(value, getValue())) {
                return;
            }

            // apply updates memory at once and writes to disk asynchronously.
            pref.edit().putString(key, value).apply();
        }

        @Override
        public String toString() {
            return "StringStore{" +
                    "defaultValue='" + defaultValue + '\'' +
                    ", pref=" + pref +
                    ", key='" + key + '\'' +
                    '}';
        }
    }

    /**
     * Memoized so the Application lookup and getSharedPreferences run only on the first get; later
     * calls return the same instance.
     */
    public static final Supplier<SharedPreferences> prefsSupplier = Suppliers.memoize(
            new Supplier<SharedPreferences>() {
                @Override
                public SharedPreferences get() {
                    return getApplication().getSharedPreferences("PreferenceStore", Context.MODE_PRIVATE);
                }
            });

    public static Application getApplication() {
        return findCurrentApplication();
    }

    /**
     * 通过反射获取当前线程的 {@link Application}
     */
    public static Application findCurrentApplication() {
        Application application = null;
        try {
            // ActivityThread.currentApplication is a hidden framework method reached by
            // reflection; any failure is printed and yields null.
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return application;

    }

    public static StringStore createStore(SharedPreferences prefs, String key, String defaultValue) {
        return new StringStore(prefs, key, defaultValue);
    }

    public static StringStore createStore(String key, String defaultValue) {
        return new StringStore(prefsSupplier.get(), key, defaultValue);
    }
}
