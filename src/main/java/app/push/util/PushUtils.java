/*
 * Gathers helpers for push handling: reading app meta-data, telling whether the app is in the
 * foreground, resolving whether this is the main process, checking the notification switch, and
 * posting a push message as a notification. Process detection reads /proc/self/cmdline first and
 * falls back to the ActivityManager process list. isMainProcess stores its first answer in a
 * static field. Notification clicks go through a PendingIntent that opens the push dispatcher
 * activity, with the payload in the data extra.
 */
package app.push.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.wellara.luban.comm.push.platform.inke.InkePushDispatcher;
import com.quavatro.ingkee.logger.IKLog;

import push.image.HttpBitmapLoader;
import app.push.inke.PushMessage;
import app.push.notification.DefaultNotificationFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class PushUtils {
    /**
     * Null until isMainProcess first runs; after that the cached answer is returned without
     * checking again.
     */
    public static Boolean mainProcessFlag = null;

    public static Bundle getAppMetaData(Context context) {
        try {
            // Any failure, such as an unknown package, returns null instead of throwing; the
            // bundle itself is null when the app declares no meta-data.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Starts as true, so a missing ActivityManager or an empty process list counts as
        // background.
        boolean inBackground = true;
        if (activityManager != null) {
            if (Build.VERSION.SDK_INT > 20) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                        // Only processes at foreground importance count; the app is in the
                        // foreground if any of them lists this package.
                        if (runningAppProcessInfo == null || runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            continue;
                        }
                        for (String pkgList : runningAppProcessInfo.pkgList) {
                            if (TextUtils.equals(pkgList, context.getPackageName())) {
                                inBackground = false;
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                if (runningTasks != null && runningTasks.get(0) != null) {
                    ComponentName componentName = runningTasks.get(0).topActivity;
                    if (componentName != null && TextUtils.equals(componentName.getPackageName(), context.getPackageName())) {
                        inBackground = false;
                    }
                }
            }
        }
        return inBackground;
    }

    public static boolean isMainProcess(Context context) {
        if (mainProcessFlag == null) {
            String packageName = context.getPackageName();
            // A null process name from getProcessName makes the flag false.
            mainProcessFlag = packageName.equals(getProcessName(context));
        }
        return mainProcessFlag;
    }

    public static boolean isNotificationEnabled(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (NoSuchMethodError e) {
            return false;
        }
    }

    public static String getProcessName(Context context) {
        String processName;
        byte[] buffer = new byte[64];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream("/proc/" + "self" + "/cmdline");
            int read = fileInputStream.read(buffer);
            // cmdline holds the process name followed by a 0 byte, and the buffer starts
            // zero-filled, so a name shorter than 64 bytes is cut at that byte. For the 13-byte
            // name app.demo:push the index is 13, and the string is bytes 0 to 12. An index of 0
            // or -1 falls back to the count of bytes read.
            int indexOfByte = indexOfByte(buffer, (byte) 0);
            processName = new String(buffer, 0, indexOfByte > 0 ? indexOfByte : read);
        } catch (IOException ignored) {
            processName = null;
        } catch (Throwable t) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
            // Errors other than IOException close the stream and are rethrown unchanged.
            throw t;
        }
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException ignored) {
            }
        }
        // Fall back to the running process list when /proc could not be read
        if (TextUtils.isEmpty(processName)) {
            try {
                int myPid = Process.myPid();
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ActivityManager.RunningAppProcessInfo next = it.next();
                    // Matches this process by pid; if nothing matches, or the lookup throws, the
                    // name stays empty or null.
                    if (next.pid == myPid) {
                        processName = next.processName;
                        break;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return processName;
    }

    public static void runInNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static int indexOfByte(byte[] buffer, byte value) {
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static void showNotification(Context context, PushMessage pushMessage) {
        Notification notification = new DefaultNotificationFactory(context, new HttpBitmapLoader()).createNotification(context, pushMessage);
        try {
            // The message id is used as the notification id, so a later message with the same id
            // replaces the one shown; errors while posting are only logged.
            NotificationManagerCompat.from(context).notify(pushMessage.getMessageId(), notification);
        } catch (Exception e) {
            IKLog.e("PushUtils", "showNotification:" + e.getMessage());
        }
    }

    public static PendingIntent createDispatcherIntent(Context context, String data, int i) {
        Intent intent = new Intent(context, InkePushDispatcher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("data", data);
        // The request code i keeps PendingIntents for different messages apart, and
        // FLAG_UPDATE_CURRENT replaces the data extra of an existing intent with the same code.
        return PendingIntent.getActivity(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
