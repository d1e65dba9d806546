/*
 * Opens a file, selects its first track whose MIME type starts with "video/", and reads that track
 * sample by sample. readBuffer copies one sample, stores its time and then advances, so
 * getCurrentTimestamp always describes the sample just returned. When no video track is found, or
 * opening throws, getFormat returns null and getTrack returns -1.
 */
package com.galviza.lannetro.mv.extractor;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.galviza.lannetro.effect.log.LogHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The first video track of a file, over the platform MediaExtractor.
 */
public class MvVideoExtractor implements IExtractor {

    private static final String TAG = "MvVideoExtractor";

    private final MediaExtractor mExtractor = new MediaExtractor();
    private MediaFormat mFormat;
    private int mTrack = -1;
    private long mCurrentTimestamp;

    public MvVideoExtractor(String path) {
        try {
            mExtractor.setDataSource(path);
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    mTrack = i;
                    mFormat = format;
                    mExtractor.selectTrack(i);
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            LogHelper.e(TAG, "open " + path + " failed: " + e.getMessage());
        }
    }

    @Override
    public MediaFormat getFormat() {
        return mFormat;
    }

    @Override
    public int getTrack() {
        return mTrack;
    }

    @Override
    public int readBuffer(ByteBuffer buffer) {
        // Clearing first lets the sample be written from position 0 across the buffer's whole
        // capacity.
        buffer.clear();
        int size = mExtractor.readSampleData(buffer, 0);
        // A negative size means no sample is left, and the stored timestamp then keeps the
        // previous sample's time.
        if (size < 0) {
            return -1;
        }
        mCurrentTimestamp = mExtractor.getSampleTime();
        mExtractor.advance();
        return size;
    }

    @Override
    public long getCurrentTimestamp() {
        return mCurrentTimestamp;
    }

    @Override
    public void seek(long timeUs) {
        mExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    @Override
    public void stop() {
        // The extractor is released here, so later reads on this instance are not valid.
        mExtractor.release();
    }
}
