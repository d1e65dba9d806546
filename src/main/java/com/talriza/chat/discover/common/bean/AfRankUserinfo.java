/*
 * Holds one ranked user from JSON: id, name, avatar, likes, duets, rank, rank change and recent
 * joiners' avatars. Fields for client state follow.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class AfRankUserinfo implements Serializable {

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("likes")
    public long likes;

    @SerializedName("name")
    public String name;

    @SerializedName("duets")
    public long duets;

    @SerializedName("rank_diff")
    public int rank_diff;

    @SerializedName("user_type")
    public int user_type;

    @SerializedName("rank")
    public int rank;

    @SerializedName("avatar_url")
    public String avatar_url;

    @SerializedName("latest_joined_user_avatar")
    public List<String> latestjoineduseravatarList;

    /**
     * These fields have no SerializedName key, unlike the response fields above.
     */
    public boolean isfollow;
    /**
     * Starts at -1 rather than 0, so an untouched entry can be told apart from a set state.
     */
    public int isExpandStatus = -1;
    public List<AfJoinDuetInfo> mostJoinDuetinfos;
    public List<AfVideoInfo> videoInfos;
}
