/*
 * Shows duet categories as a tab strip over a ViewPager, one DuetDetailListFragment per tab, plus
 * a tutorial play button. Data comes from the shared DuetListViewModel. observeViewModel wires its
 * LiveData, reloadData shows loading and asks for the first page, and bindCategories rebuilds tabs
 * and pages. An error shows an empty view when the network is up and a retry card when it is down.
 * tabHolders, tabBeans and pageCount are kept in step with pager positions. Page callbacks move
 * the indicator, keep the active tab in view and report page views and tab selections.
 */
package com.talriza.chat.camera.duetlist.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.PvLogParams;
import app.util2.ClickGuard;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity;
import com.talriza.chat.camera.recorder.widget.view.TabIndicatorLayout;
import com.talriza.chat.camera.recorder.widget.view.TabScrollView;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.response.duet.CategoryListBean;
import com.talriza.chat.net.response.duet.DuetTabBean;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.OnErrorBean;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.widget.AppEmptyView;

import common.objectinfo.ObjectInfo;
import app.dialog.CardStateHolder;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.mv.DuetListViewModel;
import app.mv.ViewModelOwner;

import java.util.ArrayList;
import java.util.List;

public class DuetListFragment extends BaseFragment implements View.OnClickListener,
        TabScrollView.OnScrollChangedListener, CardStateHolder.ClickListener {
    private CardStateHolder retryView;
    private ViewStub retryStub;
    private View retryLayout, playButton;
    private ViewStub emptyStub;
    private AppEmptyView emptyView;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private final ClickGuard clickGuard = new ClickGuard(getLifecycle());
    private LinearLayout tabContainer;
    private TabIndicatorLayout tabIndicator;
    /**
     * Indexed like tabBeans and like the pager positions.
     */
    private List<TabHolder> tabHolders;
    private View rootView;
    private TabScrollView tabScrollView;
    private LoadingAnimView loadingView;
    /**
     * False when the last category list was empty or none has arrived yet; buildPageStat then
     * reports host "-1".
     */
    private boolean hasTabs;
    private DuetListViewModel viewModel;
    private String sourceTag;

    /**
     * Read live by the adapter's getCount, so any change needs notifyDataSetChanged.
     */
    private int pageCount = 0;
    private View tabBar;
    private String videoUrl;
    private List<DuetTabBean> tabBeans;

    /**
     * Inflates a tab with tabContainer's layout params but does not attach it; the caller adds the
     * view.
     */
    class TabHolder {
        View tabView;
        TextView titleView;

        public TabHolder() {
            tabView = LayoutInflater.from(getContext())
                    .inflate(2131559211, tabContainer, false);
            titleView = tabView.findViewById(R.id.title);
        }
    }

    /**
     * sourceTag is passed to each page when the adapter creates it, so set it before the pager
     * fills.
     */
    public void setSource(String fromTag, ComeFrom comeFrom) {
        sourceTag = fromTag;
        setLogComeFrom(comeFrom);
    }

    @Override
    protected void trackPageView() {
        super.reportPageView(buildPageStat());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached for the life of the fragment, so inflation, binding and the first
        // reloadData happen only once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(2131558524, container, false);

            bindViews(rootView);
            reloadData();
        }
        // A reused root can still be attached to the old container. Adding a view that already has
        // a parent throws IllegalStateException, so it is detached first.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        stopObservingConnectivity();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard.isFastClick flags with the 1500 window are dropped, so a double
        // tap cannot press back twice or start the video twice.
        if (clickGuard.isFastClick(v, 1500)) {
            return;
        }
        int i = v.getId();
        if (i == R.id.back) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }

        } else if (i == R.id.play_indicator) {
            // The launch is deferred to onPlayClick, which AnimUtils.animateClick calls with the
            // view and its Animator.
            AnimUtils.animateClick(v, getLifecycle(), this::onPlayClick);
        }
    }

    /**
     * Always hides the tab bar and shows loading. The rest needs viewModel, which observeViewModel
     * creates in onActivityCreated, so the call from onCreateView only shows loading. Later calls
     * reset the strip to the default tab alone (pageCount 1) and tell the adapter. They then
     * request the first page for category 0.
     */
    private void reloadData() {
        refreshTabs();
        if (viewModel != null && viewPager != null) {
            addDefaultTab(true);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            viewModel.refreshFirstPage(new DuetTabBean(0, getResources().getString(2131886610)));
            // Posted so initIndicatorOffset runs after layout, when the first tab has a real
            // width.
            tabHolders.get(0).tabView.post(DuetListFragment.this::initIndicatorOffset);
        }
    }

    /**
     * selectedIndex starts at -1, so the first call has nothing to deselect and is always
     * reported. Reselecting the same tab reports nothing.
     */
    private void selectTab(int position) {
        if (selectedIndex != -1) {
            tabHolders.get(selectedIndex).titleView.setSelected(false);
        }
        tabHolders.get(position).titleView.setSelected(true);
        if (selectedIndex != position) {
            reportTabSelected(position);
        }
        selectedIndex = position;
    }

    private void bindViews(View rootView) {
        View backButton = rootView.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        retryStub = rootView.findViewById(R.id.retry_layout);
        playButton = rootView.findViewById(R.id.play_indicator);
        playButton.setOnClickListener(this);
        // Stays hidden until onVideoUrlChanged receives a non-empty URL.
        playButton.setVisibility(View.INVISIBLE);
        viewPager = rootView.findViewById(R.id.viewpager);
        emptyStub = rootView.findViewById(R.id.empty_layout);
        tabContainer = rootView.findViewById(R.id.tab_container);
        tabBar = rootView.findViewById(R.id.tab_scroll_parent);
        tabScrollView = rootView.findViewById(R.id.h_scroll_view);
        tabScrollView.setOnScrollChanged(this);
        tabIndicator = rootView.findViewById(R.id.tab_indicator);
        loadingView = rootView.findViewById(com.talriza.chat.net.R.id.base_img_loading);
    }

    /**
     * The view model comes from the shared ViewModelOwner singleton, and the observers follow the
     * view lifecycle. observeViewModel must run before reloadData or loadData, which do nothing
     * without viewModel.
     */
    private void observeViewModel() {
        if (viewModel == null) {
            viewModel = DuetListViewModel.getInstance(ViewModelOwner.getInstance());
        }
        viewModel.getTutorialUrl().observe(getViewLifecycleOwner(), this::onVideoUrlChanged);
        viewModel.getCategoryList().observe(getViewLifecycleOwner(), this::bindCategories);
        viewModel.getErrorResult().observe(getViewLifecycleOwner(), this::onLoadResult);
        viewModel.getLoopRetryData().observe(getViewLifecycleOwner(), this::retryOrQueue);
    }

    /**
     * Any non-empty URL also ends loading and retry through showContent. Null or empty only hides
     * the button.
     */
    private void onVideoUrlChanged(String url) {
        videoUrl = url;
        if (TextUtils.isEmpty(url)) {
            playButton.setVisibility(View.INVISIBLE);
        } else {
            showContent();
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null bean is ignored, and a null list only notifies the adapter. Category id 0 is tagged
     * as position 0; the others are tagged 1, 2, … in list order. For example, [5, 7] gives tags 1
     * and 2, pageCount 2. addDefaultTab(false) then inserts the default tab at index 0, so
     * tabBeans becomes [0, 5, 7] and pageCount 3. An empty list leaves only the default tab, which
     * is selected.
     */
    private void bindCategories(CategoryListBean categoryListBean) {
        if (categoryListBean == null) {
            return;
        }
        tabBeans = categoryListBean.getList();
        pageCount = 0;
        if (tabBeans != null) {
            int index = 1;
            hasTabs = tabBeans.size() > 0;
            boolean addDef = true;
            showContent();
            pageCount = tabBeans.size();
            if (tabHolders == null) {
                tabHolders = new ArrayList<>();
            } else {
                tabHolders.clear();
            }
            if (tabContainer.getChildCount() > 0) {
                tabContainer.removeAllViews();
            }
            for (DuetTabBean bean : tabBeans) {
                TabHolder holder = new TabHolder();
                // getCategory_id is boxed, so a null id gets a sequential tag rather than
                // throwing.
                if (bean.getCategory_id() != null && bean.getCategory_id() == 0) {
                    holder.tabView.setTag(R.id.tag_position, 0);
                    addDef = false;
                } else {
                    holder.tabView.setTag(R.id.tag_position, index++);
                }
                tabHolders.add(holder);
                holder.tabView.setOnClickListener(this::onTabClick);
                holder.titleView.setText(bean.getTitle());
                tabContainer.addView(holder.tabView);
            }

            if (addDef) {
                addDefaultTab(false);
            }
            // The adapter is created only once. Its getCount reads pageCount live, so the pager is
            // told of every new count.
            setupPager();
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void onTabClick(View view) {
        // The tag set in bindCategories or addDefaultTab is the pager position.
        int pos = (int) view.getTag(R.id.tag_position);
        viewPager.setCurrentItem(pos);
    }

    private void onDefaultTabClick(View view) {
        int pos = (int) view.getTag(R.id.tag_position);
        viewPager.setCurrentItem(pos);
    }

    /**
     * Inserts the default tab at index 0 of tabHolders, tabContainer and tabBeans together and
     * increments pageCount. This keeps the three indices aligned with pager positions. clearAll
     * empties the strip, pageCount and tabBeans first (a new list, so the server's list is left as
     * it came). The tab is pre-selected when the strip was cleared or had no other pages.
     */
    private void addDefaultTab(boolean clearAll) {
        // tabHolders is still null when reloadData runs before any category list arrives.
        if (tabHolders == null) {
            tabHolders = new ArrayList<>();
        }
        if (clearAll) {
            if (tabContainer.getChildCount() > 0) {
                tabContainer.removeAllViews();
            }
            if (tabHolders != null) {
                tabHolders.clear();
            }
            pageCount = 0;
            tabBeans = new ArrayList<>();
        }
        DuetTabBean tabBean = new DuetTabBean(0, getResources().getString(2131886610));
        TabHolder holder = new TabHolder();
        tabHolders.add(0, holder);
        holder.tabView.setTag(R.id.tag_position, 0);
        holder.tabView.setOnClickListener(this::onDefaultTabClick);
        holder.titleView.setText(tabBean.getTitle());
        if (clearAll || pageCount == 0) {
            holder.titleView.setSelected(true);
        }
        tabContainer.addView(holder.tabView, 0);
        pageCount++;
        if (tabBeans == null) {
            tabBeans = new ArrayList<>();
        }
        tabBeans.add(0, tabBean);
    }

    private void onLoadResult(ObjectInfo objectInfo) {
        // Only results whose data is an OnErrorBean count as errors; everything else is ignored.
        if (objectInfo != null && objectInfo.data instanceof OnErrorBean) {
            onLoadFailed(objectInfo.position, objectInfo.code);
        }
    }

    private void onLoadFailed(int position, int code) {
        // Only failures for position 0 with code 1 change the screen; other positions or codes
        // leave it as it is.
        if (position != 0 || code != 1) {
            return;
        }
        hideLoading();
        showErrorState();
    }

    private void showErrorState() {
        // More than one page means categories are already shown, so an error keeps them. After
        // reloadData, pageCount is 1, so an error still shows here.
        if (pageCount > 1) {
            return;
        }
        if (AndroidUtils.isNetworkAvailable()) {
            showEmptyView();
        } else {
            // The retry card is inflated from its stub once, with this fragment as listener; later
            // failures reuse it.
            if (retryView == null) {
                retryLayout = retryStub.inflate();
                retryView = new CardStateHolder(retryLayout);
                retryView.setListener(this);
            }
            showRetryView();
        }
    }

    /**
     * Shared end of loading for a tutorial URL or a category list: hides retry and loading and
     * shows the tab bar.
     */
    private void showContent() {
        hideRetryView();
        hideLoading();
        setTabBarVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        // Inflated once. The stub's root may be the AppEmptyView itself or contain it as
        // empty_view, and tapping it reloads.
        if (emptyView == null && emptyStub != null) {
            View view = emptyStub.inflate();
            if (view instanceof AppEmptyView) {
                emptyView = (AppEmptyView) view;
            } else {
                if (view != null) {
                    emptyView = view.findViewById(R.id.empty_view);
                }
            }
            if (emptyView != null) {
                emptyView.setOnClickListener(DuetListFragment.this::onEmptyClick);
            }
        }

        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on onPageSelected and reports the view of the new page before marking its tab.
     */
    private void onScrolling(int pos) {
        reportPageView(buildPageStat());
        selectTab(pos);
    }

    private PvLogParams buildPageStat() {
        PvLogParams record = new PvLogParams();
        record.code = getPageId();
        // Host is the category id of the current page's bean. For example, item 2 with tabBeans
        // [0, 5, 7] gives "7", and the host is "-1" whenever hasTabs is false.
        int position = viewPager == null ? 0 : viewPager.getCurrentItem();
        DuetTabBean bean = tabBeans == null ? null : tabBeans.get(position);
        record.host = bean != null ? String.valueOf(bean.getCategory_id()) : null;
        if (!hasTabs) {
            record.host = "-1";
        }
        return record;
    }

    private void onEmptyClick(View view) {
        loadData();
    }

    /**
     * Unlike reloadData, existing tabs are kept; it only hides the empty view, shows loading and
     * requests category 0 again.
     */
    private void loadData() {
        if (viewModel == null || viewPager == null) {
            return;
        }
        hideEmptyView();
        refreshTabs();
        viewModel.refreshFirstPage(new DuetTabBean(0, getResources().getString(2131886610)));
    }

    private void refreshTabs() {
        // INVISIBLE keeps the bar laid out and measured; in any other layout direction it is GONE
        // while loading.
        if (AndroidUtils.isRtlLayout()) {
            setTabBarVisibility(View.INVISIBLE);
        } else {
            setTabBarVisibility(View.GONE);
        }
        hideRetryView();
        showLoading();
    }

    /**
     * Each view is touched only when its visibility differs, so repeated calls cause no extra
     * layout passes.
     */
    private void setTabBarVisibility(int visibility) {
        if (tabBar != null && tabBar.getVisibility() != visibility) {
            tabBar.setVisibility(visibility);
        }
        if (tabScrollView != null && tabScrollView.getVisibility() != visibility) {
            tabScrollView.setVisibility(visibility);
        }
        if (tabIndicator != null && tabIndicator.getVisibility() != visibility) {
            tabIndicator.setVisibility(visibility);
        }
    }

    private void showRetryView() {
        retryView.bindState(40);
        if (retryLayout != null) {
            retryLayout.setVisibility(View.VISIBLE);
        }
        // The network check starts only when canReportPv allows it.
        if (canReportPv()) {
            checkNetworkOnLoad();
        }
    }

    private void hideRetryView() {
        stopObservingConnectivity();
        if (retryLayout != null) {
            retryLayout.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        // The animation is cancelled together with hiding. The visibility guard makes repeated
        // calls no-ops.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }
    }

    private void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            // Brought to front so the spinner draws above the pager and the tab views.
            loadingView.bringToFront();
            loadingView.playAnimation();
        }
    }

    @Override
    public void onItemClick(View view, int tag) {
        onVisible();
    }

    @Override
    public void retryRequest(LoopRetryBean retryBean) {
        // Loop retries reload only while the pager has no pages. Once tabs exist they are ignored.
        if (retryBean != null && retryBean.getRetry()
                && (pagerAdapter == null || pagerAdapter.getCount() == 0)) {
            loadData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come first, because it creates viewModel; this reloadData is the first one that
        // actually requests data.
        observeViewModel();
        reloadData();
    }

    /**
     * -1 means no tab has been selected yet.
     */
    private int selectedIndex = -1;

    private void setupPager() {
        // Created once on the child fragment manager. The first non-zero pageCount becomes the
        // offscreen limit, which keeps that many pages on each side alive. The initial page view
        // is reported before the listener is attached.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public int getCount() {
                    return pageCount;
                }

                @Override
                public Fragment getItem(final int i) {
                    // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
                    // position. Each page gets its bean, its index, sourceTag and the log source.
                    final DuetDetailListFragment fragment = DuetDetailListFragment.Companion
                            .newInstance(getTabBean(i), i, sourceTag, logComeFrom());
                    return fragment;
                }
            };
            if (pageCount > 0) {
                viewPager.setOffscreenPageLimit(pageCount);
            }
            viewPager.setAdapter(pagerAdapter);
            reportPageStat();
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Clamps the index into [0, size−1]: with 3 beans, 5 maps to 2 and −1 maps to 0. Returns null
     * when there are no beans.
     */
    private DuetTabBean getTabBean(final int index) {
        if (tabBeans == null || tabBeans.isEmpty()) {
            return null;
        }
        int pos = index <= 0 ? 0 : index;
        if (pos > tabBeans.size() - 1) {
            pos = tabBeans.size() - 1;
        }
        return tabBeans.get(pos);
    }

    private void reportPageStat() {
        reportPageView(buildPageStat());
    }

    /**
     * Scroll offsets drive the indicator, selection drives tab state and reporting, and state
     * changes reset the drag baseline.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            onPageScrolled2(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            onScrolling(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            onPageScrollStateChanged2(state);
        }
    };
    private void initIndicatorOffset() {
        // mLeft 0 means the indicator has not been placed, so it is set at 0 with the first tab's
        // width. indicatorStart becomes the baseline for LTR strip scrolling.
        if (tabIndicator.getMLeft() == 0) {
            tabIndicator.scroll(0, tabHolders.get(0).tabView.getWidth());
        }
        indicatorStart = tabIndicator.getMLeft();
    }

    /**
     * The page the indicator animates from; it moves at most one step toward the reported page per
     * scroll callback.
     */
    private int pageIndex;
    private int scrollState;
    /**
     * Largest horizontal scroll of the strip, recomputed when a drag starts; 0 means no upper
     * clamp.
     */
    private int maxScrollX;
    private int tabWidth;
    /**
     * Lazily set to half the screen width minus 16dp. The strip starts scrolling once the
     * indicator passes this x.
     */
    private int centerOffset;
    private int indicatorStart;

    private void onPageScrolled2(int fromPage, float offset, int pixel) {
        if (fromPage - pageIndex > 0) {
            pageIndex++;
        } else if (pageIndex - fromPage > 0) {
            pageIndex--;
        }
        // For example, with selected page 2, dragging back reports position 1 and offset 0.7.
        // pageIndex drops to 1 and the indicator is drawn 70% of the way from tab 1 to tab 2.
        if (fromPage == pageIndex) {
            scrollTabIndicator(pageIndex, pageIndex + 1, offset);
        } else if (fromPage > pageIndex) {
            //向右滑动，开始等没到边界的时候position是同一个，到了边界才是0.0，随后做修正
            if (offset == 0f) {
                scrollTabIndicator(pageIndex, fromPage, 1f);
            } else {
                scrollTabIndicator(pageIndex, fromPage + 1, offset);
            }
        } else {
            scrollTabIndicator(pageIndex, fromPage, 1f - offset);
        }
    }

    private void onPageScrollStateChanged2(int newState) {
        // ViewPager states: 1 is dragging and 2 is settling. A drag, or settling straight from
        // idle (as after setCurrentItem), resets the baseline.
        if ((scrollState == 0 && newState == 2) || newState == 1) {
            //从左右拉到左右时，重新纪录pageIndex
            pageIndex = selectedIndex;
            //记录最大滚动值
            maxScrollX = tabScrollView.getChildAt(tabScrollView.getChildCount() - 1).getRight() - tabScrollView.getWidth();
        }
        scrollState = newState;
    }

    private void scrollTabIndicator(int position, int nextPosition, float offset) {
        // Positions beyond the tabs are ignored, for example the last page paired with last + 1.
        if (tabHolders.size() <= position || tabHolders.size() <= nextPosition) {
            return;
        }
        if (tabWidth == 0) {
            tabWidth = tabScrollView.getWidth() / 3;
        }
        TabHolder currentHolder = tabHolders.get(position);
        TabHolder nextHolder = tabHolders.get(nextPosition);
        int fromWidth = currentHolder.tabView.getWidth();
        //默认起点滑过来
        int targetWidth = (int) (fromWidth + (nextHolder.tabView.getWidth() - fromWidth) * offset);

        int fromOffset, targetOffset;
        if (centerOffset == 0) {
            centerOffset = AndroidUtils.getScreenWidth(getContext()) / 2 - AndroidUtils.dpToPxInt(getContext(), 16);
        }
        boolean isRtl = AndroidUtils.isRtlLayout();
        if (isRtl) {
            // Offsets are measured from the right edge. That edge is the container's width when it
            // is narrower than twice centerOffset, and the scroll view's width otherwise.
            int width = tabContainer.getMeasuredWidth() < centerOffset * 2 ?
                    tabContainer.getMeasuredWidth() : tabScrollView.getMeasuredWidth();
            fromOffset = width - currentHolder.tabView.getRight();
            targetOffset = width - nextHolder.tabView.getRight();
        } else {
            fromOffset = currentHolder.tabView.getLeft();
            targetOffset = nextHolder.tabView.getLeft();
        }
        // With lefts 0 and 100 at offset 0.5, the indicator sits at 50.
        int targetLeft = (int) (fromOffset + (targetOffset - fromOffset) * offset);
        tabIndicator.scroll(targetLeft, targetWidth);

        // The strip stays at 0 until the indicator passes centerOffset, then follows it with fixed
        // dp adjustments. The result is clamped to [0, maxScrollX].
        int startScrollDiff = tabIndicator.getMLeft() < centerOffset ? 0 :
                isRtl ? tabIndicator.getMLeft() - centerOffset - AndroidUtils.dpToPxInt(getContext(), 20) :
                        tabIndicator.getMLeft() - centerOffset + AndroidUtils.dpToPxInt(getContext(), 15) - indicatorStart;
        if (startScrollDiff < 0) {
            startScrollDiff = 0;
        }
        if (maxScrollX != 0 && startScrollDiff > maxScrollX) {
            startScrollDiff = maxScrollX;
        }
        tabScrollView.scrollTo(startScrollDiff, 0);
    }


    @Override
    public void onScrolled(int scrollX, int oldScrollX) {
        tabIndicator.scrollTo(scrollX, 0);
    }

    /**
     * Only the URL is set on the AfVideoInfo passed to VideoPlayActivity. Without network, a toast
     * is shown instead.
     */
    private void onPlayClick(View view, Animator animator) {
        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            StatisticsManager.reportSimpleLaunch(100128);
            AfVideoInfo videoInfo = new AfVideoInfo();
            videoInfo.setUrl(videoUrl);
            VideoPlayActivity.startVideo(getLifecycle(), getContext(), videoInfo, "from_tutorial", ComeFrom.UNKNOWN);
        } else {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    private void reportTabSelected(int pos) {
        DuetTabBean bean = getTabBean(pos);
        // Reports the category id of the clamped tab, or "0" when there is no bean.
        StatisticsManager.reportSimpleItem(100174, null, "" + (bean != null ? bean.getCategory_id() : "0"));
    }

    @Override
    public String getClsName() {
        return "DuetListFragment";
    }

    @Override
    public int getPageId() {
        return 49;
    }

    @Override
    public void onVisible() {
        reloadData();
    }
}
