/*
 * Runs the email entry step of login. Each text change keeps the next button enabled only while an
 * email is present. A next click, debounced to once per second, plays a click animation and then
 * validates and submits the address: valid addresses go to the activity-scoped
 * EmailCheckViewModel, and invalid ones show the input's error tip as a toast. The same view model
 * pushes messages back that fill the input, and the back button reports through it. The tip view's
 * visibility, which depends on the host activity type, decides the page id reported for tracking.
 */
package app.login7;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.base2.ViewModelFactory;

import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.me.login.common.widget.EmailUI;
import com.talriza.chat.me.login.login.phone.PhoneLoginActivity;
import com.talriza.chat.utils.AnimUtils;

import app.util2.AndroidUtils;

public class EmailCheckFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private EmailUI emailInput;
    private View tipView, nextButton;
    private EmailCheckViewModel viewModel;

    @Override
    protected void trackPageView() {
        super.trackPageView();
        if (getUserVisibleHint() && isResumed()) {
            if (isHidden())
                return;
            if (null != emailInput) {
                emailInput.requestFocus();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login6_email_check, container, false);
        emailInput = root.findViewById(R.id.email_check_input);
        View backView = root.findViewById(R.id.email_check_back_button);
        nextButton = root.findViewById(R.id.email_check_next_button);
        tipView = root.findViewById(R.id.email_error_tip_view);
        // Starts as GONE, so the page reads as id 59 until onActivityCreated checks the host
        // activity.
        tipView.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        emailInput.addTextChangedListener(this);
        emailInput.requestEditFocus();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity parentActivity = getActivity();
        if (null != parentActivity) {
            // Scoped to the activity, so every fragment in it that asks the same provider gets
            // this one instance and sees the same results. Observing with the view's lifecycle
            // owner needs onCreateView to have run, and updates stop once the view is destroyed.
            viewModel = new ViewModelProvider(parentActivity, new ViewModelFactory(parentActivity.getApplication())).get(EmailCheckViewModel.class);
            viewModel.getMessageLiveData().observe(getViewLifecycleOwner(), this::fillEmail);
            // Inside PhoneLoginActivity the tip keeps its space (INVISIBLE); elsewhere it takes
            // none (GONE). This also switches getPageId between 56 and 59.
            if (parentActivity instanceof PhoneLoginActivity){
                tipView.setVisibility(View.INVISIBLE);
            }else {
                tipView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back does not pop the fragment here. It only calls postSuccess on the shared view
            // model, and only once the view model exists.
            case R.id.email_check_back_button:
                if (viewModel != null) {
                    viewModel.postSuccess();
                }
                break;
            case R.id.email_check_next_button:
                // A second click on the same view within 1000 ms is dropped. The submit then waits
                // for the click animation, which is tied to this fragment's lifecycle.
                if (AndroidUtils.isRepeatedClick(v, 1000)) {
                    return;
                }
                AnimUtils.playClickAnimation(v, this.getLifecycle(), this::onSubmitAnimationEnd);
                break;
        }
    }

    private void onSubmitAnimationEnd(View v, Animator animator) {
        submitEmail();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getClsName() {
        return "EmailCheckFragment";
    }

    @Override
    public int getPageId() {
        // Returns 59 while the tip is GONE. It returns 56 when the tip is INVISIBLE or visible,
        // and also before the view is created, while tipView is still null.
        if (null != tipView && tipView.getVisibility() == View.GONE) {
            return 59;
        } else {
            return 56;
        }
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checked again on every edit, so clearing the field disables the button again.
        refreshNextButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    private void submitEmail() { // Checks the email entered by the user.
        boolean isRightEmail = emailInput.isRightEmail();
        if (isRightEmail) {
            if (null != viewModel) {
                viewModel.checkEmail(emailInput.getEmail());
            }
        } else {
            String errorTip = emailInput.getErrorTip();
            // An empty or null tip leaves the page without any toast.
            if (!TextUtils.isEmpty(errorTip)) {
                showToast(errorTip);
            }
        }
    }

    private void refreshNextButton() { // Enable the next button only when an email is entered.
        String email = emailInput.getEmail();
        nextButton.setEnabled(email != null && email.length() > 0);
    }

    private void fillEmail(String email) {
        if (null != emailInput) {
            emailInput.setInputEmail(email);
        }
    }
}
