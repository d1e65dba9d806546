/*
 * The Gson target for the makeup list reply, holding the change_list and shoot_list arrays as
 * lists of Makeups.
 */
package com.talriza.chat.camera.recorder.fragment.effects.makeups.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class MakeupsResponse implements Serializable {

    /**
     * A list stays null when its key is missing from the JSON, and the getters return whatever is
     * stored.
     */
    @SerializedName("change_list")
    List<Makeups> changeList;
    @SerializedName("shoot_list")
    List<Makeups> shootList;

    public MakeupsResponse() {
    }

    public List<Makeups> getChangeList() {
        return changeList;
    }

    public List<Makeups> getShootList() {
        return shootList;
    }

    public void setChangeList(List<Makeups> changeList) {
        this.changeList = changeList;
    }

    public void setShootList(List<Makeups> shootList) {
        this.shootList = shootList;
    }
}
