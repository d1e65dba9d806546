/*
 * Holds one banner parsed from JSON: its identifiers, type, URLs, position, status, title and
 * creation time. The static helper turns a JSON string into an instance.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.io.Serializable;

@Keep
public class AfBannerInfo implements Serializable {
    //1:activity
    //2:video
    //3:h5
    //4:music
    //5:h5 in app
    //6:camera
    //7:duetCamera
    //8:appMarket

    public static final int BANNER_TYPE_ACTIVITY = 1;
    /**
     * These codes are the values expected in bannerType. Each constant's number matches the list
     * in the comment above.
     */
    public static final int BANNER_TYPE_VIDEO = 2;
    public static final int BANNER_TYPE_HTML5 = 3;
    public static final int BANNER_TYPE_MUSIC = 4;
    public static final int BANNER_TYPE_HTML5_INAPP = 5;
    public static final int BANNER_TYPE_CAMERA = 6;
    public static final int BANNER_TYPE_DUET_CAMERA = 7;
    public static final int BANNER_TYPE_APP_MARKET = 8;

    @SerializedName("bannerId")
    public String bannerId;

    /**
     * The default 0 matches none of the type constants, so a banner whose JSON lacks bannerType
     * falls outside every known type.
     */
    @SerializedName("bannerType")
    public int bannerType = 0;

    @SerializedName("bannerUrl")
    public String bannerUrl;

    @SerializedName("sourceId")
    public String sourceId;

    @SerializedName("deeplink")
    public String deepLink;

    @SerializedName("position")
    public int position;

    @SerializedName("status")
    public int status;

    @SerializedName("title")
    public String title;

    /**
     * Boxed, so a JSON null can clear it. The 0L default applies when the key is absent.
     */
    @SerializedName("createdTime")
    public Long createdTime = 0L;


    /**
     * Returns null for null input. Otherwise the result and any parse failure are left to
     * JsonUtils.
     */
    public static AfBannerInfo parseFromJson(String json) {
        if (json != null) {
            return (AfBannerInfo) JsonUtils.fromJson(json, AfBannerInfo.class);
        } else {
            return null;
        }
    }


}
