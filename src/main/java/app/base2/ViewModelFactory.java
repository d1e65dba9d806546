/*
 * Creates the app's view models for ViewModelProvider. It tests the requested class against a
 * fixed list of known view model classes with isAssignableFrom and returns a new instance for the
 * first match. Every created model gets the Application, and only the Facebook and Google login
 * models also get flag and key. A class that matches none of the tests raises
 * IllegalArgumentException naming that class.
 */
package app.base2;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.clip2.ClipViewModel;
import app.country.CountryListViewModel;
import login.viewmodel.FacebookLoginViewModel;
import login.viewmodel.GoogleLoginViewModel;
import login.viewmodel.PasswordLoginViewModel;
import app.login2.LoginCountryViewModel;
import app.login3.LoginPwdViewModel;
import app.mv.DuetListViewModel;
import app.mv.MvCategoryViewModel;
import app.mv.MvDetailViewModel;
import app.mv.RecorderRouterViewModel;
import com.talriza.chat.camera.viewmodel.RecorderViewModel;
import app.login7.EmailCheckViewModel;
import app.login7.ProfileViewModel;
import app.login.resetpwd.ResetPasswordViewModel;
import app.resetpwd.ResetPwdViewModel;
import app.signup.PhoneCheckViewModel;
import app.signup.RegisterViewModel;
import viewmodel2.StatusViewModel;
import app.verification.VerificationViewModel;
import app.verification.VerificationViewModel2;

public class ViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    /**
     * When the one-argument constructor is used, flag stays false and key stays null, and those
     * are the values the Facebook and Google models then receive.
     */
    private boolean flag;
    private String key;


    public ViewModelFactory(Application application) {
        this.application = application;
    }

    /**
     * flag and key are stored unchanged and only forwarded; the factory never reads them itself.
     */
    public ViewModelFactory(Application application, boolean flag, String key) {
        this.application = application;
        this.flag = flag;
        this.key = key;
    }


    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {

        // isAssignableFrom is true when the listed class equals the requested class or is a
        // supertype of it. So the order of these checks decides which branch wins when a requested
        // class passes more than one test.
        if (FacebookLoginViewModel.class.isAssignableFrom(modelClass)) {
            // The cast to T is unchecked because generics are erased, so the returned type is not
            // verified here.
            return (T) new FacebookLoginViewModel(application, flag, key);
        }
        if (ResetPasswordViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new ResetPasswordViewModel(application);
        }
        if (VerificationViewModel2.class.isAssignableFrom(modelClass)) {
            return (T) new VerificationViewModel2(application);
        }
        if (PhoneCheckViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new PhoneCheckViewModel(application);
        }
        if (RegisterViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new RegisterViewModel(application);
        }
        if (LoginCountryViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new LoginCountryViewModel(application);
        }
        if (CountryListViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new CountryListViewModel(application);
        }

        if (GoogleLoginViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new GoogleLoginViewModel(application, flag, key);
        }


        if (EmailCheckViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new EmailCheckViewModel(application);
        }
        if (ProfileViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new ProfileViewModel(application);
        }
        if (LoginPwdViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new LoginPwdViewModel(application);
        }
        if (PasswordLoginViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new PasswordLoginViewModel(application);
        }
        if (ResetPwdViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new ResetPwdViewModel(application);
        }
        if (VerificationViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new VerificationViewModel(application);
        }
        if (DuetListViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new DuetListViewModel(application);
        }
        if (RecorderRouterViewModel.class.isAssignableFrom(modelClass)) {
            // The shared router view model is the hub's RecorderViewModel, so the hub hears what the trend pages post.
            return (T) new RecorderViewModel(application);
        }
        if (MvDetailViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new MvDetailViewModel(application);
        }
        if (MvCategoryViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new MvCategoryViewModel(application);
        }

        if (ClipViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new ClipViewModel(application);
        }
        if (StatusViewModel.class.isAssignableFrom(modelClass)) {
            return (T) new StatusViewModel(application);
        }
        // Reached only after every check above fails. The message carries the requested class
        // name, for example "Unknown ViewModel class: app.x.FooViewModel".
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }

}
