/*
 * A Serializable bean for one banner entry, filled by field name from JSON, with integer codes for
 * the banner kinds; parseFromJson builds an instance from a JSON string through LannetroJson.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.net.LannetroJson;

import java.io.Serializable;

/**
 * The BANNER_TYPE_* codes are the values expected in bannerType.
 */
@Keep
public class AfBannerInfo implements Serializable {
    public static final int BANNER_TYPE_ACTIVITY = 1;
    public static final int BANNER_TYPE_VIDEO = 2;
    public static final int BANNER_TYPE_HTML5 = 3;
    public static final int BANNER_TYPE_MUSIC = 4;
    public static final int BANNER_TYPE_HTML5_INAPP = 5;

    @SerializedName(value = "bannerId")
    public String bannerId;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "bannerUrl")
    public String bannerUrl;

    @SerializedName(value = "position")
    public int position;

    @SerializedName(value = "bannerType")
    public int bannerType = 0;

    @SerializedName(value = "sourceId")
    public String sourceId;

    @SerializedName(value = "status")
    public int status;

    @SerializedName(value = "createdTime")
    public Long createdTime = 0L;

    /**
     * Null input gives null. Otherwise the result is whatever LannetroJson.fromJson returns.
     */
    public static AfBannerInfo parseFromJson(String response) {
        if (response != null) {
            return (AfBannerInfo) LannetroJson.fromJson(response, AfBannerInfo.class);
        }
        return null;
    }
}
