package com.galviza.lannetro.mv.extractor;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.galviza.lannetro.effect.log.LogHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The first track of a file whose MIME type starts with the given prefix ("audio/" for the MV's
 * music), read the MediaExtractor way: readSampleData, getSampleTime, advance, seekTo.
 */
public class MvAudioExtractor {

    private static final String TAG = "MvAudioExtractor";

    private final MediaExtractor mExtractor = new MediaExtractor();
    private MediaFormat mFormat;

    public MvAudioExtractor(String path, String mimePrefix) {
        try {
            mExtractor.setDataSource(path);
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(mimePrefix)) {
                    mFormat = format;
                    mExtractor.selectTrack(i);
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            LogHelper.e(TAG, "open " + path + " failed: " + e.getMessage());
        }
    }

    /** The track's format, or null when the file has none. */
    public MediaFormat getMediaFormat() {
        return mFormat;
    }

    /** Reads the current sample into buffer; its size, or -1 at the end. */
    public int readSampleData(ByteBuffer buffer) {
        return mExtractor.readSampleData(buffer, 0);
    }

    /** The current sample's time in microseconds, -1 at the end. */
    public long getSampleTime() {
        return mExtractor.getSampleTime();
    }

    public boolean advance() {
        return mExtractor.advance();
    }

    /** Moves to the sync sample at or before the time (microseconds). */
    public void seekTo(long timeUs) {
        mExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    public void release() {
        mExtractor.release();
    }
}
