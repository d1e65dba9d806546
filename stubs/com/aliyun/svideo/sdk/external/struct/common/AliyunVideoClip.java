// Stand-in for the Aliyun short-video SDK (proprietary, not served): a video clip with a builder.
package com.aliyun.svideo.sdk.external.struct.common;

public class AliyunVideoClip extends AliyunClip {
    public static class Builder {
        private final AliyunVideoClip clip = new AliyunVideoClip();

        public Builder source(String source) {
            clip.setSource(source);
            return this;
        }

        public Builder startTime(long startTime) {
            clip.setStartTime(startTime);
            return this;
        }

        public Builder endTime(long endTime) {
            clip.setEndTime(endTime);
            return this;
        }

        public Builder displayMode(AliyunDisplayMode mode) {
            clip.setDisplayMode(mode);
            return this;
        }

        public AliyunVideoClip build() {
            return clip;
        }
    }
}
