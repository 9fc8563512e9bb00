package com.belrelor.downlocal;

import android.util.Log;

/**
 * The game loader's log: writes through android.util.Log only after DownlocalSdk.openLog() has
 * turned it on.
 */
public class WTLog {
    private static boolean ISLOG = false;

    public static void setLog(boolean log) {
        ISLOG = log;
    }

    public static void d(String tag, String msg) {
        if (ISLOG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ISLOG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (ISLOG) {
            Log.e(tag, msg, tr);
        }
    }
}
