/*
 * Plays the MV video and its background music on a single urgent-audio-priority HandlerThread. The
 * thread owns an MvVideoDecoder and a MediaPlayer. Public methods only post messages, and
 * handleMessage does the work on this thread, so calls to the decoder and player run in queue
 * order. Callers initialise audio and the decoder, start the decoder, then request frames with
 * calculateCurrentFrame, and finish with onDestroy. If the trimmed music range is shorter than the
 * full length, a PlayerTimer loops that range and audio-video sync is turned off. Otherwise
 * getSleepTime feeds each video PTS into calculateAudioAndVedioTime, which reports an adjusted
 * frame delay through ICalcuTimeHandler.
 */
package com.galviza.lannetro.mv.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.galviza.lannetro.mv.decoder.MvVideoDecoder;
import com.galviza.lannetro.mv.decoder.OnDecodeListener;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.media.utils.FileUtil;

import java.io.IOException;

public class MvPlayer extends HandlerThread implements Handler.Callback {

    private static final String TAG = "MvPlayer";
    private MvVideoDecoder mVideoDecoder;
    private MediaPlayer mPlayer;
    private Context mContext;
    private OnDecodeListener mListener;
    private final Handler mHandler;
    private String moviePath;
    private Surface mSurface;
    private int mVideoWidth;
    private int mVideoHeight;
    private String musicPath;
    private long musicStartTime;
    private long musicEndTime;
    // 添加通知器
    private ICalcuTimeHandler timeHandler;
    /**
     * Volatile because reStartAudio reads it on the caller's thread, while it is created in the
     * prepared callback and cleared on the handler thread.
     */
    private volatile PlayerTimer playerTimer;
    /**
     * Full music length taken from the constructor. updateResource never changes it, so onPrepared
     * can compare the trimmed range against it.
     */
    private long musicOriginalTime;
    private MediaPlayerStateListener mediaPlayerStateListener;
    /**
     * Latest video PTS from getSleepTime. calculateAudioAndVedioTime compares it against the
     * player position in milliseconds multiplied by 1000.
     */
    private volatile long movieTimePts;

    public MvPlayer(String musicPath,
                    long musicEndTime,
                    Context mContext,
                    ICalcuTimeHandler timeHandler,
                    MediaPlayerStateListener mediaPlayerStateListener) {
        // audio init
        super(TAG, Process.THREAD_PRIORITY_URGENT_AUDIO);
        // The thread must be started before getLooper, which returns null for an unstarted thread
        // and otherwise waits until the looper exists.
        start();
        mHandler = new Handler(getLooper(), this);
        this.mContext = mContext;
        this.musicPath = musicPath;
        // The start is 0 and the end equals the original length, so no loop timer is built until
        // updateResource narrows the range.
        this.musicStartTime = 0L;
        this.musicEndTime = musicEndTime;
        this.musicOriginalTime = musicEndTime;
        this.timeHandler = timeHandler;
        this.mediaPlayerStateListener = mediaPlayerStateListener;
    }

    private float perFrameTime = 0;
    // 默认每帧时长（毫秒）
    private final float FRAMETIME = 66.0f;
    /**
     * Cleared in onPrepared when a loop timer plays a sub-range. While it is false, sync reports
     * stop and music completion restarts playback.
     */
    private boolean audio_movie_syn = true;

    /**
     * Example with a per-frame time of 40: a diff between 40000 and 80000 (exclusive) gives
     * 40*17/20 = 34. A diff of -40000 or less gives 40*26/25 = 41 after integer division. A diff
     * of 80000 or more gives 0. Any other diff, including exactly 40000, leaves 40 unchanged.
     */
    private void calculateAudioAndVedioTime() {
        if (!audio_movie_syn || mVideoDecoder == null || mPlayer == null) {
            return;
        }
        // The float frame time is cast to long, so a fraction is dropped, for example 66.7 becomes
        // 66.
        long time = (long) mVideoDecoder.getperFrameTime();
        long diffTime = 0;

        // A positive diff means the music position is ahead of the video PTS; the extra 1000 is
        // subtracted before comparing.
        diffTime = mPlayer.getCurrentPosition() * 1000 - 1000 - movieTimePts;

        if (diffTime > time * 1000 && diffTime < 2 * time * 1000) {
            time = (time * 17 / 20);
        } else if (diffTime <= -time * 1000) {
            time = (time * 26 / 25);
        } else if (diffTime >= 2 * time * 1000) {
            time = 0;
        }
        if (timeHandler != null) {
            timeHandler.calcuAudioVedioSynTime(time);
        }
    }

    /**
     * 音频初始化
     */
    public void initAudio() {
        if (mHandler != null) {
            Message.obtain(mHandler, MSG_AUDIO_INIT).sendToTarget();
        }
    }

    /**
     * 视频MV 初始化
     */
    public void initMvDecoder(String moviePath, Surface surface, OnDecodeListener listener) {
        this.moviePath = moviePath;
        this.mSurface = surface;
        this.mListener = listener;
        Message.obtain(mHandler, MSG_CODEC_INIT).sendToTarget();
    }

    /**
     * 开始 MV 渲染
     */
    public void startAvailable() {
        if (mHandler != null) {
            Message.obtain(mHandler, MSG_CODEC_START).sendToTarget();
        }
    }

    /**
     * 计算视频帧 时间
     */
    public void calculateCurrentFrame() {
        if (mHandler != null) {
            // Removing pending requests first keeps at most one calculate message queued, so
            // bursts of frame requests collapse into one.
            mHandler.removeMessages(MSG_CODEC_CALCULATE);
            Message.obtain(mHandler, MSG_CODEC_CALCULATE).sendToTarget();
        }
    }

    /**
     * 停止 MV 渲染
     */
    public void stopCodec() {
        if (mHandler != null) {
            Message.obtain(mHandler, MSG_CODEC_STOP).sendToTarget();
            // Removal runs after stop is posted, so calculate requests queued before the stop are
            // dropped too.
            mHandler.removeMessages(MSG_CODEC_CALCULATE);
        }
    }

    /**
     * 释放MV 资源
     */
    public void releaseCodec() {
        if (mHandler != null) {
            Message.obtain(mHandler, MSG_CODEC_RELEASE).sendToTarget();
        }
    }

    /**
     * 释放音频资源
     */
    public void releaseAudio() {
        if (mHandler != null) {
            Message.obtain(mHandler, MSG_AUDIO_RELEASE).sendToTarget();
        }
    }

    /**
     * 暂停 音频
     */
    public void pauseAudio() {
        if (mHandler != null) {
            Message.obtain(mHandler, MSG_AUDIO_PAUSE).sendToTarget();
        }
    }

    /**
     * 重新开始 音频
     */
    public void reStartAudio() {
        if (mHandler != null) {
            // With a loop timer, reset and start are posted in that order. Without one, the player
            // seeks to musicStartTime and starts.
            if (playerTimer != null) {
                Message.obtain(mHandler, MSG_AUDIO_RESET_PLAYTIMER).sendToTarget();
                Message.obtain(mHandler, MSG_AUDIO_START_PLAYTIMER).sendToTarget();
            } else {
                Message.obtain(mHandler, MSG_AUDIO_RESTART).sendToTarget();
            }
        }

    }

    public void startAudio() {
        if (mHandler != null) {
            Message.obtain(mHandler, MSG_AUDIO_START).sendToTarget();
        }
    }

    public void resetTimer() {
        if (mHandler != null) {
            Message.obtain(mHandler, MSG_AUDIO_RESET_PLAYTIMER).sendToTarget();
        }
    }

    public void cancleTimer() {
        if (mHandler != null) {
            Message.obtain(mHandler, MSG_AUDIO_CANCLE_PLAYTIMER).sendToTarget();
        }
    }

    public void onDestroy() {
        if (mHandler != null) {
            // Pending work is discarded; the timer is cancelled and the player and decoder are
            // released before the thread exits.
            mHandler.removeCallbacksAndMessages(null);
            // These posts come after the queue is cleared so they are not removed, and quitSafely
            // still runs messages already due before the loop exits.
            cancleTimer();
            releaseCodec();
            releaseAudio();
            mHandler.getLooper().quitSafely();
        }
    }

    /**
     * Writes the fields directly without re-preparing the player. The next onPrepared and
     * restartMediaPlayer's seek read the new values.
     */
    public void updateResource(String musicPath, long musicStartTime, long musicEndTime) {
        this.musicPath = musicPath;
        this.musicStartTime = musicStartTime;
        this.musicEndTime = musicEndTime;
    }

    public int getWidth() {
        // Returns -1 until initCodec has created the decoder, or after release has cleared it.
        int width = -1;
        if (mVideoDecoder != null) {
            width = mVideoDecoder.getWidth();
        } else {
            Log.e(TAG, "getWidth:  mVideoDecder is null!");
        }
        return width;
    }

    public int getHeight() {
        int height = -1;
        if (mVideoDecoder != null) {
            height = mVideoDecoder.getHeight();
        } else {
            Log.e(TAG, "getHeight:  mVideoDecder is null!");
        }
        return height;
    }

    public float getperFrameTime() {
        float perFrameTime;
        if (mVideoDecoder != null) {
            perFrameTime = mVideoDecoder.getperFrameTime();
        } else {
            // Falls back to 66 ms when no decoder exists yet.
            perFrameTime = FRAMETIME;
        }

        return perFrameTime;
    }

    public interface ICalcuTimeHandler {
        /**
         * 计算音视频播放时间回调
         */
        void calcuAudioVedioSynTime(long time);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUDIO_INIT:
                onCreateMediaPlayer();
                break;
            case MSG_AUDIO_RESTART:
                restartMediaPlayer();
                break;
            case MSG_AUDIO_PAUSE:
                pauseMusic();
                break;
            case MSG_AUDIO_RELEASE:
                releasePlayer();
                break;
            case MSG_AUDIO_START:
                startMediaPlayer();
                break;
            case MSG_CODEC_INIT:
                initCodec();
                break;
            case MSG_CODEC_START:
                startAvailableFrame();
                break;
            case MSG_CODEC_STOP:
                stopCodecn();
                break;
            case MSG_CODEC_CALCULATE:
                calculateFrame();
                break;
            case MSG_CODEC_RELEASE:
                release();
                break;
            case MSG_AUDIO_VEDIO_SYN:
                calculateAudioAndVedioTime();
                break;
            case MSG_AUDIO_RESET_PLAYTIMER:
                resetPlayerTimer();
                break;
            case MSG_AUDIO_CANCLE_PLAYTIMER:
                cancelPlayerTimer();
                break;
            case MSG_AUDIO_START_PLAYTIMER:
                startPlayerTimer();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; a plain Handler does
        // nothing there.
        return false;
    }

    private void resetPlayerTimer() {
        if (playerTimer != null) {
            playerTimer.setReset(true);
        }
    }

    private void cancelPlayerTimer() {
        if (playerTimer != null) {
            playerTimer.cancel();
            // After cancel the field is nulled, so reStartAudio falls back to a plain restart and
            // startPlayerTimer does nothing.
            playerTimer = null;
        }
    }

    private void startPlayerTimer() {
        if (playerTimer != null) {
            playerTimer.start();
        }
    }

    public void getSleepTime(long movieTimePts) {
        // Each call posts its own sync message, and each handled message uses the latest stored
        // PTS.
        this.movieTimePts = movieTimePts;
        if (mHandler != null) {
            Message.obtain(mHandler, MSG_AUDIO_VEDIO_SYN).sendToTarget();
        }
    }

    private void onCreateMediaPlayer() {
        // Created on this looper thread, so MediaPlayer delivers onPrepared and onCompletion to
        // this same thread. If initialisation fails with IOException, the player is released and
        // nulled, so later audio messages do nothing.
        mPlayer = new MediaPlayer();
        try {
            initMusicPlayer();
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    private void restartMediaPlayer() {
        if (mPlayer != null) {
            // musicStartTime is in milliseconds and is cast to int for seekTo.
            mPlayer.seekTo((int) musicStartTime);
            mPlayer.start();
        }
    }

    private void release() {
        if (mVideoDecoder != null) {
            mVideoDecoder.release();
            mVideoDecoder = null;
        }
    }

    /**
     * Shares the object lock with pauseMusic, which pauseAudioQuick can call from another thread,
     * so a pause cannot fall between release and nulling.
     */
    private synchronized void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void stopCodecn() {
        if (mVideoDecoder != null) {
            mVideoDecoder.stop();
        }
    }

    private void calculateFrame() {
        if (mVideoDecoder != null) {
            mVideoDecoder.calculateCurrentFrame();
        }
    }

    private void startAvailableFrame() {
        if (mVideoDecoder != null) {
            // The first frame is computed right after start, without waiting for a calculate
            // request.
            mVideoDecoder.start();
            mVideoDecoder.calculateCurrentFrame();
        }
    }

    private synchronized void pauseMusic() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    private void startMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    /**
     * onPrepared fires only after prepare returns true. A failed prepare leaves the decoder
     * assigned and only logs. Any exception, including one from the constructor, is printed and
     * swallowed.
     */
    private void initCodec() {
        try {
            mVideoDecoder = new MvVideoDecoder(mSurface, moviePath, mListener);
            if (!mVideoDecoder.prepare()) {
                LogHelper.e(TAG, "VideoDecoder prepare error !!!");
                return;
            }
            mVideoWidth = mVideoDecoder.getWidth();
            mVideoHeight = mVideoDecoder.getHeight();
            perFrameTime = getperFrameTime();
            LogHelper.d(TAG, "video width = " + mVideoWidth + " video height = " + mVideoHeight);
            mListener.onPrepared();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMusicPlayer() throws IOException {
        if (mPlayer != null) {
            // The data source is set only when the file exists, and prepareAsync runs only then.
            if (FileUtil.isFileExists(musicPath)) {
                // reset is called before setDataSource so the player can take a new source when
                // audio is initialised again.
                mPlayer.reset();
                mPlayer.setDataSource(musicPath);
            }
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mediaPlayerStateListener != null) {
                        mediaPlayerStateListener.mediaPlayerHasPrepared();
                    }
                    if (mPlayer != null) {
                        // 初始就不循环播放了，若需要循环播放，在起时间起始时间位置定时器回调中重新 start 即可
                        mPlayer.setLooping(false);
                        Log.e(TAG, "----onPrepared: onPrepared: " + musicStartTime + " musicEndTime: " + musicEndTime + " musicOriginalTime: " + musicOriginalTime);
                        // Example: original length 30000 with range 5000..20000 gives 15000 <
                        // 30000, so sync turns off and a loop timer is built. The full range
                        // 0..30000 is not smaller, so sync stays on and any timer is cancelled.
                        if ((musicEndTime - musicStartTime) < musicOriginalTime) {
                            Log.e(TAG, "onPrepared: ++++musicEndTime - musicStartTime < musicOriginalTime");
                            audio_movie_syn = false;
                            // 或启动循环定时器
                            playerTimer = new PlayerTimer(musicStartTime, musicEndTime, mPlayer, new PlayerTimer.ICountDownHandler() {

                                @Override
                                public void onRestartPlayer() {
                                    Log.e(TAG, "onRestartPlayer: !!!!!!!!!!!!!!!!!!!");
                                    restartMediaPlayer();
                                    if (mediaPlayerStateListener != null) {
                                        mediaPlayerStateListener.mediaPlayerHasStarted();
                                    }
                                }
                            });

                        } else {
                            Log.e(TAG, "onPrepared: ++++musicEndTime: " + musicStartTime + " musicEndTime: " + musicEndTime + " musicOriginalTime: " + musicOriginalTime);
                            audio_movie_syn = true;
                            if (playerTimer != null) {
                                cancelPlayerTimer();
                                playerTimer = null;
                            }

                        }
                    }
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When a loop timer owns playback, reaching the end of the music restarts it
                    // from musicStartTime.
                    if (!audio_movie_syn) {
                        restartMediaPlayer();
                    }
                }
            });
            // If the file is missing, nothing is prepared, no prepared callback fires, and the
            // sync flag keeps its earlier value.
            if (FileUtil.isFileExists(musicPath)) {
                mPlayer.prepareAsync();
            }
        }
    }

    public void releaseAll() {
        // Clears references only; onDestroy has already queued the release of the player and decoder.
        mContext = null;
        moviePath = null;
        mSurface = null;
        mListener = null;
    }

    /**
     * Requires a decoder, meaning after initCodec and before release.
     */
    public int getMovieFps() {
        return mVideoDecoder.getMovieFps();
    }

    public long getMusicOriginalTime() {
        return musicOriginalTime;
    }

    /**
     * Message codes for handleMessage. Only distinctness matters; the numeric order carries no
     * meaning.
     */
    private static final int MSG_AUDIO_INIT = 0;
    private static final int MSG_AUDIO_RESTART = 1;
    private static final int MSG_AUDIO_PAUSE = 2;
    private static final int MSG_AUDIO_RELEASE = 3;
    private static final int MSG_AUDIO_RESET_PLAYTIMER = 4;
    private static final int MSG_AUDIO_CANCLE_PLAYTIMER = 5;
    private static final int MSG_AUDIO_START_PLAYTIMER = 6;
    private static final int MSG_AUDIO_START = 7;
    private static final int MSG_CODEC_INIT = 8;
    private static final int MSG_CODEC_START = 9;
    private static final int MSG_CODEC_CALCULATE = 10;
    private static final int MSG_CODEC_STOP = 11;
    private static final int MSG_CODEC_RELEASE = 12;
    private static final int MSG_AUDIO_VEDIO_SYN = 13;

    public void pauseAudioQuick() {
        // Runs the pause directly on the caller's thread instead of queueing it, so it takes
        // effect ahead of pending messages.
        pauseMusic();
    }

    public void releaseAudioQuick() {
        // Posts the same message as releaseAudio, so the release still waits its turn in the
        // queue.
        releaseAudio();
    }

}
