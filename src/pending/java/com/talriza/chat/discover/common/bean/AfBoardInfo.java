package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import json.JsonField2;

import java.io.Serializable;
import java.util.List;

/**
 * avatarList reads the key board_top_user_avatars. The field name differs from the key.
 */
@Keep
public class AfBoardInfo implements Serializable {


    @JsonField2("board_code")
    public String board_code;

    @JsonField2("board_name")
    public String board_name;

    @JsonField2("board_top_user_avatars")
    public List<String> avatarList;
}
