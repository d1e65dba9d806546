package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import json.JsonField2;

import java.io.Serializable;
import java.util.List;

@Keep
public class AfRankInfo implements Serializable {

    @JsonField2("board_code")
    public String board_code;

    @JsonField2("board_name")
    public String board_name;

    @JsonField2("board_desc")
    public String board_desc;

    @JsonField2("board_background")
    public String board_background;

    @JsonField2("board_rules")
    public String board_rules;

    @JsonField2("board_start_time")
    public long board_start_time;

    @JsonField2("board_end_time")
    public long board_end_time;

    /**
     * The current user is sent apart from the top-user list and may also appear in it.
     */
    @JsonField2("current_user")
    public AfRankUserinfo current_user;

    /**
     * The field name differs from its key, board_top_users.
     */
    @JsonField2("board_top_users")
    public List<AfRankUserinfo> rankuserList;
}
