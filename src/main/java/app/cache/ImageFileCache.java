/*
 * Scans a directory for image files and keeps, in one process-wide instance, both the sorted list
 * of their paths and their decoded bitmaps. loadDirectory checks and sorts the directory on the
 * calling thread, then hands the listing to a background executor. There scanAndCache decodes each
 * file into the shared BitmapMemoryCache and stores the path list under the directory path.
 * Callers read the results later through getFileList and getBitmap, and getBitmap decodes from
 * disk when a bitmap is not in memory.
 */
package app.cache;

import android.graphics.Bitmap;

import app.view2.BitmapUtils;
import executor.AppExecutors;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageFileCache {
    private static volatile ImageFileCache instance;
    private final BitmapMemoryCache bitmapCache = new BitmapMemoryCache();
    private final Map<String, List<String>> listCache = new ConcurrentHashMap<>();

    public interface ListLoadCallback {
        void onSuccess();
        void onFailure();
    }

    private ImageFileCache() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ImageFileCache getInstance() {
        if (instance == null) {
            synchronized (ImageFileCache.class) {
                if (instance == null) {
                    instance = new ImageFileCache();
                }
            }
        }
        return instance;
    }

    /**
     * Directories sort before files and otherwise by name, so folder "b" comes before file "a",
     * and file "a" comes before file "b".
     */
    private static int compareFiles(File file1, File file2) {
        if (file1.isDirectory() && file2.isFile())
            return -1;
        if (file1.isFile() && file2.isDirectory())
            return 1;
        return file1.getName().compareTo(file2.getName());
    }

    private void scanAndCache(List<File> files, String skipFileName, String path, ListLoadCallback callback) {
        List<String> list = new ArrayList<>();
        for (File file : files) {
            // Subdirectories are left out, and so is the file named by
            // StickerCache.getStickerFileName, the sticker archive that sits beside the unpacked
            // images.
            if (!file.getName().equals(skipFileName) && file.isFile()) {
                String scanPath = file.getAbsolutePath();
                list.add(scanPath);
                Bitmap bitmap = bitmapCache.getBitmap(scanPath);
                // A cached bitmap that has been recycled is decoded again.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapUtils.decodeFile(scanPath);
                    if (bitmap != null) {
                        bitmapCache.putBitmap(scanPath, bitmap);
                    }
                }
            }
        }
        listCache.put(path, list);
        // The callback runs on the executor thread, not on the thread that called loadDirectory.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void loadDirectory(String path, ListLoadCallback callback) {
        File targetFile = new File(path);
        if (!targetFile.exists()) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        File[] targetFiles = targetFile.listFiles();
        if (targetFiles == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        List<File> files =  Arrays.asList(targetFiles);
        Collections.sort(files , (file1, file2) ->compareFiles(file1, file2));
        String skipFileName = StickerCache.getStickerFileName();
        AppExecutors.getInstance().getExecutor().submit(() -> scanAndCache(files, skipFileName, path, callback));
    }

    public Bitmap getBitmap(String path) {
        Bitmap bitmap = bitmapCache.getBitmap(path);
        if (bitmap == null) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                bitmap = BitmapUtils.decodeFile(path);
                if (bitmap != null) {
                    bitmapCache.putBitmap(path, bitmap);
                }
                return bitmap;
            }
        }
        // Reached when the bitmap was already cached or the file is missing; a cached bitmap is
        // returned without the recycled check that scanAndCache applies.
        return bitmapCache.getBitmap(path);
    }

    /**
     * Returns null until a scan of exactly this path string has finished.
     */
    public List<String> getFileList(String path) {
        return listCache.get(path);
    }


}
