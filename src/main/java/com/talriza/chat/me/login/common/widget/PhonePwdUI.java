/*
 * Wraps a password EditText with a show/hide eye toggle and an error row. validateInput filters
 * every text change before the external watcher is told: allowed text up to 18 characters clears
 * the error, longer text is cut to 18 with an error, and other characters show an error but stay.
 * The static checkPwd and isRuleOk test a finished password for length and for mixed content.
 * getPwd returns the raw text or the text passed through getStringMD5.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriza.chat.net.UseOkHttp;

import java.util.regex.Pattern;

public class PhonePwdUI extends FrameLayout implements View.OnClickListener {
    /**
     * Allows ASCII letters and digits plus any Unicode letter or number, at any length including
     * empty. For example, "pässwort1" passes and "ab#1" fails on '#'.
     */
    private static final Pattern charsPattern = Pattern.compile("^[0-9a-zA-Z\\p{L}\\p{N}]*$");
    /**
     * Same characters as above, limited to 6 to 18 of them.
     */
    private static final Pattern pwdLengthPattern = Pattern.compile("^[0-9a-zA-Z\\p{L}\\p{N}]{6,18}$");
    // 6-18 letters or digits, neither only ASCII digits nor only ASCII letters
    private static final Pattern rulePattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z\\p{L}\\p{N}]{6,18}$");
    private EditText pwdInput;
    private ImageView eyeIcon;
    private TextView errorText;
    private TextWatcher externalWatcher;
    private View errorLayout;
    private View container;

    public PhonePwdUI(Context context) {
        super(context);
        initView(context);
    }

    public PhonePwdUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhonePwdUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Checks only characters and length, not the mix of kinds; null gives false.
     */
    public static boolean checkPwd(String pwd) {
        return pwd == null ? false : pwdLengthPattern.matcher(pwd).matches();
    }

    /**
     * Null or empty gives false before any matching. "abc123" passes, while "123456" and "abcdef"
     * fail. "äbcdef" passes, since ä is outside a-zA-Z.
     */
    public static boolean isRuleOk(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return false;
        }
        return rulePattern.matcher(pwd).matches();
    }

    private void focusInput() {
        pwdInput.requestFocus();
    }

    public void requestEditFocus() {
        if (pwdInput != null) {
            pwdInput.post(() -> focusInput());
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        this.externalWatcher = watcher;
    }

    public boolean isShowError() {
        return errorLayout.getVisibility() == VISIBLE;
    }

    public void clearHint() {
        setHint("");
    }

    public void clearErrorTips() {
        errorText.setText("");
        errorLayout.setVisibility(GONE);
    }

    /**
     * Returns null only if called before initView has set the input.
     */
    public String getPwd(boolean encryption) {
        if (pwdInput == null) {
            return null;
        } else {
            if (encryption) {
                return UseOkHttp.getStringMD5(pwdInput.getText().toString());
            } else {
                return pwdInput.getText().toString();
            }
        }
    }

    public EditText getEditView() {
        return pwdInput;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == 2131362728) {
            togglePwdVisible();
        }
    }

    /**
     * 处理输入字符合法性验证和字数限制
     */
    private void validateInput(String pwd) {
        if (pwd == null) return;
        if (charsPattern.matcher(pwd).matches()) {
            if (pwd.length() <= 18) {
                clearErrorTips();
            } else {
                // Setting the cut text re-enters the watcher. The nested pass sees 18 allowed
                // characters and clears the error. This outer pass then shows the length error, so
                // the error stays visible.
                pwdInput.setText(pwd.substring(0, 18));
                pwdInput.setSelection(18);
                showError(2131886943);
            }
        } else {
            // Invalid characters are flagged but left in the field.
            showError(2131887021);
        }
    }

    private void initView(Context context) {
        inflate(context, 2131558956, this);
        container = findViewById(2131364146);
        pwdInput = findViewById(2131363664);
        eyeIcon = findViewById(2131362729);
        errorLayout = findViewById(2131362511);
        errorText = findViewById(2131362516);
        findViewById(2131362728).setOnClickListener(this);
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (externalWatcher != null)
                    externalWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validation runs before the external watcher is called, so the field may already
                // be cut to 18 characters when that watcher runs.
                validateInput(s.toString());
                if (externalWatcher != null)
                    externalWatcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (externalWatcher != null)
                    externalWatcher.afterTextChanged(s);
            }
        });
        // The field starts masked. togglePwdVisible and showPwd compare against the shared
        // HideReturnsTransformationMethod instance to tell which state it is in.
        pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void showError(int error) {
        errorLayout.setVisibility(VISIBLE);
        errorText.setText(error);
    }

    private void togglePwdVisible() {
        if (pwdInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeIcon.setImageResource(2131689601);
        } else {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeIcon.setImageResource(2131689846);
        }
        // The caret is put back at the end after the switch.
        pwdInput.setSelection(pwdInput.getText().length());
    }

    public void showPwd() {
        // Works one way: it only unmasks, and leaves an already visible password as it is.
        if (pwdInput.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeIcon.setImageResource(2131689846);
        }
    }

    public void setPwd(String pwd) {
        if (pwd != null && pwdInput != null) {
            pwdInput.setText(pwd);
        }
    }

    /**
     * Null or empty hides the row and clears its text; anything else shows it.
     */
    public void setError(String errorTips) {
        if (!TextUtils.isEmpty(errorTips)) {
            errorLayout.setVisibility(VISIBLE);
        } else {
            errorLayout.setVisibility(GONE);
        }
        errorText.setText(TextUtils.isEmpty(errorTips) ? "" : errorTips);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        if (pwdInput != null) {
            pwdInput.setOnFocusChangeListener(l);
        }
    }

    public void setHint(String hint) {
        if (hint == null) {
            pwdInput.setHint("");
        } else {
            pwdInput.setHint(hint);
        }
    }
}
