/*
 * Chooses directories for offline and network caches, preferring an app-specific folder on mounted
 * external storage and falling back to internal locations. Creation failures are logged rather
 * than thrown, so a returned File may not exist.
 */
package cache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.transsion.core.utils.CacheDirUtils;

import java.io.File;

/**
 * Provides application storage paths
 */
public final class StorageDirectories {

    /**
     * 设置一个离线缓存文件夹
     */
    public static File getOfflineCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;

        // Stays empty if reading the storage state throws one of the two caught errors, which
        // sends the method to the internal fallback.
        String extetnalStorageState = "";
        try {
            extetnalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
        } catch (IncompatibleClassChangeError e) {
        }
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(extetnalStorageState)) {
            appCacheDir = context.getExternalFilesDir(null);
            if (appCacheDir != null) {
                String appCachePathStr = appCacheDir.getPath() + File.separator + "offline_cache";
                appCacheDir = new File(appCachePathStr);
                // Only one directory level is created here. If that fails, the method logs and
                // still returns this external path.
                if (!appCacheDir.exists() && !appCacheDir.mkdir()) {
                    Log.e("StorageUtils", "getOfflineCacheDirectory,storage cache is not ready");
                }
            }
        }
        if (appCacheDir == null) {
            // Used only when external storage was not preferred, was not mounted or had no files
            // directory.
            String appCachePathStr = "/data/data/" + context.getPackageName() + File.separator + "offline_cache";
            appCacheDir = new File(appCachePathStr);
            if (!appCacheDir.exists() && !appCacheDir.mkdir()) {
                Log.e("StorageUtils", "getOfflineCacheDirectory,app cache path is not ready");
            }
        }

        return appCacheDir;
    }

    /**
     * Returns the application cache directory. Uses a "net_cache" folder in the external files
     * directory if storage is mounted and external storage is preferred, otherwise falls back to
     * internal directories.
     *
     * @param context Application context
     * @return Cache {@link File directory}
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        String extetnalStorageState = "";
        try {
            extetnalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
        } catch (IncompatibleClassChangeError e) {
        }
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(extetnalStorageState)) {
            appCacheDir = context.getExternalFilesDir(null);
            // If the external files directory is missing, appCacheDir keeps pointing at it rather
            // than at net_cache, and the check below tries mkdirs on that directory itself.
            if (appCacheDir != null && appCacheDir.exists()) {
                String appCachePathStr = appCacheDir.getPath() + File.separator + "net_cache";
                appCacheDir = new File(appCachePathStr);
                if ((!appCacheDir.exists() && !appCacheDir.mkdir())) {
                    Log.w("StorageUtils", "can't create cache file");
                }
            }
        }
        // The fallback order is external net_cache, then the CacheDirUtils directory, then
        // getFilesDir, then getCacheDir, then a path built from the package name. Each step moves
        // on when the previous result is null or absent, and the last path is returned without
        // being created.
        if (appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs())) {
            appCacheDir = CacheDirUtils.getCacheDir(context.getApplicationContext());
            if (appCacheDir == null || !appCacheDir.exists()) {
                appCacheDir = context.getFilesDir();
            }
        }
        if (appCacheDir == null || !appCacheDir.exists()) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + File.separator + "net_cache";
            Log.w("error", "Can't define system cache directory! '%s' will be used." + cacheDirPath);
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * 获取默认的缓存文件夹
     */
    public static File getDefaultCacheDirectory(Context context) {
        // Same as getCacheDirectory with external storage preferred.
        return getCacheDirectory(context, true);
    }
}
