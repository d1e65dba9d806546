/*
 * Describes a duet video with its source user, music and activity as read from JSON, and builds
 * share links for it. getActivityShareUrl and getCoverShareUrl both read the shared
 * ShareConfig.duetShareUrl. When it is empty, the first falls back to the HostUrls push endpoint
 * and the second to the raw cover URL. A caller must set mUserinfo for the share link to carry a
 * user ID.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.norvolin.ShareConfig;

import app.hosts.HostUrls;

@Keep
public class AfDuetInfo implements Serializable {

    @SerializedName("user_id")
    public String user_id;
    @SerializedName("user_type")
    public int user_type;
    @SerializedName("avatar_url")
    public String user_avatar_url;
    @SerializedName("video_url")
    public String video_url;
    /**
     * Reads picture_url or pictureUrl. getCoverUrl and getCoverShareUrl both return this value.
     */
    @SerializedName(value = "picture_url", alternate = {"pictureUrl"})
    public String duet_cover_url;
    @SerializedName(value = "desc")
    public String duet_info;
    @SerializedName(value = "duet_camera_type")
    public int duetCameraType;

    @SerializedName(value = "music_id")
    public String music_id;
    @SerializedName(value = "music_url")
    public String music_url;
    @SerializedName(value = "activity_id")
    public String activity_id;
    @SerializedName(value = "activity_title")
    public String activity_title;
    //duet相关
    @SerializedName(value = "title", alternate = {"duetTitle"})
    public String duet_title;
    /**
     * Reads duet_video_id or duetId. This is the ID that getActivityShareUrl puts into the link.
     */
    @SerializedName(value = "duet_video_id", alternate = {"duetId"})
    public String duetVideoid;
    @SerializedName(value = "view_num", alternate = {"duetViewNum"})
    public long view_num;
    @SerializedName(value = "duetJoinNum")
    public long join_num;

    public String logModeId;

    //user
    public AfUserInfo mUserinfo;
    @SerializedName(value = "video_status")
    public int video_status;

    public String getDuetTitle() {
        return duet_title;
    }
    public String getDuetVideoid() {
        return duetVideoid;
    }

    public String getDeutDescription() {
        return duet_info;
    }
    public String getCoverUrl() {
        return duet_cover_url;
    }

    /**
     * Appends the duet ID, the caller's from value and, when mUserinfo is set, its userid, without
     * URL-encoding. Example: duetVideoid "v1", from 2 and no user give the base plus
     * "/duet?duetVideoId=v1&type=2".
     */
    public String getActivityShareUrl(int from) {
        String endUrl = "/duet?duetVideoId=" + duetVideoid + "&type=" + from;
        if (mUserinfo != null) {
            endUrl += "&userId=" + mUserinfo.userid;
        }
        if (TextUtils.isEmpty(ShareConfig.duetShareUrl)) {
            return HostUrls.Companion.getPushEndpoint() + endUrl;
        }
        return ShareConfig.duetShareUrl + endUrl;
    }
    /**
     * Returns "" when there is no cover, or when no duet share URL is configured and
     * removeDomainName is true. With no share URL and removeDomainName false, it returns the cover
     * unchanged. Otherwise the host text cdn.media.example in the cover is swapped for the
     * configured host.
     */
    public String getCoverShareUrl(boolean removeDomainName) {
        if (TextUtils.isEmpty(duet_cover_url)) {
            return "";
        }
        if (TextUtils.isEmpty(ShareConfig.duetShareUrl)) {
            if (removeDomainName) {
                return "";
            }
            return duet_cover_url;
        }
        Uri uri = Uri.parse(ShareConfig.duetShareUrl);
        String shareUrl = duet_cover_url;
        // If the configured share URL parses without a host, the cover URL comes back unchanged.
        if (!TextUtils.isEmpty(uri.getHost())) {
            shareUrl = shareUrl.replace("cdn.media.example", uri.getHost());
        }
        return shareUrl;
    }
}
