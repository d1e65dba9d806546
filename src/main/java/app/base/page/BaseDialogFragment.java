/*
 * Serves as the base dialog fragment. It logs page views whenever its visibility or resume state
 * changes, but only while the page is actually active and a subclass opts in. It can observe
 * connectivity LiveData and forward changes to the onNetworkAvailable and onNetworkUnavailable
 * hooks. Showing is routed through checks that refuse a null or already-saved FragmentManager and
 * fall back to a state-loss commit. getContext never returns the fragment's null context; it falls
 * back to the application context.
 */
package app.base.page;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.net.ConnectivitySnifferManager;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Null until observeNetwork registers; it doubles as the flag showing that the observer is
     * attached.
     */
    private androidx.lifecycle.LiveData<Boolean> connectivityLiveData = null;
    protected boolean pendingNetworkCheck = false;
    protected View.OnClickListener positiveClickListener = null;
    protected View.OnClickListener negativeClickListener = null;
    private final Observer<Boolean> connectivityObserver = connected -> onConnectivityChanged(connected);

    private void onConnectivityChanged(boolean connected) {
        if (connected) {
            onNetworkAvailable();
        } else {
            onNetworkUnavailable();
        }
        // The network state is recorded only after the subclass hook has run.
        NetworkUtils2.setNetworkEnabled(connected);
    }

    /**
     * Does nothing once the lifecycle is DESTROYED. Exceptions from dismissAllowingStateLoss are logged, not rethrown.
     */
    public void refreshSafely() {
        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.error("occur error " + e);
        }
    }

    protected void logPageView(LogRecord record) {
        if (isPageActive()) {
            AndroidUtils.isRepeatedEvent(123, 123L);
            if (shouldLogPage()) {
                // A subclass that enables shouldLogPage without overriding getClsName fails here
                // rather than logging under the placeholder name.
                if (TextUtils.equals(getClsName(), "BaseRootDialogFragment")) {
                    throw new RuntimeException("need Override method:getClsName");
                }
                LogManager.INSTANCE.logEvent(getPageId(), getClsName(), record);
            }
        }
    }

    protected void observeNetwork(boolean needPendingCheck) {
        // For example, startNetworkObserve while online registers nothing, while the same call
        // offline registers the observer so that a later reconnect reaches onNetworkAvailable.
        if (needPendingCheck && getContext() != null
            && NetworkUtils2.isNetworkAvailable(getContext())) {
            return;
        }
        if (connectivityLiveData == null) {
            connectivityLiveData = ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData();
            // Observing with this fragment as owner ties the observer to its lifecycle, and the
            // null check keeps repeat calls from registering it twice.
            connectivityLiveData.observe(this, connectivityObserver);
        }
    }

    public void onNetworkAvailable() {

    }

    public void onNetworkUnavailable() {

    }

    /**
     * onHiddenChanged, onPause, onResume and setUserVisibleHint all log a default page view after calling super. isPageActive filters out
     * the calls that should not count.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        logDefaultPageView();
    }

    @Override
    public void onPause() {
        super.onPause();
        logDefaultPageView();
    }

    @Override
    public void onResume() {
        super.onResume();
        logDefaultPageView();
    }

    protected void logDefaultPageView() {
        // A null record is passed, so the default view log carries no extra data.
        logPageView(null);
    }

    protected void runOnUiThreadSafely(Runnable action) {
        Activity activity = getActivity();
        // The action is dropped silently when the fragment is not attached to an activity.
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    public void setClickListeners(View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        this.positiveClickListener = positiveListener;
        this.negativeClickListener = negativeListener;
    }

    // Falls back to adding the dialog through a direct transaction when showing it throws
    public boolean showDialogSafely(FragmentManager fragmentManager, String tag) {
        // A false return means nothing was shown, either because there was no manager or because
        // its state was already saved.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            LogUtils.error("fragmentManager is null or isStateSaved");
            return false;
        }

        try {
            // super.show is called directly, because this class overrides show to come back here
            // and would otherwise recurse.
            super.show(fragmentManager, tag);
            return true;
        } catch (IllegalStateException e1) {
            LogUtils.reportThrowable(e1);
            try {
                androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
                return true;
            } catch (Exception e2) {
                LogUtils.reportThrowable(e2);
            }
            return false;
        }
    }

    protected void startNetworkObserve() {
        observeNetwork(true);
    }

    protected void removeConnectivityObserver() {
        if (connectivityLiveData != null) {
            connectivityLiveData.removeObserver(connectivityObserver);
            // Resetting to null lets a later observeNetwork call register again.
            connectivityLiveData = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
        logDefaultPageView();
    }

    /**
     * Every show call goes through the null and isStateSaved checks in showDialogSafely, and its result is
     * dropped.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        showDialogSafely(manager, tag);
    }

    @Override
    public Context getContext() {
        Context context = super.getContext();
        if (context == null) {
            // Falling back to the application context lets showToastText and observeNetwork run
            // even when the fragment is detached.
            context = BaseApp.getInstance().getApplicationContext();
        }
        return context;
    }

    protected final void showToast(int strResId) {
        String str = getString(strResId);
        showToastText(str);
    }

    protected final void showToastText(String str) {
        ToastUtils2.getInstance().show(getLifecycle(), getContext(), str);
    }

    protected boolean shouldLogPage() {
        return false;
    }

    public int getPageId(){
        return 1000;
    }

    protected boolean isPageActive() {
        // All three conditions must hold, so calls made while paused, hidden or not user-visible
        // log nothing.
        return getUserVisibleHint() && isResumed() && !isHidden();
    }

    protected String getClsName() {
        // Placeholder name that logPageView rejects with an exception.
        return "BaseRootDialogFragment";
    }
}
