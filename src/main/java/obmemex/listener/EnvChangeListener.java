/*
 * Callbacks EnvManager fires around a switch: onEnvironmentChanged before saving,
 * onEnvironmentReady after.
 */
package obmemex.listener;

import com.quavatro.ingkee.obmemex.environment.IKEnvironment;

/**
 * desc :  环境切换观察
 */
public interface EnvChangeListener {
    void onEnvironmentReady(IKEnvironment env);
    void onEnvironmentChanged(IKEnvironment oldEnv, IKEnvironment newEnv);
}
