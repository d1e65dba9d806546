/*
 * Holds the fixed settings for one processing run: duet type, the two source paths, the requested
 * output size and the listener that receives progress, finish and failure. A width or height of 0
 * makes ProcessHandler choose a default size from the duet type. All fields are final, and
 * toString leaves out the output size.
 */
package com.galviza.lannetro.media.process;

public class ProcessInfo {
    private final int mDuetType;
    private final String mCameraFile;
    private final String mVideoFile;

    private final int mVideoWidth;
    private final int mVideoHeight;

    private final OnProcessListener mOnProcessListener;

    public ProcessInfo(int duetType, String cameraFile, String videoFile, int videoWidth, int videoHeight, OnProcessListener listener) {
        this.mDuetType = duetType;
        this.mCameraFile = cameraFile;
        this.mVideoFile = videoFile;
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;
        this.mOnProcessListener = listener;
    }

    public String getCameraFile() {
        return mCameraFile;
    }

    public int getDuetType() {
        return mDuetType;
    }

    public OnProcessListener getProcessListener() {
        return mOnProcessListener;
    }

    public String getVideoFile() {
        return mVideoFile;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public String toString() {
        return "DuetMediaInfo{" +
                "mDuetType=" + mDuetType +
                ", mCameraFile='" + mCameraFile + '\'' +
                ", mVideoFile='" + mVideoFile + '\'' +
                ", mIMediaCodecListener=" + mOnProcessListener +
                '}';
    }
}
