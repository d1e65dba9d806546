/*
 * Builds file paths for recordings, temporary audio and video, cached images and duet inputs. Each
 * getter uses app-specific external storage when it is mounted and otherwise the internal cache
 * directory, then appends a file name. Most getters also create the parent directory, but none of
 * them create the file itself. Timestamped names come from System.currentTimeMillis, so two calls
 * in the same millisecond return the same path.
 */
package com.galviza.lannetro.media.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class SDCardUtil {
    public static final String MP4_SUFFIX = ".mp4";
    public static final String AAC_SUFFIX = ".aac";
    public static final String JPEG_SUFFIX = ".jpeg";
    public static final String JPG_SUFFIX = ".jpg";
    public static final String VIDEO_CACHE_DIR = "V_record_edit";
    public static final String DUET_CACHE_DIR = "duet";

    /**
     * True only in the MEDIA_MOUNTED state; read-only and every other state count as unavailable.
     */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getVideoPath(Context context) {
        String pathPre;
        if (isSDCardEnable()) {
            // Recordings go into the V_record_edit subdirectory of the app's external files area
            // rather than its cache.
            pathPre = context.getExternalFilesDir(VIDEO_CACHE_DIR).getAbsolutePath();
        } else {
            pathPre = context.getCacheDir()
                    .getAbsolutePath();
        }
        long timeStamp = System.currentTimeMillis();
        // For example, a clock reading of 12345 ms gives a path ending in V_record_edit/12345.mp4.
        String path = pathPre + File.separator + timeStamp + MP4_SUFFIX;
        File file = new File(path);
        // mkdirs creates any missing ancestors, and its boolean result is ignored.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    public static String getAudioTempPath(Context context) {
        String pathPre;
        if (isSDCardEnable()) {
            pathPre = context.getExternalCacheDir().getAbsolutePath();
        } else {
            pathPre = context.getCacheDir()
                    .getAbsolutePath();
        }
        // The name is fixed as temp.aac, so every call returns the same path and callers share one
        // temp file.
        String path = pathPre + File.separator + "temp" + AAC_SUFFIX;
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    public static String getVideoTempPath(Context context) {
        String pathPre;
        // Also falls back to the internal cache when the external cache directory is null.
        if (isSDCardEnable() && context.getExternalCacheDir() != null) {
            pathPre = context.getExternalCacheDir().getAbsolutePath();
        } else {
            pathPre = context.getCacheDir()
                    .getAbsolutePath();
        }
        String path = pathPre + File.separator + "temp" + MP4_SUFFIX;
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    public static String getImageCachePath(Context context) {
        String pathPre;
        if (isSDCardEnable()) {
            pathPre = context.getExternalCacheDir().getAbsolutePath();
        } else {
            pathPre = context.getCacheDir()
                    .getAbsolutePath();
        }
        long timeStamp = System.currentTimeMillis();
        // Uses the .jpeg suffix here, not JPG_SUFFIX.
        String path = pathPre + File.separator + timeStamp + JPEG_SUFFIX;
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    public static String getVideoCachePath(Context context) {
        String pathPre;
        if (isSDCardEnable()) {
            pathPre = context.getExternalCacheDir().getAbsolutePath();
        } else {
            pathPre = context.getCacheDir()
                    .getAbsolutePath();
        }
        long timeStamp = System.currentTimeMillis();
        // Uses the same timestamp naming as getVideoPath, but places the file in the cache
        // directory.
        String path = pathPre + File.separator + timeStamp + MP4_SUFFIX;
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    public static String getDuetAudioPath(Context context) {
        String pathPre;
        if (isSDCardEnable()) {
            pathPre = context.getExternalFilesDir(DUET_CACHE_DIR).getAbsolutePath();
        } else {
            pathPre = context.getCacheDir()
                    .getAbsolutePath();
        }
        // There is no extension and no directory is created. getDuetVideoPath builds the identical
        // string, so both return the same path for a given context and storage state.
        return pathPre + File.separator + "duet_input";
    }

    public static String getDuetVideoPath(Context context) {
        String pathPre;
        if (isSDCardEnable()) {
            pathPre = context.getExternalFilesDir(DUET_CACHE_DIR).getAbsolutePath();
        } else {
            pathPre = context.getCacheDir()
                    .getAbsolutePath();
        }
        return pathPre + File.separator + "duet_input";
    }


}
