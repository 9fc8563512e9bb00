package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in (not the real SDK) for the kuaishou tracker, with only the members the app calls. It
 * logs what it is given and keeps each call in {@link #calls}.
 */
public class TurboAgent {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        Log.i("kuaishou-stand-in", call);
        calls.add(call);
    }

    public static void init(TurboConfig config) {
        record("init " + config);
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume " + (activity == null ? null : activity.getClass().getSimpleName()));
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause " + (activity == null ? null : activity.getClass().getSimpleName()));
    }

    public static void onPay(double amount) {
        record("onPay " + amount);
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static void onAppActive() {
        record("onAppActive");
    }
}
