/*
 * Submits a phone sign-up through the inherited helper on a background executor. It reports the
 * outcome in a single CountryPhoneInfo LiveData through errorCode: 1 while pending, 2 on success,
 * and -1 on failure along with step and message. The helper calls back into onForgotPassword or
 * onError on this object.
 */
package app.signup;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base2.BaseViewModel;
import executor.AppExecutors;
import login3.CountryPhoneInfo;

public class RegisterViewModel extends BaseViewModel {
    private MutableLiveData<CountryPhoneInfo> signUpResultLiveData = new MutableLiveData<>();

    public RegisterViewModel(@NonNull Application application) {
        super(application);
    }

    // The phone sign-up succeeded (the account callback's onForgotPassword for request 56).
    @Override
    public void onForgotPassword() {
        super.onForgotPassword();
        // Reuses the value set by submit, so the result keeps the phone data that was sent. A new
        // object is used only if nothing was submitted.
        CountryPhoneInfo phoneInfo = signUpResultLiveData.getValue();
        if(phoneInfo==null){
            phoneInfo=new CountryPhoneInfo();
        }
        phoneInfo.errorCode=2;
        // postValue because the callback may arrive off the main thread.
        signUpResultLiveData.postValue(phoneInfo);
    }

    @Override
    public void onError(int step, String msg) {
        super.onError(step, msg);
        CountryPhoneInfo phoneInfo = signUpResultLiveData.getValue();
        if(phoneInfo==null){
            phoneInfo=new CountryPhoneInfo();
        }
        phoneInfo.errorCode=-1;
        phoneInfo.step=step;
        phoneInfo.message=msg;
        signUpResultLiveData.postValue(phoneInfo);
    }

    public void submit(CountryPhoneInfo info){
        info.errorCode=1;
        // Published synchronously before the background work starts, so observers see the pending
        // state first. setValue needs the main thread.
        signUpResultLiveData.setValue(info);
        runInBackground(info);
    }
    private void requestSignUp(CountryPhoneInfo info){
        helper.registerByPhone(info.phone,info.code,info.displayName,this);
    }

    private void runInBackground(CountryPhoneInfo info){
        // The network call runs on the VsExecutor instead of the caller's thread.
        AppExecutors.getInstance().getVsExecutor().execute(()->requestSignUp(info));
    }


    public LiveData<CountryPhoneInfo> getResultLiveData() {
        return signUpResultLiveData;
    }
}
