/*
 * Builds event records, stamps each one with time, session, user, check and config fields, and
 * uploads them as gzipped JSON through an asynchronous POST. The single shared instance must be
 * set up by init with an Application context first; until then every send only logs and returns.
 * Events that are not real-time, events that arrive while sending is disabled, and real-time
 * events whose upload fails go into the static failedTrackList. A Timer started from init calls
 * sendFailedTrackData periodically. That method trims the list, posts a snapshot of it as
 * newline-separated JSON, and on success removes only the entries in that snapshot.
 */
package com.quavatro.ingkee.tracker;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.obronix.common.network.api.BaseModel;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.check.ChkSigner;
import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;
import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.utils.ActivityHelper;
import com.quavatro.ingkee.tracker.utils.SafeGzip;
import com.quavatro.ingkee.tracker.utils.SessionManager;

import app.json.JsonUtil;
import app.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 埋点类
 * <p>
 * 在Application中调用 init 初始化, 之后对标注了@Track 的对象调用
 * Trackers.getInstance().sendTrackData(model) 发送埋点.
 */
public class Trackers {

    /**
     * The singleton only ever stores an Application context, because init throws for any other
     * Context type, so this static reference does not hold on to an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static final Trackers sTrackers = new Trackers();

    /**
     * Shared by sendTrackData, the network callbacks and the timer thread. Being copy-on-write, it
     * lets the timer copy and iterate it while other threads add to it.
     */
    public static final CopyOnWriteArrayList<TrackerData> failedTrackList = new CopyOnWriteArrayList<>();
    public Context mContext;
    public TrackerConfig mTrackerConfig;
    /**
     * When false, new events are queued instead of posted, and the timer stops uploading, although
     * it still trims the queue.
     */
    public boolean mEnable = true;

    public static Trackers getInstance() {
        return sTrackers;
    }

    /**
     * Writes each event as one JSON line, so two events give "{...}\n{...}\n". It then gzips the
     * whole text, and the result becomes the "bytes" entry of the request's extInfo.
     */
    private byte[] makeExtInfos(CopyOnWriteArrayList<TrackerData> failedTrackList) {
        StringBuilder sb = new StringBuilder();
        for (TrackerData data : failedTrackList) {
            sb.append(JsonUtil.toJson(data));
            sb.append("\n");
        }

        String s = sb.toString();

        IKLog.d("failed data : " + s);

        byte[] gzip = SafeGzip.gzip(s.getBytes());

        return gzip;
    }

    /**
     * A null payload yields an empty map, and a HashMap is returned as the same object. Any other
     * object is read by reflection over the fields declared on its own class, static ones included
     * and serialVersionUID excluded; inherited fields are not read. If reading a field throws, the
     * map keeps only the fields read before it.
     */
    private HashMap<String, Object> object2Map(Object object) {

        HashMap<String, Object> map = new HashMap<>();

        if (object == null) {
            return map;
        }

        if (object instanceof HashMap) {
            return (HashMap<String, Object>) object;
        }

        Field[] fields = object.getClass().getDeclaredFields();

        int length = fields.length;

        try {

            Field field;
            for (int i = 0; i < length; i++) {
                field = fields[i];
                field.setAccessible(true);
                if (!field.getName().equals("serialVersionUID"))
                    map.put(field.getName(), field.get(object));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 发送沉积的数据
     */
    private void sendFailedTrackData() {
        // Nothing can be uploaded before init has stored the context and config.
        if (mContext == null || mTrackerConfig == null) {
            return;
        }

        if (failedTrackList.isEmpty()) {
            return;
        }

        // Removes the oldest entries from the front until at most MAX_COUNT_RETAIN_IN_QUEUE
        // remain; with a cap of 100 and 105 queued, the first five go. This runs before the
        // enabled check, so the queue stays bounded even while sending is off.
        if (failedTrackList.size() > TrackerConstants.MAX_COUNT_RETAIN_IN_QUEUE) {
            while (failedTrackList.size() > TrackerConstants.MAX_COUNT_RETAIN_IN_QUEUE) {
                failedTrackList.remove(0);
            }
        }

        if (!mEnable) {
            return;
        }

        BaseRequest baseRequest = new BaseRequest();
        // The same atom parameters are appended to the upload URL on every send, here and in the
        // real-time path.
        baseRequest.reqUrl = makeUrl(mTrackerConfig.getUploadUrl(),
                TrackerAtomManager.getInstance().getAtomMap());
        baseRequest.reqType = IKNetworkManager.REQ_TYPE.POST;
        baseRequest.buildType = IKNetworkManager.BUILD_TYPE.BYTE;

        // This one snapshot is both what gets serialised and what onSuccess removes, so exactly
        // the uploaded events leave the queue.
        final CopyOnWriteArrayList<TrackerData> sent = new CopyOnWriteArrayList<>(failedTrackList);
        final byte[] gzip = makeExtInfos(sent);

        HashMap<String, Object> extInfo = new HashMap<>();
        extInfo.put("bytes", gzip);

        baseRequest.extInfo = extInfo;

        BaseResponse<BaseModel> response = new BaseResponse<>(BaseModel.class);
        IKNetworkManager.getInstance().postAsyncHttp(baseRequest, response, new IKNetworkManager.NetworkCallback<BaseModel>() {

            @Override
            public void onSuccess(BaseModel baseModel) {

                if (baseModel != null) {
                    IKLog.d("post onSuccess " + baseModel.error_msg + " " + baseModel.dm_error);
                }

                // only the sent events leave the queue; those queued meanwhile stay
                failedTrackList.removeAll(sent);
            }

            // The queue is left untouched on failure, so the same events are posted again on the
            // next timer tick.
            @Override
            public void onFailure(int i) {
                IKLog.d("post onFailure");

            }
        });

    }

    /**
     * Each call creates a new Timer thread whose task runs at once and then repeats at the retry
     * interval. init calls it after a first successful setup and whenever it receives a null
     * context or config.
     */
    private void startFailTrackCheck() {
        IKLog.i("startFailTrackCheck");
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                sendFailedTrackData();
            }
        };
        long delay = 0;

        // Uses the configured retry interval when it is positive, and otherwise
        // DEFAULT_RETRY_INTERVAL, in seconds.
        int interval = mTrackerConfig != null && mTrackerConfig.getRetryInterval() > 0 ? mTrackerConfig.getRetryInterval() : TrackerConstants.DEFAULT_RETRY_INTERVAL;

        // Converts seconds to milliseconds for Timer.schedule; an interval of 30 becomes 30000.
        long period = interval * 1000; // 重复执行的时间间隔
        timer.schedule(task, delay, period);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 获取已初始化的配置，Context为空说明并未初始化
     */
    public TrackerConfig getTrackerConfig() {
        return mTrackerConfig;
    }

    /**
     * 初始化
     */
    public synchronized void init(Context context, final TrackerConfig config) {
        // With a null context or config, setup is skipped entirely and only the retry timer is
        // started.
        if (context != null && config != null) {
            if (!(context instanceof Application)) {
                throw new RuntimeException("Please Use Application Context!");
            }

            // After one successful setup, a later call with arguments returns here, before
            // startFailTrackCheck, so it neither replaces the config nor starts another timer.
            if (mContext != null || mTrackerConfig != null) {
                IKLog.i("Trackers has already been inited!");
                return;
            }

            IKLog.i("IKTrackers init");
            // sendTrackData and sendFailedTrackData test these two fields to tell whether init has
            // run.
            mContext = context;
            mTrackerConfig = config;

            //初始化Activity 生命周期监听
            ActivityHelper.getInstance().initIfNeed(mContext);

            //设置OkHttpClient
            IKNetworkManager.getInstance().init(config.getOkHttpClient());


            //初始化Param参数
            TrackerAtomManager.getInstance().init(mContext);

            //初始化sessionid生成
            SessionManager.setSessionGenerator(mContext, new SessionManager.SessionGenerator() {
                @Override
                public String newSession() {
                    // A new session id is the 16 characters at indices 8 to 23 of a hex string
                    // derived from the config's cv, followed by the same slice of one derived from
                    // a random UUID. The first half stays fixed for a given cv and the second half
                    // changes with each session.
                    String cvHex = Md5Util.toHex(Md5Util.md5OfBytes(config.getCv().getBytes()).getBytes());
                    String uuidHex = Md5Util.toHex(Md5Util.md5OfBytes(UUID.randomUUID().toString().getBytes()).getBytes());

                    return cvHex.substring(8, 24) + uuidHex.substring(8, 24);
                }
            });
        }

        //不管复写几次都要执行这个
        startFailTrackCheck();

    }

    /**
     * 是否是后台, true代表后台, false代表前台
     */
    public boolean isBackground() {
        return ActivityHelper.getInstance().isBackground();
    }

    public boolean isEnable() {
        return mEnable;
    }


    /**
     * Appends each non-null value from the given maps as key=value, with the value URL-encoded in
     * UTF-8 and the key left as is. For example, "/up" with {a: "x y"} gives "/up?a=x+y", and
     * "/up?k=1" gives "/up?k=1&a=x+y". An empty url throws IllegalAccessError.
     */
    public String makeUrl(String url, Map<String, String>... params) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("URL为空");
        }

        StringBuffer sb = new StringBuffer();
        Uri uri = Uri.parse(url);
        Set<String> set = uri.getQueryParameterNames();
        // 用户传过来的url带有参数
        if (set.size() != 0) {
            sb.append(url + "&");
        } else {
            // 用户传过来的url有?无参数 或者 无?无参数
            if (url.charAt(url.length() - 1) != '?') {
                sb.append(url + "?");
            } else {
                sb.append(url);
            }
        }

        if (params != null) {
            // 遍历params
            for (Map<String, String> param : params) {
                if (param != null) {
                    if (param.size() > 0) {

                        for (Map.Entry<String, String> it : param.entrySet()) {

                            if (it.getValue() != null && it.getValue() instanceof String) {
                                try {
                                    String key = it.getKey();
                                    String value = it.getValue();

                                    // Puts '&' between pairs unless the buffer already ends with
                                    // '?' or '&', so the first pair never gets a second separator.
                                    if (sb.lastIndexOf("?") != sb.length() - 1
                                            && sb.charAt(sb.length() - 1) != '&') {
                                        sb.append("&");
                                    }
                                    sb.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    // An encoding failure skips only that pair, and the rest are
                                    // still appended.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            }
        }

        return sb.toString();
    }

    private <T extends Annotation> T getAnnotation(Object entity, Class<T> clz) {
        return entity.getClass().getAnnotation(clz);
    }

    public void sendTrackData(Object track, String md_eid, String md_etype, boolean isRealTime) {
        if (mContext == null || mTrackerConfig == null) {
            IKLog.e("iktrack has not been initialized!");
            return;
        }

        // Uses the configured biz as the event id prefix.
        sendTrackData(track, mTrackerConfig.getBiz(), md_eid, md_etype, isRealTime);
    }

    public void sendTrackData(Object track, String biz, String md_eid, String md_etype, boolean isRealTime) {

        if (mContext == null || mTrackerConfig == null) {
            IKLog.e("iktrack has not been initialized!");
            return;
        }

        // Creates the session lazily, so the id read next is never taken before a session exists.
        SessionManager.initializeIfNot();
        long time = System.currentTimeMillis();
        String session = SessionManager.getSessionId();


        String uid = mTrackerConfig.getUid();
        // The check value comes from the same time, uid and session that are stamped on this
        // record.
        String chk = ChkSigner.sign(time, uid, session);

        // 创建TrackerData对象
        final TrackerData trackerData = new TrackerData();
        //自定义参数
        trackerData.md_einfo = object2Map(track);
        //静态参数
        trackerData.md_eid = TextUtils.isEmpty(biz) ? md_eid : biz + "_" + md_eid;
        trackerData.md_etype = md_etype;
        trackerData.md_etime = String.valueOf(time);
        trackerData.md_userid = uid;
        // "0" when the app is in the background and "1" when it is in the foreground.
        trackerData.md_mod = Trackers.getInstance().isBackground() ? "0" : "1" ;
        trackerData.md_path = mTrackerConfig.getMdPath();
        trackerData.md_session = session;
        trackerData.md_chk = chk;
        trackerData.md_logid = mTrackerConfig.getLogId();

        // A real-time post is serialised from this map, while queued records are serialised from
        // the TrackerData object itself in makeExtInfos.
        HashMap<String, Object> hashMap = new HashMap<>();

        hashMap.put("md_einfo", trackerData.md_einfo);
        hashMap.put("md_etype", trackerData.md_etype);
        hashMap.put("md_eid", trackerData.md_eid);
        hashMap.put("md_etime", trackerData.md_etime);
        hashMap.put("md_userid", trackerData.md_userid);
        hashMap.put("md_mod", trackerData.md_mod);
        hashMap.put("md_path", trackerData.md_path);
        hashMap.put("md_session", trackerData.md_session);
        hashMap.put("md_chk", trackerData.md_chk);
        hashMap.put("md_logid", trackerData.md_logid);

        IKLog.d("hashMap : " + hashMap);

        // The record is queued before any JSON is built, so queued events skip the serialisation
        // check below.
        if (!isRealTime || !mEnable) {
            failedTrackList.add(trackerData);
            return;
        }

        // A serialisation error is swallowed, and an empty result drops the event without queuing
        // it.
        String s = null;
        try {
            s = JsonUtil.toJson(hashMap);
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(s)) {
            return;
        }

        byte[] gzip = SafeGzip.gzip(s.getBytes());

        HashMap<String, Object> extInfo = new HashMap<>();
        extInfo.put("bytes", gzip);

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.reqUrl = makeUrl(mTrackerConfig.getUploadUrl(),
                TrackerAtomManager.getInstance().getAtomMap());
        baseRequest.reqType = IKNetworkManager.REQ_TYPE.POST;
        baseRequest.buildType = IKNetworkManager.BUILD_TYPE.BYTE;

        baseRequest.extInfo = extInfo;

        BaseResponse<BaseModel> response = new BaseResponse<>(BaseModel.class);
        IKNetworkManager.getInstance().postAsyncHttp(baseRequest, response, new IKNetworkManager.NetworkCallback<BaseModel>() {

            @Override
            public void onSuccess(BaseModel baseModel) {

                if (baseModel != null) {
                    IKLog.d("post onSuccess " + baseModel.error_msg + " " + baseModel.dm_error);
                }
            }

            @Override
            public void onFailure(int i) {
                IKLog.d("post onFailure");

                // Only a failed real-time upload is queued for the timer; nothing is kept after a
                // success.
                failedTrackList.add(trackerData);
            }
        });

    }

    /**
     * 打开、关闭埋点
     * 默认是true
     *
     * @param isEnable
     */
    public synchronized void setEnable(boolean isEnable) {
        // Records already queued stay in failedTrackList while sending is off, and are uploaded
        // after it is turned back on.
        IKLog.i(String.format("iktrack %s to send track!", isEnable ? "enable" : "disable"));
        mEnable = isEnable;
    }

    /**
     * 进行埋点
     *
     * @param track 记录
     * @param md_eid 点击ID
     * @param md_etype 点击行为
     */
    public void sendTrackData(Object track, String md_eid, String md_etype) {
        // Without an explicit flag, events are posted immediately rather than queued.
        sendTrackData(track, md_eid, md_etype, true);
    }


    /**
     * 进行埋点
     *
     * @param track 记录
     */
    public void sendTrackData(Object track) {

        // The event id, the type name from LogType.getName and the real-time flag all come from
        // the @Track annotation on the object's class; a class without it throws
        // IllegalArgumentException.
        boolean annotationPresent = track.getClass().isAnnotationPresent(Track.class);

        if (!annotationPresent) {
            throw new IllegalArgumentException("对象没有标注@Track, 不能作为埋点发送");
        }

        Track mTrack = getAnnotation(track, Track.class);

        sendTrackData(track, mTrack.md_eid(), LogType.getName(mTrack.md_etype()), mTrack.isRealTime());

    }

}
