/*
 * Receives JPush callbacks. Custom messages go to PassThroughHandler with code 2, opened
 * notifications carrying extras go to NotificationHandler with code 2, and a non-empty
 * registration id is reported through RegisterHelper per user and/or per device.
 */
package com.wellara.luban.comm.push.platform.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.wellara.luban.comm.push.register.RegisterHelper;

import push.PushFacade;
import push.notification.NotificationHandler;
import push.passthrough.PassThroughHandler;
import app.push.jpush.JPushLoader;
import push.log.InkePushLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageReceiver2 extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        // The message body is used when it parses as a JSON object; otherwise the extra field is
        // passed. For example, a body of "hello" fails to parse, so the extra is handed on
        // instead.
        PassThroughHandler.handle(context, 2, isJson(customMessage.message) ? customMessage.message : customMessage.extra);
    }

    /**
     * Only text that org.json accepts as a JSON object counts. A JSON array such as "[1]" throws a
     * JSONException and returns false, and null or empty text returns false before any parsing.
     */
    public static boolean isJson(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }

        try {
            new JSONObject(string);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        InkePushLog.logInfo("JPushMessageReceiver2", "onNotifyMessageOpened notificationMessage:" + notificationMessage);
        super.onNotifyMessageOpened(context, notificationMessage);

        // Only a non-null message whose notificationExtras is non-empty is dispatched, and the
        // extras string is passed as-is.
        if (notificationMessage != null && !TextUtils.isEmpty(notificationMessage.notificationExtras)) {
            NotificationHandler.dispatch(context, 2, notificationMessage.notificationExtras);
        } else {
            super.onNotifyMessageOpened(context, notificationMessage);
        }
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        InkePushLog.logInfo("JPushMessageReceiver2", "onRegister token:" + registrationId);

        if (TextUtils.isEmpty(registrationId)) {
            return;
        }

        InkePushLog.logInfo("JPushMessageReceiver2", "onRegister uid:" + JPushLoader.registeredUid);
        // A registration id is tied to a user only when JPushLoader.registeredUid is positive.
        if (JPushLoader.registeredUid > 0) {
            RegisterHelper.registerToken(context, JPushLoader.registeredUid, 2, registrationId);
        }

        // This runs independently of the uid check, so both registrations can happen for one id.
        if (PushFacade.getInstance().isRegistered()) {
            RegisterHelper.registerTokenByDeviceId(context, 2, registrationId);
        }
    }
}
