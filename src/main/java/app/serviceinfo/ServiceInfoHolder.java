/*
 * Keeps the key-to-URL map for one base URL in memory, backed by a ServiceInfoStore on disk and
 * refreshed through a ServiceInfoFetcher. create loads the stored model into the map before
 * returning. refresh sends the MD5 of the stored model to the fetcher; when a new model arrives it
 * is applied to memory, then saved to disk, then checked by reloading it. The map is rebuilt whole
 * and swapped into a volatile field, never changed in place, so getUrl sees either the old or the
 * new map. Stored URLs may be relative and are joined with baseUrl only when looked up.
 */
package app.serviceinfo;

import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Supplier;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.serviceinfo.model.ServerModel;
import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;

import app.serviceinfo.callback.Task;

import java.util.HashMap;

public class ServiceInfoHolder {

    /**
     * Reassigned wholesale by updateUrlMap; readers take one reference, so they never see a
     * half-built map.
     */
    public volatile HashMap<String, String> urlMap = new HashMap<>();
    public final ServiceInfoStore storage;
    public final ServiceInfoFetcher fetcher;
    public final String baseUrl;

    public ServiceInfoHolder(ServiceInfoStore storage, ServiceInfoFetcher fetcher,
                              String baseUrl) {
        this.storage = storage;
        this.fetcher = fetcher;
        this.baseUrl = baseUrl;
    }

    /**
     * In debug mode an empty or missing cache makes this throw AssertionError, because
     * loadFromStorage asserts that data was found.
     */
    public static ServiceInfoHolder create(String baseUrl) {
        ServiceInfoStore storage = ServiceInfoStore.create(baseUrl);
        ServiceInfoFetcher fetcher = ServiceInfoFetcher.create(baseUrl);

        ServiceInfoHolder instance = new ServiceInfoHolder(storage, fetcher, baseUrl);

        instance.loadFromStorage();

        return instance;
    }

    public final void updateUrlMap(ServiceInfoModel infoFile) {
        if (infoFile == null) {
            return;
        }
        this.urlMap = buildUrlMap(infoFile);
    }

    public void refresh(Task.TaskCallback listener) {

        Preconditions.checkPreCondition(fetcher != null, "Can't get service info fetcher !");

        if (fetcher != null) {
            // Empty string when nothing is stored yet, so a first fetch still goes ahead.
            String md5 = computeMd5();
            fetcher.fetch(md5, new ServiceInfoFetcher.Callback() {
                @Override
                public void onSuccess(final ServiceInfoModel model, boolean isResponse) {
                    // isResponse false means the fetcher brought no new model, so the map and disk
                    // are left as they are and the listener still gets success.
                    if (!isResponse) {
                        if (listener != null) {
                            IKLog.i("ServiceInfo", "Service info update successfully, no new data.");
                            listener.onSuccess();
                        }
                        return;
                    }

                    Preconditions.checkPreCondition(new Preconditions.Condition() {
                        @Override
                        public boolean test() {
                            return !TextUtils.isEmpty(model.toJson());
                        }
                    }, "Empty service info data from server");


                    // Memory is updated before disk, so lookups use the new URLs even if saving
                    // fails in release mode.
                    applyModel(ServiceInfoHolder.this, model);

                    Preconditions.checkPostCondition(getUrlMap(ServiceInfoHolder.this) != null, "mKVCache can't be null");

                    saveModel(ServiceInfoHolder.this, model);

                    // Reloads from storage and compares JSON with the fetched model; this reload
                    // happens in release builds too, since Condition tests run in both modes.
                    Preconditions.checkPostCondition(new Preconditions.Condition() {
                        @Override
                        public boolean test() {
                            if (getStorage(ServiceInfoHolder.this) == null) {
                                return false;
                            }
                            ServiceInfoModel file = getStorage(ServiceInfoHolder.this).load();
                            String fileJson = file == null ? "" : file.toJson();
                            return model.toJson().equals(fileJson);
                        }
                    }, "Empty service info data from server");

                    // The listener is told before the size is logged, so it may read the new map
                    // straight away.
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    int kvCacheSize = getUrlMap(ServiceInfoHolder.this) == null ? 0 : getUrlMap(ServiceInfoHolder.this).size();
                    IKLog.i("ServiceInfo", "Service info update successfully! current k-v size is " + kvCacheSize);
                }

                @Override
                public void onFailure(String reason) {
                    if (listener != null) {
                        listener.onFailure(reason);
                    }
                    IKLog.w("ServiceInfo", "Service info update failed.");
                }
            });
        }
    }

    /**
     * Static helpers let the anonymous callback act on the enclosing holder passed in explicitly.
     */
    public static void applyModel(ServiceInfoHolder instance, ServiceInfoModel model) {
        /*  1. update memory cache. */
        instance.updateUrlMap(model);
    }

    public static void saveModel(ServiceInfoHolder instance, ServiceInfoModel model) {
        /*  2. write to disk. */
        instance.flushToDisk(model);
    }

    public static HashMap getUrlMap(ServiceInfoHolder instance) {
        return instance.urlMap;
    }

    public static ServiceInfoStore getStorage(ServiceInfoHolder instance) {
        return instance.storage;
    }

    /**
     * A missing key gives null here, which fails the post-condition (throwing in debug) and
     * resolves to "" in release.
     */
    public String getUrl(String key) {
        Preconditions.checkPreCondition(urlMap != null, "Can't get key-url cache.");
        String url = "";
        if (urlMap != null) {
            url = urlMap.get(key);
        }
        Preconditions.checkPostCondition(!TextUtils.isEmpty(url), "Find a empty url. key: " + key);

        return resolveUrl(url);
    }

    public final String resolveUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            if (!TextUtils.isEmpty(baseUrl)) {

                boolean endsWithBackSlash = baseUrl.endsWith("/");
                boolean startsWithBackSlash = url.startsWith("/");

                boolean needAddBaseUrl =
                        endsWithBackSlash && !startsWithBackSlash
                                || !endsWithBackSlash && startsWithBackSlash;

                boolean needAddBackSlash = !endsWithBackSlash && !startsWithBackSlash;
                boolean needRemoveBackSlash = endsWithBackSlash && startsWithBackSlash;

                if (needAddBaseUrl) {
                    url = baseUrl + url;
                } else if (needAddBackSlash) {
                    url = baseUrl + "/" + url;
                } else if (needRemoveBackSlash) {
                    url = baseUrl.substring(0, baseUrl.length() - 1) + url;
                }
            }
        }
        return url == null ? "" : url;
    }

    /**
     * Checks that save reported success, then reloads and compares JSON, so a store that drops or
     * alters content is caught.
     */
    public final void flushToDisk(final ServiceInfoModel model) {
        Preconditions.checkPreCondition(model != null, "model can't be null");
        Preconditions.checkPreCondition(storage != null, "model can't be null");
        /*  2.1  Save to disk. */

        Preconditions.checkPostCondition(storage.save(model), "flush to disk failed!");

        /*  2.2 Validation.   */
        Preconditions.checkPostCondition(new Preconditions.Condition() {
            @Override
            public boolean test() {
                ServiceInfoModel savedFile = storage.load();
                if (savedFile == null) {
                    return false;
                }
                return model.toJson().equals(savedFile.toJson());
            }
        }, "data inconsistence.");
    }

    /**
     * A null model leaves the map empty because updateUrlMap ignores null, and then the size check
     * fails too.
     */
    public final void loadFromStorage() {
        /*  1. Do we have cached data?   */
        ServiceInfoModel model = storage.load();

        Preconditions.checkPostCondition(model != null, "Can't get service info model from storage.");

        updateUrlMap(model);

        Preconditions.checkPostCondition(urlMap.size() != 0, "updateKVCache failed! no data exits!");
    }

    /**
     * The MD5 comes from ServiceInfoModel.getMd5 on whatever storage returns; null becomes "".
     */
    public String computeMd5() {
        String md5 = null;
        if (storage != null) {
            md5 = ServiceInfoModel.getMd5(storage.load());
        }

        Preconditions.checkPostCondition(!TextUtils.isEmpty(md5), "Can't get md5 or got an empty md5!");

        return md5 == null ? "" : md5;
    }

    /**
     * Builds a fresh map from data.servers, trimming each key and URL; entries with a blank key or
     * URL are reported and left out. The map stores the trimmed value without resolving it, so
     * resolution happens later in getUrl.
     */
    public final HashMap<String, String> buildUrlMap(ServiceInfoModel infoFile) {
        HashMap<String, String> map = new HashMap<>();
        if (infoFile != null && infoFile.data != null && infoFile.data.servers != null && infoFile.data.servers.size() != 0) {
            ServerModel[] servers = infoFile.data.servers.toArray(new ServerModel[infoFile.data.servers.size()]);

            /*  1.1 KV check. */
            for (int i = 0; servers != null && i < servers.length; i++) {
                // Null server entries are skipped silently, not reported.
                if (servers[i] == null) {
                    continue;
                }
                String key = servers[i].key == null ? "" : servers[i].key.trim();
                String originValue = servers[i].url == null ? "" : servers[i].url.trim();

                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(originValue)) {
                    /*  1.1.1 Url check. */
                    String formatUrl = "";
                    // In debug mode the AssertionError from the host/path check is itself a
                    // Throwable, so the catch handles it and reports again with both URL forms in
                    // the message.
                    try {
                        formatUrl = resolveUrl(originValue);
                        Uri uri = Uri.parse(formatUrl);
                        String host = uri.getHost();
                        String path = uri.getPath();
                        Preconditions.checkPostCondition(host != null && path != null, "");
                    } catch (Throwable error) {
                        Preconditions.checkPostCondition(false, "find a invalid format url: originValue -> " + originValue + "  formatUrl -> " + formatUrl);
                    }
                    /*  1.1.2 Key check. */

                    final String lastValue = map.get(key);
                    // In release mode a repeated key is only logged, and the put below keeps the
                    // later entry.
                    Preconditions.checkInvariant(new Preconditions.Condition() {
                        @Override
                        public boolean test() {
                            return map == null || !map.containsKey(key);
                        }
                    }, new Supplier<String>() {
                        @Override
                        public String get() {
                            return "Find a repetitive key! \t last K-V: " + key + "->" + lastValue + "\tconflict K-V: " + key + "->" + originValue;
                        }
                    });

                    map.put(key, originValue);
                } else {
                    Preconditions.checkInvariant(false, "find a broken key-url: " + key + " - " + originValue);
                }
            }
        }

        return map;
    }

}
