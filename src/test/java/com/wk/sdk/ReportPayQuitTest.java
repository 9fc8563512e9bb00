/*
 * Drives one game session through the SDK's JS interface on the game WebView, and each test builds
 * on the one before it: a launches the app and reports role data, b takes a payment through the
 * pay dialog, and c exits. The fixed name order keeps a, b and c in sequence. The tests share the
 * static main activity, the SdkCore dialog fields, the PlatformRoutes.paid flag, the StandInServer
 * request list and the SdkInterface log that last() reads.
 */
package com.wk.sdk;

import static com.wk.sdk.SdkPages.click;
import static com.wk.sdk.SdkPages.dialog;
import static com.wk.sdk.SdkPages.game;
import static com.wk.sdk.SdkPages.gameLog;
import static com.wk.sdk.SdkPages.idle;
import static com.wk.sdk.SdkPages.lastRequest;
import static com.wk.sdk.SdkPages.loadedUrl;
import static com.wk.sdk.SdkPages.requests;
import static com.wk.sdk.SdkPages.sdkLog;
import static com.wk.sdk.SdkPages.send;
import static com.wk.sdk.SdkPages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;

import com.belrelor.jxhclocal.AppLauncher;
import com.wk.sdk.core.SdkCore;
import com.wk.sdk.ui.CustomWebDialog;
import com.wk.sdk.ui.LoginDialog;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import standin.PlatformRoutes;
import standin.StandInServer;

/**
 * One session: role data reports, a payment refused, unpaid, paid and cancelled, then the quit
 * page ends the game.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReportPayQuitTest {

    /**
     * Static because JUnit makes a new instance for each test method; it is set in a and checked
     * in c.
     */
    private static Activity main;

    /** Robolectric resets the looper after each method: let the open windows' pending work run. */
    @After
    public void settle() {
        // The supplier is true from the start, so this never waits for a result; it only passes
        // once through TestSupport.idleUntil.
        idle(() -> true);
    }

    @Test
    public void a_roleDataIsCheckedThenReported() {
        // Must come first: game() reads the JS interface from DownlocalSdk's WebView, which exists
        // only after the launch.
        main = AppLauncher.launch();
        game().reportRoleData(role("张三"));
        // The report answers asynchronously, so this waits up to 10 s; on a timeout, idle throws
        // with the recorded requests.
        idle(() -> gameLog().contains("上报成功"));
        // The role JSON's gamerUid, roleId, roleLevel and zoneId reach the request as uid, roleid,
        // rolelevel and serverid.
        String report = lastRequest("POST /platform/report");
        assertTrue(report, report.contains("uid=u1") && report.contains("roleid=r1")
                && report.contains("rolelevel=12") && report.contains("serverid=s1"));

        // an empty field stops in the SDK; a blank one is refused by the server (code 0)
        game().reportRoleData(role(""));
        // The empty name is refused at once, with no idle needed, and no request is sent, so the
        // count stays at the one request from the first report.
        assertEquals("游戏角色名称不能为空", last());
        assertEquals(1, requests("POST /platform/report"));
        game().reportRoleData(role(" "));
        // A single space passes the SDK's check, so a request goes out and its refusal only
        // arrives after the looper runs.
        idle(() -> "参数错误：rolename".equals(last()));
    }

    @Test
    public void b_payIsCheckedOpensThePayPageAndReportsItsResult() {
        // The empty goods name is refused before any dialog is built, so SdkCore.payDialog stays
        // null.
        game().pay(player(), order(""));
        assertEquals("商品名称不能为空", last());
        assertNull(SdkCore.payDialog);

        game().pay(player(), order("钻石"));
        Dialog pay = dialog();
        assertTrue(pay instanceof CustomWebDialog && pay.isShowing());
        String url = loadedUrl(pay);
        Uri uri = Uri.parse(url);
        // The base is compared up to the '?'. orderID o1 becomes cporderid, name becomes
        // goodsname, price "12.50" is passed on unchanged as money, and zoneId becomes serverid.
        assertEquals(StandInServer.BASE + "/platform/pay", url.substring(0, url.indexOf('?')));
        assertEquals("u1", uri.getQueryParameter("uid"));
        assertEquals("o1", uri.getQueryParameter("cporderid"));
        assertEquals("钻石", uri.getQueryParameter("goodsname"));
        assertEquals("12.50", uri.getQueryParameter("money"));
        assertEquals("s1", uri.getQueryParameter("serverid"));
        assertEquals("10001", uri.getQueryParameter("appid"));

        // send feeds the URL to the dialog's WebViewClient as a navigation and then idles. Before
        // paid is set the result is unpaid; the same URL then gives success and the MediaTrack pay
        // log line.
        send(pay, PlatformRoutes.payBridgeUrl(url));
        assertEquals("未支付", last());
        PlatformRoutes.paid = true;
        send(pay, PlatformRoutes.payBridgeUrl(url));
        assertEquals("支付成功", last());
        assertTrue(sdkLog().contains("MediaTrack pay"));

        // the user closes the pay page: cancel
        click(view(pay, "nav_bar_btn_close"));
        // Closing dismisses the page, clears SdkCore.payDialog and reports a cancel to the game.
        assertFalse(pay.isShowing());
        assertNull(SdkCore.payDialog);
        assertEquals("支付取消或支付窗口关闭", last());
    }

    @Test
    public void c_theQuitPageEndsTheGame() {
        // exit opens a LoginDialog on the quit URL that the init config supplied.
        game().exit();
        Dialog quit = dialog();
        assertTrue(quit instanceof LoginDialog && quit.isShowing());
        assertEquals(StandInServer.BASE + "/platform/quit", loadedUrl(quit));

        send(quit, PlatformRoutes.quitBridgeUrl());
        assertFalse(quit.isShowing());
        assertEquals("退出成功", last());
        assertTrue(sdkLog().contains("MediaTrack quit"));
        // The main activity from test a is finishing; ShadowProcess records the kill instead of
        // ending the test JVM.
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Only roleName varies; the other values match the fields asserted in test a.
     */
    private static String role(String name) {
        return "{\"behavior\":1,\"gamerUid\":\"u1\",\"roleId\":\"r1\",\"roleName\":\"" + name
                + "\",\"roleLevel\":12,\"zoneId\":\"s1\"}";
    }

    private static String player() {
        return "{\"uid\":\"u1\",\"roleId\":\"r1\",\"zoneId\":\"s1\"}";
    }

    /**
     * Only the goods name varies; the price is a string, which is how "12.50" keeps its trailing
     * zero in the URL.
     */
    private static String order(String name) {
        return "{\"orderID\":\"o1\",\"name\":\"" + name + "\",\"price\":\"12.50\"}";
    }

    /**
     * Returns the newest SdkInterface log line; with an empty log, get(-1) throws.
     */
    private static String last() {
        return gameLog().get(gameLog().size() - 1);
    }
}
