/*
 * Static hub that a game calls for init, login, pay, role reporting, logout and quit, and that
 * routes results back to the game's listeners. All state is shared in static fields: the
 * application context, the first Activity seen, the preferences store, one listener per operation,
 * and at most one instance of each web dialog. The usual order is setApplicationOnCreate, which
 * loads the media-tracking setup, then init, which stores the app id and opens SplashActivity,
 * then initReport, which posts device data and stores the server's URLs. Until initReport
 * succeeds, the guarded operations fail with the "initialize first" message. Results come back
 * through setTokenInfo, handlePayResult and notifyQuit, which update config, fire listeners and,
 * when enabled, MediaTrack.
 */
package com.wk.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wk.sdk.entity.WkPayRequest;
import com.wk.sdk.entity.WkReportDataRequest;
import com.wk.sdk.listener.WkListener;
import com.wk.sdk.ui.BaseDialog;
import com.wk.sdk.ui.CustomWebDialog;
import com.wk.sdk.ui.FloatMenuView;
import com.wk.sdk.ui.LoginDialog;
import com.wk.sdk.ui.NoticeDialog;
import com.wk.sdk.ui.SplashActivity;
import com.wk.sdk.utils.HttpUtil;
import com.wk.sdk.utils.MediaTrack;
import com.wk.sdk.utils.ScreenshotUtil;
import com.wk.sdk.utils.SdkPreferences;
import com.wk.sdk.utils.SdkUtils;
import com.wk.sdk.utils.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

public class SdkCore {

    /**
     * Application-level context used for toasts, network checks and device queries. It is filled
     * by whichever capture point runs first (setContext, the lifecycle hooks, initSdk).
     * setApplicationOnCreate is the one writer that overwrites it unconditionally.
     */
    private static Context appContext;
    /**
     * First Activity handed to any method. Every assignment in this class is guarded by a null
     * check, so once set it is never replaced, and nothing here resets it.
     */
    private static Activity currentActivity;

    /**
     * Preferences singleton holding the app id, token and server URLs. It is created by
     * setApplicationOnCreate or initSdk. initReport, setTokenInfo, checkLogin and logout
     * dereference it without a null check, so one of those two must have run first.
     */
    public static SdkPreferences config;

    /**
     * Each dialog field holds at most one live instance. Its dismiss listener sets it back to
     * null, so the next request builds a fresh dialog with the current URL. quitDialog is also a
     * LoginDialog, but it is loaded with the exit URL.
     */
    public static LoginDialog loginDialog;
    public static LoginDialog quitDialog;
    public static CustomWebDialog payDialog;
    /**
     * Shared by showCustomPage and showFloatMenu, so at most one of those two pages exists at a
     * time.
     */
    public static CustomWebDialog customDialog;
    public static NoticeDialog noticeDialog;
    public static FloatMenuView floatMenu;

    /**
     * Set to true only in initReport's success path. No method in this class sets it back to
     * false.
     */
    private static boolean initialized = false;
    /**
     * Taken from the "loginCloseBtn" init parameter and exposed through isLoginCloseEnabled. It
     * defaults to true when the parameter is absent.
     */
    private static boolean loginCloseEnabled = true;

    /**
     * Becomes true only when setApplicationOnCreate finds an enabled tracking config with
     * platform, appid and channel all non-empty. Every MediaTrack call in this class is gated by
     * this flag.
     */
    private static boolean mediaTrackEnabled = false;
    private static String mediaPlatform = "";
    private static String mediaAppId = "";
    private static String mediaAppKey = "";
    private static String mediaAppName = "";
    private static String mediaChannel = "";

    /**
     * Listeners are replaced only by a non-null argument, so once registered they cannot be
     * cleared through the setters. Each callback reads the field at the moment it fires.
     */
    private static WkListener initListener;
    private static WkListener loginListener;
    private static WkListener logoutListener;
    private static WkListener payListener;
    private static WkListener quitListener;
    private static WkListener reportListener;

    /**
     * Pending chooser results keyed by request code. Each entry is removed when its result
     * arrives, so a callback runs at most once.
     */
    private static HashMap<Integer, ActivityResultCallback> activityCallbacks = new HashMap<Integer, ActivityResultCallback>();

    public interface ActivityResultCallback { void onActivityResult(int requestCode, int resultCode, Intent data); }

    /**
     * remove returns null for a request code that was never registered. The call then throws, and
     * the catch prints the error, so unknown codes end up ignored.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try { ActivityResultCallback callback = activityCallbacks.remove(requestCode); callback.onActivityResult(requestCode, resultCode, data); } catch (Exception e) { e.printStackTrace(); }
    }

    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void setContext(Context context) {
        if (appContext == null) {
            // An Application context is kept as it is. Any other context is reduced to its
            // application context, so this static field never holds an Activity. context must be
            // non-null while appContext is still unset.
            if (context instanceof Application) { appContext = context; } else { appContext = context.getApplicationContext(); }
        }
        // Only an Activity can become currentActivity. An Application passed here leaves it
        // untouched.
        if (currentActivity == null) { if (context != null && context instanceof Activity) { currentActivity = (Activity) context; } }
    }

    public static void handleNewIntent(Intent data) {
    }

    public static void startChooserForResult(Intent intent, int requestCode, ActivityResultCallback callback) {

        // The callback is registered before the launch so that handleActivityResult can find it.
        // If currentActivity is null, nothing launches and the entry stays in the map.
        activityCallbacks.put(requestCode, callback);

        if (currentActivity != null) {

            try {
                // Wraps the caller's intent in the system chooser and waits for the result under
                // the same request code.
                currentActivity.startActivityForResult(Intent.createChooser(intent, "选择操作"), requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onConfigChanged(Configuration newConfig) {
    }

    /**
     * 充值结果
     *
     * @param resultPayInfo resultPayInfo
     */
    public static void handlePayResult(JSONObject resultPayInfo) {
        SdkUtils.log("resultPayInfo");

        // A missing, empty or null result, or one without a non-empty "code", is reported to
        // payListener with the parse-error message and goes no further.
        if (resultPayInfo == null || resultPayInfo.isEmpty() || !resultPayInfo.containsKey("code") || TextUtils.isEmpty(resultPayInfo.getString("code"))) {
            if (payListener != null) {
                payListener.internalFailed("数据解析异常，请联系客服");
            }
            return;
        }

        // Code 1 is the only success value. Any other code forwards the server's "msg" to
        // payListener.internalFailed.
        if (resultPayInfo.getIntValue("code") == 1) {
            if (payListener != null) {
                // The game is told about success before the order amount is parsed, so a malformed
                // "data" block only affects tracking, never the listener result.
                payListener.internalSuccess(resultPayInfo.getString("msg"));
            }

            try {
                if (!resultPayInfo.containsKey("data")) {
                    return;
                }

                // Whole units are taken by cutting at the last dot. For example, "68.00" has its
                // dot at index 2 and becomes "68", so 68. "1.5" becomes 1, and "0.99" becomes 0.
                final String orderAmountStr = resultPayInfo.getJSONObject("data").getString("orderamount");

                Integer orderAmount = 0;
                if (!TextUtils.isEmpty(orderAmountStr)) {
                    int dotIndex = orderAmountStr.lastIndexOf(".");
                    try {
                        // A value that is not numeric, such as "abc", throws here and is caught,
                        // so orderAmount stays 0 and the amount check below returns.
                        orderAmount = Integer.valueOf(dotIndex != -1 ? orderAmountStr.substring(0, dotIndex) : orderAmountStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Zero or negative amounts are never sent to tracking. This includes amounts under
                // one unit, such as "0.99".
                if (orderAmount <= 0) {
                    return;
                }

                if (!mediaTrackEnabled) {
                    return;
                }

                try {
                    MediaTrack.pay(orderAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (payListener != null) {
                payListener.internalFailed(resultPayInfo.getString("msg"));
            }
        }
    }

    /**
     * Result callback passed to initReport. It fires alongside initListener on each outcome,
     * except that the offline/invalid-URL branch tells only this callback.
     */
    public interface MessageCallback {
        void onSuccess(String msg);

        void onFailure(String msg);
    }

    /**
     * 初始化
     */
    public static void initReport(final MessageCallback callback) {
        SdkUtils.log("initReport start");

        // The activation event is sent first, even when the init request below is never made
        // because the device is offline.
        if (mediaTrackEnabled) {
            try {
                MediaTrack.activate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String url = UrlBuilder.getInitUrl();

        // Without network or a usable init URL, the user sees a toast and only the callback is
        // failed. initListener is not notified in this branch.
        if (!SdkUtils.isNetworkConnected(appContext) || !SdkUtils.isValidUrl(url)) {
            SdkUtils.toast(appContext, "网络连接失败，请稍后重试！");
            if (callback != null) {
                callback.onFailure("网络连接失败，请稍后重试！");
            }
            return;
        }

        // Request body for the init call: app credentials, channel, SDK and app versions, package
        // name, and device, carrier, network and OS identifiers. Each value comes from config or
        // SdkUtils.
        HashMap<String, String> param = new HashMap<>();
        param.put("appid", config.getAppId());
        param.put("apptoken", config.getAppToken());
        param.put("cid", SdkUtils.getChannelId(appContext));
        param.put("sdk_version", SdkUtils.getSdkVersion());
        param.put("app_version", SdkUtils.getAppVersion(appContext));
        param.put("app_package_name", SdkUtils.getPackageName(appContext));
        param.put("device_android_id", SdkUtils.getAndroidId(appContext));
        param.put("device_android_oaid", config.getDeviceOaid());
        param.put("device_android_imei", SdkUtils.getImei(appContext));
        param.put("device_android_imsi", SdkUtils.getImsi(appContext));
        param.put("device_android_meid", SdkUtils.getMeid(appContext));
        param.put("device_serial_number", SdkUtils.getSerialNumber());
        param.put("device_sim_serial_number", SdkUtils.getSimSerialNumber(appContext));
        param.put("device_mac", SdkUtils.getMacAddress(appContext));
        param.put("device_resolution", SdkUtils.getScreenWidth(appContext) + "x" + SdkUtils.getScreenHeight(appContext));
        param.put("device_carrier", SdkUtils.getCarrier(appContext));
        param.put("device_network", SdkUtils.getNetworkType(appContext));
        param.put("device_brand", SdkUtils.getBrand());
        param.put("device_name", SdkUtils.getDeviceName());
        param.put("device_simulator", SdkUtils.isSimulator(appContext));
        param.put("os_name", SdkUtils.getOsName());
        param.put("os_version", SdkUtils.getOsVersion());

        // The user agent is rebuilt from device id plus app signature before each request.
        // reportData and logout repeat the same step.
        HttpUtil.initClient().setUserAgent(SdkUtils.getDeviceId(appContext) + SdkUtils.getAppSign(appContext));
        HttpUtil.post(url, param, new HttpUtil.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject resultInitReportInfo = JSONObject.parseObject(data);
                    // Success needs a non-empty object and a code of 1. Anything else shows
                    // "code:msg" in a toast and fails both the callback and initListener with the
                    // server message.
                    if (!resultInitReportInfo.isEmpty() && resultInitReportInfo.getIntValue("code") == 1) {
                        SdkUtils.log("initReport success");
                        // A success without "data" still marks the SDK initialized, and the
                        // previously stored URLs and settings stay in place.
                        if (resultInitReportInfo.containsKey("data")) {
                            // Login, quit, logout, pay and role-report URLs are stored in config.
                            // The UrlBuilder getters used by the other operations read them from
                            // there.
                            config.setLoginUrl(resultInitReportInfo.getJSONObject("data").getString("loginUrl"));
                            config.setExitUrl(resultInitReportInfo.getJSONObject("data").getString("quitUrl"));
                            config.setLogoutUrl(resultInitReportInfo.getJSONObject("data").getString("logoutUrl"));
                            config.setPayUrl(resultInitReportInfo.getJSONObject("data").getString("payUrl"));
                            config.setReportDataUrl(resultInitReportInfo.getJSONObject("data").getString("reportDataUrl"));

                            // The float-menu, update and notice blocks are each optional. A block
                            // that is missing leaves the matching stored settings unchanged.
                            if (resultInitReportInfo.getJSONObject("data").containsKey("floatMenuConfig")) {
                                // displayStatus is read back in setTokenInfo, where the value 1
                                // makes the float menu appear after login.
                                int displayStatus = resultInitReportInfo.getJSONObject("data").getJSONObject("floatMenuConfig").getIntValue("displayStatus");
                                config.setFloatMenuDisplayStatus(displayStatus);
                                String menuUrl = resultInitReportInfo.getJSONObject("data").getJSONObject("floatMenuConfig").getString("menuUrl");
                                config.setFloatMenuUrl(menuUrl);
                            }

                            if (resultInitReportInfo.getJSONObject("data").containsKey("updateConfig")) {
                                String updateVersion = resultInitReportInfo.getJSONObject("data").getJSONObject("updateConfig").getString("version");
                                config.setUpdateVersion(updateVersion);
                                int updateForce = resultInitReportInfo.getJSONObject("data").getJSONObject("updateConfig").getIntValue("force");
                                config.setUpdateForce(updateForce);
                                String updateRemark = resultInitReportInfo.getJSONObject("data").getJSONObject("updateConfig").getString("remark");
                                config.setUpdateRemark(updateRemark);
                                String updateDownloadUrl = resultInitReportInfo.getJSONObject("data").getJSONObject("updateConfig").getString("downloadUrl");
                                config.setUpdateDownloadUrl(updateDownloadUrl);
                                int updateStatus = resultInitReportInfo.getJSONObject("data").getJSONObject("updateConfig").getIntValue("status");
                                config.setUpdateStatus(updateStatus);
                            }

                            if (resultInitReportInfo.getJSONObject("data").containsKey("noticeConfig")) {
                                String noticeUrl = resultInitReportInfo.getJSONObject("data").getJSONObject("noticeConfig").getString("noticeUrl");
                                config.setNoticeUrl(noticeUrl);
                                int noticeStatus = resultInitReportInfo.getJSONObject("data").getJSONObject("noticeConfig").getIntValue("displayStatus");
                                config.setNoticeStatus(noticeStatus);
                            }
                        }

                        // The flag is raised only after config is updated, so any operation
                        // unlocked by it already sees the new URLs. callback is notified before
                        // initListener.
                        initialized = true;
                        if (callback != null) {
                            callback.onSuccess(resultInitReportInfo.getString("msg"));
                        }
                        if (initListener != null) {
                            initListener.internalSuccess(resultInitReportInfo.getString("msg"));
                        }
                    } else {
                        SdkUtils.log("initReport error");
                        SdkUtils.toast(appContext, resultInitReportInfo.getString("code") + ":" + resultInitReportInfo.getString("msg"));
                        if (callback != null) {
                            callback.onFailure(resultInitReportInfo.getString("msg"));
                        }
                        if (initListener != null) {
                            initListener.internalFailed(resultInitReportInfo.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported to both receivers with the generic parse-error
                    // message rather than the server text.
                    SdkUtils.log("initReport parse error");
                    if (callback != null) {
                        callback.onFailure("数据解析异常，请联系客服");
                    }
                    if (initListener != null) {
                        initListener.internalFailed("数据解析异常，请联系客服");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // Transport failures reach both receivers as the network-error message. No toast
                // is shown on this path.
                SdkUtils.log("initReport error");
                if (callback != null) {
                    callback.onFailure("网络连接失败，请稍后重试！");
                }
                if (initListener != null) {
                    initListener.internalFailed("网络连接失败，请稍后重试！");
                }
                e.printStackTrace();
            }
        });
    }

    /**
     * 游戏角色信息上报
     *
     * @param request  request
     * @param listener 返回参数对象
     */
    public static void reportData(WkReportDataRequest request, WkListener listener) {

        // A non-null listener replaces the stored one. A null argument reuses whichever listener
        // an earlier call left behind.
        if (listener != null) {
            reportListener = listener;
        }

        // Checks stop at the first failure, in this order: initialized, uid, roleId, roleName,
        // roleLevel, serverId. request must be non-null because its getters are called directly.
        if (!isInitialized()) {
            if (reportListener != null) {
                reportListener.internalFailed("请先完成初始化，再进行操作！");
            }
            return;
        }

        if (TextUtils.isEmpty(request.getUid())) {
            if (reportListener != null) {
                reportListener.internalFailed("用户UID不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(request.getRoleId())) {
            if (reportListener != null) {
                reportListener.internalFailed("游戏角色ID不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(request.getRoleName())) {
            if (reportListener != null) {
                reportListener.internalFailed("游戏角色名称不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(request.getRoleLevel())) {
            if (reportListener != null) {
                reportListener.internalFailed("游戏角色等级不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(request.getServerId())) {
            if (reportListener != null) {
                reportListener.internalFailed("游戏区服ID不能为空");
            }
            return;
        }

        final String url = UrlBuilder.getReportDataUrl();

        if (!SdkUtils.isNetworkConnected(appContext) || !SdkUtils.isValidUrl(url)) {
            if (reportListener != null) {
                reportListener.internalFailed("网络连接失败，请稍后重试！");
            }
            return;
        }

        // Only these five role fields are sent. The server's keys are the lower-case names shown.
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", request.getUid());
        param.put("roleid", request.getRoleId());
        param.put("rolename", request.getRoleName());
        param.put("rolelevel", request.getRoleLevel());
        param.put("serverid", request.getServerId());

        HttpUtil.initClient().setUserAgent(SdkUtils.getDeviceId(appContext) + SdkUtils.getAppSign(appContext));
        // The callbacks read the reportListener field when the response arrives. If another
        // reportData call installs a new listener before then, the new listener receives this
        // result.
        HttpUtil.post(url, param, new HttpUtil.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject resultReportDataInfo = JSONObject.parseObject(data);
                    if (!resultReportDataInfo.isEmpty() && resultReportDataInfo.getIntValue("code") == 1) {
                        SdkUtils.log("reportData success");
                        if (reportListener != null) {
                            reportListener.internalSuccess(resultReportDataInfo.getString("msg"));
                        }
                    } else {
                        SdkUtils.log("reportData error");
                        if (reportListener != null) {
                            reportListener.internalFailed(resultReportDataInfo.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    SdkUtils.log("reportData parse error");
                    if (reportListener != null) {
                        reportListener.internalFailed("数据解析异常，请联系客服");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                SdkUtils.log("reportData error");
                if (reportListener != null) {
                    reportListener.internalFailed("网络连接失败，请稍后重试！");
                }
                e.printStackTrace();
            }
        });
    }

    /**
     * 判断登录状态
     *
     * @param listener 返回参数对象
     */
    public static void checkLogin(WkListener listener) {
        // Without a listener there is nowhere to report, so the method returns silently.
        if (listener == null) {
            return;
        }

        if (!isInitialized()) {
            listener.internalFailed("请先完成初始化，再进行操作！");
            return;
        }

        // Answers from the locally stored token through config.isTokenValid. No request is sent to
        // the server.
        if (config.isTokenValid()) {
            listener.internalSuccess("已经登录");
        } else {
            listener.internalFailed("没有登录");
        }
    }

    /**
     * 显示自定义页面
     *
     * @param url URL
     */
    public static void showCustomPage(String url) {
        // Without initialization the user gets a toast, because this method has no listener to
        // fail.
        if (!isInitialized()) {
            SdkUtils.toast(appContext, "请先完成初始化，再进行操作！");
            return;
        }

        if (currentActivity == null) {
            return;
        }

        // The url is used only when a new dialog is built. If a custom page or the float menu is
        // already showing, that dialog is shown again and this url is ignored.
        if (customDialog == null) {
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_URL", url);
            customDialog = new CustomWebDialog(currentActivity, BaseDialog.DialogType.CUSTOM, bundle);
            // Clearing the field on dismiss lets the next call build a dialog with its own URL.
            customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    customDialog = null;
                }
            });
        }
        if (customDialog != null) {
            customDialog.show();
        }
    }

    /**
     * 截屏
     *
     * @param view view
     */
    public static boolean takeScreenshot(View view) {
        // Returns whatever ScreenshotUtil reports for the dialog it opens, or false when no
        // Activity has been captured yet.
        if (currentActivity != null) {
            return ScreenshotUtil.showScreenshotDialog(currentActivity, view);
        }
        return false;
    }

    /**
     * 充值
     *
     * @param activity activity
     * @param request  request
     */
    private static void startPay(Activity activity, WkPayRequest request) {
        // Reached only through pay, which guarantees the main thread. Each failure goes to
        // payListener if one is registered, otherwise to a toast.
        SdkUtils.log("pay start");

        if (!isInitialized()) {
            if (payListener != null) {
                payListener.internalFailed("请先完成初始化，再进行操作！");
            } else {
                SdkUtils.toast(appContext, "请先完成初始化，再进行操作！");
            }
            return;
        }

        if (activity == null) {
            if (payListener != null) {
                payListener.internalFailed("activity不能为null");
            } else {
                SdkUtils.toast(appContext, "activity不能为null");
            }
            return;
        }

        // Validation order is uid, cpOrderId, goodsName, money, serverId. The first empty field
        // ends the call.
        if (TextUtils.isEmpty(request.getUid())) {
            if (payListener != null) {
                payListener.internalFailed("用户UID不能为空");
            } else {
                SdkUtils.toast(appContext, "用户UID不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(request.getCpOrderId())) {
            if (payListener != null) {
                payListener.internalFailed("开发商订单ID不能为空");
            } else {
                SdkUtils.toast(appContext, "开发商订单ID不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(request.getGoodsName())) {
            if (payListener != null) {
                payListener.internalFailed("商品名称不能为空");
            } else {
                SdkUtils.toast(appContext, "商品名称不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(request.getMoney())) {
            if (payListener != null) {
                payListener.internalFailed("充值金额不能为空");
            } else {
                SdkUtils.toast(appContext, "充值金额不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(request.getServerId())) {
            if (payListener != null) {
                payListener.internalFailed("游戏区服ID不能为空");
            } else {
                SdkUtils.toast(appContext, "游戏区服ID不能为空");
            }
            return;
        }

        // The paying Activity becomes currentActivity only when none was captured before.
        if (currentActivity == null) {
            currentActivity = activity;
        }

        // While a pay dialog is open, a second pay call just shows it again. The new request is
        // ignored, and the URL still carries the first order.
        if (payDialog == null) {
            // The order fields are encoded into the pay page URL by UrlBuilder.buildPayUrl.
            String url = UrlBuilder.buildPayUrl(request);
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_URL", url);
            payDialog = new CustomWebDialog(activity, BaseDialog.DialogType.PAY, bundle);
            // Cancelling, for example with the back key, reports internalCancel to payListener.
            // Because a cancelled dialog is also dismissed, the field below is cleared either way.
            payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onPayCancel();
                }
            });
            payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    payDialog = null;
                }
            });
        }
        if (payDialog != null) {
            payDialog.show();
        }
    }

    /**
     * 初始化SDK参数
     *
     * @param activity activity
     * @param params   params
     */
    public static void init(final Activity activity, final Map<String, Object> params) {
        // UI work must run on the main thread, so an off-main call is posted to the main looper.
        // In that case init returns before initSdk has run.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initSdk(activity, params);
                }
            });
        } else {
            initSdk(activity, params);
        }
    }

    public static void destroyDialogs(Context context) {

        // The float menu is destroyed first, then each dialog is cancelled and its field cleared.
        if (floatMenu != null) {
            floatMenu.destroy();
            floatMenu = null;
        }
        if (loginDialog != null) {
            // cancel() fires the cancel listeners, so destroying an open login or pay dialog
            // reports a cancel to loginListener or payListener.
            loginDialog.cancel();
            loginDialog = null;
        }
        if (quitDialog != null) {
            quitDialog.cancel();
            quitDialog = null;
        }
        if (payDialog != null) {
            payDialog.cancel();
            payDialog = null;
        }
        if (customDialog != null) {
            customDialog.cancel();
            customDialog = null;
        }
        if (noticeDialog != null) {
            noticeDialog.cancel();
            noticeDialog = null;
        }
    }

    /**
     * 手动账号登录
     *
     * @param data 返回数据对象
     */
    public static void setLoginInfo(JSONObject data) {
        SdkUtils.log("setLoginInfo");

        // Only the presence of a non-empty "code" is checked. Its value is not compared, so any
        // code leads to a tracked login event.
        if (data == null || data.isEmpty() || !data.containsKey("code") || TextUtils.isEmpty(data.getString("code"))) {
            return;
        }

        if (mediaTrackEnabled) {
            try {
                MediaTrack.login();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取登录令牌
     *
     * @param listener 返回参数对象
     */
    public static void getLoginInfo(WkListener listener) {
        if (listener == null) {
            return;
        }

        if (!isInitialized()) {
            listener.internalFailed("请先完成初始化，再进行操作！");
            return;
        }

        // The token comes from local storage, and its expiry is not checked here. checkLogin is
        // the method that applies isTokenValid.
        final String token = config.getAppToken();
        final long expires = config.getAppTokenExpires();

        if (TextUtils.isEmpty(token)) {
            listener.internalFailed("没有登录");
            return;
        }

        // Unlike most callbacks, which pass a message string, this success passes a map with
        // "token" and the stored expiry as a decimal string.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("expires", String.valueOf(expires));

        listener.internalSuccess(params);
    }

    public static void setFloatMenuVisible(boolean visible) {
        // Has no effect until startLogin has created the float menu.
        if (floatMenu != null) {
            if (visible) {
                floatMenu.show();
            } else {
                floatMenu.hide();
            }
        }
    }

    /**
     * 登录
     *
     * @param activity activity
     */
    public static void login(final Activity activity) {
        // Same main-thread handoff as init. Login UI is always built on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startLogin(activity);
                }
            });
        } else {
            startLogin(activity);
        }
    }

    /**
     * 充值
     *
     * @param activity activity
     * @param request  request
     */
    public static void pay(final Activity activity, final WkPayRequest request) {
        // Same main-thread handoff as init, so startPay always runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startPay(activity, request);
                }
            });
        } else {
            startPay(activity, request);
        }
    }

    /**
     * 初始化
     *
     * @param activity activity
     * @param params   params
     */
    private static void initSdk(Activity activity, Map<String, Object> params) {
        SdkUtils.log("init start");

        // A null activity only produces a log line. No listener or toast reports it, and no state
        // changes.
        if (activity == null) {
            SdkUtils.log("activity不能为null");
            return;
        } else if (currentActivity == null) {
            currentActivity = activity;
        }

        if (appContext == null) {
            // When no context was captured earlier, the Activity itself is stored. The config
            // lookup below still asks it for its application context.
            appContext = activity;
        }

        if (appContext == null) {
            SdkUtils.log("activity不能为null");
        }

        // Without params the SDK cannot learn its app id, so the user sees a toast and the splash
        // screen is not opened.
        if (params == null) {
            SdkUtils.log("请先完成初始化，再进行操作！");
            SdkUtils.toast(appContext, "请先完成初始化，再进行操作！");
            return;
        }

        config = SdkPreferences.getInstance(appContext.getApplicationContext());

        if (params.get("appid") != null) {
            // The app id may be any object type; its toString() form is stored.
            final String appId = params.get("appid").toString();
            config.setAppId(appId);
        }

        if (params.get("loginCloseBtn") != null) {
            // The value is cast directly, so "loginCloseBtn" must be a Boolean.
            loginCloseEnabled = (boolean) params.get("loginCloseBtn");
        }

        // initSdk does not set the initialized flag. It only stores settings and opens the splash
        // screen.
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 停止跟踪
     *
     * @param context context
     */
    public static void onPause(Context context) {
        // Same context capture as setContext. context must be non-null while appContext is unset.
        if (appContext == null) {
            if (context instanceof Application) { appContext = context; } else { appContext = context.getApplicationContext(); }
        }

        if (currentActivity == null) {
            if (context != null && context instanceof Activity) { currentActivity = (Activity) context; }
        }

        // The pause event is forwarded to tracking with the given context. Tracking errors are
        // printed and swallowed.
        if (mediaTrackEnabled) {
            try {
                MediaTrack.onPause(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 手动账号注册
     *
     * @param data 返回数据对象
     */
    public static void setRegisterInfo(JSONObject data) {
        SdkUtils.log("setRegisterInfo");

        if (data == null || data.isEmpty() || !data.containsKey("code") || TextUtils.isEmpty(data.getString("code"))) {
            return;
        }

        // The account type drives the tracking event. Without it, no register event is sent.
        String accountType = "";

        try {
            if (data.containsKey("data")) {
                // A "data" field that is not a JSON object throws and is caught, which leaves
                // accountType empty.
                accountType = data.getJSONObject("data").getString("accountType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(accountType)) {
            return;
        }

        if (mediaTrackEnabled) {
            try {
                MediaTrack.register(accountType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置初始化监听
     *
     * @param listener listener
     */
    public static void setInitListener(WkListener listener) {
        // Null is ignored, so an already registered init listener stays in place.
        if (listener != null) {
            initListener = listener;
        }
    }

    /**
     * 登录
     *
     * @param activity activity
     */
    private static void startLogin(Activity activity) {
        // Reached only through login on the main thread. Failures go to loginListener if one is
        // registered, otherwise to a toast.
        SdkUtils.log("login start");

        if (!isInitialized()) {
            if (loginListener != null) {
                loginListener.internalFailed("请先完成初始化，再进行操作！");
            } else {
                SdkUtils.toast(appContext, "请先完成初始化，再进行操作！");
            }
            return;
        }

        if (activity == null) {
            if (loginListener != null) {
                loginListener.internalFailed("activity不能为null");
            } else {
                SdkUtils.toast(appContext, "activity不能为null");
            }
            return;
        }

        if (currentActivity == null) {

            currentActivity = activity;
        }

        // The float menu is built once, on currentActivity, which may be a different Activity from
        // the one hosting the login dialog. It stays hidden until setTokenInfo shows it.
        if (currentActivity != null && floatMenu == null) {

            floatMenu = new FloatMenuView(currentActivity);
        }

        // While a login dialog exists, repeated login calls just show it again. The login URL is
        // read only when it is first built.
        if (loginDialog == null) {
            String url = UrlBuilder.getLoginUrl();
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_URL", url);
            loginDialog = new LoginDialog(activity, BaseDialog.DialogType.LOGIN, bundle);
            // Backing out of the dialog reports internalCancel to loginListener through
            // onLoginCancel.
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onLoginCancel();
                }
            });
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loginDialog = null;
                }
            });
        }
        if (loginDialog != null) {
            loginDialog.show();
        }
    }

    /**
     * 记录上下文
     *
     * @param context context
     */
    public static void onRestart(Context context) {
        // Same context capture as setContext. It only fills fields that are still null.
        if (appContext == null) {
            if (context instanceof Application) { appContext = context; } else { appContext = context.getApplicationContext(); }
        }

        if (currentActivity == null) {
            if (context != null && context instanceof Activity) { currentActivity = (Activity) context; }
        }
    }

    /**
     * SDK回调登录数据
     *
     * @param data 返回数据对象
     */
    public static void setTokenInfo(JSONObject data) {
        SdkUtils.log("setTokenInfo");

        // Data that is missing or has no non-empty "token" is treated as a logout: the stored
        // token is cleared and logoutListener is told logout succeeded. config must already exist.
        if (data == null || data.isEmpty() || !data.containsKey("token") || TextUtils.isEmpty(data.getString("token"))) {

            config.clearToken();

            if (logoutListener != null) {
                logoutListener.internalSuccess("注销成功");
            }
            return;
        }

        try {

            config.setAppToken(data.getString("token"));
            // The expiry is stored as a long, while the listener below receives the raw "expires"
            // string as sent.
            config.setAppTokenExpires(data.getLongValue("expires"));

            // The server's float-menu status of 1 reveals the menu once a token arrives, provided
            // startLogin has already created it.
            if (config.getFloatMenuDisplayStatus() == 1 && floatMenu != null) {
                floatMenu.show();
            }

            if (loginListener != null) {
                Map<String, String> params = new HashMap<>();
                params.put("token", data.getString("token"));
                params.put("expires", data.getString("expires"));
                loginListener.internalSuccess(params);
            }

            SdkUtils.log("setTokenInfo success");
        } catch (Exception e) {
            // Any failure while storing the token or notifying is reported as a parse error to
            // loginListener. The token may already have been stored by then.
            SdkUtils.log("setTokenInfo error");
            if (loginListener != null) {
                loginListener.internalFailed("数据解析异常，请联系客服");
            }
            e.printStackTrace();
        }
    }

    /**
     * 设置登录监听
     *
     * @param listener listener
     */
    public static void setLoginListener(WkListener listener) {
        // Null is ignored, so an already registered login listener is kept.
        if (listener != null) {
            loginListener = listener;
        }
    }

    /**
     * 获取当前Activity
     */
    public static Activity getActivity() {
        // Returns the first captured Activity, or null if none has been captured yet.
        return currentActivity;
    }

    /**
     * 退出
     *
     * @param activity activity
     */
    private static void startQuit(Activity activity) {
        // Reached only through quit on the main thread. Failures go to quitListener if one is
        // registered, otherwise to a toast.
        SdkUtils.log("quit start");

        if (!isInitialized()) {
            if (quitListener != null) {
                quitListener.internalFailed("请先完成初始化，再进行操作！");
            } else {
                SdkUtils.toast(appContext, "请先完成初始化，再进行操作！");
            }
            return;
        }

        if (activity == null) {
            if (quitListener != null) {
                quitListener.internalFailed("activity不能为null");
            } else {
                SdkUtils.toast(appContext, "activity不能为null");
            }
            return;
        }

        if (currentActivity == null) {
            currentActivity = activity;
        }

        // The exit page is hosted in a LoginDialog. It has no cancel listener, so closing it does
        // not notify quitListener. Only notifyQuit reports a confirmed exit.
        if (quitDialog == null) {
            String url = UrlBuilder.getExitUrl();
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_URL", url);
            quitDialog = new LoginDialog(activity, BaseDialog.DialogType.LOGIN, bundle);
            quitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    quitDialog = null;
                }
            });
        }
        if (quitDialog != null) {
            quitDialog.show();
        }
    }

    /**
     * 恢复跟踪
     *
     * @param context context
     */
    public static void onResume(Context context) {
        // Same context capture as setContext, followed by the resume event for tracking.
        if (appContext == null) {
            if (context instanceof Application) { appContext = context; } else { appContext = context.getApplicationContext(); }
        }

        if (currentActivity == null) {
            if (context != null && context instanceof Activity) { currentActivity = (Activity) context; }
        }

        if (mediaTrackEnabled) {
            try {
                MediaTrack.onResume(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置注销监听
     *
     * @param listener listener
     */
    public static void setLogoutListener(WkListener listener) {
        // Null is ignored. Both logout and setTokenInfo report to this listener.
        if (listener != null) {
            logoutListener = listener;
        }
    }

    /**
     * 退出
     *
     * @param activity activity
     */
    public static void quit(final Activity activity) {
        // Same main-thread handoff as init, so the quit dialog is always built on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startQuit(activity);
                }
            });
        } else {
            startQuit(activity);
        }
    }

    /**
     * 记录上下文
     *
     * @param context context
     */
    public static void onStart(Context context) {
        // Same context capture as setContext. Existing values are never overwritten.
        if (appContext == null) {
            if (context instanceof Application) { appContext = context; } else { appContext = context.getApplicationContext(); }
        }

        if (currentActivity == null) {
            if (context != null && context instanceof Activity) { currentActivity = (Activity) context; }
        }
    }

    /**
     * 设置充值监听
     *
     * @param listener listener
     */
    public static void setPayListener(WkListener listener) {
        // Null is ignored. handlePayResult, startPay and onPayCancel all report to this listener.
        if (listener != null) {
            payListener = listener;
        }
    }

    /**
     * 是否初始化
     */
    private static boolean isInitialized() {
        return initialized;
    }

    /**
     * 记录上下文
     *
     * @param context context
     */
    public static void onStop(Context context) {
        // Same context capture as setContext. It only fills fields that are still null.
        if (appContext == null) {
            if (context instanceof Application) { appContext = context; } else { appContext = context.getApplicationContext(); }
        }

        if (currentActivity == null) {
            if (context != null && context instanceof Activity) { currentActivity = (Activity) context; }
        }
    }

    /**
     * 设置退出监听
     *
     * @param listener listener
     */
    public static void setQuitListener(WkListener listener) {
        // Null is ignored. startQuit failures and notifyQuit's success are both reported here.
        if (listener != null) {
            quitListener = listener;
        }
    }

    /**
     * 登录关闭
     */
    public static boolean isLoginCloseEnabled() {
        return loginCloseEnabled;
    }

    /**
     * 注销
     */
    public static void logout() {

        // Sends a plain GET to the logout URL. The local token is cleared only after the server
        // answers with code 1.
        if (!isInitialized()) {
            if (logoutListener != null) {
                logoutListener.internalFailed("请先完成初始化，再进行操作！");
            }
            return;
        }

        final String url = UrlBuilder.getLogoutUrl();

        // Offline or with an invalid URL, the user sees a toast and the listener gets the
        // network-error message. The local token is kept.
        if (!SdkUtils.isNetworkConnected(appContext) || !SdkUtils.isValidUrl(url)) {
            SdkUtils.toast(appContext, "网络连接失败，请稍后重试！");
            if (logoutListener != null) {
                logoutListener.internalFailed("网络连接失败，请稍后重试！");
            }
            return;
        }

        HttpUtil.initClient().setUserAgent(SdkUtils.getDeviceId(appContext) + SdkUtils.getAppSign(appContext));
        HttpUtil.get(url, new HttpUtil.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject resultLogoutInfo = JSONObject.parseObject(data);
                    if (!resultLogoutInfo.isEmpty() && resultLogoutInfo.getIntValue("code") == 1) {
                        SdkUtils.log("logout success");

                        // The token is cleared and the float menu hidden before the listener hears
                        // of success, so a listener calling checkLogin already sees the logged-out
                        // state.
                        config.clearToken();
                        if (floatMenu != null) {
                            floatMenu.hide();
                        }

                        if (logoutListener != null) {
                            logoutListener.internalSuccess(resultLogoutInfo.getString("msg"));
                        }
                    } else {
                        SdkUtils.log("logout error");
                        if (logoutListener != null) {
                            logoutListener.internalFailed(resultLogoutInfo.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    SdkUtils.log("logout parse error");
                    if (logoutListener != null) {
                        logoutListener.internalFailed("数据解析异常，请联系客服");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                SdkUtils.log("logout error");
                if (logoutListener != null) {
                    logoutListener.internalFailed("网络连接失败，请稍后重试！");
                }
                e.printStackTrace();
            }
        });
    }

    /**
     * Application初始化
     */
    public static void setApplicationOnCreate(Context context) {
        // This method is meant to run from Application.onCreate. It always replaces appContext and
        // config, and it decides whether media tracking is enabled.
        SdkUtils.log("setApplicationOnCreate");

        if (context == null) {
            SdkUtils.log("飞鸟SDK Application配置失败，context不能为null");
            return;
        }

        appContext = !(context instanceof Application) ? context.getApplicationContext() : context;

        // Being called from outside Application.onCreate only triggers a log line and a toast.
        // Setup continues either way.
        if (!SdkUtils.isInApplicationCreate()) {
            SdkUtils.log("飞鸟SDK Application配置失败，setApplicationOnCreate方法必须在'android.app.Application'类中onCreate方法中调用");
            SdkUtils.toast(appContext, "飞鸟SDK Application配置失败，setApplicationOnCreate方法必须在'android.app.Application'类中onCreate方法中调用");
        } else {
            SdkUtils.log("飞鸟SDK Application配置成功");
        }

        config = SdkPreferences.getInstance(appContext.getApplicationContext());

        JSONObject sdkConfig = new JSONObject();

        // If reading the bundled config throws, sdkConfig stays an empty object and tracking stays
        // off.
        try {
            sdkConfig = SdkUtils.getSdkConfig(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!sdkConfig.isEmpty()) {
            try {
                // Tracking is considered only when "mediaTrackConfig" exists and its "enable"
                // field is exactly 1.
                if (sdkConfig.containsKey("mediaTrackConfig") && sdkConfig.getJSONObject("mediaTrackConfig").getIntValue("enable") == 1) {
                    mediaPlatform = sdkConfig.getJSONObject("mediaTrackConfig").getString("platform");
                    mediaAppId = sdkConfig.getJSONObject("mediaTrackConfig").getString("appid");
                    mediaAppKey = sdkConfig.getJSONObject("mediaTrackConfig").getString("appkey");
                    mediaAppName = sdkConfig.getJSONObject("mediaTrackConfig").getString("appname");
                    mediaChannel = sdkConfig.getJSONObject("mediaTrackConfig").getString("channel");

                    // appkey and appname may be empty, but platform, appid and channel must all be
                    // present to turn tracking on.
                    if (!TextUtils.isEmpty(mediaPlatform) && !TextUtils.isEmpty(mediaAppId) && !TextUtils.isEmpty(mediaChannel)) {
                        // The flag is raised before MediaTrack.init runs. If init throws, later
                        // tracking calls are still attempted, each inside its own try/catch.
                        mediaTrackEnabled = true;
                        try {
                            MediaTrack.init(appContext, mediaPlatform, mediaAppId, mediaAppKey, mediaAppName, mediaChannel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onBackPressed() {
    }

    /**
     * 显示悬浮窗菜单
     */
    public static void showFloatMenu() {
        // Without initialization the user gets a toast, because no listener applies here.
        if (!isInitialized()) {
            SdkUtils.toast(appContext, "请先完成初始化，再进行操作！");
            return;
        }

        if (currentActivity == null) {
            return;
        }

        // Shares customDialog with showCustomPage. If a custom page is already open, that page is
        // shown instead of the menu URL.
        if (customDialog == null) {
            String url = UrlBuilder.getFloatMenuUrl();
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_URL", url);
            customDialog = new CustomWebDialog(currentActivity, BaseDialog.DialogType.FLOAT, bundle);
            customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    customDialog = null;
                }
            });
        }
        if (customDialog != null) {
            customDialog.show();
        }
    }

    /**
     * 显示公告
     */
    public static void showNotice() {
        if (!isInitialized()) {
            SdkUtils.toast(appContext, "请先完成初始化，再进行操作！");
            return;
        }

        if (currentActivity == null) {
            return;
        }

        // At most one notice dialog exists at a time. The notice URL is read only when the dialog
        // is built.
        if (noticeDialog == null) {
            String url = UrlBuilder.getNoticeUrl();
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_URL", url);
            noticeDialog = new NoticeDialog(currentActivity, BaseDialog.DialogType.NOTICE, bundle);
            noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    noticeDialog = null;
                }
            });
        }
        if (noticeDialog != null) {
            noticeDialog.show();
        }
    }

    /**
     * 用户登录取消
     */
    public static void onLoginCancel() {
        // Called from the login dialog's cancel listener. The cancel reaches the game through
        // internalCancel rather than a failure.
        if (loginListener != null) {
            loginListener.internalCancel("取消");
        }
    }

    /**
     * 用户充值取消
     */
    public static void onPayCancel() {
        // Called from the pay dialog's cancel listener. The cancel reaches the game through
        // internalCancel rather than a failure.
        if (payListener != null) {
            payListener.internalCancel("取消");
        }
    }

    /**
     * 通知退出
     */
    public static void notifyQuit() {
        SdkUtils.log("setQuit");

        // The quit event goes to tracking before the game is told. The method itself closes no
        // dialog and finishes no Activity.
        if (mediaTrackEnabled) {
            try {
                MediaTrack.quit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (quitListener != null) {
            quitListener.internalSuccess("退出成功");
        }
    }
}
