/*
 * Carries one permanent notification's data and derives display values from it. Ids are read out
 * of the body map, with getDataId picking the key from type; getRecId and getRecAlg read the rec
 * map; getLoadImage swaps the image for the first entry of os_image_list when os_style is the
 * emoji style. A missing map makes every getter that reads it return null rather than throw.
 */
package com.tn.module.push.permanent.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Map;

/**
 * 常驻消息实体
 */
@Keep
public class PermanentNotification implements Serializable {

    public static final String SOURCE_PULL = "0";  //拉取下来的数据源
    public static final String SOURCE_PUSH = "1";  //推送的数据源
    public static final String SOURCE_LOCAL = "2"; //本地注入的数据源

    public static final int EMOJI_STYLE = 5;        //emoji消息类型
    public static int SHOW_ON_NETWORKING = 1;   //联网显示的常驻通知
    public static int SHOW_NO_NETWORKING = 0;   //不联网显示的常驻通知

    public String id;

    public Map<String, String> body;

    public String image;

    public String desc;

    public String title;

    public String type;

    public long ver = 0;

    public long views = 0;

    public String author;

    public boolean permanent;

    public Map<String, String> rec;

    public int network_status; //0 不联网,1 联网显示

    /**
     * Compared against EMOJI_STYLE by isEmojiStyle and getLoadImage; any other value keeps the
     * plain image.
     */
    public int os_style;

    /**
     * Comma-separated image list; only its first entry is used, and only in emoji style.
     */
    public String os_image_list;

    public String emoji_icon;

    /**
     * 获取常驻消息id
     *
     * @return 返回常驻消息id
     */
    public String getId() {
        return id;
    }

    public String getContent() {
        return desc;
    }

    public String getMusicId() {
        return getBodyItem("muiscid");
    }

    public String getVideoId() {
        return getBodyItem("source");
    }

    public String getDuetId() {
        return getBodyItem("duet_video_id");
    }

    public String getActivityId() {
        return getBodyItem("activityid");
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getDataBody() {
        return body;
    }

    /**
     * Shared by the id getters so a missing body yields null; a key absent from the body also
     * yields null.
     */
    private String getBodyItem(String key) {
        if (this.body == null) return null;
        return body.get(key);
    }

    /**
     * 消息缩略图
     */
    public String getLoadImage() {
        // Starts from image and keeps it whenever emoji style has no usable list; e.g. os_style 5
        // with os_image_list "a.png,b.png" returns "a.png".
        String loadImage = image;
        if (os_style == EMOJI_STYLE) {
            if(TextUtils.isEmpty(os_image_list)) {
                return loadImage;
            }else{
                String[] osImageList = os_image_list.split(",");
                // A list of only commas, such as ",", splits to zero elements because trailing
                // empty strings are dropped, so the plain image is kept.
                if(osImageList.length == 0) {
                    return loadImage;
                }else{
                    loadImage = osImageList[0];
                }
            }
        }
        return loadImage;
    }

    /**
     * data类型中对应type的id
     *
     * @return data id
     */
    public String getDataId() {
        // Needs both the body and a type, since the key depends on the type and is looked up in
        // the body.
        if (body == null || TextUtils.isEmpty(type)) return null;

        // Default key for any type not matched below.
        String key = "message_id";
        String videoId = getVideoId();
        switch (type) {
            case "web":
                // For web, a non-empty source means a video id is present, so source is read; e.g.
                // body {userid=7} with no source returns "7".
                key = TextUtils.isEmpty(videoId) ? "userid" : "source";
                break;
            case "web_video_post":
                key = "source";
                break;
            case "web_music":
                key = "muiscid";
                break;
            case "web_activity":
                key = "activityid";
                break;
            case "web_duet":
                key = "duet_video_id";
                break;
            case "web_shoot":
                key = "chartletid";
                break;
            case "web_html":
            case "web_browser":
            case "web_app_download":
                key = "html_url";
                break;
        }
        // An unmatched or listed key that is absent from the body gives null.
        return body.get(key);
    }

    public String getRecId() {
        if (rec == null) return null;
        return rec.get("id");
    }

    public String getRecAlg() {
        if (rec == null) return null;
        return rec.get("alg");
    }

    public boolean isEmojiStyle() {
        return os_style == EMOJI_STYLE;
    }

    public long getVersion() {
        return ver;
    }

    /**
     * 获取展示次数
     *
     * @return 返回已展示次数
     */
    public long getViews() {
        return views;
    }

    public String getAuthor() {
        // Never returns null, so callers can put the author straight into text.
        if (author == null) {
            return "";
        }
        return author;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "PermanentNotification{" +
                "id='" + id + '\'' +
                ", body=" + body +
                ", image='" + image + '\'' +
                ", desc='" + desc + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", ver=" + ver +
                ", views=" + views +
                ", author='" + author + '\'' +
                ", permanent=" + permanent +
                ", rec=" + rec +
                ", network_status=" + network_status +
                ", os_style=" + os_style +
                ", os_image_list='" + os_image_list + '\'' +
                ", emoji_icon='" + emoji_icon + '\'' +
                '}';
    }
}
