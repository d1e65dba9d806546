package albumlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talriza.chat.camera.recorder.common.media.MediaInfo;

/**
 * Shared by the album video page (AlbumVideoPlayListUI) and its list (AlbumVideoListFragment): the
 * video picked to edit, and the request to leave the page.
 */
public class AlbumVideoViewModel extends ViewModel {

    private final MutableLiveData<Boolean> finishEvent = new MutableLiveData<>();
    private final MutableLiveData<MediaInfo> selectedMedia = new MutableLiveData<>();

    /** true: the page should go back. */
    public LiveData<Boolean> getFinishEvent() {
        return finishEvent;
    }

    /** The video picked to edit. */
    public LiveData<MediaInfo> getSelectedMedia() {
        return selectedMedia;
    }

    public void finish() {
        finishEvent.setValue(true);
    }

    public void select(MediaInfo mediaInfo) {
        selectedMedia.setValue(mediaInfo);
    }
}
