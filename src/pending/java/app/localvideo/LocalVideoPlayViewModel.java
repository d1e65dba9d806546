package app.localvideo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.w_2;

import com.talriza.chat.camera.recorder.common.media.MediaInfo;

/**
 * Callers get only LiveData; values change only through finish and selectMedia.
 */
public class LocalVideoPlayViewModel extends ViewModel {
    private w_2<Boolean> finished = new w_2<>();
    private w_2<MediaInfo> selected = new w_2<>();

    public LiveData<Boolean> getFinished() {
        return finished;
    }

    public LiveData<MediaInfo> getSelected() {
        return selected;
    }

    public void finish() {
        finished.o(true);
    }

    public void selectMedia(MediaInfo media) {
        // A null media is dropped, keeping the last selection.
        if (media != null) {
            selected.o(media);
        }
    }
}
