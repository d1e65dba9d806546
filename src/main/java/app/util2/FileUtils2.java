/*
 * Groups file and storage helpers: byte copies between files, content URIs and URLs, deletion and
 * size totals over directory trees, gallery export of videos and bitmaps, and cache directories.
 * Every copy routine uses the same buffered read/write loop, closes its streams explicitly on
 * success, and calls closeQuietly in finally so the streams are also released on failure. The
 * static directory fields are shared state: initCacheDirs assigns imageDir, which getImageFile and
 * copyUriToFile then resolve names against. The http and media cache paths are computed on first
 * request and reused after that. Most methods report failure through a return value (false, -1, ""
 * or null); copyUriToFile and decodeBitmapFromUri throw instead.
 */
package app.util2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.log.LogUtils;
import permission.PermissionUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * 文件帮助类
 */
public class FileUtils2 {
    private static final String rootPath =
            Environment.getExternalStorageDirectory() + File.separator;

    /**
     * Null until initCacheDirs assigns them; each assigned value ends with a slash, so a file name
     * can be appended directly.
     */
    public static String imageDir = null;
    public static String cropDir = null;
    public static String canvasDir = null;
    public static String mvListDir = null;
    /**
     * Hidden directory (leading dot) under the external storage root; the path is computed once
     * when the class loads.
     */
    public static final String lannetroCacheDir = Environment.getExternalStorageDirectory() +
            File.separator + ".lannetro/cache" + File.separator;

    /**
     * Null means the matching getter has not run yet; after the first call the cached string is
     * returned without touching the disk.
     */
    private static String httpCachePath;
    private static String mediaCachePath;

    /**
     * Returns the input unchanged when PathValidator.isPathValid accepts it and null otherwise, so
     * callers can treat null as a rejection.
     */
    public static String validatePath(Context context, String pathStr) {
        if (PathValidator.isPathValid(context, pathStr)) return pathStr;
        else return null;
    }

    public static boolean isFileValidWithParams(Context context, File f, String suffix,
            long minFileSize, int minDuration, int maxDuration, long minPixelSize) {
        return PathValidator.isPathUsable(context, f.getAbsolutePath());
    }

    public static boolean isPathValidWithParams(Context context, String pathStr, long minFileSize,
            int minDuration, int maxDuration, long minPixelSize) {
        return PathValidator.isPathUsable(context, pathStr);
    }

    public static boolean isFileValidWithSize(Context context, File f, long size) {
        return PathValidator.isPathUsable(context, f.getAbsolutePath());
    }

    /**
     * The destination is opened before the source, so desPath is created or truncated even if the
     * source cannot be opened; in that case the result is false.
     */
    public static boolean copyFileTo(File source, String desPath) {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            File destFile = new File(desPath);
            fos = new FileOutputStream(destFile);
            fis = new FileInputStream(source);
            byte[] data = new byte[1024];
            int len;

            // Each chunk is written as it is read, so a 2500-byte file takes reads of 1024, 1024
            // and 452 bytes. The next read returns -1 and ends the loop.
            while ((len = fis.read(data)) > 0) {
                fos.write(data, 0, len);
            }
            // These explicit closes let a close failure reach the IOException catch and return
            // false; the finally closes then only release streams left open on the failure path.
            fis.close();
            fos.close();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
    }

    /**
     * Saves a video into the gallery: a copy named name in the camera folder, entered in the media
     * store with its date taken, size and duration (a media scan when the store refuses the row).
     * False when the copy fails.
     */
    public static boolean saveVideo(Context context, File source, String name, long dateTaken, int width, int height, long durationMs) {
        File dest = new File(AndroidUtils.getCameraDirectory(context), name);
        // Source is checked only here, after dest is built; dest is both the copy target and the
        // path recorded in the DATA column.
        if (source == null || !copyFileTo(source, dest.getAbsolutePath())) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, dest.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        // The size is read from the copy after it is written, so the row describes the gallery
        // file itself.
        values.put(MediaStore.Video.Media.SIZE, dest.length());
        try {
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // The scan has no callback, so its completion is not observed; the method returns true
            // either way once the copy succeeded.
            MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, new String[]{"video/mp4"}, null);
        }
        return true;
    }

    /**
     * Writes the bitmap as a JPEG, named with the current millisecond time, into the camera
     * directory. The result is "" when writing fails, null when validatePath rejects the new path,
     * and otherwise the absolute path.
     */
    public static String saveBitmapToCache(Context context, Bitmap bmp) {
        String name = "Lannetro" + System.currentTimeMillis() + ".jpg";
        File picfile = new File(AndroidUtils.getCameraDirectory(context), name);
        try {
            FileOutputStream fos = new FileOutputStream(picfile);
            // Quality 100 is the highest JPEG setting, so file size is not traded for quality.
            bmp.compress(Bitmap.CompressFormat.JPEG,// JPEG格式压缩
                    100,// 压缩率
                    fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return FileUtils2.validatePath(context, picfile.getAbsolutePath());
    }

    /**
     * return true if inputName contains the name of any asset in container. false otherwise.
     */
    public static boolean containsAssetName(Context ctx, String container, String inputName) {
        // A missing context or empty name returns false before the asset list is read.
        if (ctx == null || TextUtils.isEmpty(inputName)) return false;

        AssetManager assets = ctx.getAssets();
        try {
            // Only names directly under container are listed. Matching is by substring, so an
            // asset named a.png matches inputName "my_a.png". An IOException while listing also
            // ends in false.
            String[] fileList = assets.list(container);
            for (String str : fileList) {
                if (inputName.contains(str)) return true;
            }
        } catch (IOException ex) {

        }
        return false;
    }

    /**
     * Readable here means the resolver opened an "r" descriptor without throwing
     * FileNotFoundException. The descriptor is closed immediately because only the open matters,
     * and a null descriptor still counts as readable.
     */
    public static boolean isUriReadable(Context context, Uri uri) {
        if (context == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        AssetFileDescriptor afd;
        try {
            afd = resolver.openAssetFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            return false;
        }
        if (afd != null) {
            try {
                afd.close();
            } catch (IOException e) {
            }
        }
        return true;
    }

    public static void initCacheDirs() {
        // Directories that are unset or point into /data/user/ are re-initialised.
        if (imageDir == null || imageDir.startsWith("/data/user/"))
            imageDir = AppActivityBase.getStorageDirPath(BaseApp.getAppContext()) + "/img/";
        if (mvListDir == null || mvListDir.startsWith("/data/user/"))
            mvListDir = AppActivityBase.getStorageDirPath(BaseApp.getAppContext()) + "/mv_list/";
        if (cropDir == null || cropDir.startsWith("/data/user/"))
            cropDir = AppActivityBase.getStorageDirPath(BaseApp.getAppContext()) + "/crop/";
        if (canvasDir == null || canvasDir.startsWith("/data/user/"))
            canvasDir = AppActivityBase.getStorageDirPath(BaseApp.getAppContext()) + "/canvas/";
        // mkdirs runs for all four directories even when they were already assigned, so
        // directories deleted after an earlier call are recreated here.
        createDirIfMissing(imageDir);
        createDirIfMissing(mvListDir);
        createDirIfMissing(cropDir);
        createDirIfMissing(canvasDir);
    }

    /**
     * mkdirs also creates missing parent directories; its boolean result is discarded, so a failed
     * creation passes silently.
     */
    public static void createDirIfMissing(String d) {
        File mDir = new File(d);
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
    }

    /**
     * If imageDir is still null, File(null, name) treats imgName as a plain relative path.
     */
    public static File getImageFile(String imgName) {
        return new File(imageDir, imgName);
    }

    public static File getCacheDir3(Context ctx) {
        return AppActivityBase.getCacheDirectory(ctx);
    }

    /**
     * FileReader decodes with the platform default charset. A missing or unreadable file returns
     * "", the same result as an empty file.
     */
    public static String readFileToString(File file) {
        FileReader in = null;
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[1024];
        int read;
        try {
            in = new FileReader(file);
            while ((read = in.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
            return builder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * The name comes from getFileNameFromUri, which keeps only the text after the last slash. The
     * canonical-path check then throws IOException for names like "..", whose resolved path (the
     * parent of imageDir) does not start with imageDir plus a separator.
     */
    public static File copyUriToFile(Context ctx, Uri uri) throws Exception {
        String inputName = getFileNameFromUri(ctx, uri);
        File desFile = getImageFile(inputName);
        String basePath = new File(imageDir == null ? "" : imageDir).getCanonicalPath();
        if (!desFile.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + inputName);
        }

        InputStream is = ctx.getContentResolver().openInputStream(uri);
        BufferedOutputStream bufferOutput = null;
        try {
            // available only sizes the buffer: a stream reporting 0 gets a 1024-byte buffer, and
            // one reporting 50000 gets 50000 bytes. The loop then reads until -1 regardless.
            int available = is.available();

            BufferedInputStream bufferInput = new BufferedInputStream(is);
            // append is false, so an existing file with the same name is truncated and replaced.
            bufferOutput = new BufferedOutputStream(new FileOutputStream(desFile, false));

            byte[] buffer = new byte[Math.max(available, 1024)];
            int len = bufferInput.read(buffer);

            while (len != -1) {
                bufferOutput.write(buffer, 0, len);
                len = bufferInput.read(buffer);
            }

            bufferOutput.flush();
            bufferOutput.close();
            bufferInput.close();
            return desFile;
        } finally {
            closeQuietly(is);
            closeQuietly(bufferOutput);
        }
    }

    public static String downloadPresetImage(Context mContext, int presetWhich, String imageUrl) {
        String effectJpgPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && imageUrl.startsWith("http://")) {

            File dir = AndroidUtils.getCameraDirectory(mContext);
            String mPresetIconPath;
            if (imageUrl.endsWith(".webp")) {
                mPresetIconPath = dir + "/preset" + presetWhich + ".webp";
            } else if (imageUrl.endsWith(".jpg")) {
                mPresetIconPath = dir + "/preset" + presetWhich + ".jpg";
            } else {
                mPresetIconPath = dir + "/preset" + presetWhich + ".png";
            }

            File mPresetIconFile = new File(mPresetIconPath);
            // A file of 10 bytes or less is not deleted here, but the FileOutputStream below
            // truncates it anyway.
            if (mPresetIconFile.exists() && mPresetIconFile.length() > 10) {
                // Every time need to delete the cache.
                FileUtils2.deleteFileByPath(mPresetIconFile.getAbsolutePath());
            }

            File fPath;
            if (imageUrl.endsWith(".webp")) {
                fPath = new File(dir, "preset" + presetWhich + ".webp");
            } else if (imageUrl.endsWith(".jpg")) {
                fPath = new File(dir, "preset" + presetWhich + ".jpg");
            } else {
                fPath = new File(dir, "preset" + presetWhich + ".png");
            }
            // The path is recorded before the download; if an exception occurs, "" is returned
            // instead, so a partly written file is never reported.
            effectJpgPath = fPath.getAbsolutePath();
            InputStream inputStream = null;
            OutputStream fos = null;
            try {
                URL url = new URL(imageUrl);
                // instrument wraps the connection so Firebase Performance Monitoring records the
                // request; the wrapper is cast back to URLConnection for plain stream access.
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[2048];
                int size;
                // createNewFile does nothing when the file already exists; opening the output
                // stream then truncates it.
                fPath.createNewFile();
                fos = new FileOutputStream(fPath);
                while ((size = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, size);
                }
                fos.close();
                inputStream.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "";
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } finally {
                closeQuietly(inputStream);
                closeQuietly(fos);
            }
        }
        return effectJpgPath;
    }

    /**
     * Returns true only when the parent directory was missing and mkdirs created it. An existing
     * parent or a path with no parent both return false, so false does not mean the parent is
     * absent.
     */
    public static boolean createParentDirs(String p) {
        File file = new File(p);
        File parent = file.getParentFile();
        boolean result = false;
        if (parent != null && !parent.exists()) {
            try {
                result = parent.mkdirs();
            } catch (Exception e) {
                Log.e("FileUtils", "check parent error : " + e);
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Null is ignored. RuntimeExceptions from close are reported through LogUtils.reportThrowable,
     * while checked exceptions are dropped, so callers may close streams that are already closed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                LogUtils.reportThrowable(e);
            } catch (Exception ignored) {
            }
        }
    }

    //进行文件拷贝
    public static int copyFileByPath(String path1, String path2) {
        // Returns 0 on success and -1 on any exception, including a missing source or an
        // unwritable destination.
        InputStream fosfrom = null;
        OutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(path1);
            fosto = new FileOutputStream(path2);
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();

        } catch (Exception e) {
            return -1;
        } finally {
            closeQuietly(fosfrom);
            closeQuietly(fosto);
        }
        return 0;
    }

    // 强制拷贝,如果有原来的文件就进行覆盖操作
    public static boolean copyFileOverwrite(File source, File dest) {
        // dest is deleted before the copy starts, so if the copy fails, dest is gone or partial
        // and the result is false.
        if (dest.exists()) {
            dest.delete();
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {

            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);

            byte[] data = new byte[1024];
            int len;

            while ((len = fis.read(data)) > 0) {
                fos.write(data, 0, len);
            }

            fis.close();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
        return false;
    }

    /**
     * Returns without doing anything if the source is missing, is not a regular file, or cannot be
     * read. Otherwise it creates the destination's parent directories, replaces the destination
     * and copies; errors are only printed and no result is returned.
     */
    public static void copyFileIfValid(String srcPath, String desPath) {
        File srcFile = new File(srcPath);
        File desFile = new File(desPath);
        if (!srcFile.exists())
            return;
        if (!srcFile.isFile())
            return;
        if (!srcFile.canRead())
            return;

        if (!desFile.getParentFile().exists())
            desFile.getParentFile().mkdirs();
        if (desFile.exists()) {
            desFile.delete();
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(desFile);

            byte[] data = new byte[1024];
            int len;

            while ((len = fis.read(data)) > 0) {
                fos.write(data, 0, len);
            }

            fis.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }

    }

    /**
     * The boolean from delete is discarded; only thrown exceptions, such as a SecurityException,
     * are printed and reported.
     */
    public static void deleteFileQuietly(File file) {
        try {
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportThrowable(e);
        }
    }

    //删除文件，可以是文件或文件夹
    public static void deleteFileByPath(String dpath) {
        // File.delete removes a directory only when it is empty, so a path to a non-empty folder
        // is left in place; deleteRecursively handles whole trees.
        if (TextUtils.isEmpty(dpath)) return;
        try {
            File df = new File(dpath);
            if (df.exists())
                df.delete();
            new StringBuilder().append("delete ").append(dpath);
        } catch (Exception e) {
            Log.e("FileUtils", e.toString());
        }
    }

    /**
     * Deletes depth first: the contents of each subdirectory are removed before the directory
     * itself, because delete fails on a non-empty directory.
     */
    public static long deleteRecursively(File directory) {
        try {
            File[] files = directory.listFiles();
            // listFiles is null when the path is not a directory or cannot be listed; in that case
            // nothing is deleted, not even the path itself.
            if (files == null) return 0;
            for (File t : files) {
                if (t.isDirectory()) {
                    deleteRecursively(t);
                } else if (t.isFile()) {
                    t.delete();
                }
            }
            directory.delete();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportThrowable(e);
        }

        return 0;
    }

    /**
     * The filter applies at every level, so a subdirectory is entered only if its own name passes.
     * Matching files are deleted, but no directory is removed.
     */
    public static long deleteFilteredFiles(File directory, FilenameFilter filter) {
        try {
            File[] files = directory.listFiles(filter);
            if (files == null) return 0;
            for (File t : files) {
                if (t.isDirectory()) {
                    deleteFilteredFiles(t, filter);
                } else if (t.isFile()) {
                    t.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportThrowable(e);
        }
        return 0;
    }

    /**
     * Copies videoFile to preset<N>.mp4 in the camera directory, replacing any earlier copy;
     * presetWhich 2 gives preset2.mp4. Returns the absolute path, or "" if opening or copying
     * fails.
     */
    public static String copyVideoToPreset(Context myContext, File videoFile, int presetWhich) {
        File fPath;
        File dir = AndroidUtils.getCameraDirectory(myContext);
        String previewPath = dir + "/preset" + presetWhich + ".mp4";
        File previewFile = new File(previewPath);
        if (FileUtils2.fileExists(previewFile.getAbsolutePath())) {
            // Every time need to delete the cache.
            FileUtils2.deleteFileByPath(previewFile.getAbsolutePath());
        }

        fPath = new File(dir, "preset" + presetWhich + ".mp4");
        OutputStream fos = null;
        InputStream inputStream = null;
        try {
            fos = new FileOutputStream(fPath);
            inputStream = new FileInputStream(videoFile);

            byte[] buffer = new byte[1024];
            int size;

            while ((size = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, size);
            }
            inputStream.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(inputStream);
            closeQuietly(fos);
        }
        return fPath.getAbsolutePath();
    }

    /**
     * exists is evaluated once for the log message and again for the result; the length is logged
     * only when the file is present.
     */
    public static boolean fileExists(String filepath) {
        if (TextUtils.isEmpty(filepath)) return false;
        File f = new File(filepath);
        LogUtils.infoWithTag("file", "file " + filepath + " is exists :" + f.exists());
        boolean exists = f.exists();
        if (exists)
            LogUtils.infoWithTag("file", "file.length():" + f.length());
        return exists;
    }

    /**
     * With collectAll false, the walk is depth first and stops at the first image found. A
     * subdirectory is entered only when needRecursive is true and, in first-only mode, nothing has
     * been collected yet. The order follows dir.list, which is unspecified.
     */
    public static void collectImagePaths(File dir,
            List<String> pathList,
            boolean collectAll,
            boolean needRecursive) {
        String files[] = dir.list();
        if (files == null) {
            return;
        }
        for (String filename : files) {
            File fitem = new File(dir, filename);
            if (fitem.isDirectory()) {
                if (needRecursive && (collectAll || pathList.isEmpty())) {
                    collectImagePaths(fitem, pathList, collectAll, true);
                    // In first-only mode, return as soon as the subtree supplied a path, so later
                    // entries at this level are not scanned.
                    if (!collectAll && !pathList.isEmpty())
                        return;
                }
            } else {
                // Files whose names start with a dot are skipped, but directories whose names
                // start with a dot are still searched. Extension matching is case sensitive, so
                // ".PNG" does not match.
                if (filename.startsWith(".")) continue;
                if (filename.endsWith(".png") || filename.endsWith(".jpeg")
                        || filename.endsWith(".jpg")) {
                    pathList.add(fitem.getAbsolutePath());
                    // Stop after the first image unless all images are wanted.
                    if (!collectAll)
                        return;
                }
            }
        }
    }

    /**
     * type selects the unit: 1 bytes, 2 KB, 3 MB, 4 GB, and 0 for any other type. Values are
     * rounded HALF_UP to two decimals, so 1500 bytes as type 2 is 1500/1024 = 1.46484375, which
     * becomes 1.46.
     */
    public static double formatFileSize(long size, int type) {
        switch (type) {
            case 1:
                return size;
            case 2:
                return new BigDecimal(size / 1024.0).setScale(2, RoundingMode.HALF_UP)
                        .doubleValue();
            case 3:
                return new BigDecimal(size / 1048576.0).setScale(2, RoundingMode.HALF_UP)
                        .doubleValue();
            case 4:
                return new BigDecimal(size / 1073741824.0).setScale(2, RoundingMode.HALF_UP)
                        .doubleValue();
        }
        return 0.00;
    }

    /**
     * The descriptor is closed after decoding. BitmapFactory returns null rather than throwing
     * when the content is not a decodable image.
     */
    public static Bitmap decodeBitmapFromUri(Context ctx, Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                ctx.getContentResolver().openFileDescriptor(uri, "r");
        Bitmap image = BitmapFactory.decodeFileDescriptor(
                parcelFileDescriptor.getFileDescriptor());
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * Returns null unless storage permission is granted and external storage is mounted.
     */
    public static File getExternalFilesDirOrNull() {
        Context context = BaseApp.getAppContext();
        if (PermissionUtils2.hasStoragePermissions(context)
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return context.getExternalFilesDir(null);
        } else {
            return null;
        }
    }

    public static String getFileNameFromUri(Context ctx, Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = null;
            try {
                cursor = ctx.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        result = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
        }
        int cut = result.lastIndexOf('/');
        if (cut != -1) {
            result = result.substring(cut + 1);
        }
        return result;
    }

    /**
     * Cuts at the last dot unless that dot is the final character: "a.tar.gz" gives "a.tar", "a."
     * stays unchanged, and ".hidden" gives "". Null and empty input are returned as is.
     */
    public static String removeExtension(String filename) {
        String ret = filename;
        if (ret != null && ret.length() > 0) {
            int index = ret.lastIndexOf('.');
            if (index > -1 && index < ret.length() - 1) {
                ret = ret.substring(0, index);
            }
        }
        return ret;
    }

    /**
     * Directories are summed recursively and files are measured directly; any exception leaves the
     * size at 0 before formatFileSize applies the unit.
     */
    public static double getFileSize(String mFileType, int mSizeType) {
        long file_Size = 0;
        File file = new File(mFileType);
        try {
            if (file.isDirectory()) {
                file_Size = getDirectorySize(file);
            } else {
                file_Size = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return FileUtils2.formatFileSize(file_Size, mSizeType);
    }

    /**
     * The length is taken from FileInputStream.available on a freshly opened stream, which for a
     * local file reports the bytes remaining.
     */
    private static long getFileLength(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            try {
                size = fis.available();
            } finally {
                closeQuietly(fis);
            }
        } else {
            f.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * Adds file lengths through getFileLength and recurses into each subdirectory.
     */
    private static long getDirectorySize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }

    /**
     * The result includes the dot, so "a/b.mp4" gives ".mp4". It is null when there is no dot. A
     * dot in a directory name also counts: "dir.v2/file" gives ".v2/file".
     */
    public static String getExtension(String path) {
        String suffix = null;
        int indexOfDot = path.lastIndexOf(".");
        if (indexOfDot != -1) {
            suffix = path.substring(indexOfDot);
        }
        return suffix;
    }

    // Returns the LUT.png file inside the given directory, or null.
    public static File findLutFile(String lutPath) {
        // Matches by substring of the absolute path, so the first listed entry containing
        // "LUT.png" is returned, including names like "MyLUT.png.bak". A path that is not a
        // directory gives null.
        if (!TextUtils.isEmpty(lutPath)) {
            File lutFile = new File(lutPath);
            if (lutFile.isDirectory()) {
                File[] insideFiles = lutFile.listFiles();
                if (insideFiles != null && insideFiles.length > 0) {
                    for (File f : insideFiles) {
                        if (f.getAbsolutePath().contains("LUT.png")) {
                            return f;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sums the lengths of files that pass the filter, descending only into directories that also
     * pass it. An exception stops the walk, and the total gathered so far is returned.
     */
    public static long getTotalSize(File destRoot, FilenameFilter filter) {
        long tvs = 0;
        try {
            File[] files = destRoot.listFiles(filter);
            if (files == null) return 0;
            for (File sf : files) {
                if (sf.isDirectory()) {
                    tvs += getTotalSize(sf, filter);
                } else if (sf.isFile()) {
                    tvs += sf.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tvs;
    }

    /**
     * Placed under the app-internal cache directory; it is created only on the first call, so it
     * is not recreated if it is deleted later.
     */
    public static String getHttpCacheDir() {
        if (httpCachePath == null) {
            Context context = BaseApp.getAppContext();
            httpCachePath = context.getCacheDir().getAbsolutePath() + File.separator + "http_cache";
            createDirIfMissing(httpCachePath);
        }
        return httpCachePath;
    }

    /**
     * Same lazy rule as getHttpCacheDir, under a "media" subfolder of the internal cache
     * directory.
     */
    public static String getMediaCacheDir() {
        if (mediaCachePath == null) {
            Context context = BaseApp.getAppContext();
            mediaCachePath = context.getCacheDir().getAbsolutePath() + File.separator + "media";
            createDirIfMissing(mediaCachePath);
        }
        return mediaCachePath;
    }
}
