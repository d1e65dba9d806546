/*
 * Builds and persists the shared home video list from bundled assets and values saved in
 * AccountManager, under the keys "unseevideo" (scoped), "unseevideo3" and "downlodpresetVideo".
 * The constructor copies assets, loads saved unseen videos into the static videoList, and then
 * acts only when preset video mode is on and the device is offline. On the first such run (flag
 * "LocalVideo2" still true) it prepends saved unseen videos and a local template entry. On later
 * runs it merges cached preset videos and splices in downloaded presets. The static save and load
 * helpers serialize lists as JSON and also replace or relabel entries as they go.
 */
package com.talriza.chat.ui.activity;

import android.content.Context;
import android.text.TextUtils;

import app.preload.VideoCacheFiles;
import app.preload.VideoCacheManager;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.common.faceunity.FilterEnum;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.main.tab.ab.bean.HomePopularAb;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.PresetMvHelper;
import com.talriza.chat.utils.AccountManager;

import mv.creation.MvDetailCache;

import json.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util2.NetworkUtils2;

import app.storage2.AssetCopier;

public class LocalVideoManager {
    /**
     * One-shot handoff: getPopularAb returns the stored value and clears it.
     */
    private static volatile HomePopularAb popularAb;
    /**
     * Shared by all instances and replaced by saveUnSeeVideos with the very list it is given.
     */
    public static List<AfVideoInfo> videoList;

    public LocalVideoManager(Context context) {
        LogUtils.debugWithTag("LocalVideoManager", "LocalVideoManager: " + AccountManager.getInstance().isFirstUse());

        // Asset copying runs on every construction, before any branch below.
        AssetCopier.initPaths(context);
        PresetMvHelper.copyPresetMvAssets();
        FilterEnum.checkAndCopyFilter();

        // Loads only when still null, so a list already set by saveUnSeeVideos survives new
        // instances.
        if (videoList == null) {
            videoList = loadUnSeeVideos();
        }

        //如果不是预置视频不展示
        if (!HttpTimeOutConfig.getInstance().isUsePresetVideoType()) {
            //本地切换一次就行
            if(AccountManager.getInstance().getBoolean("LocalVideo2", true)) {
                // Clearing the flag here sends a later preset-mode, offline construction down the
                // merge path rather than the first-run path.
                AccountManager.getInstance().putBoolean("LocalVideo2", false);
            }

            return;
        }

        // With a network connection, the list is left as loaded.
        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            return;
        }

        // Merge path, taken once the first-run path below has already cleared the flag.
        if (!AccountManager.getInstance().getBoolean("LocalVideo2", true)) {
            if (videoList == null) {
                videoList = loadUnSeeVideos();
            }
            // loadUnSeeVideos returns null when the stored JSON yields no list, so an empty list
            // is used before anything is added.
            if (videoList == null) {
                videoList = new ArrayList<>();
            }

            List<AfVideoInfo> homeVideoInfos = loadCachedVideos();
            if (homeVideoInfos != null && homeVideoInfos.size() > 0) {
                // Existing preset entries (presetType > 0) are dropped so that the cached presets
                // from "unseevideo3" take their place.
                if (videoList != null && videoList.size() > 0) {
                    Iterator<AfVideoInfo> videoInfoIterator = videoList.iterator();
                    while (videoInfoIterator.hasNext()) {
                        AfVideoInfo videoInfo = videoInfoIterator.next();
                        if (videoInfo.presetType > 0) {
                            videoInfoIterator.remove();
                        }
                    }
                }
                // Once the tools video has been shown, cached template entries (presetType 3) are
                // not re-added.
                boolean ishasMyvideo = AccountManager.getInstance().isToolsVideoShown();
                if (homeVideoInfos.size() > 0) {
                    for (int i = 0; i < homeVideoInfos.size(); i++) {
                        if (videoList.contains(homeVideoInfos.get(i))) {

                        } else {
                            if (ishasMyvideo) {
                                if (homeVideoInfos.get(i).presetType != 3) {
                                    videoList.add(homeVideoInfos.get(i));
                                }
                            } else {
                                videoList.add(homeVideoInfos.get(i));
                            }
                        }
                    }
                }
            }

            // Index of the first seen presetType 1 entry, or 0 if there is none. For example, with
            // [A(type 0), B(type 1, seen), C] it is 1.
            int postion = 0;
            for (int i = 0; i < videoList.size(); i++) {
                AfVideoInfo videoInfo = videoList.get(i);
                if (videoInfo.presetType == 1 && videoInfo.iSsee) {
                    postion = i;
                    break;
                }
            }

            // A local template entry with vid "local.mv" and presetType 3 is inserted at postion.
            // In MV mode it takes its url from the cached MV detail when one exists. It is added
            // only if not already present, and then saved.
            if (AccountManager.getInstance().isSavePostVideo() && !AccountManager.getInstance().isToolsVideoShown()) {
                RecorderRouterInfo info = PresetMvHelper.createPresetRecorderInfo();
                MvDetailCache mvDetailCache = new MvDetailCache();
                mvDetailCache.cacheCurrent();
                if (info != null) {
                    AfVideoInfo entity = new AfVideoInfo();
                    entity.setUrl(info.getVideo_url());
                    entity.img_url = info.getPicture_url();
                    entity.vid = "local.mv";
                    if (info.getMode_type().equals("MV")) {
                        MvDetailInfo mvDetailInfo =
                                mvDetailCache.getCached(info.getMode_type_id());
                        if (mvDetailInfo != null) {
                            entity.mv_detail = mvDetailInfo;
                            entity.setUrl(mvDetailInfo.getVideo_url());
                        }
                    }

                    entity.presetType = 3;
                    if (videoList.contains(entity)) {

                    } else {
                        videoList.add(postion, entity);
                        saveVideos(videoList);
                    }
                }
            }

            List<AfVideoInfo> downloadedPreset = loadDownloadedPresets();
            if (downloadedPreset != null && downloadedPreset.size() > 1
                    && !downloadedPreset.get(1).getUrl().startsWith("http://")) {
                Iterator<AfVideoInfo> videoInfoIterator = videoList.iterator();
                while (videoInfoIterator.hasNext()) {
                    AfVideoInfo videoInfo = videoInfoIterator.next();
                    if (videoInfo.presetType == 1 && videoInfo.iSsee) {
                        videoInfoIterator.remove();
                    }
                }

                // Inserting in reverse at a fixed index keeps their order. For [P,Q,R] at index 2,
                // R, then Q, then P go in, leaving P,Q,R from index 2. Index postion+1 places them
                // after the template entry when the template condition holds.
                for (int i = downloadedPreset.size() - 1; i > -1; i--) {
                    if (AccountManager.getInstance().isSavePostVideo() && !AccountManager.getInstance().isToolsVideoShown()) {
                        videoList.add(postion + 1, downloadedPreset.get(i));
                    } else {
                        videoList.add(postion, downloadedPreset.get(i));
                    }
                }
                // The full list is saved first, because saveCachedVideos with true removes entries
                // with presetType below 1 from this same list object.
                saveVideos(videoList);

                saveCachedVideos(videoList, true);
                // Clearing the downloaded presets means the splice happens only once per download.
                saveDownloadedPresets(null);
            }
            return;
        }

        // First-run offline path: the template goes first, then saved unseen videos are put ahead
        // of it.
        try {
            if (videoList == null) {
                videoList = new ArrayList<>();
            }

            if (videoList != null) {

                if (AccountManager.getInstance().isSavePostVideo()) {
                    RecorderRouterInfo info = PresetMvHelper.createPresetRecorderInfo();
                    if (info != null) {
                        AfVideoInfo entity = new AfVideoInfo();
                        entity.setUrl(info.getVideo_url());
                        entity.img_url = info.getPicture_url();
                        entity.vid = "local.mv";
                        if (info.getMode_type().equals("MV")) {
                            MvDetailCache mvDetailCache = new MvDetailCache();
                            mvDetailCache.cacheCurrent();
                            MvDetailInfo mvDetailInfo =
                                    mvDetailCache.getCached(info.getMode_type_id());
                            if (mvDetailInfo != null) {
                                entity.mv_detail = mvDetailInfo;
                                entity.setUrl(mvDetailInfo.getVideo_url());
                            }
                        }

                        entity.presetType = 3;

                        // The "local_template" tag is set only on this path, not on the merge
                        // path.
                        entity.logExtra1 = "local_template";

                        if (videoList.contains(entity)) {

                        } else {
                            videoList.add(0, entity);
                        }
                    }
                }

                List<AfVideoInfo> unseeVideoInfos = loadUnSeeVideos();

                if (unseeVideoInfos != null && unseeVideoInfos.size() > 0) {
                    // The reverse loop with add(0) keeps the loaded order at the head of the list.
                    for (int i = unseeVideoInfos.size() - 1; i >= 0; i--) {
                        videoList.add(0, unseeVideoInfos.get(i));
                    }
                }
                // Clearing the flag here makes later runs take the merge path above.
                AccountManager.getInstance().putBoolean("LocalVideo2", false);
                saveVideos(videoList);

            }
        } catch (Exception e) {
            // An exception is only printed, leaving videoList as far as it got and possibly
            // leaving the flag unset.
            e.printStackTrace();
        }
    }

    public static HomePopularAb getPopularAb() {
        HomePopularAb ab = popularAb;
        popularAb = null;
        return ab;
    }

    /**
     * True only when the cache has a positive stored length for the url and the file exists, is
     * readable and has exactly that length. A partial download therefore counts as not cached.
     */
    private boolean isCached(AfVideoInfo videoInfo) {
        if (videoInfo == null) {
            return false;
        }
        String videoCachePath = videoInfo.getUrl();
        if (TextUtils.isEmpty(videoCachePath)) {
            return false;
        }

        File videoFile = VideoCacheFiles.getCacheFileForUrl(videoCachePath);
        long storedLen = VideoCacheManager.getInstance().getStoredLengthForUrl(videoCachePath);
        if (storedLen <= 0) {
            return false;
        }

        if (videoFile.exists() && videoFile.canRead() && (videoFile.length() == storedLen)) {
            return true;
        }

        return false;
    }

    public static List<AfVideoInfo> loadCachedVideos() {
        final String json = AccountManager.getInstance().getString("unseevideo3", "");
        return JsonUtils.fromJsonList(json, AfVideoInfo.class);
    }

    /**
     * Migrates legacy data on first read: when the scoped value is empty, the unscoped
     * "unseevideo" value is copied into scoped storage and the old key is removed.
     */
    private String loadUnSeeJson() {
        String json = AccountManager.getInstance().getScopedString("unseevideo", "unseevideo", "");
        if (TextUtils.isEmpty(json)) {
            json = AccountManager.getInstance().getString("unseevideo", "");
            saveUnSeeJson(json);
            AccountManager.getInstance().removeKey("unseevideo");
        }

        return json;
    }

    public static List<AfVideoInfo> loadDownloadedPresets() {
        String json = AccountManager.getInstance().getString("downlodpresetVideo", "");
        LogUtils.debugWithTag("LocalVideoManager", "loadUnSeeVideo: " + json);
        return JsonUtils.fromJsonList(json, AfVideoInfo.class);
    }

    /**
     * A null list clears "unseevideo3". With updateCache true, entries with presetType below 1 are
     * removed from the caller's list itself, "request_video" tags become "local_video", and that
     * list is stored.
     */
    public static void saveCachedVideos(List<AfVideoInfo> videoInfo, boolean updateCache) {
        if (videoInfo == null) {
            AccountManager.getInstance().putString("unseevideo3", "");
            return;
        }

        if (updateCache) {
            List<AfVideoInfo> list = videoInfo;
            Iterator<AfVideoInfo> entityIterator = list.iterator();
            while (entityIterator.hasNext()) {
                if (entityIterator.next().presetType < 1) {
                    entityIterator.remove();
                }
            }

            for (AfVideoInfo info : list) {
                if ("request_video".equalsIgnoreCase(info.logExtra1)) {
                    info.logExtra1 = "local_video";
                }
            }
            String json = JsonUtils.toJson(list);
            AccountManager.getInstance().putString("unseevideo3", json);
        } else {
            // With updateCache false and a non-empty stored list, only iSsee is copied from
            // incoming entries with matching vid. The stored list is kept, so incoming entries
            // with new vids are not added.
            List<AfVideoInfo> oldVideoInfo = loadCachedVideos();
            if (oldVideoInfo != null && oldVideoInfo.size() > 0) {
                //保留已看状态
                for (int i = 0; i < oldVideoInfo.size(); i++) {
                    AfVideoInfo entity2 = oldVideoInfo.get(i);

                    for (int j = 0; j < videoInfo.size(); j++) {
                        AfVideoInfo entity = videoInfo.get(j);
                        if (entity2.vid.equals(entity.vid)) {
                            entity2.iSsee = entity.iSsee;
                        }
                    }

                }

                for (AfVideoInfo info : oldVideoInfo) {
                    if ("request_video".equalsIgnoreCase(info.logExtra1)) {
                        info.logExtra1 = "local_video";
                    }
                }
                String json = JsonUtils.toJson(oldVideoInfo);
                AccountManager.getInstance().putString("unseevideo3", json);
            } else {
                // With nothing stored yet, the incoming list is relabeled and stored as is.
                for (AfVideoInfo info : videoInfo) {
                    if ("request_video".equalsIgnoreCase(info.logExtra1)) {
                        info.logExtra1 = "local_video";
                    }
                }
                String json = JsonUtils.toJson(videoInfo);
                AccountManager.getInstance().putString("unseevideo3", json);
            }
        }


    }

    /**
     * Sets the shared videoList to the argument, even when it is null, which also clears stored
     * unseen videos.
     */
    public static void saveUnSeeVideos(List<AfVideoInfo> videoInfo, boolean fromCache) {
        videoList = videoInfo;
        if (videoInfo == null) {
            saveUnSeeJson("");
            return;
        }

        // Cache-origin entries are tagged "cache_video". An entry with no timestamp gets the
        // current time, which starts its 24-hour window in loadUnSeeVideos.
        if (fromCache) {
            if (!videoInfo.isEmpty()) {
                for (AfVideoInfo info : videoInfo) {
                    if ("request_video".equalsIgnoreCase(info.logExtra1)) {
                        info.logExtra1 = "cache_video";
                    }

                    if (info.data <= 0) {
                        info.data = System.currentTimeMillis();
                    }
                }
            }
        }

        String json = JsonUtils.toJson(videoInfo);
        LogUtils.debugWithTag("LocalVideoManager", "saveUnSeeVideo: " + json);
        saveUnSeeJson(json);
    }

    public static void saveDownloadedPresets(List<AfVideoInfo> videoInfo) {
        if (videoInfo == null) {
            AccountManager.getInstance().putString("downlodpresetVideo", "");
            return;
        }

        String json = JsonUtils.toJson(videoInfo);
        LogUtils.debugWithTag("LocalVideoManager", "downlodpresetVideo: " + json);
        AccountManager.getInstance().putString("downlodpresetVideo", json);
    }

    /**
     * Entries without a timestamp are always kept. Timestamped entries get onlineStatus reset to 0
     * and are kept only if fully cached or younger than 86,400,000 ms (24 hours); an uncached
     * entry saved 25 hours ago is dropped. Returns null when the JSON gives no list.
     */
    public List<AfVideoInfo> loadUnSeeVideos() {
        String json = loadUnSeeJson();
        LogUtils.debugWithTag("LocalVideoManager", "loadUnSeeVideo: " + json);
        List<AfVideoInfo> filterList = new ArrayList<>();

        List<AfVideoInfo> list = JsonUtils.fromJsonList(json, AfVideoInfo.class);
        if (list != null) {
            for (AfVideoInfo videoInfo : list) {
                if(videoInfo.data <= 0) {
                    filterList.add(videoInfo);
                    continue;
                }

                videoInfo.onlineStatus = 0;
                //如果有缓存就忽略视频时间
                if(isCached(videoInfo) || System.currentTimeMillis() - videoInfo.data < 86400000) {
                    filterList.add(videoInfo);
                }
            }

            return filterList;
        }

        return null;
    }

    /**
     * Merge mode: keeps stored entries and updates only their seen state.
     */
    public static void updateCachedVideos(List<AfVideoInfo> videoInfo) {
        saveCachedVideos(videoInfo, false);
    }

    /**
     * Stores without the cache relabeling or timestamping.
     */
    public static void saveVideos(List<AfVideoInfo> videoInfo) {
        saveUnSeeVideos(videoInfo, false);
    }

    private static void saveUnSeeJson(String json) {
        AccountManager.getInstance().putScopedString("unseevideo", "unseevideo", json);
    }

    public static void setPopularAb(HomePopularAb ab) {
        popularAb = ab;
    }
}
