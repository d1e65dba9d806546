package app.base.page;

import android.os.Bundle;

import com.talriza.chat.base.presenter.BasePresenter;

/**
 * A page with a presenter: BaseUploadActivity makes it through createPresenter, gives it this page
 * as its view and keeps it until the page is destroyed; it also shows the upload bar
 * (handleUploadVideo) when a video posted from this page is uploading.
 */
public abstract class BasePresenterActivity<V, T extends BasePresenter<V>> extends BaseUploadActivity<V, T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        if (needsDefaultSetup()) {
            setupWindow();
        }
        initListener(savedInstanceState);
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
}
