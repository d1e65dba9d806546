package com.talriza.chat.camera.recorder.activity.record;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.effect.dynamicso.IDynamicSoCallback;
import com.galviza.lannetro.camera.contract.StickerType;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.common.nature.NatureTracker;
import com.talriza.chat.camera.recorder.activity.record.widget.CameraGridView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.camera.widget.IndexedItemListener;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.net.R;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.TimingLog;
import com.talriza.chat.utils.TickingCountDownTimer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import editor.EditorController;
import app.editor2.EffectInfo;
import effect.EffectHelper;
import logging.Logger;
import permission.PermissionUtils;
import app.sticker4.StickerViewModel;
import testing.MonkeyDetector;

public class RecordVideoFragment extends BaseRecordActivity implements
        MediaPlayer.OnCompletionListener {

    protected StickerViewModel stickerViewModel;

    protected EffectHelper effectHelper;

    protected EditorController editorController;

    public static MoreMenuSetting moreMenuSetting2;

    /**
     * What code sends to mainHandler, 200 ms after a sticker with a path is applied.
     */
    private static final int MSG_STICKER_APPLY = 95;

    protected int cameraFacing2;

    protected volatile boolean isPaused2;

    protected long elapsedTime;

    protected ObjectAnimator fadeAnimator;

    public ImageView backButton;

    protected boolean destroyed;

    protected AfUploadVideoInfo uploadVideoInfo;

    protected volatile boolean isCapturing2;

    protected int recordState;

    private final List<Sticker> stickerList;

    private boolean hasPhotoPageShown;

    protected boolean isPhotoMode2 = false;

    private ComeFrom comeFrom;

    protected String musicId;
    private boolean pendingSuccessDialog;
    /**
     * Gates resume, pause and return handling. While false, those callbacks return early.
     */
    private volatile boolean isActive = false;
    /**
     * True only in video mode after resume. Pause clears it.
     */
    private volatile boolean isCameraOpenPending = false;

    protected String musicPath2;

    protected boolean released;
    private boolean skipStickerTip;

    private static Pair<Integer, Object> cachedPair;

    protected ImageView closeButton;

    protected TextView toastTextView;
    protected TextView countdownTextView;

    protected RecordRightMenuView rightMenuView;

    public RecordBottomMenuView bottomMenuView;

    protected View cameraContainer;
    protected View contentView;
    protected GLSurfaceView glSurfaceView;

    protected TickingCountDownTimer countDownTimer;

    protected String musicCoverUrl;

    protected TickingCountDownTimer effectDataHelper;
    private boolean faceDetectorReady;

    private Runnable pendingRunnable;

    protected void setGridVisible(boolean show) {
        if (gridView == null) return;
        if (show) {
            // GONE rather than INVISIBLE, so a hidden grid takes no layout space.
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    protected void hideBeautyGuide() {
        // The guide animation is stopped before the menu is hidden.
        rightMenuView.hideBeautyGuideAnim();
        hideView(rightMenuView);
    }

    protected void setupRecordConfig() {
        initEditorHelpers();
        rightMenuView.setRecordModel(isPhotoMode);
        bottomMenuView.setupView(musicCoverUrl, musicId);

        if(!TextUtils.isEmpty(musicPath2)) {
            long duration = CommonUtils.getFileDuration(musicPath2);
            if (duration > 0) {
                // A music track caps the recording length: it is clamped to 60 s, then cut down to
                // whole 100 ms steps. For example, 45,678 ms becomes 456 and then a maximum of
                // 45,600 ms, and 90,000 ms becomes 60,000 ms. The same value goes to the camera,
                // the bottom bar and the editor so they all stop at the same point.
                if (duration > 60 * 1000) duration = 60 * 1000;
                duration = duration / 100;
                int seconds = (int) (duration / 10);
                maxDuration = (int) (duration * 100);
                isCompleteShown = true;
                cameraDisplay.setMaxDurationMs(maxDuration);
                bottomMenuView.setTotalTime(maxDuration);
                editorController.setTimeFixDuration(maxDuration);
                bottomMenuView.setTimeTabVisibility(View.GONE);
            }
        }
    }

    protected void setupViewWhenPermissionsGranted() {
        if(!isActive) return;
        setupRecordConfig();
        Logger.INSTANCE.info("BaseRecordManage",
                "setupViewWhenPermissionsGranted: isSdkInitFinish:" + "isSdkInitFinish");
        // 权限申请完成，可以触发开始拍摄了
        if (t2()) {
            bottomMenuView.setCanTouchToStart(true);
        }
        // cachedPair is static, so a pending entry is shared by every instance. Type 3 applies a
        // pending effect and type 4 a pending index, only outside photo mode and only when
        // frontCameraFlag is false.
        if (cachedPair != null && cachedPair.first != null && !isPhotoMode) {
            if (cachedPair.first == 3) {
                if (!frontCameraFlag) applyPendingEffect();
            } else if (cachedPair.first == 4 && !frontCameraFlag) {
                applyPendingIndex();
            }
        }
    }

    protected void applyEffectInfo(EffectInfo info) {
        recordState = info.id;
        setFilterIndex(info.id);
        beautyLevel.mFilterName = info.beautyParams.getName();
        // A filter with no stored intensity falls back to 0.8.
        Float intensity = beautyLevel.mFilterMap.get(recordState);
        if (intensity != null) {
            editorController.setFilterIntensity(intensity);
        }else{
            editorController.setFilterIntensity(0.8f);
        }
    }


    protected void openBeautyMenu() {
        StatisticsManager.reportItemType(100091, null);
        hideAllRecordViews(true, false);
        backButton.setVisibility(View.VISIBLE);

        editorController.showPageNoTag(u1(), UIEditorPage.Beauty);
        onBeautyPageShown();
        updateBeautyMenu(false);
    }

    public void selectMakeup(Makeups makeups) {
        // Ignored while capturing, while the camera is closed, or when the makeup has no path.
        if (isCapturing2) return;
        if (!cameraOpen) return;
        if (makeups == null) return;
        if (!TextUtils.isEmpty(makeups.path)) {
            if (editorController != null) {
                editorController.onMakeupSelected(makeups);
            }
            currentMakeups = makeups;
            updateMakeupParam(makeups);
            ArrayList<Makeups> list = new ArrayList<>();
            // A clone is cached rather than the live currentMakeups object.
            list.add(makeups.clone());
            cacheMakeups(list, false, makeups.id);
        }
    }


    protected void onFinishRecordClick() {
        Log.e("BaseRecordManage", "finish recording ");
        refreshMediaInfo();
    }

    protected void showDeleteConfirm() {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder();
        final AlertDialogBuilder dialog = builder
                .setTitle(getString(2131887362))
                .setMessage(getString(2131887706))
                .setNegativeText(getString(R.string.no))
                .setNegativeTextColor(ContextCompat.getColor(v1(), R.color.cl32))
                .setNegativeBackground(R.drawable.libui_sub_btn2_selector)
                .setListener(new DialogListener() {
                    @Override
                    public void onConfirm() {
                        List<MediaInfo> infos = cameraDisplay.getMediaInfo();
                        int count = infos.size();
                        // The last segment's sticker use is reported before that segment is
                        // deleted.
                        if (count > 0) reportLastStickerUsage(infos.get(count - 1));
                        cameraDisplay.deleteLastVideo();
                        removeLastFrame();

                        if (recordedDuration > 0) {
                            bottomBarView.setAlpha(1.0f);
                        } else {
                            bottomBarView.setAlpha(1.0f);
                        }

                        resetStickerIfNeeded();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).build();
        dialog.show(o1(), "delete");
    }

    private volatile boolean cameraOpen;

    @Override
    public void onResume() {
        super.onResume();
        if (!MonkeyDetector.isUserMonkey()) {
            observeConnectivity(false);
        }
        switchRenderView(true);
        Logger.INSTANCE.debug("BaseRecordManage", "--onresume--");
        NatureTracker.track("camera_open");
        TimingLog.start();
        if (permissionHelper.dismissIfGranted()) {
            if (frontCameraFlag) {
                int times = AppPreferences.getInstance().getMaskingPasterViewEnterTimes();
                // Raised by one only while the count is zero or below, so it stays small.
                if (times <= 0) {
                    AppPreferences.getInstance().setMaskingPasterViewEnterTimes(times + 1);
                }
            }
            setupViewWhenPermissionsGranted();
        }

        // Without media permissions, resume stops here. After 250 ms the permission dialog is
        // shown again, but only when the request came from settings and 1 to 4 permissions are
        // listed. The flag is cleared, so this happens once per return.
        if (!PermissionUtils.hasMediaPermissions(o1())) {
            glSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (permissionHelper.getPermissionList() != null && permissionHelper.getPermissionList().size() > 0 && permissionHelper.getPermissionList().size() <= 4) {
                        if (permissionHelper.requestedFromSettings) {
                            permissionHelper.requestedFromSettings = false;
                            if (o1() != null) {
                                permissionHelper.showPermissionDialog(o1(), permissionHelper.getPermissionList());
                            }
                        }
                    }
                }
            }, 250L);
            return;
        }

        // Inactive instances open nothing. Photo mode resumes recording at once, while video mode
        // only marks the camera open as pending.
        if (!isActive) return;

        if (isPhotoMode) {
            isCameraOpenPending = false;
            onResumeRecord();
        } else {
            isCameraOpenPending = true;
        }
    }

    private IDynamicSoCallback soCallback;

    @Override
    public IDynamicSoCallback getDynamicSoCallback() {
        // The callback is built once and only while dynamic loading is enabled. Until then this
        // returns null, so callers must check for null.
        if (DynamicSoManager.Companion.getInstance().isDynamicSoEnable() && soCallback == null) {
            soCallback = new IDynamicSoCallback() {
                @Override
                public void logEvents(Integer eventId, Long version, Long end, String text) {
                }

                @Override
                public void onDynamicEvents(Integer eventStatus) {
                    if (eventStatus == null) return;
                    // Events can arrive off the main thread, so they are handled on it. A null
                    // status is dropped.
                    runOnMainThread(() -> handleDynamicStatus(eventStatus));
                }

                private void handleDynamicStatus(Integer eventStatus) {
                    switch (eventStatus) {
                        case 0:
                            finishDynamicLoading();
                            break;
                        case 1:
                            showToastRes(2131886464);
                            break;
                        case 4:
                            defaultSpeedIndex = 4;
                            animateDynamicProgress(false);
                            DynamicSoManager.Companion.getInstance().updateProgressView();
                            break;
                        case 5:
                            if (rightMenuView != null) rightMenuView.hideDynamicProgress();
                            else if (isDynamicLoading) isDynamicLoading = false;
                            // While paused, no dialog is shown and nothing is queued. When the
                            // edit or photo page covers the recorder, the dialog is deferred
                            // through pendingSuccessDialog and replayed by onReturnVisible.
                            if (isPaused2) break;
                            // Show the success dialog later if another page covers the recorder
                            if (isEditPageShown) {
                                pendingSuccessDialog = true;
                            } else if (hasPhotoPageShown) {
                                pendingSuccessDialog = true;
                            } else
                                DynamicSoManager.Companion.getInstance().showSuccessDialog(v1());
                            break;
                        case 8:
                            hideDynamicProgress();
                            break;
                        case 10:
                            if (!isDynamicLoading) {
                                defaultSpeedIndex = 10;
                                refreshDynamicProgress();
                            }
                            break;
                        case 4001:
                            defaultSpeedIndex = 4001;
                            animateDynamicProgress(false);
                            DynamicSoManager.Companion.getInstance().updateProgressView();
                            break;
                    }
                }
            };
        }
        return soCallback;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before any early return, so applySticker and selectMakeup ignore input from this
        // point, even when the recorder is released or inactive.
        cameraOpen = false;
        skipStickerTip = true;
        Logger.INSTANCE.debug("BaseRecordManage", "--onPause--");
        if (released) return;
        if (!isActive) {
            return;
        }
        isCameraOpenPending = false;
        viewModel.onHostPause();

        if (countDownTimer != null && !hasPhotoPageShown) {
            showRecordingUi(false);
        }

        if (isPaused2) {
            abortRecording(true);
            elapsedTime = 0L;
        }

        if (effectHelper != null) effectHelper.pause();
        if (editorController != null) {
            if (moreMenuSetting2 != null && moreMenuSetting.flash == 1) {
                moreMenuSetting.flash = 0;
                editorController.updateMenuConfig(moreMenuSetting);
            }
            editorController.dismissAll(false);
        }

        if (bottomMenuView != null && !permissionHelper.hasOverlay()) {
            bottomMenuView.hidePasterGuideRecorderForAll();
            bottomMenuView.setCanTouchToStart(false);
        }

        resetRecordingState();
        clearModeTitleSelection();
        if (bottomMenuView != null && bottomMenuView.getVisibility() == View.VISIBLE)
            bottomMenuView.onPause();

        // When the host is finishing, the recorder is released. Otherwise the beauty settings are
        // saved so they come back on resume.
        if ((o1() != null && o1().isFinishing())) {
            releaseRecorder();
        } else {
            if (beautyEntity != null) {
                beautyEntity.saveBeauty(beautyLevel);
            }
        }
    }

    private Event1Min statEvent;

    public void onReturnVisible() {
        if (!isActive) return;

        // A return from the album restores the source saved in comeFrom.
        if (logComeFrom() == ComeFrom.RECORD_ALBUM) {
            if (comeFrom != null) setLogComeFrom(comeFrom);
        }
        restartWithFlags(false, true);

        hasPhotoPageShown = false;
        isEditPageShown = false;

        if (rightMenuView != null) rightMenuView.animate().setDuration(animDuration).alpha(1.0f).translationX(0.0f).start();

        if (backButton != null) backButton.animate().setDuration(animDuration).alpha(1.0f).translationY(0.0f).start();

        if (bottomMenuView != null) {
            // The bottom menu slides up from half its height. fillAfter keeps it at its end
            // position.
            TranslateAnimation ta = new TranslateAnimation(0, 0, bottomMenuView.getHeight() >> 1, 0);
            ta.setDuration(animDuration);
            ta.setFillAfter(true);
            bottomMenuView.startAnimation(ta);
        }

        // The listener is cleared so one left from an earlier animation on this view does not fire
        // again.
        if (closeButton != null) closeButton.animate().setDuration(animDuration).alpha(1.0f).setListener(null).start();

        trackPageView();

        // Replays a deferred success event. The page flags are cleared above first, so the
        // replayed event reaches showSuccessDialog unless the recorder is paused.
        if (pendingSuccessDialog && DynamicSoManager.Companion.getInstance().isDynamicSoEnable()) {
            pendingSuccessDialog = false;
            if (getDynamicSoCallback() != null) {
                getDynamicSoCallback().onDynamicEvents(0x5);
            }
        }
    }

    protected boolean isZoomRecording;
    private Runnable delayedStickerRunnable;
    private int initialSegment;

    public void applySticker(Sticker sticker) {
        if (isCapturing2) return;
        if (!cameraOpen) return;
        // Re-selecting the sticker whose path is already active does nothing.
        if (!TextUtils.isEmpty(makeupsPath) && sticker != null
                && !TextUtils.isEmpty(sticker.getPath()) && TextUtils.equals(makeupsPath,
                sticker.getPath())) return;
        // A negative id without a URL cannot be fetched, so a network error is shown.
        // Integer.MIN_VALUE is exempt from this check.
        if (sticker != null && sticker.getId() < 0
                && sticker.getId() != Integer.MIN_VALUE && TextUtils.isEmpty(sticker.getUrl())) {
            dispatchRecordStatus(R.string.camera_record_sticker_net_err);
            return;
        }

        // An unsupported sticker shows the paster dialog and returns the recorder to idle instead
        // of applying.
        if (sticker != null && !CommonUtils.isSupportedSticker(sticker)) {
            showPasterDialog(sticker.getChartletId());
            resetStateIdle();
            finishRecording();
            return;
        }
        String stickerPath;
        if (sticker == null) {
            // No sticker maps to the string form of Uri.EMPTY, not to null.
            stickerPath = Uri.EMPTY.toString();
        } else {
            stickerPath = sticker.getPath();
        }
        if (toastTextView != null) {
            toastTextView.setVisibility(View.GONE);
            if (sticker != null && !TextUtils.isEmpty(stickerPath)) {
                countdownTextView.setText(2131887504);
                toastTextView.setText(sticker.getChartletDesc());
                // The sticker message is delivered after 200 ms. With no sticker, any queued
                // message is removed so a stale tip cannot appear.
                mainHandler.sendEmptyMessageDelayed(MSG_STICKER_APPLY, 200);
            } else {
                countdownTextView.setText("");
                toastTextView.setText("");
                postLayoutReset();
                mainHandler.removeMessages(MSG_STICKER_APPLY);
            }
        }
        int code;
        // Stickers are applied only in this branch. Otherwise a non-zero effectInitResult is
        // reported as a failed use of the sticker, and the camera is left unchanged.
        if (isCancelled) {
            resetCounter();
            Sticker oldIndex = currentSticker;
            currentSticker = sticker;
            if (sticker != null && selectedTab == sticker.id && uploadVideoInfo != null && !TextUtils.isEmpty(uploadVideoInfo.logRecId)) {
                currentSticker.logRecId = uploadVideoInfo.logRecId;
                currentSticker.logAlg = uploadVideoInfo.logAlg;
            }
            // The same sticker with the same active path only clears the tip texts and returns.
            if (oldIndex != null && oldIndex.equals(sticker)) {
                if (sticker.getPath() != null &&
                        sticker.getPath().equals(makeupsPath)) {
                    countdownTextView.setText("");
                    toastTextView.setText("");
                    postLayoutReset();
                    mainHandler.removeMessages(MSG_STICKER_APPLY);
                    return;
                }
            }
            // Play time is measured from timeInMs, then the event is sent or queued once and
            // dropped.
            if (statEvent != null && statEvent.timeInMs != null) {
                statEvent.play_duration = SystemClock.elapsedRealtime() - statEvent.timeInMs;
                StatisticsManager.getInstance().sendOrQueue(statEvent, false);
                statEvent = null;
            }
            if (stickerViewModel != null) {
                stickerViewModel.setPendingSticker(sticker);
            }
            if (sticker != null) {
                makeupsPath = sticker.getPath();
            } else {
                makeupsPath = null;
            }
            // Source 1 uses the TS sticker type. Source 2 uses the BE type, with face detection on
            // only when the notice type is 0. Any other source clears the TS sticker with a null
            // path.
            if (sticker != null
                    && sticker.getChartletSource() == 1) {
                contentView.setVisibility(View.INVISIBLE);
                if(effectDataHelper != null) effectDataHelper.cancel();
                isPhotoMode2 = false;
                cameraDisplay.setSticker(StickerType.TS_STICKER_TYPE, stickerPath);
            } else if (sticker != null && sticker.getChartletSource() == 2) {
                cameraDisplay.setSticker(StickerType.BE_STICKER_TYPE, stickerPath);
                if (sticker.getFaceDetectNoticeType() == 0) {
                    if (contentView != null) {
                        if (effectDataHelper == null) {
                            // A single timer is created lazily and reused by later stickers. After
                            // 2 s it sets isPhotoMode2, and the other sticker branches cancel it
                            // and clear the flag.
                            effectDataHelper = new TickingCountDownTimer(2000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    isPhotoMode2 = true;
                                }
                            };
                            effectDataHelper.start();
                        }else{
                            effectDataHelper.start();
                        }
                    }
                    isPhotoMode2 = false;
                    contentView.setVisibility(View.INVISIBLE);
                    cameraDisplay.enableFaceDetector(true);
                } else {
                    cameraDisplay.enableFaceDetector(false);
                    if (effectDataHelper != null)
                        effectDataHelper.cancel();
                    contentView.setVisibility(View.INVISIBLE);
                    isPhotoMode2 = false;
                }
            } else {
                contentView.setVisibility(View.INVISIBLE);
                if (effectDataHelper != null)
                    effectDataHelper.cancel();
                isPhotoMode2 = false;
                cameraDisplay.setSticker(StickerType.TS_STICKER_TYPE, null);
            }
            // Clearing a sticker also clears the synced sticker and the filter taken from its
            // path. Setting one closes any open makeup instead.
            if (sticker == null) {
                viewModel.syncSticker(null);
                applyFilterFromPath(null);
            } else {
                applyFilterFromPath(stickerPath);
                closeOpenMakeups();
            }
        } else if ((code = effectInitResult) != 0) {
            reportStickerUsage(false, sticker, code);
        }
    }

    private boolean isMirrored;
    private boolean isCompleteShown;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The fields are written before super so they are in the bundle that gets saved.
        LogUtils.reportBundle(outState);
        outState.putBoolean(nextFragmentTag, hasPhotoPageShown);
        outState.putBoolean("is_home_tab", frontCameraFlag);
        outState.putInt("record_type", recordType);
        outState.putBoolean("_sticker_anim", faceDetectorReady);
        super.onSaveInstanceState(outState);
    }

    private int effectInitResult;

    protected Map<Integer, List<Makeups>> makeupMap;

    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;

    private String nextFragmentTag;
    private IndexedItemListener filterClickListener;

    private boolean isDynamicLoading;
    public int selectedTab;

    private boolean frontCameraFlag;
    protected int recordType;
    private boolean isEditPageShown;

    private View bottomBarView;
    protected CameraGridView gridView;

    private Integer defaultSpeedIndex;

    private float dragOffset;

    int animDuration;
    private boolean isLayoutReady;
    protected ViewStub stubView;

    private long lastLayoutTime;
}
