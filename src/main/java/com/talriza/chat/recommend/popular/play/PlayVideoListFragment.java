/*
 * Shows a vertically paged video feed in a ViewPager2, running either as the home popular feed
 * when hosted by MainTabActivity or as a standalone list when hosted by PlayVideoListActivity.
 * onActivityCreated picks the page type from the host, gets the view models and subscribes to the
 * list view model's LiveData. Incoming lists pass through handleVideoListResult, which either
 * rebuilds the VideoPagerAdapter or adds to it. The page-selection callback keeps currentPosition,
 * posts play and pause states to PlayListViewModel, and triggers load-more and preloading. On the
 * popular feed, a background HandlerThread saves the videos not yet reached and reports exposure;
 * failed loads fall back to an in-list error, an empty view or a network error view.
 */
package com.talriza.chat.recommend.popular.play;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.tn.lib.view.DefaultView;
import com.tn.lib.view.LoadingAnimView;
import com.tn.module.push.permanent.bean.PermanentNotification;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.AbTestBean;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.friend.contact.provider.FriendContactProvider;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.main.tab.MainTabFragment;
import com.talriza.chat.main.tab.ab.bean.HomePopularAb;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.recommend.popular.event.BackgroundEvent;
import com.talriza.chat.recommend.popular.helper.CommentDialogHelper;
import com.talriza.chat.recommend.popular.helper.ShareDialogHelper;
import com.talriza.chat.recommend.popular.play.protocol.impl.PlayPresenter;
import com.talriza.chat.recommend.quality.wedgit.SwitchQualityAnimationView;
import com.talriza.chat.ui.activity.LocalVideoManager;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.network.NetworkConnectionErrorView;
import com.talriza.chat.ui.network.NetworkExploreConnetionErrorView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.NotificationPrefs;
import com.talriza.chat.utils.RandomUtils;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.PermissionCompat;
import app.util2.ToastUtils2;

import de.greenrobot.event.EventBus;
import ui.videodetail.VideoDetailView;
import dialog.PopularDialog;
import app.data.model.EmptyProfile;
import app.feed4.ExposureBatch;
import app.data.model.MuteFlag;
import app.data.model.ShareInfoEvent;
import executor.AppExecutors;
import app.feed4.BaseFeedViewModel;
import app.feed4.PopularFeedPresenter;
import app.feed4.VideoListPresenter;
import app.comment.VideoPagerAdapter;
import guide.MainGuideManager;
import app.main.home.HomeTabFragment;
import app.base.page.BasePresenterFragment;
import app.preload.VideoPreloadManager;
import quality2.VideoQualityManager;
import app.expose.quality.QualityChangeResult;
import navigation.PageRouter;
import common.objectinfo.ObjectInfo;
import testing.MonkeyDetector;
import app.video.detail.ActivityResultViewModel;
import app.video.detail.PermissionViewModel;
import app.video.detail.PlayListViewModel;
import app.video.detail.VideoActionViewModel;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayVideoListFragment extends BasePresenterFragment<VideoDetailView, PlayPresenter> implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * pageType stays -1 until onActivityCreated sets one of these from the host activity's class.
     * While it is -1, onActivityCreated returns before any view model, observer or adapter is set
     * up.
     */
    private static final int TYPE_POPULAR = 1;
    private static final int TYPE_OLD = 2;

    // 未看视频保存 / 曝光上报的消息类型
    private final static int HANDLER_MSG_SAVE_UNSEEN = 0;
    private final static int HANDLER_MSG_REPORT_EXPOSURE = 1;

    private final String tag = "PlayVideoListFragment";
    private View rootView;
    private ViewStub defaultViewStub;
    private ViewStub networkErrorViewStub;
    private DefaultView defaultView;
    private NetworkExploreConnetionErrorView networkErrorView;
    private View defaultViewContainer;
    private LoadingAnimView loadingAnimView;
    /**
     * Index of the selected page. onPageSelected sets it, and insertVideo moves it. checkLoadMore
     * measures the remaining items from here, and setAdapterVideos uses it to choose the one video
     * posted as playing.
     */
    private int currentPosition = 0;
    /**
     * Stays -1 until the first selection on a non-empty adapter. It lets onPageSelected tell the
     * first real swipe away from the initial page.
     */
    private int lastSelectedPosition = -1;
    /**
     * Highest position ever selected. preloadVideos saves only the items after it as unseen, and
     * handleVideoListResult sets it back to 0 whenever the adapter is rebuilt.
     */
    private int maxPlayedPosition = 0;
    private ViewPager2 viewPager;
    private ViewStub overlayViewStub;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FragmentActivity hostActivity;
    private VideoPagerAdapter adapter;
    /**
     * Read from the "source_for_videos" argument. The values "catagroy_video_source",
     * "FollowListVideo" and "PersonVideo" change load-more, the first retry in initViewPager and
     * adapter autoplay.
     */
    private String sourceForVideos = "";
    /**
     * checkLoadMore clears this when it asks for more videos, so it sends no second request. Only
     * resetPlayState sets it back to true.
     */
    private boolean canLoadMore = true;
    private int pageType = -1;
    private boolean isLoadingData = false;
    private boolean isLoading;
    private BaseFeedViewModel listViewModel;
    private PlayListViewModel playViewModel;
    private PlayViewModel playerViewModel;
    private PermissionViewModel shareViewModel;
    private VideoActionViewModel commentViewModel;
    private ActivityResultViewModel activityResultViewModel;
    private boolean loadingTypeTwoPoint;
    private boolean guideShown;

    /**
     * Mirrors the refreshing flag from the view model. setUserVisibleHint uses it to choose
     * between the two tab styles on first visibility.
     */
    private boolean isLoadPending;

    /**
     * Set once, the first time the user leaves lastSelectedPosition. At that point the touch guide
     * is marked as seen and an EmptyProfile event hides it.
     */
    private boolean scrolledAway;

    /**
     * insertVideo arms this when it schedules the touch guide. The first page change after that
     * marks the guide as seen.
     */
    private boolean firstPageChanged;

    /**
     * True when onVideoListLoaded replaced the adapter contents in place. onPageSelected then also
     * posts a non-playing state for the item after the current one.
     */
    private boolean appended;

    private ViewStub guideViewStub;
    private View guideView;
    private LottieAnimationView guideAnimView;

    private ShareDialogHelper shareDialogHelper;

    private ViewStub loadingViewStub;

    private LoadingAnimView loadingView;

    private CommentDialogHelper commentDialogHelper;

    private Disposable disposable;

    /**
     * Routes retries from the in-list error, the default view and its tip button to
     * retryLoadVideos, which is onRefresh.
     */
    private NetworkConnectionErrorView.LoadingListener errorRetryListener = this::retryLoadVideos;

    // 0: 正常; 2: 从保存状态恢复后; 1: 恢复状态已被消费
    private int restoreState = 0;
    /**
     * onRefresh sets this on the popular feed. The next handled selection tags its video with
     * initializationFrom "3" and clears the flag, and showGuideTip runs only while it is set.
     */
    private boolean pendingInitialSelection = false;

    /**
     * The handler and thread back the delayed "save unseen" and "report exposure" work. Both are
     * created lazily on the popular feed, and onDestroy clears the handler and quits the thread.
     */
    private Handler unseenHandler;
    private HandlerThread unseenThread;

    private View loadingBackground;

    /**
     * Counts runs of retryRunnable. onRefresh sets it back to 0 whenever the network is available.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    private final Handler retryHandler = new Handler();
    /**
     * When the counter is below 1, a run raises it and requests a refresh on the main thread.
     * Otherwise it cancels itself, zeroes the counter, shows the network toast, resets load flags
     * and stops the refresh indicator.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (retryCount.get() < 1) {
                retryCount.incrementAndGet();
                runOnMainThread(() -> PlayVideoListFragment.this.onRefresh());
            } else {
                retryHandler.removeCallbacks(PlayVideoListFragment.this.retryRunnable);
                retryCount.set(0);
                runOnMainThread(() -> {
                    showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);

                    resetPlayState();
                    if (swipeRefreshLayout != null) {
                        setRefreshing(false);
                    }
                });
            }
        }
    };

    private PopularDialog popularDialog;

    private HomePopularAb homePopularAb;
    private SwitchQualityAnimationView switchQualityAnimView;

    /**
     * Taken from the "pageHashCode" argument, which defaults to this fragment's hashCode().
     * getPageSourceId uses it to key this page's data in VsAutoCleanManager.
     */
    private int pageHashCode;

    /**
     * elapsedRealtime at the moment the popular page first became visible; 0 means it has not
     * become visible yet. Both exposure delays and the 15 s check in handleUnseenMessage are
     * measured from it.
     */
    private long pageStartTime = 0L;

    /**
     * preloadVideos refills this with the preset videos (presetType > 0) whenever the last reached
     * video is itself a preset.
     */
    List<AfVideoInfo> presetVideoList = new ArrayList<>();

    /**
     * Twice the pixel size of vs_dimen_300, and pageSpacing is three times that. If the dimension
     * resolves to 300 px, these are 600 and 1800.
     */
    private int pageCacheSize;
    private int pageSpacing;

    private float touchDownX = -1;
    private float touchDownY = -1;

    /**
     * scrollToNextVideo ignores calls that come within 300 ms of this time.
     */
    private long lastFlipTime = 0L;

    /**
     * Any change in the root view's bounds re-posts the flip. The listener is added in onResume and
     * removed in onPause.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            scrollToNextVideoPost();
        }
    };

    /**
     * The popular feed reports the fixed page id 1, and every other page uses the base id.
     */
    @Override
    public int getPageId() {
        if (pageType == TYPE_POPULAR) {
            return 1;
        }
        return super.getPageId();
    }

    //用于区分同一来源的多个加载业务
    public int getPageSourceId() {
        if (pageType == TYPE_POPULAR) {
            //首页信息流特殊处理下
            return 0;
        }

        // Falls back to hashCode() when pageHashCode is 0, for example before onActivityCreated
        // has read the arguments.
        return pageHashCode != 0 ? pageHashCode : hashCode();
    }

    private void ensureHostActivity() {
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching unregister happens in onDestroy.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            // The value is 2 only when onSaveInstanceState saved state earlier. It is 0 on a first
            // creation.
            restoreState = savedInstanceState.getInt("KEY_USED_RESTORE", 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the two known hosts give a page type. Any other host leaves pageType at -1, so the
        // early return below skips all setup.
        hostActivity = getActivity();
        if (hostActivity instanceof MainTabActivity) {
            pageType = TYPE_POPULAR;
        } else if (hostActivity instanceof PlayVideoListActivity) {
            pageType = TYPE_OLD;
        }

        if (hostActivity == null || pageType < 0) {
            return;
        }
        // These four view models are scoped to the fragment. The list view model and PlayViewModel
        // further down are scoped to the host activity, so other fragments in that activity share
        // them.
        playViewModel = new ViewModelProvider(this).get(PlayListViewModel.class);
        activityResultViewModel = new ViewModelProvider(this).get(ActivityResultViewModel.class);
        commentViewModel = new ViewModelProvider(this).get(VideoActionViewModel.class);
        shareViewModel = new ViewModelProvider(this).get(PermissionViewModel.class);
        String resourceVideoId = null;
        Bundle args = getArguments();
        if (args != null) {
            sourceForVideos = args.getString("source_for_videos");
            // The key spelling must match the one newInstance writes.
            resourceVideoId = args.getString("resourecebvideoid");
            loadingTypeTwoPoint = args.getBoolean("arg_loading_type_two_point", false);
            pageHashCode = args.getInt("pageHashCode", hashCode());
        }

        initData();

        homePopularAb = LocalVideoManager.getPopularAb();

        if (pageType == TYPE_POPULAR) {
            listViewModel = new ViewModelProvider(hostActivity).get(PopularFeedPresenter.class);
            // Refresh-count updates go to onPositionSelected, which has an empty body.
            listViewModel.getRefreshCountData().observe(getViewLifecycleOwner(), position -> onPositionSelected(position));
        } else {
            listViewModel = new ViewModelProvider(hostActivity).get(VideoListPresenter.class);
        }
        playerViewModel = new ViewModelProvider(hostActivity).get(PlayViewModel.class);

        if (!TextUtils.isEmpty(resourceVideoId)) {
            listViewModel.handleIntentBundle(resourceVideoId, args);
        }

        // The fragment is bound before the observers below are registered, so the view model can
        // call back into it (retryRequest) for anything they trigger.
        listViewModel.bindFragment(this);

        // Full lists go to onVideoListLoaded, which rebuilds or replaces the adapter. Refreshed
        // lists go to onVideoListRefreshed, which adds to it. The loading-state value triggers the
        // empty or error fallback, a non-null empty-state value resets the load flags, and a
        // load-more value hides the default views.
        listViewModel.getVideos().observe(getViewLifecycleOwner(), objects -> onVideoListLoaded(objects));
        listViewModel.getRefreshedVideos().observe(getViewLifecycleOwner(), objects -> onVideoListRefreshed(objects));
        listViewModel.getLoadingState().observe(getViewLifecycleOwner(), o -> showGuideTipIfNeeded(o));
        listViewModel.getEmptyState().observe(getViewLifecycleOwner(), o -> onResetPlay(o));
        listViewModel.getLoadMoreState().observe(getViewLifecycleOwner(), o -> hideDefaultViewOnData(o));
        listViewModel.getErrorMessage().observe(getViewLifecycleOwner(), o -> showMessage(o));
        listViewModel.getRefreshingFlag().observe(getViewLifecycleOwner(), isLoadPending -> onRefreshStateChanged(isLoadPending));
        // The view model can move the pager with a selected index. onPageSelected also compares
        // positions against this value to decide the start reason of a video.
        listViewModel.getSelectedIndex().observe(getViewLifecycleOwner(), position -> scrollToPosition(position));
        listViewModel.getPendingVideoData().observe(getViewLifecycleOwner(), videoInfo -> insertVideo(videoInfo));
        listViewModel.getLoopRetryData().observe(getViewLifecycleOwner(), this::enqueueRetry);
        listViewModel.getHasMore().observe(getViewLifecycleOwner(), isPlayable -> onPlayableChanged(isPlayable));
        shareViewModel.getRequestState().observe(getViewLifecycleOwner(), request -> onPermissionRequest(request));
        activityResultViewModel.getVideoResultState().observe(getViewLifecycleOwner(), a -> showShareDialog(a));
        activityResultViewModel.getActivityResultState().observe(getViewLifecycleOwner(), a -> showSharePanel(a));
        playerViewModel.getPlayerStateLiveData().observe(getViewLifecycleOwner(), a -> refreshPreloadUrls(a));
        // The comment helper needs playViewModel and commentViewModel from above. initViewPager
        // needs listViewModel for its FollowListVideo retry, so these calls must stay after the
        // view models are created.
        initCommentHelper();
        initViewPager();
        applyPopularAb();

        if (pageType == TYPE_POPULAR) {
            if (unseenThread == null) {
                unseenThread = new HandlerThread("Lannetro:saveUnSee");
                unseenThread.start();
            }
            if (unseenHandler == null) {
                unseenHandler = new Handler(unseenThread.getLooper(), msg -> handleUnseenMessage(msg));
            }
            unseenHandler.removeMessages(HANDLER_MSG_REPORT_EXPOSURE);
            // The delay is whatever is left of 15 s since the page became visible, kept within
            // 0..15000 ms. Visible 4 s ago gives 11000 ms. If pageStartTime is still 0, the result
            // is 0 ms and the message fires at once, but handleUnseenMessage skips the report.
            unseenHandler.sendEmptyMessageDelayed(HANDLER_MSG_REPORT_EXPOSURE,
                    Math.max(0L, Math.min(15000L - (SystemClock.elapsedRealtime() - pageStartTime), 15000L)));
        }

        // Tells the auto-clean manager which page source is on screen, using the same id later
        // passed to putVideoInfos and flushVideoInfo.
        VsAutoCleanManager.Companion.getInstance().getContentVideo().setLockedPosition(getPageSourceId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unseenHandler != null) {
            // Pending saves and reports are dropped before the thread quits. The final unseen save
            // runs on the default executor, and only when the handler existed, which is only on
            // the popular feed.
            unseenHandler.removeCallbacksAndMessages(null);
            unseenHandler = null;
            AppExecutors.getInstance().getDefaultExecutor().submit(this::releasePreload);
        }
        if (unseenThread != null) {
            unseenThread.quit();
            unseenThread = null;
        }
        if (adapter != null) {
            // Detaches the adapter's reference to this fragment.
            adapter.setCurrentFragment(null);
        }

        if (commentDialogHelper != null) {
            commentDialogHelper.dismissBottomSheet();
        }
        if (switchQualityAnimView != null) {
            switchQualityAnimView.hideGuideSwitchQuality();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passes reset = true so the saved unseen list replaces what was stored before. onDestroyView
     * calls this on the main thread, and onDestroy calls it again on an executor.
     */
    private void releasePreload() {
        //销毁时
        preloadVideos(true);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_play_video_list, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePreload();
        hideDefaultView();
        // The stub views are dropped with the view hierarchy, so a new view inflates them again.
        defaultView = null;
        defaultViewContainer = null;
        networkErrorView = null;
        if (guideAnimView != null) {
            guideAnimView.cancelAnimation();
            guideAnimView.setImageDrawable(null);
            guideAnimView = null;
        }
    }

    /**
     * Only undoes any vertical scroll offset left on the pager; it does not request more data.
     */
    private void checkLoadMoreBuffer() {
        restoreViewPagerScroll();
    }

    @Override
    protected void onPageLog(LogRecord logRecord) {
        super.onPageLog(logRecord);
        onPageChanged();
    }

    /**
     * The clock starts only the first time the popular page becomes visible, and only when double
     * type is off. Later calls resume the preloader but keep pageStartTime.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (pageType == TYPE_POPULAR && isPageVisible() && !isDoubleTypeEnabled()) {
            if (pageStartTime <= 0L) {
                pageStartTime = SystemClock.elapsedRealtime();
            }
            VideoPreloadManager.getInstance().resume();
        }
    }

    /**
     * With one item or none left, the host activity is closed instead of removing the item. After
     * a removal, the item that followed slides into currentPosition and is posted as playing, and
     * its neighbours are posted as paused. For example, with A,B,C and B removed at index 1, C now
     * plays at 1 and A is paused at 0. Any exception is logged and the method stops.
     */
    public void refreshNearbyVideos(int prePosition, AfVideoInfo videoInfo) {
        if (adapter == null || adapter.getCount() <= 1) {
            if (hostActivity != null) {
                hostActivity.finish();
            }
            return;
        }
        try {
            if (videoInfo != null) {
                adapter.removeVideo(videoInfo.vid);
                if (playViewModel != null) {
                    playViewModel.postEditState(true, currentPosition, getVideoInfoAt(currentPosition));
                    AfVideoInfo followingVideoInfo = getVideoInfoAt(currentPosition + 1);
                    if (followingVideoInfo != null) {
                        playViewModel.postEditState(false, currentPosition + 1, followingVideoInfo);
                    }
                    AfVideoInfo preVideoInfo = getVideoInfoAt(currentPosition - 1);
                    if (preVideoInfo != null) {
                        playViewModel.postEditState(false, currentPosition - 1, preVideoInfo);
                    }
                }
            }

            checkLoadMore();
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }
    }

    private void checkLoadMore() {
        if (adapter == null) {
            return;
        }

        // Fires when three or fewer items remain from the current one; for example, 5 items with
        // current 2 leaves 3. Because && binds tighter than ||, the test reads as count >= 3, or
        // (category source and more than 2 items and network available).
        if (canLoadMore && adapter.getCount() - currentPosition <= 3) {
            if (adapter.getCount() >= 3
                    || (!TextUtils.isEmpty(sourceForVideos) && sourceForVideos.equals("catagroy_video_source"))
                    && adapter.getCount() > 2 && NetworkUtils2.checkNetwork(VshowApplication.getInstance())) {
                canLoadMore = false;

                if (listViewModel != null) {
                    listViewModel.onRefresh();
                }
            }
        }
    }

    private void onPlayableChanged(Boolean isPlayable) {
        if (!isPlayable) {
            onVideoListEnd();
        }
    }

    private void onVideoListEnd() {

    }

    /**
     * Any non-null empty-state value clears the load flags and sets the tab style.
     */
    private void onResetPlay(Object ab) {
        if (ab != null) {
            resetPlayState();
        }
    }

    /**
     * reset = false adds to the existing adapter, unless there is no adapter yet or the adapter
     * shows a network error item.
     */
    private void onVideoListRefreshed(List<AfVideoInfo> videoList) {
        handleVideoListResult(videoList, false);
    }

    /**
     * Runs when loading fails. If the adapter already has items, they stay, and an error item with
     * a retry listener is added inside the list. Otherwise, the empty view is shown when preset
     * videos are off, and the network error view when they are on.
     */
    private void loadInitialVideos() {
        setLoadingState(View.GONE, Color.TRANSPARENT);
        hideLoadingAnim();

        if (!HttpTimeOutConfig.getInstance().isUsePresetVideoType()) {
            if (adapter != null && !adapter.isEmpty()) {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);

                adapter.showNetworkError(null, errorRetryListener);
                checkLoadMoreBuffer();
                return;
            }
            if (defaultView == null) {
                // A ViewStub can be inflated only once, so defaultView being non-null marks that
                // the stub is already inflated.
                View placeHolderView = defaultViewStub.inflate();

                defaultView = placeHolderView.findViewById(R.id.default_view);
                defaultViewContainer = placeHolderView.findViewById(R.id.default_view_container);
                setupDefaultView(defaultView);
            }
            if (defaultView == null) {

                return;
            }
            if (defaultViewContainer != null) {
                defaultViewContainer.setVisibility(View.VISIBLE);
            }

            // The dialog appears only while the page is resumed and active. It is kept in
            // popularDialog until hideDefaultView dismisses it, so at most one instance is shown.
            if (!AndroidUtils.isLifecycleResumed(getLifecycle())
                    || !isPageActive()) {

                return;
            }
            if (popularDialog != null) {

                return;
            }

            popularDialog = new PopularDialog();
            FragmentManager fm = getFragmentManager();
            if (fm != null && !popularDialog.isAdded()) {
                popularDialog.show(fm, "popular");
            }

        } else {
            if (this.adapter != null && !this.adapter.isEmpty()) {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);

                this.adapter.showNetworkError(null, errorRetryListener);
                checkLoadMoreBuffer();
                return;
            }
            if (this.adapter == null || this.adapter.getCount() == 0) {
                if (this.networkErrorView == null) {
                    // Inflated once as well; later failures only make the existing view visible
                    // again.
                    View placeHolderView = networkErrorViewStub.inflate();
                    this.networkErrorView = placeHolderView.findViewById(R.id.network_error_view);
                    this.networkErrorView.setListener(this::onRetry);
                }
                this.networkErrorView.setVisibility(View.VISIBLE);

                this.networkErrorView.logType = 2;
            }
        }

    }

    /**
     * The popular-feed path for adding videos. Videos whose ids are already in the adapter are
     * filtered out first, so a refresh cannot duplicate items. The filtered list goes to the
     * preloader without a reset, and the auto-clean manager then gets the adapter's new list.
     */
    private void appendVideos(List<AfVideoInfo> videoList) {
        if (adapter == null) {
            return;
        }

        List<AfVideoInfo> filteredList = CommonUtils.filterOutVideos(adapter.getVideoIdMap(), videoList);

        notifyVideoListChanged(filteredList, false);
        adapter.prependVideos(filteredList);
        checkLoadMoreBuffer();

        VsAutoCleanManager.Companion.getInstance().getContentVideo().putVideoInfos(getPageSourceId(), adapter != null ? adapter.getVideos() : null);
    }

    /**
     * The non-popular path for adding videos: the whole list goes to the adapter with no id
     * filtering, and the auto-clean snapshot is refreshed.
     */
    private void replaceVideos(List<AfVideoInfo> videoList) {
        if (adapter != null) {
            adapter.appendToEnd(videoList);

            checkLoadMoreBuffer();
            VsAutoCleanManager.Companion.getInstance().getContentVideo().putVideoInfos(getPageSourceId(), adapter != null ? adapter.getVideos() : null);
        }
    }

    private void onVideoListLoaded(List<AfVideoInfo> videoList) {
        // A negative currentPosition replaces the adapter contents in place, posts item 0 as
        // playing and item 1 as paused, and sets appended. Any other position rebuilds the adapter
        // through handleVideoListResult.
        if (currentPosition < 0 && adapter != null) {
            appended = true;
            adapter.replaceVideos(videoList);
            VsAutoCleanManager.Companion.getInstance().getContentVideo().putVideoInfos(getPageSourceId(), adapter != null ? adapter.getVideos() : null);

            checkLoadMoreBuffer();
            if (playViewModel != null) {
                if (videoList.size() > 0) {
                    playViewModel.postEditState(true, 0, getVideoInfoAt(0));
                }
                if (videoList.size() > 1) {
                    playViewModel.postEditState(false, 1, getVideoInfoAt(1));
                }

            }
        } else {
            appended = false;
            handleVideoListResult(videoList, true);
        }
        // On the popular feed, the auto-clean manager is told where watching stands after every
        // full load.
        if (pageType == TYPE_POPULAR) {
            VsAutoCleanManager.Companion.getInstance().getContentVideo().scheduleWatchedClean(currentPosition, true);
        }
    }

    /**
     * Both methods act only under MainTabActivity: this one applies tab style 0, switchToMainTab
     * applies style 4 and clears isLoadPending.
     */
    public void showHomeTab() {
        ensureHostActivity();

        if (hostActivity != null && hostActivity instanceof MainTabActivity) {
            ((MainTabActivity) hostActivity).updateTabStyle(0);

        }
    }

    public void switchToMainTab() {
        ensureHostActivity();

        if (hostActivity != null && hostActivity instanceof MainTabActivity) {
            isLoadPending = false;
            ((MainTabActivity) hostActivity).updateTabStyle(4);

        }
    }

    /**
     * Only the first fragment in the activity's fragment manager is checked. The feed-scroll
     * notice is sent when that fragment is a MainTabFragment.
     */
    private void refreshMainTab() {
        if (getActivity().getSupportFragmentManager().getFragments().get(0) instanceof MainTabFragment) {
            ((MainTabFragment) getActivity().getSupportFragmentManager().getFragments().get(0)).onFeedScrolled();
        }
    }

    private void setupDefaultView(DefaultView defaultView) {
        if (defaultView == null) {
            return;
        }
        // 38 dp of side padding. The title is 14 and the description 12, in TextView's default sp
        // unit. The button opens recording and the tip link retries the network.
        int padding38 = AndroidUtils.dpToPxInt(getContext(), 38);
        float textSize1 = 14.0F;
        float textSize2 = 12.0F;

        defaultView.setGravity(Gravity.CENTER);
        defaultView.setPadding(padding38, 0, padding38, 0);
        defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_ALL);
        defaultView.setTitleText(getString(R.string.no_popular_video));
        TextView title = (TextView) defaultView.findViewById(com.talriza.chat.net.R.id.tv_title);
        if (title != null) {
            title.setTextColor(ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.cl36));
            title.setTextSize(textSize1);
        }

        defaultView.setDescText(getString(R.string.no_popular_video_desc));
        defaultView.setDescTextColor(ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.cl33));
        defaultView.setDescTextSize(textSize2);

        defaultView.setBtnText(getString(R.string.details));

        defaultView.setTipOperationText(getString(R.string.tip_operation));

        ImageView defImageView = (ImageView) defaultView.findViewById(com.talriza.chat.net.R.id.iv_default_image);
        if (defImageView != null) {
            defImageView.setScaleType(ImageView.ScaleType.CENTER);
        }

        defaultView.setDefaultImage(R.drawable.ic_launcher_round);
        defaultView.setBtnClickListener(this::onRecordClick);
        defaultView.setTipOperationClickListener(this::onNetworkRetryClick);
    }

    /**
     * Reports the click statistic, then opens "RecordRouterActivity" through PageRouter. The
     * activity-based start is used when the context is a FragmentActivity.
     */
    private void onRecordClick(View view) {
        StatisticsManager.reportEvent(100119);
        PageRouter router = new PageRouter();
        Context context = getContext();
        if (context instanceof FragmentActivity) {
            router.startFromActivity((FragmentActivity) context, "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
        } else {
            router.start(context, "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
        }
    }

    private void onNetworkRetryClick(View view) {
        StatisticsManager.reportEvent(100081);
        Context context = getContext();
        // With no network at all, the system network settings open instead of retrying.
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(context), "none")) {
            CommonUtils.openNetworkSettings(context);
        } else if (errorRetryListener != null) {
            errorRetryListener.onRetry();
        }
    }

    public int getPagerCurrentItem() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    private void applyPopularAb() {
        if (listViewModel != null) {
            listViewModel.onPopularLoaded(homePopularAb);
        }
    }

    private void initViews(View rootView) {
        // The three ViewStubs found below are inflated lazily, on the first empty state, network
        // error, guide or loading animation.
        pageCacheSize = getResources().getDimensionPixelOffset(R.dimen.vs_dimen_300) * 2;
        pageSpacing = pageCacheSize * 3;

        viewPager = rootView.findViewById(R.id.view_pager);
        loadingAnimView = rootView.findViewById(R.id.loading_view);
        loadingBackground = rootView.findViewById(R.id.loading_background);
        defaultViewStub = rootView.findViewById(R.id.default_view_stub);
        networkErrorViewStub = rootView.findViewById(R.id.network_error_view_stub);
        swipeRefreshLayout = rootView.findViewById(R.id.srl_svp);
        guideViewStub = rootView.findViewById(R.id.play_touch_guide_stub);
        overlayViewStub = rootView.findViewById(R.id.overlay_stub);
        loadingViewStub = rootView.findViewById(R.id.loading_view_stub);
    }

    /**
     * Only starts or stops the animation and recolours the background behind it. The visibility of
     * the animation view itself is not changed here.
     */
    private void setLoadingState(int state, int backgroundColor) {
        if (loadingAnimView == null) {
            return;
        }

        if (state == View.VISIBLE) {
            loadingAnimView.playAnimation();
        } else {
            loadingAnimView.cancelAnimation();
        }
        if (loadingBackground != null) {
            loadingBackground.setBackgroundColor(backgroundColor);
        }
    }

    private void initCommentHelper() {
        if (commentDialogHelper == null) {
            commentDialogHelper = new CommentDialogHelper(this, playViewModel, commentViewModel);
        }
    }

    private void initViewPager() {
        // A follow-list page starts its own load right away by calling the view model's retry.
        if (!TextUtils.isEmpty(sourceForVideos) && sourceForVideos.equals("FollowListVideo")) {
            BaseFeedViewModel viewModel = listViewModel;
            if (viewModel != null) {
                viewModel.onRetry();
            }
        }

        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // One offscreen page on each side stays attached, so the neighbours of the current video
        // stay ready.
        viewPager.setOffscreenPageLimit(1);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // The video handled at the last accepted selection, used to skip repeated callbacks
            // for the same item.
            AfVideoInfo currentInfo;

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                if (swipeRefreshLayout != null
                        && pageType == TYPE_POPULAR) {
                    // Pull-to-refresh works only on the top item of the popular feed.
                    swipeRefreshLayout.setEnabled(position == 0);
                }
                if (pageType == TYPE_POPULAR
                        && position != 0) {
                    refreshMainTab();
                }

                restoreViewPagerScroll();
                // After a restore, a re-selection of the current position is ignored, so play
                // states are not posted again. consumeRestoreState only moves restoreState from 2
                // to 1, so once it is non-zero this check applies for the rest of the fragment's
                // life.
                if (currentPosition == position && restoreState != 0) {

                    return;
                }

                if (unseenHandler != null && pageType == TYPE_POPULAR) {

                    if (playViewModel != null && playViewModel.isTrendingGuideShown()
                            && !MainGuideManager.Companion.getOrCreate().isShowingFor("vid_trending_guide")) {

                    } else {
                        unseenHandler.removeMessages(HANDLER_MSG_REPORT_EXPOSURE);
                        // The exposure timer is re-armed unless the trending guide was already
                        // shown and is not on screen now. The delay here is at least 500 ms:
                        // visible 14.8 s ago gives 200, raised to 500; visible 3 s ago gives
                        // 12000.
                        unseenHandler.sendEmptyMessageDelayed(HANDLER_MSG_REPORT_EXPOSURE, Math.max(500L, Math.min(15000L - (SystemClock.elapsedRealtime() - pageStartTime), 15000L)));
                    }
                }

                int itemCount = adapter == null ? 0 : adapter.getCount();

                if (currentPosition < position && pageType == TYPE_POPULAR) {
                    // The contacts permission dialog is offered only on forward swipes in the
                    // popular feed. The third argument is true while the new item is not the last
                    // one.
                    FriendContactProvider.Companion.getInstance().showPermissionDialog(getChildFragmentManager(), position, position < itemCount - 1, getPageId());
                }

                if (firstPageChanged && currentPosition != position) {
                    firstPageChanged = false;
                    AppPreferences.getInstance().setPlayerGuideV26(true);
                }

                if (!scrolledAway && lastSelectedPosition >= 0 &&
                        position != lastSelectedPosition) {
                    scrolledAway = true;
                    AppPreferences.getInstance().setPlayerGuideV26(true);
                    EventBus.getDefault().post(new EmptyProfile());
                }

                // The previously current video is posted as not playing before the new one starts.
                if (playViewModel != null
                        && currentPosition != position) {
                    playViewModel.postEditState(false, currentPosition, getVideoInfoAt(currentPosition));
                }

                // Start reason codes: the popular feed starts with "0" and no forced start, other
                // pages with "4". A swipe back sets "2" and a swipe forward sets "1". When the
                // guide has not been shown and the target equals the view model's selected index,
                // the defaults stay and guideShown is set instead.
                String initFrom = "4";
                boolean isPlayAutomatic = true;
                if (pageType == TYPE_POPULAR) {
                    initFrom = "0";
                    isPlayAutomatic = false;
                }

                if (currentPosition > position) {
                    if (guideShown || listViewModel.getSelectedIndex() == null
                            || listViewModel.getSelectedIndex().getValue() == null
                            || position != ((Integer) listViewModel.getSelectedIndex().getValue()).intValue()) {
                        initFrom = "2";
                        isPlayAutomatic = true;
                    } else {
                        guideShown = true;
                    }
                } else if (currentPosition < position) {
                    if (guideShown || listViewModel.getSelectedIndex() == null
                            || listViewModel.getSelectedIndex().getValue() == null
                            || position != ((Integer) listViewModel.getSelectedIndex().getValue()).intValue()) {
                        initFrom = "1";
                        isPlayAutomatic = true;
                    } else {
                        guideShown = true;
                    }
                }

                if (itemCount > 0) {
                    // The modulo keeps the index inside the list; with 5 items, position 7 maps to
                    // 2. An empty adapter leaves currentPosition unchanged.
                    currentPosition = (position % itemCount);
                    lastSelectedPosition = currentPosition;
                }
                // A repeated callback for the same video is dropped, unless an initial selection
                // is pending after a refresh.
                if (!pendingInitialSelection && currentPosition == position && currentInfo == getVideoInfoAt(currentPosition)) {
                    return;
                }

                currentInfo = getVideoInfoAt(currentPosition);

                if (isPlayAutomatic && currentInfo != null) {
                    currentInfo.initializationFrom = initFrom;
                }

                if (pendingInitialSelection && currentInfo != null) {
                    currentInfo.initializationFrom = "3";
                    pendingInitialSelection = false;
                }

                // The current author is broadcast only when the host is the home tab activity.
                if (currentInfo != null && currentInfo.mUserinfo != null) {
                    if (hostActivity instanceof MainTabActivity) {
                        EventBus.getDefault().post(currentInfo.mUserinfo);
                    }
                }

                if (playViewModel != null) {
                    playViewModel.postEditState(true, currentPosition, currentInfo);
                    // After an in-place replace, the next item also gets a non-playing state so it
                    // can get ready.
                    if (appended) {
                        playViewModel.postEditState(false, currentPosition + 1, getVideoInfoAt(currentPosition + 1));
                    }
                }

                // Preloading runs on the fixed executor, and preloadForPage reads currentPosition
                // and currentInfo at the time it runs, not at the time it was submitted.
                AppExecutors.getInstance().getFixedExecutor().submit(this::preloadForPage);

                if (maxPlayedPosition < position) {
                    maxPlayedPosition = position;
                }
                // The order here is load-more check, then the debounced unseen save, then the page
                // change.
                checkLoadMore();
                startUnseenTimer();
                onPageChanged();

                if (pageType == TYPE_POPULAR) {
                    // Tells the auto-clean manager the new watching position (false, unlike the
                    // load in onVideoListLoaded).
                    VsAutoCleanManager.Companion.getInstance().getContentVideo().scheduleWatchedClean(currentPosition, false);
                }

            }

            // The popular feed moves the preload window to the current index. Other pages with
            // double type on point the preloader at the current video's URL.
            private void preloadForPage() {
                if (pageType == TYPE_POPULAR) {
                    VideoPreloadManager.getInstance().setBaseIndex(currentPosition);
                } else if (isDoubleTypeEnabled()) {
                    if (currentInfo != null) {
                        VideoPreloadManager.getInstance().seekToUrl(currentInfo.getUrl());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });

        if (pageType == TYPE_POPULAR) {
            // Pull-to-refresh ends 120 dp down and is wired to onRefresh only on the popular feed;
            // other pages disable it.
            swipeRefreshLayout.setProgressViewEndTarget(true, AndroidUtils.dpToPxInt(getContext(), 120));
            swipeRefreshLayout.setOnRefreshListener(this);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    private void insertVideo(AfVideoInfo videoInfo) {
        List<AfVideoInfo> newVideoList = null;
        if (adapter != null) {
            newVideoList = adapter.getVideos();
        }
        if (newVideoList != null && newVideoList.size() > 0) {
            // A non-negative result is the index of the matching video in the list. That entry
            // moves to the end and becomes current; with 4 items and a result of 1, it goes to
            // index 3 and currentPosition becomes 3. Otherwise the new video is inserted at the
            // current index, or one after it when the current item is not net data, or at 0 when
            // the index is past the end.
            int respos = listViewModel.markVideoExposed(videoInfo, newVideoList, "");
            if (respos >= 0) {
                newVideoList.add(newVideoList.remove(respos));
                currentPosition = Math.max(newVideoList.size() - 1, 0);
            } else {
                if (currentPosition >= newVideoList.size()) {
                    currentPosition = 0;
                } else {
                    if (!newVideoList.get(currentPosition).isShowNetData()) {
                        currentPosition++;
                    }
                }
                newVideoList.add(currentPosition, videoInfo);
            }

            // The adapter is rebuilt from the list it returned and edited, then the pager jumps to
            // the new current index without animation.
            setAdapterVideos(newVideoList);
            adapter.notifyDataSetChanged();
            scrollToPosition(currentPosition);

            // In push-guide group B, on the first push only: the first-show flag is cleared, the
            // guide is marked unseen, the touch guide is scheduled 3 s later, and firstPageChanged
            // is armed so the next swipe marks it seen.
            if (NotificationPrefs.INSTANCE.getPushGuideAb().equals(AbTestBean.GROUP_B)) {
                if (AppPreferences.getInstance().isPushFirstShowGuide()) {
                    AppPreferences.getInstance().setPushFirstShowGuide(false);
                    AppPreferences.getInstance().setPlayerGuideV26(false);

                    loadingBackground.postDelayed(this::showTouchGuide, 3000L);
                    firstPageChanged = true;
                }
            }
        } else {
            // With no list yet, the single pushed video takes the normal full-load path.
            List<AfVideoInfo> newData = new ArrayList<>();
            newData.add(videoInfo);
            onVideoListLoaded(newData);
        }

    }

    /**
     * Only the popular feed feeds the preloader. A reset clears it first with reset(-1), and the
     * new list is then submitted with start index 0 instead of -1.
     */
    private void notifyVideoListChanged(List<AfVideoInfo> videoList, boolean reset) {
        if (pageType != TYPE_POPULAR) {
            return;
        }
        if (reset) {
            VideoPreloadManager.getInstance().reset(-1);
        }
        submitVideoList(videoList, reset);
    }

    private void showLoadingAnim() {
        // The loading stub is inflated the first time only. If the animation is already visible,
        // it is not restarted.
        if (loadingView == null) {
            View placeHolderView = loadingViewStub.inflate();
            loadingView = placeHolderView.findViewById(com.talriza.chat.net.R.id.base_img_loading);
        }
        if (loadingView == null
                || loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
        loadingView.playAnimation();

    }

    private void hideLoadingAnim() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }
    }

    private void hideDefaultView() {
        if (defaultView == null && networkErrorView == null) {

            return;
        }

        // The empty-state container wins over the network error view. Dismissing and clearing
        // popularDialog lets a later failure show a new dialog.
        if (defaultViewContainer != null) {
            defaultViewContainer.setVisibility(View.GONE);
            if (popularDialog != null) {
                popularDialog.dismissAllowingStateLoss();
                popularDialog = null;
            }
        } else if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    private void setAdapterVideos(List<AfVideoInfo> videoList) {
        // A new adapter is built on every call, not updated in place. Each rebuild posts an
        // ExposureBatch(5) on EventBus.
        adapter = new VideoPagerAdapter(this, videoList);
        ExposureBatch batch = new ExposureBatch(5);
        EventBus.getDefault().post(batch);
        checkLoadMoreBuffer();

        if (videoList == null || videoList.size() <= 1) {
            onVideoListEnd();
        }
        // Autoplay is on only for "PersonVideo" sources, and controls are shown only on the
        // popular feed.
        adapter.setAutoPlay(TextUtils.equals(sourceForVideos, "PersonVideo"));
        adapter.setShowControls(pageType == TYPE_POPULAR);
        adapter.setCurrentFragment(PlayVideoListFragment.this);
        viewPager.setAdapter(adapter);

        AfVideoInfo videoInfo = adapter.getVideoAt(currentPosition);

        if (videoInfo != null && videoInfo.mUserinfo != null) {
            if (hostActivity instanceof MainTabActivity) {
                EventBus.getDefault().post(videoInfo.mUserinfo);
            }
        }
        // While the page is visible, every item gets a state, and only currentPosition plays: 3
        // videos with current 1 give (false,0), (true,1), (false,2).
        if (pageVisible && videoList != null) {
            int i = 0;
            for (AfVideoInfo v : videoList) {
                playViewModel.postEditState(i == currentPosition, i, v);
                i++;
            }
        }

        VsAutoCleanManager.Companion.getInstance().getContentVideo().putVideoInfos(getPageSourceId(), adapter != null ? adapter.getVideos() : null);
    }

    private boolean isDoubleTypeEnabled() {
        return HttpTimeOutConfig.getInstance().isDoubleType();
    }

    private void submitVideoList(List<AfVideoInfo> itemList, boolean reset) {
        // Nothing is preloaded while the fragment is detached or the list is null. A reset starts
        // from index 0; otherwise -1 is passed.
        if (getContext() != null && itemList != null) {
            VideoPreloadManager.getInstance().preloadList(itemList, reset ? 0 : -1);
        }
    }

    private void handleVideoListResult(List<AfVideoInfo> videoList, boolean reset) {
        setLoadingState(View.GONE, Color.TRANSPARENT);
        // Rebuilds when there is no adapter, when a reset is asked for, or when the adapter shows
        // an error item, so a successful load replaces the error state. Otherwise the popular feed
        // adds with duplicate filtering, and other pages add at the end.
        if (adapter == null || reset || adapter.hasNetError()) {
            notifyVideoListChanged(videoList, true);
            maxPlayedPosition = 0;

            setAdapterVideos(videoList);
            showGuideTip();
        } else {
            if (pageType == TYPE_POPULAR) {
                appendVideos(videoList);
            } else {
                replaceVideos(videoList);
            }
        }
        hideLoadingAnim();
    }

    /**
     * The single-argument form also posts BackgroundEvent(false) when refreshing stops.
     */
    private void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, true);
    }

    private void setRefreshing(boolean refreshing, boolean play) {
        // In two-point loading mode, the loading animation stands in for the swipe indicator. The
        // first stop clears the mode, so later refreshes use the swipe indicator.
        if (loadingTypeTwoPoint) {
            if (refreshing) {
                showLoadingAnim();
            } else {
                loadingTypeTwoPoint = false;
                hideLoadingAnim();
            }
        } else {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
        if (!refreshing && play) {
            EventBus.getDefault().post(new BackgroundEvent(false));
        }
    }

    private void initData() {

    }

    /**
     * Reopens loading: load-more is allowed again and the tab style is updated.
     */
    private void resetPlayState() {
        switchToMainTab();

        canLoadMore = true;
        isLoadingData = false;
    }

    /**
     * A non-null loading-state value runs the empty or error fallback. BackgroundEvent(true) is
     * posted even when the value is null.
     */
    private void showGuideTipIfNeeded(Object ab) {
        if (ab != null) {
            loadInitialVideos();
        }

        EventBus.getDefault().post(new BackgroundEvent(true));

    }

    private void onRefreshStateChanged(Boolean isLoadPending) {
        // A null value counts as false. Nothing changes while the swipe layout does not exist yet.
        if (isLoadPending != null && isLoadPending) {
            if (swipeRefreshLayout != null) {
                this.isLoadPending = true;

                setRefreshing(true);
            }
        } else {
            if (swipeRefreshLayout != null) {
                this.isLoadPending = false;

                setRefreshing(false);
            }
        }
    }

    private void hideDefaultViewOnData(Object ab) {
        if (ab != null) {
            hideDefaultView();
        }
    }

    private void scrollToPosition(Integer position) {
        // Negative, null or out-of-range positions are ignored. A running fake drag is ended
        // first, because setCurrentItem cannot be combined with it.
        if (position != null && viewPager != null && position >= 0 && adapter != null) {

            if (position < adapter.getCount()) {
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                viewPager.setCurrentItem(position, false);
            }

        }
    }

    /**
     * Strings are shown as they are and Integers as string resources; any other type is ignored.
     */
    private void showMessage(Object message) {
        if (message instanceof String) {
            showToast((String) message);
        } else if (message instanceof Integer) {
            showToastRes((Integer) message);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (activityResultViewModel != null) {
            // Results go to the view model, which feeds the share observers set up in
            // onActivityCreated.
            activityResultViewModel.postActivityResult(requestCode, resultCode, data, 0);
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The current video plays or pauses with the fragment's visibility. On the first visible
        // call without a host reference, the tab style is chosen from isLoadPending.
        if (playViewModel != null) {
            playViewModel.postEditState(isVisibleToUser, currentPosition, getVideoInfoAt(currentPosition));
        }
        if (isVisibleToUser && hostActivity == null) {
            hostActivity = getActivity();
            if (isLoadPending) {
                showHomeTab();
            } else {
                switchToMainTab();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (shareViewModel != null) {
            shareViewModel.postPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The batch's ids are the permissions and its size is the request code. The result comes back
     * through onRequestPermissionsResult to shareViewModel.
     */
    private void onPermissionRequest(ExposureBatch request) {
        if (request != null) {
            PermissionCompat.hook.onRequestPermissions(this, request.ids, request.size);
            requestPermissions(request.ids, request.size);
        }
    }

    /**
     * Acts only on the resumed popular feed with a quality value and an adapter. When the current
     * quality has a definition type other than -1, the preload base is set again so that preloaded
     * URLs match the new quality.
     */
    private void refreshPreloadUrls(QualityChangeResult result) {
        if (pageType != TYPE_POPULAR || !isResumed() || result == null || result.getQuality() == null || adapter == null) {
            return;
        }
        List<AfVideoInfo> videoList = adapter.getVideos();
        if (videoList != null && !videoList.isEmpty()
                && VideoQualityManager.getInstance().getCurrentQuality().getDefinitionType() != -1) {
            LogUtils.infoWithTag(tag, "\u624b\u52a8\u5207\u6362\u6e05\u6670\u5ea6\uff0c\u66f4\u65b0\u9884\u52a0\u8f7d\u7684URL");
            VideoPreloadManager.getInstance().setBaseIndex(currentPosition);
        }
    }

    /**
     * Both share observers create the helper lazily and share the one instance.
     */
    private void showSharePanel(ObjectInfo objectInfo) {
        if (shareDialogHelper == null) {
            shareDialogHelper = new ShareDialogHelper(this, playViewModel, shareViewModel);
        }
        shareDialogHelper.onActivityResultEvent(objectInfo);
    }

    private void showShareDialog(ObjectInfo objectInfo) {
        if (shareDialogHelper == null) {
            shareDialogHelper = new ShareDialogHelper(this, playViewModel, shareViewModel);
        }
        shareDialogHelper.onShareDataEvent(objectInfo);
    }

    /**
     * Advances one page with the default smooth scroll. A second call within 300 ms is dropped,
     * for example calls at 1000 ms and 1200 ms move only once. Any exception is swallowed.
     */
    private void scrollToNextVideo() {
        try {
            if (SystemClock.elapsedRealtime() - lastFlipTime <= 300L) {
                return;
            }
            lastFlipTime = SystemClock.elapsedRealtime();
            int index = viewPager.getCurrentItem();
            viewPager.setCurrentItem(index + 1);
        } catch (Exception e) {
        }
    }

    /**
     * The guide is skipped once marked seen or under monkey testing, and the stub is inflated
     * once. Its touch listener consumes all touches until the finger is lifted.
     */
    public void showTouchGuide() {
        if (AppPreferences.getInstance().isPlayerGuideV26Shown()
                || MonkeyDetector.isUserMonkey()) {
            return;
        }

        if (guideView == null) {
            if (guideViewStub == null) {
                return;
            }
            View placeHolderView = guideViewStub.inflate();
            guideView = placeHolderView.findViewById(R.id.touch_guide_view);
            guideAnimView = placeHolderView.findViewById(R.id.guide_anim_view);
        }
        if (guideView == null) {

            return;
        }
        guideView.setVisibility(View.VISIBLE);

        guideView.setOnTouchListener((v, event) -> onGuideTouch(v, event));
    }

    private void hideTouchGuide() {
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
        }

        // A HomeTabFragment parent is told the guide is gone.
        if (getParentFragment() instanceof HomeTabFragment) {
            ((HomeTabFragment) getParentFragment()).onAdFlowFinished();
        }
    }

    /**
     * Lifting or cancelling marks the guide as seen and posts EmptyProfile, whose handler below
     * hides the guide.
     */
    private static boolean onGuideTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            AppPreferences.getInstance().setPlayerGuideV26(true);
            EventBus.getDefault().post(new EmptyProfile());
        }
        return true;
    }

    public void cancelPreloadTask() {
        // Flushes the auto-clean manager's stored videos for this page source.
        VsAutoCleanManager.Companion.getInstance().getContentVideo().flushVideoInfo(getPageSourceId());
    }

    @Override
    public void retryRequest(LoopRetryBean retryBean) {
        if (this.listViewModel == null
                || retryBean == null
                || !retryBean.getRetry()) {
            return;
        }
        // Only type 0 is handled. A Boolean false payload refreshes; any other payload, null
        // included, retries.
        if (retryBean.getType() == 0) {
            Serializable serializable = retryBean.getAny();
            if (serializable instanceof Boolean && !(Boolean) serializable) {
                this.listViewModel.onRefresh();
            } else {
                this.listViewModel.onRetry();
            }
        }
    }

    public void retryLoadVideos() {
        onRefresh();
    }

    /**
     * 更新列表中视频的用户数据
     *
     * @param videoId  视频id
     * @param userinfo 用户新的数据
     */
    public void updateUserInfo(String videoId, AfUserInfo userinfo) {
        if (adapter == null) {
            return;
        }

        List<AfVideoInfo> dataList = adapter.getVideos();
        if (dataList == null) return;
        for (AfVideoInfo videoInfo : dataList) {
            if (videoInfo != null && TextUtils.equals(videoInfo.vid, videoId)) {
                if (videoInfo.mUserinfo == null || TextUtils.isEmpty(videoInfo.mUserinfo.userid)) {
                    // 这里只处理数据为空的情况
                    videoInfo.mUserinfo = userinfo;
                    // Stops at the first matching video that gets filled, so a later entry with
                    // the same vid keeps its data.
                    break;
                }
            }
        }
    }

    public int getVideoCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    public boolean consumeRestoreState() {
        // Returns false only on the first call after a restore: restoreState 2 becomes 1. Later
        // calls, and every call on a fresh fragment, return true.
        boolean ret = restoreState != 2;
        if (restoreState == 2) {
            restoreState = 1;
        }
        return ret;
    }

    @Override
    public void onRetry() {
        hideDefaultView();

        // With an empty adapter, a full reload is started on the UI thread. Otherwise more is
        // requested only when the pager is on the last item.
        if (adapter == null || adapter.getItemCount() <= 0) {
            if (hostActivity != null) {
                hostActivity.runOnUiThread(this::retryLoadVideos);
            }
            return;
        }
        if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
            if (listViewModel != null) {
                listViewModel.onRefresh();
            }
        }
    }

    public void onLoadMore() {
        BaseFeedViewModel viewModel = listViewModel;
        if (viewModel != null) {
            viewModel.onRefresh();
        }
    }

    private void showGuideTip() {
        if (pageType == TYPE_POPULAR && getActivity() != null && pendingInitialSelection && getUserVisibleHint() && isResumed() && !isHidden()) {
            if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                return;
            }
            // The tip is formatted with a random number from RandomUtils.nextRandomInt(3, 10). It
            // is shown as a top toast for 3000 ms, 80 dp below the top minus the status bar
            // height.
            String tip = String.format(getResources().getString(R.string.home_popular_switch_tip), Integer.valueOf(RandomUtils.nextRandomInt(3, 10)));
            ToastUtils2.getInstance()
                    .showTopToast(getLifecycle(), getActivity(), tip, 3000, 0, AndroidUtils.dpToPxInt(getContext(), 80) - AndroidUtils.getStatusBarHeight(getActivity()));
        }
    }

    /**
     * Saves the videos the user has not reached, which are the items after maxPlayedPosition. For
     * example, with 10 playable videos and maxPlayedPosition 3, indices 4..9 are saved. reset is
     * true only on the call from releasePreload.
     */
    private void preloadVideos(boolean reset) {
        if (pageType != TYPE_POPULAR) {
            return;
        }
        List<AfVideoInfo> videoList = adapter == null ? null : adapter.getVideosWithoutError();
        if (!HttpTimeOutConfig.getInstance().isUsePresetVideoType()) {
            // Without preset videos, a list no longer than maxPlayedPosition clears the store:
            // size 3 with position 3 saves null. Size 4 with position 3 saves the empty slice
            // 4..3.
            if (videoList == null || videoList.size() <= maxPlayedPosition) {
                LocalVideoManager.saveVideos(null);
            } else {
                List<AfVideoInfo> cutList = videoList.subList(maxPlayedPosition + 1, videoList.size());
                LocalVideoManager.saveUnSeeVideos(cutList, reset);
            }
        } else {
            // In preset mode, the store is cleared only when the network is available, so stored
            // videos remain for offline use.
            if (videoList == null || videoList.size() <= maxPlayedPosition) {
                if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                    LocalVideoManager.saveVideos(null);
                }
            } else {

                List<AfVideoInfo> cutList = videoList.subList(maxPlayedPosition + 1, videoList.size());
                AfVideoInfo videoInfo = videoList.get(maxPlayedPosition);
                // When the last reached video is a preset, it is marked seen. Presets are then
                // removed from the unseen slice, and all presets not yet in it are added to the
                // end, so presets stay saved after the regular unseen videos.
                if (videoInfo.presetType > 0) {
                    videoInfo.iSsee = true;
                    presetVideoList = filterPresetVideos(videoList);
                    if (cutList != null && cutList.size() > 0) {

                        Iterator<AfVideoInfo> wannaRemove = cutList.iterator();
                        while (wannaRemove.hasNext()) {
                            AfVideoInfo preElement = wannaRemove.next();
                            if (preElement.presetType > 0) {
                                wannaRemove.remove();
                            }
                        }
                    }
                    if (presetVideoList.size() > 0) {
                        for (int i = 0; i < presetVideoList.size(); i++) {
                            if (!cutList.contains(presetVideoList.get(i))) {
                                cutList.add(presetVideoList.get(i));
                            }

                        }
                    }

                    LocalVideoManager.updateCachedVideos(presetVideoList);
                } else {
                    // A non-preset last reached video is removed from the slice if it is present.
                    cutList.remove(videoInfo);
                }
                LocalVideoManager.saveUnSeeVideos(cutList, reset);
            }
        }

    }

    /**
     * Returns null for a null or empty input, otherwise the presetType > 0 entries in list order.
     */
    private List<AfVideoInfo> filterPresetVideos(List<AfVideoInfo> videoInfos) {
        List<AfVideoInfo> presetList = null;
        if (videoInfos != null && videoInfos.size() > 0) {
            presetList = new ArrayList<>();
            for (int i = 0; i < videoInfos.size(); i++) {
                AfVideoInfo video = videoInfos.get(i);
                if (video.presetType > 0) {
                    presetList.add(video);
                }
            }
        }
        return presetList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming posts a one-page advance through the throttled flip, and re-adds the layout
        // listener that onPause removes.
        scrollToNextVideoPost();

        if (rootView != null) {
            rootView.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    private void scrollToNextVideoPost() {
        if (viewPager != null) {
            viewPager.post(() -> scrollToNextVideo());
        }
    }

    private void restoreViewPagerScroll() {
        // Undoes any vertical offset left on the pager and turns user swiping back on.
        if (viewPager != null && viewPager.getScrollY() != 0) {
            viewPager.scrollBy(0, -viewPager.getScrollY());
            viewPager.setUserInputEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rootView != null) {
            rootView.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isVisibleToUser) {
        super.onMultiWindowModeChanged(isVisibleToUser);

        // Multi-window and picture-in-picture changes post the same throttled one-page advance.
        scrollToNextVideoPost();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isVisibleToUser) {
        super.onPictureInPictureModeChanged(isVisibleToUser);
        scrollToNextVideoPost();

    }

    /**
     * Runs on the "Lannetro:saveUnSee" thread, not the main thread. Exposure is reported only once
     * pageStartTime is set and at least 15 s have passed since it.
     */
    private boolean handleUnseenMessage(Message msg) {
        // Returning true for both known types consumes them; other messages return false so the
        // Handler's own handling runs.
        switch (msg.what) {
            case HANDLER_MSG_SAVE_UNSEEN:
                preloadVideos(false);
                return true;

            case HANDLER_MSG_REPORT_EXPOSURE:

                // The time check is repeated here because the message may be sent with a 0 ms
                // delay before the page has been visible.
                if (pageStartTime > 0 && SystemClock.elapsedRealtime() - pageStartTime >= 15000L) {
                    reportExposure(currentPosition);
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Runs on the background thread. It does nothing outside the popular feed, when the local
     * popular type is 6, without a video at that position, or without network; otherwise the video
     * goes to the trending-guide handling.
     */
    private void reportExposure(int pos) {
        if (pageType != TYPE_POPULAR) {
            return;
        }
        if (HttpTimeOutConfig.getInstance().getLocalPopularType() == 6) {
            return;
        }
        if (adapter == null) {
            return;
        }
        AfVideoInfo videoInfo = adapter.getVideoAt(pos);
        if (videoInfo == null) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            return;
        }
        if (playViewModel != null) {

            playViewModel.handleTrendingGuide(videoInfo);
        }
    }

    /**
     * Debounces the unseen save: each call drops the pending message and waits 100 ms, so a quick
     * run of swipes saves once after the last one. The thread is created again if none exists.
     */
    private void startUnseenTimer() {
        if (pageType != TYPE_POPULAR) {
            return;
        }
        if (unseenThread == null) {
            unseenThread = new HandlerThread("Lannetro:saveUnSee");
            unseenThread.start();
        }
        if (unseenHandler == null) {
            unseenHandler = new Handler(unseenThread.getLooper(), msg -> handleUnseenMessage(msg));
        }
        unseenHandler.removeMessages(HANDLER_MSG_SAVE_UNSEEN);
        unseenHandler.sendEmptyMessageDelayed(HANDLER_MSG_SAVE_UNSEEN, 100L);
    }

    private void onPositionSelected(Integer position) {

    }

    private void onPageChanged() {

    }

    @Override
    protected PlayPresenter createPresenter() {
        return new PlayPresenter();
    }

    @Override
    protected boolean shouldShowLoading() {

        // The base fragment's loading UI is turned off; this fragment uses its own loading views.
        return false;
    }

    @Override
    public void refreshPage() {
        super.refreshPage();

    }

    @Override
    public String getClsName() {
        return tag;
    }

    @Override
    public void onRefresh() {
        // Without network, it shows a toast, resets load flags and stops the indicator without
        // posting BackgroundEvent(false).
        if (!NetworkUtils2.checkNetwork(VshowApplication.getInstance())) {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
            resetPlayState();
            if (swipeRefreshLayout != null) {
                setRefreshing(false, false);
            }

            return;

        }

        // A manual or automatic refresh cancels any pending retry and starts the retry count over.
        retryHandler.removeCallbacks(retryRunnable);
        retryCount.set(0);

        if (isLoading) {

            return;
        }
        isLoadingData = true;

        BaseFeedViewModel viewModel = listViewModel;
        if (viewModel != null) {
            // The popular feed passes its error-free list and maxPlayedPosition to the view model
            // and sets pendingInitialSelection so the next selection is tagged. Other pages simply
            // retry.
            if (pageType == TYPE_POPULAR) {
                pendingInitialSelection = true;
                viewModel.onPreloadedVideos(adapter == null ? null : adapter.getVideosWithoutError(), maxPlayedPosition);
            } else {
                viewModel.onRetry();
            }
        }
    }

    public AfVideoInfo getVideoInfo(int pos) {
        if (adapter != null) {
            return adapter.getVideoAt(pos);
        }
        return null;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread. A muted flag passes through
     * to the play view model.
     */
    public void onEventMainThread(MuteFlag mute) {
        if (mute != null && mute.isMuted()) {
            if (playViewModel != null) {
                playViewModel.postObject();
            }
        }
    }

    private AfVideoInfo getVideoInfoAt(int pos) {
        return adapter == null ? null : adapter.getVideoAt(pos);
    }

    /**
     * Empty strings and a null notification are left out of the bundle. pageHashCode is stored so
     * getPageSourceId stays stable for this page.
     */
    public static PlayVideoListFragment newInstance(int source, String sourceForVideos, String resourecebvideoid,
                                                    PermanentNotification notification,
                                                    int pageHashCode) {

        PlayVideoListFragment fragment = new PlayVideoListFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(sourceForVideos)) {
            args.putString("source_for_videos", sourceForVideos);
        }
        if (!TextUtils.isEmpty(resourecebvideoid)) {
            args.putString("resourecebvideoid", resourecebvideoid);
        }
        if (notification != null) {
            args.putSerializable("permanent_data", notification);
        }
        args.putInt("pageType", source);
        args.putInt("pageHashCode", pageHashCode);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the loading-mode flag is set. With no "pageHashCode" argument, the page id falls back
     * to hashCode().
     */
    public static PlayVideoListFragment newLoadingInstance(boolean loadingTypeTwoPoint) {
        PlayVideoListFragment fragment = new PlayVideoListFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_loading_type_two_point", loadingTypeTwoPoint);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Storing 2 makes a recreated fragment start in the restored state, which onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("KEY_USED_RESTORE", 2);
    }

    /**
     * Any non-null EmptyProfile, including the ones this class posts, hides the touch guide.
     */
    public void onEventMainThread(EmptyProfile ep) {
        if (ep == null) {
            return;
        }
        hideTouchGuide();
    }

    /**
     * A share-info event closes both the share dialog and the comment sheet if they exist.
     */
    public void onEventMainThread(ShareInfoEvent ac) {
        if (ac == null) {
            return;
        }
        if (shareDialogHelper != null) {
            shareDialogHelper.dismissDialog();
        }
        if (commentDialogHelper != null) {
            commentDialogHelper.dismissBottomSheet();
        }

    }

    /**
     * For each video by the user in the event, a relation tag of 1 or 2 becomes 0 on a follow
     * request and is left unchanged on an unfollow request. Other tag values and other users are
     * skipped.
     */
    public void onEventMainThread(MeChangeInfo meChangeInfo) {
        if (meChangeInfo == null || !meChangeInfo.hasReqType() || adapter == null) {
            return;
        }
        List<AfVideoInfo> videos = adapter.getVideos();
        if (videos == null) {
            return;
        }
        for (AfVideoInfo video : videos) {
            if (video == null || video.mUserinfo == null || TextUtils.isEmpty(video.mUserinfo.userid)
                    || TextUtils.isEmpty(meChangeInfo.getUserId())
                    || !meChangeInfo.getUserId().equals(video.mUserinfo.userid)) {
                continue;
            }

            LogUtils.infoWithTag(tag, "onEventMainThread follow status:" + meChangeInfo.isUnfollowRequest() + " user_id:" + video.mUserinfo.userid);
            if (video.relationTag != 1 && video.relationTag != 2) {
                continue;
            }
            if (meChangeInfo.isUnfollowRequest()) {
                continue;
            }
            video.relationTag = 0;
        }
    }
}
