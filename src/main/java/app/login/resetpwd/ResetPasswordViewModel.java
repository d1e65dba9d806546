/*
 * Runs a password reset for the fragment and reports progress through one AccountInfo held in
 * resultData. A reset call stores a new AccountInfo with errorCode 1. It then either calls
 * helper.resetEmailPassword directly or posts helper.resetPhonePassword to a background executor.
 * The callbacks reuse the stored object: an error sets errorCode -1 with a step and a message,
 * while a toast, a code tip, a cancel or a finish sets errorCode 2. Two setters write phone
 * details or an e-mail into the cached user info.
 */
package app.login.resetpwd;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.data.CacheManager;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import app.base2.BaseViewModel;
import executor.AppExecutors;
import login3.AccountInfo;

public class ResetPasswordViewModel extends BaseViewModel {

    /**
     * Observers get the same AccountInfo object posted again each time a callback changes it,
     * because the callbacks mutate getValue() in place.
     */
    private MutableLiveData<AccountInfo> resultData = new MutableLiveData<>();

    public ResetPasswordViewModel(Application application) {
        super(application);
    }

    public void setPccAndPhone(String pcc, String phone) {
        // The cached info is read, changed and written back, so fields other than pcc and phone
        // keep their cached values.
        AfUserInfo info = CacheManager.getInstance().getUserInfo();
        info.pcc = pcc;
        info.phone = phone;
        CacheManager.getInstance().setUserInfo(info);
    }

    public void setEmail(String email) {
        AfUserInfo info = CacheManager.getInstance().getUserInfo();
        info.email = email;
        CacheManager.getInstance().setUserInfo(info);
    }

    public void resetByPhone(String pwd, String token,String email,int launchType){
        AccountInfo accountInfo = new AccountInfo(pwd, token);
        accountInfo.errorCode = 1;
        accountInfo.accountType = launchType;
        resultData.setValue(accountInfo);
        // The e-mail was verified in the step that issued the token, so no code is sent (null is
        // left out of the request body).
        helper.resetEmailPassword(email, pwd, null, token, this);
    }

    public void resetByEmail(String pwd, String token,int launchType){
        AccountInfo accountInfo = new AccountInfo(pwd, token);
        accountInfo.errorCode = 1;
        accountInfo.accountType = launchType;
        // resultData is set before the request is handed to the executor, so observers see
        // errorCode 1 before any callback result.
        resultData.setValue(accountInfo);
        postRequest(accountInfo);
    }
    @Override
    public void onError(int errorCode, String errorMsg) {
        super.onError(errorCode, errorMsg);
        // Falls back to a fresh AccountInfo when no reset was started, so an error still reaches
        // observers.
        AccountInfo info = resultData.getValue();
        if (info == null) {
            info = new AccountInfo();
        }
        info.errorCode = -1;
        // The helper's error code is kept in step, while errorCode itself is set to -1.
        info.step = errorCode;
        info.message = errorMsg;
        resultData.setValue(info);
    }

    // The email reset's answer (request 82) that resetByPhone waits for: the password is set, as showToast reports it.
    @Override
    public void showCodeTip(String tip) {
        showToast(tip);
    }

    @Override
    public void showToast(String tips) {
        AccountInfo info = resultData.getValue();
        if (info == null) {
            info = new AccountInfo();
        }
        info.errorCode = 2;
        resultData.setValue(info);
    }

    @Override
    public void onLoginCancelled() {
        super.onLoginCancelled();
        AccountInfo info = resultData.getValue();
        if (info == null) {
            info = new AccountInfo();
        }
        info.errorCode = 2;
        resultData.setValue(info);
    }

    @Override
    public void onLoginFinished() {
        super.onLoginFinished();
        AccountInfo info = resultData.getValue();
        if (info == null) {
            info = new AccountInfo();
        }
        info.errorCode = 2;
        resultData.setValue(info);
    }

    private void sendRequest(AccountInfo info) {
        // Passes the account and token fields of the AccountInfo built in resetByEmail.
        helper.resetPhonePassword(
                info.account, info.token,this);
    }

    private void postRequest(AccountInfo info) {
        AppExecutors.getInstance().getVsExecutor().execute(() -> sendRequest(info));
    }

    public LiveData<AccountInfo> getResultData() {
        return resultData;
    }
}
