package com.talriza.chat.data.count;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.SPUtils;

import json.JsonField;

import jsonutil.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One analytics event record. Fields flagged with serialize and deserialize set to false stay
 * local and never appear in the JSON.
 */
@Keep
public class Event1Min {

    /**
     * Local row id. It is excluded from JSON in both directions, as are uploadState, headId,
     * sessionId and netType.
     */
    @JsonField(deserialize = false, serialize = false)
    public long _id;

    @JsonField(deserialize = false, serialize = false)
    public int uploadState;

    @JsonField
    public int type;

    @JsonField
    public String video_id;

    /**
     * These are boxed types, so they can stay null when unset. The primitive type always holds a
     * value.
     */
    @JsonField
    public Integer page_id;

    @JsonField
    public Integer pre_page_id;

    @JsonField
    public String activity_id;

    @JsonField
    public Integer play_continuously_count;

    @JsonField
    public String previd;

    @JsonField
    public String curvid;

    @JsonField
    public Integer play_complete;

    @JsonField
    public Long play_duration;

    @JsonField
    public String banner_id;

    @JsonField
    public String notify_msg_type;

    @JsonField
    public String scene;

    @JsonField
    public String rec_id;

    @JsonField
    public String alg;

    @JsonField
    public Long counter;

    @JsonField
    public String client_time;

    @JsonField
    public String music_id;

    @JsonField
    public String item_type;

    @JsonField
    public String item_id;

    @JsonField
    public Long video_duration;

    @JsonField
    public Long page_duration;

    @JsonField
    public String data;

    @JsonField
    public String ua;

    @JsonField
    public String google_id;

    @JsonField(deserialize = false, serialize = false)
    public long headId;

    @JsonField(deserialize = false, serialize = false)
    public String sessionId;

    @JsonField
    public String extra;

    @JsonField
    public String extra_1;

    @JsonField
    public String extra_2;

    @JsonField
    public Long timeInMs;

    @JsonField
    public String cdn_host;

    @JsonField
    public Long delay_time;

    @JsonField(deserialize = false, serialize = false)
    public String netType;

    @JsonField
    public Long buffer_time;

    @JsonField
    public Integer buffer_count;

    @JsonField
    public Long downBytes;

    @JsonField
    public String duet_id;

    @JsonField
    public String event_id;

    @JsonField
    public String user_status;

    @JsonField
    public Integer report_nth;

    /**
     * report_nth starts at 1. client_time is stamped when the event is built, not when it is
     * uploaded.
     */
    public Event1Min(int type) {
        this.type = type;
        report_nth = 1;
        client_time = getStringDate();
    }

    /**
     * Returns a UTC time with millisecond precision, shifted by the stored offset. For example, an
     * offset of 1500 puts the stamp 1.5 s ahead of the device clock.
     */
    public String getStringDate() {
        // A new formatter is built on each call because SimpleDateFormat must not be shared across
        // threads. The fixed locale keeps the output independent of the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // current time corrected by the stored time difference
        long ts = System.currentTimeMillis() + SPUtils.getInstance("COUNTLY_STORE").getLong("ADJUST_TIME_DIFF");
        Date currentTime = new Date(ts);
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * This builds a copy by hand without super.clone(). Any field added to the class must also be
     * copied here, or the copy loses it.
     */
    @Override
    public Event1Min clone() {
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
        // This overwrites the stamp the constructor just made, so the copy keeps the original
        // event time.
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
        event.extra_1 = extra_1;
        event.extra_2 = extra_2;
        event.user_status = user_status;
        // This replaces the constructor's default of 1 with the source's count.
        event.report_nth = report_nth;
        event.google_id = google_id;
        return event;
    }

    public static Event1Min fromJson(String json) {
        return (Event1Min) JsonUtils.fromJson(json, Event1Min.class);
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

}
