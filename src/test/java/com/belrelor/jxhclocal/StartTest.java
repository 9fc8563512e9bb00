package com.belrelor.jxhclocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.belrelor.downlocal.DownlocalSdk;
import com.wk.sdk.core.SdkCore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** The app's start, launcher splash -> game screen -> SDK splash, and the game screen's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Before the Application is created: its onCreate already talks to the tracking server. */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void startOpensTheGameAndTheSdkSplash() {
        // GameApplication.onCreate set the SDK up: the tracker of the SDK config is on its way
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertTrue(TestSupport.idleUntil(() -> StandInServer.requests.stream()
                .anyMatch(request -> request.startsWith("GET /qilin/")), 5000));
        MainActivity activity = AppLauncher.launch();

        // the game page in a full-screen WebView on the game screen, the JS bridge object on it
        WebView webView = DownlocalSdk.getWebView();
        ShadowWebView web = shadowOf(webView);
        assertEquals(activity.getString(R.string.game_url), web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface(JsInterface.NAME) instanceof JsInterface);
        assertSame(DownlocalSdk.getWebClient(), web.getWebViewClient());
        assertSame(activity.findViewById(android.R.id.content), webView.getParent());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNotEquals(0, webView.getRootView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        // WkSdk.init opened the SDK splash, which ran its init and ended
        assertTrue(AppLauncher.sdkSplash().isFinishing());

        // the login listener SdkInterface registered hands the token to the page
        JSONObject tokenInfo = new JSONObject();
        tokenInfo.put("token", "tk-start-1");
        tokenInfo.put("expires", "4102444800");
        SdkCore.setTokenInfo(tokenInfo);
        TestSupport.idleUntil(() -> web.getLastEvaluatedJavascript() != null, 2000);
        assertEquals("onLoginSuccess('tk-start-1')", web.getLastEvaluatedJavascript());

        // the SDK splash over the game screen paused and resumed the WebView; leaving destroys it
        assertTrue(web.wasOnPauseCalled());
        assertTrue(web.wasOnResumeCalled());
        AppLauncher.mainController().pause().stop().destroy();
        assertTrue(web.wasDestroyCalled());
    }
}
