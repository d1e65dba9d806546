/*
 * Serializable holder for one ad placement's settings, with snake_case fields and a plain getter
 * and setter for each. @Keep stops code shrinking from removing or renaming the class or its
 * members, so field names stay as declared. No setter checks its input.
 */
package com.talriza.chat.ad.bean.config;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ConfigDataBean implements Serializable {

    /**
     * Starts as an empty string, so getId returns null only after setId(null).
     */
    private String id = "";
    private String advert_id;
    private int show_time;
    private long created_time;
    private int enable_flag;
    private String position;
    private String position_type;
    // 广告播放间隔 -1默认不处理，无间隔条件
    private int show_frequency = -1;

    public String getAdvert_id() {
        return advert_id;
    }

    public long getCreated_time() {
        return created_time;
    }

    public int getEnable_flag() {
        return enable_flag;
    }

    public String getId() {
        return id;
    }

    public String getPosition() {
        return position;
    }

    public String getPosition_type() {
        return position_type;
    }

    public int getShow_frequency() {
        return show_frequency;
    }

    public int getShow_time() {
        return show_time;
    }

    public void setAdvert_id(String advert_id) {
        this.advert_id = advert_id;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public void setEnable_flag(int enable_flag) {
        this.enable_flag = enable_flag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPosition_type(String position_type) {
        this.position_type = position_type;
    }

    public void setShow_frequency(int show_frequency) {
        this.show_frequency = show_frequency;
    }

    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }
}
