/*
 * Builds the audio and video encoders around a single MvMediaMuxer and the same start timestamp,
 * then routes start, frame drain, stop and release calls to them. If construction fails, it
 * releases whatever was already built and rethrows.
 */
package com.galviza.lannetro.mv.media;

import android.view.Surface;

public class MvMediaEncoder {
    private MvAudioEncoder mMvAudioEncoder;
    private MvVideoEncoderExt mMvVideoEncoder;

    public MvMediaEncoder(String outPath, String musicPath, long startTime, long endTime, long musicSourceTime, int w, int h,
                          int bitRate, boolean encodeMode)
            throws Exception {
        MvMediaMuxer mvMediaMuxer = new MvMediaMuxer(outPath);

        long startPresentationTime = System.nanoTime() / 1000;
        try {
            mMvAudioEncoder = new MvAudioEncoder(
                    mvMediaMuxer, musicPath, startPresentationTime, startTime, endTime, musicSourceTime, encodeMode);
            mMvAudioEncoder.prepare();
            // The audio encoder is registered with the muxer and prepared before the video encoder
            // is created.
            mMvVideoEncoder = new MvVideoEncoderExt(mvMediaMuxer, w, h, bitRate, startPresentationTime);
        } catch (Exception e) {
            release();
            throw e;
        }
    }

    public void release() {
        if (mMvAudioEncoder != null) {
            mMvAudioEncoder.release();
            mMvAudioEncoder = null;
        }
        if (mMvVideoEncoder != null) {
            mMvVideoEncoder.release();
            mMvVideoEncoder = null;
        }
    }

    public void stopRecord() {
        // no inputs anymore after this point
        mMvAudioEncoder.stopRecord();
        mMvAudioEncoder.release();
        // Audio is stopped and released before the video encoder is drained with endOfStream set
        // to true.
        mMvVideoEncoder.drainEncoder(true);
        mMvVideoEncoder.release();
    }

    public void drawFrame(boolean endOfStream) {
        mMvVideoEncoder.drainEncoder(endOfStream);
    }

    public Surface getInputSurface() {
        return mMvVideoEncoder.getInputSurface();
    }

    /**
     * Only the audio tasks are started here; video output is drained through drawFrame().
     */
    public void startRecord() {
        mMvAudioEncoder.startRecord();
    }
}
