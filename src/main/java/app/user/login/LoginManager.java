/*
 * Keeps the current user's login model in memory and in a file, and decides whether someone is
 * logged in from that cache alone: a model counts only if it has a non-default uid and a non-empty
 * sid. Login, logout and the profile calls all read and write through the shared cache, several
 * steps under a lock on the manager, and report session changes to a session reporter. Network
 * calls return RxJava observables. Their handlers check again that the same user is still logged
 * in before changing the cache, because the login may change while a request is in flight. Logout
 * wraps its work in the callback hub's before and after events.
 */
package app.user.login;

import android.text.TextUtils;

import com.wellara.core.framework.IKFramework;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.network.api.BaseModel;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.trackData.UserSdkLogoutTrackData;
import com.obronix.common.user.trackData.UserSdkUpdateTrackData;

import app.common.DebugTrace;
import app.json.JsonUtil;
import app.serviceinfo.ServiceInfoManager;
import app.user.UserContext;
import app.user.flutter.FlutterUserModel;
import app.user.flutter.FlutterUserModelUtils;
import app.context.pickle.PickleUtils;

import java.io.File;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * T is the concrete user-model type, and modelClass carries it at runtime for file loading and
 * network requests.
 */
public class LoginManager<T extends NvwaUserModel>{

    /**
     * Sentinel for the anonymous state: getUid returns it when nobody is logged in, and isValidUid
     * rejects only this value.
     */
    public long defaultUid = 0L;   //匿名用户ID：0

    /**
     * Holds the single manager made by getInstance. It is raw-typed, so the model class of the
     * first caller applies to all later callers.
     */
    public static LoginManager instance;   //用户登录管理器
    public Class<T> modelClass;

    /**
     * Every read and write of the login model goes through this cache, which keeps the in-memory
     * copy and the file in step.
     */
    public final LoginCache<T> cache;  //登录信息缓存

    public LoginManager(Class<T> clz) {
        this.cache = new LoginCache<T>();
        this.modelClass = clz;
    }

    /**
     * Holds one user model in memory, loads it lazily from a file on first read, and writes every
     * change through to that file. It does no locking of its own, so callers that need a
     * read-then-write to be atomic lock on the manager.
     */
    public static class LoginCache<T extends NvwaUserModel> {
        /**
         * Null means the model is either not loaded yet or cleared; in both cases the next
         * loadModel tries the file again.
         */
        public volatile T mModel; //登录缓存信息

        /**
         * When the application name is empty, the fallback goes to className before packageName.
         * For example, packageName "com.example.app" with config key "k" gives the external cache
         * path followed by /com.example.app_k/.
         */
        public static String getCacheDir() {
            // 缓存目录名：应用名（为空时用包名）_configKey
            String configKey = ServiceInfoManager.getInstance().getConfigKey();
            String appName = UserContext.getContext().getApplicationInfo().name;
            if (TextUtils.isEmpty(appName)) {
                appName = UserContext.getContext().getApplicationInfo().className;
            }
            if (TextUtils.isEmpty(appName)) {
                appName = UserContext.getContext().getApplicationInfo().packageName;
            }

            String dirName = appName
                    .concat("_")
                    .concat(configKey);

            return PickleUtils.getExternalCachePath()
                    + File.separator + dirName
                    + File.separator;
        }

        /**
         * The file sits in a login subfolder of that directory, so each config key has its own
         * saved login.
         */
        public static String getCacheFile() {
            return getCacheDir() + File.separator + "login" + File.separator + "loginresult.cache";
        }

        /**
         * Reads from disk only while the memory copy is null, so after a successful load every
         * call returns the same instance, which callers then change in place. In debug builds a
         * read failure is rethrown. Otherwise it is swallowed and null is returned, which
         * isValidModel treats as logged out.
         */
        public T loadModel(Class<T> clz) {
            if (mModel == null) {
                try {
                    PickleService pickle = IKFramework.getInstance().getService(PickleService.class);
                    mModel = (T) pickle.deserialize(getCacheFile(), clz);

                    if (IKFramework.getInstance().isDebuggable()) {
                        IKLog.d("%s old login:%s", "LoginManager", JsonUtil.toJson(mModel));
                    }
                } catch (Exception exception) {
                    if (IKFramework.getInstance().isDebuggable()) {
                        throw new RuntimeException("impossible", exception);
                    }
                }
            }
            return mModel;
        }

        /**
         * Always replaces the memory copy and rewrites the file, even when newModel is the cached
         * instance. That makes it the method to use after changing the cached model in place.
         */
        public void putModel(T newModel) {
            if (IKFramework.getInstance().isDebuggable()) {
                IKLog.d("%s set() mModel:%s newModel:%s", "LoginManager", JsonUtil.toJson(mModel), JsonUtil.toJson(newModel));

                DebugTrace.assertNotNull(newModel);
            }
            this.mModel = newModel;

            if (IKFramework.getInstance().isDebuggable()) {
                IKLog.d("%s set() normal login", "LoginManager");
            }

            PickleService pickle = IKFramework.getInstance().getService(PickleService.class);
            pickle.serialize(getCacheFile(), newModel);
        }

        /**
         * Differs from putModel only by skipping the write when newModel is the very instance
         * already held. An equal but separate object is still written.
         */
        public void setModelIfChanged(T newModel) {
            if (IKFramework.getInstance().isDebuggable()) {
                IKLog.d("%s set() mModel:%s newModel:%s", "LoginManager", JsonUtil.toJson(mModel), JsonUtil.toJson(newModel));

                DebugTrace.assertNotNull(newModel);
            }

            //　同一对象不重复序列化
            if (this.mModel != null && this.mModel == newModel) {
                return;
            }

            this.mModel = newModel;
            if (IKFramework.getInstance().isDebuggable()) {
                IKLog.d("%s set() normal login", "LoginManager");
            }

            PickleService pickle = IKFramework.getInstance().getService(PickleService.class);
            pickle.serialize(getCacheFile(), newModel);
        }

        /**
         * Nulls the memory copy and asks the pickle service to clear the file; clearLogin calls
         * this while holding the manager lock.
         */
        public void clearModel() {
            if (IKFramework.getInstance().isDebuggable()) {
                IKLog.d("%s clear() mModel:%s", "LoginManager", JsonUtil.toJson(mModel));
            }

            this.mModel = null;

            PickleService pickle = IKFramework.getInstance().getService(PickleService.class);
            pickle.clear(getCacheFile());
        }
    }

    // 保存服务器返回的用户信息
    public boolean onLogin(T loginResult) {
        // A model with the anonymous uid or an empty sid is rejected with false before the cache
        // is touched.
        IKLog.i(UserSDK.TAG, "[onLogin] start");

        if (IKFramework.getInstance().isDebuggable()) {
            DebugTrace.assertNotNull(loginResult);
        }
        if (!isValidModel(loginResult)) {
            if (IKFramework.getInstance().isDebuggable()) {
                IKLog.e(new RuntimeException("TRACE"), "登陆信息非法 loginResult: %s", loginResult);
            }
            IKLog.e(UserSDK.TAG, "[onLogin] 登陆信息非法");
            return false;
        }

        // Under the lock, a different valid user who is already logged in is cleared first, which
        // also reports an empty session. For example, if uid 100 is logged in, a result for uid
        // 200 clears 100 and then saves 200. A fresh result for uid 100 simply replaces the model.
        synchronized (this) {
            final long oldUserUid = getUid();
            if ((isValidUid(oldUserUid) && loginResult != null && loginResult.uid != oldUserUid)) {
                // 已经是登录状态下用另一个账号登录，先清除旧账号的登录信息
                clearLogin();
            }

            // 直接保存新账号的信息
            cache.setModelIfChanged(loginResult);
        }

        if (IKFramework.getInstance().isDebuggable()) {
            DebugTrace.assertTrue(isLogin());
        }

        // The session report carries the new uid and sid as strings, while clearLogin sends "0"
        // and an empty sid.
        AtomManager.AtomReport report = AtomManager.getInstance().newReport();
        report.setUserSession(String.valueOf(loginResult.uid), loginResult.sid);
        report.submit();

        IKLog.e(UserSDK.TAG, "[onLogin] end");

        return true;
    }

    /**
     * Returns an empty string when nobody is logged in. Otherwise it returns the cached sid, which
     * isValidModel requires to be non-empty.
     */
    public String getSid() {
        String sid = "";

        if (isLogin()) {
            T model = getModel();

            if (IKFramework.getInstance().isDebuggable()) {
                DebugTrace.assertNotNull(model);
            }

            if (model != null) {
                sid = model.sid;
            }
        }
        return sid;
    }

    /**
     * Returns defaultUid when logged out. The lock keeps the login check and the model read
     * consistent with clearLogin and onLogin, which take the same lock.
     */
    public long getUid() {
        synchronized (this) {
            if (!isLogin()) return defaultUid;

            T model = getModel();
            if (IKFramework.getInstance().isDebuggable()) {
                DebugTrace.assertNotNull(model);
            }

            return model == null ? defaultUid : model.uid;
        }
    }

    /**
     * Logged in means the cached model, loaded from the file on first use, has a non-default uid
     * and a non-empty sid.
     */
    public boolean isLogin() {
        synchronized (this) {
            T model = getModel();

            if (IKFramework.getInstance().isDebuggable()) {
                if (model != null) {
                    DebugTrace.assertTrue(isValidModel(model));
                }
            }

            return isValidModel(model);
        }
    }

    public boolean isValidUid(long uid) {
        return uid != defaultUid;
    }

    /**
     * For example, a model with uid 0 or with sid "" fails, as does a null model.
     */
    public boolean isValidModel(T model) {
        return model != null && isValidUid(model.uid) && !TextUtils.isEmpty(model.sid);
    }

    /**
     * Runs under the lock so the cache clear and the anonymous session report happen together. It
     * sends no callbacks and no server request; logout adds those around it.
     */
    public void clearLogin() {
        synchronized (this) {
            cache.clearModel();

            AtomManager.AtomReport report = AtomManager.getInstance().newReport();
            report.setUserSession("0", "");
            report.submit();
        }
    }

    /**
     * Unlocked read that may trigger the one-time file load.
     */
    public T getModel() {
        return cache.loadModel(modelClass);
    }

    /**
     * 更新内存中的用户信息并持久化
     */
    public void setModel(T newModel) {
        cache.putModel(newModel);
    }

    /**
     * 在锁内获取登录信息
     */
    public T getModelLocked() {
        synchronized (this) {
            return cache.loadModel(modelClass);
        }
    }

    /**
     * Ignores an empty sid and the logged-out case. Otherwise it changes the sid on the cached
     * model itself, reports the new session, then persists the model.
     */
    public void setSid(String sid) {
        if (TextUtils.isEmpty(sid)) return;
        if (!isLogin()) return;

        T model = getModel();
        if (model == null) return;

        model.sid = sid;
        AtomManager.AtomReport report = AtomManager.getInstance().newReport();
        report.setUserSession(String.valueOf(model.uid), model.sid);
        report.submit();

        // putModel rather than setModelIfChanged: model is the cached instance, which
        // setModelIfChanged would skip writing.
        cache.putModel(model);
    }

    /**
     * Null entries count as having no platform. Returns true as soon as any entry's plat is
     * "phone".
     */
    public boolean hasPhoneBinding() {
        T loginResultModel = getModel();

        if (loginResultModel == null || loginResultModel.bindInfo == null) {
            return false;
        }

        for (BindInfo bindInfo : loginResultModel.bindInfo) {   //有手机号绑定信息
            String plat = bindInfo != null ? bindInfo.plat : "";
            if (TextUtils.equals(plat, "phone")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the unionid of the first phone entry, or an empty string when there is no model, no
     * bind list or no phone entry.
     */
    public String getPhoneUnionId() {
        String unionId = "";
        T model = getModel();
        if (model == null || model.bindInfo == null) {
            return unionId;
        }
        for (BindInfo bindInfo : model.bindInfo) {
            if (bindInfo == null) {
                continue;
            }
            if (TextUtils.equals(bindInfo.plat, "phone")) {
                unionId = bindInfo.unionid;
                break;
            }
        }
        return unionId;
    }

    /**
     * Same scan as hasPhoneBinding, but it matches "weixin".
     */
    public boolean hasWeixinBinding() {
        T loginResultModel = getModel();

        if (loginResultModel == null || loginResultModel.bindInfo == null) {
            return false;
        }

        for (BindInfo bindInfo : loginResultModel.bindInfo) {
            String plat = bindInfo != null ? bindInfo.plat : "";
            if (TextUtils.equals(plat, "weixin")) {
                return true;
            }
        }

        return false;
    }

    /**
     * The order matters. Before-logout listeners run while the user is still logged in, then the
     * server logout is started and local state is cleared, and only then do after-logout listeners
     * run.
     */
    public void logout() {
        if (!isLogin()) {
            IKLog.e(UserSDK.TAG, "[logout] 未登录");
            return;
        }
        IKLog.i(UserSDK.TAG, "[logout] start");

        LoginCallbackHub.getInstance().onBeforeLogout();

        final long startTime = System.currentTimeMillis();

        // The response only feeds tracking: duration in milliseconds, the trace id from the
        // X-Trace-Id header, and the error code and message on failure. The local logout below
        // goes ahead whatever the server answers, and a thrown error is only logged.
        LoginNetManager.logout().subscribe(rnd -> {
            IKLog.i(UserSDK.TAG, "LoginNetManager.logout() = " + rnd.isSuccess);
            UserSdkLogoutTrackData data = new UserSdkLogoutTrackData();
            data.duration = (System.currentTimeMillis() - startTime) + "";
            data.trace_id = rnd.headers.get("X-Trace-Id");
            if (!rnd.isSuccess) {
                data.err_code = rnd.getErrorCode() + "";
                data.err_msg = rnd.getErrorMessage();
            }
            Trackers.getInstance().sendTrackData(data);
        }, e -> {
            IKLog.i(UserSDK.TAG, "LoginNetManager.logout() failed");
        });

        // The uid is expected to be valid because isLogin passed at the top. Taking the lock keeps
        // this read and the clear together.
        synchronized (this){
            final long uidBefore = getUid();
            if (IKFramework.getInstance().isDebuggable()) {
                DebugTrace.assertTrue(isValidUid(uidBefore));
            }

            clearLogin();
        }

        if (IKFramework.getInstance().isDebuggable()) {
            DebugTrace.assertTrue(!isLogin());
        }

        LoginCallbackHub.getInstance().onAfterLogout();
        IKLog.i(UserSDK.TAG, "[logout] end");
    }

    /**
     * Synchronized on the class so only one manager is ever made. Later calls get that manager
     * through an unchecked cast, whatever clz they pass.
     */
    public static synchronized <T extends NvwaUserModel> LoginManager<T> getInstance(Class<T> clz) {
        if (instance == null) {
            instance = new LoginManager<T>(clz);
        }

        return (LoginManager<T>) instance;
    }

    /**
     * 获取当前登录用户的最新信息
     */
    public void fetchLoginResult(long targetUid, FetchUserModelListener listener) {

        // The lock covers capturing the current uid and starting the request. The response handler
        // runs later and checks again that the same user is still logged in; if not, it drops the
        // response without calling the listener.
        synchronized (this){
            IKLog.i(UserSDK.TAG, "[fetchLoginResult] start");

            final long uidBeforeOperation = getUid();

            // The current uid, the target uid and modelClass are all passed to the request.
            LoginNetManager.getModel(getUid(), targetUid, modelClass).subscribe(
                    (RspNvwaDefault<T> rsp) -> {
                        if (!(isLogin() && getUid() == uidBeforeOperation)) {
                            IKLog.e(UserSDK.TAG, "[fetchLoginResult] error, !isLogin() || getUid() != uidBeforeOperation");
                            return;
                        }

                        // On success the cached instance is updated in place rather than replaced.
                        // Profile and audit are taken as returned, even when null, while bindInfo
                        // is kept unless the response has one, and the cache then rewrites the
                        // same instance. The listener must be non-null, because this branch and
                        // both error paths call it without a check.
                        if (rsp.isSuccess) {
                            //必须刷新成功才说明有数据需要更新
                            T oldLoginResultModel = cache.loadModel(modelClass);

                            T newUserModel = rsp.getResultEntity();
                            //只更新部分字段，保留原对象
                            if (newUserModel != null) {
                                oldLoginResultModel.profile = newUserModel.profile;
                                oldLoginResultModel.audit = newUserModel.audit;

                                if (newUserModel.bindInfo != null) {
                                    oldLoginResultModel.bindInfo = newUserModel.bindInfo;
                                }
                            }

                            //合并原始返回数据中的其他字段
                            FlutterUserModelUtils.mergeUserData(oldLoginResultModel, rsp.getRawResult());

                            cache.putModel(oldLoginResultModel);
                            listener.onNewData(oldLoginResultModel);

                            IKLog.i(UserSDK.TAG, "[fetchLoginResult] success, oldUserModel.uid = " + oldLoginResultModel.uid);
                        } else {
                            listener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
                            IKLog.e(UserSDK.TAG, "[fetchLoginResult] netError, errorCode = " + rsp.getErrorCode() + ", errorMessage = " + rsp.getErrorMessage());
                        }
                    }, e -> {
                        // Any thrown error, such as a transport or parsing failure, maps to code
                        // -10000 with a generic message.
                        e.printStackTrace();
                        listener.onError(new NvwaError(-10000, "内部异常"));
                        IKLog.e(UserSDK.TAG, "[fetchLoginResult] throwable, errorCode = -10000, errorMessage = 内部异常");
                    }
            );
        }
    }

    /**
     * A logged-out caller gets error -10034 at once, and no request is sent.
     */
    public void updatePartialProfile(String partialProfile, UpdateUserProfileListener listener) {
        if (!isLogin()) {
            if (listener != null) {
                listener.onError(new NvwaError(-10034, "用户未登录"));
            }
            return;
        }

        synchronized (this) {
            IKLog.i(UserSDK.TAG, "[updatePartialProfile] start");

            final long uidBeforeOperation = getUid();

            final long startTime = System.currentTimeMillis();

            // As in fetchLoginResult, the handler returns quietly if the user logged out or
            // changed in the meantime, and then neither the listener nor tracking is called.
            LoginNetManager.updatePartialProfile(partialProfile, modelClass).subscribe(
                    (RspNvwaDefault<T> rnd) -> {
                        if (!isLogin()) return;
                        if (uidBeforeOperation != getUid()) return;

                        UserSdkUpdateTrackData data = new UserSdkUpdateTrackData();
                        data.duration = (System.currentTimeMillis() - startTime) + "";
                        data.trace_id = rnd.headers.get("X-Trace-Id");
                        // The tracking event is sent with update_type "2" on both success and
                        // server failure, but not from the throwable handler.
                        data.update_type = "2";

                        if (rnd.isSuccess) {
                            //必须刷新成功才说明有数据需要更新
                            T oldUserModel = getModel();

                            // Only a non-null returned profile replaces the local one; other
                            // fields come from merging the raw result.
                            if (rnd.getResultEntity() != null) {
                                if (rnd.getResultEntity().profile != null) {
                                    oldUserModel.profile =  rnd.getResultEntity().profile;
                                }
                            }

                            //合并原始返回数据中的其他字段
                            FlutterUserModelUtils.mergeUserData(oldUserModel, rnd.getRawResult());

                            cache.putModel(oldUserModel);

                            if (listener != null) listener.onSuccess();
                            IKLog.i(UserSDK.TAG, "[updatePartialProfile] success");
                        } else {
                            if (listener != null) {
                                listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG, "[updatePartialProfile] failed, errorCode = " + rnd.getErrorCode() + ", errorMessage = " + rnd.errorMessage);

                            data.err_code = rnd.getErrorCode() + "";
                            data.err_msg = rnd.errorMessage;
                        }

                        Trackers.getInstance().sendTrackData(data);
                    }, e -> {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "内部异常"));
                        }
                        IKLog.e(UserSDK.TAG, "[updatePartialProfile] throwable, " + e.getMessage());
                    }
            );
        }
    }

    /**
     * Any model is accepted while logged out. While logged in, only a model with the current uid
     * is accepted; any other gets error -10033 and nothing is written. The listener is called
     * while the lock is still held.
     */
    public void saveModel(T userModel, SaveUserModelListener listener) {
        synchronized (this) {
            final long oldUserUid = getUid();
            if (isLogin() && oldUserUid != userModel.uid) {
                if (listener != null) {
                    listener.onError(new NvwaError(-10033, "非当前用户"));
                }
                return;
            }

            cache.putModel(userModel);

            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * Sends the profile string as given. On success, the same string is written into the local
     * model only if the same user is still logged in, but the listener is told of success either
     * way.
     */
    public void updateUserProfile(String oriUserProfile, UpdateUserProfileListener listener) {
        synchronized (this) {
            IKLog.i(UserSDK.TAG, "[updateUserProfile] start");
            final long uid = getUid();
            LoginNetManager.updateProfile(oriUserProfile).subscribe(
                    (RspNvwaDefault<BaseModel> rnd) -> {
                        if (rnd.isSuccess) {
                            if (isLogin() && uid == getUid()) {
                                T loginResultModel = getModel();

                                //把提交的profile写入本地用户信息
                                FlutterUserModelUtils.setProfile(loginResultModel, oriUserProfile);

                                //持久化到本地文件
                                cache.putModel(loginResultModel);
                            }

                            if (listener != null) listener.onSuccess();
                            IKLog.i(UserSDK.TAG, "[updateUserProfile] success");
                        } else {
                            if (listener != null) {
                                listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG, "[updateUserProfile] failed, errorCode = " + rnd.getErrorCode() + ", errorMessage = " + rnd.errorMessage);
                        }
                    },
                    e -> {
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "内部异常"));
                        }
                        e.printStackTrace();
                        IKLog.e(UserSDK.TAG, "[updateUserProfile] throwable, " + e.getMessage());
                    });
        }
    }

    /**
     * 用一个json还原本地用户数据，并把其中的profile提交到服务端
     */
    public void restoreModelFromJson(String jsonString, SaveUserModelListener listener) {
        // The lock covers only building and subscribing the chain; parsing and saving run later on
        // an io thread.
        synchronized (this) {
            Observable.just(jsonString)
                    .subscribeOn(Schedulers.io())
                    .filter(jsonSource -> !TextUtils.isEmpty(jsonSource) && modelClass == FlutterUserModel.class)
                    .map(jsonSource -> {
                        T loginResultModel = NwGson.get().fromJson(jsonString, modelClass);
                        ((FlutterUserModel) loginResultModel).json = jsonString;

                        // The restored model is saved before the profile is submitted, so a server
                        // failure still leaves the local data replaced. Parse errors from Gson or
                        // from the JSON step reach the error handler as code -10000.
                        cache.putModel(loginResultModel);

                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // optJSONObject yields null when profile is missing or is not an
                            // object, and the next filter treats that as nothing to submit.
                            JSONObject profile = jsonObject.optJSONObject("profile");
                            return profile;
                        } catch (Exception e) {
                            throw new IllegalArgumentException(e.getMessage());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(new Func1<JSONObject, Boolean>() {
                        @Override
                        public Boolean call(JSONObject jsonObject) {
                            // 没有profile时无需提交，直接回调成功
                            if (jsonObject == null) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }

                            return jsonObject != null;
                        }
                    })
                    .flatMap((JSONObject profile) -> {
                        IKLog.i(UserSDK.TAG, "[updateUserProfile] start");
                        return LoginNetManager.updateProfile(profile.toString());
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (RspNvwaDefault<BaseModel> rnd) -> {
                                if (rnd.isSuccess) {
                                    if (listener != null) listener.onSuccess();
                                    IKLog.i(UserSDK.TAG, "[updateUserProfile] success");
                                } else {
                                    if (listener != null) {
                                        listener.onError(new NvwaError(rnd.getErrorCode(), rnd.errorMessage));
                                    }
                                    IKLog.e(UserSDK.TAG, "[updateUserProfile] failed, errorCode = " + rnd.getErrorCode() + ", errorMessage = " + rnd.errorMessage);
                                }
                            },
                            (Throwable throwable) -> {
                                if (listener != null) {
                                    listener.onError(new NvwaError(-10000, "内部异常"));
                                }
                                IKLog.e("NvwaUserSdk", throwable.getMessage());
                                IKLog.e(UserSDK.TAG, "[updateUserProfile] throwable, " + throwable.getMessage());
                            }
                    );
        }
    }
}
