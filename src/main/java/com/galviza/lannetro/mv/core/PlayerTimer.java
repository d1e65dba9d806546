/*
 * Reposts itself on a Handler every millisecond while running, and when a reset is flagged it
 * calls the registered ICountDownHandler's onRestartPlayer once before carrying on. start arms the
 * loop, setReset asks for one restart callback on the next tick, and cancel stops the loop and
 * drops both the player reference and the callback. The player is held weakly, so the timer does
 * not keep it alive.
 */
package com.galviza.lannetro.mv.core;

import android.media.MediaPlayer;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class PlayerTimer implements Runnable {
    private final WeakReference<MediaPlayer> mMediaPlayerReference;
    private boolean isRun;
    private long end;
    private PlayerTimer.ICountDownHandler timerHandler;
    private Handler handler;
    private boolean reset;

    public PlayerTimer(long start, long end, MediaPlayer mediaPlayer, PlayerTimer.ICountDownHandler handler) {
        this.end = end;
        this.timerHandler = handler;
        // The no-argument Handler binds to the constructing thread's Looper, so the timer must be
        // built on a thread that has one, and every run call happens there.
        this.handler = new Handler();
        this.mMediaPlayerReference = new WeakReference<>(mediaPlayer);
    }

    public void cancel() {
        this.isRun = false;
        this.mMediaPlayerReference.clear();
        this.timerHandler = null;
        this.handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (this.isRun) {
            // The reset branch posts again with no delay and returns, so the restart callback runs
            // alone on that tick.
            if (this.reset && this.timerHandler != null) {
                this.timerHandler.onRestartPlayer();
                this.reset = false;
                this.handler.post(this);
                return;
            }
            if (this.timerHandler != null && this.mMediaPlayerReference.get() != null) {
                long progress = this.mMediaPlayerReference.get().getCurrentPosition();
            }

            this.handler.postDelayed(this, 1L);
        }
    }

    public void start() {
        this.isRun = true;
        // Removing pending posts first keeps a single copy of this runnable queued even if start
        // is called twice.
        this.handler.removeCallbacks(this);
        this.handler.post(this);
    }

    public void setReset(boolean flag) {
        this.reset = flag;
    }

    public interface ICountDownHandler {
        void onRestartPlayer();
    }
}
