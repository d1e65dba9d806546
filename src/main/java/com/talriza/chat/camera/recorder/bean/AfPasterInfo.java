/*
 * Holds one sticker's server data together with its local download and usage state, read from and
 * written to JSON by Gson using field names or SerializedName. Each annotated field is written
 * under its value name and read from the value name or any alternate. When several of those keys
 * appear, Gson keeps the last one it processes. Keep stops code shrinking from renaming the fields
 * that reflection relies on.
 */
package com.talriza.chat.camera.recorder.bean;

import androidx.annotation.Keep;

import com.faceunity.entity.Effect;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class AfPasterInfo implements Serializable {
    public static final int MUSIC_FILTER = 4;
    public static final int DOWNLOAD_FAILED = 0;
    public static final int DOWNLOAD_GOING = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_CANCEL = 3;
    public String path;
    public String md5;
    public String configpath;
    public int progress;
    public int type;
    public int download;
    public boolean isLocalRes; //本地默认贴纸标志
    public String musicPath;
    @SerializedName(alternate = "descImage", value = "desc_image")
    public String desc_image; //贴纸描述图标
    public int position;
    @SerializedName(alternate = {"id", "auto_id"}, value = "autoId")
    public int   id;
    @SerializedName(alternate = {"icon", "chartlet_url"}, value = "chartletUrl")
    public String icon;
    @SerializedName(alternate = "name", value = "title")
    public String name;
    @SerializedName(value = "platformType")
    public String platformType;
    @SerializedName(value = "minAndroidDisplayVersion")
    public String    minAndroidDisplayVersion;
    @SerializedName(value = "androidScopeMemory")
    public String    androidScopeMemory;
    /**
     * Read from the platform_type key and separate from platformType above. It stays 1 when the
     * key is absent, because Gson builds the object with its no-argument constructor and keeps
     * field initializers.
     */
    public int     platform_type = 1;                 //1 android 和 ios 都支持 , 2 android 支持
    @SerializedName(alternate = "isBeauty", value = "is_beauty")
    public int      is_beauty;
    /**
     * Starts as an empty list, so it is null only when the JSON holds an explicit null.
     */
    public List<Effect> effectList     = new ArrayList<>();
    @SerializedName(alternate = "chartlet_desc", value = "chartletDesc")
    public String chartletDesc = "";
    @SerializedName(alternate = "activityId", value = "activity_id")
    public String        activityId;           //贴纸关联的id
    @SerializedName(alternate = "activityTitle", value = "activity_title")
    public String        activityTitle;
    @SerializedName(alternate = "chartletId", value = "chartlet_id")
    public String        chartletId;           //贴纸本身的id
    @SerializedName(alternate = "chartletSource", value = "chartlet_source")
    public int           chartletSource;
    @SerializedName(alternate = "chartletJoinNum", value = "chartlet_join_num")
    public long          chartletJoinNum;      //使用这个贴纸的人数
    @SerializedName(alternate = "music_id", value = "musicId")
    public String        musicId;              //贴纸关联音乐id
    @SerializedName(alternate = "chartletRecUrl", value = "chartlet_rec_url")
    public String        chartletRecUrl;       //重点推荐视频的地址
    @SerializedName(alternate = "chartletEntryUrl", value = "chartlet_entry_url")
    public String        chartletEntryUrl;     //贴纸启动活动页面的地址
    @SerializedName(alternate = {"chartlet_icon_url", "url"}, value = "chartletIconUrl")
    public String                 url;         //贴纸图标的图片
    @SerializedName(alternate = "create_time", value = "createTime")
    public long                   createTime;
    @SerializedName(alternate = "minAndroidVersion", value = "min_android_version")
    public String                 min_android_version;
    @SerializedName(alternate = "face_detect_notice_type", value = "faceDetectNoticeType")
    public int                    faceDetectNoticeType;   //识别类型
    /**
     * transient keeps this flag out of both Java serialization and Gson output, so it returns to
     * false after either round trip.
     */
    public transient boolean      isPasterUse = false;

    public boolean isAndroidSupported() {
        // Only values 1 and 2 count as supported; with the default of 1 this is true unless the
        // data sets another value.
        return platform_type == 1 || platform_type == 2;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append(JsonUtils.toJson(this));
        return ret.toString();
    }
}
