/*
 * Runs a Facebook SDK login for an activity, hands the profile to FacebookLoginHelper, then
 * reports through FacebookLoginCallback. login(flag) replaces any earlier SDK callback, asks for
 * email and public_profile read permissions, and on success sends a Graph me request. A usable
 * response triggers a second me request with profile fields, whose result goes to loginByFacebook
 * when the flag is true and to signUpByFacebook when it is false. Helper results come back as
 * onFinish or onFacebookResult, and SDK errors report code -1. The activity is held weakly, so a
 * collected activity simply skips the login prompt.
 */
package app.login.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.AppLifecycleMonitor;

import callback.FacebookLoginCallback;
import callback.ResultCallback;
import login2.FacebookLoginHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Facebook登录
 */
public class FacebookLogin {
    private FacebookLoginCallback callback;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Weak so this object does not keep a finished activity alive; setActivity swaps it.
     */
    private WeakReference<Activity> activityRef;
    private FacebookLoginHelper helper;


    private List<String> permissions;

    public FacebookLogin(Activity activity, FacebookLoginCallback callback, FacebookLoginHelper helper) {
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
        // Starts the SDK with the application context only when it has not been started yet.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(VshowApplication.getInstance().getApplicationContext());
        }
        this.helper = helper;
        permissions = Arrays.asList("email", "public_profile");
    }

    private void requestProfile(AccessToken token, final boolean login) {
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                (object, response) -> onGraphResult(login, token, object, response));

        Bundle parameters = new Bundle();
        // Asks for the profile fields plus a 200 by 200 picture; signUpByFacebook reads id, name,
        // gender and email from the result.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture.width(200).height(200)" +
                ",locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    private void onGraphResult(boolean login, AccessToken token, JSONObject object, GraphResponse response) {
        if (login) {
            loginByFacebook(object, token);
        } else {
            signUpByFacebook(object, token);
        }
    }


    /**
     * Unregisters the previous callbackManager first, so a repeated call does not leave two SDK
     * callbacks reporting the same result.
     */
    private void login(final boolean login) {
        //退出,清除
        logOut();
        callbackManager = CallbackManager.Factory.create();
        getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.errorWithTag("FaceBookLogin", "onSucess");
                final AccessToken token;
                token = loginResult.getAccessToken();

                GraphRequest request = GraphRequest.newMeRequest(
                        token,
                        (object, response) -> onProfileResult(token, login, object, response));
                request.executeAsync();
            }

            private void onProfileResult(AccessToken token, boolean login, JSONObject object, GraphResponse response) {
                try {
                    // A null connection or HTTP 200 moves on to the profile request, and so does
                    // an IOException while reading the code; any other status stops here and the
                    // callback receives nothing.
                    if (response.getConnection() == null || response.getConnection().getResponseCode() == 200) {
                        requestProfile(token, login);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    requestProfile(token, login);
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
                LogUtils.errorWithTag("FaceBookLogin", "facebook oncancel");
            }

            @Override
            public void onError(FacebookException e) {
                callback.onFacebookResult(-1, e.getMessage(), login, null, null);
                e.printStackTrace();
                LogUtils.errorWithTag("FaceBookLogin", "facebook onerror");
            }
        });
        AppLifecycleMonitor.getInstance().markLastForeground();
        // If the activity has been collected, the login screen is not shown and no callback
        // follows.
        if (activityRef != null && activityRef.get() != null) {
            getLoginManager().logInWithReadPermissions(activityRef.get(), permissions);
        }
    }

    /**
     * Only detaches this object's SDK callback; logout ends the Facebook session itself.
     */
    public void logOut() {
        if (callbackManager != null) {
            getLoginManager().unregisterCallback(callbackManager);
        }
    }


    public void signUpByFacebook(final JSONObject object, final AccessToken token) {
        // With a null object nothing is called and the callback is never notified.
        if (object != null) {
            final String id = object.optString("id");
            final String name = object.optString("name");
            final String gender = object.optString("gender");
            final String email = object.optString("email");

            // The avatar address is built from the Graph id, not taken from the picture field.
            String avatar = "http://graph.facebook.com/" + id + "/picture?type=large";

            String accessToken = token.getToken();
            helper.loginVShow(accessToken, CommonUtils.parseGender(gender),
                    avatar, name, id, email, new ResultCallback() {
                @Override
                public void onError(int errCode, String errMsg) {
                    onLoginError(errCode, errMsg, false, object, token);
                }

                @Override
                public void onSuccess() {
                    onLoginSuccess(false);
                }
            });
        }
    }

    private void loginByFacebook(final JSONObject object, final AccessToken token) {
        // On this path the raw Graph object and token go to the helper unchanged.
        helper.checkVisitorAndLogin(object, token, new ResultCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                onLoginError(errCode, errMsg, true, object, token);
            }

            @Override
            public void onSuccess() {
                onLoginSuccess(true);
            }
        });
    }


    public void startLogin() {
        login(true);
    }

    public void onLoginError(int errCode, String errMsg, boolean login, JSONObject object, AccessToken token) {
        callback.onFacebookResult(errCode, errMsg, login, object, token);
    }

    /**
     * Null until login has run; the SDK reports results only through the CallbackManager
     * registered there.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void onLoginSuccess(boolean login) {
        callback.onFinish(login);
    }

    public void logout() {
        getLoginManager().logOut();
    }

    /**
     * Only a false flag starts a flow, and it is the sign-up flow; true does nothing.
     */
    public void autoLogin(boolean login) {
        if (!login) {
            login(false);
        }
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
}
