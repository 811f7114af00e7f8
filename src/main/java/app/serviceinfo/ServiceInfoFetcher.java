/*
 * Fetches a service-info model over HTTP on a pooled executor and reports the result through a
 * Callback. fetch tries fetchFromConfig, then fetchFromServer. Both build a GET through
 * buildRequest and buildUrl and parse the body with ServiceInfoModel.fromJson, returning null on
 * any failure. Every request goes through the one OkHttpClient held by the static client supplier.
 * That client takes its context from ServiceInfoManager, so the manager must be initialized before
 * the first fetch.
 */
package app.serviceinfo;

import android.text.TextUtils;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.base.utils.guava.Suppliers;
import com.quavatro.ingkee.serviceinfo.model.ServerModel;
import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;

import androidx.core.util.Supplier;
import secure.SecureSignInterceptor;
import app.threadpool.MonitoredExecutor;
import app.threadpool.ThreadPools;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ServiceInfoFetcher {
    /**
     * Called on the pool thread that runs fetch's task, except for the no-executor failure, which
     * is reported on the caller's thread; the boolean is true for a model that passed isValid and
     * false for an accepted answer with no servers.
     */
    public interface Callback {
        void onSuccess(ServiceInfoModel model, boolean useMd5);

        void onFailure(String reason);
    }

    public final String baseUrl;
    /**
     * Wrapped in memoizing and synchronizing suppliers, so the client and its signing interceptor
     * are built lazily on the first get() and then shared by both fetch paths.
     */
    public static Supplier<OkHttpClient> client = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<OkHttpClient>()
    {
        @Override
        public OkHttpClient get() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The interceptor needs ServiceInfoManager's context, so calling get() before the
            // manager is initialized trips getContext's precondition.
            builder.addInterceptor(new SecureSignInterceptor(ServiceInfoManager.getInstance().getContext()));
            builder.connectTimeout(15L, TimeUnit.SECONDS);
            builder.readTimeout(20L, TimeUnit.SECONDS);
            builder.writeTimeout(20L, TimeUnit.SECONDS);
            return builder.build();
        }
    }));

    public ServiceInfoFetcher(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The base url is passed through ServiceInfoUrls.buildInfoUrl first, so the stored baseUrl,
     * which fetchFromServer requests, is that derived url, while the constructor keeps its
     * argument unchanged.
     */
    public static ServiceInfoFetcher create(String baseUrl) {
        String url = ServiceInfoUrls.buildInfoUrl(baseUrl);
        return new ServiceInfoFetcher(url);
    }

    // Tries the configured SERVICE_INFO_V2 endpoint first, then falls back to the base url.
    public void fetch(final String md5, final Callback callback) {
        // Without an executor no request is made and the failure is reported synchronously.
        MonitoredExecutor executor = ThreadPools.executorSupplier.get();
        if (executor == null) {
            callback.onFailure("Can't get thread pool");
            return;
        }
        executor.submit(() -> {
            ServiceInfoModel model = fetchFromConfig(md5);
            if (ServiceInfoModel.isValid(model)) {
                callback.onSuccess(model, true);
                return;
            }
            // A config answer whose md5 matches the caller's md5 and that lists no servers is
            // accepted with useMd5 false instead of asking the server; for example, sending "abc"
            // and getting data.md5 "abc" with servers [] stops here, and md5 must be non-null for
            // this comparison.
            if (model != null && model.data != null && md5.equals(model.data.md5)) {
                List<ServerModel> list;
                if ((list = model.data.servers) == null || list.size() == 0) {
                    callback.onSuccess(model, false);
                    return;
                }
            }
            // Reached when the config call failed, returned an invalid model, echoed a different
            // md5, or listed servers without passing isValid.
            model = fetchFromServer(md5);
            if (ServiceInfoModel.isValid(model)) {
                callback.onSuccess(model, true);
                return;
            }
            if (model == null || model.data == null) {
                callback.onFailure("fetch failed, no valid data.");
                return;
            }
            // Unlike the config path, no md5 comparison is made here, so any server answer with an
            // empty or missing server list is accepted with useMd5 false.
            if (model.data != null) {
                List<ServerModel> list;
                if ((list = model.data.servers) == null || list.size() == 0) {
                    callback.onSuccess(model, false);
                    return;
                }
            }

            // Only a server model with a non-empty server list that still fails isValid ends here.
            callback.onFailure("fetch failed, no valid data.");

        });
    }

    public final ServiceInfoModel fetchFromServer(String md5) {
        OkHttpClient client = ServiceInfoFetcher.client.get();
        // try-with-resources closes the response on every path; HTTP errors, a missing body, url
        // parsing and IO failures all collapse to null, so fetch cannot tell a network error from
        // a bad payload.
        try (Response response = client.newCall(buildRequest(baseUrl, md5)).execute()) {
            if (!response.isSuccessful()) {
                Preconditions.warn(false, "fetch service info from server failed:  network request failed.");
                return null;
            } else {
                ResponseBody body = response.body();
                if (body == null) {
                    Preconditions.warn(false, "fetch service info from server failed:  no response body.");
                    return null;
                }
                String json = body.string();
                return ServiceInfoModel.fromJson(json);
            }
        } catch (Exception e) {
            Preconditions.warn(false, "fetch service info from server failed:  " + e.getClass().getSimpleName() + " -> " + e.getCause());
            e.printStackTrace();
        }
        return null;
    }

    public final ServiceInfoModel fetchFromConfig(String md5) {
        OkHttpClient client = ServiceInfoFetcher.client.get();
        // If the manager has no client, getValue yields an empty url; HttpUrl.parse then returns
        // null, buildUrl throws, and the catch turns that into null, so fetch moves on to the
        // server.
        String url = ServiceInfoManager.getInstance().getValue("SERVICE_INFO_V2");
        try (Response response = client.newCall(buildRequest(url, md5)).execute()) {
            if (!response.isSuccessful()) {
                Preconditions.warn(false, "fetch service info from server failed:  network request failed.");
                return null;
            } else {
                ResponseBody body = response.body();
                if (body == null) {
                    Preconditions.warn(false, "fetch service info from server failed:  no response body.");
                    return null;
                }
                String json = body.string();
                return ServiceInfoModel.fromJson(json);
            }
        } catch (Exception e) {
            Preconditions.warn(false, "fetch service info from server failed:  " + e.getClass().getSimpleName() + " -> " + e.getCause());
            e.printStackTrace();
        }
        return null;
    }

    public final Request buildRequest(String baseUrl, String md5) throws Exception {
        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.url(buildUrl(baseUrl, md5));
        return builder.build();
    }

    /**
     * The query starts from the AtomManager model's map, and md5 and use_type are put last so they
     * override same-named entries; entries with empty keys or null values are skipped.
     */
    public final HttpUrl buildUrl(String url, String md5) throws Exception {
        Map<String, String> params = AtomManager.getInstance().getModel().toMap();
        params.put("md5", md5);
        params.put("use_type", "3");
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new Exception("can't parse url: " + url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            String value = params.get(key);
            if (value == null) {
                continue;
            }
            // Values are form-encoded with URLEncoder and added as already encoded, so OkHttp does
            // not encode them a second time; for example "a b&c" becomes "a+b%26c".
            urlBuilder.addEncodedQueryParameter(key, URLEncoder.encode(value, "UTF-8"));
        }
        return urlBuilder.build();
    }
}
