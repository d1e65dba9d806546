/*
 * Shows one MV category as a two-column grid, loads its pages through MvDetailViewModel, opens the
 * player on a tap and sends cover-exposure statistics. newInstance stores the category in the
 * arguments, onCreate reads them back, and onCreateView builds the list. The first reportable
 * trackPageView then calls observeData, which registers the four observers and starts onRefresh.
 * Refresh and load-more gestures from AfRecyclerView go to the view model, and its list, loading,
 * retry and error LiveData come back through the observer fields. Scroll exposure updates
 * timestamps on the items in exposedList, and reportExposureEnd turns them into events when the
 * page stops being reportable.
 */
package app.mv2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import adapter.GridSpacingDecoration;
import adapter.MvDetailAdapter;

import app.mv.MvDetailViewModel;

import cn.BaseDataAdapter;

import com.tn.lib.view.DefaultView;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity;
import com.talriza.chat.camera.mvlist.MvListActivity;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.exposure.ExposureCallback;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.glide.BitmapLogHelper;
import com.talriza.chat.ui.activity.home.bean.OnErrorBean;
import com.talriza.chat.ui.customview.afrecyclerview.AfLoadingMoreFooter;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.ui.customview.afrecyclerview.AfRefreshHeader;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.widget.AppEmptyView;

import mv.creation.MvDetailCache;

import app.util2.AndroidUtils;
import app.util2.ClickGuard;
import app.util2.NetworkUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the item-click and refresh/load-more callbacks, so AfRecyclerView and MvDetailAdapter
 * call back into this fragment directly.
 */
public class MvAllFragment extends BaseFragment implements BaseDataAdapter.OnItemClickListener, AfRecyclerView.LoadingListener {
    private ComeFrom comeFrom = ComeFrom.UNKNOWN;
    private String sourceTag;
    private MvDetailViewModel viewModel;
    private AfRecyclerView recyclerView;
    private MvDetailAdapter adapter;
    private List<MvDetailInfo> dataList;
    private AppEmptyView emptyView;
    /**
     * Written by the loading-state observer, set true by onVisible and false by onInvisible;
     * onLoadMore asks for the next page only while it is true and otherwise marks the list as
     * having no more.
     */
    private boolean needsReload = true;
    private ViewStub emptyStub;
    private int categoryId;
    private int categoryPosition;
    private String categoryTitle;
    private View rootView;
    /**
     * Set by onRefresh once a request is sent; until then each reportable trackPageView calls
     * observeData again.
     */
    private boolean hasRequested = false;
    /**
     * Items seen on screen since the last flush, carrying their exposure start and end times;
     * reportExposureEnd sends one event per entry and then empties it.
     */
    private List<MvDetailInfo> exposedList;
    private ExposureScrollListener exposureListener;
    /**
     * Bound to the fragment lifecycle and used by onItemClick to drop repeated taps on the same
     * view.
     */
    private final ClickGuard clickFilter = new ClickGuard(getLifecycle());

    // Updates exposure start/end times of the covers currently visible on screen
    private void reportExposure(List<Integer> positions, List<View> views) {
        // Exposure callbacks pass parallel lists, so the same index i selects both the position
        // and its view.
        if (adapter == null || positions == null || views == null) return;
        int itemCount = positions.size();
        List<MvDetailInfo> currentExposedItems = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            View itemView = views.get(i);
            Integer position = positions.get(i);
            // The refresh header and load-more footer are not data rows and carry no MvDetailInfo.
            if (itemView instanceof AfRefreshHeader) {
                continue;
            }
            if (itemView instanceof AfLoadingMoreFooter) {
                continue;
            }
            MvDetailInfo videoItem = adapter.getItem(position);
            if (videoItem == null) continue;
            // compare the tag first.
            Object objTag = itemView.getTag();
            if (objTag == null) continue;
            String tag = objTag.toString();
            // A view counts only when its tag equals the item's mv_id, so a view whose tag names
            // another entry is not recorded for this position.
            if (TextUtils.equals(tag, videoItem.getMv_id())) {
                // Several positions can resolve to the same item; it is kept once.
                if (!currentExposedItems.contains(videoItem)) {
                    currentExposedItems.add(videoItem);
                }
            }
        }

        if (exposedList == null) {
            exposedList = new ArrayList<>();
        }

        // An item that has left the screen gets its end time only on the first callback after it
        // leaves. For example, visible at 100 (end 0), gone at 200 (end becomes 200), still gone
        // at 300 (end stays 200 because it is no longer 0).
        for (MvDetailInfo item : exposedList) {
            if (currentExposedItems.contains(item)) {
                item.exposureStartTime = System.currentTimeMillis();
                item.exposureEndTime = 0;
            } else if (item.exposureEndTime == 0) {
                item.exposureEndTime = System.currentTimeMillis();
            }
        }

        // Each visible item gets a fresh start time and an open end on every callback, so
        // exposureStartTime holds the latest callback in which it was seen. It is added to
        // exposedList only once.
        for (MvDetailInfo item : currentExposedItems) {
            item.exposureStartTime = System.currentTimeMillis();
            item.exposureEndTime = 0;
            if (!exposedList.contains(item)) {
                exposedList.add(item);
            }
        }
    }

    /**
     * Prefers android_image_url, falls back to the picture URL, and returns null when both are
     * empty; reportCoverEvent uses this to ask BitmapLogHelper whether that cover was loaded.
     */
    private String getCoverUrl(MvDetailInfo info){
        if(!TextUtils.isEmpty(info.android_image_url)){
            return info.android_image_url;
        }else if(!TextUtils.isEmpty(info.getPicture_url())){
            return info.getPicture_url();
        }else{
            return null;
        }
    }

    /**
     * Builds the failure page that handleError passes to handleLoadResult: it is anchored to the
     * top with 88dp of padding and the description has 38dp side padding.
     */
    private View createErrorView() {
        DefaultView view = new DefaultView(getContext());
        view.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, AndroidUtils.dpToPxInt(getContext(), 88), 0, 0);
        view.setStyle(DefaultView.DefaultViewStyle.STYLE_NO_BTN);
        view.setTitleText(getString(R.string.load_error));
        TextView tv_desc = view.findViewById(com.talriza.chat.net.R.id.tv_desc);
        tv_desc.setPadding(AndroidUtils.dpToPxInt(getContext(), 38), 0, AndroidUtils.dpToPxInt(getContext(), 38), 0);
        view.setDescText(getString(com.talriza.chat.net.R.string.camera_record_sticker_net_err));
        view.setTipOperationText(getString(R.string.retry));
        view.setDefaultImage(R.drawable.ic_load_failed);
        view.setTipOperationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsManager.reportSimpleLaunch(100081);
                // When the network type reads "none", the retry button opens system settings
                // instead of requesting again.
                if (TextUtils.equals(NetworkTypeUtils.getNetworkType(getContext()), "none")) {
                    CommonUtils.openSettings(getContext());
                } else {
                    onRefresh();
                }

            }
        });
        return view;
    }

    private void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Routes onExposed to reportExposure; onItemExposed is left empty. It must run after
     * recyclerView is assigned, which is why initRecyclerView calls it last.
     */
    private void setupExposureTracker() {
        exposureListener = new ExposureScrollListener(0.60f, new ExposureCallback() {
            @Override
            public void onExposed(List<Integer> positions, List<View> views) {
                reportExposure(positions, views);
            }

            @Override
            public void onItemExposed(int i, View scrollView) {
            }
        }, true);

        recyclerView.addOnScrollListener(exposureListener);
    }

    /**
     * Sent on each cover tap: extra_1 is "cover.jpg" when BitmapLogHelper reports the cover URL as
     * loaded and "default.jpg" otherwise, along with the mv id, rec id and alg.
     */
    private void reportCoverEvent(MvDetailInfo info) {
        boolean isImgLoad = BitmapLogHelper.INSTANCE.isLoaded(getCoverUrl(info));
        String picRes = "";
        if (isImgLoad) {
            picRes = "cover.jpg";
        } else {
            picRes = "default.jpg";
        }
        Event1Min event = StatisticsManager.getInstance().createEventForType(100131);
        event.item_id = info.getMv_id();//video id
        event.extra_1 = picRes;
        event.rec_id = info.getRec_id();
        event.alg = info.getAlg();
        event.extra_2 = "0";
        StatisticsManager.getInstance().sendOrQueue(event, false);
    }

    /**
     * The category position chosen here decides in observeData whether the host activity's current
     * MV is passed to the view model (position 0 only).
     */
    public static MvAllFragment newInstance(int id, String title, int position) {
        MvAllFragment fragment = new MvAllFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read back in onCreate.
        bundle.putInt("mv_category_id", id);
        bundle.putInt("mv_category_position", position);
        bundle.putString("mv_category_title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void handleError(OnErrorBean onErrorBean) {
        if (onErrorBean != null) {
            // Code -99 shows the local network-unavailable text; any other code shows the message
            // from the error bean.
            if (onErrorBean.getCode() == -99) {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
            } else {
                showToast(onErrorBean.getMsg());
            }
            // Stops both the refresh and load-more indicators before the failure page is handed to
            // handleLoadResult.
            finishRefreshing();
            handleLoadResult(recyclerView, adapter, onErrorBean.getCode(), onErrorBean.getMsg(), createErrorView());
        }
    }

    /**
     * Caches the item and logs the cover event before launching. Offline, the player opens at
     * once. Online, it opens only after viewModel.isLoaded() is true, so a tap before that does
     * nothing further.
     */
    private void openVideo(MvDetailInfo item) {
        MvDetailCache.onInfoReady(item);
        reportCoverEvent(item);
        if (!app.util2.AndroidUtils.isNetworkAvailable()) {
            VideoPlayActivity.startMvWithCategory(getLifecycle(),getContext(), item, sourceTag, "from_mv_all", comeFrom, viewModel, categoryId);
        } else {
            if (viewModel != null && viewModel.isLoaded()) {
                VideoPlayActivity.startMvWithCategory(getLifecycle(),getContext(), item, sourceTag, "from_mv_all", comeFrom, viewModel, categoryId);
            }
        }
    }

    /**
     * Closes any open exposure with the current time, sends one 100160 event per item and clears
     * the list, so the next visible period starts from an empty set.
     */
    private void reportExposureEnd() {
        if (exposedList != null && exposedList.size() > 0) {
            for (MvDetailInfo b : exposedList) {
                if (b.exposureEndTime == 0) {
                    b.exposureEndTime = System.currentTimeMillis();
                }

                long coverShowTime = b.bitmapShowTime;
                // The cover counts as shown only when bitmapShowTime is above 1000 and the
                // exposure ended or started after it. For example, show 5000, start 4000, end 6000
                // gives "cover.jpg"; show 0 always gives "default.jpg".
                boolean isImgLoad = (coverShowTime > 1000 && (b.exposureEndTime > coverShowTime || b.exposureStartTime > coverShowTime));
                String picRes = "";
                if (isImgLoad) {
                    picRes = "cover.jpg";
                } else {
                    picRes = "default.jpg";
                }
                Event1Min event = StatisticsManager.getInstance().createEventForType(100160);
                event.item_id = b.getMv_id();//video id
                event.extra_1 = picRes;
                event.rec_id = b.getRec_id();
                event.alg = b.getAlg();
                event.extra_2 = "0";
                StatisticsManager.getInstance().sendOrQueue(event, false);
            }

            exposedList.clear();
        }
    }

    private void showEmptyView() {
        // The stub is inflated on the first call only and the result is cached in emptyView. If
        // the inflated root is not an AppEmptyView, the error_layout inside it is used. Tapping it
        // refreshes.
        if (emptyView == null && emptyStub != null) {
            View view = emptyStub.inflate();
            if (view instanceof AppEmptyView) {
                emptyView = (AppEmptyView) view;
            } else if (view != null) {
                emptyView = view.findViewById(R.id.error_layout);
            }
            if (emptyView != null) {
                emptyView.setOnClickListener(this::onEmptyClick);
            }
        }
        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends both the refresh and load-more animations together, because a single response can
     * answer either kind of request.
     */
    private synchronized void finishRefreshing() {
        if (recyclerView != null) {
            recyclerView.completeRefresh();
            recyclerView.completeLoadMore();
        }
    }

    private void onDataLoaded(List<MvDetailInfo> list) {
        hideEmptyView();
        if (list != null) {
            // An empty page still shows the empty view, and the list is then re-enabled below like
            // any other result.
            if (list.size() == 0) {
                showEmptyView();
            }
            finishRefreshing();
            if (recyclerView != null) {
                recyclerView.setRefreshEnabled(true);
                recyclerView.setLoadMoreEnabled(true);
                // Clears the no-more state that onRefresh set while the request was running.
                recyclerView.setNoMore(false);
            }
        }
        if (recyclerView == null) return;
        MvDetailAdapter adapter = this.adapter;
        if (adapter == null) return;
        // Items are appended to what the adapter already holds.
        adapter.appendData(list);
        // Re-reads the adapter's list so that onItemClick indexes the same data the grid displays.
        this.dataList = (List<MvDetailInfo>) adapter.getData();
        checkNetworkOnLoad();
    }

    @Override
    public void retryRequest(LoopRetryBean retryBean) {
        // Acts only on beans that ask for a retry and have type 74. An empty list retries the
        // first page; otherwise the next page is retried.
        if (retryBean != null && retryBean.getRetry() && retryBean.getType() == 74 && viewModel != null) {
            if (this.adapter == null || this.adapter.getItemCount() == 0) {
                viewModel.refresh(categoryId);
            } else {
                viewModel.loadMore(false, categoryId);
            }
        }
    }

    /**
     * Observers are final fields so the same instances given to observe() in observeData are the ones
     * given to removeObserver() in onDestroy.
     */
    private final Observer<List<MvDetailInfo>> listObserver = this::onDataLoaded;

    private final Observer<LoopRetryBean> retryObserver = this::retryOrQueue;
    /**
     * Loading-state values feed needsReload, which is what onLoadMore checks.
     */
    private final Observer<Boolean> loadingObserver = MvAllFragment.this::setCanLoad;
    private final Observer<OnErrorBean> errorObserver = MvAllFragment.this::handleError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, categoryId and categoryPosition stay 0 and categoryTitle stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getInt("mv_category_id");
            categoryPosition = bundle.getInt("mv_category_position");
            categoryTitle = bundle.getString("mv_category_title");
        }

        // Scoped to this fragment, so each category page keeps its own view model.
        viewModel = new ViewModelProvider(this).get(MvDetailViewModel.class);
    }

    @Override
    protected void trackPageView() {
        super.trackPageView();
        // The first reportable call registers observers and starts loading; later calls skip this
        // once hasRequested is set.
        if (canReportPv()) {
            if (!hasRequested) {
                observeData();
            }
        }

        // When reporting stops, pending exposures are flushed. When it resumes, type-1 tags are
        // cleared and the visible rows are checked again, so exposure restarts without waiting for
        // a scroll.
        if (!canReportPv()) {
            reportExposureEnd();
        } else if (recyclerView != null && exposureListener != null) {
            if (adapter != null && viewModel != null) {
                viewModel.clearTags(1);
            }
            exposureListener.checkExposure(recyclerView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mv_list_fragment_item, container, false);
        initRecyclerView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The observers are removed by the same final instances that were registered, and the
        // connectivity watch and the lifecycle observer are shut down as well.
        super.onDestroy();
        if (viewModel != null) {
            viewModel.getErrorData().removeObserver(errorObserver);
            viewModel.getMvList().removeObserver(listObserver);
            viewModel.getLoopRetryData().removeObserver(retryObserver);
            viewModel.getLoadingState().removeObserver(loadingObserver);
        }
        stopObservingConnectivity();

        if (lifecycleObserver != null) {
            lifecycleObserver.reset();
        }
    }

    /**
     * Uses getViewLifecycleOwner, so it may run only after onCreateView, which trackPageView
     * relies on. It reads the source and come-from values from the host before registering the
     * observers and ends by requesting the first page.
     */
    public void observeData() {
        MvListActivity activity = (MvListActivity) getActivity();
        if (activity != null) {
            sourceTag = activity.getCameraFrom();
            comeFrom = activity.getComeFrom();
            setSource(sourceTag, comeFrom);
        }
        viewModel.getMvList().observe(getViewLifecycleOwner(), this.listObserver);
        viewModel.getLoopRetryData().observe(getViewLifecycleOwner(), this.retryObserver);
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), this.loadingObserver);
        viewModel.getErrorData().observe(getViewLifecycleOwner(), this.errorObserver);
        // Only the first category (position 0) receives the activity's current MV.
        if (activity != null
                && categoryPosition == 0) {
            Serializable serializable = activity.getMvInfo();
            if (serializable instanceof MvDetailInfo) {
                viewModel.setCurrentMv((MvDetailInfo) serializable);
            }
        }
        onRefresh();
    }

    protected void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.afRecyclerView);
        // Uses two columns with a 4dp gap. Refresh and load-more stay off until onRefresh or
        // onDataLoaded enable them.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 2);
        recyclerView.addItemDecoration(new GridSpacingDecoration(AndroidUtils.dpToPxInt(getContext(), 4), 2));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        // This list starts out shared with the adapter; onDataLoaded later points dataList at
        // adapter.getData().
        dataList = new ArrayList<>();
        adapter = new MvDetailAdapter(view.getContext());
        adapter.setData(dataList);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        emptyStub = view.findViewById(R.id.error_view_stub);
        setupExposureTracker();
    }

    @Override
    public void onRefresh() {
        // Once data exists and the device is offline, the indicators are stopped and the current
        // list is kept.
        if (viewModel.isLoaded() && !AndroidUtils.isNetworkAvailable()) {
            finishRefreshing();
            return;
        }
        hasRequested = true;
        if (recyclerView != null) {
            recyclerView.setRefreshEnabled(true);
            recyclerView.showRefreshingView();
            // Load-more is enabled but marked no-more while the refresh runs, so the footer cannot
            // request the next page; onDataLoaded clears this flag.
            recyclerView.setNoMore(true);
            recyclerView.setLoadMoreEnabled(true);
            recyclerView.completeLoadMore();
            recyclerView.clearDefaultView();
        }
        viewModel.refresh(categoryId);
    }

    @Override
    public void onLoadMore() {
        // After a successful load, going offline turns a load-more gesture into a toast and stops
        // the indicators.
        if (viewModel != null && viewModel.isLoaded() && !AndroidUtils.isNetworkAvailable()) {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
            finishRefreshing();
            return;
        }
        if (needsReload && viewModel != null) {
            viewModel.loadMore(false, categoryId);
        } else {
            // With load-more blocked by needsReload, an online device marks the end of the list,
            // while an offline one only shows the toast; in both cases the footer stops.
            if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                recyclerView.setNoMore(true);
            } else {
                showToast(getString(com.talriza.chat.net.R.string.base_network_unavailable));
            }
            recyclerView.completeLoadMore();
        }
    }

    public void setSource(String sourceTag, ComeFrom comeFrom) {
        this.sourceTag = sourceTag;
        setLogComeFrom(comeFrom);
    }

    @Override
    public void onItemClick(View view, int i) {
        if (clickFilter.isRapidClickView(view)) {
            return;
        }
        // The item is looked up by the clicked position in dataList.
        MvDetailInfo item = dataList.get(i);
        int viewId = view.getId();
        // Only taps on the cover (the item's click view over it) or the player area open the video.
        if (viewId == R.id.click_view || viewId == R.id.cl_video_player) {
            if (viewModel != null && item != null) {
                // Tags the mv id with type 0 on the view model before the player opens.
                viewModel.addTag(item.getMv_id(), 0);
            }
            openVideo(item);
        }
    }

    @Override
    public void onVisible() {
        // An empty page loads from scratch; a filled one only reopens load-more.
        if (isAdapterEmpty()) {
            this.onRefresh();
        } else {
            needsReload = true;
        }
    }

    private boolean isAdapterEmpty() {
        if (adapter == null) {
            return true;
        }
        return adapter.isEmpty();
    }

    private void onEmptyClick(View view) {
        this.onRefresh();
    }

    private void setCanLoad(boolean loaded) {
        needsReload = loaded;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getClsName() {
        return "MvAllFragment";
    }

    /**
     * Returns false, which turns off page-view tracking for this fragment.
     */
    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    /**
     * While hidden, onLoadMore marks no-more instead of requesting the next page.
     */
    @Override
    public void onInvisible() {
        needsReload = false;
    }
}
