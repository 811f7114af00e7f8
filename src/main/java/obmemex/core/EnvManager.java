/*
 * Process-wide singleton that owns the EnvConfig, the application context and the listener list.
 * init loads the config once, and the later reads and switches go through checkInitialized first.
 * switchEnvironment notifies listeners with the old and new environment, saves the new one through
 * EnvConfig, then notifies them again with the environment now in effect.
 */
package obmemex.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quavatro.ingkee.obmemex.environment.IKEnvironment;
import com.quavatro.ingkee.logger.IKLog;

import obmemex.listener.EnvChangeListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * desc :  环境管理类
 */
public class EnvManager {

    @SuppressLint("StaticFieldLeak")
    public static final EnvManager INSTANCE = new EnvManager();

    public static EnvManager getInstance() {
        return INSTANCE;
    }

    public EnvConfig config;
    public Context appContext;
    /**
     * Each notification loop iterates a snapshot of this CopyOnWriteArrayList, so listeners can
     * add or remove themselves during a callback. Duplicates are allowed, so a listener added
     * twice is called twice.
     */
    public final CopyOnWriteArrayList<EnvChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * 初始化
     */
    public void init(Context context) {
        // A non-null config marks a finished init, so later calls only log a warning and keep the
        // first context and config.
        if (config != null) {
            IKLog.w("ObmeMex", "无需重复初始化");
            return;
        }

        // The application context replaces the given one when available, because it is kept in a
        // static singleton for later saveEnv calls.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        appContext = context;


        // 载入配置
        config = EnvConfig.load(context);

        IKLog.i("ObmeMex", "完成初始化, 当前环境: " + getEnvironment());
    }


    public IKEnvironment getEnvironment() {
        checkInitialized();
        return config.getEnvironment();
    }

    public String getServiceUrl() {
        checkInitialized();
        return config.getServiceUrl();
    }

    public Set<String> getSupportedEnvs() {
        return IKEnvironment.getSupportedEnv();
    }


    /**
     * 环境切换
     */
    public void switchEnvironment(IKEnvironment  env) {
        checkInitialized();

        // 通知监听者: 环境切换
        IKEnvironment oldEnv = getEnvironment();
        // This runs before saveEnv, so getEnvironment still returns oldEnv during
        // onEnvironmentChanged. Listeners are notified even when env equals oldEnv.
        notifyEnvironmentChanged(oldEnv, env);
        IKLog.i("ObmeMex", String.format("正在切换环境:  当前环境 %s -> 新环境 %s", oldEnv, env));

        // 保存新环境
        config.saveEnv(env, appContext);

        // 通知监听者: 环境切换完成
        IKEnvironment currentEnv = getEnvironment();
        IKLog.i("ObmeMex", String.format("完成环境切换: 当前环境 %s", currentEnv));
        notifyEnvironmentReady(currentEnv);
    }

    public final void checkInitialized() {
        if (config == null)
            throw new RuntimeException("IKEnvironmentManager未初始化");

        if (appContext == null)
            throw new RuntimeException("Context 不能为空");
    }


    /**
     * 通知监听者: 环境即将切换
     */
    public final void notifyEnvironmentChanged(IKEnvironment oldEnv, IKEnvironment newEnv) {
        for (EnvChangeListener listener : listeners) {
            if (listener != null) {
                listener.onEnvironmentChanged(oldEnv, newEnv);
            }
        }
    }

    public void removeListener(EnvChangeListener listener) {
        if (listeners.remove(listener)) {
            IKLog.d("ObmeMex", "移除了一个环境切换观察者: " + listener.getClass().getName() + "|" + listener.hashCode());
        }
    }

    /**
     * 通知监听者:环境切换完成
     */
    public final void notifyEnvironmentReady(IKEnvironment newEnv) {
        for (EnvChangeListener listener : listeners) {
            if (listener != null) {
                listener.onEnvironmentReady(newEnv);
            }
        }
    }

    public void addListener(EnvChangeListener listener) {
        if (listeners.add(listener)) {
            IKLog.d("ObmeMex", "新注册了一个环境切换观察者: " + listener.getClass().getName() + "|" + listener.hashCode());
        }
    }

}
