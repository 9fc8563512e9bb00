package com.wk.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.belrelor.downlocal.DownlocalSdk;
import com.belrelor.jxhclocal.JsInterface;
import com.belrelor.jxhclocal.TestSupport;
import com.wk.sdk.listener.WkListener;
import com.wk.sdk.utils.ResourceUtil;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the SDK tests share: the game page's bridge object, the SDK dialogs' views, a page sending
 * its jsbridge URL, and what the game's listeners logged.
 */
final class SdkPages {

    private SdkPages() {
    }

    /** The object the game page calls (the JS interface on the game WebView). */
    static JsInterface game() {
        return (JsInterface) shadowOf(DownlocalSdk.getWebView()).getJavascriptInterface(JsInterface.NAME);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getIdResId(dialog.getContext(), name));
    }

    static WebView webView(Dialog dialog) {
        return view(dialog, "webview");
    }

    static String loadedUrl(Dialog dialog) {
        return shadowOf(webView(dialog)).getLastLoadedUrl();
    }

    /** The dialog's page navigates to url (as its JS would), then the looper runs. */
    static void send(Dialog dialog, String url) {
        WebView webView = webView(dialog);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle(() -> true);
    }

    /** A tap on the view, then the looper runs (dialog listeners are posted). */
    static void click(View view) {
        view.performClick();
        idle(() -> true);
    }

    static void idle(BooleanSupplier condition) {
        if (!TestSupport.idleUntil(condition, 10000)) {
            throw new AssertionError("timed out; stand-in requests: " + StandInServer.requests);
        }
    }

    /** What the game's SDK listeners (SdkInterface) logged. */
    static List<String> gameLog() {
        return log("SdkInterface");
    }

    /** What the SDK itself logged (SdkUtils.log), e.g. "MediaTrack login" when a tracker hook ran. */
    static List<String> sdkLog() {
        return log("WkSdk");
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static long requests(String prefix) {
        synchronized (StandInServer.requests) {
            return StandInServer.requests.stream().filter(r -> r.startsWith(prefix)).count();
        }
    }

    static String lastRequest(String prefix) {
        synchronized (StandInServer.requests) {
            String last = null;
            for (String r : StandInServer.requests) {
                if (r.startsWith(prefix)) {
                    last = r;
                }
            }
            return last;
        }
    }

    /** A listener a test hands to WkSdk: keeps the outcome ("success"/"failed"/"cancel") and map. */
    static class Outcome extends WkListener {
        String kind;
        Map data;

        @Override
        public void onSuccess(Map data) {
            kind = "success";
            this.data = data;
        }

        @Override
        public void onFailed(Map data) {
            kind = "failed";
            this.data = data;
        }

        @Override
        public void onCancel() {
            kind = "cancel";
        }

        String msg() {
            return kind + ":" + (data == null ? null : data.get("msg"));
        }
    }
}
