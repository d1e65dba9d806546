/*
 * Builds the settings screen. It shows or hides rows by network availability and sends each row
 * click to a child fragment, an activity, a dialog or a shortcut pin. onCreate registers with
 * EventBus, gets the video-quality provider through ARouter, loads share addresses when they are
 * unset, and starts the update check. onCreateView binds the views, which also creates the view
 * model and reads the new-function flag. onActivityCreated feeds the cache-size text into the
 * subtitle. Every logout path ends in logout(), and account deletion runs through StatusViewModel,
 * whose integer results drive the loading overlay and local cleanup in onAccountAction.
 */
package com.talriza.chat.me.setting.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tn.lib.net.bean.BaseDto;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.tn.module.video.api.IPopularProvider;
import com.tn.module.video.api.Quality;
import com.transsion.updatesdk.VersionApi;
import com.transsion.updatesdk.VersionManager;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.edit.ProfileEditorActivity;
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager;
import com.talriza.chat.me.setting.settings.cache.ui.VsSpaceActivity;
import com.talriza.chat.me.setting.settings.netdetect.NetDetectFragment;
import com.talriza.chat.me.setting.settings.privacy.PrivacyFragment;
import com.talriza.chat.me.setting.settings.quality.QualitySettingActivity;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.utils.AppPreferences;

import app.about.AboutUsFragment;

import app.base2.ViewModelFactory;

import de.greenrobot.event.EventBus;

import app.data.model.PauseFlag;

import helper.HelperSelectorFragment;

import app.hosts.HostUrls;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import logging.Logger2;

import app.util2.NetworkUtils2;

import app.notification3.NotificationSettingsFragment;

import org.json.JSONObject;

import app.video.player.QualitySelector;

import app.recorder.RecorderShortcutHelper;

import app.norvolin.ShareConfig;

import testing.MonkeyDetector;

import viewmodel2.StatusViewModel;

/**
 * A single onClick serves every row that registers this fragment as its listener, and it branches
 * on the clicked view's id.
 */
public class SettingsFragment extends BaseSwipeBackFragment implements View.OnClickListener {

    /**
     * Assigned in bindViews; updateBadge's visibility is the only record of whether an update was
     * found, and the version row click reads it back.
     */
    private TextView versionText, updateBadge, qualityText;
    /**
     * Every row here is assigned in bindViews before updateRowVisibility dereferences it; themeRow
     * and blockListRow get no click listener in this class.
     */
    private View blockListRow, themeRow, languageRow, profileRow, versionRow, accountRow, spaceRow, cacheRow, helpRow,
            qualityRow,
            netDetectRow, privacyRow, termsRow, bannerRow;
    private View logoutRow, loginRow;
    private View newFunctionDot;
    private TextView subtitleText;
    /**
     * Set only by the space row click and consumed once in onResume, so the cache size is
     * recomputed on return from that activity.
     */
    private boolean refreshOnResume;

    /**
     * Created in initCacheViewModel; its startRequest is called only from the delete-account
     * dialog's positive callback.
     */
    private StatusViewModel cacheViewModel;
    /**
     * Stays null when ARouter returns no IPopularProvider, which is why every use checks it first.
     */
    private QualitySelector qualityProvider;

    /**
     * Kept in a field so that onDestroy can pass this exact instance to removeObserver; a fresh
     * lambda there would not match the registered one.
     */
    private final Observer<String> subtitleObserver = title ->
            setSubtitle(title);

    private void setSubtitle(String title) {
        subtitleText.setText(title);
    }

    /**
     * Recomputes row visibility from the current network state, once from onCreateView and again
     * after a successful login result (request code 12). Terms, language, net-detect, version,
     * cache and space rows are visible in both branches, while login and the account-related rows
     * swap.
     */
    private void updateRowVisibility() {
        // Without a network the layout falls back to the login row and hides logout, help,
        // privacy, profile, block list, theme and account rows.
        if (!isNetworkAvailable()) {
            logoutRow.setVisibility(View.GONE);
            termsRow.setVisibility(View.VISIBLE);
            helpRow.setVisibility(View.GONE);
            privacyRow.setVisibility(View.GONE);
            profileRow.setVisibility(View.GONE);
            blockListRow.setVisibility(View.GONE);
            themeRow.setVisibility(View.GONE);
            accountRow.setVisibility(View.GONE);
            languageRow.setVisibility(View.VISIBLE);
            netDetectRow.setVisibility(View.VISIBLE);
            versionRow.setVisibility(View.VISIBLE);
            cacheRow.setVisibility(View.VISIBLE);
            spaceRow.setVisibility(View.VISIBLE);
            loginRow.setVisibility(View.VISIBLE);
        } else {
            languageRow.setVisibility(View.VISIBLE);
            netDetectRow.setVisibility(View.VISIBLE);
            versionRow.setVisibility(View.VISIBLE);
            cacheRow.setVisibility(View.VISIBLE);
            spaceRow.setVisibility(View.VISIBLE);
            privacyRow.setVisibility(View.VISIBLE);

            loginRow.setVisibility(View.GONE);
            logoutRow.setVisibility(View.VISIBLE);
            termsRow.setVisibility(View.VISIBLE);
            helpRow.setVisibility(View.VISIBLE);
            profileRow.setVisibility(View.VISIBLE);
            blockListRow.setVisibility(View.VISIBLE);
            themeRow.setVisibility(View.VISIBLE);
            accountRow.setVisibility(View.VISIBLE);
        }

        // The quality row stays visible only when a provider exists and reports auto quality, in
        // which case its title follows the live value; nothing in this class sets qualityRow back
        // to VISIBLE after it is hidden.
        if (qualityProvider != null
                && qualityProvider.isAutoQuality()) {
            LiveData<Quality> qualityLive = qualityProvider.getQualityLive();
            if (qualityLive != null) {
                // Observing with the view lifecycle owner ties this observer's lifetime to the
                // fragment's view rather than to the fragment.
                qualityLive.observe(getViewLifecycleOwner(), this::updateQualityTitle);
            }
        } else {
            qualityRow.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when logout is tapped while VideoComposer reports composing. The positive callback
     * does nothing and the negative one finishes the root activity.
     */
    private void showForbidDialog() {
        final Activity activity = getRootActivity();
        // Returns without a dialog when the fragment has no activity or the root activity is
        // already finishing.
        if (activity == null) return;
        if (activity.isFinishing()) return;
        new AlertDialogBuilder.Builder().setMessage(activity.getString(R.string.msg_video_is_composing_alert))
                .setMainButtonText(activity.getString(com.talriza.chat.net.R.string._ok))
                .setMainButtonBackground(com.talriza.chat.net.R.drawable.libui_main_btn_selector)
                .setMainButtonTextColor(ContextCompat.getColor(activity, com.talriza.chat.net.R.color.cl38))
                .setListener(new DialogListener() {
                    @Override
                    public void onPositive() {
                    }

                    @Override
                    public void onNegative() {
                        activity.finish();
                    }
                }).build().showDialog(activity, "forbid_dialog");
    }

    /**
     * logoutTip is a string resource id used as the message; the only caller in this class passes
     * R.string.logout_tip for users LoginLauncher does not report as logged in.
     */
    private void showLogoutDialog(final int logoutTip) {
        final Activity activity = getRootActivity();
        if (activity == null) return;
        if (!activity.isFinishing()) {
            new AlertDialogBuilder.Builder().setMessage(activity.getString(logoutTip))
                    .setSubButtonText(activity.getString(R.string.logout))
                    .setMainButtonText(activity.getString(com.talriza.chat.net.R.string.no))
                    .setSubButtonBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                    .setSubButtonTextColor(ContextCompat.getColor(activity, com.talriza.chat.net.R.color.cl32))
                    .setMainButtonBackground(com.talriza.chat.net.R.drawable.libui_main_btn_selector)
                    .setMainButtonTextColor(ContextCompat.getColor(activity, com.talriza.chat.net.R.color.cl38))
                    .setListener(new DialogListener() {
                        @Override
                        public void onPositive() {
                            // Only the positive callback logs out; the negative one leaves the
                            // session untouched.
                            logout();
                        }

                        @Override
                        public void onNegative() {

                        }
                    }).build().showDialog(activity, "logout_dialog");
        }
    }

    /**
     * Same buttons as showLogoutDialog plus a title, reached when the bind flow returns result
     * type 20; both dialogs use the tag "logout_dialog".
     */
    private void showConfirmLogoutDialog() {
        final Activity activity = getRootActivity();
        if (activity == null) return;
        if (!activity.isFinishing()) {
            new AlertDialogBuilder.Builder().setMessage(activity.getString(R.string.confirm_log_out_second_word))
                    .setTitle(activity.getString(R.string.confirm_log_out_first_word))
                    .setSubButtonText(activity.getString(R.string.logout))
                    .setMainButtonText(activity.getString(com.talriza.chat.net.R.string.no))
                    .setSubButtonBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                    .setSubButtonTextColor(ContextCompat.getColor(activity, com.talriza.chat.net.R.color.cl32))
                    .setMainButtonBackground(com.talriza.chat.net.R.drawable.libui_main_btn_selector)
                    .setMainButtonTextColor(ContextCompat.getColor(activity, com.talriza.chat.net.R.color.cl38))
                    .setListener(new DialogListener() {
                        @Override
                        public void onPositive() {
                            logout();
                        }

                        @Override
                        public void onNegative() {

                        }
                    }).build().showDialog(activity, "logout_dialog");
        }
    }

    /**
     * Reads the stored click flag on an IO thread and, on the main thread, shows the dot only when
     * the flag is false, meaning the space row has not been clicked yet. Errors are swallowed, so
     * a failed read simply leaves the dot as it was.
     */
    private void showNewFunctionDot() {
        Observable.create(SettingsFragment::readNewFunctionFlag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean value) {
                        if (!value && newFunctionDot != null && newFunctionDot.getVisibility() != View.VISIBLE) {
                            newFunctionDot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * getUpdateConfig is subscribed without a scheduler here, so the result may arrive off the
     * main thread; showVersionBadge therefore posts its view change through runOnMainThread.
     */
    private void checkVersion() {
        VersionApi.INSTANCE.getUpdateConfig(true).subscribe(this::onVersionResult, SettingsFragment::onVersionError);
    }

    private static void onVersionError(Throwable throwable) throws Throwable {
        Logger2.Companion.info("SettingsFragment", "get version failed");
    }

    /**
     * A new version is assumed whenever the response and its data are both non-null; for example a
     * null dto gives false and hides the badge.
     */
    private void onVersionResult(BaseDto versionDto) throws Throwable {
        Logger2.Companion.info("SettingsFragment", "get version success");
        boolean hasNewVersion = versionDto != null && versionDto.getData() != null;
        showVersionBadge(hasNewVersion);
    }

    public void showVersionBadge(final boolean show) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    updateBadge.setVisibility(View.VISIBLE);
                } else {
                    updateBadge.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Emits the stored flag exactly once, with false when the key has never been written, then
     * completes.
     */
    private static void readNewFunctionFlag(ObservableEmitter<Boolean> emitter) throws Throwable {
        Boolean newFunctionClick = AppPreferences.getInstance().getBoolean("key_new_function_click", false);
        emitter.onNext(newFunctionClick);
        emitter.onComplete();
    }

    /**
     * Persists the click flag on an IO thread and hides the dot on the main thread after
     * markNewFunctionClicked emits true.
     */
    private void hideNewFunctionDot() {
        Observable.create(SettingsFragment::markNewFunctionClicked)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean value) {
                        if (value && newFunctionDot != null && newFunctionDot.getVisibility() != View.GONE) {
                            newFunctionDot.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Emission sits in finally, so the dot is hidden even if the preference write or the
     * one-second sleep throws; the emission arrives at least a second after the write.
     */
    private static void markNewFunctionClicked(ObservableEmitter<Boolean> emitter) throws Throwable {
        try {
            AppPreferences.getInstance().putBoolean("key_new_function_click", true);
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    /**
     * Reports event 100007, clears the stored login info, then clears the application session; it
     * does not recompute row visibility itself.
     */
    private void logout() {
        StatisticsManager.reportEvent(100007);
        AppPreferences.getInstance().clearLoginInfo();
        VshowApplication.getInstance().clearSession();
    }

    /**
     * Follows getParent() to the outermost activity so dialogs attach to the top-level window;
     * returns null when the fragment currently has no activity.
     */
    private Activity getRootActivity() {
        Activity parentActivity = getActivity();
        while (parentActivity != null && parentActivity.getParent() != null) {
            parentActivity = parentActivity.getParent();
        }
        return parentActivity;
    }

    @Override
    public int getPageId() {
        // Fixed page id handed to the base fragment.
        return 27;
    }

    /**
     * Sets the host activity title; onClick calls it after opening a child page and
     * onHiddenChanged restores the settings title.
     */
    protected void setTitleRes(int titleRes) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(titleRes);
        }
    }

    /**
     * Loads the server's share and about addresses; the account request starts only from the
     * delete-account dialog.
     */
    private void initCacheViewModel() {
        // Scoped to this fragment through the ViewModelProvider; getActivity() must be non-null
        // here, which holds because this runs from onCreateView via bindViews.
        cacheViewModel = new ViewModelProvider(this, new ViewModelFactory(
                getActivity().getApplication())).get(StatusViewModel.class);
        // Results go to onAccountAction only while the fragment's view lifecycle is active.
        cacheViewModel.getResultLiveData().observe(getViewLifecycleOwner(), this::onAccountAction);
        cacheViewModel.cancelRequest();
    }

    /**
     * Runs in onCreateView before updateRowVisibility, so it must assign every row field that
     * method touches. It also wires the click listener on each row onClick handles, then creates
     * the view model and starts the new-function-dot check.
     */
    private void bindViews(View root) {
        logoutRow = root.findViewById(R.id.settings_logoutRow);
        termsRow = root.findViewById(R.id.settings_termsRow);
        bannerRow = root.findViewById(R.id.settings_bannerRow);
        netDetectRow = root.findViewById(R.id.settings_netDetectRow);
        helpRow = root.findViewById(R.id.settings_helpRow);
        privacyRow = root.findViewById(R.id.settings_privacyRow);
        accountRow = root.findViewById(R.id.settings_accountManageEntry);
        profileRow = root.findViewById(R.id.settings_profileRow);
        blockListRow = root.findViewById(R.id.settings_blockListRow);
        themeRow = root.findViewById(R.id.settings_themeRow);
        languageRow = root.findViewById(R.id.settings_languageRow);
        versionRow = root.findViewById(R.id.settings_versionRow);
        updateBadge = (TextView) root.findViewById(R.id.settings_updateBadge);
        versionText = (TextView) root.findViewById(R.id.settings_versionText);
        cacheRow = root.findViewById(R.id.settings_clearCacheRow);
        spaceRow = root.findViewById(R.id.settings_spaceRow);
        newFunctionDot = root.findViewById(R.id.settings_newFunctionDot);
        loginRow = root.findViewById(R.id.settings_loginRow);
        qualityText = (TextView) root.findViewById(R.id.tv_quality_text);
        // loadingLayout is declared further down the class, next to onCreate.
        loadingLayout = (RelativeLayout) root.findViewById(R.id.rl_loading_layout);

        // The version label is a fixed string literal, not a value read at runtime.
        versionText.setText("5.5.4");

        loginRow.setOnClickListener(this);

        qualityRow = root.findViewById(R.id.settings_quality_videoQuality);
        qualityRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
        languageRow.setOnClickListener(this);
        termsRow.setOnClickListener(this);
        bannerRow.setOnClickListener(this);
        // The banner row appears only when the stored policies URL is non-empty, and its click
        // passes that same URL to WebViewActivity.
        bannerRow.setVisibility(TextUtils.isEmpty(AppPreferences.getInstance().getLannetroPolicies())
                ? View.GONE : View.VISIBLE);
        netDetectRow.setOnClickListener(this);
        versionRow.setOnClickListener(this);
        cacheRow.setOnClickListener(this);
        helpRow.setOnClickListener(this);
        privacyRow.setOnClickListener(this);
        profileRow.setOnClickListener(this);
        spaceRow.setOnClickListener(this);
        accountRow.setOnClickListener(this);

        // Sets the initial quality title from the LiveData's current value without observing it;
        // later changes only arrive through the observer added in updateRowVisibility.
        if (qualityProvider != null) {
            LiveData<Quality> qualityLive = qualityProvider.getQualityLive();
            if (qualityLive != null) {
                Quality value = qualityLive.getValue();
                if (value != null) {
                    qualityText.setText(value.getTitle());
                }
            }
        }

        // Both calls come last because initCacheViewModel needs the view lifecycle owner and
        // showNewFunctionDot needs newFunctionDot already bound.
        initCacheViewModel();
        showNewFunctionDot();
    }

    @Override
    public String getClsName() {
        return "SettingsFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the fragment stops receiving PauseFlag
        // events once destroyed.
        EventBus.getDefault().unregister(this);
        // Removes the subtitle observer added in onActivityCreated together with the event subscription.
        VsSpaceManager.Companion.getInstance().getSizeText().removeObserver(subtitleObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: bindViews must assign the rows before updateRowVisibility reads them.
        // The subtitle starts empty until the cache-size observer fills it.
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        bindViews(root);
        updateRowVisibility();
        subtitleText = root.findViewById(R.id.sub_title);
        subtitleText.setText("");
        return root;
    }

    private RelativeLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state, the bundle is reported first, and then its
        // "android:support:fragments" entry is removed after super.onCreate has run.
        if (savedInstanceState != null) {
            LogUtils.reportBundle(savedInstanceState);
            savedInstanceState.remove("android:support:fragments");
        }
        // Registration enables onEventMainThread(PauseFlag) below, which EventBus delivers on the
        // main thread.
        EventBus.getDefault().register(this);

        // ARouter may find no implementation, in which case qualityProvider stays null and the
        // quality row is hidden in updateRowVisibility.
        IPopularProvider popularProvider = ARouter.getInstance()
                .navigation(IPopularProvider.class);
        if (popularProvider != null) {
            qualityProvider = popularProvider.getPlayerConfig();
        }

        // The share fields are class-level, so after one fetch stores a non-empty
        // share_server_addr, later instances skip the request; if the server returns an empty
        // value, the next onCreate asks again.
        if (TextUtils.isEmpty(ShareConfig.shareServerAddr)
                && NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            String url = HostUrls.Companion.getBaseUrl() + "vshow/user/share/serverandresource";
            // Request code 21 is passed to HttpUtils; failures are ignored and the fields stay
            // empty.
            HttpUtils.getInstance().get(url, 21, new HttpUtils.HttpCallback() {
                @Override
                public void onError(int requestCode, String errorMsg) {
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject register = new JSONObject(response);
                        JSONObject json1data = register.getJSONObject("data");
                        ShareConfig.shareServerAddr = json1data.optString("share_server_addr");
                        ShareConfig.shareResourceAddr = json1data.optString("share_resource_addr");
                        ShareConfig.aboutUsAddr = json1data.optString("about_us_addr");
                        // A missing key makes optString return an empty string, so the stored
                        // activity address would be just "?".
                        ShareConfig.shareActivityServerAddr = json1data.optString("share_activity_server_addr") + "?";
                    } catch (Exception e) {

                    }
                }
            });
        }
        // The update check runs on every onCreate, whatever the network state.
        checkVersion();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The subtitle observer is tied to the view lifecycle; the recompute call that follows
        // pushes a fresh size text through it.
        VsSpaceManager.Companion.getInstance().getSizeText().observe(getViewLifecycleOwner(), subtitleObserver);
        VsSpaceManager.Companion.getInstance().updateCacheSize();
    }

    /**
     * Results are dropped entirely while isAdded() is false. Request code 12 is the login flow and 13
     * is the bind flow. Anything without RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12) {
                updateRowVisibility();
                return;
            }
            if (requestCode == 13) {
                if (data == null) {
                    return;
                }
                // A result intent without the extra falls back to 20 and so opens the logout
                // confirmation; 21 opens the delete-account dialog and any other value does
                // nothing.
                int result = data.getIntExtra("bind_result_type", 20);
                if (result == 20) {
                    showConfirmLogoutDialog();
                } else if (result == 21) {
                    showDeleteAccountDialog();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // True only after the space row was clicked. Returning from that activity hides the dot at
        // once, even before hideNewFunctionDot's delayed emission arrives, and recomputes the
        // cache size a single time.
        if (refreshOnResume) {
            if (newFunctionDot != null && newFunctionDot.getVisibility() != View.GONE) {
                newFunctionDot.setVisibility(View.GONE);
            }
            refreshOnResume = false;
            VsSpaceManager.Companion.getInstance().updateCacheSize();
        }
        // Called on every resume; the override above only delegates to super.
        setUserVisibleHint(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Child pages set their own titles, so showing this fragment again restores the settings
        // title.
        if (!hidden) {
            setTitleRes(R.string.settings);
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps on the same view within 1000 ms are dropped before any branch runs.
        if (pageLifecycle.isFastClick(v, 1000)) {
            return;
        }

        switch (v.getId()) {
            case R.id.settings_helpRow:
                startFragment(NotificationSettingsFragment.newInstance());
                setTitleRes(R.string.fragment_title_notification_settings);
                break;
            case R.id.settings_profileRow:
                // The profile editor opens only when MonkeyDetector.isUserMonkey() returns false;
                // the same check guards the net-detect and banner rows.
                if (!MonkeyDetector.isUserMonkey()) startActivity(new Intent(getActivity(), ProfileEditorActivity.class));
                break;
            case R.id.settings_accountManageEntry:
                Intent intent = new Intent(requireActivity(), AccountManageActivity.class);
                startActivity(intent);
                break;
            case R.id.settings_clearCacheRow:
                // This branch only calls RecorderShortcutHelper.pinShortcutNow; no cache is
                // cleared here.
                RecorderShortcutHelper.getInstance().pinShortcutNow(getActivity());
                break;
            case R.id.settings_spaceRow:
                // refreshOnResume is set before the activity starts so that onResume on return
                // recomputes the cache size.
                hideNewFunctionDot();
                refreshOnResume = true;
                VsSpaceActivity.Companion.startFromFragment(this);
                break;
            case R.id.settings_logoutRow:
                // An active composition blocks logout entirely. Otherwise a user that
                // LoginLauncher reports as logged in goes through the bind flow with request code
                // 13, handled in onActivityResult, and anyone else gets the logout dialog
                // directly.
                if (VideoComposer.getInstance().isComposing()) {
                    showForbidDialog();
                } else {
                    if (login.LoginLauncher.isLoggedIn()) {
                        login.LoginLauncher.startBindForResult(getActivity(), 13, "logout_tip");
                    } else {
                        showLogoutDialog(R.string.logout_tip);
                    }
                }
                break;
            case R.id.settings_languageRow:
                // This row opens AboutUsFragment and sets the about-us title.
                startFragment(AboutUsFragment.newInstance());
                setTitleRes(R.string.about_us);
                break;
            case R.id.settings_quality_videoQuality:
                Intent qualityIntent = new Intent(getActivity(), QualitySettingActivity.class);
                startActivity(qualityIntent);
                break;
            case R.id.settings_netDetectRow:
                if (!MonkeyDetector.isUserMonkey()) {
                    startFragment(NetDetectFragment.newInstance());
                    setTitleRes(R.string.net_detect);
                }
                break;
            case R.id.settings_loginRow:
                // Request code 12 brings the result back to onActivityResult, which recomputes row
                // visibility on success.
                login.LoginLauncher.startLikeLoginFromFragment(this,
                        "setting_login", 12);
                break;
            case R.id.settings_versionRow:
                // A visible badge means checkVersion found data, so the update dialog is shown;
                // otherwise only a latest-version toast appears.
                if (updateBadge.getVisibility() == View.VISIBLE) {
                    VersionManager.INSTANCE.showSettingDialog();
                } else {
                    Toast.makeText(getActivity(), R.string.current_latest_version, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.settings_privacyRow:
                startFragment(PrivacyFragment.newInstance());
                setTitleRes(R.string.privacy_policies);
                break;
            case R.id.settings_termsRow:
                startFragment(HelperSelectorFragment.newListInstance(
                        getString(R.string.terms_and_privacy)));
                setTitleRes(R.string.terms_and_privacy);
                break;
            case R.id.settings_bannerRow:
                if (!MonkeyDetector.isUserMonkey()) {
                    Intent policyIntent = new Intent(getActivity(), WebViewActivity.class);
                    policyIntent.putExtra("bannerhtmlurl", AppPreferences.getInstance().getLannetroPolicies());
                    policyIntent.putExtra("web_title", getString(R.string.terms_and_privacy_policies));
                    startActivity(policyIntent);
                }
                break;
            default:
                break;
        }
    }

    private void updateQualityTitle(Quality it) {
        // Null values are ignored and the previous title stays on screen.
        if (it != null) {
            it.getTitle();
            qualityText.setText(it.getTitle());
        }
    }

    // 1: request running, 2: account deleted, 3: request failed
    private void onAccountAction(int action) {
        // Values other than 1, 2 or 3 are ignored.
        if (action == 1) {
            showLoading();
        } else if (action == 3) {
            hideLoading();
            showToastRes(R.string.go_uploading_list_error_msg);
        } else if (action == 2) {
            hideLoading();
            logout();
            // After a deletion the local state is reset beyond logout(): login type becomes -1,
            // saved name, head and phone prefix are blanked, and the closed-account and
            // device-registered flags are set.
            AppPreferences.getInstance().saveLoginType(-1);
            AppPreferences.getInstance().putString("login_name", "");
            AppPreferences.getInstance().putString("login_head", "");
            AppPreferences.getInstance().putString("login_last_phone_cc", "");
            AppPreferences.getInstance().putBoolean("login_closed_account", true);
            AppPreferences.getInstance().setCurDeviceRegistered(true);
            showToastRes(R.string.me_delete_account_success);
        }
    }

    /**
     * Reached when the bind flow returns result type 21. Unlike the other dialogs it is shown on
     * getActivity() rather than the root activity, and its colours come from getContext().
     * Progress of the request started here comes back through onAccountAction.
     */
    public void showDeleteAccountDialog() {
        new AlertDialogBuilder.Builder().setMessage(getString(R.string.delete_account_dialog))
                .setSubButtonText(getString(R.string.logout))
                .setMainButtonText(getString(com.talriza.chat.net.R.string.no))
                .setSubButtonBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                .setSubButtonTextColor(getContext().getResources().getColor(com.talriza.chat.net.R.color.cl32))
                .setMainButtonBackground(com.talriza.chat.net.R.drawable.libui_main_btn_selector)
                .setMainButtonTextColor(getContext().getResources().getColor(com.talriza.chat.net.R.color.cl38))
                .setListener(new DialogListener() {
                    @Override
                    public void onPositive() {
                        cacheViewModel.startRequest();
                    }

                    @Override
                    public void onNegative() {

                    }
                }).build().showDialog(getActivity(), "delete_account_dialog");
    }

    public void onEventMainThread(PauseFlag pauseFlag) {
        // Null events and unpaused flags are ignored; a paused flag finishes the host activity.
        if (pauseFlag != null && pauseFlag.isPaused()) {
            getActivity().finish();
        }
    }

    /**
     * Toggled only by onAccountAction while the account request is running or has finished.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Adds the child page on top of the settings container rather than replacing it, and keeps a
     * back-stack entry so back returns here. commitAllowingStateLoss lets the commit go through
     * even after state was saved, instead of throwing.
     */
    private void startFragment(BaseSwipeBackFragment fragment) {
        getChildFragmentManager().beginTransaction()
                .add(R.id.settings_fragment_container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

}
