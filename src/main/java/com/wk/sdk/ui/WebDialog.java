package com.wk.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wk.sdk.utils.JsBridge;

/**
 * 网页弹框：统一的 WebView 设置，jsbridge:// 地址交给 JsBridge，其余地址在本 WebView 打开
 */
public class WebDialog extends BaseDialog {

    public WebDialog(Context context, DialogType dialogType) {
        super(context, dialogType);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and pop-up windows are turned on so the pages can run their
        // scripts.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    protected boolean handleUrl(WebView webView, String url) {
        if (url != null && url.startsWith("jsbridge://")) {
            // A new bridge handles each URL. Its onClose callback dismisses this dialog.
            new JsBridge().handleUrl(getContext(), webView, url, new JsBridge.CloseListener() {
                @Override
                public void onClose() {
                    dismiss();
                }
            });
            return true;
        }
        webView.loadUrl(url);
        // It returns true in both branches, so the WebView never navigates by itself. Non-bridge
        // URLs are loaded explicitly here.
        return true;
    }
}
