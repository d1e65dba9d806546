// Stand-in for the Aliyun short-video SDK (proprietary, not served): a filter/animation effect resource placed on the timeline (ms).
package com.aliyun.svideo.sdk.external.struct.effect;

import java.io.File;

public class EffectFilter {
    private String path;
    private long startTime;
    private long duration;
    private int type;

    public EffectFilter(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return path == null ? null : new File(path).getName();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "EffectFilter{path=" + path + ", start=" + startTime + ", duration=" + duration + "}";
    }

    public static class Builder {
        private String path;
        private long startTime;
        private long duration;
        private int type = 2;

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder startTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public EffectFilter build() {
            EffectFilter f = new EffectFilter(path);
            f.startTime = startTime;
            f.duration = duration;
            f.type = type;
            return f;
        }
    }
}
