/*
 * Stores one int session id under "session" in the "Connection_Session" SharedPreferences; it
 * reads as 0 when nothing is stored. saveSessionId skips a session of 0 and a value equal to the
 * stored one, so a zero from the server never replaces an earlier id. The store's context comes
 * from SdkHolder when the class is first used.
 */
package connection.client.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.luban.core.SdkHolder;

/**
 * 存储连接会话Id
 */
public class SessionManager {
    public static final SessionPrefStore sessionStore = new SessionPrefStore(SdkHolder.getContext(), "session", 0);

    public static void saveSessionId(int session) {
        if (session != 0) {
            if (sessionStore.load() != session) {
                sessionStore.save(session);
            }
        }
    }

    public static int loadSessionId() {
        return sessionStore.load();
    }


    public static class SessionPrefStore {
        public final SharedPreferences prefs;
        public final String key;
        public final int defaultValue;

        public SessionPrefStore(Context context, String key, int defaultValue) {
            prefs = context.getSharedPreferences("Connection_Session", Context.MODE_PRIVATE);
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public void save(int session) {
            prefs.edit().putInt(key, session).apply();
        }

        public int load() {
            return prefs.getInt(key, defaultValue);
        }
    }

}
