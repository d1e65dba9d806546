/*
 * Lets the user pick a time range and framing from a local video, crops that region with the crop
 * SDK, and then opens EditorActivity on the result. onCreate reads the duration and metadata
 * first, then sets up the views and the preview surface; the TextureView callback builds a
 * MediaPlayer, and the size callback fits the preview. clipStartTime and clipEndTime, in
 * milliseconds, are the shared range: the seek bar thumbs and the scrolling timeline write them,
 * and the playback loop and the crop read them. A Handler message repeats every 50 ms while
 * playing and restarts playback at clipEndTime. Crop progress, error, completion and cancel
 * callbacks post their UI work through runOnUiThread.
 */
package com.talriza.chat.camera.recorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.common.media.AliyunMediaExtractor;
import com.aliyun.common.utils.DensityUtil;
import com.aliyun.common.utils.FileUtils;
import com.aliyun.common.utils.ToastUtil;
import com.aliyun.crop.AliyunCropCreator;
import com.aliyun.crop.struct.CropParam;
import com.aliyun.crop.supply.AliyunICrop;
import com.aliyun.crop.supply.CropCallback;
import com.aliyun.qupai.import_core.AliyunIImport;
import com.aliyun.qupai.import_core.AliyunImportCreator;
import com.aliyun.quview.FanProgressBar;
import com.aliyun.quview.VideoSeekBar;
import com.aliyun.quview.VideoTrimFrameLayout;
import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.analytics.tracker.AnalyticsAgent;
import com.duanqu.transcode.NativeParser;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.edit.timeline.TimelineController;
import com.talriza.chat.camera.recorder.media.ThumbnailAdapter;
import com.talriza.chat.camera.recorder.media.VideoThumbnailLoader;
import com.talriza.chat.data.GalasCache;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.receiver.ConnectionReceiver;
import com.talriza.chat.util.ActivityStack;
import com.talriza.chat.util.FileUtils3;
import com.talriza.chat.utils.Logger;

import org.peldelin.version.VersionManager;

import java.io.IOException;

/**
 * Acts as its own listener for the player, the Handler, the TextureView, clicks, the crop SDK and
 * the trim widgets, so every callback reads and writes the fields below directly.
 */
public class VideoCropActivity extends AppCompatActivity implements MediaPlayer.OnVideoSizeChangedListener, Handler.Callback, TextureView.SurfaceTextureListener, View.OnClickListener, CropCallback, VideoSeekBar.b, VideoTrimFrameLayout.a, com.aliyun.quview.b.a {

    /**
     * onVideoSizeChanged compares displayMode against these two constants by identity to choose
     * between fitPreviewScale and fitPreviewFill.
     */
    public static final VideoDisplayMode scaleDisplayMode = VideoDisplayMode.SCALE;
    public static final VideoDisplayMode fillDisplayMode = VideoDisplayMode.FILL;

    private int reservedCount = 0;
    private int reservedOffset = 0;
    /**
     * Together with playbackBaseTime this lets handleMessage estimate the playing position: base
     * time plus the wall-clock milliseconds elapsed since the last start or resume.
     */
    private long playbackWallClock;
    private long playbackBaseTime;
    private int screenWidth;
    private int screenHeight;
    /**
     * Drag offsets of the preview in pixels, clamped in the drag callback, reset to zero whenever
     * the preview is refitted, and read by startCrop to shift the crop rectangle.
     */
    private int previewOffsetX;
    private int previewOffsetY;
    /**
     * Set from the surface layout in onVideoSizeChanged; they stay zero until then, and startCrop
     * refuses to run while either is zero.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Milliseconds, matching maxClipDuration; initViews divides it by 1000 to show whole seconds.
     */
    private long videoDuration;
    /**
     * The selected range in milliseconds; startCrop multiplies both by 1000 before passing them to
     * the crop SDK.
     */
    private long clipStartTime;
    private long clipEndTime;
    /**
     * Last estimated position, also the point to seek back to when the player is rebuilt after the
     * activity returns from the background.
     */
    private int currentPosition;
    private int frameRate;
    private int gopSize;
    private int videoBitrate;
    private int resolutionLevel = 2; // 0: 360P 1:480P 2: 540P 3: 720P
    private VideoQuality videoQuality = VideoQuality.HD;
    private String cropOutputPath;
    private String videoPath;
    private AliyunICrop cropper;
    private Handler handler = new Handler(this);
    /**
     * Playback state: 1003 before the first play, 1000 while playing, 1001 while paused; the tap
     * handler c() moves between them.
     */
    private int playState = 1003;
    /**
     * Set in onPause so that the next onPrepared restores the saved frame instead of starting the
     * clip over.
     */
    private boolean pausedInBackground = false;
    /**
     * True from a successful startCrop until an error, completion or cancel callback; back presses
     * cancel the crop while it is set.
     */
    private boolean cropping = false;
    /**
     * Set when a thumb drag ends so that the next resume restarts from clipStartTime instead of
     * continuing from the paused position.
     */
    private boolean seekPending = false;
    private long initialOffset = 0;
    private int aspectMode;// 0:3/4; 1:1:1; 2:9/16
    /**
     * Shorter of the video duration and maxClipDuration; maps thumb x positions to times and
     * scales the progress bar.
     */
    private long maxDuration;
    /**
     * Length of the current selection; a timeline scroll keeps this length and only moves the
     * start.
     */
    private long selectedDuration;
    /**
     * Pixel width of the seek bar track, 80% of the screen, used as the divisor when converting
     * thumb x to time.
     */
    private int timelineWidth;
    private VideoTrimFrameLayout videoSurfaceLayout;
    private TextureView textureView;
    private FrameLayout confirmButton;
    private FrameLayout backButton;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;
    /**
     * Times computed at the previous thumb callback; each new callback moves the clip edge by the
     * difference only.
     */
    private long lastLeftThumbTime;
    private long lastRightThumbTime;
    /**
     * Longest clip in milliseconds that can be selected; minDuration sets the smallest gap between
     * the thumbs.
     */
    private int maxClipDuration = 15000;
    private int minDuration = 5000;
    private int thumbnailCount;
    private VideoDisplayMode displayMode = VideoDisplayMode.FILL;
    private VideoThumbnailLoader thumbnailLoader;
    private int thumbnailIntervalMs = 15000;
    private int thumbnailCountTarget = 8;
    private RecyclerView thumbnailList;
    private ThumbnailAdapter thumbnailAdapter;
    private TimelineController timelineController;

    private VideoSeekBar seekBar;
    private TextView durationText;
    private FrameLayout cropProgressContainer;
    private FanProgressBar cropProgressBar;
    private static int progressStrokeWidth;

    private ConnectionReceiver connectionReceiver;

    /**
     * Raw width and height strings from the metadata retriever; applySurfaceLayoutSize only uses
     * the parsed sizes when the height string is present.
     */
    private String widthMetadata;
    private String heightMetadata;
    private int videoWidthPx;
    private int videoHeightPx;
    private int videoRotation;
    private boolean useGpu = false;

    private int launchAction = 0;
    private AliyunVideoParam videoParam;
    private AliyunIImport importer;
    private AfUploadVideoInfo uploadVideoInfo;
    private boolean reservedFlag = false; // 保留变量
    private int outputWidth = 540; // 宽度
    private int outputHeight = 960; // 高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so these calls come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        // The cropper must exist before readIntentAndMetadata, which asks it for the video
        // duration.
        cropper = AliyunCropCreator.createCropInstance(this);
        cropper.setCropCallback(this);
        // Metadata is read before the views because initViews sizes the seek bar and thumbnails
        // from videoDuration, and initVideoSurface depends on aspectMode and the parsed video
        // size.
        readIntentAndMetadata();
        initViews();
        initVideoSurface();
        initReceiver();
        ActivityStack.getInstance().addActivity(this);
    }

    private void initReceiver() {
        // Created once and reused; releaseReceiver in onDestroy unregisters it.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver(this);
        }
        connectionReceiver.register();
    }

    private void releaseReceiver() {
        if (connectionReceiver != null) {
            connectionReceiver.unregister();
        }
    }

    private void readIntentAndMetadata() {
        launchAction = getIntent().getIntExtra("action", 0);
        videoPath = getIntent().getStringExtra("video_path");
        Intent intent = getIntent();
        if (intent.getSerializableExtra("upload_video_param") != null) {
            uploadVideoInfo = (AfUploadVideoInfo) intent.getSerializableExtra("upload_video_param");
        }
        try {
            // Dividing by 1000 brings the SDK's duration into the millisecond units used
            // everywhere else here.
            videoDuration = cropper.getVideoDuration(videoPath) / 1000;
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(videoPath);
                // Rotation is parsed first; if it is missing, parseInt throws and the width and
                // height fields stay unset, which later skips the wide-video layout branch.
                videoRotation = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                widthMetadata = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                heightMetadata = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                videoWidthPx = Integer.parseInt(widthMetadata);
                videoHeightPx = Integer.parseInt(heightMetadata);
            } finally {
                metadataRetriever.release();
            }
        } catch (Exception e) {
            // A failure only shows a toast; the activity continues, with videoDuration left at 0
            // if the duration call itself failed.
            ToastUtil.showToast(this, R.string.aliyun_video_crop_error);
        }
        Rect spaceRect = new Rect();
        this.getWindowManager().getDefaultDisplay().getRectSize(spaceRect);
        // Encoding settings are fixed here, whatever the intent carried: 540P, fill mode, HD
        // quality, 25 fps, a GOP of 30 and the 9:16 aspect mode.
        resolutionLevel = 2;
        displayMode = VideoDisplayMode.FILL;
        videoQuality = VideoQuality.HD;
        gopSize = 30;
        videoBitrate = 0;
        frameRate = 25;
        aspectMode = 2;
        useGpu = false;
        setScreenSize(screenWidth, screenHeight);
    }

    private void initViews() {
        // Stored in a static field and also read while building the crop progress ring.
        progressStrokeWidth = DensityUtil.dip2px(this, 5);
        thumbnailLoader = new VideoThumbnailLoader();
        thumbnailLoader.setVideoPath(videoPath);

        seekBar = (VideoSeekBar) findViewById(R.id.aliyun_seek_bar);
        seekBar.setSeekBarChangeListener(this);
        // Gap between the thumbs, scaled to the 80-unit bar width: for a 30 s video the span is
        // 15000 ms, so 5000 / 15000 * 80 = 26.67, truncated to 26, plus 1 gives 27; a 4 s video
        // gives 101, capped to 80.
        int diff = (int) ((float) minDuration / (videoDuration < maxClipDuration ? videoDuration : maxClipDuration) * 80.0F) + 1;
        seekBar.setProgressMinDiff(diff > 80 ? 80 : diff);
        // Long videos start with the first maxClipDuration milliseconds selected and get
        // proportionally more thumbnails, for example 30000 * 8 / 15000 = 16; short videos select
        // everything and get 8.
        if (videoDuration > maxClipDuration) {
            clipStartTime = 0;
            clipEndTime = clipStartTime + maxClipDuration;
            thumbnailCount = Math.round(videoDuration * thumbnailCountTarget / maxClipDuration);
        } else {
            clipStartTime = 0;
            clipEndTime = clipStartTime + videoDuration;
            thumbnailCount = thumbnailCountTarget;
        }
        thumbnailList = (RecyclerView) findViewById(R.id.aliyun_video_tailor_image_list);
        confirmButton = (FrameLayout) findViewById(R.id.tv_right);
        confirmButton.setOnClickListener(this);
        backButton = (FrameLayout) findViewById(R.id.back_layout);
        backButton.setOnClickListener(this);
        durationText = (TextView) findViewById(R.id.aliyun_duration_txt);
        // Whole seconds, rounded: 14600 ms shows as 15s.
        int seconds = Math.round((float) videoDuration / 1000);
        durationText.setText(seconds + "s");
        cropProgressContainer = (FrameLayout) findViewById(R.id.aliyun_crop_progress_bg);
        cropProgressContainer.setVisibility(View.GONE);
        cropProgressBar = (FanProgressBar) findViewById(R.id.aliyun_crop_progress);
        // Outer radius is half of a 40 dp ring minus half the stroke, so the stroke stays inside
        // the ring's bounds.
        cropProgressBar.setOutRadius(DensityUtil.dip2px(this, 40) / 2 - progressStrokeWidth / 2);
        cropProgressBar.a(progressStrokeWidth / 2, progressStrokeWidth / 2);
        cropProgressBar.setOutStrokeWidth(progressStrokeWidth);
        layoutThumbnailList();
        computeDurations();
        initTimeline();
    }

    private void initTimeline() {
        thumbnailAdapter = new ThumbnailAdapter(screenWidth, videoPath, videoDuration, thumbnailIntervalMs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbnailList.setLayoutManager(layoutManager);
        thumbnailList.setAdapter(thumbnailAdapter);
        // The timeline is created with the video duration and a tenth of the screen width, and it
        // drives the thumbnail list it is attached to.
        timelineController = new TimelineController(videoDuration, screenWidth / 10);
        timelineController.attachRecyclerView(thumbnailList);
        timelineController.setOnTimelineSeekListener(new TimelineController.OnTimelineSeekListener() {
            @Override
            public void onSeek(long duration) {
                Log.d("snubee", "onTimelineBarSeek" + (clipEndTime - clipStartTime) + "duration=" + duration);
                // 开始滑动，暂停播放
                pausePlayback();
            }

            @Override
            public void onSeekFinish(long duration) {
                Log.d("snubee", "onTimelineBarSeekFinish" + (clipEndTime - clipStartTime) + "duration=" + duration);
                // The timeline reports a start position. The slide time is added to it before
                // clipEndTime is fixed from it.
                clipStartTime = duration;
                clipStartTime += timelineController.getSlideTime();
                // The selected length stays selectedDuration.
                clipEndTime = clipStartTime + selectedDuration;
                Log.d("snubee", "快速滑动后开始时间" + clipStartTime + "时间长度=" + (clipEndTime - clipStartTime) + " 开关滑动的时间和距离" + timelineController.getSlideTime() + "，" + timelineController.getSlideDistance());
                // Restarts from the new clipStartTime so that the preview follows the scrolled
                // selection.
                startPlayback();
            }
        });
    }

    private void computeDurations() {
        // For a 30 s video this gives 15000; for an 8 s video, 8000.
        maxDuration = videoDuration > maxClipDuration ? maxClipDuration : videoDuration;
        selectedDuration = maxDuration;
        // On a 1080 px wide screen the track is 864 px.
        timelineWidth = screenWidth * 8 / 10;
    }

    private void layoutThumbnailList() {
        FrameLayout.LayoutParams seekBarParams = (FrameLayout.LayoutParams) thumbnailList.getLayoutParams();
        // The thumbnail list and the seek bar get the same height, one eighth of the screen width
        // (135 px on a 1080 px screen), so the bar lines up over the thumbnails.
        seekBarParams.height = screenWidth / 8;
        thumbnailList.setLayoutParams(seekBarParams);
        FrameLayout.LayoutParams seekdragParams = new FrameLayout.LayoutParams(-1, screenWidth / 8);
        seekBar.setLayoutParams(seekdragParams);
    }

    public void initVideoSurface() {
        videoSurfaceLayout = (VideoTrimFrameLayout) findViewById(R.id.aliyun_video_surfaceLayout);
        videoSurfaceLayout.setOnSizeChangedListener(this);
        videoSurfaceLayout.setOnScrollCallBack(this);
        // The container is sized before the TextureView listener is attached, so the first size
        // callback already sees the final container size.
        applySurfaceLayoutSize();
        textureView = (TextureView) findViewById(R.id.aliyun_video_textureview);
        textureView.setSurfaceTextureListener(this);
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    private void applySurfaceLayoutSize() {
        // 设置 视频显示宽高
        RelativeLayout.LayoutParams textureViewParams = (RelativeLayout.LayoutParams) videoSurfaceLayout.getLayoutParams();
        // Container sized from aspectMode: 3:4, square or 9:16 against the screen width, e.g. 1080
        // x 1920 for mode 2 on a 1080 px screen.
        switch (aspectMode) {
            case 0:
                textureViewParams.width = screenWidth;
                textureViewParams.height = screenWidth * 4 / 3;
                break;
            case 1:
                textureViewParams.width = screenWidth;
                textureViewParams.height = screenWidth;
                break;
            case 2:
                textureViewParams.width = screenWidth;
                textureViewParams.height = screenWidth * 16 / 9;
                break;
        }
        // Wide, unrotated videos replace that with the video's own ratio: a 1920 x 1080 video at
        // rotation 0 has ratio 1.78 > 1.5, so the height becomes 1080 * 1080 / 1920 = 607.
        if (heightMetadata != null && !heightMetadata.isEmpty()) {
            float videoRatio = (float) videoWidthPx / (float) videoHeightPx;
            if (videoRatio > 1.5f && (videoRotation == 0 || videoRotation == 180)) {
                textureViewParams.width = screenWidth;
                textureViewParams.height = screenWidth * videoHeightPx / videoWidthPx;
            }
        }
        videoSurfaceLayout.setLayoutParams(textureViewParams);
    }

    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
        // The player is built only once; onSurfaceTextureDestroyed clears it so a later surface
        // can build a new one.
        if (mediaPlayer == null) {
            surface = new Surface(surfaceTexture);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(surface);
            try {
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer player) {
                        // First preparation starts the selected range; after a return from the
                        // background, the else branch restores the old position instead.
                        if (!pausedInBackground) {
                            if (videoDuration > maxClipDuration) {
                                int seconds = Math.round((float) (clipEndTime - clipStartTime) / 1000);
                                durationText.setText(seconds + "s");
                            }
                            startPlayback();
                            playState = 1000;
                        } else {
                            pausedInBackground = false;
                            // Starts, seeks to the saved position, then message 1001 pauses 100 ms
                            // later, so the saved frame is drawn and playback is left paused.
                            mediaPlayer.start();
                            mediaPlayer.seekTo(currentPosition);
                            handler.sendEmptyMessageDelayed(1001, 100);
                        }
                    }
                });
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On a data source or prepare failure, player and surface are released and
                // cleared, and the size listener is never set.
                e.printStackTrace();
                ToastUtil.showToast(this, R.string.aliyun_video_crop_error);
                mediaPlayer.release();
                mediaPlayer = null;
                surface.release();
                surface = null;
                return;
            }
            mediaPlayer.setOnVideoSizeChangedListener(this);
        }
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            // Stops and releases the player here, while the surface is going away, and clears both
            // references so the next available surface builds a new player.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            this.surface = null;
        }
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Called when a thumb drag begins; playback pauses so the seeks made during the drag show
     * single frames.
     */
    @Override
    public void k_() {
        // 开始滑动手柄，暂停播放视频
        pausePlayback();
    }

    @Override
    public void b() {
        // 滑动结束
        seekPending = true;
        if (playState == 1000) {
            startPlayback();
        }
    }

    @Override
    public void a(float leftThumbX, float rightThumbX, int whitchSide) {
        Log.e("snubee", "onPositionChanged leftThumbX = " + leftThumbX + "rightThumbX = " + rightThumbX + "  whitchSide= " + whitchSide);
        long seekTime = 0;
        // whitchSide 0 is the left thumb and 1 the right one; any other value leaves seekTime at
        // 0.
        if (whitchSide == 0) {
            seekTime = (long) (maxDuration * leftThumbX / timelineWidth);
            long diff = seekTime - lastLeftThumbTime;
            Log.d("snubee", "duration=" + (clipEndTime - clipStartTime) + "diff=" + diff);
            clipStartTime += diff;
            Log.d("snubee", "duration=" + (clipEndTime - clipStartTime) + "diff=" + diff + " 开始时间=" + clipStartTime);
            // The timeline is told about the left thumb so its scroll position and slide time stay
            // in step with the new start.
            timelineController.updateLeftThumb(leftThumbX);
            lastLeftThumbTime = seekTime;
        } else if (whitchSide == 1) {
            seekTime = (long) (maxDuration * rightThumbX / timelineWidth);
            long diff = seekTime - lastRightThumbTime;
            Log.d("snubee", "duration=" + (clipEndTime - clipStartTime) + "diff=" + diff);
            clipEndTime += diff;
            lastRightThumbTime = seekTime;
        }
        // Recomputing the selection here keeps the length that a later timeline scroll preserves.
        selectedDuration = clipEndTime - clipStartTime;
        int seconds = Math.round((float) selectedDuration / 1000);
        durationText.setText(seconds + "s");
        if (mediaPlayer != null) {
            // Seeks to the thumb's own mapped time so that the preview shows the frame at the edge
            // being dragged.
            mediaPlayer.seekTo((int) seekTime);
        }
    }

    private void resetPreviewOffset() {
        previewOffsetX = 0;
        previewOffsetY = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.trackPage(this);
    }

    @Override
    protected void onPause() {
        AnalyticsAgent.trackPage(this);
        // Only a running player is paused and marked 1001; pausedInBackground is set in all cases
        // so onPrepared knows to restore rather than restart.
        if (playState == 1000) {
            pausePlayback();
            playState = 1001;
        }
        pausedInBackground = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cropper is disposed and cleared on destroy; onBackPressed and startCrop call it
        // without a null check.
        if (null != cropper) {
            cropper.dispose();
            cropper = null;
        }
        releaseReceiver();
    }

    /**
     * Fill fit: landscape videos always fill the preview width, for example 1920 x 1080 in a 1080
     * px wide preview becomes 1080 x 607; portrait videos at least as tall as the target ratio
     * fill the height, while wider ones fill the width.
     */
    private void fitPreviewFill(int width, int height) {
        FrameLayout.LayoutParams textureViewParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        // The ratio is taken as long side over short side, so it is at least 1 whatever the
        // orientation, and it compares directly with the 4/3 or 16/9 targets; square mode keeps
        // target 1.
        int min = Math.min(width, height);
        int max = Math.max(width, height);
        float videoRatio = (float) max / (float) min;
        float videoTargetRatio = 1;
        switch (aspectMode) {
            case 0: // 3:4
                videoTargetRatio = 4f / 3f;
                break;
            case 2: // 9:16
                videoTargetRatio = 16f / 9f;
                break;
        }
        if (width > height) {
            textureViewParams.width = previewWidth;
            textureViewParams.height = previewWidth * height / width;
        } else {
            // Example: 720 x 1280 has ratio 1.78, which reaches the 16/9 target, so the height is
            // previewHeight and the width is previewHeight * 720 / 1280.
            if (videoRatio >= videoTargetRatio) {
                textureViewParams.height = previewHeight;
                textureViewParams.width = previewHeight * width / height;
            } else {
                textureViewParams.width = previewWidth;
                textureViewParams.height = previewWidth * height / width;
            }
        }
        // Margins and drag offsets are cleared so the refitted preview starts centered.
        textureViewParams.setMargins(0, 0, 0, 0);
        textureView.setLayoutParams(textureViewParams);
        displayMode = fillDisplayMode;
        resetPreviewOffset();
    }

    /**
     * Scale fit: landscape videos fill the preview height, and portrait videos fill whichever side
     * keeps the whole video inside the target shape.
     */
    private void fitPreviewScale(int width, int height) {
        FrameLayout.LayoutParams textureViewParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        int min = Math.min(width, height);
        int max = Math.max(width, height);
        float videoRatio = (float) max / (float) min;
        float videoTargetRatio = 1;
        switch (aspectMode) {
            case 0: // 3:4
                videoTargetRatio = 4f / 3f;
                break;
            case 2: // 9:16
                videoTargetRatio = 16f / 9f;
                break;
        }
        // 横屏进
        if (width > height) {
            textureViewParams.height = previewHeight;
            textureViewParams.width = previewHeight * width / height;
        } else { // 竖屏
            if (videoRatio > videoTargetRatio) {
                textureViewParams.width = previewWidth;
                textureViewParams.height = previewWidth * height / width;
            } else if (videoRatio == videoTargetRatio) {
                textureViewParams.height = previewHeight;
                textureViewParams.width = previewWidth;
            } else {
                // Portrait videos narrower than the target: above 1.5 they fill the width,
                // otherwise the height, e.g. 720 x 960 (ratio 1.33) becomes previewHeight tall and
                // previewHeight * 720 / 960 wide.
                if (videoRatio > 1.5) {
                    textureViewParams.width = previewWidth;
                    textureViewParams.height = previewWidth * height / width;
                } else {
                    textureViewParams.height = previewHeight;
                    textureViewParams.width = previewHeight * width / height;
                }
            }
        }
        textureViewParams.setMargins(0, 0, 0, 0);
        textureView.setLayoutParams(textureViewParams);
        displayMode = scaleDisplayMode;
        resetPreviewOffset();
    }

    /**
     * Always plays from clipStartTime, never from the paused position; the progress loop calls
     * this again to loop the range.
     */
    private void startPlayback() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.seekTo((int) clipStartTime);
        mediaPlayer.start();
        // Resets the clock pair so the estimate in handleMessage starts at clipStartTime.
        playbackBaseTime = clipStartTime;
        playbackWallClock = System.currentTimeMillis();
        // Starts the 50 ms progress loop in handleMessage.
        handler.sendEmptyMessage(1000);
    }

    private void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
        // Removing the pending progress message stops the loop until playback starts again.
        handler.removeMessages(1000);
        seekBar.a(false);
        seekBar.invalidate();
    }

    private void resumePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        // After a thumb drag the range may have changed, so playback restarts from clipStartTime;
        // otherwise it continues and the clock base is read from the player.
        if (seekPending) {
            startPlayback();
            seekPending = false;
        } else {
            mediaPlayer.start();
            playbackBaseTime = mediaPlayer.getCurrentPosition();
            playbackWallClock = System.currentTimeMillis();
            handler.sendEmptyMessage(1000);
        }
    }

    @Override
    public void onBackPressed() {
        // During a crop, back cancels it; onCancelComplete then deletes the partial output and
        // finishes the activity.
        if (cropping) {
            cropper.cancel();
        } else {
            super.onBackPressed();
        }
    }

    private void setScreenSize(int screenWidth, int screenHeight) {
    }

    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // 返回的大小是原始视频的宽高
        previewWidth = videoSurfaceLayout.getWidth();
        previewHeight = videoSurfaceLayout.getHeight();
        videoWidth = width;
        videoHeight = height;
        // For videos no longer than the clip limit the whole video is selected; if no cropper
        // exists, the end is left open at Integer.MAX_VALUE.
        if (maxClipDuration >= videoDuration) {
            clipStartTime = 0;
            if (null != cropper) {
                try {
                    clipEndTime = (long)(cropper.getVideoDuration(videoPath) *1.0f/1000);
                } catch (Exception e) {
                    ToastUtil.showToast(this, R.string.aliyun_video_crop_error);
                }
            } else {
                clipEndTime = Integer.MAX_VALUE;
            }
        }
        // displayMode decides the fit; both fit methods set it again and reset the drag offsets.
        if (displayMode == scaleDisplayMode) {
            fitPreviewScale(width, height);
        } else if (displayMode == fillDisplayMode) {
            fitPreviewFill(width, height);
        }
    }

    @Override
    public void a(float translationX, float translationY) {
        FrameLayout.LayoutParams textureViewParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        int surfaceWidth = textureViewParams.width;
        int surfaceHeight = textureViewParams.height;
        if (surfaceWidth > previewWidth || surfaceHeight > previewHeight) {
            int hDiff = surfaceWidth - previewWidth;
            int vDiff = surfaceHeight - previewHeight;
            // x偏移的范围只能在 -hDiff/2到hDiff/2之间
            if (hDiff > 0) {
                // The offset stays within half the overflow on each side: a 1200 px wide surface
                // in a 1080 px preview allows -60 to 60.
                int hDiffHalf = hDiff / 2;
                previewOffsetX += translationX;
                if (previewOffsetX > hDiffHalf) {
                    previewOffsetX = hDiffHalf;
                }
                if (previewOffsetX < -hDiffHalf) {
                    previewOffsetX = -hDiffHalf;
                }
            }
            // y偏移的范围在-vDiff/2到vDiff到2之间
            if (vDiff > 0) {
                int vDiffHalf = vDiff / 2;
                previewOffsetY += translationY;
                if (previewOffsetY > vDiffHalf) {
                    previewOffsetY = vDiffHalf;
                }
                if (previewOffsetY < -vDiffHalf) {
                    previewOffsetY = -vDiffHalf;
                }
            }
            // Offsets are applied as right and bottom margins; startCrop adds the same offsets
            // when placing the crop rectangle.
            textureViewParams.setMargins(0, 0, previewOffsetX, previewOffsetY);
        }
        textureView.setLayoutParams(textureViewParams);
    }

    @Override
    public void c() {
        // A tap cycles the play states: first tap starts the clip, later taps toggle between
        // pausing and resuming.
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

    @Override
    public void a(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

    }

    public void onClick(View v) {
        if (v == confirmButton) {
            // Action 0 crops the selection and goes on to the editor; action 1 skips cropping and
            // returns the source path, length and start of the selection to the caller.
            switch (launchAction) {
                case 0:
                    if (videoDuration <= clipEndTime - clipStartTime && clipStartTime == 0) {
                        startCrop();
                    } else {
                        startCrop();
                    }
                    break;
                case 1:
                    Intent intent = getIntent();
                    intent.putExtra("crop_path", videoPath);
                    intent.putExtra("duration", clipEndTime - clipStartTime);
                    intent.putExtra("start_time", (clipStartTime));
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        } else if (v == backButton) {
            onBackPressed();
        }
    }

    /**
     * Builds the editor project from the cropped file: sets encoding parameters, orients the
     * output size from the file's own dimensions, adds the file as one clip from 0 to its
     * duration, and passes the generated configuration to launchEditor.
     */
    private void generateEditProject() {
        importer = AliyunImportCreator.getImportInstance(this);
        // 创建参数
        videoParam = new AliyunVideoParam.Builder()
                .frameRate(frameRate)
                .gop(gopSize)
                .videoQuality(VideoQuality.HD)// 配置视频质量
                .scaleMode(VideoDisplayMode.FILL)
                .outputWidth(outputWidth)
                .outputHeight(outputHeight).build();
        VshowApplication.getInstance();
        // Devices at or above a score of 1.5 use the software encoder with CRF 20; the rest use
        // the hardware encoder.
        if (VshowApplication.getDeviceScore() >= 1.5) {
            videoParam.setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG);
            videoParam.setCrf(20);
        } else {
            videoParam.setVideoCodec(VideoCodecs.H264_HARDWARE);
        }

        // 合成路径
        String outputPath = cropOutputPath;
        long duration = clipEndTime - clipStartTime;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            Logger.log("video path " + outputPath);
            // Errors are only logged; the metadata reads below then fall back to defaults.
            metadataRetriever.setDataSource(outputPath);
        } catch (Exception e) {
            Logger.logError(e);
        }
        String widthString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String heightString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // Missing width or height counts as 1, so the ratio becomes 1 and the output stays
        // portrait.
        int width = TextUtils.isEmpty(widthString) ? 1 : Integer.parseInt(widthString);
        int height = TextUtils.isEmpty(heightString) ? 1 : Integer.parseInt(heightString);
        float ratio = (float) width / height;
        // Landscape files (ratio above 1.5, e.g. 1920 / 1080 = 1.78) swap the output to 960 x 540.
        if (ratio > 1.5) {
            videoParam.setOutputWidth(outputHeight);
            videoParam.setOutputHeight(outputWidth);
        } else {
            videoParam.setOutputWidth(outputWidth);
            videoParam.setOutputHeight(outputHeight);
        }
        importer.setVideoParam(videoParam);
        AliyunVideoClip clip = null;
        // Rounds the selection down to whole seconds, e.g. 14600 becomes 14000; the file's real
        // duration replaces it when it can be read.
        duration = duration / 1000 * 1000;
        try {
            metadataRetriever.setDataSource(outputPath);
            duration = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Logger.logError(e);
        }
        metadataRetriever.release();
        clip = new AliyunVideoClip.Builder()
                .source(outputPath)
                .startTime(0)
                .endTime(duration)
                .displayMode(AliyunDisplayMode.DEFAULT)
                .build();
        importer.addMediaClip(clip);
        String projectJson = importer.generateProjectConfigure();
        launchEditor(outputPath, projectJson);
    }

    private void launchEditor(String outputPath, String projectJson) {
        Intent editIntent = new Intent(this, EditorActivity.class);
        if (null != uploadVideoInfo) {
            if (!TextUtils.isEmpty(uploadVideoInfo.icon_group_id)) {
                uploadVideoInfo.choose_flag = GalasCache.getInstance().getChooseFlag(uploadVideoInfo.icon_group_id);
            }
            // Takes the file name without its directory or extension: a path ending in
            // crop_123.vcache gives crop_123.
            uploadVideoInfo.mOriginalVideoName = outputPath.substring(outputPath.lastIndexOf("/") + 1, outputPath.lastIndexOf("."));
            editIntent.putExtra("upload_video_param", uploadVideoInfo);
        }
        editIntent.putExtra("video_param", videoParam);
        editIntent.putExtra("project_cache_path", outputPath);
        editIntent.putExtra("project_json_path", projectJson);
        editIntent.putExtra("come_from", "media_crop");
        startActivity(editIntent);
    }

    /**
     * Maps the visible part of the preview back to source pixels, picks the output size from
     * resolutionLevel and aspectMode, fills a CropParam and starts the SDK crop; the result is
     * delivered through the crop callbacks.
     */
    private void startCrop() {
        // A zero preview size means onVideoSizeChanged has not run yet, so no crop rectangle can
        // be computed.
        if (previewWidth == 0 || previewHeight == 0) {
            ToastUtil.showToast(VideoCropActivity.this, R.string.aliyun_video_crop_error);
            cropping = false;
            return;
        }

        if (cropping) {
            return;
        }
        FrameLayout.LayoutParams textureViewParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        // Each crop writes a new time-stamped cache file; deleteCropOutput removes it after a
        // cancel.
        cropOutputPath = FileUtils3.getCacheDirPath(VideoCropActivity.this) + "crop_" + System.currentTimeMillis() + ".vcache";
        Rect newRect = null;
        int x = 0;
        int y = 0;
        int cropWidth = 0;
        int cropHeight = 0;
        int outputWidth = 0;
        int outputHeight = 0;
        // Height over width, compared with the 4/3 or 16/9 target to find which axis overflows the
        // frame and gets cropped.
        float videoRatio = (float) videoHeight / (float) videoWidth;
        float videoTargetRatio = 1;
        switch (aspectMode) {
            case 0: // 3:4
                videoTargetRatio = 4f / 3f;
                break;
            case 2: // 9:16
                videoTargetRatio = 16f / 9f;
                break;
        }
        int offsetX = previewOffsetX;
        int offsetY = previewOffsetY;
        // Example: 720 x 1280 has 1280 / 720 = 1.78, which reaches 16/9, so this branch keeps the
        // full width and crops vertically.
        if (videoRatio >= videoTargetRatio) { // 填充时，纵向被裁剪
            // Top of the visible band in preview pixels, half the overflow plus the drag offset,
            // then scaled to source pixels by videoWidth / previewWidth.
            int srcVideoX = (textureViewParams.height - previewHeight) / 2 + offsetY;
            y = srcVideoX * videoWidth / previewWidth;
            // 让y裁剪坐标和原始坐标保持为4的倍数
            while (y % 4 != 0) {
                y++;
            }
            switch (resolutionLevel) {
                case 0:
                    outputWidth = 360;
                    break;
                case 1:
                    outputWidth = 480;
                    break;
                case 2:
                    outputWidth = 540;
                    break;
                case 3:
                    outputWidth = 720;
                    break;
            }
            // Full source width, with the height following the aspect mode; in mode 2 a 720 px
            // width gives 1280 and an output of 540 x 960.
            cropWidth = videoWidth;
            switch (aspectMode) {
                case 0:
                    cropHeight = videoWidth * 4 / 3;
                    outputHeight = outputWidth * 4 / 3;
                    break;
                case 1:
                    cropHeight = videoWidth;
                    outputHeight = outputWidth;
                    break;
                case 2:
                    cropHeight = videoWidth * 16 / 9;
                    outputHeight = outputWidth * 16 / 9;
                    break;
            }
        } else { // 填充时,横向被裁剪
            int srcVideoX = (textureViewParams.width - previewWidth) / 2 + offsetX;
            x = srcVideoX * videoHeight / previewHeight;
            // 横向裁剪比例要保持跟原始视频的四的倍数对齐
            while (x % 4 != 0) {
                x++;
            }
            // Negative x is clamped to the left edge after rounding.
            if (x < 0) {
                x = 0;
            }
            switch (resolutionLevel) {
                case 0:
                    outputWidth = 360;
                    break;
                case 1:
                    outputWidth = 480;
                    break;
                case 2:
                    outputWidth = 540;
                    break;
                case 3:
                    outputWidth = 720;
                    break;
            }

            cropHeight = videoHeight;
            switch (aspectMode) {
                case 0:
                    cropWidth = videoHeight * 3 / 4;
                    outputHeight = outputWidth * 4 / 3;
                    break;
                case 1:
                    cropWidth = videoHeight;
                    outputHeight = outputWidth;
                    break;
                case 2:
                    // Wide unrotated sources keep a landscape crop in mode 2: 1080 px tall gives a
                    // 1920 px wide rect and a 960 x 540 output; otherwise the crop is a 9:16 slice
                    // of width videoHeight * 9 / 16.
                    if ((float) videoWidthPx / (float) videoHeightPx > 1.5
                            && (videoRotation == 0 || videoRotation == 180)) {
                        cropWidth = videoHeight * 16 / 9;
                        outputHeight = outputWidth;
                        outputWidth = outputWidth * 16 / 9;
                    } else {
                        cropWidth = videoHeight * 9 / 16;
                        outputHeight = outputWidth * 16 / 9;
                    }
                    break;
            }
        }
        CropParam cropParam = new CropParam();
        cropParam.setOutputPath(cropOutputPath);
        cropParam.setInputPath(videoPath);
        cropParam.setOutputWidth(outputWidth);
        cropParam.setOutputHeight(outputHeight);
        NativeParser nativeParser = new NativeParser();
        nativeParser.init(videoPath);
        int rotation = 0;
        try {
            // Rotation comes from the native parser; if it cannot be parsed it stays 0 and the
            // rect is not swapped.
            rotation = Integer.parseInt(nativeParser.getValue(14));
            Log.e("snubee", "rotation" + rotation);
        } catch (Exception e) {
            Log.e("snubee", "parse rotation failed");
        }
        nativeParser.release();
        nativeParser.dispose();
        AliyunMediaExtractor extractor = new AliyunMediaExtractor();
        extractor.setDataSource(videoPath);
        // 如果原始视频和裁剪的旋转角度相反，那么需要额外交换一下X和Y的裁剪坐标轴
        if ((rotation == 90 || rotation == 270) && extractor.getVideoRotation() != 90 && extractor.getVideoRotation() != 270) {
            newRect = new Rect(y, x, y + cropWidth, x + cropHeight);
        } else {
            newRect = new Rect(x, y, x + cropWidth, y + cropHeight);
        }
        extractor.release();
        cropParam.setCropRect(newRect);
        // The SDK takes times 1000 times finer than the milliseconds kept here.
        cropParam.setStartTime(clipStartTime * 1000);
        cropParam.setEndTime(clipEndTime * 1000);
        cropParam.setScaleMode(displayMode);
        cropParam.setFrameRate(frameRate);
        cropParam.setGop(gopSize);
        cropParam.setVideoBitrate(videoBitrate);
        cropParam.setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG);
        cropParam.setCrf(0);
        cropParam.setQuality(videoQuality);
        // Opaque black, in ARGB.
        cropParam.setFillColor(0xFF000000);
        cropProgressContainer.setVisibility(View.VISIBLE);
        cropParam.setUseGPU(useGpu);
        cropper.setCropParam(cropParam);
        // A negative result means the crop did not start: the progress ring is hidden and cropping
        // stays false.
        int result = cropper.startCrop();
        if (result < 0) {
            cropProgressContainer.setVisibility(View.GONE);
            // This result code shows a dialog offering to open the app's store page; every other
            // failure shows a toast with the code.
            if (result == -600002) {
                new AlertDialog.Builder(this).a(R.string.lisence_expire_notify)
                        .a(getString(R.string.update), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VersionManager.getInstance().openMarket("market://details?id=com.talriza.chat");
                            }
                        })
                        .b(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).c();

            } else {
                ToastUtil.showToast(VideoCropActivity.this, getString(R.string.aliyun_video_crop_error) + "errorCode:" + result);
            }
            return;
        }
        // Set only after a successful start; thumb slicing stays blocked until a callback releases
        // it.
        cropping = true;
        seekBar.setSliceBlocked(true);
    }

    /**
     * Deletes the cache file on a pool thread, away from the UI thread.
     */
    private void deleteCropOutput() {
        (new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                FileUtils.deleteFile(cropOutputPath);
                return null;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Progress updates are posted to the UI thread before touching the progress view.
     */
    public void onProgress(final int progress) {
        runOnUiThread(new Runnable() {
            public void run() {
                cropProgressBar.setProgress(progress);
            }
        });
    }

    /**
     * Hides the progress, unblocks the seek bar, shows a message for the two known codes and marks
     * the result as cancelled; other codes are silent.
     */
    public void onError(final int errorCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                cropProgressContainer.setVisibility(View.GONE);
                seekBar.setSliceBlocked(false);
                switch (errorCode) {
                    case -100003:
                        ToastUtil.showToast(VideoCropActivity.this, R.string.aliyun_not_supported_audio);
                        break;
                    case -100002:
                        ToastUtil.showToast(VideoCropActivity.this, R.string.aliyun_video_crop_error);
                        break;
                    default:
                        break;
                }
                VideoCropActivity.this.setResult(RESULT_CANCELED, getIntent());
            }
        });
        // The flag is cleared on the callback's own thread, not inside the posted runnable.
        cropping = false;
    }

    /**
     * On success the edit project is built from cropOutputPath and this activity is finished
     * through ActivityStack.
     */
    public void onComplete(long duration) {
        runOnUiThread(new Runnable() {
            public void run() {
                cropProgressBar.setVisibility(View.GONE);
                cropProgressContainer.setVisibility(View.GONE);
                seekBar.setSliceBlocked(false);
                generateEditProject();
                ActivityStack.getInstance().finishActivity(VideoCropActivity.class);
            }
        });
        cropping = false;
    }

    /**
     * Cancel hides the progress, deletes the partial file, sets a cancelled result and finishes
     * the activity.
     */
    public void onCancelComplete() {
        runOnUiThread(new Runnable() {
            public void run() {
                cropProgressContainer.setVisibility(View.GONE);
                seekBar.setSliceBlocked(false);
            }
        });
        deleteCropOutput();
        setResult(RESULT_CANCELED);
        finish();
        cropping = false;
    }

    /**
     * Progress loop for message 1000 and delayed pause for message 1001; every other message is
     * ignored.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000: // 更新进度
                if (mediaPlayer != null) {
                    // The position is estimated from wall-clock time since the last start or
                    // resume, not read back from the player.
                    currentPosition = (int) (playbackBaseTime + System.currentTimeMillis() - playbackWallClock);
                    // Before the end of the range the bar shows the frame position and the loop
                    // reposts; at or past clipEndTime playback restarts at clipStartTime, looping
                    // the range.
                    if (currentPosition < clipEndTime) {
                        seekBar.a(true);
                        // Progress is scaled so the full selection spans 80% of the bar: with
                        // maxDuration 15000 the divisor is 18750, so 7500 ms into the clip gives
                        // 0.4.
                        float progress = (float) (currentPosition - clipStartTime) / (float) (maxDuration * 100 / 80);
                        seekBar.setFrameProgress(progress);
                        // Reposts every 50 ms; pausePlayback removes the pending message to stop
                        // the loop.
                        handler.sendEmptyMessageDelayed(1000, 50);
                    } else {
                        startPlayback();
                    }
                }
                break;
            // Sent 100 ms after restoring the saved position in onPrepared, so the restored frame
            // is shown and then paused.
            case 1001:
                pausePlayback();
                playState = 1001;
                break;
            default:
                break;
        }
        // Returning false reports the message as not handled.
        return false;
    }
}
