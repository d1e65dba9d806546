package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import json.JsonField2;

import jsonutil.JsonUtils;

import java.io.Serializable;

/**
 * Banner item parsed from JSON. bannerType takes the BANNER_TYPE_* values 1 to 8. The initial 0
 * matches none of them.
 */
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
    public static final int BANNER_TYPE_VIDEO = 2;
    public static final int BANNER_TYPE_HTML5 = 3;
    public static final int BANNER_TYPE_MUSIC = 4;
    public static final int BANNER_TYPE_HTML5_INAPP = 5;
    public static final int BANNER_TYPE_CAMERA = 6;
    public static final int BANNER_TYPE_DUET_CAMERA = 7;
    public static final int BANNER_TYPE_APP_MARKET = 8;

    @JsonField2("bannerId")
    public String bannerId;

    @JsonField2("bannerType")
    public int bannerType = 0;

    @JsonField2("bannerUrl")
    public String bannerUrl;

    @JsonField2("sourceId")
    public String sourceId;

    /**
     * The field name differs in case from the JSON key "deeplink".
     */
    @JsonField2("deeplink")
    public String deepLink;

    @JsonField2("position")
    public int position;

    @JsonField2("status")
    public int status;

    @JsonField2("title")
    public String title;

    /**
     * createdTime is boxed but starts at 0L, not null.
     */
    @JsonField2("createdTime")
    public Long createdTime = 0L;


    /**
     * Null input returns null without calling the parser.
     */
    public static AfBannerInfo parseFromJson(String json) {
        if (json != null) {
            return (AfBannerInfo) JsonUtils.fromJson(json, AfBannerInfo.class);
        } else {
            return null;
        }
    }


}
