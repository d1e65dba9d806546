package com.talriza.chat.camera.recorder.activity.record.sticker.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.expose.camera.bean.Sticker;

import java.io.Serializable;
import java.util.List;

/**
 * One page of recommended stickers. needToReplace is set by the client on the first page, so the
 * list replaces what is shown instead of being appended.
 */
@Keep
public class StickerRecommendList implements Serializable {

    @SerializedName("list")
    private List<Sticker> list;
    @SerializedName("has_next")
    private boolean hasNext;
    private transient boolean needToReplace;
    /** Set by the client when the page was read from the local cache rather than the network. */
    private transient boolean cache;

    public List<Sticker> getList() {
        return list;
    }

    public void setList(List<Sticker> list) {
        this.list = list;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public boolean isNeedToReplace() {
        return needToReplace;
    }

    public void setNeedToReplace(boolean needToReplace) {
        this.needToReplace = needToReplace;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }
}
