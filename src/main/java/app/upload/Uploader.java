package app.upload;

import android.os.AsyncTask;

import app.base.AppInfo;
import app.base.Logger;
import app.base.StringUtils;
import app.prefs.ConfigStore;
import app.upload.config.InitConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Uploads the log file to "log" under the tracking server.
 */
public class Uploader {

    public interface UploadCallback {
        void onUploadResult(String result, boolean isUploadSuc);
    }

    /**
     * Sends the Logger's file in the background; the callback hears the reply (or the error) and
     * whether the upload succeeded.
     */
    public static class LogUploadTask extends AsyncTask<Void, Void, String> {

        private final UploadCallback callback;
        private volatile boolean success = false;

        public LogUploadTask(UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                File file = new File(Logger.getLogFilePath());
                if (!file.isFile()) {
                    return "no log file";
                }
                String base = InitConfig.serverAddress(ConfigStore.getInstance().context);
                if (!StringUtils.isNotEmpty(base)) {
                    return "no server address";
                }
                StringBuilder url = new StringBuilder(base).append("log")
                        .append("?app_id=").append(URLEncoder.encode(AppInfo.getAppId(), "utf-8"))
                        .append("&file=").append(URLEncoder.encode(file.getName(), "utf-8"));
                String penetrate = ConfigStore.getInstance().getUploadPenetrate();
                if (StringUtils.isNotEmpty(penetrate)) {
                    url.append("&upp=").append(URLEncoder.encode(penetrate, "utf-8"));
                }
                String reply = new RequestConfig().execute("POST", url.toString(), "text/plain; charset=utf-8",
                        readAll(file));
                success = true;
                return reply;
            } catch (Exception e) {
                Logger.error("upload log error", e);
                return String.valueOf(e);
            }
        }

        private static byte[] readAll(File file) throws Exception {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (callback != null) {
                callback.onUploadResult(result, success);
            }
        }
    }
}
