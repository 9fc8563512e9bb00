/*
 * Forwards app lifecycle and business events to one third-party attribution SDK, picked by the
 * platform string that init stores. init must run first. It saves the app identifiers, context and
 * debug flag in static fields that every later call reads, and it sets up the SDK for the
 * "toutiao", "baidu", "iqiyi" and "uc" cases. Each event method switches on that string and calls
 * only the SDKs that handle the event. Every SDK call sits in its own try/catch that prints the
 * stack trace, so an SDK exception does not reach the caller. A null or unrecognised platform
 * reduces each method to a log line.
 */
package com.wk.sdk.utils;

import android.app.Application;
import android.content.Context;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.iqiyi.qilin.trans.QiLinTrans;
import com.iqiyi.qilin.trans.TransParam;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.wk.sdk.core.SdkCore;

import org.json.JSONObject;

public class MediaTrack {

    private static String appId;
    /**
     * Used only by BaiduAction.init.
     */
    private static String appKey;
    private static String appName;
    private static String channel;
    private static String platform;
    /**
     * Saved by init. The "uc" case casts it to Application, so that platform needs the application
     * context; otherwise the ClassCastException is caught and GismSDK.init is never reached.
     */
    private static Context context;
    /**
     * Set from SdkUtils.isDebugMode at the start of init. It turns on SDK debug logging for baidu,
     * iqiyi and uc, and it sets TurboConfig's debug flag in activate.
     */
    private static boolean debugEnabled;

    /**
     * For kuaishou, TurboAgent is initialised here rather than in init, then the current SdkCore
     * activity is reported as resumed. The two separate try blocks mean a failed init still
     * attempts onPageResume.
     */
    public static void activate() {
        SdkUtils.log("MediaTrack active");
        if (platform == null) {
            return;
        }
        switch (platform) {
            case "kuaishou":
                try {
                    TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context).setAppId(appId)
                            .setAppName(appName).setAppChannel(channel).setEnableDebug(debugEnabled).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    TurboAgent.onPageResume(SdkCore.getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "baidu":
                try {
                    // For baidu only the privacy status is set here; BaiduAction.init already ran
                    // in init.
                    BaiduAction.setPrivacyStatus(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "uc":
                try {
                    GismSDK.onLaunchApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * money is passed unchanged to most SDKs; only the "baidu" case scales it by 100.
     */
    public static void pay(int money) {
        SdkUtils.log("MediaTrack pay");
        if (platform == null) {
            return;
        }
        switch (platform) {
            case "toutiao":
                try {
                    // The purchase is reported with empty placeholder strings, a count of 1, "¥"
                    // as currency and success true; only money varies.
                    GameReportHelper.onEventPurchase("", "",
                            "", 1, "", "¥",
                            true, money);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "baidu":
                try {
                    JSONObject para = new JSONObject();
                    // For example, money 6 is sent as 600. This is int multiplication, so money
                    // above 21474836 wraps to a negative value.
                    para.put("purchase_money", money * 100);
                    BaiduAction.logAction("PURCHASE", para);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "iqiyi":
                try {
                    JSONObject object = new JSONObject();
                    object.put("money", money);
                    QiLinTrans.uploadTrans("purchase", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "kuaishou":
                try {
                    TurboAgent.onPay(money);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "uc":
                try {
                    GismSDK.onEvent(GismEventBuilder.onPayEvent().isPaySuccess(true).payAmount(money)
                            .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The parameter shadows the static context, so AppLog receives the caller's context, not the
     * one saved by init. Only the "toutiao" case reacts.
     */
    public static void onPause(Context context) {
        SdkUtils.log("MediaTrack onPause");
        if (platform == null) {
            return;
        }
        switch (platform) {
            case "toutiao":
                try {
                    AppLog.onPause(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public static void init(Context context, String platform, String appId, String appKey,
                            String appName, String channel) {
        SdkUtils.log("MediaTrack init");
        // Computed before the switch because the debug branches below read it.
        debugEnabled = SdkUtils.isDebugMode(context);
        MediaTrack.context = context;
        MediaTrack.platform = platform;
        MediaTrack.appId = appId;
        MediaTrack.appKey = appKey;
        MediaTrack.appName = appName;
        MediaTrack.channel = channel;
        // Every field is stored before this check, so a null platform makes all later calls return
        // early, even after an earlier init with a platform.
        if (MediaTrack.platform == null) {
            return;
        }
        switch (MediaTrack.platform) {
            case "toutiao":
                try {
                    // The outer try covers building the InitConfig and the inner one covers
                    // AppLog.init, so either failure is printed and init still returns normally.
                    InitConfig config = new InitConfig(MediaTrack.appId, MediaTrack.channel);
                    config.setUriConfig(0);
                    config.setEnablePlay(true);
                    config.setAutoStart(true);
                    try {
                        AppLog.init(MediaTrack.context, config);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "baidu":
                if (debugEnabled) {
                    try {
                        BaiduAction.setPrintLog(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Long.valueOf throws NumberFormatException for a null or non-numeric appId;
                    // the exception is caught, so BaiduAction.init is skipped and only the printed
                    // trace shows it.
                    BaiduAction.init(MediaTrack.context, Long.valueOf(MediaTrack.appId),
                            MediaTrack.appKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "iqiyi":
                if (debugEnabled) {
                    try {
                        QiLinTrans.setDebug(TransParam.LogLevel.LOG_DEBUG,
                                false, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The user id is read once, at init time, from SdkCore.config.
                    QiLinTrans.init(MediaTrack.context, MediaTrack.appId, MediaTrack.channel,
                            SdkCore.config.getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "uc":
                if (debugEnabled) {
                    try {
                        GismSDK.debug();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    GismSDK.init(GismConfig.newBuilder((Application) MediaTrack.context).appID(MediaTrack.appId)
                            .appName(MediaTrack.appName).appChannel(MediaTrack.channel).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * type is forwarded only to the toutiao and uc SDKs; the other platforms log a plain
     * registration.
     */
    public static void register(String type) {
        SdkUtils.log("MediaTrack register");
        if (platform == null) {
            return;
        }
        switch (platform) {
            case "toutiao":
                try {
                    GameReportHelper.onEventRegister(type, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "baidu":
                try {
                    BaiduAction.logAction("REGISTER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "iqiyi":
                try {
                    QiLinTrans.uploadTrans("register");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "kuaishou":
                try {
                    TurboAgent.onRegister();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "uc":
                try {
                    GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true)
                            .registerType(type).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Login maps to TurboAgent.onAppActive for kuaishou and to a role event for uc.
     */
    public static void login() {
        SdkUtils.log("MediaTrack login");
        if (platform == null) {
            return;
        }
        switch (platform) {
            case "toutiao":
                try {
                    GameReportHelper.onEventLogin("", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "baidu":
                try {
                    BaiduAction.logAction("LOGIN");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "iqiyi":
                try {
                    QiLinTrans.uploadTrans("login");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "kuaishou":
                try {
                    TurboAgent.onAppActive();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "uc":
                try {
                    GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only the "toutiao" case forwards resume, and it uses the argument context, not the stored
     * one.
     */
    public static void onResume(Context context) {
        SdkUtils.log("MediaTrack onResume");
        if (platform == null) {
            return;
        }
        switch (platform) {
            case "toutiao":
                try {
                    AppLog.onResume(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Reports the current SdkCore activity as paused to TurboAgent, the counterpart of
     * onPageResume in activate, and tells GismSDK the app exited. Other platforms ignore it.
     */
    public static void quit() {
        SdkUtils.log("MediaTrack quit");
        if (platform == null) {
            return;
        }
        switch (platform) {
            case "kuaishou":
                try {
                    TurboAgent.onPagePause(SdkCore.getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "uc":
                try {
                    GismSDK.onExitApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
