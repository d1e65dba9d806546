/*
 * A RecyclerView that wraps the caller's adapter so that position 0 holds a pull-to-refresh header
 * and, while load-more is on, the last position holds a load-more footer. When the wrapped adapter
 * has no items, the slot at position 0 instead shows a network-error view, an empty view or a
 * full-screen loading view, chosen from flags that the public setters change. Touch handling drags
 * the header and fires LoadingListener.onRefresh on release, and scroll-state changes fire
 * onLoadMore near the end of the list. Each state change ends in a full rebind through the shared
 * DataObserver.
 */
package com.talriza.chat.ui.customview.afrecyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.aliyun.common.utils.DensityUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.tn.lib.view.DefaultView;
import com.talriza.chat.R;
import com.talriza.chat.recommend.following.widget.ScreenAdapterLayout;
import com.talriza.chat.ui.network.NetworkConnectionErrorView;

import logging.Logger;
import app.util2.AndroidUtils;
import app.base.page.RefreshLoadMoreView;

public class AfRecyclerView extends RecyclerView implements RefreshLoadMoreView {
    private final String tag = this.getClass().getSimpleName();
    private WrapperAdapter wrapperAdapter;

    /**
     * Set when onLoadMore fires and cleared by completeLoadMore or setNoMore, so the scroll
     * handler cannot fire a second load while one is pending.
     */
    private boolean loadingMore = false;//是否正在loadingmore
    private boolean noMore = false;//是否每页加载全
    private boolean segmentLoad = true;//分段加载
    private int refreshProgressStyle = -3;
    private int loadingMoreProgressStyle = -3;
    private int loadingProgressStyle = -3;

    /**
     * -1 marks that no touch position is stored yet, so the next event sets it before any delta is
     * taken.
     */
    private float lastRawY = -1;    //原始坐标

    private View loadMoreFooter;  //底部加载更多
    private AfLoadingFooter loadingFooter; //全屏loading
    View customEmptyView;  //自定义空白界面
    int emptyViewResId = 0;   //空白界面xml id
    int emptyViewMargin = 0;    //空白界面bottom外边距
    private AfRefreshHeader refreshHeader;
    private boolean refreshEnabled = true;  //顶部下拉刷新
    private boolean loadMoreEnabled = true; //底部加载更多开关
    private boolean emptyViewEnabled = false;  //空白界面是否显示
    private boolean loadingViewEnabled = false;  //全屏loading开关
    private boolean networkAvailable = true;   //网络是否可用
    private boolean hasCustomDefaultView = false;
    private View customDefaultView = null;
    private int errorViewStyle = 2;
    private String emptyText = null;
    private LoadingListener loadingListener;

    /**
     * Registered on the inner adapter in setAdapter; every state setter also calls its onChanged
     * directly to force a rebind of the special rows.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new DataObserver();


    private int deviation; //默认为0，即到底为底部时调用加载更多。

    private AfBarStateChangeListener.State appBarState = AfBarStateChangeListener.State.EXPANDED;//appbar 状态
    private AppBarLayout appBarLayoutForState;
    private AfBarStateChangeListener appBarStateListener;
    public static final int TYPE_CUSTOM_BANNER = 110000;  //自定义title类型
    public static final int TYPE_CUSTOM_EMPTY = 110001;  //自定义空白界面类型
    private int emptyViewHeight = -1;  //空白界面高度
    private int emptyViewType = 0;   //空白界面类型：连接错误、Empty
    private int loadingViewHeight = -1;  //loading界面高度


    public AfRecyclerView(Context context) {
        this(context, null);
    }

    public AfRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 缺省自定义属性emptyText
     */
    public AfRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only styleable index 0 is read, into emptyText, which later becomes the network-error
        // view's text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AfRecyclerView, defStyle, 0);
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == 0) {
                emptyText = a.getString(attr);
            }
        }
        a.recycle();
        // refreshEnabled is still at its initial true here, so a header is always created; the
        // later null checks on refreshHeader only matter after setRefreshHeader(null).
        if (refreshEnabled) {
            refreshHeader = new AfRefreshHeader(getContext());
            refreshHeader.setProgressStyle(refreshProgressStyle);
        }

        AfLoadingMoreFooter footView = new AfLoadingMoreFooter(getContext());
        footView.setProgressStyle(loadingMoreProgressStyle);
        loadMoreFooter = footView;
        loadMoreFooter.setVisibility(GONE);
        loadingFooter = new AfLoadingFooter(getContext());
        // loadingViewHeight is still -1 at this point, which is the value of MATCH_PARENT;
        // updateLoadingViewHeight can change it later.
        loadingFooter.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingViewHeight));
        loadingFooter.setProgressStyle(loadingProgressStyle);
        if (!loadingViewEnabled) {
            loadingFooter.setVisibility(GONE);
        }
        RecyclerView.ItemAnimator animator = getItemAnimator();
        // Change animations are turned off so the frequent full rebinds of header, footer and
        // default views do not cross-fade.
        if (animator != null) {
            if (animator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
                ((androidx.recyclerview.widget.SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            } else {
                animator.setChangeDuration(0);
            }
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The adapter must not be null, since it is dereferenced below; with a GridLayoutManager,
        // the layout manager must already be set so WrapperAdapter.onAttachedToRecyclerView can
        // install its span lookup.
        wrapperAdapter = new WrapperAdapter(adapter);

        super.setAdapter(wrapperAdapter);
        // Inner-adapter changes reach dataObserver, and onChanged is then called once so the
        // special rows match the current flags from the start.
        adapter.registerAdapterDataObserver(dataObserver);
        dataObserver.onChanged();
    }

    /**
     * 设置空列表view
     */
    @Override
    public void setDefaultView(View view) {
        // Makes getItemViewType pick the custom default-view type instead of the network-error
        // type when the network is marked unavailable.
        hasCustomDefaultView = true;
        customDefaultView = view;

    }

    /**
     * Both one-argument overloads use style 1 and no bottom margin.
     */
    public void setEmptyView(int resId) {
        setEmptyView(resId, 1, 0);
    }

    public void setEmptyView(View view) {
        setEmptyView(view, 1, 0);
    }

    /**
     * The view instance is kept and handed back by getEmptyView each time, so it must not still be
     * attached when a new empty-view holder is created.
     */
    public void setEmptyView(View view, int style, int margin) {
        customEmptyView = view;
        emptyViewMargin = margin;
        errorViewStyle = style;
    }

    public void setEmptyView(int resId, int style, int margin) {
        emptyViewResId = resId;
        emptyViewMargin = margin;
        errorViewStyle = style;
    }

    /**
     * 获取空页面，优先返回设置的customEmptyView,其次返回emptyViewResId布局,缺省返回默认的空白布局
     * 并且赋予状态对应的LayoutParams
     */
    public View getEmptyView() {
        View view;
        if (customEmptyView != null) {
            view = customEmptyView;
            applyLayoutParams(view);
            return customEmptyView;
        }
        // With no layout given, a fixed layout id is stored so later calls inflate the same
        // layout.
        if (emptyViewResId == 0) {
            emptyViewResId = 2131558691;
        }

        // A fresh view is inflated on each call, unlike the customEmptyView branch, which reuses
        // one instance.
        view = View.inflate(getContext(), emptyViewResId, null);
        applyLayoutParams(view);
        return view;
    }

    /**
     * 自定义EmptyView对应的 LayoutParams布局
     */
    private void applyLayoutParams(View view) {
        ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A positive margin takes priority and leaves the height at MATCH_PARENT; otherwise the
        // height is set explicitly by one of the two branches below.
        if (emptyViewMargin > 0) {
            params.setMargins(0, 0, 0, DensityUtil.dip2px(getContext(), emptyViewMargin));
        } else if (emptyViewHeight > 0) {
            // Needs an Activity context because of the cast. Available height is content height
            // minus 80 dp, minus 50 dp, minus the status bar; for example 1000 px available with
            // emptyViewHeight 1250 gives a scale of 0.8 on a ScreenAdapterLayout.
            params.height = AndroidUtils.getContentHeight((Activity) getContext()) - AndroidUtils.dpToPxInt(getContext(), 80) - AndroidUtils.dpToPxInt(getContext(), 50) - AndroidUtils.getStatusBarHeight(getContext());
            if (emptyViewHeight > params.height && view instanceof ScreenAdapterLayout) {
                float scale = params.height * 1.0f / emptyViewHeight;
                ((ScreenAdapterLayout) view).setScale(scale, scale);
            }
        } else {
            // Subtracts 80 pixels from this list's measured height; before the first measure that
            // height is 0, which gives a negative value.
            params.height = getMeasuredHeight() - 80;
        }

        view.setLayoutParams(params);
    }

    private View getNetworkErrorView() {
        final NetworkConnectionErrorView errorView = new NetworkConnectionErrorView(getContext());
        errorView.setViewStyle(errorViewStyle);

        ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (emptyViewMargin > 0) {
            params.setMargins(0, 0, 0, DensityUtil.dip2px(getContext(), emptyViewMargin));
        } else {
            // Fills the list height minus the footer height, so both fit on screen together.
            params.height = getMeasuredHeight() - loadMoreFooter.getMeasuredHeight();
        }
        if (emptyText != null) {
            errorView.setText(emptyText);
        }
        if (loadingListener != null) {
            // The retry callback is wired only if a listener was set before this view was built;
            // because the holder is not recyclable, a later rebuild picks up a listener added
            // afterwards.
            errorView.setLoadingListener(() -> retryLoad());
        }
        errorView.setLayoutParams(params);
        // A positive emptyViewType is OR-ed into the style bits; for example style 2 with type 1
        // gives 3.
        if (emptyViewType > 0) {
            errorView.setEmptyViewEnable(true);
            errorView.setViewStyle(errorViewStyle | emptyViewType);
        } else {
            errorView.setEmptyViewEnable(false);
            errorView.setViewStyle(errorViewStyle);
        }
        return errorView;
    }

    private View getNetworkErrorViewWhite() {
        // Returns the same instance each time, so onCreateViewHolder throws if it is still
        // attached from an earlier holder.
        if (customDefaultView != null)
            return customDefaultView;
        return new DefaultView(getContext());
    }

    private void retryLoad() {
        // Marking the network available rebinds slot 0 away from the error view before the refresh
        // starts.
        setNetworkAvailable(true);
        if (refreshEnabled) {
            // This path shows the header and calls onRefresh only when a listener is set; the else
            // branch needs loadingListener to be non-null.
            setRefreshing(true);
        } else {
            loadingListener.onRefresh();
        }
    }

    public void hideNoUse(boolean hide) {
        if (loadMoreFooter instanceof AfLoadingMoreFooter) {
            ((AfLoadingMoreFooter) loadMoreFooter).hideLoadMoreText(hide);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent parent = getParent();
        // Walks up all ancestors, not only the direct parent, to find the nearest
        // CoordinatorLayout.
        while (parent != null && !(parent instanceof CoordinatorLayout)) {
            parent = parent.getParent();
        }
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parent;
            AppBarLayout appBarLayout = null;
            // Scans children from last to first and keeps the first AppBarLayout found.
            for (int i = coordinatorLayout.getChildCount() - 1; i >= 0; i--) {
                View child = coordinatorLayout.getChildAt(i);
                if (child instanceof AppBarLayout) {
                    appBarLayout = (AppBarLayout) child;
                    break;
                }
            }
            if (appBarLayout != null) {
                appBarLayoutForState = appBarLayout;
                appBarStateListener = new AfBarStateChangeListener() {
                    @Override
                    public void onStateChanged(AppBarLayout appBarLayout, State state) {
                        // The stored state gates pull-to-refresh in onTouchEvent, which only drags
                        // the header while the bar is EXPANDED.
                        appBarState = state;
                    }
                };
                appBarLayout.addOnOffsetChangedListener(appBarStateListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (appBarLayoutForState != null) {
            // Removing the listener lets the app bar drop its reference to this view;
            // onAttachedToWindow adds a new one when the view is reattached.
            appBarLayoutForState.removeOnOffsetChangedListener(appBarStateListener);
            appBarLayoutForState = null;
            appBarStateListener = null;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // SETTLING is accepted only when deviation is positive, so with a lead distance loading
        // can start while a fling is still moving.
        if (((state == SCROLL_STATE_IDLE || (deviation > 0 && state == SCROLL_STATE_SETTLING)))
                && loadingListener != null && !loadingMore && (loadMoreEnabled || refreshEnabled)) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            int lastVisibleItemPosition;
            if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
                // For staggered grids the highest last-visible position over all spans is used.
                lastVisibleItemPosition = findMax(into);
            } else if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else {
                return;
            }
            // Counts include the header and footer: with 20 inner items and load-more on,
            // getItemCount is 22, so deviation 0 needs last visible ≥ 21 and deviation 3 needs ≥
            // 18. When segmentLoad is false, the list must also hold more items than are laid out.
            // Header state must be below 2, the state setRefreshing uses.
            if (layoutManager.getChildCount() > 0
                    && lastVisibleItemPosition >= layoutManager.getItemCount() - 1 - deviation
                    && (segmentLoad || layoutManager.getItemCount() > layoutManager.getChildCount())
                    && !noMore && refreshHeader.getState() < 2) {
                loadingMore = true;
                if (loadMoreFooter instanceof AfLoadingMoreFooter) {
                    ((AfLoadingMoreFooter) loadMoreFooter).setState(0);
                } else {
                    loadMoreFooter.setVisibility(View.VISIBLE);
                }
                loadingListener.onLoadMore();
            }
        }
    }

    private int findMax(int[] ints) {
        // The array must not be empty; a staggered grid's span count is at least one, so it never
        // is here.
        int max = ints[0];
        for (int value : ints) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    // 内部使用的 viewType：刷新头、底部加载更多、全屏loading、空白界面、连接失败界面、自定义缺省界面
    private boolean isCustomItemViewType(int itemViewType) {
        // WrapperAdapter uses these values for its own rows and throws if the inner adapter
        // reports any of them.
        return itemViewType == 100000
                || itemViewType == 100001
                || itemViewType == 100002
                || itemViewType == 100004
                || itemViewType == 100005
                || itemViewType == 100003;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // First event after a reset seeds the position so the first delta is zero.
            if (lastRawY == -1) {
                lastRawY = ev.getRawY();
            }
            // getAction() is not masked, so pointer-down and pointer-up of a second finger also
            // fall to the default branch.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastRawY = ev.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float deltaY = ev.getRawY() - lastRawY;
                    lastRawY = ev.getRawY();
                    if (isRefreshHeaderAttached() && refreshEnabled && appBarState == AfBarStateChangeListener.State.EXPANDED) {
                        // The finger distance is divided by 3, so the header grows a third as fast
                        // as the drag.
                        refreshHeader.onMove(deltaY / 3.0f);
                        if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.getState() < 2) {
                            // Returning false without calling super keeps the list from scrolling
                            // while the header is pulled open and the header state is below 2.
                            return false;
                        }

                    }
                    break;
                }
                default:
                    lastRawY = -1; //手指抬起或事件取消时会进入此分支
                    // releaseAction decides whether the drag went far enough; only then is
                    // onRefresh fired.
                    if (isRefreshHeaderAttached() && refreshEnabled && appBarState == AfBarStateChangeListener.State.EXPANDED && refreshHeader.releaseAction()) {
                        if (loadingListener != null) {
                            loadingListener.onRefresh();
                        }
                    }
                    break;
            }
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Errors thrown while handling the event are swallowed and the event is reported as
            // unhandled.
            return false;
        }
    }

    /**
     * 控制顶部状态
     */
    public void setRefreshEnabled(boolean refreshEnable) {
        refreshEnabled = refreshEnable;
    }

    public void setRefreshHeader(AfRefreshHeader header) {
        refreshHeader = header;
    }

    public void setArrowImageView(int resid) {
        if (refreshHeader != null) {
            refreshHeader.setArrowImageView(resid);
        }
    }

    /**
     * 加载更多控制状态
     *
     * @param enabled true为可加载状态
     */

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        // Only the footer state changes, to 2 when disabled and 3 when enabled, followed by a full
        // rebind.
        if (!enabled) {
            if (loadMoreFooter instanceof AfLoadingMoreFooter) {
                ((AfLoadingMoreFooter) loadMoreFooter).setState(2);
            }

        } else {
            if (loadMoreFooter instanceof AfLoadingMoreFooter) {
                ((AfLoadingMoreFooter) loadMoreFooter).setState(3);
            }
        }
        dataObserver.onChanged();
    }

    public void setLoadMoreFootViewTextStyle(int textSize, boolean setBold) {
        if (loadMoreFooter instanceof AfLoadingMoreFooter) {
            ((AfLoadingMoreFooter) loadMoreFooter).setTextStyle(textSize, setBold);
        }
    }

    private boolean isRefreshHeaderAttached() {
        // The header has a parent only while its holder is laid out in this list, so drags are
        // ignored when it is scrolled away.
        return refreshHeader.getParent() != null;
    }

    public int getHeaderHeight() {
        return refreshHeader.getVisibleHeight();
    }

    /**
     * 当前是否处于网络错误状态
     *
     * @return true:网络不可用
     */
    public boolean isNetworkError() {
        return !networkAvailable;
    }

    /**
     * 显示全屏loading
     */
    public void showLoadingView() {
        // The empty view is turned off first so the loading view can win slot 0; each of the two
        // setters and the call below triggers its own rebind.
        setEmptyViewEnabled(false);
        setLoadingViewEnable(true);
        if (loadingFooter != null) {
            loadingFooter.setState(0);
        }
        dataObserver.onChanged();
    }

    /**
     * 全屏loading开关
     *
     * @param show 是否还要一直显示"正在加载中..."
     */
    public void setLoadingViewEnable(boolean show) {
        loadingViewEnabled = show;
        if (loadingFooter != null) {
            loadingFooter.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show) {
            // Clears any error state so getItemViewType does not keep picking the network-error
            // view over the loading view.
            networkAvailable = true;
        }

        dataObserver.onChanged();
    }

    /**
     * 控制RecyclerView的emptyView
     */
    public void setEmptyViewEnabled(boolean show) {
        emptyViewEnabled = show;
        if (emptyViewEnabled) {
            // With the empty view shown, load-more also needs the list to be taller than the
            // screen, since segmentLoad is off.
            setSegmentLoad(false);
            if (loadingFooter != null) {
                loadingFooter.setState(1);
            }
            networkAvailable = true;
        } else {
            setSegmentLoad(true);
        }

        dataObserver.onChanged();
    }


    public void setSegmentLoad(boolean segmentLoad) {
        this.segmentLoad = segmentLoad;
    }

    public void updateFootViewHeight(int footViewHeight) {
        if (loadMoreFooter != null) {
            ViewGroup.LayoutParams lp = loadMoreFooter.getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // A zero or negative height keeps the current height and only ensures layout params
            // exist.
            if (footViewHeight > 0) {
                lp.height = footViewHeight;
            }

            loadMoreFooter.setLayoutParams(lp);
        }
    }

    /**
     * 刷新RecyclerView中全屏loading界面的视图内容高度。
     */
    public void updateLoadingViewHeight(int viewHeight) {
        loadingViewHeight = viewHeight;
        if (loadingFooter != null) {
            ViewGroup.LayoutParams lp = loadingFooter.getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Unlike the footer, any value is applied, so MATCH_PARENT or WRAP_CONTENT can be
            // passed.
            lp.height = viewHeight;

            loadingFooter.setLayoutParams(lp);
        }
    }

    /**
     * 下拉刷新完成
     */
    @Override
    public void completeRefresh() {
        refreshHeader.refreshComplete();
        // Clearing noMore lets load-more fire again on the fresh first page.
        setNoMore(false);
    }

    /**
     * 上拉加载完成
     */
    @Override
    public void completeLoadMore() {
        loadingMore = false;
        if (loadMoreFooter instanceof AfLoadingMoreFooter) {
            ((AfLoadingMoreFooter) loadMoreFooter).setState(1);
        } else {
            loadMoreFooter.setVisibility(View.GONE);
        }
        // Also resets the full-screen loading view to state 1, as setNetworkAvailable does.
        loadingFooter.setState(1); //置为初始化
    }

    /**
     * 清除缺省界面状态
     */
    public void clearDefaultView() {
        setNetworkAvailable(true);
        setEmptyViewEnabled(false);
        setNoMore(false);
    }

    @Override
    public void setDefaultView(boolean isNetworkError) {
        // Default views appear only when the inner adapter is empty; a list with data is left as
        // it is.
        if (wrapperAdapter != null && !wrapperAdapter.isInnerAdapterEmpty()) {
            return;
        }
        // Load-more is stopped so a scroll over the default view does not fire onLoadMore.
        setNoMore(true);
        if (isNetworkError) {
            setNetworkAvailable(false);
        } else {
            setEmptyViewEnabled(true);
        }

    }

    public void setEmptyViewHeight(int height) {
        emptyViewHeight = height;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        // Returns early when nothing changes, which skips a needless full rebind.
        if (this.networkAvailable == networkAvailable) return;
        this.networkAvailable = networkAvailable;
        if (loadingFooter != null) {
            loadingFooter.setState(1);
        }
        dataObserver.onChanged();
    }

    public void setDeviation(int deviation) {
        // Number of items before the end at which load-more fires; a positive value also allows
        // firing while settling.
        this.deviation = deviation;
    }

    @Override
    public void setEmptyViewType(int type) {
        this.emptyViewType = type;
    }

    public void setRefreshHeaderDistance(float distance) {
        if (refreshHeader != null) {
            refreshHeader.onMove(distance);
        }
    }

    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
        if (refreshHeader != null) {
            refreshHeader.setProgressStyle(style);
        }
    }

    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
        if (loadMoreFooter instanceof AfLoadingMoreFooter) {
            ((AfLoadingMoreFooter) loadMoreFooter).setProgressStyle(style);
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setNoMore(boolean noMore) {
        // Any pending load is treated as finished; the footer gets state 2 when there is no more
        // data and 1 otherwise.
        loadingMore = false;
        this.noMore = noMore;
        if (loadMoreFooter instanceof AfLoadingMoreFooter) {
            ((AfLoadingMoreFooter) loadMoreFooter).setState(noMore ? 2 : 1);
        } else {
            loadMoreFooter.setVisibility(View.GONE);
        }
    }

    public void setNoMoreConent(boolean isEmpty) {
        if (loadMoreFooter instanceof AfLoadingMoreFooter) {
            ((AfLoadingMoreFooter) loadMoreFooter).setNoMoreConent(isEmpty);
        }
    }

    /**
     * 刷新
     */
    public void setRefreshing(boolean isRefreshing) {
        // Does nothing without a listener; when one is set, the header is forced to state 2,
        // expanded to its full measured height, and onRefresh is called.
        if (isRefreshing && refreshEnabled && loadingListener != null) {
            refreshHeader.setState(2);
            refreshHeader.onMove(refreshHeader.getMeasuredHeight());
            refreshHeader.showHead();
            loadingListener.onRefresh();
        }
    }

    /**
     * Same header display as setRefreshing, but no listener call, for a refresh started elsewhere.
     */
    public void showRefreshingView() {
        if (refreshEnabled) {
            refreshHeader.setState(2);
            refreshHeader.onMove(refreshHeader.getMeasuredHeight());
            refreshHeader.showHead();
        }
    }


    private class DataObserver extends RecyclerView.AdapterDataObserver {

        /**
         * These safe variants run from a post after layout; if a range notification still throws,
         * they fall back to a full rebind and log the error.
         */
        private void safeNotifyDataSetChanged() {
            try {
                wrapperAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Logger.Companion.log(tag, e.toString());
            }
        }

        private void safeNotifyRangeChanged(int positionStart, int itemCount) {
            try {
                wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
            } catch (Exception e) {
                onChanged();
                Logger.Companion.log(tag, e.toString());
            }
        }

        private void safeNotifyRangeChangedWithPayload(int positionStart, int itemCount) {
            try {
                wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
            } catch (Exception e) {
                onChanged();
                Logger.Companion.log(tag, e.toString());
            }
        }

        private void safeNotifyRangeInserted(int positionStart, int itemCount) {
            try {
                wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
            } catch (Exception e) {
                onChanged();
                Logger.Companion.log(tag, e.toString());
            }
        }

        private void safeNotifyItemMoved(int fromPosition, int toPosition) {
            try {
                wrapperAdapter.notifyItemMoved(fromPosition, toPosition);
            } catch (Exception e) {
                onChanged();
                Logger.Companion.log(tag, e.toString());
            }
        }

        private void safeNotifyRangeRemoved(int positionStart, int itemCount) {
            try {
                wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            } catch (Exception e) {
                onChanged();
                Logger.Companion.log(tag, e.toString());
            }
        }

        @Override
        public void onChanged() {
            getAdapter();

            if (wrapperAdapter != null) {
                // Notifying an adapter while RecyclerView computes layout throws, so the call is
                // posted to run after the current pass.
                if (isComputingLayout()) {
                    post(() -> safeNotifyDataSetChanged());
                } else {
                    wrapperAdapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (isComputingLayout()) {
                post(() -> safeNotifyRangeChanged(positionStart, itemCount));
            } else {
                wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (isComputingLayout()) {
                // Posted and direct paths both notify without the payload.
                post(() -> safeNotifyRangeChangedWithPayload(positionStart, itemCount));
            } else {
                wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (isComputingLayout()) {
                post(() -> safeNotifyRangeInserted(positionStart, itemCount));
            } else {
                wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (isComputingLayout()) {
                post(() -> safeNotifyItemMoved(fromPosition, toPosition));
            } else {
                wrapperAdapter.notifyItemMoved(fromPosition, toPosition);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (isComputingLayout()) {
                post(() -> safeNotifyRangeRemoved(positionStart, itemCount));
            } else {
                wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }


    public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Calls that register or unregister an observer on this wrapper are passed to this
         * adapter, so observers attached to the wrapper get its notifications.
         */
        private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;

        WrapperAdapter(RecyclerView.Adapter adapter) {
            this.wrappedAdapter = adapter;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header slot, plus one for the footer while load-more is on;
            // with 5 inner items that gives 7 rows: position 0 header, 1 to 5 inner 0 to 4, 6
            // footer.
            int otherItem = loadMoreEnabled ? 2 : 1;
            if (wrappedAdapter != null) {
                return wrappedAdapter.getItemCount() + otherItem;
            }
            return otherItem;
        }

        @Override
        public long getItemId(int position) {
            // Header and footer have no stable id and get -1.
            if (wrappedAdapter != null && position >= 1) {
                int adjPosition = position - 1;
                int adapterCount = wrappedAdapter.getItemCount();
                if (adjPosition < adapterCount) {
                    return wrappedAdapter.getItemId(adjPosition);
                }
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            int adjPosition = position - 1;
            // Inner types that clash with the special values would be taken for a special row, so
            // they are rejected.
            boolean wrapAdaptType = adjPosition >= 0 && adjPosition < wrappedAdapter.getItemCount() && isCustomItemViewType(wrappedAdapter.getItemViewType(adjPosition));
            if (wrapAdaptType) {
                throw new IllegalStateException("AFRecyclerView require itemViewType in adapter should be less than 10000 ");
            }
            if (isHeaderPosition(position)) {
                // Slot 0 chooses in priority order: network error (or custom default view), then
                // empty view, then loading view, else the refresh header.
                if (isInnerAdapterEmpty()) {
                    if (!networkAvailable)
                        return hasCustomDefaultView ? 100005 : 100004;
                    if (emptyViewEnabled)
                        return 100003;
                    if (loadingViewEnabled)
                        return 100002;
                }
                return 100000;

            }

            if (isFooterPosition(position)) {
                return 100001;
            }
            int superType = 0;
            if (wrappedAdapter != null) {
                if (adjPosition < wrappedAdapter.getItemCount()) {
                    superType = wrappedAdapter.getItemViewType(adjPosition);
                }

            }
            return superType;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // The lookup is installed only if a GridLayoutManager is already set when the adapter
            // attaches; it gives header and footer the full span and every other row one span.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (isFooterPosition(position) || isHeaderPosition(position)) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
            wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Special rows need no binding; the footer position maps to an index equal to the
            // inner count and is skipped by the bound check.
            if (isHeaderPosition(position)) return;
            int adjPosition = position - 1;
            int adapterCount;
            if (wrappedAdapter != null) {
                adapterCount = wrappedAdapter.getItemCount();
                if (adjPosition < adapterCount) {
                    wrappedAdapter.onBindViewHolder(holder, adjPosition);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == 100000) {//刷新头
                // The header and footer views are single shared instances, so at most one holder
                // for each can be attached at a time.
                viewHolder = new SpecialViewHolder(refreshHeader);
            } else if (viewType == 100001) { //底部上拉
                viewHolder = new SpecialViewHolder(loadMoreFooter, viewType);
            } else if (viewType == 100002) { //全屏loading
                loadingFooter.setState(0);
                viewHolder = new SpecialViewHolder(loadingFooter);
            } else if (viewType == 100003) { //自定义回显Empty界面
                viewHolder = new SpecialViewHolder(getEmptyView());
                // Empty, error and default views are not recycled, so each new holder is built
                // from the current settings.
                viewHolder.setIsRecyclable(false);
            } else if (viewType == 100004) { //连接失败界面
                viewHolder = new SpecialViewHolder(getNetworkErrorView());
                viewHolder.setIsRecyclable(false);
            } else if (viewType == 100005) { //异常状态界面
                viewHolder = new SpecialViewHolder(getNetworkErrorViewWhite());
                viewHolder.setIsRecyclable(false);
            } else { //由内部adapter创建，该holder在创建时不能已被attach
                viewHolder = wrappedAdapter.onCreateViewHolder(parent, viewType);
            }
            // A view that already has a parent cannot become a new item, so creation fails with
            // the context, adapter, item count and type in the message.
            if (viewHolder.itemView.getParent() != null) {
                throw new RuntimeException("viewHolder views must not be attached when created." + parent.getContext().toString() +
                        " adapter:" + wrappedAdapter.toString() + " itemCount:" + wrappedAdapter.getItemCount() + " viewType:" + viewType);
            }
            return viewHolder;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            wrappedAdapter.onDetachedFromRecyclerView(recyclerView);

            if (wrappedAdapter != null) {
                wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            final int position = holder.getLayoutPosition();
            // Inner rows with these two public types also get the full span in a staggered grid,
            // besides header and footer.
            boolean isCustomBanner = holder.getItemViewType() == TYPE_CUSTOM_BANNER || holder.getItemViewType() == TYPE_CUSTOM_EMPTY;
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams && (isHeaderPosition(position) || isFooterPosition(position) || isCustomBanner)) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }

            if (holder instanceof SpecialViewHolder) {
                // Only the footer holder is built with a viewType; the others keep the default 0,
                // so only the footer is resumed.
                if (((SpecialViewHolder) holder).viewType == 100001) {
                    ((AfLoadingMoreFooter) loadMoreFooter).resume();
                }
            } else {
                wrappedAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder instanceof SpecialViewHolder) {

            } else {
                wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof SpecialViewHolder) {

            } else {
                wrappedAdapter.onViewRecycled(holder);
            }
        }

        public boolean isInnerAdapterEmpty() {
            // A missing inner adapter counts as empty, which lets slot 0 show a default view.
            return wrappedAdapter == null || wrappedAdapter.getItemCount() == 0;
        }

        boolean isFooterPosition(int position) {
            // With load-more off, no position is a footer.
            return loadMoreEnabled && (position == (getItemCount() - 1));
        }

        boolean isHeaderPosition(int position) {
            return position == 0;
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return wrappedAdapter.onFailedToRecycleView(holder);
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            wrappedAdapter.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            wrappedAdapter.unregisterAdapterDataObserver(observer);
        }
    }

    private static class SpecialViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set only through the two-argument constructor, which is used for the load-more footer.
         */
        int viewType;

        SpecialViewHolder(View itemView) {
            super(itemView);
        }

        SpecialViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
        }
    }
}
