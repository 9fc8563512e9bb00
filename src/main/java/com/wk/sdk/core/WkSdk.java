/*
 * Static entry point for the host app: each method passes its arguments straight to a static
 * SdkCore method and adds no logic or state of its own. The host wires its activity lifecycle
 * callbacks (create, start, resume, pause, stop, restart, destroy, new intent, activity results,
 * permission results, configuration, back key) into the matching methods. It registers listeners
 * for init, login, logout, pay and quit, then calls init, login, pay and the rest; every method
 * returns void, so results can only come back through those listeners.
 */
package com.wk.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.wk.sdk.entity.WkPayRequest;
import com.wk.sdk.entity.WkReportDataRequest;
import com.wk.sdk.listener.WkListener;

import java.util.Map;

public class WkSdk {

    public static void checkLogin(WkListener listener) {
        SdkCore.checkLogin(listener);
    }

    /**
     * Forwards to SdkCore.getLoginInfo; the token info comes back through the given listener,
     * since nothing is returned here.
     */
    public static void getTokenInfo(WkListener listener) {
        SdkCore.getLoginInfo(listener);
    }

    public static void init(Activity activity, Map<String, Object> params) {
        SdkCore.init(activity, params);
    }

    public static void login(Activity activity) {
        SdkCore.login(activity);
    }

    public static void logout() {
        SdkCore.logout();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkCore.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The back key is forwarded to SdkCore.onBackPressed, which does nothing.
     */
    public static void onBackPressed() {
        SdkCore.onBackPressed();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        SdkCore.onConfigChanged(newConfig);
    }

    /**
     * Only hands the context to SdkCore.setContext; SDK initialization is the separate init call
     * with an activity and params.
     */
    public static void onCreate(Context context) {
        SdkCore.setContext(context);
    }

    /**
     * Maps to SdkCore.destroyDialogs, the only cleanup this hook passes on.
     */
    public static void onDestroy(Context context) {
        SdkCore.destroyDialogs(context);
    }

    public static void onNewIntent(Intent intent) {
        SdkCore.handleNewIntent(intent);
    }

    /**
     * Pause is forwarded to SdkCore.onPause, which also tells media tracking; onResume does the
     * same for resume.
     */
    public static void onPause(Context context) {
        SdkCore.onPause(context);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkCore.handlePermissionResult(requestCode, permissions, grantResults);
    }

    public static void onRestart(Context context) {
        SdkCore.onRestart(context);
    }

    public static void onResume(Context context) {
        SdkCore.onResume(context);
    }

    public static void onStart(Context context) {
        SdkCore.onStart(context);
    }

    public static void onStop(Context context) {
        SdkCore.onStop(context);
    }

    public static void pay(Activity activity, WkPayRequest request) {
        SdkCore.pay(activity, request);
    }

    public static void quit(Activity activity) {
        SdkCore.quit(activity);
    }

    /**
     * Meant for the Application's onCreate, separate from the activity-level onCreate above.
     */
    public static void setApplicationOnCreate(Context context) {
        SdkCore.setApplicationOnCreate(context);
    }

    public static void setInitListener(WkListener listener) {
        SdkCore.setInitListener(listener);
    }

    public static void setLoginListener(WkListener listener) {
        SdkCore.setLoginListener(listener);
    }

    public static void setLogoutListener(WkListener listener) {
        SdkCore.setLogoutListener(listener);
    }

    public static void setPayListener(WkListener listener) {
        SdkCore.setPayListener(listener);
    }

    public static void setQuitListener(WkListener listener) {
        SdkCore.setQuitListener(listener);
    }

    /**
     * Despite the setter name, hands the report data itself, together with the listener, to
     * SdkCore.reportData in this call.
     */
    public static void setReportDataListener(WkReportDataRequest data, WkListener listener) {
        SdkCore.reportData(data, listener);
    }
}
