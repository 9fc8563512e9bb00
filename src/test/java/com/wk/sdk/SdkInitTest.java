package com.wk.sdk;

import static com.wk.sdk.SdkPages.idle;
import static com.wk.sdk.SdkPages.lastRequest;
import static com.wk.sdk.SdkPages.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PermissionInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belrelor.jxhclocal.AppLauncher;
import com.wk.sdk.core.SdkCore;
import com.wk.sdk.core.WkSdk;
import com.wk.sdk.ui.SplashActivity;
import com.wk.sdk.utils.ResourceUtil;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformRoutes;
import standin.StandInServer;

/**
 * The SDK init on its splash: the init report is refused once, retried after 3 s, and its
 * answer is stored; a double tap on the version shows the info dialog. Permissions the user denies
 * do not stop it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkInitTest {

    @Test
    public void initRetriesAfterAFailureAndStoresTheServerConfig() {
        PlatformRoutes.failInits = 1;
        AppLauncher.startMain();
        // set up from the Application's onCreate, as the SDK requires
        assertTrue(SdkPages.sdkLog().contains("飞鸟SDK Application配置成功"));
        SplashActivity splash = AppLauncher.sdkSplash();
        TextView tips = splash.findViewById(ResourceUtil.getIdResId(splash, "tips"));

        idle(() -> "服务器维护中".equals(tips.getText().toString()));
        long failedAt = SystemClock.uptimeMillis();
        assertTrue(ShadowToast.showedToast("0:服务器维护中"));
        assertEquals(1, requests("POST /platform/init"));

        // double tap on the version: the info dialog with the app's settings
        TextView version = splash.findViewById(ResourceUtil.getIdResId(splash, "version"));
        assertEquals("1.7.7", version.getText().toString());
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            version.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            version.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        String message = shadowOf(info).getMessage().toString();
        assertTrue(message, message.contains("appid=10001") && message.contains("cid=1001")
                && message.contains("sdk_version=1.7.7"));

        // the retry comes 3 s after the failure (not 6: the doubling is for the next one)
        idle(() -> requests("POST /platform/init") == 2);
        long waited = SystemClock.uptimeMillis() - failedAt;
        assertTrue("retry after " + waited + " ms", waited >= 3000 && waited < 6000);
        AppLauncher.endSdkSplash();

        String init = lastRequest("POST /platform/init");
        assertTrue(init, init.contains("appid=10001") && init.contains("cid=1001")
                && init.contains("sdk_version=1.7.7") && init.contains("app_package_name=com.belrelor.jxhclocal"));
        String root = StandInServer.BASE + "/platform/";
        assertEquals(root + "login", SdkCore.config.getLoginUrl());
        assertEquals(root + "quit", SdkCore.config.getExitUrl());
        assertEquals(root + "logout", SdkCore.config.getLogoutUrl());
        assertEquals(root + "pay", SdkCore.config.getPayUrl());
        assertEquals(root + "report", SdkCore.config.getReportDataUrl());
        assertEquals(root + "menu", SdkCore.config.getFloatMenuUrl());
        assertEquals(root + "notice", SdkCore.config.getNoticeUrl());
        assertEquals(1, SdkCore.config.getFloatMenuDisplayStatus());

        // initialised: a check now answers about the login, not about init
        SdkPages.Outcome outcome = new SdkPages.Outcome();
        WkSdk.checkLogin(outcome);
        assertEquals("failed:没有登录", outcome.msg());
    }

    @Test
    public void withThePermissionsDeniedTheInitStillRunsAndTheSplashEnds() {
        long inits = requests("POST /platform/init");
        // a permission the platform defines as dangerous, as a device does
        PermissionInfo phone = new PermissionInfo();
        phone.name = Manifest.permission.READ_PHONE_STATE;
        phone.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(phone);
        AppLauncher.startMain(false);
        assertTrue(shadowOf(AppLauncher.sdkSplash()).getLastRequestedPermission() != null);
        AppLauncher.endSdkSplash();
        assertEquals(inits + 1, requests("POST /platform/init"));
    }
}
