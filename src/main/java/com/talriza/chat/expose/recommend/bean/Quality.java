/*
 * Holds one video-quality option that Gson reads from JSON and that travels as Serializable. It
 * carries a display title, a description, a minimum network speed, a saving percent and a
 * definition type, plus a switch reason, video id and buffer time for logging. Identity rests on
 * definitionType alone, so equals and hashCode treat options of the same type as one option
 * whatever their titles. The auto type (-1) always shows a localized title from the application's
 * resources instead of the stored one.
 */
package com.talriza.chat.expose.recommend.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * Kept by the code shrinker so Gson can still match these field names by reflection.
 */
@Keep
public class Quality implements Serializable {
    public static final int LOG_SWITCH_TYPE_TIME_OUT = 1;
    public static final int LOG_SWITCH_TYPE_BEFORE_PLAY = 2;
    private String title;
    private String desc;
    @SerializedName("minNetworkSpeed")
    private long minNetSpeed;
    private int savePercent;

    public static final int TYPE_MAX = 10;
    public static final int TYPE_AUTO = -1;
    /**
     * 清晰度类型
     */
    private int definitionType = TYPE_AUTO;

    /**
     * 切换清晰度的原因类型
     */
    private int logSwitchType = 0;
    private String logVideoId;

    /**
     * 缓存时长
     */
    private long logBufferTime;

    /**
     * Storing the title matters only where the raw field is read, such as toString, since getTitle
     * ignores it for the auto type.
     */
    public static Quality newAutoQuality() {
        Quality quality = new Quality();
        quality.setDefinitionType(TYPE_AUTO);
        quality.setTitle(VshowApplication.getInstance().getString(R.string.video_quality_auto));
        return quality;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Quality quality = (Quality) o;
        // Only definitionType is compared; hashCode hashes the same single field, and the two must
        // change together.
        return definitionType == quality.definitionType;
    }

    public String getTitle() {
        if (definitionType == TYPE_AUTO) {
            return VshowApplication.getInstance().getString(R.string.video_quality_auto);
        }
        return title;
    }

    /**
     * Auto gives a fixed, non-localized "Auto"; any other type with a null or empty title falls
     * back to the localized auto string.
     */
    public String getTitleForLog() {
        if (definitionType == TYPE_AUTO) {
            return "Auto";
        }
        if (TextUtils.isEmpty(title)) {
            return VshowApplication.getInstance().getString(R.string.video_quality_auto);
        }
        return title;
    }

    public int getDefinitionType() {
        return definitionType;
    }

    public String getDesc() {
        return desc;
    }

    public long getLogBufferTime() {
        return logBufferTime;
    }

    public int getLogSwitchType() {
        return logSwitchType;
    }

    public String getLogVideoId() {
        return logVideoId;
    }

    public long getMinNetSpeed() {
        return minNetSpeed;
    }

    public int getSavePercent() {
        return savePercent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(definitionType);
    }

    public void setDefinitionType(int definitionType) {
        this.definitionType = definitionType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLogBufferTime(long logBufferTime) {
        this.logBufferTime = logBufferTime;
    }

    public void setLogSwitchType(int logSwitchType) {
        this.logSwitchType = logSwitchType;
    }

    public void setLogVideoId(String logVideoId) {
        this.logVideoId = logVideoId;
    }

    public void setMinNetSpeed(long minNetSpeed) {
        this.minNetSpeed = minNetSpeed;
    }

    public void setSavePercent(int savePercent) {
        this.savePercent = savePercent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // savePercent is left out, and title is the raw field, so an auto option built without
        // setTitle prints null here.
        return "Quality{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", minNetSpeed=" + minNetSpeed +
                ", definitionType=" + definitionType +
                ", logSwitchType=" + logSwitchType +
                ", logVideoId=" + logVideoId +
                ", logBufferTime=" + logBufferTime +
                '}';
    }
}
