/*
 * Lets the user choose a time window of a video, then either returns that window to the caller or,
 * for from type 2, crops it, transcodes it and opens EditorActivity. onCreate reads the intent and
 * asks for storage access when needed, then has the view model load the video info.
 * onVideoInfoLoaded sets up the selection, builds the thumbnail timeline and lays out the preview.
 * initPlayer builds an ExoPlayer once both the surface and the clip list exist. startTime and
 * endTime hold the window in milliseconds and are shared by the seek bar thumbs, the thumbnail
 * scroll and playback, while a message 1000 loop on uiHandler updates progress every 50 ms and
 * jumps back to startTime at endTime. Confirming writes the window into mediaInfo, and the view
 * model's crop answer then either starts a Transcoder job or opens the editor directly.
 */
package com.talriza.chat.camera.recorder.activity.crop;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import thumb.ThumbAdapter;
import app.clip.ClipSegment;
import app.norvolin.ShareConfig;
import app.dialog4.LoadingDialog;
import media.MediaSourceConfig;
import testing.MonkeyDetector;
import app.base.page.BasePageActivity;
import app.base.page.ComeFromTracker;
import permission.PermissionUtils2;
import app.permission.PermissionHelper;
import app.feed4.ExposureBatch;
import ui.scroll.ScrollDurationTracker;
import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.ToastUtils2;
import app.video.detail.PermissionViewModel;

import com.aliyun.common.utils.DensityUtil;
import com.aliyun.quview.FanProgressBar;
import com.aliyun.quview.HorizontalListView;
import com.aliyun.quview.SizeChangedNotifier;
import com.aliyun.quview.VideoSeekBar;
import com.aliyun.quview.VideoTrimFrameLayout;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.video.VideoListener;
import com.galviza.Clip;
import com.galviza.LannetroEditorConfig;
import com.galviza.mobileffmpeg.Statistics;
import com.galviza.mobileffmpeg.Transcoder;
import com.talriza.chat.DebugFlags;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.edit.widget.SorptionLayout;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.ConfirmDialog;
import com.talriza.chat.utils.VideoFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频剪切界面
 */
public class SpeedVideoCropActivity extends BasePageActivity implements
        TextureView.SurfaceTextureListener,
        VideoSeekBar.SeekBarChangeListener,
        HorizontalListView.OnScrollCallBack,
        SizeChangedNotifier.Listener,
        MediaPlayer.OnVideoSizeChangedListener,
        VideoTrimFrameLayout.OnVideoScrollCallBack,
        View.OnClickListener,
        Handler.Callback {
    private RecyclerView thumbRecycler;
    private TextureView textureView;
    private SorptionLayout sorptionLayout;
    private TextView progressText;
    private VideoSeekBar seekBar;
    private View playOverlay;
    private ImageView playButton;
    /**
     * Wraps the preview SurfaceTexture in initPlayer and is released only inside releasePlayer,
     * together with the player.
     */
    private Surface surface;

    /**
     * Created lazily in createMediaSource with a retry count of 1, and attached to each local
     * media source as its tag.
     */
    private MediaSourceConfig transferListener;
    /**
     * Built for the first media source and reused afterwards, so the first URI seen decides
     * whether reads go through the cache.
     */
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    /**
     * Start of the selected window, in milliseconds of the source; the thumbs, the timeline and
     * the scroll callbacks move it, and startPlayback seeks to it.
     */
    private long startTime;
    /**
     * Source length kept at load time; the timeline's onComplete clamps the window end to it.
     */
    private long originalDuration = 0;
    /**
     * Thumb positions already converted to milliseconds; onPositionChanged adds only the change
     * since these values to startTime or endTime.
     */
    private long prevLeftThumb, prevRightThumb;
    private TextView durationText;
    /**
     * Pan offsets of the preview, built up by onVideoScroll and each kept within half the view's
     * size.
     */
    private int offsetX;
    private int offsetY;
    private int screenWidth;
    private int screenHeight;
    /**
     * Source length in milliseconds from the loaded VideoInfo; it stays 0 until onVideoInfoLoaded
     * runs.
     */
    private long totalDuration = 0;
    private ScrollDurationTracker timelineBar;
    private File cacheDir;
    private FrameLayout loadingLayout;
    private FanProgressBar fanProgress;

    public static final VideoDisplayMode scaleMode = VideoDisplayMode.SCALE;
    public static final VideoDisplayMode fillMode = VideoDisplayMode.FILL;

    private int videoWidth;
    private int videoHeight;
    /**
     * Pixel width of the seek bar track, which is the screen width minus 40dp; a thumb x divided
     * by it gives the fraction of clipMaxDuration that the thumb marks.
     */
    private int trackWidth;

    /**
     * Static, so every instance shares it; each onCreate resets it to 5dp in pixels, and the fan
     * progress uses it for its stroke.
     */
    private static int strokeWidthPx;
    private int horizontalMargin;
    /**
     * Longest span the user can select: totalDuration capped at MAX_VIDEO_DURATION. Both thumb
     * conversions and the progress fraction are scaled by it.
     */
    private long clipMaxDuration;
    /**
     * Scroll offset in milliseconds that onScrollDistance has already applied, so the next
     * callback adds only the change.
     */
    private long lastScrollDiff = 0L;
    private List<ClipSegment> clipList;
    private ThumbAdapter thumbAdapter;
    private RelativeLayout previewContainer;
    /**
     * Static, so one SimpleCache serves the whole process; ExoPlayer allows only one SimpleCache
     * per directory, and getVideoCache creates it once.
     */
    private static SimpleCache videoCache;
    /**
     * Length of the window; a timeline drag moves the start and keeps this length until the window
     * would pass the source end.
     */
    private long selectedDuration;
    private long endTime;
    /**
     * Remembered window bounds; 0 means unset. onConfirmClicked and initPlayer use them over
     * startTime and endTime only when they are positive.
     */
    private long selectionStart;
    private long selectionEnd;

    /**
     * 1003 before the first playback, 1000 while playing and 1001 while paused, as switched by
     * onVideoSingleTapUp, onPause, onResume and handleMessage.
     */
    private int playState = 1003;

    //转码的MP4播放器的速度
    private float playbackSpeed = 1.0f;

    /**
     * Bounds in milliseconds that validateAndSubmit checks: 3,000 ms and 1,800,000 ms. The upper
     * bound also caps clipMaxDuration.
     */
    private final int MIN_VIDEO_DURATION =  3 * 1000;
    private final int MAX_VIDEO_DURATION = 30 * 60 * 1000;

    /**
     * Static wall-clock times taken around a transcode; their difference is reported as
     * buffer_time.
     */
    private static long transcodeStartTime = 0;
    private static long transcodeEndTime = 0;

    /**
     * Dispatches to handleMessage on the thread that builds the activity. Message 1000 is the 50
     * ms progress tick and message 1001 pauses.
     */
    private final Handler uiHandler = new Handler(this);
    /**
     * While true, onBackPressed cancels the transcode instead of leaving the page.
     */
    private boolean transcoding = false;
    private LoadingDialog progressDialog;

    private AfUploadVideoInfo uploadVideoInfo;
    private String videoPath;
    private String cropUri;
    private MediaInfo mediaInfo;
    /**
     * Set when the user releases the seek bar, so the next resumePlayback restarts at startTime
     * instead of continuing from the current position.
     */
    private boolean seekPendingResume = false;
    private View cropButton;
    private View cancelButton;
    /**
     * Gates onScrollDistance; while it is false, every scroll callback is ignored.
     */
    private boolean scrollEnabled = false;
    private SpeedVideoCropViewModel viewModel;
    /**
     * True when parseIntentArgs had to request storage access. Loading then waits for
     * onRequestPermissionsResult, and onVideoInfoLoaded builds a fresh MediaInfo.
     */
    private boolean intentInvalid = false;
    /**
     * Read from key_from_type; the value 2 sends confirmation through validation and cropping.
     */
    private int fromType = 0;
    private PermissionViewModel permissionViewModel;
    /**
     * While false, the video size listener recomputes the preview size even when the current
     * layout params already match.
     */
    private boolean sizeApplied = false;
    /**
     * Makes enableAutoClean act only once, because both finish and onDestroy call it.
     */
    private boolean cleanupDone;
    private final Point screenSize = new Point();
    /**
     * Runs the delayed thumb read posted by initSelection; onDestroy drops anything still pending.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 88;
    }

    /**
     * Passed as the user-agent argument of DefaultDataSourceFactory; it is not used as a
     * directory.
     */
    private String getCacheFolderName() {
        return "demox_speed_crop";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set. The full-screen and
        // keep-screen-on flags keep the preview uncovered and the display awake during playback.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        permissionViewModel = new ViewModelProvider(this).get(PermissionViewModel.class);
        permissionViewModel.getResultState().observe(this, d -> handlePermissionResult(d));

        // The full display size goes into screenSize and screenWidth. screenHeight leaves out the
        // status bar, so layoutPreview can size the preview from what remains.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenSize.set(point.x, point.y);
        screenWidth = point.x;
        screenHeight = point.y - AndroidUtils.getStatusBarHeight(this);
        setContentView(R.layout.activity_crop);
        setCameraActivity();
        strokeWidthPx = DensityUtil.dip2px(this, 5);
        horizontalMargin = AndroidUtils.dpToPxInt(this, 20);
        seekBar = findViewById(R.id.bottom_seek_bar);
        seekBar.setSeekBarChangeListener(this);
        thumbRecycler = findViewById(R.id.trim_bar);
        cancelButton = findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(this);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(this);
        cropButton = findViewById(R.id.tv_post);
        cropButton.setOnClickListener(this);
        durationText = findViewById(R.id.edit_video_duration);
        progressText = findViewById(R.id.video_player_play_time);
        loadingLayout = findViewById(R.id.frame_loading);
        loadingLayout.setVisibility(View.GONE);
        fanProgress = findViewById(R.id.crop_fan_progress);
        // The radius is half of a 40dp box minus half the stroke, so the stroke stays inside the
        // box. At density 3 that is 120/2 - 15/2 = 60 - 7 = 53 pixels, using integer division.
        fanProgress.setOutRadius(DensityUtil.dip2px(this, 40)/2-strokeWidthPx/2);
        fanProgress.setOffset(strokeWidthPx/2, strokeWidthPx/2);
        fanProgress.setOutStrokeWidth(strokeWidthPx);
        playOverlay = findViewById(R.id.frame_play);
        previewContainer = findViewById(R.id.layout_post);
        // Order matters here. The texture listener must be in place to catch the surface, and
        // observeViewModel creates viewModel before initVideoInfo uses it. When parseIntentArgs
        // asks for storage access, loading is left to onRequestPermissionsResult.
        initTextureView();
        observeViewModel();
        intentInvalid = parseIntentArgs();
        if (!intentInvalid) {
            viewModel.initVideoInfo(videoPath, cropUri);
        }
    }

    public void initTextureView() {
        textureView = findViewById(R.id.video_texture);
        sorptionLayout = findViewById(R.id.sorption_layout);
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Each of the three buttons plays its click animation and only then runs its handler; clicks
     * on other views are ignored.
     */
    @Override
    public void onClick(final View v) {
        if (v == cropButton) {
            AnimUtils.animateClick(v, getLifecycle(), (view, animation) -> {
                onConfirmClicked(view, animation);
            });
        } else if (v == cancelButton) {
            AnimUtils.animateClick(v, getLifecycle(), (view, animation) -> {
                onCancelClicked(view, animation);
            });
        } else if (v == playButton) {
            AnimUtils.animateClick(v, getLifecycle(), (view, animation) -> {
                onPlayClicked(view, animation);
            });
        }
    }

    /**
     * Writes the chosen window into mediaInfo, then either validates and crops it for the editor
     * source or hands mediaInfo back to the caller as the result.
     */
    private void onConfirmClicked(View view, Animator animation) {
        // startTime 即选择的起始位置，用户对startTime做了记忆，这里不能直接用。
        if (mediaInfo == null) {
            return;
        }
        // A positive selection bound wins over startTime or endTime; 0 means the user never set
        // it.
        if (selectionStart > 0L) {
            startTime = selectionStart;
        }
        mediaInfo.startTime = startTime;
        if (selectionEnd > 0L) {
            endTime = selectionEnd;
        }
        // The duration is end minus start; for example, a window from 2,000 ms to 12,000 ms gives
        // 10,000.
        mediaInfo.duration = (int) (endTime - mediaInfo.startTime);
        if (isEditorSource()) {
            validateAndSubmit();
        } else {
            final Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putSerializable("cropvideo", mediaInfo);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            // Queued ticks and pause messages are dropped before the player is released and the
            // page closes.
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
            releasePlayer();
            finish();
        }
    }

    /**
     * Drops queued messages, then leaves through onBackPressed, which cancels a running transcode
     * instead of leaving.
     */
    private void onCancelClicked(View view, Animator animation) {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        onBackPressed();
    }

    /**
     * If the player is playing, pause it. If the overlay is visible, the player is paused, so
     * resume it. Otherwise nothing has played yet, so start playback at startTime. Nothing happens
     * before the player exists.
     */
    private void onPlayClicked(View view, Animator animation) {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                pausePlayback();
            } else if (playOverlay.getVisibility() == View.VISIBLE) {
                resumePlayback();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * onPlayClicked reads the overlay shown here to tell that the player is paused. Removing
     * message 1000 stops the progress tick.
     */
    private void pausePlayback() {
        if (player != null) {
            if (playOverlay != null) {
                playOverlay.setVisibility(View.VISIBLE);
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                }
                uiHandler.removeMessages(1000);
                seekBar.showFrameProgress(true);
                seekBar.invalidate();
                playButton.setImageResource(R.drawable.alivc_editor_icon_play_btn);
            }
        }
    }

    /**
     * Only request code 1002 is handled. When access is granted and loading was deferred, a crop
     * URI is first resolved to a file path and then the video info is loaded. When access is
     * denied, the result goes to permissionViewModel, whose LiveData calls handlePermissionResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) {
            if (PermissionUtils2.verifyPermissions(grantResults)) {
                if (intentInvalid) {
                    if (!TextUtils.isEmpty(cropUri)) {
                        videoPath = CommonUtils.getRealPathFromUri(this, Uri.parse(cropUri));
                        if (TextUtils.isEmpty(videoPath)) {
                            showToast(R.string.video_source_format_error);
                        }
                    }
                    viewModel.initVideoInfo(videoPath, cropUri);
                }
            } else if (permissionViewModel != null) {
                permissionViewModel.postPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Reads the batch's positions as grant results, its ids as permission names and its size as
     * the request code. When verifyPermissions rejects the results, the dialog is shown, and the
     * rationale check on the first permission decides what the dialog's right button does. With no
     * ids, an empty name is checked.
     */
    private void handlePermissionResult(ExposureBatch d) {
        if (d == null) {
            return;
        }
        if (!PermissionUtils2.verifyPermissions(d.positions)) {
            boolean showRequest = ActivityCompat
                    .shouldShowRequestPermissionRationale(this, d.ids.length > 0 ? d.ids[0] : "");
            if (!showRequest) {
                showPermissionDialog(this, d.size, showRequest);
                return;
            }
            showPermissionDialog(this, d.size, showRequest);
        }
    }

    /**
     * The message names the system settings screen and the app, each in quotes. If no rationale is
     * to be shown, the right button opens app settings with code 14; otherwise it asks again for
     * the storage permissions under the same request code. The left button dismisses the dialog
     * and closes the page.
     */
    private void showPermissionDialog(final Activity activity, final int requestCode, final boolean showRequest) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.showWithText(activity, 0,
                activity.getString(R.string.permission_dialog_string,
                        "\"" + activity.getString(com.talriza.chat.net.R.string.system_settings) + "\"",
                        "\"" + activity.getString(com.aliyun.quview.R.string.app_name) + "\""),
                com.talriza.chat.net.R.string.cancel,
                com.talriza.chat.net.R.string.setting,
                ShareConfig.TEXT_STYLE,
                new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onRight() {
                        if (!showRequest) {
                            PermissionHelper.openPermissionSettings(activity, 14);
                        } else {
                            PermissionHelper.requestPermissionsArray(activity, PermissionUtils2.storagePermissions, requestCode);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeft() {
                        dialog.dismiss();
                        SpeedVideoCropActivity.this.finish();
                    }
                });
        dialog.styleRightButton();
        dialog.show();
    }

    /**
     * Frees the thumbnail adapter and drops the pending thumb read. It also sets the auto-clean
     * flag, unless finish already did.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thumbAdapter != null) {
            thumbAdapter.release();
        }
        mainHandler.removeCallbacksAndMessages(null);
        enableAutoClean();
    }

    /**
     * The surface is released only together with a live player; once the player is nulled, further
     * calls do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 退到后台 停止播放
        if (playState == 1000) {
            // Only a playing page is paused and marked 1001, so coming back through onResume
            // resumes it.
            pausePlayback();
            playState = 1001;
        }
    }

    /**
     * Resumes playback and marks the page as playing; resumePlayback does nothing until a player
     * exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
        playState = 1000;
    }

    /**
     * After a seek bar drag, playback restarts from startTime. Otherwise it continues from the
     * current position and the progress tick restarts.
     */
    private void resumePlayback() {
        if (player != null && playOverlay != null) {
            playOverlay.setVisibility(View.INVISIBLE);
            if (seekPendingResume) {
                startPlayback();
                seekPendingResume = false;
            } else {
                player.setPlayWhenReady(true);
                uiHandler.sendEmptyMessage(1000);
                playButton.setImageResource(R.drawable.alivc_editor_icon_edit_pause_bt);
            }
        }
    }

    /**
     * Message 1000 moves the seek bar's frame marker and the time text, then repeats every 50 ms.
     * Once the position reaches endTime, playback restarts at startTime, so the window loops.
     * Message 1001 pauses.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                // 记录播放进度条
                if (player != null) {
                    long pos = (int) player.getCurrentPosition();
                    if (pos < endTime) {
                        seekBar.showFrameProgress(true);
                        // The fraction is measured against clipMaxDuration, not the window:
                        // startTime 5,000, position 8,000 and clipMaxDuration 30,000 give 0.1.
                        seekBar.setFrameProgress((float) (pos - startTime) / clipMaxDuration);
                        AndroidUtils.setProgressText(progressText,
                                (int)(player.getCurrentPosition()-startTime),
                                (int)(endTime-startTime));
                        uiHandler.sendEmptyMessageDelayed(1000, 50);
                    } else {
                        startPlayback();
                    }
                }
                break;

            case 1001:
                pausePlayback();
                playState = 1001;
                break;
            default:
        }

        return false;
    }

    /**
     * Shows the video and seeks to startTime scaled by playbackSpeed; 5,000 ms stays 5,000 at
     * speed 1.0. It then makes sure playback runs and restarts the progress tick.
     */
    private void startPlayback() {
        if (player == null) return;
        playOverlay.setVisibility(View.INVISIBLE);
        player.seekTo(((int) (startTime * playbackSpeed)));
        if (!player.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
        }
        uiHandler.sendEmptyMessage(1000);
        playButton.setImageResource(R.drawable.alivc_editor_icon_edit_pause_bt);
    }

    /**
     * During a transcode, back cancels the transcode and stays on the page; otherwise the player
     * is released before leaving.
     */
    @Override
    public void onBackPressed() {
        if (transcoding) {
            Log.e("VideoCropActivity", "... ... todo cancel crop video");
            cancelTranscode();
        } else {
            releasePlayer();
            super.onBackPressed();
        }
    }

    /**
     * Restores the controls, stops the running Transcoder job and sets the result to canceled,
     * without closing the page.
     */
    private void cancelTranscode() {
        resetTranscodeState();
        Transcoder.cancel();
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * The percentage is transcoded time over the source length; 15,000 ms done of 60,000 gives 25.
     * The dialog is updated on the UI thread, and any exception from the dialog is swallowed.
     */
    private void onTranscodeProgress(Statistics statistics) {
        //计算转码总时长
        final int progress = (int) (statistics.getTime() * 1.0f / totalDuration * 100);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.setMessage(progress);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Exit code 0 means success: the output replaces the source in mediaInfo, the dialog closes,
     * the run is reported with status 0 and the editor opens. Otherwise the run is reported with
     * status 1 for code 255 or status 2 for any other code, and only codes other than 255 show a
     * toast.
     */
    private void onTranscodeFinished(String outputPath, String resolution,
                                     String bitrate, String rotation, int rc, String message) {
        if (rc == 0) {
            mediaInfo.setFilePath(outputPath);
            //宽度和高度生成处理通过后固定的值
            mediaInfo.rotation = 0;
            // 540 by 960 with no rotation are the same values that cropVideo receives in
            // handleCropState.
            mediaInfo.width = 540;
            mediaInfo.height = 960;
            try {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }
            transcodeEndTime = System.currentTimeMillis();
            long transcodeDuration = transcodeEndTime - transcodeStartTime;
            reportTranscodeStats(mediaInfo, resolution, bitrate, rotation, transcodeDuration, 0, rc);
            openEditor();
        } else {
            try {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                transcodeEndTime = System.currentTimeMillis();
                long transcodeDuration = transcodeEndTime - transcodeStartTime;
                reportTranscodeStats(mediaInfo, resolution, bitrate, rotation, transcodeDuration, rc == 255 ? 1 : 2, rc);
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }
            if (rc != 255) {
                showToast(R.string.transcode_failed);
            }
        }
    }

    /**
     * Undoes the transcode state: re-enables the confirm button, hides the loading frame and
     * unblocks the seek bar.
     */
    private void resetTranscodeState() {
        transcoding = false;
        setCropEnabled(true);
        loadingLayout.setVisibility(View.GONE);
        seekBar.setSliceBlocked(false);
    }

    private void setCropEnabled(boolean enabled) {
        cropButton.setEnabled(enabled);
    }

    /**
     * Maps the run onto event type 100228: resolution to item_type, bitrate to item_id, clip
     * length to play_duration, rotation to extra_2, elapsed time to buffer_time, status to
     * user_status and exit code to extra_1. The event is then sent or queued.
     */
    private void reportTranscodeStats(MediaInfo mediaInfo, String resolution,
                                      String bitrate, String rotation,
                                      long transcodeDuration, int status, int rc) {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100228);
        event.item_type = resolution;
        event.item_id = bitrate;
        event.play_duration = Long.valueOf(mediaInfo.duration);
        event.extra_2 = rotation;
        event.buffer_time = Long.valueOf(transcodeDuration);
        event.user_status = String.valueOf(status);
        event.extra_1 = String.valueOf(rc);
        StatisticsManager.getInstance().sendOrQueue(event, true);
    }

    /**
     * Prefers external cache storage and falls back to internal cache when getExternalCacheDir
     * returns null, as it does when external storage is unavailable. The choice is kept in
     * cacheDir.
     */
    private File getCropCacheDir(Context context) {
        if (null == cacheDir) {
            cacheDir = context.getExternalCacheDir();
            if (null == cacheDir) {
                cacheDir = context.getCacheDir();
            }
        }
        return cacheDir;
    }

    /**
     * Returns true only when storage access is missing and a path or URI was given; access is then
     * requested and loading is deferred. With access, a crop URI overrides video_path with its
     * resolved file path, and a failed resolution shows a toast but still returns false.
     */
    private boolean parseIntentArgs() {
        final Intent intent = getIntent();
        videoPath = getIntent().getStringExtra("video_path");
        cropUri = getIntent().getStringExtra("crop_uri");
        fromType = getIntent().getIntExtra("key_from_type", 0);
        if (intent.getSerializableExtra("upload_video_param") != null) {
            this.uploadVideoInfo = (AfUploadVideoInfo) intent.getSerializableExtra("upload_video_param");
        }
        try {
            // getExtras() can be null when the intent has no extras; the catch turns that, or a
            // wrong type, into a null mediaInfo.
            this.mediaInfo = (MediaInfo) getIntent().getExtras().getSerializable("args_key_info");
        } catch (Exception e) {
            this.mediaInfo = null;
        }
        if (!PermissionUtils2.hasStoragePermissions(getBaseContext())) {
            if (!TextUtils.isEmpty(cropUri) || !TextUtils.isEmpty(videoPath)) {
                PermissionHelper.requestStorage(this);
                return true;
            }
        } else {
            if (!TextUtils.isEmpty(cropUri)) {
                videoPath = CommonUtils.getRealPathFromUri(this, Uri.parse(cropUri));
                if (TextUtils.isEmpty(videoPath)) {
                    showToast(R.string.video_source_format_error);
                }
            }
        }
        return false;
    }

    /**
     * Creates the cache on first use in .crop_cache under the crop cache folder. The LRU evictor
     * keeps it under 50 MiB, which is 52,428,800 bytes.
     */
    private synchronized Cache getVideoCache(Context context) {
        if (videoCache == null) {
            File file = new File(getCropCacheDir(context), ".crop_cache");
            videoCache = new SimpleCache(file, new LeastRecentlyUsedCacheEvictor(50*1024*1024), "demoxmoment12345".getBytes());
        }
        return videoCache;
    }

    private boolean isEditorSource() {
        return fromType == 2;
    }

    /**
     * Paths starting with "/" are local files and are read directly; any other URI goes through
     * the cache. Loading is rechecked every 256 KiB (64*1024*4 bytes), and the error policy sets a
     * minimum of 15 retries per load.
     */
    private MediaSource createMediaSource(Context context, Uri uri) {
        if (transferListener == null) {
            transferListener = new MediaSourceConfig();
            transferListener.setRetryCount(1);
        }

        if (dataSourceFactory == null) {
            boolean enableCache = uri != null && !uri.toString().startsWith("/");
            dataSourceFactory = createDataSourceFactory(context, enableCache);
        }

        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .setContinueLoadingCheckIntervalBytes(64 * 1024 * 4)
                .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(15))
                .setTag(transferListener)
                .createMediaSource(uri);
    }

    /**
     * Streams cropUri without the cache and with a minimum of 10 retries; if dataSourceFactory
     * already exists, it is reused as is.
     */
    private MediaSource createRemoteMediaSource() {
        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), getCacheFolderName(), null);
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(10))
                .createMediaSource(Uri.parse(cropUri));
    }

    /**
     * For the editor source only, sets the demo video's clean-suspended flag to true, and does so
     * once; onVideoInfoLoaded sets it back to false.
     */
    private void enableAutoClean() {
        if (isEditorSource() && !cleanupDone) {
            cleanupDone = true;
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspended(true);
        }
    }

    /**
     * A null context falls back to the application instance; without caching, the plain factory is
     * returned.
     */
    private DataSource.Factory createDataSourceFactory(Context context, boolean useCache) {
        if (context == null) {
            context = VshowApplication.getInstance();
        }
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, getCacheFolderName(), null);
        if (!useCache) {
            return dataSourceFactory;
        }
        return createCacheDataSourceFactory(dataSourceFactory, getVideoCache(context));
    }

    /**
     * With FLAG_IGNORE_CACHE_ON_ERROR, once a cache error occurs the read bypasses the cache for
     * the rest of the request instead of failing.
     */
    private CacheDataSourceFactory createCacheDataSourceFactory(DefaultDataSourceFactory dataSourceFactory, Cache videoCache) {
        CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(videoCache, dataSourceFactory, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        return cacheDataSourceFactory;
    }

    /**
     * Rejects windows under 3,000 ms or over 1,800,000 ms with a toast; for example, 2,500 ms
     * fails the first check. A valid window goes to the view model to be cropped, and its answer
     * arrives in handleCropState.
     */
    private void validateAndSubmit() {
        if (mediaInfo == null) {
            return;
        }
        if (mediaInfo.duration < MIN_VIDEO_DURATION) {
            ToastUtils2.getInstance().show(this, R.string.edit_album_min_time);
            return;
        }
        if (mediaInfo.duration > MAX_VIDEO_DURATION) {
            ToastUtils2.getInstance().show(this, R.string.edit_album_max_time);
            return;
        }
        viewModel.cropVideo(mediaInfo);
    }

    /**
     * Shows nine thumbnails across the screen width minus 40dp; a 1080-pixel screen at density 3
     * gives 960 / 9 = 106 pixels per item. The layout direction is forced to left-to-right, so
     * scrolling maps to time the same way in right-to-left locales.
     */
    private void setupTimeline() {
        final int thumbHeight = getResources().getDimensionPixelOffset(R.dimen.video_frame_height);
        thumbRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        int usable = AndroidUtils.getScreenWidth(this) - AndroidUtils.dpToPxInt(this, 20 + 20);
        int frameCount = 9;
        int itemWidth = usable / frameCount;
        thumbAdapter = new ThumbAdapter(getApplicationContext(), clipList, frameCount, itemWidth, thumbHeight, thumbRecycler);
        thumbRecycler.setAdapter(thumbAdapter);
        thumbRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // The tracker turns scroll distance into time using totalDuration and itemWidth. Playback
        // pauses during a scroll, and the window moves when the scroll settles.
        timelineBar = new ScrollDurationTracker(totalDuration, itemWidth);
        timelineBar.attachTo(thumbRecycler);
        timelineBar.setListener(new ScrollDurationTracker.ProgressListener() {
            @Override
            public void onProgress(long duration) {
                pausePlayback();
            }

            @Override
            public void onComplete(long duration) {
                // The new start is the scrolled duration plus the tracker's offset, and the window
                // keeps its length unless it would pass the source end. With a 60,000 ms source, a
                // 30,000 ms window and a start of 40,000, the end becomes 60,000 and the length
                // shrinks to 20,000.
                startTime = duration;
                startTime += timelineBar.getOffset();
                selectionStart = startTime;
                if ((startTime + selectedDuration) < originalDuration) {
                    endTime = startTime + selectedDuration;
                    selectionEnd = endTime;
                } else {
                    endTime = originalDuration;
                    selectionEnd = endTime;
                    selectedDuration = endTime - startTime;
                }
                startPlayback();
            }
        });
    }

    /**
     * The ranges must exist before the thumbs are placed, and updateDurationLabel sets the window
     * before setupTimeline builds the thumbnail strip.
     */
    private void initSelection() {
        computeRangeDefaults();
        // A selection end of 0 is unset and leaves the thumbs on the whole video.
        if (selectionEnd > 0L && selectionEnd != totalDuration) {
            // The thumbs are placed by whole percent of the total; 15,000 to 45,000 ms of 60,000
            // gives 25 and 75.
            int startPercent = (int)(((double) selectionStart / totalDuration) * 100);
            int endPercent = (int)(((double) selectionEnd / totalDuration) * 100);
            seekBar.setStartEndProgress(startPercent, endPercent);
            // After 200 ms, the right thumb's pixel x is turned back into milliseconds, so the
            // first right-thumb drag is measured from where the thumb was placed.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float rightX = seekBar.getrightThumbX();
                    prevRightThumb = (long)(clipMaxDuration * rightX / trackWidth);
                }
            }, 200);
        }
        updateDurationLabel(true);
        setupTimeline();
    }

    private void computeRangeDefaults() {
        // A 45-minute source is capped at 1,800,000 ms; a 20-second source keeps 20,000.
        long maxAllowed = totalDuration > MAX_VIDEO_DURATION ? MAX_VIDEO_DURATION : totalDuration;
        clipMaxDuration = maxAllowed;
        selectedDuration = clipMaxDuration;
        // Uses the same 40dp side inset as the thumbnail strip in setupTimeline.
        trackWidth = screenWidth - AndroidUtils.dpToPxInt(getApplicationContext(), 20 + 20);
    }

    /**
     * Called both when the surface appears and from layoutPreview. Because of the guard, only the
     * later of the two calls builds the player, once a surface and a loaded clip list both exist,
     * and no call builds one while a player exists.
     */
    private void initPlayer(SurfaceTexture surfaceTexture) {
        if (player != null || surfaceTexture == null || clipList == null) {
            return;
        }
        surface = new Surface(surfaceTexture);
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                .setTrackSelector(new DefaultTrackSelector(this, new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()))
                .setLoadControl(new DefaultLoadControl())
                .setBandwidthMeter(new DefaultBandwidthMeter.Builder(this).build())
                .build();
        player.setVideoTextureView(textureView);

        // A local path wins over the crop URI; with neither, the player is built but given no
        // source.
        if(!TextUtils.isEmpty(videoPath)) {
            MediaSource mediaSource = createMediaSource(this, Uri.parse(videoPath));
            player.prepare(mediaSource);
        } else if (!TextUtils.isEmpty(cropUri)) {
            player.prepare(createRemoteMediaSource());
        }
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }
        });
        player.addVideoListener(new VideoListener() {
            private void updateLayout(final int width, final int height) {
                ViewGroup.LayoutParams existing = textureView.getLayoutParams();
                // The texture is resized when its current size differs or no size has been applied
                // yet; computeVideoLayoutParams does the fitting.
                if ((existing != null && (existing.width != width || existing.height != height)) || !sizeApplied) {
                    ViewGroup.LayoutParams params = computeVideoLayoutParams(width, height);
                    if (params != null) {
                        textureView.setLayoutParams(params);
                    }
                }
            }

            @Override
            public void onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // The resize is posted to the UI thread because it changes view layout.
                runOnUiThread(() -> updateLayout(width, height));
            }
        });
        // A restored selection moves playback to its start and resets the window to it before
        // autoplay begins.
        if (selectionStart > 0L) {
            player.seekTo(selectionStart);
            startTime = selectionStart;
            endTime = selectionEnd;
        }
        // Starts playing at once and begins the 50 ms tick; the time text shows the position
        // relative to startTime.
        player.setPlayWhenReady(true);
        uiHandler.sendEmptyMessage(1000);
        AndroidUtils.setProgressText(progressText,
                (int)(player.getCurrentPosition()-startTime),
                (int)(endTime-startTime));
    }

    @Override
    public void onSizeChanged(View v, int left, int top, int right, int bottom) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        initPlayer(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * The player is released with the surface; a new surface rebuilds it through
     * onSurfaceTextureAvailable.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    /**
     * Fits the video into sorptionLayout and centers it. A landscape video smaller than the
     * container on either side is fitted to the container width, so 1280 by 720 in a 1080-wide
     * container gives 1080 by ceil(607.5) = 608. A larger landscape video, and every portrait one,
     * is divided by the larger of the two ratios so it fits inside; 540 by 960 in 1080 by 1500
     * gives ratios 0.5 and 0.64, hence 844 by 1500. A square video takes the container width on
     * both sides.
     */
    private ViewGroup.LayoutParams computeVideoLayoutParams(int videoWidth, int videoHeight) {
        int targetWidth;
        int targetHeight;
        if (videoHeight < videoWidth) {
            if (videoWidth < sorptionLayout.getWidth() || videoHeight < sorptionLayout.getHeight()) {
                final float scale = (float) videoWidth / (float) sorptionLayout.getWidth();
                targetWidth = sorptionLayout.getWidth();
                targetHeight = (int) Math.ceil((float) videoHeight / scale);
            } else {
                float widthScale = (float) videoWidth / (float) sorptionLayout.getWidth();
                float heightScale = (float) videoHeight / (float) sorptionLayout.getHeight();
                float maxScale = Math.max(widthScale, heightScale);
                targetWidth = (int) Math.ceil((float) videoWidth / maxScale);
                targetHeight = (int) Math.ceil((float) videoHeight / maxScale);
            }
        } else if (videoHeight == videoWidth) {
            final float sc = (float) videoWidth / (float) sorptionLayout.getWidth();
            targetWidth = sorptionLayout.getWidth();
            targetHeight = (int) Math.ceil((float) videoHeight / sc);
        } else {
            if (videoWidth > sorptionLayout.getWidth() || videoHeight > sorptionLayout.getHeight()) {
                float widthScale = (float) videoWidth / (float) sorptionLayout.getWidth();
                float heightScale = (float) videoHeight / (float) sorptionLayout.getHeight();
                float maxScale = Math.max(widthScale, heightScale);

                targetWidth = (int) Math.ceil((float) videoWidth / maxScale);
                targetHeight = (int) Math.ceil((float) videoHeight / maxScale);
            } else {
                float widthScale = (float) videoWidth / (float) sorptionLayout.getWidth();
                float heightScale = (float) videoHeight / (float) sorptionLayout.getHeight();
                float maxScale = Math.max(widthScale, heightScale);

                targetWidth = (int) Math.ceil((float) videoWidth / maxScale);
                targetHeight = (int) Math.ceil((float) videoHeight / maxScale);
            }
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(targetWidth , targetHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    /**
     * Side 0 is the left thumb and side 1 is the right. A pixel x becomes milliseconds as
     * clipMaxDuration * x / trackWidth; with 30,000 ms and a 960-pixel track, x = 320 gives
     * 10,000. Only the change since the previous thumb value is applied.
     */
    @Override
    public void onPositionChanged(float leftThumbX, float rightThumbX, int whitchSide) {
        Log.e("VideoCropActivity", "onPositionChanged leftThumbX = " + leftThumbX + " rightThumbX = " + rightThumbX + "  whitchSide= " + whitchSide);
        if (timelineBar == null) {
            return;
        }
        if (whitchSide == 0) {
            long newPos = (long) (clipMaxDuration * leftThumbX / trackWidth);
            long diff = newPos - prevLeftThumb;
            startTime += diff;
            // The 3-second gap is enforced before the clamp at 0, so when endTime is under 3,000
            // the start ends at 0 and the gap shrinks.
            if (endTime - startTime < 3000L) {
                startTime = endTime - 3000L;
            }
            if (startTime < 0L) {
                startTime = 0;
            }
            selectionStart = startTime;
            // The left thumb's pixel x is handed to the tracker as its offset, which onComplete
            // adds to the scrolled duration.
            timelineBar.setOffset(leftThumbX);
            prevLeftThumb = newPos;
        } else if (whitchSide == 1) {
            long newPos = (long)(clipMaxDuration * rightThumbX / trackWidth);
            long diff = newPos - prevRightThumb;
            endTime +=  diff;
            // The duration between start time and end time cannot be less than 3 seconds.
            if (endTime - startTime < 3000L) {
                endTime = startTime + 3000L;
            }
            // The end never passes clipMaxDuration, even after the 3-second push.
            if (endTime > clipMaxDuration) {
                endTime = clipMaxDuration;
            }
            selectionEnd = endTime;
            prevRightThumb = newPos;
        }
        selectedDuration = endTime - startTime;
        // The label rounds to whole seconds; 9,600 ms shows 10.
        int durationSec = Math.round(selectedDuration / 1000f);
        String text = String.format(getResources().getString(R.string.edit_duration), durationSec);

        // A toast appears on every thumb change, and the preview then jumps to the new start.
        showToast(R.string.edit_only_crop_once);
        durationText.setText(text);
        if (player != null) {
            player.seekTo((int) (startTime * playbackSpeed));
        }
    }

    private void updateDurationLabel(boolean clampToMax) {
        // The seek bar's minimum thumb gap shrinks as sources get longer: it is 1 + 80 * 3100 /
        // reference, so 31,000 ms gives 9 and 30 minutes or more gives 1. Under 3,100 ms, or at
        // exactly 3,100 after the cap, it stays 80.
        int minDiff = 80;
        long referenceDuration = totalDuration;
        if (referenceDuration >= 3100) {
            int reference = referenceDuration >= MAX_VIDEO_DURATION ? (int)MAX_VIDEO_DURATION : (int)referenceDuration;
            minDiff = 1 + (int)(80 * (3100f / reference));
        }
        seekBar.setProgressMinDiff(Math.min(minDiff, 80));

        // Over 30 minutes, the window is the first 30 minutes. Otherwise, a mediaInfo passed in
        // restores its start and length; without one, the whole source is selected.
        if (totalDuration > MAX_VIDEO_DURATION) {
            startTime = 0;
            endTime = 0 + MAX_VIDEO_DURATION;
        } else if (mediaInfo != null) {
            selectionStart = mediaInfo.startTime;
            startTime = selectionStart;
            // prevLeftThumb starts at the restored start, so the first left-thumb drag is measured
            // from there.
            if (selectionStart > 0L) {
                prevLeftThumb = selectionStart;
            }
            selectionEnd = selectionStart + mediaInfo.duration;
            endTime = selectionEnd;
        } else {
            startTime = 0L;
            endTime = 0L + totalDuration;
        }

        long totalTime = totalDuration;
        int totalSec = Math.round(totalTime / 1000f);
        // With the flag set, the label shows the whole source length rounded to seconds; otherwise
        // it shows the window length. initSelection passes true.
        int displaySec = clampToMax ? totalSec : Math.round((endTime - startTime) / 1000f);
        String text = String.format(getResources().getString(R.string.edit_duration), displaySec);
        durationText.setText(text);
    }

    /**
     * Fills in the source length and size and builds the single-segment clip list that the
     * thumbnails and the player need. It then sets up the selection and lays out the preview. A
     * null result is ignored.
     */
    private void onVideoInfoLoaded(VideoInfo videoInfo) {
        if (videoInfo != null) {
            totalDuration = videoInfo.getDuration();
            originalDuration = totalDuration;
            videoWidth = videoInfo.getWidth();
            videoHeight = videoInfo.getHeight();
            clipList = new ArrayList<>();
            ClipSegment clip = new ClipSegment();
            clip.setPath(videoPath);
            clip.setIndex(1);
            clip.setDuration(totalDuration);
            clipList.add(clip);
            // The size goes into a mediaInfo passed in before initSelection reads its start and
            // duration.
            if (mediaInfo != null) {
                mediaInfo.width = videoWidth;
                mediaInfo.height = videoHeight;
            }
            initSelection();
            // buildMediaInfo runs after initSelection, so a selection restored from the intent is
            // read before mediaInfo is replaced by one covering the whole source.
            if (isEditorSource() || intentInvalid) {
                buildMediaInfo();
            }
            // The clean-suspended flag is set to false here; enableAutoClean sets it to true when
            // an editor-source page ends.
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspended(false);
            // Posted so that previewContainer is measured before layoutPreview subtracts its
            // height.
            textureView.post(() -> layoutPreview());
        }
    }

    /**
     * The first element of the crop region selects the outcome. A missing state or region, a
     * CROP_ERROR code or any exception shows a format-error toast, and other codes do nothing.
     */
    private void handleCropState(VideoInfo state) {
        if (state != null && state.getCropRegion() != null) {
            if (isFinishing()) {
                return;
            }
            try {
                int[] region = state.getCropRegion();
                if (region[0] == ShareConfig.CROP_SUCCESS) {
                    if (isFinishing()) {
                        return;
                    }
                    // A new dialog starts at 0 percent; onTranscodeProgress updates it and
                    // onTranscodeFinished closes it.
                    progressDialog = new LoadingDialog(this);
                    progressDialog.show();
                    progressDialog.setMessage(0);
                    String timestamp = System.currentTimeMillis() + "";
                    File dir = new File(FileUtils2.cropDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The output file is named after the current time in milliseconds and placed
                    // in cropDir, which is created if absent.
                    String outputPath = FileUtils2.cropDir + timestamp + ".mp4";
                    transcodeStartTime = System.currentTimeMillis();
                    String rotation = state.getRotation();
                    String resolution = region[2] + "*" + region[3];
                    // The bitrate is the file size divided by 1024, times 8, over the clip's
                    // seconds; a size of 10,240,000 over a 10,000 ms clip gives 8000. It is passed
                    // only to the statistics report.
                    String bitrate = (int)((long) FileUtils2.getFileSize(mediaInfo.filePath, 1) * 1.0f / 1024 * 8 / (mediaInfo.duration * 1.0f / 1000)) + "";
                    // Transcodes the whole source, from 0 to totalDuration, to 540 by 960;
                    // progress and the final exit code come back through the two callbacks.
                    Transcoder.cropVideo(mediaInfo.filePath,
                            540,
                            960,
                            0,
                            1.0f,
                            0,
                            (int) totalDuration,
                            outputPath,
                            SpeedVideoCropActivity.this::onTranscodeProgress,
                            (rc, message) -> SpeedVideoCropActivity.this.onTranscodeFinished(outputPath, resolution, bitrate, rotation, rc, message));
                } else if (region[0] == ShareConfig.CROP_ROTATE) {
                    // The rotate outcome skips transcoding: the rotation and size from the region
                    // go into mediaInfo, and the editor opens on the source file.
                    mediaInfo.rotation = region[1];
                    mediaInfo.width = region[2];
                    mediaInfo.height = region[3];
                    openEditor();
                } else if (region[0] == ShareConfig.CROP_ERROR) {
                    showToast(R.string.video_source_format_error);
                }
            } catch (Exception e) {
                showToast(R.string.video_source_format_error);
            }
        } else {
            showToast(R.string.video_source_format_error);
        }
    }

    private void buildMediaInfo() {
        mediaInfo = new MediaInfo();
        // Covers the whole source from the default start, with an MP4 mime type.
        mediaInfo.duration = (int) originalDuration;
        mediaInfo.setFilePath(videoPath);
        mediaInfo.mimeType = "video/mp4";
    }

    private void openEditor() {
        // Does nothing in debug builds when MonkeyDetector reports a monkey run.
        if (MonkeyDetector.isUserMonkey() && DebugFlags.DEBUG) {
            return;
        }
        // The clip carries the source, window and geometry from mediaInfo into a single-clip
        // project. The project is written to a JSON file, and that file's path is passed to the
        // editor.
        final Clip clip = new Clip.Builder()
                .setSource(mediaInfo.filePath)
                .setStartTime(mediaInfo.startTime)
                .setDuration(mediaInfo.duration)
                .setMimeType(mediaInfo.mimeType)
                .setWidth(mediaInfo.width)
                .setHeight(mediaInfo.height)
                .setRotation(mediaInfo.rotation)
                .build();
        final LannetroEditorConfig config = new LannetroEditorConfig(null, new Clip[]{clip});
        final String jsonFile = VideoFileUtils.createProjectJsonFile();
        config.exportToJsonFile(jsonFile);
        final AfUploadVideoInfo cachedUploadInfo = uploadVideoInfo;
        final Intent editorIntent = new Intent(this, EditorActivity.class);
        if (cachedUploadInfo != null) {
            editorIntent.putExtra("upload_video_param", cachedUploadInfo);
        }
        editorIntent.putExtra("project_json_path", jsonFile);
        editorIntent.putExtra("come_from", "media_crop");
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(editorIntent, logComeFrom());
        // This page is not finished, so it stays below the editor in the back stack.
        startActivity(editorIntent);
    }

    private void layoutPreview() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) sorptionLayout.getLayoutParams();
        // The preview height is what remains of the usable screen after the bottom panel and a
        // 20dp top margin; at density 3 that is 2,200 - 400 - 60 = 1,740 pixels.
        int height = screenHeight - previewContainer.getHeight();
        height -= horizontalMargin;
        params.width = screenWidth;
        params.height = height;
        params.topMargin = horizontalMargin;
        sorptionLayout.requestLayout();
        // If the surface already exists, the player can be built now; otherwise initPlayer returns
        // and waits for onSurfaceTextureAvailable.
        initPlayer(textureView.getSurfaceTexture());
    }

    private void observeViewModel() {
        // Must run before initVideoInfo, so load results reach onVideoInfoLoaded and crop results
        // reach handleCropState.
        viewModel = new ViewModelProvider(this).get(SpeedVideoCropViewModel.class);
        viewModel.getVideoInfo().observe(this, this::onVideoInfoLoaded);
        viewModel.getCropResult().observe(this, new Observer<VideoInfo>() {
            @Override
            public void onChanged(final VideoInfo state) {
                SpeedVideoCropActivity.this.handleCropState(state);
            }
        });
    }

    /**
     * Releasing the seek bar marks a restart from startTime. The restart happens now only if the
     * page was playing; otherwise it happens on the next resume.
     */
    @Override
    public void onSeekEnd() {
        seekPendingResume = true;
        if (playState == 1000) {
            startPlayback();
        }
    }
    /**
     * Dragging the seek bar pauses playback.
     */
    @Override
    public void onSeekStart() {
        pausePlayback();
    }
    /**
     * Converts scroll pixels to milliseconds against the seek bar's default slice distance, then
     * shifts both ends by the change. clipMaxDuration 30,000, a distance of 900 and a scroll of 90
     * give 3,000; with 1,000 already applied, the window moves 2,000 ms.
     */
    @Override
    public void onScrollDistance(Long durationMs, int scrollDistanceX) {
        if (!scrollEnabled) {
            return;
        }
        if (seekBar == null || seekBar.getDefaultThumbSliceDistance() == 0) {
            return;
        }
        long offsetMs = clipMaxDuration * scrollDistanceX / seekBar.getDefaultThumbSliceDistance();
        long diffMs = offsetMs - lastScrollDiff;
        if (diffMs == 0) {
            return;
        }
        startTime += diffMs;
        selectionStart = startTime;
        endTime += diffMs;
        selectionEnd = endTime;
        lastScrollDiff = offsetMs;
        selectedDuration = endTime - startTime;
        startPlayback();
    }

    /**
     * Each tap steps the state: not started plays from startTime, playing pauses, and paused
     * resumes.
     */
    @Override
    public void onVideoSingleTapUp() {
        if (playState == 1003) {
            startPlayback();
            playState = 1000;
        } else if (playState == 1000) {
            pausePlayback();
            playState = 1001;
        } else if (playState == 1001) {
            resumePlayback();
            playState = 1000;
        }
    }

    /**
     * Pans the preview by changing its right and bottom margins. Each offset stays within half the
     * view's width or height, for example ±540 for a 1080-pixel width.
     */
    @Override
    public void onVideoScroll(float scrollX, float scrollY) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        int width = params.width;
        int height = params.height;
        // MATCH_PARENT and WRAP_CONTENT sizes are negative, so no offset is applied for them.
        if (width > 0 || height > 0) {
            if (width > 0) {
                int maxX = width / 2;
                offsetX = (int) (offsetX + scrollX);

                if (offsetX > maxX) {
                    offsetX = maxX;
                }
                if (offsetX < -maxX) {
                    offsetX = -maxX;
                }
            }
            if (height > 0) {
                int maxY = height / 2;
                offsetY = (int) (offsetY + scrollY);

                if (offsetY > maxY) {
                    offsetY = maxY;
                }
                if (offsetY < -maxY) {
                    offsetY = -maxY;
                }
            }
            params.setMargins(0, 0, offsetX, offsetY);
        }
        textureView.setLayoutParams(params);
    }

    @Override
    public void finish() {
        // Releases the player and sets the clean flag as soon as the page finishes, without
        // waiting for onDestroy.
        super.finish();
        releasePlayer();
        enableAutoClean();
    }
}
