/*
 * Hosts an H5 page in a WebView and bridges it to native screens, sharing, login, file picking and
 * statistics. onCreate reads the start URL and options from the Intent, registers a JS bridge
 * object under the name "android", and attaches a chrome client for titles and file inputs and a
 * web client for loading and error views and request interception. Bridge methods run on a WebView
 * background thread, so each one hands its UI work to runOnUiThread helpers that drive the
 * toolbar, share dialog and navigation. Activity results come back through onActivityResult: file
 * picks go to the pending ValueCallback, and every other code is handled as a share or bind result
 * and may be reported to the page through JsInvoker. Connectivity callbacks switch between the
 * offline error view and the WebView.
 */
package com.talriza.chat.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.google.gson.JsonObject;
import com.tn.incentives.IncentivesManager;
import com.tn.lib.view.DefaultView;
import com.tn.lib.view.LoadingAnimView;
import com.tn.lib.view.ToolBar;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.net.ConnectivitySnifferManager;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.common.bean.Camon18Bean;
import com.talriza.chat.data.LotteryManager;
import com.talriza.chat.data.OperationActivityManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.OperationActivityInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.share.ShareDataBase;
import com.talriza.chat.ui.share.ShareTargetFragment;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.webview.AlertChromeClient;
import com.talriza.chat.webview.DownloadService;
import com.talriza.chat.webview.ExternalUrlWebViewClient;
import com.talriza.chat.webview.JsCallAndroid;
import com.talriza.chat.webview.JsInvoker;
import com.talriza.chat.webview.JsRequest;
import com.talriza.chat.webview.WebResourceCache;
import com.talriza.chat.webview.WebViewInitializer;

import json.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import login.LoginLauncher;

import app.data.model.MuteFlag;

import app.base.page.BaseUploadActivity;

import permission.PermissionHelper;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import app.webcache.FileCacheLoader;
import app.webcache.GlideCacheLoader;

import app.webres.WebResourceInterceptor;

/**
 * 主要功能：配合JSInterface协议，完成H5要求的各种功能
 */
public class WebViewActivity extends BaseUploadActivity implements View.OnClickListener,
        ShareTargetFragment.ShareResultListener {

    /**
     * Built once by initJsInterface and registered on the WebView as "android"; page script calls
     * its overridden methods, each of which calls super first and then does this activity's part.
     */
    private JsCallAndroid jsInterface;
    private WebViewClient webViewClient;
    /**
     * Copies page titles into the toolbar and answers HTML file inputs with a system content
     * picker that is shown only after storage read permission is granted.
     */
    private final WebChromeClient webChromeClient = new AlertChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // titleFromApp is set by showErrorPage when the Intent carried a title and cleared by
            // showWebPage, so while it is set a late page title cannot replace the app-supplied
            // one.
            if (!titleFromApp) {
                updateTitleText(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Allows one picker at a time: while a request is pending, returning false tells
            // WebView that this client will not invoke the new callback.
            if (fileChooserOpen) {
                return false;
            }
            fileChooserOpen = true;
            String title;
            String type = "*/*";
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            if (acceptTypes != null && acceptTypes.length != 0) {
                if (Build.VERSION.SDK_INT >= 26) {
                    type = String.join(" ", Arrays.asList(acceptTypes));
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (String aType : acceptTypes) {
                        if (!TextUtils.isEmpty(aType)) {
                            if (builder.length() > 0) {
                                builder.append(" ");
                            }
                            builder.append(aType);
                        }
                    }
                    if (builder.length() != 0) {
                        type = builder.toString();
                    }
                }
            }
            CharSequence chooserTitle = fileChooserParams.getTitle();
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper();
            }
            // title holds the joined MIME string for intent.setType below; the chooser dialog
            // heading comes from chooserTitle instead.
            title = type;
            permissionHelper.requestPermissions(WebViewActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    new PermissionHelper.PermissionResultCallback() {
                        @Override
                        public void onDenied(boolean isAllGranted, String deniedList) {
                            // On denial the pending callback is dropped, the open flag is reset so
                            // later inputs are accepted, and WebView gets null, which cancels this
                            // file input.
                            WebViewActivity.this.filePathCallback = null;
                            fileChooserOpen = false;
                            filePathCallback.onReceiveValue(null);
                        }

                        @Override
                        public void onGranted() {
                            try {
                                // The callback is parked in a field because the picked files only
                                // arrive later in onActivityResult, where handleFileChooserResult
                                // delivers and clears it.
                                WebViewActivity.this.filePathCallback = filePathCallback;
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType(title);
                                startActivityForResult(Intent.createChooser(intent, chooserTitle),
                                        REQUEST_CODE_FILE_CHOOSER);
                            } catch (Exception e) {
                                // If the chooser cannot be started, the state is reset exactly as
                                // on denial so the page is not left waiting.
                                WebViewActivity.this.filePathCallback = null;
                                fileChooserOpen = false;
                                filePathCallback.onReceiveValue(null);
                            }
                        }
                    });
            // true means this client has taken on calling filePathCallback, either on failure
            // above or after the picker returns.
            return true;
        }
    };
    /**
     * True while the offline error view replaces the WebView; onPageFinished and
     * onLoginStateChanged both branch on it.
     */
    private boolean errorShown = false;
    private ViewStub pageStub;
    private DefaultView defaultErrorView;
    private LoadingAnimView loadingView;
    /**
     * Tracks whether the toolbar background is white; setShareButtonVisible picks the share icon
     * variant from it.
     */
    private boolean titleWhite;
    private boolean titleFromApp = false;

    /**
     * Created in onCreate before the WebView client is attached; every intercept and override
     * callback below dereferences it.
     */
    private WebResourceInterceptor resourceInterceptor = null;
    public final static String WEB_TITLE = "web_title";
    /**
     * Intent extra read into pageId, with 1000 used when the extra is absent.
     */
    public final static String WEB_PAGE_ID = "WEB_PAGE_ID";
    /**
     * Intent extra: disable the page transition animation
     */
    public static final String NO_PAGE_ANIM = "NO_PAGE_ANIM";
    private WebView webView;
    private View webViewContainer;
    private View toolBarShadow;
    private ToolBar toolBar;
    private boolean toolbarHidden;
    /**
     * Result of parseStartUrl; an empty value means nothing is loaded and the share dialog will
     * not open.
     */
    private String startUrl;
    private String webTitle;
    /**
     * Last non-empty JSON the page passed to setShareInfo; showShareDialog parses it to choose the
     * request code.
     */
    private String shareInfo;
    /**
     * Value of the page's vs:login:source meta property; getLoginSource falls back to "webview"
     * while it is empty.
     */
    private String loginSource;
    private String clickId;
    /**
     * True from the moment a file chooser request is accepted until its callback is delivered or
     * abandoned.
     */
    private boolean fileChooserOpen;
    private ValueCallback<Uri[]> filePathCallback;
    private Router router = null;
    private int pageId;
    /**
     * Overlay shown by displayShareTips and hidden again after 2000 ms.
     */
    private View loadingMask;
    private PermissionHelper permissionHelper;
    /**
     * From the "html_url_need_cache" extra; when true, both shouldInterceptRequest variants
     * consult WebResourceCache before the interceptor chain.
     */
    private boolean htmlCacheEnabled = false;

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Does nothing when the loading view was never inflated or is already GONE.
     */
    private void hideLoading() {
        if (null != loadingView && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.clearAnimation();
        }
    }

    /**
     * The ViewStub is inflated on first use and the found view is cached, because a ViewStub can
     * only be inflated once.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = pageStub.inflate()
                    .findViewById(com.talriza.chat.net.R.id.base_img_loading);
        }
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
            loadingView.playAnimation();
        }
    }

    /**
     * Replaces the WebView with a no-network DefaultView whose retry action calls retryLoad. The
     * toolbar is forced visible and the container padded by the status bar height, so the toolbar
     * stays usable even when the URL asked to hide it. Returns true in every case.
     */
    private boolean showErrorPage() {
        errorShown = true;
        View rootView = findViewById(R.id.webview);
        rootView.setVisibility(View.GONE);
        defaultErrorView = findViewById(R.id.defaultView);
        defaultErrorView.setVisibility(View.VISIBLE);
        defaultErrorView.setStyle(DefaultView.DefaultViewStyle.STYLE_NO_BTN);
        defaultErrorView.setTitleText(getString(R.string.om_chat_no_network));
        defaultErrorView.setDescText(getString(R.string.om_chat_internet_network_connection));
        defaultErrorView.setTipOperationText(getString(R.string.om_chat_try_again));
        defaultErrorView.setDefaultImage(R.mipmap.base_img_default_page_no_wifi);
        defaultErrorView.setTipOperationClickListener(this::retryLoad);
        if (null != toolBar) {
            webViewContainer
                    .setPadding(0, AndroidUtils.getStatusBarHeight(this), 0, 0);
            toolBar.setVisibility(View.VISIBLE);
            toolBarShadow.setVisibility(View.VISIBLE);
            // With an Intent title the toolbar turns white, the title is centred ("1" style) in
            // color cl32, and titleFromApp stops page titles from replacing it; without one the
            // title is hidden.
            if (!android.text.TextUtils.isEmpty(webTitle)) {
                toolBar.setBackgroundColor(Color.WHITE);
                titleWhite = true;
            }
            if (!android.text.TextUtils.isEmpty(webTitle)) {
                titleFromApp = true;
                setTitleVisible(View.VISIBLE);
                updateTitleText(webTitle);
                showTitleStyleAsync("1");
                setTitleColor(getApplicationContext().getResources()
                        .getColor(com.talriza.chat.net.R.color.cl32));
            } else {
                setTitleVisible(View.GONE);
            }
        }
        return true;
    }

    /**
     * Reports statistics event 100081, then either lets CommonUtils handle the "none" network type
     * or reloads the current page.
     */
    private void retryLoad(View v) {
        StatisticsManager.reportEvent(100081);
        String netType = NetworkTypeUtils.getNetworkType(this);
        if (android.text.TextUtils.equals(netType, "none")) {
            CommonUtils.handleNoNetwork(this);
        } else {
            if (null != webView) {
                webView.reload();
            }
        }
    }

    /**
     * Handler created during construction of the activity; onDestroy removes every callback it
     * still holds.
     */
    private Handler uiHandler = new Handler();

    private void hideShareTips() {
        loadingMask.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows the share tips overlay and posts hideShareTips to run 2 seconds later.
     */
    private void displayShareTips() {
        loadingMask.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(this::hideShareTips, 2000);
    }

    /**
     * Undoes showErrorPage: clears both flags so page titles flow into the toolbar again, shows
     * the WebView, hides the error view and shows the title.
     */
    private void showWebPage() {
        errorShown = false;
        titleFromApp = false;
        View rootView = findViewById(R.id.webview);
        rootView.setVisibility(View.VISIBLE);

        if (null != defaultErrorView) {
            defaultErrorView.setVisibility(View.GONE);
        }
        setTitleVisible(View.VISIBLE);
        if (null != toolBar) {
            titleWhite = false;
        }
    }

    /**
     * These codes serve both as startActivityForResult request codes and as share types in
     * handleShareResult, and REQUEST_CODE_FILE_CHOOSER is split off earlier in onActivityResult,
     * so all four must stay distinct.
     */
    private static final int REQUEST_CODE_NORMAL = 0xcafe;

    private static final int STICKER_LOGIN = 0xcaff;

    /**
     * Handed to JsCallAndroid as its request code and used as the pendingJsRequests key that
     * handleShareResult reads when a bind fails.
     */
    private static final int BIND_PHONE = 0xcb08;

    /**
     * pending js request params, keyed by request code
     */
    private Map<Integer, String> pendingJsRequests = new HashMap<>();

    private static final int REQUEST_CODE_FILE_CHOOSER = 0xcb12;

    /**
     * Registered on the connectivity LiveData in onCreate; removed after a page finishes while no
     * error view is shown, and again in onDestroy.
     */
    private final Observer<Boolean> loginObserver = loggedIn -> onLoginStateChanged(loggedIn);

    /**
     * All setup happens in onCreate, so these base-class hooks stay empty.
     */
    @Override
    protected void initArguments(Bundle savedInstanceState) {

    }


    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected boolean shouldTranslucentStatus() {
        return true;
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    public boolean isLogin() {
        return AppPreferences.getInstance().isLoggedIn();
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter() {};
    }

    private String parseStartUrl() {
        if (null == getIntent()) {
            LogUtils.errorWithTag("WebViewActivity", "can not get start url");
            return "";
        }
        String urlRaw = getIntent().getStringExtra("bannerhtmlurl");

        // operation activity page
        try {
            if (getIntent().hasExtra("web_operation_activity")) {
                OperationActivityInfo info = (OperationActivityInfo) getIntent()
                        .getSerializableExtra("web_operation_activity");
                if (null != info && !TextUtils.isEmpty(info.getPageUrl())) {
                    urlRaw = info.getPageUrl();
                }
            }
        } catch (Exception e) {
            // A failing serializable extra is only logged; the bannerhtmlurl value is kept.
            LogUtils.errorWithTag("WebViewActivity", e.toString());
        }
        if (null != urlRaw) {
            // The pre-decrement permits at most five decodes (4, 3, 2, 1, 0 pass the check), so a
            // URL that keeps a "%" after decoding cannot loop forever.
            int loopDecode = 5;
            try {
                while (urlRaw.contains("%") && --loopDecode >= 0) {
                    urlRaw = Uri.decode(urlRaw);
                }
            } catch (Exception ignore) {
            }

        }

        return urlRaw;
    }

    /**
     * Guarded so a second call cannot replace the object already registered with the WebView.
     * Every override forwards to an *Async helper because JavascriptInterface methods run on a
     * WebView thread, not the UI thread.
     */
    private void initJsInterface() {
        if (null != jsInterface) {
            return;
        }
        // BIND_PHONE is passed in as the request code for binding, matching the key
        // handleShareResult looks up.
        jsInterface = new JsCallAndroid(getApplicationContext(), webView, this, BIND_PHONE) {

            @Override
            @JavascriptInterface
            public void setTitleText(String titleArguments) {
                super.setTitleText(titleArguments);
                //保存标题
                setTitleTextAsync(titleArguments);
            }

            @Override
            @JavascriptInterface
            public void setTitleBackground(String arguments) {
                super.setTitleBackground(arguments);
                setTitleBackgroundAsync(arguments);
            }

            @Override
            @JavascriptInterface
            public void shareActivity(String shareArguments) {
                super.shareActivity(shareArguments);
                shareActivityAsync(shareArguments);
            }

            @Override
            @JavascriptInterface
            public void gotoPopular() {
                super.gotoPopular();
                jumpToPopularAsync();
            }

            @Override
            @JavascriptInterface
            public void setShareInfo(String info) {
                super.setShareInfo(info);
                saveShareInfo(info);
            }

            @Override
            @JavascriptInterface
            public void showShareTips() {
                super.showShareTips();
                showShareTipsAsync();
            }

            @Override
            @JavascriptInterface
            public void showTitle(String titleStatusArg) {
                super.showTitle(titleStatusArg);
                showTitleAsync(titleStatusArg);
            }

            @Override
            @JavascriptInterface
            public void showTitleStyle(String titleStyle) {
                super.showTitleStyle(titleStyle);
                showTitleStyleAsync(titleStyle);
            }

            @Override
            @JavascriptInterface
            public void metaMethod(String property, String param) {
                super.metaMethod(property, param);
                // Only the vs:login:source property is kept; onPageFinished asks JsInvoker to load
                // this same meta property after each page.
                if (TextUtils.equals(property, "vs:login:source")) {
                    //extract login source
                    loginSource = param;
                }
            }

            @Override
            @JavascriptInterface
            public void showBackButton(String visible) {
                super.showBackButton(visible);
                showBackButtonAsync(visible);
            }

            @Override
            @JavascriptInterface
            public void showShareButton(String visible) {
                super.showShareButton(visible);
                showShareButtonAsync(visible);
            }

            @Override
            @JavascriptInterface
            public void saveFile(String info) {
                // The page-facing name saveFile is served by the base downloadFile implementation.
                super.downloadFile(info);
            }

            @Override
            @JavascriptInterface
            public void addLogPoint(String log) {
                super.addLogPoint(log);
                reportLogPoint(log);
            }
        };
    }

    /**
     * Without a toolbar in the layout nothing is wired; otherwise the back icon routes to
     * onBackPressed and the title starts empty.
     */
    private void initToolBar() {
        if (null == toolBar) {
            return;
        }
        toolBar.setIvBackOnClickListener(this::onBackClicked);
        updateTitleText("");
    }

    /**
     * Guarded so a second call cannot replace the client already attached in onCreate.
     */
    private void initWebViewClient() {
        if (webViewClient != null) {
            return;
        }
        webViewClient = new ExternalUrlWebViewClient(this) {
            // After a load: hides the spinner, notifies the operation activity manager, stops
            // watching connectivity if the page loaded without the error view, requests the
            // login-source meta, tells the page it resumed (now=false, so only onResumeWebView
            // fires) and clears Glide requests tied to the container.
            @Override
            public void onPageFinished(WebView view, String url) {
                //完成后，隐藏进度界面
                hideLoading();
                OperationActivityManager.getInstance().onPageFinished(getBaseContext(), url);
                if (!errorShown) {
                    ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData().removeObserver(loginObserver);
                }
                JsInvoker.loadMetaContent(view, "property", "vs:login:source", "content");
                notifyPageResumed(false);
                GlideUtil.clear(webViewContainer);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //开始加载，显示进度界面
                showLoading();
                // When offline at start the error view is left in place; only with a network is
                // the WebView shown again.
                if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                    showWebPage();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error view appears only for these connection-type failures, and only when
                // the device also reports no network; any other error, or one of these while a
                // network is reported, leaves the WebView showing.
                boolean needNotify =
                        errorCode == WebViewClient.ERROR_CONNECT ||
                                errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                                errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION ||
                                errorCode == WebViewClient.ERROR_TIMEOUT ||
                                errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE ||
                                "net::ERR_PROXY_CONNECTION_FAILED".equals(description) ||
                                "net::ERR_INTERNET_DISCONNECTED".equals(description) ||
                                "net::ERR_TUNNEL_CONNECTION_FAILED".equals(description);
                if (needNotify && !NetworkUtils2.isNetworkAvailable(getApplicationContext())) {
                    showErrorPage();
                }
            }

            // Lookup order: WebResourceCache when HTML caching is on, then the interceptor chain
            // built in onCreate; returning null lets WebView fetch the resource itself.
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                    WebResourceRequest request) {
                LogUtils.infoWithTag("WebViewActivity",
                        "shouldInterceptRequest request url " + request.getUrl() + " , method "
                                + request.getMethod());
                WebResourceResponse resp1 = null;
                if (WebViewActivity.this.htmlCacheEnabled) {
                    resp1 = interceptRequest(view, request.getUrl().toString(),
                            request.getMethod());
                }
                if (null != resp1) {
                    return resp1;
                }
                WebResourceResponse resp = resourceInterceptor.interceptRequest(request);
                if (null != resp) {
                    return resp;
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is handed to the interceptor to load with its headers, and the
                // return value is whatever ExternalUrlWebViewClient decides for the URL.
                resourceInterceptor.loadUrlWithHeaders(webView, url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The WebResourceRequest variant of the callback takes the same path using the
                // request's URL.
                resourceInterceptor.loadUrlWithHeaders(webView, request.getUrl().toString());
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Variant that receives only a URL, so the method is assumed to be GET; the fallback
            // builds headers and loads through loadResponse instead of interceptRequest.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtils.infoWithTag("WebViewActivity", "shouldInterceptRequest url " + url);
                WebResourceResponse resp1 = null;
                if (WebViewActivity.this.htmlCacheEnabled) {
                    resp1 = interceptRequest(view, url, "GET");
                }
                if (null != resp1) {
                    return resp1;
                }
                WebResourceResponse resp =
                        resourceInterceptor.loadResponse(url, resourceInterceptor.buildHeaders());
                if (null != resp) {
                    return resp;
                }
                return null;
            }
        };
    }

    private boolean isToolbarHiddenParam(String url) {
        if (null == url) {
            return false;
        }
        try {
            if (url.contains("#")) {
                url = url.replace("#", "");
            }
            Uri uri = Uri.parse(url);
            String value = uri.getQueryParameter("isHideToolbar");
            return "true".equalsIgnoreCase(value);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses the page's JSON into Camon18Bean; unparsable data sends nothing. Type 100285 becomes
     * event 100285 carrying item_id and item_type, and any other type becomes event 100284 without
     * them.
     */
    private static void reportCamon18Event(String data) {
        Camon18Bean camon18 = (Camon18Bean) JsonUtils.fromJson(data, Camon18Bean.class);
        if (null == camon18) {
            return;
        }
        Event1Min event =
                StatisticsManager.getInstance().createEvent(camon18.type == 100285 ? 100285 : 100284);
        if (camon18.type == 100285) {
            event.item_id = camon18.item_id;
            event.item_type = camon18.item_type;
        }
        StatisticsManager.getInstance().sendEvent(event, false);
    }

    /**
     * Order matters: views are found before initToolBar, startUrl is parsed before the interceptor
     * list because FileCacheLoader is chosen by comparing it, resourceInterceptor exists before
     * the web client can receive requests, and loadUrl comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The transition is replaced before setContentView so the activity opens without animation
        // when the caller asks for it.
        if (intent.getBooleanExtra(NO_PAGE_ANIM, false)) {
            overridePendingTransition(com.talriza.chat.net.R.anim.no_anim,
                    com.talriza.chat.net.R.anim.no_anim);
        }
        pageId = getIntent().getIntExtra(WEB_PAGE_ID, 1000);
        setContentView(R.layout.activity_webview);
        setTranslucentStatus(true, true);
        setSwipeBackEnable(false);

        loadingMask = findViewById(R.id.loading_mask);
        pageStub = findViewById(R.id.loading_stub);
        webViewContainer = findViewById(R.id.web_container_stub);
        toolBar = findViewById(R.id.web_tool_bar);
        toolBarShadow = findViewById(R.id.toolbar_shadow);
        webView = findViewById(R.id.webview);
        initToolBar();
        startUrl = parseStartUrl();
        clickId = getIntent().getStringExtra("clickid");
        webTitle = getIntent().getStringExtra(WEB_TITLE);
        // This click id sets a preference flag that makes onPause finish the page; onDestroy
        // clears the flag.
        if ("camera_camon18".equals(clickId)) {
            AppPreferences.getInstance().setCamOn18H5Enter(true);
        }
        htmlCacheEnabled = getIntent().getBooleanExtra("html_url_need_cache", false);
        WebViewInitializer.init(webView);

        if (null == jsInterface) {
            initJsInterface();
        }
        // Interceptors are consulted in list order: the incentives file cache first, and only when
        // the start URL equals the incentives HTML URL, then the Glide cache loader.
        List interceptors = new ArrayList<>();
        //H5 activity cache
        if (TextUtils.equals(startUrl, IncentivesManager.INSTANCE.getHtmlUrl())) {
            interceptors.add(new FileCacheLoader(IncentivesManager.INSTANCE.getTaskCacheDir(), startUrl));
        }
        interceptors.add(new GlideCacheLoader(this));
        resourceInterceptor = new WebResourceInterceptor(this, interceptors);
        webView.addJavascriptInterface(jsInterface, "android");
        webView.setWebChromeClient(webChromeClient);
        if (null == webViewClient) {
            initWebViewClient();
        }
        webView.setWebViewClient(webViewClient);

        webView.setFocusable(true);
        webView.requestFocus();
        EventBus.getDefault().register(this);
        // Observed with this activity as lifecycle owner, so delivery follows the activity's
        // started state.
        ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData().observe(this, loginObserver);
        // The URL is still loaded below even when offline; onPageStarted keeps the error view up
        // because it calls showWebPage only when a network is available.
        if (!NetworkUtils2.isNetworkAvailable(getApplicationContext())) {
            showErrorPage();
        }
        if (!TextUtils.isEmpty(startUrl)) {
            Map<String, String> headerMap = new HashMap<>();
            // The first load carries the OS info JSON as a client header; later navigations get
            // their headers through the interceptor.
            String header = VshowApplication.osInfo.getJsonText();
            headerMap.put("X-Trassnet-Client", header);
            toolbarHidden = isToolbarHiddenParam(startUrl);
            // A hidden toolbar also turns off fitsSystemWindows, so the page draws under the
            // status bar.
            webViewContainer.setFitsSystemWindows(!toolbarHidden);
            toolBar.setVisibility(toolbarHidden ? View.GONE : View.VISIBLE);
            toolBarShadow.setVisibility(toolbarHidden ? View.GONE : View.VISIBLE);
            webView.loadUrl(startUrl, headerMap);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown runs inside a try so a failure in one step is reported instead of crashing;
        // webView is nulled so later null-checked callbacks skip it.
        super.onDestroy();
        AppPreferences.getInstance().setCamOn18H5Enter(false);
        ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData().removeObserver(loginObserver);
        try {
            // The WebView is detached from its parent and stopped before destroy, and JavaScript
            // is disabled first so page script cannot reach the bridge during teardown.
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            GlideUtil.clear(webViewContainer);

            LotteryManager.getInstance().saveDataToDisk(this);
            uiHandler.removeCallbacksAndMessages(null);
            EventBus.getDefault().unregister(this);
            hideLoading();
            DownloadService.stopListening(this);
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // When entered through the camera_camon18 click, leaving the page closes it.
        if (AppPreferences.getInstance().isCamOn18H5Enter()) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to permissionHelper, which resumes the file chooser flow, and to router when
        // one is set.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
        if (router != null) {
            router.onPermissionResult(this, requestCode, permissions, grantResults, ComeFrom.WEB_H5);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the first resume, before the loading view exists; after a finished load both
        // onResumeWebView and onNewResumeWebView are sent to the page.
        if (null != loadingView && loadingView.getVisibility() == View.GONE) {
            notifyPageResumed(true);
        }
    }


    /**
     * Sets or clears only the translucent status bit and keeps the other window flags: flags 0x400
     * become 0x04000400 when on, and go back to 0x400 when off.
     */
    @Override
    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 上传视频失败
     */
    @Override
    public void onError(int operation, String msg, AfUploadVideoInfo play) {
        super.onError(operation, msg, play);
        // The page learns of the failure through onNativeCallback with id 2 and {"code":-1}.
        notifyVideoUploadFailed();
    }

    /**
     * EventBus calls this on the main thread because of the method name; only a muted event
     * reloads the page.
     */
    public void onEventMainThread(MuteFlag event) {
        if (event != null) {
            if (event.isMuted()) {
                if (null != webView) {
                    webView.reload();
                }
            }
        }
    }

    /**
     * Logged-out users get the login screen instead; the flags reuse an existing MainTabActivity
     * and clear the activities above it.
     */
    private void jumpToMainTab() {
        if (!isLogin()) {
            showLoginIfNeeded();
            return;

        }
        Intent intent = new Intent(WebViewActivity.this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 处理上传成功
     */
    @Override
    public void uploadVideoSuccess(AfUploadVideoInfo info, String outMediaTempPath,
            boolean coverSucess) {
        super.uploadVideoSuccess(info, outMediaTempPath, coverSucess);
        // The page learns of success through onNativeCallback with id 2 and {"code":0}.
        notifyVideoUploadSucceeded();
    }

    public void onEventMainThread(EventBeanUploadVideo eventBeanUploadVideo) {
        // Hands the upload event to the base class upload handling, passing null as the second
        // argument.
        handleUploadVideo(eventBeanUploadVideo, null);
    }

    private String getLoginSource() {
        if (!TextUtils.isEmpty(loginSource)) {
            return loginSource;
        }
        return "webview";
    }

    /**
     * Exceptions from building or sending the callback are printed and swallowed, so a failed
     * notification never affects the upload flow.
     */
    private void notifyVideoUploadFailed() {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", -1);
            JsInvoker.callJs(webView, this, "onNativeCallback", 2, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyVideoUploadSucceeded() {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("code", 0);
            JsInvoker.callJs(webView, this, "onNativeCallback", 2, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpToPopularAsync() {
        runOnUiThread(this::jumpToMainTab);
    }

    /**
     * The page receives prePageId and prePageIdList, where the list is serialized to a JSON string
     * nested inside the object.
     */
    private void notifyPageResumed(boolean now) {
        JsonObject json = new JsonObject();
        json.addProperty("prePageId", StatisticsManager.getPrePageId());
        json.addProperty("prePageIdList", JsonUtils.toJson(StatisticsManager.getPrePageIdList()));
        JsInvoker.callJs(webView, this, "onResumeWebView", json.toString());
        if (now) {
            JsInvoker.callJs(webView, this, "onNewResumeWebView", json.toString());
        }
    }

    private void reloadWebView() {
        if (null != webView) {
            webView.reload();
        }
    }

    private void reloadDelayed() {
        // Runs 300 ms after a share or bind result posted by handleShareResult.
        webView.reload();
    }

    /**
     * 处理分享回调的结果
     */
    @Override
    public void handleShareResult(int shareType, int resultCode) {
        // A failed result returns before the reload step; only BIND_PHONE answers the page,
        // calling the stored callback with code 30004 and removing the pending entry. If the
        // stored params do not parse, the error is logged and no callback is sent.
        if (RESULT_OK != resultCode) {
            LogUtils.errorWithTag("WebViewActivity", "share result " + resultCode);
            if (BIND_PHONE == shareType) {
                JsRequest paras = JsonUtils
                        .fromJson(pendingJsRequests.get(BIND_PHONE), JsRequest.class);
                if (null == paras) {
                    LogUtils.error("Bind phone JS call does not set params");
                    return;
                }
                // callback bind result
                JsInvoker.callJs(webView, this, paras.callback,
                        "{\"code\":30004,\"data\":null,\"msg\":\"BIND_PHONE_FAILED\"}");
                pendingJsRequests.remove(BIND_PHONE);
            }
            return;
        } else {
            LogUtils.infoWithTag("WebViewActivity",
                    "handle requestCode=" + shareType + ", requestCode=" + resultCode);
            // On success, STICKER_LOGIN finishes lottery task 4, BIND_PHONE does nothing here, and
            // every other code, REQUEST_CODE_NORMAL included, counts as a share and finishes task
            // 3.
            switch (shareType) {
                case STICKER_LOGIN:
                    LotteryManager.getInstance().finishTask(4, "");
                    OperationActivityManager.getInstance().onShareSuccess(this);
                    break;
                case BIND_PHONE:
                    break;
                default:
                    OperationActivityManager.getInstance().onShareSuccess(this);
                    LotteryManager.getInstance().finishTask(3, "");
                    break;
            }
        }
        // Example: an OK result with STICKER_LOGIN finishes task 4, records the share and reloads
        // after 300 ms; an OK result with some other code is counted as a share but not reloaded.
        if (STICKER_LOGIN == shareType
                || BIND_PHONE == shareType || REQUEST_CODE_NORMAL == shareType) {
            uiHandler.postDelayed(this::reloadDelayed, 300);
        }
    }

    /**
     * File chooser results are handled alone and skip super; every other code goes through
     * handleShareResult before the base class sees it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_FILE_CHOOSER == requestCode) {
            handleFileChooserResult(resultCode, data);
        } else {
            handleShareResult(requestCode, resultCode);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A canceled or empty result delivers null, which clears the file input. When both ClipData
     * and a data URI are present the single URI wins. Example: three clip items plus a data string
     * deliver one Uri.
     */
    private void handleFileChooserResult(int resultCode, Intent data) {
        Uri[] selectedFiles = null;
        if (RESULT_OK == resultCode && null != data) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                selectedFiles = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    selectedFiles[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (dataString != null) {
                selectedFiles = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Only a pending callback is answered, and it is cleared with the open flag so the next
        // file input is accepted.
        if (null != filePathCallback) {
            filePathCallback.onReceiveValue(selectedFiles);
            fileChooserOpen = false;
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressedSupport() {
        runOnUiThread(this::goBackOrFinish);
    }

    /**
     * Back steps through page history first and leaves the activity only when there is none.
     */
    private void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids come from the net module's R because the toolbar views are defined there.
        switch (v.getId()) {
            // The app R and the net R carry one id for each name, so one label each.
            case com.talriza.chat.net.R.id.iv_back:
                onBackPressed();
                break;
            case com.talriza.chat.net.R.id.iv_right_action1:
                AnimUtils.playClickAnim(v, getLifecycle(), this::showShareDialog);
                break;
        }
    }

    // show share dialog
    private void showShareDialog(View v, Animator a) {
        // Nothing opens without a start URL. pageType 2 in the saved share info selects
        // STICKER_LOGIN, so the later result finishes task 4 instead of task 3.
        if (TextUtils.isEmpty(startUrl)) {
            return;
        }
        int requestCode = REQUEST_CODE_NORMAL;
        ShareDataBase shareDataBase = JsonUtils.fromJson(shareInfo, ShareDataBase.class);
        if (null != shareDataBase) {
            if (2 == shareDataBase.getPageType()) {
                requestCode = STICKER_LOGIN;
            }
            LogUtils.debug("requestCode=" + requestCode + ", pageType"+ shareDataBase.getPageType());
        }

        ShareTargetFragment fragment = ShareTargetFragment.newInstance(shareInfo, requestCode);
        if (null != fragment) {
            fragment.setResultListener(this);
            fragment.show(getSupportFragmentManager(), "ShareTargetFragment");
        }
    }

    /**
     * Opens the share target dialog for the given share data
     */
    private void shareToTarget(String data) {
        // Page-triggered sharing requires login and always uses REQUEST_CODE_NORMAL, so a
        // successful share reloads the page.
        if (!isLogin()) {
            showLoginIfNeeded();
            return;
        }
        ShareTargetFragment fragment = ShareTargetFragment.newInstance(data, REQUEST_CODE_NORMAL);
        if (null != fragment) {
            fragment.setResultListener(this);
            fragment.show(getSupportFragmentManager(), "ShareTargetFragment");
        }
    }

    @Override
    public void onConnectivityAvailable() {
        super.onConnectivityAvailable();
        // The WebView is shown before reloading so the reload is visible rather than hidden behind
        // the error view.
        showWebPage();
        if (null != webView) {
            webView.reload();
        }
    }

    @Override
    public void onConnectivityUnAvailable() {
        super.onConnectivityUnAvailable();
        showErrorPage();
    }

    /**
     * These *Async helpers move bridge calls onto the UI thread, where views may be changed.
     */
    private void showShareButtonAsync(String visibleFlag) {
        runOnUiThread(() -> setShareButtonVisibleAsync(visibleFlag));
    }

    private void showBackButtonAsync(String visibleFlag) {
        runOnUiThread(() -> setBackButtonVisibleAsync(visibleFlag));
    }

    private void showShareTipsAsync() {
        runOnUiThread(this::displayShareTips);
    }

    private void setTitleTextAsync(String titleText) {
        runOnUiThread(() -> setTitleAsync(titleText));
    }

    private void setTitleAsync(String titleText) {
        updateTitleText(titleText);
    }

    private void setTitleBackgroundAsync(String colorString) {
        runOnUiThread(() -> setTitleBackgroundColor(colorString));
    }

    /**
     * Color.parseColor throws for unknown strings, which is caught and logged. Only "#ffffff" or
     * "#ffffffff" (any case) mark the toolbar white and darken the title; "#FFF" or "white" may
     * paint white without setting the flag. The color goes on the container behind the toolbar.
     */
    private void setTitleBackgroundColor(String colorString) {
        try {
            if (null == webViewContainer) {
                LogUtils.error("setTitleBackground mWebViewContainer is null");
                return;
            }
            int color = Color.parseColor(colorString);
            ColorDrawable d = new ColorDrawable(color);
            if ("#ffffff".equalsIgnoreCase(colorString) || "#ffffffff"
                    .equalsIgnoreCase(colorString)) {
                titleWhite = true;
                setTitleColor(
                        ContextCompat.getColor(getApplicationContext(), com.talriza.chat.net.R.color.cl32));
            } else {
                titleWhite = false;
            }
            webViewContainer.setBackground(d);
        } catch (Exception e) {
            LogUtils
                    .error("setTitleBackground color <" + colorString + "> error."
                            + e);
        }
    }

    /**
     * Share activity page
     */
    private void shareActivityAsync(String shareInfo) {
        runOnUiThread(() -> shareToTarget(shareInfo));
    }

    private void showTitleAsync(String titleFlag) {
        runOnUiThread(() -> setTitleVisibleByFlag(titleFlag));
    }

    private void showTitleStyleAsync(String titleFlag) {
        runOnUiThread(() -> setTitleGravityByFlag(titleFlag));
    }

    /**
     * "1" shows the toolbar and its shadow; any other value, null included, hides both.
     */
    private void setTitleVisibleByFlag(String flag) {
        if (doesToolbarExist()) {
            toolBar.setVisibility("1".equals(flag) ? View.VISIBLE : View.GONE);
            toolBarShadow.setVisibility("1".equals(flag) ? View.VISIBLE : View.GONE);
        }
    }

    private boolean doesToolbarExist() {
        return toolBar != null;
    }

    /**
     * The title is made visible before its alignment is changed.
     */
    private void setTitleGravityByFlag(String flag) {
        setTitleVisible(View.VISIBLE);
        if (null == toolBar) {
            return;
        }
        setTitleGravity(flag);
    }

    /**
     * "1" shows the back button; anything else makes it INVISIBLE, which keeps its space so the
     * title does not shift.
     */
    private void setBackButtonVisibleAsync(String visibleFlag) {
        setBackButtonVisible("1".equals(visibleFlag) ? View.VISIBLE : View.INVISIBLE);
    }

    private void showLoginIfNeeded() {
        if (!AppPreferences.getInstance().isLoggedIn()) {
            LoginLauncher.startLikeLogin(this, getLoginSource());
        }
    }

    private void onLoginStateChanged(Boolean loggedIn) {
        // Reloads only when the LiveData value is true and the error view is up; every other value
        // is ignored.
        if (!loggedIn || !errorShown) {
            // if not connected, just return
            return;
        }
        runOnUiThread(this::reloadWebView);
    }

    private void setShareButtonVisibleAsync(String visibleFlag) {
        setShareButtonVisible("1".equals(visibleFlag));
    }

    private void reportLogPoint(String data) {
        // Empty data is dropped before any UI thread hop.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        runOnUiThread(() -> reportCamon18Event(data));
    }

    private void setTitleVisible(int visibility) {
        if (null != toolBar) {
            toolBar.setTitleVisible(visibility);
        }
    }

    /**
     * 设置标题栏所有文字的颜色(标题颜色跟ActionBar返回键颜色一致)
     */
    public void setTitleColor(int color) {
        if (null != toolBar) {
            toolBar.setTitleTextColor(color);
            setBackIconColor(color);
        }
    }

    /**
     * Rewires the title's constraints, where -1 clears a constraint: "0" aligns start after the
     * back button, "1" centres between the parent edges, "2" aligns end before the right action.
     * Any other flag re-applies the params unchanged, and nothing happens unless the title sits in
     * a ConstraintLayout.
     */
    private void setTitleGravity(String gravityFlag) {
        if (null == toolBar) {
            return;
        }
        View t = toolBar.findViewById(com.talriza.chat.net.R.id.tv_title);
        if (null == t) {
            return;
        }
        ViewGroup.LayoutParams lp = t.getLayoutParams();
        if (lp instanceof ConstraintLayout.LayoutParams) {
            if ("0".equals(gravityFlag)) {
                ((TextView) t).setGravity(Gravity.START);
                ((ConstraintLayout.LayoutParams) lp).endToEnd = -1;
                ((ConstraintLayout.LayoutParams) lp).startToStart = -1;
                ((ConstraintLayout.LayoutParams) lp).startToEnd = com.talriza.chat.net.R.id.iv_back;
            } else if ("1".equals(gravityFlag)) {
                ((TextView) t).setGravity(Gravity.CENTER);
                ((ConstraintLayout.LayoutParams) lp).endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                ((ConstraintLayout.LayoutParams) lp).startToEnd = -1;
                ((ConstraintLayout.LayoutParams) lp).startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            } else if ("2".equals(gravityFlag)) {
                ((TextView) t).setGravity(Gravity.END);
                ((ConstraintLayout.LayoutParams) lp).endToEnd = -1;
                ((ConstraintLayout.LayoutParams) lp).startToStart = -1;
                ((ConstraintLayout.LayoutParams) lp).endToStart = com.talriza.chat.net.R.id.iv_right_action1;
            }
            t.setLayoutParams(lp);
        }
    }

    private void setBackIconColor(int color) {
        if (null != toolBar) {
            // The back icon is rebuilt by IconHelper at 18 by 18 in the given color.
            toolBar.setIvBackImageDrawable(IconHelper.Companion.getDrawable(this,
                    color, 18, 18));
        }
    }

    private void updateTitleText(String titleText) {
        if (null != toolBar) {
            // Null becomes an empty title.
            toolBar.setTitleText(titleText == null ? "" : titleText);
        }
    }

    private void setShareButtonVisible(boolean isVisible) {
        if (null == toolBar) {
            return;
        }
        if (isVisible) {
            toolBar.setIvRightAction1Visible(View.VISIBLE);
            // A white toolbar gets the white share icon, otherwise the default one; hiding uses
            // INVISIBLE so the toolbar layout keeps its space.
            int rid = titleWhite ? R.mipmap.ic_share_url_white : R.drawable.om_ic_share;
            toolBar.setIvRightAction1ImageResource(rid);
            toolBar.setIvRightAction1OnClickListener(this);
        } else {
            toolBar.setIvRightAction1Visible(View.INVISIBLE);
        }
    }

    private void setBackButtonVisible(int visibility) {
        if (null != toolBar) {
            toolBar.setIvBackVisible(visibility);
        }
    }

    private void saveShareInfo(String shareParams) {
        // Empty input is ignored, so the earlier share info stays in use.
        if (TextUtils.isEmpty(shareParams)) {
            LogUtils.debugWithTag("WebViewActivity", "shareInfo is empty");
            return;
        }
        LogUtils.debug("shareInfo " + shareParams);
        shareInfo = shareParams;
    }

    private WebResourceResponse interceptRequest(WebView view, String url, String method) {
        // Used only when htmlCacheEnabled; a null return passes the request on to the interceptor
        // chain.
        return WebResourceCache.getInstance().shouldInterceptRequest(view, url, method);
    }

}
