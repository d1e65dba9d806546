/*
 * Runs one email check at a time and publishes its outcome. checkState goes from 0 (idle) to 1 (in
 * progress) in checkEmail, and to 2 (finished) in either callback; calls that arrive while it is 1
 * are ignored. Both a reply and an error end as an EmailCheckBean tagged with the checked email
 * and posted to checkResultLiveData, while checkStateLiveData mirrors the state. A separate string
 * LiveData carries messages, which EmailCheckFragment uses to fill its input.
 */
package app.login7;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base2.BaseViewModel;

import com.talriza.chat.me.login.login.email.baen.EmailCheckBean;

import login3.OneTimeEvent;

import json.JsonUtils;

public class EmailCheckViewModel extends BaseViewModel {
    private MutableLiveData<EmailCheckBean> checkResultLiveData = new MutableLiveData<>();
    private MutableLiveData<String> messageLiveData2 = new MutableLiveData<>();
    private MutableLiveData<OneTimeEvent<Object>> resultLiveData5 = new MutableLiveData<>();

    private int checkState = 0;
    private MutableLiveData<Integer> checkStateLiveData = new MutableLiveData<>();
    private String checkedEmail;


    public EmailCheckViewModel(@NonNull Application application) {
        super(application);
    }

    // AccountRepository's LoginCallback hands the email-check reply (request 78) to showPhoneError.
    @Override
    public void showPhoneError(String result) {
        super.showPhoneError(result);
        checkState = 2;
        // Uses postValue because the callback may arrive off the main thread; the value 2 also
        // lets the next checkEmail proceed.
        checkStateLiveData.postValue(2);
        // A reply that cannot be parsed gives null, which is still posted so observers learn that
        // the check ended.
        EmailCheckBean bean = JsonUtils.fromJson(result, EmailCheckBean.class);
        if (bean != null) {
            bean.setEmail(checkedEmail);
        }
        checkResultLiveData.postValue(bean);
    }


    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        checkState = 2;
        checkStateLiveData.postValue(2);
        // An error becomes a bean holding only the code and the checked email, so observers of
        // checkResultLiveData receive failures through the same stream as replies.
        EmailCheckBean bean = new EmailCheckBean();
        bean.setCode(code);
        bean.setEmail(checkedEmail);
        checkResultLiveData.postValue(bean);
    }


    public void checkEmail(String email) {
        if (checkState == 1){
            return;
        }
        // The email is kept so the asynchronous callback can add it to the result. setValue,
        // unlike postValue, must run on the main thread.
        checkedEmail = email;
        checkState = 1;
        checkStateLiveData.setValue(1);
        helper.checkEmail(email, this);
    }

    public LiveData<EmailCheckBean> getCheckResultLiveData() {
        return checkResultLiveData;
    }

    public LiveData<Integer> getStateLiveData() {
        return checkStateLiveData;
    }

    public LiveData<String> getMessageLiveData() {
        return messageLiveData2;
    }

    public void postMessage2(String message){
        // A null message is stored as an empty string, so observers never get null from this call.
        messageLiveData2.setValue(message == null ? "" : message);
    }

}
