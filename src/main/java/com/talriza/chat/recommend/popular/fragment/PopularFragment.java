/*
 * Shows a two-column staggered feed of popular videos, driven by a presenter whose callbacks may
 * arrive on any thread and are moved onto the main thread before they touch views. onDataInit must
 * run first: it builds the list, the exposure tracking and the adapter that every later callback
 * uses, then asks the presenter for the initial list, which comes back through onListLoaded.
 * Paging state is shared between pageIndex and mPageAdvanced: refresh resets to page 0, load-more
 * and FeedRequest events step forward, and a failed request steps back. Around the list it manages
 * a lazily inflated network banner and settings dialog, exposure logging, a login prompt on
 * resume, and a one-time swipe guide that pairs a Lottie animation with simulated drags. EventBus
 * delivery is active from onCreate until onDestroy.
 */
package com.talriza.chat.recommend.popular.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.FacebookSdk;
import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.data.bean.PopularReqInfo;
import com.talriza.chat.exposure.ExposureCallback;
import com.talriza.chat.exposure.ExposureLogHelper;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.main.tab.ab.bean.HomePopularAb;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.recommend.popular.protocol.impl.PopularPresenter;
import com.talriza.chat.ui.activity.LocalVideoManager;
import com.talriza.chat.ui.activity.home.StaggeredGridItemDecoration;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.SelectedContentLabelGroup;
import com.talriza.chat.ui.customview.GuideMaskingView;
import com.talriza.chat.ui.customview.RecyclerFlingScroller;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.ui.network.NetworkConnectionLiteView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.ConfirmDialog;
import com.talriza.chat.utils.PopularVideoCache;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.comment.HomeGridAdapter;
import app.comment2.ContentListener;
import app.data.model.EmptyPlayback;
import app.data.model.FeedRequest;
import app.norvolin.ShareConfig;
import app.recycler.PopularItem;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;
import de.greenrobot.event.EventBus;
import executor.AppExecutors;
import login.LoginLauncher;
import app.base.page.BasePresenterFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the presenter's view callback and the list's refresh and load-more listener, so
 * initAdapter can pass the fragment itself to recyclerView.setLoadingListener.
 */
public class PopularFragment extends BasePresenterFragment<ContentListener, PopularPresenter> implements ContentListener , SwipeRefreshLayout.OnRefreshListener, AfRecyclerView.LoadingListener {
    private View rootView;
    private NetworkConnectionLiteView mNetWorkView;
    private AfRecyclerView recyclerView;
    private HomeGridAdapter adapter;
    /**
     * Page most recently requested. Page 0 is the first page: its result clears the adapter,
     * flushes exposure logs and refreshes the cache. initAdapter may already start this at 1.
     */
    private int pageIndex = 0;
    /**
     * True only between a forward step by onLoadMore or a FeedRequest event and that request's
     * outcome. handleLoadError uses it to undo the step, so a failed page is requested again next
     * time.
     */
    private boolean mPageAdvanced = false;
    private List<Object> dataList = new ArrayList<>();
    private GuideMaskingView guideMaskingView;
    private LoadingAnimView loadingAnim;
    private SelectedContentLabelGroup mLabelGroup = null;
    /**
     * Set only by the no-network retry click. When that refresh fails with -99, a settings dialog
     * opens. Every result and every error clears it.
     */
    private boolean mNeedTryDailog = false;
    private StaggeredGridLayoutManager layoutManager;
    private ViewStub mSwipeGuideStub; //滑动指导引导
    private LottieAnimationView mSwipeGuideAnimView; // 滑动指导引导
    private RecyclerFlingScroller mSwipeGuideView; // 滑动指导，模拟滑动操作
    /**
     * Set by the stub's inflate listener. A ViewStub can be inflated only once, so showSwipeGuide
     * checks this before inflating.
     */
    private boolean mSwipeGuiFlag;
    private MainTabActivity mainTabActivity;

    private ExposureScrollListener mExposureScrollListener;
    private ExposureLogHelper mExposureLogHelper;

    /**
     * Message 10 runs an exposure check on the items currently on screen. It is queued after a
     * first page arrives and on resume, so items that are visible without any scrolling still get
     * logged.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (mExposureScrollListener != null && recyclerView != null) {
                        mExposureScrollListener.checkExposure(recyclerView);
                    }
                    break;
                default: break;
            }
        }
    };

    /**
     * Stops the Lottie guide and the simulated scroller. Setting mSwipeGuideView to null also
     * makes startSwipeAnim and any pending drag callbacks return early, which ends the chain.
     * Finally the guide is persisted as shown.
     */
    private void releaseSwipeGuide() {
        if (mSwipeGuideAnimView != null) {
            mSwipeGuideAnimView.pauseAnimation();
            mSwipeGuideAnimView.cancelAnimation();
            mSwipeGuideStub.setVisibility(View.GONE);
        }
        if (mSwipeGuideView != null) {
            mSwipeGuideView.stop();
            mSwipeGuideView = null;
        }
        AppPreferences.getInstance().setSwipeGuideShown();
    }

    /**
     * getChildAt(1) is the second attached child view, not adapter position 1. If it is a video
     * holder with its own guide animation, that animation is cancelled and hidden so it does not
     * play at the same time as the swipe guide.
     */
    private void stopChildGuideAnim() {

        View child = recyclerView.getChildAt(1);

        if (null != child) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof HomeGridAdapter.VideoViewHolder) {
                if (((HomeGridAdapter.VideoViewHolder) holder).guideStub != null
                        && ((HomeGridAdapter.VideoViewHolder) holder).guideAnimation != null) {
                    ((HomeGridAdapter.VideoViewHolder) holder).guideAnimation.pauseAnimation();
                    ((HomeGridAdapter.VideoViewHolder) holder).guideAnimation.cancelAnimation();
                    ((HomeGridAdapter.VideoViewHolder) holder).guideStub.setVisibility(View.GONE);
                }
            }
        }
    }


    private void onGuideClick(View v) {
        releaseSwipeGuide();
    }

    private void onGuideAnimClick(View v) {
        releaseSwipeGuide();
    }

    private void onNoNetworkRetry(View view) {
        StatisticsManager.reportItemType(100156, "no_network");
        // Set before onRefresh so that a -99 failure from this retry also opens the network
        // settings dialog in handleLoadError.
        mNeedTryDailog = true;
        onRefresh();
        showLoadingAnim();
    }

    private void onCloseNetworkClick(View view) {
        StatisticsManager.reportItemType(100156, "close_network");

        final Context context = getContext();
        String strNet = NetworkTypeUtils.getNetworkType(context);
        // System settings open only when the reported network type is "none". Any other type just
        // records the click.
        if (TextUtils.equals(strNet, "none")) {
            StatisticsManager.reportSimpleLaunch(100081);
            CommonUtils.openSettings(context);
        }
    }

    /**
     * Logs an exposure only when the adapter item at index is an AfVideoInfo and the item view
     * carries a tag. The helper supplies the item's existing exposure tag.
     */
    private void reportExposure(int index, View view) {
        if (adapter == null) {
            return;
        }

        Object data = adapter.getItem(index);
        if (!(data instanceof AfVideoInfo)) {
            return;
        }
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        String tagStr = tag.toString();
        AfVideoInfo info = (AfVideoInfo) data;
        String vid = info.vid;
        String exposureTag = mExposureLogHelper.getExposureTag(info);

        if (TextUtils.isEmpty(exposureTag)) {
            // When there is no tag yet, one is built from vid, current millis and index, for
            // example "v1_<millis>_3" for index 3. It is stored on both the info and the view, so
            // later exposures of the same item reuse it.
            exposureTag = info.vid + "_" + System.currentTimeMillis() + "_" + index;
            info.exposure_tag = exposureTag;
            view.setTag(exposureTag);
        }
        mExposureLogHelper.addExposure(exposureTag, info);
    }

    private void initExposure() {
        mExposureScrollListener = new ExposureScrollListener(0.6f, new ExposureCallback() {
            // Cancelled exposures are ignored. Only newly exposed positions are reported.
            public void onExposureCanceled(List<Integer> cancelExposures, List<View> cancelHolders) {

            }

            @Override
            public void onItemExposed(int pos, View holder) {
                reportExposure(pos, holder);
            }
        }, false);

        // The listener needs recyclerView, so this runs from initViews after the view lookup. The
        // helper created next must exist before initAdapter, which hands it to the adapter.
        recyclerView.addOnScrollListener(mExposureScrollListener);
        mExposureLogHelper = new ExposureLogHelper();
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycle_view);
        // Two vertical spans. An IndexOutOfBoundsException thrown during layout is printed and
        // swallowed, so a layout pass against changed data does not crash the page.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StaggeredGridItemDecoration(getContext(), 5));
        // A null item animator means appends and clears redraw at once, with no change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // findFirstCompletelyVisibleItemPositions fills one slot per span, so with two
                // spans into[2] stays 0. When scrolling stops and either span's first fully
                // visible item is position 1, span assignments are invalidated so the grid re-lays
                // out its columns.
                int[] into = new int[3];
                layoutManager.findFirstCompletelyVisibleItemPositions(into);

                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        (into[0] == 1 || into[1] == 1 || into[2] == 1)) {
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });
        recyclerView.setDeviation(9);
        guideMaskingView = rootView.findViewById(R.id.guide_masking);
        loadingAnim = rootView.findViewById(R.id.loading_anim);
        mSwipeGuideStub = rootView.findViewById(R.id.swipe_guide_stub);

        initExposure();

        // Posted so the offline check runs after the view is attached. When offline, it shows the
        // banner and asks for connectivity.
        rootView.post(() -> retryIfNoNetwork());

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        recyclerView.setLoadingMoreProgressStyle(-2);
        recyclerView.setLoadMoreEnabled(true);
    }

    /**
     * Holds the backup list that loadLocalVideos reads. It keeps its earlier value when the local
     * list is empty.
     */
    List<PopularItem> cacheVideos;


    private void retryIfNoNetwork() {
        // The rootView check guards showNetworkError, which looks up its ViewStub inside rootView.
        if (!NetworkUtils2.isNetworkAvailable(FacebookSdk.getApplicationContext())) {
            if (rootView != null) {
                showNetworkError(false);
                requestConnectivity();
            }
        }
    }

    public static PopularFragment newInstance() {
        return new PopularFragment();
    }

    /**
     * Set true by onRefresh and cleared by resetTabInitState after each result, once the host
     * activity is known. setUserVisibleHint reads it.
     */
    private boolean isTabInit = false;
    private void ensureTabOnShow() {
      ensureMainTab();
    }

    /**
     * Caches the host activity on first use. A null activity leaves the field null. A host that is
     * not a MainTabActivity would throw ClassCastException.
     */
    private void ensureMainTab() {
       if(mainTabActivity == null){
           mainTabActivity = (MainTabActivity) getActivity();
       }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the onEventMainThread handlers below. onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected PopularPresenter createPresenter() {
        return new PopularPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.home_popular_layout, container, false);
        return rootView;
    }

    @Override
    protected View createOverlayView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the inflated banner from its parent, so a later view would inflate a fresh one.
        if (null != mNetWorkView) {
            ViewGroup parent = (ViewGroup) mNetWorkView.getParent();
            parent.removeView(mNetWorkView);
            mNetWorkView = null;
        }
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on a background executor from onListLoaded. It reads LocalVideoManager's static list,
     * constructing a manager first when that list is still null.
     */
    private void loadLocalVideos() {
        if (LocalVideoManager.videoList == null) {
            LocalVideoManager local = new LocalVideoManager(getContext());
        }
        List<AfVideoInfo> localList = LocalVideoManager.videoList;
        if (localList != null) {
            if (localList.size() > 0) {
                // A non-empty local list is saved as the backup and read back as PopularItems,
                // which are shown through onItemsLoaded. Off the main thread, onItemsLoaded posts
                // that work to the main thread.
                PopularVideoCache.savePopularVideosBackup(LocalVideoManager.videoList);
                cacheVideos = PopularVideoCache.getPopularVideosBackup();
            }
        }
        if (cacheVideos != null && cacheVideos.size() > 0) {
            onItemsLoaded(cacheVideos, null);
        }
        // A page is still requested from the presenter, and the loading animation is started on
        // the main thread because this method is not running there.
        presenter.loadPopular(pageIndex, true, false, mLabelGroup);
        runOnMainThread(() -> showLoadingAnim());
    }

    @Override
    public void onDataInit() {
        // The order matters: initViews creates mExposureLogHelper, and initAdapter passes it into
        // the adapter.
        initViews(rootView);
        initAdapter();
    }

    /**
     * get data, video list or listener
     */
    @Override
    public void onItemsLoaded(List<PopularItem> list, Object obj) {
        // On the first page, pending exposure logs are flushed and a check is queued 10 ms later,
        // so the fresh items on screen are counted.
        if (mExposureLogHelper != null && pageIndex == 0) {
            mExposureLogHelper.flush();
            mUiHandler.sendEmptyMessageDelayed(10, 10L);
        }

        // Presenter callbacks may arrive on a worker thread. Only the main thread may touch views,
        // so other threads post the same work to it.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            handleVideoResult(list, obj);
        } else {
            runOnMainThread(() -> onVideosLoadedMain(list, obj));
        }
    }

    private void onVideosLoadedMain(List list, Object obj) {
        handleVideoResult(list, obj);
    }

    @Override
    public void onFailure(int errcode, String msg, int retType) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            handleLoadError(errcode, msg, retType);
        } else {
            runOnMainThread(() -> onErrorMain(errcode, msg, retType));
        }
    }

    private void onErrorMain(int errcode, String msg, int retType) {
        handleLoadError(errcode, msg, retType);
    }

    @Override
    public void onTagsLoaded(List<String> list) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            removeVideos(list);
        } else {
            runOnMainThread(() -> onRemoveVideosMain(list));
        }
    }

    private void onRemoveVideosMain(List list) {
        removeVideos(list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume: a possible login prompt, the banner hidden once the network is back, and
        // the swipe guide scheduled 2.5 s later while it is enabled, not yet shown, and the list
        // has items.
        showLoginDialog();
        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            if (mNetWorkView != null) {
                mNetWorkView.setVisibility(View.GONE);
            }
        }
        // 更新滑动指导动画
        if (AppPreferences.getInstance().needShowSwipeGuide() && !AppPreferences.getInstance().isSwipeGuideShown()) {
            if (adapter.getItemCount() > 0) {
                // 显示动画
                stopChildGuideAnim();
                recyclerView.postDelayed(() -> showSwipeGuide(), 2500);
            }
        }
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        // Invisible fragments do nothing. Otherwise any queued exposure check is replaced with one
        // 300 ms away, so repeated resumes never stack checks.
        if (!isUserVisible()) {
            doNothing();
            return;
        }
        if(mUiHandler != null){
            mUiHandler.removeMessages(10);
            mUiHandler.sendEmptyMessageDelayed(10, 300);
        }

    }


    private void doNothing() {

    }

    /**
     * get orignal data, video list or listener
     */
    @Override
    public void onListLoaded(List<?> list) {
        if (null != list && list.size() > 0) {
            handleVideoResult(list, null);
        }
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance()) && list != null && !list.isEmpty()) {
            showNetworkError(false);
        } else if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            // Online, a page is fetched even when items were just shown. pageIndex may already be
            // 1 here, from initAdapter.
            presenter.loadPopular(pageIndex, true, false, mLabelGroup);
            showLoadingAnim();

        } else if (HttpTimeOutConfig.getInstance().isUsePresetVideoType()) {
            AppExecutors.getInstance().getVsExecutor().submit(() -> loadLocalVideos());
        } else {
            showNetworkError(false);
        }
    }

    /**
     * 展示滑动引导
     */
    private void showSwipeGuide() {
        // Returns when the fragment is not visible to the user. The delayed posts that call this
        // may fire after the user has left.
        if (!isUserVisible()) {
            return;
        }
        // The listener is set before inflate() so that the flag is already true when inflation
        // finishes. Later calls then skip inflation.
        mSwipeGuideStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mSwipeGuiFlag = true;
            }
        });
        if (!mSwipeGuiFlag) {
            View child = mSwipeGuideStub.inflate();

            // The inflated overlay is transparent and dismisses the guide on click.
            child.setBackgroundColor(ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.transparent));
            child.setOnClickListener(this::onGuideClick);

            mSwipeGuideAnimView = child.findViewById(R.id.guide_anim);
            mSwipeGuideAnimView.setAnimation("data_swipe.json");
            TextView title = child.findViewById(R.id.title);
            title.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSwipeGuideAnimView.getLayoutParams();
            // LayoutParams sizes are in pixels: 500 wide by 400 high. The cast requires the
            // animation's parent to be a LinearLayout.
            params.width = 500;
            params.height = 400;
            mSwipeGuideAnimView.setLayoutParams(params);

            mSwipeGuideAnimView.setVisibility(View.VISIBLE);

            // The scroller drives recyclerView with synthetic drags, which startSwipeAnim feeds.
            mSwipeGuideView = new RecyclerFlingScroller(recyclerView, getContext());

            // 循环4次
            mSwipeGuideAnimView.setRepeatCount(4);
            // When the Lottie animation starts, the first simulated swipe (type 0) begins. From
            // then on, startSwipeAnim chains itself.
            mSwipeGuideAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    startSwipeAnim(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // do nothing
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // do nothing
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // do nothing
                }
            });
            mSwipeGuideAnimView.playAnimation();
            mSwipeGuideAnimView.setOnClickListener(this::onGuideAnimClick);
        }
    }

    int animCount = 0;

    /**
     * Type 1 is a 400 ms drag; any other type waits 600 ms, then drags for 733 ms. Both animate 0
     * to -200. Each end posts the opposite type: 165 ms after type 0, 100 ms after type 1. The
     * lock is the fragment instance.
     */
    public synchronized void startSwipeAnim(int type) {
        if (null == mSwipeGuideView) {
            return;
        }

        if (null == recyclerView) {
            return;
        }

        // Counts calls. Call 1 is type 0 and types alternate, so call 10 is type 1, and the end of
        // that call releases the guide.
        animCount++;

        final boolean forward = type == 1;
        final ValueAnimator animator;
        if (forward) {
            animator = ValueAnimator.ofFloat(0f, -200f);
        } else {
            animator = ValueAnimator.ofFloat(0f, -200f);
        }

        if (forward) {
            animator.setDuration(400);
        } else {
            animator.setDuration(733).setStartDelay(600);
        }


        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // last holds the previous animated value, so drag receives only the change. Values 0,
            // -50, -120 give drags of -50 and then -70. last advances only while tracking, so
            // changes made while not tracking add up into the next drag.
            float last = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentMoveV = (float) animation.getAnimatedValue();
                float moveYOffset = currentMoveV - last;

                if (null != mSwipeGuideView && mSwipeGuideView.isTracking()) {
                    mSwipeGuideView.drag(moveYOffset, forward);
                    last = currentMoveV;
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (null != mSwipeGuideView) {
                    // Starting the scroller begins tracking, which the update listener requires
                    // before it drags.
                    mSwipeGuideView.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animCount == 10) {
                    releaseSwipeGuide();
                    return;
                }

                // A null scroller means releaseSwipeGuide already ran, for example from a click,
                // so the chain stops here.
                if (mSwipeGuideView == null) {
                    return;
                }

                if (mSwipeGuideView.isTracking()) {
                    // Ends the current synthetic gesture before the next one is posted.
                    mSwipeGuideView.stop();
                }

                if (!forward) {
                    recyclerView.postDelayed(() -> restartAsOne(), 165);
                } else {
                    recyclerView.postDelayed(() -> restartAsZero(), 100);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // do nothing
            }

            private void restartAsZero() {
                startSwipeAnim(0);
            }

            private void restartAsOne() {
                startSwipeAnim(1);
            }
        });

        animator.start();
    }


    private void handleVideoResult(List<?> list, Object obj) {
        int netSpeed = -3;
        long httpTakeTime = -5;
        // A result, even an empty one, ends the pending step, so a later error cannot roll back a
        // page that already succeeded.
        mNeedTryDailog = false;
        mPageAdvanced = false;
        boolean isBackground = false;
        String tag = "";
        // Speed and timing come only from PopularReqInfo. Otherwise they keep the defaults -3 and
        // -5. The cost report uses the raw list size.
        if (obj instanceof PopularReqInfo) {
            PopularReqInfo reqInfo = (PopularReqInfo) obj;
            isBackground = reqInfo.isBackground;
            netSpeed = reqInfo.netSpeed;
            httpTakeTime = reqInfo.httpTakeTime;
            tag = reqInfo.tag;
            StatisticsManager.getInstance().reportCost(100047, httpTakeTime, 0, list.size() + "", tag);
        }
        stopLoadingAnim();
        List<AfVideoInfo> videos = new ArrayList<>();
        List<Object> data = new ArrayList<>();

        // The first page replaces what is shown instead of adding to it.
        if (pageIndex == 0 && adapter != null && adapter.getItemCount() > 0) {
            adapter.clearAll();
        }
        // Only AfVideoInfo entries are kept. Each is marked with videoFrom "0" and the request's
        // net speed.
        for (Object object : list) {
            if (object instanceof AfVideoInfo) {
                videos.add((AfVideoInfo) object);
                ((AfVideoInfo) object).videoFrom = "0";
                ((AfVideoInfo) object).netSpeed = netSpeed;
            }

        }
        // Only an online first page refreshes the cache: the whole raw list is saved, older cache
        // is cleared, and every video is flagged for download.
        if (pageIndex == 0 && NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            PopularVideoCache.savePopularVideos(list);
            PopularVideoCache.clearOldCache();
            for (int i = 0; i < videos.size(); i++) {
                videos.get(i).needDownload = true;
            }
        }
        Map<String, String> oldVideoInfos = adapter.getVidMap();

        // The adapter's vid map and the new videos go to CommonUtils.filterOutVideos. Only what it
        // returns is appended.
        videos = CommonUtils.filterOutVideos(oldVideoInfos, videos);

        if (videos.size() > 0) {
            adapter.appendVideos(videos);
            if (pageIndex == 0) {
                recyclerView.scrollToPosition(0);
            }

            // For logged-in users, like_flag mirrors like_status: true gives 1 and false gives 0.
            if (AppPreferences.getInstance().isLoggedIn()) {
                for (Object obj1 : videos) {
                    if (obj1 instanceof AfVideoInfo) {
                        ((AfVideoInfo) obj1).like_flag = (((AfVideoInfo) obj1).like_status ? 1 : 0);
                    }
                }
            }
            // Background results are re-posted as a FeedRequest tagged "HomePopular" for other
            // subscribers.
            if (isBackground) {
                FeedRequest feedRequest = new FeedRequest("HomePopular", videos, true);
                EventBus.getDefault().post(feedRequest);
            }
        }

        // The closing steps run even when nothing was appended, so refresh and load-more spinners
        // always end.
        releaseGuideMasking();
        resetTabInitState();
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();
        // Any page succeeding re-enables paging, even after an earlier 110005 turned it off.
        adapter.setHasMoreVideos(true); // 重新设置true，保证还能获取下一页数据
        // 显示滑动指导
        if (AppPreferences.getInstance().needShowSwipeGuide() && !AppPreferences.getInstance().isSwipeGuideShown() && adapter.getItemCount() > 0) {
            recyclerView.postDelayed(() -> showSwipeGuide(), 1000);
        }
    }

    /**
     * 异常处理：such as refresh fail, load more fail
     */
    private void handleLoadError(int errcode, String msg, int retType) {
        stopLoadingAnim();
        if (mPageAdvanced) {
            pageIndex--;
            mPageAdvanced = false;
        }
        if (errcode == 110005) {
            adapter.setHasMoreVideos(false);
            recyclerView.setLoadMoreEnabled(false);
            if (getUserVisibleHint()) {
                ToastUtils2.getInstance().show(getLifecycle(), getActivity(), getString(com.talriza.chat.net.R.string.no_more_data));
            }
        } else if (errcode == 110000) {
            if (getUserVisibleHint()) {
                ToastUtils2.getInstance().show(getLifecycle(), getActivity(), getString(com.talriza.chat.net.R.string.base_token_expired));
            }
            VshowApplication.getInstance().onAppStart();
        } else if (errcode == -99) {
            if (getUserVisibleHint()) {
                if (mNeedTryDailog) {
                    showNetworkSettingsDialog();
                }
                showNetworkError(true);
            }

        } else {
            if (getUserVisibleHint()) {
                ToastUtils2.getInstance().show(getLifecycle(), getActivity(), msg);
            }
        }
        showErrorView(recyclerView, adapter, errcode, msg);
        // Both -99 and -101 ask for connectivity, but only -99 gets the banner handling above.
        if (errcode == -99 || errcode == -101) {
            requestConnectivity();
        }
        recyclerView.completeLoadMore();
        recyclerView.completeRefresh();
        mNeedTryDailog = false;
    }

    /**
     * The error's view part (the toasts are shown above): the list shows its no-network or error
     * default view for a failed request.
     */
    private void showErrorView(AfRecyclerView loader, HomeGridAdapter gridAdapter, int errcode, String msg) {
        if (loader == null || gridAdapter == null) {
            return;
        }
        if (errcode != 0) {
            loader.setDefaultView(errcode == -99);
        }
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * isTabInit is cleared only once the host activity has been found.
     */
    private void resetTabInitState() {
       ensureMainTab();
        if(mainTabActivity != null){
            isTabInit = false;
        }
    }

    /**
     * Once the adapter has items, the fragment drops its masking view reference. When the mask
     * should show but has not yet, it is also recorded as shown.
     */
    private void releaseGuideMasking() {
        if (adapter != null && !adapter.isEmpty() && guideMaskingView != null) {
            if (AppPreferences.getInstance().isGuideMaskShown()) {
                guideMaskingView = null;
            } else if (AppPreferences.getInstance().shouldShowGuideMask()) {
                guideMaskingView = null;
                AppPreferences.getInstance().setGuideMaskShown();
            }
        }
    }

    /**
     * Brought to the front so the animation draws above the list. Nothing happens while it is
     * already visible, so repeated calls do not restart it.
     */
    private void showLoadingAnim() {
        if (loadingAnim != null && loadingAnim.getVisibility() != View.VISIBLE) {
            loadingAnim.bringToFront();
            loadingAnim.playAnimation();
        }
    }

    /**
     * Cancels only a visible animation, so calling this repeatedly is harmless.
     */
    private void stopLoadingAnim() {
        if (loadingAnim != null && loadingAnim.getVisibility() == View.VISIBLE) {
            loadingAnim.cancelAnimation();
        }
    }

    private void showLoginDialog() {
        // The prompt needs all of these: the switch set to 1, a user who is not logged in, no
        // earlier prompt, and more than nine entries in VshowApplication.extras.
        if (AppPreferences.getInstance().getLoginPromptSwitch() == 1 && !AppPreferences.getInstance().isLoggedIn() && !AppPreferences.getInstance().hasShownLoginDialog() && VshowApplication.extras.size() > 9) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            Activity mainActivity = activity;
            // Walks up to the top-level parent activity. A finishing activity cannot show a
            // dialog.
            while (mainActivity.getParent() != null) {
                mainActivity = mainActivity.getParent();
            }
            if (mainActivity.isFinishing()) {
                return;
            }
            //显示登录弹框
            final ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.showWithResId(getActivity(), 0, 2131886835, com.talriza.chat.net.R.string.cancel, com.talriza.chat.net.R.string.confirm, ShareConfig.DIALOG_STYLE, new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onLeft() {
                    dialog.dismiss();
                }

                @Override
                public void onRight() {
                    LoginLauncher.startLikeLoginIfOnline(getActivity(), "confirmlogin");
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Recorded right after showing, whichever button the user picks later.
            AppPreferences.getInstance().markLoginDialogShown();
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
            isTabInit = true;
            stopLoadingAnim();
            recyclerView.completeLoadMore();
            recyclerView.setLoadMoreEnabled(true);
            pageIndex = 0;
            mPageAdvanced = false;
            presenter.loadPopular(pageIndex, false, false, mLabelGroup);
            if (mNetWorkView != null) {
                mNetWorkView.setVisibility(View.GONE);
            }
        } else {
            recyclerView.completeRefresh();
            showNetworkError(false);
        }
    }

    @Override
    public void onRetry() {
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        if (adapter.hasMoreVideos()) {
            if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                pageIndex++;
                mPageAdvanced = true;
                presenter.loadPopular(pageIndex, false, false, mLabelGroup);
            } else {
                ToastUtils2.getInstance().show(getLifecycle(), getActivity(), getString(com.talriza.chat.net.R.string.base_network_unavailable));
                recyclerView.completeLoadMore();
            }
        } else {
            recyclerView.completeLoadMore();
        }
        // 触底停止滑动指导动画
        if (!AppPreferences.getInstance().isSwipeGuideShown()) {
            AppPreferences.getInstance().setSwipeGuideShown();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When hidden, the loading animation is stopped. When visible, the activity is looked up
        // only if it is not yet cached.
        if (isVisibleToUser){
            if(mainTabActivity == null){
                mainTabActivity = (MainTabActivity) getActivity();
                // Both branches reach ensureMainTab: through ensureTabOnShow when a refresh is
                // pending, or through resetTabInitState otherwise.
                if(isTabInit){
                    ensureTabOnShow();
                }else {
                    resetTabInitState();
                }
            }
        }else {
            stopLoadingAnim();
        }
    }

    @Override
    public String getClsName() {
        return "PopularFragment";
    }

    @Override
    public int getPageId() {
        // Page id 1 and the class name above are what BasePresenterFragment receives from these
        // overrides.
        return 1;
    }

    public void onRequestFinished() {
    }

    @Override
    public void onGalasLoaded(GalasInfo galasInfo) {
        // Moves to the main thread, then has CacheManager download the gala assets with the
        // application context.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            sendGalasInfo(galasInfo);
        } else {
            runOnMainThread(() -> onGalasInfoMain(galasInfo));
        }
    }

    private void onGalasInfoMain(GalasInfo info) {
        sendGalasInfo(info);
    }

    private void sendGalasInfo(GalasInfo galasInfo) {
        CacheManager.getInstance().downloadGalasAssets(getContext().getApplicationContext(), galasInfo);
    }

    private void initAdapter() {
        // The adapter is built on the fragment's dataList and the exposure helper from
        // initExposure.
        adapter = new HomeGridAdapter(dataList, getActivity(), "HomePopular", mExposureLogHelper);
        recyclerView.setEmptyView(0, 1, 0);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        HomePopularAb homePopularAb = LocalVideoManager.getPopularAb();
        // A non-empty preset popular list steps pageIndex to 1, so the first network request asks
        // for page 1 instead of 0.
        if (homePopularAb != null && homePopularAb.getPopularList() != null && !homePopularAb.getPopularList().isEmpty()) {
            pageIndex++;
        }
        // The result returns through onListLoaded.
        presenter.loadPopularList(homePopularAb);
    }

    private void showNetworkError(boolean emptyData) {
        // The stub is inflated only once. After that the banner view is reused.
        if (null == mNetWorkView) {
            ViewStub viewStub = rootView.findViewById(R.id.tips_layout);
            viewStub.inflate();
            mNetWorkView = rootView.findViewById(R.id.networkviw);
        }
        // The banner shows only over a non-empty list. An empty list hides it and leaves the
        // list's default view visible.
        if (adapter != null && adapter.getItemCount() > 0) {
            mNetWorkView.setVisibility(View.VISIBLE);
            StatisticsManager.reportItemType(100154, emptyData ? "no_network" : "close_network");
        } else {
            mNetWorkView.setVisibility(View.GONE);
        }
        // Both cases set the same text and differ only in the click action: true retries the
        // refresh, false opens settings when offline.
        if (emptyData) {
            mNetWorkView.setText(R.string.yb_err_net);
            if (null != mNetWorkView.getTipsView()) {
                mNetWorkView.setmOnClickListener(this::onNoNetworkRetry);
            }
        } else {
            mNetWorkView.setText(R.string.yb_err_net);
            if (null != mNetWorkView.getTipsView()) {
                mNetWorkView.setmOnClickListener(this::onCloseNetworkClick);
            }
        }
    }

    private void showNetworkSettingsDialog() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        // Each button records which choice was made. The right button also opens system settings
        // for this activity.
        dialog.showWithResId(activity, 0, 2131886374, com.talriza.chat.net.R.string.cancel, R.string.seting, ShareConfig.DIALOG_STYLE, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onLeft() {
                StatisticsManager.reportItemType(100157, "cancel");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRight() {
                StatisticsManager.reportItemType(100157, "go_on");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                CommonUtils.openSettings(activity);
            }
        });
        dialog.show();
        StatisticsManager.reportSimpleLaunch(100155);
    }

    /**
     * Forwards the strings to adapter.markLiked. Before initAdapter runs, the adapter is null and
     * nothing happens.
     */
    private void removeVideos(List<String> list) {
        if (adapter != null) {
            adapter.markLiked(list);
        }
    }

    public void onEventMainThread(EmptyPlayback emptyPlayback) {
        // When an EmptyPlayback event arrives while the guide has not been shown and the list has
        // items, the guide is scheduled 3 s later.
        if (emptyPlayback != null) {
            if (!AppPreferences.getInstance().isSwipeGuideShown()) {
                if (adapter != null && adapter.getItemCount() > 0) {
                    recyclerView.postDelayed(() -> showSwipeGuide(), 3000);
                }
            }
        }
    }


    public void onEventMainThread(FeedRequest feedrequest) {
        if (feedrequest != null) {
            // The first type fetches the next page for this feed. It records the step for rollback
            // and passes true as the third loadPopular argument, unlike the other calls.
            if (feedrequest.isTypeOneFor("HomePopular")) {
                if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                    pageIndex++;
                    mPageAdvanced = true;
                    presenter.loadPopular(pageIndex, false, true, mLabelGroup);
                }
            } else if (feedrequest.isTypeThreeFor("HomePopular")) {
                // The third type scrolls to the position the adapter resolves for the given info
                // and index.
                int index = adapter.indexOfVideo(feedrequest.getInfo(), feedrequest.getIndex());
                recyclerView.scrollToPosition(index);
            } else if (feedrequest.isTypeFour()) {
                // The fourth type applies to any feed and redraws every item.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


}
