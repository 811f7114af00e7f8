/*
 * Checks a local file and uploads it in two network stages: a POST asking the token URL for an
 * upload location, then, through UploadCallback, a PUT of the file. The upload overloads funnel
 * into the one that takes a task string, which builds a one-entry request holding the file's type,
 * length, Base64 MD5, task and opt. Results reach the caller through the handler bound to the main
 * looper, which the callback classes get from getHandler. CommonParams supplies the token URL's
 * query parameters and gets the uid written on each call.
 */
package app.upload;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlModel;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;
import com.quavatro.ingkee.file.upload.model.UploadUrlResultEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtil;
import app.util.md5.FileMd5Util;

public class UploadManager {

    /**
     * Bound to the main looper, so failure, progress and success callbacks run on the UI thread
     * whichever thread calls upload or delivers network results.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static accessor the callback and task classes use to post to the handler of the manager that
     * started the upload.
     */
    public static Handler getHandler(UploadManager manager) {
        return manager.handler;
    }

    /**
     * 合并公共参数后上传
     */
    public void upload(String type, String filePath, HashMap<String, String> paramsMap, HashMap<String, String> commonParamsMap, String opt,
                       UploadListener listener) {
        // The maps are merged into the process-wide CommonParams, so they persist and are appended
        // to later token URLs too.
        if (commonParamsMap != null) {
            CommonParams.getInstance().addParams(commonParamsMap);
        }
        upload(type, filePath, paramsMap, opt, listener);
    }

    public void upload(String type, final String filePath, HashMap<String, String> mapParams, String opt,
                       final UploadListener listener) {
        // Only the task entry of the map is used. A missing map or key leaves the task empty, and
        // the final overload then replaces it with a generated name.
        String task = "";
        if (mapParams != null) {
            task = mapParams.get("task");
        }
        upload(type, filePath, task, opt, listener);
    }

    public void upload(String type, final String filePath, String task, String opt,
                       final UploadListener listener) {
        // The checks run in order: config, path, file existence. Each failure posts one error code
        // and returns before any network call.
        final UploadConfig config = UploadFacade.getInstance().getConfig();
        if (config == null) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(1006, "config is null!");
                    }
                });
            }
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(1002, "file path is empty!");
                    }
                });
            }
            return;
        }

        final File file = new File(filePath);

        if (!file.exists()) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(1001, "no such file!");
                    }
                });
            }
            return;
        }

        // 请求上传地址
        ReqUploadUrlModel reqModel = new ReqUploadUrlModel();

        UploadFileModel model = new UploadFileModel();
        model.filePath = file.getAbsolutePath();
        model.type = type;
        model.length = file.length();

        if (TextUtils.isEmpty(task)) {
            // Example: business name avatar gives avatar/ followed by the current epoch
            // milliseconds. A null business name yields the text null before the slash.
            task = config.getBizName() + "/" + System.currentTimeMillis();
        }
        model.task = task;

        if (TextUtils.isEmpty(opt)) {
            // A null opt becomes the empty string, so the JSON carries an opt field instead of
            // leaving it out.
            opt = "";
        }
        model.opt = opt;
        reqModel.uid = config.getUid();

        // Hashing reads the whole file; if it yields no digest, realMd5 and base64 are not
        // assigned.
        fillFileInfo(model, file);

        ArrayList<UploadFileModel> entities = new ArrayList<UploadFileModel>();
        entities.add(model);
        reqModel.entityList = entities;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The entity list is turned into JSON text, parsed back as ReqUploadUrlParamEntity, and
        // sent under the resource key of the POST body.
        params.put("resource", JsonUtil.parse(toJsonArray(reqModel.entityList).toString(), ReqUploadUrlParamEntity.class));

        // 创建Token请求
        BaseRequest request = new BaseRequest();
        {
            CommonParams.getInstance().setUid(config.getUid());
            // buildUrl gets the whole shared map, including parameters merged by earlier uploads
            // and the uid set just above.
            request.reqUrl = buildUrl(config.getTokenUrl(), CommonParams.getInstance().getParams());
            request.reqType = IKNetworkManager.REQ_TYPE.POST;
            request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
            request.reqBody = params;
        }
        BaseResponse<UploadUrlResultEntity> response = new BaseResponse<UploadUrlResultEntity>(UploadUrlResultEntity.class);
        // The callback keeps this manager, the listener and the request model, which it needs to
        // start the PUT and to post results.
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new UploadCallback(this, listener, reqModel));
    }

    public final JSONArray toJsonArray(List<UploadFileModel> entityList) {
        // Returns null for a null or empty list; upload passes one entry, so this branch is not
        // reached from there.
        if (entityList == null || entityList.size() <= 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (UploadFileModel model : entityList) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", model.type);
                obj.put("length", model.length);
                // The md5 field carries the Base64 of the raw digest, not the hex string kept in
                // realMd5.
                obj.put("md5", model.base64);
                obj.put("task", model.task);
                obj.put("opt", model.opt);
                array.put(obj);
            } catch (JSONException e) {
                // An entry that fails to serialise is logged and skipped, so the array can be
                // shorter than the list.
                e.printStackTrace();
            }
        }
        return array;
    }

    public final void fillFileInfo(UploadFileModel model, File file) {
        // 文件内容md5值
        byte[] digest = FileMd5Util.md5(file);
        // realMd5 is the hex form reported on success; base64 is what the server receives. A
        // 16-byte digest gives 32 hex characters and 24 Base64 characters without a line break.
        if (digest != null) {
            model.realMd5 = FileMd5Util.toHex(digest);
            String base64 = "";
            try {
                // If encoding throws, base64 stays the empty string, not null.
                base64 = Base64.encodeToString(digest, Base64.NO_WRAP);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            model.base64 = base64;
        }
    }

    /**
     * Appends each non-null entry of the given maps as key=value, with only the value URL-encoded
     * as UTF-8. Example: a URL with no query plus {uid=42} gains ?uid=42, while a URL already
     * holding a=1 becomes ...?a=1&uid=42.
     */
    public final String buildUrl(String url, Map<String, String>... queryParamsMap) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL throws IllegalAccessError, which is an Error rather than an
            // Exception.
            throw new IllegalAccessError("URL为空");
        }
        StringBuffer tmpURL = new StringBuffer();

        // URL上的参数
        Uri uri = Uri.parse(url);
        // The separator depends on the existing query: with parameters an ampersand is added;
        // without them a question mark is added unless the URL already ends with one.
        Set<String> queryNameSet = uri.getQueryParameterNames();
        if (queryNameSet.size() != 0) {
            tmpURL.append(url + "&");
        } else {
            if (url.charAt(url.length() - 1) != '?') {
                tmpURL.append(url + "?");
            } else {
                tmpURL.append(url);
            }
        }

        if (queryParamsMap != null) {
            for (Map<String, String> mapParam : queryParamsMap) {
                if (mapParam != null && mapParam.size() > 0) {
                    for (Map.Entry<String, String> entry : mapParam.entrySet()) {
                        // An entry with a null value is skipped, key included.
                        if (entry.getValue() == null) {
                            continue;
                        }
                        String entryKey = entry.getKey();
                        String entryValue = entry.getValue().toString();
                        // 不在结尾拼接过&
                        if (tmpURL.lastIndexOf("?") != tmpURL.length() - 1
                                && tmpURL.charAt(tmpURL.length() - 1) != '&') {
                            // An ampersand is added only when the buffer ends in neither a
                            // question mark nor an ampersand, so the first pair follows the
                            // separator directly and later pairs are joined by one ampersand.
                            tmpURL.append("&");
                        }
                        try {
                            // If UTF-8 were unsupported, the pair would be logged and left out.
                            tmpURL.append(entryKey + "=" + URLEncoder.encode(entryValue, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            // 不支持编码格式异常
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return tmpURL.toString();
    }
}
