/*
 * Runs a phone-number check through the inherited helper and publishes its progress and result as
 * LiveData for an observing screen. requestCheck marks the check as running and calls startCheck,
 * which remembers the request and passes this object as the callback. The helper then answers
 * through onCountryChanged or onError. Both mark the check finished and post the remembered
 * request with a PhoneCheckBean attached. The phone, token and send setters only publish values
 * for observers.
 */
package app.signup;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base2.BaseViewModel;
import json.JsonUtils;
import login3.OneTimeEvent;
import login3.PhoneLoginInfo;

import com.talriza.chat.me.login.common.bean.PhoneCheckBean;

/**
 * state is 0 before the first check, 1 while a check runs and 2 once it finishes;
 * checkStateLiveData mirrors it.
 */
public class PhoneCheckViewModel extends BaseViewModel {
    private MutableLiveData<Integer> checkStateLiveData = new MutableLiveData<>();
    private MutableLiveData<PhoneLoginInfo> checkResultLiveData = new MutableLiveData<>();
    private MutableLiveData<String> phoneLiveData = new MutableLiveData<>();
    private int state = 0;
    private MutableLiveData<OneTimeEvent<Object>> sendLiveData = new MutableLiveData<>();
    private MutableLiveData<String> tokenLiveData = new MutableLiveData<>();

    private PhoneLoginInfo checkRequest;

    public PhoneCheckViewModel(@NonNull Application application) {
        super(application);
    }

    private void startCheck(PhoneLoginInfo info) {
        // Kept so the callback can attach its answer to the same PhoneLoginInfo the screen sent.
        checkRequest = info;
        helper.checkPhone(info.countryName, info.getDialCode(), info.checkStatus, info.sentFlag, this);
    }

    // The phone check's answer (the account callback hands it over as onCountryChanged).
    @Override
    public void onCountryChanged(String data) {
        super.onCountryChanged(data);
        // Both fields are set before the result is posted, so observers see state 2 before the
        // result arrives. setValue has to run on the main thread.
        state = 2;
        checkStateLiveData.setValue(2);
        // If no request was recorded, a fresh PhoneLoginInfo still carries the result.
        PhoneLoginInfo info = checkRequest == null ? new PhoneLoginInfo() : checkRequest;

        info.phoneCheck = JsonUtils.fromJson(data, PhoneCheckBean.class);
        // postValue can be called from any thread, so the helper's callback thread does not
        // matter.
        checkResultLiveData.postValue(info);

    }

    @Override
    public void onError(int error, String msg) {
        super.onError(error, msg);
        state = 2;
        checkStateLiveData.setValue(2);
        PhoneLoginInfo info = checkRequest == null ? new PhoneLoginInfo() : checkRequest;
        // Builds a bean from the error code and message, so observers read success and failure
        // from the same phoneCheck field.
        PhoneCheckBean checkBean = new PhoneCheckBean();
        checkBean.setCode(error);
        checkBean.setMsg(msg);
        info.phoneCheck = checkBean;
        checkResultLiveData.postValue(info);


    }

    // Ignored while a check is already running
    public void requestCheck(PhoneLoginInfo info) {
        if (state == 1) {
            return;
        }
        // The running state is set before the request starts, so a second call made during the
        // check hits the early return.
        state = 1;
        checkStateLiveData.setValue(1);
        startCheck(info);
    }

    public void setPhoneValue(String phone) {
        // Null becomes an empty string, so observers never receive null.
        phoneLiveData.setValue(phone == null ? "" : phone);
    }

    public void setToken(String token) {
        tokenLiveData.setValue(token == null ? "" : token);
    }

    public void sendSuccess() {
        // Wrapped in a OneTimeEvent so each send notice is handled once rather than replayed.
        sendLiveData.setValue(new OneTimeEvent<>(new Object()));
    }

    public LiveData<String> getPhoneLiveData() {
        return phoneLiveData;
    }

    public LiveData<OneTimeEvent<Object>> getSendStatus() {
        return sendLiveData;
    }

    public LiveData<String> getToken() {
        return tokenLiveData;
    }

    public LiveData<PhoneLoginInfo> getCheckResult() {
        return checkResultLiveData;
    }

    /**
     * Emits 1 when a check starts and 2 when it finishes.
     */
    public LiveData<Integer> getState3() {
        return checkStateLiveData;
    }
}
