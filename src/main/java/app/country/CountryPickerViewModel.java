package app.country;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talriza.chat.me.login.selectcountry.bean.Country;

import login3.OneTimeEvent;

/**
 * Shared by a phone login screen and its country/phone input row: the chosen country, the typed
 * phone number, a request to open the country picker and a request to clear the input.
 */
public class CountryPickerViewModel extends ViewModel {
    private final MutableLiveData<Country> selectedCountry = new MutableLiveData<>();
    private final MutableLiveData<String> countryCode = new MutableLiveData<>();
    private final MutableLiveData<OneTimeEvent<Object>> submitEvent = new MutableLiveData<>();
    private final MutableLiveData<OneTimeEvent<Object>> resetEvent = new MutableLiveData<>();

    public LiveData<Country> getSelectedCountry() {
        return selectedCountry;
    }

    public void setSelectedCountry(Country country) {
        selectedCountry.setValue(country);
    }

    public LiveData<String> getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String code) {
        countryCode.setValue(code);
    }

    public LiveData<OneTimeEvent<Object>> getSubmitEvent() {
        return submitEvent;
    }

    /**
     * Asks the host screen to open the country picker.
     */
    public void postSubmit() {
        submitEvent.setValue(new OneTimeEvent<>(new Object()));
    }

    public LiveData<OneTimeEvent<Object>> getResetEvent() {
        return resetEvent;
    }

    /**
     * Asks the input row to clear what was typed.
     */
    public void postReset() {
        resetEvent.setValue(new OneTimeEvent<>(new Object()));
    }
}
