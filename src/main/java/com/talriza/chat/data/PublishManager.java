/*
 * Coordinates the outcome of video and photo uploads. It updates drafts through
 * UploadDraftManager, posts EventBeanUploadVideo events (1 started, 0 success, -1 failure) and
 * sends statistics. A success marks the draft done, deletes local files the app made, applies a
 * badge, logs analytics and, for source "B", raises the first-publish count. Each dispatch method
 * moves its work onto the default executor and picks a protocol code (100032, 100112, 100113) and
 * a stage for the data log. uploadStartMs and composeStartMs are set when an upload begins and are
 * read, then zeroed, by reportStatistics to time the 100113 and 100112 reports.
 */
package com.talriza.chat.data;

import logging.Logger2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.edit.helper.VideoEditorCache;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.data.uploadmanager.UploadDraftStore;
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AccountManager;
import com.talriza.chat.utils.VideoCacheManager;

import de.greenrobot.event.EventBus;

import app.storage2.EffectReportUtil;

import executor.AppExecutors;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PublishManager {
    /**
     * Start time for the 100113 interval; 0 means unset, and reportStatistics resets it to 0 after
     * use.
     */
    private long uploadStartMs;
    /**
     * Start time for the 100112 interval, with the same 0-means-unset rule.
     */
    private long composeStartMs;

    private PublishManager() {}

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class loading makes
     * that thread-safe.
     */
    private static final class SingletonHolder {
        private static final PublishManager INSTANCE = new PublishManager();
    }

    public static PublishManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void updateUploadState(int state, AfUploadVideoInfo uploadInfo) {
        UploadDraftManager.INSTANCE.updateStatus(state, uploadInfo);
    }

    /**
     * The old path is read before it is overwritten, so UploadDraftManager gets both the old and
     * the new path.
     */
    public void replaceVideoFile(AfUploadVideoInfo info, String newPath) {
        String oldPath = info.videoFile;
        info.videoFile = newPath;
        UploadDraftManager.INSTANCE.updateInfo(oldPath, newPath, info);
    }

    /**
     * Sets both timers to the current elapsed time, composeStartMs first and then uploadStartMs
     * inside markUploadStarted.
     */
    public void beginUpload(AfUploadVideoInfo info, String newPath) {
        composeStartMs = SystemClock.elapsedRealtime();
        info.setUploadId();
        info.setCompose();
        replaceVideoFile(info, newPath);
        markUploadStarted(info);
    }

    public void markUploadStarted(AfUploadVideoInfo info) {
        uploadStartMs = SystemClock.elapsedRealtime();
        EventBus.getDefault().post(new EventBeanUploadVideo(info, 1));
    }

    /**
     * Runs markUploadSuccess first, so the draft is updated and the cached video deletion queued
     * before the success event and analytics go out. File cleanup and the 100032 report run later
     * on the executor.
     */
    void handleUploadSuccess(String videoId, AfUploadVideoInfo info) {
        Logger2.logger.debug("UploadVideoManager", "uploadedAllSuccess");
        EventBeanUploadVideo eventVideo = new EventBeanUploadVideo(info, 0);
        eventVideo.setVideoId(videoId);
        markUploadSuccess(info, videoId);
        AppExecutors.getInstance().getDefaultExecutor().execute(() -> cleanupAfterSuccess(info));
        CacheManager.getInstance().applyBadge(info.choose_flag);
        EventBus.getDefault().post(eventVideo);

        MeChangeInfo meInfo = MeChangeInfo.uploadVideo();
        EventBus.getDefault().post(meInfo);

        AppsFlyerLib.getInstance().logEvent(VshowApplication.getInstance(), "videoposted", null);
        FirebaseAnalytics.getInstance(VshowApplication.getInstance()).logEvent("videoposted", null);
        // Only posts whose postSourceType is exactly "B" raise the first-publish count by one.
        if (TextUtils.equals("B", info.postSourceType)) {
            int count = AccountManager.getInstance().getFirstPublishCount();
            AccountManager.getInstance().setFirstPublishCount(count + 1);
        }
    }

    /**
     * The 100032 report here leaves out upload bytes and elapsed time, since calcUploadProps is
     * false.
     */
    private void cleanupAfterSuccess(AfUploadVideoInfo info) {
        String dataLog = buildDataLog(info, 0, null);
        postStatistics(100032, info, dataLog, false);
        //上传完成后，封面，视频，缓存均清理
        deleteOwnFile(info.getPicFile());
        deleteOwnFile(info.videoFile);
        // The demo-video cleaner then removes the leftovers no draft uses.
        VsAutoCleanManager.Companion.getInstance().getDemoVideo().scheduleResetClean();
    }

    /**
     * Deletes a file the app made: only paths under the app's own storage (its internal or
     * app-specific external folder), never a file of the user's own, such as an album video.
     */
    private static void deleteOwnFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Context context = VshowApplication.getInstance();
        File file = new File(path);
        String filePath = file.getAbsolutePath();
        // The parent of getFilesDir is the app's own data folder. The parent of
        // getExternalFilesDir(null) is its folder in app-specific external storage, which can be
        // null when external storage is not available.
        File internal = context.getFilesDir().getParentFile();
        File external = context.getExternalFilesDir(null);
        // A separator is added to each prefix, so a path like "/x/app2/f" doesn't count as inside
        // "/x/app".
        boolean own = (internal != null && filePath.startsWith(internal.getAbsolutePath() + File.separator))
                || (external != null && external.getParentFile() != null
                && filePath.startsWith(external.getParentFile().getAbsolutePath() + File.separator));
        // isFile skips missing paths and folders.
        if (own && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 当所有文件上传完成
     */
    public void onAllFilesUploaded(AfUploadVideoInfo info) {
        Logger2.logger.debug("UploadVideoManager", "uploadedAllFiles");
        // Only sends the 100113 report, with upload bytes and time; no draft or event is touched.
        AppExecutors.getInstance().getDefaultExecutor().execute(() -> handleAllFilesSuccess(info));
    }

    private void handleAllFilesSuccess(AfUploadVideoInfo info) {
        String dataLog = buildDataLog(info, 0, null);
        postStatistics(100113, info, dataLog, true);
    }

    /**
     * 当所有文件上传失败,回调失败
     */
    public void onAllFilesFailed(AfUploadVideoInfo info, int i, String s) {
        Logger2.logger.debug("UploadVideoManager", "uploadedAllFailed");
        // The code and message go only into the data log, as stage 0 with a reason. Nothing is
        // saved and no event is posted.
        AppExecutors.getInstance().getDefaultExecutor().execute(() -> handleAllFilesFailure(info, i, s));
    }

    private void handleAllFilesFailure(AfUploadVideoInfo info, int code, String message) {
        String dataLog = buildDataLog(info, code, message);
        postStatistics(100113, info, dataLog, true);
    }

    /**
     * UploadDraftManager gets the local path and the server video id, so the draft entry can be
     * tied to the new id.
     */
    private void markUploadSuccess(AfUploadVideoInfo info, String videoId) {
        info.setUploadSuccess();
        info.setVideoId(videoId);
        UploadDraftManager.INSTANCE.updateInfo(info.videoFile, videoId, info);
        notifyPublished(info, false);
    }

    private void notifyPublished(AfUploadVideoInfo info, boolean manualDelete) {
        VideoEditorCache.getInstance().removeByPath(info.url_config);
        VideoCacheManager.getInstance().deleteVideoAsync(VshowApplication.getInstance(), manualDelete, info);
    }

    /**
     * Reports statistics, saves the draft so it can be retried, and posts a -1 event carrying code
     * and msg. from is the data log built by the caller. The last flag is passed to postStatistics
     * as calcUploadProps.
     */
    private void handleFailure(int protocol, int code, String msg, AfUploadVideoInfo info, String from, boolean saveToDb) {
        Logger2.logger.info("UploadVideoManager", "code:" + code + ", message:" + msg);
        postStatistics(protocol, info, from, saveToDb);
        UploadDraftManager.INSTANCE.save(info);
        EventBeanUploadVideo eventVideo = new EventBeanUploadVideo(info, -1);
        eventVideo.code = code;
        eventVideo.msg = msg;
        EventBus.getDefault().post(eventVideo);
    }

    /**
     * stage 0 is used for a success, 1 or 2 for the failure paths below.
     */
    public String buildDataLog(AfUploadVideoInfo info, int stage, String reason) {
        return EffectReportUtil.buildEffectParams(info, String.valueOf(stage), null, reason, 0, true);
    }

    private void reportPublishError(AfUploadVideoInfo info, String message, int code) {
        handleFailure(100032, code, message, info, buildDataLog(info, 2, message), false);
    }

    @SuppressLint("CheckResult")
    private void postStatistics(int protocolCode, AfUploadVideoInfo info, String from, boolean calcUploadProps) {
        long bytes = 0L;
        long elapsed = 0L;
        if (calcUploadProps) {
            bytes = info.getUploadBytes();
            elapsed = info.getUploadElapseMs();
        }
        final long finalBytes = bytes;
        final long finalElapsed = elapsed;
        io.reactivex.rxjava3.core.Observable.just(1)
                .map(integer -> info.getDataLog())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> reportStatistics(protocolCode, finalElapsed, info, from, finalBytes, s),
                        PublishManager::logError);
    }

    private static void logError(Throwable e) throws Throwable {
        LogUtils.info(e.getMessage());
    }

    /**
     * For 100113 or 100112 the interval is now minus the matching start time, then that start is
     * zeroed. For example, uploadStartMs 10,000 and now 25,000 give 15,000. With no start time the
     * interval is elapsed + 1, so 1 when elapsed was not computed. Other codes report 0. The last
     * argument is "1" for a photo and "2" otherwise.
     */
    private void reportStatistics(int protocolCode, long elapsed, AfUploadVideoInfo info, String from, long finalBytes, String dataLog) throws Throwable {
        long timeInterval;
        if (protocolCode == 100113) {
            if (uploadStartMs != 0) {
                timeInterval = SystemClock.elapsedRealtime() - uploadStartMs;
            } else {
                timeInterval = elapsed + 1L;
            }
            uploadStartMs = 0L;
        } else if (protocolCode == 100112) {
            if (composeStartMs != 0) {
                timeInterval = SystemClock.elapsedRealtime() - composeStartMs;
            } else {
                timeInterval = elapsed + 1L;
            }
            composeStartMs = 0L;
        } else {
            timeInterval = 0L;
        }
        StatisticsManager.reportPageStatsWithDelay(
                protocolCode,
                info.logPathId,
                info.time,
                from,
                info.tag,
                dataLog,
                info.getVideoId(),
                finalBytes,
                elapsed,
                info.getVideoRealSize(),
                true,
                timeInterval,
                info instanceof AfUploadPhotoInfo ? "1" : "2"
        );
    }

    /**
     * Reported as 100113 at stage 2, with the reason written as code_msg, e.g. "500_timeout".
     */
    private void reportUploadFailure(AfUploadVideoInfo info, int code, String msg) {
        String reason = code + "_" + msg;
        handleFailure(100113, code, msg, info, buildDataLog(info, 2, reason), false);
    }

    /** The video drafts and uploads not finished yet (see getPendingVideos). */
    public List<AfUploadVideoInfo> getDraftList() {
        return getPendingVideos();
    }

    public void startUpload(Context context, AfUploadVideoInfo info, boolean async) {
        restartUpload(context, info, async);
    }

    /**
     * Does nothing if UploadDraftManager has no handler for this info.
     */
    public void restartUpload(Context context, AfUploadVideoInfo info, boolean async) {
        UploadDraftStore handler = UploadDraftManager.INSTANCE.getHandlerFor(info);
        if (handler != null) {
            handler.upload(context, info, async);
        }
    }

    /**
     * 100032 at stage 2, without upload bytes or time.
     */
    public void dispatchPublishError(int code, String message, AfUploadVideoInfo info) {
        AppExecutors.getInstance().getDefaultExecutor().execute(() -> reportPublishError(info, message, code));
    }

    public void dispatchUploadError(int code, String message, AfUploadVideoInfo info) {
        AppExecutors.getInstance().getDefaultExecutor().execute(() -> reportUploadFailure(info, code, message));
    }

    /**
     * 100112 at stage 1, so its interval is taken from composeStartMs.
     */
    public void dispatchFileError(int code, String message, AfUploadVideoInfo info) {
        AppExecutors.getInstance().getDefaultExecutor().execute(() -> reportFileUploadError(info, message, code));
    }

    /**
     * 100032 at stage 1.
     */
    public void dispatchEarlyError(int code, String message, AfUploadVideoInfo info) {
        AppExecutors.getInstance().getDefaultExecutor().execute(() -> reportEarlyError(info, message, code));
    }

    /**
     * 100113 at stage 1 with a code_msg reason. This is the only failure path that includes upload
     * bytes and elapsed time.
     */
    public void dispatchFinishError(int code, String message, AfUploadVideoInfo info) {
        AppExecutors.getInstance().getDefaultExecutor().execute(() -> reportFinishFailure(info, code, message));
    }

    private void reportFileUploadError(AfUploadVideoInfo info, String message, int code) {
        handleFailure(100112, code, message, info, buildDataLog(info, 1, message), false);
    }

    private void reportEarlyError(AfUploadVideoInfo info, String message, int code) {
        handleFailure(100032, code, message, info, buildDataLog(info, 1, message), false);
    }

    private void reportFinishFailure(AfUploadVideoInfo info, int code, String msg) {
        String finishErr = code + "_" + msg;
        handleFailure(100113, code, msg, info, buildDataLog(info, 1, finishErr), true);
    }

    public void dispatchCancelled(String reason, AfUploadVideoInfo info) {
        // A cancel is reported as a finish failure with code -100 and the reason as its message.
        dispatchFinishError(-100, reason, info);
    }

    /**
     * Returns an empty list when no "TYPE_VIDEO" handler is registered; Collections.emptyList
     * can't be changed.
     */
    public List<AfUploadVideoInfo> getPendingVideos() {
        UploadDraftStore handler = UploadDraftManager.INSTANCE.getHandlerByType("TYPE_VIDEO");
        return handler == null ? Collections.emptyList() : handler.getList();
    }
}
