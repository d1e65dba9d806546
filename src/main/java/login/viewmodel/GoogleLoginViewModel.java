/*
 * Runs Google sign-in and Google account binding for a login screen, reporting loading state and
 * failures through LiveData. startGoogleLogin and startGoogleBind both build the sign-in intent
 * and launch it with request codes 9000 and 9001. onGoogleActivityResult routes the returned task
 * to handleAccount, which stores the account. A login then goes to helper.loginByGoogle. A bind
 * first goes to helper.checkVisitor, whose JSON reply arrives in showEmailTip and, if accepted,
 * leads to helper.bindGoogle. Server errors come back through the overridden helper callbacks, and
 * useIdToken records whether the failure belongs to a bind or a login.
 */
package login.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.talriza.chat.me.login.bind.bean.VisitorCheckResult;
import com.talriza.chat.utils.LoginTracker;
import com.talriza.chat.utils.UserPreferences;

import app.base2.BaseViewModel;
import app.login.LoginResult;
import app.login.SimpleStatus;

public class GoogleLoginViewModel extends BaseViewModel {
    /**
     * Receives a fresh SimpleStatus whenever the helper's register or nickname callbacks change
     * the loading flag.
     */
    private MutableLiveData<SimpleStatus> loginStateLiveData = new MutableLiveData<>();
    /**
     * Receives every failure, whether from launching the sign-in, from Google itself or from the
     * server.
     */
    private MutableLiveData<LoginResult> loginResultLiveData = new MutableLiveData<>();
    private String source;
    private GoogleSignInClient googleSignInClient;
    private String defaultErrorMessage;
    /**
     * Last signed-in account, set in handleAccount and reused by retries, the bind step and the
     * failure handling for code 110014.
     */
    private GoogleSignInAccount googleAccount;
    /**
     * True when the current flow is a bind; onError passes it on so failures are tagged with the
     * right flow type.
     */
    private boolean useIdToken;
    private GoogleSignInOptions googleSignInOptions;

    public GoogleLoginViewModel(Application application, boolean isSignReport, String source) {
        super(application);
        this.source = source;
        if (!isSignReport) {
            UserPreferences.getInstance().resetSignReport();
        }
    }

    /**
     * Launch codes that onGoogleActivityResult uses to tell a login result from a bind result.
     */
    private final int GOOGLE_LOGIN_REQUEST_CODE = 9000;
    private final int GOOGLE_BIND_REQUEST_CODE = 9001;

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; its status code then
     * becomes the failure code posted to observers.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask, boolean isBind) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleSignInAccount(account, isBind);
        } catch (ApiException e) {
            Log.w("GoogleLoginViewModel", "signInResult:failed code = " + e.getStatusCode());
            handleAccount(null, e.getStatusCode(), isBind);
        }
    }


    /**
     * A null source is replaced with an empty string first, so the posted label is never null.
     */
    private void updateLoadingState(boolean isLoading) {
        if (source == null) {
            source = "";
        }
        SimpleStatus status = new SimpleStatus();
        status.enabled = isLoading;
        status.label = source;
        loginStateLiveData.setValue(status);
    }


    /**
     * The 3 and the id token go to checkVisitor, whose answer comes back through showEmailTip on
     * this same object.
     */
    private void loginWithIdToken(GoogleSignInAccount account) {
        String idToken = account.getIdToken();
        helper.checkVisitor(3, idToken, this);
    }

    private void loginWithGoogleAccount(GoogleSignInAccount account, String needAreaCode) {
        // Checks the stored field, not the parameter. A retry before any successful sign-in
        // therefore fails with -1 instead of calling the server.
        if (googleAccount == null) {
            notifyLoginFailed(-1, "", false, false);
            return;
        }

        String gid = account.getId();
        String email = account.getEmail();
        String familyName = account.getFamilyName();
        String givenName = account.getGivenName();
        String idToken = account.getIdToken();
        String name = account.getDisplayName();
        String token = account.getServerAuthCode();
        String photoUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();

        // Only the id, photo URL, email, id token, area code and display name are sent, with an
        // empty string in the second position.
        helper.loginByGoogle(gid, "", photoUrl, email, idToken, needAreaCode, name, this);
    }

    /**
     * Posts the failure with setValue, so it must run on the main thread.
     */
    private void notifyLoginFailed(int errorCode, String reason, boolean isPlaceHolder, boolean isBINDType) {
        LoginResult loginResult = new LoginResult(errorCode, reason, isPlaceHolder, isBINDType);
        loginResultLiveData.setValue(loginResult);

        Log.e("GoogleLoginViewModel", "google login failed.");

        // For code 110014, the Google email, photo URL and login type 2 are stored in
        // UserPreferences. An empty photo URL is stored as an empty string.
        if (errorCode == 110014 && googleAccount != null) {
            String email = googleAccount.getEmail();
            String photoUrl = googleAccount.getPhotoUrl() == null ? "" : googleAccount.getPhotoUrl().toString();

            if (!TextUtils.isEmpty(email)) {
                UserPreferences.getInstance().putString("login_name", email);
            }

            if (TextUtils.isEmpty(photoUrl)) {
                UserPreferences.getInstance().putString("login_head", "");
            } else {
                UserPreferences.getInstance().putString("login_head", photoUrl);
            }
            UserPreferences.getInstance().setLoginType(2);
        }
    }

    /**
     * A null account means sign-in failed. It is reported with the caller's code and
     * defaultErrorMessage, which is only set once buildSignInIntent has run.
     */
    private void handleAccount(GoogleSignInAccount account, int code, boolean isBind) {
        if (account == null) {
            notifyLoginFailed(code, defaultErrorMessage, false, isBind);
            return;
        }
        // Stored before branching, so the bind path in showEmailTip and any retry can read the
        // account later.
        googleAccount = account;
        useIdToken = isBind;

        if (isBind) {
            loginWithIdToken(account);
        } else {
            loginWithGoogleAccount(account, null);
        }
    }


    /**
     * Receives the checkVisitor reply as JSON and parses it into VisitorCheckResult.
     */
    @Override
    public void showEmailTip(String url) {
        VisitorCheckResult result = new Gson().fromJson(url, VisitorCheckResult.class);
        // A true data flag continues the bind with the stored account's id, photo, email, id token
        // and display name.
        if (result.getData()) {
            String photo = googleAccount.getPhotoUrl() == null ? "" : googleAccount.getPhotoUrl().toString();
            helper.bindGoogle(googleAccount.getId(), photo, googleAccount.getEmail(), googleAccount.getIdToken(), googleAccount.getDisplayName(), this);
        } else {
            // A rejected check is reported as a bind failure with code -1, with the third flag set
            // to true.
            notifyLoginFailed(-1, "", true, true);
        }
    }

    public void startGoogleBind(Activity activity, boolean forceSelectAccount) {
        try {
            Intent signInIntent = buildSignInIntent(activity, forceSelectAccount);
            activity.startActivityForResult(signInIntent, GOOGLE_BIND_REQUEST_CODE);
        } catch (Exception e) {
            Log.e("GoogleLoginViewModel", "google bind start failed.", e);
            // Posted, so it reaches observers after the caller has shown its loading state.
            loginResultLiveData.postValue(new LoginResult(-1, "", false, true));
        }
    }

    public void startGoogleLogin(Activity activity, boolean forceSelectAccount) {
        try {
            Intent signInIntent = buildSignInIntent(activity, forceSelectAccount);
            activity.startActivityForResult(signInIntent, GOOGLE_LOGIN_REQUEST_CODE);
        } catch (Exception e) {
            Log.e("GoogleLoginViewModel", "google login start failed.", e);
            // Posted, so it reaches observers after the caller has shown its loading state.
            loginResultLiveData.postValue(new LoginResult(-1, "", false, false));
        }
    }

    /**
     * Other request codes are ignored, so the activity can forward every result here.
     */
    public void onGoogleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLE_LOGIN_REQUEST_CODE || requestCode == GOOGLE_BIND_REQUEST_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task, requestCode == GOOGLE_BIND_REQUEST_CODE);
        }
    }


    /**
     * Server failures reuse useIdToken, so a failed bind is reported with the bind flag set.
     */
    @Override
    public void onError(int code, String result) {
        super.onError(code, result);
        notifyLoginFailed(code, result, false, useIdToken);
    }

    /**
     * Each cached piece is built only on the first call, so later calls reuse the same options and
     * client.
     */
    public Intent buildSignInIntent(Activity activity, boolean forceSelectAccount) {
        if (defaultErrorMessage == null) {
            defaultErrorMessage = activity.getString(2131886936);
        }
        if (googleSignInOptions == null) {
            googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(activity.getString(2131886947))
                    .requestProfile().requestEmail().build();
        }

        if (googleSignInClient == null) {
            googleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
        }

        // Signing out first clears the cached Google account, so the account chooser appears again
        // instead of reusing the last account.
        if (forceSelectAccount) {
            googleSignInClient.signOut();
        }
        LoginTracker.getInstance().onSignInStart();
        return googleSignInClient.getSignInIntent();
    }

    /**
     * The -100 code is never read here, because handleAccount only uses the code when the account
     * is null.
     */
    private void handleSignInAccount(GoogleSignInAccount account, boolean isBind) {
        handleAccount(account, -100, isBind);
    }

    /**
     * Re-sends the stored account with a new area code; it fails with -1 if no sign-in has
     * succeeded yet.
     */
    public void retryGoogleLogin(String needAreaCode) {
        sendGoogleAccountLogin(needAreaCode);
    }

    public void sendGoogleAccountLogin(String needAreaCode) {
        loginWithGoogleAccount(googleAccount, needAreaCode);
    }

    /**
     * Clears the loading flag in the posted status.
     */
    @Override
    public void onRegisterClicked() {
        updateLoadingState(false);
    }

    /**
     * Sets the loading flag back to true in the posted status.
     */
    @Override
    public void showNicknameError(String message) {
        updateLoadingState(true);
    }


    public LiveData<LoginResult> getLoginResultLiveData() {
        return loginResultLiveData;
    }

    public LiveData<SimpleStatus> getLoginStateLiveData() {
        return loginStateLiveData;
    }

}
