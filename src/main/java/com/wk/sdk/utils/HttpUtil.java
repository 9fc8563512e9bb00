/*
 * Sends asynchronous GET, form POST and download requests through one shared OkHttpClient and
 * returns their results on the Android main thread. Each request method builds a Request with the
 * stored User-Agent, enqueues it and returns at once, so results arrive only through the callback
 * or listener. Every OkHttp callback checks whether it already runs on the main looper and either
 * calls through directly or posts to a new main-looper Handler. A 2xx status counts as success.
 * Any other status closes the response and reports a plain Exception, and network failures pass on
 * OkHttp's IOException.
 */
package com.wk.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static OkHttp wrapper. initClient must run before get, post or download, because client is
 * assigned only there. Every callback is delivered on the main thread. The returned HttpUtil only
 * allows chaining setUserAgent. All state is static, so settings apply to every later request.
 */
public class HttpUtil {

    /**
     * Replaced by each initClient call; calls already enqueued keep running on the client that
     * accepted them.
     */
    private static OkHttpClient client;
    /**
     * Read when each Request is built, so setUserAgent affects only requests started afterwards.
     */
    private static String userAgent = "";

    /**
     * Delivers the whole body as a String to onSuccess. A null callback is allowed: the request is
     * still sent and the result is dropped.
     */
    public static HttpUtil get(String url, ResponseCallback callback) {

        // Leaves one User-Agent header holding the stored value; OkHttp adds its own default only
        // when the header is absent, so this replaces it.
        Request request = new Request.Builder().url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .get()
                .build();

        // enqueue runs these callbacks on OkHttp's dispatcher threads, so they normally take the
        // Handler branch.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            callback.onError(e);
                        });
                    } else {
                        callback.onError(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body;
                    try {
                        // A body that cannot be read is reported as an error.
                        body = response.body().string();
                    } catch (IOException e) {
                        // Reuses onFailure's null check and main-thread hand-off; the return keeps
                        // the success branch from running without a body.
                        onFailure(call, e);
                        return;
                    }
                    if (callback != null) {
                        // The test is written the other way round from onFailure but has the same
                        // effect: a direct call on the main thread, a post otherwise.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            callback.onSuccess(body);
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                callback.onSuccess(body);
                            });
                        }
                    }
                } else {
                    // Releases the unread body. The Exception has no message or status, so callers
                    // cannot tell one non-2xx status from another.
                    response.close();
                    if (callback != null) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            callback.onError(new Exception());
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                callback.onError(new Exception());
                            });
                        }
                    }
                }
            }
        });

        return new HttpUtil();
    }

    /**
     * Writes the body to fileName inside dirPath, overwriting any existing file, reports progress
     * after each read, then passes the File to onDownloaded. A null listener is allowed. The file
     * is opened only on a 2xx response.
     */
    public static HttpUtil download(String url, String dirPath, String fileName, DownloadListener listener) {

        Request request = new Request.Builder().url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            listener.onError(e);
                        });
                    } else {
                        listener.onError(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The mkdirs result is not checked; if the directory still cannot be created,
                    // opening the FileOutputStream throws and the catch below reports it.
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, fileName);
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        // Each read may return fewer than 2048 bytes; only len bytes are written
                        // and counted.
                        byte[] buf = new byte[2048];
                        int len = 0;
                        long sum = 0;
                        long total = response.body().contentLength();
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            // sum is a long, so counts past 2 GB stay correct; progress can pass
                            // 100 only if more bytes arrive than the declared length.
                            sum += len;
                            // Integer percentage of the bytes received. For example, 1024 of 4096
                            // bytes gives 25. An unknown length (-1) gives 0 until the end.
                            int progress = total > 0 ? (int) ((1.0f * sum / total) * 100) : 0;
                            if (listener != null) {
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    // A progress event goes out for every read, so the same
                                    // percentage may repeat; Handler posts run in order, so all
                                    // progress events precede onDownloaded.
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        listener.onProgress(progress);
                                    });
                                } else {
                                    listener.onProgress(progress);
                                }
                            }
                        }
                        fos.flush();
                        if (listener != null) {
                            if (Looper.myLooper() != Looper.getMainLooper()) {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    listener.onDownloaded(file);
                                });
                            } else {
                                listener.onDownloaded(file);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while opening, reading or writing, such as a dropped
                        // connection or a missing directory, reaches onError instead of
                        // onDownloaded.
                        if (listener != null) {
                            if (Looper.myLooper() != Looper.getMainLooper()) {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    listener.onError(e);
                                });
                            } else {
                                listener.onError(e);
                            }
                        }
                        e.printStackTrace();
                    } finally {
                        // Each stream is closed in its own try, so a failure closing one still
                        // closes the other.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    response.close();
                    if (listener != null) {
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                listener.onError(new Exception());
                            });
                        } else {
                            listener.onError(new Exception());
                        }
                    }
                }
            }
        });

        return new HttpUtil();
    }

    /**
     * Sends data as an application/x-www-form-urlencoded body. data must not be null, since
     * isEmpty is called on it; an empty map gives an empty body and is still sent as a POST. Field
     * order follows HashMap iteration, which is unspecified.
     */
    public static HttpUtil post(String url, HashMap<String, String> data, ResponseCallback callback) {

        FormBody.Builder fb = new FormBody.Builder();
        if (!data.isEmpty()) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                fb.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody formBody = fb.build();

        Request request = new Request.Builder().url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            callback.onError(e);
                        });
                    } else {
                        callback.onError(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body;
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        // Same fallback as get: an unreadable body goes to onError through the
                        // failure path.
                        onFailure(call, e);
                        return;
                    }
                    if (callback != null) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            callback.onSuccess(body);
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                callback.onSuccess(body);
                            });
                        }
                    }
                } else {
                    // Same non-2xx handling as get: the body is released and a plain Exception is
                    // reported.
                    response.close();
                    if (callback != null) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            callback.onError(new Exception());
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                callback.onError(new Exception());
                            });
                        }
                    }
                }
            }
        });

        return new HttpUtil();
    }

    /**
     * Builds the shared client with 30-second connect, read and write timeouts and with TLS backed
     * by the platform's default trust store. Calling it again replaces the client for all later
     * requests.
     */
    public static HttpUtil initClient() {
        // The first default trust manager is cast to X509TrustManager because OkHttp needs the
        // manager matching the socket factory; createSslSocketFactory builds its own array from
        // the same platform defaults.
        TrustManager[] trustManagers = createTrustManagers();
        client = new OkHttpClient
                .Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(createSslSocketFactory(), (X509TrustManager) trustManagers[0])
                .build();
        return new HttpUtil();
    }

    /**
     * Initialises an SSLContext with no key managers, the default trust managers and a new
     * SecureRandom. Checked failures are rethrown as RuntimeException, so initClient fails
     * unchecked.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("SSL");
            context.init(null, createTrustManagers(), new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Platform default trust managers backed by the system key store
    private static TrustManager[] createTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            // Algorithm lookup or init failures propagate unchecked into createSslSocketFactory
            // and initClient.
            throw new RuntimeException(e);
        }
    }

    /**
     * An instance method that writes the static field, so the value holds for every later get,
     * post and download, whichever instance set it.
     */
    public HttpUtil setUserAgent(String ua) {
        userAgent = ua;
        return new HttpUtil();
    }

    /**
     * Download events, all delivered on the main thread: repeated onProgress calls, then
     * onDownloaded on success or onError on failure.
     */
    public interface DownloadListener {
        /**
         * 下载进度
         *
         * @param progress 百分比数
         */
        void onProgress(int progress);

        /**
         * 下载成功
         *
         * @param file 下载保存的文件
         */
        void onDownloaded(File file);

        /**
         * 下载失败
         *
         * @param exception Exception
         */
        void onError(Exception exception);
    }

    /**
     * Result of get or post: onSuccess gets the full text of a 2xx body. onError gets OkHttp's
     * IOException for network or body-read failures and a plain Exception for other statuses.
     */
    public interface ResponseCallback {
        /**
         * 获取数据成功
         *
         * @param response 获取的数据内容
         */
        void onSuccess(String response);

        /**
         * 获取数据错误
         *
         * @param exception Exception
         */
        void onError(Exception exception);
    }

}
