/*
 * Holds the client, device and session parameters that go out with requests, and writes them in
 * five forms: an HttpParams, a plain map, an encoded map, a query string and toString. The two map
 * forms and HttpParams put the fixed keys first and the extraParams entries last. The two string
 * forms write pairs in a fixed order and then add the extras through appendExtras. Every writer
 * first copies the volatile userSession reference into a local, so uid and sid come from one array
 * even if the field is replaced mid-call.
 */
package com.quavatro.ingkee.atom;

import com.quavatro.ingkee.logger.IKLog;

import lib.core.common.device.util.DeviceIdEncoder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AtomModel {
    /**
     * Used as the log tag when paramEncoder fails.
     */
    public static final String TAG = "AtomModel";
    public String reserved;
    public String token;
    public String accessId = "";
    public String userAgent = "";
    public String mtId = "";
    public String mtxId = "";

    public String imsi = "";

    public String imei = "";
    public String iccid = "";
    public String osVersion = "";
    public String devName = "";

    public String smId = "";
    public String oaid = "";
    public String ikAppId = "";

    public String connection = "";
    public String locale = "";
    public String clientVersion = "";
    public String countryCode = "";

    public String deviceId = "";
    public String vvVersion = "";
    public String logId = "";

    //系统相关,一些非必须性的系统遥测
    public String cpu = "";
    public String ram = "";
    public String ndid = "";
    public String sourceInfo = "";

    public String protocol = "";
    // [0] 为 uid, [1] 为 sid
    public volatile String[] userSession;

    // 自定义字段
    public Map<String, String> extraParams = new HashMap<>();

    /**
     * Allocates the two-slot session array so getUserId, getSessionId and the writers can index 0
     * and 1 safely; both slots start null until set.
     */
    public AtomModel() {
        userSession = new String[2];
    }

    public String getIkAppId() {
        return ikAppId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Applies the same DeviceIdEncoder step that toEncodedMap and toQueryString use for the evid
     * key.
     */
    public String getEncodedDeviceId() {
        return DeviceIdEncoder.encode(deviceId);
    }

    public String getLocale() {
        return locale;
    }

    public String getLogId() {
        return logId;
    }

    public String getNdid() {
        return ndid;
    }

    public String getOaid() {
        return oaid;
    }

    /**
     * Reads the live field rather than a snapshot, and returns null until slot 1 has been set.
     */
    public String getSessionId() {
        return userSession[1];
    }

    public String getSmId() {
        return smId;
    }

    public String getSourceInfo() {
        return sourceInfo;
    }

    public String getUserId() {
        return userSession[0];
    }

    /**
     * Uses the same keys as toMap with raw values; the extras are put after every fixed key.
     */
    public HttpParams toHttpParams() {
        // A local snapshot means a concurrent replacement of the userSession field cannot pair a
        // uid from one array with a sid from another.
        String[] userSession = this.userSession;
        HttpParams params = new HttpParams();
        params.put("lc", locale);
        params.put("cv", clientVersion);
        params.put("cc", countryCode);
        params.put("ua", userAgent);
        params.put("uid", userSession[0]);
        params.put("sid", userSession[1]);
        params.put("devi", deviceId);
        params.put("imsi", imsi);
        params.put("imei", imei);
        params.put("icc", iccid);
        params.put("conn", connection);
        params.put("vv", vvVersion);
        params.put("aid", accessId);
        params.put("osversion", osVersion);
        params.put("proto", protocol);
        params.put("smid", smId);
        params.put("mtid", mtId);
        params.put("mtxid", mtxId);
        params.put("logid", logId);
        //系统相关,一些非必须性的系统遥测
        params.put("cpu", cpu);
        params.put("ram", ram);
        params.put("ndid", ndid);
        params.put("source_info", sourceInfo);
        params.put("dev_name", devName);

        params.put("oaid", oaid);
        params.put("ik_appid", ikAppId);
        //put自定义字段
        params.putAll(extraParams);
        return params;

    }

    /**
     * HashMap accepts null values, so an unset uid or sid is kept as a null entry. Because putAll
     * runs last, an extra whose key matches a fixed key such as "cv" replaces the fixed value.
     */
    public Map<String, String> toMap() {
        String[] userSession = this.userSession;
        HashMap<String, String> map = new HashMap<>();
        map.put("lc", locale);
        map.put("cv", clientVersion);
        map.put("cc", countryCode);
        map.put("ua", userAgent);
        map.put("uid", userSession[0]);
        map.put("sid", userSession[1]);
        map.put("devi", deviceId);
        map.put("imsi", imsi);
        map.put("imei", imei);
        map.put("icc", iccid);
        map.put("conn", connection);
        map.put("vv", vvVersion);
        map.put("aid", accessId);
        map.put("osversion", osVersion);
        map.put("proto", protocol);
        map.put("smid", smId);
        map.put("mtid", mtId);
        map.put("mtxid", mtxId);
        map.put("logid", logId);
        //系统相关,一些非必须性的系统遥测
        map.put("cpu", cpu);
        map.put("ram", ram);
        map.put("ndid", ndid);
        map.put("source_info", sourceInfo);
        map.put("dev_name", devName);

        map.put("oaid", oaid);
        map.put("ik_appid", ikAppId);
        //put自定义字段
        map.putAll(extraParams);

        return map;
    }

    /**
     * model转map,对 DEVIid/IMSI/IMEI 进行编码
     */
    public Map<String, String> toEncodedMap() {
        String[] userSession = this.userSession;
        HashMap<String, String> map = new HashMap<>();
        map.put("lc", locale);
        map.put("cv", clientVersion);
        map.put("cc", countryCode);
        map.put("ua", userAgent);
        map.put("uid", userSession[0]);
        map.put("sid", userSession[1]);

        // Apart from the encoding, this differs from toMap only in key names: devi becomes evid,
        // imsi becomes msid and imei becomes meid. Every other entry, and the extras overriding
        // them, is the same.
        map.put("evid", DeviceIdEncoder.encode(deviceId));
        map.put("msid", DeviceIdEncoder.encode(imsi));
        map.put("meid", DeviceIdEncoder.encode(imei));
        map.put("icc", iccid);
        map.put("conn", connection);
        map.put("vv", vvVersion);
        map.put("aid", accessId);
        map.put("osversion", osVersion);
        map.put("proto", protocol);
        map.put("smid", smId);
        map.put("mtid", mtId);
        map.put("mtxid", mtxId);
        map.put("logid", logId);
        //系统相关,一些非必须性的系统遥测
        map.put("cpu", cpu);
        map.put("ram", ram);
        map.put("ndid", ndid);
        map.put("source_info", sourceInfo);
        map.put("dev_name", devName);

        map.put("oaid", oaid);
        map.put("ik_appid", ikAppId);
        //put自定义字段
        map.putAll(extraParams);
        return map;
    }

    /**
     * Builds "key=value" pairs joined by "&" in a fixed order. Only ua, mtid, mtxid, smid and
     * logid pass through paramEncoder. The device, IMSI and IMEI ids are encoded as in
     * toEncodedMap. Every other value is appended exactly as stored.
     */
    public String toQueryString() {
        String[] userSession = this.userSession;
        StringBuffer directURL = new StringBuffer();
        directURL.append("lc");
        directURL.append("=");
        directURL.append(this.locale);
        directURL.append("&");
        directURL.append("cv");
        directURL.append("=");
        directURL.append(this.clientVersion);
        directURL.append("&");
        directURL.append("cc");
        directURL.append("=");
        directURL.append(this.countryCode);
        directURL.append("&");
        directURL.append("ua");
        directURL.append("=");
        directURL.append(paramEncoder(this.userAgent));
        directURL.append("&");
        directURL.append("uid");
        directURL.append("=");
        // StringBuffer.append writes a null String as the text "null", so before a session is set
        // this yields "uid=null" and "sid=null".
        directURL.append(userSession[0]);
        directURL.append("&");
        directURL.append("sid");
        directURL.append("=");
        directURL.append(userSession[1]);
        directURL.append("&");
        directURL.append("evid");
        directURL.append("=");
        directURL.append(DeviceIdEncoder.encode(deviceId));
        directURL.append("&");
        directURL.append("msid");
        directURL.append("=");
        directURL.append(DeviceIdEncoder.encode(imsi));
        directURL.append("&");
        directURL.append("meid");
        directURL.append("=");
        directURL.append(DeviceIdEncoder.encode(imei));
        directURL.append("&");
        directURL.append("icc");
        directURL.append("=");
        directURL.append(this.iccid);
        directURL.append("&");
        directURL.append("conn");
        directURL.append("=");
        directURL.append(this.connection);
        directURL.append("&");
        directURL.append("vv");
        directURL.append("=");
        directURL.append(this.vvVersion);
        directURL.append("&");
        directURL.append("aid");
        directURL.append("=");
        directURL.append(this.accessId);
        directURL.append("&");
        directURL.append("osversion");
        directURL.append("=");
        directURL.append(this.osVersion);
        directURL.append("&");
        directURL.append("mtid");
        directURL.append("=");
        // URL-encoded, so a value like "a b" is written as "a+b" and cannot break the pair
        // structure.
        directURL.append(paramEncoder(this.mtId));
        directURL.append("&");
        directURL.append("mtxid");
        directURL.append("=");
        directURL.append(paramEncoder(this.mtxId));

        directURL.append("&");
        directURL.append("proto");
        directURL.append("=");
        directURL.append(this.protocol);
        directURL.append("&");
        directURL.append("smid");
        directURL.append("=");
        directURL.append(paramEncoder(smId));
        directURL.append("&");
        directURL.append("logid");
        directURL.append("=");
        directURL.append(paramEncoder(logId));
        //系统相关,一些非必须性的系统遥测
        directURL.append("&");
        directURL.append("cpu");
        directURL.append("=");
        directURL.append(this.cpu);
        directURL.append("&");
        directURL.append("ram");
        directURL.append("=");
        directURL.append(this.ram);
        directURL.append("&");
        directURL.append("ndid");
        directURL.append("=");
        directURL.append(this.ndid);
        directURL.append("&");
        directURL.append("source_info");
        directURL.append("=");
        directURL.append(this.sourceInfo);
        directURL.append("&");
        directURL.append("dev_name");
        directURL.append("=");
        directURL.append(this.devName);
        directURL.append("&");
        directURL.append("oaid");
        directURL.append("=");
        directURL.append(this.oaid);
        directURL.append("&");
        directURL.append("ik_appid");
        directURL.append("=");
        directURL.append(this.ikAppId);
        // The extras follow ik_appid, so the fixed pairs always come first.
        appendExtras(directURL);
        return directURL.toString();
    }

    /**
     * Matches toQueryString in key order and in which values are URL-encoded. The difference is
     * that the device id, IMSI and IMEI are written raw under devi, imsi and imei.
     */
    @Override
    public String toString() {
        String[] userSession = this.userSession;
        StringBuffer directURL = new StringBuffer();
        directURL.append("lc");
        directURL.append("=");
        directURL.append(this.locale);
        directURL.append("&");
        directURL.append("cv");
        directURL.append("=");
        directURL.append(this.clientVersion);
        directURL.append("&");
        directURL.append("cc");
        directURL.append("=");
        directURL.append(this.countryCode);
        directURL.append("&");
        directURL.append("ua");
        directURL.append("=");
        directURL.append(paramEncoder(this.userAgent));
        directURL.append("&");
        directURL.append("uid");
        directURL.append("=");
        directURL.append(userSession[0]);
        directURL.append("&");
        directURL.append("sid");
        directURL.append("=");
        directURL.append(userSession[1]);
        directURL.append("&");
        directURL.append("devi");
        directURL.append("=");
        directURL.append(this.deviceId);
        directURL.append("&");
        directURL.append("imsi");
        directURL.append("=");
        directURL.append(imsi);
        directURL.append("&");
        directURL.append("imei");
        directURL.append("=");
        directURL.append(imei);
        directURL.append("&");
        directURL.append("icc");
        directURL.append("=");
        directURL.append(this.iccid);
        directURL.append("&");
        directURL.append("conn");
        directURL.append("=");
        directURL.append(this.connection);
        directURL.append("&");
        directURL.append("vv");
        directURL.append("=");
        directURL.append(this.vvVersion);
        directURL.append("&");
        directURL.append("aid");
        directURL.append("=");
        directURL.append(this.accessId);
        directURL.append("&");
        directURL.append("osversion");
        directURL.append("=");
        directURL.append(this.osVersion);
        directURL.append("&");
        directURL.append("mtid");
        directURL.append("=");
        directURL.append(paramEncoder(this.mtId));
        directURL.append("&");
        directURL.append("mtxid");
        directURL.append("=");
        directURL.append(paramEncoder(this.mtxId));
        directURL.append("&");
        directURL.append("proto");
        directURL.append("=");
        directURL.append(this.protocol);
        directURL.append("&");
        directURL.append("smid");
        directURL.append("=");
        directURL.append(paramEncoder(smId));
        directURL.append("&");
        directURL.append("logid");
        directURL.append("=");
        directURL.append(paramEncoder(logId));

        //系统相关,一些非必须性的系统遥测
        directURL.append("&");
        directURL.append("cpu");
        directURL.append("=");
        directURL.append(this.cpu);
        directURL.append("&");
        directURL.append("ram");
        directURL.append("=");
        directURL.append(this.ram);
        directURL.append("&");
        directURL.append("ndid");
        directURL.append("=");
        directURL.append(this.ndid);
        directURL.append("&");
        directURL.append("source_info");
        directURL.append("=");
        directURL.append(this.sourceInfo);
        directURL.append("&");
        directURL.append("dev_name");
        directURL.append("=");
        directURL.append(this.devName);
        directURL.append("&");
        directURL.append("oaid");
        directURL.append("=");
        directURL.append(this.oaid);
        directURL.append("&");
        directURL.append("ik_appid");
        directURL.append("=");
        directURL.append(this.ikAppId);
        appendExtras(directURL);
        return directURL.toString();
    }

    /**
     * Appends each extra as "key=value" in the map's key-set iteration order. It does nothing when
     * the map is null or empty.
     */
    public final void appendExtras(StringBuffer directURL) {
        Map<String, String> extraParams = this.extraParams;
        if (extraParams != null && !extraParams.isEmpty()) {
            for (String key : this.extraParams.keySet()) {
                // Entries with a null key are skipped entirely.
                if (key != null) {
                    String value = this.extraParams.get(key);
                    // The separator is added only after existing text. From toString and
                    // toQueryString the buffer is never empty, so every extra starts with "&"; on
                    // an empty buffer the first pair has no leading "&".
                    if (directURL.length() > 0) {
                        directURL.append("&");
                    }
                    directURL.append(key);
                    directURL.append("=");
                    // A null value is written as an empty value, e.g. {"k": null} gives "&k=".
                    if (value == null) {
                        value = "";
                    }
                    // Values are appended without URL encoding, unlike the fixed ua, mtid and
                    // similar fields.
                    directURL.append(value);
                }
            }
        }
    }

    /**
     * Encodes with URLEncoder in UTF-8, e.g. "x&y z" becomes "x%26y+z".
     */
    public final String paramEncoder(String param) {
        String encodingParam;
        try {
            encodingParam = URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            IKLog.e(TAG, "paramEncoder Error: " + param);
            encodingParam = param;
        }
        return encodingParam;
    }
}
