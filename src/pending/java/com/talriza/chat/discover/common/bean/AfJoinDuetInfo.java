package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import json.JsonField2;

import java.io.Serializable;

/**
 * Duet entry. The key spelling "duet_video_catagory" must match the response exactly.
 */
@Keep
public class AfJoinDuetInfo implements Serializable {

    @JsonField2("duet_picture_url")
    public String duet_picture_url;

    @JsonField2("duet_video_catagory")
    public String duet_video_catagory;

    @JsonField2("duet_video_id")
    public String duet_video_id;

    @JsonField2("duet_video_num")
    public long duet_video_num;
}
