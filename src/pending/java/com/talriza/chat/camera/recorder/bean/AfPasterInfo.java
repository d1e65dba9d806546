package com.talriza.chat.camera.recorder.bean;

import androidx.annotation.Keep;

import com.faceunity.entity.Effect;

import serialization.JsonField2;

import jsonutil.JsonUtils;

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
    @JsonField2(alternate = "descImage", value = "desc_image")
    public String desc_image; //贴纸描述图标
    public int position;
    @JsonField2(alternate = {"id", "auto_id"}, value = "autoId")
    public int   id;
    @JsonField2(alternate = {"icon", "chartlet_url"}, value = "chartletUrl")
    public String icon;
    @JsonField2(alternate = "name", value = "title")
    public String name;
    @JsonField2(value = "platformType")
    public String platformType;
    @JsonField2(value = "minAndroidDisplayVersion")
    public String    minAndroidDisplayVersion;
    @JsonField2(value = "androidScopeMemory")
    public String    androidScopeMemory;
    /**
     * Defaults to 1, so an object that never sets it counts as supported.
     */
    public int     platform_type = 1;                 //1 android 和 ios 都支持 , 2 android 支持
    @JsonField2(alternate = "isBeauty", value = "is_beauty")
    public int      is_beauty;
    /**
     * Starts as an empty list, not null.
     */
    public List<Effect> effectList     = new ArrayList<>();
    @JsonField2(alternate = "chartlet_desc", value = "chartletDesc")
    public String chartletDesc = "";
    @JsonField2(alternate = "activityId", value = "activity_id")
    public String        activityId;           //贴纸关联的id
    @JsonField2(alternate = "activityTitle", value = "activity_title")
    public String        activityTitle;
    @JsonField2(alternate = "chartletId", value = "chartlet_id")
    public String        chartletId;           //贴纸本身的id
    @JsonField2(alternate = "chartletSource", value = "chartlet_source")
    public int           chartletSource;
    @JsonField2(alternate = "chartletJoinNum", value = "chartlet_join_num")
    public long          chartletJoinNum;      //使用这个贴纸的人数
    @JsonField2(alternate = "music_id", value = "musicId")
    public String        musicId;              //贴纸关联音乐id
    @JsonField2(alternate = "chartletRecUrl", value = "chartlet_rec_url")
    public String        chartletRecUrl;       //重点推荐视频的地址
    @JsonField2(alternate = "chartletEntryUrl", value = "chartlet_entry_url")
    public String        chartletEntryUrl;     //贴纸启动活动页面的地址
    @JsonField2(alternate = {"chartlet_icon_url", "url"}, value = "chartletIconUrl")
    public String                 url;         //贴纸图标的图片
    @JsonField2(alternate = "create_time", value = "createTime")
    public long                   createTime;
    @JsonField2(alternate = "minAndroidVersion", value = "min_android_version")
    public String                 min_android_version;
    @JsonField2(alternate = "face_detect_notice_type", value = "faceDetectNoticeType")
    public int                    faceDetectNoticeType;   //识别类型
    /**
     * Because it is transient, Java serialization skips it, and a deserialized copy has it false.
     */
    public transient boolean      isPasterUse = false;

    /**
     * Only 1 and 2 count as supported. Any other value, such as 0, reports not supported.
     */
    public boolean isAndroidSupported() {
        return platform_type == 1 || platform_type == 2;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        // The whole object as JSON, including effectList.
        ret.append(JsonUtils.toJson(this));
        return ret.toString();
    }
}
