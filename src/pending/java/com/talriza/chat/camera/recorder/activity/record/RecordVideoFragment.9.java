package com.talriza.chat.camera.recorder.activity.record;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import com.blankj.utilcode.util.w_2;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.lannetro.camera.core.CameraDisplay;
import com.galviza.lannetro.effect.type.MakeupType;
import com.galviza.lannetro.media.model.SpeedMode;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.StickerStartAnimImpl;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.TipLayout;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.filter.protocol.FilterViewModel;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.TickingCountDownTimer;
import java.util.List;
import java.util.Map;

import app.editor2.EffectInfo;
import app.editor2.EffectManager2;

import app.makeup.MakeupViewModel;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import app.dialog4.DownloadProgressHolder;
import app.dialog4.LoadingDialog;

import app.sticker4.StickerViewModel;

import filter.BeautyItem;
import filter.EffectItem;

/**
 * Recording screen fragment that wires the sticker, filter and makeup view models to the record UI
 * and drives the animated sticker tip bar.
 */
public class RecordVideoFragment extends BaseRecordFragment implements MediaPlayer.OnCompletionListener {

    public static MoreMenuSetting moreMenuSetting;
    protected ValueAnimator tipCollapseAnimator;
    public boolean autoFocusEnabled;
    public RecordBottomMenuView bottomMenuView;
    public ImageView backButton;
    public View beautyView;
    private TipLayout tipLayout;
    protected TextView countdownText;
    private View flyView;
    public boolean isFlying;
    private int pendingState;
    protected LoadingDialog loadingDialog2;
    protected DownloadProgressHolder cameraController;
    protected AfUploadVideoInfo uploadVideoInfo;
    private View bottomBarView;
    protected StickerViewModel stickerViewModel;
    protected MakeupViewModel effectManager;
    private EffectInfo downloadHelper;
    private boolean viewModelsBound;
    protected EffectManager2 editorController;
    protected Context context;
    protected String stickerMusicId;
    private boolean needsRestart;
    protected String musicPath2;
    private View focusView;
    protected ImageView closeButton;
    private boolean stickerTipShown;
    protected ViewStub stubView;
    protected View stickerTipBar;
    private boolean skipStickerTip;
    protected ImageView guideImage;
    protected TickingCountDownTimer countDownTimer;
    protected TextView stickerTipText;
    protected TickingCountDownTimer effectDataHelper;
    protected ImageView stickerTipIcon;
    private boolean pendingReset;
    protected RecordRightMenuView rightMenuView;
    private ViewStub focusViewStub;
    protected ObjectAnimator fadeAnimator;
    private FilterViewModel filterViewModel;
    protected String pasterString;
    private SparseArray<EffectItem> effectInfoMap;
    public int selectedTab;
    protected ValueAnimator tipExpandAnimator;
    private volatile boolean isActive = false;
    protected boolean hasMusic = false;
    protected boolean isFlashOn;
    protected long elapsedTime2;
    private int lastFilterId;
    private int speedIndex;
    private boolean frontCameraFlag;
    private StickerStartAnimImpl stickerStartAnim;
    private boolean faceDetectorReady;
    private final Observer<Sticker> stickerObserver;
    protected List<Makeups> makeupList;
    protected Map<Integer, List<Makeups>> makeupMap;
    private boolean restoreStickerEnabled;
    int animDuration;
    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;
    private Handler delayHandler;
    private Runnable delayedStickerRunnable;
    private final List<Sticker> stickerList;
    private int initialSegment;

    // Copies the downloaded makeup state into the cached makeup list and map.
    private void applyMakeupData() {
        EffectInfo info = downloadHelper;
        if (info != null) {
            // The downloaded makeup is flagged isAllOpen and allUpdate before being copied, so the
            // cached entry takes the flags too. Only the first entry with a matching id is
            // updated.
            if (info.makeups != null && makeupList != null) {
                for (Makeups m : makeupList) {
                    if (m.id == downloadHelper.makeups.id) {
                        downloadHelper.makeups.isAllOpen = true;
                        downloadHelper.makeups.allUpdate = true;
                        m.updateData(downloadHelper.makeups);
                        break;
                    }
                }
            }
            if (downloadHelper.makeupsMap != null && makeupMap != null) {
                for (Map.Entry<Integer, List<Makeups>> entry : makeupMap.entrySet()) {
                    List<Makeups> list = entry.getValue();
                    for (Makeups m : list) {
                        // Map entries are matched by key first and then by id; every matching
                        // entry in that key's list is updated.
                        Makeups e = downloadHelper.makeupsMap.get(entry.getKey());
                        if (e != null && m.id == e.id) {
                            e.isAllOpen = true;
                            e.allUpdate = true;
                            m.updateData(e);
                        }
                    }
                }
            }
        }
        // Runs even when downloadHelper is null, so the cached list and map are always pushed
        // again.
        setMakeupData(makeupList, makeupMap);
        boolean mobileNetEnabled = NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance());
        // The makeup category is reloaded only when a network is available.
        if (effectManager != null && mobileNetEnabled) {
            effectManager.loadCategory(AppPreferences.getInstance().getMakeupsState());
        }
        if (editorController != null && downloadHelper != null) {
            editorController.onEffectChanged(downloadHelper);
        }
    }

    private void showRecordingUi(boolean shouldTransition) {
        // The countdown is cancelled first so it cannot fire after the idle record UI is restored.
        countDownTimer.cancel();
        if (countdownText != null) {
            countdownText.setVisibility(View.GONE);
        }
        bottomMenuView.setVisibility(View.VISIBLE);
        bottomMenuView.setRoundRecordViewVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        if (shouldTransition) {
            animateOverlay(true);
        } else {
            beautyView.setVisibility(View.VISIBLE);
        }
        // The close button is shown only for these two host activity types.
        if (getHostActivity() instanceof RecordVideoActivity || getHostActivity() instanceof RecordDuetVideoActivity) {
            closeButton.setVisibility(View.VISIBLE);
        }
        // At recordedDuration 3000 or more the complete button is shown fully opaque; below that
        // it is hidden and dimmed to 0.3.
        if (recordedDuration >= 3000) {
            bottomMenuView.showComplete();
            bottomMenuView.setCompleteAlpha(1f);
        } else {
            bottomMenuView.hideComplete();
            bottomMenuView.setCompleteAlpha(0.3f);
        }
        bottomMenuView.stopRecord();
        if (!bottomMenuView.isStickerViewShowing()) {
            updateTimeTabVisibility();
        }
    }

    /**
     * Slides the right menu out sideways (toward the left in RTL layouts) and the back button up
     * by its own height. The listener is attached only to the close button's animation, so it is
     * never called when closeButton is null.
     */
    private void animateOutMenus(Animator.AnimatorListener listener) {
        LinearLayout menu = rightMenuView;
        if (menu != null) {
            menu.animate().setDuration(animDuration).alpha(0)
                .translationX(AndroidUtils.isRtlLayout() ? (0 - rightMenuView.getWidth())
                    : rightMenuView.getWidth()).start();
        }
        if (backButton != null) {
            backButton.animate().setDuration(animDuration).alpha(0).translationY(0 - backButton.getHeight()).start();
        }
        if (closeButton != null) {
            closeButton.animate().setDuration(animDuration).alpha(0).setListener(listener).start();
        }
    }

    private void resumePendingSticker() {
        // The flag is cleared before the refresh calls, so the pending work runs at most once per
        // set.
        if (pendingReset) {
            pendingReset = false;
            refreshStickerState();
            resumeStickerState();
        }
    }

    /**
     * Maps 1 to 7 to a makeup type; any other value falls back to the lip type.
     */
    private MakeupType makeupTypeOf(int resId) {
        switch (resId) {
            case 1:
                return MakeupType.MAKEUP_LIP_TYPE;
            case 2:
                return MakeupType.MAKEUP_EYESHADOW_TYPE;
            case 3:
                return MakeupType.MAKEUP_EYEBROW_TYPE;
            case 4:
                return MakeupType.MAKEUP_BLUSHER_TYPE;
            case 5:
                return MakeupType.MAKEUP_FACIAL_TYPE;
            case 6:
                return MakeupType.MAKEUP_PUPIL_TYPE;
            case 7:
                return MakeupType.MAKEUP_EYEBROW2_TYPE;
            default:
                return MakeupType.MAKEUP_LIP_TYPE;
        }
    }

    private void bindViewModels() {
        // Each view model is created and observed only once, guarded by its null check; the
        // network check and channel info still run on every call.
        if (stickerViewModel == null) {
            stickerViewModel = new ViewModelProvider(getLifecycleOwner()).get(StickerViewModel.class);
            stickerViewModel.setStatsSession(createPvProvider());
            stickerViewModel.getDownloadedSticker().h(getLifecycleOwner(),
                                    new Observer<Sticker>() {
                                        private int changeCount = 0;

                                        @Override
                                        public void onChanged(Sticker sticker) {
                                            changeCount++;
                                        }
                                    }
            );
            stickerViewModel.getRequestErrors().h(getLifecycleOwner(), this::handleRequestError);
            stickerViewModel.getShootStickers().h(getLifecycleOwner(), this::refreshRatioMenu);
            stickerViewModel.getSelectedSticker().h(getLifecycleOwner(), sticker -> selectSticker(sticker));
            stickerViewModel.getUpdatedSticker().i(stickerObserver);
            stickerViewModel.getDefaultSticker().h(getLifecycleOwner(), this::preDownloadSticker);
            stickerViewModel.getDownloadErrors().h(getLifecycleOwner(), this::dispatchPairResult);
            stickerViewModel.fetchStickerList(getRecordType());
            viewModelsBound = true;
        }
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            checkNetworkOnLoad();
        }
        if (filterViewModel == null) {
            filterViewModel = new ViewModelProvider(getLifecycleOwner()).get(FilterViewModel.class);
            filterViewModel.loadLocalFilters();
            filterViewModel.setPageInfo(createPvProvider());
            filterViewModel.getFilterMapData().h(getLifecycleOwner(),this::setEffectInfoMap);
            filterViewModel.getSelectedFilterData().h(getLifecycleOwner(),  this::onFilterSelected);
        }
        if (clipViewModel != null) {
            clipViewModel.getClipsLive().h(getLifecycleOwner(),
                                            this::refreshMakeupList
            );
            clipViewModel.getLoopMusicLive().h(getLifecycleOwner(),
                                                this::onRecordStateChanged
            );
            clipViewModel.getMusicFlagLive().h(getLifecycleOwner(), this::onPanelClosed);
            clipViewModel.getExportDoneLive().h(getLifecycleOwner(),
                                                this::onEffectInitChanged
            );
        }
        if (effectManager == null) {
            effectManager = new ViewModelProvider(getLifecycleOwner()).get(MakeupViewModel.class);
            effectManager.getFavoriteList().h(getLifecycleOwner(), makeups -> mergeMakeups(makeups));
            effectManager.getMakeupList().h(getLifecycleOwner(), makeups -> mergeMakeups(makeups));
            effectManager.loadFavorites();
            effectManager.getCurrentMakeup().h(getLifecycleOwner(), makeups -> onMakeupDownloaded(makeups));
            effectManager.getSelectedMakeup().h(getLifecycleOwner(), makeups -> onMakeupSelected(makeups));
            effectManager.getDetailStatus().h(getLifecycleOwner(), pair -> onPairResult(pair));
        }
        if (stickerViewModel != null && uploadVideoInfo != null) {
            stickerViewModel.setChannelInfo(selectedTab, uploadVideoInfo.logRecId, uploadVideoInfo.logAlg);
        }
    }

    private void applySpeedMode(int speedIndex) {
        // The index is stored even without a cameraDisplay. When one exists, the same SpeedMode
        // goes to the camera and to clipViewModel so their speeds match.
        this.speedIndex = speedIndex;
        if (cameraDisplay != null) {
            SpeedMode mode = SpeedMode.valueOf(speedIndex);
            cameraDisplay.setSpeedMode(mode);
            clipViewModel.setSpeed(mode.getSpeed());
        }
    }

    // action 1 expands the sticker tip, 2 collapses it, anything else resets it at once.
    private void animateStickerTip(int action) {
        // The tip is shown only while isNetworkAvailable returns false. With a network it is
        // hidden at once, and any pending delayed runnable is removed, without animating.
        if (NetworkUtils2.isNetworkAvailable(getActivityContext())) {
            if (stickerTipBar != null) {
                stickerTipShown = false;
                stickerTipText.animate().cancel();
                stickerTipBar.animate().cancel();
                stickerTipText.setVisibility(View.GONE);
                stickerTipIcon.setVisibility(View.GONE);
                stickerTipBar.setVisibility(View.GONE);
                mainHandler.removeCallbacks(delayedStickerRunnable);
            }
            return;
        }
        // A ViewStub can be inflated only once, so the tip views are looked up only while
        // stickerTipBar is still null.
        if (stickerTipBar == null) {
            if (stubView != null) {
                View view = stubView.inflate();
                if (view != null) {
                    stickerTipBar = view.findViewById(2131363159);
                    guideImage = (ImageView) view.findViewById(2131363005);
                    stickerTipText = (TextView) view.findViewById(2131364331);
                    stickerTipIcon = (ImageView) view.findViewById(2131363006);
                    stickerTipBar.setOnClickListener(this::onStickerTipClick);
                }
            }
        }
        if (stickerTipBar != null) {
            stickerTipBar.setVisibility(View.VISIBLE);
            int background;
            // Duet hosts always use the second background. Other hosts use the first one when
            // moreMenuSetting is null or its ratio is 1.
            if (!(getHostActivity() instanceof RecordDuetVideoActivity)) {
                MoreMenuSetting setting = RecordVideoFragment.moreMenuSetting;
                if (setting == null || setting.ratio == 1) {
                    background = 2131230963;
                } else {
                    background = 2131230962;
                }
            } else {
                background = 2131230962;
            }
            stickerTipBar.setBackgroundResource(background);
            // Start margin is w_2.a(40.0F) inside RecordVideoActivity or RecordDuetVideoActivity
            // and w_2.a(16.0F) in any other host.
            if (!(getHostActivity() instanceof RecordVideoActivity) && !(getHostActivity() instanceof RecordDuetVideoActivity)) {
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) stickerTipBar.getLayoutParams();
                layoutParams.setMarginStart(w_2.a(16.0F));
                stickerTipBar.setLayoutParams(layoutParams);
                stickerTipBar.requestLayout();
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) stickerTipBar.getLayoutParams();
                layoutParams.setMarginStart(w_2.a(40.0F));
                stickerTipBar.setLayoutParams(layoutParams);
                stickerTipBar.requestLayout();
            }
            if (action == 1) {
                // Already expanded: only re-arm the 4000 ms timer rather than replay the expand
                // animation.
                if (stickerTipShown) {
                    mainHandler.removeCallbacks(delayedStickerRunnable);
                    mainHandler.postDelayed(delayedStickerRunnable, 4000L);
                    return;
                }
                stickerTipBar.animate().alpha(1.0F).setDuration(300L).start();
                // The bar width grows from w_2.a(36.0F) to w_2.a(89.0F) over 300 ms. The text
                // starts 150 ms later and runs 150 ms, so both finish together.
                tipExpandAnimator = ValueAnimator.ofInt(w_2.a(36.0F), w_2.a(89.0F));
                tipExpandAnimator.setDuration(300L);
                tipExpandAnimator.addUpdateListener(this::onTipExpandUpdate);
                tipExpandAnimator.start();
                stickerTipText.animate().alpha(1.0F).setStartDelay(150L).setDuration(150L)
                        .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // stickerTipShown becomes true only once the text has fully faded in; a
                        // collapse requested before then falls back to the instant reset.
                        stickerTipShown = true;
                        mainHandler.removeCallbacks(delayedStickerRunnable);
                        mainHandler.postDelayed(delayedStickerRunnable, 4000L);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        stickerTipText.setVisibility(View.VISIBLE);
                        stickerTipIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationRepeat(Animator animator) {}
                }).start();
                View view = bottomBarView;
                // The bottom bar is faded only when not recording and recordConfig.mode is 0. Its
                // alpha goes back to 1 on end or cancel, so later visibility changes start from an
                // opaque view.
                if (view != null && !isRecording && recordConfig.mode == 0) {
                    view.animate().alpha(0.0F).setDuration(300L).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animator) {
                            bottomBarView.setAlpha(1.0F);
                            bottomBarView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            bottomBarView.setAlpha(1.0F);
                            bottomBarView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {}

                        @Override
                        public void onAnimationStart(Animator animator) {}
                    }).start();
                }
            } else if (action == 2) {
                // Nothing fully expanded to collapse, so take the instant reset path instead,
                // which also cancels a half-run expand.
                if (!stickerTipShown) {
                    animateStickerTip(0);
                    return;
                }
                stickerTipBar.animate().alpha(0.0F).setDuration(300L).start();
                tipCollapseAnimator = ValueAnimator.ofInt(w_2.a(89.0F), w_2.a(36.0F));
                tipCollapseAnimator.setDuration(300L);
                tipCollapseAnimator.addUpdateListener(this::onTipCollapseUpdate);
                tipCollapseAnimator.start();
                stickerTipText.animate().alpha(0.0F).setDuration(150L).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        stickerTipText.setVisibility(View.GONE);
                        stickerTipIcon.setVisibility(View.GONE);
                        stickerTipBar.setAlpha(1.0F);
                        stickerTipShown = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationRepeat(Animator animator) {}

                    @Override
                    public void onAnimationStart(Animator animator) {
                        stickerTipText.setVisibility(View.VISIBLE);
                    }
                }).start();
                View view = bottomBarView;
                if (view != null && !isRecording && recordConfig.mode == 0) {
                    view.animate().alpha(1.0F).setDuration(300L).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animator) {
                            bottomBarView.setAlpha(1.0F);
                            bottomBarView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            bottomBarView.setAlpha(1.0F);
                            bottomBarView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {}

                        @Override
                        public void onAnimationStart(Animator animator) {}
                    }).start();
                }
            } else {
                stickerTipShown = false;
                // Both width animators are cancelled first; otherwise their update listeners could
                // overwrite the reset width of w_2.a(36.0F) on a later frame.
                if (tipExpandAnimator != null) {
                    tipExpandAnimator.cancel();
                }
                if (tipCollapseAnimator != null) {
                    tipCollapseAnimator.cancel();
                }
                stickerTipBar.animate().cancel();
                stickerTipText.animate().cancel();
                stickerTipText.setVisibility(View.GONE);
                stickerTipIcon.setVisibility(View.GONE);
                stickerTipBar.getLayoutParams().width = w_2.a(36.0F);
                stickerTipBar.setAlpha(1.0F);
                stickerTipBar.requestLayout();
                refreshSideViews(true);
                mainHandler.removeCallbacks(delayedStickerRunnable);
            }
        }
    }

    private void resetMusicWithTip() {
        showTip(2131887103);
        hasMusic = false;
    }

    private void restoreSelectedSticker() {
        if (restoreStickerEnabled) {
            // downStatus 2 shows the current progress and 4 or above resets to idle. When no
            // selected sticker has a URL, currentSticker is selected again and its id becomes
            // initialSegment.
            Sticker sticker = (Sticker) stickerViewModel.getSelectedSticker().f();
            if (sticker != null && !TextUtils.isEmpty(sticker.getUrl())) {
                if (sticker.getDownStatus() == 2) {
                    showDownloadProgress(sticker.getProgress(), false);
                }
                if (sticker.getDownStatus() >= 4) {
                    resetStateIdle();
                } else if (bottomMenuView != null) {
                    bottomMenuView.updateStickerIcon(sticker.getIcon());
                }
            } else if (currentSticker == null) {
                resetStateIdle();
            } else {
                if (stickerViewModel != null) {
                    stickerViewModel.selectSticker(currentSticker);
                }
                initialSegment = currentSticker.id;
            }
        }
    }

    /**
     * False when beautyLevel is null; otherwise true only when hasBeautyEffect returns false.
     */
    private boolean hasPendingSticker() {
        if (beautyLevel == null) {
            return false;
        }
        return !hasBeautyEffect();
    }

    private void onRecordTick(long elapsed) {
        // Reports against the most recently added sticker, or null when the list is empty.
        Sticker sticker = stickerList.size() > 0 ? stickerList
            .get(stickerList.size() - 1) : null;
        reportStickerEvent(false, "" + elapsed, sticker);
    }

    private void resumeStickerDownload() {
        boolean skipDefault;
        // needsRestart is one-shot: it opens the sticker panel and suppresses the default fetch
        // once. Otherwise the default sticker is fetched only when selectedTab is 0 and
        // pasterString is null or empty.
        if (needsRestart) {
            needsRestart = false;
            openStickerPanel();
            skipDefault = true;
        } else {
            skipDefault = selectedTab != 0
                ? true : !TextUtils.isEmpty(pasterString);
        }
        if (!skipDefault) {
            stickerViewModel.fetchDefaultSticker();
        }
    }

    private void enableFaceDetection() {
        if (cameraDisplay != null && frontCameraFlag && !faceDetectorReady
            && cameraDisplay.isFrontCamera()) {
            // Face detection is enabled only when getModelGrade returns more than 1,
            // hasPendingSticker is false and tryPrepare succeeds; the start animation object is
            // reused across calls.
            if (AppPreferences.getInstance().getModelGrade() > 1 && !hasPendingSticker()) {
                if (stickerStartAnim == null) {
                    stickerStartAnim = new StickerStartAnimImpl();
                }
                if (stickerStartAnim.tryPrepare()) {
                    resetBeautyDefaults();
                    cameraDisplay.enableFaceDetector(true);
                }
            } else {
                refreshStickerState();
                updateBeautyMenu(hasBeautyEffect());
            }
        }
    }

    /**
     * Returns the key after lastFilterId in effectInfoMap, wrapping to the first key; 0 when the
     * map is null or empty. Adding size keeps the modulo non-negative when indexOfKey returns a
     * negative miss value. With 3 keys: index 2 gives (3+2+1)%3 = 0, the first key; a miss of -1
     * gives (3-1+1)%3 = 1.
     */
    private int nextEffectKey() {
        if (effectInfoMap == null || effectInfoMap.size() == 0) {
            return 0;
        }
        try {
            int index = effectInfoMap.indexOfKey(lastFilterId);
            int size = effectInfoMap.size();
            return effectInfoMap.keyAt((size + index + 1) % size);
        } catch (Exception ignored) {
            return 0;
        }
    }

    private boolean isEffectReady(BeautyItem item) {
        // A null item and types 0 and 1 count as ready; any other type waits for DynamicSoManager
        // to report isLoadSo.
        if (item == null) {
            return true;
        }
        int t = item.getType();
        if (t != 0 && t != 1) {
            return DynamicSoManager.Companion.getInstance().isLoadSo();
        }
        return true;
    }

    private void showDownloadProgress(int progress, boolean addFlag) {
        // With addFlag set, nothing happens at all while the sticker view is showing.
        if (addFlag && (bottomMenuView != null)
            && bottomMenuView.isStickerViewShowing()) {
            return;
        }
        refreshStickerState();
        // Without frontCameraFlag the dialog is built once and later calls only update progress.
        // With the flag the inline holder is used instead, built once on a focus view inflated
        // once.
        if (loadingDialog2 == null && !frontCameraFlag) {
            loadingDialog2 = new LoadingDialog(getActivityContext(),
                                                com.talriza.chat.net.R.color.cl31_30_p);
            loadingDialog2.setCancelEnabled(true);
            loadingDialog2.clearContent();
            loadingDialog2.setProgress(com.talriza.chat.net.R.string.loding);
            loadingDialog2.setActionListener(this::onAlbumClick);
        } else if (frontCameraFlag) {
            if (cameraController != null) {
                cameraController.setProgressText(com.talriza.chat.net.R.string.loding);
            } else {
                cameraController = new DownloadProgressHolder();
                if (focusView == null) {
                    focusView = focusViewStub.inflate();
                }
                // Focusable and clickable, so the progress overlay consumes touches instead of
                // passing them to views beneath.
                focusView.setFocusable(true);
                focusView.setClickable(true);
                cameraController.bind(focusView);
                cameraController.setBackground(com.talriza.chat.net.R.color.cl31_30_p);
                cameraController.setProgressText(com.talriza.chat.net.R.string.loding);
                cameraController.setCancelVisible(true);
                cameraController.hideIcon();
                cameraController.setClickListener(this::onCameraClick);
            }
        }
        updateProgress(progress);
    }

    private boolean needsStickerDownload(Sticker sticker) {
        // A download is needed when the sticker has a non-negative id and no local path.
        // skipStickerTip suppresses the tip for one such call and is cleared either way.
        if (sticker != null && sticker.getId() >= 0 && TextUtils.isEmpty(sticker.getPath())) {
            if (!skipStickerTip) {
                animateStickerTip(1);
            }
            skipStickerTip = false;
            if (bottomMenuView != null && bottomMenuView.isStickerViewShowing()) {
                setMaskVisible(true);
            }
            return true;
        }
        return false;
    }
}
