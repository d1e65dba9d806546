/*
 * Holds media-picking state shared by the screens of one activity. Given permission, a load method
 * creates its MediaLoader lazily, posts status 0 and starts it. Result callbacks append each batch
 * to a cumulative list, which is posted again after every batch. The finish callback posts 1 or -1
 * according to whether that list is empty. When filePath is non-empty, the first batch from any
 * loader also adds a default entry to imageList once, guarded by loadedFlag, and loader entries
 * with that same path are left out. The other LiveData fields pass selection, preview, playback,
 * mute, index and upload values between the screens that share this view model.
 */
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
 * Loads device media with three loaders. allMediaLoader feeds allMediaList, imageMediaLoader feeds
 * imageList, and videoMediaLoader feeds videoList. statusData stays null until the first load,
 * is 0 while loading, 1 or -1 when a load finishes with or without items, and -2 when permission
 * is missing.
 */
public class ImageSelectViewModel extends LoopViewModel {

    /**
     * setClips replaces null with an empty list, so it never posts null here.
     */
    private MutableLiveData<ArrayList<Clip>> clipsData;
    private MutableLiveData<List<MediaInfo>> imageListData;
    private MutableLiveData<List<MediaInfo>> allMediaListData;
    private MutableLiveData<List<MediaInfo>> videoListData;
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
    private MediaLoader allMediaLoader;
    private MediaLoader videoMediaLoader;
    private MediaLoader imageMediaLoader;
    /**
     * These three lists only grow and are never cleared. The same instance is posted after each
     * batch, and the fragment relies on that growth to append only the new tail.
     */
    private List<MediaInfo> allMediaList = new ArrayList<>();
    private List<MediaInfo> videoList = new ArrayList<>();
    private List<MediaInfo> imageList = new ArrayList<>();
    /**
     * Compared with every loaded entry's path, and replaced by addDefaultImage with a resolved
     * absolute path when a content or file URI can be resolved.
     */
    private String filePath;
    /**
     * Ensures the default entry is added at most once across all three result handlers.
     */
    private AtomicBoolean loadedFlag = new AtomicBoolean(false);
    /**
     * A single start gate shared by the three loaders; it is set when a load starts, and creating
     * any loader clears it first.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    public ImageSelectViewModel() {
        clipsData = new MutableLiveData<>();
        imageListData = new MutableLiveData<>();
        allMediaListData = new MutableLiveData<>();
        videoListData = new MutableLiveData<>();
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
     * Receives one batch from allMediaLoader. A null batch counts as empty.
     */
    private void handleAllMediaList(List<MediaInfo> mediaInfoList) {
        if (mediaInfoList == null) {
            mediaInfoList = new ArrayList<>();
        }
        if (allMediaList == null) {
            allMediaList = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(filePath)) {
            // This runs before the loop, so the filter below compares entries with the already
            // resolved path.
            if (loadedFlag.compareAndSet(false, true)) {
                addDefaultImage();
            }
        }
        for (MediaInfo mediaInfo : mediaInfoList) {
            // TextUtils.equals treats two nulls as equal, so while filePath is null, entries with
            // a null path are skipped as well.
            if (mediaInfo == null || TextUtils.equals(mediaInfo.filePath, filePath)) continue;
            allMediaList.add(mediaInfo);
        }
        // postValue can be called from any thread; several posts made before the main thread runs
        // collapse into the latest one, which still holds every batch because the list is
        // cumulative.
        allMediaListData.postValue(allMediaList);

    }

    private void handleImageList(List<MediaInfo> mediaInfoList) {
        if (mediaInfoList == null) {
            mediaInfoList = new ArrayList<>();
        }
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(filePath)) {
            if (loadedFlag.compareAndSet(false, true)) {
                addDefaultImage();
            }
        }
        for (MediaInfo mediaInfo : mediaInfoList) {
            if (mediaInfo == null || TextUtils.equals(mediaInfo.filePath, filePath)) continue;
            imageList.add(mediaInfo);
        }
        // The first entry is stored on the application; it is the default entry when that was
        // added while imageList was still empty.
        if (imageList.size() > 0) {
            saveMedia(imageList.get(0));
        }
        imageListData.postValue(imageList);
    }

    private void handleVideoList(List<MediaInfo> mediaInfoList) {
        if (mediaInfoList == null) {
            mediaInfoList = new ArrayList<>();
        }
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(filePath)) {
            if (loadedFlag.compareAndSet(false, true)) {
                addDefaultImage();
            }
        }
        for (MediaInfo mediaInfo : mediaInfoList) {
            if (mediaInfo == null || TextUtils.equals(mediaInfo.filePath, filePath)) continue;
            videoList.add(mediaInfo);
        }
        videoListData.postValue(videoList);
    }

    private void addDefaultImage() {
        if (filePath == null) {
            return;
        }
        // Only content or file URIs are resolved. If neither the real-path lookup nor
        // getFileForUri yields a readable file, filePath keeps its URI string.
        if (filePath.startsWith("content") || filePath.startsWith("file")) {
            Uri uri = Uri.parse(filePath);
            String path = CommonUtils.getRealPathFromUri(VshowApplication.getInstance().getApplicationContext(), uri);
            File imageFile = null;
            if (path != null) {
                imageFile = new File(path);
            }
            if (imageFile != null && imageFile.exists() && imageFile.canRead()) {
                // Once filePath is rewritten, the handlers' filters compare against the absolute
                // path, so a loader entry for the same file is skipped.
                filePath = imageFile.getAbsolutePath();
            } else {
                imageFile = MediaFileUtils.getFileForUri(VshowApplication.getInstance().getApplicationContext(), uri, true);
                if (imageFile != null && imageFile.exists() && imageFile.canRead()) {
                    filePath = imageFile.getAbsolutePath();
                }
            }
        }
        MediaInfo defaultImage = new MediaInfo();
        defaultImage.setFilePath(filePath);
        defaultImage.isDefaultImage = true;
        // The default entry always goes into imageList, whichever handler triggered it. In the
        // first V batch it lands ahead of that batch's entries.
        imageList.add(defaultImage);
    }

    /**
     * A null info is set synchronously with setValue, so that branch needs the main thread.
     * Otherwise copyCropImage runs on the io scheduler. Success posts its result, and failure
     * posts the original info unchanged.
     */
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
     * True for 0, 1 and -1: a load has started or finished. False before any status and after -2,
     * so the fragment's onResume can try again.
     */
    public boolean isLoaded() {
        Integer status = statusData.getValue();
        return status != null && status != -2;
    }

    /**
     * Without permission, only -2 is posted and no loader is created. Creating a loader clears
     * isLoading first, so the first call for a media type can start even while another type holds
     * the flag. After that, this loader starts again only while the flag is false.
     */
    public void loadAllMedia(Context context, boolean permission) {
        if (allMediaLoader == null && permission) {
            isLoading.set(false);
            allMediaLoader = new MediaLoader(context, new JSONSupportImpl());
            allMediaLoader.setMediaType(MediaLoader.TYPE_ALL);
            allMediaLoader.setOnFinish(this::updateAllMediaStatus);
            allMediaLoader.setOnResult(this::handleAllMediaList);
        }
        if (!permission) {
            statusData.postValue(-2);
        } else {
            if (isLoading.compareAndSet(false, true)) {
                statusData.postValue(0);
                allMediaLoader.start();
            }
        }
    }

    /**
     * Same flow as loadAllMedia, for images only; results go to handleImageList, and the finish
     * status follows imageList.
     */
    public void loadImageMedia(Context context, boolean permission) {
        if (imageMediaLoader == null && permission) {
            isLoading.set(false);
            imageMediaLoader = new MediaLoader(context, new JSONSupportImpl());
            imageMediaLoader.setMediaType(MediaLoader.TYPE_IMAGE);
            imageMediaLoader.setOnFinish(this::updateImageStatus);
            imageMediaLoader.setOnResult(this::handleImageList);
        }
        if (!permission) {
            statusData.postValue(-2);
        } else {
            if (isLoading.compareAndSet(false, true)) {
                statusData.postValue(0);
                imageMediaLoader.start();
            }
        }
    }

    /**
     * Same flow as loadAllMedia, for videos only; results go to handleVideoList, and the finish
     * status follows videoList.
     */
    public void loadVideoMedia(Context context, boolean permission) {
        if (videoMediaLoader == null && permission) {
            isLoading.set(false);
            videoMediaLoader = new MediaLoader(context, new JSONSupportImpl());
            videoMediaLoader.setMediaType(MediaLoader.TYPE_VIDEO);
            videoMediaLoader.setOnFinish(this::updateVideoStatus);
            videoMediaLoader.setOnResult(this::handleVideoList);
        }
        if (!permission) {
            statusData.postValue(-2);
        } else {
            if (isLoading.compareAndSet(false, true)) {
                statusData.postValue(0);
                videoMediaLoader.start();
            }
        }
    }

    /**
     * Releases only the loaders that were created and clears the start gate.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (imageMediaLoader != null) {
            imageMediaLoader.release();
        }
        if (allMediaLoader != null) {
            allMediaLoader.release();
        }
        if (videoMediaLoader != null) {
            videoMediaLoader.release();
        }
        isLoading.set(false);
    }

    private void onUploadSuccess(AfUploadPhotoInfo info) throws Throwable {
        uploadData.postValue(info);
    }

    private void onUploadError(AfUploadPhotoInfo info, Throwable e) throws Throwable {
        uploadData.postValue(info);
    }

    private void updateAllMediaStatus() {
        // Runs when the loader finishes and reads the accumulated list: -1 when empty, 1
        // otherwise.
        statusData.postValue(allMediaList == null || allMediaList.isEmpty() ? -1 : 1);
    }

    private void updateImageStatus() {
        statusData.postValue(imageList == null || imageList.isEmpty() ? -1 : 1);
    }

    private void updateVideoStatus() {
        statusData.postValue(videoList == null || videoList.isEmpty() ? -1 : 1);
    }

    /**
     * Stores the entry on the application instance, outside this view model's lifetime.
     */
    private void saveMedia(MediaInfo mediaInfo) {
        VshowApplication.getInstance().setMediaInfo(mediaInfo);
    }

    /**
     * Returned as MutableLiveData, so callers can also set these values directly.
     */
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

    public LiveData<List<MediaInfo>> getImageList() {
        return imageListData;
    }

    public LiveData<List<MediaInfo>> getAllMediaList() {
        return allMediaListData;
    }

    public LiveData<List<MediaInfo>> getVideoList() {
        return videoListData;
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

    /**
     * postValue delivers on the main thread; the fragment observes this through
     * getDefaultSelection.
     */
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
