/*
 * Gson target for the video quality configuration. It holds the selectable qualities, the
 * manual-switch hint, the default definition type, the auto-mode flag and two buffer values.
 * VideoQualityManager parses it from server or cached JSON and then reads the list and the flag.
 */
package com.tn.module.video.quality;

import androidx.annotation.Keep;

import com.tn.module.video.api.Quality;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class VideoQualityConfig implements Serializable {
    @SerializedName("videoQualityViewList")
    private List<Quality> qualityList;
    @SerializedName("switchHint")
    private ManualModeSwitchHint manualModeSwitchHint;
    /**
     * A primitive field that is missing from the JSON keeps its default of 0 or false.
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

    /**
     * This is the same list that VideoQualityManager.parseConfig sorts in place and getQualities
     * hands out, not a copy.
     */
    public List<Quality> getQualityList() {
        return qualityList;
    }

    public float getUpBuf() {
        return upBuf;
    }

    /**
     * VideoQualityManager.isAutoQuality reports this flag, and reports false while no config is
     * loaded.
     */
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

    public void setQualityList(List<Quality> qualityList) {
        this.qualityList = qualityList;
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
