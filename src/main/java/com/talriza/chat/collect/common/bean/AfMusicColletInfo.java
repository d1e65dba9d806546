/*
 * Music collection entry, filled by Gson through SerializedName and passed between screens as a
 * Serializable intent extra. It also builds share links for its cover and its page from
 * ShareConfig values.
 */
package com.talriza.chat.collect.common.bean;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import app.hosts.HostUrls;
import app.norvolin.ShareConfig;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class AfMusicColletInfo implements Serializable {
    public AfUserInfo userInfo;
    /**
     * The alternate name lets the JSON key "musicId" fill this field as well as "music_id"; the
     * other camelCase alternates work the same way.
     */
    @SerializedName(alternate = "musicId", value = "music_id")
    public String music_id;
    @SerializedName("title")
    public String title;
    @SerializedName(alternate = "logoUrl", value = "logo_url")
    public String logo_url;
    @SerializedName("position")
    public int position;
    @SerializedName("video_id")
    public String video_id;
    @SerializedName("music_view_num")
    public int music_view_num;
    @SerializedName("music_url")
    public String music_url;
    @SerializedName("music_source")
    public int music_source;
    @SerializedName(alternate = "musicJoinNum", value = "music_join_num")
    public int music_join_num;
    @SerializedName("created_time")
    public long created_time;
    @SerializedName("author_id")
    public String author_id;
    @SerializedName(alternate = "musicType", value = "music_type")
    public int music_type;
    @SerializedName("subscribe_id")
    public String subscribe_id;
    @SerializedName("edit_status")
    public int edit_status;
    @SerializedName("duration")
    public long duration;
    @SerializedName(alternate = "pictureUrl", value = "picture_url")
    public String picture_url;
    @SerializedName("hot")
    public int hot;

    /**
     * Set only through setCollect: 1 means collected and 2 means not. The default 0 also reads as
     * not collected.
     */
    private int collect_status;

    /**
     * An empty picture gives "". With no image host, allUrl chooses between "" and the raw picture
     * URL. Otherwise the fixed CDN host name in the URL is swapped for the configured host, and
     * the URL is left as is if that host part is empty.
     */
    public String getCoverShareUrl(boolean allUrl) {
        if(TextUtils.isEmpty(picture_url)) {
            return "";
        }
        if(TextUtils.isEmpty(ShareConfig.imageHostUrl)){
           return allUrl? "":picture_url;
        }else {
            Uri host = Uri.parse(ShareConfig.imageHostUrl);
            String picUrl = picture_url;
            if (!TextUtils.isEmpty(host.getHost())) {
                picUrl = picture_url.replace("cdn.media-host.example", host.getHost());
            }
            return picUrl;
        }
    }

    /**
     * For example, music_id "m1", source 2 and no user give "/music?musicid=m1&type=2", prefixed
     * by shareBaseUrl or, when that is empty, the push endpoint. Values are appended without
     * encoding.
     */
    public String getMusicShareUrl(int source) {
        String shareUrl = "/music?musicid=" + music_id + "&type=" + source;
        if (userInfo != null) {
            shareUrl = shareUrl + "&userid=" + userInfo.userid;
        }
        if (TextUtils.isEmpty(ShareConfig.shareBaseUrl)) {
            return HostUrls.Companion.getPushEndpoint() + shareUrl;
        } else {
            return ShareConfig.shareBaseUrl + shareUrl;
        }
    }

    public void setCollect(boolean collect) {
        if (collect) {
            this.collect_status = 1;
        } else {
            this.collect_status = 2;
        }
    }

    public boolean isCollect() {
        return collect_status == 1;
    }
}
