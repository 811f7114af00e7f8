/*
 * Gates push logging behind one static switch: info and debug messages reach IKLog only while
 * enabled, each prefixed with its tag.
 */
package push.log;

import com.quavatro.ingkee.logger.IKLog;

public class InkePushLog {
    /**
     * Defaults to false, so nothing is logged until setEnabled(true) is called.
     */
    public static boolean enabled;

    public static void setEnabled(boolean bol) {
        enabled = bol;
        // Turning logging on prints a legend of push type numbers, written at error level.
        if (bol) {
            IKLog.e("InkePushLog", "===========" + "推送类型" + "==============");
            IKLog.e("InkePushLog", "==   PushType=6  映客推送");
            IKLog.e("InkePushLog", "==   PushType=2  极光推送");
            IKLog.e("InkePushLog", "==   PushType=3  小米推送");
            IKLog.e("InkePushLog", "==   PushType=8  华为推送");
            IKLog.e("InkePushLog", "==   PushType=9  OPPO 推送");
            IKLog.e("InkePushLog", "==   PushType=10 VIVO 推送");
            IKLog.e("InkePushLog", "================================");
        }
    }

    public static void logInfo(String tag, String content) {
        if (enabled) {
            // Tag and content are joined with an underscore under the fixed tag InkePushLog; tag
            // PushFacade with content init gives PushFacade_init.
            IKLog.i("InkePushLog", tag + "_" + content);
        }
    }

    public static void logDebug(String tag, String content) {
        if (enabled) {
            IKLog.d("InkePushLog", tag + "_" + content);
        }
    }


}
