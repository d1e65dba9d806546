/*
 * Represents one collection entry that holds either an activity (type 1) or a music collection
 * (type 2), together with a join count and a list of videos. parseFromJson reads the JSON element
 * directly and fills the derived fields activityInfo, musicInfo and videoList, which the getters
 * expose. The annotated raw fields are never read by this class.
 */
package com.talriza.chat.ui.activity.explore.bean;

import android.support.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.talriza.chat.net.LannetroJson;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfMusicColletInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class AfCollectInfo implements Serializable {

    @SerializedName(value = "activity_info")
    private JsonObject stractivityInfo;

    @SerializedName(value = "music_info")
    private JsonObject strmusicInfo;

    @SerializedName(value = "videos")
    private String strvideoList;

    @SerializedName(value = "join_num")
    private Long joinNum;

    @SerializedName(value = "type")
    private Integer type;

    /**
     * These three are filled only by parseFromJson. videoList starts out empty, so getVideoList
     * never returns null.
     */
    private AfInvestInfo activityInfo;
    private AfMusicColletInfo musicInfo;
    private List<AfVideoInfo> videoList = new ArrayList<>();

    public Integer getType() {
        return type;
    }

    public AfInvestInfo getActivityInfo() {
        return activityInfo;
    }

    public AfMusicColletInfo getMusicInfo() {
        return musicInfo;
    }

    public List<AfVideoInfo> getVideoList() {
        return videoList;
    }

    public Long getJoinNum() {
        return joinNum;
    }

    /**
     * Only a null element gives null. Any other input yields an object, even one that is partly
     * filled. If the element is not a JsonObject, or if reading type or join_num throws, the
     * exception is printed and the object comes back with every field at its default.
     */
    public static AfCollectInfo parseFromJson(JsonElement jsonElement) {
        AfCollectInfo collectInfo = null;
        if (jsonElement == null) {
            return collectInfo;
        }

        try {
            collectInfo = new AfCollectInfo();

            JsonObject customJsonObject = (JsonObject) jsonElement;
            collectInfo.type = customJsonObject.a("type").getAsInt();
            collectInfo.joinNum = customJsonObject.a("join_num").getAsLong();
            // type 1 carries an activity, type 2 a music collection
            if (collectInfo.type == 1) {
                collectInfo.activityInfo = (AfInvestInfo) LannetroJson.fromJson(customJsonObject.a("activity_info").toString(), AfInvestInfo.class);

                // Each video is parsed with the flag set to true, and each result is appended as
                // it is returned. If the "videos" array is missing, an exception goes to the
                // catch, but the already-parsed activity info stays set.
                for (JsonElement videoElement : ((JsonObject) jsonElement).getAsJsonArray("videos")) {
                    AfVideoInfo videoInfo = AfVideoInfo.parseFromJson(videoElement, true);
                    collectInfo.videoList.add(videoInfo);
                }
            } else if (collectInfo.type == 2) {
                collectInfo.musicInfo = (AfMusicColletInfo) LannetroJson.fromJson(customJsonObject.a("music_info").toString(), AfMusicColletInfo.class);

                for (JsonElement videoElement : ((JsonObject) jsonElement).getAsJsonArray("videos")) {
                    AfVideoInfo videoInfo = AfVideoInfo.parseFromJson(videoElement, true);
                    collectInfo.videoList.add(videoInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return collectInfo;
    }
}
