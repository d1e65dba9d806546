/*
 * View model that starts an account-suspension request and reports its progress as an integer on
 * resultLiveData: 1 once the request has been issued, 2 on success and 3 on error.
 */
package viewmodel2;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.retry.AppLoopViewModel;
import app.share2.ResultCallback;
import app.share2.ServerConfigLoader;

public class StatusViewModel extends AppLoopViewModel implements ResultCallback {
    private final MutableLiveData<Integer> resultLiveData = new MutableLiveData<>();
    private final ServerConfigLoader requester = new ServerConfigLoader();

    public StatusViewModel(Application application) {
        super(application);
    }

    public void startRequest() {
        requester.suspendAccount(this);
        postResult(1, resultLiveData);
    }

    @Override
    public void onError(int code, String msg) {
        postResult(3, resultLiveData);
    }

    @Override
    public void onSuccess(String msg) {
        postResult(2, resultLiveData);
    }


    public void cancelRequest() {
        requester.loadServerConfig();
    }

    /**
     * Observers read the 1, 2 or 3 state from here; the mutable instance itself is returned.
     */
    public MutableLiveData<Integer> getResultLiveData() {
        return resultLiveData;
    }
}
