package app.upload.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.base.AppInfo;
import app.base.Logger;

/**
 * Fills in the app's own ping-back parameters: the cipher key (the app id), the package, the
 * app's version and this client's version.
 */
public class ParamInitializer {

    public static final String SDK_VERSION = "1.0.4";

    public static void initParams(Context context, String appId, AppInfo appInfo) {
        appInfo.setCipherKey(appId);
        appInfo.setPackageName(context.getPackageName());
        appInfo.setSdkVersion(SDK_VERSION);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appInfo.setAppVersion(info.versionName);
        } catch (Exception e) {
            Logger.error("get app version error", e);
        }
    }
}
