// Stand-in for the Aliyun short-video SDK (proprietary, not served): one filter (colour or animation effect) of an edit project.
package com.aliyun.svideo.sdk.internal.project;

public class Filter {
    private int id;
    private String resPath;
    private long startTime;
    private long duration;

    public int getId() {
        return id;
    }

    public String getResPath() {
        return resPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }
}
