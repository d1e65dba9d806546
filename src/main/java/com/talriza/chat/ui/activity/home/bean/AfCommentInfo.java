/*
 * Carries one comment, its author and, for replies, the replied-to user, all read from JSON
 * through JsonUtils. parseFromJson builds it. getUser copies the author fields into an AfUserInfo.
 * subcommentInfoList and showTopCommentLine sit alongside for display and start empty and false.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class AfCommentInfo implements Serializable {
    public String comment_id;
    public String user_id;
    public String video_id;
    public String name;
    public String avatar_url;
    public String sex;
    public String content;
    public long created_time;
    public long likes;
    public boolean like_status;
    public String parent_id;
    public String activity_icon_item_id;
    public String activity_icon_item_url;
    public String display_id;
    public int pin;
    public String deeplink_title;
    public String deeplink;
    public long sub_count;

    /**
     * Accepts the value under userType, user_type or follow_user_type, and holds 0 when an object
     * is created without it.
     */
    @SerializedName(value = "userType", alternate = {"user_type", "follow_user_type"})
    public int userType = 0;

    //reply
    public String replyed_user_name;
    public String replyed_user_display_id;
    public String replyed_user_id;
    public String replyed_user_sex;

    public String replyed_activity_icon_item_id;
    public String replyed_activity_icon_item_url;

    //UI
    public List<AfCommentInfo> subcommentInfoList = new ArrayList<>();

    public boolean showTopCommentLine;

    /**
     * Returns null both when json is null and when parsing throws, so callers cannot tell a bad
     * payload from a missing one.
     */
    public static AfCommentInfo parseFromJson(String json) {
        try {
            if (json != null) {
                return JsonUtils.fromJson(json, AfCommentInfo.class);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds a new AfUserInfo on every call. user_id goes to userid and display_id goes to id.
     * Changing the returned object does not change this comment's fields.
     */
    public AfUserInfo getUser() {
        AfUserInfo af = new AfUserInfo();
        af.userid = user_id;
        af.id = display_id;
        af.name = name;
        af.setSmallAvatarUrl(avatar_url);
        af.invest_icon_id = activity_icon_item_id;
        af.invest_icon_url = activity_icon_item_url;
        return af;
    }

    /**
     * Returns the object's JSON form rather than a field list, so logging or concatenating a
     * comment yields JSON text.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
