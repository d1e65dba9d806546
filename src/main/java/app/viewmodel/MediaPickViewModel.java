/*
 * Relays image picking and cropping events to observers through LiveData, posting each one through
 * the inherited postResult. prepareMv stores the display size and uses LottieUtils to load, from
 * the files at mvPath, a preview size and a list of per-slot sizes. getCropSize then picks one
 * slot's size from that list and combines it with the display size. Clip, selection, position,
 * path and reset events are wrapped in their event objects and posted, each on its own channel.
 */
package app.viewmodel;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.retry.LoopViewModel;
import app.util2.AndroidUtils;
import common.objectinfo.ObjectInfo;
import com.rentevo.mvlibrary.newmv.LottieUtils;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;
import music.download.MediaAddEvent;

import java.util.List;

public class MediaPickViewModel extends LoopViewModel {
    /**
     * The display size recorded by prepareMv, passed into every getCropSize result.
     */
    private int width;
    private int height;
    /**
     * The preview size of the prepared MV, or 544 by 960 when none was loaded.
     */
    private int defaultWidth = 544;
    private int defaultHeight = 960;

    /**
     * Per-slot sizes from prepareMv; null before it runs and after onCleared.
     */
    private List<LottieUtils.Size> sizes;
    private MutableLiveData<ObjectInfo> imageSelectLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> positionLiveData = new MutableLiveData<>();
    private MutableLiveData<MediaAddEvent> clipLiveData = new MutableLiveData<>();
    private MutableLiveData<List<String>> imagePathsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<String>> selectedPathsLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> flagLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> resetLiveData = new MutableLiveData<>();

    public void postClip(Uri uri, int w, int h) {
        MediaAddEvent event = new MediaAddEvent();
        event.uri = uri;
        event.width = w;
        event.height = h;
        // The same uri and size are also wrapped as an ImageSelectInfo and carried on the event.
        event.media = mediaOf(uri, w, h);
        postResult(event, clipLiveData);
    }

    /** The cropped picture at the uri, as the maker's slot holds it. */
    private static ImageSelectInfo mediaOf(Uri uri, int w, int h) {
        MediaInfo info = new MediaInfo();
        // A null uri gives a null file path rather than an exception.
        info.filePath = uri == null ? null : uri.getPath();
        info.width = w;
        info.height = h;
        return new ImageSelectInfo(info);
    }

    public void postClipWithFlag(Uri uri, int w, int h, boolean addLetter) {
        MediaAddEvent event = new MediaAddEvent();
        event.uri = uri;
        event.width = w;
        event.height = h;
        // The only difference from postClip is that the addLetter flag is carried on the event.
        event.flag = addLetter;
        event.media = mediaOf(uri, w, h);
        postResult(event, clipLiveData);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (sizes != null) {
            sizes = null;
        }
    }

    /**
     * Chooses the size for slot pos and passes it, with the display size, to
     * computeDefaultImageSize. A null pos, or no loaded sizes, uses 544 by 960. An index out of
     * range uses the last slot, so with three sizes both pos 5 and pos -1 give sizes[2]. A null
     * entry also falls back to 544 by 960.
     */
    public int[] getCropSize(Integer pos) {
        int w = 544;
        int h = 960;
        if (pos == null) {
            return AndroidUtils.computeDefaultImageSize(w, h, width, height);
        }
        final int count = sizes == null ? 0 : sizes.size();
        if (count <= 0) return AndroidUtils.computeDefaultImageSize(w, h, width, height);
        LottieUtils.Size size;
        if (pos >= 0 && pos < count) {
            size = sizes.get(pos);
        } else {
            size = sizes.get(count - 1);
        }
        if (size != null) {
            w = size.getWidth();
            h = size.getHeight();
        }
        return AndroidUtils.computeDefaultImageSize(w, h, width, height);
    }

    public void prepareMv(MvDetailInfo mvInfo, String mvPath, int width, int height) {
        // The display size is stored before the null check, so a null mvInfo still updates it but
        // leaves the slot sizes and defaults as they were.
        this.width = width;
        this.height = height;
        if (mvInfo == null) return;
        int mvType = mvInfo.getType();
        LottieUtils lottieUtils = new LottieUtils();
        LottieUtils.PreviewSizes previewSizes = lottieUtils.loadSizeInfo(getAppContext(), mvType, mvPath);
        LottieUtils.Size size = null;
        if (previewSizes != null) {
            size = previewSizes.getSize();
        }
        // Without a preview size the defaults go back to 544 by 960 rather than keeping earlier
        // values.
        defaultWidth = size == null ? 544 : size.getWidth();
        defaultHeight = size == null ? 960 : size.getHeight();
        sizes = lottieUtils.loadSizes(mvType, mvPath);
    }

    public void postImageSelect(ImageSelectInfo info, int count) {
        ObjectInfo objectInfo = new ObjectInfo();
        // The count travels in the position field of ObjectInfo.
        objectInfo.position = count;
        objectInfo.object = info;
        postResult(objectInfo, imageSelectLiveData);
    }

    public LiveData<List<String>> getImagePathsLiveData() {
        return imagePathsLiveData;
    }

    public LiveData<List<String>> getSelectedPathsLiveData() {
        return selectedPathsLiveData;
    }

    public LiveData<Integer> getPositionLiveData() {
        return positionLiveData;
    }

    public LiveData<MediaAddEvent> getClipLiveData() {
        return clipLiveData;
    }

    public LiveData<ObjectInfo> getImageSelectLiveData() {
        return imageSelectLiveData;
    }

    public void postSelectedPaths(List<String> paths) {
        postResult(paths, selectedPathsLiveData);
    }

    public void postPosition(int pos) {
        postResult(pos, positionLiveData);
    }

    public void postReset() {
        postResult(true, resetLiveData);
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public void postImagePaths(List<String> paths) {
        postResult(paths, imagePathsLiveData);
    }

    public LiveData<Boolean> getResetLiveData(){
        return resetLiveData;
    }
}
