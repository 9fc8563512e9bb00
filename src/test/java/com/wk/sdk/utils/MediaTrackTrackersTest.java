/*
 * For each of four platform names, run() clears every tracker's static call list, calls
 * MediaTrack.init and then every MediaTrack event once in a fixed order. It returns the list of
 * the tracker that MediaTrack's switch should pick, and the test compares that list with the
 * expected sequence. run() also checks that the four lists together hold only the chosen tracker's
 * calls. This proves both that the chosen tracker gets its calls and that no other tracker gets
 * any.
 */
package com.wk.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * MediaTrack.init with each platform, then each MediaTrack event, reach that tracker's stand-in as
 * MediaTrack's switch says, and no other tracker's.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTrackTrackersTest {

    @Test
    public void eachPlatformGetsItsTrackersCalls() {
        Application app = RuntimeEnvironment.getApplication();
        // String.valueOf turns a null activity into "null"; kuaishou's page events record the
        // activity in that form.
        String activity = String.valueOf(com.wk.sdk.core.SdkCore.getActivity());

        // For toutiao, the register, login and purchase events are recorded under GameReportHelper
        // in AppLog.calls, so one list holds them all.
        assertEquals(Arrays.asList(
                "AppLog.init appId=2024 channel=ch-1 uriConfig=0 enablePlay=true autoStart=true",
                "GameReportHelper.onEventRegister method=phone success=true",
                "GameReportHelper.onEventLogin method= success=true",
                "GameReportHelper.onEventPurchase type= name= id= num=1 channel= currency=¥ success=true amount=6",
                "AppLog.onPause", "AppLog.onResume"), run(app, "toutiao", AppLog.calls));

        // pay(6) reaches baidu as purchase_money 600, which is 6 × 100.
        assertEquals(Arrays.asList(
                "init appId=2024 appKey=key-1", "setPrivacyStatus 1", "logAction REGISTER", "logAction LOGIN",
                "logAction PURCHASE {\"purchase_money\":600}"), run(app, "baidu", BaiduAction.calls));

        // Eight MediaTrack calls yield six entries here, so the whole list is compared in order,
        // not call by call.
        assertEquals(Arrays.asList(
                "init appId=2024 appName=jxhclocal appChannel=ch-1 enableDebug=false",
                "onPageResume " + activity, "onRegister", "onAppActive", "onPay 6.0",
                "onPagePause " + activity), run(app, "kuaishou", TurboAgent.calls));

        // uc reports pay(6) as amount=6, and quit as onExitApp.
        assertEquals(Arrays.asList(
                "init appID=2024 appName=jxhclocal appChannel=ch-1", "onLaunchApp",
                "onEvent register success=true type=phone", "onEvent role",
                "onEvent pay success=true amount=6", "onExitApp"), run(app, "uc", GismSDK.calls));
    }

    /** Every MediaTrack call with one platform; returns what its stand-in got, the others must get nothing. */
    private static List<String> run(Application app, String platform, List<String> calls) {
        // The lists are static and keep entries between platforms, so all four are cleared before
        // each run.
        for (List<String> list : Arrays.asList(AppLog.calls, BaiduAction.calls, TurboAgent.calls, GismSDK.calls)) {
            list.clear();
        }
        MediaTrack.init(app, platform, "2024", "key-1", "jxhclocal", "ch-1");
        MediaTrack.activate();
        MediaTrack.register("phone");
        MediaTrack.login();
        MediaTrack.pay(6);
        MediaTrack.onPause(app);
        MediaTrack.onResume(app);
        MediaTrack.quit();
        // Any call that reaches another tracker makes the total exceed the chosen list's size and
        // fails with "<platform> only".
        int total = AppLog.calls.size() + BaiduAction.calls.size() + TurboAgent.calls.size() + GismSDK.calls.size();
        assertEquals(platform + " only", calls.size(), total);
        return calls;
    }
}
