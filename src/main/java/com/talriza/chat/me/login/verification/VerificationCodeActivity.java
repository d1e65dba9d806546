/*
 * Verification-code screen shared by several login flows. It is launched with either an email or a
 * phone plus country, together with an integer launch type, and hosts a VerificationFragment built
 * from them. VerificationViewModel reports the code check as a PhoneLoginInfo. On success,
 * routeSignUpSuccess uses the launch type to open the birthday, reset-password or bind screen. The
 * VerificationStateViewModel singleton carries error codes, the email-sent flag and a second
 * verification result that can end this screen directly. Results from the screens it opens are
 * relayed to the caller in onActivityResult, and the birthday result chains on into
 * SignUpLastActivity.
 */
package com.talriza.chat.me.login.verification;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import login3.AccountInfo;
import login3.PhoneLoginInfo;
import app.base2.BaseActivity;
import app.base2.ViewModelFactory;
import app.util2.AndroidUtils;
import app.verification.VerificationFragment;
import verification.VerificationStateViewModel;
import app.verification.VerificationViewModel;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.me.login.bind.PhoneBindPwdActivity;
import com.talriza.chat.me.login.birthday.LoginBirthdayActivity;
import com.talriza.chat.me.login.common.bean.LoginPwdInfo;
import com.talriza.chat.me.login.resetpwd.ResetPwdActivity;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.signup.SignUpLastActivity;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;

import java.io.Serializable;

public class VerificationCodeActivity extends BaseActivity {

    /**
     * Built from the launch extras and replaced with the server result on success. requestId holds
     * the email, and countryName is copied out as the phone wherever later screens need it.
     */
    private PhoneLoginInfo signUpInfo;
    private AlertDialog dialog;

    /**
     * Selects the branch taken after sign-up success and after verification, and whether the
     * email-sent dialog appears; it is 0 when the extra is missing.
     */
    private int launchType;

    /**
     * An email launch leaves phone and country null, and a phone launch leaves the email null. A
     * non-empty email switches the shared state to email verification; a phone launch does not
     * reset it here.
     */
    private void readLaunchIntent(Intent intent) {
        launchType = intent.getIntExtra("SIGN_UP_LAUNCH_TYPE", 0);
        String email = intent.getStringExtra("SIGN_UP_LAUNCH_EMAIL");
        String phone = intent.getStringExtra("SIGN_UP_LAUNCH_PHONE");
        Serializable countrySerializable = intent.getSerializableExtra("SIGN_UP_LAUNCH_COUNTRY");
        Country country = null;
        if (countrySerializable instanceof Country) {
            country = (Country) countrySerializable;
        }

        signUpInfo = new PhoneLoginInfo(country, phone, null);
        signUpInfo.requestId = email;
        if (!TextUtils.isEmpty(email)) {
            VerificationStateViewModel.getInstance().setPhoneVerification(false);
        }
    }

    /**
     * Only the type and email are set, so readLaunchIntent builds signUpInfo with a null phone and
     * country.
     */
    public static void startWithEmail(Activity activity, int requestCode, int launchType, String email) {
        Intent intent = new Intent(activity, VerificationCodeActivity.class);
        intent.putExtra("SIGN_UP_LAUNCH_TYPE", launchType);
        intent.putExtra("SIGN_UP_LAUNCH_EMAIL", email);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithPhone(Activity activity, int requestCode, int launchType, String phone, Country country) {
        Intent intent = new Intent(activity, VerificationCodeActivity.class);
        intent.putExtra("SIGN_UP_LAUNCH_TYPE", launchType);
        intent.putExtra("SIGN_UP_LAUNCH_PHONE", phone);
        intent.putExtra("SIGN_UP_LAUNCH_COUNTRY", country);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launch extras are read before super.onCreate so launchType and signUpInfo exist
        // before the base class runs its setup.
        readLaunchIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readLaunchIntent(intent);
    }

    @Override
    protected void loadData() {
        VerificationViewModel viewModel = new ViewModelProvider(this,
                new ViewModelFactory(VshowApplication.getInstance())).get(VerificationViewModel.class);
        viewModel.getResult().observe(this, this::onResultReceived);
        viewModel.getSignUpResult().observe(this, this::onSignUpState);
        // LiveData hands its latest stored value to a new observer once that observer is active,
        // so a value the singleton held before this screen opened is delivered here as well.
        VerificationStateViewModel.getInstance().getEmailSentLiveData().observe(this, this::onEmailSent);
        VerificationStateViewModel.getInstance().getVerifyLiveData().observe(this, this::onVerifyState);
    }

    private void onSignUpState(PhoneLoginInfo result) {
        if (result == null) return;
        // errorCode -1 is failure, 1 loading and 2 success; other codes and null are ignored.
        switch (result.errorCode) {
            case -1:
                handleSignUpError(result);
                break;
            case 1:     //loading
                goBack();
                break;
            case 2:     //success
                routeSignUpSuccess(result);
                break;
        }
    }

    private void handleSignUpError(PhoneLoginInfo result) {
        hideLoading();
        if (result != null) {
            // Both named codes and the default post the same step value, so every step reaches the
            // shared state unchanged.
            switch (result.step) {
                case 210202:
                    VerificationStateViewModel.getInstance().postErrorCode(210202);
                    break;
                case 210205:
                    VerificationStateViewModel.getInstance().postErrorCode(210205);
                    break;
                default:
                    VerificationStateViewModel.getInstance().postErrorCode(result.step);
                    break;
            }
        }
    }

    /**
     * signUpInfo takes the server result so the birthday round trip (request 13) adds to it. Types
     * 0 and 4 open the birthday screen. Types 1 and 5 open reset password with the email, phone,
     * country, token and code copied across. Types 2 and 6 submit the token directly when the
     * stored login type is 3, and otherwise open phone bind. Type 7 opens email bind. Any other
     * type only hides loading.
     */
    private void routeSignUpSuccess(PhoneLoginInfo result) {
        hideLoading();
        signUpInfo = result;
        switch (launchType) {
            case 0:
            case 4:
                LoginBirthdayActivity.Launcher.start(this, 13);
                break;
            case 1:
            case 5:
                LoginPwdInfo info = new LoginPwdInfo();
                info.email = result.requestId;
                info.phone = result.countryName;
                info.country = result.country;
                info.token = result.verifyCode;
                info.code = result.sessionToken;
                ResetPwdActivity.start(this, info, 12);
                break;
            case 2:
            case 6:
                if (AppPreferences.getInstance().getLoginTypeValue() == 3) {
                    VerificationStateViewModel.getInstance().submitToken(null, result.verifyCode, 2);
                } else {
                    PhoneBindPwdActivity.launchForPhone(this, result, 11, launchType);
                }
                break;
            case 7:
                PhoneBindPwdActivity.launchForEmail(this, result, 11, launchType);
                break;
            default:
                break;
        }
    }

    private void onVerifyState(AccountInfo result) {
        if (result == null) return;
        // Uses the same errorCode scheme as onSignUpState; on success the screen finishes only for
        // launch types 1 and 2.
        switch (result.errorCode) {
            case -1:
                hideLoading();
                showVerifyError(result);
                break;
            case 1:     //loading
                goBack();
                break;
            case 2:     //success
                hideLoading();
                finishByType();
                break;
        }
    }

    private void showVerifyError(AccountInfo result) {
        if (result == null) return;
        // Steps 210108, 210107 and -100 get fixed toasts. Any other step goes to the base
        // showError with the email as context, or an empty string when signUpInfo is null.
        switch (result.step) {
            case 210108:
                Toast.makeText(getApplicationContext(), R.string.login_code_expired, Toast.LENGTH_SHORT).show();
                break;
            case 210107:
                Toast.makeText(getApplicationContext(), R.string.login_invalid_verification_code, Toast.LENGTH_SHORT).show();
                break;
            case -100:
                Toast.makeText(getApplicationContext(), R.string.login_verify_exceed_max_limit, Toast.LENGTH_SHORT).show();
                break;
            default:
                String errorMsg = result.message;
                String content = signUpInfo == null ? "" : signUpInfo.requestId;
                super.showError(result.step, errorMsg, content);
                break;
        }
    }

    private void finishByType() {
        // Any launch type other than 1 or 2 leaves the screen open after a successful
        // verification.
        if (launchType == 1) {
            finishWithClearPwd();
        } else if (launchType == 2){
            finishWithBackToLevel();
        }
    }

    /**
     * Returns BACK_TO_LEVEL 1 and LAUNCH_CLEAR_PWD true, plus the country and phone when
     * signUpInfo exists.
     */
    private void finishWithClearPwd() {
        Toast.makeText(getApplicationContext(), R.string.login_pwd_cleared, Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        data.putExtra("BACK_TO_LEVEL", 1);
        if (signUpInfo != null) {
            data.putExtra("SIGN_UP_LAUNCH_COUNTRY", signUpInfo.country);
            data.putExtra("SIGN_UP_LAUNCH_PHONE", signUpInfo.countryName);
        }
        data.putExtra("LAUNCH_CLEAR_PWD", true);
        finishWithResult(data);
    }

    private void finishWithBackToLevel() {
        Intent data = new Intent();
        // Returns BACK_TO_LEVEL -1. The phone is also saved in the shared state with the country
        // code, or an empty code when the country is null.
        data.putExtra("BACK_TO_LEVEL", -1);
        if (signUpInfo != null) {
            data.putExtra("SIGN_UP_LAUNCH_COUNTRY", signUpInfo.country);
            data.putExtra("SIGN_UP_LAUNCH_PHONE", signUpInfo.countryName);
            Country country = signUpInfo.country;
            VerificationStateViewModel.getInstance().savePhone(country == null ? "" : country.getCode(), signUpInfo.countryName);
        }
        finishWithResult(data);
    }

    private void onEmailSent(Boolean result) {
        // Needs a true flag and a non-empty email, and the dialog appears only for the email
        // launch types 4, 5 and 7.
        if (result != null && result && !TextUtils.isEmpty(signUpInfo.requestId)) {
            if (launchType == 4 || launchType == 5 || launchType == 7) {
                LoginPwdInfo info = new LoginPwdInfo();
                info.email = signUpInfo.requestId;
                showCodeSentDialog(info);
            }
        }
    }

    private void showCodeSentDialog(LoginPwdInfo info) {
        // A dialog that is already showing blocks a second one, so repeated email-sent events
        // leave a single dialog on screen.
        if (dialog != null && dialog.isShowing()) return;
        String email = info == null ? "" : info.email;
        VerificationStateViewModel.getInstance().setSentEmail(email);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,
                com.talriza.chat.net.R.style.Theme_Hold_Dialog_Base);
        View view = View.inflate(getApplicationContext(), R.layout.me_login_dialog_email_sent_code, null);
        // The email is highlighted inside the tip text placed in tvLabel.
        String codeSentTip = getString(R.string.login_email_sent_code_tips, email);
        ((TextView) view.findViewById(R.id.tvLabel))
                .setText(AndroidUtils.highlightText(codeSentTip, email, "#FF395CFF", 0, 0));

        view.findViewById(R.id.tvLeft).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.tvRight).setOnClickListener(this::onConfirmClick);

        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    private void onCancelClick(View v) {
        // Cancel plays the click animation and dismisses from the callback passed to it, while
        // confirm dismisses at once.
        AnimUtils.playClickAnim(v, getLifecycle(), this::onDialogCancelled);
    }

    private void onConfirmClick(View v) {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onDialogCancelled(View view, Animator animator) {
        dismissDialog();
    }

    @Override
    protected void readArguments(Bundle arguments) {
        VerificationFragment fmVerification = (VerificationFragment) findFragment(VerificationFragment.class);
        // Added only when none exists, so a recreated activity keeps its restored fragment and
        // that fragment's original arguments.
        if (fmVerification == null) {
            fmVerification = VerificationFragment.newInstance(launchType, signUpInfo);
            replaceFragment(R.id.rlContent, fmVerification);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored and this screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                case 11:
                case 12:
                    // Requests 10 (sign-up last step), 11 (bind) and 12 (reset) pass their data
                    // straight back to this screen's caller and close it.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case 13:
                    if (data != null) {
                        // The birthday from request 13 is added to the server result held in
                        // signUpInfo, and the last sign-up step starts as request 10. A null data
                        // intent ends the flow here.
                        signUpInfo.birthday = data.getStringExtra("birthday");
                        SignUpLastActivity.start(this, signUpInfo, 10);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only shows the loading indicator; it is called for errorCode 1.
     */
    private void goBack() {
        showLoading();
    }
}
