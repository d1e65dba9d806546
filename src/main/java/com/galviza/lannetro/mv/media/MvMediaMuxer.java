/*
 * Wraps an MPEG-4 MediaMuxer shared by several encoders and starts it only once every registered
 * encoder has called start(). With two encoders, the first start() returns false and the second
 * starts the muxer, sets the started flag and wakes threads waiting on this monitor. stop() counts
 * back down and releases the muxer when the count reaches zero. All members are synchronized on
 * the instance, which callers also use for wait and notify.
 */
package com.galviza.lannetro.mv.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class MvMediaMuxer {

    private final MediaMuxer mMediaMuxer;

    private int mEncoderCount;
    private int mStartedCount;
    private boolean mIsStarted;

    public MvMediaMuxer(String outPath) throws IOException {
        mMediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mStartedCount = 0;
        mEncoderCount = 0;
        mIsStarted = false;
    }

    //add an encoder
    public synchronized void addEncoder() {
        mEncoderCount++;
    }

    //add a track to muxer
    public synchronized int addTrack(final MediaFormat format) {
        if (mIsStarted) {
            // Tracks can only be added before the muxer starts.
            throw new IllegalStateException("muxer already started");
        }

        return mMediaMuxer.addTrack(format);
    }

    //try to start muxer,only when all encoders has been started
    public synchronized boolean start() {
        mStartedCount++;
        if ((mEncoderCount > 0) && (mStartedCount == mEncoderCount)) {
            mMediaMuxer.start();
            mIsStarted = true;
            notifyAll();
        }

        return mIsStarted;
    }

    public synchronized void stop() {
        mStartedCount--;
        // Stops the inner muxer only if it was started, but releases it in every case once the
        // count drops to zero or below.
        if ((mEncoderCount > 0) && (mStartedCount <= 0)) {
            try {
                if (mIsStarted) {
                    mMediaMuxer.stop();
                }
            } finally {
                mMediaMuxer.release();
                mIsStarted = false;
            }
        }
    }

    public synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // Samples are dropped while no encoder holds a start.
        if (mStartedCount > 0) {
            mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }

    public synchronized boolean isStarted() {
        // Returns the inverse of mIsStarted, so it is true until the muxer has started; both wait
        // loops in the audio encoder rely on this.
        return !mIsStarted;
    }
}
