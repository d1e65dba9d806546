/*
 * Lets a user enter an email for sign-up: it hosts an email-check fragment, observes an
 * email-check view model and routes by the server's answer. An email that is not registered goes
 * straight to the verification-code screen (request 15). A registered one brings up a dialog: its
 * positive button opens password login (request 14), and its negative button asks the view model
 * to send a code instead. Either child screen can close this one by returning RESULT_OK with
 * BACK_TO_LEVEL below 1, and that Intent is passed back to the caller unchanged.
 */
package com.talriza.chat.me.login.login.email;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.base2.BaseActivity;
import app.base2.ViewModelFactory;
import app.login7.EmailCheckFragment;
import app.login7.EmailCheckViewModel;

import com.talriza.chat.R;
import com.talriza.chat.me.login.login.email.baen.EmailCheckBean;
import com.talriza.chat.me.login.login.pwd.LoginPwdActivity;
import com.talriza.chat.me.login.verification.VerificationCodeActivity;
import com.talriza.chat.utils.AnimUtils;

public class EmailSignActivity extends BaseActivity {
    private EmailCheckViewModel viewModel;
    private int signUpLaunchType;
    private AlertDialog dialog;

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    /**
     * The launch type travels as the SIGN_UP_LAUNCH_TYPE extra, and the caller receives this
     * activity's result under its own requestCode.
     */
    public static void start(Activity activity, int requestCode, int signUpLaunchType
    ) {
        Intent intent = new Intent(activity, EmailSignActivity.class);
        intent.putExtra("SIGN_UP_LAUNCH_TYPE", signUpLaunchType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed child screen leaves this screen open.
        if (resultCode != AppCompatActivity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 14:
            case 15:
                if (data != null) {
                    // A missing BACK_TO_LEVEL counts as 1, which keeps this screen. A value of 0
                    // or below, for example 0, forwards the same Intent to the caller and closes
                    // this level too.
                    int back_to_level = data.getIntExtra("BACK_TO_LEVEL", 1);
                    if (back_to_level < 1) {
                        setResult(AppCompatActivity.RESULT_OK, data);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so signUpLaunchType is set before any setup the base class
        // starts from onCreate.
        readLaunchType(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance picks up the launch type of the new Intent.
        readLaunchType(intent);
    }

    @Override
    protected void loadData() {
        viewModel = new ViewModelProvider(this, new ViewModelFactory(getApplication()))
                .get(EmailCheckViewModel.class);
        // All three observers are bound to this activity's lifecycle.
        viewModel.getStateLiveData().observe(this, this::onSendCodeState);
        viewModel.getCheckResultLiveData().observe(this, this::onEmailChecked);
        viewModel.getResult().observe(this, this::onResultReceived);
    }

    private void readLaunchType(Intent intent) {
        if (intent != null) {
            // Without the extra the launch type falls back to 4; a null Intent keeps the previous
            // value.
            signUpLaunchType = intent.getIntExtra("SIGN_UP_LAUNCH_TYPE", 4);
        }
    }

    private void onEmailChecked(EmailCheckBean result) {
        // A non-zero code or missing data is dropped here with no feedback to the user.
        if (result == null || result.getCode() != 0) {
            return;
        }

        EmailCheckBean.DataBean data = result.getData();
        if (data == null) {
            return;
        }

        if (data.getExists()) {
            showEmailExistsDialog(result.getEmail());
        } else {
            goToVerificationCode(result.getEmail());
        }
    }

    private void onSendCodeState(Integer state) {
        // Only state 1 shows the loading indicator; null and every other value hide it.
        if (state != null && state == 1) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void onEmailDialogCancel(View view) {
        dismissDialog();
        // Negative button: instead of password login, asks the view model to send a code, whose
        // outcome arrives through the observers set in loadData.
        sendEmailCode();
    }

    private void onEmailDialogContinue(String email, View view, Animator animator) {
        dismissDialog();
        goToPasswordLogin(email);
    }

    private void goToVerificationCode(String email) {
        // Passes this screen's launch type on; the result comes back as request 15 in
        // onActivityResult.
        VerificationCodeActivity.startWithEmail(this, 15, signUpLaunchType, email);
    }

    private void sendEmailCode() {
        viewModel.postMessage2("");
    }

    private void showEmailExistsDialog(String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                com.talriza.chat.net.R.style.Theme_Hold_Dialog_Base);

        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_attention, null);

        ((TextView) dialogView.findViewById(com.talriza.chat.net.R.id.tips))
                .setText(getString(R.string.login_email_exists_message, email));
        ((TextView) dialogView.findViewById(2131362235)).setText(2131887011);
        dialogView.findViewById(R.id.btn_positive)
                .setOnClickListener(v -> onContinueClick(email, v));

        dialogView.findViewById(R.id.btn_negative)
                .setOnClickListener(this::onEmailDialogCancel);

        builder.setView(dialogView);
        // Stored so dismissDialog can close the most recent dialog; a later call replaces the
        // reference.
        dialog = builder.create();
        dialog.show();
    }

    private void onContinueClick(String email, View v) {
        // The continue step runs from the animation utility's callback, tied to this activity's
        // lifecycle, rather than directly on click.
        AnimUtils.playClickAnimation(v, getLifecycle(), (view, animator) -> onEmailDialogContinue(email, view, animator));
    }

    private void showFragment(Fragment fragment, int i) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (fragment.isAdded()) {
            ft.show(fragment);
            fragment.setUserVisibleHint(true);
        } else {
            // The tag is the index as text, for example "0" for the email-check fragment.
            ft.add(R.id.layout_container, fragment, "" + i);
        }

        // Commits synchronously and does not throw if the state has already been saved.
        ft.commitNowAllowingStateLoss();
    }

    private void goToPasswordLogin(String email) {
        LoginPwdActivity.startWithEmail(this, email, 14);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // Only a null arguments bundle adds the fragment; a non-null one leaves the container
        // empty.
        if (arguments == null) {
            showFragment(new EmailCheckFragment(), 0);
        }
    }
}
