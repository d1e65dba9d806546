package com.rentevo.mvlibrary.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Hands out named worker threads, each with a handler, for the MV preview/render loops.
 */
public class HandlerManager {
    private static final HandlerManager INSTANCE = new HandlerManager();

    public static HandlerManager getInstance() {
        return INSTANCE;
    }

    /** A new worker thread named name, already started. */
    public ThreadHandle createHandle(String name) {
        return new ThreadHandle(name);
    }

    public ThreadHandle obtain(String name) {
        return createHandle(name);
    }

    /** A worker thread and its handler; quit() ends the thread after the queued work. */
    public static class ThreadHandle {
        private final HandlerThread thread;
        private final Handler handler;

        ThreadHandle(String name) {
            thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        public boolean post(Runnable r) {
            return handler.post(r);
        }

        public boolean postDelayed(Runnable r, long delayMillis) {
            return handler.postDelayed(r, delayMillis);
        }

        public void removeCallbacks(Runnable r) {
            handler.removeCallbacks(r);
        }

        public void quit() {
            thread.quitSafely();
        }
    }
}
