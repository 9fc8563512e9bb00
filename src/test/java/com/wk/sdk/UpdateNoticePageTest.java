/*
 * Covers one app start in two ordered tests. In test a, PlatformRoutes flags offer a forced,
 * chunked update followed by a notice: the update is confirmed, downloaded into the cache
 * directory and installed, and closing it leads to the notice page. Test b reuses that notice,
 * kept in a static field. From it, the test opens a custom web page and sends bridge URLs through
 * send(), checking the toast, the clipboard, a reload and a screenshot, and then closes both
 * pages. Each check of the page's answer reads the last JavaScript the page's WebView evaluated.
 */
package com.wk.sdk;

import static com.wk.sdk.SdkPages.click;
import static com.wk.sdk.SdkPages.dialog;
import static com.wk.sdk.SdkPages.idle;
import static com.wk.sdk.SdkPages.loadedUrl;
import static com.wk.sdk.SdkPages.sdkLog;
import static com.wk.sdk.SdkPages.send;
import static com.wk.sdk.SdkPages.view;
import static com.wk.sdk.SdkPages.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrelor.jxhclocal.AppLauncher;
import com.wk.sdk.core.SdkCore;
import com.wk.sdk.ui.BaseDialog;
import com.wk.sdk.ui.CustomWebDialog;
import com.wk.sdk.ui.NoticeDialog;
import com.wk.sdk.ui.UpdateDialog;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.PlatformRoutes;
import standin.StandInServer;

/**
 * One start: a forced update is downloaded and installed, closing it opens the notice; the notice
 * page opens a custom page whose bridge utilities answer the page.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateNoticePageTest {

    /**
     * Static so test b can reach the notice that test a opened; b depends on a running first.
     */
    private static NoticeDialog notice;

    /** Robolectric resets the looper after each method: let the open windows' pending work run. */
    @After
    public void settle() {
        // The condition is already true, so this only lets pending looper work run once before
        // Robolectric resets it.
        idle(() -> true);
    }

    @Test
    public void a_forcedUpdateDownloadsAndInstallsThenTheNoticeOpens() throws Exception {
        // Set before startMain so the requests made during start-up see them.
        PlatformRoutes.offerUpdate = true;
        PlatformRoutes.forceUpdate = true;
        PlatformRoutes.chunkedUpdate = true;
        PlatformRoutes.showNotice = true;
        AppLauncher.startMain();
        // Waits until the newest dialog is a showing UpdateDialog; update-check answers arrive
        // asynchronously.
        idle(() -> dialog() instanceof UpdateDialog && dialog().isShowing());
        Dialog update = dialog();
        // With a forced update the cancel button is hidden, so submitting is the only way on.
        assertEquals(View.GONE, view(update, "btn_cancel").getVisibility());
        assertEquals(PlatformRoutes.UPDATE_REMARK, ((TextView) view(update, "text_remark")).getText().toString());

        // The click alone does not download; it first shows the confirmation alert.
        view(update, "btn_submit").performClick();
        // not on wifi: the user confirms the download
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提醒", shadowOf(confirm).getTitle().toString());
        // Confirming is what starts the download.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        // A one-element array lets the lambda store the intent it finds; the wait ends when the
        // app starts an activity, here the package installer view.
        idle(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // in the app's own storage, where no other app can replace it
        assertEquals(app.getCacheDir().getAbsolutePath(), apk.getParent());
        // The file must match the served bytes exactly after the chunked transfer.
        assertArrayEquals(PlatformRoutes.APK, Files.readAllBytes(apk.toPath()));
        assertEquals(100, ((ProgressBar) view(update, "progress")).getProgress());
        // sent with no length: the progress stays between 0 and 100
        assertTrue(sdkLog().stream().filter(line -> line.startsWith("progress:"))
                .mapToInt(line -> Integer.parseInt(line.substring(9))).allMatch(p -> p >= 0 && p <= 100));
        TextView submit = view(update, "btn_submit");
        // After the download, the submit button becomes the install action.
        assertEquals("开始安装", submit.getText().toString());

        // closing it (install again) goes on to the notice and ends the splash
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The main looper has first been moved on 1 s; the click starts the installer again with
        // the same file URI and dismisses the dialog.
        submit.performClick();
        assertEquals(install[0].getData(), shadowOf(app).getNextStartedActivity().getData());
        assertFalse(update.isShowing());
        // The notice only appears after the splash ends.
        AppLauncher.endSdkSplash();
        assertEquals(NoticeDialog.class, dialog().getClass());
        notice = (NoticeDialog) dialog();
        assertTrue(notice.isShowing());
        // The notice loads the notice URL from the init config.
        assertEquals(StandInServer.BASE + "/platform/notice", loadedUrl(notice));
        // the title comes from the page
        shadowOf(webView(notice)).getWebChromeClient().onReceivedTitle(webView(notice), "公告");
        // The nav bar title follows whatever title the page reports to the WebChromeClient.
        assertEquals("公告", ((TextView) view(notice, "nav_bar_title_text")).getText().toString());
    }

    @Test
    public void b_theNoticePageOpensACustomPageWhoseBridgeUtilitiesAnswer() throws Exception {
        // The notice's WebViewClient handles this URL by opening a CustomWebDialog on the custom
        // page.
        send(notice, PlatformRoutes.openCustomViewUrl());
        Dialog page = dialog();
        assertTrue(page instanceof CustomWebDialog && page.isShowing());
        assertEquals(StandInServer.BASE + "/platform/custom", loadedUrl(page));

        // bridge takes a method, JSON params and a callback name; with a null callback there is no
        // JavaScript answer to check.
        send(page, PlatformRoutes.bridge("toast", "{\"text\":\"你好\"}", null));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        ClipboardManager clipboard = (ClipboardManager) page.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        send(page, PlatformRoutes.bridge("setClipboard", "{\"text\":\"kefu-10001\"}", "onResult"));
        assertEquals("kefu-10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // With a callback, the answer is evaluated as javascript:callback(json), where code 1
        // means success.
        assertEquals("javascript:onResult({\"code\":1,\"data\":{\"text\":\"kefu-10001\"},\"msg\":\"成功\"})", lastJs(page));
        // The clipboard is changed outside the page, so getClipboard must return the current clip,
        // not the one the page set.
        clipboard.setText("copied elsewhere");
        send(page, PlatformRoutes.bridge("getClipboard", null, "onResult"));
        assertTrue(lastJs(page), lastJs(page).contains("\"text\":\"copied elsewhere\""));

        // The count is taken first because the WebView may already have reloaded; refreshView must
        // add exactly one.
        int reloads = shadowOf(webView(page)).getReloadInvocations();
        send(page, PlatformRoutes.bridge("refreshView", null, null));
        assertEquals(reloads + 1, shadowOf(webView(page)).getReloadInvocations());

        send(page, PlatformRoutes.bridge("setScreenShot", null, "onResult"));
        assertEquals("javascript:onResult({\"code\":1,\"msg\":\"截屏成功\"})", lastJs(page));
        // The screenshot is written as a non-empty PNG in the app's external pictures directory;
        // exactly one file must be there.
        File[] shots = page.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".png") && shots[0].length() > 0);
        Dialog shot = dialog();
        assertTrue(shot instanceof BaseDialog && shot.isShowing());
        assertTrue(((ImageView) view(shot, "img")).getDrawable() != null);
        // The preview dialog dismisses itself; this waits up to 10 s for that.
        idle(() -> !shot.isShowing());

        // Closing the custom page clears SdkCore.customDialog and leaves the notice open.
        send(page, PlatformRoutes.closeViewUrl());
        assertFalse(page.isShowing());
        assertNull(SdkCore.customDialog);

        // the notice's own close button
        assertTrue(notice.isShowing());
        // click also idles, because the dialog's listeners are posted.
        click(view(notice, "nav_bar_btn_close"));
        assertFalse(notice.isShowing());
        assertNull(SdkCore.noticeDialog);
    }

    private static String lastJs(Dialog dialog) {
        return shadowOf(webView(dialog)).getLastEvaluatedJavascript();
    }
}
