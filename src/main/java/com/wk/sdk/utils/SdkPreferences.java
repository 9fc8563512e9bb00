/*
 * Stores SDK settings under the "SDK_PATH" preferences name through PrefsUtil: DEVICE_OAID, app
 * id, token and expiry, service URLs, and notice, update and float-menu values. One lazily created
 * instance keeps the Context passed on the first getInstance call. Each getter passes a default
 * ("" for strings, 0 for numbers) and casts PrefsUtil.getPref's result to the type its setter
 * stores, so a key must always be written with one type or the cast fails. isTokenValid combines
 * the token and its expiry.
 */
package com.wk.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

public class SdkPreferences {

    /**
     * volatile, so a thread that reads a non-null instance in getInstance sees it fully
     * constructed.
     */
    private static volatile SdkPreferences instance;

    /**
     * Used only as the monitor that guards instance creation.
     */
    private static Object lock = new Object();

    /**
     * The Context from the first getInstance call; contexts passed in later calls are ignored.
     */
    private Context context;

    private SdkPreferences(Context context) {
        this.context = context;
    }

    /**
     * Double-checked: the outer check skips the lock once the instance exists. The inner check
     * stops two threads that both saw null from each creating an instance.
     */
    public static SdkPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SdkPreferences(context);
                }
            }
        }
        return instance;
    }

    public void setDeviceOaid(String deviceOaid) {
        PrefsUtil.putPref(context, "SDK_PATH", "DEVICE_OAID", deviceOaid);
    }

    public String getDeviceOaid() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "DEVICE_OAID", "");
    }

    public void setAppId(String appId) {
        PrefsUtil.putPref(context, "SDK_PATH", "APPID", appId);
    }

    public String getAppId() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "APPID", "");
    }

    public void setAppToken(String token) {
        PrefsUtil.putPref(context, "SDK_PATH", "APPTOKEN", token);
    }

    public String getAppToken() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "APPTOKEN", "");
    }

    /**
     * The value is in seconds; isTokenValid multiplies it by 1000 before comparing it with
     * milliseconds.
     */
    public void setAppTokenExpires(long expires) {
        PrefsUtil.putPref(context, "SDK_PATH", "APPTOKEN_EXPIRES", expires);
    }

    /**
     * The default 0L is a Long, so the cast unboxes. 0 also means no expiry was set, which
     * isTokenValid reads as invalid.
     */
    public long getAppTokenExpires() {
        return (long) PrefsUtil.getPref(context, "SDK_PATH", "APPTOKEN_EXPIRES", 0L);
    }

    /**
     * Resets both values to their defaults, which isTokenValid then reports as invalid.
     */
    public void clearToken() {
        setAppToken("");
        setAppTokenExpires(0L);
    }

    /**
     * Invalid when the token is empty or "null", or when expires is 0. Example: expires 100 stays
     * valid while currentTimeMillis is at most 100000, including exactly 100000.
     */
    public boolean isTokenValid() {
        String token = getAppToken();
        long expires = getAppTokenExpires();
        if (TextUtils.isEmpty(token) || "null".equals(token)) {
            return false;
        }
        if (expires == 0L) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // the expiry is stored in seconds
        return currentTime <= expires * 1000;
    }

    public void setLoginUrl(String loginUrl) {
        PrefsUtil.putPref(context, "SDK_PATH", "LOGIN_URL", loginUrl);
    }

    public String getLoginUrl() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "LOGIN_URL", "");
    }

    public void setLogoutUrl(String logoutUrl) {
        PrefsUtil.putPref(context, "SDK_PATH", "LOGOUT_URL", logoutUrl);
    }

    public String getLogoutUrl() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "LOGOUT_URL", "");
    }

    public void setExitUrl(String exitUrl) {
        PrefsUtil.putPref(context, "SDK_PATH", "EXIT_URL", exitUrl);
    }

    public String getExitUrl() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "EXIT_URL", "");
    }

    public void setPayUrl(String payUrl) {
        PrefsUtil.putPref(context, "SDK_PATH", "PAY_URL", payUrl);
    }

    public String getPayUrl() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "PAY_URL", "");
    }

    public void setNoticeUrl(String noticeUrl) {
        PrefsUtil.putPref(context, "SDK_PATH", "NOTICE_URL", noticeUrl);
    }

    public String getNoticeUrl() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "NOTICE_URL", "");
    }

    /**
     * Stored as an int, matching the int cast in getNoticeStatus.
     */
    public void setNoticeStatus(int noticeStatus) {
        PrefsUtil.putPref(context, "SDK_PATH", "NOTICE_STATUS", noticeStatus);
    }

    public int getNoticeStatus() {
        return (int) PrefsUtil.getPref(context, "SDK_PATH", "NOTICE_STATUS", 0);
    }

    public void setUpdateVersion(String version) {
        PrefsUtil.putPref(context, "SDK_PATH", "UPDATE_VERSION", version);
    }

    public String getUpdateVersion() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "UPDATE_VERSION", "");
    }

    public void setUpdateStatus(int status) {
        PrefsUtil.putPref(context, "SDK_PATH", "UPDATE_STATUS", status);
    }

    public int getUpdateStatus() {
        return (int) PrefsUtil.getPref(context, "SDK_PATH", "UPDATE_STATUS", 0);
    }

    public void setUpdateForce(int status) {
        PrefsUtil.putPref(context, "SDK_PATH", "UPDATE_FORCE", status);
    }

    public int getUpdateForce() {
        return (int) PrefsUtil.getPref(context, "SDK_PATH", "UPDATE_FORCE", 0);
    }

    public void setUpdateRemark(String remark) {
        PrefsUtil.putPref(context, "SDK_PATH", "UPDATE_REMARK", remark);
    }

    public String getUpdateRemark() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "UPDATE_REMARK", "");
    }

    /**
     * Setter and getter must keep the identical key string "UPDATE_DOWMLOAD_URL" for the stored
     * URL to be found.
     */
    public void setUpdateDownloadUrl(String url) {
        PrefsUtil.putPref(context, "SDK_PATH", "UPDATE_DOWMLOAD_URL", url);
    }

    public String getUpdateDownloadUrl() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "UPDATE_DOWMLOAD_URL", "");
    }

    public void setFloatMenuUrl(String url) {
        PrefsUtil.putPref(context, "SDK_PATH", "FLOAT_MENU_URL", url);
    }

    public String getFloatMenuUrl() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "FLOAT_MENU_URL", "");
    }

    public void setFloatMenuDisplayStatus(int status) {
        PrefsUtil.putPref(context, "SDK_PATH", "FLOAT_MENU_DISPLAY_STATUS", status);
    }

    public int getFloatMenuDisplayStatus() {
        return (int) PrefsUtil.getPref(context, "SDK_PATH", "FLOAT_MENU_DISPLAY_STATUS", 0);
    }

    public void setReportDataUrl(String url) {
        PrefsUtil.putPref(context, "SDK_PATH", "REPORT_DATA_URL", url);
    }

    public String getReportDataUrl() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "REPORT_DATA_URL", "");
    }

    /**
     * No method in this class writes USER_ID, so an unwritten key yields the default "".
     */
    public String getUserId() {
        return (String) PrefsUtil.getPref(context, "SDK_PATH", "USER_ID", "");
    }
}
