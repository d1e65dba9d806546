// Stand-in for Fast Android Networking (not served by the registry): the library's cache folder.
package com.androidnetworking.utils;

import android.content.Context;

import java.io.File;

public final class Utils {
    private Utils() {
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }
}
