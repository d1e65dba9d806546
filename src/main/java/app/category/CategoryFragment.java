/*
 * Shows one category's items in a two-column staggered grid and loads them page by page through a
 * DiscoverViewModel, applying only deliveries whose category id matches its own. Data comes from
 * view model LiveData or from a CategoryHolder event, and both are handled by onCategoryData,
 * which advances the page counter, fills the adapter and schedules an exposure scan. Only the
 * fragment at position 0 creates a StreamAdManager; its LiveData callbacks build ad items, insert
 * them at an index derived from the last page size, and swap exposed ads for new ones once
 * scrolling stops. Exposure scans gather on-screen items into a pending list, which is reported to
 * StatisticsManager when a status result for this position carries hasNext false. Errors and
 * retries for this category show toasts, show a lazily inflated empty view, or send the request
 * again.
 */
package app.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.aliyun.common.utils.DensityUtil;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tn.lib.view.DefaultView;
import com.tn.lib.view.LoadingAnimView;
import com.tn.libad.config.room.AdConfigData;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.ad.LoadAdData;
import com.talriza.chat.ad.StreamAdManager;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.discover.common.bean.AfCataGroyInfo;
import com.talriza.chat.discover.common.bean.Catagorydata;
import com.talriza.chat.discover.viewmodel.CategoryRetryBean;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.exposure.ExposureCallback;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.ui.activity.home.StaggeredGridEdgeDecoration;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfLoadingMoreFooter;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.ui.customview.afrecyclerview.AfRefreshHeader;
import com.talriza.chat.utils.CommonUtils;

import ad.model.AdDataInfo;
import app.ad.feed.CataGroyAdapter;
import app.base.page.PageViewConfig;
import app.data.model.CategoryHolder;
import app.data.model.FeedRequest;
import app.data.model.NamedToggle;
import app.data2.VideoItem;
import app.discover.DiscoverViewModel;
import logging.Logger2;
import navigation.PageRouter;
import common.objectinfo.ObjectInfo;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * As the AfRecyclerView loading listener, onLoadMore requests the next page whenever the footer is
 * reached and hasMore is still true.
 */
public class CategoryFragment extends BaseFragment implements AfRecyclerView.LoadingListener {

    private AfRecyclerView recyclerView;
    private CataGroyAdapter adapter;
    private LoadingAnimView loadingView;
    /**
     * position is this fragment's index among its siblings; the ad manager, the ad observers and
     * the ad logging all depend on it being 0.
     */
    private int categoryId, position;
    private String categoryType;
    // recyclerview是否滑动中
    private boolean scrolling;
    /**
     * Holds a replacement ad that arrived during a scroll; startReplaceAd replays it once the list
     * goes idle, and replaceAd clears it afterwards.
     */
    private AdDataInfo pendingAdData = null;

    private View emptyView;

    DefaultView defaultView;
    private DiscoverViewModel viewModel;
    private ExposureScrollListener exposureHelper;
    /**
     * hasMore mirrors the last delivery's hasNext; networkErrorShown becomes true on the first
     * network error; isLoading is true while a page request is in flight, and fetchStreamAd uses
     * it to defer an ad into adPending; exposureEnabled gates checkExposure.
     */
    private boolean hasMore = true, networkErrorShown, isLoading, adPending, exposureEnabled;
    /**
     * The next page to request; onCategoryData sets it to the delivered page plus one, and
     * reloadIfEmpty resets it to 1.
     */
    private int page = 1;
    private View rootView;
    /**
     * Becomes true after the first matching delivery; from then on trackPageView no longer
     * triggers a reload.
     */
    private Boolean dataLoaded = false;

    /** 上一页的 item 数量，用于广告位置推断 */
    private int lastPageSize = 0;
    /**
     * Built lazily by getPageInfo and passed with every exposure report.
     */
    private PageViewConfig pageInfo;
    private StreamAdManager adManager;

    private StaggeredGridLayoutManager layoutManager;

    // 监听
    private final Observer<Catagorydata> categoryDataObserver = this::onCategoryData;
    private final Observer<VideoItem> loadStateObserver = this::onLoadStateChanged;

    /** 待发送曝光列表 */
    private List<AfCataGroyInfo> pendingExposureList;

    /**
     * The argument keys must match the ones read in onCreate. The view model is not stored in the
     * Bundle, so a recreated fragment falls back to a fragment-scoped one in initViews.
     */
    public static CategoryFragment newInstance(int categoryId, String categoryType,
                                               DiscoverViewModel viewModel, int position) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("catagroy_type", categoryType);
        args.putInt("catagroy_id", categoryId);
        args.putInt("catagroy_position", position);
        fragment.setArguments(args);
        fragment.setViewModel(viewModel);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance; the fields then keep
        // their defaults, so position stays 0 and the ad path is enabled.
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("catagroy_position");
            categoryId = args.getInt("catagroy_id");
            categoryType = args.getString("catagroy_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration runs on every view creation and is undone in onDestroyView, so the event
        // handlers below are only live while a view exists.
        EventBus.getDefault().register(this);
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(2131558648, container, false);
        initViews(rootView);
        // Set after initViews so scans scheduled from now on can run; handleLoadResult may switch
        // it off again later.
        exposureEnabled = true;
        return rootView;
    }

    @Override
    protected void trackPageView() {
        super.trackPageView();
        // Skips the reload once data has arrived or when the base class says page views can't be
        // reported.
        if (!canReportPv() || dataLoaded) return;
        reloadIfEmpty();
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    public String getClsName() {
        return "ExplorerHotFragment";
    }

    private void reloadIfEmpty() {
        // The list counts as empty only when no loading animation is visible and the adapter holds
        // no items, so an in-flight first load is not requested twice.
        boolean empty = loadingView != null && loadingView.getVisibility() != View.VISIBLE
                && adapter != null && adapter.getItemCount() == 0;
        if (empty) {
            // Restart from the first page, because the list being refilled is empty.
            this.page = 1;
            loadData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void initViews(View root) {
        // The manager must exist before the adapter is built below, since setAdManager receives
        // it; it stays null for every other position.
        if(position==0) {
            adManager = new StreamAdManager();
            adManager.setAdStreamType("EXPLORE_COVER");
            adManager.fetchAd();
        }
        recyclerView =  root.findViewById(2131363716);

        // Two vertical spans; the override catches IndexOutOfBoundsException during layout and
        // prints it, so a layout pass over an item count that changed under it does not crash.
        layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
        };

        // With no item animator, notifyItemChanged in replaceAd swaps an ad cell without a
        // cross-fade.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // One entry per span holds the first fully visible adapter position, or
                // NO_POSITION.
                int[] positions=layoutManager.findFirstCompletelyVisibleItemPositions(null);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE: scrolling ends, and a replacement ad
                // held back during the scroll is applied now.
                if (newState == 0) {
                    scrolling=false;
                    startReplaceAd();
                    if(positions!=null) {
                        for (int i : positions) {
                            // When any span shows position 0 fully, the list is at its top; span
                            // assignments are redone to close the gaps a staggered grid can leave,
                            // unless the first item is a video ad (20) or the second is a banner
                            // ad (21).
                            if(i==0){
                                // 首位是广告时不重排
                                if(adapter!=null&&!adapter.getItems().isEmpty()
                                        &&adapter.getItems().size()>=2
                                    &&(((AfCataGroyInfo) adapter.getItems().get(0)).adType== 20
                                        ||((AfCataGroyInfo) adapter.getItems().get(1)).adType== 21)){
                                    return;
                                }
                                layoutManager.invalidateSpanAssignments();
                                // A full rebind is needed after invalidateSpanAssignments so every
                                // item is laid out again under the fresh spans.
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    scrolling = true;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StaggeredGridEdgeDecoration(getContext(),6));
        recyclerView.setLoadingListener(this);
        // Pull-to-refresh is off, so onRefresh only completes the header; only load-more paging is
        // in use.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setDeviation(4);

        adapter = new CataGroyAdapter(root.getContext());
        adapter.setAdManager(adManager);
        recyclerView.setAdapter(adapter);

        loadingView = root.findViewById(2131363126);
        emptyView = root.findViewById(2131363095);

        // A view model passed through setViewModel is shared with the caller; without one, a
        // fragment-scoped model is created here.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(DiscoverViewModel.class);
        }

        // These three observers stay active outside the view lifecycle until onDestroy; on a later
        // onCreateView, LiveData ignores the re-registration of the same instance.
        viewModel.getCategoryData().observeForever(categoryDataObserver);
        viewModel.getErrorData().observeForever(loadStateObserver);
        // Tied to the view lifecycle, so status results stop arriving once the view is destroyed.
        viewModel.getStatusData().observe(getViewLifecycleOwner(), this::handleLoadResult);
        viewModel.getLoopRetryData().observeForever(retryObserver);

        setupExposure();

        // Ad callbacks are wired only where the manager exists; the first ad load uses the current
        // page number.
        if(position == 0&&adManager!=null){
            adManager.getAdDataLiveData().observe(getViewLifecycleOwner(), this::onAdComplete);
            adManager.getAdIdLiveData().observe(getViewLifecycleOwner(), this::fetchStreamAd);
            adManager.getExpiredAdLiveData().observe(getViewLifecycleOwner(), this::replaceAd);
            adManager.loadCategoryAds(String.valueOf( categoryId),page);
        }
    }

    public void loadData() {
        // Loading only fills an empty list; with items present, further pages come from
        // onLoadMore.
        if (adapter != null && adapter.getItemCount() > 0) return;
        // Offline after an error has already been shown, the default view is shown again instead
        // of sending another request.
        if (!NetworkUtils2.isConnected(getActivity()) && networkErrorShown) {
            if (defaultView != null && defaultView.getVisibility() != View.VISIBLE) {
                defaultView.setVisibility(View.VISIBLE);
            }
            return;
        }
        showLoading();
        // While MainTabActivity preloads, page 1 of category -1 sends no request here; the loading
        // animation has already started and onCategoryData stops it when data arrives.
        if (getActivity() instanceof MainTabActivity && ((MainTabActivity) getActivity()).isPreloading() && categoryId == -1 && page == 1) {
            return;
        }

        // Set before the request so an ad that arrives meanwhile is deferred through adPending
        // rather than inserted into a list that is about to change.
        isLoading = true;
        viewModel.loadCategory(page, categoryId, categoryType,false);
    }

    private void finishLoading() {
        // Connectivity observation from the base class is stopped and the error view hidden once a
        // page has been applied.
        stopObservingConnectivity();
        hideEmptyView();
    }

    private void setupExposure() {
        // Each callback of visible positions and views is forwarded to onExposureChanged.
        exposureHelper = new ExposureScrollListener(0.6f, new ExposureCallback() {
            @Override
            public void onExposed(List<Integer> positions, List<View> views) {
                onExposureChanged(positions, views);
            }

            @Override
            public void onItemExposed(int index, View view) {
            }
        },true);
        recyclerView.addOnScrollListener(exposureHelper);
    }

    /**
     * Rebuilds the pending exposure list from the current on-screen items; an entry whose
     * exposureEndTime is 0 is treated as still on screen.
     */
    private void onExposureChanged(List<Integer> positions, List<View> views) {
        if (adapter == null || positions == null || views == null) return;
        int size = positions.size();
        List<AfCataGroyInfo> visibleItems = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            View v = views.get(i);
            int position = positions.get(i);
            //这里将loadingMore的Footer和下拉刷新的Header过滤掉
            if (v instanceof AfRefreshHeader || v instanceof AfLoadingMoreFooter) {
                continue;
            }
            AfCataGroyInfo item = adapter.getItem(position);
            if (item != null) {
                Object tag = v.getTag();
                // The view's tag must be the very same item object, so a recycled view still
                // tagged with an earlier binding is not counted.
                if (tag instanceof AfCataGroyInfo && tag == item) {
                    if (!visibleItems.contains(item)) {
                        visibleItems.add(item);
                    }
                }
            }
        }

        if (pendingExposureList == null) {
            pendingExposureList = new ArrayList<>();
        }

        // Pending items seen again restart their exposure window; items that left the screen get
        // an end time once, and a later pass does not move it.
        for (AfCataGroyInfo msgExposure : pendingExposureList) {
            if (visibleItems.contains(msgExposure)) {
                msgExposure.exposureStartTime = System.currentTimeMillis();
                msgExposure.exposureEndTime = 0;
            } else {
                if (msgExposure.exposureEndTime == 0) {
                    msgExposure.exposureEndTime = System.currentTimeMillis();
                }
            }
        }

        // Every visible item gets a fresh start time and is added once; contains prevents
        // duplicates across repeated scans.
        for (AfCataGroyInfo msg : visibleItems) {
            msg.exposureStartTime = System.currentTimeMillis();
            msg.exposureEndTime = 0;
            if (!pendingExposureList.contains(msg)) {
                pendingExposureList.add(msg);
            }
        }
    }

    /**
     * Scans the list, and while nothing is pending yet it schedules itself again with count minus
     * one; it stops when the list is hidden or exposure is disabled.
     */
    private void checkExposure(int count) {
        if (recyclerView == null || exposureHelper == null || recyclerView.getVisibility() != View.VISIBLE
                || !exposureEnabled) {
            return;
        }
        exposureHelper.checkExposure(recyclerView);
        // Example: scheduleExposure(100) allows up to 100 scans 50 ms apart, roughly five seconds,
        // stopping as soon as one scan adds a pending item.
        boolean needRetry = count - 1 > 0 && (pendingExposureList == null || pendingExposureList.isEmpty());
        if (needRetry) {
            scheduleExposure(count - 1);
        }
    }

    private void scheduleExposure(int count) {
        // A count of zero or less schedules nothing, which ends the retry chain.
        if (count <= 0) return;
        if (recyclerView != null && exposureHelper != null) {
            recyclerView.postDelayed(() -> checkExposure(count), 50);
        }
    }

    /**
     * Sends one exposure event per pending item, then empties the list, so each exposure window is
     * reported once.
     */
    private void reportExposure() {
        if (pendingExposureList != null && pendingExposureList.size() > 0) {
            for (AfCataGroyInfo info : pendingExposureList) {
                // An item still on screen is closed at report time, so every reported window has
                // an end.
                if (info.exposureEndTime == 0) {
                    info.exposureEndTime = System.currentTimeMillis();
                }
                // The cover counts as shown when bitmapShowTime is above 1000 and the window ended
                // or started after it; for example bitmapShowTime 5000 with end 7000 gives
                // cover.jpg, and a bitmapShowTime of 0 always gives default.jpg.
                boolean bitmapYes = info.bitmapShowTime > 1000 &&
                        (info.exposureEndTime > info.bitmapShowTime || info.exposureStartTime > info.bitmapShowTime);
                //有成功显示过图片
                String isCover;
                if (bitmapYes) {
                    isCover = "cover.jpg";
                } else {
                    isCover = "default.jpg";
                }
                String type = categoryType;
                String source_type;
                String music_id = null;
                String invest_id = null;
                String duet_id = null;
                String vid = null;
                // Types 1 to 3 send their own id with source types 1 to 3, type 4 sends the video
                // id as source type 0, and any other type sends every id that is present with
                // source type -1.
                switch (info.type) {
                    case 1:
                        source_type = "1";
                        invest_id = info.activity_info != null ? info.activity_info.invest_id : null;
                        break;
                    case 2:
                        source_type = "2";
                        music_id = info.music_info != null ? info.music_info.music_id : null;
                        break;
                    case 3:
                        source_type = "3";
                        duet_id = info.duet_info != null ? info.duet_info.duetVideoid : null;
                        break;
                    case 4:
                        source_type = "0";
                        vid = info.video_info != null ? info.video_info.vid : null;
                        break;
                    default:
                        source_type = "-1";
                        invest_id = info.activity_info != null ? info.activity_info.invest_id : null;
                        music_id = info.music_info != null ? info.music_info.music_id : null;
                        duet_id = info.duet_info != null ? info.duet_info.duetVideoid : null;
                        vid = info.video_info != null ? info.video_info.vid : null;
                        break;
                }
                StatisticsManager.reportTagged(100159, isCover, type,
                         source_type, true, vid, invest_id, duet_id, music_id,
                         getPageInfo());
            }
            pendingExposureList.clear();
        }
    }

    private void onCategoryData(Catagorydata catagorydata) {
        // A repeated first page for category -1 after data is already shown only stops the
        // animation and leaves the list as it is.
        if (catagorydata.catagoryid==-1 && page==1 &&dataLoaded) {
            stopLoadingAnimation();
            return;
        }
        if (adapter!=null&&recyclerView!=null) {
            // per-page size：用于广告位置推断
            lastPageSize = catagorydata.CatagoryDataList.size();
        }
        if (position == 0) {
            Logger2.Companion.debug(TAG_AD, "initCataGroydata----size:" + lastPageSize);
        }
        // A shared view model delivers data for other categories as well; only a matching id
        // changes this list.
        if (catagorydata.catagoryid == categoryId) {
            // Example: a delivered _page of 3 makes the next request ask for page 4.
            page = catagorydata._page + 1;
            isLoading = false;
            stopLoadingAnimation();
            if (recyclerView != null&&adapter!=null) {
                hasMore=catagorydata.hasNext;
                recyclerView.completeRefresh();
                recyclerView.completeLoadMore();
                adapter.setData(catagorydata.CatagoryDataList, catagorydata.catagorytype);
                if (position == 0) {
                    Logger2.Companion.debug(TAG_AD, "initCataGroydata size:" + adapter.getItems().size());
                }
                // 数据更新后触发曝光扫描
                scheduleExposure( 100);
                // An ad fetched while the page was loading is handled now that the list is filled,
                // and the flag is cleared.
                if(adPending){
                    if (position == 0) {
                        Logger2.Companion.debug(TAG_AD, "initCataGroydata handlerAdDataInfo");
                    }
                    if (adManager != null) {
                        adManager.handleAdDataInfo(adManager.removeOverflowAd());
                    }
                    adPending = false;
                }
                // Background deliveries that hold videos are posted on EventBus with hasNext and
                // the category type, so listeners elsewhere receive the refreshed video list.
                if (adapter.getVideoList() != null && adapter.getVideoList().size() > 0&&catagorydata.isBackground){
                    FeedRequest feedRequest = new FeedRequest("catagroy_video_source",
                            adapter.getVideoList(), catagorydata.hasNext, catagorydata.catagorytype,true);
                    EventBus.getDefault().post(feedRequest);
                }
                if (adapter.getItemCount() < 1 && page == 1) {
                    ((TextView) rootView.findViewById(2131363373)).setText(2131887186);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Set only after a matching delivery was applied, which stops trackPageView from
                // reloading.
                dataLoaded = true;
                finishLoading();
            }
        }
    }

    private void onLoadStateChanged(VideoItem loadState) {
        // Error events are matched by the cover string against the category type, not by id.
        if (!TextUtils.isEmpty(loadState.cover) && loadState.cover.equals(categoryType)) {
            isLoading = false;
            if (recyclerView != null) {
                recyclerView.completeRefresh();
                recyclerView.completeLoadMore();
            }
            loadingView.setVisibility(View.INVISIBLE);
            // Type -99 takes the network path: its toast shows the first time, and on every later
            // error once data has been shown; other types show the event's title.
            if (loadState.type == -99) {
                if (!networkErrorShown || dataLoaded) {
                    networkErrorShown = true;
                    showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                }
            } else {
                showToast(loadState.title);
            }
            stopLoadingAnimation();
            // The empty view decides for itself whether to appear or, when items exist, to show a
            // toast.
            showEmptyView();
        }
    }

    private void showEmptyView() {
        // A list that already has items stays on screen and only gets a network toast.
        if (adapter != null && adapter.getItemCount() > 0) {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
            return;
        }
        // Starts connectivity observation in the base class; finishLoading stops it after the next
        // successful page.
        checkNetworkOnLoad();
        // The stub is inflated and the view set up once; later calls only resize and show it.
        if (defaultView == null) {
            ViewStub stub = rootView.findViewById(2131362677);
            try {
                // The catch covers a stub that was already inflated or removed; the lookup below
                // then finds the inflated view or returns.
                stub.inflate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            defaultView = rootView.findViewById(2131362387);
            if (defaultView == null) return;
            defaultView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            defaultView.setPadding(AndroidUtils.dpToPxInt(getContext(), 38), AndroidUtils.dpToPxInt(getContext(), 32), AndroidUtils.dpToPxInt(getContext(), 38), 0);
            defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_ALL);
            defaultView.setDescText(getString(2131887155));
            defaultView.setTipOperationText(getString(2131887375));
            defaultView.setDefaultImage(2131689477);
            defaultView.setDefaultImageViewVisibility(View.VISIBLE);
            // The button opens recording, and the tip text below retries the load.
            defaultView.setBtnClickListener(this::onRecordClick);
            defaultView.setTitleText(getString(2131887190));
            defaultView.setBtnText(getResources().getString(2131886864));
            defaultView.setTipOperationClickListener(this::onRetryClick);
        }
        int[] location = new int[2];
        recyclerView.getLocationInWindow(location);
        // Sizes the view from the space below the list's top in the window; for example 700 gives
        // a target of 600, and the bottom margin becomes 500 dp when the list is shorter than 1500
        // and 600 dp otherwise.
        int actualHeight = CommonUtils.getHeightBelow(getContext(), location[1]);
        int targetHeight = actualHeight - 100;
        int topMargin = recyclerView.getMeasuredHeight() < targetHeight * 2.5 ? targetHeight - 100 : targetHeight;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, DensityUtil.dip2px(getContext(), topMargin));
        defaultView.setLayoutParams(params);
        defaultView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        if (defaultView != null) defaultView.setVisibility(View.GONE);
    }

    private void onRecordClick(View view) {
        StatisticsManager.logEvent(100119);
        // Logs the click, then routes to the recording screen with no extras.
        new PageRouter().navigate(this, "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
    }

    private void onRetryClick(View view) {
        StatisticsManager.logEvent(100081);
        // With no network the system settings open; otherwise onVisible retries, which reloads if
        // the list is still empty.
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(getContext()), "none")) {
            CommonUtils.showNetworkSettings(getContext());
        } else {
            onVisible();
        }
    }

    /**
     * Clears the list's default view, rebinds, plays the loading animation and hides the default
     * view; the synchronized methods lock the fragment instance.
     */
    private synchronized void showLoading() {
        if (recyclerView != null && adapter != null) {
            recyclerView.clearDefaultView();
            adapter.notifyDataSetChanged();
        }
        if (loadingView == null) return;
        loadingView.playAnimation();
        if (defaultView != null && defaultView.getVisibility() != View.GONE) {
            defaultView.setVisibility(View.GONE);
        }
    }

    private synchronized void stopLoadingAnimation() {
        if (loadingView == null) return;
        loadingView.cancelAnimation();
    }

    @Override
    public void onRefresh() {
        // Refresh is disabled in initViews, so the header is only completed.
        recyclerView.completeRefresh();
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            // An empty list is filled by loadData, not by paging, so the footer is just completed.
            if (adapter != null && adapter.getItemCount() < 1) {
                recyclerView.completeLoadMore();
                return;
            }
            isLoading = true;
            // The first tab fetches the next ad alongside the next page; the inner position check
            // always holds at this point.
            if(adapter!=null&&position == 0&&adapter.getItemCount()>0&& adManager !=null) {
                if (position == 0) {
                    Logger2.Companion.debug(TAG_AD, "onLoadMore fetchStreamAd");
                }
                adManager.fetchAd();
            }
            recyclerView.setPadding(0, 0, 0, AndroidUtils.dpToPxInt(getContext(), 48));
            if (viewModel == null) {
                viewModel = new ViewModelProvider(this).get(DiscoverViewModel.class);
            }
            // The same page counter that onCategoryData advanced is used, with background set to
            // false.
            viewModel.loadCategory(page, categoryId, categoryType,false);
        } else {
            if (position == 0) {
                Logger2.Companion.debug(TAG_AD, "onLoadMore setNoMore");
            }
            // Online, the footer shows that no more items exist; offline, a network toast is shown
            // instead.
            if (NetworkUtils2.isConnected(VshowApplication.getInstance())) {
                recyclerView.setNoMore(true);
            } else {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
            }
            recyclerView.completeLoadMore();
            recyclerView.setPadding(0, 0, 0, AndroidUtils.dpToPxInt(getContext(), 48));
        }
    }

    /**
     * Runs on the main thread through EventBus and handles three kinds of request: a background
     * next-page load, a throttled ad-driven load for the Hot category, and removal of one video.
     */
    public void onEventMainThread(FeedRequest feedRequest) {
        if (feedRequest != null) {
            if (feedRequest.isMatchingPlain("catagroy_video_source", categoryType)) {
                // Only while more pages exist and the device is online, with the background flag
                // set to true.
                if (hasMore && NetworkUtils2.isConnected(VshowApplication.getInstance())) {
                    viewModel.loadCategory(page, categoryId, categoryType,true);
                }
            }else if (TextUtils.equals(feedRequest.getSource(), "catagroy_video_ad_doubule_ad_source") && TextUtils.equals(categoryType, "Hot")) {
                    if (canRequestAd()) {
                        // 更新请求时间戳，避免 2 秒内重复触发
                        lastAdRequestTime = System.currentTimeMillis();
                        viewModel.loadCategory(page, categoryId, categoryType,true);
                    }
            }else if (feedRequest.isTypeFive("","")) {
                adapter.removeVideo(feedRequest.getInfo());
            }
        }
    }

    /**
     * Category data can also arrive as an event; it is matched by type string and goes through the
     * same path as view model data.
     */
    public void onEventMainThread(CategoryHolder categoryHolder) {
        if (categoryHolder != null && categoryHolder.category != null&& categoryHolder.category.catagorytype.equals(categoryType)) {
            handleCategoryData(categoryHolder.category);
        }
    }

    private boolean isAdapterReady() {
        // True when there is no adapter or it has no items.
        return adapter == null || adapter.isEmpty();
    }

    void handleCategoryData(Catagorydata data) {
        onCategoryData(data);
    }

    public void onEventMainThread(MeChangeInfo meChangeInfo) {
        // Only change events carrying a request type and a user id update the follow state; an
        // unfollow request sets it to false.
        if (meChangeInfo != null && meChangeInfo.hasReqType()) {
            if (!TextUtils.isEmpty(meChangeInfo.getUserId())) {
                if (adapter != null) {
                    adapter.updateFollowing(meChangeInfo.getUserId(), !meChangeInfo.isUnfollowRequest());
                }
            }
        }
    }

    public void onEventMainThread(NamedToggle namedToggle) {
        if (namedToggle != null && !TextUtils.isEmpty(namedToggle.getName())) {
            if (adapter != null) {
                // Forwards the name and its enabled flag so the adapter can update the follower
                // state it shows.
                adapter.updateFollower(namedToggle.getName(), namedToggle.isEnabled());
            }
        }
    }

    @Override
    public void onVisible() {
        // With nothing shown and page views reportable, the reload is posted to the main thread;
        // otherwise hasMore is reset so paging can resume.
        if (isAdapterReady() && canReportPv()) {
            runOnMainThread(this::reloadIfEmpty);
        } else {
            hasMore = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the forever observers added in initViews; observers bound to the view lifecycle
        // are removed by LiveData itself.
        viewModel.getCategoryData().removeObserver(categoryDataObserver);
        viewModel.getErrorData().removeObserver(loadStateObserver);
        viewModel.getLoopRetryData().removeObserver(retryObserver);
        stopObservingConnectivity();
        if(adManager!=null){
            // Resets the ad manager's state when the fragment is finally destroyed.
            adManager.reset();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This balances the EventBus registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Takes effect only if called before onCreateView, because initViews otherwise creates its own
     * model.
     */
    public void setViewModel(DiscoverViewModel model) {
        this.viewModel = model;
    }

    /** 广告请求间隔限制，防止 2 秒内重复拉取 */
    private long lastAdRequestTime = 0;

    /**
     * A value of 0 means no ad-driven request has happened yet, so the first one always passes.
     */
    private boolean canRequestAd() {
        if (lastAdRequestTime <= 0) return true;
        return System.currentTimeMillis() - lastAdRequestTime >= 2000;
    }

    @Override
    public void retryOrQueue(LoopRetryBean loopRetryBean) {
        // Only retry type 92 with a CategoryRetryBean for this category reaches the base class;
        // every other bean is dropped here.
        if (loopRetryBean == null) return;
        if (loopRetryBean.getType() == 92) {
            Serializable serializable = loopRetryBean.getAny();
            if (serializable instanceof CategoryRetryBean) {
                CategoryRetryBean retryBean = (CategoryRetryBean) serializable;

                if (retryBean.getId() == categoryId) {
                    super.retryOrQueue(loopRetryBean);
                }
            }
        }
    }

    /** 页面可见性变化：可见时调度曝光，不可见时上报曝光 */
    private void handleLoadResult(ObjectInfo result) {
        // Results for other positions are ignored; hasNext turns exposure on or off, and turning
        // it off flushes the pending reports.
        if (result == null || result.position != position) return;
        trackPageView();
        this.exposureEnabled = result.hasNext;
        if (!this.exposureEnabled) {
            reportExposure();
        } else {
            scheduleExposure(100);
        }
    }

    /**
     * Initialized at construction, so it is non-null when initViews registers it and when
     * onDestroy removes it.
     */
    private Observer<? super LoopRetryBean> retryObserver = this::retryOrQueue;

    @Override
    public void retryRequest(LoopRetryBean bean) {
        // Re-sends the failed request with the page and id kept in the bean and its title as the
        // category type, with background set to false.
        if (bean != null && bean.getRetry() && viewModel != null) {
            if (bean.getType() == 92) {
                Serializable serializable = bean.getAny();
                if (serializable instanceof CategoryRetryBean) {
                    CategoryRetryBean categoryRetryBean = (CategoryRetryBean) serializable;
                    if (categoryRetryBean.getId() ==categoryId) {
                        viewModel.loadCategory(categoryRetryBean.getPage(),
                                categoryRetryBean.getId(), categoryRetryBean.getTitle(), false);
                    }
                }
            }
        }
    }

    private static final String TAG_AD = "TestDouble";

    /**
     * Derives the insert index from the newest page; example: listSize 40, lastPageSize 20,
     * interval 6 and filtered count 2 give 40 - 20 + 6 + 2 - 1 = 27, and without a recorded page
     * size an interval of 6 gives 5.
     */
    private int calcAdStreamPosition(int startPosition, int listSize) {
        if (lastPageSize <= 0) return startPosition - 1;

        int pageExistSize = adapter.getFilteredCount();
        int adStreamPosition = listSize - lastPageSize + startPosition + pageExistSize - 1;
        Logger2.Companion.debug(TAG_AD, "startPosition:" + startPosition + ",listSize:" + listSize + ",lastPageSize:" + lastPageSize + ",adStreamPosition:" + adStreamPosition + ",pageExistSize:" + pageExistSize);
        // A negative result is clamped to 0; only the early return above can yield -1, which
        // tryInsertAd then rejects.
        if (adStreamPosition < 0) adStreamPosition = 0;
        return adStreamPosition;
    }
    private void onAdComplete(AdDataInfo adDataInfo) {
        // Any exception while building or placing the ad is logged instead of crashing the
        // LiveData dispatch.
        try {
            tryInsertAd(adDataInfo);
        } catch (Exception e) {
            Logger2.Companion.error(e.getMessage());
        }
    }

    private void tryInsertAd(AdDataInfo adDataInfo) {
        Logger2.Companion.debug(TAG_AD, "adComplete");
        if (adDataInfo == null || adapter == null || adapter.getItems() == null) {
            Logger2.Companion.debug(TAG_AD, "adComplete return");
            return;
        }
        // Ads whose provider has no config are skipped, because its priority decides which item
        // type to build.
        AdConfigData adConfigData = adDataInfo.getProvider().getAdConfig();
        if (adConfigData == null) return;
        int adStreamPosition = calcAdStreamPosition(adManager.getAdConfig().getInfoStreamAdvertInterval(),adapter.getItemCount());
        if (adStreamPosition < 0) {
            Logger2.Companion.debug(TAG_AD, "adComplete adStreamPosition");
            return;
        }
        // An index equal to the list size is allowed, which appends the ad at the end.
        if (adapter.getItems().size() < adStreamPosition) {
            Logger2.Companion.debug(TAG_AD, "adComplete size < adStreamPosition");
            return;
        }
        AfCataGroyInfo adCategroyInfo = null;
        // Priority 1 builds a video ad item (type 20), priority 2 a banner item (type 21); any
        // other priority inserts nothing.
        if (adConfigData.getAdvertPriority() == 1) { //视频
            adCategroyInfo = buildVideoAd(adDataInfo);
        } else if (adConfigData.getAdvertPriority() == 2) { //banner
            adCategroyInfo = buildTornetraAd(adDataInfo);
        }
        if (adCategroyInfo == null) return;
        final AfCataGroyInfo finalAdCategroyInfo = adCategroyInfo;
        // The index is computed now but the list is changed on the main thread.
        runOnMainThread(() -> insertItem(adStreamPosition, finalAdCategroyInfo));
    }

    private void fetchStreamAd(String position) {
        Logger2.Companion.debug(TAG_AD, "adFetchStreamAd");
        try {
            // Asks the manager whether an ad should show for the adapter's last position and item
            // count; a null result means none is ready.
            AdDataInfo adDataInfo = adManager.checkShowStreamAd(requireContext(), adapter.getLastPosition(), adapter.getItemCount());
            if (adDataInfo != null) {
                // While a page is loading the ad is only marked pending; onCategoryData handles it
                // after the page lands.
                if(isLoading){
                    Logger2.Companion.debug(TAG_AD, "isLoadingFlag isAdInfo = true");
                    adPending=true;
                }else {
                    if(adManager!=null && adapter!= null &&!adapter.isEmpty() ) {
                        Logger2.Companion.debug(TAG_AD, "adFetchStreamAd handlerAdDataInfo");
                        adManager.handleAdDataInfo(adDataInfo);
                    }
                }
            } else {
                Logger2.Companion.debug(TAG_AD, "adFetchStreamAd null");
            }
        } catch (Exception e) {
            Logger2.Companion.error(e.getMessage());
        }
    }

    private void insertItem(int position, AfCataGroyInfo newItem) {
        // Writes straight into the adapter's backing list, then rebinds at most four items from
        // the insert point; for example with 30 items positions p to p+3 are rebound, and with 3
        // items three are.
        adapter.getItems().add(position, newItem);
        int count = adapter.getItemCount();
        if (count > 4) {
            adapter.notifyItemRangeChanged(position, 4);
        } else {
            adapter.notifyItemRangeChanged(position, count);
        }
        Logger2.Companion.debug(TAG_AD, "notifyItemRangeChanged adStreamPosition:" + position);
        // Resets the filtered count so the next index calculation starts from zero, and clears any
        // pending ad.
        adapter.resetFilteredCount();
        adPending=false;
    }

    /** 用新广告替换列表中需要替换的广告 item；滑动中则暂存，停止后再替换 */
    void replaceAd(AdDataInfo adDataInfo) {
        Logger2.Companion.debug(TAG_AD, "replaceInfo");
        if (adManager == null) {
            return;
        }
        // Nothing happens when the list is empty or no ad came in; during a scroll the ad is only
        // stored and applied by startReplaceAd.
        if (adDataInfo != null && !adapter.isEmpty()) {
            if (scrolling) {
                pendingAdData = adDataInfo;
                Logger2.Companion.debug(TAG_AD, "isRecyclerViewScroll");
                return;
            }
            int changePosition = -1;
            // The first ad item (type 20 or 21) whose ad has been exposed is the one replaced; at
            // most one item changes per call.
            for (int i = 0; i < adapter.getItems().size(); i++) {
                AfCataGroyInfo item = (AfCataGroyInfo) adapter.getItems().get(i);
                if (item.adType == 21 || item.adType == 20) {
                    AdDataInfo itemAdData = item.adDataInfo;
                    if (itemAdData != null && itemAdData.getExposed()) {
                        changePosition = i;
                        break;
                    }
                }
            }
            Logger2.Companion.debug(TAG_AD, "replaceInfo changePosition:" + changePosition);
            try {
                if (changePosition != -1) {
                    // The replacement is taken from the manager's pending items, not built from
                    // adDataInfo; when none is pending nothing is swapped.
                    AfCataGroyInfo replaceInfo = adManager.pollPendingInfo();
                    if (replaceInfo != null) {
                        List<AfCataGroyInfo> list = adapter.getItems();
                        // The old cell's size is copied first so the staggered cell keeps its
                        // height after the swap.
                        copyAdSize(list.get(changePosition), replaceInfo);
                        list.set(changePosition, replaceInfo);
                        adapter.notifyItemChanged(changePosition);
                    }
                }
                // The stored ad is cleared whether or not a swap happened, and also on failure, so
                // it is never replayed twice.
                pendingAdData = null;
            } catch (Exception e) {
                pendingAdData = null;
                Logger2.Companion.error(e.getMessage());
            }
        }
    }

    void startReplaceAd() {
        Logger2.Companion.debug(TAG_AD, "startReplaceInfo");
        // Only runs when not scrolling; the idle callback clears scrolling just before calling it.
        if (!scrolling) {
            AdDataInfo adDataInfo = this.pendingAdData;
            if (adDataInfo != null) {
                replaceAd(adDataInfo);
            }
        }
    }

    /**
     * 将旧广告 item 的展示尺寸复制到替换它的新广告 item。
     */
    private void copyAdSize(AfCataGroyInfo adInfo, AfCataGroyInfo adItem) {
        // For a video ad the first two valid play trackers are parsed as width and height; a
        // non-numeric entry throws NumberFormatException, which replaceAd's catch handles.
        if (adInfo.type == 20) {
            if (adInfo.video_info.adStreamInfo.getValidPlayTrackers() != null &&
                    adInfo.video_info.adStreamInfo.getValidPlayTrackers().size() >= 2) {
                int width = Integer.parseInt(adInfo.video_info.adStreamInfo.getValidPlayTrackers().get(0));
                int height = Integer.parseInt(adInfo.video_info.adStreamInfo.getValidPlayTrackers().get(1));
                adItem.video_info.width = width;
                adItem.video_info.heigh = height;
            }
        } else if (adInfo.type == 21) {
            // A banner ad's dimensions are copied directly from its video_info.
            adItem.video_info.width = adInfo.video_info.width;
            adItem.video_info.heigh = adInfo.video_info.heigh;
        }
    }


    private List<Object> loadAdInfoList(String adid) {
        // Fallback lookup of an already loaded ad by id; null when the manager has none, and the
        // builders then return a bare item.
        LoadAdData loadAdData = adManager.findLoadedAd(adid);
        if (loadAdData == null) {
            return null;
        }
        return loadAdData.getAdInfo().getContent();
    }

    private PageViewConfig getPageInfo() {
        // Created once and reused for every report: page id 29 with page views enabled.
        if (pageInfo == null) {
            pageInfo = new PageViewConfig() {
                @Override
                public int getPageId() {
                    return 29;
                }

                @Override
                public String getClsName() {
                    return "SearchFragment";
                }

                @Override
                public boolean pvEnable() {
                    return true;
                }
            };
        }
        return pageInfo;
    }

    private AfCataGroyInfo buildTornetraAd(AdDataInfo adDataInfo) {
        // Builds a banner item of type and adType 21 with source type 2, taking content from the
        // provider first and from a loaded ad with the same id second.
        AfCataGroyInfo adInfo = new AfCataGroyInfo();
        adInfo.type = 21;
        adInfo.adType = 21;
        adInfo.adSourceType = 2;
        adInfo.adId = adDataInfo.getAdId();
        adInfo.adDataInfo = adDataInfo;

        List<Object> adList = null;
        if (null != adDataInfo.getProvider().getAdInfo()) {
            adList = adDataInfo.getProvider().getAdInfo().getContent();
        }
        if (null == adList || adList.isEmpty()) {
            adList = loadAdInfoList(adDataInfo.getAdId());
            if (null == adList) return adInfo;
        }
        // The first content entry is cast to TAdNativeInfo; its first image supplies URL and size,
        // and the icon is used when there is no image list.
        TAdNativeInfo doubleAdEntity = (TAdNativeInfo) adList.get(0);
        if (doubleAdEntity != null) {
            List<TAdNativeInfo.Image> imgList = doubleAdEntity.getImageList();
            adInfo.video_info=new AfVideoInfo();
            if (imgList != null && !imgList.isEmpty()) {
                TAdNativeInfo.Image img = imgList.get(0);
                if(img!=null){
                    adInfo.video_info.popular_picture_url = img.getUrl();
                    adInfo.video_info.width = img.getWidth();
                    adInfo.video_info.heigh = img.getHeight();
                    Logger2.Companion.debug(TAG_AD, "getTornetraEntity width:" + img.getWidth()  + ",height:" + img.getHeight());
                }

            } else {
                adInfo.video_info.popular_picture_url = doubleAdEntity.getIcon().getUrl();
                adInfo.video_info.width =doubleAdEntity.getIcon().getWidth();
                adInfo.video_info.heigh = doubleAdEntity.getIcon().getHeight();
                Logger2.Companion.debug(TAG_AD, "getTornetraEntity icon width:" + doubleAdEntity.getIcon().getWidth() + ",height:" + doubleAdEntity.getIcon().getHeight());
            }
            adInfo.simple_desc = doubleAdEntity.getTitle();
            if (!TextUtils.isEmpty(doubleAdEntity.getDisplay())){
                // The display count is parsed as a long only when present; non-numeric text
                // throws, which onAdComplete catches.
                adInfo.view_num=Long.parseLong(doubleAdEntity.getDisplay());
            }
        }
        return adInfo;
    }

    /**
     * 视频广告 item（type 20）。
     */
    private AfCataGroyInfo buildVideoAd(AdDataInfo adDataInfo) {
        if (adDataInfo == null || adDataInfo.getProvider() == null) return null;
        AfCataGroyInfo adInfo = new AfCataGroyInfo();
        adInfo.type = 20;
        adInfo.adType = 20;
        adInfo.adSourceType = 1;
        adInfo.adDataInfo = adDataInfo;

        List<Object> adList = null;
        if (null != adDataInfo.getProvider().getAdInfo()) {
            adList = adDataInfo.getProvider().getAdInfo().getContent();
        }
        if (null == adList || adList.isEmpty()) {
            adList = loadAdInfoList(adDataInfo.getAdId());
            if (null == adList) return adInfo;
        }

        adInfo.adId = adDataInfo.getAdId();
        // The first content entry is used directly as the item's video_info and marked with
        // videoFrom 0; it is also cached when it has a video id.
        AfVideoInfo info = (AfVideoInfo) adList.get(0);
        if (info != null) {
            adInfo.video_info = info;
            info.videoFrom = "0";
            if (null != info.vid) {
                CacheManager.getInstance().cacheVideo(info);
            }
        }
        return adInfo;
    }

}
