package com.belrelor.jxhclocal;

import static com.belrelor.jxhclocal.GameFilesTest.asked;
import static com.belrelor.jxhclocal.GameFilesTest.cacheFile;
import static com.belrelor.jxhclocal.GameFilesTest.intercept;
import static com.belrelor.jxhclocal.GameFilesTest.read;
import static com.belrelor.jxhclocal.GameFilesTest.testData;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.belrelor.downlocal.DownlocalSdk;
import com.belrelor.downlocal.WebClient;
import com.belrelor.downlocal.XXTEATOOL;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import standin.StandInServer;

/**
 * The game loader's switches: what it leaves to the WebView (ignored formats, queries,
 * downloading off), plain files with encoding off, and the permission request.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFileRulesTest {

    /** Before the Application is created: its onCreate already talks to the tracking server. */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void restoreSwitches() {
        WebClient.DOWNLOAD = true;
        XXTEATOOL.ISCODE = true;
    }

    @Test
    public void switchesDecideWhatTheLoaderServes() throws Exception {
        MainActivity activity = AppLauncher.launch();

        // ignored formats, query URLs, names with no extension and downloading off are left to
        // the WebView, unasked
        DownlocalSdk.setNegectFormat("png,mp3");
        assertNull(intercept("res/logo.png"));
        assertNull(intercept("js/game.js?v=2"));
        assertNull(intercept("api/state"));
        DownlocalSdk.setNegectFormat(null);
        DownlocalSdk.setDownload(false);
        assertNull(intercept("res/logo.png"));
        assertNull(intercept("lib/engine.js"));
        DownlocalSdk.setDownload(true);
        assertEquals(0, asked("res/logo.png") + asked("js/game.js?v=2") + asked("api/state"));

        // encoding off: files are cached and served as they are, packed assets too
        DownlocalSdk.setCode(false);
        byte[] logo = testData("res/logo.png");
        assertArrayEquals(logo, intercept("res/logo.png"));
        File cached = cacheFile("/game/res/logo.png");
        TestSupport.idleUntil(() -> Arrays.equals(logo, read(cached)), 5000);
        assertArrayEquals(logo, read(cached));
        assertArrayEquals(logo, intercept("res/logo.png"));
        assertEquals(1, asked("res/logo.png"));
        try (InputStream packed = activity.getAssets().open("game/lib/engine.js")) {
            assertArrayEquals(packed.readAllBytes(), intercept("lib/engine.js"));
        }
        DownlocalSdk.setCode(true);

        // only the permissions not granted are asked for
        DownlocalSdk.requestPermission(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        DownlocalSdk.requestPermission(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10000, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
    }
}
