/*
 * Hosts the password step of binding a phone number or email. Static launchers pack the
 * verification data into an Intent, and readIntentExtras unpacks it by sign-up type. readArguments
 * places a ResetPasswordFragment built from those fields, and loadData observes the
 * ResetPasswordViewModel. Results reach onBindResult, which toggles loading, reports errors
 * through showBindError, or calls onBindSuccess. On success, onBindSuccess saves login data to
 * AppPreferences, passes it back to the view model and returns it with finishWithResult.
 */
package com.talriza.chat.me.login.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.base2.BaseActivity;
import app.base2.ViewModelFactory;
import app.login.resetpwd.ResetPasswordFragment;
import app.login.resetpwd.ResetPasswordViewModel;
import login.LoginLauncher;
import login3.AccountInfo;
import login3.PhoneLoginInfo;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.utils.AppPreferences;

import java.io.Serializable;

public class PhoneBindPwdActivity extends BaseActivity {
    private Country country;
    private String phone;
    private String smsToken;
    /**
     * Defaults to 2 when the extra is missing. Types 7, 4 and 5 select the email branch in both
     * readIntentExtras and onBindSuccess, so both lists must change together.
     */
    private int signUpType;
    private String email;
    private ResetPasswordViewModel viewModel;

    /**
     * Does nothing when info is null. Otherwise it sends the country, the info's countryName under
     * the phone key, and verifyCode as the token. It starts for a result, so the caller receives
     * the intent given to finishWithResult.
     */
    public static void launchForPhone(Activity activity, PhoneLoginInfo info, int reqCode, int signUpType) {
        if (info == null) return;
        Intent intent = new Intent(activity, PhoneBindPwdActivity.class);
        intent.putExtra("key_country", info.country);
        intent.putExtra("key_phone", info.countryName);
        intent.putExtra("key_sms_token", info.verifyCode);
        intent.putExtra("SIGN_UP_LAUNCH_TYPE", signUpType);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Works like launchForPhone but for the email branch: the info's requestId travels under the
     * email key and no country is sent.
     */
    public static void launchForEmail(Activity activity, PhoneLoginInfo info, int reqCode, int signUpType) {
        if (info == null) return;
        Intent intent = new Intent(activity, PhoneBindPwdActivity.class);
        intent.putExtra("key_email", info.requestId);
        intent.putExtra("key_sms_token", info.verifyCode);
        intent.putExtra("SIGN_UP_LAUNCH_TYPE", signUpType);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * An empty server message is replaced with a default string first, so showError gets fallback
     * text. Steps -100, 210107 and 210108 show fixed toasts instead.
     */
    private void showBindError(AccountInfo accountData) {
        if (accountData == null) return;
        if (TextUtils.isEmpty(accountData.message)) {
            accountData.message = getString(2131886901);
        }
        switch (accountData.step) {
            case -100:
                Toast.makeText(getApplicationContext(), 2131887033, Toast.LENGTH_SHORT).show();
                break;
            case 210107:
                Toast.makeText(getApplicationContext(), 2131886975, Toast.LENGTH_SHORT).show();
                break;
            case 210108:
                Toast.makeText(getApplicationContext(), 2131886901, Toast.LENGTH_SHORT).show();
                break;
            default:
                showError(accountData.step, accountData.message, null);
                break;
        }
    }

    private void replaceFragment(Fragment toFragment, int animId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fragment that is already added is only shown again, so repeated calls do not stack
        // duplicates. Otherwise it is added with a tag built from animId; for example, 0 gives
        // "0".
        if (toFragment.isAdded()) {
            ft.show(toFragment);
            toFragment.setUserVisibleHint(true);
        } else {
            ft.add(2131361906, toFragment, "" + animId);
        }
        // Commits synchronously and tolerates saved state, so the fragment is in place when this
        // returns.
        ft.commitNowAllowingStateLoss();
    }

    private void onBindSuccess(AccountInfo accountData) {
        Intent data = new Intent();

        // Carries RESULT_OK's value, -1, for the caller to read.
        data.putExtra("BACK_TO_LEVEL", Activity.RESULT_OK);
        if (this.signUpType == 7
                || this.signUpType == 4
                || this.signUpType == 5) {
            // The visitor-bind flag and login type are saved only when already logged in. The
            // email branch saves login type 3; the phone branch below saves 1.
            if(LoginLauncher.isLoggedIn()){
                AppPreferences.getInstance().putBoolean("visitor_bind_success", true);
                AppPreferences.getInstance().saveLoginType(3);
                showToast(2131886378);
            }
            if (!TextUtils.isEmpty(email)) {
                AppPreferences.getInstance().putString("login_last_email", email);
            }
            if (!TextUtils.isEmpty(accountData.account)) {
                AppPreferences.getInstance().putString("login_password", accountData.account);
            }
            viewModel.setEmail(email);

            data.putExtra("SIGN_UP_LAUNCH_EMAIL", email);
        } else {
            if(LoginLauncher.isLoggedIn()){
                AppPreferences.getInstance().putBoolean("visitor_bind_success", true);
                AppPreferences.getInstance().saveLoginType(1);
                showToast(2131886378);
            }
            if (!TextUtils.isEmpty(phone)) {
                AppPreferences.getInstance().putString("login_last_phone", phone);
            }
            if (country != null && !TextUtils.isEmpty(country.getCode())) {
                AppPreferences.getInstance().putString("login_last_phone_cc", country.getCode());
            }
            if (!TextUtils.isEmpty(accountData.account)) {
                AppPreferences.getInstance().putString("login_password", accountData.account);
            }
            // Passes an empty country code instead of dereferencing a null country when none came
            // in the intent.
            viewModel.setPccAndPhone(country == null ? "" : country.getCode(), phone);
            data.putExtra("SIGN_UP_LAUNCH_COUNTRY", country);
            data.putExtra("SIGN_UP_LAUNCH_PHONE", phone);
        }

        finishWithResult(data);
    }

    /**
     * A null intent leaves every field unchanged. The token is read in both branches. The country
     * is kept only if the extra deserializes to a Country; otherwise it stays null.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            this.signUpType = intent.getIntExtra("SIGN_UP_LAUNCH_TYPE", 2);
            if (this.signUpType == 7
                    || this.signUpType == 4
                    || this.signUpType == 5) {
                this.smsToken = intent.getStringExtra("key_sms_token");
                this.email = intent.getStringExtra("key_email");
            } else {
                this.smsToken = intent.getStringExtra("key_sms_token");
                this.phone = intent.getStringExtra("key_phone");
                Serializable countrySer = intent.getSerializableExtra("key_country");
                if (countrySer instanceof Country) {
                    this.country = (Country) countrySer;
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields are already filled for any setup the
        // base class runs during creation.
        readIntentExtras(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the fields from the new intent; a fragment that is already placed is not
        // rebuilt here.
        readIntentExtras(intent);
    }

    @Override
    protected void loadData() {
        this.viewModel = new ViewModelProvider(this, new ViewModelFactory(VshowApplication.getInstance())).get(ResetPasswordViewModel.class);
        this.viewModel.getResultData().observe(this, accountData -> onBindResult(accountData));
        this.viewModel.getResult().observe(this, result -> onResultReceived(result));
    }

    private void onBindResult(AccountInfo accountInfo) {
        if (accountInfo == null) return;
        // Any other errorCode is ignored and leaves the loading state as it was.
        switch (accountInfo.errorCode) {
            case -1:    // 网络请求失败
                hideLoading();
                showBindError(accountInfo);
                break;
            case 1:     // 网络请求中
                showLoading();
                break;
            case 2:     // 网络请求成功
                hideLoading();
                handleBindSuccess(accountInfo);
                break;
            default:
                break;
        }
    }

    private void handleBindSuccess(AccountInfo accountData) {
        this.onBindSuccess(accountData);
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected void readArguments(Bundle argument) {
        // The fragment is added only when no argument bundle is given, using the fields set by
        // readIntentExtras.
        if (argument == null) {
            replaceFragment(ResetPasswordFragment.newInstance(this.phone, smsToken, this.country, this.email, this.signUpType), 0);
        }
    }
}
