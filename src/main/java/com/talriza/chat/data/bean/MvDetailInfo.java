/*
 * Carries an mv item's server metadata together with public client-side state for download
 * progress, exposure timing, local paths and display. parseFromJson and toJson convert the whole
 * object through JsonUtils in both directions. The type checks read mv_type, and the bound hashtag
 * is kept in activity_id and activity_title.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import json.JsonUtils;

import java.io.Serializable;

@Keep
public class MvDetailInfo implements Serializable {

    private String md5;
    private int platform;
    /**
     * Drives the type checks: 0 or 1 counts as isMvType, 2 as isMvCutType, and any other value
     * matches neither.
     */
    private int mv_type;
    public int is_apply_upload;
    private int min_picture_num;
    private int max_picture_num;
    private boolean isPushMv;
    /**
     * Read through hasOnlyMvId and written by setOnlyMvId; the accessor names differ from the
     * field name.
     */
    private boolean isMvIdOnly;

    private String mv_id;
    private String music_id;
    private String title;
    private String video_url;
    private String picture_url;

    public String android_image_url;
    private String material_url;
    private String ui_zip_url;
    private String ui_zip_md5;

    public String logModeId;
    public String music_title;
    public String music_picture_url;

    private String author_avatar_url;
    private String author_user_id;

    private long created_time;

    private String min_android_version;
    private String min_ios_version;
    private int type;

    private String rec_id;
    private String alg;

    public long position;

    public int downProgress;
    /**
     * Boxed with a 0L default, so it only becomes null when null is assigned or parsed into it.
     */
    public Long downloadTime = 0L;

    public String localUiPath;
    /**
     * Three-state: null until set, then true or false, so check for null before unboxing.
     */
    public Boolean localIsNew = null;
    public String tip_type;

    public String resPath;
    public boolean needDownload;
    public String defaultImageUrl;

    public String outVideoPath;

    public long bitmapShowTime;
    public long exposureStartTime;
    public long exposureEndTime;

    public long upload_ranking;

    /**
     * Exposed as the bound hashtag id through getBindHashTagId.
     */
    private String activity_id;

    private String activity_title;

    public String getAlg() {
        return alg;
    }

    public String getAuthor_avatar_url() {
        return author_avatar_url;
    }

    public String getAuthor_user_id() {
        return author_user_id;
    }

    public long getCreated_time() {
        return created_time;
    }

    public String getMd5() {
        return md5;
    }

    public String getMaterial_url() {
        return material_url;
    }

    public String getMusic_id() {
        return music_id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideo_url() {
        return video_url;
    }

    public int getMax_picture_num() {
        return max_picture_num;
    }

    public int getMin_picture_num() {
        return min_picture_num;
    }

    public int getPlatform() {
        return platform;
    }

    public String getMin_android_version() {
        return min_android_version;
    }

    public String getMin_ios_version() {
        return min_ios_version;
    }

    public String getRec_id() {
        return rec_id;
    }

    public String getMv_id() {
        return mv_id;
    }

    public int getMv_type() {
        return mv_type;
    }

    public int getType() {
        return type;
    }

    public String getUi_zip_md5() {
        return ui_zip_md5;
    }

    public String getUi_zip_url() {
        return ui_zip_url;
    }

    public boolean hasOnlyMvId() {
        return isMvIdOnly;
    }

    public boolean isMvCutType() {
        return mv_type == 2;
    }

    /**
     * Counts 0 as an mv as well, so an item whose mv_type was never set, leaving the int at 0,
     * also returns true.
     */
    public boolean isMvType() {
        return mv_type == 1 || mv_type == 0;
    }

    public boolean isPushMv() {
        return isPushMv;
    }

    /**
     * Returns whatever JsonUtils.fromJson produces, cast to MvDetailInfo, so a null from JsonUtils
     * comes back as null. Unlike GalasInfo.parseFromJson, nothing here catches an exception thrown
     * during parsing.
     */
    public static MvDetailInfo parseFromJson(String jsonStr) {
        MvDetailInfo mvDetailInfo = (MvDetailInfo) JsonUtils.fromJson(jsonStr, MvDetailInfo.class);
        if (mvDetailInfo != null) {
            return mvDetailInfo;
        }

        return null;
    }

    /**
     * Passes the whole object, public client fields included, to JsonUtils.toJson; parseFromJson
     * is the reverse step.
     */
    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    /**
     * Returns the same value setActivity_id writes.
     */
    public String getBindHashTagId(){
        return activity_id;
    }

    /**
     * Returns the same value setActivity_title writes.
     */
    public String getBindHashTagTitle(){
        return activity_title;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public void setAuthor_avatar_url(String author_avatar_url) {
        this.author_avatar_url = author_avatar_url;
    }

    public void setAuthor_user_id(String author_user_id) {
        this.author_user_id = author_user_id;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMaterial_url(String material_url) {
        this.material_url = material_url;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setMax_picture_num(int max_picture_num) {
        this.max_picture_num = max_picture_num;
    }

    public void setMin_picture_num(int min_picture_num) {
        this.min_picture_num = min_picture_num;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setMin_android_version(String min_android_version) {
        this.min_android_version = min_android_version;
    }

    public void setMin_ios_version(String min_ios_version) {
        this.min_ios_version = min_ios_version;
    }

    public void setRec_id(String rec_id) {
        this.rec_id = rec_id;
    }

    public void setMv_id(String mv_id) {
        this.mv_id = mv_id;
    }

    public void setMv_type(int mv_type) {
        this.mv_type = mv_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUi_zip_md5(String ui_zip_md5) {
        this.ui_zip_md5 = ui_zip_md5;
    }

    public void setUi_zip_url(String ui_zip_url) {
        this.ui_zip_url = ui_zip_url;
    }

    public void setOnlyMvId(boolean onlyMvId) {
        isMvIdOnly = onlyMvId;
    }

    public void setPushMv(boolean pushMv) {
        isPushMv = pushMv;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }
}
