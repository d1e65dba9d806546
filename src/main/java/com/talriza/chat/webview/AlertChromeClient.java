/*
 * Shows each JavaScript alert from a page as a native dialog with the message and one OK button,
 * which a tap outside cannot dismiss.
 */
package com.talriza.chat.webview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.talriza.chat.net.R;

public class AlertChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message).setPositiveButton(R.string._ok, null);
        builder.setCancelable(false);
        builder.create().show();
        // Confirms at once, so the script resumes without waiting for the tap.
        result.confirm();
        return true;
    }
}
