/*
 * Drives a music-video template through two flows that share one set of fields. prepare() unpacks
 * the template if it is a .zip and shows a first-frame preview on a GLSurfaceView. create()
 * unpacks it if needed, renders it with MvMediaRecorderExt and opens EditorActivity with the
 * output. Unzipping runs on an executor thread, and the unzipping and active flags gate
 * showPreview and startRecording. Recorder callbacks reach the UI through two LiveData fields
 * observed with this helper as LifecycleOwner, so progress and results are delivered only after
 * start(), play() or resume() has raised the lifecycle to at least STARTED.
 */
package mv.creation;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MutableLiveData;

import com.aliyun.downloader.zipprocessor.ZipUtils;
import com.tn.lib.widget.dialog.ProgressDialogHelper;
import com.galviza.Clip;
import com.galviza.LannetroEditorConfig;
import com.galviza.lannetro.mv.core.MvPreview;
import com.galviza.lannetro.mv.core.OnRecordListener;
import com.galviza.lannetro.mv.recorder.MvMediaRecorderExt;
import com.talriza.chat.DebugFlags;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.VideoFileUtils;

import app.base.page.ComeFromTracker;
import app.util2.ToastUtils2;
import executor.AppExecutors;
import json.JsonUtils;
import mvrecord.RecordResult;
import testing.MonkeyDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 创作视频辅助类
 */
public class MvCreateHelper implements LifecycleOwner {

    /**
     * Progress values from the recorder, observed by create() to drive the dialog and detached by
     * reset().
     */
    private MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();
    /**
     * Final recording outcome; its observer, registered in create(), runs finishRecording.
     */
    private MutableLiveData<RecordResult> resultLiveData = new MutableLiveData<>();

    private static final Object lock = new Object();
    /**
     * Built lazily by showPreview and destroyed when prepare() sees a different view or when
     * destroy() runs; reset() does not touch it.
     */
    private FirstFramePreview preview;
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private MvMediaRecorderExt recorder;
    /**
     * Set by prepare() and create() and cleared by reset(). Together with unzipping it gates
     * showPreview and startRecording, so work that finishes after reset() or destroy() does
     * nothing.
     */
    private boolean active;

    /**
     * Folder the template lives in, used by ensurePreview. prepare() sets it to the raw path, and
     * a successful unzip replaces it with the extraction folder.
     */
    private String extractPath;
    private MvDetailInfo mvInfo;
    /**
     * Last path passed to showPreview, kept even when no preview was built, so a later call can
     * tell a content update from a resource switch.
     */
    private String resourcePath;
    private GLSurfaceView glView;
    private ProgressDialogHelper progressDialog;
    private AfUploadVideoInfo uploadInfo;
    private FirstFrameListener pendingListener;
    /**
     * True while an executor thread is extracting a .zip; unzipAndPrepare clears it in its finally
     * block, even when extraction fails.
     */
    private boolean unzipping;

    /**
     * Main-thread handler, created on the first lifecycle dispatch made off the main thread and
     * dropped in destroy().
     */
    private Handler handler;

    /**
     * Shared by the preview and the recorder; results are funneled through postToLiveData, which
     * handles calls from any thread.
     */
    private final OnRecordListener recordListener = new OnRecordListener() {
        @Override
        public void onSuccess(String path, String coverPath) {
            // An empty output path is ignored here; failures arrive through onFailed instead.
            if (TextUtils.isEmpty(path)) return;
            // Registers the video and its cover as excluded paths with the auto-clean manager
            // before the result is posted.
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().addExcludePath(path);
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().addExcludePath(coverPath);
            MvCreateHelper.this.onRecordSuccess(path, coverPath);
        }

        @Override
        public void onFailed(int errorCode) {
            MvCreateHelper.this.onRecordFailed();
        }

        @Override
        public void onProgress(int progress) {
            MvCreateHelper.this.onRecordProgress(progress);
        }
    };

    private void showPreview(String resPath, GLSurfaceView glView, List<String> bitmapResources) {
        // Does nothing while extraction is running or after reset(); the path is still recorded
        // below.
        if (!unzipping && active) {
            if (preview == null) {
                // A first build with null contents uses an empty image list.
                if (bitmapResources == null) {
                    bitmapResources = new ArrayList<>();
                }
                MvPreview.Builder builder = new MvPreview.Builder(VshowApplication.getInstance())
                        .setGLSurfaceView(glView)
                        .setOnRecordListener(recordListener)
                        .setResource(resPath).setMvMode(true)
                        .setImageResource(bitmapResources);
                preview = new FirstFramePreview(builder);
                if (pendingListener != null) {
                    preview.setListener(pendingListener);
                }
            } else {
                // With an existing preview, null contents leave it unchanged. The same path only
                // swaps images, while a new path also swaps the template, e.g. preparing "/mv/a"
                // and then "/mv/b" calls updateResource.
                if (bitmapResources != null) {
                    if (TextUtils.equals(this.resourcePath, resPath)) {
                        preview.updateContents(bitmapResources);
                    } else {
                        preview.updateResource(resPath, bitmapResources);
                    }
                }
            }
        }
        // Stored unconditionally, so after a skipped build the next call compares against this
        // path.
        this.resourcePath = resPath;
    }

    private void updateProgress(Integer progress) {
        if (progressDialog != null) {
            // A reported 99 is shown as 100; every other value, including 100, passes through
            // unchanged.
            if (progress == 99) {
                progressDialog.setProgress(100);
            } else {
                progressDialog.setProgress(progress);
            }
        }
    }

    /**
     * Fills the upload info with template and size data and opens EditorActivity with the rendered
     * video, the cover and the project JSON. Does nothing without an activity or during a debug
     * monkey run.
     */
    private void startEditor(Activity mActivity, String path, String picPath, String projectJsonPath, MvDetailInfo selectedMvDetail, String fromMv, int listSize, ComeFrom fromComeFrom, int overridedWidth, int hetght) {
        if (mActivity == null) return;
        if (MonkeyDetector.isUserMonkey() && DebugFlags.DEBUG) {
            return;
        }

        Intent intent = new Intent(mActivity, EditorActivity.class);
        // Upload info given to create() is reused: the badge choice is refreshed from the cache,
        // and the original video name is taken from the output file name, e.g. "/x/out_12.mp4"
        // gives "out_12".
        if (uploadInfo != null) {
            if (!TextUtils.isEmpty(uploadInfo.icon_group_id)) {
                uploadInfo.choose_flag = CacheManager.getInstance().getSelectBadgeId(uploadInfo.icon_group_id);
            }
            final String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            uploadInfo.mOriginalVideoName = name;
        } else {
            uploadInfo = new AfUploadVideoInfo();
        }
        // The upload info's own size wins when positive; otherwise the metadata size from
        // exportAndEdit is used, e.g. width 0 becomes 544 when the metadata was missing.
        int resouceWidth = uploadInfo.width;
        uploadInfo.width = resouceWidth > 0 ? resouceWidth : overridedWidth;
        int resourceHeight = uploadInfo.height;
        uploadInfo.height = resourceHeight > 0 ? resourceHeight : hetght;
        uploadInfo.music_id = selectedMvDetail.getMusic_id();
        uploadInfo.mvId = selectedMvDetail.getMv_id();
        uploadInfo.activity_title = selectedMvDetail.getBindHashTagTitle();
        uploadInfo.tag = selectedMvDetail.getBindHashTagId();
        uploadInfo.music_title = selectedMvDetail.music_title;
        uploadInfo.music_cover_url = selectedMvDetail.music_picture_url;
        // Cleared so no previously chosen audio is carried into the editor.
        uploadInfo.choose_audio = null;
        uploadInfo.mvPath = selectedMvDetail.outVideoPath;
        intent.putExtra("upload_video_param", uploadInfo);
        intent.putExtra("project_cache_path", path);
        intent.putExtra("cover_cache_path", picPath);
        intent.putExtra("project_json_path", projectJsonPath);
        intent.putExtra("come_from", "media_crop");
        intent.putExtra("key_camera_from_mv", fromMv);
        intent.putExtra("key_camera_from_mv_image_count", listSize);
        intent.putExtra("key_camera_is_from_mv", true);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, fromComeFrom);
        mActivity.startActivity(intent);
    }

    /**
     * Reads the rendered video's size and duration, writes a single-clip editor project JSON and
     * hands off to startEditor. An empty output path, which is what a failed recording produces,
     * shows a toast instead.
     */
    private void exportAndEdit(Activity mActivity, MvDetailInfo mvInfo, String fromMv, int listSize, ComeFrom fromComeFrom) {
        String outVideoPath = mvInfo.outVideoPath;
        String picPath = mvInfo.getPicture_url();
        if (TextUtils.isEmpty(outVideoPath)) {
            ToastUtils2.getInstance().show(VshowApplication.getInstance().getApplicationContext(), 2131886862);
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            LogUtils.error("video path " + outVideoPath);
            // A failure here is only reported, and execution continues.
            retriever.setDataSource(outVideoPath);
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }
        String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // A missing width or height falls back to 544 by 960.
        int metaDataWidth = !TextUtils.isEmpty(videoWidth) ? Integer.parseInt(videoWidth) : 544;
        int metaDataHeight = !TextUtils.isEmpty(videoHeight) ? Integer.parseInt(videoHeight) : 960;
        // Defaults to 15000 ms when the duration cannot be read.
        long duration = 15 * 1000L;
        try {
            // A second setDataSource on the same retriever; a failure or a missing duration, which
            // makes parseInt throw, leaves the 15 s default.
            retriever.setDataSource(outVideoPath);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }

        try {
            retriever.release();
        } catch (Exception ignore) {
        }

        Clip clip = new Clip.Builder().setSource(outVideoPath)
                .setStartTime(0)
                .setWidth(metaDataWidth)
                .setHeight(metaDataHeight)
                .setDuration(duration).build();
        LannetroEditorConfig config = new LannetroEditorConfig(null, new Clip[]{clip});
        // An aspect ratio above 1.5 gets a 1280x720 landscape output, and anything else gets
        // 720x1280. For example, 1920x1080 gives 1.78 (landscape), 544x960 gives 0.57 (portrait),
        // and 4:3 at 1.33 is also portrait.
        if ((float) metaDataWidth / metaDataHeight > 1.5) {
            config.setOutputHeight(720);
            config.setOutputWidth(1280);
        } else {
            config.setOutputHeight(1280);
            config.setOutputWidth(720);
        }
        // The project file is written before the editor starts because its path travels in the
        // intent.
        String projectJsonPath = VideoFileUtils.createProjectJsonFile();
        config.exportToJsonFile(projectJsonPath);
        startEditor(mActivity, outVideoPath, picPath, projectJsonPath, mvInfo, fromMv, listSize, fromComeFrom, metaDataWidth, metaDataHeight);
    }

    /**
     * Runs on an executor thread: extracts the archive next to itself, then continues with either
     * the preview or the recording.
     */
    private void unzipAndPrepare(List<String> existedMaterials, File file, boolean useRecord, boolean addToDownloadDeck) {
        // The target folder is the archive's directory plus its name up to the first dot, e.g.
        // /d/mv/abc.v2.zip extracts into /d/mv/abc.
        String folder = file.getParentFile() + File.separator + file.getName().split("\\.")[0];
        try {
            ZipUtils.UnZipFolder(file.getAbsolutePath(), folder);
            // Only a successful extraction updates extractPath; on failure it keeps its previous
            // value.
            this.extractPath = folder;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Continues even after a failed extraction, passing the intended folder on.
            unzipping = false;
            // The preview is shown only for prepare with materials. Only create starts
            // recording.
            if (useRecord) {
                if (existedMaterials != null)
                    showPreview(folder, glView, existedMaterials);
            } else {
                startRecording(existedMaterials, folder, mvInfo);
            }
        }
    }

    /**
     * Removes the rendered video of a previous run so a new recording starts without stale output;
     * the path is cleared even if deletion fails.
     */
    private void deleteOutputVideo(MvDetailInfo mvInfo) {
        if (mvInfo == null || TextUtils.isEmpty(mvInfo.outVideoPath)) {
            return;
        }
        File outVideo = new File(mvInfo.outVideoPath);
        if (outVideo.exists()) {
            boolean deleteRet = outVideo.delete();
            if (!deleteRet) {
                Log.e("MvCreateHelper", "deleteVideo, delete file failed:" + outVideo.getAbsolutePath());
            }
        }
        mvInfo.outVideoPath = null;
    }

    /**
     * Ends the current session by dropping the LiveData observers and session fields. It leaves
     * the preview, recorder, progress dialog, handler and listener alone.
     */
    private void reset() {
        progressLiveData.removeObservers(this);
        resultLiveData.removeObservers(this);
        unzipping = false;
        active = false;
        mvInfo = null;
        uploadInfo = null;
        if (glView != null) {
            glView = null;
        }
        extractPath = null;
    }

    /**
     * LifecycleRegistry must be driven from the main thread, so calls from other threads are
     * posted there.
     */
    private void dispatchLifecycle(Lifecycle.Event event) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            lifecycleRegistry.handleLifecycleEvent(event);
        } else {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(() -> handleEvent(event));
        }
    }

    /**
     * Builds a recorder on the given folder (with a trailing separator) and image list, then
     * starts it; its callbacks go to recordListener.
     */
    private void startRecording(List<String> existedMaterials, String folder, MvDetailInfo mvInfo) {
        if (!unzipping && active) {
            MvMediaRecorderExt.Builder b = new MvMediaRecorderExt.Builder(VshowApplication.getInstance());
            b.bitmaps = existedMaterials;
            b.folder = folder + File.separator;
            b.onRecordListener = recordListener;
            recorder = b.build();
            recorder.onStartRecord();
        }
    }

    /**
     * Exports and opens the editor only while a session is active (mvInfo set). It then releases
     * the recorder and closes the dialog.
     */
    private void finishRecording(Activity activity, RecordResult ret, String fromMv, int listSize, ComeFrom fromComeFrom) {
        if (mvInfo != null) {
            MvDetailInfo info = ret.info;
            exportAndEdit(activity, info, fromMv, listSize, fromComeFrom);
        }

        if (recorder != null) {
            recorder.onDestroy();
            recorder = null;
        }
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Instances come from newInstance(); each one is independent, and its lifecycle starts in
     * INITIALIZED.
     */
    private MvCreateHelper() {
    }

    /**
     * Moves the lifecycle to RESUMED, which lets the LiveData observers from create() receive
     * values, then starts preview playback.
     */
    public void play() {
        dispatchLifecycle(Lifecycle.Event.ON_RESUME);
        if (preview != null) {
            preview.onStartPlay();
        }
    }

    /**
     * Pauses the preview without a lifecycle event, so pending results can still be delivered.
     */
    public void pausePreview() {
        if (preview != null) {
            preview.onPause();
        }
    }

    /**
     * 准备环节，如果资源还是压缩包状态 = 全部需要解压
     * 一共 2 个地方准备
     *
     * @param info           选项中选中的素材详情
     * @param resourcePath   素材解压资源包位置
     * @param glView         预览展示视图
     * @param existedPaths   如果不为空代表，需要预览走解压播放预览流程
     */
    public void prepare(MvDetailInfo info, String resourcePath, GLSurfaceView glView, List<String> existedPaths, boolean addToDownloads) {
        // A null path ignores the call and keeps the current state.
        if (resourcePath == null) return;
        // No preview or a new view ends the previous session. The same view with a live preview
        // keeps its preview and observers, and showPreview then only updates it.
        if (preview == null || glView != this.glView) {
            if (preview != null) {
                preview.onDestroy();
                preview = null;
            }
            reset();
        }
        this.mvInfo = info;
        this.glView = glView;
        extractPath = resourcePath;
        active = true;
        // 未解压状态就归为压缩格式，后面也需要处理为文件夹状态
        File file = new File(resourcePath);
        // A path ending in .zip that is not a directory is extracted first; the preview then
        // appears from the executor thread via unzipAndRecord.
        if (resourcePath.endsWith(".zip") && !file.isDirectory()) {
            unzipping = true;
            AppExecutors.getInstance().getExecutor().execute(() -> unzipAndRecord(existedPaths, file, addToDownloads));
        } else {
            // Without images no preview is built now; updateContents or ensurePreview can build it
            // later from extractPath.
            if (existedPaths != null)
                showPreview(resourcePath, glView, existedPaths);
        }
    }

    /**
     * Kept so that showPreview applies it to any preview it builds.
     */
    public void setListener(FirstFrameListener listener) {
        pendingListener = listener;
        if (preview != null) {
            preview.setListener(listener);
        }
    }

    /**
     * Null data is dropped. On the main thread the value is set at once; from other threads
     * postValue is used, and several posts before the main thread runs deliver only the last
     * value.
     */
    protected <T> void postToLiveData(T data, MutableLiveData<T> mutable) {
        if (data != null) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                mutable.setValue(data);
            } else {
                mutable.postValue(data);
            }
        }
    }

    /**
     * Builds the preview on demand if it is missing, then pushes the images; right after a fresh
     * build this repeats the images already given to the builder.
     */
    public void updateContents(List<String> existedPaths) {
        if (preview == null) {
            ensurePreview(existedPaths);
        }
        if (preview != null) {
            preview.updateContents(existedPaths);
        }
    }

    /**
     * Uses extractPath and glView from the last prepare(); does nothing while extraction runs or
     * before prepare() has set active.
     */
    public void ensurePreview(List<String> existedPaths) {
        if (preview == null) {
            showPreview(extractPath, glView, existedPaths);
        }
    }

    /**
     * 第二个准备在这
     */
    public void create(Activity activity, MvDetailInfo info, List<String> existedPaths, String project, AfUploadVideoInfo uploadVideoInfo, String cover, ComeFrom comeFrom) {
        // A null project ignores the call. Otherwise the previous session's observers are removed
        // before new ones bind this call's activity, cover and images.
        if (project == null) return;
        pausePreview();
        reset();
        progressLiveData.observe(this, this::updateProgress);
        resultLiveData.observe(this, recordRlt -> onResult(activity, cover, existedPaths, comeFrom, recordRlt));
        // The dialog is reused across create() calls and reset to 0 each time.
        if (progressDialog == null)
            progressDialog = new ProgressDialogHelper(activity);
        progressDialog.setMessage(2131886125);
        progressDialog.show();
        progressDialog.setProgress(0);
        // Deletes this template's earlier output before rendering again.
        deleteOutputVideo(info);
        mvInfo = info;
        this.uploadInfo = uploadVideoInfo;
        active = true;
        File file = new File(project);
        // Zip archives are extracted on the executor and recorded from there via unzipAndShow;
        // folders are recorded at once.
        if (project.endsWith(".zip") && !file.isDirectory()) {
            unzipping = true;
            AppExecutors.getInstance().getExecutor().execute(() -> {
                unzipAndShow(existedPaths, file);
            });
        } else {
            startRecording(existedPaths, project, info);
        }
    }

    /**
     * Final teardown: the lifecycle goes to DESTROYED, which also detaches the LiveData observers.
     * The preview, handler callbacks, dialog and recorder are then released.
     */
    public void destroy() {
        dispatchLifecycle(Lifecycle.Event.ON_DESTROY);
        if (preview != null) {
            preview.onDestroy();
            preview = null;
        }
        reset();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (recorder != null) {
            recorder.onDestroy();
        }
        pendingListener = null;
    }

    /**
     * Ignored when no session is active. Otherwise posts a result holding a JSON round-trip copy
     * of mvInfo with the output and cover paths, so mvInfo itself stays unchanged.
     */
    public void onRecordSuccess(String path, String coverPath) {
        RecordResult ret = new RecordResult();
        if (mvInfo == null) {
            return;
        }
        MvDetailInfo info = JsonUtils.fromJson(JsonUtils.toJson(mvInfo), MvDetailInfo.class);
        ret.info = info;
        if (info != null) {
            info.outVideoPath = path;
            info.setPicture_url(coverPath);
        }
        postToLiveData(ret, resultLiveData);
    }

    /**
     * ON_PAUSE leaves the lifecycle at STARTED, so observers stay active, and the preview is
     * paused.
     */
    public void pause() {
        dispatchLifecycle(Lifecycle.Event.ON_PAUSE);
        if (preview != null) {
            preview.onPause();
        }
    }

    /**
     * Same lifecycle step as pause(), but only playback is paused, through onPausePlay.
     */
    public void pausePlayback() {
        dispatchLifecycle(Lifecycle.Event.ON_PAUSE);
        if (preview != null) {
            preview.onPausePlay();
        }
    }

    /**
     * Moves the lifecycle to RESUMED and resumes the preview.
     */
    public void resume() {
        dispatchLifecycle(Lifecycle.Event.ON_RESUME);
        if (preview != null) {
            preview.onResume();
        }
    }

    public static MvCreateHelper newInstance() {
        return new MvCreateHelper();
    }

    /**
     * ON_STOP drops the lifecycle to CREATED; LiveData then holds the latest progress and result
     * until the next start or resume.
     */
    public void stop() {
        dispatchLifecycle(Lifecycle.Event.ON_STOP);
    }

    public void start() {
        dispatchLifecycle(Lifecycle.Event.ON_START);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void onRecordFailed() {
        // A failure is a result without an output video: its export shows the failure toast and
        // the progress dialog closes.
        onRecordSuccess(null, null);
    }

    /**
     * Boxed into an Integer so it passes postToLiveData's null check and reaches updateProgress.
     */
    public void onRecordProgress(int progress) {
        postToLiveData(progress, progressLiveData);
    }

    /**
     * Main-thread target of the posts made by dispatchLifecycle.
     */
    private void handleEvent(Lifecycle.Event event) {
        lifecycleRegistry.handleLifecycleEvent(event);
    }

    /**
     * The cover argument of create() is passed on as fromMv, and the image count is 0 for a null
     * list.
     */
    private void onResult(Activity activity, String cover, List<String> existedPaths, ComeFrom comeFrom, RecordResult ret) {
        finishRecording(activity, ret, cover, existedPaths == null ? 0 : existedPaths.size(), comeFrom);
    }

    /**
     * 第二个准备阶段的解压
     */
    private void unzipAndShow(List<String> paths, File file) {
        // Extract, then record: the false flag selects startRecording in unzipAndPrepare.
        unzipAndPrepare(paths, file, false, false);
    }

    /**
     * prepare 的解压
     */
    private void unzipAndRecord(List<String> existedPaths, File file, boolean addToDownloadDeck) {
        // Extract, then preview: the true flag selects showPreview when images are given.
        unzipAndPrepare(existedPaths, file, true, addToDownloadDeck);
    }

}
