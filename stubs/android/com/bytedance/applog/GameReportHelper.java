package com.bytedance.applog;

/**
 * Stand-in (not the real SDK) for the toutiao tracker's game events, with only the members the app
 * calls. Each call is logged and kept in {@link AppLog#calls}.
 */
public class GameReportHelper {

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.record("GameReportHelper.onEventPurchase type=" + type + " name=" + name + " id=" + id
                + " num=" + num + " channel=" + channel + " currency=" + currency
                + " success=" + success + " amount=" + amount);
    }

    public static void onEventRegister(String method, boolean success) {
        AppLog.record("GameReportHelper.onEventRegister method=" + method + " success=" + success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.record("GameReportHelper.onEventLogin method=" + method + " success=" + success);
    }
}
