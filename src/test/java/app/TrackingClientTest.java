package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import app.prefs.ConfigStore;
import app.trans.core.CloudConfFetcher;
import app.trans.core.QiLinTransHelper;
import app.transport.TransDispatcher;
import app.upload.util.CipherUtils;

import com.alibaba.fastjson.JSONObject;
import com.belrelor.downlocal.DownlocalSdk;
import com.belrelor.jxhclocal.AppLauncher;
import com.belrelor.jxhclocal.JsInterface;
import com.belrelor.jxhclocal.MainActivity;
import com.belrelor.jxhclocal.TestSupport;
import com.iqiyi.qilin.trans.TransParam;
import com.wk.sdk.utils.ResourceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.PlatformRoutes;
import standin.StandInServer;
import standin.TrackingRoutes;

/**
 * The iqiyi tracking client (the tracker the shipped SDK config names) in one session: the app's
 * start reports cold start and the first launch's activation and stores the cloud config
 * encrypted; register, login and pay from the SDK pages become ping-backs; the cloud config's
 * block list stops an event; a background after enough foreground time reports the duration.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingClientTest {

    private static final String APP_ID = "qilin-app-1";
    private static final int MBI_SECONDS = 2;
    private static final String CONF = "{\"hbi\":180,\"uli\":1,\"mbi\":" + MBI_SECONDS
            + ",\"ebl\":[],\"d\":0,\"sv\":\"1.0.5\"}";

    private static String sessionId;

    @BeforeClass
    public static void serve() throws Exception {
        TrackingRoutes.cloudConf = CONF;
        StandInServer.start();
    }

    /**
     * One test: Robolectric makes a new Application (with empty storage) for each test method, so
     * the session runs in one.
     */
    @Test
    public void theTrackingSession() throws Exception {
        startReportsColdStartAndActivationAndStoresTheCloudConfEncrypted();
        registerLoginAndPayFromTheSdkPagesBecomePingBacks();
        anEventOnTheCloudBlockListIsNotSent();
        aBackgroundAfterEnoughForegroundTimeReportsDurationAndUploadsTheLog();
    }

    private void startReportsColdStartAndActivationAndStoresTheCloudConfEncrypted() throws Exception {
        ConfigStore store = ConfigStore.getInstance();
        sessionId = store.getSessionId();
        assertEquals(32, sessionId.length());
        AppLauncher.launch();
        idle(() -> events("start_app").size() == 1 && events("active_app").size() == 1
                && !store.getCloudConf().isEmpty() && !store.getActivateApp().isEmpty());

        JSONObject start = events("start_app").get(0);
        assertEquals(APP_ID, start.getString("app_id"));
        assertEquals("wk-channel", start.getString("channel"));
        assertEquals(sessionId, TrackingRoutes.trans(start).getString("sid"));
        assertEquals(store.getStartId(), start.getString("start_id"));
        assertEquals(32, store.getStartId().length());
        assertEquals("{\"cold_start\":\"1\"}", x(start));
        // the activation the server acknowledged is kept
        assertEquals("act-" + start.getString("install_id"), store.getActivateApp());

        String stored = store.getCloudConf();
        assertFalse(stored, stored.contains("hbi"));
        assertEquals(CONF, CipherUtils.decrypt(stored, APP_ID));
    }

    private void registerLoginAndPayFromTheSdkPagesBecomePingBacks() throws Exception {
        game().login();
        Dialog login = ShadowDialog.getLatestDialog();
        send(login, PlatformRoutes.registerBridgeUrl());
        send(login, PlatformRoutes.loginInfoBridgeUrl());
        send(login, PlatformRoutes.closeViewUrl());

        game().pay("{\"uid\":\"u1\",\"roleId\":\"r1\",\"zoneId\":\"s1\"}",
                "{\"orderID\":\"o1\",\"name\":\"钻石\",\"price\":\"12.50\"}");
        Dialog pay = ShadowDialog.getLatestDialog();
        PlatformRoutes.paid = true;
        send(pay, PlatformRoutes.payBridgeUrl(shadowOf(webView(pay)).getLastLoadedUrl()));
        send(pay, PlatformRoutes.closeViewUrl());

        idle(() -> events("register").size() == 1 && events("login").size() == 1 && events("purchase").size() == 1);
        assertEquals("{\"money\":12}", x(events("purchase").get(0)));
        JSONObject register = events("register").get(0);
        assertNull(TrackingRoutes.trans(register).get("x"));
        // the OAID the client asked the device service for at its start
        String oaid = ConfigStore.getInstance().getOaid();
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, register.getString("oaid"));
    }

    private void anEventOnTheCloudBlockListIsNotSent() throws Exception {
        TrackingRoutes.cloudConf = CONF.replace("[]", "[\"login\"]");
        CloudConfFetcher.getInstance().fetchCloudConf(RuntimeEnvironment.getApplication(), QiLinTransHelper.initConfig);
        idle(() -> storedConf().contains("login"));

        game().login();
        Dialog login = ShadowDialog.getLatestDialog();
        send(login, PlatformRoutes.loginInfoBridgeUrl());
        send(login, PlatformRoutes.registerBridgeUrl());
        send(login, PlatformRoutes.closeViewUrl());
        // the register sent after the login arrives; the login does not
        idle(() -> events("register").size() == 2);
        assertEquals(1, events("login").size());
    }

    private void aBackgroundAfterEnoughForegroundTimeReportsDurationAndUploadsTheLog() throws Exception {
        // as init does when the cloud config's "d" is set: debug log file, and its upload enabled
        QiLinTransHelper.getInstance().setLogging(TransParam.LogLevel.LOG_DEBUG, true, "", true);
        // the client times the foreground with the real clock: stay longer than the cloud's mbi
        Thread.sleep(MBI_SECONDS * 1000 + 100);
        ActivityController<MainActivity> main = AppLauncher.mainController();
        main.pause().stop();
        idle(() -> backgroundDurations().size() == 1 && TrackingRoutes.logs.size() == 1);
        org.json.JSONObject duration = new org.json.JSONObject(x(backgroundDurations().get(0)));
        assertTrue(duration.toString(), duration.getLong("total_time") >= MBI_SECONDS * 1000);
        assertTrue(TrackingRoutes.logs.get(0), TrackingRoutes.logs.get(0).contains("App enter background"));

        // back in front, then a background at once: too short for a duration report
        main.restart().resume();
        main.pause().stop();
        Thread.sleep(TransDispatcher.FLUSH_DELAY_MS + 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backgroundDurations().size());
    }

    // ---- helpers ----

    private static void idle(BooleanSupplier condition) {
        assertTrue("timed out; ping-backs: " + TrackingRoutes.pingbacks, TestSupport.idleUntil(condition, 15000));
    }

    /** This app's ping-backs of the event (the stand-in may also hear other test runs' apps). */
    private static List<JSONObject> events(String ev) {
        return TrackingRoutes.events(ev).stream().filter(p -> sessionId.equals(p.getString("session_id")))
                .collect(Collectors.toList());
    }

    /** Duration reports of a background (a heartbeat's interval_time is the timer's 180 s). */
    private static List<JSONObject> backgroundDurations() {
        return events("duration").stream().filter(p -> !x(p).contains("\"180000\"")).collect(Collectors.toList());
    }

    private static String x(JSONObject pingback) {
        return TrackingRoutes.x(pingback);
    }

    private static String storedConf() {
        try {
            return CipherUtils.decrypt(ConfigStore.getInstance().getCloudConf(), APP_ID);
        } catch (Exception e) {
            return "";
        }
    }

    private static JsInterface game() {
        return (JsInterface) shadowOf(DownlocalSdk.getWebView()).getJavascriptInterface(JsInterface.NAME);
    }

    private static WebView webView(Dialog dialog) {
        return dialog.findViewById(ResourceUtil.getIdResId(dialog.getContext(), "webview"));
    }

    /** The dialog's page navigates to url, as its JS would. */
    private static void send(Dialog dialog, String url) {
        WebView webView = webView(dialog);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
