package com.belrelor.jxhclocal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrelor.downlocal.DownloadTask;
import com.belrelor.downlocal.DownlocalSdk;
import com.belrelor.downlocal.XXTEATOOL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import standin.StandInServer;

/**
 * The game's file requests, as the game WebView hands them to its WebViewClient, answered
 * from the packed assets, the encrypted download cache or the game server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFilesTest {

    /** Before the Application is created: its onCreate already talks to the tracking server. */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    static final String GAME = StandInServer.BASE + "/game/";

    @Test
    public void gameFilesComeFromAssetsElseCacheElseServer() throws Exception {
        MainActivity activity = AppLauncher.launch();
        int[] key = XXTEATOOL.ToIntArray(activity.getString(R.string.xxtea_key));

        // only on the server: downloaded, handed over plain, cached encrypted
        byte[] plain = testData("res/config.json");
        assertArrayEquals(plain, intercept("res/config.json"));
        assertEquals(1, asked("res/config.json"));
        File cached = cacheFile("/game/res/config.json");
        TestSupport.idleUntil(() -> Arrays.equals(plain, XXTEATOOL.ByteDecrypt(read(cached), key)), 5000);
        assertArrayEquals(plain, XXTEATOOL.ByteDecrypt(read(cached), key));
        assertFalse(Arrays.equals(plain, read(cached)));

        // next time from the cache, the server not asked again
        assertArrayEquals(plain, intercept("res/config.json"));
        assertEquals(1, asked("res/config.json"));

        // packed in the assets: decrypted, the server never asked
        assertArrayEquals(testData("lib/engine.js"), intercept("lib/engine.js"));
        assertEquals(0, asked("lib/engine.js"));

        // nowhere to be had (404): left to the WebView, nothing cached
        assertNull(intercept("res/missing.json"));
        assertEquals(1, asked("res/missing.json"));
        assertFalse(cacheFile("/game/res/missing.json").exists());
    }

    /** What the WebView gets for a game file, or null when the client leaves it to the WebView. */
    static byte[] intercept(String file) throws IOException {
        WebView webView = DownlocalSdk.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceResponse response = client.shouldInterceptRequest(webView, GAME + file);
        return response == null ? null : response.getData().readAllBytes();
    }

    static int asked(String file) {
        String line = "GET /game/" + file;
        int count = 0;
        for (String request : StandInServer.requests.toArray(new String[0])) {
            if (request.equals(line)) {
                count++;
            }
        }
        return count;
    }

    static byte[] testData(String file) throws IOException {
        return Files.readAllBytes(Paths.get("stubs/data/game", file));
    }

    static File cacheFile(String localPath) throws Exception {
        Field task = DownlocalSdk.class.getDeclaredField("mDownloadTask");
        task.setAccessible(true);
        return new File(((DownloadTask) task.get(null)).getDownloadPath(localPath));
    }

    static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
