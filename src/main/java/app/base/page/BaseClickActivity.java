/*
 * Routes every View.OnClickListener click through a ClickGuard before passing it to onViewClick,
 * and manages one reusable loading dialog per page. It picks enter and exit transitions by
 * MonkeyDetector.isSupported(). Unless a subclass opts out, it lays the content under a
 * transparent status bar. It records in resumed2 whether the page is between onResume and onPause.
 */
package app.base.page;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.res.AnimRes;
import app.util2.ClickGuard;
import testing.MonkeyDetector;

/**
 * desc   : 带有统一点击处理，base Activity
 */
public abstract class BaseClickActivity extends BasePageActivity implements View.OnClickListener {
    /**
     * Set to the runtime subclass's simple name in onCreate, so it stays empty before then.
     */
    protected String className = "";
    /**
     * Created on the first click and bound to this activity's lifecycle; onDestroy resets it only
     * if a click ever created it.
     */
    private ClickGuard clickGuard;
    protected boolean resumed2;

    /**
     * When MonkeyDetector.isSupported() is true, the stay/out pair plays so the closing page
     * animates out over the one beneath; otherwise 0, 0 turns the transition off.
     */
    @Override
    public void finish() {
        super.finish();
        if (MonkeyDetector.isSupported()) {
            overridePendingTransition(AnimRes.base_anim_stay, AnimRes.base_anim_out);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Subclasses override onViewClick rather than onClick, so the rapid-click filter always runs
     * before page handling.
     */
    @Override
    public void onClick(View v) {
        if (this.clickGuard == null) {
            this.clickGuard = new ClickGuard(getLifecycle());
        }
        if ((this.clickGuard != null) && ((this.clickGuard.isRapidClickView(v)))) {
            return;
        }
        onViewClick(v);
    }

    protected void onViewClick(View v) {
    }

    private LoadingDialog loadingDialog;

    /**
     * Shows the page's loading dialog (one per page, reused), e.g. while VideoPlayActivity waits for data.
     */
    protected void showLoading() {
        // No dialog is shown on a finishing activity, because its window is about to go away.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.className = getClass().getSimpleName();
        if (MonkeyDetector.isSupported()) {
            overridePendingTransition(AnimRes.base_anim_in, AnimRes.base_anim_stay);
        } else {
            overridePendingTransition(0, 0);
        }
        setTranslucentStatus(isStatusBarTranslucent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((this.clickGuard != null)) {
            this.clickGuard.reset();
        }
        // Dismissing here keeps the dialog window from outliving the destroyed activity.
        hideLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed2 = true;
    }

    /**
     * Does nothing when on is false; otherwise lets the layout extend under the status bar and
     * paints the bar transparent, so content starts at the top of the screen.
     */
    @TargetApi(19)
    @Override
    public void setTranslucentStatus(boolean on) {
        if (!on) {
            return;
        }
        Window localWindow = getWindow();
        localWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        localWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        localWindow.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * onCreate passes this straight to setTranslucentStatus; override and return false to leave
     * the status bar unchanged.
     */
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    /**
     * True between onResume and onPause, as tracked by resumed2. (Activity.isResumed is final in
     * the platform jar, so this one has its own name.)
     */
    public boolean isPageResumed() {
        return resumed2;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }
}
