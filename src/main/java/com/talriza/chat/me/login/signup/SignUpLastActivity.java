/*
 * Final sign-up step. It reads the country, phone, email, birthday and token passed by start,
 * shows a SignUpLastFragment in email or phone mode, and finishes with RESULT_OK once sign-up
 * succeeds. RegisterViewModel reports the sign-up request as a CountryPhoneInfo whose errorCode
 * selects the error, loading or success handling. ProfileViewModel reports loading state and login
 * results. On either success path, a non-null birthday is handed to ProfileViewModel.editBirthday
 * and the activity ends through finishWithLoginResult.
 */
package com.talriza.chat.me.login.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import login3.CountryPhoneInfo;
import login3.PhoneLoginInfo;
import app.base2.BaseActivity;
import app.base2.ViewModelFactory;
import app.login7.ProfileViewModel;
import app.signup.RegisterViewModel;
import app.signup.SignUpLastFragment;

import com.talriza.chat.R;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import java.io.Serializable;

/**
 * 注册，最后一步
 */

public class SignUpLastActivity extends BaseActivity {
    /**
     * Null until loadData runs, which is why the error paths check it before posting a message.
     */
    private RegisterViewModel codeViewModel;
    private ProfileViewModel signUpViewModel;

    /**
     * Stays null when the extra is missing or is not a Country; a later intent without a Country
     * keeps the earlier value.
     */
    private Country country;
    private String phone;
    /**
     * A non-empty email makes readArguments build the email variant of the fragment; otherwise the
     * phone variant is used.
     */
    private String email;
    private String birthday;
    private String smsToken;

    /**
     * Each string field is overwritten with its extra, or with null when that extra is absent; a
     * null intent leaves every field unchanged.
     */
    private void readIntentExtras(Intent intent) {
        if (intent == null) return;
        email = intent.getStringExtra("key_email");
        smsToken = intent.getStringExtra("key_sms_token");
        phone = intent.getStringExtra("key_phone");
        birthday = intent.getStringExtra("key_birthday");
        Serializable serializable = intent.getSerializableExtra("key_country");
        if (serializable instanceof Country) {
            country = (Country) serializable;
        }
    }

    /**
     * countryName travels as key_phone, verifyCode as key_sms_token and requestId as key_email,
     * matching the keys readIntentExtras reads back. A null info launches nothing.
     */
    public static void start(Activity activity, PhoneLoginInfo info, int requestCode) {
        if (info == null) {
            return;
        }
        Intent intent = new Intent(activity, SignUpLastActivity.class);
        intent.putExtra("key_country", info.country);
        intent.putExtra("key_phone", info.countryName);
        intent.putExtra("key_sms_token", info.verifyCode);
        intent.putExtra("key_email", info.requestId);
        intent.putExtra("key_birthday", info.birthday);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields are already set when the base class
        // runs its own setup.
        readIntentExtras(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the fields only; the fragment already shown is not rebuilt here.
        readIntentExtras(intent);
    }

    @Override
    protected void loadData() {
        signUpViewModel = new ViewModelProvider(this,
                new ViewModelFactory(getApplication())).get(ProfileViewModel.class);
        signUpViewModel.getResult().observe(this, this::onResultReceived);
        signUpViewModel.getStateLiveData().observe(this, this::onLoadingState);
        signUpViewModel.getLoginLiveData().observe(this, this::onLoginResult);

        codeViewModel = new ViewModelProvider(this,
                new ViewModelFactory(getApplication())).get(RegisterViewModel.class);
        codeViewModel.getResultLiveData().observe(this, this::onSignUpResult);
        codeViewModel.getState().observe(this, this::scrollToEdge);
    }

    /**
     * errorCode -1 means failure, 1 loading and 2 success; any other value, or a null result, is
     * ignored.
     */
    private void onSignUpResult(CountryPhoneInfo result) {
        if (result != null) {
            switch (result.errorCode) {
                case -1:
                    showSignUpError(result);
                    break;
                case 1://loading
                    showRequestLoading();
                    break;
                case 2://success
                    // The country saved here comes from the server result, not from the intent.
                    saveCountry(result.country);
                    finishWithToken();
                    break;
            }
        }
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // A fragment is created only when none is attached, so a restored activity keeps its
        // existing fragment instead of stacking a new one.
        SignUpLastFragment fmActionSignIn = (SignUpLastFragment) findFragment(SignUpLastFragment.class);
        if (fmActionSignIn == null) {
            if (!TextUtils.isEmpty(email)) {
                replaceFragment(R.id.rlContent, SignUpLastFragment.newEmailInstance(email, smsToken));
            } else {
                replaceFragment(R.id.rlContent, SignUpLastFragment.newPhoneInstance(phone, country, smsToken));
            }
        }
    }

    private void finishWithToken() {
        // editBirthday is requested only when a birthday was passed in; hideLoading then clears
        // the indicator shown for the loading state before the screen finishes.
        if (signUpViewModel != null && birthday != null) {
            signUpViewModel.editBirthday(birthday);
        }
        hideLoading();
        finishWithLoginResult(RESULT_OK, false);
    }

    private void onLoginResult(LoginBean result) {
        // Code 0 is success. Here the result is set before editBirthday is called, the reverse of
        // the order in finishWithToken.
        if (result != null && result.getCode() == 0) {
            finishWithLoginResult(RESULT_OK, false);
            if (signUpViewModel != null && birthday != null) {
                signUpViewModel.editBirthday(birthday);
            }
        } else {
            // A null result is reported as code -1 with an empty message, and the email is passed
            // along for the error text.
            String errorMessage = getErrorMessage(result != null ? result.getCode() : -1, result == null ? "" : result.getMsg(), email);
            if (signUpViewModel != null) {
                signUpViewModel.postMessage(errorMessage);
            }
        }
    }

    private void onLoadingState(Integer integer) {
        if (integer != null) {
            // State 1 shows loading, every other non-null value hides it, and null is ignored.
            if (integer == 1) {
                showLoading();
            } else {
                hideLoading();
            }
        }
    }

    private void showSignUpError(CountryPhoneInfo result) {
        hideLoading();
        if (result != null) {
            // Step 210003 gets its own toast; every other step is turned into text by
            // getErrorMessage and posted through the register view model.
            if (210003 == result.step) {
                Toast.makeText(getApplicationContext(), R.string.login_risk_with_right4, Toast.LENGTH_SHORT).show();
            } else {
                String errorMsg = getErrorMessage(result.step, result.message, email);
                if (codeViewModel != null) {
                    codeViewModel.postMessage(errorMsg);
                }

            }
        }
    }

    private void showRequestLoading() {
        showLoading();
    }
}
