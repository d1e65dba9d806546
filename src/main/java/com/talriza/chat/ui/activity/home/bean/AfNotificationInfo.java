/*
 * A Serializable bean for one notification, filled from JSON by LannetroJson. parseFromJson first
 * maps the top-level fields. It then opens the body string as a nested JSON object and overwrites
 * the video id, picture URL and comments from it. toJsonString serializes the object, including
 * those overwritten fields.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.net.LannetroJson;

import java.io.Serializable;

import org.json.JSONObject;

@Keep
public class AfNotificationInfo implements Serializable {
    /**
     * These codes are the values carried in nofitication_type, which maps to the "type" key.
     */
    public static final int NOTIFICATION_TYPE_LIKE = 1;
    public static final int NOTIFICATION_TYPE_COMMENT = 2;
    public static final int NOTIFICATION_TYPE_FOLLOWER = 3;
    public static final int NOTIFICATION_TYPE_ATME = 4;
    public static final int NOTIFICATION_TYPE_NEWS = 5;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "body")
    public String body;

    @SerializedName(value = "videoId")
    public String videoId;

    @SerializedName(value = "pictureUrl")
    public String video_pictureUrl;

    @SerializedName(value = "comments")
    public String video_comments;

    @SerializedName(value = "type")
    public int nofitication_type;

    @SerializedName(value = "userId")
    public String userId;

    @SerializedName(value = "avatarUrl")
    public String avatarUrl;

    @SerializedName(value = "at")
    public int at;

    @SerializedName(value = "userName")
    public String userName;

    @SerializedName(value = "createTime")
    public Long createTime = 0L;

    @SerializedName(value = "receiveId")
    public String receiveId;

    @SerializedName(value = "messageId")
    public Long messageId = 0L;

    /**
     * A null response gives null. If fromJson returns null, reading its body throws, the outer
     * catch swallows it and null is returned. If body is missing or is not a JSON object, the
     * object is returned exactly as mapped from the top level.
     */
    public static AfNotificationInfo parseFromJson(String response) {
        if (response != null) {
            AfNotificationInfo notificationInfo = (AfNotificationInfo) LannetroJson.fromJson(response, AfNotificationInfo.class);
            try {
                // the body holds a nested JSON object with the video details
                JSONObject obj = new JSONObject(notificationInfo.body);
                try {
                    // Each of the first two keys has its own catch, so a missing key keeps the
                    // value already mapped from the top level and does not stop the rest.
                    notificationInfo.videoId = obj.getString("videoId");
                } catch (Exception e) {}

                try {
                    notificationInfo.video_pictureUrl = obj.getString("pictureUrl");
                } catch (Exception e) {}
                // This read has no guard of its own. A missing "comments" key jumps to the outer
                // catch, so videoId and video_pictureUrl are already updated but video_comments
                // keeps its top-level value.
                notificationInfo.video_comments = obj.getString("comments");
            } catch (Exception e) {}
            return notificationInfo;
        }
        return null;
    }

    public String toJsonString() {
        return LannetroJson.toJson(this);
    }
}
