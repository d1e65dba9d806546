/*
 * Runs Facebook sign-in against the app server. The constructor keeps the activity weakly, creates
 * the FacebookLogin wrapper with a reference back to this helper, logs out any old session, and
 * stores the callback in a static field. checkVisitorAndLogin asks the server whether the Facebook
 * account belongs to a visitor. If so, it binds the account directly. Otherwise it shows a dialog
 * whose buttons either continue sign-up or cancel through the wrapper. loginVShow sends the final
 * login, and handleVShowLogin parses the response, stores the session in preferences and several
 * singletons, and reports through ResultCallback.
 */
package login2;

import android.app.Activity;
import android.text.TextUtils;

import app.login.facebook.FacebookLogin;

import app.data.model.MuteFlag;
import app.analytics2.EventReporter;
import app.push.token.FirebaseTokenSync;

import com.facebook.AccessToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.tn.incentives.IncentivesManager;
import com.tn.module.push.common.PushCommonProviderManager;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.me.login.bind.bean.VisitorCheckResult;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.ConfirmDialog;
import com.talriza.chat.utils.AppPreferences;

import callback.FacebookLoginCallback;
import callback.ResultCallback;

import networking.ResultListener;
import json.JsonUtils;

import login.LoginLauncher;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 辅助facebook登录
 */
public class FacebookLoginHelper {

    /**
     * Static, so each new helper overwrites the callback seen through every instance.
     */
    public static FacebookLoginCallback loginCallback;

    private final String TAG = FacebookLoginHelper.class.getSimpleName();

    private FacebookLogin facebookHelper;
    /**
     * Held weakly so the helper does not keep the activity alive; showBindDialog checks it before
     * use.
     */
    private WeakReference<Activity> activityRef;
    private UseOkHttp apiClient;
    /**
     * Null until loginWithFacebook sets it, and then sent with every loginVShow request.
     */
    private String loginExtra;
    private ConfirmDialog dialog;
    private JSONObject dialogUser;
    private AccessToken dialogToken;

    public FacebookLoginHelper(Activity activity,FacebookLoginCallback loginCallback) {
        activityRef = new WeakReference<>(activity);

        // In a fresh instance the field is always null here, so a new wrapper is always created.
        if(facebookHelper == null) {
            facebookHelper = new FacebookLogin(activity, loginCallback, this);
        }
        //清除登录
        facebookHelper.logout();

        // Assigns the static field, not an instance field.
        this.loginCallback = loginCallback;

        if(apiClient == null){
            apiClient = new UseOkHttp();
        }
    }

    /**
     * 检查登录的Facebook用户是否是游客，是，直接关联登录，否，提醒用户登录
     * @param user facebook用户的信息
     */
    public void checkVisitorAndLogin(JSONObject user, AccessToken accessToken, ResultCallback resultCallback) {
        // A null user sends nothing and resultCallback is never called; a non-null user needs a
        // non-null accessToken.
        if(user != null){
            final String userId = user.optString("id");
            // The lambda carries the original user, token and callback into onVisitorChecked along
            // with the server response.
            apiClient.visitorCheck(4, userId, accessToken.getToken(), (requestId,code,message,data,sign) -> onVisitorChecked(user,accessToken,resultCallback,requestId,code,message,data,sign));
        }
    }

    private void onVisitorChecked(JSONObject user, AccessToken accessToken, ResultCallback resultCallback, int requestId, int code, String message, Object data, Object sign) {
        if(code == 0){
            Gson gson = new Gson();
            // data is expected to be a JSON string; getData() being true marks a visitor account.
            VisitorCheckResult result = gson.fromJson((String)data, VisitorCheckResult.class);
            if(result.getData()){ //是游客，直接绑定
                bindFacebook(user,accessToken,(bindRequestType,bindCode,bindMessage,bindData,bindExtra) -> dispatchBindResult(resultCallback, bindRequestType,bindCode,bindMessage,bindData,bindExtra));
            } else {
                // Non-visitors get no resultCallback call here; the outcome goes through the
                // dialog buttons to the wrapper.
                showBindDialog(user,accessToken);
            }
        } else {
            resultCallback.onError(code,message);
        }
    }

    /**
     * Maps a bind response onto ResultCallback: code 0 is success, anything else forwards the
     * server code and message; the other arguments are ignored.
     */
    private static void dispatchBindResult(ResultCallback resultCallback, int requestType, int code, String message, Object data, Object extra) {
        if(code == 0){
            resultCallback.onSuccess();
        } else {
            resultCallback.onError(code,message);
        }
    }

    public void bindFacebook(JSONObject user, AccessToken accessToken, ResultListener callback) {
        if(user != null){
            String id = user.optString("id");
            String name = user.optString("name");
            String sex = user.optString("gender");
            // The Graph picture URL for the user id with type=large is sent as the avatar.
            String fb_uri = "http://graph.facebook.com/" + id + "/picture?type=large";
            String fb_token = accessToken.getToken();
            apiClient.facebookBind(fb_token, sex, fb_uri, name, id, callback);
        }
    }

    private void showBindDialog(JSONObject user, AccessToken accessToken) {
        Activity activity = activityRef.get();
        // Nothing is shown if the activity is gone or finishing.
        if(activity == null || activity.isFinishing())return;

        // The dialog and its buttons are built once. Later calls show it again with the user and
        // token of the latest call.
        dialogUser = user;
        dialogToken = accessToken;
        if (dialog == null) {
            dialog = new ConfirmDialog(activity);
            dialog.showWithResId(activity, R.string.fb_account_tips, R.string.fb_new_account, R.string.continue_login, R.string.close, 2, new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onLeft() {
                    // The first button reports choice "0" and continues sign-up with the stored
                    // user and token.
                    StatisticsManager.reportItemType(100264,"0");
                    facebookHelper.signUpByFacebook(dialogUser, dialogToken);
                }

                @Override
                public void onRight() {
                    // The second button reports choice "1", logs out and reports a cancellation
                    // error with code -1 through the wrapper.
                    StatisticsManager.reportItemType(100264,"1");
                    facebookHelper.logOut();
                    facebookHelper.onLoginError(-1, "user canceled", true, dialogUser, dialogToken);
                }
            });
        }

        // The left button is set as non-default each time the dialog is shown.
        dialog.setLeftAsDefault(false).show();

        StatisticsManager.reportSimpleLaunch(100263);
    }

    public void loginWithFacebook(JSONObject user,AccessToken accessToken,String loginExtra) {
        // Must run before loginVShow for this extra to reach the login request.
        this.loginExtra = loginExtra;
        facebookHelper.signUpByFacebook(user, accessToken);
    }

    public void setLoginEnabled(boolean bool){
        facebookHelper.autoLogin(bool);
    }

    public void cancel() {
        facebookHelper.startLogin();
    }

    public FacebookLogin getFacebookHelper(){
        return facebookHelper;
    }

    public void loginVShow(final String uid, final String token, final String headUrl, final String nickName, final String type, String extra, ResultCallback resultCallback) {
        // nickName and headUrl are passed to the handler because they are stored from the response
        // path.
        apiClient.VShowLogin(uid, token, headUrl, nickName, type, extra, loginExtra, null, (requestId,code,message,data,sign) -> handleVShowLogin(nickName, resultCallback, headUrl,requestId,code,message,data,sign));
    }

    /**
     * Static; it works only with its arguments and app singletons, never with helper state.
     */
    private static void handleVShowLogin(String nickName, ResultCallback resultCallback, String headUrl,int requestId, int code, String message, Object data, Object sign) {
        if (code == 0) {
            // Only request id 3 is handled; a success code with any other id produces no callback.
            if (requestId == 3) {
                LoginBean response = null;
                // storing marks that session writes have begun, and reported marks that the
                // callback has fired; the catch block uses both.
                boolean storing = false;
                boolean reported = false;
                try {
                    response = JsonUtils.fromJson((String) data, LoginBean.class);
                    if (response != null && response.getCode() == 0) {
                        // A previous session is cleared before the new one is stored.
                        if (LoginLauncher.isLoggedIn()) {
                            VshowApplication.getInstance().clearUserData();
                        }
                        AfUserInfo loginInfo = response.getData();
                        String userid = loginInfo.userid;
                        storing = true;
                        AppPreferences.getInstance().setUserId(userid);
                        AppPreferences.getInstance().setToken(loginInfo.token);
                        CrashReport.setUserId(userid);
                        FirebaseAnalytics.getInstance(VshowApplication.getInstance()).setUserId(userid);
                        CacheManager.getInstance().setUserInfo(loginInfo);
                        NoticesManager.getInstance().setNeedRestore(true);
                        FirebaseTokenSync.getInstance().subscribe();
                        SyncManager.getInstance().updateSimInfoAsync();

                        // Both values are read before login_userid is overwritten and type 0 is
                        // saved below, so they describe the previous login. Example: type 0 and
                        // the same user id keeps drafts; type 0 with a different id, or any type
                        // other than 0 and -1, clears them.
                        int loginType = AppPreferences.getInstance().getLoginType();
                        String loginUserid = AppPreferences.getInstance().getString("login_userid", "");
                        //上次登录方式或账号与本次不同时清理上传草稿（登录方式为-1时除外）
                        if ((loginType != 0 || !loginUserid.equals(loginInfo.userid)) && loginType != -1) {
                            UploadDraftManager.INSTANCE.clear();
                        }

                        if (!TextUtils.isEmpty(nickName)) {
                            AppPreferences.getInstance().putString("login_name", nickName);
                        }
                        if (!TextUtils.isEmpty(userid)) {
                            AppPreferences.getInstance().putString("login_userid", userid);
                        }

                        // Strangers are allowed exactly when the server's isBlockStranger is
                        // false.
                        AppPreferences.getInstance().setAllowStranger(!loginInfo.isBlockStranger);
                        if (!TextUtils.isEmpty(loginInfo.getSmallAvatarUrl())) {
                            AppPreferences.getInstance().putString("login_head", loginInfo.getSmallAvatarUrl());
                        } else {
                            AppPreferences.getInstance().putString("login_head", "");
                        }
                        // Password is blanked and type 0 is saved, so the next login compares
                        // against this one.
                        AppPreferences.getInstance().putString("login_password", "");
                        AppPreferences.getInstance().saveLoginType(0);
                        reported = true;
                        // Success is reported only after all session state has been written.
                        resultCallback.onSuccess();
                    } else {
                        reported = true;
                        if (response == null) {
                            // An unparseable body yields null and is reported as 10089 "internal
                            // error.".
                            resultCallback.onError(10089, "internal error.");
                        } else {
                            resultCallback.onError(response.getCode(), response.getMsg());
                        }
                    }

                    // These run after success and after a server-side error code alike; if one
                    // throws after the callback fired, the error is only printed.
                    EventBus.getDefault().post(new MuteFlag(true));
                    EventReporter.getInstance().updateUserId();
                    IncentivesManager.INSTANCE.preloadBanners();
                    PushCommonProviderManager.INSTANCE.login();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as unreadable JSON or missing data, is reported as an
                    // internal error unless a result was already delivered; partly stored login
                    // state is cleared.
                    if (!reported) {
                        if (storing) {
                            VshowApplication.getInstance().clearUserData();
                        }
                        resultCallback.onError(10089, "internal error.");
                    }
                }
            }
        } else if (code == 110013) {
            if (!TextUtils.isEmpty(nickName)) {
                AppPreferences.getInstance().putString("login_name", nickName);
            }
            if (TextUtils.isEmpty(headUrl)) {
                AppPreferences.getInstance().putString("login_head", "");
            } else {
                AppPreferences.getInstance().putString("login_head", headUrl);
            }
            AppPreferences.getInstance().saveLoginType(0);
            resultCallback.onError(code, message);
        } else {
            // Every other code forwards the server code and message unchanged.
            resultCallback.onError(code, message);
        }
    }
}
