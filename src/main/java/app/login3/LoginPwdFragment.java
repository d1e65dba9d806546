/*
 * Runs the password step of login, sending the typed password to the `LoginPwdViewModel` and
 * showing what that model publishes back. The submit button is re-enabled or disabled on each text
 * change, using `PhonePwdUI.checkPwd`. The view model's message and prefilled-password LiveData
 * are pushed into the input widget. When `LoginLauncher` reports an existing login, a confirm
 * dialog runs before the login call. Back, forgot-password and submit clicks go through a
 * repeat-click guard, and all three hand their work to the view model.
 */
package app.login3;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.talriza.chat.R;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.login.common.widget.PhonePwdUI;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.ConfirmDialog;

import app.base2.ViewModelFactory;
import app.util2.AndroidUtils;
import login.LoginLauncher;

public class LoginPwdFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    /**
     * Enabled only while the current input passes `PhonePwdUI.checkPwd`; it keeps its layout state
     * until the first text change.
     */
    private View submitButton;
    private PhonePwdUI pwdInput;

    /**
     * Scoped to the activity, so this fragment gets the same instance as any other component that
     * asks the activity's `ViewModelProvider` for `LoginPwdViewModel`.
     */
    private LoginPwdViewModel viewModel;

    /**
     * Registers this fragment as the input's text watcher, so every edit re-runs
     * `updateSubmitState`.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_fragment_pwd, container, false);

        pwdInput = root.findViewById(R.id.pwd_input);
        pwdInput.addTextChangedListener(this);
        pwdInput.setHint(getString(R.string.login_pwd_hint));
        pwdInput.requestEditFocus();

        submitButton = root.findViewById(R.id.login_next_tx);

        submitButton.setOnClickListener(this);
        root.findViewById(R.id.login_forgot_tx).setOnClickListener(this);
        root.findViewById(R.id.pwd_back).setOnClickListener(this);
        return root;
    }

    /**
     * Observers use the view lifecycle owner, so updates stop when the view is destroyed, even if
     * the fragment lives on; if no activity is attached, no view model is obtained.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewModelProvider.Factory factory = new ViewModelFactory(activity.getApplication());
        viewModel = new ViewModelProvider(activity, factory).get(LoginPwdViewModel.class);
        viewModel.getMessage().observe(getViewLifecycleOwner(), this::showPwdError);
        viewModel.getPwdLiveData().observe(getViewLifecycleOwner(), this::setPwdText);
    }

    /**
     * Null check covers LiveData delivery before the input view exists.
     */
    private void showPwdError(String errorMsg) {
        if (pwdInput != null) {
            pwdInput.setError(errorMsg);
        }
    }

    private void setPwdText(String pwd) {
        if (pwdInput != null) {
            pwdInput.setPwd(pwd);
        }
    }

    /**
     * Clicks that `AndroidUtils.isRepeatedClick` flags within its 1000L window are dropped. Forgot
     * and submit run their action from the click-animation callback, tied to this fragment's
     * lifecycle; back calls `postSuccess` directly.
     */
    @Override
    public void onClick(View v) {
        if (AndroidUtils.isRepeatedClick(v, 1000L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.pwd_back:
                viewModel.postSuccess();
                break;
            case R.id.login_forgot_tx:
                AnimUtils.playClickAnim(v, getLifecycle(), this::onForgotClicked);
                break;
            case R.id.login_next_tx:
                AnimUtils.playClickAnim(v, getLifecycle(), this::onNextClicked);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Validation reads the input with `getPwd(false)`, while the login calls pass `true`; the flag
     * goes straight to `PhonePwdUI.getPwd`.
     */
    private void updateSubmitState() {
        String pwd = getPwd(false);
        submitButton.setEnabled(PhonePwdUI.checkPwd(pwd));
    }

    /**
     * Asks the view model to re-post the stored login info, then reports statistics event 100092.
     */
    private void onForgotClicked(View view, Animator animator) {
        viewModel.publishPwdInfo();
        StatisticsManager.reportSimpleLaunch(100092);
    }

    /**
     * Only calls `login` directly when no user is logged in; otherwise the dialog decides.
     */
    private void onNextClicked(View view, Animator animator) {
        if (LoginLauncher.isLoggedIn()) {
            showConfirmDialog();
        } else {
            viewModel.login(getPwd(true));
        }
    }

    /**
     * The left button (sure) reports item "0" and logs in; the right button (cancel) reports "1"
     * and calls `onError(-1, "")`, which resets the model's status and posts a result with code
     * -1. Event 100263 is reported each time the dialog is shown.
     */
    private void showConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.showWithResId(getContext(), R.string.base_hint, R.string.login_replaced, R.string.base_btn_sure, R.string.base_btn_cancel, 2, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onLeft() {
                StatisticsManager.reportItemType(100264, "0");
                viewModel.login(getPwd(true));
            }

            @Override
            public void onRight() {
                StatisticsManager.reportItemType(100264, "1");
                viewModel.onError(-1, "");
            }
        });
        dialog.setLeftAsDefault(false).show();

        StatisticsManager.reportSimpleLaunch(100263);
    }


    /**
     * Returns an empty string before the view is created, so callers never get null from here.
     */
    private String getPwd(boolean isPwd) {
        if (pwdInput == null) {
            return "";
        }
        return pwdInput.getPwd(isPwd);
    }

    public static Fragment newInstance() {
        return new LoginPwdFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Page-view tracking is turned off for this fragment.
     */
    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    public String getClsName() {
        return "LoginPwdFragment";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
