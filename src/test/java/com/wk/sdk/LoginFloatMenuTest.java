/*
 * Plays one login session across three methods that run in name order and share the static main
 * and floatButton. Method a launches the app and logs in. Method b works the float button that the
 * login showed. Method c logs out on the state a left behind, so b or c run alone would fail. The
 * SDK's pages are driven by send with bridge URLs built by PlatformRoutes. Results are read back
 * from SdkCore.config, the game page's last evaluated script, the game log and the
 * SdkPages.Outcome callbacks.
 */
package com.wk.sdk;

import static com.wk.sdk.SdkPages.click;
import static com.wk.sdk.SdkPages.dialog;
import static com.wk.sdk.SdkPages.game;
import static com.wk.sdk.SdkPages.gameLog;
import static com.wk.sdk.SdkPages.idle;
import static com.wk.sdk.SdkPages.loadedUrl;
import static com.wk.sdk.SdkPages.sdkLog;
import static com.wk.sdk.SdkPages.send;
import static com.wk.sdk.SdkPages.view;
import static com.wk.sdk.SdkPages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.belrelor.downlocal.DownlocalSdk;
import com.belrelor.jxhclocal.AppLauncher;
import com.wk.sdk.core.SdkCore;
import com.wk.sdk.core.WkSdk;
import com.wk.sdk.ui.CustomWebDialog;
import com.wk.sdk.ui.LoginDialog;
import com.wk.sdk.utils.ResourceUtil;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import standin.PlatformRoutes;
import standin.StandInServer;

/**
 * One session: login from the game page, the login state, the float menu, then logout (by the
 * game and by a page), and a login closed by the user.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginFloatMenuTest {

    /**
     * Set only by method a; b and c read it, so they depend on a having run first.
     */
    private static Activity main;
    /**
     * Filled on the first lookup by floatButton().
     */
    private static ImageButton floatButton;

    /** Robolectric resets the looper after each method: let the open windows' pending work run. */
    @After
    public void settle() {
        idle(() -> true);
    }

    @Test
    public void a_loginStoresTheTokenShowsTheFloatMenuAndTellsTheGamePage() {
        main = AppLauncher.launch();
        SdkPages.Outcome state = new SdkPages.Outcome();
        WkSdk.checkLogin(state);
        assertEquals("failed:没有登录", state.msg());

        game().login();
        Dialog login = dialog();
        assertTrue(login instanceof LoginDialog && login.isShowing());
        assertEquals(StandInServer.BASE + "/platform/login", loadedUrl(login));
        assertEquals(View.VISIBLE, view(login, "btn_close").getVisibility());

        // Order matters: the login-info and register calls only report the MediaTrack events, and
        // only the login call sets a token.
        send(login, PlatformRoutes.loginInfoBridgeUrl());
        send(login, PlatformRoutes.registerBridgeUrl());
        assertTrue(sdkLog().contains("MediaTrack login") && sdkLog().contains("MediaTrack register"));
        send(login, PlatformRoutes.loginBridgeUrl());
        String token = PlatformRoutes.lastToken;
        assertEquals(token, SdkCore.config.getAppToken());
        assertEquals("onLoginSuccess('" + token + "')", shadowOf(DownlocalSdk.getWebView()).getLastEvaluatedJavascript());
        assertEquals("javascript:onToken({\"code\":1,\"msg\":\"登录成功\"})",
                shadowOf(webView(login)).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, floatButton().getVisibility());
        // the page closes itself: no cancel
        send(login, PlatformRoutes.closeViewUrl());
        assertFalse(login.isShowing());
        // Closing through the page's own closeView logs no cancel, unlike the close button used in
        // method c.
        assertFalse(gameLog().contains("登录取消或登录窗口关闭"));

        WkSdk.checkLogin(state);
        assertEquals("success:已经登录", state.msg());
        WkSdk.getTokenInfo(state);
        assertEquals(token, state.data.get("token"));
        assertEquals(String.valueOf(SdkCore.config.getAppTokenExpires()), state.data.get("expires"));
        // Expiry is held in seconds, so it is scaled to milliseconds before the clock comparison:
        // 4102444800 s becomes 4102444800000 ms.
        assertTrue(SdkCore.config.getAppTokenExpires() * 1000 > System.currentTimeMillis());
    }

    @Test
    public void b_theFloatMenuSnapsHidesOpensItsPageAndLocks() {
        ImageButton button = floatButton();
        // The float window's own layout params; the same object is read after each gesture because
        // dragging and snapping update its x.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getRootView().getLayoutParams();
        // dragged to the left half: snaps to the left edge
        DisplayMetrics screen = main.getResources().getDisplayMetrics();
        // The finger starts 10 px from the right edge and is released 10 px from the left, so the
        // release lands in the left half and the window snaps to x = 0.
        int y = screen.heightPixels / 2 + 10;
        touch(button, MotionEvent.ACTION_DOWN, screen.widthPixels - 10, y);
        touch(button, MotionEvent.ACTION_MOVE, 10, y);
        touch(button, MotionEvent.ACTION_UP, 10, y);
        assertEquals(0, params.x);
        assertEquals(1f, button.getAlpha(), 0f);
        // half hidden 3 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // The looper clock was moved 3.1 s, just past the hide delay, so the button is dimmed.
        assertEquals(0.7f, button.getAlpha(), 0.001f);
        // A positive horizontal scroll draws the button partly past the left edge it is snapped
        // to.
        assertTrue(button.getScrollX() > 0);
        // the drag's release was no tap
        assertNull(SdkCore.customDialog);

        // a tap opens the float menu page
        touch(button, MotionEvent.ACTION_DOWN, 10, y);
        touch(button, MotionEvent.ACTION_UP, 10, y);
        // Runs the main looper so that whatever the tap queued has run before the menu dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = dialog();
        assertTrue(menu instanceof CustomWebDialog && menu.isShowing());
        assertEquals(StandInServer.BASE + "/platform/menu", loadedUrl(menu));
        // With false the page hides the button (GONE); with true it shows it again.
        send(menu, PlatformRoutes.floatMenuBridgeUrl(false));
        assertEquals(View.GONE, button.getVisibility());
        send(menu, PlatformRoutes.floatMenuBridgeUrl(true));
        assertEquals(View.VISIBLE, button.getVisibility());
        send(menu, PlatformRoutes.closeViewUrl());
        assertFalse(menu.isShowing());
        assertNull(SdkCore.customDialog);

        // a long press locks it (another colour), a tap then opens nothing; another unlocks it
        int open = color(button);
        button.performLongClick();
        int locked = color(button);
        assertNotEquals(open, locked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        button.performClick();
        assertEquals("悬浮球已锁定，长按解锁", ShadowToast.getTextOfLatestToast());
        // The locked tap opened no new dialog, so the latest dialog is still the closed menu.
        assertSame(menu, dialog());
        button.performLongClick();
        assertEquals(open, color(button));

        // the screen turns (the window hears of it): back to the right edge of the new width
        RuntimeEnvironment.setQualifiers("+land");
        // Reads the display size after the switch to landscape. Dispatching the new configuration
        // to the float window makes it snap to the right edge again: a 1920 px width and a 100 px
        // button give x = 1820.
        Point size = new Point();
        main.getWindowManager().getDefaultDisplay().getRealSize(size);
        button.getRootView().dispatchConfigurationChanged(main.getResources().getConfiguration());
        assertEquals(size.x - button.getWidth(), params.x);
    }

    @Test
    public void c_logoutByTheGameThenByAPageThenALoginClosedByTheUser() {
        game().logout();
        // Runs the looper until the stored token is empty before the button and the game log are
        // checked.
        idle(() -> SdkCore.config.getAppToken().isEmpty());
        assertEquals(View.GONE, floatButton().getVisibility());
        assertEquals("注销成功", last(gameLog()));
        SdkPages.Outcome state = new SdkPages.Outcome();
        WkSdk.checkLogin(state);
        assertEquals("failed:没有登录", state.msg());

        // a page's setTokenInfo without a token logs out too
        game().login();
        Dialog login = dialog();
        send(login, PlatformRoutes.loginBridgeUrl());
        assertEquals(PlatformRoutes.lastToken, SdkCore.config.getAppToken());
        // The game log's size before the call, so get(logs) is the first line that setTokenInfo
        // adds rather than an older message.
        int logs = gameLog().size();
        // A setTokenInfo bridge call that carries no data, and so no token.
        send(login, PlatformRoutes.bridge("setTokenInfo", null, "onToken"));
        assertEquals("", SdkCore.config.getAppToken());
        assertEquals("注销成功", gameLog().get(logs));

        // the close button cancels the login
        click(view(login, "btn_close"));
        assertFalse(login.isShowing());
        assertNull(SdkCore.loginDialog);
        assertTrue(gameLog().contains("登录取消或登录窗口关闭"));
    }

    /** The float button, found among the windows' views (kept: Robolectric forgets them after a method). */
    private static ImageButton floatButton() {
        // Later methods get the cached button. Otherwise every window root the window manager's
        // shadow holds is searched for the id resolved from "btn", the first ImageButton found is
        // kept, and finding none fails the test.
        if (floatButton != null) {
            return floatButton;
        }
        WindowManager windowManager = (WindowManager) main.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        int id = ResourceUtil.getIdResId(main, "btn");
        for (View root : shadow.getViews()) {
            View button = root.findViewById(id);
            if (button instanceof ImageButton) {
                return floatButton = (ImageButton) button;
            }
        }
        throw new AssertionError("no float button");
    }

    /** A finger at (x, y) on the screen, on the view (whose window moves with it). */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // obtain sets both the screen and the view coordinates to (x, y). setLocation then moves
        // only the view coordinates to the button's centre, so the event lands on the button while
        // its raw position still carries the screen point of the drag.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(view.getWidth() / 2f, view.getHeight() / 2f);
        view.dispatchTouchEvent(event);
    }

    private static int color(ImageButton button) {
        // Samples the centre pixel of the button's bitmap, which changes when the lock swaps the
        // image; a drawable that is not a BitmapDrawable throws here.
        Bitmap bitmap = ((BitmapDrawable) button.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String last(java.util.List<String> list) {
        // An empty list throws rather than returning null.
        return list.get(list.size() - 1);
    }
}
