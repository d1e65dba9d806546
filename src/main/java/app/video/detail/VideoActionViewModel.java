/*
 * Carries per-video user actions from a page to its observers: opening the comment input, a video
 * action, a draft, a text action and loop errors. Each post wraps the video, the list position and
 * any input text in an ObjectInfo and publishes it through the inherited postResult on its own
 * channel. postLoopRetry instead chooses between posting an error and posting a retry request.
 */
package app.video.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.retry.LoopViewModel;
import app.util2.AndroidUtils;
import common.objectinfo.ObjectInfo;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.CommonUtils;

import java.util.HashMap;

public class VideoActionViewModel extends LoopViewModel {
    private MutableLiveData<ObjectInfo> inputState = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> videoState = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> errorState = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> textState = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> draftState = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> postExtras = new MutableLiveData<>();

    /**
     * vId fills both vid and stickyCommentId, so the two fields carry the same value.
     */
    public void postInputAction(AfVideoInfo video, int pos, String vId, String inputTxt) {
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = pos;
        objectInfo.data = video;
        objectInfo.vid = vId;
        // The comment sheet opens on this comment (a notice's comment), "" for none.
        objectInfo.stickyCommentId = vId;
        objectInfo.defInputTxt = inputTxt;
        postResult(objectInfo, inputState);
    }

    public void postVideoAction(AfVideoInfo video, int position) {
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = position;
        objectInfo.data = video;
        postResult(objectInfo, videoState);
    }

    /**
     * Carries the same payload as postTextAction; only the channel differs, so observers tell the
     * two apart by which LiveData they watch.
     */
    public void postDraftAction(AfVideoInfo video, int pos, String inputTxt) {
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = pos;
        objectInfo.data = video;
        objectInfo.defInputTxt = inputTxt;
        postResult(objectInfo, draftState);
    }

    /**
     * Example for loop type 22: with an error code according to CommonUtils, a network available
     * and shouldRetry(pos) false, a LoopRetryBean for pos goes to loopRetryData. If any one of
     * those three checks turns out the other way, objectInfo goes to errorState instead.
     */
    public void postLoopRetry(int loopType, int code, String anErrorMessage, int pos){
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = pos;
        objectInfo.data = anErrorMessage;
        objectInfo.code = code;
        // Any other loop type is ignored and nothing is posted.
        switch (loopType) {
            case 22:
                if (!CommonUtils.isErrorCode(code)
                        || !AndroidUtils.isNetworkAvailable()
                        || shouldRetry(pos)) {
                    postResult(objectInfo, errorState);
                } else {
                    postResult(new LoopRetryBean(pos), loopRetryData);
                }
                break;
        }
    }

    public void postTextAction(AfVideoInfo video, int pos, String inputTxt) {
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = pos;
        objectInfo.data = video;
        objectInfo.defInputTxt = inputTxt;
        postResult(objectInfo, textState);
    }

    public LiveData<ObjectInfo> getInputState() {
        return inputState;
    }

    public LiveData<ObjectInfo> getVideoState() {
        return videoState;
    }

    public LiveData<ObjectInfo> getErrorState() {
        return errorState;
    }

    public LiveData<ObjectInfo> getTextState() {
        return textState;
    }

    public LiveData<ObjectInfo> getDraftState() {
        return draftState;
    }
}
