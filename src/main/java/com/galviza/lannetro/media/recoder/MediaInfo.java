package com.galviza.lannetro.media.recoder;

import java.io.Serializable;

/**
 * One recorded segment: its file and its length in microseconds.
 */
public class MediaInfo implements Serializable {

    private final String fileName;
    private final long duration;

    public MediaInfo(String fileName, long duration) {
        this.fileName = fileName;
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    public long getDuration() {
        return duration;
    }
}
