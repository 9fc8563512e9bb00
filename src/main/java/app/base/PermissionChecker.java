/*
 * Reads the app's own manifest and returns true only when every permission in REQUIRED is
 * requested. It logs the first missing one, and any lookup failure also gives false.
 */
package app.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * Checks that the app's manifest asks for the permissions the tracking client needs.
 */
public class PermissionChecker {

    private static final String[] REQUIRED = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    public static boolean hasRequiredPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // A package that requests no permissions at all gives null here, not an empty array.
            if (info.requestedPermissions == null) {
                return false;
            }
            // asList wraps the array so that contains can test each required name with equals.
            List<String> requested = Arrays.asList(info.requestedPermissions);
            for (String permission : REQUIRED) {
                if (!requested.contains(permission)) {
                    Logger.warn("missing permission " + permission);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Logger.error("check permissions error", e);
            return false;
        }
    }
}
