package com.talriza.chat.camera.recorder.fragment.effects.makeups.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Holds only a shoot list. It has no SerializedName mapping, unlike MakeupsResponse.
 */
@Keep
public class MakeupsListBean implements Serializable {


    public List<Makeups> shootList;

}
