package com.belrelor.jxhclocal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import standin.StandInServer;

/**
 * The app's start as the user and the host (Robolectric) play it: the stand-in server runs, the user
 * has allowed the manifest's permissions, the launcher splash opens, and each activity the app
 * starts is built and moved through its lifecycle as Android would move it. Robolectric creates the
 * Application (whose onCreate already talks to the tracking server) before the test method runs, so
 * test classes start the stand-in in @BeforeClass too.
 */
public final class AppLauncher {

    private static ActivityController<MainActivity> main;
    private static ActivityController<com.wk.sdk.ui.SplashActivity> sdkSplash;

    private AppLauncher() {
    }

    /** Starts the app and returns the game screen once the SDK splash has ended (init answered). */
    public static MainActivity launch() {
        MainActivity activity = startMain();
        endSdkSplash();
        return activity;
    }

    /**
     * Starts the app up to the SDK splash shown over the game screen; the init report is then under
     * way (the looper has not run past the splash's first second).
     */
    public static MainActivity startMain() {
        return startMain(true);
    }

    /** As startMain, the user allowing the manifest's permissions or denying them. */
    public static MainActivity startMain(boolean allowPermissions) {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        if (allowPermissions) {
            shadowOf(app).grantPermissions(requestedPermissions(app));
        } else {
            shadowOf(app).denyPermissions(requestedPermissions(app));
        }

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent toMain = awaitStarted(MainActivity.class, 10000);
        splash.pause();
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        splash.stop().destroy();

        Intent toSdkSplash = awaitStarted(com.wk.sdk.ui.SplashActivity.class, 10000);
        main.pause();
        sdkSplash = Robolectric.buildActivity(com.wk.sdk.ui.SplashActivity.class, toSdkSplash).setup();
        main.stop();
        answerPermissionRequest(sdkSplash.get(), allowPermissions);
        return main.get();
    }

    /** Runs the looper until the SDK splash finishes (20 s at most), then returns to the game screen. */
    public static void endSdkSplash() {
        final Activity splash = sdkSplash.get();
        if (!TestSupport.idleUntil(splash::isFinishing, 20000)) {
            throw new AssertionError("the SDK splash did not finish; stand-in requests: " + StandInServer.requests);
        }
        sdkSplash.pause();
        main.restart().resume();
        sdkSplash.stop().destroy();
    }

    public static ActivityController<MainActivity> mainController() {
        return main;
    }

    public static com.wk.sdk.ui.SplashActivity sdkSplash() {
        return sdkSplash.get();
    }

    private static String[] requestedPermissions(Application app) {
        try {
            return app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user taps "allow" (or "deny") on a permission dialog the activity opened, if it opened one. */
    private static void answerPermissionRequest(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Runs the looper until the app has started an activity of the given class; returns its intent. */
    private static Intent awaitStarted(Class<? extends Activity> cls, long timeoutMs) {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        TestSupport.idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        if (found[0] == null) {
            throw new AssertionError(cls.getName() + " was not started");
        }
        return found[0];
    }
}
