/*
 * A Serializable bean for a music collection, filled from JSON under snake_case keys, with
 * camelCase alternates for some fields. parseFromJson reads the same JSON element twice: once into
 * this class and once into AfUserInfo, which it stores in userInfo. The two URL helpers then read
 * those fields together with the ShareConfig values. getMusicShareUrl builds a share link, and it
 * adds the user id only when parseFromJson or a caller has set userInfo. getCoverShareUrl rewrites
 * the host of the cover image.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import app.norvolin.ShareConfig;
import com.talriza.chat.net.LannetroJson;

import java.io.Serializable;

@Keep
public class AfMusicColletInfo implements Serializable {
    @SerializedName(value = "music_id", alternate = "musicId")
    public String music_id;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "music_source")
    public int music_source;

    @SerializedName(value = "music_join_num", alternate = "musicJoinNum")
    public int music_join_num;

    @SerializedName(value = "music_type", alternate = "musicType")
    public int music_type;

    @SerializedName(value = "music_url")
    public String music_url;

    @SerializedName(value = "picture_url", alternate = "pictureUrl")
    public String picture_url;

    @SerializedName(value = "duration")
    public long duration;

    @SerializedName(value = "created_time")
    public long created_time;

    @SerializedName(value = "hot")
    public int hot;

    @SerializedName(value = "author_id")
    public String author_id;

    @SerializedName(value = "edit_status")
    public int edit_status;

    @SerializedName(value = "video_id")
    public String video_id;

    @SerializedName(value = "position")
    public int position;

    /**
     * Has no annotation and is set only by parseFromJson, from the same top-level object as the
     * music fields; when it is null, getMusicShareUrl leaves out the userid parameter.
     */
    public AfUserInfo userInfo;

    /**
     * The query is put together from the raw field values. For example, music_id "m1" with type 2
     * and no userInfo gives the path "/music?musicid=m1&type=2", which is then appended to
     * shareBaseUrl, or to the fixed default base when shareBaseUrl is empty.
     */
    public String getMusicShareUrl(int type) {
        StringBuilder url = new StringBuilder();
        url.append("/music?musicid=")
                .append(music_id)
                .append("&type=")
                .append(type);
        if(userInfo != null){
            url.append("&userid=")
                    .append(userInfo.userid);
        }

        if(TextUtils.isEmpty(ShareConfig.shareBaseUrl)){
            return "http://share.example/app/share"+url.toString();
        }else{
            return ShareConfig.shareBaseUrl+url.toString();
        }
    }

    /**
     * With no picture_url the result is always "". With no image host configured, isEmptyUrl
     * chooses between "" and the unchanged picture_url. Otherwise each "cdn.example" in the URL is
     * replaced by the host of imageHostUrl; if that host cannot be parsed, the URL comes back
     * unchanged.
     */
    public String getCoverShareUrl(boolean isEmptyUrl) {
        if (TextUtils.isEmpty(picture_url)) return "";

        if(TextUtils.isEmpty(ShareConfig.imageHostUrl)) return isEmptyUrl?"":picture_url;

        // swap the default CDN host for the configured one
        Uri oldUri = Uri.parse(ShareConfig.imageHostUrl);
        String newUrl = picture_url;
        if (!TextUtils.isEmpty(oldUri.getHost())){
            newUrl = newUrl.replace("cdn.example", oldUri.getHost());
        }
        return newUrl;
    }
    /**
     * A null element gives null. A failure in the first parse also gives null. If only the
     * AfUserInfo parse throws, the exception is printed and the music object is returned with
     * userInfo left unset.
     */
    public static AfMusicColletInfo parseFromJson(JsonElement jsonElement) {
        AfMusicColletInfo musicColletInfo = null;
        if (jsonElement == null) {
            return musicColletInfo;
        }

        try {
            musicColletInfo = LannetroJson.fromJson(jsonElement, AfMusicColletInfo.class);

            if (musicColletInfo == null) {
                return null;
            }

            musicColletInfo.userInfo = LannetroJson.fromJson(jsonElement, AfUserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return musicColletInfo;
    }
}
