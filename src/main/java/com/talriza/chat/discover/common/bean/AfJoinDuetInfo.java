/*
 * Holds one duet video entry from JSON: picture URL, category, video id and a count.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class AfJoinDuetInfo implements Serializable {

    @SerializedName("duet_picture_url")
    public String duet_picture_url;

    @SerializedName("duet_video_catagory")
    public String duet_video_catagory;

    @SerializedName("duet_video_id")
    public String duet_video_id;

    /**
     * A long, so it reads 0 when the key is absent.
     */
    @SerializedName("duet_video_num")
    public long duet_video_num;
}
