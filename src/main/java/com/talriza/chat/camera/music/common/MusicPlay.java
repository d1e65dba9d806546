/*
 * Plays an audio file in a repeating window. playWithRetries resets the MediaPlayer, starts it at
 * startPos and posts resumeRunnable on a worker thread. That runnable seeks back to startPosition
 * and restarts each time a window of duration ms ends. pause records how far into the window
 * playback got and cancels the loop, and resume starts the player again and reposts the loop for
 * the rest of the window. A failed setup is retried every 300 ms on the worker thread while the
 * retry count lasts, and release, which frees both the thread and the player, must be the last
 * call.
 */
package com.talriza.chat.camera.music.common;

import android.media.MediaPlayer;

import app.storage2.HandlerThreadManager;

public class MusicPlay {
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Length of one loop window in ms. It stays 15000 until playWithRetries receives a positive
     * duration.
     */
    private int duration = 15 * 1000;
    private int startPosition;
    private int pausedPosition;

    public boolean paused;
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            mediaPlayer.seekTo(startPosition);
            mediaPlayer.start();
            // Reposts itself, so the window repeats until pause, reset, release or a new play
            // removes it.
            handler.postDelayed(this, duration);
        }
    };
    private final HandlerThreadManager.WorkerThread handler = HandlerThreadManager.getInstance().obtainThread("musicplay");
    private Runnable retryRunnable;

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean pause() {
        if (mediaPlayer.isPlaying()) {
            handler.removeCallbacks(resumeRunnable);
            // Offset inside the current window. For example, position 12000 with startPosition
            // 5000 gives 7000.
            pausedPosition = mediaPlayer.getCurrentPosition() - startPosition;
            mediaPlayer.pause();
            paused = true;
            return true;
        } else {
            return false;
        }
    }

    public void release() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loop is removed before the worker thread is released, so no pending run touches the
        // player after it is freed.
        handler.removeCallbacks(resumeRunnable);
        handler.release();
        mediaPlayer.release();
    }

    public void reset() {
        handler.removeCallbacks(resumeRunnable);
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the player returns to idle even when stop throws.
            mediaPlayer.reset();
        }
    }

    public boolean resume() {
        if (paused) {
            mediaPlayer.start();
            // Any loop still queued is removed first, so only one stays pending.
            handler.removeCallbacks(resumeRunnable);
            // With duration 15000 and pausedPosition 7000, the next loop fires after 8000 ms, at
            // the window's end.
            handler.postDelayed(resumeRunnable, (duration - pausedPosition));
            paused = false;
            return true;
        } else {
            return false;
        }
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * @param path        音乐路径
     * @param startPos    开始播放位置 单位毫秒
     * @param duration    播放时长  单位毫秒
     * @param maxRetryNum 最大重试次数
     */
    public void playWithRetries(final String path, int startPos, String name, int duration, int maxRetryNum) {
        // A count below 0 ends the retries. play passes 100, so counts 100 down to 0 give up to
        // 101 attempts.
        if (maxRetryNum < 0) {
            return;
        }
        try {
            // Pending loops and retries from an earlier call are cancelled so they cannot restart
            // the old file over this one.
            handler.removeCallbacks(resumeRunnable);
            if (retryRunnable != null) {
                handler.removeCallbacks(retryRunnable);
            }
            startPosition = startPos;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            mediaPlayer.seekTo(startPos);
            mediaPlayer.start();
            // Stored as the length played from startPos. For example, duration 30000 with startPos
            // 5000 gives 30000. A duration of 0 or less keeps the previous value.
            this.duration = (int) (duration > 0 ? duration : this.duration);
            handler.postDelayed(resumeRunnable, this.duration);
        } catch (Exception e) {
            e.printStackTrace();
            // The retry keeps the original arguments. It is stored so the next call can cancel it.
            retryRunnable = () -> retryPlay(path, startPos, name, duration, maxRetryNum);
            handler.postDelayed(retryRunnable, 300);
        }
    }

    private void retryPlay(final String path, int startPos, String name, int duration, int maxRetryNum) {
        playWithRetries(path, startPos, name, duration, maxRetryNum - 1);
    }

    public void play(final String path, int startPos, String name, int duration) {
        playWithRetries(path, startPos, name, duration, 100);
    }
}
