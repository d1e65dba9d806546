/*
 * Holds a fragment reference and nine output settings in final fields fixed at construction. Each
 * call to run passes these same values to RecordVideoFragment.notifyLayoutChange, so running it
 * again repeats the call with identical arguments.
 */
package com.talriza.chat.camera.recorder.activity.record;

/**
 * Runnable that forwards its captured values to RecordVideoFragment.notifyLayoutChange.
 */
public final class FragmentRunnable implements Runnable {
    public final RecordVideoFragment fragment;
    public final int codeRate;
    public final int outputWidth;
    public final int outputHeight;
    public final int frameRate;
    public final int gop;
    public final int mediaCodec;
    public final int videoQuality;
    public final int fps1;
    public final long transitionDurationMs;

    /**
     * Arguments are stored in the order notifyLayoutChange takes them. The fragment reference is
     * held for as long as the runnable is.
     */
    public FragmentRunnable(
            RecordVideoFragment fragment,
            int codeRate,
            int outputWidth,
            int outputHeight,
            int frameRate,
            int gop,
            int mediaCodec,
            int videoQuality,
            int fps1,
            long transitionDurationMs) {
        this.fragment = fragment;
        this.codeRate = codeRate;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.frameRate = frameRate;
        this.gop = gop;
        this.mediaCodec = mediaCodec;
        this.videoQuality = videoQuality;
        this.fps1 = fps1;
        this.transitionDurationMs = transitionDurationMs;
    }

    @Override
    public void run() {
        RecordVideoFragment.notifyLayoutChange(
                fragment, codeRate, outputWidth, outputHeight, frameRate, gop,
                mediaCodec, videoQuality, fps1, transitionDurationMs);
    }
}
