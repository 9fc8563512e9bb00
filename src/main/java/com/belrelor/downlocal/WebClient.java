/*
 * Keeps navigation inside the WebView, cancels loading on SSL errors and serves resource requests
 * from local copies. Each request goes through interceptAnalyzeUrl: getLocalPath maps the URL to a
 * relative path, then the APK assets are tried, then the save folder given by
 * DownloadTask.getDownloadPath, and finally DownloadTask.download, whose bytes are served as
 * received and handed to saveThread. Stored copies from assets or the save folder are passed
 * through XXTEATOOL.ByteDecrypt first. A null result lets the WebView fetch the request normally,
 * and the static DOWNLOAD flag switches interception off entirely.
 */
package com.belrelor.downlocal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class WebClient extends WebViewClient {
    private final String TAG = "WebClient";
    private Activity mActivity = null;
    private DownloadTask downloadTask = null;
    private String assetsRes = null;
    /**
     * Shared by every instance; DownlocalSdk sets it false on KitKat or lower.
     */
    public static boolean DOWNLOAD = true;
    private String ignoredFormats = null;
    public void init(Activity activity, DownloadTask downloadTask, String assets) {
        this.mActivity = activity;
        this.downloadTask = downloadTask;
        this.assetsRes = assets;
    }

    public void setNegectFormat(String formats) {
        ignoredFormats = formats;
    }
    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        // Returning true means the WebView does not load the URL itself; loadUrl here does it
        // instead.
        view.loadUrl(url); //重定向，在当前WebView显示
        WTLog.e(TAG, "加载: url = " + url);
        return true;
    }
    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        WTLog.e(TAG, "加载错误: errorCode = " +errorCode+"    description = "+description+"    failingUrl = "+failingUrl);
    }
    @Override
    public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {  //证书无效时中止加载
        // Any SSL error stops the load; proceed is never called.
        handler.cancel();
    }

    /**
     * Both overloads go through interceptAnalyzeUrl; when it returns null the base class decides,
     * which normally means a network load.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        WebResourceResponse response = interceptAnalyzeUrl(url);
        return  (response == null )? super.shouldInterceptRequest(view, request):response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        WebResourceResponse response = interceptAnalyzeUrl(url);
        return  (response == null )? super.shouldInterceptRequest(view, url):response;
    }

    private String getLocalPath(String url) {
        int nameStart = url.lastIndexOf(File.separator) + 1;
        String fileName = url.substring(nameStart);
        if (fileName.length() == 0) {
            return null;
        }
        // Any "=" anywhere in the URL, such as a query string, leaves the request to the network.
        if (url.contains("=")) {
            return null;
        }
        String format = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")+1) : "";
        // 没有后缀或属于忽略的格式时不处理
        if (format.length() == 0 || (ignoredFormats!=null && ignoredFormats.contains(format))){
            return null;
        }
        String hostAndPath = url.split("://")[1];
        String[] dirs = hostAndPath.split(File.separator);
        StringBuilder path = new StringBuilder();
        StringBuilder pathFromRoot = new StringBuilder();
        boolean findRoot = false;
        for (int i = 1; i < dirs.length; i++) {
            String dir = dirs[i];
            // Rejecting "." and ".." keeps relative steps out of the returned path.
            if (dir.equals(".") || dir.equals("..")) {
                return null;
            }
            if (dir.length() > 0) {
                path.append(File.separator + dir);
                if (!findRoot && assetsRes!=null && assetsRes.length() > 0){
                    // Once the root segment matches, findRoot stays true and every later segment
                    // is added.
                    findRoot = dir.equals(assetsRes);
                }
                if (findRoot) {
                    pathFromRoot.append(File.separator +dir);
                }
            }
        }
        if (findRoot){
            return pathFromRoot.toString();
        }
        return path.toString();
    }

    private WebResourceResponse interceptAnalyzeUrl(String url) {
        if (!DOWNLOAD) {
            return null;
        }
        WTLog.d(TAG, "请求: url = " + url);
        WebResourceResponse webResourceResponse = null;
        String localPath = getLocalPath(url);
        if (localPath != null) {
            //获取文件类型
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The MIME type comes from the URL's extension and is null when MimeTypeMap does not
            // know it.
            String mimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));

            // local
            webResourceResponse = localResourceResponse(localPath, mimeType);
            WTLog.d(TAG, "获取本地响应: response is " + (webResourceResponse != null) + "    mimeType = " + mimeType+"    localPath = assets"+localPath);
            // 已下载
            if (webResourceResponse == null) {
                String downLoadPath = downloadTask.getDownloadPath(localPath);
                webResourceResponse = downloadResourceResponse(downLoadPath, mimeType);
                WTLog.d(TAG, "获取下载响应: response is " + (webResourceResponse != null) + "    mimeType = " + mimeType+"    downloadPath = "+downLoadPath);
                //下载
                if (webResourceResponse == null) {
                    // The request waits until download returns; null data leaves the response
                    // null, so the WebView fetches the URL itself.
                    byte[] data = downloadTask.download(url);
                    if (data != null) {
                        webResourceResponse = toResourceResponse(data, mimeType);
                        WTLog.d(TAG, "下载完成: response = " + (webResourceResponse != null) + "    mimeType = " + mimeType+"    downloadPath = "+downLoadPath);
                        // Saving is handed off with the key, while the page is served the bytes as
                        // received.
                        downloadTask.saveThread(data, XXTEATOOL.INT_XXTEA_KEY,downLoadPath);
                    }
                }
            }
        }

        return webResourceResponse;
    }

    private WebResourceResponse localResourceResponse(String f, String mimeType) {
        WebResourceResponse webResourceResponse;
        try {
            String assetPath;
            // AssetManager paths are relative, so a leading separator is removed.
            if (f.substring(0, 1).equals(File.separator)) {
                assetPath = f.substring(1);
            } else {
                assetPath = f;
            }
            InputStream inputStream = mActivity.getResources().getAssets().open(assetPath);
            // The whole asset is read with one read sized by available(); any exception, such as a
            // missing asset, yields null so the caller falls back to the save folder.
            int length = inputStream.available();
            byte[] data = new byte[length];
            inputStream.read(data);
            inputStream.close();
            webResourceResponse = toResourceResponse(XXTEATOOL.ByteDecrypt(data, XXTEATOOL.INT_XXTEA_KEY), mimeType);

        } catch (Exception e) {
            WTLog.d(TAG, "没有本地文件: " + f);
            webResourceResponse = null;
        }
        return webResourceResponse;
    }

    private WebResourceResponse downloadResourceResponse(String path, String mimeType) {
        WebResourceResponse webResourceResponse;
        File f = new File(path);
        try {
            FileInputStream fin = new FileInputStream(f);
            // Same single read as for assets; a missing or unreadable file yields null so the
            // caller starts a download.
            int length = fin.available();

            byte[] data = new byte[length];
            fin.read(data);
            fin.close();
            webResourceResponse = toResourceResponse(XXTEATOOL.ByteDecrypt(data, XXTEATOOL.INT_XXTEA_KEY), mimeType);
        } catch (Exception e) {
            WTLog.d(TAG, "没有下载文件: " + path);
            webResourceResponse = null;
        }

        return webResourceResponse;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private WebResourceResponse toResourceResponse(byte[] data, String mimeType) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        WebResourceResponse webResourceResponse;
        // Newer versions get a full 200 response with a wildcard Access-Control-Allow-Origin
        // header; older ones use the basic constructor without status or headers.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Access-Control-Allow-Origin", "*");
            webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", 200,
                    "OK (from disk cache)", headers, inputStream);
        } else {
            webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", inputStream);
        }
        return webResourceResponse;
    }

}
