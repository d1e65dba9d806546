package com.talriza.chat.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings shared by the app's H5 web views (WebViewActivity, the provider's web view, the web ad of
 * the feed): their pages call the "android" bridge and keep state in DOM storage, so both are on.
 */
public final class WebViewInitializer {

    private WebViewInitializer() {
    }

    public static void init(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    public static void setup(WebView webView) {
        init(webView);
    }

    public static void reload(WebView webView) {
        if (webView != null) {
            webView.reload();
        }
    }
}
