package app.base.page;

import android.app.Dialog;
import android.os.Bundle;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;

public abstract class BasePresenterFragment<V, T extends BasePresenter<V>> extends BaseSwipeBackFragment {

    protected T presenter;
    protected Dialog dialog = null;
    protected boolean loaded = false;

    @Override
    public void E2(Bundle savedInstanceState) {
        super.E2(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView((V)this);
            getLifecycle().a(presenter);
        }
        r4(false);
    }

    @Override
    public void J2() {
        super.J2();
        if (presenter != null) {
            getLifecycle().c(presenter);
            presenter.detachView();
        }
        loaded = false;
    }

    /**
     * The own dialog is cancelled only if showing; the field is cleared in either case. Managed
     * dialogs 8 and 16 are removed next; showLoadingDialog shows id 8.
     */
    public void dismissDialogs() {
        if (dialog != null){
            if(dialog.isShowing()){
                dialog.cancel();
            }
        }
        dialog = null;

        if (o1() != null) {
            o1().removeDialog(8);
            o1().removeDialog(16);
        }
    }

    protected abstract T createPresenter();

    /**
     * setUserId builds a fresh bundle holding only this key.
     */
    public String getUserId() {
        Bundle bundle = t1();
        return bundle.getString("BundleUserId");
    }

    public void setUserId(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("BundleUserId", userId);
        R3(bundle);
    }

    /**
     * Skipped when o1() is null or finishing.
     */
    public void showLoadingDialog() {
        if (o1() == null || o1().isFinishing()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("DIALOG_RES", "");
        o1().showDialog(8, bundle);
    }

}
