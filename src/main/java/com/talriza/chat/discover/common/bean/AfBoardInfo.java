/*
 * Holds one board from JSON: its code, its name and the top users' avatar URLs.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class AfBoardInfo implements Serializable {


    @SerializedName("board_code")
    public String board_code;

    @SerializedName("board_name")
    public String board_name;

    /**
     * The field name differs from its JSON key, board_top_user_avatars.
     */
    @SerializedName("board_top_user_avatars")
    public List<String> avatarList;
}
