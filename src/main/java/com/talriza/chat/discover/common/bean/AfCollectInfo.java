/*
 * Builds a collection entry from a JSON tree. Gson fills the plain fields, and parseFromJson then
 * fills the transient payloads by hand. The type code chooses which one of the activity, music or
 * duet objects to read, and every element of the videos array is parsed into videoList. Getters
 * expose the results, and exposureCount is a public counter for callers.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfoUtils;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class AfCollectInfo implements Serializable {

    /**
     * Values expected in tag_type. It defaults to 0 when the JSON omits it.
     */
    public static final int TAG_TYPE_HOT = 1;
    public static final int TAG_TYPE_BONUS = 2;

    //活动任务
    private transient AfInvestInfo activityInfo;

    //音乐专辑
    private transient AfMusicColletInfo musicInfo;

    //对唱任务
    private transient AfDuetInfo duetInfo;

    //参与人数
    @SerializedName("join_num")
    private long join_num;

    //浏览人数
    @SerializedName("view_num")
    private long view_num;

    //标签类型
    private int tag_type = 0;

    //简介
    private String simple_desc = "";

    //分类类型
    @SerializedName("type")
    private int type;

    //视频列表
    private transient List<AfVideoInfo> videoList = new ArrayList<>();

    //曝光次数
    public int exposureCount = 0;


    /**
     * Returns null for null input. If the element is not a JsonObject, the cast throws before info
     * is set, and the catch returns null. Any later failure returns the partly filled info.
     */
    public static AfCollectInfo parseFromJson(JsonElement jsonElement) {
        if (jsonElement == null) {
            return null;
        }
        AfCollectInfo info = null;

        try {
            JsonObject dataObj = (JsonObject) jsonElement;
            // Gson skips transient fields, so activityInfo, musicInfo, duetInfo and videoList come
            // back unset here. videoList gets its empty list from the field initializer when Gson
            // builds the object through a no-args constructor.
            info = JsonUtils.fromJson(jsonElement, AfCollectInfo.class);

            // Only one nested object is read. For example, type 2 fills musicInfo from music_info,
            // while type 4 leaves all three null.
            if (info.type == AfCataGroyInfo.TYPE_INVERT) {
                info.activityInfo = JsonUtils
                        .fromJson(dataObj.get("activity_info"), AfInvestInfo.class);
            } else if (info.type == AfCataGroyInfo.TYPE_MUSIC) {
                info.musicInfo = JsonUtils
                        .fromJson(dataObj.get("music_info"), AfMusicColletInfo.class);
            } else if (info.type == AfCataGroyInfo.TYPE_DUET) {
                info.duetInfo = JsonUtils
                        .fromJson(dataObj.get("duet_info"), AfDuetInfo.class);
            }

            // getAsJsonArray returns null when videos is missing. The for loop then throws, the
            // catch logs it, and info is returned with an empty videoList.
            JsonArray array = dataObj.getAsJsonArray("videos");
            for (JsonElement ele : array) {
                AfVideoInfo info1 = AfVideoInfoUtils.Companion.parseFromJson(ele, true);
                // Videos keep their array order. If one fails to parse, the loop stops and the
                // videos added before it remain.
                info.videoList.add(info1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public AfInvestInfo getActivityInfo() {
        return activityInfo;
    }

    public int getType() {
        return type;
    }

    public AfMusicColletInfo getMusicInfo() {
        return musicInfo;
    }

    public AfDuetInfo getDuetInfo() {
        return duetInfo;
    }

    /**
     * Autoboxes the primitive join_num, so it never returns null.
     */
    public Long getJoinNum() {
        return join_num;
    }

    public long getViewNum() {
        return view_num;
    }

    public int getTagType() {
        return tag_type;
    }

    public String getSimpleDesc() {
        return simple_desc;
    }

    public List<AfVideoInfo> getVideoList() {
        return videoList;
    }

}
