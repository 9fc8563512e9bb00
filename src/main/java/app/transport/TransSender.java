/*
 * Each call turns the JSON into bytes on the caller's thread, then posts it on one daemon worker,
 * so requests go out one after another in call order. The data object of a successful reply feeds
 * ConfigStore, which later ping-backs read. A failure at either step is only logged.
 */
package app.transport;

import app.base.Logger;
import app.prefs.ConfigStore;
import app.upload.RequestConfig;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts ping-backs on a background thread, one after another, and keeps in ConfigStore what the
 * server's reply carries in "data": the activation ("act") and the penetrate values handed back
 * for ping-backs ("cpp"), log uploads ("upp") and the cloud config ("ccp"), and "sdp".
 */
public class TransSender {

    private static volatile TransSender instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "qilin-sender");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TransSender getInstance() {
        if (null == instance) {
            synchronized (TransSender.class) {
                if (null == instance) {
                    instance = new TransSender();
                }
            }
        }
        return instance;
    }

    public void send(final String url, final JSONObject json) {
        // The bytes are taken before queuing, so changes made to json after send returns do not
        // alter the body.
        final byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String reply = new RequestConfig().execute("POST", url, "application/json; charset=utf-8", body);
                    keep(reply);
                } catch (Exception e) {
                    Logger.error("send ping back error", e);
                }
            }
        });
    }

    private void keep(String reply) {
        try {
            // A reply without a "data" object leaves the stored values untouched.
            JSONObject data = new JSONObject(reply).optJSONObject("data");
            if (data == null) {
                return;
            }
            ConfigStore store = ConfigStore.getInstance();
            // optString gives an empty string for a missing key, so a data object without, say,
            // "cpp" passes an empty string to that setter.
            store.setActivateApp(data.optString("act"));
            store.setPingBackPenetrate(data.optString("cpp"));
            store.setUploadPenetrate(data.optString("upp"));
            store.setCloudConfPenetrate(data.optString("ccp"));
            store.setSdp(data.optString("sdp"));
        } catch (Exception e) {
            Logger.error("read ping back reply error");
        }
    }
}
