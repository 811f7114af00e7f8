/*
 * CachedRequest subclass that defaults to request type 0 with the atom parameter map, fills
 * request parameters from an entity's fields by reflection, and resolves URL keys through
 * ServiceInfoManager.
 */
package com.obronix.common.network.api;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.param.IParamEntity;

import app.network.request.CachedRequest;
import app.serviceinfo.ServiceInfoManager;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class NvwaURLBuilder extends CachedRequest {

    public NvwaURLBuilder() {
        setRequestType((byte) 0);
         setAtomParamsMap(AtomManager.getInstance().getModel().toMap());
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {

        return super.getHeaderMap();
    }

    @Override
    public void parseParams(Map<String, Field> allFieldMap, IParamEntity paramsEntity, Map<String, Object> paramsMap) {
        // Each non-null field value is put under its map key; null values are skipped, so they
        // never appear in paramsMap.
        if (allFieldMap != null) {
            try {
                for (Map.Entry<String, Field> entry : allFieldMap.entrySet()) {
                    Field field = entry.getValue();
                    Object value = field.get(paramsEntity);
                    if (value != null) {
                        paramsMap.put(entry.getKey(), value);
                        Log.d("IKNetwork", "parse: entityMap.put" + entry.getKey() + "/value:" + value);
                    }
                }
            } catch (IllegalAccessException e) {
                // One IllegalAccessException ends the whole loop; fields put before it stay in
                // paramsMap.
                e.printStackTrace();
            }

            Log.d("IKNetwork", "parse: paramsMap.toString" + paramsMap.toString());
        }
    }

    @Override
    public String parseUrlInterceptor(String key) {
        String url = ServiceInfoManager.getInstance().getValue(key);
        // An empty or missing URL is logged as an error but still returned to the caller.
        if (TextUtils.isEmpty(url)) {
            IKLog.e("IKNetwork", "无法从 ServiceInfo 中获取URL，UrlKey = " + key + "，请检查serviceInfo是否正确拉取或者配置");
        }
        return url;
    }
}
