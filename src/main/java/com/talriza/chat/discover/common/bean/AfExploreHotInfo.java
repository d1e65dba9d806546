/*
 * Holds one hot-list board from JSON: its code, its name and the top users' avatar URLs.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class AfExploreHotInfo implements Serializable {

    @SerializedName("board_code")
    public String board_code;

    @SerializedName("board_name")
    public String board_name;

    /**
     * Filled from the board_top_user_avatars key despite the different field name.
     */
    @SerializedName("board_top_user_avatars")
    public List<String> avatarList;
}
