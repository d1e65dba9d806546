// Stand-in for the Aliyun short-video SDK (proprietary, not served): the recording's video size and frame rate.
package com.aliyun.svideo.sdk.external.struct.recorder;

public class MediaInfo {
    private int videoWidth;
    private int videoHeight;
    private int fps;

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }
}
