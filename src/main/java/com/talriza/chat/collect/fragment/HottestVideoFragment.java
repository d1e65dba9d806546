/*
 * Shows one channel's videos, picked by tag name, tag value and page type, as a three-column grid
 * whose pages come from the presenter's loadLatestVideos. updateChannel picks the channel; if it
 * runs before the view exists it parks the arguments until onCreateView. loadVideos fetches on
 * visibility or refresh only while the list is empty. Results arrive in onVideosAppended, and
 * errors or status codes arrive in onVideoAction, which can queue a retry. The paging position is
 * shared through currentPage, adapter.hasMore and isLoading. A matching FeedRequest on the
 * EventBus asks for the next page, and that page is then posted back as a new FeedRequest.
 */
package com.talriza.chat.collect.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tn.lib.view.DefaultView;
import com.talriza.chat.R;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.presenter.HottestLatestPresenter;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.CommonUtils;

import java.util.List;

import app.base.page.BasePresenterFragment;

import app.util2.AndroidUtils;

import app.util2.NetworkUtils2;

import app.data.model.FeedRequest;

import app.video.callback.VideoListCallback;

import app.state2.ToggleState;

import app.video.list.VideoListAdapter;

import app.dialog3.GridSpacingDecoration;

import de.greenrobot.event.EventBus;

public class HottestVideoFragment extends BasePresenterFragment<VideoListCallback, HottestLatestPresenter>
        implements VideoListCallback, AfRecyclerView.LoadingListener {

    private final String TAG = HottestVideoFragment.class.getSimpleName();
    private VideoListAdapter adapter;
    private AfRecyclerView recyclerView;
    private String tagName;
    private String tagValue;
    private int pageType;

    /**
     * Page number sent with each request. It starts at 1, is raised before each next-page request,
     * and goes back to 1 when the channel changes. Page 1 results replace the list instead of
     * extending it.
     */
    private int currentPage = 1;
    /**
     * These hold a channel given to updateChannel before the adapter existed.
     * applyPendingArguments replays them once the view is built.
     */
    private String pendingTagName;
    private String pendingTagValue;
    private int pendingPageType;

    /**
     * Only showLoadingState sets this to true. Every result, error or load-more callback clears
     * it, and while it is true updateChannel will not start another first-page request.
     */
    private boolean isLoading = false; // 请求状态标记

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy unregisters it. It is what lets onEventMainThread
        // receive FeedRequest events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hottest, container, false);
        view.setBackgroundColor(getResources().getColor(com.talriza.chat.net.R.color.transparent));
        initRecyclerView(view);
        // This must run after initRecyclerView, because updateChannel only applies a channel when
        // the adapter is non-null; otherwise it would just park the arguments again.
        applyPendingArguments();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void applyPendingArguments() {
        // Both values null means nothing is parked. Resetting them to null afterwards keeps a
        // later view recreation from replaying an old channel.
        if (pendingTagName == null && pendingTagValue == null) {
            return;
        }
        updateChannel(pendingTagName, pendingTagValue, pendingPageType);
        savePendingArguments(null, null, 0);
    }

    private View createEmptyView() {
        final DefaultView defaultView = new DefaultView(getContext());
        defaultView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        defaultView.setPadding(0,0,0,0);
        defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DESC_TIP);
        defaultView.setDescText(getString(R.string.load_error_info));
        defaultView.setTipOperationText(getString(R.string.btn_retry));
        defaultView.setDefaultImage(R.drawable.layer_default_deleted_video);
        defaultView.setDefaultImageViewVisibility(View.VISIBLE);
        defaultView.setTipOperationClickListener(this::onRetryClick);
        return defaultView;
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // The subclass catches IndexOutOfBoundsException thrown during child layout and prints it,
        // so it does not propagate out of the layout pass.
        GridLayoutManager mLayoutManager  = new GridLayoutManager(getActivity(), 3){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new GridSpacingDecoration(AndroidUtils.dpToPxInt(getContext(),1),3, AndroidUtils.dpToPxInt(getContext(),5)));
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setDeviation(6);
        adapter = new VideoListAdapter(getActivity(), "HottestFragment", pageLifecycle);
        recyclerView.setAdapter(adapter);
        // The post defers onRecyclerReady to a later turn of the main thread's message queue,
        // after the view has been attached.
        recyclerView.post(this::onRecyclerReady);
        recyclerView.setLoadingViewEnable(true);

        // loaded is set when a result arrived before the views existed. Replaying it with result
        // -99 and requestType -1 skips the retry switch and reaches handleLoadResult now that the
        // list exists.
        if (loaded) {
            onVideoAction(-99, "", -1);
        }
    }

    @Override
    public void retryRequest(LoopRetryBean loopRetryBean) {
        // Only beans flagged for retry are re-sent. The request repeats the current page
        // unchanged, with postEvent false.
        if (loopRetryBean == null || !loopRetryBean.getRetry() || presenter == null) {
            return;
        }
        switch (loopRetryBean.getType()) {
            case 26:
            case 46:
            case 73:
                presenter.loadLatestVideos(tagName, tagValue, pageType, currentPage, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoAction(int result, String data, int requestType) {
        isLoading = false; // 重置请求状态
        switch (requestType) {
            case 26:
            case 46:
            case 73:
                // An error code while the network is up queues a retry and returns early, so no
                // error view is shown. Once isRetryLimited reports the limit, handling falls
                // through to handleLoadResult.
                if (CommonUtils.isErrorCode(result) && AndroidUtils.isNetworkAvailable()) {
                    if (!isRetryLimited(requestType)) {
                        LoopRetryBean loopRetryBean = new LoopRetryBean(requestType, true, pageType);
                        enqueueRetry(loopRetryBean);
                        return;
                    }
                }
                break;
            default:
                break;
        }

        if (recyclerView != null && adapter != null) {
            // Result 110005 is treated as the end of the data: hasMore is cleared, load-more is
            // disabled and a no-more-data toast appears, and the result is still passed to
            // handleLoadResult.
            if (result == 110005) {
                adapter.setHasMore(false);
                disableLoadMore(recyclerView);
                showToast(getString(com.talriza.chat.net.R.string.no_more_data));
            }
            handleLoadResult(recyclerView, adapter, result, data, 0, createEmptyView());
        } else {
            // When the views are not built yet, this records whether the result was -99 so that
            // initRecyclerView can replay it.
            loaded = (result == -99);
        }
    }

    /**
     * 上拉加载实现逻辑
     */
    @Override
    public void onLoadMore() {
        isLoading = false; // 重置请求状态
        // For example, with currentPage 2 the request asks for page 3. An empty adapter means no
        // first page has loaded yet, so no next page is requested.
        if (adapter.isHasMore()) {
            //有网络
            if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                if (adapter.getItemCount() == 0) {
                    return;
                }
                //pageNo加1
                currentPage ++;
                presenter.loadLatestVideos(tagName, tagValue, pageType, currentPage,false);
            } else {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                recyclerView.completeLoadMore();
            }
        } else {
            // With nothing more to load, the spinner stops, but load-more is disabled only when
            // items exist.
            recyclerView.completeLoadMore();
            if(adapter.getItemCount() > 0){
                disableLoadMore(recyclerView);
            }
        }
    }

    private void onRecyclerReady() {
        int lo[] = new int[2];
        recyclerView.getLocationInWindow(lo);
        // Sets the loading view to 131dp and installs the empty-state layout once the list has
        // been attached.
        recyclerView.updateLoadingViewHeight(CommonUtils.dpToPx(getContext(), 131.0F));
        recyclerView.setEmptyView(R.layout.tag_no_video_empty_view_layout, 4, 0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVisible() {
        loadVideos();
    }

    @Override
    public void onRefresh() {
        loadVideos();
    }

    private void loadVideos() {
        // Fetching happens only for an empty list with a non-empty channel value, so onVisible and
        // onRefresh never refetch a filled list; the request reuses currentPage as it stands.
        if (adapter == null || !adapter.isEmpty() || presenter == null || TextUtils.isEmpty(tagValue)) {
            return;
        }
        showLoadingState();
        presenter.loadLatestVideos(tagName, tagValue, pageType, currentPage, false);
    }

    @Override
    protected boolean isPvEnabled() {
        return false;
    }

    public AfVideoInfo getVideoInfo(String vid) {
        // Returns null for an empty list or an id missing from the adapter's id map, and only
        // otherwise searches by id.
        if (adapter == null || adapter.getItemCount() <= 0) {
            return null;
        }
        if (!adapter.getVideoIdMap().containsKey(vid)) {
            return null;
        }
        return adapter.findVideoById(vid);
    }

    private void onRetryClick(View view) {
        StatisticsManager.reportSimpleLaunch(100081);
        // A network type of "none" opens the system settings; otherwise onRefresh runs, which
        // loads only while the list is empty.
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(getContext()), "none")) {
            CommonUtils.openSettings(getContext());
        } else {
            onRefresh();
        }
    }

    @Override
    public String getClsName() {
        return "HottestFragment";
    }

    public void updateChannel(String name, String value, int type) {
        // An empty value or a negative type leaves the channel unchanged and only syncs the empty
        // view with the adapter's state.
        if (TextUtils.isEmpty(value) || type < 0) {
            if (adapter != null && recyclerView != null) {
                recyclerView.setEmptyViewEnabled(adapter.isEmpty());
            }
            return;
        }

        if (adapter == null) {
            savePendingArguments(name, value, type);
            return;
        }
        pageVisible = false;
        // Another channel starts again from its first page.
        if (!TextUtils.equals(tagValue, value) || pageType != type) {
            currentPage = 1;
            adapter.setHasMore(true);
        }
        tagValue = value;
        pageType = type;
        tagName = name;

        // Types 0, 1 and 2 each set one source flag on the adapter, and any other type sets none
        // of them.
        if (type == 0) {
            adapter.setFromActivity(value);
        }
        if (type == 1) {
            adapter.setFromMusic(true);
        }
        if (type == 2) {
            adapter.setFromDuet(true);
        }
        adapter.setActivityId(value);
        adapter.setType(pageType);

        adapter.setSelectedVid(tagName);

        // A first-page request starts only when no load is in flight and the page is 1. For
        // example, if the same channel is chosen again after its list ended, hasMore is false and
        // items exist, so nothing is fetched; a new channel has reset hasMore to true, so it
        // loads.
        if (presenter != null && !isLoading && currentPage == 1) {
            boolean isFirstLoad = (adapter == null || adapter.isHasMore() == true || adapter.getItemCount() == 0);
            if (isFirstLoad) {
                showLoadingState();
                presenter.loadLatestVideos(tagName,tagValue, pageType, currentPage, false);
            }
        }
    }

    private void showLoadingState() {
        if (recyclerView != null) {
            recyclerView.clearDefaultView();
            recyclerView.showLoadingView();
            isLoading = true;
            // 同时刷新适配器，确保ViewHolder不为空
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Calling this with null, null, 0 clears any parked channel.
     */
    private void savePendingArguments(String name, String value, int type) {
        pendingTagName = name;
        pendingTagValue = value;
        pendingPageType = type;
    }

    public void onEventMainThread(FeedRequest m) {
        // Only an event carrying this fragment's tag and channel value, and a count equal to
        // pageType, triggers a fetch. The fetch passes postEvent true, so the new page is
        // rebroadcast.
        if (m.isMatchingCounted("HottestFragment", tagValue) && m.getCount() == pageType) {
            if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                if (adapter.isHasMore()) {
                    if (adapter == null || adapter.getItemCount() == 0) {
                        // With an empty adapter, currentPage is forced to 0 so the increment below
                        // requests page 1; otherwise page 2 becomes 3.
                        if(currentPage >= 1) {
                            currentPage = 0;
                        }
                    }
                    currentPage ++;
                    presenter.loadLatestVideos(tagName,tagValue, pageType, currentPage, true);
                    new StringBuilder().append("onEventMainThread:EventVideoInfoList get next videos page ").append(currentPage);
                }
            }
        } else {
            if (m.isTypeThreeFor("HottestFragment")) {
                new StringBuilder().append("onEventMainThread:EventVideoInfoList UPDATE CURRENT INDEX.").append(m.getIndex());
            }
        }
    }

    @Override
    protected HottestLatestPresenter createPresenter() {
        return new HottestLatestPresenter();
    }

    @Override
    public void onVideosLoaded(List<AfVideoInfo> videos, ToggleState state) {
    }

    @Override
    public void onVideosRefreshed(List<AfVideoInfo> videos, boolean postEvent) {

    }

    @Override
    public void onVideosAppended(List<AfVideoInfo> videos, boolean postEvent) {
        // update loading state
        isLoading = false;

        // process data
        if(currentPage == 1 && adapter != null && adapter.getItemCount() > 0){
            // A first-page result replaces whatever the list held.
            adapter.clear();
        }
        stopObservingConnectivity();

        // filter duplicate data
        List<AfVideoInfo> videoList = CommonUtils.filterOutVideos(adapter.getVideoIdMap(), videos);

        int size = videoList.size();
        if (size > 0) {
            adapter.appendVideos(videoList);
            // broadcast the appended videos when requested
            if (postEvent) {
                FeedRequest eventVideoInfoList = new FeedRequest("HottestFragment" ,videoList, true, tagValue ,pageType);
                EventBus.getDefault().post(eventVideoInfoList);
            }
        } else {
            new StringBuilder().append("All requested video are duplicated. ").append(videoList.size());
        }

        // mark loading completed
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();

        // set more state
        if (videos.size() < 10) {
            // 没有更多的数据了
            adapter.setHasMore(false);
            disableLoadMore(recyclerView);
        } else {
            adapter.setHasMore(true);
        }

        // notify data changed to RecycleView
        if (adapter.isEmpty()) {
            recyclerView.setEmptyViewEnabled(true);
            adapter.notifyDataSetChanged();
        }
    }
}
