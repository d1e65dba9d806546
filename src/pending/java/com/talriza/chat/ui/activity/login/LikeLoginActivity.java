/*
 * Shows a centred login card with a login button, a close button and three legal links, and sends
 * the user to a presenter-driven login flow. The login button first plays a click animation, then
 * checks the network and calls the presenter's login. Results return through the LikeLoginView
 * callbacks, which hide the loading overlay and report errors or success. onActivityResult hands
 * the result to the presenter and shows the overlay for RESULT_OK. Only a success callback or a
 * failure callback hides it again. Window transitions are switched off both on entry and on
 * finish.
 */
package com.talriza.chat.ui.activity.login;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.utils.ClickAnimator;
import com.talriza.chat.utils.BitmapUtils;
import com.talriza.chat.utils.UserManager;
import com.talriza.chat.utils.ToastHelper;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.presenter.BasePresenter;
import com.talriza.chat.presenter.LikeLoginPresenter;
import com.talriza.chat.ui.view.LikeLoginView;
import com.talriza.chat.config.AppConstants;
import com.talriza.chat.ui.activity.BaseActivity2;

/**
 * 登录弹窗界面
 */
public class LikeLoginActivity extends BaseActivity2 implements View.OnClickListener, LikeLoginView {

    private RelativeLayout loginLayout;
    private ImageView ivLogin;
    private LinearLayout closeLayout;
    private RelativeLayout loadingLayout;
    private TextView termsView, privacyView, policyView;
    /**
     * Read from the "loginfromtype" extra and used only as the label of the success event; null or
     * empty falls back to "likelogin".
     */
    private String loginFromType;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void bindData(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_login);
        setSwipeBackEnable(false);
        overridePendingTransition(0,0);
        // The default of false means a missing intent or missing extra still records a login show;
        // only an explicit true skips it.
        boolean noContainShowLogin = false;
        if (getIntent() != null) {
            noContainShowLogin = getIntent().getBooleanExtra("nocontainshowlogin", false);
            loginFromType = getIntent().getStringExtra("loginfromtype");
        }
        if (!noContainShowLogin) {
            UserManager.getInstance().recordLoginShow();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        loginLayout = findViewById(R.id.rl_login);
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The card takes 80% of the display width (width / 1.25) and 53% of its height. For
        // example, 1080x1920 gives 864 wide and 1920*53/100 = 1017 high, using integer division
        // for the height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (display.getWidth() / 1.25d), display.getHeight() * 53 / 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loginLayout.setLayoutParams(layoutParams);

        ivLogin = findViewById(R.id.iv_login);
        ivLogin.setOnClickListener(this);

        closeLayout = findViewById(R.id.ll_close);
        closeLayout.setOnClickListener(this);

        loadingLayout = findViewById(R.id.rl_loading);

        termsView = findViewById(R.id.tv_terms);
        termsView.setOnClickListener(this);

        privacyView = findViewById(R.id.tv_privacy);
        privacyView.setOnClickListener(this);

        policyView = findViewById(R.id.tv_policy);
        policyView.setOnClickListener(this);
    }

    /**
     * createPresenter delegates here, so a subclass can override this to supply a different
     * LikeLoginPresenter. The casts of presenter below rely on that type.
     */
    protected LikeLoginPresenter newPresenter() {
        return new LikeLoginPresenter();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit animation is suppressed as well, matching the call
        // in initData.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_login:
                ClickAnimator.playClickAnimation(view, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        // Connectivity is checked when the animation ends, not at the moment of
                        // the tap.
                        if (BitmapUtils.isNetworkAvailable(LikeLoginActivity.this)) {
                            ((LikeLoginPresenter) presenter).login(LikeLoginActivity.this);
                        } else {
                            ToastHelper.getInstance().show(LikeLoginActivity.this, getString(R.string.network_unavailable));
                        }
                    }
                });
                break;
            case R.id.ll_close:
                finish();
                break;
            case R.id.tv_policy:
                ClickAnimator.playClickAnimation(view, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        try {
                            // The three link cases differ only in the path appended to WEB_URL.
                            // When no app can handle ACTION_VIEW, the exception is caught and the
                            // tap does nothing.
                            Uri uri = Uri.parse(AppConstants.WEB_URL + "/community");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            LikeLoginActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.getMessage();
                        }
                    }
                });
                break;
            case R.id.tv_privacy:
                ClickAnimator.playClickAnimation(view, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        try {
                            Uri uri = Uri.parse(AppConstants.WEB_URL + "/privacy");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            LikeLoginActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.getMessage();
                        }
                    }
                });
                break;
            case R.id.tv_terms:
                ClickAnimator.playClickAnimation(view, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        try {
                            Uri uri = Uri.parse(AppConstants.WEB_URL + "/terms");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            LikeLoginActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.getMessage();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((LikeLoginPresenter) presenter).onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            showLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 28 is the page id reported for this screen.
        StatsReporter.reportPageShow(28);
    }

    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            // Brought to the front so the overlay draws above the login card.
            loadingLayout.bringToFront();
        }
    }

    private void hideLoading() {
        // Only hides the overlay if it is currently visible; a null or already hidden overlay is
        // left alone.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoginError(int errorCode, String errorMsg) {
        hideLoading();
        // The network error code is replaced by the localized network message; any other code
        // shows the presenter's message as given.
        if (errorCode == AppConstants.NETWORK_ERROR_CODE) {
            ToastHelper.getInstance().show(LikeLoginActivity.this, getString(R.string.network_unavailable));
        } else {
            ToastHelper.getInstance().show(LikeLoginActivity.this, errorMsg);
        }
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        AppsFlyerLib.getInstance().trackEvent(VshowApplication.getInstance(), "loginsucceed", null);
        com.b.a.c_2.a(VshowApplication.getInstance(), "loginsucceed");
        // The event label is the caller's loginfromtype when present, otherwise "likelogin".
        if (!TextUtils.isEmpty(loginFromType)) {
            StatsReporter.reportEvent("login_succeed", loginFromType);
        } else {
            StatsReporter.reportEvent("login_succeed", "likelogin");
        }
        ToastHelper.getInstance().show(LikeLoginActivity.this, getString(R.string.login_success));
        // The activity closes right after the success toast, so the exit-transition override in
        // finish applies here too.
        finish();
    }
}
