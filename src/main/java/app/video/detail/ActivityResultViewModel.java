/*
 * Relays activity results and picked videos to observers, each wrapped in an ObjectInfo with the
 * list position it belongs to and published through the inherited postResult on its own channel.
 */
package app.video.detail;

import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.retry.LoopViewModel;
import common.objectinfo.ObjectInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

public class ActivityResultViewModel extends LoopViewModel {
    private MutableLiveData<ObjectInfo> videoResultState = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> activityResultState = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> pendingState = new MutableLiveData<>();

    /**
     * The Intent goes in data with both codes kept, so observers can match the request code
     * themselves.
     */
    public void postActivityResult(int requestCode, int resultCode, Intent data, int pos) {
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = pos;
        objectInfo.data = data;
        objectInfo.requestCode = requestCode;
        objectInfo.resultCode = resultCode;
        postResult(objectInfo, activityResultState);
    }

    public void postVideoResult(AfVideoInfo video, int position) {
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = position;
        objectInfo.data = video;
        postResult(objectInfo, videoResultState);
    }

    public LiveData<ObjectInfo> getVideoResultState() {
        return videoResultState;
    }

    public LiveData<ObjectInfo> getActivityResultState() {
        return activityResultState;
    }
}
