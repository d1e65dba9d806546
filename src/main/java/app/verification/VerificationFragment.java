/*
 * Screen where the user enters a code sent by SMS or email and submits it. Arguments from
 * newInstance fill a PhoneLoginInfo in onCreate, which also registers a receiver for retrieved SMS
 * messages. onActivityCreated then observes VerificationViewModel2 for code-button, countdown,
 * send, reset and loading updates, fetches the activity-scoped VerificationViewModel and starts
 * the SMS Retriever. A code typed in or pulled from an incoming SMS is written into
 * verificationInfo and passed to VerificationViewModel.submitRequest, and onDestroy unregisters
 * the receiver and removes the observers added earlier.
 */
package app.verification;

import android.animation.Animator;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.login.common.widget.VerificationCodeUI;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.verification.receiver.MySMSBroadcastReceiver;
import com.talriza.chat.utils.AnimUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.login4.PhoneRegion;

import app.base2.ViewModelFactory;

import login3.OneTimeEvent;
import login3.PhoneLoginInfo;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import app.util2.AndroidUtils;

public class VerificationFragment extends BaseFragment implements TextWatcher, View.OnClickListener, MySMSBroadcastReceiver.SmsListener {
    private int launchType;

    private TextView tipView;
    private VerificationCodeUI codeInput;
    private View submitButton;

    private PhoneLoginInfo verificationInfo;

    public VerificationFragment() {

    }

    Task<Void> smsTask;

    private VerificationViewModel2 authViewModel;
    private VerificationViewModel verificationViewModel;
    private MySMSBroadcastReceiver smsReceiver;

    /**
     * launchType later chooses both the page id and the scene type sent with requests; see
     * getPageId and getSceneType.
     */
    public static VerificationFragment newInstance(int launchType, PhoneLoginInfo phoneLoginInfo) {
        VerificationFragment fragment = new VerificationFragment();
        Bundle args = new Bundle();
        // countryName is stored under the PHONE key and verifyCode under SMS_TOKEN. onCreate reads
        // them back into the same fields, so keys and fields must stay paired.
        args.putInt("ARG_PARAM_LAUNCH_TYPE", launchType);
        args.putString("ARG_PARAM_LAUNCH_PHONE", phoneLoginInfo.countryName);
        args.putSerializable("ARG_PARAM_LAUNCH_COUNTRY", phoneLoginInfo.country);
        args.putString("ARG_PARAM_LAUNCH_SMS_TOKEN", phoneLoginInfo.verifyCode);
        args.putString("ARG_PARAM_LAUNCH_EMAIL", phoneLoginInfo.requestId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("ARG_PARAM_LAUNCH_TYPE");
            verificationInfo = new PhoneLoginInfo();
            verificationInfo.requestId = getArguments().getString("ARG_PARAM_LAUNCH_EMAIL");
            verificationInfo.countryName = getArguments().getString("ARG_PARAM_LAUNCH_PHONE");
            Serializable serializable = getArguments().getSerializable("ARG_PARAM_LAUNCH_COUNTRY");
            // The country is taken only when the stored value is a Country; otherwise
            // verificationInfo.country keeps whatever the PhoneLoginInfo constructor gave it.
            if (serializable instanceof Country) {
                verificationInfo.country = (Country) serializable;
            }
            verificationInfo.verifyCode = getArguments().getString("ARG_PARAM_LAUNCH_SMS_TOKEN");
            // The receiver is registered only when arguments exist. onDestroy unregisters only
            // when smsReceiver is non-null, which keeps the two balanced.
            IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            smsReceiver = new MySMSBroadcastReceiver();
            // Without arguments no receiver is registered, so codes from SMS are never filled in
            // automatically on that path.
            getActivity().registerReceiver(smsReceiver, intentFilter);
            smsReceiver.setListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_fragment, container, false);

        codeInput = view.findViewById(R.id.co_code_input);
        tipView = view.findViewById(R.id.tip_view);

        submitButton = view.findViewById(R.id.btn_submit);
        View backView = view.findViewById(R.id.btn_back);

        codeInput.addTextChangedListener(this);
        submitButton.setOnClickListener(this);
        backView.setOnClickListener(this);

        String phone = "";
        String cc = "";
        String uri = "";
        // A non-empty requestId marks the email flow and the tip shows it; otherwise the tip shows
        // "+" with the dial code and the number held in countryName, e.g. "+1" and "5550100".
        if (!TextUtils.isEmpty(verificationInfo == null ? "" : verificationInfo.requestId)) {
            uri = getString(R.string.code_tip_mail_code, verificationInfo == null ? "" : verificationInfo.requestId);
        } else {
            phone = verificationInfo == null ? "" : verificationInfo.countryName;
            cc = verificationInfo == null ? "" : verificationInfo.getDialCode();
            uri = getString(R.string.code_tip, "+" + cc, phone);
        }
        tipView.setText(uri);

        codeInput.requestEditFocus();
        return view;
    }


    @Override
    public int getPageId() {
        // Maps launch types to page ids: 0 gives 58; 1, 2 and 6 give 62; 4, 5 and 7 give 70; 3 and
        // any other value fall back to the base class.
        switch (launchType) {
            case 0:
                return 58;
            case 2:
            case 1:
                return 62;
            case 6:
                return 62;
            case 7:
            case 4:
            case 5:
                return 70;
            default:
                return super.getPageId();
        }
    }

    @Override
    public String getClsName() {
        return "VerificationCodeFragment";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // authViewModel comes from getInstance rather than a provider. onDestroy passes each
        // observer registered here to removeObserver, so the two lists must match.
        authViewModel = VerificationViewModel2.getInstance();
        authViewModel.getCodeButtonState().observe(getViewLifecycleOwner(), codeButtonObserver);
        authViewModel.getCountDownState().observe(getViewLifecycleOwner(), countdownObserver);
        authViewModel.getSendCodeEvent().observe(getViewLifecycleOwner(), resultObserver);
        authViewModel.getResetInputEvent().observe(getViewLifecycleOwner(), resetObserver);
        authViewModel.getLoadingState().observe(getViewLifecycleOwner(), loadingObserver);
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            // Scoped to the activity, so this instance outlives the fragment and is shared with
            // anything else that asks the activity's provider for it. It stays null when no
            // activity is attached, and submit and back then do nothing.
            verificationViewModel = new ViewModelProvider(fragmentActivity, new ViewModelFactory(VshowApplication.getInstance())).get(VerificationViewModel.class);
        }
        // Both calls rely on the view and activity existing, which holds once onActivityCreated
        // runs.
        codeInput.initSend();
        startSmsRetriever();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null && getActivity() != null) {
            smsReceiver.setListener(null);
            getActivity().unregisterReceiver(smsReceiver);
        }
        if (authViewModel != null) {
            authViewModel.getCodeButtonState().removeObserver(codeButtonObserver);
            authViewModel.getCountDownState().removeObserver(countdownObserver);
            authViewModel.getSendCodeEvent().removeObserver(resultObserver);
            authViewModel.getResetInputEvent().removeObserver(resetObserver);
            authViewModel.getLoadingState().removeObserver(loadingObserver);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke re-checks whether submit should be enabled.
        updateSubmitButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // isRepeatedClick with a 1500 ms window filters rapid repeat taps so one code is not
            // submitted twice in a row.
            if (AndroidUtils.isRepeatedClick(v, 1500L)) {
                return;
            }
            StatisticsManager.reportItemIdEvent(100252, "0");
            // Submission waits for the click animation to end, then onSubmitAnimationEnd calls
            // submitCode. The event is reported with "0" here and with "1" after an SMS-driven
            // submit.
            AnimUtils.playClickAnimation(v, getLifecycle(), this::onSubmitAnimationEnd);
        } else if (v.getId() == R.id.btn_back) {
            if (verificationViewModel != null) {
                // Back is reported through postSuccess on the activity-scoped view model rather
                // than closing the fragment here.
                verificationViewModel.postSuccess();
            }
        }
    }

    private void onSubmitAnimationEnd(View v, Animator animation) {
        submitCode();
    }

    private void submitCode() {
        if (verificationViewModel != null) {
            // sessionToken carries the entered code and checkStatus the scene type.
            // verificationInfo must be non-null here, which holds only when arguments were
            // supplied.
            verificationInfo.sessionToken = codeInput.getInputCode();
            verificationInfo.checkStatus = getSceneType();
            verificationViewModel.submitRequest(verificationInfo);

        }
    }

    private void updateSubmitButton() {
        String code = codeInput.getInputCode();
        // Any non-empty input enables submit; the length is not checked against an expected code
        // size.
        boolean isValid = code != null && code.length() > 0;
        submitButton.setEnabled(isValid);
    }

    private void sendCodeRequest() {
        String countryName = verificationInfo == null ? "" : verificationInfo.countryName;
        Country country = verificationInfo == null ? null : verificationInfo.country;
        int scene = getSceneType();
        // The scene tells which flow the code is requested for; requestId rides along in
        // verifyCode so updateCountDown can match email flows later.
        PhoneRegion region = new PhoneRegion(countryName, country, scene);
        region.verifyCode = verificationInfo == null ? null : verificationInfo.requestId;
        authViewModel.requestCode(region);
    }

    /**
     * 获取验证码
     */
    private void onVerifyResult(OneTimeEvent<Object> event) {
        // Returns when there is no event or consume() gives null, so an event that was already
        // handled is not acted on again.
        if (event == null || event.consume() == null) {
            return;
        }
        sendCodeRequest();
    }

    /**
     * 重置验证码
     */
    private void onResetResult(OneTimeEvent<Object> event) {
        if (event == null || event.consume() == null) {
            return;
        }
        codeInput.resetInput();
    }

    public void startSmsRetriever() {
        // Starts listening for a matching SMS; the result arrives through the receiver registered
        // in onCreate.
        smsTask = SmsRetriever.getClient(getActivity()).startSmsRetriever();
    }

    @Override
    public void onSmsError(String s) {
        // Only a non-empty error message drops the task reference.
        if (!TextUtils.isEmpty(s)) {
            smsTask = null;
        }
    }

    @Override
    public void onSmsReceived(String code) {
        if (!TextUtils.isEmpty(code)) {
            // Takes the first run of digits, e.g. "Your code is 482913, valid 5 min" yields
            // "482913" and the later "5" is ignored. The code is then submitted at once, without a
            // tap.
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(code);
            if (m.find() && !TextUtils.isEmpty(m.group())) {
                //通过正则表达式拿到验证码填充进去
                codeInput.setInput(m.group());
                //调用你获取验证码之后的操作
                //服务器验证等...
                submitCode();
                StatisticsManager.reportItemIdEvent(100252, "1");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    private void updateTipVisibility(Boolean showLoading) {
        // Null counts as not loading, so the tip stays visible until loading is reported as true.
        if (showLoading == null || !showLoading) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    private void updateCountDown(PhoneRegion phoneRegion) {
        if (verificationInfo == null || phoneRegion == null) {
            return;
        }
        // Counts down only when the region belongs to this screen: the same phone number, or in
        // the email flow the same request id. Otherwise any running countdown is reset.
        if (TextUtils.equals(verificationInfo.countryName, phoneRegion.phoneNumber) || (!TextUtils.isEmpty(verificationInfo.requestId) && TextUtils.equals(verificationInfo.requestId, phoneRegion.verifyCode))) {
            codeInput.countDown(phoneRegion);
        } else {
            codeInput.resetCountDown();
        }
    }

    private void updateCodeButton(PhoneRegion phoneRegion) {
        codeInput.updateCodeBtn(phoneRegion);
    }

    /**
     * Kept as fields so onActivityCreated and onDestroy pass the same observer instances.
     */
    private final Observer<PhoneRegion> codeButtonObserver = this::updateCodeButton;
    private final Observer<Boolean> loadingObserver = this::updateTipVisibility;
    private final Observer<PhoneRegion> countdownObserver = this::updateCountDown;
    private final Observer<OneTimeEvent<Object>> resultObserver = this::onVerifyResult;
    private final Observer<OneTimeEvent<Object>> resetObserver = this::onResetResult;

    /**
     * Maps launchType to a PhoneRegion scene: 0 and 3 to login, 1 to register, 2, 6 and 7 to
     * reset. Any other value uses PhoneRegion.selectedType as it stands at call time.
     */
    private int getSceneType() {
        int scene;
        switch (launchType) {
            case 0:
            case 3:
                scene = PhoneRegion.TYPE_LOGIN;
                break;
            case 1:
                scene = PhoneRegion.TYPE_REGISTER;
                break;
            case 2:
            case 6:
            case 7:
                scene = PhoneRegion.TYPE_RESET;
                break;
            default:
                scene = PhoneRegion.selectedType;
                break;
        }
        return scene;
    }

}
