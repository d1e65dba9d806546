/*
 * Serves as the base for swipe-back pages, with page-view logging, path tracking, load-result
 * handling and retry chaining, plus a one-time data init and rate-limited retries.
 * markLazyInitDone calls onDataInit once per lazyInitDone2 cycle, from the first shown resume or
 * from DelayLazyInitRunnable. Retries pass a LoopRetryManager that drops a type once it hits its
 * limit, then run at once or wait in a linked chain until the next page-view report. A connection
 * reported by the connectivity LiveData fires onRetry, which is also the action of the no-network
 * view that showNetworkErrorView lays over the root.
 */
package com.talriza.chat.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger2;

import app.base.page.ComeFromTracker;
import app.base.page.LogParamProvider;
import app.base.page.PageViewConfig;
import app.base.page.RefreshLoadMoreView;
import app.res.StringRes;
import app.retry.LoopRetryManager;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.app.IntentRouter;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.log.PvLogParams;
import com.talriza.chat.base.net.ConnectivitySnifferManager;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.ui.network.NetworkConnectionErrorView;

import app.util2.AndroidUtils;
import app.util2.AppPrefs;
import app.util2.ClickGuard;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

public abstract class BaseSwipeBackFragment extends SwipeBackFragment implements LogParamProvider, PageViewConfig {
    /**
     * Guards onDataInit: set by markLazyInitDone and cleared only in resetPageState, so unlike
     * lazyInitDone it survives onDestroyView and onDataInit is not repeated for a recreated view.
     */
    protected boolean lazyInitDone2 = false;
    /**
     * Cleared in onDestroyView so the next shown resume marks it again; while true,
     * getUserVisibleHint returns true.
     */
    protected volatile boolean lazyInitDone = false;
    /**
     * Starts true and is only set back to true in resetPageState; read through isPageVisible.
     */
    protected boolean pageVisible = true;
    /**
     * Last value passed to setUserVisibleHint, kept apart from getUserVisibleHint, which lazy init
     * can force to true.
     */
    private boolean userVisible = true;
    /**
     * Built in onCreate and reset in onDestroy; null before the first onCreate.
     */
    protected ClickGuard pageLifecycle;
    private LoopRetryBean retryBean;
    protected boolean hasSavedState;
    /**
     * Non-null only while connectivityObserver is registered, which keeps observeConnectivity from
     * registering twice.
     */
    private MutableLiveData<Boolean> connectivityLiveData = null;
    /**
     * Created by the first enqueueRetry and cleared in onDestroy; while null, isRetryLimited
     * answers false.
     */
    protected LoopRetryManager retryLimiter = null;
    /**
     * Kept in a field so the same instance goes to both observe and removeObserver.
     */
    private final Observer<Boolean> connectivityObserver = this::onConnectivityChanged;
    /**
     * Gates both page-view logs; true by default and changed through setPvEnabled.
     */
    private boolean trackPvEnabled = true;

    private LogParamProvider pathTracker = new ComeFromTracker();

    /**
     * On reconnect onVisible and then onRetry run before NetworkUtils2 records the new state, so
     * work started in onRetry runs before setNetworkEnabled(true).
     */
    private void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            onVisible();
            // The network is back: the page retries what failed while it was away.
            onRetry();
        } else {
            onInvisible();
        }
        NetworkUtils2.setNetworkEnabled(isConnected);
    }


    public void onVisible() {

    }


    public void onInvisible() {

    }


    @Override
    public String getPathID() {
        return pathTracker.getPathID();
    }

    @Override
    public boolean hadPathId() {
        return pathTracker.hadPathId();
    }

    @Override
    public void addParam(Intent intent, ComeFrom comeFrom) {
        pathTracker.addParam(intent, comeFrom);
    }

    @Override
    public int getPageId() {
        // Default page id written into logs; subclasses override it.
        return 1000;
    }

    @Override
    public boolean pvEnable() {
        // Follows setPvEnabled, true by default.
        return isPvEnabled();
    }

    @Override
    public void setLogComeFrom(ComeFrom comeFrom) {
        pathTracker.setLogComeFrom(comeFrom);
    }

    @Override
    public ComeFrom logComeFrom() {
        return pathTracker.logComeFrom();
    }

    /**
     * The context falls back to the application context while detached, so this works before
     * attach and after detach.
     */
    protected boolean isNetworkAvailable() {
        return NetworkUtils2.isNetworkAvailable(getContext());
    }

    protected void observeConnectivity(boolean isConnected) {
        // With isConnected true and a network up nothing is registered; otherwise the LiveData is
        // observed once, tied to this fragment's lifecycle.
        if (isConnected && NetworkUtils2.isNetworkAvailable(getContext())) {
            return;
        }
        if (connectivityLiveData == null) {
            connectivityLiveData = ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData();
            connectivityLiveData.observe(this, connectivityObserver);
        }
    }

    /**
     * Does nothing when not observing; nulling the field lets a later observeConnectivity register
     * again.
     */
    protected void stopObservingConnectivity() {
        if (this.connectivityLiveData != null) {
            connectivityLiveData.removeObserver(connectivityObserver);
            connectivityLiveData = null;
        }
    }

    /**
     * lazyInitDone2 is read before it is set, so only the first call since the last resetPageState
     * runs onDataInit; e.g. resume, view destroyed, resume again gives one onDataInit.
     */
    public void markLazyInitDone() {
        boolean first = !lazyInitDone2;
        lazyInitDone2 = true;
        lazyInitDone = true;
        if (first) {
            onDataInit();
        }
    }

    /**
     * The page's lazy init (views, adapter, first load): runs once, when the page is first shown.
     */
    public void onDataInit() {
    }

    /** Runs on each resume of a page that is not hidden. */
    protected void onResumeFragment() {
    }

    /** The retry of the page's error or no-network state; also run when the network comes back. */
    public void onRetry() {
    }

    private NetworkConnectionErrorView networkErrorView;

    /**
     * Covers the page's root view with the no-network view; its retry button runs onRetry(). Nothing
     * is shown while the page has no view or its root is not a ViewGroup.
     */
    protected void showNetworkErrorView() {
        View root = getView();
        if (!(root instanceof ViewGroup)) {
            return;
        }
        // The overlay is created once and reused; its retry listener is bound when it is created.
        if (networkErrorView == null) {
            networkErrorView = new NetworkConnectionErrorView(root.getContext());
            networkErrorView.setLoadingListener(this::onRetry);
        }
        // A view can have only one parent, so one still held by an earlier root is detached first;
        // it is then added filling the current root.
        if (networkErrorView.getParent() != root) {
            hideNetworkErrorView();
            ((ViewGroup) root).addView(networkErrorView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the overlay above children added after it.
        networkErrorView.bringToFront();
    }

    /** Takes the no-network view of showNetworkErrorView() away again, if it is shown. */
    protected void hideNetworkErrorView() {
        // Removes it from whatever parent holds it, which need not be the current root.
        if (networkErrorView != null && networkErrorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) networkErrorView.getParent()).removeView(networkErrorView);
        }
    }

    /** Whether the page shows its loading view while it loads. */
    protected boolean shouldShowLoading() {
        return true;
    }

    /** Reloads the page's data. */
    public void refreshPage() {
    }

    /** Told after the page view was logged. */
    protected void onPageLog(LogRecord logRecord) {
    }

    /** Pushes the next page into a container of the host, on the back stack (helper, feedback and Q&A pages). */
    public void addFragment(androidx.fragment.app.Fragment fragment, int containerId) {
        // A null fragment or an unattached page is ignored, since getParentFragmentManager needs
        // an attached fragment.
        if (fragment == null || !isAdded()) {
            return;
        }
        // Added rather than replaced, so this page stays beneath the new one and back pops it;
        // commitAllowingStateLoss lets the commit through after state was saved, though that
        // transaction is then not kept in the saved state.
        getParentFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /** A view laid over the page's content; none by default. */
    protected View createOverlayView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public boolean isLazyInitDone() {
        return lazyInitDone;
    }

    @Override
    public boolean getUserVisibleHint() {
        return lazyInitDone || super.getUserVisibleHint();
    }


    /**
     * Lets the next markLazyInitDone run onDataInit again and stops connectivity observation;
     * onDestroy calls it.
     */
    public void resetPageState() {
        lazyInitDone2 = false;
        pageVisible = true;

        stopObservingConnectivity();
    }

    @Override
    public void onDestroy() {
        // Each resource is reset only if present; retryLimiter is cleared but kept.
        super.onDestroy();
        resetPageState();
        if (pageLifecycle != null) {
            pageLifecycle.reset();
        }
        if (retryLimiter != null) {
            retryLimiter.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only lazyInitDone is reset; lazyInitDone2 stays set so onDataInit is not repeated for
        // the new view.
        lazyInitDone = false;
    }

    public void setPageName(String name) {

    }

    public void retryRequest(LoopRetryBean loopRetryBean) {
    }

    protected void requestConnectivity() {
        observeConnectivity(true);
    }

    /**
     * bean must not be null, since getType is read before any check. The limiter is created on
     * first use; a type already at its limit is logged and dropped, otherwise tryPost gets the
     * bean and a callback that calls dispatchRetry.
     */
    public void enqueueRetry(LoopRetryBean bean) {
        if (retryLimiter == null) {
            retryLimiter = new LoopRetryManager();
        }
        if (retryLimiter.isMaxRetried(bean.getType())) {
            Logger2.instance.log("LOOP_RETRY_TAG", "isRetryLimit type:" + bean.getType());
            return;
        }
        retryLimiter.tryPost(bean, () -> dispatchRetry(bean));
    }

    private void dispatchRetry(LoopRetryBean bean) {
        // Beans whose getRetry() is false are dropped; the rest run now if canReportPv holds, or
        // wait in the chain for the next page-view report.
        if (bean != null && bean.getRetry()) {
            if (canReportPv()) {
                retryRequest(bean);
            } else {
                appendRetryBean(bean);
            }
        }
    }

    /**
     * False until the first enqueueRetry creates the limiter.
     */
    public boolean isRetryLimited(int type) {
        if (null == retryLimiter) {
            return false;
        }
        return retryLimiter.isMaxRetried(type);
    }

    /**
     * 调用框架的RecyclerView Loader封装时可以使用这个来处理请求结束后相应请求错误的通用处理。
     *
     * @param loader    RecyclerView Load封装的的加载绘图
     * @param adapter   RecyclerView 适配器
     * @param ret       请求结果返回码，非定义错误码
     * @param err       请求错误信息
     */
    protected void handleLoadResult(RefreshLoadMoreView loader, RecyclerView.Adapter adapter, int ret, String err) {
        // The literal 0 selects the int overload, giving empty-view type 0 and no error view.
        handleLoadResult(loader, adapter, ret, err, 0);
    }

    /**
     * A null loader is ignored.
     */
    protected final void disableLoadMore(RefreshLoadMoreView loader) {
        if (loader != null) {
            loader.setLoadMoreEnabled(false);
        }
    }

    /**
     * 调用框架的RecyclerView Loader封装时可以使用这个来处理请求结束后相应请求错误的通用处理。
     *
     * @param loader  RecyclerView Load封装的的加载绘图
     * @param adapter RecyclerView 适配器
     * @param ret     请求结果返回码，非定义错误码
     * @param err     请求错误信息
     * @param count   传给setEmptyViewType的空视图类型
     */
    protected void handleLoadResult(RefreshLoadMoreView loader, RecyclerView.Adapter adapter, int ret, String err, int count) {
        // When either is null nothing happens, not even the adapter refresh.
        if (loader == null || adapter == null) {
            return;
        }

        loader.completeLoadMore();
        loader.completeRefresh();
        // The empty-view type is set before the default view is chosen.
        loader.setEmptyViewType(count);
        // Any non-zero ret switches to the default view, passing true only for -99; this overload
        // sets no error view.
        if (ret != 0) {
            loader.setDefaultView(ret == -99);
        }
        // E.g. 0 or 1 items, ret -99 and no network: connectivity is watched so onRetry fires on
        // reconnect; any other mix stops watching.
        boolean noData = adapter.getItemCount() <= 1 && ret == -99;
        if (noData && !AndroidUtils.isNetworkAvailable()) {
            requestConnectivity();
        } else {
            stopObservingConnectivity();
        }

        // 110000 shows the token-expired text and calls onAppStart; -99 toasts only while items
        // remain; 110005 and 110006 are silent; every other ret, 0 included, toasts err, and every
        // toast only shows while isPageActive.
        if (ret == 110000) {
            showToastRes(StringRes.base_token_expired);
            BaseApp.getInstance().onAppStart();
        } else if (ret == -99) {
            if (adapter.getItemCount() != 0) {
                showToastRes(StringRes.base_network_unavailable);
            }
        } else if (ret != 110005) {
            if (ret != 110006) {
                showToast(err);
            }
        }
        // Reached on every path past the null check.
        adapter.notifyDataSetChanged();
    }

    /**
     * Same flow as the overload above, plus errorView is set as the default view when ret is -99.
     */
    protected void handleLoadResult(RefreshLoadMoreView loader, RecyclerView.Adapter adapter, int ret, String err, int count, View errorView) {
        if (loader == null || adapter == null) {
            return;
        }

        loader.completeLoadMore();
        loader.completeRefresh();
        loader.setEmptyViewType(count);
        if (ret != 0) {
            loader.setDefaultView(ret == -99);
        }
        if (ret == -99) {
            loader.setDefaultView(errorView);
        }
        boolean noData = adapter.getItemCount() <= 1 && ret == -99;
        if (noData && !AndroidUtils.isNetworkAvailable()) {
            requestConnectivity();
        } else {
            stopObservingConnectivity();
        }

        if (ret == 110000) {
            showToastRes(StringRes.base_token_expired);
            BaseApp.getInstance().onAppStart();
        } else if (ret == -99) {
            if (adapter.getItemCount() != 0) {
                showToastRes(StringRes.base_network_unavailable);
            }
        } else if (ret != 110005) {
            if (ret != 110006) {
                showToast(err);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * getString needs the fragment to be attached.
     */
    protected final void showToastRes(int stringRes) {
        showToast(getString(stringRes));
    }

    protected final void showToast(String message) {
        // Dropped silently unless isPageActive, so a paused or not user-visible page shows no
        // toast.
        if (isPageActive()) {
            ToastUtils2.getInstance().show(getLifecycle(), getContext(), message);
        }

    }

    public final boolean isUserVisible() {
        return userVisible;
    }

    public boolean isPageVisible() {
        return pageVisible;
    }

    /**
     * 当前页面是否满足接受数据渲染的条件。
     *
     * @return true 时表示可用。
     */
    public final boolean isPageActive() {
        final Lifecycle lc = getLifecycle();
        // Unlike canReportPv, it checks for a lifecycle state of at least RESUMED and ignores
        // isAdded and isHidden, so a hidden but resumed page still counts as active.
        return getUserVisibleHint() && lc.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public boolean canReportPv() {
        // All four must pass; this also gates dispatchRetry and the page-view report.
        return getUserVisibleHint() && isResumed() && isAdded()
                && !isHidden();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the page-view report is re-checked here; it logs only when canReportPv holds.
        trackPageView();
    }

    @Override
    public void onPause() {
        super.onPause();
        trackPageView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // A shown page marks lazy init on its first resume after view creation; onDataInit runs
        // only while lazyInitDone2 was still false.
        if (!lazyInitDone && !isHidden()) {
            new StringBuilder().append(getClass().getSimpleName()).append(" lazyInit:!!!!!!!");
            markLazyInitDone();
            lazyInitDone = true;
        }
        // Runs on every resume of a shown page, after any lazy init, so onDataInit has already run
        // on the first one.
        if (!isHidden()) {
            onResumeFragment();
        }
        trackPageView();
    }


    @Override
    public void addParam(Bundle data, ComeFrom comeFrom) {
        pathTracker.addParam(data, comeFrom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built from this fragment's lifecycle on every create and reset in onDestroy.
        pageLifecycle = new ClickGuard(getLifecycle());
        super.onCreate(savedInstanceState);
        // A missing bundle and a missing key both read as false; onSaveInstanceState always writes
        // true.
        hasSavedState = savedInstanceState != null ? savedInstanceState.getBoolean("flag_has_save", false) : false;
        if (null != savedInstanceState) {
            // Restores the pending retry chain; other values under the key are ignored by the
            // instanceof check.
            Serializable serializable = savedInstanceState.getSerializable("key_loop_retry_bean");
            if (serializable instanceof LoopRetryBean) {
                retryBean = (LoopRetryBean) serializable;
            }
            pathTracker.logSaveInstanceState(savedInstanceState);
        }
        // Arguments reach the path tracker after it was handed the saved bundle.
        init(getArguments());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            outState.putBoolean("flag_has_save", true);
            if (retryBean != null) {
                outState.putSerializable("key_loop_retry_bean", retryBean);
            }
            pathTracker.logSaveInstanceState(outState);
        }
    }

    protected boolean isPvEnabled() {
        return trackPvEnabled;
    }


    public void setPvEnabled(boolean trackPvEnabled) {
        this.trackPvEnabled = trackPvEnabled;
    }

    protected void trackPageView() {
        // Every visibility callback comes here; nothing is logged unless canReportPv holds.
        reportPageViewIfActive(null);
    }

    /**
     * When reportable, logs the page view if enabled and then replays queued retries, so retries
     * that waited while hidden or paused run at the next report.
     */
    protected void reportPageViewIfActive(PvLogParams params) {
        if (!canReportPv()) {
            return;
        }

        AndroidUtils.isRepeatedEvent(123, 123L);
        if (isPvEnabled()) {
            LogManager.INSTANCE.logEvent(getPageId(), getClsName(), params);
        }
        if (retryBean != null) {
            flushRetryBeans();
        }
    }

    /**
     * Calls retryRequest on each bean from head to tail, e.g. A->B->C gives A, B, C in order, then
     * empties the chain.
     */
    private void flushRetryBeans() {
        if (retryBean.getOther() == null) {
            retryRequest(retryBean);
        } else {
            LoopRetryBean retry = retryBean;
            while (retry != null) {
                retryRequest(retry);
                retry = retry.getOther();
            }
        }
        retryBean = null;
    }

    // 将bean追加到待重试链表的末尾
    private void appendRetryBean(LoopRetryBean bean) {
        if (retryBean == bean) {
            return;
        }
        if (retryBean == null) {
            retryBean = bean;
        } else {
            LoopRetryBean other = retryBean.getOther();
            if (other == null) {
                if (bean.getOther() != null) {
                    bean.setOther(null);
                }
                retryBean.setOther(bean);
            } else {
                while (other != null) {
                    if (other.getOther() == null) {
                        if (bean != other) {
                            if (bean.getOther() != null) {
                                bean.setOther(null);
                            }
                            other.setOther(bean);
                        }
                        break;
                    }
                    other = other.getOther();
                }
            }
        }
    }

    /**
     * Logs through logEvent2 only when enabled, with no canReportPv check, then hands the same
     * params to onPageLog.
     */
    protected void reportPageView(PvLogParams params) {
        if (!isPvEnabled()) {
            return;
        }
        LogManager.INSTANCE.logEvent2(getPageId(), getClsName(), params);
        onPageLog(params);
    }

    /**
     * Does nothing while there is no activity; runOnUiThread runs at once on the UI thread or
     * posts from other threads.
     */
    protected void runOnMainThread(Runnable runnable) {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        activity.runOnUiThread(runnable);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before the super call, so isUserVisible returns the passed value even while lazy
        // init forces getUserVisibleHint to true.
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        trackPageView();
    }


    @Override
    public void startActivity(Intent intent, Bundle options) {
        // The intent is handed to IntentRouter.Launcher and then to the framework start.
        IntentRouter.Launcher.startFromFragment(this, intent, options);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        IntentRouter.Launcher.startFragmentForResult(this, intent, requestCode, options);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public final Context getContext() {
        // Never null: while detached the application context is returned, so isNetworkAvailable
        // and toasts still have a context.
        final Context context = super.getContext();
        return context == null ? BaseApp.getInstance().getApplicationContext() : context;
    }

    @Override
    public abstract String getClsName();

    @Override
    public void init(Intent intent) {
        pathTracker.init(intent);
    }

    @Override
    public void init(Bundle args) {
        pathTracker.init(args);
    }


    /**
     * Holds the page weakly so a delayed post does not keep it alive; run marks lazy init done,
     * which calls onDataInit on the first call since the last reset, and does nothing once the
     * page is collected.
     */
    public static class DelayLazyInitRunnable implements Runnable {

        private WeakReference<BaseSwipeBackFragment> weakReference = null;

        public DelayLazyInitRunnable(BaseSwipeBackFragment baseFragment) {
            this.weakReference = new WeakReference<>(baseFragment);
        }

        @Override
        public void run() {
            BaseSwipeBackFragment baseFragment = weakReference.get();
            if (baseFragment == null) {
                return;
            }
            baseFragment.markLazyInitDone();
        }
    }
}
