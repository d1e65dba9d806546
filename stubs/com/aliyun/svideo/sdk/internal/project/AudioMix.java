// Stand-in for the Aliyun short-video SDK (proprietary, not served): one mixed-in audio track of an edit project.
package com.aliyun.svideo.sdk.internal.project;

public class AudioMix {
    private int id;
    private String path;
    private long startTime;
    private long duration;
    private int weight;

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getWeight() {
        return weight;
    }
}
