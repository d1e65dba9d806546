// Stand-in for the tmc ActionWebView (com.tmc.webview, vendor, not served): a WebView with JavaScript on
// that exposes every object registered with addAction(name, object) as a JavaScript interface of that
// name, and uses the WebViewClient set with setDefaultClient.
package com.tmc.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionWebView extends WebView {
    private static final Map<String, Object> ACTIONS = new LinkedHashMap<>();
    private static WebViewClient defaultClient;

    public static synchronized void addAction(String name, Object action) {
        ACTIONS.put(name, action);
    }

    public static synchronized void setDefaultClient(WebViewClient client) {
        defaultClient = client;
    }

    public ActionWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public ActionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        synchronized (ActionWebView.class) {
            for (Map.Entry<String, Object> e : ACTIONS.entrySet()) {
                addJavascriptInterface(e.getValue(), e.getKey());
            }
            if (defaultClient != null) {
                setWebViewClient(defaultClient);
            }
        }
    }
}
