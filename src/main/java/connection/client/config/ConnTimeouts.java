/*
 * Stores each connection timeout as an int in the "Connection_Time" SharedPreferences under its
 * own key. A value is accepted only if it is between 1 and 100 inclusive. Reads fall back to the
 * setting's default when nothing valid is stored. applyConfig writes only values that are positive
 * and differ from the current reading. The static fields read SdkHolder.getContext() when the
 * class is first used, so a context has to be set by then.
 */
package connection.client.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.luban.core.SdkHolder;
import androidx.core.util.Predicate;

/**
 * 超时管理
 */
public class ConnTimeouts {
    /**
     * Accepts 1 to 100 inclusive; for example, 0 and 150 both fail.
     */
    public static final Predicate<Integer> PERCENT_RANGE_VALIDATOR = integer -> integer > 0 && integer <= 100;

    public static final TimeoutSetting connectSetting = new TimeoutSetting(SdkHolder.getContext(), "connect", 10, PERCENT_RANGE_VALIDATOR);


    public static final TimeoutSetting handshakeSetting = new TimeoutSetting(SdkHolder.getContext(), "handshake", 10, PERCENT_RANGE_VALIDATOR);


    public static final TimeoutSetting loginSetting = new TimeoutSetting(SdkHolder.getContext(), "login", 10, PERCENT_RANGE_VALIDATOR);


    public static final TimeoutSetting heartbeatSetting = new TimeoutSetting(SdkHolder.getContext(), "heartbeat-interval", 10,
            PERCENT_RANGE_VALIDATOR);


    public static final TimeoutSetting subscribeSetting = new TimeoutSetting(SdkHolder.getContext(), "subscribe", 10, PERCENT_RANGE_VALIDATOR);

    /**
     * http 备份连接超时时间
     */
    public static final TimeoutSetting httpBackConnSetting = new TimeoutSetting(SdkHolder.getContext(), "http_back_conn_timeout", 5, PERCENT_RANGE_VALIDATOR);


    public static final TimeoutSetting httpBackReadSetting = new TimeoutSetting(SdkHolder.getContext(), "http_back_read_timeout", 100, PERCENT_RANGE_VALIDATOR);


    /**
     * Each value goes through two filters: it must be positive and differ from getValue(), and
     * then saveValue drops anything above 100. A handshake of 150 therefore changes nothing.
     */
    public static void applyConfig(int hearBeat,
                                   int connect,
                                   int handshake,
                                   int login,
                                   int subscribe,
                                   int backConnTimeout,
                                   int bingReadTimeout) {
        if (hearBeat > 0 && heartbeatSetting.getValue() != hearBeat) {
            heartbeatSetting.saveValue(hearBeat);
        }
        if (connect > 0 && connectSetting.getValue() != connect) {
            connectSetting.saveValue(connect);
        }
        if (handshake > 0 && handshakeSetting.getValue() != handshake) {
            handshakeSetting.saveValue(handshake);
        }
        if (login > 0 && loginSetting.getValue() != login) {
            loginSetting.saveValue(login);
        }
        if (subscribe > 0 && subscribeSetting.getValue() != subscribe) {
            subscribeSetting.saveValue(subscribe);
        }
        if (backConnTimeout > 0 && httpBackConnSetting.getValue() != backConnTimeout) {
            httpBackConnSetting.saveValue(backConnTimeout);
        }
        if (bingReadTimeout > 0 && httpBackReadSetting.getValue() != bingReadTimeout) {
            httpBackReadSetting.saveValue(bingReadTimeout);
        }
    }


    public static class TimeoutSetting {

        public final String key;
        public final int defaultValue;
        public final SharedPreferences prefs;
        public final Predicate<Integer> validator;

        public TimeoutSetting(Context context, String key, int defaultValue, Predicate<Integer> validator) {
            // Every setting opens the same preferences file and is told apart only by its key.
            prefs = context.getSharedPreferences("Connection_Time", Context.MODE_PRIVATE);
            this.key = key;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }


        public void saveValue(int newValue) {
            if (!validator.test(newValue)) {
                return;
            }
            prefs.edit().putInt(key, newValue).apply();
        }


        /**
         * A stored value that fails the validator reads as the default, the same as a missing one.
         */
        public int getValue() {
            int value = prefs.getInt(key, defaultValue);
            if (!validator.test(value)) {
                return defaultValue;
            }
            return value;
        }
    }

}
