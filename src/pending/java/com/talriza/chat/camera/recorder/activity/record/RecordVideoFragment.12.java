package com.talriza.chat.camera.recorder.activity.record;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.lannetro.camera.contract.CameraType;
import com.galviza.lannetro.camera.contract.StickerType;
import com.galviza.lannetro.camera.core.CameraBuilder;
import com.galviza.lannetro.camera.core.CameraDisplayImpl;
import com.galviza.lannetro.camera.core.PictureCallback;
import com.galviza.lannetro.camera.listener.OnConcatVideoListener;
import com.galviza.lannetro.camera.listener.OnRecodeListener;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.common.nature.PerformanceTrace;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.activity.record.photo.PhotoFilterFragment;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RoundRecordView;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSettingC;
import com.talriza.chat.camera.recorder.config.shoot.CameraPara;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfigSdkBean;
import com.talriza.chat.camera.recorder.config.shoot.SizeBean;
import com.talriza.chat.camera.recorder.filter.protocol.FilterViewModel;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterDialogHelper;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.TickingCountDownTimer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logging.Logger2;
import app.sticker6.StickerEditor;
import app.dialog4.DownloadProgressHolder;
import app.dialog4.LoadingDialog;
import app.editor2.EffectChangeListener;
import app.editor2.EffectInfo;
import app.editor2.EffectManager2;
import effect.EffectHelper;
import app.makeup.MakeupViewModel;
import app.util2.NetworkUtils2;
import app.editor3.QuickyPostFragment;
import app.sticker4.StickerViewModel;

/**
 * Recording screen that drives the camera display, recording, stickers, makeups, music and effect
 * panels. All teardown goes through releaseResources, which also calls releaseRecorder.
 */
public class RecordVideoFragment extends BaseRecordActivity implements
        MediaPlayer.OnCompletionListener {

    public static MoreMenuSetting moreMenuSetting2;
    /**
     * Static, so a panel request made while the effect libraries are still loading outlives this
     * instance. The first value is a request code (1 = effect panel) and the second holds its
     * argument.
     */
    private static Pair<Integer, Object> cachedPair;

    // ==================== Animators ====================
    protected ValueAnimator progressAnimator;
    protected ObjectAnimator fadeAnimator;
    protected ObjectAnimator rightMenuHideAnimator;
    protected ObjectAnimator fadeAnimator2;
    protected ObjectAnimator hideAnimator;
    protected ValueAnimator zoomAnimator;

    // ==================== UI Components ====================
    public RecordBottomMenuView bottomMenuView;

    private ViewGroup bottomContainer;

    public View cameraSwitchView;

    public ImageView backButton;

    protected RelativeLayout loadingLayout;

    private View bottomBarView;

    private TextView completeView;

    protected GLSurfaceView glSurfaceView;

    protected ImageView closeButton;

    protected ViewStub guideStub;

    protected View cameraContainer;

    private ImageView captureFlashView;

    private AlphaAnimation blinkAnimation;

    protected TextView stickerTipText;

    protected ImageView guideImage;

    public RecordRightMenuView rightMenuView;

    protected TickingCountDownTimer countDownTimer;

    protected TickingCountDownTimer effectDataHelper;

    // ==================== State Flags ====================
    protected boolean destroyed;

    protected boolean released;

    protected boolean isCapturingPhoto = false;
    protected boolean hasMusic = false;

    /**
     * Volatile because recorder callbacks may read or flip it off the main thread. It is set
     * before onRecordStart so a second tap sees the new state.
     */
    protected volatile boolean isRecording;

    /**
     * Volatile for the same reason. onClickRecord refuses to start while it is false.
     */
    private volatile boolean cameraOpen;

    private boolean enableSticker;

    // ==================== Camera & Recording ====================
    private int cameraPosition;

    private int videoWidth;
    private int videoHeight;

    protected long elapsedTime;
    protected long recordClickTime;

    private long downloadStartTime;

    private PictureCallback pictureCallback;

    // ==================== Music ====================
    protected String musicPath2;
    protected String musicId;
    protected String localMusicId;
    protected String musicTitle;
    protected String musicCoverUrl;
    protected int musicTotalTime;
    protected int cropMode;
    protected int musicType;

    // ==================== Effect & Filter Management ====================
    protected LoadingDialog loadingDialog2;
    protected DownloadProgressHolder downloadProgressHolder;
    protected EffectHelper effectHelper;
    protected StickerViewModel stickerViewModel;
    protected MakeupViewModel effectManager;
    protected EffectManager2 editorController;
    protected EffectInfo mediaConfig;
    private io.reactivex.rxjava3.disposables.b_2 disposable;
    private PasterDialogHelper paster;
    protected List<CameraEffectTypeId> effectTypeIds;
    private FilterViewModel filterViewModel;
    private String nextFragmentTag;
    private String editFragmentTag;
    private final Observer<Sticker> stickerObserver;
    protected List<Makeups> makeupsList;
    protected Map<Integer, List<Makeups>> makeupsMap;
    protected OnEffectListener effectListener;

    /**
     * Every message and delayed runnable on this handler is dropped first thing in
     * releaseResources. Delayed work such as the 500 ms and 300 ms posts must not depend on
     * running.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;

    private EffectChangeListener effectChangeListener;
    private RoundRecordView.RecordCallback roundRecordListener;
    protected OnRecodeListener recordListener;
    private OnConcatVideoListener concatListener;

    @SuppressLint("HandlerLeak")
    protected Handler renderHandler;

    private Event1Min statEvent;

    // ==================== Lifecycle Callbacks ====================
    @Override
    public void releaseResources() {
        // Cleared first so delayed posts cannot touch views or the camera while they are being
        // released below.
        mainHandler.removeCallbacksAndMessages(null);
        if (null != stickerViewModel) {
            // The sticker observer is detached before the display's sticker is cleared, so
            // clearing cannot feed a new sticker back in.
            stickerViewModel.getUpdatedSticker().m(stickerObserver);
        }
        if (cameraDisplay != null) {
            cameraDisplay.setSticker(
                    StickerType.BE_STICKER_TYPE,
                    null
            );
        }
        super.releaseResources();
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        releaseRecorder();
        stopObservingConnectivity();

        cancelPendingAnimations();

        effectChangeListener = null;
        makeupsPath = null;
        if (null != bottomMenuView) {
            bottomMenuView.stopEffect();
        }

        // The display is only told to drop the photo callback when one was set, so a pending
        // capture cannot call back into this instance.
        if (pictureCallback != null) {
            pictureCallback = null;
            if (cameraDisplay != null) {
                cameraDisplay.takePhoto(null);
            }
        }

        if (blinkAnimation != null) {
            if (captureFlashView != null) {
                captureFlashView.clearAnimation();
            }
            blinkAnimation = null;
        }

        // The event is only sent if a delay was recorded. Duration is elapsed time since timeInMs,
        // e.g. timeInMs 10000 and now 25000 gives 15000 ms. The field is then nulled so a second
        // release cannot send it twice.
        if (statEvent != null && statEvent.delay_time != null) {
            statEvent.play_duration = SystemClock.elapsedRealtime() - statEvent.timeInMs;
            StatisticsManager.getInstance().sendOrQueue(statEvent, false);
            statEvent = null;
        }

        if (editorController != null) {
            editorController.clearAll();
        }
        if (null != filterViewModel) {
            filterViewModel.resetDownloader();
        }

        if (null != stickerViewModel) {
            stickerViewModel.clearStickerListener();
        }

        if (null != effectManager) {
            effectManager.clearStatsContext();
        }

        onStickerStart();

        // Listeners are removed before cancel because Animator.cancel notifies onAnimationCancel
        // and onAnimationEnd. Those callbacks would otherwise run against views already torn down.
        try {
            if (rightMenuHideAnimator != null) {
                rightMenuHideAnimator.removeAllListeners();
                rightMenuHideAnimator.cancel();
                rightMenuHideAnimator = null;
            }

            if (fadeAnimator != null) {
                fadeAnimator.removeAllListeners();
                fadeAnimator.cancel();
                fadeAnimator = null;
            }
            if (hideAnimator != null) {
                hideAnimator.removeAllListeners();
                hideAnimator.cancel();
                hideAnimator = null;
            }
            if (fadeAnimator2 != null) {
                fadeAnimator2.removeAllListeners();
                fadeAnimator2.cancel();
                fadeAnimator2 = null;
            }
            if (zoomAnimator != null) {
                zoomAnimator.removeAllListeners();
                zoomAnimator.cancel();
                zoomAnimator = null;
            }
            if (progressAnimator != null) {
                progressAnimator.removeAllListeners();
                progressAnimator.cancel();
                progressAnimator = null;
            }
        } catch (Exception e) {
        }

        if (paster != null) {
            paster.dismissDialog();
            paster = null;
        }

        if (cameraContainer != null) {
            cameraContainer.animate().cancel();
        }
        if (stickerTipText != null) {
            stickerTipText.animate().cancel();
        }
        if (cameraSwitchView != null) {
            cameraSwitchView.animate().cancel();
        }
        if (bottomContainer != null) {
            bottomContainer.animate().cancel();
        }

    }


    /**
     * Removes the quick-post and photo-filter overlays if they are attached under their tags.
     * Returns true even when neither was present.
     */
    public boolean dismissOverlayFragments() {
        hideStickerSelection();
        QuickyPostFragment quickyPostFragment = (QuickyPostFragment) u1().j0(nextFragmentTag);
        if (quickyPostFragment != null) {
            u1().m().
                    s(quickyPostFragment).
                    k();
            // The overlay's players stay alive 2000 ms after removal rather than being released at
            // once.
            quickyPostFragment.releasePlayersDelayed(2000);
            refreshOverlayState();
        }

        PhotoFilterFragment photoFilterFragment = (PhotoFilterFragment) u1().j0(editFragmentTag);
        if (photoFilterFragment != null) {
            u1().m().
                    s(photoFilterFragment).
                    k();
            refreshOverlayState();
        }
        return true;
    }

    /**
     * Keeps one entry per item_type; if several match, the last one in the list is used. With
     * isAddId and existing ids, the id is appended comma-separated unless it equals the last one.
     * For example, "3,7" plus 7 stays "3,7", while "3,7" plus 3 becomes "3,7,3". Otherwise item_id
     * is replaced outright.
     */
    protected void updateEffectTypeId(String id, String type, boolean isAddId) {
        if (effectTypeIds == null) {
            effectTypeIds = new ArrayList<>();
        }
        CameraEffectTypeId bean = null;
        for (CameraEffectTypeId bean1 : effectTypeIds) {
            if (TextUtils.equals(bean1.item_type, type)) {
                bean = bean1;
            }
        }
        if (bean == null) {
            bean = new CameraEffectTypeId();
            effectTypeIds.add(bean);
        }
        bean.item_type = type;
        if (isAddId && !TextUtils.isEmpty(bean.item_id)) {
            String[] strings = bean.item_id.split(",");
            if (!TextUtils.equals(id, strings[strings.length - 1])) {
                bean.item_id = bean.item_id + "," + id;
            }
        } else {
            bean.item_id = id;
        }
    }

    /**
     * flash is 0 when the device reports a camera flash and -1 when it does not. The same check is
     * returned to the caller.
     */
    public boolean initFlashMode() {
        boolean flash = VshowApplication.getInstance5().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        if (flash) {
            moreMenuSetting.flash = 0;
        } else {
            moreMenuSetting.flash = -1;
        }

        return flash;
    }

    public void hideGuideIfNeeded() {
        if (bottomMenuView != null && !permissionHelper.isShowing()) {
            bottomMenuView.hideAllGuide();
        }
    }

    protected void scheduleDelayedInit() {
        runOnMainThread(this::onCameraOpened);
        mainHandler.postDelayed(this::hideCornerImageIfShown, 500L);
    }

    /**
     * A saved local track is only restored if its file still exists, and it starts at 0 with end
     * -1. With no saved path but music expected and no network, the error is shown after 300 ms
     * via mainHandler.
     */
    protected void restoreLocalAudio() {
        if (!TextUtils.isEmpty(musicPath2)) {
            File file = new File(musicPath2);
            if (file.exists()) {
                audioPath = musicPath2;
                cameraIndex = 0;
                viewModel.setMusicListener(new StickerEditor.ClipInfo(audioPath, musicId, 0, -1));
            }
        } else if (hasMusic) {
            if (!NetworkUtils2.isNetworkAvailable(o1())) {
                mainHandler.postDelayed(this::showNetworkError, 300L);
            }
        }
    }

    /**
     * Only acts when the removed path is the current audio. audioPath ends as "", not null.
     */
    public void resetMusicSelection(String path) {
        if (TextUtils.equals(audioPath, path)) {
            audioPath = null;
            musicId = "";
            String strMusic = musicTitle = Q1().getString(2131886402);
            musicCoverUrl = "";
            audioPath = "";
            cameraIndex = 0;
            musicTotalTime = 0;

            // Update editor
            if (editorController != null) {
                editorController.setMusicInfo(strMusic, "", 0L);
            }

            // Update UI
            if (completeView != null) {
                completeView.setText(2131886402);
            }

            // Reset view model
            if (viewModel != null) {
                viewModel.setMusicListener(new StickerEditor.ClipInfo(audioPath, musicId, cameraIndex, -1));
                viewModel.pauseMusicTrack();
                // The editor is only reset when the current sticker carries no music of its own,
                // so sticker music keeps playing.
                if (currentSticker == null || TextUtils.isEmpty(currentSticker.getMusicPath())) {
                    viewModel.resetEditor();
                }
            }
        }
    }

    /**
     * Hides every recording control. The close button is only hidden inside the two record
     * activities.
     */
    protected void hideAllRecordViews(boolean animate, boolean overlayAnimate) {
        refreshStickerState(false);
        bottomMenuView.mStickerConstraintLayout.setVisibility(View.GONE);

        rightMenuView.hideBeautyGuideAnim();

        if (animate) {
            animateRightMenu(false);
        }
        if (overlayAnimate) {
            animateOverlay(false);
        }

        bottomMenuView.hideAllView(recordedDuration);
        if (null != bottomMenuView.mRecordAlbumView) {
            bottomMenuView.mRecordAlbumView.hideAllView();
        }
        hideSpeedMenu(false);
        bottomMenuView.hidePasterGuideRecorder();
        if (o1() instanceof RecordVideoActivity || o1() instanceof RecordDuetVideoActivity) {
            closeButton.setVisibility(View.INVISIBLE);
        }

        bottomMenuView.hideComplete();
        bottomMenuView.hideDeleteView();
        bottomMenuView.setRoundRecordViewVisibility(View.GONE);

        bottomMenuView.hideDuetView();
        setGuideVisibility(false);
        notifyMainTab(false);
    }

    /**
     * No-op in photo mode or when mode is not 0. With a music path but no title, the bar stays
     * hidden.
     */
    protected void setGuideVisibility(boolean visible) {
        if (bottomBarView == null || isPhotoMode || 0 != moreMenuSetting.mode) {
            return;
        }
        if (visible) {
            if (TextUtils.isEmpty(musicPath2)) {
                bottomBarView.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(musicTitle)) {
                    bottomBarView.setVisibility(View.GONE);
                } else {
                    bottomBarView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            bottomBarView.setVisibility(View.GONE);
        }
    }

    /**
     * The makeup is removed from the list, the groups and the effect before state is rebuilt.
     * currentMakeups is cleared only after the refresh, and its path is nulled on the shared
     * object. Failures are logged and swallowed.
     */
    public void onMakeupsDeleted(Makeups makeups) {
        try {
            removeMakeup(makeups);
            removeMakeupFromGroups(makeups);
            removeMakeupEffect(makeups);
            updateMakeupsState();
            refreshMakeups(makeupsList, makeupsMap);
            Makeups current = currentMakeups;
            if (current != null && current.id == makeups.id) {
                current.path = null;
                currentMakeups = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three cases. A musicId with musicType not 1 sends the online track. Otherwise any audioPath
     * is sent as local audio with localMusicId. With neither, all music timing fields are zeroed
     * and ids are emptied. Missing titles fall back to a string resource.
     */
    protected void fillMusicInfo(AfUploadVideoInfo info) {
        if (!TextUtils.isEmpty(musicId) && musicType != 1) {
            info.music_id = musicId;
            info.music_title = musicTitle;
            info.choose_audio = audioPath;
            info.m_need_crop = cropMode == 1;
            info.m_start_time = cameraIndex;
            info.m_during_time = maxDuration;
            info.m_music_time = musicTotalTime;
            info.music_cover_url = musicCoverUrl;
        } else if (!TextUtils.isEmpty(audioPath)) {
            if (!TextUtils.isEmpty(musicTitle)) {
                info.music_title = musicTitle;
            } else {
                info.music_title = X1(2131887238);
            }
            info.m_need_crop = cropMode == 1;
            info.m_start_time = cameraIndex;
            info.m_during_time = maxDuration;
            info.m_music_time = musicTotalTime;
            info.choose_audio = audioPath;
            info.music_id = localMusicId;
            info.music_cover_url = musicCoverUrl;
        } else {
            if (!TextUtils.isEmpty(musicTitle)) {
                info.music_title = musicTitle;
            } else {
                info.music_title = X1(2131887238);
            }
            info.m_need_crop = false;
            info.m_start_time = 0;
            info.m_during_time = 0;
            info.m_music_time = 0;
            info.choose_audio = "";
            info.music_id = "";
            info.music_cover_url = "";
        }
    }

    /**
     * Deleting the current sticker also drops its makeup path. If it had music, the user's own
     * clip is restored. The editor is reset only when there is no user audio or the user audio is
     * the sticker's track. A sticker that is selected but not current just loses its selection. It
     * is always removed from the view model.
     */
    public void onStickerDeleted(Sticker sticker) {
        if (sticker.equals(currentSticker)) {
            currentSticker = null;
            makeupsPath = null;
            try {
                if (bottomMenuView != null) {
                    resetStickerPanel();
                }
                if (!TextUtils.isEmpty(sticker.getMusicPath())) {
                    if (viewModel != null) {
                        viewModel.setMusicListener(new StickerEditor.ClipInfo(audioPath, musicId, cameraIndex, -1));
                        viewModel.pauseMusicTrack();
                        if (TextUtils.isEmpty(audioPath) || TextUtils.equals(audioPath, sticker.getMusicPath())) {
                            viewModel.resetEditor();
                        }
                    }
                }
                refreshStickerEffect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (stickerViewModel != null && sticker.equals(stickerViewModel.getSelectedSticker().f())) {
            stickerViewModel.clearSelectedSticker();
        }
        if (stickerViewModel != null) {
            stickerViewModel.removeSticker(sticker);
        }
    }

    /**
     * While dynamic effect libraries are enabled but not loaded, the request is cached, the
     * download start time is noted and the download dialog is shown. The panel is not opened in
     * that case.
     */
    protected void openEffectPanel(boolean hideClose) {
        DynamicSoManager.Companion companion = DynamicSoManager.Companion;
        if (companion.getInstance().isDynamicSoEnable() && !companion.getInstance().isLoadSo()) {
            // Remember the request so it can be resumed once the effect libraries are loaded
            cachedPair = new Pair<>(1, hideClose);
            downloadStartTime = SystemClock.elapsedRealtime();
            companion.getInstance().showDownloadDialog(v1(), createDynamicSoCallback());
            return;
        }
        preparePanel();
        if (closeButton != null && (o1() instanceof RecordVideoActivity || o1() instanceof RecordDuetVideoActivity)) {
            closeButton.setVisibility(hideClose ? View.INVISIBLE : View.VISIBLE);
        }
        showEffectPanel();
    }

    /**
     * Only in video mode (mode not 1). The bar shows the track title, or a default string when it
     * is empty.
     */
    protected void updateMusicBar(boolean visible) {
        if (!isPhotoMode && moreMenuSetting.mode != 1) {
            if (visible && completeView != null) {
                if (o1() != null && k2()) {
                    if (TextUtils.isEmpty(musicTitle)) {
                        completeView.setText(2131886402);
                    } else {
                        completeView.setText(musicTitle);
                    }
                    bottomBarView.setVisibility(View.VISIBLE);
                    animateMusicBar();
                }
            } else if (o1() != null && k2()) {
                if (bottomBarView != null) {
                    bottomBarView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs at most once: released is set before the destroyed check, so a destroyed instance is
     * marked released without tearing down here. The camera is released before timers, effects and
     * dialogs.
     */
    protected void releaseRecorder() {
        if (released) {
            return;
        }
        released = true;
        if (destroyed) {
            return;
        }
        super.releaseCamera();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (effectDataHelper != null) {
            effectDataHelper.cancel();
            effectDataHelper = null;
        }
        releaseEffects();
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
        }
        if (downloadProgressHolder != null) {
            downloadProgressHolder.release();
        }
        downloadProgressHolder = null;
    }

    /**
     * Returns false without recording when not initialised, the camera is closed, the sticker is
     * unusable or loading is shown. Once max duration is reached, it finishes instead of
     * recording.
     */
    protected boolean onClickRecord(boolean keepBackButton) {
        PerformanceTrace.begin("start_take_photo");
        refreshStickerState(false);
        hideGuideIfNeeded();
        if (!isInitialized()) {
            Logger2.Companion.log("BaseRecordManage", "onClickRecord isInit:false");
            return false;
        }
        if (!cameraOpen) {
            Logger2.Companion.log("BaseRecordManage", "onClickRecord isCameraOpen:false");
            return false;
        }
        Sticker sticker;
        if (enableSticker) {
            sticker = (Sticker) stickerViewModel.getCurrentSticker().f();
        } else {
            sticker = null;
        }
        // A downloaded sticker without a local file cannot be recorded yet
        if (sticker != null && sticker.getDownStatus() == 2 && TextUtils.isEmpty(sticker.getPath())
                && sticker.getId() != -1003 && sticker.getId() != -1002) {
            return false;
        }
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return false;
        }
        Logger2.Companion logger = Logger2.Companion;
        logger.log("BaseRecordManage", "onClickRecord isSdkInitFinish:" + sdkInitFinished);
        if (recordedDuration >= maxDuration) {
            if (viewModel != null) {
                viewModel.stopMusicTrack();
            }
            onRecordFinished();
            return false;
        }
        recordClickTime = System.currentTimeMillis();
        bottomMenuView.hidePasterGuideRecorder();
        logger.log("BaseRecordManage", "onClickRecord isRecording:" + isRecording);
        // A tap while recording stops it and resets the elapsed time. Otherwise the tap starts a
        // recording or, in capture mode, takes a photo and returns true.
        if (isRecording) {
            stopRecording();
            elapsedTime = 0L;
            onRecordStopped();
        } else {
            isRecording = true;
            onRecordStart();
            if (!isCapturingPhoto) {
                // With keepBackButton the back button stays visible. The result of startRecording
                // is returned as is.
                if (keepBackButton) {
                    return startRecording(keepBackButton);
                }
                backButton.setVisibility(View.GONE);
                return startRecording(keepBackButton);
            }
            takePhoto();
        }
        return true;
    }

    @Override
    protected CameraDisplayImpl createCameraDisplay() {
        if (cameraDisplay == null) {
            ShootConfigSdkBean sdkConfig = ShootConfig.Companion.getInstance().getSdkConfig();
            isPhotoMode = false;
            recordWidth = videoWidth;
            recordHeight = videoHeight;
            SizeBean pictureSize = null;
            if (glSurfaceView == null) {
                return null;
            }
            Logger2.Companion.log("HDR", "createRecord:" + true);
            WeakReference<GLSurfaceView> surfaceReference = new WeakReference<>(glSurfaceView);
            WeakReference<OnRecodeListener> recordReference = new WeakReference<>(recordListener);
            WeakReference<OnConcatVideoListener> concatReference = new WeakReference<>(concatListener);
            cameraDisplay = new CameraBuilder(VshowApplication.getInstance5())
                    .setGLSurfaceView(surfaceReference.get())
                    .setCameraType(CameraType.CAMERA_API_2)
                    .setOnRecordListener(recordReference.get())
                    .setOnConcatVideoListener(concatReference.get())
                    .setEffectListener(effectListener)
                    .setHandler(renderHandler)
                    .setPreviewWidth(getPreviewWidth(sdkConfig, 1080))
                    .setPreviewHeight(getPreviewHeight(sdkConfig, 1920))
                    .setVideoWidth(videoWidth)
                    .setVideoHeight(videoHeight)
                    .setMaxDuration(15)
                    .setSyncCreateEffect(DynamicSoManager.Companion.getInstance().isLoadSo())
                    .build();
            CameraPara cameraPara;
            if (sdkConfig == null) {
                cameraPara = null;
            } else {
                cameraPara = sdkConfig.getCameraPara();
            }
            if (cameraPara != null) {
                pictureSize = cameraPara.getPictureSize();
            }
            // The picture size is only overridden when the SDK config supplies one.
            if (pictureSize != null) {
                cameraDisplay.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
            }
            applyCameraPosition(cameraPosition);
            // Shadow is on only when shadow is exactly 1.
            if (moreMenuSetting2.shadow == 1) {
                setShadowEnabled(true);
            } else {
                setShadowEnabled(false);
            }
            initCameraEffects();
        }
        return cameraDisplay;
    }

    /**
     * Queued on the view so the update runs in a later main-thread pass, not inline.
     */
    protected void postLayoutUpdate() {
        if (loadingLayout != null) {
            loadingLayout.post(this::updateLoadingLayout);
        }
    }

    /**
     * Flash goes back to 0 and the changed setting is pushed to the editor when one exists.
     */
    protected void resetFlash() {
        MoreMenuSettingC setting = moreMenuSetting;
        setting.flash = 0;
        if (editorController != null) {
            editorController.setMoreMenuSetting(setting);
        }
    }

}
