/*
 * A mutable holder of video recording settings, filled through setters and read back through
 * getters. No setter checks its value, so zero, negative, odd or null values are stored as given.
 */
package com.galviza.lannetro.media.video;

import android.opengl.EGLContext;

import com.galviza.lannetro.media.model.SpeedMode;

/**
 * Settings of a video recording: output file, frame size, bit rate, the longest allowed length
 * (microseconds), the recording speed and the GL context the encoder shares with the preview.
 */
public class VideoParams {

    /** 4 Mbit/s unless set otherwise. */
    public static final int DEFAULT_BIT_RATE = 4 * 1000 * 1000;

    private String videoPath;
    private int videoWidth;
    private int videoHeight;
    /**
     * Holds DEFAULT_BIT_RATE until setBitRate is called.
     */
    private int bitRate = DEFAULT_BIT_RATE;
    /**
     * Stays 0 until setMaxDuration is called.
     */
    private long maxDuration;
    /**
     * MODE_NORMAL until setSpeedMode is called; a null passed in replaces it as is.
     */
    private SpeedMode speedMode = SpeedMode.MODE_NORMAL;
    /**
     * Null until setEglContext is called; this class only keeps the reference.
     */
    private EGLContext eglContext;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * Same as setVideoWidth followed by setVideoHeight, in a single call.
     */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public SpeedMode getSpeedMode() {
        return speedMode;
    }

    public void setSpeedMode(SpeedMode speedMode) {
        this.speedMode = speedMode;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }
}
