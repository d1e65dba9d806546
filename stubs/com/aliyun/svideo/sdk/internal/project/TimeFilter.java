// Stand-in for the Aliyun short-video SDK (proprietary, not served): one time effect (rate, invert, repeat) of an edit project.
package com.aliyun.svideo.sdk.internal.project;

public class TimeFilter {
    private int id;
    private String type;
    private float param;
    private long startTime;
    private long duration;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public float getParam() {
        return param;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }
}
