/*
 * Holds state for the phone login screen and is shared between fragments through
 * ViewModelProvider. On construction it reads the saved country on a background executor and posts
 * it to countryLiveData, which the login fragment observes. onLoginClicked and onError update the
 * PhoneLoginInfo held in requestStatus and post it again.
 */
package app.login2;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.data.CacheManager;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import app.base2.BaseViewModel;

import executor.AppExecutors;

import login3.OneTimeEvent;
import login3.PhoneLoginInfo;

public class LoginCountryViewModel extends BaseViewModel {
    private MutableLiveData<Object> resultLiveData2 = new MutableLiveData<Object>();
    private MutableLiveData<OneTimeEvent<Object>> codeResultLiveData = new MutableLiveData<>();
    private MutableLiveData<OneTimeEvent<Object>> verifyResultLiveData = new MutableLiveData<>();
    private MutableLiveData<PhoneLoginInfo> requestStatus = new MutableLiveData<>();
    private MutableLiveData<Country> countryLiveData = new MutableLiveData<>();
    private MutableLiveData<OneTimeEvent<Object>> loginResultLiveData = new MutableLiveData<>();
    private MutableLiveData<OneTimeEvent<Object>> sendResultLiveData = new MutableLiveData<>();

    public LoginCountryViewModel(Application application) {
        super(application);
        // Starts the country read right away, so observers can get a value before any user action.
        loadDefaultCountry();
    }

    private void applyDefaultCountry() {
        // Runs on the executor thread, which is why postValue is used; when nothing is saved,
        // countryLiveData keeps no value and observers are not called.
        Country country = CacheManager.getInstance().loadCountryFromPrefs();
        if (country != null) {
            countryLiveData.postValue(country);
        }
    }

    @Override
    public void onLoginClicked() {
        // Reuses the last posted PhoneLoginInfo when one exists, so fields set earlier (such as
        // step and message from an error) are kept, and only errorCode changes to 2.
        PhoneLoginInfo info = requestStatus.getValue();
        if (info == null) {
            info = new PhoneLoginInfo();
        }
        info.errorCode = 2;
        requestStatus.postValue(info);
    }
    @Override
    public void onError(int reason, String msg) {
        super.onError(reason,msg);
        // After the base handling, the shared info is marked with errorCode -1, the reason is
        // stored in step and the message is kept, then it is posted for observers.
        PhoneLoginInfo info = requestStatus.getValue();
        if (info == null) {
            info = new PhoneLoginInfo();
        }
        info.errorCode = -1;
        info.step = reason;
        info.message  = msg;
        requestStatus.postValue(info);
    }

    private void loadDefaultCountry() {
        // Keeps the preference read off the thread that creates the view model.
        AppExecutors.getInstance().getDefaultExecutor().execute(this::applyDefaultCountry);
    }

    public LiveData<Country> getCountryLiveData() {
        return countryLiveData;
    }
}
