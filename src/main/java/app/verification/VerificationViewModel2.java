package app.verification;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.utils.AppPreferences;

import app.base2.BaseViewModel;
import app.login4.PhoneRegion;
import login3.AccountInfo;
import login3.OneTimeEvent;

/**
 * The verification-code state that the code input, the code page and its activity share (one
 * instance, getInstance): sending an sms or email code, the resend countdown, send errors, and
 * binding the verified phone or email (submitToken). Regions carry errorCode -1 on a failure,
 * with the server code in step; AccountInfo carries the bind state in errorCode (1 loading,
 * 2 done, -1 error, server code in step).
 */
public class VerificationViewModel2 extends BaseViewModel {

    private static final int COUNTDOWN_SECONDS = 60;
    private static final int REQUEST_NONE = 0;
    private static final int REQUEST_SEND = 1;
    private static final int REQUEST_BIND = 2;

    private static VerificationViewModel2 instance;

    private final MutableLiveData<PhoneRegion> codeButtonState = new MutableLiveData<>();
    private final MutableLiveData<PhoneRegion> countDownState = new MutableLiveData<>();
    private final MutableLiveData<OneTimeEvent<Object>> sendCodeEvent = new MutableLiveData<>();
    private final MutableLiveData<OneTimeEvent<Object>> resetInputEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emailSentState = new MutableLiveData<>();
    private final MutableLiveData<AccountInfo> verifyState = new MutableLiveData<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countDownTask;

    private PhoneRegion currentRegion;
    private int pendingRequest = REQUEST_NONE;
    private boolean phoneVerification = true;
    private boolean errorShown;
    private String sentEmail;

    public VerificationViewModel2(Application application) {
        super(application);
    }

    public static synchronized VerificationViewModel2 getInstance() {
        if (instance == null) {
            // Created as the verification-package type, so both names hand out this one instance.
            instance = new verification.VerificationStateViewModel(VshowApplication.getInstance());
        }
        return instance;
    }

    public LiveData<PhoneRegion> getCodeButtonState() {
        return codeButtonState;
    }

    public LiveData<PhoneRegion> getCountDownState() {
        return countDownState;
    }

    public LiveData<OneTimeEvent<Object>> getSendCodeEvent() {
        return sendCodeEvent;
    }

    public LiveData<OneTimeEvent<Object>> getResetInputEvent() {
        return resetInputEvent;
    }

    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public LiveData<Boolean> getEmailSentLiveData() {
        return emailSentState;
    }

    public LiveData<AccountInfo> getVerifyLiveData() {
        return verifyState;
    }

    /** The send button: asks the page for its target (sendCodeEvent), which then calls requestCode. */
    public void sendCode() {
        sendCodeEvent.setValue(new OneTimeEvent<>(new Object()));
    }

    /** Sends a code to region.verifyCode (an email) when set, else by sms to the region's phone. */
    public void requestCode(PhoneRegion region) {
        if (region == null) {
            return;
        }
        currentRegion = region;
        pendingRequest = REQUEST_SEND;
        loadingState.setValue(true);
        if (!TextUtils.isEmpty(region.verifyCode)) {
            helper.sendEmailCode(region.verifyCode, this);
        } else {
            // AccountRepository takes the dial code first (its sms calls name them the other way round).
            helper.sendSmsCode(region.getDialCode(), region.phoneNumber, region.type, this);
        }
    }

    /** The code input's resend button is open again: any running countdown ends. */
    public void onResendReady(PhoneRegion region) {
        stopCountDown();
    }

    public void onErrorShown() {
        errorShown = true;
    }

    public void onErrorCleared() {
        errorShown = false;
    }

    /** A failure that the page learnt elsewhere (the code check): shown under the code input. */
    public void postErrorCode(int code) {
        PhoneRegion region = currentRegion == null ? new PhoneRegion() : currentRegion;
        region.errorCode = -1;
        region.step = code;
        region.message = null;
        codeButtonState.postValue(region);
    }

    public void setPhoneVerification(boolean phoneVerification) {
        this.phoneVerification = phoneVerification;
    }

    public boolean isPhoneVerification() {
        return phoneVerification;
    }

    public void setSentEmail(String email) {
        sentEmail = email;
    }

    /** Keeps the verified number as the one the login page offers next time. */
    public void savePhone(String countryCode, String phone) {
        if (!TextUtils.isEmpty(phone)) {
            AppPreferences.getInstance().putString("login_last_phone", phone);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            AppPreferences.getInstance().putString("login_last_phone_cc", countryCode);
        }
    }

    /**
     * Binds the verified phone (type 2: token = the sms access token) or the sent-to email (other
     * types: token = the email access token) to the signed-in account, with an optional password.
     */
    public void submitToken(String password, String token, int type) {
        pendingRequest = REQUEST_BIND;
        AccountInfo info = new AccountInfo(type == 2 ? null : sentEmail, token);
        info.accountType = type;
        info.errorCode = 1;
        verifyState.setValue(info);
        if (type == 2) {
            // AccountRepository.bindPhone hands its two values on as (password, sms access token).
            helper.bindPhone(password, token, this);
        } else {
            // AccountRepository.bindEmail hands its values on as (password, email access token, email).
            helper.bindEmail(password, token, sentEmail, this);
        }
    }

    // The sms code was sent (the account callback names that answer onPrivacyClicked).
    @Override
    public void onPrivacyClicked() {
        onCodeSent(false);
    }

    // The email code was sent.
    @Override
    public void onTokenReceived(String token) {
        onCodeSent(true);
    }

    // The phone was bound.
    @Override
    public void onLoginFinished() {
        onBound();
    }

    // The email was bound.
    @Override
    public void showToast(String toast) {
        onBound();
    }

    @Override
    public void onError(int errorCode, String message) {
        int request = pendingRequest;
        pendingRequest = REQUEST_NONE;
        if (request == REQUEST_SEND) {
            loadingState.postValue(false);
            PhoneRegion region = currentRegion == null ? new PhoneRegion() : currentRegion;
            region.errorCode = -1;
            region.step = errorCode;
            region.message = message;
            codeButtonState.postValue(region);
        } else if (request == REQUEST_BIND) {
            AccountInfo info = verifyState.getValue();
            info = info == null ? new AccountInfo() : info;
            info.errorCode = -1;
            info.step = errorCode;
            info.message = message;
            verifyState.postValue(info);
        }
    }

    private void onCodeSent(boolean email) {
        if (pendingRequest != REQUEST_SEND) {
            return;
        }
        pendingRequest = REQUEST_NONE;
        PhoneRegion region = currentRegion == null ? new PhoneRegion() : currentRegion;
        region.errorCode = 0;
        region.retryCount++;
        loadingState.postValue(false);
        codeButtonState.postValue(region);
        resetInputEvent.postValue(new OneTimeEvent<>(new Object()));
        if (email) {
            emailSentState.postValue(true);
        }
        handler.post(() -> startCountDown(region));
    }

    private void onBound() {
        if (pendingRequest != REQUEST_BIND) {
            return;
        }
        pendingRequest = REQUEST_NONE;
        AccountInfo info = verifyState.getValue();
        info = info == null ? new AccountInfo() : info;
        info.errorCode = 2;
        verifyState.postValue(info);
    }

    /** Posts the region once a second with position = seconds left, down to 0. */
    private void startCountDown(PhoneRegion region) {
        stopCountDown();
        region.position = COUNTDOWN_SECONDS;
        countDownTask = new Runnable() {
            @Override
            public void run() {
                countDownState.setValue(region);
                if (region.position > 0) {
                    region.position--;
                    handler.postDelayed(this, 1000L);
                } else {
                    countDownTask = null;
                }
            }
        };
        countDownTask.run();
    }

    private void stopCountDown() {
        if (countDownTask != null) {
            handler.removeCallbacks(countDownTask);
            countDownTask = null;
        }
    }
}
