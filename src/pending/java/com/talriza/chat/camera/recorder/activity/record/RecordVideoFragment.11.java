package com.talriza.chat.camera.recorder.activity.record;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.galviza.lannetro.camera.contract.StickerType;
import com.galviza.lannetro.camera.core.CameraDisplay;
import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.activity.record.info.RecordParamInfo;
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.StickerStartAnimImpl;
import com.talriza.chat.camera.recorder.activity.record.widget.CameraGridView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordAlbumView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.TipLayout;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.TimingLog;
import com.talriza.chat.utils.TickingCountDownTimer;
import anim.StickerAnimCallback;
import editor.EditorController;
import effect.EffectItem;
import json.JsonUtils;
import effect.license.LicenseLiveStore;
import permission.AppPermissionUtils;
import photo.PhotoPreviewFragment;
import app.norvolin.ShareConfig;
import app.sticker4.StickerViewModel;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Record screen fragment. It builds the camera preview views, switches the menus between idle,
 * recording and stopped states, handles the back-key order and sends effect and upload statistics.
 */
public class RecordVideoFragment extends BaseRecordFragment implements MediaPlayer.OnCompletionListener {
    protected View previewView;

    protected View contentView;
    protected GLSurfaceView glSurfaceView;
    protected RecordRightMenuView rightMenuView;
    public RecordBottomMenuView bottomMenuView;

    protected FrameLayout previewContainer2;

    protected ImageView lastFrameView;

    protected ImageView animatedImageView;

    private ImageView captureFlashView;

    protected ImageView guideImage;

    public ImageView backButton;

    protected ImageView recordTipView;

    @SuppressLint("HandlerLeak")
    protected
    Handler mainHandler;

    private volatile boolean cameraOpen;

    protected CameraGridView gridView;

    protected View cameraContainer;

    private View bottomPadView;
    private View bottomBarView;
    private View maskView;

    protected ImageView closeButton;

    protected TickingCountDownTimer effectDataHelper;

    protected EditorController editorController;

    private boolean faceDetectorReady;

    private SparseArray<EffectItem> effectInfoMap;
    private List<String> loggedEffectKeys;

    protected StickerViewModel stickerViewModel;

    private boolean isStickerEnabled;

    protected boolean isSpeedPanelOpen;

    private boolean viewModelsBound;
    private StickerStartAnimImpl stickerStartAnim;

    protected String musicFilePath;

    private long segmentStartTime;

    protected ViewStub stubView;

    private TipLayout tipLayout;

    protected String cameraFromPopular;

    protected String cameraFrom;

    private String nextFragmentTag;
    private String editFragmentTag;
    protected List<CameraEffectTypeId> effectTypeIds;
    private boolean hasPhotoPageShown;
    private List<Bitmap> bitmapList;
    private int filterDirection;
    private int lastFilterId;
    private int leftFilterId;
    private int rightFilterId;
    public static MoreMenuSetting moreMenuSetting;
    private boolean isDefaultLayout;
    private boolean isEditPageShown;
    protected int recordType;
    private static Pair<Integer, Object> cachedPair;
    private final androidx.lifecycle.Observer<Boolean> liveObserverB;
    private boolean isDownloadPending;
    private Event1Min statEvent;
    private float dragOffset;
    private volatile boolean isActive = false;
    protected boolean isCapturingPhoto = false;
    protected boolean isPhotoMode2 = false;
    protected volatile boolean isRecording;
    protected boolean isAutoStop;
    protected volatile boolean isPausing;
    private long lastLayoutTime;
    protected volatile boolean isCapturing2;

    @Override
    public void markLazyInitDone() {
        super.markLazyInitDone();
        LicenseLiveStore.Companion licenseStore = LicenseLiveStore.Companion;
        isDefaultLayout = licenseStore.getInstance().isLicensed();
        View root = previewView;
        // Does nothing before onCreateView has stored the root view.
        if (root == null) return;
        // Photo mode gets the full view setup. Otherwise only the preview views are looked up
        // here, and the full setup runs below only while media permissions are missing.
        if (isPhotoMode) {
            readIntentParams();
            initViews(previewView);
        } else {
            maskView = root.findViewById(R.id.mask_rect_id2);
            bottomPadView = previewView.findViewById(R.id.view_bottom_pad);
            glSurfaceView = previewView.findViewById(R.id.preview_surface_view);
            previewContainer2 = previewView.findViewById(R.id.preview_surface_view_parent2);
            lastFrameView = previewView.findViewById(R.id.preview_last_frame);
            gridView = previewView.findViewById(R.id.grid_view);
            animatedImageView = previewView.findViewById(R.id.camera_animation_iv);
            captureFlashView = previewView.findViewById(R.id.capture_flash_view);
        }
        setupViewState();
        if (!isPhotoMode && !isActive) {
            if (!AppPermissionUtils.hasMediaPermissions(getActivity())) {
                readIntentParams();
                initViews(previewView);
            }
            // Reads the static moreMenuSetting that onCreate creates when it is null.
            setPreviewRatio(moreMenuSetting.ratio, false);
        }

        // Bound to the view lifecycle, so the observer is removed when the view is destroyed.
        licenseStore.getInstance().getTrialLiveData()
            .observe(getViewLifecycleOwner(), liveObserverB);
    }

    public void stopEditor(boolean flag) {
        if (editorController != null) {
            editorController.stop();
        }

        startWithDefaults(flag);
    }

    @Override
    protected void trackPageView() {
        LogRecord extra = new LogRecord();
        // detail is "1" when there is no permission helper or its status string equals "111".
        // Otherwise it is "0".
        if (permissionHelper == null || "111".equals(permissionHelper.buildPermissionStatus())) {
            extra.detail = "1";
        } else {
            extra.detail = "0";
        }
        super.reportPageView(extra);
        if (viewModelsBound && canReportPv()) {
            if (stickerViewModel != null) {
                stickerViewModel.onPageVisible(true, getRecordType2());
            }
        }
    }

    private void resetStickerUi() {
        View view = contentView;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        if (effectDataHelper != null) {
            effectDataHelper.cancel();
        }

        isPhotoMode2 = false;
        if (cameraDisplay != null)
            cameraDisplay.setSticker(StickerType.TS_STICKER_TYPE, null);
        if (clipViewModel != null)
            clipViewModel.setSelectedSticker(null);
        setStickerId(null);
    }

    private void maybeStartStickerAnim(boolean enabled) {
        // Starts the intro animation only on an open front camera, outside capture, with the flag
        // on. Once faceDetectorReady is set below, later calls return early.
        if (stickerStartAnim == null || isCapturing2 || !cameraOpen || faceDetectorReady
                || !enabled || cameraDisplay == null || !cameraDisplay.isFrontCamera()) {
            return;
        }
        if (stickerStartAnim != null) {
            stickerStartAnim.startAnimation(stickerViewModel, new StickerAnimCallback() {
                @Override
                public void onAnimationTick(long millisUntilFinished) {
                    // A tick of 0 is the last one. Beauty settings are applied there, before
                    // onAnimationEnd restores the sticker guide.
                    if (millisUntilFinished == 0) {
                        applyBeautyConfig(false);
                        updateBeautyMenu(true);
                    }
                }

                @Override
                public void onStart() {
                    if (bottomMenuView != null) {
                        bottomMenuView.backupLatestStickerGuildEffect();
                    }
                }

                @Override
                public void onAnimationEnd() {
                    if (bottomMenuView != null) {
                        bottomMenuView.resumeLatestStickerGuildEffectIfNeed();
                    }
                    setupBeautyGuide();
                }
            });
            faceDetectorReady = true;
        }
    }

    private void reportEffectCombo() {
        // The list is created before the map check, so it exists even when nothing is reported.
        if (loggedEffectKeys == null) loggedEffectKeys = new ArrayList<>();
        if (effectInfoMap == null) return;
        int left = leftFilterId;
        int right = rightFilterId;
        int fallback = lastFilterId;
        int size = effectInfoMap.size();
        int wrappedLeft = left;
        int wrappedRight = right;
        int wrappedFallback = fallback;
        // Bring negative indices back into the map's range
        if (size > 1) {
            while (wrappedLeft < 0) {
                wrappedLeft += size;
            }
            while (wrappedRight < 0) {
                wrappedRight += size;
            }
            while (wrappedFallback < 0) {
                wrappedFallback += size;
            }
        }

        EffectItem leftItem = effectInfoMap.get(wrappedLeft);
        EffectItem rightItem = effectInfoMap.get(wrappedRight);
        String key;
        // With no drag, the key is the single id of lastFilterId. While dragging, it is
        // "leftId,rightId", and both sides must resolve to an item.
        if (dragOffset == 0.0f) {
            EffectItem fallbackItem = effectInfoMap.get(wrappedFallback);
            if (fallbackItem == null) return;
            key = "" + fallbackItem.getId();
        } else {
            if (leftItem == null || rightItem == null) return;
            key = leftItem.getId() + "," + rightItem.getId();
        }

        // loggedEffectKeys holds only the last key. The same combo is not reported twice in a row,
        // but going from "12,15" to "7" and back reports "12,15" again.
        if (!loggedEffectKeys.contains(key)) {
            loggedEffectKeys.clear();
            loggedEffectKeys.add(key);
            // A filterDirection of 3 updates the remembered key but sends no report.
            if (filterDirection != 3) {
                StatisticsManager.reportWithPlayer(100202, "" + filterDirection, key, getPvProvider());
            }
        }
    }

    private void applyPendingAction() {
        // cachedPair is static. The pending action is shared by all instances and runs once,
        // because it is cleared at the end, including for unknown codes.
        if (cachedPair == null) return;
        Integer action = (Integer) cachedPair.first;
        // The sticker state is refreshed before any action is dispatched.
        refreshStickerState();

        switch (action) {
            case 0:
                openStickerPanel();
                break;
            case 1:
                Object payload = cachedPair.second;
                // Action 1 is dropped unless its payload is a Boolean.
                if (payload instanceof Boolean) {
                    checkDynamicSoAndStart((Boolean) payload);
                }
                break;
            case 2:
                resumeCapture();
                break;
            case 3:
                applyPendingEffect();
                break;
            case 4:
                applyPendingIndex();
                break;
            default:
                break;
        }

        cachedPair = null;
    }

    private void onZoomAnimationUpdate(ValueAnimator animation) {
        guideImage.setVisibility(View.GONE);
        int width = (Integer) animation.getAnimatedValue();
        cameraContainer.getLayoutParams().width = width;
        cameraContainer.requestLayout();
    }

    private void reportUploadEvent(Bundle bundle, boolean flag) {
        if (bundle == null) return;
        // Nothing is reported unless the bundle carries an AfUploadVideoInfo.
        Serializable param = bundle.getSerializable("upload_video_param");
        if (!(param instanceof AfUploadVideoInfo)) return;
        List<CameraEffectTypeId> items = new ArrayList<>();
        ComeFrom comeFrom = ComeFrom.UNKNOWN;
        Serializable fromData = bundle.getSerializable("LOG_COME_FROM");
        if (fromData instanceof ComeFrom) {
            comeFrom = (ComeFrom) fromData;
        }

        CameraEffectTypeId sourceItem = new CameraEffectTypeId();
        sourceItem.item_id = "" + comeFrom.getId();
        sourceItem.item_type = LogVideoParams.T_VIDEO_SOURCE.getDesc();
        // The video-source entry always comes first in the reported list, ahead of effectTypeIds.
        items.add(sourceItem);

        LogVideoParams h5Source = LogVideoParams.T_H5_SOURCE;
        // Old H5-source entries are removed first so repeated calls do not pile them up. One is
        // added back only for a deep link with a non-empty share URL.
        removeEffectsByType(h5Source.getDesc());
        if (!TextUtils.isEmpty(ShareConfig.shareUrl) && ComeFrom.DEEP_LINK == comeFrom) {
            updateEffectTypeId(ShareConfig.shareUrl, h5Source.getDesc(), true);
        }

        // "1" when the camera was opened from the main tab or its popular entry.
        String value = TextUtils.equals(cameraFrom, "mainTab") || TextUtils.equals(cameraFromPopular, "mainTabPopular") ? "1" : "0";
        LogVideoParams popular = LogVideoParams.T_SOURCE_POPULAR;
        updateEffectTypeId(value, popular.getDesc(), true);

        if (effectTypeIds != null && !effectTypeIds.isEmpty()) {
            items.addAll(effectTypeIds);
        }

        Event1Min event = StatisticsManager.getInstance().createEventForType(100031);
        // With flag false, the duration is 0 and previd is "1". With flag true, the total duration
        // is sent and previd is "2".
        event.page_duration = flag ? getTotalDurationSeconds() : 0L;
        AfUploadVideoInfo info = (AfUploadVideoInfo) param;
        event.activity_id = info.tag;
        event.curvid = info.logPathId;
        event.previd = flag ? "2" : "1";
        event.extra = JsonUtils.toJson(items);
        StatisticsManager.getInstance().sendOrQueue(event, true);
    }

    private void removeEffectsByType(String itemType) {
        if (effectTypeIds == null) return;
        // Matches are collected first and removed afterwards, so the list is not changed while it
        // is iterated.
        List<CameraEffectTypeId> toRemove = new ArrayList<>();
        for (CameraEffectTypeId item : effectTypeIds) {
            if (TextUtils.equals(item.item_type, itemType)) toRemove.add(item);
        }
        if (!toRemove.isEmpty()) effectTypeIds.removeAll(toRemove);
    }

    private void recycleBitmaps() {
        if (bitmapList == null || bitmapList.size() <= 0) return;
        Iterator<Bitmap> iterator = bitmapList.iterator();
        // The image view drops its bitmap before the bitmaps are recycled, so it never draws a
        // recycled one. lastFrameView must exist whenever the list is non-empty.
        lastFrameView.setImageBitmap(null);
        while (iterator.hasNext()) {
            Bitmap bitmap = iterator.next();
            bitmap.recycle();
            iterator.remove();
        }
        bitmapList = null;
    }

    private void postApplyPendingAction() {
        if (previewView != null) {
            // Runs the pending action 100 ms after the view exists. With no view yet, it runs at
            // once.
            previewView.postDelayed(this::applyPendingAction, 100L);
        } else {
            applyPendingAction();
        }
    }

    protected void clearMakeupSelect() {
        if (!isPhotoMode && bottomMenuView != null) {
            bottomMenuView.setMakeUpIconSelected(false);
        }
        if (rightMenuView != null) {
            rightMenuView.setMakeupSelect(false);
        }
    }

    protected void setMakeupSelect() {
        if (!isPhotoMode && bottomMenuView != null) {
            bottomMenuView.setMakeUpIconSelected(true);
        }
        if (rightMenuView != null) {
            rightMenuView.setMakeupSelect(true);
        }
    }

    protected void showRecordUi(boolean showGuide, boolean resetViewModel, boolean animateRight, boolean animateACtion) {
        // The recording flags are cleared, and clipViewModel is optionally reset, even when the
        // fragment is inactive.
        isRecording = false;
        isPausing = false;
        if (resetViewModel) {
            clipViewModel.reset();
        }

        if (!isActive) return;
        // The sticker entry is shown only when the sticker guide animation is not visible, and
        // never after an auto stop.
        if (bottomMenuView == null ||
                bottomMenuView.mStickerGuideLav == null ||
                bottomMenuView.mStickerGuideLav.getVisibility() != View.VISIBLE) {
            if (!isAutoStop && bottomMenuView != null && bottomMenuView.mStickerConstraintLayout != null) {
                bottomMenuView.mStickerConstraintLayout.setVisibility(View.VISIBLE);
            }
        }

        AppPreferences.getInstance().isPasterNew();
        if (showGuide) {
            if (!isAutoStop) {
                rightMenuView.setVisibility(View.VISIBLE);
            }
            if (animateRight) {
                animateRightMenu(true);
            }
            if (!isAutoStop) {
                backButton.setVisibility(View.VISIBLE);
            }
            if (animateACtion && !isAutoStop) {
                animateOverlay(true);
            }
        }

        updateStopUi(showGuide);
    }

    protected void animateOverlayAndMenu(long delay, boolean animateAlbum, boolean animateRight, boolean animateOverlay) {
        if (!isActive) {
            return;
        }

        // The right menu and back button are shown and animated again below regardless of
        // isAutoStop, unlike in showRecordUi.
        bottomMenuView.setRoundRecordViewVisibility(View.VISIBLE);
        rightMenuView.beautyView.setSelected(false);
        isDownloadPending = false;
        if (closeButton != null) {
            Activity host = getActivity();
            if (host instanceof RecordVideoActivity || host instanceof RecordDuetVideoActivity) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        // The second argument resets clipViewModel.
        showRecordUi(true, animateAlbum, animateRight, animateOverlay);
        updateTimeTabVisibility();
        rightMenuView.setVisibility(View.VISIBLE);
        if (animateRight) {
            animateRightMenu(true);
        }

        backButton.setVisibility(View.VISIBLE);
        if (animateOverlay) {
            animateOverlay(true);
        }
        bottomMenuView.hideStickerSelView(delay);
        updateBeautyMenu(hasBeautyEffect());
    }

    protected void showRecordingUi(boolean hideMenus) {
        refreshStickerState();
        notifyMainTab(false);
        hideRecordTips();
        isRecording = true;
        // The complete button appears only from a recordedDuration of 3000. Below that it is
        // hidden and dimmed to 0.3.
        if (recordedDuration >= 3000) {
            bottomMenuView.showComplete();
            bottomMenuView.setCompleteAlpha(1.0F);
        } else {
            bottomMenuView.hideComplete();
            bottomMenuView.setCompleteAlpha(0.3F);
        }
        bottomMenuView.mStickerConstraintLayout.setVisibility(View.GONE);
        setMenuEntriesVisible(false);
        if (recordTipView != null) {
            recordTipView.setVisibility(View.INVISIBLE);
        }
        rightMenuView.hideBeautyGuideAnim();
        if (hideMenus) {
            animateRightMenu(false);
            animateOverlay(false);
        }
        bottomMenuView.hidePasterGuideRecorder();
        bottomMenuView.handleRecordStart();
        RecordAlbumView albumView = bottomMenuView.mRecordAlbumView;
        if (albumView != null) {
            albumView.handleRecordStart();
        }
        bottomMenuView.hideDeleteView();
        if (getActivity() instanceof RecordVideoActivity || getActivity() instanceof RecordDuetVideoActivity) {
            closeButton.setVisibility(View.INVISIBLE);
        }
        updateTopBarVisibility(false);
        if (lastFrameView != null) {
            lastFrameView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The timing log starts before any other setup, and initBeforeCreate runs before the
        // superclass onCreate.
        TimingLog.start();
        initBeforeCreate();
        super.onCreate(savedInstanceState);
        onStopDone();
        if (savedInstanceState != null) {
            // The photo-page flag is stored under nextFragmentTag as its key.
            hasPhotoPageShown = savedInstanceState.getBoolean(nextFragmentTag);
        }

        Activity activity = getActivity();
        if (activity != null && activity.getIntent() != null) {
            Serializable info = activity.getIntent().getSerializableExtra("key_camera_record_param_info");
            if (info instanceof RecordParamInfo) {
                // recordType keeps its default unless the intent carries a RecordParamInfo.
                recordType = ((RecordParamInfo) info).getRecordType();
            }
        }

        // moreMenuSetting is static. It is created once, shared across instances and kept after
        // this fragment ends. Speed and flash are reset on every create.
        if (moreMenuSetting == null) {
            moreMenuSetting = new MoreMenuSetting();
        }
        recordSetting.flash = 0;
        moreMenuSetting.speed = 0;
        // isCapturingPhoto follows whether moreMenuSetting.trim is non-zero.
        if (moreMenuSetting.trim != 0) {
            isCapturingPhoto = true;
        } else {
            isCapturingPhoto = false;
        }
        VsAutoCleanManager.Companion.getInstance().getResource().refresh();
    }

    protected void updateStopUi(boolean showGuide) {
        if (!isAutoStop) {
            notifyMainTab(true);
        }

        bottomMenuView.handleRecordStop3(recordedDuration);
        if (bottomMenuView.mRecordAlbumView != null) {
            bottomMenuView.mRecordAlbumView.handleRecordStop3(recordedDuration);
        }

        if (bottomBarView != null) {
            if (recordedDuration > 0) {
                bottomBarView.setAlpha(1.0F);
            } else {
                bottomBarView.setAlpha(1.0F);
            }
        }

        Activity host = getActivity();
        if (host instanceof RecordVideoActivity || host instanceof RecordDuetVideoActivity) {
            closeButton.setVisibility(View.VISIBLE);
        }

        // With nothing recorded, the complete and delete views are hidden and the music title is
        // shown. Otherwise complete is shown, dimmed to 0.3 below 3000, and delete is shown unless
        // the stop was automatic.
        if (recordedDuration == 0) {
            bottomMenuView.hideComplete();
            updateMusicTitleView(true);
            bottomMenuView.hideDeleteView();
        } else {
            updateMusicTitleView(false);
            bottomMenuView.showComplete();
            bottomMenuView.setCompleteAlpha(recordedDuration < 3000 ? 0.3F : 1.0F);
            if (!isAutoStop) {
                bottomMenuView.showDeleteView();
            }
        }
    }

    protected void fillCameraEffects(AfUploadVideoInfo info) {
        // info.mCameraEffect is replaced only when effectTypeIds has entries. Otherwise it is left
        // as is. An existing but empty list is swapped for a new one.
        if (effectTypeIds != null && effectTypeIds.size() > 0) {
            if (info.mCameraEffect != null && info.mCameraEffect.size() > 0) {
                info.mCameraEffect.clear();
            } else {
                info.mCameraEffect = new ArrayList<>();
            }
            info.mCameraEffect.addAll(effectTypeIds);
        }
    }

    protected void stopAndCommitSegment() {
        if (editorController != null) {
            editorController.stop();
        }
        startWithDefaults(true);
        // Segment length is recordedDuration minus segmentStartTime. For example, 4500 - 3000
        // gives 1500. It is reported only when positive.
        int duration = recordedDuration;
        long start = segmentStartTime;
        if (duration > start) {
            onSegmentRecorded(duration - start);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The root is kept in previewView for markLazyInitDone and the delayed pending action.
        return previewView = inflateContentView(inflater, group);
    }

    /**
     * Returns true when the press is consumed here. Inactive, pausing, or with the permission
     * dialog showing, it returns false. While recording, the default back handling decides.
     */
    public boolean onBackPressed() {
        if (!isActive) {
            return false;
        }
        if (isPausing) {
            return false;
        }
        if (isRecording) {
            return onDefaultBack();
        }
        if (permissionHelper != null && permissionHelper.isShowing()) {
            StatisticsManager.reportEvent(100138, permissionHelper.buildPermissionStatus());
            return false;
        }
        try {
            // A photo preview page takes the press, and the result is hasPhotoPageShown. On the
            // edit page, only the first press is consumed, and it clears isEditPageShown.
            PhotoPreviewFragment photoFragment = (PhotoPreviewFragment) u1().findFragmentByTag(nextFragmentTag);
            if (photoFragment != null) {
                photoFragment.handleBack();
                return hasPhotoPageShown;
            }
            if (u1().findFragmentByTag(editFragmentTag) != null) {
                if (isEditPageShown) {
                    isEditPageShown = false;
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closePopups(2);
        // Open panels are closed one per press, in this order: sticker, filter, speed, more.
        if (bottomMenuView.isStickerViewShowing()) {
            hideStickerPanel();
            return true;
        }
        if (rightMenuView.filterView.isSelected()) {
            closeFilterPanel(true);
            rightMenuView.filterView.setSelected(false);
            return true;
        }
        if (rightMenuView.speedRootView.isSelected()) {
            rightMenuView.speedRootView.setSelected(false);
            isSpeedPanelOpen = false;
            setMenuEntriesVisible(true);
            return true;
        }
        if (isMorePanelShowing()) {
            hideMorePanel();
            restoreMenus();
            return true;
        }
        return onDefaultBack();
    }

}
