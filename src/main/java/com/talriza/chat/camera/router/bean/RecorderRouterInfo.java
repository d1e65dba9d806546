/*
 * Holds one recorder entry: its mode, music, activity, media urls and counters, plus ad-slot and
 * playback fields that are set at run time. It implements Serializable, and TrendVideoPagerAdapter
 * hands each entry whole to the fragment for its page. Private fields are reached through getters
 * and setters, while the public ones are read and written directly. Two getters work out their
 * value instead of returning a field as stored: getMvInfo builds an MvDetailInfo from the urls,
 * and getImage_url picks the first image from a list.
 */
package com.talriza.chat.camera.router.bean;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import com.google.gson.annotations.SerializedName;

import ad.model.AdDataInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class RecorderRouterInfo implements Serializable {

    private int duet_camera_type;
    private String mode_id;
    private String mode_title;
    private String mode_type_id;
    private String mode_type;
    private long updated_time;
    private long created_time;
    private String picture_url;
    private String video_url;
    private String music_id;
    private String guide_copywriting;
    private String activity_id;
    private String activity_title;
    private long view_num;
    /**
     * Public state with no accessors; callers read and write these fields directly.
     */
    public int turn_play_state;
    public String rec_id;
    public int click_jump_type;
    public int cover_type;
    public String alg;
    public String tip;
    public String duet_video_url;
    public String fg_bmp;
    public String bg_bmp;

    public List<String> image_url;
    /**
     * Defaults for the ad fields; adStreamPosition starts at -1, which lies outside any list
     * index.
     */
    public int adType = 0;
    public String adId = "";
    /**
     * transient leaves the ad data out of Java serialization, and Gson skips transient fields by
     * default as well.
     */
    public transient AdDataInfo adDataInfo = null;
    public int adStreamPosition = -1;

    public boolean isLoadSuccess = false;
    public AfVideoInfo videoInfo = null;
    private int makeup_id;
    private String chartlet_id;

    /**
     * Gson reads and writes this field under the given key instead of its Java name.
     */
    @SerializedName("test_test_test_test")
    private MvDetailInfo mvInfo;

    /**
     * Built on the first call from video_url and picture_url and then cached, so later
     * setVideo_url or setPicture_url calls do not change the object it returns.
     */
    public MvDetailInfo getMvInfo() {
        if(mvInfo == null){
            mvInfo = new MvDetailInfo();
            mvInfo.setVideo_url(video_url);
            mvInfo.setPicture_url(picture_url);
        }
        return mvInfo;
    }

    /**
     * Returns only the first url; a null or empty list gives null.
     */
    public String getImage_url(){
        if(image_url!=null && image_url.size() > 0){
            return image_url.get(0);
        }
        return null;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getActivity_title() {
        return activity_title;
    }

    /**
     * Returns view_num; setActivity_view_num writes the same field.
     */
    public long getActivity_view_num() {
        return view_num;
    }

    public String getChartlet_id() {
        return chartlet_id;
    }

    public long getCreated_time() {
        return created_time;
    }

    public int getDuet_camera_type() {
        return duet_camera_type;
    }

    public String getGuide_copywriting() {
        return guide_copywriting;
    }

    public int getMakeup_id() {
        return makeup_id;
    }

    public String getMode_id() {
        return mode_id;
    }

    public String getMode_title() {
        return mode_title;
    }

    public String getMode_type() {
        return mode_type;
    }

    public String getMode_type_id() {
        return mode_type_id;
    }

    public String getMusic_id() {
        return music_id;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public long getUpdated_time() {
        return updated_time;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    public void setActivity_view_num(long view_num) {
        this.view_num = view_num;
    }

    public void setChartlet_id(String chartlet_id) {
        this.chartlet_id = chartlet_id;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public void setDuet_camera_type(int duet_camera_type) {
        this.duet_camera_type = duet_camera_type;
    }

    public void setGuide_copywriting(String guide_copywriting) {
        this.guide_copywriting = guide_copywriting;
    }

    public void setMakeup_id(int makeup_id) {
        this.makeup_id = makeup_id;
    }

    public void setMode_id(String mode_id) {
        this.mode_id = mode_id;
    }

    public void setMode_title(String mode_title) {
        this.mode_title = mode_title;
    }

    public void setMode_type(String mode_type) {
        this.mode_type = mode_type;
    }

    public void setMode_type_id(String mode_type_id) {
        this.mode_type_id = mode_type_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    // Ignored: getMvInfo builds its value from the video and picture urls
    public void setMvInfo(MvDetailInfo mvInfo) {
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public void setUpdated_time(long updated_time) {
        this.updated_time = updated_time;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    /**
     * Appends instead of replacing, and creates the list on first use; after setImage_url("a") and
     * then setImage_url("b"), getImage_url still returns "a".
     */
    public void setImage_url(String url){
        if(image_url == null){
            image_url = new ArrayList<>();
        }
        image_url.add(url);
    }
}
