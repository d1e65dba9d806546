/*
 * Holds the state of the password login step: the account info to log in with, an in-progress
 * flag, and LiveData for status, result, info and prefilled password. `setPwdInfo` must be called
 * before `login`, because `login` does nothing while the info is null. `login` sets status 1 and
 * sends the request to `helper`, passing itself as the callback. The success, clicked and error
 * callbacks each set status back to 0 and post a `LoginBean` to the result LiveData.
 */
package app.login3;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.me.login.common.bean.LoginPwdInfo;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import app.base2.BaseViewModel;

public class LoginPwdViewModel extends BaseViewModel {
    /**
     * 0 idle, 1 request in flight; only `login` sets 1, and the three callbacks reset it to 0.
     */
    private int loginStatus = 0;
    private MutableLiveData<Integer> statusLiveData = new MutableLiveData<>();
    private MutableLiveData<LoginBean> loginResult = new MutableLiveData<>();
    private MutableLiveData<LoginPwdInfo> pwdInfoLiveData = new MutableLiveData<>();
    private MutableLiveData<String> pwdLiveData = new MutableLiveData<>();
    /**
     * Chooses email or phone login and feeds `publishPwdInfo`; null until `setPwdInfo` runs.
     */
    private LoginPwdInfo loginPwdInfo;

    public LoginPwdViewModel(Application application) {
        super(application);
    }

    /**
     * Uses postValue, so these updates may come from a background thread and reach observers on
     * the main thread later.
     */
    @Override
    public void onLoginSuccess(LoginBean bean) {
        super.onLoginSuccess(bean);
        loginStatus = 0;
        statusLiveData.postValue(0);
        loginResult.postValue(bean);
    }

    /**
     * Posts a made-up success result, code 0 with message "success", without a server response.
     */
    @Override
    public void onLoginClicked() {
        super.onLoginClicked();
        loginStatus = 0;
        statusLiveData.postValue(0);
        LoginBean bean = new LoginBean();
        bean.setCode(0);
        bean.setMsg("success");
        loginResult.postValue(bean);
    }

    /**
     * Wraps the code and message in a `LoginBean`, so result observers handle errors and success
     * through one LiveData.
     */
    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        loginStatus = 0;
        statusLiveData.postValue(0);
        LoginBean data = new LoginBean();
        data.setCode(code);
        data.setMsg(msg);
        loginResult.postValue(data);
    }

    /**
     * Does nothing while no info has been set.
     */
    public void publishPwdInfo() {
        if (loginPwdInfo != null) {
            pwdInfoLiveData.postValue(loginPwdInfo);
        }
    }

    public void login(String pwd) {
        // 1 marks a login request in progress
        if (loginStatus == 1 || loginPwdInfo == null) {
            return;
        }
        // `setValue` delivers synchronously, so `login` must be called on the main thread.
        loginStatus = 1;
        statusLiveData.setValue(1);
        // A non-empty email wins; otherwise the phone path runs, using "" for a missing country
        // code.
        if (hasEmail()) {
            helper.loginByEmail(loginPwdInfo.email, pwd, this);
        } else {
            Country country = loginPwdInfo == null ? null : loginPwdInfo.country;
            helper.loginByPhone(country == null ? "" : country.getCode(), loginPwdInfo == null ? "" : loginPwdInfo.phone, pwd, this);
        }
    }

    private boolean hasEmail() {
        return loginPwdInfo != null && !TextUtils.isEmpty(loginPwdInfo.email);
    }

    public void setPwdInfo(LoginPwdInfo loginPwdInfo) {
        this.loginPwdInfo = loginPwdInfo;
    }


    /**
     * Null becomes "", so observers never receive null.
     */
    public void setPwd(String pwd) {
        pwdLiveData.setValue(pwd == null ? "" : pwd);
    }

    public LiveData<LoginPwdInfo> getPwdInfoLiveData() {
        return pwdInfoLiveData;
    }

    public LiveData<String> getPwdLiveData() {
        return pwdLiveData;
    }

    public LiveData<LoginBean> getLoginResultLiveData() {
        return loginResult;
    }

    public LiveData<Integer> getStatusLiveData() {
        return statusLiveData;
    }
}
