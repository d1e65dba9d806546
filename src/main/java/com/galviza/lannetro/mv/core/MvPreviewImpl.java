/*
 * Plays the merged MV video through an ExoPlayer that runs on its own HandlerThread, mixing in the
 * folder's background track when that file exists, and records through MvMediaRecorder.
 * runOnExoThread posts every player call to that thread, so creation, surface binding, pausing and
 * release run in the order they were posted; setVideoSurface queues creation first and binding
 * second. The player's frame metadata callback stores each frame's release time against a running
 * frame index in the shared mVideoFrameHashMap. When asked, recording pauses playback, and
 * stopping resumes it; the recorder's results are passed on to the builder's listener.
 */
package com.galviza.lannetro.mv.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.mv.recorder.MvMediaRecorder;
import com.galviza.lannetro.media.utils.FileUtil;

public class MvPreviewImpl extends MvPreview implements OnRecordControl {
    private SimpleExoPlayer mSimpleExoPlayer;

    /**
     * Running index of rendered frames. It is reset to 0 on pause and release, and it wraps after
     * passing mTotalFrames in the metadata listener.
     */
    private int mCurrentFrame = 0;

    private MvMediaRecorder mMvMediaRecorder;
    private final OnRecordListener mOnRecordListener;

    /**
     * Decides whether binding a surface also starts playback. It is written on the player thread
     * by onPausePlay and onStartPlay.
     */
    private volatile boolean mEnablePlayMv = true;

    /**
     * Blocks a second recording. It is set before the recorder starts and cleared on stop, success
     * or failure.
     */
    private volatile boolean mRecording;

    /**
     * Becomes null once onDestroy quits its looper; after that, runOnExoThread drops every task.
     */
    private Handler mExoPlayerManagerHandler;

    //用于给播放线程命名的计数
    private static int mMvReferenceCount = 0;

    public MvPreviewImpl(Builder builder) {
        super(builder);
        // The static counter only gives each thread a distinct name, such as MvExoPlayer0 and then
        // MvExoPlayer1; onDestroy decrements it, so names can come back.
        HandlerThread exoPlayerThread = new HandlerThread("MvExoPlayer" + mMvReferenceCount++);
        exoPlayerThread.start();
        mExoPlayerManagerHandler = new Handler(exoPlayerThread.getLooper());
        mOnRecordListener = builder.onRecordListener;
    }

    @Override
    public void onDestroy() {
        // The release is posted behind any player work already queued, so that work runs before
        // the handler removes what follows and quits.
        mMvReferenceCount--;
        //释放Handler
        runOnExoThread(() -> {
            onReleaseExoAndHandler();
        });
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Frame numbering restarts from 0 for the next playback.
        mCurrentFrame = 0;
        runOnExoThread(() -> {
            onPauseExo();
        });
        super.onPause();
    }

    //停止并释放播放器
    private void onPauseExo() {
        // The field is set to null, so later posted tasks find no player and the next
        // setVideoSurface builds a new one.
        if (null != mSimpleExoPlayer) {
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.pause();
            mSimpleExoPlayer.release();
            mSimpleExoPlayer = null;
        }
    }

    private void onReleaseExoAndHandler() {
        if (mExoPlayerManagerHandler != null) {
            // Drops tasks queued after this one, then quits the looper once it is idle, which ends
            // the HandlerThread.
            mExoPlayerManagerHandler.removeCallbacksAndMessages(null);
            mExoPlayerManagerHandler.getLooper().quitSafely();
            mExoPlayerManagerHandler = null;
        }
    }

    private void runOnExoThread(Runnable runnable){
        // The field is read once into a local, so a concurrent null assignment between the check
        // and the post cannot throw.
        Handler handler = mExoPlayerManagerHandler;
        if (handler != null){
            handler.post(runnable);
        }
    }


    @Override
    protected void releasePlay() {
        // Same teardown as onPause, but without the base class pause.
        mCurrentFrame = 0;
        runOnExoThread(() -> {
            onPauseExo();
        });
    }

    /**
     * 暂停
     */
    @Override
    public void onPausePlay() {
        LogHelper.i("MvPreview", "onPausePlay Mv");
        runOnExoThread(() -> {
            if (mSimpleExoPlayer != null){
                // The flag changes only when a player exists, so a pause issued before creation
                // leaves it true, and the later surface bind still plays.
                mEnablePlayMv = false;
                mSimpleExoPlayer.pause();
            }
        });
    }

    /**
     * 开始
     */
    @Override
    public void onStartPlay() {
        LogHelper.i("MvPreview", "onStartPlay Mv");
        runOnExoThread(() -> {
            if (mSimpleExoPlayer != null) {
                mEnablePlayMv = true;
                mSimpleExoPlayer.play();
            }
        });
    }

    @Override
    protected void updateFrameProgress() {
    }

    @Override
    protected void setVideoSurface(Surface surface) {
        LogHelper.i("MvPreview", "set video surface");
        //初始化
        onCreateExoPlayer();
        //设置和播放
        runOnExoThread(() -> {
            // This runs after the creation task queued by onCreateExoPlayer, so the player built
            // there exists here; play follows prepare only when playback has not been paused.
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer.setVideoSurface(surface);
                mSimpleExoPlayer.prepare();
                if (mEnablePlayMv) {
                    mSimpleExoPlayer.play();
                }
            }
        });
    }

    @Override
    protected void sleepTime() {

    }

    @Override
    public void onStartRecord() {
        onStartRecord(true);
    }

    @Override
    public void onStartRecord(boolean useTargetSource) {
        // A repeat call while recording is ignored. mRecording is cleared by onStopRecord or by
        // the recorder's success or failure callback.
        if (mRecording) {
            LogHelper.e("MvPreview", "Recording = " + mRecording);
            return;
        }
        //停止播放
        if (useTargetSource) {
         // With useTargetSource false, the preview keeps playing during recording.
         runOnExoThread(() -> {
             if (mSimpleExoPlayer != null) {
                 mSimpleExoPlayer.pause();
             }
         });
        }
        LogHelper.e("MvPreview", "onStartRecord");
        //开始录制
        if (null == mMvMediaRecorder) {
            // If a recorder from earlier still exists, no new one starts and mRecording stays
            // false.
            mRecording = true;
            mMvMediaRecorder = new MvMediaRecorder(mContext, mFolder, mBitmaps);
            mMvMediaRecorder.setRecordListener(mRecordListener);
            mMvMediaRecorder.startRecorder();
        }
    }

    @Override
    public void onStopRecord() {
        LogHelper.i("MvPreview", "onStopRecord");
        if (null != mMvMediaRecorder) {
            mMvMediaRecorder.stopRecorder();
            mMvMediaRecorder = null;
        }
        // Playback is resumed after stopping whether or not onStartRecord paused it.
        mRecording = false;
        runOnExoThread(() -> {
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer.play();
            }
        });
    }

    /**
     * Passes recorder callbacks on to the builder's listener. On success or failure the recorder
     * is released and cleared, so the next onStartRecord can create a new one.
     */
    private final OnRecordListener mRecordListener = new OnRecordListener() {
        @Override
        public void onSuccess(String videoPath, String photoPath) {
            LogHelper.d("MvPreview", "MvMediaRecorder onSuccess");
            if (null != mMvMediaRecorder) {
                mMvMediaRecorder.release();
                mMvMediaRecorder = null;
            }
            if (null != mOnRecordListener) {
                mOnRecordListener.onSuccess(videoPath, photoPath);
            }
            mRecording = false;
            LogHelper.d("MvPreview", "videoPath: " + videoPath + ", photoPath: " + photoPath);
        }

        @Override
        public void onProgress(int progress) {
            LogHelper.d("MvPreview", "progress = " + progress);
            if (null != mOnRecordListener) {
                mOnRecordListener.onProgress(progress);
            }
        }

        @Override
        public void onFailed(int errorCode) {
            LogHelper.e("MvPreview", "MvMediaRecorder onFailed error code = " + errorCode);
            if (null != mMvMediaRecorder) {
                mMvMediaRecorder.release();
                mMvMediaRecorder = null;
            }
            if (null != mOnRecordListener) {
                mOnRecordListener.onFailed(errorCode);
            }
            mRecording = false;
        }
    };

    private void onCreateExoPlayer() {
        // Runs on the player thread. The file names are appended straight to mFolder, so mFolder
        // must end with a path separator.
        runOnExoThread(() -> {
            // 创建一个基于Uri的资源
            String videoPath = mFolder + "merge.mp4";
            String audioPath = mFolder + "bg.mp3";
            DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(mContext);
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(MediaItem.fromUri(videoPath));
            MergingMediaSource mediaSource;
            //检验背景音乐是否存在
            if (FileUtil.isFileExists(audioPath)) {
                Log.e("MvPreview", "onCreateExoPlayer: is success music!!!!!" + audioPath);
                ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(MediaItem.fromUri(audioPath));
                // With bg.mp3 present, the video and audio sources play as one merged source;
                // otherwise the merging source wraps the video alone.
                mediaSource = new MergingMediaSource(videoSource, audioSource);
            } else {
                Log.e("MvPreview", "onCreateExoPlayer: is failed music!!!!!");
                mediaSource = new MergingMediaSource(videoSource);
            }
            // 创建ExoPlayer。
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(mContext);
            mSimpleExoPlayer = new SimpleExoPlayer.Builder(mContext).setTrackSelector(trackSelector).build();
            // 设置不自动播放
            mSimpleExoPlayer.setPlayWhenReady(false);
            // REPEAT_MODE_ALL loops the preview, which is why the metadata listener wraps its
            // frame index.
            mSimpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            // The Player 想从这个媒体源中获取媒体
            mSimpleExoPlayer.setMediaSource(mediaSource);
            // 添加日志监听
            mSimpleExoPlayer.addAnalyticsListener(new EventLogger(trackSelector));
            // The metadata listener is called for each video frame the player releases.
            mSimpleExoPlayer.getVideoComponent().setVideoFrameMetadataListener(mMetadataListener);
        });
    }

    private final VideoFrameMetadataListener mMetadataListener = (presentationTimeUs, releaseTimeNs, format, mediaFormat) -> {
        // With mTotalFrames of 3, indices 0 to 3 are stored; the next call sees 4 > 3, clears the
        // map, and stores the new frame as 0.
        if (mCurrentFrame > mTotalFrames) {
            mVideoFrameHashMap.clear();
            mCurrentFrame = 0;
        }
        Log.e("MvPreview", "++++++++++++++++++++++releaseTimeNs: " + releaseTimeNs);
        mVideoFrameHashMap.put(releaseTimeNs, mCurrentFrame);
        mCurrentFrame++;
    };
}
