/*
 * Copies the asset tree under "lannetro" into the app files directory, then expands each .zip
 * archive in the copied directory into that same directory. init runs setupDirs before unzipAll
 * because setupDirs fills the static baseDir and lannetroDir that copying and unzipping read.
 * getWatermarkPath calls init itself when lannetroDir is still empty. unzip passes every entry
 * through checkZipEntry and skips any entry whose canonical path falls outside the destination.
 */
package com.talriza.chat.camera.recorder.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.common.utils.StorageUtils;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copies the bundled "lannetro" assets into the app files directory and expands every .zip archive
 * found there.
 */
public class LannetroResourceInstaller {

    /**
     * Set by setupDirs to baseDir + "lannetro" + separator, so it already ends with a separator.
     * It stays null until setupDirs runs.
     */
    public static String lannetroDir;
    public static String baseDir;
    /**
     * These names are deleted from each copied asset directory before its children are checked, so
     * the existence check fails for them and they are copied again from assets on every run.
     */
    private static final String[] watermarkFiles = {"watermark.png", "watermark_v1.png"};

    /**
     * 解压文件
     */
    public static void unzip(String filePath, String destDirPath) throws Exception{
        // Entries are read in archive order. The finally block closes the stream even when an
        // entry throws.
        ZipInputStream inputStream = new ZipInputStream(new FileInputStream(filePath));
        try {
        ZipEntry zipEntry;
        while ((zipEntry = inputStream.getNextEntry())!=null){
            String name = zipEntry.getName();
            if (zipEntry.isDirectory()){
                // Directory entry names end in a slash, which is cut here, e.g. "fx/" becomes "fx"
                // before it is joined to destDirPath.
                name = name.substring(0,name.length()-1);
                File file = new File(destDirPath+ File.separator +name);
                try {
                    // A rejected entry is skipped with continue, so the rest of the archive is
                    // still expanded.
                    checkZipEntry(file, destDirPath);
                } catch (Exception e) {
                    //ZipPathTraversal
                    continue;
                }
                file.mkdirs();
            }
            else{
                File file = new File(destDirPath, name);
                try {
                    checkZipEntry(file, destDirPath);
                } catch (Exception e) {
                    //ZipPathTraversal
                    continue;
                }
                // Parents are created here because a file entry can come before, or without, its
                // directory entry.
                file.getParentFile().mkdirs();
                file.createNewFile();
                // 创建输出流.
                FileUtil.copyStream(inputStream, file);
            }


        }
        } finally {
            inputStream.close();
        }
    }

    /**
     * setupDirs must run first, because it sets the baseDir and lannetroDir that unzipAll reads.
     */
    public static void init(Context context) {
        setupDirs(context);
        unzipAll(context);
    }

    public static void setupDirs(Context context) {
        // The trailing separator lets copyAssets join baseDir and an asset path directly, e.g.
        // baseDir + "lannetro".
        baseDir = StorageUtils.getFilesDirectory(context).getAbsolutePath()+File.separator;
        lannetroDir = baseDir + "lannetro"+File.separator;
        copyAssets(context, "lannetro");
    }

    public static void unzipAll(Context context) {
        unzipArchives(new File(lannetroDir));
    }


    public static void copyAssets(Context context, String path) {
        try {
            String[] subpaths = context.getAssets().list(path);
            // list() gives the children of an asset directory. A path with children takes the
            // directory branch, and any other path is opened as a single asset.
            boolean isDir = subpaths.length > 0;
            if (isDir) {
                File file = new File(baseDir + path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                deleteWatermarks(path);
                for (String subpath : subpaths) {
                    File existFile = new File(baseDir + path + File.separator + subpath);
                    // Only missing targets are copied. An existing subdirectory is skipped as a
                    // whole, so assets added inside it later are not copied.
                    if (!existFile.exists())
                        copyAssets(context, path + File.separator + subpath);
                }
            } else {
                try (InputStream in = context.getAssets().open(path)) {
                    FileUtil.copyStream(in, new File(baseDir + path));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partly copied asset is removed, so the existence check copies it again next time.
            File partial = new File(baseDir + path);
            if (partial.isFile()) {
                partial.delete();
            }
        }
    }

    private static void deleteWatermarks(String path) {
        for (String watermarkFile : watermarkFiles) {
            File file = new File(baseDir + path + File.separator + watermarkFile);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static void checkZipEntry(File file, String destDir) throws Exception {
        // Canonical paths resolve ".." and symbolic links, so an entry such as "a/../../x" is
        // compared after resolution.
        String canonicalDestinationPath = new File(destDir).getCanonicalPath();
        String canonicalDestinationFilePath = file.getCanonicalPath();
        // The destination itself is allowed. The separator is appended so that a sibling such as
        // ".../lannetro2" does not count as inside ".../lannetro".
        if (!canonicalDestinationFilePath.equals(canonicalDestinationPath)
                && !canonicalDestinationFilePath.startsWith(canonicalDestinationPath + File.separator)) {
            //有被恶意修改的可能
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalDestinationFilePath));
        }
    }

    public static String getWatermarkPath(){
        // Lazy setup: if init has not run yet, it runs here on the application context before the
        // path is built.
        if (TextUtils.isEmpty(LannetroResourceInstaller.lannetroDir)){
            LannetroResourceInstaller.init(VshowApplication.getInstance());
            LogUtils.errorWithTag("Common","QU_DIR is empty.");
        }
        // lannetroDir already ends with a separator, so the returned string has two separators
        // before the file name.
        return LannetroResourceInstaller.lannetroDir+ File.separator+"watermark_v2.png";
    }

    private static void unzipArchives(File directory) {
        if (directory == null) {
            return;
        }
        directory.mkdirs();
        // The match is case-sensitive, so only names ending exactly in ".zip" are picked up.
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name != null && name.endsWith(".zip");
            }
        });

        // listFiles returns null when the directory cannot be listed. That case is logged and no
        // archive is expanded.
        if (files == null) {
            Log.e("Common.unZip", "exception file array null, path='" + LannetroResourceInstaller.baseDir + "lannetro'");
            return;
        }
        for (int i = 0; i < files.length; i++) {

            File archive = files[i];
            // Strips ".zip", e.g. ".../lannetro/a.zip" becomes ".../lannetro/a". The archive is expanded
            // only while that path is absent.
            File expandedFile = new File(archive.getAbsolutePath().substring(0, archive.getAbsolutePath().length() - ".zip".length()));
            if (!expandedFile.exists()) {
                try {
                    // Entries go straight into the lannetro directory. The skip check above only
                    // takes effect when the archive creates a top-level entry named like the
                    // archive.
                    unzip(archive.getAbsolutePath(), LannetroResourceInstaller.baseDir + "lannetro");
                } catch (Exception e) {
                    // A failing archive is only logged and the loop moves on. Nothing marks it, so
                    // the next init tries it again.
                    e.printStackTrace();
                }
            }
        }
    }
}
