/*
 * Routes runtime permission requests and their results between a page and the code that performs
 * the request, publishing each as an ExposureBatch on separate request and result channels.
 */
package app.video.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.feed4.ExposureBatch;
import app.retry.LoopViewModel;
import com.talriza.chat.VshowApplication;
import permission.PermissionUtils2;

public class PermissionViewModel extends LoopViewModel {
    private MutableLiveData<ExposureBatch> requestState = new MutableLiveData<>();
    private MutableLiveData<ExposureBatch> resultState = new MutableLiveData<>();

    public void postPermissionResult(int mmRequestCode, String[] permissions, int[] grantResults) {
        postResult(new ExposureBatch(permissions, grantResults, mmRequestCode), resultState);
    }

    public LiveData<ExposureBatch> getRequestState() {
        return requestState;
    }

    public LiveData<ExposureBatch> getResultState() {
        return resultState;
    }

    /**
     * Returns true at once when every permission is already held, and posts nothing in that case;
     * otherwise it posts a request carrying the permissions and the code, then returns false.
     */
    public boolean requestPermissions(String[] permissions, int mmRequestCode) {
        boolean hasAll = PermissionUtils2.hasAllPermissions(VshowApplication.getInstance(), permissions);
        if (!hasAll) {
            postResult(new ExposureBatch(permissions, mmRequestCode), requestState);
        }
        return hasAll;
    }
}
