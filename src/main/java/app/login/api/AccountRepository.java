/*
 * Sends account requests through a UseOkHttp client and turns each asynchronous reply into calls
 * on a LoginViewCallback. The requests cover email, phone, Google and visitor sign-in,
 * registration, password reset, binding, and code sending and checking. Every request gets its own
 * LoginCallback, and the credential-bearing requests first place a password or account on it so
 * the reply handler can read them later. On a successful login payload the handler decodes it and
 * stores the user id, token and profile values in AppPreferences and several singletons. It then
 * uses the previous login type to decide whether upload drafts are cleared, and calls the view
 * method that matches the request code.
 */
package app.login.api;

import android.content.Context;
import android.text.TextUtils;

import app.login6.LoginViewCallback;
import app.data.model.MuteFlag;
import app.push.token.FirebaseTokenSync;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;
import com.tn.incentives.IncentivesManager;
import com.tn.module.push.common.PushCommonProviderManager;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.AppPreferences;

import app.util2.AesCipher;

import de.greenrobot.event.EventBus;

import networking.ResultListener;
import json.JsonUtils;

import java.util.ArrayList;

import login.LoginLauncher;

import login3.CountryCodeRepository;

import app.analytics2.EventReporter;

public class AccountRepository {

    /**
     * Every request method in this class goes through this client, which reports back through the
     * ResultListener passed to it.
     */
    private UseOkHttp api;

    /**
     * The field has no initializer, so this check always passes here and each new repository
     * builds its own client.
     */
    public AccountRepository() {
        if (api == null) {
            api = new UseOkHttp();
        }
    }

    public void loginByEmail(String email, String password, LoginViewCallback callback) {
        // A fresh callback per call keeps one request's held password separate from another's; it
        // is set before the request is sent because the reply handler reads it when the reply
        // arrives.
        LoginCallback loginCallback = new LoginCallback(callback);
        loginCallback.setPassword(password);
        api.emailLogin(email, password, loginCallback);
    }

    /**
     * Same pattern as email login: the password is held on the callback for the success branch
     * chosen by this request's code.
     */
    public void registerByEmail(String email, String password, String code, LoginViewCallback callback) {
        LoginCallback loginCallback = new LoginCallback(callback);
        loginCallback.setPassword(password);
        api.emailRegister(email, password, code, loginCallback);
    }

    public void resetEmailPassword(String email, String password, String code, String token, LoginViewCallback callback) {
        LoginCallback loginCallback = new LoginCallback(callback);
        loginCallback.setPassword(password);
        api.emailResetPwd(email, password, code, token, loginCallback);
    }

    public void loginByGoogle(String token, String name, String mail, String avatarUrl, String pcc, String maskedMobile, String source, LoginViewCallback callback) {
        LoginCallback loginCallback = new LoginCallback(callback);
        loginCallback.setAccount(avatarUrl);
        api.googleLogin(token, name, mail, avatarUrl, pcc, maskedMobile, source, null, loginCallback);
    }

    public void loginByPhone(String phone, String pcc, String code, LoginViewCallback callback) {
        LoginCallback loginCallback = new LoginCallback(callback);
        loginCallback.setPassword(code);
        api.phoneLogin(phone, pcc, code, loginCallback);
    }

    public void registerByPhone(String phone, String code, String pcc, LoginViewCallback callback) {
        LoginCallback loginCallback = new LoginCallback(callback);
        loginCallback.setPassword(code);
        api.phoneRegister(phone, code, pcc, loginCallback);
    }

    public void resetPhonePassword(String phone, String code, LoginViewCallback callback) {
        LoginCallback loginCallback = new LoginCallback(callback);
        loginCallback.setPassword(phone);
        api.phoneResetPassword(phone, code, loginCallback);
    }

    /**
     * Requests that carry no credentials pass a bare callback, so account and password stay null
     * and any success branch that tests them for emptiness skips writing them.
     */
    public void verifySmsCode(String phone, String pcc, String code, int type, LoginViewCallback callback) {
        api.checkSMSCode(phone, pcc, code, type, new LoginCallback(callback));
    }

    public void bindEmail(String email, String code, String token, LoginViewCallback callback) {
        api.emailBind(email, code, token, new LoginCallback(callback));
    }

    public void checkEmail(String email, LoginViewCallback callback) {
        api.emailCheck(email, new LoginCallback(callback));
    }

    public void verifyEmailCode(String email, String code, LoginViewCallback callback) {
        api.emailCheckCode(email, code, new LoginCallback(callback));
    }

    public void sendEmailCode(String email, LoginViewCallback callback) {
        api.emailCode(email, new LoginCallback(callback));
    }

    /**
     * The country list comes straight from the CountryCodeRepository singleton, synchronously,
     * without going through this repository's client.
     */
    public ArrayList<Country> getCountries(Context context) {
        return CountryCodeRepository.getInstance().getCountries(context);
    }

    public void sendSmsCode(String phone, String pcc, int type, LoginViewCallback callback) {
        api.getSMSCode(phone, pcc, type, new LoginCallback(callback));
    }

    public void bindGoogle(String token, String name, String mail, String avatarUrl, String pcc, LoginViewCallback callback) {
        api.googleBind(token, name, mail, avatarUrl, pcc, new LoginCallback(callback));
    }

    public void bindPhone(String phone, String pcc, LoginViewCallback callback) {
        api.phoneBind(phone, pcc, new LoginCallback(callback));
    }

    public void checkPhone(String phone, String pcc, int type, boolean isValidate, LoginViewCallback callback) {
        api.phoneCheck(phone, pcc, type, isValidate, new LoginCallback(callback));
    }

    public void checkVisitor(int type, String visitor, LoginViewCallback callback) {
        api.visitorCheck(type, visitor, new LoginCallback(callback));
    }

    /**
     * Visitor login sends no values from here; its reply still runs through the same dispatch as
     * every other request.
     */
    public void loginVisitor(LoginViewCallback callback) {
        api.visitorLogin(new LoginCallback(callback));
    }

    /**
     * Adapts a ResultListener reply to LoginViewCallback methods and holds the per-request account
     * and password that the success handler reads and then clears, so one instance serves one
     * request.
     */
    private static class LoginCallback implements ResultListener {

        private LoginViewCallback callback;
        private String account;
        private String password;

        public LoginCallback(LoginViewCallback callback) {
            this.callback = callback;
        }

        @Override
        public void AfOnResult(int requestCode, int errorCode, String msg, Object useInfo, Object other) {
            // Any non-zero errorCode goes straight to onError with the server message, and the
            // request-code switch runs only when errorCode is 0; a request code with no case below
            // produces no callback at all.
            if (errorCode != 0) {
                callback.onError(errorCode, msg);
            } else {
                switch (requestCode) {
                    // The single-purpose codes forward useInfo cast to String; only the 55 case
                    // and the login-bean group sit inside a try, so a cast failure elsewhere
                    // leaves this method.
                    case 54: {
                        callback.onPrivacyClicked();
                    }
                    break;
                    case 55: {
                        try {
                            // For request 55, useInfo must be a JSON string whose data object
                            // holds an integer type and a string sms_access_token; a missing
                            // field, a non-string useInfo or bad JSON throws and is reported as
                            // error 10089.
                            JsonObject errorObj = JsonUtils.parseJsonObject((String) useInfo);
                            JsonObject dataObj = errorObj.getAsJsonObject("data");

                            int smsType = dataObj.get("type").getAsInt();
                            String smsToken = dataObj.get("sms_access_token").getAsString();
                            callback.showErrorMessage(smsToken, smsType);
                        } catch (Exception e) {
                            callback.onError(10089, "internal error.");
                        }
                    }
                    break;
                    case 107: {
                        callback.showNicknameError((String) useInfo);
                    }
                    break;
                    case 105: {
                        callback.showToast((String) useInfo);
                    }
                    break;
                    case 82: {
                        callback.showCodeTip((String) useInfo);
                    }
                    break;
                    case 78: {
                        callback.showPhoneError((String) useInfo);
                    }
                    break;
                    case 104: {
                        callback.showEmailTip((String) useInfo);
                    }
                    break;
                    case 87: {
                        callback.showPasswordError((String) useInfo);
                    }
                    break;
                    // These six request codes all carry a LoginBean JSON string in useInfo; they
                    // share the parsing and session setup below and differ only in the branch
                    // picked by request code.
                    case 79:

                    case 60:
                    case 57:
                    case 56:
                    case 80:
                    case 103: {
                        try {
                            LoginBean loginBean = JsonUtils.fromJson((String) useInfo, LoginBean.class);
                            // Success needs both a parsed bean and code 0; a null bean and a
                            // non-zero code get separate error reports at the end of this block.
                            if (loginBean != null && loginBean.getCode() == 0) {
                                // Only for request 57 are email, phone and birthday passed through
                                // AesCipher.decrypt, and this happens before any later line reads
                                // or stores them.
                                if (57 == requestCode) {
                                    AfUserInfo userInfo = loginBean.getData();
                                    userInfo.email = AesCipher.decrypt(userInfo.email);
                                    userInfo.phone = AesCipher.decrypt(userInfo.phone);
                                    userInfo.setBirthday(AesCipher.decrypt(userInfo.getBirthday()));
                                }

                                // An existing session is reset first, before the new user id and
                                // token are written.
                                if (LoginLauncher.isLoggedIn()) {
                                    VshowApplication.getInstance().resetSession();
                                }

                                AfUserInfo userInfo = loginBean.getData();

                                String userId = userInfo.userid;
                                // The user id goes to preferences, crash reporting and Firebase
                                // Analytics, and the full user info goes to CacheManager, so later
                                // screens and reports see the new account.
                                AppPreferences.getInstance().setUserId(userId);//userId
                                AppPreferences.getInstance().setToken(userInfo.token);//token
                                AppPreferences.getInstance().setStrangerAllowed(!userInfo.isBlockStranger);
                                CrashReport.setUserId(userId);
                                FirebaseAnalytics.getInstance(VshowApplication.getInstance()).setUserId(userId);
                                CacheManager.getInstance().setUserInfo(userInfo);
                                // Notices are flagged for restore, and the push token subscription
                                // and SIM info sync are started for the new account.
                                NoticesManager.getInstance().setNeedRestore(true);
                                FirebaseTokenSync.getInstance().subscribe();

                                SyncManager.getInstance().updateSimInfoAsync();

                                // Read before any branch calls setLoginType, so it still holds the
                                // previous sign-in's type. Each branch compares it, along with
                                // stored identifiers, against the new login to decide whether
                                // UploadDraftManager is cleared; a stored type of -1 never clears.
                                int oldLoginType = AppPreferences.getInstance().getLoginType();

                                //记录账号密码
                                if (requestCode == 56) {
                                    // Request 56 saves phone, country code, name and avatar, sets
                                    // login type 1 and the last email, then calls
                                    // onForgotPassword; unlike the other login branches it never
                                    // clears drafts.
                                    if (!TextUtils.isEmpty(userInfo.phone)) {
                                        AppPreferences.getInstance().putString("login_last_phone", userInfo.phone);
                                    }

                                    if (!TextUtils.isEmpty(userInfo.pcc)) {
                                        AppPreferences.getInstance().putString("login_last_phone_cc", userInfo.pcc);
                                    }

                                    if (!TextUtils.isEmpty(userInfo.name)) {
                                        AppPreferences.getInstance().putString("login_name", userInfo.name);
                                    }

                                    AppPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());
                                    if (!TextUtils.isEmpty(password)) {
                                        AppPreferences.getInstance().putString("login_password", password);
                                    }
                                    AppPreferences.getInstance().setLoginType(1);
                                    AppPreferences.getInstance().putString("login_last_email", userInfo.email);

                                    callback.onForgotPassword();
                                } else if (requestCode == 80) {
                                    String emailStore = AppPreferences.getInstance().getString("login_last_email", "");
                                    if ((oldLoginType != 3 || !emailStore.equals(userInfo.email)) && oldLoginType != -1) {
                                        UploadDraftManager.INSTANCE.clear();
                                    }

                                    if (!TextUtils.isEmpty(userInfo.email)) {
                                        AppPreferences.getInstance().putString("login_last_email", userInfo.email);
                                    }

                                    if (!TextUtils.isEmpty(userInfo.name)) {
                                        AppPreferences.getInstance().putString("login_name", userInfo.name);
                                    }

                                    AppPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());
                                    if (!TextUtils.isEmpty(password)) {
                                        AppPreferences.getInstance().putString("login_password", password);
                                    }
                                    AppPreferences.getInstance().setLoginType(3);

                                    callback.onLoginSuccess(loginBean);
                                } else if (requestCode == 79) {
                                    // Request 79 clears drafts unconditionally, whatever the
                                    // previous type, then records type 3 and reports
                                    // onRegisterSuccess.
                                    if (!TextUtils.isEmpty(userInfo.email)) {
                                        AppPreferences.getInstance().putString("login_last_email", userInfo.email);
                                    }

                                    if (!TextUtils.isEmpty(userInfo.name)) {
                                        AppPreferences.getInstance().putString("login_name", userInfo.name);
                                    }

                                    AppPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());
                                    if (!TextUtils.isEmpty(password)) {
                                        AppPreferences.getInstance().putString("login_password", password);
                                    }
                                    UploadDraftManager.INSTANCE.clear();
                                    AppPreferences.getInstance().setLoginType(3);

                                    callback.onRegisterSuccess(loginBean);
                                } else if (requestCode == 57) {
                                    // Phone logins keep drafts only when the previous type was 1
                                    // and both the stored phone and the stored country code equal
                                    // the new ones, or when the type was -1; a change in either
                                    // value clears them.
                                    String phoneStore = AppPreferences.getInstance().getString("login_last_phone", "");
                                    String pccStore = AppPreferences.getInstance().getString("login_last_phone_cc", "");
                                    if ((oldLoginType != 1 || !phoneStore.equals(userInfo.phone) || !pccStore.equals(userInfo.pcc)) && oldLoginType != -1) {
                                        UploadDraftManager.INSTANCE.clear();
                                    }

                                    if (!TextUtils.isEmpty(userInfo.phone)) {
                                        AppPreferences.getInstance().putString("login_last_phone", userInfo.phone);
                                    }

                                    if (!TextUtils.isEmpty(userInfo.pcc)) {
                                        AppPreferences.getInstance().putString("login_last_phone_cc", userInfo.pcc);
                                    }

                                    if (!TextUtils.isEmpty(userInfo.name)) {
                                        AppPreferences.getInstance().putString("login_name", userInfo.name);
                                    }

                                    AppPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());

                                    if (!TextUtils.isEmpty(password)) {
                                        AppPreferences.getInstance().putString("login_password", password);
                                    }
                                    AppPreferences.getInstance().setLoginType(1);

                                    callback.onLoginClicked();
                                } else if (requestCode == 103) {
                                    // Request 103 matches on stored name and country code under
                                    // type 4; unlike the other branches it stores no password, and
                                    // it writes the country code only when it is non-empty.
                                    String nameStore = AppPreferences.getInstance().getString("login_name", "");
                                    String pccStore = AppPreferences.getInstance().getString("login_last_phone_cc", "");

                                    if ((oldLoginType != 4 || !nameStore.equals(userInfo.name) || !pccStore.equals(userInfo.pcc)) && oldLoginType != -1) {
                                        UploadDraftManager.INSTANCE.clear();
                                    }

                                    if (!TextUtils.isEmpty(userInfo.name)) {
                                        AppPreferences.getInstance().putString("login_name", userInfo.name);
                                    }

                                    AppPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());

                                    if (!TextUtils.isEmpty(userInfo.pcc)) {
                                        AppPreferences.getInstance().putString("login_last_phone_cc", userInfo.pcc);
                                    }
                                    AppPreferences.getInstance().setLoginType(4);

                                    callback.onBindSuccess(loginBean);
                                } else {
                                    // The remaining code in this group, 60, compares the stored
                                    // name with the held account rather than with userInfo, under
                                    // type 2; the account is then saved as the name and the stored
                                    // password is set to empty.
                                    String nameStore = AppPreferences.getInstance().getString("login_name", "");

                                    if ((oldLoginType != 2 || !nameStore.equals(account)) && oldLoginType != -1) {
                                        UploadDraftManager.INSTANCE.clear();
                                    }

                                    if (!TextUtils.isEmpty(account)) {
                                        AppPreferences.getInstance().putString("login_name", account);
                                    }

                                    AppPreferences.getInstance().putString("login_head", userInfo.getSmallAvatarUrl());

                                    AppPreferences.getInstance().putString("login_password", "");
                                    AppPreferences.getInstance().setLoginType(2);

                                    callback.onRegisterClicked();
                                }

                                // Runs after every successful branch: posts MuteFlag(true) on the
                                // default EventBus, preloads incentive banners, and refreshes the
                                // reporter and the push provider for the new user.
                                EventBus.getDefault().post(new MuteFlag(true));
                                IncentivesManager.INSTANCE.preloadBanners();

                                EventReporter.getInstance().updateUserId();
                                PushCommonProviderManager.INSTANCE.login();
                            } else if (loginBean == null) {
                                callback.onError(10089, "internal error.");
                            } else {
                                callback.onError(loginBean.getCode(), loginBean.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception in the block, such as a null data object when the code
                            // is 0, also ends as error 10089 instead of reaching the caller.
                            e.printStackTrace();
                            callback.onError(10089, "internal error.");
                        } finally {
                            // Cleared in finally so the held values are dropped whether the branch
                            // succeeded, failed or threw.
                            password = null;
                            account = null;
                        }
                    }
                    break;
                    case 81: {
                        callback.onTokenReceived((String) useInfo);
                    }
                    break;
                    case 58: {
                        callback.onLoginCancelled();
                    }
                    break;
                    case 59: {
                        callback.onLoginFinished();
                    }
                    break;
                    case 83: {
                        callback.onCountryChanged((String) useInfo);
                    }
                    break;
                }
            }
            // Account is cleared after every reply, error or not, while password is cleared only
            // on the login-bean path above.
            account = null;
        }

        /**
         * Must be called before the request is sent, because the default success branch reads this
         * value when the reply arrives.
         */
        public void setAccount(String account) {
            this.account = account;
        }

        /**
         * The same ordering applies: the success branches read this value only after the reply
         * arrives.
         */
        public void setPassword(String password) {
            this.password = password;
        }
    }
}
