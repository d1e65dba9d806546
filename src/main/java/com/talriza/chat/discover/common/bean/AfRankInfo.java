/*
 * Holds one leaderboard from JSON: its code, name, description, background, rules, start and end
 * times, the current user's entry and the list of top users.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class AfRankInfo implements Serializable {

    @SerializedName("board_code")
    public String board_code;

    @SerializedName("board_name")
    public String board_name;

    @SerializedName("board_desc")
    public String board_desc;

    @SerializedName("board_background")
    public String board_background;

    @SerializedName("board_rules")
    public String board_rules;

    @SerializedName("board_start_time")
    public long board_start_time;

    @SerializedName("board_end_time")
    public long board_end_time;

    @SerializedName("current_user")
    public AfRankUserinfo current_user;

    /**
     * Each element is parsed as an AfRankUserinfo, the same type as current_user.
     */
    @SerializedName("board_top_users")
    public List<AfRankUserinfo> rankuserList;
}
