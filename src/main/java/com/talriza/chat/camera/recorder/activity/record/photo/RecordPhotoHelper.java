/*
 * Uploads a recorded photo in two steps and broadcasts status through EventBus. startPhotoUpload
 * marks the upload active, posts a start event, arms a 60-second timeout and sends the file. The
 * returned URL is saved into the info, which publishPhoto then submits as a post. When the post id
 * arrives the bar shows 100, and 500 ms later the result events are posted and the timeout is
 * removed. A failure, or the timeout firing first, posts a -1 event, shows a toast and clears the
 * flag; one shared instance holds uploadInfo and that flag between calls.
 */
package com.talriza.chat.camera.recorder.activity.record.photo;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.transsion.core.utils.ToastUtil;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.eventbusmodel.EventBeanUploadPhoto;
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.PhotoUploadResponse;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

import networking.ResponseCallback;
import im.callback.ErrorCallback;
import de.greenrobot.event.EventBus;
import app.data.model.PositionHolder;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import logging.Logger2;
import app.storage2.EffectReportUtil;
import testing.MonkeyDetector;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordPhotoHelper {

    /**
     * Shared status object sent in every upload event; prepareUpload or postUploadProgress creates
     * it if it is still null, and publishPhotoEvent fills it from the finished upload.
     */
    private AfUploadVideoInfo uploadInfo;
    /**
     * Set by prepareUpload and cleared by success, failure, the timeout or cancelTimeout.
     */
    private boolean uploading;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Post id from the last publish, read when reportUploadStart sends its report.
     */
    private String videoId;
    //the upload worker
    private  UseOkHttp uploader;
    private static RecordPhotoHelper instance;
    /**
     * Runs 60 seconds after prepareUpload unless success or an error removes it first, and then
     * reports the upload as failed.
     */
    private  Runnable cancelTask =  new Runnable() {
        @Override
        public void run() {
            onUploadFailed();
            Logger2.logger.log(RecordPhotoHelper.class.getSimpleName(),"run CancelTask" + System.currentTimeMillis());
        }
    };
    private RecordPhotoHelper() {
        uploader = new UseOkHttp();

    }

    /**
     * Returns without doing anything for a null info or an empty picture path. prepareUpload must
     * run before the upload so that uploadInfo exists when publishPhotoEvent copies into it.
     */
    public void startPhotoUpload(AfUploadVideoInfo info){
        if (info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.getPicFile())) return;
        prepareUpload(info.getPicFile());
        Logger2.logger.log(RecordPhotoHelper.class.getSimpleName(), "uploadPhoto localPath=" + info.getPicFile());
        uploadPhotoFile(info.getPicFile() , info);
        PositionHolder data = new PositionHolder(1);
        EventBus.getDefault().post(data);
    }

    /**
     * Stops the timeout and clears the flag without posting any event.
     */
    public void cancelTimeout(){
        if (mainHandler != null) {
            mainHandler.removeCallbacks(cancelTask);
        }
        uploading = false;
    }

    private void removeCancelTask() {
        if (mainHandler != null) {
            Logger2.logger.log(this.getClass().getSimpleName(),"removeCancelTask" + System.currentTimeMillis());
            mainHandler.removeCallbacks(cancelTask);
        }
    }

    /**
     * Posts a status 1 event for the shared info carrying the local path, then arms the timeout.
     * Each call schedules another delayed task, and a later removeCallbacks clears all of them
     * together.
     */
    public void prepareUpload(String localImagePath){
        uploading = true;

        if (uploadInfo == null) {
            uploadInfo = new AfUploadVideoInfo();
        }
        uploadInfo.setPicFile(localImagePath);
        EventBus.getDefault().post(new EventBeanUploadVideo(uploadInfo, 1));
        scheduleCancelTask();
    }

    /**
     * Builds the same two-string payload as reportUploadEnd off the main thread and reports it as
     * event 100112. The duration is the time from start until the report is sent on the main
     * thread.
     */
    @SuppressLint("CheckResult")
    public void logUploadResult(AfUploadVideoInfo videoParam, int code, String msg, long start) {
        final String tag = videoParam.tag;
        final long extra = 0;

        Observable.just(1).map(integer -> {
            final List<String> eventData = new ArrayList<>();

            String uploadExtraJson = EffectReportUtil.buildEffectParams(videoParam, code + "", null, msg, 0, true);
            // Empty results become empty strings, so the list always has two entries for get(0)
            // and get(1).
            eventData.add(TextUtils.isEmpty(uploadExtraJson) ? "" : uploadExtraJson);

            String dataLog = videoParam.getDataLog();
            eventData.add(TextUtils.isEmpty(dataLog) ? "" : dataLog);

            return eventData;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventData -> {
                    final long end = SystemClock.elapsedRealtime();
                    final long reportDurationMs = end - start;
                    StatisticsManager.reportWithRoute(
                            100112, videoParam.logPathId, extra,
                            eventData.get(0), tag,
                            eventData.get(1),
                            "1", reportDurationMs);
                });
    }

    /**
     * Submits the info, which now holds the uploaded URL, as a post. On success the bar jumps to
     * 100, and 500 ms later the result events follow and the bar resets to 0. Errors take the same
     * failure path as a failed file upload.
     */
    private void publishPhoto(AfUploadVideoInfo info ) {

        uploader.uploadSavePhoto(info, new ResponseCallback<PhotoUploadResponse>() {
            @Override
            public void onResult(PhotoUploadResponse data) {
                Logger2.logger.log(RecordPhotoHelper.class.getSimpleName(), "pulish id=" + data.data);
                postUploadProgress(100);
                if (mainHandler != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            publishPhotoEvent(info, data.data);
                            postUploadProgress(0);
                        }
                    },500);
                } else {
                    publishPhotoEvent(info, data.data);
                }

            }
        }, new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                onUploadFailed();
                removeCancelTask();
            }
        });
    }


    /**
     * Status 2 events carry the percentage; creating uploadInfo here keeps the event from holding
     * null when prepareUpload has not run.
     */
    private void postUploadProgress(int progress){
        if (uploadInfo == null) {
            uploadInfo = new AfUploadVideoInfo();
        }
        EventBeanUploadVideo beanUploadVideo = new EventBeanUploadVideo(uploadInfo, 2);
        beanUploadVideo.progress = progress;
        EventBus.getDefault().post(beanUploadVideo);
    }

    /**
     * Relies on uploadInfo having been set by prepareUpload. videoId is stored before
     * reportUploadStart so that the report carries the new post id, and the final status 0 event
     * with the done flag is posted after uploading is cleared.
     */
    private void publishPhotoEvent(AfUploadVideoInfo info, String postId) {
        removeCancelTask();
        uploadInfo.setPicFile(info.getPicFile());
        uploadInfo.width = info.width;
        uploadInfo.height = info.height;
        uploadInfo.videoFile = info.videoFile;
        videoId = postId;
        EventBeanUploadPhoto uploadPhoto = new EventBeanUploadPhoto(uploadInfo, 0);
        uploadPhoto.setVideoId(postId);
        EventBus.getDefault().post(uploadPhoto);

        // reportPage
        reportUploadStart(info);

        uploading = false;
        EventBeanUploadVideo beanUploadVideo = new EventBeanUploadVideo(uploadInfo, 0, true);
        EventBus.getDefault().post(beanUploadVideo);

    }


    /**
     * Recreates the handler if it is null, then schedules cancelTask to run after 60000 ms.
     */
    private void scheduleCancelTask() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        Logger2.logger.log(RecordPhotoHelper.class.getSimpleName(), "addCancelTask" + System.currentTimeMillis());
        mainHandler.postDelayed(cancelTask, 60000);
    }

    /**
     * Skipped during monkey runs; otherwise it reports event 100032 with code 0 and the stored
     * videoId.
     */
    @SuppressLint("CheckResult")
    private void reportUploadStart(AfUploadVideoInfo videoParam) {
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }

        final String tag = videoParam.tag;
        final long extra = 0;

        // The payload is built on the io scheduler, and the report is sent on the main
        // thread.
        Observable.just(1).map(integer -> {
            final List<String> eventData = new ArrayList<>();

            String uploadExtraJson = EffectReportUtil.buildEffectParams(videoParam, 0 + "", null, null, 0, true);
            eventData.add(TextUtils.isEmpty(uploadExtraJson) ? "" : uploadExtraJson);

            String dataLog = videoParam.getDataLog();
            eventData.add(TextUtils.isEmpty(dataLog) ? "" : dataLog);

            return eventData;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventData ->
                        StatisticsManager.reportWithInfo(
                                100032, videoParam.logPathId, extra,
                                eventData.get(0), tag,
                                eventData.get(1),
                                "1", videoId));
    }

    /**
     * Reports event 100113 with the result code and the upload's elapsed time. It also sends the
     * time from start until the report goes out, both measured in elapsedRealtime milliseconds.
     */
    @SuppressLint("CheckResult")
    private void reportUploadEnd(AfUploadVideoInfo videoParam, int code, String msg, long start) {
        final String tag = videoParam.tag;
        final long extra = 0;

        Observable.just(1).map(integer -> {
            final List<String> eventData = new ArrayList<>();

            String uploadExtraJson = EffectReportUtil.buildEffectParams(videoParam, code + "", null, msg, 0, true);
            eventData.add(TextUtils.isEmpty(uploadExtraJson) ? "" : uploadExtraJson);

            String dataLog = videoParam.getDataLog();
            eventData.add(TextUtils.isEmpty(dataLog) ? "" : dataLog);

            return eventData;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventData -> {
                    final long end = SystemClock.elapsedRealtime();
                    final long reportDurationMs = end - start;
                    StatisticsManager.reportPageStats(
                            100113, videoParam.logPathId, extra,
                            eventData.get(0), tag,
                            eventData.get(1), null, 0L,
                            videoParam.getUploadElapseMs(), 0L,
                            true,
                            "1", "", reportDurationMs);
                });
    }

    /**
     * Created lazily on the first call and reused after that, so uploadInfo and the uploading flag
     * are shared by every caller.
     */
    public static RecordPhotoHelper getInstance() {
        if (instance == null) {
            instance = new RecordPhotoHelper();
        }
        return instance;
    }

    /**
     * Posts a status -1 event for the shared info and shows a generic error toast. Callers remove
     * the timeout themselves, except the timeout task, which has already run.
     */
    private void onUploadFailed() {
        EventBeanUploadVideo beanUploadVideo = new EventBeanUploadVideo(uploadInfo, -1);
        EventBus.getDefault().post(beanUploadVideo);

        ToastUtil.e(R.string.base_system_error);
        uploading = false;
    }

    private void uploadPhotoFile(String photoPath, AfUploadVideoInfo info) {
        File photoFile = new File(photoPath);
        // start is taken before the request so that reportUploadEnd measures the whole file
        // upload.
        long start = SystemClock.elapsedRealtime();

        uploader.uploadPhoto(photoFile, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The response's data field holds the remote URL. It replaces the local path in
                // picFile, while videoFile keeps the local absolute path.
                String photoUrl = JSON.parseObject(response).getString("data");
                info.setPicFile(photoUrl);
                info.videoFile = photoFile != null ? photoFile.getAbsolutePath() : "";
                Logger2.logger.log(RecordPhotoHelper.class.getSimpleName(), "uploadPhoto url=" + photoUrl);
                // report log
                reportUploadEnd(info, 0 , null , start);
                publishPhoto(info);

            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                // upload failed report log
                reportUploadEnd(info, errorCode == 0 ? -1 : errorCode, msg, start);
                onUploadFailed();
                removeCancelTask();
            }

            // The progress shown to the user comes from the UploadProgressListener below, not from
            // this callback.
            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
            }
        }, new UploadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // current is the share still to send and show is the share already sent, capped at
                // 95 so the bar only reaches 100 once the post is published. Example: 50 of 200
                // bytes gives current 150*100/200 = 75 and show 25; 198 of 200 gives show 99,
                // which is displayed as 95.
                int current = (int) ((totalBytes - bytesDownloaded) * 100 / totalBytes);
                Logger2.logger.log(RecordPhotoHelper.class.getSimpleName(), "current=" + "totalBytes" + totalBytes + ",bytesDownloaded" + bytesDownloaded+"progress"+current);
                // post event
                LogUtils.debugWithTag(RecordPhotoHelper.class.getSimpleName(), "show="+(100-current));
                int show = (100 - current);
                show = show >= 95 ? 95 : show;
                postUploadProgress(show);
            }
        });
    }

    public boolean isUploading() {
        return uploading;
    }
}
