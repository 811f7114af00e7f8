/*
 * Holds the environment choice and the base service URL for each environment name. load reads the
 * default name and two URLs from manifest meta-data, and the last saved name from private
 * SharedPreferences. validate then rejects an inconsistent setup by throwing Error. getEnvironment
 * resolves the active environment, getServiceUrl maps it to its URL, and saveEnv persists a switch
 * and updates the cache.
 */
package obmemex.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.ingkee.obmemex.environment.IKEnvironment;

import obmemex.util.MetaDataReader;

import java.util.HashMap;
import java.util.Set;

/**
 * desc :  环境配置类
 */
public class EnvConfig {

    public final String defaultEnv;
    public volatile String currentEnv;
    public final HashMap<String, String> serviceUrls;

    /**
     * Resolved at construction and replaced by saveEnv. Once it is set, getEnvironment returns it
     * without looking at currentEnv or defaultEnv again.
     */
    public volatile IKEnvironment cachedEnv;

    public EnvConfig(String defaultEnv, String currentEnv, HashMap<String, String> serviceUrls) {
        this.defaultEnv = defaultEnv;
        this.currentEnv = currentEnv;
        this.serviceUrls = serviceUrls;
        // cachedEnv is still null here, so this call falls through to the saved name, or to the
        // default when none was saved.
        this.cachedEnv = getEnvironment();
    }

    /**
     * 载入配置项
     *
     * @param context context
     * @return EnvConfig
     */
    public static EnvConfig load(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("obmemex_config", Context.MODE_PRIVATE);

        Bundle bundle = MetaDataReader.readMetaData(context);

        String savedEnvName = sharedPreferences.getString("current_env", null);
        String defaultEnv = (String) bundle.get("obmemex_default");
        String qaUrl = (String) bundle.get("obmemex_qa");
        String productionUrl = (String) bundle.get("obmemex_production");

        // Only the QA and Production names get an entry, so validate throws if
        // IKEnvironment.getSupportedEnv reports any other name.
        HashMap<String, String> urls = new HashMap<>();
        urls.put(IKEnvironment.QA.getName(), qaUrl);
        urls.put(IKEnvironment.Production.getName(), productionUrl);
        EnvConfig envConfig = new EnvConfig(defaultEnv, savedEnvName, urls);
        envConfig.validate();
        return envConfig;
    }

    /**
     * 优先使用缓存的环境, 其次是手机中保存的环境, 最后是默认环境
     *
     * @return IKEnvironment
     */

    public IKEnvironment getEnvironment() {
        if (cachedEnv != null) {
            return cachedEnv;
        }

        // 从手机状态中获取
        IKEnvironment savedEnv = getSavedEnv();
        if (savedEnv != null) {
            return savedEnv;
        }

        // 从配置中获取变量
        return getDefaultEnv();
    }

    public String getServiceUrl() {
        String name = getEnvironment().getName();
        String url = serviceUrls.get(name);
        // An Error is thrown rather than an exception, so ordinary catch (Exception) blocks do not
        // absorb a missing URL.
        if (url == null) {
            throw new Error("未能找到当前环境对应的ServiceInfo基地址");
        }
        return url;
    }

    public IKEnvironment getDefaultEnv() {
        return IKEnvironment.get(defaultEnv);
    }

    public IKEnvironment getSavedEnv() {
        if (currentEnv != null) {
            return IKEnvironment.get(currentEnv);
        }
        return null;
    }

    public final void validate() {
        Set<String> supportedEnv = IKEnvironment.getSupportedEnv();

        // 每个支持的环境都必须配置非空的基地址
        for (String key : supportedEnv) {
            if (TextUtils.isEmpty(key)) {
                throw new Error("发现存在名称为空或null的环境");
            }
            if (!serviceUrls.containsKey(key)) {
                throw new Error(String.format("未配置 %s 环境的ServiceInfo基地址!!", key));
            }
            String v = serviceUrls.get(key);
            if (TextUtils.isEmpty(v)) {
                throw new Error(String.format("%s环境的ServiceInfo基地址不能配置为空!!", key));
            }
        }

        // The default must be a supported name. The saved name is null when the key was never
        // written, but if present it must be supported too.
        if (!supportedEnv.contains(defaultEnv)) {
            throw new Error(String.format("无法识别默认环境配置 %s , 当前中台环境库仅支持如下环境配置 --> %s", defaultEnv, supportedEnv));
        }

        if (currentEnv != null && !supportedEnv.contains(currentEnv)) {
            throw new Error(String.format("无法识别历史环境配置 %s , 当前中台环境库仅支持如下环境配置 --> %s", currentEnv, supportedEnv));
        }
    }

    @SuppressLint("ApplySharedPref")
    public void saveEnv(IKEnvironment env, Context context) {
        // 保存切换的环境
        SharedPreferences sharedPreferences = context.getSharedPreferences("obmemex_config", Context.MODE_PRIVATE);
        // commit writes synchronously, so the new name is stored before the cache changes and a
        // restart resolves the same environment.
        sharedPreferences.edit().putString("current_env", env.getName()).commit();

        // 更新缓存
        cachedEnv = env;
    }

}
