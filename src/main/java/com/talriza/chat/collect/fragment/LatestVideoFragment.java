/*
 * Shows one channel's videos as a three-column grid, paging through the presenter's
 * loadHottestVideos. updateChannel stores the channel and configures the adapter if one exists.
 * With no adapter yet, only the channel fields are kept, and loading waits for onVisible or
 * onRefresh through loadVideos. Results arrive in onVideosRefreshed, which merges them and sets
 * hasMore from the page size. onVideoAction handles errors and status codes, queuing retries where
 * allowed. A matching FeedRequest on the EventBus requests the next page, which is then posted
 * back as a new FeedRequest.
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

public class LatestVideoFragment extends BasePresenterFragment<VideoListCallback, HottestLatestPresenter>
        implements VideoListCallback, AfRecyclerView.LoadingListener {

    private final String TAG = LatestVideoFragment.class.getSimpleName();
    private VideoListAdapter adapter;
    private AfRecyclerView recyclerView;
    private String tagName;
    private String tagValue;
    private int pageType;
    /**
     * Page number for requests: it starts at 1, is raised before next-page requests, and resets to
     * 1 on a channel change. A page 1 result replaces the list.
     */
    private int currentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription stays in place until onDestroy. It is needed for onEventMainThread to
        // receive FeedRequest events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hottest, container, false);
        view.setBackgroundColor(getResources().getColor(com.talriza.chat.net.R.color.transparent));
        initRecyclerView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private View createEmptyView() {
        DefaultView defaultView = new DefaultView(getContext());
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
        // Layout errors of type IndexOutOfBoundsException are caught and printed inside
        // onLayoutChildren instead of leaving the layout pass.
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
        adapter = new VideoListAdapter(getActivity(), "LatestFragment", pageLifecycle);
        recyclerView.setAdapter(adapter);
        // The setup runs later on the main thread's message queue, after the view has been
        // attached.
        recyclerView.post(this::onRecyclerReady);
        recyclerView.setLoadingViewEnable(true);

        // This replays a result that arrived before the views existed. requestType -1 bypasses the
        // retry switch.
        if (loaded) {
            onVideoAction(-99, "", -1);
        }
    }

    @Override
    public void retryRequest(LoopRetryBean loopRetryBean) {
        // A retry re-sends the current page, unchanged, with postEvent false.
        if (loopRetryBean == null || !loopRetryBean.getRetry() || presenter == null) return;
        switch (loopRetryBean.getType()) {
            case 26:
            case 46:
            case 73:
                presenter.loadHottestVideos(tagName, tagValue, pageType, currentPage, false);
                break;
        }

    }

    @Override
    public void onVideoAction(int result, String data, int requestType) {
        switch (requestType) {
            case 26:
            case 46:
            case 73:
                // An error with the network up queues a retry and returns before any error view is
                // shown, until isRetryLimited stops further retries.
                if (CommonUtils.isErrorCode(result) && AndroidUtils.isNetworkAvailable()) {
                    if (!isRetryLimited(requestType)) {
                        enqueueRetry(new LoopRetryBean(requestType));
                        return;
                    }
                }
                break;
        }

        if (recyclerView != null && null != adapter) {
            // Code 110005 ends paging and shows a no-more-data toast, and handleLoadResult still
            // runs afterwards.
            if (result == 110005) {
                adapter.setHasMore(false);
                disableLoadMore(recyclerView);
                showToastRes(com.talriza.chat.net.R.string.no_more_data);
            }
            handleLoadResult(recyclerView, adapter, result, data, 0, createEmptyView());
        } else {
            // When the views are missing, this records whether the result was -99 so that
            // initRecyclerView can replay it.
            loaded = (result == -99) ? true : false;
        }
    }

    /**
     * 上拉加载时分页的逻辑
     */
    @Override
    public void onLoadMore() {
        // For example, currentPage 1 becomes 2 before the request. No next page is fetched while
        // the list is still empty.
        if (adapter.isHasMore()) {
            if(NetworkUtils2.isNetworkAvailable(getActivity())){
                if (adapter.getItemCount() == 0) {
                    return;
                }
                currentPage ++;
                presenter.loadHottestVideos(tagName, tagValue, pageType, currentPage, false);
            } else {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                recyclerView.completeLoadMore();
            }
        } else {
            // When no more pages exist, the spinner still stops, and load-more is turned off only
            // if the list has items.
            recyclerView.completeLoadMore();
            if(adapter.getItemCount() > 0){
                disableLoadMore(recyclerView);
            }
        }
    }

    private void onRecyclerReady() {
        int lo[] = new int[2];
        recyclerView.getLocationInWindow(lo);
        // Sizes the loading view to 131dp and installs the empty-state layout after attachment.
        recyclerView.updateLoadingViewHeight(CommonUtils.dpToPx(getContext(), 131.0F));
        recyclerView.setEmptyView(R.layout.tag_no_video_empty_view_layout);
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
        // The request fires only for an empty list with a channel value, so becoming visible again
        // does not refetch loaded data.
        if (null != adapter && adapter.isEmpty() && null != presenter && !TextUtils.isEmpty(tagValue)) {
            showLoadingState();
            presenter.loadHottestVideos(tagName, tagValue, pageType, currentPage, false);
        }
    }

    @Override
    protected boolean isPvEnabled() {
        return false;
    }

    private void onRetryClick(View view) {
        StatisticsManager.reportSimpleLaunch(100081);
        // Without a network the system settings open; otherwise onRefresh retries, and that loads
        // only for an empty list.
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(getContext()), "none")) {
            CommonUtils.openSettings(getContext());
        } else {
            onRefresh();
        }
    }

    @Override
    public String getClsName() {
        return "LatestFragment";
    }

    public void updateChannel(String name, String value, int type) {
        // An invalid channel, meaning an empty value or a negative type, only syncs the empty view
        // with the adapter.
        if (TextUtils.isEmpty(value) || type < 0) {
            if (adapter != null && recyclerView != null) {
                recyclerView.setEmptyViewEnabled(adapter.isEmpty());
            }
            return;
        }

        pageVisible = false;
        // Another channel starts again from its first page.
        if (!TextUtils.equals(tagValue, value) || pageType != type) {
            currentPage = 1;
            if (adapter != null) {
                adapter.setHasMore(true);
            }
        }
        tagValue = value;
        pageType = type;
        tagName = name;

        // Adapter settings apply only when the adapter exists; otherwise only the fields above are
        // kept. This list also turns highlighting off.
        if (adapter != null) {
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
            adapter.setNoHighlight(true);
        }

        // Nothing here guards against a load already in flight. A null adapter counts as a first
        // load, and in that case showLoadingState does nothing because the list view is missing
        // too.
        if (presenter != null && currentPage == 1) {
            boolean isFirstLoad = (adapter == null || adapter.isHasMore() == true || adapter.getItemCount() == 0);
            if (isFirstLoad) {
                showLoadingState();
                presenter.loadHottestVideos(tagName, tagValue, pageType, currentPage, false);
            }
        }
    }

    /**
     * Clears any default view, shows the loading view, and redraws the adapter when one exists.
     */
    private void showLoadingState() {
        if (recyclerView != null) {
            recyclerView.clearDefaultView();
            recyclerView.showLoadingView();
            // 同时刷新适配器，确保ViewHolder不为空
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(FeedRequest m) {
        //接收到EventVideoInfoList事件时，判断如果标签和请求标签相同时，判断网络和是否有更多数据
        if (m.isMatchingCounted("LatestFragment", tagValue) && m.getCount() == pageType) {
            if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                if (adapter.isHasMore()) {
                    currentPage++;
                    presenter.loadHottestVideos(tagName, tagValue, pageType, currentPage, true);
                    new StringBuilder().append("onEventMainThread:EventVideoInfoList get next videos page ").append(currentPage);
                }
            }
        } else {
            //接收到更新当前位置的事件时
            if (m.isTypeThreeFor("LatestFragment")) {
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
        // process data
        if(currentPage == 1 && adapter != null && adapter.getItemCount() > 0){
            adapter.clear();
        }

        // filter duplicate data
        List<AfVideoInfo> videoList = CommonUtils.filterOutVideos(adapter.getVideoIdMap(), videos);

        int size = videoList.size();
        if (size > 0) {
            adapter.appendVideos(videoList);
            // broadcast the new videos when requested
            if (postEvent) {
                FeedRequest eventVideoInfoList = new FeedRequest("LatestFragment" ,videoList, true, tagValue ,pageType);
                EventBus.getDefault().post(eventVideoInfoList);
            }
        } else {
            new StringBuilder().append("All requested video are duplicated. ").append(videoList.size());
        }

        //停观察网络
        stopObservingConnectivity();
        //设置刷新状态为完成
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();
        //如果服务器返回数据不等于默认每页的size 就表示没有更多数据了 设置上拉加载不可用
        if (videos.size() < 10) {
            disableLoadMore(recyclerView);
            adapter.setHasMore(false);
        } else {
            adapter.setHasMore(true);
        }
        //当没有数据时 更新一下empty视图
        if (adapter.isEmpty()) {
            recyclerView.setEmptyViewEnabled(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Left empty because this list takes its results through onVideosRefreshed.
     */
    @Override
    public void onVideosAppended(List<AfVideoInfo> videos, boolean postEvent) {

    }
}
