/*
 * Checks at runtime whether optional SDKs are on the classpath by trying to load one known class
 * from each. Also parses the data object of a JSON login response into a user model with NwGson.
 */
package user.login.support;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.NvwaUserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for SDK
 *
 */

public class LoginUtils {
    public static boolean isRiskVerificationAvailable() {
        boolean result = false;
        try {
            // Class.forName either returns a class or throws, so reaching the next line means the
            // SDK is present. A ClassNotFoundException leaves result false.
            Class<?> clazz = Class.forName("com.obronix.common.verificationlib.RiskVerificationSdk");
            if (clazz != null) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
        }
        return result;
    }

    public static boolean isAuthSdkAvailable() {
        boolean result = false;
        try {
            // Same probe, this time for the Tencent auth SDK.
            Class<?> clazz = Class.forName("com.tencent.tauth.AuthActivity");
            if (clazz != null) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
        }
        return result;
    }

    public static boolean isWechatSdkAvailable() {
        boolean result = false;
        try {
            // Same probe, this time for the WeChat open SDK.
            Class<?> clazz = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            if (clazz != null) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
        }
        return result;
    }
    
    /**
     * Returns null when rawResult is not valid JSON, since the JSONException is caught, or when
     * there is no object under data. For example, {"data":{...}} is parsed into modelClass, while
     * {"data":1} gives null because optJSONObject accepts only objects.
     */
    public static <T extends NvwaUserModel<?>> T  parseUserModel(String rawResult, Class<T> modelClass) {
        T user = null;
        try {
            JSONObject jsonObject = new JSONObject(rawResult);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                user = NwGson.get().fromJson(data.toString(), modelClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }
}
