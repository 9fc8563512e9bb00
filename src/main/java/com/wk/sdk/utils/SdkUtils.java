/*
 * Gathers helpers the SDK uses across its code: reading its JSON config from assets, reporting
 * app, device, network and telephony details, comparing version strings, opening links and APK
 * installs, and running a runtime-permission round trip. Many device getters catch failures and
 * turn null into an empty string, so callers can concatenate their results without checks. The
 * permission flow has two halves. requestPermissions asks the system with a fixed request code,
 * and the activity's result callback must pass its arguments on to handlePermissionResult, which
 * matches that code and calls the listener it is given.
 */
package com.wk.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import app.base.ApplicationChecker;

import com.alibaba.fastjson.JSONObject;
import com.wk.sdk.version.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK 工具：配置、设备信息、网络、权限、提示与日志
 */
public class SdkUtils {

    /**
     * Log tag for every message sent through log.
     */
    private static final String TAG = "WkSdk";
    /**
     * Asset file read by getSdkConfig. Its "cid" key is read here, and its "initUrl" key is read
     * by UrlBuilder.
     */
    private static final String SDK_CONFIG_FILE = "wk_sdk_config.json";
    /**
     * Shared by requestPermissions and handlePermissionResult; a result that carries any other
     * code is ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * onSuccess runs when nothing needs asking or when every requested permission is granted;
     * onFailure runs otherwise.
     */
    public interface PermissionListener {
        void onSuccess();

        void onFailure();
    }

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null", so Log.d always receives a
        // string.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void toast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 读取 assets 中的 SDK 配置；读不到时为空对象
     */
    public static JSONObject getSdkConfig(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(SDK_CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // The whole file is collected in 1 KB chunks before it is decoded as UTF-8, so a
            // multi-byte character split across two chunks is still read correctly.
            JSONObject config = JSONObject.parseObject(out.toString("UTF-8"));
            return config != null ? config : new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        } finally {
            // The stream is closed in finally, so it is released on both the success and the
            // failure return.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getChannelId(Context context) {
        // A config without "cid", or an empty config, gives "".
        String cid = getSdkConfig(context).getString("cid");
        return cid == null ? "" : cid;
    }

    public static String getSdkVersion() {
        return VersionInfo.getVersionName();
    }

    public static String getAppVersion(Context context) {
        try {
            // Returns the versionName from the manifest; a failed lookup or a missing name gives
            // "".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 版本比较：按点分的数字逐段比较，a 小于 b 为 -1，相等为 0，大于为 1
     */
    public static int compareVersion(String a, String b) {
        // Null counts as no parts at all, and surrounding spaces are trimmed. For "1.2" against
        // "1.10", the second parts 2 and 10 give -1. For "1.0" against "1", the missing part
        // counts as 0, so the result is 0.
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? parsePart(pa[i]) : 0;
            long vb = i < pb.length ? parsePart(pb[i]) : 0;
            // The first part that differs decides the result; later parts are never looked at.
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * A non-numeric, empty or out-of-range part counts as 0, so "1.2b" compares equal to "1.0".
     * Using long allows parts larger than the int range.
     */
    private static long parsePart(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isValidUrl(String url) {
        // URLUtil.isNetworkUrl accepts only http and https URLs, so a file or custom-scheme
        // address returns false.
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is unavailable or no network is active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        // Only this check accepts a null context; isWifiConnected and getNetworkType require a
        // non-null one.
        if (context == null) {
            return false;
        }
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // An active mobile-data connection returns false here; only a connected network of type
        // Wi-Fi counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Gives the type name, such as "WIFI" or "MOBILE", or "" when no network is connected.
        return info == null || !info.isConnected() ? "" : orEmpty(info.getTypeName());
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // API 26 and later use getImei, and older versions use getDeviceId. A
            // SecurityException from a missing phone permission, or a null telephony service, is
            // caught and gives "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephony(context).getImei() : telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMeid(Context context) {
        try {
            // Below API 26 no call is made and the result is "".
            String meid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephony(context).getMeid() : "";
            return meid == null ? "" : meid;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNumber() {
        try {
            // On API 26 and later, Build.getSerial needs the phone-state permission, and a refusal
            // is caught and gives "". Older versions read the static Build.SERIAL.
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            return serial == null ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSerialNumber(Context context) {
        try {
            String serial = telephony(context).getSimSerialNumber();
            return serial == null ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            // Every link in the chain (service, connection info, address) may be absent, and each
            // gives "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCarrier(Context context) {
        try {
            // Any failure to read the operator name, including a null telephony service, gives "".
            String name = telephony(context).getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        // Reads the current display metrics, so width and height swap when the orientation
        // changes.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static String getBrand() {
        return orEmpty(Build.BRAND);
    }

    public static String getDeviceName() {
        return orEmpty(Build.MODEL);
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return orEmpty(Build.VERSION.RELEASE);
    }

    /**
     * 是否模拟器："1" 是，"0" 否
     */
    public static String isSimulator(Context context) {
        // String.valueOf turns a null Build field into the text "null", so the startsWith and
        // contains checks never throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        // A single matching marker is enough, such as a HARDWARE value containing "ranchu". The
        // result is a string flag rather than a boolean.
        boolean simulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu")
                || product.startsWith("sdk") || product.contains("emulator");
        return simulator ? "1" : "0";
    }

    /**
     * 请求头 User-Agent 的前半部分：设备标识
     */
    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        // With release "13" and id "abc", the result is "Android/13 abc"; an empty id gives
        // "Android/13".
        return "Android/" + Build.VERSION.RELEASE + (TextUtils.isEmpty(androidId) ? "" : " " + androidId);
    }

    /**
     * 请求头 User-Agent 的后半部分：应用标识 appid/sdk_version
     */
    public static String getAppSign(Context context) {
        // The leading space lets this be appended directly to getDeviceId. The appid comes from
        // SdkPreferences through the application context, and the version comes from
        // getSdkVersion.
        return " WkSdk/" + SdkPreferences.getInstance(context.getApplicationContext()).getAppId() + "/" + getSdkVersion();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean isDebugMode(Context context) {
        // The debuggable flag comes from the manifest, and debug builds set it.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 是否在 Application 子类的 onCreate 中调用
     */
    public static boolean isInApplicationCreate() {
        return ApplicationChecker.isCalledFromApplication();
    }

    public static void openUrl(Context context, String url) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer. When no app
            // handles the link, the error is logged and nothing is reported to the caller.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void installApk(Context context, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The path is wrapped as a file Uri with the APK MIME type. Any failure is only
            // logged.
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请清单中尚未授予的危险权限；都已授予时直接 onSuccess
     */
    public static void requestPermissions(Activity activity, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        // Below API 23, permissions are granted at install time, so the list stays empty and the
        // listener succeeds at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PackageManager pm = activity.getPackageManager();
                PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (info.requestedPermissions != null) {
                    for (String permission : info.requestedPermissions) {
                        // Only dangerous permissions need a runtime request; normal ones in the
                        // manifest are skipped. If an exception is thrown mid-loop, the
                        // permissions collected before it are kept.
                        if (isDangerous(pm, permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            missing.add(permission);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        // The listener is not stored here. The result reaches the activity's permission callback,
        // which must forward it to handlePermissionResult together with the listener.
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // API 28 and later use getProtection; older versions mask protectionLevel down to its
            // base bits, so extra flag bits do not hide a dangerous level.
            int protection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getProtection() : (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE);
            return protection == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        // Results with other request codes return early, so the activity can forward every result
        // here. A null listener also returns early.
        if (requestCode != PERMISSION_REQUEST_CODE || listener == null) {
            return;
        }
        // An empty results array, as when the request is interrupted, counts as a failure.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            // A single denial fails the whole request; success needs every entry to be granted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}
