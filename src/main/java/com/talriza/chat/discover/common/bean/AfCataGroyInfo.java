/*
 * Holds one category entry from JSON. The entry can carry an activity, music, duet or video
 * payload, counts, and descriptive and tag fields. Client-side ad data and exposure timing fields
 * sit beside the response fields.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.collect.fragment.info.AggBean;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import com.google.gson.annotations.SerializedName;

import ad.model.AdDataInfo;

import java.io.Serializable;
import java.util.List;

@Keep
public class AfCataGroyInfo implements Serializable {

    /**
     * These codes are the values of type. AfCollectInfo uses the first three to decide whether to
     * read activity_info, music_info or duet_info.
     */
    public static final int TYPE_INVERT = 1;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_DUET = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_STICKER = 5;
    public static final int TYPE_MV = 6;
    public static final int TYPE_MV_CUT = 7;

    //活动任务
    @SerializedName("activity_info")
    public AfInvestInfo activity_info;

    //音乐专辑
    @SerializedName("music_info")
    public AfMusicColletInfo music_info;

    //对唱任务
    @SerializedName("duet_info")
    public AfDuetInfo duet_info;

    //参与人数
    @SerializedName("join_num")
    public long join_num;

    //浏览人数
    @SerializedName("view_num")
    public long view_num;

    //简介
    @SerializedName("simple_desc")
    public String simple_desc;

    //分类类型
    @SerializedName("type")
    public int type = 0;

    /**
     * Carries a tag code from the response. AfCollectInfo defines TAG_TYPE_HOT 1 and
     * TAG_TYPE_BONUS 2 for its own field of the same name.
     */
    @SerializedName("tag_type")
    public int tag_type;

    @SerializedName("bottom_title_type")
    public int bottom_title_type;

    //底部标签内容
    @SerializedName("bottom_title_desc")
    public String bottom_title_desc;

    /**
     * Filled from the video_info key regardless of type; any payload missing from the JSON stays
     * null.
     */
    @SerializedName("video_info")
    public AfVideoInfo video_info;

    /**
     * 聚合数据
     */
    @SerializedName("agg_info")
    public AggBean aggInfo;

    /**
     * 用户头像
     */
    @SerializedName("avatar_urls")
    public List<String> avatar_urls;

    /**
     * 广告类型
     */
    public int adType = 0;

    /**
     * 广告唯一Id
     */
    public String adId = "";

    /**
     * 广告来源
     */
    public int adSourceType = 0;

    /**
     * These timing fields and the ad fields above carry no SerializedName key, unlike the response
     * fields.
     */
    public long bitmapShowTime;
    /**
     * Exposure start and end times are kept as longs. No unit or writer is shown here.
     */
    public long exposureStartTime;
    public long exposureEndTime;

    /**
     * Ad type codes 20 and 21 lie outside the 1 to 7 content type range above.
     */
    public static final int TYPE_AD_PDB = 20;
    public static final int TYPE_AD_SAVANA = 21;

    //当前广告信息
    public AdDataInfo adDataInfo = null;
}
