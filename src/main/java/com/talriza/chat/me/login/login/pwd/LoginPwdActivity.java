/*
 * Drives password login for an account identified either by email or by phone and country, started
 * for a result by one of the two static entry points, which pack a LoginPwdInfo into the intent.
 * The info is read before super.onCreate, handed to LoginPwdViewModel in loadData, and the
 * activity then reacts to the view model's LiveData: a loading flag, the login outcome, and a
 * request to switch to the verification code screen. Login results decide whether the page
 * finishes with RESULT_OK or counts failures; repeated failures of one kind offer the verification
 * flow through a confirm dialog. Results from the verification screen come back on request code
 * 10.
 */
package com.talriza.chat.me.login.login.pwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import app.base2.BaseActivity;
import app.base2.ViewModelFactory;
import app.login3.LoginPwdFragment;
import app.login3.LoginPwdViewModel;
import app.norvolin.ShareConfig;

import com.talriza.chat.R;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.me.login.common.bean.LoginPwdInfo;
import com.talriza.chat.me.login.verification.VerificationCodeActivity;
import com.talriza.chat.utils.AppLifecycleMonitor;
import com.talriza.chat.utils.ConfirmDialog;

import login3.PhoneLoginInfo;

import java.io.Serializable;

public class LoginPwdActivity extends BaseActivity {

    private LoginPwdInfo loginPwdInfo;
    private int failedAttempts = 0;
    private LoginPwdViewModel loginViewModel;
    private androidx.appcompat.app.AlertDialog dialog;

    /**
     * Stores the info under "key_info", the same key loadInfoFromIntent reads, and starts the page
     * for a result so the caller receives the code passed to setResult.
     */
    private static void launch(Activity context, LoginPwdInfo loginPwdInfo, int requestCode) {
        Intent intent = new Intent(context, LoginPwdActivity.class);
        intent.putExtra("key_info", loginPwdInfo);
        context.startActivityForResult(intent, requestCode);

    }

    public static void startWithEmail(Activity context, String email, int requestCode) {
        LoginPwdInfo loginPwdInfo = new LoginPwdInfo();
        loginPwdInfo.email = email;
        launch(context, loginPwdInfo, requestCode);
    }

    public static void startWithPhone(
            Activity context,
            PhoneLoginInfo phoneLoginInfo,
            int requestCode
    ) {
        LoginPwdInfo loginPwdInfo = new LoginPwdInfo();
        // The token is taken from the verify code of the phone step, so a phone login carries that
        // code into this page.
        loginPwdInfo.phone = phoneLoginInfo.countryName;
        loginPwdInfo.country = phoneLoginInfo.country;
        loginPwdInfo.token = phoneLoginInfo.verifyCode;
        launch(context, loginPwdInfo, requestCode);
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // A fragment already present in the manager is reused, so the page never stacks a second
        // LoginPwdFragment.
        final LoginPwdFragment loginPwdFragment = findFragment(LoginPwdFragment.class);
        if (loginPwdFragment == null) {
            replaceFragment(R.id.fragment_container, LoginPwdFragment.newInstance());
        }
    }

    @Override
    public int getPageId() {
        // The page id depends only on whether an email is present; any other case, including a
        // missing info object, reports the phone id.
        if (isEmailLogin()) {
            return 57;
        }
        return 55;
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 10 is the request code jumpToVerification uses, so only results from the
            // verification screen are handled here.
            if (requestCode == 10) {
                if (loginViewModel != null) {
                    // Clears the typed password once verification succeeds.
                    loginViewModel.setPwd("");
                }

                // A missing extra or missing data counts as level 1, which keeps this page open;
                // only a level below 1, such as 0, passes the data on and closes it.
                int level = data != null ? data.getIntExtra("BACK_TO_LEVEL", 1) : 1;
                if (level < 1) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so loginPwdInfo is already set when the base class starts its
        // own setup.
        loadInfoFromIntent(getIntent());
        // setImportantForAutofill exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // keep autofill away from the whole page
            getWindow().getDecorView().setImportantForAutofill(
                    View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
            );
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new intent's info, but only when it carries a LoginPwdInfo.
        loadInfoFromIntent(intent);
    }

    private void loadInfoFromIntent(Intent intent) {
        // A null intent, a missing extra or an extra of another type leaves the current value
        // unchanged.
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra("key_info");
            if (serializable instanceof LoginPwdInfo) {
                loginPwdInfo = (LoginPwdInfo) serializable;
            }
        }
    }

    @Override
    protected void loadData() {
        // The view model is scoped to this activity, and each observer is bound to its lifecycle,
        // so callbacks stop once the page is destroyed.
        loginViewModel = new ViewModelProvider(this, new ViewModelFactory(getApplication())).get(LoginPwdViewModel.class);
        loginViewModel.setPwdInfo(loginPwdInfo);

        loginViewModel.getResult().observe(this, this::onResultReceived);
        loginViewModel.getStatusLiveData().observe(this, this::handleLoginState);
        loginViewModel.getLoginResultLiveData().observe(this, this::handleLoginResult);
        loginViewModel.getPwdInfoLiveData().observe(this, this::jumpToVerification);

        // Marks a login as in progress; the flag is cleared only on a successful result.
        AppLifecycleMonitor.getInstance().setLoggingIn(true);
    }

    private void handleLoginResult(LoginBean loginBean) {
        // Code 0 is success; a null bean is treated as a failure with code -1 and an empty
        // message.
        if (loginBean != null && loginBean.getCode() == 0) {
            // Remembers the country used for this login before the page closes with RESULT_OK.
            saveCountry(loginPwdInfo.country);
            loginViewModel.postSuccess();
            AppLifecycleMonitor.getInstance().setLoggingIn(false);
            showToast(R.string.user_login_succ);
            finishWithLoginResult(RESULT_OK, true);
        } else {
            final int errCode = loginBean != null ? loginBean.getCode() : -1;
            final String errMessage = loginBean != null ? loginBean.getMsg() : "";
            final String message = getErrorMessage(errCode, errMessage, loginPwdInfo != null ? loginPwdInfo.email : "");
            loginViewModel.postMessage(message);
            // after the third failure with this code, offer the verification code flow
            if (errCode == 210206) {
                // Failures with other codes leave the counter as it is. It is never lowered here,
                // so after the third failure each later one shows the dialog again until the user
                // accepts it; for example failures 1 and 2 show only the toast, while 3 and 4 each
                // add the dialog.
                failedAttempts += 1;
                if (failedAttempts >= 3) {
                    showTooManyAttemptsDialog();
                }
            }
            showToast(R.string.verify_failed);
        }
    }

    private void handleLoginState(Integer state) {
        // Only a state of exactly 1 shows the loader; null or any other value hides it.
        if (state != null && state.intValue() == 1) {
            showLoading();
        } else {
            hideLoading();
        }
    }


    private void jumpToVerification(LoginPwdInfo info) {
        if (isEmailLogin()) {
            // Both branches use request code 10 so onActivityResult picks up the verification
            // outcome.
            VerificationCodeActivity.startWithEmail(this, 10, 5, info.email);
        } else {
            VerificationCodeActivity.startWithPhone(this, 10, 1, info.phone, info.country);
        }
    }

    /**
     * The right button is labelled yes and the left no; only yes resets the failure counter and
     * opens verification.
     */
    private void showTooManyAttemptsDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.showWithResId(
                this,
                0,
                com.talriza.chat.R.string.verification_too_many_attempts,
                com.talriza.chat.net.R.string.no,
                R.string.yes,
                ShareConfig.CONFIRM_STYLE,
                new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onRight() {
                        dismissDialog();
                        failedAttempts = 0;
                        // Uses the activity's own info rather than a value from the view model.
                        jumpToVerification(loginPwdInfo);
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onLeft() {
                        confirmDialog.dismiss();
                    }
                }
        );
        confirmDialog.show();
    }

    private void dismissDialog() {
        // A null or already hidden dialog makes this a no-op.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean isEmailLogin() {
        // An empty or null email selects the phone flow everywhere this check is used.
        return loginPwdInfo != null && !TextUtils.isEmpty(loginPwdInfo.email);
    }
}
