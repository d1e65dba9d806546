/*
 * Shows one ranking board, chosen by the rank type extra, as a collapsing header over a list of
 * ranked users; one row at a time can open to show that user's liked videos or joined duets. Setup
 * runs in three steps that must come in this order: initArguments reads the type and sets the
 * layout, initData binds the views and builds the view model, and initView subscribes to the view
 * model and asks for the board. Board data reaches bindRankInfo, which fills the header and the
 * signed-in user's footer, appends the users and opens the first row. Row taps, follow buttons,
 * retries and bus events change a row's isExpandStatus and redraw it through the adapter, while
 * the current row and position come back from the view model into expandedUser and
 * expandedPosition. Errors show a toast or, when the list is empty, an error view that reloads
 * once connectivity returns.
 */
package com.talriza.chat.discover.explore.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.discover.common.bean.AfRankInfo;
import com.talriza.chat.discover.common.bean.AfRankUserinfo;
import com.talriza.chat.discover.explore.anim.RankItemAnimation;
import com.talriza.chat.discover.explore.widget.ShowLayoutManager;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.ui.network.NetworkConnectionErrorView;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.ConfirmDialog;
import com.talriza.chat.utils.TimeDisplayUtils;

import cn.BaseDataAdapter;
import app.util2.AndroidUtils;
import app.util2.ClickGuard;
import app.util2.NetworkUtils2;
import de.greenrobot.event.EventBus;
import app.discover.DiscoverViewModel;
import app.feed.RankListAdapter;
import login.LoginLauncher;
import app.data.model.MuteFlag;
import app.base.page.BaseActivity;
import app.ui.recycler.DividerItemDecoration;
import app.data2.VideoItem;
import app.data2.VideoListResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExplorerRankingActivity extends BaseActivity implements BaseDataAdapter.OnItemClickListener,
        AfRecyclerView.LoadingListener, View.OnClickListener {
    private RankListAdapter rankAdapter;
    private ShowLayoutManager layoutManager;
    /**
     * Handed to RankListAdapter when it is built; this class never adds to the list itself.
     */
    private final List<AfRankUserinfo> rankUsers = new ArrayList<>();
    /**
     * Last board received; the offset listener reads its background to restore the header image
     * when the bar expands again.
     */
    AfRankInfo rankInfo;
    private View myRankView;
    private AfRecyclerView recyclerView;
    private LoadingAnimView loadingView;
    private String rankType;
    private DiscoverViewModel discoverViewModel;
    private TextView collapsedTitleView;
    private TextView dateText;
    private TextView descText;
    private TextView rulesText;
    View headerBackground;
    private TextView expandedTitle;
    private View maskView;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private View toolbarContainer;
    /**
     * Last state seen by the offset listener. It starts null, so the first offset always applies
     * the view changes of one branch.
     */
    private CollapsingToolbarLayoutState currentState;
    /**
     * Row that is open or opening, set only by the observer of the view model's user-rank data;
     * its isExpandStatus is -1 when closed, 0 while its list is fetched and 1 once shown.
     */
    private AfRankUserinfo expandedUser;
    private RankItemAnimation itemAnimation;
    /**
     * Position of that row, set only from the view model's count; -1 means no row has been
     * reported.
     */
    private int expandedPosition = -1;
    /**
     * Filters repeated taps in onClick; it is tied to the lifecycle and reset in onDestroy.
     */
    private final ClickGuard clickGuard = new ClickGuard(getLifecycle());

    /**
     * Logs the tap first, so it is counted even when there is no rules link or no network. The
     * link then opens in any app that handles ACTION_VIEW, and the failure when no app can is
     * swallowed.
     */
    private void openRules(AfRankInfo rankInfo, View view) {
        StatisticsManager.reportEvent(100173);
        if (TextUtils.isEmpty(rankInfo.board_rules)) return;
        if (!NetworkUtils2.isConnected(getApplicationContext())) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            return;
        }
        try {
            Uri uri = Uri.parse(rankInfo.board_rules);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Maps the bar's offset to three states: 0 is fully open, an offset whose size reaches the
     * total scroll range is fully closed, and anything between is intermediate. For a range of
     * 300, -300 collapses and -150 is intermediate. Each state's view changes run only when the
     * state changes, not on every scroll frame.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalHeight = appBarLayout.getTotalScrollRange();
        if (verticalOffset == 0) {
            if (currentState != CollapsingToolbarLayoutState.EXPANDED) {
                collapsedTitleView.setVisibility(View.GONE);
                dateText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                rulesText.setVisibility(View.VISIBLE);
                expandedTitle.setVisibility(View.VISIBLE);
                // The collapsed branch clears the bar's background, so reopening has to load the
                // board image and mask again.
                if (rankInfo != null && !TextUtils.isEmpty(rankInfo.board_background)) {
                    GlideUtil.load(this.appBarLayout, rankInfo.board_background, 0);
                    maskView.setBackgroundResource(com.talriza.chat.net.R.color.black_30_p);
                    headerBackground.setBackground(null);
                }
                currentState = CollapsingToolbarLayoutState.EXPANDED;
            }
        } else if (Math.abs(verticalOffset) >= totalHeight) {
            if (currentState != CollapsingToolbarLayoutState.COLLAPSED) {
                collapsedTitleView.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.INVISIBLE);
                descText.setVisibility(View.INVISIBLE);
                rulesText.setVisibility(View.INVISIBLE);
                expandedTitle.setVisibility(View.INVISIBLE);
                // Only boards with their own image drop the background here; the built-in
                // drawables set in initData stay.
                if (rankInfo != null && !TextUtils.isEmpty(rankInfo.board_background)) {
                    maskView.setBackground(null);
                    this.appBarLayout.setBackground(null);
                }
                currentState = CollapsingToolbarLayoutState.COLLAPSED;
            }
        } else {
            if (currentState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                currentState = CollapsingToolbarLayoutState.INTERNEDIATE;
            }
        }
    }

    /**
     * Handles view-model errors keyed by the item's position code: 93 ends the list's refresh and
     * shows the error view, while 94 and 95 close the open row and redraw it. Every code then
     * shows a toast: the network message for type -99, or the item's title otherwise.
     */
    private void onVideoEvent(VideoItem videoItem) {
        if (93 == videoItem.position) {
            if (recyclerView != null) {
                recyclerView.completeRefresh();
                recyclerView.completeLoadMore();
            }
            loadingView.setVisibility(View.INVISIBLE);
            showErrorView();
        } else if (94 == videoItem.position) {
            if (rankAdapter != null && rankAdapter.getItemCount() > 0) {
                if (expandedUser != null) {
                    expandedUser.isExpandStatus = -1;
                }
                rankAdapter.setExpandedPosition(expandedPosition);
            }
        } else if (95 == videoItem.position) {
            if (rankAdapter != null && rankAdapter.getItemCount() > 0) {
                if (expandedUser != null) {
                    expandedUser.isExpandStatus = -1;
                }
                rankAdapter.setExpandedPosition(expandedPosition);
            }
        }
        if (videoItem.type == -99) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
        } else {
            showToast(videoItem.title);
        }
    }

    private void showErrorView() {
        // A list that already has rows keeps them and only gets a toast; the full-page error view
        // is only for an empty list.
        if (rankAdapter != null && rankAdapter.getItemCount() > 0) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            return;
        }
        // While the error view shows, the page watches for the network to come back.
        observeConnectivity(true);
        NetworkConnectionErrorView errorView = findViewById(R.id.empty_view_stub_root);
        // The stub is inflated once; later calls find the inflated root and just show it again,
        // and its retry calls onConnectivityAvailable.
        if (errorView == null) {
            ViewStub viewStub = findViewById(R.id.empty_view_stub);
            viewStub.inflate();
            errorView = findViewById(R.id.empty_view_stub_root);
            errorView.setLoadingListener(this::onConnectivityAvailable);
        }
        errorView.setEmptyViewEnable(true);
        errorView.setViewStyle(65);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the board named by rankType. SINGLE_TOP reuses an instance already on top, and a
     * context that is not an Activity needs NEW_TASK for startActivity to work.
     */
    public static void start(final Context context, String rankType) {
        Intent intent = new Intent(context,
                ExplorerRankingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ranktype", rankType);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Clears the list's default view and redraws it, then starts the loading animation, which
     * bindRankInfo stops through stopLoadingAnim when board data arrives.
     */
    private synchronized void refreshList() {
        if (recyclerView != null && rankAdapter != null) {
            recyclerView.clearDefaultView();
            rankAdapter.notifyDataSetChanged();
        }
        if (loadingView == null) {
            return;
        }
        loadingView.playAnimation();
    }


    private synchronized void stopLoadingAnim() {
        if (loadingView == null) {
            return;
        }
        loadingView.cancelAnimation();

    }

    /**
     * Applies a follow result to the open row and to each video author under it, taking the
     * result's hasMore flag as the new follow state, then redraws the row in loading mode. It
     * relies on initData having built the adapter.
     */
    private void onFollowChanged(VideoListResult videoListResult) {
        if (expandedUser != null) {
            expandedUser.isfollow = videoListResult.hasMore;
            if (expandedUser.videoInfos != null) {
                for (AfVideoInfo videoInfo : expandedUser.videoInfos) {
                    videoInfo.follow_status = videoListResult.hasMore;
                    videoInfo.myFollowing = videoListResult.hasMore;
                    AfUserInfo userInfo = videoInfo.mUserinfo;
                    if (userInfo != null) {
                        userInfo.isFollower = videoListResult.hasMore;
                        userInfo.setFollowStatus(videoListResult.hasMore);
                    }
                }
            }
        }
        rankAdapter.setLoading(true);
        rankAdapter.setExpandedPosition(expandedPosition);
    }

    /**
     * Rows near the top jump instead of scrolling smoothly: position 0 always, and positions up to
     * 2 on Android 7.0 and older, go to position + 1 through the view. For example, position 1 on
     * API 24 calls scrollToPosition(2), while on API 28 it smooth-scrolls to 1.
     */
    private void scrollToPosition(int positionExpand) {
        if (layoutManager != null) {
            if (positionExpand == 0 || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && positionExpand <= 2))
                recyclerView.scrollToPosition(positionExpand + 1);
            else
                layoutManager.smoothScrollToPosition(recyclerView, null, positionExpand);
        }
    }


    /**
     * Undoes the state set by showErrorView: it stops watching connectivity and hides the error
     * view if it was ever inflated.
     */
    private void resetRankState() {
        removeConnectivityObserver();
        hideErrorView();
    }

    /**
     * Needs discoverViewModel from initData. Only the two known board types get a board observer,
     * so any other type never reaches bindRankInfo.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        if ("lannetro_board_tc".equals(rankType)) {
            discoverViewModel.getBoardTcData().observe(this, this::bindRankInfo);
        } else if ("lannetro_board_dl".equals(rankType)) {
            discoverViewModel.getBoardDlData().observe(this, this::bindRankInfo);
        }

        // Video or duet lists for the open row arrive here; the next two observers are the only
        // writers of expandedUser and expandedPosition.
        discoverViewModel.getFollowData().observe(this, this::onVideoListUpdated);
        discoverViewModel.getUserRankData().observe(this, this::setExpandedUser);
        discoverViewModel.getCount().observe(this, this::setExpandedPosition);
        discoverViewModel.getFollowChangeData().observe(this, this::onFollowChanged);
        // Starts the loading animation before asking for the board; bindRankInfo stops it.
        refreshList();
        discoverViewModel.loadBoardDetail(rankType);
        discoverViewModel.getErrorData().observe(this, this::onVideoEvent);
        discoverViewModel.getLoopRetryData().observe(this, this::loopRetry);
    }

    /**
     * Needs the layout and rankType from initArguments. It builds the view model only once, then
     * binds the views, the list and the app bar listeners.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (discoverViewModel == null) {
            discoverViewModel = new ViewModelProvider(this).get(DiscoverViewModel.class);
        }
        ((ImageView) findViewById(com.talriza.chat.net.R.id.iv_back)).setOnClickListener(this);

        collapsedTitleView = findViewById(R.id.tv_toolbar_title);
        expandedTitle = findViewById(R.id.tv_title);
        dateText = findViewById(R.id.tv_date);
        descText = findViewById(com.talriza.chat.net.R.id.tips);
        rulesText = findViewById(R.id.tv_rules);

        toolbarContainer = findViewById(R.id.toolbar_rank_layout);
        headerBackground = findViewById(R.id.open_header);
        recyclerView = findViewById(R.id.list);
        layoutManager = new ShowLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        rankAdapter = new RankListAdapter(rankUsers, this, rankType, discoverViewModel);
        recyclerView.setAdapter(rankAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 1,
                ContextCompat.getColor(getApplicationContext(), com.talriza.chat.net.R.color.color_d9d9d9)));
        // The list is never paged, and item animations stay off until bindRankInfo turns them on
        // 300 ms after the first board data.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLoadingListener(this);
        rankAdapter.setItemClickListener(this);
        loadingView = findViewById(R.id.activity_loading);
        collapsedTitleView.setVisibility(View.GONE);
        appBarLayout = findViewById(R.id.ablayout);
        maskView = findViewById(R.id.bg_mask);
        toolbar = findViewById(R.id.toolbar);
        // Board types other than these two keep the layout's own backgrounds.
        if ("lannetro_board_tc".equals(rankType)) {
            appBarLayout.setBackgroundResource(R.drawable.bg_rank_open_tc);
            headerBackground.setBackgroundResource(R.drawable.bg_open_header_tc);
        } else if ("lannetro_board_dl".equals(rankType)) {
            appBarLayout.setBackgroundResource(R.drawable.bg_rank_open_dl);
            headerBackground.setBackgroundResource(R.drawable.bg_open_header_dl);
        }

        appBarLayout.addOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> onAppBarOffsetChanged(appBarLayout, i));

        // Runs once after the first layout and then unregisters itself. It pushes the toolbar
        // container and the toolbar down by the status bar height.
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // set status bar height

                int statusBarHeight = AndroidUtils.getStatusBarHeight(getBaseContext());
                FrameLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) toolbarContainer.getLayoutParams();
                lp.setMargins(0, statusBarHeight, 0, 0);
                toolbarContainer.setLayoutParams(lp);
                lp = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
                lp.setMargins(0, statusBarHeight, 0, 0);
                toolbar.setLayoutParams(lp);
            }
        });

        ViewStub myRankStub = findViewById(R.id.my_information);
        // The footer for the signed-in user's own rank is inflated once and stays hidden until
        // bindRankInfo has that user's data.
        if (myRankView == null) {
            myRankView = myRankStub.inflate();
            myRankView.setVisibility(View.GONE);
        }
    }

    /**
     * First setup step. It registers for bus events (unregistered in onDestroy), sets the layout
     * and reads the board type that start put in the extras; initData and initView depend on both.
     */
    @Override
    protected void initArguments(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_ranking_list);
        rankType = (String) getIntent().getSerializableExtra("ranktype");
    }

    @Override
    public void onRefresh() {

    }

    /**
     * No paging: any load-more request just ends with no more data.
     */
    @Override
    public void onLoadMore() {
        recyclerView.setNoMore(true);
        recyclerView.completeLoadMore();
    }

    @Override
    protected boolean isPageLogEnabled() {
        return true;
    }

    /**
     * Log page id per board type; unknown types fall back to the base page id.
     */
    @Override
    public int getPageId() {
        if ("lannetro_board_tc".equals(rankType)) {
            return 84;
        } else if ("lannetro_board_dl".equals(rankType)) {
            return 85;
        }
        return super.getPageId();
    }

    /**
     * Back is the only handled view, and the activity finishes after the click animation ends, not
     * on the tap itself.
     */
    @Override
    public void onClick(View v) {
        if (clickGuard.isFastClick(v)) return;
        if (v.getId() == com.talriza.chat.net.R.id.iv_back) {
            AnimUtils.playClickAnim(v, getLifecycle(), this::onBackAnimationEnd);
        }
    }

    /**
     * Called when connectivity returns or the error view's retry fires. It reloads only while the
     * list is empty, so a loaded board is left alone.
     */
    @Override
    public void onConnectivityAvailable() {
        if (rankAdapter == null || rankAdapter.getItemCount() != 0) {
            return;
        }
        if (discoverViewModel != null && !TextUtils.isEmpty(rankType)) {
            resetRankState();
            refreshList();
            discoverViewModel.loadBoardDetail(rankType);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (clickGuard != null)
            clickGuard.reset();
    }

    /**
     * Reloads the open row's list when a muted flag arrives, but only for a row that is fully
     * shown; rows that are closed or still loading stay as they are.
     */
    public void onEventMainThread(MuteFlag muteFlag) {
        if (muteFlag == null || !muteFlag.isMuted()) return;
        if (expandedUser != null && expandedUser.isExpandStatus == 1) {
            if ("lannetro_board_tc".equals(rankType)) {
                discoverViewModel.loadLikedVideos(expandedUser.user_id);
                rankAdapter.setLoading(true);
            } else if ("lannetro_board_dl".equals(rankType)) {
                discoverViewModel.loadJoinedDuets(expandedUser.user_id);
                rankAdapter.setLoading(true);
            }
        }
    }

    /**
     * Handles taps on three parts of a row: the body opens or closes it, the follow button follows
     * or unfollows, and the avatar opens the profile. State changes reach the adapter through
     * setExpandedPosition, which redraws the row; the row and its position then go to the view
     * model, whose observed data sets expandedUser and expandedPosition.
     */
    @Override
    public void onItemClick(View view, int position) {
        AfRankUserinfo rankUser = rankAdapter.getRankUser(position);

        // Positions for which the adapter has no user are ignored.
        if (rankUser == null) return;

        int id = view.getId();

        if (id == R.id.rl_layout) {
            // Switching away from another fully open row redraws without animation; reopening the
            // same row, or tapping when no row is fully open, uses RankItemAnimation.
            if (expandedUser != null && expandedUser.isExpandStatus == 1 && expandedPosition != position) {
                recyclerView.setItemAnimator(null);
            } else {
                if (itemAnimation == null) {
                    itemAnimation = new RankItemAnimation();
                }
                recyclerView.setItemAnimator(itemAnimation);
            }
            rankAdapter.setLoading(false);
            // Tapping the row already reported as current toggles it: an open or loading row
            // closes, and a closed one reopens.
            if (expandedPosition == position) {
                if (rankUser.isExpandStatus == 1 || rankUser.isExpandStatus == 0) {
                    rankUser.isExpandStatus = -1;
                    rankAdapter.setExpandedPosition(position);
                    scrollToPosition(position);
                    return;
                } else if (rankUser.isExpandStatus == -1) {
                    if ("lannetro_board_tc".equals(rankType)) {
                        // If this user's videos are already loaded, the row reopens at once with
                        // no request.
                        if (rankUser.videoInfos != null && rankUser.videoInfos.size() > 0) {
                            rankUser.isExpandStatus = 1;
                            rankAdapter.setExpandedPosition(-1);
                            rankAdapter.setExpandedPosition(position);
                            discoverViewModel.setCount(position);
                            discoverViewModel.setUserRankData(rankUser);
                            scrollToPosition(position);
                            return;
                        } else {
                            // Without loaded videos a request is needed, so a tap while offline
                            // ends with a toast and the row stays closed.
                            if (!NetworkUtils2.isConnected(VshowApplication.getInstance())) {
                                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                                return;
                            }
                            discoverViewModel.loadLikedVideos(rankUser.user_id);
                        }
                    } else if ("lannetro_board_dl".equals(rankType)) {
                        if (rankAdapter.getDuetCount(rankUser.user_id) > 0) {
                            rankUser.isExpandStatus = 1;
                            rankAdapter.setExpandedPosition(-1);
                            rankAdapter.setExpandedPosition(position);
                            discoverViewModel.setCount(position);
                            discoverViewModel.setUserRankData(rankUser);
                            scrollToPosition(position);
                            return;
                        } else {
                            if (!NetworkUtils2.isConnected(VshowApplication.getInstance())) {
                                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                                return;
                            }
                            discoverViewModel.loadJoinedDuets(rankUser.user_id);
                        }
                    }
                    // The row is marked as loading until onVideosLoaded or onDuetsLoaded marks it
                    // shown.
                    rankUser.isExpandStatus = 0;
                    rankAdapter.setExpandedPosition(position);
                    scrollToPosition(position);
                }
                discoverViewModel.setCount(position);
                discoverViewModel.setUserRankData(rankUser);
            } else {
                // For a different row, a closed one opens as above, but collapseExpanded first
                // closes the previous row. That happens only after the connectivity check, so a
                // tap while offline leaves the previous row open.
                if (rankUser.isExpandStatus == -1) {
                    if ("lannetro_board_tc".equals(rankType)) {
                        if (rankUser.videoInfos != null && rankUser.videoInfos.size() > 0) {
                            collapseExpanded();
                            rankUser.isExpandStatus = 1;
                            rankAdapter.setExpandedPosition(-1);
                            rankAdapter.setExpandedPosition(position);
                            discoverViewModel.setCount(position);
                            discoverViewModel.setUserRankData(rankUser);
                            scrollToPosition(position);
                            return;
                        } else {
                            if (!NetworkUtils2.isConnected(VshowApplication.getInstance())) {
                                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                                return;
                            }
                            collapseExpanded();
                            discoverViewModel.loadLikedVideos(rankUser.user_id);
                        }
                    } else if ("lannetro_board_dl".equals(rankType)) {
                        if (rankAdapter.getDuetCount(rankUser.user_id) > 0) {
                            collapseExpanded();
                            rankUser.isExpandStatus = 1;
                            rankAdapter.setExpandedPosition(-1);
                            rankAdapter.setExpandedPosition(position);
                            discoverViewModel.setCount(position);
                            discoverViewModel.setUserRankData(rankUser);
                            scrollToPosition(position);
                            return;
                        } else {
                            if (!NetworkUtils2.isConnected(VshowApplication.getInstance())) {
                                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                                return;
                            }
                            collapseExpanded();
                            discoverViewModel.loadJoinedDuets(rankUser.user_id);
                        }
                    }
                    rankUser.isExpandStatus = 0;
                } else {
                    // A row that is open or loading but is not the current one is just closed.
                    rankUser.isExpandStatus = -1;
                }
                rankAdapter.setExpandedPosition(position);
                scrollToPosition(position);
            }
            discoverViewModel.setCount(position);
            discoverViewModel.setUserRankData(rankUser);
        } else if (id == R.id.follow) {
            if (AppPreferences.getInstance().isLoggedIn()) {
                if (NetworkUtils2.isConnected(VshowApplication.getInstance())) {
                    if (!rankUser.isfollow) {
                        StatisticsManager.reportEvent(100068, getRankTypeCode());
                        discoverViewModel.followUser(rankUser.user_id, true);
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(this);
                        // The message is a string id, so the res-id form; style 0 leaves both buttons plain.
                        dialog.showWithResId(this, 0, R.string.con_btn_cancel,
                                com.talriza.chat.net.R.string.no, R.string.con_btn_ok, 0,
                                new ConfirmDialog.ConfirmCallback() {
                                    @Override
                                    public void onLeft() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onRight() {
                                        discoverViewModel.followUser(rankUser.user_id, false);
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                } else {
                    showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                }
            } else {
                openLogin(getFollowPageId());
            }
            // Even without sign-in or network, the tapped row becomes the current one, so follow
            // results and bus events apply to it.
            discoverViewModel.setCount(position);
            discoverViewModel.setUserRankData(rankUser);
        } else if (id == R.id.user_icon) {
            // The profile page gets only the user id.
            AfUserInfo userInfo = new AfUserInfo();
            userInfo.userid = rankUser.user_id;
            PersonActivity.startPersonPageDefault(this, userInfo);
        }
    }

    /**
     * Handles retries: 93 reloads the board, 94 reloads liked videos and 95 reloads joined duets.
     * For 94 and 95 the payload must be the user id of the row at expandedPosition, and that row
     * must still be loading. A retry for a user whose row has since been closed (-1) or shown (1)
     * is dropped.
     */
    @Override
    public void onRefreshData(LoopRetryBean t) {
        if (t == null || !t.getRetry() || discoverViewModel == null) return;
        int type = t.getType();
        if (93 == type) {
            discoverViewModel.loadBoardDetail(rankType);
        } else if (94 == type || 95 == type) {
            Serializable obj = t.getAny();
            AfRankUserinfo rankUserinfo = rankAdapter == null ? null : rankAdapter.getRankUser(expandedPosition);
            if (rankUserinfo == null || rankUserinfo.isExpandStatus != 0 || !(obj instanceof String)) return;
            String userId = (String) obj;
            if (!TextUtils.equals(userId, rankUserinfo.user_id)) {
                return;
            }
            if (94 == type) {
                discoverViewModel.loadLikedVideos(userId);
            } else {
                discoverViewModel.loadJoinedDuets(userId);
            }
        }
    }

    /**
     * Syncs the follow state of the open row when a profile change for the same user arrives. The
     * new value is the opposite of the unfollow request flag, and rows not fully shown are
     * skipped.
     */
    public void onEventMainThread(MeChangeInfo info) {
        if (info == null || !info.hasReqType() || TextUtils.isEmpty(info.getUserId())) return;
        if (expandedUser != null && expandedUser.isExpandStatus == 1 &&
                expandedUser.user_id.equals(info.getUserId())) {
            expandedUser.isfollow = !info.isUnfollowRequest();
            rankAdapter.setExpandedPosition(expandedPosition);
        }
    }

    private void onBackAnimationEnd(View view, Animator animator) {
        finish();
    }

    private void openLogin(String pageId) {
        LoginLauncher.startLikeLoginIfOnline(this, pageId);
    }

    /**
     * Closes the previously reported row and redraws its position before another row opens; it
     * does nothing when no row was reported.
     */
    private void collapseExpanded() {
        if (expandedPosition != -1) {
            if (expandedUser != null) {
                expandedUser.isExpandStatus = -1;
            }
            rankAdapter.setExpandedPosition(expandedPosition);
        }
    }

    /**
     * The error view exists only after showErrorView has inflated its stub.
     */
    private void hideErrorView() {
        View errorView = findViewById(R.id.empty_view_stub_root);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies one board response: header texts and image, the rules link, the signed-in user's
     * footer and the ranked rows. The first call also turns item animations on after 300 ms, and
     * every call clears the error and loading state before drawing.
     */
    @SuppressLint("SetTextI18n")
    private void bindRankInfo(AfRankInfo rankInfo) {
        if (itemAnimation == null) {
            itemAnimation = new RankItemAnimation();
            recyclerView.postDelayed(this::applyItemAnimation, 300);
        }
        this.rankInfo = rankInfo;
        resetRankState();
        stopLoadingAnim();
        descText.setText(rankInfo.board_desc);
        collapsedTitleView.setText(rankInfo.board_name);
        expandedTitle.setText(rankInfo.board_name);

        String dateRange = TimeDisplayUtils.formatDateRange(rankInfo.board_start_time, rankInfo.board_end_time);
        dateText.setText(dateRange);
        // A board with its own image replaces the default background under a dark mask, as the
        // offset listener does when the bar expands again.
        if (!TextUtils.isEmpty(rankInfo.board_background)) {
            GlideUtil.load(appBarLayout, rankInfo.board_background, 0);
            maskView.setBackgroundResource(com.talriza.chat.net.R.color.black_30_p);
            headerBackground.setBackground(null);
        }
        rulesText.setOnClickListener(v -> openRules(rankInfo, v));

        // The footer needs a signed-in user and a current_user entry in the board; otherwise it
        // stays hidden.
        if (AppPreferences.getInstance().isLoggedIn()) {
            AfUserInfo userinfo = CacheManager.getInstance().getUserInfo();
            if (myRankView != null) {
                TextView rankText = myRankView.findViewById(R.id.text_rank);
                AfHeadView headView = myRankView.findViewById(R.id.image_icon);
                GlideUtil.loadAvatar(headView.getHeadView(), userinfo.getSmallAvatarUrl());
                headView.setvip(userinfo.userType, AfHeadView.TYPE_POPULAR);
                ((TextView) myRankView.findViewById(R.id.nick_name)).setText(userinfo.name);
                TextView incitrifyText = myRankView.findViewById(R.id.incitrify_number);
                TextView rankDiffText = myRankView.findViewById(R.id.rank_number);
                ImageView rankDiffImage = myRankView.findViewById(R.id.rank_image);
                if (rankInfo.current_user != null) {
                    if ("lannetro_board_tc".equals(rankType)) {
                        incitrifyText.setText(CommonUtils.formatCount(rankInfo.current_user.likes));
                        myRankView.findViewById(R.id.audio_view).setVisibility(View.VISIBLE);
                    } else if ("lannetro_board_dl".equals(rankType)) {
                        incitrifyText.setText(CommonUtils.formatCount(rankInfo.current_user.duets) + " " + getString(R.string.tab_duet));
                        myRankView.findViewById(R.id.audio_view).setVisibility(View.GONE);
                    }

                    // A rank of 0 or below hides the number but keeps its space, since an
                    // INVISIBLE view is still laid out.
                    if (rankInfo.current_user.rank > 0) {
                        rankText.setText(String.valueOf(rankInfo.current_user.rank));
                        rankText.setVisibility(View.VISIBLE);
                    } else {
                        rankText.setVisibility(View.INVISIBLE);
                    }

                    rankDiffText.setText(CommonUtils.formatCount(rankInfo.current_user.rank_diff));

                    // A positive difference shows the up arrow, a negative one the down arrow, and
                    // zero hides both the arrow and the number.
                    if (rankInfo.current_user.rank_diff > 0) {
                        rankDiffImage.setImageResource(R.drawable.icon_rank_up);
                    } else if (rankInfo.current_user.rank_diff < 0) {
                        rankDiffImage.setImageResource(R.drawable.icon_rank_down);
                    } else {
                        rankDiffImage.setVisibility(View.GONE);
                        rankDiffText.setVisibility(View.GONE);
                    }

                    // The list gets 80 dp of bottom padding while the footer is shown.
                    recyclerView.setPadding(0, 0, 0, AndroidUtils.dpToPxInt(getBaseContext(), 80));
                    myRankView.setVisibility(View.VISIBLE);
                } else {
                    myRankView.setVisibility(View.GONE);
                }
            }
        } else {
            myRankView.setVisibility(View.GONE);
        }
        // Rows are appended and the first row opens through expandIfNeeded; an empty user list
        // leaves the list as it is.
        if (rankInfo.rankuserList != null && rankInfo.rankuserList.size() > 0) {
            recyclerView.completeRefresh();
            recyclerView.completeLoadMore();
            rankAdapter.addRankUsers(rankInfo.rankuserList);
            recyclerView.setVisibility(View.VISIBLE);
            expandIfNeeded();
        }
        removeConnectivityObserver();
    }

    /**
     * Board code sent with the follow event: 15 and 16 for the two boards, 88 for any other type.
     */
    private String getRankTypeCode() {
        if ("lannetro_board_tc".equals(rankType)) {
            return "15";
        } else if ("lannetro_board_dl".equals(rankType)) {
            return "16";
        }
        return "88";
    }

    /**
     * Page id passed to login when a signed-out user taps follow; other types use RANK_OTHER.
     */
    private String getFollowPageId() {
        if ("lannetro_board_tc".equals(rankType)) {
            return "page_top_creator_follow";
        } else if ("lannetro_board_dl".equals(rankType)) {
            return "page_duet_leader_follow";
        }
        return "RANK_OTHER";
    }

    /**
     * Observer targets: these two setters are the only writers of expandedUser and
     * expandedPosition.
     */
    private void setExpandedUser(AfRankUserinfo afRankUserinfo) {
        expandedUser = afRankUserinfo;
    }

    private void setExpandedPosition(Integer position) {
        expandedPosition = position;
    }

    /**
     * Runs 300 ms after the first board data is bound, once the first rows have been added.
     */
    private void applyItemAnimation() {
        recyclerView.setItemAnimator(itemAnimation);
    }

    /**
     * Results are ignored while the list is empty. A result carrying neither videos nor duets only
     * marks the current row, if still loading, as expanded.
     */
    private void onVideoListUpdated(VideoListResult videoListResult) {
        if (rankAdapter != null && rankAdapter.getItemCount() > 0) {
            // Videos take precedence over duets when a result carries both.
            if (videoListResult.videos != null) {
                onVideosLoaded(videoListResult);
            } else if (videoListResult.duets != null) {
                onDuetsLoaded(videoListResult);
            } else {
                if (expandedUser != null) {
                    if (expandedUser.isExpandStatus == 0) expandedUser.isExpandStatus = 1;
                    // The result's hasMore flag is taken as the follow state, as in the video and
                    // duet cases.
                    expandedUser.isfollow = videoListResult.hasMore;
                }
                rankAdapter.setExpandedPosition(expandedPosition);
            }
        }
    }

    /**
     * When no expanded user has been reported yet, the first row is opened instead. Otherwise the
     * current row, if still loading, is marked as expanded with the new duets.
     */
    private void onDuetsLoaded(VideoListResult videoListResult) {
        // Duets are stored with their cursor before the row state changes, so the redraw below
        // already sees them.
        rankAdapter.setDuetsForUser(videoListResult.duets, videoListResult.cursor);
        if (expandedUser == null) {
            expandIfNeeded();
        } else {
            if (expandedUser.isExpandStatus == 0) expandedUser.isExpandStatus = 1;
            expandedUser.isfollow = videoListResult.hasMore;
            rankAdapter.setExpandedPosition(expandedPosition);
        }
    }

    /**
     * Opens the first row if it is closed: it requests its videos or duets by board type, marks it
     * loading and reports position 0 and the user to the view model. A row that is already loading
     * or shown is left alone, so repeated calls don't fetch again.
     */
    private void expandIfNeeded() {
        AfRankUserinfo userinfo = rankAdapter.getFirstRankUser();
        if (userinfo.isExpandStatus == -1) {
            if ("lannetro_board_tc".equals(rankType)) {
                discoverViewModel.loadLikedVideos(userinfo.user_id);
            } else if ("lannetro_board_dl".equals(rankType)) {
                discoverViewModel.loadJoinedDuets(userinfo.user_id);
            }
            userinfo.isExpandStatus = 0;
            rankAdapter.setExpandedPosition(0);
            discoverViewModel.setCount(0);
            discoverViewModel.setUserRankData(userinfo);
        }
    }

    /**
     * Same flow as onDuetsLoaded, for liked videos: it stores them with their cursor, opens the
     * first row if no user has been reported yet, and otherwise marks the current row shown.
     */
    private void onVideosLoaded(VideoListResult videoListResult) {
        rankAdapter.setUserVideos(videoListResult.videos, videoListResult.cursor);
        if (expandedUser == null) {
            expandIfNeeded();
        } else {
            if (expandedUser.isExpandStatus == 0) expandedUser.isExpandStatus = 1;
            expandedUser.isfollow = videoListResult.hasMore;
            rankAdapter.setExpandedPosition(expandedPosition);
        }
    }

    /**
     * States tracked by onAppBarOffsetChanged, so each set of header changes runs once per change
     * of state.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }
}
