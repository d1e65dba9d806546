/*
 * Runs a phone-number check screen. It reads a launch type, country and phone from its intent,
 * shows SignUpFragment, and opens the Play services phone-number hint picker once, on first
 * resume. Two activity-scoped view models carry the state: CountryPickerViewModel drives the
 * country selector and the picked number, and PhoneCheckViewModel reports loading state and the
 * server's phone-check result. handleCheckResult then routes by launchType to a tip dialog,
 * password login, the last sign-up step or the verification-code screen, each started for a
 * numbered request. onActivityResult finishes with a returned intent when that intent asks to
 * unwind further.
 */
package com.talriza.chat.me.login.verification.phonecheck;

import android.animation.Animator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.login.common.bean.PhoneCheckBean;
import com.talriza.chat.me.login.login.pwd.LoginPwdActivity;
import com.talriza.chat.me.login.selectcountry.SelectCountryActivity;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.signup.SignUpLastActivity;
import com.talriza.chat.me.login.verification.VerificationCodeActivity;
import com.talriza.chat.net.R;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.CommonUtils;

import app.base2.BaseActivity;
import app.base2.ViewModelFactory;
import app.country.CountryPickerViewModel;
import com.google.android.gms.auth.api.credentials.Credentials;
import app.signup.PhoneCheckViewModel;
import app.signup.SignUpFragment;

import app.util2.PermissionCompat;

import login3.OneTimeEvent;
import login3.PhoneLoginInfo;

public class PhoneCheckActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Comes from the SIGN_UP_LAUNCH_TYPE extra and is 0 by default; handleCheckResult acts only on
     * 0, 2 and 6 and does nothing for any other value.
     */
    private int launchType;
    private String phone;
    private Country country;
    private PhoneCheckViewModel verifyViewModel;
    private CountryPickerViewModel phoneViewModel;
    /**
     * Number id returned by the hint picker. It stays null until a successful pick, and
     * isSameNumber is false while it is empty.
     */
    private String fullPhone;
    /**
     * Last result code from the hint picker, 0 until one arrives; the delayed check posted in
     * requestPhoneHint reads it 500 ms after the picker is launched.
     */
    private int hintResultCode;
    /**
     * Makes onResume open the picker only once; returning from the picker resumes this activity
     * again and would otherwise reopen it.
     */
    private boolean firstResume = true;
    /**
     * Holds only the latest tip dialog, so dismissDialog closes that one before the flow moves on.
     */
    private AlertDialog dialog;

    /**
     * Closes the tip dialog, then starts password login for request 13, which onActivityResult
     * handles together with the other sign-up codes.
     */
    private void openLoginPassword(PhoneLoginInfo current) {
        dismissDialog();
        LoginPwdActivity.startWithPhone(this, current, 13);
    }

    /**
     * True only when a picked number exists and equals country.getCodeAndAdd() followed directly
     * by countryName, with no separator. A null info or an empty fullPhone gives false, which
     * sends type 0 to the verification-code screen instead of skipping SMS.
     */
    private boolean isSameNumber(PhoneLoginInfo current) {
        return current != null
                && !TextUtils.isEmpty(fullPhone)
                && (current.country.getCodeAndAdd() + current.countryName).equals(fullPhone);
    }

    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A null intent leaves all three fields unchanged. A country extra of another type is ignored,
     * but a missing phone extra sets phone to null.
     */
    private void readIntentExtras(@Nullable Intent intent) {
        if (null != intent) {
            launchType = intent.getIntExtra("SIGN_UP_LAUNCH_TYPE", 0);
            Object obj = intent.getSerializableExtra("SIGN_UP_LAUNCH_COUNTRY");
            if (obj instanceof Country) {
                country = (Country) obj;
            }
            phone = intent.getStringExtra("SIGN_UP_LAUNCH_PHONE");
        }
    }

    /**
     * Takes the same steps as onRetryAnimationEnd: both secondary dialog buttons close the dialog
     * and go through requestVerificationCode.
     */
    private void onUseAnimationEnd(View v, Animator animator) {
        dismissDialog();
        requestVerificationCode();
    }

    private void onRetryAnimationEnd(View v, Animator animator) {
        dismissDialog();
        requestVerificationCode();
    }

    /**
     * Request code 11 sends the default country from CacheManager, and any other code sends the
     * cached country. The code is also the request code, so the caller's onActivityResult gets
     * this screen's result under it.
     */
    public static void start(Activity activity, int code, int launchType) {
        Intent intent = new Intent(activity, PhoneCheckActivity.class);
        intent.putExtra("SIGN_UP_LAUNCH_TYPE", launchType);
        if (11 == code) {
            intent.putExtra("SIGN_UP_LAUNCH_COUNTRY", CacheManager.getInstance().getDefaultCountry());
        } else {
            intent.putExtra("SIGN_UP_LAUNCH_COUNTRY", CacheManager.getInstance().getCountry());
        }
        activity.startActivityForResult(intent, code);
    }

    /**
     * Returns early for a null info or a missing phoneCheck. A non-zero server code goes to the
     * base error display together with the request id. With code 0, launch types 0 and 6 show the
     * tip dialog for a number that already exists, and every other case opens code entry for
     * request 12.
     */
    private void handleCheckResult(@Nullable PhoneLoginInfo current) {
        if (null == current) {
            return;
        }
        PhoneCheckBean entry = current.phoneCheck;
        if (null == entry) {
            return;
        }
        if (0 != entry.getCode()) {
            super.showError(entry.getCode(), entry.getMsg(), current.requestId);
            return;
        }
        PhoneCheckBean.DataBean data = entry.getData();
        if (0 == launchType) {
            if (null != data && data.getExists()) {
                showTipDialog(current);
            } else if (isSameNumber(current) && null != data && !TextUtils.isEmpty(data.getSmsAccessToken())) {
                current.verifyCode = data.getSmsAccessToken();
                SignUpLastActivity.start(this, current, 14);
            } else {
                VerificationCodeActivity.startWithPhone(this,
                        12, launchType,
                        current.countryName, current.country
                );
            }
            return;
        }
        // For type 2 an existing number does not leave this screen: the model only gets the
        // sent-SMS tip text, and only an unknown number goes to code entry.
        if (2 == launchType) {
            if (null != data && data.getExists()) {
                if (null != verifyViewModel) {
                    verifyViewModel.setToken(getString(R.string.front_login_sent_sms_tips));
                }
            } else {
                VerificationCodeActivity.startWithPhone(this,
                        12, launchType,
                        current.countryName, current.country
                );
            }
            return;
        }
        if (6 == launchType) {
            if (null != data && data.getExists()) {
                showTipDialog(current);
            } else {
                VerificationCodeActivity.startWithPhone(this,
                        12, launchType,
                        current.countryName, current.country
                );
            }
        }
    }

    /**
     * Only state 1 shows the loader; null and every other value hide it.
     */
    private void handleLoadingState(Integer state) {
        if (null != state && 1 == state) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Asks Play services for a picker of phone numbers and starts it for request 1001. If no
     * activity can show it, the error is swallowed. Half a second later a posted check reports
     * launch statistic 100253 unless hintResultCode is 1002 by then, so a result that arrives
     * after the delay is not taken into account.
     */
    private void requestPhoneHint() throws IntentSender.SendIntentException {
        HintRequest credentialHint = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent hintIntent = Credentials.getClient(this).getHintPickerIntent(credentialHint);
        try {
            startIntentSenderForResult(hintIntent.getIntentSender(), 1001, null, 0, 0, 0);
            PermissionCompat.hook.onOtherAppData();
        } catch (ActivityNotFoundException ignore) {

        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hintResultCode != 1002) {
                    StatisticsManager.reportSimpleLaunch(100253);
                }
            }
        }, 500);
    }

    private void openCountrySelector(OneTimeEvent<Object> event) {
        // consume returns content only once, so a re-delivered event does not open
        // the selector twice.
        if (event != null && event.consume() != null) {
            startActivityForResult(new Intent(this, SelectCountryActivity.class), 10);
        }
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // Adds the fragment only when none is present, so a recreated activity keeps the restored
        // one instead of stacking a second. The new fragment gets the launchType, country and
        // phone read before super.onCreate.
        SignUpFragment instance = findFragment(SignUpFragment.class);
        if (null == instance) {
            replaceFragment(R.id.container, SignUpFragment.newInstance(launchType, country, phone));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                // Results from the numbered sign-up screens are acted on only with RESULT_OK and a
                // non-null intent.
                if (Activity.RESULT_OK == resultCode && null != data) {
                    if (14 == requestCode) {
                        data.putExtra("SIGNUP_NO_SMS_CODE", 1);
                    }
                    // BACK_TO_LEVEL defaults to 2. A value below 2, for example 1, forwards the
                    // same intent to this activity's caller and finishes, so the flow unwinds one
                    // screen further; 2 or more keeps this screen open.
                    int back_level = data.getIntExtra("BACK_TO_LEVEL", 2);
                    if (back_level < 2) {
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            }
            break;
            case 10: {
                if (Activity.RESULT_OK == resultCode && null != data) {
                    // Result of the country selector that openCountrySelector starts for request
                    // 10.
                    Country country = (Country) data.getSerializableExtra("countryCode");
                    phoneViewModel.setSelectedCountry(country);
                }
            }
            break;
            case 1001: {
                // Result of the phone number hint picker
                hintResultCode = resultCode;
                if (resultCode == RESULT_OK) {
                    Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
                    fullPhone = cred.getId();
                    StatisticsManager.reportSimpleItem(100251, "0", "0");
                    LogUtils.debugWithTag("PhoneCheckActivity", "phone num:" + fullPhone);
                    if (!TextUtils.isEmpty(fullPhone)) {
                        // The country is matched from the number's prefix. When nothing matches,
                        // only fullPhone is updated.
                        Country c = CommonUtils.findCountryByCode(fullPhone);
                        if (null != c) {
                            phoneViewModel.setSelectedCountry(c);
                            int length = fullPhone.length();
                            // Skips one leading character plus the country code's length. For a
                            // sample fullPhone "+4412345" with code "44", the start index is 3 and
                            // the result is "12345".
                            String phone = fullPhone.substring(c.getCode().length() + 1, length);
                            phoneViewModel.setCountryCode(phone);
                            verifyViewModel.setPhoneValue(fullPhone);
                        }
                    }
                } else if (resultCode == 0) {
                    StatisticsManager.reportSimpleItem(100251, "1", "1");
                } else if (resultCode == 1001) {
                    StatisticsManager.reportSimpleItem(100251, "0", "1");
                } else {
                    StatisticsManager.reportSimpleItem(100251, "1", "1");
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before super.onCreate so that launchType, country and phone already hold
        // their values during base-class setup.
        readIntentExtras(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields change here; the fragment that is already shown keeps the values it was
        // built with.
        readIntentExtras(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            // Both exceptions are caught so that a failed picker launch does not interrupt
            // resuming.
            try {
                requestPhoneHint();
            } catch (IntentSender.SendIntentException ex) {
                ex.printStackTrace();
            } catch (ActivityNotFoundException ignore) {
            }
        }
    }

    @Override
    protected void loadData() {
        // Both models are scoped to this activity, so a later get with the same owner and class
        // returns the same instance. The check model is built by ViewModelFactory with the
        // Application, and the country model by the plain no-argument factory.
        final ViewModelProvider trackViewModelProvider = new ViewModelProvider(
                this, new ViewModelFactory(getApplication())
        );
        final ViewModelProvider countryViewModelProvider = new ViewModelProvider(
                this, new ViewModelProvider.NewInstanceFactory()
        );
        phoneViewModel = countryViewModelProvider.get(CountryPickerViewModel.class);
        // The country model's submit event opens the selector. PhoneCheckViewModel's data drive
        // the loader, the check routing and the result handler. All observers follow this
        // activity's lifecycle.
        phoneViewModel.getSubmitEvent().observe(this, (OneTimeEvent<Object> obj) -> openCountrySelector(obj));
        verifyViewModel = trackViewModelProvider.get(PhoneCheckViewModel.class);
        verifyViewModel.getState3().observe(this, this::handleLoadingState);
        verifyViewModel.getCheckResult().observe(this, this::handleCheckResult);
        verifyViewModel.getResult().observe(this, this::onResultReceived);
    }

    /**
     * Only calls postReset on the country picker model; nothing is sent from here.
     */
    private void requestVerificationCode() {
        phoneViewModel.postReset();
    }

    private void onConfirmAnimationEnd(PhoneLoginInfo current, View v, Animator animator) {
        openLoginPassword(current);
    }

    private void onTipPositiveClicked(PhoneLoginInfo current, View v) {
        // Each dialog button runs a click animation bound to this lifecycle and acts when the
        // animation ends; confirm opens password login with the same info.
        AnimUtils.animateClick(v, getLifecycle(), (View v1, Animator animator) -> onConfirmAnimationEnd(current, v1, animator));
    }

    private void onTipNegativeClicked(View v) {
        AnimUtils.animateClick(v, getLifecycle(), (View v1, Animator animator) -> onUseAnimationEnd(v1, animator));
    }

    private void onTipNeutralClicked(View v) {
        AnimUtils.animateClick(v, getLifecycle(), (View v1, Animator animator) -> onRetryAnimationEnd(v1, animator));
    }

    /**
     * Builds a new dialog on every call and keeps it in dialog so that dismissDialog can close it.
     * The tip text formats the code prefix and countryName into phone_check_tips.
     */
    private void showTipDialog(PhoneLoginInfo current) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, R.style.Theme_Hold_Dialog_Base);
        View v = View.inflate(getApplicationContext(), R.layout.dialog_phone_check, null);
        TextView tip = v.findViewById(R.id.tips);
        tip.setText(getString(R.string.phone_check_tips, current.country.getCodeAndAdd(), current.countryName));
        v.findViewById(R.id.star_confirm)
                .setOnClickListener((View v1) -> onTipPositiveClicked(current, v1));
        v.findViewById(R.id.txt_re_retry)
                .setOnClickListener((View v1) -> onTipNegativeClicked(v1));
        v.findViewById(R.id.txt_re_send)
                .setOnClickListener((View v1) -> onTipNeutralClicked(v1));

        builder.setView(v);
        dialog = builder.create();
        dialog.show();
    }

}
