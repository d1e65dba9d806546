/*
 * A download source for one makeup resource that adds the makeup id and a pre-load flag to the
 * base download.
 */
package com.talriza.chat.camera.recorder.fragment.effects.makeups.bean;

import java.io.Serializable;

import app.download.source.DownLoadSource;

public class MakeupsDownUrlInfo extends DownLoadSource implements Serializable {

    public MakeupsDownUrlInfo(String url) {
        super(url);
    }

    /**
     * Volatile, so a write on one thread is seen by reads on another thread without locking.
     */
    private volatile int makeupsId;
    private volatile boolean isPerLoad;

    public int getMakeupsId() {
        return makeupsId;
    }

    public boolean isPerLoad() {
        return isPerLoad;
    }

    public void setMakeupsId(int makeupsId) {
        this.makeupsId = makeupsId;
    }

    public void setPerLoad(boolean perLoad) {
        isPerLoad = perLoad;
    }
}
