package app.base.page;

import android.os.Bundle;

import com.talriza.chat.base.presenter.BasePresenter;

/**
 * A page with a presenter: the presenter is made by createPresenter, gets this page as its view
 * and follows the page's lifecycle until the page is destroyed.
 */
public abstract class BasePresenterActivity<V, T extends BasePresenter<V>> extends BaseActivity {

    protected T presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is attached before super.onCreate, so initData and initView can use it.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView((V) this);
            getLifecycle().addObserver(presenter);
        }
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        if (needsDefaultSetup()) {
            setupWindow();
        }
        initListener(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            getLifecycle().removeObserver(presenter);
            presenter.detachView();
        }
    }

    /**
     * @return false when the page sets its window up itself instead of the base's setupWindow.
     */
    protected boolean needsDefaultSetup() {
        return true;
    }

    /**
     * Sets the page's listeners, after its views are set up.
     */
    protected void initListener(Bundle savedInstanceState) {
    }

    protected abstract T createPresenter();
}
