/*
 * Builds a "javascript:" URL that calls the named JavaScript function with each non-null argument
 * as an escaped single-quoted string, then loads it into the WebView on the main thread. With an
 * Activity the load goes through runOnUiThread and is dropped once the activity is finishing;
 * without one it is posted to the main looper.
 */
package app.webres;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

public class JsInvoker {
    /**
     * Only the string building is serialized across threads by the lock; the load itself runs
     * later on the main thread.
     */
    public static synchronized void callJs(final WebView webView, final Activity activity, String callback, Object... args) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        final StringBuilder builder = new StringBuilder();
        builder.append("javascript:").append(callback).append("(");

        if (args != null) {
            for (int i = 0; i < args.length; i += 1) {
                if (args[i] == null) {
                    continue;
                }

                String arg = args[i].toString();
                //解决java传数据给js时，如果数据中包括有单引号而导致失败的问题
                arg = arg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                builder.append("'").append(arg).append("'");
                if (i < args.length - 1) {
                    builder.append(",");
                }
            }
        }

        builder.append(")");

        if (webView != null) {
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    loadOnUi(builder, activity, webView);
                });
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    loadNow(webView, builder);
                });
            }
        }
    }

    private static void loadOnUi(StringBuilder builder, Activity activity, WebView webView) {
        if (builder != null && !activity.isFinishing()) {
            webView.loadUrl(builder.toString());
        }
    }

    private static void loadNow(WebView webView, StringBuilder builder) {
        if (webView != null) {
            webView.loadUrl(builder.toString());
        }
    }
}
