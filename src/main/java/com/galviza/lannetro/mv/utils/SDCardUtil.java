/*
 * Builds output file paths for media: under external storage while it is mounted, otherwise under
 * the app's internal cache. Each getter joins a base directory from cacheBase or filesBase with a
 * file name, creates the parent directory when it is missing, and returns the path string without
 * creating the file. Names are either the fixed "temp" or the current time in milliseconds.
 */
package com.galviza.lannetro.mv.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class SDCardUtil
{

    /**
     * Subdirectory name that filesBase passes to getExternalFilesDir.
     */
    public final static String VIDEO_CACHE_DIR = "V_record_edit";
    public final static String MP4_SUFFIX = ".mp4";
    public final static String AAC_SUFFIX = ".aac";
    public final static String PNG_SUFFIX = ".png";
    public final static String JPG_SUFFIX = ".jpg";
    public final static String JPEG_SUFFIX = ".jpeg";

    /**
     * The fixed name means every call returns the same path, so a later writer replaces the
     * earlier temp audio.
     */
    public static String getAudioTempPath(Context context)
    {
        String path = cacheBase(context).getAbsolutePath() + File.separator + "temp" + AAC_SUFFIX;
        File file = new File(path);
        // The parent is the base directory; creating it lets callers open the path for writing
        // straight away.
        if (!file.getParentFile().exists())
        {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    public static String getImageCachePath(Context context)
    {
        // The file name is a millisecond timestamp: calls in different milliseconds get distinct
        // paths, but two calls within one millisecond get the same path.
        String path = cacheBase(context).getAbsolutePath() + File.separator + System.currentTimeMillis() + JPEG_SUFFIX;
        File file = new File(path);
        if (!file.getParentFile().exists())
        {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    public static String getImagePath(Context context)
    {
        // Uses filesBase, so while the card is mounted the image goes into the V_record_edit
        // external files folder.
        String path = filesBase(context).getAbsolutePath() + File.separator + System.currentTimeMillis() + PNG_SUFFIX;
        File file = new File(path);
        if (!file.getParentFile().exists())
        {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    public static String getVideoCachePath(Context context)
    {
        String path = cacheBase(context).getAbsolutePath() + File.separator + System.currentTimeMillis() + MP4_SUFFIX;
        File file = new File(path);
        if (!file.getParentFile().exists())
        {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    public static String getVideoPath(Context context)
    {
        String path = filesBase(context).getAbsolutePath() + File.separator + System.currentTimeMillis() + MP4_SUFFIX;
        File file = new File(path);
        if (!file.getParentFile().exists())
        {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    /**
     * Follows the same fixed-name rule as getAudioTempPath, with the .mp4 suffix.
     */
    public static String getVideoTempPath(Context context)
    {
        String path = cacheBase(context).getAbsolutePath() + File.separator + "temp" + MP4_SUFFIX;
        File file = new File(path);
        if (!file.getParentFile().exists())
        {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    /**
     * External cache dir while the card is mounted, else the internal cache dir.
     * getExternalCacheDir() may return null even while storage reports mounted. In that case
     * this falls back to the internal cache too.
     */
    private static File cacheBase(Context context)
    {
        File dir = isSDCardEnable() ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * External files dir V_record_edit while the card is mounted and it is available, else the
     * internal cache dir.
     */
    private static File filesBase(Context context)
    {
        File dir = isSDCardEnable() ? context.getExternalFilesDir(VIDEO_CACHE_DIR) : null;
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Compares only against MEDIA_MOUNTED, so a read-only mount counts as unavailable.
     */
    public static boolean isSDCardEnable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
