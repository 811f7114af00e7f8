/*
 * Persists the server address list in the "connection" SharedPreferences as one string of entries
 * each followed by ';', and keeps the last saved or parsed list in memory. saveHosts ignores a
 * null or empty list, so earlier hosts stay in use. loadHosts returns the cached list when there
 * is one, otherwise it parses the stored string. The cache is read and written under the store's
 * lock.
 */
package connection.client.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.luban.core.SdkHolder;
import net.renvatec.address.Address;
import net.renvatec.util.Logger;

import java.util.ArrayList;
import java.util.List;

//注意：ipv6地址格式为 [ip:port] 如果使用ipv6，需要修改地址的存储逻辑
public class HostManager {

    public static final HostPrefStore hostStore = new HostPrefStore(SdkHolder.getContext(), "Connection");

    public static void saveHosts(List<Address> hosts) {
        if (hosts != null && hosts.size() >= 1) {
            Logger.info("IpManager", "更新 host: " + hosts.toString());
            hostStore.save(hosts);
        }
    }

    public static List<Address> loadHosts() {
        List<Address> hosts = hostStore.load();
        if (hosts == null || hosts.size() < 1) {
            Logger.warn("IpManager", "用户链接地址为空，重新请求地址");
        }
        return hosts;
    }


    public static class HostPrefStore {
        public final SharedPreferences prefs;
        public String key;
        public List<Address> cachedHosts;

        public HostPrefStore(Context context, String key) {
            prefs = context.getSharedPreferences("connection", Context.MODE_PRIVATE);
            this.key = key;
        }


        /**
         * The preference is rewritten, and the cache replaced, only when the joined string differs
         * from what is stored.
         */
        public void save(List<Address> hosts) {
            StringBuilder builder = new StringBuilder();
            for (Address host : hosts) {
                builder.append(host.toString()).append(";");
            }
            String json = builder.toString();
            if (!prefs.getString(key, "").equals(json)) {
                prefs.edit().putString(key, json).apply();
                synchronized (this) {
                    cachedHosts = hosts;
                }
            }
        }


        /**
         * A list found in the cache is returned without reading preferences.
         */
        public List<Address> load() {
            synchronized (this) {
                if (cachedHosts != null) {
                    return cachedHosts;
                }
            }
            String json = prefs.getString(key, "");
            String[] hostArr = json.split(";");
            List<Address> hostArray = null;
            //格式是 ip:port
            for (String host : hostArr) {
                if (!TextUtils.isEmpty(host)) {
                    String[] hostStr = host.split(":");
                    // Only entries that split on ':' into exactly two parts are kept; any other
                    // entry is skipped. Integer.parseInt throws NumberFormatException if the port
                    // part is not a number.
                    if (hostStr.length == 2) {
                        if (hostArray == null) {
                            hostArray = new ArrayList<>();
                        }
                        int port = Integer.parseInt(hostStr[1]);
                        hostArray.add(new Address(hostStr[0], port));
                    }
                }
            }

            synchronized (this) {
                // A null result is not cached, so the next load parses the preferences again.
                if (hostArray != null && hostArray.size() > 0) {
                    cachedHosts = hostArray;
                }
                return hostArray;
            }
        }
    }
}
