package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import json.JsonField2;

import java.io.Serializable;
import java.util.List;

@Keep
public class AfRankUserinfo implements Serializable {

    @JsonField2("user_id")
    public String user_id;

    @JsonField2("likes")
    public long likes;

    @JsonField2("name")
    public String name;

    @JsonField2("duets")
    public long duets;

    @JsonField2("rank_diff")
    public int rank_diff;

    @JsonField2("user_type")
    public int user_type;

    @JsonField2("rank")
    public int rank;

    @JsonField2("avatar_url")
    public String avatar_url;

    @JsonField2("latest_joined_user_avatar")
    public List<String> latestjoineduseravatarList;

    /**
     * These fields have no JsonField2 key, unlike the response fields above.
     */
    public boolean isfollow;
    /**
     * This starts at -1, not at Java's default of 0.
     */
    public int isExpandStatus = -1;
    public List<AfJoinDuetInfo> mostJoinDuetinfos;
    public List<AfVideoInfo> videoInfos;
}
