/*
 * Turns URLs that a WebView page navigates to into native actions, and answers the page through
 * JavaScript callbacks. handleUrl splits the URL into a function name (the last path segment), a
 * "p" parameter and a "c" callback name. For schemes starting with "jsbridge" it dispatches on
 * that name to one handler. Handlers read fields from the JSON parameter and pass them to SdkCore,
 * the clipboard, a toast or the WebView. Replies wrap a Result serialized to JSON as the argument
 * of the named JS function, and the script always runs on the main looper. One static close
 * listener is shared by all instances.
 */
package com.wk.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wk.sdk.core.SdkCore;
import com.wk.sdk.entity.Result;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class JsBridge {

    /**
     * Static, so a listener set through any instance is the one closeView notifies; each later
     * non-null listener replaces the previous one.
     */
    private static CloseListener closeListener;

    public void handleUrl(Context context, WebView webView, String url, CloseListener listener) {
        if (listener != null) {
            setCloseListener(listener);
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String function = uri.getLastPathSegment();
            String param = uri.getQueryParameter("p");
            String callback = uri.getQueryParameter("c");
            // An empty or literal "null" param becomes null, which every JSON handler treats as no
            // input.
            param = decodeParam(param);
            if (scheme.startsWith("jsbridge")) {
                handleAction(context, webView, host, function, param, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    /**
     * Returns null for empty or "null" input and for any decoding error. Otherwise it URL-decodes
     * again on top of the decoding getQueryParameter already did, so plain JSON without escapes
     * passes through unchanged.
     */
    private static String decodeParam(String param) {
        if (isEmptyJson(param)) {
            return null;
        }
        try {
            String str = new String(param.getBytes(), "UTF-8");
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the function name selects the action; host is never read here. Unknown names and
     * openLoginView do nothing. Of all the actions, only getClipboard, setClipboard, setTokenInfo
     * and setScreenShot answer through the callback.
     */
    private static void handleAction(Context context, WebView webView, String host, String function, String param, String callback) {
        switch (function) {
            case "getClipboard":
                getClipboard(context, webView, callback);
                break;
            case "openLoginView":
                break;
            case "openCustomView":
                openUrl(param, callback);
                break;
            case "toast":
                toast(context, param);
                break;
            case "closeView":
                closeView(webView);
                break;
            case "refreshView":
                reloadView(webView);
                break;
            case "quit":
                quit(webView);
                break;
            case "setFloatMenu":
                setFloatMenu(param);
                break;
            case "setLoginInfo":
                setLoginInfo(webView, param, callback);
                break;
            case "setRegisterInfo":
                setRegisterInfo(webView, param, callback);
                break;
            case "resultPayInfo":
                handlePayResult(webView, param, callback);
                break;
            case "setTokenInfo":
                setTokenInfo(webView, param, callback);
                break;
            case "setClipboard":
                setClipboard(context, webView, param, callback);
                break;
            case "setScreenShot":
                screenshot(webView, callback);
                break;
        }
    }

    /**
     * Shows the page given by the "url" field through SdkCore. Empty, key-less or unparsable JSON
     * is ignored and the page gets no reply.
     */
    private static void openUrl(String param, String callback) {
        if (isEmptyJson(param)) {
            return;
        }
        try {
            JSONObject json = JSONObject.parseObject(param);
            if (json.isEmpty()) {
                return;
            }
            if (json.containsKey("url")) {
                String url = json.getString("url");
                SdkCore.showCustomPage(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with code 1 and data {"text": ...} when the clipboard holds text, otherwise code 0
     * with no data. An exception here propagates to the catch in handleUrl.
     */
    private static void getClipboard(Context context, WebView webView, String callback) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasText()) {
            String text = clipboard.getText().toString();
            Map<String, String> map = new HashMap<>();
            map.put("text", text);
            sendSuccessResult(webView, callback, "成功", map);
        } else {
            sendErrorResult(webView, callback, "失败", null);
        }
    }

    /**
     * Toasts the "text" field; input without that key is ignored.
     */
    private static void toast(Context context, String param) {
        if (isEmptyJson(param)) {
            return;
        }
        try {
            JSONObject json = JSONObject.parseObject(param);
            if (json.isEmpty()) {
                return;
            }
            if (json.containsKey("text")) {
                SdkUtils.toast(context, json.getString("text"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs window.close() in the page, then notifies the listener. When called off the main
     * thread, the script is only posted, so the listener may run before the script executes.
     */
    private static void closeView(WebView webView) {
        runJavascript(webView, "javascript:window.close();");
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    private static void reloadView(WebView webView) {
        webView.reload();
    }

    /**
     * Closes the view first, so the close listener fires before SdkCore is told to quit.
     */
    private static void quit(WebView webView) {
        closeView(webView);
        SdkCore.notifyQuit();
    }

    /**
     * Only the string "1" shows the menu; any other value, such as "0", "true" or "", hides it.
     * Without an "enable" key the menu is left as it is.
     */
    private static void setFloatMenu(String param) {
        if (isEmptyJson(param)) {
            return;
        }
        try {
            JSONObject json = JSONObject.parseObject(param);
            if (json.isEmpty()) {
                return;
            }
            if (json.containsKey("enable")) {
                String enable = json.getString("enable");
                if ("1".equals(enable)) {
                    SdkCore.setFloatMenuVisible(true);
                } else {
                    SdkCore.setFloatMenuVisible(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the parsed object. An empty, "null" or "{}" param clears it with null, while
     * unparsable JSON leaves the stored value unchanged. The page gets no reply.
     */
    private static void setLoginInfo(WebView webView, String param, String callback) {
        if (!isEmptyJson(param)) {
            try {
                JSONObject json = JSONObject.parseObject(param);
                if (!json.isEmpty()) {
                    SdkCore.setLoginInfo(json);
                } else {
                    SdkCore.setLoginInfo(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            SdkCore.setLoginInfo(null);
        }
    }

    /**
     * Same pattern as setLoginInfo: a non-empty object is stored, empty input clears it, and parse
     * errors change nothing.
     */
    private static void setRegisterInfo(WebView webView, String param, String callback) {
        if (!isEmptyJson(param)) {
            try {
                JSONObject json = JSONObject.parseObject(param);
                if (!json.isEmpty()) {
                    SdkCore.setRegisterInfo(json);
                } else {
                    SdkCore.setRegisterInfo(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            SdkCore.setRegisterInfo(null);
        }
    }

    /**
     * Forwards a non-empty object, or null for empty, "null" or "{}" input. The cast fixes the
     * static type of the null argument as JSONObject.
     */
    private static void handlePayResult(WebView webView, String param, String callback) {
        if (!isEmptyJson(param)) {
            try {
                JSONObject json = JSONObject.parseObject(param);
                if (!json.isEmpty()) {
                    SdkCore.handlePayResult(json);
                } else {
                    SdkCore.handlePayResult((JSONObject) null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            SdkCore.handlePayResult((JSONObject) null);
        }
    }

    /**
     * A non-empty object sets the token and replies "登录成功". Empty, "null" or "{}" input clears it
     * and replies "退出成功". Both replies carry code 1, and unparsable JSON gets no reply at all.
     */
    private static void setTokenInfo(WebView webView, String param, String callback) {
        if (!isEmptyJson(param)) {
            try {
                JSONObject json = JSONObject.parseObject(param);
                if (!json.isEmpty()) {
                    SdkCore.setTokenInfo(json);
                    sendSuccessResult(webView, callback, "登录成功", null);
                } else {
                    SdkCore.setTokenInfo((JSONObject) null);
                    sendSuccessResult(webView, callback, "退出成功", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            SdkCore.setTokenInfo((JSONObject) null);
            sendSuccessResult(webView, callback, "退出成功", null);
        }
    }

    /**
     * Writes the "text" field to the clipboard, then checks hasText: code 1 echoing the text if
     * the clipboard has text, code 0 otherwise. This catch takes any Exception, so a clipboard
     * failure is also swallowed without a reply.
     */
    private static void setClipboard(Context context, WebView webView, String param, String callback) {
        if (isEmptyJson(param)) {
            return;
        }
        try {
            JSONObject json = JSONObject.parseObject(param);
            if (json.isEmpty()) {
                return;
            }
            if (json.containsKey("text")) {
                String text = json.getString("text");
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
                if (clipboard.hasText()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("text", text);
                    sendSuccessResult(webView, callback, "成功", map);
                } else {
                    sendErrorResult(webView, callback, "失败", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply depends only on the boolean SdkCore.takeScreenshot returns.
     */
    private static void screenshot(WebView webView, String callback) {
        if (SdkCore.takeScreenshot(webView)) {
            sendSuccessResult(webView, callback, "截屏成功", null);
        } else {
            sendErrorResult(webView, callback, "截屏失败", null);
        }
    }

    /**
     * Each script runs on the main looper, directly when already on it and posted otherwise. From
     * KitKat onward evaluateJavascript is used and its returned value discarded; older versions
     * load the script as a URL, which is why callers prefix scripts with "javascript:".
     */
    private static void runJavascript(final WebView webView, final String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                });
            }
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                webView.loadUrl(script);
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            }
        }
    }

    /**
     * Example: callback "cb" gives javascript:cb(<Result JSON>). The callback name is inserted
     * exactly as received from the URL.
     */
    private static void invokeJsCallback(WebView webView, String callback, String msg) {
        runJavascript(webView, "javascript:" + callback + "(" + msg + ")");
    }

    /**
     * Code 1 marks success; data such as a map with a "text" key is serialized inside the Result.
     */
    private static void sendSuccessResult(WebView webView, String callback, String msg, Object data) {
        Result result = new Result();
        result.setCode(1);
        result.setMsg(msg);
        result.setData(data);
        try {
            invokeJsCallback(webView, callback, JSONObject.toJSONString(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 0 marks failure; otherwise it builds and sends the Result exactly as sendSuccessResult
     * does.
     */
    private static void sendErrorResult(WebView webView, String callback, String msg, Object data) {
        Result result = new Result();
        result.setCode(0);
        result.setMsg(msg);
        result.setData(data);
        try {
            invokeJsCallback(webView, callback, JSONObject.toJSONString(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats null, "" and the literal string "null" as no input. "{}" passes this check and is
     * caught by the json.isEmpty checks in each handler.
     */
    private static boolean isEmptyJson(String param) {
        return TextUtils.isEmpty(param) || "null".equals(param);
    }

    /**
     * Implemented by the WebView's host to react when the page closes through closeView or quit.
     */
    public interface CloseListener {
        public void onClose();
    }
}
