package app.video.detail;

import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.w_2;

import app.retry.LoopViewModel;
import common.objectinfo.ObjectInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

/**
 * Activity results are posted as ObjectInfo, with the Intent in data and both codes copied, tagged
 * with the list position.
 */
public class ActivityResultViewModel extends LoopViewModel {
    private w_2<ObjectInfo> videoResultState = new w_2<>();
    private w_2<ObjectInfo> activityResultState = new w_2<>();
    private w_2<ObjectInfo> pendingState = new w_2<>();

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
