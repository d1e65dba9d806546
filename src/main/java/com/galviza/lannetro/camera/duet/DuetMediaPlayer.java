/*
 * Drives an ExoPlayer that loops the duet video together with a separate audio file while the user
 * records segments against it. Player state is touched only on a private HandlerThread, so each
 * control method posts a task there; only isPlaying waits for its answer. onResume builds the
 * player and onPause tears it down while keeping its position, and the decode Surface arrives
 * separately through initMediaPlayer. mSeekToList holds one position per stopped segment, which
 * recording, playback and deletion consult, and onDestroy releases the player and quits the
 * thread.
 */
package com.galviza.lannetro.camera.duet;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.galviza.lannetro.effect.log.LogHelper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 合拍播放器
 */
public class DuetMediaPlayer extends AbstractPlayer implements OnPlayerControl {

    private SimpleExoPlayer mPlayer; //播放器
    /**
     * This is the player-thread copy of the Surface from AbstractPlayer, kept so
     * prepareMediaPlayer can attach it to a newly built player.
     */
    private Surface mVideoSurface;
    /**
     * One entry per finished recording segment: the player position when onStopRecord paused it.
     * It is only read and changed on the player thread.
     */
    private final ArrayList<Long> mSeekToList = new ArrayList<>();
    private Handler mPlayerHandler;
    /**
     * releaseMediaPlayer saves this position and prepareMediaPlayer seeks to it. It starts at 0
     * and is only touched on the player thread.
     */
    private long mCurrentPosition = 0;
    private final OnFirstFrameLister mOnFirstFrameLister;

    public DuetMediaPlayer(Builder builder) {
        super(builder);
        mOnFirstFrameLister = builder.onFirstFrameLister;
        //初始化播放器线程
        HandlerThread mPlayerThread = new HandlerThread("DuetPlayer");
        mPlayerThread.start();
        mPlayerHandler = new Handler(mPlayerThread.getLooper());
    }

    private void releaseHandler() {
        // Tasks already posted still run, then the looper quits. Afterwards the Runnable overload
        // posts nothing and the Callable overload throws.
        if (mPlayerHandler != null) {
            // The local copy lets the posted task reach the handler after the field is cleared.
            // Removing callbacks inside that task drops anything queued behind it.
            Handler handler = mPlayerHandler;
            handler.post(() -> {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quitSafely();
            });
            mPlayerHandler = null;
        }
    }

    private void runOnPlayerThread(Runnable task) {
        // After onDestroy the handler is null and the task is dropped without running.
        if (mPlayerHandler != null) {
            mPlayerHandler.post(task);
        }
    }

    @Override
    protected void initMediaPlayer(Surface videoSurface) {
        // The surface is kept and also given to any player built later while it is still valid.
        LogHelper.i(TAG, "init media player");

        runOnPlayerThread(() -> {
            mVideoSurface = videoSurface;
            // If no player exists yet, prepareMediaPlayer attaches the stored surface when it
            // builds one.
            if (mPlayer != null) {
                mPlayer.setVideoSurface(videoSurface);
            }
        });
    }

    @Override
    public boolean isPlaying() {
        try {
            FutureTask<Boolean> booleanFutureTask = runOnPlayerThread(() -> {
                if (mPlayer != null) {
                    return mPlayer.isPlaying();
                }
                return false;
            });
            // The caller blocks for up to 100 ms. A timeout, an interruption or a failed post all
            // land in the catch and report false.
            return booleanFutureTask.get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogHelper.i(TAG, "isPlaying");
        }
        return false;
    }

    @Override
    public void onDeleteLastVideo() {
        LogHelper.i(TAG, "onDeleteLastVideo");

        runOnPlayerThread(() -> {
            if (mPlayer == null) {
                return;
            }
            if (mSeekToList.isEmpty()) {
                return;
            }
            // Deleting the only segment returns to the state before recording. The list is empty
            // again, so onStartPlay works, and repeat mode 2, ExoPlayer's REPEAT_MODE_ALL, is
            // restored as prepareMediaPlayer sets it.
            if (mSeekToList.size() == 1) {
                mSeekToList.clear();
                //只录制一段，seekto 0
                mPlayer.seekTo(0);
                //恢复循环播放
                mPlayer.setRepeatMode(2);
                return;
            }
            // The target is the previous segment's end: for [2000, 5000, 9000] it seeks
            // to 5000 and drops 9000.
            int index = mSeekToList.size() - 1;
            long seekTo = mSeekToList.get(index - 1);
            mSeekToList.remove(index);

            mPlayer.seekTo(seekTo);
        });
    }

    @Override
    public void onDestroy() {
        LogHelper.i(TAG, "onDestroy");
        // The player is released and the list cleared on the player thread before it quits.
        releaseMediaPlayer();
        runOnPlayerThread(mSeekToList::clear);
        releaseHandler();
    }


    @Override
    public void onPause() {
        LogHelper.i(TAG, "onPause");
        // Releasing the player keeps mCurrentPosition, so onResume continues from the same point.
        releaseMediaPlayer();
    }

    @Override
    public void onResume() {
        LogHelper.i(TAG, "onResume");
        // The player is built only here, so nothing plays before the first onResume.
        prepareMediaPlayer();
    }

    @Override
    public void onStartPlay() {
        LogHelper.i(TAG, "onStartPlay");
        // Free playback is refused once any segment is recorded; this check runs on the player
        // thread.
        runOnPlayerThread(() -> {
            if (!mSeekToList.isEmpty()) {
                LogHelper.e(TAG, "onStartPlay error");
                return;
            }
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(true);
            }
        });
    }

    @Override
    public void onStartRecord() {
        LogHelper.i(TAG, "onStartRecord");
        runOnPlayerThread(() -> {
            if (mPlayer != null) {
                // Later segments continue from wherever the last onStopRecord or onDeleteLastVideo
                // left the position. Repeat mode 1, ExoPlayer's REPEAT_MODE_ONE, replaces the
                // looping mode while recording.
                if (mSeekToList.isEmpty()) {
                    //播放第一段录制的video，seekto 0
                    mPlayer.seekTo(0);
                }
                mPlayer.setPlayWhenReady(true);
                //动态切换RepeatMode
                mPlayer.setRepeatMode(1);
            }
        });
    }

    @Override
    public void onStopPlay() {
        LogHelper.i(TAG, "onStopPlay");
        runOnPlayerThread(() -> {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(false);
            }
        });
    }

    @Override
    public void onStopRecord() {
        LogHelper.i(TAG, "onStopRecord");
        runOnPlayerThread(() -> {
            if (mPlayer != null) {
                // Pausing before reading the position makes the stored value the point the next
                // segment resumes from; for example, stopping at 5000 ms appends 5000.
                mPlayer.setPlayWhenReady(false);
                //暂停播放后，得到seekTo的位置
                long position = mPlayer.getCurrentPosition();
                LogHelper.i(TAG, "position: " + position);
                mSeekToList.add(position);
            }
        });

    }

    /**
     * This returns the task so callers such as isPlaying can wait on its result.
     */
    private <T> FutureTask<T> runOnPlayerThread(Callable<T> callable) {
        FutureTask<T> tFutureTask = new FutureTask<>(callable);
        mPlayerHandler.post(tFutureTask);
        return tFutureTask;
    }

    private void prepareMediaPlayer() {
        runOnPlayerThread(() -> {
            // The guard keeps the existing player when onResume comes twice without an onPause.
            if (mPlayer != null) {
                return;
            }
            LogHelper.i(TAG, "prepareMediaPlayer");
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext);
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mVideoPath));
            MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mAudioPath));
            // Merging gives one timeline with the video track from mVideoPath and the audio from
            // mAudioPath, so both play together.
            MediaSource mergedSource = new MergingMediaSource(videoSource, audioSource);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(mContext);

            //创建ExoPlayer
            mPlayer = new SimpleExoPlayer.Builder(mContext).setTrackSelector(trackSelector).build();
            // Mode 2 is ExoPlayer's REPEAT_MODE_ALL, so the merged item loops until onStartRecord
            // switches the mode.
            mPlayer.setRepeatMode(2);
            mPlayer.setMediaSource(mergedSource);
            // onReleaseGL may already have released the surface; attaching is then skipped, and
            // initMediaPlayer supplies a new surface later.
            if (mVideoSurface != null && mVideoSurface.isValid()) {
                mPlayer.setVideoSurface(mVideoSurface);
            }
            mPlayer.addAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
                    LogHelper.i(TAG, "onRenderedFirstFrame");
                    if (null != mOnFirstFrameLister) {
                        mOnFirstFrameLister.onRenderedFirstFrame();
                    }
                }
            });
            // On the first build mCurrentPosition is 0; after an onPause it is where playback
            // stopped.
            mPlayer.prepare();
            //跳转到 mCurrentPosition
            mPlayer.seekTo(mCurrentPosition);
        });

    }

    private void releaseMediaPlayer() {
        runOnPlayerThread(() -> {
            LogHelper.i(TAG, "releaseMediaPlayer");
            if (mPlayer == null) {
                return;
            }
            if (mPlayer.isPlaying()) {
                mPlayer.setPlayWhenReady(false);
            }
            // The position is captured before stop and release so prepareMediaPlayer can seek back
            // to it.
            mCurrentPosition = mPlayer.getCurrentPosition();
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            LogHelper.i(TAG, "CurrentPosition: " + mCurrentPosition);
        });
    }

    @Override
    public int videoHeight() {
        // These return the combined output size set by setDuetMode, for example 540x960 in modes 2
        // to 4, not the source video's size.
        return mOutputHeight;
    }

    @Override
    public int videoWidth() {
        return mOutputWidth;
    }

    public static class Builder {
        public Context context;
        public String videoPath;
        public String audioPath;
        /**
         * Mode 0 falls into the 720x640 branch of setDuetMode.
         */
        public int duetMode = 0;
        public OnFirstFrameLister onFirstFrameLister;

        public Builder(Context context) {
            this.context = context;
        }

        public DuetMediaPlayer build() {
            // The constructor starts the player thread and reads videoPath's metadata at once, so
            // the paths should be set before build.
            return new DuetMediaPlayer(this);
        }

        public Builder setAudioPath(String audioPath) {
            this.audioPath = audioPath;
            return this;
        }

        public Builder setDuetMode(int duetMode) {
            this.duetMode = duetMode;
            return this;
        }

        public Builder setFirstFrameLister(OnFirstFrameLister lister) {
            this.onFirstFrameLister = lister;
            return this;
        }

        public Builder setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }
    }
}
