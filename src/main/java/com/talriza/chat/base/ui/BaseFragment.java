/*
 * Serves as the base for the app's pages. It tracks whether the page is resumed, shown and
 * user-visible, logs a page view on each visibility change and runs hooks for subclasses. Path and
 * come-from logging is handed to a ComeFromTracker held in pathTracker. Retry requests that arrive
 * while the page cannot report are chained through LoopRetryBean links, kept across state saving,
 * and replayed on the next page-view report. The two handleLoadResult overloads close a refresh or
 * load-more cycle, pick the default view and toast from the return code, and start or stop
 * listening to the shared connectivity LiveData.
 */
package com.talriza.chat.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.base.DefaultFragment;
import app.base.page.ComeFromTracker;
import app.base.page.LogParamProvider;
import app.base.page.PageViewConfig;
import app.base.page.RefreshLoadMoreView;
import app.res.StringRes;
import app.ui.refresh.RefreshView;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.app.IntentRouter;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.PvLogParams;
import com.talriza.chat.base.net.ConnectivitySnifferManager;
import com.talriza.chat.base.viewmodel.LoopRetryBean;

import app.util2.AndroidUtils;
import app.util2.ClickGuard;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public abstract class BaseFragment extends DefaultFragment implements LogParamProvider, PageViewConfig {

    /**
     * Set on the first resume while not hidden, or through markLazyInitDone, and cleared in
     * onDestroyView so a recreated view gets lazy init again. While true, getUserVisibleHint
     * reports true whatever the framework hint is.
     */
    private volatile boolean lazyInitDone = false;
    /**
     * Head of a singly linked chain, joined through getOther, of retries waiting for the page to
     * become reportable; reportPageView replays and clears it.
     */
    private LoopRetryBean retryBean;
    /**
     * True from onResume until onPause; combined with getUserVisibleHint in isVisibleAndInit.
     */
    protected volatile boolean visible = false;
    /**
     * True only when onCreate got a bundle written by onSaveInstanceState, which always stores the
     * flag.
     */
    protected boolean hasSavedState;

    /**
     * Non-null only while connectivityObserver is registered, which also keeps observeConnectivity
     * from registering twice.
     */
    private LiveData<Boolean> connectivityLiveData = null;
    /**
     * Its reset() is called in onDestroy.
     */
    protected ClickGuard lifecycleObserver = new ClickGuard(getLifecycle());

    /**
     * Kept in a field so the same instance goes to both observe and removeObserver; a new method
     * reference at removal would not match the registered one.
     */
    private final Observer<Boolean> connectivityObserver = this::onConnectivityChanged;

    private LogParamProvider pathTracker = new ComeFromTracker();

    /**
     * Maps a connectivity change to the onVisible or onInvisible hook first, and only then records
     * the new state through NetworkUtils2.setNetworkEnabled.
     */
    private void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            onVisible();
        } else {
            onInvisible();
        }
        NetworkUtils2.setNetworkEnabled(isConnected);
    }


    /**
     * Hook run when observed connectivity reports connected; empty by default.
     */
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

    /**
     * Default page id written into page-view logs; subclasses override it to log their own.
     */
    @Override
    public int getPageId() {
        return 1000;
    }

    @Override
    public boolean pvEnable() {
        return shouldTrackPv();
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
     * With isConnected true and a network already up, nothing is registered. Otherwise the shared
     * LiveData is observed with this fragment as lifecycle owner, so the observer also goes away
     * at destroy; a second call while observing does nothing.
     */
    protected void observeConnectivity(boolean isConnected) {
        if (isConnected && getContext() != null && NetworkUtils2.isNetworkAvailable(getContext())) {
            return;
        }
        if (connectivityLiveData == null) {
            connectivityLiveData = ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData();
            connectivityLiveData.observe(this, connectivityObserver);
        }
    }

    /**
     * Does nothing when not observing; nulling the field lets observeConnectivity register again
     * later.
     */
    protected void stopObservingConnectivity() {
        if (this.connectivityLiveData != null) {
            connectivityLiveData.removeObserver(connectivityObserver);
            connectivityLiveData = null;
        }
    }

    /**
     * Also the action of DelayLazyInitRunnable.
     */
    public void markLazyInitDone() {
        lazyInitDone = true;
    }

    /**
     * Once lazy init is done the page counts as user-visible even if the framework hint is false,
     * which in turn feeds canReportPv and isVisibleAndInit.
     */
    @Override
    public boolean getUserVisibleHint() {
        return lazyInitDone || super.getUserVisibleHint();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any connectivity observation handleLoadResult may have started.
        stopObservingConnectivity();
        if (lifecycleObserver != null) {
            lifecycleObserver.reset();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so the first onResume after the view is recreated runs lazy init again.
        lazyInitDone = false;
    }


    public boolean isLazyInitDone() {
        return lazyInitDone;
    }

    /**
     * Hook that re-issues a retry; empty by default, called from retryOrQueue when the page can
     * report and while the pending chain is flushed.
     */
    public void retryRequest(LoopRetryBean loopRetryBean) {
    }

    protected void checkNetworkOnLoad() {
        // Passes true, so observation is skipped when the network is already up.
        observeConnectivity(true);
    }

    /**
     * 调用框架的RecyclerView Loader封装时可以使用这个来处理请求结束后相应请求错误的通用处理。
     *
     * @param loader    RecyclerView Load封装的的加载绘图
     * @param adapter   RecyclerView 适配器
     * @param ret       请求结果返回码，非定义错误码
     * @param err       请求错误信息
     * @param errorView 和ret错误码为-99时候相对应的无网络情况下的显示视图
     */
    protected void handleLoadResult(RefreshView loader, RecyclerView.Adapter adapter, int ret, String err, View errorView) {
        // When either is null nothing happens, not even the adapter refresh.
        if (loader == null || adapter == null) {
            return;
        }

        // Both loading states are ended, whichever one was running.
        loader.completeLoadMore();
        loader.completeRefresh();
        // Any non-zero ret switches to the default view, passing true only for -99; for -99 the
        // given errorView is then set as well.
        if (ret != 0) {
            loader.setDefaultView(ret == -99);
        }
        if (ret == -99) {
            loader.setDefaultView(errorView);
        }
        // noData needs at most one item and ret -99; e.g. 1 item, ret -99 and no network starts
        // watching connectivity, while 5 items or any other ret stops it.
        boolean noData = adapter.getItemCount() <= 1 && ret == -99;
        if (noData && !AndroidUtils.isNetworkAvailable()) {
            checkNetworkOnLoad();
        } else {
            stopObservingConnectivity();
        }

        // 110000 shows the token-expired text and calls BaseApp onAppStart; -99 toasts
        // network-unavailable only when the adapter still has items; 110005 and 110006 show
        // nothing; every other ret, 0 included, toasts err.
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
        // Reached on every path past the null check, so the list redraws after the state set
        // above.
        adapter.notifyDataSetChanged();
    }

    /**
     * 调用框架的LoadMore封装时可以使用这个来处理请求结束后相应请求错误的通用处理。
     *
     * @param loader    RecyclerView Load封装的的加载绘图
     * @param adapter   RecyclerView 适配器
     * @param ret       请求结果返回码，非定义错误码
     * @param err       请求错误信息
     * @param errorView 和ret错误码为-99时候相对应的无网络情况下的显示视图
     */
    protected void handleLoadResult(RefreshLoadMoreView loader, RecyclerView.Adapter adapter, int ret, String err, View errorView) {
        // Same steps and return-code rules as the RefreshView overload, applied to a
        // RefreshLoadMoreView loader.
        if (loader == null || adapter == null) {
            return;
        }

        loader.completeLoadMore();
        loader.completeRefresh();
        if (ret != 0) {
            loader.setDefaultView(ret == -99);
        }
        if (ret == -99) {
            loader.setDefaultView(errorView);
        }
        boolean noData = adapter.getItemCount() <= 1 && ret == -99;
        if (noData && !AndroidUtils.isNetworkAvailable()) {
            checkNetworkOnLoad();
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
     * Resolves the text with getString, which needs the fragment to be attached.
     */
    public final void showToastRes(int stringRes) {
        showToast(getString(stringRes));
    }

    /**
     * The context comes from the getContext override below, so it falls back to the application
     * context while detached.
     */
    public final void showToast(String message) {
        ToastUtils2.getInstance().show(getLifecycle(), getContext(), message);
    }

    protected final void showToastDelayed(int stringRes) {
        // Passes 1000 as the delay argument of showDelayed.
        ToastUtils2.getInstance().showDelayed(getLifecycle(), getContext(), getString(stringRes), 1000);
    }

    /**
     * True only when the page counts as user-visible and is between onResume and onPause.
     */
    public final boolean isVisibleAndInit() {
        return getUserVisibleHint() && visible;
    }


    /**
     * The page-view log and onPageVisible act only when canReportPv holds; onVisibleStateChanged
     * runs on every change.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        trackPageView();
        dispatchPageVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the hooks run, so isVisibleAndInit already returns false inside them;
        // onPageVisible is not dispatched here.
        visible = false;
        trackPageView();
        onVisibleStateChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first resume of a shown page marks lazy init done; a hidden page waits for a later
        // resume or an explicit markLazyInitDone.
        if (!lazyInitDone && !isHidden()) {
            new StringBuilder().append(getClass().getSimpleName()).append(" lazyInit:!!!!!!!");
            markLazyInitDone();
            lazyInitDone = true;
        }
        // Set before trackPageView and dispatchPageVisible so isVisibleAndInit already returns
        // true inside those hooks.
        visible = true;
        trackPageView();
        dispatchPageVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each hint change re-checks reporting; once lazyInitDone is set, getUserVisibleHint stays
        // true even when false is passed here.
        super.setUserVisibleHint(isVisibleToUser);
        trackPageView();
        dispatchPageVisible();
    }

    /** Told each time the page comes on screen (resumed, user-visible and not hidden). */
    protected void onPageVisible() {
    }

    /** Told on every visibility change of the page (resume, pause, hidden, user-visible); check canReportPv() for the state. */
    protected void onVisibleStateChanged() {
    }

    /**
     * onVisibleStateChanged runs on every call; onPageVisible only when canReportPv holds at that
     * moment.
     */
    private void dispatchPageVisible() {
        onVisibleStateChanged();
        if (canReportPv()) {
            onPageVisible();
        }
    }


    @Override
    public void addParam(Bundle data, ComeFrom comeFrom) {
        pathTracker.addParam(data, comeFrom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle and a missing key both read as false.
        hasSavedState = savedInstanceState != null ? savedInstanceState.getBoolean("flag_has_save", false) : false;
        if (savedInstanceState != null) {
            // Restores a pending retry chain saved by onSaveInstanceState; any other value under
            // the key is ignored by the instanceof check.
            Serializable serializable = savedInstanceState.getSerializable("key_loop_retry_bean");
            if (serializable instanceof LoopRetryBean) {
                retryBean = (LoopRetryBean) serializable;
            }
            pathTracker.logSaveInstanceState(savedInstanceState);
        }
        // Path tracking is initialised from the fragment arguments on every create, after the
        // tracker was handed the saved bundle.
        init(getArguments());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save, which is how onCreate tells a recreated page from a new one.
        outState.putBoolean("flag_has_save", true);
        if (retryBean != null) {
            outState.putSerializable("key_loop_retry_bean", retryBean);
        }
        pathTracker.logSaveInstanceState(outState);
    }

    @Override
    public void init(Intent intent) {
        pathTracker.init(intent);
    }

    @Override
    public void init(Bundle args) {
        pathTracker.init(args);
    }


    /**
     * Gates the log in reportPageView and canReportEvent and is what pvEnable returns; override to
     * return false to stop page-view logging.
     */
    protected boolean shouldTrackPv() {
        return true;
    }

    protected void trackPageView() {
        reportPageView(null);
    }

    /**
     * Returns early unless canReportPv holds; then logs the page view if enabled and replays
     * queued retries, so retries that waited while hidden or paused run at the next report.
     */
    protected void reportPageView(PvLogParams params) {
        if (!canReportPv()) {
            return;
        }
        AndroidUtils.isRepeatedEvent(123, 123L);
        if (shouldTrackPv()) {
            LogManager.INSTANCE.logEvent(getPageId(), getClsName(), params);
        }
        if (retryBean != null) {
            flushRetryBeans();
        }
    }

    /**
     * Calls retryRequest on each bean from head to tail, e.g. A->B->C gives three calls in that
     * order, then drops the chain; a lone bean takes the first branch with the same result.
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

    /**
     * Logs through logEvent2 with no canReportPv check, gated only by shouldTrackPv.
     */
    protected void canReportEvent(PvLogParams params) {
        if (shouldTrackPv()) {
            LogManager.INSTANCE.logEvent2(getPageId(), getClsName(), params);
        }
    }


    /**
     * All four must hold: user-visible or lazy init done, resumed, added and not hidden.
     */
    protected boolean canReportPv() {
        return getUserVisibleHint() && isResumed() && isAdded()
                && !isHidden();
    }

    /**
     * retry的上报处理逻辑
     */
    public void retryOrQueue(LoopRetryBean bean) {
        // Null beans and beans whose getRetry() is false are dropped; the rest run now if the page
        // can report, or wait in the chain until the next page-view report.
        if (bean != null && bean.getRetry()) {
            if (canReportPv()) {
                retryRequest(bean);
            } else {
                appendRetryBean(bean);
            }
        }
    }

    // 将bean追加到待重试链表的末尾
    private void appendRetryBean(LoopRetryBean bean) {
        // Appending the current head again is ignored; a new bean's own link is cleared before it
        // becomes the tail, so it brings no other beans along, and a bean already at the tail is
        // not appended again.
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

    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Does nothing while there is no activity; runOnUiThread runs the task at once on the UI
     * thread or posts it there from other threads.
     */
    protected void runOnMainThread(Runnable runnable) {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        activity.runOnUiThread(runnable);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // The intent is handed to IntentRouter.Launcher before the framework start.
        IntentRouter.Launcher.startFromFragment(this, intent, options);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        IntentRouter.Launcher.startFragmentForResult(this, intent, requestCode, options);
        super.startActivityForResult(intent, requestCode, options);
    }


    @Override
    public abstract String getClsName();

    /**
     * Never null: while detached the application context from BaseApp is returned, so toasts and
     * network checks still get a context.
     */
    @Override
    public Context getContext() {
        final Context context = super.getContext();
        return context == null ? BaseApp.getInstance().getApplicationContext() : context;
    }

    /**
     * Marks lazy init done when run, holding the fragment only weakly so a delayed post does not
     * keep a destroyed page alive; once the fragment is collected it does nothing.
     */
    public static class DelayLazyInitRunnable implements Runnable {

        private WeakReference<BaseFragment> weakReference = null;

        public DelayLazyInitRunnable(BaseFragment baseFragment) {
            this.weakReference = new WeakReference<>(baseFragment);
        }

        @Override
        public void run() {
            BaseFragment baseFragment = weakReference.get();
            if (baseFragment == null) {
                return;
            }
            baseFragment.markLazyInitDone();
        }
    }
}
