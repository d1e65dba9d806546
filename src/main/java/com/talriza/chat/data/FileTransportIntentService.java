/*
 * Runs resumable file uploads for a video or photo publish on the IntentService worker thread,
 * then saves the publish on the server. An intent either starts the chain through uploadNextFile,
 * which takes the remaining files one by one, or first asks the server whether the whole upload is
 * already done. Each file is either checked by md5 when it looks nearly complete, or sent in
 * segments through the UploadManager singleton. Its callbacks read range headers or JSON replies,
 * record progress with UploadRecordHelper, and then move on, reset the file or cancel. When no
 * file is left the video is saved and PublishManager gets success or an error. Check and save
 * calls are retried once, and a missing network or code 110003 stops the chain.
 */
package com.talriza.chat.data;

import logging.Logger2;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.androidnetworking.error.ANError;
import com.google.gson.reflect.TypeToken;
import com.tn.incentives.IncentivesManager;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.data.bean.UploadFileResponse;
import com.talriza.chat.data.bean.UploadResultData;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.message.UploadRecordHelper;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.FileUploadStatus;
import com.talriza.chat.net.response.SaveVideoResponse;
import com.talriza.chat.net.response.VideoUploadStatus;
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import im.callback.ErrorCallback;
import json.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import net.RangeHelper;
import net.ResponseCallback;
import net.ResponseErrorCallback;
import net.UploadManager;

import okhttp3.Response;

/**
 * 异步处理文件上传
 */
public class FileTransportIntentService extends IntentService {
    private static final String logTag = FileTransportIntentService.class.getSimpleName();

    /**
     * Captures the end offset of a range that starts at 0, e.g. "0-1023/4096" yields 1023; the
     * digits must be followed by "/".
     */
    private static final Pattern rangeEndPattern = Pattern.compile("(?<=0-)(\\d+)(?=/)");
    /**
     * Captures end and total of an "a-b/c" range, e.g. "512-1023/4096" gives 1023 and 4096; it is
     * anchored at the start, so a leading unit such as "bytes " makes it fail to match.
     */
    private static final Pattern contentRangePattern = Pattern.compile("^\\d+-(\\d+)/(\\d+)");

    /**
     * One client per service instance; onHandleIntent installs it into the UploadManager
     * singleton, so segment uploads and the check and save calls here go through the same client.
     */
    private UseOkHttp httpClient = new UseOkHttp();

    public FileTransportIntentService() {
        super("FileTransportIntentService");
    }

    /**
     * Sends an intent that makes the service upload the remaining files of info; startService can
     * throw, and the exception is reported instead of reaching the caller.
     */
    public static void startUpload(Context context, AfUploadVideoInfo info) {
        Intent intent = new Intent(context, FileTransportIntentService.class);
        intent.setAction("com.talriza.chat.ui.action.upload.video");
        intent.putExtra("com.talriza.chat.ui.extra.video.info", info);
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }
    }

    /**
     * Like startUpload, but the service first asks the server whether the whole upload already
     * finished, and it uploads files again only when it has not.
     */
    public static void startCheckService(Context context, AfUploadVideoInfo info) {
        Intent intent = new Intent(context, FileTransportIntentService.class);
        intent.setAction("com.talriza.chat.ui.action.check.video");
        intent.putExtra("com.talriza.chat.ui.extra.video.info", info);
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Set before any upload so that UploadManager sends through this service's client.
            UploadManager.INSTANCE.setHttpClient(httpClient);

            final String action = intent.getAction();
            final Serializable extra = intent.getSerializableExtra("com.talriza.chat.ui.extra.video.info");
            if ("com.talriza.chat.ui.action.upload.video".equals(action)) {
                if (extra instanceof AfUploadVideoInfo) {
                    AfUploadVideoInfo current = (AfUploadVideoInfo) extra;
                    // Without a music id, the music title is filled from a string resource before
                    // the upload.
                    if (TextUtils.isEmpty(current.music_id)) {
                        current.music_title = getString(2131887238);
                    }
                    Logger2.logger.info(logTag, "cls:" + getClass().getSimpleName() + ", threadId:" + Thread.currentThread().getId()
                            + ",UPLOAD_VIDEO_FRAGMENT method:onHandleIntent,");
                    // The three lookups below only feed the log; uploadNextFile picks the files
                    // itself.
                    AfUploadVideoInfo.FileUploadInfo video = current.getUploadFile("videoFile");
                    Logger2.logger.info(logTag,
                            "cls:" + getClass().getSimpleName() + ", threadId:" + Thread.currentThread().getId()
                                    + ",UPLOAD_VIDEO_FRAGMENT method:onHandleIntent,NAME_VIDEO:" + JsonUtils.toJson(video));

                    AfUploadVideoInfo.FileUploadInfo music = current.getUploadFile("musicFile");
                    Logger2.logger.info(logTag,
                            "cls:" + getClass().getSimpleName() + ", threadId:" + Thread.currentThread().getId()
                                    + ",UPLOAD_VIDEO_FRAGMENT method:onHandleIntent,NAME_MUSIC:" + JsonUtils.toJson(music));

                    AfUploadVideoInfo.FileUploadInfo cover = current.getUploadFile("coverFile");
                    Logger2.logger.info(logTag,
                            "cls:" + getClass().getSimpleName() + ", threadId:" + Thread.currentThread().getId()
                                    + ",UPLOAD_VIDEO_FRAGMENT method:onHandleIntent,NAME_COVER:" + JsonUtils.toJson(cover));
                    // true lets a failing file check in this chain be retried once.
                    uploadNextFile(current, true);
                }
            } else if ("com.talriza.chat.ui.action.check.video".equals(action)) {
                if (extra instanceof AfUploadVideoInfo) {
                    AfUploadVideoInfo current = (AfUploadVideoInfo) extra;
                    // The server-side check runs first; if it reports the video as not uploaded,
                    // onVideoCheckResult falls back to uploadNextFile.
                    checkVideoUpload(current, true);
                }
            }
        }
    }

    // 文件片段上传不完整，文件校验
    public void checkFileUpload(final AfUploadVideoInfo videoInfo, final AfUploadVideoInfo.FileUploadInfo fileUploadInfo, final boolean isResetOnFail, final boolean retryOnError) {
        // ensureNetwork returns true when there is no connection, after it has already paused
        // drafts and dispatched the error, so the caller just stops.
        if (ensureNetwork(videoInfo)) {
            return;
        }

        Logger2.logger.info(logTag, "checkFile videoInfo" + videoInfo + " fileUploadInfo:" + fileUploadInfo + " isResetOnFail:" + isResetOnFail + " retryOnError:" + retryOnError);
        // Asks the server about the file by md5, and results go to onFileCheckResult.
        // isResetOnFail decides what a negative result does: restart the file from zero, or resume
        // the segment upload.
        this.httpClient.checkFileUpload(fileUploadInfo.getMd5(), fileUrl -> onFileCheckResult(videoInfo, fileUploadInfo, isResetOnFail, fileUrl), new ResponseErrorCallback() {
            @Override
            public void onError(int errorCode, String message) {
                if (ensureNetwork(videoInfo)) {
                    return;
                }

                // Code 110003 is not retried here; it goes to handleTokenExpired, which logs the
                // user out.
                if (errorCode == 110003) {
                    handleTokenExpired(message);
                } else {
                    // The retry passes retryOnError false, so there is at most one retry before
                    // the error is dispatched.
                    if (retryOnError) {
                        checkFileUpload(videoInfo, fileUploadInfo, isResetOnFail, false);
                    } else {
                        PublishManager.getInstance().dispatchUploadError(errorCode, message, videoInfo);
                    }
                }
            }

            @Override
            public boolean handleResponse(Response reply) {
                // Returning true marks the response as handled here; a null reply is left
                // unhandled, and so is a successful one: its body holds the check's result.
                if (null == reply || reply.isSuccessful()) {
                    return false;
                }
                final int code = reply.code();
                final String message = reply.message();
                if (ensureNetwork(videoInfo)) {
                    return true;
                }
                // Same single retry as onError, applied to non-2xx HTTP replies.
                if (retryOnError) {
                    checkFileUpload(videoInfo, fileUploadInfo, isResetOnFail, false);
                } else {
                    PublishManager.getInstance().dispatchUploadError(code, message, videoInfo);
                }
                return true;
            }
        });
    }

    private void onFileCheckResult(AfUploadVideoInfo videoInfo, AfUploadVideoInfo.FileUploadInfo fileUploadInfo, boolean isResetOnFail, FileUploadStatus fileUrl) {
        // Success needs all three: a status, its uploaded flag and a non-empty first URL. Anything
        // else counts as not uploaded.
        if (null != fileUrl && fileUrl.isUploaded() && !TextUtils.isEmpty(fileUrl.getFirstUrl())) {
            if (videoInfo instanceof AfUploadPhotoInfo) {
                // For a photo publish, each returned URL is copied onto the local media with the
                // matching md5, while the file itself keeps only the first URL.
                attachRemoteUrls((AfUploadPhotoInfo) videoInfo, fileUrl.getUrl());
            }

            fileUploadInfo.setRemoteUrl(Collections.singletonList(fileUrl.getFirstUrl()));
            onFileUploaded(videoInfo);
        } else {
            // isResetOnFail is true when handleRangeResponse found no uploaded bytes. It is false
            // when the file only looked finished, and then its segments are sent again from the
            // recorded offset.
            if (isResetOnFail) {
                resetUpload(videoInfo, fileUploadInfo, "by checkFile");
            } else {
                uploadFileSegment(videoInfo, fileUploadInfo, false);
            }
        }
    }

    /**
     * 文件片段上传
     */
    public void uploadFileSegment(final AfUploadVideoInfo videoInfo, final AfUploadVideoInfo.FileUploadInfo info, final boolean retryOnError) {
        if (ensureNetwork(videoInfo)) {
            return;
        }

        // 确定sessionId
        String sessionId = info.getSessionId();
        // A fresh session is built when none exists or nothing has been uploaded yet; e.g. md5
        // "ab12" and upload id 7 give "ab12-7". An existing session is reused so the upload
        // resumes, and the flag tells resetUploadElapsedTimes which case applies.
        if (TextUtils.isEmpty(sessionId) || info.getUploadBytes() == 0) {
            sessionId = info.getMd5() + "-" + videoInfo.getUploadId();
            info.setSessionId(sessionId);
            info.resetUploadElapsedTimes(true);
        } else {
            info.resetUploadElapsedTimes(false);
        }

        Logger2.logger.info("UploadManagerTag", "uploadFileSegment " + sessionId + " start from " + info.getUploadBytes()
                + " upload " + info.getFileName());

        // 先试用本地记录
        final long uploadBytesResult = UploadRecordHelper.INSTANCE.getUploadBytesResult(videoInfo, info);
        // The local record wins only when it is more than 1 byte ahead of info. With record 3000
        // and info 1000, info becomes 3000, progress is published and the method starts again; a
        // record of 1001 is ignored. On re-entry this branch is not taken again as long as the
        // record is unchanged.
        if (uploadBytesResult > 0 && uploadBytesResult - info.getUploadBytes() > 1) {
            info.setUploadBytes(uploadBytesResult);
            PublishManager.getInstance().updateUploadState(videoInfo.getFileUploadProcess(), videoInfo);
            uploadFileSegment(videoInfo, info, true);
            return;
        }

        // 文件为空
        if (new File(info.getPath()).length() <= 0) {
            Logger2.logger.info("UploadManagerTag", "uploadFileSegment  file length is 0！！！ " + sessionId + " start from " + info.getUploadBytes()
                    + " upload " + info.getFileName());
            // Empty or missing file: no upload or check; the publish is cancelled.
            notifyFileFailed(videoInfo, info);
            PublishManager.getInstance().dispatchCancelled("EmptyFile_" + info.getFileName(), videoInfo);
            return;
        }

        // 上传即完成的情况
        if (new File(info.getPath()).length() - uploadBytesResult <= 1) {
            // 文件如果已经上传完，尝试去check否则无法拿到正确结果
            checkFileUpload(videoInfo, info, false, false);
            return;
        }
        // 开始上传
        markFileUploading(videoInfo, info);

        // onResponse is handled through the range headers and onFailedResponse through the JSON
        // body. onMessage carries the finished file's URL, and onError hands the block back to
        // UploadManager.
        UploadManager.INSTANCE.upload(sessionId, info, videoInfo, new ResponseCallback() {

            @Override
            public void onResponse(Response response) {
                // The body is read here only for logging; handleRangeResponse uses headers. An
                // OkHttp body can be read only once.
                readResponseBody(response);
                // 更新上传状态
                handleRangeResponse(response, info, videoInfo);
            }

            @Override
            public void onFailedResponse(Response response) {
                info.addUploadElapsedTimes();
                handleSegmentResponse(response, info, videoInfo);
            }

            @Override
            public void onMessage(String message) {
                // A message means the file is done: progress is set to the full size and the
                // message becomes the file's only remote URL.
                updateSegmentProgress(videoInfo, info, info.getFileSize());
                info.setRemoteUrl(Collections.singletonList(message));
                // Returns true only when no file was left, by which time uploadNextFile has
                // already asked the server to save the video.
                if (uploadNextFile(videoInfo, true)) {
                    // 所有文件上传完成
                    PublishManager.getInstance().onAllFilesUploaded(videoInfo);
                }
            }

            @Override
            public void onError(ANError response, int errorCode, ResponseCallback callback) {
                info.addUploadElapsedTimes();
                onSegmentError(videoInfo, info, errorCode, callback);
            }
        });
    }

    /**
     * Counts the failure first. Then, if online, it asks UploadManager to resend a single block
     * with the same callback, so the result comes back to the handlers in uploadFileSegment.
     */
    private void onSegmentError(final AfUploadVideoInfo videoInfo, final AfUploadVideoInfo.FileUploadInfo info, int errorCode, ResponseCallback callback) {
        notifyFileFailed(videoInfo, info);
        if (ensureNetwork(videoInfo)) {
            return;
        }
        UploadManager.INSTANCE.uploadSingleBlock(videoInfo, info, errorCode, true, callback);
    }

    private void handleSegmentResponse(Response reply, final AfUploadVideoInfo.FileUploadInfo info, final AfUploadVideoInfo videoInfo) {
        // If the body can't be read, the text is "EmptyResponse".
        final String text = readResponseBody(reply);

        Type uploadType;
        // Only imageFile replies carry a list of UploadResultData; for every other file the data
        // is a single URL string.
        if ("imageFile".equals(info.getName())) {
            uploadType = new TypeToken<UploadFileResponse<List<UploadResultData>>>() {
            }.getType();
        } else {
            uploadType = new TypeToken<UploadFileResponse<String>>() {
            }.getType();
        }
        final UploadFileResponse response = JsonUtils.fromJson(text, uploadType);

        if (null != response) {
            Logger2.logger.info(logTag, "uploadSuccessAll code=" + response.getCode());

            // 220010 and 220012 restart the file through resetUpload, and 110003 logs the user
            // out. 0 completes the file, and any other code cancels the publish with code and
            // message as the reason.
            switch (response.getCode()) {
                case 220010:
                case 220012:
                    resetUpload(videoInfo, info, "reset_" + response.getCode());
                    break;
                case 110003:
                    handleTokenExpired(response.getMsg());
                    break;
                case 0:
                    // Code 0 means the whole file is on the server, so uploadBytes jumps to the
                    // full size whatever the range header says.
                    info.setRange(reply.header("range"));
                    info.setUploadBytes(info.getFileSize());
                    updateSegmentProgress(videoInfo, info, info.getFileSize());

                    final Object data = response.getData();
                    if (data instanceof String) {
                        info.setRemoteUrl(Collections.singletonList((String) data));
                    } else if (data instanceof List) {
                        //noinspection unchecked
                        List<UploadResultData> dataList = (List<UploadResultData>) data;
                        attachRemoteUrls(videoInfo, dataList);

                        // A photo upload keeps the first result's URL as the file's own URL; an
                        // empty list leaves the file's URL as it was.
                        if (null != dataList && dataList.size() > 0) {
                            info.setRemoteUrl(Collections.singletonList(dataList.get(0).getUrl()));
                        }
                    }
                    onFileUploaded(videoInfo);
                    break;
                default:
                    notifyFileFailed(videoInfo, info);
                    PublishManager.getInstance().dispatchCancelled(response.getCode() + "_" + response.getMsg(), videoInfo);
                    break;
            }
        } else {
            // A body that yields no response object cancels the publish, with the raw text in the
            // reason.
            notifyFileFailed(videoInfo, info);
            PublishManager.getInstance().dispatchCancelled("Null_" + text, videoInfo);
        }
    }

    // 上传给出确定回复，读取正确结果
    private void handleRangeResponse(Response reply, AfUploadVideoInfo.FileUploadInfo info, AfUploadVideoInfo videoInfo) {
        // A positive count means the server accepted bytes, so the range is stored and progress
        // advances. Zero or less leaves the state unknown: the file is counted as failed and
        // checked by md5, with a reset on failure and one retry.
        final long uploadedTotalBytes = RangeHelper.Companion.countUploadedBytes(reply);
        if (uploadedTotalBytes > 0) {
            info.setRange(reply.header("range"));
            updateUploadedBytes(videoInfo, info, uploadedTotalBytes);
            updateSegmentProgress(videoInfo, info, uploadedTotalBytes);
        } else {
            notifyFileFailed(videoInfo, info);
            checkFileUpload(videoInfo, info, true, true);
        }
    }

    /**
     * Matches by md5: each result's URL goes to every local media with that md5, and a later
     * result with the same md5 overwrites an earlier one. Non-photo infos and null results are
     * skipped.
     */
    private void attachRemoteUrls(AfUploadVideoInfo videoInfo, List<UploadResultData> dataList) {
        if (videoInfo instanceof AfUploadPhotoInfo) {
            List<MediaInfo> localList = ((AfUploadPhotoInfo) videoInfo).getMediaList();
            if (localList != null) {
                for (UploadResultData result : dataList) {
                    if (result != null) {
                        for (MediaInfo local : localList) {
                            if (Objects.equals(local.md5, result.getMd5())) {
                                local.remoteUrl = result.getUrl();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes info back into videoInfo before the overall progress is read from videoInfo.
     */
    private void updateUploadedBytes(AfUploadVideoInfo videoInfo, AfUploadVideoInfo.FileUploadInfo info, long uploadedTotalBytes) {
        Logger2.logger.info(logTag, "header range , uploadedTotalBytes " + uploadedTotalBytes + ", md5 " + info.getMd5());
        if (uploadedTotalBytes > 0) {
            info.setUploadBytes(uploadedTotalBytes);
            videoInfo.updateUploadFile(info);
            // 更新进度
            PublishManager.getInstance().updateUploadState(videoInfo.getFileUploadProcess(), videoInfo);
        }
    }

    private void resetUpload(AfUploadVideoInfo videoInfo, AfUploadVideoInfo.FileUploadInfo info, String reason) {
        // Once isWearOut(3) holds, the retry count is cleared and the publish is cancelled, tagged
        // with the reason. Otherwise the file restarts from byte 0 under a new upload id with a
        // cleared session, so uploadFileSegment builds a new session id.
        if (info.isWearOut(3)) {
            Logger2.logger.info(logTag, "retry times out 3");
            info.resetRetryTimes();
            PublishManager.getInstance().dispatchCancelled("resetUploadLimit_" + reason, videoInfo);
        } else {
            Logger2.logger.info(logTag, "reset upload file" + info.getPath() + " for " + reason);
            info.setUploadBytes(0);
            videoInfo.updateUploadId();
            info.setSessionId(null);
            // retryOnError false: a file check started by this restart dispatches its error
            // without retrying.
            uploadNextFile(videoInfo, false);
        }
    }

    /**
     * Publishes progress, then starts the next file. When none is left, the save has already been
     * requested, and PublishManager is told that all files are done.
     */
    private void onFileUploaded(AfUploadVideoInfo videoInfo) {
        PublishManager.getInstance().updateUploadState(videoInfo.getFileUploadProcess(), videoInfo);
        if (uploadNextFile(videoInfo, true)) {
            PublishManager.getInstance().onAllFilesUploaded(videoInfo);
        }
    }

    /**
     * Returns the body text, or "EmptyResponse" when there is no reply or body; read errors are
     * logged, not thrown. Calling it consumes the body.
     */
    private String readResponseBody(Response reply) {
        String text = "EmptyResponse";
        try {
            if (null != reply && null != reply.body()) {
                text = reply.body().string();
                HttpUtils.getInstance().debug(reply, text);
                Logger2.logger.info(logTag, "segment response:" + text + ", header range " + reply.header("range"));
            }
        } catch (IOException | IllegalStateException io) {
            Logger2.logger.error(logTag, io.getMessage());
        }

        return text;
    }

    private void markFileUploading(AfUploadVideoInfo videoInfo, AfUploadVideoInfo.FileUploadInfo info) {
        UploadRecordHelper.INSTANCE.recordUploadStartAsync(videoInfo, info);
    }

    private void notifyFileFailed(AfUploadVideoInfo videoInfo, AfUploadVideoInfo.FileUploadInfo info) {
        UploadRecordHelper.INSTANCE.increaseFailedTimes(videoInfo, info);
    }

    private void updateSegmentProgress(AfUploadVideoInfo videoInfo, AfUploadVideoInfo.FileUploadInfo info, long uploadedBytes) {
        UploadRecordHelper.INSTANCE.addSuccessUploadTimes(videoInfo, info, uploadedBytes);
    }

    /**
     * Returns true only when every file is done, after starting the save request. Otherwise it
     * starts work on the next file and returns false.
     */
    public boolean uploadNextFile(AfUploadVideoInfo videoInfo, boolean retryOnError) {
        final AfUploadVideoInfo.FileUploadInfo info = videoInfo.getNextUploadFile();
        if (null == info) {
            requestSaveVideo(videoInfo, true);
            return true;
        }

        // A file within 524288 bytes (512 KiB) of its size is checked by md5 instead of uploaded.
        // E.g. size 10,000,000 with 9,600,000 sent gives 10,124,288, which is past the size. A
        // file with nothing sent yet is always uploaded.
        if (info.getUploadBytes() > 0 && info.getUploadBytes() + 524288L >= info.getFileSize()) {
            checkFileUpload(videoInfo, info, false, retryOnError);
        } else {
            Logger2.logger.info(logTag, "upload " + info.getPath() + " md5=" + info.getMd5() + ", name=" + info.getFileName());
            uploadFileSegment(videoInfo, info, retryOnError);
        }
        return false;
    }

    // 文件完全上传完成
    public void checkVideoUpload(final AfUploadVideoInfo videoInfo, final boolean retryOnError) {
        if (ensureNetwork(videoInfo)) {
            return;
        }

        // Asks the server, by upload id, whether the whole upload is finished.
        this.httpClient.checkVideoUpload(videoInfo.getUploadId(), aBoolean -> onVideoCheckResult(videoInfo, aBoolean), (errorCode, errorMsg) -> onCheckVideoError(retryOnError, videoInfo, errorCode, errorMsg));
    }

    private void onVideoCheckResult(AfUploadVideoInfo videoInfo, VideoUploadStatus aBoolean) {
        final String vid = aBoolean.getVideoId();
        Logger2.logger.info(logTag, "checkVideoUpload vid= " + vid + " isUploaded=" + aBoolean.isUploaded() + " use_fragment_upload = true");
        // An uploaded video goes straight to success with the server's video id; otherwise
        // uploading resumes with the remaining files.
        if (aBoolean.isUploaded()) {
            PublishManager.getInstance().handleUploadSuccess(vid, videoInfo);
        } else {
            uploadNextFile(videoInfo, true);
        }
    }

    private void onCheckVideoError(boolean retryOnError, AfUploadVideoInfo videoInfo, int errorCode, String errorMsg) {
        Logger2.logger.info(logTag, "checkVideoUpload error= " + errorCode + " msg=" + errorMsg + " canRetry=" + retryOnError);

        if (ensureNetwork(videoInfo)) {
            return;
        }

        // Same order as the other error handlers: network first, then 110003, then one retry, then
        // the publish error.
        if (errorCode == 110003) {
            handleTokenExpired(errorMsg);
        } else if (retryOnError) {
            checkVideoUpload(videoInfo, false);
        } else {
            PublishManager.getInstance().dispatchPublishError(errorCode, errorMsg, videoInfo);
        }
    }

    private void requestSaveVideo(final AfUploadVideoInfo videoInfo, final boolean canRetry) {
        if (ensureNetwork(videoInfo)) {
            return;
        }

        Logger2.logger.info(logTag, "saveUploadVideo");
        this.httpClient.saveUploadVideo(videoInfo, iSaveResponse -> onSaveVideoResult(canRetry, videoInfo, iSaveResponse), (errorCode, errorMsg) -> onSaveVideoError(canRetry, videoInfo, errorCode, errorMsg));
    }

    private void onSaveVideoResult(boolean canRetry, AfUploadVideoInfo videoInfo, SaveVideoResponse saveVideoResponse) {
        String vid = null;
        String taskJson = null;
        // A null reply is treated like an empty video id.
        if (saveVideoResponse != null) {
            vid = saveVideoResponse.getVideoId();
            taskJson = saveVideoResponse.getTaskJson();
        }

        Logger2.logger.info(logTag, "saveUploadVideo vid=" + vid + " canRetry=" + canRetry);
        // An empty video id is retried once; a second miss dispatches -100 with "response error".
        if (!TextUtils.isEmpty(vid)) {
            PublishManager.getInstance().handleUploadSuccess(vid, videoInfo);
        } else {
            if (canRetry) {
                requestSaveVideo(videoInfo, false);
            } else {
                PublishManager.getInstance().dispatchEarlyError(-100, "response error", videoInfo);
            }
        }

        // The task JSON goes to IncentivesManager whether or not a video id came back.
        if (taskJson != null) {
            IncentivesManager.INSTANCE.submitFinishRecord(taskJson);
        }
    }

    private void onSaveVideoError(boolean canRetry, AfUploadVideoInfo videoInfo, int errorCode, String errorMsg) {
        Logger2.logger.info(logTag, "saveUploadVideo error code =" + errorCode + "error msg= " + errorMsg + " canRetry=" + canRetry);

        if (ensureNetwork(videoInfo)) {
            return;
        }

        if (errorCode == 110003) {
            handleTokenExpired(errorMsg);
        } else {
            if (canRetry) {
                requestSaveVideo(videoInfo, false);
            } else {
                PublishManager.getInstance().dispatchEarlyError(errorCode, errorMsg, videoInfo);
            }
        }
    }

    /**
     * Returns true when the connection is missing, so true means stop. The check uses a 0 timeout.
     * When offline, draft uploads are paused and PublishManager gets -99.
     */
    private boolean ensureNetwork(AfUploadVideoInfo videoInfo) {
        if (NetworkUtils2.isNetworkAvailableWithTimeout(getBaseContext(), 0L)) {
            return false;
        }

        UploadDraftManager.INSTANCE.setPaused(true);
        PublishManager.getInstance().dispatchFinishError(-99, "network no connection", videoInfo);
        return true;
    }

    /**
     * Shows the server message as a toast if there is one, then logs the user out through the
     * application; the upload chain is not continued.
     */
    private void handleTokenExpired(String errorMsg) {
        Logger2.logger.info(logTag, "token 失效 msg= " + errorMsg);
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils2.getInstance().show(getBaseContext(), errorMsg);
        }
        VshowApplication.getInstance().logout();
    }
}
