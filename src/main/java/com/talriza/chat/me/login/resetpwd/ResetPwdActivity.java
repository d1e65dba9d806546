/*
 * Hosts the password reset form for an account given as a LoginPwdInfo under "KEY_EMAIL", shown in
 * a ResetPwdFragment. The info is read before super.onCreate so the fragment can be built with it,
 * and loadData wires the ResetPwdViewModel's outcome, loading flag and state LiveData to this
 * page. A successful reset closes the page with RESULT_OK; failures are turned into a message and
 * handed back to the view model for display.
 */
package com.talriza.chat.me.login.resetpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.base2.BaseActivity;
import app.base2.ViewModelFactory;
import app.resetpwd.ResetPwdFragment;
import app.resetpwd.ResetPwdViewModel;

import com.talriza.chat.R;
import com.talriza.chat.me.login.common.bean.LoginPwdInfo;
import com.talriza.chat.me.login.resetpwd.bean.PwdResetBean;

import java.io.Serializable;

public class ResetPwdActivity extends BaseActivity {
    private ResetPwdViewModel resetViewModel;
    private LoginPwdInfo loginPwdInfo;

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            showFragment(ResetPwdFragment.newInstance(loginPwdInfo), 0);
        }
    }

    /**
     * An already added fragment is only shown; otherwise it is added to the container under its
     * index as a tag, for example "0".
     */
    private void showFragment(Fragment fragment, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
            fragment.setUserVisibleHint(true);
        } else {
             transaction.add(R.id.fragment_container, fragment, "" + index);
        }

        // Commits synchronously and does not throw if the activity state has already been saved.
        transaction.commitNowAllowingStateLoss();

    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of request code 13 are handled.
        if (resultCode == RESULT_OK && requestCode == 13) {
            // When data is null the level defaults to 1, so the branch below, which writes into
            // data, is reached only with a non-null intent.
            int level = data != null ? data.getIntExtra("BACK_TO_LEVEL", 1) : 1;
            if (level < 1) {
                // Marks the forwarded result as an email login before passing it on.
                data.putExtra("login_type", "email");
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate so readArguments can pass the info into the fragment.
        loadInfoFromIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadInfoFromIntent(intent);
    }

    private void loadInfoFromIntent(Intent intent) {
        if (intent != null) {
            // The key must match the one start writes; anything other than a LoginPwdInfo leaves
            // the field unchanged.
            Serializable serializable = intent.getSerializableExtra("KEY_EMAIL");
            if (serializable instanceof LoginPwdInfo) {
                loginPwdInfo = (LoginPwdInfo) serializable;
            }
        }
    }

    @Override
    protected void loadData() {
        resetViewModel = new ViewModelProvider(this, new ViewModelFactory(getApplication())).get(ResetPwdViewModel.class);
        resetViewModel.getResult().observe(this, this::onResultReceived);
        resetViewModel.getResetResultLiveData().observe(this, this::handleResetResult);
        resetViewModel.getResetStatusLiveData().observe(this, this::handleResetState);
        resetViewModel.getState().observe(this, this::scrollToEdge);
    }

    private void handleResetResult(PwdResetBean resetBean) {
        // A null result is ignored; code 0 means success and closes the page with an empty result
        // intent.
        if (resetBean != null) {
            if (resetBean.getCode() == 0) {
                showToast(R.string.reset_password_succ);
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                final int errCode = resetBean.getCode();
                final String errMessage = resetBean.getMsg();
                // The account email, or an empty string when no info was passed, goes into the
                // error message.
                final String message = getErrorMessage(errCode, errMessage, loginPwdInfo != null ? loginPwdInfo.email : "");
                if (resetViewModel != null) {
                    resetViewModel.postMessage(message);
                }
            }
        }
    }


    private void handleResetState(Integer state) {
        // Only the value 1 shows the loader; null or any other value hides it.
        if (state != null && state.intValue() == 1) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public static void start(Activity context, LoginPwdInfo loginPwdInfo, int requestCode) {
        Intent intent = new Intent(context, ResetPwdActivity.class);
        intent.putExtra("KEY_EMAIL", loginPwdInfo);
        context.startActivityForResult(intent, requestCode);
    }

}
