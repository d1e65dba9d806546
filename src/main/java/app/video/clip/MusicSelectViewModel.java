/*
 * Holds a music picker's state for the video editor: the chosen media entry, its details and
 * several flags, each in its own LiveData. Values are published through the inherited postResult,
 * and selectMedia keeps the known file path when the same track is picked again.
 */
package app.video.clip;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.camera.music.bean.SelectMusicInfo;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;

public class MusicSelectViewModel extends BaseEditThread {
    private boolean selectingMode;
    private boolean cancelled;
    private final MutableLiveData<SelectMusicInfo> musicInfo = new MutableLiveData<>();
    private final MutableLiveData<MusicQuery.MediaEntity> mediaEntity = new MutableLiveData<>();
    private final MutableLiveData<String> filePath = new MutableLiveData<>();
    private final MutableLiveData<String> coverPath = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loaded = new MutableLiveData<>();
    private final MutableLiveData<Boolean> ready = new MutableLiveData<>();

    public LiveData<SelectMusicInfo> getMusicInfoLive() {
        return musicInfo;
    }

    public LiveData<MusicQuery.MediaEntity> getMediaEntityLive() {
        return mediaEntity;
    }

    public LiveData<String> getFilePathLive() {
        return filePath;
    }

    public LiveData<String> getCoverPathLive() {
        return coverPath;
    }

    public LiveData<Boolean> getLoadingLive() {
        return loading;
    }

    public LiveData<Boolean> getLoadedLive() {
        return loaded;
    }

    /**
     * Publishes true to the loaded holder; nothing in this class posts false to it.
     */
    public void markLoaded() {
        postResult(true, loaded);
    }

    public LiveData<Boolean> getReadyLive() {
        return ready;
    }

    public void markCancelled() {
        cancelled = true;
    }

    /**
     * Entering selecting mode clears an earlier cancel, while leaving it keeps cancelled as it
     * was.
     */
    public void setSelectingMode(boolean seeking) {
        selectingMode = seeking;
        if (seeking) {
            cancelled = false;
        }
    }

    /**
     * ready is decided before the new entity is posted: true when nothing was selected yet, false
     * when the pick replaces an earlier one. A null entity leaves ready alone.
     */
    public void selectMedia(MusicQuery.MediaEntity entity) {
        if (entity != null) {
            if (mediaEntity.getValue() == null) {
                postResult(true, ready);
            } else {
                postResult(false, ready);
            }
        }
        // A re-pick with the same music_id and an empty path gets the stored entry's path copied
        // onto it. The caller's object is modified, so a stored path "a.mp3" ends up on the new
        // entity.
        if (entity != null && TextUtils.isEmpty(entity.path) && mediaEntity.getValue() != null
                && TextUtils.equals(mediaEntity.getValue().music_id, entity.music_id)) {
            entity.path = mediaEntity.getValue().path;
        }
        // Posted even when null, which clears the selection for observers.
        postResult(entity, mediaEntity);
    }

    public void setMusicInfo(SelectMusicInfo info) {
        postResult(info, musicInfo);
    }
}
