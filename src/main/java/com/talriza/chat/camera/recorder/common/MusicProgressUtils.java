/*
 * Lazily created singleton that drives a repeating tick on a worker thread named "musicProgress"
 * obtained from HandlerThreadManager. Each tick rewinds the player while it reports playing,
 * otherwise reads the weakly held listener, and then queues itself again 50 ms later. The loop
 * runs until stop removes the pending post or a tick throws.
 */
package com.talriza.chat.camera.recorder.common;

import com.talriza.chat.utils.BackgroundMusicPlayer;

import java.lang.ref.WeakReference;

import app.storage2.HandlerThreadManager;

public class MusicProgressUtils {


    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile MusicProgressUtils instance;

    /**
     * Weak so this long-lived singleton does not keep the listener's owner alive; get may return
     * null once the listener is collected.
     */
    private WeakReference<MusicProgressListener> listener;

    private BackgroundMusicPlayer player;

    private HandlerThreadManager.WorkerThread scheduler;

    private MusicProgressUtils(){

    }

    public static MusicProgressUtils getInstance() {

        if (instance == null) {
            synchronized (MusicProgressUtils.class) {
                if (null == instance) {
                    instance = new MusicProgressUtils();
                }
            }
        }

        return instance;
    }

    /**
     * Obtains the worker thread on first use and reuses it afterwards; each call queues one run of
     * progressTask after 50 ms.
     */
    private void scheduleNext() {
        if (scheduler == null) {
            scheduler = HandlerThreadManager.getInstance()
                    .obtainThread("musicProgress");
        }

        scheduler.postDelayed(progressTask, 50);
    }


    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // 循环定时
            try {
                if (player != null && player.isPlaying()) {
                    player.rewind();
                } else if (listener != null) {
                    MusicProgressListener l = listener.get();

                }

                // Rescheduling sits inside the try, so if an earlier step throws, the exception is
                // swallowed and no further tick is queued.
                scheduleNext();
            } catch (Exception e) {
            }
        }
    };


    /**
     * Removes only queued runs of progressTask; the worker thread is kept, so a later scheduleNext
     * reuses it.
     */
    public void stop() {
        if (scheduler != null) {
            scheduler.removeCallbacks(progressTask);
        }
    }



}
