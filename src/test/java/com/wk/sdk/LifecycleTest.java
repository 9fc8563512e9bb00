/*
 * Launches the app, then drives SdkCore and the game screen's controller directly. A chooser
 * started for result under request code 7 is answered through the shadow activity, and the answer
 * must reach only the lambda registered for that code. Pause and resume are checked against
 * freshly cleared logs. Login and pay dialogs are opened from the game page before the screen is
 * destroyed, so that both cancel paths run.
 */
package com.wk.sdk;

import static com.wk.sdk.SdkPages.game;
import static com.wk.sdk.SdkPages.gameLog;
import static com.wk.sdk.SdkPages.idle;
import static com.wk.sdk.SdkPages.sdkLog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrelor.jxhclocal.AppLauncher;
import com.belrelor.jxhclocal.MainActivity;
import com.wk.sdk.core.SdkCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * An activity result reaches the callback registered for its request code, pause and resume
 * reach the tracking hooks, and destroying the game screen cancels the open dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void resultsReachTheirCallbackAndDestroyCancelsTheOpenDialogs() {
        MainActivity main = AppLauncher.launch();
        // Holds the request code and result code the callback saw; it stays {0, 0} if the callback
        // never runs, which the array check below catches.
        int[] got = new int[2];
        SdkCore.startChooserForResult(new Intent(Intent.ACTION_SEND).setType("text/plain"), 7,
                (requestCode, resultCode, data) -> {
                    got[0] = requestCode;
                    got[1] = resultCode;
                });
        // The chooser is the next activity the game screen started for result; receiveResult
        // passes the answer back through that activity.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, chooser.requestCode);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new int[]{7, Activity.RESULT_OK}, got);

        // Clearing first means the MediaTrack lines checked next can only come from this pause and
        // resume.
        ShadowLog.clear();
        AppLauncher.mainController().pause().resume();
        assertTrue(sdkLog().contains("MediaTrack onPause") && sdkLog().contains("MediaTrack onResume"));

        game().login();
        game().pay("{\"uid\":\"u1\",\"roleId\":\"r1\",\"zoneId\":\"s1\"}",
                "{\"orderID\":\"o1\",\"name\":\"钻石\",\"price\":\"6\"}");
        AppLauncher.mainController().pause().stop().destroy();
        // Runs the looper until both cancel lines from the destroy reach the game log; only then
        // are the dialog fields checked.
        idle(() -> gameLog().contains("登录取消或登录窗口关闭") && gameLog().contains("支付取消或支付窗口关闭"));
        assertNull(SdkCore.loginDialog);
        assertNull(SdkCore.payDialog);
        assertNull(SdkCore.floatMenu);
    }
}
