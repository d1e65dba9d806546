package com.talriza.chat.recommend.following.bean;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import com.google.gson.annotations.SerializedName;

/**
 * Video entry that also carries the "is_new" flag.
 */
public class UserVideosBean extends AfVideoInfo {

    /**
     * 是否是新视频 true new  false not new
     */
    @SerializedName("is_new")
    public boolean isNew;
}
