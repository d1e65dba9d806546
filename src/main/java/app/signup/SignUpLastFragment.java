/*
 * Last sign-up step, where the user sets a password. The fragment is created either for an email
 * or for a phone with a country, and both carry an SMS token in the arguments. Next checks the
 * password's length and rule, then sends email sign-ups to ProfileViewModel.login and phone
 * sign-ups to RegisterViewModel.submit. Both activity-scoped view models feed their messages into
 * showError. Typing re-evaluates the Next button and the summary text's visibility. Focusing the
 * password field asks the phone view model to post its ready state.
 */
package app.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.base2.ViewModelFactory;
import login3.CountryPhoneInfo;
import app.login7.ProfileViewModel;

import com.talriza.chat.R;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.login.common.widget.PhonePwdUI;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import java.io.Serializable;

public class SignUpLastFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * A non-empty email selects the email flow. Otherwise phone and country describe the phone
     * flow.
     */
    private String email, phone, smsToken;
    private Country country;
    private EditText inputView;
    private PhonePwdUI pwdView;
    private View nextButton;
    private TextView errorView, hintView;
    private ProfileViewModel emailViewModel;
    private RegisterViewModel phoneViewModel;


    @Override
    public String getClsName() {
        return "SignUpLastFragment";
    }

    @Override
    public int getPageId() {
        return 44;
    }

    public static Fragment newPhoneInstance(String phone, Country country, String smsToken) {

        Bundle args = new Bundle();
        // No email key is stored, so email stays null and onClick takes the phone branch.
        Fragment fragment = new SignUpLastFragment();
        args.putString("arg_param_phone", phone);
        args.putSerializable("arg_param_country", country);
        args.putString("arg_param_sms_token", smsToken);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newEmailInstance(String email, String smsToken) {
        Bundle args = new Bundle();
        Fragment fragment = new SignUpLastFragment();
        args.putString("arg_param_email", email);
        // Only email and token are stored, so phone and country stay null.
        args.putString("arg_param_sms_token", smsToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString("arg_param_email");
            phone = getArguments().getString("arg_param_phone");
            smsToken = getArguments().getString("arg_param_sms_token");
            Serializable serializable = getArguments().getSerializable("arg_param_country");
            // instanceof rejects a missing or foreign value, leaving country null.
            if (serializable instanceof Country) {
                country = (Country) serializable;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signuplast, container, false);
        pwdView = root.findViewById(R.id.login_input_password);
        errorView = root.findViewById(R.id.tv_password_error);
        // Only the phone flow replaces the summary text. The email flow keeps the layout's own
        // text.
        if (TextUtils.isEmpty(email)) {
            errorView.setText(R.string.txt_password_summary);
        }
        pwdView.addTextChangedListener(this);
        pwdView.setOnFocusChangeListener(this);
        nextButton = root.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        root.findViewById(R.id.btn_back).setOnClickListener(this);
        hintView = root.findViewById(R.id.login_hint);
        // Posting defers the focus request until the view has been attached and laid out.
        pwdView.post(this::requestPwdFocus);
        return root;

    }


    private void showError(String error) {
        if (pwdView != null) {
            pwdView.setError(error);
        }
        if (errorView != null) {
            // The visibility is inverted: the summary shows when the error is empty and hides
            // while an error is set. For example, showError(null) makes it VISIBLE.
            int visibility = TextUtils.isEmpty(error) ? View.VISIBLE : View.GONE;
            errorView.setVisibility(visibility);
        }

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            emailViewModel = new ViewModelProvider(activity, new ViewModelFactory(activity.getApplication()))
                    .get(ProfileViewModel.class);
            // Both view models come from the activity's store, so they are the instances other
            // fragments of this activity use.
            phoneViewModel= new ViewModelProvider(activity,new ViewModelFactory(activity.getApplication())).get(RegisterViewModel.class);
            emailViewModel.getMessage().observe(getViewLifecycleOwner(), this::showError);
            phoneViewModel.getMessage().observe(getViewLifecycleOwner(), this::showError);
        }
        pwdView.showPwd();
        // Email takes precedence. The phone hint needs both phone and country, and otherwise the
        // hint text is left unchanged.
        if (!TextUtils.isEmpty(email)) {
            hintView.setText(getString(R.string.msg_sign_up_hint_last, email));
        } else if (!TextUtils.isEmpty(phone) && country != null) {
            hintView.setText(getString(R.string.msg_sign_up_hint_last_phone, country.getCodeAndAdd(), phone));
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Lengths from 6 to 18 pass. For example, 5 or 19 characters show a toast, while 6
                // or 18 go on to the rule check.
                if (getPassword(false).length() < 6 || getPassword(false).length() > 18) {
                    showToastRes(R.string.toast_pwd_error);
                } else if (!PhonePwdUI.isRuleOk(getPassword(false))) {
                    showError(getResources().getString(R.string.msg_pwd_invalid));

                } else {
                    // The email branch needs both an email and its view model. Otherwise the phone
                    // branch runs if its view model exists, and nothing is sent when neither does.
                    if (!TextUtils.isEmpty(email) && emailViewModel != null) {
                        StatisticsManager.reportItemType(100110,"email");
                        emailViewModel.login(email, smsToken, getPassword(true));
                    } else if(phoneViewModel!=null){
                        StatisticsManager.reportItemType(100110,"phone");
                        CountryPhoneInfo info = new CountryPhoneInfo(getInputText(), getPassword(true));
                        // The SMS token travels in displayName, which RegisterViewModel passes as
                        // the third argument to AccountRepository.registerByPhone.
                        info.displayName = smsToken;
                        // submit marks the info as pending and registers on a background thread.
                        phoneViewModel.submit(info);
                    }
                }
                break;
            case R.id.btn_back:
                emailViewModel.postSuccess();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reacts only when the inner edit view of pwdView gains focus, not to other views sharing
        // this listener.
        if (hasFocus && phoneViewModel != null && pwdView != null && v == pwdView.getEditView()) {
            phoneViewModel.postReadyState();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateNextEnabled();
        updateErrorVisibility();
    }

    private void updateNextEnabled() {
        // Next is enabled by checkPwd alone. onClick still re-checks length and rule before
        // sending.
        boolean rule = PhonePwdUI.checkPwd(pwdView.getPwd(false));
        nextButton.setEnabled(rule);
    }

    private void updateErrorVisibility() {
        // The summary hides while pwdView reports a shown error, which keeps the two texts from
        // appearing together.
        if (pwdView.isShowError()) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private String getInputText() {
        // Gives an empty string when no input view is set.
        return inputView == null ? "" : inputView.getText().toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private String getPassword(boolean sa) {
        // Without a password view this returns "", which fails the length check in onClick.
        return pwdView == null ? "" : pwdView.getPwd(sa);
    }

    private void requestPwdFocus() {
        pwdView.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
