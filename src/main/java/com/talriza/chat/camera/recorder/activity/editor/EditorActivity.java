/*
 * Hosts the video editor screen. The launch intent supplies clips, music and draft state, the
 * views are bound, and several view models are wired to LiveData observers. The native editor is
 * then built on an RxJava io thread and configured on the main thread. Editor callbacks can arrive
 * on other threads and reach the UI through runOnUiThread, while backgroundRunnable waits in
 * pendingTasks until both the player and the canvas size are ready. The next button either returns
 * a draft result or exports the project JSON in the background and opens publishing. Log values
 * collect in uploadInfo.mCameraEffect for StatisticsManager, and teardown runs once through
 * releaseResources, which defers destroying the editor while an export runs.
 */
package com.talriza.chat.camera.recorder.activity.editor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.editor.TimeEffectType;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.IEditorListener;
import com.galviza.IEditorTransitionListener;
import com.galviza.LannetroEditorConfig;
import com.galviza.LannetroEditorFactory;
import com.galviza.filter.VideoFilter;
import com.galviza.view.LannetroFilterDoubleGLSurfaceView;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.log.PvLogParams;
import com.talriza.chat.camera.edit.bean.ClipEditInfo;
import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.bean.VideoCanvasBean;
import com.talriza.chat.camera.edit.bean.VideoCanvasRatioModel;
import com.talriza.chat.camera.edit.bean.VideoEditorBean;
import com.talriza.chat.camera.edit.data.EditorEventHelper;
import com.talriza.chat.camera.edit.guide.EditorGuideManager;
import com.talriza.chat.camera.edit.guide.IEditorGuide;
import com.talriza.chat.camera.edit.helper.VideoEditorCache;
import com.talriza.chat.camera.edit.helper.SeekStateHelper;
import com.talriza.chat.camera.edit.helper.ThumbLayoutManager;
import com.talriza.chat.camera.edit.helper.VideoProgressManager;
import com.talriza.chat.camera.edit.widget.MvDashLineMaskView;
import com.talriza.chat.camera.edit.widget.SorptionLayout;
import com.talriza.chat.camera.edit.widget.ThumbRecyclerView;
import com.talriza.chat.camera.edit.widget.text.TextStickerView;
import com.talriza.chat.camera.music.MusicListActivity;
import com.talriza.chat.camera.music.bean.SelectMusicInfo;
import com.talriza.chat.camera.recorder.activity.event.EditCoverEvent;
import com.talriza.chat.camera.recorder.activity.publish.PublishActivity;
import com.talriza.chat.camera.recorder.bean.AnimationEffectInfo;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;
import com.talriza.chat.camera.recorder.common.util.LannetroResourceInstaller;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfigSdkBean;
import com.talriza.chat.camera.recorder.config.shoot.VideoPara;
import com.talriza.chat.camera.recorder.event.StopAllCameraEvent;
import com.talriza.chat.camera.recorder.fragment.edit.EditAnimationEffectPresenterV2;
import com.talriza.chat.camera.recorder.fragment.edit.VideoEditDockFragment;
import com.talriza.chat.camera.recorder.fragment.edit.VideoEditRatioFragment;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.recorder.widget.view.VideoRecordListener;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.PublishManager;
import com.talriza.chat.data.uploadmanager.UploadDraftStore;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CacheDirs;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.ConfirmDialog;
import com.talriza.chat.utils.DeviceUtils;
import com.talriza.chat.utils.SystemUiUtils;

import app.base.page.BasePageActivity;
import app.base.page.PageViewConfig;
import app.clip.ThumbnailManager;
import app.clip.ClipSegment;
import app.dialog.TouchOutsideListener;
import app.editor.EditorViewModel;
import app.editor2.EditorPageValues;
import app.editor2.EffectChangeListener;
import app.editor2.EffectInfo;
import app.editor2.EffectManager2;
import app.editor2.ResetListener;
import app.music.MusicViewModel;
import app.permission.PermissionHelper;
import app.storage2.EffectReportUtil;
import app.storage2.JsonFileReader;
import app.storage2.PasterStorage;
import thumb.ThumbAdapter;
import app.ui.VideoEditTransitionFragment;
import app.util2.AndroidUtils;
import app.util2.ClickGuard;
import app.util2.ToastUtils2;
import app.video.clip.EditorPlayerViewModel;
import app.video.clip.MusicSelectViewModel;
import app.video.clip.RatioCanvasViewModel;
import app.video.clip.StickerViewModel;
import app.video.clip.VideoCoverLoader;
import app.view2.ItemSpacingDecoration;
import camera.edit.ProgressListener;
import camera.edit.TextEditorController;
import common.objectinfo.ObjectInfo;
import app.norvolin.ShareConfig;
import de.greenrobot.event.EventBus;
import edit.overlay.TextEditorOverlayController;
import edit.text.TextEditorFacade;
import effect.EffectItem;
import events.PanelEvent;
import executor.AppExecutors;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import login.LoginLauncher;
import permission.PermissionUtils2;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Editor activity: clip editing and music
 */
public class EditorActivity extends BasePageActivity implements EffectChangeListener, View.OnClickListener,
        VideoRecordListener {
    private static final String TAG = "EditorActivity";
    /**
     * Request codes that onActivityResult matches. The 2001 code also starts MusicListActivity and
     * 2003 starts PublishActivity, whose OK or 2001 result ends this activity with the same
     * result.
     */
    private static final int REQUEST_CODE_LOCAL_MUSIC_SELECT = 2001;
    private static final int REQUEST_CODE_DRAFT_THUMB = 2002;
    private static final int REQUEST_CODE_START_PUBLISH = 2003;
    /**
     * Bundle key for exitCleanFlag. onSaveInstanceState writes it only while the flag is non-null,
     * and onRestoreInstanceState reads it back, defaulting to true, only when the flag is still
     * null.
     */
    private static final String KEY_EXIT_CLEAN = "key_exit_clean";
    /**
     * come_from value for uploads. parseIntent then copies the chosen audio into both
     * recordMusicPath and musicFilePath, and applyBackgroundMusic also pushes a MediaEntity for it
     * into musicViewModel.
     */
    private static final String EXTRA_COME_FROM_UPLOAD = "upload_video_param";
    /**
     * come_from value that isRecorderSource tests. Recorder sessions over 60000 ms still
     * auto-preview in onPreparedState and never take the timeline-first path in
     * initEditorPipeline.
     */
    private static final String EXTRA_COME_FROM_RECORDER = "recorder";
    private static final String EXTRA_MUSIC_TITLE = "music_title";
    /**
     * Intent extra keys read once in parseIntent. They fill isFromMv, mvFromId, mvImageCount,
     * recordMusicPath and recordMusicOffset.
     */
    private static final String IN_CAMERA_IS_FROM_MV = "key_camera_is_from_mv";
    private static final String IN_CAMERA_FROM_MV = "key_camera_from_mv";
    private static final String IN_CAMERA_FROM_MV_IMAGE_COUNT = "key_camera_from_mv_image_count";
    private static final String IN_CAMERA_RECORD_MUSIC_PATH = "key_record_music_path";
    private static final String IN_CAMERA_RECORD_MUSIC_OFFSET = "key_record_music_offset";

    /**
     * Seven colour resources read only through getEffectColor. The array order differs from the
     * animation type numbers, so getEffectColor maps each type to an index explicitly.
     */
    private static final int[] effectColors = {com.talriza.chat.net.R.color.btn_effect_shake,
            com.talriza.chat.net.R.color.btn_effect_xsignal, com.talriza.chat.net.R.color.btn_effect_soul,
            com.talriza.chat.net.R.color.btn_effect_illusion, com.talriza.chat.net.R.color.btn_effect_blur,
            com.talriza.chat.net.R.color.btn_effect_green, com.talriza.chat.net.R.color.btn_effect_line};

    /**
     * Screen height minus the navigation bar, fixed in onCreate. layoutEditorView and
     * onKeyboardHeightChanged subtract the bottom panel height from it to get the player area.
     */
    private int availableHeight;
    private Handler mainHandler;
    /**
     * Path of a custom cover image, from the intent or written by saveCover. When non-empty,
     * buildUploadInfo marks the upload as not using the default cover; an EditCoverEvent clears
     * it.
     */
    private String coverCachePath;
    private String musicSelectedPath;
    /**
     * Created lazily by getPlayerLooper. The GL surface view in bindViews and editor.init in
     * createEditor are handed the same looper, so both work on one player thread.
     */
    private Looper playerLooper;
    private String musicId;
    /**
     * Built lazily by getTimeFormat and reused for every time label update, which runs on the main
     * thread.
     */
    private SimpleDateFormat formatter;
    private String musicTitle;
    private Disposable editorDisposable;
    private String musicFilePath;
    /**
     * musicStartTime and musicDuration come from the intent, the upload info or the music list
     * result. applyMusic and fillUploadMusicInfo read them.
     */
    private int musicStartTime;
    private int musicDuration;
    private String projectJsonPath;
    private String mvFromId;
    private boolean isFromMv;
    private int mvImageCount;
    private float playerAreaHeight;
    private float playerWidth;
    private int lastPanelHeight;
    /**
     * Clips the editor is created from. initEditorData fills them from one of several sources, and
     * for a new project it finishes the activity when no source yields clips.
     */
    private Clip[] clips;
    private String recordMusicPath;
    private GLSurfaceView glSurfaceView;
    private int recordMusicOffset;
    /**
     * Created in initPlayerCallbacks. It keeps the music title and music weight (0, 50 or 100),
     * which fillUploadMusicInfo reads back through getSavedMusicWeight.
     */
    private EffectManager2 mediaManager;
    private String systemEditorUri;
    /**
     * Assigned on an io thread in createEditor and read on the main thread afterwards. Most entry
     * points check it through isEditorNotReady, and releaseEditor nulls it.
     */
    private IEditor editor;
    private View backButton;
    private String colorFilterPath;
    private TextView musicButton;
    private TextView filterButton;
    private TextView effectButton;
    private TextView stickerButton;
    /**
     * Canvas output size from the RatioCanvasViewModel size LiveData. Until it arrives both stay
     * 0, calcFitSize returns null and layoutEditorView leaves the player unsized.
     */
    private int outputWidth;
    private TextView cropButton;
    private int outputHeight;
    private TextView textButton;
    /**
     * Whether the project is being exported in the background
     */
    private boolean isExporting;
    private TextView ratioButton;
    /**
     * Whether releasing the editor waits for the running export
     */
    private boolean pendingRelease;
    private TextView timeLabel;
    private View bottomPanel;
    private EditorPlayerViewModel editorViewModel;
    private View nextButton;
    private VideoCoverLoader exportViewModel;
    private ImageView playButton;
    private RatioCanvasViewModel clipViewModel;
    private View dashboardContainer;
    private MusicSelectViewModel musicViewModel;
    private ThumbRecyclerView thumbRecycler;
    private EditAnimationEffectPresenterV2 animationPresenter;
    private ThumbAdapter thumbAdapter;
    private SorptionLayout sorptionLayout;
    private TextEditorController panelController;
    private MvDashLineMaskView dashLineMaskView;
    /**
     * Volatile because it is assigned on the main thread in initEditorData and read on executor
     * and io threads in exportEditorBackground and saveDraft.
     */
    private volatile LannetroEditorConfig lannetroConfig;
    private ConstraintLayout rootLayout;
    private List<MusicQuery.MediaEntity> musicEntities;
    private ImageView playIcon;
    private AliyunVideoParam videoParam;
    private IEditorGuide guide;
    private AfUploadVideoInfo uploadInfo;
    private ViewStub guideViewStub;
    private View guideView;
    private ValueAnimator dashboardInAnimator;
    private View dragVideoIcon;
    private ValueAnimator dashboardOutAnimator;
    private TextView coverHintView;
    private EffectInfo currentTimeEffect;
    private String draftPath;
    private List<ClipSegment> clipInfos;
    private List<AnimationEffectInfo> animationEffects;
    private int screenWidth;
    /**
     * Temporary file list from the intent, possibly null. buildUploadInfo passes it on to the
     * upload info unchanged.
     */
    private ArrayList<String> tempFilePaths = null;
    private String comeFrom = "";
    /**
     * Gates setupEditor so its one-time wiring (progress thread, music, view models, animation
     * presenter) runs once per activity.
     */
    private boolean needInit = true;
    /**
     * Makes releaseResources run once, although both onPause (when finishing) and onDestroy call
     * it.
     */
    private boolean released = false;
    /**
     * Updated by refreshClips from the view model duration. reportStatistics falls back to
     * calcDraftDuration while it is still 0 or negative.
     */
    private long videoDuration = 0L;
    /**
     * Player scale left by the last panel-height animation. onKeyboardHeightChanged animates from
     * it, so consecutive panel changes chain smoothly.
     */
    private float lastScale = 1.0F;
    /**
     * Starts at -250. reportStatistics logs "upload" as the music only while it is still -250, no
     * music id exists and a music file path is set.
     */
    private int musicCategory = -250;
    /**
     * Volatile flags written from the editor callback thread and the main thread. Together with
     * the pendingTasks lock they decide whether backgroundRunnable runs at once or is queued.
     */
    private volatile boolean playerPrepared = false;
    private volatile boolean backgroundSizeReady = false;
    /**
     * Returned by isLogEnabled. initEditorPipeline clears it while a long video opens straight
     * into the timeline, and showEditorAfterInit sets it again.
     */
    private boolean pvEnabled = true;
    /**
     * Read once from preferences at construction. The ratio button drawable is swapped when it is
     * true, and the first ratio click sets it and stores it.
     */
    private boolean ratioNewClicked = AppPreferences.getInstance().isRatioNewClicked();
    private final EditorPageValues pageValues = new EditorPageValues();
    private final Point screenSize = new Point();
    /**
     * Set by animateDashboardIn and cleared by animateDashboardOut. isAnimationPlaying returns it,
     * and onPause uses that to pause the animation presenter.
     */
    private boolean dashboardShown = false;
    /**
     * Debounces onClick: 500 ms for the play button and 2000 ms for every other button.
     */
    private final ClickGuard clickGuard = new ClickGuard(getLifecycle());
    /**
     * Runnables waiting for the canvas size. Adding and draining both happen under a lock on this
     * list, so a task queued in onPlayPrepared cannot slip past the drain in
     * onBackgroundSizeReady.
     */
    private final CopyOnWriteArrayList<Runnable> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Set when the GL surface view reports its view listener ready, and passed to editor.init in
     * createEditor on the io thread.
     */
    private boolean viewFlag = false;
    /**
     * Three states. TRUE makes clearExitFlag schedule the record-edit cleanup once. null means
     * that has already happened or the value went into saved state. onRestoreInstanceState can
     * also restore FALSE.
     */
    protected Boolean exitCleanFlag = null;

    private final View.OnClickListener clickListener = view -> onBlankClick(view);
    private TouchOutsideListener dialogListener = EditorActivity::onDialogDismiss;
    private Runnable bgVolumeRestoreRunnable = this::restoreBgMusicVolume;
    private Runnable originVolumeRestoreRunnable = this::restoreOriginVolume;

    /**
     * Player callbacks from the editor, which may come from its player thread. Every UI change is
     * wrapped in runOnUiThread.
     */
    IEditorListener editorListener = new IEditorListener() {
        private void resetPlayState() {
            editorViewModel.setSnapEnabled(true);
            editorViewModel.setFilterEnabled(false);
            editorViewModel.setProgressPercent(1.0F);
            editorViewModel.reset();
        }

        private void onErrorState() {
            editorViewModel.setFilterEnabled(false);
            editorViewModel.setEraseMode(false);
            editorViewModel.reset();
        }

        // Runs once the player is prepared. It starts the preview, rebuilds the animation-effect
        // list from the clips and applies background music, in that order.
        private void onPreparedState() {
            // Sessions longer than 60000 ms that did not come from the recorder return here, so
            // preview, animation effects and background music are not started by this callback.
            if (editorViewModel.getDuration() > 60000L && !isRecorderSource()) {
                return;
            }
            editorViewModel.startPreview();
            loadAnimationEffects();
            applyBackgroundMusic();
        }

        private void onStartedState() {
            editorViewModel.setSnapEnabled(false);
            // Filtering is enabled only when playback is already running at the moment the start
            // callback is handled.
            editorViewModel.setFilterEnabled(editorViewModel.isPlaying());
            playIcon.setVisibility(View.INVISIBLE);
            editorViewModel.setEraseMode(true);
        }

        private void onSeekDoneState() {
            // The seek-completed state lives in SeekStateHelper (the view model has no such flag).
            SeekStateHelper.getInstance().onSeekCompleted();
        }

        @Override
        public void onPlayEnd(int state) {
            runOnUiThread(() -> resetPlayState());
            new StringBuilder().append("onEnd() called with: state = [").append(state)
                    .append("] while Lifecycle state ").append(getLifecycle().getCurrentState());
        }

        @Override
        public void onPlayPrepared() {
            // playerPrepared is written before the lock, so a later onBackgroundSizeReady can also
            // push the size to the editor directly.
            playerPrepared = true;
            runOnUiThread(() -> onPreparedState());
            // Under the same lock that onBackgroundSizeReady drains with: without a canvas size
            // the runnable is queued, otherwise it is posted to the main handler.
            synchronized (pendingTasks) {
                if (!backgroundSizeReady) {
                    pendingTasks.add(backgroundRunnable);
                } else {
                    mainHandler.post(backgroundRunnable);
                }
            }
        }

        @Override
        public void onPlayStart(int state) {
            runOnUiThread(() -> onStartedState());
            new StringBuilder().append("onPlayStart with state ").append(state).append(" while Lifecycle state ")
                    .append(getLifecycle().getCurrentState());
        }

        @Override
        public void onPlayError(int state) {
            runOnUiThread(() -> onErrorState());
        }

        public void onPlayProgress(long progress, long duration) {
        }

        @Override
        public void onPlayState(boolean isPlay) {
        }

        @Override
        public void onSeekCompleted() {
            runOnUiThread(() -> onSeekDoneState());
        }
    };

    private final Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run() {
            // Applies the canvas output size, then exactly one background: the config bitmap if
            // present, else its animated background, else background blur. Without an editor it
            // does nothing.
            if (editor != null) {
                editor.setBackgroundSize(outputWidth, outputHeight);
                if (lannetroConfig != null && lannetroConfig.getBackgroundBitmap() != null) {
                    editor.setBackgroundBitmap(lannetroConfig.getBackgroundBitmap());
                } else if (lannetroConfig != null && lannetroConfig.getAnimBackground() != null) {
                    editor.setAnimatedBackground(lannetroConfig.getAnimBackground());
                } else {
                    editor.enableBackgroundBlur(true);
                }
            }
        }
    };

    private final ResetListener resetListener = new ResetListener() {
        @Override
        public void onReset(int tag) {
            showEditorPanel();
        }
    };

    ProgressListener progressListener = new ProgressListener() {
        private void updateProgress(long progress) {
            // The time offset follows playback only after SeekStateHelper reports the last seek
            // complete, so progress reported while a seek is pending is ignored.
            if (SeekStateHelper.getInstance().isSeekCompleted()) {
                editorViewModel.setTimeOffset(progress);
            }
        }

        @Override
        public void onProgressUpdate(int state, long progress) {
            // Progress ticks that arrive while the activity is finishing are dropped before any UI
            // work is posted.
            if (isFinishing()) {
                return;
            }
            runOnUiThread(() -> updateProgress(progress));
        }
    };

    @Override
    public int getPageId() {
        // Fixed page id returned to the page framework and to the PageViewConfig built in
        // getPageReporter.
        return 5;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 106 comes from requestPermission for music access. Code 1002 either
        // finishes the activity when denied or runs initComponents again when granted.
        if (requestCode == 106) {
            if (PermissionUtils2.isGranted(grantResults) && editorViewModel != null) {
                musicViewModel.setSelectingMode(PermissionUtils2.getPermissionState(this));
            } else if (!shouldShowRequestPermissionRationale(permissions.length > 0 ? permissions[0] : "")
                    && editorViewModel != null) {
                // This branch is reached only when the rationale will not be shown for the first
                // permission (or the list is empty), and it marks music selection cancelled.
                musicViewModel.markCancelled();
            }
        } else if (requestCode == 1002) {
            if (!PermissionUtils2.isGranted(grantResults)) {
                Log.e(TAG, "please open storage permission first!!");
                finish();
            } else {
                initComponents();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Registering before super.onCreate lets EventBus deliver PanelEvent and EditCoverEvent
        // from the start. The window feature and flags are set before setContentView, which
        // requestWindowFeature requires.
        EventBus.getDefault().register(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(bundle);
        SystemUiUtils.setup(this);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenSize.set(point.x, point.y);
        screenWidth = point.x;
        // Example: a 1080x2340 display with a 126 px navigation bar gives availableHeight 2214.
        availableHeight = point.y - AndroidUtils.getNavigationBarHeight(this);
        setContentView(2131558499);

        // Order matters. parseIntent fills comeFrom and the music fields that bindViews and the
        // later steps read. initViewModels needs the views from bindViews, and initComponents
        // needs the view models.
        parseIntent();
        bindViews();
        initViewModels();
        initComponents();

        // Only a fresh launch arms the exit cleanup and starts loading the editor cache. A
        // recreated activity takes the flag from the saved bundle instead.
        if (bundle == null) {
            exitCleanFlag = Boolean.TRUE;
            VideoEditorCache.getInstance().loadAsync();
        }
    }

    private void parseIntent() {
        // Later blocks override earlier ones. For example, an explicit "mucenter_verticalsic_path"
        // extra replaces any musicFilePath, title, start time and duration taken from uploadInfo
        // for media_crop, upload or draftvideo.
        Intent intent = getIntent();
        if (intent.getStringExtra("project_json_path") != null) {
            projectJsonPath = intent.getStringExtra("project_json_path");
        }
        if (intent.getStringExtra("project_cache_path") != null) {
            draftPath = intent.getStringExtra("project_cache_path");
        }
        if (intent.getSerializableExtra("video_param") != null) {
            videoParam = (AliyunVideoParam) intent.getSerializableExtra("video_param");
        }

        if (intent.getStringExtra("cover_cache_path") != null) {
            coverCachePath = intent.getStringExtra("cover_cache_path");
        }

        isFromMv = intent.getBooleanExtra(IN_CAMERA_IS_FROM_MV, false);
        mvFromId = intent.getStringExtra(IN_CAMERA_FROM_MV);
        mvImageCount = intent.getIntExtra(IN_CAMERA_FROM_MV_IMAGE_COUNT, 0);

        if (intent.getSerializableExtra("upload_video_param") != null) {
            uploadInfo = (AfUploadVideoInfo) intent.getSerializableExtra("upload_video_param");
        }
        comeFrom = intent.getStringExtra("come_from");
        if (comeFrom == null) {
            comeFrom = "";
        }

        // A title from uploadInfo is taken first. The come_from blocks below may replace it,
        // except for a title equal to one fixed string resource.
        if (uploadInfo != null && !TextUtils.isEmpty(uploadInfo.music_title)) {
            musicTitle = uploadInfo.music_title;
        }
        if (intent.hasExtra(IN_CAMERA_RECORD_MUSIC_PATH)) {
            recordMusicPath = intent.getStringExtra(IN_CAMERA_RECORD_MUSIC_PATH);
        }
        if (intent.hasExtra(IN_CAMERA_RECORD_MUSIC_OFFSET)) {
            recordMusicOffset = intent.getIntExtra(IN_CAMERA_RECORD_MUSIC_OFFSET, 0);
        }

        // For media_crop, music is taken from uploadInfo only when a chosen audio path exists.
        if (comeFrom.equals("media_crop")) {
            if (uploadInfo != null && !TextUtils.isEmpty(uploadInfo.choose_audio)) {
                this.musicFilePath = uploadInfo.choose_audio;
                this.musicStartTime = uploadInfo.m_start_time;
                this.musicDuration = uploadInfo.m_music_time;
                if (!TextUtils.isEmpty(uploadInfo.music_title) && !uploadInfo.music_title.equals(getString(2131887238))) {
                    this.musicTitle = uploadInfo.music_title;
                }
            }
        }

        // For uploads the audio also becomes recordMusicPath, so applyBackgroundMusic later
        // applies it through setBackgroundMusic at recordMusicOffset.
        if (comeFrom.equals(EXTRA_COME_FROM_UPLOAD)) {
            if (uploadInfo != null && !TextUtils.isEmpty(uploadInfo.choose_audio)) {
                this.recordMusicPath = this.musicFilePath = uploadInfo.choose_audio;
                this.musicStartTime = uploadInfo.m_start_time;
                this.musicDuration = uploadInfo.m_music_time;
                if (!TextUtils.isEmpty(uploadInfo.music_title)
                        && !uploadInfo.music_title.equals(getString(2131887238))) {
                    this.musicTitle = uploadInfo.music_title;
                }
            }
        }
        // For drafts, start time, duration and title come from uploadInfo even without an audio
        // path; prepareEditorLayout later replaces musicFilePath from the draft store.
        if (comeFrom.equals("draftvideo")) {
            if (uploadInfo != null && !TextUtils.isEmpty(uploadInfo.choose_audio)) {
                this.musicFilePath = uploadInfo.choose_audio;
            }
            if (uploadInfo != null) {
                musicStartTime = uploadInfo.m_start_time;
                musicDuration = uploadInfo.m_music_time;
                if (!TextUtils.isEmpty(uploadInfo.music_title)) {
                    musicTitle = uploadInfo.music_title;
                }
            }
        }

        // Music from the music center wins over every value above. A missing title extra leaves
        // musicTitle null.
        if (intent.getStringExtra("mucenter_verticalsic_path") != null) {
            musicFilePath = intent.getStringExtra("mucenter_verticalsic_path");
            musicTitle = intent.getStringExtra(EXTRA_MUSIC_TITLE);
            musicStartTime = intent.getIntExtra("music_start_time", 0);
            musicDuration = intent.getIntExtra("music_total_time", 0);
        }

        // The music id is taken from uploadInfo whatever the come_from value.
        if (uploadInfo != null && !TextUtils.isEmpty(uploadInfo.music_id)) {
            musicId = uploadInfo.music_id;
        }

        if (intent.hasExtra("key_system_editor_uri")) {
            systemEditorUri = intent.getStringExtra("key_system_editor_uri");
        }

        // Stays null when the extra is absent; buildUploadInfo copies whatever is here.
        tempFilePaths = intent.getStringArrayListExtra("temp_file_list");
    }

    private void bindViews() {
        // Resource ids are used directly. Drafts hide the back button, so leaving goes through
        // onBackPressed and the leave dialog.
        backButton = findViewById(2131362030);
        if (TextUtils.equals(comeFrom, "draftvideo")) {
            backButton.setVisibility(View.GONE);
        }
        nextButton = findViewById(2131364458);
        bottomPanel = findViewById(2131364450);
        cropButton = findViewById(2131364454);
        musicButton = findViewById(2131364457);
        effectButton = findViewById(2131364455);
        textButton = findViewById(2131364464);
        filterButton = findViewById(2131364456);
        ratioButton = findViewById(2131364463);
        if (ratioNewClicked) {
            ratioButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131232206, 0, 0);
        }
        stickerButton = findViewById(2131364452);
        glSurfaceView = findViewById(2131363614);
        // Only the double-surface subclass gets the shared player looper and the ready callback
        // that sets viewFlag. A plain GLSurfaceView leaves viewFlag false for editor.init.
        if (glSurfaceView instanceof LannetroFilterDoubleGLSurfaceView) {
            ((LannetroFilterDoubleGLSurfaceView) glSurfaceView).setLooper(getPlayerLooper());
            ((LannetroFilterDoubleGLSurfaceView) glSurfaceView).setViewListenerUI(() -> onViewListenerReady());
        }
        playButton = findViewById(2131362477);
        dashboardContainer = findViewById(2131362459);
        thumbRecycler = findViewById(2131362478);
        sorptionLayout = findViewById(2131362485);
        dragVideoIcon = findViewById(2131362481);
        rootLayout = findViewById(2131362480);
        playIcon = findViewById(2131362476);
        timeLabel = findViewById(2131364465);
        guideViewStub = findViewById(2131362460);
        coverHintView = findViewById(2131362479);
    }

    private void applyBackgroundMusic() {
        // Called from onPreparedState on the main thread. It needs an editor, and it sets the
        // video volume to full before any stored volumes are applied.
        if (editor == null) {
            return;
        }
        // The value is on a 0 to 100 scale and divided by 100, so the editor gets 1.0.
        float vol = 100;
        editor.setVolume(vol / 100.0f);
        // Recorded or uploaded music is applied first. A background track stored in
        // lannetroConfig, handled next, replaces it in the editor.
        if (recordMusicPath != null) {
            setBackgroundMusic(recordMusicPath, recordMusicOffset);
            if (uploadInfo != null && comeFrom.equals(EXTRA_COME_FROM_UPLOAD)) {
                MusicQuery.MediaEntity entity = new MusicQuery.MediaEntity();
                entity.path = musicFilePath;
                entity.duration = uploadInfo.m_music_time;
                musicViewModel.selectMedia(entity);
            }
        }

        // For a saved project config, the stored background track, its start time and the stored
        // volumes are restored.
        if (lannetroConfig != null) {
            if (!TextUtils.isEmpty(lannetroConfig.getBgMusicFile())) {
                editor.setBGMusic(lannetroConfig.getBgMusicFile(), lannetroConfig.getBgMusicStartTime(), lannetroConfig.getBgMusicId());
                editor.startMusicPlayer();
                if (lannetroConfig.getBgMusicVolume() >= 0) {
                    // The stored volumes are reapplied 200 ms later by runnables posted to the GL
                    // view, and releaseResources removes them. A negative stored volume means none
                    // is set, so nothing is posted.
                    glSurfaceView.postDelayed(bgVolumeRestoreRunnable, 200);
                }

                if (lannetroConfig.getOriginVolume() >= 0) {
                    glSurfaceView.postDelayed(originVolumeRestoreRunnable, 200);
                }

                // The music panel is told about the restored track. musicFilePath, musicStartTime
                // and uploadInfo are synced so drafts and publishing carry the same music.
                MusicQuery.MediaEntity entity = new MusicQuery.MediaEntity();
                entity.path = lannetroConfig.getBgMusicFile();
                entity.music_id = lannetroConfig.getBgMusicId();
                SelectMusicInfo info = new SelectMusicInfo();
                musicViewModel.selectMedia(entity);
                info.mediaEntity = entity;
                info.startPos = lannetroConfig.getBgMusicStartTime();
                if (lannetroConfig.getOriginVolume() >= 0) {
                    info.originalVol = lannetroConfig.getOriginVolume();
                }
                if (lannetroConfig.getBgMusicVolume() >= 0) {
                    info.bgmVol = lannetroConfig.getBgMusicVolume();
                }
                musicViewModel.setMusicInfo(info);
                musicFilePath = lannetroConfig.getBgMusicFile();
                // The config start time is cast to int, dropping any fractional part.
                musicStartTime = (int) lannetroConfig.getBgMusicStartTime();
                if (uploadInfo != null) {
                    uploadInfo.music_id = lannetroConfig.getBgMusicId();
                    uploadInfo.choose_audio = lannetroConfig.getBgMusicFile();
                }
            }
            // Without a background track but with a stored original volume, only the volumes go to
            // the music panel, and the original volume is applied after 50 ms.
            if (lannetroConfig.getOriginVolume() >= 0 && TextUtils.isEmpty(lannetroConfig.getBgMusicFile())) {
                SelectMusicInfo info = new SelectMusicInfo();
                final float originVol = lannetroConfig.getOriginVolume();
                final float bgVol = lannetroConfig.getBgMusicVolume();
                info.originalVol = originVol;
                info.bgmVol = bgVol;

                glSurfaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (editor != null) {
                            editor.setVolume(originVol);
                        }
                    }
                }, 50);
                musicViewModel.setMusicInfo(info);
            }
        }
    }

    private void bindListeners() {
        // Buttons go to onClick, which debounces them. Clicks on blank areas, the player, the
        // panel and thumbnails go to clickListener, which clears the text selection.
        backButton.setOnClickListener(view -> onBackClick(view));
        nextButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        ratioButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        glSurfaceView.setOnClickListener(clickListener);
        sorptionLayout.setOnClickListener(clickListener);
        rootLayout.setOnClickListener(clickListener);
        bottomPanel.setOnClickListener(clickListener);
        thumbAdapter.setOnItemClickListener(clickListener);
        bindScrollListener();
    }

    @Override
    protected void logPageView() {
        // Adds the MV id from uploadInfo and the MV source to the page-view log.
        PvLogParams vmParam = new PvLogParams();
        vmParam.mvId = uploadInfo == null ? null : uploadInfo.mvId;
        vmParam.mvFrom = mvFromId;
        super.pvLog(vmParam);
    }

    private void initViewModels() {
        // The Handler is bound to the main looper because onCreate runs on it; backgroundRunnable
        // and queued tasks are posted here.
        mainHandler = new Handler();
        thumbRecycler.setLayoutManager(new ThumbLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        clipInfos = new ArrayList<>();
        thumbAdapter = new ThumbAdapter(this, clipInfos, thumbRecycler);
        thumbRecycler.setAdapter(thumbAdapter);
        thumbRecycler.addItemDecoration(new ItemSpacingDecoration(screenWidth));
        thumbRecycler.setNestedScrollingEnabled(false);
        thumbRecycler.setFlingFactor(3);

        // All view models come from ViewModelProvider scoped to this activity, so the fragments
        // added later can obtain the same instances.
        StickerViewModel stickerViewModel = new ViewModelProvider(this).get(StickerViewModel.class);
        editorViewModel = new ViewModelProvider(this).get(EditorPlayerViewModel.class);
        musicViewModel = new ViewModelProvider(this).get(MusicSelectViewModel.class);
        exportViewModel = new ViewModelProvider(this).get(VideoCoverLoader.class);

        // One EditorViewModel instance is given to both the player and cover view models, so both
        // act on the same engine state.
        EditorViewModel sharedEngine = new EditorViewModel();
        editorViewModel.setEngine(sharedEngine);
        exportViewModel.setEngine(sharedEngine);

        MusicViewModel musicDataViewModel = new ViewModelProvider(this).get(MusicViewModel.class);
        clipViewModel = new ViewModelProvider(this).get(RatioCanvasViewModel.class);
        panelController = new TextEditorOverlayController(rootLayout, sorptionLayout, editorViewModel,
                stickerViewModel, musicDataViewModel);
        // The canvas size LiveData drives onBackgroundSizeReady, which sizes the player and
        // releases queued background work.
        clipViewModel.getVideoSizeLive().observe(this, sizes -> onBackgroundSizeReady(sizes));
        editorViewModel.getPanelHeight().observe(this, height -> onKeyboardHeightChanged(height));
        editorViewModel.getTransitionLive().observe(this, playing -> onPlayStatusChanged(playing));
        editorViewModel.getLoopLive().observe(this, active -> toggleEditorPanel(active));
        editorViewModel.getVolumeLive().observe(this, progress -> onProgressChanged(progress));
        editorViewModel.getAnimationEffectsLive().observe(this, animationEffectInfoList -> setAnimationEffects(animationEffectInfoList));
        editorViewModel.getReadyLive().observe(this, show -> showRatioPanel(show));
        editorViewModel.getPlayingFlagLive().observe(this, show -> showTransitionPanel(show));
        editorViewModel.getSeekingLive().observe(this, favorite -> onFavoriteChanged(favorite));
        editorViewModel.getEditModeLive().observe(this, reset -> onTrackChanged(reset));
        editorViewModel.getDurationLive().observe(this, position -> onPositionChanged(position));
        editorViewModel.getSelectedLive().observe(this, changed -> onClipsChanged(changed));
        editorViewModel.getFilterLive().observe(this, end -> onPlayEndChanged(end));
        editorViewModel.getStatusLive().observe(this, info -> handleTransitionLog(info));
        editorViewModel.getOpacityLive().observe(this, this::onSeek);
        editorViewModel.getRatioLive().observe(this, type -> showConfirmDialog(type));
        editorViewModel.getClipListLive().observe(this, infos -> setClipEditInfos(infos));

        clipViewModel.getCanvasLive().observe(this, bean -> onCanvasChanged(bean));
        clipViewModel.getSizesLive().observe(this, waveform -> onWaveformReady(waveform));
        clipViewModel.getScaleLiveFloat().observe(this, scale -> onOutputScaleChanged(scale));
        clipViewModel.getStaticItemLive().observe(this, info -> handleCanvasChange(info));
        // Lets the sorption layout drag the GL view and report moves to the canvas model.
        sorptionLayout.setDragTargetView(glSurfaceView, clipViewModel);

        musicViewModel.getCoverPathLive().observe(this, permission -> openPermissionSettings(permission));
        musicViewModel.getFilePathLive().observe(this, permission -> requestPermission(permission));
        // The music panel starts from the current permission state; onRequestPermissionsResult and
        // onActivityResult refresh it.
        musicViewModel.setSelectingMode(PermissionUtils2.getPermissionState(this));
        musicViewModel.getMusicInfoLive().observe(this, info -> onMusicSelected(info));
        musicViewModel.getLoadedLive().observe(this, result -> openMusicList(result));
        // initGuide must follow the view-model setup because it hands the guide to
        // editorViewModel. initGuideOverlay then shows either the first-run overlay or the slide
        // guide.
        initGuide();
        initGuideOverlay();
    }

    private void onClipsChanged(boolean changed) {
        // Rebuilds the thumbnail segments from the view model's current clips.
        refreshClips(editorViewModel.getClips());
        thumbAdapter.refresh();
    }

    private void initComponents() {
        // Called from onCreate and again when request 1002 is granted. Clips load first, the
        // effect manager comes next, then listeners, and the editor pipeline is last because
        // createEditor reads the clips.
        initEditorData();
        initPlayerCallbacks();
        bindListeners();
        initEditorPipeline();
    }

    /**
     * A reset notification is ignored. Otherwise clips go to the canvas model, which then
     * recomputes its output size (measuring the clips the first time).
     */
    private void onTrackChanged(boolean reset) {
        // A reset notification does nothing here.
        if (reset) {
            return;
        }
        clipViewModel.setClips(editorViewModel.getClips());
        clipViewModel.refreshVideoSize();
        refreshClips(editorViewModel.getClips());
        // With drafts enabled, a cover frame is extracted to coverCachePath after each clip
        // change.
        if (AppPreferences.getInstance().isDraftEnabled()) {
            exportViewModel.submitCoverExtraction(coverCachePath);
        }
    }

    private void onOutputScaleChanged(Float scale) {
    }

    @SuppressLint("CheckResult")
    private void reportStatistics() {
        // Drafts are not reported on opening.
        if (TextUtils.equals(comeFrom, "draftvideo")) {
            return;
        }

        // With uploadInfo, log parameters are added to its mCameraEffect list, then an effect
        // parameter string is built on an io thread and event 100077 is logged with the duration
        // and tag.
        if (uploadInfo != null) {
            final String musicId = uploadInfo.music_id;
            final long videoDuration = this.videoDuration / 1L;
            final String musicTag = uploadInfo.tag;
            // Any MV source is logged as "1" when it is "from_popular" and "0" otherwise.
            if (!TextUtils.isEmpty(mvFromId)) {
                addLogParam(TextUtils.equals(mvFromId, "from_popular") ? "1" : "0", LogVideoParams.T_SOURCE_POPULAR.getDesc(), true);
            }

            if (!TextUtils.isEmpty(uploadInfo.logT_modeId)) {
                addLogParam(uploadInfo.logT_modeId, LogVideoParams.T_MODE_ID.getDesc(), false);
            }

            addLogParam("" + logComeFrom().getId(), LogVideoParams.T_VIDEO_SOURCE.getDesc(), false);

            if (mvImageCount > 0) {
                addLogParam("" + mvImageCount, LogVideoParams.T_MV_PICTURE_QTY.getDesc(), false);
            }

            // The music id and category are logged only when no music entry exists yet, so a value
            // set elsewhere is kept.
            if (!TextUtils.isEmpty(musicId) && !hasCameraEffectType(LogVideoParams.T_MUSIC.getDesc())) {
                addLogParam(musicId, LogVideoParams.T_MUSIC.getDesc(), false);
                addLogParam("" + musicCategory, LogVideoParams.T_MUSIC_TAG.getDesc(), false);
            }

            // Music without an id whose category was never set is logged as "upload".
            if (TextUtils.isEmpty(musicId) && -250 == musicCategory && !TextUtils.isEmpty(musicFilePath)) {
                addLogParam("upload", LogVideoParams.T_MUSIC.getDesc(), false);
            }

            reportDuetModel();

            // When no duration is known yet, the view model duration (through calcDraftDuration)
            // is used.
            final long finalVideoDuration = videoDuration <= 0 ? calcDraftDuration() : videoDuration;
            // buildPublishParam runs on Schedulers.io because subscribeOn moves the whole chain.
            // Errors reach onReportError, which does nothing with them.
            Observable.just(1).map(this::buildPublishParam)
                    .subscribeOn(Schedulers.io())
                    .subscribe(it -> reportPublish(finalVideoDuration, musicTag, it), EditorActivity::onReportError);
        } else {
            // Without upload info, the same event is logged with a zero duration and no
            // parameters.
            StatisticsManager.logEvent(100077, getPathID(), 0L, null, null, null);
        }
    }

    private static void onReportError(Throwable t) throws Throwable {
    }

    /**
     * Builds the encoded effect parameters from uploadInfo and the MV image count; the Integer is
     * only the item emitted by Observable.just.
     */
    private String buildPublishParam(Integer integer) throws Throwable {
        return EffectReportUtil.buildAllEffectParams(uploadInfo, null, null, null, mvImageCount, false, null, 1);
    }

    /**
     * Logs event 100077 with the given duration, parameter string and tag.
     */
    private void reportPublish(long videoDuration, String tag, String params) throws Throwable {
        StatisticsManager.logEvent(100077, getPathID(), videoDuration, params, tag, null);
    }

    private void reportDuetModel() {
        // Logs duet model "3" only when no duet model type is recorded yet.
        boolean exist = false;
        if (uploadInfo != null && uploadInfo.mCameraEffect != null) {
            for (CameraEffectTypeId info : uploadInfo.mCameraEffect) {
                if (TextUtils.equals(info.item_type, LogVideoParams.T_DUET_MODEL_TYPE.getDesc())) {
                    exist = true;
                    break;
                }
            }
        }
        if (!exist) {
            addLogParam("3", LogVideoParams.T_DUET_MODEL_TYPE.getDesc(), false);
        }
    }

    private void handleTransitionLog(ObjectInfo info) {
        if (info == null) {
            return;
        }
        // Only position 12 is logged, replacing any previous transition value because append is
        // false.
        if (info.position == 12) {
            addCameraEffect(info.vid, LogVideoParams.P_TRANSITION.getDesc(), false, false);
        }
    }

    private void handleCanvasChange(ObjectInfo info) {
        if (info == null) {
            return;
        }
        // Position 1 logs the ratio. Positions 2 and 3 first remove both canvas entries, so only
        // the latest colour or pattern remains.
        switch (info.position) {
            case 1:
                addLogParam(info.vid, LogVideoParams.P_RATIO.getDesc(), false);
                break;
            case 2:
                removeCameraEffect(LogVideoParams.P_CANVAS_PATTERN.getDesc());
                removeCameraEffect(LogVideoParams.P_CANVAS_COLOR.getDesc());
                addLogParam(info.vid, LogVideoParams.P_CANVAS_COLOR.getDesc(), false);
                break;
            case 3:
                removeCameraEffect(LogVideoParams.P_CANVAS_PATTERN.getDesc());
                removeCameraEffect(LogVideoParams.P_CANVAS_COLOR.getDesc());
                addLogParam(info.vid, LogVideoParams.P_CANVAS_PATTERN.getDesc(), false);
                break;
            default:
                break;
        }
    }

    private void onBackgroundSizeReady(Integer[] sizes) {
        // sizes[0] is the width and sizes[1] the height.
        outputWidth = sizes[0];
        outputHeight = sizes[1];
        // Posted to the bottom panel so layoutEditorView runs after the panel has a measured
        // height.
        bottomPanel.post(() -> layoutEditorView());
        // If the player is already prepared, the editor gets the new size directly; later changes
        // reach it only this way.
        if (playerPrepared && editor != null) {
            editor.setBackgroundSize(outputWidth, outputHeight);
        }
        // Marks the size ready and posts every queued task under the list lock, so onPlayPrepared
        // either queues before the drain or posts directly after it.
        synchronized (pendingTasks) {
            backgroundSizeReady = true;
            for (Runnable task : pendingTasks) {
                mainHandler.post(task);
            }
            pendingTasks.clear();
        }
    }

    private void handleTimeEffectEvent(EffectInfo info) {
        // Handles time effects from the effect panel. none clears the effect, rate places a 2000
        // ms speed window, and invert re-enables reverse in the animation presenter.
        if (isEditorNotReady()) {
            return;
        }
        // A missing type is logged and ignored.
        if (info.timeEffectType == null) {
            LogUtils.debug(TAG, "handleTimeEffectEvent timeEffectType is null");
            return;
        }

        // invert is not applied while animation effects exist
        if (info.timeEffectType == TimeEffectType.TIME_EFFECT_TYPE_INVERT && animationPresenter.hasEffects()) {
            return;
        }

        // Reverse is turned off for every type that gets past the checks; only the invert branch
        // turns it back on.
        setAnimationEffectEnabled(false);

        // Pausing and playing again restarts playback after the effect is cleared.
        if (info.timeEffectType == TimeEffectType.TIME_EFFECT_TYPE_NONE) {
            currentTimeEffect = null;
            editorViewModel.pause();
            editorViewModel.play();
        } else if (info.timeEffectType == TimeEffectType.TIME_EFFECT_TYPE_RATE) {
            // Example: a 10000 ms stream at position 3000 gives startScale 0.3 and alpha 0.2.
            editorViewModel.pause();
            // The speed effect covers a fixed 2000 ms window starting at the current stream
            // position, stored as fractions of the stream. With a 10000 ms stream at 3000 ms,
            // startScale is 0.3 and alpha (the window) is 0.2.
            int startMs = (int) editor.getCurrentStreamPosition();
            float duration = editor.getStreamDuration();
            float startF = startMs * 1.0f / duration;
            info.startScale = startF;
            info.alpha = 2000.0f / duration;
            // If the new start falls inside the current window, the old start is kept and playback
            // seeks there. For an existing window 0.3 to 0.5 and a new start 0.4, startScale stays
            // 0.3 and the seek goes to 3000 ms.
            if (currentTimeEffect != null) {
                float currentStart = currentTimeEffect.startScale;
                if (startF > currentStart && startF < currentTimeEffect.alpha + currentStart) {
                    info.startScale = currentStart;
                    startMs = (int) (currentStart * duration);
                    editorViewModel.seekTo(startMs, 0);
                }
            }
            LogUtils.debug(TAG, "effectInfo start " + startMs + ",  duration " + info.alpha);
            LogUtils.debug(TAG, "effectInfo startPercent " + info.startScale + ",  durationPercent " + info.alpha);
            // The window must end inside the stream. For a 10000 ms stream, a start of 0.9 is
            // clamped to 0.8 and playback seeks to 8000 ms.
            final float maxRate = 1.0f - info.alpha;
            if (info.startScale > maxRate) {
                info.startScale = maxRate;
                editorViewModel.seekTo((int) (duration * maxRate), 0);
            }

            currentTimeEffect = info;
            applySpeed();
            editorViewModel.play();
        } else if (info.timeEffectType == TimeEffectType.TIME_EFFECT_TYPE_INVERT) {
            currentTimeEffect = null;
            setAnimationEffectEnabled(true);
            editorViewModel.pause();
            Log.e(TAG, "Duration is " + editor.getDuration() + ", mVideoDuringTime " + videoDuration);
        }
        // Type 5 is set before the effect is posted on EventBus for other subscribers.
        info.effectType = 5;
        EventBus.getDefault().post(info);
    }

    private void applySpeed() {
        if (isEditorNotReady()) {
            return;
        }
        // Only a rate effect is kept in currentTimeEffect, so none and invert apply no speed here.
        if (currentTimeEffect != null) {
            editor.setSpeed(currentTimeEffect.timeParam);
        }
    }

    private synchronized Looper getPlayerLooper() {
        // Synchronized because bindViews calls it on the main thread and createEditor on an io
        // thread; the lock ensures only one HandlerThread is started.
        if (playerLooper != null) {
            return playerLooper;
        }
        // The thread is started before getLooper, which blocks until the looper exists.
        final HandlerThread playerHandlerThread = new HandlerThread("lannetro-editor-player");
        playerHandlerThread.start();
        playerLooper = playerHandlerThread.getLooper();
        return playerLooper;
    }

    public void onTimeEffectChangePosition(float position) {
        // Moves the speed window when the user drags it; position is a fraction of the stream.
        if (isEditorNotReady()) {
            return;
        }
        Log.e(TAG, ".............. onTimeEffectChangePosition " + position);
        // Same clamp as in handleTimeEffectEvent. For an 8000 ms stream maxRate is 0.75, so
        // position 0.9 becomes 0.75 and playback seeks to 6000 ms.
        final float maxRate = 1.0f - 2000.0f / editor.getStreamDuration();
        if (position > maxRate) {
            position = maxRate;
        }
        int startTime = (int) (editor.getStreamDuration() * position);
        // The window moves only when a rate effect exists, but seek and play happen either way.
        if (currentTimeEffect != null) {
            currentTimeEffect.startScale = position;
        }
        applySpeed();
        editorViewModel.seekTo(startTime, 0);
        editorViewModel.play();
    }

    private boolean isDraftLongEnough() {
        // Non-draft sessions always pass.
        if (!TextUtils.equals("draftvideo", comeFrom)) {
            return true;
        }
        long duration = editorViewModel.getTotalDuration();
        // Drafts pass only at 61000 ms or more; for example 60500 ms fails and 61000 ms passes.
        return duration >= 1000 * 61;
    }

    private PageViewConfig pageViewConfig;

    private PageViewConfig getPageReporter() {
        // Built once and delegating to the activity, so pvEnable reflects pvEnabled at each call
        // rather than when it was created.
        if (pageViewConfig == null) {
            pageViewConfig = new PageViewConfig() {
                @Override
                public String getClsName() {
                    return EditorActivity.this.getClsName();
                }

                @Override
                public int getPageId() {
                    return EditorActivity.this.getPageId();
                }

                @Override
                public boolean pvEnable() {
                    return isLogEnabled();
                }
            };
        }
        return pageViewConfig;
    }

    /**
     * Load the edited project
     */
    private void initEditorData() {
        // Either builds clips for a new project or restores a saved one from projectJsonPath, then
        // feeds them to the player and canvas models.
        if (getIntent() == null) {
            return;
        }
        // Without a project file, clips come from the first available source: a system editor URI,
        // a media info list, or a clip list.
        if (TextUtils.isEmpty(projectJsonPath)) {
            // loadClipFromPath may already have called finish; the null check below also returns
            // early.
            if (!TextUtils.isEmpty(systemEditorUri)) {
                loadClipFromPath(systemEditorUri);
                if (clips == null) {
                    finish();
                    return;
                }
            } else if (getIntent().hasExtra("KEY_MEDIA_INFO_LIST")) {
                ArrayList<MediaInfo> videoList = (ArrayList<MediaInfo>) getIntent()
                        .getSerializableExtra("KEY_MEDIA_INFO_LIST");
                if (videoList != null) {
                    buildClipsFromMedia(videoList);
                }
            } else if (getIntent().hasExtra("key_clip_list")) {
                Serializable clipExtra = getIntent().getSerializableExtra("key_clip_list");
                // The clip list extra can arrive as Clip[] or as a plain Object[]. In the latter
                // case, entries that are not Clip stay null.
                if (clipExtra instanceof Clip[]) {
                    clips = (Clip[]) clipExtra;
                } else if (clipExtra instanceof Object[]) {
                    Object[] clipList = (Object[]) clipExtra;
                    clips = new Clip[clipList.length];
                    for (int i = 0; i < clipList.length; i++) {
                        Object item = clipList[i];
                        if (item instanceof Clip) {
                            clips[i] = (Clip) item;
                        }
                    }
                }
                if (clips == null) {
                    finish();
                    return;
                }
            }

            // Also covers a media info list extra that was null, or no source extra at all.
            if (clips == null) {
                finish();
                return;
            }

            // The config is built from the clips before a fresh JSON path is created.
            // exportProjectJson writes it only when both exist.
            lannetroConfig = new LannetroEditorConfig(null, clips);

            projectJsonPath = CacheDirs.newProjectJsonPath();

            // Writing the initial project JSON runs on the default executor so file I/O stays off
            // the main thread.
            AppExecutors.getInstance().getDefaultExecutor().submit(() -> {
                exportProjectJson();
            });
        } else {
            // A saved project is read from its JSON. If reading fails or it has no clips, clips
            // keeps its previous value.
            lannetroConfig = JsonFileReader.readJson(projectJsonPath, LannetroEditorConfig.class);

            if (lannetroConfig != null && lannetroConfig.getClips() != null) {
                clips = new Clip[lannetroConfig.getClips().size()];
                for (int i = 0; i < clips.length; i++) {
                    clips[i] = (Clip) lannetroConfig.getClips().get(i);
                }
            }

            // Restores text and sticker overlays cached for this project path.
            restoreTextEditors();
        }
        // The player view model takes the clips first, and the canvas model then reads them back
        // from it.
        editorViewModel.setClips(clips, true, true);
        clipViewModel.setClips(editorViewModel.getClips());
        initClipSegments(editorViewModel.getClips());
        // Starts the time label at 0 against the rounded total, for example "00:00/00:13".
        updateTimeLabel(0.0F);
    }

    private void initClipSegments(Clip[] videoClips) {
        // Counts clip kinds for logging while building one segment per clip. Images and videos
        // with video source 1 count as MV items, and videos with video type 1 are not counted.
        if (videoClips == null) {
            return;
        }
        int pictureNum = 0;
        int videoNum = 0;
        int mvPictureNum = 0;
        int mvVideoNum = 0;
        for (int i = 0; i < videoClips.length; i++) {
            ClipSegment segment = ClipSegment.create(videoClips[i], i);
            // Clips without a MIME type get a segment but are not counted.
            if (videoClips[i].mimeType() != null) {
                if (videoClips[i].mimeType().startsWith("image")) {
                    if (videoClips[i].getVideoSource() == 1) {
                        mvPictureNum++;
                    } else {
                        pictureNum++;
                    }
                } else if (videoClips[i].mimeType().startsWith("video") && videoClips[i].getVideoType() != 1) {
                    // Example: two images from source 0 and one video from source 1 log picture
                    // count "2" and MV video count "1". The other two counts log "", which
                    // addCameraEffect removes.
                    if (videoClips[i].getVideoSource() == 1) {
                        mvVideoNum++;
                    } else {
                        videoNum++;
                    }
                }
            }
            clipInfos.add(segment);
        }
        // Zero counts become an empty value, so addCameraEffect drops that entry instead of
        // logging "0".
        addLogParam(pictureNum > 0 ? "" + pictureNum : "", LogVideoParams.T_PICTURE_NUM.getDesc(), false);
        addLogParam(videoNum > 0 ? "" + videoNum : "", LogVideoParams.T_VIDEO_NUM.getDesc(), false);
        addLogParam(mvPictureNum > 0 ? "" + mvPictureNum : "", LogVideoParams.P_PICTURE_NUM.getDesc(), false);
        addLogParam(mvVideoNum > 0 ? "" + mvVideoNum : "", LogVideoParams.P_VIDEO_NUM.getDesc(), false);
        editorViewModel.setEffectList(clipInfos);
        thumbAdapter.refresh();
    }

    /**
     * Scale the player when the bottom panel height changes
     */
    private void onKeyboardHeightChanged(final int panelHeight) {
        // Resizes the player as the bottom panel grows or shrinks.
        if (isEditorNotReady()) {
            return;
        }
        // Also records the current player area height, which is measured against the present
        // panel.
        final float maxHeight = playerAreaHeight = availableHeight - bottomPanel.getHeight();
        final float animHeight = availableHeight - panelHeight;
        // Example: availableHeight 2000 and a 400 px panel give a maximum of 1600. A new panel
        // height of 800 leaves 1200, so the scale becomes 0.75.
        final float animRate = 1.0f * animHeight / maxHeight;
        LogUtils.debug(TAG, "height diff " + (animHeight - playerAreaHeight));
        // Animates from the previous scale and moves the time label with the panel, then stores
        // the new scale and height for the next change.
        animateScale(lastScale, animRate);
        animateTitleTranslation(panelHeight);
        lastScale = animRate;
        lastPanelHeight = panelHeight;
    }

    @Override
    public void onEffectSelected(EffectInfo effectInfo) {
        Log.e(TAG, "====== onEffectChange ");
        // Dispatches by the page the effect came from: audio mix, filter or time effect; other
        // pages are ignored.
        final UIEditorPage pageIndex = effectInfo.page;
        new StringBuilder().append("effect path ").append(effectInfo.getPath());
        switch (pageIndex) {
            case AUDIO_MIX: {
                // selectMusicType 1 removes the music and sets the original volume back to 100.
                // Actions 2 and 3 are ignored.
                if (effectInfo.selectMusicType > 0) {
                    if (effectInfo.selectMusicType == 2 || effectInfo.selectMusicType == 3) {
                        break;
                    }
                    // Action 1 removes the music: playback resumes, both music paths are cleared,
                    // and the manager forgets the title and goes back to full original volume.
                    if (effectInfo.selectMusicType == 1) {
                        if (isEditorNotReady()) {
                            break;
                        }
                        editorViewModel.play();
                        musicSelectedPath = "";
                        musicFilePath = "";
                        mediaManager.setMusicInfo("", "", 0L);
                        mediaManager.saveMusicWeight(100);
                    }
                } else {
                    if (isEditorNotReady()) {
                        break;
                    }
                    int audioId = editor.getMusicLastApplyId();
                    new StringBuilder().append("AUDIO_MIX :").append(audioId);
                }
                break;
            }

            case FILTER_EFFECT: {
                if (isEditorNotReady()) {
                    break;
                }
                // A filter selection without parameters is ignored.
                EffectItem filter = effectInfo.beautyParams;
                if (filter != null) {
                    String filterPath = filter.getPath();
                    addFilterLog("" + effectInfo.beautyParams.getId());

                    // An empty path becomes null, both for the editor and for colorFilterPath,
                    // which the filter page reopens with.
                    colorFilterPath = TextUtils.isEmpty(filterPath) ? null : filterPath;
                    editor.selectColorFilter(colorFilterPath);
                }
                break;
            }

            case TIME: {
                // Time effects need the editor; handleTimeEffectEvent checks it first.
                handleTimeEffectEvent(effectInfo);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onEffectValueChanged(EffectInfo effectInfo, float value) {
    }

    @Override
    public void exitActivity() {
        // Arms the exit cleanup if it was cleared, so leaving through the base exit still
        // schedules it.
        if (exitCleanFlag == null) {
            exitCleanFlag = Boolean.TRUE;
        }
        super.exitActivity();
    }

    protected void pauseEditor() {
        // Pauses playback and flushes the player buffers, as onPause does.
        editorViewModel.pause();
        editorViewModel.flushBuffers();
    }

    /**
     * Update the play button
     *
     * @param playing playback state
     */
    public void setPlayIcon(boolean playing) {
        // Swaps the play button image by state; onPlayStatusChanged calls it from the view model
        // LiveData.
        if (playing) {
            playButton.setImageResource(2131231223);
        } else {
            playButton.setImageResource(2131231222);
        }
    }

    /**
     * Export the project file and save the draft
     */
    private void saveDraft(ObservableEmitter<Object> emitter) throws Throwable {
        // Runs on an io thread through saveDraftObservable. It writes output size, bitrate and
        // canvas settings into the config, exports the project JSON, then hands the upload info to
        // the cover loader.
        try {
            if (editorViewModel != null) {
                editorViewModel.importFile(projectJsonPath);
            }
            // Output size comes from the canvas LiveData, and the bitrate comes from the shooting
            // config only when one is present.
            if (lannetroConfig != null) {
                lannetroConfig.setOutputWidth(outputWidth);
                lannetroConfig.setOutputHeight(outputHeight);
                ShootConfigSdkBean sdkConfig = ShootConfig.Companion.getInstance().getConfig();
                if (sdkConfig != null) {
                    VideoPara videoPara = sdkConfig.getVideoPara();
                    if (videoPara != null && videoPara.getVideoBitRate() != null) {
                        lannetroConfig.setBitRate(videoPara.getVideoBitRate());
                    }
                }
            }
            if (clipViewModel != null) {
                clipViewModel.exportCanvasConfig(lannetroConfig);
            }
            // The editor checks the play duration against 60000 ms before writing its state and
            // the config to projectJsonPath.
            if (editor != null) {
                editor.checkMaxPlayDuration(60_000L);
                editor.exportToJsonFile(projectJsonPath, lannetroConfig);
            }
            // buildUploadInfo changes and returns the uploadInfo field itself, then the music
            // fields are filled into it.
            AfUploadVideoInfo info = buildUploadInfo();
            fillUploadMusicInfo(info);

            // A new draft gets a path built from the draft directory, the current milliseconds and
            // ".mp4".
            if (TextUtils.isEmpty(draftPath)) {
                draftPath = CacheDirs.getDraftVideoDir(this) + System.currentTimeMillis() + ".mp4";
            }
            // The observable completes only when the cover loader accepts the draft; a false
            // result becomes an IllegalStateException.
            if (exportViewModel.prepareAndUpload(draftPath, info)) {
                emitter.onComplete();
            } else {
                emitter.onError(new IllegalStateException("save draft error"));
            }
        } catch (Exception e) {
            // Any exception is printed and sent to the subscriber, which shows a toast and
            // finishes as well.
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    public void showCoverHint() {
        // Shows the cover hint if the view was bound.
        if (coverHintView != null) {
            coverHintView.setVisibility(View.VISIBLE);
        }
    }

    public void hideCoverHint() {
        coverHintView.setVisibility(View.GONE);
    }

    @Override
    protected boolean isLogEnabled() {
        return pvEnabled;
    }

    private void restoreTextEditors() {
        // Nothing is restored when the cache has no entry for this project path.
        VideoEditorBean editorBean = VideoEditorCache.getInstance().findByPath(projectJsonPath);
        if (editorBean == null) {
            return;
        }
        panelController.loadTexts(this, editorBean.getTextEditorBeanList());
    }

    @Override
    protected void onDestroy() {
        // Clears animations, releases editor resources and thumbnails, closes sticker mode and
        // effect panels, disposes the editor pipeline and removes the three panel fragments.
        super.onDestroy();
        if (dashboardContainer != null) {
            dashboardContainer.clearAnimation();
        }
        cancelDashboardInAnimation();
        cancelDashboardOutAnimation();
        // releaseResources does nothing if onPause already ran it while finishing.
        releaseResources();
        thumbAdapter.release();

        // Sticker mode is closed before the effect manager's panels are dismissed.
        if (panelController != null && panelController.isStickerMode()) {
            panelController.hideEditor();
        }
        if (mediaManager != null) {
            mediaManager.dismissAll(false);
            mediaManager.onDestroy();
        }
        if (dashboardContainer != null) {
            dashboardContainer.clearAnimation();
        }
        if (editorDisposable != null && !editorDisposable.isDisposed()) {
            editorDisposable.dispose();
        }
        cancelDashboardInAnimation();
        cancelDashboardOutAnimation();
        // Fragments are removed with commitAllowingStateLoss because state may already be saved at
        // this point.
        removeFragment("edit_dashboard");
        removeFragment("edit_ratio");
        removeFragment("edit_transition");
    }

    private void initEditorPipeline() {
        // Creates the editor on Schedulers.io, then configures it and picks the entry screen on
        // the main thread.
        Log.e(TAG, "before initEditor ");
        Observable.just(1).subscribeOn(Schedulers.io())
                .map(this::createEditor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The Disposable is kept so onDestroy can dispose the pipeline if it has
                        // not finished yet.
                        editorDisposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // setupEditor runs before the music weight is saved and before statistics
                        // are reported.
                        setupEditor();
                        // Music weight: 50 for media_crop with music, 0 for other music, 100
                        // without music.
                        if (!TextUtils.isEmpty(musicFilePath)) {
                            if (comeFrom.equals("media_crop")) {
                                mediaManager.saveMusicWeight(50);
                            } else {
                                mediaManager.saveMusicWeight(0);
                            }
                        } else {
                            mediaManager.saveMusicWeight(100);
                        }
                        // setCameraActivity comes from the base page; the statistics report
                        // follows it.
                        setCameraActivity();
                        reportStatistics();
                        // Paster paths are set up lazily, and the resources are copied in the
                        // background if the paster project file is missing.
                        if (TextUtils.isEmpty(PasterStorage.lannetroDir)) {
                            PasterStorage.initPaths(getApplicationContext());
                        }

                        if (!new File(PasterStorage.lannetroDir + File.separator, "paster.project").exists()) {
                            copyProjectFilesAsync();
                        }

                        // Long sessions that did not come from the recorder, and drafts of at
                        // least 61 s, open straight into the timeline with page-view logging
                        // paused. Other sessions play the entry animation.
                        if (!EXTRA_COME_FROM_RECORDER.equals(comeFrom) && isDraftLongEnough()
                                && editorViewModel.getTotalDuration() > 60_000L) {
                            // long videos open straight into the timeline
                            pvEnabled = false;
                            // Posted to run after onNext returns, on the main looper.
                            new Handler().post(() -> showEditorAfterInit());
                        } else {
                            pvEnabled = true;
                            animateEntry();
                        }
                    }

                    private void showEditorAfterInit() {
                        // Turns logging back on, hides the editing controls, slides in the
                        // timeline and opens the dashboard fragment.
                        pvEnabled = true;
                        hideEditorViews();
                        showTimeline();
                        showDashboard(true);
                        // The height is read after layout so the view model gets the measured
                        // timeline height.
                        dashboardContainer.post(() -> syncTimelineHeight());
                    }

                    private void syncTimelineHeight() {
                        // Passes the dashboard height to the view model as the canvas type.
                        editorViewModel.setCanvasType(dashboardContainer.getHeight());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure to create the editor ends the activity.
                        Log.e(TAG, "initEditor failed", e);
                        finish();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private Integer createEditor(Integer integer) throws Throwable {
        // Runs on an io thread and always returns 1. An init failure is logged, and onNext still
        // runs.
        editor = LannetroEditorFactory.createLannetroEditor(clips, getApplicationContext(), editorListener);
        // Opaque black in ARGB form.
        editor.setFillBackgroundColor(0xff000000);
        if (glSurfaceView != null) {
            WeakReference<GLSurfaceView> ref = new WeakReference<>(glSurfaceView);
            // editor.init receives the GL view, the viewFlag value at this moment and the shared
            // player looper.
            if (editor.init(ref.get(), viewFlag, getPlayerLooper()) != 0) {
                Log.e(TAG, "Lannetro Editor initialized failed");
                return 1;
            }
            Log.e(TAG, "initEditor create  ");
        }
        // The returned value is only the item that onNext receives.
        return 1;
    }

    private Observable<Object> saveDraftObservable() {
        // saveDraft runs on io and its outcome is delivered on the main thread.
        return Observable.create(this::saveDraft)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The animation presenter is paused only while the dashboard is marked shown.
        if (isAnimationPlaying()) {
            if (animationPresenter != null) {
                animationPresenter.pausePlayback();
            }
        }
        // Playback, progress, thumbnail loading and the text panel are paused, and any music
        // sticker mode is closed.
        pauseEditor();
        dismissMusicPanel();
        VideoProgressManager.getInstance().pauseProgress();
        ThumbnailManager.getInstance().pause();
        if (panelController != null) {
            panelController.onPause();
        }
        // When finishing, everything is released now rather than waiting for onDestroy.
        if (isFinishing()) {
            releaseResources();
        }
    }

    /**
     * The music preview that onPause paused resumes when the page returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Sticker mode is left before the text panel resumes.
        if (panelController != null && panelController.isStickerMode()) {
            panelController.hideEditor();
        }
        if (panelController != null) {
            panelController.onResume();
        }
        ThumbnailManager.getInstance().resume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-arms the exit cleanup after the page returns from the background.
        if (exitCleanFlag == null) {
            exitCleanFlag = Boolean.TRUE;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Only when nothing set the flag yet; a bundle without the key gives true.
        if (exitCleanFlag == null) {
            exitCleanFlag = bundle.getBoolean(KEY_EXIT_CLEAN, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Boolean flag = exitCleanFlag;
        // The flag moves into the bundle and is cleared here, so clearExitFlag cannot schedule
        // cleanup while the state is saved.
        if (flag != null) {
            bundle.putBoolean(KEY_EXIT_CLEAN, flag);
            exitCleanFlag = null;
        }
    }

    @Override
    public void finish() {
        // Finishes first, then schedules MV cleanup for MV sessions and runs the exit cleanup if
        // armed.
        super.finish();
        if (isFromMv) {
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().scheduleMvClean(true);
        }
        clearExitFlag();
    }

    /**
     * Release Lannetro Editor
     */
    private void releaseResources() {
        // Runs once: exit cleanup, MV cleanup, then editor release, which may be deferred by an
        // export. The rest stops listeners, progress, text overlays, the guide and posted
        // callbacks.
        if (released) {
            return;
        }
        clearExitFlag();
        if (isFromMv) {
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().scheduleMvClean(true);
        }
        // Marked before releasing so a second call returns immediately even if a later step
        // throws.
        released = true;
        releaseEditor();
        if (animationPresenter != null) {
            animationPresenter.unregisterEventBus();
        }

        // EventBus is unregistered here, not in onDestroy, which ends up calling this method.
        EventBus.getDefault().unregister(this);
        VideoProgressManager.getInstance().removeListener(progressListener);
        VideoProgressManager.getInstance().release();
        TextEditorFacade.getInstance().release();
        guide.release();
        // Removes backgroundRunnable and any queued tasks still posted to the main handler.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        // Only the double-surface view has its listener and handler released and the delayed
        // volume runnables removed.
        if (glSurfaceView instanceof LannetroFilterDoubleGLSurfaceView) {
            ((LannetroFilterDoubleGLSurfaceView) glSurfaceView).setViewListenerUI(null);
            ((LannetroFilterDoubleGLSurfaceView) glSurfaceView).releaseHandler();
            glSurfaceView.removeCallbacks(bgVolumeRestoreRunnable);
            glSurfaceView.removeCallbacks(originVolumeRestoreRunnable);
        }
    }

    private void cancelDashboardOutAnimation() {
        // Cancelling leaves the dashboard at its current translation.
        if (dashboardOutAnimator != null) {
            dashboardOutAnimator.cancel();
        }
    }

    private void cancelDashboardInAnimation() {
        if (dashboardInAnimator != null) {
            dashboardInAnimator.cancel();
        }
    }

    private void releaseEditor() {
        // Destroys the editor unless an export is running, in which case it sets pendingRelease
        // and exportEditorBackground's finally block calls this again.
        if (editor != null) {
            if (isExporting) {
                // released once the running export finishes
                pendingRelease = true;
                return;
            }

            // Nulling the field makes isEditorNotReady guard later calls.
            editor.onDestroy();
            editor = null;
        }
    }

    private void startPublish() {
        // The export is submitted before the publish page starts, so the project JSON is being
        // written while it opens.
        exportInBackground();

        Intent intent = new Intent(this, PublishActivity.class);
        String projectJsonPath = this.projectJsonPath;
        intent.putExtra("project_cache_path", draftPath);
        intent.putExtra("video_param", videoParam);
        intent.putExtra("project_json_path", projectJsonPath);
        intent.putExtra("key_mv_from", mvFromId);
        // The upload info carries the log path id and music fields; it is the same object as
        // uploadInfo.
        AfUploadVideoInfo publishInfo = buildUploadInfo();
        publishInfo.logPathId = getPathID();
        fillUploadMusicInfo(publishInfo);
        intent.putExtra("upload_video_param", publishInfo);
        // The result comes back in onActivityResult under REQUEST_CODE_START_PUBLISH.
        startActivityForResult(intent, REQUEST_CODE_START_PUBLISH);
        // The effect report is submitted on the executor with the values known now.
        startCameraEffectEvent(publishInfo);
    }

    /**
     * Export the project file in the background
     */
    private void exportInBackground() {
        // Set before submitting, so a releaseEditor call before the task starts is already
        // deferred.
        isExporting = true;
        AppExecutors.getInstance().getDefaultExecutor().submit(this::exportEditorBackground);
    }

    private void startCameraEffectEvent(AfUploadVideoInfo info) {
        // The runnable captures path id, duration and MV count at submit time.
        AppExecutors.getInstance().getDefaultExecutor().submit(
                new AddCameraEffectEventRunnable(info, getPathID(), videoDuration, mvImageCount));
    }

    /**
     * Reports event 100165 with all effect parameters. run() resubmits the work to the same
     * executor, so the report runs as a second task.
     */
    private static class AddCameraEffectEventRunnable implements Runnable {

        /**
         * Fields copied in the constructor; the activity is not referenced.
         */
        AfUploadVideoInfo uploadParam;
        String pathID;
        long mVideoDuringTime;
        int mvPictureCount;

        public AddCameraEffectEventRunnable(AfUploadVideoInfo uploadParam, String pathID, long videoDuringTime, int mvPictureCount) {
            this.uploadParam = uploadParam;
            this.pathID = pathID;
            mVideoDuringTime = videoDuringTime;
            this.mvPictureCount = mvPictureCount;
        }

        @Override
        public void run() {
            // Queues the report as a separate executor task.
            AppExecutors.getInstance().getDefaultExecutor().execute(this::reportEffectParams);
        }

        private void reportEffectParams() {
            final String tag = uploadParam.tag;
            // Uses the same parameter builder as buildPublishParam, with the stored MV image
            // count.
            String paramsEncode = EffectReportUtil.buildAllEffectParams(uploadParam,
                    null, null, null, mvPictureCount, false, null, 1);
            StatisticsManager.logEvent(100165, pathID, mVideoDuringTime / 1L, paramsEncode, tag, null);
        }
    }

    private void exportEditorBackground() {
        // Same export steps as saveDraft without the draft upload, ending with the music id handed
        // to the auto-clean resource manager.
        isExporting = true;

        try {
            // The player view model imports the current project file before the config is updated.
            if (editorViewModel != null) {
                editorViewModel.importFile(projectJsonPath);
            }
            if (lannetroConfig != null) {
                lannetroConfig.setOutputWidth(outputWidth);
                lannetroConfig.setOutputHeight(outputHeight);
                ShootConfigSdkBean sdkConfig = ShootConfig.Companion.getInstance().getConfig();
                if (sdkConfig != null) {
                    VideoPara videoPara = sdkConfig.getVideoPara();
                    if (videoPara != null && videoPara.getVideoBitRate() != null) {
                        lannetroConfig.setBitRate(videoPara.getVideoBitRate());
                    }
                }
            }

            if (clipViewModel != null) {
                clipViewModel.exportCanvasConfig(lannetroConfig);
            }
            // The editor writes its state and the config to projectJsonPath after the 60000 ms
            // duration check.
            if (editor != null) {
                editor.checkMaxPlayDuration(60_000L);
                editor.exportToJsonFile(projectJsonPath, lannetroConfig);
            }

            // The music id is reported only after a successful export.
            VsAutoCleanManager.Companion.getInstance().getResource().onMusicSelected(musicId);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Clears the flag and performs a release that was deferred while this export ran.
            isExporting = false;
            if (pendingRelease) {
                releaseEditor();
            }
        }
    }

    private void showConfirmDialog(Integer type) {
        // A null type, for example the initial LiveData value, shows nothing.
        if (type == null) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.showWithResId(this, 0, 2131886215, com.talriza.chat.net.R.string.cancel,
                com.talriza.chat.net.R.string.confirm, ShareConfig.DEFAULT, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onRight() {
                dialog.dismiss();
                if (editorViewModel != null) {
                    // Confirm with type 0 marks the editor dirty. Type 1 moves the track index to
                    // the current mode. Cancel only dismisses.
                    if (type.intValue() == 0) {
                        editorViewModel.setDirty(true);
                    } else if (type.intValue() == 1) {
                        editorViewModel.setTrackIndex(editorViewModel.getCurrentMode());
                    }
                }
            }

            @Override
            public void onLeft() {
                dialog.dismiss();
            }
        });
        dialog.styleRightButton();
        dialog.show();
    }

    private void showLeaveDialog() {
        // The dialog shows only while the activity is not finishing, and it cannot be cancelled by
        // touching outside or by back.
        if (!isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            // The draft preference chooses the message and the right button text.
            boolean draftEnabled = AppPreferences.getInstance().isDraftEnabled();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setBackCancelable(false);
            dialog.showWithResId(this, 0, draftEnabled ? 2131886213 : 2131886214, 2131886211,
                    draftEnabled ? 2131886212 : com.talriza.chat.net.R.string.cancel, ShareConfig.DEFAULT,
                    new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onRight() {
                    // With drafts enabled, the right button saves the draft. Success and failure
                    // each show a toast and then close the recorder pages and this one.
                    if (draftEnabled) {
                        saveDraftObservable().subscribe(new Observer<Object>() {
                            @Override
                            public void onComplete() {
                                showToast(2131886452);
                                finishAndBroadcast();
                            }

                            @Override
                            public void onError(Throwable e) {
                                showToast(2131887393);
                                finishAndBroadcast();
                            }

                            @Override
                            public void onNext(Object o) {
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                            }
                        });
                    } else {
                        // With drafts disabled, the right button only dismisses and the user
                        // stays.
                        dialog.dismiss();
                    }
                }

                @Override
                public void onLeft() {
                    // The left button removes the cached editor data unless a draft uses it, then
                    // finishes.
                    deleteDraftIfUnused(dialog);
                    finish();
                }
            });
            dialog.styleRightButton();
            dialog.show();
        }
    }

    private void deleteDraftIfUnused(ConfirmDialog dialog) {
        // Clears animation effects before the cache check.
        if (animationPresenter != null) {
            animationPresenter.clearAllEffects();
        }
        // The cache entry is kept when any stored draft's url_config equals this project path.
        List<AfUploadVideoInfo> drafts = PublishManager.getInstance().getDraftList();
        boolean unused = true;
        for (AfUploadVideoInfo info : drafts) {
            String urlConfig = info.url_config;
            if (urlConfig != null && urlConfig.equals(projectJsonPath)) {
                unused = false;
                break;
            }
        }
        if (unused) {
            VideoEditorCache.getInstance().removeByPath(projectJsonPath);
        }
        dialog.dismiss();
    }

    private void finishAndBroadcast() {
        // close recorder page
        sendBroadcast(new Intent("action_pop_camera_activity"));
        // Broadcasts and posts StopAllCameraEvent before finishing; finish is skipped if one is
        // already under way.
        EventBus.getDefault().post(new StopAllCameraEvent());
        if (!isFinishing()) {
            finish();
        }
    }

    private void initGuide() {
        // The guide manager is kept for back handling and release, and is also given to the view
        // model.
        EditorGuideManager editorGuide = new EditorGuideManager(rootLayout, this);
        guide = editorGuide;
        editorViewModel.setGuide(editorGuide);
    }

    private long roundToSecond(long val) {
        // Rounds up to the next whole second only from 500 ms upwards; lower remainders are kept.
        // Example: 12500 becomes 13000 and 12499 stays 12499.
        return val % 1000 >= 500 ? ((val / 1000) + 1) * 1000 : val;
    }

    private void animateDashboardOut() {
        // Created once; its values are ignored and only the animated fraction is used.
        if (dashboardOutAnimator == null) {
            dashboardOutAnimator = ValueAnimator.ofFloat(0.5f, 1.0f).setDuration(200L);
            dashboardOutAnimator.addUpdateListener(animation -> onDashboardOutUpdate(animation));
        }
        // Marked hidden at the start of the animation, not at its end.
        dashboardShown = false;
        dashboardOutAnimator.start();
    }

    private void onDashboardOutUpdate(ValueAnimator animation) {
        // Translation is height times fraction, so the dashboard slides from 0 down to its full
        // height over 200 ms.
        float dashboardProgress = 1 - animation.getAnimatedFraction();
        int height = dashboardContainer.getHeight();
        dashboardContainer.setTranslationY(height * (1 - dashboardProgress));
    }

    private void animateDashboardIn() {
        // Created once and reused like the out animator.
        if (dashboardInAnimator == null) {
            dashboardInAnimator = ValueAnimator.ofFloat(0.5f, 1.0f).setDuration(200L);
            dashboardInAnimator.addUpdateListener(animation -> onDashboardInUpdate(animation));
        }
        dashboardShown = true;
        dashboardInAnimator.start();
    }

    private void onDashboardInUpdate(ValueAnimator animation) {
        // Translation runs from full height down to 0, sliding the dashboard up into view.
        float animatedFraction = animation.getAnimatedFraction();
        int height = dashboardContainer.getHeight();
        dashboardContainer.setTranslationY(height * (1 - animatedFraction));
    }

    private SimpleDateFormat getTimeFormat() {
        // Created lazily in the default locale with pattern mm:ss.
        if (formatter == null) {
            formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
            // GMT keeps a millisecond duration from being shifted by the local offset, so 75000
            // formats as "01:15". Minutes wrap at an hour, so 3600000 shows "00:00".
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return formatter;
    }

    @SuppressLint("SetTextI18n")
    private void updateTimeLabel(float progress) {
        // Values above 0.999 snap to 1, so the end of playback shows the full total.
        if (progress > 0.999f) {
            progress = 1.0f;
        }
        // Example: a duration of 12600 rounds to 13000, shown as "00:13".
        long total = roundToSecond(editorViewModel.getDuration());
        SimpleDateFormat format = getTimeFormat();
        String totalStr = format.format(Long.valueOf(total));
        String curStr = format.format(Float.valueOf(editorViewModel.getDuration() * progress));

        // At the end, the current time uses the rounded total, so the label reads "00:13/00:13"
        // instead of "00:12/00:13".
        if (progress == 1.0f) {
            curStr = format.format(Float.valueOf(total * progress));
        }
        timeLabel.setText(curStr + "/" + totalStr);
    }

    private void exportProjectJson() {
        // Writes the config only when both a path and a config exist; it runs on the executor from
        // initEditorData.
        if (projectJsonPath != null && lannetroConfig != null) {
            lannetroConfig.exportToJsonFile(projectJsonPath);
        }
    }

    private void applyDashLineTransform(VideoCanvasRatioModel canvasRatioModel) {
        // Places the drag icon from the canvas model's translation and scale.
        adjustDragVideoIcon(canvasRatioModel.getTranslateX(), canvasRatioModel.getTranslateY(), canvasRatioModel.getVideoScale());
    }

    private void adjustDragVideoIcon(float centerX, float centerY, float scale) {
        if (dragVideoIcon != null && dashLineMaskView != null) {
            // Offsets are fractions of the mask size from centre. Example: centre 0.7, scale 1.2
            // gives scaleOffset 0.1 and offsetX 0.3, so a 1000 px wide mask moves the icon 300 px.
            float scaleOffset = (scale - 1.0F) / 2.0F;
            float offsetX = centerX + scaleOffset - 0.5F;
            float offsetY = scaleOffset + centerY - 0.5F;
            // A centre of 0.5 at scale 1 gives zero translation on both axes.
            float translationX = dashLineMaskView.getWidth() * offsetX;
            float translationY = dashLineMaskView.getHeight() * offsetY;
            new StringBuilder().append("adjustDragVideoIcon offsetX=").append(offsetX).append(", translationX=")
                    .append(translationX);
            new StringBuilder().append("adjustDragVideoIcon offsetY=").append(offsetY).append(", translationY=")
                    .append(translationY);
            dragVideoIcon.setTranslationX(translationX);
            dragVideoIcon.setTranslationY(translationY);
        }
    }

    private void updateStickerViews() {
        // Updates each text sticker's view with the current sorption layout bounds after a
        // relayout.
        for (TextEditorBean editorBean : TextEditorFacade.getInstance().getAllBeans()) {
            TextStickerView view = TextEditorFacade.getInstance().getStickerView(editorBean);
            if (view != null) {
                view.updateEditorInfo(sorptionLayout);
            }
        }
    }

    private void layoutEditorView() {
        // Shows the GL view and fits the canvas output ratio into the screen width and the space
        // above the bottom panel.
        glSurfaceView.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) sorptionLayout.getLayoutParams();
        // Example: availableHeight 2214 with a 614 px panel leaves 1600 px for the player.
        final int viewH = availableHeight - bottomPanel.getHeight();
        // Without an output size the method returns, leaving the GL view visible but not resized.
        int[] widthHeight = calcFitSize(screenWidth, viewH);
        if (widthHeight == null) {
            return;
        }
        int width = layoutParams.width = widthHeight[0];
        layoutParams.height = widthHeight[1];
        // Centres the player vertically; the margin stays 0 when the fitted height fills the area.
        layoutParams.topMargin = (viewH - widthHeight[1]) / 2;
        if (layoutParams.topMargin < 0) {
            layoutParams.topMargin = 0;
        }
        // Stores the area height and width for later panel-height scaling.
        playerAreaHeight = viewH;
        playerWidth = width;
        // Horizontal pivot at the middle so later scaling keeps the player centred.
        sorptionLayout.setPivotX(widthHeight[0] * 1.0f / 2.0f);
        sorptionLayout.requestLayout();
        // Posted so the stickers update after the new layout pass.
        sorptionLayout.post(this::updateStickerViews);
        LogUtils.debug(TAG, "getPivotX " + sorptionLayout.getPivotX());
        LogUtils.debug(TAG, "getPivotY " + sorptionLayout.getPivotY());
    }

    private void setAnimationEffects(List<AnimationEffectInfo> animatedList) {
        animationEffects = animatedList;
    }

    private void setAnimationEffectEnabled(boolean enabled) {
        // Sets reverse on the animation presenter, which exists once setupEditor has run.
        if (animationPresenter != null) {
            animationPresenter.setReverse(enabled);
        }
    }

    private void copyProjectFilesAsync() {
        // Resource installation runs on the default executor.
        AppExecutors.getInstance().getDefaultExecutor().execute(() -> copyProjectFiles());
    }

    private void copyProjectFiles() {
        // Installs the editor resources with the application context.
        if (getApplicationContext() != null) {
            LannetroResourceInstaller.init(getApplicationContext());
        }
    }

    private boolean toggleFragment(String tag, boolean show) {
        // Returns whether a fragment with this tag already exists. If so it is shown, or removed
        // when show is false.
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            return false;
        }
        LogUtils.debug(TAG, tag + " has already add in FragmentManager");
        // Unlike removeFragment, this uses commit, which throws if state is already saved.
        if (show) {
            manager.beginTransaction().show(fragment).commit();
        } else {
            manager.beginTransaction().remove(fragment).commit();
        }
        return true;
    }

    private void removeFragment(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        // Removal allows state loss because onDestroy calls it.
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void syncDashboardHeight() {
        // Passes the bottom panel height to the view model after returning from the dashboard.
        editorViewModel.setCanvasType(bottomPanel.getHeight());
    }

    private void layoutGuideView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideView.getLayoutParams();
        // Example: a 1080 px screen and a 200 px wide guide give a start margin of 90 - 50 = 40
        // px.
        layoutParams.setMarginStart(screenWidth / 12 - guideView.getWidth() / 4);
        guideView.requestLayout();
    }

    private void showEditorPanel() {
        // Drafts keep the back button hidden, as in bindViews.
        if (TextUtils.equals(comeFrom, "draftvideo")) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        bottomPanel.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        // The slide guide is checked 100 ms later, once the panel is visible.
        bottomPanel.postDelayed(() -> showSlideGuide(), 100L);
    }

    private void restoreOriginVolume() {
        // Applies the stored original volume; posted from applyBackgroundMusic with a 200 ms
        // delay.
        if (editor != null && lannetroConfig != null) {
            editor.setVolume(lannetroConfig.getOriginVolume());
        }
    }

    private void onCanvasChanged(VideoCanvasBean bean) {
    }

    private void setTextParentWidth(int parentWidth) {
        // Every text bean gets the timeline width as its parent width, so text timing follows the
        // thumbnail strip.
        for (TextEditorBean textEditorBean : TextEditorFacade.getInstance().getAllBeans()) {
            textEditorBean.setEditParentWidth(parentWidth);
        }
    }

    private String resolveUriPath(String uri) {
        // Returns a file path for the URI, or null. A URI that cannot be resolved also shows a
        // toast.
        if (!TextUtils.isEmpty(uri)) {
            String realPath = CommonUtils.getPathFromUri(this, Uri.parse(uri));
            if (!TextUtils.isEmpty(realPath)) {
                return realPath;
            }
            ToastUtils2.getInstance().show(this, 2131886568);
        }
        return null;
    }

    private void loadClipFromPath(String path) {
        // Missing files, unreadable metadata and media over 30 minutes all finish the activity and
        // leave clips unset.
        String realPath = resolveUriPath(path);
        if (realPath == null || !new File(realPath).exists()) {
            finish();
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long durationLong;
        // parseLong throws when the duration metadata is null, and the catch finishes the
        // activity.
        try {
            retriever.setDataSource(realPath);
            durationLong = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            finish();
            return;
        } finally {
            // The retriever is always released; a failure on release is ignored.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        // 30 minutes is 1800000 ms; longer media shows a toast and ends the activity.
        final long maxDuration = 30 * 60 * 1000L;
        if (durationLong > maxDuration) {
            ToastUtils2.getInstance().show(this, 2131886208);
            finish();
            return;
        }

        // A single clip with only source and duration set.
        Clip clip = new Clip.Builder()
                .setSource(realPath)
                .setDuration(durationLong)
                .build();
        clips = new Clip[1];
        clips[0] = clip;
    }

    private void buildClipsFromMedia(List<MediaInfo> list) {
        int height;
        int width;
        // Width and height come from uploadInfo, or 0 when there is none.
        if (uploadInfo != null) {
            height = uploadInfo.height;
            width = uploadInfo.width;
        } else {
            width = 0;
            height = 0;
        }
        clips = new Clip[list.size()];
        for (int i = 0; i < clips.length; i++) {
            // Each duration is divided by 1000. Video type 1 is set, which makes initClipSegments
            // and reportEditorStats leave these clips out of their video counts.
            Clip clip = new Clip.Builder().setSource(list.get(i).getFileName())
                    .setDuration(list.get(i).getDuration() / 1000L).setMimeType("video/mp4").setVideoType(1)
                    .setWidth(width).setHeight(height).build();
            clips[i] = clip;
        }
    }

    private int getTotalWidth() {
        // Width of the thumbnail strip in pixels. Example: 5 items of 100 px with a last-item
        // ratio of 0.4 give 4 × 100 + 40 = 440.
        int totalCount = thumbAdapter.getItemCount();
        int thumbW = getResources().getDimensionPixelSize(2131165337);
        float last = thumbAdapter.getLastItemRatio();
        // A ratio of 0 means the last thumbnail has full width.
        if (last == 0) {
            return totalCount * thumbW;
        } else {
            totalCount = totalCount - 1;
            return totalCount * thumbW + (int) (last * thumbW);
        }
    }

    private float getProgressRatio() {
        // Fraction of the strip scrolled, used for seeking and the frame time.
        return thumbRecycler.getScroll() * 1.0f / getTotalWidth();
    }

    private void initGuideOverlay() {
        // Until dismissGuide stores the preference, the first-run overlay is inflated and laid
        // out; after that the slide guide is shown.
        if (!AppPreferences.getInstance().getBoolean("editor_guide_variety", false)) {
            guideView = guideViewStub.inflate();
            guideView.setOnClickListener(clickListener);
            postGuideLayout();
        } else {
            showSlideGuide();
        }
    }

    public void updateDashLineMask(final boolean isShow) {
        // isDashLineEnabled always returns true, so this check never stops the method.
        final boolean configShowDashLineMask = isDashLineEnabled();
        new StringBuilder().append("updateShowDashLineMask: isShow=").append(isShow).append(", configShowDashLineMask=").append(configShowDashLineMask);
        if (!configShowDashLineMask) {
            return;
        }
        if (isShow) {
            // Adds the mask once; a second show request is logged and ignored.
            if (isDashLineMaskShown()) {
                Log.e(TAG, "updateShowDashLineMask: dashLineMaskView has existed!");
                return;
            }
            // The mask starts from the canvas model's current scale and centre.
            dashLineMaskView = new MvDashLineMaskView(getBaseContext());
            final VideoCanvasRatioModel canvasRatioModel = clipViewModel.getCurrentModel();
            dashLineMaskView.initDefaultScale(canvasRatioModel.getVideoScale()).initCenterPoint(canvasRatioModel.getTranslateX(), canvasRatioModel.getTranslateY());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Touch moves write the new centre and scale into the canvas model and move the drag
            // icon, and a touch start pauses playback.
            dashLineMaskView.addMvDashLineMaskViewTouchListener(new MvDashLineMaskView.TouchListener() {
                @Override
                public void onTransformChanged(float currentCenterX, float currentCenterY, float currentScale, float currentRotation) {
                    new StringBuilder().append("onTransform centerX=").append(currentCenterX).append(", centerY=").append(currentCenterY).append(", scale=").append(currentScale);

                    clipViewModel.setCanvasTranslate(currentCenterX, currentCenterY);
                    clipViewModel.setCanvasScale(currentScale);
                    adjustDragVideoIcon(currentCenterX, currentCenterY, currentScale);
                }

                @Override
                public void onTouchEnd() {
                }

                @Override
                public void onTouchStart() {
                    editorViewModel.pause();
                }
            });
            dashLineMaskView.setLayoutParams(params);
            sorptionLayout.addView(dashLineMaskView);
            // Posted so the mask has its size when the icon position is computed from it.
            dashLineMaskView.post(() -> applyDashLineTransform(canvasRatioModel));
        } else if (!isDashLineMaskShown()) {
            Log.e(TAG, "updateShowDashLineMask: dashLineMaskView isn't initialized!");
        } else {
            // Removal also hides the drag icon.
            dashLineMaskView.removeMvDashLineMaskViewTouchListener();
            sorptionLayout.removeView(dashLineMaskView);
            dashLineMaskView = null;
            dragVideoIcon.setVisibility(View.GONE);
        }
    }

    private void updateDashLineCenter() {
        // Needs both the view model and a mask. Preview starts, then the mask centre is set from
        // the first clip's translation.
        if (editorViewModel != null && dashLineMaskView != null) {
            editorViewModel.startPreview();
            // A current index of 0 or less returns right after the preview starts.
            if (editorViewModel.getCurrentIndex() <= 0) {
                return;
            }
            // Always reads clip 0, whatever the current index.
            ClipEditInfo editInfo = editorViewModel.getClipInfo(0);
            if (editInfo == null) {
                return;
            }
            Clip clip = editInfo.getClip();
            if (clip != null) {
                dashLineMaskView.updateCenterPoint(clip.getTranslateX(), clip.getTranslateY());
            }
        }
    }

    /**
     * greenrobot EventBus delivers onEventMainThread handlers on the main thread.
     */
    public void onEventMainThread(PanelEvent event) {
        // When the panel event reports hidden during sticker mode, the editor view is shown again.
        if (event != null && event.isHidden() && panelController.isStickerMode()) {
            panelController.showEditor();
        }
    }

    public void onEventMainThread(EditCoverEvent event) {
        // Takes the edited cover into the upload info.
        if (uploadInfo != null) {
            uploadInfo.setPicFile(event.mCoverPath);
        }
        // Cleared so buildUploadInfo does not replace the new cover with the old cached one.
        coverCachePath = null;
    }

    /**
     * Touch-outside handler for panels; it dismisses the dialog and returns false.
     */
    private static boolean onDialogDismiss(Dialog dialog, int code, int reason) {
        dialog.dismiss();
        return false;
    }

    private int[] calcFitSize(int width, int height) {
        // Returns null while the output size is unknown.
        if (outputHeight == 0 || outputWidth == 0) {
            return null;
        }
        int[] wh = new int[2];
        // Example: output 1080x1920 (ratio 0.5625) in a 1080x1600 area (0.675) fills the height,
        // giving 900x1600.
        float outputRatio = outputWidth * 1.0f / outputHeight;
        // Example: output 1920x1080 (ratio 1.78) in the same area fills the width, giving
        // 1080x607.
        if (outputRatio > (width * 1.0f / height)) {
            //fill width
            wh[0] = width;
            wh[1] = (int) (width / outputRatio);
        } else {
            //fill height
            wh[0] = (int) (height * outputRatio);
            wh[1] = height;
        }
        return wh;
    }

    private void initPlayerCallbacks() {
        // Each WeakReference is dereferenced at once, so the manager receives the objects
        // themselves.
        mediaManager = new EffectManager2(getApplicationContext());
        WeakReference<EditorPageValues> pageValuesReference = new WeakReference<>(pageValues);
        WeakReference<TouchOutsideListener> panelListener = new WeakReference<>(dialogListener);
        WeakReference<EditorActivity> activityRef = new WeakReference<>(EditorActivity.this);
        WeakReference<ResetListener> resetListenerRef = new WeakReference<>(resetListener);
        // The manager gets page values, the touch-outside handler, this activity as effect
        // listener, the reset listener and, when a title exists, the music title and duration.
        mediaManager.setPageValuesRef(pageValuesReference.get());
        mediaManager.setParentHost(panelListener.get());
        if (!TextUtils.isEmpty(musicTitle)) {
            mediaManager.setMusicInfo(musicTitle, "", musicDuration);
        }
        mediaManager.setEffectListener(activityRef.get());
        mediaManager.setResetListener(resetListenerRef.get());
    }

    private void bindScrollListener() {
        // Dragging the thumbnail strip pauses playback and seeks by the scrolled fraction with
        // mode 1. Settling seeks again with mode 0.
        thumbRecycler.setOnScrollChangeListener(new ThumbRecyclerView.OnScrollChangeListener() {
            @Override
            public void onScrollPositionChanged(RecyclerView view, int dx) {
                if (editor == null) {
                    return;
                }
                // Example: 220 px scrolled of 440 with a 10000 ms duration gives a seek to 0.5 and
                // a time offset of 5000.
                editorViewModel.pause();
                float ratio = thumbRecycler.getScroll() * 1.0F / getTotalWidth();
                // The text panel follows the scroll only while the bottom panel is visible.
                editorViewModel.seekToPercent(getProgressRatio(), 1);
                editorViewModel.setTimeOffset((long) (ratio * editorViewModel.getTotalDuration()));
                if (bottomPanel.getVisibility() == View.VISIBLE) {
                    panelController.setProgress(thumbRecycler.getScroll());
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                // State 0 is RecyclerView's idle state, when the final seek is made.
                if (state == 0) {
                    if (editor == null) {
                        return;
                    }
                    editorViewModel.seekToPercent(getProgressRatio(), 0);
                }
            }
        });
    }

    private void scrollTimeline(float progress) {
        // Does nothing once the strip is detached from its parent.
        if (thumbRecycler.getParent() == null) {
            return;
        }
        // Progress above 1 is capped. Example: 0.5 of a 440 px strip scrolls to 220 px.
        int scroll = (int) (getTotalWidth() * (progress > 1.0F ? 1.0F : progress));
        thumbRecycler.scrollTo(scroll, 0, false);
        // The text panel follows when the bottom panel is visible, or when it is neither playing
        // nor in sticker mode.
        if (bottomPanel.getVisibility() == View.VISIBLE
                || !panelController.isPlaying() && !panelController.isStickerMode()) {
            panelController.setProgress(scroll);
        }
    }

    private void onProgressChanged(float progress) {
        // Scrolls the strip, then updates the label from the scale LiveData when the view model is
        // ready, otherwise from this progress.
        scrollTimeline(progress);
        // If the scale value is null, the label is left unchanged.
        if (editorViewModel.isReady()) {
            Float clipProgress = (Float) editorViewModel.getScaleLive().getValue();
            if (clipProgress != null) {
                updateTimeLabel(clipProgress);
            }
        } else {
            updateTimeLabel(progress);
        }
    }

    private void animateScale(float from, float to) {
        // Scales the player in both axes over 400 ms.
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", from, to);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", from, to);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sorptionLayout, holderX, holderY);
        // Pivot at the top centre, so the player shrinks toward the top of the screen.
        sorptionLayout.setPivotY(0.0F);
        sorptionLayout.setPivotX(sorptionLayout.getMeasuredWidth() * 1.0F / 2.0F);
        animator.setDuration(400L);
        animator.start();
    }

    private void animateTitleTranslation(int panelHeight) {
        // Example: a 400 px panel rising to 800 px moves the label to -400, keeping it above the
        // panel.
        ObjectAnimator animator = ObjectAnimator.ofFloat(timeLabel, "translationY",
                new float[]{timeLabel.getTranslationY(), bottomPanel.getHeight() - panelHeight});
        animator.setDuration(400L);
        animator.start();
    }

    private void animateEntry() {
        // Devices with a level below 0 skip the entry animation.
        if (DeviceUtils.getDeviceLevel(getApplicationContext()) < 0) {
            return;
        }
        // The panel slides up from 179 dp while the next button fades in, over 500 ms with
        // deceleration.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(bottomPanel, "translationY",
                new float[]{AndroidUtils.dp2px(this, 179), 0.0F});
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(nextButton, "alpha", new float[]{0.0F, 1.0F});
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500L);
        set.setInterpolator(new DecelerateInterpolator());
        set.play(translateAnimator).with(alphaAnimator);
        set.start();
    }

    public boolean isDashLineMaskShown() {
        return dashLineMaskView != null;
    }

    public boolean isDashLineEnabled() {
        // Fixed to true; updateDashLineMask depends on it.
        return true;
    }

    /**
     * Hide the editing controls
     */
    private void hideEditorViews() {
        // The bottom panel becomes INVISIBLE, so it keeps its layout height, while the back and
        // next buttons become GONE.
        backButton.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Records one log value per item_type in uploadInfo.mCameraEffect. If append is false, or the
     * type has no value yet, the value is replaced. If join is true, ",info" is always appended.
     * If join is false, it is appended only when it differs from the last entry, so "a,b" plus "b"
     * stays "a,b" and plus "c" becomes "a,b,c". Does nothing without uploadInfo.
     */
    protected void addCameraEffect(String info, String type, boolean append, boolean join) {
        // Example for a new entry: addCameraEffect("x", t, true, false) stores "x", because an
        // empty item_id is replaced even in append mode.
        if (uploadInfo == null) {
            return;
        }
        if (uploadInfo.mCameraEffect == null) {
            uploadInfo.mCameraEffect = new ArrayList<>();
        }
        CameraEffectTypeId cameraEffectTypeId = null;

        // If several entries share the type, the last one found is updated.
        for (CameraEffectTypeId cameraEffectInfo : uploadInfo.mCameraEffect) {
            if (TextUtils.equals(cameraEffectInfo.item_type, type)) {
                cameraEffectTypeId = cameraEffectInfo;
            }
        }
        if (cameraEffectTypeId == null) {
            cameraEffectTypeId = new CameraEffectTypeId();
            uploadInfo.mCameraEffect.add(cameraEffectTypeId);
        }
        cameraEffectTypeId.item_type = type;

        // With append off, the value replaces the old one. An empty info then empties the entry,
        // and the check below removes it.
        if (!append || TextUtils.isEmpty(cameraEffectTypeId.item_id)) {
            cameraEffectTypeId.item_id = info;
        } else {
            if (join) {
                cameraEffectTypeId.item_id = cameraEffectTypeId.item_id + "," + info;
            } else {
                // Only the last comma-separated value is compared, so "a,b" plus "a" becomes
                // "a,b,a".
                String[] effectInfoIdVector = cameraEffectTypeId.item_id.split(",");
                if (!TextUtils.equals(info, effectInfoIdVector[effectInfoIdVector.length - 1])) {
                    cameraEffectTypeId.item_id = cameraEffectTypeId.item_id + "," + info;
                }
            }
        }
        // Entries left empty are dropped so no empty type is reported.
        if (TextUtils.isEmpty(cameraEffectTypeId.item_id)) {
            uploadInfo.mCameraEffect.remove(cameraEffectTypeId);
        }
    }

    protected void addLogParam(String info, String type, boolean append) {
        // Replaces the value, or appends it without repeating the last entry when append is true.
        addCameraEffect(info, type, append, false);
    }

    private void addFilterLog(String logValue) {
        // Filter ids replace the previous filter value.
        addLogParam(logValue, LogVideoParams.P_FILTER.getDesc(), false);
    }

    private void setupEditor() {
        // Without an editor it only logs and returns.
        if (editor == null) {
            Log.e(TAG, "setupEditor is null");
            return;
        }
        LogUtils.debug(TAG, "Lannetro Editor setupEditor mDoInit=" + needInit);
        // One-time wiring: the progress thread and listener, any initial music, layout
        // preparation, the editor for the three view models, canvas settings from the config, and
        // the animation presenter.
        if (needInit) {
            // The progress thread polls the editor; progressListener moves the timeline and time
            // offset.
            VideoProgressManager.getInstance().startProgressThread(editor);
            VideoProgressManager.getInstance().addListener(progressListener);
            // Music from media_crop or upload uses half volume for both tracks.
            if (musicFilePath != null && !musicFilePath.isEmpty()) {
                applyMusic(musicFilePath, musicStartTime,
                        comeFrom.equals("media_crop") || comeFrom.equals(EXTRA_COME_FROM_UPLOAD));
            }

            prepareEditorLayout();

            // The editor goes to the view models before the canvas model loads the saved config.
            editorViewModel.setEditor(editor);
            clipViewModel.setEditor(editor);
            musicViewModel.setEditor(editor);
            clipViewModel.loadFromConfig(lannetroConfig);

            // The presenter is created here and registered on EventBus; releaseResources
            // unregisters it.
            animationPresenter = new EditAnimationEffectPresenterV2(this, editorViewModel);
            animationPresenter.registerEventBus();

            // Cleared at the end, so a failure earlier in the block leaves the wiring to be tried
            // again.
            needInit = false;
        }
    }

    private void applyMusic(String path, int startTime, boolean local) {
        // Sets the editor background music with the upload's music id, or "" without upload info.
        LogUtils.info(TAG, "apply music");
        EffectBean bean = new EffectBean();
        bean.setPath(path);
        bean.setStartTime(0L);
        int duration = musicDuration;
        if (duration == 0) {
            bean.setDuration(2147483647L);
        } else {
            bean.setDuration(duration * 1);
        }
        bean.setStreamStartTime(startTime * 1);
        bean.setStreamDuration(60000L);
        // The music id comes from uploadInfo, not from the musicId field.
        String musicId = uploadInfo != null ? uploadInfo.music_id : "";
        editor.setBGMusic(path, startTime, musicId);
        // Local music sets both the background and the original volume to 0.5; other music only
        // sets the saved weight to 0.
        if (local) {
            editor.setBGMVolume(0.5F);
            editor.setVolume(0.5F);
        } else {
            mediaManager.saveMusicWeight(0);
        }
    }

    /**
     * Prepare video editing layout
     */
    private void prepareEditorLayout() {
        // For drafts, musicFilePath takes the chosen audio of the stored upload entry, or "" when none
        // is found.
        if (editor == null) {
            return;
        }
        // Draft music comes from the stored upload entry for draftPath, or "" when no entry is
        // found.
        if (TextUtils.equals(comeFrom, "draftvideo")) {
            UploadDraftStore uploadReaderWriter = UploadDraftManager.INSTANCE.getHandlerByType("TYPE_VIDEO");
            AfUploadVideoInfo infoFromDB = null;
            if (uploadReaderWriter != null) {
                infoFromDB = uploadReaderWriter.findByUri(draftPath);
            }
            musicFilePath = infoFromDB == null ? "" : infoFromDB.choose_audio;
        }

        // Hidden until layoutEditorView makes it visible with the fitted size.
        glSurfaceView.setVisibility(View.INVISIBLE);

        // One-shot listener: after the first layout pass it sends the panel height, places the
        // time label, removes itself and records the height.
        bottomPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                editorViewModel.setCanvasType(bottomPanel.getHeight());
                updateBottomMargin();
                // Removed inside the callback so later layouts do not repeat the work.
                bottomPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                lastPanelHeight = bottomPanel.getHeight();
            }
        });
    }

    private void postGuideLayout() {
        if (guideView != null) {
            guideView.post(this::layoutGuideView);
        }
    }

    /**
     * Keeps the time label 7 dp above the bottom panel's height.
     */
    private void updateBottomMargin() {
        ((ConstraintLayout.LayoutParams) timeLabel.getLayoutParams()).bottomMargin =
                bottomPanel.getHeight() + AndroidUtils.dp2px(this, 7);
        timeLabel.requestLayout();
    }

    private void onFavoriteChanged(Boolean favorite) {
        // A true value opens the login flow for the favourites list.
        if (favorite) {
            LoginLauncher.startLikeLogin(this, "favorites_music_favorite_list");
        }
    }

    private void fillUploadMusicInfo(AfUploadVideoInfo uploadInfo) {
        // Music fields are filled only when a music path or id exists. The uploadInfo field must
        // be non-null, since it is read here.
        if (!TextUtils.isEmpty(musicFilePath) || !TextUtils.isEmpty(musicId)) {
            // At weight 100 the music time comes from musicDuration; otherwise it is copied from
            // uploadInfo. The other fields are copied from uploadInfo in both cases.
            if (mediaManager.getSavedMusicWeight() == 100) {
                uploadInfo.m_start_time = musicStartTime;
                uploadInfo.m_during_time = this.uploadInfo.m_during_time;
                uploadInfo.m_music_time = musicDuration;
                uploadInfo.m_need_crop = this.uploadInfo.m_need_crop;
                uploadInfo.music_id = this.uploadInfo.music_id;
                uploadInfo.music_title = this.uploadInfo.music_title;
                uploadInfo.choose_audio = this.uploadInfo.choose_audio;
                uploadInfo.music_url = this.uploadInfo.music_url;
            } else {
                uploadInfo.m_start_time = musicStartTime;
                uploadInfo.m_during_time = this.uploadInfo.m_during_time;
                uploadInfo.m_music_time = this.uploadInfo.m_music_time;
                uploadInfo.m_need_crop = this.uploadInfo.m_need_crop;
                uploadInfo.music_id = this.uploadInfo.music_id;
                uploadInfo.music_title = this.uploadInfo.music_title;
                uploadInfo.choose_audio = this.uploadInfo.choose_audio;
                uploadInfo.music_url = this.uploadInfo.music_url;
            }
            // When the copy lacks an id or title, id, title, path and duration come from this
            // activity's fields.
            if (TextUtils.isEmpty(uploadInfo.music_id) || TextUtils.isEmpty(uploadInfo.music_title)) {
                uploadInfo.music_id = musicId;
                uploadInfo.music_title = musicTitle;
                uploadInfo.choose_audio = musicFilePath;
                uploadInfo.m_music_time = musicDuration;
            }
        }
    }

    private void restoreBgMusicVolume() {
        // Applies the stored background music volume; posted from applyBackgroundMusic with a 200
        // ms delay.
        if (editor != null && lannetroConfig != null) {
            editor.setBGMVolume(lannetroConfig.getBgMusicVolume());
        }
    }

    private int getEffectColor(int animationType) {
        // Maps animation types to colours: 1→5, 2→4, 3→2, 5→1, 6→6, 8→3, 9→0. Any other type gets
        // index 0, the same as 9.
        switch (animationType) {
            case 1:
                return effectColors[5];
            case 2:
                return effectColors[4];
            case 3:
                return effectColors[2];
            case 5:
                return effectColors[1];
            case 6:
                return effectColors[6];
            case 8:
                return effectColors[3];
            case 9:
                return effectColors[0];
            default:
                return effectColors[0];
        }
    }

    private String getEffectName(int animationType) {
        // Same type keys as getEffectColor; unknown types share type 9's name.
        switch (animationType) {
            case 1:
                return getString(2131886139);
            case 2:
                return getString(2131886138);
            case 3:
                return getString(2131886144);
            case 5:
                return getString(2131886145);
            case 6:
                return getString(2131886142);
            case 8:
                return getString(2131886141);
            case 9:
                return getString(2131886143);
            default:
                return getString(2131886143);
        }
    }

    private void loadAnimationEffects() {
        // Builds the animation effect list once from the editor's clips. A non-empty list is kept
        // as is, for example one already set through the LiveData.
        if (editor == null) {
            return;
        }
        // Returns early when effects are already loaded.
        if (animationEffects != null && !animationEffects.isEmpty()) {
            return;
        }
        if (animationEffects == null) {
            animationEffects = new ArrayList<>();
        }
        Clip[] allClips = editor.getAllClips();
        if (allClips == null) {
            return;
        }

        // The config colour filter is applied here and remembered for the filter page.
        colorFilterPath = lannetroConfig == null ? null : lannetroConfig.getColorBitmap();
        if (!TextUtils.isEmpty(colorFilterPath)) {
            editor.selectColorFilter(colorFilterPath);
        }

        // A duration of 0 or less leaves the list empty.
        long totalDuration = editorViewModel.getDuration();
        long streamDuring = 0L;
        if (totalDuration <= 0L) {
            return;
        }
        // Start and end are fractions of the total, offset by the speed-adjusted length of the
        // clips before. Example: a first clip of 5000 ms at speed 2 adds 2500; a filter starting
        // at 1000 for 500 ms in the next clip, with a 10000 total, spans 0.35 to 0.40.
        for (Clip clip : allClips) {
            List<VideoFilter> videoFilters = clip.getVideoFilters();
            float speed = clip.getPlaySpeed();
            if (videoFilters != null) {
                for (VideoFilter videoFilter : videoFilters) {
                    // type 2 filters are animation effects
                    if (videoFilter.getType() == 2) {
                        // The animation type selects the colour and name.
                        int animationType = videoFilter.getAnimationType();
                        int color = getEffectColor(animationType);
                        float total = totalDuration;
                        // Each effect is added disabled, with the source filter attached.
                        AnimationEffectInfo info = new AnimationEffectInfo(animationType, getEffectName(animationType),
                                false, (streamDuring + videoFilter.getStartTime() * 1.0F) / total * 1.0F,
                                (streamDuring + videoFilter.getStartTime() + videoFilter.getDuration()) * 1.0F
                                        / (total * 1.0F), color, videoFilter, false);
                        animationEffects.add(info);
                    }
                }
            }
            // Speed-adjusted length of this clip, added to the offset for the next one.
            streamDuring += getClipDuration(clip, speed);
        }
    }

    private void onPositionChanged(Long position) {
        // Example: position 3000 with a 12000 duration gives progress 0.25 for the label.
        float progress = (float) position / editorViewModel.getDuration();
        thumbAdapter.refresh();
        updateTimeLabel(progress);
    }

    private void onPlayEndChanged(boolean end) {
        // Only a true end event pins the label to the full duration.
        if (end) {
            updateTimeLabel(1.0F);
        }
    }

    private long calcDraftDuration() {
        // Uses the view model duration when it exists; otherwise sums each segment's duration
        // divided by its speed.
        if (editorViewModel != null) {
            return editorViewModel.getDuration() / 1L;
        }
        long duration = 0L;
        // Example: segments of 4000 ms at speed 2 and 3000 ms at speed 1 give 5000.
        if (clipInfos != null && !clipInfos.isEmpty()) {
            for (ClipSegment clipInfo : clipInfos) {
                duration += clipInfo.getDuration() / clipInfo.getSpeed();
            }
        }
        return duration;
    }

    private void onWaveformReady(Float[] values) {
    }

    private void refreshClips(Clip[] videoClips) {
        // Rebuilds every segment enabled, then updates the duration and the text parent width.
        clipInfos.clear();
        for (int i = 0; i < videoClips.length; i++) {
            ClipSegment clip = ClipSegment.create(videoClips[i], i);
            clip.setEnabled(true);
            clipInfos.add(clip);
        }
        editorViewModel.setEffectList(clipInfos);
        thumbAdapter.refresh();
        // The reported duration follows each clip change.
        videoDuration = editorViewModel.getDuration();
        // Text beans are sized to the strip width after the adapter refresh.
        setTextParentWidth(getTotalWidth());
    }

    private void onPlayStatusChanged(boolean playing) {
        // Playing resumes progress polling and pausing stops it.
        setPlayIcon(playing);
        Log.e(TAG, "changePlayStatus " + playing + " at state " + getLifecycle().getCurrentState());
        if (playing) {
            VideoProgressManager.getInstance().resumeProgress();
        } else {
            VideoProgressManager.getInstance().pauseProgress();
        }
    }

    private long getClipDuration(Clip clip, float speed) {
        // Speeds of 0 or less return the raw duration. Example: 6000 ms at speed 1.5 gives 4000.
        if (speed <= 0) {
            return clip.getDuration();
        }
        return (long) (clip.getDuration() / speed);
    }

    private void removeCameraEffect(String type) {
        // Requires uploadInfo; a null effect list is ignored.
        if (uploadInfo.mCameraEffect == null) {
            return;
        }
        // Matches are collected first and removed together, avoiding a
        // ConcurrentModificationException during iteration.
        List<CameraEffectTypeId> removeList = new ArrayList<>();

        for (CameraEffectTypeId cameraEffectInfo : uploadInfo.mCameraEffect) {
            if (TextUtils.equals(cameraEffectInfo.item_type, type)) {
                removeList.add(cameraEffectInfo);
            }
        }

        if (!removeList.isEmpty()) {
            uploadInfo.mCameraEffect.removeAll(removeList);
        }
    }

    private boolean hasCameraEffectType(String type) {
        // Requires uploadInfo; a null list means no type is present.
        List<CameraEffectTypeId> cameraEffects = uploadInfo.mCameraEffect;
        if (cameraEffects == null) {
            return false;
        }
        for (CameraEffectTypeId cameraEffectInfo : cameraEffects) {
            if (TextUtils.equals(cameraEffectInfo.item_type, type)) {
                return true;
            }
        }
        return false;
    }

    public TextEditorController getPanelController() {
        return panelController;
    }

    private void openMusicList(boolean fromMediaPanel) {
        // Passes the current title and id to the music list; the fromMediaPanel flag is not read.
        Intent intent = new Intent(this, MusicListActivity.class);
        intent.putExtra("INTENT_MUSIC_TITLE", musicTitle);
        intent.putExtra("INTENT_MUSIC_ID", musicId);
        startActivityForResult(intent, REQUEST_CODE_LOCAL_MUSIC_SELECT);
    }

    private void onMusicSelected(SelectMusicInfo info) {
        // Title and category always follow the pick. Path and duration follow only for tracks
        // without an id.
        if (info != null) {
            MusicQuery.MediaEntity mediaEntity = info.mediaEntity;
            if (mediaEntity != null) {
                musicTitle = mediaEntity.title;
                // The music panel gives a pick without an id the id "upload"; the editor keeps it without one.
                musicId = "upload".equals(mediaEntity.music_id) ? "" : mediaEntity.music_id;
                // The category is used later by reportStatistics and reportEditorStats.
                musicCategory = mediaEntity.logMusicCategory;
                // Picks without an id supply their own path and duration.
                if (TextUtils.isEmpty(musicId)) {
                    musicFilePath = info.mediaEntity.path;
                    musicDuration = info.mediaEntity.duration;
                }
            }
        }
    }

    private void requestPermission(String permission) {
        // Request code 106 is handled in onRequestPermissionsResult.
        PermissionHelper.requestPermission(this, permission, 106);
    }

    private void openPermissionSettings(String permission) {
        // Settings code 14 is handled in onActivityResult.
        PermissionHelper.openPermissionSettings(this, 14);
    }

    private void dismissGuide() {
        // Stores the flag that makes initGuideOverlay skip the overlay next time and hides any
        // overlay shown now.
        AppPreferences.getInstance().putBoolean("editor_guide_variety", true);
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
        }
    }

    private void dismissMusicPanel() {
        // Closes music sticker mode and shows the editor view again.
        if (panelController != null && panelController.isStickerMode()) {
            panelController.showEditor();
        }
    }

    private void setBackgroundMusic(String musicPath, int startPos) {
        // Needs the editor. The track starts at startPos, while the music panel gets the config's
        // start time and volumes.
        if (isEditorNotReady()) {
            return;
        }
        // The music id comes from uploadInfo, or "" without it.
        String musicId = uploadInfo != null ? uploadInfo.music_id : "";

        SelectMusicInfo musicInfo = new SelectMusicInfo();
        MusicQuery.MediaEntity mediaEntity = new MusicQuery.MediaEntity();
        mediaEntity.path = musicPath;
        mediaEntity.music_id = musicId;
        mediaEntity.title = musicTitle;
        musicInfo.mediaEntity = mediaEntity;

        // Negative stored volumes are treated as unset and not copied.
        if (lannetroConfig != null) {
            musicInfo.startPos = lannetroConfig.getBgMusicStartTime();
            if (lannetroConfig.getOriginVolume() >= 0) {
                musicInfo.originalVol = lannetroConfig.getOriginVolume();
            }
            if (lannetroConfig.getBgMusicVolume() >= 0) {
                musicInfo.bgmVol = lannetroConfig.getBgMusicVolume();
            }
        }

        musicViewModel.selectMedia(mediaEntity);
        musicViewModel.setMusicInfo(musicInfo);
        // The background track starts at full volume.
        editor.setBGMusic(musicPath, startPos, musicId);
        editor.setBGMVolume(1.0F);
        editor.startMusicPlayer();
    }

    private void clearExitFlag() {
        // Runs only when the flag is TRUE, and clears it, so the record-edit cleanup is scheduled
        // at most once per arming.
        if (exitCleanFlag != null && exitCleanFlag) {
            exitCleanFlag = null;
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().scheduleRecordEditClean();
        }
    }

    private AfUploadVideoInfo buildUploadInfo() {
        // Modifies and returns the uploadInfo field itself, so it must be non-null.
        AfUploadVideoInfo info = this.uploadInfo;
        // A custom cover replaces the picture file and clears isDefaultCover.
        if (!TextUtils.isEmpty(coverCachePath)) {
            info.setPicFile(coverCachePath);
            info.isDefaultCover = false;
        }
        // Stores the project path, duration and temporary files, then collects text statistics.
        info.url_config = projectJsonPath;
        info.time = editorViewModel.getDuration();
        info.mTempFilePaths = tempFilePaths;

        List<TextEditorBean> textEditorBeans = TextEditorFacade.getInstance().getAllBeans();
        List<Integer> textColorIdList = new ArrayList<>();
        List<Integer> postChartletIdList = new ArrayList<>();
        StringBuilder textColor = null;
        StringBuilder backgroundColor = null;
        StringBuilder strokeColor = null;
        int textCount = 0;
        // Example: two text beans with colour ids 3 and 5 and one sticker give textCount 2 if
        // their text is non-empty, textColor "3,5" and one sticker id.
        for (TextEditorBean editorBean : textEditorBeans) {
            if (!TextUtils.isEmpty(editorBean.getText())) {
                textCount++;
            }
            // Text colours are taken only from non-sticker beans; stickers add their sticker id.
            if (!editorBean.isSticker()) {
                if (editorBean.getTextColor() != null) {
                    textColorIdList.add(editorBean.getTextColor().getTextColorId());
                    if (textColor == null) {
                        textColor = new StringBuilder("" + editorBean.getTextColor().getTextColorId());
                    } else {
                        textColor.append(",").append(editorBean.getTextColor().getTextColorId());
                    }
                }
            } else {
                postChartletIdList.add(editorBean.getStickerId());
            }
            // Background and stroke colours are collected from any bean that has them.
            if (editorBean.getTextBackgroundColor() != null) {
                if (backgroundColor == null) {
                    backgroundColor = new StringBuilder("" + editorBean.getTextBackgroundColor().getTextColorId());
                } else {
                    backgroundColor.append(",").append(editorBean.getTextBackgroundColor().getTextColorId());
                }
            }
            if (editorBean.getTextStrokeColor() != null) {
                if (strokeColor == null) {
                    strokeColor = new StringBuilder("" + editorBean.getTextStrokeColor().getTextColorId());
                } else {
                    strokeColor.append(",").append(editorBean.getTextStrokeColor().getTextColorId());
                }
            }
        }
        // Logs text, speed, clip counts, music and effects into mCameraEffect.
        reportEditorStats(info, textColorIdList, postChartletIdList, textCount, textColor, backgroundColor, strokeColor);
        return info;
    }

    private void reportEditorStats(AfUploadVideoInfo info, List<Integer> textColorIdList, List<Integer> postChartletIdList,
                                   int textCount, StringBuilder textColor, StringBuilder backgroundColor, StringBuilder strokeColor) {
        // Old values are removed before adding, so repeated calls do not pile up.
        removeCameraEffect(LogVideoParams.P_TEXT.getDesc());
        removeCameraEffect(LogVideoParams.P_TEXT_COLOR.getDesc());
        removeCameraEffect(LogVideoParams.P_BACKGROUND_COLOR.getDesc());
        removeCameraEffect(LogVideoParams.P_BORDER_COLOR.getDesc());
        if (textCount > 0) {
            addLogParam("" + textCount, LogVideoParams.P_TEXT.getDesc(), false);
            if (textColor != null) {
                addLogParam(textColor.toString(), LogVideoParams.P_TEXT_COLOR.getDesc(), false);
            }
            if (backgroundColor != null) {
                addLogParam(backgroundColor.toString(), LogVideoParams.P_BACKGROUND_COLOR.getDesc(), false);
            }
            if (strokeColor != null) {
                addLogParam(strokeColor.toString(), LogVideoParams.P_BORDER_COLOR.getDesc(), false);
            }
        }
        // The collected id lists are stored on the upload info.
        info.mTextColorIdList = textColorIdList;
        info.mPostChartletIdList = postChartletIdList;

        String slowFastDesc = LogVideoParams.P_SLOW_FAST.getDesc();
        // Speeds are rebuilt from scratch each time.
        removeCameraEffect(slowFastDesc);

        Clip[] clips = editorViewModel.getClips();
        int pictureNumSdk = 0;
        int videoNumSdk = 0;
        int pictureMvNum = 0;
        int videoMvNum = 0;

        if (clips != null) {
            // Example: speeds 1.0, 2.0 and 1.0 log "1.0,2.0,1.0", because join appends even
            // repeated values.
            for (Clip videoClip : clips) {
                if (videoClip != null) {
                    // The first clip sets the value, since the entry is empty; later clips append.
                    addCameraEffect("" + videoClip.getPlaySpeed(), LogVideoParams.P_SLOW_FAST.getDesc(), true, true);
                    if (videoClip.mimeType() != null && videoClip.mimeType() != null) {
                        if (videoClip.mimeType().startsWith("image")) {
                            if (videoClip.getVideoSource() == 1) {
                                pictureMvNum++;
                            } else {
                                pictureNumSdk++;
                            }
                        } else if (videoClip.mimeType().startsWith("video") && videoClip.getVideoType() != 1) {
                            if (videoClip.getVideoSource() == 1) {
                                videoMvNum++;
                            } else {
                                videoNumSdk++;
                            }
                        }
                    }
                }
            }
        }

        // Counts are replaced the same way as in initClipSegments, with zero counts removed.
        String pictureNumSdkDesc = LogVideoParams.T_PICTURE_NUM.getDesc();
        removeCameraEffect(pictureNumSdkDesc);
        String videoNumSdkDesc = LogVideoParams.T_VIDEO_NUM.getDesc();
        removeCameraEffect(videoNumSdkDesc);
        String pictureMvNumDesc = LogVideoParams.P_PICTURE_NUM.getDesc();
        removeCameraEffect(pictureMvNumDesc);
        String videoMvNumDesc = LogVideoParams.P_VIDEO_NUM.getDesc();
        removeCameraEffect(videoMvNumDesc);
        addLogParam(pictureNumSdk > 0 ? "" + pictureNumSdk : "", pictureNumSdkDesc, false);
        addLogParam(videoNumSdk > 0 ? "" + videoNumSdk : "", videoNumSdkDesc, false);
        addLogParam(pictureMvNum > 0 ? "" + pictureMvNum : "", pictureMvNumDesc, false);
        addLogParam(videoMvNum > 0 ? "" + videoMvNum : "", videoMvNumDesc, false);
        String musicTagDesc = LogVideoParams.P_MUSIC_TAG.getDesc();
        removeCameraEffect(musicTagDesc);
        String musicDesc = LogVideoParams.P_MUSIC.getDesc();
        removeCameraEffect(musicDesc);
        // Music is logged unless the category is -2.
        if (!TextUtils.isEmpty(musicId) && musicCategory != -2) {
            addLogParam(musicId, musicDesc, false);
            addLogParam("" + musicCategory, musicTagDesc, false);
        }

        // Effect names are joined in list order, repeats included; an empty list removes the
        // entry.
        if (animationEffects != null && animationEffects.size() > 0) {
            for (AnimationEffectInfo effect : animationEffects) {
                addCameraEffect(effect.getEffectName(), LogVideoParams.P_EFFECT_FILTER.getDesc(), true, true);
            }
        } else {
            removeCameraEffect(LogVideoParams.P_EFFECT_FILTER.getDesc());
        }
    }

    private VideoEditorBean buildEditorBean() {
        // The project path and all text beans go back to the draft caller.
        VideoEditorBean bean = new VideoEditorBean();
        bean.setJsonPath(projectJsonPath);
        bean.setTextEditorBeanList(TextEditorFacade.getInstance().getAllBeans());
        return bean;
    }

    private void hideDashboard() {
        // The dashboard becomes GONE at once, then the out animation runs.
        dashboardContainer.setVisibility(View.GONE);
        cancelDashboardInAnimation();
        animateDashboardOut();
    }

    private boolean showDashboard(boolean show) {
        // A fast repeat click returns false, which callers take as the dashboard not being shown.
        if (com.galviza.lannetro.effect.utils.CommonUtils.isFastClick()) {
            return false;
        }

        editorViewModel.pause();
        // An existing dashboard fragment is shown, or removed when show is false.
        if (toggleFragment("edit_dashboard", show)) {
            return true;
        }

        // Without a fragment, show adds one; hiding with no fragment returns false.
        if (show) {
            addFragment(new VideoEditDockFragment(), "edit_dashboard");
            return true;
        }
        return false;
    }

    private void showTimeline() {
        // Makes the dashboard visible and slides it in, cancelling any slide-out.
        dashboardContainer.setVisibility(View.VISIBLE);
        cancelDashboardOutAnimation();
        animateDashboardIn();
    }

    private void toggleEditorPanel(Boolean active) {
        // true restores the editing controls and closes the dashboard; false hides the controls.
        if (active) {
            showEditorPanel();
            hideDashboard();
            showDashboard(false);
            syncDashboardHeight();
        } else {
            hideEditorViews();
        }
    }

    private void showRatioPanel(boolean show) {
        // Gestures and the dash-line mask follow the ratio panel.
        sorptionLayout.setGestureEnabled(show);
        updateDashLineMask(show);
        // Missing fragments are created only when showing, with the mask centre set first.
        if (toggleFragment("edit_ratio", show)) {
            return;
        }
        if (show) {
            updateDashLineCenter();
            addFragment(new VideoEditRatioFragment(), "edit_ratio");
        }
    }

    private void showTransitionPanel(boolean show) {
        // Playback pauses whether the panel opens or closes.
        if (editorViewModel != null) {
            editorViewModel.pause();
        }
        // While open, a transition listener is set; it is cleared when the panel closes.
        if (show && editorViewModel != null) {
            editorViewModel.setTransitionListener(null);
            editorViewModel.setTransitionListener(new IEditorTransitionListener() {
                private void onTransitionDone(int index) {
                    // Playback pauses when the transition that ends is the one at the current mode
                    // index.
                    if (editorViewModel != null && index == editorViewModel.getCurrentMode()) {
                        editorViewModel.pause();
                    }
                }

                @Override
                public void onTransitionEnd(Clip clip, int index) {
                    runOnUiThread(() -> onTransitionDone(index));
                }

                @Override
                public void onTransitionStart(Clip clip, int index) {
                }
            });
        } else if (editorViewModel != null) {
            editorViewModel.setTransitionListener(null);
        }
        // The transition fragment is reused if one exists.
        if (toggleFragment("edit_transition", show)) {
            return;
        }
        if (show) {
            addFragment(new VideoEditTransitionFragment(), "edit_transition");
        }
    }

    private void addFragment(Fragment fragment, String tag) {
        // Fragments are added to the view dashboardContainer was bound from, allowing state loss.
        getSupportFragmentManager()
                .beginTransaction()
                .add(2131362459, fragment, tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back goes through several stages before leaving: guide, dashboard, sticker mode, text
        // selection, and finally the leave dialog.
        if (guide.isShowing()) {
            guide.dismiss();
        } else if (isDashboardVisible()) {
            // Exit timeline mode first
            editorViewModel.setDirty(true);
        } else if (panelController.isStickerMode()) {
            // Exit sticker mode first
            panelController.hideSelectionBox();
        } else if (panelController.hasSelection()) {
            // Clear selected text
            panelController.setMusicEnabled(false);
        } else {
            showLeaveDialog();
        }
    }

    @Override
    public void onClick(View view) {
        // The play button uses a 500 ms guard and the other buttons 2000 ms.
        if (view != playButton) {
            if (clickGuard.isFastClick(view, 2000)) {
                return;
            }
        } else if (clickGuard.isFastClick(view, 500)) {
            return;
        }
        dismissGuide();
        // Music pauses preview and music, hides the controls, clears the selection, resets the
        // playing marks and shows the music list.
        if (view == musicButton) {
            if (animationPresenter != null && editor != null) {
                animationPresenter.pausePlayback();
                editor.pauseMusicPlayer();
            } else {
                LogUtils.debug(TAG, "editAnimationEffectPresenter2 is null");
            }
            hideEditorViews();
            panelController.clearTextSelection();
            // The entity list starts empty.
            if (musicEntities == null) {
                musicEntities = new ArrayList<>();
            }
            for (MusicQuery.MediaEntity entity : musicEntities) {
                entity.is_playing = false;
            }
            panelController.setMusicList(musicEntities);
            EditorEventHelper.INSTANCE.trackClick(EditorEventHelper.ClickEvent.MUSIC, this);
            if (!panelController.isKeyboardShown()) {
                showEditorPanel();
            }
        } else if (view == nextButton) {
            // Drafts export in the background and return the cover, upload info and editor bean to
            // the caller.
            if (TextUtils.equals(comeFrom, "draftvideo")) {
                exportInBackground();
                Intent intent = new Intent();
                intent.putExtra("svideo_thumbnail", coverCachePath);
                if (uploadInfo != null) {
                    fillUploadMusicInfo(uploadInfo);
                    intent.putExtra("upload_video_param", uploadInfo);
                }
                intent.putExtra("key_editor_video_info", buildEditorBean());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Publishing needs the editor.
                if (isEditorNotReady()) {
                    return;
                }
                startPublish();
            }
        } else if (view == filterButton) {
            hideEditorViews();
            StatisticsManager.reportEvent(100057, getPageReporter());
            // If the filter page cannot be shown, the editing controls come back.
            if (!mediaManager.showPageWithTag(getSupportFragmentManager(), UIEditorPage.FILTER_EFFECT, colorFilterPath)) {
                showEditorPanel();
            }
        } else if (view == effectButton) {
            if (animationPresenter != null) {
                animationPresenter.pausePlayback();
            } else {
                LogUtils.debug(TAG, "editAnimationEffectPresenter2 is null");
            }
            hideEditorViews();
            // Effects are loaded before being handed to the panel.
            loadAnimationEffects();
            panelController.setAnimationList(animationEffects);
            EditorEventHelper.INSTANCE.trackClick(EditorEventHelper.ClickEvent.EFFECT, getPageReporter());
            if (!panelController.isTextMode()) {
                showEditorPanel();
            }
        } else if (view == ratioButton) {
            // The first ratio click stores the preference and swaps the drawable, as bindViews
            // does when it is already set.
            if (!ratioNewClicked) {
                ratioNewClicked = true;
                ratioButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131232206, 0, 0);
                AppPreferences.getInstance().setRatioNewClicked();
            }
            hideEditorViews();
            panelController.setAnimationCallback(getPageReporter());
            if (!panelController.hasText()) {
                showEditorPanel();
            }
        } else if (view == textButton) {
            hideEditorViews();
            panelController.setTextCallback(getPageReporter());
            EditorEventHelper.INSTANCE.trackClick(EditorEventHelper.ClickEvent.TEXT, getPageReporter());
            if (!panelController.canUndo()) {
                showEditorPanel();
            }
        } else if (view == cropButton) {
            hideEditorViews();
            showTimeline();
            // Frame time is the scrolled fraction of the duration. Example: 0.25 of 12000 gives
            // 3000.
            editorViewModel.setFrameTime((long) (getProgressRatio() * editorViewModel.getDuration()));
            if (!showDashboard(true)) {
                showEditorPanel();
            }
            EditorEventHelper.INSTANCE.trackClick(EditorEventHelper.ClickEvent.EDIT, getPageReporter());
        } else if (view == playButton) {
            // Playback toggles after the click animation ends, then the guide moves to the slide
            // hint.
            AnimUtils.playClickAnimation(playButton, getLifecycle(),
                    (clickedView, animator) -> onPlayButtonAnimEnd(clickedView, animator));
            dismissGuide();
            showSlideGuide();
        }
    }

    private void showSlideGuide() {
        // The slide guide shows only after the first-run overlay was dismissed and while the panel
        // is visible.
        if (AppPreferences.getInstance().getBoolean("editor_guide_variety", false)
                && bottomPanel.getVisibility() == View.VISIBLE) {
            guide.show(2131558540, IEditorGuide.GuideType.SLIDE, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from permission settings (code 14) refreshes the music permission state.
        if (14 == requestCode && resultCode == RESULT_OK && editorViewModel != null) {
            musicViewModel.setSelectingMode(PermissionUtils2.getPermissionState(this));
        }

        // A music pick stores path, duration, id and title. The cancel flag clears them after
        // handing the old id to applyFont.
        if (requestCode == REQUEST_CODE_LOCAL_MUSIC_SELECT) {
            if (resultCode == RESULT_OK) {
                musicSelectedPath = data.getStringExtra("mucenter_verticalsic_path");
                // This local start time is separate from the musicStartTime field.
                int musicStartTime = data.getIntExtra("music_start_time", 0);
                musicDuration = data.getIntExtra("music_total_time", 0);
                musicId = data.getStringExtra("music_id");
                MusicQuery.MediaEntity entity = (MusicQuery.MediaEntity) data.getSerializableExtra("music_entity");
                String musicTitle = data.getStringExtra(EXTRA_MUSIC_TITLE);
                // A cancelled pick clears the path, id and title.
                if (data.getBooleanExtra("INTENT_KEY_CANCEL_MUSIC", false)) {
                    musicSelectedPath = "";
                    if (panelController != null) {
                        panelController.applyFont(musicId);
                    }
                    musicId = "";
                    musicTitle = "";
                }
                this.musicTitle = musicTitle;
                mediaManager.setMusicInfo(musicTitle, musicSelectedPath, musicDuration);

                // A missing music type keeps the current category.
                musicCategory = data.getIntExtra("music_type", musicCategory);

                if (uploadInfo != null) {
                    uploadInfo.musicClassify = musicCategory;
                }

                // The music fields are stored even without an editor; only applying the music
                // needs it.
                if (isEditorNotReady()) {
                    return;
                }

                // The music is applied through the panel only when a path and entity came back.
                if (musicSelectedPath != null && !musicSelectedPath.isEmpty() && entity != null) {
                    entity.logMusicCategory = musicCategory;
                    panelController.selectMusic(entity, musicStartTime);
                }
            }
        } else if (requestCode == REQUEST_CODE_DRAFT_THUMB) {
            if (resultCode == RESULT_OK) {
                if (isEditorNotReady()) {
                    return;
                }
                // The cover is scaled to the video size on a background thread.
                String path = data.getStringExtra("thumbnail");
                CacheDirs.runOnBackground(() -> saveCover(path));
            }
        } else if (requestCode == REQUEST_CODE_START_PUBLISH) {
            // The publish result is ignored without an editor.
            if (isEditorNotReady()) {
                return;
            }
            if (resultCode == RESULT_OK) {
                // The returned upload info gets the current duration before being passed on.
                if (data.getSerializableExtra("upload_video_param") != null) {
                    AfUploadVideoInfo info = (AfUploadVideoInfo) data.getSerializableExtra("upload_video_param");
                    if (info != null) {
                        info.time = editorViewModel.getDuration();
                    }
                    data.putExtra("upload_video_param", info);
                }
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == 2001) {
                // Result 2001 from publishing is passed through and ends this activity.
                setResult(resultCode, data);
                finish();
            }
        }
    }

    private void saveCover(String path) {
        // Writes a scaled copy to a new cover path and stores that path in coverCachePath.
        BitmapFileUtils.scaleImageFile(path, coverCachePath = CacheDirs.newCoverPath(getApplicationContext()),
                editor.getVideoWidth(), editor.getVideoHeight());
    }

    private void setClipEditInfos(List<ClipEditInfo> infos) {
        // Passes the clip edit list to the canvas model.
        clipViewModel.setClipList(infos);
    }

    private void onBlankClick(View view) {
        // Clears text selection; a visible overlay with the panel shown switches to the slide
        // guide.
        TextEditorFacade.getInstance().select(null);
        if (guideView != null && guideView.getVisibility() == View.VISIBLE
                && bottomPanel.getVisibility() == View.VISIBLE) {
            dismissGuide();
            showSlideGuide();
        }
    }

    private void onBackClick(View view) {
        showLeaveDialog();
    }

    private void onViewListenerReady() {
        // Read by createEditor as the view flag for editor.init.
        viewFlag = true;
    }

    private void togglePlayback() {
        if (isEditorNotReady()) {
            return;
        }
        // Needs the editor; the view model's prepare handles the play state.
        editorViewModel.prepare();
    }

    private void onPlayButtonAnimEnd(View view, Animator animator) {
        togglePlayback();
    }

    private boolean isEditorNotReady() {
        // Logs and returns true while the editor is missing, letting callers skip their work.
        if (editor == null) {
            Log.e(TAG, "Editor is not initialized");
            return true;
        }
        return false;
    }

    private boolean isDashboardVisible() {
        // Visibility decides whether back first leaves timeline mode.
        return dashboardContainer.getVisibility() == View.VISIBLE;
    }

    private boolean isAnimationPlaying() {
        // Reflects dashboardShown from the slide animations.
        return dashboardShown;
    }

    private boolean isRecorderSource() {
        return EXTRA_COME_FROM_RECORDER.equals(comeFrom);
    }

    public void onSeek(Float position) {
        // Reloads the video size whatever the position value.
        clipViewModel.loadVideoSize();
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoStop() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
