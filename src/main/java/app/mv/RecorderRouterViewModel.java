/*
 * Loads the recorder's mode list from the server page by page and, when an item is opened, fetches
 * what that item's mode type needs before telling the UI through MutableLiveData streams. List
 * pages and detail responses are stored as JSON in the "recorderRouter" preference group and read
 * back when the network is unavailable or a request fails. A RECORD item needs both a music detail
 * and a chartlet detail. Four maps keyed by the item hold whichever side finishes first, and the
 * side that finishes second posts the combined result. Page loads and most detail loads run on the
 * shared executor. Each flow posts the item to loadingInfoLive first and to loadedInfoLive when
 * the data has arrived.
 */
package app.mv;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import app.preload.VideoCacheFiles;
import app.preload.VideoCacheManager;

import app.base2.ViewModelFactory;

import app.hosts.HostUrls;

import app.retry.AppLoopViewModel;

import app.util2.FileUtils2;
import app.util2.NetworkUtils2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.camera.router.bean.AfPasterBean;
import com.talriza.chat.camera.router.bean.CharletTagBean;
import com.talriza.chat.camera.router.bean.MusicBean;
import com.talriza.chat.camera.router.bean.RecorderRouterBean;
import com.talriza.chat.camera.router.bean.RecorderRouterDataBean;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailBean;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.ui.activity.home.bean.AFDuetInfoUtils;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.utils.PresetMvHelper;
import com.talriza.chat.utils.AppPreferences;

import mv.creation.MvDetailCache;

import common.objectinfo.ObjectInfo;

import executor.AppExecutors;

import json.JsonUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * postResult and getAppContext, used throughout, are inherited rather than defined here, so every
 * LiveData update in this class goes through the base class.
 */
public class RecorderRouterViewModel extends AppLoopViewModel {

    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance from
     * another thread.
     */
    private static volatile RecorderRouterViewModel instance;

    /**
     * The music and chartlet maps hold the join state for RECORD items. An entry, even one with a
     * null value, means that side has finished for that item. Entries are cleared by the next
     * loadRecordResources call for the same item, or by onCleared.
     */
    private HashMap<RecorderRouterInfo, String> musicErrors;
    private HashMap<RecorderRouterInfo, AfMusicColletInfo> musicInfos;
    private MvDetailCache mvDetailCache;
    private HashMap<RecorderRouterInfo, String> chartletErrors;
    /**
     * Maps a music id to its local file path. It is null until first use, then filled lazily from
     * the "music_download" preference by loadMusicDownloads.
     */
    private Map<String, Object> musicDownloadPaths;
    private HashMap<RecorderRouterInfo, AfPasterInfo> chartletInfos;
    /**
     * Carries 2 when a page request is submitted and 3 when a page has been posted, a server error
     * has been reported, or the default page has been shown.
     */
    private MutableLiveData<Integer> loadStateLive = new MutableLiveData<>();
    private MutableLiveData<RecorderRouterBean> routerPageLive = new MutableLiveData<>();
    private MutableLiveData<CharletTagBean> chartletTagLive = new MutableLiveData<>();
    private MutableLiveData<String> errorMessageLive = new MutableLiveData<>();
    private MutableLiveData<RecorderRouterInfo> recordNavLive = new MutableLiveData<>();
    private MutableLiveData<MvDetailInfo> mvDetailLive = new MutableLiveData<>();
    private MutableLiveData<AfDuetInfo> duetDetailLive = new MutableLiveData<>();
    private MutableLiveData<AfDuetInfo> duetLoadedLive = new MutableLiveData<>();
    private MutableLiveData<String> toastLive = new MutableLiveData<>();
    private MutableLiveData<RecorderRouterInfo> loadingInfoLive = new MutableLiveData<>();
    private MutableLiveData<RecorderRouterInfo> loadedInfoLive = new MutableLiveData<>();
    private MutableLiveData<MvDetailInfo> mvVideoLive = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> musicPasterLive = new MutableLiveData<>();
    private MutableLiveData<MvDetailInfo> mvRecordLive = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> pasterInfoLive = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> musicInfoLive = new MutableLiveData<>();
    private MutableLiveData<MvDetailInfo> mvShootLive = new MutableLiveData<>();
    private MutableLiveData<String> pendingTitleLive = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> activityInfoLive = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> activityPasterLive = new MutableLiveData<>();
    private MutableLiveData<AfDuetInfo> duetSelectLive = new MutableLiveData<>();
    private MutableLiveData<Integer> pageNumberLive = new MutableLiveData<>();
    /**
     * Created on first save with HTML escaping disabled, so characters such as '=' or '&' in
     * stored paths are written literally instead of as unicode escapes.
     */
    private Gson gson = null;

    /**
     * Only the first call builds the instance, using the given owner's ViewModelStore. Every later
     * call returns that same object whatever owner it passes, so all callers share one set of
     * LiveData streams and caches.
     */
    public static RecorderRouterViewModel getInstance(ViewModelOwner owner) {
        if (instance == null) {
            synchronized (RecorderRouterViewModel.class) {
                if (instance == null) {
                    instance = new ViewModelProvider(owner.getViewModelStore(),
                            new ViewModelFactory(VshowApplication.getInstance())).
                            get(RecorderRouterViewModel.class);
                }
            }
        }
        return instance;
    }

    /**
     * Public single-argument constructor so ViewModelFactory can create the class from the
     * Application.
     */
    public RecorderRouterViewModel(Application application) {
        super(application);
    }

    /**
     * Replaces video_url with a local path only when a complete local copy exists, and always
     * posts once to duetDetailLive. If VideoCacheManager reports a stored length, the cache file
     * is used only when its size matches exactly. For example, stored 1000 bytes but file 800
     * keeps the remote URL. Otherwise a non-empty FileDownloadManager file is used. The info
     * object is modified in place.
     */
    private void postDuetDetailCache(AfDuetInfo duetInfo) {
        String url = duetInfo.video_url;
        long cachedLength = VideoCacheManager.getInstance().getStoredLengthForUrl(url);
        if (cachedLength > 0) {
            File videoFile = VideoCacheFiles.getCacheFileForUrl(url);
            if (videoFile == null || !videoFile.exists() || videoFile.length() != cachedLength) {
                postResult(duetInfo, duetDetailLive);
            } else {
                duetInfo.video_url = videoFile.getAbsolutePath();
                postResult(duetInfo, duetDetailLive);
            }
        } else {
            File cachedFile = FileDownloadManager.getInstance().getCachedFile(duetInfo.video_url);
            if (cachedFile != null && cachedFile.exists() && cachedFile.length() > 0) {
                duetInfo.video_url = cachedFile.getAbsolutePath();
                postResult(duetInfo, duetDetailLive);
            } else {
                postResult(duetInfo, duetDetailLive);
            }
        }
    }

    /**
     * Replaces the map with a fresh one on every call. Any path added by putMusicDownloadPath but
     * not yet written by saveMusicDownload is therefore lost when this runs again, as it does from
     * loadRecordResources.
     */
    private void loadMusicDownloads() {
        musicDownloadPaths = new HashMap<>();
        String source = AppPreferences.getInstance().getString("music_download", "");
        // A missing preference still leaves an empty, non-null map, so the null checks in callers
        // do not trigger another reload.
        if (source == null || source.isEmpty()) {
            return;
        }
        JsonParser parser = new JsonParser();
        // The stored form is a JSON object of id to path strings, the same shape saveMusicDownload
        // writes. A value that is not a JSON primitive makes getAsString throw.
        JsonObject object = parser.parse(source).getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entries = object.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            String url = entry.getKey();
            String value = entry.getValue().getAsString();
            musicDownloadPaths.put(url, value);
        }
    }

    /**
     * Uses the url argument as the file name exactly as given. For example, "abc" becomes "<cache
     * dir>/abc.aud". Nothing is created or checked on disk.
     */
    public String getAudioPath(String url) {
        Context context = VshowApplication.getInstance().getApplicationContext();
        File audioFolder = FileUtils2.getCacheDir3(context);
        return audioFolder.getAbsolutePath() + File.separator + url + ".aud";
    }

    /**
     * 判断有没有缓存
     */
    private boolean hasMusicResult(RecorderRouterInfo info) {
        // Uses containsKey, so a music side that finished with a null info still counts as done.
        // This is what lets an item without a music id complete the pair.
        return (musicErrors != null && musicErrors.containsKey(info)) ||
                (musicInfos != null && musicInfos.containsKey(info));
    }

    /**
     * 贴纸标签是否有效且未展示过
     */
    private boolean isValidChartlet(CharletTagBean itemBean) {
        if (itemBean == null) {
            return false;
        }
        if (TextUtils.isEmpty(itemBean.getChartlet_id()) || TextUtils.isEmpty(itemBean.getChartlet_url())) {
            return false;
        }
        // The last shown chartlet id is only read here. A tag whose id equals it is skipped, so
        // the same tag is not posted again.
        String storedId = AppPreferences.getInstance().getString("LAST_STICKER_ICON_ANIM", "");
        return !TextUtils.equals(storedId, itemBean.getChartlet_id());
    }

    /**
     * 判断有没有缓存
     */
    private boolean hasChartletResult(RecorderRouterInfo info) {
        // Uses containsKey, so the null paster stored for an item without a chartlet id still
        // counts as a finished chartlet side.
        return (chartletInfos != null && chartletInfos.containsKey(info)) ||
                (chartletErrors != null && chartletErrors.containsKey(info));
    }

    /**
     * The mode type picks the endpoint, and the same choice is repeated in buildMvDetailUrl so
     * that the cache key matches. An in-memory hit skips the network entirely. 76 is passed to
     * HttpUtils as given.
     */
    private void loadMvDetail(RecorderRouterInfo info, String mvId) {
        boolean isMv = "MV".equals(info.getMode_type());
        if (mvDetailCache == null) {
            mvDetailCache = new MvDetailCache();
        }
        if (isMv) {
            mvDetailCache.cacheCurrent();
        }
        MvDetailInfo cachedData = mvDetailCache.getCached(mvId);
        if (cachedData != null) {
            // loadedInfoLive is posted before the detail in every branch, so the loading state for
            // the item ends even when only a toast follows.
            postResult(info, loadedInfoLive);
            cachedData.logModeId = info.getMode_id();
            postResult(cachedData, mvDetailLive);
        } else {
            String url = "lannetro/video/video-mv/detail?mv_id=";
            if (isMv) {
                url = "lannetro/video/mv/detail?mv_id=";
            }
            HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + url + mvId, 76, new HttpUtils.HttpCallback(true) {
                @Override
                public void onSuccess(String response) {
                    MvDetailBean mvDetailBean = JsonUtils.fromJson(response, MvDetailBean.class);
                    postResult(info, loadedInfoLive);
                    if (mvDetailBean == null || mvDetailBean.getCode() != 0 || mvDetailBean.getData() == null) {
                        String errorMessage = mvDetailBean == null ? "" : mvDetailBean.getMsg();
                        postResult(errorMessage, toastLive);
                        return;
                    }
                    // The stored copy is serialized before logModeId is assigned below, so it does
                    // not carry this request's mode id. The onError path posts that stored copy as
                    // it is.
                    cacheObject(buildMvDetailUrl(mvId, isMv), mvDetailBean.getData());
                    MvDetailInfo details = mvDetailBean.getData();
                    details.logModeId = info.getMode_id();
                    postResult(details, mvDetailLive);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // On network failure, the last successful response for the same mv id and
                    // endpoint is used. Only when none exists is the error message shown.
                    Type type = new TypeToken<MvDetailInfo>() {
                    }.getType();
                    Object cachedResult = readCache(buildMvDetailUrl(mvId, isMv), type);

                    postResult(info, loadedInfoLive);
                    if (cachedResult instanceof MvDetailInfo) {
                        postResult((MvDetailInfo) cachedResult, mvDetailLive);
                        return;
                    }
                    postResult(msg, toastLive);
                }
            });
        }
    }

    /**
     * Music side of a RECORD join. Success, a server error code, and a cached fallback all end in
     * exactly one call to handleMusicInfo or handleMusicFailure.
     */
    private void loadMusicDetail(RecorderRouterInfo info, String musicId) {
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "lannetro/video/music/detail?music_id=" + musicId,
                45, new HttpUtils.HttpCallback(true) {
                    @Override
                    public void onSuccess(String response) {
                        MusicBean musicBean = JsonUtils.fromJson(response, MusicBean.class);
                        if (musicBean == null || musicBean.getCode() != 0 || musicBean.getData() == null) {
                            String errorMessage = musicBean == null ? "" : musicBean.getMsg();
                            handleMusicFailure(info, errorMessage);
                            return;
                        }
                        cacheObject(buildMusicDetailUrl(musicId), musicBean.getData());
                        handleMusicInfo(info, musicBean.getData());
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        Type type = new TypeToken<AfMusicColletInfo>() {
                        }.getType();
                        Object cachedResult = readCache(buildMusicDetailUrl(musicId), type);
                        if (cachedResult instanceof AfMusicColletInfo) {
                            // On the cache fallback, loadedInfoLive is posted here, and
                            // handleMusicInfo may post it again if the chartlet side already
                            // finished.
                            postResult(info, loadedInfoLive);
                            handleMusicInfo(info, (AfMusicColletInfo) cachedResult);
                        } else {
                            handleMusicFailure(info, msg);
                        }
                    }
                });
    }

    /**
     * Second half of the pair. Its failures are routed through handleChartletFailure, which records a
     * chartlet error or completes the pair.
     */
    private void loadChartletDetail(RecorderRouterInfo info, String charletId) {
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "lannetro/video/front-chartlet/getdetail?chartlet_id=" + charletId,
                0, new HttpUtils.HttpCallback(true) {
                    @Override
                    public void onSuccess(String response) {
                        AfPasterBean pasterBean = JsonUtils.fromJson(response, AfPasterBean.class);
                        if (pasterBean == null || pasterBean.getCode() != 0 || pasterBean.getData() == null) {
                            String errorMessage = pasterBean == null ? "" : pasterBean.getMsg();
                            handleChartletFailure(info, errorMessage);
                            return;
                        }
                        // Cached under buildChartletDetailUrl's key, whose query name differs from
                        // the request URL's. Any reader must use that builder, not the request
                        // string.
                        cacheObject(buildChartletDetailUrl(charletId), pasterBean.getData());
                        handlePasterInfo(info, pasterBean.getData());
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // This error code is turned into a successful result. The placeholder is
                        // also cached under the normal key, so later failures for the same id read
                        // the placeholder back instead of an error.
                        if (errorCode == 210402) {
                            // 用一个无法使用的占位贴纸代替
                            AfPasterInfo dummyInfo = new AfPasterInfo();
                            dummyInfo.min_android_version = "99.99.99";
                            dummyInfo.chartletId = TextUtils.isEmpty(charletId) ? "999999999999999" : charletId;
                            dummyInfo.id = Integer.MAX_VALUE;
                            cacheObject(buildChartletDetailUrl(charletId), dummyInfo);
                            handlePasterInfo(info, dummyInfo);
                            return;
                        }

                        Type type = new TypeToken<AfPasterInfo>() {
                        }.getType();
                        Object cachedResult = readCache(buildChartletDetailUrl(charletId), type);
                        if (cachedResult instanceof AfPasterInfo) {
                            postResult(info, loadedInfoLive);
                            handlePasterInfo(info, (AfPasterInfo) cachedResult);
                        } else {
                            handleChartletFailure(info, msg);
                        }
                    }
                });
    }

    /**
     * These builders return cache keys, not request URLs. They leave out the base host, so stored
     * entries stay valid when HostUrls changes the host.
     */
    private String buildMusicDetailUrl(String musicId) {
        String url = "lannetro/video/music/detail?music_id=";
        return url + musicId;
    }

    private String buildDuetDetailUrl(String duetId) {
        String url = "lannetro/video/duet/detail?duet_video_id=";
        return url + duetId;
    }

    private String buildMvDetailUrl(String mvId, boolean isMv) {
        String url = "lannetro/video/video-mv/detail?mv_id=";
        if (isMv) {
            url = "lannetro/video/mv/detail?mv_id=";
        }
        return url + mvId;
    }

    private String buildChartletDetailUrl(String chartletId) {
        String url = "lannetro/video/front-chartlet/getdetail?chartletId=";
        return url + chartletId;
    }

    /**
     * True when no path is recorded, the path is empty, or the file no longer exists. For example,
     * a recorded "/x/a.aud" that was deleted returns true.
     */
    public boolean isMusicDownloadMissing(String musicId) {
        if (musicDownloadPaths == null) {
            loadMusicDownloads();
        }
        String localPath = (String) musicDownloadPaths.get(musicId);
        return localPath == null || localPath.isEmpty() || !new File(localPath).exists();
    }

    /**
     * Lazily creates the same cache instance that loadMvDetail uses, so outside callers and this
     * class share its contents.
     */
    public MvDetailCache getMvDetailCache() {
        if (mvDetailCache == null) {
            mvDetailCache = new MvDetailCache();
        }
        return mvDetailCache;
    }

    private void cacheRouterList(List<RecorderRouterInfo> cacheDatas) {
        try {
            // Stores the whole merged list, not one page, so the offline fallback can restore
            // every page loaded so far.
            cacheObject("recorderRouterData", cacheDatas);
        } catch (Exception ignored) {
        }
    }

    private void clearCachedRouterList() {
        // Called only for a successful first page, which is immediately followed by
        // cacheRouterList with the new list.
        cacheObject("recorderRouterData", null);
    }

    private List<RecorderRouterInfo> loadCachedRouterList() {
        Type type = new TypeToken<List<RecorderRouterInfo>>() {
        }.getType();
        Object cachedResult = readCache("recorderRouterData", type);
        // Unchecked cast. readCache returns null on a missing or unparsable entry, and
        // loadDefaultRouterPage treats null as an empty list.
        return (List<RecorderRouterInfo>) cachedResult;
    }

    /**
     * Fallback used when there is no network or the first page fails. It shows the cached list, or
     * two preset items when nothing is cached. Page id -1 with hasNext false tells the UI there is
     * nothing further to page through.
     */
    private void loadDefaultRouterPage() {
        try {
            PresetMvHelper.copyPresetMvAssets();
        } catch (Exception ignored) {
        }
        List<RecorderRouterInfo> cachedDatas = loadCachedRouterList();
        if (cachedDatas == null) {
            cachedDatas = new ArrayList<>();
        }
        if (cachedDatas.isEmpty()) {
            cachedDatas.add(PresetMvHelper.createPresetRouterInfo());
            cachedDatas.add(PresetMvHelper.createPresetRecorderInfo());
        }
        RecorderRouterBean bean = new RecorderRouterBean();
        RecorderRouterDataBean dataBean = new RecorderRouterDataBean();
        dataBean.setList(cachedDatas);
        bean.setHasNext(false);
        bean.setPage_id(-1);
        bean.setData(dataBean);
        postResult(bean, routerPageLive);
        postResult(3, loadStateLive);
    }

    /**
     * pageNumber counts from 0 and the server counts from 1, so pageNumber 0 requests page_id=1.
     * Without network, even a later page falls back to the default page. 0 is passed to both calls
     * as given.
     */
    private void fetchRouterPage(int pageNumber) {
        if (!NetworkUtils2.isNetworkAvailableWithTimeout(getAppContext(), 0)) {
            loadDefaultRouterPage();
            return;
        }
        HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "lannetro/video/shoot/v5/mode/list?page_id=" + (pageNumber + 1),
                0, new HttpUtils.HttpCallback(true) {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            PresetMvHelper.copyPresetMvAssets();
                        } catch (Exception ignored) {
                        }
                        RecorderRouterBean responseBean = JsonUtils.fromJson(response, RecorderRouterBean.class);
                        // A response that parses but has a non-zero code reports its message and
                        // ends loading. Nothing is merged or cached in that case.
                        if (responseBean == null || responseBean.getCode() != 0) {
                            String errorMessage = responseBean == null ? "" : responseBean.getMsg();
                            postResult(errorMessage, errorMessageLive);
                            postResult(3, loadStateLive);
                            return;
                        }
                        RecorderRouterDataBean dataBean = responseBean.getData();
                        String recType = dataBean.rec_type;
                        // A non-empty rec_type is written into the shared osInfo, and its JSON
                        // text is rebuilt so later requests see the new value.
                        if (!TextUtils.isEmpty(recType)) {
                            VshowApplication.osInfo.setImei(recType);
                            VshowApplication.osInfo.updateJsonText();
                        }
                        List<RecorderRouterInfo> cacheDatas = dataBean.getList();
                        if (cacheDatas == null) {
                            cacheDatas = new ArrayList<>();
                        }
                        if (pageNumber == 0) {
                            clearCachedRouterList();
                        }
                        RecorderRouterBean bean = new RecorderRouterBean();
                        RecorderRouterDataBean mergedData = new RecorderRouterDataBean();
                        List<RecorderRouterInfo> temp = new ArrayList<>();
                        // For later pages, an incoming item whose non-empty mode_id matches an
                        // existing item takes that item's place, and other items are appended. For
                        // example, [A(m1), B(m2)] merged with [B'(m2), C(m3)] gives [A, B', C].
                        if (pageNumber > 0) {
                            if (routerPageLive.getValue() != null) {
                                temp.addAll(getRouterPageLive().getValue().getData().getList());
                            }
                            // 已有同 mode_id 的项则原位替换，否则追加到末尾
                            for (RecorderRouterInfo info : cacheDatas) {
                                boolean inserted = false;
                                List<RecorderRouterInfo> childOfCached = routerPageLive.getValue().getData().getList();
                                for (RecorderRouterInfo cachedInfo : childOfCached) {
                                    if (!TextUtils.isEmpty(cachedInfo.getMode_id())
                                            && cachedInfo.getMode_id().equals(info.getMode_id())) {
                                        // indexOf uses RecorderRouterInfo equality, so the item is
                                        // replaced only when temp still holds an equal entry.
                                        // Otherwise the new item is appended.
                                        int index = temp.indexOf(cachedInfo);
                                        if (index != -1) {
                                            temp.add(index, info);
                                            temp.remove(cachedInfo);
                                            inserted = true;
                                            break;
                                        }
                                    }
                                }
                                if (!inserted) {
                                    temp.add(info);
                                }
                            }
                        } else {
                            temp.addAll(cacheDatas);
                        }

                        mergedData.setList(temp);
                        bean.setHasNext(responseBean.getHasNext());
                        // page_id is set to the 0-based number requested, not the server's
                        // page_id.
                        bean.setPage_id(pageNumber);
                        bean.setData(mergedData);
                        postResult(bean, routerPageLive);
                        cacheRouterList(temp);

                        // The chartlet tag is posted only if it has both an id and a url and
                        // differs from the id last stored under LAST_STICKER_ICON_ANIM.
                        if (isValidChartlet(dataBean.getChartlet())) {
                            postResult(dataBean.getChartlet(), chartletTagLive);
                        }
                        postResult(3, loadStateLive);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // A failed first page falls back to the cached or preset list. A failed
                        // later page only posts the message and keeps the pages already shown.
                        if (pageNumber == 0) {
                            loadDefaultRouterPage();
                        } else {
                            postResult(msg, errorMessageLive);
                        }
                    }
                });
    }

    /**
     * 路由列表中，选中音乐和贴纸贴图的详情
     */
    private void loadRecordResources(RecorderRouterInfo dataBean) {
        // Earlier results for this item are dropped first, so reopening it starts a new join. The
        // maps rely on RecorderRouterInfo's equals and hashCode. A missing id counts as an
        // immediate null result for that side. For example, with both ids empty, handlePasterInfo
        // stores a null paster, then handleMusicInfo finds it and posts a combined result with
        // both values null.
        String musicId = dataBean.getMusic_id();
        String chartletId = dataBean.getChartlet_id();
        if (musicErrors != null) musicErrors.remove(dataBean);
        if (musicInfos != null) musicInfos.remove(dataBean);
        if (chartletErrors != null) chartletErrors.remove(dataBean);
        if (chartletInfos != null) chartletInfos.remove(dataBean);
        if (!TextUtils.isEmpty(chartletId)) {
            // The download-path map is reloaded from preferences only when a chartlet is
            // requested.
            loadMusicDownloads();
            loadChartletDetail(dataBean, chartletId);
        } else {
            handlePasterInfo(dataBean, null);
        }
        if (!TextUtils.isEmpty(musicId)) {
            loadMusicDetail(dataBean, musicId);
        } else {
            handleMusicInfo(dataBean, null);
        }
    }

    /**
     * If the chartlet side is already done, the loading ends with this message. Otherwise the
     * message is stored, and a later chartlet success then posts a combined result with null music
     * and no toast. If both sides fail, only the second message is shown.
     */
    private void handleMusicFailure(RecorderRouterInfo info, String msg) {
        if (hasChartletResult(info)) {
            postResult(info, loadedInfoLive);
            postResult(msg, toastLive);
        } else {
            cacheMusicError(info, msg);
        }
    }

    /**
     * Finishing second posts the combined result with whatever the chartlet side stored, which is
     * null when the chartlet failed. Finishing first only stores the music info.
     */
    private void handleMusicInfo(RecorderRouterInfo info, AfMusicColletInfo musicInfo) {
        if (hasChartletResult(info)) {
            postResult(info, loadedInfoLive);
            postActivityResult(musicInfo, chartletInfos == null ? null : chartletInfos.get(info), info);
        } else {
            cacheMusicInfo(info, musicInfo);
        }
    }

    /**
     * Called when the chartlet fails; this mirrors handleMusicFailure with the sides swapped.
     */
    private void handleChartletFailure(RecorderRouterInfo info, String msg) {
        if (hasMusicResult(info)) {
            postResult(info, loadedInfoLive);
            postResult(msg, toastLive);
        } else {
            cachePasterError(info, msg);
        }
    }

    /**
     * Same join as handleMusicInfo from the chartlet side. When music failed earlier, musicInfos
     * has no entry, so the result carries null music.
     */
    private void handlePasterInfo(RecorderRouterInfo info, AfPasterInfo data) {
        if (hasMusicResult(info)) {
            postResult(info, loadedInfoLive);
            postActivityResult((musicInfos == null ? null : musicInfos.get(info)), data, info);
        } else {
            cachePasterInfo(info, data);
        }
    }

    /**
     * Combined result: data holds the paster, others.data holds the music, defInputTxt the mode id
     * (what the trend pages compare with getMode_id()), vid the activity id and activityTitle its
     * title, all from the routed item. Any of these may be null.
     */
    private void postActivityResult(AfMusicColletInfo musicInfo, AfPasterInfo pasterInfo, RecorderRouterInfo routerInfo) {
        ObjectInfo itemInfo = new ObjectInfo();
        itemInfo.data = musicInfo;

        ObjectInfo infoValue = new ObjectInfo();
        infoValue.data = pasterInfo;
        // Music is nested one level down in others, so a single ObjectInfo carries both halves of
        // the pair.
        infoValue.others = itemInfo;
        infoValue.defInputTxt = routerInfo == null ? null : routerInfo.getMode_id();
        infoValue.vid = routerInfo == null ? null : routerInfo.getActivity_id();
        infoValue.activityTitle = routerInfo == null ? null : routerInfo.getActivity_title();

        postResult(infoValue, activityInfoLive);
    }

    /**
     * The four store helpers create their map on first use. HashMap accepts a null value, and a
     * stored null still marks that side as finished.
     */
    private void cacheMusicInfo(RecorderRouterInfo recorderInfo, AfMusicColletInfo musicInfo) {
        if (musicInfos == null) {
            musicInfos = new HashMap<>();
        }
        musicInfos.put(recorderInfo, musicInfo);
    }

    /**
     * The stored value is the message passed from handleMusicFailure, whatever the parameter is
     * called.
     */
    private void cacheMusicError(RecorderRouterInfo recorderInfo, String filePath) {
        if (musicErrors == null) {
            musicErrors = new HashMap<>();
        }
        musicErrors.put(recorderInfo, filePath);
    }

    private void cachePasterInfo(RecorderRouterInfo recorderInfo, AfPasterInfo filePath) {
        if (chartletInfos == null) {
            chartletInfos = new HashMap<>();
        }
        chartletInfos.put(recorderInfo, filePath);
    }

    private void cachePasterError(RecorderRouterInfo info, String error) {
        if (chartletErrors == null) {
            chartletErrors = new HashMap<>();
        }
        chartletErrors.put(info, error);
    }

    /**
     * Looks in the "recorderRouter" group first. If nothing is there, it falls back to a top-level
     * preference with the same key, moves that value into the group, and removes the top-level
     * copy. Any parse or storage exception gives null. The cast is unchecked, which is why callers
     * test the result with instanceof.
     */
    private <T> T readCache(String key, Type type) {
        try {
            String data = AppPreferences.getInstance().getGroupString("recorderRouter", key, null);
            boolean isLegacy = false;
            if (TextUtils.isEmpty(data)) {
                isLegacy = true;
                data = AppPreferences.getInstance().getString(key, null);
            }
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            T t = (T) JsonUtils.fromJson(data, type);
            if (isLegacy) {
                // The migration writes back the parsed object re-serialized, not the raw string
                // that was read.
                cacheObject(key, t);
                AppPreferences.getInstance().remove(key);
            }
            return t;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Serialization and write errors are swallowed, so a failed write leaves the previous stored
     * value in place.
     */
    private void cacheObject(String key, Object obj) {
        try {
            String data = JsonUtils.toJson(obj);
            AppPreferences.getInstance().putGroupString("recorderRouter", key, data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Changes only the in-memory map. The path is persisted by saveMusicDownload, and is lost if
     * loadMusicDownloads runs first.
     */
    public void putMusicDownloadPath(String musicId, String path) {
        if (musicDownloadPaths == null) {
            loadMusicDownloads();
        }
        musicDownloadPaths.put(musicId, path);
    }

    /**
     * Writes the whole map back as one JSON object. If the id has no entry, the put below stores a
     * null value for it.
     */
    public void saveMusicDownload(String musicId) {
        if (musicDownloadPaths == null) {
            loadMusicDownloads();
        }
        String path = (String) musicDownloadPaths.get(musicId);
        musicDownloadPaths.put(musicId, path);
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
        String result = gson.toJson(musicDownloadPaths);
        AppPreferences.getInstance().putString("music_download", result);
    }

    /**
     * Getters expose the mutable streams directly, so observers and outside posters share the same
     * objects.
     */
    public MutableLiveData<RecorderRouterBean> getRouterPageLive() {
        return routerPageLive;
    }

    /**
     * A null item, or one without a mode_type, is ignored, because a switch on a null String
     * throws NullPointerException in reportModeStatistics before any loading starts.
     */
    public void openRouterInfo(RecorderRouterInfo dataBean) {
        if (dataBean == null || dataBean.getMode_type() == null) {
            return;
        }
        // Statistics are sent before dispatch, for every mode that reportModeStatistics
        // recognises.
        reportModeStatistics(dataBean);
        // mode_type_id is the MV id for MV modes and the duet video id for DUET. RECORD uses the
        // item's own music and chartlet ids instead.
        String itemId = dataBean.getMode_type_id();
        switch (dataBean.getMode_type()) {
            // MV and VIDEO_MV share one loader, which reads mode_type again to choose the endpoint
            // and cache key.
            case "MV":
            case "VIDEO_MV":
                postResult(dataBean, loadingInfoLive);
                AppExecutors.getInstance().getVsExecutor()
                        .submit(() -> loadMvDetail(dataBean, itemId));
                break;
            case "RECORD":
                // 预置的录制模式直接跳转，不加载资源
                if (TextUtils.equals(dataBean.getMode_id(), PresetMvHelper.getPresetRecordModeId())) {
                    postResult(dataBean, recordNavLive);
                } else {
                    postResult(dataBean, loadingInfoLive);
                    AppExecutors.getInstance().getVsExecutor()
                            .submit(() -> loadRecordResources(dataBean));
                }
                break;
            case "DUET":
                postResult(dataBean, loadingInfoLive);
                // Unlike the other branches, this request is made directly, not submitted to the
                // executor. 72 is passed as given.
                HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl() + "lannetro/video/duet/detail?duet_video_id=" + itemId,
                        72, new HttpUtils.HttpCallback(true) {
                            @Override
                            public void onSuccess(String response) {
                                String message = "";
                                AfDuetInfo info = null;
                                try {
                                    JsonObject object = JsonUtils.parseJsonObject(response);
                                    JsonObject data = object == null ? null : object.getAsJsonObject("data");
                                    if (object != null) {
                                        // If the response has no msg member, get returns null and
                                        // the exception is swallowed below. info stays null, and
                                        // the empty message is shown as a toast.
                                        message = object.get("msg").getAsString();
                                    }
                                    if (data != null) {
                                        info = AFDuetInfoUtils.Companion.parseFromJson(data);
                                    }
                                    if (info != null) {
                                        // The camera type is set before caching, so the stored
                                        // copy keeps it. logModeId is set after caching and is
                                        // reapplied on the error path.
                                        info.duetCameraType = dataBean.getDuet_camera_type();
                                        cacheObject(buildDuetDetailUrl(itemId), info);
                                        info.logModeId = dataBean.getMode_id();
                                        postDuetDetailCache(info);
                                    }
                                } catch (Exception ignore) {
                                }
                                postResult(dataBean, loadedInfoLive);
                                if (info == null) {
                                    postResult(message, toastLive);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                Type type = new TypeToken<AfDuetInfo>() {
                                }.getType();
                                Object cachedResult = readCache(buildDuetDetailUrl(itemId), type);
                                postResult(dataBean, loadedInfoLive);
                                if (cachedResult instanceof AfDuetInfo) {
                                    AfDuetInfo info = (AfDuetInfo) cachedResult;
                                    info.logModeId = dataBean.getMode_id();
                                    postDuetDetailCache(info);
                                } else {
                                    postResult(msg, toastLive);
                                }
                            }
                        });
                break;
            default:
                // Every other mode type, including MAKEUP, navigates straight away without loading
                // anything.
                postResult(dataBean, recordNavLive);
                break;
        }
    }

    /**
     * Maps the mode type to an event code. MAKEUP reports its makeup id as a string, for example
     * 12 becomes "12". Any other type, RECORD included, is reported only when it has a chartlet
     * id, which is then used as the item id. 100136 is passed as given.
     */
    private void reportModeStatistics(RecorderRouterInfo dataBean) {
        String itemId = dataBean.getMode_type_id();
        String eventType;
        switch (dataBean.getMode_type()) {
            case "MV":
                eventType = "1";
                break;
            case "VIDEO_MV":
                eventType = "5";
                break;
            case "DUET":
                eventType = "4";
                break;
            case "MAKEUP":
                eventType = "3";
                itemId = dataBean.getMakeup_id() + "";
                break;
            default:
                if (!TextUtils.isEmpty(dataBean.getChartlet_id())) {
                    eventType = "2";
                    itemId = dataBean.getChartlet_id();
                    break;
                }
                return;
        }
        StatisticsManager.reportFlagged(100136, eventType, dataBean.getMode_id(), itemId, false);
    }

    public MutableLiveData<MvDetailInfo> getMvVideoLive() {
        return mvVideoLive;
    }

    public MutableLiveData<RecorderRouterInfo> getRecordNavLive() {
        return recordNavLive;
    }

    public MutableLiveData<ObjectInfo> getMusicPasterLive() {
        return musicPasterLive;
    }

    public MutableLiveData<ObjectInfo> getMusicInfoLive() {
        return musicInfoLive;
    }

    public MutableLiveData<ObjectInfo> getPasterInfoLive() {
        return pasterInfoLive;
    }

    public MutableLiveData<ObjectInfo> getActivityInfoLive() {
        return activityInfoLive;
    }

    public MutableLiveData<RecorderRouterInfo> getLoadingInfoLive() {
        return loadingInfoLive;
    }

    public MutableLiveData<RecorderRouterInfo> getLoadedInfoLive() {
        return loadedInfoLive;
    }

    public MutableLiveData<AfDuetInfo> getDuetDetailLive() {
        return duetDetailLive;
    }

    public MutableLiveData<AfDuetInfo> getDuetLoadedLive() {
        return duetLoadedLive;
    }

    public MutableLiveData<AfDuetInfo> getDuetSelectLive() {
        return duetSelectLive;
    }

    public MutableLiveData<MvDetailInfo> getMvDetailLive() {
        return mvDetailLive;
    }

    public MutableLiveData<String> getErrorMessageLive() {
        return errorMessageLive;
    }

    public MutableLiveData<MvDetailInfo> getMvRecordLive() {
        return mvRecordLive;
    }

    public MutableLiveData<MvDetailInfo> getMvShootLive() {
        return mvShootLive;
    }

    /**
     * Posts the loading state before the fetch is queued, so the UI can show progress before any
     * network work starts.
     */
    public void requestRouterPage(int mPageNumber) {
        postResult(2, loadStateLive);
        AppExecutors.getInstance().getVsExecutor()
                .submit(() -> fetchRouterPage(mPageNumber));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The maps and caches are dropped and rebuilt lazily on next use. The LiveData fields are
        // kept.
        mvDetailCache = null;
        musicDownloadPaths = null;
        gson = null;
        musicErrors = null;
        musicInfos = null;
        chartletInfos = null;
        chartletErrors = null;
    }

    /**
     * These post helpers let other screens push values into the same streams. postDuetDetail and
     * postDuetInfo both feed duetDetailLive, postActivityInfo and postActivityItem both feed
     * activityInfoLive, and postMvDetail and postMvDetailItem both feed mvDetailLive.
     */
    public void postRecordNav(RecorderRouterInfo dataBean) {
        postResult(dataBean, recordNavLive);
    }

    public void postActivityInfo(ObjectInfo pendingArg) {
        postResult(pendingArg, activityInfoLive);
    }

    public void postMvDetail(MvDetailInfo data) {
        postResult(data, mvDetailLive);
    }

    public void postDuetDetail(AfDuetInfo value) {
        postResult(value, duetDetailLive);
    }

    public void postActivityItem(ObjectInfo value) {
        postResult(value, activityInfoLive);
    }

    public void postMusicInfo(ObjectInfo value) {
        postResult(value, musicInfoLive);
    }

    public void postMvRecord(MvDetailInfo value) {
        postResult(value, mvRecordLive);
    }

    public void postMvShoot(MvDetailInfo value) {
        postResult(value, mvShootLive);
    }

    public void postMvVideo(MvDetailInfo value) {
        postResult(value, mvVideoLive);
    }

    public void postPasterInfo(ObjectInfo value) {
        postResult(value, pasterInfoLive);
    }

    public void postDuetInfo(AfDuetInfo value) {
        postResult(value, duetDetailLive);
    }

    public void postMvDetailItem(MvDetailInfo value) {
        postResult(value, mvDetailLive);
    }

    public void postMusicPaster(ObjectInfo value) {
        postResult(value, musicPasterLive);
    }

}
