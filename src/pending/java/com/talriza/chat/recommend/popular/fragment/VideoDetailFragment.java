package com.talriza.chat.recommend.popular.fragment;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import comment.CommentHelper;
import app.norvolin.ShareConfig;
import app.video.detail.ActivityResultViewModel;
import app.video.detail.PlayListViewModel;
import app.video.detail.VideoActionViewModel;
import app.video.detail.VideoDetailViewModel;
import follow2.FollowDialog;
import app.feed4.ExposureItem;
import app.feed4.TagItem;
import app.feed4.VideoSlot;
import follow.FollowManager;
import app.indexing.VideoIndexTask;
import log.Logger;
import app.player.monitor.PlayQualityMonitor;
import app.util2.NetworkUtils2;
import app.util2.ResultCallback;
import common.objectinfo.ObjectInfo;
import player.PopularTimeBarController;
import app.expose.quality.QualityChangeResult;
import quality2.VideoQualityManager;
import report.DetailReporter;
import router.RecordRouter;
import app.quality2.QualitySelectDialog;
import testing.MonkeyDetector;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.video.VideoListener;
import com.tn.lib.view.TipBar;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.score.internal.ScoreManager;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.main.tab.notification.NoticePermanentControl;
import com.talriza.chat.media.VideoInfoListener;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.net.rx.RxBaseResponse;
import com.talriza.chat.recommend.popular.play.PlayViewModel;
import com.talriza.chat.recommend.quality.eventbusmodel.EventVideoBufferCount;
import com.talriza.chat.recommend.quality.wedgit.SwitchQualityTipsView;
import com.talriza.chat.recommend.widget.HashtagRecyclerview;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.timebar.PopularTimeBar;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.GuideMaskingView;
import com.talriza.chat.ui.customview.LikeMaskingView;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.widget.VideoTitleView;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Detail page for one video: binds its info, drives its player and ad overlays, and reacts to
 * view-model and player events. Every player callback that touches views or the handlers goes
 * through runOnMainThread first.
 */
public class VideoDetailFragment extends BaseFragment implements ResultCallback, View.OnClickListener, View.OnLongClickListener {
    /**
     * Static, so one handler is shared by every instance of this fragment.
     */
    private static PlaybackCheckHandler delayHandler;
    public static boolean isDetailShowing;
    private static final String EMPTY_URL = Uri.EMPTY.toString();
    private TextView nameText;
    private boolean isShareSticker;
    private LottieAnimationView likeAnimationView;
    private long lastTapTime;
    private TextView commentCountView;
    private long currentTapTime;
    private TextView shareCountView;
    private ViewStub bottomStub;
    private View bottomView;
    private VelocityTracker velocityTracker;
    private ViewStub guideStub;
    private ViewStub likeStub;
    private boolean isFromRecommend;
    private TextView guideText;
    private boolean isPageVisible;
    private View guideView;
    private DetailReporter detailReporter;
    private ViewStub adStub;
    private View headerView;
    private VideoDetailViewModel detailViewModel;
    private ViewGroup adLayout;
    private AfHeadView headView;
    private VideoActionViewModel actionViewModel;
    private boolean hasGuideShown;
    private View followView;
    private PlayListViewModel playListViewModel;
    private boolean isAdShown;
    private TextView investView;
    private ActivityResultViewModel activityResultViewModel;
    private boolean isAdLoaded;
    private ImageView followIcon;
    private boolean isAdPlaying;
    private TextView locationView;
    private boolean isAdClicked;
    private TextView descriptionView;
    private ViewStub errorStub;
    private TextView durationView;
    private ViewStub webViewStub;
    private ImageView captionIcon;
    private FrameLayout webContainer;
    private HashtagRecyclerview hashtagList;
    private boolean isDuetShown;
    private WebView webView;
    private VideoTitleView titleView;
    private int bottomOffset;
    private ScaleAnimation scaleAnimation;
    private View titleLayout;
    private View.OnLayoutChangeListener layoutChangeListener;
    private MyImageView adCoverImage;
    private CommentHelper commentHelper;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private TextView adTitleText;
    private ViewStub duetStub;
    private TextView adDescText;
    private View duetView;
    private int pageState;
    private TextView adActionText;
    private TextView duetText;
    private TextView tipTitleText;
    private TextView adLabelText;
    private ViewStub originalStub;
    private TextView tipContentText;
    private FrameLayout adFrame;
    private View originalView;
    private View tipView;
    private SwitchQualityTipsView qualityTipsView;
    private TextView originalText;
    private FollowDialog followDialog;
    private ImageView originalIcon;
    private MyImageView originalCover;
    private TipBar tipBar;
    private LikeMaskingView likeMaskView;
    private PlayViewModel playController;
    private int cardHeight;
    private ViewStub actionStub;
    private ConstraintLayout rootLayout;
    private VideoIndexTask indexTask;
    private RelativeLayout actionLayout;
    private QualityChangeResult qualityInfo;
    private boolean isActionShown;
    private View coverLayout;
    private String sourceTag;
    private MyImageView coverImage;
    private PopularTimeBar timeBar;
    private ViewStub muteStub;
    private ViewStub commentStub;
    private PopularTimeBarController timeBarPresenter;
    private View muteView;
    private RelativeLayout commentLayout;
    private LottieAnimationView loadingView;
    private RelativeLayout bottomLayout;
    private TextView muteText;
    private ImageView playIconView;
    private MyImageView backgroundImage;
    private Handler mainHandler;
    private View rootView;
    private DelayHandler playHandler;
    private AfVideoInfo videoInfo;
    private MyImageView avatarImage;
    private TextureView textureView;
    private boolean isPrepared;
    private View avatarLayout;
    private VsMediaPlayer mediaPlayer;
    private ViewStub likeMaskStub;
    private GuideMaskingView guideMaskView;
    private TextView likeText;
    private boolean isReleased;
    private TextView likeCountView;
    private VideoInfoListener mediaHolder;
    /**
     * Observers are kept as fields so each LiveData always gets the same instance. LiveData
     * ignores a repeat observe() with the same observer and owner, and the same reference can
     * later be passed to removeObserver.
     */
    private final Observer<Integer> resumeObserver = intData -> resumeIfCurrent(intData);
    private final Observer<Integer> requestResultObserver = intData -> onRequestResult(intData);
    private final Observer<Integer> pageSelectedObserver = intData -> onPageSelected(intData);
    private final Observer<Integer> pauseObserver = intData -> pauseIfCurrent(intData);
    private final Observer<Integer> positionSelectedObserver = intData -> onPositionSelected(intData);
    private final Observer<Integer> seekProgressObserver = intData -> onSeekProgress(intData);
    private final Observer<VideoSlot> videoSlotObserver = info -> onVideoSlotEvent(info);
    private final Observer<ObjectInfo> mvEventObserver = info -> onMvEvent(info);
    private final Observer<ObjectInfo> likeEventObserver = info -> onLikeEvent(info);
    private final Observer<ObjectInfo> duetEventObserver = info -> onDuetEvent(info);
    private final Observer<ObjectInfo> playEventObserver = info -> onPlayEvent(info);
    private final Observer<ObjectInfo> shareEventObserver = info -> onShareEvent(info);
    private final Observer<ObjectInfo> videoUpdateObserver = info -> onVideoUpdate(info);
    private final Observer<ObjectInfo> shareCountObserver = info -> updateShareCount(info);
    private final Observer<ObjectInfo> videoDeleteObserver = info -> onVideoDeleteEvent(info);
    private final Observer<ObjectInfo> notifyEventObserver = info -> onNotifyEvent(info);
    private final Observer<ObjectInfo> inputEmptyObserver = info -> onInputEmpty(info);
    private final Observer<ObjectInfo> titleUpdateObserver = info -> onTitleUpdate(info);
    private final Observer<ObjectInfo> inputClearObserver = info -> onInputClear(info);
    private final Observer<ExposureItem> exposureObserver = object -> onExposureEvent(object);
    private final Observer<Object> likeCancelObserver = object -> onLikeCancelled(object);
    private final Observer<Boolean> followGuideObserver = aBoolean -> showFollowGuide(aBoolean);
    private final Observer<Pair<Boolean, String>> paddingObserver = pair -> updatePadding(pair);
    private final Observer<Boolean> followResultObserver = aBoolean -> onFollowResult(aBoolean);
    private final Observer<Boolean> followerFlagObserver = aBoolean -> setFollowerFlag(aBoolean);
    private final Observer<Boolean> likeStatusObserver = aBoolean -> updateLikeStatus(aBoolean);
    private final Observer<ExposureItem> exposureEventObserver = object -> onExposureEvent(object);
    private final Observer<String> followStateObserver = str -> updateFollowState(str);
    private final Observer<TagItem> likeChangedObserver = info -> onLikeChanged(info);
    private final Observer<TagItem> likeResultObserver = info -> onLikeResult(info);
    private final Observer<AfVideoInfo> videoInfoObserver = info -> updateVideoInfo(info);
    private final Observer<MvDetailInfo> mvDetailObserver = info -> openMvDetail(info);
    private final Observer<RxBaseResponse> responseObserver = response -> onResponse(response);
    private final Observer<AfDuetInfo> duetInfoObserver = info -> applyDuetInfo(info);
    private final Observer<QualityChangeResult> qualityObserver = info -> onQualityEvent(info);
    private final Observer<AfVideoInfo> nextVideoObserver = info -> startPlayback(info);
    private final String logTag = VideoDetailFragment.class.getSimpleName();
    public List<HashTagInfo> hashTags = new ArrayList<>();
    private boolean isTitleExpanded = false;
    /**
     * Symmetric offsets around zero; 00 is an octal literal and still equals 0.
     */
    private float[] shakeOffsets = new float[]{-30, -20, 00, 20, 30};
    private long[] shakeTimes = new long[2];
    private boolean isTouchDown = false;
    private boolean isPlayingAd = false;
    private boolean hasRequestedLikeStatus = false;
    private boolean isScrolling = false;
    private boolean isMoved = false;
    private boolean isLongPress = false;
    private float downX = 0.0F;
    private float downY = 0.0F;
    private float lastY = 0.0F;
    private boolean isDragging = false;
    private int pendingAction = 0;
    private boolean isFirstLoad = true;
    private boolean isPaused = false;
    private boolean isStopped = false;
    private QualitySelectDialog qualityDialog = null;
    private boolean isTipShown = false;
    private boolean isDuetLoaded = false;
    private boolean isOriginalLoaded = false;
    private boolean isCommentLoaded = false;
    private boolean isAdReported = false;
    private boolean isExposed = false;
    private boolean isPlayReported = false;
    private boolean isPlayCompleted = false;
    private boolean isFirstFrame = true;
    private VideoListener videoListener = new VideoListener() {
        private void applyVideoSize(final int arg1, final int arg2) {
            final ViewGroup.LayoutParams params1 = textureView.getLayoutParams();
            // Re-layout when the reported size differs from the current params, or on the first
            // call while isPlayingAd is still false. After that first pass, only a real size
            // change re-lays out the view.
            if ((params1 != null && (params1.width != arg1 || params1.height != arg2)) || !isPlayingAd) {
                final ViewGroup.LayoutParams params2 = createVideoLayoutParams(arg1, arg2);
                isPlayingAd = true;
                // A null result leaves the current layout untouched.
                if (params2 != null) {
                    textureView.setLayoutParams(params2);
                }
            }
        }

        @Override
        public void onRenderedFirstFrame() {
        }

        @Override
        public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
            // Layout params may only be changed on the UI thread, so the size is applied there.
            runOnMainThread(() -> applyVideoSize(width, height));
        }
    };
    private PlayQualityMonitor playerListener = new PlayQualityMonitor(this) {
        private void applyQuality(final Quality quality) {
            QualityChangeResult qualityEntity = playController.getPlayerStateLiveData().getValue();
            if (qualityEntity != null) {
                showQualityTips(quality, qualityEntity.getQuality());
            }
        }

        private void handleState(int state, boolean playWhenReady) {
            // 2: buffering, 3: ready, 4: ended
            if (state == 2) {
                // Each buffering state queues another 100001, and the ready branch below removes
                // them.
                playHandler.sendEmptyMessage(100001);
            } else if (state == 3) {
                resetPlayTimer();

                // Pending buffering messages are dropped before 100002 is sent, so a stale
                // buffering message cannot be handled after ready.
                playHandler.removeMessages(100001);
                final Message msg = new Message();
                msg.what = 100002;
                // playWhenReady travels boxed as a Boolean in msg.obj.
                msg.obj = playWhenReady;
                playHandler.sendMessage(msg);
            } else if (isShowAdInfoPage() && state == 4 && pageState < 1) {
                runOnMainThread(() -> showGuideHint());
            }
            // This stays 0 unless the player is ready and playing and the video carries
            // adStreamInfo.
            int validPlayMs = 0;
            if (state == 3 && playWhenReady) {
                if (timeBarPresenter != null) {
                    // A failure to schedule the time bar is swallowed so the rest of the ready
                    // handling still runs.
                    try {
                        timeBarPresenter.scheduleUpdate();
                    } catch (Exception ignored) {
                    }
                }
                hasStartedPlay = true;
                playStartRealtime = SystemClock.elapsedRealtime();
                bufferStartTime.set(SystemClock.elapsedRealtime());
                if (videoInfo != null && videoInfo.adStreamInfo != null) {
                    // Seconds are converted to milliseconds, e.g. 5 s gives 5000.
                    validPlayMs = videoInfo.adStreamInfo.getValidPlaySeconds() * 1000;
                }
                if (validPlayMs > 0) {
                    // Time left until the valid-play mark; e.g. 5000 - 3200 = 1800 ms.
                    // accumulatedTime is subtracted here as milliseconds. When the mark is already
                    // reached, the delay is 0 or less and nothing is scheduled.
                    int delay = validPlayMs - accumulatedTime;
                    if (delay > 0) {
                        // Removing first keeps at most one 100004 pending when ready-and-playing
                        // fires more than once.
                        playHandler.removeMessages(100004);
                        playHandler.sendEmptyMessageDelayed(100004, delay);
                    }
                }
                startProgressTimer();
                NoticePermanentControl.getInstance().statisticsDayPV();
            } else {
                // Every other case, including buffering and ready-but-paused, goes through
                // updateWatchTime(false).
                updateWatchTime(false);
            }
        }

        // pageState counts period transitions: the second one starts the pulse animation, and the
        // first shows the guide once if the ad info page is enabled.
        private void handleDiscontinuity() {
            if (pageState == 2) {
                // The pulse is skipped during monkey test runs.
                if (!MonkeyDetector.isUserMonkey()) {
                    startPulseAnimation();
                }
            } else if (!hasGuideShown && pageState == 1 && isShowAdInfoPage()) {
                showGuideView();
            }
        }

        @Override
        public void logBufferCount(int count) {
            super.logBufferCount(count);
            // super runs first, then the buffer count is posted on EventBus together with the
            // current video.
            EventBus.getDefault().post(new EventVideoBufferCount(videoInfo, count));
        }

        @Override
        public boolean isQualityAllowed(final Quality quality) {
            // A null candidate is always rejected.
            if (quality == null) {
                return false;
            }
            // With no globally selected quality, the candidate is rejected.
            Quality definition = VideoQualityManager.getInstance().getQualityLiveData().getValue();
            if (definition != null) {
                // Stats are paused when switching to this quality would change the URL.
                // TextUtils.equals treats two nulls as equal.
                if (videoInfo != null && mediaPlayer != null
                        && !TextUtils.equals(VideoQualityManager.getInstance().getVideoUrl(videoInfo, quality.getDefinitionType()), videoInfo.getUrl())) {
                    mediaPlayer.pauseStats();
                }
                // A selected definition type of -1 rejects every candidate, even after stats were
                // paused above.
                if (definition.getDefinitionType() == -1) {
                    return false;
                }

                // The tips are posted to the UI thread, and true is returned without waiting for
                // them.
                runOnMainThread(() -> applyQuality(quality));
                return true;
            }
            return false;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, final int state) {
            // The base monitor sees the state before it is handled here.
            super.onPlayerStateChanged(playWhenReady, state);
            runOnMainThread(() -> handleState(state, playWhenReady));
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            super.onPositionDiscontinuity(reason);
            // Reason 0 is ExoPlayer's period transition. Other discontinuity reasons, such as
            // seeks, are ignored.
            if (reason == 0) {
                // A null videoInfo throws below and is only logged. pageState has already been
                // incremented by then.
                try {
                    pageState++;
                    // The presenter is released only when no default share URL is set and the
                    // network is available.
                    if (getPresenter() != null && TextUtils.isEmpty(ShareConfig.defaultShareUrl)
                            && NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance5())) {
                        getPresenter().release();
                    }
                    // The view is recorded by URL once per period transition.
                    ScoreManager.getInstance().recordVideoView(videoInfo.getUrl());
                    runOnMainThread(() -> handleDiscontinuity());
                } catch (Exception e) {
                    Logger.INSTANCE.error(logTag, "VideoDetail Exception:" + e);
                }
            }
        }

        private void showGuideHint() {
            showGuideView();
        }
    };
    /**
     * -1 means no player state has been seen yet.
     */
    private int lastPlayerState = -1;
    private boolean hasStartedPlay = false;
    private long playDuration = 0L;
    private int accumulatedTime = 0;
    private long playStartRealtime = 0L;
    private AtomicLong lastEventTime = new AtomicLong();
    private AtomicLong bufferStartTime = new AtomicLong();
    /**
     * -1 until a position is assigned. It is passed to the view model only when that is created.
     */
    private int position = -1;
    private int seekCount = 0;
    private boolean hasReportedPlayEvent = false;
    private boolean isEventPosted = false;
    private String qualitySource = "quality";
    /**
     * Despite the field name, this opens the recording screen for the video's sticker once k2()
     * holds. The pending request is cancelled before leaving the page.
     */
    private final Runnable hideGuideTask = new Runnable() {
        @Override
        public void run() {
            if (k2()) {
                detailViewModel.cancelRequest();
                RecordRouter router = new RecordRouter();
                router.openRecord(VideoDetailFragment.this, "play_sticker", null, videoInfo.getCharletId(),
                        isShareSticker ? ComeFrom.SHARE_SAME_STICKER : ComeFrom.RECORD_SAME_STICKER);
                // Resetting the flags makes a later run default to RECORD_SAME_STICKER with no
                // pending action.
                pendingAction = 0;
                isShareSticker = false;
            }
        }
    };

    /**
     * Clears the in-flight flag so bindVideoInfo may request the like status again. A "not liked"
     * result only updates the cache; videoInfo.like_flag and the animation are left as they are.
     */
    private void updateLikeStatus(boolean liked) {
        hasRequestedLikeStatus = false;
        if (liked) {
            CacheManager.getInstance().updateLikeFlag(videoInfo.vid, 1);
            videoInfo.like_flag = 1;
            likeAnimationView.setProgress(1.0F);
        } else {
            CacheManager.getInstance().updateLikeFlag(videoInfo.vid, 0);
        }
    }

    private void bindVideoInfo() {
        if (this.videoInfo == null) {
            return;
        }
        // The cache is refreshed only for a video it already holds, and never receives a new
        // entry.
        if (CacheManager.getInstance().getVideo(this.videoInfo.vid) != null) {
            CacheManager.getInstance().updateVideo(this.videoInfo);
        }
        AfVideoInfo videoInfo = this.videoInfo;
        // For status 1, the URL and duet camera type come from the matching upload in progress, if
        // there is one.
        if (videoInfo.video_status == 1) {
            AfVideoInfo info = UploadDraftManager.INSTANCE.getUploadingVideo(videoInfo.vid);
            if (info != null) {
                this.videoInfo.setUrl(info.getUrl());
                this.videoInfo.duetCameraType = info.duetCameraType;
            }
        }
        // -1 means the like state is unknown, so it is asked for unless a request is already in
        // flight.
        if (this.videoInfo.like_flag == -1 && !hasRequestedLikeStatus) {
            getPresenter().requestLikeStatus(this.videoInfo);
        }
        // Enabled shows the empty frame and liked shows the full one; any other state leaves the
        // animation as it is.
        if (this.videoInfo.isLikeEnable()) {
            likeAnimationView.setProgress(0.0F);
        } else if (this.videoInfo.isLiked()) {
            likeAnimationView.setProgress(1.0F);
        }
        refreshActionViews();
        // Follow state is reconciled only outside the recommend entry. It is set to 1 when the
        // user is followed and is a follower; otherwise a stale 1 becomes -1 and other values are
        // kept.
        if (!isFromRecommend) {
            AfUserInfo mUserinfo;
            if (FollowManager.getInstance().isFollowing(this.videoInfo.mUserinfo) && (mUserinfo = this.videoInfo.mUserinfo).isFollower) {
                mUserinfo.follow_flag = 1;
            } else {
                AfUserInfo userInfo = this.videoInfo.mUserinfo;
                if (userInfo.follow_flag == 1) {
                    userInfo.follow_flag = -1;
                }
            }
        }
        refreshFollowView();
        // The invest text is shown only when there is no invest icon URL and a name is present.
        if (TextUtils.isEmpty(this.videoInfo.mUserinfo.invest_icon_url) && !TextUtils.isEmpty(getInvestName(this.videoInfo))) {
            investView.setText(X1(2131887506) + getInvestName(this.videoInfo));
        }
        bindTitleView(titleView);
        // Hidden counts show an empty string instead of a number.
        likeCountView.setText(isCountHidden() ? "" : CommonUtils.formatCount(this.videoInfo.likecount));
        shareCountView.setText(isCountHidden() ? "" : CommonUtils.formatCount(this.videoInfo.sharecount));
        commentCountView.setText(!isCountHidden() ? CommonUtils.formatCount(this.videoInfo.comment_count) : "");
        refreshBottomBar();
        // The recommend cache is written only when this page comes from recommend and t2() holds.
        if (isFromRecommend && t2()) {
            VshowApplication.recommendCache.setRecommendInfo(this.videoInfo);
        }
    }

    /**
     * Valid only when every listed field is non-empty and the type is positive; null is invalid.
     */
    private boolean isMvDetailValid(MvDetailInfo info) {
        return info != null && !TextUtils.isEmpty(info.getMv_id()) && info.getType() > 0
                && !TextUtils.isEmpty(info.getMin_android_version()) && !TextUtils.isEmpty(info.getMd5())
                && !TextUtils.isEmpty(info.getMaterial_url()) && !TextUtils.isEmpty(info.getVideo_url())
                && !TextUtils.isEmpty(info.getPicture_url()) && !TextUtils.isEmpty(info.getTitle());
    }

    /**
     * Safe to call repeatedly: each view model is created and observed only while its field is
     * still null. The fragment itself, not its view lifecycle, owns every observation.
     */
    private void initViewModels() {
        if (detailViewModel == null) {
            (detailViewModel = new ViewModelProvider(this).get(VideoDetailViewModel.class)).setPosition(position);
            detailViewModel.getUiStateLiveData().observe(this, followResultObserver);
            detailViewModel.getFollowLiveData().observe(this, followerFlagObserver);
            detailViewModel.getLikeLiveData().observe(this, likeStatusObserver);
            detailViewModel.getItemLiveData().observe(this, exposureEventObserver);
            detailViewModel.getMessageLiveData().observe(this, followStateObserver);
            detailViewModel.getTagLiveData().observe(this, likeChangedObserver);
            detailViewModel.getTagUpdateLiveData().observe(this, likeResultObserver);
            detailViewModel.getVideoInfoLiveData().observe(this, videoInfoObserver);
            detailViewModel.getMvDetailLiveData().observe(this, mvDetailObserver);
            detailViewModel.getResponseLiveData().observe(this, responseObserver);
            detailViewModel.getDuetInfoLiveData().observe(this, duetInfoObserver);
        }
        if (playController == null) {
            (playController = new ViewModelProvider(this).get(PlayViewModel.class)).getPlayerStateLiveData().observe(this, qualityObserver);
            playController.getNextVideoLiveData().observe(this, nextVideoObserver);
        }
    }
}
