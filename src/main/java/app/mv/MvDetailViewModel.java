/*
 * Pages through an MV list with MvListPresenter, accumulating pages in mvList and republishing
 * that list after every page. refresh resets paging to page 1. loadMore requests the current page,
 * and onMvDetailsLoaded appends the page, keeps currentMv pinned at index 0 and advances the page.
 * Failures become either a loop-retry bean or an OnErrorBean. The class also holds selected tags
 * per category and applies finished downloads to detail objects.
 */
package app.mv;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.OnErrorBean;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.PresetMvHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base2.ViewModelFactory;
import app.media.callback.MvDetailCallback;
import app.media2.MvListCache;
import app.presenter2.MvListPresenter;
import app.retry.AppLoopViewModel;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

public class MvDetailViewModel extends AppLoopViewModel implements MvDetailCallback {
    private static volatile MvDetailViewModel instance;
    private MutableLiveData<List<MvDetailInfo>> mvListData = new MutableLiveData<>();
    private MutableLiveData<List<MvDetailInfo>> refreshedData = new MutableLiveData<>();
    private MutableLiveData<Boolean> loadingData = new MutableLiveData<>();
    private MutableLiveData<OnErrorBean> errorData = new MutableLiveData<>();
    /**
     * Accumulates every loaded page; the same list object is posted to mvListData each time.
     */
    private List<MvDetailInfo> mvList = new ArrayList<>();
    /**
     * Blocks overlapping scroll-triggered loads; reset by both the success and failure callbacks.
     */
    private boolean loadingMore;
    /**
     * When non-null, applyDownloadResult posts the detail here and returns null instead of the
     * detail.
     */
    private MutableLiveData<MvDetailInfo> pendingDetail = null;
    /**
     * Created lazily by getDetailData; search and selection results are posted only once it
     * exists.
     */
    private MutableLiveData<MvDetailInfo> detailLiveData = null;
    MvListPresenter mvLoader;
    /**
     * True after a page or refreshed list arrives; false once a request is issued or an error is
     * posted.
     */
    private boolean loaded = false;
    private boolean initialized = false;
    /**
     * Next page id to request: refresh sets it to 1 and each loaded page sets it to pageId + 1.
     */
    private int page;
    private Map<Integer, List<String>> selectedTagsByCategory = null;
    private MvDetailInfo currentMv;

    public MvDetailViewModel(Application application) {
        super(application);
        mvLoader = new MvListPresenter(this);
    }

    /**
     * Keeps currentMv first. For example [B, A, C] with currentMv A becomes [A, B, A, C], then the
     * later A is dropped, giving [A, B, C]. A list already starting with A is left unchanged, and
     * an empty list becomes [A].
     */
    private void prependCurrentMv(List<MvDetailInfo> list) {
        if (list == null || currentMv == null) {
            return;
        }
        if (list.isEmpty()) {
            list.add(0, currentMv);
            return;
        }
        MvDetailInfo holder = list.get(0);
        if (holder != null && TextUtils.equals(holder.getMv_id(), currentMv.getMv_id())) {
            return;
        }
        list.add(0, currentMv);
        removeDuplicates(list, currentMv.getMv_id());
    }

    /**
     * Keeps the first item with the given id and collects every later match for removal; null
     * entries are skipped.
     */
    private void removeDuplicates(List<MvDetailInfo> list, String duplicateMvId) {
        List<MvDetailInfo> duplicates = null;
        int hitCount = 0;
        for (MvDetailInfo mvDetailInfo : list) {
            if (mvDetailInfo == null) {
                continue;
            }
            if (TextUtils.equals(mvDetailInfo.getMv_id(), duplicateMvId)) {
                hitCount++;
                if (hitCount > 1) {
                    if (duplicates == null) {
                        duplicates = new ArrayList<>();
                    }
                    duplicates.add(mvDetailInfo);
                }
            }
        }
        if (duplicates != null) {
            list.removeAll(duplicates);
        }
    }

    /**
     * Double-checked locking; after clearInstance, the next call fetches the view model from the
     * owner's store again.
     */
    public static MvDetailViewModel getInstance(ViewModelOwner owner) {
        if (instance == null) {
            synchronized (MvDetailViewModel.class) {
                if (instance == null) {
                    instance = new ViewModelProvider(owner.getViewModelStore(),
                            new ViewModelFactory(VshowApplication.getInstance())).get(
                            MvDetailViewModel.class);
                }
            }
        }
        return instance;
    }

    public LiveData<MvDetailInfo> getDetailData() {
        if (detailLiveData == null) {
            detailLiveData = new MutableLiveData<>();
        }
        return detailLiveData;
    }

    @Override
    public void onMvDetailsLoaded(List<MvDetailInfo> result, boolean hasNext, int pageId) {
        loadingMore = false;
        loaded = true;
        // Only a first-page load while online is saved to MvListCache and marked for download. The
        // check uses the field page (the page that was requested), not the pageId argument.
        if (page == 1 && NetworkUtils2
                .isNetworkAvailable(VshowApplication.getInstance())) {
            MvListCache.saveMvListAsync(result);
            for (int i = 0; i < result.size(); i++) {
                MvDetailInfo info = result.get(i);
                info.needDownload = true;
            }
        }
        mvList.addAll(result);
        prependCurrentMv(mvList);
        // Loading page 1 sets page to 2, so the next loadMore asks for page 2.
        page = pageId + 1;
        // loadingData carries hasNext, so observers learn from it whether more pages exist.
        postResult(hasNext, loadingData);
        postResult(mvList, mvListData);
    }

    /**
     * Scroll-driven calls are dropped while one is pending; calls with scroll false always request
     * the current page.
     */
    public void loadMore(boolean scroll, int pageType) {
        if (scroll) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }
        mvLoader.loadMvPage(page, pageType);
        loaded = false;
    }

    /**
     * Uses setValue, so it must run on the main thread; it clears list, error and paging before
     * requesting page 1.
     */
    public void refresh(int pageType) {
        page = 1;
        mvList.clear();
        loadingData.setValue(Boolean.TRUE);
        mvListData.setValue(null);
        errorData.setValue(null);
        mvLoader.loadMvPage(page, pageType);
        loaded = false;
    }

    /**
     * Falls back to the preset MV detail only when there is no presenter and detailLiveData has
     * already been created.
     */
    public void searchMvs(String tag) {
        if (mvLoader != null) {
            mvLoader.loadMvDetail(tag);
        } else {
            if (detailLiveData != null) {
                postResult(PresetMvHelper.getPresetMvDetail(), detailLiveData);
            }
        }
    }

    @Override
    public void onMvDetailSelected(MvDetailInfo mvDetail) {
        if (detailLiveData != null) {
            postResult(mvDetail, detailLiveData);
        }
    }

    @Override
    public void onMvRequestFailed(int pageType, int errorType, String msg) {
        loadingMore = false;
        // A retry bean for pageType is posted only for an error code while the network is up and
        // shouldRetry is false; otherwise the error is posted and loaded is reset.
        if (CommonUtils.isErrorCode(errorType) && AndroidUtils.isNetworkAvailable() &&
                !shouldRetry(pageType)) {
            postResult(new LoopRetryBean(pageType), loopRetryData);
        } else {
            OnErrorBean errorBean = new OnErrorBean();
            errorBean.setCode(errorType);
            errorBean.setMsg(msg);
            postResult(errorBean, errorData);
            loaded = false;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        currentMv = null;
        if (selectedTagsByCategory != null) {
            selectedTagsByCategory.clear();
            selectedTagsByCategory = null;
        }
    }

    @Override
    public void onMvDetailsRefreshed(List<MvDetailInfo> result) {
        refreshedData.setValue(result);
        loaded = true;
    }

    /**
     * Empties the category's list and then removes its key, so a later addTag starts from a fresh
     * list.
     */
    public void clearTags(int category) {
        if (selectedTagsByCategory == null) {
            return;
        }
        List<String> tags = selectedTagsByCategory.get(category);
        if (tags != null) {
            tags.clear();
        }
        selectedTagsByCategory.remove(category);
    }

    /**
     * Tags are kept once per category, e.g. adding "a" to category 2 twice leaves ["a"].
     */
    public void addTag(String tag, int category) {
        if (selectedTagsByCategory == null) {
            selectedTagsByCategory = new HashMap<>();
        }
        List<String> tags = selectedTagsByCategory.get(category);
        if (tags == null) {
            tags = new ArrayList<>();
        }
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
        selectedTagsByCategory.put(category, tags);
    }

    /**
     * Points the detail at the downloaded file's absolute path and sets the cover URL. It returns
     * null when either the file or the detail is null, or when the detail was posted to
     * pendingDetail instead.
     */
    public MvDetailInfo applyDownloadResult(File resFile, MvDetailInfo detailInfo, String coverUrl) {
        if (resFile == null || detailInfo == null) {
            return null;
        }
        if (!TextUtils.equals(detailInfo.resPath, resFile.getAbsolutePath())) {
            detailInfo.resPath = resFile.getAbsolutePath();
        }
        detailInfo.defaultImageUrl = coverUrl;
        if (pendingDetail != null) {
            postResult(detailInfo, pendingDetail);
            return null;
        }
        return detailInfo;
    }

    public LiveData<List<MvDetailInfo>> getMvList() {
        return mvListData;
    }

    public LiveData<Boolean> getLoadingState() {
        return loadingData;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void cancelRequests() {
        // Delegates to the presenter's showCachedMvList.
        mvLoader.showCachedMvList();
    }

    /**
     * Resets only the static cache; the view model stays in its owner's store.
     */
    public void clearInstance() {
        instance = null;
    }

    public void setCurrentMv(MvDetailInfo currentMv) {
        this.currentMv = currentMv;
    }

    public MutableLiveData<OnErrorBean> getErrorData() {
        return errorData;
    }

    public LiveData<List<MvDetailInfo>> getRefreshedData() {
        return refreshedData;
    }
}
