/*
 * Declares the callbacks a login screen receives: taps on register, forgot password, privacy and
 * login, a token, a country change, LoginBean results for login, bind and register, and error
 * texts aimed at specific input fields or at the whole screen.
 */
package app.login6;

import com.talriza.chat.me.login.common.bean.LoginBean;

public interface LoginViewCallback {
    void onLoginFinished();

    void onLoginCancelled();

    void onRegisterClicked();

    void onForgotPassword();

    void onPrivacyClicked();

    void onLoginClicked();

    void onTokenReceived(String token);

    void showToast(String msg);

    void onCountryChanged(String country);

    void onLoginSuccess(LoginBean loginBean);

    void onBindSuccess(LoginBean loginBean);

    void onRegisterSuccess(LoginBean loginBean);

    void showErrorMessage(String message, int errorCode);

    void showEmailTip(String errorMessage);

    void showPhoneError(String errorMessage);

    void showPasswordError(String message);

    void showNicknameError(String message);

    void showCodeTip(String errorMessage);

    void onError(int errorCode, String errorMessage);
}
