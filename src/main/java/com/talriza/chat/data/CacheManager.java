/*
 * Process-wide cache behind a lazily created singleton. It holds the signed-in user, the portrait,
 * the country, galas records, a bounded cache of video info keyed by vid, a string map and the
 * pending Glide downloads for each galas. User info and portrait are reloaded from AccountManager
 * storage when the in-memory field is null, and saved back when set. The video update methods
 * change cached objects in place, so callers holding a returned AfVideoInfo see the new values.
 * Galas must be added with putGalas before getGalas, getSelectBadgeId or applyBadge can find them.
 */
package com.talriza.chat.data;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.request.FutureTarget;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.bean.BadgeInfo;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfoUtils;
import com.talriza.chat.ui.activity.home.bean.AfUserPortrait;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.AccountManager;
import com.talriza.chat.utils.CommonUtils;

import json.JsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.util.LruCache;

/**
 * 缓存管理
 */
public class CacheManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile CacheManager instance;

    /**
     * Keyed by galas id and created on first use by ensureGalasMap. Being a TreeMap, applyBadge
     * walks it in id order.
     */
    private Map<String, GalasInfo> galasMap;

    /**
     * Outer key is the galas id and inner key is the asset URL. Having an entry marks that galas
     * as already enqueued, which downloadGalasAssets checks first.
     */
    private Map<String, Map<String, FutureTarget<File>>> downloadTasks = new TreeMap<>();

    private AfUserInfo userInfo;

    private Country country;

    private Country fallbackCountry;

    private AfUserPortrait userPortrait;

    /**
     * Holds at most 500 entries, counting each as one. The least recently used entry is evicted
     * first, and a getVideo call counts as a use.
     */
    private LruCache<String, AfVideoInfo> videoCache = new LruCache<>(500);

    /**
     * Kept in memory only; nothing here is written to storage.
     */
    private Map<String, String> keyValues = new HashMap<>();

    /**
     * Copies the second argument's nearbyInfo onto the first only when it is non-null, so a null
     * nearbyInfo never overwrites an existing one.
     */
    private void copyNearbyInfo(AfVideoInfo newModel, AfVideoInfo cachedVal) {
        if (cachedVal.nearbyInfo != null && newModel != null) {
            newModel.nearbyInfo = cachedVal.nearbyInfo;
        }
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so two threads cannot each create their own map and lose entries.
     */
    private synchronized void ensureGalasMap() {
        if (this.galasMap != null) {
            return;
        }

        if (this.galasMap == null) {
            this.galasMap = new TreeMap<>();
        }
    }

    public void putGalas(GalasInfo galasInfo) {
        // A null record or null id is dropped without logging.
        if (galasInfo == null || galasInfo.getGalasId() == null) {
            return;
        }

        LogUtils.warnWithTag("CacheManager", "put galas " + galasInfo.getGalasId());
        ensureGalasMap();
        this.galasMap.put(galasInfo.getGalasId(), galasInfo);
    }

    /**
     * Passing null clears only the memory copy. The stored JSON remains, so the next getUserInfo
     * reloads it.
     */
    public void setUserInfo(AfUserInfo userInfo) {
        this.userInfo = userInfo;
        if (this.userInfo != null) {
            AccountManager.getInstance().setMyUserInfo(userInfo.toJsonString());
        }
    }

    /**
     * Passing null leaves "user_portrait" in storage, so getUserPortrait will parse it again.
     */
    public void setUserPortrait(AfUserPortrait userPortrait) {
        this.userPortrait = userPortrait;
        if (this.userPortrait != null) {
            AccountManager.getInstance().putString("user_portrait", JsonUtils.toJson(this.userPortrait));
        }
    }

    /**
     * The list itself must be non-null; null elements are skipped by cacheVideo.
     */
    public void cacheVideos(List<AfVideoInfo> videos) {
        for (AfVideoInfo info : videos) {
            cacheVideo(info);
        }
    }

    public void cacheVideo(AfVideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        // An entry already cached is kept, and only its status and nearbyInfo are refreshed.
        // References callers already hold stay current, and the put marks the entry most recently
        // used.
        AfVideoInfo info = getVideo(videoInfo.vid);
        if (info == null) {
            videoCache.put(videoInfo.vid, videoInfo);
        } else {
            info.video_status = videoInfo.video_status;
            copyNearbyInfo(info, videoInfo);
            videoCache.put(info.vid, info);
        }
    }

    /**
     * Does nothing when the vid is not cached; it never inserts. The argument must be non-null.
     */
    public void updateVideo(AfVideoInfo videoInfo) {
        AfVideoInfo info = getVideo(videoInfo.vid);
        if (info != null) {
            info.video_status = videoInfo.video_status;
            info.setUrl(videoInfo.getUrl());
            info.img_url = videoInfo.img_url;
            info.likecount = videoInfo.likecount;
            info.sharecount = videoInfo.sharecount;
            info.viewcount = videoInfo.viewcount;
            info.deeplink = videoInfo.deeplink;
            info.deeplinkTitle = videoInfo.deeplinkTitle;
        }
    }

    public void updateLikeFlag(String vid, int likeFlag) {
        setLikeFlag(vid, likeFlag);
    }

    public void setLikeFlag(String vid, int likeFlag) {
        AfVideoInfo info = getVideo(vid);
        if (info != null) {
            info.like_flag = likeFlag;
        }
    }

    public void updateVideoCounts(String vid, long viewcount, long likecount, long sharecount, long commentCount) {
        AfVideoInfo info = getVideo(vid);
        if (info != null) {
            info.viewcount = viewcount;
            info.likecount = likecount;
            info.sharecount = sharecount;
            info.comment_count = commentCount;
        }
    }

    public void setFollowFlag(String uid, int followFlag) {
        AfVideoInfo info = getVideo(uid);
        if (info != null) {
            info.mUserinfo.follow_flag = followFlag;
        }
    }

    /**
     * The field stays non-null after clear(), so later getUserPortrait calls do not reload from
     * storage.
     */
    public void clearUserPortrait() {
        if (userPortrait != null) {
            userPortrait.clear();
        }
        AccountManager.getInstance().removeKey("user_portrait");
    }

    public void clearVideoCache() {
        if (videoCache != null) {
            videoCache.evictAll();
        }
    }

    public void clearKeyValues() {
        if (keyValues != null) {
            keyValues.clear();
        }
    }

    /**
     * Built once from the stored code and name, with a leading '+' stripped, so "+91" becomes
     * "91". If either value is empty, it falls back to the country for getSpCode. If that lookup
     * also fails, the field stays null and the next call tries again.
     */
    public Country getCountry() {
        if (country == null) {
            String cc = AccountManager.getInstance().getString("key_sp_country_pcc", "");
            String name = AccountManager.getInstance().getString("key_sp_country_name", "");
            if (!TextUtils.isEmpty(cc)
                    && !TextUtils.isEmpty(name)) {
                if (cc.startsWith("+")) {
                    cc = cc.replaceFirst("\\+", "");
                }
                country = new Country();
                country.setCountry_s(name);
                country.setCode(cc);
            }
            if (country == null)
                country = CommonUtils.findCountryByMcc(VshowApplication.getInstance().getSpCode());
        }
        return country;
    }

    /**
     * Uses the reverse order of getCountry: the MCC lookup first, then the stored country.
     */
    public Country getDefaultCountry() {
        if (fallbackCountry == null) {
            fallbackCountry = CommonUtils.findCountryByMcc(VshowApplication.getInstance().getSpCode());
            if (fallbackCountry == null) {
                fallbackCountry = getCountry();
            }
        }
        return fallbackCountry;
    }

    /**
     * Returns "" for a missing key, but null for a key stored with a null value.
     */
    public String getKeyValue(String key) {
        String value = "";
        if (keyValues.containsKey(key)) {
            value = keyValues.get(key);
        }
        return value;
    }

    public GalasInfo getGalas(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        ensureGalasMap();
        return galasMap.get(id);
    }

    /**
     * Returns "" when no user can be loaded. The same holds for getUserCode.
     */
    public String getUserId() {
        AfUserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return userInfo.id;
    }

    public String getUserCode() {
        AfUserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return userInfo.userid;
    }

    /**
     * Parsed from stored JSON whenever the field is null. If parsing yields null, the next call
     * parses again.
     */
    public AfUserInfo getUserInfo() {
        if (userInfo == null) {
            String userInfoStr = AccountManager.getInstance().getMyUserInfo();
            userInfo = AfUserInfoUtils.Companion.parseFromJson(userInfoStr);

        }
        return userInfo;
    }

    /**
     * Same rules as getCountry, but nothing is cached and each call builds a new Country.
     */
    public Country loadCountryFromPrefs() {
        String cc = AccountManager.getInstance().getString("key_sp_country_pcc", "");
        String name = AccountManager.getInstance().getString("key_sp_country_name", "");
        if (!TextUtils.isEmpty(cc)
                && !TextUtils.isEmpty(name)) {
            if (cc.startsWith("+")) {
                cc = cc.replaceFirst("\\+", "");
            }
            Country c = new Country();
            c.setCountry_s(name);
            c.setCode(cc);
            return c;
        }

        return CommonUtils.findCountryByMcc(VshowApplication.getInstance().getSpCode());
    }

    /**
     * 根据GalasID获取用户当前选择的徽章ID
     */
    public String getSelectBadgeId(String galasId) {
        // A missing galas or a missing selected badge both give "", each with its own warning.
        GalasInfo galasInfo = getGalas(galasId);
        if (galasInfo == null) {
            LogUtils.warnWithTag("CacheManager", "no galas model with id " + galasId);
            return "";
        }
        BadgeInfo badgeInfo = galasInfo.getSelectBadge();
        if (badgeInfo == null) {
            LogUtils.warnWithTag("CacheManager", "no select badge data with id " + galasId);
            return "";
        }
        LogUtils.warnWithTag("CacheManager", "get select badge " + badgeInfo.getId() + " for id " + galasId);
        return badgeInfo.getId();
    }

    /**
     * The first galas in id order that contains the badge wins. Its banner, icon and id are copied
     * to the user, which is then saved through setUserInfo. Returns false for an empty id, or when
     * no cached galas holds the badge.
     */
    @Deprecated
    public boolean applyBadge(String badgeId) {
        if (TextUtils.isEmpty(badgeId)) {
            return false;
        }

        ensureGalasMap();

        boolean applied = false;
        for (GalasInfo info : galasMap.values()) {
            BadgeInfo badgeInfo = info.getBadge(badgeId);
            if (badgeInfo == null) {
                continue;
            }

            AfUserInfo userInfo = CacheManager.getInstance().getUserInfo();
            if (userInfo != null) {
                userInfo.setBadgeBannerUrl(badgeInfo.getBannerUrl());
                userInfo.setBadgeIconUrl(badgeInfo.getIconUrl());
                userInfo.setBadgeId(badgeInfo.getId());
            }
            CacheManager.getInstance().setUserInfo(userInfo);

            applied = true;
            break;
        }
        return applied;
    }

    /**
     * Stored JSON is parsed once. When nothing is stored, an empty default is kept so storage is
     * not read again. Returns null unless hasPortrait() is true.
     */
    public AfUserPortrait getUserPortrait() {
        if (userPortrait == null) {
            String s = AccountManager.getInstance().getString("user_portrait", null);
            userPortrait = (AfUserPortrait) JsonUtils.fromJson(s, AfUserPortrait.class);
            if (userPortrait == null) {
                userPortrait = new AfUserPortrait();
            }
        }
        return userPortrait.hasPortrait() ? userPortrait : null;
    }

    public AfVideoInfo getVideo(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return null;
        }
        return videoCache.get(vid);
    }

    /**
     * clear user information;
     */
    public void clearUser() {
        // Storage is cleared first. setUserInfo then writes the blank user's JSON, so the stored
        // info ends up as an empty object rather than "".
        AccountManager.getInstance().setAccessToken("");
        AccountManager.getInstance().setUserId("");
        AccountManager.getInstance().setMyUserInfo("");
        setUserInfo(new AfUserInfo());
    }

    /**
     * 下载Galas徽章、背景图等等
     */
    public void downloadGalasAssets(Context context, GalasInfo galasInfo) {
        if (context == null || galasInfo == null) {
            return;
        }

        // If this galas was enqueued before, only futures that were cancelled are requested again;
        // their entries in oldTasks are replaced.
        Map<String, FutureTarget<File>> oldTasks = downloadTasks.get(galasInfo.getGalasId());
        if (oldTasks != null) {
            LogUtils.infoWithTag("galas", "galasInfo " + galasInfo.getGalasId() + " has downloaded.");

            for (Map.Entry<String, FutureTarget<File>> entry : oldTasks.entrySet()) {
                if (entry == null) {
                    continue;
                }

                if (entry.getValue().isCancelled()) {
                    String url = entry.getKey();
                    LogUtils.infoWithTag("galas", "download " + galasInfo.getGalasId() + " " + url + " again");
                    downloadInto(context, entry.getKey(), oldTasks);
                    continue;
                }
            }
            return;
        }

        // Keyed by URL, so a URL used twice keeps only its latest task.
        Map<String, FutureTarget<File>> downloaded = new HashMap<>();

        downloadInto(context, galasInfo.getPosterBackgroundUrl(), downloaded);
        downloadInto(context, galasInfo.getDefaultBannerUrl(), downloaded);

        List<BadgeInfo> badgeInfoList = galasInfo.getBadgeData();
        if (badgeInfoList != null) {
            // Limits badges to six, which is at most 12 badge images plus the poster background
            // and default banner.
            int count = 0;// 最多下载6条
            for (BadgeInfo info : badgeInfoList) {
                downloadInto(context, info.getIconUrl(), downloaded);
                downloadInto(context, info.getBannerUrl(), downloaded);

                count++;
                if (count >= 6) {
                    break;
                }
            }
        }

        LogUtils.infoWithTag("galas", "galasInfo " + galasInfo.getGalasId() + " enqueue downloaded.");

        // Stored only after all requests are made, so a repeat call goes through the retry path
        // above.
        downloadTasks.put(galasInfo.getGalasId(), downloaded);
    }

    public void putKeyValue(String key, String value) {
        keyValues.put(key, value);
    }

    private void downloadInto(Context context, String url, Map<String, FutureTarget<File>> downloaded) {

        // The returned future is stored under its URL so a later call can check isCancelled().
        FutureTarget<File> task = GlideUtil.download(context, url, null);
        downloaded.put(url, task);
    }

    public void removeVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        // Removing an absent id has no effect.
        videoCache.remove(videoId);
    }

    public void resetLikeFlags() {
        int size = videoCache == null ? 0 : videoCache.size();
        if (size <= 0) {
            return;
        }
        // The snapshot is a separate map, so looping over it leaves the LRU order alone. Its
        // values are the cached objects, so setting like_flag to -1 reaches the cache.
        Map<String, AfVideoInfo> snapshot = videoCache.snapshot();
        for (Map.Entry<String, AfVideoInfo> entry : snapshot.entrySet()) {
            AfVideoInfo info = entry.getValue();
            info.like_flag = -1;
        }
    }

    /** Keeps this user as the signed-in profile and stores it (see setUserInfo). */
    public void saveUserInfo(AfUserInfo userInfo) {
        setUserInfo(userInfo);
    }

    /**
     * Saves the in-memory user again, for use after its fields are changed in place. Does nothing
     * when no user is loaded.
     */
    public void saveUserInfo() {
        if (userInfo != null) {
            AccountManager.getInstance().setMyUserInfo(userInfo.toJsonString());
        }
    }
}
