/*
 * Shows the privacy settings page, with three switches and a link to the permissions screen,
 * backed by PrivacyViewModel. On creation a loading dialog is shown and the config is requested.
 * The views are bound only when the loading LiveData emits, and that same callback dismisses the
 * dialog. Toggling the message or friend switch sends the inverted value to the view model when
 * the network is up; when it is not, the switch is reverted and a toast is shown. The view model's
 * LiveData then updates the cached state, the stored preference and the switch, while the third
 * switch only writes a local preference.
 */
package com.talriza.chat.me.setting.settings.privacy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.tn.lib.view.SwitchButton;
import com.talriza.chat.R;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener;
import com.talriza.chat.friend.contact.provider.FriendContactProvider;
import com.talriza.chat.friend.contact.provider.IFriendContactProvider;
import com.talriza.chat.me.setting.settings.PermissionActivity;
import com.talriza.chat.utils.AppPreferences;

import app.util2.AndroidUtils;

import app.base.page.LoadingDialog;

public class PrivacyFragment extends BaseSwipeBackFragment {

    private SwitchButton privacySwitch;
    private PrivacyViewModel viewModel;
    private SwitchButton friendSwitch;
    private Dialog loadingDialog;

    /**
     * These hold the last confirmed states. The toggle handlers compare against them, so a toggle
     * that matches the cached state, such as one caused by this code's own setChecked(), is
     * ignored.
     */
    boolean privacySwitchChecked = false;
    boolean friendSwitchChecked = false;
    IFriendContactProvider contactProvider = FriendContactProvider.Companion.getInstance();

    private void initViewModel() {
        // The dialog is dismissed in onLoadingFinished(), which also binds the views for the first
        // time.
        loadingDialog = LoadingDialog.LoadingDialogFactory.createAndShow(requireContext());

        viewModel = new ViewModelProvider(this).get(PrivacyViewModel.class);
        viewModel.getStrangerSendLiveData().observe(getViewLifecycleOwner(), this::applyPrivacyState);
        viewModel.getRecommendToFriendLiveData().observe(getViewLifecycleOwner(), this::handleFriendSwitchResult);
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), this::onLoadingFinished);
        viewModel.loadPrivacyConfig();
    }

    private void initViews(View rootView) {
        //===私信
        privacySwitch = rootView.findViewById(R.id.privacy_switch);
        // The switch starts from the stored preference, before the server config is applied.
        privacySwitchChecked = AppPreferences.getInstance().isAllowSendMessage();
        privacySwitch.setChecked(privacySwitchChecked);
        privacySwitch.setOnCheckedChangeListener(this::onPrivacySwitchToggled);

        //===同步联系人
        friendSwitchChecked = contactProvider.isContactPermissionGranted();
        friendSwitch = rootView.findViewById(R.id.friend_switch);
        friendSwitch.setChecked(contactProvider.isContactPermissionGranted());
        friendSwitch.setOnCheckedChangeListener(this::onFriendSwitchToggled);

        //===权限
        rootView.findViewById(R.id.permission_view).setOnClickListener(new ThrottledClickListener(getLifecycle(), 1500) {
            @Override
            protected void onThrottledClick(View v) {
                startActivity(new Intent(requireContext(), PermissionActivity.class));
            }
        });

        //===帐号选项
        final SwitchButton optionSwitch = rootView.findViewById(R.id.config_switch);
        optionSwitch.setChecked(AppPreferences.getInstance().isPersonalizedRecommendations());
        // This switch is local only, with no view model call and no network check.
        optionSwitch.setOnCheckedChangeListener(PrivacyFragment::onOptionSwitchToggled);
    }

    private void applyPrivacyState(Boolean allowSendMsg) {
        // The switch and the stored preference hold the inverse of the emitted value, so an
        // emitted true leaves the switch off.
        privacySwitchChecked = !allowSendMsg;
        AppPreferences.getInstance().setAllowSendMessage(privacySwitchChecked);
        if (privacySwitch != null) {
            privacySwitch.setChecked(privacySwitchChecked);
        }
    }

    private void handleFriendSwitchResult(Boolean recommend) {
        IFriendContactProvider provider = FriendContactProvider.Companion.getInstance();
        // Reports before updating the cache, so the arguments compare the old state with the
        // result. Old off and result on gives "3" and "1"; old off and result off gives "3" and
        // "-1".
        provider.reportContactClick(!friendSwitchChecked ? "3" : "4",
                friendSwitchChecked == recommend ? "-1" : "1",
                getPageId()
        );

        friendSwitchChecked = recommend;
        contactProvider.setContactSwitch(recommend);
        if (friendSwitch != null) {
            friendSwitch.setChecked(recommend);
        }
    }

    private void onLoadingFinished(Boolean isLoading) {
        View rootView = getView();
        if (rootView == null) return;

        // The emitted value itself is ignored, and any emission binds the views again, re-reading
        // the preferences and re-attaching the listeners.
        initViews(rootView);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void onPrivacySwitchToggled(SwitchButton buttonView, boolean isCheck) {
        // The cache changes only when the view model's LiveData answers, not here.
        if (privacySwitchChecked == isCheck) return;
        if (AndroidUtils.isNetworkAvailable()) {
            viewModel.updateAllowStrangerSend(!isCheck);
        } else {
            privacySwitch.setChecked(privacySwitchChecked);
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    private void onFriendSwitchToggled(SwitchButton buttonView, boolean isCheck) {
        if (friendSwitchChecked == isCheck) return;
        if (!AndroidUtils.isNetworkAvailable()) {
            friendSwitch.setChecked(friendSwitchChecked);
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
            IFriendContactProvider provider = FriendContactProvider.Companion.getInstance();
            // An offline attempt is still reported, with "-1" as the result: "3" when the user
            // tried to turn the switch on and "4" for off.
            provider.reportContactClick(isCheck ? "3" : "4",
                    "-1",
                    getPageId()
            );
            return;
        }
        // The server takes is_block, the inverse of the switch state.
        viewModel.updateRecommendToFriend(!isCheck);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);
        // When the reported screen width is below 720, the two titles shrink to text size 11.
        if (AndroidUtils.getScreenWidth(requireContext()) < 720) {
            ((TextView) rootView.findViewById(R.id.no_privacy_mode_title)).setTextSize(11);
            ((TextView) rootView.findViewById(R.id.vbc_title)).setTextSize(11);
        }
        initViewModel();
        return attachToSwipeBack(rootView);
    }

    private static void onOptionSwitchToggled(SwitchButton buttonView, boolean isCheck) {
        AppPreferences.getInstance().setPersonalizedRecommendations(isCheck);
    }

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getClsName() {
        return "PrivacyFragment";
    }

    @Override
    public int getPageId() {
        return 98;
    }
}
