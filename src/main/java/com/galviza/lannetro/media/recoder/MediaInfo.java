package com.galviza.lannetro.media.recoder;

import java.io.Serializable;

/**
 * One recorded segment: its file and its length in microseconds.
 */
public class MediaInfo implements Serializable {

    private String fileName;
    private final long duration;

    public MediaInfo(String fileName, long duration) {
        this.fileName = fileName;
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    /** Points the segment at another file (e.g. its transcoded copy). */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getDuration() {
        return duration;
    }
}
