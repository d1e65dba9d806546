/*
 * Builds analytics events (Event1Min) and hands them to ReportEngine by one of two routes.
 * sendEvent queues an event through ReportEngine.addEvent. reportEventInternal first gives the
 * engine's hook a chance to take the event, then pushes it to the fast HTTP report and to
 * addToFibEx. Each event gets the session id, a counter-based event id, and a page id and previous
 * page id taken from static page-tracking state. onPageSwitch keeps that state up to date and
 * emits 100014 with the time spent on the page being left. Download-speed samples wait in a queue
 * that serves average-speed and IP lookups and is drained into 100134 reports on flush. Several
 * video reports are also mirrored to Firebase Analytics.
 */
package com.talriza.chat.data;

import logging.Logger2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.aliyun.common.utils.CommonUtil;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;
import com.tn.lib.statistics.data.count.ReportEngine;
import com.tn.module.push.cornerbadge.CornerBadgeHelper;
import com.tn.module.push.permanent.bean.PermanentNotification;
import com.tn.module.video.cache.StringListCache;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogListener;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.data.bean.SpeedInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.message.NotificationIntentHandler;
import com.talriza.chat.message.PushIntentHandler;
import com.talriza.chat.message.UploadRecordHelper;
import com.talriza.chat.message.abtest.NewUserMsgService;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfoUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.GaidUtils;
import com.talriza.chat.utils.TimeDisplayUtils;

import app.events.EventCache;
import app.preload.PreloadTask;
import app.preload.VideoCacheFiles;
import de.greenrobot.event.EventBus;
import app.media.codec.CodecUtil;
import json.JsonUtils;
import app.hosts.HostUrls;
import testing.MonkeyDetector;
import app.base.page.PageViewConfig;
import app.norvolin.ShareConfig;
import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.data.model.EmptyCache;
import executor.AppExecutors;
import app.analytics2.EventReporter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A single shared instance also acts as the LogListener, so the listener callbacks (trackEvent,
 * logEvent2, trackMap, flush, release, bindUser, trackUser) feed the same static page state and
 * report paths that the static methods use.
 */
public class StatisticsManager implements LogListener {
    /**
     * The elapsedRealtime stamps of the latest and the one-before-latest page-switch calls. A
     * leaving page's duration is their difference plus accumulatedDuration.
     */
    private static long lastTimestamp;
    private static long previousTimestamp;
    /**
     * Sums the gaps between repeated calls for the page already in view. It is added to the next
     * 100014 page_duration and reset to 0 after each real page change.
     */
    private static long accumulatedDuration;
    /**
     * Set by initLogging to the app cache directory plus "log/".
     */
    private String logDirectory;
    /**
     * Holds the last network-type string from NetworkTypeUtils.getNetType, not a device id.
     * refreshDeviceId compares against it, and it stays null if the constructor returned early.
     */
    private String lastDeviceId = null;
    public static String currentTag;
    private final String fieldSeparator = "-";
    /**
     * The record of the page in view. fillPageInfo reads it when that page is left. playPageInfo
     * and downloadPageInfo keep the latest records with codes 29 and 49 from onPageInfoChanged.
     */
    private static LogRecord currentPageInfo;
    private static LogRecord playPageInfo;
    private static LogRecord downloadPageInfo;
    /**
     * currentPageId starts at 0, which isValidPage rejects, so the first page switch emits no
     * 100014.
     */
    private static volatile int currentPageId;
    private static volatile int previousPageId;
    /**
     * Created lazily by enqueueSpeedInfo and null until the first accepted speed sample. Readers
     * check for null before iterating.
     */
    private static AbstractQueue<SpeedInfo> speedInfoQueue;
    /**
     * Newest page id first, capped at 10 entries. The first pushPageId seeds a trailing 0.
     */
    private static volatile LinkedList<Integer> pageIdHistory;
    /**
     * Set by reportAppLaunch, cleared when page 999 is entered, and consumed when page 999 is left
     * to decide whether NotificationIntentHandler.onAppLaunch runs.
     */
    private static boolean skipNextReport;
    private static String currentPageTag;
    /**
     * While false, shouldFilterEvent marks every event of type 200000 or above as filtered.
     * updateReportAllowed sets it from server config.
     */
    public static boolean reportAllowed;
    /**
     * Set by onPageSwitchWithIds for the page being entered. When that page is later left they are
     * copied into its 100014 event and then nulled, so each is sent at most once.
     */
    private static String pendingActivityId;
    private static String pendingMusicId;
    private static String pendingDuetId;
    /**
     * Guards only the lazy creation of speedInfoQueue. Adding runs outside the lock because the
     * queue is a ConcurrentLinkedQueue.
     */
    private static final Object eventLock = new Object();
    /**
     * Serialises refreshDeviceId so that two threads cannot interleave the compare-and-store of
     * lastDeviceId.
     */
    private static final Object networkLock = new Object();
    /**
     * Holder-class singleton: the JVM initialises InstanceHolder, and so builds the instance, once
     * on the first getInstance call, without explicit locking.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        static final StatisticsManager instance = new StatisticsManager();
    }
    private HandlerThread workerThread = null;
    private Handler workerHandler = null;

    /**
     * When MonkeyDetector.isUserMonkey() is true, construction skips the engine warm-up and the
     * network lookup, leaving lastDeviceId null.
     */
    private StatisticsManager() {
        if (MonkeyDetector.isUserMonkey())
            return;
        // Called only to create the ReportEngine singleton early; the result is not kept.
        ReportEngine.getInstance();
        lastDeviceId = NetworkTypeUtils.getNetType(VshowApplication.getInstance());
    }

    /**
     * The flag is false, so the event takes the queued sendEvent path. itemType and itemId land in
     * item_type and item_id when non-empty.
     */
    public static void reportSimpleItem(int eventId, String itemType, String itemId) {
        reportTagged(eventId, itemType, itemId, null, false, null, null, null, null, null);
    }

    /**
     * Goes out immediately (flag true) with previd "1", which makes reportPageStats set extra_2 to
     * "1". curvid becomes curvid, pageDuration becomes page_duration, and sessionId is used as the
     * delay for 100084, 100112 and 100113 only.
     */
    public static void reportSessionBuffer(int eventId, String curvid, long pageDuration, String param2, String param3, String param4, long sessionId) {
        reportPageStats(eventId, curvid, pageDuration, param2, param3, param4, null, 0L, 0L, 0L, true, "1", "", sessionId);
    }

    /**
     * extraInfo lands in extra_1. The event is queued.
     */
    public static void reportWithExtra(int eventId, String itemType, String eventData, String extraInfo) {
        reportTagged(eventId, itemType, eventData, extraInfo, false, null, null, null, null, null);
    }

    /**
     * The second sink used by reportEventInternal, after the fast HTTP report.
     */
    private static void addToFib(Event1Min event1Min) {
        ReportEngine.getInstance().addToFibEx(event1Min);
    }

    /**
     * With status true the event skips the queue and goes through reportEventInternal.
     */
    public static void reportFlagged(int eventId, String itemType, String eventData, String extraInfo, boolean status) {
        reportTagged(eventId, itemType, eventData, extraInfo, status, null, null, null, null, null);
    }

    /**
     * tagFlag fills reportTagged's videoId slot, so it ends up in event.video_id.
     */
    public static void reportWithTagString(int eventId, String itemType, String eventData, String extraInfo, boolean status, String tagFlag) {
        reportTagged(eventId, itemType, eventData, extraInfo, status, tagFlag, null, null, null, null);
    }

    public void onEmptyReport(int eventId, String extra1, String extra2, String extra3) {
    }

    /**
     * param7, param8 and param9 fill the activityId, duetId and musicId slots, landing in
     * activity_id, duet_id and music_id.
     */
    public static void reportWithTags(int eventId, String itemType, String eventData, String extraInfo, boolean status, String tagFlag, String param7, String param8, String param9) {
        reportTagged(eventId, itemType, eventData, extraInfo, status, tagFlag, param7, param8, param9, null);
    }

    /**
     * With a PageViewConfig whose pvEnable() is true, page_id comes from that source instead of
     * the static currentPageId.
     */
    public static void reportWithPlayer(int eventId, String itemType, String eventData, PageViewConfig source) {
        reportTagged(eventId, itemType, eventData, null, false, null, null, null, null, source);
    }

    /**
     * Stops InstallReferrerTracker at app launch. onExitReport starts it again after an exit
     * event.
     */
    private void prepareTracker() {
        InstallReferrerTracker.INSTANCE.stop();
    }

    /**
     * Two null records count as the same and exactly one null counts as different. Otherwise
     * LogRecord.isSameRecord decides.
     */
    private static boolean isSamePageInfo(LogRecord record1, LogRecord record2) {
        if (record1 == null && record2 == null)
            return true;
        if (record1 == null || record2 == null)
            return false;
        return record1.isSameRecord(record2);
    }

    /**
     * With no page source, page ids come from the static currentPageId and previousPageId at the
     * moment of the call.
     */
    private static Event1Min obtainEvent(int eventId, boolean isScreenEvent) {
        return obtainEventWithPlayer(eventId, isScreenEvent, null);
    }

    private static Event1Min obtainEventWithPlayer(int eventId, boolean isScreenEvent, PageViewConfig source) {
        return getInstance().createEvent(eventId, isScreenEvent, source);
    }

    /**
     * Returns the byte length of the video cache file for the url. File.length gives 0 when the
     * file does not exist.
     */
    public static Long getLoadSize(String url) {
        File file = VideoCacheFiles.getCacheFileForUrl(url);
        return file.length();
    }

    public static StatisticsManager getInstance() {
        return InstanceHolder.instance;
    }

    public static int getPreviousPageId() {
        return previousPageId;
    }

    /**
     * Returns the live history list itself, so callers see later pushes.
     */
    public static LinkedList<Integer> getPageIdHistory() {
        return pageIdHistory;
    }

    // Events of the client range (type >= 200000) are dropped unless reporting of all events is allowed.
    public static boolean shouldFilterEvent(Event1Min event) {
        // A null event is reported as filtered.
        if (event == null) {
            return true;
        }
        if (reportAllowed) {
            return false;
        }
        // For example, with reportAllowed false, type 100051 is kept and 200000 is filtered.
        return event.type >= 200000;
    }

    /**
     * getAsBoolean throws for values it cannot read as a boolean. In that case reportAllowed keeps
     * its previous value, and the finally block still clears EventCache if that value is false.
     */
    public static void updateReportAllowed(JsonElement element) {
        try {
            reportAllowed = element.getAsBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!reportAllowed) {
                EventCache.getInstance().clear();
            }
        }
    }

    /**
     * Builds event 100051 for a video that stopped. It posts the serialised event to the view
     * endpoint, sends it immediately, then logs a Firebase "Video_View" event with the timing,
     * size and speed figures.
     */
    public void reportFinishView(AfVideoInfo videoInfo, long playDuration, int playComplete, long counter, long delayTime, long bufferTime, int bufferCount, boolean fromPause, long pageDuration, String vvid, String curvid, PageViewConfig source) {
        if (MonkeyDetector.isUserMonkey())
            return;
        // Nothing is reported when no time was played, the video did not complete, there was no
        // delay and the stop was not a pause.
        if (playDuration == 0 && 0 == playComplete && 0 == delayTime && !fromPause) {
            return;
        }

        Event1Min event = obtainEventWithPlayer(100051, true, source);
        if (event == null)
            return;
        // item_id carries the finish kind, "pause" or "finish", which Firebase receives as
        // finish_type.
        if (fromPause) {
            event.item_id = "pause";
        } else {
            event.item_id = "finish";
        }
        event.play_duration = playDuration;
        event.play_complete = playComplete;
        event.counter = counter;
        event.delay_time = delayTime;
        event.buffer_time = bufferTime;
        event.buffer_count = bufferCount;
        if (videoInfo != null) {
            event.item_type = videoInfo.videoFrom;
            event.video_id = videoInfo.vid;
            event.cdn_host = AfVideoInfoUtils.Companion.getHost(videoInfo.getUrl());

            // For item types "0", "1" and "2" the recommendation fields fill alg, rec_id and
            // scene. For "3", "4", "5", "7" and "first" they go to extra_1 and extra_2 instead.
            if (AndroidUtils.isOneOf(event.item_type, "0", "1", "2")) {
                event.alg = videoInfo.recommendAlgorithm;
                event.rec_id = videoInfo.recommendId;
                if (!TextUtils.isEmpty(videoInfo.scene)) {
                    event.scene = videoInfo.scene;
                }
            } else if (AndroidUtils.isOneOf(event.item_type, "3", "4", "5", "7", "first")) {
                if (!TextUtils.isEmpty(videoInfo.recommendAlgorithm)) {
                    event.extra_1 = videoInfo.recommendAlgorithm;
                }
                if (!TextUtils.isEmpty(videoInfo.recommendId)) {
                    event.extra_2 = videoInfo.recommendId;
                }
            }

            // For an ad stream, "000" is appended to the valid play seconds, so 15 seconds is sent
            // as the string "15000".
            if (videoInfo.adStreamInfo != null) {
                event.user_status = "Ads";
                event.data = videoInfo.adStreamInfo.getValidPlaySeconds() + "000";
                event.activity_id = videoInfo.adStreamInfo.getBidId();
            } else {
                event.user_status = "normal";
            }
            // music_id carries the exposure tag and defaults to "1" when the tag is empty.
            if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
                event.music_id = videoInfo.exposure_tag;
            } else {
                event.music_id = "1";
            }
            event.page_duration = pageDuration;
            event.google_id = vvid;
            event.duet_id = videoInfo.logExtra1;

            // logData of exactly three dash-separated parts, such as "a-b-c", gives banner_id "b"
            // and notify_msg_type "c". Here the first part is not used. Any other number of parts
            // is ignored.
            String logData = videoInfo.logData;
            if (!TextUtils.isEmpty(logData)) {
                if (logData.contains("-")) {
                    String[] split = logData.split("-");
                    if (split.length == 3) {
                        event.banner_id = split[1];
                        event.notify_msg_type = split[2];
                    }
                }
            }
        }
        event.curvid = curvid;

        // The view post is made before the event is sent, and both use the same populated event.
        postViewReport(event);
        getInstance().reportEventInternal(event);
        // Firebase mirror. The boxed duration fields are null-checked before putLong because a
        // null would fail when unboxed.
        Bundle params = new Bundle();
        params.putString("client_time", event.client_time);
        params.putString("vi_id", event.curvid);
        if (null != event.delay_time) {
            params.putLong("delay_time", event.delay_time);
        }
        if (null != event.page_duration) {
            // page_duration is sent under the key "delay_time_change", and vvid (kept in
            // google_id) under "vv_change".
            params.putLong("delay_time_change", event.page_duration);
        }
        params.putString("vv_change", event.google_id);
        if (null != event.play_duration) {
            params.putLong("play_duration", event.play_duration);
        }
        if (null != event.buffer_time) {
            params.putLong("buffer_time", event.buffer_time);
        }
        params.putInt("buffer_count", event.buffer_count);
        params.putInt("play_complete", event.play_complete);
        if (null != event.counter) {
            params.putLong("play_ratio", event.counter);
        }
        // load_size and load_speed need the url, so they are only added when videoInfo is present.
        // They come from the cache file length and the mean of the queued speed samples.
        if (videoInfo != null) {
            String url = videoInfo.getUrl();
            long content_size = getLoadSize(url);
            params.putLong("load_size", content_size);
            params.putInt("load_speed", getAverageSpeed(url));
        }
        params.putString("finish_type", event.item_id);
        params.putString("event_id", event.event_id);
        FirebaseAnalytics.getInstance(VshowApplication.getInstance().getApplicationContext()).logEvent("Video_View", params);
    }

    /**
     * Event 200000 lies in the client range, so shouldFilterEvent filters it while reportAllowed
     * is false. Its generic fields carry the download: url, file name, duration, size, start and
     * end times. It is queued.
     */
    public static void reportDownloadFile(PreloadTask task, File file, int duration, long fileSize, long startTime, long endTime) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event1Min = obtainEvent(200000, false);
        event1Min.activity_id = task.getUrl();
        event1Min.alg = file.getName();
        event1Min.buffer_count = duration;
        event1Min.downBytes = fileSize;
        event1Min.delay_time = startTime;
        event1Min.buffer_time = endTime;
        sendEvent(event1Min);
    }

    /**
     * Only three extras are forwarded. The fourth is null, so item_type is not set.
     */
    public static void reportTwoExtras(int eventType, String extra1, String extra2, String extra3) {
        if (MonkeyDetector.isUserMonkey())
            return;
        reportThreeExtras(eventType, extra1, extra2, extra3, null);
    }

    /**
     * extra1 to extra4 become video_id, activity_id, music_id and item_type through
     * reportRecommendEvent. duet_id stays unset.
     */
    public static void reportThreeExtras(int eventType, String extra1, String extra2, String extra3, String extra4) {
        if (MonkeyDetector.isUserMonkey())
            return;
        reportRecommendEvent(eventType, extra1, extra2, extra3, extra4, null);
    }

    /**
     * The third slot is passed as null, so extra1 and extra2 become duet_id and video_id, and
     * extra3 and extra4 become rec_id and alg.
     */
    public static void reportSimpleExtra(int eventType, String extra1, String extra2, String extra3, String extra4) {
        reportSimpleExtra(eventType, extra1, extra2, null, extra3, extra4);
    }

    /**
     * Maps onto reportDuetEvent in order: duet_id, video_id, item_id, rec_id, alg, with no
     * extra_1.
     */
    public static void reportSimpleExtra(int eventType, String extra1, String extra2, String extra3, String extra4, String extra5) {
        reportDuetEvent(eventType, extra1, extra2, extra3, extra4, extra5, null);
    }

    /**
     * The null check sits inside the lock so that two first callers cannot create two queues and
     * lose one sample.
     */
    private static void enqueueSpeedInfo(SpeedInfo speedInfo) {
        synchronized (eventLock) {
            if (speedInfoQueue == null) {
                speedInfoQueue = new ConcurrentLinkedQueue<>();
            }
        }
        speedInfoQueue.add(speedInfo);
    }

    /**
     * Returns the IP of the oldest queued sample with the same url, because the queue iterates in
     * insertion order. Returns null when there is no queue or no match.
     */
    private static String findIpForUrl(String targetUrl) {
        if (speedInfoQueue != null) {
            for (SpeedInfo info : speedInfoQueue) {
                if (TextUtils.equals(targetUrl, info.url)) {
                    return info.ip;
                }
            }
        }
        return null;
    }

    /**
     * Integer mean of the speeds of queued samples for this url, in KB/s. For example 100, 150 and
     * 155 give 405 / 3 = 135. Returns 0 when there is no match.
     */
    public static Integer getAverageSpeed(String targetUrl) {
        int average = 0;
        int total = 0;
        if (speedInfoQueue != null) {
            int count = 0;
            for (SpeedInfo info : speedInfoQueue) {
                if (!TextUtils.equals(targetUrl, info.url)) {
                    continue;
                }
                total += info.speed;
                count++;
            }
            average = count > 0 ? (total / count) : 0;
        }
        return average;
    }

    /**
     * Turns one finished download range into a KB/s sample. The bytes are currentOffset minus
     * totalSize and the time is end minus start in milliseconds. The sample is queued for later
     * flushing and per-url lookups.
     */
    public static void recordSpeed(String vid, String url, String ip, long currentOffset, long totalSize,
                                   long downloadEnd, long downloadStart, String httpCode, String errorType, int source) {
        if (MonkeyDetector.isUserMonkey())
            return;
        long dataSize = currentOffset - totalSize;
        long duration = downloadEnd - downloadStart;
        // A range that did not grow, or a clock that did not advance, produces no sample.
        if (dataSize <= 0 || duration <= 0) {
            return; //异常
        }

        // For example, 512000 bytes over 2000 ms gives 500 KB / 2 s = 250 KB/s.
        float sizeInKB = dataSize * 1.0f / 1024;
        float durationInSecs = duration * 1.0f / 1000;
        if (durationInSecs <= 0) {
            return;
        }
        float speed = sizeInKB / durationInSecs;
        SpeedInfo info = new SpeedInfo(url, ip, (long) speed, dataSize, duration, errorType);
        info.vid = vid;
        // Speeds of 1000 or more, or of 10 or less, keep the raw offsets, times and HTTP code.
        // reportNetSpeedGroup writes these as the df, sf, dt, st and h keys.
        if (speed >= 1000 || speed <= 10) {
            info.doneFileSize = currentOffset;
            info.startFileSize = totalSize;
            info.downDoneTime = downloadEnd;
            info.downStartTime = downloadStart;
            info.headers = httpCode;
        }
        enqueueSpeedInfo(info);
    }

    /**
     * Removes exactly queueSize samples, a size the caller captured beforehand, so samples added
     * during the flush wait for the next one. The removed samples are grouped by each sample's
     * netType and each group is reported separately.
     */
    private void flushSpeedInfos(int queueSize) {
        if (queueSize > 0) {
            Map<String, List<SpeedInfo>> groupedSpeeds = null;
            for (int i = 0; i < queueSize; i++) {
                SpeedInfo info = speedInfoQueue.remove();
                if (info == null) {
                    continue;
                }
                if (groupedSpeeds == null) {
                    groupedSpeeds = new HashMap<>();
                }
                // Gets or creates the list for this network type. Putting it back each time keeps
                // the map entry in place on the first insert.
                List<SpeedInfo> typeList = groupedSpeeds.get(info.netType);
                if (typeList == null) {
                    typeList = new ArrayList<>();
                }
                typeList.add(info);
                groupedSpeeds.put(info.netType, typeList);
            }

            if (groupedSpeeds != null && !groupedSpeeds.isEmpty()) {
                Iterator iterator = groupedSpeeds.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (entry == null) {
                        continue;
                    }
                    String typeKey = (String) entry.getKey();
                    List<SpeedInfo> typeList = (List<SpeedInfo>) entry.getValue();
                    reportNetSpeedGroup(typeKey, typeList);
                }
            }
        }
    }

    /**
     * Reports one network type's samples as event 100134 carrying their integer average speed and
     * a compact detail string such as [{s:250,b:512000,t:2000}], whose keys are unquoted. A
     * positive average is also cached for getSpeedEstimate.
     */
    private void reportNetSpeedGroup(final String netType, List<SpeedInfo> speedRecords) {
        if (speedRecords == null || speedRecords.isEmpty()) {
            return;
        }
        int speedSum = 0;
        int count = 0;
        StringBuilder jsonData = null;
        for (SpeedInfo record : speedRecords) {
            if (record == null) {
                continue;
            }
            count++;
            speedSum += record.speed;
            // The first record opens the bracket and later ones are preceded by a comma, so the
            // list has no leading or trailing separator.
            if (jsonData == null)
                jsonData = new StringBuilder("[");
            else
                jsonData.append(",");
            jsonData.append("{");
            jsonData.append("s:").append(record.speed);
            jsonData.append(",b:").append(record.downBytes);
            jsonData.append(",t:").append(record.timeInMs);
            if (record.headers != null) {
                jsonData.append(",h:").append(record.headers);
            }
            if (record.doneFileSize > 0) {
                jsonData.append(",df:").append(record.doneFileSize);
                jsonData.append(",sf:").append(record.startFileSize);
            }
            if (record.downDoneTime > 0) {
                jsonData.append(",dt:").append(record.downDoneTime);
                jsonData.append(",st:").append(record.downStartTime);
            }
            jsonData.append("}");
        }
        if (jsonData != null) {
            jsonData.append("]");
        }
        int avgSpeed = speedSum / count;
        // A zero average is neither cached nor reported.
        if (avgSpeed > 0) {
            AppExecutors.getInstance().getDefaultExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    // The cache is keyed by network type, with a timestamp shifted by the server
                    // time offset. getSpeedEstimate only trusts it for 24 hours afterwards.
                    AppPreferences.getInstance().putInt("T_100134_" + netType, avgSpeed);
                    long current = System.currentTimeMillis() + AppPreferences.getInstance().getServerTimeOffset();
                    AppPreferences.getInstance().putLong("T_100134_TIME_" + netType, current);
                }
            });
            // The detail string is kept on the event only for outlier averages, checked in
            // reportNetSpeed.
            reportNetSpeed(100134, avgSpeed, jsonData != null ? jsonData.toString() : null, netType);
        }
    }

    /**
     * counter carries the given int. Empty strings leave video_id, rec_id and alg unset. The event
     * is queued.
     */
    public static void reportCounterEvent(int eventType, int counter, String param3, String param4, String param5) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event1Min = obtainEvent(eventType, false);
        event1Min.counter = (long) counter;
        if (!TextUtils.isEmpty(param3)) {
            event1Min.video_id = param3;
        }
        if (!TextUtils.isEmpty(param4)) {
            event1Min.rec_id = param4;
        }
        if (!TextUtils.isEmpty(param5)) {
            event1Min.alg = param5;
        }
        sendEvent(event1Min);
    }

    /**
     * The detail is attached as extra only when speed is 1000 or more, or 10 or less, the same
     * bounds recordSpeed uses.
     */
    public static void reportNetSpeed(int eventType, long speed, String detail, String netType) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event1Min = obtainEvent(eventType, false);
        event1Min.counter = speed;
        if ((speed >= 1000 || speed <= 10) && !TextUtils.isEmpty(detail)) {
            event1Min.extra = detail;
        }
        event1Min.netType = netType;
        sendEvent(event1Min);
    }

    /**
     * Builds event 100053 when a video starts and sends it immediately, then logs Firebase
     * "Start_View". Note that the counter argument is stored in play_duration.
     */
    public void reportStartView(AfVideoInfo videoInfo, long counter, long delayTime, long pageDuration, String vvid, String curvid, PageViewConfig source) {
        if (MonkeyDetector.isUserMonkey())
            return;

        Event1Min event = obtainEventWithPlayer(100053, true, source);
        if (event == null)
            return;
        event.play_duration = counter;
        event.delay_time = delayTime;
        if (videoInfo != null) {
            event.item_type = videoInfo.videoFrom;
            event.video_id = videoInfo.vid;
            event.cdn_host = AfVideoInfoUtils.Companion.getHost(videoInfo.getUrl());
            if (AndroidUtils.isOneOf(event.item_type, "0", "1", "2")) {
                event.alg = videoInfo.recommendAlgorithm;
                event.rec_id = videoInfo.recommendId;
                if (!TextUtils.isEmpty(videoInfo.scene)) {
                    event.scene = videoInfo.scene;
                }
            } else if (AndroidUtils.isOneOf(event.item_type, "3", "4", "5", "7", "first")) {
                if (!TextUtils.isEmpty(videoInfo.recommendAlgorithm)) {
                    event.extra_1 = videoInfo.recommendAlgorithm;
                }
                if (!TextUtils.isEmpty(videoInfo.recommendId)) {
                    event.extra_2 = videoInfo.recommendId;
                }
            }

            // Unlike the finish report, an ad stream sets only user_status and activity_id here
            // and leaves data empty.
            if (videoInfo.adStreamInfo != null) {
                event.user_status = "Ads";
                event.activity_id = videoInfo.adStreamInfo.getBidId();
            } else {
                event.user_status = "normal";
            }
            if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
                event.music_id = videoInfo.exposure_tag;
            } else {
                event.music_id = "1";
            }

            // A three-part logData also puts its first part into data, so "a-b-c" gives data "a",
            // banner_id "b" and notify_msg_type "c".
            String logData = videoInfo.logData;
            if (!TextUtils.isEmpty(logData)) {
                if (logData.contains("-")) {
                    String[] split = logData.split("-");
                    if (split.length == 3) {
                        event.data = split[0];
                        event.banner_id = split[1];
                        event.notify_msg_type = split[2];
                    }
                }
            }
            event.page_duration = pageDuration;
            event.google_id = vvid;
            event.duet_id = videoInfo.logExtra1;
        }
        event.curvid = curvid;
        getInstance().reportEventInternal(event);
        Bundle params = new Bundle();
        params.putString("client_time", event.client_time);
        params.putString("vi_id", event.curvid);
        if (null != event.delay_time) {
            params.putLong("delay_time", event.delay_time);
        }
        if (null != event.page_duration) {
            params.putLong("delay_time_change", event.page_duration);
        }
        params.putString("vv_change", event.google_id);
        params.putString("event_id", event.event_id);
        FirebaseAnalytics.getInstance(VshowApplication.getInstance().getApplicationContext()).logEvent("Start_View", params);
    }

    /**
     * Generic report in which each empty or null string leaves its field unset. status true sends
     * immediately through reportEventInternal, and false queues through sendEvent.
     */
    public static void reportTagged(int eventId, String itemType, String eventData, String extraInfo, boolean status, String videoId, String activityId, String duetId, String musicId, PageViewConfig source) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event1Min = obtainEventWithPlayer(eventId, false, source);
        if (!TextUtils.isEmpty(itemType)) {
            event1Min.item_type = itemType;
        }
        if (!TextUtils.isEmpty(eventData)) {
            event1Min.item_id = eventData;
        }

        if (!TextUtils.isEmpty(videoId)) {
            event1Min.video_id = videoId;
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            event1Min.extra_1 = extraInfo;
        }
        if (!TextUtils.isEmpty(activityId)) {
            event1Min.activity_id = activityId;
        }
        if (!TextUtils.isEmpty(duetId)) {
            event1Min.duet_id = duetId;
        }
        if (!TextUtils.isEmpty(musicId)) {
            event1Min.music_id = musicId;
        }
        if (status) {
            getInstance().reportEventInternal(event1Min);
        } else sendEvent(event1Min);
    }

    /**
     * Serialises the whole event with JsonUtils and posts it to the base URL plus
     * "vshow/videos/v2/view?". Empty JSON skips the post.
     */
    private void postViewReport(Event1Min event1Min) {
        if (null == event1Min) {
            return;
        }
        String viewData = JsonUtils.toJson(event1Min);
        if (TextUtils.isEmpty(viewData)) {
            return;
        }
        String videoUrl = HostUrls.Companion.getBaseUrl() + "vshow/videos/v2/view?";
        HttpUtils.getInstance().postJson(videoUrl, viewData, 0L, 2, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                new StringBuilder().append("view report success: ").append(result);
            }

            @Override
            public void onError(int code, String message) {
                new StringBuilder().append("view report onDownError: ").append(code).append(message);
            }
        });
    }

    /**
     * Passes eventId as a page id to onPageSwitch with a null record, so it changes page-tracking
     * state rather than building an event of that type.
     */
    public static void reportSimpleType(int eventId) {
        reportTypeAndTag(eventId, null);
    }

    // The same reports under the name most callers use.
    public static void reportEvent(int eventId) {
        reportSimpleType(eventId);
    }

    /**
     * Also goes through onPageSwitch, with tagFlag as the page tag.
     */
    public static void reportEvent(int eventId, String tagFlag) {
        reportTypeAndTag(eventId, tagFlag);
    }

    /**
     * Unlike the one-argument form, this builds and queues an event of type eventId.
     */
    public static void reportEvent(int eventId, PageViewConfig source) {
        reportWithPlayer(eventId, null, null, source);
    }

    public static void reportEvent(int eventId, String itemType, String itemId) {
        reportSimpleItem(eventId, itemType, itemId);
    }

    /**
     * The four strings become activity_id, music_id, duet_id and video_id through
     * reportExtraEvent. The event is queued.
     */
    public static void reportEvent(int eventId, String activityId, String musicId, String duetId, String videoId) {
        reportSimpleExtraEvent(eventId, activityId, musicId, duetId, videoId);
    }

    /**
     * Strings become video_id, activity_id, music_id, duet_id and item_id. The event is queued.
     */
    public static void reportEvent(int eventId, String videoId, String activityId, String musicId, String duetId, String itemId) {
        reportWithIds(eventId, videoId, activityId, musicId, duetId, itemId);
    }

    /**
     * The optional strings map to activity_id, music_id, duet_id, video_id, extra, rec_id and alg.
     */
    public static void reportEvent(int eventId, String activityId, String musicId, String duetId, String videoId, String extra, String recId, String alg) {
        reportFullEvent(eventId, activityId, musicId, duetId, videoId, extra, recId, alg);
    }

    /**
     * now true sends immediately, and false queues.
     */
    public void reportEvent(Event1Min event, boolean now) {
        sendOrQueue(event, now);
    }

    /**
     * The id reaches onPageSwitch as a page id. A repeat call for the same page and tag with a
     * null record, when the current record is also null, returns early.
     */
    public static void reportTypeAndTag(int eventId, String tagFlag) {
        onPageSwitch(eventId, tagFlag, null);
    }

    /**
     * alg and rec_id are always copied from the application's osInfo, and the optional strings
     * fill video, activity, music, item type and duet.
     */
    public static void reportRecommendEvent(int eventType, String param2, String param3, String param4, String param5, String param6) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event1Min = obtainEvent(eventType, true);
        event1Min.alg = VshowApplication.osInfo.getAlg();
        event1Min.rec_id = VshowApplication.osInfo.getRecId();
        if (!TextUtils.isEmpty(param2)) {
            event1Min.video_id = param2;
        }
        if (!TextUtils.isEmpty(param3)) {
            event1Min.activity_id = param3;
        }
        if (!TextUtils.isEmpty(param4)) {
            event1Min.music_id = param4;
        }
        if (!TextUtils.isEmpty(param5)) {
            event1Min.item_type = param5;
        }
        if (!TextUtils.isEmpty(param6)) {
            event1Min.duet_id = param6;
        }
        sendEvent(event1Min);
    }

    /**
     * There is no monkey check here, but reportEventInternal makes it. duration is written to
     * page_id unless it is -1, so callers can pass a page id through this slot.
     */
    public static void reportItemDetail(int eventType, String param2, String param3, String param4, String param5, String param6, int duration) {
        Event1Min event1Min = obtainEvent(eventType, false);
        event1Min.item_type = param2;
        event1Min.item_id = param3;
        event1Min.extra_1 = param4;
        event1Min.extra_2 = param5;
        event1Min.video_id = param6;
        if (duration != -1) {
            event1Min.page_id = duration;
        }
        getInstance().reportEventInternal(event1Min);
    }

    /**
     * extra is "Y" while playing and "N" otherwise.
     */
    public static void reportVideoBuffer(int eventType, String itemId, String videoId, String itemType, int bufferCount, boolean isPlaying) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event1Min = obtainEvent(eventType, false);
        event1Min.video_id = videoId;
        event1Min.item_type = itemType;
        event1Min.buffer_count = bufferCount;
        event1Min.item_id = itemId;
        event1Min.extra = isPlaying ? "Y" : "N";
        // For 200004 with no buffering, buffer_time carries CommonUtil.SDFreeSize() instead of a
        // time.
        if (eventType == 200004 && bufferCount == 0) {
            event1Min.buffer_time = CommonUtil.SDFreeSize();
        }
        sendEvent(event1Min);
    }

    /**
     * Builds event 100055 for a skipped video and always logs Firebase "Skip_View". It then either
     * returns the event unsent (status true), or sends it immediately and returns null.
     */
    public static Event1Min reportSkipView(AfVideoInfo videoInfo, long delayTime, boolean flag, long counter, long pageDuration, String vvid, String curvid, boolean status, PageViewConfig source) {
        if (MonkeyDetector.isUserMonkey())
            return null;
        Event1Min event1 = obtainEventWithPlayer(100055, true, source);
        if (event1 == null)
            return null;
        event1.delay_time = delayTime;
        event1.counter = counter;
        // data records the flag as "1" or "0", which Firebase receives as load_cover.
        event1.data = flag ? "1" : "0";
        event1.curvid = curvid;
        if (videoInfo != null) {
            event1.item_type = videoInfo.videoFrom;
            event1.video_id = videoInfo.vid;
            event1.cdn_host = AfVideoInfoUtils.Companion.getHost(videoInfo.getUrl());
            if (AndroidUtils.isOneOf(event1.item_type, "0", "1", "2")) {
                event1.alg = videoInfo.recommendAlgorithm;
                event1.rec_id = videoInfo.recommendId;
                if (!TextUtils.isEmpty(videoInfo.scene)) {
                    event1.scene = videoInfo.scene;
                }
            } else if (AndroidUtils.isOneOf(event1.item_type, "3", "4", "5", "7", "first")) {
                if (!TextUtils.isEmpty(videoInfo.recommendAlgorithm)) {
                    event1.extra_1 = videoInfo.recommendAlgorithm;
                }
                if (!TextUtils.isEmpty(videoInfo.recommendId)) {
                    event1.extra_2 = videoInfo.recommendId;
                }
            }
            if (videoInfo.adStreamInfo != null) {
                event1.user_status = "Ads";
                event1.activity_id = videoInfo.adStreamInfo.getBidId();
            } else {
                event1.user_status = "normal";
            }
            if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
                event1.music_id = videoInfo.exposure_tag;
            } else {
                event1.music_id = "1";
            }
            // These assignments overwrite the counter set above: counter becomes the cache file
            // size, play_complete the mean speed for the url, and item_id the IP of the oldest
            // sample for it.
            String url = videoInfo.getUrl();
            event1.play_complete = getAverageSpeed(url);
            event1.counter = getLoadSize(url);
            event1.item_id = findIpForUrl(url);
            event1.page_duration = pageDuration;
            event1.google_id = vvid;
            event1.duet_id = videoInfo.logExtra1;
        }

        Bundle params = new Bundle();
        params.putString("client_time", event1.client_time);
        params.putString("vi_id", event1.curvid);
        if (null != event1.delay_time) {
            params.putLong("delay_time", event1.delay_time);
        }
        if (null != event1.page_duration) {
            params.putLong("delay_time_change", event1.page_duration);
        }
        params.putString("vv_change", event1.google_id);
        if (null != event1.counter) {
            params.putLong("load_size", event1.counter);
        }
        if (null != event1.play_complete) {
            params.putInt("load_speed", event1.play_complete);
        }
        params.putString("load_cover", event1.data);
        params.putString("event_id", event1.event_id);
        FirebaseAnalytics.getInstance(VshowApplication.getInstance().getApplicationContext()).logEvent("Skip_View", params);
        if (status) {
            return event1;
        } else {
            getInstance().reportEventInternal(event1);
        }
        return null;
    }

    /**
     * Builds event 100223 when a view starts up and sends it immediately. It logs a Firebase
     * "View_Initialization" event with the full field set and returns the event that was sent.
     */
    public static Event1Min reportViewInitialization(AfVideoInfo videoInfo, String previd, String curvid, PageViewConfig source) {
        if (MonkeyDetector.isUserMonkey())
            return null;
        Event1Min event1 = obtainEventWithPlayer(100223, true, source);
        if (event1 == null)
            return null;
        if (videoInfo != null) {
            event1.item_type = videoInfo.videoFrom;
            event1.video_id = videoInfo.vid;
            event1.cdn_host = AfVideoInfoUtils.Companion.getHost(videoInfo.getUrl());
            if (AndroidUtils.isOneOf(event1.item_type, "0", "1", "2")) {
                event1.alg = videoInfo.recommendAlgorithm;
                event1.rec_id = videoInfo.recommendId;
                if (!TextUtils.isEmpty(videoInfo.scene)) {
                    event1.scene = videoInfo.scene;
                }
            } else if (AndroidUtils.isOneOf(event1.item_type, "3", "4", "5", "7", "first")) {
                if (!TextUtils.isEmpty(videoInfo.recommendAlgorithm)) {
                    event1.extra_1 = videoInfo.recommendAlgorithm;
                }
                if (!TextUtils.isEmpty(videoInfo.recommendId)) {
                    event1.extra_2 = videoInfo.recommendId;
                }
            }

            // For an ad stream data gets the seconds with "000" appended, but a three-part logData
            // below overwrites data with its first part.
            if (videoInfo.adStreamInfo != null) {
                event1.user_status = "Ads";
                event1.data = videoInfo.adStreamInfo.getValidPlaySeconds() + "000";
                event1.activity_id = videoInfo.adStreamInfo.getBidId();
            } else {
                event1.user_status = "normal";
            }
            if (!TextUtils.isEmpty(videoInfo.exposure_tag)) {
                event1.music_id = videoInfo.exposure_tag;
            } else {
                event1.music_id = "1";
            }

            event1.duet_id = videoInfo.logExtra1;
            // counter carries the video's onlineStatus.
            event1.counter = (long) videoInfo.onlineStatus;
            String logData = videoInfo.logData;
            if (!TextUtils.isEmpty(logData)) {
                if (logData.contains("-")) {
                    String[] split = logData.split("-");
                    if (split.length == 3) {
                        event1.data = split[0];
                        event1.banner_id = split[1];
                        event1.notify_msg_type = split[2];
                    }
                }
            }

            // play_complete and item_id carry the mean download speed and the IP of the oldest
            // sample for the url, not completion or item values.
            String url = videoInfo.getUrl();
            event1.play_complete = getAverageSpeed(url);
            event1.item_id = findIpForUrl(url);
        }
        event1.previd = previd;
        event1.curvid = curvid;

        // Sent before the Bundle is filled. The Firebase keys below rename the generic fields, for
        // example data becomes resolution_sys and banner_id becomes resolution_net.
        getInstance().sendOrQueue(event1, true);

        Bundle params = new Bundle();
        params.putString("client_time", event1.client_time);
        params.putInt("page_id", event1.page_id);
        params.putInt("pre_page_id", event1.pre_page_id);
        params.putString("rec_id", event1.rec_id);
        params.putString("rec_scene", event1.scene);
        params.putString("rec_alg", event1.alg);
        params.putString("video_id", event1.video_id);
        params.putString("exposure_stamp", event1.music_id);
        params.putString("resolution_sys", event1.data);
        params.putString("resolution_video", event1.notify_msg_type);
        params.putString("resolution_net", event1.banner_id);
        params.putString("ads_id", event1.activity_id);
        params.putString("vv_source", event1.item_type);
        params.putString("vv_source_type", event1.extra_1);
        params.putString("vv_source_link", event1.extra_2);
        params.putString("load_type", event1.duet_id);
        params.putString("cdn_host", event1.cdn_host);
        params.putString("cdn_ip", event1.item_id);
        params.putString("initialization_source", event1.previd);
        params.putString("vi_id", event1.curvid);
        params.putString("event_id", event1.event_id);
        FirebaseAnalytics.getInstance(VshowApplication.getInstance().getApplicationContext()).logEvent("View_Initialization", params);

        return event1;
    }

    /**
     * music_id and duet_id become null when the video has no music detail or duet info. The event
     * is queued.
     */
    public static void reportRecommendInfo(int eventType, AfVideoInfo videoInfo) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventType, true);
        if (videoInfo != null) {
            event.alg = videoInfo.getRecommendAlgorithm();
            event.rec_id = videoInfo.getRecommendId();
            event.scene = videoInfo.scene;
            event.video_id = videoInfo.vid;
            event.activity_id = videoInfo.invest_id;
            event.music_id = videoInfo.music_detail != null ? videoInfo.music_detail.music_id : null;
            event.duet_id = videoInfo.mDuetViedoinfo != null ? videoInfo.mDuetViedoinfo.vid : null;
        }
        sendEvent(event);
    }

    /**
     * Nothing is sent without videoInfo. direct true sends immediately, and false queues.
     */
    public void reportRecommendItem(int eventType, AfVideoInfo videoInfo, String itemType, boolean direct) {
        if (MonkeyDetector.isUserMonkey())
            return;
        if (videoInfo == null) {
            return;
        }
        Event1Min event = obtainEvent(eventType, false);
        event.alg = videoInfo.recommendAlgorithm;
        event.rec_id = videoInfo.recommendId;
        event.scene = videoInfo.scene;
        event.item_id = videoInfo.exposure_tag;
        event.video_id = videoInfo.vid;
        event.item_type = itemType;
        event.extra_1 = videoInfo.logExtra1;
        if (direct) {
            getInstance().reportEventInternal(event);
        } else {
            sendEvent(event);
        }
    }

    /**
     * The video fields are optional. Without videoInfo only the bare event is queued.
     */
    public static void reportRecommendVideo(int eventId, AfVideoInfo videoInfo) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, true);
        if (event == null)
            return;
        if (videoInfo != null) {
            event.video_id = videoInfo.vid;
            event.alg = videoInfo.getRecommendAlgorithm();
            event.rec_id = videoInfo.getRecommendId();
            event.scene = videoInfo.scene;
        }
        sendEvent(event);
    }

    /**
     * item_id is set only for a non-empty itemId. The event is queued.
     */
    public static void reportVideoWithItem(int eventId, AfVideoInfo videoInfo, String itemId) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, false);
        if (videoInfo != null) {
            event.video_id = videoInfo.vid;
            event.alg = videoInfo.getRecommendAlgorithm();
            event.rec_id = videoInfo.getRecommendId();
            event.scene = videoInfo.scene;
        }
        if (!TextUtils.isEmpty(itemId)) {
            event.item_id = itemId;
        }
        sendEvent(event);
    }

    /**
     * Despite its name, extra1 is the event type. extra2 to extra6 become activity_id, music_id,
     * duet_id, video_id and extra when non-empty.
     */
    public static void reportExtraEvent(int extra1, String extra2, String extra3, String extra4, String extra5, String extra6) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(extra1, true);
        if (event == null)
            return;
        if (!TextUtils.isEmpty(extra5)) {
            event.video_id = extra5;
        }
        if (!TextUtils.isEmpty(extra2)) {
            event.activity_id = extra2;
        }
        if (!TextUtils.isEmpty(extra3)) {
            event.music_id = extra3;
        }
        if (!TextUtils.isEmpty(extra4)) {
            event.duet_id = extra4;
        }
        if (!TextUtils.isEmpty(extra6)) {
            event.extra = extra6;
        }
        sendEvent(event);
    }

    /**
     * Forwards to reportExtraEvent with no extra text.
     */
    public static void reportSimpleExtraEvent(int eventId, String param2, String param3, String param4, String param5) {
        reportExtraEvent(eventId, param2, param3, param4, param5, null);
    }

    /**
     * param3 to param9 fill activity_id, music_id, duet_id, video_id, extra, rec_id and alg in
     * that order when non-empty. The event is queued.
     */
    public static void reportFullEvent(int eventId, String param3, String param4, String param5, String param6, String param7, String param8, String param9) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, true);
        if (event == null)
            return;
        if (!TextUtils.isEmpty(param6)) {
            event.video_id = param6;
        }
        if (!TextUtils.isEmpty(param3)) {
            event.activity_id = param3;
        }
        if (!TextUtils.isEmpty(param4)) {
            event.music_id = param4;
        }
        if (!TextUtils.isEmpty(param5)) {
            event.duet_id = param5;
        }
        if (!TextUtils.isEmpty(param7)) {
            event.extra = param7;
        }
        if (!TextUtils.isEmpty(param8)) {
            event.rec_id = param8;
        }
        if (!TextUtils.isEmpty(param9)) {
            event.alg = param9;
        }
        sendEvent(event);
    }

    /**
     * Each non-empty argument fills the field it is named after. The event is queued.
     */
    public static void reportDuetEvent(int eventId, String duetId, String videoId, String itemId, String recId, String alg, String extra1) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, false);
        if (!TextUtils.isEmpty(duetId)) {
            event.duet_id = duetId;
        }
        if (!TextUtils.isEmpty(videoId)) {
            event.video_id = videoId;
        }
        if (!TextUtils.isEmpty(itemId)) {
            event.item_id = itemId;
        }
        if (!TextUtils.isEmpty(recId)) {
            event.rec_id = recId;
        }
        if (!TextUtils.isEmpty(alg)) {
            event.alg = alg;
        }
        if (!TextUtils.isEmpty(extra1)) {
            event.extra_1 = extra1;
        }
        sendEvent(event);
    }

    public static void reportItemIdEvent(int eventId, String param2) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, false);
        if (!TextUtils.isEmpty(param2)) {
            event.item_id = param2;
        }
        sendEvent(event);
    }

    /**
     * video_id is assigned even when empty, and item_id only when param3 is non-empty.
     */
    public static void reportVideoItem(int eventId, String videoId, String param3) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, true);
        event.video_id = videoId;
        if (!TextUtils.isEmpty(param3)) {
            event.item_id = param3;
        }
        sendEvent(event);
    }

    /**
     * Listener entry that removes the "type" and "isReportNow" keys from the caller's map, copies
     * the remaining keys onto matching public fields, and sends now or queues. Without an Integer
     * "type" nothing is sent.
     */
    @Override
    public void trackMap(Map<String, ?> map) {
        Object typeObj = map.remove("type");
        if (typeObj instanceof Integer) {
            int eventType = (Integer) typeObj;
            Object sessionObj = map.remove("isReportNow");
            boolean sessionFlag = false;
            if (sessionObj instanceof Boolean) {
                sessionFlag = (Boolean) sessionObj;
            }
            Event1Min event = createEventForType(eventType);
            applyMapToEvent(map, event);
            sendOrQueue(event, sessionFlag);
        }
    }

    /**
     * Copies map values onto same-named public fields of the event, including inherited ones, and
     * removes each matched key from the map. A value whose type does not fit the field makes set
     * throw. That exception is printed, and the key is already gone.
     */
    private void applyMapToEvent(Map<String, ?> data, Event1Min target) {
        Class<? extends Event1Min> targetClass = target.getClass();
        Field[] fields = targetClass.getFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String fieldName = field.getName();
                if (data.containsKey(fieldName)) {
                    Object val = data.remove(fieldName);
                    field.set(target, val);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * param2 to param6 fill video_id, activity_id, music_id, duet_id and item_id when non-empty.
     * The event is queued.
     */
    public static void reportWithIds(int eventType, String param2, String param3, String param4, String param5, String param6) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventType, false);
        if (!TextUtils.isEmpty(param2)) {
            event.video_id = param2;
        }
        if (!TextUtils.isEmpty(param3)) {
            event.activity_id = param3;
        }
        if (!TextUtils.isEmpty(param4)) {
            event.music_id = param4;
        }
        if (!TextUtils.isEmpty(param5)) {
            event.duet_id = param5;
        }
        if (!TextUtils.isEmpty(param6)) {
            event.item_id = param6;
        }
        sendEvent(event);
    }

    public static void reportVideoTypeEvent(int eventId, AfVideoInfo videoInfo, String param3) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, true);
        if (event == null)
            return;
        if (videoInfo != null) {
            event.video_id = videoInfo.vid;
            event.alg = videoInfo.getRecommendAlgorithm();
            event.rec_id = videoInfo.getRecommendId();
            event.scene = videoInfo.scene;
        }
        if (!TextUtils.isEmpty(param3)) {
            event.item_type = param3;
        }
        // Only 100066, 100009 and 100301 are sent immediately. Other ids are queued.
        if (eventId == 100066 || eventId == 100009 || eventId == 100301) {
            getInstance().reportEventInternal(event);
        } else {
            sendEvent(event);
        }
    }

    /**
     * There is no monkey check here, but sendEvent makes it. music_id is assigned even when null.
     */
    public static void reportMusicId(int eventId, String param2) {
        Event1Min event = obtainEvent(eventId, false);
        event.music_id = param2;
        sendEvent(event);
    }

    public static void reportMusicType(String musicId, int eventId, String itemType) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, false);
        event.music_id = musicId;
        event.item_type = itemType;
        sendEvent(event);
    }

    public static void reportMusicItem(String musicId, int eventId, String itemId, String itemType) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, false);
        if (!TextUtils.isEmpty(itemId)) {
            event.item_id = itemId;
        }
        event.music_id = musicId;
        event.item_type = itemType;
        sendEvent(event);
    }

    /**
     * With no page source, reportPageEvent takes page ids from the static page state and applies
     * its first-launch handling for 100041.
     */
    public static void reportSimpleLaunch(int eventId) {
        reportPageEvent(eventId, null);
    }

    public static void reportNotifyEvent(int eventId, String param2, String param3, String param4, String param5) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event1Min = obtainEvent(eventId, false);
        if (!TextUtils.isEmpty(param2)) {
            event1Min.notify_msg_type = param2;
        }
        if (!TextUtils.isEmpty(param3)) {
            event1Min.item_type = param3;
        }
        if (!TextUtils.isEmpty(param4)) {
            event1Min.item_id = param4;
        }
        if (!TextUtils.isEmpty(param5)) {
            event1Min.activity_id = param5;
        }
        sendEvent(event1Min);
    }

    /**
     * pageIdHistory is newest-first, so the entry after a match is the page visited before it.
     * With history [7, 5, 3, 0] and current 5 it returns 3. When there is no match, or the match
     * is the last entry, it returns previousPageId.
     */
    private Integer getNextPageId(Integer currentId) {
        if (currentId != null && pageIdHistory != null) {
            int historySize = pageIdHistory.size();
            for (int index = 0; index < historySize; index++) {
                Integer pageId = pageIdHistory.get(index);
                if (currentId.equals(pageId)) {
                    if (index + 1 < historySize) {
                        return pageIdHistory.get(index + 1);
                    }
                }
            }
            return previousPageId;
        }
        return previousPageId;
    }

    public static void reportNotification(int eventId, NotificationStat stat) {
        if (MonkeyDetector.isUserMonkey())
            return;
        // For 100059 a stat flagged notLogReceived is not reported.
        if (100059 == eventId) {
            if (stat.notLogReceived) {
                return;
            }
        }

        Event1Min event1Min = obtainEvent(eventId, false);

        String notifyMsgType = stat.notify_msg_type;
        if (!TextUtils.isEmpty(notifyMsgType)) {
            event1Min.notify_msg_type = notifyMsgType;
        }
        String itemType = stat.item_type;
        if (!TextUtils.isEmpty(itemType)) {
            event1Min.item_type = itemType;
        }
        String itemId = stat.item_id;
        if (!TextUtils.isEmpty(itemId)) {
            event1Min.item_id = itemId;
        }
        String activityId = stat.activity_id;
        if (!TextUtils.isEmpty(activityId)) {
            event1Min.activity_id = activityId;
        }

        // A 100002 report also records the activity as shown, even when activityId is empty.
        if (eventId == 100002) {
            NewUserMsgService.Companion.getInstance().recordShown(activityId);
        }
        String recId = stat.recId;
        if (!TextUtils.isEmpty(recId)) {
            event1Min.rec_id = recId;
        }
        String alg = stat.alg;
        if (!TextUtils.isEmpty(alg)) {
            event1Min.alg = alg;
        }
        String data = stat.data;
        if (!TextUtils.isEmpty(data)) {
            event1Min.data = data;

            // data "8", "9" or "10" replaces notify_msg_type with "web_icon_badges".
            if (AndroidUtils.isOneOf(data, "8", "9", "10")) {
                event1Min.notify_msg_type = "web_icon_badges";
            }
        }

        // For 100059 scene is "0" when notifications are enabled and "1" when they are not.
        if (eventId == 100059) {
            if (VshowApplication.getInstance().areNotificationsEnabled()) {
                event1Min.scene = "0";
            } else {
                event1Min.scene = "1";
            }
        }

        String videoId = stat.video_id;
        if (!TextUtils.isEmpty(videoId)) {
            event1Min.video_id = videoId;
        }

        String curvid = stat.curvid;
        if (!TextUtils.isEmpty(curvid)) {
            event1Min.curvid = curvid;
        }

        String prevId = stat.prevId;
        if (!TextUtils.isEmpty(prevId)) {
            event1Min.previd = prevId;
        }

        // banner_id, extra_2 and extra_1 are copied even when null or empty, unlike the fields
        // above, which keep their prior values. The event is sent immediately.
        String banner_id = stat.banner_id;
        event1Min.banner_id = banner_id;

        String extra2 = stat.extra_2;
        event1Min.extra_2 = extra2;

        String extra1 = stat.extra_1;
        event1Min.extra_1 = extra1;
        getInstance().reportEventInternal(event1Min);
    }

    /**
     * Same field mapping as reportNotifyEvent, but sent immediately instead of queued.
     */
    public void reportActivityEvent(int eventId, String param2, String param3, String param4, String param5) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event1Min = obtainEvent(eventId, false);
        if (!TextUtils.isEmpty(param2)) {
            event1Min.notify_msg_type = param2;
        }
        if (!TextUtils.isEmpty(param3)) {
            event1Min.item_type = param3;
        }
        if (!TextUtils.isEmpty(param4)) {
            event1Min.item_id = param4;
        }
        if (!TextUtils.isEmpty(param5)) {
            event1Min.activity_id = param5;
        }
        getInstance().reportEventInternal(event1Min);
    }

    /**
     * Forwards to reportAppLaunch with no uri and no previd.
     */
    public void reportSimpleRoute(int eventId, String param2, String param3, String param4) {
        if (MonkeyDetector.isUserMonkey())
            return;
        reportWithUri(eventId, param2, param3, param4, null);
    }

    /**
     * counter becomes page_duration, param6 becomes previd and p2 is the delay, used for 100084,
     * 100112 and 100113. The event is sent immediately.
     */
    public static void reportWithRoute(int eventId, String param2, long counter, String extra3, String param4, String param5, String param6, long p2) {
        reportPageStats(eventId, param2, counter, extra3, param4, param5, null, 0L, 0L, 0L, true, param6, "", p2);
    }

    public void reportWithUri(int eventId, String param2, String param3, String param4, Uri uri) {
        reportAppLaunch(eventId, param2, param3, param4, uri, null);
    }

    /**
     * previd "2" makes a 100113 report count upload failures in reportPageStats.
     */
    public static void reportRetry(int eventId, String param2, long counter, String extra3, String param4, String param5, long p2) {
        reportPageStats(eventId, param2, counter, extra3, param4, param5, null, 0L, 0L, 0L, true, "2", "", p2);
    }

    /**
     * Runs at app launch. It stops the tracker, stores param2 (the item type) as the application
     * uid, starts AppsFlyer, and arms skipNextReport unless param2 is "4". The event is created on
     * the caller's thread, so its page ids are those current now, and it is filled and sent on the
     * default executor.
     */
    public void reportAppLaunch(int eventType, final String param2, final String param3, final String param4, final Uri uri, final String previd) {
        if (MonkeyDetector.isUserMonkey())
            return;
        prepareTracker();
        VshowApplication application = VshowApplication.getInstance();
        application.uid = param2;
        AppsFlyerLib.getInstance().start(application);
        skipNextReport = !"4".equals(param2);
        final Event1Min event1 = obtainEvent(eventType, false);
        AppExecutors.getInstance().getDefaultExecutor().submit(() -> fillNotificationEvent(param2, event1, param3, param4, previd, uri));
    }

    /**
     * Fills the launch event on a worker thread and sends it immediately, then saves unread
     * counts.
     */
    private void fillNotificationEvent(String itemType, Event1Min eventObj, String notifyMsgType, String itemId, String prevId, Uri uri) {
        if (!TextUtils.isEmpty(itemType)) {
            eventObj.item_type = itemType;
        }
        if (!TextUtils.isEmpty(notifyMsgType)) {
            eventObj.notify_msg_type = notifyMsgType;
        }
        // Item type "1" stores itemId as item_id. Any other type stores it as activity_id.
        if (!TextUtils.isEmpty(itemId)) {
            if (!TextUtils.isEmpty(itemType) && "1".equals(itemType)) {
                eventObj.item_id = itemId;
            } else {
                eventObj.activity_id = itemId;
            }
        }
        eventObj.previd = prevId;
        String uriStr = (uri == null ? "" : uri.toString());
        if (!TextUtils.isEmpty(uriStr)) {
            // For item types "2" and "7" the uri is reduced to a launch package. For "3" and "11"
            // the uri text itself is kept, cut to 255 characters, so a 300-character uri keeps its
            // first 255.
            if (AndroidUtils.isOneOf(itemType, "2", "7")) {
                eventObj.item_id = AndroidUtils.getLaunchPkg(uriStr);
            } else if ("3".equals(itemType) || "11".equals(itemType)) {
                if (uriStr.length() > 255) {
                    uriStr = uriStr.substring(0, 255);
                }
                eventObj.item_id = uriStr;
            }
        }
        if (AppPreferences.getInstance().isFirstLaunch()) {
            eventObj.data = "first";
        }
        long sdkTime = AppPreferences.getInstance().getSdkTime();
        long lastTime = AppPreferences.getInstance().getLastTime();
        // counter carries the last time only when it is non-negative and earlier than the SDK
        // time. Otherwise it is -1.
        if (sdkTime > lastTime && lastTime >= 0) {
            eventObj.counter = lastTime;
        } else {
            eventObj.counter = Integer.valueOf(-1).longValue();
        }

        // The badge count is read and then reset, so the next launch reports only badges gathered
        // after this one.
        int badgeCount = CornerBadgeHelper.instance.getCornerBadgeCount();
        eventObj.extra_1 = String.valueOf(badgeCount);
        CornerBadgeHelper.instance.resetCount();

        String time = TimeDisplayUtils.formatDate(System.currentTimeMillis());
        eventObj.extra_2 = AppPreferences.getInstance().getCornerPushTypeString(time);

        reportEventInternal(eventObj);
        NoticesManager.getInstance().saveUnreadCounts(VshowApplication.getInstance());
    }

    /**
     * A null notification is replaced by a new one whose type is permanentInfo, so the remaining
     * getters return that object's defaults.
     */
    public static void reportPermanentNotification(int eventType, PermanentNotification permanent, String permanentInfo) {
        if (MonkeyDetector.isUserMonkey())
            return;
        final Event1Min event = obtainEvent(eventType, false);
        if (permanent == null) {
            permanent = new PermanentNotification();
            permanent.type = permanentInfo;
        }
        LogUtils.debugWithTag("permanent", "stat " + eventType + " " + permanent);
        event.notify_msg_type = permanent.getType();
        event.item_id = permanent.getId();
        event.rec_id = permanent.getRecId();
        event.alg = permanent.getRecAlg();
        event.video_id = permanent.getVideoId();
        event.activity_id = permanent.getActivityId();
        event.music_id = permanent.getMusicId();
        event.duet_id = permanent.getDuetId();
        event.data = permanent.getDataId();
        // extra_1 is "0" for a permanent notification and "1" otherwise.
        event.extra_1 = permanent.permanent ? "0" : "1";
        if (eventType == 100125) {
            event.scene = VshowApplication.getInstance().areNotificationsEnabled() ? "0" : "1"; // 0: 允许通知，1：拒绝通知
        }
        getInstance().reportEventInternal(event);
    }

    public String getSessionId() {
        return ReportEngine.getInstance().getSessionId();
    }

    private static void setCurrentPageId(int pageId) {
        currentPageId = pageId;
    }

    public void reportTimeTick() {
        ReportEngine.getInstance().tick();
    }

    public static void reportBanner(int eventId, String param2, int duration) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, true);
        if (event == null)
            return;
        event.banner_id = param2;
        sendEvent(event);
    }

    /**
     * The first call creates the list as [0] and pushes in front of that 0. Pushing 3 and then 5
     * gives [5, 3, 0]. Past 10 entries the oldest is dropped.
     */
    private static void pushPageId(int pageId) {
        if (pageIdHistory == null) {
            pageIdHistory = new LinkedList<>();
            pageIdHistory.add(Integer.valueOf(0));
        }
        pageIdHistory.addFirst(pageId);
        if (pageIdHistory.size() > 10) {
            pageIdHistory.removeLast();
        }
    }

    // ---- The reports above under the names other pages call them by (same argument lists). ----

    public static void onEvent(int eventId) {
        // Like reportEvent(int), this reaches onPageSwitch with eventId as a page id.
        reportSimpleType(eventId);
    }

    public static void onEvent(int eventId, String tagFlag) {
        reportTypeAndTag(eventId, tagFlag);
    }

    public static void onEvent(int eventId, String itemType, String itemId) {
        reportSimpleItem(eventId, itemType, itemId);
    }

    /**
     * Also a page switch through onPageSwitch rather than a queued event of this type.
     */
    public static void reportClick(int eventId) {
        reportSimpleType(eventId);
    }

    /**
     * Reaches reportExtraEvent: activity_id, music_id, duet_id, video_id.
     */
    public static void onEventWithParams(int eventId, String activityId, String musicId, String duetId, String videoId) {
        reportEvent(eventId, activityId, musicId, duetId, videoId);
    }

    public static void reportStringExtra(int eventId, String activityId, String musicId, String duetId, String videoId) {
        reportEvent(eventId, activityId, musicId, duetId, videoId);
    }

    /** Compose/publish timing: the page key, duration, extra, activity id, data and the delay (100084). */
    public static void onEventWithParams(int eventId, String pathId, long duration, String extra, String activityId, String data, long delay) {
        // Sent immediately with no previd. delay is kept in delay_time only for 100084, 100112 and
        // 100113.
        reportPageStatsWithDelay(eventId, pathId, duration, extra, activityId, data, null, 0L, 0L, 0L, true, delay, null);
    }

    public static void onComposeEvent(int eventId, String pathId, long duration, String extra, String activityId, String data, long delay) {
        onEventWithParams(eventId, pathId, duration, extra, activityId, data, delay);
    }

    /**
     * Sent immediately with previd "2".
     */
    public static void reportVideoEvent(int eventId, String pathId, long duration, String extra, String activityId, String data) {
        reportPageStatsDefault(eventId, pathId, duration, extra, activityId, data);
    }

    public static void reportVideoEvent(int eventId, AfVideoInfo videoInfo, String itemType) {
        reportVideoTypeEvent(eventId, videoInfo, itemType);
    }

    public static void reportVideoEvent(int eventId, String itemType, String eventData, String extraInfo, boolean status, String tagFlag) {
        reportWithTagString(eventId, itemType, eventData, extraInfo, status, tagFlag);
    }

    public static void reportWithTag(int eventId, String itemType, String eventData, String extraInfo, boolean status, String tagFlag) {
        reportWithTagString(eventId, itemType, eventData, extraInfo, status, tagFlag);
    }

    public static void reportInfoItem(int eventId, AfVideoInfo videoInfo, String itemId) {
        reportVideoWithItem(eventId, videoInfo, itemId);
    }

    public static void reportMusicAction(String musicId, int eventId, String itemType) {
        reportMusicType(musicId, eventId, itemType);
    }

    /** A video report without item type: the item id (e.g. the video it came from), video, rec id, alg. */
    public static void reportNoItemExtra(int eventId, String itemId, String videoId, String recId, String alg) {
        // A null item type leaves item_type unset in reportTypeEvent.
        reportTypeEvent(eventId, null, itemId, videoId, recId, alg);
    }

    public static void reportNotificationEvent(int eventId, NotificationStat stat) {
        reportNotification(eventId, stat);
    }

    public static void reportNotificationEvent(int eventId, PermanentNotification permanent, String permanentInfo) {
        reportPermanentNotification(eventId, permanent, permanentInfo);
    }

    /** A share of a video or photo: its id and the item id. */
    public static void reportShareEvent(int eventId, String videoId, String itemId) {
        reportVideoItem(eventId, videoId, itemId);
    }

    /** A posted share: video, activity (invite), music and the item ("post"). */
    public static void reportShareEvent(int eventId, String videoId, String activityId, String musicId, String itemId) {
        // duet_id stays unset. The event is queued.
        reportWithIds(eventId, videoId, activityId, musicId, null, itemId);
    }

    public static void reportSpeedRecord(String vid, String url, String ip, long currentOffset, long totalSize,
                                         long downloadEnd, long downloadStart, String httpCode, String errorType, int source) {
        recordSpeed(vid, url, ip, currentOffset, totalSize, downloadEnd, downloadStart, httpCode, errorType, source);
    }

    public static void applyReportSwitch(JsonElement element) {
        updateReportAllowed(element);
    }

    /** True for an event that is not kept (reporting is off for its type). */
    public static boolean isReportable(Event1Min event) {
        return shouldFilterEvent(event);
    }

    public static int getPrePageId() {
        return getPreviousPageId();
    }

    public static LinkedList<Integer> getPrePageIdList() {
        return getPageIdHistory();
    }

    /**
     * See updateConfigList; a malformed config leaves stored settings unchanged.
     */
    public void parseConfigList(JsonObject config) {
        updateConfigList(config);
    }

    /**
     * These create aliases all stamp page ids from the static page state, unless a pvEnable source
     * is given.
     */
    public Event1Min createEvent(int eventId) {
        return createEventForType(eventId);
    }

    public Event1Min createEvent(int eventId, PageViewConfig pageSource) {
        return createEventForType(eventId, pageSource);
    }

    public Event1Min createEvent1Min(int eventId) {
        return createEventForType(eventId);
    }

    public Event1Min newEvent(int eventId) {
        return createEventForType(eventId);
    }

    public Event1Min obtainEvent(int eventId) {
        return createEventForType(eventId);
    }

    public void sendEvent(Event1Min event, boolean now) {
        sendOrQueue(event, now);
    }

    public Event1Min getEvent1Min(int eventId) {
        return createEventForType(eventId);
    }

    public void reportEvent1Min(Event1Min event, boolean now) {
        sendOrQueue(event, now);
    }

    public void addEvent(Event1Min event, boolean now) {
        sendOrQueue(event, now);
    }

    public void submitEvent(Event1Min event, boolean now) {
        sendOrQueue(event, now);
    }

    public String getCurrentSessionId() {
        return getSessionId();
    }

    // The same reports under the name the camera and category pages use.
    public static void logEvent(int eventId) {
        // Also goes through onPageSwitch with eventId as a page id.
        reportSimpleType(eventId);
    }

    public static void logEvent(int eventId, String pathId, long duration, String extra, String activityId, String data) {
        reportPageStatsDefault(eventId, pathId, duration, extra, activityId, data);
    }

    public static void logEvent(int eventId, String videoId, String activityId, String musicId, String duetId, String itemId) {
        reportEvent(eventId, videoId, activityId, musicId, duetId, itemId);
    }

    /**
     * Sent immediately with previd "2" and no delay.
     */
    public static void reportPageStatsDefault(int eventType, String pageKey, long pageDuration, String param4, String param5, String param6) {
        reportWithFlag(eventType, pageKey, pageDuration, param4, param5, param6, null, 0L, 0L, 0L, true);
    }

    /**
     * p2, startPlayingTime and value become counter, delayTime and playDuration in
     * reportPageStats, each set only when non-zero or positive.
     */
    public static void reportWithFlag(int eventType, String pageKey, long pageDuration, String param4, String param5, String param6, String param7, long p2, long startPlayingTime, long value, boolean flag) {
        reportPageStats(eventType, pageKey, pageDuration, param4, param5, param6, param7, p2, startPlayingTime, value, flag, "2", "", 0L);
    }

    public static void reportPageStatsWithDelay(int eventType, String pageKey, long pageDuration, String param4, String param5, String param6, String param7, long p2, long startPlayingTime, long value, boolean flag, long extra, String previd) {
        reportPageStats(eventType, pageKey, pageDuration, param4, param5, param6, param7, p2, startPlayingTime, value, flag, previd, "", extra);
    }

    /**
     * param7 becomes previd. When it is "1", param8 becomes extra_1.
     */
    public static void reportWithInfo(int eventType, String pageKey, long pageDuration, String param4, String param5, String param6, String param7, String param8) {
        reportPageStats(eventType, pageKey, pageDuration, param4, param5, param6, null, 0L, 0L, 0L, true, param7, param8, 0L);
    }

    /**
     * Shared builder for page and timing reports. Each optional argument fills a field only when
     * non-empty or non-zero. flag chooses between immediate and queued sending.
     */
    public static void reportPageStats(int eventId, String tag, long pageDuration, String extra1, String actId, String data, String param7, long counter, long delayTime, long playDuration, boolean flag, String param11, String param12, long extra) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, false);
        if (event == null)
            return;
        // extra is a delay only for 100084, 100112 and 100113. A positive delayTime further down
        // overrides it.
        if (extra != 0) {
            switch (eventId) {
                case 100084:
                case 100112:
                case 100113:
                    event.delay_time = extra;
                    break;
            }
        }
        if (eventId == 100032) {
            // A 100032 report also clears the shared ShareConfig.instance.
            ShareConfig.instance = null;
        }
        if (!TextUtils.isEmpty(param11)) {
            event.previd = param11;
            // previd "1" marks the report with extra_2 "1" and puts param12 into extra_1 when
            // given.
            if (param11.equals("1")) {
                if (!TextUtils.isEmpty(param12)) {
                    event.extra_1 = param12;
                }
                event.extra_2 = "1";
            }
        }
        if (!TextUtils.isEmpty(actId)) {
            event.activity_id = actId;
        }
        if (0 != playDuration) {
            event.play_duration = playDuration;
        }
        if (eventId == 100113) {
            // 100113 records the host HttpUtils picks for the upgrade URL.
            event.cdn_host = HttpUtils.getInstance().getRightHost(HostUrls.Companion.getUpgradeUrl(), 1);
        }
        if (counter > 0) {
            event.counter = counter;
        }
        if (delayTime > 0) {
            event.delay_time = delayTime;
        }
        // page_duration is written even when it is 0.
        event.page_duration = pageDuration;
        if (!TextUtils.isEmpty(extra1)) {
            event.extra = extra1;
        }
        if (!TextUtils.isEmpty(data)) {
            event.data = data;
        }
        if (!TextUtils.isEmpty(param7)) {
            event.video_id = param7;
        }
        if (!TextUtils.isEmpty(tag)) {
            event.curvid = tag;
        }
        // A 100113 retry (previd "2") keyed by data records the prior failure count and the
        // incremented failure count plus one, then rebuilds extra from data and the extra set
        // above. This must run after extra is assigned.
        if ("2".equals(param11) && eventId == 100113) {
            event.buffer_count = UploadRecordHelper.INSTANCE.getLogFailedCount(data);
            event.play_complete = UploadRecordHelper.INSTANCE.incrementFailedTimes(data) + 1;
            event.extra = UploadRecordHelper.INSTANCE.buildFailedEffectJson(data, event.extra);
        }
        if (flag) {
            getInstance().reportEventInternal(event);
        } else {
            sendEvent(event);
        }
    }

    /**
     * Costs of 0 or less are dropped. count is stored as a string in item_type, for example 200
     * becomes "200". The event is sent immediately.
     */
    public void reportCost(int eventType, long duration, int count, String name, String type) {
        if (!MonkeyDetector.isUserMonkey() && duration > 0) {
            Event1Min event = obtainEvent(eventType, false);
            event.counter = duration;
            event.item_type = Integer.toString(count);
            event.item_id = name;
            if (!TextUtils.isEmpty(type)) {
                event.extra_1 = type;
            }
            getInstance().reportEventInternal(event);
        }
    }

    /**
     * Mean of the last recentWindow queued samples. If there are none, it returns the cached
     * per-network average written within the last 24 hours, or -1.
     */
    public long getSpeedEstimate(int recentWindow) {
        int queueSize = speedInfoQueue == null ? 0 : speedInfoQueue.size();
        if (queueSize > 0) {
            int total = 0;
            int recordsUsed = 0;
            int speedSum = 0;
            for (SpeedInfo record : speedInfoQueue) {
                recordsUsed++;
                // Records are skipped until only recentWindow remain. With 5 queued and a window
                // of 2, records 1 to 3 are skipped (5 - 3 = 2 is still at least 2), and 4 and 5
                // are averaged.
                if ((queueSize - recordsUsed) >= recentWindow) {
                    continue;
                }
                if (record == null) {
                    continue;
                }
                speedSum += record.speed;
                total++;
                if (total >= recentWindow)
                    break;
            }
            if (total > 0) {
                return (speedSum / total);
            }
        }
        String netType = NetworkTypeUtils.getNetType(VshowApplication.getInstance().getApplicationContext());
        int avgSpeed = AppPreferences.getInstance().getInt("T_100134_" + netType, -1);
        long current = System.currentTimeMillis() + AppPreferences.getInstance().getServerTimeOffset();
        long lastTime = AppPreferences.getInstance().getLong("T_100134_TIME_" + netType, 0);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
        if (avgSpeed > 0 && (current - lastTime) < 24 * 60 * 60 * 1000) {
            return avgSpeed;
        } else {
            return -1;
        }
    }

    /**
     * Zero or negative durations are dropped. The event goes out through the exit-event path, not
     * the normal queue.
     */
    public void reportPageDuration(int eventType, String param2, long pageDuration) {
        if (MonkeyDetector.isUserMonkey())
            return;
        if (pageDuration > 0) {
            if (MonkeyDetector.isUserMonkey())
                return;
            Event1Min event = obtainEvent(eventType, false);
            if (!TextUtils.isEmpty(param2)) {
                event.item_type = param2;
            }
            // Pending list items are joined with List.toString, for example "[a, b]", into
            // item_id, and the list is cleared so each item is reported once.
            if (StringListCache.INSTANCE.getItems().size() > 0) {
                event.item_id = StringListCache.INSTANCE.getItems().toString();
                StringListCache.INSTANCE.getItems().clear();
            }
            event.page_duration = pageDuration;
            reportExitEvent(event);
        }
    }

    /**
     * Hands the event to ReportEngine's exit path, then restarts InstallReferrerTracker.
     */
    private void reportExitEvent(Event1Min event) {
        if (MonkeyDetector.isUserMonkey())
            return;
        ReportEngine.getInstance().addExitEvent(event);
        getInstance().onExitReport();
    }

    private void onExitReport() {
        InstallReferrerTracker.INSTANCE.start();
    }

    private static boolean isValidPage(int pageId) {
        return pageId > 0;
    }

    /**
     * Tracks page changes. A real change emits 100014 for the page being left, with its duration
     * and page details, then makes pageId current. A repeat for the same page only adds the time
     * since the last call to accumulatedDuration.
     */
    public static void onPageSwitch(int pageId, String tagInfo, LogRecord recordInfo) {
        if (MonkeyDetector.isUserMonkey())
            return;
        boolean isSameTag = TextUtils.equals(tagInfo, currentPageTag);
        // A repeat with the same page, the same non-empty tag and an equal record is ignored
        // entirely, so the clock is not touched.
        if (pageId == currentPageId && isSameTag && !TextUtils.isEmpty(currentPageTag)
                && isSamePageInfo(recordInfo, currentPageInfo)) {
            return;
        }
        if (pageId == 999) {
            skipNextReport = false;
        }
        long now = SystemClock.elapsedRealtime();
        // Same id means the same page, except for page 1000, where a different tag while the
        // current tag is non-empty counts as a new page. For example, enter page 5 at t=1000,
        // repeat at 4000 (accumulated 3000), and leave at 6000: page_duration = 2000 + 3000 =
        // 5000.
        if (pageId == currentPageId && (pageId != 1000 || TextUtils.isEmpty(currentPageTag) || isSameTag)) {
            // 同一页面切换
            currentPageInfo = recordInfo;
            previousTimestamp = lastTimestamp;
            lastTimestamp = now;
            long durationDiff = lastTimestamp - previousTimestamp;
            accumulatedDuration += durationDiff;
        } else {
            previousTimestamp = lastTimestamp;
            lastTimestamp = now;

            // Leaving page 999 runs onAppLaunch unless reportAppLaunch armed skipNextReport, in
            // which case the flag is only consumed.
            if (currentPageId == 999) {
                if (!skipNextReport) {
                    NotificationIntentHandler.getInstance().onAppLaunch();
                } else {
                    skipNextReport = false;
                }
            }

            // 页面切换
            if (isValidPage(currentPageId) && previousTimestamp > 0) {
                // The event is built before the page state changes, so its page_id and previous
                // page id, like fillPageInfo's checks, refer to the page being left.
                final Event1Min event = obtainEvent(100014, true);
                fillPageInfo(event, currentPageInfo);
                event.page_duration = lastTimestamp - previousTimestamp + accumulatedDuration;
                if (!TextUtils.isEmpty(pendingActivityId)) {
                    event.activity_id = pendingActivityId;
                    pendingActivityId = null;
                }
                if (!TextUtils.isEmpty(pendingMusicId)) {
                    event.music_id = pendingMusicId;
                    pendingMusicId = null;
                }
                if (!TextUtils.isEmpty(pendingDuetId)) {
                    event.duet_id = pendingDuetId;
                    pendingDuetId = null;
                }
                sendEvent(event);
            }

            // The state moves on only after the emit. The new page starts with a fresh accumulated
            // duration and the given tag.
            currentPageInfo = recordInfo;
            previousPageId = currentPageId;
            setCurrentPageId(pageId);
            pushPageId(pageId);
            accumulatedDuration = 0;
            currentPageTag = tagInfo;
        }
    }

    /**
     * Like onPageSwitch, but with no duplicate filter, no page-999 handling and no tag comparison.
     * The given ids are stored to be attached when this page is later left.
     */
    public static void onPageSwitchWithIds(int pageId, String tagInfo, String activityId, String musicId, String duetId, LogRecord recordInfo) {
        if (MonkeyDetector.isUserMonkey())
            return;
        long now = SystemClock.elapsedRealtime();
        if (pageId != currentPageId) {
            previousTimestamp = lastTimestamp;
            lastTimestamp = now;
            if (isValidPage(currentPageId) && previousTimestamp > 0) {
                final Event1Min event = obtainEvent(100014, true);
                fillPageInfo(event, currentPageInfo);
                event.page_duration = lastTimestamp - previousTimestamp + accumulatedDuration;
                if (!TextUtils.isEmpty(pendingActivityId)) {
                    event.activity_id = pendingActivityId;
                    pendingActivityId = null;
                }
                if (!TextUtils.isEmpty(pendingMusicId)) {
                    event.music_id = pendingMusicId;
                    pendingMusicId = null;
                }
                if (!TextUtils.isEmpty(pendingDuetId)) {
                    event.duet_id = pendingDuetId;
                    pendingDuetId = null;
                }
                sendEvent(event);
            }
            currentPageInfo = recordInfo;
            previousPageId = currentPageId;
            setCurrentPageId(pageId);
            pushPageId(pageId);
            pendingActivityId = activityId;
            pendingMusicId = musicId;
            pendingDuetId = duetId;
            currentPageTag = tagInfo;
            accumulatedDuration = 0;
        } else {
            // Same-page call: accumulatedDuration grows by the time since the previous call, as in
            // onPageSwitch.
            currentPageInfo = recordInfo;
            previousTimestamp = lastTimestamp;
            lastTimestamp = now;
            accumulatedDuration = now - previousTimestamp + accumulatedDuration;
        }
    }

    public void reportSimpleExtra2(int eventId, String param2) {
        reportExtraFields(eventId, param2, null);
    }

    public void reportExtraFields(int eventId, String param2, String param3) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, false);
        if (event == null)
            return;
        if (!TextUtils.isEmpty(param2)) {
            event.extra = param2;
        }
        // Unlike param2, which is skipped when empty, any non-null param3, including "", is
        // written to extra_1.
        if (null != param3)
            event.extra_1 = param3;
        reportEventInternal(event);
    }

    /**
     * Immediate path. An event taken by ReportEngine's hook is logged and dropped. Otherwise it
     * goes to the fast HTTP report first and then to addToFibEx.
     */
    private void reportEventInternal(Event1Min event) {
        if (getInstance().isHookIntercepted(event)) {
            Logger2.INSTANCE.debug("SkyPoint", "hookAddEvent:" + event.type);
            return;
        }
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        addFastReport(event);
        addToFib(event);
    }

    private void addFastReport(Event1Min event) {
        ReportEngine.getInstance().addFastReportHttp(event);
    }

    public boolean isHookIntercepted(Event1Min event) {
        return ReportEngine.getInstance().hookAddEvent(event);
    }

    /**
     * Measures a request's cost and reports it through reportCost, with the response code as the
     * count and the request tag as the url. A null response reports code -3 with the message
     * "errorResponseIsNull".
     */
    public void reportResponseTime(int eventId, long startTime, Response response) {
        int responseCode = -3;
        String responseMsg = "errorResponseIsNull";
        String requestUrl = null;
        long duration = 0;
        if (response != null) {
            responseCode = response.code();
            responseMsg = response.message();
            Request request = response.request();
            String trassTimeHeader = request.header("X-Trassnet-Time");
            String trassTimeHeader2 = request.header("X-Trassnet-Time2");
            Object tag = request.tag();
            requestUrl = (tag == null ? "" : tag.toString());
            // The first header is read as an elapsedRealtime start and the second as a wall-clock
            // start. Long.parseLong throws NumberFormatException for a missing (null) or
            // non-numeric header, which moves on to the next option.
            try {
                long trassnetStartTime = Long.parseLong(trassTimeHeader);
                duration = SystemClock.elapsedRealtime() - trassnetStartTime;
            } catch (NumberFormatException pe) {
                try {
                    long trassnetStartTime = Long.parseLong(trassTimeHeader2);
                    duration = System.currentTimeMillis() - trassnetStartTime;
                } catch (NumberFormatException pe2) {
                }
            }
        }

        // If neither header gives a positive duration, it falls back to elapsedRealtime minus the
        // caller's startTime, so startTime must come from SystemClock.elapsedRealtime.
        if (duration <= 0) {
            duration = (SystemClock.elapsedRealtime() - startTime);
        }

        reportCost(eventId, duration, responseCode, responseMsg, requestUrl);
    }

    public static void reportBareEvent(int eventId) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventId, true);
        sendEvent(event);
    }

    public static void reportItemType(int eventType, String param2) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEvent(eventType, false);
        if (!TextUtils.isEmpty(param2)) {
            event.item_type = param2;
        }
        sendEvent(event);
    }

    public static void reportMusicEvent(int eventType, String param2, String param3, String param4, PageViewConfig source) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEventWithPlayer(eventType, false, source);
        if (!TextUtils.isEmpty(param2)) {
            event.music_id = param2;
        }
        if (!TextUtils.isEmpty(param3)) {
            event.item_type = param3;
        }
        // A param4 equal to "-250" is not stored in extra_1.
        if (!TextUtils.isEmpty(param4) && !param4.equals(String.valueOf(-250))) {
            event.extra_1 = param4;
        }
        sendEvent(event);
    }

    public static void reportTypeEvent(int eventType, String typeDesc, String itemId, String videoId, String recId, String algId) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event = obtainEventWithPlayer(eventType, false, null);
        if (!TextUtils.isEmpty(typeDesc)) {
            event.item_type = typeDesc;
        }
        if (!TextUtils.isEmpty(itemId)) {
            event.item_id = itemId;
        }
        if (!TextUtils.isEmpty(videoId)) {
            event.video_id = videoId;
        }
        if (!TextUtils.isEmpty(recId)) {
            event.rec_id = recId;
        }
        if (!TextUtils.isEmpty(algId)) {
            event.alg = algId;
        }
        sendEvent(event);
    }

    /**
     * Queued path. It goes straight to ReportEngine.addEvent, skipping the hook check and the fast
     * HTTP report that reportEventInternal applies.
     */
    private static void sendEvent(Event1Min event) {
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        ReportEngine.getInstance().addEvent(event);
    }

    public String getEventId() {
        return ReportEngine.getInstance().getEventId();
    }

    /**
     * Speed samples are flushed before the session check, so their reports are stamped with the
     * session id in effect before checkSession(true) runs.
     */
    public void flushAndCheckSession() {
        if (MonkeyDetector.isUserMonkey())
            return;
        flushSpeedQueue();
        ReportEngine.getInstance().checkSession(true);
        EventReporter.getInstance().updateSessionId();
    }

    public void flushSpeedQueue() {
        // Passes the queue size at this moment, so flushSpeedInfos removes only samples that
        // already exist.
        flushSpeedInfos(speedInfoQueue == null ? 0 : speedInfoQueue.size());
    }

    public void sendOrQueue(Event1Min event, boolean now) {
        if (now) {
            getInstance().reportEventInternal(event);
        } else {
            sendEvent(event);
        }
    }

    public void scheduleNetworkReport() {
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        ReportEngine.getInstance().scheduleOnNetworkAvailable();
    }

    /**
     * Copies details of the page being left from its record into the event, keyed by currentPageId
     * and previousPageId. It must run before onPageSwitch updates those ids.
     */
    private static void fillPageInfo(Event1Min event, LogRecord pageInfo) {
        // Page 5 takes title and subtitle only when the user came from page 73.
        if (currentPageId == 5) {
            if (previousPageId == 73) {
                event.item_type = (pageInfo == null ? null : pageInfo.title);
                event.item_id = (pageInfo == null ? null : pageInfo.subtitle);
            }
        } else if (currentPageId == 73 && previousPageId == 51) {
            event.item_type = (pageInfo == null ? null : pageInfo.title);
        } else if (currentPageId == 78 || currentPageId == 4) {
            event.item_type = (pageInfo == null ? null : pageInfo.detail);
        } else if (currentPageId == 29) {
            event.item_id = (pageInfo == null ? null : pageInfo.host);
        } else if (currentPageId == 3
                || currentPageId == 6
                || currentPageId == 31
                || currentPageId == 48
                || currentPageId == 49
                || currentPageId == 15
                || currentPageId == 16) {
            event.item_id = (pageInfo == null ? null : pageInfo.host);
        } else if (currentPageId == 104) {
            // Page 104 puts the record's time into counter, or null when there is no record.
            event.counter = (pageInfo == null ? null : pageInfo.time);
        }

        if (currentPageId == 16) {
            event.curvid = (pageInfo != null ? pageInfo.extraB : null);
        }

        // A non-empty extraA goes to music_id on page 31, to duet_id on page 48, and to
        // activity_id on any other page.
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.extraA)) {
            switch (currentPageId) {
                case 31:
                    event.music_id = pageInfo.extraA;
                    break;
                case 48:
                    event.duet_id = pageInfo.extraA;
                    break;
                default:
                    event.activity_id = pageInfo.extraA;
                    break;
            }
        }
        // A non-empty extra replaces any item_id set above.
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.extra)) {
            event.item_id = pageInfo.extra;
        }

        // Push details looked up by the event's page id are attached once and then cleared by
        // reset, so only the first 100014 after a push carries them.
        LogRecord pushInfo = PushIntentHandler.getInstance().getPushInfo(event.page_id);
        if (pushInfo != null) {
            event.rec_id = pushInfo.source;
            event.alg = pushInfo.category;
            event.extra_1 = pushInfo.path;
            event.extra_2 = pushInfo.method;
            event.data = pushInfo.message;
            PushIntentHandler.getInstance().reset();
        }

        if (pageInfo != null && null != pageInfo.extraC) {
            event.user_status = pageInfo.extraC;
        }
    }

    @Override
    public void logEvent2(int eventId, String tagInfo, LogRecord recordInfo) {
        onPageInfoChanged(eventId, tagInfo, recordInfo);
    }

    /**
     * Updates the record of the page in view only when the id and tag match the current page, so a
     * late update for another page is ignored. Records with codes 29 and 49 are also kept
     * separately.
     */
    public static void onPageInfoChanged(int eventId, String tagInfo, LogRecord recordInfo) {
        if (MonkeyDetector.isUserMonkey())
            return;
        if (eventId == currentPageId && TextUtils.equals(tagInfo, currentPageTag)) {
            if (recordInfo != null && recordInfo.code == 29) {
                playPageInfo = recordInfo;
            } else if (recordInfo != null && recordInfo.code == 49) {
                downloadPageInfo = recordInfo;
            }
            currentPageInfo = recordInfo;
        }
    }

    @Override
    public void trackUser(String eventId, int userId) {
        BufferTimer.getInstance().stopKeyed(eventId, userId);
    }

    @Override
    public void trackEvent(int eventId, String tagInfo, LogRecord recordInfo) {
        onPageSwitch(eventId, tagInfo, recordInfo);
    }

    /**
     * Re-reads the network type off the calling thread on the fixed executor.
     */
    @Override
    public void flush() {
        AppExecutors.getInstance().getFixedExecutor().submit(() -> getInstance().refreshDeviceId());
    }

    @Override
    public void bindUser(String userId, int accountType) {
        BufferTimer.getInstance().startKeyed(userId, accountType);
    }

    /**
     * Creates the log directory and runs the non-forced session check. When processName is empty
     * it loads the advertising identity on a worker thread. The codec report is sent only until
     * the preference flag is stored.
     */
    public void initLogging(Context context, String processName) {
        logDirectory = context.getCacheDir().getAbsolutePath() + File.separator + "log" + File.separator;
        FileUtils2.createDirIfMissing(logDirectory);
        ReportEngine.getInstance().checkSession(false);
        if (TextUtils.isEmpty(processName)) {
            AppExecutors.getInstance().getDefaultExecutor().submit(() -> refreshDeviceAndReport(context));
        }

        EventCache.getInstance();

        boolean isUploadCodeInfoReport = AppPreferences.getInstance().getBoolean("key_report_media_code_info", false);
        if (!isUploadCodeInfoReport) {
            reportCodecSupport();
            AppPreferences.getInstance().putBoolean("key_report_media_code_info", true);
        }
    }

    private void refreshDeviceAndReport(Context context) {
        initUserIdentity(context);
    }

    @Override
    public void release() {
        getInstance().flushSpeedQueue();
    }

    /**
     * Updates NetworkTypeUtils.netType on every call. EventReporter is notified only the first
     * time a type is stored. A later change is only remembered, and an unchanged type returns
     * early.
     */
    private void refreshDeviceId() {
        synchronized (networkLock) {
            String netType = NetworkTypeUtils.getNetType(VshowApplication.getInstance());
            NetworkTypeUtils.netType = netType;
            if (TextUtils.isEmpty(lastDeviceId)) {
                lastDeviceId = netType;
                EventReporter.getInstance().updateNetType();
            } else if (TextUtils.equals(lastDeviceId, netType)) {
                return;
            } else {
                lastDeviceId = netType;
            }
        }
    }

    /**
     * Fetches the GAID and stores it in preferences, osInfo, the crash-report user id (only when
     * none is set) and the Firebase user id. Any exception is handed to LogUtils.reportThrowable.
     */
    private void initUserIdentity(Context context) {
        try {
            String gaid = GaidUtils.from(context).getGaid();
            AppPreferences.getInstance().setApkGaid(gaid);
            VshowApplication.osInfo.setgaid(gaid);
            VshowApplication.osInfo.updateJsonText();
            EventBus.getDefault().post(new EmptyCache());
            String crashUserId = CrashReport.getUserId();
            if (TextUtils.isEmpty(crashUserId)) {
                CrashReport.setUserId(gaid);
            }
            FirebaseAnalytics.getInstance(VshowApplication.getInstance()).setUserId(gaid);
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }
    }

    /**
     * Broadcasts an intent whose action is the package name plus ":core.notify.configList", with
     * type "clear". Failures are only logged.
     */
    private void notifyMainProcess(Context context) {
        try {
            String action = context.getPackageName() + ":core.notify.configList";
            Intent intent = new Intent();
            intent.putExtra("type", "clear");
            intent.setAction(action);
            context.sendBroadcast(intent);
            Logger2.INSTANCE.debug("EventOld", "notifyMainProcess:" + action);
        } catch (Exception e) {
            Logger2.INSTANCE.error(e.getMessage());
        }
    }

    /**
     * Reads "version" and the int list "type_list". Both are persisted, the type list as text such
     * as "1-2-3-" with a trailing dash, then passed to ReportEngine and broadcast. A missing key
     * or a non-int entry throws before anything is stored.
     */
    public void updateConfigList(JsonObject config) {
        try {
            int version = config.get("version").getAsInt();
            JsonArray typeArray = config.get("type_list").getAsJsonArray();
            List<Integer> typeList = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            if (typeArray != null && !typeArray.isEmpty()) {
                for (JsonElement element : typeArray) {
                    int type = element.getAsInt();
                    typeList.add(Integer.valueOf(type));
                    builder.append(type);
                    builder.append("-");
                }
            }
            StatisticsMmkv mmkv = StatisticsMmkv.INSTANCE;
            mmkv.setConfigVersion(version);
            mmkv.setConfig(builder.toString());
            ReportEngine.getInstance().newConfigList(typeList);
            notifyMainProcess(VshowApplication.getInstance());
        } catch (Exception e) {
            // a malformed config is ignored
        }
    }

    /**
     * For 100041 on the first launch, item_type is "first" and the first-launch flag is cleared,
     * so only one launch is marked.
     */
    public static void reportPageEvent(int eventType, PageViewConfig pageSource) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event1Min = obtainEventWithPlayer(eventType, false, pageSource);
        if (eventType == 100041) {
            if (AppPreferences.getInstance().isFirstLaunch()) {
                event1Min.item_type = "first";
                AppPreferences.getInstance().clearFirstLaunch();
            }
        }
        sendEvent(event1Min);
    }

    /**
     * An empty value sends nothing. Otherwise event 200001 carries "key:value" in extra and is
     * queued.
     */
    public static void reportExtraPair(String key, String value) {
        if (MonkeyDetector.isUserMonkey())
            return;
        if (!TextUtils.isEmpty(value)) {
            Event1Min event = obtainEvent(200001, false);
            event.extra = key + ":" + value;
            sendEvent(event);
        }
    }

    public static int currentPageId() {
        return currentPageId;
    }

    public Event1Min createEventForType(int eventId) {
        return createEventForType(eventId, null);
    }

    public Event1Min createEventWithPlayerDetail(int eventId, PageViewConfig pageSource) {
        return createEventForType(eventId, pageSource);
    }

    public Event1Min createEventForType(int eventId, PageViewConfig pageSource) {
        return getInstance().createEvent(eventId, true, pageSource);
    }

    /**
     * Every event passes through here. Types of 200000 and above draw ids from the client counter
     * and the rest from the main counter; a counter at 41 yields event_id "42", and a null counter
     * gives "0". The isPrivate argument has no effect on the result.
     */
    private Event1Min createEvent(int eventId, boolean isPrivate, PageViewConfig pageSource) {
        Event1Min event = new Event1Min(eventId);
        event.sessionId = getSessionId();
        AtomicInteger atomicInteger = null;
        if (eventId >= 200000) {
            atomicInteger = ReportEngine.getInstance().getEventIdClientAtomic();
        } else {
            atomicInteger = ReportEngine.getInstance().eventIdAtomic();
        }
        event.event_id = String.valueOf(atomicInteger != null ? atomicInteger.addAndGet(1) : 0);
        // A source with pvEnable() supplies page_id, and the previous id is looked up in
        // pageIdHistory. Otherwise the static current and previous page ids are used.
        if (pageSource != null && pageSource.pvEnable()) {
            event.page_id = pageSource.getPageId();
            event.pre_page_id = getNextPageId(event.page_id);
        } else {
            event.page_id = currentPageId;
            event.pre_page_id = previousPageId;
        }
        return event;
    }

    /**
     * Comma-joins each codec's describe() text for the MIME type and secure mode. Returns "" when
     * CodecUtil gives no list.
     */
    private String joinCodecNames(String codecMime, boolean secure) {
        StringBuilder resultBuilder = null;
        ArrayList<CodecUtil.CodecInfo> infos = CodecUtil.getCodecInfos(codecMime, secure);
        if (infos == null) {
            return "";
        }
        resultBuilder = new StringBuilder();
        for (CodecUtil.CodecInfo info : infos) {
            if (resultBuilder.length() > 0) {
                resultBuilder.append(",");
            }

            resultBuilder.append(info.describe());

        }
        return resultBuilder.toString();
    }

    /**
     * Reports HEVC and AVC hardware-acceleration values in non-secure and secure modes as
     * video_id, music_id, rec_id and duet_id. The matching codec name lists go in extra, extra_1,
     * data and scene. Event 200060 is queued.
     */
    public void reportCodecSupport() {
        int isVideoHw1 = CodecUtil.getHardwareAcceleration(MediaFormat.MIMETYPE_VIDEO_HEVC, false);
        int isVideoHw2 = CodecUtil.getHardwareAcceleration(MediaFormat.MIMETYPE_VIDEO_AVC, false);
        int isVideoHw3 = CodecUtil.getHardwareAcceleration(MediaFormat.MIMETYPE_VIDEO_HEVC, true);
        int isVideoHw4 = CodecUtil.getHardwareAcceleration(MediaFormat.MIMETYPE_VIDEO_AVC, true);

        Event1Min event = getInstance().createEventForType(200060);
        event.video_id = "" + isVideoHw1;
        event.music_id = "" + isVideoHw2;
        event.rec_id = "" + isVideoHw3;
        event.duet_id = "" + isVideoHw4;

        String codecs1 = joinCodecNames(MediaFormat.MIMETYPE_VIDEO_HEVC, false);
        String codecs2 = joinCodecNames(MediaFormat.MIMETYPE_VIDEO_AVC, false);
        String codecs3 = joinCodecNames(MediaFormat.MIMETYPE_VIDEO_HEVC, true);
        String codecs4 = joinCodecNames(MediaFormat.MIMETYPE_VIDEO_AVC, true);

        event.extra = codecs1;
        event.extra_1 = codecs2;
        event.data = codecs3;
        event.scene = codecs4;

        getInstance().sendOrQueue(event, false);
    }

    /**
     * page_id is overwritten with the given pageId after creation, and the event is sent
     * immediately.
     */
    public void reportStatisticsData(int pageId, int type, String itemType, String itemId) {
        if (MonkeyDetector.isUserMonkey())
            return;
        Event1Min event1 = obtainEvent(type, true);
        if (event1 == null)
            return;
        event1.page_id = pageId;
        event1.item_type = itemType;
        event1.item_id = itemId;
        reportEventInternal(event1);

    }

}
