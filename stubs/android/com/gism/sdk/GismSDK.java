package com.gism.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in (not the real SDK) for the uc tracker, with only the members the app calls. It logs
 * what it is given and keeps each call in {@link #calls}.
 */
public class GismSDK {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        Log.i("uc-stand-in", call);
        calls.add(call);
    }

    public static void debug() {
        record("debug");
    }

    public static void init(GismConfig config) {
        record("init " + config);
    }

    public static void onLaunchApp() {
        record("onLaunchApp");
    }

    public static void onEvent(GismEventBuilder.Event event) {
        record("onEvent " + event);
    }

    public static void onExitApp() {
        record("onExitApp");
    }
}
