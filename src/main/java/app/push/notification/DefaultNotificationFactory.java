/*
 * Turns a PushMessage into an Android Notification. The constructor picks the small icon once: a
 * drawable named lb_notify_icon in the app package, else the application icon. createNotification
 * asks PushUtils for the click PendingIntent built from payload and message id, and returns null
 * when there is none. Otherwise fillNotification loads the optional full and small images through
 * BitmapLoader and then builds a high-priority, auto-cancelling notification on the message's
 * channel. A full image gets big-picture style; a small image alone becomes the large icon.
 */
package app.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.push.inke.PushMessage;
import app.push.util.PushUtils;
import push.image.BitmapLoader;

/**
 * 默认的通知构造类
 *
 */

public class DefaultNotificationFactory implements NotificationFactory {
    public final int smallIcon;
    public final BitmapLoader imageLoader;

    public DefaultNotificationFactory(Context context, BitmapLoader imageLoader) {
        // getIdentifier returns 0 when no such drawable exists, which selects the fallback branch.
        int smallIcon = context.getResources().getIdentifier("lb_notify_icon", "drawable", context.getPackageName());
        if (smallIcon != 0) { // 是否配置了专用通知图标
            this.smallIcon = smallIcon;
        } else {
            this.smallIcon = getAppIconResId(context);
        }
        this.imageLoader = imageLoader;
    }

    /**
     * Returns 0 if the package lookup throws; the exception is only printed.
     */
    public static int getAppIconResId(Context context) {
        int resId = 0;
        String pkgName = context.getPackageName();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
            resId = appInfo.icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    @Override
    public Notification createNotification(Context context, PushMessage message) {
        PendingIntent pendingIntent = PushUtils.createDispatcherIntent(context, message.getPayload(), message.getMessageId());
        if (pendingIntent == null) {
            return null;
        }

        return fillNotification(context, pendingIntent, message);
    }

    public final Notification fillNotification(Context context, PendingIntent pendingIntent,
                                               PushMessage message) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(message.getImageUrl())) {
            bitmap = imageLoader.load(message.getImageUrl());
        }

        Bitmap smallbitmap = null;
        if (!TextUtils.isEmpty(message.getSmallImageUrl())) {
            smallbitmap = imageLoader.load(message.getSmallImageUrl());
        }

        // channelId is "" when the push had no channel_id, since optString returns an empty string
        // for missing keys.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, message.getChannelId());

        builder.setContentTitle(message.getTitle());
        builder.setContentText(message.getBody());
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        if (!TextUtils.isEmpty(message.getSubText())) {
            builder.setSubText(message.getSubText()); // 一行内容
        }

        // An icon id of 0 is never passed to the builder.
        if (smallIcon != 0) {
            builder.setSmallIcon(smallIcon);
        }

        // The small image becomes the large icon only when no full image loaded; otherwise the
        // full image wins below.
        if (smallbitmap != null && bitmap == null) {
            builder.setLargeIcon(smallbitmap);
        }

        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
            NotificationCompat.BigPictureStyle big_style = new NotificationCompat.BigPictureStyle();
            // Passing null hides the large icon while the notification is expanded, so the picture
            // is not shown twice.
            big_style.bigLargeIcon((Bitmap) null);
            big_style.bigPicture(bitmap);
            builder.setStyle(big_style);
        }
        return builder.build();
    }
}
