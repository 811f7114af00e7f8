/*
 * Process-wide singleton that holds the application context and one ServiceInfoClient tied to a
 * base url. init validates the url and ignores repeat calls once both context and client exist. It
 * then stores the context and lets applyConfig create the client. getValue forwards key lookups to
 * that client. The fetcher and the store read the context through getContext, so init has to run
 * before they are used.
 */
package app.serviceinfo;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import app.serviceinfo.callback.Scheduler;

public class ServiceInfoManager {
    /**
     * The base url the current client was created for; applyConfig compares new urls against it
     * with ServiceInfoUrls.isEqual.
     */
    public String configKey;
    public static final ServiceInfoManager instance = new ServiceInfoManager();
    public ServiceInfoClient client;

    public static ServiceInfoManager getInstance() {
        return instance;
    }

    /**
     * Read by ServiceInfoStore to decide whether raw json is embedded in its precondition
     * messages.
     */
    public boolean debug;
    public Context context;

    public void init(Context context, String baseUrl, Scheduler scheduler) {
        if (!ServiceInfoUrls.isValidBaseUrl(baseUrl)) {
            Preconditions.checkPreCondition(false, "Config is invalid!");
            return;
        }

        // A second init, even with another url, is ignored entirely; switching urls has to go
        // through applyConfig, and init is allowed again if the context is set but no client was
        // created.
        if (this.context != null && client != null) {
            IKLog.w("ServiceInfo", "You init service info manager many times, but we " +
                            "just work for the first one.");
            return;
        }

        Preconditions.checkPreCondition(context instanceof Application,
                "appContext must be subclass of application, " +
                        "You can get valid context by using context.getApplicationContext()");
        // The context is assigned before applyConfig runs, so getContext already succeeds while
        // the client is being created.
        this.context = context;
        applyConfig(baseUrl, scheduler);
        IKLog.i("ServiceInfo", "Service info manager initialized.");

    }

    public Context getContext() {
        Preconditions.checkPreCondition(context != null, "Need to initialize service info " +
                "manager first.");
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Swaps the client only when the base url changes: the old client is released before its
     * replacement is created, so two never run at once. The same url is a no-op.
     */
    public void applyConfig(String baseUrl, Scheduler scheduler) {
        Preconditions.checkPreCondition(ServiceInfoUrls.isValidBaseUrl(baseUrl), "find a " +
                "config exception, check your config and config's content!");
        if (client == null) {
            client = ServiceInfoClient.create(baseUrl, scheduler);
            configKey = baseUrl;
        } else if (!ServiceInfoUrls.isEqual(baseUrl, configKey)) {
            client.release();
            client = ServiceInfoClient.create(baseUrl, scheduler);
            configKey = baseUrl;
        }
        Preconditions.checkPostCondition(client != null, "Can't apply config.");
    }

    public String getConfigKey() {
        Preconditions.checkPreCondition(configKey != null, "Need to initialize service info " +
                "manager first.");
        // Falls back to an empty string when no config has been applied, after the precondition
        // has reported it.
        return  configKey == null ? "" : configKey;
    }

    /**
     * Returns an empty string instead of null when no client exists yet.
     */
    public String getValue(String key) {
        Preconditions.checkPreCondition(context != null, "Need to initialize service info " +
                "manager first.");
        Preconditions.checkPreCondition(!TextUtils.isEmpty(key), "key is empty!");
        if (client != null) {
            return client.getUrl(key);
        } else {
            return "";
        }
    }

}
