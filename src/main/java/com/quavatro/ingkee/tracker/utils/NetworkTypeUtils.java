/*
 * Classifies the device's current connection as one of the NetworkType strings, or, for cellular,
 * as "2G", "3G", "4G" or "5G", using ConnectivityManager and TelephonyManager. getNetworkType runs
 * its checks in a fixed order: internet reachability, Wi-Fi, cellular, Bluetooth, Ethernet. It
 * returns the first match. Each check first verifies its permission and returns false or an
 * unknown code when that permission is missing. The transport checks switch between NetworkInfo
 * and NetworkCapabilities by SDK level. Telling 5G from 4G on LTE combines two sources: a
 * phone-state listener registered once per process, which stores the override network type in a
 * static field, and a reflective read of the service state's NR status.
 */
package com.quavatro.ingkee.tracker.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.quavatro.ingkee.logger.IKLog;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkTypeUtils {

    /**
     * String labels returned by getNetworkType. parseMobileNetType returns MOBILE when it cannot
     * name a generation.
     */
    public static final class NetworkType {
        public static final String NO_NETWORK = "no_network";
        public static final String WIFI = "wifi";
        public static final String MOBILE = "mobile";
        public static final String BLUETOOTH = "bluetooth";
        public static final String ETHERNET = "ethernet";
        public static final String UNKNOWN = "unknown";
    }

    // Public method, requires the normal permission ACCESS_NETWORK_STATE.
    public static boolean isConnectingInternet(final Context context) {
        // Without ACCESS_NETWORK_STATE this reports no connection, which makes getNetworkType
        // return NO_NETWORK.
        int checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            IKLog.d("no access network state permission");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        // From API 23 it needs the active network to carry NET_CAPABILITY_INTERNET, which does not
        // mean the connection was validated. Before that, the active NetworkInfo must be both
        // connected and available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();

            NetworkCapabilities capabilities = network != null ?
                    cm.getNetworkCapabilities(network) : null;

            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected() && ni.isAvailable();
        }
    }

    // Public method, need a normal permission ACCESS_NETWORK_STATE.
    public static boolean isWifiConnection(final Context context) {
        int checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            IKLog.d("no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        // Up to API 27 the legacy type is checked, and WiMAX counts as Wi-Fi. From API 28 only a
        // Wi-Fi transport on the active network counts.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni == null) {
                return false;
            }

            int netType = ni.getType();

            return ni.isConnected()
                    && ni.isAvailable()
                    && (netType == ConnectivityManager.TYPE_WIFI
                    || netType == ConnectivityManager.TYPE_WIMAX);
        } else {
            Network network = cm.getActiveNetwork();

            if (network == null) {
                return false;
            }

            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);

            // Don't need the validate capabilities
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
    }

    // Public method, need a normal permission ACCESS_NETWORK_STATE.
    public static boolean isMobileConnection(final Context context) {
        int checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            IKLog.d("no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        // Android 8.1 and earlier use NetworkInfo
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                return false;
            }

            int netType = ni.getType();

            // Only TYPE_MOBILE matches here, so other legacy mobile types give false.
            return ni.isConnected() && ni.isAvailable() && netType == ConnectivityManager.TYPE_MOBILE;
        } else {
            Network network = cm.getActiveNetwork();

            if (network == null) {
                return false;
            }

            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);

            // Don't need the validate capabilities
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
    }

    /**
     * Only the active network is inspected, so on a device with both Wi-Fi and cellular up,
     * whichever is active decides the label. A connected network that matches none of the four
     * transports gives UNKNOWN.
     */
    public static String getNetworkType(final Context context) {
        if (!isConnectingInternet(context)) {
            return NetworkType.NO_NETWORK;
        }

        if (isWifiConnection(context)) {
            return NetworkType.WIFI;
        }

        if (isMobileConnection(context)) {
            // The raw telephony code is read first and then mapped to a generation label.
            return parseMobileNetType(getMobileNetType(context), context);
        }

        if (isBluetoothConnection(context)) {
            return NetworkType.BLUETOOTH;
        }

        if (isEthernetConnection(context)) {
            return NetworkType.ETHERNET;
        }

        return NetworkType.UNKNOWN;
    }

    /**
     * Returns a TelephonyManager NETWORK_TYPE_* code. It tries up to three sources, each only
     * while the result is still unknown: getNetworkType, then getDataNetworkType on API 24 and up,
     * then the active NetworkInfo's subtype. Without READ_PHONE_STATE it returns
     * NETWORK_TYPE_UNKNOWN, which parseMobileNetType turns into "mobile".
     */
    public static int getMobileNetType(final Context context) {
        int checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            IKLog.d("no read phone state permission");
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }

        int netType = tm.getNetworkType();

        // On API 24 and later, fall back to getDataNetworkType when the type is unknown
        if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            netType = tm.getDataNetworkType();
        }

        // Supplement
        if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    netType = networkInfo.getSubtype();
                }
            }
        }

        return netType;
    }

    /**
     * On API 30 and up, the first call registers a display-info listener and returns whatever
     * value is stored, which stays 0 until the listener fires. Below API 30 nothing is registered,
     * and the stored value is returned unchanged.
     */
    public static int getOverrideMobileNetType(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // compareAndSet lets only one caller register. The flag is reset when there is no
            // TelephonyManager or registration throws, so a later call tries again.
            if (sListenerSwitch.compareAndSet(false, true)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    sListenerSwitch.compareAndSet(true, false);
                    return 0;
                } else {
                    try {
                        tm.listen(new AtomPhoneStateListener(),
                                PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                    } catch (Throwable t) {
                        sListenerSwitch.compareAndSet(true, false);
                        t.printStackTrace();
                    }
                }
            }
        }

        return sOverrideNetType;
    }

    /**
     * Set once a registration has been attempted and left set after it succeeds, so the listener
     * is registered at most once per process.
     */
    public static final AtomicBoolean sListenerSwitch = new AtomicBoolean(false);

    /**
     * volatile because the listener callback writes it and callers on other threads read it.
     */
    public static volatile int sOverrideNetType =
            TelephonyManager.NETWORK_TYPE_UNKNOWN;

    public static class AtomPhoneStateListener extends PhoneStateListener {
        private AtomPhoneStateListener() {
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                int netType = telephonyDisplayInfo.getOverrideNetworkType();
                // Stores the override type only when it differs from the value already held.
                if (netType != sOverrideNetType) {
                    sOverrideNetType = netType;
                }
            }
        }
    }

    /**
     * From API 28 it needs both coarse location and READ_PHONE_STATE. It then searches the
     * ServiceState's own declared methods, not inherited ones, for the first one named getNrStatus
     * or getNrState, and invokes it. Any missing permission, service, method or exception yields
     * false.
     */
    public static boolean isNRConnection(final Context context) {
        if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
            try {
                // Reading the NR state needs runtime permissions, so check them first
                int checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (checkResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

                checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (checkResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                if (tm == null) {
                    return false;
                }

                ServiceState serviceState = tm.getServiceState();

                if (serviceState == null) {
                    return false;
                }

                Method getNrStateMethod = null;
                Method[] methods = serviceState.getClass().getDeclaredMethods();
                for (Method method : methods) {
                    if (method.getName().equals("getNrStatus")) {
                        getNrStateMethod = method;
                        break;
                    } else if (method.getName().equals("getNrState")) {
                        getNrStateMethod = method;
                        break;
                    }
                }

                // Stays 0 when no method is found, when the call returns null or when the call
                // throws, so the result is false.
                int nrState = 0;
                if (getNrStateMethod != null) {
                    try {
                        getNrStateMethod.setAccessible(true);
                        Object object = getNrStateMethod.invoke(serviceState);
                        if (object != null) {
                            nrState = (int) object;
                        }
                    } catch (Throwable t) {
                    }
                }

                // If nrState is the NR_STATE_CONNECTED constant (3),
                // it means the data connection of the cell phone is currently connected to 5G,
                // which is the NSA networking.
                return nrState == 3;
            } catch (Throwable t) {
                return false;
            }
        }
        return false;
    }


    public static boolean is5G(final Context context) {
        // Equal to Android 11 or higher
        if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
            // Calling this also registers the display-info listener on first use, so the override
            // type may only become known on a later call.
            int mobileNetType = getOverrideMobileNetType(context);
            // Override network types 3 and 4: NR NSA, NR NSA mmWave (2, LTE advanced pro, is 4G)
            if (mobileNetType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                    || mobileNetType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
                    || isNRConnection(context)) {
                return true;
            } else {
                return false;
            }
        }

        // Less than Android 11
        return isNRConnection(context);
    }

    /**
     * Any code not listed, including NETWORK_TYPE_UNKNOWN, keeps the "mobile" label. NR codes give
     * "5G" directly. LTE gives "5G" only when is5G holds, for example when the override type is NR
     * NSA, and "4G" otherwise.
     */
    public static String parseMobileNetType(final int netType, final Context context) {
        String mobileNetType = NetworkType.MOBILE;

        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                mobileNetType = "2G";
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                mobileNetType = "3G";
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                // This is the one case that consults is5G, which can register the listener and
                // call the reflective NR check.
                mobileNetType = is5G(context) ? "5G" : "4G";
                break;

            case TelephonyManager.NETWORK_TYPE_NR:
                mobileNetType = "5G";
                break;

            default:
                break;
        }

        return mobileNetType;
    }

    /**
     * Uses the same permission and SDK split as the Wi-Fi check. Up to API 27 the legacy type must
     * be TYPE_BLUETOOTH; from API 28 the active network must have a Bluetooth transport.
     */
    public static boolean isBluetoothConnection(final Context context) {
        int checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            IKLog.d("no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                return false;
            }

            int netType = ni.getType();
            return ni.isConnected()
                    && ni.isAvailable()
                    && netType == ConnectivityManager.TYPE_BLUETOOTH;
        } else {
            Network network = cm.getActiveNetwork();

            if (network == null) {
                return false;
            }

            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);

            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same pattern with TYPE_ETHERNET or the Ethernet transport. getNetworkType reaches
     * it only after the Wi-Fi, cellular and Bluetooth checks have all failed.
     */
    public static boolean isEthernetConnection(final Context context) {
        int checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            IKLog.d("no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                return false;
            }

            int netType = ni.getType();

            return ni.isConnected()
                    && ni.isAvailable()
                    && netType == ConnectivityManager.TYPE_ETHERNET;
        } else {
            Network network = cm.getActiveNetwork();

            if (network == null) {
                return false;
            }

            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);

            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        }
    }
}
