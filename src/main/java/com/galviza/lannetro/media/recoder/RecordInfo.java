package com.galviza.lannetro.media.recoder;

/**
 * The outcome of one recorded track: the file, which stream it is and its length in
 * microseconds (the recorder reports one per track when a segment finishes).
 */
public class RecordInfo {
    private final String fileName;
    private final MediaType type;
    private final long duration;

    public RecordInfo(String fileName, MediaType type, long duration) {
        this.fileName = fileName;
        this.type = type;
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    public MediaType getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "RecordInfo{" + type + ", " + fileName + ", " + duration + "us}";
    }
}
