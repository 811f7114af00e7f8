/*
 * Persists service-info json in a SharedPreferences-backed string store whose key comes from the
 * base url, with a bundled asset file, also named from the base url, as backup. The constructor
 * checks that the asset parses to a valid model and passes the asset text to
 * PreferenceStore.createStore. save serializes a model and writeJson stores it, then reads it back
 * for comparison. load parses the stored json and falls back to the asset when that does not yield
 * a valid model. Every path needs ServiceInfoManager initialized first.
 */
package app.serviceinfo;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;

import app.prefs.PreferenceStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class ServiceInfoStore {
    public PreferenceStore.StringStore store;
    public String assetName;

    public ServiceInfoStore(String baseUrl) {
        Context context = ServiceInfoManager.getInstance().getContext();
        this.assetName = ServiceInfoUrls.toCacheFileName(baseUrl);
        String storageKey = ServiceInfoUrls.toCacheKey(baseUrl);
        Preconditions.checkPreCondition(context != null, "Service info manager need initialize " +
                "first.");
        Preconditions.checkPreCondition(!TextUtils.isEmpty(this.assetName), "Can't get default " +
                "file!");
        Preconditions.checkPreCondition(!TextUtils.isEmpty(storageKey), "Storage key is empty!");
        // The check and its message are passed as lambdas; in debug mode the message also embeds
        // the whole asset text, which means reading the asset again.
        Preconditions.checkPreCondition(() -> ServiceInfoModel.isValid(ServiceInfoModel.fromJson(readAsset(assetName))),
                () -> ServiceInfoManager.getInstance().isDebug() ? "Assert file has no service " +
                        "info" + " \t  file content is -> " + readAsset(assetName) : "Assert file has no " +
                        "service info");

        // Without a context the store is created from the key and asset text alone, with no
        // SharedPreferences behind it.
        if (context != null) {
            this.store = PreferenceStore.createStore(context.getSharedPreferences(storageKey,
                    Context.MODE_PRIVATE), storageKey, readAsset(assetName));
        } else {
            this.store = PreferenceStore.createStore(storageKey, readAsset(assetName));
        }
    }

    public static ServiceInfoStore create(String baseUrl) {
        return new ServiceInfoStore(baseUrl);
    }

    /**
     * Returns an empty string when there is no context, no AssetManager, or the asset cannot be
     * opened or read, so callers get empty text rather than an exception.
     */
    public static String readAsset(String assetName) {
        Context context = ServiceInfoManager.getInstance().getContext();
        Preconditions.checkPreCondition(context != null, "init service info manager first.");

        if (context != null) {
            AssetManager assets = context.getAssets();
            if (assets != null) {
                try {
                    return readStream(assets.open(assetName));
                } catch (Exception e) {
                    Preconditions.checkPostCondition(false, "read assert " +
                            "file failed. Caused by " + e.getClass() + " -> " + e.getCause());
                    e.printStackTrace();
                }
            } else {
                Preconditions.checkPostCondition(false, "read assert " +
                        "file failed. Caused by can't get assertManager.");
            }
        }
        return "";
    }

    // Writes the json into the shared-preference store.
    public final void writeJson(String json) {
        Preconditions.checkPreCondition(store != null, "mStore is null, caused by sp acquirement error.");
        // Gson's JsonParser checks syntax before anything is written; after setValue the value is
        // read back through readJson and compared with what was written.
        Preconditions.checkPreCondition(() -> new JsonParser().parse(json) != null,
                "json format error.");
        if (store != null) {
            store.setValue(json);
            Preconditions.checkPostCondition(() -> json.equals(readJson()),
                    "IOError occurred, appearance is the wrote content is" +
                            " different with what is read");
        }
    }

    /**
     * A null model or a model that serializes to empty json returns false without touching the
     * store; otherwise it returns true after writeJson, with a second read-back check made
     * directly against store.getValue().
     */
    public boolean save(ServiceInfoModel data) {
        if (data == null) {
            return false;
        }
        String json = data.toJson();
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        Preconditions.checkPreCondition(store != null, "Can't get sp.");
        writeJson(json);
        Preconditions.checkPostCondition(() -> json.equals(store.getValue()),
                "Write to disk error, content is modified !!!" +
                        " this is not same with origin data!!!");

        return true;
    }

    public ServiceInfoModel load() {
        Preconditions.checkPreCondition(store != null, "Can't get sp.");
        String json = readJson();
        Preconditions.checkPreCondition(!TextUtils.isEmpty(json), "Can't find a " +
                "valid json from sp or assert file!");
        ServiceInfoModel model = ServiceInfoModel.fromJson(json);
        // Stored json that fails to parse or validate is replaced by the asset's model; if that is
        // invalid too it is still returned after the postcondition reports it.
        if (!ServiceInfoModel.isValid(model)) {
            model = ServiceInfoModel.fromJson(readAsset(assetName));
        }
        Preconditions.checkPostCondition(ServiceInfoModel.isValid(model),
                () -> {
                    String spJson = readJson();
                    String assetJson = readAsset(assetName);
                    ServiceInfoModel spModel = ServiceInfoModel.fromJson(spJson);
                    ServiceInfoModel assetModel = ServiceInfoModel.fromJson(assetJson);
                    return String.format(Locale.US, "Got an invalid service info model !! parse " +
                                    "failed or empty data otherwise assert file is not matched with " +
                                    "baseUrl ???? check them please !!! \t " +
                                    "k-v size from sp: %d;  k-v size from backup file: %d",
                            spModel == null || spModel.data == null || spModel.data.servers == null ?
                            0 : spModel.data.servers.size() ,
                            assetModel == null || assetModel.data == null || assetModel.data.servers == null ?
                            0 : assetModel.data.servers.size())
                            +
                    (ServiceInfoManager.getInstance().isDebug() ? ("\n\n " + "sp content -> " + spJson
                            + "\n\n " + "assert file content  d-> " + assetJson) : "");

                });
        return model;
    }

    public final String readJson() {
        Preconditions.checkPreCondition(store != null, "mStore is null, caused by sp acquired error.");
        return store != null ? store.getValue() : null;
    }

    /**
     * Reads in chunks of up to 1024 characters using the platform default charset, since
     * InputStreamReader is given none, and closes the stream through try-with-resources; any read
     * error discards partial content and returns an empty string.
     */
    public static String readStream(InputStream in) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];

            int len = 0;
            while ((len = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, len);
            }
            return builder.toString();
        } catch (Exception e) {
            Preconditions.checkPostCondition(false, "Read Input Stream Error! Caused by " + e
                    .getClass() + " -> " + e.getCause());
            e.printStackTrace();

        }
        return "";
    }

}
