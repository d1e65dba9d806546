package verification;

import android.app.Application;

import app.verification.VerificationViewModel2;

/**
 * The shared verification-code state under the name the code activity uses; the one instance is
 * VerificationViewModel2's (see there).
 */
public class VerificationStateViewModel extends VerificationViewModel2 {

    public VerificationStateViewModel(Application application) {
        super(application);
    }

    public static VerificationStateViewModel getInstance() {
        return (VerificationStateViewModel) VerificationViewModel2.getInstance();
    }
}
