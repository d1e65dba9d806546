/*
 * Gson model of the sticker list response: the JSON keys change_list, shoot_list and
 * off_shelf_list map onto the three fields through SerializedName, and plain getters and setters
 * expose them.
 */
package com.talriza.chat.camera.recorder.activity.record.sticker.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class StickerResponse implements Serializable {

    @SerializedName("change_list")
    List<StickerListBean> changeList;
    @SerializedName("shoot_list")
    List<StickerListBean> shootList;
    /**
     * Holds strings rather than sticker beans. A key missing from the JSON leaves its list null,
     * so callers must check before iterating any of the three lists.
     */
    @SerializedName("off_shelf_list")
    List<String> offShelfList;

    public List<StickerListBean> getChangeList() {
        return changeList;
    }

    public List<String> getOffShelfList() {
        return offShelfList;
    }

    public List<StickerListBean> getShootList() {
        return shootList;
    }

    public void setChangeList(List<StickerListBean> changeList) {
        this.changeList = changeList;
    }

    public void setOffShelfList(List<String> offShelfList) {
        this.offShelfList = offShelfList;
    }

    public void setShootList(List<StickerListBean> shootList) {
        this.shootList = shootList;
    }
}
