/*
 * Static entry point that forwards each call to the EnvManager singleton. init must run first:
 * before it, getServiceUrl, getEnvironment and switchEnvironment throw a RuntimeException, while
 * getSupportedEnvs and the listener methods work.
 */
package obmemex;

import android.content.Context;

import com.quavatro.ingkee.obmemex.environment.IKEnvironment;

import obmemex.core.EnvManager;
import obmemex.listener.EnvChangeListener;

import java.util.Set;

/**
 * desc :  obmemex 对外提供的Facade
 */
public class ObmeMexFacade {

    /**
     * 初始化
     */
    public static void init(Context context) {
        EnvManager.getInstance().init(context);
    }

    public static String getServiceUrl() {
        return EnvManager.getInstance().getServiceUrl();
    }

    public static Set<String> getSupportedEnvs() {
        return EnvManager.getInstance().getSupportedEnvs();
    }

    public static IKEnvironment getEnvironment() {
        return EnvManager.getInstance().getEnvironment();
    }

    public static void removeListener(EnvChangeListener listener) {
        EnvManager.getInstance().removeListener(listener);
    }

    /**
     * Listeners get onEnvironmentChanged before the choice is saved and onEnvironmentReady after
     * it.
     */
    public static void switchEnvironment(IKEnvironment env) {
        EnvManager.getInstance().switchEnvironment(env);
    }

    public static void addListener(EnvChangeListener listener) {
        EnvManager.getInstance().addListener(listener);
    }

}
