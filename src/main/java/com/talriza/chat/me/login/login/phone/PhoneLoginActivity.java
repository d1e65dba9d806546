/*
 * Login screen with two tabs, phone and email, each backed by one fragment that is kept in a
 * shared container and swapped with show and hide. Three view models feed it: a country picker, an
 * email check and a phone check. Their results decide whether to open password login, offer
 * registration in a dialog or report an error. Child screens return BACK_TO_LEVEL: below 1 closes
 * this screen and tags the result with login_type, and exactly 1 re-reads the returned extras.
 * Request codes pair each launch with its result: 10 is the country picker, 11 and 15 are phone
 * flows, and 13 and 14 are email flows.
 */
package com.talriza.chat.me.login.login.phone;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.base2.BaseActivity;
import app.base2.ViewModelFactory;
import app.country.CountryPickerViewModel;
import app.login2.LoginFragment;
import login3.OneTimeEvent;
import login3.PhoneLoginInfo;
import app.login7.EmailCheckFragment;
import app.login7.EmailCheckViewModel;
import app.signup.PhoneCheckViewModel;

import com.talriza.chat.R;
import com.talriza.chat.me.login.common.bean.PhoneCheckBean;
import com.talriza.chat.me.login.login.email.baen.EmailCheckBean;
import com.talriza.chat.me.login.login.pwd.LoginPwdActivity;
import com.talriza.chat.me.login.selectcountry.SelectCountryActivity;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.verification.VerificationCodeActivity;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;

import java.io.Serializable;
import java.util.List;

public class PhoneLoginActivity extends BaseActivity {
    private TextView phoneTab;
    private TextView emailTab;
    private View phoneIndicator;
    private View emailIndicator;
    /**
     * The fragment currently shown; switchTab compares against it and hides it on the next switch.
     */
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private LoginFragment phoneFragment;
    private EmailCheckFragment emailFragment;
    /**
     * Phone-check view model. It delivers check results and loading state, and receives
     * sendSuccess from the clear-password flag and from the phone dialog's negative button.
     */
    private PhoneCheckViewModel clearPasswordViewModel;
    private AlertDialog dialog;
    /**
     * Last login_type extra read by readLoginIntent. "email" picks the email tab during setup;
     * null or any other value picks the phone tab.
     */
    private String loginType;
    private EmailCheckViewModel emailViewModel;
    private CountryPickerViewModel phoneLoginViewModel;

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // A ViewStub is replaced by its layout once inflated, so this works only once per view
        // hierarchy; a later lookup of view_stub would find nothing.
        View view = ((ViewStub) findViewById(R.id.view_stub)).inflate();
        view.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        phoneTab = view.findViewById(R.id.phone_tab);
        emailTab = view.findViewById(R.id.email_tab);

        phoneTab.setOnClickListener(this);
        emailTab.setOnClickListener(this);

        phoneIndicator = view.findViewById(R.id.view_phone_indicator);
        emailIndicator = view.findViewById(R.id.view_email_indicator);

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // After recreation the fragment manager still holds the earlier fragments, and reusing
        // them avoids adding a second copy of either tab to the container.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof LoginFragment) {
                    phoneFragment = (LoginFragment) fragment;
                } else if (fragment instanceof EmailCheckFragment) {
                    emailFragment = (EmailCheckFragment) fragment;
                }
            }
        }

        if (phoneFragment == null) {
            phoneFragment = new LoginFragment();
        }

        if (emailFragment == null) {
            emailFragment = new EmailCheckFragment();
        }

        //处理从其他地方调转过来
        readLoginIntent(getIntent());

        // Runs after readLoginIntent so loginType reflects the launching Intent.
        if (TextUtils.equals(loginType, "email")) {
            switchTab(emailFragment, 1);
        } else {
            switchTab(phoneFragment, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != AppCompatActivity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 10:
                if (data != null) {
                    // The picker returns its Country under the countryCode extra.
                    Country selectCountry = (Country) data.getSerializableExtra("countryCode");
                    phoneLoginViewModel.setSelectedCountry(selectCountry);
                }
                break;

            case 11:
            case 12:
            case 15:
                if (data != null) {
                    // Phone flows default to level 1. For example, 0 returns this Intent tagged
                    // "phone" and finishes, 1 re-reads country, phone and flags from it, and 2 or
                    // more does nothing.
                    int back_to_level = data.getIntExtra("BACK_TO_LEVEL", 1);

                    if (back_to_level < 1) {
                        data.putExtra("login_type", "phone");
                        setResult(AppCompatActivity.RESULT_OK, data);
                        finish();
                    } else if (back_to_level == 1) {
                        readLoginIntent(data);
                    }
                }
                break;

            case 13:
            case 14:
                if (data != null) {
                    int back_to_level = data.getIntExtra("BACK_TO_LEVEL", 1);

                    if (back_to_level < 1) {
                        // The email flows use the same levels as the phone flows above, but tag
                        // the result as email.
                        data.putExtra("login_type", "email");
                        setResult(AppCompatActivity.RESULT_OK, data);
                        finish();
                    } else if (back_to_level == 1) {
                        readLoginIntent(data);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Tab indices are 1 for email and 0 for phone; they drive updateTabs and the fragment tag.
        switch (v.getId()) {
            // 邮箱
            case R.id.email_tab:

                switchTab(emailFragment, 1);
                break;

            // 手机号码
            case R.id.phone_tab:
                switchTab(phoneFragment, 0);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only stores the new values. The visible tab is not switched here, because switchTab runs
        // only from readArguments and onClick.
        readLoginIntent(intent);

    }

    @Override
    protected void loadData() {
        // Built with the plain new-instance factory, unlike the other two view models, which get
        // the Application through ViewModelFactory.
        phoneLoginViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(CountryPickerViewModel.class);

        phoneLoginViewModel.getSubmitEvent().observe(this, this::onCountryResult);

        // A non-empty value stored under login_last_phone prefills the country view model through
        // setCountryCode; an empty one leaves it unset.
        String countryCode = AppPreferences.getInstance().getString("login_last_phone", "");
        if (!TextUtils.isEmpty(countryCode)) {
            phoneLoginViewModel.setCountryCode(countryCode);
        }


        emailViewModel = new ViewModelProvider(this, new ViewModelFactory(getApplication()))
                .get(EmailCheckViewModel.class);
        emailViewModel.getStateLiveData().observe(this, this::onEmailSendState);
        emailViewModel.getCheckResultLiveData().observe(this, this::onEmailChecked);
        emailViewModel.getResult().observe(this, this::onResultReceived);

        clearPasswordViewModel = new ViewModelProvider(this, new ViewModelFactory(getApplication())).get(PhoneCheckViewModel.class);
        clearPasswordViewModel.getCheckResult().observe(this, this::onPhoneChecked);
        clearPasswordViewModel.getResult().observe(this, this::onResultReceived);
        clearPasswordViewModel.getState().observe(this, this::onPhoneSendState);

    }

    private void onEmailChecked(EmailCheckBean result) {
        // Routing is the reverse of the sign-up screen: a registered email goes to password login,
        // and an unknown one gets a registration offer.
        if (result == null || result.getCode() != 0) {
            return;
        }

        EmailCheckBean.DataBean data = result.getData();
        if (data == null) {
            return;
        }

        if (data.getExists()) {
            goToPasswordLogin(result.getEmail());
        } else {
            showEmailNotRegisteredDialog(result.getEmail());
        }
    }

    private void goToEmailVerification(String email) {
        // Request 13 with launch type 4, the same value EmailSignActivity falls back to when no
        // extra is given.
        VerificationCodeActivity.startWithEmail(this, 13,
                4, email);
    }

    private void showEmailNotRegisteredDialog(String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                com.talriza.chat.net.R.style.Theme_Hold_Dialog_Base);

        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_attention, null);

        ((TextView) dialogView.findViewById(com.talriza.chat.net.R.id.tips))
                .setText(getString(R.string.email_not_registered_to_send_verification, email));
        ((TextView) dialogView.findViewById(2131362136)).setText(R.string.login_register);
        ((TextView) dialogView.findViewById(2131362235)).setText(2131887011);
        // The positive button registers: after the click animation it opens email verification.
        // The negative button asks for a code through postMessage2.
        dialogView.findViewById(R.id.btn_positive)
                .setOnClickListener((View.OnClickListener) v -> {
                    onEmailRegisterClick(email, v);
                });
        dialogView.findViewById(R.id.btn_negative)
                .setOnClickListener(this::onEmailDialogCancel);

        builder.setView(dialogView);
        // Replaces the reference, so dismissDialog reaches only the newest dialog.
        dialog = builder.create();
        dialog.show();
    }

    private void onEmailSendState(Integer state) {
        if (state != null && state == 1) {
            showLoading();
        } else {
            hideLoading();
        }

    }


    /**
     * The message is filled with the country's code text and the country name carried by the check
     * result.
     */
    private void showPhoneNotRegisteredDialog(PhoneLoginInfo loginInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                com.talriza.chat.net.R.style.Theme_Hold_Dialog_Base);

        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_attention, null);

        ((TextView) dialogView.findViewById(com.talriza.chat.net.R.id.tips))
                .setText(getString(R.string.phone_not_registered_to_send_verification, loginInfo.country.getCodeAndAdd(),
                        loginInfo.countryName));
        ((TextView) dialogView.findViewById(2131362136)).setText(R.string.login_register);
        // The positive button leads to phone verification after the animation; the negative button
        // calls sendSuccess on the phone-check view model.
        dialogView.findViewById(R.id.btn_positive)
                .setOnClickListener(v -> {
                    onPhoneRegisterClick(loginInfo, v);
                });
        dialogView.findViewById(R.id.btn_negative)
                .setOnClickListener(this::onPhoneDialogCancel);

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();
    }

    private void onEmailRegisterClick(String email, View v) {
        AnimUtils.playClickAnimation(v, getLifecycle(), (view, animator) -> onEmailDialogContinue(email, view, animator));
    }

    /**
     * Two overloads work as a pair. The one-argument form is the click listener and plays the
     * animation, and its this::onEmailDialogCancel resolves to this two-argument form, which does
     * the work from the animation callback.
     */
    private void onEmailDialogCancel(View view, Animator animator) {
        dismissDialog();
        if (emailViewModel != null) {
            emailViewModel.postMessage2("");
        }
    }

    private void onEmailDialogCancel(View view) {
        AnimUtils.playClickAnimation(view, getLifecycle(), this::onEmailDialogCancel);
    }

    private void onPhoneRegisterClick(PhoneLoginInfo loginInfo, View v) {
        AnimUtils.playClickAnimation(v, getLifecycle(), (view, animator) -> onPhoneDialogContinue(loginInfo, view, animator));
    }

    /**
     * Same pairing as the email cancel overloads, ending with sendSuccess on the phone-check view
     * model.
     */
    private void onPhoneDialogCancel(View view, Animator animator) {
        dismissDialog();
        if (clearPasswordViewModel != null) {
            clearPasswordViewModel.sendSuccess();
        }
    }

    private void onPhoneDialogCancel(View view) {
        AnimUtils.playClickAnimation(view, getLifecycle(), this::onPhoneDialogCancel);
    }

    private void onEmailDialogContinue(String email, View view, Animator animator) {
        dismissDialog();
        goToEmailVerification(email);
    }

    private void onPhoneDialogContinue(PhoneLoginInfo loginInfo, View view, Animator animator) {
        dismissDialog();
        goToPhoneVerification(loginInfo);
    }

    private void goToPhoneVerification(PhoneLoginInfo loginInfo) {
        // A null loginInfo opens nothing; otherwise verification starts with request 11 and launch
        // type 0.
        if (loginInfo != null) {
            VerificationCodeActivity.startWithPhone(this, 11,
                    0, loginInfo.countryName,
                    loginInfo.country);
        }
    }

    private void goToPasswordLogin(String email) {
        LoginPwdActivity.startWithEmail(this, email, 14);
    }

    private void onPhoneChecked(PhoneLoginInfo loginInfo) {
        // Missing info or a missing check result is ignored with no feedback to the user.
        if (loginInfo == null || loginInfo.phoneCheck == null) {
            return;
        }

        PhoneCheckBean phoneCheckBean = loginInfo.phoneCheck;
        // Code 0 with data reporting exists goes to password login by phone (request 15). Code 0
        // with missing data or exists false offers registration. Any other code shows the server's
        // message with the request id.
        if (phoneCheckBean.getCode() == 0) {
            PhoneCheckBean.DataBean data = phoneCheckBean.getData();
            if (data != null && data.getExists()) {
                LoginPwdActivity.startWithPhone(this, loginInfo, 15);
            } else {
                showPhoneNotRegisteredDialog(loginInfo);
            }
        } else {
            super.showError(phoneCheckBean.getCode(), phoneCheckBean.getMsg(), loginInfo.requestId);
        }
    }

    private void onPhoneSendState(Integer state) {
        if (state != null && state == 1) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void readLoginIntent(Intent intent) {
        // Precondition: loadData must already have created phoneLoginViewModel and
        // clearPasswordViewModel, because they are used below when the matching extras are
        // present.
        if (intent == null) {
            return;
        }

        // A country extra of another type, or none at all, is skipped.
        Serializable serializableExtra = intent.getSerializableExtra("SIGN_UP_LAUNCH_COUNTRY");
        if (serializableExtra instanceof Country) {
            Country country = (Country) serializableExtra;
            phoneLoginViewModel.setSelectedCountry(country);
        }
        String parExtra = intent.getStringExtra("SIGN_UP_LAUNCH_PHONE");
        if (!TextUtils.isEmpty(parExtra)) {

            // A non-empty phone extra goes through setCountryCode, like the stored value in
            // loadData.
            phoneLoginViewModel.setCountryCode(parExtra);
        }

        if (intent.getBooleanExtra("LAUNCH_CLEAR_PWD", false)) {
            clearPasswordViewModel.sendSuccess();
        }

        // Overwritten on every call, so an Intent without login_type resets loginType to null.
        loginType = intent.getStringExtra("login_type");

    }

    private void onCountryResult(OneTimeEvent<Object> objectOneTimeEvent) {
        // A null event, or one whose consume() yields null, opens nothing.
        if (objectOneTimeEvent == null || objectOneTimeEvent.consume() == null) {
            return;
        }

        Intent intent = new Intent(this, SelectCountryActivity.class);
        // The picker's result comes back as request 10 in onActivityResult.
        startActivityForResult(intent, 10);
    }

    private void switchTab(Fragment fragment, int tab) {
        // Tapping the current tab does nothing. The first call always proceeds because
        // currentFragment starts as null.
        if (fragment == currentFragment) {
            return;
        }

        updateTabs(tab);

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
            fragment.setUserVisibleHint(true);
        } else {
            transaction.add(R.id.layout_container, fragment, "" + tab);
        }

        // The previous fragment is hidden in the same transaction, so after the commit only one
        // tab's fragment is visible.
        if (currentFragment != null && currentFragment.isAdded()) {
            transaction.hide(currentFragment);
            currentFragment.setUserVisibleHint(false);
        }

        currentFragment = fragment;
        // Committed synchronously, and it does not throw if the state was already saved.
        transaction.commitNowAllowingStateLoss();
    }

    private void updateTabs(int tab) {
        // 0 selects phone; any other value selects email.
        if (tab == 0) {
            phoneTab.setTextColor(Color.BLACK);
            phoneIndicator.setVisibility(View.VISIBLE);
            emailIndicator.setVisibility(View.GONE);
            phoneTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            emailTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            // The unselected tab uses black with ARGB alpha 0x7D, about half opacity.
            emailTab.setTextColor(Color.parseColor("#7D000000"));
        } else {

            emailTab.setTextColor(Color.BLACK);
            emailIndicator.setVisibility(View.VISIBLE);
            phoneIndicator.setVisibility(View.GONE);
            emailTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            phoneTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            phoneTab.setTextColor(Color.parseColor("#7D000000"));
        }

    }

    private void dismissDialog() {
        // A null or already dismissed dialog is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
