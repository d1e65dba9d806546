/*
 * Bridges a WebView page to native Android features. Page scripts call the @JavascriptInterface
 * methods, which do one of three things: forward to an optional IJsInterface hook, run native
 * actions on the UI thread, or start work such as HTTP requests, country picking, and Google or
 * Facebook sign-in. Results go back to the page through evaluateJs, which passes a JavaScript
 * function name and its arguments to JsInvoker. The activity-result launchers are registered in
 * the constructors, so the object has to be built while its fragment or activity can still
 * register them. Callback names from getCountryCode, requestGpToken and requestFbToken are held in
 * fields until the matching result arrives.
 */
package com.talriza.chat.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tn.incentives.IncentivesManager;
import com.tn.incentives.bean.TaskData;
import com.tn.lib.net.bean.BaseDto;
import com.tn.lib.widget.toast.core.ToastController;
import com.tn.module.main.api.webview.IJsInterface;
import com.transsion.updatesdk.VersionManager;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.OperationActivityManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.login.selectcountry.SelectCountryActivity;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.R;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.room.ad.AdConfigHelper;
import com.talriza.chat.ui.share.ShareDialog2;
import com.talriza.chat.utils.AppLifecycleMonitor;
import com.talriza.chat.utils.AppPreferences;

import app.base.page.BaseActivity;

import app.util2.CryptoHelper;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import json.JsonUtils;

import logging.Logger2;

import login.LoginLauncher;

import app.metadata.proto.UnitType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class JsCallAndroid implements IJsCallback {

    /**
     * Parses JsRequest JSON and quotes error messages in onGetError and onPostError. Maps use the
     * custom ObjectTypeAdapter, and HTML escaping is off so characters like < or = stay literal in
     * the JSON handed to the page.
     */
    Gson gson = new GsonBuilder()
            .registerTypeAdapter(new TypeToken<Map<String, Object>>() {
                      }.getType(),
                    new ObjectTypeAdapter())
            .disableHtmlEscaping()
            .create();

    /**
     * Receives the forwarded UI calls. It stays null until setHookJsInterface is called, and while
     * it is null those calls do nothing.
     */
    private IJsInterface hookJsInterface = null;

    /**
     * Used for the package lookups in existPackages and the network checks in post and get.
     */
    private Context context;

    private WebView webView;
    /**
     * Stays null when the activity constructor is used; setMainTabVisible relies on this to choose
     * between notifying the activity and walking up the fragment chain.
     */
    private Fragment fragment;
    private FragmentActivity activity;
    /**
     * Created on the first downloadFile call and reused for later downloads.
     */
    private JsCallback downloadListener;
    /**
     * Set by metaMethod when the method is "vs:login:source". getLoginSource falls back to
     * "webview" when it is empty.
     */
    private String loginSource;
    /**
     * Despite its name, this holds the JavaScript callback name passed to getCountryCode;
     * onCountryResult calls that function with the chosen country's code.
     */
    private String countryCode = null;
    /**
     * gotoBindPhone does nothing unless this is above zero, and the value is passed on to
     * PhoneCheckActivity.
     */
    private int phoneCheckMode;
    /**
     * These callbacks are final fields, so they already exist when the constructor body passes
     * them to registerForActivityResult.
     */
    private final ActivityResultCallback<ActivityResult> countryResultCallback = result -> JsCallAndroid.this.onCountryResult(result);
    private ActivityResultLauncher<Intent> countryLauncher;
    /**
     * Set by each requestGpToken call, so a later request overwrites an earlier one and only the
     * newest callback receives the token.
     */
    private String gpCallbackName = null;
    private GoogleSignInOptions googleSignInOptions;
    private GoogleSignInClient googleSignInClient;
    private final ActivityResultCallback<ActivityResult> googleResultCallback = result -> JsCallAndroid.this.onGoogleSignInResult(result);
    private ActivityResultLauncher<Intent> googleSignInLauncher;
    private String fbCallbackName = null;
    private CallbackManager facebookLoginManager;
    /**
     * Runs when the Facebook login activity returns. It registers facebookCallback on the
     * LoginManager with the same CallbackManager that the launcher's contract was built with.
     */
    private final ActivityResultCallback<CallbackManager.ActivityResultParameters> facebookResultCallback = new ActivityResultCallback<CallbackManager.ActivityResultParameters>() {
        @Override
        public void onActivityResult(CallbackManager.ActivityResultParameters result) {
            LoginManager.getInstance().registerCallback(facebookLoginManager, facebookCallback);
        }
    };
    private ActivityResultLauncher<Collection<? extends String>> facebookLoginLauncher;

    /**
     * On success, passes the access token and user id to the page's fbCallbackName. Errors and
     * cancels are only logged, so the page gets no reply in those cases.
     */
    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onError(FacebookException e) {
            e.printStackTrace();
            Logger2.Companion.log("JsCallAndroid", "facebook onerror");
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            Logger2.Companion.log("JsCallAndroid", "facebook onSucess");
            AccessToken at = loginResult.getAccessToken();
            if (fbCallbackName != null) {
                Logger2.Companion.log("JsCallAndroid", "facebook token received  uid:" + at.getUserId());
                evaluateJs(fbCallbackName, at.getToken(), at.getUserId());
            }
        }

        @Override
        public void onCancel() {
            Logger2.Companion.log("JsCallAndroid", "facebook oncancel");
        }
    };

    /**
     * Fragment-hosted form. requireActivity() throws if the fragment is not attached. Each
     * launcher registration is wrapped on its own, so a failure leaves only that launcher null.
     */
    public JsCallAndroid(Context context, WebView view, Fragment fragment, int checkMode) {
        this.context = context;
        webView = view;
        this.fragment = fragment;
        this.activity = fragment.requireActivity();
        phoneCheckMode = checkMode;
        try {
            countryLauncher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), countryResultCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            googleSignInLauncher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), googleResultCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getFacebookLoginManager creates the CallbackManager here, so the contract and the
            // later registerCallback calls share one instance.
            facebookLoginLauncher = fragment.registerForActivityResult(LoginManager.getInstance().createLogInActivityResultContract(getFacebookLoginManager()), facebookResultCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity-hosted form; fragment stays null, which changes how setMainTabVisible reports.
     */
    public JsCallAndroid(Context context, WebView view, FragmentActivity activity, int checkMode) {
        this.context = context;
        webView = view;
        this.activity = activity;
        phoneCheckMode = checkMode;
        try {
            countryLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), countryResultCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            googleSignInLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), googleResultCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            facebookLoginLauncher = activity.registerForActivityResult(LoginManager.getInstance().createLogInActivityResultContract(getFacebookLoginManager()), facebookResultCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the sign-in options and client on the first call and caches both. It asks for an ID
     * token (client id from a string resource), the profile and the email.
     */
    private Intent getGoogleSignInIntent() {
        if (googleSignInOptions == null) {
            googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(activity.getString(2131886947))
                    .requestProfile()
                    .requestEmail()
                    .build();
        }
        if (googleSignInClient == null) {
            googleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
        }
        AppLifecycleMonitor.getInstance().markExternalLaunch();
        return googleSignInClient.getSignInIntent();
    }

    /**
     * Lazily creates the single CallbackManager used by both the login contract and
     * loginWithFacebook.
     */
    private CallbackManager getFacebookLoginManager() {
        if (facebookLoginManager == null) {
            facebookLoginManager = CallbackManager.Factory.create();
        }
        return facebookLoginManager;
    }

    @Override
    @JavascriptInterface
    public void updateMainTabVisibility(String visibility) {
        Logger2.Companion.log("JsCallAndroid", "updateMainTabVisibility visibility:" + visibility);
        // JavascriptInterface methods run on a WebView background thread, so any view or activity
        // work is posted to the UI thread.
        activity.runOnUiThread(() -> {
            setMainTabVisible(visibility);
        });
    }

    public void downloadFile(String url) {
        if (downloadListener == null) {
            downloadListener = new JsCallback() {
                @Override
                public void onResult(String url, String filePath) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", 0);
                    jsonObject.addProperty("url", url);
                    jsonObject.addProperty("file", filePath);
                    evaluateJs("onNativeCallback", 1, jsonObject.toString());
                }

                @Override
                public void onCancel(String url) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("code", -1);
                    jsonObject.addProperty("url", url);
                    evaluateJs("onNativeCallback", 1, jsonObject.toString());
                }
            };
        }
        DownloadService.listen(activity, downloadListener);
        DownloadService.requestDownload(activity, url);
    }

    @Override
    @JavascriptInterface
    public void navigate(final String url) {
        AdConfigHelper.getInstance().openLinkInActivity(activity, url);
    }

    @Override
    @JavascriptInterface
    public String getAccount() {
        return AppPreferences.getInstance().getMyUserInfo();
    }

    @Override
    @JavascriptInterface
    public String getAppVersionName() {
        // The version name and code are fixed strings, not read from PackageManager.
        return "5.5.4";
    }

    @Override
    @JavascriptInterface
    public String getAppVersionCode() {
        return String.valueOf(100285);
    }

    @Override
    @JavascriptInterface
    public String getClientDeviceInfo() {
        return VshowApplication.osInfo.getJsonText();
    }

    @Override
    @JavascriptInterface
    public String loginStatus() {
        // Returns "1" when either the login flag or stored login info is present, and "0"
        // otherwise.
        return (isLoggedIn() || AppPreferences.getInstance().hasLoginInfo()) ? "1" : "0";
    }

    @Override
    @JavascriptInterface
    public String isSharedActivity() {
        // The boolean is returned as the text "true" or "false".
        return String.valueOf(OperationActivityManager.getInstance().isSharedActive());
    }

    @Override
    @JavascriptInterface
    public void navigator(String path) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                openRouter(path);
            });
        }
    }

    @Override
    @JavascriptInterface
    public void setTitleText(String title) {
        // This and the similar methods that follow only forward to the hook and have no effect
        // while no hook is set.
        if (hookJsInterface != null) {
            hookJsInterface.setTitleText(title);
        }
    }

    @Override
    @JavascriptInterface
    public void setTitleBackground(String name) {
        if (hookJsInterface != null) {
            hookJsInterface.setTitleBackground(name);
        }
    }

    @Override
    @JavascriptInterface
    public void showTitleStyle(String style) {
        if (hookJsInterface != null) {
            hookJsInterface.showTitleStyle(style);
        }
    }

    @Override
    @JavascriptInterface
    public void statusBarDark(String style) {
        // Applies the dark status-bar flag to a BaseActivity host and also forwards to the hook,
        // so both can happen for one call.
        if (activity instanceof BaseActivity) {
            activity.runOnUiThread(() -> {
                setStatusBarDarkAction(style);
            });
        }
        if (hookJsInterface != null) {
            hookJsInterface.statusBarDark(style);
        }
    }

    @Override
    @JavascriptInterface
    public void setStatusBarColor(String color) {
        if (hookJsInterface != null) {
            hookJsInterface.setStatusBarColor(color);
        }
    }

    @Override
    @JavascriptInterface
    public void showShareButton(String style) {
        if (hookJsInterface != null) {
            hookJsInterface.showShareButton(style);
        }
    }

    @Override
    @JavascriptInterface
    public void showBackButton(String style) {
        if (hookJsInterface != null) {
            hookJsInterface.showBackButton(style);
        }
    }

    @Override
    @JavascriptInterface
    public void showTitle(String style) {
        if (hookJsInterface != null) {
            hookJsInterface.showTitle(style);
        }
    }

    @Override
    @JavascriptInterface
    public void gotoPopular() {
        if (hookJsInterface != null) {
            hookJsInterface.gotoPopular();
        }
    }

    @Override
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void shareActivity(String url) {
        if (hookJsInterface != null) {
            hookJsInterface.shareActivity(url);
        }
    }

    @Override
    @JavascriptInterface
    public void pageFinish(String params) {
        if (hookJsInterface != null) {
            hookJsInterface.pageFinish(params);
        }
    }

    @Override
    @JavascriptInterface
    public void saveFile(String params) {
        if (hookJsInterface != null) {
            hookJsInterface.saveFile(params);
        }
    }

    @Override
    @JavascriptInterface
    public void metaMethod(String method, String params) {
        // Records the login source but still forwards every method, this one included, to the
        // hook.
        if (TextUtils.equals(method, "vs:login:source")) {
            loginSource = params;
        }
        if (hookJsInterface != null) {
            hookJsInterface.metaMethod(method, params);
        }
    }

    @Override
    @JavascriptInterface
    public void gotoRecorder() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                gotoRecorderAction();
            });
        }
    }

    @Override
    @JavascriptInterface
    public void getCountryCode(String callbackName) {
        // The callback name is stored before the picker opens; the picker result arrives later in
        // onCountryResult.
        countryCode = callbackName;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                launchCountrySelect();
            });
        }
    }

    @Override
    @JavascriptInterface
    public void requestGpToken(String callbackName) {
        // The callback name is kept until onGoogleSignInResult delivers the token.
        gpCallbackName = callbackName;
        activity.runOnUiThread(() -> {
            loginWithGoogle();
        });
    }

    @Override
    @JavascriptInterface
    public void requestFbToken(String callbackName) {
        fbCallbackName = callbackName;
        activity.runOnUiThread(() -> {
            loginWithFacebook();
        });
    }

    public boolean isLoggedIn() {
        return AppPreferences.getInstance().isLogin();
    }

    @Override
    @JavascriptInterface
    public void updateApp() {
        VersionManager.INSTANCE.showSettingDialog();
    }

    @Override
    @JavascriptInterface
    public void setShareInfo(String params) {
        if (hookJsInterface != null) {
            hookJsInterface.setShareInfo(params);
        }
    }

    @Override
    @JavascriptInterface
    public void showShareTips() {
        if (hookJsInterface != null) {
            hookJsInterface.showShareTips();
        }
    }

    @Override
    @JavascriptInterface
    public void setPopularWebAdVisibility(int value, boolean v, long duration) {
        if (hookJsInterface != null) {
            hookJsInterface.setPopularWebAdVisibility(value, v, duration);
        }
    }

    @Override
    @JavascriptInterface
    public void setPopularAuthorVisibility(int value, boolean v, long duration) {
        if (hookJsInterface != null) {
            hookJsInterface.setPopularAuthorVisibility(value, v, duration);
        }
    }

    @Override
    @JavascriptInterface
    public void updatePopularWebAdArea(String area) {
        if (hookJsInterface != null) {
            hookJsInterface.updatePopularWebAdArea(area);
        }
    }

    @Override
    @JavascriptInterface
    public void addLogPoint(String params) {
        if (hookJsInterface != null) {
            hookJsInterface.addLogPoint(params);
        }
    }

    @Override
    @JavascriptInterface
    public void setFillStatusBar(String params) {
        if (hookJsInterface != null) {
            hookJsInterface.setFillStatusBar(params);
        }
    }

    @Override
    @JavascriptInterface
    public String existPackages(String packages) {
        // With a comma-separated list, returns the installed names in input order, joined by
        // commas. For example, "a,b,c" where only a and c are installed gives "a,c". A single name
        // returns itself or "". A lookup failure, including null input, yields "".
        try {
            PackageManager packageManager = context.getPackageManager();

            if (packages.contains(",")) {
                String[] packageArray = packages.split(",");
                StringBuilder result = new StringBuilder();

                for (String packageName : packageArray) {
                    try {
                        // getPackageInfo throws for a missing package, so each name has its own
                        // try and one miss does not stop the loop.
                        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                        if (packageInfo != null) {
                            result.append(packageName).append(",");
                        }
                    } catch (Exception ex) {
                    }
                }
                int len = result.length();
                // Drops the trailing comma; the result is empty when no package was found.
                return len > 0 ? result.substring(0, len - 1) : "";
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(packages, 0);
                return packageInfo != null ? packages : "";
            }
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    @JavascriptInterface
    public void showShareSend(String type, String text, String source, String callbackName) {
        // The page's type argument becomes the last (schedule) parameter of showShareDialog.
        activity.runOnUiThread(() -> {
            showShareDialog(text, source, callbackName, type);
        });

    }

    @JavascriptInterface
    public void closeUpdate() {
    }

    @JavascriptInterface
    public void versionUpdate() {
    }

    @Override
    @JavascriptInterface
    public void deleteAccount() {
        activity.runOnUiThread(() -> {
            deleteAccountLocally();
        });
    }

    @Override
    @JavascriptInterface
    public void gotoBindPhone() {
        // Skipped entirely when phone checking is disabled (mode 0 or less).
        if (activity != null && phoneCheckMode > 0) {
            activity.runOnUiThread(() -> {
                gotoBindPhoneAction();
            });
        }
    }

    @Override
    @JavascriptInterface
    public int getMainTabHeight() {
        // Converts the dimension from pixels to dp by dividing by density and truncating. For
        // example, 168 px at density 3.0 gives 56.
        Resources appResource = activity.getResources();
        float tabHeight = appResource.getDimension(2131165572);
        float scale = appResource.getDisplayMetrics().density;
        return (int) (tabHeight / scale);
    }

    @Override
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void feedback(String source) {
        // Opens settings with the scoreFeedback flag and the caller's source; the no-argument
        // feedback sets "feedback" instead.
        if (activity != null) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.putExtra("scoreFeedback", true);
            intent.putExtra("extra_source", source);
            activity.startActivity(intent);
        }
    }

    @Override
    @JavascriptInterface
    public void login() {
        // Does nothing if already logged in; otherwise starts login tagged with the page-supplied
        // source.
        if (!isLoggedIn() && activity != null) {
            LoginLauncher.startLikeLoginIfOnline(activity, getLoginSource());
        }
    }

    @Override
    @JavascriptInterface
    public void request(String params) {
        // Parses the JSON only to read the method, then passes the raw text to get or post with
        // signIn "false", so no login is demanded. Other methods and parse errors are dropped
        // without a page callback.
        if (params == null) {
            return;
        }

        // When offline, only a toast is shown and the page receives no callback.
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            activity.runOnUiThread(() -> {
                showNetworkUnavailableToast();
            });
            return;
        }

        try {
            JsRequest request = gson.fromJson(params, JsRequest.class);
            if ("get".equals(request.method)) {
                get(params, "false");
            } else if ("post".equals(request.method)) {
                post(params, "false");
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void post(String params, String signIn) {
        // Gson returns null for empty input; there is then no callback name to reply to, so the
        // call just logs and returns.
        final JsRequest request = gson.fromJson(params, JsRequest.class);
        if (request == null) {
            LogUtils.error("Bad input data. " + params);
            return;
        }

        // Error replies share one shape: 30002 for no network, 30003 for missing login, and 30001
        // for an app-side failure.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            LogUtils.error("no connection.");
            evaluateJs(request.callback, "{\"code\":30002,\"data\":null,\"msg\":\"NETWORKERROR\"}");
            return;
        }

        // Only "true" (in any case) counts as requiring sign-in. In that case login is started and
        // the page gets NOTOKEN immediately instead of waiting for the login to finish.
        if (!isLoggedIn() && Boolean.parseBoolean(signIn)) {
            login();
            evaluateJs(request.callback, "{\"code\":30003,\"data\":null,\"msg\":\"NOTOKEN\"}");
            return;
        }

        String paramJson = JsonUtils.toJson(request.params);
        Uri uri = Uri.parse(request.path);
        // The start time and ad flag are carried into the callbacks so onPostSuccess and
        // onPostError can log how long ad-list requests took.
        long requestTime = SystemClock.elapsedRealtime();
        boolean isAdRequest = TextUtils.equals(uri.getPath(), "/money/banner/list");

        if (!TextUtils.isEmpty(paramJson)) {
            // The params are posted as a JSON body to the service URL built from the request path.
            // The result and error callbacks receive the request so replies reach
            // request.callback.
            HttpUtils.getInstance().postJson(UseOkHttp.getServiceUrl("", request.path),
                    paramJson,
                    new HttpUtils.StringCallback(
                            new JsResultCallback(this, request, isAdRequest, requestTime),
                            new JsErrorCallback(this, isAdRequest, requestTime, request),
                            true));
        } else {
            evaluateJs(request.callback, "{\"code\":30001,\"data\":null,\"msg\":\"APPERROR\"}");
        }
    }

    @Override
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void get(String pathParams, String signIn) {
        // Same checks as post. For a GET, the token, userId and every params entry are added as
        // query parameters. For example, path "/a?x=1" with params {"p":"2"} becomes
        // "/a?x=1&token=…&userId=…&p=2". A null value becomes the text "null".
        final JsRequest request = gson.fromJson(pathParams, JsRequest.class);
        if (request == null) {
            LogUtils.error("Bad input data." + pathParams);
            return;
        }

        if (!NetworkUtils2.isNetworkAvailable(context)) {
            evaluateJs(request.callback, "{\"code\":30002,\"data\":null,\"msg\":\"NETWORKERROR\"}");
            LogUtils.error("no connection.");
            return;
        }

        if (!isLoggedIn() && Boolean.parseBoolean(signIn)) {
            login();
            evaluateJs(request.callback, "{\"code\":30003,\"data\":null,\"msg\":\"NOTOKEN\"}");
            LogUtils.error("no token.");
            return;
        }

        try {
            LogUtils.infoWithTag("JsCallAndroid", "get request " + pathParams);
            Uri.Builder builder = Uri.parse(request.path).buildUpon();
            String token = AppPreferences.getInstance().getToken();
            builder.appendQueryParameter("token", token);

            String userId = AppPreferences.getInstance().getUserId();
            builder.appendQueryParameter("userId", userId);

            Map<String, Object> params = request.params;
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }

            HttpUtils.getInstance().get(builder.toString(), 1, new HttpUtils.StringCallback((String data) -> {
                onGetSuccess(request, data);
            }, (int result, String msg) -> {
                onGetError(request, result, msg);
            }, true));
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
            evaluateJs(request.callback, "{\"code\":30001,\"data\":null,\"msg\":\"APPERROR\"}");
        }
    }

    @Override
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void feedback() {
        if(activity != null){
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.putExtra("feedback",true);
            activity.startActivity(intent);
        }
    }

    @Override
    @JavascriptInterface
    public void finish() {
        // Guards against finishing an activity that is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    @JavascriptInterface
    public void goBack() {
        if (webView != null) {
            // WebView methods must run on the WebView's thread, so the history check in
            // handleGoBack is posted there.
            webView.post(() -> {
                handleGoBack();
            });
        }
    }

    @Override
    @JavascriptInterface
    public String decryptAES(String text) {
        // Both AES methods delegate directly to CryptoHelper.
        return CryptoHelper.INSTANCE.decrypt(text);
    }

    @Override
    @JavascriptInterface
    public String encryptAES(String text) {
        return CryptoHelper.INSTANCE.encrypt(text);
    }

    @Override
    @JavascriptInterface
    public String getStatusBarHeight() {
        // The height in pixels, returned as a decimal string.
        int statusBarHeight = BarUtils.getStatusBarHeight();
        return "" + statusBarHeight;
    }

    @Override
    public void setHookJsInterface(IJsInterface js) {
        hookJsInterface = js;
    }

    @Override
    public void setWebView(WebView view) {
        webView = view;
    }

    @Override
    @JavascriptInterface
    public void startTask(String json) {
        // A task at step 0 first sends a start request and opens only if the response code is "0".
        // Any other step opens directly.
        final TaskData task = GsonUtils.fromJson(json, TaskData.class);
        if (task.getTaskStep() == 0) {
            IncentivesManager.INSTANCE.postTaskStartRequest(task.getTaskId(), new Continuation<BaseDto<String>>() {

                private void showNetworkUnavailable() {
                    if (!NetworkUtils2.isNetworkAvailable(activity)) {
                        ToastUtils2.getInstance().showToast(activity, R.string.base_network_unavailable);
                    }
                }

                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(Object o) {
                    // resumeWith receives either the BaseDto value or a failure object. A non-zero
                    // code does nothing, and a failure shows a toast only when the network is
                    // down.
                    if (o instanceof BaseDto) {
                        if (TextUtils.equals("0", ((BaseDto<?>) o).getCode())) {
                            openTask(task);
                        }
                    } else {
                        activity.runOnUiThread(() -> {
                            this.showNetworkUnavailable();
                        });
                    }

                }
            });
        } else {
            openTask(task);
        }
    }

    private void setMainTabVisible(String visibility) {
        // For an activity host, the activity itself must implement IncentivesWebCallback. For a
        // fragment host, the fragment chain is searched. The visibility text must parse as an int.
        if (fragment == null) {
            if (activity instanceof com.tn.incentives.web.IncentivesWebCallback) {
                ((com.tn.incentives.web.IncentivesWebCallback) activity).onResultCode(Integer.parseInt(visibility));
            }
        } else {
            updateTabVisibility(visibility, fragment);
        }
    }

    private void navigateToTask(TaskData task) {
        String deeplink = task.getDeeplink();
        task.setDeeplink("");
        task.setTaskStep(1);
        deeplink = Uri.parse(deeplink).buildUpon().appendQueryParameter("taskData", GsonUtils.toJson(task)).build().toString();
        AdConfigHelper.getInstance().openLinkInActivity(activity, deeplink);
    }

    private void openTask(TaskData task) {
        Logger2.Companion.log("JsCallAndroid", "toTaskAct :" + task);

        activity.runOnUiThread(() -> {
            navigateToTask(task);
        });
    }

    /**
     * Walks up the parent fragments until one implements IncentivesWebCallback; it stops silently
     * at the top.
     */
    void updateTabVisibility(String visibility, Fragment fg) {
        if (fg == null) {
            return;
        }

        if (fg instanceof com.tn.incentives.web.IncentivesWebCallback) {
            ((com.tn.incentives.web.IncentivesWebCallback) fg).onResultCode(Integer.parseInt(visibility));
        } else {
            updateTabVisibility(visibility, fg.getParentFragment());
        }
    }

    private void evaluateJs(String caller, Object... args) {
        // Every reply to the page goes through here with the current webView, which setWebView can
        // replace.
        JsInvoker.callJs(webView, activity, caller, args);
    }

    private void launchCountrySelect() {
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        countryLauncher.launch(intent);
    }

    private void onCountryResult(ActivityResult result) {
        // A cancelled picker or a result without data produces no page callback.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            Country country = (Country) data.getSerializableExtra("countryCode");
            if (country != null) {
                evaluateJs(countryCode, country.getCode());
            }
        }
    }

    private void onGoogleSignInResult(ActivityResult result) {
        // getResult throws ApiException when sign-in failed; only the status code is logged then.
        // On success, the ID token and display name go to the page in that order.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                account.getId();
                account.getEmail();
                account.getGivenName();
                account.getFamilyName();

                String name = account.getDisplayName();
                String token = account.getIdToken();
                account.getServerAuthCode();
                Uri uri = account.getPhotoUrl();

                if (uri != null) {
                    String photoUrl = uri.toString();
                }

                if (gpCallbackName != null) {
                    evaluateJs(gpCallbackName, token, name);
                }
            } catch (ApiException e) {
                e.printStackTrace();
                Logger2.Companion.log("JsCallAndroid", "google sign in error code:" + e.getStatusCode());
            }
        }
    }

    private void onGetSuccess(final JsRequest request, String body) {
        // The server body is passed to the page unchanged.
        LogUtils.debugWithTag("JsCallAndroid", "server get response " + body);
        evaluateJs(request.callback, body);
    }

    private void onGetError(final JsRequest request, int code, String msg) {
        LogUtils.error("error " + code + " msg " + msg);
        // A null message becomes "". Gson quotes and escapes it, so code 500 with message bad "x"
        // yields {"code":500,"data":null,"msg":"bad \"x\""}. Locale.US keeps %d in ASCII digits.
        if (msg == null) {
            msg = "";
        }
        String format = "{\"code\":%d,\"data\":null,\"msg\":%s}";
        String result = String.format(Locale.US, format, code, gson.toJson(msg));
        evaluateJs(request.callback, result);
    }

    /**
     * Static entry points that run the private post handlers for a given instance.
     */
    public static void invokePostError(JsCallAndroid self, boolean isAdRequest, long requestTime, JsRequest request, int code, String msg) {
        self.onPostError(isAdRequest, requestTime, request, code, msg);
    }

    public static void invokePostSuccess(JsCallAndroid self, JsRequest request, boolean isAdRequest, long requestTime, String body) {
        self.onPostSuccess(request, isAdRequest, requestTime, body);
    }

    private void onPostSuccess(final JsRequest request, final boolean isAd, final long requestTime, String body) {
        LogUtils.debugWithTag("JsCallAndroid", "server post response " + body);
        evaluateJs(request.callback, body);
        // For ad-list requests, the body and the elapsed milliseconds since the request started
        // are logged to IncentivesManager.
        if (isAd) {
            IncentivesManager.INSTANCE.logTaskSuccess(body, SystemClock.elapsedRealtime() - requestTime);
        }
    }

    private void onPostError(final boolean isAd, final long requestTime, final JsRequest request, int code, String msg) {
        // Ad-list failures are logged with their duration before the error JSON is built the same
        // way as in onGetError.
        if (isAd) {
            IncentivesManager.INSTANCE.logTaskError(code, msg, SystemClock.elapsedRealtime() - requestTime);
        }
        LogUtils.error("error " + code + " msg " + msg);
        if (msg == null) {
            msg = "";
        }
        String format = "{\"code\":%d,\"data\":null,\"msg\":%s}";
        String result = String.format(Locale.US, format, code, gson.toJson(msg));
        evaluateJs(request.callback, result);
    }

    private void loginWithFacebook() {
        // Logging out first means each request runs a fresh login instead of reusing the current
        // session. The launch asks for email and public_profile.
        LoginManager.getInstance().registerCallback(facebookLoginManager, facebookCallback);
        LoginManager.getInstance().logOut();
        AppLifecycleMonitor.getInstance().markExternalLaunch();
        List<String> permissions = Arrays.asList("email", "public_profile");
        facebookLoginLauncher.launch(permissions);
    }

    private void loginWithGoogle() {
        // Any failure building or launching the intent is only printed, and the page gets no
        // reply.
        try {
            Intent signInIntent = getGoogleSignInIntent();
            googleSignInLauncher.launch(signInIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The context parameter is the share text and hides the field of the same name. The result
     * callback is set after show and returns Unit because it is a Kotlin function.
     */
    private void showShareDialog(final String context, final String fromRoute, final String callbackName, String schedule) {
        try {
            Logger2.Companion.log("JsCallAndroid", "showShareSend text:" + context + "  source:" + fromRoute + " callbackName:" + callbackName);
            ShareDialog2 shareDialog2 = ShareDialog2.Companion.newInstance(schedule, context, fromRoute, callbackName, null, null, false);
            shareDialog2.show(activity.getSupportFragmentManager(), "incentive_share");
            shareDialog2.setResultCallback((String callback, String type) -> {
                onShareResult(callback, type);
                return kotlin.Unit.INSTANCE;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UnitType onShareResult(String callbackName, String message) {
        // Hands the share result to the page callback named by the dialog; the null return value
        // is not used by the caller.
        evaluateJs(callbackName, message);
        return null;
    }

    private void deleteAccountLocally() {
        // Clears the upload list and user data, and marks the last login type as -1. It then opens
        // the notify page and finishes the activity; navigate needs the activity, so it comes
        // before finish.
        try {
            AppPreferences.getInstance().clearVideoUploadList();
            VshowApplication.getInstance().clearUserData();
            AppPreferences.getInstance().putInt("LAST_LOGIN_TYPE", -1);

            navigate("lannetro://com.talriza/notify?type=web_page&pageId=3");
            finish();
            ToastController.INSTANCE.showToast(R.string.me_delete_account_success);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getLoginSource() {
        // An empty or null source falls back to "webview".
        return !TextUtils.isEmpty(loginSource) ? loginSource : "webview";
    }

    /**
     * Only "1" turns the dark flag on; any other value turns it off.
     */
    private void setStatusBarDarkAction(String value) {
        ((BaseActivity) activity).setTranslucentStatus(true, TextUtils.equals("1", value));
    }

    private void gotoBindPhoneAction() {
        // Without a login, the user is sent to sign in instead of phone binding.
        if (!isLoggedIn()) {
            login();
            return;
        }
        PhoneCheckActivity.start(activity, phoneCheckMode, 2);
    }

    private void gotoRecorderAction() {
        if (!isLoggedIn()) {
            login();
        } else {
            Intent intent = new Intent(activity, MainTabActivity.class);
            // CLEAR_TOP with SINGLE_TOP removes the activities above an existing MainTabActivity
            // and reuses it, so the recorder extra reaches the running tab screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("enter_video_recorder", true);
            activity.startActivity(intent);
        }
    }

    @Override
    @JavascriptInterface
    public void logPoint(String json, String schedule) {
        try {
            // A type of 0 means the JSON had no type, so the H5 default is used. Only non-null
            // fields overwrite the event from createEventForType, so its defaults survive. A
            // schedule of "true" is passed to sendOrQueue; parse errors drop the point.
            Event1Min value = (Event1Min) JsonUtils.fromJson(json, Event1Min.class);
            if (value.type == 0) {// if no 'type' key, use the default H5 point type
                value.type = 100339;
            }
            Event1Min e = StatisticsManager.getInstance().createEventForType(value.type);
            if (value.item_id != null) {
                e.item_id = value.item_id;
            }
            if (value.extra_1 != null) {
                e.extra_1 = value.extra_1;
            }
            if (value.extra_2 != null) {
                e.extra_2 = value.extra_2;
            }
            if (value.item_type != null) {
                e.item_type = value.item_type;
            }
            if (value.video_id != null) {
                e.video_id = value.video_id;
            }
            if (value.activity_id != null) {
                e.activity_id = value.activity_id;
            }
            if (value.extra != null) {
                e.extra = value.extra;
            }
            StatisticsManager.getInstance().sendOrQueue(e, Boolean.parseBoolean(schedule));
        } catch (Exception ex) {
        }
    }

    private void openRouter(String url) {
        // The router is tagged "h5" and routes the page-supplied JSON from the activity.
        new Router("h5").routeByJson(activity, url);
    }

    private void handleGoBack() {
        // Goes back in web history when possible, otherwise finishes the activity. The hook is
        // notified in both cases.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        if (hookJsInterface != null) {
            hookJsInterface.goBack();
        }
    }

    private void showNetworkUnavailableToast() {
        // Rechecks the network on the UI thread, so the toast appears only if the connection is
        // still down.
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            ToastUtils2.getInstance().showToast(activity, R.string.base_network_unavailable);
        }
    }
}
