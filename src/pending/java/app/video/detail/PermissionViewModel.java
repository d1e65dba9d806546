package app.video.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import feed.PermissionRequest;
import app.retry.LoopViewModel;
import com.talriza.chat.VshowApplication;
import permission.PermissionUtils2;

public class PermissionViewModel extends LoopViewModel {
    private MutableLiveData<PermissionRequest> requestState = new MutableLiveData<>();
    private MutableLiveData<PermissionRequest> resultState = new MutableLiveData<>();

    /**
     * Keeps the raw permission callback arguments together with the request code, so observers of
     * resultState can match them.
     */
    public void postPermissionResult(int mmRequestCode, String[] permissions, int[] grantResults) {
        postResult(new PermissionRequest(permissions, grantResults, mmRequestCode), resultState);
    }

    public LiveData<PermissionRequest> getRequestState() {
        return requestState;
    }

    public LiveData<PermissionRequest> getResultState() {
        return resultState;
    }

    /**
     * Returns true when every permission is already held. Only when one is missing is a request
     * posted to requestState.
     */
    public boolean requestPermissions(String[] permissions, int mmRequestCode) {
        boolean hasAll = PermissionUtils2.hasAllPermissions(VshowApplication.getInstance(), permissions);
        if (!hasAll) {
            postResult(new PermissionRequest(permissions, mmRequestCode), requestState);
        }
        return hasAll;
    }
}
