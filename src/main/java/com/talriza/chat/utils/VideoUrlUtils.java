/*
 * Helpers for AfVideoInfo. One downloads a video and points its saved preset entry at the local
 * copy; the rest are checks on the info's URL, duet fields and scene type.
 */
package com.talriza.chat.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.ui.activity.LocalVideoManager;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import app.util2.FileUtils2;

import java.io.File;
import java.util.List;

/**
 * 视频url工具类
 */
public class VideoUrlUtils {

    //下载视频后更新本地视频列表中的地址
    public static void cacheAndUpdateVideoUrl(AfVideoInfo info, int index) {
        // Runs asynchronously, and errors and progress are ignored. After the download, the file
        // is passed to FileUtils2.copyVideoToPreset with index. The first saved preset with the
        // same vid then gets the new path, and the whole list is saved. With no copy, no saved
        // list or no match, nothing is stored. Every saved entry it checks must have a non-null
        // vid.
        if (info == null || TextUtils.isEmpty(info.getUrl())) {
            return ;
        }

        String originUrl = info.getUrl();
        FileDownloadManager.getInstance().download(originUrl, new DownloadListener() {
            @Override
            public void onErrorCode(int code) {
            }

            @Override
            public void onProgress(long totalSize, long currentSize, long speed) {
            }

            @Override
            public void onTaskStart(AsyncTask task) {
            }

            @Override
            public void onComplete(File resFile) {
                String destPath = FileUtils2.copyVideoToPreset(VshowApplication.getInstance(), resFile, index);

                if (TextUtils.isEmpty(destPath)) {
                    return;
                }
                List<AfVideoInfo> presetInfos = LocalVideoManager.loadDownloadedPresets();
                if (presetInfos == null || presetInfos.size() <= 0) {
                    return;
                }

                for (int i = 0; i < presetInfos.size(); i++) {
                    if (presetInfos.get(i).vid.equals(info.vid)) {
                        presetInfos.get(i).setUrl(destPath);
                        LocalVideoManager.saveDownloadedPresets(presetInfos);
                        return;
                    }
                }

            }
        });
    }

    /** The video has an address to play. */
    public static boolean isValid(AfVideoInfo info) {
        return info != null && !TextUtils.isEmpty(info.getUrl());
    }

    /**
     * The video plays from this device: its address is a local file that exists (a downloaded
     * preset), or the download cache holds it.
     */
    public static boolean isCached(AfVideoInfo info) {
        if (!isValid(info)) {
            return false;
        }
        String url = info.getUrl();
        if (!url.startsWith("http")) {
            return new File(url).exists();
        }
        return FileDownloadManager.getInstance().getCachedFile(url) != null;
    }

    /**
     * 是否是合拍视频
     */
    public static boolean isDuet(AfVideoInfo item) {

        // Any one of the three duet fields is enough.
        if (item != null && (item.mDuetViedoinfo != null || !TextUtils.isEmpty(item.duet_title) || item.duet_join_num > 0)) {
            return true;
        }

        return false;
    }

    /**
     * 是否是Charlet场景
     */
    public static boolean isCharletScene(AfVideoInfo item) {
        // item must be non-null; scene type 4 counts only when a Charlet UUID is present.
        return (item.sceneType == 4
                && !TextUtils.isEmpty(item.getCharletUuid()));

    }

    /**
     * 是否是MV
     */
    public static boolean isMvScene(AfVideoInfo item) {
        // Same pattern: scene type 3 also needs a non-empty MV id, and item must be non-null.
        return (item.sceneType == 3
                && !TextUtils.isEmpty(item.getMvId()));

    }
}
