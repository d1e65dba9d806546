/*
 * Runs the video editing screen that sits between capture or cropping and publishing. onCreate
 * reads the project, video and music extras from the intent, builds the editor on the SurfaceView,
 * applies any incoming music and starts looped playback. The music and filter buttons open panels
 * through EffectManager. The effect button swaps in an animation-effect panel and animates the
 * preview smaller; rate and invert time effects go through TimeEffectController, and invert may
 * first transcode the clip on a worker thread. Next either returns updated upload info to a draft
 * caller or starts PublishActivity with a fresh one. Fields such as inEffectMode, effectState and
 * playPosition are shared between the player callback, the lifecycle methods and the event
 * handler.
 */
package com.talriza.chat.camera.recorder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.RSRuntimeException;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.common.utils.ToastUtil;
import com.aliyun.crop.AliyunCropCreator;
import com.aliyun.crop.struct.CropParam;
import com.aliyun.crop.supply.AliyunICrop;
import com.aliyun.crop.supply.CropCallback;
import com.aliyun.editor.EditorCallBack;
import com.aliyun.editor.EffectType;
import com.aliyun.editor.TimeEffectType;
import com.aliyun.qupai.editor.AliyunICanvasController;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.qupai.editor.impl.AliyunEditorFactory;
import com.aliyun.svideo.sdk.external.struct.AliyunIClipConstructor;
import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunThumbnailFetcherFactory;
import com.analytics.agent.AnalyticsAgent;
import com.duanqu.transcode.NativeParser;
import com.talriza.chat.R;
import com.talriza.chat.camera.editor.effect.EffectChangeListener;
import com.talriza.chat.camera.editor.effect.EffectConfig;
import com.talriza.chat.camera.editor.effect.EffectData;
import com.talriza.chat.camera.editor.effect.EffectKind;
import com.talriza.chat.camera.editor.effect.EffectManager;
import com.talriza.chat.camera.editor.effect.PanelListener;
import com.talriza.chat.camera.recorder.edit.AnimationEffectFragment;
import com.talriza.chat.camera.recorder.edit.EditAnimationEffectPresenterV2;
import com.talriza.chat.camera.recorder.edit.effect.EffectFilterEvent;
import com.talriza.chat.camera.recorder.edit.effect.TimeEffectController;
import com.talriza.chat.camera.recorder.edit.effect.TimeEffectListener;
import com.talriza.chat.camera.recorder.listener.EffectPreviewListener;
import com.talriza.chat.camera.recorder.util.CoverImageUtils;
import com.talriza.chat.camera.recorder.widget.timeline.TimeLineView;
import com.talriza.chat.data.DraftManager;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.receiver.ConnectionReceiver;
import com.talriza.chat.util.ActivityStack;
import com.talriza.chat.util.ActivityUtils;
import com.talriza.chat.util.BitmapUtils;
import com.talriza.chat.util.FileUtils3;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.utils.UserManager;

import event.dispatch.core.EventHub;
import jp.wasabeef.glide.transformations.internal.FastBlur;
import jp.wasabeef.glide.transformations.internal.RSBlur;
import org.peldelin.version.VersionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class EditorActivity extends AppCompatActivity implements View.OnClickListener, EffectChangeListener,
        EffectPreviewListener, TimeLineView.OnSeekListener {
    private static final String TAG="EditorActivity";
    /**
     * Request codes that onActivityResult matches to tell the music, cover and publish results
     * apart.
     */
    private static final int ACTIVITY_REQUEST_CODE_SELECT_MUSIC = 2001;
    private static final int ACTIVITY_REQUEST_CODE_COVER_IMAGE = 2002;
    private static final int ACTIVITY_REQUEST_CODE_COVER_PUBLISH = 2003;
    /**
     * States of the blurred-background thumbnail request in onClick. A new request starts only
     * from DEFAULT or FAILED, so a failed fetch is tried again on the next tap of the effect
     * button.
     */
    private static final int STATE_FAILED = -1;
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_SUCCESS = 2;
    /**
     * Stream duration given to every music EffectBean: 15,000,000 microseconds is 15 seconds.
     */
    private static long maxMusicDurationUs =
        15_000_000;
    private static boolean debugFlag;


    /**
     * Created in initEditor and used by nearly every method afterwards, so those methods assume
     * initEditor has already run.
     */
    private AliyunIEditor editor;
    private Uri projectUri;   //剪辑后的项目文件地址
    private String projectCachePath; // 视频缓存地址

    /**
     * initEditor reads the scale mode from this without a null check, so callers must pass the
     * video_param extra.
     */
    private AliyunVideoParam videoParam;

    /**
     * Cleared only when onPause cancels a showing progress dialog.
     */
    private boolean musicLoading = false;


    /**
     * Config object that this class creates and hands to musicController.
     */
    private EffectConfig effectController;
    /**
     * Drives the music and filter bottom panels. Choices come back through onEffectChange and
     * panel closing through panelListener. Its mix weight is what fillUploadInfo checks against
     * 100.
     */
    private EffectManager musicController;
    /**
     * Music picked on this screen through MusicActivity, set in onActivityResult. It is kept apart
     * from musicPath, which holds music that arrived with the intent or draft, so fillUploadInfo
     * can tell a new pick from the incoming track.
     */
    private String selectedMusicPath;
    private int selectedMusicStartTime;
    private int musicTotalTime;
    private String musicId;
    private int musicSelectLocal;
    private int musicNeedCrop;
    private ProgressDialog progressDialog;
    private FrameLayout backLayout;
    private FrameLayout nextButton;
    private FrameLayout glSurfaceContainer;
    private boolean fullHeightPreview = false;

    /**
     * Handed on unchanged to the publish upload info as mTempFilePaths.
     */
    private ArrayList<String> tempFilePaths = null;
    private TextView musicButton;
    private TextView coverButton;
    private TextView filterButton;
    private View topBarContainer;
    private TextView effectButton;
    /**
     * Cover file made from CoverEditActivity's thumbnail. It stays null until that result arrives
     * and is sent as svideo_thumbnail or picFile on Next.
     */
    private String coverPath;

    /**
     * Incoming music from the intent, the upload info or the draft store. It is cleared to empty
     * when the user removes music through panel action 1.
     */
    private String musicPath;
    /**
     * Caller tag from the come_from extra, never null after onCreate. The values compared are
     * media_crop, draftvideo and recorder.
     */
    private String comeFrom="";
    private Boolean draftMode=false;
    /**
     * Set first thing in onDestroy. The invert task reads it in its cancel callback and in
     * onPostExecute to skip UI work and to dispose the cropper.
     */
    private boolean destroyed = false;
    private String musicTitle;
    private MediaScannerConnection mediaScanner;
    /**
     * Start offset into the music in milliseconds. It is multiplied by 1000 before reaching the
     * editor, which takes times on the same scale as maxMusicDurationUs.
     */
    private int musicStartTime;
    /**
     * Passed to editor.setVolume once in initEditor.
     */
    private int volume=100;
    /**
     * Project length from the editor. When the editor reports 0, it comes from the file's metadata
     * instead, where milliseconds are scaled by 1000.
     */
    private long duration = 0;
    private int screenWidth;

    private boolean coverChanged = false;
    private boolean musicChanged = false;
    /**
     * Set once the thumbnail callback has released frameExtractor, so onDestroy does not release
     * it a second time.
     */
    private boolean thumbnailReady = false;

    /**
     * Display size captured in onCreate. Its height bounds the preview during panel animations,
     * and a quarter of it sizes the thumbnail.
     */
    private Point screenSize = new Point();
    private boolean panelShown = false;

    private SurfaceView playView;
    /**
     * True while a rate or invert effect is applied. Applying any further time effect while this
     * is set first clears the animation effects.
     */
    private boolean timeEffectActive = false;


    private ImageView playButton;

    private View topActionBar;
    private int savedPreviewHeight;

    /**
     * One of the STATE_ constants, tracking the single first-frame blur request.
     */
    private int thumbnailState = STATE_DEFAULT;
    /**
     * Created in updatePreviewLayout for one first-frame request. It is released after a
     * successful frame, or otherwise in onDestroy.
     */
    private AliyunIThumbnailFetcher frameExtractor;
    private ImageView blurBackground;
    /**
     * True from the start of the show animation until the hide animation starts. It gates
     * forwarding play progress to the presenter, and whether pausePlayer shows the play button.
     */
    private boolean inEffectMode = false;
    /**
     * Set by onEventEffectFliter. Together with inEffectMode it decides isEffectPreviewing.
     */
    private int effectState = EDIT_STATE_START;
    private View nonAnimationEffectPanel;
    private AliyunICanvasController canvasController;
    private View animationEffectBar;
    private View animationEffectPanel;
    private ProgressBar transcodeProgress;
    private RelativeLayout transcodeTip;

    /**
     * True while the cropper transcodes for invert. onDestroy then cancels instead of disposing,
     * and onCancelComplete disposes once destroyed is set.
     */
    private boolean cropping=false;
    /**
     * Output path of the invert transcode. onDestroy deletes it unless the user is leaving for
     * publish, because after onComplete the project's clip points at this file.
     */
    private String invertPath;
    /**
     * Set by Next and cleared in onResume. Returning from publish and then leaving deletes the
     * transcode again.
     */
    private boolean exitingToPublish = false;

    /**
     * Input filter that drops input consisting of exactly one newline: returning empty replaces
     * the input, and returning null keeps it. A pasted string that contains a newline among other
     * characters passes through unchanged.
     */
    private InputFilter noNewlineFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            //判断看看是否有换行标记。
            String speRg = "\n";
            if (source.toString().contentEquals(speRg)){
                return "";
            }
            return null;
        }
    };
    /**
     * Upload info from the intent. It supplies incoming music fields in onCreate and
     * fillUploadInfo, and for draft callers it is the object updated and returned on Next.
     */
    private AfUploadVideoInfo uploadVideoInfo;
    private ValueAnimator showAnimator;
    /**
     * Created once and reused, so the registration in onCreate and the unregistration in onDestroy
     * act on the same instance.
     */
    private ConnectionReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, because
        // requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);
        // Screen size is needed before initEditor, since updatePreviewLayout scales the preview to
        // screenWidth.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenSize.set(point.x, point.y);
        screenWidth = point.x;
        setContentView(R.layout.activity_editor);

        // Each extra is copied only when present. A missing project path leaves projectUri null,
        // and initEditor then substitutes Uri.EMPTY.
        Intent data=this.getIntent();
        if(data.getStringExtra("project_json_path")!=null){
            projectUri = Uri.fromFile(new File(data.getStringExtra("project_json_path")));
        }
        if(data.getStringExtra("project_cache_path")!=null){
            projectCachePath=data.getStringExtra("project_cache_path");
        }

        if(data.getSerializableExtra("video_param")!=null){
            videoParam=(AliyunVideoParam)data.getSerializableExtra("video_param");
        }
        if(data.getSerializableExtra("upload_video_param")!=null){
            uploadVideoInfo=(AfUploadVideoInfo)data.getSerializableExtra("upload_video_param");
        }

        comeFrom=data.getStringExtra("come_from");
        if (comeFrom==null){
            comeFrom="";
        }

        // From media_crop, music comes from the upload info. A title equal to the original-sound
        // string is dropped, so the panel shows no title for it.
        if(comeFrom.equals("media_crop")){
            if(uploadVideoInfo!=null && !TextUtils.isEmpty(uploadVideoInfo.choose_audio)){
                musicPath=uploadVideoInfo.choose_audio;
                musicStartTime=uploadVideoInfo.m_start_time;
                musicTotalTime=uploadVideoInfo.m_music_time;
                if(!TextUtils.isEmpty(uploadVideoInfo.music_title) && !uploadVideoInfo.music_title.equals(getString(R.string.original_sound))){
                    musicTitle=uploadVideoInfo.music_title;
                }
            }
        }

        // The draft branch reads uploadVideoInfo without a null check, so draft callers must pass
        // upload_video_param. Start and total times are copied even when no audio path is set.
        if(comeFrom.equals("draftvideo")){
            if(!TextUtils.isEmpty(uploadVideoInfo.choose_audio)){
                musicPath=uploadVideoInfo.choose_audio;
            }
            musicStartTime=uploadVideoInfo.m_start_time;
            musicTotalTime=uploadVideoInfo.m_music_time;
            if(!TextUtils.isEmpty(uploadVideoInfo.music_title)){
                musicTitle=uploadVideoInfo.music_title;
            }
        }

        // 配乐 用来接收视频拍摄配乐中心返回的音频地址
        if(data.getStringExtra("mucenter_verticalsic_path")!=null){
            Log.d(TAG, "MUSIC_PATH:" + "mucenter_verticalsic_path");
            // This is read after the caller branches above, so music passed in this extra
            // overrides music taken from uploadVideoInfo.
            musicPath=data.getStringExtra("mucenter_verticalsic_path");
            musicTitle=data.getStringExtra("music_title");
            musicStartTime = data.getIntExtra("music_start_time", 0);
            musicTotalTime = data.getIntExtra("music_total_time", 0);
            if(musicPath!=null ){
                musicPath.isEmpty();
            }
        }

        // Order matters here. Views must exist before initEditor lays out the preview, and
        // musicController must exist before initEditor sets its mix weight.
        tempFilePaths = data.getStringArrayListExtra("temp_file_list");
        initViews();
        initMusicController();
        initTimeline();
        initEditor();
        // The panel weight is set again after initEditor: 50 for media_crop music, 0 for other
        // music, and 100 with no music. fillUploadInfo treats 100 as a sign to keep the incoming
        // music fields.
        if(!TextUtils.isEmpty(musicPath)){
            if(comeFrom.equals("media_crop")){
                musicController.setMixWeight(50);
            }else {
                musicController.setMixWeight(0);
            }
        }else{
            musicController.setMixWeight(100);
        }
        // The event hub gets this activity together with the name of its handler method. onDestroy
        // unregisters both the hub and the network receiver.
        registerNetworkReceiver();
        EventHub.getDefault().register(this, "onEventEffectFliter");
        ActivityStack.getInstance().addActivity(this);
    }

    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new ConnectionReceiver(this);
        }
        networkReceiver.register();
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            networkReceiver.unregister();
        }
    }

    /**
     * Looks up the views and routes every clickable one to onClick, except the back button, which
     * asks for confirmation first.
     */
    private void initViews() {
        backLayout = (FrameLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming clears any animation effects and then calls onBackPressed, which only
                // leaves the screen when the animation panel is hidden.
                if (!isFinishing()) {
                    new AlertDialog.Builder(EditorActivity.this)
                        .setMessage(R.string.return_to_shoot_notify)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (animationEffectPresenter != null) {
                                    animationEffectPresenter.clearAnimationEffects();
                                }
                                onBackPressed();
                            }
                        }).show();
                }
            }
        });

        // Draft callers get their result through Next only, so the back button stays hidden;
        // showTopBar keeps it hidden as well.
        if(TextUtils.equals(comeFrom,"draftvideo")){
            backLayout.setVisibility(View.GONE);
        }

        nextButton = (FrameLayout) findViewById(R.id.ugc_edit_next);
        nextButton.setOnClickListener(this);
        topBarContainer = findViewById(R.id.ugc_edit_topbar_container);
        musicButton = (TextView) findViewById(R.id.ugc_edit_music);
        musicButton.setOnClickListener(this);
        coverButton = (TextView) findViewById(R.id.ugc_edit_cover);
        coverButton.setOnClickListener(this);

        filterButton = (TextView) findViewById(R.id.ugc_edit_filter);
        filterButton.setOnClickListener(this);
        effectButton = (TextView) findViewById(R.id.ugc_edit_effect);
        effectButton.setOnClickListener(this);
        glSurfaceContainer = (FrameLayout) findViewById(R.id.glsurface_view);
        playView = (SurfaceView) findViewById(R.id.play_view);
        topActionBar = findViewById(R.id.top_action_bar);

        blurBackground = (ImageView) findViewById(R.id.iv_video_background);

        playButton = (ImageView) findViewById(R.id.btn_play);
        nonAnimationEffectPanel = findViewById(R.id.non_animation_effect_panel);
        animationEffectBar = findViewById(R.id.animation_effect_bar_layout);
        animationEffectPanel = findViewById(R.id.animation_effect_panel_container);
        glSurfaceContainer.setOnClickListener(this);
        View animationEffectBack = findViewById(R.id.animation_effect_back_layout);
        animationEffectBack.setOnClickListener(this);
        View animationEffectDone = findViewById(R.id.animation_effect_done);
        animationEffectDone.setOnClickListener(this);

        guideImage = (ImageView) findViewById(R.id.iv_guide_add_effect);
        UserManager.getInstance().isEffectGuideShown();
        transcodeTip = (RelativeLayout)findViewById(R.id.transcode_tip);
        transcodeProgress = (ProgressBar)findViewById(R.id.transcode_progress);
    }

    /**
     * With the animation panel open, Back closes the panel instead of leaving. If effects exist,
     * confirmDiscardEffects shows a dialog and the panel stays open until the user confirms.
     */
    @Override
    public void onBackPressed() {
        if (isAnimationPanelVisible()) {
            if (!confirmDiscardEffects()) {
                hideAnimationPanel();
                showNonAnimationPanel();
                resetPreviewLayout();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Sizes the preview container from the output aspect ratio and the screen width. It also
     * prepares the thumbnail fetcher and records the resulting size that the panel animations
     * return to.
     */
    private void updatePreviewLayout() {
        if (editor == null) {
            return;
        }
        if (videoParam == null) {
            return;
        }
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) glSurfaceContainer
            .getLayoutParams();
        int rotation = editor.getRotation();

        float videoRatio = (float) editor.getVideoWidth() / (float) editor.getVideoHeight();
        int outputWidth = videoParam.getOutputWidth();
        int outputHeight = videoParam.getOutputHeight();
        boolean isLongVideo = false;
        boolean fromDraft=TextUtils.equals(comeFrom,"draftvideo");

        // For drafts the music path is reloaded from the draft store for this cache path. This
        // runs after initEditor has applied music, so it only affects later readers such as
        // fillUploadInfo.
        if(fromDraft){
            draftMode=true;
            musicPath=DraftManager.getInstance().getMusicPath(projectCachePath);
            String coverPath=DraftManager.getInstance().getCoverPath(projectCachePath);
            TextUtils.isEmpty(coverPath);
        }else{
            draftMode=false;
        }

        // With 90 or 270 rotation, the video counts as long when source and output agree in
        // orientation: landscape source with landscape output, or portrait with portrait. In every
        // branch, an output wider than 3:2 is also marked long; for example 1280x720 gives 1.78.
        if (rotation == 90 || rotation == 270) {
            if (videoRatio > 1.0f) {
                isLongVideo = outputWidth > outputHeight;
            } else {
                isLongVideo = outputHeight > outputWidth;
            }
            if (isLongVideo && TextUtils.equals(comeFrom, "recorder")) {
            } else if (outputWidth /
                (float) outputHeight > 3 / 2f) {
                // wide output is treated as long video whatever the source
                TextUtils.equals(comeFrom, "media_crop");
                isLongVideo = true;
            }
        } else {
            if (outputWidth /
                (float) outputHeight > 3 / 2f) {
                TextUtils.equals(comeFrom, "media_crop");
                isLongVideo = true;
            }
        }

        //设置宽高比
        float ratio = outputWidth >= outputHeight ?
            outputWidth / (float) outputHeight : outputHeight / (float) outputWidth;
        // The ratio is long side over short side. Below 3:2 the height is screen width times
        // output height over width: 720x960 output on a 1080-wide screen gives 1440. From 3:2 up,
        // long videos use the same formula (1280x720 gives 608), while others, such as a 720x1280
        // output, fill the parent height.
        if (ratio < 3 / 2f) {

            p.height = Math.round((float) outputHeight * screenWidth / outputWidth);
        } else {
            if ((rotation == 90 || rotation == 270) && isLongVideo) {
                p.height = Math.round((float) outputHeight * screenWidth / outputWidth);
            } else if (isLongVideo) {
                p.height = Math.round((float) outputHeight * screenWidth / outputWidth);
            } else {
                p.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                fullHeightPreview = true;
            }

        }
        glSurfaceContainer.setLayoutParams(p);
        // The fetcher covers the whole cached video (0 to Integer.MAX_VALUE) at a quarter of the
        // screen size, and serves the first-frame request made in onClick.
        frameExtractor = AliyunThumbnailFetcherFactory.createThumbnailFetcher();
        frameExtractor.addVideoSource(projectCachePath, 0, Integer.MAX_VALUE, 0);
        frameExtractor.setParameters(screenSize.x / 4, screenSize.y / 4,
            AliyunIThumbnailFetcher.CropMode.Mediate, VideoDisplayMode.FILL, 1);
        // Stored so the animators can derive width from height and can restore the container
        // afterwards. The width comes from the existing layout params, and getPreviewWidth maps -1
        // to the screen width.
        previewRatio = ratio;
        this.rotation = rotation;
        previewWidth = p.width;
        previewHeight = p.height;

        glSurfaceContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {

            }
        });

    }



    /**
     * Wires the panel manager back to this activity for effect changes and panel hiding. A title
     * already known from the intent or the upload info is shown at once.
     */
    private void initMusicController() {
        effectController = new EffectConfig();

        musicController = new EffectManager(this);
        musicController.setEffectConfig(effectController);
        if (!TextUtils.isEmpty(musicTitle)) {
            musicController.setMusicTitle(musicTitle, "");
        }

        musicController.setEffectChangeListener(this);
        musicController.setPanelListener(panelListener);

    }

    /**
     * 初始化编辑器. init editor
     */
    private void initEditor() {
        // Without a project path the editor gets Uri.EMPTY instead of null, and the problem is
        // only logged.
        if (projectUri == null) {
            projectUri = Uri.EMPTY;
            Log.e(TAG ,"mUri is null, set it to empty. from "+ comeFrom);

        }
        editor = AliyunEditorFactory.creatAliyunEditor(projectUri, playerCallback);
        cropper = AliyunCropCreator.createCropInstance(this);
        VideoDisplayMode aspectMode = videoParam.getScaleMode();
        // The init result is checked only after the display mode, volume and background are set.
        // On failure a toast is shown and everything after it is skipped, including layout,
        // playback and the presenter.
        int ret = editor.init(playView, this.getApplicationContext());
        // Only SCALE and FILL are mapped; any other scale mode leaves the editor's own default.
        switch (aspectMode) {
            case SCALE:
                editor.setDisplayMode(VideoDisplayMode.SCALE);
                break;
            case FILL:
                editor.setDisplayMode(VideoDisplayMode.FILL);
                break;
            default:
                break;
        }
        editor.setVolume(volume);
        // Opaque black fills the area that the video does not cover.
        editor.setFillBackgroundColor(0xff000000);

        if (ret != 0) {
            ToastUtil.showToast(this,
                R.string.aliyun_svideo_editor_init_failed);
            return;
        }
        // Any earlier mix effect is reset first, so only one music track stays applied.
        // Millisecond fields are scaled by 1000: a musicTotalTime of 30000 gives a duration of
        // 30,000,000, while 0 means unknown and gives Integer.MAX_VALUE.
        if (musicPath != null && !musicPath.isEmpty()) {
            Log.d(TAG, "AliyunIPlayer onPrepared");
            EffectBean effectBean = new EffectBean();
            effectBean.setPath(musicPath);
            editor.resetEffect(EffectType.EFFECT_TYPE_MIX);
            effectBean.setStartTime(0);
            if (musicTotalTime == 0) {
                effectBean.setDuration(Integer.MAX_VALUE);
            } else {
                effectBean.setDuration(musicTotalTime * 1000);

            }
            effectBean.setStreamStartTime(musicStartTime * 1000);
            effectBean.setStreamDuration(maxMusicDurationUs);

            int musicId = editor.applyMusic(effectBean);
            // media_crop mixes at 50 in both the editor and the panel. Otherwise the editor gets
            // 100 for the track while the panel records 0.
            if (comeFrom.equals("media_crop")) {
                editor.applyMusicMixWeight(musicId, 50);
                musicController.setMixWeight(50);
            } else {
                editor.applyMusicMixWeight(musicId, 100);
                musicController.setMixWeight(0);
            }
        }
        // updatePreviewLayout reads the editor's rotation and video size, so it has to follow a
        // successful editor.init.
        updatePreviewLayout();
        editor.play();
        // If the editor reports 0, the cached file's metadata duration in milliseconds is read and
        // scaled: 8000 becomes 8,000,000.
        duration = editor.getDuration();
        if (duration == 0) {
            if (!TextUtils.isEmpty(projectCachePath)) {
                MediaMetadataRetriever check = new MediaMetadataRetriever();
                check.setDataSource(projectCachePath);
                long videoLength = Long
                    .parseLong(check.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                check.release();
                duration = videoLength * 1000;
            }

        }


        // The presenter and the time-effect controller are built last because both need the
        // initialized editor. The controller is given editor.getDuration(), not the fallback
        // duration field.
        animationEffectPresenter = new EditAnimationEffectPresenterV2(this, editor);
        animationEffectPresenter.registerEvents();
        initTimeEffectController();
    }

    /**
     * Registers this activity as the controller's effect-change listener, whose TIME case runs
     * applyTimeEffect. Seek and rate updates go to timeEffectListener.
     */
    private void initTimeEffectController() {
        timeEffectController = new TimeEffectController();
        timeEffectController.setDuration(editor.getDuration());
        timeEffectController.setEffectChangeListener((EffectChangeListener) this);
        timeEffectController.setTimeEffectListener(timeEffectListener);
    }

    /**
     * StatsReporter.reportPage and AnalyticsAgent record the page view. Outside the animation
     * panel, playback simply resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.reportPage(5);
        if (!isAnimationPanelVisible()) {
            resumePlayer();
        }

        // Inside the animation panel or in effect mode, the editor runs for 150 ms and is then
        // paused, so the screen returns paused with the play button shown.
        if (isAnimationPanelVisible() || (inEffectMode && playView != null)) {
            editor.resume();
            playView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pausePlayer();
                }
            }, 150);
        }
        AnalyticsAgent.onResume(this);
        resumeTimeline();
        Log.d(TAG, "EditorActivity onResume");
        // The fragment is checked on every resume, and the publish flag is reset so a later exit
        // deletes the transcode.
        ensureAnimationFragment();
        exitingToPublish = false;
    }

    /**
     * Makes sure the animation panel fragment exists. It reuses one already held in the panel
     * container, for example after recreation, or otherwise creates one for projectCachePath. When
     * creating, it also builds the time-effect controller if the editor exists but the controller
     * does not.
     */
    private void ensureAnimationFragment() {
        if(animationEffectFragment == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            animationEffectFragment = (AnimationEffectFragment) fragmentManager.findFragmentById(R.id.animation_effect_panel_container);
            if (animationEffectFragment == null) {
                animationEffectFragment = AnimationEffectFragment.newInstance(projectCachePath);
                if (editor != null && timeEffectController == null) {
                    initTimeEffectController();
                }
                fragmentManager.beginTransaction().a(R.id.animation_effect_panel_container,
                    animationEffectFragment, "animation_effect").c();
            } else {
                fragmentManager.beginTransaction().c(animationEffectFragment).c();
            }
        }
    }

    /**
     * Pauses any effect preview and the player, cancels a showing progress dialog, and has the
     * editor save its effects before the screen goes to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isEffectPreviewing()) {
            animationEffectPresenter.pauseOnStop();
        }
        pausePlayer();
        AnalyticsAgent.onPause(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            musicLoading = false;
            progressDialog.cancel();
        }
        editor.saveEffectToLocal();
        Log.d(TAG, "EditorActivity onPause");
    }

    /**
     * destroyed is set first so that an invert task finishing later skips its UI step.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        if (editor != null) {
            editor.onDestroy();
        }
        if (mediaScanner != null) {
            mediaScanner.disconnect();
        }
        // Released here only if the thumbnail callback has not already done so.
        if (frameExtractor != null && !thumbnailReady) {
            frameExtractor.release();
        }
        if(canvasController!=null){
            canvasController.release();
        }

        if(timeEffectController!=null){
            timeEffectController.release();
        }

        // A transcode in progress is cancelled rather than disposed; onCancelComplete then
        // disposes the cropper because destroyed is true.
        if(cropper!=null && cropping){
            cropper.cancel();
        } else if (cropper != null) {
            cropper.dispose();
        }

        super.onDestroy();
        unregisterNetworkReceiver();

        if(animationEffectPresenter!=null){
            animationEffectPresenter.unregisterEvents();
        }
        // The transcode file is kept only if Next was pressed since the last onResume.
        if(!TextUtils.isEmpty(invertPath) && !exitingToPublish){
            FileUtils3.delete(invertPath);
        }
        EventHub.getDefault().unregister(this);

    }

    /**
     * Handles choices from the music and filter panels and from the time-effect controller. For
     * AUDIO_MIX, actions 2 and 3 open MusicActivity for a local pick or the music center (answered
     * in onActivityResult), action 1 removes music, and 0 or less treats data.weight as a new mix
     * weight for the last applied track.
     */
    @Override
    public void onEffectChange(EffectData data) {
        Log.e(TAG,"====== onEffectChange ");
        EffectKind kind = data.kind;
        String path=data.getPath();
        Log.d(TAG,"effect path "+path);

        switch (kind) {
            case AUDIO_MIX:
                if (data.action > 0) {
                    if (data.action == 2) {
                        // local music chooser
                        Intent intent = new Intent(this, MusicActivity.class);
                        intent.putExtra("music_need_crop", 1);
                        intent.putExtra("music_select_local", 1);
                        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SELECT_MUSIC);
                    } else if(data.action == 3){
                        // music center
                        Intent intent = new Intent(this, MusicActivity.class);
                        intent.putExtra("music_need_crop", 1);
                        intent.putExtra("music_select_local", 0);
                        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SELECT_MUSIC);
                    } else if(data.action == 1){
                        // Removing music gives the last track editor weight 0 and the panel weight
                        // 100, then clears both music paths and the title and saves effects. The
                        // weight call is skipped when the id equals -500013.
                        editor.resume();
                        int musicId = editor.getMusicLastApplyId();
                        if (musicId != -500013) {
                            editor.applyMusicMixWeight(musicId, 0);
                        }
                        selectedMusicPath = "";
                        musicPath = "";
                        musicController.setMusicTitle("", "");
                        musicController.setMixWeight(100);
                        editor.saveEffectToLocal();
                    }
                } else {
                    // The slider value goes to the editor as is, on the same -500013 check.
                    int musicId = editor.getMusicLastApplyId();
                    Log.d(TAG, "AUDIO_MIX :" + musicId);
                    if (musicId != -500013) {
                        editor.applyMusicMixWeight(musicId, data.weight);
                    }
                }
                break;
            // The filter is applied by id and path; any filter previously applied is handled by
            // the editor.
            case FILTER_EFFECT: {
                EffectBean effectBean = new EffectBean();
                effectBean.setId(data.effectId);
                effectBean.setPath(data.getPath());
                editor.applyFilter(effectBean);
                break;
            }
            case TIME:{
                applyTimeEffect(data);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Time effects need a single clip; with more clips a toast is shown and nothing changes.
     */
    private void applyTimeEffect(EffectData data) {
        if(editor.getSourcePartManager().getAllClips().size()>1){
            ToastUtil.showToast(this,getResources().getString(R.string.time_effect_not_support));
            return;
        }
        // The overlay is disabled during the change; only the invert branch turns it back on.
        setAnimationPanelEnabled(false);
        if(timeEffectActive){
            animationEffectPresenter.clearAnimationEffects();
        }

        timeEffectController.setTimeEffectEnabled(true);
        timeEffectController.applyEffect(this,data);

        // NONE disables the controller's effect and resets the editor's time effect between pause
        // and resume, then plays and hides the play button.
        if(data.timeEffectType.equals(TimeEffectType.TIME_EFFECT_TYPE_NONE)){
            timeEffectActive = false;
            timeEffectController.setTimeEffectEnabled(false);
            editor.pause();
            editor.resetEffect(EffectType.EFFECT_TYPE_TIME);
            editor.resume();
            editor.play();
            playButton.setVisibility(View.GONE);
        }else if(data.timeEffectType.equals(TimeEffectType.TIME_EFFECT_TYPE_RATE)){
            // Rate replaces any earlier time effect. The player is stopped before rate and play
            // are called again.
            editor.resetEffect(EffectType.EFFECT_TYPE_TIME);
            timeEffectActive = true;

            editor.stop();

            // Start and end are the controller's times divided by 1000, so 2,000,000 and 5,000,000
            // become 2000 and 5000. timeEffectListener.onTimeEffectChanged instead passes its
            // times undivided.
            editor.rate(data.rate,timeEffectController.getStartTime()/1000,timeEffectController.getEndTime()/1000,false);
            editor.play();
            playButton.setVisibility(View.GONE);
        }else if(data.timeEffectType.equals(TimeEffectType.TIME_EFFECT_TYPE_INVERT)){
            // Invert stops the editor and hands off to applyTimeEffectAsync, which may transcode
            // before inverting and restarts playback when done.
            timeEffectActive = true;
            setAnimationPanelEnabled(true);
            editor.stop();
            applyTimeEffectAsync(TimeEffectType.TIME_EFFECT_TYPE_INVERT,0,0,0,false);
        }

    }

    /**
     * No-op until the presenter exists, which requires initEditor to have succeeded.
     */
    private void setAnimationPanelEnabled(boolean b) {
        if(animationEffectPresenter!=null){
            animationEffectPresenter.setOverlayEnabled(b);
        }

    }

    /**
     * Pauses only if playing. The play button appears only in effect mode or with the animation
     * panel open, so the main screen never shows it on pause.
     */
    protected void pausePlayer() {
        if (editor.isPlaying()) {
            editor.pause();
        }
        if (inEffectMode || isAnimationPanelVisible()) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resumes only if not playing, and always hides the play button.
     */
    protected void resumePlayer() {
        if (!editor.isPlaying()) {
            editor.resume();
        }
        playButton.setVisibility(View.GONE);
    }


    private ImageView guideImage;

    /**
     * Hides the add-effect guide if it is showing, without recording that it was seen.
     */
    private void hideGuide() {
        if (guideImage != null && guideImage.getVisibility() == View.VISIBLE) {
            guideImage.clearAnimation();
            guideImage.setVisibility(View.GONE);
        }
    }

    /**
     * Writes music fields into the given info. Incoming music with panel weight 100 copies the
     * incoming fields. Otherwise a newly selected track wins, and if there is none the incoming
     * fields are copied again. Without incoming music, only a selected track is written; with
     * neither, the info is left as it is.
     */
    private void fillUploadInfo(AfUploadVideoInfo uploadInfo) {
        if (!TextUtils.isEmpty(musicPath) ) {
            if(musicController.getMixWeight()==100){
                uploadInfo.m_start_time = musicStartTime;
                uploadInfo.m_during_time = uploadVideoInfo.m_during_time;
                uploadInfo.m_music_time = musicTotalTime;
                uploadInfo.m_need_crop =uploadVideoInfo.m_need_crop;
                uploadInfo.music_id = uploadVideoInfo.music_id;
                uploadInfo.music_title = uploadVideoInfo.music_title;
                uploadInfo.choose_audio = uploadVideoInfo.choose_audio;
                uploadInfo.music_url = uploadVideoInfo.music_url;
            }else {
                // A new pick uses the selection fields, with need-crop true only when
                // MusicActivity returned 1.
                if(!TextUtils.isEmpty(selectedMusicPath)){
                    uploadInfo.choose_audio = selectedMusicPath;
                    uploadInfo.m_start_time = selectedMusicStartTime;
                    // The fixed 15000 is written whenever a newly selected track is used.
                    uploadInfo.m_during_time = 15000;
                    uploadInfo.m_music_time = musicTotalTime;
                    uploadInfo.m_need_crop = musicNeedCrop == 1;
                    uploadInfo.music_id = musicId;
                    // The title falls back in order: musicTitle if set, then the original-sound
                    // string for local picks. musicTitle may still hold the intent's title when
                    // MusicActivity returned none.
                    if(!TextUtils.isEmpty(musicTitle)){
                        uploadInfo.music_title = musicTitle;
                    }else{
                        if(musicSelectLocal==1)
                            uploadInfo.music_title = getString(R.string.original_sound);
                        else
                            uploadInfo.music_title = musicTitle;
                    }

                }else{
                    uploadInfo.m_start_time = musicStartTime;
                    uploadInfo.m_during_time =uploadVideoInfo.m_during_time;
                    uploadInfo.m_music_time = uploadVideoInfo.m_music_time;
                    uploadInfo.m_need_crop = uploadVideoInfo.m_need_crop;
                    uploadInfo.music_id = uploadVideoInfo.music_id;
                    uploadInfo.music_title = uploadVideoInfo.music_title;
                    uploadInfo.choose_audio = uploadVideoInfo.choose_audio;
                    uploadInfo.music_url = uploadVideoInfo.music_url;
                }
            }
        } else if(!TextUtils.isEmpty(selectedMusicPath)){
            // Here the local check comes first, so a local pick always gets the original-sound
            // title even when musicTitle is set.
            uploadInfo.choose_audio = selectedMusicPath;
            uploadInfo.m_start_time = selectedMusicStartTime;
            uploadInfo.m_music_time = musicTotalTime;
            uploadInfo.m_during_time = 15000;
            uploadInfo.m_need_crop = musicNeedCrop == 1;
            uploadInfo.music_id = musicId;
            // Non-local picks take musicTitle even if it is empty.
            if(musicSelectLocal==1){
                uploadInfo.music_title = getString(R.string.original_sound);
            }else{
                uploadInfo.music_title = musicTitle;
            }
        }
    }

    /**
     * Dispatches taps for the top bar, the animation panel's back and done buttons, and the
     * preview container.
     */
    @Override
    public void onClick(View v) {
        // The top bar is hidden while a panel is open; panelListener shows it again when the panel
        // closes.
        if (v == musicButton) {
            hideGuide();
            hideTopBar();
            musicController.openPanel(getSupportFragmentManager(), EffectKind.AUDIO_MIX);
            StatsReporter.reportEvent(100017);
        } else if (v == coverButton) {
            // The video path goes under the key vidseo_path. The chosen thumbnail comes back in
            // onActivityResult.
            Intent intent = new Intent(this, CoverEditActivity.class);
            intent.putExtra("vidseo_path", projectCachePath);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_COVER_IMAGE);
        } else if (v == nextButton) {
            // The flag keeps the invert transcode from being deleted in onDestroy after leaving
            // for publish.
            exitingToPublish = true;
            // Draft callers get the cover path and their own upload info, updated in place, as the
            // result; then ActivityStack is asked to finish EditorActivity.
            if (TextUtils.equals(comeFrom, "draftvideo")) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("svideo_thumbnail", coverPath);
                if (uploadVideoInfo != null) {
                    fillUploadInfo(uploadVideoInfo);
                    resultIntent.putExtra("upload_video_param", uploadVideoInfo);
                }
                setResult(RESULT_OK, resultIntent);
                ActivityStack.getInstance().finishActivity(EditorActivity.class);
            } else {
                // Builds a fresh upload info from the cover, the project path, and the editor's
                // size and duration. Caller-specific fields are copied when upload info came in.
                Intent i= new Intent(this, PublishActivity.class);
                String projectPath=projectUri.getPath();

                i.putExtra("project_cache_path",projectCachePath);
                i.putExtra("video_param", this.videoParam);

                i.putExtra("project_json_path",projectPath);
                AfUploadVideoInfo uploadInfo = new AfUploadVideoInfo();
                uploadInfo.picFile = coverPath;
                uploadInfo.url_config = projectUri.getPath();
                uploadInfo.width = editor.getVideoWidth();
                uploadInfo.height = editor.getVideoHeight();
                uploadInfo.time = editor.getDuration();
                if (uploadVideoInfo != null) {
                    uploadInfo.choose_flag = uploadVideoInfo.choose_flag;
                    uploadInfo.tag = uploadVideoInfo.tag;
                    uploadInfo.activity_title = uploadVideoInfo.activity_title;
                    uploadInfo.mOriginalVideoName = uploadVideoInfo.mOriginalVideoName;
                    uploadInfo.camera_from=uploadVideoInfo.camera_from;
                } else {
                    // Without incoming info, the original name is the cache file's base name:
                    // /a/b/clip_01.mp4 gives clip_01. The path must contain a dot after its last
                    // slash.
                    String tmpPath = projectCachePath;
                    String videoName = tmpPath.substring(tmpPath.lastIndexOf("/") + 1, projectCachePath.lastIndexOf("."));
                    uploadInfo.mOriginalVideoName = videoName;
                }
                uploadInfo.mTempFilePaths = tempFilePaths;
                fillUploadInfo(uploadInfo);
                i.putExtra("upload_video_param", uploadInfo);
                startActivity(i);
            }
        }else if (v == filterButton) {
            // Same flow as the music button, but opening the filter panel.
            hideGuide();
            hideTopBar();
            musicController.openPanel(getSupportFragmentManager(), EffectKind.FILTER_EFFECT);
        }else if (v == effectButton) {
            // The first time the guide is visible when tapped, it is hidden and recorded as seen;
            // after that it is only hidden. A guide that is not visible is never recorded.
            if (!UserManager.getInstance().isEffectGuideShown()) {
                if (guideImage != null && guideImage.getVisibility() == View.VISIBLE) {
                    guideImage.clearAnimation();
                    guideImage.setVisibility(View.GONE);
                    UserManager.getInstance().setEffectGuideShown();
                }
            } else {
                if (guideImage != null && guideImage.getVisibility() == View.VISIBLE) {
                    guideImage.clearAnimation();
                    guideImage.setVisibility(View.GONE);
                }

            }
            // Editing is paused and the bottom panel is swapped for the animation panel.
            // layoutAnimationPanel then shrinks the preview once the panel heights are known.
            if(animationEffectPresenter!=null){
                animationEffectPresenter.pauseEditing();
            }else{
                Logger.warn(TAG,"editAnimationEffectPresenter2 is null");
            }
            hideNonAnimationPanel();
            showAnimationPanel();
            ensureAnimationFragment();
            layoutAnimationPanel();
            // At most one request is in flight and none is made after success; a failure allows
            // another try.
            if (thumbnailState != STATE_STARTED && thumbnailState != STATE_SUCCESS) {
                thumbnailState = STATE_STARTED;
                // blurred first frame as the preview background
                frameExtractor.requestThumbnailImage(new long[]{0},
                new AliyunIThumbnailFetcher.OnThumbnailCompletion() {
                    @Override
                    public void onThumbnailReady(Bitmap bitmap, long pos) {
                        // The frame is scaled to a quarter of the screen and blurred with radius
                        // 32. From API 18 RenderScript is used, falling back to the Java blur if
                        // it throws; below 18 the Java blur is used.
                        Bitmap original = Bitmap.createScaledBitmap(bitmap, screenSize.x / 4, screenSize.y / 4, false);
                        Bitmap map = null;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                            try {
                                map = RSBlur.blur(blurBackground.getContext(), original, 32);
                            } catch (RSRuntimeException e) {
                                map = FastBlur.blur(original, 32, false);
                            }
                        }else{
                            map = FastBlur.blur(original, 32, false);
                        }
                        blurBackground.setImageBitmap(map);
                        // After success the fetcher is released, and thumbnailReady stops
                        // onDestroy from releasing it again.
                        thumbnailState = STATE_SUCCESS;
                        frameExtractor.release();
                        thumbnailReady = true;
                    }

                    @Override
                    public void onError(int errorCode) {
                        thumbnailState = STATE_FAILED;
                    }
                });
            }
        } else if (R.id.animation_effect_back_layout == v.getId()) {
            // The panel closes unless a discard dialog was shown. Either way any applied time
            // effect is cancelled at once, before the dialog is answered.
            if (!confirmDiscardEffects()) {
                hideAnimationPanel();
                showNonAnimationPanel();
                resetPreviewLayout();
            }
            cancelTimeEffect();
        } else if (R.id.animation_effect_done == v.getId()) {
            // Done keeps the effects and only closes the panel.
            hideAnimationPanel();
            showNonAnimationPanel();
            resetPreviewLayout();
        } else if (v == glSurfaceContainer) {
            // With the animation panel open, a tap toggles play. The play button's visibility
            // stands for the paused state, and effect previewing is paused or resumed along with
            // the player.
            if (isAnimationPanelVisible()) {
                if (playButton.getVisibility() == View.GONE) {
                    playButton.setVisibility(View.VISIBLE);
                    if (isEffectPreviewing()) {
                        animationEffectPresenter.pauseOnStop();
                    }
                    pausePlayer();
                } else {
                    playButton.setVisibility(View.GONE);
                    if (isEffectPreviewing()) {
                        animationEffectPresenter.resumeOnStart();
                    }
                    resumePlayer();
                }
            }
        }
    }

    /**
     * Resets the controller and runs a NONE time effect through applyTimeEffect, which clears the
     * editor's time effect and restarts playback. If a time effect was active, animation effects
     * are cleared as well. Nothing happens when no time effect is applied.
     */
    private void cancelTimeEffect() {
        if(timeEffectController.isTimeEffectApplied()){
            timeEffectController.resetTimeEffect();
            EffectData data=new EffectData();
            data.kind=EffectKind.TIME;
            data.timeEffectType=TimeEffectType.TIME_EFFECT_TYPE_NONE;
            applyTimeEffect(data);
        }
    }

    /**
     * Returns true when a dialog was shown, meaning the caller must leave the panel open;
     * confirming then clears the effects and closes the panel itself. With no effects it returns
     * false, and the caller closes the panel.
     */
    private boolean confirmDiscardEffects() {
        if (animationEffectPresenter.hasEffects()) {
            dialog = new AlertDialog.Builder(EditorActivity.this)
                .setMessage(R.string.record_delete_all_effect_notify)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        animationEffectPresenter.clearAnimationEffects();
                        hideAnimationPanel();
                        showNonAnimationPanel();
                        resetPreviewLayout();
                    }
                }).show();
            return true;
        }
        return false;
    }

    private void hideNonAnimationPanel(){
        nonAnimationEffectPanel.setVisibility(View.GONE);
    }

    private void showNonAnimationPanel(){
        nonAnimationEffectPanel.setVisibility(View.VISIBLE);
    }

    private void hideAnimationPanel(){
        animationEffectBar.setVisibility(View.GONE);
        animationEffectPanel.setVisibility(View.GONE);
    }

    private void showAnimationPanel(){
        animationEffectBar.setVisibility(View.VISIBLE);
        animationEffectPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Values of effectState; only onEventEffectFliter switches between them.
     */
    private static final int EDIT_STATE_START = 0;
    private static final int EDIT_STATE_EDITING = 1;
    private AlertDialog dialog;
    private int rotation;
    /**
     * Preview size recorded by updatePreviewLayout. It may be -1 for MATCH_PARENT, which the
     * getters replace with the screen size.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Drives the preview back to full size. Its end and cancel listeners restore the recorded
     * size.
     */
    private ValueAnimator hideAnimator;
    private float previewRatio;

    /**
     * Animates right away when the check on glSurfaceContainer passes and both panel views already
     * have a height. Otherwise it waits for the next global layout, removing the listener on its
     * first call so it runs once.
     */
    private void layoutAnimationPanel() {
        if (ViewCompat.z(glSurfaceContainer) &&
            animationEffectBar.getHeight() > 0 && animationEffectPanel.getHeight() > 0) {
            applyPreviewLayout();
        } else {
            animationEffectPanel.requestLayout();
            final ViewTreeObserver observer = glSurfaceContainer.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        glSurfaceContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        glSurfaceContainer.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    }
                    applyPreviewLayout();
                }
            });
        }
    }

    /**
     * Uses the same 18dp and 36dp margins as applyPreviewLayout, so the hide animation starts from
     * the frame where the show animation ended.
     */
    private void resetPreviewLayout() {

        cancelShowAnimation();

        int previewTopMargin = BitmapUtils.dp2px(this, 18f);
        int previewBottomMargin;
        previewBottomMargin = BitmapUtils.dp2px(this, 36f);
        animatePreviewBack(previewTopMargin, previewBottomMargin);

    }

    /**
     * Fits the preview between the effect bar and the panel while keeping its aspect ratio. At 3x
     * density the margins are 54 and 108 px; with a 2340 screen, a 150 bar and a 900 panel, the
     * height is 2340-204-1008=1128. For a 1080x1920 preview the width is then 1128*1080/1920,
     * which is 634.
     */
    private void applyPreviewLayout() {
        pausePlayer();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) glSurfaceContainer.getLayoutParams();

        int width = getPreviewWidth();
        int height = getPreviewHeight();
        int previewTopMargin = BitmapUtils.dp2px(this, 18f);
        int previewBottomMargin;
        previewBottomMargin = BitmapUtils.dp2px(this, 36f);

        int top = previewTopMargin + animationEffectBar.getHeight();
        int bottom = previewBottomMargin + animationEffectPanel.getHeight();
        int targetH = screenSize.y - top - bottom;
        int targetW = (int) ((float) targetH * width / height);
        lp.width = targetW;
        lp.height = targetH;
        lp.topMargin = previewTopMargin;
        lp.bottomMargin = previewBottomMargin;

        // CENTER_VERTICAL is dropped so the margins position the view: removeRule from API 17, or
        // setting the rule to 0 before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }

        glSurfaceContainer.setLayoutParams(lp);
        // A running hide animation is cancelled before the show animation starts, so the two don't
        // drive the same layout params at once.
        cancelHideAnimation();
        animatePreviewLayout(targetW, targetH, previewTopMargin, previewBottomMargin);

    }

    /**
     * Over 200 ms, slides the bar in from above and the panel in from below while the margins
     * grow. At fraction 0 each translation equals its view's height, so both margins start at 0
     * and the preview is at full screen height. At 1 the margins are bar height plus the top
     * margin and panel height plus the bottom margin.
     */
    private void animatePreviewLayout(final int targetW, final int targetH,
        final int previewTopMargin, final int previewBottomMargin) {
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) glSurfaceContainer.getLayoutParams();
        showAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationEffectBar.setTranslationY(
                    -animationEffectBar.getHeight() * (1.0f - animation.getAnimatedFraction()));
                animationEffectPanel.setTranslationY(animationEffectPanel.getHeight() *
                    (1.0f - animation.getAnimatedFraction()));
                lp.topMargin = (int) (animationEffectBar.getHeight() +
                    animationEffectBar.getTranslationY() +
                    previewTopMargin * animation.getAnimatedFraction());
                lp.bottomMargin = (int) (animationEffectPanel.getHeight() -
                    animationEffectPanel.getTranslationY() +
                    previewBottomMargin * animation.getAnimatedFraction());
                // Each frame the height is the screen height minus both margins, and the width
                // keeps the recorded preview aspect ratio.
                lp.height = screenSize.y - lp.topMargin - lp.bottomMargin;
                lp.width = (int) ((float) lp.height * getPreviewWidth() / getPreviewHeight());
                glSurfaceContainer.setLayoutParams(lp);
                onPreviewSizeChanged(lp.width, lp.height);
            }
        });
        // Effect mode starts before the animation, and the last known progress is pushed to the
        // presenter immediately instead of at the next player tick.
        inEffectMode = true;
        dispatchPlayProgress(playPosition, playDuration);
        showAnimator.start();
    }

    private void cancelShowAnimation() {
        if (showAnimator != null) {
            showAnimator.cancel();
        }
    }

    /**
     * Reverse of animatePreviewLayout: fraction 0 is the shrunken layout, and at fraction 1 both
     * views are off screen and both margins are 0.
     */
    private void animatePreviewBack(final int previewTopMargin, final int previewBottomMargin) {
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) glSurfaceContainer.getLayoutParams();
        final FrameLayout.LayoutParams playLayoutParams = (FrameLayout.LayoutParams) playView.getLayoutParams();

        hideAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationEffectBar.setTranslationY(
                    -animationEffectBar.getHeight() * animation.getAnimatedFraction());
                animationEffectPanel.setTranslationY(animationEffectPanel.getHeight() *
                    animation.getAnimatedFraction());
                lp.topMargin = (int) (animationEffectBar.getHeight() +
                    animationEffectBar.getTranslationY() +
                    previewTopMargin * (1.0f - animation.getAnimatedFraction()));
                lp.bottomMargin = (int) (animationEffectPanel.getHeight() -
                    animationEffectPanel.getTranslationY() +
                    previewBottomMargin * (1.0f - animation.getAnimatedFraction()));
                lp.height = screenSize.y - lp.topMargin - lp.bottomMargin;
                lp.width = (int) ((float) lp.height * getPreviewWidth() / getPreviewHeight());
                glSurfaceContainer.setLayoutParams(lp);
                onPreviewSizeChanged(lp.width, lp.height);
            }
        });
        // Both end and cancel restore the recorded size, zero margins and vertical centering. Only
        // end resumes presenter editing and the player.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lp.width = previewWidth;
                lp.height = previewHeight;
                lp.topMargin = 0;
                lp.bottomMargin = 0;
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                glSurfaceContainer.setLayoutParams(lp);
                if (isEffectPreviewing()) {
                    animationEffectPresenter.resumeEditing();
                }
                resumePlayer();
                playButton.setVisibility(View.GONE);

                onPreviewSizeChanged(previewWidth, savedPreviewHeight);
            }

            // A cancel restores the layout but leaves playback paused.
            @Override
            public void onAnimationCancel(Animator animation) {
                lp.width = previewWidth;
                lp.height = previewHeight;
                lp.topMargin = 0;
                lp.bottomMargin = 0;
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                glSurfaceContainer.setLayoutParams(lp);
                onPreviewSizeChanged(previewWidth, savedPreviewHeight);
            }
        });
        // Effect mode is cleared before the animation, so progress stops reaching the presenter
        // during the exit.
        inEffectMode = false;
        hideAnimator.start();
    }

    private void cancelHideAnimation() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
    }

    private void onPreviewSizeChanged(int width, int height) {
    }

    /**
     * -1 is MATCH_PARENT from the stored layout params, and the screen height is used instead.
     */
    private int getPreviewHeight() {
        if (previewHeight == -1) return screenSize.y;
        return previewHeight;
    }

    /**
     * Same mapping as getPreviewHeight, for width.
     */
    private int getPreviewWidth() {
        if (previewWidth == -1) return screenSize.x;
        return previewWidth;
    }

    private void initTimeline() {
    }

    private void resumeTimeline() {
    }

    private void hideTopBar() {
        backLayout.setVisibility(View.GONE);
        topBarContainer.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Draft callers keep the back button hidden, matching initViews.
     */
    private void showTopBar() {
        if(TextUtils.equals(comeFrom,"draftvideo")){
            backLayout.setVisibility(View.GONE);
        }else {
            backLayout.setVisibility(View.VISIBLE);
        }
        topBarContainer.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the top bar again when a panel closes, undoing the hideTopBar call made by the music
     * and filter buttons.
     */
    private PanelListener panelListener = new PanelListener() {
        @Override
        public void onPanelHidden(int panelViewCount) {
            showTopBar();
        }
    };


    /**
     * Handles the music pick, the cover thumbnail and the publish result, in that order.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The selection is stored apart from musicPath. The title is replaced only when a
        // non-empty one comes back.
        if (requestCode == ACTIVITY_REQUEST_CODE_SELECT_MUSIC) {
            if (resultCode == RESULT_OK) {
                selectedMusicPath = data.getStringExtra("mucenter_verticalsic_path");
                selectedMusicStartTime = data.getIntExtra("music_start_time", 0);
                musicTotalTime = data.getIntExtra("music_total_time",0);
                musicId = data.getStringExtra("music_id");
                musicSelectLocal = data.getIntExtra("music_select_local", 0);
                String musicTitle = data.getStringExtra("music_title");
                if (!TextUtils.isEmpty(musicTitle)) {
                    this.musicTitle=musicTitle;
                    musicController.setMusicTitle(musicTitle, selectedMusicPath);
                }

                musicNeedCrop = data.getIntExtra("music_need_crop", 0);

                // A null or empty path leaves the current music playing, though the fields above
                // were already overwritten. Otherwise the track is applied as in initEditor,
                // resumed, and saved.
                if (selectedMusicPath != null) {
                    if (!selectedMusicPath.isEmpty()) {

                        EffectBean effectBean = new EffectBean();
                        effectBean.setPath(selectedMusicPath);
                        editor.resetEffect(EffectType.EFFECT_TYPE_MIX);
                        effectBean.setStartTime(0);
                        if (musicTotalTime == 0) {
                            effectBean.setDuration(Integer.MAX_VALUE);
                        } else {
                            effectBean.setDuration(musicTotalTime * 1000);

                        }
                        effectBean.setStreamStartTime(selectedMusicStartTime * 1000);
                        effectBean.setStreamDuration(maxMusicDurationUs);

                        int musicId = editor.applyMusic(effectBean);
                        editor.resume();
                        if (comeFrom.equals("media_crop")) {
                            editor.applyMusicMixWeight(musicId, 50);
                            musicController.setMixWeight(50);
                        } else {
                            editor.applyMusicMixWeight(musicId, 100);
                            musicController.setMixWeight(0);
                        }
                        editor.saveEffectToLocal();
                    }
                }
            }
        } else if (requestCode == ACTIVITY_REQUEST_CODE_COVER_IMAGE) {
            // Next is disabled while the cover is built off the main thread, and re-enabled on the
            // UI thread with the result, so Next cannot be pressed before coverPath is updated.
            if (resultCode == RESULT_OK) {
                String thumbnail=data.getStringExtra("thumbnail");
                nextButton.setEnabled(false);
                FileUtils3.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // A timestamped .icache name in the cache directory keeps each cover in
                        // its own file.
                        String path = FileUtils3.getCacheDir(EditorActivity.this) + System.currentTimeMillis() + ".icache";
                        final String cover = CoverImageUtils.createCover(thumbnail,path,editor.getVideoWidth(),editor.getVideoHeight());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                coverPath = cover;
                                nextButton.setEnabled(true);
                            }
                        });
                    }
                });

            }
        }else if (requestCode == ACTIVITY_REQUEST_CODE_COVER_PUBLISH) {
            // The returned upload info gets the editor's size and duration before being passed on
            // to this activity's caller. A result code equal to the music request code is also
            // passed on, and in both cases ActivityStack is asked to finish EditorActivity.
            if (resultCode == RESULT_OK) {
                if (data.getSerializableExtra("upload_video_param") != null) {
                    AfUploadVideoInfo uploadInfo = (AfUploadVideoInfo) data.getSerializableExtra("upload_video_param");
                    uploadInfo.width = editor.getVideoWidth();
                    uploadInfo.height = editor.getVideoHeight();
                    uploadInfo.time = editor.getDuration();
                    data.putExtra("upload_video_param", uploadInfo);
                }

                setResult(RESULT_OK, data);
                ActivityStack.getInstance().finishActivity(EditorActivity.class);
            } else if (resultCode == ACTIVITY_REQUEST_CODE_SELECT_MUSIC) {
                setResult(resultCode, data);
                ActivityStack.getInstance().finishActivity(EditorActivity.class);
            }
        }
    }


    /**
     * Progress reaches the presenter only in effect mode. Exceptions thrown there are printed and
     * swallowed, so the player callback keeps running.
     */
    private void dispatchPlayProgress(long progress, long duration) {
        try {
            if (animationEffectPresenter != null) {
                if (inEffectMode) {
                    animationEffectPresenter.getEditorCallback().onPlayProgress(progress, duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True in effect mode unless the event handler has switched to the editing state.
     */
    private boolean isEffectPreviewing() {
        return inEffectMode && effectState == EDIT_STATE_START;
    }

    /**
     * The panel's visibility is what every check uses to decide whether the animation panel is
     * open.
     */
    private boolean isAnimationPanelVisible() {
        return animationEffectPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Last progress from the player callback, replayed to the presenter when effect mode starts.
     */
    private long playPosition;
    private long playDuration;
    private EditAnimationEffectPresenterV2 animationEffectPresenter;
    private AnimationEffectFragment animationEffectFragment;
    /**
     * Created in initEditor and used only for the invert transcode.
     */
    private AliyunICrop cropper;
    /**
     * Receives player events from the editor. onEnd and onError switch to the UI thread through
     * runOnUiThread before touching the editor or views.
     */
    private EditorCallBack playerCallback = new EditorCallBack() {
        // No texture work here: onTextureRender returns 0 and onCustomRender returns its input
        // texture.
        @Override
        public int onTextureRender(int texture, int width, int height) {
            return 0;
        }
        @Override
        public int onCustomRender(int texture, int width, int height) {
            return texture;
        }
        // Stores the position for animatePreviewLayout's replay before forwarding it.
        @Override
        public void onPlayProgress(long progress, long duration) {
            playPosition=progress;
            playDuration=duration;
            dispatchPlayProgress(progress, duration);
        }
        // Playback loops: at the end the editor replays, and the presenter also receives the end
        // event.
        @Override
        public void onEnd(int status) {
            Log.d(TAG, "onEnd() called with: state = [" + status + "]");
            EditorActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editor.replay();
                }
            });
            if(animationEffectPresenter!=null){
                animationEffectPresenter.getEditorCallback().onEnd(status);
            }
        }
        // Each error code in the switch either shows a dialog, shows a toast and finishes the
        // screen, or shows a toast and plays again; any other code shows a generic toast and
        // leaves the screen open.
        @Override
            public void onError(int errorCode) {
                Log.e(TAG, "play error " + errorCode);
                EditorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // -600002 offers an update button that opens the store page; cancel does
                        // nothing.
                        switch (errorCode) {
                            case -600002:
                                new AlertDialog.Builder(EditorActivity.this)
                                    .setMessage(R.string.lisence_expire_notify)
                                    .setPositiveButton(getString(R.string.update),
                                        new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            VersionManager.getInstance()
                                                .openMarket("market://details?id=com.talriza.chat");
                                        }
                                    }).
                                    setNegativeButton(getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                                break;
                            case -100002:
                                ToastUtil.showToast(EditorActivity.this,
                                    R.string.not_supported_video);
                                ActivityStack.getInstance().finishActivity(EditorActivity.class);
                                break;
                            case -100003:
                                ToastUtil.showToast(EditorActivity.this,
                                    R.string.not_supported_audio);
                                ActivityStack.getInstance().finishActivity(EditorActivity.class);
                                break;
                            case -100013:
                                ToastUtil.showToast(EditorActivity.this,
                                    R.string.not_supported_pixel_format);
                                ActivityStack.getInstance().finishActivity(EditorActivity.class);
                                break;
                            // unrecoverable decoder/renderer errors close the editor
                            case 0x10002001:
                            case 0x10002002:
                            case 0x10002003:
                            case 0x10002004:
                            case 0x10003003:
                            case 0x10003004:
                            case 0x10003005:
                            case 0x10003006:
                            case 0x10003007:
                            case 0x10003008:
                            case 0x10003009:
                            case 0x10003300:
                            case 0x10003301:
                            case 0x10003302:
                            case 0x10003303:
                            case 0x10003304:
                            case 0x10003305:
                            case 0x10008000:
                            case 0x10008001:
                            case 0x10008002:
                            case 0x10008003:
                            case 0x10008004:
                            case 0x10008005:
                                ToastUtil.showToast(EditorActivity.this, "error code:" + errorCode);
                                ActivityStack.getInstance().finishActivity(EditorActivity.class);
                                break;
                            // This single code shows its number and calls play again instead of
                            // finishing.
                            case 0x10008006:
                                ToastUtil.showToast(EditorActivity.this, "error code:" + errorCode);
                                editor.play();
                                break;
                            default:
                                ToastUtil.showToast(EditorActivity.this,
                                    R.string.play_video_error);
                                break;
                        }
                    }
                });
            }

        @Override
        public void onDataReady() {
        }
    };

    /**
     * Keeps the fragment's filter and panel indicators in step with the effects.
     */
    @Override
    public void onEffectsReset() {
        if (animationEffectFragment != null) {
            animationEffectFragment.updateFilterState(false);
            animationEffectFragment.updatePanelState(false);
        }
    }

    @Override
    public void onFilterApplied(EffectFilter filter) {
        if (animationEffectFragment != null) {
            animationEffectFragment.updateFilterState(true);
            animationEffectFragment.updatePanelState(true);
        }
    }

    /**
     * Clearing a filter resets the indicators only when no animation effects remain.
     */
    @Override
    public void onFilterCleared(EffectFilter filter) {
        if (animationEffectFragment != null && !animationEffectPresenter.hasEffects()) {
            animationEffectFragment.updateFilterState(false);
            animationEffectFragment.updatePanelState(false);
        }

    }

    @Override
    public void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePlayButton() {
        playButton.setVisibility(View.GONE);
    }

    /**
     * Dragging and releasing the seek bar both go through seekToProgress, with actions 0 and 2.
     */
    @Override
    public void onStreamPositionChanged(float v) {
        seekToProgress(v,0);
    }

    @Override
    public void onStreamPositionFinished(float v) {
        seekToProgress(v,2);
    }

    /**
     * The position goes to the presenter only while previewing; the editor is seeked in every
     * case.
     */
    private void seekToProgress(float v,int action) {
        if(animationEffectPresenter!=null){
            if (isEffectPreviewing()) {
                animationEffectPresenter.onChangeStreamPositionEventMainThread(
                    new AnimationEffectFragment.StreamPositionEvent(v,action));
            }
        }
        // v is capped at 1 and multiplied by the stream duration: 0.25 of 20,000,000 seeks to
        // 5,000,000.
        editor.seek((long) (Math.min(1f, v) * editor.getStreamDuration()));
        if (playButton != null) {
            // After 50 ms the play button is matched to whether the editor is actually playing.
            playButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editor.isPlaying()) {
                        if (playButton.getVisibility() == View.VISIBLE) {
                            playButton.setVisibility(View.GONE);
                        }
                    } else {
                        if (playButton.getVisibility() == View.GONE) {
                            playButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 50);
        }
    }


    @Keep
    public void onEventEffectFliter(EffectFilterEvent event) {
        if (null != editor) {
            switch (event.getType()) {
                case 0:
                    effectState = EDIT_STATE_START;
                    animationEffectPresenter.pauseEditing();
                    pausePlayer();
                    break;
                case 1:
                    effectState = EDIT_STATE_EDITING;
                    pausePlayer();
                    animationEffectPresenter.pauseEditing();
                    break;
                default:
                    break;
            }
        }
    }

    public TimeEffectController getTimeEffectController() {
        return timeEffectController;
    }

    /**
     * Built in initTimeEffectController, or by ensureAnimationFragment when it is still null while
     * a new fragment is created.
     */
    private TimeEffectController timeEffectController;
    /**
     * onSeek passes the value straight to the editor. A rate change resets the time effect, stops
     * the player and plays at the new rate, with start and end passed as given. Other types are
     * ignored.
     */
    private TimeEffectListener timeEffectListener=new TimeEffectListener() {
        @Override
        public void onSeek(long value) {
            editor.seek(value);
        }
        @Override
        public void onTimeEffectChanged(TimeEffectType type, float rate, long startTime, long endTime) {
            if (type == TimeEffectType.TIME_EFFECT_TYPE_RATE) {
                editor.resetEffect(EffectType.EFFECT_TYPE_TIME);
                editor.stop();
                editor.rate(rate, startTime, endTime, false);
                editor.play();
                playButton.setVisibility(View.GONE);
            }

        }


    };

    /**
     * Runs invert or repeat on a worker thread. A clip that cannot be inverted as it is gets
     * transcoded first, and its source is switched to the transcode. onPostExecute applies the
     * effect only on result 0 or 2, and restarts playback either way.
     */
    private void applyTimeEffectAsync(TimeEffectType timeEffectType,int repeatCount,long invertStartTime,long invertEndTime,boolean applyToAll){
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] objects) {
                AliyunClip clip = (AliyunClip) editor.getSourcePartManager().getAllClips().get(0);
                // 0 = untouched, 1 = failed, 2 = transcoded, 3 = cancelled
                final AtomicInteger result = new AtomicInteger(0);
                // With no clip the task returns null; onPostExecute then applies nothing but still
                // plays.
                if (clip == null) {
                    return null;
                } else if (canInvertDirectly(clip.getSource())) {
                    //直接逆序
                } else {
                    // Effects are saved before transcoding starts.
                    editor.saveEffectToLocal();

                    // The worker waits on this latch until exactly one of onError, onComplete or
                    // onCancelComplete counts it down.
                    final CountDownLatch cdl = new CountDownLatch(1);
                    CropParam cropParam = new CropParam();
                    // GOP 5 is the largest GOP that canInvertDirectly accepts.
                    cropParam.setGop(5);
                    cropParam.setVideoBitrate(0);
                    cropParam.setInputPath(clip.getSource());
                    VideoCodecs mInvertTranscode = VideoCodecs.H264_SOFT_OPENH264;
                    cropParam.setVideoCodec(mInvertTranscode);
                    // invertPath is set before transcoding starts, so onDestroy removes a partial
                    // file too, unless the user is leaving for publish.
                    invertPath = clip.getSource() + "_invert_transcode";
                    cropParam.setOutputPath(invertPath);
                    MediaMetadataRetriever r = new MediaMetadataRetriever();
                    r.setDataSource(clip.getSource());
                    int outWidth;
                    int outHeight;
                    try {
                        // The output follows the displayed orientation: 90 or 270 rotation swaps
                        // the sides, so a 1920x1080 stream rotated 90 gives 1080x1920. Missing or
                        // unparsable metadata falls back to videoParam's output size.
                        int rotation = Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                        if (rotation == 90 || rotation == 270) {
                            outWidth = Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            outHeight = Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        } else {
                            outWidth = Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            outHeight = Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        }

                    } catch (Exception e) {
                        outWidth = videoParam.getOutputWidth();
                        outHeight = videoParam.getOutputHeight();
                    }
                    r.release();
                    cropParam.setOutputWidth(outWidth);
                    cropParam.setOutputHeight(outHeight);
                    cropper.setCropParam(cropParam);
                    // Progress is posted to the progress bar because the callback runs off the UI
                    // thread.
                    CropCallback callback = new CropCallback() {
                        @Override
                        public void onProgress(final int percent) {
                            Log.d(TAG, "percent" + percent);
                            if (transcodeProgress != null) {
                                transcodeProgress.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        transcodeProgress.setProgress(percent);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            Log.d(TAG, "onError" + errorCode);
                            result.set(1);
                            cdl.countDown();
                            cropping = false;
                        }

                        // Points clip 0 at the same _invert_transcode path and applies the change
                        // before releasing the worker, so onPostExecute inverts the transcoded
                        // clip.
                        @Override
                        public void onComplete(long outputPts) {
                            AliyunIClipConstructor constructor = editor.getSourcePartManager();
                            AliyunClip edit = constructor.getMediaPart(0);
                            edit.setSource(edit.getSource() + "_invert_transcode");
                            constructor.updateMediaClip(0, edit);
                            editor.applySourceChange();
                            result.set(2);
                            cdl.countDown();
                            cropping = false;
                        }

                        // Disposes the cropper here when onDestroy cancelled it, since onDestroy
                        // skipped dispose while cropping was true.
                        @Override
                        public void onCancelComplete() {
                            result.set(3);
                            if (destroyed) {
                                cropper.dispose();
                            }
                            cdl.countDown();
                            cropping = false;
                        }
                    };
                    cropper.setCropCallback(callback);
                    // cropping is set before startCrop so an onDestroy during the transcode
                    // cancels it. The tip is shown through post because this runs on the worker
                    // thread.
                    cropping = true;
                    cropper.startCrop();
                    if (transcodeTip != null) {
                        transcodeTip.post(new Runnable() {
                            @Override
                            public void run() {
                                transcodeTip.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // An interruption is printed, and the task goes on with whatever result is
                    // already set.
                    try {
                        cdl.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return result;

            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // After destroy, neither views nor the editor are touched.
                if (destroyed) {
                    return;
                }
                transcodeTip.setVisibility(View.GONE);

                if (o instanceof AtomicInteger) {
                    AtomicInteger i = (AtomicInteger) o;
                    // Result 0 (no transcode needed) and result 2 (transcode done) apply the
                    // effect; a failure or cancel only restarts playback.
                    if (i.get() == 0 || i.get() == 2) {
                        if (timeEffectType == TimeEffectType.TIME_EFFECT_TYPE_INVERT) {
                            editor.invert();
                        }else if(timeEffectType == TimeEffectType.TIME_EFFECT_TYPE_REPEAT){
                            editor.repeat(repeatCount,invertStartTime,invertEndTime,applyToAll);
                        }
                    }
                }
                // The player restarts in every case, with or without the effect.
                editor.play();
                playButton.setVisibility(View.GONE);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A clip can be inverted without transcoding if it was already cropped
     * or its largest GOP has at most 5 frames.
     */
    private boolean canInvertDirectly(String source) {
        // The name is the text after the last '/', or the whole string when there is none.
        int index = source.lastIndexOf("/");
        String name = source.substring(index + 1);
        if (name.startsWith("crop_")) {
            return true;
        } else {
            // The parser is opened on the file only to read its largest GOP, and is released and
            // disposed before returning: a largest GOP of 5 gives true, 30 gives false.
            NativeParser np = new NativeParser();
            np.init(source);
            int maxGopSize = np.getMaxGopSize();
            boolean canInvert = maxGopSize <= 5;
            np.release();
            np.dispose();
            return canInvert;
        }
    }




}
