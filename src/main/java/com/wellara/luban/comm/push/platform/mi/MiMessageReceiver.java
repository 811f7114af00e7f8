/*
 * Receives Xiaomi push callbacks. Arrived notifications are only logged. A clicked notification
 * starts MiPushDispatcher with the message content as its "data" extra. Pass-through content goes
 * to PassThroughHandler with code 3. A successful register result reports its token per user
 * through RegisterHelper.
 */
package com.wellara.luban.comm.push.platform.mi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellara.luban.comm.push.register.RegisterHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import push.passthrough.PassThroughHandler;
import app.push.mipush.MiPushLoader;
import push.log.InkePushLog;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver{

    public final static String TAG = "MiMessageReceiver";

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        InkePushLog.logInfo(TAG, "onNotificationMessageArrived message:" + miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);

        Intent intent = new Intent();
        intent.setClass(context, MiPushDispatcher.class);
        // The context given to a receiver need not be an Activity, and starting an activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The key must match the "data" extra that MiPushDispatcher reads, and empty content makes
        // that activity close without dispatching.
        intent.putExtra("data", miPushMessage.getContent());
        context.startActivity(intent);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        PassThroughHandler.handle(context, 3, miPushMessage.getContent());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();

        String token = null;
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The first command argument is taken as the token; a null or empty list leaves token
        // null.
        if (arguments != null && arguments.size() > 0) {
            token = arguments.get(0);
        }

        // A token is reported only when all three conditions hold: the command is "register", the
        // result code is 0, and the token is non-empty. A null command simply fails the equals
        // check.
        if ("register".equals(command) && miPushCommandMessage.getResultCode() == 0L && !TextUtils.isEmpty(token)) {
            // A token is reported only for a positive MiPushLoader.registeredUid.
            if (MiPushLoader.registeredUid > 0) {
                RegisterHelper.registerToken(context, MiPushLoader.registeredUid, 3, token);
            }
        }
    }
}
