package com.belrelor.jxhclocal;

import android.webkit.JavascriptInterface;

import com.belrelor.downlocal.DownlocalSdk;
import com.belrelor.downlocal.WTLog;

/**
 * The JS bridge object on the game WebView, under NAME. The page's calls arrive on the WebView's
 * thread and go to SdkInterface; results go back to the page through its JS functions.
 */
public class JsInterface {

    public static final String NAME = "JsInterface";
    private static final String TAG = "JsInterface";
    private final MainActivity activity;
    private final SdkInterface sdkInterface;

    public JsInterface(MainActivity activity, SdkInterface sdkInterface) {
        this.activity = activity;
        this.sdkInterface = sdkInterface;
    }

    /**
     * Calls the page's onLoginSuccess(token) on the main thread.
     */
    public void onLoginSuccess(final String token) {
        WTLog.d(TAG, "onLoginSuccess: ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownlocalSdk.getWebView().evaluateJavascript("onLoginSuccess('" + token + "')", null);
            }
        });
    }

    @JavascriptInterface
    public void login() {
        sdkInterface.login();
    }

    @JavascriptInterface
    public void logout() {
        sdkInterface.logout();
    }

    @JavascriptInterface
    public void exit() {
        sdkInterface.exit();
    }

    @JavascriptInterface
    public void pay(String player, String order) {
        sdkInterface.pay(player, order);
    }

    @JavascriptInterface
    public void reportRoleData(String data) {
        sdkInterface.reportRoleData(data);
    }
}
