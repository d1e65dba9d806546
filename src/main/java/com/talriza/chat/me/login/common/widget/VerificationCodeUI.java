/*
 * A verification-code input with a send button and an error line, driven by a
 * VerificationViewModel2 that initView takes from getInstance and setViewModel can replace.
 * Sending calls the view model's sendCode, focuses the code field and clears any error, and every
 * edit of the field also clears the error. Owners report results through updateCodeBtn, which
 * turns a PhoneRegion with errorCode -1 into a resend-ready button plus a message. They also call
 * countDown, which shows region.position in the button text and keeps the button disabled
 * meanwhile. The counting flag stops setCodeBtnEnabled from enabling the button in between.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talriza.chat.R;
import com.talriza.chat.data.StatisticsManager;

import app.verification.VerificationViewModel2;

import app.login4.PhoneRegion;

public class VerificationCodeUI extends FrameLayout implements View.OnClickListener {
    private EditText codeEdit;
    private TextView sendButton;
    private TextWatcher textWatcher;
    private VerificationViewModel2 viewModel;
    private View errorLayout;
    private TextView errorText;
    /**
     * True while a countdown runs or while retrying is blocked (retryCount -1). setCodeBtnEnabled
     * checks it.
     */
    private boolean counting;
    /**
     * When false, error text is still stored but the error layout stays hidden, and
     * getCodeErrorTips returns the stored text.
     */
    private boolean canShowError = true;


    public VerificationCodeUI(Context context) {
        super(context);
        initView(context);
    }

    public VerificationCodeUI(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public VerificationCodeUI(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    private void focusCodeEdit() {
        codeEdit.requestFocus();
    }

    /**
     * This runs on every keystroke, so onErrorCleared is called for each edit, not only when an
     * error was shown.
     */
    private void clearError() {
        errorText.setText("");
        errorLayout.setVisibility(GONE);
        if (viewModel != null) {
            viewModel.onErrorCleared();
        }
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.verification_code_ui, this);

        codeEdit = findViewById(2131362867);
        sendButton = findViewById(R.id.items_verification_code_send);
        errorLayout = findViewById(R.id.ll_error_info);
        errorText = findViewById(R.id.tv_verification_error);

        codeEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) textWatcher.beforeTextChanged(s,start,count,after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) textWatcher.onTextChanged(s,start,before,count);
                clearError();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) textWatcher.afterTextChanged(s);
            }
        });
        sendButton.setOnClickListener(this);
        // Taking the shared instance here lets sendCode work before setViewModel is called.
        // setViewModel later overrides it.
        viewModel = VerificationViewModel2.getInstance();
    }

    private void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    private void sendCode() {
        // The request goes out first, then focus moves and the message from the previous attempt
        // is removed.
        viewModel.sendCode();
        codeEdit.requestFocus();
        clearError();
    }

    public void initSend() {
        sendCode();
    }

    public void setViewModel(VerificationViewModel2 model) {
        viewModel = model;
    }

    public void setCodeBtnEnabled(boolean enabled) {
        // Requests are ignored during a countdown, so the disabled state set by handleCountDown
        // survives.
        if (!counting) {
            sendButton.setEnabled(enabled);
        }
    }

    /**
     * 将按钮恢复为可重新发送
     */
    private void handleCodeSuccess(PhoneRegion region) {
        sendButton.setText(R.string.items_verification_button_resend);
        setSendEnabled(true);
        if (viewModel != null) viewModel.onResendReady(region);
    }

    /**
     * 处理验证码发送错误的情况
     */
    private void handleCodeFailure(PhoneRegion region) {
        // Every step value except 210205 first restores the resend button. 210200 and 210201 show
        // no message, and an unlisted step shows region.message, or the generic unknown-error
        // string when that is empty.
        switch(region.step) {
            case 210099:
                handleCodeSuccess(region);
                showErrorRes(2131887465);
                break;
            case 210200:
                handleCodeSuccess(region);
                break;
            case 210201:
                handleCodeSuccess(region);
                break;
            case 210202:
                handleCodeSuccess(region);
                showErrorRes(2131886900);
                break;
            case 210203:
                handleCodeSuccess(region);
                showErrorRes(2131887234);
                break;
            case 210204:
                handleCodeSuccess(region);
                showErrorRes(2131887235);
                break;
            case 210205:
                showErrorRes(2131886769);
                break;
            default:
                handleCodeSuccess(region);
                if (!TextUtils.isEmpty(region.message)) {
                    showErrorText(region.message);
                } else {
                    showErrorRes(R.string.login_error_unkown);
                }
        }
    }

    /**
     * 处理倒计时的事件，更新重发按钮的状态
     */
    private void handleCountDown(PhoneRegion region) {
        // When position reaches 0 or below, retryCount picks the branch. A value of -1 keeps the
        // button disabled with the try-again text and returns early with counting still true. A
        // value of 0 restores the initial send label. Other values up to 1 go through
        // handleCodeSuccess, and values above 1 only relabel the button as resend.
        if (region.position <= 0) {
            if (region.retryCount == -1) {
                sendButton.setText(R.string.send_verification_try_again_hint);
                counting = true;
                setSendEnabled(false);
                return;
            } else if (region.retryCount == 0) {
                resetCountDown();
            } else if (region.retryCount <= 1){
                handleCodeSuccess(region);
            } else {
                sendButton.setText(R.string.items_verification_button_resend);
            }
            counting = false;
            setSendEnabled(true);
        } else {
            counting = true;
            setSendEnabled(false);
            // For example, position 30 is formatted into the countdown string while the button
            // stays disabled.
            sendButton.setText(getResources().getString(R.string.items_verification_button__resend_countdown, region.position));
        }
    }

    public EditText getEditView() {
        return codeEdit;
    }

    public void resetCountDown() {
        if (sendButton != null) {
            sendButton.setText(R.string.items_verification_button_send);
            setSendEnabled(true);
        }
    }

    public void setInput(String input) {
        codeEdit.setText(input);
    }

    public String getInputCode() {
        if (codeEdit == null)
            return null;

        return codeEdit.getText().toString();
    }

    public void resetInput() {
        codeEdit.setText("");
    }

    private void showErrorRes(int tipId) {
        // The view model is notified and the text is set even when errors are hidden, so
        // getCodeErrorTips can still return it.
        if (viewModel != null) {
            viewModel.onErrorShown();
        }
        errorText.setText(tipId);
        if (!canShowError)
            return;

        errorLayout.setVisibility(VISIBLE);

    }

    private void showErrorText(String tips) {
        if (viewModel != null) {
            viewModel.onErrorShown();
        }
        errorText.setText(tips);
        if (!canShowError)
            return;

        errorLayout.setVisibility(VISIBLE);

    }

    public void updateCodeBtn(PhoneRegion region) {
        // Only errorCode -1 counts as a failure. A null region or any other code just clears the
        // error.
        if (region != null && region.errorCode == -1) {
            handleCodeFailure(region);
        } else {
            clearError();
        }
    }

    public String getCodeErrorTips() {
        // Returns "" only when the layout is hidden and errors are allowed. With canShowError
        // false it returns the stored text even though it is not shown.
        if (errorLayout.getVisibility() != VISIBLE && canShowError) {
            return "";
        }
        return (errorText.getText().toString());
    }

    public void setCanShowError(boolean can) {
        canShowError = can;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        // The listener goes to the inner EditText, not the frame. The null check covers calls made
        // before initView has found the field.
        if (codeEdit != null) {
            codeEdit.setOnFocusChangeListener(listener);
        }
    }

    public void requestEditFocus() {
        if (codeEdit != null) {
            codeEdit.post(this::focusCodeEdit);
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        textWatcher = watcher;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.items_verification_code_send: {
                if (viewModel != null) {
                    sendCode();
                    // The statistics event is reported only when a view model exists, so a send
                    // was actually started.
                    StatisticsManager.reportSimpleLaunch(100093);

                }
                break;
            }
        }
    }

    public void countDown(PhoneRegion region) {
        handleCountDown(region);
    }

}
