/*
 * Runs a segmented short-video recording screen. a(Bundle) builds and configures the SDK recorder,
 * and a(LayoutInflater, ...) inflates and binds the preview and controls once; taps on the round
 * time bar then start and stop clips, and each clip gets its own timestamped cache file. Recorder
 * callbacks arrive off the UI thread and are posted back to it. onProgress feeds the time bar and
 * a handler check that stops a clip at the next time-fix point, and onFinish builds output
 * parameters, a project file and an intent to EditorActivity. The shared flags recordStopped,
 * recordPaused and finishPending decide which controls show and whether a stopped clip continues
 * into composing. Sticker lists come from a one-day preference cache or a network request, flings
 * cycle filters, and picker and dialog results return through a(int, int, Intent).
 */
package com.talriza.chat.camera.recorder;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.v4.app.g;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.common.utils.CommonUtil;
import com.aliyun.common.utils.DensityUtil;
import com.aliyun.common.utils.MySystemParams;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.qupai.import_core.AliyunIImport;
import com.aliyun.qupai.import_core.AliyunImportCreator;
import com.aliyun.qupaiokhttp.HttpRequest;
import com.aliyun.qupaiokhttp.StringHttpRequestCallback;
import com.aliyun.quview.CircleProgressBar;
import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.EncoderInfoCallback;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.aliyun.svideo.sdk.external.struct.effect.EffectPaster;
import com.aliyun.svideo.sdk.external.struct.encoder.EncoderInfo;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.form.PreviewPasterForm;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.effect.panel.EffectChangeListener;
import com.talriza.chat.camera.effect.panel.EffectConfig;
import com.talriza.chat.camera.effect.panel.EffectData;
import com.talriza.chat.camera.effect.panel.EffectKind;
import com.talriza.chat.camera.effect.panel.EffectManager;
import com.talriza.chat.camera.effect.panel.PanelListener;
import com.talriza.chat.camera.recorder.util.FaceModelLoader;
import com.talriza.chat.camera.recorder.util.OrientationDetector;
import com.talriza.chat.camera.util.AfPasterInfo;
import com.talriza.chat.camera.util.CameraResourceUtils;
import com.talriza.chat.data.GalasCache;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.glide.ImageLoader;
import com.talriza.chat.net.LannetroJson;
import com.talriza.chat.ui.activity.galas.GalasTaskDialog;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.customview.RoundRecordTimeBar;
import com.talriza.chat.utils.BackgroundMusicManager;
import com.talriza.chat.utils.BitmapUtils;
import com.talriza.chat.utils.ClickAnimator;
import com.talriza.chat.utils.FileUtils3;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.utils.RecordCountDown;
import com.talriza.chat.utils.ToastHelper;
import com.talriza.chat.utils.UserManager;
import com.talriza.chat.widget.MarqueeTextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The fragment itself is the listener for clicks, preview touches, tap and fling gestures, pinch
 * scaling, effect-panel changes and media completion, so all of that input is routed through this
 * one instance and its shared fields.
 */
public class CameraRecordFragment extends g
        implements
        MediaPlayer.OnCompletionListener,
        GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener,
        View.OnClickListener,
        View.OnTouchListener,
        EffectChangeListener {

    /**
     * Request codes that a(int, int, Intent) uses to tell results apart. REQUEST_CODE_MUSIC is
     * also compared against the resultCode of the next-step screen, where it means the result is
     * passed straight up.
     */
    public static final int REQUEST_CODE_MUSIC = 2001;
    public static final int REQUEST_CODE_NEXT_STEP = 2003;
    public static final int REQUEST_CODE_GALAS = 2004;
    /**
     * Bundle key under which showGalasDialog passes galasGroupId to GalasTaskDialog.
     */
    public static final String GALAS_ID = "galas_id";
    private static final String TAG = "CameraRecordFragment";
    /**
     * Static output geometry shared by every instance: 540x960 at 25 fps goes into the recorder's
     * MediaInfo. onFinish reuses the two sizes and swaps them when the first clip was not shot at
     * rotation 90 or 270.
     */
    private static int videoWidth = 540;
    private static int videoHeight = 960;
    private static int frameRate = 25;
    private static int iconMarginPx;
    private SurfaceView previewView;
    private CircleProgressBar recordProgressBar;
    /**
     * Side of the square record progress bar, one fifth of the screen width, e.g. 1080 px wide
     * gives 216 px.
     */
    private int progressBarSize;
    private EffectPaster effectPaster;
    private String videoPath;
    private String videoFileName;
    /**
     * Scale factor seen at the previous onScale event; the zoom changes by the difference between
     * consecutive factors.
     */
    private float lastScaleFactor;
    /**
     * Camera zoom kept in the range 0..1; F() applies it again so the zoom survives a preview
     * restart.
     */
    private float zoomLevel;
    /**
     * Set by the frame callback's openFailed; once true, taps on the record bar return without
     * recording.
     */
    private boolean cameraFailed;
    /**
     * Gate for onFrameBack; while it is false each preview frame is returned from before any
     * rotation work.
     */
    private boolean frameCallbackActive;
    private AliyunIClipManager clipManager;
    private OrientationDetector orientationDetector;
    private ImageView ivTimerRed;
    private ImageView ivGalas;
    private TextView tvCountDownSwitch;
    private TextView tvCountdown;
    private TextView tvComplete;
    private TextView tvFilterName;
    private TextView tvTipText;
    private LinearLayout recordTabLayout;
    private ImageView ivDelete;
    private AliyunIRecorder recorder;
    private FrameLayout copyResTipLayout;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private TextView tvSwitchCamera;
    /**
     * Value of the picker's music_select_local extra; 1 sends applyMusicToInfo down its local-file
     * branch even when a musicId is present.
     */
    private int musicSelectLocal;
    private ImageView ivGuidePaster;
    /**
     * Sticker list from the latest applyPasterData call; it stays null until a cached or
     * downloaded list has been applied.
     */
    private List<AfPasterInfo> pasterInfos;
    /**
     * Set when mergeLocalPasters finds sticker ids that are missing from the online map; it keeps
     * the red dot on the sticker button.
     */
    private boolean hasRedDot;
    /**
     * Sticker whose icon replaces the default on the sticker button, looked up from the first id
     * of the saved red-dot list.
     */
    private AfPasterInfo currentPasterInfo;
    /**
     * Created on the first countdown and reused by later ones; G() cancels it and H() cancels and
     * clears it.
     */
    private RecordCountDown countDownTimer;
    /**
     * Time-fix data from the panel; its fixTimes are the points where a clip stops by itself and
     * recordDuration tracks total recorded time.
     */
    private EffectData effectData;
    /**
     * Next automatic stop point in ms, kept 50 ms before a fix time by updateFixTime; 0 means no
     * stop is pending.
     */
    private int fixTime;
    private RadioGroup rgRate;
    private View rightBar;
    private FrameLayout flPickMusic;
    /**
     * Filter directories indexed by filterIndex and by the panel's effectId; entry 0 is null and
     * means no filter.
     */
    private String[] filterPaths;
    private ImageView ivPaster;
    private ImageView ivPasterRed;
    private TextView tvFilter;
    private View rootView;
    private EffectConfig effectConfig;
    /**
     * Sticker path last applied, remembered so F() and the music result can add the sticker again.
     */
    private String pasterPath;
    private EffectManager effectManager;
    private String musicPath;
    private int musicStartTime;
    private int musicTotalTime;
    private Context appContext;
    /**
     * Rotation captured when the first clip starts; onFinish uses it to choose portrait or
     * landscape output size.
     */
    private int orientation;
    private RoundRecordTimeBar roundTimeBar;
    private RelativeLayout rlDeleteBottom;
    private RelativeLayout llPickMusic;
    private ImageView ivMusicCover;
    private MarqueeTextView tvMusicTitle;
    private String localMusicPath;
    private String musicId;
    private String musicCoverUrl;
    /**
     * 1 when the picker asked for the music to be cropped; applyMusicToInfo turns it into the
     * boolean m_need_crop.
     */
    private int musicNeedCrop;
    private TextView tvSwitchLight;
    private ImageView ivBack;
    private ImageView ivMusic;
    private TextView tvTimeFix;
    private RelativeLayout rlTimeFix;
    private RelativeLayout rlCountDownSwitch;
    private ImageView ivFixRed;
    private FlashType flashType = FlashType.OFF;
    private CameraType cameraType = CameraType.FRONT;
    /**
     * When true, a record tap first runs the three-second countdown instead of recording at once.
     */
    private boolean countDownEnabled = false;
    /**
     * Desired visibility of the speed radio group, flipped by the speed button and applied by
     * toggleSpeedPanel.
     */
    private boolean speedEnabled = true;
    /**
     * Background task that composes the clips; finishRecording refuses to start a second one while
     * this is not FINISHED.
     */
    private AsyncTask<Object, Void, Object> finishTask = null;
    /**
     * Debounce time shared by the complete button, the record bar and the fix-time stop; setting
     * it to 0 lets the next tap through at once.
     */
    private long lastClickTime = 0L;
    /**
     * The camera switch is ignored unless more than 1000 ms have passed since this time.
     */
    private long lastSwitchTime = 0L;
    private int recordCounter = 0;
    private int filterIndex = 0;
    /**
     * Total recorded ms, clips already kept plus the clip in progress; 5000 or more makes the
     * complete button fully opaque.
     */
    private int recordedDuration = 0;
    private int beautyLevel = 90;
    /**
     * True when no clip is being recorded; restoreRecordUi sets it and pauseRecordUi and the
     * countdown clear it.
     */
    private boolean recordStopped = true;
    /**
     * True from the start of a clip or countdown until postRecordDuration runs; while true, G()
     * cancels the clip instead of keeping it.
     */
    private boolean recordPaused = false;
    /**
     * Whether the galas banner and dialog are used for galasGroupId; read from GalasCache in
     * a(Bundle).
     */
    private boolean galasEnabled = false;
    /**
     * True while GalasCache reports the dialog not yet shown for this group; it schedules an
     * automatic showing in bindViews.
     */
    private boolean galasNeedsConfirm = false;
    private String galasGroupId = "";
    /**
     * Record-bar taps less than 500 ms after the previous accepted tap are dropped, on top of the
     * 1000 ms lastClickTime check.
     */
    private long lastRecordTapTime = 0L;
    /**
     * Recording rotation from computeRotation, one of 0, 90, 180 or 270, pushed to the recorder on
     * each orientation change.
     */
    private int rotation = 90;
    private List<PreviewPasterForm> pasterForms = new ArrayList<>();
    private boolean beautyEnabled = true;
    /**
     * Marks that a tap on complete, or reaching maximum duration, should end in composing;
     * onComplete reads it to chain into finishRecording.
     */
    private boolean finishPending = false;
    private String musicTitle = "";
    /**
     * Online stickers by id and stickers from the last applied list by id; mergeLocalPasters
     * compares them to find ids gone from the online map.
     */
    private Hashtable<Integer, AfPasterInfo> pasterOnlineMap = new Hashtable<>();
    private Hashtable<Integer, AfPasterInfo> pasterLocalMap = new Hashtable<>();
    /**
     * Ids collected by mergeLocalPasters; stored through List.toString, which writes a form such
     * as "[12, 7]".
     */
    private List<Integer> deletedPasterIds = new ArrayList<>();
    /**
     * Receives message 91 from onProgress on the looper of the thread that constructed this
     * fragment, and stops the current clip near the next time-fix point.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 91) {
                int curRecordTime = roundTimeBar.getRecordTime();
                if (effectData != null && effectData.fixTimes.size() > 0 && fixTime > 0) {
                    Log.d("FixTime", "curFixTime..." + fixTime + "    curRecordTime...." + curRecordTime);
                    // Taken together the clauses hold when curRecordTime is in [fixTime, fixTime +
                    // 300). Example: fixTime 2950, curRecordTime 3000 fails the +10 and +30 bounds
                    // but passes +100, so the clip stops.
                    if (curRecordTime == fixTime
                            || (curRecordTime > fixTime && curRecordTime < fixTime + 10)
                            || (curRecordTime > fixTime && curRecordTime < fixTime + 30)
                            || (curRecordTime > fixTime && curRecordTime < fixTime + 100)
                            || (curRecordTime > fixTime && curRecordTime < fixTime + 200)
                            || (curRecordTime > fixTime && curRecordTime < fixTime + 300)) {
                        // Stops the clip, puts the idle controls back and stamps the stop time so
                        // the next tap within 1000 ms is ignored; then moves fixTime on to the
                        // next point after the current time.
                        recorder.stopRecording();
                        restoreRecordUi();
                        roundTimeBar.setRecording(false);
                        lastClickTime = System.currentTimeMillis();
                        effectData.recordDuration = curRecordTime;
                        updateFixTime(curRecordTime);
                    }
                }
            }
        }
    };
    /**
     * Speed choice 1, 3 or 5, matching recorder rates 0.5, 1.0 and 2.0 set in bindSpeedGroup; 3 is
     * normal speed.
     */
    private int speedRate = 3;
    /**
     * When an effect panel closes, the time bar is shown again and the idle or recording layout is
     * rebuilt.
     */
    private PanelListener pasterCallback = new PanelListener() {
        @Override
        public void onPanelDismiss(int itemCount) {
            onRecordStateChange();
        }
    };

    /**
     * Reads the sticker cache and the upload parameters from RecordVideoActivity, then creates the
     * recorder. The recorder field set by initRecorder is dereferenced by the view-binding code in
     * a(LayoutInflater, ...), and musicPath set there is read by bindViews and initEffectManager.
     */
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        MySystemParams.getInstance().init(q());

        loadPasterList();
        appContext = q().getApplicationContext();
        // The host must be a RecordVideoActivity; the cast throws ClassCastException otherwise.
        RecordVideoActivity rcav = (RecordVideoActivity) q();
        AfUploadVideoInfo info = rcav.getUploadVideoInfo();
        if (info != null) {
            // A locally stored copy of the upload's music is used only if the file still exists;
            // otherwise the path is emptied so later checks treat it as absent.
            localMusicPath = UserManager.getInstance().getLocalMusicPath(info.music_url);
            if (!TextUtils.isEmpty(localMusicPath)) {
                File file = new File(localMusicPath);
                if (file.exists()) {
                    // 存在音乐文件才设置
                    info.choose_audio = localMusicPath;
                } else {
                    localMusicPath = "";
                }
            }
            musicCoverUrl = info.music_cover_url;
            galasGroupId = info.icon_group_id;
            // musicId and the total time are taken only together, so a blank id leaves
            // musicTotalTime at 0.
            if (!TextUtils.isEmpty(info.music_id)) {
                musicId = info.music_id;
                musicTotalTime = info.m_music_time;
            }
            if (!TextUtils.isEmpty(info.music_title)) {
                musicTitle = info.music_title;
            }

            // galasNeedsConfirm is true when the group's dialog has not been shown, which triggers
            // the delayed dialog in bindViews.
            galasEnabled = GalasCache.getInstance().isGalasEnabled(galasGroupId);
            galasNeedsConfirm = !GalasCache.getInstance().isDialogShown(galasGroupId);
        } else {
            Logger.info(TAG, "there are none upload parameter, no galas will display.");
        }
        // Recorder first, then filter paths, then the face model; loadFaceModel's background task
        // calls into the recorder created here.
        initRecorder();
        initFilterPaths();
        loadFaceModel();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and binding happen only for the first view request; later requests return the
        // cached rootView, so bindViews and initEffectManager run once.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.activity_camera_record, container, false);

            q().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // 防止息屏
            q().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // 加速度传感器, 用于监听旋转方向
            initOrientationDetector();

            // bindViews creates previewView, which must exist before it is handed to the recorder
            // below.
            bindViews(rootView);
            initEffectManager();
            recorder.setDisplayView(previewView);
            Log.e(TAG, "onCreateView current pid " + Thread.currentThread().getId());
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void e(Bundle outState) {
        // Only logs the bundle before handing it on; no screen state is saved by this fragment.
        Logger.logBundle(outState);
        super.e(outState);
    }

    @Override
    public void k(Bundle savedInstanceState) {
        super.k(savedInstanceState);
        Logger.logBundle(savedInstanceState);
    }

    /**
     * Builds 16 filter paths under the cache directory; index 0 is null so that fling wrapping and
     * panel index 0 both mean no filter.
     */
    private void initFilterPaths() {
        String lannetroDir = StorageUtils
                .getCacheDirectory(q()).getAbsolutePath() + File.separator + "lannetro" + File.separator;
        filterPaths = new String[]{
                null,
                lannetroDir + "filter/chihuang",
                lannetroDir + "filter/fentao",
                lannetroDir + "filter/hailan",
                lannetroDir + "filter/hongrun",
                lannetroDir + "filter/huibai",
                lannetroDir + "filter/jingdian",
                lannetroDir + "filter/maicha",
                lannetroDir + "filter/nonglie",
                lannetroDir + "filter/rourou",
                lannetroDir + "filter/shanyao",
                lannetroDir + "filter/xianguo",
                lannetroDir + "filter/xueli",
                lannetroDir + "filter/yangguang",
                lannetroDir + "filter/youya",
                lannetroDir + "filter/zhaoyang"};
    }

    /**
     * On each rotation change the rotation is recomputed and pushed to the recorder;
     * computeRotation also depends on the current cameraType.
     */
    private void initOrientationDetector() {
        orientationDetector = new OrientationDetector(q().getApplicationContext());
        orientationDetector.setOrientationChangedListener(new OrientationDetector.OrientationListener() {
            @Override
            public void onRotationChanged() {
                rotation = computeRotation();
                recorder.setRotation(rotation);
            }
        });
    }

    /**
     * Indexes the cached stickers by id; a repeated id keeps the last entry.
     */
    private void cachePasterData(PasterDataResult cached) {
        if (cached.data != null && cached.data.dataList != null) {
            for (AfPasterInfo info : cached.data.dataList) {
                pasterOnlineMap.put(info.id, info);
            }
        }
    }

    /**
     * Only when both maps have entries, ids present in pasterLocalMap but not in pasterOnlineMap
     * are saved as the red-dot list, and the first one's icon goes on the sticker button.
     */
    private void mergeLocalPasters() {
        if (pasterLocalMap.size() > 0 && pasterOnlineMap.size() > 0) {
            for (Map.Entry<Integer, AfPasterInfo> local : pasterLocalMap.entrySet()) {
                if (!pasterOnlineMap.containsKey(local.getKey())) {
                    deletedPasterIds.add(local.getKey());
                }
            }
            if (deletedPasterIds.size() > 0) {

                // Saved via List.toString, e.g. ids 12 and 7 become "[12, 7]"; applyPasterData
                // parses this back by stripping the brackets.
                UserManager.getInstance().setRedDotPasterIds(deletedPasterIds.toString());
                hasRedDot = true;
                currentPasterInfo = pasterLocalMap.get(deletedPasterIds.get(0));
                if (currentPasterInfo != null) {
                    ImageLoader.loadImage(ivPaster, currentPasterInfo.icon, R.mipmap.img_sticker_default);
                }
            }
        }
        // A red dot found here is also persisted through setPasterRedDot(true), so bindViews and
        // restoreRecordUi keep showing it.
        if (hasRedDot) {
            UserManager.getInstance().setPasterRedDot(true);
            ivPasterRed.setVisibility(View.VISIBLE);
        } else {
            ivPasterRed.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces pasterInfos with the given list, records each entry in pasterLocalMap, and marks an
     * entry downloaded (path set, download = 2) when a file named info.name exists in the files
     * directory.
     */
    private void applyPasterData(PasterDataResult cached) {
        pasterInfos = new ArrayList<>();
        if (cached.data != null && cached.data.dataList != null) {

            List<AfPasterInfo> list = cached.data.dataList;
            pasterInfos.addAll(list); //添加网络下载数据
            for (AfPasterInfo info : pasterInfos) {
                String url = info.url;
                pasterLocalMap.put(info.id, info); //添加本地map表
                if (url != null && !url.isEmpty()) {
                    String uiPath = StorageUtils.getFilesDirectory(q()).getAbsolutePath() + File.separator + info.name;
                    File pasterFile = new File(uiPath);
                    if (pasterFile.exists()) {
                        info.path = uiPath;
                        info.download = 2;
                    }
                }
            }

            // Picks the first saved red-dot id. Example: "[12, 7]" becomes "12, 7", splits into
            // "12" and " 7", and gives 12. With nothing saved the id stays 0, so the lookup is for
            // key 0.
            String jsInfo = UserManager.getInstance().getRedDotPasterIds();
            int currentId = 0;
            if (!TextUtils.isEmpty(jsInfo)) {
                jsInfo = jsInfo.substring(1, jsInfo.length() - 1);
                String[] keys = jsInfo.split(",");
                currentId = Integer.parseInt(keys[0].trim());
            }
            currentPasterInfo = pasterLocalMap.get(currentId);
        }
    }

    /**
     * Returns the last applied list, or null before any list has been applied.
     */
    public List<AfPasterInfo> getPasterList() {
        if (pasterInfos != null) {
            return pasterInfos;
        }

        return null;
    }

    /**
     * Uses the cached list if its ts is within one day (24*60*60*1000 = 86,400,000 ms) of now in
     * either direction; otherwise, or with no cache, requests the list from the server.
     */
    private void loadPasterList() {
        String cached = UserManager.getInstance().getString("camera_paster_online_list", "");
        if (!TextUtils.isEmpty(cached)) {
            PasterDataResult data = LannetroJson.fromJson(cached, PasterDataResult.class);
            // The online map is filled from any cache with a positive ts, even a stale one that is
            // about to be replaced by a request.
            if (data != null && data.ts > 0) {
                cachePasterData(data);
            }
            long curTime = System.currentTimeMillis();
            if (data != null && data.ts > 0 && Math.abs(curTime - data.ts) <= 24 * 60 * 60 * 1000) {
                applyPasterData(data);
                return;
            }
        }

        HttpRequest.get("http://cms.shortvideo.example/v2/chartlet/getinfo", null, new StringHttpRequestCallback() {
            @Override
            protected void onSuccess(String pasterJson) {
                super.onSuccess(pasterJson);
                try {
                    PasterDataResult pasterDataResult = LannetroJson.fromJson(pasterJson, PasterDataResult.class);
                    // Only code 0 with a non-null list is used; parse and other exceptions are
                    // caught and printed, leaving the current sticker state unchanged.
                    if (pasterDataResult.code == 0) {
                        if (pasterDataResult.data != null && pasterDataResult.data.dataList != null) {
                            if (pasterDataResult.data.dataList.size() > 0) {

                                // Only a non-empty list is stamped with the current time and
                                // cached; an empty list is still applied and merged.
                                pasterDataResult.ts = System.currentTimeMillis();
                                UserManager.getInstance().putString("camera_paster_online_list", pasterDataResult.toString());
                            }
                            applyPasterData(pasterDataResult);
                            mergeLocalPasters();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });
    }

    /**
     * Two cases. A picked online track (musicId set and not a local pick) copies id, title, path
     * and timing; any other track with a path clears music_id and falls back to the original_sound
     * title. With neither, info is left unchanged. m_during_time is fixed at 15000, the recorder's
     * maximum clip length.
     */
    private void applyMusicToInfo(AfUploadVideoInfo info) {
        if (!TextUtils.isEmpty(musicId) && musicSelectLocal != 1) {
            info.music_id = musicId;
            info.music_title = musicTitle;
            info.choose_audio = musicPath;
            info.m_need_crop = musicNeedCrop == 1;
            info.m_start_time = musicStartTime;
            info.m_during_time = 15000;
            info.m_music_time = musicTotalTime;
        } else if (!TextUtils.isEmpty(musicPath)) {
            if (!TextUtils.isEmpty(musicTitle)) {
                info.music_title = musicTitle;
            } else {
                info.music_title = d_(R.string.original_sound);
            }
            info.m_need_crop = musicNeedCrop == 1;
            info.m_start_time = musicStartTime;
            info.m_during_time = 15000;
            info.m_music_time = musicTotalTime;
            info.choose_audio = musicPath;
            info.music_id = null;
        }
    }

    /**
     * Sets a 15 s maximum and 5 s minimum total length and 540x960 at 25 fps. A device reporting
     * one camera records with the back camera; otherwise the front camera default stays.
     */
    private void initRecorder() {
        recorder = AliyunRecorderCreator.getRecorderInstance(q());
        clipManager = recorder.getClipManager();
        clipManager.setMaxDuration(15 * 1000);
        clipManager.setMinDuration(5 * 1000);
        MediaInfo mediaInfo = new MediaInfo();
        Rect screenRect = new Rect();
        q().getWindowManager().getDefaultDisplay().getRectSize(screenRect);
        mediaInfo.setVideoWidth(videoWidth);
        mediaInfo.setVideoHeight(videoHeight);
        mediaInfo.setFps(frameRate);

        recorder.setMediaInfo(mediaInfo);
        cameraType = recorder.getCameraCount() == 1 ? CameraType.BACK : cameraType;
        recorder.setCamera(cameraType);
        // setBeautyEnabled calls into the recorder, so it can run only after getRecorderInstance.
        setBeautyEnabled(beautyEnabled);
        recorder.setBeautyLevel(beautyLevel);
        // 开启人脸检测.
        recorder.needFaceTrackInternal(true);
        // Face tracking starts with up to two faces; applyPaster lowers this to one when the
        // PASTER_FACE setting is 1.
        recorder.setFaceTrackInternalMaxFaceCount(2);
        recorder.setOnFrameCallback(new OnFrameCallBack() {
            @Override
            public void onFrameBack(byte[] bytes, int width, int height, Camera.CameraInfo info) {
                if (!frameCallbackActive) {
                    return;
                }

                // Combines the sensor mounting angle with the device rotation, using 270 as the
                // reference for the front camera (facing 1) and 90 for the other. Example: front,
                // orientation 270, rotation 90 gives (270 - 180 + 360) % 360 = 90. The +360 keeps
                // the sum non-negative before the modulo.
                int angle;
                if (1 == info.facing) {
                    angle = (info.orientation + (rotation - 270) + 360) % 360;
                } else {
                    angle = (info.orientation + (rotation - 90) + 360) % 360;
                }
                rotationToIndex(angle);

            }

            @Override
            public void openFailed() {
                cameraFailed = true;
            }

            @Override
            public Camera.Size onChoosePreviewSize(List<Camera.Size> list, Camera.Size size) {
                return null;
            }
        });


        recorder.setRecordCallback(new RecordCallback() {
            @Override
            public void onComplete(boolean validClip, final long clipDuration) {
                Log.e(TAG, "recorder call onComplete in thread " + Thread.currentThread().getId());
                Log.e(TAG, "isValid " + validClip + " duration " + clipDuration);
                Log.e(TAG, "mCompleteRecordState " + finishPending);
                postRecordDuration(validClip, clipDuration);
                if (finishPending) {
                    // 用户主动点击完成，当合成回调时，继续合成工作
                    q().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishRecording();
                        }
                    });
                }
            }

            @Override
            public void onFinish(final String outputPath) {
                Log.e(TAG, "recorder call onFinish in thread " + Thread.currentThread().getId());
                //合成回调
                Intent intent = new Intent(q(), EditorActivity.class);
                AfUploadVideoInfo upload = ((RecordVideoActivity) q()).getUploadVideoInfo();

                AliyunVideoParam quVideoParam = new AliyunVideoParam();
                // Example: a first clip shot at rotation 90 or 270 gives 540x960 output; at 0 or
                // 180 the sizes swap to 960x540.
                if (orientation == 270 || orientation == 90) {
                    quVideoParam.setOutputWidth(videoWidth);
                    quVideoParam.setOutputHeight(videoHeight);
                } else {
                    quVideoParam.setOutputWidth(videoHeight);
                    quVideoParam.setOutputHeight(videoWidth);
                }

                // Devices whose getCpuFrequency is at least 1.5 use the software FFmpeg H.264
                // encoder with CRF 20 and GOP 200; others use the hardware encoder with GOP 50.
                if (VshowApplication.getInstance().getCpuFrequency() >= 1.5) {
                    quVideoParam.setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG);
                    quVideoParam.setCrf(20);
                    quVideoParam.setGop(200);
                } else {
                    quVideoParam.setVideoCodec(VideoCodecs.H264_HARDWARE);
                    quVideoParam.setGop(50);
                }
                quVideoParam.setScaleMode(VideoDisplayMode.FILL);
                quVideoParam.setFrameRate(frameRate);
                quVideoParam.setVideoQuality(VideoQuality.HD);

                intent.putExtra("video_param", quVideoParam);
                intent.putExtra("come_from", "recorder");
                List<String> videoList = clipManager.getVideoPathList();
                String projectJsonPath = createProjectUri(outputPath, quVideoParam)
                        .getPath();

                // videoPath holds the path of the last clip started, not the merged output.
                intent.putExtra("project_cache_path", videoPath);
                intent.putExtra("project_json_path", projectJsonPath);
                // 临时文件的路径
                intent.putStringArrayListExtra("temp_file_list", (ArrayList<String>) videoList);
                // Existing upload info gets the galas choose flag and the last clip's timestamp
                // name; without upload info the activity's default info is sent, filled with music
                // only when a music path is set.
                if (upload != null) {
                    if (galasEnabled) {
                        upload.choose_flag = GalasCache.getInstance().getChooseFlag(upload.icon_group_id);
                    }
                    upload.mOriginalVideoName = videoFileName;
                    applyMusicToInfo(upload);
                    intent.putExtra("upload_video_param", upload);
                } else {
                    AfUploadVideoInfo info;
                    if (!TextUtils.isEmpty(musicPath)) {
                        info = ((RecordVideoActivity) q()).getDefaultUploadInfo();
                        applyMusicToInfo(info);
                    } else {
                        info = ((RecordVideoActivity) q()).getDefaultUploadInfo();
                    }
                    intent.putExtra("upload_video_param", info);
                }
                // Music extras are added only when the music file exists on disk.
                if (musicPath != null && !musicPath.isEmpty() && new File(musicPath).exists()) {
                    intent.putExtra("mucenter_verticalsic_path", musicPath);
                    intent.putExtra("music_title", musicTitle);
                    intent.putExtra("music_start_time", musicStartTime);
                    intent.putExtra("music_total_time", musicTotalTime);
                }

                // The IllegalStateException from a(intent) is caught and logged so it does not
                // escape the recorder callback.
                try {
                    a(intent);
                } catch (IllegalStateException ex) {
                    Log.e(TAG, "occur error " + ex);
                }

            }

            @Override
            public void onProgress(long currentDuration) {
                Log.d(TAG, "duration..." + currentDuration);
                recordedDuration = (int) currentDuration + clipManager.getDuration();
                if (recordedDuration >= 5000) {
                    tvComplete.setAlpha(1.0f);
                }
                roundTimeBar.setDuration((int) currentDuration);
                handler.sendEmptyMessage(91);
            }

            @Override
            public void onMaxDuration() {
                Log.e(TAG, "recorder call onMaxDuration in thread " + Thread.currentThread().getId());
                finishPending = true;
                q().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreRecordUi();
                        roundTimeBar.setRecording(false);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                // Error code -600002 shows a dialog with R.string.lisence_expire_notify and update
                // and cancel buttons, when q() is non-null.
                if (errorCode == -600002 && q() != null) {
                    new android.support.v7.app.c_2.a_2(q())
                            .a(R.string.lisence_expire_notify)
                            .a(d_(R.string.update), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    org.peldelin.version.b_2.a().a("market://details?id=com.example.chat");
                                }
                            })
                            .b(d_(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).c();
                }

                Log.e(TAG, "errorCode..." + errorCode);
                // For any error the running total is zeroed, a pending finish is dropped, and the
                // time bar's current clip is cleared through the invalid-clip path.
                recordedDuration = 0;
                finishPending = false;
                postRecordDuration(false, 0);
            }

            @Override
            public void onPictureBack(final Bitmap bitmap) {
                q().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) rootView.findViewById(R.id.aliyun_test)).setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onPictureDataBack(final byte[] data) {
                File file = new File("/sdcard/test.jpeg");
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bos.write(data);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                q().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) rootView.findViewById(R.id.aliyun_test)).setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                    }
                });
            }

            @Override
            public void onDrawReady() {

            }

            @Override
            public void onInitReady() {

            }
        });
        // Both texture hooks return the incoming texture id, so preview frames pass through
        // unchanged.
        recorder.setOnTextureIdCallback(new OnTextureIdCallBack() {

            @Override
            public int onScaledIdBack(int textureId, int width, int height, float[] matrix) {
                return textureId;
            }

            @Override
            public void onTextureDestroyed() {

            }

            @Override
            public int onTextureIdBack(int textureId, int width, int height, float[] matrix) {
                return textureId;
            }
        });
        recorder.setEncoderInfoCallback(new EncoderInfoCallback() {
            @Override
            public void onEncoderInfoBack(EncoderInfo encoderInfo) {
                Log.d(TAG, encoderInfo.toString());
            }
        });

        // With flashType at its initial OFF this does nothing, which keeps it from touching
        // tvSwitchLight before bindViews has set it.
        updateFlashForCamera();


        // Above API 26 (Android O), recording uses a GOP of 5.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            recorder.setGop(5);
        }

        // A stored local copy of the upload's music becomes the active music path before the views
        // and effect manager read it.
        if (!TextUtils.isEmpty(localMusicPath) && new File(localMusicPath).exists()) {
            musicPath = localMusicPath;
        }
    }

    /**
     * 更新节点时间
     */
    private void updateFixTime(int curRecordTime) {
        if (effectData != null && effectData.fixTimes.size() > 0) {
            List<Integer> list = new ArrayList<>();
            list.addAll(effectData.fixTimes);
            Collections.sort(list);
            for (int i = 0; i < list.size(); i++) {
                int candidateFixTime = list.get(i) - 50;
                if (curRecordTime <= candidateFixTime) {
                    fixTime = candidateFixTime;
                    Log.d("FixTime", "curFixTime..." + fixTime + "curRecordTime..." + curRecordTime);
                    return;
                } else {
                    fixTime = 0;
                }
            }
        } else {
            fixTime = 0;
        }
    }

    /**
     * Reads the merged file's duration and imports it as one clip from 0 to that duration; if the
     * metadata cannot be read, the duration stays 0. Returns a file Uri for the generated project
     * configuration.
     */
    private Uri createProjectUri(String retPath, AliyunVideoParam outputParam) {
        AliyunIImport importor = AliyunImportCreator.getImportInstance(o());

        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(retPath);
            importor.setVideoParam(outputParam);

            Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Log.e("record", "video invalid, return");
        }
        retriever.release();
        AliyunVideoClip clip = new AliyunVideoClip.Builder()
                .source(retPath)
                .startTime(0)
                .endTime(duration)
                .displayMode(AliyunDisplayMode.DEFAULT)
                .build();
        importor.addMediaClip(clip);

        return Uri.fromFile(new File(importor.generateProjectConfigure()));
    }

    /**
     * Hides the controls as pauseRecordUi does, and also the time bar and complete button, while a
     * 3000 ms countdown with 1000 ms ticks shows the remaining seconds; recordPaused is already
     * true, so G() cancels recording during the countdown.
     */
    private void startCountDownRecording() {
        recordTabLayout.setVisibility(View.GONE);
        recordPaused = true;
        recordStopped = false;
        if (galasEnabled) {
            ivGalas.setVisibility(View.GONE);
        }
        tvComplete.setVisibility(View.VISIBLE);
        tvComplete.setAlpha(recordedDuration >= 5000 ? 1.0f : 0.3f);
        tvSwitchCamera.setVisibility(View.INVISIBLE);
        ivPaster.setVisibility(View.INVISIBLE);
        hideSpeedPanel();
        ivPasterRed.setVisibility(View.INVISIBLE);
        tvFilter.setVisibility(View.INVISIBLE);
        rightBar.setVisibility(View.INVISIBLE);
        tvCountDownSwitch.setVisibility(View.INVISIBLE);
        tvTimeFix.setVisibility(View.INVISIBLE);
        ivFixRed.setVisibility(View.INVISIBLE);
        hideGuide();
        ivTimerRed.setVisibility(View.INVISIBLE);
        ivMusic.setVisibility(View.INVISIBLE);
        tvSwitchLight.setVisibility(View.INVISIBLE);
        roundTimeBar.setVisibility(View.INVISIBLE);
        tvComplete.setVisibility(View.INVISIBLE);
        ivBack.setVisibility(View.INVISIBLE);
        rlDeleteBottom.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);
        setMusicVisible(false);
        setMusicPanel(false);
        tvCountdown.setVisibility(View.VISIBLE);
        tvCountdown.bringToFront();
        if (countDownTimer == null) {
            countDownTimer = new RecordCountDown(3000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The digit and its fade-and-grow animation are skipped once the host is
                    // finishing.
                    if (!q().isFinishing()) {
                        // Rounds the remaining time up for display. Example: 2400 ms left gives 2
                        // + 1 = 3.
                        int countTime = (int) (millisUntilFinished / 1000) + 1;
                        tvCountdown.setText(countTime + "");
                        //设置显示数字时透明度从0到1, 形成渐显的效果
                        AlphaAnimation aa = new AlphaAnimation(0, 1);
                        aa.setDuration(1000);
                        AnimationSet set = new AnimationSet(false);
                        set.addAnimation(aa);

                        ScaleAnimation animation = new ScaleAnimation(0.5f, 1.3f, 0.5f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(1000);
                        set.addAnimation(animation);
                        tvCountdown.startAnimation(set);
                        Log.e("Countdown", "======remainTime=====" + countTime);
                    }
                }

                @Override
                public void onFinish() {
                    tvCountdown.setVisibility(View.GONE);
                    roundTimeBar.setVisibility(View.VISIBLE);
                    tvComplete.setVisibility(View.VISIBLE);
                    startRecording();
                }
            };
            countDownTimer.start();
        } else {
            countDownTimer.start();
        }
    }

    /**
     * Switches to the recording layout, then checks free space. Below 50 * 1000 * 1000 as reported
     * by SDFreeSize, it shows a toast and restores the idle layout with recordPaused cleared;
     * otherwise each clip records to a new timestamp-named .vcache file.
     */
    private void startRecording() {
        pauseRecordUi();
        roundTimeBar.setRecording(true);
        if (CommonUtil.SDFreeSize() < 50 * 1000 * 1000) {
            Toast.makeText(q(), R.string.aliyun_no_free_memory, Toast.LENGTH_SHORT).show();
            restoreRecordUi();
            roundTimeBar.setRecording(false);
            recordPaused = false;
            return;
        }
        videoFileName = String.valueOf(System.currentTimeMillis());
        videoPath = FileUtils3.getVideoCacheDir(q()) + videoFileName + ".vcache";
        Log.d(TAG, "videoPath = " + videoPath);
        recorder.setOutputPath(videoPath);
        recorder.startRecording();
        // Only the first clip of a take (nothing kept yet) fixes the output orientation, so later
        // rotations do not change the output size.
        if (clipManager.getDuration() == 0) {
            // 第一个Part计算旋转
            orientation = rotation;
        }
        // With flash ON on the back camera the torch stays lit while recording; restoreRecordUi
        // turns it off again.
        if (flashType == FlashType.ON && cameraType == CameraType.BACK) {
            recorder.setLight(FlashType.TORCH);
        }

        Log.e("Countdown", "======onFinish=====");
    }

    /**
     * Maps the sensor angle in quarters: 45..134 gives 180, 135..224 gives 270, 225..314 gives 0
     * and any other value gives 90. The front camera mirrors non-zero results, e.g. sensor 200
     * gives 270, then 360 - 270 = 90.
     */
    private int computeRotation() {
        int orientation = orientationDetector.getOrientation();
        int result = 90;
        if (orientation >= 45 && orientation < 135) {
            result = 180;
        }
        if (orientation >= 135 && orientation < 225) {
            result = 270;
        }
        if (orientation >= 225 && orientation < 315) {
            result = 0;
        }

        if (cameraType == CameraType.FRONT && result != 0) {
            result = 360 - result;
        }
        Log.d("MyOrientationDetector", "generated rotation ..." + result);
        return result;
    }

    /**
     * Prepares camera resources on the calling thread, then loads the face-tracking model on the
     * thread pool and points the recorder at it. When the task ends, the resource tip is hidden,
     * and clicks and flings that were blocked while it showed work again.
     */
    private void loadFaceModel() {

        //人脸骨骼点和其它资源准备
        CameraResourceUtils.prepare(q());
        // load the face tracking model in the background
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // appContext is set in a(Bundle) before this runs, so the null check only guards
                // an unset context.
                if (appContext != null) {
                    FaceModelLoader.load(appContext);
                    String filterDir = StorageUtils.getCacheDirectory(appContext).getAbsolutePath() + File.separator + "lannetro" + File.separator;
                    recorder.setFaceTrackInternalModelPath(filterDir + "/model");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                copyResTipLayout.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
    }

    /**
     * Looks up and wires every control, sizes the preview to the full display rectangle, and shows
     * red dots for the fix-time and timer buttons until they have been clicked. It also configures
     * the music panel from the fields set in a(Bundle).
     */
    private void bindViews(View rootView) {

        // 预览View
        recordTabLayout = q().findViewById(R.id.record_tab);
        rlDeleteBottom = rootView.findViewById(R.id.ugc_delete_btn_bottom);
        iconMarginPx = DensityUtil.dip2px(10.0f);
        previewView = rootView.findViewById(R.id.aliyun_preview);
        previewView.setOnTouchListener(this);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewView.getLayoutParams();

        Rect screenRect = new Rect();
        q().getWindowManager().getDefaultDisplay().getRectSize(screenRect);

        layoutParams.width = screenRect.width();
        layoutParams.height = screenRect.height();
        previewView.setLayoutParams(layoutParams);

        rightBar = rootView.findViewById(R.id.ugc_record_right_bar);
        tvFilter = rootView.findViewById(R.id.ugc_recor_btn_filter);
        tvFilter.setOnClickListener(this);

        // 切换摄像头
        tvSwitchCamera = rootView.findViewById(R.id.aliyun_switch_camera);
        tvSwitchCamera.setOnClickListener(this);
        ivPaster = rootView.findViewById(R.id.ugc_recor_btn_paster);
        ivPaster.setOnClickListener(this);
        ivPasterRed = rootView.findViewById(R.id.iv_red);
        tvSwitchLight = rootView.findViewById(R.id.aliyun_switch_light);
        tvSwitchLight.setVisibility(View.GONE); // 摄像头默认为前置
        tvSwitchLight.setOnClickListener(this);
        tvTimeFix = rootView.findViewById(R.id.iv_time_fix);
        tvTimeFix.setOnClickListener(this);
        rlTimeFix = rootView.findViewById(R.id.rl_time_fix);
        ivFixRed = rootView.findViewById(R.id.iv_fix_red);
        rlCountDownSwitch = rootView.findViewById(R.id.rl_count_down_switch);
        ivTimerRed = rootView.findViewById(R.id.iv_timer_red);
        if (UserManager.getInstance().isTimeFixClicked()) {
            ivFixRed.setVisibility(View.GONE);
        } else {
            ivFixRed.setVisibility(View.VISIBLE);
        }
        if (UserManager.getInstance().isTimerClicked()) {
            ivTimerRed.setVisibility(View.GONE);
        } else {
            ivTimerRed.setVisibility(View.VISIBLE);
        }
        tvCountDownSwitch = rootView.findViewById(R.id.count_down_switch);
        tvCountDownSwitch.setOnClickListener(this);
        tvCountdown = rootView.findViewById(R.id.tv_countdown);
        ivMusic = rootView.findViewById(R.id.aliyun_music);
        ivMusic.setOnClickListener(this);
        ivGalas = rootView.findViewById(R.id.ugc_fans_join_in);
        // With galas on, the banner image loads, and on the first visit the dialog image is
        // preloaded and the dialog opens 500 ms later.
        if (galasEnabled) {
            ivGalas.setOnClickListener(this);
            ImageLoader.loadImage(ivGalas, GalasCache.getInstance().getBannerUrl(galasGroupId),
                    R.drawable.galas_default_banner);
            if (galasNeedsConfirm) {
                ImageLoader.preload(q()
                        .getApplicationContext(), GalasCache.getInstance().getDialogImageUrl(galasGroupId));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGalasDialog();
                    }
                }, 500);
            }
        } else {
            ivGalas.setVisibility(View.GONE);
        }
        recordProgressBar = rootView.findViewById(R.id.aliyun_download_progress);
        copyResTipLayout = rootView.findViewById(R.id.aliyun_copy_res_tip);
        tvTipText = rootView.findViewById(R.id.aliyun_tip_text);

        // The progress bar is made square at progressBarSize, with a ring width 20 dp smaller than
        // the bar.
        computeRecordSize();
        FrameLayout.LayoutParams progressBarParams = (FrameLayout.LayoutParams) recordProgressBar.getLayoutParams();
        progressBarParams.width = progressBarSize;
        progressBarParams.height = progressBarSize;
        recordProgressBar.setLayoutParams(progressBarParams);
        recordProgressBar.a(progressBarSize, progressBarSize);
        recordProgressBar.setProgressWidth(progressBarSize - DensityUtil.dip2px(q(), 20.0f));
        recordProgressBar.a(true);
        ivBack = rootView.findViewById(R.id.aliyun_back);
        ivBack.setOnClickListener(this);
        tvFilterName = rootView.findViewById(R.id.aliyun_filter_txt);
        tvFilterName.setVisibility(View.GONE);
        ivDelete = rootView.findViewById(R.id.aliyun_delete);
        ivDelete.setOnClickListener(this);
        tvComplete = rootView.findViewById(R.id.aliyun_complete);
        tvComplete.setOnClickListener(this);


        gestureDetector = new GestureDetector(q(), this);
        scaleDetector = new ScaleGestureDetector(q(), this);

        roundTimeBar = rootView.findViewById(R.id.ugc_record_start);
        roundTimeBar.setOnClickListener(this);

        ivGuidePaster = rootView.findViewById(R.id.iv_guide_add_paster);
        if (!UserManager.getInstance().isPasterGuideShown()) {
            showPasterGuide();
        }

        llPickMusic = rootView.findViewById(R.id.ll_pick_music);
        tvMusicTitle = rootView.findViewById(R.id.tv_music_title);
        llPickMusic.setOnClickListener(this);
        ivMusicCover = rootView.findViewById(R.id.iv_music_cover);
        flPickMusic = rootView.findViewById(R.id.fl_pick_music);

        // A picked online track shows its scrolling title; with no music the title becomes the
        // default string; a local path without an id and title hides the music panel.
        if (!TextUtils.isEmpty(musicId) && !TextUtils.isEmpty(musicTitle) && !TextUtils.isEmpty(musicPath)) {
            tvMusicTitle.setText(musicTitle);
            startMarquee();
        } else if (TextUtils.isEmpty(musicPath)) {
            musicTitle = d_(R.string.default_music_title);
        } else {
            llPickMusic.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(musicCoverUrl)) {
            ImageLoader.loadCover(ivMusicCover, musicCoverUrl);
        } else {
            ivMusicCover.setImageDrawable(s().getDrawable(R.drawable.img_head_default));
        }

        if (!TextUtils.isEmpty(localMusicPath) && !TextUtils.isEmpty(musicId)) {
            setMusicVisible(true);
        }
        // The sticker red dot shows if it is persisted or if mergeLocalPasters already found
        // removed ids.
        if (UserManager.getInstance().hasPasterRedDot() || hasRedDot) {
            ivPasterRed.setVisibility(View.VISIBLE);
        } else {
            ivPasterRed.setVisibility(View.GONE);
        }

        if (currentPasterInfo != null) {
            ImageLoader.loadImage(ivPaster, currentPasterInfo.icon, R.mipmap.img_sticker_default);
        }
        bindSpeedGroup(rootView);
    }

    private void startMarquee() {
        tvMusicTitle.startScroll();
    }

    private void stopMarquee() {
        tvMusicTitle.stopScroll();
    }

    /**
     * Wires the speed radio group. Each change first resets all three buttons to the plain style,
     * then highlights the chosen one and sets speedRate and the recorder rate (1: 0.5, 3: 1.0, 5:
     * 2.0).
     */
    private void bindSpeedGroup(View rootView) {
        TextView tvSpeed = rootView.findViewById(R.id.tv_speed);
        tvSpeed.setOnClickListener(this);
        rgRate = rootView.findViewById(R.id.rg_rate);
        RadioButton rb1 = rootView.findViewById(R.id.rb_rate_1);
        RadioButton rb2 = rootView.findViewById(R.id.rb_rate_2);
        RadioButton rb3 = rootView.findViewById(R.id.rb_rate_3);

        rgRate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rb1.setBackgroundResource(0);
                rb2.setBackgroundResource(0);
                rb3.setBackgroundResource(0);
                rb1.setTextColor(o().getResources().getColor(R.color.color_c2c2c2));
                rb2.setTextColor(o().getResources().getColor(R.color.color_c2c2c2));
                rb3.setTextColor(o().getResources().getColor(R.color.color_c2c2c2));
                switch (checkedId) {
                    case R.id.rb_rate_1:
                        speedRate = 1;
                        recorder.setRate(0.5f);
                        rb1.setBackgroundResource(R.drawable.bg_record_spped_item);
                        rb1.setTextColor(o().getResources().getColor(R.color.color_3c3c3c));
                        StatsReporter.reportClick(100027);
                        break;
                    case R.id.rb_rate_2:
                        speedRate = 3;
                        recorder.setRate(1.0f);
                        rb2.setBackgroundResource(R.drawable.bg_record_spped_item);
                        rb2.setTextColor(o().getResources().getColor(R.color.color_3c3c3c));
                        break;
                    case R.id.rb_rate_3:
                        speedRate = 5;
                        recorder.setRate(2.0f);
                        rb3.setBackgroundResource(R.drawable.bg_record_spped_item);
                        rb3.setTextColor(o().getResources().getColor(R.color.color_3c3c3c));
                        StatsReporter.reportClick(100028);
                        break;
                }
            }
        });
    }

    /**
     * Shows and animates the sticker guide image; the empty click listener makes it take the taps
     * that land on it.
     */
    public void showPasterGuide() {
        ivGuidePaster.bringToFront();
        ivGuidePaster.setVisibility(View.VISIBLE);
        TranslateAnimation animation = (TranslateAnimation) AnimationUtils.loadAnimation(q(), R.anim.ani_record);
        ivGuidePaster.startAnimation(animation);
        ivGuidePaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void computeRecordSize() {
        progressBarSize = s().getDisplayMetrics().widthPixels / 5;
    }

    /**
     * The argument is a sticker path and is applied only when that path exists. The previous
     * sticker is removed first so only one is active, and the path is remembered for later
     * reapplication.
     */
    private void applyPaster(String id) {
        if (new File(id).exists()) {
            if (effectPaster != null) {
                recorder.removePaster(effectPaster);
            }
            effectPaster = new EffectPaster(id);
            // A PASTER_FACE setting of 1 limits face tracking to one face; any other value allows
            // two.
            if (effectConfig.getValue(EffectKind.PASTER_FACE) == 1) {
                recorder.setFaceTrackInternalMaxFaceCount(1);
            } else {
                recorder.setFaceTrackInternalMaxFaceCount(2);
            }
            recorder.addPaster(effectPaster);
            pasterPath = id;
        }
    }

    @Override
    public void F() {
        super.F();
        StatsReporter.reportPage(4);
        Logger.debug(TAG, "onResume, startPreview");
        recorder.startPreview();
        if (countDownTimer != null && tvCountdown.getVisibility() == View.VISIBLE) {
            countDownTimer.start();
        }

        // 初始化Zoom
        try {
            recorder.setZoom(zoomLevel);
        } catch (RuntimeException e) {
            Logger.logException(e);
        }

        if (!TextUtils.isEmpty(pasterPath) &&
                effectConfig.getValue(EffectKind.PASTER_FACE) >= 1) {
            applyPaster(pasterPath);
        }
        if (orientationDetector != null && orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
        }

    }

    /**
     * A clip in progress (recordPaused) is cancelled, not kept, and a running countdown restarts
     * on resume. The music position is saved at recordedDuration so playback can resume in step.
     */
    @Override
    public void G() {
        super.G();
        Log.i(TAG, "onPause");
        if (recordPaused) {
            recorder.cancelRecording();
            if (BackgroundMusicManager.getInstance(VshowApplication.getInstance()).isPlaying()) {
                // 如果用户退出时候，保存bgm的状态
                BackgroundMusicManager.getInstance(VshowApplication.getInstance())
                        .pause(recordedDuration);
            }
            // Clearing the debounce time lets the first tap after coming back act at once.
            lastClickTime = 0;
        }

        if (countDownTimer != null && tvCountdown.getVisibility() == View.VISIBLE) {
            countDownTimer.cancel();
        }
        // Pairs with the startPreview in F().
        recorder.stopPreview();
    }

    @Override
    public void g() {
        super.g();
        if (orientationDetector != null) {
            orientationDetector.disable();
        }
    }

    @Override
    public void f() {
        super.f();
    }

    @Override
    public void H() {
        super.H();

        stopMarquee();
        Log.i(TAG, "onDestroy");
        recorder.destroy();

        if (finishTask != null && finishTask.getStatus() != AsyncTask.Status.FINISHED) {
            finishTask.cancel(true);
            Log.i(TAG, "cancel finish recording task");
        }

        if (orientationDetector != null) {
            orientationDetector.setOrientationChangedListener(null);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }


    /**
     * Plays from musicStartTime, with this fragment as the completion listener; does nothing when
     * there is no path or the file is missing.
     */
    private void startBgm() {
        if (TextUtils.isEmpty(musicPath) || !(new File(musicPath).exists())) {
            return;
        }

        BackgroundMusicManager.getInstance(VshowApplication.getInstance()).play(musicPath, musicStartTime, this);  // 进入界面第一次播放
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_MUSIC) {
            if (resultCode == Activity.RESULT_OK) {
                if (effectConfig.getValue(EffectKind.PASTER_FACE) > 0) {
                    if (!TextUtils.isEmpty(pasterPath)) {
                        applyPaster(pasterPath);
                    }
                }
                String path = data.getStringExtra("mucenter_verticalsic_path");
                int start = data.getIntExtra("music_start_time", 0);
                // The total time arrives as a long extra and is narrowed to int ms.
                int fullTime = (int) data.getLongExtra("music_total_time", 0);
                String musicid = data.getStringExtra("music_id");
                if (!TextUtils.isEmpty(musicid)) {
                    musicId = musicid;
                }

                // The cover is reset to the default here; setMusicPanel below loads musicCoverUrl,
                // but only when a title came back.
                ivMusicCover.setImageDrawable(s().getDrawable(R.drawable.img_head_default));

                String coverUrl = data.getStringExtra("music_cover_url");
                if (!TextUtils.isEmpty(coverUrl)) {
                    musicCoverUrl = coverUrl;
                } else {
                    musicCoverUrl = "";
                }

                String title = data.getStringExtra("music_title");
                if (!TextUtils.isEmpty(title)) {
                    musicTitle = title;
                    setMusicPanel(true);
                }
                musicSelectLocal = data.getIntExtra("music_select_local", 0);
                musicNeedCrop = data.getIntExtra("music_need_crop", 0);

                musicPath = path;
                musicStartTime = start;
                musicTotalTime = fullTime;
                effectManager.setMusic(musicTitle, musicPath);
                AfUploadVideoInfo info = ((RecordVideoActivity) q()).getUploadVideoInfo();
                if (info == null) {
                    info = ((RecordVideoActivity) q()).getDefaultUploadInfo();
                }
                applyMusicToInfo(info);
            }
        } else if (requestCode == REQUEST_CODE_NEXT_STEP) {
            if (resultCode == Activity.RESULT_OK) {

                AfUploadVideoInfo info = null;
                if (data.getSerializableExtra("upload_video_param") != null) {
                    info = (AfUploadVideoInfo) data.getSerializableExtra("upload_video_param");
                }
                Log.w(TAG, "AfUploadVideoInfo " + info);

                if (info != null) {
                    if (galasEnabled) {
                        info.choose_flag = GalasCache.getInstance().getChooseFlag(galasGroupId);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("upload_video_param", info);
                    q().setResult(Activity.RESULT_OK, intent);
                    q().finish();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Clearing finishPending lets complete be tapped again after the user returns from
                // the next step.
                finishPending = false;
            } else if (resultCode == REQUEST_CODE_MUSIC) {
                q().setResult(resultCode, data);
                q().finish();
            }
        } else if (requestCode == REQUEST_CODE_GALAS) {
            String badgeSmall = GalasCache.getInstance().getBadgeSmallUrl(galasGroupId);
            if (!TextUtils.isEmpty(badgeSmall)) {
                ImageLoader.loadBadge(ivGalas, badgeSmall, R.drawable.galas_default_banner);
                Log.e(TAG, "onResult current pid " + Thread.currentThread().getId());
            }
        }
    }

    /**
     * The front camera cannot keep flash ON. The flag falls back to OFF, the button is set to the
     * same selected and activated state the light toggle gives OFF, and the recorder light is
     * switched off.
     */
    private void updateFlashForCamera() {
        if (cameraType == CameraType.FRONT) {
            if (flashType == FlashType.ON) {
                flashType = FlashType.OFF;
                tvSwitchLight.setSelected(true);
                tvSwitchLight.setActivated(true);
                recorder.setLight(flashType);

            }
        }
    }

    /**
     * Raises the filter name from the 0.3 alpha set by showFilterName to 1 over 500 ms; the end
     * callback starts the 500 ms fade-out.
     */
    private void fadeInFilterName() {
        tvFilterName.animate().alpha(1f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOutFilterName();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    private void fadeOutFilterName() {
        tvFilterName.animate().alpha(0).setDuration(500).start();
        tvFilterName.animate().setListener(null);
    }

    /**
     * Cancels a running fade so quick flings restart the animation; a null or empty name shows the
     * no-filter string.
     */
    private void showFilterName(final String filterName) {
        String name = filterName;
        if (filterName == null || filterName.isEmpty()) {
            name = d_(R.string.aliyun_filter_null);
        }
        tvFilterName.animate().cancel();
        tvFilterName.setText(name);
        tvFilterName.setVisibility(View.VISIBLE);
        tvFilterName.setAlpha(0.3f);
        fadeInFilterName();
    }

    /**
     * Stores the flag and forwards it to the recorder, which must already exist.
     */
    public void setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
        recorder.setBeautyStatus(enabled);
    }

    /*******
     * Audio/Music
     *****/


    public void stopBgm() {
        if (TextUtils.isEmpty(musicPath)) {
            return;
        }
        BackgroundMusicManager.getInstance(VshowApplication.getInstance()).stop();
    }

    @Override
    public void onClick(View v) {
        if (finishPending) {
            if (copyResTipLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            finishPending = false;
        }
        if (v == tvSwitchCamera) {
            // Camera switches closer together than 1000 ms are ignored. The flash button shows
            // only for the back camera, and updateFlashForCamera turns a lit flash off when
            // switching to the front.
            long time = System.currentTimeMillis();
            if (time - lastSwitchTime > 1000) {
                lastSwitchTime = time;
                int type = recorder.switchCamera();
                if (type == CameraType.BACK.getType()) {
                    cameraType = CameraType.BACK;
                    tvSwitchLight.setVisibility(View.VISIBLE);
                } else if (type == CameraType.FRONT.getType()) {
                    cameraType = CameraType.FRONT;
                    tvSwitchLight.setVisibility(View.GONE);
                }
                updateFlashForCamera();

            }
        } else if (v == tvCountDownSwitch) {
            StatsReporter.reportClick(100026);
            if (!countDownEnabled) {
                countDownEnabled = true;
                tvCountDownSwitch.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_timer3, 0, 0);
                ToastHelper.getInstance().show(q(), d_(R.string.timer_on));
            } else {
                countDownEnabled = false;
                tvCountDownSwitch.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_timer, 0, 0);
                ToastHelper.getInstance().show(q(), d_(R.string.timer_off));
            }
            ivTimerRed.setVisibility(View.GONE);
            UserManager.getInstance().setTimerClicked();
        } else if (v == tvTimeFix) {
            StatsReporter.reportClick(100029);
            hideAllControls();
            if (effectData != null) {
                effectData.recordDuration = clipManager.getDuration();
                effectManager.setEffectData(effectData);
            } else if (clipManager.getDuration() > 0) {
                effectData = new EffectData();
                effectData.recordDuration = clipManager.getDuration();
                effectManager.setEffectData(effectData);
            }
            effectManager.showPanel(t(), EffectKind.TIME_FIX);
            UserManager.getInstance().setTimeFixClicked();
        } else if (v == ivPaster) {
            UserManager.getInstance().setPasterRedDot(false);
            ivPaster.setImageDrawable(s().getDrawable(R.drawable.ugc_record_paster_selector));
            if (!UserManager.getInstance().isPasterGuideShown()) {
                if (ivGuidePaster != null && ivGuidePaster.getVisibility() == View.VISIBLE) {
                    ivGuidePaster.clearAnimation();
                    ivGuidePaster.setVisibility(View.GONE);
                    UserManager.getInstance().setPasterGuideShown();
                }
            } else {
                if (ivGuidePaster != null && ivGuidePaster.getVisibility() == View.VISIBLE) {
                    ivGuidePaster.clearAnimation();
                    ivGuidePaster.setVisibility(View.GONE);
                }
            }
            hideAllControls();
            effectManager.showPanel(t(), EffectKind.PASTER_FACE);
        } else if (v == tvSwitchLight) {
            // Only the back camera toggles between OFF and ON; on the front camera the flash is
            // forced OFF.
            if (cameraType == CameraType.BACK) {
                if (flashType == FlashType.OFF) {
                    flashType = FlashType.ON;
                    tvSwitchLight.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash_open, 0, 0);
                } else if (flashType == FlashType.ON) {
                    flashType = FlashType.OFF;
                    tvSwitchLight.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash, 0, 0);
                }
            } else {
                flashType = FlashType.OFF;
                tvSwitchLight.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash, 0, 0);
            }
            switch (flashType) {
                case ON:
                    v.setSelected(true);
                    v.setActivated(false);
                    break;
                case OFF:
                    v.setSelected(true);
                    v.setActivated(true);
                    break;
            }
            recorder.setLight(flashType);
        } else if (v == ivBack) {
            // All recorded clips are deleted before leaving the screen.
            clipManager.deleteAllPart();
            q().onBackPressed();
        } else if (v == llPickMusic) {
            // Music can be changed only while the tip is hidden and before any clip exists; the
            // recorder's maximum length is passed so the picker can match it.
            if (copyResTipLayout.getVisibility() == View.VISIBLE || clipManager.getDuration() > 0) {
                return;
            }
            StatsReporter.reportEvent(100017);
            Intent intent = new Intent(q(), MusicActivity.class);
            //直接传递准备录制的最大时长设置到音乐选择框中.
            intent.putExtra("music_max_record_time", clipManager.getMaxDuration());
            intent.putExtra("music_need_crop", 1);
            a(intent, REQUEST_CODE_MUSIC);
        } else if (v == ivMusic) {
            RecordVideoActivity rcav = (RecordVideoActivity) q();
            rcav.showAlbum();
        }
        else if (v == ivDelete) {
            // The last part is marked on the bar, then a dialog asks for confirmation; cancel or
            // the back key clears the mark.
            roundTimeBar.setDeleteLast(true);
            new android.support.v7.app.c_2.a_2(q()).a(R.string.record_delete_clip_notify)
                    .a(d_(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    roundTimeBar.deleteLastPart();
                                    clipManager.deletePart();
                                    // Removes the last clip and recomputes the total. Music seeks
                                    // to musicStartTime plus what remains, e.g. 10000 + 4200 =
                                    // 14200 ms, or to 0 when nothing remains. With nothing left,
                                    // the pre-recording controls return and the player is reset.
                                    recordedDuration = clipManager.getDuration();
                                    if (recordedDuration < 5000
                                            && recordedDuration > 0) {
                                        tvComplete.setAlpha(0.3f);
                                    }
                                    int curMusicDuration = clipManager.getDuration();
                                    int minDuration = clipManager.getMinDuration();
                                    if (!TextUtils.isEmpty(musicPath) && recordedDuration > 0) {
                                        // 非第一段, 回退时候, 都设置为musicTime
                                        BackgroundMusicManager.getInstance(VshowApplication.getInstance()).seekTo(musicStartTime + recordedDuration);
                                    }
                                    if (!TextUtils.isEmpty(musicPath) && recordedDuration == 0) {
                                        BackgroundMusicManager.getInstance(VshowApplication.getInstance())
                                                .seekTo(0);
                                    }
                                    if (clipManager.getDuration() == 0) {
                                        tvComplete.setVisibility(View.GONE);
                                        ivMusic.setVisibility(View.VISIBLE);
                                        setMusicVisible(true);
                                        setMusicPanel(true);
                                        if (galasEnabled) {
                                            ivGalas.setVisibility(View.VISIBLE);
                                        }
                                        BackgroundMusicManager.getInstance(VshowApplication.getInstance()).reset();
                                        roundTimeBar.setRecording(false);
                                        effectManager.setMusic("", musicPath);
                                    }
                                    if (clipManager.getPartCount() <= 0) {
                                        ivDelete.setVisibility(View.GONE);
                                        rlDeleteBottom.setVisibility(View.GONE);
                                        recordTabLayout.setVisibility(View.VISIBLE);
                                    }
                                    if (effectData != null) {
                                        effectData.recordDuration = recordedDuration;
                                    }
                                    StatsReporter.reportAction("click_delete");
                                    updateFixTime(recordedDuration);
                                }
                            })
                    .b(d_(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    roundTimeBar.setDeleteLast(false);
                                }
                            })
                    .a(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                roundTimeBar.setDeleteLast(false);
                            }
                            return false;
                        }
                    }).c();
        } else if (v == tvComplete) {
            // Below the recorder's minimum length a centred toast is shown. Otherwise, at most
            // once per 1000 ms, an idle recorder composes at once, while a running clip is stopped
            // and onComplete continues into composing through finishPending.
            long curTime = System.currentTimeMillis();
            if (roundTimeBar.getRecordTime() < clipManager.getMinDuration()) {
                Toast tst = Toast.makeText(q(), R.string.video_time_short, Toast.LENGTH_SHORT);
                tst.setGravity(Gravity.CENTER, 0, 0);
                tst.show();
                return;
            }
            if (finishPending) {
                return;
            }
            Log.i(TAG, "click complete " + finishPending + " recordStopped " + recordStopped);
            Log.i(TAG, "elapse time " + (curTime - lastClickTime));
            if (curTime - lastClickTime > 1000) {
                lastClickTime = curTime;
                finishPending = true;
                if (recordStopped) {
                    finishRecording();
                } else {
                    recorder.stopRecording();
                    restoreRecordUi();
                    roundTimeBar.setRecording(false);
                }
            }
        } else if (v == ivGalas) {
            hideGuide();
            showGalasDialog();
        } else if (v == tvFilter) {
            hideGuide();
            hideAllControls();
            effectManager.showPanel(t(), EffectKind.FILTER_EFFECT);
        } else if (v == roundTimeBar) {
            // Taps are debounced by the shared 1000 ms time and ignored after a camera failure.
            // Once 15000 ms are kept the tap composes instead; otherwise the tap stops the running
            // clip or starts a new one, after a countdown if enabled.
            long time = System.currentTimeMillis();
            if (time - lastClickTime < 1000) {
                return;
            }
            lastClickTime = time;
            if (cameraFailed) {
                return;
            }

            if (clipManager.getDuration() >= 15 * 1000) {
                finishPending = true;
                finishRecording();
                return;
            }
            if (lastRecordTapTime > 0) {
                long disInterval = System.currentTimeMillis() - lastRecordTapTime;
                if (disInterval < 500) {
                    return;
                }
            }
            lastRecordTapTime = System.currentTimeMillis();

            hideGuide();
            if (!recordStopped) {
                restoreRecordUi();
                roundTimeBar.setRecording(false);
                // Clearing the debounce time after a stop lets complete be tapped straight away.
                lastClickTime = 0;
                recorder.stopRecording();
            } else {
                if (countDownEnabled) {
                    startCountDownRecording();
                } else {
                    startRecording();
                }
            }
        } else if (v.getId() == R.id.tv_speed) {
            // Flips the desired speed-panel state and animates the group to match.
            if (speedEnabled) {
                speedEnabled = false;
            } else {
                speedEnabled = true;
            }
            toggleSpeedPanel();
        }

    }

    private void hideGuide() {
        if (ivGuidePaster != null && ivGuidePaster.getVisibility() == View.VISIBLE) {
            ivGuidePaster.clearAnimation();
            ivGuidePaster.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the galas dialog with the group id and REQUEST_CODE_GALAS, and skips it when B() is
     * true, when the manager is null or when its state is already saved; a(int, int, Intent)
     * handles REQUEST_CODE_GALAS by reloading the badge.
     */
    private void showGalasDialog() {
        if (B()) {
            return;
        }
        android.support.v4.app.l fragmentManager = t();
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {

            android.support.v4.app.f dialogFragment = new GalasTaskDialog();
            Bundle bundle = new Bundle();
            bundle.putString(GALAS_ID, galasGroupId);
            bundle.putInt("request_badge_result_code", REQUEST_CODE_GALAS);
            dialogFragment.g(bundle);
            dialogFragment.a(this, REQUEST_CODE_GALAS);
            dialogFragment.a(fragmentManager, "GalasTaskDialogFragment");
            // already show galas dialog
            if (galasNeedsConfirm) {
                GalasCache.getInstance().setDialogShown(galasGroupId);
            }
        } else {
            Logger.log("fragmentManager is null or isStateSaved");
        }
    }

    /**
     * True when clips are kept, or when only the in-progress total is above 0, which covers a
     * first clip that the clip manager has not counted yet.
     */
    public boolean hasRecordedClips() {
        return clipManager.getDuration() > 0 || clipManager.getPartCount() > 0
                || (clipManager.getDuration() == 0 && recordedDuration > 0);
    }

    /**
     * Starts at most one compose task. The tip shown here blocks clicks and flings until
     * onPostExecute hides it, and the output arrives through the recorder's onFinish callback.
     */
    private void finishRecording() {
        if (finishTask != null && finishTask.getStatus() != AsyncTask.Status.FINISHED) {
            Log.e(TAG, "CAUTION! Finish recording task is still running. ");
            return;
        }
        copyResTipLayout.setVisibility(View.VISIBLE);
        tvTipText.setText(R.string.aliyun_compose);
        Log.e(TAG, "finish recording ");
        finishTask = new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                recorder.finishRecording();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                copyResTipLayout.setVisibility(View.GONE);
                finishTask = null;
            }

            @Override
            protected void onCancelled() {
                finishTask = null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Focuses at the tap point as fractions of the preview size. Example: a tap at (540, 480) on a
     * 1080x1920 preview focuses at (0.5, 0.25).
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float xx = e.getX();
        float yy = e.getY();
        float x = xx / previewView.getWidth();
        float y = yy / previewView.getHeight();
        recorder.setFocus(x, y);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Horizontal flings faster than 2000 px/s step through filterPaths, right to the next and left
     * to the previous, wrapping both ways (15 + 1 gives 0, 0 - 1 gives 15). Flings are ignored
     * while the tip shows or with more than one pointer.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (copyResTipLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        // 切换滤镜
        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
            return true;
        }

        if (velocityX > 2000) {
            filterIndex++;
            if (filterIndex >= filterPaths.length) {
                filterIndex = 0;
            }
        } else if (velocityX < -2000) {
            filterIndex--;
            if (filterIndex < 0) {
                filterIndex = filterPaths.length - 1;
            }
        } else {
            return true;
        }
        EffectFilter effectFilter = new EffectFilter(filterPaths[filterIndex]);
        recorder.applyFilter(effectFilter);

        showFilterName(effectFilter.getName());
        return false;
    }

    /**
     * Every preview event goes to both detectors so taps, flings and pinches can all be
     * recognised; the event is always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == previewView) {
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * A valid clip sets its length on the bar and adds a breakpoint; an invalid one resets the
     * bar's current length to 0. Both clear recordPaused, so G() no longer cancels.
     */
    private void postRecordDuration(final boolean validClip, final long duration) {
        q().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (validClip) {
                    roundTimeBar.setDuration((int) duration);
                    roundTimeBar.addBreakpoint();
                } else {
                    roundTimeBar.setDuration(0);
                }

                recordPaused = false;

            }
        });
    }

    /**
     * Without local music the panel always shows; with it, the panel needs a title. After
     * recording has started, the panel gets a dimmed title and rounded background and cover;
     * before, the plain background. The styling is skipped when x() is false.
     */
    private void setMusicVisible(boolean visible) {
        if (llPickMusic != null) {
            if (visible) {
                if (TextUtils.isEmpty(localMusicPath)) {
                    llPickMusic.setVisibility(View.VISIBLE);
                } else {
                    if (TextUtils.isEmpty(musicTitle)) {
                        llPickMusic.setVisibility(View.GONE);
                    } else {
                        llPickMusic.setVisibility(View.VISIBLE);
                    }
                }

                if (recordedDuration > 0) {
                    if (!x()) {
                        return;
                    }
                    tvMusicTitle.setTextColor(s().getColor(R.color.color_acacac));
                    Bitmap radiusBg = BitmapUtils.toRoundCorner(
                            BitmapUtils.drawableToBitmap(s().getDrawable(R.drawable.bg_music_bgm)), 40);
                    android.support.v4.graphics.drawable.b_2 roundedBitmapDrawable =
                            android.support.v4.graphics.drawable.d_2.a(s(), radiusBg);
                    roundedBitmapDrawable.a(true);
                    Bitmap updateRadiusBg = BitmapUtils.drawableToBitmap(roundedBitmapDrawable);
                    flPickMusic.setBackground(new BitmapDrawable(updateRadiusBg));

                    if (!TextUtils.isEmpty(musicCoverUrl)) {
                        ImageLoader.loadCover(ivMusicCover, musicCoverUrl);
                    } else {
                        ivMusicCover.setImageDrawable(s().getDrawable(R.drawable.img_head_default));
                    }
                    // Only a cover with a positive intrinsic size is turned into a rounded bitmap.
                    if (ivMusicCover.getDrawable().getIntrinsicWidth() > 0 && ivMusicCover.getDrawable().getIntrinsicHeight() > 0) {
                        Bitmap cover = BitmapUtils.toRoundCorner(BitmapUtils.drawableToBitmap(ivMusicCover.getDrawable
                                ()), 40);
                        ivMusicCover.setImageDrawable(new BitmapDrawable(cover));
                    }

                } else {
                    if (!x()) {
                        return;
                    }
                    flPickMusic.setBackground(s().getDrawable(R.drawable.bg_music_bgm));
                    if (!TextUtils.isEmpty(musicCoverUrl)) {
                        ImageLoader.loadCover(ivMusicCover, musicCoverUrl);
                    } else {
                        ivMusicCover.setImageDrawable(s().getDrawable(R.drawable.img_head_default));
                    }
                    tvMusicTitle.setTextColor(s().getColor(R.color.white));
                }
            } else {
                llPickMusic.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Showing needs q() non-null, x() true and a title. It sets the title and its marquee, then
     * the same styling rules as setMusicVisible depending on whether recording has started.
     */
    private void setMusicPanel(boolean visible) {
        if (visible) {
            if (q() == null) {
                return;
            }
            if (!x()) {
                return;
            }
            if (TextUtils.isEmpty(musicTitle)) {
                return;
            }
            llPickMusic.setVisibility(View.VISIBLE);
            tvMusicTitle.setText(musicTitle);
            startMarquee();
            if (recordedDuration > 0) {
                tvMusicTitle.setTextColor(s().getColor(R.color.color_acacac));
                Bitmap radiusBg = BitmapUtils.toRoundCorner(
                        BitmapUtils.drawableToBitmap(s().getDrawable(R.drawable.bg_music_bgm)), 40);
                android.support.v4.graphics.drawable.b_2 roundedBitmapDrawable =
                        android.support.v4.graphics.drawable.d_2.a(s(), radiusBg);
                roundedBitmapDrawable.a(true);
                Bitmap updateRadiusBg = BitmapUtils.drawableToBitmap(roundedBitmapDrawable);
                flPickMusic.setBackground(new BitmapDrawable(updateRadiusBg));

                if (!TextUtils.isEmpty(musicCoverUrl)) {
                    ImageLoader.loadCover(ivMusicCover, musicCoverUrl);
                } else {
                    ivMusicCover.setImageDrawable(s().getDrawable(R.drawable.img_head_default));
                }
                if (ivMusicCover.getDrawable().getIntrinsicWidth() > 0 && ivMusicCover.getDrawable().getIntrinsicHeight() > 0) {
                    Bitmap cover = BitmapUtils.toRoundCorner(BitmapUtils.drawableToBitmap(ivMusicCover.getDrawable
                            ()), 40);
                    ivMusicCover.setImageDrawable(new BitmapDrawable(cover));
                }

            } else {
                flPickMusic.setBackground(s().getDrawable(R.drawable.bg_music_bgm));
                if (!TextUtils.isEmpty(musicCoverUrl)) {
                    ImageLoader.loadCover(ivMusicCover, musicCoverUrl);
                } else {
                    ivMusicCover.setImageDrawable(s().getDrawable(R.drawable.img_head_default));
                }
                tvMusicTitle.setTextColor(s().getColor(R.color.white));
            }
        } else {
            if (q() == null) {
                return;
            }
            if (!x()) {
                return;
            }
            llPickMusic.setVisibility(View.GONE);
        }
    }

    /**
     * 录制结束UI
     */
    private void restoreRecordUi() {
        // bgm的播放状态，如果用户返回的时候，保存bgm的状态
        if (BackgroundMusicManager.getInstance(VshowApplication.getInstance()).isPlaying()) {
            BackgroundMusicManager.getInstance(VshowApplication.getInstance()).pause(recordedDuration);
        }
        recordStopped = true;
        tvSwitchCamera.setVisibility(View.VISIBLE);
        tvCountDownSwitch.setVisibility(View.VISIBLE);
        tvTimeFix.setVisibility(View.VISIBLE);
        if (!UserManager.getInstance().isTimeFixClicked()) {
            ivFixRed.setVisibility(View.VISIBLE);
        }
        if (!UserManager.getInstance().isTimerClicked()) {
            ivTimerRed.setVisibility(View.VISIBLE);
        }

        if (!UserManager.getInstance().isPasterGuideShown()) {
            showPasterGuide();
        }
        ivPaster.setVisibility(View.VISIBLE);


        if (!speedEnabled) {
            hideSpeedPanel();
        }

        if (UserManager.getInstance().hasPasterRedDot()) {
            ivPasterRed.setVisibility(View.VISIBLE);
        } else {
            ivPasterRed.setVisibility(View.GONE);
        }

        tvFilter.setVisibility(View.VISIBLE);

        rightBar.setVisibility(View.VISIBLE);

        // The album button shows only while the time bar reports no recorded time.
        if (roundTimeBar.getRecordTime() == 0) {
            ivMusic.setVisibility(View.VISIBLE);
        } else {
            ivMusic.setVisibility(View.INVISIBLE);
        }
        if (cameraType == CameraType.BACK) {
            tvSwitchLight.setVisibility(View.VISIBLE);
        } else {
            tvSwitchLight.setVisibility(View.GONE);
        }
        ivBack.setVisibility(View.VISIBLE);
        if (clipManager.getPartCount() > 0 || recordedDuration > 0) {
            rlDeleteBottom.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
        }

        if (flashType == FlashType.ON && cameraType == CameraType.BACK) {
            recorder.setLight(FlashType.OFF);
        }

        clipManager.getMinDuration();
        if (recordedDuration == 0) {
            tvComplete.setVisibility(View.GONE);
            setMusicVisible(true);
            setMusicPanel(true);
            if (galasEnabled) {
                ivGalas.setVisibility(View.VISIBLE);
            }
            ivDelete.setVisibility(View.GONE);
            rlDeleteBottom.setVisibility(View.GONE);
            recordTabLayout.setVisibility(View.VISIBLE);
        } else {
            setMusicPanel(true);
            tvComplete.setVisibility(View.VISIBLE);
            // Complete stays dim below 5000 ms and becomes fully opaque from 5000 ms.
            tvComplete.setAlpha(recordedDuration >= 5000 ? 1.0f : 0.3f);
        }

    }

    /**
     * Animates the speed group only when its visibility differs from speedEnabled.
     */
    private void toggleSpeedPanel() {
        if (speedEnabled) {
            if (rgRate.getVisibility() != View.VISIBLE) {
                ClickAnimator.animateVisibility(rgRate, true);
            }
        } else {
            if (rgRate.getVisibility() == View.VISIBLE) {
                ClickAnimator.animateVisibility(rgRate, false);
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the group keeps its layout space.
     */
    private void hideSpeedPanel() {
        rgRate.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches to the recording layout and marks a clip in progress. With a music path, a started
     * track resumes, otherwise playback starts from musicStartTime, and the recorder is muted.
     */
    private void pauseRecordUi() {
        recordTabLayout.setVisibility(View.GONE);
        recordPaused = true;
        recordStopped = false;
        if (galasEnabled) {
            ivGalas.setVisibility(View.GONE);
        }
        tvComplete.setVisibility(View.VISIBLE);
        tvComplete.setAlpha(recordedDuration >= 5000 ? 1.0f : 0.3f);
        tvSwitchCamera.setVisibility(View.INVISIBLE);
        ivPaster.setVisibility(View.INVISIBLE);

        hideSpeedPanel();

        ivPasterRed.setVisibility(View.INVISIBLE);
        tvFilter.setVisibility(View.INVISIBLE);
        rightBar.setVisibility(View.INVISIBLE);
        tvCountDownSwitch.setVisibility(View.INVISIBLE);
        tvTimeFix.setVisibility(View.INVISIBLE);
        ivFixRed.setVisibility(View.INVISIBLE);
        ivTimerRed.setVisibility(View.INVISIBLE);
        hideGuide();
        ivMusic.setVisibility(View.INVISIBLE);
        tvSwitchLight.setVisibility(View.INVISIBLE);

        ivBack.setVisibility(View.INVISIBLE);
        rlDeleteBottom.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);
        setMusicVisible(false);
        setMusicPanel(false);

        if (!TextUtils.isEmpty(musicPath)) {
            // 已经开始播放,才继续播放bgm
            if (BackgroundMusicManager.getInstance(VshowApplication.getInstance()).isStarted()) {
                BackgroundMusicManager.getInstance(VshowApplication.getInstance()).resume();
            } else {
                startBgm();
            }
            recorder.setMute(true);
        }

    }

    /**
     * Clears the screen before an effect panel opens, including the time bar; pasterCallback
     * brings the right layout back when the panel closes.
     */
    private void hideAllControls() {
        recordTabLayout.setVisibility(View.GONE);
        if (recordedDuration == 0) {
            tvComplete.setVisibility(View.GONE);
            if (galasEnabled) {
                ivGalas.setVisibility(View.GONE);
            }
        } else {
            ivMusic.setVisibility(View.GONE);
            tvComplete.setVisibility(View.INVISIBLE);
        }
        ivMusic.setVisibility(View.INVISIBLE);
        ivGalas.setVisibility(View.GONE);
        tvSwitchCamera.setVisibility(View.INVISIBLE);
        ivPaster.setVisibility(View.INVISIBLE);
        ivPasterRed.setVisibility(View.GONE);
        tvFilter.setVisibility(View.INVISIBLE);
        rightBar.setVisibility(View.INVISIBLE);

        hideSpeedPanel();

        tvSwitchLight.setVisibility(View.INVISIBLE);
        tvTimeFix.setVisibility(View.INVISIBLE);
        ivFixRed.setVisibility(View.INVISIBLE);
        ivTimerRed.setVisibility(View.INVISIBLE);
        tvCountDownSwitch.setVisibility(View.INVISIBLE);
        hideGuide();
        ivBack.setVisibility(View.INVISIBLE);
        rlDeleteBottom.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);

        roundTimeBar.setVisibility(View.INVISIBLE);

        setMusicPanel(false);
        setMusicVisible(false);
    }

    /**
     * Rebuilds the layout that matches the recorder state after a panel closes.
     */
    private void onRecordStateChange() {
        roundTimeBar.setVisibility(View.VISIBLE);
        if (recordStopped) {
            restoreRecordUi();
        } else {
            pauseRecordUi();
        }
    }

    /**
     * Adds the change in scale factor to the zoom and clamps it to 0..1. Returning false keeps the
     * detector's factor cumulative from onScaleBegin, which is why the difference from
     * lastScaleFactor is used. Example: factors 1.0 then 1.2 add 0.2.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.e(TAG, "factor..." + detector.getScaleFactor());
        float dis = detector.getScaleFactor() - lastScaleFactor;
        zoomLevel += dis;
        lastScaleFactor = detector.getScaleFactor();
        if (zoomLevel < 0) {
            zoomLevel = 0;
        }
        if (zoomLevel > 1) {
            zoomLevel = 1;
        }
        recorder.setZoom(zoomLevel);
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        lastScaleFactor = detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Starts the PASTER_FACE setting at 0 and registers this fragment and pasterCallback; a preset
     * music path is passed with its title, or an empty title.
     */
    private void initEffectManager() {
        effectConfig = new EffectConfig();
        effectManager = new EffectManager(q());
        effectManager.setEffectConfig(effectConfig);
        effectConfig.setValue(EffectKind.PASTER_FACE, 0);
        effectManager.setEffectChangeListener(this);
        effectManager.setPanelListener(pasterCallback);
        if (!TextUtils.isEmpty(musicPath)) {
            if (!TextUtils.isEmpty(musicTitle)) {
                effectManager.setMusic(musicTitle, musicPath);
            } else {
                effectManager.setMusic("", musicPath);
            }
        }
    }

    /**
     * The panel's effectId is used as the index into filterPaths for filters. A time-fix change
     * stores the data, recomputes the next stop and marks the bar. A sticker path loads its
     * icon.png and applies it, while an empty path removes the current sticker.
     */
    @Override
    public void onEffectChange(EffectData effectData) {
        Log.e(TAG, "====== onEffectChange ");
        EffectBean effectBean = new EffectBean();
        if (effectData.effectId > 0) {
            effectBean.setId(effectData.effectId);
        }
        if (!TextUtils.isEmpty(effectData.getPath())) {
            effectBean.setPath(effectData.getPath());
            Log.d(TAG, "effect path " + effectData.getPath() + ";effect id" + effectData.effectId);
        }

        switch (effectData.type) {
            case FILTER_EFFECT:
                EffectFilter effectFilter = new EffectFilter(filterPaths[
                        effectData.effectId]);
                filterIndex = effectData.effectId;
                recorder.applyFilter(effectFilter);
                break;

            case TIME_FIX:
                this.effectData = effectData;
                updateFixTime(roundTimeBar.getRecordTime());
                roundTimeBar.setFixList(this.effectData.fixTimes);
                break;

            case PASTER_FACE:
                StatsReporter.reportClick(100016);
                String path = effectData.getPath();
                if (!TextUtils.isEmpty(path)) {
                    String iconPath = path + "/icon.png";
                    ImageLoader.loadImage(ivPaster, iconPath, R.mipmap.btn_sticker);
                    applyPaster(path);
                } else {
                    if (effectPaster != null) {
                        recorder.removePaster(effectPaster);
                        ivPaster.setImageDrawable(s().getDrawable(R.drawable.ugc_record_paster_selector));
                        effectPaster = null;
                    }
                }
                break;
        }


    }

    // maps a rotation in degrees to its quarter-turn index
    private int rotationToIndex(int angle) {
        // Any angle that is not exactly 90, 180 or 270, such as 45, yields 0, the same as 0
        // degrees.
        int index = 0;
        if (angle == 90) {
            index = 1;
        } else if (angle == 180) {
            index = 2;
        } else if (angle == 270) {
            index = 3;
        }
        return index;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    /**
     * Shape of the sticker list response and its cached copy: code 0 means success, and ts is the
     * local time stamp in ms used for the one-day cache check. toString writes the object as JSON
     * for the preference cache.
     */
    @Keep
    public class PasterDataResult {
        int code;
        PasterData data;
        String msg;
        long ts;

        @Override
        public String toString() {
            return LannetroJson.toJson(this);
        }
    }

    /**
     * Wraps the sticker entries of the response.
     */
    @Keep
    public class PasterData {
        List<AfPasterInfo> dataList;
    }

}
