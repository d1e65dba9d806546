/*
 * Holds one notification record whose public fields are set from outside. The getters read those
 * fields directly, or look up keys in the `body` and `rec` string maps and return null when a map
 * is absent. `getDataId` chooses which `body` key to read from the `type` string. `toString`
 * prints every field.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Map;

@Keep
public class PermanentNotification implements Serializable {
        public static int SHOW_ON_NETWORKING = 1;
        public static int SHOW_NO_NETWORKING = 0;

        public String id     ;
        /**
         * String-keyed payload that several getters read. Keys used here include "source",
         * "muiscid", "duet_video_id", "activityid", "chartletid", "userid", "html_url" and
         * "message_id".
         */
        public Map<String, String> body;
        public String image;
        public String desc ;
        public String title ;
        public String type  ;
        public long ver     = 0;
        public long views   = 0;
        public String author ;
        public boolean permanent;
        public Map<String, String> rec;
        public int network_status;
        public int os_style;
        public String os_image_list;
        public String emoji_icon;

        /**
         * Null-safe lookup shared by the body getters. It returns null when `body` is null or the
         * key is absent.
         */
        private String getBodyItem(String key) {
                return null == body ? null : body.get(key);
        }

        public String getActivityId() {
                return getBodyItem("activityid");
        }

        public String getContent() {
                return desc;
        }

        /**
         * Returns null when `body` is null or `type` is empty. Otherwise it picks a body key from
         * `type`, and any type not listed falls back to "message_id". For example, type
         * "web_browser" reads "html_url", and an unknown type "promo" reads "message_id". The
         * result is null whenever the chosen key is missing.
         */
        public String getDataId() {
                if (null == body || TextUtils.isEmpty(type)) { return null; }
                // The video id is read before the switch, but only the "web" case uses it.
                String videoId = getVideoId();
                String key = "message_id";
                switch (type) {
                        case "web_music":
                                key = "muiscid";
                                break;
                        case "web_shoot":
                                key = "chartletid";
                                break;
                        case "web":
                                key = "source";
                                // For "web", an empty or missing "source" value switches the
                                // lookup to "userid". So a body of {userid=7} with type "web"
                                // yields "7".
                                if (TextUtils.isEmpty(videoId)) {
                                        key = "userid";
                                }
                                break;
                        case "web_video_post":
                                key = "source";
                                break;
                        case "web_browser":
                        case "web_html":
                        case "web_app_download":
                                key = "html_url";
                                break;
                        case "web_activity":
                                key = "activityid";
                                break;
                        case "web_duet":
                                key = "duet_video_id";
                                break;
                }
                return body.get(key);
        }

        public Map<String, String> getDataBody() {
                return body;
        }

        public String getId() {
                return id;
        }

        public String getAuthor() {
                // Never returns null, so callers can use the author without a null check.
                return author == null ? "" : author;
        }

        public String getType() {
                return type;
        }

        public String getTitle() {
                return title;
        }

        public long getViews() {
                return views;
        }

        public String getVideoId() {
                return getBodyItem("source");
        }

        public String getMusicId() {
                return getBodyItem("muiscid");
        }

        public String getDuetId() {
                return getBodyItem("duet_video_id");
        }

        public long getVersion() {
                return ver;
        }

        public String getRecAlg() {
                // `rec` is read for two keys, "alg" and "id". Both getters give null when `rec` is
                // null.
                return null == rec ? null : rec.get("alg");
        }

        public String getRecId() {
                return null == rec ? null : rec.get("id");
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
