/*
 * Gathers device and network identifiers into a shared AtomModel held by a singleton: telephony
 * ids, the Android id, manufacturer and model, OS level, Wi-Fi name and access point id, and
 * connection type. Two more ids, smid and oaid, come from the cn.shuzilm SDK. initAtom must run
 * first: it fixes the context, opens the "atom_sp" preferences and loads cached config.
 * initSmidAndOaid then fills the telephony ids, registers a connectivity receiver, and either
 * reports cached smid and oaid values at once or polls the SDK until they arrive. Values reach the
 * model through AtomReport objects, whose submit calls fillFromReport, and AtomCallback listeners
 * in mListeners are told when each id is ready.
 */
package com.quavatro.ingkee.atom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.utils.NetworkTypeUtils;
import com.quavatro.ingkee.tracker.utils.SystemInfoUtils;

import lib.sdk.atom.core.NetworkChangeReceiver;
import lib.sdk.atom.core.config.AtomConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class AtomManager {

    public static final String TAG = AtomManager.class.getSimpleName();

    /**
     * initAtom swaps an Activity or Service for its application context before storing it in
     * mContext, which this static instance keeps for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    public static final AtomManager INSTANCE = new AtomManager();

    /**
     * Set once by initAtom; initAtom, initWithDeviceKey and initSmidAndOaid treat a non-null value
     * as proof that basic initialization happened.
     */
    public Context mContext;

    public AtomModel mModel = new AtomModel();

    /**
     * Opened in initAtom; holds the "smid" and "oaid" values, so later launches can report them
     * without asking the SDK again.
     */
    public SharedPreferences mPrefs;

    /**
     * Set by initSmidAndOaid after the receiver is registered, so a second call neither registers
     * another receiver nor starts more timers.
     */
    public boolean mInited;

    /**
     * Copy-on-write, so the timer-driven SDK callbacks can iterate the listeners while other
     * threads add or remove them.
     */
    public final CopyOnWriteArrayList<AtomCallback> mListeners = new CopyOnWriteArrayList<>();

    public static AtomManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    public final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public final String getIcc() {

        String icc = "";

        // From Android 10 (API 29) on, the value is returned as an empty string without asking.
        // Below that, READ_PHONE_STATE is required, and a missing permission, a missing telephony
        // service, a thrown exception or a null result all yield an empty string, so callers never
        // get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return icc;
        }

        int permissionState = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE);

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "can not get icc, no read phone state permission");
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return "";
        }

        try {
            icc = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            IKLog.e(TAG, "get ICC Error");
        }
        if (icc == null) {
            icc = "";
        }

        return icc;
    }

    public final String getImei() {
        String imei = "";

        // Same pattern as getIcc: empty string on Android 10 and later, without the permission,
        // without a telephony service, on an exception or on a null result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return imei;
        }

        int permissionState = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE);

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "can not get imei, no read phone state permission");
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return "";
        }
        //noinspection deprecation
        try {
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            IKLog.e(TAG, "get IMEI Error");
        }
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    public final String getImsi() {

        String imsi = "";

        // Same empty-string rules as getIcc and getImei, applied to the subscriber id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return imsi;
        }

        int permissionState = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE);

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "can not get imsi, no read phone state permission");
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return "";
        }

        try {
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            IKLog.e(TAG, "get IMSI Error");
        }

        if (imsi == null) {
            imsi = "";
        }

        return imsi;
    }

    public final String getOsVersion() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // For SDK level 30 this yields "android_30".
        String osVersion = "android_" + Integer.toString(sdkVersion);

        return osVersion;
    }

    public final String getUserAgent() {
        String userAgent = "";
        try {
            // Spaces are stripped, so a manufacturer "Maker" and model "Model 7" give
            // "MakerModel7".
            userAgent = Build.MANUFACTURER + Build.MODEL;
            userAgent = userAgent.replace(" ", "");
        } catch (Exception e) {
            IKLog.e(TAG, "getUa Error");
        }

        return userAgent;
    }

    public final String[] getWifiInfo() {
        // Index 0 holds the Base64-encoded SSID and index 1 the BSSID without colons. The array
        // stays {"", ""} without a context, when the vivo location check returns true or throws,
        // when there is no connection info, or on any throwable.
        String[] wifi = {"", ""};

        if (mContext == null) {
            return wifi;
        }

        boolean checkVivoPermission = false;
        try {
            checkVivoPermission = SystemInfoUtils.needAskLocationPermissionVivo6(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            return wifi;
        }
        if (checkVivoPermission) {
            return wifi;
        }

        try {
            final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null) {
                return wifi;
            }

            String ssid = info.getSSID();
            String bssId = info.getBSSID();

            byte data[] = null;
            if (!TextUtils.isEmpty(ssid)) {
                // getBytes uses the platform default charset, and NO_WRAP keeps the Base64 text on
                // one line with no trailing newline.
                data = ssid.getBytes();
                ssid = Base64.encodeToString(data, Base64.NO_WRAP);
            } else {
                ssid = "";
            }

            // only a colon separated bssid is kept
            if (!TextUtils.isEmpty(bssId) && bssId.contains(":")) {
                bssId = bssId.replaceAll(":", "");
            } else {
                bssId = "";
            }
            wifi[0] = ssid;
            wifi[1] = bssId;

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return wifi;
    }

    /**
     * Registers a receiver for connectivity changes.
     *
     */
    public final void registerNetworkReceiver() {
        final String netAction = ConnectivityManager.CONNECTIVITY_ACTION;
        IntentFilter filter = new IntentFilter(netAction);
        // The filter listens for connectivity broadcasts at the highest priority. Each call
        // registers a new receiver and needs mContext set; initSmidAndOaid calls this once, behind
        // its mInited guard.
        filter.setPriority(Integer.MAX_VALUE);

        NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
        mContext.registerReceiver(networkReceiver, filter);
    }

    public void initSmidAndOaid() {
        // Preconditions: initAtom must have set mContext, and with it mPrefs, and the call must
        // run on the main thread; otherwise IllegalStateException is thrown.
        if (mContext == null) {
            throw new IllegalStateException("ikatom need initialize first!");
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Smid SDK must init in main thread!!");
        }

        // Repeated calls return here, so device ids, network state and the receiver are set up
        // only once.
        if (mInited) {
            return;
        }

        // fill device ids
        fillDeviceIds();

        refreshNetworkState();

        // register network change receiver
        registerNetworkReceiver();

        // Set before the SDK work starts, so a later call returns even while the smid and oaid
        // polls are still running.
        mInited = true;

        // Each cached id decides its own path: an empty value starts polling, a stored one is
        // reported at once.
        String initSmid = mPrefs.getString("smid", "");
        String initOaid = mPrefs.getString("oaid", "");

        String appId = "YOUR_SHUZILM_KEY";
        Main.init(mContext, appId);
        // countryCode, possibly replaced by initWithDeviceKey, becomes the SDK query id; null is
        // turned into an empty string.
        String countryCode = mModel.countryCode;
        if (countryCode == null) {
            countryCode = "";
        }
        final String queryId = countryCode;

        boolean smidCallbacked = TextUtils.isEmpty(initSmid); // true=需要callback，否则不需要callback
        boolean oaidCallbacked = TextUtils.isEmpty(initOaid);

        if (smidCallbacked) {
            final Timer smidTimer = new Timer();
            // Runs at once and then every 10000 ms on the timer's thread. Each tick rereads prefs
            // and asks the SDK again while the value is still empty, so a slow answer can lead to
            // more than one request. Once the handler stores a value, the next tick cancels the
            // timer: for an answer after 3 s, the tick at 10 s stops it.
            smidTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String localSmid = mPrefs.getString("smid", "");
                    if (TextUtils.isEmpty(localSmid)) {
                        Main.getQueryID(mContext, queryId, "", 1, new Listener() {
                            @Override
                            public void handler(String smid) {
                                // Empty answers are ignored, so polling continues. A non-empty
                                // smid is saved, submitted into the model and passed to every
                                // listener.
                                if (!TextUtils.isEmpty(smid)) {
                                    mPrefs.edit().putString("smid", smid).apply();
                                    getInstance().newReport().setSmId(smid).submit();
                                    if (mListeners != null) {
                                        for (AtomCallback callback : mListeners) {
                                            if (callback != null) {
                                                callback.onSmidReady(smid);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        smidTimer.cancel();
                    }
                }
            }, 0, 10000);
        } else {
            // A cached smid is reported and broadcast synchronously during this call, so only
            // listeners already in mListeners receive it.
            getInstance().newReport().setSmId(initSmid).submit();
            if (mListeners != null) {
                for (AtomCallback callback : mListeners) {
                    if (callback != null) {
                        callback.onSmidReady(initSmid);
                    }
                }
            }
        }

       if (oaidCallbacked) {
           final Timer oaidTimer = new Timer();
           // Same polling scheme as smid, with its own timer and the "oaid" preference key.
           oaidTimer.schedule(new TimerTask() {
               @Override
               public void run() {
                   String localOaid = mPrefs.getString("oaid", "");
                   if (TextUtils.isEmpty(localOaid)) {
                       Main.getOpenAnmsID(mContext, new Listener() {
                           @Override
                           public void handler(String oaid) {
                               if (!TextUtils.isEmpty(oaid)) {
                                   mPrefs.edit().putString("oaid", oaid).apply();
                                   getInstance().newReport().setOaid(oaid).submit();
                                   if (mListeners != null) {
                                       for (AtomCallback callback : mListeners) {
                                           if (callback != null) {
                                               callback.onOaidReady(oaid);
                                           }
                                       }
                                   }
                               }
                           }
                       });
                   } else {
                       oaidTimer.cancel();
                   }
               }
           }, 0, 10000);
       } else {
           // A cached oaid is submitted and broadcast synchronously, like a cached smid.
           getInstance().newReport().setOaid(initOaid).submit();
           if (mListeners != null) {
               for (AtomCallback callback : mListeners) {
                   if (callback != null) {
                       callback.onOaidReady(initOaid);
                   }
               }
           }
       }

        IKLog.i(TAG, "initSmidAndOaid");
    }

    public void fillDeviceIds() {
        if (mContext == null) {
            IKLog.e(TAG, "ikatom has not been initialized!");
            return;
        }
        // Only empty model fields are looked up, so values already in the model are kept; each
        // lookup returns "" rather than null.
        mModel.imsi = TextUtils.isEmpty(mModel.imsi) ? getImsi() : mModel.imsi;
        mModel.imei = TextUtils.isEmpty(mModel.imei) ? getImei() : mModel.imei;
        mModel.iccid = TextUtils.isEmpty(mModel.iccid) ? getIcc() : mModel.iccid;
    }

    public void refreshNetworkState() {
        if (mContext == null) {
            IKLog.w(TAG, "ikatom has not been initialized! can't refreshNetworkState");
            return;
        }
        // Each call replaces the connection type and both Wi-Fi fields; when Wi-Fi details are
        // unavailable those fields become empty strings.
        mModel.connection = NetworkTypeUtils.getNetworkType(mContext);

        String[] wifiInfo = getWifiInfo();
        if (wifiInfo == null || wifiInfo.length < 2) {
            return;
        }
        mModel.mtId = wifiInfo[0];
        mModel.mtxId = wifiInfo[1];
    }

    /**
     * @param report the report
     */
    public static void applyReport(AtomManager atomManager, AtomReport report) {
        // Static bridge used by AtomReport.submit to apply a report to the given manager's model.
        atomManager.fillFromReport(report);
    }

    // ==== API FOR PUBLIC

    /**
     * 初始化ikatom基本功能，并不启动Smid
     *
     * @param context application
     */
    public void initAtom(Context context) {

        // The first successful call wins; later calls only log a warning, even when they pass a
        // different context.
        if (mContext != null) {
            IKLog.w(TAG, "you had been initialized ikatom before.");
            return;
        }

        if (context == null) {
            IKLog.e(TAG, "can not get application context or base context!");
            return;
        }

        // Activity and Service contexts are replaced by the application context because this
        // singleton holds the reference for the whole process; other context types are stored as
        // given.
        if (context instanceof Activity || context instanceof Service) {
            Context appContext = context.getApplicationContext();

            if (appContext != null) {
                context = appContext;
            }
        }

        mContext = context;

        // Opened here because initSmidAndOaid reads and writes these preferences and only checks
        // mContext before using them.
        mPrefs = mContext.getSharedPreferences("atom_sp", Context.MODE_PRIVATE);

        mModel.accessId = getAndroidId();
        mModel.userAgent = getUserAgent();
        mModel.osVersion = getOsVersion();
        mModel.devName = getManufacturer();

        // Runs after the device fields above and touches a different set of model fields.
        loadCachedIds(context);

        IKLog.i(TAG, "initAtomWithoutSzlm");
    }

    public final void loadCachedIds(Context context) {

        // Each of the five config values is copied only when non-empty, so an empty or absent
        // entry leaves the model's current value.
        AtomConfig res = AtomConfig.load(context);

        if (!TextUtils.isEmpty(res.token)) {
            mModel.token = res.token;
        }
        if (!TextUtils.isEmpty(res.ikAppId)) {
            mModel.ikAppId = res.ikAppId;
        }
        if (!TextUtils.isEmpty(res.clientVersion)) {
            mModel.clientVersion = res.clientVersion;
        }
        if (!TextUtils.isEmpty(res.countryCode)) {
            mModel.countryCode = res.countryCode;
        }
        if (!TextUtils.isEmpty(res.locale)) {
            mModel.locale = res.locale;
        }
    }

    /**
     * 初始化ikatom基本功能，并启动Smid和Oaid
     *
     * @param context   application
     */
    public void init(Context context) {
        // Same as initWithDeviceKey with an empty key, so countryCode keeps whatever the cached
        // config supplied.
        initWithDeviceKey(context, "");
    }

    public void initWithDeviceKey(Context context, String deviceKey) {

        // Checked before initAtom, so a second call skips both the key override and the SDK
        // start-up.
        if (mContext != null) {
            IKLog.w(TAG, "you had been initialized ikatom before.");
            return;
        }

        initAtom(context);

        // Must happen before initSmidAndOaid, which reads countryCode into the SDK query id once.
        if (!TextUtils.isEmpty(deviceKey)) {
            mModel.countryCode = deviceKey;
        }

        initSmidAndOaid();
    }

    public final String getAndroidId() {
        // Needs mContext set; initAtom calls this right after assigning it.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return androidId;
    }

    public final void fillFromReport(AtomReport report) {
        // Each report field overwrites its model field only when non-null, so a report built with
        // one setter changes only that field. Extras are merged with putAll: keys from the report
        // replace equal keys in the model, and other keys survive.
        if (report == null) {
            return;
        }

        if (report.getAndroidId() != null) {
            mModel.locale = report.getAndroidId();
        }

        if (report.getUa() != null) {
            mModel.clientVersion = report.getUa();
        }

        if (report.getChannel() != null) {
            mModel.countryCode = report.getChannel();
        }

        if (report.getUserSession() != null) {
            mModel.userSession = report.getUserSession();
        }


        if (report.getImei() != null) {
            mModel.deviceId = report.getImei();
        }

        if (report.getIcc() != null) {
            mModel.vvVersion = report.getIcc();
        }

        if (report.getSmId() != null) {
            mModel.smId = report.getSmId();
        }

        if (report.getManufacturer() != null) {
            mModel.logId = report.getManufacturer();
        }

        if (report.getImsi() != null) {
            mModel.cpu = report.getImsi();
        }

        if (report.getCarrierName() != null) {
            mModel.ram = report.getCarrierName();
        }

        if (report.getSsid() != null) {
            mModel.ndid = report.getSsid();
        }

        if (report.getAppId() != null) {
            mModel.sourceInfo = report.getAppId();
        }

        if (report.getNetworkType() != null) {
            mModel.protocol = report.getNetworkType();
        }

        if (report.getOaid() != null) {
            mModel.oaid = report.getOaid();
        }

        if (report.getExtras() != null) {
            mModel.extraParams.putAll(report.getExtras());
        }
    }

    public AtomModel getModel() {
        return mModel;
    }

    /**
     * A fresh, empty report each call; nothing reaches the model until submit.
     */
    public AtomReport newReport() {
        return new AtomReport();
    }

    /**
     * Called with a non-empty smid or oaid: synchronously inside initSmidAndOaid for a cached
     * value, or from the SDK listener for a newly fetched one.
     */
    public interface AtomCallback {
        void onSmidReady(String smid);
        void onOaidReady(String oaid);
    }

    /**
     * The type Atom report.
     */
    public static class AtomReport {
        public String ua;
        public String appId;
        public String manufacturer;
        public String imei;
        public String androidId;
        public String ssid;
        public String oaid;
        public String networkType;
        public String carrierName;
        public String smId;
        public String imsi;
        public String[] userSession;
        public String channel;
        public String icc;

        /**
         * Per-report map, merged into the model's extraParams when the report is submitted.
         */
        public Map<String, String> extras = new HashMap<>();

        /**
         * @param channel 渠道
         */
        @Deprecated
        public AtomReport setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public String getChannel() {
            return channel;
        }

        /**
         * Sets imsi.
         *
         */
        public AtomReport setImsi(String imsi) {
            this.imsi = imsi;
            return this;
        }

        public String getImsi() {
            return imsi;
        }

        @Deprecated
        public AtomReport setUa(String ua) {
            this.ua = ua;
            return this;
        }

        /**
         * @return ua
         */
        public String getUa() {
            return ua;
        }

        /**
         * Sets imei.
         *
         */
        public AtomReport setImei(String imei) {
            this.imei = imei;
            return this;
        }

        /**
         * Gets imei.
         *
         * @return the imei
         */
        public String getImei() {
            return imei;
        }

        /**
         * put extra params
         */
        public AtomReport putExtra(String key, String value) {
            // A repeated key keeps only the last value put.
            extras.put(key, value);
            return this;
        }

        /**
         * Gets extras.
         *
         * @return the extras
         */
        public Map<String, String> getExtras() {
            return extras;
        }

        /**
         * Sets android id.
         *
         */
        @Deprecated
        public AtomReport setAndroidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        /**
         * Gets android id.
         *
         * @return the android id
         */
        public String getAndroidId() {
            return androidId;
        }

        /**
         * Sets manufacturer.
         *
         */
        public AtomReport setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        /**
         * Gets manufacturer.
         *
         * @return the manufacturer
         */
        public String getManufacturer() {
            return manufacturer;
        }

        /**
         * Sets ssid.
         *
         */
        public AtomReport setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        /**
         * Gets ssid.
         *
         * @return the ssid
         */
        public String getSsid() {
            return ssid;
        }

        /**
         * Sets oaid.
         *
         */
        @Deprecated
        public AtomReport setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        /**
         * Gets oaid.
         *
         * @return the oaid
         */
        public String getOaid() {
            return oaid;
        }

        /**
         * Sets network type.
         *
         */
        public AtomReport setNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        /**
         * Gets network type.
         *
         * @return the network type
         */
        public String getNetworkType() {
            return networkType;
        }

        /**
         * Sets carrier name.
         *
         */
        public AtomReport setCarrierName(String carrierName) {
            this.carrierName = carrierName;
            return this;
        }

        /**
         * Gets carrier name.
         *
         * @return the carrier name
         */
        public String getCarrierName() {
            return carrierName;
        }

        /**
         * Sets smid.
         *
         */
        @Deprecated
        public AtomReport setSmId(String smId) {
            this.smId = smId;
            return this;
        }

        /**
         * Gets smid.
         *
         * @return the smid
         */
        public String getSmId() {
            return smId;
        }

        /**
         * Sets app id.
         *
         */
        public AtomReport setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Gets app id.
         *
         * @return the app id
         */
        public String getAppId() {
            return appId;
        }

        /**
         * Replaces the array on every call, so an earlier userSession is never modified in place.
         */
        public AtomReport setUserSession(String uid, String sid) {
            userSession = new String[2];
            userSession[0] = uid;
            userSession[1] = sid;
            return this;
        }

        public String[] getUserSession() {
            return userSession;
        }

        public AtomReport setIcc(String icc) {
            this.icc = icc;
            return this;
        }

        public String getIcc() {
            return icc;
        }

        public void submit() {
            // Always applies to the singleton. Calling it again copies the report's non-null
            // fields and extras into the model again.
            applyReport(getInstance(), this);
        }
    }
}
