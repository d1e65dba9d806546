/*
 * Holds two LiveData streams for the player screen: a finished flag that finish sets to true, and
 * the selected media item, which is updated only for non-null items. Both setters use setValue, so
 * callers must be on the main thread.
 */
package app.localvideo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.camera.recorder.common.media.MediaInfo;

public class LocalVideoPlayViewModel extends ViewModel {
    private MutableLiveData<Boolean> finished = new MutableLiveData<>();
    private MutableLiveData<MediaInfo> selected = new MutableLiveData<>();

    public LiveData<Boolean> getFinished() {
        return finished;
    }

    public LiveData<MediaInfo> getSelected() {
        return selected;
    }

    public void finish() {
        finished.setValue(true);
    }

    public void selectMedia(MediaInfo media) {
        if (media != null) {
            selected.setValue(media);
        }
    }
}
