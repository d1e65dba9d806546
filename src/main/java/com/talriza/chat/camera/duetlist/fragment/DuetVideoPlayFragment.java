/*
 * Shows one duet template video with its cover, category, title and actions, or a tutorial video
 * when the duet id is "tutorial". newInstance packs the arguments, onCreate reads them and
 * registers for EventBus events, and initViews builds the views and either marks loading as ready
 * at once or waits for the first global layout. Playback goes through startPlayback, which
 * onResume, setUserVisibleHint, onLayoutReady and SearchTerm events call. The flags loadReady,
 * pendingLoad, needsLoad, resumePending and pendingPlay decide whether each of those calls starts,
 * queues, resumes or defers playback. Player callbacks toggle the spinner and the cover, and video
 * size reports reshape the TextureView.
 */
package com.talriza.chat.camera.duetlist.fragment;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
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
import com.tn.lib.view.ToolBar;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity;
import com.talriza.chat.camera.duetlist.TutorialPlayActivity;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.bean.DuetInfo;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.data.LocalStatusManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.AnimUtils;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testing.MonkeyDetector;

import app.base.page.BaseFragmentWithActivity;

import app.data.model.ToggleState;
import app.data.model.SearchTerm;

import app.dialog3.RoundedOutlineProvider;

/**
 * Plays a duet template video, or a tutorial when duet_video_id is "tutorial". Playback waits on
 * visibility (setUserVisibleHint), on first layout for some sources, and on SearchTerm events.
 */
public class DuetVideoPlayFragment extends BaseFragmentWithActivity implements View.OnClickListener {
    /**
     * Surface that VsMediaPlayer renders into; tapping it toggles pause through
     * updatePlayback(false).
     */
    private TextureView playerView;
    AfVideoInfo videoInfo;
    /**
     * Comes from EXTRA_HIDE_OVERLAY; when true, initViews hides the play icon after both the
     * tutorial and non-tutorial branches have set it.
     */
    boolean hidePlayIcon = false;
    private ImageView playIcon;
    private Handler handler = null;

    // 首次加载video
    private boolean loadReady = false;
    // 等待准备好 加载video
    private boolean pendingLoad = false;

    /**
     * Placeholder image hidden when the Glide cover finishes loading or when the player reaches
     * STATE_READY.
     */
    private ImageView posterView;
    /**
     * computeLayoutParams resets this to 0 and, for a landscape video scaled to screen width, sets
     * it to half of the container height left over.
     */
    private int topPadding = 0;
    /**
     * Content height cached by computeLayoutParams; 0 means not measured yet, so it is read from
     * the activity once.
     */
    private int containerHeight = 0;
    /**
     * Set only by computeLayoutParams, which only the tutorial path calls; once true, the tutorial
     * path stops resizing on later size reports.
     */
    private boolean layoutFixed;
    /**
     * Read from arguments; initViews, updateLayoutRatio, onLayoutReady and updateLayout compare
     * its duet_video_id with "tutorial" to choose their branch.
     */
    DuetInfo duetInfo;

    /**
     * Created lazily by the first startPlayback, so it is null until then and every pause, resume
     * or reset call checks it first.
     */
    private VsMediaPlayer playerHelper;
    // 如果切换了后台 需要手动更新需要重新加载的状态
    private boolean needsLoad = true;

    private View hintView;
    private ToolBar toolBar;
    String fromSource;
    private ImageView coverView;

    private TextView descView;

    private TextView categoryView;

    /**
     * Spinner that showLoading reveals with a rotating animation and hideLoading hides; it starts
     * visible from initViews until the player reports READY.
     */
    private View loadingView;

    /**
     * Set when startPlayback was blocked because progressIndex was not 0; a later SearchTerm event
     * with resultId 0 retries the start.
     */
    private boolean pendingPlay;

    /**
     * Records that the spinner was showing when onPause ran; onResume shows it again.
     */
    private boolean resumeOnStart;

    /**
     * True after setUserVisibleHint(false) paused a loaded, unfinished player. The next setUserVisibleHint(true) then resumes it
     * instead of reloading the video.
     */
    private boolean resumePending;

    // 播放器状态变化
    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only BUFFERING and READY are handled: buffering shows the spinner; ready hides the
            // spinner, cover and poster so the video frames show. Other states leave the views
            // unchanged, and each branch posts its view work through runOnMainThread.
            Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);

            if (playbackState == Player.STATE_BUFFERING) {
                // show Loading
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                });
            }else if (playbackState == Player.STATE_READY) {
                // hide main img  hide loading
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        if (coverView != null) {
                            coverView.setVisibility(View.GONE);
                        }

                        if (posterView != null) {
                            posterView.setVisibility(View.GONE);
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
     * Forwards each reported video size to updateLayout on the main thread.
     */
    private VideoListener videoSizeListener = new VideoListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,float pixelWidthHeightRatio) {
            runOnMainThread(() -> updateLayout(width,height));
        }

        @Override
        public void onRenderedFirstFrame() {

        }

        // The tutorial branch sizes the view only once. computeLayoutParams sets layoutFixed, so
        // later size reports are ignored. If getActivity() is null, nothing is fixed and the next report
        // tries again.
        private void updateLayout(int videoWidth ,int videoHeight) {

            ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
            if ("tutorial".equals(duetInfo.duet_video_id)) {
                if (!layoutFixed) {
                    ViewGroup.LayoutParams lp = computeLayoutParams(videoWidth,videoHeight);
                    if (lp != null) {
                        playerView.setLayoutParams(lp);
                    }
                }
                return;
            }

            // layoutFixed is only set on the tutorial path, so for an ordinary duet this condition
            // holds on every report and the ratio is rewritten each time; a 720x1280 report gives
            // "720:1280".
            if ((layoutParams != null && layoutParams.width != videoWidth && layoutParams.height != videoHeight) ||  ( !layoutFixed)) {

                // Only ConstraintLayout params carry dimensionRatio; any other params type is left
                // unchanged.
                if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                    ((ConstraintLayout.LayoutParams) layoutParams).dimensionRatio = videoWidth + ":" + videoHeight;
                    playerView.setLayoutParams(layoutParams);
                }
            }
        }
    };

    private ViewTreeObserver layoutObserver = null;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    /**
     * Last non-negative resultId from a SearchTerm event; startPlayback proceeds only while it is
     * 0, otherwise it sets pendingPlay.
     */
    private int progressIndex = 0;

    /**
     * All four values are stored in the Bundle as Serializable and read back by onCreate under the same
     * keys.
     */
    public static DuetVideoPlayFragment newInstance(AfVideoInfo videoInfo, String froSource, boolean isHidePlayIcon, DuetInfo duetInfo) {
        DuetVideoPlayFragment fragment = new DuetVideoPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(VideoPlayActivity.EXTRA_VIDEO_INFO, videoInfo);
        bundle.putSerializable(VideoPlayActivity.EXTRA_COME_FROM, froSource);
        bundle.putSerializable(VideoPlayActivity.EXTRA_HIDE_OVERLAY, isHidePlayIcon);
        bundle.putSerializable(VideoPlayActivity.EXTRA_DUET_INFO, duetInfo);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers before the arguments are read; onDestroy unregisters.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // Without arguments, videoInfo, duetInfo and fromSource stay null and hidePlayIcon stays
        // false.
        if (getArguments() != null) {
            videoInfo = (AfVideoInfo)getArguments().getSerializable(VideoPlayActivity.EXTRA_VIDEO_INFO);
            duetInfo = (DuetInfo) getArguments().getSerializable(VideoPlayActivity.EXTRA_DUET_INFO);
            hidePlayIcon = (Boolean) getArguments().getSerializable(VideoPlayActivity.EXTRA_HIDE_OVERLAY);
            fromSource = (String) getArguments().getSerializable(VideoPlayActivity.EXTRA_COME_FROM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_duet_video_play_fragmet, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);

            if (LocalStatusManager.getInstance().isFlag256()) {
                LocalStatusManager.getInstance().setFlag32();
            }
        }

        super.onDestroy();
        // The player exists only if startPlayback ever ran; reset is given the context as it is
        // released.
        if (playerHelper != null) {
            playerHelper.reset(getContext());
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        // Drops a queued first load; setUserVisibleHint(true) arriving before the next resume, or
        // onResume before layout is ready, queues it again.
        pendingLoad = false;
        if (playerHelper != null) {
            // Pauses instead of stopping so the bound video stays loaded and onResume can resume
            // it while needsLoad is false.
            playerHelper.pauseView(playerView);
        }

        // Read before hideLoading runs, since hideLoading makes the spinner invisible and the
        // state would be lost.
        resumeOnStart = loadingView != null &&  loadingView.getVisibility() == View.VISIBLE;
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHiddenState()) {

            // 恢复 onPause 时显示中的 loading
            if (resumeOnStart) {
                resumeOnStart = false;
                showLoading();
            }

            // When a load is needed but layout is not ready, it is queued. When layout is ready,
            // a queued load starts here.
            if (needsLoad) {
                // Layout for from_hint or from_tutorial sources is not ready yet; onLayoutReady
                // starts playback later because pendingLoad is set here.
                if (!loadReady) {
                    pendingLoad = true;
                    return;
                }
                // Example: setUserVisibleHint(true) came before resume and set pendingLoad; now,
                // with layout ready, the load starts here and pendingLoad is cleared.
                if (pendingLoad && videoInfo != null && !TextUtils.isEmpty(videoInfo.getUrl())) {
                    pendingLoad = false;
                    startPlayback();
                }
            }else {
                // needsLoad is false once startPlayback issued a load, so the paused player is
                // resumed and the tap-to-play hint hidden.
                if (playerHelper != null) {
                    playerHelper.resumeView(playerView);
                }

                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean canShow) {
        super.setUserVisibleHint(canShow);
        if (canShow) {
            // 首刷
            if (!loadReady || !isResumed()) {
                pendingLoad = true;
                return;
            }

            // A player paused by an earlier hide is resumed in place instead of reloading the
            // video from the start.
            if (playerHelper != null && resumePending) {
                // 暂停的 恢复
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                playerHelper.resumeView(playerView);
                resumePending = false;
            }else if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getUrl())) {
                startPlayback();// start work
                resumePending = false;
            }

        }else {
            pendingLoad = false;
            resumePending = false;
            // Three cases on hide: a loaded, unfinished player is paused and marked for resume; an
            // idle or ended player is stopped and marked for reload; with no player and no URL
            // only the reload mark is set. With no player but a URL, only the cleared flags
            // change.
            if (playerHelper != null && !playerHelper.isIdle() && !playerHelper.isEnded()) {
                resumePending = true;
                playerHelper.pauseView(playerView);
            }else if (playerHelper != null) {
                playerHelper.stop();
                needsLoad = true;
            } else if (videoInfo == null || TextUtils.isEmpty(videoInfo.getUrl())) {
                resumePending = false;
                needsLoad = true;
            }
        }
    }

    @Override
    protected boolean needAudioFocus() {
        return false;
    }

    @Override
    public int getPageId() {
        return 66;
    }

    @Override
    public String getClsName() {
        return "DuetVideoPlayFragment";
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Acts only when the player is ready. While playing it pauses and brings the hint to the front
     * whatever play is; while paused it resumes only when play is false. So a tap, which passes
     * false, toggles, and the SearchTerm reset, which passes true, can only pause.
     */
    public void updatePlayback(boolean play) {
        if (playerHelper != null && playerHelper.isReady()) {
            if (playerHelper.isPlaying()) {
                playerHelper.pauseView(playerView);
                if (hintView != null) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.bringToFront();
                }
            }else if (!play) {
                playerHelper.resumeView(playerView);
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void startPlayback() {
        // canReportPv comes from the base class; when it returns false nothing is bound or loaded.
        if (!canReportPv()) {
            return;
        }

        // Defers while a SearchTerm event has set a non-zero progressIndex; the handler calls back
        // here when an event with resultId 0 arrives.
        if (progressIndex != 0) {
            pendingPlay = true;
            return;
        }

        // cacheMode is set to 1 once, when the shared player is first created.
        if (playerHelper == null) {
            playerHelper = new VsMediaPlayer(getContext());
            playerHelper.cacheMode = 1;
        }
        // Stopping before binding means a repeated call starts a fresh bind instead of stacking a
        // second load on the running one.
        playerHelper.stop();

        // Callers check that videoInfo and its URL are present; the player gets the vid and a
        // one-element URL list with the state and size listeners.
        playerHelper.bindVideo(getContext(),playerView,playerListener, videoSizeListener, videoInfo.vid, Collections.singletonList(videoInfo.getUrl()), "", false);
        playerHelper.loadVideoForPreview(getContext(),videoInfo,this);

        // Cleared only after a load was issued, so onResume and setUserVisibleHint resume instead of reloading.
        needsLoad = false;
    }

    /**
     * The observer captured in initViews may no longer be alive; then the listener is removed
     * through the view's current observer. Clearing both fields makes a second call do nothing.
     */
    private void removeLayoutListener() {
        if (layoutObserver != null && layoutListener != null) {
            if (layoutObserver.isAlive()) {
                layoutObserver.removeOnGlobalLayoutListener(layoutListener);
            }else if (playerView != null) {
                playerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            layoutObserver =null;
            layoutListener= null;
        }
    }

    /**
     * Does nothing when the spinner is missing or already hidden; clearAnimation stops the
     * rotation that showLoading started.
     */
    private void hideLoading() {
        if (loadingView == null || loadingView.getVisibility() != View.VISIBLE) {
            return;
        }

        loadingView.clearAnimation();
        loadingView.setVisibility(View.INVISIBLE);
    }

    private void initViews(View view) {
        // Tutorial pages get a black background behind the player.
        if (duetInfo != null && "tutorial".equals(duetInfo.duet_video_id)) {
            view.setBackgroundColor(getResources().getColor(com.tornetra.common.R.color.black));
        }

        playerView = view.findViewById(R.id.player_view);
        toolBar = view.findViewById(R.id.title_bar);
        playerView.setOnClickListener(this);
        loadingView  = view.findViewById(R.id.fl_loading);
        coverView = view.findViewById(R.id.iv_main);
        categoryView = view.findViewById(R.id.tv_category);
        // The category label shows only when a non-empty category title exists; otherwise it takes
        // no space.
        if (duetInfo != null && !TextUtils.isEmpty(duetInfo.duet_category_title)) {
            categoryView.setText(duetInfo.duet_category_title);
            categoryView.setVisibility(View.VISIBLE);
        }else {
            categoryView.setVisibility(View.GONE);
        }
        // Both the player and the cover are clipped to corners with a 6dp radius.
        playerView.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(getContext(), 6)));
        playerView.setClipToOutline(true);

        coverView.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(getContext(), 6)));
        coverView.setClipToOutline(true);
        toolBar.setIvBackOnClickListener(this);

        // Tutorial pages hide the right action; other pages show a tutorial action that onClick
        // handles through tv_right_action.
        if ("tutorial".equals(duetInfo.duet_video_id)) {
            toolBar.setRightActionVisible(View.GONE);
            toolBar.findViewById(com.talriza.chat.net.R.id.iv_back).setBackgroundResource(R.drawable.statistics_item_back);
        }else {
            toolBar.setRightActionText(R.string.str_tutorial);
            toolBar.setRightActionVisible(View.VISIBLE);
            toolBar.setTvRightActionOnClickListener(this);
        }

        toolBar.setTitleText(duetInfo != null && duetInfo.duet_title != null ? duetInfo.duet_title : "");

        if (view instanceof ViewGroup) {
            // Extra top padding for the status bar, applied when the root is a ViewGroup.
            AndroidUtils.addStatusBarPadding((ViewGroup) view);
        }

        view.findViewById(R.id.ll_container_music).setVisibility(View.GONE);
        descView = view.findViewById(R.id.tv_video_desc);
        playIcon = view.findViewById(R.id.iv_play_icon);
        // Only non-tutorial duets wire the join button, music link and description and show the
        // play icon; the tutorial branch hides all of these.
        if (duetInfo != null && !"tutorial".equals(duetInfo.duet_video_id)){
            View joinEventView = view.findViewById(R.id.ll_duet_join_event);
            joinEventView.setOnClickListener(this);

            if (null != duetInfo.duet_hottest_video_detail) {
                if (null != duetInfo.duet_hottest_video_detail.mDuetViedoinfo) {
                    // The music link is made visible and clickable only when the hottest video has
                    // a music title and MonkeyDetector does not report a monkey run; in that run
                    // its visibility is left as inflated.
                    if (null != duetInfo.duet_hottest_video_detail.mDuetViedoinfo.music_detail
                            && null != duetInfo.duet_hottest_video_detail.mDuetViedoinfo.music_detail.title) {
                        if (!MonkeyDetector.isUserMonkey()) {
                            View tvMusic = view.findViewById(R.id.tv_video_music);
                                tvMusic.setVisibility(View.VISIBLE);
                                tvMusic.setOnClickListener(this);
                        }
                    } else {
                        view.findViewById(R.id.tv_video_music).setVisibility(View.INVISIBLE);
                    }
                } else {
                    view.findViewById(R.id.tv_video_music).setVisibility(View.INVISIBLE);
                }
            }else {
                view.findViewById(R.id.tv_video_music).setVisibility(View.INVISIBLE);
            }

            final String infoText = duetInfo.duet_tmpl_desc;
            if (infoText != null) {
                descView.setText(infoText);
            }
            playIcon.setVisibility(View.VISIBLE);
        }else {
            playIcon.setVisibility(View.GONE);
            view.findViewById(R.id.tv_video_music).setVisibility(View.GONE);
            view.findViewById(R.id.ll_duet_join_event).setVisibility(View.GONE);

            view.findViewById(R.id.tv_duet_desc).setVisibility(View.GONE);

            view.findViewById(R.id.tv_duet_join_num).setVisibility(View.GONE);
        }

        if (hidePlayIcon) {
            playIcon.setVisibility(View.GONE);
        }

        posterView = (ImageView) view.findViewById(R.id.iv_poster);

        // Sets the first aspect ratio from the metadata width and height, before the player
        // reports a real size.
        updateLayoutRatio();

        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.popular_picture_url)) {
            // Returning false in both callbacks lets Glide still place the drawable on the cover
            // view; success also hides the poster.
            GlideUtil.loadCover(coverView, videoInfo.popular_picture_url, com.talriza.chat.net.R.color.black_20_p, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (posterView != null) {
                        posterView.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
        }

        hintView = view.findViewById(R.id.ll_play_hint);

        // Pages from from_hint or from_tutorial wait for the first global layout before loading;
        // every other source can load at once.
        if (fromSource != null && (fromSource.equals("from_hint") || "from_tutorial".equals(fromSource))) {
            layoutListener = () -> onLayoutReady();
            layoutObserver = playerView.getViewTreeObserver();
            layoutObserver.addOnGlobalLayoutListener(layoutListener);
        }else {
            loadReady = true;
        }

        // Spinner stays until the player reports STATE_READY, or until onPause hides it.
        showLoading();
    }

    /**
     * Runs on every global layout until loadReady is set. Playback starts only if a load was
     * queued or this is a tutorial, and the listener is removed only in that case; otherwise later
     * layouts return at the first check.
     */
    private void onLayoutReady() {
        if (loadReady) {
            return;
        }
        loadReady = true;

        if (pendingLoad || "tutorial".equals(duetInfo.duet_video_id)) {
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getUrl())) {
                startPlayback();
            }
            removeLayoutListener();
        }
    }

    /**
     * Needs a network connection, or only a toast shows. Hashtags come from the hottest video when
     * the duet has neither an activity id nor an activity title; otherwise the list holds one tag
     * built from the activity id and title.
     */
    private void openRecord( View v, Animator animation){
        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            List<HashTagInfo> hashTags = new ArrayList<>();

            if (TextUtils.isEmpty(duetInfo.activity_id) && TextUtils.isEmpty(duetInfo.activity_title)) {
                if (duetInfo.duet_hottest_video_detail != null && duetInfo.duet_hottest_video_detail.mDuetViedoinfo != null && duetInfo.duet_hottest_video_detail.mDuetViedoinfo.hashTags != null) {
                    hashTags = duetInfo.duet_hottest_video_detail.mDuetViedoinfo.hashTags;
                }
            } else {
                hashTags.add(new HashTagInfo(duetInfo.activity_id, duetInfo.activity_title,0L));
            }

            // The category id becomes its string form for the statistics event, sent with the duet
            // video id before the recorder opens.
            String oneColum = duetInfo.duet_category_id +"";;
            StatisticsManager.reportSimpleExtra(100069, duetInfo.duet_video_id,null ,oneColum ,null,null );
            // Camera type falls back to 0 when there is no hottest video detail.
            RecordDuetVideoActivity.startDuetVideoDefaultDuration(
                    getLifecycle(),getContext(), duetInfo.duet_video_url,
                    duetInfo.duet_video_id, duetInfo.duet_music_id, hashTags, fromSource,
                    duetInfo.duet_video_status, duetInfo.duet_hottest_video_detail == null ? 0 : duetInfo.duet_hottest_video_detail.duetCameraType, ComeFrom.DUET_RECOMMEND);
            // Same flag update as in onDestroy.
            if(LocalStatusManager.getInstance().isFlag256()) {
                LocalStatusManager.getInstance().setFlag32();
            }
        } else {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * Copies the duet fields into a new AfDuetInfo for the detail screen; the video URL is null
     * when there is no hottest video detail.
     */
    private void openInvestDetail(View v, Animator animation) {
        AfDuetInfo afDuetInfo = new AfDuetInfo();

        afDuetInfo.duetVideoid = duetInfo.duet_video_id;
        afDuetInfo.video_url =duetInfo.duet_hottest_video_detail == null ? null : duetInfo.duet_hottest_video_detail.getUrl();

        afDuetInfo.video_status = duetInfo.duet_video_status;
        afDuetInfo.join_num = duetInfo.duet_join_num;
        afDuetInfo.duet_cover_url = duetInfo.duet_picture_url;
        afDuetInfo.duet_info = duetInfo.duet_desc;
        afDuetInfo.duet_title = duetInfo.duet_title;

        afDuetInfo.music_id = duetInfo.duet_music_id;
        InvestDetailActivity.openDuetDetail(getContext(), afDuetInfo);
    }


    /**
     * Back, tutorial, invest and join actions run after AnimUtils plays the click animation; a
     * player tap and the music link act at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.talriza.chat.net.R.id.iv_back:
                AnimUtils.animateClick(view, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                    @Override
                    public void onAnimatedClick(View v, android.animation.Animator m) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
                break;
            case com.talriza.chat.net.R.id.tv_right_action:
                AnimUtils.animateClick(view, getLifecycle(), new AnimUtils.OnAnimatedClickListener(){
                    @Override
                    public void onAnimatedClick(View v, android.animation.Animator m) {
                        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                            // The application's channelName is used as the tutorial video URL;
                            // when it is empty the tap does nothing.
                            String url = VshowApplication.getInstance().channelName;
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }

                            StatisticsManager.reportSimpleLaunch(100128);

                            AfVideoInfo info = new AfVideoInfo();
                            info.setUrl(url);

                            // The tutorial page opens with "from_tutorial", which initViews treats
                            // as a source that waits for layout before loading.
                            TutorialPlayActivity.start(getLifecycle(),getContext(),info,"from_tutorial",ComeFrom.UNKNOWN);

                        } else {
                            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                        }
                    }
                });
                break;
            case R.id.player_view:
                updatePlayback(false);
                break;
            case R.id.invest_btn:
                AnimUtils.animateClick(view, getLifecycle(), new AnimUtils.OnAnimatedClickListener(){
                    @Override
                    public void onAnimatedClick(View v, Animator animation) {
                        openInvestDetail(v, animation);
                    }
                });
                break;
            case R.id.tv_video_music:// 点击音乐
            case R.id.ll_container_music:
                if (duetInfo != null && duetInfo.duet_hottest_video_detail != null && duetInfo.duet_hottest_video_detail.mDuetViedoinfo != null) {
                    openMusicCollect();
                }
                  break;
            case R.id.ll_duet_join_event:
                AnimUtils.animateClick(view, getLifecycle(), new AnimUtils.OnAnimatedClickListener(){
                    @Override
                    public void onAnimatedClick(View v, Animator animation) {
                        openRecord(v, animation);
                    }
                });
                  break;
        }
    }

    /**
     * Returns early when the hottest video info is missing; a video_status of 1 or 2 shows the
     * removed-video toast instead of opening the music page.
     */
    private void openMusicCollect() {
        if (duetInfo == null || duetInfo.duet_hottest_video_detail == null || duetInfo.duet_hottest_video_detail.mDuetViedoinfo == null) {
            return;
        }
        StatisticsManager.reportStringExtra(100096, null, duetInfo.duet_hottest_video_detail.mDuetViedoinfo.music_detail.music_id, null, videoInfo.vid);
        if (AndroidUtils.containsInt(duetInfo.duet_hottest_video_detail.mDuetViedoinfo.video_status, 1, 2)) {
            showToastRes(R.string.video_removed);
        } else {
            if (null != getActivity()) {
                // Launches only while the host is not finishing and isAdded() holds.
                if (!getActivity().isFinishing() && isAdded()) {
                    MusicCollectActivity.launch(getContext(), duetInfo.duet_hottest_video_detail.mDuetViedoinfo.music_detail);
                }
            }
        }
    }

    /**
     * Tutorial pages get fresh MATCH_PARENT params, which replace the inflated ones, with the
     * metadata ratio if videoInfo exists. Other pages keep their params and only change the ratio
     * when both dimensions are positive: 540x960 gives "540:960".
     */
    private void updateLayoutRatio() {
        if ("tutorial".equals(duetInfo.duet_video_id)) {
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

            if (videoInfo != null) {
                lp.dimensionRatio = videoInfo.width + ":" + videoInfo.heigh;
            }

            playerView.setLayoutParams(lp);
        }else if (videoInfo != null && videoInfo.width > 0 && videoInfo.heigh > 0) {
            // 固定比例
           ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
           if (layoutParams instanceof ConstraintLayout.LayoutParams) {
               ((ConstraintLayout.LayoutParams) layoutParams).dimensionRatio = videoInfo.width + ":" + videoInfo.heigh;
               playerView.setLayoutParams(layoutParams);
           }
        }
    }

    /**
     * Returns null without an activity, leaving layoutFixed false so the next size report retries.
     * Otherwise it returns a size scaled against the real screen width and the content height.
     */
    private ViewGroup.LayoutParams computeLayoutParams(int width, int height) {
        if (getActivity() == null) {
            return null;
        }

        topPadding = 0;
        layoutFixed = true;

        if (containerHeight == 0) {
            containerHeight = AndroidUtils.getContentHeight(getActivity());
        }

        float heightPercent,widthPercent,percent;

        // Landscape example with screen width 1080 and container 1920: a 2160x1080 video has
        // height below 1920, so percent is 2.0, the size becomes 1080x540 and topPadding is (1920
        // - 540) / 2 = 690.
        if (height < width) {
            // 横屏适配全屏
            if (width < AndroidUtils.getRealScreenWidth(getActivity()) || height < containerHeight) {
                percent = width / (float)AndroidUtils.getRealScreenWidth(getActivity());
                width = AndroidUtils.getRealScreenWidth(getActivity());
                height = (int)Math.ceil(height / percent);
                topPadding = (containerHeight - height) / 2;
            }
        }else if (height == width) {
            // Square videos always fill the screen width: 540x540 on a 1080-wide screen gives
            // percent 0.5 and 1080x1080.
            percent = width / (float)AndroidUtils.getRealScreenWidth(getActivity());
            width = AndroidUtils.getRealScreenWidth(getActivity());
            height = (int)Math.ceil(height / percent);
        }else {
            // 竖屏
            if (width <= AndroidUtils.getRealScreenWidth(getActivity()) && height <= containerHeight) {
                widthPercent =  width / (float)AndroidUtils.getRealScreenWidth(getActivity());
                heightPercent = height / (float)containerHeight;
                percent = Math.min(widthPercent,heightPercent);
                if (widthPercent > heightPercent) {
                    percent = widthPercent;
                }

                width = (int)Math.ceil(width / percent);
                height = (int)Math.ceil(height / percent);
            }else {
                widthPercent =  width / (float)AndroidUtils.getRealScreenWidth(getActivity());
                heightPercent = height / (float)containerHeight;
                percent = Math.min(widthPercent,heightPercent);
                if (widthPercent > heightPercent) {
                    percent = widthPercent;
                }

                width = (int)Math.ceil(width / percent);
                height = (int)Math.ceil(height / percent);
            }
        }

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(width,height);
        // A value of 0 is the parent id in ConstraintLayout, so the view is pinned to all four
        // parent edges and centered at its fixed size.
        lp.rightToRight = 0;
        lp.leftToLeft = 0;
        lp.bottomToBottom = 0;
        lp.topToTop = 0;
        return lp;
    }

    /**
     * Starts the animation only when the spinner was hidden, so repeated BUFFERING reports don't
     * restart it; bringToFront puts it above the player and cover.
     */
    private void showLoading() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.bringToFront();
            loadingView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_progressbar_anim);
            loadingView.startAnimation(animation);
        }
    }

    /**
     * A true value hides the play icon and stops its animation; a false value changes nothing.
     */
    public void onEventMainThread(ToggleState state) {
        if (state == null) {
            return;
        }

        if (state.getValue()) {
            if (playIcon != null) {
                playIcon.clearAnimation();
                playIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A negative resultId naming another video pauses this one. A non-negative resultId is stored
     * in progressIndex, and 0 runs a deferred start unless the text names a different video.
     * Example: resultId 2 makes startPlayback defer; a later 0 with this vid, or with null text,
     * plays.
     */
    public void onEventMainThread(SearchTerm term) {
        if (term == null) {
            return;
        }

        if (term.resultId < 0 && videoInfo != null && !TextUtils.equals(term.text,videoInfo.vid)) {
            // reset
            updatePlayback(true);
            return;
        }

        if (term == null || term.resultId < 0) {
            return;
        }

        this.progressIndex = term.resultId;

        if (pendingPlay && progressIndex == 0) {
            // 是当前视频 或 未切页
            if (term.text != null && videoInfo != null && !TextUtils.equals(term.text,videoInfo.vid)) {
                return;
            }

           startPlayback();
            pendingPlay = false;
        }
    }

}
