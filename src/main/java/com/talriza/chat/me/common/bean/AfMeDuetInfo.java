/*
 * A Gson bean for duet video details, also Serializable so it can travel in bundles or intents.
 * @Keep stops code shrinking from renaming the fields, which Gson maps by reflection. Each field
 * reads either its camelCase key or the snake_case alternate. The category alternate matches only
 * the key spelled exactly "duet_video_catagory". Gson writes the primary names when serializing. A
 * missing duetVideoNum stays 0, and missing strings stay null.
 */
package com.talriza.chat.me.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class AfMeDuetInfo implements Serializable {
    @SerializedName(value = "duetVideoId", alternate = {"duet_video_id"})
    private String duetVideoId;
    @SerializedName(value = "duetVideoNum", alternate = {"duet_video_num"})
    private int duetVideoNum;
    @SerializedName(value = "duetVideoCategory", alternate = {"duet_video_catagory"})
    private String duetVideoCategory;
    @SerializedName(value = "duetTitle", alternate = {"duet_title"})
    private String duetTitle;
    @SerializedName(value = "duetPictureUrl", alternate = {"duet_picture_url"})
    private String duetPictureUrl;

    public String getDuetVideoId() {
        return duetVideoId;
    }

    public int getDuetVideoNum() {
        return duetVideoNum;
    }

    public String getDuetVideoCategory() {
        return duetVideoCategory;
    }

    public String getDuetTitle() {
        return duetTitle;
    }

    public String getDuetPictureUrl() {
        return duetPictureUrl;
    }

    public void setDuetPictureUrl(String pictureUrl) {
        this.duetPictureUrl = pictureUrl;
    }

    public void setDuetTitle(String title) {
        this.duetTitle = title;
    }

    public void setDuetVideoCategory(String category) {
        this.duetVideoCategory = category;
    }

    public void setDuetVideoId(String id) {
        this.duetVideoId = id;
    }

    public void setDuetVideoNum(int num) {
        this.duetVideoNum = num;
    }
}
