/*
 * Turns ExoPlayer state and position events into playback statistics for one video at a time and
 * feeds them to a VideoPlayStat collector. A session starts with startSession and ends with
 * endSession or closeSession. In between, onPlayerStateChanged moves playState through a small
 * state machine that times and counts rebuffers, and onPositionDiscontinuity counts period
 * transitions. The start position, source tag and cache key are read from fields when the session
 * starts and when the collector pauses or stops, so their setters should run before startSession.
 */
package com.talriza.chat.media;

import com.google.android.exoplayer2.Player;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import app.base.page.PageViewConfig;

public class PlaybackStatsListener implements Player.EventListener {
    //player状态 0:init 1:open 2:buffering 3:buffering结束 4:close
    private int playState;
    /**
     * Running total, in milliseconds, of the capped rebuffer spans since the last reset; each
     * update reports the whole total.
     */
    private long watchTime;
    private long playStartTime;
    /**
     * Counts ready-but-paused notifications. When the count is zero, the first such notification
     * resets the rebuffer counters instead of counting.
     */
    private int bufferingCount;
    //DISCONTINUITY_REASON_PERIOD_TRANSITION的计数
    private int discontinuityCount;
    private long startPosition;
    private String sourceTag;
    private String cacheKey;
    private VideoPlayStat statsCollector;
    /**
     * Starts at -1, so the first buffering of a session lands on 0 and is treated as the initial
     * load rather than a rebuffer.
     */
    private int rebufferCount = -1;

    /**
     * Adds the time since the rebuffer began, capped at 30 seconds, then clears playStartTime so a
     * span is never added twice. For example, a rebuffer that began 45 s ago adds 30000 ms. With
     * playStartTime at 0, as after the initial load, nothing is added.
     */
    private void accumulateWatchTime() {
        long currentTime = System.currentTimeMillis();
        if (playStartTime > 0 && currentTime > playStartTime) {
            long delta = Math.min(currentTime - playStartTime, 30 * 1000);
            watchTime += delta;
            reportWatchTime(watchTime);
            playStartTime = 0;
        }
    }

    public PlaybackStatsListener() {
        playState = 0;
        watchTime = 0;
        playStartTime = 0;
        bufferingCount = 0;
        discontinuityCount = 0;
        startPosition = 0L;
        statsCollector = new VideoPlayStat();
        rebufferCount = -1;
    }

    /**
     * Resets rebuffer counting and moves to state 1, which with state 3 are the only states the
     * buffering case acts on.
     */
    public void startSession(AfVideoInfo videoInfo, Long videoDuration, PageViewConfig pageLogSource) {
        playState = 1;
        rebufferCount = -1;
        watchTime = 0;
        statsCollector.start(videoInfo, videoDuration, startPosition, sourceTag, cacheKey, pageLogSource);
    }

    /**
     * If the session ends mid-buffer, the partial rebuffer time is added first; then the counters
     * are cleared and the collector is stopped. closeSession runs the same steps.
     */
    public void endSession() {
        if (playState == 2) {
            accumulateWatchTime();
        }
        playState = 4;
        bufferingCount = 0;
        discontinuityCount = 0;
        reportStats();
    }

    public void closeSession() {
        if (playState == 2) {
            accumulateWatchTime();
        }
        playState = 4;
        bufferingCount = 0;
        discontinuityCount = 0;
        reportStats();
    }
    /**
     * Forwards the rebuffer count to the collector through setSeekCount.
     */
    public void reportRebuffer(int count){
        if(statsCollector!=null) {
            statsCollector.setSeekCount(count);
        }
    }

    public void reportDiscontinuity(int count){
        if(statsCollector!=null) {
            statsCollector.setBufferCount(count);
        }
    }

    public void reportWatchTime(long count){
        if(statsCollector!=null) {
            statsCollector.setBufferingTime(count);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
        switch (playbackState) {
            case 1: { // idle
                if (playState == 2) {
                    accumulateWatchTime();
                    playState = 3;
                }
                bufferingCount = 1;
                discontinuityCount = 0;
                rebufferCount = -1;
                watchTime = 0;
                break;
            }
            // Only the move into buffering counts. After startSession, the first buffering takes
            // rebufferCount from -1 to 0 and only clears the timing. A later stall after ready
            // takes it to 1, starts the timer and reports 1.
            case 2: { // buffering
                if (playState == 1 || playState == 3) {
                    playState = 2;
                    if (++rebufferCount > 0) {
                        playStartTime = System.currentTimeMillis();
                        reportRebuffer(rebufferCount);
                    } else {
                        playStartTime = 0;
                        watchTime = 0;
                    }
                }
                break;
            }
            // Leaving buffering closes the timed span. While ready but paused, a bufferingCount of
            // 0 means a fresh start, so the counters reset; any other value just counts up.
            case 3: { // ready
                if (playState == 2) {
                    accumulateWatchTime();
                    playState = 3;
                }
                if (playWhenReady) {
                    statsCollector.onPlaying();
                } else {
                    statsCollector.onPause(startPosition, sourceTag, cacheKey);
                    if (bufferingCount == 0) {
                        bufferingCount = 1;
                        discontinuityCount = 0;
                        rebufferCount = -1;
                        watchTime = 0;
                    } else {
                        bufferingCount++;
                    }
                }
                break;
            }
            // Ending closes any open rebuffer span before the collector is stopped.
            case 4: { // ended
                if (playState == 2) {
                    accumulateWatchTime();
                    playState = 3;
                }

                statsCollector.stop(startPosition, sourceTag, cacheKey);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
        switch (reason) {
            case 0: { // DISCONTINUITY_REASON_PERIOD_TRANSITION
                int count = discontinuityCount + 1;
                discontinuityCount++;
                reportDiscontinuity(count);
                break;
            }
        }
    }

    private void reportStats() {
        statsCollector.stop(startPosition, sourceTag, cacheKey);
    }

    public void pauseTracking() {
        statsCollector.pauseTimer();
    }

    public void resumeTracking() {
        statsCollector.resumeTimer();
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
