/*
 * Keeps the state behind the notice badge: a NoticeStatus per NoticeType (push switch, unread
 * count, unread mark), plus SharedPreferences values for the newest official news and tutorial
 * times, when they were last read, and the config-changed and restore flags. init or loadState
 * fills the per type map from AppPreferences, and onDataChanged writes the whole map back. Switch,
 * unread and clear changes save at once; markRead and resetUnreadCount leave saving to their
 * caller (markAllRead and handleFollowerNotice do it). hasUnreadNotice joins the summed counts
 * with the news and tutorial time comparison.
 */
package com.talriza.chat.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.NoticeInfo.NoticeType;
import com.talriza.chat.data.bean.TutorialInfo;
import com.talriza.chat.net.response.UnreadNoticeCount;
import com.talriza.chat.utils.AppPreferences;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per notice type state (push switch, unread count, unread mark) kept in one NoticeStatus each and
 * stored through AppPreferences' notice sync status; the read times of official news and
 * tutorials, the newest ones received, and the "push config changed" and "restore" flags.
 */
public class NoticesManager {

    private static final String PREFS = "notices_manager";
    private static final String KEY_CONFIG_CHANGED = "config_changed";
    private static final String KEY_NEED_RESTORE = "need_restore";
    private static final String KEY_NEWS_READ = "official_news_read_time";
    private static final String KEY_TUTORIAL_READ = "tutorial_read_time";
    private static final String KEY_NEWS_LATEST = "official_news_latest_time";
    private static final String KEY_TUTORIAL_LATEST = "tutorial_latest_time";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads only a fully
     * built instance.
     */
    private static volatile NoticesManager instance;

    /**
     * Entries are created lazily by status(); an EnumMap rejects null keys, so the setters return
     * early on a null type.
     */
    private final Map<NoticeType, NoticeStatus> statusMap = new EnumMap<>(NoticeType.class);
    /**
     * Opened lazily by prefs() when init has not run yet; init replaces it with one from the given
     * context.
     */
    private SharedPreferences prefs;

    public static NoticesManager getInstance() {
        if (instance == null) {
            synchronized (NoticesManager.class) {
                if (instance == null) {
                    instance = new NoticesManager();
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to the application context, so flag and time calls made before init still work.
     */
    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = VshowApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // force is true, so the stored state replaces whatever the map held before.
        loadState(true);
    }

    /** Reads the stored per type state; with force the current one is replaced. */
    public synchronized void loadState(boolean force) {
        // Without force, an already filled map is kept, so a repeated call does not drop in-memory
        // changes that have not been saved.
        if (!force && !statusMap.isEmpty()) {
            return;
        }
        Map<NoticeType, NoticeStatus> stored = null;
        // A failed read is logged and treated as no stored state, leaving the map empty.
        try {
            stored = AppPreferences.getInstance().getNoticeSyncStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        statusMap.clear();
        if (stored != null) {
            for (Map.Entry<NoticeType, NoticeStatus> e : stored.entrySet()) {
                // Null keys and values are skipped, so every value in the map is non-null, which
                // getServePushMap and getTotalUnreadCount rely on.
                if (e.getKey() != null && e.getValue() != null) {
                    statusMap.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /**
     * Creates a default status on first access, so getters never see null; even a plain read adds
     * the type to the map, and to getServePushMap and later saves.
     */
    private synchronized NoticeStatus status(NoticeType type) {
        NoticeStatus status = statusMap.get(type);
        if (status == null) {
            status = new NoticeStatus();
            statusMap.put(type, status);
        }
        return status;
    }

    public synchronized void saveUnreadCounts(Context context) {
        // Passes a copy of the map container; the NoticeStatus objects inside are the same ones
        // this class keeps changing.
        AppPreferences.getInstance().saveNoticeSyncStatus(new EnumMap<>(statusMap));
    }

    /** The state changed: store it. */
    public void onDataChanged() {
        saveUnreadCounts(null);
    }

    // ---- push switches ----

    public boolean getServePush2(NoticeType type) {
        return status(type).getServePush();
    }

    public boolean isNoticeOpen(NoticeType type) {
        // A null type counts as open.
        return type == null || getServePush2(type);
    }

    /** A changed switch is stored and marks the push config as changed (to be sent). */
    public void setServePush2(NoticeType type, boolean enabled) {
        if (type == null) {
            return;
        }
        NoticeStatus status = status(type);
        // Only a real change sets the flag and saves, so setting the same value again does not
        // mark the config for sending.
        if (status.getServePush() != enabled) {
            status.setServePush(enabled);
            // The flag stays set until clearConfigSyncFlag runs.
            prefs().edit().putBoolean(KEY_CONFIG_CHANGED, true).apply();
            onDataChanged();
        }
    }

    public synchronized Map<NoticeType, Boolean> getServePushMap() {
        // Only types that have a status entry appear; a type never touched is absent rather than
        // false.
        Map<NoticeType, Boolean> map = new HashMap<>();
        for (Map.Entry<NoticeType, NoticeStatus> e : statusMap.entrySet()) {
            map.put(e.getKey(), e.getValue().getServePush());
        }
        return map;
    }

    /** True while a switch change waits to be sent to the server. */
    public boolean isConfigSynced() {
        return prefs().getBoolean(KEY_CONFIG_CHANGED, false);
    }

    public void clearConfigSyncFlag() {
        prefs().edit().putBoolean(KEY_CONFIG_CHANGED, false).apply();
    }

    public void setNeedRestore(boolean needRestore) {
        prefs().edit().putBoolean(KEY_NEED_RESTORE, needRestore).apply();
    }

    // ---- unread counts ----

    public long getUnreadCount(NoticeType type) {
        return status(type).getUnreadCount();
    }

    public synchronized long getTotalUnreadCount() {
        long total = 0;
        for (NoticeStatus status : statusMap.values()) {
            // Negative counts add nothing: counts 3, -1 and 2 give 5.
            total += Math.max(0, status.getUnreadCount());
        }
        return total;
    }

    public boolean hasUnreadNotice() {
        return getTotalUnreadCount() > 0 || hasNewOfficialNews();
    }

    public boolean shouldShowMsgNoticeTip() {
        return hasUnreadNotice();
    }

    public void increaseUnread(NoticeType type) {
        if (type == null) {
            return;
        }
        NoticeStatus status = status(type);
        // Both count and mark are set, then the map is stored.
        status.setUnreadCount(status.getUnreadCount() + 1);
        status.setUnreadIndicator(true);
        onDataChanged();
    }

    public void resetUnreadCount(NoticeType type) {
        if (type == null) {
            return;
        }
        // Not stored here; the caller must call onDataChanged to keep it (handleFollowerNotice
        // does).
        NoticeStatus status = status(type);
        status.setUnreadCount(0);
        status.setUnreadIndicator(false);
    }

    public void clearType(NoticeType type) {
        if (type == null) {
            return;
        }
        NoticeStatus status = status(type);
        // clearAll(false) runs first, then the count is set to 0 explicitly before saving.
        status.clearAll(false);
        status.setUnreadCount(0);
        onDataChanged();
    }

    public void markRead(NoticeInfo notice) {
        // Already read notices are skipped, so one notice cannot lower the count twice.
        if (notice == null || notice.getReadFlag()) {
            return;
        }
        notice.setReadFlag(true);
        NoticeType type = notice.getType();
        if (type != null) {
            NoticeStatus status = status(type);
            // Floored at 0: a count of 0 stays 0.
            status.setUnreadCount(Math.max(0, status.getUnreadCount() - 1));
        }
    }

    public void markAllRead(Collection<NoticeInfo> notices) {
        if (notices != null) {
            for (NoticeInfo notice : notices) {
                markRead(notice);
            }
        }
        // Saves once after the whole batch, even when notices is null.
        onDataChanged();
    }

    /**
     * Only these four types take the server's counts; the others keep their local values.
     */
    public synchronized void onUnreadCountReceived(UnreadNoticeCount rsp) {
        if (rsp == null) {
            return;
        }
        setUnread(NoticeType.COMMENTS, rsp.getComments_unread_num());
        setUnread(NoticeType.DUET, rsp.getDuet_unread_num());
        setUnread(NoticeType.FOLLOWER, rsp.getFollowers_unread_num());
        setUnread(NoticeType.LIKE, rsp.getLikes_unread_num());
        onDataChanged();
    }

    private void setUnread(NoticeType type, long count) {
        NoticeStatus status = status(type);
        status.setUnreadCount(count);
        // The mark follows the count: 0 clears it, 4 sets it.
        status.setUnreadIndicator(count > 0);
    }

    /** New posts of followed users (VIDEO_POST) are waiting. */
    public boolean isFollowerNoticeEnabled() {
        return status(NoticeType.VIDEO_POST).isUnreadIndicator();
    }

    /** True once when new posts of followed users were waiting; the mark is then cleared. */
    public boolean handleFollowerNotice() {
        if (!isFollowerNoticeEnabled()) {
            return false;
        }
        resetUnreadCount(NoticeType.VIDEO_POST);
        onDataChanged();
        return true;
    }

    // ---- official news and tutorials ----

    public long getNewsCursor(NewsInfo info) {
        // The create time doubles as the paging cursor; null gives 0.
        return info == null ? 0 : info.getCreateTime();
    }

    public long getTutorialCursor(TutorialInfo info) {
        return info == null ? 0 : info.getCreateTime();
    }

    public void onNewsReceived(List<NewsInfo> news) {
        keepLatest(KEY_NEWS_LATEST, news);
    }

    public void onTutorialReceived(List<TutorialInfo> tutorials) {
        keepLatest(KEY_TUTORIAL_LATEST, tutorials);
    }

    private void keepLatest(String key, List<? extends NewsInfo> items) {
        if (items == null) {
            return;
        }
        // Starts from the stored value, so the latest time never moves back: stored 1000 with
        // items 800 and 1200 gives 1200; with only older items 1000 is written again.
        long latest = prefs().getLong(key, 0);
        for (NewsInfo item : items) {
            if (item != null && item.getCreateTime() > latest) {
                latest = item.getCreateTime();
            }
        }
        prefs().edit().putLong(key, latest).apply();
    }

    private boolean hasNewOfficialNews() {
        SharedPreferences sp = prefs();
        // Both sides are in milliseconds; either news or tutorials being newer than their read
        // time is enough.
        return sp.getLong(KEY_NEWS_LATEST, 0) > sp.getLong(KEY_NEWS_READ, 0)
                || sp.getLong(KEY_TUTORIAL_LATEST, 0) > sp.getLong(KEY_TUTORIAL_READ, 0);
    }

    public void updateOfficialNewsTime() {
        // The read time is now, not the newest item's time, so every item created before this
        // moment counts as read.
        prefs().edit().putLong(KEY_NEWS_READ, System.currentTimeMillis()).apply();
    }

    public void updateTutorialTime() {
        prefs().edit().putLong(KEY_TUTORIAL_READ, System.currentTimeMillis()).apply();
    }

    /** Marks news and tutorials read up to now; with save the per type state is stored too. */
    public void saveAndUpdateTimes(boolean save) {
        updateOfficialNewsTime();
        updateTutorialTime();
        if (save) {
            onDataChanged();
        }
    }
}
