/*
 * Drives Facebook sign-in for a login screen and reports progress and outcome through two LiveData
 * streams. The manager is created lazily on the first login call. The activity forwards its result
 * to onFacebookActivityResult, which passes it to the manager's callback manager. The manager then
 * reports back through the callback field, which either publishes a loading-state event or hands a
 * result to postLoginResult to be turned into a LoginResult. The values are wrapped in
 * OneTimeEvent and posted with setValue, so the callbacks must arrive on the main thread.
 */
package login.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.login.facebook.FacebookLoginManager;

import callback.FacebookLoginCallback;

import com.facebook.AccessToken;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.utils.UserPreferences;

import app.login.LoginResult;
import app.login.SimpleStatus;
import login3.OneTimeEvent;

import org.json.JSONObject;

public class FacebookLoginViewModel extends AndroidViewModel {
    private FacebookLoginManager facebookLoginManager;

    private final MutableLiveData<OneTimeEvent<SimpleStatus>> loginStateLiveData = new MutableLiveData<>();
    private final MutableLiveData<OneTimeEvent<LoginResult>> loginResultLiveData = new MutableLiveData<>();
    private String source;
    /**
     * When isSignReport is false, the stored sign report in UserPreferences is reset before any
     * login starts.
     */
    public FacebookLoginViewModel(Application application, boolean isSignReport, String source) {
        super(application);
        this.source = source;
        if (!isSignReport) {
            UserPreferences.getInstance().resetSignReport();
        }
    }

    /**
     * Replaces the raw result text with a user-facing message unless the request code is 210212.
     * Results containing the first resource string map to a second resource string, and any other
     * code maps to a generic string. For example, onCancel passes code 0 with "user canceled"; 0
     * is not 210212, so unless the first check matches, the generic string is posted.
     */
    private void postLoginResult(int requestCode, String result, boolean enabled, JSONObject object, AccessToken token) {
        String reason;
        if (result.contains(VshowApplication.getInstance().getString(2131886552))) {
            reason = VshowApplication.getInstance().getString(2131886553);
        } else if (requestCode != 210212) {
            reason = VshowApplication.getInstance().getString(2131887154);
        } else {
            reason = result;
        }
        // The third argument is always false on this path; enabled, object and token are passed
        // through unchanged.
        LoginResult loginResult = new LoginResult(requestCode, reason, false, enabled, object, token);
        loginResultLiveData.setValue(new OneTimeEvent<>(loginResult));
    }

    /**
     * Keeps a single manager per view model, so repeated login attempts reuse the same instance
     * and callback registration.
     */
    private void ensureFacebookManager() {
        if (facebookLoginManager == null) {
            facebookLoginManager = new FacebookLoginManager();
        }
    }

    /**
     * Does nothing if no login was ever started, since the manager only exists after a login call.
     */
    public void stopLogin() {
        if (facebookLoginManager != null) {
            facebookLoginManager.logout();
        }
    }

    public void loginWithFacebook(Activity activity) {
        ensureFacebookManager();
        facebookLoginManager.login(activity, callback);
    }


    /**
     * Same setup as loginWithFacebook but calls loginOnce on the manager with the same callback.
     */
    public void loginWithFacebookFallback(Activity activity) {
        ensureFacebookManager();
        facebookLoginManager.loginOnce(activity, callback);
    }

    /**
     * Silently dropped when no manager exists yet, so it only has effect after a login call.
     */
    public void requestFacebookProfile(JSONObject object, AccessToken token, String reportId) {
        if (facebookLoginManager != null) {
            facebookLoginManager.onLoginData(object, token, reportId);
        }
    }

    /**
     * Only request code 64206 is handled; any other code returns without touching state.
     */
    public void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 64206) {
            return;
        }
        // A result with no manager or no Facebook login to receive it is reported as a failure
        // with code -1, so observers are not left waiting.
        if (facebookLoginManager == null || facebookLoginManager.getFacebookLogin() == null) {
            postLoginResult(-1, "",  false,null, null);
            return;
        }
        facebookLoginManager.getFacebookLogin().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }


    public LiveData<OneTimeEvent<LoginResult>> getLoginResultLiveData() {
        return loginResultLiveData;
    }

    public LiveData<OneTimeEvent<SimpleStatus>> getLoginStateLiveData() {
        return loginStateLiveData;
    }

    /**
     * Shared callback for both login modes. It is a field initializer, so it exists before either
     * login method passes it to the manager.
     */
    private final FacebookLoginCallback callback = new FacebookLoginCallback() {

        @Override
        public void onFinish(boolean isFallback) {
            if (source == null) {
                source = "";
            }
            SimpleStatus status = new SimpleStatus();
            status.label = source;
            status.enabled = isFallback;
            OneTimeEvent<SimpleStatus> event = new OneTimeEvent<>(status);
            loginStateLiveData.setValue(event);
        }

        @Override
        public void onCancel() {
            // Code 0 is not 210212, so postLoginResult swaps this text for a resource message
            // before posting.
            postLoginResult(0, "user canceled" , false, null, null);
        }

        @Override
        public void onFacebookResult(int requestCode, String result, boolean isFallback, JSONObject object, AccessToken token) {
            postLoginResult( requestCode, result, isFallback, object, token);
        }
    };
}
