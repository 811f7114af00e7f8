/*
 * Turns a server JSON response into an entity of a caller-given class and decides whether the
 * request succeeded. isSuccess(JSONObject) reads the status fields and passes any jump target and
 * every error code to the HttpInterceptor of the NvwaNetworkService registered in IKFramework.
 * parserBody fills resultEntity from the data object or from the whole body, using the Gson built
 * in the constructor.
 */
package com.obronix.common.network.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellara.core.framework.IKFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.responser.BaseInkeResponser;

import app.json.BooleanDeserializer;

import org.json.JSONObject;

/**
 * 默认服务端数据解析实体类
 */
public class RspNvwaDefault<E> extends BaseInkeResponser {
    public static final String TAG = RspNvwaDefault.class.getSimpleName();

    public final int JUMP_CODE = 302;
    public final String KEY_DATA = "data";
    public final String KEY_JUMP = "jump";
    public Class<E> mEntityClass;
    public Gson gson;
    public JumpEntity jumpEntity;

    public E resultEntity;

    public RspNvwaDefault(Class<E> cls) {
        this.mEntityClass = cls;
        // Registered for both Boolean and primitive boolean, because Gson looks up adapters for
        // the two types separately.
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanDeserializer)
                .registerTypeAdapter(Boolean.TYPE, booleanDeserializer)
                .create();
    }

    /**
     * 自定义错误处理信息
     *
     * @return 错误信息
     */
    @Override
    public String getErrorMessage() {
        IKLog.i(TAG, "errorCode:" + this.errorCode + "---errorMessage:" + super.getErrorMessage());
        // A -1 code with a non-empty base message is replaced by a fixed network prompt; an empty
        // base message is passed through unchanged.
        if (this.errorCode == -1 && !TextUtils.isEmpty(super.getErrorMessage())) {
            return "请检查网络后重试";
        }
        return super.getErrorMessage();
    }

    public E getResultEntity() {
        return resultEntity;
    }

    @Override
    public boolean isSuccess(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.has(KEY_JUMP)) {
                JSONObject object = jsonObject.optJSONObject(KEY_JUMP);
                if (object != null) {
                    // A plain Gson parses the jump object, so the custom boolean deserializer does
                    // not apply to JumpEntity.
                    jumpEntity = new Gson().fromJson(
                            object.toString(), JumpEntity.class);
                }
            }
            // Only a jump with a non-empty url is handed to the interceptor's global dialog.
            if (jumpEntity != null && !TextUtils.isEmpty(jumpEntity.url)) {
                NvwaNetworkService service = IKFramework.getInstance().getService(NvwaNetworkService.class);
                HttpInterceptor interceptor = service.getHttpInterceptor();
                if (interceptor != null) {
                    interceptor.excuteGlobalDialog(jumpEntity);
                }
            }
        } else {
            // A null object is always a failure, as in the base class.
            return false;
        }
        // A missing dm_error reads as 0 and a missing error_msg as a fixed retry prompt; the
        // interceptor receives the code and message of every non-null response, whether it
        // succeeded or not.
        errorCode = jsonObject.optInt("dm_error", 0);
        errorMessage = jsonObject.optString("error_msg", "网络不稳定，请重试");
        NvwaNetworkService service = IKFramework.getInstance().getService(NvwaNetworkService.class);
        HttpInterceptor interceptor = service.getHttpInterceptor();
        if (interceptor != null) {
            interceptor.excute(errorCode, errorMessage);
        }
        return errorCode == SUCCESS_CODE;
    }

    @Override
    public boolean parserBody(String responseString, JSONObject jsonObject) {
        // If a data key is present, only that object is parsed into the entity (none when it is
        // not an object). Otherwise the whole response body is parsed as the entity.
        if (jsonObject.has(KEY_DATA)) {
            JSONObject object = jsonObject.optJSONObject(KEY_DATA);
            resultEntity = object != null ? gson.fromJson(object.toString(), mEntityClass) : null;
        } else {
            resultEntity = gson.fromJson(responseString, mEntityClass);
        }

        // For example, {"data": 5} yields no object, so resultEntity is set to null and false is
        // returned.
        return resultEntity != null;
    }

    public void setResultEntity(E resultEntity) {
        this.resultEntity = resultEntity;
    }

    @Override
    public boolean isSuccess() {
        return isSuccess;
    }
}
