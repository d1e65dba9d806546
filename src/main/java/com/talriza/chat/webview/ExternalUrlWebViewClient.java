/*
 * Lets CommonUtils.handleDeepLink claim URLs a page navigates to; any URL it doesn't claim loads
 * in the WebView as usual.
 */
package com.talriza.chat.webview;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talriza.chat.utils.CommonUtils;

public class ExternalUrlWebViewClient extends WebViewClient {

    private Activity activity;

    public ExternalUrlWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // A true result stops the WebView from loading the URL itself; with no activity nothing is
        // claimed.
        if(activity != null && CommonUtils.handleDeepLink(activity, url)){

            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
