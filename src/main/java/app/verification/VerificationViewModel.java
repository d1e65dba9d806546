/*
 * Runs a verification code check off the main thread and publishes the outcome as a PhoneLoginInfo
 * in state. submitRequest marks the info and hands it to an executor, where the base class's
 * helper checks the code by email or SMS and reports back through the overridden callbacks. Those
 * set errorCode (1 on submit, 2 once a token arrives, -1 on failure) and post the same object
 * again. getSignUpResult exposes state to observers.
 */
package app.verification;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.me.login.verification.bean.EmailCodeBean;

import json.JsonUtils;

import app.base2.BaseViewModel;

import login3.OneTimeEvent;
import login3.PhoneLoginInfo;

import executor.AppExecutors;

public class VerificationViewModel extends BaseViewModel {
    private MutableLiveData<PhoneLoginInfo> state = new MutableLiveData<>();
    private MutableLiveData<OneTimeEvent<Object>> resultState = new MutableLiveData<>();

    public VerificationViewModel(Application application) {
        super(application);
    }

    private void sendVerification(PhoneLoginInfo phoneLoginInfo) {
        // A non-empty requestId selects the email check; otherwise the dial code, the number in
        // countryName and the scene type go to the SMS check.
        if (!TextUtils.isEmpty(phoneLoginInfo.requestId)) {
            helper.verifyEmailCode(phoneLoginInfo.requestId, phoneLoginInfo.sessionToken, this);
        } else {
            helper.verifySmsCode(phoneLoginInfo.getDialCode(), phoneLoginInfo.countryName, phoneLoginInfo.sessionToken, phoneLoginInfo.checkStatus, this);
        }
    }

    // The account callback hands the email code check's answer (request 87) over as showPasswordError.
    @Override
    public void showPasswordError(String code) {
        super.showPasswordError(code);
        EmailCodeBean bean = (EmailCodeBean) JsonUtils.fromJson(code, EmailCodeBean.class);
        EmailCodeBean.DataBean dataBean = bean == null ? null : bean.getData();
        String token = dataBean == null ? null : dataBean.getEmail_access_token();
        PhoneLoginInfo phoneLoginInfo = state.getValue();
        // Reuses the pending info so fields set at submit time survive. A missing bean or data
        // marks an error, with a null verifyCode.
        phoneLoginInfo = phoneLoginInfo == null ? new PhoneLoginInfo() : phoneLoginInfo;
        phoneLoginInfo.errorCode = token == null ? -1 : 2;
        phoneLoginInfo.verifyCode = token;
        state.postValue(phoneLoginInfo);
    }

    // The account callback hands the sms code check's token and type over as showErrorMessage.
    @Override
    public void showErrorMessage(String verifyCode, int checkStatus) {
        super.showErrorMessage(verifyCode, checkStatus);
        PhoneLoginInfo phoneLoginInfo = state.getValue();
        // A fresh info gets checkStatus only here; an existing one keeps the value set at submit
        // time.
        if (phoneLoginInfo == null) {
            phoneLoginInfo = new PhoneLoginInfo();
            phoneLoginInfo.checkStatus = checkStatus;
        }
        phoneLoginInfo.errorCode = 2;
        phoneLoginInfo.verifyCode = verifyCode;
        state.postValue(phoneLoginInfo);
    }

    @Override
    public void onError(int code, String message) {
        super.onError(code, message);
        PhoneLoginInfo phoneLoginInfo = state.getValue();
        if (phoneLoginInfo == null) {
            phoneLoginInfo = new PhoneLoginInfo();
        }
        phoneLoginInfo.errorCode = -1;
        // step holds the error code and message its text, so observers read the failure from these
        // two fields.
        phoneLoginInfo.step = code;
        phoneLoginInfo.message = message;
        state.postValue(phoneLoginInfo);
    }

    public void submitRequest(PhoneLoginInfo phoneLoginInfo) {
        phoneLoginInfo.errorCode = 1;
        // setValue publishes synchronously, so submitRequest must be called on the main thread;
        // the callbacks use postValue since they may run on the executor thread.
        state.setValue(phoneLoginInfo);
        runInBackground(phoneLoginInfo);
    }

    private void runInBackground(PhoneLoginInfo phoneLoginInfo) {
        // The callbacks later mutate this same object, so observers see it change between
        // emissions.
        AppExecutors.getInstance().getVsExecutor().execute(() -> sendVerification(phoneLoginInfo));
    }

    public LiveData<PhoneLoginInfo> getSignUpResult() {
        return state;
    }
}
