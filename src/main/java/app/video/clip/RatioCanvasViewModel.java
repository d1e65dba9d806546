/*
 * Manages the canvas around the edited video: aspect-ratio preset, scale, translation and a
 * blurred, solid-color, patterned or animated background, mirrored onto the editor and posted
 * through LiveData. Three VideoCanvasRatioModel snapshots hold the state. canvasModel is the
 * baseline built by loadFromConfig, currentModel takes every live change, and exportModel is what
 * exportCanvasConfig writes out; restoreCanvas and revertCanvas copy between them. A ratio change
 * flows setRatioType, changeRatio, computeTargetSize, updateVideoSize, which posts a width and
 * height pair. While the source size is still unknown, loadVideoSize first reads it from the first
 * clip or measures all clips on a background executor.
 */
package app.video.clip;

import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.LannetroEditorConfig;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.edit.bean.VideoCanvasBean;
import com.talriza.chat.camera.edit.bean.VideoCanvasRatioModel;
import com.talriza.chat.camera.edit.bean.ClipEditInfo;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;

import app.util2.FileUtils2;
import common.objectinfo.ObjectInfo;
import executor.AppExecutors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RatioCanvasViewModel extends BaseEditThread {
    private final Pattern colorPattern;
    private final MutableLiveData<Float> scaleLive;
    /**
     * Best video size found so far. It starts at the 544 by 960 default and is overwritten by
     * loadVideoSize or measureClips.
     */
    private int videoHeight = 960;
    private int videoWidth = 544;
    /**
     * Zero until measured. Volatile because measureClips writes these on an executor thread while
     * computeTargetSize reads them on the caller's thread.
     */
    private volatile int originHeight;
    private volatile int originWidth;
    /**
     * Width over height of the chosen size during measureClips; 544/960 is about 0.567.
     */
    private float currentRatio = 544 * 1.0f / 960;
    /**
     * Stays null until loadFromConfig. Until then restoreCanvas does nothing and hasCanvasChanged
     * returns false.
     */
    private VideoCanvasRatioModel canvasModel = null;
    private VideoCanvasRatioModel currentModel = new VideoCanvasRatioModel();
    private VideoCanvasRatioModel exportModel = new VideoCanvasRatioModel();
    private Clip[] clips;
    private LannetroEditorConfig editorConfig;
    /**
     * Output width over height. setOutputSize recomputes it, and until loadFromConfig runs it
     * keeps the 544 by 960 default.
     */
    private float targetRatio = 544 * 1.0f / 960;
    private int outputWidth = 544;
    private int outputHeight = 960;
    private final MutableLiveData<VideoCanvasBean> canvasLive = new MutableLiveData<>();
    private final MutableLiveData<Integer> ratioTypeLive = new MutableLiveData<>();
    private final MutableLiveData<Float[]> sizesLive = new MutableLiveData<>();
    private final MutableLiveData<ObjectInfo> staticItemLive = new MutableLiveData<>();
    private final MutableLiveData<Integer[]> videoSizeLive = new MutableLiveData<>();
    private List<ClipEditInfo> clipList;

    public RatioCanvasViewModel() {
        // Matches color___N___ or pattern___N___ inside a background path, where N may be
        // negative. Group 1 is the kind and group 2 the number.
        colorPattern = Pattern.compile("(color|pattern)___([-\\d]+)___");
        // Starts at 1, so observers see an unscaled canvas before setCanvasScale is called.
        scaleLive = new MutableLiveData<>(1f);
    }

    public void setClips(Clip[] clips) {
        this.clips = clips;
    }

    @Override
    public void setEditor(IEditor editor) {
        super.setEditor(editor);
    }

    public void setClipList(List<ClipEditInfo> clipList) {
        this.clipList = clipList;
    }

    /**
     * Only acts when both models exist. isFull true commits currentModel as the new baseline;
     * false discards live edits by copying the baseline back and reapplying it to the editor.
     * Copies keep the two fields as separate objects.
     */
    public void restoreCanvas(boolean isFull) {
        if (currentModel != null && canvasModel != null) {
            if (isFull) {
                canvasModel = new VideoCanvasRatioModel(currentModel);
            } else {
                currentModel = new VideoCanvasRatioModel(canvasModel);
                applyCanvasModel(canvasModel);
            }
        }
    }

    /**
     * isNoResult true snapshots currentModel into exportModel. False rolls both canvasModel and
     * currentModel back to exportModel and reapplies it to the editor.
     */
    public void revertCanvas(boolean isNoResult) {
        if (isNoResult) {
            exportModel = new VideoCanvasRatioModel(currentModel);
        } else {
            canvasModel = new VideoCanvasRatioModel(exportModel);
            currentModel = new VideoCanvasRatioModel(exportModel);
            applyCanvasModel(exportModel);
        }
    }

    /**
     * setRatioType runs first, posting the ratio and resizing. Editor settings follow only when an
     * editor exists, and a null background path leaves the editor's current background in place.
     */
    private void applyCanvasModel(VideoCanvasRatioModel ratioModel) {
        setRatioType(ratioModel.getVideoRatio());
        if (editor != null) {
            editor.setScale(ratioModel.getVideoScale());
            editor.setTranslate(ratioModel.getTranslateX(), ratioModel.getTranslateY());
            editor.enableBackgroundBlur(ratioModel.isBlurCanvas());
            if (ratioModel.getBackgroundImagePath() != null) {
                editor.setBackgroundBitmap(ratioModel.getBackgroundImagePath());
            }
        }
    }

    /**
     * Ratio codes: 1 is 9:16, 2 is 1:1, 3 is 4:5, 4 is 5:4, 5 is 16:9, and 0 or any other value is
     * origin. The label goes out with position 1, which separates it from background states posted
     * with 2 or 3.
     */
    private void postRatioName(int ratioType) {
        String typeName = "origin";
        switch (ratioType) {
            case 1:
                typeName = "9:16";
                break;
            case 2:
                typeName = "1:1";
                break;
            case 3:
                typeName = "4:5";
                break;
            case 4:
                typeName = "5:4";
                break;
            case 5:
                typeName = "16:9";
                break;
        }
        ObjectInfo info = new ObjectInfo();
        info.position = 1;
        info.vid = typeName;
        postResult(info, staticItemLive);
    }

    /**
     * Updates the label, the stored config if one was loaded, currentModel and ratioTypeLive, then
     * recomputes the size for the new code.
     */
    public void setRatioType(int ratioType) {
        postRatioName(ratioType);
        if (editorConfig != null) {
            editorConfig.setRatioType(ratioType);
        }
        getCurrentModel().setVideoRatio(ratioType);
        postResult(ratioType, ratioTypeLive);
        changeRatio(ratioType, currentModel.getVideoRotation());
    }

    /**
     * Writes exportModel, not currentModel, into the given config, so live edits reach it only
     * after revertCanvas(true) has snapshotted them.
     */
    public void exportCanvasConfig(LannetroEditorConfig editorConfig) {
        if (exportModel == null) {
            Log.w("RatioCanvasViewModel", "skip export canvas, model is null");
            return;
        }
        editorConfig.setBackgroundBitmap(exportModel.getBackgroundImagePath());
        editorConfig.setEnableBlur(exportModel.isBlurCanvas());
        editorConfig.setScale(exportModel.getVideoScale());
        editorConfig.setTranslate(new PointF(exportModel.getTranslateX(), exportModel.getTranslateY()));
        editorConfig.setRatioType(exportModel.getVideoRatio());
        editorConfig.setAnimBackground(exportModel.getAnimBackgroundImage());
    }

    /**
     * For a non-origin ratio the size comes synchronously from the first clip, and only once: any
     * nonzero stored size or a null clip array returns early. For origin ratio all clips are
     * measured on the default executor, and the result arrives later through videoSizeLive.
     */
    public void loadVideoSize() {
        if (editor == null) {
            return;
        }
        int ratioType = currentModel.getVideoRatio();
        if (ratioType != 0) {
            if (originWidth != 0 || originHeight != 0 || editor.getAllClips() == null) {
                return;
            }
            // The origin size is the clip's own size, while the posted size is its background
            // size.
            Clip clip = editor.getAllClips()[0];
            originWidth = clip.getWidth();
            originHeight = clip.getHeight();
            videoWidth = clip.getBackgroundWidth();
            videoHeight = clip.getBackgroundHeight();
            updateVideoSize(videoWidth, videoHeight, currentModel.getVideoRatio());
            return;
        }
        final Clip[] finalClips = editor.getAllClips();
        AppExecutors.getInstance().getDefaultExecutor().submit(() -> measureClips(finalClips));
    }

    // Picks the clip size whose aspect ratio is closest to the output ratio.
    private void measureClips(Clip[] clips) {
        if (clips == null) {
            return;
        }
        for (int index = 0; index < clips.length; index++) {
            Clip clip = clips[index];
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                // Clips whose source is null or missing on disk are skipped and leave the running
                // choice unchanged.
                if (clip.getSource() != null && new File(clip.getSource()).exists()) {
                    int width;
                    int height;
                    // Sizes stored on the clip win, and metadata is read only when both are zero.
                    // Missing metadata makes parseInt throw NumberFormatException, which is caught
                    // below and skips that clip.
                    if (clip.getWidth() != 0 || clip.getHeight() != 0) {
                        width = clip.getWidth();
                        height = clip.getHeight();
                    } else {
                        metadataRetriever.setDataSource(clip.getSource());
                        width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    }
                    float clipRatio = width * 1.0f / height;
                    // The first clip seeds the choice, then falls into the equal-ratio branch and
                    // continues. If it was skipped, later clips compete against the defaults or
                    // the values left by an earlier run.
                    if (index == 0) {
                        videoWidth = width;
                        videoHeight = height;
                        currentRatio = clipRatio;
                    }
                    // Same ratio: keep whichever width is closer to outputWidth. With output width
                    // 544, current 720x1280 and a 1080x1920 clip, 536 is greater than 176, so
                    // 720x1280 stays.
                    if (currentRatio == clipRatio) {
                        if (Math.abs(outputWidth - width) < Math.abs(outputWidth - videoWidth)) {
                            videoWidth = width;
                            videoHeight = height;
                        }
                        continue;
                    }
                    // Both ratios on the same side of targetRatio: switch only if the clip's ratio
                    // is strictly closer. With target 0.567 and current 0.5, a 0.5625 clip wins
                    // because 0.004 is less than 0.067.
                    if (currentRatio < targetRatio && clipRatio < targetRatio) {
                        float dValue = Math.abs(currentRatio - targetRatio);
                        float vValue = Math.abs(clipRatio - targetRatio);
                        if (vValue < dValue) {
                            videoWidth = width;
                            videoHeight = height;
                            currentRatio = clipRatio;
                        }
                        continue;
                    }
                    if (currentRatio > targetRatio && clipRatio > targetRatio) {
                        float dValue = Math.abs(currentRatio - targetRatio);
                        float vValue = Math.abs(clipRatio - targetRatio);
                        if (vValue < dValue) {
                            videoWidth = width;
                            videoHeight = height;
                            currentRatio = clipRatio;
                        }
                        continue;
                    }
                    // Ratios on opposite sides of the target, or current exactly at it, fall back
                    // to the output size. With output 544x960, current 0.5625 and a 1280x720 clip
                    // at 1.78, the choice becomes 544x960.
                    videoWidth = this.outputWidth;
                    videoHeight = outputHeight;
                    currentRatio = targetRatio;
                }
            } catch (NumberFormatException e) {
                Log.w("RatioCanvasViewModel", "skip clip without size metadata", e);
            } finally {
                // Every retriever is released, skipped clips included. An exception while
                // releasing is ignored so the loop goes on.
                try {
                    metadataRetriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        // The chosen size becomes the origin size and is posted as is, without passing through
        // computeTargetSize.
        originWidth = videoWidth;
        originHeight = videoHeight;
        updateVideoSize(videoWidth, videoHeight, currentModel.getVideoRatio());
    }

    /**
     * Reports 0, origin, while ratioTypeLive holds no value.
     */
    public int getRatioType() {
        Integer ratioType = ratioTypeLive.getValue();
        return ratioType == null ? 0 : ratioType;
    }

    /**
     * A null config is ignored. Output size is set before the background is parsed and the models
     * are copied, and setRatioType runs last, after editorConfig and currentModel have been
     * replaced, so the ratio lands in this config and the new model.
     */
    public void loadFromConfig(LannetroEditorConfig config) {
        if (config == null) return;
        this.editorConfig = config;
        canvasModel = new VideoCanvasRatioModel();
        canvasModel.setBackgroundImagePath(config.getBackgroundBitmap());
        canvasModel.setBackgroundRatio(config.getBackgroundRate());
        canvasModel.setVideoScale(config.getScale());
        canvasModel.setVideoRatio(config.getRatioType());
        PointF translate = config.getTranslate();
        if (translate != null) {
            canvasModel.setTranslateX(translate.x);
            canvasModel.setTranslateY(translate.y);
        }
        setOutputSize(config.getOutputWidth(), config.getOutputHeight());
        canvasModel.setVideoWidth(config.getOutputWidth());
        canvasModel.setVideoHeight(config.getOutputHeight());
        parseBackground(config);
        // Three separate copies built from the same baseline values.
        currentModel = new VideoCanvasRatioModel(canvasModel);
        exportModel = new VideoCanvasRatioModel(canvasModel);
        setRatioType(canvasModel.getVideoRatio());
    }

    /**
     * False when either model is missing; otherwise the exported and baseline snapshots are
     * compared with VideoCanvasRatioModel.equals.
     */
    public boolean hasCanvasChanged() {
        if (exportModel != null && canvasModel != null) {
            return !exportModel.equals(canvasModel);
        }
        return false;
    }

    /**
     * For example, 720x1280 gives a targetRatio of 0.5625. A zero height makes the float division
     * yield infinity or NaN instead of throwing.
     */
    private void setOutputSize(int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        targetRatio = outputWidth * 1f / outputHeight;
    }

    /**
     * A path like color___-5___ sets backgroundColor to -5, and pattern___12___ sets pattern id
     * 12; either turns blur off. An empty or null path turns blur on. A non-matching path, or a
     * number too large for Integer, leaves blur untouched; the second case prints the exception.
     */
    private void parseBackground(LannetroEditorConfig editorConfig) {
        String bitmapPath = editorConfig.getBackgroundBitmap();
        if (!TextUtils.isEmpty(bitmapPath)) {
            Matcher matcher = colorPattern.matcher(bitmapPath);
            if (matcher.find()) {
                String type = matcher.group(1);
                String colorVal = matcher.group(2);
                if (colorVal != null) {
                    try {
                        if ("color".equals(type)) {
                            canvasModel.setBackgroundColor(Integer.valueOf(colorVal));
                        } else {
                            canvasModel.setBackgroundPatternId(Integer.valueOf(colorVal));
                        }
                        canvasModel.setBlurCanvas(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            canvasModel.setBlurCanvas(true);
        }
    }

    /**
     * Does nothing while the source size is unknown, except start the measurement through
     * computeTargetSize.
     */
    public void refreshVideoSize() {
        int[] size = computeTargetSize(currentModel.getVideoRatio());
        if (size == null) {
            return;
        }
        updateVideoSize(size[0], size[1], currentModel.getVideoRatio());
    }

    // Returns null and starts measuring when the original size is not known yet.
    private int[] computeTargetSize(int videoRatio) {
        int videoX;
        int videoY;
        int[] size = new int[2];
        // Zero in either dimension counts as unknown.
        if (originWidth == 0 || originHeight == 0) {
            loadVideoSize();
            return null;
        }
        videoX = originWidth;
        videoY = originHeight;
        size[0] = originWidth;
        size[1] = originHeight;
        // Width is kept and height derived. A 720x1280 source gives 720x1280 for 1, 720x720 for 2,
        // 720x900 for 3, 720x576 for 4, and 1280x720 for 5, which swaps the two sides. Code 0 or
        // any other value keeps the source size, and the casts truncate fractions.
        if (videoRatio == 1) {
            videoX = originWidth;
            videoY = (int) (originWidth * 16f / 9f);
            size[0] = originWidth;
            size[1] = (int) (originWidth * 16f / 9f);
        } else if (videoRatio == 2) {
            videoX = originWidth;
            videoY = originWidth;
            size[0] = originWidth;
            size[1] = originWidth;
        } else if (videoRatio == 3) {
            videoX = originWidth;
            videoY = (int) (originWidth * 5f / 4f);
            size[0] = videoX;
            size[1] = videoY;
        } else if (videoRatio == 4) {
            videoX = originWidth;
            videoY = (int) (originWidth * 4f / 5f);
            size[0] = videoX;
            size[1] = videoY;
        } else if (videoRatio == 5) {
            videoX = originHeight;
            videoY = originWidth;
            size[0] = videoX;
            size[1] = videoY;
        }
        return size;
    }

    /**
     * Skipped only when the requested blur already matches currentModel and isSaved is true. With
     * no editor, nothing is posted and the model stays unchanged. Otherwise Blur_id is always
     * posted with position 2, and an ArrayIndexOutOfBoundsException from the editor is printed
     * while currentModel is still updated.
     */
    public void setBlurBackground(boolean isBlur, boolean isSaved) {
        if (isBlur == getCurrentModel().isBlurCanvas() && isSaved) {
            LogUtils.errorWithTag("RatioCanvasViewModel", "setBlurCanvas ignored ");
            return;
        }
        if (editor != null) {
            postBackgroundState("Blur_id", true);
            try {
                editor.enableBackgroundBlur(isBlur);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            setBlurState(isBlur);
        }
    }

    /**
     * Blur is switched off first on the calling thread, never skipped because isSaved is false.
     * The pattern itself is applied through postToThread.
     */
    public void applyCanvasAsync(VideoCanvasBean bean, boolean isSaved) {
        setBlurBackground(false, false);
        postToThread(() -> applyCanvasPattern(bean, isSaved));
    }

    private void applyCanvasPattern(VideoCanvasBean bean, boolean isSaved) {
        // Static images get their files checked first, which may replace or clear the tags;
        // animated covers use the path as given.
        if (!bean.isAnimationCover()) {
            ensureLocalPaths(bean);
        }
        List<String> tags = bean.getTags();
        // Tags cleared by ensureLocalPaths end the call here, without touching the editor or the
        // model.
        if (editor == null || tags == null) {
            LogUtils.errorWithTag("RatioCanvasViewModel", "setCanvasPattern error, editor or paths empty");
            return;
        }
        String bitmapPath = tags.get(0);
        boolean accept;
        if (bean.isAnimationCover()) {
            accept = applyAnimatedBackground(bitmapPath);
        } else {
            editor.setBackgroundBitmap(bitmapPath);
            accept = true;
        }
        // An animated path without config.json stops here, posting nothing.
        if (!accept) {
            return;
        }
        // The saved or unsaved state for this canvas id goes out before currentModel is updated
        // and the bean is posted to canvasLive.
        postBackgroundState("" + bean.getCanvasId(), isSaved);
        getCurrentModel().setBackgroundImagePath(bitmapPath);
        getCurrentModel().setAnimBackgroundImage(null);
        // A pure-color bean stores its color and clears the pattern id; any other bean stores its
        // canvas id as the pattern id and clears the color.
        if (bean.isPureColor()) {
            getCurrentModel().setBackgroundColor(bean.getColor());
            getCurrentModel().setBackgroundPatternId(null);
        } else {
            getCurrentModel().setBackgroundPatternId(bean.getCanvasId());
            getCurrentModel().setBackgroundColor(null);
        }
        getCurrentModel().setBlurCanvas(false);
        postResult(bean, canvasLive);
    }

    /**
     * Only a directory with a direct child named config.json counts, and that directory goes to
     * the editor. A plain file, a directory without it, or an unreadable directory returns false.
     */
    private boolean applyAnimatedBackground(String path) {
        File root = new File(path);
        if (root.isDirectory()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (TextUtils.equals("config.json", file.getName())) {
                        File parent = file.getParentFile();
                        if (parent != null) {
                            editor.setAnimatedBackground(parent.getAbsolutePath());
                            getCurrentModel().setAnimBackgroundImage(parent.getAbsolutePath());
                            getCurrentModel().setBackgroundColor(null);
                            getCurrentModel().setBackgroundPatternId(null);
                            getCurrentModel().setBackgroundImagePath(null);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void postBackgroundState(String vid, boolean isSave) {
        ObjectInfo objectInfo = new ObjectInfo();
        // Position 2 marks a saved background and 3 an unsaved one; vid carries the canvas id or
        // Blur_id.
        objectInfo.position = isSave ? 2 : 3;
        objectInfo.vid = vid;
        postResult(objectInfo, staticItemLive);
    }

    private void ensureLocalPaths(VideoCanvasBean bean) {
        List<String> tags = bean.getTags();
        // Null or empty tags, or any entry that is missing or not a regular file, count as not all
        // present.
        boolean allExist = tags != null && !tags.isEmpty();
        if (allExist) {
            for (String path : tags) {
                File file = new File(path);
                if (!file.exists() || !file.isFile()) {
                    allExist = false;
                    break;
                }
            }
        }
        if (!allExist) {
            // Pure colors can be regenerated locally. Other backgrounds get their tags nulled,
            // which makes applyCanvasPattern stop.
            if (bean.isPureColor()) {
                LogUtils.errorWithTag("RatioCanvasViewModel", "can not found local path, generatePureColorBitmap ");
                generateColorBitmap(bean);
            } else {
                bean.setTags(null);
                LogUtils.errorWithTag("RatioCanvasViewModel", "can not found local path, clear static image or dynamic image local path");
            }
        }
    }

    private void generateColorBitmap(VideoCanvasBean bean) {
        // The name comes from the bean's cache key, so an existing file is reused rather than
        // written again. The tags are then replaced by that single path.
        String filename = bean.getCacheKey() + ".jpg";
        File file = new File(FileUtils2.canvasDir, filename);
        if (!file.exists()) {
            BitmapFileUtils.saveSolidColorImage(bean.getColor(), file.getAbsolutePath());
        }
        List<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        bean.setTags((paths));
        LogUtils.debugWithTag("RatioCanvasViewModel", "save canvas color file " + file.getAbsolutePath());
    }

    private void changeRatio(int ratioType, float videoRotation) {
        int[] size = computeTargetSize(ratioType);
        if (size == null) {
            LogUtils.debugWithTag("RatioCanvasViewModel", "first change ratio and fetch");
            return;
        }
        LogUtils.errorWithTag("RatioCanvasViewModel", "target size " + size[0] + "/" + size[1]);
        updateVideoSize(size[0], size[1], ratioType);
    }

    private void updateVideoSize(int width, int height, int ratio) {
        if (editor != null) {
            Clip[] clips = editor.getAllClips();
            // The swap needs exactly one editor clip, a null or single-entry clipList, rotation 90
            // or 270, and ratio 0. For example, 1280x720 rotated 90 is posted as 720x1280.
            if (clips != null && clips.length == 1) {
                float rotation = clips[0].getRotation();
                boolean isSingle = clipList == null || clipList.size() == 1;
                // A single clip rotated sideways in origin ratio swaps width and height.
                if (isSingle && (rotation == 90 || rotation == 270) && ratio == 0) {
                    int temp = height;
                    height = width;
                    width = temp;
                }
            }
        } else {
            Log.e("RatioCanvasViewModel", "setVideoSizeData and editor is null");
        }
        // postValue is allowed from any thread, which matters because measureClips calls this from
        // the executor. The size is posted even when editor is null.
        videoSizeLive.postValue(new Integer[]{width, height});
    }

    /**
     * Scale goes to scaleLive, currentModel and the editor. Translation in setCanvasTranslate goes
     * only to the model and the editor, with no LiveData.
     */
    public void setCanvasScale(float scale) {
        postResult(scale, scaleLive);
        getCurrentModel().setVideoScale(scale);
        if (editor != null) {
            editor.setScale(scale);
        }
    }

    public void setCanvasTranslate(float transX, float transY) {
        getCurrentModel().setTranslateX(transX);
        getCurrentModel().setTranslateY(transY);
        if (editor != null) {
            editor.setTranslate(transX, transY);
        }
    }

    /**
     * Turning blur on clears color, pattern, image and animated background so only blur remains;
     * turning it off leaves them as they are.
     */
    private void setBlurState(boolean isBlur) {
        getCurrentModel().setBlurCanvas(isBlur);
        if (isBlur) {
            getCurrentModel().setBackgroundPatternId(null);
            getCurrentModel().setBackgroundColor(null);
            getCurrentModel().setBackgroundImagePath(null);
            getCurrentModel().setAnimBackgroundImage(null);
        }
    }

    public LiveData<ObjectInfo> getStaticItemLive() {
        return staticItemLive;
    }

    public MutableLiveData<Integer[]> getVideoSizeLive() {
        return videoSizeLive;
    }

    public MutableLiveData<VideoCanvasBean> getCanvasLive() {
        return canvasLive;
    }

    public MutableLiveData<Float[]> getSizesLive() {
        return sizesLive;
    }

    public MutableLiveData<Float> getScaleLiveFloat() {
        return scaleLive;
    }

    /**
     * Returns the live model itself, so setter calls on the result change currentModel directly.
     */
    public synchronized VideoCanvasRatioModel getCurrentModel() {
        return currentModel;
    }
}
