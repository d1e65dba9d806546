/*
 * Base view model that hands results to its screen through three LiveData streams: a result
 * wrapped in a fresh OneTimeEvent each time success is posted, an integer state, and a message
 * string. It implements every LoginViewCallback method as a no-op, so subclasses override only the
 * ones they need. Each instance also gets its own AccountRepository.
 */
package app.base2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.login.api.AccountRepository;
import login3.OneTimeEvent;
import app.login6.LoginViewCallback;

import com.talriza.chat.me.login.common.bean.LoginBean;

public abstract class BaseViewModel extends AndroidViewModel implements LoginViewCallback {
    /**
     * Each postSuccess wraps a new Object, so observers get a distinct event every time even
     * though the payload carries no data.
     */
    private MutableLiveData<OneTimeEvent<Object>> resultLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> stateLiveData = new MutableLiveData<>();
    private MutableLiveData<String> messageLiveData = new MutableLiveData<>();

    protected final AccountRepository helper = new AccountRepository();

    public BaseViewModel(Application application) {
        super(application);
    }

    public void postSuccess() {
        // setValue must run on the main thread, and the same holds for postReadyState and
        // postMessage.
        resultLiveData.setValue(new OneTimeEvent<>(new Object()));
    }

    public LiveData<String> getMessage() {
        return messageLiveData;
    }

    public LiveData<OneTimeEvent<Object>> getResult() {
        return resultLiveData;
    }

    public LiveData<Integer> getState() {
        return stateLiveData;
    }

    public void postReadyState() {
        // The ready state is encoded as 2, and no other state value is posted from this class.
        stateLiveData.setValue(2);
    }

    public void postMessage(String message) {
        // null is stored as an empty string, so a posted message is never null.
        messageLiveData.setValue(message == null ? "" : message);
    }

    @Override
    public void onError(int errorCode, String message) {
    }

    @Override
    public void onRegisterClicked() {}
    @Override
    public void showNicknameError(String error) {}
    @Override
    public void showPasswordError(String error) {}

    @Override
    public void showEmailTip(String tip) {

    }

    @Override
    public void showCodeTip(String tip) {

    }

    @Override
    public void showPhoneError(String error) {

    }

    @Override
    public void onForgotPassword() {

    }

    @Override
    public void onCountryChanged(String pcc) {

    }

    @Override
    public void onLoginClicked() {

    }

    @Override
    public void onPrivacyClicked() {

    }

    @Override
    public void onLoginSuccess(LoginBean bean) {

    }

    @Override
    public void onRegisterSuccess(LoginBean bean) {

    }

    @Override
    public void onBindSuccess(LoginBean bean) {

    }

    @Override
    public void onLoginCancelled() {

    }

    @Override
    public void showErrorMessage(String message, int code) {

    }

    @Override
    public void onTokenReceived(String token) {

    }

    @Override
    public void showToast(String toast) {

    }

    @Override
    public void onLoginFinished() {

    }
}
