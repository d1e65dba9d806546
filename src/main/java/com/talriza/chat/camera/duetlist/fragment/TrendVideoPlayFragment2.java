/*
 * Shows a preview of one creation mode's sample video with a button to use the mode, and downloads
 * the resources that mode needs. Ordinary videos play through a VsMediaPlayer on a TextureView.
 * The preset MV plays through an MvCreateHelper rendering into a GLSurfaceView that is inflated
 * from a stub. Playback starts only after the lifecycle state, the visibility hint, the first
 * layout (for the "from_hint" source) and EventBus SearchTerm progress events all agree. LiveData
 * from a RecorderRouterViewModel triggers the downloads, loading views and error toasts, each
 * filtered by ids from routerInfo, and downloadType records which download onPause must cancel.
 */
package com.talriza.chat.camera.duetlist.fragment;

import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoListener;
import com.tn.lib.view.LoadingAnimView;
import com.tn.lib.view.ToolBar;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity;
import com.talriza.chat.camera.music.download.DownloadManager;
import com.talriza.chat.camera.recorder.common.util.VideoSourcePreparer;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.collect.activity.AggregatePageActivity;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.collect.fragment.info.AggInfo;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.data.ResourceDownloader;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.MvResourceDownloader;
import com.talriza.chat.utils.PresetMvHelper;
import com.tn.lib.view.YuanProgressBar;

import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;
import app.mv.RecorderRouterViewModel;
import app.mv.ViewModelOwner;
import app.base.page.BaseFragmentWithActivity;
import app.dialog3.RoundedOutlineProvider;
import app.data.model.SearchTerm;
import common.objectinfo.ObjectInfo;
import executor.AppExecutors;
import mv.creation.MvCreateHelper;
import ui.publish.ProgressView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Headers;

/**
 * Acts as its own click listener for the action text, both video surfaces and the submit button,
 * all dispatched by view id in onClick.
 */
public class TrendVideoPlayFragment2 extends BaseFragmentWithActivity implements View.OnClickListener {
    /**
     * Read back from the arguments in onCreate, together with routerInfo, sourceTag and
     * hideOverlay, under the keys newInstance writes.
     */
    AfVideoInfo videoInfo;
    RecorderRouterInfo routerInfo;
    String sourceTag;
    boolean hideOverlay = false;

    private Handler handler = null;
    /**
     * True after the first global layout of the TextureView, or at once in initViews when
     * sourceTag is not "from_hint". setUserVisibleHint and onResume only start or drop the
     * listener once it is set.
     */
    private boolean layoutDone = false;
    /**
     * Records that playback was wanted before layout finished. onLayoutReady starts playback only
     * while this is still true, and onPause and hiding the page clear it.
     */
    private boolean resumeRequested = false;
    // 布局监听
    private ViewTreeObserver layoutObserver = null;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    /**
     * Stays true until startPlayback binds the media player. While it is false, onResume resumes
     * the existing player. It is set back to true when the page is hidden with an idle or ended
     * player, so the next showing starts fresh.
     */
    private boolean autoPlayEnabled = true;
    /**
     * Names the running download: 1 for the MV resource, 16 for music, 256 for the duet video and
     * 0 for none. resetDownloads switches on it to cancel the matching one.
     */
    private int downloadType = 0;

    private TextureView videoTextureView;
    private View actionPanel;
    private ImageView coverImage;
    /**
     * Inflated lazily from glSurfaceStub by startGlPlayback and used only on the preset MV path.
     */
    private GLSurfaceView glSurfaceView;

    private ImageView posterImage;
    /**
     * Created on the first non-MV startPlayback and reused after that, because later starts stop
     * and rebind it.
     */
    private VsMediaPlayer mediaPlayer;
    /**
     * Created in startGlPlayback, which startPlayback reaches only when isMvMode is true. Its
     * ready callback goes to onPlayerReady.
     */
    private MvCreateHelper glPlayer;

    private ToolBar toolBar;
    private TextView actionText;
    private TextView submitButton;
    private View overlayView;
    private RecorderRouterViewModel viewModel;
    private ViewStub glSurfaceStub;

    private VideoSourcePreparer duetDownloader;
    private MvResourceDownloader mvDownloader;
    private DownloadListener downloadCallback;
    private DownloadListener musicDownloadCallback;
    /**
     * Inflated from progressStub by whichever download method runs first, then shared by all three
     * download paths.
     */
    private YuanProgressBar progressBar;

    private ViewStub progressStub;
    private ViewStub loadingStub;
    private LoadingAnimView loadingView;
    private ViewStub contentStub;
    private ImageView placeholderImage;
    /**
     * Marks a pause made by a tap or by hiding the page, so that the next tap or showing resumes
     * the player instead of rebinding it.
     */
    private boolean isPaused;
    private boolean wasPanelVisible;
    /**
     * Set when startPlayback is refused because eventProgress is nonzero. onEventMainThread
     * retries the start when a SearchTerm with resultId 0 arrives.
     */
    private boolean pendingStart;
    private boolean sizeLocked;
    /**
     * Turns media player states into UI changes. Buffering brings the action panel back, and ready
     * hides it along with both cover images. View changes are posted through runOnMainThread.
     */
    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            Player.EventListener.super.onPlayerStateChanged(playWhenReady, state);

            if (state == Player.STATE_BUFFERING) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showOverlay();
                    }
                });

            } else if (state == Player.STATE_READY) {
                // A ready state with playWhenReady false means the video is loaded but not
                // playing, so it is not counted as a play.
                if (playWhenReady) {
                    scheduleStatistics();
                }
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideOverlay();
                        if (coverImage != null) {
                            coverImage.setVisibility(View.GONE);
                        }
                        if (posterImage != null) {
                            posterImage.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }
    };
    /**
     * Keeps the TextureView's ConstraintLayout ratio in step with the decoded video size, which
     * can differ from the size in the metadata.
     */
    private VideoListener videoSizeListener = new VideoListener() {
        @Override
        public void onRenderedFirstFrame() {

        }

        private void updateAspect(int width, int height) {
            ViewGroup.LayoutParams params = videoTextureView.getLayoutParams();
            // Returns early only while sizeLocked is set and the params are missing or already
            // match one of the dimensions. Otherwise every size report writes the ratio again.
            if ((params == null
                    || params.width == width || params.height == height)
                    && sizeLocked) {
                return;
            }
            if (params instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) params).dimensionRatio =
                        (width + ":" + height);
                videoTextureView.setLayoutParams(params);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Size reports go through runOnMainThread before the layout params are touched.
            runOnMainThread(() -> updateAspect(width, height));
        }
    };

    @Override
    public String getClsName() {
        return "DuetVideoPlayFragment";
    }

    @Override
    public int getPageId() {
        return 66;
    }

    private int retryCount = 0;
    private int lastErrorCode = 0;
    /**
     * Last non-negative resultId received from a SearchTerm event. Any value other than 0 makes
     * startPlayback defer through pendingStart.
     */
    private int eventProgress = 0;
    /**
     * Guards reportPlayEvent so that one event goes out per play. It is cleared when a new video
     * is bound and when the page is hidden.
     */
    private boolean statisticsReported = false;

    /**
     * Puts the four inputs into the arguments bundle, which the fragment keeps across recreation.
     * onCreate reads them back with the same keys.
     */
    public static TrendVideoPlayFragment2 newInstance(AfVideoInfo videoInfo,
                                                      String from_flag, boolean hideOverlay, RecorderRouterInfo routerInfo) {
        TrendVideoPlayFragment2 videoPlayFragment = new TrendVideoPlayFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable(VideoPlayActivity.EXTRA_VIDEO_INFO, videoInfo);
        bundle.putSerializable(VideoPlayActivity.EXTRA_COME_FROM, from_flag);
        bundle.putSerializable(VideoPlayActivity.EXTRA_HIDE_OVERLAY, hideOverlay);
        bundle.putSerializable(VideoPlayActivity.EXTRA_ROUTE_INFO, routerInfo);
        videoPlayFragment.setArguments(bundle);
        return videoPlayFragment;
    }


    public TrendVideoPlayFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroy. It delivers SearchTerm events to
        // onEventMainThread.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoInfo = (AfVideoInfo) getArguments().getSerializable(VideoPlayActivity.EXTRA_VIDEO_INFO);
            routerInfo = (RecorderRouterInfo) getArguments().getSerializable(VideoPlayActivity.EXTRA_ROUTE_INFO);
            // newInstance always stores this key, so the Boolean read here is non-null when it
            // unboxes.
            hideOverlay = (Boolean) getArguments().getSerializable(VideoPlayActivity.EXTRA_HIDE_OVERLAY);
            sourceTag = (String) getArguments().getSerializable(VideoPlayActivity.EXTRA_COME_FROM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Binds the views before attaching the observers, because the observer callbacks use
        // fields such as progressStub, submitButton and loadingStub that initViews sets.
        View view = inflater.inflate(R.layout.fragment_duet_play_layout, viewGroup, false);
        initViews(view);
        observeViewModel();
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters the EventBus subscription from onCreate, drops any pending layout listener,
        // clears the handler's queue and resets the media player.
        EventBus.getDefault().unregister(this);
        removeLayoutListener();
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.reset(getContext());
        }
    }

    @Override
    public void onDestroyView() {
        // The GL player draws into glSurfaceView, which belongs to the view hierarchy being torn
        // down, so it is destroyed here rather than in onDestroy.
        removeLayoutListener();
        super.onDestroyView();
        if (glPlayer != null) {
            glPlayer.destroy();
        }
    }

    /**
     * Binds the views, sets the action text and button label by router mode, and rounds the
     * corners of the video and cover. It then loads the cover picture and decides whether playback
     * must wait for the first layout.
     */
    private void initViews(View view) {
        glSurfaceStub = view.findViewById(R.id.gl_surface_view);
        toolBar = view.findViewById(R.id.tool_bar);
        actionText = view.findViewById(R.id.action_text);
        if (routerInfo != null) {
            // The link text is shown only for the modes onClick can route: MV, DUET, VIDEO_MV, and
            // RECORD when a chartlet id exists.
            if ("MV".equals(routerInfo.getMode_type())
                    || "DUET".equals(routerInfo.getMode_type())
                    || "VIDEO_MV".equals(routerInfo.getMode_type())
                    || ("RECORD".equals(routerInfo.getMode_type()) && !TextUtils.isEmpty(routerInfo.getChartlet_id())))
                actionText.setVisibility(View.VISIBLE);
        }
        actionText.setOnClickListener(this);
        videoTextureView = view.findViewById(R.id.video_player);
        videoTextureView.setOnClickListener(this);
        actionPanel = view.findViewById(R.id.action_panel);
        coverImage = view.findViewById(R.id.play_cover);
        posterImage = view.findViewById(R.id.play_poster);
        submitButton = view.findViewById(R.id.submit_button);
        {
            // MV and VIDEO_MV share the lip-dance start label, and every other mode gets the
            // generic use label.
            if ("MV".equals(routerInfo.getMode_type())) {
                submitButton.setText(R.string.camera_lip_dance_start_button);
            } else if ("VIDEO_MV".equals(routerInfo.getMode_type())) {
                submitButton.setText(R.string.camera_lip_dance_start_button);
            } else {
                submitButton.setText(R.string.camera_use);
            }
        }
        submitButton.setOnClickListener(this);
        loadingStub = view.findViewById(R.id.loading_view);
        progressStub = view.findViewById(R.id.progress_bar);
        contentStub = view.findViewById(R.id.content_view);
        // The video and the cover clip to the same 6 dp rounded outline that startGlPlayback gives
        // the GL view.
        videoTextureView.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(getContext(), 6)));
        videoTextureView.setClipToOutline(true);
        coverImage.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(getContext(), 6)));
        coverImage.setClipToOutline(true);

        toolBar.setTitleText(routerInfo == null ? "" : routerInfo.getMode_title());
        toolBar.setIvBackVisible(View.VISIBLE);
        toolBar.setIvBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        toolBar.setRightActionVisible(View.GONE);
        if (view instanceof ViewGroup) {
            AndroidUtils.addStatusBarPadding((ViewGroup) view);
        }
        placeholderImage = view.findViewById(R.id.img_start);
        if (hideOverlay) {
            placeholderImage.setVisibility(View.GONE);
        } else {
            placeholderImage.setVisibility(View.GONE);
        }
        // Applies the ratio from the metadata before any frame decodes. videoSizeListener replaces
        // it once the real size is known.
        updateVideoAspect();
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.popular_picture_url)) {
            // When the cover arrives the poster is hidden. Returning false from both callbacks
            // lets Glide still deliver the result to the target itself.
            GlideUtil.loadCover(coverImage
                    , videoInfo.popular_picture_url, com.talriza.chat.net.R.color.black_20_p, new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (posterImage != null) {
                                posterImage.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    });
        }
        overlayView = view.findViewById(R.id.video_play_progress_layout);
        // Only the "from_hint" source waits for a global layout of the TextureView before it may
        // play. Every other source counts as laid out immediately.
        if ("from_hint".equals(sourceTag)) {
            layoutListener = () -> onLayoutReady();
            layoutObserver = videoTextureView.getViewTreeObserver();
            layoutObserver.addOnGlobalLayoutListener(layoutListener);
        } else {
            layoutDone = true;
        }
        // The action panel starts visible and stays so until the player reports the ready state.
        showOverlay();


    }

    /**
     * The view model comes from ViewModelOwner.getInstance() and not from this fragment, so each
     * handler checks the payload's id against routerInfo first. Downloads report back through
     * these same streams: a finished MV posts MvRecord and a failed one MvShoot, finished music
     * posts PasterInfo and failed music MusicInfo.
     */
    private void observeViewModel() {
        if (viewModel == null) {
            viewModel = RecorderRouterViewModel.getInstance(ViewModelOwner.getInstance());
        }
        viewModel.getErrorMessageLive().observe(getViewLifecycleOwner(), error -> showErrorMessage(error));
        viewModel.getMvRecordLive().observe(getViewLifecycleOwner(), mvInfo -> applyMvDetail(mvInfo));
        viewModel.getMvShootLive().observe(getViewLifecycleOwner(), rec -> showMvError(rec));
        viewModel.getMusicInfoLive().observe(getViewLifecycleOwner(), o -> onMusicError(o));
        viewModel.getPasterInfoLive().observe(getViewLifecycleOwner(), o -> handleMusicCollectEvent(o));
        viewModel.getDuetLoadedLive().observe(getViewLifecycleOwner(), d -> onDuetError(d));
        viewModel.getLoadingInfoLive().observe(getViewLifecycleOwner(), d -> showLoading(d));
        viewModel.getLoadedInfoLive().observe(getViewLifecycleOwner(), d -> hideLoading(d));
        viewModel.getMvVideoLive().observe(getViewLifecycleOwner(), d -> downloadMvFile(d));
        viewModel.getMusicPasterLive().observe(getViewLifecycleOwner(), o -> downloadMusic(o));
        viewModel.getDuetSelectLive().observe(getViewLifecycleOwner(), d -> downloadDuetVideo(d));
    }


    /**
     * Receives the MV detail posted by the MV download's error callback. The network toast appears
     * only when its id equals this page's MV type id.
     */
    private void showMvError(MvDetailInfo rec) {
        if (rec != null && routerInfo != null && TextUtils.equals(rec.getMv_id(), routerInfo.getMode_type_id())) {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * Receives the record posted after an MV download finishes, forwards it as the MV detail, then
     * overwrites the record LiveData with a new MvDetailInfo in place of the finished one.
     */
    private void applyMvDetail(MvDetailInfo mvInfo) {
        if (mvInfo != null && routerInfo != null && TextUtils.equals(mvInfo.getMv_id(), routerInfo.getMode_type_id())) {
            viewModel.postMvDetail(mvInfo);
            viewModel.postMvRecord(new MvDetailInfo());
        }
    }

    /**
     * Receives the paster info posted when the music download completes. A music collect payload
     * whose defInputTxt equals this mode id is forwarded as activity info, and then the paster
     * LiveData is overwritten with a new ObjectInfo.
     */
    private void handleMusicCollectEvent(ObjectInfo act) {
        if (!canReportPv())
            return;
        RecorderRouterInfo routerInfo = this.routerInfo;
        if (act == null) {
            return;
        }
        AfMusicColletInfo info = null;
        if (act.others != null && act.others.data instanceof AfMusicColletInfo) {
            info = (AfMusicColletInfo) act.others.data;
        }
        if (info == null) {
            return;
        }
        if (routerInfo != null && TextUtils.equals(act.defInputTxt, routerInfo.getMode_id())) {
            viewModel.postActivityInfo(act);
            viewModel.postPasterInfo(new ObjectInfo());
        }
    }

    /**
     * True only in MV mode when the type id equals the preset MV id. That case renders through the
     * GL player instead of the media player, and most playback methods branch on it.
     */
    private boolean isMvMode() {
        RecorderRouterInfo info = this.routerInfo;
        return info != null && "MV".equals(info.getMode_type())
                && TextUtils.equals(PresetMvHelper.getPresetMvId(), info.getMode_type_id());
    }

    /**
     * Runs on global layouts but acts only once, because layoutDone makes later calls return. It
     * detaches the listener and starts playback only if a start was requested meanwhile. Outside
     * preset MV mode, a missing video URL cancels that start.
     */
    private void onLayoutReady() {
        if (layoutDone) {
            return;
        }
        layoutDone = true;
        removeLayoutListener();
        if (resumeRequested) {
            if (!isMvMode()) {
                AfVideoInfo videoInfo = this.videoInfo;
                if (videoInfo == null || TextUtils.isEmpty(videoInfo.getUrl())) {
                    return;
                }
            }
            startPlayback();
        }

    }

    private void hideCover() {
        if (coverImage != null && coverImage.getVisibility() != View.GONE) {
            coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * Sending runs on the default executor. reportPlayEvent checks the flag again there, because
     * several submissions can be queued before the first one sets it.
     */
    private void scheduleStatistics() {
        if (routerInfo != null && !statisticsReported) {
            AppExecutors.getInstance().getDefaultExecutor().submit(() -> reportPlayEvent());
        }
    }

    private void reportPlayEvent() {
        if (routerInfo == null || statisticsReported) {
            return;
        }
        // Maps the mode type to an item_type code and an extra id: DUET gives 4, MV 1, MAKEUP 3
        // and VIDEO_MV 5. Any other type gives 2, but only when a chartlet id exists; otherwise
        // nothing is sent and the flag stays false.
        Event1Min item = StatisticsManager.getInstance()
                .createEventForType(100289);
        item.item_id = routerInfo.getMode_id();
        switch (routerInfo.getMode_type()) {
            // The default label comes first in the source but still applies only to types that
            // match no case. A RECORD mode with chartlet "c1" sends item_type "2" and extra_1
            // "c1".
            default:
                if (!TextUtils.isEmpty(routerInfo.getChartlet_id())) {
                    item.item_type = "2";
                    item.extra_1 = routerInfo.getChartlet_id();
                    break;
                } else {
                    return;
                }
            case "DUET":
                item.item_type = "4";
                item.extra_1 = routerInfo.getMode_type_id();
                break;
            case "MV":
                item.item_type = "1";
                item.extra_1 = routerInfo.getMode_type_id();
                break;
            case "MAKEUP":
                item.item_type = "3";
                // Concatenating with "" turns the makeup id into its string form.
                item.extra_1 = "" + routerInfo.getMakeup_id();
                break;
            case "VIDEO_MV":
                item.item_type = "5";
                item.extra_1 = routerInfo.getMode_type_id();
                break;
        }
        // The flag is set only after sending, so a mode that returned early in the switch is
        // checked again on the next ready state.
        StatisticsManager.getInstance().sendOrQueue(item, true);
        statisticsReported = true;
    }

    /**
     * Toggles the GL player in preset MV mode. A hint-driven call always pauses, while a tap
     * pauses when the player is running and plays when it is paused. The progress overlay is
     * brought to the front while paused and made invisible while playing.
     */
    private void updatePlayback(boolean fromHint) {
        if (!isMvMode()) {
            return;
        }
        if (glPlayer != null) {
            if (fromHint || !isPaused) {
                glPlayer.pausePlayback();
                isPaused = true;
                if (overlayView != null) {
                    overlayView.setVisibility(View.VISIBLE);
                    overlayView.bringToFront();
                }
            } else {
                glPlayer.play();
                isPaused = false;
                if (overlayView != null) {
                    overlayView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Inflates the GL surface from its stub on first use and creates the GL player once. It then
     * prepares the player with the preset MV detail and hides the TextureView so the GL view is
     * what shows.
     */
    private void startGlPlayback() {
        if (glSurfaceView == null && glSurfaceStub != null) {
            try {
                glSurfaceStub.setLayoutResource(R.layout.gl_view_rectangle_grey);
                View inflate = glSurfaceStub.inflate();
                glSurfaceView = inflate.findViewById(R.id.id_play_view);
                glSurfaceView.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(getContext(), 6)));
                glSurfaceView.setClipToOutline(true);
                glSurfaceView.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (glSurfaceView == null) {
            return;
        }
        if (glPlayer == null) {
            glPlayer = MvCreateHelper.newInstance();
            glPlayer.setListener(() -> onPlayerReady());
        }
        MvDetailInfo presetMvDetail = PresetMvHelper.getPresetMvDetail();
        // Without a preset detail, nothing is prepared and no statistics are scheduled.
        if (presetMvDetail != null) {
            glPlayer.prepare(presetMvDetail, presetMvDetail.resPath, glSurfaceView, new ArrayList<>(), false);
            if (videoTextureView != null) {
                videoTextureView.setVisibility(View.INVISIBLE);
            }
            scheduleStatistics();
        }
    }

    /**
     * An empty or null message falls back to the application's network-unavailable text.
     */
    private void showErrorMessage(String error) {
        showToast(TextUtils.isEmpty(error) ? VshowApplication.getInstance().getNetworkUnavailableText() : error);
    }

    /**
     * Handles a tap (fromHint false) and an outside pause request (fromHint true). A playing media
     * player pauses either way, but a paused one resumes only on a tap. So one tap pauses, a
     * second tap resumes, and a hint call while paused changes nothing. The GL player then gets
     * the same toggle.
     */
    public void setPlaybackPaused(boolean fromHint) {
        if (mediaPlayer != null && mediaPlayer.isReady()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pauseView(videoTextureView);
                if (overlayView != null) {
                    overlayView.setVisibility(View.VISIBLE);
                    overlayView.bringToFront();
                }
            } else if (!fromHint) {
                mediaPlayer.resumeView(videoTextureView);
                if (overlayView != null) {
                    overlayView.setVisibility(View.INVISIBLE);
                }
            }
        }
        updatePlayback(fromHint);
    }

    public void startPlayback() {
        if (!canReportPv()) {
            return;
        }
        // Only an eventProgress of 0 allows starting now. Any other value parks the request until
        // onEventMainThread sees 0.
        if (eventProgress != 0) {
            pendingStart = true;
            return;
        }
        if (isMvMode()) {
            startGlPlayback();
        } else {
            if (mediaPlayer == null) {
                mediaPlayer = new VsMediaPlayer(getContext());
                mediaPlayer.cacheMode = 1;
            }
            // The player is reused across starts, so it is stopped before being bound to the
            // video's single URL again.
            mediaPlayer.stop();
            // Expects a non-null videoInfo. onLayoutReady and setUserVisibleHint check its URL
            // before calling.
            mediaPlayer.bindVideo(getContext(),
                    videoTextureView, playerListener, videoSizeListener
                    , videoInfo.vid,
                    Collections.singletonList(videoInfo.getUrl()),
                    "", false);
            // A fresh bind counts as a new play, so reportPlayEvent may send again on the next
            // ready state.
            statisticsReported = false;
            mediaPlayer.loadVideoForPreview(getContext(), videoInfo, this);
            // With this false, a later onResume resumes the existing player instead of waiting for
            // layout to start a new one.
            autoPlayEnabled = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a layout pass while paused cannot start playback through onLayoutReady.
        resumeRequested = false;
        if (mediaPlayer != null) {
            mediaPlayer.pauseView(videoTextureView);
        }
        // Remembers whether the action panel was showing, so onResume can bring it back after it is
        // hidden here.
        wasPanelVisible = actionPanel != null && actionPanel.getVisibility() == View.VISIBLE;
        hideOverlay();
        hideLoading(routerInfo);

        // Cancels the running download, if any. resetDownloads also re-enables the submit button.
        resetDownloads();
        if (glPlayer != null) {
            glPlayer.pausePlayback();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (canReportPv()) {
            if (wasPanelVisible) {
                wasPanelVisible = false;
                showOverlay();
            }
            // When layout is already done, only the listener is dropped here. Playback is then
            // left to setUserVisibleHint or an earlier start.
            if (autoPlayEnabled) {
                if (layoutDone) {
                    removeLayoutListener();
                } else {
                    resumeRequested = true;
                }
            } else {
                // The player was already bound by startPlayback, so it is resumed rather than
                // rebound.
                if (mediaPlayer != null) {
                    mediaPlayer.resumeView(videoTextureView);
                }
                if (overlayView != null) {
                    overlayView.setVisibility(View.INVISIBLE);
                }
            }
            // The GL player stopped in onStop is restarted here, but only in preset MV mode.
            if (glPlayer != null && isMvMode()) {
                glPlayer.play();
            }
        }
    }

    @Override
    public void onStop() {
        // Stops the GL player. onResume calls play on it again in MV mode.
        super.onStop();
        if (glPlayer != null) {
            glPlayer.stop();
        }
    }

    /**
     * Drives playback from the visibility hint. In preset MV mode it only resumes or pauses the GL
     * player. Otherwise, showing the page resumes a paused media player or starts a new one once
     * layout is done and the fragment is resumed, and records the request if not. Hiding pauses an
     * active player or stops an idle or ended one.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isMvMode() && glPlayer != null) {
            if (isVisibleToUser && isResumed()) {
                // A GL player that was paused by a tap is switched back on through
                // updatePlayback(false), which also hides the overlay.
                if (isPaused) {
                    updatePlayback(false);
                } else {
                    glPlayer.resume();
                }
                scheduleStatistics();
            } else {
                if (!isPaused) {
                    glPlayer.pause();
                }
                // Clearing the flag lets the next showing send a new play event.
                statisticsReported = false;
            }
            return;
        }
        if (isVisibleToUser) {
            if (layoutDone && isResumed()) {
                removeLayoutListener();
                if (mediaPlayer != null && isPaused) {
                    if (overlayView != null) {
                        overlayView.setVisibility(View.INVISIBLE);
                    }
                    mediaPlayer.resumeView(videoTextureView);
                    isPaused = false;
                } else {
                    if (!isMvMode()) {
                        AfVideoInfo videoInfo = this.videoInfo;
                        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getUrl())) {
                            return;
                        }
                    }
                    startPlayback();
                    isPaused = false;
                }
            } else {
                // Before layout or resume, the request is only stored. onLayoutReady acts on it
                // after the first layout.
                resumeRequested = true;
            }
        } else {
            statisticsReported = false;
            resumeRequested = false;
            isPaused = false;
            // An active player that is neither idle nor ended is paused and marked, so the next
            // showing resumes it in place.
            if (mediaPlayer != null && !mediaPlayer.isIdle() && !mediaPlayer.isEnded()) {
                isPaused = true;
                mediaPlayer.pauseView(videoTextureView);
            } else if (mediaPlayer != null) {
                // An idle or ended player is stopped and autoPlayEnabled goes back to true, so the
                // next showing goes through startPlayback.
                mediaPlayer.stop();
                autoPlayEnabled = true;
            } else if (videoInfo == null || TextUtils.isEmpty(videoInfo.getUrl())) {
                isPaused = false;
                autoPlayEnabled = true;
            }
        }
    }

    private void updateVideoAspect() {
        if (isMvMode()) {
            // MV 默认比例
            ViewGroup.LayoutParams params = videoTextureView.getLayoutParams();
            if (params instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) params).dimensionRatio = "544:960";
                videoTextureView.setLayoutParams(params);
            }
            return;
        }
        AfVideoInfo info = videoInfo;
        // Metadata with a zero or negative size leaves the ratio untouched. A 1080x1920 video
        // yields "1080:1920".
        if (info == null || info.width <= 0 || info.heigh <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = videoTextureView.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).dimensionRatio =
                    (videoInfo.width + ":" + videoInfo.heigh);
            videoTextureView.setLayoutParams(params);
        }
    }

    private void updateDownloadProgress(int progress, boolean show) {
        if (progressBar == null) {
            return;
        }
        // Caps the shown value at 99, so a bar never reads 100%. A value of 150 shows "99%", and
        // completion hides the bar by passing show as false.
        if (progress > 99) {
            progress = 99;
        }
        progressBar.setProgress(progress);
        String text = progress + "%";
        progressBar.setText(text);
        if (show) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void setSubmitEnabled(boolean enabled) {
        if (submitButton != null) {
            submitButton.setEnabled(enabled);
        }
    }

    /**
     * Downloads the MV resource for this page's MV type id unless the file at resPath already
     * exists. The submit button stays disabled until the download finishes or fails. Success
     * caches the file and posts the detail as the MV record, and failure with a nonzero code posts
     * it as the shoot error.
     */
    private void downloadMvFile(MvDetailInfo d) {
        if (routerInfo == null || d == null || !TextUtils.equals(routerInfo.getMode_type_id(), d.getMv_id())) {
            return;
        }
        if (FileUtils2.fileExists(d.resPath)) {
            return;
        }
        if (progressBar == null) {
            View content = progressStub.inflate();
            progressBar = content.findViewById(com.talriza.chat.net.R.id.progress_bar);
        }
        // The downloader is bound to the detail and progress bar of the first call and reused by
        // later calls.
        if (mvDownloader == null) {
            mvDownloader = new MvResourceDownloader();
            mvDownloader.bind(d, progressBar);
        }
        setSubmitEnabled(false);
        downloadType = 1;
        // Created once and kept until resetDownloads clears it, so the d it captures is the detail
        // from the call that created it.
        if (downloadCallback == null) {
            downloadCallback = new DownloadListener() {
                @Override
                public void onTaskStart(AsyncTask task) {
                    setSubmitEnabled(false);
                }

                @Override
                public void onProgress(long progress, long total, long speed) {

                }

                @Override
                public void onComplete(File file) {
                    if (viewModel != null) {
                        viewModel.getMvDetailCache()
                                .saveDownloaded(file, d);
                        if (canReportPv()) {
                            viewModel.postMvRecord(d);
                        }
                    }
                    setSubmitEnabled(true);
                }

                @Override
                public void onErrorCode(int error) {
                    setSubmitEnabled(true);
                    if (viewModel != null && error != 0) {
                        viewModel.postMvShoot(d);
                    }
                }
            };
        }
        mvDownloader.download(d, downloadCallback);

    }

    /**
     * Downloads the music of a music collect payload whose defInputTxt equals this mode id, unless
     * the view model reports it as already present. The file goes to a music cache path and is
     * then recorded in the view model.
     */
    private void downloadMusic(ObjectInfo act) {
        if (routerInfo == null || act == null || !TextUtils.equals(routerInfo.getMode_id(), act.defInputTxt)) {
            return;
        }
        AfMusicColletInfo info = null;
        if (act.others != null && act.others.data instanceof AfMusicColletInfo) {
            info = (AfMusicColletInfo) act.others.data;
        }
        if (info == null) {
            return;
        }
        if (viewModel != null) {
            // Returns when the view model says this music URL is not missing. Without a view model
            // the download always proceeds.
            if (!viewModel.isMusicDownloadMissing(info.music_url)) {
                return;
            }
        }

        String url = info.music_url;
        String path;
        // The target path comes from the view model by music id, or else from the music cache file
        // for the URL.
        if (viewModel != null) {
            path = viewModel.getAudioPath(info.music_id);
        } else {
            path = VsSpaceManager.Companion.getInstance().getMusicCacheFile(url).getAbsolutePath();
        }
        if (progressBar == null) {
            View content = progressStub.inflate();
            progressBar = content.findViewById(com.talriza.chat.net.R.id.progress_bar);
        }
        if (viewModel != null) {
            viewModel.putMusicDownloadPath(url, path);
        }
        setSubmitEnabled(false);
        downloadType = 16;
        if (musicDownloadCallback == null) {
            musicDownloadCallback = new DownloadListener() {
                @Override
                public void onTaskStart(AsyncTask task) {
                    setSubmitEnabled(false);
                }

                @Override
                public void onProgress(long progress, long total, long speed) {
                    updateDownloadProgress((int) total, true);
                }

                // Reads the content length from the response headers and stores it per URL in
                // DownloadManager.
                @Override
                public void onResponseHeaders(String url, Headers headers) {
                    DownloadManager.Companion companion = DownloadManager.Companion;
                    Long contentLength = companion.getInstance().getContentLength(headers);
                    companion.getInstance().saveContentLength(url, contentLength);
                }

                @Override
                public void onComplete(File file) {
                    // The downloaded file is copied over the target path before the view model
                    // records the URL. Passing 100 then hides the bar.
                    FileUtils2.copyFileOverwrite(file, new File(path));
                    updateDownloadProgress(100, false);
                    if (viewModel != null) {
                        viewModel.saveMusicDownload(url);
                        if (canReportPv()) {
                            viewModel.postPasterInfo(act);
                        }
                    }
                    setSubmitEnabled(true);
                }

                @Override
                public void onErrorCode(int error) {
                    setSubmitEnabled(true);
                    if (viewModel != null) {
                        // Posting the music info reaches onMusicError, which shows the network
                        // toast for a matching id.
                        viewModel.postMusicInfo(act);
                    }
                    updateDownloadProgress(0, false);
                }
            };
        }
        // Uses the shared FileDownloadManager, which resetDownloads cancels as a whole for type
        // 16.
        FileDownloadManager.getInstance()
                .download(url, musicDownloadCallback);

    }

    /**
     * Prepares the duet video through VideoSourcePreparer, with the progress bar kept hidden. On
     * success the returned uri replaces info.video_url before the duet detail is posted.
     */
    private void downloadDuetVideo(AfDuetInfo info) {
        if (routerInfo == null || info == null || !TextUtils.equals(routerInfo.getMode_type_id(), info.getDuetVideoid())) {
            return;
        }
        final String videoUrl = info.video_url;
        if (duetDownloader == null) {
            duetDownloader = new VideoSourcePreparer(getContext());
        }
        if (progressBar == null) {
            View content = progressStub.inflate();
            progressBar = content.findViewById(com.talriza.chat.net.R.id.progress_bar);
        }
        progressBar.setVisibility(View.GONE);
        setSubmitEnabled(false);
        downloadType = 256;
        // The preparer receives this fragment's lifecycle along with a ProgressView wrapping the
        // shared bar.
        duetDownloader.bind(new ProgressView(progressBar), getContext(), getLifecycle(), videoUrl, new VideoSourcePreparer.ProgressListener() {
            @Override
            public void onStart() {
                setSubmitEnabled(false);
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(String uri) {
                // The preparer is dropped after success, so the next call builds a new one.
                duetDownloader = null;
                if (viewModel != null && canReportPv()) {
                    info.video_url = uri;
                    viewModel.postDuetDetail(info);
                }
                setSubmitEnabled(true);
            }

            @Override
            public void onCancel() {
                setSubmitEnabled(true);
            }

            @Override
            public void onError(int statusCode) {
                setSubmitEnabled(true);
            }
        });

    }

    /**
     * Shows the panel and runs its animation only when it is not already visible, so repeated
     * buffering reports do not restart the animation.
     */
    private void showOverlay() {
        if (actionPanel.getVisibility() != View.VISIBLE) {
            actionPanel.bringToFront();
            actionPanel.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_video_button_notify);
            actionPanel.startAnimation(anim);
        }
    }

    /**
     * Acts only on events for this mode id. The loading view is inflated from its stub on first
     * use, and its animation starts only when it becomes visible.
     */
    private void showLoading(RecorderRouterInfo d) {
        if (!TextUtils.equals(d.getMode_id(), routerInfo.getMode_id())) {
            return;
        }
        if (loadingView == null && loadingStub != null) {
            View content = loadingStub.inflate();
            loadingView = content.findViewById(com.talriza.chat.net.R.id.base_img_loading);
        }
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
            loadingView.playAnimation();
        }
    }

    /**
     * Cancels whatever downloadType names. MV suspends pending resource downloads and drops both
     * callbacks. Music cancels every FileDownloadManager download, not just this one. Duet
     * releases the preparer. In every case the type returns to 0 and the button is re-enabled.
     */
    private void resetDownloads() {
        switch (downloadType) {
            case 1:
                if (mvDownloader != null) {
                    ResourceDownloader.getInstance().suspendPending();
                }
                if (downloadCallback != null) {
                    downloadCallback = null;
                }
                if (musicDownloadCallback != null) {
                    musicDownloadCallback = null;
                }
                break;
            case 16:
                FileDownloadManager.getInstance()
                        .cancelAll();
                break;
            case 256:
                if (duetDownloader != null) {
                    duetDownloader.release();
                }
                break;
        }
        downloadType = 0;
        setSubmitEnabled(true);
    }

    /**
     * Removes the listener from the observer it was added to while that observer is alive, and
     * uses the TextureView's current observer once it is not. Both fields are then cleared, so
     * later calls do nothing.
     */
    private void removeLayoutListener() {
        if (layoutObserver != null && layoutListener != null) {
            if (layoutObserver.isAlive()) {
                layoutObserver.removeOnGlobalLayoutListener(layoutListener);
            } else {
                if (videoTextureView != null) {
                    videoTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
            }
            layoutObserver = null;
            layoutListener = null;
        }
    }

    private void hideOverlay() {
        if (actionPanel != null && actionPanel.getVisibility() == View.VISIBLE) {
            // Clears the show animation before hiding, so no running animation is left on the
            // panel.
            actionPanel.clearAnimation();
            actionPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on events for this mode id, hiding the loading view and cancelling its animation.
     */
    private void hideLoading(RecorderRouterInfo d) {
        if (!TextUtils.equals(d.getMode_id(), routerInfo.getMode_id())) {
            return;
        }
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }
    }

    /**
     * Receives the duet loaded stream and shows the network toast when the duet video id equals
     * this page's type id.
     */
    private void onDuetError(AfDuetInfo d) {
        RecorderRouterInfo routerInfo = this.routerInfo;
        if (d == null
                || routerInfo == null
                || !TextUtils.equals(d.getDuetVideoid(), routerInfo.getMode_type_id())) {
            return;
        }
        showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);

    }

    /**
     * Receives the music info posted by the music download's error callback. It shows the toast
     * only when the collect's music id equals this mode's type id.
     */
    private void onMusicError(ObjectInfo act) {
        RecorderRouterInfo routerInfo = this.routerInfo;
        AfMusicColletInfo info = null;
        if (act.others != null && act.others.data instanceof AfMusicColletInfo) {
            info = (AfMusicColletInfo) act.others.data;
        }
        if (info == null) {
            return;
        }
        if (routerInfo == null || !TextUtils.equals(info.music_id, routerInfo.getMode_type_id())) {
            return;
        }
        showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the matching page for the mode: duet detail by type id for DUET, AggInfo 5
            // with the chartlet id for RECORD, and AggInfo 6 or 7 with the type id for MV or
            // VIDEO_MV.
            case R.id.action_text:
                RecorderRouterInfo routerInfo = this.routerInfo;
                if ("DUET".equals(routerInfo.getMode_type())) {
                    if (!TextUtils.isEmpty(routerInfo.getMode_type_id())) {
                        AfDuetInfo info = new AfDuetInfo();
                        info.duetVideoid = routerInfo.getMode_type_id();
                        InvestDetailActivity.openDuetDetail(requireActivity(), info);
                    }
                } else if ("RECORD".equals(routerInfo.getMode_type()) && !TextUtils.isEmpty(routerInfo.getChartlet_id())) {
                    AggregatePageActivity.LAUNCHER.launch(this, new AggInfo(5, routerInfo.getChartlet_id()), null, null);
                } else if ("MV".equals(routerInfo.getMode_type())) {
                    AggregatePageActivity.LAUNCHER.launch(this, new AggInfo(6, routerInfo.getMode_type_id()), null, null);
                } else if ("VIDEO_MV".equals(routerInfo.getMode_type())) {
                    AggregatePageActivity.LAUNCHER.launch(this, new AggInfo(7, routerInfo.getMode_type_id()), null, null);
                }
                break;
            // A tap on either the TextureView or the GL surface toggles pause through the tap
            // path.
            case R.id.video_player:
            case R.id.id_play_view:
                setPlaybackPaused(false);
                break;
            case R.id.submit_button:
                // Without a network, a toast is shown, but the click still goes on to the
                // animation and openRouterInfo.
                if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                    ToastUtils2.getInstance().show(VshowApplication.getInstance(), com.talriza.chat.net.R.string.base_network_unavailable);
                }
                // openRouterInfo is deferred to the animation's end callback, which receives this
                // fragment's lifecycle.
                AnimUtils.playClickAnimation(v, getLifecycle(), (view, animator) -> {
                    // 点击反馈动画结束
                    viewModel.openRouterInfo(this.routerInfo);
                });
                break;
        }
    }

    /**
     * Receives SearchTerm events on the main thread. A negative resultId whose text differs from
     * this video's URL pauses playback. A non-negative resultId is stored as eventProgress, and a
     * 0 completes a deferred start when its text is null or equals this mode id. For example, 40
     * then 0 with a matching id first defers and then starts.
     */
    public void onEventMainThread(SearchTerm term) {
        if (term != null
                && term.resultId < 0
                && videoInfo != null
                && !TextUtils.equals(term.text, videoInfo.getUrl())) {
            setPlaybackPaused(true);
            return;
        }
        if (term != null && term.resultId >= 0) {
            eventProgress = term.resultId;
            if (pendingStart && term.resultId == 0) {
                if (term.text != null
                        && routerInfo != null
                        && !TextUtils.equals(term.text, routerInfo.getMode_id())) {
                    // A 0 for another mode id leaves pendingStart set, so a later matching event
                    // can still start playback.
                    return;
                }
                startPlayback();
                pendingStart = false;
            }
        }
    }

    /**
     * Ready callback of the GL player. It hides the cover on the main thread so the rendered
     * frames show.
     */
    private void onPlayerReady() {
        runOnMainThread(() -> hideCover());
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
    }

    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }

}
