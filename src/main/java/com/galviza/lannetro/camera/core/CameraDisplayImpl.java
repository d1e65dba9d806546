/*
 * Adds segmented recording, duet playback and two face-detection paths to the camera display.
 * startRecord creates a MediaRecorder for a new file, frameAvailableSoon feeds it frames, and the
 * recorder calls back onRecording and onRecordFinish, which track time against a microsecond
 * budget in mRemainDuration. Each finished segment with a nonzero duration is appended to
 * mVideoList. When the budget is used up or a combine was requested, the segment file names go to
 * the concat listener. Face detection reads pixels from a texture and passes them to the attribute
 * task or the AI detector.
 */
package com.galviza.lannetro.camera.core;

import android.opengl.EGL14;
import android.text.TextUtils;

import com.galviza.lannetro.camera.duet.DuetMediaPlayer;
import com.galviza.lannetro.camera.listener.OnConcatVideoListener;
import com.galviza.lannetro.camera.listener.OnRecodeListener;
import com.galviza.lannetro.effect.face.FaceAttributeCallback;
import com.galviza.lannetro.effect.face.FaceAttributeTask;
import com.galviza.lannetro.effect.wrapper.AiFaceDetect;
import com.galviza.lannetro.effect.wrapper.FaceInfo;
import com.galviza.lannetro.effect.wrapper.FaceRect;
import com.galviza.lannetro.media.audio.AudioParams;
import com.galviza.lannetro.media.listener.OnRecordStateListener;
import com.galviza.lannetro.media.model.SpeedMode;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.galviza.lannetro.media.recoder.MediaRecorder;
import com.galviza.lannetro.media.recoder.MediaType;
import com.galviza.lannetro.media.recoder.RecordInfo;
import com.galviza.lannetro.media.utils.FileUtil;
import com.galviza.lannetro.media.utils.SDCardUtil;
import com.galviza.lannetro.media.video.VideoParams;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.tool.opengl.GlUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CameraDisplayImpl extends CameraDisplay implements RecordControl, OnRecordStateListener, IFaceDetect {
    /**
     * True from a successful startRecord until stopRecord or onRecordFailed; it gates frame
     * forwarding and stopRecord. Volatile so a write on one thread is seen by the others.
     */
    private volatile boolean mOperateStarted = false;
    /**
     * Duration
     */
    private float mTotalRecordDuration = 0;
    /**
     * Save the recorded video path
     */
    private final List<MediaInfo> mVideoList = new ArrayList<>();
    /**
     * Whether to save the audio
     */
    private boolean mAudioEnable = true;
    /**
     * Combine video
     */
    private boolean mCombineVideo = false;

    /**
     * Time left of the maximum, in the same unit as recorded durations. setMaxDuration resets it,
     * each finished segment subtracts its length, and deleteLastVideo adds it back. Example: 15 s
     * max gives 15,000,000; a 4,000,000 segment leaves 11,000,000.
     */
    private long mRemainDuration;
    /**
     * Path of the segment being recorded; onRecordFinish either lists it or deletes it.
     */
    private String mCurrentFile;
    /**
     * Share of the maximum covered by the last video segment; it is reported once through
     * addProgressSegment and then reset to 0.
     */
    private float mCurrentProgress;
    private MediaRecorder mMediaRecorder;
    private final VideoParams mVideoParams;
    private final AudioParams mAudioParams;
    private final OnRecodeListener mOnRecodeListener;
    private final OnConcatVideoListener mOnConcatVideoListener;
    /**
     * Audio and video results are held here until both have arrived, when audio is enabled.
     */
    private volatile RecordInfo mAudioInfo;
    private volatile RecordInfo mVideoInfo;
    /**
     * Read by stopRecord to decide whether to capture a picture.
     */
    private volatile boolean mNeedSavePicture = false;
    // FaceDetect
    private AiFaceDetect mAiFaceDetect;
    /**
     * Gates fetchFaceAttribute; set by onStartFaceDetect and cleared by onStopFaceDetect.
     */
    private boolean mEnableFaceDetect = false;
    /**
     * Gates fetchAiFaceDetect; startFaceDetect sets it and stopFaceDetect and onReleaseFaceDetect
     * clear it.
     */
    private volatile boolean mFaceDetectReady = false;
    private FaceAttributeTask mFaceAttributeTask;

    public CameraDisplayImpl(CameraBuilder builder) {
        super(builder);
        mOnRecodeListener = builder.onRecodeListener;
        mOnConcatVideoListener = builder.onConcatVideoListener;
        mDuetType = builder.duetMode;
        mVideoParams = new VideoParams();
        mAudioParams = new AudioParams();
        // Must run after both params objects are created, since setMaxDuration writes into them.
        setMaxDuration(builder.seconds);
        prepareDuetPlayer(mDuetType, builder.duetVideoPath, builder.duetAudioPath);
    }

    @Override
    public List<MediaInfo> getMediaInfo() {
        // Returns the live list itself, so callers see later additions and deletions.
        return mVideoList;
    }

    /**
     * Concat videos
     */
    private void combineVideos() {
        // Cleared first so a later segment finish does not combine again unless requested anew.
        // With an empty list the listener is not called.
        mCombineVideo = false;
        if (mVideoList.size() < 1) {
            return;
        }
        List<String> videos = new ArrayList<>();
        for (MediaInfo mediaInfo : mVideoList) {
            if (mediaInfo != null
                    && !TextUtils.isEmpty(mediaInfo.getFileName())) {
                videos.add(mediaInfo.getFileName());
            }
        }
        if (mOnConcatVideoListener != null) {
            mOnConcatVideoListener.onSuccess(videos);
        }
    }

    private void prepareDuetPlayer(final int duetType, final String videoPath, final String audioPath) {
        // Builds the player only once. If either file is missing the player stays null, and every
        // duet call in this class then does nothing.
        if (mIsDuet && mDuetMediaPlayer == null) {
            if (!FileUtil.isFileExists(videoPath) || !FileUtil.isFileExists(audioPath)) {
                return;
            }
            mDuetMediaPlayer = new DuetMediaPlayer.Builder(mContext)
                    .setDuetMode(duetType)
                    .setVideoPath(videoPath)
                    .setAudioPath(audioPath)
                    .setFirstFrameLister(mOnFirstFrameLister)
                    .build();
        }
    }

    private void releaseFaceAttrDetect() {
        if (mFaceAttributeTask != null) {
            mFaceAttributeTask.release();
            mFaceAttributeTask = null;
        }
    }

    @Override
    public void deleteAll(boolean deleteFlag) {
        // Files are deleted only when the flag is set, but the list and both time counters are
        // reset either way, restoring the full budget.
        if (deleteFlag) {
            for (MediaInfo mediaInfo : mVideoList) {
                if (null != mediaInfo
                        && !TextUtils.isEmpty(mediaInfo.getFileName())) {
                    FileUtil.deleteFile(mediaInfo.getFileName());
                }
            }
        }
        mVideoList.clear();
        mTotalRecordDuration = 0;
        mRemainDuration = mVideoParams.getMaxDuration();
    }

    @Override
    public void deleteLastVideo() {
        // On an empty list nothing is removed, yet the listener and duet player are still told a
        // segment was deleted.
        int lastIndex = mVideoList.size() - 1;
        if (lastIndex >= 0) {
            MediaInfo mediaInfo = mVideoList.get(lastIndex);
            String fileName = mediaInfo.getFileName();
            // Recover time
            mRemainDuration += mediaInfo.getDuration();
            mTotalRecordDuration -= mediaInfo.getDuration();
            if (!TextUtils.isEmpty(fileName)) {
                FileUtil.deleteFile(fileName);
                mVideoList.remove(lastIndex);
            }
        }

        // Remove progress
        if (mOnRecodeListener != null) {
            mOnRecodeListener.deleteProgressSegment();
        }

        if (mDuetMediaPlayer != null) {
            mDuetMediaPlayer.onDeleteLastVideo();
        }
    }

    @Override
    public void doCombineVideo() {
        // While recording, the combine is deferred: onRecordFinish runs it once the current
        // segment is saved, so that segment is included.
        if (isRecording()) {
            mCombineVideo = true;
            stopRecord();
        } else {
            combineVideos();
        }
    }

    /**
     * Detect ai face information
     *
     * @param textureId
     * @param width
     * @param height
     */
    @Override
    protected void fetchAiFaceDetect(int textureId, int width, int height) {
        // Skips work until a detector exists and startFaceDetect has run. A null pixel buffer is
        // ignored, and a failed read is only logged, so the caller keeps running.
        if (mAiFaceDetect == null || !mFaceDetectReady) {
            return;
        }
        try {
            ByteBuffer byteBuffer = GlUtil.getPixelsBuffer(textureId, width, height);
            if (byteBuffer != null) {
                mAiFaceDetect.setFaceDetectBuffer(byteBuffer, width, height);
            }
        } catch (Exception e) {
            LogHelper.e("CameraDisplay", "Ai Face: " + e.getMessage());
        }
    }

    @Override
    protected void fetchFaceAttribute(int textureId, int width, int height) {
        // Runs only between onStartFaceDetect and onStopFaceDetect; errors are logged in the same
        // way as for AI face detection.
        if (mEnableFaceDetect && mFaceAttributeTask != null) {
            try {
                ByteBuffer byteBuffer = GlUtil.getPixelsBuffer(textureId, width, height);
                if (byteBuffer != null) {
                    mFaceAttributeTask.postMessage(byteBuffer, width, height);
                }
            } catch (Exception e) {
                LogHelper.e("CameraDisplay", "FaceAttributeTask: " + e.getMessage());
            }
        }
    }

    @Override
    protected void frameAvailableSoon(int texId, long timestamp) {
        // Frames reach the encoder only after startRecord and while the recorder reports it is
        // recording.
        if (mOperateStarted) {
            if (mMediaRecorder != null && mMediaRecorder.isRecording()) {
                mMediaRecorder.frameAvailable(texId, timestamp);
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        // The duet player and both face detectors are released before the base display tears down.
        if (mDuetMediaPlayer != null) {
            mDuetMediaPlayer.onDestroy();
        }
        releaseFaceAttrDetect();
        onReleaseFaceDetect();
        super.onDestroyImpl();
    }

    @Override
    public void onPauseImpl() {
        // Stopping on pause lets the current segment finish through onRecordFinish.
        if (isRecording()) {
            stopRecord();
        }
        if (mDuetMediaPlayer != null) {
            mDuetMediaPlayer.onPause();
        }
        super.onPauseImpl();
    }

    @Override
    public void onRecordFailed() {
        LogHelper.e("CameraDisplay", "onRecordFailed");
        // Clearing the flag first makes any later stopRecord return early.
        mOperateStarted = false;
        if (null != mMediaRecorder) {
            mMediaRecorder.stopRecord();
        }
        if (mDuetMediaPlayer != null) {
            mDuetMediaPlayer.onStopRecord();
        }
        if (null != mOnRecodeListener) {
            mOnRecodeListener.onFailedRecord();
        }
    }

    @Override
    public synchronized void onRecordFinish(RecordInfo recordInfo) {
        if (recordInfo.getType() == MediaType.AUDIO) {
            mAudioInfo = recordInfo;
        } else if (recordInfo.getType() == MediaType.VIDEO) {
            mVideoInfo = recordInfo;
            // Example: 3,000,000 of a 15,000,000 maximum gives 0.2.
            mCurrentProgress = recordInfo.getDuration() * 1.0f / mVideoParams.getMaxDuration();
        }
        LogHelper.i("CameraDisplay", "onRecordFinish");
        if (mMediaRecorder == null) {
            LogHelper.e("CameraDisplay", "MediaRecorder is empty");
            return;
        }
        if (mMediaRecorder.enableAudio()) {
            //Need to wait for all conditions to be met
            if (mAudioInfo == null || mVideoInfo == null) {
                return;
            }
        }
        try {
            // A zero-length segment's file is deleted instead of listed. The counters are still
            // updated, by zero.
            if (mVideoInfo.getDuration() != 0) {
                mVideoList.add(new MediaInfo(mCurrentFile, mVideoInfo.getDuration()));
            } else {
                FileUtil.deleteFile(mCurrentFile);
                LogHelper.e("CameraDisplay", "video duration is zero");
            }
            mRemainDuration -= mVideoInfo.getDuration();
            mTotalRecordDuration += mVideoInfo.getDuration();
        } catch (Exception e) {
            LogHelper.e("CameraDisplay", "Get vide duration: " + e.getMessage());
        }
        // Cleared so the next segment starts pairing from scratch.
        mAudioInfo = null;
        mVideoInfo = null;
        if (null != mOnRecodeListener) {
            mOnRecodeListener.addProgressSegment(mCurrentProgress);
        }
        mCurrentProgress = 0;

        // Nulled so startRecord's recorder check allows the next segment.
        if (null != mMediaRecorder) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (null != mOnRecodeListener) {
            mOnRecodeListener.onStopRecord(mRemainDuration);
        }
        // Combines automatically once the budget is spent, or when doCombineVideo asked for it
        // during recording.
        if (mRemainDuration <= 0 || mCombineVideo) {
            combineVideos();
        }
    }

    @Override
    public void onRecordStart() {
        if (null != mOnRecodeListener) {
            mOnRecodeListener.onStartRecord();
        }
    }

    @Override
    public void onRecording(long duration) {
        // duration covers only the current segment, so earlier segments are added. Example:
        // 5,000,000 recorded plus 2,000,000 now reports 7,000,000. Recording stops once the
        // current segment exceeds the time left.
        float totalDuration = mTotalRecordDuration + duration;
        if (null != mOnRecodeListener) {
            mOnRecodeListener.onProgress(totalDuration);
        }
        if (duration > mRemainDuration) {
            stopRecord();
        }
    }

    /**
     * ai face detect
     */
    @Override
    public void onReleaseFaceDetect() {
        if (mAiFaceDetect != null) {
            mAiFaceDetect.onReleaseFaceDetect();
            mAiFaceDetect = null;
        }
        mFaceDetectReady = false;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (mDuetMediaPlayer != null) {
            mDuetMediaPlayer.onResume();
        }
    }

    @Override
    public void onStartFaceDetect() {
        // Created lazily and kept until onStopFaceDetect releases it, so the next start builds a
        // new task.
        if (mFaceAttributeTask == null) {
            mFaceAttributeTask = new FaceAttributeTask(mContext, true);
        }
        mEnableFaceDetect = true;
    }

    @Override
    public void onStopFaceDetect() {
        mEnableFaceDetect = false;
        releaseFaceAttrDetect();
    }

    @Override
    public void setDuetSource(String videoPath, String audioPath) {
        LogHelper.i("CameraDisplay", "videoPath = " + videoPath + ", audioPath = " + audioPath);
        // prepareDuetPlayer only builds a player when none exists, so an existing player keeps its
        // earlier sources.
        prepareDuetPlayer(mDuetType, videoPath, audioPath);
        if (mDuetMediaPlayer != null) {
            mDuetReady = false;
            mDuetMediaPlayer.onResume();
        }
        // Initialize the duet player's GL resources on the GL thread
        runOnGLThread(() -> {
            if (mDuetMediaPlayer != null) {
                mDuetMediaPlayer.onInitGL();
            }
        });
    }

    @Override
    public void setDuetType(int type) {
        // The viewport is recomputed because the duet mode changes the camera layout.
        mDuetType = type;
        if (mDuetMediaPlayer != null) {
            mDuetMediaPlayer.setDuetMode(mDuetType);
        }
        adjustCameraViewPort();
    }

    @Override
    public void setFaceAttributeCallback(FaceAttributeCallback callback) {
        // Creates the task if needed so a callback can be set before onStartFaceDetect.
        if (mFaceAttributeTask == null) {
            mFaceAttributeTask = new FaceAttributeTask(mContext, true);
        }
        mFaceAttributeTask.setFaceAttributeCallback(callback);
    }

    /**
     * initialization
     *
     * @param info
     */
    @Override
    public void setFaceDetectInfo(FaceInfo info) {
        // The three detector setters share this lazy creation, so any of them can come first.
        if (mAiFaceDetect == null) {
            mAiFaceDetect = new AiFaceDetect(mContext, "AiFace", true);
        }
        mAiFaceDetect.setFaceDetectInfo(info);
    }

    @Override
    public void setFaceDetectListener(AiFaceDetect.FaceDetectListener listener) {
        if (mAiFaceDetect == null) {
            mAiFaceDetect = new AiFaceDetect(mContext, "AiFace", true);
        }
        mAiFaceDetect.setFaceDetectListener(listener);
    }

    @Override
    public void setFaceDetectRect(FaceRect rect) {
        if (mAiFaceDetect == null) {
            mAiFaceDetect = new AiFaceDetect(mContext, "AiFace", true);
        }
        mAiFaceDetect.setFaceDetectRect(rect);
    }

    @Override
    public void setMaxDuration(int second) {
        // The long multiplier keeps the product from overflowing int. Example: 15 s gives
        // 15,000,000 µs. It resets the remaining time but not mTotalRecordDuration.
        final long micro = second * 1000000L;
        mRemainDuration = micro;
        mVideoParams.setMaxDuration(micro);
        mAudioParams.setMaxDuration(micro);
    }

    @Override
    public void setMaxDurationMs(int millis) {
        // Example: 1,500 ms gives 1,500,000 µs.
        final long micro = millis * 1000L;
        mRemainDuration = micro;
        mVideoParams.setMaxDuration(micro);
        mAudioParams.setMaxDuration(micro);
    }

    /**
     * Set SpeedMode
     *
     * @param speedMode
     */
    @Override
    public void setSpeedMode(SpeedMode speedMode) {
        // Audio and video get the same speed so the two tracks stay the same length.
        mVideoParams.setSpeedMode(speedMode);
        mAudioParams.setSpeedMode(speedMode);
    }

    @Override
    public void startFaceDetect() {
        if (mAiFaceDetect != null) {
            mAiFaceDetect.startFaceDetect();
        }
        // Ready is set even with no detector; fetchAiFaceDetect still checks for null.
        mFaceDetectReady = true;
    }

    @Override
    public void startPlayer() {
        if (mDuetMediaPlayer != null) {
            mDuetMediaPlayer.onStartPlay();
        }
    }

    @Override
    public void startRecord() {
        // Refuses if a recording is active, the camera is unavailable, the last recorder has not
        // been released, or there is no EGL context; the listener is told of the failure.
        if (mOperateStarted || checkCameraUnavailable() || mMediaRecorder != null
                || EGL14.EGL_NO_CONTEXT == mEGLContext) {
            LogHelper.e("CameraDisplay", "Start record failed");
            if (null != mOnRecodeListener) {
                mOnRecodeListener.onFailedRecord();
            }
            return;
        }
        LogHelper.i("CameraDisplay", "startRecord");
        // A new file per segment; the same path goes to both the video and audio params.
        mCurrentFile = SDCardUtil.getVideoPath(mContext);
        mVideoParams.setVideoPath(mCurrentFile);
        int width = mVideoWidth;
        int height = mVideoHeight;
        // In duet mode the output takes the duet video's size instead of the camera's.
        if (checkDuetAvailable()) {
            width = mDuetMediaPlayer.videoWidth();
            height = mDuetMediaPlayer.videoHeight();
        }
        mVideoParams.setVideoSize(width, height);
        mVideoParams.setEglContext(mEGLContext);

        mAudioParams.setAudioPath(mCurrentFile);
        mMediaRecorder = new MediaRecorder(mCurrentFile, this);

        mMediaRecorder.setEnableAudio(mAudioEnable);
        mMediaRecorder.startRecord(mVideoParams, mAudioParams);
        // Set only after the recorder starts, so frames are not forwarded earlier.
        mOperateStarted = true;
        if (mDuetMediaPlayer != null) {
            mDuetMediaPlayer.onStartRecord();
        }
    }

    @Override
    public void stopFaceDetect() {
        if (mAiFaceDetect != null) {
            mAiFaceDetect.stopFaceDetect();
        }
        mFaceDetectReady = false;
    }

    /**
     * stop play
     */
    @Override
    public void stopPlayer() {
        if (mDuetMediaPlayer != null) {
            mDuetMediaPlayer.onStopPlay();
        }
    }

    @Override
    public void stopRecord() {
        if (!mOperateStarted) {
            LogHelper.e("CameraDisplay", "Stop record failed");
            return;
        }
        LogHelper.i("CameraDisplay", "stopRecord");
        // Cleared before stopping so frameAvailableSoon stops forwarding; the saved segment is
        // reported later through onRecordFinish.
        mOperateStarted = false;
        if (null != mMediaRecorder) {
            mMediaRecorder.stopRecord();
        }
        if (mNeedSavePicture) {
            // stop record and save last picture
            fetchRePictureById(5);
        }

        if (mDuetMediaPlayer != null) {
            mDuetMediaPlayer.onStopRecord();
        }
    }

    /**
     * take a picture when record stopped
     *
     * @param needSave
     */
    @Override
    public void enableSavePictureWhenStopRecording(boolean needSave) {
        mNeedSavePicture = needSave;
    }

    @Override
    public int getRecordedVideoSize() {
        return mVideoList.size();
    }

    @Override
    public boolean isPlaying() {
        return mDuetMediaPlayer != null && mDuetMediaPlayer.isPlaying();
    }

    @Override
    public boolean isRecording() {
        // All three must hold, so this reads false after stopRecord even while the recorder is
        // still finishing.
        return mOperateStarted && mMediaRecorder != null && mMediaRecorder.isRecording();
    }

    @Override
    public void setEnableAudio(boolean enable) {
        mAudioEnable = enable;
    }
}
