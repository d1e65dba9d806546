/*
 * Base screen that builds a fixed layout (back button, clear icon, scroll view, title and loading
 * overlay) and then runs subclass hooks in onCreate: initViews, then readArguments, then initData,
 * which calls loadData. A broadcast with action ACTION_KILL_CUR_ACT, addressed to this app's
 * package, finishes the activity while it is not resumed, after onCloseRequested receives the
 * close type. Helpers cover the loading overlay, error toasts mapped from numeric codes, fragment
 * replacement, delayed scrolling, keyboard hiding and returning results to the caller.
 */
package app.base2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.R;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.utils.AppPreferences;

import app.util2.AndroidUtils;
import login3.OneTimeEvent;
import fragmentutil.FragmentUtils;
import app.base.page.BasePageActivity;

public abstract class BaseActivity extends BasePageActivity implements View.OnClickListener {
    private ScrollView scrollView;
    private TextView titleText;
    private LoadingAnimView loadingAnim;
    private View loadingContainer;

    /**
     * Registered in onCreate and unregistered in onDestroy. It ignores intents whose action
     * differs or whose explicit package is not this app's, so an intent with no package set is
     * also ignored. A matching intent closes this activity only while the inherited resumed flag
     * is false, so a page in front stays open.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.equals("ACTION_KILL_CUR_ACT", action)) {
                return;
            }
            String packageName = intent.getPackage();
            if (!TextUtils.equals(packageName, getPackageName())) {
                return;
            }
            if (!resumed) {
                // Subclasses receive the CLOSE_TYPE extra, or 0 when it is absent, before finish
                // runs.
                onCloseRequested(intent.getIntExtra("CLOSE_TYPE", 0));
                finish();
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Autofill is turned off for the whole window before super.onCreate inflates any view, so
        // on API 26 and later no descendant view is offered to autofill services.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        super.onCreate(savedInstanceState);
        setTranslucentStatus(true, true);
        // Views are bound first, so readArguments and initData can already use them. initData then
        // triggers loadData through its default implementation.
        initViews(savedInstanceState);
        readArguments(savedInstanceState);
        initData(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("ACTION_KILL_CUR_ACT");
        // onDestroy unregisters this same receiver instance, so registration here and
        // unregistration there must stay paired.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Hook that runs just before a broadcast close finishes the activity; it is empty by default.
     */
    protected void onCloseRequested(int type) {
    }

    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return FragmentUtils.findFragment(getSupportFragmentManager(), fragmentClass);
    }

    /**
     * The default data step only delegates to loadData, so an override that skips super must load
     * its data itself.
     */
    protected void initData(@Nullable Bundle savedInstanceState) {
        loadData();
    }

    protected abstract void readArguments(@Nullable Bundle savedInstanceState);

    protected abstract void loadData();

    private void hideKeyboard() {
        View focusView = getCurrentFocus();
        // Only a focused EditText has its keyboard hidden. Any other focused view, or no focus at
        // all (getCurrentFocus returns null), leaves the keyboard as it is.
        if (focusView instanceof EditText) {
            hideSoftInput(focusView.getWindowToken());
        }
    }

    private void hideSoftInput(IBinder token) {
        if (token == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves on screen a keyboard that was opened with SHOW_FORCED.
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns RESULT_OK with the BACK_TO_LEVEL and login_or_register extras and closes the screen.
     * The calling screen reads its result under these keys.
     */
    protected void finishWithLoginResult(int backToLevel, boolean isLoginOrRegister) {
        Intent intent = new Intent();

        intent.putExtra("BACK_TO_LEVEL", backToLevel);
        intent.putExtra("login_or_register", isLoginOrRegister);
        finishWithResult(intent);
    }

    protected void finishWithResult(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void onResultReceived(OneTimeEvent<Object> result) {
        // consume() is called only when result is non-null, and the keyboard is hidden only when
        // consume() yields a non-null value.
        if (null != result && result.consume() != null) {
            hideKeyboard();
        }
    }

    protected void hideLoading() {
        // Needs initViews to have run, because loadingContainer is looked up there. loadingAnim
        // gets a null check because it may not be found in the layout.
        loadingContainer.setVisibility(View.GONE);
        if (loadingAnim != null) {
            loadingAnim.cancelAnimation();
        }
    }

    protected void showError(int code, String message, String arg) {
        // Six codes get fixed localized texts, the same ones getErrorMessage returns case for
        // case. Codes 210207 and 210099 show long toasts and the rest show short ones. Any other
        // code shows the raw message, and shows nothing when message is null.
        switch (code) {
            case 210207:
                Toast.makeText(getApplicationContext(), R.string.error_login_email_times_over_limit, Toast.LENGTH_LONG).show();
                break;
            case 210206:
                Toast.makeText(getApplicationContext(), R.string.error_login_email_fail, Toast.LENGTH_SHORT).show();
                break;
            case 210099:
                Toast.makeText(getApplicationContext(), R.string.error_login_phone_fail, Toast.LENGTH_LONG).show();
                break;
            case 210210:
                // arg is passed as the format argument to the string resource, with a null arg
                // replaced by an empty string.
                Toast.makeText(getApplicationContext(), getString(R.string.error_login_binding_account, arg == null ? "" : arg), Toast.LENGTH_SHORT).show();
                break;
            case 110003:
                Toast.makeText(getApplicationContext(), com.talriza.chat.net.R.string.base_token_expired, Toast.LENGTH_SHORT).show();
                break;
            case 210205:
                Toast.makeText(getApplicationContext(), R.string.error_login_bind_account_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                if (message != null) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Text-only counterpart of showError, for callers that display the message themselves. An
     * unmapped code returns message unchanged, which may be null.
     */
    protected String getErrorMessage(int code, String message, String arg) {
        switch (code) {
            case 210207:
                return getString(R.string.error_login_email_times_over_limit);
            case 210206:
                return getString(R.string.error_login_email_fail);
            case 210099:
                return getString(R.string.error_login_phone_fail);
            case 210210:
                return getString(R.string.error_login_binding_account, arg == null ? "" : arg);
            case 210205:
                return getString(R.string.error_login_bind_account_fail);
            case 110003:
                return getString(com.talriza.chat.net.R.string.base_token_expired);
            default:
                return message;
        }
    }

    public void replaceFragment(@IdRes int containerViewId, Fragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(containerViewId, fragment);
        // Commits synchronously, so the new fragment is attached by the time this returns. It also
        // does not throw when the activity state is already saved, though the change can then be
        // lost on restore.
        ft.commitNowAllowingStateLoss();
    }

    protected void initViews(@Nullable Bundle savedInstanceState) {
        // An override must either call super or supply every view looked up here, because the
        // loading, scroll and click helpers read these fields.
        setContentView(R.layout.activity_blank2);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.img_clear).setOnClickListener(this);
        scrollView = findViewById(R.id.scroll_view);
        titleText = findViewById(R.id.title_text);
        loadingContainer = findViewById(R.id.rl_loading);
        // The loading animation id comes from the network module's R class, not from this
        // module's.
        loadingAnim = findViewById(com.talriza.chat.net.R.id.base_img_loading);
    }

    protected void saveCountry(Country item) {
        // Both preferences are written together or not at all, so this method never stores a
        // country code without its name.
        if (item != null && item.getCode() != null && item.getCountry_s() != null) {
            AppPreferences.getInstance().putString("key_sp_country_pcc", item.getCode());
            AppPreferences.getInstance().putString("key_sp_country_name", item.getCountry_s());
        }
    }

    // 1 scrolls to the top, anything else to the bottom
    public void scrollToEdge(@Nullable Integer end) {
        // A null end takes the else branch and scrolls to the bottom.
        if (end != null && end == 1) {
            scrollToTopDelayed();
        } else {
            scrollToBottomDelayed();
        }
    }

    public void setSwipeBackEnable(boolean isEnable) {
    }

    @Override
    public void onClick(View v) {
        // A click that AndroidUtils.isRepeatedClick flags for the same view within the 1500 ms
        // window is dropped before dispatch.
        if (AndroidUtils.isRepeatedClick(v, 1500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_clear:
                hideKeyboard();
                break;
            case R.id.btn_back:
                // Goes through onBackPressed, so any override of onBackPressedSupport also handles
                // the on-screen back button.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    protected void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        // bringToFront moves the overlay above its sibling views in the parent, so it covers the
        // content.
        loadingContainer.bringToFront();
        if (loadingAnim != null) {
            loadingAnim.playAnimation();
        }
    }

    private void scrollToBottom() {

        // Uses the bottom of the content as the target y; smoothScrollTo clamps it to the last
        // screen of content.
        int bottom = scrollView.getChildCount() > 0
                ? scrollView.getChildAt(0).getBottom() + scrollView.getPaddingBottom() : 0;
        scrollView.smoothScrollTo(0, bottom);

    }

    private void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    public void scrollToBottomDelayed() {
        // The scroll is posted 300 ms later on the scroll view's queue. Layout work queued before
        // it runs first, so the bottom is measured afterwards.
        scrollView.postDelayed(this::scrollToBottom, 300L);
    }

    public void scrollToTopDelayed() {
        scrollView.postDelayed(this::scrollToTop, 300L);
    }

    @Override
    public void onBackPressed() {
        // Back handling is routed through onBackPressedSupport, which subclasses can override to
        // intercept back before it reaches the superclass behaviour.
        onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {

        super.onPause();
    }


    @Override
    public void onResume() {

        super.onResume();
    }
}
