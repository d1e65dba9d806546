package com.talriza.chat.camera.recorder.activity.record;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.aliyun.common.utils.CommonUtil;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.effect.dynamicso.IDynamicHttpCallback;
import com.galviza.effect.dynamicso.IDynamicSoCallback;
import com.galviza.lannetro.camera.core.CameraDisplay;
import com.galviza.lannetro.camera.listener.OnConcatVideoListener;
import com.galviza.lannetro.camera.listener.OnRecodeListener;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.common.nature.NatureLogger;
import com.talriza.chat.camera.recorder.activity.album.SimpleImageSelectActivity;
import com.talriza.chat.camera.recorder.activity.record.photo.PhotoFilterParam;
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.FaceAttributeImpl;
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.StickerStartAnimImpl;
import com.talriza.chat.camera.recorder.activity.record.widget.CameraGridView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordSelStickerView;
import com.talriza.chat.camera.recorder.activity.record.widget.RoundRecordView;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.camera.widget.SpeedChangeListener;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.TickingCountDownTimer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import app.ratio.VideoSizes;

import app.dialog.TouchOutsideListener;

import app.editor2.EditorPageValues;
import app.editor2.EffectChangeListener;
import app.editor2.EffectInfo;
import app.editor2.EffectManager2;
import editor.OnItemSelectListener;
import editor.OnPageCloseListener;

import json.JsonUtils;

import logging.Logger2;

import app.makeup.MakeupViewModel;

import menu.RecordMenuNotifier;

import app.sticker4.StickerViewModel;

import threading.ThreadUtils;

import viewmodel.RecordViewModel;

public class RecordVideoFragment extends BaseRecordActivity implements MediaPlayer.OnCompletionListener {
    public static MoreMenuSetting moreMenuSetting;
    /**
     * effectInitFailCount is static and volatile, so the retry budget is shared by every instance
     * and never resets here.
     */
    public static volatile int effectInitFailCount;
    /**
     * pendingSoAction is static. The action queued before a dynamic library download outlives this
     * instance.
     */
    private static Pair<Integer, Object> pendingSoAction;
    protected ValueAnimator progressAnimator;
    public boolean autoFocusEnabled;
    public RecordBottomMenuView bottomMenuView;
    public ImageView backButton;
    public View effectLayerView;
    private long lastRatioChangeTime;
    protected TextView countdownTextView;
    private Runnable ratioChangeRunnable;
    protected TextView stickerTipTextView;
    protected boolean pendingResume;
    protected RelativeLayout albumLayout;
    protected View contentView;
    private boolean dismissedOnMenuIcon;
    protected StickerViewModel stickerViewModel;
    private SpeedChangeListener speedChangeListener;
    protected MakeupViewModel makeupViewModel;
    private EffectInfo makeupEffectInfo;
    private Runnable effectRetryRunnable;
    protected EditorPageValues editorPageValues;
    protected EffectManager2 editorController;
    protected String musicPath;
    protected CameraGridView gridView;
    protected View previewView;
    private ImageView guideImage;
    protected ImageView closeButton;
    protected FrameLayout ratioContainer;
    protected ViewStub stickerViewStub;
    protected int currentFilterType;
    protected ImageView capturedPhotoView;
    protected TickingCountDownTimer countDownTimer;
    protected TextView countdownText;
    protected TickingCountDownTimer recordTimer;
    private int effectInitResult;
    protected ImageView hintImageView;
    protected EffectInfo fixTimeInfo;
    protected ImageView sidePreviewView;
    protected int fixTime;
    protected RecordRightMenuView rightMenuView;
    private ViewStub focusViewStub;
    private long downloadStartTime;
    protected ObjectAnimator fadeAnimator;
    protected TextView toastTextView;
    private int currentRatio;
    protected ValueAnimator zoomAnimator;
    private volatile boolean isInitialized = false;
    protected boolean useCountdown = false;
    protected boolean showFilterHint = false;
    private int videoWidth;
    private int videoHeight;
    protected long lastClickTime;
    protected long lastEditTime;
    protected long lastCaptureTime;
    protected int recordState;
    protected volatile boolean isRecordingActive;
    protected boolean isEmptyStop;
    protected volatile boolean isPausing;
    protected volatile boolean isSdkRecording;
    protected boolean isFlashOn;
    protected long recordStartTime;
    protected String musicTitle;
    protected int recordType;
    protected int guideOffset;
    protected int beautyLevel;
    protected int countdownSeconds;
    private int clipCount;
    private int leftFilterId;
    private int rightFilterId;
    private float dragOffset;
    private boolean isDragging;
    private boolean isFilterSwitching;
    private int countDownTime;
    private View.OnTouchListener touchListener;
    private boolean isMirrored;
    private String nextFragmentTag;
    private String editFragmentTag;
    private boolean hasPhotoPageShown;
    private boolean isEditPageShown;
    private volatile boolean isReleased;
    private PhotoFilterParam photoFilterParam;
    private boolean restrictStickerGuide;
    private StickerStartAnimImpl stickerStartAnim;
    private FaceAttributeImpl faceAttribute;
    private boolean faceDetectorReady;
    private final Observer<Sticker> stickerObserver;
    private long segmentStartTime;
    private boolean isBeautyOn;
    protected List<Makeups> makeupList;
    protected Map<Integer, List<Makeups>> makeupMap;
    private boolean isMakeupApplied;
    private final Observer<Boolean> readyObserver;
    private final Observer<Boolean> pictureObserver;
    private final Observer<Boolean> backgroundObserver;
    private int cameraFacing;
    private Integer defaultSpeedIndex;
    private boolean isDefaultLayout;
    int animDuration;
    private ComeFrom comeFrom;
    protected OnEffectListener effectListener;
    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;
    protected int pendingFlag;
    private Handler delayHandler;
    private Runnable stickerPanelRunnable;
    protected boolean destroyed;
    private final List<Sticker> stickerList;
    private TouchOutsideListener dialogTouchListener;
    private OnItemSelectListener itemSelectListener;
    private EffectChangeListener effectChangeListener;
    protected OnPageCloseListener pageCloseListener;
    protected View.OnClickListener menuClickListener;
    private View.OnClickListener bottomClickListener;
    private boolean isZoomRecording;
    private RoundRecordView.RecordCallback roundRecordListener;
    protected OnRecodeListener recordListener;
    private OnConcatVideoListener concatListener;
    @SuppressLint("HandlerLeak")
    protected Handler renderHandler;
    private int lastProgress;
    private Event1Min statEvent;
    private Runnable finishRunnable;
    private IDynamicSoCallback dynamicSoCallback;
    private IDynamicSoCallback soCallback;
    private IDynamicHttpCallback dynamicHttpCallback;

    public RecordVideoFragment() {
        // Output size starts from the default video size until a ratio is chosen.
        int[] defaultSize = VideoSizes.DEFAULT_SIZE;
        videoWidth = defaultSize[0];
        videoHeight = defaultSize[1];
        lastClickTime = 0L;
        lastEditTime = 0L;
        lastCaptureTime = 0L;
        recordState = 0;
        isRecordingActive = false;
        isEmptyStop = false;
        isPausing = false;
        isSdkRecording = false;
        isFlashOn = false;
        recordStartTime = 0L;
        musicTitle = "";
        recordType = 0;
        guideOffset = -250;
        beautyLevel = 0;
        countdownSeconds = 3;
        clipCount = 0;
        leftFilterId = -1;
        rightFilterId = -1;
        dragOffset = 0.0F;
        isDragging = false;
        isFilterSwitching = false;
        countDownTime = 3;
        // The listeners and observers are created once in the constructor, so the same instances
        // can be removed later.
        touchListener = (view, event) -> handleTouch(view, event);
        isMirrored = false;
        nextFragmentTag = "RecordVideoThenPublishFragment";
        editFragmentTag = "RecordPhotoEditPublishFragment";
        hasPhotoPageShown = false;
        isEditPageShown = false;
        isReleased = false;
        photoFilterParam = new PhotoFilterParam();
        restrictStickerGuide = false;
        stickerStartAnim = null;
        faceAttribute = null;
        faceDetectorReady = false;
        stickerObserver = sticker -> onStickerChanged(sticker);
        segmentStartTime = 0L;
        isBeautyOn = false;
        makeupList = new ArrayList<>();
        makeupMap = new HashMap<>();
        isMakeupApplied = false;
        readyObserver = value -> onReadyChanged(value);
        pictureObserver = value -> onPictureChanged(value);
        backgroundObserver = value -> onBackgroundChanged(value);
        cameraFacing = -1;
        // The speed selection starts at index 4.
        defaultSpeedIndex = 4;
        isDefaultLayout = true;
        animDuration = 300;
        comeFrom = null;
        effectListener = new OnEffectListener() {
            // Every failure is reported. Only failures with a code other than -117, and only while
            // recordViewModel exists, count toward the shared retry limit.
            private void handleEffectFailed(int errorCode) {
                StatisticsManager.reportEventResult(200100, null, Integer.toString(errorCode));
                if (recordViewModel != null && errorCode != -117) {
                    effectInitFailCount++;
                    Logger2.Companion logger = Logger2.Companion;
                    logger.info("BaseRecordManage", "Effect init failed code\uff1a" + errorCode + " times:" + effectInitFailCount);
                    // Retries run at most 36 times per process, because effectInitFailCount is
                    // static. With 50,000,000 bytes or less of free storage, no retry is scheduled
                    // and any pending one is cancelled.
                    if (effectInitFailCount <= 36) {
                        if (CommonUtil.SDFreeSize() <= 50000000L) {
                            logger.info("BaseRecordManage",
                                    "Effect init (size<=50M) failed code\uff1a" + errorCode + " times:"
                                    + effectInitFailCount);
                            if (effectRetryRunnable != null) {
                                ThreadUtils.removeTask(effectRetryRunnable);
                            }
                            return;
                        }
                        if (effectRetryRunnable == null) {
                            effectRetryRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    RecordViewModel viewModel = recordViewModel;
                                    if (viewModel != null) {
                                        viewModel.retryInitEffect();
                                    }
                                }
                            };
                        }
                        // Removing before posting keeps at most one retry pending, five seconds
                        // after the latest failure.
                        ThreadUtils.removeTask(effectRetryRunnable);
                        ThreadUtils.postTask(effectRetryRunnable, 5000L);
                    } else if (effectRetryRunnable != null) {
                        ThreadUtils.removeTask(effectRetryRunnable);
                    }
                }
            }

            private void handleEffectSuccess() {
                effectReady = true;
                applyDefaultEffects();
            }

            @Override
            public void onEffectFailed(int errorCode) {
                // SDK callbacks may arrive off the main thread, so handling is moved to the main
                // thread.
                runOnMainThread(() -> handleEffectFailed(errorCode));
            }

            @Override
            public void onEffectSuccess() {
                runOnMainThread(() -> handleEffectSuccess());
            }
        };
        // The no-argument Handler binds to the Looper of the thread running this constructor.
        // Messages therefore run on that thread.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                RecordVideoFragment fragment = RecordVideoFragment.this;
                // Messages that arrive after destroyed is set are dropped, so no view is touched
                // after teardown.
                if (fragment.destroyed) {
                    return;
                }
                int what = message.what;
                // Message 91 arrives on every progress tick. It stops recording once
                // recordedDuration reaches fixTime, but only inside a 300-unit window starting at
                // fixTime. For example, with fixTime 5000, any value from 5000 to 5299 stops
                // recording, 4999 returns, and 5300 or more returns without stopping.
                if (what == 91) {
                    int recorded = fragment.recordedDuration;
                    EffectInfo fixInfo = fragment.fixTimeInfo;
                    if (fixInfo != null && fixInfo.fixTimeList.size() > 0 && fragment.fixTime > 0) {
                        new StringBuilder().append("curFixTime...").append(fragment.fixTime)
                                .append("    curRecordTime....").append(recorded);
                        int target = fragment.fixTime;
                        // the fixed time counts as reached shortly after it, in growing windows
                        if (recorded != target && (recorded <= target || recorded >= target + 10)
                                && (recorded <= target || recorded >= target + 30)
                                && (recorded <= target || recorded >= target + 100)
                                && (recorded <= target || recorded >= target + 200)) {
                            if (recorded <= target) {
                                return;
                            }
                            // Only values at or beyond target+200 get here. This second check caps
                            // the window at target+300.
                            target += 300;
                            if (recorded >= target) {
                                return;
                            }
                        }
                        // Order matters: stop the recorder first, then freeze and redraw the
                        // progress bar, then disable the record button so no new segment starts
                        // after the fixed time.
                        fragment.stopRecording(true);
                        fragment.stopRecordProgress();
                        fragment.refreshProgress();
                        fragment.setRecordButtonEnabled(false);
                        // Stamping lastClickTime here makes the complete button's one-second guard
                        // also cover the moment right after an automatic stop at the fixed time.
                        fragment.lastClickTime = System.currentTimeMillis();
                        fragment.fixTimeInfo.currentTime = recorded;
                        fragment.updateFixTime(recorded);
                    }
                } else if (what == 92) {
                    // The sticker guide runs only in the default layout, before any recording,
                    // when no real sticker is selected and the latest sticker has not already been
                    // guided. In every other default-layout case, the latest sticker is cleared.
                    if (fragment.isDefaultLayout) {
                        Sticker latestSticker = (Sticker) fragment.stickerViewModel.getLatestSticker().getValue();
                        Sticker selectedSticker = (Sticker) fragment.stickerViewModel.getSelectedSticker().getValue();
                        if (fragment.recordedDuration <= 0 && latestSticker != null
                                && (selectedSticker == null || fragment.stickerViewModel.isEmptySticker(selectedSticker))
                                && AppPreferences.getInstance().getLastGuideStickerId() != latestSticker.getId()) {
                            if (fragment.stickerStartAnim != null && fragment.stickerStartAnim.isAnimating()) {
                                // While the sticker start animation runs, the guide is retried
                                // every second instead of overlapping it.
                                sendEmptyMessageDelayed(92, 1000L);
                                return;
                            }
                            // With restrictStickerGuide set, the guide shows only once the record
                            // page has been opened more than once.
                            if (!fragment.restrictStickerGuide || AppPreferences.getInstance().getRecordPageOpenCount() > 1) {
                                fragment.bottomMenuView.startLatestStickerGuildEffect(latestSticker);
                            }
                            return;
                        }
                        fragment.stickerViewModel.clearLatestSticker();
                    }
                } else if (what == 93) {
                    fragment.restartWithTimestamp(0L, true, false);
                } else if (what == 99) {
                    fragment.restartRecording(0L, false, true, false);
                    fragment.onRestartRecord();
                } else if (what == 94) {
                    AfUploadVideoInfo info = fragment.getUploadInfo();
                    if (info == null) {
                        info = fragment.createUploadInfo(true);
                    }
                    List<CameraEffectTypeId> cameraEffects = info.mCameraEffect;
                    if (cameraEffects != null && !cameraEffects.isEmpty()) {
                        // Effects from the camera session are cleared from the upload info before
                        // leaving for the album.
                        info.mCameraEffect.clear();
                    }
                    String source = fragment.recordSetting.mode == 1 ? "photoRecordActivity" : "recordActivity";
                    // Record type 4 opens the image picker with request 2006. Every other type
                    // opens the video and photo picker with 2005.
                    if (fragment.recordType == 4) {
                        SimpleImageSelectActivity.startForResult(fragment, 2006);
                    } else {
                        VideoPhotoActivity.startForResult(fragment, info, source, ComeFrom.UPLOAD_RECORDING_PAGE, 2005);
                    }
                } else if (what == 95) {
                    fragment.refreshLayout();
                } else if (what == 96) {
                    if (fragment.guideImage != null) {
                        fragment.guideImage.setVisibility(View.GONE);
                    }
                } else if (what == 97) {
                    TextView toastView = fragment.toastTextView;
                    if (toastView != null) {
                        toastView.setVisibility(View.GONE);
                    }
                } else if (what == 98) {
                    // arg1 carries the countdown value to display.
                    fragment.showCountDown(message.arg1);
                } else if (what == 100) {
                    fragment.onTimerFinished();
                    fragment.resetPreviewLayout(fragment.previewView);
                    fragment.applyDefaultEffects();
                } else if (what == 101) {
                    fragment.handlePageResume();
                } else if (what == 102) {
                    fragment.enableFaceDetection();
                }
            }
        };
        pendingFlag = 0;
        delayHandler = new Handler();
        stickerPanelRunnable = () -> onStickerPanelTimeout();
        destroyed = false;
        stickerList = new ArrayList<>();
        dialogTouchListener = new TouchOutsideListener() {
            int[] backButtonLocation;

            @Override
            public boolean onTouchOutside(Dialog dialog, int x, int y) {
                // The back button's window position is measured on the first outside touch and
                // then reused for every later touch.
                if (backButtonLocation == null) {
                    int[] location = backButtonLocation = new int[2];
                    RecordVideoFragment.this.backButton.getLocationInWindow(location);
                }
                int[] location = backButtonLocation;
                if (location != null) {
                    boolean insideX = x >= location[0] && x <= location[0] + RecordVideoFragment.this.backButton.getWidth();
                    boolean insideY = y >= location[1] && y <= location[1] + RecordVideoFragment.this.backButton.getHeight();
                    // A touch on the back button leaves the dialog open and returns, so the back
                    // button keeps its own handling.
                    if (insideX && insideY) {
                        return false;
                    }
                    View menuIcon = null;
                    RecordVideoFragment fragment = RecordVideoFragment.this;
                    RecordRightMenuView rightMenu = fragment.rightMenuView;
                    if (rightMenu != null) {
                        // Photo mode checks the speed icon and video mode checks the beauty icon.
                        if (fragment.isPhotoMode) {
                            menuIcon = rightMenu.speedIconView;
                        } else {
                            menuIcon = rightMenu.beautyView;
                        }
                    }
                    // The x test reuses the back button's horizontal span. A tap only counts as
                    // landing on the selected menu icon if the icon shares that column and the tap
                    // is within its height.
                    if (menuIcon != null && menuIcon.isSelected() && insideX) {
                        int[] iconLocation = new int[2];
                        menuIcon.getLocationInWindow(iconLocation);
                        if (y >= iconLocation[1] && y <= iconLocation[1] + menuIcon.getHeight()) {
                            RecordVideoFragment.this.dismissedOnMenuIcon = true;
                        }
                    }
                }
                // Every other outside touch dismisses the dialog. The method always returns false.
                dialog.dismiss();
                return false;
            }
        };
        itemSelectListener = index -> onItemSelected(index);
        effectChangeListener = new EffectChangeListener() {
            private void onBeautyConfigLoaded(int code, int type, Object result) {
                // The loader's result arguments are not used. The config is reapplied, then the
                // saved beauty config is cleared to an empty string.
                applyBeautyConfig(true);
                AppPreferences.getInstance().setBeautyConfig("");
            }

            @Override
            public void onEffectValueChange(EffectInfo info, float value) {
                if (info == null) {
                    return;
                }
                // Slider changes only affect the Beauty and MAKEUPS pages. Every other page
                // ignores them.
                switch (info.page) {
                    case Beauty:
                        applyBeauty(info, false);
                        break;
                    case MAKEUPS:
                        applyMakeup(info, true, true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onEffectChange(EffectInfo info) {
                Log.e("BaseRecordManage", "====== onEffectChange ");
                EffectBean bean = new EffectBean();
                int effectId = info.effectId;
                // Effect ids of 0 or less are left unset on the bean.
                if (effectId > 0) {
                    bean.setId(effectId);
                }
                if (!TextUtils.isEmpty(info.getPath())) {
                    bean.setPath(info.getPath());
                    new StringBuilder().append("effect path ").append(info.getPath()).append(";effect id").append(info.effectId);
                }
                UIEditorPage page = info.page;
                if (page == null) {
                    return;
                }
                switch (page) {
                    case RECORD_MENU:
                        {
                            // Record menu indexes: 0 flash, 1 fixed time, 2 trim, 3 countdown, 4
                            // grid, 5 shadow, 6 speed. Any other index does nothing.
                            int selected = editorPageValues.getSelected(UIEditorPage.RECORD_MENU);
                            if (selected == 0) {
                                // Only flash values 1 and 0 change the flash. Any other value
                                // leaves it as it is.
                                int flash = recordSetting.flash;
                                if (flash == 1) {
                                    setFlash(FlashType.ON);
                                    StatisticsManager.reportEventValue(100194, "1");
                                    break;
                                }
                                if (flash == 0) {
                                    setFlash(FlashType.OFF);
                                    StatisticsManager.reportEventValue(100194, "0");
                                }
                                break;
                            }
                            if (selected == 2) {
                                StatisticsManager.reportEvent(100195);
                                hideAllRecordViews(false, false);
                                editorController.showPage(getPageFragmentManager(), UIEditorPage.RECORD_MENU_TRIM);
                                MoreMenuSetting setting = moreMenuSetting;
                                if (setting != null) {
                                    editorController.applyMenuSetting(setting);
                                }
                                break;
                            }
                            if (selected == 3) {
                                onCountdownMenuClick();
                                break;
                            }
                            if (selected == 1) {
                                StatisticsManager.reportEvent(100026);
                                hideAllRecordViews(false, false);
                                // The time-fix page is given the current recorded duration so it
                                // opens at the current position.
                                EffectInfo fixInfo = fixTimeInfo;
                                fixInfo.currentTime = recordedDuration;
                                editorController.setFixTimeInfo(fixInfo);
                                editorController.showPage(getPageFragmentManager(), UIEditorPage.TIME_FIX);
                                MoreMenuSetting setting = moreMenuSetting;
                                if (setting != null) {
                                    editorController.applyMenuSetting(setting);
                                }
                                break;
                            }
                            if (selected == 5) {
                                StatisticsManager.reportEventValue(100198, moreMenuSetting.shadow == 1 ? "1" : "0");
                                if (moreMenuSetting.shadow == 1) {
                                    RecordMenuNotifier.Companion.getInstance().setShadowEnabled(true);
                                    break;
                                }
                                RecordMenuNotifier.Companion.getInstance().setShadowEnabled(false);
                                break;
                            }
                            if (selected == 4) {
                                StatisticsManager.reportEventValue(100197, recordSetting.grid == 1 ? "1" : "0");
                                toggleGrid(recordSetting.grid == 1);
                                break;
                            }
                            if (selected == 6) {
                                StatisticsManager.reportEvent(100193);
                                hideAllRecordViews(false, false);
                                editorController.showPage(getPageFragmentManager(), UIEditorPage.RECORD_MENU_SPEED);
                                MoreMenuSetting setting = moreMenuSetting;
                                if (setting != null) {
                                    editorController.applyMenuSetting(setting);
                                }
                            }
                            break;
                        }
                    case RECORD_MENU_TRIM:
                        // Any nonzero trim value enables trim. The icon is swapped only in the
                        // non-default layout, with values other than 1, 2 and 3 falling back to
                        // the default icon.
                        if (moreMenuSetting.trim != 0) {
                            RecordMenuNotifier.Companion.getInstance().setTrimEnabled(true);
                        } else {
                            RecordMenuNotifier.Companion.getInstance().setTrimEnabled(false);
                        }
                        if (!isDefaultLayout) {
                            int trim = moreMenuSetting.trim;
                            if (trim == 1) {
                                rightMenuView.filterIconView.setImageResource(2131231164);
                                break;
                            }
                            if (trim == 2) {
                                rightMenuView.filterIconView.setImageResource(2131231165);
                                break;
                            }
                            if (trim == 3) {
                                rightMenuView.filterIconView.setImageResource(2131231163);
                                break;
                            }
                            rightMenuView.filterIconView.setImageResource(2131231162);
                        }
                        break;
                    case RECORD_MENU_SPEED:
                        {
                            int speed = editorPageValues.getSelected(UIEditorPage.RECORD_MENU_SPEED);
                            // Speed index 0 is ignored, so no update or listener call happens for
                            // it.
                            if (speed > 0) {
                                updateSpeedViews();
                                if (speedChangeListener != null) {
                                    speedChangeListener.onSpeedChanged(speed);
                                }
                            }
                            break;
                        }
                    case RECORD_MENU_RATIO:
                        {
                            if (ratioContainer != null) {
                                // The ratio can change only in video mode before anything is
                                // recorded. Otherwise a toast is shown.
                                if (!isPhotoMode && recordedDuration <= 0) {
                                    if (currentRatio != moreMenuSetting.ratio) {
                                        // ratio changes are spaced at least one second apart
                                        long remaining = 1000L - (SystemClock.elapsedRealtime() - lastRatioChangeTime);
                                        long delay = remaining < 0L ? 0L : remaining;
                                        mainHandler.removeCallbacks(ratioChangeRunnable);
                                        ratioChangeRunnable = () -> notifyRatioChanged();
                                        mainHandler.postDelayed(ratioChangeRunnable, delay);
                                    }
                                    break;
                                }
                                ToastUtils2.getInstance().show(getLifecycle(), getContextSafe(), 2131886261);
                            }
                            break;
                        }
                    case FILTER_EFFECT:
                        applyFilterEffect(info);
                        break;
                    case TIME_FIX:
                        {
                            EffectInfo fixInfo = fixTimeInfo;
                            if (fixInfo != null && fixInfo.fixTimeList != null) {
                                updateFixTime(recordedDuration);
                                bottomMenuView.setFixTimeList(fixTimeInfo.fixTimeList);
                                bottomMenuView.setProgress(recordedDuration);
                            }
                            break;
                        }
                    case Beauty:
                        {
                            DynamicSoManager.Companion companion = DynamicSoManager.Companion;
                            // If the dynamic library is not loaded and this beauty type needs it,
                            // action 2 is queued, preview pauses, download timing starts, and the
                            // download dialog is shown. The return skips every beauty change
                            // below.
                            if (!companion.getInstance().isLoadSo() && UIEditorPage.Beauty == info.page
                                    && !isBeautyTypeSupported(info.beautyType)) {
                                pendingSoAction = new Pair<>(2, null);
                                pauseForDownload();
                                downloadStartTime = SystemClock.elapsedRealtime();
                                companion.getInstance()
                                        .showDownloadDialog(getActivityContext(), createDynamicSoCallback());
                                return;
                            }
                            // beautySwitch values: 0 applies the slider value, 1 and 2 turn beauty
                            // on and off and persist the config as JSON, 3 reloads the beauty
                            // config, and any other value is ignored.
                            int beautySwitch = info.beautySwitch;
                            if (beautySwitch != 0) {
                                if (beautySwitch != 1 && beautySwitch != 2) {
                                    if (beautySwitch != 3) {
                                        break;
                                    }
                                    ShootConfig.Companion.getInstance()
                                            .loadBeautyConfig(1, (code, type, result) -> onBeautyConfigLoaded(code, type, result));
                                    break;
                                }
                                // Without a cameraDisplay, switching on or off is ignored and
                                // nothing is persisted.
                                if (cameraDisplay != null) {
                                    isBeautyOn = beautySwitch == 1;
                                    beautyConfig.isBeautyOn = isBeautyOn;
                                    AppPreferences.getInstance().setBeautyConfig(JsonUtils.toJson(beautyConfig));
                                    // Turning on reapplies the whole stored config. Turning off
                                    // only disables the face beauty filter.
                                    if (info.beautySwitch == 1) {
                                        applyBeautyConfig(false);
                                        onBeautyChanged();
                                        break;
                                    }
                                    cameraDisplay.enableBeautyFace(isBeautyOn);
                                }
                                break;
                            }
                            applyBeauty(info, true);
                            onBeautyChanged();
                            break;
                        }
                    case MAKEUPS:
                        {
                            // makeupEffectInfo is created once and then overwritten from each
                            // incoming info. It always holds the latest makeup state, tagged as
                            // the MAKEUPS page.
                            if (makeupEffectInfo == null) {
                                makeupEffectInfo = new EffectInfo();
                                makeupEffectInfo.page = UIEditorPage.MAKEUPS;
                            }
                            makeupEffectInfo.copyFrom(info);
                            // makeupSwitch follows the same values as beautySwitch: 0 applies, 1
                            // and 2 toggle all makeup, 3 resets, and other values are ignored.
                            int makeupSwitch = info.makeupSwitch;
                            if (makeupSwitch != 0) {
                                if (makeupSwitch != 1 && makeupSwitch != 2) {
                                    if (makeupSwitch != 3) {
                                        break;
                                    }
                                    resetMakeup();
                                    break;
                                }
                                CameraDisplay display = cameraDisplay;
                                if (display != null) {
                                    display.setMakeupStatus(makeupEffectInfo.makeupSwitch == 1);
                                    applyMakeup(makeupEffectInfo, info.makeupSwitch == 1, false);
                                    if (editorController != null && makeupEffectInfo != null) {
                                        // The on or off state is copied into the single makeup and
                                        // every makeup in the map, so the editor panel shows the
                                        // same switch for all of them.
                                        if (makeupEffectInfo.makeup != null) {
                                            makeupEffectInfo.makeup.isAllOpen = info.makeupSwitch == 1;
                                        }
                                        if (makeupEffectInfo.makeupMap != null) {
                                            for (Map.Entry<Integer, Makeups> entry : makeupEffectInfo.makeupMap.entrySet()) {
                                                if (entry.getValue() != null) {
                                                    entry.getValue().isAllOpen = info.makeupSwitch == 1;
                                                }
                                            }
                                        }
                                        editorController.updateMakeupInfo(makeupEffectInfo);
                                    }
                                }
                                break;
                            }
                            applyMakeup(makeupEffectInfo, true, false);
                            break;
                        }
                    default:
                        break;
                }
            }

            private void notifyRatioChanged() {
                RecordMenuNotifier.Companion.getInstance().onRatioChanged();
            }
        };
        pageCloseListener = new OnPageCloseListener() {
            @Override
            public void onPageClose(int type) {
                // Closing with type 2 leaves the record views as they are.
                if (type == 2) {
                    return;
                }
                // The bottom menu is not restored while a countdown is on screen.
                if (countDownTimer == null || countdownTextView.getVisibility() != View.VISIBLE) {
                    bottomMenuView.setVisibility(View.VISIBLE);
                }
                if (!bottomMenuView.isStickerViewShowing()) {
                    showRecordViews(true, false);
                    // Type 1 also hides the beauty guide animation and shows the beauty guide
                    // without its flag.
                    if (type == 1) {
                        rightMenuView.hideBeautyGuideAnim();
                        showBeautyGuide(false);
                    }
                }
            }
        };
        menuClickListener = new ThrottledClickListener(getLifecycle()) {
            @Override
            public void onThrottledClick(View view) {
                RecordVideoFragment fragment = RecordVideoFragment.this;
                // Tapping anything except back closes the filter and speed menus, unless the tap
                // is on that same menu's own entry.
                if (view != fragment.backButton) {
                    if (view != fragment.rightMenuView.filterView) {
                        fragment.hideFilterMenu(false);
                    }
                    if (view != fragment.rightMenuView.speedRootView) {
                        fragment.hideSpeedMenu(false);
                        fragment.updateTimeTabVisibility();
                    }
                }
                if (view == fragment.backButton) {
                    fragment.onBackClick();
                } else {
                    RecordRightMenuView rightMenu = fragment.rightMenuView;
                    if (view == rightMenu.filterView) {
                        // In the default layout the filter slot opens stickers and the speed slot
                        // opens the speed menu. Otherwise they open the filter and speed panels.
                        if (fragment.isDefaultLayout) {
                            fragment.onStickerEntryClick(view);
                        } else {
                            fragment.onFilterClick(view);
                        }
                    } else if (view != rightMenu.beautyView && view != rightMenu.mBeautyGuideView) {
                        if (view == rightMenu.speedRootView) {
                            if (fragment.isDefaultLayout) {
                                fragment.onSpeedClick(view);
                            } else {
                                fragment.onSpeedPanelClick(view);
                            }
                        } else if (view == rightMenu.moreView) {
                            fragment.openMoreMenu(view);
                        } else if (view.getTag() == "dyso") {
                            Context context = fragment.getContextSafe();
                            Context dialogContext = context == null ? fragment.getActivityContext() : context;
                            DynamicSoManager.Companion.getInstance()
                                    .showDownloadDialogFromProgress(dialogContext, fragment.createDynamicSoCallback());
                        }
                    } else if (fragment.isDefaultLayout) {
                        fragment.onBeautyClick(view);
                    } else {
                        fragment.onBeautyPanelClick(view);
                    }
                }
            }
        };
        // Bottom menu clicks are throttled to one per 500 ms.
        bottomClickListener = new ThrottledClickListener(getLifecycle(), 500) {
            @Override
            public void onThrottledClick(View view) {
                RecordVideoFragment fragment = RecordVideoFragment.this;
                fragment.hideFilterMenu(false);
                RecordBottomMenuView bottomMenu = fragment.bottomMenuView;
                if (view == bottomMenu.mRecordAlbumView) {
                    // The album opens only while its layout is hidden and nothing is recorded, 250
                    // ms later through message 94.
                    if (fragment.albumLayout.getVisibility() != View.VISIBLE) {
                        if (fragment.recordedDuration <= 0) {
                            fragment.mainHandler.sendEmptyMessageDelayed(94, 250L);
                            StatisticsManager.reportEventWithProvider(100249, null, "", fragment.createPvProvider());
                        }
                    }
                } else if (view == bottomMenu.mDuetImageView) {
                    bottomMenu.hidePasterGuideRecorder();
                    fragment.bottomMenuView.setVisibility(View.INVISIBLE);
                    fragment.prepareDuet();
                    fragment.startDuet();
                } else if (view == bottomMenu.mDeleteIv) {
                    fragment.deleteLastSegment();
                } else if (view == bottomMenu.completeBtn) {
                    long now = System.currentTimeMillis();
                    // Below the minimum duration, only a toast is shown and nothing else happens.
                    if (fragment.recordedDuration < fragment.getMinRecordDuration()) {
                        Toast toast = Toast.makeText(fragment.getContextSafe(), 2131887681, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // This starts the timing that the concat success callback ends.
                    NatureLogger.begin("take_photo_success");
                    new StringBuilder().append("click complete  recordStopped ").append(fragment.isRecordingActive);
                    new StringBuilder().append("elapse time ").append(now - fragment.lastClickTime);
                    // Taps within 1000 ms of the last click or automatic stop skip combining, but
                    // the duet view and side preview are still hidden below.
                    if (now - fragment.lastClickTime > 1000L) {
                        fragment.lastClickTime = now;
                        // An active recording is stopped and released before the clips are
                        // combined. The segment duration is reported only when it is positive.
                        if (fragment.isRecordingActive) {
                            fragment.stopRecording(fragment.isPhotoMode);
                            fragment.releaseRecorder();
                            if (fragment.recordedDuration > fragment.segmentStartTime) {
                                fragment.reportSegmentDuration(fragment.recordedDuration - fragment.segmentStartTime);
                            }
                        }
                        fragment.cameraDisplay.doCombineVideo();
                        if (!AppPreferences.getInstance().isMaskingEffectViewShown()) {
                            AppPreferences.getInstance().markMaskingTakeComplete();
                        }
                    }
                    fragment.bottomMenuView.hideDuetView();
                    ImageView sidePreview = fragment.sidePreviewView;
                    if (sidePreview != null) {
                        sidePreview.setVisibility(View.INVISIBLE);
                    }
                } else if (view != bottomMenu.mStickerBtn && view != bottomMenu.mStickerGuideLav) {
                    RecordSelStickerView recordSelStickerView = bottomMenu.recordSelStickerView;
                    if (recordSelStickerView != null && view == recordSelStickerView.mCloseIv) {
                        // The panel timeout is cancelled before closing, so it cannot change the
                        // panel state afterwards.
                        fragment.mainHandler.removeCallbacks(fragment.stickerPanelRunnable);
                        fragment.setStickerPanelState(2);
                        fragment.onStickerPanelClosed();
                    } else if (view == bottomMenu.mMakeUpImageView) {
                        fragment.onMakeupButtonClick(view.isSelected());
                    } else if (view == bottomMenu.mStickerPackUpView) {
                        fragment.mainHandler.removeCallbacks(fragment.stickerPanelRunnable);
                        fragment.setStickerPanelState(2);
                        fragment.onStickerPanelCollapse();
                    }
                } else if (fragment.isDefaultLayout) {
                    fragment.onStickerClick();
                } else {
                    fragment.onStickerEntryClick(view);
                }
            }
        };
        isZoomRecording = false;
        roundRecordListener = new RoundRecordView.RecordCallback() {
            @Override
            public boolean onStartRecord(boolean singleClick) {
                Logger2.Companion.info("BaseRecordManage", "onStart isSDKRecording:" + isSdkRecording);
                if (isSdkRecording) {
                    return false;
                }
                // isZoomRecording lets the zoom event be reported at most once per recording
                // start.
                isZoomRecording = true;
                return onClickRecord(singleClick);
            }

            @Override
            public void onTakePhoto() {
                // A photo is refused until effects are initialized, or while the selected sticker
                // is still downloading with no path, except for ids -1003 and -1002.
                if (!isEffectInitialized()) {
                    Logger2.Companion.info("BaseRecordManage", "onClicktakePhoto isInit:false");
                    return;
                }
                StickerViewModel viewModel = stickerViewModel;
                Sticker sticker;
                if (viewModel == null) {
                    sticker = null;
                } else {
                    sticker = (Sticker) viewModel.getSelectedSticker().getValue();
                }
                if (sticker != null && sticker.getDownStatus() == 2 && TextUtils.isEmpty(sticker.getPath())
                        && sticker.getId() != -1003 && sticker.getId() != -1002) {
                    Logger2.Companion.info("BaseRecordManage", "onClicktakePhoto sticker loading");
                    return;
                }
                // With countdown on, the capture is left to the countdown.
                if (useCountdown) {
                    startCountDown();
                } else {
                    capturePhoto(true, true);
                }
            }

            @Override
            public void handleZoom(boolean isStartZoom) {
                CameraDisplay display = cameraDisplay;
                if (display != null) {
                    display.handleZoom(isStartZoom);
                }
                if (isStartZoom && isZoomRecording) {
                    isZoomRecording = false;
                    StatisticsManager.reportEvent(100201);
                }
            }

            @Override
            public boolean onPause() {
                // Pause only acts while the SDK is recording, and returns false otherwise.
                if (!isSdkRecording) {
                    return false;
                }
                isZoomRecording = false;
                return onClickRecord(true);
            }

            @Override
            public void handleZoom(float zoom) {
                CameraDisplay display = cameraDisplay;
                if (display != null) {
                    try {
                        // A NullPointerException thrown by the SDK during zoom is swallowed.
                        display.handleZoom(zoom);
                    } catch (NullPointerException ignored) {}
                }
            }
        };
        recordListener = new OnRecodeListener() {
            private void afterRecordFailed() {
                isSdkRecording = false;
                if (isRecordingActive) {
                    // After a failure, isEmptyStop is forced false both before and after
                    // handleRecordStop, so a failed segment is never treated as an empty stop.
                    isEmptyStop = false;
                    handleRecordStop();
                    isEmptyStop = false;
                }
                RecordBottomMenuView menuView = bottomMenuView;
                if (menuView != null) {
                    menuView.stopRecord();
                }
                recordViewModel.markRecordStopped();
                recordViewModel.updateMediaInfo(cameraDisplay.getMediaInfo(), currentSticker);
                Logger2.Companion.error("CAMERA_SDK", ", method:onFailedRecord:flag:");
            }

            private void updateProgress(float progress) {
                RecordVideoFragment fragment = RecordVideoFragment.this;
                // progress is divided by 1000 to get recordedDuration, then clamped to
                // maxDuration. For example, progress 4,500,000 gives 4500, and with maxDuration
                // 3000 it is stored as 3000.
                int duration = fragment.recordedDuration = (int) (progress / 1000.0F);
                int max = fragment.maxDuration;
                if (duration > max) {
                    fragment.recordedDuration = max;
                }
                // The complete button appears once 3000 is reached. This is independent of
                // getMinRecordDuration, which the complete click checks separately.
                if (fragment.recordedDuration >= 3000) {
                    fragment.bottomMenuView.showComplete();
                    fragment.bottomMenuView.setCompleteAlpha(1.0F);
                }
                fragment.recordViewModel.updateRecordProgress(fragment.recordedDuration);
                fragment.bottomMenuView.setProgress(fragment.recordedDuration);
                // Every progress update also runs the fixed-time check in message 91. That check
                // must stay cheap.
                fragment.mainHandler.sendEmptyMessage(91);
            }

            private void afterRecordStopped(long duration) {
                isSdkRecording = false;
                if (isRecordingActive) {
                    // An empty stop is flagged only in video mode with a duration of 0 or less. It
                    // is reset right after handleRecordStop, so the flag is only visible during
                    // that call.
                    isEmptyStop = !isPhotoMode && duration <= 0L;
                    handleRecordStop();
                    isEmptyStop = false;
                }
                RecordBottomMenuView menuView = bottomMenuView;
                if (menuView != null) {
                    menuView.stopRecord();
                }
                recordViewModel.markRecordStopped();
                recordViewModel.updateMediaInfo(cameraDisplay.getMediaInfo(), currentSticker);
            }

            @Override
            public void onFailedRecord() {
                ViewGroup menuView = bottomMenuView;
                if (menuView == null) {
                    return;
                }
                // Failure handling runs 500 ms later on the bottom menu's message queue. If the
                // bottom menu is already gone, the failure is dropped entirely.
                menuView.postDelayed(() -> afterRecordFailed(), 500L);
            }

            @Override
            public void onStartRecord() {
                // segmentStartTime is taken on the SDK callback thread before the main thread
                // marks isSdkRecording. The complete button subtracts it from recordedDuration to
                // report the current segment's length.
                segmentStartTime = recordedDuration;
                // isSdkRecording is set only on the main thread. The recording start listener
                // reads it there to refuse a double start.
                runOnMainThread(() -> markSdkRecording());
            }

            private void afterSegmentDeleted() {
                onSegmentDeleted();
            }

            private void markSdkRecording() {
                isSdkRecording = true;
            }

            @Override
            public void addProgressSegment(float progress) {}

            @Override
            public void deleteProgressSegment() {
                runOnMainThread(() -> afterSegmentDeleted());
            }

            @Override
            public void onProgress(float progress) {
                runOnMainThread(() -> updateProgress(progress));
            }

            @Override
            public void onStopRecord(long duration) {
                runOnMainThread(() -> afterRecordStopped(duration));
            }
        };
        concatListener = new OnConcatVideoListener() {
            @Override
            public void onSuccess(List<String> list) {
                // This ends the timing started when the complete button was tapped.
                NatureLogger.end("take_photo_success");
                runOnMainThread(() -> handleConcatSuccess());
            }

            private void handleConcatSuccess() {
                onConcatFinished(cameraDisplay.getMediaInfo());
            }

            @Override
            public void onFailed(int errorCode) {}

            @Override
            public void onProgress(int progress) {}

            @Override
            public void onStartConcat() {}
        };
        renderHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Render results come as message codes. Messages that arrive after destroyed is
                // set are dropped.
                super.handleMessage(message);
                RecordVideoFragment fragment = RecordVideoFragment.this;
                if (fragment.destroyed) {
                    return;
                }
                Bundle data = message.getData();
                switch (message.what) {
                    case 0:
                        Logger2.Companion.debug("BaseRecordManage", "set filter result---->" + message.obj);
                        break;
                    case 1:
                        {
                            boolean booleanValue = (Boolean) message.obj;
                            Logger2.Companion.debug("BaseRecordManage", "update filter intensity---->" + booleanValue);
                            break;
                        }
                    case 2:
                        {
                            // message.obj is an Integer sticker result, and 0 means success. It is
                            // cast twice, so a non-Integer object would throw here.
                            boolean success = ((Integer) message.obj).intValue() == 0;
                            Sticker sticker = (Sticker) fragment.stickerViewModel.getSelectedSticker().getValue();
                            Logger2.Companion.debug("BaseRecordManage",
                                    "set sticker result---->" + fragment.currentSticker + "   value\uff1a" + sticker);
                            fragment.onStickerResult(success, sticker, (Integer) message.obj);
                            fragment.postLayoutReset();
                            fragment.stickerTipTextView.setText("");
                            // Pending layout and toast-hide messages are cancelled before deciding
                            // again. A non-empty toast then stays visible for 3000 ms.
                            fragment.mainHandler.removeMessages(95);
                            fragment.mainHandler.removeMessages(97);
                            if (TextUtils.isEmpty(fragment.toastTextView.getText())) {
                                fragment.toastTextView.setText("");
                                fragment.toastTextView.setVisibility(View.GONE);
                            } else {
                                fragment.toastTextView.setVisibility(View.VISIBLE);
                                fragment.mainHandler.sendEmptyMessageDelayed(97, 3000L);
                            }
                            if (success) {
                                if (!fragment.isPhotoMode) {
                                    // The sticker is recorded into the video state only in video
                                    // mode. Photo mode skips it.
                                    fragment.recordViewModel.applySticker(fragment.currentSticker);
                                }
                            }
                            if (success && sticker != null) {
                                VsAutoCleanManager.Companion.getInstance().getStickerRecorder()
                                        .recordUse(fragment.getRecordType(), sticker,
                                        (List) fragment.stickerViewModel.getShootStickers().getValue());
                            }
                            break;
                        }
                    case 3:
                        {
                            float floatValue = (Float) message.obj;
                            Logger2.Companion.debug("BaseRecordManage", "set beauty result---->" + floatValue);
                            break;
                        }
                    case 4:
                        {
                            boolean booleanValue = (Boolean) message.obj;
                            Logger2.Companion.debug("BaseRecordManage", "update beauty result---->" + booleanValue);
                            break;
                        }
                    case 5:
                        {
                            Logger2.Companion.debug("BaseRecordManage", "save image ---->");
                            Bitmap bitmap = (Bitmap) message.obj;
                            fragment.onImageSaved(bitmap);
                            break;
                        }
                    case 6:
                        {
                            boolean showSticker = (Boolean) message.obj;
                            fragment.onStickerPageChanged(showSticker);
                            fragment.updateStickerTips(showSticker);
                            // The content view is toggled only when showFilterHint is set. It is
                            // not shown again after the photo page has been displayed.
                            if (fragment.showFilterHint) {
                                if (showSticker) {
                                    fragment.contentView.setVisibility(View.INVISIBLE);
                                    break;
                                }
                                if (!fragment.hasPhotoPageShown) {
                                    fragment.contentView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        }
                    case 8:
                        {
                            int initResult = (Integer) message.obj;
                            Logger2.Companion.debug("BaseRecordManage", "init effect sdk result---->" + initResult);
                            fragment.effectInitResult = initResult;
                            // An init result of 0 enables face detection 800 ms later through
                            // message 102. Any other result is only stored in effectInitResult.
                            if (initResult == 0) {
                                fragment.mainHandler.sendEmptyMessageDelayed(102, 800L);
                            }
                            break;
                        }
                    case 9:
                        {
                            Logger2.Companion.debug("BaseRecordManage", "bitmap ---->");
                            Bitmap bitmap = (Bitmap) message.obj;
                            int requestCode = data.getInt("requestCode");
                            ImageView photoView = fragment.capturedPhotoView;
                            if (photoView != null) {
                                // Ratio 1 fills and crops the captured photo. Any other ratio fits
                                // the whole image inside the view.
                                photoView.setScaleType(fragment.currentRatio == 1 ? ImageView.ScaleType.CENTER_CROP
                                        : ImageView.ScaleType.FIT_CENTER);
                                fragment.capturedPhotoView.setImageBitmap(bitmap);
                                fragment.capturedPhotoView.setVisibility(View.VISIBLE);
                                fragment.capturedPhotoView.setAlpha(1.0F);
                            }
                            // requestCode is read as bit flags. Bit 1 takes priority, so with
                            // requestCode 3 only the photo-captured path runs. Bit 2 applies the
                            // preview ratio only when bit 1 is clear.
                            if ((requestCode & 1) == 1) {
                                fragment.refreshStickerState();
                                fragment.onPhotoCaptured();
                                break;
                            }
                            if ((requestCode & 2) == 2) {
                                if (!NetworkUtils2.isNetworkAvailable(fragment.getActivityContext())) {
                                    fragment.setStickerPanelState(0);
                                }
                                fragment.setPreviewRatio(moreMenuSetting.ratio, true);
                            }
                            break;
                        }
                    case 11:
                    case 12:
                        {
                            MakeupViewModel viewModel = fragment.makeupViewModel;
                            if (viewModel != null) {
                                Object obj = message.obj;
                                // Only a Pair of two Integers is forwarded to the makeup view
                                // model. Any other payload for messages 11 and 12 is ignored.
                                if (obj instanceof Pair) {
                                    Object first = ((Pair) obj).first;
                                    Object second = ((Pair) obj).second;
                                    if (first instanceof Integer && second instanceof Integer) {
                                        viewModel.reportResult((Integer) first, (Integer) second);
                                    }
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        };
        // lastProgress starts at -1, unlike the other counters, which start at 0.
        lastProgress = -1;
        statEvent = null;
        finishRunnable = () -> onFinishTimeout();
        dynamicSoCallback = null;
        soCallback = null;
        dynamicHttpCallback = null;
    }
}
