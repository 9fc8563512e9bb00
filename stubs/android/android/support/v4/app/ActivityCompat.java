package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the old support library's ActivityCompat, which is not served as a jar. Only what
 * DownlocalSdk calls: requestPermissions, handed to the platform's Activity.requestPermissions
 * (API 23+; below that permissions are granted at install and there is nothing to ask).
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
