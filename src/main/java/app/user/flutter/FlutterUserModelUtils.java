/*
 * Keeps the json text of a FlutterUserModel in step with server responses and local edits. Each
 * method parses the current text into a JSONObject, changes keys and writes the result back;
 * models of any other type are ignored. On a parse or JSON error the stack trace is printed and
 * the field stays as it was, except that mergeUserData first replaces null with {}.
 */
package app.user.flutter;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.NvwaUserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlutterUserModelUtils {

    public static <T extends NvwaUserModel<?>>void storeDataField(T model, String json) {

        if (model instanceof FlutterUserModel) {
            JSONObject root = null, mData = null;
            try {
                root = new JSONObject(json);
                // Only the inner data object is kept; e.g. {"data":{"sid":"a"}} stores
                // {"sid":"a"}. Without a data object the field is left unchanged.
                mData = root.optJSONObject("data");
                if(mData != null){
                    ((FlutterUserModel) model).json = mData.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    public static <T extends NvwaUserModel<?>>void mergeUserData(T model, String json) {
        JSONObject old = null, root = null, mData = null;
        if (model instanceof FlutterUserModel) {
            // A null field is set to {} before parsing, so it ends as {} even if the new response
            // fails to parse.
            if(((FlutterUserModel) model).json == null) {
                ((FlutterUserModel) model).json = "{}";
            }
            try{
                old = new JSONObject(((FlutterUserModel) model).json);
                root = new JSONObject(json);
                mData = root.optJSONObject("data");
                if(mData != null){
                    // Only profile, audit and bind_info are replaced, and only when present; other
                    // keys such as sid survive. E.g. old {"sid":"a"} merged with data {"audit":{}}
                    // keeps sid and adds audit.
                    JSONObject mProfile = mData.optJSONObject("profile");
                    if(mProfile != null){
                        old.remove("profile");
                        old.put("profile", mProfile);
                    }

                    JSONObject mAudit = mData.optJSONObject("audit");
                    if(mAudit != null){
                        old.remove("audit");
                        old.put("audit", mAudit);
                    }

                    JSONArray mBindInfo = mData.optJSONArray("bind_info");
                    if(mBindInfo != null){
                        old.remove("bind_info");
                        old.put("bind_info", mBindInfo);
                    }

                }
                ((FlutterUserModel) model).json = old.toString();

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    public static <T extends NvwaUserModel<?>>void setProfile(T model, String profile) {
        JSONObject old = null;
        JSONObject jsonObject = null;
        if (model instanceof FlutterUserModel) {
            try {
                // Replaces only the profile key; the profile text must be a JSON object.
                old = new JSONObject(((FlutterUserModel) model).json);
                jsonObject = new JSONObject(profile);
                old.remove("profile");
                old.put("profile", jsonObject);
                ((FlutterUserModel) model).json = old.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends NvwaUserModel<?>>void setSid(T model, String sid) {
        JSONObject old = null;
        if (model instanceof FlutterUserModel) {
            try {
                old = new JSONObject(((FlutterUserModel) model).json);
                // put overwrites any earlier sid.
                old.put("sid", sid);
                ((FlutterUserModel) model).json = old.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends NvwaUserModel<?>>void setBindInfo(T model, BindInfo[] bindInfos) {
        JSONObject old = null;
        if (model instanceof FlutterUserModel) {
            try {
                old = new JSONObject(((FlutterUserModel) model).json);
                old.remove("bind_info");
                // The array is serialized with NwGson and reparsed, so bind_info holds plain JSON
                // whose field names follow Gson's mapping of BindInfo.
                old.put("bind_info", new JSONArray(NwGson.get().toJson(bindInfos)));
                ((FlutterUserModel) model).json = old.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
