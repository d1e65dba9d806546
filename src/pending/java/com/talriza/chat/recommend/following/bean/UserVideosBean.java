package com.talriza.chat.recommend.following.bean;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import json.JsonField;

/**
 * Video entry that also carries the "is_new" flag.
 */
public class UserVideosBean extends AfVideoInfo {

    /**
     * 是否是新视频 true new  false not new
     */
    @JsonField("is_new")
    public boolean isNew;
}
