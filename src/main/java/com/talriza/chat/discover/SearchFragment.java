/*
 * Shows a discover screen made of three parts: a collapsing header with a banner carousel and two
 * board cards, a horizontal strip of category tabs, and a ViewPager2 with one child fragment per
 * category. A DiscoverViewModel is created on the first reportable page view. Its LiveData
 * callbacks fill the banner and board lists and build the tabs. Each callback also moves bits in
 * refreshFlags between "in flight" and "loaded" for banners, boards and categories, and
 * showEmptyState reads those bits to choose between content, a partial offline view, a no-network
 * view and a default empty page. The header and category views are wired in initViews, which runs
 * from markLazyInitDone after a delay posted in onCreateView. Pager scroll callbacks drive the tab
 * indicator and the tab strip scroll. Banners seen while page views can be reported are collected
 * and sent as a single event later.
 */
package com.talriza.chat.discover;

import android.os.Looper;
import android.os.Handler;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.tn.lib.view.DefaultView;
import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.log.PvLogParams;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.widget.view.TabIndicatorLayout;
import com.talriza.chat.camera.recorder.widget.view.TabScrollView;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.discover.common.bean.AfBannerInfo;
import com.talriza.chat.discover.common.bean.AfBoardInfo;
import com.talriza.chat.discover.common.bean.Catagorydata;
import com.talriza.chat.discover.common.bean.CatagroyBean;
import com.talriza.chat.discover.common.protocal.impl.SearchPresenter;
import com.talriza.chat.discover.explore.activity.ExplorerRankingActivity;
import com.talriza.chat.discover.viewmodel.CategoryRetryBean;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.message.DeepLinkHandler;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.CircleImageView;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.KeyboadUtils;
import com.talriza.chat.utils.KeyboardVisibilityListener;
import com.talriza.chat.widget.AppEmptyView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import login.LoginLauncher;
import de.greenrobot.event.EventBus;
import navigation.PageRouter;
import app.feed.UserListAdapter;
import json.JsonUtils;
import app.discover.DiscoverViewModel;
import app.base.page.BasePresenterFragment;
import app.base.page.PageViewConfig;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.data.model.CategoryHolder;
import app.dialog3.RoundedOutlineProvider;
import app.data2.VideoItem;
import com.youth.banner.listener.OnBannerListener;
import app.callback5.BannerListener;
import app.main.home.HomeTabFragment;
import app.category.CategoryFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides its own lifecycle, the fragment serves presenter callbacks, view clicks, banner clicks,
 * list paging, user-row actions and tab strip scrolling. onBannersLoaded, onInvisible and
 * onRefresh have empty bodies; banner, board and category data reach the fragment through the
 * view-model observers registered in trackPageView.
 */
public class SearchFragment extends BasePresenterFragment<BannerListener, SearchPresenter> implements BannerListener,
        View.OnClickListener, OnBannerListener, AfRecyclerView.LoadingListener,
        UserListAdapter.UserActionListener, TabScrollView.OnScrollChangedListener {
    private final String logTag = SearchFragment.class.getSimpleName();
    /**
     * Carousel data, replaced as a whole on each banner load; indexes match the position passed to
     * onBannerClick and the shifted position used in recordBannerExposure.
     */
    private final List<AfBannerInfo> banners = new ArrayList();
    /**
     * Only the first two entries are shown and clicked, and every read is guarded by size() > 1.
     */
    private final List<AfBoardInfo> boards = new ArrayList();
    /**
     * Cleared when onError receives code 110005; from then on onLoadMore stops advancing
     * pageNumber.
     */
    private boolean hasMore = true;
    /**
     * Starts at 1 and is advanced by onLoadMore only while hasMore is set and the network is up.
     */
    private int pageNumber = 1;
    /**
     * Registered on viewPager in setupTabPager and removed in onDestroy. It forwards selection,
     * state and scroll events to the tab highlight and indicator logic.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Selection state is updated before the page view is reported, because
            // buildStatPageInfo reads the pager's current item to pick the category title.
            onPagerPageSelected(position);
            reportCurrentPage();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            onPagerStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            onPagerScrolled(position, positionOffset, positionOffsetPixels);
        }
    };
    /**
     * Set only inside ensureBannerInflated, so onPause and onResume null-check it before stopping
     * or starting autoplay.
     */
    private Banner bannerView;
    private LinearLayout contentLayout;
    /**
     * Created on the first accepted banner click and reused afterwards, so
     * onRequestPermissionsResult can hand permission results to the router that asked for them.
     */
    private Router router = null;
    /**
     * Null until the banner stub is inflated; ensureBannerInflated uses that null as its "not yet
     * inflated" test.
     */
    private View bannerContainer;
    private final List<BaseSwipeBackFragment> childFragments = new ArrayList<>();
    private View rootView;
    /**
     * Inflated from offlineViewStub the first time showOfflineView runs.
     */
    private View  offlineView;
    private LoadingAnimView loadingView;
    /**
     * Tab count including the prepended Hot entry. The pager adapter's item count and offscreen
     * limit read it, and retryRequest only retries the category load while it is still 0.
     */
    private int categoryCount = 0;
    private DiscoverViewModel searchViewModel;
    private View tabSection;
    private ViewPager2 viewPager;
    private TabScrollView tabScrollView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ViewStub bannerStub;
    /**
     * Inflated by showNoNetworkView into emptyView.
     */
    private ViewStub emptyViewStub;
    /**
     * Inflated by showOfflineView into offlineView.
     */
    private ViewStub offlineViewStub;
    private View emptyView;
    /**
     * Cached by createStatPage and dropped in onDestroy.
     */
    private PageViewConfig statPage;
    private TabIndicatorLayout tabIndicator;
    /**
     * Page whose tab title is currently selected; onPagerPageSelected deselects it before moving
     * to the new page.
     */
    private int currentTabIndex;
    /**
     * Page the indicator animation counts from. It is reset to currentTabIndex when a drag or a
     * settle from idle starts, then stepped by one per scroll callback toward the reported
     * position.
     */
    private int settledTabIndex;
    /**
     * Registered with observeForever, so it is not tied to a lifecycle; keeping this single
     * instance in a field is what lets onDestroy remove it again.
     */
    private final Observer<Catagorydata> categoryObserver = this::onCategoryChanged;
    /**
     * Computed once, as a third of the tab scroll view's width, on the first moveIndicator call.
     */
    private int tabWidth;
    /**
     * Half the screen width minus 16dp, computed once. The tab strip only starts scrolling after
     * the indicator's left edge passes this point.
     */
    private int tabCenterOffset;
    /**
     * Rightmost scroll position of the tab strip, captured at drag start; 0 means no upper clamp
     * is applied in moveIndicator.
     */
    private int maxScrollX;
    private FragmentStateAdapter pagerAdapter;
    /**
     * Indicator left edge recorded after the first tab is laid out; moveIndicator subtracts it in
     * the left-to-right scroll formula.
     */
    private int indicatorLeft;
    /**
     * Previous pager scroll state, used to detect a change from idle straight to settling.
     */
    private int lastScrollState;
    /**
     * Holds any combination of the bit constants below, changed only through addRefreshFlag and
     * clearRefreshFlag.
     */
    private int refreshFlags = 0;

    // Load state bits kept in refreshFlags
    private static final int BANNER_LOADED = 1;
    private static final int BOARDS_LOADED = 2;
    private static final int CATEGORY_LOADED = 4;
    /**
     * The REFRESHING bits mark a request in flight. loadContent and bindBanners set them just
     * before calling the view model, and the load observers or onRefreshEvent clear them.
     */
    private static final int BANNER_REFRESHING = 8;
    private static final int BOARDS_REFRESHING = 16;
    private static final int CATEGORY_REFRESHING = 32;
    /**
     * Clicking it only hides the keyboard; adjustHeaderMargins pushes it below the status bar and
     * toolbar.
     */
    private View searchBar;
    private LinearLayout tabLayout;
    /**
     * These board views live in the banner stub, so they stay null until ensureBannerInflated
     * runs; onDestroyView clears the six avatar images.
     */
    private LinearLayout boardOneAvatars;
    private CircleImageView boardOneAvatar1;
    private CircleImageView boardOneAvatar2;
    private CircleImageView boardOneAvatar3;
    private LinearLayout boardTwoAvatars;
    private CircleImageView boardTwoAvatar1;
    private CircleImageView boardTwoAvatar2;
    private CircleImageView boardTwoAvatar3;
    private TextView boardOneName;
    private TextView boardTwoName;
    private View boardOneSubtitle;
    private View boardTwoSubtitle;
    private View boardOneCard;
    private View boardTwoCard;

    /**
     * Tracks which collapse range the app bar offset was last in, so the parent is notified only
     * when the expanded or collapsed state changes.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,//展开
        COLLAPSED,//折叠
        INTERNEDIATE//中间状态
    }

    /**
     * Starts null, so the first offset callback always counts as a change; setUserVisibleHint
     * treats null as not expanded.
     */
    private CollapsingToolbarLayoutState collapseState;
    /**
     * One holder per entry of categories, in the same order, so a tab's index equals its pager
     * position.
     */
    private List<CategoryTabHolder> categoryTabs;
    /**
     * Detached and cleared whenever the fragment becomes invisible to the user.
     */
    private KeyboardVisibilityListener exposureTracker;
    /**
     * Hot entry (id -1) at index 0, followed by the server list. buildStatPageInfo and
     * getCategoryAt index into it by pager position.
     */
    private List<CatagroyBean> categories;

    /**
     * Raw Banner page index. It starts at 1 because recordBannerExposure skips 0 and size + 1 and
     * shifts the others down by one, so 1 maps to the first banner.
     */
    private int bannerPosition = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guarded so that a recreated view does not register the same subscriber twice;
        // unregistering happens in onDestroy, not onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflated without a parent, so the root's layout_ attributes in the XML are not applied
        // here.
        rootView = inflater.inflate(R.layout.fragment_search_layout_new_2, null);
        // Heavy view setup is deferred by 5200 ms; the posted runnable leads to markLazyInitDone,
        // which returns early if setup already ran.
        new Handler(Looper.getMainLooper()).postDelayed(new BaseSwipeBackFragment.DelayLazyInitRunnable(this), 5200L);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Applied once the tabs exist, either from buildCategoryTabs or from a later
            // selectCategoryById call.
            pendingCategoryId = getArguments().getString("last_tab_id");
        }
    }

    @Override
    public void markLazyInitDone() {
        // Guard so the stub is inflated at most once (a ViewStub can be inflated only one time)
        // and never while the fragment is detached.
        if (!isAdded() || isLazyInitDone()) {
            return;
        }
        super.markLazyInitDone();
        // Inflated before initViews so that views placed in the stub can be found by id.
        ViewStub stub = rootView.findViewById(R.id.vs_category_stub);
        stub.inflate();
        initViews(rootView);
    }

    @Override
    public void retryRequest(LoopRetryBean bean) {
        // Replays the view-model request that failed for the given type. Types 42, 91 and 92 are
        // the same codes onRefreshEvent uses to clear the banner, board and category in-flight
        // bits.
        if (bean != null && bean.getRetry() && searchViewModel != null) {
            int type = bean.getType();
            if (type == 42) {
                searchViewModel.refresh();
            } else if (type == 91) {
                searchViewModel.loadBoardList();
            } else if (type == 92) {
                Serializable any = bean.getAny();
                // Category retries apply only while no tabs exist and the failed request was the
                // Hot list (id -1), which is the request loadContent issues.
                if (categoryCount == 0 && any instanceof CategoryRetryBean) {
                    CategoryRetryBean retryBean = (CategoryRetryBean) any;
                    if (retryBean.getId() == -1) {
                        searchViewModel.loadCategory(retryBean.getPage(), retryBean.getId(), retryBean.getTitle(), false);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If no banner has been clicked yet there is no router, and the permission result is
        // dropped.
        if (router != null) {
            router.onPermissionResult(getActivity(), requestCode, permissions, grantResults, ComeFrom.BANNER);
        }
    }

    /**
     * Called once from markLazyInitDone. It wires the header views, the app bar listener and the
     * margins; views inside the banner stub are wired later by ensureBannerInflated.
     */
    protected void initViews(View view) {
        loadingView = view.findViewById(R.id.loading_view);
        bannerStub = view.findViewById(R.id.cover_stub);
        searchBar = view.findViewById(R.id.search_bar);
        searchBar.setOnClickListener(this);
        collapsingToolbar = view.findViewById(R.id.collapsingtoolbar);
        contentLayout = view.findViewById(R.id.meme_content);
        viewPager = view.findViewById(R.id.vp_category_container);
        tabSection = view.findViewById(R.id.tab_section);
        emptyViewStub = view.findViewById(R.id.vs_offline_stub);
        offlineViewStub = view.findViewById(R.id.vs_online_stub);
        appBarLayout = view.findViewById(R.id.appbar);
        // Maps the app bar's vertical offset to the banner fade and to the collapse state the
        // parent HomeTabFragment is told about.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fraction collapsed, from 0 (expanded) to 1 (collapsed). For example, an offset
                // of -150 with a scroll range of 300 gives 0.5, so the banner is drawn at alpha
                // 0.5.
                float scale = 1.0F * (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                if (bannerContainer != null) {
                    bannerContainer.setAlpha(1 - scale);
                }
                // Expanded and collapsed notify the parent only on entry. The intermediate branch
                // below notifies on every offset change, because its value depends on the exact
                // offset.
                if (verticalOffset == 0) {
                    if (collapseState != CollapsingToolbarLayoutState.EXPANDED) {
                        collapseState = CollapsingToolbarLayoutState.EXPANDED;//修改状态标记为展开
                        if (getParentFragment() instanceof HomeTabFragment) {
                            ((HomeTabFragment) getParentFragment()).onPopularVisibilityChange(true);
                        }
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (collapseState != CollapsingToolbarLayoutState.COLLAPSED) {
                        collapseState = CollapsingToolbarLayoutState.COLLAPSED;//修改状态标记为折叠
                        if (getParentFragment() instanceof HomeTabFragment) {
                            ((HomeTabFragment) getParentFragment()).onPopularVisibilityChange(false);
                        }
                    }
                } else {
                    if (collapseState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        collapseState = CollapsingToolbarLayoutState.INTERNEDIATE;//修改状态标记为中间
                    }
                    // The visible toolbar height is height plus the negative offset. With height
                    // 600 and offset -200 that is 400, and against a scrim trigger of 300 this
                    // gives showShadow = true.
                    boolean showShadow = !(collapsingToolbar.getHeight() + verticalOffset < collapsingToolbar.getScrimVisibleHeightTrigger());
                    if (getParentFragment() instanceof HomeTabFragment) {
                        ((HomeTabFragment) getParentFragment()).onPopularVisibilityChange(showShadow);
                    }
                }
            }
        });
        // No-op until the banner stub is inflated, because setBoardsVisible checks boardOneName
        // for null.
        setBoardsVisible(true);
        // Done on the first global layout, when the status bar height and the layout params are
        // available.
        adjustHeaderMargins();
    }

    /**
     * Called by the framework and by onResume. It re-sends the parent visibility state and reloads
     * when the fragment is shown, and drops the exposure tracker when it is hidden.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists there is nothing to sync, so the call stops after the super call.
        if (getView() == null) {
            return;
        }
        if (isVisibleToUser) {
            // Any state other than EXPANDED, including the initial null, reports false to the
            // parent.
            if (collapseState == CollapsingToolbarLayoutState.EXPANDED) {
                if (getParentFragment() instanceof HomeTabFragment) {
                    ((HomeTabFragment) getParentFragment()).onPopularVisibilityChange(true);
                }
            } else {
                ((HomeTabFragment) getParentFragment()).onPopularVisibilityChange(false);
            }
            // Only reloads when the view model already exists, which requires a prior
            // trackPageView.
            reloadIfNetworkAvailable();
        } else {
            if (exposureTracker != null) {
                exposureTracker.detach();
                exposureTracker = null;
            }
        }
    }

    /**
     * The view-model check matters because loadContent calls searchViewModel without checking it.
     */
    private void reloadIfNetworkAvailable() {
        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getAppContext()) && searchViewModel != null) {
            loadContent();
        }
    }

    /**
     * The view model and its observers are created on the first call that may report a page view.
     * Later calls only reload, update category visibility and handle banner exposure.
     */
    @Override
    protected void trackPageView() {
        super.reportPageViewIfActive(buildStatPageInfo());
        if (canReportPv()) {
            if (searchViewModel == null) {
                // Scoped to this fragment. The same instance is handed to every CategoryFragment
                // in setupTabPager, so tabs and header share one view model.
                searchViewModel = new ViewModelProvider(this).get(DiscoverViewModel.class);
                searchViewModel.getBannerList().observe(getViewLifecycleOwner(), this::onBannerListLoaded);
                searchViewModel.getBoardList().observe(getViewLifecycleOwner(), this::onBoardsLoaded);
                searchViewModel.getErrorData().observe(getViewLifecycleOwner(), this::onRefreshEvent);
                // Category data is observed forever rather than with the view lifecycle, so it
                // keeps arriving across view recreation until onDestroy removes the observer.
                searchViewModel.getCategoryData().observeForever(categoryObserver);
            }
            if (NetworkUtils2.isNetworkAvailable(VshowApplication.getAppContext())) {
                loadContent();
            } else {
                // With every flag still clear, showEmptyState falls through to either the
                // no-network view or the default empty page.
                showEmptyState(rootView);
            }
        }
        // Before the pager exists, position 0 is used and notifyCategoryVisible returns early
        // anyway.
        int position = viewPager == null ? 0 : viewPager.getCurrentItem();
        notifyCategoryVisible(position, canReportPv());
        // When page views cannot be reported, the fragment is treated as leaving view, and the
        // banners collected so far are sent.
        if (!canReportPv()) {
            reportExposedBanners();
        }
        // Records the banner currently on screen again, so that a new visible period counts it.
        recordBannerExposure(bannerPosition);
    }

    /**
     * host is the title of the selected category, or "-2" while categories is null (before the
     * tabs are built).
     */
    private PvLogParams buildStatPageInfo() {
        PvLogParams logRecord = new PvLogParams();
        logRecord.code = getPageId();
        int currentItem = viewPager == null ? 0 : viewPager.getCurrentItem();
        CatagroyBean bean = categories == null ? null : categories.get(currentItem);
        logRecord.host = bean == null ? "-2" : bean.category_title;
        return logRecord;
    }

    /**
     * Called after a page change and when the adapter is first set, so each category switch
     * produces its own page-view record.
     */
    private void reportCurrentPage() {
        reportPageViewIfActive(buildStatPageInfo());
    }

    /**
     * Autoplay is paused while the fragment is paused and restarted in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.stopAutoPlay();
        }
    }

    @Override
    protected boolean isPvEnabled() {
        return true;
    }

    /**
     * Routes resume through setUserVisibleHint(true), so the parent's shadow state and the reload
     * check run on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUserVisibleHint(true);
        if (bannerView != null) {
            bannerView.startAutoPlay();
        }
    }

    /**
     * Tells the shared view model which category page is shown or hidden. It is skipped until both
     * the view model and the pager exist.
     */
    private void notifyCategoryVisible(int position, boolean visible) {
        if (searchViewModel == null || viewPager == null) {
            return;
        }
        searchViewModel.postStatus(position, visible);
    }

    /**
     * Undoes the subscriptions made outside the view lifecycle: the pager callback, EventBus, and
     * the forever-observer on category data.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
        EventBus.getDefault().unregister(this);
        statPage = null;
        if (searchViewModel == null) {
            return;
        }
        if (searchViewModel.getCategoryData() != null) {
            searchViewModel.getCategoryData().removeObserver(categoryObserver);
        }
    }

    /**
     * Clears each board avatar's drawable and hands the view to GlideUtil.clear. The fields keep
     * their view references after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (boardOneAvatar1 != null) {
            boardOneAvatar1.setImageDrawable(null);
            GlideUtil.clear(boardOneAvatar1);
        }
        if (boardOneAvatar2 != null) {
            boardOneAvatar2.setImageDrawable(null);
            GlideUtil.clear(boardOneAvatar2);
        }
        if (boardOneAvatar3 != null) {
            boardOneAvatar3.setImageDrawable(null);
            GlideUtil.clear(boardOneAvatar3);
        }
        if (boardTwoAvatar1 != null) {
            boardTwoAvatar1.setImageDrawable(null);
            GlideUtil.clear(boardTwoAvatar1);
        }
        if (boardTwoAvatar2 != null) {
            boardTwoAvatar2.setImageDrawable(null);
            GlideUtil.clear(boardTwoAvatar2);
        }
        if (boardTwoAvatar3 != null) {
            boardTwoAvatar3.setImageDrawable(null);
            GlideUtil.clear(boardTwoAvatar3);
        }
    }

    /**
     * EventBus of this package dispatches by method name; onEventMainThread receives MeChangeInfo
     * posts, including the ones onBannerMessage makes, on the main thread.
     */
    public void onEventMainThread(MeChangeInfo meChangeInfo) {
        if (meChangeInfo != null && meChangeInfo.hasReqType()) {
            TextUtils.isEmpty(meChangeInfo.getUserId());
        }
    }

    /**
     * Error callback from the view model. The response type picks which in-flight bit to clear (91
     * boards, 92 categories, 42 banners), then the empty state is re-evaluated; other types clear
     * nothing.
     */
    private void onRefreshEvent(VideoItem response) {
        // 收键盘
        if (getActivity() != null) {
            KeyboadUtils.hideKeyboard(getContext(), getActivity());
        }
        int type = response.type;
        if (type == 91) {
            clearRefreshFlag(BOARDS_REFRESHING);
        } else if (type == 92) {
            clearRefreshFlag(CATEGORY_REFRESHING);
        } else if (type == 42) {
            clearRefreshFlag(BANNER_REFRESHING);
        }
        showEmptyState(getView());
    }

    /**
     * Decision order: partial success shows the offline view; any loaded or in-flight part returns
     * without change; only when all flags are clear does it choose between no-network and the
     * default page. For example flags 1 shows the offline view, flags 5 returns, flags 0 goes on
     * to the network check.
     */
    private void showEmptyState(View root) {
        if (!isHotLoading() && !isCategoryLoading() && (isBannerLoaded() || isBoardsLoaded())) {
            showOfflineView();
            hideLoadingAnimation();
            return;
        }
        //全失败
        if (isBannerLoaded() || isBannerRefreshing() || isBoardsLoaded()
                || isBoardsRefreshing() || isHotLoading() || isCategoryLoading()) {
            return;
        }

        hideLoadingAnimation();
        // The view actually chosen below depends on AndroidUtils.isNetworkAvailable.
        NetworkUtils2.isNetworkAvailableWithTimeout(VshowApplication.getAppContext(), 100L);
        if (!AndroidUtils.isNetworkAvailable()) {
            showNoNetworkView();
            return;
        }
        // A no-network view that is already visible is left as it is.
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (root == null) {
            return;
        }
        // Hides the content and banner, and the error views below, so that only the default page
        // remains.
        contentLayout.setVisibility(View.GONE);

        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
        viewPager.setVisibility(View.GONE);
        requestConnectivity();
        hideEmptyView();
        hideOfflineView();
        // The default page is inflated from vs_stub and configured the first time only; later
        // calls find it by id and just show it.
        DefaultView defaultView = root.findViewById(R.id.default_view);

        if (null == defaultView) {
            ViewStub viewStub = root.findViewById(R.id.vs_stub);
            viewStub.inflate();
            defaultView = root.findViewById(R.id.default_view);
            defaultView.setGravity(Gravity.CENTER);
            defaultView.setPadding(AndroidUtils.dpToPxInt(getContext(), 38),0,AndroidUtils.dpToPxInt(getContext(), 38),0);
            defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_ALL);
            defaultView.setDescText(getString(R.string.home_fragment_your_rank_no_data_hint));
            defaultView.setTipOperationText(getString(R.string.home_fragment_your_not_follow));
            defaultView.setDefaultImage(R.mipmap.vshow_emptypage_chart);
            defaultView.setDefaultImageViewVisibility(View.VISIBLE);
            // The main button opens the record page, and the tip link either opens network
            // settings or retries (see onTipClick).
            defaultView.setBtnClickListener(this::onRecordClick);
            defaultView.setTitleText(getString(R.string.meme_hint));
            defaultView.setBtnText(getResources().getString(R.string.strip_submission_btn_txt_create));
            defaultView.setTipOperationClickListener(this::onTipClick);
        }
        defaultView.setVisibility(View.VISIBLE);
    }

    /**
     * Banner data arrives through the view-model observer onBannerListLoaded instead of this
     * presenter callback.
     */
    @Override
    public void onBannersLoaded(List<AfBannerInfo> bannerList) {
    }

    /**
     * An empty list still counts as loaded; bindBanners then hides the banner area instead of
     * showing an empty carousel.
     */
    private void onBannerListLoaded(List<AfBannerInfo> bannerList) {
        clearRefreshFlag(BANNER_REFRESHING);
        addRefreshFlag(BANNER_LOADED);
        banners.clear();
        banners.addAll(bannerList);
        bindBanners();
        showContent();
    }

    /**
     * Names are set only when at least two boards arrive, and each avatar row only when its board
     * has at least three avatars; with fewer, the previous images stay. setBoardsVisible
     * afterwards leaves both avatar rows GONE.
     */
    private void onBoardsLoaded(List<AfBoardInfo> boardList) {
        clearRefreshFlag(BOARDS_REFRESHING);
        addRefreshFlag(BOARDS_LOADED);
        boards.clear();
        boards.addAll(boardList);
        if (boards != null && boards.size() > 1) {
            boardOneName.setText(boards.get(0).board_name);
            boardTwoName.setText(boards.get(1).board_name);
            if (boards.get(0).avatarList != null && boards.get(0).avatarList.size() > 2) {
                GlideUtil.loadAvatar(boardOneAvatar1, boards.get(0).avatarList.get(0));
                GlideUtil.loadAvatar(boardOneAvatar2, boards.get(0).avatarList.get(1));
                GlideUtil.loadAvatar(boardOneAvatar3, boards.get(0).avatarList.get(2));
            }
            if (boards.get(1).avatarList != null && boards.get(1).avatarList.size() > 2) {
                GlideUtil.loadAvatar(boardTwoAvatar1, boards.get(1).avatarList.get(0));
                GlideUtil.loadAvatar(boardTwoAvatar2, boards.get(1).avatarList.get(1));
                GlideUtil.loadAvatar(boardTwoAvatar3, boards.get(1).avatarList.get(2));
            }
        }
        setBoardsVisible(true);
        showContent();
    }

    /**
     * Opens the tapped user's profile page.
     */
    @Override
    public void onItemClick(View view, AfUserInfo data) {
        PersonActivity.startPersonPageDefault(getContext(), data);
    }

    /**
     * Logged-out users are sent to login instead of following. The clicked view is cast to
     * LottieAnimationView, so the adapter must pass that view.
     */
    @Override
    public void onFollowClick(View view, AfUserInfo data) {
        //follow
        StatisticsManager.reportSimpleLaunch(100068);
        if (!AppPreferences.getInstance().isLoggedIn()) {
            LoginLauncher.startLikeLoginIfOnline(getActivity(), "page_search_follow");
        } else {
            // The background is removed so that only the animation is drawn while it plays.
            LottieAnimationView animationView = (LottieAnimationView) view;
            animationView.setBackground(null);
            animationView.playAnimation();
            if (searchViewModel != null) {
                searchViewModel.followUser(data.getUserId(), true);
            }
        }
    }

    /**
     * Parses the banner's JSON message into a MeChangeInfo and broadcasts it on EventBus, where
     * onEventMainThread of this fragment receives it too.
     */
    @Override
    public void onBannerMessage(String name) {
        MeChangeInfo meChangeInfo = MeChangeInfo.fromJson(name);
        EventBus.getDefault().post(meChangeInfo);
    }

    /**
     * Code 110005 ends paging with a toast; every other error re-evaluates which empty state to
     * show.
     */
    @Override
    public void onError(int errorType, String errMsg) {
        if (getActivity() != null) {
            KeyboadUtils.hideKeyboard(getContext(), getActivity());
        }

        if (errorType == 110005) {
            hasMore = false;
            this.showToastRes(com.talriza.chat.net.R.string.no_more_data);
        } else {
            showEmptyState(getView());
        }
    }

    /**
     * Only counts pages. Nothing happens once hasMore is false, and an offline device gets a toast
     * instead of a page bump.
     */
    @Override
    public void onLoadMore() {
        if (hasMore) {
            if (NetworkUtils2.isNetworkAvailable(getContext())) {
                pageNumber++;
            } else {
                this.showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
            }
        }
    }

    /**
     * Clicks within 1200 ms of the last accepted one are ignored. For example, clicks at 1000,
     * 1800 and 2300 ms: the one at 1800 is dropped (800 ms gap) and the one at 2300 is accepted
     * (1300 ms after 1000).
     */
    @Override
    public void onBannerClick(int position) {
        long now = System.currentTimeMillis();
        if (now - lastBannerClickTime > 1200L) {
            lastBannerClickTime = now;
            new StringBuilder().append("你点了第").append(position).append("张轮播图");
            // Positions outside the banner list do nothing, so a stale position after a shorter
            // reload is ignored.
            if (position < banners.size()) {
                if (banners == null || banners.size() <= 0) {
                    return;
                }
                AfBannerInfo data = banners.get(position);
                if (null == data) {
                    return;
                }
                StatisticsManager.reportBanner(100001, data.bannerId, position);

                // The banner's deepLink string is parsed and handled with the shared router, which
                // is what later receives permission results.
                DeepLinkHandler handler = new DeepLinkHandler(getActivity());

                if (router == null) {
                    router = new Router("banner");
                }
                handler.handleUri(Uri.parse(data.deepLink), 0, router);
            }
        }
    }

    /**
     * Time of the last accepted banner click, in milliseconds, used for the debounce in
     * onBannerClick.
     */
    private long lastBannerClickTime = 0;

    @Override
    protected SearchPresenter createPresenter() {
        return new SearchPresenter();
    }

    /**
     * Same page id that createStatPage reports for banner exposure events.
     */
    @Override
    public int getPageId() {
        return 29;
    }

    @Override
    public String getClsName() {
        return "SearchFragment_Explore";
    }

    /**
     * Runs only after the presenter exists. It starts loading when categories are neither loaded
     * nor in flight, and refetches banners when categories loaded but no banner arrived.
     */
    @Override
    public void onVisible() {
        if (presenter == null) return;
        if (!isHotLoading() && !isCategoryLoading()) {
            runOnMainThread(this::loadContent);
        }
        if (isHotLoading() && banners.size() < 1 && searchViewModel != null) {
            searchViewModel.refresh();
        }
    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void onRefresh() {
    }

    /**
     * Only cancels the animation; the loading view's visibility is not changed here.
     */
    private void hideLoadingAnimation() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.cancelAnimation();      //关闭动画
        }
    }

    /**
     * The stub's view is used directly if it is an AppEmptyView, otherwise its default_click_view
     * child is used. If neither is found, emptyView stays null and nothing is shown.
     */
    private void showNoNetworkView() {
        if (emptyView == null) {
            if (emptyViewStub == null) {
                return;
            }
            View view = emptyViewStub.inflate();
            if (view instanceof AppEmptyView) {
                emptyView = view;
            } else if (view != null) {
                emptyView = view.findViewById(R.id.default_click_view);
            }

            if (emptyView == null) {
                return;
            }

            // Tapping the view retries through loadContent.
            emptyView.setOnClickListener(this::onHotRetryClick);
            emptyView.setEnabled(true);
        }

        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }

        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Used for partial success, where banners or boards loaded but categories did not; the
     * no-network view is hidden first so the two never show together.
     */
    private void showOfflineView() {
        hideEmptyView();
        if (offlineView == null) {
            if (offlineViewStub == null) {
                return;
            }
            View view = offlineViewStub.inflate();
            if (view instanceof AppEmptyView) {
                offlineView = view;
            } else if (view != null) {
                offlineView = view.findViewById(R.id.default_click_view);
            }

            if (offlineView == null) {
                return;
            }

            offlineView.setOnClickListener(this::onOfflineRetryClick);
            offlineView.setEnabled(true);
        }

        if (offlineView != null && offlineView.getVisibility() != View.VISIBLE) {
            offlineView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void hideOfflineView() {
        if (offlineView != null && offlineView.getVisibility() != View.GONE) {
            offlineView.setVisibility(View.GONE);
        }
    }

    /**
     * bringToFront keeps the animation above the content, which showTabContent makes visible at
     * the same time.
     */
    private void showLoadingAnimation() {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.bringToFront();
            loadingView.playAnimation();
        }
        showTabContent();
    }

    /**
     * Opens the record page through PageRouter after logging the click.
     */
    private void onRecordClick(View view) {
        //跳转
        StatisticsManager.reportSimpleLaunch(100119);
        new PageRouter().route(this, "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
    }

    /**
     * A network type of "none" opens system settings; otherwise the tap behaves like becoming
     * visible again and retries the loads.
     */
    private void onTipClick(View view) {
        //网络设置
        StatisticsManager.reportSimpleLaunch(100081);
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(getContext()), "none")) {
            CommonUtils.openSettings(getContext());
        } else {
            onVisible();
        }
    }

    /**
     * Returns early without a view, since it is reached from asynchronous callbacks that may
     * arrive after the view is gone.
     */
    private void showTabContent() {
        View view = getView();
        if (view == null) {
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        View defaultView = view.findViewById(R.id.default_view);
        if (defaultView != null) {
            defaultView.setVisibility(View.GONE);
        }

    }

    /**
     * Retry from the no-network view; loadContent starts only the parts not loaded or in flight.
     */
    private void onHotRetryClick(View view) {
        //重试
        loadContent();
    }

    private void onOfflineRetryClick(View view) {
        loadContent();
    }

    /**
     * Requires searchViewModel to be set. Each part starts only if not loaded and not in flight.
     * For example, flags 0 become 8 | 32 = 40 and both requests go out, while flags 5 start
     * nothing. Boards are not requested here; bindBanners requests them once banners arrive.
     */
    private void loadContent() {
        boolean reload = false;
        if (!isBannerLoaded() && !isBannerRefreshing()) {
            reload = true;
            clearRefreshFlag(BANNER_LOADED);
            addRefreshFlag(BANNER_REFRESHING);
            banners.clear();
            searchViewModel.refresh();
        }
        if (!isHotLoading() && !isCategoryLoading()) {
            reload = true;
            clearRefreshFlag(CATEGORY_LOADED);
            addRefreshFlag(CATEGORY_REFRESHING);
            // Page 1 of the Hot list (id -1), which onCategoryChanged uses to build the tabs.
            searchViewModel.loadCategory(1, -1, "Hot", false);
            showLoadingAnimation();
        }
        // Error views are hidden only when at least one request actually started.
        if (reload) {
            hideEmptyView();
            hideOfflineView();
        }
    }

    /**
     * Each check tests a single bit. For example, flags 33 gives banner loaded and category in
     * flight, with everything else false.
     */
    private boolean isBannerLoaded() {
        return (refreshFlags & BANNER_LOADED) == BANNER_LOADED;
    }

    private boolean isBannerRefreshing() {
        return (refreshFlags & BANNER_REFRESHING) == BANNER_REFRESHING;
    }

    private boolean isBoardsLoaded() {
        return (refreshFlags & BOARDS_LOADED) == BOARDS_LOADED;
    }

    private boolean isBoardsRefreshing() {
        return (refreshFlags & BOARDS_REFRESHING) == BOARDS_REFRESHING;
    }

    /**
     * Tests the CATEGORY_LOADED bit, so it is true once onCategoryChanged has accepted a category
     * list.
     */
    private boolean isHotLoading() {
        return (refreshFlags & CATEGORY_LOADED) == CATEGORY_LOADED;
    }

    /**
     * Tests the CATEGORY_REFRESHING bit, set by loadContent until the category list or its error
     * arrives.
     */
    private boolean isCategoryLoading() {
        return (refreshFlags & CATEGORY_REFRESHING) == CATEGORY_REFRESHING;
    }

    private void addRefreshFlag(int flag) {
        refreshFlags |= flag;
    }

    /**
     * Removes a single bit, for example 40 with BANNER_REFRESHING cleared becomes 32; other bits
     * stay as they were.
     */
    private void clearRefreshFlag(int flag) {
        if ((refreshFlags & flag) == flag) {
            refreshFlags &= ~flag;
        }
    }

    /**
     * Any successful banner or board load shows the header and the pager and hides both error
     * views.
     */
    private void showContent() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
        }
        stopObservingConnectivity();
        showTabContent();
        hideEmptyView();
        hideOfflineView();
    }

    /**
     * Built once and reused for exposure events, with page id 29 and class name "SearchFragment".
     */
    private PageViewConfig createStatPage() {
        if (statPage == null) {
            statPage = new PageViewConfig() {
                @Override
                public String getClsName() {
                    return "SearchFragment";
                }

                @Override
                public int getPageId() {
                    return 29;
                }

                @Override
                public boolean pvEnable() {
                    return true;
                }
            };
        }
        return statPage;
    }

    /**
     * Distinct banners seen since the last flush; null until the first one is recorded and again
     * after reportExposedBanners.
     */
    private ArrayList<AfBannerInfo> exposedBanners;

    /**
     * Banner page indexes run from 0 to size + 1, with the real banners in 1..size. For example,
     * with 3 banners, index 0 and index 4 are skipped and index 2 records banners[1]. Recording
     * only happens while page views can be reported, and duplicates are skipped through contains.
     */
    private void recordBannerExposure(int position) {
        if (position == 0 || banners == null || position == banners.size() + 1) {
            return;
        }
        position = position - 1;
        if (canReportPv()) {
            if (banners == null || position < 0 || position >= banners.size()) {
                return;
            }
            AfBannerInfo info = banners.get(position);
            if (info != null) {
                if (exposedBanners == null) {
                    exposedBanners = new ArrayList<>();
                }
                if (!exposedBanners.contains(info)) {
                    exposedBanners.add(info);
                }
            }
        }
    }

    /**
     * Sends every collected banner id in one event and resets the list before sending, so a later
     * exposure starts a new batch.
     */
    private void reportExposedBanners() {
        if (exposedBanners != null && exposedBanners.size() > 0) {
            ArrayList<CameraEffectTypeId> ids = new ArrayList<>();
            for (AfBannerInfo info : exposedBanners) {
                CameraEffectTypeId id = new CameraEffectTypeId();
                id.item_type = null;
                id.item_id = info.bannerId;
                ids.add(id);
            }
            String json = JsonUtils.toJson(ids);
            exposedBanners.clear();
            exposedBanners = null;
            Event1Min event = StatisticsManager.getInstance().createEventWithPlayerDetail(100101, createStatPage());
            if (!TextUtils.isEmpty(json)) {
                event.extra = json;
            }
            StatisticsManager.getInstance().sendOrQueue(event, true);
        }
    }

    /**
     * If the tabs are not built yet or no category matches, the id is kept as pending. A match
     * compares the string form of category_id, so "12" matches id 12; performClick then reaches
     * onTabClick, which moves the pager.
     */
    public void selectCategoryById(String categoryId) {
        if (categoryId == null) {
            return;
        }
        if (this.categories == null || this.tabLayout == null || this.tabLayout.getChildCount() <= 0) {
            this.pendingCategoryId = categoryId;
            return;
        }
        for (int i = 0, size = this.categories.size(); i < size; i++) {
            CatagroyBean catagroyBean = categories.get(i);
            if (categoryId.equals(String.valueOf(catagroyBean.category_id))) {
                View childAt = this.tabLayout.getChildAt(i);
                childAt.setSelected(true);
                childAt.performClick();
                return;
            }
        }
        this.pendingCategoryId = categoryId;
    }

    /**
     * Board cards open the ranking page for the first or second board's code, and only once two
     * boards exist.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_bar) {
            if (getActivity() != null) {
                KeyboadUtils.hideKeyboard(getContext(), getActivity());
            }
        } else if (id == R.id.board_one_card) {
            if (getActivity() != null) {
                if (boards.size() > 1) {
                    ExplorerRankingActivity.start(getContext(), boards.get(0).board_code);
                }
            }
        } else if (id == R.id.board_two_card) {
            if (getActivity() != null) {
                if (boards.size() > 1) {
                    ExplorerRankingActivity.start(getContext(), boards.get(1).board_code);
                }
            }
        }
    }

    /**
     * false uses INVISIBLE, so the cards keep their space. Both avatar rows are always GONE.
     * Before the banner stub is inflated the call does nothing.
     */
    private void setBoardsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (boardOneName != null) {
            boardOneName.setVisibility(visibility);
            boardOneSubtitle.setVisibility(visibility);
            boardOneCard.setVisibility(visibility);
            boardOneAvatars.setVisibility(View.GONE);
            boardTwoName.setVisibility(visibility);
            boardTwoSubtitle.setVisibility(visibility);
            boardTwoCard.setVisibility(visibility);
            boardTwoAvatars.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the category data in a CategoryHolder and posts it to EventBus subscribers.
     */
    private static void postCategoryEvent(Catagorydata list) {
        EventBus.getDefault().post(new CategoryHolder(list));
    }

    /**
     * Once CATEGORY_LOADED is set, further category updates are ignored, so the tabs are built
     * from the first Hot list (catagoryid -1) accepted. A list with another id still marks
     * categories loaded without building tabs.
     */
    private void onCategoryChanged(Catagorydata list) {
        hideLoadingAnimation();
        if (isHotLoading()) {
            return;
        }
        if (list != null && list.catagoryid == -1) {
            initTabs(list, rootView);
        }
        clearRefreshFlag(CATEGORY_REFRESHING);
        addRefreshFlag(CATEGORY_LOADED);
    }

    /**
     * An empty list hides the banner area and clears the app bar background. Otherwise it inflates
     * the header views, requests boards once, and starts a 3000 ms autoplay carousel of the banner
     * images and titles.
     */
    private void bindBanners() {
        if (banners.isEmpty()) {
            appBarLayout.setBackground(null);
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            return;
        }
        ensureBannerInflated();
        bannerView.setFocusable(true);
        bannerView.setFocusableInTouchMode(true);
        bannerView.requestFocus();
        // The board request is chained here, after the banner views exist, because onBoardsLoaded
        // writes into views from the same stub.
        if (!isBoardsLoaded() && !isBoardsRefreshing()) {
            clearRefreshFlag(BOARDS_LOADED);
            addRefreshFlag(BOARDS_REFRESHING);
            searchViewModel.loadBoardList();
        }
        bannerContainer.setVisibility(View.VISIBLE);
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (AfBannerInfo bannerInfo : banners) {
            list.add(bannerInfo.bannerUrl);//图片网址
            titles.add(bannerInfo.title);//标题
        }
        bannerView.setBannerStyle(1);
        bannerView.setImageLoader(new MyLoader());
        bannerView.setImages(list);
        bannerView.setBannerAnimation(Transformer.Default);
        bannerView.setBannerTitles(titles);
        bannerView.setDelayTime(3000);
        bannerView.isAutoPlay(true);
        bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored so that trackPageView can re-record the banner on screen when the
                // fragment becomes visible again.
                bannerPosition = position;
                recordBannerExposure(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        bannerView.setIndicatorGravity(6).setOnBannerListener(this).start();
    }

    /**
     * Draws a background colour under each slide while GlideUtil loads the image. 0 % (len - 1) is
     * 0 for any array of two or more colours, so the first colour is used.
     */
    private static class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            int[] arr = CommonUtils.getDefaultColorArray(context);
            int color = 0;
            int len = 0;
            if (arr != null) {
                len = arr.length;
                color = arr[0 % (len - 1)];
            }
            imageView.setBackgroundColor(color);
            GlideUtil.loadQuick(imageView, (String) path, 0);
        }
    }

    /**
     * One-time inflation of the banner stub, using bannerContainer == null as the test. It binds
     * the board views, sets both card click listeners, and clips the carousel to a 24dp rounded
     * outline.
     */
    private void ensureBannerInflated() {
        if (bannerContainer == null) {
            View tabStub = bannerStub.inflate();
            bannerContainer = tabStub.findViewById(R.id.cl_banner_container);
            bannerView = tabStub.findViewById(R.id.cover_pic);
            boardOneCard = tabStub.findViewById(R.id.board_one_card);
            boardOneCard.setOnClickListener(this);
            boardOneSubtitle = tabStub.findViewById(R.id.board_one_subtitle);
            boardOneName = tabStub.findViewById(R.id.board_one_name);
            boardOneAvatars = tabStub.findViewById(R.id.ll_board_one_avatars);
            boardOneAvatar1 = tabStub.findViewById(R.id.board_one_avatar1);
            boardOneAvatar2 = tabStub.findViewById(R.id.board_one_avatar2);
            boardOneAvatar3 = tabStub.findViewById(R.id.board_one_avatar3);
            boardTwoCard = tabStub.findViewById(R.id.board_two_card);
            boardTwoCard.setOnClickListener(this);
            boardTwoSubtitle = tabStub.findViewById(R.id.board_two_subtitle);
            boardTwoName = tabStub.findViewById(R.id.board_two_name);
            boardTwoAvatars = tabStub.findViewById(R.id.ll_board_two_avatars);
            boardTwoAvatar1 = tabStub.findViewById(R.id.board_two_avatar1);
            boardTwoAvatar2 = tabStub.findViewById(R.id.board_two_avatar2);
            boardTwoAvatar3 = tabStub.findViewById(R.id.board_two_avatar3);
            int radius = AndroidUtils.dpToPxInt(requireContext(), 24);
            bannerView.setOutlineProvider(new RoundedOutlineProvider(radius));
            bannerView.setClipToOutline(true);
        }
    }

    /**
     * Runs once, on the first global layout, then removes itself. The toolbar is pushed below the
     * status bar; the banner stub and the search bar go below the status bar plus dimensions_49.
     * For example, a 72px status bar and a 147px dimension give a top margin of 219px.
     */
    private void adjustHeaderMargins() {
        final View header = rootView.findViewById(R.id.toolbar);

        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除监听器，避免重复调用
                header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 在这里调整 header 的 margin
                Context context = getContext();
                int statusBarHeight = AndroidUtils.getStatusBarHeight(context);
                CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) header.getLayoutParams();
                layoutParams.setMargins(0, statusBarHeight, 0, 0);
                header.setLayoutParams(layoutParams);
                CollapsingToolbarLayout.LayoutParams bannerParams = (CollapsingToolbarLayout.LayoutParams) bannerStub.getLayoutParams();
                bannerParams.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.dimensions_49) + statusBarHeight, 0, 0);
                bannerStub.setLayoutParams(bannerParams);
                CoordinatorLayout.LayoutParams searchParams = (CoordinatorLayout.LayoutParams) searchBar.getLayoutParams();
                searchParams.setMargins(0, statusBarHeight + context.getResources().getDimensionPixelOffset(R.dimen.dimensions_49), 0, 0);
                searchBar.setLayoutParams(searchParams);
            }
        });
    }

    /**
     * Sets the collapsing toolbar's scroll flags so the header scrolls away until only the toolbar
     * remains. It then shows the tab section, builds tabs and pager, and defers the indicator
     * placement and the category event through view posts.
     */
    private void initTabs(Catagorydata list, View rootView) {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setLayoutParams(layoutParams);

        tabLayout = rootView.findViewById(R.id.tab_container);
        tabScrollView = rootView.findViewById(R.id.tab_scroll_view);
        tabIndicator = rootView.findViewById(R.id.tab_indicator);
        tabScrollView.setOnScrollChanged(this);
        tabIndicator.setVisibility(View.GONE);
        tabSection.setVisibility(View.VISIBLE);
        buildCategoryTabs(list);
        if (categoryTabs != null && !categoryTabs.isEmpty()) {
            // Posted so that it runs after the first tab has been laid out and has a real width.
            categoryTabs.get(0).tabView.post(this::scrollIndicatorToStart);
        }
        // Deferred through the pager's message queue until after this call returns.
        viewPager.post(() -> postCategoryEvent(list));
    }

    /**
     * Prepends a local Hot entry (id -1) to the server list. For example, 4 server categories give
     * 5 tabs tagged 0 to 4. The pager is set up before the tab views are added, and a pending id
     * is applied once they exist.
     */
    private void buildCategoryTabs(Catagorydata list) {
        if (list == null || list.CatagoryList == null) {
            return;
        }
        categories = new ArrayList<>();
        CatagroyBean catagroyBean = new CatagroyBean();
        catagroyBean.category_id = -1;
        catagroyBean.category_title = getResources().getString(R.string.home_tab_hot);
        categories.add(catagroyBean);
        categories.addAll(list.CatagoryList);
        categoryCount = 0;
        if (categories == null) {
            return;
        }
        categoryCount = categories.size();
        // Creates the adapter only on the first build; later builds reuse it, and it reads
        // categoryCount live.
        setupTabPager();

        if (categoryTabs == null) {
            categoryTabs = new ArrayList<>();
        } else {
            categoryTabs.clear();
        }
        int index = 0;
        if (this.tabLayout.getChildCount() > 0) {
            this.tabLayout.removeAllViews();
        }
        for (CatagroyBean bean : categories) {
            final CategoryTabHolder holder = new CategoryTabHolder();
            holder.tabView.setTag(R.id.fragment_content, index++);
            categoryTabs.add(holder);
            holder.tabView.setOnClickListener(this::onTabClick);
            holder.tabTitle.setText(bean.category_title);
            // index has already been incremented, so this branch is the first tab, which gets full
            // width and 16dp/4dp side margins.
            if (index == 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = AndroidUtils.dpToPxInt(getContext(), 16);
                params.rightMargin = AndroidUtils.dpToPxInt(getContext(), 4);
                tabLayout.addView(holder.tabView, params);
            } else {
                tabLayout.addView(holder.tabView);
            }
        }
        // Consumes the pending id whether or not it matched; an unmatched id falls back to no
        // explicit selection here.
        if (pendingCategoryId != null) {
            selectCategoryById(pendingCategoryId);
            pendingCategoryId = null;
        } else if (tabLayout.getChildCount() > 0) {
            tabLayout.getChildAt(0).setSelected(true);
        }
        if (viewPager != null) {
            // Keeps every category page alive offscreen, so switching tabs does not recreate child
            // fragments.
            viewPager.setOffscreenPageLimit(categoryCount);
        }
        tabIndicator.setVisibility(View.GONE);
    }

    /**
     * The adapter is built once for the fragment's life. If setAdapter throws
     * IllegalStateException, the adapter is dropped and the next tab build tries again.
     */
    private void setupTabPager() {
        if (pagerAdapter != null) {
            return;
        }
        pagerAdapter = new FragmentStateAdapter(SearchFragment.this) {
            @Override
            public Fragment createFragment(int position) {
                // getCategoryAt clamps the position, so the adapter never indexes outside
                // categories.
                CatagroyBean bean = getCategoryAt(position);
                int id = bean == null ? -1 : bean.category_id;
                String title = bean == null ? "" : bean.category_title;
                return CategoryFragment.newInstance(id, title, searchViewModel, position);
            }

            @Override
            public int getItemCount() {
                return categoryCount;
            }
        };
        if (categoryCount > 0) {
            viewPager.setOffscreenPageLimit(categoryCount);
        }
        try {
            viewPager.setAdapter(pagerAdapter);
        } catch (IllegalStateException e) {
            pagerAdapter = null;
            return;
        }
        // The callback is registered only after setAdapter succeeds, and the first page view is
        // reported right away.
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        reportCurrentPage();
    }

    /**
     * If the indicator has not moved yet, it is placed at 0 with the first tab's width. Its left
     * edge is then stored in indicatorLeft for later scroll maths.
     */
    private void scrollIndicatorToStart() {
        if (tabIndicator.getMLeft() == 0) {
            tabIndicator.scroll(0, categoryTabs.get(0).tabView.getWidth());
        }
        indicatorLeft = tabIndicator.getMLeft();
    }

    /**
     * The tag set in buildCategoryTabs holds the tab's index; setCurrentItem then triggers
     * pageChangeListener, which updates the highlight.
     */
    private void onTabClick(View v) {
        int position = (Integer) v.getTag(R.id.fragment_content);
        viewPager.setCurrentItem(position);
    }

    /**
     * Moves the title highlight and the view-model visibility from the old page to the new one, in
     * that order, then logs the switch.
     */
    private void onPagerPageSelected(int position) {
        categoryTabs.get(currentTabIndex).tabTitle.setSelected(false);
        categoryTabs.get(position).tabTitle.setSelected(true);
        notifyCategoryVisible(currentTabIndex, false);
        currentTabIndex = position;
        notifyCategoryVisible(position, true);
        reportCategorySwitch(position);
    }

    private void reportCategorySwitch(int position) {
        CatagroyBean bean = getCategoryAt(position);
        StatisticsManager.reportSimpleItem(100174, null, bean == null ? "-2" : bean.category_title);
    }

    /**
     * Clamps into range, for example with 3 categories 5 becomes 2 and -1 becomes 0, and returns
     * null while there are no categories.
     */
    private CatagroyBean getCategoryAt(int position) {
        if (categories == null || categories.isEmpty()) {
            return null;
        }
        if (position <= 0) {
            position = 0;
        }
        if (position > categories.size() - 1) {
            position = categories.size() - 1;
        }
        return categories.get(position);
    }

    /**
     * settledTabIndex moves one step per callback toward position, so jumps over several pages
     * still interpolate. For example, settled 1 with position 1 and offset 0.3 moves from tab 1 to
     * tab 2 at 30%. Settled 0 after a tap on tab 3, with position 2 and offset 0.4, becomes 1 and
     * then moves from 1 to 3 at 40%.
     */
    private void onPagerScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position - settledTabIndex > 0) {
            settledTabIndex++;
        } else if (settledTabIndex - position > 0) {
            settledTabIndex--;
        }

        if (position == settledTabIndex) {//划到中间没动
            moveIndicator(settledTabIndex, settledTabIndex + 1, positionOffset);
        } else if (position > settledTabIndex) {
            if (positionOffset == 0) {
                //1->2
                moveIndicator(settledTabIndex, position, 1f);
            } else {
                //0->1
                moveIndicator(settledTabIndex, position + 1, positionOffset);
            }
        } else {
            moveIndicator(settledTabIndex, position, 1 - positionOffset);
        }
    }

    /**
     * At the start of a drag, or a settle straight from idle (a tab tap), the animation is
     * anchored to the current page and maxScrollX is measured. For example, a last child right of
     * 1400 in a 1080-wide view gives 320.
     */
    private void onPagerStateChanged(int state) {
        if ((lastScrollState == ViewPager2.SCROLL_STATE_IDLE && state == ViewPager2.SCROLL_STATE_SETTLING) || state == ViewPager2.SCROLL_STATE_DRAGGING) {
            settledTabIndex = currentTabIndex;
            View rightView = tabScrollView.getChildAt(tabScrollView.getChildCount() - 1);
            maxScrollX = rightView.getRight() - tabScrollView.getWidth();
        }
        lastScrollState = state;
    }

    /**
     * Interpolates the indicator's width and left edge between two tabs. For example, widths 100
     * and 140 at lefts 16 and 120 with progress 0.5 give width 120 at left 68. Indexes outside
     * categoryTabs make the call do nothing.
     */
    private void moveIndicator(int preIndex, int currentIndex, float progress) {
        if (categoryTabs.size() > preIndex && categoryTabs.size() > currentIndex) {
            if (tabWidth == 0) {
                tabWidth = tabScrollView.getWidth() / 3;
            }
            CategoryTabHolder pre = categoryTabs.get(preIndex);
            CategoryTabHolder cur = categoryTabs.get(currentIndex);

            int preTabWidth = pre.tabView.getWidth();
            int curTabWidth = cur.tabView.getWidth();
            int width = (int) ((curTabWidth - preTabWidth) * progress + preTabWidth);
            if (tabCenterOffset == 0) {
                tabCenterOffset = AndroidUtils.getScreenWidth(getContext()) / 2 - AndroidUtils.dpToPxInt(getContext(), 16);
            }
            boolean rtl = AndroidUtils.isRtlLayout();
            int position;
            if (rtl) {
                // 因为是右对齐，当内容较少时右对齐从 tabLayoutSpace-totalWidth开始滑动
                // 当内容较多超过一页时，右对齐从0开始滑动，所以此处以一页的宽度为分界线
                int totalWidth = tabLayout.getMeasuredWidth() < tabCenterOffset * 2 ? tabLayout.getMeasuredWidth() : tabScrollView.getMeasuredWidth();
                int preLeft = totalWidth - pre.tabView.getRight();
                int curLeft = totalWidth - cur.tabView.getRight();
                position = (int) ((curLeft - preLeft) * progress + preLeft);
            } else {
                int preLeft = pre.tabView.getLeft();
                int curLeft = cur.tabView.getLeft();
                position = (int) ((curLeft - preLeft) * progress + preLeft);
            }


            //将下划线的水平移动距离通知指示器动画
            tabIndicator.scroll(position, width);

            //距离中心点移动距离，设置tab滚动
            int scrollLeft;
            // Left to right, scrollLeft = pos - center + 15dp - indicatorLeft, clamped to
            // 0..maxScrollX. For example, pos 700, center 524, 15px for 15dp and indicatorLeft 16
            // give 175, reduced to 150 when maxScrollX is 150.
            int pos = tabIndicator.getMLeft();
            if (pos < tabCenterOffset) {
                scrollLeft = 0;
            } else if (rtl) {
                scrollLeft = pos - tabCenterOffset - AndroidUtils.dpToPxInt(getContext(), 20);
            } else {
                scrollLeft = pos - tabCenterOffset + AndroidUtils.dpToPxInt(getContext(), 15) - indicatorLeft;
            }
            if (scrollLeft < 0) {
                scrollLeft = 0;
            }
            if (maxScrollX != 0 && scrollLeft > maxScrollX) {
                scrollLeft = maxScrollX;
            }
            this.tabScrollView.scrollTo(scrollLeft, 0);
        }
    }

    /**
     * Keeps the indicator in line with the tab strip when the strip itself is scrolled.
     */
    @Override
    public void onScrolled(int scrollX, int scrollY) {
        tabIndicator.scrollTo(scrollX, 0);
    }

    /**
     * Inner class so it can use the fragment's context and tabLayout, which initTabs must set
     * before any holder is built. The tab is inflated without attaching, so buildCategoryTabs can
     * add it with or without its own layout params.
     */
    class CategoryTabHolder {
        View tabView;
        TextView tabTitle;

        CategoryTabHolder() {
            Context context = SearchFragment.this.getContext();
            this.tabView = LayoutInflater.from(context).inflate(R.layout.category_tab_container, SearchFragment.this.tabLayout, false);
            this.tabTitle = tabView.findViewById(R.id.category_title);
        }

    }

    /**
     * Category id waiting for the tabs, set from the "last_tab_id" argument or by
     * selectCategoryById and cleared by buildCategoryTabs.
     */
    private String pendingCategoryId = null;
}
