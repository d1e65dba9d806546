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

import camerarecord.RecordSession;

import common.PageState;

import effectdata.EffectItem;

import recordbar.RecordBarController;

import recordeffect.EffectPresenter;
import recordeffect.EffectState;

import recordguide.GuideController;

import recordlisteners.BeautyListener;
import recordlisteners.CountdownListener;
import recordlisteners.EffectPanelListener;
import recordlisteners.FilterListener;
import recordlisteners.MenuStateListener;
import recordlisteners.SpeedListener;

import recordquery.RecordRepository;

import videopublish.PublishInfo;

/**
 * Implements MediaPlayer.OnCompletionListener, so it gets a callback when a player it is
 * registered on finishes playback.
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
    private static Pair<Integer, Object> cachedPair;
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
    private EffectPresenter stickerEffectPresenter;
    private long lastCaptureTime;
    protected TextView countdownTextView;
    private View bottomBarView;
    private Runnable delayedStickerRunnable;
    protected TextView tipTextView;
    public boolean isBgReverse;
    protected TextView toastTextView;
    protected boolean destroyed;
    private int lastOrientation;
    protected EffectPresenter effectPresenter;
    protected String musicPath;
    protected EffectState effectState;
    protected RecordSession recordSession;
    protected boolean released;
    protected AfUploadVideoInfo uploadVideoInfo;
    private PageState pageState;
    protected RelativeLayout albumLayout;
    protected AfUploadVideoInfo draftUploadInfo;
    protected View previewView;
    protected String stickerMusicId;
    private View focusView;
    protected String cameraFrom;
    private TextView hintTextView;
    protected String pasterId;
    private boolean hasMusic;
    private FrameLayout previewContainer;
    protected PublishInfo publishInfo;
    private RecordSelStickerView.OnVisibilityChangeListener onVisibilityChangeListener;
    protected String stickerTrackId;
    private IndexedItemListener filterClickListener;
    protected int recordType;
    private PositionListener progressListener;
    private EffectItem currentEffectItem;
    protected RecordRepository recordRepository;
    private GuideController guideController;
    /**
     * LinkedHashMap keeps keys in insertion order. Iterating it yields makeups in the order they
     * were first put, and re-putting an existing key does not move it.
     */
    private LinkedHashMap<Integer, Makeups> selectedMakeups;
    private MenuStateListener menuStateListener;
    protected StickerIconView stickerIconView;
    private Runnable effectRetryRunnable;
    protected CountdownListener countdownListener;
    private boolean effectInitialized;
    protected SpeedListener speedListener;
    private io.reactivex.rxjava3.disposables.b_2 auditDisposable;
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
    private View effectLayerView;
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
    private int cropMode;
    protected View countdownView;
    protected List<HashTagInfo> hashTagList;
    private ImageView fullScreenToggle;
    private boolean skipStickerTip;
    protected ImageView backButton;
    protected TickingCountDownTimer countDownTimer;
    private AlphaAnimation blinkAnimation;
    private boolean isTouchLocked;
    protected TextView countdownText;
    protected TickingCountDownTimer recordTimer;
    private int effectInitResult;
    protected ImageView lastCaptureImage;
    protected MenuStateListener recordMenuStateListener;
    private View bottomPanelView;
    private boolean stickerTipShown;
    protected ImageView hintImageView;
    protected int stickerId;
    private View filterOverlayView;
    private boolean hasVideoStats;
    protected RecordRightMenuView rightMenuView;
    protected List<CameraEffectTypeId> effectTypeIds;
    private ViewStub focusViewStub;
    private long lastMusicTime;
    protected ObjectAnimator rightMenuHideAnimator;
    protected TextView stickerTipText;
    private int filterDirection;
    private boolean isDefaultSpeed;
    protected ObjectAnimator rightMenuShowAnimator;
    protected int beautyLevel;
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
    private volatile boolean isCameraOpenPending = false;
    /**
     * These flags start false explicitly. The fields without initializers also start at false, 0
     * or null by Java default.
     */
    protected boolean isCapturing = false;
    protected boolean isRecording = false;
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
    private int leftFilterId;
    private int rightFilterId;
    private int currentFilterId;
    private float dragOffset;
    private boolean isEditPageShown;
    private boolean needsRestart;
    private int pendingState;
    private View.OnTouchListener touchListener;
    private boolean isCapturingPhoto;
    private String editFragmentTag;
    private String nextFragmentTag;
    private boolean pendingReset;
    private boolean isAutoStop;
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
    private final androidx.lifecycle.x_2<Sticker> stickerObserver;
    private long lastSingleClickTime;
    private boolean isMirrored;
    protected List<Makeups> makeupList;
    protected Map<Integer, List<Makeups>> makeupMap;
    private boolean pendingDownload;
    /**
     * Final like stickerObserver. Each observer is created once, so removing it later works
     * against the same instance that was added.
     */
    private final androidx.lifecycle.x_2<Boolean> visibilityObserver;
    private final androidx.lifecycle.x_2<Boolean> loadingObserver;
    private final androidx.lifecycle.x_2<Boolean> switchObserver;
    private int lastState;
    /**
     * A boxed Integer, so unlike the int fields it can hold null. Unboxing it while null throws a
     * NullPointerException.
     */
    private Integer pendingRatio;
    private boolean isPausing;
    int recordCounter;
    private ComeFrom comeFrom;
    protected OnEffectListener effectListener;
    /**
     * The suppression only hides the lint warning. A Handler subclass declared inside this class
     * keeps a reference to the instance for as long as its queued messages or runnables remain.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;
    protected int pendingFlag;
    private Handler delayHandler;
    private Runnable pendingRatioRunnable;
    protected boolean hasRecorded;
    /**
     * Final fixes only the reference. The list contents can still be added to and cleared.
     */
    private final List<Sticker> stickerList;
    private RecordBarController recordBarController;
    private FilterListener filterListener;
    private BeautyListener beautyListener;
    protected EffectPanelListener effectPanelListener;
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
}
