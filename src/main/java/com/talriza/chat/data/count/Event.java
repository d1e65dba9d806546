/*
 * Records one analytics event. The constructor stamps it with the current local time and fills
 * device fields from an OSInfo and the user id from UserManager. The nullable boxed fields stay
 * null unless a caller sets them afterwards. toJsonString and fromJson convert the whole object to
 * and from JSON through LannetroJson, so field names act as the JSON keys.
 */
package com.talriza.chat.data.count;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.talriza.chat.utils.UserManager;
import com.talriza.chat.data.OSInfo;
import com.talriza.chat.net.LannetroJson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Keep
public class Event {
    public String type;
    public String brand;
    public String channel;
    public String imsi;
    public String imei;
    public int version_code;
    public String video_id;
    public String version_name;
    public String ua;
    public String os_version;
    public String is_active;
    public String gaid;
    public String deviceid;
    public String user_id;
    public String timestamp;
    public String user_status;
    public String is_new_login;
    public String bannerID;
    public Integer pageID;        // 页面显示时候的页面ID
    public Integer play_complete;
    public Integer playContinuouslycount;
    public Integer prePageID;    // 跳转界面的时候,跳转的是展示页面
    public Integer banner_turn;
    public Integer switch_onoff;
    public Long play_duration;
    public String notify_msg_type;
    public String activity_id;
    public String follow_user_id;
    public String network_type;

    public String page_id;
    /**
     * 曝光滑动顺序index
     */
    public Integer exposure_index;

    /**
     * 曝光时间，停留时间
     */
    public Integer exposure_time;

    /**
     * curvid, 当前视频ID
     */
    public String curvid;

    /**
     * previd, 上一个视频ID
     */
    public String previd;

    /**
     * osinfo must be non-null. Only type, the timestamp and the device and user fields are set
     * here, and every other field keeps its default.
     */
    public Event(OSInfo osinfo,String type) {
        this.type = type;
        this.timestamp = getStringDate();
        this.brand = osinfo.getBrand();
        this.channel = osinfo.getChannel();
        this.imsi = osinfo.getImsi();
        this.imei = osinfo.getImei();
        this.version_code = osinfo.getVersioncode();
        this.version_name = osinfo.getClientVersionCode();
        this.ua = osinfo.getModelNumber();
        this.os_version = osinfo.getOsVersion();
        // The flag is stored as the string "Y" or "N", not a boolean.
        this.is_active = osinfo.getIsFirstUse() ? "Y" : "N";
        this.gaid = osinfo.getgaid();
        this.deviceid = osinfo.getDeviceid();
        this.user_id = UserManager.getInstance().getUserId();
        // user_status is "Y" only when UserManager returns a non-empty user id. It is "N" for both
        // null and "".
        this.user_status = TextUtils.isEmpty(user_id) ? "N" : "Y";
    }

    private String getStringDate() {
        // The pattern gives a 24-hour local time with second precision. Locale.CHINA fixes the
        // formatting locale, so the output does not follow the device's locale settings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return formatter.format(new Date());
    }

    public String toJsonString() {
        return LannetroJson.toJson(this);
    }

    public static Event fromJson(String v) {
        return LannetroJson.fromJson(v, Event.class);
    }
}
