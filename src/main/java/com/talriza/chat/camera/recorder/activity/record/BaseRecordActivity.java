/*
 * Shared base for recording screens. It holds the camera display, the beauty settings, the
 * recording flags and a ClipViewModel scoped to the host activity. initPage registers the page
 * with DynamicSoManager, calls the subclass's createCameraDisplay, loads filters and sets isReady.
 * From then on runWhenReady runs work, until saveBeautyAndStop clears the flag. Lifecycle
 * callbacks forward pause, resume and destroy to cameraDisplay, and onDestroy unregisters the
 * page. Subclasses supply the display, the dynamic-library callback and handling for clicks that
 * pass the rapid-click guard.
 */
package com.talriza.chat.camera.recorder.activity.record;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.effect.dynamicso.IDynamicSoCallback;
import com.galviza.lannetro.camera.core.CameraDisplayImpl;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.PvLogParams;
import com.talriza.chat.camera.common.faceunity.FilterEnum;
import com.talriza.chat.camera.common.nature.NatureReporter;
import com.talriza.chat.camera.recorder.common.model.BeautyEntity;
import com.talriza.chat.camera.recorder.common.model.BeautyLevel;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSettingC;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.expose.camera.bean.Sticker;

import app.base.page.BaseFragmentWithActivity;
import app.base2.ViewModelFactory;
import app.clip2.ClipViewModel;
import app.permission.PermissionBannerHelper;
import app.util2.ClickGuard;

import java.util.List;

public abstract class BaseRecordActivity extends BaseFragmentWithActivity implements View.OnClickListener {

    protected boolean isPhotoMode = false;      // 是否拍照模式，false 为视频模式
    protected String musicPath;
    protected float aspectRatio = 1.79F;
    protected CameraDisplayImpl cameraDisplay;
    protected BeautyEntity beautyEntity;
    protected BeautyLevel beautyLevel;
    /**
     * Set by initPage and cleared by saveBeautyAndStop; runWhenReady checks it.
     */
    protected boolean isReady;
    protected boolean hasAudio;
    private FilterEnum[] filters;
    protected int cameraIndex;

    protected String stickerPath;
    protected Sticker currentSticker;
    protected String makeupsPath;
    protected Makeups currentMakeups;
    protected String audioPath;
    protected String effectPath;
    protected int outputWidth;
    protected int outputHeight;

    protected ClipViewModel viewModel;
    public PermissionBannerHelper permissionHelper;

    private ClickGuard clickGuard;

    /**
     * Milliseconds; applyMaxDuration passes it on in whole seconds.
     */
    protected int maxDuration = 15000;    // 最大录制时长
    /**
     * Whole seconds, from getTotalDurationSeconds; deleteAllMedia resets it to 0.
     */
    protected int recordedDuration = 0;
    protected boolean isRecordingStarted;    // 是否开始录制
    protected Sticker sticker = null;
    /**
     * volatile makes a write on one thread visible to reads on other threads.
     */
    protected volatile boolean isCancelled = false;
    protected boolean isMuted = false; // 是否不录音
    protected boolean isAutoFlash = true; // 是否开启自动闪光灯
    /**
     * Starts true so the first onResume resumes the display. onPause and onResume never pause or resume twice in a
     * row.
     */
    private boolean isPaused = true;
    /**
     * Its mode field decides whether pauseRecording pauses music.
     */
    public MoreMenuSettingC recordSetting = new MoreMenuSettingC();

    protected BaseRecordActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionBannerHelper((AppCompatActivity) getActivity());
        beautyEntity = BeautyEntity.getInstance();
        beautyLevel = beautyEntity.getBeauty();
        // A missing saved level falls back to a fresh BeautyLevel, so beautyLevel is non-null
        // after onCreate and setFilterIndex can write to it.
        if (beautyLevel == null) {
            beautyLevel = new BeautyLevel();
        }
        // Scoped to the host activity, so fragments of that activity share one ClipViewModel; only
        // created if a subclass has not already set one.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(requireActivity(), new ViewModelFactory(VshowApplication.getInstance())).get(ClipViewModel.class);
        }
    }

    @Override
    protected void reportPageView(PvLogParams logRecord) {
        super.reportPageView(logRecord);
        // Each page-view report, when canReportPv allows, also refreshes the permission banner.
        if (canReportPv() && permissionHelper != null) {
            permissionHelper.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraDisplay != null) {
            cameraDisplay.onDestroyImpl();
        }
        // Keyed by this fragment's hashCode; RecordVideoActivity.finish also calls unInitPage with
        // the same key.
        DynamicSoManager.Companion.getInstance().unInitPage(hashCode(), getDynamicSoCallback());
    }


    public abstract IDynamicSoCallback getDynamicSoCallback();
    /**
     * Runs synchronously on the caller's thread when ready; otherwise the runnable is dropped, not
     * queued.
     */
    public void runWhenReady(Runnable runnable) {
        if (isReady) {
            runnable.run();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraDisplay != null && !isPaused) {
            cameraDisplay.onPauseImpl();
            isPaused = true;
        }
    }

    /**
     * 直接删除媒体文件
     */
    protected void deleteAllMedia(boolean cleanAll) {
        if (cameraDisplay != null) {
            cameraDisplay.deleteAll(cleanAll);
        }
        recordedDuration = 0;
    }

    /**
     * 保存美颜设置并标记为未就绪
     */
    protected void saveBeautyAndStop() {
        if (null != beautyEntity) {
            beautyEntity.saveBeauty(beautyLevel);
        }
        // Until initPage runs again, runWhenReady drops its work.
        isReady = false;
        // Depends on viewModel, which onCreate guarantees.
        viewModel.resetEditor();
    }

    /**
     * Sums the durations of non-null segments and divides them by 1000 as milliseconds with
     * integer division. For example, segments of 2500 and 1800 give 4300, which becomes 4 seconds.
     */
    public long getTotalDurationSeconds() {
        long totalDuration = 0;
        if (cameraDisplay != null && cameraDisplay.getMediaInfo() != null) {
            for (MediaInfo segment : cameraDisplay.getMediaInfo()) {
                if (segment != null) {
                    totalDuration = totalDuration + segment.getDuration();
                }
            }
        }
        return totalDuration / 1000;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraDisplay != null && isPaused) {
            cameraDisplay.onResumeImpl();
            isPaused = false;
        }
    }

    /**
     * Returns 0 before a display exists.
     */
    protected int getRecordedVideoSize() {
        if (cameraDisplay != null) {
            return cameraDisplay.getRecordedVideoSize();
        }
        return 0;
    }

    /**
     * initPage ignores the return value of createCameraDisplay, so the subclass must assign
     * cameraDisplay itself for the base methods to reach it. isReady is set last, after setup
     * succeeds.
     */
    public void initPage() {
        DynamicSoManager.Companion.getInstance().initPage(getContext(), getDynamicSoCallback());
        createCameraDisplay();
        loadFilters();
        isReady = true;
    }

    protected abstract CameraDisplayImpl createCameraDisplay();

    /**
     * 设置闪光灯
     *
     * @param flashType 当前模式
     */
    protected void setFlashMode(FlashType flashType) {
        if (flashType == FlashType.ON) {
            cameraDisplay.setFlash(true);
        } else {
            cameraDisplay.setFlash(false);
        }
    }

    /**
     * Releases the camera-side resources of the recorder (the face detector); the display itself
     * stays for combining the clips and is destroyed in onDestroy.
     */
    protected void releaseCamera() {
        if (cameraDisplay != null) {
            cameraDisplay.onReleaseFaceDetect();
        }
    }

    /**
     * Always returns 0.
     */
    protected int switchCamera() {
        cameraDisplay.switchCamera();
        return 0;
    }

    /**
     * Empty hook; refreshMediaInfo feeds it the display's current segment list.
     */
    public void onMediaInfoChanged(List<? extends MediaInfo> mediaInfoList) {
    }

    protected void updateRecordedDuration() {
        recordedDuration = (int) getTotalDurationSeconds();
    }

    protected void refreshMediaInfo() {
        onMediaInfoChanged(cameraDisplay.getMediaInfo());
    }

    /**
     * Forwards to pauseRecording only after initPage has marked the page ready.
     */
    protected void requestResume() {
        runWhenReady(this::pauseRecording);
    }

    /**
     * Runs once until resetRecordingState clears the flag. Music is paused unless
     * recordSetting.mode is 1.
     */
    private void pauseRecording() {
        if (isRecordingStarted){
            return;
        }
        // Auto flash is turned off and the started flag set before music is optionally paused.
        isAutoFlash = false;
        isRecordingStarted = true;
        if (recordSetting.mode != 1){
            viewModel.pauseMusicIfPlaying();
        }
    }

    /**
     * In photo mode the music track is paused. In video mode the chosen music path becomes
     * audioPath unless sticker music is selected, and the editor resumes. Microphone audio is
     * enabled only when the music path is null or empty.
     */
    protected void startRecording() {
        if (this.isPhotoMode) {
            viewModel.pauseMusicTrack();
        } else {
            String musicPath = viewModel.getMusicPath();
            if (!viewModel.isStickerMusicSelected()) {
                this.audioPath = musicPath;
            }
            viewModel.resumeEditor();
            cameraDisplay.setEnableAudio(TextUtils.isEmpty(musicPath));
        }
        // Recording starts and the event is reported in both modes.
        cameraDisplay.startRecord();
        NatureReporter.report("start_take_photo");
    }

    /**
     * Clearing the flag lets pauseRecording run again.
     */
    protected void resetRecordingState() {
        if (isRecordingStarted) {
            isRecordingStarted = false;
        }
    }

    /**
     * Music is paused before the display stops recording.
     */
    public void stopRecording() {
        viewModel.pauseMusic();
        cameraDisplay.stopRecord();
    }

    @Override
    public void onClick(View view) {
        // The guard is created on the first click and bound to this lifecycle; clicks it judges
        // rapid never reach onOtherClick.
        if (clickGuard == null) {
            clickGuard = new ClickGuard(getLifecycle());
        }
        if (!clickGuard.isRapidClickView(view)) {
            onOtherClick(view);
        }
    }

    private void loadFilters() {
        filters = FilterEnum.values();
    }

    protected abstract void onOtherClick(View view);

    protected int getDefaultDuration() {
        return 3000;
    }

    /**
     * Writes into the shared BeautyLevel, which saveBeautyAndStop persists.
     */
    protected void setFilterIndex(int mFilterIndex) {
        beautyLevel.mFilterIndex = mFilterIndex;
    }

    /**
     * Integer division: 15000 becomes 15, and 1500 would become 1.
     */
    protected void applyMaxDuration() {
        cameraDisplay.setMaxDuration(maxDuration / 1000);
    }

    public List<String> getSupportedTags() {
        return null;
    }
}
