package com.galviza.lannetro.media.recoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MP4 file shared by the recorder's encoders. Each encoder registers with addEncoder before
 * it adds its track; the file starts once every registered encoder has called start (waiters are
 * woken then), and is finished when the last one calls stop.
 */
public class MediaMuxerWrapper {

    private final MediaMuxer mMediaMuxer;
    private int mEncoderCount;
    private int mStartedCount;
    private boolean mIsStarted;

    public MediaMuxerWrapper(String outPath) throws IOException {
        mMediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public synchronized void addEncoder() {
        mEncoderCount++;
    }

    public synchronized int addTrack(MediaFormat format) {
        if (mIsStarted) {
            throw new IllegalStateException("muxer already started");
        }
        return mMediaMuxer.addTrack(format);
    }

    /** True once every registered encoder has started the muxer. */
    public synchronized boolean start() {
        mStartedCount++;
        if (mEncoderCount > 0 && mStartedCount == mEncoderCount) {
            mMediaMuxer.start();
            mIsStarted = true;
            notifyAll();
        }
        return mIsStarted;
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    public synchronized void stop() {
        mStartedCount--;
        if (mStartedCount <= 0) {
            if (mIsStarted) {
                mMediaMuxer.stop();
            }
            mMediaMuxer.release();
            mIsStarted = false;
        }
    }

    public synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (mIsStarted) {
            mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }
}
