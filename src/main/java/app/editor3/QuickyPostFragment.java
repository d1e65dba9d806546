/*
 * Shows a looping preview of recorded clips with an optional trimmed music track. A bottom panel
 * slides in on resume, and its Post and Edit buttons open the publish or editor screen. Both
 * ExoPlayer instances are built, given a surface, paused, resumed and released only by tasks
 * posted to a private HandlerThread made in onCreate; once releasePlayers stops that thread, later
 * posts are dropped. Panel visibility is mirrored into the shared ClipViewModel music flag, and a
 * false flag set elsewhere slides the panel out, which then pops this fragment off the back stack.
 */
package app.editor3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.base.page.BaseFragmentWithActivity;
import app.base2.ViewModelFactory;
import app.clip2.ClipViewModel;
import app.ratio.VideoSizes;
import app.storage2.EffectReportUtil;
import app.util2.AndroidUtils;
import app.util2.ClickGuard;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.camera.recorder.activity.publish.PublishActivity;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import executor.AppExecutors;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import testing.MonkeyDetector;

public class QuickyPostFragment extends BaseFragmentWithActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Also used as the name of the player HandlerThread.
     */
    private final String logTag = getClass().getSimpleName();
    private TextView postButton, editButton;
    private ImageView backButton;
    private SurfaceView surfaceView;
    private LinearLayout bottomPanel;
    private FrameLayout previewContainer;
    /**
     * Slide distance for both panel animations, set in bindViews from the panel height chosen
     * there; it stays 0 when no layout array was passed.
     */
    private int panelHeight;
    private ClipViewModel viewModel;
    /**
     * Guards showPanel and hidePanel so each animation runs once per state change;
     * onPanelStateChanged also overwrites it from the shared music flag.
     */
    private boolean panelVisible;
    /**
     * Handler on the background player thread; it is null before onCreate and after
     * stopPlayerThread, and in those cases postToPlayer does nothing.
     */
    private Handler playerHandler;
    private SimpleExoPlayer mainPlayer;
    private SimpleExoPlayer musicPlayer;
    private ArrayList<MediaInfo> mediaList;
    /**
     * Kept so releasePlayers can detach this listener before releasing the main player.
     */
    private LoopCounter loopListener;
    private AfUploadVideoInfo uploadInfo;
    /**
     * Source type captured when uploadInfo is first loaded; Post writes it back because Edit
     * clears the field on the cached object.
     */
    private String postSourceType;
    private EditHelper publishArgsBuilder;
    /**
     * Milliseconds, shared by the slide and fade animations.
     */
    private int animDuration = 250;

    private void showPanel() {
        if (panelVisible) return;
        // Set before the flag is published, so the observer call for true only reassigns
        // panelVisible and never hides.
        panelVisible = true;

        viewModel.setMusicFlag(true);

        // Starts one panel height below the resting place and slides up; fillAfter keeps the final
        // position after the animation ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, panelHeight, 0);
        animation.setDuration(animDuration);
        animation.setFillAfter(true);
        bottomPanel.startAnimation(animation);
        backButton.animate().setDuration(animDuration).alpha(1.0f).start();
    }

    /**
     * Rounds to the nearest multiple, with halves going up. Value 7 with multiple 2 gives
     * remainder 1, which is at least 1, so the result is 8. Value 9 with multiple 4 gives
     * remainder 1, under 2, so the result is 8.
     */
    private int roundToMultiple(int value, int multiple) {
        int remainder = value % multiple;

        if (remainder == 0) {

            return value;
        }

        if (remainder >= (multiple / 2)) {

            return value + (multiple - remainder);
        }

        return value - remainder;
    }

    private void cancelTextAnimations() {
        if (postButton != null) postButton.animate().cancel();
        if (editButton != null) editButton.animate().cancel();
        if (backButton != null) backButton.animate().cancel();
    }

    /**
     * Reads the upload info from the bundle only until it is found; while the bundle holds none,
     * each call looks again and postSourceType stays unset.
     */
    private AfUploadVideoInfo loadUploadInfo(Bundle bundle) {
        if (uploadInfo == null) {
            uploadInfo = (AfUploadVideoInfo) bundle.getSerializable("upload_video_param");
            if (uploadInfo != null) {
                postSourceType = uploadInfo.postSourceType;
            }
        }
        return uploadInfo;
    }

    private long totalMediaDurationSec() {
        // Sums the clip durations and divides by 1000 with truncation, e.g. 1500 and 2700 sum to
        // 4200, giving 4; a null or empty list gives 0.
        long total = 0L;
        if (mediaList != null && !mediaList.isEmpty()) {
            for (MediaInfo item : mediaList) {
                total += item.getDuration();
            }
            total = total / 1000L;
        }
        return total;
    }

    public static QuickyPostFragment newInstance(@NonNull int[] layoutInfo, @NonNull Bundle bundle) {
        // Writes layoutInfo into the caller's bundle under layoutParams for bindViews; that same
        // bundle becomes the arguments, so every other key read later must already be in it.
        QuickyPostFragment fragment = new QuickyPostFragment();
        bundle.putIntArray("layoutParams", layoutInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Snaps a video size to a known aspect ratio when it matches a preset size or lies close to the ratio.
    private float aspectRatioFor(int width, int height) {
        // The first preset whose exact size matches, or whose ratio lies within 0.019, wins. For
        // example, 500x900 gives 0.5556, which is 0.0069 from 0.5625, so it snaps to 0.5625. Sizes
        // near no preset keep their raw ratio. bindViews compares the returned literals with ==,
        // which is why they are returned exactly.
        float ratio = width * 1.0f / (height * 1.0f);
        if ((width == VideoSizes.size544x960[0] && height == VideoSizes.size544x960[1])
                || Math.abs(ratio - 0.5625f) <= 0.019f) {

            return 0.5625f;
        } else if ((width == VideoSizes.size512x640[0] && height == VideoSizes.size512x640[1])
                || Math.abs(ratio - 0.8f) <= 0.019f) {

            return 0.8f;
        } else if ((width == VideoSizes.size960x544[0] && height == VideoSizes.size960x544[1])
                || Math.abs(ratio - 1.7777778f) <= 0.019f) {

            return 1.7777778f;
        } else if ((width == VideoSizes.size640x512[0] && height == VideoSizes.size640x512[1])
                || Math.abs(ratio - 1.25f) <= 0.019f) {

            return 1.25f;
        } else if ((width == VideoSizes.size544x544[0] && height == VideoSizes.size544x544[1])
                || Math.abs(ratio - 1.0f) <= 0.019f) {

            return 1.0f;
        }
        return ratio;
    }

    private void attachSurfaceView() {
        // Removing all children first leaves the container holding only this SurfaceView when
        // onResume reattaches it.
        clearPreview();
        if (previewContainer != null) {
            if (surfaceView == null) {
                // Created once and reused across pause and resume; its callback is this fragment,
                // whose surfaceCreated hands the surface to the main player.
                surfaceView = new SurfaceView(getContext());
            }
            if (surfaceView != null) {
                surfaceView.getHolder().addCallback(this);
                // Places this surface above other SurfaceViews of the window but still behind the
                // window's own views, so the panel and buttons draw over the video.
                surfaceView.setZOrderMediaOverlay(true);
                previewContainer.addView(surfaceView);
            }
        }
    }

    private void bindViews(View contentView) {
        previewContainer = contentView.findViewById(R.id.surfaceView_container);
        postButton = contentView.findViewById(R.id.btnPost);
        editButton = contentView.findViewById(R.id.btnEdit);

        // Must follow the container lookup; the layout code below casts the SurfaceView's params,
        // which exist only after addView.
        attachSurfaceView();
        bottomPanel = contentView.findViewById(R.id.llPostEditPanel);
        backButton = contentView.findViewById(com.talriza.chat.net.R.id.iv_back);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backButton.getLayoutParams();
        // Moves the back button below the status bar.
        params.topMargin += AndroidUtils.getStatusBarHeight(getContext());
        backButton.setLayoutParams(params);
        backButton.setRotationY(getActivity().getResources().getInteger(com.talriza.chat.net.R.integer.angle_rtl_180));

        backButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        // The root view also listens, so taps outside the buttons pass through the same click
        // guard; handleClick ignores ids it does not match.
        contentView.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Indexes as used here: 0 and 1 are the available width and height, 2 and 3 the top
            // and bottom margins, 4 and 5 the video width and height, and 6 the margin on each
            // side.
            int[] layoutData = bundle.getIntArray("layoutParams");
            if (layoutData != null) {
                FrameLayout.LayoutParams surfacePrams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                float ratio = aspectRatioFor(layoutData[4], layoutData[5]);
                // For 9:16 and 16:9 the height is fixed and the width is derived and made even,
                // e.g. 1600 times 0.5625 is 900. Other ratios keep the full width and derive the
                // height, e.g. 1080 divided by 0.8 is 1350.
                if (ratio == 0.5625f || ratio == 1.7777778f) {

                    surfacePrams.width = roundToMultiple((int) (layoutData[1] * ratio), 2);
                    surfacePrams.height = layoutData[1];
                } else {

                    surfacePrams.width = layoutData[0];
                    surfacePrams.height = (int) (layoutData[0] / ratio);
                }
                surfacePrams.topMargin = layoutData[2];
                surfacePrams.bottomMargin = layoutData[3];
                surfacePrams.leftMargin = layoutData[6];
                surfacePrams.rightMargin = layoutData[6];
                surfaceView.setLayoutParams(surfacePrams);

                FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) bottomPanel.getLayoutParams();
                // Without a bottom margin the panel is 73 dp tall, otherwise 48 dp; either value
                // also becomes the slide distance.
                if (layoutData[3] <= 0) {
                    panelParams.height = AndroidUtils.dpToPxInt(getContext(), (int) (73));
                } else {
                    panelParams.height = AndroidUtils.dpToPxInt(getContext(),
                            (int) (44 + 4));
                }
                panelHeight = panelParams.height;
            }
        }
        surfaceView.setVisibility(View.VISIBLE);
        // Stays invisible until showPanel fades it in on resume.
        backButton.setAlpha(0f);
    }

    private void onPanelHidden() {
        // Runs as the end action of hidePanel's fade. Clearing the flag re-enters
        // onPanelStateChanged with false, but panelVisible is already false, so nothing hides
        // twice. Any exception from popping the back stack is swallowed.
        viewModel.setMusicFlag(false);

        try {
            getParentFragmentManager().popBackStack();
        } catch (Exception e) {
        }
    }

    private void onPanelStateChanged(Boolean open) {
        // Null values are ignored. Only a change from visible to false hides the panel; hidePanel
        // clears panelVisible itself, so the assignment afterwards agrees with it.
        if (open != null) {
            if (panelVisible && !open) {
                hidePanel();
            }
            panelVisible = open;
        }
    }

    private void setupPlayers(Context context, Bundle bundle) {
        // Runs on the player thread. Each clip becomes a progressive source read from its file,
        // and the sources are concatenated in list order. The music player is prepared but not set
        // to play; the loop listener starts it once the main player is ready and playing.
        int mediaCount = mediaList.size();
        MediaSource[] sources
                = new MediaSource[mediaCount];
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context);
        for (int i = 0; i < mediaCount; i++) {
            Uri uri = Uri.fromFile(new File(mediaList.get(i).getFileName()));
            sources[i] = new ProgressiveMediaSource.Factory(factory)
                    .createMediaSource(MediaItem.fromUri(uri));
        }
        ConcatenatingMediaSource concatSource
                = new ConcatenatingMediaSource(sources);

        String musicPath = bundle.getString("mucenter_verticalsic_path");
        int startTime = bundle.getInt("music_start_time", 0);
        // Negative values are clamped to 0 before they form the music clip window, which runs from
        // start to start plus total milliseconds.
        if (startTime < 0) {

            startTime = 0;
        }
        int totalTime = bundle.getInt("music_total_time", 0);
        if (totalTime < 0) {

            totalTime = 0;
        }

        // Calls restartMusic every mediaCount discontinuities, so the music restarts in step with
        // each full pass of the video loop.
        loopListener = new LoopCounter(mediaCount) {
            @Override
            public void onLoopReached() {
                super.onLoopReached();

                if (musicPlayer != null) {
                    postToPlayer(this::restartMusic);
                }
            }

            private void restartMusic() {
                // Position 0 of a clipped item is its clip start, so this seek returns to
                // music_start_time.
                musicPlayer.seekTo(0);
                try {
                    musicPlayer.setPlayWhenReady(true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only ever resumes the music when the main player reports ready with
                // play-when-ready set; pausing is left to pausePlayers.
                if (musicPlayer != null) {
                    postToPlayer(() -> resumeMusicIfReady(playbackState, playWhenReady));
                }
            }

            private void resumeMusicIfReady(int playbackState, boolean playWhenReady) {

                if ((playbackState == Player.STATE_READY) && playWhenReady) {
                    try {
                        musicPlayer.setPlayWhenReady(true);
                    } catch (Exception e) {
                    }
                }
            }
        };

        mainPlayer = new SimpleExoPlayer.Builder(VshowApplication.getInstance()).build();
        mainPlayer.setPauseAtEndOfMediaItems(false);
        // Repeat mode 2 is ExoPlayer's repeat-all, looping the whole concatenated sequence.
        mainPlayer.setRepeatMode(2);
        mainPlayer.setMediaSource(concatSource);
        mainPlayer.setPlayWhenReady(true);
        // Added before prepare so the first state changes already reach the listener.
        mainPlayer.addListener(loopListener);
        mainPlayer.prepare();

        // With no music path, musicPlayer stays null, and the loop callbacks skip the music.
        if (!TextUtils.isEmpty(musicPath)) {
            Uri uri = Uri.fromFile(new File(musicPath));
            MediaItem musicItem = new MediaItem.Builder()
                    .setUri(uri)
                    .setClipStartPositionMs(startTime)
                    .setClipEndPositionMs(startTime + totalTime)
                    .build();

            musicPlayer = new SimpleExoPlayer.Builder(VshowApplication.getInstance()).build();
            musicPlayer.setPauseAtEndOfMediaItems(false);
            // Repeat mode 0 is off; the clip plays once per pass and the loop counter restarts it.
            musicPlayer.setRepeatMode(0);
            musicPlayer.setMediaItem(musicItem);
            musicPlayer.prepare();
        }
    }

    private void reportPostClick(AfUploadVideoInfo uploadInfo) {
        String tag = uploadInfo.tag;
        // Runs on the default executor, off the main thread; it sends the effect params built from
        // the upload info along with the clip length in seconds.
        String extra = EffectReportUtil.buildAllEffectParams(uploadInfo, null, null, null, 0, false, null, 1);
        StatisticsManager.reportVideoEvent(100165, getPathID(), totalMediaDurationSec(), extra, tag, null);
    }

    private void pausePlayers() {
        // Each player is wrapped separately, so a failure on one does not stop the other.
        if (mainPlayer != null) {
            try {
                mainPlayer.setPlayWhenReady(false);
            } catch (Exception e) {
            }
        }
        if (musicPlayer != null) {
            try {
                musicPlayer.setPlayWhenReady(false);
            } catch (Exception e) {
            }
        }
    }

    private void releasePlayers() {
        // Runs on the player thread. It detaches the listener, releases both players and nulls
        // them, so any task queued behind it skips them.
        if (mainPlayer != null) {
            mainPlayer.removeListener(loopListener);
            mainPlayer.release();
            mainPlayer = null;
        }
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        // Must come last: afterwards playerHandler is null, and every later resume, pause or
        // surface post is dropped.
        stopPlayerThread();
    }

    private void resumePlayers() {
        if (mainPlayer != null) {
            try {
                mainPlayer.setPlayWhenReady(true);
            } catch (Exception e) {
            }
        }
        if (musicPlayer != null) {
            try {
                musicPlayer.setPlayWhenReady(true);
            } catch (Exception e) {
            }
        }
    }

    private void setVideoSurface() {
        if (mainPlayer != null) {
            mainPlayer.setVideoSurfaceView(surfaceView);
        }
    }

    private void loadMediaFromArguments() {
        // Called from onCreate after the handler exists. With no context, arguments or list, no
        // players are built, and all later player tasks do nothing.
        Context context = getContext();
        if (context == null) return;

        Bundle bundle = getArguments();
        if (bundle != null) {
            mediaList = (ArrayList<MediaInfo>) bundle.getSerializable("KEY_MEDIA_INFO_LIST");
            if (mediaList != null) {
                // Posted so both players are built on the player thread, where every later player
                // task also runs.
                postToPlayer(() -> setupPlayers(context, bundle));
            }
        }
    }

    private void stopPlayerThread() {
        if (playerHandler != null) {
            // quitSafely lets messages already due run, then ends the loop; the removal clears
            // whatever is still queued.
            playerHandler.getLooper().quitSafely();
            playerHandler.removeCallbacksAndMessages(null);
            playerHandler = null;
        }
    }

    private void clearPreview() {
        if (previewContainer != null) {
            previewContainer.removeAllViews();
        }
    }

    @Override
    public String getClsName() {
        return "Quicky_Post";
    }

    @Override
    public int getPageId() {
        return 92;
    }

    protected void postToPlayer(Runnable task) {
        // Tasks are silently dropped when the handler is null.
        if (playerHandler != null) {
            playerHandler.post(task);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandlerThread thread = new HandlerThread(logTag);
        thread.start();
        playerHandler = new Handler(thread.getLooper());
        // Must follow the handler creation above, or the setup task would be dropped.
        loadMediaFromArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_post, container, false);
        // bindViews reads the layoutParams array stored by newInstance.
        bindViews(contentView);

        return contentView;
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued on the player thread behind any setup or pause task already posted.
        releasePlayersAsync();
        cancelTextAnimations();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the SurfaceView destroys its surface; onResume adds it back, and surfaceCreated
        // reconnects the player.
        clearPreview();
        pausePlayersAsync();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // setupPlayers was posted in onCreate, so on the same thread it runs before this task.
        setVideoSurfaceAsync();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on viewModel from onActivityCreated and bottomPanel from onCreateView, both of
        // which run before onResume.
        showPanel();

        if (previewContainer != null) {
            // Re-adds the surface only when onPause emptied the container.
            if (previewContainer.getChildCount() == 0) {
                attachSurfaceView();
            }
        }
        resumePlayersAsync();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void releasePlayersDelayed(int delayMillis) {
        // Observable.timer emits once after the delay on the RxJava computation scheduler; the
        // release is posted only if the main player still exists then.
        Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .take(1)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (mainPlayer != null) {
                            releasePlayersAsync();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void hidePanel() {
        // Slides the panel down by panelHeight and fades the back button out; the end of the fade
        // runs onPanelHidden. panelVisible is cleared first, so the flag change made there does
        // not trigger a second hide.
        if (panelVisible) {
            panelVisible = false;

            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, panelHeight);
            animation.setDuration(animDuration);
            animation.setFillAfter(true);
            bottomPanel.startAnimation(animation);

            backButton.animate().setDuration(animDuration)
                    .alpha(0f).withEndAction(this::onPanelHidden).start();
        }
    }

    @Override
    public void onClick(View v) {
        // The inherited lifecycleObserver field is filled once with a guard bound to this
        // fragment's lifecycle.
        if (lifecycleObserver == null) {
            lifecycleObserver = new ClickGuard(getLifecycle());
        }

        // Clicks that ClickGuard reports as fast within 2000 ms are dropped.
        if (lifecycleObserver.isFastClick(v, 2000)) {
            return;
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        if (v.getId() == com.talriza.chat.net.R.id.iv_back) {
            hidePanel();
        } else if (v.getId() == R.id.btnPost) {
            Bundle bundle = getArguments();

            // Created once on the first Post, from the arguments at that time.
            if (publishArgsBuilder == null) {
                publishArgsBuilder = new EditHelper(this, bundle);
            }

            if (bundle != null) {
                AfUploadVideoInfo info = loadUploadInfo(bundle);
                if (info != null) {
                    // Restores the source type captured on first load, since an Edit click may
                    // have cleared it.
                    info.postSourceType = postSourceType;
                    info.logP_quicklyPost = "1";
                    // Falls back to ComeFrom.UNKNOWN when the bundle holds no ComeFrom value.
                    ComeFrom comeFrom = ComeFrom.UNKNOWN;
                    Serializable comeFromValue = bundle.getSerializable("LOG_COME_FROM");
                    if (comeFromValue instanceof ComeFrom) {
                        comeFrom = (ComeFrom) comeFromValue;
                    }
                    if (info.mCameraEffect == null) {
                        info.mCameraEffect = new ArrayList<>();
                    }
                    // Records the origin id with the video source type; each Post click appends
                    // one more entry to the cached info.
                    CameraEffectTypeId typeId = new CameraEffectTypeId();
                    typeId.item_id = "" + comeFrom.getId();
                    typeId.item_type = LogVideoParams.T_VIDEO_SOURCE.getDesc();
                    info.mCameraEffect.add(typeId);
                    AppExecutors.getInstance().getDefaultExecutor()
                            .execute(() -> reportPostClick(info));
                }

                // The result bundle is built before export starts, and the publish screen receives
                // it as extras; none of this happens without arguments.
                Bundle buildPublishExtra = publishArgsBuilder.buildResultBundle(createPathId());
                publishArgsBuilder.startExport();
                Intent intent = new Intent(requireActivity(), PublishActivity.class);
                intent.putExtras(buildPublishExtra);
                startActivity(intent);
            }

            //statistics
            Event1Min event1Min = StatisticsManager.getInstance().createEvent(100261, this);
            // Recorded on every Post click, even when there are no arguments.
            event1Min.extra_1 = "2";
            StatisticsManager.getInstance().addEvent(event1Min, false);
        } else if (v.getId() == R.id.btnEdit) {
            // Returns without opening the editor or reporting anything when
            // MonkeyDetector.isUserMonkey() is true.
            if (MonkeyDetector.isUserMonkey()) return;

            Bundle bundle = getArguments();
            if (bundle != null) {
                AfUploadVideoInfo info = loadUploadInfo(bundle);
                if (info != null) {
                    // Cleared before the editor opens; a later Post restores it from
                    // postSourceType.
                    info.postSourceType = null;
                }
                Intent intent = new Intent(requireActivity(), EditorActivity.class);
                // The editor receives the full arguments, including the media list and
                // layoutParams.
                intent.putExtras(bundle);
                startActivity(intent);
            }
            StatisticsManager.reportEvent(100262, this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity so the flag is shared with other fragments there. It is observed
        // with the view lifecycle, so updates stop once the view is destroyed.
        ViewModelProvider provider = new ViewModelProvider(requireActivity(),
                new ViewModelFactory(VshowApplication.getInstance()));
        viewModel = provider.get(ClipViewModel.class);
        viewModel.getMusicFlagLive().observe(
                getViewLifecycleOwner(), musicFlag -> onPanelStateChanged(musicFlag));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setVideoSurfaceAsync() {
        this.postToPlayer(this::setVideoSurface);
    }

    private void pausePlayersAsync() {
        this.postToPlayer(this::pausePlayers);
    }

    private void releasePlayersAsync() {
        this.postToPlayer(this::releasePlayers);
    }

    private void resumePlayersAsync() {
        this.postToPlayer(this::resumePlayers);
    }

    // Counts position discontinuities and fires once per full pass over all concatenated sources.
    private static class LoopCounter implements Player.EventListener {
        private int discontinuityCount = 0;
        private int loopSize;

        public LoopCounter(int loopSize) {
            this.loopSize = loopSize;
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            discontinuityCount++;
            // Every discontinuity reason counts, including seeks. With 3 clips, the 3rd, 6th and
            // 9th discontinuities fire the hook.
            if ((discontinuityCount % loopSize) == 0) {
                onLoopReached();
            }
        }

        /**
         * Empty hook; the anonymous subclass in setupPlayers overrides it to restart the music.
         */
        public void onLoopReached() {

        }
    }

    public void resetPanelState() {
        // Clearing the shared flag makes the observer hide the panel if it is visible, and the
        // hide then pops this fragment.
        viewModel.setMusicFlag(false);
    }
}
