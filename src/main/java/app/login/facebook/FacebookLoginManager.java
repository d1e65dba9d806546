/*
 * Keeps one FacebookLoginHelper and reuses it. The first call builds it with the given activity
 * and callback, and later calls only point its FacebookLogin at the new activity and end the
 * current Facebook session, so a new callback is ignored. login then calls cancel on the helper,
 * and loginOnce disables its login. Before a helper exists, logout and onLoginData do nothing and
 * getFacebookLogin returns null.
 */
package app.login.facebook;

import android.app.Activity;

import com.facebook.AccessToken;

import callback.FacebookLoginCallback;
import login2.FacebookLoginHelper;

import org.json.JSONObject;

/**
 * facebook登录管理器
 */
public class FacebookLoginManager {

    private FacebookLoginHelper helper;

    private void ensureHelper(Activity activity, FacebookLoginCallback callback) {
        if (helper == null) {
            helper = new FacebookLoginHelper(activity, callback);
            return;
        }
        helper.getFacebookHelper().setActivity(activity);
        helper.getFacebookHelper().logout();
    }

    public void login(Activity activity, FacebookLoginCallback callback) {
        ensureHelper(activity, callback);
        helper.cancel();
    }

    public void logout() {
        if (getFacebookLogin() != null) {
            getFacebookLogin().logOut();
        }
    }

    public FacebookLogin getFacebookLogin() {
        return helper != null ? helper.getFacebookHelper() : null;
    }

    public void onLoginData(JSONObject object, AccessToken token, String uuid) {
        if (helper != null) {
            helper.loginWithFacebook(object, token, uuid);
        }
    }

    public void loginOnce(Activity activity, FacebookLoginCallback callback) {
        ensureHelper(activity, callback);
        helper.setLoginEnabled(false);
    }
}
