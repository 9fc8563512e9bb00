package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in (not the real SDK) for the baidu conversion tracker, with only the members the app
 * calls. It logs what it is given and keeps each call in {@link #calls}.
 */
public class BaiduAction {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        Log.i("baidu-stand-in", call);
        calls.add(call);
    }

    public static void setPrivacyStatus(int status) {
        record("setPrivacyStatus " + status);
    }

    public static void setPrintLog(boolean enabled) {
        record("setPrintLog " + enabled);
    }

    public static void init(Context context, long appId, String appKey) {
        record("init appId=" + appId + " appKey=" + appKey);
    }

    public static void logAction(String action) {
        record("logAction " + action);
    }

    public static void logAction(String action, JSONObject params) {
        record("logAction " + action + " " + params);
    }
}
