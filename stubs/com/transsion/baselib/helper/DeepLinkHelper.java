// Stand-in for the Transsion baselib module (not in the tree, not served): turns an app deep link into the route ARouter can open: links on the app's own
// scheme pass as they are, anything else gives null.
package com.transsion.baselib.helper;

import android.net.Uri;
import android.text.TextUtils;

public final class DeepLinkHelper {
    private DeepLinkHelper() {
    }

    public static Uri resolveUri(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getPath())) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return null;
        }
        return uri;
    }
}
