/*
 * Builds OkHttp request bodies from a request's parameter map, with one factory per request type
 * chosen in HttpClient. The text and JSON forms serialize the whole map, the array, byte and
 * string forms take a single value, and the multipart and file forms look for File values.
 */
package app.network.request;

import app.json.JsonUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestBodyFactory {
    /**
     * At most one entry is allowed. An empty map sends zero bytes, and a value that is not a byte
     * array fails the cast.
     */
    public static RequestBody createByteBody(Map<String, Object> paramMap) {
        byte[] bytes = new byte[0];
        Iterator iterator = paramMap.keySet().iterator();
        if (paramMap.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (iterator.hasNext()) {
            bytes = (byte[]) paramMap.get(iterator.next());
        }
        return RequestBody.create(RequestFactory.textType, bytes);

    }

    /**
     * The map is sent as JSON text but labelled text/plain; an empty map gives an empty body.
     */
    public static RequestBody createTextBody(Map<String, Object> paramsMap) {
        String body = paramsMap.size() > 0 ? JsonUtil.toJson(paramsMap) : "";
        return RequestBody.create(RequestFactory.textType, body);
    }

    public static RequestBody createJsonBody(Map<String, Object> paramsMap) {
        String jsonString = paramsMap.size() > 0 ? JsonUtil.toJson(paramsMap) : "";
        return RequestBody.create(RequestFactory.jsonType, jsonString);
    }

    /**
     * Exactly one entry is required, and only its value is serialized. A single entry holding the
     * list [1, 2] sends the JSON of that list, without its key.
     */
    public static RequestBody createJsonArrayBody(Map<String, Object> paramsMap) {
        if (paramsMap.size() != 1) {
            throw new IllegalStateException("JsonArrayRequest 只能有且必须有一个参数");
        }
        String json = "";
        for (Object value : paramsMap.values()) {
            json = JsonUtil.toJson(value);
        }

        return RequestBody.create(RequestFactory.jsonType, json);
    }

    public static RequestBody createMultipartBody(Map<String, Object> paramsMap) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (paramsMap == null || paramsMap.size() == 0) {
            return builder.build();
        }

        // File values become file parts named after the file, with no content type; every other
        // value is sent as its toString text.
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                builder.addFormDataPart(key, file.getName(),
                        RequestBody.create(null, file));
            } else {
                builder.addFormDataPart(entry.getKey(), value.toString());
            }
        }
        return builder.build();
    }

    public static RequestBody createFileBody(Map<String, Object> paramsMap) {
        if (paramsMap != null) {
            // Returns a body for the first File value in iteration order and ignores the rest. No
            // File value, or a null map, throws.
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    File file = (File) value;
                    return RequestBody.create(null, file);
                }
            }
        }
        throw new IllegalArgumentException("");
    }

    /**
     * Same single-entry rule as createByteBody, for a String value sent as text/plain.
     */
    public static RequestBody createStringBody(Map<String, Object> paramMap) {
        String body = "";
        Iterator iterator = paramMap.keySet().iterator();
        if (paramMap.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个String参数");
        }
        while (iterator.hasNext()) {
            body = (String) paramMap.get(iterator.next());
        }
        return RequestBody.create(RequestFactory.textType, body);
    }
}
