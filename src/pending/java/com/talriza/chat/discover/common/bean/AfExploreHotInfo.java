package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import json.JsonField2;

import java.io.Serializable;
import java.util.List;

/**
 * This has the same fields and keys as AfBoardInfo. avatarList reads board_top_user_avatars.
 */
@Keep
public class AfExploreHotInfo implements Serializable {

    @JsonField2("board_code")
    public String board_code;

    @JsonField2("board_name")
    public String board_name;

    @JsonField2("board_top_user_avatars")
    public List<String> avatarList;
}
