/*
 * Keeps the makeup catalogue, the favourites and the chosen makeup in LiveData, backed by a local
 * makeup DAO and the shared MakeupsManager download manager. To select a makeup, selectMakeup asks
 * the manager for download tasks, and processMakeup fills the item from the database. It starts a
 * download only when the item still has no path and is not already queued, then sets
 * currentMakeup. Each status callback from the manager takes two routes: a fixed executor reads
 * the stored row and reports failure events, and, once a makeup is current, a PublishSubject on
 * one thread updates that item, saves terminal states and posts it to selectedMakeup. onCleared
 * unregisters the listener and ends the streams.
 */
package app.makeup;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galviza.mobileffmpeg.util.Pair;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.MakeupsDownUrlInfo;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.MakeupsDownloadStatus;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.response.SimpleResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

import app.base.page.PageViewConfig;

import app.makeup2.MakeupsStatusListener;
import app.makeup2.MakeupsManager;

import app.retry.LoopViewModel;

import app.makeup.db.MakeupDao;
import app.database.DatabaseProvider;
import app.hosts.HostUrls;
import app.download.source.DownLoadSource;
import filter.store.FilterSourceDao;
import executor.AppExecutors;

public class MakeupViewModel extends LoopViewModel {
    /**
     * Created on first use by getStatusSubject with double-checked locking; volatile so a thread
     * that did not create it still sees the finished instance.
     */
    private volatile PublishSubject<MakeupsDownloadStatus> statusSubject;
    /**
     * Subscription to statusSubject; onStatusChanged builds it again whenever it is null or has
     * been disposed, for example after the stream ended in an error.
     */
    private volatile Disposable statusDisposable;

    private final MutableLiveData<List<Makeups>> makeupsList = new MutableLiveData<>();
    private final MutableLiveData<List<Makeups>> pendingList = new MutableLiveData<>();
    private final MutableLiveData<Makeups> selectedMakeup = new MutableLiveData<>();
    private final MutableLiveData<Makeups> currentMakeup = new MutableLiveData<>();
    private final MutableLiveData<List<Makeups>> favoriteList = new MutableLiveData<>();
    private final MutableLiveData<Makeups> lastMakeup = new MutableLiveData<>();
    /**
     * First value is the stage: 0 when the request starts, 1 when the item arrived, 2 on an HTTP
     * error. The flag is false only when the fetched item was selected as a new makeup, e.g. a
     * successful fetch with select set and a different current id posts (1, false).
     */
    private final MutableLiveData<Pair<Integer, Boolean>> detailStatus = new MutableLiveData<>();

    MakeupDao makeupsRepo;
    FilterSourceDao configRepo;
    MakeupsManager downloadManager;
    private int currentIndex = -1;
    private Disposable listDisposable, favoriteDisposable;
    private Disposable applyDisposable;
    private PageViewConfig statsContext;
    /**
     * Static, so every instance shares it: set TRUE when a report is queued, FALSE in the finally
     * block after it, and null in onCleared.
     */
    private static Boolean busy;

    @SuppressLint("CheckResult")
    public MakeupViewModel() {
        // One listener object is kept in a field so that onCleared passes the very same object to
        // removeListener that was given to addListener here.
        statusListener = this::onStatusChanged;
        makeupsRepo = DatabaseProvider.getInstance().getDatabase().makeupDao();
        configRepo = DatabaseProvider.getInstance().getDatabase().filterSourceDao();
        downloadManager = MakeupsManager.getInstance();
        downloadManager.addListener(statusListener);
    }

    @SuppressLint("CheckResult")
    private final MakeupsStatusListener statusListener;

    /**
     * Sets busy before queuing, so it reads TRUE from the moment the report is scheduled until
     * reportAndReset finishes on the fixed executor.
     */
    private void reportAsync(MakeupsDownloadStatus status, Makeups config, int itemType) {
        busy = Boolean.TRUE;
        AppExecutors.getInstance().getFixedExecutor().submit(() -> reportAndReset(status, config, itemType));
    }

    private void reportDownloadEvent(MakeupsDownloadStatus status, Makeups config, int itemType) {
        if (status == null || config == null) return;

        Event1Min evt = StatisticsManager.getInstance()
                .createEventWithPlayerDetail(100283, getStatsContext());

        // itemType 0 is a success report from reportCompletion. 1, 2 and 3 come from
        // dispatchStatus for download states 4, 5 and 6, and 4 is a failure passed to
        // reportResult.
        evt.item_type = itemType + "";
        evt.item_id = config.id + "";
        // Items of type 2 always report 0 here, all others report their category.
        evt.extra_2 = (config.type == 2 ? 0 : config.category) + "";
        evt.delay_time = status.getCostTime();
        evt.buffer_time = status.getRange();

        // Only non-success reports carry the fail code and message. The message is cut to its
        // first 256 characters, so a 300-character message sends 256.
        if (itemType != 0) {
            evt.extra_1 = status.getFailCode() + "";
            String errorMsg = status.getFailMsg();
            if (errorMsg != null) {
                evt.video_id = errorMsg.length() > 256 ? errorMsg.substring(0, 256) : errorMsg;
            }
        }

        StatisticsManager.getInstance().sendOrQueue(evt, false);

        // After a success report the stored cost time goes back to 0 and the row is saved on the
        // io scheduler, so the next completion report for this id starts from zero.
        if (itemType == 0) {
            config.setCostTime(0);
            saveMakeupAsync(config);
        }
    }

    /**
     * The field is only cleared when the task was still live; an already disposed task is left in
     * the field.
     */
    private void disposeApplyTask() {
        if (applyDisposable != null && !applyDisposable.isDisposed()) {
            applyDisposable.dispose();
            applyDisposable = null;
        }
    }

    private void fetchDetail(int makeupId, boolean select) {
        postResult(new Pair<>(0, Boolean.TRUE), detailStatus);
        HttpUtils.HttpCallback callback = new HttpUtils.HttpCallback<Object>(true) {
            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
                postResult(new Pair<>(2, Boolean.TRUE), detailStatus);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                SimpleResponse<Makeups> resp = SimpleResponse.fromJson(data, Makeups.class);
                Makeups item = resp != null ? resp.getData() : null;
                // A missing or unparsable item posts nothing more, so detailStatus stays at stage
                // 0.
                if (item != null) {
                    markSelected(item);
                    if (makeupsRepo != null) {
                        makeupsRepo.insertOrUpdate(item);
                    }
                    // With select false, selectMakeup is never called because of the
                    // short-circuit, and the result is (1, true).
                    if (select && selectMakeup(item)) {
                        postResult(new Pair<>(1, Boolean.FALSE), detailStatus);
                    } else {
                        postResult(new Pair<>(1, Boolean.TRUE), detailStatus);
                    }
                }
            }
        };
        // The makeup id goes straight into the query string of the detail endpoint under the
        // configured base URL.
        HttpUtils.getInstance().get(
                HostUrls.Companion.getBaseUrl()
                        + "lannetro/video/makeup/detail?id=" + makeupId,
                callback,
                HttpUtils.PRIORITY,
                false,
                false,
                null,
                false,
                0
        );
    }

    private void markSelected(Makeups item) {
        item.isSelected = true;
        item.isAllOpen = true;
        item.isOpen = true;
        item.allUpdate = true;
    }

    /**
     * Emits nothing when the status id differs from the item id, so statuses for other makeups
     * never reach postSelected.
     */
    private Observable<Makeups> buildStatusUpdate(MakeupsDownloadStatus status, Makeups config) {
        return Observable.just(config)
                .filter(makeups -> matchesStatusId(status, makeups))
                .map(makeups -> updateDownloadStatus(status, makeups));
    }

    /**
     * Runs on the io scheduler and yields a list of zero or one item: the selected makeup after
     * the database fill, kept only if it still has no path and no queued source has the same id.
     */
    private void processMakeup(Makeups selected, List<DownLoadSource> sources) {
        Observable.just(selected)
                .map(config -> fillFromCache(config))
                .filter(config -> needsDownload(config))
                .filter(config -> isNotInDownloadList(sources, config))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Makeups>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        applyDisposable = d;
                    }

                    @Override
                    public void onSuccess(List<Makeups> list) {
                        if (!list.isEmpty()) {
                            // Only called when the item still needs a file and is not already in
                            // the manager's sources.
                            downloadManager.startDownloads(list, selected);
                        }
                        // currentMakeup is set on both success and error, so the selection moves
                        // even when the database lookup fails or nothing needs downloading.
                        currentMakeup.setValue(selected);
                        disposeApplyTask();
                    }

                    @Override
                    public void onError(Throwable e) {
                        currentMakeup.setValue(selected);
                        disposeApplyTask();
                    }
                });
    }


    private PublishSubject<MakeupsDownloadStatus> getStatusSubject() {
        if (statusSubject == null) {
            synchronized (this) {
                if (statusSubject == null) {
                    statusSubject = PublishSubject.create();
                }
            }
        }
        return statusSubject;
    }

    /**
     * Sources that are not MakeupsDownUrlInfo are skipped, and a null list counts as "not queued".
     * Matching is by makeup id alone.
     */
    private static boolean isNotInDownloadList(List sources, Makeups config) throws Throwable {
        if (sources != null) {
            for (Object e : sources) {
                if (e instanceof MakeupsDownUrlInfo) {
                    if (config.id == ((MakeupsDownUrlInfo) e).getMakeupsId()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only fills items without a local path. downStatus becomes 3 when the stored row has a path
     * and 0 otherwise. Unlike refreshFromCache it also copies the cost time and does not write to
     * the database.
     */
    private Makeups fillFromCache(Makeups config) throws Throwable {
        if (TextUtils.isEmpty(config.path)) {
            Makeups cached = makeupsRepo.findById(config.id);
            if (cached != null) {
                config.path = cached.path;
                config.progress = cached.progress;
                config.configpath = cached.configpath;
                config.effectValue = cached.effectValue;
                config.downStatus = TextUtils.isEmpty(cached.path) ? 0 : 3;
                config.setCostTime(cached.getCostTime());
            }
        }
        return config;
    }

    /**
     * Called on the default executor. A database miss falls back to the network with select set,
     * while a hit is marked and selected at once.
     */
    private void loadMakeupLocal(int makeupId) {
        if (makeupsRepo == null) return;
        Makeups item = makeupsRepo.findById(makeupId);
        if (item == null) {
            fetchDetail(makeupId, true);
        } else {
            markSelected(item);
            selectMakeup(item);
        }
    }

    /**
     * updateData with the stored row is called only when that row exists but has no path. Either
     * way the loaded item is then written back.
     */
    private Makeups mergeAndSave(Makeups config) throws Throwable {
        Makeups cached = makeupsRepo.findById(config.id);
        if (cached != null && TextUtils.isEmpty(cached.path)) {
            config.updateData(cached);
        }
        makeupsRepo.insertOrUpdate(config);
        return config;
    }

    /**
     * When a row exists, its path, progress, config path, effect value and derived downStatus
     * replace those of the fetched item, so a list refresh keeps local download state. The merged
     * item is always saved.
     */
    private Makeups refreshFromCache(Makeups config) throws Throwable {
        Makeups cached = makeupsRepo.findById(config.id);
        if (cached != null) {
            config.path = cached.path;
            config.progress = cached.progress;
            config.configpath = cached.configpath;
            config.effectValue = cached.effectValue;
            config.downStatus = TextUtils.isEmpty(cached.path) ? 0 : 3;
        }
        makeupsRepo.insertOrUpdate(config);
        return config;
    }

    /**
     * Runs on the fixed executor. The status's chartlet id is used as the makeup id to look up the
     * stored row.
     */
    private void applyStatusToStore(MakeupsDownloadStatus status) {
        if (makeupsRepo == null) return;
        Makeups config = makeupsRepo.findById(status.getChartletId());
        if (config != null) {
            dispatchStatus(status, config);
        }
    }

    /**
     * A failCode of 0 reports a success with itemType 0. Any other code, e.g. -3, reports itemType
     * 4 with extra_1 "-3". The cost time is read from the stored row.
     */
    private void reportCompletion(int makeupId, int failCode) {
        if (makeupsRepo == null) return;
        Makeups config = makeupsRepo.findById(makeupId);
        if (config == null) return;

        MakeupsDownloadStatus status = new MakeupsDownloadStatus();
        int itemType = 0;
        if (failCode != 0) {
            itemType = 4;
            status.setFailCode(failCode);
        }
        status.setCostTime(config.getCostTime());
        reportDownloadEvent(status, config, itemType);
    }

    /**
     * The finally block clears busy even when building or sending the event throws.
     */
    private void reportAndReset(MakeupsDownloadStatus status, Makeups config, int itemType) {
        try {
            reportDownloadEvent(status, config, itemType);
        } finally {
            busy = Boolean.FALSE;
        }
    }

    private void onStatusChanged(MakeupsDownloadStatus status) {
        // Queued first, so the stored row is checked and failures are reported even when no makeup
        // is current.
        submitStatus(status);

        if (currentMakeup.getValue() == null) return;

        PublishSubject<MakeupsDownloadStatus> subject = getStatusSubject();

        // observeOn(Schedulers.single()) handles statuses one at a time and in arrival order.
        // ignoreError stops error callbacks from escaping, and the next status then builds a fresh
        // subscription.
        if (statusDisposable == null || statusDisposable.isDisposed()) {
            statusDisposable = subject
                    .observeOn(Schedulers.single())
                    .flatMap(this::buildStatusFlow)
                    .subscribe(this::postSelected, MakeupViewModel::ignoreError);
        }
        // Emitted only after the subscription exists, since a PublishSubject does not replay
        // earlier items to later subscribers.
        subject.onNext(status);
    }

    private Makeups updateDownloadStatus(MakeupsDownloadStatus status, Makeups config) throws Throwable {
        config.updateDownloadStatus(status);
        // Only states 3, 4, 5 and 6 are written to the database. Any other state, such as
        // progress, changes the in-memory item alone.
        if (status.getDownStatus() == 3
                || status.getDownStatus() == 5
                || status.getDownStatus() == 4
                || status.getDownStatus() == 6) {
            makeupsRepo.insertOrUpdate(config);
        }
        return config;
    }

    /**
     * States 4, 5 and 6 map to report types 1, 2 and 3. Every other state sends no event.
     */
    private void dispatchStatus(MakeupsDownloadStatus status, Makeups config) {
        int downStatus = status.getDownStatus();
        if (downStatus == 4) {
            reportAsync(status, config, 1);
        } else if (downStatus == 5) {
            reportAsync(status, config, 2);
        } else if (downStatus == 6) {
            reportAsync(status, config, 3);
        }
    }

    /**
     * resultCode is passed on as the fail code, so 0 is reported as a success.
     */
    public void reportResult(int resultCode, int makeupId) {
        if (makeupsRepo == null) return;
        AppExecutors.getInstance().getFixedExecutor().submit(() -> reportCompletion(makeupId, resultCode));
    }

    public boolean selectMakeup(Makeups makeups) {
        // Counts as changed unless both are non-null with equal ids, so passing null always runs
        // the branch below.
        boolean changed = !isSameMakeup(makeups, currentMakeup.getValue());
        if (changed) {
            disposeApplyTask();
            // A null selection clears the manager's tasks but leaves currentMakeup unchanged.
            if (makeups == null) {
                if (downloadManager != null) {
                    downloadManager.createDownloadTasks(null);
                }
            } else {
                List<DownLoadSource> sources = downloadManager.createDownloadTasks(makeups);
                processMakeup(makeups, sources);

                // currentMakeup still holds the previous selection here, because processMakeup
                // sets it later on the main thread. A previous item in state 2 is moved to state 4
                // and posted.
                Makeups current = currentMakeup.getValue();
                if (current != null && current.downStatus == 2) {
                    current.downStatus = 4;
                    postSelected(current);
                }
            }
        }
        return changed;
    }

    /**
     * The save runs on the io scheduler and nothing observes its result or error.
     */
    public void saveMakeupAsync(Makeups config) {
        Observable.just(config)
                .subscribeOn(Schedulers.io())
                .map(this::saveMakeup)
                .subscribe();
    }

    /**
     * Every local makeup is merged with its stored row and saved before the whole list is posted.
     * On error favoriteList keeps its old value.
     */
    public void loadFavorites() {
        downloadManager.loadLocalMakeups()
                .flatMap(list -> Observable.fromIterable(list))
                .map(this::mergeAndSave)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Makeups>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        favoriteDisposable = d;
                    }

                    @Override
                    public void onSuccess(List<Makeups> list) {
                        favoriteList.setValue(list);
                        // The subscription disposes itself once the result arrives, so onCleared
                        // finds it already disposed.
                        if (!favoriteDisposable.isDisposed()) {
                            favoriteDisposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!favoriteDisposable.isDisposed()) {
                            favoriteDisposable.dispose();
                        }
                    }
                });
    }

    /**
     * Any error while fetching or merging is replaced by the stored rows of the same type. onError
     * therefore runs only when that fallback query throws, and it posts null.
     */
    public void loadCategory(int type) {
        downloadManager.fetchMakeupsList(type)
                .flatMap(list -> Observable.fromIterable(list))
                .map(this::refreshFromCache)
                .toList()
                .onErrorReturn(throwable -> fallbackList(type, throwable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Makeups>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        listDisposable = d;
                    }

                    @Override
                    public void onSuccess(List<Makeups> list) {
                        makeupsList.setValue(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        makeupsList.setValue(null);
                    }
                });
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        downloadManager.removeListener(statusListener);

        if (statusDisposable != null && !statusDisposable.isDisposed()) {
            statusDisposable.dispose();
        }
        if (listDisposable != null && !listDisposable.isDisposed()) {
            listDisposable.dispose();
        }
        if (favoriteDisposable != null && !favoriteDisposable.isDisposed()) {
            favoriteDisposable.dispose();
        }
        // Completing the subject also ends statusDisposable's stream. Setting it to null makes
        // getStatusSubject create a new one if another status arrives.
        if (statusSubject != null) {
            statusSubject.onComplete();
            statusSubject = null;
        }
        // busy is static, so this resets it for every instance, not just this one.
        busy = null;
    }

    private void postSelected(Makeups config) {
        postResult(config, selectedMakeup);
    }

    private boolean isSameMakeup(Makeups a, Makeups b) {
        return a != null && b != null && a.id == b.id;
    }

    private PageViewConfig getStatsContext() {
        return statsContext;
    }

    private static boolean needsDownload(Makeups config) throws Throwable {
        return TextUtils.isEmpty(config.path);
    }

    private List fallbackList(int type, Throwable e) throws Throwable {
        return makeupsRepo.findByType(type);
    }

    /**
     * Reads currentMakeup when the single-thread scheduler handles the status, not when the status
     * was emitted.
     */
    private ObservableSource<Makeups> buildStatusFlow(MakeupsDownloadStatus status) throws Throwable {
        return buildStatusUpdate(status, currentMakeup.getValue());
    }

    private static void ignoreError(Throwable e) throws Throwable {
        // errors from the status stream are dropped
    }

    private static boolean matchesStatusId(MakeupsDownloadStatus status, Makeups makeups) throws Throwable {
        return makeups.id == status.getChartletId();
    }

    private Makeups saveMakeup(Makeups config) throws Throwable {
        makeupsRepo.insertOrUpdate(config);
        return config;
    }

    /**
     * Uses the fixed executor, the same one as the reports, while loadMakeupAsync uses the default
     * executor.
     */
    private void submitStatus(MakeupsDownloadStatus status) {
        AppExecutors.getInstance().getFixedExecutor().submit(() -> applyStatusToStore(status));
    }

    public LiveData<Pair<Integer, Boolean>> getDetailStatus() {
        return detailStatus;
    }


    public void clearStatsContext() {
        this.statsContext = null;
    }

    public void loadMakeupAsync(int makeupId) {
        AppExecutors.getInstance().getDefaultExecutor().submit(() -> loadMakeupLocal(makeupId));
    }

    public LiveData<List<Makeups>> getMakeupList() {
        return makeupsList;
    }

    public LiveData<List<Makeups>> getFavoriteList() {
        return favoriteList;
    }

    public LiveData<Makeups> getSelectedMakeup() {
        return selectedMakeup;
    }

    public MutableLiveData<Makeups> getCurrentMakeup() {
        return currentMakeup;
    }
}
