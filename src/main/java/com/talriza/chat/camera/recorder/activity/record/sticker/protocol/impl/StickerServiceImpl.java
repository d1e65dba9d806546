/*
 * Manages stickers for the camera recorder: it fetches sticker and recommendation lists from the
 * server, caches their JSON, reads saved stickers from the local database, and downloads and
 * unpacks sticker archives. Downloads are queued on a lazily created download manager, whose stage
 * callbacks are turned into StickerDownloadStatus objects and sent to every registered listener.
 * Recommendation pages are cached under a per-page key, and an in-memory list of cached page
 * numbers decides whether a page is served from that cache or from the network. The online sticker
 * list falls back to the cached copy and then to a bundled asset JSON. One shared instance is
 * reached through getInstance.
 */
package com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.common.utils.MD5Util;
import com.aliyun.common.utils.StorageUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.activity.record.FaceAttributeCache;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.RecommendReq;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerDownUrlInfo;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerListBean;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerRecommendList;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerResponse;
import com.talriza.chat.camera.recorder.common.util.FileUtil;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.expose.camera.bean.StickerDownloadStatus;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.rx.RxBaseResponse;
import com.talriza.chat.net.rx.RxRequestErr;
import com.talriza.chat.utils.ACache;
import com.talriza.chat.utils.AppPreferences;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import app.cache3.CacheListener;
import app.cache3.MediaCache;

import app.database.DatabaseProvider;

import app.download.source.DownLoadSource;
import app.download.source.NetworkConfig;
import app.download.source.RequestTiming;

import app.download2.SharedHttpClient;

import app.hosts.HostUrls;

import app.sticker2.StickerDao;

import app.sticker7.StickerRepository;

import app.storage2.PasterStorage;

import cache.autoclean.AutoCleanStickerBean;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import download.DownloadManager2;

import executor.AppExecutors;

import json.JsonUtils;

/**
 * Serves as the sticker repository. Its mutable state (listeners, recommended pages, download
 * manager, face attributes) lives in the single shared instance, so every caller sees the same
 * queue and cache bookkeeping.
 */
public class StickerServiceImpl implements StickerRepository {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile StickerServiceImpl instance = null;
    private final String serviceName = "IStickerService";
    /**
     * Key under which the last online shoot-list response is stored in ACache; the same key is
     * read back by readOnlineStickerCache.
     */
    String onlineStickerKey = "onLineStickerJson";
    /**
     * Returned by readAssetFile when the asset cannot be read, so the JSON parser gets an empty
     * object instead of an exception.
     */
    String emptyJson = "{}";
    /**
     * Created on first use by getDownloadManager. Do not read this field directly, because it
     * stays null until then.
     */
    private MediaCache downloadManager;
    /**
     * Guarded by this object's monitor. It is created lazily and can still be null when
     * notifyListeners runs, in which case nothing is reported.
     */
    private List<StickerStatusListener> listeners;
    private String unzipDir;
    /**
     * Page numbers whose recommend JSON is currently held in ACache, in insertion order.
     * getReplacedRecommendList concatenates pages in this order.
     */
    private List<Integer> recommendPages;
    private FaceAttributeCache faceAttributes;
    /**
     * Forwards every download stage event from the download manager into onDownloadEvent. It is
     * registered once, when the manager is created.
     */
    private CacheListener statusListener = info -> onDownloadEvent(info);
    private StickerDao stickerStore;


    public StickerServiceImpl() {
        // Opens the sticker DAO on construction, so the database provider must be ready before the
        // first getInstance call.
        stickerStore = DatabaseProvider.getInstance().getDatabase().stickerDao();
        // Each archive is unpacked into this directory plus the sticker's md5, so two stickers
        // with the same md5 share one folder.
        unzipDir = PasterStorage.lannetroDir + "stickerUnzip" + File.separator;
    }

    /**
     * Uses double-checked locking: the unsynchronized check keeps later calls cheap, and the
     * second check inside the lock stops two threads from both constructing an instance.
     */
    public static StickerServiceImpl getInstance() {
        if (instance == null) {
            synchronized (StickerServiceImpl.class) {
                if (instance == null) {
                    instance = new StickerServiceImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the download request for one sticker. It returns null when the sticker or its URL is
     * missing. The task asks for md5 checking, range resumption, up to 10 retries and unzipping
     * into unzipDir plus md5. The zip is saved under the app files directory as the sticker name
     * plus ".zip". The cost time already recorded on the sticker is carried over so later timing
     * reports can add to it.
     */
    private DownLoadSource buildDownloadTask(Sticker element, boolean pre) {
        if (element == null || TextUtils.isEmpty(element.getUrl()))
            return null;
        StickerDownUrlInfo downUrlInfo = new StickerDownUrlInfo(element.getUrl());
        downUrlInfo.setStickerId(element.getId());
        downUrlInfo.setReTryCount(10);
        downUrlInfo.setMd5(element.getMd5());
        downUrlInfo.setNeedCheckMd5(true);
        downUrlInfo.setPerLoad(pre);
        downUrlInfo.setNeedRange(true);
        downUrlInfo.setNeedUnzip(true);
        downUrlInfo.setUnzipPath(unzipDir + element.getMd5());
        downUrlInfo.setCostTime(element.getCostTime());
        downUrlInfo.setLocalPath(StorageUtils.getFilesDirectory(VshowApplication.getInstance()).getAbsolutePath() + File.separator + element.getName() + ".zip");
        return downUrlInfo;
    }

    /**
     * Gson needs a TypeToken subclass to keep the generic type
     * RxBaseResponse<StickerRecommendList>. A plain class literal would lose the inner type.
     */
    private RxBaseResponse<StickerRecommendList> parseRecommendList(String data) {
        Type type = new TypeToken<RxBaseResponse<StickerRecommendList>>() {
        }.getType();
        return JsonUtils.fromJson(data, type);
    }

    /**
     * Creates the download manager with one network configuration tagged "sticker" and registers
     * statusListener exactly once, when it is first created.
     */
    private MediaCache getDownloadManager() {
        if (downloadManager == null) {
            NetworkConfig config = new NetworkConfig(SharedHttpClient.getClient(), 1, "sticker");
            downloadManager = new DownloadManager2(config);
            downloadManager.register(statusListener);
        }
        return downloadManager;
    }

    /**
     * Compares canonical paths so that ".." segments and symlinks are resolved first. The entry
     * passes only if it is the destination directory itself or lies beneath it. For example, with
     * destination /a/b, the path /a/b/x passes and /a/bc/x fails, because the check requires the
     * separator after the directory name.
     */
    private void checkZipPath(File file, String dstDir) throws Exception {
        String canonicalDstDirectoryPath = new File(dstDir).getCanonicalPath();
        String destinationEntryPath = file.getCanonicalPath();
        if (!destinationEntryPath.equals(canonicalDstDirectoryPath)
                && !destinationEntryPath.startsWith(canonicalDstDirectoryPath + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", destinationEntryPath));
        }
    }

    /**
     * Maps download manager stages to listener notifications. Stage 0 reports nothing. Stage 1
     * copies the deadline into the task's range and reports a start whose progress is the result
     * code. Stage 2 reports progress. Stage 3 reports success. Any other stage is treated as an
     * error. The request is cast to StickerDownUrlInfo, which holds because every task is built by
     * buildDownloadTask.
     */
    private void onDownloadEvent(RequestTiming info) {
        if (info != null) {
            StickerDownUrlInfo downloadInfo = (StickerDownUrlInfo) info.getRequest();
            switch (info.getStage()) {
                case 0:
                    // nothing to report yet
                    break;
                case 1:
                    // Saving this value on the task lets a later cancel, fail or success status
                    // report it through getCacheLength.
                    downloadInfo.setRange(info.getDeadline());
                    StickerDownloadStatus start = StickerDownloadStatus.getStartInstance(downloadInfo.getStickerId(), downloadInfo.isPerLoad());
                    start.setProgress(info.getResultCode());
                    notifyListeners(start);
                    break;
                case 2:
                    StickerDownloadStatus progress = StickerDownloadStatus.getProgressInstance(downloadInfo.getStickerId(), downloadInfo.isPerLoad(), info.getResultCode());
                    notifyListeners(progress);
                    break;
                case 3:
                    handleDownloadSuccess(downloadInfo);
                    break;
                default:
                    handleDownloadError(info, downloadInfo);
            }
        }
    }

    /**
     * Builds either a cancel or a fail status. Both carry the cached length, the total length and
     * the accumulated cost time. A cancel reports the task's last fail code, while a fail reports
     * the current error code.
     */
    private void handleDownloadError(RequestTiming info, StickerDownUrlInfo downloadInfo) {
        int status = info.getErrorCode();
        // 6000: the download was cancelled
        if (status == 6000) {
            StickerDownloadStatus cancel = StickerDownloadStatus.getCancelInstance(downloadInfo.getStickerId(), downloadInfo.isPerLoad());
            cancel.setFailCode(downloadInfo.getLastFailCode());
            cancel.setRange(downloadInfo.getCacheLength());
            // Cost time is the time since this attempt started plus the time carried over from
            // earlier attempts. For example, 800 ms now and 1200 ms stored gives 2000 ms.
            long currentCostTime = SystemClock.elapsedRealtime() - downloadInfo.getStartTime();
            cancel.setCostTime(currentCostTime + downloadInfo.getCostTime());
            cancel.setLength(downloadInfo.getLength());
            notifyListeners(cancel);
        } else {
            StickerDownloadStatus fail = StickerDownloadStatus.getFailInstance(downloadInfo.getStickerId(), downloadInfo.isPerLoad());
            fail.setFailCode(status);
            fail.setRange(downloadInfo.getCacheLength());
            long currentCostTime = SystemClock.elapsedRealtime() - downloadInfo.getStartTime();
            fail.setCostTime(currentCostTime + downloadInfo.getCostTime());
            fail.setLength(downloadInfo.getLength());
            notifyListeners(fail);
        }
    }

    /**
     * Reports success with the unzip folder as the path. It also looks in that folder for an mp3
     * file to attach as the music path.
     */
    private void handleDownloadSuccess(StickerDownUrlInfo downloadInfo) {
        String path = downloadInfo.getUnzipPath();
        StickerDownloadStatus stickerDownloadStatus = StickerDownloadStatus.getSuccessInstance(downloadInfo.getStickerId(), downloadInfo.isPerLoad(), path);
        stickerDownloadStatus.setRange(downloadInfo.getCacheLength());
        long currentCostTime = SystemClock.elapsedRealtime() - downloadInfo.getStartTime();
        stickerDownloadStatus.setCostTime(currentCostTime + downloadInfo.getCostTime());
        stickerDownloadStatus.setLength(downloadInfo.getLength());
        if (path != null) {
            File downDir = new File(path);
            if (downDir.exists()) {
                String[] files = downDir.list();
                if (files != null) {
                    // Takes the first name ending in "mp3" and then stops. File.list gives no
                    // order guarantee, so with several mp3 files the chosen one is not fixed.
                    for (String f : files) {
                        if (f.endsWith("mp3")) {
                            stickerDownloadStatus.setMusicPath(path + File.separator + f);
                            break;
                        }
                    }
                }
            }
        }
        notifyListeners(stickerDownloadStatus);
    }

    /**
     * Synchronized together with notifyListeners' snapshot step. The contains check stops the same
     * listener from being added twice and then notified twice.
     */
    public synchronized void addListener(StickerStatusListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(StickerStatusListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Unpacks a zip from a file path, or from the app assets when the path has the android_asset
     * prefix, into dstDir. On success the status gets dstDir and download status 3. On failure it
     * gets status 6 and a fail code chosen by exception type: ZipException first, then any other
     * IOException, then everything else.
     */
    public StickerDownloadStatus unzipStickerFile(String srcFile, String dstDir, StickerDownloadStatus status) {
        ZipInputStream inZip = null;
        try {
            // GBK is used to decode entry names, so names stored in that encoding come out
            // readable instead of garbled.
            Charset gbk = Charset.forName("GBK");
            InputStream in;
            if (srcFile.startsWith("file:///android_asset/")) {
                in = VshowApplication.getInstance().getAssets().open(srcFile.substring("file:///android_asset/".length()));
            } else {
                in = new FileInputStream(srcFile);
            }
            inZip = new ZipInputStream(in, gbk);
            ZipEntry zipEntry;
            String szName;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                File dstFile;
                if (zipEntry.isDirectory()) {
                    // Directory entries end with a slash, and this strips that one character
                    // before the path is built.
                    szName = szName.substring(0, szName.length() - 1);
                    dstFile = new File(dstDir + File.separator + szName);
                    try {
                        checkZipPath(dstFile, dstDir);
                    } catch (Exception err) {
                        // Entries that resolve outside dstDir are skipped without any error, and
                        // extraction carries on with the next entry.
                        continue;
                    }
                    dstFile.mkdirs();
                } else {
                    dstFile = new File(dstDir, szName);
                    try {
                        checkZipPath(dstFile, dstDir);
                    } catch (Exception err) {
                        continue;
                    }

                    // Parent folders are created here because a file entry can arrive before its
                    // directory entry, or with no directory entry at all.
                    if (!dstFile.getParentFile().exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        dstFile.getParentFile().mkdirs();
                    }
                    //noinspection ResultOfMethodCallIgnored
                    dstFile.createNewFile();
                    // Copies only the current entry. ZipInputStream signals end of data at each
                    // entry boundary, and getNextEntry then moves on.
                    FileUtil.copyStream(inZip, dstFile);

                    // Entries under __MACOSX are still written to disk but never chosen as music
                    // or config. Among the others, the last matching mp3 or .txt wins.
                    if (!szName.startsWith("__MACOSX")) {
                        if (szName.endsWith("mp3")) {
                            status.setMusicPath(dstFile.getAbsolutePath());
                        }
                        if (szName.endsWith(".txt")) {
                            status.setConfigpath(dstFile.getAbsolutePath());
                        }
                    }
                }
            }
            status.setPath(dstDir);
            status.setDownStatus(3);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ZipException) {
                status.setFailCode(6001);
            } else if (e instanceof IOException) {
                status.setFailCode(6005);
            } else {
                status.setFailCode(6008);
            }
            status.setFailMsg(e.getMessage());
            status.setDownStatus(6);
        } finally {
            try {
                if (inZip != null) {
                    inZip.close();
                }
                File file = new File(srcFile);
                if (file.exists()) {
                    file.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Copies the list while holding the lock, then calls listeners outside it. A listener that
     * adds or removes listeners during its callback therefore cannot break the loop, and the
     * callbacks run without holding the monitor.
     */
    public void notifyListeners(StickerDownloadStatus status) {
        List<StickerStatusListener> snapshot;
        synchronized (this) {
            if (listeners == null) {
                return;
            }
            snapshot = new ArrayList<>(listeners);
        }
        for (StickerStatusListener l : snapshot) {
            l.onStatusChanged(status);
        }
    }

    /**
     * Asks the download manager for tasks related to this sticker's request and marks each
     * returned StickerDownUrlInfo as a non-preload, so later statuses for them report a
     * user-chosen download.
     */
    public List<DownLoadSource> getDownloadTasks(Sticker livingGift) {
        List<DownLoadSource> tasks = getDownloadManager().findRelated(buildDownloadTask(livingGift, false));
        for (DownLoadSource task : tasks) {
            if (task instanceof StickerDownUrlInfo) {
                ((StickerDownUrlInfo) task).setPerLoad(false);
            }
        }
        return tasks;
    }

    @SuppressLint("CheckResult")
    public boolean enqueueStickerDownloads(List<? extends Sticker> list, Sticker current) {
        if (list != null) {
            boolean networkConnect = NetworkUtils2.isNetworkAvailableWithTimeout(VshowApplication.getInstance(), 500L);
            List downloads = new ArrayList();
            for (Sticker item : list) {
                // Only the current sticker is a foreground download; every other one is a preload.
                // For example, with current id 7, item 7 gives pre false and item 8 gives pre
                // true. With no current sticker, everything is a preload.
                boolean pre = current == null || item.getId() != current.getId();
                if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().contains("file:///android_asset/")) {
                    AppExecutors.getInstance().getDefaultExecutor().execute(() -> unzipLocalSticker(item, pre));
                } else {
                    if (!networkConnect) {
                        StickerDownloadStatus fail = StickerDownloadStatus.getFailInstance(item.getId(), pre);
                        fail.setFailCode(6009);
                        notifyListeners(fail);
                        continue;
                    }
                    if (TextUtils.isEmpty(item.getUrl())) {
                        StickerDownloadStatus fail = StickerDownloadStatus.getFailInstance(item.getId(), pre);
                        fail.setFailCode(6013);
                        fail.setFailMsg("" + item.getId());
                        notifyListeners(fail);
                        continue;
                    }
                    Sticker stored = stickerStore.findById(item.id);
                    // already downloaded and unzipped
                    if (stored != null && stored.getDownStatus() == 3) {
                        continue;
                    }
                    // Resets the in-memory item to status 2 and progress 0 before queueing, so a
                    // retry does not show an old progress value.
                    item.setDownStatus(2);
                    item.setProgress(0);
                    // Reuses the stored cost time, because buildDownloadTask copies it from the
                    // item into the task and error or success reports then add the new attempt's
                    // time to it.
                    if (stored != null && stored.getCostTime() > 0) {
                        item.setCostTime(stored.getCostTime());
                    }
                    StickerDownloadStatus down = StickerDownloadStatus.getProgressInstance(item.getId(), pre, 0);
                    notifyListeners(down);
                    downloads.add(buildDownloadTask(item, pre));
                }
            }
            // The whole batch is handed over in one call after the loop. The tasks for the
            // stickers skipped above are simply not part of that batch.
            getDownloadManager().setItems(downloads);
            getDownloadManager().clear();
        }
        return true;
    }

    /**
     * Unpacks a bundled asset sticker into the same md5 folder that downloads use, then notifies
     * listeners with the resulting success or failure status.
     */
    private void unzipLocalSticker(Sticker item, boolean pre) {
        String dstDir = unzipDir + item.getMd5();
        StickerDownloadStatus progress = StickerDownloadStatus.getNewInstance(item.getId(), pre);
        Log.e(serviceName, "UnZipFolder local sticker");
        StickerDownloadStatus status = unzipStickerFile(item.getUrl(), dstDir, progress);
        notifyListeners(status);
    }

    public Observable<RxBaseResponse<StickerListBean>> fetchLatestStickers() {
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/front-chartlet/latest";
        return fetchStickerList(url);
    }

    /**
     * When the device is offline, or the page's JSON is already cached, the page is read from
     * ACache on the io scheduler. Otherwise it is requested from the server with the face
     * attributes. Both paths parse the JSON into a recommend list or give an RxRequestErr(-99).
     */
    public Observable<RxBaseResponse<StickerRecommendList>> getRecommendStickers(int page, int pageSize, boolean refresh) {
        // A call with page 1 and pageSize 0 clears the cached-page record, so that request and the
        // pages after it go to the network instead of being served from cache.
        boolean device = page == 1 && pageSize == 0;
        if (device) {
            clearRecommendPages();
        }
        //请求接口加载数据
        if (!AndroidUtils.isNetworkAvailable() || isRecommendPage(page)) {
            return readRecommendCache(page).subscribeOn(Schedulers.io())
                    .flatMap(data -> handleCachedRecommend(page, data));
        } else {
            String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/front-chartlet/v2/recommend-list?";
            // Face attributes are created lazily and then shared with buildShootRequestJson.
            if (faceAttributes == null) {
                faceAttributes = new FaceAttributeCache();
            }
            RecommendReq recommendReq = new RecommendReq(page, faceAttributes.firstFaceAttribute(),
                    faceAttributes.thirdFaceAttribute(), faceAttributes.secondFaceAttribute(), faceAttributes.fourthFaceAttribute());
            return HttpUtils.getInstance().postJson(url, JsonUtils.toJson(recommendReq)).
                    subscribeOn(Schedulers.io()).flatMap(jsonStr -> handleRecommendResponse(page, jsonStr));
        }
    }

    /**
     * Keeps each page number only once, in the order it was first cached.
     */
    private void addRecommendPage(int page) {
        if (recommendPages == null) {
            recommendPages = new ArrayList<>();
        }
        if (!recommendPages.contains(page)) {
            recommendPages.add(page);
        }
    }

    private void removeRecommendPage(int page) {
        if (recommendPages != null && recommendPages.contains(page)) {
            // The cast to Integer makes this call List.remove(Object). Without it, remove(int)
            // would treat the page as an index.
            recommendPages.remove((Integer) page);
        }
    }

    /**
     * Empties and then drops the list, so isRecommendPage returns false for every page until
     * addRecommendPage runs again.
     */
    private void clearRecommendPages() {
        if (recommendPages != null)
            recommendPages.clear();
        recommendPages = null;
    }

    private boolean isRecommendPage(int page) {
        return recommendPages != null && recommendPages.contains(page);
    }

    public Observable<RxBaseResponse<StickerListBean>> fetchStickerDetailById(int autoId) {
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/front-chartlet/getdetail?auto_id=" + autoId;
        return fetchStickerList(url);
    }

    public Observable<RxBaseResponse<StickerListBean>> fetchStickerDetailByChartletId(String chartletId) {
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/front-chartlet/getdetail?chartlet_id=" + chartletId;
        return fetchStickerList(url);
    }

    @Override
    public Observable<RxBaseResponse> loadStickerPage(int autoId) {
        // Calls the check endpoint for one auto id and parses only the base response envelope,
        // without a typed data payload.
        return HttpUtils.getInstance().get(HostUrls.Companion.getBaseUrl().concat("lannetro/video/front-chartlet/check?auto_id=").concat("" + autoId), 100).subscribeOn(Schedulers.io()).map(StickerServiceImpl::parseBaseResponse);
    }

    private static RxBaseResponse parseBaseResponse(String res) throws Throwable {
        Class<RxBaseResponse> clazz = RxBaseResponse.class;
        return JsonUtils.fromJson(res, clazz);
    }

    /**
     * Shared path for the latest and detail requests. The response is parsed on the io scheduler,
     * a parse failure becomes RxRequestErr(-1), and a successful response then gets its local
     * update times filled in.
     */
    private Observable<RxBaseResponse<StickerListBean>> fetchStickerList(String url) {
        return HttpUtils.getInstance().get(url, 0).
                subscribeOn(Schedulers.io()).flatMap(StickerServiceImpl.this::parseStickerListResponse)
                .map(StickerServiceImpl::fillLocalUpdateTime);
    }

    /**
     * Reads the bundled sticker JSON from assets and parses it into a list of sticker list beans.
     * Both steps run on the subscriber's thread, because no scheduler is set here.
     */
    public Observable<RxBaseResponse<List<StickerListBean>>> loadLocalStickers() {
        return Observable.just("camera_record_sticker/local_sticker2.json")
                .map(StickerServiceImpl.this::readAssetFile)
                .map(this::parseLocalStickerJson);
    }

    @SuppressLint("CheckResult")
    public Observable<LinkedHashMap<Integer, Sticker>> getStickerMap() {
        // Streams the stickers from the database, limited by getCacheLimit, into a LinkedHashMap
        // keyed by id. The map keeps database order, and a repeated id replaces the earlier value
        // without moving its position.
        return Observable.just(stickerStore)
                .flatMap(StickerServiceImpl.this::loadStickersFromStore)
                .collect(LinkedHashMap::new, StickerServiceImpl::putSticker)
                .toObservable();
    }

    @SuppressLint("CheckResult")
    public Observable<List<Sticker>> fetchStickersByCount(final int count) {
        // Queries up to count stickers from the database, and gives an empty list rather than null
        // when the query returns nothing.
        return Observable.just(stickerStore).map(v -> loadStickersByCount(count, v));
    }

    public Observable<String> readRecommendCache(int page) {
        // Runs synchronously on the subscriber's thread. getReplacedRecommendList relies on this,
        // because it reads the results right after subscribing.
        return Observable.just(page).map(StickerServiceImpl::readCachedRecommendList);
    }

    /**
     * Reads the cached online shoot list. When it is missing, unparseable, or carries a non-zero
     * code, the chain falls back to the bundled local sticker list, wrapped as a StickerResponse
     * shoot list.
     */
    public Observable<StickerResponse> fetchOnlineStickers() {
        return Observable.just(onlineStickerKey)
                .map(StickerServiceImpl.this::readOnlineStickerCache)
                .map(StickerServiceImpl.this::parseStickerResponse)
                .flatMap(StickerServiceImpl.this::handleShootListResponse);
    }

    /**
     * Builds the shoot-list request body from the given buffer md5 list and the face attributes,
     * then posts it. A successful response is written to the online cache by
     * parseShootListResponse.
     */
    public Observable<StickerResponse> fetchShootList(JsonElement buffer_md5_list) {
        return Observable.just(buffer_md5_list).map(json -> buildShootRequestJson(buffer_md5_list, json)).
                flatMap(StickerServiceImpl.this::postShootList);
    }

    /**
     * Collects the cached recommend pages; returns null when they match the given list.
     */
    public Observable<StickerRecommendList> getReplacedRecommendList(List<Sticker> list) {
        // With no cached pages recorded, there is nothing to compare, so the result is null.
        if (recommendPages == null) {
            return null;
        }
        List cachedStickers = new ArrayList<>();
        StickerRecommendList[] lastRecommend = {null};
        // Joins every cached page's sticker list in recorded order, and remembers the data object
        // of the last page that parsed. For example, pages [1, 2] with 10 stickers each give 20
        // cached stickers, with page 2's data kept.
        for (Integer page : recommendPages) {
            readRecommendCache(page).subscribe(new Observer<String>() {
                @Override
                public void onNext(String s) {
                    RxBaseResponse response = parseRecommendList(s);
                    if (response != null) {
                        lastRecommend[0] = (StickerRecommendList) response.getData();
                    }
                    if (response != null && response.getData() != null
                            && ((StickerRecommendList) response.getData()).getList() != null) {
                        cachedStickers.addAll(((StickerRecommendList) response.getData()).getList());
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onSubscribe(Disposable d) {
                }
            });
        }
        // Returns null only when the given list is non-empty, has the same size and is equal item
        // by item to the cached stickers. Any difference, or an empty given list, leads on to the
        // replacement.
        int count = list == null ? 0 : list.size();
        int size = cachedStickers.size();
        if (count > 0 && count == size) {
            boolean same = true;
            for (int i = 0; i < count; i++) {
                if (!list.get(i).equals((Sticker) cachedStickers.get(i))) {
                    same = false;
                    break;
                }
            }
            if (same) {
                return null;
            }
        }
        StickerRecommendList recommendList = lastRecommend[0];
        if (recommendList == null) {
            return null;
        }
        // Reuses the last page's data object as the container, flags it for replacement, and swaps
        // its list for the full joined list.
        recommendList.setNeedToReplace(true);
        recommendList.setList(cachedStickers);
        return Observable.just(recommendList);
    }

    /**
     * Stores the raw JSON under the page key and records the page. It also deletes the next page's
     * cache entry and record, so after page 2 is refreshed, page 3 has to be fetched from the
     * network again.
     */
    private ObservableSource handleRecommendResponse(int page, String jsonStr) throws Throwable {
        try {
            RxBaseResponse<StickerRecommendList> recommendList = parseRecommendList(jsonStr);
            if (recommendList != null) {
                ACache aCache = ACache.get(VshowApplication.getInstance());
                aCache.put("sticker_recommend_list" + page, jsonStr);
                addRecommendPage(page);
                aCache.remove("sticker_recommend_list" + (page + 1));
                removeRecommendPage(page + 1);
                return Observable.just(recommendList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.error(new RxRequestErr(-99, "data err"));
    }

    /**
     * Marks a parsed cached page as coming from cache. When the cached text does not parse to a
     * response, the page record is removed, so the next request for that page goes to the network.
     */
    private ObservableSource handleCachedRecommend(int page, String data) throws Throwable {
        try {
            RxBaseResponse<StickerRecommendList> recommendList = parseRecommendList(data);
            if (recommendList != null) {
                recommendList.getData().setCache(true);
                return Observable.just(recommendList);
            } else
                removeRecommendPage(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.error(new RxRequestErr(-99, "data err"));
    }

    /**
     * Turns a null parse result or a parse exception into RxRequestErr(-1) inside the stream,
     * instead of throwing.
     */
    private ObservableSource<RxBaseResponse<StickerListBean>> parseStickerListResponse(String resStr) throws Throwable {
        try {
            Type type = new TypeToken<RxBaseResponse<StickerListBean>>() {
            }.getType();
            RxBaseResponse<StickerListBean> result = JsonUtils.fromJson(resStr, type);
            if (result != null) {
                return Observable.just(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.error(new RxRequestErr(-1, "data err"));
    }

    /**
     * Only responses with code 0 are changed. The parent sticker is copied to the front of a
     * non-empty sub-list, and every entry gets the same timestamp. For example, 3 sub-stickers
     * become 4, all with the same localUpdateTime.
     */
    private static RxBaseResponse<StickerListBean> fillLocalUpdateTime(RxBaseResponse<StickerListBean> response) throws Throwable {
        if (response.getCode() == 0) {
            StickerListBean stickerList = (StickerListBean) response.getData();
            if (stickerList != null) {
                stickerList.localUpdateTime = System.currentTimeMillis();
                List<Sticker> subList = stickerList.getSubStickerBeanList();
                if (subList != null && !subList.isEmpty()) {
                    subList.add(0, stickerList.cloneSticker());
                    for (Sticker item : subList) {
                        item.localUpdateTime = stickerList.localUpdateTime;
                    }
                }
            }
        }
        return response;
    }

    /**
     * Joins the lines without separators, which is fine for JSON. An IOException gives "{}"
     * instead of an error.
     */
    private String readAssetFile(String src) throws Throwable {
        String line;
        try {
            InputStream in = VshowApplication.getInstance().getAssets().open(src);
            StringBuilder buf = new StringBuilder();
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
            try {
                while ((line = bufReader.readLine()) != null) {
                    buf.append(line);
                }
            } finally {
                bufReader.close();
            }
            return buf.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return emptyJson;
        }
    }

    /**
     * A parse exception becomes a response with code -1, so callers get a failure code rather than
     * a stream error.
     */
    private RxBaseResponse parseLocalStickerJson(String resStr) throws Throwable {
        try {
            TypeToken<RxBaseResponse<List<StickerListBean>>> typeToken = new TypeToken<RxBaseResponse<List<StickerListBean>>>() {
            };
            return JsonUtils.fromJsonToken(resStr, typeToken);
        } catch (Exception e) {
            e.printStackTrace();
            RxBaseResponse ret = new RxBaseResponse();
            ret.setCode(-1);
            return ret;
        }
    }

    /**
     * Reads at most getCacheLimit stickers from the database, and emits nothing when the query
     * returns null.
     */
    private ObservableSource<Sticker> loadStickersFromStore(StickerDao dao) throws Throwable {
        int countLimit = getCacheLimit();
        final List<Sticker> stickers = dao.querySubStickers(countLimit);
        if (stickers == null) {
            return Observable.empty();
        } else {
            return Observable.fromIterable(stickers);
        }
    }

    private static List loadStickersByCount(int count, StickerDao v) throws Throwable {
        List<Sticker> stickers = v.querySubStickers(count);
        return stickers == null ? Collections.emptyList() : stickers;
    }

    private int getCacheLimit() {
        AutoCleanStickerBean bean = VsAutoCleanManager.Companion.getInstance().getStorageRule().getSticker();
        // Falls back to 5 when the auto-clean rule has no sticker setting.
        return bean == null ? 5 : bean.getHistoryCount();
    }

    private static void putSticker(LinkedHashMap<Integer, Sticker> map, Sticker sticker) throws Throwable {
        map.put(sticker.getId(), sticker);
    }

    /**
     * Reads the page's ACache entry line by line. Any exception is logged, and whatever was read
     * so far is returned, which may be an empty string. Callers treat text that does not parse as
     * a cache miss.
     */
    private static String readCachedRecommendList(Integer page) throws Throwable {
        StringBuilder buf = new StringBuilder();
        InputStream in = null;
        BufferedReader bufReader = null;
        String line;
        try {
            in = ACache.get(VshowApplication.getInstance()).get("sticker_recommend_list" + page);
            bufReader = new BufferedReader(new InputStreamReader(in));
            while ((line = bufReader.readLine()) != null) {
                buf.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                in.close();
            if (bufReader != null)
                bufReader.close();
        }
        return buf.toString();
    }

    /**
     * Works like readCachedRecommendList but always reads onlineStickerKey; the src argument
     * passed through the chain is not used.
     */
    private String readOnlineStickerCache(String src) throws Throwable {
        String line;
        StringBuilder buf = new StringBuilder();
        InputStream in = null;
        BufferedReader bufReader = null;
        try {
            in = ACache.get(VshowApplication.getInstance()).get(onlineStickerKey);
            bufReader = new BufferedReader(new InputStreamReader(in));
            while ((line = bufReader.readLine()) != null) {
                buf.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                in.close();
            if (bufReader != null) {
                bufReader.close();
            }
        }
        return buf.toString();
    }

    /**
     * Replaces a null or non-zero-code response with a response of code -1, so
     * handleShootListResponse takes the local asset fallback.
     */
    private RxBaseResponse parseStickerResponse(String res) throws Throwable {
        Type type = new TypeToken<RxBaseResponse<StickerResponse>>() {
        }.getType();
        RxBaseResponse response = JsonUtils.fromJson(res, type);
        if (response == null || (response.getCode() != 0)) {
            response = new RxBaseResponse();
            response.setCode(-1);
        }
        return response;
    }

    private ObservableSource handleShootListResponse(RxBaseResponse response) throws Throwable {
        if (response.getCode() == 0) {
            return Observable.just((StickerResponse) response.getData());
        } else {
            return loadLocalStickers().map(StickerServiceImpl::toStickerResponse);
        }
    }

    /**
     * Wraps the local sticker list as the shoot list of a new StickerResponse.
     */
    private static StickerResponse toStickerResponse(RxBaseResponse v) throws Throwable {
        StickerResponse response = new StickerResponse();
        response.setShootList((List) v.getData());
        return response;
    }

    /**
     * Sends the buffer md5 list together with four face attributes under the keys age, boy_prob,
     * attractive and race_color.
     */
    private String buildShootRequestJson(JsonElement buffer_md5_list, JsonElement json) throws Throwable {
        if (faceAttributes == null) {
            faceAttributes = new FaceAttributeCache();
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("buffer_list", buffer_md5_list);
        jsonObject.addProperty("age", faceAttributes.firstFaceAttribute());
        jsonObject.addProperty("boy_prob", faceAttributes.thirdFaceAttribute());
        jsonObject.addProperty("attractive", faceAttributes.secondFaceAttribute());
        jsonObject.addProperty("race_color", faceAttributes.fourthFaceAttribute());
        return jsonObject.toString();
    }

    /**
     * A response with code 0 is emitted as its data, after the raw JSON is written to the online
     * cache whenever its MD5 differs from the value kept under camera_paster_online_list. A
     * non-zero code becomes an error carrying the server message, and a null parse or an exception
     * also becomes an error.
     */
    private ObservableSource parseShootListResponse(String str) throws Throwable {
        try {
            Type type = new TypeToken<RxBaseResponse<StickerResponse>>() {
            }.getType();
            RxBaseResponse<StickerResponse> response = JsonUtils.fromJson(str, type);
            if (response != null) {
                if (response.getCode() == 0) {
                    String newMd5 = MD5Util.getMD5(str);
                    String oldMd5 = AppPreferences.getInstance().getString("camera_paster_online_list", null);
                    if (!TextUtils.equals(newMd5, oldMd5)) {
                        ACache.get(VshowApplication.getInstance()).put(onlineStickerKey, str);
                    }
                    return Observable.just(response.getData());
                }
                return Observable.error(new Throwable(response.getMsg()));
            } else {
                return Observable.error(new Throwable());
            }
        } catch (Exception e) {
            return Observable.error(new Throwable(e.getMessage()));
        }
    }

    /**
     * Posts the prepared JSON to the shoot-list endpoint on the io scheduler, and parses the reply
     * with parseShootListResponse.
     */
    private ObservableSource postShootList(String stringBuilder) throws Throwable {
        return HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "lannetro/video/front-chartlet/v2/shoot-list", stringBuilder).subscribeOn(Schedulers.io()).flatMap(StickerServiceImpl.this::parseShootListResponse);
    }

}
