/*
 * Holds public string fields and a long _id, and Gson's annotations decide which of them reach
 * JSON. When Gson is built with excludeFieldsWithoutExposeAnnotation, plain @Expose fields are
 * both written and read. The five fields marked with serialize and deserialize false (_id, scene,
 * md5, rec_id, alg) stay out in both directions. @Keep stops code shrinking from removing or
 * renaming the class.
 */
package com.talriza.chat.room.head.table;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 公共头部信息表
 */

@Keep
public class Head {

    @Expose(deserialize = false,serialize = false)
    public long _id;

    @Expose
    public String version_code;
    @Expose
    public String client_version_code;

    @Expose
    public String deviceid;

    @Expose
    public String android_id;

    @Expose

    public String imsi;

    @Expose
    public String imei;

    @Expose
    public String gaid;

    @Expose(deserialize = false,serialize = false)
    public String scene;//场景

    @Expose(deserialize = false,serialize = false)
    public String md5;

    @Expose(deserialize = false,serialize = false)
    public String rec_id;

    @Expose(deserialize = false,serialize = false)
    public String alg;

    @Expose
    public String account_type;
    @Expose
    public String channel;
    @Expose
    public String current_channel;
    @Expose
    public String session_id;
    @Expose
    public String sp_code;
    @Expose
    public String platform;
    @Expose
    public String os_version;
    @Expose
    public String user_id;
    @Expose
    public String net_type;
    /**
     * The JSON key is lowercase model, not the field name Model, so renaming the field leaves the
     * key unchanged.
     */
    @Expose
    @SerializedName("model")
    public String Model;
    @Expose
    public String system_language;

    @Expose
    public String brand;
}
