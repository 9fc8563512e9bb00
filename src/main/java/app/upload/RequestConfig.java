/*
 * The timeouts are public fields that callers may change before execute. Each call opens, uses and
 * disconnects its own HttpURLConnection, so an instance keeps no connection between calls.
 */
package app.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Timeouts of the tracking client's requests, and the request itself. Call it off the main thread.
 */
public class RequestConfig {

    /**
     * In milliseconds: 10000 allows ten seconds to connect and ten for each read wait.
     */
    public int connectTimeoutMs = 10000;
    public int readTimeoutMs = 10000;

    /**
     * Sends one request (a body only when one is given) and returns the reply's text. A status
     * outside 2xx throws an HttpStatusException.
     */
    public String execute(String method, String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            conn.setRequestMethod(method);
            // Without a body, no output stream is opened and contentType is ignored, as with the
            // GET in CloudConfTask.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Reading the status sends the request; 204 passes, while 404 or 500 throws.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpStatusException(code);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Chunks are gathered and decoded as UTF-8 only at the end, so a character split
                // across two chunks stays whole.
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            // Runs even after a throw, including an HttpStatusException.
            conn.disconnect();
        }
    }

    public static class HttpStatusException extends IOException {

        /**
         * The HTTP status, which CloudConfTask reports as its error code.
         */
        public final int code;

        public HttpStatusException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
