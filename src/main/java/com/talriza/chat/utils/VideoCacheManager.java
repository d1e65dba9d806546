/*
 * Measures and deletes cached files produced while composing and publishing videos. Pending videos
 * from PublishManager, or one finished video, are turned into four name lists: media files,
 * temporary names, config urls and draft paths. DeleteFileNameFilter instances built from those
 * lists choose which entries in each cache directory are summed by getCacheSize or removed by
 * executeDeleteVideo. Both operations clear and refill the same shared lists first and are
 * synchronized on the instance, so one cannot refill the lists while the other is reading them.
 */
package com.talriza.chat.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galviza.lannetro.media.utils.FileUtil;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.PublishManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoCacheManager {
    public interface CacheSizeCallback {
        void onResult(long totalSize);
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * builds the instance exactly once.
     */
    private static final class InstanceHolder {
        private static final VideoCacheManager instance = new VideoCacheManager();
    }

    public static VideoCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Rebuilt from PublishManager's pending videos on each refreshVideoInfos call.
     */
    private ArrayList<AfUploadVideoInfo> videoInfos;
    /**
     * Null until clearCacheLists first runs; collectCacheEntries adds to them without a null
     * check, so every caller clears them first.
     */
    private CopyOnWriteArrayList<String> fileNames, mediaFiles, configUrls, configPaths;

    private VideoCacheManager() {
    }

    /**
     * 添加文件至对应删除集合
     *
     * @param info      视频信息
     * @param deleteAll 为true时添加全部文件
     */
    private void collectCacheEntries(AfUploadVideoInfo info, boolean deleteAll) {
        // A null info leaves all four lists unchanged.
        if (info == null) {
            return;
        }
        //视频源文件
        if (!TextUtils.isEmpty(info.videoFile) && deleteAll) {
            com.google.android.exoplayer2.util.Log.d("VideoCacheController", "add videoFile : " + info.videoFile);
            mediaFiles.add(info.videoFile);
        }
        //封面文件
        if (!TextUtils.isEmpty(info.getPicFile()) && deleteAll) {
            com.google.android.exoplayer2.util.Log.d("VideoCacheController", "add picFile : " + info.getPicFile());
            mediaFiles.add(info.getPicFile());
        }
        //草稿配置
        if (!TextUtils.isEmpty(info.url_config) && deleteAll) {
            com.google.android.exoplayer2.util.Log.d("VideoCacheController", "add url_config : " + info.url_config);
            configUrls.add(info.url_config);
            // Both the raw config url and its derived draft directory are recorded, because
            // different cache folders are matched against each.
            configPaths.add(CacheDirs.getDraftDir(VshowApplication.getInstance(), info.url_config));
        }
        // With deleteAll false, only temp names are collected, and only for videos that have a
        // videoFile and mComposeState 2; the media and config lists stay empty.
        if (deleteAll) {
            collectTempNames(info);
        } else {
            if (!TextUtils.isEmpty(info.videoFile) && info.mComposeState == 2) {
                collectTempNames(info);
            }
        }
    }

    /**
     * 添加临时文件及原视频名称
     */
    private void collectTempNames(AfUploadVideoInfo info) {
        List<String> mTempFilePaths = info.mTempFilePaths;
        if (mTempFilePaths != null) {
            for (String url : mTempFilePaths) {
                // Keeps the last path segment up to its first dot, for example
                // "/a/b/clip.part1.mp4" becomes "clip"; a segment with no dot makes substring
                // throw.
                String sub = url.substring(url.lastIndexOf("/") + 1);
                String name = sub.substring(0, sub.indexOf("."));
                fileNames.add(name);
            }
        }
        if (!TextUtils.isEmpty(info.mOriginalVideoName)) {
            fileNames.add(info.mOriginalVideoName);
        }
    }

    /**
     * Only top-level entries of the directory are passed to the filter; matching files are deleted
     * singly and matching subdirectories are removed whole. A blank path or a missing or
     * non-directory root does nothing.
     */
    private void deleteByFilter(String filePath, DeleteFileNameFilter filter) {
        if (!TextUtils.isEmpty(filePath)) {
            File rootFile = new File(filePath);
            if (rootFile.exists() && rootFile.isDirectory()) {
                // listFiles can return null on an I/O error, which the next check turns into no
                // deletions.
                File[] listFiles = filter == null ? rootFile.listFiles() : rootFile.listFiles(filter);
                if (listFiles != null && listFiles.length > 0) {
                    for (File imageFile : listFiles) {
                        com.google.android.exoplayer2.util.Log.d("VideoCacheController", "file : " + imageFile.getAbsolutePath());
                        if (imageFile.isFile() && imageFile.exists()) {
                            LogUtils.infoWithTag("VideoCacheController", "tracer 要删除的文件: " + imageFile.getAbsolutePath());
                            boolean delete = imageFile.delete();
                            LogUtils.infoWithTag("VideoCacheController", "tracer deleteFileByFilter 删除符合条件前缀的文件" + (delete ? "成功~" : "失败！"));
                        } else if (imageFile.isDirectory()) {
                            LogUtils.infoWithTag("VideoCacheController", "tracer 要删除的文件夹: " + imageFile.getAbsolutePath());
                            FileUtil.deleteDir(imageFile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects with deleteAll true, so every file, cover, config and temp name of each pending
     * video ends up in the lists.
     */
    final void refreshVideoInfos() {
        videoInfos = videoInfos == null ? new ArrayList<>() : videoInfos;
        videoInfos.clear();
        List<AfUploadVideoInfo> afUploadVideoInfos = PublishManager.getInstance().getPendingVideos();
        videoInfos.addAll(afUploadVideoInfos);
        clearCacheLists();
        // When nothing is pending, this returns with the lists left empty.
        if (videoInfos == null || videoInfos.isEmpty()) {
            return;
        }

        for (AfUploadVideoInfo afUploadVideoInfo : videoInfos) {
            collectCacheEntries(afUploadVideoInfo, true);
        }
    }

    /**
     * Returns at once; the deletion runs later on the IO thread supplied by CacheDirs.
     */
    public void deleteVideoAsync(Context context, boolean isUploadSuccess, AfUploadVideoInfo info) {
        LogUtils.infoWithTag("VideoCacheController", "tracer executeDeleteVideo 开始执行删除文件……deleteAll  " + isUploadSuccess);
        CacheDirs.runOnIoThread(() -> executeDeleteVideo(info, context, isUploadSuccess));
    }

    /**
     * Sums five cache directories; each log below prints the running total, not the size of one
     * directory.
     */
    public synchronized long getCacheSize(Context context) {
        refreshVideoInfos();

        long totalSize = 0L;
        DeleteFileNameFilter mediaFileFilter = new DeleteFileNameFilter(false, mediaFiles);
        //VIDEO_COMPOSER
        totalSize += getFilteredSize(CacheDirs.getComposeDir(context), mediaFileFilter);
        LogUtils.infoWithTag("VideoCacheController", "tracer CACHE_VIDEO_COMPOSE 符合條件的緩存大小: " + totalSize);
        //TEMP_VIDEO
        totalSize += getFilteredSize(CacheDirs.getTempVideoDir(context), null);
        DeleteFileNameFilter transFileFilter = new DeleteFileNameFilter(true, false, fileNames);
        //VIDEO_RECORD_EDIT
        totalSize += getFilteredSize(CacheDirs.getRecordEditDir(context), transFileFilter);
        LogUtils.infoWithTag("VideoCacheController", "tracer CACHE_VIDEO_RECORD_EDIT 符合條件的緩存大小: " + totalSize);
        //VIDEO_DRAFT
        DeleteFileNameFilter draftFilter = new DeleteFileNameFilter(false, configPaths);
        totalSize += getFilteredSize(CacheDirs.getDraftRootDir(context), draftFilter);
        LogUtils.infoWithTag("VideoCacheController", "tracer CACHE_VIDEO_DRAFT 符合條件的緩存大小: " + totalSize);
        DeleteFileNameFilter videoEditJsonFilter = new DeleteFileNameFilter(false, configUrls);
        //VIDEO_EDIT_JSON
        totalSize += getFilteredSize(CacheDirs.getProjectJsonDir(), videoEditJsonFilter);
        LogUtils.infoWithTag("VideoCacheController", "tracer CACHE_VIDEO_JSON 符合條件的緩存大小: " + totalSize);

        return totalSize;
    }

    private synchronized void executeDeleteVideo(AfUploadVideoInfo info, Context context, boolean isUploadSuccess) {
        // Photo entries return here without deleting anything or touching the shared lists.
        if (info instanceof AfUploadPhotoInfo) {
            return;
        }
        // 视频本体
        if (!TextUtils.isEmpty(info.mvPath)) {
            File f = new File(info.mvPath);
            if (f.exists()) {
                f.delete();
            }
        }
        // Removes the whole folder holding the config file, then the parent of the draft directory
        // derived from the same url.
        if (!TextUtils.isEmpty(info.url_config)) {
            File f = new File(info.url_config);
            if (f.exists() && f.getParent() != null) {
                FileUtil.deleteDir(f.getParent());
            }
            File f2 = new File(CacheDirs.getDraftDir(context, info.url_config));
            if (f2.exists() && f.getParent() != null) {
                FileUtil.deleteDir(f2.getParent());
            }
        }

        // Clears entries left over from an earlier size check or deletion, so only this video
        // drives the filters below.
        clearCacheLists();
        LogUtils.infoWithTag("VideoCacheController", "tracer executeDeleteVideo 开始添加过滤条件……deleteAll  " + isUploadSuccess);
        // isUploadSuccess acts as deleteAll: after a successful upload every related file is
        // targeted; otherwise only the temp names of a composed video are collected, and the
        // media, draft and json filters get empty lists.
        collectCacheEntries(info, isUploadSuccess);
        //VIDEO_COMPOSER
        DeleteFileNameFilter videoCompressFilter = new DeleteFileNameFilter(true, mediaFiles);
        LogUtils.infoWithTag(
                "VideoCacheController",
                "tracer CACHE_VIDEO_COMPOSE executeDeleteVideo開始刪除……: ");
        deleteByFilter(CacheDirs.getComposeDir(context), videoCompressFilter);
        //VIDEO_RECORD_EDIT
        DeleteFileNameFilter dir = new DeleteFileNameFilter(true, true, fileNames);
        LogUtils.infoWithTag(
                "VideoCacheController",
                "tracer CACHE_VIDEO_RECORD_EDIT executeDeleteVideo開始刪除……: ");
        deleteByFilter(CacheDirs.getRecordEditDir(context), dir);
        //VIDEO_DRAFT
        DeleteFileNameFilter draftFilter = new DeleteFileNameFilter(true, configPaths);
        LogUtils.infoWithTag(
                "VideoCacheController",
                "tracer CACHE_VIDEO_DRAFT executeDeleteVideo開始刪除……: ");
        deleteByFilter(CacheDirs.getDraftRootDir(context), draftFilter);
        //VIDEO_EDIT_JSON
        DeleteFileNameFilter videoEditJsonFilter = new DeleteFileNameFilter(true, configUrls);
        LogUtils.infoWithTag(
                "VideoCacheController",
                "tracer VIDEO_EDIT_JSON executeDeleteVideo開始刪除……: ");
        deleteByFilter(CacheDirs.getProjectJsonDir(), videoEditJsonFilter);
    }

    /**
     * Creates each list on first use and otherwise empties the existing object, so references held
     * elsewhere see the cleared contents.
     */
    private void clearCacheLists() {
        fileNames = fileNames == null ? new CopyOnWriteArrayList<>() : fileNames;
        fileNames.clear();
        mediaFiles = mediaFiles == null ? new CopyOnWriteArrayList<>() : mediaFiles;
        mediaFiles.clear();
        configUrls = configUrls == null ? new CopyOnWriteArrayList<>() : configUrls;
        configUrls.clear();
        configPaths = configPaths == null ? new CopyOnWriteArrayList<>() : configPaths;
        configPaths.clear();
    }

    /**
     * Walks the directory the same way deleteByFilter does but adds up sizes, counting
     * subdirectories through FileUtil.getDirLength; it returns 0 for a blank path or a missing or
     * non-directory root.
     */
    private long getFilteredSize(String filePath, DeleteFileNameFilter filter) {
        long tmpSize = 0;
        if (!TextUtils.isEmpty(filePath)) {
            File rootFile = new File(filePath);
            if (rootFile.exists() && rootFile.isDirectory()) {
                File[] listFiles = filter == null ? rootFile.listFiles() : rootFile.listFiles(filter);
                if (listFiles != null && listFiles.length > 0) {
                    for (File imageFile : listFiles) {
                        if (imageFile.isFile() && imageFile.exists()) {
                            tmpSize += imageFile.length();
                            LogUtils.infoWithTag("VideoCacheController", "tracer getFileFilterCache 文件大小  " + tmpSize);
                        } else if (imageFile.isDirectory()) {
                            tmpSize += FileUtil.getDirLength(imageFile);
                            LogUtils.infoWithTag("VideoCacheController", "tracer getFileFilterCache 文件夹大小  " + tmpSize);
                        }
                    }
                }
            }
        }
        return tmpSize;
    }
}
