package android.support.v4.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Stand-in for the old support library's PermissionChecker, which is not served as a jar. Only what
 * DownlocalSdk calls: checkSelfPermission and PERMISSION_GRANTED, answered by the platform's
 * Context.checkPermission for this process.
 */
public class PermissionChecker {

    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
