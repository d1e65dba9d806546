/*
 * Tracks one video view at a time and turns its timings into analytics events. start resets the
 * counters and begins a startup timer; the first onPlaying freezes that timer as viewDuration and
 * reports a start view in the background. onPause and stop add up the watched segments and report
 * a finish view, or a skip view if playback never began. pauseTimer and resumeTimer suspend the
 * startup timer while tracking is on, and the setters supply buffering and seek figures that each
 * report sends and then clears. Calls are expected in the order start, onPlaying, then onPause or
 * stop.
 */
package com.talriza.chat.media;

import android.os.SystemClock;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.glide.BitmapLogHelper;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import app.preload.VideoPreloadManager;
import executor.AppExecutors;

import app.base.page.PageViewConfig;

public class VideoPlayStat {
    private AfVideoInfo videoInfo;
    private long position;
    private String sourcePage;
    private String sourceTag;
    /**
     * Elapsed-realtime time at which the current playing segment began; -1 while not playing.
     */
    private long segmentStartTime = -1;
    private long watchedTime = 0;
    /**
     * Start of the running stretch of the startup timer; -1 while that timer is paused or done.
     */
    private long resumeTime = -1;
    /**
     * Time from start to the first onPlaying; -1 means playback has not begun, which makes
     * reportStat send a skip view instead of a finish view.
     */
    private long viewDuration = -1;
    /**
     * Set to 0 by start, 1 by onPlaying, 2 by onPause and 3 by stop; only stop reads it, to ignore
     * repeated calls.
     */
    private int state = 0;
    private boolean tracking = true;
    private long playTimeBeforePause = 0;

    private int bufferCount;
    private int seekCount;
    private long bufferingTime;

    /**
     * Counts onPause calls since start; only the first pause sends a report.
     */
    private int reportCount = 0;
    private PageViewConfig statsParams;
    /**
     * Stays 5000 only until start replaces it.
     */
    private long videoDuration = 5000;
    private String videoId = "";


    /**
     * Banked time plus the running stretch; for example, 300 ms banked and a resume 200 ms ago
     * gives 500 ms.
     */
    private long getPlayDuration(){
        if(resumeTime == -1){
            return playTimeBeforePause;
        }
        long all = playTimeBeforePause + (SystemClock.elapsedRealtime() - resumeTime);
        return all;
    }

    private void reportStat(boolean fromPause) {
        // No first frame yet, so the view counts as skipped and the startup timer is shut off for
        // good.
        if (viewDuration == -1) {
            boolean isBmpLoaded = false;
            String cover = "";
            if (videoInfo != null) {
                cover = videoInfo.getCoverUrl();
            }
            isBmpLoaded = BitmapLogHelper.INSTANCE.isLoaded(cover);
            StatisticsManager.reportSkipView(videoInfo, getPlayDuration(), isBmpLoaded, videoDuration, position, sourcePage, sourceTag, false, statsParams);
            resumeTime = -1;
            playTimeBeforePause = 0;
            tracking = false;
        } else {
            if (segmentStartTime != -1) {
                watchedTime += SystemClock.elapsedRealtime() - segmentStartTime;
            }
            // For example, 6000 ms watched of a 15000 ms video gives 40; replays can push it past
            // 100.
            long watchedPercent = (long) ((float) watchedTime / videoDuration * 100f);
            long vd = 0;
            // Startup time is sent only once: the first pause report sees reportCount 1, and a
            // stop with no earlier pause sees 0; a stop after a pause sees 2 or more and sends 0.
            if(reportCount <= 1){
                vd = viewDuration;
            }
            StatisticsManager.getInstance().reportFinishView(videoInfo, watchedTime, bufferCount, watchedPercent,
                    vd, bufferingTime, seekCount, fromPause, position, sourcePage, sourceTag, statsParams);
        }
        resetCounters(fromPause);
    }

    /**
     * A pause report keeps viewDuration and the timers, so a later stop is still a finish view for
     * the same video.
     */
    private void resetCounters(boolean fromPause) {
        watchedTime = 0;
        bufferCount = 0;
        seekCount = 0;
        bufferingTime = 0;
        if (!fromPause) {
            segmentStartTime = -1;
            resumeTime = -1;
            viewDuration = -1;
        }
    }


    public void stop(long position, String sourcePage, String sourceTag) {
        // Repeated stops do nothing until start runs again.
        if (this.state == 3) {
            return;
        }
        this.state = 3;
        this.position = position;
        this.sourcePage = sourcePage;
        this.sourceTag = sourceTag;
        reportStat(false);
        videoInfo = null;
    }

    /**
     * 停止计时
     */
    public void pauseTimer() {
        // Banks the elapsed startup time so the gap while paused is not counted.
        if (resumeTime != -1) {
            playTimeBeforePause = getPlayDuration();
            resumeTime = -1;
        }
    }

    /**
     * 恢复计时
     */
    public void resumeTimer() {
        // tracking is false once onPlaying or a skip report has ended the startup timer, so it
        // cannot restart.
        if (resumeTime == -1 && tracking) {
            resumeTime = SystemClock.elapsedRealtime();
        }
    }

    public void onPause(long position, String sourcePage, String sourceTag) {
        // Ignored unless a segment is running, which covers both a pause before playback and a
        // second pause in a row.
        if (segmentStartTime == -1) {
            Log.e("VideoPlayStat", "statistics is not started yet!");
            return;
        }
        this.position = position;
        this.sourcePage = sourcePage;
        this.sourceTag = sourceTag;
        watchedTime += SystemClock.elapsedRealtime() - segmentStartTime;
        // Closing the segment here keeps reportStat from adding the same time again.
        segmentStartTime = -1;
        // Only the first pause reports; later pauses keep adding to watchedTime, which the final
        // stop then reports.
        if (reportCount == 0) {
            reportCount = 1;
            reportStat(true);
            reportCount += 1;
        } else {
            reportCount += 1;
        }
        this.state = 2;
    }

    /**
     * videoInfo must be non-null, since its vid is read right away.
     */
    public void start(AfVideoInfo videoInfo, Long duration, long position, String sourcePage, String sourceTag, PageViewConfig statsParams) {
        this.resetCounters(false);
        this.state = 0;
        this.reportCount = 0;
        this.position = position;
        this.sourcePage = sourcePage;
        this.sourceTag = sourceTag;
        tracking = true;
        this.resumeTime = SystemClock.elapsedRealtime();
        playTimeBeforePause = 0;
        this.videoId = videoInfo.vid;
        this.statsParams = statsParams;

        // A missing duration or one under 5000 ms becomes 15000; for example 3000 becomes 15000,
        // while 8000 is kept.
        if (duration != null && duration.longValue() >= 5000) {
            videoDuration = duration;
        } else {
            videoDuration = 15 * 1000;
        }
        this.videoInfo = videoInfo;
    }

    public void onPlaying() {
        // Runs at every playback start or resume and opens a new watched segment; only the first
        // call also fixes the startup time.
        this.segmentStartTime = SystemClock.elapsedRealtime();
        this.state = 1;
        if (viewDuration == -1) {
            VideoPreloadManager.getInstance().markUrl(videoInfo);
            // For example, start at t=0, paused 1000 ms in between, first frame at t=1500 gives a
            // startup time of 500 ms.
            viewDuration = getPlayDuration();
            resumeTime = -1;
            playTimeBeforePause = 0;
            tracking = false;
            // The local copies keep the background report tied to this video even if stop clears
            // the fields first.
            final AfVideoInfo afVideoInfo = videoInfo;
            final long vDuration = videoDuration;
            final long vd = viewDuration;
            final long pos = position;
            final String page = sourcePage;
            final String tag = sourceTag;
            final PageViewConfig params = statsParams;
            AppExecutors.getInstance().getExecutor().submit(() -> {
                reportViewed(afVideoInfo, vDuration, vd, pos, page, tag, params);
            });

        }
    }

    public void setBufferCount(int bufferCount) {
        this.bufferCount = bufferCount;
    }

    public void setSeekCount(int seekCount) {
        this.seekCount = seekCount;
    }

    public void setBufferingTime(long bufferingTime) {
        this.bufferingTime = bufferingTime;
    }


    /**
     * Besides the start-view report, logs a "videoviewed" event to AppsFlyer and Firebase
     * Analytics with no parameters.
     */
    private void reportViewed(AfVideoInfo videoInfo, long videoDuration, long viewDuration, long position,
                              String sourcePage, String sourceTag, PageViewConfig statsParams) {
        StatisticsManager.getInstance().reportStartView(videoInfo, videoDuration, viewDuration, position, sourcePage, sourceTag, statsParams);

        AppsFlyerLib.getInstance().logEvent(VshowApplication.getInstance() , "videoviewed", null);
        FirebaseAnalytics.getInstance(VshowApplication.getInstance()).logEvent("videoviewed", null);
    }
}
