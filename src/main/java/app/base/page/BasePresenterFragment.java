/*
 * Creates the fragment's presenter in onCreate, attaches the fragment as its view and registers it
 * as a lifecycle observer, then undoes both in onDestroy. Subclasses supply createPresenter and
 * build their layout in onCreateContentView, which onCreateView delegates to. The user id lives in
 * the arguments bundle. Loading is shown and removed through the host activity's managed dialogs,
 * ids 8 and 16.
 */
package app.base.page;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;

public abstract class BasePresenterFragment<V, T extends BasePresenter<V>> extends BaseSwipeBackFragment {

    protected T presenter;
    protected Dialog dialog = null;
    protected boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            // The cast to V is unchecked at runtime, so a subclass must itself implement V for the
            // presenter to use it as its view.
            presenter.attachView((V)this);
            getLifecycle().addObserver(presenter);
        }
        // Swipe-back starts disabled; a subclass can re-enable it after calling super.onCreate.
        setSwipeBackEnable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the page's view; the pages (HomeTabFragment, MeFragment, PlayVideoListFragment) override this
     * instead of onCreateView.
     */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            getLifecycle().removeObserver(presenter);
            presenter.detachView();
        }
        loaded = false;
    }

    /**
     * Cancels the fragment's own dialog if it is showing, then removes the activity-managed
     * dialogs 8 (the one showLoadingDialog opens) and 16. Does nothing for those two when the
     * fragment is detached.
     */
    public void dismissDialogs() {
        if (dialog != null){
            if(dialog.isShowing()){
                dialog.cancel();
            }
        }
        dialog = null;

        if (getActivity() != null) {
            getActivity().removeDialog(8);
            getActivity().removeDialog(16);
        }
    }

    protected abstract T createPresenter();

    /**
     * Needs arguments to be set first, for example by setUserId; without them getArguments() is
     * null and this call throws.
     */
    public String getUserId() {
        Bundle bundle = getArguments();
        return bundle.getString("BundleUserId");
    }

    /**
     * Replaces the whole arguments bundle, so any other argument keys are dropped.
     */
    public void setUserId(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("BundleUserId", userId);
        setArguments(bundle);
    }

    /**
     * Skipped when getActivity() is null or finishing.
     */
    public void showLoadingDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("DIALOG_RES", "");
        // Uses the activity's managed-dialog id 8, which dismissDialogs later removes.
        getActivity().showDialog(8, bundle);
    }

}
