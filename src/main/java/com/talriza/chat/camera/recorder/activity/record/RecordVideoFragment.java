package com.talriza.chat.camera.recorder.activity.record;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galviza.effect.dynamicso.IDynamicHttpCallback;
import com.galviza.effect.dynamicso.IDynamicSoCallback;
import com.galviza.lannetro.camera.core.PictureCallback;
import com.galviza.lannetro.camera.listener.OnConcatVideoListener;
import com.galviza.lannetro.camera.listener.OnRecodeListener;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.recorder.activity.record.photo.PhotoFilterParam;
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.FaceAttributeImpl;
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.StickerStartAnimImpl;
import com.talriza.chat.camera.recorder.activity.record.widget.CameraGridView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordSelStickerView;
import com.talriza.chat.camera.recorder.activity.record.widget.RoundRecordView;
import com.talriza.chat.camera.recorder.activity.record.widget.StickerIconView;
import com.talriza.chat.camera.recorder.activity.record.widget.TipLayout;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.filter.protocol.FilterViewModel;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterDialogHelper;
import com.talriza.chat.camera.widget.IndexedItemListener;
import com.talriza.chat.camera.widget.PositionListener;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.TickingCountDownTimer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import effect.EffectItem;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;
import androidx.lifecycle.Observer;
import com.aliyun.common.utils.CommonUtil;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.lannetro.camera.core.CameraDisplay;
import com.talriza.chat.camera.recorder.activity.album.SimpleImageSelectActivity;
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.camera.widget.SpeedChangeListener;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.utils.AppPreferences;
import java.util.ArrayList;
import java.util.HashMap;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;
import app.ratio.VideoSizes;
import app.dialog.TouchOutsideListener;
import app.editor2.EditorPageValues;
import app.editor2.EffectChangeListener;
import app.editor2.EffectInfo;
import app.editor2.EffectManager2;
import json.JsonUtils;
import logging.Logger2;
import app.makeup.MakeupViewModel;
import app.sticker4.StickerViewModel;
import app.clip2.ClipViewModel;
import android.graphics.Point;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.common.faceunity.FilterEnum;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import app.util2.AndroidUtils;
import android.animation.Animator;
import android.hardware.Camera;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import androidx.fragment.app.FragmentManager;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.activity.record.photo.PhotoFilterFragment;
import com.talriza.chat.main.tab.MainTabActivity;
import app.editor3.QuickyPostFragment;
import app.view2.ViewSlideAnimations;
import login3.OneTimeEvent;
import app.base.page.ComeFromTracker;
import android.view.animation.AnimationUtils;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordAlbumView;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;
import app.animation.AnimatorController;
import app.animation.AnimationCallback;
import effect.license.LicenseLiveStore;
import java.io.File;
import java.io.IOException;
import com.talriza.chat.main.tab.MainTabFragment;
import com.talriza.chat.net.rx.RxRequestErr;
import java.io.Serializable;
import app.dialog4.DownloadProgressHolder;
import app.dialog4.LoadingDialog;
import testing.MonkeyDetector;
import android.content.Intent;
import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;
import com.aliyun.common.utils.MySystemParams;
import com.google.common.collect.Lists;
import com.galviza.effect.dynamicso.BezierEvaluator;
import com.galviza.lannetro.effect.type.EffectType;
import com.galviza.lannetro.effect.type.MakeupType;
import com.talriza.chat.camera.recorder.config.shoot.CameraPara;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfigSdkBean;
import com.talriza.chat.camera.recorder.config.shoot.SizeBean;
import java.util.Iterator;
import android.view.MotionEvent;
import com.talriza.chat.dynamicso.DynamicSoHttp;
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager;
import com.talriza.chat.utils.TimingLog;
import app.base.page.PageViewConfig;
import app.permission.PermissionBannerHelper;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import com.blankj.utilcode.util.SizeUtils;
import com.galviza.lannetro.media.model.SpeedMode;
import app.item.BeautyItem;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;
import com.snail.sdk.player.core.config.PlayerConfig;
import com.galviza.lannetro.effect.face.FaceAttribute;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import java.util.concurrent.atomic.AtomicBoolean;
import app.util2.FileUtils2;
import logging.Logger;
import android.app.Activity;
import android.view.LayoutInflater;
import com.galviza.lannetro.camera.contract.StickerType;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.camera.recorder.activity.record.info.RecordParamInfo;
import anim.StickerAnimCallback;
import permission.PermissionUtils2;
import app.norvolin.ShareConfig;
import android.content.pm.PackageManager;
import com.galviza.lannetro.camera.contract.CameraType;
import com.galviza.lannetro.camera.core.CameraBuilder;
import com.galviza.lannetro.camera.core.CameraDisplayImpl;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSettingC;
import java.lang.ref.WeakReference;
import app.sticker6.StickerEditor;
import effect.EffectHelper;
import android.view.animation.TranslateAnimation;
import androidx.core.content.ContextCompat;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.talriza.chat.utils.CommonUtils;
import permission.PermissionUtils2;
import android.content.res.Resources;
import android.view.animation.ScaleAnimation;
import com.talriza.chat.camera.recorder.common.model.BeautyLevel;
import com.talriza.chat.camera.recorder.config.shoot.BeautyPara;
import app.util2.NetworkUtils2;
import app.editor2.ItemSelectFilter;
import app.editor2.ResetListener;
import logging.Logger2;
import java.util.Collections;
import android.animation.AnimatorSet;
import com.aliyun.common.utils.DensityUtil;
import com.bumptech.glide.Glide;
import com.galviza.lannetro.camera.model.PreviewMode;
import com.talriza.chat.camera.music.MusicListActivity;
import com.talriza.chat.camera.recorder.activity.record.photo.manager.PhotoEditControllerManager;
import com.talriza.chat.camera.widget.ProgressListener;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import lifecycle.ActivityHelper;
import record.RecordConfig;
import record.RecordProgressHelper;
import androidx.fragment.app.Fragment;
import com.galviza.lannetro.camera.camera.CameraListener;
import com.talriza.chat.camera.common.nature.NatureReporter;
import com.talriza.chat.camera.recorder.common.MusicProgressUtils;
import com.talriza.chat.utils.BackgroundMusicPlayer;

/**
 * Implements MediaPlayer.OnCompletionListener, so it gets a callback when a player it is
 * registered on finishes playback.
 *
 * Recording screen logic: it resets beauty defaults, keeps makeup and filter selections, blends
 * filters on horizontal swipes and saves captured photos before opening the edit page.
 *
 * Recording screen fragment that wires the sticker, filter and makeup view models to the record UI
 * and drives the animated sticker tip bar.
 *
 * Record screen fragment. It builds the camera preview views, switches the menus between idle,
 * recording and stopped states, handles the back-key order and sends effect and upload statistics.
 *
 * Recording screen that drives the camera display, recording, stickers, makeups, music and effect
 * panels. All teardown goes through onDestroy, which also calls releaseRecorder.
 *
 * Recording screen. A camera-tab listener picks photo, 15 s or 60 s video. The class also handles
 * tap-to-focus, swipe gestures on the preview, the sticker author bar and the exit confirmation.
 */
public class RecordVideoFragment extends BaseRecordActivity implements MediaPlayer.OnCompletionListener {
    protected static int sRequestCode;
    /**
     * Static, so every instance shares this one setting. Changing it in one place affects all
     * later screens in the process.
     */
    public static MoreMenuSetting moreMenuSetting;
    /**
     * Static and volatile, so there is one value for every instance of this class. A write from
     * any thread is seen by the next read on any other thread without locking. It also outlives a
     * single instance, so a new screen may start with the value the last one left.
     */
    public static volatile int sRecordState;
    /**
     * A static cache shared by all instances. Whatever it holds stays reachable after the instance
     * that stored it is gone.
     */
    private static Pair<Integer, Object> cachedPair = null;
    protected ValueAnimator progressAnimator;
    public boolean autoFocusEnabled;
    private int previewTopMargin;
    public RecordBottomMenuView bottomMenuView;
    private ViewGroup bottomContainer;
    public View recordPanelView;
    public int cameraPosition;
    private ImageView captureFlashView;
    ValueAnimator marginAnimator;
    public ImageView stickerTipIcon;
    private int lastFilterId;

    private TextView completeView;
    ValueAnimator heightAnimator;
    public View effectView;
    private TipLayout tipLayout;
    protected long lastCaptureTime;
    protected TextView countdownTextView;

    private View bottomBarView;
    private Runnable delayedStickerRunnable;
    protected TextView tipTextView;
    public boolean isBgReverse;

    protected TextView toastTextView;
    protected boolean destroyed;
    public int lastOrientation;
    protected String musicPath;

    protected boolean released;
    protected AfUploadVideoInfo uploadVideoInfo;
    protected RelativeLayout albumLayout;
    protected AfUploadVideoInfo draftUploadInfo;
    protected View previewView;

    protected String stickerMusicId;
    private View focusView;
    protected String cameraFrom;
    private TextView hintTextView;
    protected String pasterId;
    protected boolean hasMusic = false;
    private FrameLayout previewContainer;
    private RecordSelStickerView.OnVisibilityChangeListener onVisibilityChangeListener;
    protected String stickerTrackId;
    private IndexedItemListener filterClickListener;
    protected int recordType;

    private PositionListener progressListener;
    private EffectItem currentEffectItem;
    /**
     * LinkedHashMap keeps keys in insertion order. Iterating it yields makeups in the order they
     * were first put, and re-putting an existing key does not move it.
     */
    private LinkedHashMap<Integer, Makeups> selectedMakeups;
    protected StickerIconView stickerIconView;
    private Runnable effectRetryRunnable;
    private boolean effectInitialized;
    private io.reactivex.rxjava3.disposables.Disposable auditDisposable;
    protected int guideType;
    protected ImageView guideImage;

    private PictureCallback pictureCallback;
    protected Context context;
    private List<Bitmap> bitmapList;
    protected String musicId;
    protected CameraGridView gridView;
    protected GLSurfaceView surfaceView;
    protected String musicTitle;
    private boolean isCompleteShown;

    protected View cameraContainer;
    protected String musicCoverUrl;
    public View effectLayerView;
    private ImageView previewImageView;
    protected String videoPath;
    private FrameLayout focusViewParent;
    private PasterDialogHelper pasterDialogHelper;
    protected ImageView closeButton;
    protected int musicDuration;
    protected FrameLayout containerLayout;
    private boolean isDownloadPending;
    protected ViewStub countdownStub;
    protected int musicStartTime;
    protected ImageView bottomImageView;
    protected int cropMode;
    protected View countdownView;
    protected List<HashTagInfo> hashTagList;
    private ImageView fullScreenToggle;
    private boolean skipStickerTip;
    public ImageView backButton;
    protected TickingCountDownTimer countDownTimer;

    private AlphaAnimation blinkAnimation;
    private boolean isTouchLocked;
    protected TextView countdownText;
    protected TickingCountDownTimer recordTimer;

    private int effectInitResult;
    protected ImageView lastCaptureImage;
    private View bottomPanelView;
    private boolean stickerTipShown;
    protected ImageView hintImageView;
    protected int stickerId;
    private View filterOverlayView;
    private boolean hasVideoStats;
    public RecordRightMenuView rightMenuView;
    protected List<CameraEffectTypeId> effectTypeIds;
    private ViewStub focusViewStub;
    private long lastMusicTime;
    protected ObjectAnimator rightMenuHideAnimator;
    protected TextView stickerTipText;
    private int filterDirection;
    private boolean isDefaultSpeed;
    protected ObjectAnimator rightMenuShowAnimator;
    private FilterViewModel filterViewModel;
    protected ObjectAnimator fadeOutAnimator;

    protected String cameraFromPopular;
    /**
     * SparseArray maps int keys without boxing. get() returns null for a key that was never put.
     */
    private SparseArray<EffectItem> effectItemMap;
    protected ObjectAnimator fadeInAnimator;
    public int selectedTab;
    private List<Integer> selectedFilterIds;
    protected ValueAnimator scaleAnimator;
    public int selectedType;
    private List<String> pathList;
    /**
     * These volatile flags give cross-thread visibility only. A check followed by a separate set
     * is not atomic, so two threads can both pass the same check before either one writes.
     */
    private volatile boolean isActive = false;
    /**
     * True only in video mode after resume. Pause clears it.
     */
    private volatile boolean isCameraOpenPending = false;
    /**
     * These flags start false explicitly. The fields without initializers also start at false, 0
     * or null by Java default.
     */
    public boolean isCapturing = false;

    /**
     * Volatile because recorder callbacks may read or flip it off the main thread. It is set
     * before onRecordStart so a second tap sees the new state.
     */
    protected volatile boolean isRecording;
    protected boolean isFlashOn = false;
    private int recordMarginLeft;
    private int recordMarginRight;
    protected long elapsedTime;
    protected long segmentStartTime;
    protected long recordStartTime;

    protected int recordState;
    /**
     * Volatile like the camera flags above. A change made from a callback thread is seen by the
     * main thread, but read-then-write sequences still need their own ordering.
     */
    protected volatile boolean isPaused;
    protected boolean needRestart;
    protected volatile boolean isStopping;
    protected volatile boolean isConcatenating;
    protected boolean completeHasLook;
    protected long lastEditTime;

    protected String musicFilePath;
    protected int cameraFacing;
    protected int cameraMode;
    protected int cameraLifecycle;
    protected int itemWidth;
    /**
     * Left and right map keys last sent to the display; −1 in both means no pair has been applied.
     */
    private int leftFilterId;
    private int rightFilterId;
    private int currentFilterId;
    /**
     * Swipe offset summed since the last filter change; reset to 0 whenever a filter change
     * finishes.
     */
    private float dragOffset;
    private boolean isEditPageShown;
    private boolean needsRestart;
    private int pendingState;
    private View.OnTouchListener touchListener;

    protected boolean isCapturingPhoto = false;
    private String editFragmentTag;
    private String nextFragmentTag;
    private boolean pendingReset;
    protected boolean isAutoStop;
    /**
     * Volatile because camera callbacks and UI code read it from different threads; it is set only
     * once, on the first open.
     */
    private volatile boolean cameraOpen;
    private PhotoFilterParam photoFilterParam;
    private boolean hasPhotoPageShown;
    private StickerStartAnimImpl stickerStartAnim;
    private FaceAttributeImpl faceAttribute;
    private boolean lastCanSwitchState;
    /**
     * Final, so it must be assigned exactly once during construction. The same observer instance
     * is used for the whole life of the object.
     */
    private final Observer<Sticker> stickerObserver;
    private long lastSingleClickTime;

    private boolean isMirrored;
    protected List<Makeups> makeupList;
    protected Map<Integer, List<Makeups>> makeupMap;
    private boolean pendingDownload;
    private int lastState;
    /**
     * A boxed Integer, so unlike the int fields it can hold null. Unboxing it while null throws a
     * NullPointerException.
     */
    private Integer pendingRatio;
    protected volatile boolean isPausing;
     int recordCounter;
    private ComeFrom comeFrom;
    protected OnEffectListener effectListener;
    /**
     * The suppression only hides the lint warning. A Handler subclass declared inside this class
     * keeps a reference to the instance for as long as its queued messages or runnables remain.
     */
    @SuppressLint("HandlerLeak")
    protected
    Handler mainHandler;
    protected int pendingFlag;
    private Handler delayHandler;
    private Runnable pendingRatioRunnable;
    protected boolean hasRecorded;
    /**
     * Final fixes only the reference. The list contents can still be added to and cleared.
     */
    private final List<Sticker> stickerList;
    protected View.OnClickListener menuClickListener;
    private View.OnClickListener bottomClickListener;
    private boolean hasEffect;
    private RoundRecordView.RecordCallback roundRecordListener;
    protected OnRecodeListener recodeListener;
    private OnConcatVideoListener concatListener;
    /**
     * Same as mainHandler: posted work that is never removed keeps this instance reachable after
     * it is torn down.
     */
    @SuppressLint("HandlerLeak")
    protected Handler renderHandler;
    private int downloadState;
    private Event1Min event1Min;
    private Runnable statsRunnable;

    private IDynamicSoCallback dynamicSoCallback;
    private IDynamicSoCallback effectSoCallback;

    private IDynamicHttpCallback dynamicHttpCallback;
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
    private long lastRatioChangeTime;
    private Runnable ratioChangeRunnable;
    protected TextView stickerTipTextView;
    protected boolean pendingResume;
    protected View contentView;
    private boolean dismissedOnMenuIcon;
    protected StickerViewModel stickerViewModel;
    private SpeedChangeListener speedChangeListener;
    protected MakeupViewModel makeupViewModel;
    private EffectInfo makeupEffectInfo;
    protected EditorPageValues editorPageValues;
    protected EffectManager2 editorController;
    protected FrameLayout ratioContainer;
    protected ViewStub stickerViewStub;
    protected int currentFilterType;
    protected ImageView capturedPhotoView;
    protected EffectInfo fixTimeInfo = new EffectInfo();
    protected ImageView sidePreviewView;
    protected int fixTime;

    private long downloadStartTime;
    protected ObjectAnimator fadeAnimator;
    private int currentRatio;
    protected ValueAnimator zoomAnimator;
    private volatile boolean isInitialized = false;
    protected boolean useCountdown = false;
    protected boolean showFilterHint = false;

    private int videoWidth;
    private int videoHeight;
    protected long lastClickTime;
    protected volatile boolean isRecordingActive;
    protected boolean isEmptyStop;
    protected volatile boolean isSdkRecording;
    protected int guideOffset;
    protected int countdownSeconds;
    private int clipCount;
    private boolean isDragging;
    private boolean isFilterSwitching;
    private int countDownTime;
    private volatile boolean isReleased;
    private boolean restrictStickerGuide;
    private boolean faceDetectorReady;
    private boolean isBeautyOn;
    private boolean isMakeupApplied;
    private final Observer<Boolean> readyObserver;
    private final Observer<Boolean> pictureObserver;
    private final Observer<Boolean> backgroundObserver;

    private Integer defaultSpeedIndex;
    private boolean isDefaultLayout;

    int animDuration;
    private Runnable stickerPanelRunnable;


    private TouchOutsideListener dialogTouchListener;
    private EffectChangeListener effectChangeListener;

    protected boolean isZoomRecording;
    protected OnRecodeListener recordListener;
    private int lastProgress;

    private Event1Min statEvent;
    private Runnable finishRunnable;
    private IDynamicSoCallback soCallback;

    public RecordVideoFragment() {
        // Output size starts from the default video size until a ratio is chosen.
        int[] defaultSize = VideoSizes.size544x960;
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
        touchListener = (view, event) -> handleTouchDown(view, event);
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
        stickerObserver = sticker -> onStickerUpdated(sticker);
        segmentStartTime = 0L;
        isBeautyOn = false;
        makeupList = new ArrayList<>();
        makeupMap = new HashMap<>();
        isMakeupApplied = false;
        readyObserver = value -> onReadyChanged(value);
        pictureObserver = value -> onRePictureFetch(value);
        backgroundObserver = value -> onBackgroundChanged(value);
        // The effect licence streams (LicenseLiveStore: valid, pending, trial): any change re-reads the
        // licence state that decides the sticker (default) layout, as markLazyInitDone does.
        cameraStateData = value -> onLicenseStateChanged();
        effectStateData = value -> onLicenseStateChanged();
        liveObserverB = value -> onLicenseStateChanged();
        cameraFacing = -1;
        // The speed selection starts at index 4.
        defaultSpeedIndex = 4;
        isDefaultLayout = true;
        animDuration = 300;
        comeFrom = null;
        effectListener = new OnEffectListener() {
            // Every failure is reported. Only failures with a code other than -117, and only while
            // viewModel exists, count toward the shared retry limit.
            private void handleEffectFailed(int errorCode) {
                StatisticsManager.reportSimpleItem(200100, null, Integer.toString(errorCode));
                if (viewModel != null && errorCode != -117) {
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
                                delayHandler.removeCallbacks(effectRetryRunnable);
                            }
                            return;
                        }
                        if (effectRetryRunnable == null) {
                            effectRetryRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    ClipViewModel viewModel = RecordVideoFragment.this.viewModel;
                                    if (viewModel != null) {
                                        viewModel.prepareEffects();
                                    }
                                }
                            };
                        }
                        // Removing before posting keeps at most one retry pending, five seconds
                        // after the latest failure.
                        delayHandler.removeCallbacks(effectRetryRunnable);
                        delayHandler.postDelayed(effectRetryRunnable, 5000L);
                    } else if (effectRetryRunnable != null) {
                        delayHandler.removeCallbacks(effectRetryRunnable);
                    }
                }
            }

            private void handleEffectSuccess() {
                effectInitialized = true;
                // the effect SDK's init is done: isCancelled is the flag read as isSdkInitFinish
                isCancelled = true;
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
                    if (fixInfo != null && fixInfo.selectedMusicIds.size() > 0 && fragment.curFixTime > 0) {
                        new StringBuilder().append("curFixTime...").append(fragment.curFixTime)
                                .append("    curRecordTime....").append(recorded);
                        int target = fragment.curFixTime;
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
                        fragment.stopRecording();
                        fragment.stopRecordProgress();
                        fragment.refreshProgress();
                        fragment.setRecordButtonEnabled(false);
                        // Stamping lastClickTime here makes the complete button's one-second guard
                        // also cover the moment right after an automatic stop at the fixed time.
                        fragment.lastClickTime = System.currentTimeMillis();
                        fragment.fixTimeInfo.level = recorded;
                        fragment.updateFixTime(recorded);
                    }
                } else if (what == 92) {
                    // The sticker guide runs only in the default layout, before any recording,
                    // when no real sticker is selected and the latest sticker has not already been
                    // guided. In every other default-layout case, the latest sticker is cleared.
                    if (fragment.isDefaultLayout) {
                        Sticker latestSticker = fragment.stickerViewModel.getDefaultSticker().getValue();
                        Sticker selectedSticker = fragment.stickerViewModel.getSelectedSticker().getValue();
                        if (fragment.recordedDuration <= 0 && latestSticker != null
                                && (selectedSticker == null || fragment.stickerViewModel.isPlaceholder(selectedSticker))
                                && AppPreferences.getInstance().getLastGuideStickerId() != latestSticker.getId()) {
                            if (fragment.stickerStartAnim != null && fragment.stickerStartAnim.isStarted()) {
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
                        fragment.stickerViewModel.clearDefaultSticker();
                    }
                } else if (what == 93) {
                    fragment.restartRecordingFrom(0L, true, false);
                } else if (what == 99) {
                    fragment.animateOverlayAndMenu(0L, false, true, false);
                    fragment.onRestartRecord();
                } else if (what == 94) {
                    AfUploadVideoInfo info = fragment.getUploadInfo();
                    if (info == null) {
                        info = fragment.getUploadVideoInfo(true);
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
                        SimpleImageSelectActivity.start(fragment, 2006);
                    } else {
                        VideoPhotoActivity.startForResult(fragment, info, source, ComeFrom.UPLOAD_RECORDING_PAGE, 2005);
                    }
                } else if (what == MSG_STICKER_APPLY) {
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
                    // arg1 carries the status text (a string resource) that dispatchRecordStatus
                    // deferred.
                    fragment.handleRecordStatus(message.arg1);
                } else if (what == 100) {
                    fragment.onTimerFinished();
                    fragment.resetPreviewLayout(fragment.previewView);
                    fragment.applyDefaultEffects();
                } else if (what == 101) {
                    fragment.onResumeRecord();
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
        itemSelectFilter = index -> onItemSelected(index);
        effectChangeListener = new EffectChangeListener() {
            private void onBeautyConfigLoaded(int code, int type, Object result) {
                // The loader's result arguments are not used. The config is reapplied, then the
                // saved beauty config is cleared to an empty string.
                applyBeautyConfig(true);
                AppPreferences.getInstance().setBeautyConfig("");
            }

            @Override
            public void onEffectValueChanged(EffectInfo info, float value) {
                if (info == null) {
                    return;
                }
                // Slider changes only affect the Beauty and MAKEUPS pages. Every other page
                // ignores them.
                switch (info.page) {
                    case Beauty:
                        applyBeautyParams(info, false);
                        break;
                    case MAKEUPS:
                        applyMakeupSelection(info, true, true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onEffectSelected(EffectInfo info) {
                Log.e("BaseRecordManage", "====== onEffectChange ");
                EffectBean bean = new EffectBean();
                int effectId = info.id;
                // Effect ids of 0 or less are left unset on the bean.
                if (effectId > 0) {
                    bean.setId(effectId);
                }
                if (!TextUtils.isEmpty(info.getPath())) {
                    bean.setPath(info.getPath());
                    new StringBuilder().append("effect path ").append(info.getPath()).append(";effect id").append(info.id);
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
                            int selected = editorPageValues.getValue(UIEditorPage.RECORD_MENU);
                            if (selected == 0) {
                                // Only flash values 1 and 0 change the flash. Any other value
                                // leaves it as it is.
                                int flash = recordSetting.flash;
                                if (flash == 1) {
                                    setFlashMode(FlashType.ON);
                                    StatisticsManager.reportItemType(100194, "1");
                                    break;
                                }
                                if (flash == 0) {
                                    setFlashMode(FlashType.OFF);
                                    StatisticsManager.reportItemType(100194, "0");
                                }
                                break;
                            }
                            if (selected == 2) {
                                StatisticsManager.reportEvent(100195);
                                hideAllRecordViews(false, false);
                                editorController.showPageNoTag(getChildFragmentManager(), UIEditorPage.RECORD_MENU_TRIM);
                                MoreMenuSetting setting = moreMenuSetting;
                                if (setting != null) {
                                    editorController.applyMoreMenuSetting(setting);
                                }
                                break;
                            }
                            if (selected == 3) {
                                startCountDown();
                                break;
                            }
                            if (selected == 1) {
                                StatisticsManager.reportEvent(100026);
                                hideAllRecordViews(false, false);
                                // The time-fix page is given the current recorded duration so it
                                // opens at the current position.
                                EffectInfo fixInfo = fixTimeInfo;
                                fixInfo.level = recordedDuration;
                                editorController.setEffectInfo(fixInfo);
                                editorController.showPageNoTag(getChildFragmentManager(), UIEditorPage.TIME_FIX);
                                MoreMenuSetting setting = moreMenuSetting;
                                if (setting != null) {
                                    editorController.applyMoreMenuSetting(setting);
                                }
                                break;
                            }
                            if (selected == 5) {
                                StatisticsManager.reportItemType(100198, moreMenuSetting.shadow == 1 ? "1" : "0");
                                if (moreMenuSetting.shadow == 1) {
                                    enableSavePictureOnStop(true);
                                    break;
                                }
                                enableSavePictureOnStop(false);
                                break;
                            }
                            if (selected == 4) {
                                StatisticsManager.reportItemType(100197, recordSetting.grid == 1 ? "1" : "0");
                                setGridVisible(recordSetting.grid == 1);
                                break;
                            }
                            if (selected == 6) {
                                StatisticsManager.reportEvent(100193);
                                hideAllRecordViews(false, false);
                                editorController.showPageNoTag(getChildFragmentManager(), UIEditorPage.RECORD_MENU_SPEED);
                                MoreMenuSetting setting = moreMenuSetting;
                                if (setting != null) {
                                    editorController.applyMoreMenuSetting(setting);
                                }
                            }
                            break;
                        }
                    case RECORD_MENU_TRIM:
                        // Any nonzero trim value enables trim. The icon is swapped only in the
                        // non-default layout, with values other than 1, 2 and 3 falling back to
                        // the default icon.
                        if (moreMenuSetting.trim != 0) {
                            useCountdown = true;
                        } else {
                            useCountdown = false;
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
                            int speed = editorPageValues.getValue(UIEditorPage.RECORD_MENU_SPEED);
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
                                ToastUtils2.getInstance().show(getLifecycle(), getContext(), getString(2131886261));
                            }
                            break;
                        }
                    case FILTER_EFFECT:
                        applyEffectInfo(info);
                        break;
                    case TIME_FIX:
                        {
                            EffectInfo fixInfo = fixTimeInfo;
                            if (fixInfo != null && fixInfo.selectedMusicIds != null) {
                                updateFixTime(recordedDuration);
                                bottomMenuView.setFixTimeList(fixTimeInfo.selectedMusicIds);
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
                                    && info.filterParams != null && !isBeautyTypeSupported(info.filterParams.getType())) {
                                pendingSoAction = new Pair<>(2, null);
                                pauseForDownload();
                                downloadStartTime = SystemClock.elapsedRealtime();
                                companion.getInstance()
                                        .showDownloadDialog(getActivity(), createDynamicSoCallback());
                                return;
                            }
                            // beautySwitch values: 0 applies the slider value, 1 and 2 turn beauty
                            // on and off and persist the config as JSON, 3 reloads the beauty
                            // config, and any other value is ignored.
                            int beautySwitch = info.startTime;
                            if (beautySwitch != 0) {
                                if (beautySwitch != 1 && beautySwitch != 2) {
                                    if (beautySwitch != 3) {
                                        break;
                                    }
                                    ShootConfig.Companion.getInstance()
                                            .requestConfig(1, (code, type, result) -> onBeautyConfigLoaded(code, type, result));
                                    break;
                                }
                                // Without a cameraDisplay, switching on or off is ignored and
                                // nothing is persisted.
                                if (cameraDisplay != null) {
                                    isBeautyOn = beautySwitch == 1;
                                    beautyLevel.isBeautyOn = isBeautyOn;
                                    AppPreferences.getInstance().setBeautyConfig(JsonUtils.toJson(beautyLevel));
                                    // Turning on reapplies the whole stored config. Turning off
                                    // only disables the face beauty filter.
                                    if (info.startTime == 1) {
                                        applyBeautyConfig(false);
                                        onBeautyChanged();
                                        break;
                                    }
                                    cameraDisplay.enableBeautyFace(isBeautyOn);
                                }
                                break;
                            }
                            applyBeautyParams(info, true);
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
                                    applyMakeupSelection(makeupEffectInfo, info.makeupSwitch == 1, false);
                                    if (editorController != null && makeupEffectInfo != null) {
                                        // The on or off state is copied into the single makeup and
                                        // every makeup in the map, so the editor panel shows the
                                        // same switch for all of them.
                                        if (makeupEffectInfo.makeups != null) {
                                            makeupEffectInfo.makeups.isAllOpen = info.makeupSwitch == 1;
                                        }
                                        if (makeupEffectInfo.makeupsMap != null) {
                                            for (Map.Entry<Integer, Makeups> entry : makeupEffectInfo.makeupsMap.entrySet()) {
                                                if (entry.getValue() != null) {
                                                    entry.getValue().isAllOpen = info.makeupSwitch == 1;
                                                }
                                            }
                                        }
                                        editorController.setEffectInfo(makeupEffectInfo);
                                    }
                                }
                                break;
                            }
                            applyMakeupSelection(makeupEffectInfo, true, false);
                            break;
                        }
                    default:
                        break;
                }
            }

            private void notifyRatioChanged() {
                setPreviewRatio(moreMenuSetting.ratio, true);
            }
        };
        resetListener = new ResetListener() {
            @Override
            public void onReset(int type) {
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
                    fragment.onBackPressed();
                } else {
                    RecordRightMenuView rightMenu = fragment.rightMenuView;
                    if (view == rightMenu.filterView) {
                        // In the default layout the filter slot opens stickers and the speed slot
                        // opens the speed menu. Otherwise they open the filter and speed panels.
                        if (fragment.isDefaultLayout) {
                            fragment.openStickerPanel();
                        } else {
                            fragment.onFilterToggle(view);
                        }
                    } else if (view != rightMenu.beautyView && view != rightMenu.mBeautyGuideView) {
                        if (view == rightMenu.speedRootView) {
                            if (fragment.isDefaultLayout) {
                                fragment.onSpeedClick(view);
                            } else {
                                fragment.onSpeedClick(view);
                            }
                        } else if (view == rightMenu.moreView) {
                            fragment.openMoreMenu(view);
                        } else if (view.getTag() == "dyso") {
                            Context context = fragment.getContext();
                            Context dialogContext = context == null ? fragment.getActivity() : context;
                            DynamicSoManager.Companion.getInstance()
                                    .showDownloadDialogFromProgress(dialogContext, fragment.createDynamicSoCallback());
                        }
                    } else if (fragment.isDefaultLayout) {
                        fragment.openBeautyMenu();
                    } else {
                        fragment.openBeautyMenu();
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
                            StatisticsManager.reportWithPlayer(100249, null, "", fragment.createPvProvider());
                        }
                    }
                } else if (view == bottomMenu.mDuetImageView) {
                    bottomMenu.hidePasterGuideRecorder();
                    fragment.bottomMenuView.setVisibility(View.INVISIBLE);
                    fragment.prepareDuet();
                    fragment.onDuetTypeClick();
                } else if (view == bottomMenu.mDeleteIv) {
                    fragment.showDeleteConfirm();
                } else if (view == bottomMenu.completeBtn) {
                    long now = System.currentTimeMillis();
                    // Below the minimum duration, only a toast is shown and nothing else happens.
                    if (fragment.recordedDuration < fragment.getDefaultDuration()) {
                        Toast toast = Toast.makeText(fragment.getContext(), 2131887681, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // This starts the timing that the concat success callback ends.
                    NatureReporter.begin("take_photo_success");
                    new StringBuilder().append("click complete  recordStopped ").append(fragment.isRecordingActive);
                    new StringBuilder().append("elapse time ").append(now - fragment.lastClickTime);
                    // Taps within 1000 ms of the last click or automatic stop skip combining, but
                    // the duet view and side preview are still hidden below.
                    if (now - fragment.lastClickTime > 1000L) {
                        fragment.lastClickTime = now;
                        // An active recording is stopped and released before the clips are
                        // combined. The segment duration is reported only when it is positive.
                        if (fragment.isRecordingActive) {
                            fragment.stopRecording();
                            fragment.releaseRecorder();
                            if (fragment.recordedDuration > fragment.segmentStartTime) {
                                fragment.onRecordTick(fragment.recordedDuration - fragment.segmentStartTime);
                            }
                        }
                        fragment.combineVideo();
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
                        fragment.onStickerPanelClosed();
                    }
                } else if (fragment.isDefaultLayout) {
                    fragment.onCaptureClicked();
                } else {
                    fragment.openStickerPanel();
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
                    sticker = viewModel.getSelectedSticker().getValue();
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
                    // updateStopUi, so a failed segment is never treated as an empty stop.
                    isEmptyStop = false;
                    updateStopUi(true);
                    isEmptyStop = false;
                }
                RecordBottomMenuView menuView = bottomMenuView;
                if (menuView != null) {
                    menuView.stopRecord();
                }
                viewModel.pauseMusic();
                viewModel.appendClip(cameraDisplay.getMediaInfo(), currentSticker);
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
                fragment.viewModel.setRecordDuration(fragment.recordedDuration);
                fragment.bottomMenuView.setProgress(fragment.recordedDuration);
                // Every progress update also runs the fixed-time check in message 91. That check
                // must stay cheap.
                fragment.mainHandler.sendEmptyMessage(91);
            }

            private void afterRecordStopped(long duration) {
                isSdkRecording = false;
                if (isRecordingActive) {
                    // An empty stop is flagged only in video mode with a duration of 0 or less. It
                    // is reset right after updateStopUi, so the flag is only visible during
                    // that call.
                    isEmptyStop = !isPhotoMode && duration <= 0L;
                    updateStopUi(true);
                    isEmptyStop = false;
                }
                RecordBottomMenuView menuView = bottomMenuView;
                if (menuView != null) {
                    menuView.stopRecord();
                }
                viewModel.pauseMusic();
                viewModel.appendClip(cameraDisplay.getMediaInfo(), currentSticker);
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
                NatureReporter.end("take_photo_success");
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
                            boolean intensityResult = (Boolean) message.obj;
                            Logger2.Companion.debug("BaseRecordManage", "update filter intensity---->" + intensityResult);
                            break;
                        }
                    case 2:
                        {
                            // message.obj is an Integer sticker result, and 0 means success. It is
                            // cast twice, so a non-Integer object would throw here.
                            boolean success = ((Integer) message.obj).intValue() == 0;
                            Sticker sticker = fragment.stickerViewModel.getSelectedSticker().getValue();
                            Logger2.Companion.debug("BaseRecordManage",
                                    "set sticker result---->" + fragment.currentSticker + "   value\uff1a" + sticker);
                            fragment.onStickerResult(success, sticker, (Integer) message.obj);
                            fragment.postLayoutReset();
                            fragment.stickerTipTextView.setText("");
                            // Pending layout and toast-hide messages are cancelled before deciding
                            // again. A non-empty toast then stays visible for 3000 ms.
                            fragment.mainHandler.removeMessages(MSG_STICKER_APPLY);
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
                                    fragment.viewModel.selectSticker(fragment.currentSticker);
                                }
                            }
                            if (success && sticker != null) {
                                VsAutoCleanManager.Companion.getInstance().getResource()
                                        .onStickerPreviewAdded(fragment.getRecordType2(), sticker,
                                        (List) fragment.stickerViewModel.getShootStickers().getValue());
                            }
                            break;
                        }
                    case 3:
                        {
                            float beautyStatus = (Float) message.obj;
                            Logger2.Companion.debug("BaseRecordManage", "set beauty result---->" + beautyStatus);
                            break;
                        }
                    case 4:
                        {
                            boolean beautyResult = (Boolean) message.obj;
                            Logger2.Companion.debug("BaseRecordManage", "update beauty result---->" + beautyResult);
                            break;
                        }
                    case 5:
                        {
                            Logger2.Companion.debug("BaseRecordManage", "save image ---->");
                            Bitmap bitmap = (Bitmap) message.obj;
                            fragment.onShadowBitmap(bitmap);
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
                                if (!NetworkUtils2.isNetworkAvailable(fragment.getActivity())) {
                                    fragment.setStickerPanelState(0);
                                }
                                fragment.setPreviewRatio(moreMenuSetting.ratio, true);
                            }
                            break;
                        }
                    case 11:
                    case 12:
                        {
                            MakeupViewModel viewModel = fragment.effectManager;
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
    public int effectId;
    protected int activeItemType;
    protected String pasterString;
    protected ViewStub stubView;
    protected ImageView lastFrameView;

    private Event1Min stEvent;
    protected ImageView animatedImageView;
    private boolean hasBeautyHint;
    private View flyView;
    private int curLeftId;

    private int curRightId;
    private float percentage;
    private boolean lastFilterType;
    private int lastStickerId;
    private long downloadClickTime;
    protected String videoId;
    protected EditorPageValues editorPasterHelper;
    protected String recordParam;
    protected String recordExtra;
    protected long recordTime;

    /**
     * cachedPair is static, so a pending value is shared by every instance. A second value that is
     * not a Pair, or that has mismatched element types, leaves stickerId and pasterString
     * unchanged, but downloadSticker still runs.
     */
    private void applyPendingEffect() {
        if (cachedPair == null) {
            return;
        }
        if (cachedPair.second instanceof Pair) {
            Pair pair = (Pair) cachedPair.second;
            if (pair.first instanceof Integer) {
                stickerId = (Integer) pair.first;
            }
            if (pair.second instanceof String) {
                pasterString = (String) pair.second;
            }
        }
        downloadSticker();
    }

    /**
     * When cachedPair.second is not an Integer, effectId keeps its old value and the download
     * check still runs.
     */
    private void applyPendingIndex() {
        if (cachedPair == null) {
            return;
        }
        if (cachedPair.second instanceof Integer) {
            effectId = (Integer) cachedPair.second;
        }
        downloadEffectIfNeeded();
    }

    private void commitLastEvent(boolean isSimultaneous, String duration, Sticker subSticker) {
        Event1Min event1Min = StatisticsManager.getInstance().createEventForType(100056);
        event1Min.video_id = videoId;
        event1Min.item_id = String.valueOf(activeItemType);
        event1Min.item_type = isSimultaneous ? "1" : "0";
        event1Min.extra_2 = duration;

        if (subSticker != null) {
            event1Min.extra_1 = "" + subSticker.id;
            event1Min.rec_id = subSticker.rec_id;
            event1Min.alg = subSticker.alg;
            event1Min.activity_id = subSticker.logRecId;
            event1Min.duet_id = subSticker.logAlg;
        }

        StatisticsManager.getInstance().sendOrQueue(event1Min, true);
    }

    /**
     * For the reverse path, the event is held in stEvent rather than sent, and a sticker whose id
     * equals lastStickerId is skipped so that repeated selection yields one event. The other path
     * sends at once and resets lastStickerId to -1, so the same sticker can be reported again
     * afterwards.
     */
    private void reportStickerUsage(boolean isReverse, Sticker subSticker, int isVideoEquipment) {
        // Placeholder stickers return before anything else, so their cost time is not reset
        // either.
        if (stickerViewModel != null && stickerViewModel.isPlaceholder(subSticker)) {
            return;
        }
        if (isReverse && subSticker != null) {
            if (lastStickerId == subSticker.id) {
                return;
            }

            lastStickerId = subSticker.id;
            Event1Min event1Min = StatisticsManager.getInstance().createEventWithPlayerDetail(100172, createPvProvider());
            event1Min.item_type = "0";
            event1Min.item_id = subSticker.id + "";
            event1Min.rec_id = subSticker.rec_id;
            event1Min.alg = subSticker.alg;
            if (selectedTab == subSticker.id && uploadVideoInfo != null) {
                event1Min.activity_id = uploadVideoInfo.logRecId;
                event1Min.duet_id = uploadVideoInfo.logAlg;
            }
            event1Min.extra_2 = subSticker.getLogParentStickerId();
            event1Min.timeInMs = SystemClock.elapsedRealtime();
            event1Min.delay_time = subSticker.getCostTime();
            stEvent = event1Min;
        } else if (subSticker != null) {
            Event1Min event1Min = StatisticsManager.getInstance().createEventWithPlayerDetail(100172, createPvProvider());
            event1Min.item_type = "4";
            event1Min.item_id = subSticker.id + "";
            event1Min.extra_1 = isVideoEquipment + "";
            event1Min.delay_time = subSticker.getCostTime();
            event1Min.rec_id = subSticker.rec_id;
            event1Min.alg = subSticker.alg;
            if (selectedTab == subSticker.id && uploadVideoInfo != null) {
                event1Min.activity_id = uploadVideoInfo.logRecId;
                event1Min.duet_id = uploadVideoInfo.logAlg;
            }
            event1Min.extra_2 = subSticker.getLogParentStickerId();

            StatisticsManager.getInstance().sendOrQueue(event1Min, false);
            lastStickerId = -1;
        } else {
            lastStickerId = -1;
        }
        // Cost time is cleared after either path, so the next delay_time counts from zero.
        if (subSticker != null) {
            subSticker.setCostTime(0);
            if (stickerViewModel != null) {
                stickerViewModel.updateStickerUseTime(subSticker, 0);
            }
        }
    }

    /**
     * Posts message 92 to mainHandler two seconds ahead and preloads the sticker. The single
     * sticker is wrapped in a list because preDownloadStickers takes a list, and null does
     * nothing.
     */
    private void preDownloadSticker(Sticker subSticker) {
        if (subSticker != null) {
            mainHandler.sendEmptyMessageDelayed(92, 2 * 1000);
            List<Sticker> stickerList = new ArrayList<>();
            stickerList.add(subSticker);
            Logger2.INSTANCE.debug("BaseRecordManage", "latest Sticker begin to preDownload id= " + subSticker.id);
            VsAutoCleanManager.Companion.getInstance().getResource().onNewStickerChanged(subSticker);
            stickerViewModel.preDownloadStickers(stickerList);
        }
    }

    /**
     * The animator's values must be Point instances, since the cast has no check.
     */
    private void moveViewToAnimatedPoint(ValueAnimator animation) {
        if (flyView != null) {
            Point animatedValue = (Point) animation.getAnimatedValue();
            flyView.setX(animatedValue.x);
            flyView.setY(animatedValue.y);
        }
    }

    private void clearModeTitleSelection() {
        if (completeView != null && !isPhotoMode) {
            completeView.setSelected(false);
        }
    }

    /**
     * The mode is always stored in recordSetting. The views refresh only when the mode changes,
     * or on every call while the old mode is 1. Mode 1 hides the bottom bar.
     */
    private void switchRecordMode(int mode, int oldMode) {
        recordSetting.mode = mode;
        if (mode != oldMode || oldMode == 1) {
            rightMenuView.switchMode(mode);
            bottomBarView.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
            editorController.setMenuProgress(mode);
            bottomMenuView.setMode(mode);
            if (bottomMenuView.mRecordAlbumView != null) {
                bottomMenuView.mRecordAlbumView.changeMediaPic(VshowApplication.getInstance().getMediaInfo());
            }
        }
    }

    private void cancelPendingAnimations() {
        if (heightAnimator != null) heightAnimator.cancel();
        if (marginAnimator != null) marginAnimator.cancel();
        // Passing null removes every pending callback and message on delayHandler, not only one
        // kind.
        if (delayHandler != null) delayHandler.removeCallbacksAndMessages(null);
        if (animatedImageView != null && animatedImageView.animate() != null) {
            animatedImageView.animate().cancel();
        }
    }

    private void onRecordButtonClick(View v) {
        // Clicks within 2000 ms of downloadClickTime, boundary included, are ignored. The same
        // guard appears in the other click handlers.
        if (SystemClock.elapsedRealtime() - downloadClickTime <= 2 * 1000) {
            return;
        }
        hideGuideIfNeeded();
        onFilterToggle(v);
    }

    private void onPreviewToggleClick(View v) {
        if (SystemClock.elapsedRealtime() - downloadClickTime <= 2 * 1000) {
            return;
        }
        // A pending beauty hint swallows exactly one click and clears itself.
        if (hasBeautyHint) {
            hasBeautyHint = false;
            return;
        }
        refreshStickerState();

        if (closeButton != null) {
            // The close button is toggled only inside these two activities. It is hidden while the
            // clicked view is selected.
            if (getActivity() instanceof RecordVideoActivity ||
                    getActivity() instanceof RecordDuetVideoActivity) {
                closeButton.setVisibility(v.isSelected() ? View.INVISIBLE : View.VISIBLE);
            }
        }
        refreshMenuState();
    }

    private void onCaptureModeClick(View v) {
        if (SystemClock.elapsedRealtime() - downloadClickTime <= 2 * 1000) {
            return;
        }
        openEffectPanel(v.isSelected());
    }

    private void toggleFlash(View v) {
        // flash flips between 0 and 1. Any other value shows a toast and returns with nothing else
        // changed.
        if (recordSetting.flash == 0) {
            recordSetting.flash = 1;
        } else if (recordSetting.flash == 1) {
            recordSetting.flash = 0;
        } else {
            ToastUtils2.getInstance().show(getActivity(), R.string.msg_person_network_offline);
            return;
        }
        EffectInfo effectInfo = new EffectInfo();
        effectInfo.page = UIEditorPage.RECORD_MENU;

        editorPasterHelper.setValue(UIEditorPage.RECORD_MENU, 0);
        effectChangeListener.onEffectSelected(effectInfo);
        // The icon reflects the new flash value after the listener has been notified.
        rightMenuView.beautyIconView.setSelected(recordSetting.flash == 1);
    }

    private void openMoreMenu(View view) {
        if (SystemClock.elapsedRealtime() - downloadClickTime <= 2 * 1000) {
            return;
        }
        // A second guard on the view itself, also with a 2000 ms window.
        if (AndroidUtils.isRepeatedClick(view, 2000)) {
            return;
        }

        StatisticsManager.reportSimpleLaunch(100199);
        hideAllRecordViews(true, false);
        if (getActivity() instanceof RecordVideoActivity ||
                getActivity() instanceof RecordDuetVideoActivity) {
            closeButton.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.VISIBLE);

        editorController.showPage(getChildFragmentManager(), UIEditorPage.RECORD_MENU, null, recordSetting);
        // Menu settings are applied only when moreMenuSetting has been set. Its visibility flag is
        // true only while nothing has been recorded yet (recordedDuration <= 0).
        if (moreMenuSetting != null) {
            editorController.applyMoreMenuSetting(moreMenuSetting);
            editorController.applyMoreMenuConfig(recordSetting);
            editorController.setMenuCompactLayout(isPhotoMode);
            editorController.setMenuVisible(recordedDuration <= 0);
        }

    }

    private void openRecordMenu(View view) {
        //点击过快
        if (!AndroidUtils.isRepeatedClick(view, 2000)) {
            hideAllRecordViews(true, false);
            if (getActivity() instanceof RecordVideoActivity ||
                    getActivity() instanceof RecordDuetVideoActivity) {
                closeButton.setVisibility(View.VISIBLE);
            }
            backButton.setVisibility(View.VISIBLE);
        }

        EffectInfo effectInfo = new EffectInfo();
        effectInfo.page = UIEditorPage.RECORD_MENU;

        editorPasterHelper.setValue(UIEditorPage.RECORD_MENU, 2);
        effectChangeListener.onEffectSelected(effectInfo);
    }

    private void onDynamicSoLoadFailed() {
        showToastRes(R.string.cm_download_failed_tips);
        DynamicSoManager.Companion.getInstance().requestHttpFailed();
    }

    /**
     * Applies the beauty item named by filterParams.getType() to the camera and mirrors its level
     * and on flag into beautyLevel. The last argument is true when the panel is opening, when the
     * level is 0, or when the level rises from a stored 0. For example, a smoothing level going
     * from 0 to 30 passes true, while going from 20 to 30 passes false unless isOpen is set.
     */
    private void applyBeautyParams(EffectInfo effectInfo, boolean isOpen) {
        if (effectInfo.filterParams != null && cameraDisplay != null) {
            switch (effectInfo.filterParams.getType()) {
                case 0:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.checked, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyLevel.mSmoothLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyLevel.mSmoothLevel = effectInfo.filterParams.getLevel();
                    beautyLevel.isSmoothOn = effectInfo.filterParams.checked;
                    break;
                case 8:
                    // This item and the next always pass true and keep only the on flag, not the
                    // level.
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.checked, effectInfo.filterParams.getLevel(), true);
                    beautyLevel.isFaceRetouch = effectInfo.filterParams.checked;
                    break;
                case 7:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.checked, effectInfo.filterParams.getLevel(), true);
                    beautyLevel.isBloom = effectInfo.filterParams.checked;
                    break;
                case 3:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.checked, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyLevel.mLeanNoseLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyLevel.mLeanNoseLevel = effectInfo.filterParams.getLevel();
                    beautyLevel.isNoseLeanOn = effectInfo.filterParams.checked;
                    break;
                case 9:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.checked, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyLevel.mContoursLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyLevel.mContoursLevel = effectInfo.filterParams.getLevel();
                    beautyLevel.isContoursOn = effectInfo.filterParams.checked;
                    break;
                case 5:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.checked, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyLevel.mExpressionLinesLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyLevel.mExpressionLinesLevel = effectInfo.filterParams.getLevel();
                    beautyLevel.isSmilesFoldsOn = effectInfo.filterParams.checked;
                    break;
                case 6:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.checked, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyLevel.mDarkCirclesLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyLevel.mDarkCirclesLevel = effectInfo.filterParams.getLevel();
                    beautyLevel.isPouchOn = effectInfo.filterParams.checked;
                    break;
                case 1:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.checked, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyLevel.mWhitenLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyLevel.mWhitenLevel = effectInfo.filterParams.getLevel();
                    beautyLevel.isBrightensOn = effectInfo.filterParams.checked;
                    break;
                case 4:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.checked, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyLevel.mWhitenTeethLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyLevel.mWhitenTeethLevel = effectInfo.filterParams.getLevel();
                    beautyLevel.isWhitenTeethOn = effectInfo.filterParams.checked;
                    break;
            }
        }
        // The beauty state is persisted even when nothing was applied
        AppPreferences.getInstance().setBeautyData(JsonUtils.toJson(beautyLevel));
    }

    /**
     * Joins the non-null ids with commas and no trailing separator. For example, [3, null, 7]
     * gives "3,7", and a null or empty list gives "".
     */
    private String joinIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            if (id != null) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }

    /**
     * Each call removes the last sticker from stickerList, so successive calls report earlier
     * stickers and an empty list sends nothing.
     */
    private void reportLastStickerUsage(MediaInfo mediaInfo) {
        if (stickerList.size() <= 0) return;
        Event1Min event1Min = StatisticsManager.getInstance().createEventForType(100277);
        event1Min.video_id = isPhotoMode ? videoId : null;
        event1Min.item_id = "" + activeItemType;
        // Whole seconds, truncated: a duration of 2500 gives "2".
        event1Min.extra_2 = "" + (mediaInfo.getDuration() / 1000);
        Sticker subSticker = stickerList.remove(stickerList.size() - 1);
        if (subSticker != null) {
            event1Min.extra_1 = "" + subSticker.id;
            event1Min.rec_id = subSticker.rec_id;
            event1Min.alg = subSticker.alg;
            event1Min.activity_id = subSticker.logRecId;
            event1Min.duet_id = subSticker.logAlg;
        }
        StatisticsManager.getInstance().sendOrQueue(event1Min, true);
    }

    private void showLastFrameThumbnail(boolean isCapturing) {
        if (isCapturing) {
            // An empty or null list leaves the thumbnail view as it is. Otherwise the newest
            // bitmap, the last in the list, is shown.
            if (this.bitmapList != null && this.bitmapList.size() > 0) {
                int index = this.bitmapList.size() - 1;
                Bitmap bitmap = this.bitmapList.get(index);
                lastFrameView.setImageBitmap(bitmap);
                lastFrameView.setVisibility(View.VISIBLE);
            }
        } else {
            lastFrameView.setVisibility(View.GONE);
        }
    }

    /**
     * The values are copied into the FilterEnum statics first so they are in place before
     * commitFilterChanges runs.
     */
    private void saveFilterState() {
        updateFilterState();
        FilterEnum.lastFilterId = lastFilterId;
        FilterEnum.lastFilterPercent = percentage;
        FilterEnum.curRightId = curRightId;
        FilterEnum.curLeftId = curLeftId;
        FilterEnum.lastFilterType = lastFilterType;
        commitFilterChanges();
    }

    private long lastLayoutTime;
    protected boolean isCloseBeauty;
    protected MakeupViewModel effectManager;
    protected GLSurfaceView glSurfaceView;

    protected FrameLayout previewContainer2;

    protected int cameraFacing2;
    private View bottomPadView;
    private final Observer<Boolean> liveObserverB;

    public static RecordVideoFragment newInstance(ComeFrom source) {
        RecordVideoFragment activity = new RecordVideoFragment();
        activity.setLogComeFrom(source);
        return activity;
    }

    /**
     * This does work only when both isCancelled (logged as isSdkInitFinish) and cameraOpen are
     * true. Dialog restore, filters and effects run even without permissions; only the record
     * button waits for them.
     */
    private void applyDefaultEffects() {
        Logger2.logger.log("BaseRecordManage", "setDefaultEffectAfterSDKInit: isSdkInitFinish:" + isCancelled);
        if (isCancelled) {
            Logger2.logger.log("BaseRecordManage","setDefaultEffectAfterSDKInit: isCameraOpen:" + cameraOpen);
            if (cameraOpen) {
                if (permissionHelper.dismissIfGranted()) {
                    Logger2.logger.log("BaseRecordManage","setDefaultEffectAfterSDKInit: checkPermissionsGranted:true");
                    // 权限已经获取到了权限，可以点击录制按钮
                    if (isRecordPageReady()) {
                        if (bottomMenuView != null) {
                            bottomMenuView.setCanTouchToStart(true);
                        }
                    }
                }
                restoreDialog();

                applyFilterChange();

                if (stickerViewModel != null) {
                    Sticker sticker = stickerViewModel.getSelectedSticker().getValue();
                    // Compared by reference, so calling again with the same sticker does not
                    // reapply it. The makeup check below works the same way.
                    if (sticker != null && sticker != currentSticker) {
                        selectSticker(sticker);
                    }
                }

                if (effectManager != null) {
                    Makeups sticker = effectManager.getCurrentMakeup().getValue();
                    if (sticker != null && sticker != currentMakeups) {
                        selectMakeup(sticker);
                    }
                }

                startFaceDetection(true);
            }
        }
    }

    private void startEditPage(MediaInfo mMediaInfo) {
        Bundle bs = new Bundle();
        postLayoutReset();
        onEffectsDone();
        updateEffectTypeId(String.valueOf(activeItemType), LogVideoParams.T_DUET_MODEL_TYPE.getDesc(), false);
        AfUploadVideoInfo uploadVideo = getUploadInfo();
        AliyunVideoParam param = new AliyunVideoParam();
        param.setOutputWidth(alignTo16(outputWidth));
        param.setOutputHeight(alignTo16(outputHeight));
        param.setScaleMode(VideoDisplayMode.SCALE);
        float videoFrameRate = 0;
        try {
            videoFrameRate = cameraDisplay.getFrameRate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The frame rate is capped at 25. If getFrameRate throws, it stays 0 and 0 is passed on.
        // The int cast truncates, so 24.9 becomes 24.
        if (videoFrameRate > 25) {
            videoFrameRate = 25;
        }
        // When firstRun is false, software FFmpeg encoding with CRF 20 is used. Otherwise the
        // hardware encoder is used, with no CRF set.
        if (!VshowApplication.getInstance().firstRun) {
            param.setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG);
            param.setCrf(20);
        } else {
            param.setVideoCodec(VideoCodecs.H264_HARDWARE);
        }
        // A GOP of 50 at the 25 fps cap means a keyframe every 2 seconds.
        param.setGop(50);
        param.setFrameRate((int) videoFrameRate);
        param.setVideoQuality(VideoQuality.SSD);
        bs.putSerializable("video_param", param);
        bs.putString("come_from", "recorder");
        List<String> videos = getSupportedTags();
        String path = mMediaInfo.getFileName();
        LogUtils.debugWithTag("BaseRecordManage", "startEditActivity outputPath:" + path);
        bs.putString("project_cache_path",
                path);
        bs.putStringArrayList("temp_file_list",
                (ArrayList<String>) videos);
        if (uploadVideo != null) {
            if (null != hashTagList && hashTagList.size() > 0) {
                uploadVideo.hashTags = hashTagList;
            }

            fillMusicInfo(uploadVideo);
            if (!TextUtils.isEmpty(audioPath)) {
                // The microphone is disabled whenever a music track path is set.
                uploadVideo.mDisableMicPhone = true;
            }
        } else {
            // With no music chosen, the sticker's music id is used, so sticker-bundled music still
            // goes into the upload info.
            if (TextUtils.isEmpty(musicId)) {
                musicId = stickerMusicId;
            }
            if (!TextUtils.isEmpty(audioPath) || !TextUtils.isEmpty(musicId)) {
                uploadVideo = getUploadVideoInfo(true);

                fillMusicInfo(uploadVideo);
                if (!TextUtils.isEmpty(audioPath)) {
                    uploadVideo.mDisableMicPhone = true;
                }
            } else {
                uploadVideo = getUploadVideoInfo(true);
            }
            if (null != hashTagList && !hashTagList.isEmpty()) {
                uploadVideo.hashTags = hashTagList;
            }
        }
        applyRatioSize(uploadVideo);
        fillUploadInfo(uploadVideo);
        Sticker currentSticker = stickerViewModel.getSelectedSticker().getValue();
        if ((currentSticker != null && !TextUtils.isEmpty(currentSticker.getChartletId()))) {
            uploadVideo.pasterId = currentSticker.getChartletId();
            int id = currentSticker.getId();
            // Negative sticker ids are stored as their absolute value, so -37 becomes 37.
            uploadVideo.frontChartletId = (id < 0) ? -id : id;
            if (uploadVideo.mFrontChartletIdList == null) {
                uploadVideo.mFrontChartletIdList = new ArrayList<>();
            }
            // The list is cleared first so it holds only the current sticker's id.
            uploadVideo.mFrontChartletIdList.clear();
            uploadVideo.mFrontChartletIdList.add(uploadVideo.frontChartletId);
            if (!TextUtils.isEmpty(currentSticker.getActivityId())) {
                uploadVideo.tag = currentSticker.getActivityId();
                uploadVideo.activity_title = currentSticker.getActivityTitle();
            }
        } else {
            // Sticker and activity fields are cleared only when hosted in MainTabActivity. Other
            // hosts keep whatever getUploadInfo returned.
            if (getActivity() != null && getActivity() instanceof MainTabActivity) {
                uploadVideo.pasterId = null;
                uploadVideo.frontChartletId = 0;
                uploadVideo.tag = null;
                uploadVideo.activity_title = null;
            }
        }

        // Empty ids and id "1" add nothing to the filter list. Any other id must be numeric, or
        // parseInt throws NumberFormatException.
        if (!TextUtils.isEmpty(photoFilterParam.getFilterId()) && !TextUtils.equals("1", photoFilterParam.getFilterId())) {
            if (uploadVideo.mFilterIdList == null) {
                uploadVideo.mFilterIdList = new ArrayList<>();
            }
            uploadVideo.mFilterIdList.clear();
            uploadVideo.mFilterIdList.add(Integer.parseInt(photoFilterParam.getFilterId()));
        }

        uploadVideo.recordPath = path;

        // An existing logPathId is kept. A new one is generated only when it is empty.
        if (TextUtils.isEmpty(uploadVideo.logPathId)) {
            uploadVideo.logPathId = getPathID();
        }

        bs.putSerializable("upload_video_param", uploadVideo);
        ArrayList<MediaInfo> infoObjects = new ArrayList<MediaInfo>();
        infoObjects.add(mMediaInfo);
        bs.putSerializable("KEY_MEDIA_INFO_LIST", infoObjects);
        bs.putString("key_record_music_path", audioPath);
        bs.putInt("key_record_music_offset", cameraIndex);
        bs.putInt("KEY_SYSTEM_LEFT_FILTER", leftFilterId);
        bs.putInt("KEY_SYSTEM_RIGHT_FILTER", rightFilterId);

        FrameLayout.LayoutParams mPreViewParam = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
        int[] speedArray = new int[] {
                mPreViewParam.width,
                pendingState,
                mPreViewParam.topMargin + (mPreViewParam.height - pendingState) / 2 + (int) (glSurfaceView.getTranslationY()),
                mPreViewParam.bottomMargin,
                outputWidth,
                outputHeight,
                mPreViewParam.leftMargin
        };
        photoFilterParam.setPhotoWidth(outputWidth);
        photoFilterParam.setPhotoHeight(outputHeight);
        ComeFrom comeFrom = logComeFrom();
        // An UNKNOWN origin counts as shooting video only when hosted in MainTabActivity.
        if (comeFrom == ComeFrom.UNKNOWN) {
            if (getActivity() instanceof MainTabActivity) {
                comeFrom = ComeFrom.RECORD_ROUTER_SHOOTING_VIDEO;
            }
        }
        // 上一页来源
        ComeFromTracker.ComeFromParamWriter writer = ComeFromTracker.ComeFromParamWriter;
        writer.addComeFromToBundle(bs, comeFrom);
        writer.addParamFromFragmentBundle(this, bs);
        PhotoFilterFragment  fragment = PhotoFilterFragment.newInstance(photoFilterParam,bs);

        // Edit arguments are added for every origin except the album.
        if (comeFrom != ComeFrom.RECORD_ALBUM) {
            appendEditArgs(bs, false);
        }
        // The page swap waits until the menus have animated out.
        animateOutMenus(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A transaction refused after state is saved throws IllegalStateException. It is
                // caught, so the edit page is not shown and isEditPageShown stays false.
                try {
                    FragmentManager manager = getChildFragmentManager();
                    for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                        manager.popBackStack();
                    }
                    manager.beginTransaction().replace(R.id.fl_container, fragment, editFragmentTag).addToBackStack(editFragmentTag).commitAllowingStateLoss();
                    isPausing = false;
                    isEditPageShown = true;
                    notifyMainTab(false);
                    trackPageView();
                } catch (IllegalStateException e) {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void onCaptureClicked() {
        String stickerId = "true";
        if (stickerViewModel != null) {
            // While message 92 is pending, the default sticker is cleared and "true" is reported.
            // Otherwise the default sticker's id is reported, if there is one.
            if (mainHandler.hasMessages(92)) {
                stickerViewModel.clearDefaultSticker();
                stickerId = "true";
            } else {
                Sticker mCurrentDefaultSticker = stickerViewModel.getDefaultSticker().getValue();
                if (mCurrentDefaultSticker != null) {
                    stickerId = String.valueOf(mCurrentDefaultSticker.getId());
                }
            }
        }
        StatisticsManager.reportWithPlayer(100016, null, stickerId, this);
        openStickerPanel();
        // This runs after the panel is opened and the report is sent.
        removeDelayedMessage();
    }

    private void dispatchPairResult(OneTimeEvent event) {
        if (event == null)  {
            return;
        }
        // consume yields the payload once. A null event or a null payload does nothing.
        Pair uploadError = (Pair) event.consume();
        if (uploadError != null) {
            handleUploadError(uploadError);
        }
    }

    // Moves the preview into its new frame while resizing the top and bottom panels
    private void animateLayoutChange(final int ratio, final int topMargin, final int bottomMargin, final int leftMargin, final int rightMargin, final int width, final int height,
                                     final int deltaHeight, final int translationY, final long delay) {
        if (bottomPanelView == null) {
            return;
        }

        cancelPendingAnimations();
        // The elapsed-since-boot clock is used so wall-clock changes do not affect this timestamp.
        lastLayoutTime = SystemClock.elapsedRealtime();
        // This is half the vertical slack between the preview and the visible area. With height
        // 1600 and deltaHeight 1200 it is 200, so the top panel targets topMargin + 200 +
        // translationY.
        final int mTargetHeight = (height - deltaHeight) / 2;
        // If the panel is currently taller than the target, the preview is resized at once and the
        // panels follow after 300 ms. Otherwise animatedImageView is shown, the panels move first,
        // and the preview is resized only when the top animation ends, then the image fades out.
        if (bottomPanelView.getHeight() > topMargin + mTargetHeight) {
            setPreviewRatio(ratio);
            final FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
            param.bottomMargin = bottomMargin;
            param.topMargin = topMargin;
            param.leftMargin = leftMargin;
            param.rightMargin = rightMargin;
            param.width = width;
            param.height = height;
            glSurfaceView.setLayoutParams(param);
            glSurfaceView.setTranslationY(translationY);

            heightAnimator = ValueAnimator.ofInt(bottomPanelView.getHeight(), mTargetHeight + topMargin + translationY);
            heightAnimator.setDuration(delay);
            // In this branch both panel animators start 300 ms late, after the preview already has
            // its new layout.
            heightAnimator.setStartDelay(300);
            heightAnimator.addUpdateListener(animation -> {
                onTopPanelHeightUpdate(animation);
            });
            heightAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    animatedImageView.setVisibility(View.GONE);

                    FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) previewContainer2.getLayoutParams();
                    containerParams.bottomMargin = bottomMargin;
                    containerParams.topMargin = topMargin;
                    containerParams.leftMargin = leftMargin;
                    containerParams.rightMargin = rightMargin;
                    containerParams.width = width;
                    containerParams.height = height;
                    previewContainer2.setLayoutParams(containerParams);

                    previewContainer2.setTranslationY(translationY);
                }


                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            heightAnimator.start();

            // translationY is subtracted here but added to the top target, so a shift moves space
            // between the panels without changing their sum. With translation 20, the top gains 20
            // px and the bottom loses 20 px.
            marginAnimator = ValueAnimator.ofInt(bottomPadView.getHeight(), bottomMargin + mTargetHeight - translationY);
            marginAnimator.setDuration(delay);
            marginAnimator.setStartDelay(300);
            marginAnimator.addUpdateListener(animation -> {
                onBottomPanelHeightUpdate(animation);
            });
            marginAnimator.start();
        } else {
            animatedImageView.setVisibility(View.VISIBLE);
            heightAnimator = ValueAnimator.ofInt(bottomPanelView.getHeight(), mTargetHeight + topMargin + translationY);
            heightAnimator.setDuration(delay);
            heightAnimator.addUpdateListener(animation -> {
                onTopPanelHeightUpdateSecond(animation);
            });
            heightAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    setPreviewRatio(ratio);
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
                    param.bottomMargin = bottomMargin;
                    param.topMargin = topMargin;
                    param.leftMargin = leftMargin;
                    param.rightMargin = rightMargin;
                    param.width = width;
                    param.height = height;
                    glSurfaceView.setTranslationY(translationY);
                    glSurfaceView.setLayoutParams(param);
                    // The image fades over 200 ms after a 300 ms delay. The container margins are
                    // applied only when the fade ends.
                    animatedImageView.animate().alpha(0).setStartDelay(300).setDuration(200)
                            .withEndAction(() -> {
                                applyPreviewMargins(bottomMargin, topMargin, width, height, translationY);
                            });
                }

                // Unlike the immediate branch, this sets only the top and bottom margins and the
                // size. The left and right margins keep their previous values.
                private void applyPreviewMargins(int bottomMargin, int topMargin, int width, int height, int translationY) {
                    animatedImageView.setVisibility(View.GONE);

                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) previewContainer2.getLayoutParams();
                    param.bottomMargin = bottomMargin;
                    param.topMargin = topMargin;
                    param.width = width;
                    param.height = height;
                    previewContainer2.setLayoutParams(param);

                    previewContainer2.setTranslationY(translationY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            heightAnimator.start();

            marginAnimator = ValueAnimator.ofInt(bottomPadView.getHeight(), bottomMargin + mTargetHeight - translationY);
            marginAnimator.setDuration(delay);
            marginAnimator.addUpdateListener(animation -> {
                onBottomPanelHeightUpdateSecond(animation);
            });
            marginAnimator.start();

        }
    }

    private void showPhotoEditPage(Bundle bs) {
        hideAllRecordViews(true, true);
        FrameLayout.LayoutParams mPreViewParam = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
        // Preview geometry handed to the next page. The third entry is the top of a
        // pendingState-tall box centred in the preview: topMargin 100, height 1600, pendingState
        // 1200 and translationY 20 give 100 + 200 + 20 = 320.
        int[] speedArray = new int[] {
                mPreViewParam.width,
                pendingState,
                (int) (mPreViewParam.topMargin + (mPreViewParam.height - pendingState) / 2 + glSurfaceView.getTranslationY()),
                mPreViewParam.bottomMargin,
                outputWidth,outputHeight,
                mPreViewParam.leftMargin
        };
        ComeFromTracker.ComeFromParamWriter.addParamFromFragmentBundle(this, bs);
        QuickyPostFragment fragment = QuickyPostFragment.newInstance(speedArray, bs);
        appendEditArgs(bs, true);
        animateOutMenus(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Same guard as the edit page: if the commit throws, hasPhotoPageShown stays false
                // and contentView stays visible.
                try {
                    getChildFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, nextFragmentTag).addToBackStack(nextFragmentTag).commitAllowingStateLoss();
                    hasPhotoPageShown = true;
                    if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
                        contentView.setVisibility(View.INVISIBLE);
                    }
                    trackPageView();
                } catch (IllegalStateException e) {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
   }

    private void onSwitchCameraClicked() {
        if (Camera.getNumberOfCameras() == 1) {
            showToastRes(R.string.camera_switch_error);
            return;
        }
        refreshStickerState();
        long current = System.currentTimeMillis();
        // Switches are limited to one per second on the wall clock. A single-camera device gets a
        // toast and returns before the statistics report. A throttled click still reports.
        if (current - lastCaptureTime > 1000) {
            // cameraOpen stays false until the camera reopens, and applyDefaultEffects does
            // nothing while it is false.
            cameraOpen = false;
            lastCaptureTime = current;
            cameraDisplay.fetchRePictureById(1);
            resetFlash();
        }
        StatisticsManager.reportWithPlayer(100245, null, "", createPvProvider());
    }

    private SparseArray<EffectItem> effectInfoMap;

    private void setEffectInfoMap(SparseArray effectInfoMapNew) {
        // A map is adopted directly only when none is held yet and isCancelled is true. Every
        // other case, including a null map while the flag is false, goes through mergeEffectItems.
        if (this.effectInfoMap == null && isCancelled) {
            this.effectInfoMap = effectInfoMapNew;
            applyFilterChange();
            return;
        }
        mergeEffectItems(effectInfoMapNew);
    }

    private void onRecordMenuClick(View v) {
        // The 2-second repeat guard covers only hiding the record views. The menu page is selected
        // on every click.
        if (!AndroidUtils.isRepeatedClick(v, 2000L)) {
            hideAllRecordViews(true, false);
            if (getActivity() instanceof RecordVideoActivity || getActivity() instanceof RecordDuetVideoActivity) {
                closeButton.setVisibility(View.VISIBLE);
            }
            backButton.setVisibility(View.VISIBLE);
        }

        EffectInfo info = new EffectInfo();
        info.page = UIEditorPage.RECORD_MENU;
        editorPasterHelper.setValue(info.page, 1);
        effectChangeListener.onEffectSelected(info);
    }

    private void animateRightMenu(boolean show) {
        if (show) {
            rightMenuView.setVisibility(View.VISIBLE);
            // Each animator is built once and restarted later. Its listener is attached only when
            // it is first created.
            if (fadeAnimator != null) {
                fadeAnimator.start();
            } else {
                fadeAnimator = ViewSlideAnimations.animateInFromSide(rightMenuView, 500, new LinearInterpolator(), new Animation.AnimationListener() {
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
            // Kept visible so the slide-out can be seen. The end listener makes it INVISIBLE.
            rightMenuView.setVisibility(View.VISIBLE);
            if (rightMenuView.beautyTv != null && rightMenuView.beautyTv.getVisibility() == View.VISIBLE) {
                rightMenuView.beautyTv.setVisibility(View.GONE);
            }
            if (rightMenuHideAnimator != null) {
                rightMenuHideAnimator.start();
            } else {
                rightMenuHideAnimator = ViewSlideAnimations.animateOutToSide(rightMenuView, 500, new LinearInterpolator(), new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rightMenuView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    private void handleErrorEvent(EffectItem effectItem) {
        // Only items with status 5 are handled, and the network check runs only while offline.
        if (effectItem.getStatus() != 5) {
           return;
        }
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            checkNetworkOnLoad();
        }
    }

    private void applyBeautyEffect(int type, boolean enable, float prev, boolean passToQueue) {
        if (cameraDisplay != null) {
            // Clamp or scale the intensity into the 0..1 range
            float v = 0f;
            // Values above 1 are read as percentages and values up to 1 as fractions: 45 becomes
            // 0.45, 150 clamps to 1.0, -3 becomes 0, and 0.6 or exactly 1 pass through unchanged.
            if (prev > 100f) {
                v = 1.0f;
            } else if (prev > 1f) {
                v = prev * 0.01f;
            } else if (prev < 0f) {
                v = 0f;
            } else {
                v = prev;
            }
            if (passToQueue) {
                // Types 7, 8, 12 and 10 are switched on by the flag alone. Every other type also
                // needs a positive intensity, so a zero slider turns it off even when enable is
                // true.
                if (type == EffectType.BEAUTY_NATURAL_LIGHT ||
                        type == EffectType.BEAUTY_RESHAPE_X ||
                        type == EffectType.BEAUTY_RESHAPE_X_MALE ||
                        type == EffectType.BEAUTY_RESHAPE_X_NEUTRAL) {
                    cameraDisplay.enableBeauty(type, enable);
                } else {
                    cameraDisplay.enableBeauty(type, ((enable) && (v > 0)));
                }
            }
            // A zero intensity never reaches setBeautyIntensity. The enable call above is the only
            // thing sent for it.
            if (v <= 0f) {
                return;
            }
            cameraDisplay.setBeautyIntensity(type, v);
        }
    }

    private void showBeautyPanel() {
        if (editorController != null) {
            editorController.dismissPage(UIEditorPage.Beauty);
        }
    }

    public int cameraStatus;
    public View beautyView;
    private AnimatorController filterHelper;
    private LinkedHashMap<Integer, Makeups> makeupMap2;
    private io.reactivex.rxjava3.disposables.Disposable disposable;
    protected String musicPath2;
    protected ObjectAnimator showAnimator;
    protected ObjectAnimator hideAnimator;
    private boolean isCapturing3;
    private boolean frontCameraFlag;
    private final Observer<Boolean> cameraStateData;
    private final Observer<Boolean> effectStateData;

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
        applyBeautyEffect(EffectType.BEAUTY_FACE_WHITEN, false, 0, true);
        applyBeautyEffect(EffectType.BEAUTY_FACE_SMOOTH, false, 0, true);
        applyBeautyEffect(EffectType.BEAUTY_RESHAPE_WHITEN_TEETH, false, 0, true);
        applyBeautyEffect(EffectType.BEAUTY_RESHAPE_NOSE_LEAN, false, 0, true);
        cameraDisplay.enableBeauty(EffectType.BEAUTY_FACE_SHARPEN, false);
        cameraDisplay.enableBeauty(EffectType.BEAUTY_NATURAL_LIGHT, false);
        cameraDisplay.enableBeauty(mapCameraCode(EffectType.BEAUTY_RESHAPE_X), false);
        applyBeautyEffect(mapCameraCode(EffectType.BEAUTY_MAKEUP_FACIAL), false, 0,
                true);
        applyBeautyEffect(EffectType.BEAUTY_RESHAPE_REMOVE_POUCH, false, 0, true);
        if (AppPreferences.getInstance().getModelGrade() > 1) {
            applyBeautyEffect(EffectType.BEAUTY_RESHAPE_SMILES_FOLDS, true, 0.1f, true);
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
            if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance()) && data != null && !data.isEmpty()) {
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
            if (!permissionHelper.hasOverlay()) {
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
                    commitLastEvent(true, "0", currentSticker);
                    // The name uses the millisecond clock, so two captures in the same millisecond
                    // share a file. A createNewFile failure is only logged, and saving is still
                    // attempted.
                    String fileName = "Lannetro" + System.currentTimeMillis() + ".jpg";
                    File file = AndroidUtils.getCameraDirectory(requireActivity());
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
                    VshowApplication.getInstance().setMediaInfo(info);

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
                                blinkAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.capture_flash_blink);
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
                    // The restart goes through ThreadUtils.runOnUiThread instead of running inline. The capture flag
                    // is cleared right after.
                    com.blankj.utilcode.util.ThreadUtils.runOnUiThread(() -> restartAfterFailure());
                    isCapturing3 = false;
                }

                private void restartAfterFailure() {
                    restartRecordingFromStart(true, true);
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

        if (AppPreferences.getInstance().getMakeupsState() == 1) {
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

        initRecordViews(layout);
        onExtraViewCreated(layout);
        bindViewModels();

        if (!permissionHelper.bindView(cameraFrom, layout)) {
            if (getActivity() != null && getActivity() instanceof MainTabActivity) {
                int tryEntryCount = AppPreferences.getInstance().getMaskingPasterViewEnterTimes();
                // Counts entries only up to 2: 0 becomes 1, 1 becomes 2, and 2 stays 2.
                if (tryEntryCount <= 1) {
                    tryEntryCount++;
                    AppPreferences.getInstance().setMaskingPasterViewEnterTimes(tryEntryCount);
                }
            }
        }

        // containerLayout must already be set by initRecordViews. The post defers onEffectReady until
        // after this setup finishes.
        containerLayout.post(this::onEffectReady);

        resumeStickerDownload();
        RecordAlbumView mRecordAlbumView = bottomMenuView.mRecordAlbumView;
        if (mRecordAlbumView != null) {
            mRecordAlbumView.changeMediaPic(VshowApplication.getInstance().getMediaInfo());
        }
        applyBeautyConfig(false);

        bottomMenuView.setTotalTime(maxDuration);
        initViews2(layout);

        LicenseLiveStore.Companion companion = LicenseLiveStore.Companion;
        // observe drops these observers when the given lifecycle owner is destroyed.
        companion.getInstance().getValidLiveData().observe(getViewLifecycleOwner(), cameraStateData);
        companion.getInstance().getPendingLiveData().observe(getViewLifecycleOwner(), effectStateData);

        cameraFacing = AppPreferences.getInstance().getFaceAttributeSex();

        clearPlaceholder();

        if (!frontCameraFlag) {
            bottomMenuView.setRecordType(recordType);
        }
        onViewInitialized();
    }

    /**
     * isMuted is updated before the guards, so it changes even when effect init is skipped.
     */
    private void onEffectInitChanged(Boolean b) {
        isMuted = b;
        if (cameraDisplay == null || !b || isCancelled) {
            return;
        }

        cameraDisplay.repeatingInitEffect();
    }

    // Swiping left or right blends into the previous or next filter; on release it snaps to one of them
    private void handleSwipe(float delta, boolean finished, int velocityX) {
        // Input is ignored while a snap animation runs and when no filters are loaded.
        if (filterHelper != null && filterHelper.isRunning()) {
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
                    if (filterHelper == null) {
                        filterHelper = new AnimatorController();
                    }

                    filterHelper.start(distanceProgress, 1, 250, new AnimationCallback() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void onProgress(float progress) {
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

                                int preFilterPositionNew = ((preFilterPosition - 1) + size) % size;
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
                    if (filterHelper == null) {
                        filterHelper = new AnimatorController();
                    }

                    filterHelper.start(distanceProgress, 0, 250, new AnimationCallback() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void onProgress(float progress) {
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
                    if (filterHelper == null) {
                        filterHelper = new AnimatorController();
                    }

                    filterHelper.start(distanceProgress, 0, 250, new AnimationCallback() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void onProgress(float progress) {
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
                    if (filterHelper == null) {
                        filterHelper = new AnimatorController();
                    }
                    filterHelper.start(distanceProgress, 1, 250, new AnimationCallback() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void onProgress(float progress) {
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
    private int initialSegment;
    // the timer's stop points, which the time-fix page edits
    protected EffectInfo mediaConfig = fixTimeInfo;

    protected DownloadProgressHolder cameraController;

    // ==================== Effect & Filter Management ====================
    protected LoadingDialog loadingDialog2;
    protected long elapsedTime2;

    protected volatile boolean isPaused2;
    private int flashMode;
    private EffectInfo downloadHelper;
    private int pendingStatus;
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
                    effectInfoMap = filterViewModel.getFilterMapData().getValue();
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
        if (filterHelper != null && filterHelper.isRunning())
            return;
        if (effectInfoMap == null)
            return;
        if (filterHelper == null)
            filterHelper = new AnimatorController();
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
            filterHelper.start(0, 1, 250, new AnimationCallback() {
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
            filterHelper.start(1, 0, 250, new AnimationCallback() {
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
                filterClickListener = (pos, data) -> onFilterItemClick(pos, data);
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
            restartRecordingFromStart(false, false);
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
        if (getParentFragment() instanceof MainTabFragment) {
            ((MainTabFragment) getParentFragment()).setTabVisible(isFullScreen);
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
            Serializable serializable = getActivity().getIntent().getSerializableExtra("LOG_COME_FROM");
            if (serializable instanceof ComeFrom) {
                if (serializable == ComeFrom.TOPIC_JOIN)
                    return;
                showToast(ex.getMsg());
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
            companion.getInstance().showDownloadDialog(getContext(), createDynamicSoCallback());
            return;
        }
        refreshStickerState();
        AppPreferences.getInstance().setPasterNew(false);
        if (!AppPreferences.getInstance().isMaskingPasterViewShown()) {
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
        if (stickerViewModel != null && stickerViewModel.getShootStickers().getValue() == null) {
            stickerViewModel.setSourceType(getRecordType2());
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
            String leftFilePath = leftItem.getPath();
            String rightFilePath = rightItem.getPath();

            // Key 1 takes its display name from a string resource instead of the item name.
            if (rightIndex == 1) {
                photoFilterParam.setFilterName(getString(2131887631));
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
                downloadHelper.makeups = param;
            } else {
                if (downloadHelper.makeupsMap == null)
                    downloadHelper.makeupsMap = new HashMap<>();
                downloadHelper.makeupsMap.put(param.category, param.clone());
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

        editorController.showPageNoTag(getChildFragmentManager(), UIEditorPage.RECORD_MENU_RATIO);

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
        String leftFilePath = leftItem.getPath();
        String rightFilePath = rightItem.getPath();
        Logger2.Companion logger = Logger2.instance;
        logger.log("xp-android", "isLeft=" + isViceLastLeft + "  leftFile=" + leftFilePath + "   leftName=" + leftItem.getName());
        logger.log("xp-android", "rightFile=" + rightFilePath + "   rightName=" + rightItem.getName());
        if (isViceLastLeft) {
            if (leftIndex == 1) {
                photoFilterParam.setFilterName(getString(2131887631));
            } else {
                photoFilterParam.setFilterName(leftItem.getName());
            }
            photoFilterParam.setFilterId(String.valueOf(leftIndex));
            photoFilterParam.setFilterPath(leftFilePath);

        } else {
            if (rightIndex == 1) {
                photoFilterParam.setFilterName(getString(2131887631));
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
            clearStickerTip();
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
    public boolean isFlying;
    protected int musicTotalTime;
    protected String defaultImage;
    private boolean useProgressHolder;
    protected volatile boolean isDynamicLoading;
    protected CameraGridView cameraGridView;
    protected ViewStub viewStub;
    private LoadingDialog loadingDialog;


    private void hideFilterText() {
        if (bottomMenuView != null) {
            bottomMenuView.hideFilterTxt();
        }
    }


    /**
     * If the filter panel was visible, the right menu and guide are restored before the panel
     * hides.
     */
    private void hideFilterMenu(boolean jumpAnim) {
        if (bottomMenuView != null) {
            if (bottomMenuView.roundRecordView != null) {
                if (bottomMenuView.roundRecordView.isFilterVisable()) {
                    if (rightMenuView != null) {
                        animateRightMenu(true);
                        setGuideVisibility(true);
                    }
                }
            }

            bottomMenuView.hideFilter(jumpAnim);
        }

        if (rightMenuView != null) {
            if (rightMenuView.filterView != null) {
                rightMenuView.filterView.setSelected(false);
            }
        }
    }


    private void hideSpeedMenu(boolean jumpAnim) {
        if (bottomMenuView != null) {
            bottomMenuView.hideSpeed(jumpAnim);
        }
        if (rightMenuView != null) {
            if (rightMenuView.speedRootView != null) {
                rightMenuView.speedRootView.setSelected(false);
            }
        }
    }

    /**
     * A sticker that still needs downloading is kept in this.sticker and applied later. One that
     * is ready is applied now and the pending one is cleared. A null sticker resets the id, the
     * music id and the icon.
     */
    private void selectSticker(Sticker sticker) {


        // The visibility is read before any state changes; when the views are missing it counts as
        // GONE.
        int visibility =  bottomMenuView != null && bottomMenuView.recordSelStickerView != null ? bottomMenuView.recordSelStickerView.getVisibility() : View.GONE;
        showStickerAuthor(sticker, visibility);


        if (sticker == null) {
            stickerId = 0;
            stickerMusicId = null;
            if (bottomMenuView != null) {
                bottomMenuView.updateStickerIcon(null);
            }

            restoreStatus();
            applySticker(null);

        } else {

            stickerId = sticker.getId();
            stickerMusicId = sticker.musicId;
            if (!needsStickerDownload(sticker)) {
                restoreStatus();
                applySticker(sticker);
                this.sticker = null;
            } else {
                this.sticker = sticker;
            }

            bottomMenuView.updateStickerIcon(sticker.getIcon());


        }


    }

    /**
     * Reads launch extras into fields. selectedTab is read only in the default layout, and
     * stickerId is seeded from it either way.
     */
    private void readIntentParams() {
        MySystemParams.getInstance().init(getActivity());
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("upload_video_param")) {
            uploadVideoInfo = (AfUploadVideoInfo) intent.getSerializableExtra("upload_video_param");
        }
        if (isDefaultLayout) {
            selectedTab = intent.getIntExtra("key_camera_paster", 0);
        }

        cameraStatus = intent.getIntExtra("key_camera_makeup_id", 0);
        pasterString = intent.getStringExtra("key_camera_paster_string");
        cameraFrom = intent.getStringExtra("camera_from");
        cameraFromPopular = intent.getStringExtra("camera_from_popular");

        effectId = intent.getIntExtra("key_camera_input_makeup_id",-1);
        autoFocusEnabled = intent.getBooleanExtra("key_camera_from_trending",false);

        stickerId = selectedTab;
        defaultImage = intent.getStringExtra("key_default_image");
        context = this.getActivity().getApplicationContext();
        AfUploadVideoInfo videoInfo = getUploadInfo();
        if (videoInfo != null) {
            musicPath2 = AppPreferences.getInstance().getMusicDownloadUrl(videoInfo.music_url);
            // A cached music path is kept only if its file still exists; otherwise it is cleared.
            // hasMusic is then true when a music URL is given but no local file is available.
            if (!TextUtils.isEmpty(musicPath2)) {
                File file = new File(musicPath2);
                if (file.exists()) {
                    audioPath = videoInfo.choose_audio = musicPath2;
                } else {
                    musicPath2 = "";
                }
            }
            hasMusic = !TextUtils.isEmpty(videoInfo.music_url) && TextUtils.isEmpty(musicPath2);
            musicCoverUrl = videoInfo.music_cover_url;
            if (!TextUtils.isEmpty(videoInfo.music_id)) {
                this.musicId = videoInfo.music_id;
                // The chosen music is taken out of the auto-clean resources.
                VsAutoCleanManager.Companion.getInstance().getResource().onMusicSelected(this.musicId);
                this.musicTotalTime = videoInfo.m_music_time;
            }
            if (!TextUtils.isEmpty(videoInfo.music_title)) {
                this.musicTitle = videoInfo.music_title;
            }

            this.musicFilePath = videoInfo.tag;

        }

        restoreLocalAudio();
    }

    /**
     * Indexes 0 and 1 use 544x960 and change the picture size only when a configured camera output
     * size exists; a missing width or height falls back to 544x960. Indexes 2 to 5 set both sizes.
     * Any other index keeps the previous output size. The video size is always set from the
     * result.
     */
    private void setPreviewRatio(int index) {


        if (cameraDisplay != null) {
            ShootConfigSdkBean sdkBean;
            CameraPara cameraPara;
            SizeBean sizeBean = null;
            int[] size;

            if (index == 1 || index == 0) {
                size = VideoSizes.size544x960;
                outputWidth = size[0];
                outputHeight = size[1];

                sdkBean = ShootConfig.Companion.getInstance().getConfig();
                cameraPara = sdkBean == null ? null : sdkBean.getCameraPara();
                if (cameraPara != null) {
                    sizeBean = cameraPara.getCameraImageOutputSize();
                }
                // a configured output size overrides the default picture size
                if (sizeBean != null) {
                    cameraDisplay.setPictureSize(
                            sizeBean.getWidth() == null ? outputWidth : sizeBean.getWidth(),
                            sizeBean.getHeight() == null ? outputHeight : sizeBean.getHeight());
                }
            } else if (index == 2) {
                size = VideoSizes.size544x544;
                cameraDisplay.setPictureSize(outputWidth = size[0], outputHeight = size[1]);
            } else if (index == 3) {
                size = VideoSizes.size512x640;
                cameraDisplay.setPictureSize(outputWidth = size[0], outputHeight = size[1]);
            } else if (index == 4) {
                size = VideoSizes.size640x512;
                cameraDisplay.setPictureSize(outputWidth = size[0], outputHeight = size[1]);
            } else if (index == 5) {
                size = VideoSizes.size960x544;
                cameraDisplay.setPictureSize(outputWidth = size[0], outputHeight = size[1]);
            }


            cameraDisplay.setVideoSize(outputWidth, outputHeight);
        }
    }

    /**
     * The beauty guide is not dismissed once the masking paster view has been shown or entered
     * twice or more. Otherwise it is dismissed 3 seconds after the guide animation ends.
     */
    private void setupBeautyGuide() {
        if (rightMenuView != null) {
            rightMenuView.setmAnimalDoneCallback(new RecordRightMenuView.GuideEndListener() {
                @Override
                public void onGuideEnd() {
                    if(AppPreferences.getInstance().isMaskingPasterViewShown()){
                        return;
                    }
                    if(AppPreferences.getInstance().getMaskingPasterViewEnterTimes() >= 2){
                        return;
                    }
                    if (bottomMenuView != null) {
                        bottomMenuView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissBeautyGuide();
                            }
                        }, 3000);
                    }

                }
            });

            rightMenuView.showBeautyGuideAnim();
        }

    }

    /**
     * Runs three passes over the makeups. The first switches off every entry that is not both open
     * and all-open, so the later passes start from a cleared state. The second re-applies selected
     * type 1 makeups, and the third re-applies selected type 2 items. A non-zero mApplyMarkupId
     * limits the type 1 pass to that one id, but any open type 1 entry with a path still counts
     * toward the tip.
     */
    private void applyMakeups(boolean isUpdate, int mApplyMarkupId) {


        boolean isMarkupTips = false;

        if (makeupMap2 != null) {
            // switch off every makeup that is not fully enabled
            for (Map.Entry<Integer, Makeups> entry : makeupMap2.entrySet()) {
                Makeups value = entry.getValue();
                if (!value.isAllOpen || !value.isOpen) {
                    if (value.type == 2) {
                        applyMakeup(value, false);
                    } else {
                        applyMakeup(makeupTypeOf(value.category), value, false, !isUpdate);
                    }

                }
            }

            for (Map.Entry<Integer, Makeups> entry : makeupMap2.entrySet()) {
                Makeups value = entry.getValue();
                if (value.isAllOpen && value.isSelected && value.type == 1) {
                    // A selected entry with no local path while a download is pending is fetched
                    // when the network is up, or shows the tip when it is not. Either way it is
                    // not applied in this pass.
                    if (isDownloadPending && TextUtils.isEmpty(value.path)) {
                        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                            if (effectManager != null && !TextUtils.isEmpty(value.resourceUrl)) {
                                effectManager.selectMakeup(value);
                            }
                        } else {
                            animateStickerTip(1);
                        }
                    } else if (value.isOpen && !TextUtils.isEmpty(value.path)) {
                        if (mApplyMarkupId == 0 || mApplyMarkupId == value.id) {
                            applyMakeup(makeupTypeOf(value.category),
                                    value, value.isOpen, !isUpdate);
                        }
                        isMarkupTips = true;
                    }
                }
            }

            for (Map.Entry<Integer, Makeups> entry : makeupMap2.entrySet()) {
                Makeups value = entry.getValue();
                if (value.isAllOpen && value.isSelected && value.type == 2) {
                    if (isDownloadPending && TextUtils.isEmpty(value.path)) {
                        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                            if (effectManager != null && !TextUtils.isEmpty(value.resourceUrl)) {
                                effectManager.selectMakeup(value);
                            }
                        } else {
                            animateStickerTip(1);
                        }
                    } else {
                        if (value.isOpen && !TextUtils.isEmpty(value.path)) {
                            applyMakeup(value, value.isOpen);
                            isMarkupTips = true;
                        }
                    }
                }
            }
        }

        // Chooses between onMakeupApplied and onMakeupCleared: the first runs if at least one
        // makeup was applied above, the second otherwise.
        if (isMarkupTips) {
            setMakeupSelect();
        } else {
            clearMakeupSelect();
        }
    }

    /**
     * Maps effectValue to an intensity. Above 100 it is capped at 1.0, from 2 to 100 it is scaled
     * by 0.01 (50 gives 0.5), and 1 or below gives 0. An intensity of 0 passes the makeup to
     * setMakeupType as disabled even when isOpenFilter is true.
     */
    private void applyMakeup(MakeupType makeupType, Makeups value, boolean isOpenFilter, boolean isUpdate) {
        if (cameraDisplay != null) {
            float intensity = 1.0f;
            if (value.effectValue > 100) {
                intensity = 1.0f;
            } else if (value.effectValue > 1) {
                intensity = 0.01f * value.effectValue;
            } else {
                intensity = 0.0f;
            }
            cameraDisplay.setMakeupType(makeupType,
                    value.path, isOpenFilter && intensity > 0, isUpdate && isOpenFilter && intensity > 0, value.id);
            if (isOpenFilter) {
                cameraDisplay.setMakeupIntensity(makeupType, value.path, intensity);
            }
            // The makeup is saved only while the network is available.
            if (effectManager != null && NetworkUtils2.isNetworkAvailable(getActivity())) {
                effectManager.saveMakeupAsync(value);
            }

        }
    }


    /**
     * Reports every recording option in a fixed order. Each reporter skips itself when its source
     * is missing.
     */
    private void reportParams(){
        reportFilters();
        reportBeautyLevels();
        reportSlowFast();
        reportSticker();
        reportMusic();
        reportTimer();
        reportTrim();
        reportRatio();
        reportMakeups();
    }


    private void reportSticker() {

        if(stickerViewModel == null){
            return;
        }
        Sticker curSticker = stickerViewModel.getSelectedSticker().getValue();
        if (curSticker != null) {
            updateEffectTypeId(curSticker.id + "", LogVideoParams.T_STICKER.getDesc(), true);
        }

    }

    private void reportTimer() {
        if (mediaConfig != null && mediaConfig.musicVolumes != null && !mediaConfig.musicVolumes.isEmpty()) {
            // Reports the number of musicVolumes entries, not their values.
            updateEffectTypeId(mediaConfig.musicVolumes.size() + "", LogVideoParams.T_TIMER.getDesc(), false);
        }
    }

    /**
     * Maps the trim index to its label; any unknown index reports "0S".
     */
    private void reportTrim() {

        if (moreMenuSetting != null) {
            int trimIndex = moreMenuSetting.trim;
            String trim;
            switch (trimIndex) {
                case 1:
                    trim = "3S";
                    break;
                case 2:
                    trim = "5S";
                    break;
                case 3:
                    trim = "10S";
                    break;
                case 0:
                default:
                    trim = "0S";
            }
            updateEffectTypeId(trim, LogVideoParams.T_TRIM.getDesc(), true);
        }
    }

    /**
     * Negative positions are shown as 0, and the dialog is shown on the first update if not yet
     * visible. useProgressHolder chooses between the round holder and the loading dialog.
     */
    private void updateProgress(int pos) {
        if (useProgressHolder) {
            updateRoundProgress(pos);
        } else {
            if (loadingDialog2 == null) {
                return;
            }
            if (pos >= 99) {
                loadingDialog2.setMessage(100);
            }
            loadingDialog2.setMessage(pos < 0 ? 0 : pos);
            if (!loadingDialog2.isShowing()) {
                loadingDialog2.show();
            }
        }
    }


    private void updateRoundProgress(int pos) {
        if (cameraController == null) return;
        if (pos >= 99) {
            cameraController.setProgress(100);
        }

        cameraController.setProgress(pos < 0 ? 0 : pos);
        if (!cameraController.isShowing()) {
            cameraController.show();
        }
    }


    private void showDynamicProgress(boolean isShow){
        if(rightMenuView != null){
            rightMenuView.addDynamicProgress(isShow);
        }
    }

    /**
     * Once called while rightMenuView is null, isDynamicLoading stays set and every later call
     * returns at once. Without flyView the progress is toggled directly, with no flight.
     */
    private void animateDynamicProgress(boolean isShow) {

        if(isDynamicLoading){
            return;
        }
        if(rightMenuView == null){
            isDynamicLoading = true;
            return;
        }
        if(flyView == null){
            showDynamicProgress(isShow);
            return;
        }
        if(isShow){
            FrameLayout progress = rightMenuView.mDynamicProgress;
            if(progress != null && progress.getVisibility() != View.VISIBLE){

                isFlying = true;

                // GONE views take no layout space, so the view is made INVISIBLE first to keep it
                // laid out and hidden until the animation starts.
                if(flyView.getVisibility() == View.GONE){
                    flyView.setVisibility(View.INVISIBLE);
                }

                float startX = flyView.getX();
                float startY = flyView.getY();
                Rect flyRect = new Rect();
                flyView.getGlobalVisibleRect(flyRect);
                // Start and end are the centres of the two views in global screen coordinates.
                int fromX =  flyRect.left + flyRect.width() / 2;
                int fromY =  flyRect.top + flyRect.height() / 2;
                Rect rect = new Rect();
                rightMenuView.mDynamicProgress.getGlobalVisibleRect(rect);

                int toX =  rect.left + rect.width() / 2;
                int toY =  rect.top + rect.height() / 2;

                Point start = new Point(fromX, fromY);
                Point end = new Point(toX, toY);
                // control point of the curve that carries the view to the progress
                Point mid = new Point(fromX- AndroidUtils.dpToPxInt(getActivity(),50),Math.abs((toY -fromY))/3 + toY);

                ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(mid), start, end);
                animator.setDuration(500);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                        if(flyView == null){
                            return;
                        }
                        // Each pass starts from, and ends back at, the position captured before
                        // the flight.
                        flyView.setX(startX);
                        flyView.setY(startY);
                        flyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(flyView == null){
                            return;
                        }

                        flyView.setX(startX);
                        flyView.setY(startY);
                        flyView.setVisibility(View.GONE);
                        showDynamicProgress(true);
                        isFlying = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if(flyView == null){
                            return;
                        }
                        flyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.addUpdateListener(animation -> {
                    moveViewToAnimatedPoint(animation);
                });
                animator.start();
                return;
            }
        }

        // While a flight is running the progress must stay shown, so hiding is skipped until
        // onAnimationEnd clears isFlying.
        if(!isFlying) {
            showDynamicProgress(false);
        }


    }

    /**
     * Ignored in photo mode. An empty cover is stored as "" so the field is never left holding an
     * older cover.
     */
    private void setMusicTitleAndCover(String coverUrl, String title) {
        if(isPhotoMode){
            return;
        }
        musicTitle = title;
        if (!android.text.TextUtils.isEmpty(coverUrl)) {
            musicCoverUrl = coverUrl;
        } else {
            musicCoverUrl = "";
        }
        // The flag passed here is true only while nothing has been recorded.
        updateMusicBar(recordedDuration == 0);

    }

    /**
     * The animator must produce Integer values; any other type fails this cast.
     */
    private void onBottomPanelHeightUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomPadView.getLayoutParams();
        layoutParams.height = value;
        bottomPadView.setLayoutParams(layoutParams);

    }

    private void onBottomPanelHeightUpdateSecond(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomPadView.getLayoutParams();
        layoutParams.height = value;
        bottomPadView.setLayoutParams(layoutParams);

    }

    private void onTopPanelHeightUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomPanelView.getLayoutParams();
        layoutParams.height = value;
        bottomPanelView.setLayoutParams(layoutParams);

    }

    private void onTopPanelHeightUpdateSecond(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomPanelView.getLayoutParams();
        layoutParams.height = value;
        bottomPanelView.setLayoutParams(layoutParams);
    }

    /**
     * Codes 210401, 210403 and 210405 show the server message, if any, and drop the sticker for
     * this key. 210402 shows the paster dialog first and then drops it. Every other code leaves
     * the sticker in place.
     */
    private void handleUploadError(Pair<String, RxRequestErr> pair) {
        String key = pair.first;
        RxRequestErr err = pair.second;
        if (err == null) {
            return;
        }
        switch (err.getCode()) {
            case 210401:
            case 210403:
            case 210405:
                if (!TextUtils.isEmpty(err.getMsg())) {
                    showToast(err.getMsg());
                }
                if (stickerViewModel != null) {
                    stickerViewModel.removeStickerLocal(key);
                }
                break;
            case 210402:
                showPasterDialog(key);
                if (stickerViewModel != null) {
                    stickerViewModel.removeStickerLocal(key);
                }
                break;
            default:
                break;
        }

    }


    /**
     * Merges incoming makeups into local state. Type 1 items are grouped by category in makeupMap;
     * type 2 items go into the flat makeupList; other types are ignored. For an id already
     * present, the stored isOpen, isAllOpen and isSelected flags are copied onto the incoming item
     * before updateData, so the user's choices survive the refresh.
     */
    private void mergeMakeups(List<Makeups> mergeList) {
        if (editorController == null) {
            return;
        }
        if (mergeList != null && !mergeList.isEmpty()) {
            for (Makeups mergeItem : mergeList) {
                if (mergeItem.type == 1) {
                    boolean isDon = false;
                    int category = mergeItem.category;
                    Iterator<Map.Entry<Integer, List<Makeups>>> it = makeupMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Integer, List<Makeups>> entry = it.next();
                        if (entry.getKey() == category) {
                            isDon = true;
                            boolean itemFlag = false;
                            for (Makeups item : entry.getValue()) {
                                if (item.id == mergeItem.id) {
                                    itemFlag = true;
                                    mergeItem.isOpen = item.isOpen;
                                    mergeItem.isAllOpen = item.isAllOpen;
                                    mergeItem.isSelected = item.isSelected;
                                    item.updateData(mergeItem);
                                    break;
                                }
                            }
                            if (!itemFlag) {
                                entry.getValue().add(mergeItem);
                            }
                            break;
                        }
                    }

                    // A category not yet in the map gets a new list holding just this item.
                    if (!isDon) {
                        makeupMap.put(category, Lists.newArrayList(mergeItem));
                    }


                } else if (mergeItem.type == 2) {
                    if (!makeupList.isEmpty()) {
                        boolean itemFlag = false;
                        for (Makeups item : makeupList) {
                            if (item.id == mergeItem.id) {
                                itemFlag = true;
                                mergeItem.isOpen = item.isOpen;
                                mergeItem.isAllOpen = item.isAllOpen;
                                mergeItem.isSelected = item.isSelected;
                                item.updateData(mergeItem);
                                break;
                            }
                        }

                        if (!itemFlag) {
                            makeupList.add(mergeItem);
                        }
                    } else {
                        makeupList.add(mergeItem);
                    }
                }
            }
        }
        // Runs even when mergeList is null or empty, so the views always get the current data.
        setMakeupData(makeupList, makeupMap);
    }

    /**
     * Only the first frame is shown in lastFrameView, but every frame is kept in bitmapList, which
     * is created on first use.
     */
    private void appendFrameBitmap(Bitmap bitmap, boolean isFirst) {
        if (isFirst) {
            lastFrameView.setImageBitmap(bitmap);
            lastFrameView.setVisibility(View.VISIBLE);
        }

        if (bitmapList == null) {
            bitmapList = new ArrayList<>();
        }
        bitmapList.add(bitmap);
    }


    /**
     * Any exception from dismiss is swallowed so the caller carries on.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }
    protected boolean stateFlag;
    private View musicSelectView;
    private TextView musicNameText;
    protected ViewStub contentStub;
    private boolean dynamicSoChecked;
    private int minDuration;
    private boolean beautyConfigChanged;
    protected Map<Integer, List<Makeups>> makeupGroups;
    protected boolean resumeHandled;
    private int selectedStickerIndex;
    public View cameraSwitchView;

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
        Sticker sticker = stickerViewModel.getSelectedSticker().getValue();
        if (sticker == null) {
            return;
        }
        List<Sticker> recentStickers = stickerViewModel.mergeWithCached(stickerViewModel.getShootStickers().getValue());
        VsAutoCleanManager.Companion.getInstance().getResource().onStickerPageCached(getRecordType2(), recentStickers);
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

    private void onShadowBitmap(Bitmap bitmapLastFrame) {
        // moreMenuSetting is static and is read here on every frame bitmap.
        if (moreMenuSetting.shadow == 1) {
            appendFrameBitmap(bitmapLastFrame, true);
        } else {
            appendFrameBitmap(bitmapLastFrame, false);
        }
    }

    private void showFilterLabel(int filterId, boolean animate) {
        // Labels are shown only when the map holds at least two filters.
        if (effectInfoMap == null || effectInfoMap.size() < 2) {
            return;
        }
        EffectItem effectItem = effectInfoMap.get(filterId);
        if (effectItem != null) {
            showFilterText(effectItem.getName(), animate);
        }
    }

    private void removeMakeup(Makeups makeups) {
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
                    effectManager.loadMakeupAsync(effectId);
                }
            } else {
                cachedPair = new Pair<>(4, effectId);
                // The download dialog opens only when the permission helper reports it was
                // dismissed as granted; otherwise only the pending request is stored.
                if (permissionHelper != null && permissionHelper.dismissIfGranted()) {
                    // elapsedRealtime is monotonic, so the measured download time is not affected
                    // by wall-clock changes.
                    downloadStartTime = SystemClock.elapsedRealtime();
                    DynamicSoManager.Companion.getInstance().showDownloadDialog(getActivity(), createDynamicSoCallback());
                }
            }
        } else if (effectId == -102) {
            cancelCapture();
        }
    }

    protected void onCameraOpenSuccess() {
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
                AppPreferences.getInstance().setMakeupsState(2);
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
            int enterTimes = AppPreferences.getInstance().getMaskingPasterViewEnterTimes();
            // Each call raises a count of zero or less by one; once it reaches 1 it stays there.
            if (enterTimes <= 0) {
                AppPreferences.getInstance().setMaskingPasterViewEnterTimes(enterTimes + 1);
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
                    mainHandler.postDelayed(() -> clearStickerTipLater(), 200);
                } else {
                    mainHandler.postDelayed(() -> clearStickerTipLater(), 20);
                }
            }

            resumePendingSticker();
        }
    }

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
                            DynamicSoHttp.Companion.getInstance().request(getActivity(), createDynamicHttpCallback());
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

    private void initViews2(View view) {

        musicSelectView = view.findViewById(2131363160);
        // the music selector is the bar that setGuideVisibility and animateMusicBar show and hide; completeView is its title
        bottomBarView = musicSelectView;
        completeView = musicNameText = (TextView) view.findViewById(2131364309);
        if (isPhotoMode) {
            musicSelectView.setVisibility(View.GONE);
        } else {
            musicSelectView.setOnClickListener(this);
        }

        // With both a music id and an audio path, an empty title falls back to the default string;
        // without an audio path the title is always reset to it.
        if (!TextUtils.isEmpty(musicId) && !TextUtils.isEmpty(audioPath)) {
            if (TextUtils.isEmpty(musicTitle)) {
                musicTitle = getString(2131886402);
            }

            if (uploadVideoInfo != null) {
                setMusicTitleAndCover(uploadVideoInfo.music_cover_url, musicTitle);
            } else {
                setMusicTitleAndCover("", musicTitle);
            }
        } else if (TextUtils.isEmpty(audioPath)) {
            musicTitle = getString(2131886402);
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
        openEffectPanel(false);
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
            progressListener = this::applySpeedMode;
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

            viewModel.resumeEditor();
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
                    DynamicSoManager.Companion.getInstance().showDownloadDialog(getActivity(), createDynamicSoCallback());
                }
            }
        }
    }

    private void applySticker(int index) {
        // Only index 0 reapplies the selected sticker; any other index applies no sticker.
        if (index == 0) {
            showStickerAuthor(stickerViewModel.getSelectedSticker().getValue(), index);
        } else {
            showStickerAuthor(null, index);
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
            loadingDialog2 = new LoadingDialog(getActivity(), R.color.cl31_30_p);
            loadingDialog2.setCancelEnabled(true);
            loadingDialog2.clearContent();
            loadingDialog2.setProgress(R.string.loding);
            loadingDialog2.setActionListener(v -> dismissProgress());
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
                cameraController.setClickListener(v -> dismissProgress());
            } else {
                cameraController.setProgressText(R.string.loding);
            }
        }
        updateProgress(curProgress);
    }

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
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), R.color.cl31_30_p);
            loadingDialog.setCancelEnabled(false);
            loadingDialog.setMessage(100);
            loadingDialog.setProgress(R.string.loding);
        }
        loadingDialog.show();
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
                if (viewModel.isStickerMusicSelected()) {
                    viewModel.seekMusic(0);
                }
            }
        }
    }

    private void saveSelectedEffects() {
        if (stickerViewModel != null) {
            Sticker sticker = stickerViewModel.getSelectedSticker().getValue();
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
        } else if (getParentFragment() instanceof MainTabFragment
                && ((MainTabFragment) getParentFragment()).isTrendingTab()) {
            ((MainTabFragment) getParentFragment()).selectTab(2, null);
            hideMenus();
        }

    }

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
    protected ValueAnimator tipCollapseAnimator;

    private boolean viewModelsBound;
    protected View stickerTipBar;

    protected TickingCountDownTimer effectDataHelper;
    protected ValueAnimator tipExpandAnimator;
    private int speedIndex;
    private boolean restoreStickerEnabled;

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
        if (getActivity() instanceof RecordVideoActivity || getActivity() instanceof RecordDuetVideoActivity) {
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
            stickerViewModel = new ViewModelProvider(requireActivity()).get(StickerViewModel.class);
            stickerViewModel.setStatsSession(createPvProvider());
            stickerViewModel.getDownloadedSticker().observe(requireActivity(),
                                    new Observer<Sticker>() {
                                        private int changeCount = 0;

                                        @Override
                                        public void onChanged(Sticker sticker) {
                                            changeCount++;
                                        }
                                    }
            );
            stickerViewModel.getRequestErrors().observe(requireActivity(), this::handleRequestError);
            stickerViewModel.getShootStickers().observe(requireActivity(), this::refreshRatioMenu);
            stickerViewModel.getSelectedSticker().observe(requireActivity(), sticker -> selectSticker(sticker));
            stickerViewModel.getUpdatedSticker().observeForever(stickerObserver);
            stickerViewModel.getDefaultSticker().observe(requireActivity(), this::preDownloadSticker);
            stickerViewModel.getDownloadErrors().observe(requireActivity(), this::dispatchPairResult);
            stickerViewModel.setSourceType(getRecordType2());
            viewModelsBound = true;
        }
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            checkNetworkOnLoad();
        }
        if (filterViewModel == null) {
            filterViewModel = new ViewModelProvider(requireActivity()).get(FilterViewModel.class);
            filterViewModel.loadLocalFilters();
            filterViewModel.setPageInfo(createPvProvider());
            filterViewModel.getFilterMapData().observe(requireActivity(),this::setEffectInfoMap);
            filterViewModel.getSelectedFilterData().observe(requireActivity(),  this::handleErrorEvent);
        }
        if (viewModel != null) {
            viewModel.getClipsLive().observe(requireActivity(),
                                            this::refreshMakeupList
            );
            viewModel.getLoopMusicLive().observe(requireActivity(),
                                                this::onRecordStateChanged
            );
            viewModel.getMusicFlagLive().observe(requireActivity(), this::onPanelClosed);
            viewModel.getExportDoneLive().observe(requireActivity(),
                                                this::onEffectInitChanged
            );
        }
        if (effectManager == null) {
            effectManager = new ViewModelProvider(requireActivity()).get(MakeupViewModel.class);
            effectManager.getFavoriteList().observe(requireActivity(), makeups -> mergeMakeups(makeups));
            effectManager.getMakeupList().observe(requireActivity(), makeups -> mergeMakeups(makeups));
            effectManager.loadFavorites();
            effectManager.getCurrentMakeup().observe(requireActivity(), makeups -> onMakeupDownloaded(makeups));
            effectManager.getSelectedMakeup().observe(requireActivity(), makeups -> selectMakeup(makeups));
            effectManager.getDetailStatus().observe(requireActivity(), pair -> onSdkResult(pair));
        }
        if (stickerViewModel != null && uploadVideoInfo != null) {
            stickerViewModel.setChannelInfo(selectedTab, uploadVideoInfo.logRecId, uploadVideoInfo.logAlg);
        }
    }

    private void applySpeedMode(int speedIndex) {
        // The index is stored even without a cameraDisplay. When one exists, the same SpeedMode
        // goes to the camera and to viewModel so their speeds match.
        this.speedIndex = speedIndex;
        if (cameraDisplay != null) {
            SpeedMode mode = SpeedMode.valueOf(speedIndex);
            cameraDisplay.setSpeedMode(mode);
            viewModel.setSpeed(mode.getSpeed());
        }
    }

    // action 1 expands the sticker tip, 2 collapses it, anything else resets it at once.
    private void animateStickerTip(int action) {
        // The tip is shown only while isNetworkAvailable returns false. With a network it is
        // hidden at once, and any pending delayed runnable is removed, without animating.
        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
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
                    stickerTipBar.setOnClickListener(this::onShareClick);
                }
            }
        }
        if (stickerTipBar != null) {
            stickerTipBar.setVisibility(View.VISIBLE);
            int background;
            // Duet hosts always use the second background. Other hosts use the first one when
            // moreMenuSetting is null or its ratio is 1.
            if (!(getActivity() instanceof RecordDuetVideoActivity)) {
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
            // Start margin is SizeUtils.dp2px(40.0F) inside RecordVideoActivity or RecordDuetVideoActivity
            // and SizeUtils.dp2px(16.0F) in any other host.
            if (!(getActivity() instanceof RecordVideoActivity) && !(getActivity() instanceof RecordDuetVideoActivity)) {
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) stickerTipBar.getLayoutParams();
                layoutParams.setMarginStart(SizeUtils.dp2px(16.0F));
                stickerTipBar.setLayoutParams(layoutParams);
                stickerTipBar.requestLayout();
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) stickerTipBar.getLayoutParams();
                layoutParams.setMarginStart(SizeUtils.dp2px(40.0F));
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
                // The bar width grows from SizeUtils.dp2px(36.0F) to SizeUtils.dp2px(89.0F) over 300 ms. The text
                // starts 150 ms later and runs 150 ms, so both finish together.
                tipExpandAnimator = ValueAnimator.ofInt(SizeUtils.dp2px(36.0F), SizeUtils.dp2px(89.0F));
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
                tipCollapseAnimator = ValueAnimator.ofInt(SizeUtils.dp2px(89.0F), SizeUtils.dp2px(36.0F));
                tipCollapseAnimator.setDuration(300L);
                tipCollapseAnimator.addUpdateListener(this::onTipExpandUpdate);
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
                // overwrite the reset width of SizeUtils.dp2px(36.0F) on a later frame.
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
                stickerTipBar.getLayoutParams().width = SizeUtils.dp2px(36.0F);
                stickerTipBar.setAlpha(1.0F);
                stickerTipBar.requestLayout();
                refreshSideViews(true);
                mainHandler.removeCallbacks(delayedStickerRunnable);
            }
        }
    }

    private void resetMusicWithTip() {
        showToastRes(2131887103);
        hasMusic = false;
    }

    private void restoreSelectedSticker() {
        if (restoreStickerEnabled) {
            // downStatus 2 shows the current progress and 4 or above resets to idle. When no
            // selected sticker has a URL, currentSticker is selected again and its id becomes
            // initialSegment.
            Sticker sticker = stickerViewModel.getSelectedSticker().getValue();
            if (sticker != null && !TextUtils.isEmpty(sticker.getUrl())) {
                if (sticker.getDownStatus() == 2) {
                    showDownloadProgress(sticker.getProgress(), false);
                }
                if (sticker.getDownStatus() >= 4) {
                    clearStickerTip();
                } else if (bottomMenuView != null) {
                    bottomMenuView.updateStickerIcon(sticker.getIcon());
                }
            } else if (currentSticker == null) {
                clearStickerTip();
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
        commitLastEvent(false, "" + elapsed, sticker);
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
            loadingDialog2 = new LoadingDialog(getActivity(),
                                                com.talriza.chat.net.R.color.cl31_30_p);
            loadingDialog2.setCancelEnabled(true);
            loadingDialog2.clearContent();
            loadingDialog2.setProgress(com.talriza.chat.net.R.string.loding);
            loadingDialog2.setActionListener(v -> dismissProgress());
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
                cameraController.setClickListener(v -> dismissProgress());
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
    private OnConcatVideoListener concatListener2;

    private static void onFaceAttributeDetected(
            AtomicBoolean detected, int left, int top, Object rawObject) {
        FaceAttribute result = (FaceAttribute) rawObject;
        if (result == null) {
            return;
        }

        // Only the first detected result is stored
        if (detected.compareAndSet(false, true)) {
            // Only a probability strictly above 0.5 maps to 1. For example, 0.51 gives 1 and 0.5
            // gives 0. Since the test is negated, a NaN probability would also give 1.
            int sex = !(result.getBoyProb() <= 0.5) ? 1 : 0;

            Logger.Companion logger = Logger.Companion;
            logger.d("startFaceDetect faceAttributeSex=== " + result.getBoyProb());
            logger.d("startFaceDetect faceAttributeSex=== " + sex);
            AppPreferences.getInstance().setFaceAttributeSex(sex);
        }
    }

    /**
     * The helper is reused. Any dialog it already shows is dismissed first, so at most one is
     * visible. Without an activity, a toast is shown instead.
     */
    private void showPasterDialog(String errSticker) {
        FragmentActivity ac = getActivity();

        if (ac != null) {
            if (paster == null) {
                paster = new PasterDialogHelper();
            } else {
                paster.dismissDialog();
            }

            paster.showDialogByResId(ac, 2131887596, errSticker);
        } else {
            Toast.makeText(getContext(), R.string.msg_remove_effect_and_give_it_another_try, Toast.LENGTH_SHORT).show();
        }
    }

    private void switchRenderView(boolean isSurface) {
        // Visibility is toggled only for the SURFACE_VIEW render type; otherwise this does
        // nothing.
        if (PlayerConfig.Companion.getRenderType() == PlayerConfig.Render.SURFACE_VIEW) {
            if (previewView != null) {
                previewView.setVisibility(isSurface ? View.VISIBLE : View.GONE);
            }

            if (glSurfaceView != null) {
                glSurfaceView.setVisibility(isSurface ? View.VISIBLE : View.GONE);
            }
        }
    }

    // ==================== Lifecycle Callbacks ====================
    @Override
    public void onDestroy() {
        // Cleared first so delayed posts cannot touch views or the camera while they are being
        // released below.
        mainHandler.removeCallbacksAndMessages(null);
        if (null != stickerViewModel) {
            // The sticker observer is detached before the display's sticker is cleared, so
            // clearing cannot feed a new sticker back in.
            stickerViewModel.getUpdatedSticker().removeObserver(stickerObserver);
        }
        if (cameraDisplay != null) {
            cameraDisplay.setSticker(
                    StickerType.BE_STICKER_TYPE,
                    null
            );
        }
        super.onDestroy();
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

    private void handleSdkResult(com.galviza.mobileffmpeg.util.Pair<Integer, Boolean> sdkSo) {
        if (sdkSo == null) {
            return;
        }

        boolean isOpen = sdkSo.getSecond().booleanValue();
        if (!isOpen) {
            return;
        }

        Integer ret = sdkSo.getFirst();
        // Status 0 shows loading, 2 hides it and shows the sticker tip when offline, and 1 only
        // hides it. Other values, a null pair, or a closed flag change nothing.
        if (ret.intValue() == 0) {
            showLoading(0, false);
        } else if (ret.intValue() == 2) {
            dismissProgress();
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                animateStickerTip(1);
            }
        } else if (ret.intValue() == 1) {
            dismissProgress();
        }

    }

    /**
     * When cancelled, the status is handled at once. Otherwise message 98 carries the state in
     * arg1 and is handled after 1500 ms.
     */
    private void dispatchRecordStatus(int mediaWrapperState) {
        if (isCancelled) {
            handleRecordStatus(mediaWrapperState);
        } else {
            Message msg = new Message();
            msg.what = 98;
            msg.arg1 = mediaWrapperState;
            mainHandler.sendMessageDelayed(msg, 1500L);
        }
    }

    /**
     * Only the first open entry of type 2 is closed, since the loop stops there. resetRecordState
     * runs even when the map is null.
     */
    private void closeOpenMakeups() {
        LinkedHashMap<Integer, Makeups> _curMakeupGroupMap = makeupMap2;
        if (_curMakeupGroupMap != null) {
            Iterator<Map.Entry<Integer, Makeups>> iterator = _curMakeupGroupMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Makeups item = iterator.next().getValue();
                if (item != null && item.type == 2) {
                    if (item.isOpen) {
                        item.isAllOpen = false;
                        item.isOpen = false;
                        item.isSelected = false;
                        item.allUpdate = true;
                        if (editorController != null) {
                            updateMakeupParam(item);
                            editorController.onMakeupSelected(item);
                        }
                        resetEffects();
                        break;
                    }
                }
            }
        }
        resetRecordState();
    }

    private void finishRecording() {
        clearStickerTip();
        hideStickerSelection();

        // If paused, recording readiness is checked at once. If neither paused nor pausing,
        // message 93 is posted after 500 ms. While pausing, nothing is scheduled.
        if (isPaused2) {
            canStartRecord();
        } else if (!isPausing) {
            mainHandler.sendEmptyMessageDelayed(93, 500L);
        }
    }

    private boolean isPopupShowing() {
        if (cameraController != null && cameraController.isShowing()) {
            return true;
        }
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Visibility and z-order change only if the view is not already visible, so repeated calls do
     * not reorder siblings.
     */
    private void showView(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }
    }

    /**
     * Matching is by id, and only the first match is cleared. The given makeup must be non-null
     * whenever the map exists.
     */
    private void resetMakeupById(Makeups makeup) {
        if (makeupMap2 == null) {
            return;
        }

        Iterator<Map.Entry<Integer, Makeups>> iterator = makeupMap2.entrySet().iterator();

        while (iterator.hasNext()) {
            Makeups item = iterator.next().getValue();
            if (item != null && item.id == makeup.id) {
                clearMakeupState(item);
                break;
            }
        }
    }

    /**
     * The recorded duration must be refreshed before the total is read. The cast truncates any
     * fractional part.
     */
    private void refreshProgress() {
        updateRecordedDuration();
        recordedDuration = (int) getTotalDurationSeconds();

        updateProgressUi();
    }

    /**
     * True only when beauty is on and at least one sub-effect is enabled with a level above 0.
     * Bloom and face retouch count on their flag alone. A switch on at level 0 does not count.
     */
    private boolean hasBeautyEffect() {
        if (beautyLevel != null && isBeautyOn) {
            boolean whitenOn = false;
            if (beautyLevel.isBrightensOn && beautyLevel.mWhitenLevel > 0.0F) {
                whitenOn = true;
            }

            boolean smoothOn = false;
            if (beautyLevel.isSmoothOn && beautyLevel.mSmoothLevel > 0.0F) {
                smoothOn = true;
            }

            boolean whitenTeethOn = false;
            if (beautyLevel.isWhitenTeethOn && beautyLevel.mWhitenTeethLevel > 0.0F) {
                whitenTeethOn = true;
            }

            boolean noseLeanOn = false;
            if (beautyLevel.isNoseLeanOn && beautyLevel.mLeanNoseLevel > 0.0F) {
                noseLeanOn = true;
            }

            boolean bloomOn = false;
            if (beautyLevel.isBloom) {
                bloomOn = true;
            }

            boolean faceRetouchOn = false;
            if (beautyLevel.isFaceRetouch) {
                faceRetouchOn = true;
            }

            boolean contoursOn = false;
            if (beautyLevel.isContoursOn && beautyLevel.mContoursLevel > 0.0F) {
                contoursOn = true;
            }

            boolean pouchOn = false;
            if (beautyLevel.isPouchOn && beautyLevel.mDarkCirclesLevel > 0.0F) {
                pouchOn = true;
            }

            boolean smilesFoldsOn = false;
            if (beautyLevel.isSmilesFoldsOn && beautyLevel.mExpressionLinesLevel > 0.0F) {
                smilesFoldsOn = true;
            }

            return whitenOn || smoothOn || whitenTeethOn || noseLeanOn || bloomOn || faceRetouchOn || contoursOn || pouchOn || smilesFoldsOn;
        } else {
            return false;
        }
    }

    private void updateAlbumPic() {
        if (bottomMenuView != null) {
            RecordAlbumView view = bottomMenuView.mRecordAlbumView;

            if (view != null) {
                view.changeMediaPic(VshowApplication.getInstance().getMediaInfo());
            }
        }
    }

    public void applyFilterFromPath(String filterPath) {
        File lutFile = FileUtils2.findLutFile(filterPath);
        // photoFilterParam is set whenever a LUT path is found, even if the file does not exist.
        // The preview filter changes only when the file exists and the map holds more than one
        // entry.
        if (lutFile != null) {
            photoFilterParam.setFilterPath(lutFile.getPath());
            photoFilterParam.setFilterName(getString(2131887631));
            photoFilterParam.setFilterId(String.valueOf(1));
        }

        if (lutFile != null && lutFile.exists()) {
            if (effectInfoMap != null && effectInfoMap.size() > 1) {
                if (effectHolder == null) {
                    effectHolder = effectInfoMap.valueAt(0);
                }

                EffectItem item = new EffectItem(getString(2131887631), lutFile.getAbsolutePath(), null,
                        R.mipmap.filter_common_normal, 1, 0.8F);
                // The LUT item replaces slot 0 with the 0.8F value as passed. Both sides of the
                // preview filter then use the same path.
                effectInfoMap.setValueAt(0, item);
                if (cameraDisplay != null) {
                    item = effectInfoMap.valueAt(0);
                    if (item != null) {
                        cameraDisplay.setFilter(item.getPath(), item.getPath());
                    }
                }
            }
        } else if (effectHolder != null && effectInfoMap != null && effectInfoMap.size() > 1) {
            effectInfoMap.setValueAt(0, effectHolder);
            if (cameraDisplay != null) {
                // These lookups are by SparseArray key, clamped to at least 1. For example,
                // leftFilterId 0 reads key 1. If either item is missing, the method returns before
                // photoFilterParam is updated.
                int leftIndex = Math.max(leftFilterId, 1);
                int rightIndex = Math.max(lastFilterId, 1);
                EffectItem leftItem = effectInfoMap.get(leftIndex);
                EffectItem rightItem = effectInfoMap.get(rightIndex);
                if (leftItem == null || rightItem == null) {
                    return;
                }

                cameraDisplay.setFilter(leftItem.getPath(), rightItem.getPath());

                photoFilterParam.setFilterPath(rightItem.getPath());
                photoFilterParam.setFilterName(rightItem.getName());
                photoFilterParam.setFilterId(String.valueOf(rightIndex));
            }
        }
    }

    protected void startEditActivity(List<? extends MediaInfo> outputList) {
        if (outputList != null && !outputList.isEmpty() && outputList.get(0) != null) {
            FragmentActivity ac = getActivity();
            if (ac == null) {
                return;
            } else if (ac instanceof MainTabActivity && !login.LoginLauncher.isLoggedIn()) {
                return;
            }
            long currentClickTime = System.currentTimeMillis();
            // Taps within 1000 ms of the last accepted one are ignored. The timestamp is recorded
            // before any later check, so it also blocks a quick retry if the launch does nothing.
            if (currentClickTime - lastEditTime < 1000L) {
                return;
            } else {
                lastEditTime = currentClickTime;
            }

            hasAudio = true;

            Intent intent = new Intent(getActivity(), EditorActivity.class);
            Bundle bundle = new Bundle();
            postLayoutReset();

            onEffectsDone();
            updateEffectTypeId(String.valueOf(activeItemType), LogVideoParams.T_DUET_MODEL_TYPE.getDesc(), false);

            AfUploadVideoInfo uploadVideoInfo = getUploadInfo();
            AliyunVideoParam param = new AliyunVideoParam();
            param.setOutputWidth(alignTo16(outputWidth));
            param.setOutputHeight(alignTo16(outputHeight));
            param.setScaleMode(VideoDisplayMode.SCALE);

            // If getFrameRate throws, the rate stays 0. Higher rates are capped at 25.
            float frameRate = 0F;
            try {
                frameRate = cameraDisplay.getFrameRate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (frameRate > 25) {
                frameRate = 25F;
            }

            // The first run uses the hardware H.264 encoder. Later runs use the FFmpeg software
            // encoder with CRF 20.
            if (VshowApplication.getInstance().firstRun) {
                param.setVideoCodec(VideoCodecs.H264_HARDWARE);
            } else {
                param.setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG);
                param.setCrf(20);
            }

            param.setGop(50);
            param.setFrameRate((int) frameRate);
            param.setVideoQuality(VideoQuality.SSD);

            bundle.putSerializable("video_param", param);
            bundle.putString("come_from", "recorder");

            List<String> paths = getSupportedTags();
            String outputPath = outputList.get(0).getFileName();
            LogUtils.debugWithTag("BaseRecordManage", "startEditActivity outputPath:" + outputPath);
            bundle.putString("project_cache_path", outputPath);
            bundle.putStringArrayList("temp_file_list", (ArrayList) paths);
            if (uploadVideoInfo != null) {
                if (hashTagList != null && hashTagList.size() > 0) {
                    uploadVideoInfo.hashTags = hashTagList;
                }

                fillMusicInfo(uploadVideoInfo);
                if (!TextUtils.isEmpty(audioPath)) {
                    // 强制使用相册的声音
                    uploadVideoInfo.mDisableMicPhone = true;
                }
            } else {
                // With no chosen music id, the sticker's music id is used instead.
                if (TextUtils.isEmpty(musicId)) {
                    musicId = stickerMusicId;
                }

                if (!TextUtils.isEmpty(audioPath) || !TextUtils.isEmpty(musicId)) {
                    uploadVideoInfo = this.getUploadVideoInfo(true);
                    fillMusicInfo(uploadVideoInfo);

                    if (!TextUtils.isEmpty(audioPath)) {
                        // 强制使用相册的声音
                        uploadVideoInfo.mDisableMicPhone = true;
                    }
                } else {
                    uploadVideoInfo = this.getUploadVideoInfo(true);
                }

                if (hashTagList != null && !hashTagList.isEmpty()) {
                    uploadVideoInfo.hashTags = hashTagList;
                }
            }

            applyRatioSize(uploadVideoInfo);
            fillUploadInfo(uploadVideoInfo);

            Sticker chosenSticker = stickerViewModel == null ? null : (Sticker) stickerViewModel
                    .getSelectedSticker().getValue();
            String origTitle = uploadVideoInfo.activity_title;
            if (chosenSticker != null && !TextUtils.isEmpty(chosenSticker.getChartletId())) {
                uploadVideoInfo.pasterId = chosenSticker.getChartletId();
                int id = chosenSticker.getId();
                // A negative sticker id is stored as its absolute value, so -12 becomes 12.
                // Integer.MIN_VALUE stays negative because its negation overflows.
                uploadVideoInfo.frontChartletId = id < 0 ? -id : id;

                // Without an existing activity title, the sticker's activity becomes the tag and
                // title. Otherwise the existing title is kept and the sticker's activity is
                // appended as an extra hashtag.
                if (origTitle == null) {
                    if (!TextUtils.isEmpty(chosenSticker.getActivityId())) {
                        uploadVideoInfo.tag = chosenSticker.getActivityId();
                        uploadVideoInfo.activity_title = chosenSticker.getActivityTitle();
                    }
                } else {
                    if (!TextUtils.isEmpty(chosenSticker.getActivityId())) {
                        HashTagInfo hashTagInfo = new HashTagInfo(chosenSticker.getActivityTitle());
                        hashTagInfo.setId(chosenSticker.getActivityId());
                        List<HashTagInfo> list = uploadVideoInfo.hashTags;
                        if (list == null) {
                            list = new ArrayList<HashTagInfo>();
                        }

                        list.add(hashTagInfo);
                        uploadVideoInfo.hashTags = list;
                    }
                }
            } else {
                // With no usable sticker, the sticker fields are cleared only when hosted in
                // MainTabActivity.
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainTabActivity) {
                    uploadVideoInfo.pasterId = null;
                    uploadVideoInfo.frontChartletId = 0;
                    uploadVideoInfo.tag = null;
                    uploadVideoInfo.activity_title = null;
                }
            }

            if (TextUtils.isEmpty(uploadVideoInfo.logPathId)) {
                uploadVideoInfo.logPathId = getPathID();
            }

            bundle.putSerializable("upload_video_param", uploadVideoInfo);

            // The music extras are added only if the path is an existing file or a readable URI.
            // The key_record_music_path entry is always put, even when empty.
            if (!TextUtils.isEmpty(audioPath)) {
                File audioFile = new File(audioPath);
                if (audioFile.exists()) {
                    bundle.putString("mucenter_verticalsic_path", audioPath);
                    bundle.putString("music_title", musicTitle);
                    bundle.putInt("music_start_time", cameraIndex);
                    bundle.putInt("music_total_time", musicTotalTime);
                } else if (FileUtils2.isUriReadable(VshowApplication.getInstance(),
                        Uri.parse(audioPath))) {
                    bundle.putString("mucenter_verticalsic_path", audioPath);
                    bundle.putString("music_title", musicTitle);
                    bundle.putInt("music_start_time", cameraIndex);
                    bundle.putInt("music_total_time", musicTotalTime);
                }
            }

            uploadVideoInfo.recordPath = outputPath;
            bundle.putSerializable("KEY_MEDIA_INFO_LIST", new ArrayList<>(outputList));
            bundle.putString("key_record_music_path", audioPath);
            bundle.putInt("key_record_music_offset", cameraIndex);
            ComeFrom comeFrom = logComeFrom();
            if (comeFrom == ComeFrom.UNKNOWN && getActivity() instanceof MainTabActivity) {
                comeFrom = ComeFrom.RECORD_ROUTER_SHOOTING_VIDEO;
            }

            ComeFromTracker.ComeFromParamWriter.addComeFromToBundle(bundle, comeFrom);

            // Photo mode opens the editor directly, skipping the publish config, so postSourceType
            // is left unset.
            if (isPhotoMode) {
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            }

            String type = AppPreferences.getInstance().getFirstPublishConfig();
            uploadVideoInfo.postSourceType = type;

            // "A" opens the editor, "B" opens the photo edit page when publish mode is 0 and the
            // editor otherwise, and "C" opens the photo edit page. Any other value launches
            // nothing.
            if (TextUtils.equals(type, "A")) {
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (TextUtils.equals(type, "B")) {
                int publishMode = AppPreferences.getInstance().getPublishMode();
                if (publishMode == 0) {
                    showPhotoEditPage(bundle);
                } else {
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (TextUtils.equals(type, "C")) {
                showPhotoEditPage(bundle);
            }
        }
    }

    private void resetMakeupInList(Makeups makeup) {
        if (makeupList == null) {
            return;
        }

        Iterator<Makeups> iterator = makeupList.iterator();
        while (iterator.hasNext()) {
            Makeups item = iterator.next();

            if (item != null && item.id == makeup.id) {
                clearMakeupState(item);
                break;
            }
        }
    }

    private void updateProgressUi() {
        if (!isActive || bottomMenuView == null) {
            return;
        }

        // Any duration from 1 to 2999 dims the complete button to 0.3 alpha.
        if (recordedDuration > 0 && recordedDuration < 3000) {
            bottomMenuView.setCompleteAlpha(0.3F);
        }

        if (recordedDuration == 0) {
            bottomMenuView.hideComplete();
            bottomMenuView.showMakeupIcon();

            RecordAlbumView view = bottomMenuView.mRecordAlbumView;
            if (view != null) {
                view.showMusicView();
            }

            updateMusicBar(true);
            // While the sticker's own music plays, the controller gets a null path and offset 0
            // instead of the chosen audio.
            if (viewModel.isStickerMusicSelected()) {
                editorController.setMusicInfo("", null, 0L);
            } else {
                editorController.setMusicInfo("", audioPath, cameraIndex);
            }
        }

        // With no recorded video size or duration, the delete and complete controls are hidden.
        if (getRecordedVideoSize() <= 0 || recordedDuration <= 0) {
            bottomMenuView.hideDeleteView();
            bottomMenuView.hideComplete();
            onRecordStateChanged(true);
            onExtraStateChanged(true);
        }

        if (mediaConfig != null) {
            mediaConfig.level = recordedDuration;
        }

        updateFixTime(recordedDuration);
        bottomMenuView.setProgress(recordedDuration, cameraDisplay.getMediaInfo());
        if (!viewModel.isStickerMusicSelected()) {
            viewModel.seekMusic(recordedDuration);
        }
        viewModel.setRecordDuration(recordedDuration);
        viewModel.notifyDurationChanged();

        updateTimeTabVisibility();
    }

    /**
     * Unlike closeOpenMakeups, this also clears the path.
     */
    private void clearMakeupState(Makeups m) {
        m.isAllOpen = false;
        m.isOpen = false;
        m.isSelected = false;
        m.allUpdate = true;
        m.path = null;
    }

    private void startFaceDetection(boolean enable) {
        // Detection starts only when not capturing, the camera is open, it is enabled, and the
        // front camera is active.
        if (!isCapturing2 && cameraOpen) {
            if (enable && cameraDisplay != null) {
                if (cameraDisplay.isFrontCamera()) {
                    if (faceAttribute == null) {
                        faceAttribute = new FaceAttributeImpl();
                    }

                    // A fresh flag for each detection session means that session stores at most
                    // one result. compareAndSet lets only one callback win, even if several arrive
                    // concurrently.
                    AtomicBoolean detected = new AtomicBoolean(false);
                    faceAttribute.start(cameraDisplay, (left, top, rawObject) -> onFaceAttributeDetected(detected, left, top, rawObject));
                }
            }
        }
    }

    /**
     * The search stops at the first id match across all groups.
     */
    private void resetMakeupInGroups(Makeups makeup) {
        Map<Integer, List<Makeups>> _makeupMap = this.makeupMap;
        if (_makeupMap == null) {
            return;
        }

        Iterator<Map.Entry<Integer, List<Makeups>>> entryIterator = _makeupMap.entrySet().iterator();

        while (entryIterator.hasNext()) {
            List<Makeups> makeparams = entryIterator.next().getValue();
            Iterator<Makeups> iterator = makeparams.iterator();

            while (iterator.hasNext()) {
                Makeups item = iterator.next();
                if (item != null && item.id == makeup.id) {
                    clearMakeupState(item);
                    return;
                }
            }
        }
    }

    private void onWidthAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values. requestLayout is needed for the new width to
        // take effect, and alpha is forced to 1 on every frame.
        int animatedValue = (Integer) animation.getAnimatedValue();
        cameraContainer.getLayoutParams().width = animatedValue;

        cameraContainer.setAlpha(1.0F);
        cameraContainer.requestLayout();
    }

    private void updateCompleteSelected() {
        if (completeView != null) {
            if (!isPhotoMode) {
                // Never selected in photo mode or when a monkey test user is detected.
                if (!MonkeyDetector.isUserMonkey()) {
                    completeView.setSelected(true);
                }
            }
        }
    }

    /**
     * Resets to trim 0, shadow 0, ratio 1 and speed 0. The license store is cleared even when no
     * setting exists.
     */
    public static void resetMoreMenuSetting() {
        if (moreMenuSetting != null) {
            moreMenuSetting.trim = 0;
            moreMenuSetting.shadow = 0;
            moreMenuSetting.ratio = 1;
            moreMenuSetting.speed = 0;
        }
        LicenseLiveStore.Companion.getInstance().clearAll();
    }
    private EffectItem effectHolder;

    protected volatile boolean isCapturing2;
    private PasterDialogHelper paster;

    /**
     * Only codes 8 and 9 are remapped by cameraFacing. Facing 1 gives 12 or 13, facing 0 keeps 8
     * or 9, and any other facing gives 10 or 11. All other codes pass through unchanged.
     */
    private int mapCameraCode(int code) {
        if (code == EffectType.BEAUTY_RESHAPE_X) {
            if (cameraFacing == 1) {
                code = EffectType.BEAUTY_RESHAPE_X_MALE;
            } else if (cameraFacing == 0) {
                code = EffectType.BEAUTY_RESHAPE_X;
            } else {
                code = EffectType.BEAUTY_RESHAPE_X_NEUTRAL;
            }
        } else if (code == EffectType.BEAUTY_MAKEUP_FACIAL) {
            if (cameraFacing == 1) {
                code = EffectType.BEAUTY_MAKEUP_FACIAL_MALE;
            } else if (cameraFacing == 0) {
                code = EffectType.BEAUTY_MAKEUP_FACIAL;
            } else {
                code = EffectType.BEAUTY_MAKEUP_FACIAL_NEUTRAL;
            }
        }
        return code;
    }

    protected ImageView recordTipView;
    private View maskView;
    private List<String> loggedEffectKeys;

    private boolean isStickerEnabled;

    protected boolean isSpeedPanelOpen;

    protected boolean isPhotoMode2 = false;

    @Override
    public void markLazyInitDone() {
        super.markLazyInitDone();
        LicenseLiveStore.Companion licenseStore = LicenseLiveStore.Companion;
        isDefaultLayout = licenseStore.getInstance().isLicensed();
        // stickers are usable under the effect licence, as the create hub's InspFragment reads it
        enableSticker = isDefaultLayout;
        View root = previewView;
        // Does nothing before onCreateView has stored the root view.
        if (root == null) return;
        // Photo mode gets the full view setup. Otherwise the preview views are looked up here,
        // and the full setup runs below.
        if (isPhotoMode) {
            readIntentParams();
            initViews(previewView);
        } else {
            maskView = root.findViewById(R.id.mask_rect_id2);
            // the mask rect is the top panel that photo mode finds as bottomPanelView (animateLayoutChange sizes it)
            bottomPanelView = maskView;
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
            // The record views are bound either way (without the media permissions they carry the
            // permission banner); with the permissions the camera display is made and its listener set.
            readIntentParams();
            initViews(previewView);
            if (PermissionUtils2.hasMediaPermissions(getActivity())) {
                initPage();
                onInitialRecordEnd();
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
            editorController.dismissAll(false);
        }

        startWithDefaultOptions(flag);
    }

    @Override
    protected void trackPageView() {
        com.talriza.chat.base.log.PvLogParams extra = new com.talriza.chat.base.log.PvLogParams();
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
        if (viewModel != null)
            viewModel.selectSticker(null);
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
                StatisticsManager.reportWithPlayer(100202, "" + filterDirection, key, createPvProvider());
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
                    openEffectPanel((Boolean) payload);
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
        // The recording flags are cleared, and viewModel is optionally reset, even when the
        // fragment is inactive.
        isRecording = false;
        isPausing = false;
        if (resetViewModel) {
            viewModel.clearClips();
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
        // The second argument resets viewModel.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The timing log starts before any other setup, and initBeforeCreate runs before the
        // superclass onCreate.
        TimingLog.start();
        loadPreviewSize();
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
        VsAutoCleanManager.Companion.getInstance().getResource().onOldStickersClean();
    }

    protected void updateStopUi(boolean showGuide) {
        if (!isAutoStop) {
            notifyMainTab(true);
        }

        bottomMenuView.handleRecordStop(recordedDuration);
        if (bottomMenuView.mRecordAlbumView != null) {
            bottomMenuView.mRecordAlbumView.handleRecordStop(recordedDuration);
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
            updateMusicBar(true);
            bottomMenuView.hideDeleteView();
        } else {
            updateMusicBar(false);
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
            editorController.dismissAll(false);
        }
        startWithDefaultOptions(true);
        // Segment length is recordedDuration minus segmentStartTime. For example, 4500 - 3000
        // gives 1500. It is reported only when positive.
        int duration = recordedDuration;
        long start = segmentStartTime;
        if (duration > start) {
            onRecordTick(duration - start);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The root is kept in previewView for markLazyInitDone and the delayed pending action.
        return previewView = createContentView(inflater, group);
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
            return handleExit();
        }
        if (permissionHelper != null && permissionHelper.hasOverlay()) {
            StatisticsManager.reportEvent(100138, permissionHelper.buildPermissionStatus());
            return false;
        }
        try {
            // A photo preview page takes the press, and the result is hasPhotoPageShown. On the
            // edit page, only the first press is consumed, and it clears isEditPageShown.
            QuickyPostFragment photoFragment = (QuickyPostFragment) getChildFragmentManager().findFragmentByTag(nextFragmentTag);
            if (photoFragment != null) {
                photoFragment.hidePanel();
                return hasPhotoPageShown;
            }
            if (getChildFragmentManager().findFragmentByTag(editFragmentTag) != null) {
                if (isEditPageShown) {
                    isEditPageShown = false;
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showStatusTip(2);
        // Open panels are closed one per press, in this order: sticker, filter, speed, more.
        if (bottomMenuView.isStickerViewShowing()) {
            hideStickerSelection();
            return true;
        }
        if (rightMenuView.filterView.isSelected()) {
            hideFilterMenu(true);
            rightMenuView.filterView.setSelected(false);
            return true;
        }
        if (rightMenuView.speedRootView.isSelected()) {
            rightMenuView.speedRootView.setSelected(false);
            isSpeedPanelOpen = false;
            updateMenuViews(true, true);
            return true;
        }
        if (isMorePanelShowing()) {
            hideMorePanel();
            restoreMenus();
            return true;
        }
        return handleExit();
    }
    protected ObjectAnimator fadeAnimator2;

    protected RelativeLayout loadingLayout;

    protected ViewStub guideStub;

    private boolean enableSticker;
    protected long recordClickTime;
    protected String localMusicId;
    protected int musicType;
    protected DownloadProgressHolder downloadProgressHolder;

    protected EffectHelper effectHelper;
    protected List<Makeups> makeupsList;
    protected Map<Integer, List<Makeups>> makeupsMap;


    /**
     * Removes the quick-post and photo-filter overlays if they are attached under their tags.
     * Returns true even when neither was present.
     */
    public boolean dismissOverlayFragments() {
        hideStickerSelection();
        QuickyPostFragment quickyPostFragment = (QuickyPostFragment) getChildFragmentManager().findFragmentByTag(nextFragmentTag);
        if (quickyPostFragment != null) {
            getChildFragmentManager().beginTransaction().
                    remove(quickyPostFragment).
                    commitAllowingStateLoss();
            // The overlay's players stay alive 2000 ms after removal rather than being released at
            // once.
            quickyPostFragment.releasePlayersDelayed(2000);
            onReturnVisible();
        }

        PhotoFilterFragment photoFilterFragment = (PhotoFilterFragment) getChildFragmentManager().findFragmentByTag(editFragmentTag);
        if (photoFilterFragment != null) {
            getChildFragmentManager().beginTransaction().
                    remove(photoFilterFragment).
                    commitAllowingStateLoss();
            onReturnVisible();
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
        boolean flash = VshowApplication.getInstance().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        if (flash) {
            recordSetting.flash = 0;
        } else {
            recordSetting.flash = -1;
        }

        return flash;
    }

    public void hideGuideIfNeeded() {
        if (bottomMenuView != null && !permissionHelper.hasOverlay()) {
            bottomMenuView.hideAllGuide();
        }
    }

    protected void scheduleDelayedInit() {
        runOnMainThread(this::onCameraOpenSuccess);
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
            if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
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
            String strMusic = musicTitle = getResources().getString(2131886402);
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
        refreshStickerState();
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
        if (getActivity() instanceof RecordVideoActivity || getActivity() instanceof RecordDuetVideoActivity) {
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
        if (bottomBarView == null || isPhotoMode || 0 != recordSetting.mode) {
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
            resetMakeupInList(makeups);
            resetMakeupInGroups(makeups);
            removeMakeup(makeups);
            updateMakeupsState();
            setMakeupData(makeupList, makeupMap);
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
                info.music_title = getString(2131887238);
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
                info.music_title = getString(2131887238);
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
                    resetStickerUi();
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
        } else if (stickerViewModel != null && sticker.equals(stickerViewModel.getSelectedSticker().getValue())) {
            stickerViewModel.selectSticker(null);
        }
        if (stickerViewModel != null) {
            stickerViewModel.removeStickerLocal(sticker.getChartletId());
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
            companion.getInstance().showDownloadDialog(getContext(), createDynamicSoCallback());
            return;
        }
        preparePanel();
        if (closeButton != null && (getActivity() instanceof RecordVideoActivity || getActivity() instanceof RecordDuetVideoActivity)) {
            closeButton.setVisibility(hideClose ? View.INVISIBLE : View.VISIBLE);
        }
        showEffectPanel();
    }

    /**
     * Only in video mode (mode not 1). The bar shows the track title, or a default string when it
     * is empty.
     */
    protected void updateMusicBar(boolean visible) {
        if (!isPhotoMode && recordSetting.mode != 1) {
            if (visible && completeView != null) {
                if (getActivity() != null && isAdded()) {
                    if (TextUtils.isEmpty(musicTitle)) {
                        completeView.setText(2131886402);
                    } else {
                        completeView.setText(musicTitle);
                    }
                    bottomBarView.setVisibility(View.VISIBLE);
                    animateMusicBar();
                }
            } else if (getActivity() != null && isAdded()) {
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
            downloadProgressHolder.reset();
        }
        downloadProgressHolder = null;
    }

    /**
     * Returns false without recording when not initialised, the camera is closed, the sticker is
     * unusable or loading is shown. Once max duration is reached, it finishes instead of
     * recording.
     */
    protected boolean onClickRecord(boolean keepBackButton) {
        NatureReporter.begin("start_take_photo");
        refreshStickerState();
        hideGuideIfNeeded();
        if (!isRecordPageReady()) {
            Logger2.Companion.log("BaseRecordManage", "onClickRecord isInit:false");
            return false;
        }
        if (!cameraOpen) {
            Logger2.Companion.log("BaseRecordManage", "onClickRecord isCameraOpen:false");
            return false;
        }
        Sticker sticker;
        if (enableSticker) {
            sticker = stickerViewModel.getSelectedSticker().getValue();
        } else {
            sticker = null;
        }
        // A downloaded sticker without a local file cannot be recorded yet
        if (sticker != null && sticker.getDownStatus() == 2 && TextUtils.isEmpty(sticker.getPath())
                && sticker.getId() != -1003 && sticker.getId() != -1002) {
            return false;
        }
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            return false;
        }
        Logger2.Companion logger = Logger2.Companion;
        logger.log("BaseRecordManage", "onClickRecord isSdkInitFinish:" + isCancelled);
        if (recordedDuration >= maxDuration) {
            if (viewModel != null) {
                viewModel.pauseMusicTrack();
            }
            onFinishRecordClick();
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
            stopAndCommitSegment();
        } else {
            isRecording = true;
            onRecordStart();
            if (!isCapturingPhoto) {
                // With keepBackButton the back button stays visible. The result of startRecording
                // is returned as is.
                if (keepBackButton) {
                    return startRecord(keepBackButton);
                }
                backButton.setVisibility(View.GONE);
                return startRecord(keepBackButton);
            }
            capturePhoto(true, true);
        }
        return true;
    }

    @Override
    protected CameraDisplayImpl createCameraDisplay() {
        if (cameraDisplay == null) {
            ShootConfigSdkBean sdkConfig = ShootConfig.Companion.getInstance().getConfig();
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
            cameraDisplay = new CameraBuilder(VshowApplication.getInstance())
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
                pictureSize = cameraPara.getCameraImageOutputSize();
            }
            // The picture size is only overridden when the SDK config supplies one.
            if (pictureSize != null) {
                cameraDisplay.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
            }
            applyCameraPosition(cameraPosition);
            // Shadow is on only when shadow is exactly 1.
            if (moreMenuSetting.shadow == 1) {
                enableSavePictureOnStop(true);
            } else {
                enableSavePictureOnStop(false);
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
        MoreMenuSettingC setting = recordSetting;
        setting.flash = 0;
        if (editorController != null) {
            editorController.updateMenuConfig(setting);
        }
    }

    /**
     * What code sends to mainHandler, 200 ms after a sticker with a path is applied.
     */
    private static final int MSG_STICKER_APPLY = 95;
    private boolean pendingSuccessDialog;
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
        if (isResumed()) {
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

        editorController.showPageNoTag(getChildFragmentManager(), UIEditorPage.Beauty);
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
                .setNegativeTextColor(ContextCompat.getColor(getContext(), R.color.cl32))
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
        dialog.showDialog(getActivity(), "delete");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!MonkeyDetector.isUserMonkey()) {
            observeConnectivity(false);
        }
        switchRenderView(true);
        Logger.INSTANCE.debug("BaseRecordManage", "--onresume--");
        NatureReporter.track("camera_open");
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
        if (!PermissionUtils2.hasMediaPermissions(getActivity())) {
            glSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (permissionHelper.getPermissionList() != null && permissionHelper.getPermissionList().size() > 0 && permissionHelper.getPermissionList().size() <= 4) {
                        if (permissionHelper.requestedFromSettings) {
                            permissionHelper.requestedFromSettings = false;
                            if (getActivity() != null) {
                                permissionHelper.showPermissionDialog(getActivity(), permissionHelper.getPermissionList());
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
                                DynamicSoManager.Companion.getInstance().showSuccessDialog(getContext());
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
        viewModel.pauseMusicIfPlaying();

        if (countDownTimer != null && !hasPhotoPageShown) {
            showRecordingUi(false);
        }

        if (isPaused2) {
            abortRecording(true);
            elapsedTime = 0L;
        }

        if (effectHelper != null) effectHelper.pause();
        if (editorController != null) {
            if (moreMenuSetting != null && recordSetting.flash == 1) {
                recordSetting.flash = 0;
                editorController.updateMenuConfig(recordSetting);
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
        if ((getActivity() != null && getActivity().isFinishing())) {
            releaseRecorder();
        } else {
            if (beautyEntity != null) {
                beautyEntity.saveBeauty(beautyLevel);
            }
        }
    }

    public void onReturnVisible() {
        if (!isActive) return;

        // A return from the album restores the source saved in comeFrom.
        if (logComeFrom() == ComeFrom.RECORD_ALBUM) {
            if (comeFrom != null) setLogComeFrom(comeFrom);
        }
        restartRecordingFromStart(false, true);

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
            clearStickerTip();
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
                viewModel.selectSticker(null);
                applyFilterFromPath(null);
            } else {
                applyFilterFromPath(stickerPath);
                closeOpenMakeups();
            }
        } else if ((code = effectInitResult) != 0) {
            reportStickerUsage(false, sticker, code);
        }
    }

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
    private boolean isLayoutReady;
    private int previewContentHeight;
    private View albumEntryView;
    protected String extraText;
    protected FrameLayout overlayContainer;
    private View topMaskView;
    protected int curFixTime;
    private View bottomMaskView;
    private boolean bottomMarginPending;
    public int selectedPosition;
    private boolean isMakeupShown;
    private int faceAttributeSex;
    protected int statusBarHeight;
    private TouchOutsideListener touchOutsideListener;
    private ItemSelectFilter itemSelectFilter;
    protected ResetListener resetListener;

    protected void applyBeautyConfig(boolean useConfigOnly) {
        if (cameraDisplay != null) {
            if (beautyLevel == null) {
                beautyLevel = new BeautyLevel();
            }
            ShootConfigSdkBean shootConfigSdkBean = ShootConfig.Companion.getInstance().getConfig();
            if (shootConfigSdkBean != null) {
                BeautyPara beautyParaNeutral = shootConfigSdkBean.getBeautyParaNeutral();
                // Gender-specific parameters are used only above model grade 1. A sex value of 1
                // picks the male set, 0 picks the default set, and any other value keeps the
                // neutral set. Below grade 2, faceAttributeSex keeps its earlier value.
                if (AppPreferences.getInstance().getModelGrade() > 1) {
                    this.faceAttributeSex = AppPreferences.getInstance().getFaceAttributeSex();
                    Logger2.Companion.log("initBeautyView faceAttributeSex=== " + this.faceAttributeSex);
                    if (this.faceAttributeSex == 1) {
                        beautyParaNeutral = shootConfigSdkBean.getBeautyParaMale();
                    } else if (this.faceAttributeSex == 0) {
                        beautyParaNeutral = shootConfigSdkBean.getBeautyPara();
                    }
                }
                if (beautyParaNeutral != null) {
                    // A null flag reads as off. A null level keeps the value already in
                    // beautyLevel. Brightening is switched on by any white level above 0.
                    beautyLevel.isBeautyOn = beautyParaNeutral.getBeautyOn() != null && beautyParaNeutral.getBeautyOn();
                    beautyLevel.isBloom = beautyParaNeutral.getNaturalLightOn() != null && beautyParaNeutral.getNaturalLightOn();
                    beautyLevel.isBrightensOn = beautyParaNeutral.getWhiteLevel() != null && beautyParaNeutral.getWhiteLevel().intValue() > 0;
                    beautyLevel.mWhitenLevel = beautyParaNeutral.getWhiteLevel() == null ? beautyLevel.mWhitenLevel : beautyParaNeutral.getWhiteLevel().intValue();
                    beautyLevel.isSmoothOn = beautyParaNeutral.getBlurLevel() != null && beautyParaNeutral.getBlurLevel().intValue() > 0;
                    beautyLevel.mSmoothLevel = beautyParaNeutral.getBlurLevel() == null ? beautyLevel.mSmoothLevel : beautyParaNeutral.getBlurLevel().intValue();
                    beautyLevel.isContoursOn = beautyParaNeutral.getFacialOn() != null && beautyParaNeutral.getFacialOn();
                    beautyLevel.mContoursLevel = beautyParaNeutral.getFacialLevel() == null ? beautyLevel.mContoursLevel : beautyParaNeutral.getFacialLevel().intValue();
                    beautyLevel.isFaceRetouch = beautyParaNeutral.getFaceLeanOn() != null && beautyParaNeutral.getFaceLeanOn();
                    beautyLevel.isNoseLeanOn = beautyParaNeutral.getNoseLeanOn() != null && beautyParaNeutral.getNoseLeanOn();
                    beautyLevel.mLeanNoseLevel = beautyParaNeutral.getNoseLeanLevel() == null ? beautyLevel.mLeanNoseLevel : beautyParaNeutral.getNoseLeanLevel().intValue();
                    beautyLevel.isPouchOn = beautyParaNeutral.getPouchOn() != null && beautyParaNeutral.getPouchOn();
                    beautyLevel.mDarkCirclesLevel = beautyParaNeutral.getPouchLevel() == null ? beautyLevel.mDarkCirclesLevel : beautyParaNeutral.getPouchLevel().intValue();
                    beautyLevel.isSmilesFoldsOn = beautyParaNeutral.getSmilesFoldsOn() != null && beautyParaNeutral.getSmilesFoldsOn();
                    beautyLevel.mExpressionLinesLevel = beautyParaNeutral.getSmilesFoldsLevel() == null ? beautyLevel.mExpressionLinesLevel : beautyParaNeutral.getSmilesFoldsLevel().intValue();
                    beautyLevel.isWhitenTeethOn = beautyParaNeutral.getWhitenTeethOn() != null && beautyParaNeutral.getWhitenTeethOn();
                    beautyLevel.mWhitenTeethLevel = beautyParaNeutral.getWhitenTeethLevel() == null ? beautyLevel.mWhitenTeethLevel : beautyParaNeutral.getWhitenTeethLevel().intValue();
                }
            }
            // Unless useConfigOnly is set, saved user data overrides the config. The config-derived
            // values are saved only when nothing was saved before, and this happens before the
            // low-grade reset below.
            if (!useConfigOnly) {
                BeautyLevel savedLevel = JsonUtils.fromJson(AppPreferences.getInstance().getBeautyData(), BeautyLevel.class);
                beautyLevel = savedLevel != null ? savedLevel : beautyLevel;
                if (this.faceAttributeSex >= 0 && savedLevel == null) {
                    AppPreferences.getInstance().setBeautyData(JsonUtils.toJson(beautyLevel));
                }
            }
            CameraDisplayImpl cameraDisplayImpl = cameraDisplay;
            boolean beautyOn = beautyLevel.isBeautyOn;
            this.isBeautyOn = beautyOn;
            cameraDisplayImpl.enableBeautyFace(beautyOn);
            // With beauty off, no effect is applied and onBeautyConfigApplied is not called.
            if (!this.isBeautyOn) {
                return;
            }
            // Grade 1 or lower applies only whitening and smoothing. Every other feature is
            // cleared in the shared beautyLevel, so later readers see them as off.
            if (AppPreferences.getInstance().getModelGrade() <= 1) {
                applyBeautyEffect(EffectType.BEAUTY_FACE_WHITEN, beautyLevel.isBrightensOn, beautyLevel.mWhitenLevel, true);
                applyBeautyEffect(EffectType.BEAUTY_FACE_SMOOTH, beautyLevel.isSmoothOn, beautyLevel.mSmoothLevel, true);
                beautyLevel.isWhitenTeethOn = false;
                beautyLevel.mWhitenTeethLevel = 0.0f;
                beautyLevel.isNoseLeanOn = false;
                beautyLevel.mLeanNoseLevel = 0.0f;
                beautyLevel.isBloom = false;
                beautyLevel.isFaceRetouch = false;
                beautyLevel.isContoursOn = false;
                beautyLevel.mContoursLevel = 0.0f;
                beautyLevel.isPouchOn = false;
                beautyLevel.mDarkCirclesLevel = 0.0f;
                beautyLevel.isSmilesFoldsOn = false;
                beautyLevel.mExpressionLinesLevel = 0.0f;
            } else {
                applyBeautyEffect(EffectType.BEAUTY_FACE_WHITEN, beautyLevel.isBrightensOn, beautyLevel.mWhitenLevel, true);
                applyBeautyEffect(EffectType.BEAUTY_FACE_SMOOTH, beautyLevel.isSmoothOn, beautyLevel.mSmoothLevel, true);
                applyBeautyEffect(EffectType.BEAUTY_RESHAPE_WHITEN_TEETH, beautyLevel.isWhitenTeethOn, beautyLevel.mWhitenTeethLevel, true);
                applyBeautyEffect(EffectType.BEAUTY_RESHAPE_NOSE_LEAN, beautyLevel.isNoseLeanOn, beautyLevel.mLeanNoseLevel, true);
                cameraDisplay.enableBeauty(EffectType.BEAUTY_NATURAL_LIGHT, beautyLevel.isBloom);
                cameraDisplay.enableBeauty(mapCameraCode(EffectType.BEAUTY_RESHAPE_X), beautyLevel.isFaceRetouch);
                applyBeautyEffect(mapCameraCode(EffectType.BEAUTY_MAKEUP_FACIAL), beautyLevel.isContoursOn, beautyLevel.mContoursLevel, true);
                applyBeautyEffect(EffectType.BEAUTY_RESHAPE_REMOVE_POUCH, beautyLevel.isPouchOn, beautyLevel.mDarkCirclesLevel, true);
                applyBeautyEffect(EffectType.BEAUTY_RESHAPE_SMILES_FOLDS, beautyLevel.isSmilesFoldsOn, beautyLevel.mExpressionLinesLevel, true);
            }
            onBeautyConfigApplied();
        }
    }
    protected void enableSavePictureOnStop(boolean enable) {
        CameraDisplayImpl cameraDisplayImpl = cameraDisplay;
        if (cameraDisplayImpl != null) {
            cameraDisplayImpl.enableSavePictureWhenStopRecording(enable);
        }
    }
    protected void initEditorHelpers() {
        // If either helper is missing, both are rebuilt together.
        if (this.editorPasterHelper == null || this.editorController == null) {
            this.editorPasterHelper = new EditorPageValues();
            // the page values handed to the editor's menus (setPageValuesRef), read back by effectChangeListener
            this.editorPageValues = this.editorPasterHelper;
            this.editorController = new EffectManager2(getActivity());
            // The fields still hold these objects, so each get() returns the field value itself,
            // which is null for any listener not yet set.
            WeakReference pageValuesRef = new WeakReference(this.editorPasterHelper);
            WeakReference touchListenerRef = new WeakReference(this.dialogTouchListener);
            WeakReference effectListenerRef = new WeakReference(this.effectChangeListener);
            WeakReference resetListenerRef = new WeakReference(this.resetListener);
            WeakReference itemSelectFilterRef = new WeakReference(this.itemSelectFilter);
            this.editorController.setPageValuesRef((EditorPageValues) pageValuesRef.get());
            this.editorController.setParentHost((TouchOutsideListener) touchListenerRef.get());
            // The face paster page starts at value 1.
            this.editorPasterHelper.setValue(UIEditorPage.PASTER_FACE, 1);
            this.editorController.setEffectListener((EffectChangeListener) effectListenerRef.get());
            this.editorController.setResetListener((ResetListener) resetListenerRef.get());
            this.editorController.setItemSelectFilter((ItemSelectFilter) itemSelectFilterRef.get());
            // Music info is passed only when there is an audio path. A missing title becomes an
            // empty string.
            if (TextUtils.isEmpty(this.audioPath)) {
                return;
            }
            if (!TextUtils.isEmpty(this.musicTitle)) {
                this.editorController.setMusicInfo(this.musicTitle, this.audioPath, this.cameraIndex);
            } else {
                this.editorController.setMusicInfo("", this.audioPath, this.cameraIndex);
            }
        }
    }
    protected void updateFixTime(int curRecordTime) {
        EffectInfo effectInfo = this.mediaConfig;
        if (effectInfo == null || effectInfo.selectedMusicIds == null || this.mediaConfig.selectedMusicIds.isEmpty()) {
            this.curFixTime = 0;
            return;
        }
        // The copy is sorted so that mediaConfig.selectedMusicIds keeps its own order.
        List<Integer> points = new ArrayList<>(this.mediaConfig.selectedMusicIds);
        Collections.sort(points);
        // This finds the first point, less 50 ms, at or after the current time. For example,
        // points {3000, 1000} at curRecordTime=1200 give 950, which is before 1200, then 2950, so
        // curFixTime becomes 2950. If curRecordTime is past every point, the result is 0.
        for (int i = 0; i < points.size(); i++) {
            int stopTime = points.get(i).intValue() - 50;
            if (curRecordTime > stopTime) {
                this.curFixTime = 0;
            } else {
                this.curFixTime = stopTime;
                new StringBuilder().append("curFixTime...").append(this.curFixTime).append("curRecordTime...").append(curRecordTime);
                return;
            }
        }
    }
    @Override
    public void onOtherClick(View view) {
        if (view == closeButton) {
            StatisticsManager.reportSimpleItem(100058, "by_cross", getTabValue());
            handleExit();
        } else if (view == musicSelectView) {
            openMusicList();
        } else if (view == albumEntryView) {
            // The album opens only while its panel is not VISIBLE and nothing has been recorded
            // yet.
            if (albumLayout.getVisibility() == View.VISIBLE || this.recordedDuration > 0) {
                return;
            }
            showAlbumPanel();
        } else {
            // Every other view is treated as a back press.
            onBackPressed();
        }
    }
    protected void enterMakeupMode() {
        this.isDownloadPending = true;
        hideAllRecordViews(true, false);
        this.backButton.setVisibility(View.VISIBLE);
        // editorController must already exist, so initEditorHelpers has to run before this.
        this.editorController.showPageNoTag(getChildFragmentManager(), UIEditorPage.MAKEUPS);
        Event1Min min = StatisticsManager.getInstance().createEventForType(100276);
        StatisticsManager.getInstance().reportEvent(min, false);
        // Being offline only triggers the network check. Makeup data is still applied.
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            checkNetworkOnLoad();
        }
        applyMakeupData();
    }
    @Override
    public int getPageId() {
        // The photo page wins over the edit page, and both win over the record type.
        if (this.hasPhotoPageShown) {
            return 92;
        }
        if (this.isEditPageShown) {
            return 105;
        }
        return this.recordType == 4 ? 110 : 4;
    }
    public void onPageSelected(boolean selected) {
        // Leaving the page while a popup is open resets the record state. Gaining the page does
        // nothing.
        if (!selected && isPopupShowing()) {
            clearStickerTip();
            resetRecordState();
        }
    }
    @Override
    protected void applyMaxDuration() {
        // This runs after super so that maxDuration already holds the new value.
        super.applyMaxDuration();
        if (this.bottomMenuView != null) {
            this.bottomMenuView.setTotalTime(this.maxDuration);
        }
    }
    protected void setupStatusBarPadding() {
        this.statusBarHeight = AndroidUtils.getStatusBarHeight(getActivity());
        // The status bar height is added on top of the current top padding, so every call adds it
        // again. moreMenuSetting must be set before this call.
        this.previewContainer.setPadding(this.previewContainer.getPaddingStart(), this.previewContainer.getPaddingTop() + this.statusBarHeight, this.previewContainer.getPaddingEnd(), this.previewContainer.getPaddingBottom());
        this.previewContainer.setVisibility(View.VISIBLE);
        setPreviewRatio(moreMenuSetting.ratio, false);
    }
    protected void applyRatioSize(AfUploadVideoInfo afUploadVideoInfo) {
        int i = moreMenuSetting.ratio;
        afUploadVideoInfo.ratioType = i;
        // Ratios 0 and 1 both export 9:16. For an unknown ratio, ratioType is still stored but
        // width and height keep their old values.
        if (i == 0 || i == 1) {
            afUploadVideoInfo.width = VideoSizes.size544x960[0];
            afUploadVideoInfo.height = VideoSizes.size544x960[1];
        } else if (i == 2) {
            afUploadVideoInfo.width = VideoSizes.size544x544[0];
            afUploadVideoInfo.height = VideoSizes.size544x544[1];
        } else if (i == 3) {
            afUploadVideoInfo.width = VideoSizes.size512x640[0];
            afUploadVideoInfo.height = VideoSizes.size512x640[1];
        } else if (i == 4) {
            afUploadVideoInfo.width = VideoSizes.size640x512[0];
            afUploadVideoInfo.height = VideoSizes.size640x512[1];
        } else {
            if (i != 5) {
                return;
            }
            afUploadVideoInfo.width = VideoSizes.size960x544[0];
            afUploadVideoInfo.height = VideoSizes.size960x544[1];
        }
    }
    protected void setPreviewRatio(int ratio, boolean animate) {
        boolean ratioChanged = this.currentRatio != ratio;
        this.currentRatio = ratio;
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getRealSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        int navigationBarHeight;
        if (isFullScreenMode()) {
            if (AndroidUtils.hasNavigationBar(getActivity())) {
                Resources resources = getResources();
                int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (identifier > 0) {
                    navigationBarHeight = resources.getDimensionPixelSize(identifier);
                } else {
                    navigationBarHeight = 0;
                }
            } else {
                navigationBarHeight = 0;
            }
        } else {
            navigationBarHeight = AndroidUtils.getNavigationBarHeight(getActivity());
        }
        float widthF = screenWidth;
        // Screen height per 9 units of width. For example, 1080x2340 gives 19.5. A value under 19
        // marks a screen shorter than 19.5:9 and switches 4:5 to top alignment below.
        float aspect = screenHeight * 9.0f / widthF;
        // vertical center the preview should be aligned to
        int centerY;
        if (!syncOverlayLayout && !this.isActive) {
            statusBarHeight = AndroidUtils.getStatusBarHeight(getActivity());
            int buttonSize = AndroidUtils.dpToPx(getContext(), 48);
            // This is an estimated centre used before the right menu can be measured. It is
            // integer arithmetic evaluated left to right, so the division truncates.
            centerY = statusBarHeight + (AndroidUtils.getScreenHeight(getContext()) - buttonSize * 5) * 150 / 411 + buttonSize * 3;
        } else {
            int top = statusBarHeight;
            // Once the overlay is synced or the page is active, the real centre of the right menu,
            // offset by the status bar, is used instead.
            centerY = rightMenuView.getCenterY() + top;
        }
        int usableHeight = screenHeight - navigationBarHeight;
        // Extra height left once a full-width 9:16 frame is placed. For example, a 1080-wide
        // screen needs 1920 px, so a usable height of 2340 leaves 420 px.
        int extraSpace = usableHeight - screenWidth * 16 / 9;
        int bottomBarHeight = AndroidUtils.dpToPx(getActivity(), 48);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.glSurfaceView.getLayoutParams();
        int topMargin;
        int previewHeight;
        int previewWidth;
        int bottomMargin;
        int translationY;
        int contentHeight;
        if (ratio == 1) {
            if (extraSpace <= 0) {
                previewHeight = (int) Math.ceil(screenWidth * 16.0 * 1.0 / 9.0);
                previewWidth = screenWidth;
                topMargin = 0;
                bottomBarHeight = 0;
            } else {
                // The bottom bar and then the status-bar gap are each kept only if the space left
                // can hold them. Otherwise the preview takes that space too.
                if (extraSpace <= bottomBarHeight) {
                    bottomBarHeight = 0;
                }
                int remaining = extraSpace - bottomBarHeight;
                topMargin = statusBarHeight;
                if (remaining <= topMargin) {
                    topMargin = 0;
                }
                previewHeight = usableHeight - topMargin - bottomBarHeight;
                // Width follows the 9:16 height but never drops below the screen width. For
                // example, with a 2124 px height, ceil(2124*9/16) = 1195, which is wider than a
                // 1080 screen.
                previewWidth = Math.max((int) Math.ceil(previewHeight * 9.0 * 1.0 / 16.0), screenWidth);
            }
            bottomMargin = bottomBarHeight;
            translationY = 0;
            contentHeight = previewHeight;
        } else {
            topMargin = layoutParams.topMargin;
            bottomMargin = layoutParams.bottomMargin;
            int height = layoutParams.height;
            // A height of -1 means MATCH_PARENT, so the height is worked out from the screen minus
            // margins, bottom bar and navigation bar.
            if (-1 == height) {
                previewHeight = screenHeight - topMargin - bottomMargin - bottomBarHeight - navigationBarHeight;
            } else {
                previewHeight = Math.min(height, usableHeight);
            }
            // Content height is taken from the screen width: 2 is square, 3 is 4:5 (1080 -> 1350),
            // 4 is 5:4 (1080 -> 864) and 5 is 16:9 (1080 -> 608). Any other value gives 0, so the
            // masks split the whole gap around the preview.
            if (ratio == 2) {
                contentHeight = (int) (widthF * 1.0f);
            } else if (ratio == 3) {
                contentHeight = Math.round(widthF * 5.0f / 4.0f);
            } else if (ratio == 4) {
                contentHeight = Math.round(widthF * 4.0f / 5.0f);
            } else if (ratio == 5) {
                contentHeight = Math.round(widthF * 9.0f / 16.0f);
            } else {
                contentHeight = 0;
            }
            // Screens narrower than 720 px get no vertical shift at all.
            if (AndroidUtils.getScreenWidth(getContext()) >= 720) {
                if (aspect < 19.0f && ratio == 3) {
                    // This shift puts the top of the 4:5 content at the top of the window, then
                    // moves it down by the status bar.
                    int offset = -topMargin - (previewHeight - contentHeight) / 2;
                    int shift = statusBarHeight;
                    // A shift that stays negative even after the bottom bar is added also absorbs
                    // the bar. A shift that would push the preview down is dropped to 0.
                    if (offset + shift + bottomBarHeight < 0) {
                        shift += bottomBarHeight;
                        previewWidth = screenWidth;
                        translationY = offset + shift;
                    } else if (offset + shift > 0) {
                        previewWidth = screenWidth;
                        translationY = 0;
                    } else {
                        previewWidth = screenWidth;
                        translationY = offset + shift;
                    }
                } else {
                    // This moves the preview centre onto centerY.
                    translationY = centerY - (previewHeight / 2 + topMargin);
                    previewWidth = screenWidth;
                }
            } else {
                previewWidth = screenWidth;
                translationY = 0;
            }
        }
        previewContentHeight = contentHeight;
        if (animate) {
            int width = layoutParams.width;
            // A width of -1 (MATCH_PARENT) does not count as a change. Only a real width change
            // makes the animation longer and later: 400 ms after a 200 ms delay, instead of 200 ms
            // at once.
            boolean widthChanged = width != -1 && previewWidth != width;
            long duration = widthChanged ? 400L : 200L;
            long delay = !widthChanged ? 0L : 200L;
            // A preview wider than the screen gets equal negative side margins to stay centred.
            // For example, a 1195 width on a 1080 screen gives -115/2 = -57 each side.
            int sideMargin = previewWidth > screenWidth ? -(previewWidth - screenWidth) / 2 : 0;
            delayHandler.postDelayed(new FragmentRunnable(this, ratio, topMargin, bottomMargin, sideMargin, previewWidth, previewHeight, contentHeight, translationY, duration), delay);
        } else {
            layoutParams.bottomMargin = bottomMargin;
            layoutParams.topMargin = topMargin;
            int sideMargin;
            if (previewWidth > screenWidth) {
                sideMargin = -(previewWidth - screenWidth) / 2;
            } else {
                sideMargin = 0;
            }
            layoutParams.leftMargin = sideMargin;
            layoutParams.rightMargin = sideMargin;
            layoutParams.width = previewWidth;
            layoutParams.height = previewHeight;
            this.glSurfaceView.setLayoutParams(layoutParams);
            float translation = translationY;
            this.glSurfaceView.setTranslationY(translation);
            // The overlay copies the preview geometry only when synced or active. The animated
            // path leaves it to FragmentRunnable.
            if (syncOverlayLayout || this.isActive) {
                FrameLayout.LayoutParams overlayParams = (FrameLayout.LayoutParams) overlayContainer.getLayoutParams();
                overlayParams.bottomMargin = bottomMargin;
                overlayParams.topMargin = topMargin;
                int overlaySideMargin;
                if (previewWidth > screenWidth) {
                    overlaySideMargin = -(previewWidth - screenWidth) / 2;
                } else {
                    overlaySideMargin = 0;
                }
                overlayParams.leftMargin = overlaySideMargin;
                overlayParams.rightMargin = overlaySideMargin;
                overlayParams.width = previewWidth;
                overlayParams.height = previewHeight;
                overlayContainer.setLayoutParams(overlayParams);
                overlayContainer.setTranslationY(translation);
                guideImage.setVisibility(View.GONE);
            }
            // The masks cover the part of the preview outside the ratio content. Translation is
            // added to the top mask and taken from the bottom one, so both follow the moved
            // preview and their sum stays the same.
            int maskHeight = (previewHeight - contentHeight) / 2;
            FrameLayout.LayoutParams topMaskParams = (FrameLayout.LayoutParams) this.topMaskView.getLayoutParams();
            topMaskParams.height = topMargin + maskHeight + translationY;
            this.topMaskView.setLayoutParams(topMaskParams);
            FrameLayout.LayoutParams bottomMaskParams = (FrameLayout.LayoutParams) this.bottomMaskView.getLayoutParams();
            bottomMaskParams.height = maskHeight + bottomMargin - translationY;
            this.bottomMaskView.setLayoutParams(bottomMaskParams);
            updateRatioViews(ratio);
            // If the bottom menu has not been created yet, the 16 dp margin is flagged so it can
            // be applied later.
            if (bottomMargin > 0) {
                RecordBottomMenuView recordBottomMenuView = this.bottomMenuView;
                if (recordBottomMenuView != null) {
                    this.bottomMarginPending = false;
                    recordBottomMenuView.setRoundRecordViewBottomMargin(AndroidUtils.dpToPx(getActivity(), 16));
                } else {
                    this.bottomMarginPending = true;
                }
            }
        }
        onSwitchCameraScaleType(ratioChanged);
    }
    @Override
    protected void startRecording() {
        super.startRecording();
        // One sticker is recorded per started segment, after super has begun recording.
        this.stickerList.add(currentSticker);
    }
    protected void startCountDown() {
        setRecordingMode(true);
        this.bottomMenuView.setRoundRecordViewVisibility(View.GONE);
        this.bottomMenuView.hideComplete();
        this.closeButton.setVisibility(View.INVISIBLE);
        this.countdownText.setVisibility(View.VISIBLE);
        this.countdownText.bringToFront();
        MoreMenuSetting setting = moreMenuSetting;
        // trim 2 gives 5 s and trim 3 gives 10 s. Any other value, or no setting, gives 3 s.
        int countdownSeconds = 3;
        if (setting != null) {
            int i = setting.trim;
            if (i != 1) {
                if (i == 2) {
                    countdownSeconds = 5;
                } else if (i == 3) {
                    countdownSeconds = 10;
                }
            }
        }
        // The timer and its callbacks are built once. Later countdowns only reset the duration.
        if (this.countDownTimer == null) {
            this.countDownTimer = new TickingCountDownTimer(countdownSeconds * 1000, 1000L) {
                @Override
                public void onFinish() {
                    RecordVideoFragment.this.countdownText.setVisibility(View.GONE);
                    RecordVideoFragment.this.bottomMenuView.setVisibility(View.VISIBLE);
                    RecordVideoFragment.this.bottomMenuView.setRoundRecordViewVisibility(View.VISIBLE);
                    RecordVideoFragment.this.backButton.setVisibility(View.VISIBLE);
                    // Completing is allowed only after 3000 ms of recorded video. Otherwise the
                    // button is hidden and dimmed.
                    if (RecordVideoFragment.this.recordedDuration >= 3000) {
                        RecordVideoFragment.this.bottomMenuView.showComplete();
                        RecordVideoFragment.this.bottomMenuView.setCompleteAlpha(1.0f);
                    } else {
                        RecordVideoFragment.this.bottomMenuView.hideComplete();
                        RecordVideoFragment.this.bottomMenuView.setCompleteAlpha(0.3f);
                    }
                    // Mode 1 takes a photo when the countdown ends instead of starting a
                    // recording.
                    if (RecordVideoFragment.this.recordSetting.mode == 1) {
                        RecordVideoFragment.this.stopRecord(false);
                        RecordVideoFragment.this.updateTimeTabVisibility();
                        RecordVideoFragment.this.capturePhoto(false, false);
                        return;
                    }
                    RecordVideoFragment.this.startRecord(false);
                }

                @Override
                @SuppressLint({"SetTextI18n"})
                public void onTick(long millisUntilFinished) {
                    if (RecordVideoFragment.this.getActivity() == null || RecordVideoFragment.this.getActivity().isFinishing()) {
                        return;
                    }
                    // The +1 turns the remaining time into the number shown. For example, about
                    // 2999 ms left shows 3, and the last tick shows 1 rather than 0.
                    int remainSeconds = ((int) (millisUntilFinished / 1000)) + 1;
                    RecordVideoFragment.this.countdownText.setText("" + remainSeconds);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(1000L);
                    AnimationSet animationSet = new AnimationSet(false);
                    animationSet.addAnimation(alphaAnimation);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.3f, 0.5f, 1.3f, 1, 0.5f, 1, 0.5f);
                    scaleAnimation.setDuration(1000L);
                    animationSet.addAnimation(scaleAnimation);
                    RecordVideoFragment.this.countdownText.startAnimation(animationSet);
                    Log.e("jdoe", "======remainTime=====" + remainSeconds);
                }
            };
        } else {
            this.countDownTimer.setMillisInFuture(countdownSeconds * 1000);
        }
        this.bottomMenuView.setVisibility(View.INVISIBLE);
        this.countDownTimer.start();
    }

    protected void postRefreshLayout() {
        RelativeLayout relativeLayout = this.albumLayout;
        if (relativeLayout != null) {
            // Posting defers showOverlay until albumLayout's message queue runs it. Nothing is
            // posted without the layout.
            relativeLayout.post(this::showOverlay);
        }
    }
    protected static int smallMarginPx;
    private ImageView authorAvatarView;
    private TextView authorNameView;
    private View dynamicSoView;
    protected TextView albumNameText;
    protected AfUploadVideoInfo uploadVideoInfo2;
    protected RecordProgressHelper progressHelper = new RecordProgressHelper();
    private ImageView focusImageView;
    private FrameLayout focusContainer;
    protected FrameLayout cameraPreviewLayout;
    protected ViewStub guideViewStub;
    protected View shareLayout;
    protected ImageView shareIconView;
    private boolean hasPendingDynamicEvent;
    protected TextView shareTextView;
    protected ImageView shareSubIconView;
    protected RecordConfig recordConfig;
    private ViewStub panelViewStub;
    private int previewRatio;
    private int recordModeIndex;
    private Integer pendingDynamicEventCode;

    @SuppressLint("ClickableViewAccessibility")
    protected void initRecordViews(View view) {
        TipLayout layout = view.findViewById(2131364106);
        tipLayout = layout;
        if (layout != null) {
            layout.setOnViewChangeListener(new TipLayout.ViewChangeListener() {
                @Override
                public void onRelease(float offset, int direction) {
                    RecordVideoFragment fragment = RecordVideoFragment.this;
                    // Gestures do nothing until cameraDisplay exists. They are also ignored while
                    // the filter item in the right menu is selected.
                    if (fragment.cameraDisplay != null) {
                        RecordRightMenuView menuView = fragment.rightMenuView;
                        if (menuView != null) {
                            View filterView = menuView.filterView;
                            if (filterView != null && filterView.isSelected()) {
                                return;
                            }
                        }
                        // mode 1 is the photo mode
                        if (fragment.recordSetting.mode == 1) {
                            fragment.onFilterSlide(offset);
                        } else {
                            fragment.handleSwipe(offset, true, direction);
                        }
                    }
                }

                @Override
                public void onTap(float x, float y) {
                    RecordVideoFragment.this.hideGuideIfNeeded();
                    RecordVideoFragment.this.focusAt(x, y);
                }

                @Override
                public void onMove(float offset) {
                    RecordVideoFragment fragment = RecordVideoFragment.this;
                    if (fragment.cameraDisplay != null) {
                        RecordRightMenuView menuView = fragment.rightMenuView;
                        if (menuView != null) {
                            View filterView = menuView.filterView;
                            if (filterView != null && filterView.isSelected()) {
                                return;
                            }
                        }
                        // In photo mode a move in progress does nothing; only the end of the move
                        // (onFilterSlide) reacts.
                        if (fragment.recordSetting.mode != 1) {
                            fragment.handleSwipe(offset, false, 0);
                        }
                    }
                }

                @Override
                public void onPositionDelta(int state) {}
            });
        }
        // These photo-only views are not assigned here in video mode.
        if (isPhotoMode) {
            glSurfaceView = view.findViewById(2131364010);
            lastFrameView = view.findViewById(2131362932);
            gridView = view.findViewById(2131364562);
        }
        dynamicSoView = view.findViewById(2131362449);
        DynamicSoManager.Companion companion = DynamicSoManager.Companion;
        // The dynamic so entry is hidden only when the feature is disabled and the library is not
        // loaded either.
        if (!companion.getInstance().isDynamicSoEnable() && !companion.getInstance().isLoadSo()) {
            dynamicSoView.setVisibility(View.GONE);
        }
        // This is a static field, shared by all instances and rewritten on every initRecordViews.
        smallMarginPx = DensityUtil.dip2px(10.0F);
        previewContainer = view.findViewById(2131362632);
        // the preview container is the container that initViews posts onEffectReady on
        containerLayout = previewContainer;
        focusContainer = view.findViewById(2131363635);
        // the focus layer is the overlay that setPreviewRatio keeps on the preview's geometry
        overlayContainer = focusContainer;
        if (isPhotoMode) {
            cameraPreviewLayout = view.findViewById(2131362652);
        }
        rightMenuView = view.findViewById(2131364637);
        rightMenuView.setOnItemClickListener(menuClickListener);
        // deliver a dynamic so event that arrived before the views were ready
        if (hasPendingDynamicEvent && companion.getInstance().isDynamicSoEnable()) {
            hasPendingDynamicEvent = false;
            if (getDynamicSoCallback() != null) {
                getDynamicSoCallback().onDynamicEvents(pendingDynamicEventCode);
            }
        }
        beautyView = view.findViewById(2131362627);
        backButton = view.findViewById(2131364530);
        backButton.setOnClickListener(menuClickListener);
        countdownTextView = view.findViewById(2131364237);
        // the countdown text: onReset reads its visibility with countDownTimer, startCountDown shows it as countdownText
        countdownText = countdownTextView;
        cameraSwitchView = view.findViewById(2131364521);
        bottomMenuView = view.findViewById(2131364634);
        bottomMenuView.setOnTouchListener(touchListener);
        // A bottom-margin request made before bottomMenuView existed is applied here once, as 16
        // dp.
        if (bottomMarginPending) {
            bottomMarginPending = false;
            bottomMenuView.setRoundRecordViewBottomMargin(AndroidUtils.dp2px(getActivity(), 16));
        }
        bottomMenuView.setOnItemClickListener(bottomClickListener);
        bottomMenuView.setCallback(roundRecordListener);
        // An existing recordConfig is kept as is, and its fixTimeList is not pushed to
        // bottomMenuView again.
        if (recordConfig == null) {
            recordConfig = new RecordConfig();
            recordConfig.fixTimeList = new ArrayList<>();
            recordConfig.clipDurationList = new ArrayList<>();
            bottomMenuView.setFixTimeList(recordConfig.fixTimeList);
        }
        bottomMenuView.setCameraTabSelectedListener(new ProgressListener() {
            private long lastSelectTime = 0L;

            // tab 0 takes photos, tab 1 records up to 15 s, tab 2 up to 60 s
            @Override
            public void onProgress(int index) {
                boolean highResolution = false;
                // Clamps the tab into 0..2, so -1 selects photo and 5 selects the 60 s tab.
                if (index < 0) {
                    index = 0;
                } else if (index >= 3) {
                    index = 2;
                }
                RecordVideoFragment fragment = RecordVideoFragment.this;
                fragment.hideFilterMenu(true);
                PreviewMode mode = PreviewMode.VIDEO_PREVIEW;
                if (index == 0) {
                    mode = PreviewMode.PHOTO_PREVIEW;
                    ShootConfigSdkBean config = ShootConfig.Companion.getInstance().getConfig();
                    CameraPara para;
                    // High-resolution photos are used only when the config, its camera para and
                    // the flag are all non-null. The video tabs leave it false, which clears it
                    // when the user switches back.
                    if (config != null && (para = config.getCameraPara()) != null && para.getHighResolutionImagesOn() != null) {
                        highResolution = para.getHighResolutionImagesOn();
                    } else {
                        highResolution = false;
                    }
                    // switchRecordMode gets the new and the previous mode. recordSetting.mode must
                    // only be overwritten after this call.
                    fragment.switchRecordMode(1, fragment.recordSetting.mode);
                    fragment.recordSetting.mode = 1;
                    fragment.applyDragOffset();
                    // Flash is turned off in both the camera and the setting so the two stay in
                    // step.
                    if (fragment.recordSetting.flash == 1) {
                        fragment.cameraDisplay.setFlash(false);
                        fragment.recordSetting.flash = 0;
                    }
                } else if (index == 1) {
                    fragment.switchRecordMode(0, fragment.recordSetting.mode);
                    // maxDuration is in milliseconds, while the camera takes seconds: 15000 ms
                    // becomes 15.
                    fragment.maxDuration = 15000;
                    fragment.cameraDisplay.setMaxDuration(15);
                    fragment.bottomMenuView.setTotalTime(fragment.maxDuration);
                    fragment.progressHelper.setMaxDuration(fragment.maxDuration);
                    fragment.resetTimeline();
                    fragment.recordSetting.mode = 0;
                } else if (index == 2) {
                    fragment.switchRecordMode(0, fragment.recordSetting.mode);
                    fragment.maxDuration = 60000;
                    fragment.cameraDisplay.setMaxDuration(60);
                    fragment.bottomMenuView.setTotalTime(fragment.maxDuration);
                    fragment.progressHelper.setMaxDuration(fragment.maxDuration);
                    fragment.resetTimeline();
                    fragment.recordSetting.mode = 0;
                }
                fragment.bottomMenuView.setProgress(fragment.recordedDuration);
                CameraDisplay display = fragment.cameraDisplay;
                // Preview mode and resolution reach the camera only if it exists. The preview
                // ratio below is reapplied either way.
                if (display != null) {
                    display.setPreviewMode(mode);
                    fragment.cameraDisplay.setHighResolutionImages(highResolution);
                }
                fragment.setPreviewRatio(fragment.previewRatio);
            }
        });
        stickerIconView = bottomMenuView.mStickerBtn;
        onItemBound(view);
        albumLayout = view.findViewById(2131361963);
        albumNameText = view.findViewById(2131361980);
        initItemWidth();
        shareLayout = view.findViewById(2131363159);
        shareIconView = view.findViewById(2131363005);
        // the tip's image (2131363005) is the guide image that setPreviewRatio and the zoom animation hide
        guideImage = shareIconView;
        shareTextView = view.findViewById(2131364331);
        shareSubIconView = view.findViewById(2131363006);
        // the same views are the sticker tip bar (its text and icon) that animateStickerTip shows
        stickerTipBar = shareLayout;
        stickerTipText = shareTextView;
        stickerTipIcon = shareSubIconView;
        shareLayout.setOnClickListener(v -> onShareClick(v));
        closeButton = view.findViewById(2131361961);
        closeButton.setOnClickListener(this);
        // The close button is shown only when the host is RecordVideoActivity or
        // RecordDuetVideoActivity.
        if (!(getActivity() instanceof RecordVideoActivity) && !(getActivity() instanceof RecordDuetVideoActivity)) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        // the tip text: the sticker's description shows in it for 3 s after the sticker is applied
        toastTextView = tipTextView = view.findViewById(2131361971);
        tipTextView.setVisibility(View.GONE);
        contentView = view.findViewById(2131362961);
        AppPreferences.getInstance().markRecordPageShown();
        stickerTipTextView = view.findViewById(2131364337);
        if (isPhotoMode) {
            animatedImageView = view.findViewById(2131362931);
            captureFlashView = view.findViewById(2131362933);
        }
        if (isPhotoMode) {
            bottomPanelView = view.findViewById(2131364005);
            bottomPadView = view.findViewById(2131364004);
        }
        // the top and bottom panels are the masks that setPreviewRatio sizes around the ratio content
        topMaskView = bottomPanelView;
        bottomMaskView = bottomPadView;
        panelViewStub = view.findViewById(2131363645);
        onRecordPrepared();
        setupStatusBarPadding();
        // Both views stay invisible until their enter animation starts 200 ms later.
        rightMenuView.setVisibility(View.INVISIBLE);
        rightMenuView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecordVideoFragment.this.animateRightMenu(true);
            }
        }, 200L);
        beautyView.setVisibility(View.INVISIBLE);
        beautyView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecordVideoFragment.this.animateOverlay(true);
            }
        }, 200L);
        // A missing or unparsable stored beauty level falls back to a default BeautyLevel.
        BeautyLevel level = JsonUtils.fromJson(AppPreferences.getInstance().getBeautyLevelJson(), BeautyLevel.class);
        if (level == null) {
            level = new BeautyLevel();
        }
        beautyLevel = level;
        isBeautyOn = level.isBeautyOn;
        bottomContainer = view.findViewById(2131363168);
        authorAvatarView = view.findViewById(2131363034);
        authorNameView = view.findViewById(2131364388);
    }

    /**
     * Taps are ignored while a popup is showing or while the photo or edit page is shown.
     */
    public void focusAt(float x, float y) {
        if (isPopupShowing()) {
            return;
        }
        if (!hasPhotoPageShown && !isEditPageShown) {
            int top = cameraPreviewLayout.getTop();
            int bottom = cameraPreviewLayout.getBottom();
            if (isPhotoMode) {
                // In photo mode the status bar height is re-read on every tap.
                statusBarHeight = AndroidUtils.getStatusBarHeight(getActivity());
            }
            // The tap y is shifted by the status bar height before it is compared with the preview
            // bounds. Both edges count as inside: with y 500 and a bar of 60, focusY is 560,
            // accepted when top <= 560 <= bottom.
            float focusY = y + statusBarHeight;
            // only focus on taps inside the preview
            if (!(focusY < top) && !(focusY > bottom)) {
                if (cameraDisplay != null) {
                    int focusArea = AndroidUtils.dp2px(getActivity(), 72);
                    cameraDisplay.handleFocus(x, focusY, focusArea);
                }
                // Photo mode places the indicator at the raw tap y. Video mode keeps the shifted
                // value.
                if (isPhotoMode) {
                    focusY -= (float) statusBarHeight;
                }
                // The indicator is a 120 dp square centred on the tap. If size is 300 px, a tap at
                // (400, 700) gives margins (250, 550).
                int size = AndroidUtils.dp2px(getActivity(), 120);
                ImageView focusView = this.focusImageView;
                FrameLayout.LayoutParams params;
                // The indicator view is created once and reused; later taps only move it.
                if (focusView == null) {
                    this.focusImageView = new ImageView(getActivity());
                    this.focusImageView.setImageResource(2131231134);
                    params = new FrameLayout.LayoutParams(size, size);
                } else {
                    params = (FrameLayout.LayoutParams) focusView.getLayoutParams();
                }
                if (AndroidUtils.isRtlLayout()) {
                    params.gravity = Gravity.END;
                } else {
                    params.gravity = Gravity.START;
                }
                int left = (int) x;
                int half = size / 2;
                params.setMargins(left - half, (int) focusY - half, 0, 0);
                if (this.focusImageView.getParent() != null) {
                    this.focusImageView.setLayoutParams(params);
                } else {
                    focusContainer.addView(this.focusImageView, params);
                }
                // Any hide still pending from an earlier tap is cancelled so it cannot hide this
                // indicator. The hide is posted again when the animation ends.
                mainHandler.removeMessages(96);
                this.focusImageView.setVisibility(View.VISIBLE);
                hideFilterMenu(true);
                AnimatorSet set = new AnimatorSet();
                // Each tap restarts the scale at 1.0 and shrinks it to 0.54 over 300 ms.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.focusImageView, "scaleX", 1.0F, 0.54F);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.focusImageView, "scaleY", 1.0F, 0.54F);
                set.setDuration(300L);
                set.play(scaleX).with(scaleY);
                set.start();
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // hide the focus indicator a second after the animation
                        RecordVideoFragment.this.mainHandler.sendEmptyMessageDelayed(96, 1000L);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {}

                    @Override
                    public void onAnimationStart(Animator animator) {}
                });
            }
        }
    }

    /**
     * The masking is shown only while it is not marked as shown and has been shown fewer than 2
     * times.
     */
    public void showRecordMaskingIfNeeded() {
        if (AppPreferences.getInstance().isRecordMaskingShown()) {
            return;
        }
        if (AppPreferences.getInstance().getRecordMaskingShowCount() >= 2) {
            return;
        }
        bottomMenuView.showRecordMasking();
    }

    /**
     * Falls back to defH when the config, camera para or preview size is null, or when the height
     * is null or not positive.
     */
    protected int getPreviewHeight(ShootConfigSdkBean config, int defH) {
        if (config == null) return defH;
        CameraPara para = config.getCameraPara();
        if (para == null) return defH;
        SizeBean sizeBean = para.getCameraVideoPreviewSize();
        if (sizeBean == null) return defH;
        Integer h = sizeBean.getHeight();
        if (h != null && h > 0) return h;
        return defH;
    }

    /**
     * Initial recording is finished and logged before the camera listener is bound and the flash
     * mode set.
     */
    protected void onInitialRecordEnd() {
        finishInitialRecord();
        TimingLog.logEnd("onInitialRecordEnd");
        setupCameraListener();
        initFlashMode();
    }

    protected void openMusicList() {
        StatisticsManager.reportBareEvent(100017);
        Intent intent = new Intent(getActivity(), MusicListActivity.class);
        // The "no music" placeholder title is sent as an empty string. The result arrives with
        // request code 2001.
        if (null != musicTitle && musicTitle.equals(getResources().getString(R.string.no_music))) {
            intent.putExtra("INTENT_MUSIC_TITLE", "");
        } else {
            intent.putExtra("INTENT_MUSIC_TITLE", musicTitle);
        }
        intent.putExtra("INTENT_MUSIC_ID", musicId);
        startActivityForResult(intent, 2001);
    }

    protected void showRightMenu() {
        if (!bottomMenuView.isStickerViewShowing()) {
            showView(rightMenuView);
        }
    }

    @Override
    public void onMediaInfoChanged(List<? extends MediaInfo> mediaList) {
        super.onMediaInfoChanged(mediaList);
        if (!isPhotoMode) {
            viewModel.loadClipsAsync();
        } else {
            startEditActivity(mediaList);
        }
    }

    protected int getPreviewWidth(ShootConfigSdkBean config, int defW) {
        if (config == null) return defW;
        CameraPara para = config.getCameraPara();
        if (para == null) return defW;
        SizeBean sizeBean = para.getCameraVideoPreviewSize();
        if (sizeBean == null) return defW;
        Integer w = sizeBean.getWidth();
        if (w != null && w > 0) return w;
        return defW;
    }

    @Override
    public boolean onBackPressedSupport() {
        ActivityHelper.Companion helper = ActivityHelper.Companion;
        if (helper.findController(getActivity(), PhotoEditControllerManager.class) != null && isEditPageShown) {
            helper.findController(getActivity(), PhotoEditControllerManager.class).returnToRecord();
            isEditPageShown = true;
        }
        return true;
    }

    public void resetRecord() {
        // Does nothing unless the screen is active.
        if (!isActive) {
            return;
        }
        updateProgressUi();
        resetRecordUi();
        bottomMenuView.clearAllRecordClips();
        resetStickerIfNeeded();
    }

    public boolean isRecordPageReady() {
        // Ready requires the application to be ready, isReady to be set, and the album layout to
        // be absent or not visible.
        if (VshowApplication.getInstance().ready && isReady && (albumLayout == null || albumLayout.getVisibility() != View.VISIBLE)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false only when nothing is recorded and the host is neither record activity. With
     * content, it pauses and returns true at once, before the user answers.
     */
    protected boolean handleExit() {
        if (!hasRecordedVideo()) {
            if (getActivity() instanceof RecordVideoActivity || getActivity() instanceof RecordDuetVideoActivity) {
                getActivity().finish();
                return true;
            }
        } else {
            stopRecord(true);
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder();
            builder.setTitle(getString(R.string.exit_fast))
                    .setMessage(getString(R.string.exit_discard_content))
                    .setNegativeText(getString(com.talriza.chat.net.R.string.no))
                    .setNegativeTextColor(ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.cl32))
                    .setNegativeBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                    .setListener(new DialogListener() {
                        @Override
                        public void onConfirm() {
                            // On confirm, processMediaInfo runs before stopRecording(true). The
                            // host is then finished if it is a record activity; otherwise the
                            // screen is reset for a new take.
                            processMediaInfo();
                            stopRecording(true);
                            if (getActivity() instanceof RecordVideoActivity || getActivity() instanceof RecordDuetVideoActivity) {
                                getActivity().finish();
                            } else {
                                resetRecord();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).build()
                    .showDialog(getActivity(), "EXIT_DISCARD");
            return true;
        }
        return false;
    }

    public void showStickerAuthor(Sticker sticker, int source) {
        // The author bar is hidden, and its fade cancelled, for a null sticker, a missing
        // selection view or any source other than 0.
        if (sticker == null || bottomMenuView.recordSelStickerView == null || source != 0) {
            bottomContainer.setVisibility(View.GONE);
            bottomContainer.animate().cancel();
            return;
        }

        // Fades in over 400 ms only when the bar becomes visible. If it is already visible, alpha
        // is set to 1 at once.
        if (bottomContainer.getVisibility() != View.VISIBLE) {
            bottomContainer.setVisibility(View.VISIBLE);
            bottomContainer.setAlpha(0);
            bottomContainer.animate().alpha(1).setDuration(400).start();
        } else {
            bottomContainer.setAlpha(1f);
        }

        // The tag holds the last shown sticker id. Hiding does not clear it, so showing the same
        // sticker again keeps the old avatar and name.
        Object tag = bottomContainer.getTag();
        if (tag != null && tag.equals(sticker.id)) {
            //display same sticker, ignore
            return;
        }
        bottomContainer.setTag(sticker.id);

        Glide.with(authorAvatarView)
                .load(sticker.authorAvatarUrl)
                .placeholder(R.drawable.default_avatar_small)
                .into(authorAvatarView);
        String authorName = sticker.authorName;
        try {
            // Names longer than 10 characters are cut to 10 plus "...", so a 12-character name
            // shows as 13 characters.
            if (!TextUtils.isEmpty(authorName) && authorName.length() > 10) {
                authorName = authorName.substring(0, 10) + "...";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        authorNameView.setText(authorName);
        bottomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AfUserInfo userInfo = new AfUserInfo();
                userInfo.setUserid(sticker.authorUserId);
                PersonActivity.startPersonPageDefault(view.getContext(), userInfo);
            }
        });
    }

    /**
     * newInstance is honoured only when requireActivity() is a MainTabActivity. Otherwise the cached info is
     * reused and only created when null.
     */
    public AfUploadVideoInfo getUploadVideoInfo(boolean newInstance) {
        boolean isNewInstance = false;
        if (null != requireActivity() && requireActivity() instanceof MainTabActivity) {
            isNewInstance = newInstance;
        }
        if (uploadVideoInfo2 == null || isNewInstance) {
            uploadVideoInfo2 = new AfUploadVideoInfo();

            // camera_from is set only for a non-empty cameraFrom.
            if (!TextUtils.isEmpty(cameraFrom)) {
                uploadVideoInfo2.camera_from = cameraFrom;
            }
        }

        return uploadVideoInfo2;
    }

    protected boolean onCloseClick() {
        // The close click is reported as "by_cross" before the exit is handled.
        StatisticsManager.reportSimpleItem(100058, "by_cross", getTabValue());
        return handleExit();
    }
    private int retryCount;
    protected ViewStub recordViewStub;
    private boolean isNeedRefresh;
    protected ObjectAnimator tipAnimator;
    private int countdownIndex;
    private boolean stickerLoaded;
    int tipCount;
    private Handler backgroundHandler;


    /**
     * Stop record
     */
    public void stopRecording(boolean stop) {
        // This does nothing while the page is inactive. isActive is volatile, so a change made on
        // another thread is seen here.
        if (!this.isActive) {
            return;
        }
        // Media is deleted before the view-model state is cleared. The display then gets its limit
        // back from maxDuration before the music progress stops and the player is released.
        this.deleteAllMedia(stop);
        this.viewModel.clearClips();
        this.cameraDisplay.setMaxDurationMs(this.maxDuration);
        MusicProgressUtils.getInstance().stop();
        BackgroundMusicPlayer.getInstance().release();
    }

    /**
     * StickerSo load caller
     *
     * @return true is initialized, false is not initialized
     */
    public boolean initEffectSo() {
        if (cameraDisplay != null) {
            DynamicSoManager.Companion companion = DynamicSoManager.Companion;
            // This registers the page and callback on every call, even when the library turns out
            // not to be loaded.
            companion.getInstance().initPage(getContext(), createDynamicSoCallback());
            boolean isLoadSo = companion.getInstance().isLoadSo();
            // Effects are switched to synchronous creation and re-initialised only once the
            // library has loaded. Otherwise false is returned and nothing else changes.
            if (isLoadSo) {
                cameraDisplay.setSyncCreateEffect(true);
                cameraDisplay.repeatingInitEffect();
                if (editorController != null) {
                    editorController.resetBeauty();
                }
            }
            return isLoadSo;
        }
        // Without a camera display nothing is registered and the result is always false.
        return false;
    }

    public void processMediaInfo() {
        try {
            // Any exception from fetching or reporting is swallowed, so one bad clip stops the
            // reporting of the clips after it.
            List<MediaInfo> infoList = cameraDisplay != null ? cameraDisplay.getMediaInfo() : null;
            if (infoList != null) {
                for (MediaInfo m : infoList) {
                    reportLastStickerUsage(m);
                }
            }
        } catch (Exception exception) {
            // ignore
        }
    }

    /**
     * Handles a change of the makeup download status.
     */
    public void onMakeupStatusChanged(Makeups makeups){
        // Each download status takes its own branch. Statuses 5 and 4 both reset an open popup and
        // remove the makeup, but only 5 shows a network tip or a toast. Any other status is
        // ignored.
        int status = makeups.downStatus;
        if(status == 3){
            applyMakeup(makeups, true);
            dismissProgress();
        }else if(status == 5){
            if(isPopupShowing()){
                resetRecordState();
            }
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                showNoNetworkTip();
            } else {
                showToastRes(2131886866);
            }
            removeMakeup(makeups);
        }else if(status == 4){
            if(isPopupShowing()){
                resetRecordState();
            }
            removeMakeup(makeups);
        }else if(status == 2){
            // Makeup flags and loading progress are set only when there is no bottom menu or
            // permission is missing. Editor updates happen either way.
            if(bottomMenuView==null || !"111".equals(permissionHelper.buildPermissionStatus())) {
                makeups.isOpen = true;
                makeups.isSelected = true;
                makeups.allUpdate = true;
                showLoading(makeups.progress, true);
            }
            if (editorController != null) {
                updateMakeupParam(makeups);
                editorController.onMakeupSelected(makeups);
            }
        }
    }
    protected boolean needChangeDefaultSpeedIndex;

    /**
     * Clear effect type list
     */
    public void clearEffectTypes() {
        List<CameraEffectTypeId> list = effectTypeIds;
        if (list == null) return;
        list.clear();
    }

    /**
     * Reset TimeLine
     */
    public void resetTimeline(){
        if (!isActive) {
            return;
        }
        editorController.setTimeFixDuration(maxDuration);
        // Music selections are cleared and pushed to the editor and bottom menu only in mode 0
        // with a media config present.
        if(mediaConfig !=null && recordSetting.mode == 0) {
            mediaConfig.musicVolumes.clear();
            mediaConfig.selectedMusicIds.clear();
            editorController.setEffectInfo(mediaConfig);
            bottomMenuView.setFixTimeList(mediaConfig.selectedMusicIds);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored instance takes its values from the saved bundle, keeping the current values
        // as fallbacks.
        if (savedInstanceState != null) {
            frontCameraFlag = savedInstanceState.getBoolean("is_home_tab", false);
            recordType = savedInstanceState.getInt("record_type", recordType);
            stickerLoaded = savedInstanceState.getBoolean("_sticker_anim", stickerLoaded);
        } else {
            // On a fresh start the flag is true only when hosted by MainTabActivity. Any other
            // host turns auto-clean of this resource off.
            frontCameraFlag = (getActivity() instanceof MainTabActivity);
            if(!frontCameraFlag) {
                VsAutoCleanManager.Companion companion = VsAutoCleanManager.Companion;
                companion.getInstance().getResource().onPageExit(false);
            }
        }
    }

    @Override
    public void onVisible() {
        if (isDefaultLayout) {
            if (stickerViewModel != null) {
                Boolean loading = stickerViewModel.getLoading().getValue();
                // The LiveData value may be null, so it is checked before unboxing.
                if (loading != null && loading) {
                    stickerViewModel.setSourceType(getRecordType2());
                }
                stickerViewModel.retryPendingSticker();
            }

            // The explicitly set sticker takes priority over currentSticker.
            Sticker  _sticker = this.sticker!=null?this.sticker:currentSticker;
            if(needsStickerDownload(_sticker)){
                List<Sticker> stickers = new ArrayList<>();
                stickers.add(_sticker);
                if(stickerViewModel != null) {
                    stickerViewModel.preDownloadStickers(stickers);
                }
            } else {
                if (mainHandler != null) {
                    // A sticker that needs no download only gets its tip reset, after 20 ms.
                    mainHandler.postDelayed(() -> resetStateDelayed(), 20);
                }
            }
        }

        applyMakeupData();
        if(bottomMenuView!=null){
            bottomMenuView.onConnectivityAvailable();
        }
    }

    /**
     * on Sticker downStatus changed
     */
    public void onStickerStatusChanged(Sticker _sticker) {
        // Events for any sticker other than stickerId are ignored. Status 5 clears the sticker
        // only while a popup is showing.
        if((stickerId == _sticker.getId()) && (_sticker.getDownStatus()== 3)){
            applySticker(_sticker);
            restoreStatus();
        }else if((stickerId == _sticker.getId()) && (_sticker.getDownStatus()==5)){
            if(isPopupShowing()){
                clearSticker(_sticker.getDownStatus());
            }
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                showNoNetworkTip();
            }
        }else if((stickerId == _sticker.getId()) && (_sticker.getDownStatus()==2)){
            if(bottomMenuView==null || !"111".equals(permissionHelper.buildPermissionStatus())) {
                showDownloadProgress(_sticker.getProgress(), true);
            }
        }
    }

    /**
     * Reset view of next page.
     */
    public void resetPublishFragment() {
        try {
            // Any failure while looking up or resetting the next page is ignored.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(nextFragmentTag);
            if (fragment instanceof QuickyPostFragment) {
                Log.v("resetPublishFragment", "cls:" + getClass().getSimpleName()
                        + ", method:resetPublishFragment");
                QuickyPostFragment quickyPostFragment = (QuickyPostFragment) fragment;
                quickyPostFragment.resetPanelState();
                quickyPostFragment.getParentFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Start record
     */
    protected boolean startRecord(boolean isEditOnly) {
        // prepareCamera runs before the free-space check, so the camera is prepared even when
        // recording is then refused. The limit is 50,000,000 bytes, about 47.7 MiB. Below it a
        // toast is shown and false is returned before any recording state is touched.
        prepareCamera(isEditOnly);

        if (CommonUtil.SDFreeSize() < 50000000) {//less than 50 MB free
            Toast.makeText(getActivity(), 2131886129, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The counters are reset before recording starts. Reporting, saving effects and clearing
        // the sticker cache happen only after recording has begun.
        resetAndCount();
        startRecording();
        if (stickerViewModel != null) {
            stickerViewModel.startRecord();
        }
        reportParams();
        saveSelectedEffects();
        cleanStickerCache();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requestCode selects the branch, and results outside these four codes are ignored.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                String originalAudioPath = data.getStringExtra("mucenter_verticalsic_path");
                int flPoint = data.getIntExtra("music_start_time", 0);
                int timeDuration = data.getIntExtra("music_total_time", 0);
                String musicId = data.getStringExtra( "music_id");
                // An empty music id is stored as "", and only a non-empty id is passed to
                // auto-clean.
                if (!TextUtils.isEmpty(musicId)) {
                    this.musicId = musicId;
                    VsAutoCleanManager.Companion companion = VsAutoCleanManager.Companion;
                    companion.getInstance().getResource().onMusicSelected(this.musicId);
                }else {
                    this.musicId = "";
                }

                setMusicTitleAndCover(
                        data.getStringExtra("music_cover_url"),
                        data.getStringExtra("music_title")
                );

                currentFilterType = data.getIntExtra("music_select_local", 0);
                cropMode = data.getIntExtra("music_need_crop", 0);

                audioPath = originalAudioPath;
                cameraIndex = flPoint;
                musicTotalTime = timeDuration;
                guideOffset = data.getIntExtra("music_type", guideOffset);

                boolean cancelMusic = data.getBooleanExtra("INTENT_KEY_CANCEL_MUSIC", false);
                // Cancelling overrides the values just read from the intent. Title, cover, path,
                // start point and total time are reset and the bottom menu is told.
                if (cancelMusic) {
                    this.musicId = "";
                    musicTitle = getResources().getString(2131886402);
                    musicCoverUrl = "";
                    audioPath = "";
                    cameraIndex = 0;
                    musicTotalTime = 0;
                    bottomMenuView.cancelMusic();
                }

                if (editorController != null) {
                    // The editor receives the start time from the intent, flPoint, rather than
                    // cameraIndex.
                    editorController.setMusicInfo(musicTitle, audioPath, flPoint);
                }
                AfUploadVideoInfo mInfo = getUploadInfo();
                if (mInfo == null) {
                    // Upload info is created on demand, and may still be null afterwards.
                    mInfo = getUploadVideoInfo(false);
                }
                if (mInfo != null) mInfo.musicClassify = guideOffset;
                fillMusicInfo(mInfo);

                StickerEditor.ClipInfo clipInfo = new StickerEditor.ClipInfo(audioPath,
                        this.musicId, cameraIndex, -1);
                viewModel.setMusicListener(clipInfo);

                // This only runs while isCompleteShown is set, and it clears the flag first. It
                // forces a 15000 ms limit onto the display, bottom menu, editor and timeline.
                if (isCompleteShown) {
                    isCompleteShown = false;
                    maxDuration = 15000;
                    // setMaxDuration takes seconds while the other setters take milliseconds, so
                    // 15000 / 1000 = 15.
                    cameraDisplay.setMaxDuration(maxDuration / 1000);
                    bottomMenuView.setTotalTime(maxDuration);
                    if (editorController != null) {
                        editorController.setTimeFixDuration(maxDuration);
                    }
                    resetTimeline();
                    if (!bottomMenuView.isStickerViewShowing()) {
                        updateTimeTabVisibility();
                    }
                }
            }
        } else if (requestCode == 2003) {
            if (resultCode == Activity.RESULT_OK) {
                AfUploadVideoInfo uploadVideoInfo = null;
                // The extra is read only when present, so an absent extra leaves the info null and
                // nothing is finished.
                if (data.getSerializableExtra("upload_video_param") != null) {
                    uploadVideoInfo = (AfUploadVideoInfo) data.getSerializableExtra(
                            "upload_video_param");
                }
                Log.w("BaseRecordManage", "AfUploadVideoInfo " + uploadVideoInfo);
                if (uploadVideoInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("upload_video_param", uploadVideoInfo);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();

                }
            } else if (resultCode == 2001) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else if (requestCode == 2005) {
            if (null == bottomMenuView) return;
            // Only limits of 15000 and 60000 ms move the tab, to positions 1 and 2. Any other
            // limit leaves the tab as it is.
            if (maxDuration == 15000) {
                bottomMenuView.setSelectedTabPosition(1);
            } else if (maxDuration == 60000) {
                bottomMenuView.setSelectedTabPosition(2);
            }

            RecordAlbumView mRecordAlbumView = bottomMenuView.mRecordAlbumView;
            if(mRecordAlbumView != null) {
                mRecordAlbumView.changeMediaPic(VshowApplication.getInstance().getMediaInfo());
            }
        } else if(requestCode == 2006) {
            if (resultCode == Activity.RESULT_OK) {
                comeFrom = logComeFrom();
                setLogComeFrom(ComeFrom.RECORD_ALBUM);
                // The name is fully qualified because it clashes with the imported lannetro
                // MediaInfo. The picked file's path and duration are copied into the lannetro type.
                com.talriza.chat.camera.recorder.common.media.MediaInfo mediaInfo = (com.talriza.chat.camera.recorder.common.media.MediaInfo) data.getExtras().getSerializable("croppic");
                MediaInfo info = new MediaInfo(mediaInfo.filePath, mediaInfo.duration);
                startEditPage(info);
            }
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if(effectManager!=null && editorController!=null){
            setMakeupData(makeupList, makeupMap);
        }

        if (mainHandler != null) {
            mainHandler.postDelayed(() -> resetStateOnStart(), 20);
        }
    }

    private void reportRecordEvent() {
        StatisticsManager.reportSimpleLaunch(100193);
    }

    private void deferWhenIdle(boolean flag) {
        // The failure handler runs on the UI thread, and only when loading reports false.
        if (!flag) {
            runOnMainThread(() -> onDynamicSoLoadFailed());
        }
    }

    // Rounds to the nearest multiple of 16.
    private int alignTo16(int size) {
        // Math.round on a float rounds half up. For example 100 / 16 = 6.25 becomes 96, and 104 /
        // 16 = 6.5 becomes 112.
        return Math.round(size / 16.0F) * 16;
    }

    // The fourth value is passed twice on purpose.
    private void handleLayoutChange(int value1, int value2, int value3, int value4, int value5, int value6,
            int value7, int value8, long timestamp) {
        animateLayoutChange(value1, value2, value3, value4, value4, value5, value6, value7, value8, timestamp);
    }

    private void onSettingsClick(View view) {
        CommonUtils.openSettings(getContext());
    }

    private void setupCameraListener() {
        cameraDisplay.setCameraStateListener(new CameraListener() {
            @Override
            public void onOpenFail() {
                Log.e("sticker", "onOpenFail");
                RecordVideoFragment.this.onCameraOpenFailed();
            }

            @Override
            public void onOpenSuccess() {
                Log.e("sticker", "onOpenSuccess");
                NatureReporter.report("camera_open");
                RecordVideoFragment.this.scheduleDelayedInit();
            }
        });
    }

    private void onMakeupUpdated(Makeups makeups) {
        if (makeups != null) {
            onMakeupStatusChanged(makeups);
        }
    }

    private void applyFilterRatio(float intensity) {
        // Only values above 1 are clamped. The display receives the complement, so an intensity of
        // 0.3 gives a filter ratio of 0.7.
        float ratio = intensity > 1.0F ? 1.0F : intensity;
        cameraDisplay.setFilterRatio(1.0F - ratio);
    }

    private void restoreStatus() {
        showStatusTip(pendingStatus);
    }

    private void onSdkResult(com.galviza.mobileffmpeg.util.Pair pair) {
        handleSdkResult(pair);
    }

    public static void notifyLayoutChange(RecordVideoFragment fragment, int value1, int value2, int value3, int value4,
            int value5, int value6, int value7, int value8, long timestamp) {
        fragment.handleLayoutChange(value1, value2, value3, value4, value5, value6, value7, value8, timestamp);
    }

    private void updateTimeTabVisibility() {
        // The tab is VISIBLE (0) only when completion is not shown, the duration is not fixed and
        // nothing is recorded. In every other case it is GONE (8).
        bottomMenuView.setTimeTabVisibility(!isCompleteShown && curFixTime <= 0 && recordedDuration == 0 ? 0 : 8);
    }

    private void onStickerUpdated(Sticker sticker) {
        if (sticker != null) {
            onStickerStatusChanged(sticker);
        }
    }

    private void ignoreEvent() {}

    /** Without a network the sticker tip expands (animateStickerTip shows it only then). */
    private void showNoNetworkTip() {
        animateStickerTip(1);
    }

    private void animateStickerTipSecond() {
        animateStickerTip(2);
    }

    private void updateCapturing(Boolean capturing) {
        if (capturing != null) {
            isCapturing = capturing;
        }
    }

    /**
     * Every value is accepted.
     */
    private static boolean acceptAll(int value) {
        return true;
    }

    private void clearAllStickers() {
        clearSticker(0);
    }

    private void removeDelayedMessage() {
        // This removes only messages with what 92. Runnables posted to the same handler stay
        // queued.
        mainHandler.removeMessages(92);
    }

    private void onFilterItemClick(int position, EffectItem item) {
        selectFilter(item, false);
    }

    private int getRecordType2() {
        // The front-camera flag gives record type 1; without it the type is 2.
        return frontCameraFlag ? 1 : 2;
    }

    private void resetStateDelayed() {
        animateStickerTip(0);
    }

    private void resetStateOnStart() {
        animateStickerTip(0);
    }

    private String getTabValue() {
        int tab = selectedTab;
        // Tab 2 maps to "0" and tab 1 to "1". Any other tab gives null.
        return tab == 2 ? "0" : tab == 1 ? "1" : null;
    }

    private void clearStickerTip() {
        animateStickerTip(0);
    }

    private void clearStickerTipLater() {
        animateStickerTip(0);
    }

    private void onResetClick(View view) {
        resetRecordState();
    }

    private void onResetTipClick(View view) {
        resetRecordState();
    }

    private void showTipLayout() {
        tipLayout.setVisibility(View.VISIBLE);
    }

    private void onClearStickerClick(View view) {
        clearAllStickers();
    }

    private void onClearStickerTipClick(View view) {
        clearAllStickers();
    }

    private void onPermissionSettingClick(View view) {
        CommonUtils.openSettings(getContext());
    }

    private void startDownloadSticker() {
        downloadSticker();
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    private void hideTipLayout() {
        tipLayout.setVisibility(View.GONE);
    }

    protected void restartRecordingFromStart(boolean flag1, boolean flag2) {
        // -1 is passed as the position to restart from.
        restartRecordingFrom(-1L, flag1, flag2);
    }

    protected void startWithDefaultOptions(boolean flag) {
        startWithOptions(flag, true, true, true);
    }

    public void resetRenderView() {
        switchRenderView(false);
    }

    public void refreshAlbumPic() {
        runOnMainThread(() -> updateAlbumPic());
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.isNeedRefresh = needRefresh;
    }

    protected void postUpdateMusicPlayback() {
        runOnMainThread(() -> updateMusicPlayback());
    }

    protected void onCameraOpenFailed() {
        // The corner image is hidden 500 ms after a failed camera open.
        mainHandler.postDelayed(() -> hideCornerImage(), 500L);
    }

    protected void onExtraPrepare() {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    protected void onExtraReset() {}

    /** true: nothing is recorded (the page is back at its start state); false: a segment starts recording. */
    protected void onExtraStateChanged(boolean state) {}

    /** The preview's ratio was (re)applied by setPreviewRatio; switched tells whether it changed. */
    protected void onSwitchCameraScaleType(boolean switched) {}

    /** The record views are set up (end of initViews). */
    protected void onViewInitialized() {}

    protected boolean isFeatureEnabled() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void initItemWidth() {
        // Integer division is used, so a width of 1080 px gives items of 216 px.
        itemWidth = getResources().getDisplayMetrics().widthPixels / 5;
    }

    protected void onExtraViewCreated(View view) {}

    protected void onExtraRelease() {}

    @Override
    public void onStop() {
        super.onStop();
    }

    public AfUploadVideoInfo getUploadInfo() {
        return uploadVideoInfo;
    }

    protected void onExtraStart() {}

    protected void onExtraFinish() {}

    @Override
    public String getClsName() {
        // The reported name is "CameraRecordFragment", not this class's own name.
        return "CameraRecordFragment";
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(2131558554, group, false);
    }

    protected void onExtraShow() {}

    protected void onExtraHide() {}

    protected boolean canStartRecord() {
        return isRecordPageReady();
    }

    @Override
    public void onCompletion(MediaPlayer player) {}

    public boolean isSoCallbackEmpty() {
        return soCallback == null;
    }

    /** Segments recorded so far: the display's media info list. */
    protected int getClipCount() {
        List<MediaInfo> infos = cameraDisplay != null ? cameraDisplay.getMediaInfo() : null;
        return infos != null ? infos.size() : 0;
    }

    public boolean hasRecordedVideo() {
        // A recording exists when there is recorded duration or at least one clip.
        return recordedDuration > 0 || getClipCount() > 0;
    }

    protected boolean isRecordPage() {
        return true;
    }

    protected void restartRecordingFrom(long position, boolean flag1, boolean flag2) {
        animateOverlayAndMenu(position, true, flag1, flag2);
    }

    protected void resumeBackgroundMusic() {
        BackgroundMusicPlayer.getInstance().resume();
    }

    // ---- Members the merged pieces call that no piece defined, written from their callers ----

    /** Written by createCameraDisplay: the size the recorder was built for. */
    private int recordWidth;
    private int recordHeight;
    /** Set once the preview layout has been measured and the overlays follow it. */
    private boolean syncOverlayLayout;

    private void onReadyChanged(Boolean ready) {
        isReady = Boolean.TRUE.equals(ready);
    }

    /** Freezes the progress animation of the current segment. */
    private void stopRecordProgress() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    protected void setRecordButtonEnabled(boolean enabled) {
        if (bottomMenuView != null) {
            bottomMenuView.setCanTouchToStart(enabled);
        }
    }

    /** After the record UI is restored (message 99) the page is ready for a new segment. */
    private void onRestartRecord() {
        isRecording = false;
        resetRecordingState();
        setRecordButtonEnabled(true);
    }

    /** MSG_STICKER_APPLY, 200 ms after a sticker is applied: shows its tip text for 3000 ms. */
    private void refreshLayout() {
        if (toastTextView != null && !TextUtils.isEmpty(toastTextView.getText())) {
            toastTextView.setVisibility(View.VISIBLE);
            mainHandler.removeMessages(97);
            mainHandler.sendEmptyMessageDelayed(97, 3000L);
        }
    }

    /** Hides the sticker tip and drops a pending message 97 that would hide it. */
    protected void postLayoutReset() {
        mainHandler.removeMessages(97);
        if (toastTextView != null) {
            toastTextView.setVisibility(View.GONE);
        }
    }

    /** The status (a string resource) that dispatchRecordStatus hands on. */
    private void handleRecordStatus(int statusRes) {
        if (isAdded()) {
            showToastRes(statusRes);
        }
    }

    /** Message 100, after the camera opened: the pending open is done. */
    private void onTimerFinished() {
        isCameraOpenPending = false;
    }

    private void resetPreviewLayout(View view) {
        if (view != null) {
            view.requestLayout();
        }
    }

    /** The sticker panel closes by itself when its timeout runs. */
    private void onStickerPanelTimeout() {
        setStickerPanelState(2);
        onStickerPanelClosed();
    }

    /** Opens or closes the speed menu on the bottom menu, like onFilterToggle does for filters. */
    private void onSpeedClick(View v) {
        v.setSelected(!v.isSelected());
        if (v.isSelected()) {
            isSpeedPanelOpen = true;
            updateMenuViews(false, true);
            bottomMenuView.showSpeed(speedIndex, progressListener);
            hideStickerSelection();
            backButton.setVisibility(View.VISIBLE);
        } else {
            isSpeedPanelOpen = false;
            hideSpeedMenu(true);
            updateMenuViews(true, true);
        }
    }

    /** The duet entry: music stops before the duet view is shown. */
    private void prepareDuet() {
        if (viewModel != null) {
            viewModel.pauseMusicTrack();
        }
        hideStickerSelection();
    }

    /** The duet entry of the bottom menu; the duet page overrides it with its duet type dialog. */
    protected void onDuetTypeClick() {
        bottomMenuView.showDuetView();
    }

    /** 2 closes the sticker panel; any other state is handed to the sticker tip (0 resets it). */
    private void setStickerPanelState(int state) {
        if (state == 2) {
            hideStickerSelection();
        } else {
            animateStickerTip(state);
        }
    }

    private void onStickerPanelClosed() {
        restartRecordingFromStart(false, false);
    }

    /** The makeup button: a selected button closes the makeup page, an unselected one opens it. */
    private void onMakeupButtonClick(boolean selected) {
        if (selected) {
            clearMakeupSelect();
            restartRecordingFromStart(false, false);
        } else {
            setMakeupSelect();
            enterMakeupMode();
        }
    }

    /** Result of applying a sticker (0 = success); a failure shows the status and keeps no sticker path. */
    private void onStickerResult(boolean success, Sticker sticker, Integer code) {
        if (!success) {
            makeupsPath = null;
            Logger2.Companion.debug("BaseRecordManage", "sticker failed: " + sticker + " code " + code);
        }
    }

    /** Message 6: the sticker page shows or hides; the right menu makes way for it. */
    private void onStickerPageChanged(boolean showSticker) {
        if (rightMenuView != null) {
            animateRightMenu(!showSticker);
        }
    }

    private void updateStickerTips(boolean showSticker) {
        stickerTipShown = showSticker;
        if (showSticker) {
            clearStickerTip();
        }
    }

    /** The captured photo is shown: a new capture may start. */
    private void onPhotoCaptured() {
        isPausing = false;
        isCapturingPhoto = false;
    }

    /** finishRunnable: a recording that did not finish in time is stopped and kept. */
    private void onFinishTimeout() {
        if (isRecording) {
            stopRecord(true);
        }
    }

    private void refreshMenuState() {
        updateTimeTabVisibility();
    }

    /** Applies the filter state that saveFilterState wrote into FilterEnum. */
    private void commitFilterChanges() {
        applyFilterChange();
    }

    /** The record state the edit pages read from their arguments. */
    private void appendEditArgs(Bundle bs, boolean quickPost) {
        bs.putBoolean("is_photo_mode", isPhotoMode);
        bs.putBoolean("is_quick_post", quickPost);
        bs.putInt("record_type", recordType);
        bs.putString("key_record_music_path", audioPath);
    }

    private void updateAlbumList(List list) {
        RecordAlbumView albumView = bottomMenuView != null ? bottomMenuView.mRecordAlbumView : null;
        if (albumView != null) {
            albumView.changeMediaPic(VshowApplication.getInstance().getMediaInfo());
        }
    }

    private void restoreMenuUi() {
        onReturnVisible();
    }

    /** Hides the last-frame picture that stands in for the preview until it runs. */
    private void clearPlaceholder() {
        if (lastFrameView != null) {
            lastFrameView.setVisibility(View.GONE);
        }
    }

    /** Keeps the fields saveFilterState writes back in step with the applied filter. */
    private void updateFilterState() {
        curLeftId = leftFilterId;
        curRightId = rightFilterId;
        percentage = dragOffset;
        // a mirrored pair shows its left filter at percent 0
        lastFilterType = isMirrored;
    }

    private void hideMenus() {
        hideAllRecordViews(false, false);
    }

    private void resumeStickerState() {
        resumePendingSticker();
    }

    /** The views beside the sticker tip follow it. */
    private void onLicenseStateChanged() {
        isDefaultLayout = LicenseLiveStore.Companion.getInstance().isLicensed();
        enableSticker = isDefaultLayout;
    }

    private void refreshSideViews(boolean visible) {
        setGuideVisibility(visible);
    }

    /** After a makeup was switched off, the remaining makeups are applied again. */
    private void resetEffects() {
        applyMakeups(true, 0);
    }

    private void setupViewState() {
        if (gridView != null) {
            gridView.setVisibility(recordSetting.grid == 1 ? View.VISIBLE : View.GONE);
        }
    }

    private void setStickerId(String id) {
        pasterId = id;
    }

    /** Pending action 2: the preview paused for the effect download runs again. */
    private void resumeCapture() {
        if (cameraDisplay != null) {
            cameraDisplay.onResumeImpl();
        }
    }

    private void pauseForDownload() {
        if (cameraDisplay != null) {
            cameraDisplay.onPauseImpl();
        }
    }

    /** Shows or hides the right menu (animated when asked) and the guides; the duet page adds its duet entry. */
    protected void updateMenuViews(boolean visible, boolean animate) {
        if (animate) {
            animateRightMenu(visible);
        } else if (rightMenuView != null) {
            rightMenuView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        setGuideVisibility(visible);
    }

    /** openMoreMenu shows the back button together with the menu page. */
    private boolean isMorePanelShowing() {
        return editorController != null && backButton != null && backButton.getVisibility() == View.VISIBLE;
    }

    private void hideMorePanel() {
        editorController.dismissPage(UIEditorPage.RECORD_MENU);
    }

    protected void restoreMenus() {
        restartRecordingFromStart(false, false);
    }

    private void updateMakeupsState() {
        if (makeupList == null || makeupList.isEmpty()) {
            clearMakeupSelect();
        }
    }

    /** The camera drops the deleted sticker. */
    private void refreshStickerEffect() {
        if (cameraDisplay != null && currentSticker == null) {
            cameraDisplay.setSticker(StickerType.TS_STICKER_TYPE, null);
        }
    }

    private void preparePanel() {
        hideAllRecordViews(true, false);
        backButton.setVisibility(View.VISIBLE);
    }

    private void showEffectPanel() {
        editorController.showPageNoTag(getChildFragmentManager(), UIEditorPage.FILTER_EFFECT);
    }

    private void animateMusicBar() {
        bottomBarView.setAlpha(0f);
        bottomBarView.animate().alpha(1f).setDuration(animDuration).start();
    }

    private void releaseEffects() {
        if (editorController != null) {
            editorController.dismissAll(true);
        }
    }

    /** A segment starts: the bottom menu shows the recording state. */
    private void onRecordStart() {
        segmentStartTime = recordedDuration;
        onExtraStateChanged(false);
        if (bottomMenuView != null) {
            bottomMenuView.handleRecordStart();
        }
    }

    /** 0 = back camera, 1 = front camera. */
    private void applyCameraPosition(int position) {
        if (cameraDisplay != null && (position == 1) != cameraDisplay.isFrontCamera()) {
            switchCamera();
        }
    }

    private void initCameraEffects() {
        applyBeautyConfig(false);
    }

    private void onBeautyPageShown() {
        hideBeautyGuide();
    }

    /** Stops a running segment; with stopUi the record UI returns to idle as well. */
    private void abortRecording(boolean stopUi) {
        stopRecord(false);
        if (stopUi && bottomMenuView != null) {
            bottomMenuView.stopRecord();
        }
    }

    private void resetCounter() {
        retryCount = 0;
    }

    private void onBeautyConfigApplied() {
        beautyConfigChanged = false;
    }

    private void showAlbumPanel() {
        mainHandler.sendEmptyMessageDelayed(94, 250L);
    }

    /** The activity window draws under the status bar. */
    private boolean isFullScreenMode() {
        return (getActivity().getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The ratio menu shows the ratio now in use. */
    private void updateRatioViews(int ratio) {
        previewRatio = ratio;
    }

    /** While counting down or recording, the menus that would change the recording are hidden. */
    private void setRecordingMode(boolean recording) {
        isRecordingActive = recording;
        if (rightMenuView != null) {
            rightMenuView.setVisibility(recording ? View.INVISIBLE : View.VISIBLE);
        }
    }

    protected void onItemBound(View view) {
        if (stickerIconView != null) {
            stickerIconView.setOnClickListener(bottomClickListener);
        }
    }

    /** A tap on the sticker tip bar opens the sticker panel. */
    private void onShareClick(View v) {
        openStickerPanel();
    }

    /** The views are bound: the bottom menu gets its click handling and record type. */
    protected void onRecordPrepared() {
        bottomMenuView.setOnItemClickListener(bottomClickListener);
        bottomMenuView.setRecordType(recordType);
    }

    private void finishInitialRecord() {
        isInitialized = true;
    }

    private void resetRecordUi() {
        recordedDuration = 0;
        segmentStartTime = 0L;
        stickerList.clear();
        setRecordButtonEnabled(true);
    }

    /** Before recording: the display gets the current speed (its limit and remaining time stay as the tab or music set them). */
    private void prepareCamera(boolean isEditOnly) {
        if (cameraDisplay != null) {
            applySpeedMode(speedIndex);
        }
    }

    /** Stops a running segment; with commitSegment the segment is kept and reported. */
    private void stopRecord(boolean commitSegment) {
        if (isRecording) {
            isRecording = false;
            stopRecording();
            if (commitSegment) {
                stopAndCommitSegment();
            }
        }
    }

    /** Posted on containerLayout after initViews: the effects the SDK needs are set once the views exist. */
    private void onEffectReady() {
        applyDefaultEffects();
    }

    /** The recorded clips changed: their count is kept for the record UI. */
    private void refreshMakeupList(List<com.talriza.chat.camera.recorder.bean.MediaClipInfo> clips) {
        clipCount = clips == null ? 0 : clips.size();
    }

    /** Width animation of the sticker tip bar (both directions). */
    private void onTipExpandUpdate(ValueAnimator animation) {
        stickerTipBar.getLayoutParams().width = (Integer) animation.getAnimatedValue();
        stickerTipBar.requestLayout();
    }

    private void showNetworkError() {
        if (isAdded()) {
            showToastRes(R.string.msg_person_network_offline);
        }
    }

    private void updateLoadingLayout() {
        if (loadingLayout != null) {
            loadingLayout.requestLayout();
        }
    }

    private void showOverlay() {
        if (albumLayout != null) {
            albumLayout.bringToFront();
        }
    }

    /** Shows the idle record UI again (flags as showRecordUi); the recorded clips stay. */
    private void startWithOptions(boolean showGuide, boolean animateAlbum, boolean animateRight, boolean animateOverlay) {
        showRecordUi(showGuide, false, animateRight, animateOverlay);
    }

    /** The record views that hideAllRecordViews hid come back. */
    private void showRecordViews(boolean animate, boolean overlayAnimate) {
        showRecordUi(true, false, animate, overlayAnimate);
    }

    private void showBeautyGuide(boolean animate) {
        showView(rightMenuView);
        if (animate) {
            rightMenuView.showBeautyGuideAnim();
        }
    }

    /** 3000 ms after the guide animation ended it is taken away. */
    private void dismissBeautyGuide() {
        if (rightMenuView != null) {
            rightMenuView.hideBeautyGuideAnim();
        }
    }

    /** The speed picked in the record menu goes to the camera. */
    private void updateSpeedViews() {
        applySpeedMode(editorPageValues.getValue(UIEditorPage.RECORD_MENU_SPEED));
    }

    /** A beauty value changed: the editor and the beauty icon follow it. */
    private void onBeautyChanged() {
        if (editorController != null) {
            editorController.setBeautyLevel(beautyLevel);
        }
        updateBeautyMenu(hasBeautyEffect());
    }

    /** makeupSwitch 3: every open makeup is switched off. */
    private void resetMakeup() {
        closeOpenMakeups();
        clearMakeupSelect();
    }

    private boolean isEffectInitialized() {
        return effectInitialized;
    }

    /** The last segment was deleted: progress and buttons follow the remaining clips. */
    private void onSegmentDeleted() {
        List<MediaInfo> clips = cameraDisplay.getMediaInfo();
        int total = 0;
        if (clips != null) {
            for (MediaInfo clip : clips) {
                if (clip != null) {
                    total += (int) (clip.getDuration() / 1000);
                }
            }
        }
        recordedDuration = total;
        bottomMenuView.setProgress(recordedDuration, clips);
        updateProgressUi();
        updateStopUi(false);
    }

    /** The clips were combined: the result goes to the edit page. */
    private void onConcatFinished(List<MediaInfo> mediaInfos) {
        startEditActivity(mediaInfos);
    }

    /**
     * Smooth, whiten and sharpen (the live beauty package, types 0 to 2) run without the dynamic
     * effect library; the other beauty types need it.
     */
    private boolean isBeautyTypeSupported(int type) {
        return type >= 0 && type <= 2;
    }

    /** The editor panels ask whether an item may be picked: not while it needs the missing effect library. */
    private boolean onItemSelected(int index) {
        DynamicSoManager manager = DynamicSoManager.Companion.getInstance();
        return !manager.isDynamicSoEnable() || manager.isLoadSo() || isBeautyTypeSupported(index);
    }

    /** Called in onCreate after the superclass: the record progress listener is set up. */
    protected void onStopDone() {
        initProgressListener();
    }

    /** Before the edit page opens: the effects in use are marked as used. */
    protected void onEffectsDone() {
        saveSelectedEffects();
    }

    /** Fills the upload info before the edit page: the camera effects used while recording. */
    protected void fillUploadInfo(AfUploadVideoInfo info) {
        fillCameraEffects(info);
    }

    /** Combines the recorded clips; concatListener receives the result. */
    protected void combineVideo() {
        cameraDisplay.doCombineVideo();
    }

    /** Hides the bottom menu guides unless a segment is being recorded (the duet page does it on any touch). */
    public void hideGuidesWhenIdle() {
        if (bottomMenuView != null && !isRecording) {
            bottomMenuView.hideAllGuide();
        }
    }

    /** Drops the logged effect entry of this type (the effect was switched off). */
    protected void removeEffectTypeId(String type) {
        if (effectTypeIds == null) {
            return;
        }
        Iterator<CameraEffectTypeId> iterator = effectTypeIds.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().item_type, type)) {
                iterator.remove();
            }
        }
    }
}
