/*
 * Abstract page base that runs a fixed creation sequence, tracks each page in ActivityStack and
 * manages one shared loading or message dialog. onCreate styles the status bar and calls init with
 * the launch intent. It may finish at once for a launcher start into an existing task. Otherwise
 * it runs initArguments, initData, the content view, onBaseCreate, initView and setupPager in that
 * order. The dialog and loadingView fields are shared by onCreateDialog, dismissAllDialog and
 * onKey, and the progress helpers go through showDialog so that onCreateDialog builds the dialog.
 * onResume and onPause flip resumed, and the optional lifecycle holder is told of create, show,
 * hide and destroy.
 */
package app.base.page;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.LiveData;

import app.res.BaseLayouts;
import app.res.BaseResIds;
import app.res.BaseThemes;

import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.net.ConnectivitySnifferManager;
import com.talriza.chat.base.receiver.LanguageReceiver;

import java.util.Set;

import app.stack.ActivityStack;
import lifecycle.ActivityLifecycleListener;
import app.util2.AppPrefs;
import app.util2.NetworkUtils2;
import testing.MonkeyDetector;

public abstract class BaseActivity extends BaseActivity2 implements DialogInterface.OnKeyListener {
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; DIALOG_NONE matches no branch
     * there.
     */
    public static final int DIALOG_NONE = 0x00;
    public static final int DIALOG_PROGRESS = 0x08;
    public static final int DIALOG_MESSAGE = 0x10;

    /**
     * Bundle key for the string resource id that onCreateDialog reads for DIALOG_MESSAGE.
     */
    public static final String DIALOG_RES = "DIALOG_RES";
    private LanguageReceiver languageReceiver;

    /**
     * Set when the progress dialog is built, and cleared by dismissAllDialog after its animation
     * is cancelled.
     */
    LoadingAnimView loadingView; // 通用loading动画

    /**
     * When true, a back key pressed on the shared dialog finishes the page, unless isMain()
     * handles the key first.
     */
    protected boolean finishOnBack = false;

    /**
     * The single dialog shared by every id; onCreateDialog builds it and dismissAllDialog drops
     * it.
     */
    protected Dialog dialog;

    /**
     * Set by onResume and onPause; volatile so that isActivityResumed sees the latest value from
     * any thread.
     */
    protected volatile boolean resumed = false;

    protected boolean pendingFlag = false;

    /**
     * Null unless buildActivityHolder returns one; each lifecycle hook checks it before calling
     * it.
     */
    private ActivityLifecycleListener activityHolder;

    /**
     * 监听网络变化
     */
    private LiveData<Boolean> connectivityLiveData = null;
    /**
     * The same observer instance is added and removed, so removeObserver matches what observe
     * registered.
     */
    private final Observer<Boolean> connectivityObserver = isAvailable -> onConnectivityChanged(isAvailable);

    private void onConnectivityChanged(boolean isAvailable) {
        if (isAvailable)
            onConnectivityAvailable();
        else
            onConnectivityUnAvailable();

        // The subclass callbacks run first; the new state is stored through NetworkUtils2
        // afterwards.
        NetworkUtils2.setNetworkEnabled(isAvailable);
    }

    private void registerLanguageReceiver() {
        // Created once and reused; register is called on every call.
        if (languageReceiver == null) {
            languageReceiver = new LanguageReceiver(this);
        }
        languageReceiver.register();
    }

    private void unregisterLanguageReceiver() {
        if (languageReceiver != null) {
            languageReceiver.unregister();
        }
    }

    /**
     * 当网络可用时的回调
     */
    public void onConnectivityAvailable() {
    }

    /**
     * 当网络不可用时的回调
     */
    public void onConnectivityUnAvailable() {
    }

    protected boolean shouldTranslucentStatus() {
        return true;
    }

    /**
     * 开始监听网络的变化
     *
     * @param ongoing <code>true</code> 如果一开始网络状态是不可用的才监听，<code>false</code> 一直监听，
     *                与当前网络状态无关
     */
    protected void observeConnectivity(boolean ongoing) {
        // With ongoing true and the network up, nothing is observed. For example,
        // observeConnectivity(true) returns here when online and starts watching when offline.
        if (ongoing && NetworkUtils2.isNetworkAvailable(this)) {
            return;
        }
        // The null check stops a second call from adding the observer twice; observing with this
        // page as owner ties the observer to its lifecycle.
        if (connectivityLiveData == null) {
            connectivityLiveData = ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData();
            connectivityLiveData.observe(this, connectivityObserver);
        }
    }

    protected void removeConnectivityObserver() {
        if (connectivityLiveData != null) {
            connectivityLiveData.removeObserver(connectivityObserver);
            // Cleared so a later observeConnectivity call can observe again.
            connectivityLiveData = null;
        }
    }

    public void dismissAllDialog() {
        if (null != dialog) {
            if (dialog.isShowing()) {
                // Cancel the dialog, stop and drop the loading animation, then removeDialog so the
                // next showDialog(DIALOG_PROGRESS) runs onCreateDialog again instead of reusing
                // the managed dialog.
                dialog.cancel();
                if (loadingView != null) {
                    loadingView.cancelAnimation();
                    loadingView = null;
                }
                removeDialog(DIALOG_PROGRESS);
            }
        }
        // Cleared even when the dialog was not showing, so callers can rely on dialog being null
        // afterwards.
        dialog = null;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition animation is turned off unless MonkeyDetector.isSupported() returns
        // true.
        if (!MonkeyDetector.isSupported()) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * init data in this method
     *
     * @param savedInstanceState Bundle
     */
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is styled before init runs and before any layout is set.
        setTranslucentStatus(shouldTranslucentStatus(), isDarkStatusBar());
        init(getIntent());

        Intent intent = getIntent();
        boolean hasType = false;
        // When this page is not the root of its task and was started by a MAIN intent in the
        // LAUNCHER category, it finishes at once unless the extras carry a type key. Tapping the
        // launcher icon while pages already exist therefore ends the new instance and leaves those
        // pages in place.
        if (intent != null && !isTaskRoot()) {
            String action = intent.getAction();
            LogUtils.info("action==" + (!TextUtils.isEmpty(action) ? action : "null"));
            if (!TextUtils.isEmpty(action) && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                if (intent.getExtras() != null) {
                    Set<String> keys = intent.getExtras().keySet();
                    for (String key : keys) {
                        // Only the key is checked, so a type extra whose value is null still
                        // counts.
                        if (key.equals("type")) {
                            hasType = true;
                            break;
                        }
                    }
                }
                if (!hasType) {
                    finish();
                    // Returning here skips every later setup step, including the ActivityStack
                    // push and receiver registration.
                    return;
                }
            }
        }

        if (savedInstanceState != null) {
            LogUtils.infoWithTag(getClass().getSimpleName(), "onCreate with restore instance state " + savedInstanceState.toString());
        } else {
            LogUtils.infoWithTag(getClass().getSimpleName(), "onCreate");
        }
        // Each step may rely on the ones before it: arguments, then the stack push, then data,
        // then the content view, then onBaseCreate, initView and setupPager.
        initArguments(savedInstanceState);
        // Undone by the remove in onDestroy.
        ActivityStack.getInstance().pushActivity(this);
        initData(savedInstanceState);
        int layoutId = layoutInflate();
        // A layout id of 0 sets no content view and leaves that to the subclass.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        onBaseCreate(savedInstanceState);
        initView(savedInstanceState);
        setupPager(savedInstanceState);
        // Paired with unregisterLanguageReceiver in onDestroy.
        registerLanguageReceiver();
        activityHolder = buildActivityHolder();
        if (activityHolder != null) {
            activityHolder.onActivityCreated(this, getClass().getSimpleName());
        }

        // 带type参数从启动入口打开时整理Activity栈
        if (hasType) {
            if (isLauncher()) {
                ActivityStack.getInstance().finishUntil(getClass());
            } else {
                ActivityStack.getInstance().finishActivity(this);
            }
        }

    }

    /**
     * setup view components of this instance.
     *
     * @param savedInstanceState Bundle
     */
    protected abstract void initView(Bundle savedInstanceState);

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // dismissAllDialog always leaves dialog null, so the check below always passes and each
        // call builds a fresh Dialog.
        dismissAllDialog();
        if (null == dialog) {
            dialog = new Dialog(this, BaseThemes.Base_Theme_LargeDialog);
            // Keys go to onKey, and touches outside do not cancel, so the back key is the dialog's
            // only exit apart from code.
            dialog.setOnKeyListener(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The progress branch ignores args and starts the loading animation as soon as the view is
        // found.
        if (id == DIALOG_PROGRESS) {
            dialog.setContentView(BaseLayouts.base_dialog_loading);
            loadingView = dialog.findViewById(BaseResIds.base_img_loading);
            loadingView.playAnimation();
        } else if (id == DIALOG_MESSAGE) {
            dialog.setContentView(BaseLayouts.base_layout_message_dialog);
            // args must be non-null for DIALOG_MESSAGE; a resource id of 0 leaves the layout's own
            // text.
            int res = args.getInt(DIALOG_RES);
            if (res != 0) {
                TextView tx = dialog.findViewById(BaseResIds.base_dialog_message);
                tx.setText(res);
            }
        }
        return dialog;
    }

    protected void initArguments(Bundle savedInstanceState) {
    }

    /**
     * @return the layout set as content view before onBaseCreate and initView; 0 sets none.
     */
    protected int layoutInflate() {
        return 0;
    }

    /**
     * Creation work of the page, after its layout is set and before initView.
     */
    protected void onBaseCreate(Bundle savedInstanceState) {
    }

    /**
     * Sets up the page's pager, after initView has found the views.
     */
    protected void setupPager(Bundle savedInstanceState) {
    }

    /**
     * @return the holder told when this page is created, shown, hidden and destroyed; null for none.
     */
    protected ActivityLifecycleListener buildActivityHolder() {
        return null;
    }

    /**
     * Window attributes of the page: translucent status bar, icons as isDarkStatusBar says.
     */
    protected void setupWindow() {
        setTranslucentStatus(shouldTranslucentStatus(), isDarkStatusBar());
    }

    /**
     * Lets go of the views that a page keeps, before it is destroyed.
     */
    protected void releaseViews() {
        // Dismisses the shared dialog and stops the connectivity observer.
        dismissAllDialog();
        removeConnectivityObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityHolder != null) {
            activityHolder.onActivityDestroyed(this, getClass().getSimpleName());
        }
        // Undoes the pushActivity done in onCreate.
        ActivityStack.getActivityStack().remove(this);
        unregisterLanguageReceiver();
        LogUtils.infoWithTag(getClass().getSimpleName(), "onDestroy");
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // On the main page, back sends the user to the home screen and leaves this page alive.
            if (isMain()) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
                return true;
            }
            if (finishOnBack) {
                finish();
                return true;
            }
        }
        // Returning false lets the dialog handle the key itself.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (activityHolder != null) {
            activityHolder.onActivityHidden(this, getClass().getSimpleName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (activityHolder != null) {
            activityHolder.onActivityShown(this, getClass().getSimpleName());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus() {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // ORs the flag into the current attributes, so other flags are kept.
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
    }

    public void showProgressDialog() {
        // Skipped while finishing, so no dialog is shown on a page that is going away.
        if (!isFinishing()) {
            Bundle bundle = new Bundle();
            // The text is stored as a string under DIALOG_RES, and the progress branch of
            // onCreateDialog does not read args.
            bundle.putString(DIALOG_RES,"");
            showDialog(DIALOG_PROGRESS, bundle);
        }
    }

    /**
     * Set the translucency of status bar.
     *
     * @param on Whether the window translucency should be enabled.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
       // Same as the two-argument form with dark icons off.
       setTranslucentStatus(on, false);
    }

    public void showProgressDialog(String res) {
        if (!isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putString(DIALOG_RES, res);
            showDialog(DIALOG_PROGRESS, bundle);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Set the translucency of status bar and set the isDarkStatusBar if use dark font for status bar icons.
     *
     * @param isDarkStatusBar Whether the content font or icons color is dark.
     */
    public void setTranslucentStatus(boolean on, boolean isDarkStatusBar) {
        // Unlike the on branch, this ORs into the existing UI flags instead of replacing them.
        if (!on) {
            // The bar is left as it is; only dark icons, when asked for, are added.
            if (isDarkStatusBar) {
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            return;
        }
        Window window = getWindow();
        View decorView = window.getDecorView();
        // For example, isDarkStatusBar true gives dark icons with content drawn under the bar;
        // false gives content under the bar with a stable layout. Either way the whole flag set is
        // replaced.
        int option = isDarkStatusBar ? (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        decorView.setSystemUiVisibility(option);
        // The bar-background flag lets setStatusBarColor take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Paints the status bar with a colour resource (the home tabs set white on their own pages).
     */
    public void setStatusBarColorRes(int colorRes) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The resource id is resolved to a colour value before it is applied.
        window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    public final void showProgressDialog(int res) {
        if (!isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putInt(DIALOG_RES, res);
            showDialog(DIALOG_PROGRESS, bundle);
        }
    }

    /**
     * @return Whether the current activity is in resumed state.
     */
    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * @return Is user login
     */
    public boolean isLogin() {
        // Read from AppPrefs on each call; nothing is cached here.
        return AppPrefs.getInstance().isLoggedIn();
    }

    protected void startConnectivityWatch() {
        // Watches only if the network is down at this moment.
        observeConnectivity(true);
    }

    public void setCameraActivity() {
        // Sets a flag field that comes from the superclass.
        mCameraActivityFlag = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 设置状态栏透明
     *
     */
    public void setTranslucentWindow() {
        // Adds the translucent flag only; nothing else about the window changes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

}
