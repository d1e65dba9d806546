package com.talriza.chat.camera.recorder.activity.record;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.lannetro.camera.core.CameraDisplay;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.camera.recorder.activity.record.photo.PhotoFilterParam;
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.StickerStartAnimImpl;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordSelStickerView;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.filter.protocol.FilterViewModel;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.camera.widget.IndexedItemListener;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.main.tab.MainTabFragment;
import com.talriza.chat.net.rx.RxRequestErr;
import com.talriza.chat.utils.AppPreferences;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.animation.AnimationCallback;
import app.animation.AnimatorController;
import app.dialog4.DownloadProgressHolder;
import app.dialog4.LoadingDialog;
import app.editor2.EffectInfo;
import app.editor2.EffectManager2;
import effect.EffectItem;
import logging.Logger2;
import app.sticker4.StickerViewModel;
import testing.MonkeyDetector;
import app.dialog.TouchOutsideListener;

public class RecordVideoFragment extends BaseRecordActivity implements MediaPlayer.OnCompletionListener {
    /**
     * Swipe offset summed since the last filter change; reset to 0 whenever a filter change
     * finishes.
     */
    private float dragOffset;
    private int lastFilterId;
    /**
     * Left and right map keys last sent to the display; −1 in both means no pair has been applied.
     */
    private int leftFilterId;
    private int rightFilterId;

    private SparseArray<EffectItem> effectInfoMap;
    private int filterDirection;

    private int initialSegment;
    public ImageView backButton;
    protected ImageView lastFrameView;
    protected FrameLayout previewContainer2;
    protected ImageView guideImage;
    public RecordBottomMenuView bottomMenuView;
    private ViewGroup bottomContainer;
    protected RecordRightMenuView rightMenuView;
    protected ViewStub stubView;
    protected EffectInfo mediaConfig;
    protected String musicId;
    protected String musicPath2;
    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;
    protected DownloadProgressHolder cameraController;
    protected LoadingDialog loadingDialog2;
    protected long elapsedTime2;
    protected volatile boolean isPaused2;
    protected boolean isFlashOn;
    protected int guideOffset;
    protected ObjectAnimator fadeAnimator;
    public static MoreMenuSetting moreMenuSetting;
    private int flashMode;
    private boolean frontCameraFlag;
    private StickerStartAnimImpl stickerStartAnim;
    protected StickerViewModel stickerViewModel;
    private EffectInfo downloadHelper;

    private int pendingStatus;
    private boolean faceDetectorReady;
    private List<Bitmap> bitmapList;


    private TouchOutsideListener dialogTouchListener;


    private long downloadStartTime;

    private LinkedHashMap<Integer, Makeups> makeupMap2;

    private IndexedItemListener filterClickListener;

    protected EffectManager2 editorController;

    private static Pair<Integer, Object> cachedPair;
    private List<Integer> selectedFilterIds;
    private FilterViewModel filterViewModel;
    private PhotoFilterParam photoFilterParam;
    private AnimatorController filterHelper2;
    private boolean isMirrored;
    private RecordSelStickerView.OnVisibilityChangeListener stickerSelectListener;


    private Runnable bcRunnable;

    /**
     * Makes the given filter current and pairs it with its previous neighbour on the left. Returns
     * false if the id is already current and force is false.
     */
    private boolean selectFilter(EffectItem effect, boolean force) {
        if (effectInfoMap != null && effect != null && effectInfoMap.size() > 0) {
            if (effect.getId() == lastFilterId && !force)
                return false;
            int id = effect.getId();
            // lastFilterId is updated before the cameraDisplay and index checks, so it changes
            // even when false is returned.
            lastFilterId = id;

            if (cameraDisplay != null) {
                int index = effectInfoMap.indexOfKey(id);
                // An id missing from the cached map triggers one reload from filterViewModel and a
                // second lookup.
                if (index < 0) {
                    effectInfoMap = filterViewModel.getFilterMapData().f();
                    if (effectInfoMap == null || effectInfoMap.size() <= 0)
                        return false;
                    if (effectInfoMap != null) {
                        index = effectInfoMap.indexOfKey(lastFilterId);
                    }
                }
                if (index < 0)
                    return false;

                int prevIndex = index - 1;
                int left = effectInfoMap.size();
                // Wraps to the last key, e.g. index 0 of 4 filters gives (−1 + 4) % 4 = 3.
                prevIndex = (prevIndex + left) % left;
                int leftKey = effectInfoMap.keyAt(prevIndex);

                applyPageChange(leftKey, id, 0f, false, 1);
                rightFilterId = id;
                leftFilterId = leftKey;
                dragOffset = 0f;
                isMirrored = false;
                saveFilterState();
                return true;
            }
        }
        return false;
    }


    /**
     * Accumulates swipe deltas in dragOffset until they pass ±0.1, then animates to the
     * neighbouring filter over 250 ms. Input arriving while that animation runs is ignored, not
     * added to dragOffset.
     */
    private void onFilterSlide(float slideOffset) {
        if (filterHelper2 != null && filterHelper2.isRunning())
            return;
        if (effectInfoMap == null)
            return;
        if (filterHelper2 == null)
            filterHelper2 = new AnimatorController();
        dragOffset += slideOffset;
        // Past the threshold in either direction, animate to the neighbouring filter.
        if (dragOffset < -0.1f) {
            int filterSize = effectInfoMap.size();
            if (filterSize <= 0)
                return;
            if (lastFilterId < 0)
                return;
            int index = effectInfoMap.indexOfKey(lastFilterId);
            int prevIndex = index;
            prevIndex -= 1;
            // Wraps to the end of the map, e.g. index 0 of 5 filters gives (−1 + 5) % 5 = 4, the
            // last key.
            prevIndex = (prevIndex + filterSize) % filterSize;
            if (prevIndex < 0 || prevIndex >= filterSize)
                return;
            int prevKey = effectInfoMap.keyAt(prevIndex);
            int preRightFilterId = lastFilterId;
            // The previous filter goes on the left and the current one on the right; true makes
            // photoFilterParam record the left one, which becomes current when the animation ends.
            applyFilterPair(prevKey, preRightFilterId, 0, true);
            filterHelper2.start(0, 1, 250, new AnimationCallback() {
                @Override
                public void onEnd() {
                    try {
                        int filterSize = effectInfoMap.size();
                        if (filterSize <= 0)
                            return;
                        int index = effectInfoMap.indexOfKey(lastFilterId);
                        int prevIndex = index;
                        prevIndex -= 1;
                        prevIndex = (prevIndex + filterSize) % filterSize;
                        if (prevIndex < 0 || prevIndex >= filterSize)
                            return;
                        lastFilterId = effectInfoMap.keyAt(prevIndex);
                        dragOffset = 0f;
                        showFilterLabel(lastFilterId, false);
                        isMirrored = false;
                        saveFilterState();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onProgress(float progress) {
                    applyFilterRatio(progress);
                }

                @Override
                public void start() {
                }
            });
        } else if (dragOffset > 0.1f) {
            int nextKey = nextEffectKey();

            // The current filter goes on the left and the next one on the right, and the ratio
            // runs from 1 down to 0.
            applyFilterPair(lastFilterId, nextKey, 0, false);
            filterHelper2.start(1, 0, 250, new AnimationCallback() {
                @Override
                public void onEnd() {
                    dragOffset = 0f;
                    applyFilterRatio(dragOffset);
                    int filterSize = effectInfoMap.size();
                    if (filterSize != 0) {
                        int index = effectInfoMap.indexOfKey(lastFilterId);
                        // Wraps to the first key, e.g. index 4 of 5 filters gives (4 + 1) % 5 = 0.
                        int nextIndex = (index + 1) % filterSize;
                        if (nextIndex < 0 || nextIndex >= filterSize)
                            nextIndex = 0;
                        lastFilterId = effectInfoMap.keyAt(nextIndex);
                    }
                    showFilterLabel(lastFilterId, false);
                    isMirrored = false;
                    saveFilterState();
                }

                @Override
                public void onProgress(float progress) {
                    applyFilterRatio(progress);
                }

                @Override
                public void start() {

                }
            });
            // Set right after starting the forward animation; its onEnd sets it back to false.
            isMirrored = true;
        }
    }

    /**
     * Logs every filter touched in this session. selectedFilterIds only grows and never holds
     * duplicates.
     */
    private void reportFilters() {
        if (effectInfoMap == null)
            return;
        int leftId = leftFilterId;
        int rightId = rightFilterId;
        int fsize = effectInfoMap.size();
        // When no pair has been applied yet (both −1), key 1 is logged.
        if (leftId == -1 && rightId == -1) {
            leftId = 1;
            rightId = 1;
        }
        // With more than one filter, a negative id is replaced by the last key in the map.
        if (fsize > 1) {
            while (leftId < 0) {
                leftId = effectInfoMap.keyAt(fsize - 1);
            }
            while (rightId < 0) {

                rightId = effectInfoMap.keyAt(fsize - 1);

            }
        }
        EffectItem leftEffect = effectInfoMap.get(leftId);
        if (selectedFilterIds == null)
            selectedFilterIds = new ArrayList<>();
        // The left filter counts only if the blend is not fully on the right (dragOffset != 0).
        // The right filter counts only if dragOffset != 1.
        if (leftEffect != null && !selectedFilterIds.contains(leftEffect.getId()) && dragOffset != 0) {
            selectedFilterIds.add(leftEffect.getId());
        }
        EffectItem rightEffect = effectInfoMap.get(rightId);
        if (rightEffect != null && !selectedFilterIds.contains(rightEffect.getId()) && dragOffset != 1) {
            selectedFilterIds.add(rightEffect.getId());
        }
        // The old filter entry is removed first so the joined list replaces it instead of adding
        // to it.
        removeEffectTypeId(LogVideoParams.T_FILTER.getDesc());
        updateEffectTypeId(joinIds(selectedFilterIds), LogVideoParams.T_FILTER.getDesc(), true);
    }


    /**
     * frontCameraFlag chooses which progress UI is in use. The reference is cleared after hiding,
     * so a second call does nothing.
     */
    private void dismissProgress() {
        if (frontCameraFlag) {
            if (cameraController != null) {
                cameraController.hide();
                cameraController = null;
            }
        } else if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    /**
     * Does nothing unless the preview container is visible and isReady is set. With an empty
     * filter map the view still flips its selected state and the filter text is hidden, but no
     * menu opens.
     */
    private void onFilterToggle(View v) {
        if (previewContainer2 == null || previewContainer2.getVisibility() != View.VISIBLE || !this.isReady) {
            return;
        }
        v.setSelected(!v.isSelected());
        if (v.isSelected()) {
            StatisticsManager.reportPageEvent(100057, this);
            if (filterClickListener == null) {
                // Created once and reused on later opens.
                filterClickListener = (pos, data) -> handleResult(pos, data);
            }
            hideFilterText();
            if (effectInfoMap == null || effectInfoMap.size() <= 0)
                return;
            setGuideVisibility(false);
            animateRightMenu(false);
            bottomMenuView.showFilter(lastFilterId, filterClickListener);
            hideStickerSelection();

            backButton.setVisibility(View.VISIBLE);
            initialSegment = -1;
        } else {
            restartWithFlags(false, false);
            hideFilterMenu(true);
        }
    }

    /**
     * All eight makeup keys are cleared first, so makeups turned off since the last report are not
     * logged again.
     */
    private void reportMakeups() {
        if (makeupMap2 == null || makeupMap2.isEmpty())
            return;
        removeEffectTypeId(LogVideoParams.T_MAKEUP_TEMPLATE.getDesc());
        removeEffectTypeId(LogVideoParams.T_MAKEUP_LIPSTICK.getDesc());
        removeEffectTypeId(LogVideoParams.T_MAKEUP_EYE_SHADOW.getDesc());
        removeEffectTypeId(LogVideoParams.T_MAKEUP_EYE_LASHES.getDesc());
        removeEffectTypeId(LogVideoParams.T_MAKEUP_BLUSH.getDesc());
        removeEffectTypeId(LogVideoParams.T_MAKEUP_BRONZER.getDesc());
        removeEffectTypeId(LogVideoParams.T_MAKEUP_CONTACT_LENS.getDesc());
        removeEffectTypeId(LogVideoParams.T_MAKEUP_EYE_BROWS.getDesc());
        for (Map.Entry<Integer, Makeups> entry : makeupMap2.entrySet()) {
            Makeups info = entry.getValue();
            if (info == null)
                continue;
            // Only entries with both isAllOpen and isOpen are logged. Type 2 logs the category as
            // a template. Type 1 logs "category:effectValue" under its category's key, e.g.
            // category 1 with effectValue 50 gives "1:50" as lipstick. Categories outside 1–7 and
            // other types are skipped.
            if (info.isAllOpen && info.isOpen) {
                if (info.type == 2) {
                    String text = Integer.toString(info.category);
                    updateEffectTypeId(text, LogVideoParams.T_MAKEUP_TEMPLATE.getDesc(), true);
                } else if (info.type == 1) {
                    switch (info.category) {
                        case 1:
                            updateEffectTypeId(info.category + ":" + info.effectValue, LogVideoParams.T_MAKEUP_LIPSTICK.getDesc(), true);
                            break;
                        case 2:
                            updateEffectTypeId(info.category + ":" + info.effectValue, LogVideoParams.T_MAKEUP_EYE_SHADOW.getDesc(), true);
                            break;
                        case 3:
                            updateEffectTypeId(info.category + ":" + info.effectValue, LogVideoParams.T_MAKEUP_EYE_LASHES.getDesc(), true);
                            break;
                        case 4:
                            updateEffectTypeId(info.category + ":" + info.effectValue, LogVideoParams.T_MAKEUP_BLUSH.getDesc(), true);
                            break;
                        case 5:
                            updateEffectTypeId(info.category + ":" + info.effectValue, LogVideoParams.T_MAKEUP_BRONZER.getDesc(), true);
                            break;
                        case 6:
                            updateEffectTypeId(info.category + ":" + info.effectValue, LogVideoParams.T_MAKEUP_CONTACT_LENS.getDesc(), true);
                            break;
                        case 7:
                            updateEffectTypeId(info.category + ":" + info.effectValue, LogVideoParams.T_MAKEUP_EYE_BROWS.getDesc(), true);
                            break;
                    }
                }
            }
        }
    }

    private void notifyMainTab(boolean isFullScreen) {
        if (J1() instanceof MainTabFragment) {
            ((MainTabFragment) J1()).setTabVisible(isFullScreen);
        }
    }


    /**
     * Both music keys are cleared first, so an empty musicId removes any earlier music and tag
     * entries.
     */
    private void reportMusic() {
        removeEffectTypeId(LogVideoParams.T_MUSIC_TAG.getDesc());
        removeEffectTypeId(LogVideoParams.T_MUSIC.getDesc());
        if (!TextUtils.isEmpty(musicId)) {
            updateEffectTypeId(musicId, LogVideoParams.T_MUSIC.getDesc(), false);
            updateEffectTypeId(guideOffset + "", LogVideoParams.T_MUSIC_TAG.getDesc(), false);
        }
    }


    /**
     * Shows the previous bitmap (or clears the view) before recycling the last one, so the view
     * never holds a recycled bitmap. With one frame left the view is emptied and hidden.
     */
    private void removeLastFrame() {
        if (bitmapList != null && bitmapList.size() > 0) {
            int count = bitmapList.size();
            Bitmap current = bitmapList.get(count - 1);
            if (count > 1) {
                Bitmap next = bitmapList.get(count - 2);
                lastFrameView.setImageBitmap(next);
            } else {
                lastFrameView.setImageBitmap(null);
                lastFrameView.setVisibility(View.GONE);
            }
            current.recycle();
            bitmapList.remove(count - 1);
        }
    }

    private void showStatusTip(int status) {
        if (frontCameraFlag) {
            if (cameraController != null) {
                // Status 5 keeps the progress UI open with updated text and returns early,
                // skipping setMaskVisible(false); any other status clears pendingStatus and hides
                // it.
                if (status == 5) {
                    pendingStatus = status;
                    cameraController.setProgressText(2131886126);
                    // Removing the pending runnable first makes repeated status 5 calls restart
                    // the 3000 ms delay instead of queueing several runs.
                    mainHandler.removeCallbacks(bcRunnable);
                    mainHandler.postDelayed(bcRunnable, 3000);
                    return;
                }
                this.pendingStatus = 0;
                cameraController.hide();
            }
        } else {
            if (loadingDialog2 != null) {
                if (status == 5) {
                    this.pendingStatus = status;
                    loadingDialog2.setProgress(2131886126);
                    mainHandler.removeCallbacks(bcRunnable);
                    mainHandler.postDelayed(bcRunnable, 3000);
                    return;
                }
                this.pendingStatus = 0;
                loadingDialog2.dismiss();
            }
        }
        setMaskVisible(false);
    }

    private void handleRequestError(RxRequestErr ex) {
        if (ex == null)
            return;
        // Only error code 210403 is handled. The message is shown unless the LOG_COME_FROM extra
        // is ComeFrom.TOPIC_JOIN; if the extra is not a ComeFrom, nothing is shown.
        if (ex.getCode() == 210403) {
            Serializable serializable = o1().getIntent().getSerializableExtra("LOG_COME_FROM");
            if (serializable instanceof ComeFrom) {
                if (serializable == ComeFrom.TOPIC_JOIN)
                    return;
                showToast2(ex.getMsg());
            }
        }
    }

    /**
     * When the dynamic library is enabled but not loaded, only the download dialog is shown. The
     * start time and cachedPair are stored before it opens.
     */
    private void openStickerPanel() {
        DynamicSoManager.Companion companion = DynamicSoManager.Companion;
        if (companion.getInstance().isDynamicSoEnable() && !companion.getInstance().isLoadSo()) {
            cachedPair = new Pair<>(0, null);
            downloadStartTime = SystemClock.elapsedRealtime();
            companion.getInstance().showDownloadDialog(v1(), createDynamicSoCallback());
            return;
        }
        refreshStickerState();
        AppPreferences.getInstance6().setPasterNew(false);
        if (!AppPreferences.getInstance6().isMaskingPasterViewShown()) {
            if (bottomMenuView.mStickerGuideLav != null && bottomMenuView.mStickerGuideLav.getVisibility() == View.VISIBLE) {
                bottomMenuView.hidePasterGuideRecorder();
            }
        } else {
            bottomMenuView.hidePasterGuideRecorder();
        }
        // The guide is hidden before this check, but the panel does not open for a monkey user.
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        bottomMenuView.mStickerConstraintLayout.setVisibility(View.GONE);
        hideSpeedMenu(false);
        restoreStatus();
        if (bottomMenuView.mRecordAlbumView != null)
            bottomMenuView.mRecordAlbumView.hideAllView();
        bottomMenuView.showStickerSelView(createPvProvider());
        rightMenuView.hideBeautyGuideAnim();
        animateRightMenu(false);
        if (stickerViewModel != null && stickerViewModel.getShootStickers().f() == null) {
            stickerViewModel.fetchStickerList(getRecordType2());
        }
        // The visibility listener is registered only once, and only when stickerViewModel exists.
        if (stickerSelectListener == null && stickerViewModel != null) {
            stickerSelectListener = index -> applySticker(index);
            bottomMenuView.recordSelStickerView.setOnVisibilityChangeListener(stickerSelectListener);
        }
    }

    /**
     * Sends a left/right filter pair to the display. Both arguments are map keys, not positions.
     * filterDirection is stored even when the call returns early.
     */
    private synchronized void setFilterPair(int leftIndex, int rightIndex, int direction) {
        filterDirection = direction;
        if (leftFilterId == leftIndex && rightFilterId == rightIndex) {
            return;
        }
        SparseArray<EffectItem> effectInfos = effectInfoMap;
        if (effectInfos == null) {
            return;
        }
        int sumSize = effectInfos.size();
        // Fewer than two filters leave nothing to pair, so nothing is applied.
        if (sumSize < 2) {
            return;
        }
        // A negative key is raised by the map size, e.g. −1 with 6 filters becomes 5.
        while (leftIndex < 0) {
            leftIndex += sumSize;
        }
        while (rightIndex < 0) {
            rightIndex += sumSize;
        }
        // Checked again after wrapping, because a negative argument can turn into the pair already
        // shown.
        if (leftFilterId == leftIndex && rightFilterId == rightIndex) {
            return;
        }

        EffectItem leftItem = effectInfos.get(leftIndex);
        EffectItem rightItem = effectInfos.get(rightIndex);

        if (leftItem != null && rightItem != null) {
            String leftFilePath = leftItem.getFilePath();
            String rightFilePath = rightItem.getFilePath();

            // Key 1 takes its display name from a string resource instead of the item name.
            if (rightIndex == 1) {
                photoFilterParam.setFilterName(X1(2131887631));
            } else {
                photoFilterParam.setFilterName(rightItem.getName());
            }
            photoFilterParam.setFilterId(String.valueOf(rightIndex));
            photoFilterParam.setFilterPath(rightFilePath);

            CameraDisplay display = cameraDisplay;
            if (display != null) {
                // The pair is recorded only when a display exists, so a later call with the same
                // keys still reaches the display.
                leftFilterId = leftIndex;
                rightFilterId = rightIndex;
                display.setFilter(leftFilePath, rightFilePath);
            }
        }
    }

    /**
     * Type 2 replaces the single template. Any other type is stored as param.clone() keyed by
     * category, so a later param of the same category replaces the earlier one.
     */
    private void updateMakeupParam(Makeups param) {
        if (downloadHelper == null) {
            downloadHelper = new EffectInfo();
        }
        if (param != null) {
            downloadHelper.page = UIEditorPage.MAKEUPS;
            if (param.type == 2) {
                downloadHelper.makeupTemplate = param;
            } else {
                if (downloadHelper.makeupMap == null)
                    downloadHelper.makeupMap = new HashMap<>();
                downloadHelper.makeupMap.put(param.category, param.clone());
            }
        }
    }

    /**
     * Ratio codes 1–5 map to fixed strings; any other code logs "origin". Nothing is logged while
     * moreMenuSetting is null.
     */
    private void reportRatio() {
        if (moreMenuSetting != null) {
            String ratio;
            switch (moreMenuSetting.ratio) {
                case 1:
                    ratio = "9:16";
                    break;

                case 2:
                    ratio = "1:1";
                    break;

                case 3:
                    ratio = "4:5";
                    break;

                case 4:
                    ratio = "5:4";
                    break;

                case 5:
                    ratio = "16:9";
                    break;

                default:
                    ratio = "origin";
                    break;

            }
            updateEffectTypeId(ratio, LogVideoParams.T_RATIO.getDesc(), false);
        }
    }

    private void refreshRatioMenu(List eles) {
        if (editorController != null) {
            editorController.onDestroy();
        }
    }


    private void showRatioMenu() {
        StatisticsManager.reportSimpleLaunch(100196);
        hideAllRecordViews(false, false);

        editorController.showPageNoTag(u1(), UIEditorPage.RECORD_MENU_RATIO);

        if (moreMenuSetting != null) {
            editorController.applyMoreMenuSetting(moreMenuSetting);
        }

        // The menu can be used only in video mode and before anything has been recorded.
        editorController.setMenuVisible(!isPhotoMode && recordedDuration <= 0);
    }

    /**
     * Unlike setFilterPair, this has no early return for an unchanged pair, so the filters are
     * always re-sent. isViceLastLeft picks which side is recorded in photoFilterParam.
     */
    private synchronized void applyFilterPair(int leftIndex, int rightIndex, int direction, boolean isViceLastLeft) {
        filterDirection = direction;
        SparseArray<EffectItem> effectInfos = effectInfoMap;
        if (effectInfos == null) {
            return;
        }
        int sumSize = effectInfos.size();
        if (sumSize < 2) {
            return;
        }
        while (leftIndex < 0) {
            leftIndex += sumSize;
        }
        while (rightIndex < 0) {
            rightIndex += sumSize;
        }
        EffectItem leftItem = effectInfos.get(leftIndex);
        EffectItem rightItem = effectInfos.get(rightIndex);
        if (leftItem == null || rightItem == null)
            return;
        String leftFilePath = leftItem.getFilePath();
        String rightFilePath = rightItem.getFilePath();
        Logger2.Logger3 logger = Logger2.instance;
        logger.log("xp-android", "isLeft=" + isViceLastLeft + "  leftFile=" + leftFilePath + "   leftName=" + leftItem.getName());
        logger.log("xp-android", "rightFile=" + rightFilePath + "   rightName=" + rightItem.getName());
        if (isViceLastLeft) {
            if (leftIndex == 1) {
                photoFilterParam.setFilterName(X1(2131887631));
            } else {
                photoFilterParam.setFilterName(leftItem.getName());
            }
            photoFilterParam.setFilterId(String.valueOf(leftIndex));
            photoFilterParam.setFilterPath(leftFilePath);

        } else {
            if (rightIndex == 1) {
                photoFilterParam.setFilterName(X1(2131887631));
            } else {
                photoFilterParam.setFilterName(rightItem.getName());
            }
            photoFilterParam.setFilterId(String.valueOf(rightIndex));
            photoFilterParam.setFilterPath(rightFilePath);
        }
        CameraDisplay display = cameraDisplay;
        if (display != null) {
            leftFilterId = leftIndex;
            rightFilterId = rightIndex;
            display.setFilter(leftFilePath, rightFilePath);
        }

    }

    /**
     * Selecting a makeup first resets the idle state and closes sticker selection. Deselecting
     * passes a null path to applyFilterFromPath.
     */
    private void applyMakeup(Makeups params, boolean selected) {
        if (cameraDisplay == null)
            return;
        if (selected) {
            resetStateIdle();
            hideStickerSelection();
        }
        cameraDisplay.setMakeupGroup(params.path, selected, selected, params.id);
        applyFilterFromPath(selected ? params.path : null);
    }

    /**
     * Maps flashMode to the logged speed. Codes 1, 2, 4 and 5 have their own labels; 3 and any
     * other value log "1X".
     */
    private void reportSlowFast() {
        String speed;
        switch (flashMode) {
            case 2:
                speed = "0.5X";
                break;
            case 4:
                speed = "3X";
                break;
            case 5:
                speed = "4X";
                break;
            case 1:
                speed = "0.2X";
                break;
            default:
                speed = "1X";
                break;
        }
        updateEffectTypeId(speed, LogVideoParams.T_SLOW_FAST.getDesc(), true);
    }

    /**
     * hadSticker is read before onStickerStart() so the earlier state is used. The first call
     * always applies the beauty config and sets faceDetectorReady; later calls do so only if a
     * sticker had already started.
     */
    private void refreshStickerState() {
        boolean hadSticker = stickerStartAnim != null && stickerStartAnim.isStarted();
        onStickerStart();
        if (this.faceDetectorReady) {
            if (hadSticker) {
                applyBeautyConfig(false);
                updateBeautyMenu(hasBeautyEffect());
            }
        } else {

            faceDetectorReady = true;
            applyBeautyConfig(false);
            updateBeautyMenu(hasBeautyEffect());
        }
    }


}
