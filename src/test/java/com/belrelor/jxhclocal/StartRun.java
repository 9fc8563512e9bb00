package com.belrelor.jxhclocal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belrelor.downlocal.DownlocalSdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInServer;

/**
 * The app's start, run by AppStart (not a test: the name keeps surefire away). Launches the app as
 * the host, lets its main looper run a while, prints its log and the stand-in's requests, and saves
 * the SDK splash and the final screen as PNGs drawn in native graphics mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    /** Before the Application is created: its onCreate already talks to the tracking server. */
    @BeforeClass
    public static void startServer() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = AppLauncher.startMain();
        TestSupport.idleUntil(() -> false, 300);
        save(AppLauncher.sdkSplash(), new File("target/start-sdk-splash.png"));
        AppLauncher.endSdkSplash();
        TestSupport.idleUntil(() -> false, 3000);

        System.out.println("[start] game page loaded: " + shadowOf(DownlocalSdk.getWebView()).getLastLoadedUrl());
        System.out.println("[start] stand-in requests:");
        for (String request : StandInServer.requests.toArray(new String[0])) {
            System.out.println("[start]   " + request);
        }
        save(activity, new File("target/start-screen.png"));
    }

    /** Draws the activity's window, and a dialog showing over it, into a PNG. */
    private static void save(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            View dialogDecor = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] " + activity.getClass().getName() + " screen saved to " + file.getAbsolutePath());
    }
}
