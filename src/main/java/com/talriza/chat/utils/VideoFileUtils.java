/*
 * Builds the app's working folders under StorageUtils' files directory, makes timestamped file
 * paths inside them, deletes files and folder trees, and hands runnables to the shared
 * AppExecutors default executor. Folder getters first call ensureFileExists on the folder, then
 * return its path ending in a separator. The photo, compose and record-edit paths are cached in
 * public static fields and rebuilt only when empty or when they lack their folder name.
 * Timestamped names use System.currentTimeMillis, so two calls within the same millisecond give
 * the same path.
 */
package com.talriza.chat.utils;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.common.utils.StorageUtils;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import executor.AppExecutors;

import java.io.File;
import java.io.IOException;

public class VideoFileUtils {
    private static final String PHOTO_DIR = "V_photo";
    private static final String COMPOSE_DIR = "V_compose";

    private static final String RECORD_EDIT_DIR = "V_record_edit";

    /**
     * Returns false for a missing path. Otherwise the result says whether the entry itself was
     * deleted; a folder's contents are deleted first.
     */
    public static boolean deleteFileOrDir(File f) {
        if (!f.exists()) {
            return false;
        }

        if (f.isDirectory()) {
            return deleteRecursively(f);
        } else {
            return f.delete();
        }
    }

    /**
     * Renames to the same path with the current millisecond count appended, then deletes that. The
     * rename result is not checked: if it fails, the new path does not exist, false is returned
     * and the original stays.
     */
    public static boolean deleteByRenaming(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File src = new File(path);
        File dst = new File(src.getAbsolutePath() + System.currentTimeMillis());
        src.renameTo(dst);

        return deleteFileOrDir(dst);
    }

    /**
     * Returns only whether dir itself was removed. Failures inside it are not reported, and a dir
     * that is still non-empty makes the final delete return false.
     */
    public static boolean deleteRecursively(File dir) {
        clearDirectory(dir);
        return dir.delete();
    }

    /**
     * Empties dir but keeps it; for a plain file or an unreadable folder, listFiles yields null
     * and nothing happens.
     */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * rootPath and name are joined without a separator, so rootPath must end with one. A name with
     * a dot is made as an empty file, any other as a single folder level whose parent must exist.
     * true is returned even if mkdir fails, and false only when createNewFile throws.
     */
    public static boolean ensureFileExists(String rootPath, String name) {
        File destFile = new File(rootPath + name);
        if (destFile.exists()) {
            LogUtils.infoWithTag("VideoFileUtils", "snubee 文件或文件夹已存在,不需要创建");
            return true;
        }
        if (name.indexOf(".") != -1) {
            try {
                destFile.createNewFile();
                LogUtils.infoWithTag("VideoFileUtils", "snubee 创建文件");
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            destFile.mkdir();
            LogUtils.infoWithTag("VideoFileUtils", "snubee 创建了文件夹");
            return true;
        }
        return false;
    }

    public static String photoDir;
    public static String composeDir;
    public static String recordEditDir;


    public static String getPhotoDir(Context context) {
        String rootPath = StorageUtils.getFilesDirectory(context).getAbsolutePath();
        ensureFileExists(rootPath + File.separator, PHOTO_DIR);
        // A cached value that contains "V_photo" is returned unchanged, even if the files
        // directory differs.
        if (TextUtils.isEmpty(photoDir)) {
            photoDir = rootPath + File.separator + PHOTO_DIR + File.separator;
        } else if (!photoDir.contains(PHOTO_DIR)) {
            photoDir = rootPath + File.separator + PHOTO_DIR + File.separator;
        }
        return photoDir;
    }

    /**
     * The cover folder itself is not created here; createCoverPath does that.
     */
    public static String getCoverDir(Context context) {
        final String photo_dir = getPhotoDir(context);
        return photo_dir + "cover" + File.separator;
    }

    public static String getComposeDir(Context context) {
        String rootPath = StorageUtils.getFilesDirectory(context).getAbsolutePath();
        ensureFileExists(rootPath + File.separator, COMPOSE_DIR);
        if (TextUtils.isEmpty(composeDir)) {
            composeDir = rootPath + File.separator + COMPOSE_DIR + File.separator;
        } else if (!composeDir.contains(COMPOSE_DIR)) {
            composeDir = rootPath + File.separator + COMPOSE_DIR + File.separator;
        }

        return composeDir;
    }

    public static String getRecordEditDir(Context context) {
        String rootPath = StorageUtils.getFilesDirectory(context).getAbsolutePath();
        ensureFileExists(rootPath + File.separator, RECORD_EDIT_DIR);
        if (TextUtils.isEmpty(recordEditDir)) {
            recordEditDir = StorageUtils.getFilesDirectory(context).getAbsolutePath() + File.separator + RECORD_EDIT_DIR + File.separator;
        } else if (!recordEditDir.contains(RECORD_EDIT_DIR)) {
            recordEditDir = StorageUtils.getFilesDirectory(context).getAbsolutePath() + File.separator + RECORD_EDIT_DIR + File.separator;
        }

        return recordEditDir;
    }

    public static String getProjectJsonDir() {
        String rootPath = StorageUtils.getFilesDirectory(VshowApplication.getInstance()).getAbsolutePath();
        ensureFileExists(rootPath + File.separator, "project_json");
        String projectJsonDir = rootPath + File.separator + "project_json" + File.separator;
        File file = new File(projectJsonDir);
        // mkdirs also makes missing parents, which the single-level mkdir in ensureFileExists
        // cannot.
        if (!file.exists()) {
            file.mkdirs();
        }
        return projectJsonDir;
    }

    /**
     * Each call makes a folder named by the current millisecond that holds project.json, and
     * returns that file's path. If making the file throws, the path is still returned.
     */
    public static String createProjectJsonFile() {
        String dir = getProjectJsonDir() + System.currentTimeMillis();
        String absolutePath = dir + File.separator + "project.json";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File jsonFile = new File(absolutePath);
        if (!jsonFile.exists()) {
            try {
                jsonFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return absolutePath;
    }


    private static final String DRAFT_DIR = "V_draft";

    public static String getDraftRootDir(Context context) {
        String rootPath = StorageUtils.getFilesDirectory(context).getAbsolutePath();
        ensureFileExists(rootPath + File.separator, DRAFT_DIR);
        String draftDir = rootPath + File.separator + DRAFT_DIR + File.separator;
        File file = new File(draftDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return draftDir;
    }

    /**
     * The draft folder is named by id.hashCode(), e.g. id "a" gives ".../V_draft/97/". Different
     * ids with equal hash codes share a folder, and a null id returns an empty string.
     */
    public static String getDraftDir(Context context, String id) {
        String rootPath = StorageUtils.getFilesDirectory(context).getAbsolutePath();
        ensureFileExists(rootPath + File.separator, DRAFT_DIR);
        String draftDir = "";
        if (id != null) {
            draftDir = getDraftRootDir(context) + id.hashCode() + File.separator;
        }
        File file = new File(draftDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return draftDir;
    }


    private static final String TEMP_VIDEOS = "V_temp_video";

    /**
     * 创建用于保存临时视频的路径
     */
    public static String createTempVideoPath(Context context) {
        String rootPath = StorageUtils.getFilesDirectory(context).getAbsolutePath();
        ensureFileExists(rootPath + File.separator, TEMP_VIDEOS);
        String composeVideoCacheDir = rootPath + File.separator + TEMP_VIDEOS + File.separator;
        File file = new File(composeVideoCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return composeVideoCacheDir + System.currentTimeMillis() + ".mp4";
    }

    public static String getTempVideoDir(Context context) {
        String rootPath = StorageUtils.getFilesDirectory(context).getAbsolutePath();
        ensureFileExists(rootPath + File.separator, TEMP_VIDEOS);
        String composeVideoCacheDir = rootPath + File.separator + TEMP_VIDEOS + File.separator;
        File file = new File(composeVideoCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return composeVideoCacheDir;
    }

    /**
     * runInBackground only calls this, so both use the same default executor.
     */
    public static void runOnIoThread(Runnable runnable) {
        AppExecutors.getInstance()
                .getDefaultExecutor().execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        runOnIoThread(runnable);
    }

    /**
     * A new cover image path in the cover folder (created if missing), named by the current
     * millisecond, e.g. ".../V_photo/cover/1700000000000.jpg". The file itself is not created.
     */
    public static String createCoverPath(Context context) {
        String coverDir = getCoverDir(context);
        File dir = new File(coverDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return coverDir + System.currentTimeMillis() + ".jpg";
    }

    /** The folder for composed (cached) videos, with a trailing separator. */
    public static String getCacheDirPath(Context context) {
        return getComposeDir(context);
    }


    /**
     * Deletes only plain files in dir whose names pass a DeleteFileNameFilter built from the two
     * flags and the prefix; subfolders are kept. An empty dir or prefix, or a missing folder, does
     * nothing. Each deletion's outcome is logged.
     */
    public static void deleteFilesByPrefix(String dir, boolean isStartWith, boolean isEndWith, String prefix) {
        if (TextUtils.isEmpty(dir)) return;
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) return;
        if (!TextUtils.isEmpty(prefix)) {
            File[] files = dirFile.listFiles(new DeleteFileNameFilter(isStartWith, isEndWith, prefix));
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.isFile() && f.exists()) {
                        boolean isSuccess = f.delete();
                        LogUtils.infoWithTag("VideoFileUtils", "DeleteFileNameFilter 删除符合条件前缀的文件" + (isSuccess ? "成功~" : "失败！"));
                    }
                }
            }

        }
    }

    /**
     * 根据时间戳生成一个缓存文件路径
     */
    public static String getComposeCachePath(Context context) {
        // Only the path of the .icache file in the compose folder is returned; the file is not
        // created.
        String composeCacheDir = VideoFileUtils.getComposeDir(context);
        return composeCacheDir + System.currentTimeMillis() + ".icache";
    }

}
