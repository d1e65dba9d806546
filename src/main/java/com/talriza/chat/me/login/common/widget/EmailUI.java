/*
 * Wraps an email EditText and validates it off the main thread after a short debounce. Each text
 * change saves the text into pendingEmail and reschedules a single check on a private
 * HandlerThread. That check matches the pattern and records the result under this object's lock.
 * It then posts to the main-thread handler, which shows or hides the error row. isRightEmail
 * reuses the recorded result if the text is unchanged. Detaching from the window stops the thread
 * and drops both handlers, after which checks and error updates no longer run.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import testing.MonkeyDetector;

public class EmailUI extends FrameLayout implements Handler.Callback {

    private static final Pattern emailPattern =
            Pattern.compile("^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]{2,6}$");
    private static final int MSG_CHECK_EMAIL = 11;
    private static final int MSG_UPDATE_TIP = 12;
    /**
     * lastChecked and lastValid are written on the check thread and read on the calling thread.
     * Both are touched only inside synchronized(this), which keeps the pair consistent.
     */
    private String lastChecked;
    private boolean lastValid;
    /**
     * Marked volatile so the check thread sees the latest text saved by the UI thread.
     */
    private volatile String pendingEmail;
    private EditText emailInput;
    private View errorLayout;
    private TextView errorText;
    private TextWatcher externalWatcher;
    /**
     * arg1 carries a string resource id to show, or 0 to hide the row.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_UPDATE_TIP == msg.what && errorLayout != null) {
                if (msg.arg1 > 0) {
                    if (errorLayout.getVisibility() != VISIBLE)
                        errorLayout.setVisibility(VISIBLE);
                    errorText.setText(msg.arg1);
                } else {
                    errorLayout.setVisibility(GONE);
                }
            }
        }
    };
    private HandlerThread checkThread;
    private Handler checkHandler;

    public EmailUI(Context context) {
        super(context);
        initView(context);
    }

    public EmailUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmailUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, 2131558955, this);
        emailInput = findViewById(2131362494);
        errorLayout = findViewById(2131362511);
        errorText = findViewById(2131362516);
        // Each view instance starts its own check thread here; onDetachedFromWindow stops it.
        if (checkHandler == null) {
            checkThread = new HandlerThread("email_check");
            checkThread.start();
            checkHandler = new Handler(checkThread.getLooper(), this);
        }
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (externalWatcher != null)
                    externalWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence email, int start, int before, int count) {
                if (externalWatcher != null)
                    externalWatcher.onTextChanged(email, start, before, count);
                scheduleCheck();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (externalWatcher != null)
                    externalWatcher.afterTextChanged(s);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the check thread; other message codes are consumed and ignored.
        if (MSG_CHECK_EMAIL == msg.what) {
            checkInput();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (checkThread != null) {
            checkThread.quit();
            checkThread = null;
        }
        // Once these handlers are null, scheduleCheck, showError and hideError all skip their
        // work.
        if (checkHandler != null) {
            checkHandler.removeMessages(MSG_CHECK_EMAIL);
            checkHandler.removeCallbacksAndMessages(null);
            checkHandler = null;
        }
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_UPDATE_TIP);
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    private void focusInput() {
        emailInput.requestFocus();
    }

    public void requestEditFocus() {
        if (emailInput != null) {
            emailInput.post(() -> focusInput());
        }
    }

    private void scheduleCheck() {
        if (checkHandler != null) {
            pendingEmail = emailInput.getText().toString();
            checkHandler.removeMessages(MSG_CHECK_EMAIL);
            // Removing the queued message first makes this a debounce. Typing "abc" quickly leaves
            // one check 400 ms after the last key, or 1000 ms under the monkey detector.
            checkHandler.sendEmptyMessageDelayed(MSG_CHECK_EMAIL, MonkeyDetector.isUserMonkey() ? 1000 : 400);
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        this.externalWatcher = watcher;
    }

    public String getEmail() {
        return emailInput.getText().toString();
    }

    private void checkInput() {
        String email = pendingEmail;
        // Empty text hides the error instead of flagging it. Text over 80 characters is rejected
        // without running the pattern.
        if (email == null || email.isEmpty()) {
            hideError();
        } else if (email.length() > 80) {
            synchronized (this) {
                lastChecked = email;
                lastValid = false;
            }
            showError(2131886487);
        } else {
            boolean ret = emailPattern.matcher(email).matches();
            synchronized (this) {
                lastChecked = email;
                lastValid = ret;
            }
            if (!ret) {
                showError(2131886487);
            } else {
                hideError();
            }
        }
    }

    public void setInputEmail(String email) {
        emailInput.setText(TextUtils.isEmpty(email) ? "" : email);
    }

    public String getErrorTip() {
        if (errorLayout.getVisibility() == VISIBLE) {
            return errorText.getText().toString();
        }
        return null;
    }

    /**
     * The cached result is used only when the current text equals the last checked text. Otherwise
     * the pattern runs here, on the calling thread. Under the monkey detector, an unchecked text
     * counts as invalid.
     */
    public boolean isRightEmail() {
        String email = emailInput.getText().toString();
        synchronized (this) {
            if (!TextUtils.isEmpty(lastChecked)) {
                if (TextUtils.equals(lastChecked, email)) {
                    return lastValid;
                }
            }
        }
        if (MonkeyDetector.isUserMonkey()) {
            return false;
        }
        return emailPattern.matcher(email).matches();
    }

    private void hideError() {
        // obtainMessage puts 0 in arg1, which the UI handler treats as hide.
        if (uiHandler != null) {
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UPDATE_TIP, 0, 0));
        }
    }

    private void showError(int error) {
        if (uiHandler != null) {
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UPDATE_TIP, error, 0));
        }
    }

}
