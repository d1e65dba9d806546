/*
 * Plays the MV by having MvPlayer decode merge.mp4 onto a surface while it also plays a background
 * track, and paces the base class's render loop with a sleep time that MvPlayer supplies. Decoder
 * readiness and media-player readiness arrive asynchronously, so pause requests that come earlier
 * are held in isNeedPause and isNeedLaterPauseMusic and carried out in onPrepared and
 * mediaPlayerHasStarted. setCurrentFramePts turns each drawn frame's timestamp into a frame index,
 * which drives progress reports to OnDisplayListener and restarts the audio at the step from frame
 * 2 to frame 3. Recording runs MvMediaRecorder with the chosen music and trim range and passes its
 * results on to the builder's listener.
 */
package com.galviza.lannetro.mv.core;

import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.Surface;

import com.galviza.lannetro.mv.decoder.OnDecodeListener;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.mv.recorder.MvMediaRecorder;

public class MvPreviewImplM extends MvPreview implements OnRecordControl, OnDecodeListener {

    private MvMediaRecorder mMvMediaRecorder;
    private final OnRecordListener mOnRecordListener;

    /**
     * onPausePlay clears it and onStartPlay sets it; onPrepared starts decoding only while it is
     * true.
     */
    private volatile boolean mEnablePlayMv = true;

    private volatile boolean mRecording;


    /**
     * Field initializers run after super(builder) returns, so mFolder and mVideoDuration already
     * hold the values set by the base constructor.
     */
    private String musicPath = mFolder + "bg.mp3";
    // 背景音乐开始时间（毫秒）
    private long musicStartTime = 0;
    // 背景音乐截取的结束点
    private long musicEndTime = mVideoDuration;

    //音乐原始时长
    private long musicOriginalTime;

    /**
     * Set by onPrepared and cleared by every teardown. It guards stopCodec, releaseCodec and the
     * progress updates.
     */
    private boolean codecPrepared = false;

    private int mVideoWidth;
    private int mVideoHeight;

    private MvPlayer mMvPlayer;

    /**
     * Milliseconds the render loop sleeps per frame, written by MvPlayer's timing callback and by
     * updateFrameProgress.
     */
    private volatile long sleepTime;

    /**
     * Frame index from the previous setCurrentFramePts call, used to spot the step from 2 to 3.
     */
    private int preFrameCount = 0;
    private long moviewPtsCurrent;

    @Override
    public void onFailed(int nCode) {
        // A decoder init failure is only logged, and codecPrepared stays false.
        Log.e("MvPreview", "cadec init Failed: " + nCode);
    }



    /**
     * On success or failure the recorder is released and cleared, so a later onStartRecord can
     * build a new one.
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

    private OnDisplayListener mOnDisplayListener;

    public MvPreviewImplM(Builder builder) {
        super(builder);
        mOnRecordListener = builder.onRecordListener;
        this.mOnDisplayListener = builder.onDisplayListener;

        String audio = mFolder + "bg.mp3";
        // The duration must be read before MvPlayer is built, because it is passed to the
        // constructor; if reading fails it stays 0.
        calculateAudioTime(audio);
        mMvPlayer = new MvPlayer(audio,musicOriginalTime,mContext, new MvPlayer.ICalcuTimeHandler() {
            @Override
            public void calcuAudioVedioSynTime(long sleeptime) {
                sleepTime = sleeptime;
            }
        }, new MediaPlayerStateListener() {
            @Override
            public void mediaPlayerHasStarted() {
                // 准备期间已请求暂停时，启动后立即暂停并释放音频
                if (isNeedLaterPauseMusic) {
                    // The music was paused while it was preparing. Once it starts, it is torn down
                    // in the same order onPause uses for prepared music.
                    mMvPlayer.pauseAudioQuick();
                    mMvPlayer.cancleTimer();
                    mMvPlayer.releaseAudioQuick();
                    isNeedLaterPauseMusic = false;
                }

            }

            @Override
            public void mediaPlayerHasPrepared() {
               // From here on, onPause and releasePlay stop the music directly instead of
               // deferring.
               isMediaPlayerPrepared = true;
            }
        });

        String selectedMusicPath = builder.musicPath;
        if (selectedMusicPath != null) {
            // A music choice from the builder replaces bg.mp3 and its trim range before any
            // playback.
            modifyDataSource(selectedMusicPath, builder.startTime, builder.endTime);
        }
    }

    private void calculateAudioTime(String audio) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(audio);
            // METADATA_KEY_DURATION is in milliseconds. A missing value makes parseLong throw, and
            // the catch below logs it.
            musicOriginalTime = Long.parseLong(
                    retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ex) {
            LogHelper.e("MvPreview", "MediaMetadataRetriever extractMetadata: ", ex);
        } finally {
            try {
                // Release runs even after a failed read; if release itself fails, the error is
                // logged, not thrown.
                retr.release();
            } catch (Exception e) {
                LogHelper.e("MvPreview", "MediaMetadataRetriever release: ", e);
            }
        }

    }


    /**
     * 音频解码器初始化
     */
    private void onCreateMediaPlayer() {
        if (mMvPlayer != null) {
            mMvPlayer.initAudio();
        }

    }

    /**
     * MV视频视频解码器初始化
     *
     * @param surface 输出视频到该界面
     */
    private void onCreateVideoDecoder(Surface surface) {
        String videoPath = mFolder + "merge.mp4";
        if (mMvPlayer != null) {
            mMvPlayer.initMvDecoder(videoPath, surface, this);
        }

    }

    public void modifyDataSource(String musicPath, long startTime, long endTime) {
        Log.e("MvPreview", "##--->modifyDataSource: music path: " +
                musicPath + " starttime: " + startTime + " endTime: " + endTime);
        // onStartRecord later passes these values to MvMediaRecorder, so recording uses the latest
        // selection.
        this.musicPath = musicPath;
        this.musicStartTime = startTime;
        this.musicEndTime = endTime;
        if (mMvPlayer != null) {
            mMvPlayer.updateResource(musicPath, startTime, endTime);
        }
    }

    @Override
    public void onDestroy() {
        if (mMvPlayer != null) {
            mMvPlayer.onDestroy();
            mMvPlayer.releaseAll();
            mMvPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Stops the music and the decoder so the player no longer feeds the video surface; the GL
     * objects are left to the caller (updateResource rebuilds them).
     */
    @Override
    protected void releasePlay() {
        mCurrentFrame = 0;
        // Unlike onPause, no deferred flags are set here, so only a prepared player or decoder is
        // stopped.
        if (mMvPlayer != null && isMediaPlayerPrepared) {
            mMvPlayer.pauseAudioQuick();
            mMvPlayer.cancleTimer();
            mMvPlayer.releaseAudioQuick();
        }
        if (mMvPlayer != null && codecPrepared) {
            mMvPlayer.stopCodec();
            mMvPlayer.releaseCodec();
            codecPrepared = false;
            setcodechasPrepared(codecPrepared);
        }
    }

    @Override
    public void onPause() {
        mCurrentFrame = 0;
        Log.e("MvPreview", "onPause: onPause codec--------->" +
                "codecPrepared: " + codecPrepared + " isNeedPause: " + isNeedPause +
                " isMediaPlayerPrepared: " + isMediaPlayerPrepared + " isNeedLaterPauseMusic: " + isNeedLaterPauseMusic);

        // If the decoder is still preparing, onPrepared sees isNeedPause and tears the decoder
        // down instead of starting it.
        if (!codecPrepared) {
            isNeedPause = true;
        }

        // In the same way, music that is not yet prepared is paused and released in
        // mediaPlayerHasStarted.
        if (!isMediaPlayerPrepared) {
            isNeedLaterPauseMusic = true;
        }
        if (mMvPlayer != null && isMediaPlayerPrepared) {
            // pause may run before prepare main thread over ,so need use boolean +pausequick.
            mMvPlayer.pauseAudioQuick();
            mMvPlayer.cancleTimer();
            mMvPlayer.releaseAudioQuick();
            isNeedLaterPauseMusic = false;
        }
        // 解码器已准备好时停止并释放
        if (mMvPlayer != null && codecPrepared) {
            Log.e("MvPreview", "onPause: onPause codec****************>"+isNeedPause);
            mMvPlayer.stopCodec();
            mMvPlayer.releaseCodec();
            codecPrepared = false;
            setcodechasPrepared(codecPrepared);
            isNeedPause = false;
        }
        super.onPause();
    }

    /**
     * 暂停
     */
    @Override
    public void onPausePlay() {
        LogHelper.i("MvPreview", "onPausePlay Mv");
        Log.e("MvPreview", "--->onPausePlay1 ");
        if (mMvPlayer != null) {
            Log.e("MvPreview", "--->onPausePlay2 ");
            mEnablePlayMv = false;
            // The decoder is stopped, not paused; onStartPlay resumes through startAvailable and
            // startAudio.
            mMvPlayer.stopCodec();
            mMvPlayer.pauseAudio();
        }
    }

    @Override
    public void onPrepared() {
        Log.e("MvPreview", "codec ----> ########################onPrepared: " + isNeedPause);
        // A pause arrived during preparation, so everything is stopped and released, codecPrepared
        // stays false, and the flag is cleared for the next start.
        if (isNeedPause) {
            if (mMvPlayer != null) {
                //停止音频和解码器
                mMvPlayer.pauseAudio();
                mMvPlayer.cancleTimer();
                mMvPlayer.releaseAudio();
                mMvPlayer.stopCodec();
                mMvPlayer.releaseCodec();
            }
            isNeedPause = false;
        } else {
            setcodechasPrepared(true);
            codecPrepared = true;
            mVideoWidth = mMvPlayer.getWidth();
            mVideoHeight = mMvPlayer.getHeight();
            LogHelper.d("MvPreview", "onCreateVideoDecoder sucess! video width = " + mVideoWidth + " video height = " + mVideoHeight);
            //开始解码
            if (mEnablePlayMv && !isNeedPause) {
                // Decoding starts here only if no onPausePlay came in meanwhile; otherwise
                // onStartPlay starts it.
                mMvPlayer.startAvailable();
            }
        }
    }

    /**
     * 开始
     */
    @Override
    public void onStartPlay() {
        LogHelper.i("MvPreview", "onStartPlay Mv");
        Log.e("MvPreview", "--->onStartPlay1 ");
        if (mMvPlayer != null) {
            Log.e("MvPreview", "--->onStartPlay2 ");
            mEnablePlayMv = true;
            mMvPlayer.startAvailable();
            mMvPlayer.startAudio();
        }
    }

    @Override
    protected void updateFrameProgress() {
        if (!codecPrepared) {
            return;
        }
        if (mMvPlayer != null) {
            sleepTime = (long) mMvPlayer.getperFrameTime();
            //获取当前进度
            mMvPlayer.calculateCurrentFrame();
            // Duration divided by the frame time, minus one. For example, 10000 with a frame time
            // of 40 gives 250 - 1 = 249.
            movieTotalCount = (int) (mVideoDuration / mMvPlayer.getperFrameTime() - 1);
        }
        if (mOnDisplayListener != null) {
            // Progress is a percentage: frame 124 of 249 gives 124 / 249 * 100, about 49.8.
            float i = mCurrentFrame;
            float v = i / movieTotalCount;
            float process = v * 100;
            mOnDisplayListener.updateProgress(process);
        }
    }

    /**
     * Frame count used for progress and for the sleep-time window. It stays 0 until
     * updateFrameProgress runs with a prepared decoder.
     */
    int movieTotalCount;


    @Override
    public void setCurrentFramePts(long moviewPtsCurrent, int lastDrawedFrameIndex) {
        // The frame time is scaled by 1000 to match the timestamp. For example, pts 2000000 with a
        // frame time of 40 gives 2000000 / 40000 = 50, minus lastDrawedFrameIndex.
        mCurrentFrame = (int) (moviewPtsCurrent / (long) (mMvPlayer.getperFrameTime() * 1000)) - lastDrawedFrameIndex;
        // The sleep time is recomputed only away from the first and last five frames.
        if ((mCurrentFrame > 5) && (mCurrentFrame < movieTotalCount - 5)) {
            // 统计法
            mMvPlayer.getSleepTime(moviewPtsCurrent);
        }
        // 播放到第3帧时重新开始音频
        if (mCurrentFrame == 3 && preFrameCount == 2) {
            // Fires only when the previous call saw index 2 and this call sees 3.
            if (mMvPlayer != null) {
                mMvPlayer.reStartAudio();
            }
        }
        preFrameCount = mCurrentFrame;
        this.moviewPtsCurrent = moviewPtsCurrent;
    }

    @Override
    protected void setVideoSurface(Surface surface) {
        LogHelper.i("MvPreview", "set video surface");
        //初始化音频
        onCreateMediaPlayer();
        // Audio is set up before the decoder; decoder readiness arrives later through onPrepared.
        onCreateVideoDecoder(surface);
    }

    @Override
    protected void sleepTime() {
        try {
            // A negative value skips the sleep, and an interrupt is printed, not rethrown.
            if (sleepTime >= 0) {
                Thread.sleep(sleepTime);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStartRecord() {
        onStartRecord(true);
    }

    @Override
    public void onStartRecord(boolean useTargetSource) {
        if (mRecording) {
            LogHelper.e("MvPreview", "Recording = " + mRecording);
            return;
        }
        //停止播放
        if (useTargetSource) {
            // Only the decoder and its timer stop here; onStopRecord later restarts audio and
            // decoding.
            if (mMvPlayer != null) {
                mMvPlayer.stopCodec();
                mMvPlayer.cancleTimer();
            }
        }

        LogHelper.e("MvPreview", "onStartRecord");
        //开始录制
        if (null == mMvMediaRecorder) {
            // Set before the recorder is built, so a repeat call returns early.
            mRecording = true;
            Log.e("MvPreview", "onStartRecord: music: " + musicPath + " startTime: " + musicStartTime + " endTime: " + musicEndTime + " sourceTime: " + musicOriginalTime);
            // The recorder gets the music path and trim range last stored by modifyDataSource,
            // plus bg.mp3's original duration; its player callbacks only log.
            mMvMediaRecorder = new MvMediaRecorder(mContext, mFolder, musicPath, musicStartTime, musicEndTime, musicOriginalTime, mBitmaps, new OnMvListener() {
                @Override
                public void onPlayerPrepared() {
                    Log.e("MvPreview", "onPlayerPrepared: ##----> mvPreviewlmpM!");
                }

                @Override
                public void onPlayerReleased() {
                    Log.e("MvPreview", "onPlayerReleased: ##----> mvPreviewlmpM!");
                }
            });
            mMvMediaRecorder.setRecordListener(mRecordListener);
            mMvMediaRecorder.startRecorder();
        }
    }


    /**
     * Ends recording like onStopRecord, but leaves playback stopped.
     */
    public void onStopR_test() {
        LogHelper.i("MvPreview", "onStopRecord");
        if (null != mMvMediaRecorder) {
            mMvMediaRecorder.stopRecorder();
            mMvMediaRecorder = null;
        }
        mRecording = false;

    }

    @Override
    public void onStopRecord() {
        LogHelper.i("MvPreview", "onStopRecord");
        if (null != mMvMediaRecorder) {
            mMvMediaRecorder.stopRecorder();
            mMvMediaRecorder = null;
        }
        mRecording = false;
        if (mMvPlayer != null) {
            //开始解码
            mMvPlayer.reStartAudio();
            mMvPlayer.startAvailable();
        }
    }

    private static int mMediaPlayerCount;
    /**
     * Always bg.mp3's duration as measured in the constructor, even after modifyDataSource picks
     * other music.
     */
    public long getMusicOriginalTime() {
        return musicOriginalTime;
    }

    /**
     * Always the folder's bg.mp3, whatever music was selected later.
     */
    public String getOriginalMusicPath() {
        return mFolder + "bg.mp3";
    }
}
