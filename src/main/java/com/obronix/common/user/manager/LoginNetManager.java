/*
 * Builds one request per account action and hands it to HttpWorkerWrapper as a GET or POST.
 * Actions include sending and checking phone codes, phone, visitor, third-party and one-click
 * login, session check, phone and third-party binding, phone rebinding, profile read and update,
 * logout and logoff. Most actions pair a nested ParamEntity subclass with a static method that
 * fills its public fields and wraps the reply in RspNvwaDefault of the expected model. The
 * subclass's RequestOptions annotation names the URL builder and URL key. The rebind methods link
 * through seq_id: checkOldPhoneRebind's reply model carries it and sendNewPhoneRebindCode sends it
 * back. The only shared state is lastRequestTime, a one-second throttle that trilateralLogin and
 * trilateralBind both read and write.
 */
package com.obronix.common.user.manager;

import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.NvwaUserURLBuilder;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.obronix.common.network.api.BaseModel;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import app.network.request.ResponseCallback;
import app.network.request.RequestInfo;
import app.network.request.CachedRequest;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * 网络请求
 */

public class LoginNetManager {

    /**
     * Milliseconds of the last third-party login or bind that passed the throttle, with -1 meaning
     * none yet. Both trilateral methods share it, so a bind within a second of a login is dropped
     * too.
     */
    public static long lastRequestTime = -1;

    /**
     * 绑定手机的验证请求
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "BIND_SEND_CODE")
    public static class PhoneBindCodeParam extends ParamEntity {

        public String phone;

        public String area_code;
    }

    /**
     * Posts phone and area code under BIND_SEND_CODE and parses the reply into
     * PhoneCodeRespondModel. This is the code-sending step for binding, not for login.
     */
    public static Observable<RspNvwaDefault<PhoneCodeRespondModel>> sendPhoneBindCode(String phone, String area_code) {
        PhoneBindCodeParam param = new PhoneBindCodeParam();
        param.phone = phone;
        param.area_code = area_code;
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<PhoneCodeRespondModel>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    /**
     * 手机号登陆
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "PHONE_SEND_CODE")
    public static class PhoneLoginCodeParam extends ParamEntity {
        public String phone;
        public String area_code;
    }

    /**
     * Same shape as sendPhoneBindCode, but uses the PHONE_SEND_CODE key, so the two cannot be
     * swapped even though their arguments match.
     */
    public static Observable<RspNvwaDefault<PhoneCodeRespondModel>> sendPhoneLoginCode(String phone, String area_code) {
        PhoneLoginCodeParam param = new PhoneLoginCodeParam();
        param.phone = phone;
        param.area_code = area_code;
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<PhoneCodeRespondModel>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    /**
     * Sends the profile JSON under USER_PROFILE_UPDATE after stripping age and uid. If jsonStr is
     * not valid JSON, data stays null and the request is still posted.
     */
    public static Observable<RspNvwaDefault<BaseModel>> updateProfile(String jsonStr) {
        PostModelParam param = new PostModelParam();
        // The builder is made here rather than left to the annotation so that its request type can
        // be set before the params take it.
        CachedRequest urlBuilder = new NvwaURLBuilder();
        urlBuilder.setRequestType((byte) 6);
        param.builder(urlBuilder);
        String data = null;
        // For example, {"nick":"a","age":20,"uid":5} becomes {"nick":"a"} before it is sent.
        JSONObject body = stripAgeAndUid(jsonStr);
        if (body != null) {
            data = body.toString();
        }
        param.data = data;
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_UPDATE")
    public static class PostModelParam extends ParamEntity {
        public String data;
    }

    /**
     * Generic over the user model, so the caller picks the NvwaUserModel subclass the reply is
     * parsed into. Unlike the code-sending calls, no area code is sent here.
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>>
    phoneLogin(String phone, String code, String request_id, Class<T> modelClass) {
        PhoneLoginParam param = new PhoneLoginParam();
        param.phone = phone;
        param.code = code;
        param.request_id = request_id;
        return HttpWorkerWrapper.post(param,
            new RspNvwaDefault<T>(modelClass), null, (byte) 0);
    }

    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_PHONE_LOGIN")
    public static class PhoneLoginParam extends ParamEntity {
        public String phone;
        public String code;
        public String request_id;
    }

    /**
     * 老手机校验
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "REBIND_CHECK_CUR_CODE")
    public static class PhoneReBindOldCheckParam extends ParamEntity {
        public long uid;
        public String code;
        public String request_id;
        public String phone;
    }

    /**
     * The reply model carries seq_id, which sendNewPhoneRebindCode takes as its seqId argument.
     */
    public static Observable<RspNvwaDefault<OldPhoneRebindRespondModel>>
    checkOldPhoneRebind(long uid, String code, String request_id, String phone) {
        PhoneReBindOldCheckParam param = new PhoneReBindOldCheckParam();
        param.code = code;
        param.uid = uid;
        param.request_id = request_id;
        param.phone = phone;
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<OldPhoneRebindRespondModel>(OldPhoneRebindRespondModel.class), null, (byte) 0);
    }

    /**
     * 游客登陆
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "USER_VISITOR_LOGIN")
    public static class VisitorLoginParam extends ParamEntity {
        public int visitor;
        public String app_type;
    }

    /**
     * app_type is fixed to "android"; the caller supplies only the visitor value and the model
     * class.
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>>
    visitorLogin(int visitor, Class<T> modelClass) {
        VisitorLoginParam param = new VisitorLoginParam();
        param.visitor = visitor;
        param.app_type = "android";
        return HttpWorkerWrapper.post(param,
            new RspNvwaDefault<T>(modelClass), null, (byte) 0);
    }

    /**
     * 获取当前session
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_SESSION_CHECK")
    public static class CheckSessionRespondParam extends ParamEntity {
        public String sid;
    }

    /**
     * One of three GET requests in this class, alongside logoff and getModel.
     */
    public static Observable<RspNvwaDefault<SessionCheckRespondModel>>
    checkSession(final String sid) {
        CheckSessionRespondParam param = new CheckSessionRespondParam();
        param.sid = sid;
        return HttpWorkerWrapper.get(param, new RspNvwaDefault<SessionCheckRespondModel>(SessionCheckRespondModel.class), null, (byte) 0);
    }

    /**
     * 手机绑定
     */
    @RequestInfo.RequestOptions(builder = NvwaUserURLBuilder.class, urlKey = "BIND_CHECK_CODE")
    public static class PhoneBindParam extends ParamEntity {
        public long uid;
        public String code;
        public String phone;
        public String request_id;
        public String app_type;
    }

    /**
     * Arguments come in the order phone, code, request_id, uid, while the rebind checks take uid
     * first. All but uid are Strings, so a swapped phone and code still compiles.
     */
    public static Observable<RspNvwaDefault<PhoneBindInfoModel>>
    phoneBind(String phone, String code, String request_id, long uid) {
        PhoneBindParam param = new PhoneBindParam();
        param.phone = phone;
        param.code = code;
        param.request_id = request_id;
        param.uid = uid;
        param.app_type = "android";
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<PhoneBindInfoModel>(PhoneBindInfoModel.class), null, (byte) 0);
    }

    /**
     * 查询绑定信息
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_BIND_QUERY")
    public static class PhoneBindInfoParam extends ParamEntity {
    }

    /**
     * 退出登陆
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "USERCETER_SESSION_LOGOUT")
    public static class LogoutParams extends ParamEntity {
    }

    public static Observable<RspNvwaDefault<BaseModel>> logout() {
        LogoutParams param = new LogoutParams();
        // The builder reads the atom parameters now, so the request carries the sid it ends even
        // when the login is cleared before the request is built.
        param.builder(new NvwaURLBuilder());
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * 发送老手机换绑验证码
     */
    @RequestInfo.RequestOptions(builder = NvwaUserURLBuilder.class, urlKey = "REBIND_SEND_OLD_CODE")
    public static class OldPhoneReBindParam extends ParamEntity {
        public String phone;
        public String area_code;
        public long uid;
    }

    /**
     * Takes area_code before phone, the reverse of sendPhoneBindCode. Both are Strings, so a
     * swapped call compiles silently.
     */
    public static Observable<RspNvwaDefault<PhoneCodeRespondModel>>
    sendOldPhoneRebindCode(String area_code, String phone, long uid) {
        OldPhoneReBindParam param = new OldPhoneReBindParam();
        param.area_code = area_code;
        param.phone = phone;
        param.uid = uid;
        return HttpWorkerWrapper.post(param,
            new RspNvwaDefault<PhoneCodeRespondModel>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    /**
     * 发送新手机换绑验证码
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "REBIND_SEND_NEW_CODE")
    public static class NewPhoneRebindCodeParam extends ParamEntity {
        public String phone;
        public String area_code;
        public long uid;
        public String seq_id;
        public int force;
    }

    /**
     * seqId should be the seq_id from the checkOldPhoneRebind reply model. force is passed through
     * unchanged as an int.
     */
    public static Observable<RspNvwaDefault<PhoneCodeRespondModel>>
    sendNewPhoneRebindCode(String area_code, String phone, long uid, int force, String seqId) {
        NewPhoneRebindCodeParam param = new NewPhoneRebindCodeParam();
        param.phone = phone;
        param.uid = uid;
        param.area_code = area_code;
        param.force = force;
        param.seq_id = seqId;
        return HttpWorkerWrapper.post(param,
            new RspNvwaDefault<PhoneCodeRespondModel>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "REBIND_CHECK_NEW_CODE")
    public static class PhoneReBindNewCheckParam extends ParamEntity {
        public long uid;
        public String code;
        public String request_id;
        public String phone;
        public String app_type;
    }

    /**
     * Same argument order as checkOldPhoneRebind, but it adds app_type and parses the reply into
     * PhoneBindInfoModel rather than OldPhoneRebindRespondModel.
     */
    public static Observable<RspNvwaDefault<PhoneBindInfoModel>>
    checkNewPhoneRebind(long uid, String code, String request_id, String phone) {
        PhoneReBindNewCheckParam param = new PhoneReBindNewCheckParam();
        param.code = code;
        param.uid = uid;
        param.request_id = request_id;
        param.phone = phone;
        param.app_type = "android";
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<PhoneBindInfoModel>(PhoneBindInfoModel.class), null, (byte) 0);
    }

    /**
     * 注销
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_LOGOFF")
    public static class LogoffParam extends ParamEntity {
        public String app_type;
    }

    /**
     * Sent as a GET carrying only app_type.
     */
    public static Observable<RspNvwaDefault<BaseModel>> logoff() {
        LogoffParam param = new LogoffParam();
        param.app_type = "android";
        return HttpWorkerWrapper.get(param, new RspNvwaDefault<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * 登陆三方
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_THIRDPART_LOGIN")
    public static class TrilateralLoginParam extends ParamEntity {
        public String plat;
        public String app_id;
        public String openid;
        public String code;
        public String access_token;
        public String idtoken;
        public String app_type;
    }

    /**
     * Throttled through the shared lastRequestTime. If the last stamp is 10,000 ms and this call
     * runs at 10,600, the gap of 600 is under 1000, so nothing is sent. If it runs at 11,000
     * instead, the gap of 1000 is not below the limit, so the request goes out and the stamp moves
     * to 11,000. The stamp is set before sending, whatever the outcome.
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> trilateralLogin(String api_plat, String app_id,
                                                                                 String openid, String code,
                                                                                 String access_token, String idtoken,
                                                                                 ResponseCallback<RspNvwaDefault<T>> cb,
                                                                                 final Class<T> modelClass) {

        // 1秒内的重复请求直接返回空结果
        if ((lastRequestTime != -1) && (System.currentTimeMillis() - lastRequestTime < 1000)) {
            // A dropped call emits a newly built response object rather than an error, and cb is
            // not handed to anything on this path.
            return Observable.just(new RspNvwaDefault<>(modelClass));
        } else {
                lastRequestTime = System.currentTimeMillis();
        }
        TrilateralLoginParam param = new TrilateralLoginParam();
        param.plat = api_plat;
        param.app_id = app_id;
        param.openid = openid;
        param.code = code;
        param.access_token = access_token;
        param.app_type = "android";
        // Only the login sends idtoken; trilateralBind has no such field.
        param.idtoken = idtoken;
        return HttpWorkerWrapper.post(param,
                new RspNvwaDefault<T>(modelClass), cb, (byte) 0);
    }

    /**
     * 三方绑定
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_THIRD_BIND")
    public static class TrilateralBindParam extends ParamEntity {
        public String plat;
        public String app_id;
        public String openid;
        public String code;
        public String access_token;
        public String app_type;
    }

    /**
     * Shares the one-second throttle and lastRequestTime with trilateralLogin. It takes no
     * callback and always parses into PhoneBindInfoModel.
     */
    public static Observable<RspNvwaDefault<PhoneBindInfoModel>> trilateralBind(String api_plat, String app_id, String openid, String code, String access_token) {

        // 1秒内的重复请求直接返回空结果
        if ((lastRequestTime != -1) && (System.currentTimeMillis() - lastRequestTime < 1000)) {
            // As in trilateralLogin, the dropped call emits a newly built response instead of
            // failing.
            return Observable.just(new RspNvwaDefault<PhoneBindInfoModel>(PhoneBindInfoModel.class));
        } else {
            lastRequestTime = System.currentTimeMillis();
        }

        TrilateralBindParam param = new TrilateralBindParam();
        param.plat = api_plat;
        param.app_id = app_id;
        param.openid = openid;
        param.code = code;
        param.access_token = access_token;
        param.app_type = "android";

        return HttpWorkerWrapper.post(param,
                new RspNvwaDefault<PhoneBindInfoModel>(PhoneBindInfoModel.class), null, (byte) 0);
    }

    /**
     * 用户资料更新
     */
    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_UPDATE_V2")
    public static class UpdatePartialProfileParams extends ParamEntity {
        public String data;
    }

    /**
     * Same preparation as updateProfile, including request type 6 and the age and uid stripping.
     * It posts under USER_PROFILE_UPDATE_V2 and parses the reply into the caller's model class
     * instead of BaseModel.
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> updatePartialProfile(String jsonStr, Class<T> modelClass) {
        UpdatePartialProfileParams params = new UpdatePartialProfileParams();
        CachedRequest urlBuilder = new NvwaURLBuilder();
        urlBuilder.setRequestType((byte) 6);
        params.builder(urlBuilder);
        String data = null;
        JSONObject body = stripAgeAndUid(jsonStr);
        if (body != null) {
            data = body.toString();
        }
        params.data = data;
        return HttpWorkerWrapper.post(params,
                new RspNvwaDefault<T>(modelClass), null, (byte) 0);
    }

    /**
     * Returns the parsed object without its age and uid keys, or null when jsonStr is not valid
     * JSON. In that case the JSONException is printed and swallowed. Other keys pass through
     * unchanged.
     */
    public static JSONObject stripAgeAndUid(String jsonStr) {
        JSONObject body = null;
        try {
            body = new JSONObject(jsonStr);
            if (body.has("age")) {
                body.remove("age");
            }
            if (body.has("uid")) {
                body.remove("uid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_GET")
    public static class GetModelParam extends ParamEntity {
        public long id;
    }

    /**
     * Sends id as a GET under USER_PROFILE_GET and parses the reply into modelClass.
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> getModel(long uid, long id, final Class<T> modelClass) {
        GetModelParam modelParam = new GetModelParam();
        modelParam.id = id;
        return HttpWorkerWrapper.get(modelParam, new RspNvwaDefault<T>(modelClass), null, (byte) 0);
    }

    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_PHONE_JIGUANG_CLICK_LOGIN")
    public static class JiguangLoginParam extends ParamEntity {
        public String login_token;
    }

    /**
     * Posts the login token under ACCOUNT_PHONE_JIGUANG_CLICK_LOGIN. Unlike most calls here it
     * passes the caller's cb on, and it is not throttled.
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> jiguangLogin(String loginToken, ResponseCallback<RspNvwaDefault<T>> cb, final Class<T> modelClass) {
        JiguangLoginParam param = new JiguangLoginParam();
        param.login_token = loginToken;

        return HttpWorkerWrapper.post(param, new RspNvwaDefault<T>(modelClass), cb, (byte) 0);
    }

    @RequestInfo.RequestOptions(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_PHONE_ONE_CLICK_LOGIN")
    public static class ShanyanLoginParam extends ParamEntity {
        public String app_id;
        public String access_token;
    }

    /**
     * Posts app id and access token under ACCOUNT_PHONE_ONE_CLICK_LOGIN. It passes cb on like
     * jiguangLogin and has no throttle.
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> shanyanLogin(String appId, String token, ResponseCallback<RspNvwaDefault<T>> cb, final Class<T> modelClass) {
        ShanyanLoginParam param = new ShanyanLoginParam();
        param.app_id = appId;
        param.access_token = token;

        return HttpWorkerWrapper.post(param, new RspNvwaDefault<T>(modelClass), cb, (byte) 0);
    }
}
