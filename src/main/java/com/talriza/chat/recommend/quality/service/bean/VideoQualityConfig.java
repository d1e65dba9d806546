/*
 * Holds video quality settings read from JSON through Gson: the selectable quality list, a hint
 * for manual switching, a default definition type, an enable flag and two buffer thresholds. Gson
 * fills the fields by reflection and callers read them through the getters, while the setters
 * allow building or adjusting a config in code.
 */
package com.talriza.chat.recommend.quality.service.bean;

import androidx.annotation.Keep;

import com.talriza.chat.expose.recommend.bean.Quality;
import com.tn.module.video.quality.ManualModeSwitchHint;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Keeps the class and its fields from being removed or renamed during code shrinking, since Gson
 * matches JSON keys to field names at runtime.
 */
@Keep
public class VideoQualityConfig implements Serializable {
    /**
     * The JSON key differs from the field name, so this annotation maps "videoQualityViewList"
     * onto qualityList; the unannotated fields below use their own names as keys.
     */
    @SerializedName("videoQualityViewList")
    private List<Quality> qualityList;
    @SerializedName("switchHint")
    private ManualModeSwitchHint manualModeSwitchHint;
    /**
     * Keys missing from the JSON leave these primitives at their defaults of 0, false and 0.0f.
     */
    private int defaultDefinitionType;
    private boolean enableStatus;
    private float upBuf;
    private float downBuf;

    public int getDefaultDefinitionType() {
        return defaultDefinitionType;
    }

    public float getDownBuf() {
        return downBuf;
    }

    public ManualModeSwitchHint getManualModeSwitchHint() {
        return manualModeSwitchHint;
    }

    public List<Quality> getQualityList() {
        return qualityList;
    }

    public float getUpBuf() {
        return upBuf;
    }

    public boolean isEnableStatus() {
        return enableStatus;
    }

    public void setDefaultDefinitionType(int defaultDefinitionType) {
        this.defaultDefinitionType = defaultDefinitionType;
    }

    public void setDownBuf(float downBuf) {
        this.downBuf = downBuf;
    }

    public void setEnableStatus(boolean enableStatus) {
        this.enableStatus = enableStatus;
    }

    public void setManualModeSwitchHint(ManualModeSwitchHint manualModeSwitchHint) {
        this.manualModeSwitchHint = manualModeSwitchHint;
    }

    public void setQualityList(List<Quality> videoQualityViewList) {
        this.qualityList = videoQualityViewList;
    }

    public void setUpBuf(float upBuf) {
        this.upBuf = upBuf;
    }

    @Override
    public String toString() {
        return "VideoQualityConfig{" +
                "qualityList=" + qualityList +
                ", manualModeSwitchHint=" + manualModeSwitchHint +
                ", defaultDefinitionType=" + defaultDefinitionType +
                ", enableStatus=" + enableStatus +
                ", upBuf=" + upBuf +
                ", downBuf=" + downBuf +
                '}';
    }
}
