/*
 * Lazily created singleton that counts user actions and notifies ScoreListeners when a rating
 * prompt is due: type 1 when at least 10 distinct videos were viewed both yesterday and today,
 * type 2 on every third upload, and type 3 at 20 followed users. State loads from the cache on an
 * executor during construction, and each change is saved back asynchronously under score_info.
 * Listeners are called only if at least three whole days have passed since the last prompt and
 * fewer than five prompts have fired in the current 365-day window.
 */
package com.talriza.chat.base.score.internal;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.utils.ACache;
import executor.AppExecutors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScoreManager {
    private static volatile ScoreManager instance;

    /**
     * Null until loadScoreInfo runs, so the tracking methods return early until the cache has been
     * read.
     */
    private Map<DateEntity, Set<String>> videoViewMap;
    private Set<String> followUserIdList;
    private final ACache cache;
    private final List<ScoreListener> listeners = new ArrayList<>();
    // 用户app首次打开后，上传视频的数量
    private int uploadCount = INVALID;
    // 1.一年内触发评分的次数
    private int yearCount;
    // 2.今年内首次
    private long firstTime = INVALID;
    // 3. 上次触发评分的时间
    private long lastTime = INVALID;
    private boolean enabled = true;
    private static final int INVALID = -1;

    private ScoreManager() {
        cache = ACache.get(VshowApplication.getInstance());
        loadAsync();
    }

    public static ScoreManager getInstance() {
        if (instance == null) {
            synchronized (ScoreManager.class) {
                if (instance == null) {
                    instance = new ScoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the instance lock, so the synchronized mutators cannot change fields while the
     * snapshot is built.
     */
    private synchronized void saveScoreInfo() {
        ScoreInfo info = new ScoreInfo(videoViewMap, followUserIdList, uploadCount, yearCount, firstTime, lastTime);
        cache.put("score_info", info);
    }

    private void loadScoreInfo() {
        ScoreInfo info = (ScoreInfo) cache.getAsObject("score_info");
        if (info == null) {
            info = new ScoreInfo();
        }

        videoViewMap = info.getVideoViewMap();
        followUserIdList = info.getFollowUserIdList();
        uploadCount = info.getUploadCount();
        yearCount = info.getYearCount();
        firstTime = info.getFirstTime();
        lastTime = info.getLastTime();
    }

    private synchronized void saveAsync() {
        AppExecutors.getInstance().getExecutor().submit(this::saveScoreInfo);
    }

    /**
     * Example: a lastTime 2 days 23 hours ago gives 2 whole days and blocks the prompt; with 3 or
     * more days, the window must also hold fewer than 5 prompts.
     */
    private boolean canTriggerScore() {

        if (lastTime != INVALID) {
            int days = DateEntity.getDifferentDays(System.currentTimeMillis(), lastTime);
            if (days < 3) {
                return false;
            }
        }

        return yearCount < 5;
    }

    private synchronized void triggerScore(int scoreType) {

        // Start a new yearly window when none exists or more than 365 days separate its start from
        // now.
        if (firstTime == INVALID || DateEntity.getDifferentDays(System.currentTimeMillis(), firstTime) > 365/*一年*/){
            firstTime = System.currentTimeMillis();
            yearCount = 0;
        }

        if (!canTriggerScore()) {
            return;
        } else {
            yearCount++;
        }

        lastTime = System.currentTimeMillis();
        for (ScoreListener listener : listeners) {
            listener.onScoreTriggered(scoreType);
        }
    }

    public synchronized void addFollowUserId(String userId) {
        // follow数量达到20个
        if (followUserIdList == null) {
            return;
        }

        followUserIdList.add(userId);
        // The set is cleared on reaching 20 whether or not triggerScore notified listeners, so
        // counting starts over.
        if (followUserIdList.size() >= 20) {
            triggerScore(3);
            followUserIdList.clear();
        }

        saveAsync();
    }

    public synchronized void onVideoUploaded() {
        // INVALID only until loading finishes; a fresh ScoreInfo starts at 0.
        if (uploadCount == INVALID) {
            return;
        }

        uploadCount++;
        // 每上传3次触发一次
        uploadCount %= 3;
        // The counter cycles 0, 1, 2, and then 3 % 3 = 0 fires type 2 on the third upload.
        if (uploadCount == 0) {
            triggerScore(2);
        }

        saveAsync();
    }

    private void loadAsync() {
        AppExecutors.getInstance().getExecutor().submit(this::loadScoreInfo);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addListener(ScoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ScoreListener listener) {
        listeners.remove(listener);
    }

    public synchronized void recordVideoView(String videoId) {
        if (videoViewMap == null) {
            return;
        }

        // 同一天内同一视频只计一次
        // 连续两天
        DateEntity yesterdayEntity = DateEntity.getYesterday();
        // Lookups match by day only, so a new DateEntity for the same day finds the stored set.
        Set<String> yesterdayViewIds = videoViewMap.get(yesterdayEntity);
        int yesterdayCount = 0;
        if (yesterdayViewIds != null) {
            yesterdayCount = yesterdayViewIds.size();
        }

        DateEntity todayEntity = new DateEntity();
        Set<String> todayViewIds = videoViewMap.get(todayEntity);
        // Because this is a set, viewing the same video again on the same day adds nothing.
        if(todayViewIds != null) {
            todayViewIds.add(videoId);
            int todayCount = todayViewIds.size();
            videoViewMap.put(todayEntity, todayViewIds);

            if (todayCount >= 10 && yesterdayCount >= 10) {
                triggerScore(1);
                // Clearing drops every day, so both days must reach 10 again before the next type
                // 1 trigger.
                videoViewMap.clear();
            }

            saveAsync();
            return;
        }

        // The first view of a day only creates that day's set; a trigger needs a later view that
        // day, because this branch checks no counts.
        Set<String> viewIds = new HashSet<>();
        viewIds.add(videoId);
        videoViewMap.put(todayEntity, viewIds);
        saveAsync();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
