/*
 * Process-wide holder of query parameters. UploadManager writes the uid here, and buildUrl appends
 * each non-null entry to the token request URL, so entries added by one upload stay for later
 * ones.
 */
package app.upload;

import java.util.HashMap;

public class CommonParams {

    public static final CommonParams instance = new CommonParams();
    public HashMap<String, String> params = new HashMap<String, String>();

    public static CommonParams getInstance() {
        return instance;
    }

    public void setUid(String uid) {
        params.put("uid", uid);
    }

    /**
     * putAll overwrites existing keys, so a later map replaces earlier values that have the same
     * names.
     */
    public void addParams(HashMap<String, String> paramsMap) {
        params.putAll(paramsMap);
    }

    public HashMap<String, String> getParams() {
        return params;
    }

}
