package com.talriza.chat.room.ad;

/**
 * Holds the video source an ad hands to the next page it opens ("source_for_videos"): DeepLinkHandler puts it on the
 * page's intent once and then clears it.
 */
public final class AdSourceManager {

    private static final AdSourceManager INSTANCE = new AdSourceManager();

    private volatile String videoSource = "";

    private AdSourceManager() {
    }

    public static AdSourceManager getInstance() {
        return INSTANCE;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource == null ? "" : videoSource;
    }
}
