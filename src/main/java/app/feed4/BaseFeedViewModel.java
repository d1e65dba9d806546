/*
 * Shared LiveData state for video feed screens. Subclasses push lists, loading, empty, error and
 * selection signals into the protected MutableLiveData fields through postResult, and the UI
 * watches them through the read-only LiveData getters. onPopularLoaded, onRefresh and onRetry must
 * be written by each subclass, while bindFragment, onPreloadedVideos and handleIntentBundle are
 * empty defaults that a subclass may override. The loading, empty and load-more fields always
 * carry the constant 1, so for them only the fact that a value was posted carries meaning.
 */
package app.feed4;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.retry.LoopViewModel;

import com.talriza.chat.main.tab.ab.bean.HomePopularAb;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.List;

public abstract class BaseFeedViewModel extends LoopViewModel {
    protected MutableLiveData<List<AfVideoInfo>> videos = new MutableLiveData<>();
    protected MutableLiveData<Integer> refreshCount = new MutableLiveData<>();
    protected MutableLiveData<Object> emptyState = new MutableLiveData<>();
    protected MutableLiveData<Object> loadingState = new MutableLiveData<>();
    protected MutableLiveData<Object> loadMoreState = new MutableLiveData<>();
    /**
     * refreshedVideos carries a list that replaces the shown one, while videos carries lists
     * posted outside a refresh. PopularFeedPresenter appends pages through it, and
     * VideoListPresenter posts its playlist there.
     */
    protected MutableLiveData<List<AfVideoInfo>> refreshedVideos = new MutableLiveData<>();
    /**
     * PopularFeedPresenter posts a single incoming video here from handleIntentBundle when it can
     * be shown at once.
     */
    protected MutableLiveData<AfVideoInfo> pendingVideoData = new MutableLiveData<>();
    protected MutableLiveData<Object> errorMessage = new MutableLiveData<>();
    protected MutableLiveData<Boolean> refreshingFlag = new MutableLiveData<>();
    protected MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
    protected MutableLiveData<Boolean> hasMore = new MutableLiveData<>();


    /**
     * The loading signal is posted before the new list.
     */
    public void replaceVideos(List<AfVideoInfo> newVideos) {
        showLoading();
        postResult(newVideos, videos);
    }

    /**
     * Returns the index of the first entry whose vid matches startVideo, skipping entries whose
     * isShowNetData() is true, and sets the exposure tag on that entry only. For example, with [A
     * (net data), B, C] and startVideo C, the result is 2 and only C is tagged. The result is -1
     * when either argument is null or nothing matches.
     */
    public int markVideoExposed(AfVideoInfo startVideo, List<AfVideoInfo> results, String exposureTag) {
        int pos = -1;
        if (results != null && startVideo != null) {
            for (int i = 0; i < results.size(); i++) {

                if (!results.get(i).isShowNetData()) {
                    if (results.get(i).vid.equals(startVideo.vid)) {
                        results.get(i).exposure_tag = exposureTag;
                        pos = i;
                        break;
                    }
                }
            }
        }
        return pos;
    }

    public LiveData<Integer> getRefreshCountData() {
        return refreshCount;
    }

    public LiveData<List<AfVideoInfo>> getRefreshedVideos() {
        return refreshedVideos;
    }

    public LiveData<Object> getLoadingState() {
        return loadingState;
    }

    public LiveData<Boolean> getRefreshingFlag() {
        return refreshingFlag;
    }

    public LiveData<Object> getEmptyState() {
        return emptyState;
    }

    public abstract void onPopularLoaded(HomePopularAb popularAb);

    public LiveData<Object> getErrorMessage() {
        return errorMessage;
    }

    /**
     * No-op by default; PopularFeedPresenter overrides it to create its presenter.
     */
    public void bindFragment(Fragment fragment) {

    }

    public abstract void onRefresh();

    public abstract void onRetry();


    public void onPreloadedVideos(List<AfVideoInfo> videos, int position) {

    }


    /**
     * The value 1 is a fixed signal; the same constant is used by showEmpty and showLoadMoreState.
     */
    protected void showLoading() {
        postResult(1, loadingState);
    }

    protected void showEmpty() {
        postResult(1, emptyState);
    }

    /**
     * Takes Object, so callers can pass a string resource id or a ready message;
     * PopularFeedPresenter does both.
     */
    protected void showError(Object msg) {
        postResult(msg, errorMessage);
    }


    public void handleIntentBundle(String category, Bundle data) {

    }

    protected void showLoadMoreState() {
        postResult(1, loadMoreState);
    }

    public LiveData<Boolean> getHasMore() {
        return hasMore;
    }

    public LiveData<Object> getLoadMoreState() {
        return loadMoreState;
    }

    public LiveData<List<AfVideoInfo>> getVideos() {
        return videos;
    }

    public LiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public LiveData<AfVideoInfo> getPendingVideoData() {
        return pendingVideoData;
    }
}
