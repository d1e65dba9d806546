package com.galviza.lannetro.mv.extractor;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Reads one track of a media file sample by sample for a decoder.
 */
public interface IExtractor {

    /** The track's format, or null when the file has no such track. */
    MediaFormat getFormat();

    /** The track's index in the file, -1 when there is none. */
    int getTrack();

    /**
     * Reads the next sample into buffer and moves on; returns its size, or -1 at the end. Its time
     * is getCurrentTimestamp afterwards.
     */
    int readBuffer(ByteBuffer buffer);

    /** The presentation time (microseconds) of the sample last read. */
    long getCurrentTimestamp();

    /** Moves to the sync sample at or before the time (microseconds). */
    void seek(long timeUs);

    void stop();
}
