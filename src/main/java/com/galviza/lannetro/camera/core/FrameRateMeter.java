package com.galviza.lannetro.camera.core;

import android.os.SystemClock;

/**
 * Measures the preview's drawing rate: drawFrameCount is called once per drawn frame, and getFPS
 * gives the frames per second over the last full second measured (0 before the first second).
 */
public class FrameRateMeter {

    private static final long WINDOW_MS = 1000;

    private long mWindowStart;
    private int mFrames;
    private volatile float mFps;

    public void drawFrameCount() {
        long now = SystemClock.elapsedRealtime();
        if (mWindowStart == 0) {
            mWindowStart = now;
        }
        mFrames++;
        long elapsed = now - mWindowStart;
        if (elapsed >= WINDOW_MS) {
            mFps = mFrames * 1000f / elapsed;
            mFrames = 0;
            mWindowStart = now;
        }
    }

    public float getFPS() {
        return mFps;
    }
}
