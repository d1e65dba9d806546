// Stand-in for the vendor core module (com.transsion.core, not in the tree, not served): the app's cache folder (external when available, else internal).
package com.transsion.core.utils;

import android.content.Context;

import java.io.File;

public final class CacheDirUtils {
    private CacheDirUtils() {
    }

    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
