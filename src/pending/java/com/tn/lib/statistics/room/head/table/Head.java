package com.tn.lib.statistics.room.head.table;

import androidx.annotation.Keep;

import jsonannotation.JsonField;
import jsonannotation.JsonField2;

@Keep
public class Head {
    /**
     * Excluded from JSON in both directions.
     */
    @JsonField(serialize = false,deserialize = false)
    public long _id;

    @JsonField
    public String user_id;
    @JsonField
    public String android_id;
    @JsonField
    public String gaid;
    @JsonField
    public String account_type;
    @JsonField
    public String channel;
    @JsonField
    public String current_channel;
    @JsonField
    public String version_code;
    @JsonField
    public String client_version_code;
    @JsonField
    @JsonField2("model")
    public String Model;
    @JsonField
    public String os_version;
    @JsonField
    public String brand;
    @JsonField
    public String imsi;
    @JsonField
    public String imei;
    @JsonField
    public String platform;
    @JsonField
    public String deviceid;
    @JsonField
    public String sp_code;
    @JsonField
    public String net_type;
    @JsonField
    public String system_language;
    @JsonField
    public String session_id;

    /**
     * scene, rec_id, md5 and alg are also left out of serialized and parsed JSON.
     */
    @JsonField(serialize = false,deserialize = false)
    public String scene;
    @JsonField(serialize = false,deserialize = false)
    public String rec_id;
    @JsonField(serialize = false,deserialize = false)
    public String md5;
    @JsonField(serialize = false,deserialize = false)
    public String alg;
}
