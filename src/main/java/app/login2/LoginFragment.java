/*
 * Phone-number entry screen that requests a verification code. It attaches to activity-scoped view
 * models, so state is shared with the other fragments of the same activity. LoginCountryViewModel
 * supplies the saved country, CountryPickerViewModel supplies picker selections and country codes,
 * and PhoneCheckViewModel sends the code request and reports back. A text watcher keeps the Next
 * button enabled only while a country is set and at least two phone characters are entered.
 * Tapping Next, after a repeat-click and network check, plays a click animation and then sends the
 * request. A delivered result clears the phone field.
 */
package app.login2;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.me.login.common.widget.SelectCountryUI;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.utils.AnimUtils;

import app.base2.BaseViewModel;
import app.base2.ViewModelFactory;
import app.country.CountryPickerViewModel;
import app.signup.PhoneCheckViewModel;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import login3.OneTimeEvent;
import login3.PhoneLoginInfo;

public class LoginFragment extends BaseFragment
        implements View.OnClickListener, TextWatcher {
    private View nextButton;
    private SelectCountryUI countryPhoneView;
    private PhoneCheckViewModel sendCodeViewModel;
    private LoginCountryViewModel loginCountryViewModel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so this instance and its country value are shared with other
            // fragments of the same activity.
            loginCountryViewModel = new ViewModelProvider(activity,
                    new ViewModelFactory(activity.getApplication())).get(LoginCountryViewModel.class);
            // onActivityCreated runs after onCreateView, so the view lifecycle owner exists and
            // these observers stop when the view is destroyed.
            loginCountryViewModel.getCountryLiveData()
                    .observe(getViewLifecycleOwner(), this::onCountrySelected);

            sendCodeViewModel = new ViewModelProvider(activity,
                    new ViewModelFactory(activity.getApplication())).get(PhoneCheckViewModel.class);
            sendCodeViewModel.getSendStatus()//Listen to send captcha result
                    .observe(getViewLifecycleOwner(), this::onCodeResult);

            // bindViewModel uses countryPhoneView, so the view from onCreateView must exist by this point.
            bindViewModel(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.login_f_phone, container, false);

        countryPhoneView = inflate.findViewById(R.id.select_country);
        nextButton = inflate.findViewById(R.id.tv_next);

        View closeView = inflate.findViewById(R.id.btn_close);
        nextButton.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // Each edit of the phone text re-evaluates the Next button through onTextChanged.
        countryPhoneView.addTextChangedListener(this);
        //Get Focus
        countryPhoneView.requestEditFocus();

        return inflate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public int getPageId() {
        return 42;
    }

    @Override
    public String getClsName() {
        return "LoginFragment";
    }

    @Override
    public void onClick(View v) {
        int view_id = v.getId();

        switch (view_id) {
            case R.id.tv_next:
                //Prevent repeated clicks
                if (AndroidUtils.isRepeatedClick(v, 1500L)) {
                    return;
                }

                //Whether there is an available network
                boolean netAvailable = NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance());
                if (netAvailable) {
                    // The request is sent from the animation callback, tied to the fragment
                    // lifecycle, and not at tap time.
                    AnimUtils.animateClick(v,
                            getLifecycle(), this::requestCode);
                } else {//Unavailable network connection prompt
                    showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                }

                break;
            case R.id.btn_close:
                // Close only calls postSuccess on the send-code view model when it exists; the
                // fragment does nothing else here.
                BaseViewModel viewModel = sendCodeViewModel;
                if (viewModel != null)
                    viewModel.postSuccess();
                break;
            default:
                break;
        }
    }

    private void requestCode(View view, Animator animator) {
        //Click the get captcha button
        PhoneLoginInfo phoneLoginInfo = new PhoneLoginInfo();
        // The country comes from the selector, and countryName is filled from getPhone().
        phoneLoginInfo.country = countryPhoneView.getCountry();
        phoneLoginInfo.countryName = countryPhoneView.getPhone();
        if (sendCodeViewModel != null)
            sendCodeViewModel.requestCheck(phoneLoginInfo);
    }

    /********************************
     * Click the next button result
     *
     * @param event event type
     ********************************/
    private void onCodeResult(OneTimeEvent<Object> event) {
        // Returns when there is no event or consume() yields null; otherwise the phone field is
        // cleared once for the result.
        if (event == null || event.consume() == null) {
            return;
        }
        updatePhone("");
    }

    private void onCountrySelected(Country country) {
        if (null == country) {
            return;
        }
        // A country change can change whether Next is allowed, so the button state is rechecked.
        countryPhoneView.setCountry(country);
        updateNextButtonState();
    }

    private void updatePhone(String phone) {
        countryPhoneView.updatePhone(phone);
    }

    private void bindViewModel(FragmentActivity activity) {
        // Uses NewInstanceFactory on the activity; both the saved-country source and this picker
        // feed onCountrySelected, and each code it emits overwrites the phone text.
        CountryPickerViewModel viewModel = new ViewModelProvider(activity,
                new ViewModelProvider.NewInstanceFactory()).get(CountryPickerViewModel.class);
        countryPhoneView.setViewModel(viewModel);
        viewModel.getSelectedCountry()
                .observe(getViewLifecycleOwner(), this::onCountrySelected);
        viewModel.getCountryCode()
                .observe(getViewLifecycleOwner(), this::updatePhone);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateNextButtonState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void updateNextButtonState() {
        // For example, no country gives disabled, a country with phone "5" gives disabled, and a
        // country with "55" gives enabled.
        boolean next_enable = true;
        Country country = countryPhoneView.getCountry();
        if (country == null) {
            next_enable = false;
        } else {
            if (countryPhoneView.getPhone() == null
                    || countryPhoneView.getPhone().length() < 2) {
                next_enable = false;
            }
        }
        if (!next_enable) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(next_enable);
        }
    }
}
