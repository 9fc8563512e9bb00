/*
 * Gathers identifiers and environment details as plain strings. The device id prefers ANDROID_ID
 * and falls back to a random id kept in private shared preferences, while the install id is always
 * the stored kind. Each collect method returns an insertion-ordered map, and a failure is logged
 * and leaves a default or a missing entry instead of throwing.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import app.base.Logger;
import app.base.StringUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The device's ids and its network, system and app details.
 */
public class DeviceInfo {

    private static final String PREFS = "com.iqiyi.qilin.trans.deviceId";

    /**
     * The ANDROID_ID, or else a random id kept in the preferences, so it stays the same.
     */
    public static String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.error("get android id error");
        }
        // A null or empty ANDROID_ID, including one lost to an exception, falls back to the stored
        // id.
        return StringUtils.isNotEmpty(androidId) ? androidId : storedId(context, "deviceId");
    }

    /**
     * An id made on the first call after the app's install and kept in the preferences.
     */
    public static String getInstallId(Context context) {
        return storedId(context, "installId");
    }

    /**
     * synchronized so that two threads asking at once cannot each make and store a different id
     * for the same key. apply writes to disk asynchronously, but later reads in this process
     * already see the new value.
     */
    private static synchronized String storedId(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, "");
        if (!StringUtils.isNotEmpty(id)) {
            // A UUID without hyphens is a 32-character hex string.
            id = UUID.randomUUID().toString().replaceAll("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public static Map<String, String> collectNetwork(Context context) {
        Map<String, String> map = new LinkedHashMap<>();
        // "none" stays when there is no service, no active network or no connection, or when the
        // lookup fails.
        String network = "none";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Wi-Fi is reported as "wifi"; any other type uses its type name in lower case,
                // e.g. "MOBILE" becomes "mobile".
                network = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getTypeName().toLowerCase(Locale.US);
            }
        } catch (Exception e) {
            Logger.error("get network error");
        }
        map.put("net", network);
        return map;
    }

    public static Map<String, String> collectSystem(Context context) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("os", "android");
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("api_level", String.valueOf(Build.VERSION.SDK_INT));
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("lang", Locale.getDefault().toString());
        return map;
    }

    public static Map<String, String> collectApp(Context context) {
        Map<String, String> map = new LinkedHashMap<>();
        // The package name is put before the lookup, so only the two version entries are missing
        // when getPackageInfo throws.
        map.put("package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            map.put("version_name", info.versionName);
            map.put("version_code", String.valueOf(info.versionCode));
        } catch (Exception e) {
            Logger.error("get app info error");
        }
        return map;
    }
}
