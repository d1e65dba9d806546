/*
 * Pairs one MediaInfo with the selection state tracked for it: selected flags, selection time,
 * order and list position. Because the class is Serializable, writing an instance out also
 * serializes the MediaInfo it holds.
 */
package com.talriza.chat.ui.activity.image.entry;

import com.talriza.chat.camera.recorder.common.media.MediaInfo;

import java.io.Serializable;

public class ImageSelectInfo implements Serializable {

    private MediaInfo mediaInfo;
    public boolean haveselected;
    public boolean selected;
    public boolean enable;
    public long selectedTime;
    public int orderPosition;
    /**
     * Stays -1 unless the two-argument constructor supplies a position.
     */
    public int itemPosition = -1;
    public boolean isShareImage;

    /**
     * Both constructors start items enabled, and the other selection fields keep the Java defaults
     * of false and zero.
     */
    public ImageSelectInfo(MediaInfo info) {
        this.mediaInfo = info;
        this.enable = true;
    }

    public ImageSelectInfo(MediaInfo info, int itemPosition) {
        this.mediaInfo = info;
        this.enable = true;
        this.itemPosition = itemPosition;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
