/*
 * Download source for one sticker: the URL goes to DownLoadSource, and this class adds a sticker
 * id and a preload flag. Both fields are volatile, so a write on one thread is visible to reads on
 * another.
 */
package com.talriza.chat.camera.recorder.activity.record.sticker.bean;

import app.download.source.DownLoadSource;

import java.io.Serializable;

public class StickerDownUrlInfo extends DownLoadSource implements Serializable {
    private volatile int stickerId;
    private volatile boolean isPerLoad;//是否需要预加载

    public StickerDownUrlInfo(String url) {
        super(url);
    }

    public int getStickerId() {
        return stickerId;
    }

    public boolean isPerLoad() {
        return isPerLoad;
    }

    public void setPerLoad(boolean preLoad) {
        isPerLoad = preLoad;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }
}
