/*
 * A phone-entry row that inflates select_country_ui into itself and holds a country name and code
 * pair plus a phone number field. Taps on the arrow, close icon or code view are throttled to one
 * every two seconds and become a postSubmit call on the CountryPickerViewModel. That view model
 * must be attached with setViewModel before any tap or edit reaches it. Phone edits go to one
 * optional outside TextWatcher and to the same view model. getCountry reads the shown texts back
 * and returns null while the default hint is still showing.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talriza.chat.R;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import app.country.CountryPickerViewModel;

public class SelectCountryUI extends LinearLayout implements View.OnClickListener {
    private EditText phoneEdit;
    private TextView countryNameView;
    private TextView countryCodeView;
    private TextView hintView;
    /**
     * This holds one delegate: addTextChangedListener replaces it, so only the last watcher set
     * receives the forwarded callbacks.
     */
    private TextWatcher textWatcher;
    private CountryPickerViewModel viewModel;
    /**
     * Time in milliseconds of the last accepted click. Starting at 0 lets the first click pass,
     * because the current epoch time is far past 2000.
     */
    private long lastClickTime = 0L;

    public SelectCountryUI(Context context) {
        super(context);
        initView(context);
    }

    public SelectCountryUI(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public SelectCountryUI(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    private void focusPhoneEdit() {
        phoneEdit.requestFocus();
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below must run after it.
        View.inflate(context, R.layout.select_country_ui,this);

        countryNameView = findViewById(R.id.items_login_country_name);
        countryCodeView = findViewById(R.id.items_login_country_code);
        hintView = findViewById(R.id.tv_text_hint);
        View arrow = findViewById(R.id.iv_edit_phone_arrow);

        View close = findViewById(R.id.iv_select_country_close);
        phoneEdit = findViewById(R.id.et_input_phone_number);

        close.setOnClickListener(this);
        arrow.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);

        // This wrapper is the only listener this view adds to phoneEdit. It forwards each callback
        // to textWatcher when one is set, so callers can swap watchers without touching the
        // EditText.
        phoneEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) textWatcher.beforeTextChanged(s,start,count,after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) textWatcher.onTextChanged(s,start,before,count);
                // Every change passes the whole current phone text to setCountryCode, not just the
                // changed span.
                if (viewModel != null) viewModel.setCountryCode(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) textWatcher.afterTextChanged(s);
            }
        });
    }

    public void resetInput() {
        clearPhone();
    }

    /**
     * Returns null while the views are missing, the code is empty, or the name is empty or still
     * equals the select_country_default_hint string. This holds even when a code is shown.
     */
    public Country getCountry() {
        if (countryCodeView == null || countryNameView == null)
            return null;

        String code = countryCodeView.getText().toString();
        if (TextUtils.isEmpty(code))
            return null;

        String name = countryNameView.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, getResources().getString(R
                .string.select_country_default_hint)))
            return null;

        Country country = new Country();
        country.setCode(code);
        country.setCountry_s(name);
        return country;
    }

    public void setCountry(Country country) {
        if (country != null) {
            String name = country.getCountry_s();
            String code = country.getCodeAndAdd();
            // Both strings must be non-empty, otherwise the row keeps its previous values and the
            // hint stays visible.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code)) {
                countryNameView.setText(name);
                countryCodeView.setText(code);
                hintView.setVisibility(GONE);
                requestPhoneFocus();
            }
        }
    }

    private void requestPhoneFocus() {
        if(phoneEdit != null) {
            phoneEdit.requestFocus();
        }
    }

    public String getPhone() {
        if (phoneEdit == null)
            return null;

        return phoneEdit.getText().toString();
    }

    public void setPhone(String phone) {
        if (phoneEdit != null && phone != null) {
            // setText fires the wrapped watcher, so the outside watcher and the view model see the
            // new number. The caret is then moved to the end so typing continues after it.
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phoneEdit.getText().length());
        }
    }

    public void updatePhone(String key) {
        // Skipping identical text avoids firing the watchers, and so the view model update, when
        // nothing changed.
        if (phoneEdit != null && !TextUtils.equals(key,phoneEdit.getText().toString())) {
            setPhone(key);
        }
    }

    public void clearPhone() {
        // Clearing goes through setText, so the watchers and the view model receive the empty text
        // too.
        phoneEdit.setText("");
    }

    public void setViewModel(CountryPickerViewModel vm) {
        viewModel = vm;
    }

    public void requestEditFocus() {
        if (phoneEdit != null) {
            // Posting defers the focus request to a later turn of the UI thread instead of running
            // it during the current call.
            phoneEdit.post(this::focusPhoneEdit);
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        textWatcher = watcher;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // A click within 2000 ms of the last accepted one is dropped without moving the timestamp.
        // For example, clicks at T, T+1500 and T+2500 give accept, drop, accept.
        if (currentTime - lastClickTime > 2000) {
            lastClickTime = currentTime;
        } else {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_edit_phone_arrow:
            case R.id.iv_select_country_close:
            case R.id.items_login_country_code:
                // All three ids trigger the same submit. Nothing happens when no view model is
                // set.
                if (viewModel != null) viewModel.postSubmit();
                break;
        }
    }
}
