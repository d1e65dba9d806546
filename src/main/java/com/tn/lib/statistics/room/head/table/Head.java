/*
 * Holds the header fields of a statistics record as a Gson-mapped class that @Keep protects from
 * shrinking. The fields marked @Expose(serialize = false, deserialize = false) are _id, scene,
 * rec_id, md5 and alg. They are left out only by a Gson built with
 * excludeFieldsWithoutExposeAnnotation, such as EventJson's annotation instance; a plain Gson
 * still writes them.
 */
package com.tn.lib.statistics.room.head.table;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Head {
    @Expose(serialize = false,deserialize = false)
    public long _id;

    @Expose
    public String user_id;
    @Expose
    public String android_id;
    @Expose
    public String gaid;
    @Expose
    public String account_type;
    @Expose
    public String channel;
    @Expose
    public String current_channel;
    @Expose
    public String version_code;
    @Expose
    public String client_version_code;
    /**
     * Written and read under the JSON key model instead of the field name.
     */
    @Expose
    @SerializedName("model")
    public String Model;
    @Expose
    public String os_version;
    @Expose
    public String brand;
    @Expose
    public String imsi;
    @Expose
    public String imei;
    @Expose
    public String platform;
    @Expose
    public String deviceid;
    @Expose
    public String sp_code;
    @Expose
    public String net_type;
    @Expose
    public String system_language;
    @Expose
    public String session_id;

    @Expose(serialize = false,deserialize = false)
    public String scene;
    @Expose(serialize = false,deserialize = false)
    public String rec_id;
    @Expose(serialize = false,deserialize = false)
    public String md5;
    @Expose(serialize = false,deserialize = false)
    public String alg;
}
