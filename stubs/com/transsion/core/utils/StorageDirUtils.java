// Stand-in for the vendor core module (com.transsion.core, not in the tree, not served): the app's external cache folder, or null when there is none.
package com.transsion.core.utils;

import android.content.Context;

import java.io.File;

public final class StorageDirUtils {
    private StorageDirUtils() {
    }

    public static File getExternalDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
