/*
 * Embeds a full-window WebView in the host activity and routes its resource requests through
 * WebClient, which serves them from assets, a save folder or a fresh download, with stored bytes
 * passed through XXTEATOOL.ByteDecrypt using the key set here. All state is static: the init
 * overloads fill in defaults and end in the six-argument init, which builds DownloadTask,
 * WebClient, the layout, the WebView and KeyBoardListener, and then loads the start URL. Options
 * set before init (ignored formats, WebView debugging, one JavaScript interface) wait in static
 * fields that init applies and clears; after init they go straight to the live objects. The
 * onPause, onResume and onDestroy forwarders use the WebView, so they need init to have run first.
 */
package com.belrelor.downlocal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownlocalSdk {
    private static final String TAG = "DownlocalSdk";
    /**
     * Single shared instances; each init call replaces all of them.
     */
    private static DownloadTask mDownloadTask;
    private static WebClient mWebClient;
    private static Activity mActivity;
    private static KeyBoardListener mKeyBoardListener;
    private static WebView mWebView;
    private static boolean mWebviewDebug = false;
    /**
     * Pending JavaScript interface; holds one object only, so a second call before init replaces
     * the first.
     */
    private static Object mJsObj;
    private static String mJsObjName;
    private static String mFormats;

    public static void init(Activity context, String ipWeb, String xxteaKey){
        // The string key is turned into an int array by XXTEATOOL.ToIntArray; no assets root is
        // used, so URLs map to paths from the first path segment.
        init(context,ipWeb,XXTEATOOL.ToIntArray(xxteaKey));
    }
    public static void init(Activity context, String ipWeb, int [] xxteaKey){
        init(context,ipWeb,null,xxteaKey);
    }
    public static void init(Activity activity, String ipWeb,String assetsRes, String xxteaKey){
        init(activity,ipWeb,assetsRes,XXTEATOOL.ToIntArray(xxteaKey));
    }
    public static void init(Activity activity, String ipWeb,String assetsRes, int [] xxteaKey){
        // Default save folder name is "cache".
        init(activity,ipWeb,assetsRes,"cache",xxteaKey);
    }
    public static void init(Activity activity, String ipWeb,String assetsRes,String folder, String xxteaKey){
        init(activity,ipWeb,assetsRes,folder,XXTEATOOL.ToIntArray(xxteaKey));
    }
    public static void init(Activity activity, String ipWeb,String assetsRes,String folder, int [] xxteaKey){

        mActivity = activity;
        // The key is stored globally before any request can be intercepted, because WebClient
        // reads it on every local or downloaded resource.
        XXTEATOOL.INT_XXTEA_KEY = xxteaKey;
        //初始化下载工具
        mDownloadTask = new DownloadTask();
        // The folder is created before DownloadTask gets it, so downloads have somewhere to be
        // saved.
        String savePath = getSavePath(folder);
        mDownloadTask.init(mActivity,savePath);
        //初始化WebClient
        mWebClient = new WebClient();
        mWebClient.init(mActivity, mDownloadTask,assetsRes);
        // Applies formats set by setNegectFormat before init, then clears them so a later init
        // does not reuse them.
        if (mFormats != null) {
            mWebClient.setNegectFormat(mFormats);
            mFormats = null;
        }
        // The window size sizes both the root layout and the WebView, and is the reference size
        // KeyBoardListener scales from.
        Point outSize = SizeTool.getWindowSize(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(outSize.x,outSize.y);
        ConstraintLayout layout = new ConstraintLayout(mActivity);
        // Replaces whatever content the activity had with an empty ConstraintLayout; the WebView
        // is then added on top of it.
        activity.setContentView(layout,layoutParams);
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(outSize.x,outSize.y);
        mWebView =  new WebView(mActivity);
        mActivity.addContentView(mWebView,webViewParams);
        if (mWebviewDebug) {
            // 支持WebView调试
            WebView.setWebContentsDebuggingEnabled(true);
            mWebviewDebug = false;
        }

        // Registered before loadUrl so the first page's scripts can see the object.
        if (mJsObj != null && mJsObjName != null ) {
            mWebView.addJavascriptInterface(mJsObj, mJsObjName);
            mJsObj = null;
            mJsObjName = null;
        }
        // Must come after addContentView, because the listener reads the layout params the WebView
        // got when it was attached.
        mKeyBoardListener = new KeyBoardListener();
        mKeyBoardListener.init(mWebView,outSize.x,outSize.y);
        //设置WebClient
        mWebView.setWebViewClient(mWebClient);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        //WebView设置
        WebSettings webSettings = mWebView.getSettings();

        // 忽略缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持缓存
        webSettings.setAppCacheEnabled(true);

        // 是否记住密码
        webSettings.setSavePassword(true);
        // 是否支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 6.支持访问本地文件
        webSettings.setAllowFileAccess(true);
        // 数据库和DOM存储的设置
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // 支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 8.不阻止网络图像
        webSettings.setBlockNetworkImage(false);
        // --页面加载图片方式--//
        // 自动加载图片

        webSettings.setLoadsImagesAutomatically(true);
        // 编码String
        webSettings.setDefaultTextEncodingName("utf-8");


        // On KitKat or lower, interception is switched off and every request goes to the network;
        // this overrides an earlier setDownload(true).
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){
            webSettings.setUseWideViewPort(true);
        }else {
            WebClient.DOWNLOAD = false;
        }

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置背景颜色 透明
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Loaded last, after the client, interface and settings are all in place.
        mWebView.loadUrl(ipWeb);
    }

    /**
     * Uses the app-specific external files folder when external storage is mounted, otherwise
     * getFilesDir() plus the folder name (for example ".../files/cache"); the folder is created if
     * missing.
     */
    private static String getSavePath(String folder ){

        String savePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath =  mActivity.getExternalFilesDir(folder).getAbsolutePath();

        }else {
            savePath = mActivity.getFilesDir()+File.separator+folder;

        }
        File file = new File(savePath);
        if (!file.exists()){
            file.mkdirs();
        }
        return savePath;
    }
    public static WebView getWebView(){
        return mWebView;
    }
    public static WebClient getWebClient(){
        return mWebClient;
    }
    public static int getLayoutId(Context context, String name){
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * Returns null when the package lookup fails, and may also be null when the manifest requests
     * no permissions.
     */
    public static String[] getAllPermissions(Activity activity) {

        String[] permissions = null;
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // 获取所有权限
            permissions = info.requestedPermissions;
        } catch (Exception e) {
            WTLog.e(TAG,"获取权限错误: ",e);
        }

        return permissions;
    }

    /**
     * Never returns null; the list is empty when everything is granted or nothing is requested.
     */
    public  static List<String> getNotPermissions(Activity activity) {
        List<String> permissionsList = new ArrayList<>();
        String[] permissions = getAllPermissions(activity);
        if (permissions != null) {
            for (String permission : permissions) {
                boolean grant = selfPermissionGranted(permission,activity);
                WTLog.d(TAG,"判断权限: "+permission+"授权: "+grant);
                if(!grant) {
                    permissionsList.add(permission);
                }
            }
        }

        return permissionsList;
    }

    //判断是否有权限和是否通过该权限，检查配置文件是否配置过权限
    public  static boolean selfPermissionGranted(String permission,Activity activity) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;

        // Below Android M every permission counts as granted; on M and above, an app targeting
        // below M is checked through PermissionChecker, otherwise through
        // Activity.checkSelfPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // targetSdkVersion >= Android M, we can
            // use Context#checkSelfPermission
            result = activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M
                    ? (PermissionChecker.checkSelfPermission(activity,permission)
                    == PermissionChecker.PERMISSION_GRANTED) :
                    activity.checkSelfPermission(permission)
                            == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }
    public static void openLog() {
        WTLog.setLog(true);
    }
    /**
     * Enables debugging now if the WebView exists, otherwise sets a flag that init applies and
     * clears.
     */
    public static void webviewDebug() {
        if (mWebView != null) {
            WebView.setWebContentsDebuggingEnabled(true);
        }else {
            mWebviewDebug = true;
        }
    }
    public static void setCode(boolean iscode){
        // Sets a process-wide flag in XXTEATOOL.
        XXTEATOOL.ISCODE = iscode;
    }
    public static void setDownload(boolean download){
        // Static flag read on each intercepted request; init on KitKat or lower resets it to
        // false.
        WebClient.DOWNLOAD = download;
    }
    public static void setChangeWidth(boolean changeWidth){
        // Static flag checked by KeyBoardListener on every layout pass.
        KeyBoardListener.ISChangeWidth = changeWidth;
    }
    /**
     * Before init the value is held in mFormats and applied by init.
     */
    public static void setNegectFormat(String formats) {
        if (mWebClient != null) {
            mWebClient.setNegectFormat(formats);
        } else {
            mFormats = formats;
        }
    }

    /**
     * Request code the activity receives back in onRequestPermissionsResult.
     */
    private static final int  REQUEST_PERMISSION_CODE = 10000;
    public static void requestPermission(Activity activity) {
        List<String> permissions  = getNotPermissions(activity);
        // Nothing is requested when all manifest permissions are already granted.
        if (permissions.size()>0){
            ActivityCompat.requestPermissions(activity,permissions.toArray(new String[permissions.size()]),REQUEST_PERMISSION_CODE);
        }
    }
    public static void hideBar(Activity activity){
        View decorView = activity.getWindow().getDecorView();
        // Hides the navigation and status bars; with the sticky immersive flag, a swipe shows them
        // only briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY ;
        decorView.setSystemUiVisibility(uiOptions);

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //状态栏透明
    }
    public static void keepLight(Activity activity){
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    public static void addJavascriptInterface(Object obj, String name) {
        if (mWebView != null) {
            mWebView.addJavascriptInterface(obj, name);
        } else {
            mJsObj = obj;
            mJsObjName = name;
        }
    }

    public static void onCreate(Context context) {
        WTLog.d(TAG,"onCreate: ");
    }

    public static void onStart() {
        WTLog.d(TAG,"onStart: ");
    }
    public static void onPause() {
        WTLog.d(TAG,"onPause: ");
        // Depends on mWebView, set only by init.
        mWebView.onPause();
    }

    public static void onResume() {
        WTLog.d(TAG,"onResume: ");
        mWebView.onResume();
    }
    public static void onRestart() {
        WTLog.d(TAG,"onRestart: ");

    }

    public static void onDestroy() {
        WTLog.d(TAG,"onDestroy: ");
        // The static reference still points at the destroyed WebView afterwards.
        mWebView.destroy();
    }

    public static void onStop() {
        WTLog.d(TAG,"onStop: ");
    }
}
