/*
 * Collects device and network attributes into an ordered map of common parameters for tracker
 * events, held in one static instance. init stores the context and fixes the android id, ua and OS
 * version. The first getAtomMap call that has a context and finds tracking enabled reads SIM and
 * device identifiers and network state, then registers a connectivity receiver that rereads them
 * on each change. getAtomMap merges config values, the cached fields and a sequence number, then
 * lays config extras on top. Identifiers that need phone-state permission stay empty without it or
 * on Android Q and later.
 */
package com.quavatro.ingkee.tracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.utils.NetworkTypeUtils;
import com.quavatro.ingkee.tracker.utils.SystemInfoUtils;

import androidx.core.content.ContextCompat;

import app.util.Md5Util;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrackerAtomManager {
    @SuppressLint("StaticFieldLeak")
    public static final TrackerAtomManager sInstance = new TrackerAtomManager();
    /**
     * Set once by init. Refreshes and network helpers return early or give defaults while it is
     * null.
     */
    public Context mContext;
    public String aid = "";
    public String cv = "";

    public String uid = "";
    public String ua = "";
    public String osversion = "";
    /**
     * The counter is read and then incremented inside the synchronized getAtomMap. The first map
     * carries "0", the next "1", and so on.
     */
    public int seq = 0;
    public String imsi = "";
    public String imei = "";
    public String icc = "";
    public String mtid = "";
    public String mtxid = "";
    public String conn = "";

    /**
     * Can flip from false to true only once, so the first-time refresh and receiver registration
     * in getAtomMap run at most once for this instance.
     */
    public final AtomicBoolean hasObserveNetworkChange = new AtomicBoolean(false);

    /**
     * Null or empty input gives "". Otherwise the characters are reversed, e.g. "12345" becomes
     * "54321".
     */
    private String reverse(String source) {
        if (TextUtils.isEmpty(source))
            return "";
        return new StringBuilder(source).reverse().toString();
    }

    /**
     * Passes the string's default-charset bytes to Md5Util.toHex. Null or empty input gives "".
     */
    private String toHexString(String value) {
        if (TextUtils.isEmpty(value))
            return "";
        return Md5Util.toHex(value.getBytes());
    }

    /**
     * Returns "" on Android Q and later or without READ_PHONE_STATE. An exception from
     * TelephonyManager is logged and also gives "". A null from the platform is passed back, and
     * refreshDeviceInfo turns it into "".
     */
    private String genIccid() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return "";
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String iccid = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            iccid = tm.getSimSerialNumber();
        } catch (Exception e) {
            IKLog.e("getSimSerialNumber failed");
        }
        return iccid;
    }

    /**
     * Same guards and failure handling as genIccid, reading getDeviceId instead.
     */
    private String genImei() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return "";
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            IKLog.e("getDeviceId failed");
        }
        return imei;
    }

    /**
     * Same guards and failure handling as genIccid, reading getSubscriberId instead.
     */
    private String genImsi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return "";
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            IKLog.e("getSubscriberId failed");
        }
        return imsi;
    }

    public static TrackerAtomManager getInstance() {
        return sInstance;
    }

    /**
     * Runs a full getWifiState query and keeps only the first element.
     */
    private String getWifiMtid() {
        String[] infos = getWifiState();
        if (infos != null && infos.length >= 2) {
            return infos[0];
        }
        return "";
    }

    private String getWifiMtxid() {
        String[] infos = getWifiState();
        if (infos != null && infos.length >= 2) {
            return infos[1];
        }
        return "";
    }

    /**
     * Returns a two-element array: the SSID passed through Md5Util.md5OfBytes, and the BSSID
     * without colons. Each element is "" when its part is missing or unusable. Both are "" when
     * there is no context, no connection info, or any failure.
     */
    private String[] getWifiState() {
        String[] result = new String[]{"", ""};
        if (mContext == null) {
            return result;
        }
        // 部分vivo 6.0机型直接调用系统接口获取wifi信息会触发定位权限弹窗
        if (SystemInfoUtils.isVivoRom() &&
                (Build.VERSION.SDK_INT == Build.VERSION_CODES.M ||
                        Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)) {
            try {
                // If this check says permission would have to be asked, or the check itself
                // throws, both wifi values stay empty and WifiManager is never queried.
                boolean needAskPermission = SystemInfoUtils.needAskLocationPermissionVivo6(mContext);
                if (needAskPermission) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
        }
        try {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null) {
                return new String[]{"", ""};
            }
            String ssid = info.getSSID();
            String bssid = info.getBSSID();
            String ssid_mtid = "";
            String bssid_mtxid = "";
            if (!TextUtils.isEmpty(ssid)) {
                ssid_mtid = Md5Util.md5OfBytes(ssid.getBytes());
            }
            // A BSSID such as "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A BSSID with no colon is
            // left out as "".
            if (!TextUtils.isEmpty(bssid) && bssid.contains(":")) {
                bssid_mtxid = bssid.replaceAll(":", "");
            }
            return new String[]{ssid_mtid, bssid_mtxid};
        } catch (Throwable t) {
            IKLog.e("getWifiState failed");
            return result;
        }
    }

    /**
     * Maps the telephony network type to a generation label. It returns "TM==null" when there is
     * no telephony service and "UNKNOWN" without a context or permission. Any type not listed
     * falls through to "4G".
     */
    @Deprecated
    private String mobileNetworkType() {
        if (mContext == null) {
            return "UNKNOWN";
        }

        TelephonyManager tm = (TelephonyManager) mContext
                .getApplicationContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "TM==null";
        }

        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);

        if (result != PackageManager.PERMISSION_GRANTED) {
            return "UNKNOWN";
        }

        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "UNKNOWN";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
        }

        return "4G";
    }

    /**
     * The receiver gets the highest priority for connectivity broadcasts. getAtomMap's
     * compareAndSet keeps this to a single registration.
     */
    private void observeNetworkChange(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        TrackerAtomNetworkChangeReceiver receiver = new TrackerAtomNetworkChangeReceiver();
        context.registerReceiver(receiver, filter);
    }

    public synchronized LinkedHashMap<String, String> getAtomMap() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // compareAndSet is evaluated last, so the one-time setup is not used up while the context
        // is missing or tracking is off. A later call can still trigger it.
        if (mContext != null && Trackers.getInstance().isEnable() && hasObserveNetworkChange.compareAndSet(false, true)) {
            refreshDeviceInfo();
            refreshNetworkInfo();
            observeNetworkChange(mContext);
        }
        // Config values are read fresh on every call, while the other fields come from the last
        // refresh. A null config fills the same keys with "" so the map keeps the same key order.
        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        if (config != null) {
            map.put("cv", config.getCv());
            map.put("lc", config.getLc());
            map.put("uid", config.getUid());
            map.put("cc", config.getCC());
            map.put("evid", config.getDevi());
            map.put("smid", config.getSmid());
            map.put("oaid", config.getOaid());
            map.put("ndid", config.getNdid());
        } else {
            map.put("cv", "");
            map.put("lc", "");
            map.put("uid", "");
            map.put("cc", "");
            map.put("evid", "");
            map.put("smid", "");
            map.put("oaid", "");
            map.put("ndid", "");
        }
        map.put("source_info", config != null ? config.getSourceInfo() : "");
        map.put("logid", config != null ? config.getLogId() : "");
        map.put("aid", aid);
        map.put("ua", ua);
        // IMSI and IMEI are reversed before hex conversion, e.g. an IMSI "123" is sent as the hex
        // of "321". Empty values stay empty.
        map.put("msid", toHexString(reverse(imsi)));
        map.put("meid", toHexString(reverse(imei)));
        map.put("icc", icc);
        map.put("conn", conn);
        map.put("osversion", osversion);
        map.put("mtid", mtid);
        map.put("mtxid", mtxid);
        map.put("seq", String.valueOf(seq++));
        // 外部传入信息直接添加到公参中
        if (config != null && config.getExtras() != null) {
            // Extras are copied while holding the extras map's own monitor. Because they are put
            // last, an extra keyed "uid" replaces the built-in value.
            synchronized (config.getExtras()) {
                map.putAll(config.getExtras());
            }
        }
        return map;
    }

    /**
     * Returns the cv captured at init, which can differ from the value getAtomMap reads from
     * config on each call.
     */
    public String getCv() {
        return cv;
    }

    /**
     * Queries NetworkTypeUtils live instead of returning the cached conn field. It gives lowercase
     * "unknown" when there is no context.
     */
    public String getNetWorkName() {
        if (mContext != null) {
            return NetworkTypeUtils.getNetworkType(mContext);
        } else {
            return "unknown";
        }
    }

    /**
     * Returns "WIFI" for wifi. For mobile, it gives "WAP" when a default proxy host is set,
     * otherwise the generation label from mobileNetworkType. Other types, or no connection, give
     * "UNKNOWN".
     */
    @Deprecated
    public String getNetWorkType() {
        if (mContext == null) {
            return "UNKNOWN";
        }

        ConnectivityManager connMgr = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return "ConnectivityManager not found";
        }
        NetworkInfo ni = connMgr.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            String netType = ni.getTypeName();
            if (netType.equalsIgnoreCase("WIFI")) {
                return "WIFI";
            }
            if (netType.equalsIgnoreCase("MOBILE")) {
                String apn = Proxy.getDefaultHost();
                if (TextUtils.isEmpty(apn)) {
                    return mobileNetworkType();
                }
                return "WAP";
            }
            return "UNKNOWN";
        } else {
            return "UNKNOWN";
        }
    }

    public String getUid() {
        return uid;
    }

    /**
     * Only the first context is kept: later calls log and return, so aid, cv, uid, ua and
     * osversion are fixed at first init.
     */
    public void init(Context context) {
        if (this.mContext != null) {
            IKLog.i("TrackerAtomManager has been initialized");
            return;
        }
        this.mContext = context;
        aid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        if (config != null) {
            cv = config.getCv();
            uid = config.getUid();
        } else {
            cv = "";
            uid = "";
        }
        // ua joins manufacturer and model with every space removed, e.g. "Maker" and "Phone 5"
        // give "MakerPhone5". SDK 29 gives osversion "android_29".
        StringBuilder builder = new StringBuilder();
        builder.append(Build.MANUFACTURER);
        builder.append(Build.MODEL);
        ua = builder.toString().replace(" ", "");
        osversion = "android_" + Integer.toString(Build.VERSION.SDK_INT);
        IKLog.i("TrackerAtomManager init");
    }

    /**
     * Ignores any other action. On a connectivity broadcast with tracking enabled, it refreshes
     * both device and network fields on the singleton.
     */
    public static class TrackerAtomNetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (Trackers.getInstance().isEnable()) {
                    TrackerAtomManager.getInstance().refreshDeviceInfo();
                    TrackerAtomManager.getInstance().refreshNetworkInfo();
                }
            }
        }
    }

    /**
     * Each value is normalised from null to "", so getAtomMap's "icc" entry and the strings passed
     * to reverse are never null.
     */
    public synchronized void refreshDeviceInfo() {
        if (mContext == null)
            return;
        imsi = genImsi();
        imsi = imsi == null ? "" : imsi;
        imei = genImei();
        imei = imei == null ? "" : imei;
        icc = genIccid();
        icc = icc == null ? "" : icc;
    }

    /**
     * conn is always replaced. mtid and mtxid are replaced together from getWifiState, so losing
     * the wifi connection clears both to "".
     */
    public synchronized void refreshNetworkInfo() {
        if (mContext == null)
            return;
        conn = NetworkTypeUtils.getNetworkType(mContext);
        String[] wifiStateInfo = getWifiState();
        if (wifiStateInfo != null && wifiStateInfo.length >= 2) {
            mtid = wifiStateInfo[0];
            mtid = mtid == null ? "" : mtid;
            mtxid = wifiStateInfo[1];
            mtxid = mtxid == null ? "" : mtxid;
        }
    }
}
