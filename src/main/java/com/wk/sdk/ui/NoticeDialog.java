/*
 * Shows a notice web page in a dialog whose navigation bar title follows the page title and whose
 * back control steps through the page history. The constructor takes the address from the Bundle,
 * and onCreate inflates the layout named by layoutName, wires the controls, installs the WebView
 * clients and loads the page. The clients share pageError to choose among the loading bar, the
 * error view and the page, and they refresh the title and the back control as pages load. dismiss
 * destroys the WebView and leaves the field null, which later code checks.
 */
package com.wk.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wk.sdk.listener.OnMultiClickListener;
import com.wk.sdk.utils.ResourceUtil;
import com.wk.sdk.utils.SdkUtils;

public class NoticeDialog extends WebDialog {

    private View rootView;

    private ImageView closeButton;
    private TextView titleText;
    private TextView backText;

    private View errorView;
    /**
     * True after a top-level load fails, false again once a new page starts; the progress and
     * finish callbacks use it to pick between the error view and the page.
     */
    private boolean pageError = false;

    private WebView webView;
    protected String url;
    private ProgressBar loadingBar;
    /**
     * Read only when initView runs from onCreate, so a subclass can assign another layout name
     * before the dialog is created; that layout must hold the same view ids.
     */
    protected String layoutName = "wk_notice_view";

    public NoticeDialog(Context context, DialogType dialogType, Bundle params) {
        super(context, dialogType);
        if (params != null) {
            // With a null Bundle, url stays null and is checked by loadPage.
            this.url = params.getString("ACTION_URL");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancelable and outside-tap settings are left unchanged here.
        initView();
    }


    private void initView(){
        rootView = getLayoutInflater().inflate(ResourceUtil.getLayoutId(getContext(), layoutName),null);
        webView = rootView.findViewById(ResourceUtil.getIdResId(getContext(), "webview"));
        loadingBar = rootView.findViewById(ResourceUtil.getIdResId(getContext(), "loading"));
        errorView = rootView.findViewById(ResourceUtil.getIdResId(getContext(), "errorview"));
        titleText = rootView.findViewById(ResourceUtil.getIdResId(getContext(), "nav_bar_title_text"));
        backText = rootView.findViewById(ResourceUtil.getIdResId(getContext(), "nav_bar_back_text"));
        closeButton = rootView.findViewById(ResourceUtil.getIdResId(getContext(), "nav_bar_btn_close"));
        setContentView(rootView);
        // Tapping the error view reloads the page; onPageStarted then hides it and clears
        // pageError.
        errorView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                webView.reload();
            }
        });
        // cancel also dismisses, so the WebView is released through the overridden dismiss.
        closeButton.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                cancel();
            }
        });
        // Back walks the WebView history while there is an earlier page; on the first page it
        // cancels the dialog instead.
        backText.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    cancel();
                }
            }
        });
        // The clients are installed before the first load so that load already reports progress,
        // errors and titles.
        setupWebView();
        loadPage(url);
    }


    /**
     * 加载URL
     */
    private void loadPage(String url) {
        if (this.webView != null) {
            // This only warns; a valid address is still loaded.
            if (!SdkUtils.isNetworkConnected(this.getContext())) {
                SdkUtils.toast(this.getContext(), "网络连接失败，请稍后重试！");
            }
            if (SdkUtils.isValidUrl(url)) {
                this.webView.loadUrl(url);
            } else {
                SdkUtils.toast(this.getContext(), "网络连接失败，请稍后重试！");
                // Posting defers the dismissal until after onCreate has returned.
                new Handler().post(new Runnable() {
                    public void run() {
                        NoticeDialog.this.dismiss();
                    }
                });
            }
        }
    }

    private void setupWebView() {
        configWebSettings(this.webView);
        // Navigations started by the page go to handleUrl from WebDialog; true means the dialog
        // handled the address and the WebView does not load it.
        this.webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return NoticeDialog.this.handleUrl(view, url);
            }

            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // The system calls this overload only on API 24 and later; it converts the
                // request's address to a string for handleUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String url = request.getUrl().toString();
                    return NoticeDialog.this.handleUrl(webView, url);
                }
                return super.shouldOverrideUrlLoading(webView, request);
            }
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
            }

            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                NoticeDialog.this.pageError = true;
                NoticeDialog.this.loadingBar.setVisibility(View.GONE);
                NoticeDialog.this.errorView.setVisibility(View.VISIBLE);
            }

            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Only a failed top-level page counts; broken images or scripts inside it leave
                // the page visible.
                if (request.isForMainFrame()) {
                    NoticeDialog.this.pageError = true;
                    NoticeDialog.this.loadingBar.setVisibility(View.GONE);
                    NoticeDialog.this.errorView.setVisibility(View.VISIBLE);
                }
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Clearing the flag here lets a reload after a failure show the page once it
                // finishes.
                NoticeDialog.this.pageError = false;
                NoticeDialog.this.errorView.setVisibility(View.GONE);
            }

            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                NoticeDialog.this.loadingBar.setVisibility(View.GONE);
                if (!NoticeDialog.this.pageError) {
                    NoticeDialog.this.webView.setVisibility(View.VISIBLE);
                    // A non-empty page title replaces the bar title; an untitled page keeps the
                    // previous text.
                    if (!TextUtils.isEmpty(webView.getTitle())) {
                        NoticeDialog.this.titleText.setText(webView.getTitle());
                    }
                }
            }
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error aborts the load.
                sslErrorHandler.cancel();
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }

            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
            }

            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // For example, on the first page the back control is hidden, and after one link is
                // followed canGoBack is true and the control appears.
                if (webView.canGoBack()) {
                    NoticeDialog.this.backText.setVisibility(View.VISIBLE);
                } else {
                    NoticeDialog.this.backText.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(title)) {
                    NoticeDialog.this.titleText.setText(title);
                }
            }

            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // Below 100 only the loading bar shows; at 100 the bar hides and pageError decides
                // between the error view and the page.
                if (progress >= 100) {
                    NoticeDialog.this.loadingBar.setVisibility(View.GONE);
                    if (NoticeDialog.this.pageError) {
                        NoticeDialog.this.errorView.setVisibility(View.VISIBLE);
                    } else {
                        NoticeDialog.this.webView.setVisibility(View.VISIBLE);
                    }
                } else {
                    NoticeDialog.this.loadingBar.setVisibility(View.VISIBLE);
                    NoticeDialog.this.webView.setVisibility(View.GONE);
                    NoticeDialog.this.errorView.setVisibility(View.GONE);
                }
            }

            public void onCloseWindow(WebView webView) {
                super.onCloseWindow(webView);
                // When the page closes its window, the dialog is cancelled, so a cancel listener
                // runs before the dismiss.
                NoticeDialog.this.cancel();
            }
        });
        this.webView.setInitialScale(100);
    }

    @Override
    public void dismiss() {
        // The WebView is blanked, its history cleared, detached, destroyed and set to null, so a
        // second dismiss and later loadPage calls skip it.
        super.dismiss();
        if (this.webView != null) {
            this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
    }

}
