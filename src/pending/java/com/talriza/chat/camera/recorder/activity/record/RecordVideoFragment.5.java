package com.talriza.chat.camera.recorder.activity.record;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.lifecycle.Observer;
import com.blankj.utilcode.util.b0_2;
import com.galviza.lannetro.camera.core.PictureCallback;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.activity.record.widget.CameraGridView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordAlbumView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.utils.AppPreferences;
import effect.EffectItem;
import app.animation.AnimatorController;
import app.animation.AnimationCallback;
import app.view2.ViewSlideAnimations;
import app.editor2.EffectInfo;
import app.editor2.EffectManager2;
import app.util2.NetworkUtils2;
import app.util2.AndroidUtils;
import effect.license.LicenseLiveStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recording screen logic: it resets beauty defaults, keeps makeup and filter selections, blends
 * filters on horizontal swipes and saves captured photos before opening the edit page.
 */
public class RecordVideoFragment extends BaseRecordActivity implements MediaPlayer.OnCompletionListener {

    public RecordBottomMenuView bottomMenuView;
    public int cameraStatus;
    public View beautyView;
    private int pendingState;
    protected String cameraFrom;
    private AnimatorController filterHelper2;
    private LinkedHashMap<Integer, Makeups> makeupMap2;
    protected EffectManager2 editorController;
    private io.reactivex.rxjava3.disposables.b_2 disposable;
    private PictureCallback pictureCallback;
    protected String musicPath2;
    protected CameraGridView gridView;
    private FrameLayout containerLayout;
    protected ViewStub stubView;
    private ImageView captureFlashView;
    private AlphaAnimation blinkAnimation;
    protected ImageView guideImage;
    protected RecordRightMenuView rightMenuView;
    protected ObjectAnimator fadeAnimator;
    protected ObjectAnimator showAnimator;
    private SparseArray<EffectItem> effectInfoMap;
    protected ObjectAnimator hideAnimator;
    private volatile boolean isActive = false;
    private volatile boolean isCameraOpenPending = false;
    protected int recordType;
    private int lastFilterId;
    private float dragOffset;
    private boolean isMirrored;
    private boolean isCapturing3;
    private View.OnTouchListener touchListener;
    private boolean hasPhotoPageShown;
    private boolean isEditPageShown;
    private boolean frontCameraFlag;
    protected Map<Integer, List<Makeups>> makeupMap;
    private final Observer<Boolean> cameraStateData;
    private final Observer<Boolean> effectStateData;
    private int cameraFacing;
    protected boolean destroyed;

    /**
     * A zero offset applies nothing.
     */
    private void applyDragOffset() {
        if (dragOffset > 0) {
            onFilterSlide(dragOffset);
        }

        if (dragOffset < 0) {
            onFilterSlide(dragOffset);
        }
    }

    private void onAlbumListLoaded(List list) {
        updateAlbumList(list);
        dismissLoadingDialog();
    }

    /**
     * The pair is set before the ratio so the ratio applies to the new pair.
     */
    private void applyPageChange(int leftCode, int rightCode, float offset, boolean offsetChanged, int duration) {
        setFilterPair(leftCode, rightCode, duration);
        applyFilterRatio(offset);
    }

    private void updateBeautyMenu(boolean isBeauty) {
        if (rightMenuView != null) {
            rightMenuView.updateBeautyRes(isBeauty);
        }
    }

    /**
     * Switches each beauty item off. Item 5 is turned back on at 0.1 only when the model grade is
     * above 1. Keys 8 and 9 go through mapCameraCode instead of being used directly.
     */
    private void resetBeautyDefaults() {
        applyBeautyEffect(1, false, 0, true);
        applyBeautyEffect(0, false, 0, true);
        applyBeautyEffect(4, false, 0, true);
        applyBeautyEffect(3, false, 0, true);
        cameraDisplay.enableBeauty(2, false);
        cameraDisplay.enableBeauty(7, false);
        cameraDisplay.enableBeauty(mapCameraCode(8), false);
        applyBeautyEffect(mapCameraCode(9), false, 0,
                true);
        applyBeautyEffect(6, false, 0, true);
        if (AppPreferences.getInstance6().getModelGrade() > 1) {
            applyBeautyEffect(5, true, 0.1f, true);
        }

        updateBeautyMenu(false);
    }

    /**
     * Each animator is created once and reused on later calls. The view is made visible before
     * hiding too, so the slide-out can be seen. It becomes INVISIBLE only when that animation
     * ends.
     */
    private void animateOverlay(boolean enter) {
        if (enter) {
            beautyView.setVisibility(View.VISIBLE);

            if (showAnimator != null) {
                showAnimator.start();
            } else {
                showAnimator = ViewSlideAnimations.animateInFromTopDefault(beautyView, 500, new LinearInterpolator(), new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            beautyView.setVisibility(View.VISIBLE);

            if (hideAnimator != null) {
                hideAnimator.start();
            } else {
                hideAnimator = ViewSlideAnimations.animateOutToTopDefault(beautyView, 500, new LinearInterpolator(), new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        beautyView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * null and false do nothing. Only true shows the dialog.
     */
    private void onRecordStateChanged(Boolean paused) {
        if (paused == null) return;

        if (paused) {
            showProgressDialog();
        }
    }

    private void setMakeupData(List<Makeups> data, Map<Integer, List<Makeups>> map) {
        if (editorController != null) {
            // Without network, these makeups are moved to the front of the list
            if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance5()) && data != null && !data.isEmpty()) {
                // When offline, each listed id that is found is moved to index 0 in array order,
                // so the last one found ends up first. If all five are present, the list starts
                // 83, 80, 79, 81, 82. Ids that are absent are skipped, and `break` moves only the
                // first match of a duplicate id. This reorders the caller's list in place.
                int[] rareId = new int[]{82, 81, 79, 80, 83};
                for (int i = 0, len = rareId.length; i < len; i++) {
                    for (int j = 0; j < data.size(); j++) {
                        if (data.get(j).id == rareId[i]) {
                            data.add(0, data.remove(j));
                            break;
                        }
                    }
                }
            }
            editorController.onMakeupsLoaded(data, map);

            // Intensity is applied only when unlocked and the list is not empty. cameraStatus is
            // then zeroed so the same value is not applied again.
            if (!permissionHelper.isLocked()) {
                if (data != null && !data.isEmpty()) {
                    editorController.setMakeupsIntensity(cameraStatus);
                    cameraStatus = 0;
                }
            }
        }
    }

    /**
     * Clones are cached so that later edits to the caller's objects do not alter the cache.
     * Entries with the same key overwrite earlier ones. applyMakeups runs even when the list is
     * null or empty.
     */
    private void cacheMakeups(List<Makeups> makeups, boolean recover, int logId) {
        if (makeups != null && !makeups.isEmpty()) {
            if (makeupMap2 == null) {
                makeupMap2 = new LinkedHashMap<>();
            }

            // Whole-look makeups (type 2) share the key 100, others are keyed by category
            for (Makeups makeup : makeups) {
                int category = makeup.type == 2 ? 100 : makeup.category;
                makeupMap2.put(category, makeup.clone());
            }
        }
        applyMakeups(recover, logId);
    }

    /**
     * A single callback is created lazily and reused for every capture.
     */
    private PictureCallback getPictureCallback() {
        if (pictureCallback == null) {
            pictureCallback = new PictureCallback() {

                @Override
                public void onPhotoStart() {
                    isCapturing3 = true;
                }

                @Override
                public void onPhotoComplete(Bitmap bitmap) {
                    isCapturing3 = false;
                    reportStickerEvent(true, "0", currentSticker);
                    // The name uses the millisecond clock, so two captures in the same millisecond
                    // share a file. A createNewFile failure is only logged, and saving is still
                    // attempted.
                    String fileName = "Lannetro" + System.currentTimeMillis() + ".jpg";
                    File file = AndroidUtils.getCameraDirectory(H3());
                    File myCaptureFile = new File(file, fileName);
                    if (!myCaptureFile.exists()) {
                        try {
                            myCaptureFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    BitmapFileUtils.saveBitmapJpeg(bitmap, myCaptureFile, 100);
                    // onPhotoSaved updates views, so it is posted to the main thread.
                    runOnMainThread(() -> {
                        onPhotoSaved(myCaptureFile);
                    });
                }

                private void onPhotoSaved(File file) {
                    com.talriza.chat.camera.recorder.common.media.MediaInfo info = new com.talriza.chat.camera.recorder.common.media.MediaInfo();
                    info.setFilePath(file.getAbsolutePath());
                    info.thumbnailPath = info.filePath;
                    VshowApplication.getInstance5().setMediaInfo(info);

                    // If the activity is gone or finishing, the view updates and the edit page are
                    // skipped.
                    if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                        RecordAlbumView mRecordAlbumView = bottomMenuView.mRecordAlbumView;
                        if (mRecordAlbumView != null) {
                            mRecordAlbumView.changeMediaPic(info);
                        }
                        if (captureFlashView != null) {
                            captureFlashView.setVisibility(View.VISIBLE);
                            // The flash animation is loaded once and reused. Its listener hides
                            // the flash view when it ends.
                            if (blinkAnimation == null) {
                                blinkAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(v1(), 2130771989);
                                blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if (captureFlashView != null) {
                                            captureFlashView.clearAnimation();
                                            captureFlashView.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }
                            captureFlashView.startAnimation(blinkAnimation);
                        }
                        // This MediaInfo comes from the recoder package and is built from the
                        // common media info above.
                        startEditPage(new MediaInfo(info.filePath, info.duration));
                    } else {
                        isCapturing3 = false;
                    }
                }

                @Override
                public void onPhotoFailed() {
                    LogUtils.debugWithTag("BaseRecordManage", "onPhotoFailed");
                    // The restart goes through b0_2.b instead of running inline. The capture flag
                    // is cleared right after.
                    b0_2.b(() -> restartAfterFailure());
                    isCapturing3 = false;
                }

                private void restartAfterFailure() {
                    restartWithFlags(true, true);
                }
            };
        }

        return pictureCallback;
    }

    /**
     * null is ignored. Only false restores the menu, and only after the photo or edit page was
     * shown.
     */
    private void onPanelClosed(Boolean aBoolean) {
        if (aBoolean == null) {
            return;
        }
        if (!aBoolean) {
            if (hasPhotoPageShown || isEditPageShown) {
                restoreMenuUi();
            }
        }
    }

    /**
     * Under makeups state 1, any open category entry turns the whole-look makeup off. Otherwise an
     * open whole-look makeup turns every category entry off. Map entries are changed in place
     * before they are cloned. The whole-look item is added last and uncloned, so in cacheMakeups
     * it overwrites key 100.
     */
    private void applyMakeupSelection(EffectInfo info, boolean selectAll, boolean reset) {
        resetRecordState();
        List<Makeups> selected = new ArrayList<>();

        if (AppPreferences.getInstance6().getMakeupsState() == 1) {
            boolean isOpen = false;
            if (info.makeupsMap != null) {
                for (Map.Entry<Integer, Makeups> entry : info.makeupsMap.entrySet()) {
                    Makeups makeups = entry.getValue();
                    makeups.isAllOpen = selectAll;
                    if (makeups.isOpen) {
                        isOpen = true;
                    }
                    selected.add(makeups.clone());
                }
            }

            if (info.makeups != null) {
                info.makeups.isAllOpen = selectAll;
                if (isOpen) {
                    info.makeups.isOpen = false;
                    info.makeups.isSelected = false;
                }
                selected.add(info.makeups);
            }
        } else {
            if (info.makeupsMap != null) {
                for (Map.Entry<Integer, Makeups> entry : info.makeupsMap.entrySet()) {
                    Makeups makeups = entry.getValue();
                    makeups.isAllOpen = selectAll;
                    if (info.makeups != null && info.makeups.isOpen) {
                        makeups.isOpen = false;
                        makeups.isSelected = false;
                    }
                    selected.add(makeups.clone());
                }
            }

            if (info.makeups != null) {
                info.makeups.isAllOpen = selectAll;
                selected.add(info.makeups);
            }
        }

        cacheMakeups(selected, reset, info.logMakeupId);
    }

    /**
     * The first call keeps the passed array itself as effectInfoMap. Later calls put each item in,
     * replacing values under existing keys.
     */
    private void mergeEffectItems(SparseArray<EffectItem> items) {
        if (effectInfoMap == null) {
            effectInfoMap = items;
        } else {
            for (int i = 0; i < effectInfoMap.size(); i++) {
                if (i < items.size()) {
                    int key = effectInfoMap.keyAt(i);
                    if (key == items.keyAt(i)) {
                        items.removeAt(i);
                    }
                }
            }

            for (int i = 0; i < items.size(); i++) {
                int key = items.keyAt(i);
                EffectItem value = items.valueAt(i);
                effectInfoMap.put(key, value);
            }
        }
    }

    /**
     * isActive makes this run once. The stub is inflated only outside photo mode, and later views
     * are bound inside the inflated layout.
     */
    private void initViews(View view) {
        if (isActive) {
            return;
        }

        isActive = true;

        View layout = view;
        if (!isPhotoMode) {
            ViewStub parent = view.findViewById(2131362185);
            layout = parent.inflate();
        }

        bindViews(layout);
        bindViewModels();

        if (!permissionHelper.checkEntry(cameraFrom, layout)) {
            if (getActivity() != null && getActivity() instanceof MainTabActivity) {
                int tryEntryCount = AppPreferences.getInstance6().getMaskingPasterViewEnterTimes();
                // Counts entries only up to 2: 0 becomes 1, 1 becomes 2, and 2 stays 2.
                if (tryEntryCount <= 1) {
                    tryEntryCount++;
                    AppPreferences.getInstance6().setMaskingPasterViewEnterTimes(tryEntryCount);
                }
            }
        }

        // containerLayout must already be set by bindViews. The post defers onEffectReady until
        // after this setup finishes.
        containerLayout.post(this::onEffectReady);

        resumeStickerDownload();
        RecordAlbumView mRecordAlbumView = bottomMenuView.mRecordAlbumView;
        if (mRecordAlbumView != null) {
            mRecordAlbumView.changeMediaPic(VshowApplication.getInstance5().getMediaInfo());
        }
        applyBeautySettings();

        bottomMenuView.setTotalTime(totalTime);
        initViews2(layout);

        LicenseLiveStore.Companion companion = LicenseLiveStore.Companion;
        // observe drops these observers when the given lifecycle owner is destroyed.
        companion.getInstance().getValidLiveData().observe(f2(), cameraStateData);
        companion.getInstance().getPendingLiveData().observe(f2(), effectStateData);

        cameraFacing = AppPreferences.getInstance6().getFaceAttributeSex();

        clearPlaceholder();

        if (!frontCameraFlag) {
            bottomMenuView.setRecordType(recordType);
        }
    }

    /**
     * isMuted is updated before the guards, so it changes even when effect init is skipped.
     */
    private void onEffectInitChanged(Boolean b) {
        isMuted = b;
        if (cameraDisplay == null || !b || isCanceled) {
            return;
        }

        cameraDisplay.repeatingInitEffect();
    }

    // Swiping left or right blends into the previous or next filter; on release it snaps to one of them
    private void handleSwipe(float delta, boolean finished, int velocityX) {
        // Input is ignored while a snap animation runs and when no filters are loaded.
        if (filterHelper2 != null && filterHelper2.isRunning()) {
            return;
        }

        if (effectInfoMap == null || effectInfoMap.size() <= 0) {
            return;
        }

        // totalDelta is the stored offset plus the new delta, and it is written back to dragOffset
        // only on release. Negative values blend toward the previous filter with ratio
        // |totalDelta|. Positive values blend toward the next filter with ratio 1 - |totalDelta|,
        // so +0.3 gives 0.7.
        float totalDelta = dragOffset + delta;
        if (finished) {
            dragOffset = totalDelta;
        }

        if (totalDelta < 0) {
            int filterSize = effectInfoMap.size();
            if (effectInfoMap.size() == 0) {
                filterSize = 1;
            } else {
                filterSize = effectInfoMap.size();
            }

            if (filterSize <= 0) {
                return;
            }

            // Wraps to the last filter when the current one is first. With 5 filters at index 0,
            // (0 - 1 + 5) % 5 = 4.
            int preFilterPosition = (effectInfoMap.indexOfKey(lastFilterId) - 1 + filterSize) % filterSize;
            int preFilterId = effectInfoMap.keyAt(preFilterPosition);
            setFilterPair(preFilterId, lastFilterId, 0);
            float distanceProgress = Math.abs(totalDelta);
            isMirrored = false;

            // While dragging, the ratio is clamped to the range 0 to 1.
            if (!finished) {
                if (distanceProgress <= 0) {
                    applyFilterRatio(0);
                } else if (distanceProgress >= 1) {
                    applyFilterRatio(1);
                } else {
                    applyFilterRatio(distanceProgress);
                }

            } else {
                // On release, a ratio of at least 0.75 or a fling faster than 1000 commits to the
                // previous filter, and a ratio of at most 0.25 reverts. Between those two, no
                // animation starts and control falls through to saveFilterState with dragOffset
                // kept.
                if (distanceProgress >= 0.75f || velocityX > 1000) {
                    if (filterHelper2 == null) {
                        filterHelper2 = new AnimatorController();
                    }

                    filterHelper2.start(distanceProgress, 1, 250, new AnimationCallback() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void onUpdate(float progress) {
                            applyFilterRatio(progress);
                        }

                        @Override
                        public void onEnd() {
                            try {
                                int size = effectInfoMap.size();

                                if (size <= 0) {
                                    return;
                                }

                                int preFilterPosition = (effectInfoMap.indexOfKey(lastFilterId) - 1 + size) % size;
                                int preFilterId = effectInfoMap.keyAt(preFilterPosition);

                                int preFilterPositionNew = ((preFilterPosition - 1) + size) / size;
                                int preNewFilterId = effectInfoMap.keyAt(preFilterPositionNew);

                                lastFilterId = preFilterId;
                                setFilterPair(preNewFilterId, preFilterId, 0);
                                dragOffset = 0;
                                applyFilterRatio(dragOffset);
                                showFilterLabel(lastFilterId, false);
                                isMirrored = false;
                                saveFilterState();
                            } catch (Exception e) {

                            }
                        }
                    });
                    return;
                } else if (distanceProgress <= 0.25f) {
                    if (filterHelper2 == null) {
                        filterHelper2 = new AnimatorController();
                    }

                    filterHelper2.start(distanceProgress, 0, 250, new AnimationCallback() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void onUpdate(float progress) {
                            applyFilterRatio(progress);
                        }

                        @Override
                        public void onEnd() {
                            dragOffset = 0;
                            applyFilterRatio(dragOffset);
                            isMirrored = false;
                            saveFilterState();
                        }
                    });
                    return;
                }
            }
        } else if (totalDelta > 0) {
            int nextFilterId = nextEffectKey();
            setFilterPair(lastFilterId, nextFilterId, 0);
            float distanceProgress = 1 - Math.abs(totalDelta);
            isMirrored = true;

            if (!finished) {
                if (distanceProgress <= 0) {
                    applyFilterRatio(0);
                } else if (distanceProgress >= 1) {
                    applyFilterRatio(1);
                } else {
                    applyFilterRatio(distanceProgress);
                }
            } else {
                // Mirror of the left-side thresholds. A ratio of at most 0.25 (dragged at least
                // 0.75) or a fling below -1000 commits to the next filter, and a ratio of at least
                // 0.75 snaps back.
                if (distanceProgress <= 0.25f || velocityX < -1000) {
                    if (filterHelper2 == null) {
                        filterHelper2 = new AnimatorController();
                    }

                    filterHelper2.start(distanceProgress, 0, 250, new AnimationCallback() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void onUpdate(float progress) {
                            applyFilterRatio(progress);
                        }

                        @Override
                        public void onEnd() {
                            dragOffset = 0;
                            applyFilterRatio(dragOffset);
                            int size = effectInfoMap.size();

                            if (size <= 0) {
                                return;
                            }

                            // Wraps from the last filter to the first: with 5 filters at index 4,
                            // (4 + 1) % 5 = 0. Any out-of-range result falls back to index 0.
                            int curFilterPositionNew = (effectInfoMap.indexOfKey(lastFilterId) + 1) % size;
                            if (curFilterPositionNew < 0 || curFilterPositionNew >= size) {
                                curFilterPositionNew = 0;
                            }
                            lastFilterId = effectInfoMap.keyAt(curFilterPositionNew);
                            showFilterLabel(lastFilterId, false);
                            isMirrored = false;
                            saveFilterState();
                        }
                    });
                    return;
                } else if (distanceProgress >= 0.75f) {
                    if (filterHelper2 == null) {
                        filterHelper2 = new AnimatorController();
                    }
                    filterHelper2.start(distanceProgress, 1, 250, new AnimationCallback() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void onUpdate(float progress) {
                            applyFilterRatio(progress);
                        }

                        @Override
                        public void onEnd() {
                            // The snap-back keeps the pair (current, next) at ratio 1, so
                            // isMirrored stays true, unlike every other end state.
                            applyFilterRatio(1);
                            isMirrored = true;
                            dragOffset = 0;
                            saveFilterState();
                        }
                    });
                    return;
                }
            }
        }

        // Reached on release only when no snap animation was started. The animated paths save in
        // their onEnd instead.
        if (finished) {
            saveFilterState();
        }
    }

    /**
     * Levels are cast to int, so 35.8 is logged as "35". Boolean items are logged inverted: true
     * gives "0" and false gives "1".
     */
    private void reportBeautyLevels() {
        if (beautyLevel != null) {
            updateEffectTypeId(Integer.toString((int) beautyLevel.mWhitenLevel), LogVideoParams.T_WHITEN.getDesc(), true);
            updateEffectTypeId(Integer.toString((int) beautyLevel.mLeanNoseLevel), LogVideoParams.T_THIN_NOSE.getDesc(), true);
            updateEffectTypeId(Integer.toString((int) beautyLevel.mWhitenTeethLevel), LogVideoParams.T_WHITEN_TEETH.getDesc(), true);
            updateEffectTypeId(Integer.toString((int) beautyLevel.mSmoothLevel), LogVideoParams.T_SMOOTH.getDesc(), true);
            updateEffectTypeId(Integer.toString((int) beautyLevel.mDarkCirclesLevel), LogVideoParams.T_DARK_CIRCLES.getDesc(), true);
            updateEffectTypeId(Integer.toString((int) beautyLevel.mExpressionLinesLevel), LogVideoParams.T_EXPRESSION_LINES.getDesc(), true);
            updateEffectTypeId(Integer.toString((int) beautyLevel.mContoursLevel), LogVideoParams.T_CONTOURS.getDesc(), true);
            updateEffectTypeId(Integer.toString(beautyLevel.isBloom ? 0 : 1), LogVideoParams.T_BLOOM.getDesc(), true);
            updateEffectTypeId(Integer.toString(beautyLevel.isFaceRetouch ? 0 : 1), LogVideoParams.T_FACE_RETOUCH.getDesc(), true);
        }
    }

    /**
     * null clears the selection. Otherwise only downStatus 3 selects the makeup and closes the
     * progress dialog, and other statuses are ignored.
     */
    private void onMakeupDownloaded(Makeups makeups) {
        if (makeups == null) {
            selectMakeup(null);
        } else {
            if (makeups != null && makeups.downStatus == 3) {
                selectMakeup(makeups);
                dismissProgress();
            }
        }
    }

}
