/*
 * Collects a new password and hands it to an activity-scoped ResetPasswordViewModel. onCreate
 * reads the launch arguments and splits them by launch type: type 7 keeps the token and the
 * e-mail, and any other type keeps the phone, the token and the country. The view wires the next
 * and back buttons and a text watcher that enables next only while the field is non-empty. The
 * view model is fetched in onActivityCreated. A tap on next runs a click animation, checks the
 * plain password against PhonePwdUI's rule, then sends the encoded password through the reset call
 * chosen by launch type.
 */
package app.login.resetpwd;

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
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.me.login.common.widget.PhonePwdUI;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.utils.AnimUtils;

import java.io.Serializable;

import app.base2.ViewModelFactory;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener,
        TextWatcher {

    private View nextButton;

    private PhonePwdUI pwdInput;

    private TextView errorView;

    private Country country;

    private String phone;

    private ResetPasswordViewModel viewModel;

    private String smsToken;

    private int signUpType;

    private String email;

    /**
     * Every key is written even when its value is null; onCreate decides which ones it reads back, based
     * on the launch type.
     */
    public static ResetPasswordFragment newInstance(String phone, String smsToken , Country country, String email,int signUpType) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_country", country);
        bundle.putString("key_phone", phone);
        bundle.putString("key_sms_token", smsToken);
        bundle.putString("key_email", email);
        bundle.putInt("SIGN_UP_LAUNCH_TYPE",signUpType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a missing launch type takes the phone
            // branch.
            signUpType = bundle.getInt("SIGN_UP_LAUNCH_TYPE");
            // Launch type 7 resets through an e-mail address instead of a phone number
            if (signUpType == 7){
                smsToken = bundle.getString("key_sms_token");
                email = bundle.getString("key_email");
            }else {
                phone = bundle.getString("key_phone");
                smsToken = bundle.getString("key_sms_token");
                Serializable s = bundle.getSerializable("key_country");
                // country stays null unless the stored value is a Country, which includes the case
                // where null was written under the key.
                if (s instanceof Country) {
                    country = (Country) s;
                }
            }
        }
    }

    public ResetPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.login_reset_pas, container, false);
        View back = v.findViewById(R.id.login_input_back);
        nextButton = v.findViewById(R.id.next_button);
        pwdInput = v.findViewById(R.id.pwd_input);
        errorView = v.findViewById(R.id.cp_error);

        nextButton.setOnClickListener(this);
        back.setOnClickListener(this);
        pwdInput.addTextChangedListener(this);
        pwdInput.requestEditFocus();

        return v;
    }

    /**
     * The button is enabled exactly when the unencoded password is non-empty; with no input view,
     * getPwd returns an empty string and the button is disabled.
     */
    private void updateNextButton() {
        boolean enable = !TextUtils.isEmpty(getPwd(false));
        nextButton.setEnabled(enable);
    }

    private void showError(String error) {
        if (pwdInput != null) {
            pwdInput.setError(error);
        }
    }

    /**
     * encode picks which form PhonePwdUI returns: false for the checks in this class, true for the
     * value sent to the view model.
     */
    private String getPwd(boolean encode) {
        return pwdInput == null ? "" : pwdInput.getPwd(encode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are dropped while viewModel is null, which holds until onActivityCreated finds a host activity.
        if (id == R.id.next_button) {
            if (viewModel != null) {
                AnimUtils.animateClick(
                        v, getLifecycle(), this::onNextClicked);
            }
        } else if (id == R.id.login_input_back) {
            if (viewModel != null) {
                // Back does not navigate from here; it only calls the view model's postSuccess.
                viewModel.postSuccess();
            }
        }
    }

    private void onNextClicked(View v, Animator anim) {
        String pwd = getPwd(false);
        // A rule failure shows the login_rule text on the input and sends nothing.
        if (!PhonePwdUI.isRuleOk(pwd)) {
            showError(getResources().getString(R.string.login_rule));
        } else {
            // Type 7 calls resetByPhone with the e-mail, which starts the e-mail reset request;
            // other types call resetByEmail, which posts the phone reset request on a background
            // executor.
            if (signUpType == 7){
                viewModel.resetByPhone(getPwd(true),smsToken,email,signUpType);
            }else {
                viewModel.resetByEmail(getPwd(true),smsToken,signUpType);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start,
            int before, int count) {
        // Re-evaluated on every keystroke, so deleting the last character disables next at once.
        updateNextButton();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no host activity, no view model is created and viewModel stays null.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewModelFactory viewModelFactory =
                    new ViewModelFactory(VshowApplication.getInstance());
            // Scoped to the activity, so other fragments of the same activity that ask for
            // ResetPasswordViewModel get this same instance and its result LiveData.
            viewModel = new ViewModelProvider(
                      activity, viewModelFactory).get(
                    ResetPasswordViewModel.class);
        }
    }

    @Override
    public int getPageId() {
        return 63;
    }

    @Override
    public String getClsName() {
        return "ResetPwdFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
