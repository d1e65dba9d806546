/*
 * Builds javascript: URLs that call page functions or read a meta tag, and loads them into a
 * WebView. callJs checks the function name, escapes each argument into a single-quoted literal and
 * hands the script to the UI thread. loadMetaContent builds its script inline and loads it on the
 * calling thread. Both are synchronized on the class, so concurrent callers build one script at a
 * time.
 */
package com.talriza.chat.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.talriza.chat.base.log.LogUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * js调用工具类
 */
public class JsInvoker {

    /**
     * Accepts one JavaScript identifier or a dotted path of them, e.g. window.app.onResult;
     * anything with parentheses, spaces or quotes, such as alert(1), fails.
     */
    private static final Pattern FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    /**
     * 调用H5页面的js方法，参数以单引号字符串传入
     */
    public static synchronized void callJs(WebView mWebView, Activity activity, String function, Object... params) {
        if (TextUtils.isEmpty(function)) {
            LogUtils.error("function is empty");
            return;
        }
        if (!FUNCTION_NAME.matcher(function).matches()) {
            LogUtils.error("function name is invalid");
            return;
        }

        StringBuilder builder = new StringBuilder("javascript:");
        builder.append(function).append("(");

        // Each non-null argument is stringified and quoted, so callJs(w, a, "onResult", "ok", 5)
        // yields javascript:onResult('ok','5'); null arguments are left out.
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null) {
                    continue;
                }
                String p = escapeJsString(params[i].toString());
                builder.append("'").append(p).append("'");
                if (i < params.length - 1) {
                    builder.append(",");
                }
            }
        }
        builder.append(")");
        // With no WebView nothing runs and nothing is logged.
        if (mWebView != null) {
            if (activity != null) {
                // 在UI线程执行，Activity 已结束时跳过
                activity.runOnUiThread(() -> runJsOnUiThread(builder, activity, mWebView));
            } else {
                // 无 Activity 时投递到主线程执行
                new Handler(Looper.getMainLooper()).post(() -> runJs(mWebView, builder));
            }
        }
    }


    /**
     * 读取H5页面 meta 标签的内容，并回传给 window.android.metaMethod
     */
    public static synchronized void loadMetaContent(WebView mWebView, String key2, String value, String key1) {
        // A null argument stays null and is concatenated as the text null.
        key2 = escapeJsString(key2);
        value = escapeJsString(value);
        key1 = escapeJsString(key1);
        // The script scans every meta tag for one whose key2 attribute equals value, then passes
        // value and that tag's key1 attribute, or an empty string, to window.android.metaMethod;
        // e.g. key2 name, value viewport, key1 content reads the viewport content.
        String js = "javascript:window.android.metaMethod((" +
                " \"" + value + "\"), (function (){" +

                "var metas = document.getElementsByTagName('meta'); \n" +
                "\n" +
                "   for (var i=0; i< metas.length; i++) { \n" +
                "      if (metas[i].getAttribute(\"" + key2 + "\") == \"" + value + "\") { \n" +
                "         return metas[i].getAttribute(\"" + key1 + "\"); \n" +
                "      } \n" +
                "   } \n" +
                "\n" +
                "  return \"\";})" +
                " () );";
        mWebView.loadUrl(js);
    }

    private static String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x7f || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void runJsOnUiThread(StringBuilder builder, Activity ac, WebView webView) {
        if (builder != null && !ac.isFinishing()) {
            webView.loadUrl(builder.toString());
        }
    }

    private static void runJs(WebView webView, StringBuilder builder) {
        if (webView != null) {
            webView.loadUrl(builder.toString());
        }
    }
}
