/*
 * Describes an activity, with its title, cover, music, icon group, sticker detail and join rules,
 * decoded from a JsonElement, and builds share links for it. parseFromJson decodes the same
 * element twice: once into this class and once into AfUserInfo. That second pass fills mUserinfo
 * from user keys sitting beside the activity keys. getActivityShareUrl and getCoverShareUrl read
 * the ShareConfig activity URLs. When those are empty, they fall back to the HostUrls log endpoint
 * or the raw cover URL.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.io.Serializable;

import app.norvolin.ShareConfig;

import app.hosts.HostUrls;

@Keep
public class AfInvestInfo implements Serializable {
    /**
     * Each alternate key is accepted on read as well, so snake_case, flat lowercase and camelCase
     * payloads all land in the same field.
     */
    @SerializedName(value = "activity_id", alternate = {"activityid", "activityId"})
    public String invest_id;
    @SerializedName(value = "activity_title", alternate = {"activitytitle","activityTitle"})
    public String invest_title;
    @SerializedName(value = "activity_description", alternate = {"activitydescription","activityDescription"})
    public String invest_info;
    /**
     * cover_url backs getCoverUrl and is the source that getCoverShareUrl rewrites.
     */
    @SerializedName(value = "picture_url_big", alternate = {"pictureUrlBig"})
    public String cover_url;
    @SerializedName(value = "music_url", alternate = {"musicurl","musicUrl"})
    public String music_url;
    @SerializedName(value = "music_id", alternate = {"musicid","musicId"})
    public String music_id;
    @SerializedName(value = "music_title", alternate = {"musicTitle"})
    public String music_title;
    @SerializedName(value = "music_picture_url", alternate = {"musicPictureUrl"})
    public String music_picture_url;
    @SerializedName(value = "activity_view_num", alternate = {"view_num"})
    public long view_num;
    @SerializedName(value = "activity_join_num", alternate = {"activityJoinNum"})
    public long join_num;
    @SerializedName(value = "picture_big_width", alternate = {"width","pictureBigWidth"})
    public int width;
    /**
     * The field and one of its accepted keys are spelled heigh. It pairs with width to give the
     * size of the big picture.
     */
    @SerializedName(value = "picture_big_height", alternate = {"heigh","pictureBigHeight"})
    public int heigh;

    /**
     * Despite the field name, this holds the small picture URL, and getIconUrl returns it.
     */
    @SerializedName(value = "picture_url_small", alternate = {"pictureUrlSmall"})
    public String music_cover_url;

    @SerializedName(value = "icon_group_id", alternate = {"iconGroupId"})
    public String icon_group_id;
    @SerializedName(value = "icon_group_type", alternate = {"iconGroupType"})
    public String icon_group_type;
    @SerializedName("activity_status")
    public int activity_status;
    @SerializedName("chartlet_id")
    public String chartlet_id;
    @SerializedName(value = "icon_begin_ts", alternate = {"iconBeginTs"})
    public long icon_begin_ts;
    @SerializedName(value = "icon_end_ts", alternate = {"iconEndTs"})
    public long icon_end_ts;
    @SerializedName("chartlet_detail")
    public AfPasterInfo chartlet_detail;
    @SerializedName("deeplink")
    public String deeplink;
    @SerializedName("deeplink_title")
    public String deeplinkTitle;

    public AfUserInfo mUserinfo;
    /**
     * Private, but it still gets its value from the join_deeplink key. Other code reads and
     * changes it only through getJoinDeeplink and setJoinDeeplink.
     */
    @SerializedName(value = "join_deeplink")
    private String joinDeeplink;
    @SerializedName(value = "join_min_android_version")
    private String minAndroidVersion;

    /**
     * Returns null for a null element or when the first decode throws. If only the second decode
     * throws, the activity built by the first is still returned, with mUserinfo left null.
     */
    public static AfInvestInfo parseFromJson(JsonElement arrayData) {
        AfInvestInfo afInvestInfo = null;
        try {
            if (arrayData == null) {
                return null;
            }
            afInvestInfo = JsonUtils.fromJsonElement(arrayData, AfInvestInfo.class);
            if(afInvestInfo != null){
                // Decoding the whole element again as AfUserInfo picks up user fields that sit at
                // the same level as the activity fields.
                afInvestInfo.mUserinfo = JsonUtils.fromJsonElement(arrayData, AfUserInfo.class);
            }
        } catch (Exception e) {
        }
        return afInvestInfo;
    }

    public String getCoverUrl() {
        return cover_url;
    }

    public String getActivityDescription() {
        return invest_info;
    }

    public String getActivityTitle() {
        return invest_title;
    }

    public String getActivityId() {
        return invest_id;
    }

    public String getIconUrl() {
        return music_cover_url;
    }

    public String getJoinDeeplink() {
        return joinDeeplink;
    }

    public String getMinAndroidVersion() {
        return minAndroidVersion;
    }

    public void setJoinDeeplink(String joinDeeplink) {
        this.joinDeeplink = joinDeeplink;
    }

    public void setMinAndroidVersion(String minAndroidVersion) {
        this.minAndroidVersion = minAndroidVersion;
    }

    /**
     * Unlike the duet link, the query has no leading "/" or "?", so the configured base or
     * endpoint must supply any separator. Example: invest_id "a7", from 1 and userid "u9" give the
     * base plus "activityid=a7&type=1&userid=u9". Values are not URL-encoded.
     */
    public String getActivityShareUrl(int from) {
        String endUrl = "activityid=" + invest_id + "&type=" + from;
        if (mUserinfo != null) {
            endUrl += "&userid=" + mUserinfo.userid;
        }
        if (TextUtils.isEmpty(ShareConfig.activityShareUrl)) {
            return HostUrls.Companion.getLogEndpoint() + endUrl;
        }
        return ShareConfig.activityShareUrl + endUrl;
    }
    /**
     * Returns "" when there is no cover, or when no activity cover share URL is set and
     * removeDomainName is true. With no share URL and removeDomainName false, it returns the raw
     * cover. Otherwise it returns the cover with the configured host substituted.
     */
    public String getCoverShareUrl(boolean removeDomainName) {
        if (TextUtils.isEmpty(cover_url)) {
            return "";
        }
        if (TextUtils.isEmpty(ShareConfig.activityCoverShareUrl)) {
            if (removeDomainName) {
                return "";
            }
            return cover_url;
        }
        Uri uri = Uri.parse(ShareConfig.activityCoverShareUrl);
        String shareUrl = cover_url;
        // replace swaps every occurrence of cdn.media.example. A cover served from any other host
        // comes back unchanged.
        if (!TextUtils.isEmpty(uri.getHost())) {
            shareUrl = shareUrl.replace("cdn.media.example", uri.getHost());
        }
        return shareUrl;
    }

    public String getIconGroupId() {
        return icon_group_id;
    }

    /**
     * True whenever icon_group_id is non-empty. No other field, such as activity_status or the
     * icon timestamps, is checked.
     */
    public boolean isGalasActivity() {
        return !TextUtils.isEmpty(icon_group_id);
    }
}
