package com.quavatro.ingkee.logger.config;

import android.util.Log;

/**
 * Settings of IKLog. An empty logPath means the app's files directory plus "/log".
 */
public class IKLogConfig {
    /**
     * The log file is named namePreFix + bizName + ".log", so the defaults give "app.log".
     */
    public String bizName = "app";
    public String cachePath;
    public String logPath;
    /** Lowest level written, as android.util.Log's levels (VERBOSE 2 .. ERROR 6). */
    public int logLevel = Log.VERBOSE;
    public String namePreFix = "";
    /** Also print each line to logcat. */
    public boolean showLog = true;
    /** Size in bytes past which the log file is rolled over to "<name>.1"; 0 for no limit. */
    public long maxLogSize = 10 * 1024 * 1024;
}
