package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in (not the real SDK) for the toutiao tracker's AppLog, with only the members the app
 * calls. It logs what it is given and keeps each call in {@link #calls}.
 */
public class AppLog {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void record(String call) {
        Log.i("toutiao-stand-in", call);
        calls.add(call);
    }

    public static void init(Context context, InitConfig config) {
        record("AppLog.init " + config);
    }

    public static void onPause(Context context) {
        record("AppLog.onPause");
    }

    public static void onResume(Context context) {
        record("AppLog.onResume");
    }
}
