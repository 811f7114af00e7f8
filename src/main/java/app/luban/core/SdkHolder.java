/*
 * Keeps one process-wide holder for the Android Context and the NetworkConfig, filled through
 * setters on INSTANCE and read back by static getters.
 */
package app.luban.core;

import android.content.Context;

public class SdkHolder {

    public static final SdkHolder INSTANCE = new SdkHolder();

    public NetworkConfig config;
    public Context context;

    public static Context getContext() {
        return getInstance().context;
    }

    public static NetworkConfig getConfig() {
        NetworkConfig config = getInstance().config;
        // Throws IllegalStateException until setConfig has stored a config, whereas getContext
        // simply returns null.
        if (null == config) {
            throw new IllegalStateException("还没有对长链接进行配置");
        }
        return config;
    }

    public static SdkHolder getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConfig(NetworkConfig config) {
        this.config = config;
    }
}
