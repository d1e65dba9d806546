package com.galviza.lannetro.mv.decoder;

import android.media.MediaFormat;

/**
 * A track decoder of the MV player: prepared from a file, started and stopped, and pumped frame
 * by frame.
 */
public interface IDecoder {

    /** True when the extractor and codec are ready. */
    boolean prepare();

    void start();

    void stop();

    void release();

    /** Feeds and drains the codec for the next frame; true once a stop has been requested. */
    boolean frameAvailable();

    MediaFormat getMediaFormat();

    /** Microseconds. */
    long getDuration();

    int getWidth();

    int getHeight();

    int getTrack();
}
