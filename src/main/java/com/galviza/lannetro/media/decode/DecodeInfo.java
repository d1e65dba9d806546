/*
 * Plain holder for a decoded track's duration, frame size and frame rate, built by
 * BaseDecoder.prepare and passed to the listener's onPrepared.
 */
package com.galviza.lannetro.media.decode;

public class DecodeInfo {

    /**
     * The unit depends on the producer: BaseDecoder stores milliseconds, but VideoDecoder
     * overwrites it with whole seconds, so video instances carry seconds and audio instances
     * milliseconds.
     */
    private long mDuration;

    private int mVideoWidth;

    private int mVideoHeight;

    private int mFps;


    /**
     * Values are stored as given, with no range checks, so zero width or fps from a decoder that
     * never set them passes straight through.
     */
    public DecodeInfo(long mDuration, int mVideoWidth, int mVideoHeight, int fps) {
        this.mDuration = mDuration;
        this.mVideoWidth = mVideoWidth;
        this.mVideoHeight = mVideoHeight;
        this.mFps = fps;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getFps() {
        return mFps;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public void setFps(int mFps) {
        this.mFps = mFps;
    }

    public void setVideoHeight(int mVideoHeight) {
        this.mVideoHeight = mVideoHeight;
    }

    public void setVideoWidth(int mVideoWidth) {
        this.mVideoWidth = mVideoWidth;
    }

    @Override
    public String toString() {
        return "DecodeInfo{" +
                "mDuration=" + mDuration +
                ", mVideoWidth=" + mVideoWidth +
                ", mVideoHeight=" + mVideoHeight +
                ", mFps=" + mFps +
                '}';
    }
}
