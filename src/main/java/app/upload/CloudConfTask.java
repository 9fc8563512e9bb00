/*
 * Each execute starts its own daemon thread, so calls are not queued behind one another. The reply
 * is checked to be a JSON object before onSuccess sees it. A failure report carries the HTTP
 * status as its code, or -1 for any other error, along with initConfig's session id.
 */
package app.upload;

import app.base.Logger;
import app.base.TransType;
import app.trans.core.PingBackUploader;
import app.upload.config.InitConfig;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Fetches the cloud config on a background thread. A reply that is a JSON object goes to
 * onSuccess on that thread; a failure is logged and reported as a cloud-config ping-back with its
 * error code and message.
 */
public class CloudConfTask {

    public interface CloudConfCallback {
        void onSuccess(String data);
    }

    private final RequestConfig requestConfig;
    private final String url;
    private final InitConfig initConfig;
    private final CloudConfCallback callback;

    public CloudConfTask(RequestConfig requestConfig, String url, InitConfig initConfig, CloudConfCallback callback) {
        this.requestConfig = requestConfig;
        this.url = url;
        this.initConfig = initConfig;
        this.callback = callback;
    }

    public void execute() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String errorCode;
                String info;
                try {
                    String data = requestConfig.execute("GET", url, null, null);
                    // The parse only checks the reply; a body that is not a JSON object throws and
                    // is reported with code -1.
                    new JSONObject(data);
                    Logger.info("fetch cloud conf success");
                    // The return skips the failure report. An exception thrown by onSuccess itself
                    // lands in the catch below and is reported as a -1 failure.
                    callback.onSuccess(data);
                    return;
                } catch (RequestConfig.HttpStatusException e) {
                    // A non-2xx reply such as 404 reports code "404" with the message "HTTP 404".
                    errorCode = String.valueOf(e.code);
                    info = e.getMessage();
                } catch (Exception e) {
                    errorCode = "-1";
                    info = String.valueOf(e);
                }
                Logger.error("fetch cloud conf error " + errorCode + " " + info);
                PingBackUploader.getInstance().uploadTrans(TransType.TRANS_TYPE_CLOUD_CONF, errorCode, info,
                        null, null, UUID.randomUUID().toString().replaceAll("-", ""), initConfig.getSessionId());
            }
        }, "qilin-cloud-conf");
        thread.setDaemon(true);
        thread.start();
    }
}
