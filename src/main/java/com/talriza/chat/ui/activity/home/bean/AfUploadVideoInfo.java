/*
 * Holds the state of one video post while it moves from local composing to a multi-file upload,
 * and it is serialized to and from JSON as a whole. buildUploadInfo reads the video's metadata,
 * can regenerate the cover frame, and fills an ordered list of FileUploadInfo entries for the
 * video, cover and optional music file. Upload code then takes entries through getNextUploadFile,
 * feeds progress back through updateUploadFile and setRemoteUrl, and reads combined progress and
 * timing. A single status code tracks the post: composing maps to 0–63 percent of overall progress
 * and the file upload to 63–99 percent.
 */
package com.talriza.chat.ui.activity.home.bean;

import logging.Logger;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager;
import com.talriza.chat.net.UseOkHttp;

import download.info.DownloadUrlInfo;

import json.JsonUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Equality uses the upload id or the video file with its metadata, and hashCode is constant, so
 * instances can be matched in collections after either of those values changes.
 */
@Keep
public class AfUploadVideoInfo extends AfUploadInfo {
    public long time;
    public String title;
    public String country_code;
    public double lat;
    public double lng;
    public String CoverUrl;
    public List<MentionList> mention_list;
    public List<HashTagInfo> hashTags;
    private int upload_progress;
    public int is_origin_video;
    public int width;
    public int height;
    public int orientation;
    public String url_config;
    public String userId;// 发布视频用户Id
    public String city;
    public long ts;
    public String pasterId;//贴纸ID
    public String activity_title;
    public int ratio_type;
    public String music_id;
    private String vid;
    public String camera_from;
    public String logRecId;//打点用
    public String logAlg;
    public String logPathId;
    public String music_cover_url;
    public String music_title;
    public String icon_group_id;
    public int m_start_time;
    public String mvId;
    public String mvPath;
    public String logT_modeId;
    public String mOriginalVideoName;
    public boolean isMvCutEnter;
    public String choose_flag;
    public int music_start_time;
    public int m_music_time;
    public String choose_audio;
    public String choose_audio_url;
    public String music_crop;
    public String music_url;
    public String music_remote_url;
    public boolean m_need_crop;
    public List<String> mTempFilePaths;
    public int m_during_time;
    public int ratioType = 0;
    public int origin_width;
    public int origin_height;
    public String recordPath;
    public String origin_path;
    public int mComposeState = 0;
    private int is_uploading;//0上传失败 1上传中 2上传成功 3转码成功 4压制中 5压制失败
    private int draft_or_upload;//0上传的视频 1草稿
    public boolean isCroping = false;
    public int mComposeCount = 0;
    public boolean needSave = false;
    public int musicClassify;
    public String tag;
    public String videoMvId;
    public int frontChartletId;
    public List<Integer> mFrontChartletIdList;
    public List<Integer> mPostChartletIdList;
    public List<Integer> mFilterIdList;
    public List<CameraEffectTypeId> mCameraEffect;
    public List<Integer> mTextColorIdList;
    public String videoFile;
    private String picFile;
    public String duetVideoId;
    public int duetCameraType = 0;
    public int postSaveType = -1;
    public String postal_code;
    public String mvFromType = null;
    public boolean mDisableMicPhone = false;//关闭麦克风
    public int mCanvasBgId;
    public String lannetroId;
    private String clientVideoUniqueId;//视频发布过程唯一ID
    private long upload_ts;//上传开始时间 时间戳
    private int mVisibility = 0; //可见范围设置
    /**
     * Upper bound of the compose phase on the 0–100 progress scale; the file upload phase fills
     * the range from here to 99.
     */
    private static final float COMPOSE_MAX_PROGRESS = 63f;
    /**
     * Files to upload, in insertion order, with at most one entry per name; addUploadFile keeps
     * that rule.
     */
    private List<FileUploadInfo> uploadInfo;
    private String md5;
    public String postSourceType;

    public String logP_rights = "0";//权限
    public String logP_quicklyPost = "0";//即拍即发

    public boolean isDefaultCover = true;//是否默认封面

    /**
     * Returns the item_id of the first non-null effect whose item_type matches, or an empty string
     * when the list is null, the type is empty or nothing matches.
     */
    private String getEffectTypeId(String item_type) {
        if (mCameraEffect != null && !TextUtils.isEmpty(item_type)) {
            for (CameraEffectTypeId temp : mCameraEffect) {
                if (temp != null) {
                    if (TextUtils.equals(temp.item_type, item_type))
                        return temp.item_id;
                }
            }
        }
        return "";
    }

    public void setVisibility(int visibility) {
        mVisibility = visibility;
    }

    public int getVisibility() {
        return mVisibility;
    }

    public String getVideoId() {
        return vid;
    }

    public void setVideoId(String videoId) {
        this.vid = videoId;
    }

    /**
     * Keeps an id that is already set, so repeated calls during one publish do not change it;
     * updateUploadId replaces it without that check.
     */
    public void setUploadId() {
        if (!TextUtils.isEmpty(clientVideoUniqueId)) return;
        clientVideoUniqueId = UUID.randomUUID().toString();
    }

    public long getUploadTimestamp() {
        return upload_ts;
    }

    public void setUploadTimestamp() {
        this.upload_ts = System.currentTimeMillis();
    }

    public boolean isDraft() {
        return draft_or_upload == 1;
    }

    public void setAsDraft() {
        draft_or_upload = 1;
    }

    public void setFormalVideo() {
        draft_or_upload = 0;
    }

    public int getPostProgress() {
        return upload_progress;
    }

    public void setPostProgress(int progress) {
        this.upload_progress = progress;
    }

    public String getUploadId() {
        return clientVideoUniqueId;
    }

    public void updateUploadId() {
        clientVideoUniqueId = UUID.randomUUID().toString();
    }

    /**
     * Maps compose percent onto 0–63: cp 50 gives 50 * 63 / 100 = 31.5, truncated to 31. Values
     * above 100 are treated as 99, giving 62.
     */
    public int getComposePress(int cp) {
        cp = (cp > 100) ? 99 : cp;
        return (int) (cp * COMPOSE_MAX_PROGRESS / 100);
    }

    public final boolean isOngoing() {
        return is_uploading == 1;
    }

    /**
     * Counts codes 1 (uploading) and 4 (composing) as active work.
     */
    public final boolean isUnderHandling() {
        return isOngoing() || is_uploading == 4;
    }

    /**
     * Codes 2 and 3 both count as done, so a transcoded video is also reported as uploaded.
     */
    public final boolean isUploadDone() {
        return is_uploading == 2 || is_uploading == 3;
    }

    public boolean isUploadFailed() {
        return is_uploading == 0 || is_uploading == 5;
    }

    public int getStatus() {
        return is_uploading;
    }

    public void setStatus(int status) {
        is_uploading = status;
    }

    public void setUploadSuccess() {
        is_uploading = 2;
    }

    public void setFailed() {
        is_uploading = 0;
    }

    public void setResumed() {
        is_uploading = 1;
    }

    /**
     * Progress is reset to 0 so the compose phase starts from the bottom of its 0–63 range.
     */
    public void setCompose() {
        is_uploading = 4;
        upload_progress = 0;
    }

    public boolean isUploadComposeError() {
        return is_uploading == 5;
    }

    public void setUploadComposeError() {
        is_uploading = 5;
    }

    public void setPicFile(String picFile) {
        this.picFile = picFile;
    }

    public String getPicFile() {
        return picFile;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String video_md5) {
        this.md5 = video_md5;
    }

    // Lazily computes the md5 of the video file, or of the cover file when there is no video
    public String getDataLog() {
        if (TextUtils.isEmpty(md5)) {
            String path = videoFile;
            if (TextUtils.isEmpty(path)) {
                path = getPicFile();
            }
            if (!TextUtils.isEmpty(path)) {
                md5 = UseOkHttp.getFileMD5(new File(path));
            }
        }
        return md5;
    }

    public CharSequence getStickerId() {
        return pasterId;
    }

    public CharSequence getMvId() {
        return mvId;
    }

    /**
     * Returns null both for null input and for JSON that JsonUtils fails to parse, so callers
     * cannot tell the two cases apart.
     */
    public static AfUploadVideoInfo parseFromJson(String jsonStr) {
        if (jsonStr != null) {
            try {
                return JsonUtils.fromJson(jsonStr, AfUploadVideoInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    public List<DownloadUrlInfo> getNeedDownloadUrl() {
        return VsSpaceManager.Companion.getInstance().collectDownloadTasks(this);
    }

    /**
     * Order matters: analyzeVideo fills width, height and time first, and the cover is regenerated
     * before its FileUploadInfo is built so the size and md5 describe the new image. Missing files
     * give null info, which addUploadFile ignores.
     */
    public void buildUploadInfo() {
        mComposeState = 2;
        ts = System.currentTimeMillis();
        analyzeVideo();

        addUploadFile(getFileInfo(UploadFileType.NAME_VIDEO, videoFile));
        if (isDefaultCover) {
            takeCover(this, videoFile);
        }
        addUploadFile(getFileInfo(UploadFileType.NAME_COVER, getPicFile()));
        // A local audio file is sent only when no music_id is set; isUploadMusicFile also requires
        // the file to exist.
        if (isUploadMusicFile()) {
            addUploadFile(getFileInfo(UploadFileType.NAME_MUSIC, choose_audio));
        }
    }

    /**
     * Returns null for an empty path or a missing file; otherwise hashes the whole file with
     * UseOkHttp.getFileMD5, so this call costs time in proportion to the file size.
     */
    protected FileUploadInfo getFileInfo(String type, String path) {
        if (TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        if (file.exists()) {
            String fileMd5 = UseOkHttp.getFileMD5(file);
            return new FileUploadInfo(type, path, file.length(), fileMd5);
        }
        return null;
    }

    public boolean isUploadMusicFile() {
        if (!TextUtils.isEmpty(music_id)) return false;
        if (TextUtils.isEmpty(choose_audio)) return false;
        File file = new File(choose_audio);
        return file.exists();

    }

    /**
     * Leaves width, height and time untouched when the file is absent. Missing metadata makes
     * parseInt throw, which is logged, so fields parsed before the failure keep their new values.
     * The retriever is released in every case, and errors from release are ignored.
     */
    public void analyzeVideo() {
        if (TextUtils.isEmpty(videoFile) || !new File(videoFile).exists()) {
            return;
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoFile);
            String width_ = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height_ = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            width = Integer.parseInt(width_);
            height = Integer.parseInt(height_);
            time = Long.parseLong(duration);
        } catch (Exception e) {
            Logger.instance.error("analyzeVideo", "get video info error");
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception e) {

            }
        }
    }

    /**
     * 截取视频时长十分之一处的一帧作为封面
     */
    private void takeCover(AfUploadVideoInfo vuInfo, String videoPath) {
        // The frame is scaled to the video's own width and height and written over the current
        // picFile path.
        if (vuInfo == null || TextUtils.isEmpty(videoPath)) return;

        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoPath);
            //缩略图参数
            String vw = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String vh = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int width = Integer.parseInt(vw);
            int height = Integer.parseInt(vh);
            // This value is the duration in milliseconds; getFrameAtTime expects microseconds, so
            // multiplying by 100 gives one tenth of the length: 5000 ms becomes 500000 µs, which
            // is 0.5 s.
            String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeMs = Long.parseLong(rotation) * 100;
            Bitmap cover = mmr.getFrameAtTime(timeMs, MediaMetadataRetriever.OPTION_CLOSEST);
            // When no frame can be decoded, the existing cover file is kept as it is.
            if (cover == null) return;
            String picPath = vuInfo.getPicFile();
            //先删除
            File destFile = new File(picPath);
            destFile.deleteOnExit();
            BitmapFileUtils.scaleAndSaveBitmap(cover, picPath, width, height);
            if (cover != null) {
                cover.recycle();
            }
        } catch (Exception e) {

        } finally {
            try {
                if (mmr != null) {
                    mmr.release();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * An entry with the same name replaces the old one in place and keeps its position, so calling
     * buildUploadInfo again refreshes the entries rather than adding duplicates.
     */
    public void addUploadFile(FileUploadInfo info) {
        if (info == null) return;
        if (uploadInfo == null) uploadInfo = new ArrayList<>();
        for (int i = 0; i < uploadInfo.size(); i++) {
            if (TextUtils.equals(uploadInfo.get(i).name, info.name)) {
                uploadInfo.set(i, info);
                return;
            }
        }

        uploadInfo.add(info);
    }

    /**
     * Progress is applied only when both name and md5 match, so a report for an older version of a
     * file with the same name is dropped. Through setUploadBytes the stored count stays below the
     * file size.
     */
    public void updateUploadFile(FileUploadInfo info) {
        if (uploadInfo == null || info == null) return;
        for (FileUploadInfo fileUploadInfo : uploadInfo) {
            if (TextUtils.equals(info.getName(), fileUploadInfo.getName()) && TextUtils.equals(fileUploadInfo.getMd5(), info.getMd5())) {
                fileUploadInfo.setRange(info.getRange());
                fileUploadInfo.setUploadBytes(info.getUploadBytes());
            }
        }
    }

    public boolean canUploadFile() {
        return uploadInfo != null && uploadInfo.size() > 0;
    }

    /**
     * Returns the first entry, in insertion order (video, cover, music), that has a path and no
     * remote URL yet. Returns null when none is left or when the list was never built.
     */
    public FileUploadInfo getNextUploadFile() {
        if (uploadInfo == null) return null;
        for (FileUploadInfo info : uploadInfo) {
            if (info == null) continue;
            if (info.isPendingUpload()) return info;
        }
        return null;
    }

    public FileUploadInfo getUploadFile(String name) {
        if (uploadInfo == null) return null;
        for (FileUploadInfo info : uploadInfo) {
            if (TextUtils.equals(name, info.getName())) return info;
        }
        return null;
    }

    /**
     * Returns -1 rather than 0 when there is no video path or the file is missing, so an empty
     * file can be told apart from an absent one.
     */
    public long getVideoRealSize() {
        if (!TextUtils.isEmpty(videoFile)) {
            File file = new File(videoFile);
            if (file.exists()) {
                return file.length();
            }
        }
        return -1;
    }

    /**
     * Counts only the video entry; cover and music bytes are left out.
     */
    public long getUploadBytes() {
        if (uploadInfo == null) return 0;
        long count = 0;
        for (FileUploadInfo info : uploadInfo) {
            if (UploadFileType.NAME_VIDEO.equals(info.getName())) {
                count += info.getUploadBytes();
            }
        }
        return count;
    }

    public long getUploadElapseMs() {
        if (uploadInfo == null) return 0;
        long total = 0;
        for (FileUploadInfo info : uploadInfo) {
            total += info.getElapsedMs();
        }
        return total;
    }

    /**
     * Maps uploaded bytes onto 63–99. Each started file adds 1 to make up for the fileSize - 1 cap
     * in setUploadBytes. Example: files of 1000 and 200 bytes with 500 and 0 sent give 501 * 36 /
     * 1200 + 63 = 78.03, which becomes 78.
     */
    public int getFileUploadProcess() {
        if (uploadInfo == null) return 0;
        long sum = 0;
        long uploadedSum = 0;
        for (FileUploadInfo info : uploadInfo) {
            sum += info.getFileSize();
            uploadedSum += info.getUploadBytes();
            if (info.getUploadBytes() > 0) {
                uploadedSum++;
            }
        }
        return (int) (uploadedSum * (99.0 - COMPOSE_MAX_PROGRESS) / sum + COMPOSE_MAX_PROGRESS);
    }

    /**
     * Entries without a path are never pending, so they do not block the result. A built but empty
     * list also returns true.
     */
    public boolean isUploadedFiles() {
        if (uploadInfo == null) return false;
        for (FileUploadInfo info : uploadInfo) {
            if (info == null) continue;
            if (info.isPendingUpload()) return false;
        }
        return true;
    }

    public boolean isVideoFileUpload() {
        FileUploadInfo uploadInfo = getUploadFile(UploadFileType.NAME_VIDEO);
        if (uploadInfo == null) return false;
        return uploadInfo.isUploaded();
    }

    /**
     * True only for positive, unequal sides: 720x1280 is true, 720x720 is false, and an unanalysed
     * 0x0 is false.
     */
    public boolean isRectangleVideo() {
        return width != height && width > 0 && height > 0;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    @Deprecated
    public int getStartUploadProcess() {
        // Caps the combined file progress at the compose bound of 63.
        return Math.min(63, getFileUploadProcess());
    }

    @Override
    public boolean equals(Object _other) {
        if (_other == this) {
            return true;
        } else if (_other instanceof AfUploadVideoInfo) {
            AfUploadVideoInfo other = (AfUploadVideoInfo) _other;
            if (!TextUtils.isEmpty(clientVideoUniqueId) && TextUtils.equals(clientVideoUniqueId, other.clientVideoUniqueId)) {
                return true;
            } else if (this.videoFile != null && this.videoFile.equals(other.videoFile)) {
                return this.width == other.width && this.height == other.height && this.time == other.time;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Equal infos may share only the upload id (the video file is replaced when the upload begins)
     * or only the video file (the id is renewed when an upload restarts), so neither can feed the
     * hash: every info hashes alike and equals decides.
     */
    @Override
    public int hashCode() {
        return 17;
    }

    /**
     * Source-retention holder for the entry names that are compared in addUploadFile,
     * getUploadFile and getFileName.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadFileType {
        String NAME_VIDEO = "videoFile";
        String NAME_COVER = "coverFile";
        String NAME_IMAGE = "imageFile";
        String NAME_MUSIC = "musicFile";
    }

    /**
     * Upload state of one file: identity (name, path, md5, size), resume data (sessionId, range,
     * uploadBytes), result URLs, retry counter and accumulated upload time.
     */
    @Keep
    public static class FileUploadInfo implements Serializable {
        String name;
        String path;
        String sessionId;
        long fileSize;
        String md5;
        String range;
        long uploadBytes = 0;
        List<String> remoteUrls;
        long startUploadTs;
        long uploadElapsedMs;
        short retry;
        @Deprecated
        String uploadHost;

        public FileUploadInfo(String name, String path, long fileSize, String md5) {
            this.name = name;
            this.path = path;
            this.fileSize = fileSize;
            this.md5 = md5;
            retry = 0;
        }

        /**
         * An entry with a remote URL counts as uploaded only while it still has a path.
         * isPendingUpload is its opposite only when a path is set, so an entry with no path is
         * neither.
         */
        boolean isUploaded() {
            return !TextUtils.isEmpty(getRemoteUrl()) && !TextUtils.isEmpty(path);
        }

        boolean isPendingUpload() {
            return TextUtils.isEmpty(getRemoteUrl()) && !TextUtils.isEmpty(path);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void resetRetryTimes() {
            retry = 0;
        }

        /**
         * Each call counts one attempt and returns true on every maxRetry-th attempt: with 3, the
         * third and sixth calls return true. A maxRetry of 0 returns true without counting, which
         * also avoids a modulo by zero.
         */
        public boolean isWearOut(int maxRetry) {
            if (maxRetry == 0) {
                return true;
            }
            retry++;
            return retry % maxRetry == 0;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }

        public long getUploadBytes() {
            return uploadBytes;
        }

        /**
         * Stored bytes stay at most fileSize - 1: with fileSize 1000, a report of 1000 is stored
         * as 999. This holds back the final byte until completion is marked elsewhere.
         */
        public void setUploadBytes(long uploadBytes) {
            this.uploadBytes = uploadBytes >= fileSize ? fileSize - 1 : uploadBytes;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        /**
         * The first URL is used as the result; isUploaded and isPendingUpload depend on it.
         */
        public String getRemoteUrl() {
            if (this.remoteUrls != null && this.remoteUrls.size() > 0) {
                return remoteUrls.get(0);
            } else {
                return null;
            }
        }

        public List<String> getRemoteUrls() {
            return remoteUrls;
        }

        /**
         * A non-empty list marks the file complete by setting the bytes to the fileSize - 1 cap;
         * null or an empty list leaves the byte count as it was.
         */
        public void setRemoteUrl(List<String> remoteUrls) {
            this.remoteUrls = remoteUrls;
            if (remoteUrls != null && !remoteUrls.isEmpty()) {
                setUploadBytes(fileSize - 1);
            }
        }

        /**
         * Passing false keeps the time gathered in earlier runs, so a resumed upload adds to its
         * total.
         */
        public void resetUploadElapsedTimes(boolean resetElapsedTime) {

            startUploadTs = SystemClock.elapsedRealtime();

            if (resetElapsedTime) {
                uploadElapsedMs = 0;
            }

        }

        /**
         * Adds the span since the last reset and then sets the start to -1, so a second call
         * without a new reset adds nothing. The check against the current clock skips a start
         * value that lies ahead of it.
         */
        public void addUploadElapsedTimes() {
            if (startUploadTs > 0 && SystemClock.elapsedRealtime() >= startUploadTs){
                uploadElapsedMs += SystemClock.elapsedRealtime() - startUploadTs;
                startUploadTs = -1;
            }

        }

        public long getElapsedMs() {
            return uploadElapsedMs;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Maps the four known entry names to fixed file names with extensions; any other name is
         * returned unchanged. name must not be null, because a switch on a null String throws
         * NullPointerException.
         */
        public String getFileName() {
            switch (name) {
                case UploadFileType.NAME_IMAGE:
                    return "imageFile.zip";
                case UploadFileType.NAME_MUSIC:
                    return "musicFile.mp3";
                case UploadFileType.NAME_VIDEO:
                    return "videoFile.mp4";
                case UploadFileType.NAME_COVER:
                    return "coverFile.webp";
                default:
                    return name;
            }
        }

        @Deprecated
        public String getUploadHost() {
            return uploadHost;
        }

        @Deprecated
        public void setUploadHost(String uploadHost) {
            this.uploadHost = uploadHost;
        }
    }
}
