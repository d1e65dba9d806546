/*
 * Loads a list of MVs through an MvListPresenter and also acts as that presenter's callback. It
 * also downloads an MV's resources, and it exposes each result on LiveData. The loading field
 * stops requests from overlapping: it is set before a request and cleared by onMvDetailsLoaded or
 * by a failure that is not retried. Downloads report on progressLiveData as MvDownloadState
 * objects built from the same MvDetailInfo, whose downProgress field is updated in place.
 * Completed files are handed to MvDetailCache on a background executor.
 */
package app.viewmodel;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.media.callback.MvDetailCallback;
import app.presenter2.MvListPresenter;
import app.retry.LoopViewModel;
import app.util2.AndroidUtils;
import common.objectinfo.ObjectInfo;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.OnErrorBean;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.MvResourceDownloader;
import executor.AppExecutors;
import mv.creation.MvDetailCache;
import music.download.MvDownloadState;

import java.io.File;
import java.util.List;

public class MvListViewModel extends LoopViewModel implements MvDetailCallback {
    private MutableLiveData<List<MvDetailInfo>> mvListLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    private MutableLiveData<OnErrorBean> errorLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> finishedLiveData = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> selectLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> loadStateLiveData = new MutableLiveData<>();
    private MutableLiveData<MvDownloadState> progressLiveData = new MutableLiveData<>();
    private MutableLiveData<MvDetailInfo> detailLiveData = new MutableLiveData<>();

    private int width;
    private int height;
    private int page;

    // 0 when idle, 1 while a page request is running
    private int loading = 0;
    private MvResourceDownloader downloader;
    private MvDetailCache mvCacheManager;

    /**
     * Created by startLoading; loadNextPage dereferences it, so startLoading has to run first.
     */
    MvListPresenter loader;

    public void startLoading() {
        if (loader == null) {
            loader = new MvListPresenter(this);
        }
        loadNextPage();
    }

    public void loadNextPage() {
        // setValue is used below, so this has to be called on the main thread.
        if (loading != 0) return;
        loading = 1;
        loadStateLiveData.setValue(loading);
        // The page is reset to 1 on every call, so each request asks for the first page again.
        page = 1;
        loadingLiveData.setValue(true);
        loader.loadMvPageAsync(page, 1, -1);
    }

    @Override
    public void onMvDetailsLoaded(List<MvDetailInfo> mvDetails, boolean hasNext, int newTotal) {
        loading = 0;
        postResult(loading, loadStateLiveData);
        // loadingLiveData becomes true when a request starts and then takes hasNext, so it stays
        // true only while more pages remain.
        postResult(hasNext, loadingLiveData);
        postResult(mvDetails, mvListLiveData);
    }

    @Override
    public void onMvDetailsRefreshed(List<MvDetailInfo> mvDetails) {

    }

    public void postSelect(MvDetailInfo mvInfo, int pos) {
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = pos;
        objectInfo.object = mvInfo;
        postResult(objectInfo, selectLiveData);
    }

    @Override
    public void onMvDetailSelected(MvDetailInfo mvDetail) {

    }

    /**
     * Repeats the request for the current page without touching the loading guard or its LiveData.
     */
    public void reloadPage() {
        if (loader != null) {
            loader.loadMvPageAsync(page, 1, -1);
        }
    }

    public void postFinished() {
        finishedLiveData.setValue(Boolean.TRUE);
    }

    public LiveData<List<MvDetailInfo>> getMvListLiveData() {
        return mvListLiveData;
    }

    public LiveData<ObjectInfo> getSelectLiveData() {
        return selectLiveData;
    }

    public LiveData<Boolean> getFinishedLiveData() {
        return finishedLiveData;
    }

    @Override
    public void onMvRequestFailed(int loadMode, int code, String message) {
        // If the code is retryable, the device is online and the inherited shouldRetry(loadMode)
        // returns false, a LoopRetryBean is posted and the method returns early. loading stays at
        // 1, so no new page request starts until a later result arrives.
        if (CommonUtils.shouldRetry(code) && AndroidUtils.isNetworkAvailable() && !shouldRetry(loadMode)) {
            postResult(new LoopRetryBean(loadMode), loopRetryData);
            return;
        }
        loading = 0;
        postResult(loading, loadStateLiveData);
        OnErrorBean errorBean = new OnErrorBean();
        errorBean.setCode(code);
        errorBean.setMsg(message);
        postResult(errorBean, errorLiveData);
    }

    public void downloadMv(MvDetailInfo mvInfo, int position) {
        if (downloader == null) {
            downloader = new MvResourceDownloader();
        }
        downloader.download(mvInfo, new DownloadListener() {
            @Override
            public void onProgress(long total, long current, long progress) {
                // Progress is kept at 1 or more so a just-started download reads as started;
                // postValue lets this update come from any thread.
                mvInfo.downProgress = current < 1 ? 1 : (int) current;
                MvDownloadState state = new MvDownloadState(mvInfo, position);
                progressLiveData.postValue(state);
            }

            @Override
            public void onComplete(File file) {
                // Saving to MvDetailCache runs on a background executor while the 100 percent
                // state is set right away, so observers may see completion before the cache holds
                // the file.
                AppExecutors.getInstance()
                        .getDefaultExecutor()
                        .submit(() -> saveToCache(file, mvInfo));
                mvInfo.downProgress = 100;
                MvDownloadState state = new MvDownloadState(mvInfo, position);
                state.setFile(file);
                progressLiveData.setValue(state);
            }

            @Override
            public void onErrorCode(int statusCode) {
                MvDownloadState state = new MvDownloadState(mvInfo, position);
                // The error's status code travels in the state's progress field.
                state.setProgress(statusCode);
                progressLiveData.setValue(state);
            }

            @Override
            public void onTaskStart(AsyncTask task) {
                mvInfo.downProgress = 1;
                progressLiveData.setValue(new MvDownloadState(mvInfo, position));
            }

            private void saveToCache(File file, MvDetailInfo mvInfo) {
                getMvCacheManager().saveDownloaded(file, mvInfo);
            }
        });
    }

    public LiveData<MvDownloadState> getProgressLiveData() {
        return progressLiveData;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public MvDetailCache getMvCacheManager() {
        if (mvCacheManager == null) {
            mvCacheManager = new MvDetailCache();
        }
        return mvCacheManager;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void postDetail(MvDetailInfo mvDetailInfo) {
        detailLiveData.setValue(mvDetailInfo);
    }

    public LiveData<MvDetailInfo> getDetailLiveData(){
        return detailLiveData;
    }

    public LiveData<Integer> getLoadStateLiveData() {
        return loadStateLiveData;
    }
}
