/*
 * Handles email, phone and visitor login and reports progress and outcome through two LiveData
 * streams. requestStatus keeps only one request in flight: each login method returns at once while
 * it is STATUS_REQUESTING, then sets it and calls the helper with this object as the listener.
 * Every helper callback overridden here resets it to STATUS_NONE and posts a LoginBean with a code
 * and message for the screen to read.
 */
package login.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.me.login.common.bean.LoginBean;

import app.base2.BaseViewModel;

public class PasswordLoginViewModel extends BaseViewModel {

    /**
     * Guard for duplicate taps, read and written on the calling thread and mirrored to
     * requestStatusLiveData for the UI.
     */
    private int requestStatus = STATUS_NONE;

    /**
     * NONE is 2 and REQUESTING is 1; observers of requestStatusLiveData receive these raw numbers.
     */
    private static final int STATUS_NONE = 2;
    private static final int STATUS_REQUESTING = 1;
    private MutableLiveData<Integer> requestStatusLiveData = new MutableLiveData<>();
    private MutableLiveData<LoginBean> loginBeanLiveData = new MutableLiveData<>();

    public PasswordLoginViewModel(Application application) {
        super(application);
    }

    @Override
    public void onLoginSuccess(LoginBean result) {
        super.onLoginSuccess(result);
        requestStatus = STATUS_NONE;
        requestStatusLiveData.postValue(STATUS_NONE);
        loginBeanLiveData.postValue(result);
    }

    @Override
    public void onBindSuccess(LoginBean result) {
        requestStatus = STATUS_NONE;
        requestStatusLiveData.postValue(requestStatus);
        loginBeanLiveData.postValue(result);

        // Report the bind once more as a successful result.
        result.setCode(0);
        result.setMsg("success");
        loginBeanLiveData.postValue(result);
    }

    @Override
    public void onLoginClicked() {
        super.onLoginClicked();
        requestStatus = STATUS_NONE;
        requestStatusLiveData.postValue(STATUS_NONE);
        // AccountRepository calls this once the server has accepted the login and the session is
        // stored; code 0 reports that success.
        LoginBean result = new LoginBean();
        result.setCode(0);
        result.setMsg("success");
        loginBeanLiveData.postValue(result);
    }

    @Override
    public void onError(int code, String description) {
        super.onError(code, description);
        requestStatus = STATUS_NONE;
        requestStatusLiveData.postValue(requestStatus);

        LoginBean result = new LoginBean();
        result.setCode(code);
        result.setMsg(description);
        loginBeanLiveData.postValue(result);
    }

    /**
     * Returns without posting anything while a request is in flight, so a second tap starts no
     * second request.
     */
    public void loginWithPassword(String email, String password) {
        if (requestStatus == STATUS_REQUESTING) {
            return;
        }
        requestStatus = STATUS_REQUESTING;
        requestStatusLiveData.setValue(requestStatus);
        helper.loginByEmail(email, password, this);
    }

    public void loginWithPhone(String phoneNumber, String smsCode, String ctxId) {
        if (requestStatus == STATUS_REQUESTING) {
            return;
        }
        requestStatus = STATUS_REQUESTING;
        requestStatusLiveData.setValue(requestStatus);
        // The helper takes the context id before the SMS code, the reverse of this method's
        // parameter order.
        helper.loginByPhone(phoneNumber, ctxId, smsCode, this);
    }

    public void loginAsVisitor() {
        if (requestStatus == STATUS_REQUESTING) {
            return;
        }
        requestStatus = STATUS_REQUESTING;
        // Uses postValue where the email and phone paths use setValue, so the REQUESTING status
        // reaches observers later.
        requestStatusLiveData.postValue(requestStatus);
        helper.loginVisitor(this);
    }

    public LiveData<LoginBean> getLoginBeanLiveData() {
        return loginBeanLiveData;
    }

    public LiveData<Integer> getRequestStatusLiveData() {
        return requestStatusLiveData;
    }

}
