/*
 * Every level method ends in log, which reads the volatile config once per call. Before init,
 * messages go straight to logcat with no level filter. After init, messages below logLevel are
 * dropped, and logcat gets the rest only when showLog is set. Each kept message also becomes a
 * timestamped line appended to the file, rolled to one ".1" backup at maxLogSize, and copied to
 * the optional printer.
 */
package com.quavatro.ingkee.logger;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;

import com.quavatro.ingkee.logger.config.IKLogConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger. Until init it prints to logcat only; after init each line at or above the
 * configured level is appended to "<logPath>/<namePreFix><bizName>.log".
 */
public final class IKLog {
    private static final String DEFAULT_TAG = "IKLog";
    /**
     * Indexed by the android.util.Log level: VERBOSE (2) gives 'V' and ERROR (6) gives 'E'; the
     * first two characters pad indexes 0 and 1.
     */
    private static final String LEVELS = "??VDIWE";

    /**
     * Written last in init, so a thread that reads it as non-null also sees logFile and printer
     * already set.
     */
    private static volatile IKLogConfig config;
    private static File logFile;
    private static Printer printer;

    private IKLog() {
    }

    /** printer, when given, receives each line written too. */
    public static synchronized void init(Application application, IKLogConfig logConfig, Printer extraPrinter) {
        String logPath = logConfig.logPath;
        // A null or empty logPath falls back to the app's files directory plus "/log".
        if (TextUtils.isEmpty(logPath)) {
            logPath = application.getFilesDir() + "/log";
        }
        File dir = new File(logPath);
        dir.mkdirs();
        logFile = new File(dir, logConfig.namePreFix + logConfig.bizName + ".log");
        printer = extraPrinter;
        config = logConfig;
    }

    public static IKLogConfig getLoggerConfig() {
        return config;
    }

    public static void v(String message) {
        log(Log.VERBOSE, DEFAULT_TAG, message);
    }

    public static void v(String tag, Object message, Object... args) {
        log(Log.VERBOSE, tag, format(message, args));
    }

    public static void d(String message) {
        log(Log.DEBUG, DEFAULT_TAG, message);
    }

    public static void d(String tag, Object message, Object... args) {
        log(Log.DEBUG, tag, format(message, args));
    }

    public static void i(String message) {
        log(Log.INFO, DEFAULT_TAG, message);
    }

    public static void i(String tag, Object message, Object... args) {
        log(Log.INFO, tag, format(message, args));
    }

    public static void w(String message) {
        log(Log.WARN, DEFAULT_TAG, message);
    }

    public static void w(String tag, Object message, Object... args) {
        log(Log.WARN, tag, format(message, args));
    }

    public static void e(String message) {
        log(Log.ERROR, DEFAULT_TAG, message);
    }

    public static void e(String tag, Object message, Object... args) {
        log(Log.ERROR, tag, format(message, args));
    }

    /** Logs the message with the throwable's stack trace. */
    public static void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, DEFAULT_TAG, format(message, args) + '\n' + Log.getStackTraceString(throwable));
    }

    /**
     * A Throwable message becomes its stack trace and the args are ignored. With no args the text
     * is used as it is. A bad format falls back to the text plus the args list, e.g.
     * format("id=%d", "x") gives "id=%d [x]".
     */
    private static String format(Object message, Object... args) {
        if (message instanceof Throwable) {
            return Log.getStackTraceString((Throwable) message);
        }
        String text = String.valueOf(message);
        if (args == null || args.length == 0) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (RuntimeException e) {
            return text + ' ' + java.util.Arrays.toString(args);
        }
    }

    private static void log(int level, String tag, String message) {
        IKLogConfig current = config;
        if (current == null) {
            Log.println(level, tag, message);
            return;
        }
        // logLevel uses Log's constants, so a logLevel of 5 (WARN) drops v, d and i calls.
        if (level < current.logLevel) {
            return;
        }
        if (current.showLog) {
            Log.println(level, tag, message);
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + ' ' + LEVELS.charAt(level) + '/' + tag + ": " + message + '\n';
        write(current, line);
    }

    /**
     * Synchronized on the class, as init is, so rollover and append never interleave with each
     * other or with init replacing logFile.
     */
    private static synchronized void write(IKLogConfig current, String line) {
        // The size is checked before the append, so the file can pass maxLogSize by one line; a
        // maxLogSize of 0 or less turns rollover off.
        if (current.maxLogSize > 0 && logFile.length() >= current.maxLogSize) {
            File rolled = new File(logFile.getPath() + ".1");
            rolled.delete();
            logFile.renameTo(rolled);
        }
        // Opened in append mode; an IOException is only reported to logcat, and the line still
        // reaches the printer.
        try (FileOutputStream out = new FileOutputStream(logFile, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(DEFAULT_TAG, "can't write " + logFile, e);
        }
        if (printer != null) {
            printer.println(line.trim());
        }
    }
}
