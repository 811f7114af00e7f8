/*
 * Supplies Trackers with its settings. The upload URL is fixed when "init" constructs the object.
 * Debug mode, retry interval, OkHttp client and extras are constants. Every device and user field
 * is read from the AtomManager model on each call, so Trackers sees the model's current values
 * rather than a copy made at construction.
 */
package analytics;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.tracker.TrackerConfig;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class TrackerConfigImpl implements TrackerConfig {

    /**
     * Set once from the "init" argument, which AnalyticsPlugin has already checked to be non-null
     * and non-empty.
     */
    public final String uploadUrl;

    public TrackerConfigImpl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    @Override
    public boolean isDebuggable() {
        return false;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        // Supplies no client of its own; the null is handed to Trackers as is.
        return null;
    }

    @Override
    public String getSourceInfo() {
        // Like every identity getter below, this looks up AtomManager at call time, so these
        // values are only as ready as that model is when Trackers asks.
        return AtomManager.getInstance().getModel().getSourceInfo();
    }

    @Override
    public String getCC() {
        return AtomManager.getInstance().getModel().getCountryCode();
    }

    @Override
    public String getUploadUrl() {
        return uploadUrl;
    }

    @Override
    public int getRetryInterval() {
        // A fixed value; its unit is defined by TrackerConfig.
        return 10;
    }

    @Override
    public String getDevi() {
        return AtomManager.getInstance().getModel().getEncodedDeviceId();
    }

    @Override
    public HashMap<String, String> getExtras() {
        return null;
    }

    @Override
    public String getLc() {
        return AtomManager.getInstance().getModel().getLocale();
    }

    @Override
    public String getNdid() {
        return AtomManager.getInstance().getModel().getNdid();
    }

    @Override
    public String getSmid() {
        return AtomManager.getInstance().getModel().getSmId();
    }

    @Override
    public String getCv() {
        return AtomManager.getInstance().getModel().getClientVersion();
    }

    @Override
    public String getOaid() {
        return AtomManager.getInstance().getModel().getOaid();
    }

    @Override
    public String getUid() {
        return AtomManager.getInstance().getModel().getUserId();
    }

    @Override
    public String getLogId() {
        return AtomManager.getInstance().getModel().getLogId();
    }
}
