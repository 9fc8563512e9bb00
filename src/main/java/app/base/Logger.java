/*
 * Each message is filtered by level, given the prefix, and then written to logcat and, if enabled,
 * to a file. The settings are volatile statics, so a setter called on any thread applies from the
 * next message. Appends to the file are serialized by a class-level lock, while console writes are
 * not.
 */
package app.base;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The tracking client's log. A message is written when its level is at least the set level (0
 * writes nothing): to logcat when the console is enabled, and appended to the log file when the
 * file is enabled. The log file is what the log upload sends.
 */
public class Logger {

    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;

    private static final String TAG = "QiLinTrans";

    /**
     * With the default of LEVEL_ERROR, info and warn messages are dropped until setLogLevel lowers
     * it.
     */
    private static volatile int logLevel = LEVEL_ERROR;
    private static volatile boolean consoleEnabled = true;
    private static volatile String logPrefix = "";
    private static volatile String logFilePath = "";
    private static volatile boolean fileEnabled = false;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static void setLogPrefix(String prefix) {
        // Null becomes empty, so write never prints "null" before a message.
        logPrefix = prefix == null ? "" : prefix;
    }

    public static void setLogFilePath(String path) {
        logFilePath = path == null ? "" : path;
    }

    public static String getLogFilePath() {
        return logFilePath;
    }

    public static void setFileEnabled(boolean enabled) {
        fileEnabled = enabled;
    }

    public static void info(String msg) {
        write(LEVEL_INFO, msg, null);
    }

    public static void warn(String msg) {
        write(LEVEL_WARN, msg, null);
    }

    public static void error(String msg) {
        write(LEVEL_ERROR, msg, null);
    }

    public static void error(String msg, Throwable t) {
        write(LEVEL_ERROR, msg, t);
    }

    private static void write(int level, String msg, Throwable t) {
        // A level of 0 turns all output off. Otherwise a message passes at or above the set level:
        // with logLevel 3, info (2) is dropped, and warn (3) and error (4) pass.
        if (logLevel == 0 || level < logLevel) {
            return;
        }
        String text = logPrefix + msg;
        if (consoleEnabled) {
            switch (level) {
                case LEVEL_DEBUG:
                    Log.d(TAG, text, t);
                    break;
                case LEVEL_INFO:
                    Log.i(TAG, text, t);
                    break;
                case LEVEL_WARN:
                    Log.w(TAG, text, t);
                    break;
                default:
                    Log.e(TAG, text, t);
                    break;
            }
        }
        // The file needs both the flag and a non-empty path, so enabling the flag without a path
        // writes nothing to disk.
        if (fileEnabled && StringUtils.isNotEmpty(logFilePath)) {
            appendToFile(level, text, t);
        }
    }

    /**
     * The lock keeps lines from concurrent threads from interleaving. The file is reopened in
     * append mode for each line and closed afterwards.
     */
    private static synchronized void appendToFile(int level, String text, Throwable t) {
        try {
            File file = new File(logFilePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // The letter comes from the level: 1 gives D, 2 I, 3 W and 4 E. A throwable's stack
            // trace is added to the same entry.
            String line = time + " " + "DIWE".charAt(level - 1) + "/" + TAG + ": " + text
                    + (t != null ? " " + Log.getStackTraceString(t) : "") + "\n";
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            try {
                writer.write(line);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // A failed file write is reported only to logcat, not through write, so it cannot loop
            // back into the file.
            Log.e(TAG, "write log file error", e);
        }
    }
}
