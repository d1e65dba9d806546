package com.galviza.lannetro.effect.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the effect module: existence test, emptying a folder, and copying a folder (or
 * file) out of the app's assets.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes the folder (or file) and everything in it. */
    public static void clearDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                clearDir(child);
            }
        }
        file.delete();
    }

    /**
     * Copies the asset at assetPath (a file, or a folder with everything under it) to
     * destDir/assetPath.
     */
    public static void copyAssets(AssetManager assets, String assetPath, String destDir) throws IOException {
        String[] children = assets.list(assetPath);
        File target = new File(destDir, assetPath);
        if (children == null || children.length == 0) {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return;
        }
        target.mkdirs();
        for (String child : children) {
            copyAssets(assets, assetPath + "/" + child, destDir);
        }
    }
}
