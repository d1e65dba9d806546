// Stand-in for the Aliyun short-video SDK (proprietary, not served): one source clip of an edit (path, start, end in ms).
package com.aliyun.svideo.sdk.external.struct.common;

import java.io.Serializable;

public class AliyunClip implements Serializable {
    private String source;
    private long startTime;
    private long endTime;
    private AliyunDisplayMode displayMode = AliyunDisplayMode.DEFAULT;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public AliyunDisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(AliyunDisplayMode displayMode) {
        this.displayMode = displayMode;
    }
}
