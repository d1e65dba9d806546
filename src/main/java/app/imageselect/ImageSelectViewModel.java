package app.imageselect;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.imagepick.SelectedImageItem;
import app.retry.LoopViewModel;

import com.galviza.utils.JSONSupportImpl;
import com.galviza.Clip;
import com.talriza.chat.VshowApplication;
import com.rentevo.mvlibrary.utils.MediaFileUtils;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.recorder.common.media.MediaLoader;
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;
import com.talriza.chat.utils.CommonUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads device media with three loaders. videoMediaLoader feeds mediaListW, imageMediaLoader feeds
 * mediaListV, and audioMediaLoader feeds mediaListX. statusData stays null until the first load,
 * is 0 while loading, 1 or -1 when a load finishes with or without items, and -2 when permission
 * is missing.
 */
public class ImageSelectViewModel extends LoopViewModel {

    private MutableLiveData<ArrayList<Clip>> clipsData;
    private MutableLiveData<List<MediaInfo>> mediaListVData;
    private MutableLiveData<List<MediaInfo>> mediaListWData;
    private MutableLiveData<List<MediaInfo>> mediaListXData;
    private MutableLiveData<MediaInfo> mediaData;
    private MutableLiveData<ImageSelectInfo> imageSelectData;
    private MutableLiveData<Boolean> loadingData;
    private MutableLiveData<ImageSelectInfo> defaultSelectionData;
    private MutableLiveData<ImageSelectInfo> firstSelectionData;
    private MutableLiveData<ImageSelectInfo> lastSelectionData;
    private MutableLiveData<ImageSelectInfo> pickedSelectionData;
    private MutableLiveData<MediaInfo> currentMediaData;
    private MutableLiveData<SelectedImageItem> previewData;
    private MutableLiveData<Boolean> playingData;
    private MutableLiveData<Integer> statusData;
    private MutableLiveData<Integer> indexData;
    private MutableLiveData<Integer> selectedIndexData;
    private MutableLiveData<Boolean> muteData;
    private MutableLiveData<AfUploadPhotoInfo> uploadData;
    /** A tap on an item that cannot be selected now (the selection strip's checkbox mode). */
    private final MutableLiveData<Boolean> selectUnavailableData = new MutableLiveData<>();
    private MediaLoader videoMediaLoader;
    private MediaLoader audioMediaLoader;
    private MediaLoader imageMediaLoader;
    private List<MediaInfo> mediaListW = new ArrayList<>();
    private List<MediaInfo> mediaListX = new ArrayList<>();
    private List<MediaInfo> mediaListV = new ArrayList<>();
    private String filePath;
    /**
     * loadedFlag lets the default image be added at most once across all three handlers. isLoading
     * is shared by all three loaders, so a new start waits until it is cleared.
     */
    private AtomicBoolean loadedFlag = new AtomicBoolean(false);
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    public ImageSelectViewModel() {
        clipsData = new MutableLiveData<>();
        mediaListVData = new MutableLiveData<>();
        mediaListWData = new MutableLiveData<>();
        mediaListXData = new MutableLiveData<>();
        mediaData = new MutableLiveData<>();
        imageSelectData = new MutableLiveData<>();
        loadingData = new MutableLiveData<>();
        defaultSelectionData = new MutableLiveData<>();
        firstSelectionData = new MutableLiveData<>();
        lastSelectionData = new MutableLiveData<>();
        pickedSelectionData = new MutableLiveData<>();
        currentMediaData = new MutableLiveData<>();
        previewData = new MutableLiveData<>();
        playingData = new MutableLiveData<>();
        statusData = new MutableLiveData<>();
        indexData = new MutableLiveData<>();
        selectedIndexData = new MutableLiveData<>();
        muteData = new MutableLiveData<>();

        uploadData = new MutableLiveData<>();


    }


    /**
     * Results may arrive in several batches, and each batch is appended. The whole accumulated
     * list is handed on every time.
     */
    private void handleMediaListW(List<MediaInfo> mediaInfoList) {
        if (mediaInfoList == null) {
            mediaInfoList = new ArrayList<>();
        }
        if (mediaListW == null) {
            mediaListW = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(filePath)) {
            if (loadedFlag.compareAndSet(false, true)) {
                addDefaultImage();
            }
        }
        for (MediaInfo mediaInfo : mediaInfoList) {
            // After addDefaultImage, filePath holds the resolved absolute path when resolution
            // succeeded. Matching entries are skipped so the default image is not listed twice.
            if (mediaInfo == null || TextUtils.equals(mediaInfo.filePath, filePath)) continue;
            mediaListW.add(mediaInfo);
        }
        mediaListWData.postValue(mediaListW);

    }

    private void handleMediaListV(List<MediaInfo> mediaInfoList) {
        if (mediaInfoList == null) {
            mediaInfoList = new ArrayList<>();
        }
        if (mediaListV == null) {
            mediaListV = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(filePath)) {
            if (loadedFlag.compareAndSet(false, true)) {
                addDefaultImage();
            }
        }
        for (MediaInfo mediaInfo : mediaInfoList) {
            if (mediaInfo == null || TextUtils.equals(mediaInfo.filePath, filePath)) continue;
            mediaListV.add(mediaInfo);
        }
        // When the default image was added during the first V batch, it sits at index 0 and is the
        // entry saved here.
        if (mediaListV.size() > 0) {
            saveMedia(mediaListV.get(0));
        }
        mediaListVData.postValue(mediaListV);
    }

    private void handleMediaListX(List<MediaInfo> mediaInfoList) {
        if (mediaInfoList == null) {
            mediaInfoList = new ArrayList<>();
        }
        if (mediaListX == null) {
            mediaListX = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(filePath)) {
            if (loadedFlag.compareAndSet(false, true)) {
                addDefaultImage();
            }
        }
        for (MediaInfo mediaInfo : mediaInfoList) {
            if (mediaInfo == null || TextUtils.equals(mediaInfo.filePath, filePath)) continue;
            mediaListX.add(mediaInfo);
        }
        mediaListXData.postValue(mediaListX);
    }

    /**
     * content and file URIs are turned into a readable absolute path, trying getRealPathFromUri
     * first and then getFileForUri. If neither gives a readable file, filePath keeps the URI
     * string. Any other value is used unchanged.
     */
    private void addDefaultImage() {
        if (filePath == null) {
            return;
        }
        if (filePath.startsWith("content") || filePath.startsWith("file")) {
            Uri uri = Uri.parse(filePath);
            String path = CommonUtils.getRealPathFromUri(VshowApplication.getInstance5().getApplicationContext(), uri);
            File imageFile = null;
            if (path != null) {
                imageFile = new File(path);
            }
            if (imageFile != null && imageFile.exists() && imageFile.canRead()) {
                filePath = imageFile.getAbsolutePath();
            } else {
                imageFile = MediaFileUtils.getFileForUri(VshowApplication.getInstance5().getApplicationContext(), uri, true);
                if (imageFile != null && imageFile.exists() && imageFile.canRead()) {
                    filePath = imageFile.getAbsolutePath();
                }
            }
        }
        MediaInfo defaultImage = new MediaInfo();
        defaultImage.setFilePath(filePath);
        defaultImage.isDefaultImage = true;
        // The default entry always goes into mediaListV, whichever handler triggered it. In the
        // first V batch it lands ahead of that batch's entries.
        mediaListV.add(defaultImage);
    }

    public void uploadPhoto(AfUploadPhotoInfo info) {
        if (info == null) {
            uploadData.setValue(null);
        } else {
            Observable.just(info)
                    .map(AfUploadPhotoInfo::copyCropImage)
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onUploadSuccess, e -> onUploadError(info, e));
        }
    }

    public void setClips(ArrayList<Clip> data) {
        ArrayList<Clip> list = data;
        if (list == null) {
            list = new ArrayList<>();
        }
        clipsData.postValue(list);
    }

    /**
     * Also true while loading (0) and after an empty result (-1). Only an unset status or -2 lets
     * the fragment start a load.
     */
    public boolean isLoaded() {
        Integer status = statusData.getValue();
        return status != null && status != -2;
    }

    public void loadVideoMedia(Context context, boolean permission) {
        if (videoMediaLoader == null && permission) {
            // Clearing isLoading lets this new loader start even while another loader's load is
            // still running.
            isLoading.set(false);
            videoMediaLoader = new MediaLoader(context, new JSONSupportImpl());
            videoMediaLoader.setMediaType(2);
            videoMediaLoader.setOnFinish(this::updateStatusW);
            videoMediaLoader.setOnResult(this::handleMediaListW);
        }
        if (!permission) {
            statusData.postValue(-2);
        } else {
            // isLoading is not cleared when a load finishes, so each start happens at most once
            // until something resets the flag.
            if (isLoading.compareAndSet(false, true)) {
                statusData.postValue(0);
                videoMediaLoader.start();
            }
        }
    }

    public void loadImageMedia(Context context, boolean permission) {
        if (imageMediaLoader == null && permission) {
            isLoading.set(false);
            imageMediaLoader = new MediaLoader(context, new JSONSupportImpl());
            imageMediaLoader.setMediaType(1);
            imageMediaLoader.setOnFinish(this::updateStatusV);
            imageMediaLoader.setOnResult(this::handleMediaListV);
        }
        if (!permission) {
            // Without permission the status becomes -2 even if a loader already exists.
            statusData.postValue(-2);
        } else {
            if (isLoading.compareAndSet(false, true)) {
                statusData.postValue(0);
                imageMediaLoader.start();
            }
        }
    }

    public void loadAudioMedia(Context context, boolean permission) {
        if (audioMediaLoader == null && permission) {
            isLoading.set(false);
            audioMediaLoader = new MediaLoader(context, new JSONSupportImpl());
            audioMediaLoader.setMediaType(0);
            audioMediaLoader.setOnFinish(this::updateStatusX);
            audioMediaLoader.setOnResult(this::handleMediaListX);
        }
        if (!permission) {
            statusData.postValue(-2);
        } else {
            if (isLoading.compareAndSet(false, true)) {
                statusData.postValue(0);
                audioMediaLoader.start();
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (imageMediaLoader != null) {
            imageMediaLoader.release();
        }
        if (videoMediaLoader != null) {
            videoMediaLoader.release();
        }
        if (audioMediaLoader != null) {
            audioMediaLoader.release();
        }
        isLoading.set(false);
    }

    private void onUploadSuccess(AfUploadPhotoInfo info) throws Throwable {
        uploadData.postValue(info);
    }

    private void onUploadError(AfUploadPhotoInfo info, Throwable e) throws Throwable {
        uploadData.postValue(info);
    }

    private void updateStatusW() {
        statusData.postValue(mediaListW == null || mediaListW.isEmpty() ? -1 : 1);
    }

    private void updateStatusV() {
        // In the image list, the default image alone is enough to give status 1.
        statusData.postValue(mediaListV == null || mediaListV.isEmpty() ? -1 : 1);
    }

    private void updateStatusX() {
        statusData.postValue(mediaListX == null || mediaListX.isEmpty() ? -1 : 1);
    }

    private void saveMedia(MediaInfo mediaInfo) {
        VshowApplication.getInstance5().setMediaInfo(mediaInfo);
    }

    public MutableLiveData<Integer> getSelectedIndex() {
        return selectedIndexData;
    }

    public MutableLiveData<Boolean> getLoadingState() {
        return loadingData;
    }

    public MutableLiveData<AfUploadPhotoInfo> getUploadInfo() {
        return uploadData;
    }

    public MutableLiveData<MediaInfo> getMediaData() {
        return mediaData;
    }

    public MutableLiveData<ImageSelectInfo> getImageSelectInfo() {
        return imageSelectData;
    }

    public LiveData<MediaInfo> getCurrentMedia() {
        return currentMediaData;
    }

    public LiveData<Integer> getStatus() {
        return statusData;
    }

    public LiveData<SelectedImageItem> getPreviewData() {
        return previewData;
    }

    public LiveData<Boolean> getMuteState() {
        return muteData;
    }

    public LiveData<Boolean> getPlayingState() {
        return playingData;
    }

    public LiveData<ArrayList<Clip>> getClips() {
        return clipsData;
    }

    public LiveData<Integer> getIndex() {
        return indexData;
    }

    public LiveData<ImageSelectInfo> getDefaultSelection() {
        return defaultSelectionData;
    }

    public LiveData<ImageSelectInfo> getPickedSelection() {
        return pickedSelectionData;
    }

    public LiveData<ImageSelectInfo> getFirstSelection() {
        return firstSelectionData;
    }

    public LiveData<ImageSelectInfo> getLastSelection() {
        return lastSelectionData;
    }

    public LiveData<List<MediaInfo>> getMediaListV() {
        return mediaListVData;
    }

    public LiveData<List<MediaInfo>> getMediaListW() {
        return mediaListWData;
    }

    public LiveData<List<MediaInfo>> getMediaListX() {
        return mediaListXData;
    }

    public void onPlayStarted() {
        playingData.postValue(Boolean.TRUE);
    }

    public void showPreview(ImageView anchor, ImageSelectInfo item) {
        previewData.postValue(new SelectedImageItem(anchor, item));
    }

    public void setSelectedIndex(int index) {
        postResult(index, selectedIndexData);
    }

    public void setImageSelectInfo(ImageSelectInfo info) {
        postResult(info, imageSelectData);
    }

    public void setMediaInfo(MediaInfo info) {
        postResult(info, mediaData);
    }

    public void setCurrentMedia(MediaInfo info) {
        currentMediaData.postValue(info);
    }

    public void setMuted(boolean muted) {
        muteData.postValue(muted);
    }

    public void setIndex(int index) {
        indexData.postValue(index);
    }

    public void setLoading(boolean state) {
        loadingData.postValue(state);
    }

    public void setDefaultSelection(ImageSelectInfo item) {
        defaultSelectionData.postValue(item);
    }

    public void setFirstSelection(ImageSelectInfo item) {
        firstSelectionData.postValue(item);
    }

    public void setLastSelection(ImageSelectInfo item) {
        lastSelectionData.postValue(item);
    }

    /**
     * An item that cannot be added was tapped; the page shows why (its duration hint).
     */
    public void onSelectUnavailable() {
        selectUnavailableData.postValue(Boolean.TRUE);
    }

    public LiveData<Boolean> getSelectUnavailable() {
        return selectUnavailableData;
    }
}
