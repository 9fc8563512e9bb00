package app.base;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ping-back parameters of this process. QiLinTransHelper fills them through an instance's
 * setters; the values are static, so the static getters see the latest ones.
 */
public class AppInfo {

    private static String appId = "";
    private static String appKey = "";
    private static String oaid = "";
    private static String deviceOaid = "";
    private static String deviceId = "";
    private static String cipherKey = "";
    private static String packageName = "";
    private static String appVersion = "";
    private static String sdkVersion = "";
    private static JSONObject commonParams = new JSONObject();
    private static String url = "";
    private static String pingBackParams = "";
    private static String startId = "";
    private static String activateApp = "";
    private static String cloudConf = "";
    private static String penetrate = "";
    private static String sdp = "";
    private static String sessionId = "";
    private static String channel = "";
    /**
     * Local overrides: a non-empty block list replaces the cloud config's "ebl"; the seconds
     * values, when above 0, replace the cloud config's and the built-in defaults.
     */
    public static JSONArray defaultBlockList = new JSONArray();
    public static int durationThresholdSeconds = 0;
    public static int uploadThresholdSeconds = 0;
    public static int timerIntervalSeconds = 0;

    public void setAppId(String value) {
        appId = value;
    }

    public void setAppKey(String value) {
        appKey = value;
    }

    public void setOaid(String value) {
        oaid = value;
    }

    public void setDeviceOaid(String value) {
        deviceOaid = value;
    }

    public void setDeviceId(String value) {
        deviceId = value;
    }

    public void setCipherKey(String value) {
        cipherKey = value;
    }

    public void setPackageName(String value) {
        packageName = value;
    }

    public void setAppVersion(String value) {
        appVersion = value;
    }

    public void setSdkVersion(String value) {
        sdkVersion = value;
    }

    public void setCommonParams(JSONObject value) {
        commonParams = value;
    }

    public void setUrl(String value) {
        url = value;
    }

    public void setPingBackParams(String value) {
        pingBackParams = value;
    }

    public void setStartId(String value) {
        startId = value;
    }

    public void setActivateApp(String value) {
        activateApp = value;
    }

    public void setCloudConf(String value) {
        cloudConf = value;
    }

    public void setPenetrate(String value) {
        penetrate = value;
    }

    public void setSdp(String value) {
        sdp = value;
    }

    public void setSessionId(String value) {
        sessionId = value;
    }

    public void setChannel(String value) {
        channel = value;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * The key of the stored cloud config: the app id (set by ParamInitializer).
     */
    public static String getCipherKey() {
        return cipherKey;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static JSONObject getCommonParams() {
        return commonParams;
    }

    /**
     * The ping-back address.
     */
    public static String getServerUrl() {
        return url;
    }

    /**
     * The ping-back parameters as a JSON string; each ping-back starts from a copy of them.
     */
    public static String getDefaultConfig() {
        return pingBackParams;
    }

    public static JSONArray getDefaultBlockList() {
        return defaultBlockList;
    }

    public static int getDurationThresholdSeconds() {
        return durationThresholdSeconds;
    }

    public static int getUploadThresholdSeconds() {
        return uploadThresholdSeconds;
    }

    public static int getTimerIntervalSeconds() {
        return timerIntervalSeconds;
    }
}
