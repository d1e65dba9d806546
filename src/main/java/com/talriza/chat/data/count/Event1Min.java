/*
 * Holds one analytics event: a type code plus optional playback, page, banner, recommendation,
 * network and extra fields. The constructor stamps a UTC client time corrected by a stored offset,
 * and the JsonUtils helpers turn an instance into JSON and back. Boxed fields stay null until set,
 * so unset values can be told apart from zero.
 */
package com.talriza.chat.data.count;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.SPUtils;

import com.google.gson.annotations.Expose;

import json.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@Keep
public class Event1Min {

    /**
     * This field and the other fields marked Expose with serialize and deserialize false are kept
     * out of JSON when the Gson instance honours Expose annotations; fields marked plain Expose
     * are written and read.
     */
    @Expose(deserialize = false, serialize = false)
    public long _id;

    @Expose(deserialize = false, serialize = false)
    public int uploadState;

    @Expose
    public int type;

    @Expose
    public String video_id;

    @Expose
    public Integer page_id;

    @Expose
    public Integer pre_page_id;

    @Expose
    public String activity_id;

    @Expose
    public Integer play_continuously_count;

    @Expose
    public String previd;

    @Expose
    public String curvid;

    @Expose
    public Integer play_complete;

    @Expose
    public Long play_duration;

    @Expose
    public String banner_id;

    @Expose
    public String notify_msg_type;

    @Expose
    public String scene;

    @Expose
    public String rec_id;

    @Expose
    public String alg;

    @Expose
    public Long counter;

    @Expose
    public String client_time;

    @Expose
    public String music_id;

    @Expose
    public String item_type;

    @Expose
    public String item_id;

    @Expose
    public Long video_duration;

    @Expose
    public Long page_duration;

    @Expose
    public String data;

    @Expose
    public String ua;

    @Expose
    public String google_id;

    @Expose(deserialize = false, serialize = false)
    public long headId;

    @Expose(deserialize = false, serialize = false)
    public String sessionId;

    @Expose
    public String extra;

    @Expose
    public String extra_1;

    @Expose
    public String extra_2;

    @Expose
    public Long timeInMs;

    @Expose
    public String cdn_host;

    @Expose
    public Long delay_time;

    @Expose(deserialize = false, serialize = false)
    public String netType;

    @Expose
    public Long buffer_time;

    @Expose
    public Integer buffer_count;

    @Expose
    public Long downBytes;

    @Expose
    public String duet_id;

    @Expose
    public String event_id;

    @Expose
    public String user_status;

    @Expose
    public Integer report_nth;

    /**
     * Every new event starts with report_nth 1 and a client_time taken at construction, so the
     * timestamp marks when the object was built, not when it is sent.
     */
    public Event1Min(int type) {
        this.type = type;
        report_nth = 1;
        client_time = getStringDate();
    }

    /**
     * Builds a new formatter on each call because SimpleDateFormat is not thread-safe. It adds the
     * ADJUST_TIME_DIFF offset from the COUNTLY_STORE preferences to the device clock, so a stored
     * 2000 with a device time of 12:00:00.000 UTC yields "yyyy-MM-dd 12:00:02.000".
     */
    public String getStringDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        // Formatting in UTC makes the string independent of the device's own time zone.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // current time corrected by the stored time difference
        long ts = System.currentTimeMillis() + SPUtils.getInstance("COUNTLY_STORE").getLong("ADJUST_TIME_DIFF");
        Date currentTime = new Date(ts);
        return formatter.format(currentTime);
    }

    @Override
    public Event1Min clone() {
        // Creates the copy through the constructor instead of Object.clone, so Cloneable is not
        // needed. The constructor's fresh timestamp and report_nth are then replaced by the copied
        // values. Strings and boxed numbers are immutable, so sharing their references is
        // harmless.
        Event1Min event = new Event1Min(type);
        event._id = _id;
        event.uploadState = uploadState;
        event.type = type;
        event.video_id = video_id;
        event.page_id = page_id;
        event.pre_page_id = pre_page_id;
        event.activity_id = activity_id;
        event.play_continuously_count = play_continuously_count;
        event.previd = previd;
        event.curvid = curvid;
        event.play_complete = play_complete;
        event.play_duration = play_duration;
        event.banner_id = banner_id;
        event.notify_msg_type = notify_msg_type;
        event.scene = scene;
        event.rec_id = rec_id;
        event.alg = alg;
        event.counter = counter;
        // Overwrites the timestamp the constructor just made, so the copy keeps the original
        // event's time.
        event.client_time = client_time;
        event.music_id = music_id;
        event.item_type = item_type;
        event.item_id = item_id;
        event.video_duration = video_duration;
        event.extra = extra;
        event.buffer_time = buffer_time;
        event.buffer_count = buffer_count;
        event.cdn_host = cdn_host;
        event.delay_time = delay_time;
        event.page_duration = page_duration;
        event.downBytes = downBytes;
        event.timeInMs = timeInMs;
        event.duet_id = duet_id;
        event.event_id = event_id;
        event.data = data;
        event.ua = ua;
        event.headId = headId;
        event.sessionId = sessionId;
        event.netType = netType;
        event.extra_1 = extra_1;
        event.extra_2 = extra_2;
        event.user_status = user_status;
        event.report_nth = report_nth;
        event.google_id = google_id;
        return event;
    }

    /**
     * Parsing depends entirely on JsonUtils; fields that are absent from the input keep their Java
     * defaults.
     */
    public static Event1Min fromJson(String json) {
        return (Event1Min) JsonUtils.fromJson(json, Event1Min.class);
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

}
