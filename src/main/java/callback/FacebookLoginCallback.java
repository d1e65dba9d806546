/*
 * Receives the outcome of a Facebook login with its JSON data and access token, plus cancel and
 * finish notifications.
 */
package callback;

import com.facebook.AccessToken;

import org.json.JSONObject;

public interface FacebookLoginCallback {
    void onFacebookResult(int resultCode, String reason, boolean isLogin,
                          JSONObject jsonObject, AccessToken accessToken);
    void onCancel();
    void onFinish(boolean success);
}
