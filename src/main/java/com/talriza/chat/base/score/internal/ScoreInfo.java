/*
 * Serializable snapshot of the rating-prompt counters, which ScoreManager stores in its cache and
 * reads back. It carries the video ids viewed on each day, the followed user ids, the upload
 * counter, the number of prompts in the current yearly window, and the start time of that window
 * along with the time of the last prompt.
 */
package com.talriza.chat.base.score.internal;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Keep
public class ScoreInfo implements Serializable {

    /**
     * Marks firstTime and lastTime as never set.
     */
    private static final int INVALID = -1;

    /**
     * Keys match through DateEntity equality on year, month and day.
     */
    private Map<DateEntity, Set<String>> mVideoViewMap = new HashMap<>();
    private Set<String> followUserIdList = new HashSet<>();
    // 用户app首次打开后，上传视频的数量
    private int uploadCount;
    // 1.一年内触发评分的次数
    private int yearCount;
    // 2.今年内首次
    private long firstTime;
    // 3. 上次触发评分的时间
    private long lastTime;

    /**
     * Stores the given collections as passed; loadScoreInfo hands these same references to
     * ScoreManager.
     */
    public ScoreInfo(Map<DateEntity, Set<String>> videoViewMap, Set<String> followUserIdList, int uploadCount, int yearCount, long firstTime, long lastTime) {
        mVideoViewMap = videoViewMap;
        this.followUserIdList = followUserIdList;
        this.uploadCount = uploadCount;
        this.yearCount = yearCount;
        this.firstTime = firstTime;
        this.lastTime = lastTime;
    }

    /**
     * Field initializers still run and leave an empty map, an empty set and zero counts; only the
     * two times start as INVALID.
     */
    public ScoreInfo() {
        firstTime = lastTime = INVALID;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public Set<String> getFollowUserIdList() {
        return followUserIdList;
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public Map<DateEntity, Set<String>> getVideoViewMap() {
        return mVideoViewMap;
    }

    public int getYearCount() {
        return yearCount;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public void setFollowUserIdList(Set<String> followUserIdList) {
        this.followUserIdList = followUserIdList;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public void setVideoViewMap(Map<DateEntity, Set<String>> videoViewMap) {
        this.mVideoViewMap = videoViewMap;
    }

    public void setYearCount(int yearCount) {
        this.yearCount = yearCount;
    }
}
