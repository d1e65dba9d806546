package app.util2;

import android.content.Context;

import java.io.File;

import cache.StorageDirectories;

/**
 * The app's storage roots (FileUtils2.initCacheDirs): the external files directory when the storage is there,
 * else the internal files directory; and the cache directory of StorageDirectories.
 */
public final class AppActivityBase {

    private AppActivityBase() {
    }

    public static String getStorageDirPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static File getCacheDirectory(Context context) {
        return StorageDirectories.getDefaultCacheDirectory(context);
    }
}
