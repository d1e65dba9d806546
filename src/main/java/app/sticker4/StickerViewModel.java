/*
 * Holds the sticker picker state for the record screen and keeps it in step with a local sticker
 * table and a remote sticker service. That state covers the combined list, shoot and recent lists,
 * user-added and recommended stickers, the selection and download progress, all exposed as
 * LiveData. Lists are built as Rx chains that concat several sources, filter them and drop
 * repeated ids, so the first source holding an id wins. fetchStickerListPage reconciles a server
 * page against the database by deleting removed rows, replacing files whose md5 changed and saving
 * new stickers. Selecting a sticker queues it and its next neighbour for download. Progress
 * arrives through the repository listener, is reported as statistics, and passes through one
 * PublishSubject chain that updates list items on the main thread and persists finished states on
 * the io scheduler.
 */
package app.sticker4;

import logging.Logger2;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerDownUrlInfo;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerListBean;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerRecommendList;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerResponse;
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.StickerServiceImpl;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.expose.camera.bean.StickerDownloadStatus;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.rx.RxBaseObserver;
import com.talriza.chat.net.rx.RxBaseResponse;
import com.talriza.chat.net.rx.RxRequestErr;
import com.talriza.chat.utils.AccountManager;
import com.talriza.chat.utils.CommonUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import app.base.page.PageViewConfig;
import app.database.DatabaseProvider;
import app.download.source.DownLoadSource;
import app.retry.LoopViewModel;
import app.sticker2.StickerDao;
import app.sticker7.StickerRepository;
import app.storage2.PasterStorage;
import de.greenrobot.event.EventBus;
import effect.license.LicenseLiveStore;
import app.data.model.EffectItem;
import executor.AppExecutors;
import json.JsonUtils;
import login3.OneTimeEvent;

/**
 * postResult, used below from background chains, comes from LoopViewModel; everything else that
 * touches LiveData through setValue must run on the main thread.
 */
public class StickerViewModel extends LoopViewModel {
    /**
     * Static, so it is shared by every instance. Null and false both mean no failure report is
     * running; reportInBackground sets it to true until its task ends, onDownloadStatus skips new
     * failure reports meanwhile, and onCleared resets it to null.
     */
    private static Boolean downloading;
    /**
     * One-based page for the recommend request. It is reset to 1 by the refresh paths and by
     * loadRecommendList with offset 0 or less, and advanced only when an answer reports another
     * page.
     */
    private int pageIndex;

    /**
     * Set to true by the constructor, then replaced by the isRefresh flag of each handled page
     * response.
     */
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();

    /**
     * Stickers from the last page response that had no database row for the parent or for one of
     * its subs, keyed by parent id.
     */
    private MutableLiveData<SparseArray<StickerListBean>> sparseStickers = new MutableLiveData<>();
    /**
     * The shoot list of the last page response, with local paths filled in and each parent's clone
     * placed at the front of its own sub list.
     */
    private MutableLiveData<List<StickerListBean>> shootStickers = new MutableLiveData<>();
    /**
     * Result of fetchCacheStickers; it becomes null when that request fails.
     */
    private MutableLiveData<List<Sticker>> cachedStickers = new MutableLiveData<>();
    /**
     * Time of the last handled page response, persisted in the "sp_record_sticker" preferences. A
     * sticker whose localUpdateTime is older counts as stale and is refetched after insertSticker
     * delivers it.
     */
    private long lastRecordTime = 0;
    private MutableLiveData<StickerRecommendList> recommendList = new MutableLiveData<>();
    private MutableLiveData<Sticker> selectedSticker = new MutableLiveData<>();
    /**
     * The sticker last delivered by insertSticker, or the still pending one (possibly null) after
     * that flow fails.
     */
    private MutableLiveData<Sticker> downloadedSticker = new MutableLiveData<>();
    private MutableLiveData<RxRequestErr> requestErrors = new MutableLiveData<>();
    /**
     * Receives each sticker whose download status changed, so observers can redraw one item
     * instead of a whole list.
     */
    private MutableLiveData<Sticker> updatedSticker = new MutableLiveData<>();
    /**
     * Stickers added through addToUserStickers, newest first; collectAllStickers and the list
     * loaders read them.
     */
    private MutableLiveData<List<Sticker>> userStickers = new MutableLiveData<>();
    /**
     * The combined list. loadAllStickers fills it only while it is still empty, while
     * loadStickerEntries replaces it every time.
     */
    private MutableLiveData<List<Sticker>> stickerList = new MutableLiveData<>();
    /**
     * Filled by loadCachedList from the database. Once it is set, recommendObservable reuses it
     * instead of querying again.
     */
    private MutableLiveData<List<Sticker>> recommendedStickers = new MutableLiveData<>();
    /**
     * Result of loadRecentStickers. pendingDownloadObservable waits for that load before reading
     * it.
     */
    private MutableLiveData<List<Sticker>> recentStickers = new MutableLiveData<>();
    private MutableLiveData<Sticker> defaultSticker = new MutableLiveData<>();
    private MutableLiveData<Sticker> pendingSticker = new MutableLiveData<>();
    /**
     * One-time events pairing a chartlet id string with the request error that stopped loading
     * that sticker.
     */
    private MutableLiveData<OneTimeEvent<Pair<String, RxRequestErr>>> downloadErrors = new MutableLiveData<>();
    /**
     * Read once at construction and never reassigned here, so a license change after construction
     * does not affect this instance.
     */
    private boolean stickerEnabled = LicenseLiveStore.Companion.getInstance().isLicensed();
    /**
     * Guards fetchRecommendSticker: a new request starts only when this is null or disposed, and
     * onRecommendLoaded disposes it when an answer arrives.
     */
    private Disposable recommendDisposable;
    /**
     * Guards fetchStickerListPage so only one page request runs; the terminal callbacks dispose it
     * to release the guard.
     */
    private Disposable listDisposable;
    /**
     * Subscription of loadRecentStickers. While it is not disposed, pendingDownloadObservable
     * waits for it to finish.
     */
    private Disposable cacheDisposable;
    /**
     * Subscription of the latest checkAndDownload run. It is disposed when the selection changes
     * so an older check cannot overwrite a newer one.
     */
    private Disposable pendingDisposable;

    /**
     * Created lazily by getStatusSubject; dispatchStatus pushes every download status into it, and
     * onCleared completes it.
     */
    private volatile PublishSubject<StickerDownloadStatus> statusSubject;
    /**
     * The single subscription that drains statusSubject. dispatchStatus rebuilds it when it is
     * null or disposed, for example after an error ended the previous one.
     */
    private volatile Disposable statusDisposable;
    /**
     * Kept in a final field so the same listener instance is passed to addListener and later to
     * removeListener.
     */
    private final StickerRepository.StickerStatusListener stickerListener = this::onDownloadStatus;
    /**
     * Guards fetchRecommend so only one replacement request runs at a time.
     */
    private Disposable recommendListDisposable;
    /**
     * Stays -1 until setSourceTypeValue or onPageVisible stores a record type.
     */
    private int sourceType = -1;
    /**
     * The previous status, used by onDownloadStatus to drop repeated progress events.
     */
    private StickerDownloadStatus lastStatus;
    /**
     * Statistics page session. setStatsSession accepts only the first non-null value until
     * clearStickerListener sets it back to null.
     */
    private PageViewConfig statsSession;
    /**
     * Channel id, title and icon are stored together; the getters return the title or icon only
     * for the same id.
     */
    private int channelId;
    private String channelTitle;
    private String channelIcon;
    /**
     * Sticker handed to insertSticker while its lookup is pending; it is volatile because io
     * threads and the main thread both read and write it. handleStickerResponse may swap it for
     * the equal server object when it has no url.
     */
    private volatile Sticker insertedSticker;

    StickerDao stickerDao;
    StickerServiceImpl stickerRepository;

    /**
     * Pairs one download status with every known sticker whose id matches it; buildDownloadFlow
     * creates it through zip.
     */
    private static class StickerBatch {
        StickerDownloadStatus status;
        List<? extends Sticker> stickers;

        public StickerBatch(StickerDownloadStatus status, List<? extends Sticker> stickers) {
            this.status = status;
            this.stickers = stickers;
        }
    }

    /**
     * Must run on the main thread, because it calls setValue on LiveData. The listener is
     * registered before loadRecentStickers starts, and loadLastTime reads the stored sync time
     * that isStale compares against.
     */
    @SuppressLint("CheckResult")
    public StickerViewModel() {
        channelId = 0;
        channelTitle = null;
        channelIcon = null;
        stickerDao = DatabaseProvider.getInstance().getDatabase().stickerDao();
        stickerRepository = StickerServiceImpl.getInstance();
        pageIndex = 1;
        stickerRepository.addListener(stickerListener);
        recommendDisposable = null;
        recommendListDisposable = null;
        sourceType = -1;
        shootStickers.setValue(null);
        loading.setValue(true);
        loadRecentStickers();
        loadLastTime();
    }

    /**
     * Returns 0 when nothing is stored; with 0 no sticker with a non-negative localUpdateTime
     * counts as stale.
     */
    private void loadLastTime() {
        lastRecordTime = AccountManager.getInstance().getPreferences("sp_record_sticker").getLong("lastTime", 0);
    }

    /**
     * Builds a download statistics event from the status: fail code, preload flag as "1" or "0",
     * cost time, range, and the bytes left as length minus range. For example, length 1000 and
     * range 400 give a buffer_count of 600.
     */
    private void reportDownloadEvent(final StickerDownloadStatus status, final int chartletId, final String logParentStickerId) {
        Event1Min event = StatisticsManager.getInstance().createEventForType(200099, getStatsSession());
        event.item_id = chartletId + "";
        event.item_type = logParentStickerId;
        event.extra_1 = String.valueOf(status.getFailCode());
        event.extra_2 = status.isPerLoad() ? "1" : "0";
        event.counter = status.getCostTime();
        event.buffer_time = status.getRange();
        event.buffer_count = (int) (status.getLength() - status.getRange());
        StatisticsManager.getInstance().reportEvent(event, false);
    }

    private void reportStatus(StickerDownloadStatus status, int chartletId, String logParentStickerId) {
        reportDownloadEvent(status, chartletId, logParentStickerId);
    }

    /**
     * Sends a statistics event only for statuses 3, 4, 5 and 6, tagging them "0", "2", "1" and
     * "3"; every other status sends nothing.
     */
    private void reportStatusEvent(final StickerDownloadStatus status) {
        final int chartletId = status.getChartletId();
        switch (status.getDownStatus()) {
            case 3:
                reportStatus(status, chartletId, "0");
                break;
            case 4:
                reportStatus(status, chartletId, "2");
                break;
            case 5:
                reportStatus(status, chartletId, "1");
                break;
            case 6:
                reportStatus(status, chartletId, "3");
                break;
        }
    }

    /**
     * Null counts as fresh; otherwise the sticker is stale when its localUpdateTime is earlier
     * than the last page response time.
     */
    private boolean isStale(final Sticker model) {
        return model == null ? false :
                model.localUpdateTime < lastRecordTime;
    }

    /**
     * Asks the server for the sticker's current detail, by numeric id when it is non-zero and
     * otherwise by chartlet id, on a new thread. A changed md5 replaces the stored row and removes
     * the old files; an equal md5 only refreshes the local update time.
     */
    private void updateStickerFromServer(final Sticker model) {
        if (!stickerEnabled) {
            LogUtils.debug("updateStickerDataFromSystem  stickerEnable:false");
            return;
        }
        if (model == null) return;
        (model.getId() != 0 ?
                stickerRepository.fetchStickerDetailById(model.getId()) :
                stickerRepository.fetchStickerDetailByChartletId(model.getChartletId()))
                .observeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<RxBaseResponse<StickerListBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RxBaseResponse<StickerListBean> response) {
                        if (response.getCode() == 0) {
                            StickerListBean data = response.getData();
                            if (data != null) {
                                if (!TextUtils.equals(data.md5, model.md5)) {
                                    //md5变化，删除旧文件并保存新数据
                                    model.status = -2;
                                    // The status is set to -2 before this call because
                                    // deleteStickerFiles turns a status of 0 into -1, so without
                                    // it the old row would read as removed instead of as needing
                                    // an update.
                                    deleteStickerFiles(model);
                                    data.localUpdateTime = System.currentTimeMillis();
                                    List<Sticker> subStickers = data.getSubStickerBeanList();
                                    if (subStickers != null && !subStickers.isEmpty()) {
                                        // The parent's clone goes to the front of its own sub
                                        // list, and all subs share the parent's new timestamp so
                                        // none of them counts as stale on its own.
                                        subStickers.add(0, data.cloneSticker());
                                        for (Sticker sub : subStickers) {
                                            sub.localUpdateTime = data.localUpdateTime;
                                        }
                                    }
                                    stickerDao.insertOrUpdateAll(Collections.singletonList(data));
                                } else {
                                    // Same md5: the files stay, and only the timestamp moves
                                    // forward so isStale stops matching this sticker.
                                    model.localUpdateTime = System.currentTimeMillis();
                                    stickerDao.insertOrUpdateAll(Collections.singletonList(model));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof RxRequestErr) {
                            // Only request errors reach downloadErrors, keyed by the chartlet id;
                            // other failures are dropped.
                            postResult(new OneTimeEvent<>(new Pair<>(model.getChartletId(), (RxRequestErr) e)), downloadErrors);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The flag is raised before the task is submitted so status events arriving meanwhile skip
     * their own failure reports. The list snapshot is taken on the calling thread, and the task
     * clears the flag in finally even if reporting throws.
     */
    private void reportInBackground(final StickerDownloadStatus status, final int chartletId, final String logParentStickerId) {
        downloading = true;
        final List<Sticker> list = stickerList.getValue();
        AppExecutors.getInstance().getFixedExecutor().submit(() -> {
            try {
                reportDownloadFailure(status, chartletId, logParentStickerId, findStickerById(chartletId, list));
            } finally {
                downloading = false;
            }
        });
    }

    /**
     * Builds the failure statistics event. A failure message longer than 256 characters is cut to
     * its first 256; a 300-character message keeps characters 0 to 255.
     */
    private void reportDownloadFailure(final StickerDownloadStatus status,
                                       final int chartletId,
                                       final String logParentStickerId,
                                       final Sticker sticker) {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100172, getStatsSession());
        event.item_type = logParentStickerId;
        event.item_id = chartletId + "";
        event.extra_1 = String.valueOf(status.getFailCode());
        String message = status.getFailMsg();
        if (message != null) {
            event.extra_2 = message.length() > 256 ? message.substring(0, 256) : message;
        }

        event.delay_time = status.getCostTime();
        event.buffer_time = status.getRange();
        if (sticker != null) {
            event.rec_id   = sticker.rec_id;
            event.alg      = sticker.alg;
            event.activity_id = sticker.logRecId;
            event.duet_id = sticker.logAlg;
            // When the sticker is found, the recommendation fields are copied from it and extra_2
            // is replaced by the parent sticker id.
            event.extra_2 = sticker.getLogParentStickerId();
        }
        StatisticsManager.getInstance().reportEvent(event, false);
    }

    /**
     * @param id   贴纸id
     * @param list 贴纸列表
     * @return 贴纸
     */
    private Sticker findStickerById(int id, final List<Sticker> list) {
        // Searches depth-first, in list order, comparing absolute ids, so id -5 matches a sticker
        // with id 5 and the other way round.
        if (list == null || list.isEmpty()) return null;
        for (final Sticker sticker : list) {
            if (Math.abs(id) == Math.abs(sticker.id)) {
                return sticker;
            }
            //查找子贴纸
            final List<Sticker> subStickers = sticker.getSubStickerBeanList();
            if (subStickers != null && !subStickers.isEmpty()) {
                Sticker subSticker = findStickerById(id, subStickers);
                if (subSticker != null) return subSticker;
            }
        }
        return null;
    }

    /**
     * Collects the selected sticker and its next neighbour, fills them from the database, keeps
     * those without a local path that are not already queued, and enqueues them. The selection is
     * published in both callbacks, so selectedSticker changes only after this asynchronous check
     * ends.
     */
    private void checkAndDownload(Sticker selected, List<DownLoadSource> downloadTasks) {
        if (!stickerEnabled) {
            LogUtils.debug("checkToDownLoadSticker  stickerEnable:false");
            return;
        }
        // The work runs on io because fillFromLocal and the special-sticker lookup read the
        // database; the result comes back on the main thread because selectedSticker is set with
        // setValue.
        Observable.just(selected)
                //查找需要下载的贴纸
                .flatMap(this::findNextObservable)
                //处理特殊贴纸
                .flatMap(this::checkSpecialSticker)
                //填充基本信息
                .map(this::fillFromLocal)
                //过滤已经下载的贴纸
                .filter(StickerViewModel::isNotPath)
                //过滤当前下载队列中有的任务
                .filter(sticker -> isNotInDownloadList(downloadTasks, sticker))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Sticker>>() {

                    @Override
                    public void onSuccess(List<Sticker> stickers) {
                        // The queue receives the selected sticker as its current choice along with
                        // the list, which may be empty when everything is already downloaded or
                        // queued.
                        stickerRepository.enqueueStickerDownloads(stickers, selected);
                        selectedSticker.setValue(selected);
                        disposeCurrentDownload();
                    }

                    @Override
                    public void onError(Throwable e) {
                        selectedSticker.setValue(selected);
                        disposeCurrentDownload();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that selectSticker can cancel this check when the user picks
                        // another sticker before it ends.
                        pendingDisposable = d;
                    }
                });
    }


    /**
     * Every status goes through one long-lived chain. Matching stickers are found on the single
     * scheduler, which keeps the order of events; they are updated on the main thread, where the
     * UI lists live; and they are written to the database on io.
     */
    private void dispatchStatus(final StickerDownloadStatus status) {
        PublishSubject<StickerDownloadStatus> subject = getStatusSubject();
        if (statusDisposable == null || statusDisposable.isDisposed()) {
            // The chain is built on the first status or again after an error disposed it; the
            // subject itself stays open, so later statuses still arrive.
            statusDisposable = subject.observeOn(Schedulers.single())
                    //构建下载对象
                    .flatMap(this :: buildDownloadFlow)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(this :: applyDownloadResult)
                    .observeOn(Schedulers.io())
                    //向数据库插入
                    .subscribe(this :: preDownloadSticker, LogUtils :: reportThrowable);
        }
        // Emitted after the subscription exists, because a PublishSubject does not replay earlier
        // items to late subscribers.
        subject.onNext(status);
    }

    /**
     * Creates the subject on first use and returns the same one afterwards.
     */
    private PublishSubject<StickerDownloadStatus> getStatusSubject() {
        if (statusSubject == null) {
            synchronized (this) {
                statusSubject = PublishSubject.create();
            }
        }
        return statusSubject;
    }

    /**
     * Runs the upstream on io and delivers results on the main thread; schedulerTransformer wraps
     * this for compose.
     */
    private static <T> ObservableSource<T> applySchedulers(Observable<T> upstream) {
        return upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the pending inserted sticker as it is at call time, or nothing.
     */
    Observable<Sticker> currentStickerObservable() {
        return insertedSticker == null ? Observable.empty() : Observable.just(insertedSticker);
    }

    /**
     * When loadRecentStickers has not started or has already finished, the recent list is read at
     * once. Otherwise an io thread waits for that load to end, so the combined list does not miss
     * the recent stickers.
     */
    Observable<Sticker> pendingDownloadObservable() {
        if (!stickerEnabled) {
            return Observable.empty();
        }
        if (cacheDisposable == null || cacheDisposable.isDisposed()) {
            return getRecentStickers();
        }
        return Observable.just(cacheDisposable)
                .observeOn(Schedulers.io())
                .flatMap(this :: waitDisposed);
    }

    /**
     * Blocks the io thread it runs on, checking every 20 ms, and reads the recent list once the
     * load's subscription reports disposed.
     */
    private ObservableSource<Sticker> waitDisposed(Disposable d) throws java.lang.Throwable {
        while (!d.isDisposed()) {
            Thread.sleep(20);
        }
        return getRecentStickers();
    }

    /**
     * Emits a snapshot of the user-added stickers taken at call time, on io.
     */
    Observable<Sticker> userStickerObservable() {
        if (!stickerEnabled) {
            return Observable.empty();
        }
        List<Sticker> list = userStickers.getValue();
        if (list == null) return Observable.empty();
        return Observable.fromIterable(list).subscribeOn(Schedulers.io());
    }

    /**
     * Uses the cached recommended list when it is set. Otherwise it passes 5 to the database
     * sub-sticker query, which also stores the result. Both paths sort with Long.compare on use
     * time, smaller values first.
     */
    Observable<Sticker> recommendObservable() {
        if (!stickerEnabled) {
            return Observable.empty();
        }
        List<Sticker> list = recommendedStickers.getValue();
        if (list != null) {
            return Observable.fromIterable(list)
                    .sorted(StickerViewModel :: compareByUseTime);
        }
        return Observable.just(5)
                .flatMap(this :: loadCachedList)
                .sorted(StickerViewModel :: compareByUseTimeDesc)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Emits the current shoot list, the server's page, rather than the recentStickers value.
     */
    Observable<? extends Sticker> getRecentStickersObservable() {
        if (!stickerEnabled) {
            return Observable.empty();
        }
        List<StickerListBean> list = shootStickers.getValue();
        if (list == null) return Observable.empty();
        return Observable.fromIterable(list).subscribeOn(Schedulers.io());
    }

    /**
     * Cancels a running checkAndDownload, so its callbacks never fire and cannot overwrite a newer
     * selection.
     */
    private void disposeCurrentDownload() {
        if (pendingDisposable != null && !pendingDisposable.isDisposed()) {
            pendingDisposable.dispose();
            pendingDisposable = null;
        }
    }

    /**
     * Returns a new list built from every place a sticker object may live: the combined list, or
     * the shoot list and default sticker when the combined list is not set yet, plus the user
     * stickers and either the inserted or the last downloaded sticker. The same sticker may appear
     * more than once.
     */
    private List<Sticker> collectAllStickers() {
        List<Sticker> allStickers = stickerList.getValue();
        if (allStickers == null) {
            allStickers = new ArrayList<>();
            if (shootStickers.getValue() != null) allStickers.addAll(shootStickers.getValue());
            if (defaultSticker.getValue() != null) allStickers.add(defaultSticker.getValue());
        } else {
            // Copied so the adds below do not change the list held by stickerList.
            allStickers = new ArrayList<>(allStickers);
        }
        List<Sticker> chartletList = userStickers.getValue();
        if (chartletList != null) allStickers.addAll(chartletList);
        // The inserted sticker takes precedence; the downloaded one is added only when no
        // insertion is pending.
        if (insertedSticker != null) {
            allStickers.add(insertedSticker);
        } else {
            Sticker downloaded = downloadedSticker.getValue();
            if (downloaded != null) allStickers.add(downloaded);
        }
        return allStickers;
    }

    /**
     * Expands each sticker into itself followed by its subs and keeps those whose numeric id
     * equals the status's chartlet id, so every copy of a sticker across the lists gets the new
     * status.
     */
    private Observable<List<Sticker>> downloadAll(StickerDownloadStatus status, List<? extends Sticker> allStickers) {
        return Observable.fromIterable(allStickers)
                //展开 -- 获取子贴纸
                .flatMap(StickerViewModel :: expandSubStickers)
                //匹配chartletId
                .filter(element -> matchesChartletId(status, element))
                //转换Sticker
                .map(StickerViewModel :: identity)
                .toList().toObservable();
    }

    /**
     * Runs on the single scheduler. It reads the LiveData values with getValue, which is allowed
     * off the main thread, and pairs the status with the matching stickers.
     */
    private ObservableSource<StickerBatch> buildDownloadFlow(StickerDownloadStatus status) throws java.lang.Throwable {
        List<Sticker> allStickers = collectAllStickers();
        return Observable.zip(
                Observable.just(status),
                downloadAll(status, allStickers),
                StickerBatch::new);
    }

    /**
     * Applies the status to every match and emits one of them for the database step. When the
     * first match equals the selected sticker, the selected instance is updated and emitted
     * instead, so the object the UI holds as the selection also carries the status.
     */
    private ObservableSource<Sticker> applyDownloadResult(StickerBatch result) throws java.lang.Throwable {
        List<? extends Sticker> downloads = result.stickers;
        if (downloads.size() > 0) {
            Sticker selected = selectedSticker.getValue();
            StickerDownloadStatus status = result.status;
            for (Sticker sticker : downloads) {
                sticker.updateDownloadStatus(status);
            }
            Sticker sticker = downloads.get(0);
            if (selected != null && sticker.equals(selected)) {
                selected.updateDownloadStatus(status);
                sticker = selected;
            }
            updateSticker(sticker);
            return Observable.just(sticker);
        } else {
            // With no match nothing is emitted, so preDownloadSticker is not called for statuses
            // of stickers no list knows.
            return Observable.empty();
        }
    }

    private void updateSticker(Sticker sticker) {
        postResult(sticker, updatedSticker);
    }

    public void preDownloadStickers(List<Sticker> stickers) {
        if (!stickerEnabled) {
            LogUtils.debug("perDownloadSticker  stickerEnable:false");
            return;
        }
        stickerRepository.enqueueStickerDownloads(stickers, selectedSticker.getValue());
    }

    /**
     * Writes the sticker only for statuses 3, 4, 5 and 6; other statuses change the in-memory
     * copies but not the table.
     */
    private void preDownloadSticker(Sticker sticker) throws java.lang.Throwable {
        if (sticker.getDownStatus() == 3
                || sticker.getDownStatus() == 4
                || sticker.getDownStatus() == 5
                || sticker.getDownStatus() == 6) {
            stickerDao.insertOrUpdateAll(Collections.singletonList(sticker));
            Logger2.INSTANCE.info("StickerViewModel", "Sticker preDownload success id= " + sticker.id);
        }
    }

    /**
     * Handles every status the repository reports: statistics first, then a failure report when
     * needed, then the update of the in-memory lists.
     */
    private void onDownloadStatus(StickerDownloadStatus status) {
        reportStatusEvent(status);
        // Preload statuses and statuses that arrive while another failure report runs are not
        // reported as failures.
        if (!status.isPerLoad() && (downloading == null || !downloading)) {
            int chartletId = status.getChartletId();
            switch (status.getDownStatus()) {
                case 3:
                    break;
                case 4:
                    reportInBackground(status, chartletId, "1");
                    break;
                case 5:
                    reportInBackground(status, chartletId, "2");
                    break;
                case 6:
                    reportInBackground(status, chartletId, "3");
                    break;
            }
        }
        //下载中且进度未变化时不重复分发
        if (status.getDownStatus() != 2
                || lastStatus == null
                || lastStatus.getChartletId() != status.getChartletId()
                || status.getProgress() != lastStatus.getProgress()) {
            // A status 2 is dispatched only when the chartlet or its progress changed. For
            // example, two events for id 7 at progress 40 dispatch once, and a following event at
            // 41 dispatches again; every other status is always dispatched.
            dispatchStatus(status);
        }
        // Updated even when the dispatch was skipped, so the next comparison uses the latest
        // event.
        lastStatus = status;
    }

    public LiveData<List<Sticker>> getStickerList() {
        return stickerList;
    }

    /**
     * Concatenates the sources in priority order: recommended, inserted, user-added, recent
     * (waiting for its load if needed) and the placeholder. distinct keeps the first item per id,
     * so an id present in several sources takes its object from the earliest one.
     */
    @SuppressLint("CheckResult")
    public void loadAllStickers() {
        if (!stickerEnabled) {
            return;
        }
        recommendObservable()
                .concatWith(currentStickerObservable())
                .concatWith(userStickerObservable())
                .concatWith(pendingDownloadObservable())
                .concatWith(createPlaceholderSticker())
                .filter(CommonUtils :: isValidSticker)
                .distinct(Sticker :: getId)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this :: setStickerList);
    }

    /**
     * Only the first result is stored; once the list holds a value, later loadAllStickers results
     * are discarded.
     */
    private void setStickerList(List<Sticker> stickers) throws java.lang.Throwable {
        if (stickerList.getValue() == null) {
            stickerList.setValue(stickers);
        }
    }


    /**
     * Resolves a sticker handed in from elsewhere: database row by chartlet id or id, then the
     * repository's local list, then the recent list, checking subs too and keeping the first equal
     * item. When none is found it asks the server, and it finally fills path and music data from
     * the database. The result is selected and queued for download when nothing else was selected
     * meanwhile.
     */
    @SuppressLint("CheckResult")
    public void insertSticker(final Sticker model) {
        if (!stickerEnabled) {
            LogUtils.debug("insertStickerFromOtherPage  stickerEnable:false");
            return;
        }
        // Stored before the lookup starts so retryPendingSticker, collectAllStickers and
        // handleStickerResponse can see the pending sticker while the chain runs.
        insertedSticker = model;
        // The position of subscribeOn does not matter: the upstream runs on io, and observeOn
        // moves onNext and onError to the main thread for the setValue calls.
        resolveSticker(model)
                .concatWith(fetchStickerDetail(model))
                .concatWith(pendingDownloadObservable())
                .flatMap(StickerViewModel :: flattenSubStickers)
                .filter(element -> isSameAsSticker(model, element))
                .take(1)
                .toList()
                .toObservable()
                .flatMap(list -> fetchIfMissing(model, list))
                .map(this :: fillMusicInfo)
                // 确保UI在主线程更新
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Sticker>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(final Sticker downloaded) {
                        // A selection made while the lookup ran wins; only when nothing is
                        // selected, or the same sticker is, does the result become the selection.
                        Sticker selected = selectedSticker.getValue();
                        if (selected == null || selected.equals(downloaded)) {
                            if (TextUtils.isEmpty(downloaded.getPath())) {
                                final List<DownLoadSource> tasks = stickerRepository.getDownloadTasks(downloaded);
                                // Enqueues only when the download queue does not already start
                                // with this sticker, which avoids adding it twice.
                                if (tasks == null || tasks.isEmpty() || tasks.get(0).getId() != downloaded.getId()) {
                                    final List<Sticker> toDownload = new ArrayList<>();
                                    toDownload.add(downloaded);
                                    stickerRepository.enqueueStickerDownloads(toDownload, selectedSticker.getValue());
                                }
                            }
                            selectSticker(downloaded);
                        }

                        // The insertion is finished, so it is cleared before publishing;
                        // collectAllStickers then uses downloadedSticker instead.
                        insertedSticker = null;
                        downloadedSticker.setValue(downloaded);
                        // A sticker older than the last page response is checked against the
                        // server for a newer md5.
                        if (isStale(downloaded)) {
                            updateStickerFromServer(downloaded);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // For these four error codes the pending insertion is dropped and an error
                        // event is posted. Every request error is also published through
                        // requestErrors.
                        if (e instanceof RxRequestErr) {
                            RxRequestErr err = (RxRequestErr) e;
                            int code = err.getCode();
                            if (code == 210403 || code == 210402 || code == 210405 || code == 210401) {
                                final Sticker current = selectedSticker.getValue();
                                final Sticker pending = insertedSticker;
                                insertedSticker = null;
                                if (model != null) {
                                    // Falls back to the numeric id as text when the chartlet id is
                                    // empty; for example, an empty chartlet id and id 42 give
                                    // "42".
                                    String chartletId = TextUtils.isEmpty(model.getChartletId()) ? "" + model.id : model.getChartletId();
                                    postResult(new OneTimeEvent<>(new Pair<>(chartletId, err)), downloadErrors);
                                }
                                if (current != null && current.equals(pending)) {
                                    // insertedSticker was set to null just above, so this call
                                    // clears the selection when the failed sticker was the
                                    // selected one.
                                    selectSticker(insertedSticker);
                                }
                            }
                            requestErrors.setValue(err);
                        }
                        // For other errors the pending sticker stays and is still selected when
                        // nothing else was chosen; downloadedSticker receives it, or null when it
                        // was cleared above.
                        final Sticker current = selectedSticker.getValue();
                        if ((current == null || current.equals(insertedSticker))
                                && insertedSticker != null) {
                            selectSticker(insertedSticker);
                        }
                        downloadedSticker.setValue(insertedSticker);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * An empty local search falls back to the server, by id when it is non-zero and otherwise by
     * chartlet id, taking the response data without checking the code; a hit uses the first local
     * item.
     */
    private ObservableSource<Sticker> fetchIfMissing(Sticker model, List<Sticker> list) throws java.lang.Throwable {
        return list.isEmpty() ? (model.getId() != 0 ?
                stickerRepository.fetchStickerDetailById(model.getId()) :
                stickerRepository.fetchStickerDetailByChartletId(model.getChartletId())
        ).compose(schedulerTransformer())
                .flatMap(StickerViewModel :: extractSticker)
                : Observable.just(list.get(0));
    }

    /**
     * Only a sticker without a local path is filled. It takes the stored row's path, music id and
     * music path, and the stored icon when that is not empty.
     */
    private Sticker fillMusicInfo(Sticker sticker) throws java.lang.Throwable {
        if (TextUtils.isEmpty(sticker.getPath())) {
            final Sticker target = stickerDao.findById(sticker.getId());
            if (target != null) {
                if (!TextUtils.isEmpty(target.getIcon())) {
                    sticker.setIcon(target.getIcon());
                }
                sticker.setPath(target.getPath());
                sticker.setMusicId(target.getMusicId());
                sticker.setMusicPath(target.getMusicPath());
            }
        }
        return sticker;
    }

    /**
     * Selects a sticker, reusing the instance already in the combined list, either at top level or
     * in a sub list, so the selection refers to the object the list shows. An unknown sticker is
     * first put at the front of the user-added list.
     */
    public void addToUserStickers(Sticker sticker) {
        if (!stickerEnabled) return;
        List<Sticker> stickers = stickerList.getValue();
        boolean notFind = stickers == null || stickers.isEmpty();
        if (!notFind) {
            int index = -1;
            for (int i = 0, size = stickers.size(); i < size; i++) {
                final Sticker sub = stickers.get(i);
                if (sub.getId() == sticker.getId()) {
                    index = i;
                    sticker = sub;
                    break;
                }
                List<Sticker> subStickers = sub.getSubStickerBeanList();
                if (subStickers == null || subStickers.isEmpty()) continue;
                for (final Sticker subSub : subStickers) {
                    if (subSub.getId() == sticker.getId()) {
                        index = i;
                        sticker = subSub;
                        break;
                    }
                }
            }
            notFind = index == -1;
        }
        // Not in the combined list: prepended to the user list, which may be created here.
        if (notFind) {
            //作为用列表的第一位
            List<Sticker> lists = userStickers.getValue();
            if (lists == null) lists = new ArrayList<>();
            lists.add(0, sticker);
            userStickers.setValue(lists);
        }
        selectSticker(sticker);
    }



    /**
     * Applies a sticker's removal or update to every list and single value that may hold it.
     * Status -1 drops it, status -2 replaces it with the stored row, and any other status keeps it
     * with its path and download status cleared.
     */
    public void refreshAllLists(Sticker target) {
        refreshListItems(target, stickerList);
        refreshStickerBeans(target, shootStickers);

        refreshListItems(target, userStickers);
        refreshListItems(target, recommendedStickers);

        refreshSelected(target, selectedSticker);
        refreshSelected(target, defaultSticker);
        refreshSelected(target, downloadedSticker);
    }

    /**
     * Rebuilds the shoot list with matches cleared. Status -1 drops the match, status -2 swaps in
     * the stored row (or drops it when none exists), and other statuses keep it.
     */
    private void refreshStickerBeans(Sticker target, MutableLiveData<List<StickerListBean>> select) {
        List<StickerListBean> beans = select.getValue();
        if (beans != null && !beans.isEmpty()) {
            List<StickerListBean> newTarget = new ArrayList<>();
            for (StickerListBean bean : beans) {
                if (target.equals(bean)) {
                    bean.setPath(null);
                    bean.setDownStatus(0);
                    bean.status = target.status;
                    // Status -1 is the removed mark set by removeSticker and deleteStickerFiles,
                    // so the match is left out of the new list.
                    if (target.status == -1) {
                    } else if (target.status == -2) {
                        //需要更新
                        Sticker storedSticker = stickerDao != null ? stickerDao.findById(bean.id) : null;
                        if (storedSticker != null) {
                            // The row is a plain Sticker; a copy of it as a list bean takes the slot.
                            newTarget.add(JsonUtils.fromJson(JsonUtils.toJson(storedSticker), StickerListBean.class));
                        }
                    } else {
                        newTarget.add(bean);
                    }
                } else {
                    newTarget.add(bean);
                }
            }
            postResult(newTarget, select);
        }
    }

    /**
     * For a single value: status -1 posts null, status -2 posts the stored row, or leaves the
     * cleared object when no row exists, and any other status reposts the same object so observers
     * see the cleared path.
     */
    private void refreshSelected(Sticker target, MutableLiveData<Sticker> select) {
        Sticker sticker = select.getValue();
        if (sticker != null && target.equals(sticker)) {
            sticker.setPath(null);
            sticker.setDownStatus(0);
            if (target.status == -1) {
                select.postValue(null);
            } else if (target.status == -2) {
                //需要更新
                final Sticker storedSticker = stickerDao != null ? stickerDao.findById(sticker.id) : null;
                if (storedSticker != null) {
                    postResult(storedSticker, select);
                }
            } else {
                postResult(sticker, select);
            }
        }
    }

    /**
     * Same rules as refreshStickerBeans for plain sticker lists; the new list is posted so
     * observers get a fresh instance.
     */
    private void refreshListItems(Sticker target, MutableLiveData<List<Sticker>> select) {
        List<Sticker> beans = select.getValue();
        if (beans == null || beans.isEmpty()) return;
        List<Sticker> newBeans = new ArrayList<>();
        for (Sticker bean : beans) {
            if (target.equals(bean)) {
                bean.setPath(null);
                bean.setDownStatus(0);
                bean.status = target.status;
                // Status -1 leaves the match out, removing it from this list.
                if (target.status == -1) {
                } else if (target.status == -2) {
                    //需要更新
                    Sticker storedSticker = stickerDao != null ? stickerDao.findById(bean.id) : null;
                    if (storedSticker != null) {
                        newBeans.add(storedSticker);
                    }
                } else {
                    newBeans.add(bean);
                }
            } else {
                newBeans.add(bean);
            }
        }
        postResult(newBeans, select);
    }

    /**
     * Loads the server's shoot list once at construction, resolves special stickers and sub
     * stickers, and puts each parent's clone at the front of its subs. The result goes to
     * recentStickers on the main thread.
     */
    @SuppressLint("CheckResult")
    private void loadRecentStickers() {
        if (!stickerEnabled) return;
        stickerRepository.fetchOnlineStickers()
                //转换为 Sticker
                .flatMap(StickerViewModel :: getShootList)
                //处理特殊贴纸
                .flatMap(this :: checkSpecialSticker)
                //补充贴纸信息
                .flatMap(this :: loadSubStickers)
                //拼上自己
                .map(StickerViewModel :: addSelfSticker)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Sticker>>() {
                    @Override
                    public void onSuccess(List<Sticker> t) {
                        recentStickers.setValue(t);
                        // Disposed explicitly in both callbacks so pendingDownloadObservable and
                        // waitDisposed see the load as finished.
                        if (!cacheDisposable.isDisposed()) {
                            cacheDisposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!cacheDisposable.isDisposed()) {
                            cacheDisposable.dispose();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        cacheDisposable = d;
                    }
                });
    }


    public LiveData<Sticker> getSelectedSticker() {
        return selectedSticker;
    }

    /**
     * Only the first non-null session is kept, so a later page cannot replace the one used for
     * statistics.
     */
    public void setStatsSession(PageViewConfig statsSession) {
        if (statsSession != null && this.statsSession == null) {
            this.statsSession = statsSession;
        }
    }

    private PageViewConfig getStatsSession() {
        return statsSession;
    }

    /**
     * Writes on the calling thread, keyed by the sticker's numeric id.
     */
    public void updateStickerUseTime(final Sticker model, final long useTime) {
        StickerDao dao = stickerDao;
        if (dao != null) {
            dao.updateTimestamp(model.id, useTime);
        }
    }



    /**
     * Restarts insertSticker for a pending sticker that has no url yet, but only when nothing else
     * or that sticker is selected.
     */
    public void retryPendingSticker() {
        Sticker current = selectedSticker.getValue();
        if (insertedSticker != null
                && (current == null || current.equals(insertedSticker))
                && TextUtils.isEmpty(insertedSticker.getUrl())) {
            insertSticker(insertedSticker);
        }
    }

    /**
     * Returns whether the selection changed; the comparison is by reference, so an equal but
     * different object counts as a change. Null clears the selection at once, while a sticker
     * becomes selected only when the asynchronous checkAndDownload finishes.
     */
    public boolean selectSticker(Sticker model) {
        boolean changed = false;
        if (!stickerEnabled) {
            LogUtils.debug("perSelSticker  stickerEnable:false");
            return changed;
        }
        // When the license flag is false the method has already returned false and nothing
        // changes.
        if (model != selectedSticker.getValue()) changed = true;
        if (changed) {
            disposeCurrentDownload();
            if (model == null) {
                selectedSticker.setValue(null);
                // The returned task list is discarded.
                if (stickerRepository != null) stickerRepository.getDownloadTasks(null);
            } else {
                final List<DownLoadSource> tasks = stickerRepository.getDownloadTasks(model);
                checkAndDownload(model, tasks);
                // selectedSticker still holds the previous selection here, because
                // checkAndDownload sets the new one later on the main thread; a previous sticker
                // at status 2 is set to 4 and republished.
                Sticker currentSticker = selectedSticker.getValue();
                if (currentSticker != null && currentSticker.getDownStatus() == 2) {
                    currentSticker.setDownStatus(4);
                    updateSticker(currentSticker);
                }
            }
        }
        return changed;
    }

    /**
     * Posts the answer, which may be null on failure, then disposes the guard so
     * fetchRecommendSticker accepts the next request.
     */
    private void onRecommendLoaded(StickerRecommendList sticker) {
        recommendList.postValue(sticker);
        // Null when this is reached through fetchRecommend's path; otherwise it is the request
        // that just answered.
        if (recommendDisposable != null && !recommendDisposable.isDisposed()) {
            recommendDisposable.dispose();
        }
    }

    /**
     * Cancels a running request so the page-1 request is not ignored by the guard, then requests
     * page 1 with type 12.
     */
    public void refreshRecommend() {
        if (recommendDisposable != null && !recommendDisposable.isDisposed()) {
            recommendDisposable.dispose();
        }
        pageIndex = 1;
        fetchRecommendSticker(12);
    }

    /**
     * The recommend list's next page (RecordRecommendStickerFragment): offset is the size of the list
     * shown so far, so 0 starts again from page 1; otherwise the page the last answer advanced to.
     */
    public void loadRecommendList(int offset) {
        // With a positive offset the page stays where the last answer left it; when a request is
        // still running, fetchRecommendSticker ignores this call.
        if (offset <= 0) {
            pageIndex = 1;
        }
        fetchRecommendSticker(12);
    }

    /**
     * Same as refreshRecommend but requests type 0.
     */
    public void refreshRecommendFromStart() {
        if (recommendDisposable != null && !recommendDisposable.isDisposed()) {
            recommendDisposable.dispose();
        }
        pageIndex = 1;
        fetchRecommendSticker(0);
    }

    public LiveData<StickerRecommendList> getRecommendList() {
        return recommendList;
    }

    public LiveData<Sticker> getUpdatedSticker() {
        return updatedSticker;
    }

    public MutableLiveData<RxRequestErr> getRequestErrors() {
        return requestErrors;
    }

    public LiveData<Sticker> getDownloadedSticker() {
        return downloadedSticker;
    }

    /**
     * Loads the given number of stickers and publishes them on the main thread; a failure
     * publishes null.
     */
    public void fetchCacheStickers(int stickerTotal) {
        if (!stickerEnabled) {
            LogUtils.debug("fetchCacheStickerList  stickerEnable:false");
            return;
        }
        stickerRepository.fetchStickersByCount(stickerTotal)
                .compose(schedulerTransformer())
                .subscribe(new Observer<List<Sticker>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<Sticker> stickers) {
                        cachedStickers.setValue(stickers);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cachedStickers.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Like loadAllStickers but reads the shoot list without waiting, resolves each item's sub
     * stickers, and always replaces stickerList. flatMap does not keep source order when the
     * per-item lookups finish out of order.
     */
    @SuppressLint("CheckResult")
    public void loadStickerEntries() {
        if (!stickerEnabled) return;
        recommendObservable()
                .concatWith(currentStickerObservable())
                .concatWith(userStickerObservable())
                .concatWith(getRecentStickersObservable())
                .concatWith(createPlaceholderSticker())
                .filter(CommonUtils :: isValidSticker)
                .distinct(Sticker :: getId)
                .flatMap(this :: loadSubStickers)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this :: setLocalList);
    }

    /**
     * Unlike setStickerList, this replaces any existing value.
     */
    private void setLocalList(List<Sticker> stickers) throws java.lang.Throwable {
        stickerList.setValue(stickers);
    }

    /**
     * Moves removeSticker off the calling thread, because it queries the table and deletes files.
     */
    @SuppressLint("CheckResult")
    public void removeStickerLocal(String chartletId) {
        if (!stickerEnabled) {
            LogUtils.debug("removeSticker  stickerEnable:false");
            return;
        }
        Observable.just(chartletId)
                .observeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        removeSticker(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reads the matching rows before deleting them so their file paths are still known, then marks
     * each row -1 and removes its files. It is also called directly on io by handleStickerResponse
     * for each removed chartlet.
     */
    private void removeSticker(String chartletId) {
        if (!stickerEnabled) {
            LogUtils.debug("removeStickerAsync  stickerEnable:false");
            return;
        }
        if (stickerDao != null && !TextUtils.isEmpty(chartletId)) {
            List<Sticker> deleted = stickerDao.queryByName(chartletId);
            stickerDao.deleteByName(chartletId);
            if (deleted != null && !deleted.isEmpty()) {
                for (Sticker sticker : deleted) {
                    sticker.status = -1;
                    deleteStickerFiles(sticker);
                }
            }
        }
    }

    public LiveData<List<StickerListBean>> getShootStickers() {
        return shootStickers;
    }


    public LiveData<List<Sticker>> getCachedStickers() {
        return cachedStickers;
    }


    public LiveData<OneTimeEvent<Pair<String, RxRequestErr>>> getDownloadErrors() {
        return downloadErrors;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * Clears only the statistics session, which lets the next setStatsSession call set a new one.
     */
    public void clearStickerListener() {
        statsSession = null;
    }

    /**
     * Records the selected sticker's use time on io when recording starts; with no selection
     * nothing is written.
     */
    @SuppressLint("CheckResult")
    public void startRecord() {
        if (!stickerEnabled) {
            LogUtils.debug("startRecord  stickerEnable:false");
            return;
        }
        Sticker model = selectedSticker.getValue();
        if (model != null) {
            Observable.just(model)
                    .subscribeOn(Schedulers.io())
                    .subscribe(this :: updateUseTime);
        }
    }

    /**
     * The parent sticker id must parse as an int: "123" updates row 123, while a non-numeric id
     * throws and is only logged.
     */
    private void updateUseTime(Sticker model) throws java.lang.Throwable {
        try {
            stickerDao.updateUseTime(Integer.parseInt(model.getLogParentStickerId()), System.currentTimeMillis());
        } catch (Exception e) {
            LogUtils.errorWithTag("sticker", "update err");
        }
    }

    /**
     * Loads the newest sticker into defaultSticker on the main thread.
     */
    public void fetchDefaultSticker() {
        if (!stickerEnabled) return;
        stickerRepository.fetchLatestStickers()
                .compose(schedulerTransformer())
                .subscribe(new RxBaseObserver<StickerListBean>() {
                    @Override
                    protected void onFail(RxBaseResponse<StickerListBean> response) {
                        // A failure also tells the auto-clean manager that there is no new
                        // sticker, the same as clearDefaultSticker.
                        defaultSticker.setValue(null);
                        VsAutoCleanManager.Companion.getInstance().getResource().onNewStickerChanged(null);
                    }

                    @Override
                    protected void onSuccess(
                            RxBaseResponse<StickerListBean> response) {
                        defaultSticker.setValue(response.getData());
                    }
                });
    }

    public LiveData<Sticker> getDefaultSticker() {
        return defaultSticker;
    }

    public void clearDefaultSticker() {
        defaultSticker.setValue(null);
        VsAutoCleanManager.Companion.getInstance().getResource().onNewStickerChanged(null);
    }

    /**
     * The value is only passed on to fetchStickerListPage as a non-refresh request; the sourceType
     * field is left unchanged.
     */
    public void setSourceType(int sourceType) {
        if (!stickerEnabled) {
            LogUtils.debug("fetchStickerList sticker stickerEnable:false");
            return;
        }
        fetchStickerListPage(false, sourceType);
    }

    /**
     * Requests one page of the sticker list and hands the response to handleStickerResponse for
     * its side effects; the result itself is not used. A call made while another page request runs
     * is logged and ignored.
     */
    public void fetchStickerListPage(boolean isRefresh, int sourceType) {
        if (!stickerEnabled) {
            LogUtils.debug("fetchStickerList sticker stickerEnable:false");
            return;
        }
        if(listDisposable != null && !listDisposable.isDisposed()){
            LogUtils.error("loading sticker data");
            return;
        }
        // Everything here, including the database work in handleStickerResponse, runs on io with
        // no observeOn, which is why that method publishes through postResult.
        stickerRepository.getStickerMap()
                .map(StickerViewModel :: buildChartletParams)
                .flatMap(params -> fetchStickerPage(isRefresh, params))
                // 处理响应
                .map(response -> handleStickerResponse(isRefresh, sourceType, response))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<StickerResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        listDisposable = d;
                    }

                    @Override
                    public void onNext(StickerResponse stickerResponse) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(!listDisposable.isDisposed()){
                            listDisposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(!listDisposable.isDisposed()){
                            listDisposable.dispose();
                        }
                    }
                });
    }

    /**
     * Turns the stored stickers into the request body in map order. For example, one entry gives
     * [{"chartlet_id":"x","md5":"y"}], and a null or empty map gives an empty array.
     */
    private static JsonArray buildChartletParams(LinkedHashMap<Integer, Sticker> map) throws java.lang.Throwable {
        final JsonArray array = new JsonArray();
        if (map != null) {
            for (Map.Entry<Integer, Sticker> entry : map.entrySet()) {
                final JsonObject obj = new JsonObject();
                obj.addProperty("chartlet_id", entry.getValue().getChartletId());
                obj.addProperty("md5", entry.getValue().getMd5());
                array.add(obj);
            }
        }
        return array;
    }

    /**
     * Looks for the chartlet in the combined list, searching sub lists in place of their parents,
     * and selects the first match. When nothing matches it loads the sticker from the server and
     * adds it to the user stickers.
     */
    public void fetchStickerById(String chartletId) {
        if (!stickerEnabled) {
            LogUtils.debug("fetchReStickerById  stickerEnable:false");
            return;
        }
        // expandOrSingle emits only the subs of a parent that has them; the parent is still found
        // through its clone at the front of that list.
        observeStickerList().flatMap(StickerViewModel :: expandOrSingle)
                .filter(sticker -> chartletIdEquals(chartletId, sticker))
                .take(1)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Sticker>>() {
                    @Override
                    public void onSuccess(List<Sticker> stickers) {
                        if (stickers.isEmpty()) {
                            // Not found locally: fetched from the server, which also publishes
                            // request errors for this chartlet id.
                            fetchSticker();
                        } else {
                            selectSticker(stickers.get(0));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    private void fetchSticker() {
                        stickerRepository.fetchStickerDetailByChartletId(chartletId)
                                .flatMap(response -> toSticker(response))
                                .compose(schedulerTransformer())
                                .subscribe(new Observer<Sticker>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(Sticker sticker) {
                                        addToUserStickers(sticker);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (e instanceof RxRequestErr) {
                                            postResult(new OneTimeEvent<>(new Pair<>(chartletId, (RxRequestErr) e)), downloadErrors);
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    }

                    private ObservableSource<Sticker> toSticker(RxBaseResponse<StickerListBean> response) throws java.lang.Throwable {
                        // Only a response with code 0 yields a sticker, marked with source type 2;
                        // any other code completes empty, so addToUserStickers is not called.
                        if (response.getCode() == 0) {
                            Sticker data = response.getData();
                            data.setSourceType(2);
                            return Observable.just(data);
                        }
                        return Observable.empty();
                    }
                });
    }

    public void searchSticker(String chartletId) {
        fetchStickerById(chartletId);
    }

    /**
     * Requests one recommend page with the given type, ignoring calls while a request runs. Page 1
     * answers are marked to replace the shown list, and pageIndex advances only when the answer
     * reports another page.
     */
    public void fetchRecommendSticker(int type) {
        if (!stickerEnabled) {
            LogUtils.debug("fetchReCommendSticker  stickerEnable:false");
            return;
        }
        if (recommendDisposable == null || recommendDisposable.isDisposed()) {
            stickerRepository.getRecommendStickers(pageIndex, type, false)
                    .compose(schedulerTransformer())
                    .subscribe(new RxBaseObserver<StickerRecommendList>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            recommendDisposable = d;
                        }

                        @Override
                        protected void onSuccess(RxBaseResponse<StickerRecommendList> response) {
                            StickerRecommendList data = response.getData();
                            if (data != null) {
                                // For example, a page 1 answer with more pages is marked to
                                // replace and moves pageIndex to 2, so the next loadRecommendList
                                // with a positive offset asks for page 2.
                                if (pageIndex == 1) data.setNeedToReplace(true);
                                if (data.isHasNext()) {
                                    pageIndex++;
                                }
                            }
                            onRecommendLoaded(data);
                        }

                        @Override
                        protected void onFail(RxBaseResponse<StickerRecommendList> response) {
                            onRecommendLoaded(null);
                        }
                    });
        }
    }

    /**
     * Channel title and icon are tied to this id: after setChannelInfo(7, "A", icon),
     * getChannelTitle(7) returns "A" and getChannelTitle(8) returns null.
     */
    public void setChannelInfo(int channelId, String channelTitle, String channelIcon) {
        this.channelId = channelId;
        this.channelTitle = channelTitle;
        this.channelIcon = channelIcon;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * The record page became visible (RecordVideoFragment.trackPageView): the sticker list now belongs to that record
     * type.
     */
    public void onPageVisible(boolean visible, int recordType) {
        // Becoming invisible leaves the stored record type unchanged.
        if (visible) {
            setSourceTypeValue(recordType);
        }
    }

    public void setSourceTypeValue(int sourceType) {
        this.sourceType = sourceType;
    }

    public LiveData<SparseArray<StickerListBean>> getSparseStickers() {
        return sparseStickers;
    }

    public MutableLiveData<Sticker> getPendingSticker() {
        return pendingSticker;
    }

    public void setPendingSticker(Sticker pendingSticker) {
        this.pendingSticker.setValue(pendingSticker);
    }

    /**
     * Appended last in the list sources, so it appears after all real stickers unless
     * isValidSticker drops it or an earlier item has the same id.
     */
    Observable<Sticker> createPlaceholderSticker() {
        if (!stickerEnabled) {
            return Observable.empty();
        }
        // A list bean with id Integer.MIN_VALUE, and the same value as text for its chartlet id.
        Sticker sticker = new StickerListBean();
        sticker.setId(Integer.MIN_VALUE);
        sticker.setChartletId(String.valueOf(Integer.MIN_VALUE));
        return Observable.just(sticker);
    }

    /**
     * Matches id -9999, which createDefaultSticker assigns.
     */
    public boolean isPlaceholder(Sticker second) {
        return second != null && -9999 == second.getId();
    }

    /**
     * A sticker whose absolute id is in specialStickerIds and that lacks a path or a music path is
     * looked up in the repository's local list. It is then filled from the database or unzipped,
     * and falls back to itself when the lookup finds nothing. Other stickers pass through
     * unchanged, while null or a false license flag gives an empty result.
     */
    public Observable<Sticker> checkSpecialSticker(Sticker element) {
        if (element != null && stickerEnabled) {
            Observable<Sticker> next = null;
            int i = element.id;
            boolean isSpecial = false;
            for (int item : specialStickerIds) {
                // The absolute value is compared, so ids 1217 and -1217 both count.
                if (item == Math.abs(i)) {
                    isSpecial = true;
                    break;
                }
            }
            // Both files are needed; a special sticker with a path but no music path is still
            // resolved again.
            if (isSpecial && (TextUtils.isEmpty(element.getPath()) || TextUtils.isEmpty(element.getMusicPath()))) {
                next = fetchStickerDetail(element)
                        //更新sticker中的id和下载路径
                        .map(sticker -> restoreStickerFromCache(element, sticker))
                        .toList().toObservable()
                        .flatMap(list -> fallbackToSticker(element, list));

            } else next = Observable.just(element);
            return next;
        }
        return !stickerEnabled ? Observable.empty() :
                Observable.empty();
    }
    public LiveData<List<Sticker>> getRecommendedStickers() {
        return recommendedStickers;
    }

    /**
     * Looks up the stored row by chartlet id, used as the row's name key, when that is not empty,
     * and otherwise by numeric id; no row gives an empty observable.
     */
    private Observable<Sticker> resolveSticker(Sticker model) {
        if (model != null && stickerEnabled) {
            String chartletId = model.getChartletId();
            if (!TextUtils.isEmpty(chartletId)) {
                return Observable.just(chartletId)
                        .flatMap(this :: findByChartletId);
            } else {
                return Observable.just(model.getId()).flatMap(this :: findById);
            }
        } else {
            return !stickerEnabled ? Observable.empty() :
                    Observable.empty();
        }
    }

    /**
     * Returns empty instead of emitting null, because RxJava does not allow null items.
     */
    private ObservableSource<Sticker> findByChartletId(final String chartletId) throws java.lang.Throwable {
        final Sticker data = stickerDao.findFirstByName(chartletId);
        return data == null ? Observable.empty()
                : Observable.just(data);
    }

    private ObservableSource<Sticker> findById(Integer id) throws java.lang.Throwable {
        final Sticker data = stickerDao.findById(id);
        return data == null ? Observable.empty()
                : Observable.just(data);
    }

    /**
     * Emits a snapshot of the recent list at call time.
     */
    private Observable<Sticker> getRecentStickers() {
        if (!stickerEnabled) {
            return Observable.empty();
        }
        List<Sticker> list = recentStickers.getValue();
        if (list == null) return Observable.empty();
        return Observable.fromIterable(list);
    }

    private Observable<Sticker> observeStickerList() {
        if (!stickerEnabled) return Observable.empty();
        List<Sticker> list = stickerList.getValue();
        if (list == null) return Observable.empty();
        return Observable.fromIterable(list);
    }

    /**
     * Puts a clone of the parent at the front of its sub list unless the first sub already has the
     * parent's id, so repeated runs add it only once. For example, parent 10 with subs [11, 12]
     * becomes [10, 11, 12], and a second run leaves it so.
     */
    private static Sticker addSelfSticker(Sticker sticker) throws java.lang.Throwable {
        List<Sticker> subStickers = sticker.getSubStickerBeanList();
        if (subStickers != null && !subStickers.isEmpty()) {
            Sticker firstSub = subStickers.get(0);
            if (firstSub.getId() != sticker.getId()) {
                subStickers.add(0, sticker.cloneSticker());
            }
        }
        return sticker;
    }

    /**
     * Returns the stored title only for the channel id last passed to setChannelInfo.
     */
    public String getChannelTitle(int channelId) {
        return this.channelId == channelId ?
                channelTitle :
                null;
    }

    public String getChannelIcon(int channelId) {
        return this.channelId == channelId ?
                channelIcon :
                null;
    }

    /**
     * Generic form of applySchedulers for use with compose.
     */
    public static <T> ObservableTransformer<T, T> schedulerTransformer() {
        return upstream -> StickerViewModel.applySchedulers(upstream);
    }

    /**
     * When the lookup found nothing, the original sticker is emitted so it is not lost from the
     * list.
     */
    private static ObservableSource<Sticker> fallbackList(Sticker sticker, List<Sticker> list) throws java.lang.Throwable {
        return list.isEmpty() ? Observable.just(sticker) : Observable.fromIterable(list);
    }

    private static ObservableSource<Sticker> fallbackToSticker(Sticker sticker, List<Sticker> list) throws java.lang.Throwable {
        return list.isEmpty() ? Observable.just(sticker) : Observable.fromIterable(list);
    }

    /**
     * Observable.create defers the work, so the sticker is built and its unzip started only when
     * someone subscribes.
     */
    public Observable<Sticker> createDefaultStickerFlow() {
        return !stickerEnabled ? Observable.empty() :
                Observable.create(this :: createDefaultSticker);
    }

    /**
     * Builds the built-in sticker with id -9999, which isPlaceholder recognizes, from a zip in the
     * app assets. startDownload sets its path and status 3 before the sticker is emitted once.
     */
    private void createDefaultSticker(ObservableEmitter<Sticker> emitter) throws java.lang.Throwable {
        Sticker defaultSticker = new Sticker();
        defaultSticker.setActivityId("");
        defaultSticker.setActivityTitle("");
        defaultSticker.setId(-9999);
        defaultSticker.setChartletDesc("");
        defaultSticker.setChartletEntryUrl("");
        defaultSticker.setUrl("file:///android_asset/camera_record_sticker/anim/sticker_anim.zip");
        defaultSticker.setChartletId("11111111-xxxx-xxxx-xxxx-2f745f0fa144");
        defaultSticker.setChartletSource(2);
        defaultSticker.setIcon("");
        defaultSticker.setIs_beauty(1);
        defaultSticker.setMd5("c9554d4ab581e1424bbe4f817a1cbd66");
        defaultSticker.setMusicId("");
        defaultSticker.setName("");
        defaultSticker.setFaceDetectNoticeType(1);
        startDownload(defaultSticker);
        emitter.onNext(defaultSticker);
        emitter.onComplete();
    }

    /**
     * The target is lannetroDir + "stickerUnzip" + separator + md5; md5 "abc" gives
     * "<lannetroDir>stickerUnzip/abc". Path and status 3 are set before unzip starts. Returns null
     * when there is no repository.
     */
    private StickerDownloadStatus startDownload(Sticker element) {
        String sticker = PasterStorage.lannetroDir + "stickerUnzip" + File.separator;
        String dir = sticker + element.getMd5();
        element.setPath(dir);
        element.setDownStatus(3);
        StickerDownloadStatus status = StickerDownloadStatus.getNewInstance(element.getId(), false);
        return stickerRepository != null ? stickerRepository.unzipStickerFile(element.getUrl(), dir, status) : null;
    }

    /**
     * Asks the repository for a replacement recommend list based on the current one. A null
     * request, or a call while another is running, does nothing.
     */
    public void fetchRecommend(List<Sticker> currentList) {
        if (recommendListDisposable != null && !recommendListDisposable.isDisposed()) {
            return;
        }
        Observable<StickerRecommendList> recommendRequest = stickerRepository.getReplacedRecommendList(currentList);
        if (recommendRequest == null) return;

        recommendRequest.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<StickerRecommendList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        recommendListDisposable = d;
                    }

                    @Override
                    public void onNext(StickerRecommendList stickerRecommendList) {
                        // An answer with a null or empty list is ignored, so the shown list is not
                        // cleared.
                        if (stickerRecommendList.getList() != null && !stickerRecommendList.getList().isEmpty()) {
                            recommendList.postValue(stickerRecommendList);
                        }
                        // Disposed after the answer to release the guard for the next call.
                        if (recommendListDisposable != null && !recommendListDisposable.isDisposed()) {
                            recommendListDisposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fills a sticker that has no local path from its stored row, setting status 3, or 2 when the
     * stored path is empty as well. For example, a row with an empty path gives status 2, and
     * isNotPath keeps the sticker for download.
     */
    private Sticker fillFromLocal(Sticker element) throws java.lang.Throwable {
        if (TextUtils.isEmpty(element.getPath())) {
            final Sticker target = stickerDao.findById(element.getId());
            if (target != null) {
                if (!TextUtils.isEmpty(target.getIcon())) {
                    element.setIcon(target.getIcon());
                }
                element.setPath(target.getPath());
                element.setProgress(target.getProgress());
                element.setMusicPath(target.getMusicPath());
                element.setConfigpath(target.getConfigpath());
                element.setDownStatus(3);
                if (TextUtils.isEmpty(element.getPath())) {
                    element.setDownStatus(2);
                }
            }
        }
        return element;
    }

    /**
     * Searches the repository's local sticker response for an item equal to the given one; null or
     * a false license flag gives an empty result.
     */
    private Observable<Sticker> fetchStickerDetail(Sticker element) {
        return element == null || !stickerEnabled ?
                Observable.empty() :
                stickerRepository.loadLocalStickers()
                        .flatMap(StickerViewModel :: extractResponseData)
                        .filter(sticker -> isSameSticker(element, sticker));
    }

    /**
     * The data is cast to an iterable of stickers; any other data type fails the chain with a
     * ClassCastException.
     */
    private static ObservableSource<Sticker> extractResponseData(RxBaseResponse<?> response) throws java.lang.Throwable {
        return (response.getData() == null) ? Observable.empty() : Observable.fromIterable((Iterable<Sticker>) response.getData());
    }

    /**
     * Both helpers call Sticker.equals, with the receiver and argument in opposite order.
     */
    private static boolean isSameSticker(Sticker element, Sticker sticker) throws java.lang.Throwable {
        return sticker.equals(element);
    }

    private static boolean isSameAsSticker(Sticker sticker, Sticker element) throws java.lang.Throwable {
        return element.equals(sticker);
    }

    /**
     * Stores the query result, even when it is null or empty, in recommendedStickers so later
     * calls of recommendObservable use the cached list.
     */
    private ObservableSource<Sticker> loadCachedList(Integer limit) throws java.lang.Throwable {
        List<Sticker> cached = stickerDao.querySubStickers(limit);
        postResult(cached, recommendedStickers);
        return cached == null || cached.isEmpty() ? Observable.empty() : Observable.fromIterable(cached);
    }

    /**
     * Orders by use time with smaller values first: use time 100 comes before 200.
     */
    private static int compareByUseTimeDesc(Sticker s1, Sticker s2) {
        return Long.compare(s1.getUseTime(), s2.getUseTime());
    }

    private static int compareByUseTime(Sticker s1, Sticker s2) {
        return Long.compare(s1.getUseTime(), s2.getUseTime());
    }

    /**
     * A parent with subs is replaced by its subs; one without subs is emitted itself.
     */
    private static ObservableSource<Sticker> expandOrSingle(Sticker element) throws java.lang.Throwable {
        List<Sticker> allSubs = element.getSubStickerBeanList();
        return (allSubs != null && !allSubs.isEmpty()) ? Observable.fromIterable(element.getSubStickerBeanList())
                : Observable.just(element);
    }

    private static ObservableSource<Sticker> flattenSubStickers(Sticker element) throws java.lang.Throwable {
        List<Sticker> allSubs = element.getSubStickerBeanList();
        return (allSubs != null && !allSubs.isEmpty()) ? Observable.fromIterable(element.getSubStickerBeanList())
                : Observable.just(element);
    }

    /**
     * Unlike expandOrSingle, this emits the parent followed by each of its subs.
     */
    private static ObservableSource<Sticker> expandSubStickers(Sticker original) throws java.lang.Throwable {
        List<Sticker> allSubs = original.getSubStickerBeanList();
        return allSubs == null || allSubs.isEmpty() ? Observable.just(original)
                : Observable.just(original).concatWith(Observable.fromIterable(allSubs));
    }

    /**
     * Compares the sticker's numeric id with the status's chartlet id.
     */
    private static boolean matchesChartletId(StickerDownloadStatus status, Sticker element) throws java.lang.Throwable {
        return element.getId() == status.getChartletId();
    }

    private static Sticker identity(Sticker e) throws java.lang.Throwable {
        return e;
    }

    private static ObservableSource<StickerListBean> getShootList(StickerResponse response) throws java.lang.Throwable {
        return Observable.fromIterable(response.getShootList());
    }

    /**
     * Looks the sticker up in the repository's local list, merges it with its stored files or
     * starts their unzip, and falls back to the sticker itself when the lookup finds nothing.
     */
    public Observable<Sticker> loadSubStickers(Sticker element) {
        return element == null || !stickerEnabled ?
                Observable.empty() :
                fetchStickerDetail(element)
                        .map(sticker -> mergeDownloadedSticker(element, sticker))
                        .toList().toObservable()
                        .flatMap(list -> fallbackList(element, list));
    }

    /**
     * A stored row with both a path and a music path supplies the files and status 3. Otherwise
     * the fetched sticker is unzipped, and the element takes the paths from the returned status
     * and is saved. Ids are turned into absolute values in both cases.
     */
    private Sticker restoreStickerFromCache(Sticker element, Sticker sticker) throws java.lang.Throwable {
        final Sticker target = stickerDao.findById(Math.abs(element.getId()));
        if (target != null
                && !TextUtils.isEmpty(target.getPath())
                && !TextUtils.isEmpty(target.getMusicPath())) {
            // The icon comes from the fetched sticker, while the files come from the stored row.
            element.setId(Math.abs(target.getId()));
            if (!TextUtils.isEmpty(sticker.getIcon())) {
                element.setIcon(sticker.getIcon());
            }
            element.setPath(target.getPath());
            element.setProgress(target.getProgress());
            element.setMusicPath(target.getMusicPath());
            element.setConfigpath(target.getConfigpath());
            element.setDownStatus(3);
        } else {
            // A null status, meaning no repository, leaves the element unchanged.
            final StickerDownloadStatus status = startDownload(sticker);
            if (status != null) {
                element.setId(Math.abs(element.getId()));
                if (!TextUtils.isEmpty(sticker.getIcon())) {
                    element.setIcon(sticker.getIcon());
                }
                element.setPath(status.getPath());
                element.setProgress(status.getProgress());
                element.setMusicPath(status.getMusicPath());
                element.setConfigpath(status.getConfigpath());
                element.setDownStatus(3);
                if (stickerDao != null) stickerDao.insertOrUpdate(element);
            }
        }
        return element;
    }

    /**
     * Like restoreStickerFromCache but needs only a stored path, not a music path.
     */
    private Sticker mergeDownloadedSticker(Sticker element, Sticker sticker) throws java.lang.Throwable {
        final Sticker target = stickerDao.findById(Math.abs(element.getId()));
        if (target != null
                && !TextUtils.isEmpty(target.getPath())) {
            element.setId(Math.abs(target.getId()));
            if (!TextUtils.isEmpty(sticker.getIcon())) {
                element.setIcon(sticker.getIcon());
            }
            element.setPath(target.getPath());
            element.setMusicPath(target.getMusicPath());
            element.setConfigpath(target.getConfigpath());
            element.setDownStatus(3);
        } else {
            final StickerDownloadStatus status  = startDownload(sticker);
            if (status != null) {
                element.setId(Math.abs(element.getId()));
                if (!TextUtils.isEmpty(sticker.getIcon())) {
                    element.setIcon(sticker.getIcon());
                }
                element.setPath(status.getPath());
                element.setMusicPath(status.getMusicPath());
                element.setConfigpath(status.getConfigpath());
                // An unzip that returned no path leaves status 0 instead of 3.
                element.setDownStatus(TextUtils.isEmpty(status.getPath()) ? 0 : 3);
                if (stickerDao != null) stickerDao.insertOrUpdate(element);
            }
        }
        return element;
    }

    /**
     * A refresh reloads the whole online list and ignores the parameters; otherwise the stored
     * chartlet ids and md5s are sent to get the changes.
     */
    private ObservableSource<StickerResponse> fetchStickerPage(boolean isRefresh, JsonArray data) throws java.lang.Throwable {
        return isRefresh ?
                stickerRepository.fetchOnlineStickers()
                : stickerRepository.fetchShootList(data);
    }

    // 处理响应
    private StickerResponse handleStickerResponse(boolean isRefresh, int sourceType, StickerResponse response) throws java.lang.Throwable {
        // Applies a page response on io. It deletes the chartlets the server removed, updates
        // changed rows, fills the shoot list from stored files, and collects stickers with no
        // stored row to save. It then records the sync time and publishes the lists. The time is
        // saved and the lists posted even when the response is null.
        List<StickerListBean> shoots = new ArrayList<>();
        final long timestamp = System.currentTimeMillis();
        SparseArray<StickerListBean> array = new SparseArray<>();
        if (response != null) {
            final List<String> removeList = response.getOffShelfList();
            final List<StickerListBean> changeList = response.getChangeList();
            shoots = response.getShootList();
            // 处理移除列表
            if (removeList != null && !removeList.isEmpty()) {
                // Each removed chartlet's rows are deleted and their files removed before the
                // shoot list is processed.
                for (String stickerId : removeList) {
                    removeSticker(stickerId);
                }
            }
            // 处理需要更新的列表
            if (changeList != null && !changeList.isEmpty()) {
                StickerListBean bean;
                Sticker storedSticker;
                for (Iterator<StickerListBean> it = changeList.iterator(); it.hasNext(); ) {
                    bean = it.next();
                    // Changed stickers get this response's time, so isStale stops matching them;
                    // stickers without a stored row are skipped.
                    bean.localUpdateTime = timestamp;
                    storedSticker = stickerDao.findById(bean.getId());
                    if (storedSticker == null) continue;
                    // The local use time is carried over so the update does not reset the user's
                    // ordering.
                    bean.setUseTime(storedSticker.getUseTime());
                    // Existing files with a different md5 are outdated: the row is marked -2 and
                    // its files removed before the new data is written.
                    if (!TextUtils.isEmpty(storedSticker.getPath())
                            && !TextUtils.equals(storedSticker.getMd5(), bean.getMd5())) {
                        storedSticker.status = -2;
                        deleteStickerFiles(storedSticker);
                    }
                    stickerDao.updateStickers(bean);
                }
            }
            // 处理拍同款列表
            StickerListBean shoot;
            Sticker storedShoot, storedSub;
            for (Iterator<StickerListBean> it = shoots.iterator(); it.hasNext(); ) {
                shoot = it.next();
                shoot.localUpdateTime = timestamp;
                storedShoot = stickerDao.findById(shoot.getId());
                if (storedShoot != null) {
                    // A stored row with the same md5 and a path lets the shoot reuse the local
                    // files. A different md5 marks the row -2 and deletes its files, and a row
                    // without a path changes nothing.
                    if (!TextUtils.isEmpty(storedShoot.getPath())
                            && TextUtils.equals(storedShoot.getMd5(), shoot.getMd5())) {
                        shoot.setPath(storedShoot.getPath());
                        shoot.setProgress(storedShoot.getProgress());
                        shoot.setMusicPath(storedShoot.getMusicPath());
                        shoot.setConfigpath(storedShoot.getConfigpath());
                    } else if (!TextUtils.isEmpty(storedShoot.getPath())
                            && !TextUtils.equals(storedShoot.getMd5(), shoot.getMd5())) {
                        storedShoot.status = -2;
                        deleteStickerFiles(storedShoot);
                    }
                } else {
                    // 特殊处理
                    checkSpecialSticker(shoot).subscribe();
                    // Unknown shoot: the special-sticker check is started without waiting for it,
                    // and the shoot is queued to be saved.
                    array.put(shoot.getId(), shoot);
                }
                List<Sticker> allSubs = shoot.getSubStickerBeanList();
                if (allSubs != null && !allSubs.isEmpty()) {
                    // The parent's clone is put at the front of its subs, as in addSelfSticker.
                    allSubs.add(0, shoot.cloneSticker());
                    List<Sticker> invalidSubs = new ArrayList<>();
                    for (Sticker sub : allSubs) {
                        sub.localUpdateTime = timestamp;
                        // Invalid subs are collected and removed after the loop, because removing
                        // during the for-each would throw ConcurrentModificationException.
                        if (!CommonUtils.isValidSticker(sub)) {
                            invalidSubs.add(sub);
                        }
                        storedSub = stickerDao.findById(sub.getId());
                        if (storedSub != null) {
                            sub.setPath(storedSub.getPath());
                            sub.setProgress(storedSub.getProgress());
                            sub.setMusicPath(storedSub.getMusicPath());
                            sub.setConfigpath(storedSub.getConfigpath());
                        } else {
                            // A sub with no stored row saves the whole parent; put uses the
                            // parent's id as key, so the parent appears once however many subs are
                            // new.
                            array.put(shoot.getId(), shoot);
                        }
                        // A pending inserted sticker without a url is swapped for the equal server
                        // object, so later lookups through collectAllStickers see the server's
                        // data.
                        if (insertedSticker != null
                                && TextUtils.isEmpty(insertedSticker.getUrl())
                                && insertedSticker.equals(sub)) {
                            insertedSticker = sub;
                        }
                    }
                    // The invalid subs are taken out only after their fields were filled above.
                    allSubs.removeAll(invalidSubs);
                    shoot.setSubStickerBeanList(allSubs);
                }
                if (insertedSticker != null
                        && TextUtils.isEmpty(insertedSticker.getUrl())
                        && insertedSticker.equals(shoot)) {
                    insertedSticker = shoot;
                }
            }
            // Not reached for a null response, so loading keeps its value then.
            postResult(isRefresh, loading);
        }
        // Saved before the lists are published, so isStale already compares against this
        // response's time.
        saveLastTime(timestamp);
        insertOrUpdate(array);

        postResult(shoots, shootStickers);
        postResult(array, sparseStickers);
        // The auto-clean manager receives every sticker currently known plus this page's shoots,
        // tagged with the source type.
        final List<Sticker> allCaches = mergeWithCached(shoots);
        VsAutoCleanManager.Companion.getInstance().getResource().onStickerPageCached(sourceType, allCaches);
        return response;
    }

    /**
     * Updates the field immediately and writes the preference asynchronously with apply.
     */
    private void saveLastTime(long currentTime) {
        lastRecordTime = currentTime;
        SharedPreferences preferences = AccountManager.getInstance().getPreferences("sp_record_sticker");
        preferences.edit().putLong("lastTime", currentTime).apply();
    }

    /**
     * Returns everything collectAllStickers finds plus the given shoots, or the current shoot list
     * when null is passed.
     */
    public List<Sticker> mergeWithCached(List<StickerListBean> shoots) {
        List<Sticker> cached = new ArrayList<>(collectAllStickers());
        if (shoots != null) {
            cached.addAll(shoots);
        } else {
            List<StickerListBean> cachedShoots = shootStickers.getValue();
            if (cachedShoots != null) cached.addAll(cachedShoots);
        }
        return cached;
    }

    /**
     * Unregisters the listener first, so no new status reaches the subject while it is being shut
     * down.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // The subscription is disposed before the subject completes, so completion does not run
        // through the download chain.
        if (stickerRepository != null) stickerRepository.removeListener(stickerListener);
        if (statusDisposable != null && !statusDisposable.isDisposed()) {
            statusDisposable.dispose();
        }
        if (statusSubject != null) {
            statusSubject.onComplete();
            statusSubject = null;
        }
        // Resetting the shared flag lets the next instance report failures again.
        downloading = null;
    }


    /**
     * Flattens the parents and their subs into one map by id and writes them all on io.
     */
    @SuppressLint("CheckResult")
    public void insertOrUpdate(SparseArray<? extends StickerListBean> sticker) {
        if (!stickerEnabled) {
            LogUtils.debug("insertOrUpdateToRoom  stickerEnable:false");
            return;
        }
        if (sticker != null) {
            Observable.just(sticker)
                    .map(StickerViewModel :: buildStickerMap)
                    .subscribeOn(Schedulers.io())
                    .subscribe(this :: saveAllToDb);
        }
    }

    private void saveAllToDb(final HashMap<Integer, Sticker> map) throws java.lang.Throwable {
        stickerDao.insertOrUpdateAll(map.values());
    }

    /**
     * Maps each id to one sticker, parents first. A sub whose id is already present takes the
     * replacement branch instead of being added. For example, parent 10 with subs [clone 10, 11]
     * gives keys 10 and 11, with 10 held by the parent.
     */
    private static HashMap<Integer, Sticker> buildStickerMap(SparseArray<? extends StickerListBean> stickers) throws java.lang.Throwable {
        HashMap<Integer, Sticker> array = new HashMap<>();
        StickerListBean parent;
        for (int i = 0, size = stickers.size(); i < size; i++) {
            parent = stickers.valueAt(i);
            array.put(parent.getId(), parent);
            if (parent.getSubStickerBeanList() == null) continue;
            for (final Sticker sub : parent.getSubStickerBeanList()) {
                // First occurrence of a sub id is stored.
                if (!array.containsKey(sub.getId())) {
                    array.put(sub.getId(), sub);
                } else {
                    if (!TextUtils.isEmpty(sub.getChartletEntryUrl())
                            && !TextUtils.equals(sub.getIcon(), sub.getChartletEntryUrl())) {
                        Sticker existing = array.get(sub.getId());
                        if (existing != null && TextUtils.equals(sub.getIcon(), sub.getChartletEntryUrl())) {
                            array.replace(sub.getId(), existing, sub);
                        }
                    }
                }
            }
        }
        return array;
    }

    /**
     * TextUtils.equals treats two nulls as equal.
     */
    private static boolean chartletIdEquals(String chartletId, Sticker element) throws java.lang.Throwable {
        return TextUtils.equals(chartletId, element.getChartletId());
    }

    /**
     * Takes the response data without checking the response code.
     */
    private static ObservableSource<Sticker> extractSticker(RxBaseResponse<StickerListBean> response) throws java.lang.Throwable {
        return Observable.just(response.getData());
    }

    /**
     * Ids that checkSpecialSticker resolves again when their path or music path is missing,
     * compared with absolute sticker ids.
     */
    int[] specialStickerIds = new int[]{
            1217,
            1216,
            1215,
            1214
    };

    /**
     * Only sticker download entries are compared, by sticker id; any other queue entry type never
     * blocks a sticker.
     */
    private static boolean isNotInDownloadList(List<DownLoadSource> list, Sticker sticker) throws java.lang.Throwable {
        if (list != null) {
            for (final DownLoadSource source : list) {
                if (source instanceof StickerDownUrlInfo) {
                    if (sticker.getId() == ((StickerDownUrlInfo) source).getStickerId()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    private ObservableSource<Sticker> findNextObservable(Sticker sticker) throws java.lang.Throwable {
        return Observable.fromIterable(findNextToDownload(sticker));
    }

    /**
     * Returns the selected sticker when it has no local path, plus the next sticker the user is
     * likely to pick, when that one has a url but no path. For example, with list [A, B, C],
     * selecting A without a path gives [A, B] when B qualifies.
     */
    private List<Sticker> findNextToDownload(final Sticker selected) {
        if (!stickerEnabled) {
            LogUtils.debug("findNextStickerToDownLoad  stickerEnable:false");
            return Collections.emptyList();
        }
        if (selected == null) return Collections.emptyList();
        List<Sticker> toDownload = new ArrayList<>();
        // A selected sticker that already has files is not downloaded again, but its neighbour may
        // still be.
        if (TextUtils.isEmpty(selected.getPath())) {
            toDownload.add(selected);
        }
        List<Sticker> stickers = stickerList.getValue();
        if (stickers == null) return toDownload;
        List<Sticker> subStickers;
        Sticker subItem;
        ListIterator<Sticker> it = stickers.listIterator();
        while (it.hasNext()) {
            Sticker item = it.next();
            subStickers = item.getSubStickerBeanList();
            // For a top-level match, both the next list item and the second sub are considered;
            // index 0 of the sub list holds the parent's own clone.
            if (item.equals(selected)) {
                if (it.hasNext()) {
                    subItem = it.next();
                    if (subItem != null
                            && TextUtils.isEmpty(subItem.getPath())
                            && !TextUtils.isEmpty(subItem.getUrl())) {
                        toDownload.add(subItem);
                    }
                }
                // For example, a parent P with subs [clone P, P2] adds P2 when P2 has a url and no
                // path.
                if (subStickers != null && subStickers.size() > 1) {
                    Sticker subListSticker = subStickers.get(1);
                    if (subListSticker != null
                            && TextUtils.isEmpty(subListSticker.getPath())
                            && !TextUtils.isEmpty(subListSticker.getUrl())) {
                        toDownload.add(subListSticker);
                    }
                }
                break;
            } else {
                // A sub match adds only the sub that follows it in the same list and ends the
                // search; selecting A2 in [A1, A2, A3] considers A3.
                if (subStickers == null) continue;
                Iterator<Sticker> subIt = subStickers.listIterator();
                while (subIt.hasNext()) {
                    if (subIt.next().equals(selected)) {
                        if (subIt.hasNext()) {
                            subItem = subIt.next();
                            if (subItem != null
                                    && TextUtils.isEmpty(subItem.getPath())
                                    && !TextUtils.isEmpty(subItem.getUrl())) {
                                toDownload.add(subItem);
                            }
                        }
                        return toDownload;
                    }
                }
            }
        }
        return toDownload;
    }

    /**
     * True when the sticker has no local path yet, which keeps it in the download chain.
     */
    private static boolean isNotPath(Sticker element) throws java.lang.Throwable {
        return TextUtils.isEmpty(element.getPath());
    }

    /**
     * Removes a sticker's files. The selected sticker, or one whose directory could not be
     * deleted, is handed to the auto-clean manager instead. A successful delete clears the path
     * and status and announces the change on the EventBus.
     */
    private void deleteStickerFiles(Sticker element) {
        if (element == null) return;
        final String path = element.getPath();
        if (TextUtils.isEmpty(path)) return;
        Sticker current = selectedSticker.getValue();
        //安全删除
        if (element.status == 0) {
            // Only status 0 becomes -1; a -2 set by the update paths is kept, so refresh code can
            // tell an update from a removal.
            element.status = -1;
        }
        // Files of the selected sticker are not deleted directly.
        if (element.equals(current)) {
            deleteSticker(element);
        } else {
            File file = new File(path);
            // The directory's contents go first, then the directory itself, and only then are the
            // path and status cleared.
            if (com.galviza.lannetro.media.utils.FileUtil.deleteDir(file)) {
                com.galviza.lannetro.media.utils.FileUtil.deleteFile(file.getAbsolutePath());
                element.setPath(null);
                element.setDownStatus(0);
                EventBus.getDefault().post(new EffectItem(element));
            } else {
                deleteSticker(element);
            }
        }
    }

    /**
     * Deletes nothing here; the sticker is passed to the auto-clean manager.
     */
    private void deleteSticker(Sticker sticker) {
        VsAutoCleanManager.Companion.getInstance().getResource().onOldStickerAdded(sticker);
    }
}
