/*
 * Feeds Trackers the values it needs for each upload. Identity fields such as device id, user id,
 * locale and oaid are read from AtomManager's model on every call, so they reflect whatever the
 * model holds at that moment. The upload URL comes from ServiceInfoManager under the key
 * CLIENT_LOG_UPLOAD. Extras and the HTTP client are returned as null, the retry interval is fixed
 * at 10 and debug mode is off.
 */
package app.luban.config;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.tracker.TrackerConfig;

import androidx.core.util.Supplier;
import app.serviceinfo.ServiceInfoManager;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class TrackerConfigImpl implements TrackerConfig {
    /**
     * Empty unless a caller assigns it; getBiz returns it as is.
     */
    public String bizName = "";

    /**
     * Optional; while it is null, getMdPath reports an empty string.
     */
    public Supplier<String> mdPathProvider = null;

    @Override
    public String getBiz() {
        return bizName;
    }

    @Override
    public String getCC() {
        return AtomManager.getInstance().getModel().getCountryCode();
    }

    @Override
    public String getCv() {
        return AtomManager.getInstance().getModel().getClientVersion();
    }

    @Override
    public String getDevi() {
        return AtomManager.getInstance().getModel().getDeviceId();
    }

    @Override
    public HashMap<String, String> getExtras() {
        // do nothing
        return null;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        // do nothing
        return null;
    }

    @Override
    public String getLc() {
        return AtomManager.getInstance().getModel().getLocale();
    }

    @Override
    public String getLogId() {
        return AtomManager.getInstance().getModel().getLogId();
    }

    @Override
    public String getMdPath() {
        // Copied to a local so the null check and get() use the same supplier; a supplier that
        // returns null also yields an empty string.
        Supplier<String> provider = mdPathProvider;
        if (provider == null) {
            return "";
        }
        String mdPath = provider.get();
        return mdPath != null ? mdPath : "";
    }

    @Override
    public String getNdid() {
        return AtomManager.getInstance().getModel().getNdid();
    }

    @Override
    public String getOaid() {
        return AtomManager.getInstance().getModel().getOaid();
    }

    @Override
    public int getRetryInterval() {
        return 10;
    }

    @Override
    public String getSmid() {
        return AtomManager.getInstance().getModel().getSmId();
    }

    @Override
    public String getSourceInfo() {
        return AtomManager.getInstance().getModel().getSourceInfo();
    }

    @Override
    public String getUid() {
        return AtomManager.getInstance().getModel().getUserId();
    }

    @Override
    public String getUploadUrl() {
        return ServiceInfoManager.getInstance().getValue("CLIENT_LOG_UPLOAD");
    }

    @Override
    public boolean isDebuggable() {
        return false;
    }
}
