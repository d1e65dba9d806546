/*
 * Carries one duet template's server details along with local download progress and exposure
 * timing fields, with no behaviour of its own.
 */
package com.talriza.chat.camera.recorder.bean;

import androidx.annotation.Keep;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.io.Serializable;

@Keep
public class DuetInfo implements Serializable {
    public String duet_music_id;
    public String duet_category_title;
    public String duet_title;//合拍名称
    public String duet_label;//合拍标签
    public String duet_desc;
    public String duet_video_id;//合拍ID
    public String duet_video_url;//合拍视频地址
    public String duet_rawl_video_url;
    public long duet_join_num;
    public int duet_category_id;//合拍分类ID
    public String duet_user_id;
    public long duet_view_num;
    public String activity_id;//活动ID
    public String activity_title;//活动title
    /**
     * As a Serializable field, Java serialization of this object fails unless the referenced video
     * object is itself serializable at runtime.
     */
    public AfVideoInfo duet_hottest_video_detail;//热度最高视频信息
    public String duet_picture_url;
    public String duet_popular_picture_url;
    public long duet_created_time;
    public String duet_tmpl_desc;
    public int duet_video_status;

    // 下载 显示百分比
    public boolean isDownlod;
    public float progress;
    public long bitmapShowTime;
    public long exposureStartTime; // 曝光开始时间
    public long exposureEndTime;   // 曝光结束时间

}
