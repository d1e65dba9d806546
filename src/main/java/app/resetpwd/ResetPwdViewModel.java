/*
 * Runs one password reset at a time and turns each outcome into a PwdResetBean for observers.
 * resetPassword chooses the email or the phone call on helper depending on whether an email is
 * present. The account callbacks below then clear the busy state and publish the result.
 */
package app.resetpwd;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.me.login.common.bean.LoginPwdInfo;
import com.talriza.chat.me.login.resetpwd.bean.PwdResetBean;

import json.JsonUtils;

import app.base2.BaseViewModel;

public class ResetPwdViewModel extends BaseViewModel {

    /**
     * Observers see 1 when a request starts and 2 when any of the three answers arrives.
     */
    private MutableLiveData<Integer> resetStateLiveData = new MutableLiveData<>();
    private MutableLiveData<PwdResetBean> resetResultLiveData = new MutableLiveData<>();

    // 1 while a request is running, 2 when idle
    private int state = 2;

    public ResetPwdViewModel(Application application) {
        super(application);
    }

    public LiveData<PwdResetBean> getResetResultLiveData() {
        return resetResultLiveData;
    }

    public LiveData<Integer> getResetStatusLiveData() {
        return resetStateLiveData;
    }

    /**
     * The page's back button: the activity observes getResult and leaves the page.
     */
    public void goBack() {
        postSuccess();
    }

    public void resetPassword(LoginPwdInfo info, String formatPwd) {
        // A call made while a request is running is ignored.
        if (state == 1) return;

        state = 1;
        resetStateLiveData.setValue(state);

        // Email resets send the email, code and token; otherwise the phone reset sends only the
        // token with the new password.
        if (info != null && !TextUtils.isEmpty(info.email)) {
            helper.resetEmailPassword(info.email, formatPwd, info.code, info.token, this);
        } else if (info != null) {
            helper.resetPhonePassword(formatPwd, info.token, this);
        }
    }

    // The email reset's answer (the account callback hands it over as showCodeTip).
    @Override
    public void showCodeTip(String jsonResponse) {
        super.showCodeTip(jsonResponse);
        state = 2;
        // setValue must be called on the main thread. The result uses postValue, which may be
        // called from any thread and is delivered later.
        resetStateLiveData.setValue(state);

        PwdResetBean responseBean = (PwdResetBean) JsonUtils.parseObject(jsonResponse, PwdResetBean.class);
        resetResultLiveData.postValue(responseBean);
    }

    // The phone reset's answer, which carries no body (the account callback's onLoginCancelled).
    @Override
    public void onLoginCancelled() {
        super.onLoginCancelled();
        state = 2;
        resetStateLiveData.setValue(state);

        PwdResetBean bean = new PwdResetBean();
        // Code 0 with "success" stands for the empty success answer, so observers read it the same
        // way as a parsed body.
        bean.setCode(0);
        bean.setMsg("success");
        resetResultLiveData.postValue(bean);
    }

    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        state = 2;
        resetStateLiveData.setValue(2);

        // The error code and message go into the same bean type, so observers handle success and
        // failure through one LiveData.
        PwdResetBean responseBean = new PwdResetBean();
        responseBean.setCode(code);
        responseBean.setMsg(msg);
        resetResultLiveData.postValue(responseBean);
    }
}
