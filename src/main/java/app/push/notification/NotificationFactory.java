/*
 * Strategy for building a Notification from a PushMessage; an implementation may return null.
 */
package app.push.notification;

import android.app.Notification;
import android.content.Context;

import app.push.inke.PushMessage;

/**
 * 通知构造接口
 *
 */

public interface NotificationFactory {

    Notification createNotification(Context context, PushMessage message);

}
