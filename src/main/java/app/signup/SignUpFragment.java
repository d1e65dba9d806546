/*
 * Phone-entry screen for sign-up, password reset and phone binding. The user picks a country and
 * types a number. Tapping Next plays a press animation and then builds a PhoneLoginInfo for the
 * activity-scoped PhoneCheckViewModel. launchType comes from the arguments and selects the
 * statistics name, the page id and the check type sent with the request. A CountryPickerViewModel
 * supplies the selected country, input resets and phone updates. From the check view model, the
 * token feed shows errors and the phone feed records the last phone and starts another check.
 */
package app.signup;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.base2.ViewModelFactory;
import app.country.CountryPickerViewModel;
import login3.OneTimeEvent;
import login3.PhoneLoginInfo;
import app.login4.PhoneRegion;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.me.login.common.widget.SelectCountryUI;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.utils.AnimUtils;

import app.util2.AndroidUtils;

import java.io.Serializable;

public class SignUpFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    private PhoneCheckViewModel viewModel;
    private SelectCountryUI countryView;
    /**
     * Read from the arguments in onCreate. The switches below handle 0 to 3, and getTypeCode also
     * handles 6.
     */
    private int launchType = 0;
    private View nextButton;
    private Country defaultCountry;
    private String defaultPhone;
    /**
     * Set by the phone feed in savePhoneAndCheck and compared in isSameAsPending to decide
     * sentFlag.
     */
    private String lastPhone;
    private View hintView, errorView;
    private TextView errorText;


    @Override
    public String getClsName() {
        String name;
        // Types 3 and 0 share the sign-up name. Any value outside 0 to 3 gets the plain class
        // name.
        switch (launchType) {
            case 3:
            case 0:
                name = "SignUpFragment_SignUp";
                break;
            case 1:
                name = "SignUpFragment_ForgetPwd";
                break;
            case 2:
                name = "SignUpFragment_PhoneBind";
                break;
            default:
                name = "SignUpFragment";
                break;
        }
        return name;
    }

    @Override
    public int getPageId() {
        int pageId;
        // Type 1 falls into the default here and gets 1000, like any unknown value.
        switch (launchType) {
            case 3:
            case 0:
                pageId = 43;
                break;
            case 2:
                pageId = 61;
                break;
            default:
                pageId = 1000;
                break;
        }
        return pageId;
    }

    public static SignUpFragment newInstance(int launchType, Country defaultCountry, String defaultPhone) {

        // Values go into the arguments Bundle so they survive fragment recreation, and onCreate
        // reads them back.
        Bundle args = new Bundle();
        args.putInt("LAUNCH_TYPE", launchType);
        args.putSerializable("DEF_COUNTRY", defaultCountry);
        args.putString("DEF_PHONE", defaultPhone);
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("LAUNCH_TYPE");
            Serializable serializable = getArguments().getSerializable("DEF_COUNTRY");
            // instanceof also rejects a missing entry, so defaultCountry stays null when none was
            // passed.
            if (serializable instanceof Country) {
                defaultCountry = (Country) serializable;
            }
            defaultPhone = getArguments().getString("DEF_PHONE");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signup, container, false);
        countryView = root.findViewById(R.id.login_country_view);
        nextButton = root.findViewById(R.id.btn_next);
        View backButton = root.findViewById(R.id.btn_back);
        hintView = root.findViewById(R.id.tv_hint);
        errorView = root.findViewById(R.id.ll_error);
        errorText = root.findViewById(R.id.tv_error);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Each edit reaches onTextChanged, which refreshes the Next button and clears a shown
        // error.
        countryView.addTextChangedListener(this);
        return root;
    }

    private void onCountryChanged(Country country) {
        // A null selection is ignored, so the current country stays in place.
        if (country != null) {
            countryView.setCountry(country);
            updateNextButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back is passed to the check view model's inherited postSuccess instead of being
                // handled here.
                viewModel.postSuccess();
                break;
            case R.id.btn_next:
                // Returns early when AndroidUtils reports a repeated click within a 1500 ms
                // window, so a double tap does not start two checks.
                if (AndroidUtils.isRepeatedClick(v, 1500)) {
                    return;
                }
                // The check starts only when the press animation ends. The animation is bound to
                // this fragment's lifecycle.
                AnimUtils.animate(v, getLifecycle(), this::onAnimationEnd);
        }
    }

    private void onAnimationEnd(@Nullable View v, @Nullable Animator animation) {
        requestCheck();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateNextButton();
        // A GONE hint means an error is showing. Passing null to showError on the next edit
        // restores the hint and clears the error.
        if (hintView != null && hintView.getVisibility() == View.GONE) {
            showError(null);
        }
    }

    // True when the entered country code and phone match the phone that was last reported
    private boolean isSameAsPending(PhoneLoginInfo info) {
        if (info == null) {
            return false;
        }
        // Concatenates the dial code and countryName and compares the result with lastPhone. For
        // example, "+1" with "5550100" gives "+15550100", which must equal lastPhone exactly. An
        // empty lastPhone always gives false.
        return !TextUtils.isEmpty(lastPhone) && (info.country.getCodeAndAdd() + info.countryName).equals(lastPhone);
    }

    private void savePhoneAndCheck(String phone) {
        // Recorded before the check, so requestCheck compares the entered number against this new
        // value.
        lastPhone = phone;
        requestCheck();
    }

    private void requestCheck() {
        PhoneLoginInfo info = new PhoneLoginInfo(countryView.getCountry(), countryView.getPhone(), null);
        info.checkStatus = getTypeCode();
        // sentFlag is true only when the entered number matches the last phone reported by the
        // view model.
        info.sentFlag = isSameAsPending(info);
        // The view model drops this request while another check is still running.
        viewModel.requestCheck(info);
    }

    private void updateNextButton() {
        Country country = countryView.getCountry();
        if (country == null) {
            nextButton.setEnabled(false);
        } else {
            // At least two characters are needed. For example, "5" disables Next and "55" enables
            // it. With no country, Next stays disabled whatever is typed.
            boolean valid = countryView.getPhone() != null && countryView.getPhone().length() >= 2;
            nextButton.setEnabled(valid);
        }
    }

    private int getTypeCode() {
        // Types 0 and 3 check as login, 1 as register, and both 2 and 6 as reset. Any other type
        // falls back to PhoneRegion.selectedType.
        switch (launchType) {
            case 0:
            case 3:
                return PhoneRegion.TYPE_LOGIN;
            case 1:
                return PhoneRegion.TYPE_REGISTER;
            case 2:
                return PhoneRegion.TYPE_RESET;
            case 6:
                return PhoneRegion.TYPE_RESET;
        }
        return PhoneRegion.selectedType;
    }

    private void onPhoneUpdated(String phone) {
        countryView.updatePhone(phone);
    }

    private void onCheckResult(OneTimeEvent<Object> event) {
        // Does nothing when there is no event or consume() returns null, so a reset is applied
        // only on a first consume.
        if (event == null || event.consume() == null) {
            return;
        }
        countryView.resetInput();
    }

    private void bindViewModel(FragmentActivity activity) {
        // Scoped to the activity's store, so every fragment in the same activity gets the same
        // picker state.
        CountryPickerViewModel pickerViewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(CountryPickerViewModel.class);
        countryView.setViewModel(pickerViewModel);

        // Observers are tied to the view lifecycle, so they detach when the view is destroyed and
        // reattach when it is recreated.
        pickerViewModel.getSelectedCountry().observe(getViewLifecycleOwner(), this::onCountryChanged);
        pickerViewModel.getResetEvent().observe(getViewLifecycleOwner(), this::onCheckResult);
        pickerViewModel.getCountryCode().observe(getViewLifecycleOwner(), this::onPhoneUpdated);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewModelFactory viewModelFactory =
                    new ViewModelFactory(VshowApplication.getInstance());
            ViewModelProvider viewModelProvider =
                    new ViewModelProvider(activity, viewModelFactory);

            // The picker is bound first. viewModel stays null if there is no activity, and the
            // click and check paths rely on it.
            bindViewModel(activity);
            viewModel = viewModelProvider.get(PhoneCheckViewModel.class);
            viewModel.getToken().observe(getViewLifecycleOwner(), this::showError);
            viewModel.getPhoneLiveData().observe(getViewLifecycleOwner(), this::savePhoneAndCheck);
        }
        // Argument defaults are applied on every view creation, and Next is then recomputed for
        // them.
        if (defaultCountry != null) {
            countryView.setCountry(defaultCountry);
        }
        if (!TextUtils.isEmpty(defaultPhone)) {
            countryView.setPhone(defaultPhone);
        }
        updateNextButton();
    }


    private void showError(String error) {
        // A non-empty error swaps the hint for the error row. An empty or null error restores the
        // hint and blanks the text.
        if (!TextUtils.isEmpty(error)) {
            hintView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorText.setText(error);
        } else {
            hintView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            errorText.setText("");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
