package com.talriza.chat.camera.recorder.activity.record;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.effect.dynamicso.IDynamicHttpCallback;
import com.galviza.effect.dynamicso.IDynamicSoCallback;
import com.talriza.chat.camera.common.faceunity.FilterEnum;
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.StickerStartAnimImpl;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.camera.widget.PositionListener;
import com.talriza.chat.dynamicso.DynamicSoHttp;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.main.tab.MainTabFragment;
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.R;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.TimingLog;
import app.util2.AndroidUtils;
import app.dialog4.DownloadProgressHolder;
import app.dialog4.LoadingDialog;
import app.editor2.EffectInfo;
import app.editor2.EffectManager2;
import effect.EffectItem;
import logging.Logger2;
import app.makeup.MakeupViewModel;
import app.base.page.PageViewConfig;
import app.permission.PermissionBannerHelper;
import app.ratio.VideoSizes;
import app.sticker4.StickerViewModel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recording screen for video and photo capture, covering filters, stickers, makeups, music and
 * loading of the dynamic effect library; it also listens for MediaPlayer completion.
 */
public class RecordVideoFragment extends BaseRecordActivity implements MediaPlayer.OnCompletionListener {
    // Request waiting for the dynamic so download: (3, sticker) or (4, effect id)
    private static Pair<Integer, Object> cachedPair;
    private EffectInfo downloadHelper;
    private long downloadStartTime;

    public RecordBottomMenuView bottomMenuView;
    private int recordCounter;
    private LoadingDialog stubView;
    protected DownloadProgressHolder cameraController;
    protected boolean stateFlag;
    protected AfUploadVideoInfo uploadVideoInfo;
    private View musicSelectView;
    private TextView musicNameText;
    protected StickerViewModel stickerViewModel;
    protected MakeupViewModel effectManager;
    private LinkedHashMap<Integer, Makeups> makeupMap2;
    protected EffectManager2 editorController;
    protected String musicPath2;
    protected String musicId;
    private boolean needsRestart;
    protected View previewView;
    private View focusView;
    protected ViewStub contentStub;
    private boolean dynamicSoChecked;
    private ViewStub focusViewStub;
    protected int stickerId;
    protected String pasterString;
    protected ValueAnimator progressAnimator;
    public int effectId;
    /**
     * Volatile so that a write from one thread is seen by reads on another; many resume and camera
     * steps return early while this is false.
     */
    private volatile boolean isActive = false;
    /**
     * When set, every camera-open callback posts message 101 again, even after the first open.
     */
    private volatile boolean isCameraOpenPending = false;
    private int minDuration;
    private int lastOrientation;
    protected String musicTitle;
    private boolean isCapturing3;
    private boolean frontCameraFlag;
    private boolean stickerTipShown;
    private boolean beautyConfigChanged;
    protected Map<Integer, List<Makeups>> makeupGroups;
    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;
    protected boolean resumeHandled;
    private int selectedStickerIndex;
    private IDynamicHttpCallback dynamicHttpCallback;

    public View cameraSwitchView;

    public int selectedTab;
    private Integer defaultSpeedIndex;

    /**
     * Returns false so the touch is not consumed and the view still gets its own handling; only
     * ACTION_DOWN hides the filter menu.
     */
    private boolean handleTouchDown(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            hideFilterMenu(true);
        }
        return false;
    }

    /**
     * With frontCameraFlag the in-page progress holder is used instead of the dialog. Negative
     * values are clamped, so -3 shows as 0, and the dialog is shown on the first update if it is
     * hidden.
     */
    private void updateProgress2(int progress) {
        if (frontCameraFlag) {
            updateLoadingProgress(progress);
            return;
        }
        if (loadingDialog2 == null) {
            return;
        }
        if (progress >= 99) {
            loadingDialog2.setMessage(100);
        }

        int curProgress = progress;
        if (curProgress < 0) {
            curProgress = 0;
        }
        loadingDialog2.setMessage(curProgress);
        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }
    }

    /**
     * If the right menu has not been created yet, clearing the flag is the only record that
     * loading has ended.
     */
    private void hideDynamicProgress() {
        if (rightMenuView != null) {
            rightMenuView.hideDynamicProgress();
        } else if (isDynamicLoading) {
            isDynamicLoading = false;
        }
    }

    protected RecordRightMenuView rightMenuView;

    protected LoadingDialog loadingDialog2;

    private void updateLoadingProgress(int progress) {
        if (cameraController == null) {
            return;
        }
        if (progress >= 99) {
            cameraController.setProgress(100);
        }

        int curProgress = progress;
        if (curProgress < 0) {
            curProgress = 0;
        }
        cameraController.setProgress(curProgress);
        if (!cameraController.isShowing()) {
            cameraController.show();
        }
    }

    /**
     * Does nothing unless a sticker is selected; the shoot stickers are merged with cached ones
     * before they are passed to the cleaner for this record type.
     */
    private void cleanStickerCache() {
        if (stickerViewModel == null) {
            return;
        }
        Sticker sticker = (Sticker) stickerViewModel.getSelectedSticker().getValue();
        if (sticker == null) {
            return;
        }
        List<Sticker> recentStickers = stickerViewModel.mergeWithCached((List) stickerViewModel.getShootStickers().getValue());
        VsAutoCleanManager.Companion.getInstance().getResource().cleanUpStickers(getRecordType2(), recentStickers);
    }


    private void refreshDynamicProgress() {
        if (rightMenuView != null && !isFlying) {
            rightMenuView.updateDynamicProgress();
        }
    }

    /**
     * Acts only on a non-null true value, and only in video mode with a camera display while the
     * page is active.
     */
    private void onRePictureFetch(Boolean rePictureState) {
        if (rePictureState != null && rePictureState) {
            if (cameraDisplay == null || isPhotoMode) {
                return;
            }
            if (!isActive) {
                return;
            }
            cameraDisplay.fetchRePictureById(2);
        }
    }

    private void dismissLoading() {
        if (cameraController != null) {
            cameraController.hide();
        }
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
        }
        setMaskVisible(false);
    }

    /**
     * Null is ignored. Going to the background turns on saving the picture on stop and the
     * last-frame thumbnail; returning turns both off.
     */
    private void onBackgroundChanged(Boolean isBackground) {
        if (isBackground == null) {
            return;
        }
        if (isBackground) {
            enableSavePictureOnStop(true);
            showLastFrameThumbnail(true);
        } else {
            enableSavePictureOnStop(false);
            showLastFrameThumbnail(false);
        }
    }

    private void resetRecordState() {
        dismissProgress();
        if (effectManager != null) {
            effectManager.selectMakeup(null);
        }
    }

    private void onStickerStart() {
        if (stickerStartAnim != null) {
            stickerStartAnim.stopAnimation(stickerViewModel);
        }
    }

    private StickerStartAnimImpl stickerStartAnim;

    private int lastFilterId;
    private int rightFilterId;
    private int leftFilterId;
    private float dragOffset;

    private void applyFilterChange() {
        // Read before lastFilterId is overwritten, so it reflects the previous filter; moving this
        // below the next line would always compare against the new id.
        boolean switchToNoFilter = lastFilterId == 0;
        lastFilterId = FilterEnum.lastFilterId;
        int rightId = FilterEnum.curRightId;
        int leftId = FilterEnum.curLeftId;

        // For one filter type the percent is mirrored, so -0.3 becomes 0.7; otherwise the raw
        // value is used. Nothing is applied when the new id is 0 and the percent is 0.
        float percent = FilterEnum.lastFilterType ? 1.0f - Math.abs(FilterEnum.lastFilterPercent) : FilterEnum.lastFilterPercent;
        if (lastFilterId != 0 || percent != 0) {
            if (cameraDisplay == null) {
                return;
            }
            // Only the magnitude is passed here; dragOffset below keeps the signed raw percent.
            applyPageChange(leftId, rightId, Math.abs(percent), switchToNoFilter, 2);
            dragOffset = FilterEnum.lastFilterPercent;
            rightFilterId = FilterEnum.curRightId;
            leftFilterId = FilterEnum.curLeftId;
            updateFilterState();
        }
    }

    private void updateMusicPlayback() {
        if (editorController != null) {
            editorController.setBeautyLevel(beautyLevel);
        }
    }

    public static MoreMenuSetting moreMenuSetting2;

    private void onShadowBitmap(Bitmap bitmapLastFrame) {
        // moreMenuSetting2 is static and is read here on every frame bitmap.
        if (moreMenuSetting2.shadow == 1) {
            appendFrameBitmap(bitmapLastFrame, true);
        } else {
            appendFrameBitmap(bitmapLastFrame, false);
        }
    }

    private SparseArray<EffectItem> effectInfoMap;

    private void showFilterLabel(int filterId, boolean animate) {
        // Labels are shown only when the map holds at least two filters.
        if (effectInfoMap == null || effectInfoMap.size() < 2) {
            return;
        }
        EffectItem effectItem = effectInfoMap.get(filterId);
        if (effectItem != null) {
            showFilterText(effectItem.getFilterText(), animate);
        }
    }

    private void removeMakeup2(Makeups makeups) {
        if (editorController == null || makeups == null) {
            return;
        }
        // The flags are cleared before updateMakeupParam and onMakeupSelected so that both see the
        // makeup as closed.
        makeups.isOpen = false;
        makeups.isSelected = false;
        makeups.allUpdate = true;
        updateMakeupParam(makeups);
        editorController.onMakeupSelected(makeups);
        if (makeups.type == 2) {
            applyMakeup(makeups, false);
        } else {
            applyMakeup(makeupTypeOf(makeups.category), makeups, false, false);
        }
    }

    private void hideCornerImage() {
        if (animatedImageView == null) {
            return;
        }
        if (animatedImageView.getVisibility() == View.VISIBLE) {
            animatedImageView.setVisibility(View.GONE);
        }
    }

    private void showFilterText(String text, boolean withAnimation) {
        if (bottomMenuView == null || TextUtils.isEmpty(text)) {
            return;
        }
        bottomMenuView.showFilterTxt(text, withAnimation);
    }

    private void downloadEffectIfNeeded() {
        // Only positive ids are downloaded; -102 cancels the capture instead.
        if (effectId > 0) {
            // If dynamic so loading is disabled or already done, the effect is selected at once;
            // otherwise the request is kept in cachedPair while the download runs.
            if (!DynamicSoManager.Companion.getInstance().isDynamicSoEnable() || DynamicSoManager.Companion.getInstance().isLoadSo()) {
                if (downloadHelper == null) {
                    downloadHelper = new EffectInfo();
                }

                if (effectManager != null) {
                    effectManager.selectEffect(effectId);
                }
            } else {
                cachedPair = new Pair<>(4, effectId);
                // The download dialog opens only when the permission helper reports it was
                // dismissed as granted; otherwise only the pending request is stored.
                if (permissionHelper != null && permissionHelper.dismissIfGranted()) {
                    // elapsedRealtime is monotonic, so the measured download time is not affected
                    // by wall-clock changes.
                    downloadStartTime = SystemClock.elapsedRealtime();
                    DynamicSoManager.Companion.getInstance().showDownloadDialog(getActivityContext(), createDynamicSoCallback());
                }
            }
        } else if (effectId == -102) {
            cancelCapture();
        }
    }

    private void onCameraOpened() {
        TimingLog.logEnd("onCameraOpenSuccess");
        if (isCameraOpenPending) {
            mainHandler.sendEmptyMessageDelayed(101, 500);
        }
        // The first open sets cameraOpen; later callbacks stop here, so the delayed messages below
        // are posted at most once.
        if (cameraOpen) {
            return;
        }
        cameraOpen = true;

        if (!isPhotoMode && previewView != null) {
            if (isActive) {
                return;
            }
            // Message 100 at 500 ms and 101 at 510 ms, so 100 is handled first.
            mainHandler.sendEmptyMessageDelayed(100, 500);
            mainHandler.sendEmptyMessageDelayed(101, 510);
        }
    }

    private void onResumeRecord() {
        // A selectedTab of -101 is handled once: it is reset to 0 and a restart is flagged before
        // the sticker download resumes.
        if (-101 == selectedTab) {
            if (!isActive) {
                return;
            }
            selectedTab = 0;
            needsRestart = true;
            resumeStickerDownload();
        } else if (-102 == cameraStatus || cameraStatus > 0) {
            if (isActive) {
                AppPreferences.getInstance6().setMakeupsState(2);
                enterMakeupMode();
            } else {
                return;
            }
        } else {
            if (isActive) {
                applyMakeupData();
            } else {
                return;
            }
        }
        if (frontCameraFlag) {
            int enterTimes = AppPreferences.getInstance6().getMaskingPasterViewEnterTimes();
            // Each call raises a count of zero or less by one; once it reaches 1 it stays there.
            if (enterTimes <= 0) {
                AppPreferences.getInstance6().setMaskingPasterViewEnterTimes(enterTimes + 1);
            }
        }

        if (isActive) {
            requestResume();
            if (bottomMenuView != null && bottomMenuView.getVisibility() == View.VISIBLE) {
                bottomMenuView.onResume();
                bottomMenuView.setCanTouchToStart(true);
            }
            if (bottomMenuView.mRecordAlbumView != null) {
                bottomMenuView.mRecordAlbumView.onResume();
            }
            updateCompleteSelected();

            downloadEffectIfNeeded();

            if (mainHandler != null) {
                // RTL layouts use the retry reset after 200 ms; other layouts use the stop reset
                // after 20 ms.
                if (AndroidUtils.isRtlLayout()) {
                    mainHandler.postDelayed(() -> resetStateOnRetry(), 200);
                } else {
                    mainHandler.postDelayed(() -> resetStateAfterStop(), 20);
                }
            }

            resumePendingSticker();
        }
    }

    public boolean isFlying;

    /**
     * Fades over 150 ms. Visibility changes only in onAnimationEnd, so a hiding view stays VISIBLE
     * during the fade and a cancelled fade leaves visibility unchanged.
     */
    private void setMaskVisible(boolean visible) {
        if (cameraSwitchView != null) {
            if (visible) {
                cameraSwitchView.animate().alpha(1.0f).setDuration(150).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cameraSwitchView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            } else {
                cameraSwitchView.animate().alpha(0.0f).setDuration(150).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cameraSwitchView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        }
    }

    private void clearSticker(int statusFlag) {
        showStatusTip(statusFlag);
        if (stickerViewModel != null) {
            stickerViewModel.selectSticker(null);
            // -1 marks that no sticker index is selected.
            selectedStickerIndex = -1;
        }
    }

    private IDynamicSoCallback dynamicSoCallback;
    protected ObjectAnimator fadeAnimator;

    /**
     * Built once and only while dynamic so loading is enabled; otherwise the existing field is
     * returned, which can be null.
     */
    private IDynamicSoCallback createDynamicSoCallback() {
        if (DynamicSoManager.Companion.getInstance().isDynamicSoEnable() && dynamicSoCallback == null) {
            dynamicSoCallback = new IDynamicSoCallback() {
                private void handleDynamicEvent(Integer eventType) {
                    switch (eventType) {
                        case 2:
                            showToastRes(2131886463);
                            hideDynamicProgress();
                            // Event 2 also drops the pending sticker or effect request, as event 9
                            // does.
                            cachedPair = null;
                            break;
                        case 3:
                            showToastRes(R.string.base_network_unavailable);
                            break;
                        case 4:
                            // Events 4 and 7 set the speed index to 4 before the progress
                            // animation starts.
                            defaultSpeedIndex = 4;
                            animateDynamicProgress(false);
                            DynamicSoManager.Companion.getInstance().updateProgressView();
                            break;
                        case 6:
                            DynamicSoHttp.Companion.getInstance().request(getActivityContext(), createDynamicHttpCallback());
                            break;
                        case 7:
                            defaultSpeedIndex = 4;
                            animateDynamicProgress(true);
                            break;
                        case 8:
                            hideDynamicProgress();
                            break;
                        case 9:
                            cachedPair = null;
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onDynamicEvents(Integer eventType) {
                    // Null events are dropped; the rest are moved to the main thread because they
                    // update views.
                    if (eventType == null) {
                        return;
                    }
                    runOnMainThread(() -> handleDynamicEvent(eventType));
                }

                @Override
                public void logEvents(Integer eventId, Long startTime, Long endTime, String status) {

                }
            };
        }
        return dynamicSoCallback;
    }

    protected ImageView animatedImageView;

    private void initViews2(View view) {

        musicSelectView = view.findViewById(2131363160);
        musicNameText = (TextView) view.findViewById(2131364309);
        if (isPhotoMode) {
            musicSelectView.setVisibility(View.GONE);
        } else {
            musicSelectView.setOnClickListener(this);
        }

        // With both a music id and an audio path, an empty title falls back to the default string;
        // without an audio path the title is always reset to it.
        if (!TextUtils.isEmpty(musicId) && !TextUtils.isEmpty(audioPath)) {
            if (TextUtils.isEmpty(musicTitle)) {
                musicTitle = getStringRes(2131886402);
            }

            if (uploadVideoInfo != null) {
                setMusicTitleAndCover(uploadVideoInfo.music_cover_url, musicTitle);
            } else {
                setMusicTitleAndCover("", musicTitle);
            }
        } else if (TextUtils.isEmpty(audioPath)) {
            musicTitle = getStringRes(2131886402);
        }
        // A music path without a music id hides the music selector.
        if (!TextUtils.isEmpty(musicPath2)) {
            if (!TextUtils.isEmpty(musicId)) {
                setGuideVisibility(true);
            } else {
                musicSelectView.setVisibility(View.GONE);
            }
        }
    }

    private PositionListener progressListener;

    private void hideCornerImageIfShown() {
        if (animatedImageView == null) {
            return;
        }
        if (animatedImageView.getVisibility() == View.VISIBLE) {
            animatedImageView.setVisibility(View.GONE);
        }
    }

    private void cancelCapture() {
        hideFilterMenu(false);
        checkDynamicSoAndStart(false);
    }

    private IDynamicHttpCallback createDynamicHttpCallback() {
        if (dynamicHttpCallback == null) {
            // Cached so that every request reuses the same callback instance.
            dynamicHttpCallback = defer -> deferWhenIdle(defer);
        }
        return dynamicHttpCallback;
    }

    private void loadPreviewSize() {
        // The cached shoot config is applied before the size table is read.
        ShootConfig.Companion.getInstance().applyCachedConfig();
        int[] size = VideoSizes.size544x960;
        minDuration = size[0];
        lastOrientation = size[1];
    }

    private void initProgressListener() {
        reportRecordEvent();
        if (progressListener == null) {
            progressListener = this::setSpeedMode;
        }
    }

    private void capturePhoto(boolean showProgress, boolean showSpeedTip) {
        reportParams();
        // Ignored while a capture or pause is in progress. isPausing is set before the photo is
        // taken, so a second tap is ignored until it is cleared.
        if (!isCapturing3 && !isPausing) {
            if (!cameraOpen) {
                Logger2.instance.debug("BaseRecordManage", "capturePhoto isCameraOpen:false");
                return;
            }
            hideAllRecordViews(showProgress, showSpeedTip);
            isPausing = true;

            if (stickerViewModel != null) {
                stickerViewModel.startRecord();
            }

            viewModel.markPhotoTaken();
            if (bottomMenuView != null) {
                bottomMenuView.startTakePhotoAnim();
                bottomMenuView.handleRecordStart();
            }

            if (cameraDisplay != null) {
                cameraDisplay.takePhoto(getPictureCallback());
            }
            // Resources in use are touched after the photo call so the space manager sees them as
            // recently used.
            saveSelectedEffects();
        }
    }

    private void downloadSticker() {

        // Runs only with a positive sticker id or a non-empty paster string.
        if (stickerId > 0 || !TextUtils.isEmpty(pasterString)) {
            if (!DynamicSoManager.Companion.getInstance().isDynamicSoEnable() || DynamicSoManager.Companion.getInstance().isLoadSo()) {

                Sticker sticker = new Sticker();
                sticker.setId(stickerId);
                sticker.setChartletId(pasterString);
                sticker.setDownStatus(2);
                stickerViewModel.insertSticker(sticker);
            } else {

                // Both identifiers are kept as an inner pair so the sticker can be rebuilt once
                // the library is loaded.
                cachedPair = new Pair<>(3, new Pair<>(stickerId, pasterString));
                if (permissionHelper != null && permissionHelper.dismissIfGranted()) {
                    downloadStartTime = SystemClock.elapsedRealtime();
                    DynamicSoManager.Companion.getInstance().showDownloadDialog(getActivityContext(), createDynamicSoCallback());
                }
            }
        }
    }

    private void applySticker(int index) {
        // Only index 0 reapplies the selected sticker; any other index applies no sticker.
        if (index == 0) {
            applyStickerSelection((Sticker) stickerViewModel.getSelectedSticker().getValue(), index);
        } else {
            applyStickerSelection(null, index);
        }
    }

    private void showLoading(int progress, boolean isDownloading) {
        int curProgress = progress;
        // Download progress is ignored while a download is pending; other progress is still shown.
        if (isDownloading && isDownloadPending) {
            return;
        }

        // The dialog is created once and reused. With frontCameraFlag an in-page holder is used
        // instead, and its stub is inflated only on first use.
        if (loadingDialog2 == null && !frontCameraFlag) {
            loadingDialog2 = new LoadingDialog(getActivityContext(), R.color.cl31_30_p);
            loadingDialog2.setCancelEnabled(true);
            loadingDialog2.clearContent();
            loadingDialog2.setProgress(R.string.loding);
            loadingDialog2.setActionListener(this::onBottomMenuClick);
        } else if (frontCameraFlag) {
            if (cameraController == null) {
                cameraController = new DownloadProgressHolder();
                if (focusView == null) {
                    focusView = focusViewStub.inflate();
                }
                // Focusable and clickable so taps land on this view rather than the preview
                // beneath it.
                focusView.setFocusable(true);
                focusView.setClickable(true);
                cameraController.bind(focusView);
                cameraController.setProgressText(R.string.loding);
                cameraController.setBackground(R.color.cl31_30_p);
                cameraController.setCancelVisible(true);
                cameraController.hideIcon();
                cameraController.setClickListener(this::onBottomMenuTap);
            } else {
                cameraController.setProgressText(R.string.loding);
            }
        }
        updateProgress(curProgress);
    }

    private boolean isDownloadPending;

    private void restoreDialog() {
        // Applies only after the beauty config has changed, and never with frontCameraFlag.
        if (!beautyConfigChanged || frontCameraFlag) {
            return;
        }
        applyBeautyConfig(false);
    }

    /**
     * Non-cancelable dialog, created once and shown again on later calls.
     */
    private void showProgressDialog() {
        if (stubView == null) {
            stubView = new LoadingDialog(getRootContext(), R.color.cl31_30_p);
            stubView.setCancelEnabled(false);
            stubView.setMessage(100);
            stubView.setProgress(R.string.loding);
        }
        stubView.show();
    }

    private void resetAndCount() {
        // The reset runs before the increment, so recordCounter is 0 on the first recording.
        resetStickerIfNeeded();
        recordCounter++;
    }

    private PageViewConfig pvProvider;

    private PageViewConfig createPvProvider() {
        if (pvProvider == null) {
            pvProvider = new PageViewConfig() {
                @Override
                public boolean pvEnable() {
                    return true;
                }

                @Override
                public String getClsName() {
                    return "RecordVideoFragment";
                }

                @Override
                public int getPageId() {
                    return RecordVideoFragment.this.getPageId();
                }
            };
        }
        return pvProvider;
    }

    private void onResumeDelayed() {
        if (!isPaused2 && !isPausing) {
            mainHandler.sendEmptyMessageDelayed(99, 500);
        }
        hideStickerSelection();
    }

    private void hideStickerSelection() {
        if (bottomMenuView != null) {
            bottomMenuView.hideStickerSelView();
        }
    }

    private void resetStickerIfNeeded() {
        if (currentSticker != null) {
            // && binds tighter than ||: mode 1 resets on every recording, mode 2 only while
            // recordCounter is 0.
            if (currentSticker.getShootResetMode() == 1
                    || currentSticker.getShootResetMode() == 2
                    && recordCounter == 0) {
                cameraDisplay.resetSticker();
                if (viewModel.isStickerResetNeeded()) {
                    viewModel.setStickerState(0);
                }
            }
        }
    }

    private void saveSelectedEffects() {
        if (stickerViewModel != null) {
            Sticker sticker = (Sticker) stickerViewModel.getSelectedSticker().getValue();
            if (sticker != null) {
                VsSpaceManager.Companion.getInstance().touchPath(sticker.getPath());
            }
        }
        if (makeupMap2 != null) {
            ArrayList<String> list = new ArrayList<>();

            for (Map.Entry<Integer, Makeups> entry : makeupMap2.entrySet()) {
                Makeups makeups = entry.getValue();
                // Only makeups that are both all-open and open are touched.
                if (makeups != null && makeups.isAllOpen && makeups.isOpen) {
                    list.add(makeups.path);
                }
            }
            VsSpaceManager.Companion.getInstance().touchPaths(list);
        }

        VsSpaceManager.Companion.getInstance().touchPath(audioPath);
    }

    private void finishDynamicLoading() {
        if (rightMenuView != null) {
            rightMenuView.hideDynamicProgress();
        } else if (isDynamicLoading) {
            isDynamicLoading = false;
        }

        // Stops when the effect library fails to initialise, leaving the menus as they are.
        if (!initEffectSo()) {
            return;
        }

        if (canReportPv()) {
            hideMenus();
        } else if (getParentFragmentRef() instanceof MainTabFragment
                && ((MainTabFragment) getParentFragmentRef()).isTrendingTab()) {
            ((MainTabFragment) getParentFragmentRef()).selectTab(2, null);
            hideMenus();
        }

    }

    private boolean isDynamicLoading;

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE.
     */
    private void hideView(View view) {
        if (view != null) {
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected volatile boolean isPausing;

    public int cameraStatus;

    /**
     * Volatile because camera callbacks and UI code read it from different threads; it is set only
     * once, on the first open.
     */
    private volatile boolean cameraOpen;

    protected volatile boolean isPaused2;

}
