package com.talriza.chat.data.bean;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One official news item (official_news_type 1) or tutorial (2). create_time is in milliseconds
 * and is also the paging cursor.
 */
@Keep
public class NewsInfo {
    @SerializedName("id")
    public long id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("create_time")
    public long create_time;
    @SerializedName("deeplink")
    public String deeplink;
    @SerializedName("picture_url")
    public String picture_url;
    @SerializedName("video_id")
    public String videoId;
    @SerializedName("official_news_type")
    public int official_news_type;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getCreateTime() {
        return create_time;
    }

    /** The create time as the notice list shows it. */
    public String getCreateTime(boolean unused) {
        return NoticeInfo.dateChangeStrForNotice(create_time);
    }

    /**
     * The kind of page the deeplink opens ("web", "web_text", "web_activity" ...): its "type"
     * parameter, else its host. "" without a link.
     */
    public String getTypeByLink() {
        if (TextUtils.isEmpty(deeplink)) {
            return "";
        }
        Uri uri = Uri.parse(deeplink);
        String type = uri.getQueryParameter("type");
        if (TextUtils.isEmpty(type)) {
            type = uri.getHost();
        }
        return type == null ? "" : type;
    }
}
