/*
 * Lets the user choose a new password after account verification. It reads the LoginPwdInfo given
 * to newInstance, checks the typed password and passes the encrypted form to an activity-scoped
 * ResetPwdViewModel. The view model is fetched in onActivityCreated, so back and submit clicks do
 * nothing before then. Messages from the view model come back as the input's error text.
 */
package app.resetpwd;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.talriza.chat.R;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.me.login.common.bean.LoginPwdInfo;
import com.talriza.chat.me.login.common.widget.PhonePwdUI;
import com.talriza.chat.utils.AnimUtils;

import java.io.Serializable;

import app.base2.ViewModelFactory;

public class ResetPwdFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private static final String KEY_INFO = "KEY_INFO";

    private View submitButton;
    private PhonePwdUI pwdInput;
    private TextView errorText;

    /**
     * Stays null when the arguments are missing or hold another type; the page then counts as a
     * phone reset.
     */
    private LoginPwdInfo loginInfo;

    private ResetPwdViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Serializable s = getArguments().getSerializable(KEY_INFO);
            if (s instanceof LoginPwdInfo) {
                loginInfo = (LoginPwdInfo) s;
            }
        }
    }

    public static ResetPwdFragment newInstance(LoginPwdInfo info) {
        ResetPwdFragment fragment = new ResetPwdFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_pwd, container, false);
        View back = view.findViewById(R.id.image_back);
        submitButton = view.findViewById(R.id.btn_submit);
        pwdInput = view.findViewById(R.id.perv_pwd);
        errorText = view.findViewById(R.id.error_info);
        submitButton.setOnClickListener(this);
        back.setOnClickListener(this);
        // Every keystroke re-runs the button and error-label updates through onTextChanged.
        pwdInput.addTextChangedListener(this);
        pwdInput.setHint(getString(R.string.me_input_new_pwd));
        pwdInput.requestEditFocus();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back: {
                if (viewModel != null) viewModel.goBack();
                break;
            }
            case R.id.btn_submit: {
                if (viewModel != null) {
                    // Checks the plain, unencrypted length: 6 to 18 characters pass, so 5 or 19
                    // characters show a toast instead. A passing entry plays the click animation
                    // and then runs submitPassword.
                    if (getPassword(false).length() >= 6 && getPassword(false).length() <= 18) {
                        AnimUtils.animateClick(v, getLifecycle(), this::submitPassword);
                    } else {
                        showToastRes(R.string.me_pwd_less);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        updateButtonState();
        updateErrorVisibility();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void updateErrorVisibility() {
        if (pwdInput.isShowError())
            errorText.setVisibility(View.INVISIBLE);
        else
            errorText.setVisibility(View.VISIBLE);
    }

    private void updateButtonState() {
        String pwd = getPassword(false);
        // The button is enabled for any non-empty entry; the length and rule checks wait until it
        // is clicked.
        submitButton.setEnabled(pwd != null && pwd.length() > 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewModelFactory factory = new ViewModelFactory(activity.getApplication());
            // Scoped to the activity, so owners that use the activity as their store share this
            // instance and its LiveData. The factory supplies the Application that the constructor
            // needs.
            viewModel = new ViewModelProvider(activity, factory).get(ResetPwdViewModel.class);
            viewModel.getMessage().observe(this, s -> showError(s));
        }
    }

    private void showError(String message) {
        if (pwdInput != null) pwdInput.setError(message);
        updateErrorVisibility();
    }

    private void submitPassword(View view, Animator animator) {
        // The rule check runs on the plain text; only the encrypted form from getPassword(true) is
        // sent.
        if (PhonePwdUI.isRuleOk(getPassword(false))) {
            viewModel.resetPassword(loginInfo, getPassword(true));
        } else {
            showError(getResources().getString(R.string.me_login_reset_pwd_str));
        }
    }

    private String getPassword(boolean encrypt) {
        // Before the view exists this returns an empty string instead of failing.
        return pwdInput == null ? "" : pwdInput.getPwd(encrypt);
    }

    /**
     * An account counts as email only when loginInfo has a non-empty email. Every other case,
     * including a null loginInfo, counts as phone: ResetPwdFragment_PHONE with page id 47, against
     * ResetPwdFragment_EMAIL with 60.
     */
    private boolean isEmailAccount() {
        return loginInfo != null && !TextUtils.isEmpty(loginInfo.email);
    }

    @Override
    public String getClsName() {
        if (isEmailAccount()) {
            return "ResetPwdFragment_EMAIL";
        } else {
            return "ResetPwdFragment_PHONE";
        }
    }

    @Override
    public int getPageId() {
        if (isEmailAccount()) {
            return 60;
        } else {
            return 47;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
    }
}
