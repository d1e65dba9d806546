/*
 * Shows one video of a paged feed and drives its playback, overlays, counts, and its follow, like,
 * duet, sticker and MV actions. The arguments supply the AfVideoInfo, the page position and the
 * home-feed flag. onCreate registers on EventBus and builds the view models, and onCreateView
 * binds the views and the cached info. setUserVisibleHint, onResume or the first layout then call
 * playVideo, which binds the VsMediaPlayer to the texture view with playerListener and
 * videoListener. Player state changes move to the main thread and become messages on the page's
 * DelayHandler (100001 to 100010), which clears the cover, starts guides, polls the scene checks
 * every 500 ms and tracks watch time for the ad trackers. Results come back through LiveData
 * observers on VideoDetailViewModel, PlayViewModel and the parent's PlayListViewModel, and
 * handlers that receive a position act only on the matching page; static state (the
 * PlaybackCheckHandler, keepPlaying, VshowApplication.extras) is shared by every page.
 */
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
import logging.Logger;
import app.player.monitor.PlayQualityMonitor;
import app.util2.NetworkUtils2;
import app.util2.ResultCallback;
import common.objectinfo.ObjectInfo;
import player.PopularTimeBarController;
import app.expose.quality.QualityChangeResult;
import quality2.VideoQualityManager;
import navigation.PageRouter;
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
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import adapter.HashTagVideoAdapter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.talriza.chat.ad.room.AdStreamInfo;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.room.ad.AdConfigHelper;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.utils.AppPreferences;
import app.util2.AndroidUtils;
import app.data.model.ActiveFlag;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.HandlerThread;
import android.os.Process;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.CommonDialog;
import com.tn.lib.widget.dialog.DialogListener;
import com.transsion.updatesdk.VersionManager;
import com.talriza.chat.R;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.data.LocalStatusManager;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.ConfirmDialog;
import login.LoginLauncher;
import android.content.Context;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import app.comment.VideoPagerAdapter;
import app.data.model.StatusEvent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import com.talriza.chat.camera.mvlist.MvListActivity;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.VideoUrlList;
import java.io.File;
import app.util2.ToastUtils2;
import executor.AppExecutors;
import app.preload.VideoCacheFiles;
import app.preload.VideoCacheManager;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterDialogHelper;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.utils.TimeDisplayUtils;
import app.data.model.MvVideoItem;
import java.util.Random;
import app.span.PillSpan;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talriza.chat.glide.BitmapLogHelper;
import com.talriza.chat.webview.AlertChromeClient;
import com.talriza.chat.webview.ExternalUrlWebViewClient;
import com.talriza.chat.webview.JsCallAndroid;
import com.talriza.chat.webview.WebViewInitializer;
import java.lang.ref.WeakReference;
import app.data.model.VideoLoadParams;
import playback.PlaybackState;
import app.dialog3.RoundedOutlineProvider;
import android.view.LayoutInflater;
import androidx.fragment.app.DialogFragment;
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity;
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity;
import logging.Logger2;
import app.data.model.FeedRequest;
import app.main.home.HomeTabFragment;
import permission.PermissionUtils2;
import com.talriza.chat.collect.activity.AggregatePageActivity;
import com.talriza.chat.collect.fragment.info.AggInfo;
import com.talriza.chat.utils.AnimUtils;
import app.data.model.NamedToggle;
import app.data.model.PageResetEvent;
import android.content.Intent;
import com.talriza.chat.me.person.draft.VideoUploadActivity;
import com.talriza.chat.utils.VideoUrlUtils;
import app.base.page.PageViewConfig;
import app.data.model.ShareInfoEvent;
import app.data.model.MuteFlag;
import app.data.model.PauseFlag;
import app.data.model.EmptyCatalog;
import app.data.model.HashtagTouchState;

/**
 * Detail page for one video: binds its info, drives its player and ad overlays, and reacts to
 * view-model and player events. Every player callback that touches views or the handlers goes
 * through runOnMainThread first.
 *
 * Detail page of a popular video: player surface, touch and long-press handling,
 * follow state and ad panels.
 *
 * Full-screen detail page for one feed video at a given position. It drives playback, like,
 * follow, comment and music actions, and mobile-data and login prompts. Several prompts count the
 * videos recorded in VshowApplication.extras, which loadVideo fills.
 *
 * Page fragment for a single video in the vertical list. It holds its observers as final fields so
 * that unbindLiveData can hand back exactly the instances that were registered.
 *
 * 视频播放页 Fragment
 *
 * Detail page for one video. It binds author, scene-specific views and hashtags, and handles
 * double-tap likes, follow state and same-sticker requests. Bus events are applied only when their
 * position matches this page.
 *
 * Shows one video of a paged list. The position argument identifies the page, and events carrying
 * another position are ignored.
 *
 * Fragment that shows a video in the popular feed. It holds the click and touch
 * handlers, the live-data observers, the guide and animation helpers, and two small
 * handler classes that drive playback checks and delayed guide display.
 */
public class VideoDetailFragment extends BaseFragment implements ResultCallback, View.OnClickListener, View.OnLongClickListener {

    /**
     * Static, so one instance serves every page of this class. Each caller first points its weak
     * reference at itself, so a queued message 10 (the play/pause toggle) or 11 (the long press)
     * acts on the page that sent it last.
     */
    private static PlaybackCheckHandler delayHandler;
    public static boolean isDetailShowing;
    /**
     * Passed as the load reason when playback starts from a tap or from the mobile-data dialog
     * rather than from a lifecycle step.
     */
    private static final String EMPTY_URL = Uri.EMPTY.toString();
    private TextView nameText;
    /**
     * Set from toggleSameSticker's isNew argument. It picks SHARE_SAME_STICKER over
     * RECORD_SAME_STICKER when the sticker flow continues, and it is reset to false once either
     * path has run.
     */
    private boolean isShareSticker;//same sticker flag
    private LottieAnimationView likeAnimationView;
    /**
     * Wall-clock time of the previous tap on the ad layout. It is 0 until the first tap, so the
     * first tap can never count as a double tap.
     */
    private long lastTapTime;
    private TextView commentCountView;//评论数
    private long currentTapTime;
    private TextView shareCountView;
    private ViewStub bottomStub;
    private View bottomView;
    /**
     * Obtained on ACTION_DOWN only when none is held, then recycled and nulled on ACTION_UP or
     * ACTION_CANCEL, so at most one tracker is alive per gesture.
     */
    private VelocityTracker velocityTracker;
    private ViewStub guideStub;
    private ViewStub likeStub;
    private boolean isFromRecommend;
    private TextView guideText;
    private boolean isPageVisible;
    private ViewGroup guideView;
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
    private VideoPagerAdapter commentHelper;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private TextView adTitleText;
    private ViewStub duetStub;
    private TextView adDescText;
    private View duetView;
    /**
     * Counts position discontinuities with reason 0 during the current play and is reset to 0
     * whenever the page is hidden. At 1 an ad with an info page may show its guide panel, at 2 the
     * share button pulses, and an ad that ends while it is still 0 shows the guide at once.
     */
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
    /**
     * PlayViewModel scoped to this fragment. Its player-state LiveData carries the quality result
     * read by onQualityEvent, applyQuality and the buffer-count handler, and its video-info
     * LiveData feeds startPlay(AfVideoInfo).
     */
    private PlayViewModel playController;
    private int cardHeight;
    private ViewStub actionStub;
    private ConstraintLayout rootLayout;
    private VideoIndexTask indexTask;
    private RelativeLayout actionLayout;
    /**
     * Latest quality result seen by onQualityEvent, stored even when the page is not resumed.
     * playVideo reads its source type, and null stands for mode 4096.
     */
    private QualityChangeResult qualityInfo;
    private boolean isActionShown;
    private View coverLayout;
    private String sourceTag;
    private MyImageView coverImage;
    private PopularTimeBar timeBar;
    private ViewStub muteStub;
    private ViewStub commentStub;
    /**
     * Built lazily once the player exposes its inner player, in loadVideo or showTimeBar.
     * releaseProgressHint releases and nulls it, so the next play builds a fresh one.
     */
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
    /**
     * Created in onCreateView before initViews, whose restartHideTimer may post to it. It holds
     * the page weakly and is emptied in onDestroy.
     */
    private DelayHandler playHandler;
    private AfVideoInfo videoInfo;
    private MyImageView avatarImage;
    private TextureView textureView;
    private boolean isPrepared;
    private View avatarLayout;
    /**
     * Set in loadVideo: the shared VsMediaPlayer.getInstance on the home feed, a private instance
     * elsewhere. onDestroyCleanup stops and nulls it unless keepPlaying is set.
     */
    private VsMediaPlayer mediaPlayer;
    private ViewStub likeMaskStub;
    private GuideMaskingView guideMaskView;
    private TextView likeText;
    private boolean isReleased;
    private TextView likeCountView;
    /**
     * Built once in startPlay(AfVideoInfo) and handed to the player on each play; when the player
     * reports loaded info it schedules the time bar.
     */
    private VideoInfoListener mediaHolder;
    /**
     * Tracks how long this page's video stays in view; built in onCreate. (Kept apart from
     * mediaHolder, the player's video-info listener.)
     */
    private VideoIndexTask stayTracker;
    /**
     * The Integer observers receive a page position and act only when it equals position, so one
     * value on a shared channel reaches a single page.
     */
    private final Observer<Integer> resumeObserver = intData -> resumeIfCurrent(intData);
    private final Observer<Integer> requestResultObserver = intData -> onRequestResult(intData);
    private final Observer<Integer> pageSelectedObserver = intData -> hideGuideOnPage(intData);
    private final Observer<Integer> pauseObserver = intData -> pauseIfCurrent(intData);
    private final Observer<Integer> positionSelectedObserver = intData -> onPositionSelected(intData);
    private final Observer<Integer> seekProgressObserver = intData -> hideOverlayForPosition(intData);
    private final Observer<VideoSlot> videoSlotObserver = info -> onVideoSlotUpdate(info);
    private final Observer<ObjectInfo> mvEventObserver = info -> onMvEvent(info);
    private final Observer<ObjectInfo> duetEventObserver = info -> onDuetEvent(info);
    private final Observer<ObjectInfo> playEventObserver = info -> onPlayEvent(info);
    private final Observer<ObjectInfo> videoUpdateObserver = info -> onVideoUpdate(info);
    private final Observer<ObjectInfo> shareCountObserver = info -> updateShareCount(info);
    private final Observer<ObjectInfo> commentCountObserver = info -> updateCommentCount(info);
    private final Observer<ObjectInfo> videoDeleteObserver = info -> onVideoDeleteEvent(info);
    private final Observer<ObjectInfo> inputEmptyObserver = info -> onInputEmpty(info);
    private final Observer<ObjectInfo> titleUpdateObserver = info -> onTitleUpdate(info);
    private final Observer<ObjectInfo> inputClearObserver = info -> onInputClear(info);
    /**
     * Registered on the parent's PlayListViewModel. exposureEventObserver below sends the detail
     * view model's pending-action items to the same onPlayerEvent handler.
     */
    private final Observer<ExposureItem> exposureObserver = object -> onPlayerEvent(object);
    private final Observer<Object> likeCancelObserver = object -> onLikeCancelled(object);
    private final Observer<Boolean> followGuideObserver = aBoolean -> showFollowGuide(aBoolean);
    private final Observer<Pair<Boolean, String>> paddingObserver = pair -> onBottomPaddingChanged(pair);
    private final Observer<Boolean> followResultObserver = aBoolean -> onFollowResult(aBoolean);
    private final Observer<Boolean> followerFlagObserver = aBoolean -> setFollowerFlag(aBoolean);
    private final Observer<Boolean> likeStatusObserver = aBoolean -> updateLikeStatus(aBoolean);
    private final Observer<ExposureItem> exposureEventObserver = object -> onPlayerEvent(object);
    private final Observer<String> followStateObserver = str -> updateFollowState(str);
    private final Observer<TagItem> likeChangedObserver = info -> onLikeChanged(info);
    private final Observer<TagItem> likeResultObserver = info -> onLikeResult(info);
    private final Observer<AfVideoInfo> videoInfoObserver = info -> updateVideoInfo(info);
    private final Observer<MvDetailInfo> mvDetailObserver = info -> openMvDetail(info);
    private final Observer<RxBaseResponse> responseObserver = response -> handleStickerResponse(response);
    private final Observer<AfDuetInfo> duetInfoObserver = info -> applyDuetInfo(info);
    private final Observer<QualityChangeResult> qualityObserver = info -> onQualityEvent(info);
    private final Observer<AfVideoInfo> nextVideoObserver = info -> startPlay(info);
    private final String logTag = VideoDetailFragment.class.getSimpleName();
    /**
     * Tag list behind the hashtag row. refreshHashTags copies it from the video,
     * refreshTagsForType adds a sticker or duet tag at the front, applyDuetInfo replaces it, and
     * startDuetRecord passes it on without the duet-title tags (showType 2).
     */
    public List<HashTagInfo> hashTags = new ArrayList<>();
    private boolean isTitleExpanded = false;
    /**
     * One entry is picked at random for each double-tap heart and passed to its shake animator.
     */
    private float[] shakeOffsets = new float[]{-30, -20, 00, 20, 30};
    private long[] shakeTimes = new long[2];
    private boolean isTouchDown = false;
    private boolean isVideoSizeApplied = false;
    private boolean hasRequestedLikeStatus = false;
    private boolean isScrolling = false;
    private boolean isMoved = false;
    private boolean isLongPress = false;
    private float downX = 0.0F;
    private float downY = 0.0F;
    private float lastY = 0.0F;
    private boolean isDragging = false;
    /**
     * Action waiting on the camera permission result for request 1001: 1 is the duet, 2 or 3 the
     * MV detail, 4 or 5 the draft list. setPendingAction stores it, and the handlers that finish
     * an action set it back to 0.
     */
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
    /**
     * Sizes the texture view to the decoded video each time the player reports a video size.
     */
    private VideoListener videoListener = new VideoListener() {
        private void applyVideoSize(final int width, final int height) {
            final ViewGroup.LayoutParams currentParams = textureView.getLayoutParams();
            // Re-layout when the reported size differs from the current params, or on the first
            // call while isVideoSizeApplied is still false. After that first pass, only a real size
            // change re-lays out the view.
            if ((currentParams != null && (currentParams.width != width || currentParams.height != height)) || !isVideoSizeApplied) {
                final ViewGroup.LayoutParams newParams = createVideoLayoutParams(width, height);
                isVideoSizeApplied = true;
                // Null params, which createVideoLayoutParams returns once no activity is attached,
                // leave the texture view as it is, even though the flag above is already set.
                if (newParams != null) {
                    textureView.setLayoutParams(newParams);
                }
            }
        }

        @Override
        public void onRenderedFirstFrame() {
        }

        @Override
        public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
            runOnMainThread(() -> applyVideoSize(width, height));
        }
    };
    /**
     * Listener passed to bindVideoDeferred. It answers the player's quality checks and turns state
     * changes and discontinuities into page updates, moving every view change onto the main
     * thread.
     */
    private PlayQualityMonitor playerListener = new PlayQualityMonitor(this) {
        // Shows the switch tips from the requested quality to the one held in playController's
        // state; with no state posted yet, nothing shows.
        private void applyQuality(final Quality quality) {
            QualityChangeResult qualityEntity = playController.getPlayerStateLiveData().getValue();
            if (qualityEntity != null) {
                showQualityTips(quality, qualityEntity.getQuality());
            }
        }

        // Turns player states into DelayHandler messages. Buffering (2) posts 100001, which shows
        // the overlay from showLikeIcon, and ready (3) cancels that and posts 100002, which clears
        // the cover and starts the guides and scene polling. Ready while playing also opens a
        // watch-time segment and arms the ad valid-play timer.
        private void handleState(int state, boolean playWhenReady) {
            // 2: buffering, 3: ready, 4: ended
            if (state == 2) {
                playHandler.sendEmptyMessage(100001);
            } else if (state == 3) {
                // Adds the open watch segment to accumulatedWatchMs and opens a new one at once.
                updateWatchTime(true);

                // Removing pending 100001 keeps the 300 ms message from loadVideo from showing the
                // overlay after the player is ready. The Boolean obj carries playWhenReady, and
                // DelayHandler hides the play overlay only when it is true.
                playHandler.removeMessages(100001);
                final Message msg = new Message();
                msg.what = 100002;
                msg.obj = playWhenReady;
                playHandler.sendMessage(msg);
            } else if (isShowAdInfoPage() && state == 4 && pageState < 1) {
                runOnMainThread(() -> showGuideHint());
            }
            int validPlayMs = 0;
            // Only ready-and-playing starts a segment; any other state, or a pause, closes it
            // through updateWatchTime(false).
            if (state == 3 && playWhenReady) {
                if (timeBarPresenter != null) {
                    try {
                        // Exceptions from the time bar are swallowed, so a failed update does not
                        // stop the rest of this state handling.
                        timeBarPresenter.scheduleUpdate();
                    } catch (Exception ignored) {
                    }
                }
                hasStartedPlay = true;
                // Start of the current watch segment; updateWatchTime adds the time elapsed since
                // it.
                playStartRealtime = SystemClock.elapsedRealtime();
                // A non-zero value tells playVideo that this play reached ready-and-playing, which
                // changes its source tags and lets a quality switch rebind the player.
                bufferStartTime.set(SystemClock.elapsedRealtime());
                if (videoInfo != null && videoInfo.adStreamInfo != null) {
                    validPlayMs = videoInfo.adStreamInfo.getValidPlaySeconds() * 1000;
                }
                if (validPlayMs > 0) {
                    // Time left until the valid-play mark; e.g. 5000 - 3200 = 1800 ms.
                    // accumulatedWatchMs is subtracted here as milliseconds. When the mark is already
                    // reached, the delay is 0 or less and nothing is scheduled.
                    int delay = validPlayMs - accumulatedWatchMs;
                    if (delay > 0) {
                        playHandler.removeMessages(100004);
                        // Message 100004 runs updateWatchTime(true) at the mark, and
                        // checkAdComplete then fires the valid-play trackers once.
                        playHandler.sendEmptyMessageDelayed(100004, delay);
                    }
                }
                // Records the author through syncFollowState(true) and arms the 30% message; both
                // return at once unless isAutoPlayEnabled is set.
                startProgressTimer();
                // Counts this start toward the daily page-view statistic of
                // NoticePermanentControl.
                NoticePermanentControl.getInstance().statisticsDayPV();
            } else {
                updateWatchTime(false);
            }
        }

        // Runs after pageState was raised. At 2 the share button pulses unless
        // MonkeyDetector.isUserMonkey() is true; at 1 an ad with an info page opens its guide
        // panel unless hasGuideShown is set.
        private void handleDiscontinuity() {
            if (pageState == 2) {
                if (!MonkeyDetector.isUserMonkey()) {
                    startPulseAnimation();
                }
            } else if (!hasGuideShown && pageState == 1 && isShowAdInfoPage()) {
                showAdGuidePanel();
            }
        }

        // Keeps the base logging and also posts the count on EventBus; this class's
        // EventVideoBufferCount handler counts buffering events at low definitions.
        @Override
        public void logBufferCount(int count) {
            super.logBufferCount(count);
            EventBus.getDefault().post(new EventVideoBufferCount(videoInfo, count));
        }

        // Returns true, and shows the switch tips, only when a global quality is selected and its
        // definition type is not -1. A null quality or no global selection returns false.
        @Override
        public boolean isQualityAllowed(final Quality quality) {
            if (quality == null) {
                return false;
            }
            Quality definition = VideoQualityManager.getInstance().getQualityLiveData().getValue();
            if (definition != null) {
                // When the URL for the requested definition differs from the playing URL, the
                // player's stats are paused.
                if (videoInfo != null && mediaPlayer != null
                        && !TextUtils.equals(VideoQualityManager.getInstance().getVideoUrl(videoInfo, quality.getDefinitionType()), videoInfo.getUrl())) {
                    mediaPlayer.pauseStats();
                }
                if (definition.getDefinitionType() == -1) {
                    return false;
                }

                runOnMainThread(() -> applyQuality(quality));
                return true;
            }
            return false;
        }

        // The base class sees the state first, then the page handles it on the main thread.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, final int state) {
            super.onPlayerStateChanged(playWhenReady, state);
            runOnMainThread(() -> handleState(state, playWhenReady));
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            super.onPositionDiscontinuity(reason);
            // Only discontinuities with reason 0 are counted; any other reason changes nothing
            // here.
            if (reason == 0) {
                try {
                    pageState++;
                    // The presenter is released only while ShareConfig.defaultShareUrl is empty
                    // and the network is up.
                    if (getPresenter() != null && TextUtils.isEmpty(ShareConfig.defaultShareUrl)
                            && NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                        getPresenter().release();
                    }
                    // Records a view of the URL with ScoreManager on each counted discontinuity.
                    // Any exception, a null videoInfo included, is logged, so the player callback
                    // itself does not fail.
                    ScoreManager.getInstance().recordVideoView(videoInfo.getUrl());
                    runOnMainThread(() -> handleDiscontinuity());
                } catch (Exception e) {
                    Logger.INSTANCE.error(logTag, "VideoDetail Exception:" + e);
                }
            }
        }

        private void showGuideHint() {
            showAdGuidePanel();
        }
    };
    /**
     * Restored from KEY_VIDEO_STATUS, which onSaveInstanceState fills with the home tab's
     * position, and -1 when nothing was saved. loadVideo returns early once and resets it to -1
     * when it is 0 and hasWebError is set.
     */
    private int lastPlayerState = -1;
    private boolean hasStartedPlay = false;
    private long playDuration = 0L;
    private long playStartRealtime = 0L;
    /**
     * Elapsed-realtime when startPlay(AfVideoInfo) began. For quality source types 4099 and 4100
     * playVideo uses the time since then as the start position.
     */
    private AtomicLong lastEventTime = new AtomicLong();
    /**
     * Reset to 0 in startPlay(AfVideoInfo) and set when playback becomes ready and playing;
     * playVideo branches on whether it is still 0.
     */
    private AtomicLong bufferStartTime = new AtomicLong();
    /**
     * Page index from the arguments; -1 until onCreate reads them.
     */
    private int position = -1;
    private int seekCount = 0;
    /**
     * Limits reportVideoView to one report per visible stint; cleared when the page is hidden or
     * an ad is replayed.
     */
    private boolean hasReportedPlayEvent = false;
    private boolean isEventPosted = false;
    private String qualitySource = "quality";
    /**
     * Despite the field name, this opens the recording screen for the video's sticker once isAdded()
     * holds. The pending request is cancelled before leaving the page.
     */
    private final Runnable hideGuideTask = new Runnable() {
        @Override
        public void run() {
            // toggleSameSticker posts this one second after calling fetchDetail, and
            // handleStickerResponse removes it when a response arrives first, so only one of the
            // two paths continues the sticker flow.
            if (isAdded()) {
                detailViewModel.cancelRequest();
                PageRouter router = new PageRouter();
                router.openRecord(VideoDetailFragment.this, "play_sticker", null, videoInfo.getCharletId(),
                        isShareSticker ? ComeFrom.SHARE_SAME_STICKER : ComeFrom.RECORD_SAME_STICKER);
                pendingAction = 0;
                isShareSticker = false;
            }
        }
    };

    /**
     * Observer of the detail view model's like status. It clears hasRequestedLikeStatus so a later
     * bind may ask again. True writes 1 to the cache and the video and fills the heart; false only
     * writes 0 to the cache and leaves like_flag on the video unchanged.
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

    /**
     * Rebinds the page from videoInfo: first the shared like, follow and count state, then the
     * author row reset to its default, then the views of the video's sceneType. Scene 1 makes the
     * author title clickable, 2 shows an author profile line, 3 and 6 an MV guide, 4 a sticker
     * tag, and 5 a duet tag. It returns at once before onCreateView or while detached.
     */
    private void bindVideoInfo() {
        if (!isViewReady()) {
            return;
        }
        bindVideoState();
        // The name falls back from userName to mUserinfo.name and then to an empty string.
        countText.setText(TextUtils.isEmpty(videoInfo.userName) ? (videoInfo.mUserinfo != null ? videoInfo.mUserinfo.name : "") : videoInfo.userName);
        ConstraintLayout.LayoutParams descLayoutParams = (ConstraintLayout.LayoutParams) countText.getLayoutParams();
        // 0 is ConstraintLayout's parent id, so by default the name row is pinned to the parent's
        // bottom; scene 2 unsets the constraint with -1.
        descLayoutParams.bottomToBottom = 0;
        closeImageView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        commentCountText.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
        updateLikeStatusView();
        moreView.setVisibility(View.INVISIBLE);
        divider.setVisibility(View.GONE);
        if (backgroundView != null) {
            backgroundView.setVisibility(View.GONE);
        }
        if (bottomActionView != null) {
            bottomActionView.setVisibility(View.GONE);
        }

        // The empty MvVideoItem is posted only when the host is MainTabActivity and
        // isVisibleAndInit() holds.
        if (getActivity() != null && getActivity() instanceof MainTabActivity && isVisibleAndInit()) {
            EventBus.getDefault().post(new MvVideoItem(0, "", null, null));
        }
        // Rebuilds the tag row with no extra tag; scenes 4 and 5 call it again to add their own
        // tag.
        refreshTagsForType(0);
        switch (videoInfo.sceneType) {
            case 1: {
                if (!TextUtils.isEmpty(resolveAuthorName(videoInfo))) {
                    countText.setText(resolveAuthorName(videoInfo));
                    titleView.setOnClickListener(this);
                }

                initBottomAction();
                break;
            }
            case 2: {
                refreshOnlineStatus();
                descView.setText(TimeDisplayUtils.formatElapsedTime(videoInfo.uploadtime));
                commentCountText.setText(videoInfo.userAge > 0 ? String.valueOf(videoInfo.userAge) : "");
                // Sex "F" picks the woman icon, any other non-empty value the man icon, and an
                // empty value no icon.
                commentCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(TextUtils.isEmpty(videoInfo.userSex) ? 0 : (videoInfo.userSex.equals("F") ? R.drawable.icon_woman_small : R.drawable.icon_man_small), 0, 0, 0);
                countView.setText(videoInfo.userCountry);
                countView.setVisibility(TextUtils.isEmpty(videoInfo.userCountry) ? View.GONE : View.VISIBLE);
                closeImageView.setVisibility(videoInfo.userPhotoAlbumNonempty ? View.VISIBLE : View.GONE);
                descView.setVisibility(View.VISIBLE);
                // The age line shows when an age above 0 or any sex is known; an age of 0 prints
                // as empty text.
                commentCountText.setVisibility((videoInfo.userAge > 0 || !TextUtils.isEmpty(videoInfo.userSex)) ? View.VISIBLE : View.GONE);

                descLayoutParams.bottomToBottom = -1;
            }
            break;
            case 3:
            case 6: {
                // A ViewStub removes itself from the tree when inflated, so this lookup finds it
                // only the first time and the MV guide views are inflated once per page.
                ViewStub stub = coverView.findViewById(R.id.layout_guide_container_stub);
                emptyStub = stub;
                if (emptyStub != null) {
                    View view = emptyStub.inflate();
                    backgroundView = view.findViewById(R.id.layout_mv_guide_container);
                    backgroundView.setOnClickListener(this);
                    authorView = view.findViewById(R.id.txt_mv_guide_des);
                    playIconView = view.findViewById(R.id.img_mv_play_icon);
                }
                if (backgroundView != null) {
                    // A video without mv_detail hides the guide and leaves the switch.
                    if (videoInfo.mv_detail == null) {
                        backgroundView.setVisibility(View.GONE);
                        break;
                    }
                    backgroundView.setVisibility(View.VISIBLE);
                    if (videoInfo.mv_detail.isMvCutType()) {
                        playIconView.setImageResource(R.drawable.icon_mv_cut);
                        authorView.setText(getResources().getString(R.string.str_create_mv_cut));
                    } else {
                        playIconView.setImageResource(R.drawable.play_ico_mv);
                        authorView.setText(getResources().getString(R.string.str_create_mv_cover));
                    }
                }
                break;
            }
            case 4:
                refreshTagsForType(1);
                break;
            case 5:
                refreshTagsForType(2);
                break;
            default:
                break;
        }
    }


    /**
     * The like, follow and count state of bindVideoInfo; it runs before the scene-specific views
     * are bound.
     */
    private void bindVideoState() {
        if (this.videoInfo == null) {
            return;
        }
        // Refreshes the cache entry only when the cache already holds this vid.
        if (CacheManager.getInstance().getVideo(this.videoInfo.vid) != null) {
            CacheManager.getInstance().updateVideo(this.videoInfo);
        }
        AfVideoInfo videoInfo = this.videoInfo;
        // For video_status 1 the URL and duet camera type come from the upload draft of the same
        // vid, when one exists.
        if (videoInfo.video_status == 1) {
            AfVideoInfo info = UploadDraftManager.INSTANCE.getVideoInfo(videoInfo.vid);
            if (info != null) {
                this.videoInfo.setUrl(info.getUrl());
                this.videoInfo.duetCameraType = info.duetCameraType;
            }
        }
        // like_flag -1 means the status is unknown; it goes to onVideoAction unless
        // hasRequestedLikeStatus shows that a request is already out.
        if (this.videoInfo.like_flag == -1 && !hasRequestedLikeStatus) {
            getPresenter().onVideoAction(this.videoInfo);
        }
        // A likeable video shows an empty heart and a liked one a full heart; any other video
        // keeps the heart as it was.
        if (this.videoInfo.isLikeEnable()) {
            likeAnimationView.setProgress(0.0F);
        } else if (this.videoInfo.isLiked()) {
            likeAnimationView.setProgress(1.0F);
        }
        bindAuthorAvatar();
        // Off the recommend path the author's follow flag is reconciled: following in
        // FollowManager plus isFollower sets 1, otherwise a flag of 1 drops back to -1, so
        // refreshFollowStatus asks again.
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
        refreshFollowStatus();
        // The challenge name is shown as text only when the author has no challenge icon.
        if (TextUtils.isEmpty(this.videoInfo.mUserinfo.invest_icon_url) && !TextUtils.isEmpty(getInvestName(this.videoInfo))) {
            investView.setText(getString(2131887506) + getInvestName(this.videoInfo));
        }
        bindTitle(titleView);
        // While isPlaybackMuted() holds, the count views stay empty.
        likeCountView.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(this.videoInfo.likecount));
        shareCountView.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(this.videoInfo.sharecount));
        commentCountView.setText(!isPlaybackMuted() ? CommonUtils.formatCount(this.videoInfo.comment_count) : "");
        initBottomAction();
        // The recommend cache is written only when this page comes from recommend and isResumed() holds.
        if (isFromRecommend && isResumed() && VshowApplication.osInfo != null) {
            VshowApplication.osInfo.setRecommendInfo(this.videoInfo);
        }
    }

    /**
     * An MV detail counts as complete only with a positive type and every string field below
     * non-empty; loadMvDetail then opens it without a further request.
     */
    private boolean isMvDetailValid(MvDetailInfo info) {
        return info != null && !TextUtils.isEmpty(info.getMv_id()) && info.getType() > 0
                && !TextUtils.isEmpty(info.getMin_android_version()) && !TextUtils.isEmpty(info.getMd5())
                && !TextUtils.isEmpty(info.getMaterial_url()) && !TextUtils.isEmpty(info.getVideo_url())
                && !TextUtils.isEmpty(info.getPicture_url()) && !TextUtils.isEmpty(info.getTitle());
    }

    private void initViewModels() {
        // Both fragment-scoped view models are created once and their observers wired once;
        // getPresenter calls this method, so any caller gets a ready VideoDetailViewModel.
        // setSourceType receives the page position.
        if (detailViewModel == null) {
            (detailViewModel = new ViewModelProvider(this).get(VideoDetailViewModel.class)).setSourceType(position);
            detailViewModel.getSaveStatus().observe(this, followResultObserver);
            detailViewModel.getFollowStatus().observe(this, followerFlagObserver);
            detailViewModel.getLikeStatus().observe(this, likeStatusObserver);
            detailViewModel.getPendingAction().observe(this, exposureEventObserver);
            detailViewModel.getMessage().observe(this, followStateObserver);
            detailViewModel.getActionEvent().observe(this, likeChangedObserver);
            detailViewModel.getAltActionEvent().observe(this, likeResultObserver);
            detailViewModel.getVideoInfo().observe(this, videoInfoObserver);
            detailViewModel.getMvDetail().observe(this, mvDetailObserver);
            detailViewModel.getResponseData().observe(this, responseObserver);
            detailViewModel.getDuetInfo().observe(this, duetInfoObserver);
        }
        if (playController == null) {
            (playController = new ViewModelProvider(this).get(PlayViewModel.class)).getPlayerStateLiveData().observe(this, qualityObserver);
            playController.getVideoInfoLiveData().observe(this, nextVideoObserver);
        }
    }
    private TextView followersView;
    private View coverView;
    private ViewStub topGuideStub;
    private ViewStub overlayStub;
    /**
     * From the "ishome" argument. True on the home feed, where the player is the shared instance,
     * counts can be hidden, the share icon alternates and scene events are posted.
     */
    private boolean autoHideEnabled;
    private View titleBgView;
    private View bottomBarView;
    /**
     * The parent's PlayListViewModel, set through setViewModel and dropped in unbindLiveData.
     */
    private PlayListViewModel mainViewModel;
    private boolean isGuideShown;
    private View moreView;
    private TextView countText;
    private TextView descView;
    private TextView commentCountText;
    private ViewStub retryStub;
    private TextView countView;
    private ImageView closeImageView;
    private View divider;
    private HashTagVideoAdapter bannerView;
    private TextView guideNameView;
    private TextView guideDescView;
    private TextView guideActionView;
    private FrameLayout adContainer;
    private ViewStub bottomStub2;
    private boolean isStarted;
    private View bottomPaddingView;
    private MyImageView thumbImage;
    private ViewStub actionBarStub;
    private View bottomActionView;
    private RelativeLayout actionBarLayout;
    private ImageView muteIconView;
    private View bottomBarView2;
    private TextView likeStatusView;
    private boolean isErrorShown;
    private TextView likeCountText;
    private final String pageName = "VideoDetailFragment";
    private boolean hasDuet;
    private boolean isPlayStarted;
    private float downTime;
    private boolean isDestroyed;
    private boolean isCreateDone;
    private boolean isHandlingTouch;

    /**
     * Reports the click on the ad thread, then opens the ad's floor page. A link whose type query
     * is web_pop, in any letter case, opens the web popup with the event parameter when openEvent
     * is true and shows a toast otherwise. Any other link goes to AdConfigHelper, and an empty
     * floor page only reports.
     */
    private void handleAdClick(boolean openEvent) {
        postAdClickReport();

        String adUrl = getAdFloorPage();
        if (!TextUtils.isEmpty(adUrl)) {
            Uri uri = Uri.parse(adUrl);
            String type = uri.getQueryParameter("type");

            if (type != null && "web_pop".equals(type.toLowerCase())) {
                if (openEvent) {
                    showWebPopup(uri.getQueryParameter("event"));
                } else {
                    showToastRes(2131887618);
                }
            } else {
                AdConfigHelper.getInstance().openLinkInFragment(this, adUrl);
            }
        }
    }

    /**
     * Clears the ad flags of the current play, so a hidden page or an ad replay starts its ad
     * reporting afresh.
     */
    private void resetAdState() {
        isAdPlaying = false;
        isAdClicked = false;
        isAdReported = false;
    }

    /**
     * A tap on the video toggles play and pause, as the ad layout's single tap does.
     */
    private void reportDetailExposure() {
        if (delayHandler == null) {
            delayHandler = new PlaybackCheckHandler();
        }
        // The handler is static and shared, so the page reattaches itself before each send.
        delayHandler.setFragmentRef(new WeakReference<>(this));
        delayHandler.sendEmptyMessage(WHAT_DELAY_TO_PLAY);
    }

    /**
     * The logged-in branch of the chat tap. Its twin in the feed's share sheet (recommend.share.ShareImpl
     * onChatClicked -> showStickerHint) does nothing there either: this version opens no chat from the
     * player, only the login for logged-out users.
     */
    private void refreshUi() {
    }

    /**
     * Inflates the ad guide panel on first use and wires its five clickable views to onClick. On
     * each call it fills the panel from the ad fields: the icon, the author name, the title with
     * the ad-tag pill, and the button text.
     */
    private void showAdGuidePanel() {
        if (guideView == null) {
            View view = guideStub.inflate();
            guideView = view.findViewById(2131361924);
            guideView.setFocusable(true);
            guideView.setEnabled(true);
            avatarImage = guideView.findViewById(2131361922);
            guideNameView = guideView.findViewById(2131361923);
            durationView = guideView.findViewById(2131361928);
            guideDescView = guideView.findViewById(2131361912);
            guideActionView = guideView.findViewById(2131361926);
            guideNameView.setOnClickListener(this);
            durationView.setOnClickListener(this);
            avatarImage.setOnClickListener(this);
            guideDescView.setOnClickListener(this);
            guideActionView.setOnClickListener(this);
        }

        // hideGuideView posts the matching ActiveFlag(false).
        EventBus.getDefault().post(new ActiveFlag(true));
        guideView.setVisibility(View.VISIBLE);
        if (!isGuideShown) {
            isGuideShown = true;
        }
        // The icon is loaded as a 77 dp square with 6 dp rounded corners.
        RoundedCorners roundTrans = new RoundedCorners(AndroidUtils.dpToPx(getContext(), 6));
        int width = AndroidUtils.dpToPx(getContext(), 77);
        RequestOptions mRequestOptions = RequestOptions.bitmapTransform(roundTrans).override(width, width);
        GlideHelper.with(guideView).load(getAvatarIcon(videoInfo)).apply(mRequestOptions).into(avatarImage);
        guideNameView.setText(resolveAuthorName(videoInfo));
        setAdAwareText(durationView, getTitleText(videoInfo));

        String buttonText = getAdButtonText();
        // An empty button text keeps whatever the view showed before.
        if (!TextUtils.isEmpty(buttonText)) {
            guideDescView.setText(buttonText);
        }
    }

    /**
     * Does nothing while isPlaybackPaused is set; otherwise it resumes the player on this texture
     * view and hides the play overlay.
     */
    private void attachPlayerSurface() {
        PlayListViewModel viewModel = mainViewModel;
        if (isPlaybackPaused) {
            return;
        }

        VsMediaPlayer player = mediaPlayer;
        if (player != null) {
            player.resumeView(textureView);
            toggleOverlay(false);
        }
    }

    /**
     * updateLayout runs first, so the view appears at the size computed for the video.
     */
    private void showTextureView() {
        TextureView view = textureView;
        if (view != null && view.getVisibility() != View.VISIBLE) {
            updateLayout();
            textureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Home-feed pages skip this. Elsewhere the comment bar is inflated on first use, and the mute
     * icon's stub inside view is inflated once, with status-bar padding on its frame.
     */
    private void showInteractViews(View view) {
        if (autoHideEnabled) {
            return;
        }

        if (actionBarLayout == null) {
            initCommentInput(actionBarStub.inflate());
        }
        actionBarLayout.setVisibility(View.VISIBLE);

        if (muteIconView == null) {
            ((ViewStub) view.findViewById(2131362099)).inflate();
            muteIconView = view.findViewById(2131362098);
            AndroidUtils.addStatusBarPadding((FrameLayout) view.findViewById(2131364551));
        }

        muteIconView.setVisibility(View.VISIBLE);
        muteIconView.setOnClickListener(this);
        view.findViewById(2131364587).setVisibility(View.VISIBLE);
    }

    /**
     * Reports event 100095. If this list was opened from the same challenge page, the activity
     * finishes instead of opening that page again.
     */
    private void openInvestDetail(String invest_id) {
        if (getActivity() == null || videoInfo == null || TextUtils.isEmpty(invest_id)) {
            return;
        }
        StatisticsManager.reportEvent(100095, invest_id, null, null, videoInfo.vid, null, videoInfo.recommendId, videoInfo.recommendAlgorithm);
        if (getActivity() instanceof PlayVideoListActivity) {
            if (TextUtils.equals(((PlayVideoListActivity) getActivity()).getFromActivity(), invest_id)) {
                getActivity().finish();
                return;
            }
        }
        if (isAdded()) {
            AfInvestInfo investInfo = new AfInvestInfo();
            investInfo.invest_id = invest_id;
            InvestDetailActivity.openInvestDetail(getContext(), investInfo);
        }
    }

    /**
     * Hides the layout at once; the offline toast shows only while the page is visible, resumed
     * and not hidden.
     */
    private void hideAdLayout(FrameLayout layout) {
        setSlideLayoutVisible(layout, false);
        if (getUserVisibleHint() && isResumed() && !isHidden()) {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * Scene-2 check for checkPlayProgress. Once more than 50% is buffered on another user's video,
     * the like-status view gets its top icon and polling stops (false); any other case returns
     * true, so the check runs again 500 ms later.
     */
    private boolean checkLikeHint() {
        if (videoInfo.sceneType == 2 &&
                mediaPlayer.getBufferedPercent() > 50 &&
                likeStatusView != null &&
                !isOwnVideo()) {
            likeStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2131689662, 0, 0);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Shows the interaction views, then stops if the mobile-data prompt is pending. On the first
     * call with network it calls the presenter's showTextAt with mode 2 on the home feed and 0
     * elsewhere. Without network it shows the tip bar and leaves isStarted false, so a later call
     * tries again.
     */
    private void startPlay(String from) {
        showInteractViews(rootView);
        if (checkMobileDataPrompt()) {
            return;
        }

        // A "Create" start loads the video regardless of isResumed().
        if ("Create".equals(from) || isResumed()) {
            loadVideo(from);
        }

        // The detail request and the related bookkeeping run once per page
        if (!isStarted && videoInfo != null) {
            if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                // A video for which isMetaData() returned true in onCreate skips the showTextAt
                // call here.
                if (!isDestroyed) {
                    getPresenter().showTextAt(videoInfo.vid, autoHideEnabled ? 2 : 0);
                }
                if (videoInfo.like_flag == -1) {
                    AppPreferences.getInstance().isLogin();
                }
                if (AppPreferences.getInstance().isLogin()) {
                    AppPreferences.isCurrentUser(videoInfo.mUserinfo);
                }
                if (tipBar != null) {
                    tipBar.setVisibility(View.GONE);
                }
                isStarted = true;
            } else {
                showNetworkTip(true);
                checkNetworkOnLoad();
            }
        }
    }

    /**
     * Handles touches on the texture and on the root view. Down checks for a double-tap like,
     * records the start and arms the long-press message; a move within 5 px past the long-press
     * timeout fires the long press. Up turns a leftward swipe of more than 100 px, with under 80
     * px of vertical drift, into an ad click or the author's profile, and the event counts as
     * consumed once it moved more than 10 px.
     */
    private boolean onContentTouch(View v, MotionEvent event) {
        // The event is consumed without any tracking when isResumed() is false or the host activity is
        // finishing.
        if (!isResumed() || (getActivity() != null && getActivity().isFinishing())) {
            return true;
        }

        boolean consumed = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = SystemClock.elapsedRealtime();
                handleDoubleTapLike(v, event);
                downX = event.getX();
                downY = event.getY();

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Message 11 runs resetLongPress after the long-press timeout. ACTION_UP and
                // ACTION_CANCEL clear downTime, so a message that arrives after release does
                // nothing.
                scheduleLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement under 5 px on both axes still counts as a held press.
                if (Math.abs(event.getX() - downX) < 5 && Math.abs(event.getY() - downY) < 5) {
                    if (downTime > 0) {
                        if (SystemClock.elapsedRealtime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                            downTime = 0;
                            onLongClick(textureView);
                            // The same event object then reaches the view's own handling as a
                            // cancel, which ends the press there after the long press fired.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    }
                }

                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downTime > 0) {
                    downTime = 0;
                }
                float offsetX = event.getX() - downX;
                float offsetY = event.getY() - downY;
                // deltaX is the negated x offset, so a leftward swipe is positive: moving from x
                // 400 to x 250 gives offsetX -150 and deltaX 150.
                int deltaX = (int) -offsetX;
                int deltaY = Math.abs((int) offsetY);

                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Velocity is in pixels per second; any non-zero x velocity qualifies.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) velocityTracker.getXVelocity();

                    if (deltaX > 10 || deltaY > 10) {
                        consumed = true;
                    }

                    // Swipe to the left: ad guide for ads, the author's profile otherwise
                    if (deltaX > 100 && 80 > deltaY && Math.abs(velocityX) > 0) {
                        // An ad with an avatar URL takes the ad-click path; any other video opens
                        // the author's profile and counts the swipe.
                        if (videoInfo != null && videoInfo.adStreamInfo != null && !TextUtils.isEmpty(videoInfo.adStreamInfo.getAvatar_url())) {
                            onGuideDismissed(v);
                        } else {
                            openUserProfile();
                            AppPreferences.getInstance().onSwipeToProfile();
                        }
                    }

                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (downTime > 0) {
                    downTime = 0;
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        return consumed;
    }

    /**
     * Returns when the layout has no children or is already shown. Otherwise it shows the layout
     * and slides it in from -205 dp, mirrored to +205 dp in right-to-left layouts, to 0.
     */
    private void showAdLayoutAnimated(FrameLayout layout) {
        if (layout.getChildCount() <= 0 || layout.getVisibility() == View.VISIBLE) {
            return;
        }

        layout.setVisibility(View.VISIBLE);
        layout.setFocusable(true);
        layout.setEnabled(true);

        boolean isRtl = AndroidUtils.isRtlLayout();
        float translation = VshowApplication.getInstance().dpToPx(-205.0F);

        ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "translationX",
                isRtl ? 0.0F - translation : translation, 0.0F);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    /**
     * Scene-5 check for checkPlayProgress. It posts scene event 1 and stops polling once the ad is
     * marked playing, the video is shorter than 6,000 ms, or playback passed 6,000 ms. For a 10 s
     * video at 4 s it returns true and checks again 500 ms later; other scenes, and a missing
     * player, also return true.
     */
    private boolean checkAdPlayTime() {
        VsMediaPlayer player = mediaPlayer;
        if (player == null || videoInfo.sceneType != 5) {
            return true;
        }

        if (isAdPlaying) {
            postSceneEvent(1);
        } else if (player.getDuration() < 6000 || mediaPlayer.getCurrentPosition() >= 6000) {
            postSceneEvent(1);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Finds the page's views by id, inflates the bottom, like and cover stubs once, and wires
     * clicks, long clicks and touches. It also loads the cover image, sets the follow button state
     * and the video size, and registers the layout listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        guideStub = view.findViewById(2131361925);
        timeBar = view.findViewById(2131363629);
        rootLayout = view.findViewById(2131364556);
        textureView = view.findViewById(2131363616);
        adStub = view.findViewById(2131363859);
        textureView.setOpaque(true);
        textureView.setOnClickListener(this);

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isAdded()) {
                    return;
                }
                // The listener acts on the first layout pass where isAdded() is true and then removes
                // itself. Until then it stays registered. Play starts from here only if
                // isHandlingTouch was already set.
                if (!isCreateDone) {
                    isCreateDone = true;
                    textureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    globalLayoutListener = null;
                    if (isHandlingTouch) {
                        startPlay("LayoutDone");
                    }
                }
            }
        };
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        coverImage = view.findViewById(2131362838);
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setOnClickListener(this);
        coverImage.setOnLongClickListener(this);
        // The texture and the root view share onContentTouch.
        textureView.setOnTouchListener((v, event) -> onTextureTouch(v, event));
        textureView.setLongClickable(true);
        view.setOnTouchListener((v, event) -> onCoverTouch(v, event));
        view.setLongClickable(true);
        backgroundImage = view.findViewById(2131362924);
        backgroundImage.setVisibility(View.VISIBLE);
        backgroundImage.setImageResource(2131230965);

        bottomBarView2 = view.findViewById(2131363020);
        bottomBarView2.setVisibility(View.VISIBLE);
        // Off the home feed, inside a PlayVideoListFragment, the cover loads only when this page
        // is not the list's current one; under any other parent it always loads. On the home feed
        // it loads on every entry but the first, which only clears the first-enter flag.
        if (!autoHideEnabled) {
            if (getParentFragment() instanceof PlayVideoListFragment) {
                int viewPagerPosition = ((PlayVideoListFragment) getParentFragment()).getCurrentPosition();
                if (viewPagerPosition != position) {
                    loadCoverImage();
                }
            } else {
                loadCoverImage();
            }
        } else {
            if (!AppPreferences.getInstance().isFirstEnter()) {
                loadCoverImage();
            } else {
                AppPreferences.getInstance().setFirstEnter(false);
            }
        }

        bottomStub2 = view.findViewById(2131362844);
        actionLayout = view.findViewById(2131363772);
        bottomStub = view.findViewById(2131364614);
        // The bottom layout is inflated once into coverView, and every author-row view below lives
        // in it.
        if (bottomStub != null) {
            if (coverView == null) {
                coverView = bottomStub.inflate();
            }
            bottomPaddingView = coverView.findViewById(2131363753);
            overlayStub = coverView.findViewById(2131364616);
            topGuideStub = coverView.findViewById(2131363783);
            bottomBarView = coverView.findViewById(2131362265);
            headView = coverView.findViewById(2131362839);
            moreView = coverView.findViewById(2131364518);
            bottomBarView.setOnClickListener(this);
            headView.getFlagView().setVisibility(View.GONE);
            divider = coverView.findViewById(2131363007);
            countText = coverView.findViewById(2131364312);
            countText.setOnClickListener(this);
            followIcon = coverView.findViewById(2131362101);
            followIcon.setOnClickListener(this);
            descView = coverView.findViewById(2131364372);
            commentCountText = coverView.findViewById(2131364178);
            countView = coverView.findViewById(2131364296);
            closeImageView = coverView.findViewById(2131363013);

            hashtagList = coverView.findViewById(2131363808);
            // The hashtag adapter reports taps through this fragment's onResult.
            bannerView = new HashTagVideoAdapter();
            bannerView.setListener(this);
            hashtagList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            hashtagList.setHasFixedSize(true);
            hashtagList.setAdapter(bannerView);
            // Touch state on the tag row is posted on EventBus as a HashtagTouchState.
            hashtagList.setCallbackListener(VideoDetailFragment::postHashtagTouchState);
            titleView = coverView.findViewById(com.talriza.chat.net.R.id.tv_title);
        }

        webViewStub = view.findViewById(2131361931);
        likeStub = view.findViewById(2131364615);
        if (likeStub != null) {
            View likeActionView = likeStub.inflate();
            likeStatusView = likeActionView.findViewById(2131364224);
            likeAnimationView = likeActionView.findViewById(2131363072);
            followersView = likeActionView.findViewById(2131364294);
            likeCountText = likeActionView.findViewById(2131364292);
            commentCountView = likeActionView.findViewById(2131364227);
            shareCountView = likeActionView.findViewById(2131364373);
            likeStatusView.setOnClickListener(this);
            likeAnimationView.setOnClickListener(this);
            commentCountView.setOnClickListener(this);
            shareCountView.setOnClickListener(this);
            // The heart is a Lottie animation from data_like.json with its images under images/,
            // shown empty at progress 0 until the like state is known.
            likeAnimationView.setImageAssetsFolder("images/");
            likeAnimationView.setAnimation("data_like.json");
            likeAnimationView.setProgress(0.0F);
            // Starts the home-feed alternation of the share icon.
            restartHideTimer();
        }

        AfVideoInfo info = videoInfo;
        // The author of the video never sees a follow button. On the home feed a logged-in user's
        // button follows follow_status, overridden by FollowManager's unfollow or follow record; a
        // logged-out user falls back to updateAvatarFollow.
        if (info != null && AppPreferences.isCurrentUser(info.mUserinfo)) {
            updateFollowIcon(false);
        } else if (autoHideEnabled) {
            if (AppPreferences.getInstance().isLogin()) {
                if (videoInfo.follow_status) {
                    if (FollowManager.getInstance().isUnfollowed(videoInfo.mUserinfo)) {
                        setFollowButtonStatus(false);
                    } else {
                        setFollowButtonStatus(true);
                    }
                } else {
                    if (FollowManager.getInstance().isFollowing(videoInfo.mUserinfo)) {
                        setFollowButtonStatus(true);
                    } else {
                        setFollowButtonStatus(false);
                    }
                }
            } else {
                updateAvatarFollow();
            }
        }

        actionBarStub = view.findViewById(2131363758);
        retryStub = view.findViewById(2131364476);
        adContainer = view.findViewById(2131362624);
        updateLayout();
        setupLayoutChangeListener();
        // A preset-type-2 video opened offline shows the play overlay at once.
        if (isPresetTypeTwo() && !NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            toggleOverlay(true);
        }
    }

    /**
     * Used by the texture double tap and by the ad layout's double tap. An open action layout
     * blocks the like, and no network shows a toast instead.
     */
    private void likeVideo() {
        AfVideoInfo info = videoInfo;
        // Secret videos cannot be liked. The remaining checks also require a URL, liking enabled
        // and getUserVisibleHint().
        if (info != null && info.isSecretVideo()) {
            return;
        }

        AfVideoInfo current = videoInfo;
        if (current != null &&
                !TextUtils.isEmpty(current.getUrl()) &&
                videoInfo.isLikeEnable() &&
                getUserVisibleHint()) {
            if (actionLayout != null && actionLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                return;
            }

            StatisticsManager.reportVideoEvent(100066, videoInfo, "0");
            getPresenter().onLikeClicked(videoInfo, position);
            AppPreferences.getInstance().onLikeVideo();
        }
    }

    /**
     * Disables the ad button, inflates the web view once, and loads the event URL while the
     * container stays hidden. onPageFinished at progress 100 slides it in, and hideSlideLayout
     * re-enables the button.
     */
    private void showWebPopup(String event) {
        bottomActionView.setEnabled(false);
        if (webContainer == null) {
            View view = webViewStub.inflate();
            webContainer = view.findViewById(2131361930);
            initWebView(view);
        }
        webContainer.setVisibility(View.GONE);
        webView.loadUrl(event);
    }

    /**
     * One step of the per-scene poll. Pending 100003 messages are dropped first, so only one chain
     * runs, and a missing player or hidden page ends the chain. Each scene check returns true to
     * check again 500 ms later and false to stop.
     */
    private synchronized void checkPlayProgress() {
        playHandler.removeMessages(100003);

        if (mediaPlayer == null || !getUserVisibleHint()) {
            return;
        }

        boolean shouldRePost = false;
        switch (videoInfo.sceneType) {
            case 2:
                shouldRePost = checkLikeHint();
                break;
            case 4:
                shouldRePost = checkPlayTimeTip();
                break;
            case 5:
                shouldRePost = checkAdPlayTime();
                break;
            case 6:
                shouldRePost = applyMvBackground();
                break;
            case 3:
                shouldRePost = applyMvBackground();
                break;
            default:
                break;
        }

        // Keep polling while the current scene still needs checking
        if (shouldRePost) {
            playHandler.sendEmptyMessageDelayed(100003, 500L);
        }
    }

    /**
     * Handles player and request items for this page only. Type 72 opens the duet recorder;
     * anything else goes through onVideoError. For type 11 with a code other than 110006 or
     * 210099, on a metadata-only page or one without a URL, showTextAt is called again when
     * online; offline sets isErrorShown so onResumeAction retries.
     */
    private void onPlayerEvent(ExposureItem item) {
        if (item == null) {
            return;
        }

        if (position == item.index) {
            if (72 == item.type) {
                if (videoInfo != null) {
                    prepareDuetRecord();
                }
                startDuetRecord();
            } else {
                onVideoError(item.count, item.tag, item.type);
                if (11 == item.type && item.count != 110006 && item.count != 210099) {
                    if (isDestroyed || TextUtils.isEmpty(videoInfo.getUrl())) {
                        if (NetworkUtils2.isNetworkAvailableWithTimeout(getContext(), 0L)) {
                            requestVideoQuality(videoInfo.vid);
                        } else {
                            stopObservingConnectivity();
                            checkNetworkOnLoad();
                            isErrorShown = true;
                        }
                    }
                }
            }
        }
    }
    /**
     * While set, leaving the page through onDestroyCleanup or a hide in setUserVisibleHint does
     * not stop the player. The preset-type-3 paths set it before preparePlayer, the delete paths
     * clear it, and a hide clears it one second later.
     */
    public static boolean keepPlaying;
    private TextView likeAddView;
    private TextView captionView;
    private View closeView;
    private boolean isFollowEnabled;
    private VideoActionViewModel dataCallback;
    private int lastLayoutHeight;
    private ViewStub tipStub;
    private TextView commentEdit;
    private TextView commentLabelView;
    private View backgroundView;
    private View commentSendButton;
    private QualitySelectDialog commentDialog;
    private MyImageView bgImageView;
    private View avatarContainer;
    private Handler adReportHandler;
    /**
     * Uptimes of the two most recent ACTION_DOWN events on the video, oldest first.
     */
    private long[] clickTimes = new long[2];
    private boolean hasShownTip;
    private boolean isAutoPlay;
    private FollowDialog dialogFragment;
    /**
     * Milliseconds watched in this visible stint, summed over play segments by updateWatchTime and
     * reset to 0 on hide; compared against the ad's valid-play seconds.
     */
    private int accumulatedWatchMs;

    // Asks before autoplaying over mobile data; returns true while the prompt is pending.
    private boolean checkMobileDataPrompt() {
        String networkType = CommonUtils.getNetworkType(VshowApplication.getInstance());
        boolean isOpen = AppPreferences.getInstance().getBoolean("generalautoplaywifi", true);
        // With no video recorded yet in VshowApplication.extras, the dialog asks before playing
        // off Wi-Fi when the preference stored under "generalautoplaywifi" is false and the
        // app-wide mobileDataAllowed flag is not set.
        if (VshowApplication.extras.size() == 0) {
            if (!"wifi".equals(networkType) && !isOpen && !VshowApplication.mobileDataAllowed) {
                Activity hostActivity = getActivity();
                if (hostActivity == null) {
                    return false;
                }
                // Walks up to the top-level activity, so the dialog is shown on it.
                while (hostActivity.getParent() != null) {
                    hostActivity = hostActivity.getParent();
                }
                // A finishing host still reports the prompt as pending, so nothing starts.
                if (hostActivity.isFinishing()) {
                    return true;
                }
                CommonDialog dialog = new AlertDialogBuilder.Builder()
                        .setTitle(getString(R.string.mobiledata))
                        .setContent(getString(R.string.mobiledata_desp))
                        .setPositiveButton(getString(R.string.continue_title))
                        .setListener(new DialogListener() {

                            @Override
                            public void onConfirm() {
                                // Confirming loads the video, hides the overlay and sets the
                                // app-wide mobileDataAllowed flag; cancelling shows the play
                                // overlay instead.
                                loadVideo(EMPTY_URL);
                                toggleOverlay(false);
                                VshowApplication.mobileDataAllowed = true;
                            }

                            @Override
                            public void onCancel() {
                                toggleOverlay(true);
                            }
                        })
                        .build();
                dialog.showSafely(hostActivity, "wifi");
                return true;
            }
        } else {
            // With exactly one video recorded, the off-Wi-Fi case only sets mobileDataTipShown and
            // never blocks.
            if (!"wifi".equals(networkType) && isOpen && VshowApplication.extras.size() == 1) {
                if (getActivity() == null) {
                    return false;
                }
                if (!VshowApplication.mobileDataTipShown) {
                    VshowApplication.mobileDataTipShown = true;
                }
            }
        }
        return false;
    }

    /**
     * Scenes 3 and 6: once the guide view exists and more than 25% is buffered, the guide gets the
     * cut or plain transparent background and polling stops. Until then, and for any other scene,
     * the method returns true.
     */
    private boolean applyMvBackground() {
        if (videoInfo.sceneType == 3 || videoInfo.sceneType == 6) {
            if (backgroundView != null && mediaPlayer.getBufferedPercent() > 25) {
                if (videoInfo.mv_detail != null && videoInfo.mv_detail.isMvCutType()) {
                    backgroundView.setBackgroundResource(R.drawable.video_transparent_bg_cut);
                } else {
                    backgroundView.setBackgroundResource(R.drawable.video_transparent_bg);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Texture touch is disabled for 600 ms, so a second tap or swipe in that time does nothing.
     * With an author, a list opened from the user's own page finishes; on MainTabActivity's home
     * tab another user's scene-2 video switches tabs; anything else opens the profile, in scene-2
     * mode for scene 2.
     */
    private void openUserProfile() {
        textureView.setEnabled(false);
        textureView.setLongClickable(false);
        if (videoInfo.mUserinfo != null) {
            if (getActivity() != null && getActivity() instanceof PlayVideoListActivity
                    && ((PlayVideoListActivity) getActivity()).isFromMe()) {
                getActivity().finish();
            } else if (getActivity() != null && getActivity() instanceof MainTabActivity && ((MainTabActivity) getActivity()).isHomeTabSelected()) {
                if (videoInfo.sceneType == 2 && !isOwnVideo()) {
                    ((MainTabActivity) getActivity()).switchToHomeTab();
                }
            } else if (getActivity() != null) {
                if (isAdded()) {
                    PersonActivity.startPersonPage(getActivity(), videoInfo.mUserinfo, videoInfo.sceneType == 2);
                }
            }
        }
        playHandler.postDelayed(this::enableTouch, 600);
    }

    /**
     * Reports the music tap, then refuses deleted videos (status 1 or 2) with a toast. A list
     * opened from the music page finishes back to it; otherwise the music page opens and its guide
     * flag is cleared.
     */
    private void onMusicClick() {
        if (videoInfo != null && videoInfo.music_detail != null) {
            StatisticsManager.reportStringExtra(100096, null, videoInfo.music_detail.music_id, null, videoInfo.vid);
            reportClickEvent(String.valueOf(videoInfo.music_detail.music_id), "4", "1", "2");
        }
        if (AndroidUtils.containsInt(videoInfo.video_status, 1, 2)) {
            showToastRes(R.string.af_video_deleted);
            return;
        }
        if (getActivity() != null && getActivity() instanceof PlayVideoListActivity &&
                ((PlayVideoListActivity) getActivity()).isFromMusic()) {
            getActivity().finish();
        } else {
            if (getActivity() != null && isAdded()) {
                MusicCollectActivity.launch(getContext(), videoInfo.music_detail);
                AppPreferences.getInstance().setMusicGuide(false);
            }
        }
    }

    /**
     * Slides bottomPaddingView from -260 dp, mirrored in right-to-left layouts, back to 0. On end
     * or cancel it clears isDragging and hides the layout.
     */
    private void animateSlideOut(FrameLayout layout) {
        final boolean rtl = AndroidUtils.isRtlLayout();
        float offset = VshowApplication.getInstance().dpToPx(-260.0F);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(bottomPaddingView, "translationX", rtl ? 0.0F - offset : offset, 0.0F);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isDragging = false;
                hideSlideLayout(layout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isDragging = false;
                hideSlideLayout(layout);
            }
        });
        animator.start();
    }

    /**
     * Scene-4 check, active only while isPlaybackMuted() holds and the play tip is not disabled. A
     * video under 3,000 ms posts scene event 1 at once; a longer one polls until 3,000 ms or until
     * the ad is marked playing, and every stopping case returns false.
     */
    private boolean checkPlayTimeTip() {
        if (isPlaybackMuted()) {
            if (LocalStatusManager.getInstance().isPlayTipDisabled()) {
                return false;
            }
            if (mediaPlayer.getDuration() < 3000) {
                postSceneEvent(1);
                return false;
            }
            if (!isAdPlaying && mediaPlayer.getCurrentPosition() < 3000) {
                return true;
            }
            postSceneEvent(1);
        }
        return false;
    }

    /**
     * On a match, and under a PlayVideoListFragment parent, resumePlayer(false) pauses this page's
     * player view.
     */
    private void pauseIfCurrent(int position) {
        if (this.position == position) {
            if (getParentFragment() instanceof PlayVideoListFragment) {
                resumePlayer(false);
            }
        }
    }

    /**
     * Forwards the comment bar's text (empty before the bar exists) with via as the source.
     */
    private void reportShareAction(String via) {
        if (dataCallback != null) {
            dataCallback.postInputAction(videoInfo, position, via, commentEdit != null ? commentEdit.getText().toString() : "");
        }
    }

    /**
     * One background thread at background priority carries every ad tracker request; it is created
     * on first use and its looper is quit in onDestroy.
     */
    private void initAdReportThread() {
        if (adReportHandler == null) {
            HandlerThread adReportThread = new HandlerThread("AdReportTrace", Process.THREAD_PRIORITY_BACKGROUND);
            adReportThread.start();
            adReportHandler = new Handler(adReportThread.getLooper());
        }
    }

    /**
     * True only when the ad tag equals "ad" in any letter case.
     */
    private boolean isAdVideo() {
        if (videoInfo != null) {
            AdStreamInfo adStreamInfo = videoInfo.adStreamInfo;
            if (adStreamInfo != null) {
                return "ad".equalsIgnoreCase(adStreamInfo.getAdTag());
            }
        }
        return false;
    }

    /**
     * resumePlayer(true) pauses this page's player view and shows the play overlay.
     */
    private void resumeIfCurrent(int position) {
        if (this.position == position) {
            resumePlayer(true);
        }
    }

    /**
     * A non-cancelable notice on the top-level activity. Confirming schedules the video for
     * VsAutoCleanManager's content cleanup, then finishes a video list or, elsewhere, resets this
     * page's player with keepPlaying cleared and asks the parent list to refresh.
     */
    private void showDeleteDialog(final AfVideoInfo videoInfo) {
        Activity hostActivity = getActivity();
        while (hostActivity != null && hostActivity.getParent() != null) {
            hostActivity = hostActivity.getParent();
        }

        if (hostActivity == null || hostActivity.isFinishing()) {
            return;
        }

        CommonDialog dialog = new AlertDialogBuilder.Builder()
                .setTitle(hostActivity.getString(R.string.del_dialog_title))
                .setPositiveButton(hostActivity.getString(com.talriza.chat.net.R.string._ok))
                .setCancelable(false)
                .setListener(new DialogListener() {
                    @Override
                    public void onConfirm() {
                        VsAutoCleanManager.Companion.getInstance().getContentVideo().scheduleClearVideo(videoInfo);
                        if (getActivity() != null && getActivity() instanceof PlayVideoListActivity) {
                            getActivity().finish();
                        } else {
                            if (videoInfo != null) {
                                keepPlaying = false;
                                preparePlayer(videoInfo);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).build();
        dialog.setCancelable(false);
        dialog.showSafely(hostActivity, "del_dialog");
    }

    /**
     * Labels the card by relationTag: 1, 2 and 3 each pick a label string, and any other value
     * hides the label. The avatar is reloaded as well.
     */
    private void updateRelationTag() {
        int relationTag = videoInfo == null ? 0 : videoInfo.relationTag;
        String feedTitle = null;
        if (relationTag == 1) {
            feedTitle = getString(R.string.follow_hope);
        } else if (relationTag == 2) {
            feedTitle = getString(R.string.close_friend);
        } else if (relationTag == 3) {
            feedTitle = getString(R.string.friend_top_card_hope);
        }

        if (TextUtils.isEmpty(feedTitle)) {
            if (descriptionView != null)
                descriptionView.setVisibility(View.GONE);
        } else {
            // The label lives in the cover view that initViews inflated, so it is looked up only
            // while descriptionView is still null.
            if (descriptionView == null) {
                descriptionView = coverView.findViewById(R.id.label_feed);
            }
            descriptionView.setText(feedTitle);
            descriptionView.setVisibility(View.VISIBLE);
        }
        GlideUtil.loadAvatar(headView.getHeadView(), getAdAvatarUrl(videoInfo));
    }

    /**
     * True when no follow offer applies: the logged-in user is the author, the author is already
     * followed (flag 1) while logged in, or the author has no user id. Callers return early on
     * true.
     */
    private boolean canFollowUser() {
        if ((AppPreferences.getInstance().isLoggedIn()
                && AppPreferences.isCurrentUser(videoInfo.mUserinfo))
                || (videoInfo.mUserinfo.follow_flag == 1
                && AppPreferences.getInstance().isLoggedIn())
                || TextUtils.isEmpty(videoInfo.mUserinfo.userid)) {
            return true;
        }
        return false;
    }

    /**
     * Pauses the player on this texture view and, when updateOverlay is true, shows the play
     * overlay.
     */
    private void resumePlayer(boolean updateOverlay) {
        if (mediaPlayer != null) {
            mediaPlayer.pauseView(textureView);
            if (updateOverlay) {
                toggleOverlay(true);
            }
        }
    }

    private void reportCommentInput() {
        if (dataCallback != null) {
            dataCallback.postTextAction(videoInfo, position, commentEdit != null ? commentEdit.getText().toString() : "");
        }
    }

    /**
     * True only when logged in and the current user is the video's author.
     */
    private boolean isOwnVideo() {
        return AppPreferences.getInstance().isLoggedIn() && videoInfo != null
                && AppPreferences.isCurrentUser(videoInfo.mUserinfo);
    }

    /**
     * A "switch_quality" reason asks playController to switch to the stored quality;
     * onQualityEvent stores qualityInfo before any such call. Any other reason asks it to play the
     * video.
     */
    private void onPlayerAction(String action) {
        if (TextUtils.equals("switch_quality", action)) {
            playController.switchQuality(qualityInfo.getQuality(), videoInfo);
        } else {
            playController.playVideo(videoInfo);
        }
    }

    /**
     * An ad that hides the avatar follow tag hides the follow icon; otherwise the follow state is
     * reapplied and the icon shown unless the user is the author.
     */
    private void updateAvatarFollow() {
        if (videoInfo != null && videoInfo.adStreamInfo != null && videoInfo.adStreamInfo.isHideAvatarFollowTag()) {
            updateFollowIcon(false);
        } else {
            updateFollowState(videoInfo);
            updateFollowIcon(true);
        }
    }

    /**
     * Starts playback of videoInfo when it has a URL; the parameter is the reason label handed to
     * playVideo. The player is created on first use, the 300 ms loading message is armed, and the
     * vid is recorded in VshowApplication.extras, whose size drives the mobile-data and login
     * prompts.
     */
    private void loadVideo(String url) {
        if (hasWebError && lastPlayerState == 0) {
            lastPlayerState = -1;
            return;
        }
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getUrl())) {
            if (mediaPlayer == null) {
                if (autoHideEnabled) {
                    mediaPlayer = VsMediaPlayer.getInstance(getContext());
                    isFollowEnabled = true;
                } else {
                    isFollowEnabled = false;
                    mediaPlayer = new VsMediaPlayer(getContext());
                }
            }

            playVideo(url);
            isAutoPlay = false;
            hasDuet = false;
            playHandler.sendEmptyMessageDelayed(100001, 300);
            resetPlaybackState();
            if (videoInfo != null) {
                // Keyed by vid, so replays of one video count once.
                VshowApplication.extras.put(videoInfo.vid, videoInfo.vid);
            }
            // From the tenth distinct video on, a logged-out user may get the login prompt.
            showLoginDialog();

            VersionManager.INSTANCE.onActionTriggered();
        }
        if (timeBarPresenter == null && mediaPlayer != null && mediaPlayer.getPlayer() != null) {
            timeBarPresenter = new PopularTimeBarController(timeBar, mediaPlayer.getPlayer(), null);
        }
    }

    /**
     * Shows the overlay from layout_like_view, inflated once with extra bottom padding, only for a
     * page where canReportPv() holds. The appear animation plays only when the overlay was not
     * already visible; clearCover and hideLikeIcon hide it again.
     */
    private void showLikeIcon() {
        if (!canReportPv()) {
            return;
        }
        if (bgImageView == null && rootView != null) {
            ViewStub bgStub = rootView.findViewById(R.id.layout_like_view);
            bgStub.inflate();
            bgImageView = rootView.findViewById(R.id.layout_like_view_child);
            addBottomPadding(bgImageView);
        }
        if (bgImageView == null) {
            return;
        }
        if (bgImageView.getVisibility() != View.VISIBLE) {
            bgImageView.bringToFront();
            bgImageView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.anim_like_appear_root_layout_animation);
            bgImageView.startAnimation(animation);
        }
    }

    private void onTitleUpdate(ObjectInfo info) {
        if (info == null || position != info.position) {
            return;
        }
        // Only a String draft is applied, and only when it differs from the current text, so an
        // equal draft does not run the text watcher.
        String title = info.defInputTxt instanceof String ? (String) info.defInputTxt : null;
        if (title != null && commentEdit != null && !TextUtils.equals(commentEdit.getText().toString(), title)) {
            commentEdit.setText(title);
        }
    }

    /**
     * Adds the open segment to accumulatedWatchMs: a segment opened at 10,000 ms elapsed and
     * closed at 13,200 adds 3,200. continuePlaying opens the next segment at once, while false
     * leaves none open, so a later call adds nothing. Each addition checks the ad valid-play mark.
     */
    private void updateWatchTime(boolean continuePlaying) {
        if (playStartRealtime > 0) {
            accumulatedWatchMs += SystemClock.elapsedRealtime() - playStartRealtime;
            playStartRealtime = continuePlaying ? SystemClock.elapsedRealtime() : 0;
            checkAdComplete();
        }
    }

    /**
     * Shows the previous count plus "+1": with likecount 42 the text is formatCount(41) + "+1". It
     * fades in while rising 20 dp for 900 ms, waits 1,500 ms, fades out over 600 ms and hides,
     * then re-enables the like button.
     */
    private void playLikeCountAnimation() {
        likeAddView.setText(CommonUtils.formatCount(videoInfo.likecount - 1) + "+1");

        likeAddView.setVisibility(View.VISIBLE);
        ObjectAnimator objAnimatorTop = ObjectAnimator.ofFloat(likeAddView, "translationY", 0, -SizeUtils.dp2px(20.0F));
        objAnimatorTop.setDuration(900);
        ObjectAnimator objAnimatorIn = ObjectAnimator.ofFloat(likeAddView, "alpha", 0.0f, 1.0f);
        objAnimatorIn.setDuration(900);
        ObjectAnimator objAnimatorOut = ObjectAnimator.ofFloat(likeAddView, "alpha", 1.0f, 0.0f);
        objAnimatorOut.setDuration(600);
        objAnimatorOut.setStartDelay(1500);
        objAnimatorOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimationView.setEnabled(true);
                likeAddView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                likeAnimationView.setEnabled(true);
                likeAddView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(objAnimatorIn).with(objAnimatorTop).before(objAnimatorOut);
        set.start();
    }

    private boolean isShowAdInfoPage() {
        if (videoInfo == null) {
            return false;
        }
        if (videoInfo.adStreamInfo != null && videoInfo.adStreamInfo.isShowAdInfoPage()) {
            return true;
        }
        return false;
    }

    private void reportCommentClick() {
        if (dataCallback != null) {
            dataCallback.postDraftAction(videoInfo, position, commentEdit != null ? commentEdit.getText().toString() : "");
        }
    }

    /**
     * Inflates the like mask once when its stub exists, then restarts its animation above the
     * other views.
     */
    private void showLikeMask() {
        if (likeMaskView == null) {
            if (likeMaskStub != null)
                likeMaskView = likeMaskStub.inflate().findViewById(R.id.like_mask);
            else
                return;
        }
        likeMaskView.setVisibility(View.VISIBLE);
        likeMaskView.initAnimation();
        likeMaskView.bringToFront();
        likeMaskView.startlike();
    }

    private void hideLikeIcon() {
        if (bgImageView != null && bgImageView.getVisibility() == View.VISIBLE) {
            bgImageView.clearAnimation();
            bgImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the comment sheet closes with an empty bar, the label and send button hide and the
     * default hint returns.
     */
    private void onInputEmpty(ObjectInfo info) {
        if (info == null || this.position != info.position || commentEdit == null)
            return;
        if (TextUtils.isEmpty(commentEdit.getText())) {
            commentLabelView.setVisibility(View.INVISIBLE);
            commentSendButton.setVisibility(View.INVISIBLE);
            commentEdit.setHint(R.string.write_comment);
        }
    }

    /**
     * After a comment is posted, the bar is emptied and loses focus.
     */
    private void onInputClear(ObjectInfo info) {
        if (info == null || this.position != info.position || commentEdit == null)
            return;
        commentEdit.setText("");
        commentEdit.setFocusable(false);
        if (commentSendButton != null) {
            commentSendButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from the ready message: hides and clears the cover, and hides the overlay from
     * showLikeIcon with it.
     */
    private void clearCover() {
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
            GlideUtil.clear(coverImage);
        }
        hideLikeIcon();
    }

    /**
     * Keeps the root layout's latest height in lastLayoutHeight; nothing else changes.
     */
    private void onLayoutChange(View v, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (getActivity() == null) {
            return;
        }
        if (lastLayoutHeight != bottom - top) {
            lastLayoutHeight = bottom - top;
        }
    }

    /**
     * Shows the follow dialog only when asked, when following applies (canFollowUser false), when
     * the author is not already followed and when no dialog from this page is open. Its follow
     * button runs onFollowClick.
     */
    private void showFollowGuide(Boolean show) {
        if (videoInfo == null || videoInfo.mUserinfo == null) {
            return;
        }
        if (!show) {
            return;
        }
        if (canFollowUser()) {
            return;
        }
        if (videoInfo.mUserinfo.isFollow()) { // 是否已经关注
            return;
        }
        if (dialogFragment != null) {
            return;
        }
        dialogFragment = FollowDialog.showFollowDialog(getChildFragmentManager(), getAdAvatarUrl(videoInfo), this::onFollowClick);
    }

    /**
     * Dismiss errors are ignored, and the reference is always dropped.
     */
    private void dismissDialog() {
        if (commentDialog != null) {
            try {
                commentDialog.dismiss();
            } catch (Exception e) {

            } finally {
                commentDialog = null;
            }
        }
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.releasePlayer();
        }
    }

    /**
     * Shown at most once: the login-dialog switch is 1, the user is logged out, it was not shown
     * before, and more than nine distinct videos were recorded. The right button starts login from
     * the top-level activity, and both buttons dismiss.
     */
    private void showLoginDialog() {
        if (AppPreferences.getInstance().getLoginDialogSwitch() == 1) {
            if (!AppPreferences.getInstance().isLoggedIn() && !AppPreferences.getInstance().isViewLoginShown()) {
                if (VshowApplication.extras.size() > 9) {
                    Activity hostActivity = getActivity();
                    while (hostActivity != null && hostActivity.getParent() != null) {
                        hostActivity = hostActivity.getParent();
                    }
                    if (hostActivity == null || hostActivity.isFinishing()) {
                        return;
                    }
                    final Activity loginActivity = hostActivity;
                    ConfirmDialog dialog = new ConfirmDialog(hostActivity);
                    dialog.showSimple(hostActivity, R.string.need_login,
                            com.talriza.chat.net.R.string.cancel, com.talriza.chat.net.R.string.confirm,
                            new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onRight() {
                                    if (getActivity() != null) {
                                        LoginLauncher.startLikeLoginIfOnline(loginActivity, "confirmlogin");
                                    }
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onLeft() {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    dialog.show();
                    AppPreferences.getInstance().markViewLoginShown();
                }
            }
        }
    }

    /**
     * Same value as MSG_WHAT_CHANGE_LIKE_ICON, so DelayHandler treats this message as the
     * share-icon toggle.
     */
    private static final int HANDLER_MESSAGE_HIDE = 100010;
    private static final int PULSE_ANIMATION_DURATION = 800;
    /**
     * -1 is Animation.INFINITE, so the pulse repeats until it is cancelled.
     */
    private static final int PULSE_ANIMATION_REPEAT_COUNT = -1;
    private boolean isAutoPlayEnabled;
    private ActivityResultViewModel commentListener;
    private String commentTargetId;
    private ViewStub bottomStub3;
    private View contentView;
    private boolean isAdLoading;
    private boolean isDialogShowing;


    /**
     * Needs getContext() to be non-null. The tips view is created once and added full width at the top of
     * adContainer's children.
     */
    private void showQualityTips(Quality oldQuality, Quality quality) {
        if (getContext() == null) {
            return;
        }
        if (qualityTipsView == null) {
            qualityTipsView = new SwitchQualityTipsView(getContext());
            qualityTipsView.setQualityViewModel(playController);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.addView(qualityTipsView, params);
        }
        qualityTipsView.show(oldQuality, quality);
    }

    /**
     * Returns until all the listed views exist. A secret video hides the like, count, comment and
     * like-status views and the follow icon, and shows the placeholder from bottomStub2, inflated
     * once. Otherwise those views come back and the placeholder hides; the comment bar is disabled
     * only for secret videos.
     */
    private void setSecretMode(boolean isSecretVideo) {
        if (headView == null
                || likeAnimationView == null
                || likeCountText == null
                || commentCountView == null
                || likeStatusView == null
                || shareCountView == null
                || adContainer == null
                || bottomStub2 == null) {
            return;
        }

        if (actionBarLayout != null) {
            actionBarLayout.setEnabled(!isSecretVideo);
        }

        if (isSecretVideo) {
            likeAnimationView.setVisibility(View.INVISIBLE);
            likeCountText.setVisibility(View.INVISIBLE);
            commentCountView.setVisibility(View.INVISIBLE);
            likeStatusView.setVisibility(View.INVISIBLE);
            updateFollowIcon(false);
            if (commentLayout != null) {
                commentLayout.setVisibility(View.INVISIBLE);
            }

            if (avatarContainer == null) {
                avatarContainer = bottomStub2.inflate();
            }
            avatarContainer.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.VISIBLE);
            likeAnimationView.setVisibility(View.VISIBLE);
            likeCountText.setVisibility(View.VISIBLE);
            commentCountView.setVisibility(View.VISIBLE);
            if (commentLayout != null) {
                commentLayout.setVisibility(View.VISIBLE);
            }

            if (avatarContainer != null) {
                avatarContainer.setVisibility(View.GONE);
            }
        }
        shareCountView.requestLayout();
    }

    private void removeLayoutListener() {
        if (rootLayout != null && layoutChangeListener != null) {
            rootLayout.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    private void onMoreAnimationEnd(View v, Animator animation) {
        if (commentListener != null) {
            commentListener.postVideoResult(videoInfo, position);
        }
    }

    /**
     * Scene-2 author line. The author sees no like-status view or divider; for other users, online
     * status 1 drops the avatar border and shows the more view and divider.
     */
    private void refreshOnlineStatus() {
        headView.setBorder(com.talriza.chat.net.R.color.color_80eeeeee, 1.0F);
        moreView.setVisibility(View.INVISIBLE);
        if (isOwnVideo()) {
            likeStatusView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            updateLikeStatusView();

            if (videoInfo != null && videoInfo.onlineStatus == 1) {
                headView.setBorder(com.talriza.chat.net.R.color.color_80eeeeee, 0.0F);
                moreView.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Liked branch of the like button. It reports 100066 with "1" where the like path reports "0",
     * disables the button, and passes the video and position to onFollowClicked.
     */
    private void onActionAnimationEnd(View v, Animator animation) {
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
            likeAnimationView.setEnabled(false);
            StatisticsManager.reportVideoTypeEvent(100066, videoInfo, "1");
            getPresenter().onFollowClicked(videoInfo, position);
        }
    }

    private void onCloseAnimationEnd(View v, Animator animation) {
        if (getActivity() != null && getActivity() instanceof PlayVideoListActivity) {
            getActivity().finish();
        }
    }

    /**
     * Builds a new QualitySelectDialog with the current quality's log title and shows it unless a
     * fragment tagged commentTargetId is already present; the tip bar is then refreshed for the
     * network state.
     */
    private void showCommentSheet() {
        if (commentDialog != null) {
            commentDialog = null;
        }
        commentDialog = QualitySelectDialog.newInstance(getQualityLogTitle(), videoInfo);

        if (commentDialog != null) {
            if (getChildFragmentManager().findFragmentByTag(commentTargetId) == null) {
                commentDialog.show(getChildFragmentManager(), commentTargetId);
                showNetworkTip(false);
            }
        }
    }

    /**
     * The event and every click tracker run on the ad thread.
     */
    private void postAdClickReport() {
        initAdReportThread();
        adReportHandler.post(() -> reportAdClick());
    }

    /**
     * Reports event 100111 with the bid id, then requests each click tracker URL; a null list
     * stops after the event.
     */
    private void reportAdClick() {
        if (videoInfo != null) {
            if (videoInfo.adStreamInfo != null) {
                String bidId = videoInfo.adStreamInfo.getBidId();
                StatisticsManager.getInstance().reportActivityEvent(100111, null, "6", null, bidId);
                List<String> clickTrackers = videoInfo.adStreamInfo.getClickTrackers();
                if (clickTrackers == null) {
                    return;
                }
                for (String url : clickTrackers) {
                    AdConfigHelper.getInstance().requestUrl(url);
                }
            }
        }
    }

    /**
     * Only ads schedule impression trackers, and they run on the ad thread.
     */
    private void scheduleAdImpressions() {
        if (videoInfo != null && videoInfo.adStreamInfo != null) {
            initAdReportThread();
            adReportHandler.post(() -> reportAdImpressions());
        }
    }

    private void reportAdImpressions() {
        if (videoInfo != null) {
            if (videoInfo.adStreamInfo != null) {
                List<String> impTrackers = videoInfo.adStreamInfo.getImpTrackers();
                if (impTrackers == null) {
                    return;
                }
                for (String url : impTrackers) {
                    AdConfigHelper.getInstance().requestUrl(url);
                }
            }
        }
    }

    /**
     * Requests each valid-play tracker URL; reached once per stint from checkAdComplete and from
     * scheduleStartPlayback.
     */
    private void reportAdValidPlay() {
        if (videoInfo != null) {
            if (videoInfo.adStreamInfo != null) {
                List<String> validPlayTrackers = videoInfo.adStreamInfo.getValidPlayTrackers();
                if (validPlayTrackers == null) {
                    return;
                }
                for (String url : validPlayTrackers) {
                    AdConfigHelper.getInstance().requestUrl(url);
                }
            }
        }
    }

    /**
     * Pulses the share button between 100% and 110% around its centre, 800 ms each way, until
     * cancelled. It is skipped without the view or handler, while an ad is loading, or for secret
     * videos, and a running pulse is replaced.
     */
    private void startPulseAnimation() {
        if (shareCountView == null
                || playHandler == null
                || isAdLoading
                || videoInfo.isSecretVideo()) {
            return;
        }
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
            shareCountView.clearAnimation();
        }

        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(PULSE_ANIMATION_DURATION);
        scaleAnimation.setRepeatCount(PULSE_ANIMATION_REPEAT_COUNT);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        shareCountView.startAnimation(scaleAnimation);
    }

    /**
     * Stops any pulse on the share button and, on the home feed, reschedules message 100010 five
     * seconds out. That message flips isAlternateIcon and calls this method again, so the share
     * icon alternates every 5 s.
     */
    private void restartHideTimer() {
        if (shareCountView != null) {
            shareCountView.clearAnimation();
            if (autoHideEnabled && playHandler != null) {
                playHandler.removeMessages(HANDLER_MESSAGE_HIDE);
                playHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_HIDE, 5000L);
                shareCountView.post(() -> updateShareIcon());
            }
        }
   }

    /**
     * Removes the exact observer instances that setViewModel and initViewModels added, and drops
     * the parent and detail view models; playController stays set.
     */
    private void unbindLiveData() {
        if (mainViewModel != null) {
            mainViewModel.getLiveEditState().removeObserver(videoSlotObserver);
            mainViewModel.getLiveChatState().removeObserver(exposureObserver);
            mainViewModel.getLiveObjectEvent().removeObserver(likeCancelObserver);
            mainViewModel.getLivePair().removeObserver(paddingObserver);
            mainViewModel.getLiveGuideBlocked().removeObserver(followGuideObserver);
            mainViewModel.getLiveSharedAction().removeObserver(shareCountObserver);
            mainViewModel.getLiveLoadedVideo().removeObserver(videoUpdateObserver);
            mainViewModel.getLiveSwitchAction().removeObserver(duetEventObserver);
            mainViewModel.getLiveShareState().removeObserver(inputEmptyObserver);
            mainViewModel.getLiveLikeState().removeObserver(titleUpdateObserver);
            mainViewModel.getLivePlayState().removeObserver(inputClearObserver);
            mainViewModel.getLiveCommentCount().removeObserver(commentCountObserver);
            mainViewModel = null;
        }

        if (detailViewModel != null) {
            detailViewModel.getSaveStatus().removeObserver(followResultObserver);
            detailViewModel.getFollowStatus().removeObserver(followerFlagObserver);
            detailViewModel.getLikeStatus().removeObserver(likeStatusObserver);
            detailViewModel.getPendingAction().removeObserver(exposureEventObserver);
            detailViewModel.getMessage().removeObserver(followStateObserver);
            detailViewModel.getActionEvent().removeObserver(likeChangedObserver);
            detailViewModel.getAltActionEvent().removeObserver(likeResultObserver);
            detailViewModel.getVideoInfo().removeObserver(videoInfoObserver);
            detailViewModel.getMvDetail().removeObserver(mvDetailObserver);
            detailViewModel.getResponseData().removeObserver(responseObserver);
            detailViewModel.getDuetInfo().removeObserver(duetInfoObserver);
            detailViewModel = null;
        }
        if (playController != null) {
            playController.getPlayerStateLiveData().removeObserver(qualityObserver);
            playController.getVideoInfoLiveData().removeObserver(nextVideoObserver);
        }
    }

    /**
     * Handles the JSON that arrives on the detail view model's message LiveData after a follow
     * request. When its userId is this video's author, the author is marked followed in the video
     * and the cache, the icon is updated, and a MeChangeInfo built from the JSON, with the author
     * attached, is posted. Empty text or no userId changes nothing.
     */
    private void updateFollowState(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(json);
        String followUserId = jsonObject.getString("userId");

        if (TextUtils.isEmpty(followUserId)) {
            return;
        }
        if (TextUtils.equals(followUserId, videoInfo.mUserinfo.userid)) {
            videoInfo.mUserinfo.setFollowed();
            CacheManager.getInstance().setFollowFlag(videoInfo.vid, 1);
            updateFollowState(videoInfo);
            MeChangeInfo meChangeInfo =
                    MeChangeInfo.fromJson(json);
            meChangeInfo.setUserInfo(videoInfo.mUserinfo);
            EventBus.getDefault().post(meChangeInfo);
        }
    }

    private void refreshSecretState() {
        if (videoInfo == null) {
            return;
        }
        setSecretMode(videoInfo.isSecretVideo());
    }

    /**
     * With an activity id or title, the tags become that single activity tag, otherwise an empty
     * list, and then the recorder opens. A null value does nothing.
     */
    private void applyDuetInfo(AfDuetInfo duetInfo) {
        if (duetInfo != null) {
            if (TextUtils.isEmpty(duetInfo.activity_id)
                    && TextUtils.isEmpty(duetInfo.activity_title)) {
                clearHashTagInfo();
            } else {
                HashTagInfo hashTag = new HashTagInfo(duetInfo.activity_id,
                        duetInfo.activity_title, 0L);
                hashTags = new ArrayList<>();
                hashTags.add(hashTag);
            }
            startDuetRecord();
        }
    }

    /**
     * Runs only if canReportPv() or the video is an ad, and never for monkey test users.
     */
    private void showGuide(int type) {
        if (!canReportPv() && !isAdVideo()) {
            return;
        }
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        // the slide-up guide is shown by the parent list fragment
        if (type == GuideMaskingView.TYPE_SLIDE_UP) {
            if (getParentFragment() instanceof PlayVideoListFragment) {
                ((PlayVideoListFragment) getParentFragment()).showTouchGuide();
            }
            return;
        }
        Context ctx = getContext();
        // The mask is created once and added over the whole root layout; without commentHelper
        // nothing more happens.
        if (guideMaskView == null) {
            guideMaskView = new GuideMaskingView(ctx);
            ConstraintLayout.LayoutParams layoutParams =
                    new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT);
            guideMaskView.setLayoutParams(layoutParams);
            rootLayout.addView(guideMaskView);
        }
        if (commentHelper == null) {
            return;
        }
        guideMaskView.setGuideType(type);
        if (type == GuideMaskingView.TYPE_DOUBLE_CLICK_VIDEO){
            guideMaskView.settips(getString(R.string.vidmate2_new_play_double_tips_new));
        }
        guideMaskView.bringToFront();
        // Dismissal runs onGuideDismissed with the same type, which records the double-click guide
        // as seen.
        guideMaskView.setListener(() -> onGuideDismissed(type));
        // isDialogShowing then blocks the swipe guide in setUserVisibleHint.
        isDialogShowing = true;
        guideMaskView.startdragup();
        guideMaskView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the player unless a drag is in progress, in which case it only pauses, then asks the
     * parent list to refresh the videos around this position. isAdShown is set first, so
     * onDestroyCleanup skips its updateLayout.
     */
    private void preparePlayer(final AfVideoInfo videoInfo) {
        isAdShown = true;
        if (mediaPlayer != null && !isDragging) {
            mediaPlayer.reset(getContext());
        } else if (mediaPlayer != null) {
            mediaPlayer.pauseView(textureView);
        }
        notifyListVideo(videoInfo);
    }

    /**
     * A video with a duration under 3,000 gets no time bar.
     */
    private void scheduleTimeBar() {
        if (videoInfo != null) {
            if (videoInfo.duration >= 3000) {
                runOnMainThread(() -> showTimeBar());
            }
        }
    }

    private void notifyListVideo(final AfVideoInfo videoInfo) {
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof PlayVideoListFragment) {
                ((PlayVideoListFragment)
                        getParentFragment()).refreshNearbyVideos(position, videoInfo);
            }
        }
    }

    /**
     * Shows the bar and binds it to this video, building the controller when the player is ready
     * for it.
     */
    private void showTimeBar() {
        if (timeBar == null) {
            return;
        }
        if (timeBar.getVisibility() != View.VISIBLE) {
            timeBar.setVisibility(View.VISIBLE);
        }
        if (timeBarPresenter == null && mediaPlayer != null && mediaPlayer.getPlayer() != null) {
            timeBarPresenter =
                    new PopularTimeBarController(timeBar, mediaPlayer.getPlayer(), null);
        }
        if (timeBarPresenter != null) {
            timeBarPresenter.setVideoInfo(videoInfo);
        }
    }

    /**
     * Inflates the tip bar once, placed 42 dp under the status bar, and shows it only while
     * offline. It reports 100154 as "close_network" when clicked is true and "no_network"
     * otherwise; while it shows, close hides it and the right action reports 100156 and opens
     * settings.
     */
    private void showNetworkTip(boolean clicked) {
        if (rootView == null) {
            return;
        }
        if (tipBar == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.vs_tip_bar);
            viewStub.inflate();
            tipBar = (TipBar) rootView.findViewById(R.id.tipBar);
            ViewGroup.LayoutParams lp = tipBar.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).topMargin =
                        AndroidUtils.getStatusBarHeight(getContext())
                                + AndroidUtils.dpToPxInt(getContext(), 42);
            }
            tipBar.setLayoutParams(lp);
            tipBar.setTip(getString(R.string.common_no_network));
            tipBar.setRightActionText(getString(R.string.vidmate_video_connection));
            tipBar.setCloseListener(v -> onTipBarClick(v));
        }
        boolean isNetworkAvailable = NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance());
        tipBar.setVisibility(isNetworkAvailable ? View.GONE : View.VISIBLE);

        final String state = clicked ? "close_network" : "no_network";
        StatisticsManager.reportItemType(100154, state);
        if (tipBar.getVisibility() == View.VISIBLE) {
            tipBar.bringToFront();
            tipBar.setCloseListener(v -> {
                onTipBarClose(v);
            });
            tipBar.setRightActionListener(v -> reportStickerSettings(state, v));
        } else {
            tipBar.setCloseListener(null);
            tipBar.setRightActionListener(null);
        }
    }

    /**
     * Runs only with isAutoPlayEnabled and a followable author, and passes the author id, position
     * and flag to mainViewModel.trackConsecutiveIndex. startProgressTimer calls it with true at
     * play start, and message 100005 with false at 30%.
     */
    private void syncFollowState(boolean isFollowed) {
        if (!isAutoPlayEnabled) {
            return;
        }
        if (videoInfo == null
                || videoInfo.mUserinfo == null
                || canFollowUser()) {
            return;
        }
        if (mainViewModel != null) {
            mainViewModel.trackConsecutiveIndex(videoInfo.mUserinfo.getUserId(), position, isFollowed);
        }
    }

    /**
     * Stops and releases this page's player when the selected position is this page's.
     */
    private void onPositionSelected(int currentPosition) {
        if (position == currentPosition) {
            stopPlayer();
        }
    }

    private void enableTouch() {
        textureView.setEnabled(true);
        textureView.setLongClickable(true);
    }

    /**
     * The ad avatar, else the author's avatar, else an empty string.
     */
    private String getAdAvatarUrl(final AfVideoInfo videoInfo) {
        if (videoInfo == null) {
            return "";
        }
        AdStreamInfo adToolBarInfo = videoInfo.adStreamInfo;
        if (adToolBarInfo != null) {
            if (!TextUtils.isEmpty(adToolBarInfo.getAvatar_url())) {
                return adToolBarInfo.getAvatar_url();
            }
        }
        if (videoInfo.mUserinfo != null) {
            return videoInfo.mUserinfo.getAvatarUrl();
        }
        return "";
    }

    /**
     * The ad icon, else the author's avatar, else an empty string.
     */
    private String getAvatarIcon(final AfVideoInfo videoInfo) {
        if (videoInfo == null) {
            return "";
        }
        AdStreamInfo adToolBarInfo = videoInfo.adStreamInfo;
        if (adToolBarInfo != null) {
            if (!TextUtils.isEmpty(adToolBarInfo.getAdIcon())) {
                return adToolBarInfo.getAdIcon();
            }
        }
        if (videoInfo.mUserinfo != null) {
            return videoInfo.mUserinfo.getAvatarUrl();
        }
        return "";
    }

    /**
     * The ad title, else the video's tips, which may be null.
     */
    private String getTitleText(final AfVideoInfo videoInfo) {
        if (videoInfo == null) {
            return "";
        }
        AdStreamInfo adToolBarInfo = videoInfo.adStreamInfo;
        if (adToolBarInfo != null) {
            if (!TextUtils.isEmpty(adToolBarInfo.getTitle())) {
                return adToolBarInfo.getTitle();
            }
        }
        return videoInfo.tips;
    }

    /**
     * Returns the first that applies: duet_title; the id label and match label plus the duet
     * source's author name; the plural join text when duet_join_num is above 1; or the formatted
     * count plus the singular text at exactly 1. Otherwise it returns an empty string.
     */
    @SuppressLint("StringFormatInvalid")
    private String getDuetTitle() {
        if (videoInfo == null) {
            return "";
        } else if (!TextUtils.isEmpty(videoInfo.duet_title)) {
            return videoInfo.duet_title;
        } else if (videoInfo.mDuetViedoinfo != null
                && videoInfo.mDuetViedoinfo.mUserinfo != null) {
            return getString(R.string.dynamic_id)
                    + " "
                    + getString(R.string.countmatch)
                    + videoInfo.mDuetViedoinfo.mUserinfo.name;
        } else if (videoInfo.duet_join_num > 1) {
            return getString(R.string.vidmate2_duet_num, videoInfo.duet_join_num);
        } else if (videoInfo.duet_join_num == 1) {
            return CommonUtils.formatCount(videoInfo.duet_join_num)
                    + " "
                    + getString(R.string.vidmate2_duet_num_one);
        }
        return "";
    }

    /**
     * Button text only for ads; any other video gets an empty string.
     */
    private String getAdButtonText() {
        if (videoInfo == null) {
            return "";
        }
        AdStreamInfo adToolBarInfo = videoInfo.adStreamInfo;
        if (adToolBarInfo != null) {
            return adToolBarInfo.getAdActivityButton();
        }
        return "";
    }
    private boolean isReplay;
    private String sessionKey;
    private boolean isDuetRequest;
    private boolean isCompactLayout;
    private boolean hasBottomPaddingSet;

    /**
     * Plays the heart animation and cancels it 400 ms later.
     */
    private void playLikeAnimation() {
        if (likeAnimationView != null) {
            likeAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}

                @Override
                public void onAnimationStart(Animator animator) {}
            });
            likeAnimationView.playAnimation();
            likeAnimationView.postDelayed(() -> stopLikeAnimation(), 400L);
        }
    }

    /**
     * The ad name first, then the author's name, else an empty string.
     */
    private String resolveAuthorName(AfVideoInfo val) {
        if (val == null) {
            return "";
        }
        if (val.adStreamInfo != null && !TextUtils.isEmpty(val.adStreamInfo.getName())) {
            return val.adStreamInfo.getName();
        }
        AfUserInfo userInfo = val.mUserinfo;
        String value = userInfo == null ? "" : userInfo.name;

        return value;
    }

    /**
     * Posts the valid-play trackers to the ad thread; onVideoSlotUpdate calls it when a slot
     * brings a different video.
     */
    private void scheduleStartPlayback() {
        initAdReportThread();
        adReportHandler.post(() -> reportAdValidPlay());
    }

    private void stopAnimations() {
        stopLikeAnimation();
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    /**
     * 根据当前播放地址找到对应的清晰度，返回用于日志的标题
     */
    private String getQualityLogTitle() {
        String cntStr;
        String curUrl = videoInfo != null ? videoInfo.getUrl() : null;
        List<VideoUrlList> params = videoInfo != null ? videoInfo.getVideoUrlList() : null;
        // The fallback title is "none" plus the number of alternate URLs: three alternates and no
        // match give "none3".
        int index = params == null ? 0 : params.size();
        cntStr = "none" + index;
        int mediumQuality = -1;
        if (params != null && curUrl != null) {
            for (VideoUrlList list : params) {
                if (list == null) {
                    continue;
                }
                String url = list.getUrl();
                if (TextUtils.equals(curUrl, url)) {
                    mediumQuality = list.getType();

                    break;
                }
            }
        }
        // A matched type with a null quality list gives "configNull"; a list without that type
        // keeps the "none" fallback.
        if (mediumQuality != -1) {
            List<Quality> configuration = VideoQualityManager.getInstance().getQualityList();
            if (configuration != null) {
                for (Quality configure : configuration) {
                    if (configure == null) {
                        continue;
                    }
                    if (mediumQuality == configure.getDefinitionType()) {
                        return configure.getTitleForLog();
                    }
                }
            } else {
                cntStr = "configNull";

            }
        }

        return cntStr;
    }

    /**
     * 动画结束时处理
     */
    private void onPlayAnimationEnd(View clickedView, View targetView, Animator animation) {
        // An ad with a name takes the ad-click path; any other video opens the author's profile
        // and counts the visit.
        if (videoInfo != null) {
            AdStreamInfo adStreamInfo = videoInfo.adStreamInfo;
            if (adStreamInfo != null && !TextUtils.isEmpty(adStreamInfo.getName())) {
                onGuideDismissed(clickedView);
                return;
            }
        }
        openUserProfile();
        AppPreferences.getInstance().incrementIntoProfile();
    }

    /**
     * Calls the presenter's showTextAt with mode 1 for a metadata-only page on the home feed, 2
     * for any other home-feed page, and 0 off the home feed.
     */
    private void requestVideoQuality(String vid) {
        if (autoHideEnabled) {
            getPresenter().showTextAt(vid, isDestroyed ? 1 : 2);
        } else {
            getPresenter().showTextAt(vid, 0);
        }
    }

    /**
     * Reports event 100274 for another user's video. Then, while attached and online, a logged-in
     * user gets refreshUi and anyone else the login flow with source "page_player_chat"; offline
     * shows a toast.
     */
    private void onPlayClicked() {

        if (isOwnVideo()) {
            return;
        }

        AfVideoInfo videoInfo = this.videoInfo;
        StatisticsManager.reportCounterEvent(100274, videoInfo.onlineStatus, videoInfo.vid,
                videoInfo.recommendId, videoInfo.recommendAlgorithm);
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            if (AppPreferences.getInstance().isLoggedIn()) {
                refreshUi();
            } else {
                openLink("page_player_chat");
            }
        } else {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * Builds the view models on first use through initViewModels.
     */
    private VideoDetailViewModel getPresenter() {
        initViewModels();
        return detailViewModel;
    }

    private void refreshVideoInfo() {
        bindVideoInfo();
        updateFollowIcon(true);
    }

    private void onPlayEvent(ObjectInfo info) {
        if (info != null && position == info.position && info.data instanceof Boolean) {
            onPlayClicked();
        }
    }

    /**
     * Runs on the main thread from onVisible. It hides the tip bar and the overlay for preset type
     * 2, re-prepares a visible preset-type-3 page with keepPlaying set, or repeats the showTextAt
     * call after an offline error, then stops observing connectivity.
     */
    private void onResumeAction() {
        if (tipBar != null) {
            tipBar.setVisibility(View.GONE);
        }

        if (isPresetTypeTwo()) {
            toggleOverlay(false);
        }

        if (isPresetTypeThree()) {
            if (isVisibleAndInit()) {
                keepPlaying = true;
                preparePlayer(videoInfo);
            }
        } else if (isErrorShown && videoInfo != null) {
            isErrorShown = false;
            requestVideoQuality(videoInfo.vid);
        }

        stopObservingConnectivity();
    }

    /**
     * A like undone elsewhere: the heart empties and the flag becomes unknown (-1) in the video
     * and the cache. The status goes to onVideoAction again only if the detail view model exists.
     */
    private void onLikeCancelled(Object value) {

        if (likeAnimationView != null) {
            likeAnimationView.setProgress(0.0f);
        }

        if (null == videoInfo) {
            return;
        }
        videoInfo.like_flag = -1;
        CacheManager.getInstance().setLikeFlag(videoInfo.vid, -1);

        if (detailViewModel != null) {
            getPresenter().onVideoAction(videoInfo);
            hasRequestedLikeStatus = true;
        }
    }

    private void onDuetEvent(ObjectInfo info) {
        if (info != null && position == info.position && info.data instanceof Boolean) {
            onDuetClick();
        }
    }

    /**
     * Follow button of the follow dialog: a logged-in user sends the author id through
     * sendMessage, anyone else goes to login.
     */
    private void onFollowClick(View view) {
        if (AppPreferences.getInstance().isLoggedIn()) {
            if (videoInfo != null && videoInfo.mUserinfo != null) {
                getPresenter().sendMessage(videoInfo.mUserinfo.userid);
            }
        } else {
            openLink("video_pop_follow");
        }
    }

    /**
     * Runs at the end of onDestroyView. It reports the play session, rebinds from the cache
     * through loadVideoData, and stops and drops the player unless keepPlaying is set.
     * updateLayout runs only while isAdShown is false.
     */
    private void onDestroyCleanup() {
        if (!isAdShown) {
            isAdShown = false;
            updateLayout();
        }

        reportPlayWithSession();
        loadVideoData(null);
        if (mediaPlayer != null && !keepPlaying) {
            mediaPlayer.stop();

            mediaPlayer = null;
        }
    }

    /**
     * Reports the duet tap with the source vid, which is the duet source's or this video's, and
     * marks the request so startDuetRecord reports it as "2". A known source vid goes to the
     * presenter's updateTitle; otherwise the recorder opens at once.
     */
    private void onDuetClick() {
        isDuetRequest = true;

        // 跟拍单独的统计事件
        AfVideoInfo detailInfo = this.videoInfo;
        AfVideoInfo videoInfo = detailInfo.mDuetViedoinfo;
        String originVid;
        if (videoInfo != null) {
            originVid = videoInfo.vid;
        } else {
            originVid = detailInfo.vid;
        }

        AfVideoInfo afVideoInfo = detailInfo;
        StatisticsManager.reportDuetEvent(100069, originVid, afVideoInfo.vid,
                null, afVideoInfo.recommendId, afVideoInfo.recommendAlgorithm, "0");
        if (getActivity() == null || !isAdded() || !setPendingAction(1)) {
            return;
        }

        if (this.videoInfo.mDuetViedoinfo != null && !TextUtils.isEmpty(this.videoInfo.mDuetViedoinfo.vid)) {
            getPresenter().updateTitle(this.videoInfo.mDuetViedoinfo.vid);
        } else {
            if (this.videoInfo != null) {
                prepareDuetRecord();
            }
            startDuetRecord();
        }
    }

    private void onBottomPaddingChanged(Pair<Boolean, String> pair) {
        String vid = pair.second;
        Boolean large = pair.first;
        if (videoInfo != null && TextUtils.equals(vid, videoInfo.vid)) {
            hasBottomPaddingSet = true;
            if (bottomPaddingView != null) {
                // Padding of 28 when large, 12 otherwise, passed through SizeUtils.dp2px. Only a matching
                // vid marks hasBottomPaddingSet. An empty vid applies the padding to any page
                // without marking it, and another page's vid is ignored. pair.first must be
                // non-null because it is unboxed.
                bottomPaddingView.setPadding(0, 0, 0, SizeUtils.dp2px(large.booleanValue() ? 28.0F : 12.0F));
            }
        } else if (TextUtils.isEmpty(vid)) {
            if (bottomPaddingView != null) {
                bottomPaddingView.setPadding(0, 0, 0, SizeUtils.dp2px(large.booleanValue() ? 28.0F : 12.0F));
            }
        }
    }

    private void updateHashtagFadingEdge() {
        int totalWidth = 0;
        for (int index = 0; index < hashtagList.getChildCount(); index++) {
            // Each tag adds its width plus SizeUtils.dp2px(4). When the total reaches the list width, a
            // fading edge of SizeUtils.dp2px(30) is shown; otherwise it is zero.
            totalWidth += SizeUtils.dp2px(4.0F) + hashtagList.getChildAt(index).getWidth();
        }
        // 标签总宽度超出列表宽度时才显示渐隐边缘
        hashtagList.setFadingEdgeLength(totalWidth >= hashtagList.getWidth() ? SizeUtils.dp2px(30.0F) : 0);
    }

    /**
     * Sizes the texture and the cover from the video's width and height when both are positive.
     * Preset type 3 hides the counts, follow icon and avatar and marks an ad video as shown; any
     * other video shows them again unless it is secret, and always shows the share view.
     */
    private void updateLayout() {
        int width = videoInfo.width;
        if (width > 0) {
            int height = videoInfo.heigh;
            if (height > 0) {
                ViewGroup.LayoutParams params = createVideoLayoutParams(width, height);
                textureView.setLayoutParams(params);
                coverImage.setLayoutParams(params);
            }
        }
        if (isPresetTypeThree()) {
            shareCountView.setVisibility(View.GONE);
            commentCountView.setVisibility(View.GONE);
            likeCountText.setVisibility(View.GONE);
            updateFollowIcon(false);
            headView.setVisibility(View.GONE);
            initBottomAction();
            AppPreferences.getInstance().markAdVideoShown();
        } else {
            if (!videoInfo.isSecretVideo()) {
                commentCountView.setVisibility(View.VISIBLE);
                likeCountText.setVisibility(View.VISIBLE);
                updateFollowIcon(true);
                headView.setVisibility(View.VISIBLE);
            }
            shareCountView.setVisibility(View.VISIBLE);
        }
    }

    private void onCommentEvent(ObjectInfo info) {
        if (info != null && position == info.position && info.data instanceof Boolean) {
            reportShareAction(null);
        }
    }

    /**
     * Starts a fresh play of the video from playController's LiveData, only with a player and when
     * canReportPv() holds. playMode is 0 for the first start that is not a replay and 2 otherwise,
     * and autoPlay needs the page unpaused and the parent list page visible (true outside a list).
     * The view is reported on a background executor, and a start without autoplay marks the page
     * paused.
     */
    private void startPlay(AfVideoInfo info) {
        updateVideoInfo(info);
        if (mediaPlayer != null && videoInfo != null && canReportPv()) {
            boolean fromStart = !isPlayStarted;
            boolean autoPlay = false;
            int playMode = fromStart && !isReplay ? 0 : 2;
            if (videoInfo.getUrl() == null) {
                return;
            }
            videoInfo.getUrl().length();
            playerListener.startVideo(info);
            boolean parentAutoPlay = getParentFragment() instanceof PlayVideoListFragment
                    ? ((PlayVideoListFragment) getParentFragment()).isPageVisible() : true;
            if (!isPlaybackPaused) {
                autoPlay = parentAutoPlay;
            }
            lastEventTime.set(SystemClock.elapsedRealtime());
            bufferStartTime.set(0L);
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
                // 以时间戳 + vid 的 md5 作为本次播放的会话标识
                String key = sessionKey = UseOkHttp.getStringMD5(System.currentTimeMillis() + videoInfo.vid);
                mediaPlayer.setCacheKey(key);
            }
            AppExecutors.getInstance().getDefaultExecutor().submit(() -> {
                reportVideoView();
            });
            if (mediaHolder == null) {
                mediaHolder = changedInfo -> onVideoInfoLoaded(changedInfo);
            }
            mediaPlayer.setListener(mediaHolder);
            mediaPlayer.loadVideoSimple(getContext(), videoInfo, playMode, autoPlay, getPageViewConfig());
            if (!autoPlay) {
                setPausedState(true);
            }
        }
    }

    /**
     * A position match under a list parent hides the play overlay.
     */
    private void hideOverlayForPosition(int id) {
        if (position == id && getParentFragment() instanceof PlayVideoListFragment) {
            toggleOverlay(false);
        }
    }

    /**
     * The step before the duet recorder opens. Its twin in the feed's share sheet
     * (recommend.share.ShareImpl.prepareDuetRecord, run at the same point) is empty in this version.
     */
    private void prepareDuetRecord() {
    }

    /**
     * Opens the duet recorder for this video or, when present, its duet source, taking the
     * source's URL, vid, music and status but this video's duration and camera type. While a
     * composition runs only a toast shows. The home feed passes "mainTab" as origin and other
     * pages "play_duet"; pendingAction is cleared and the duet visit counted in every case past
     * the first check.
     */
    private void startDuetRecord() {
        if (videoInfo == null || getActivity() == null) {
            return;
        }

        String duetUrl = videoInfo.getUrl();
        String duetId = videoInfo.vid;
        long originDuration = videoInfo.duration;
        AfMusicColletInfo originAudio = videoInfo.music_detail;
        String duetMusicId = originAudio != null ? originAudio.music_id : null;
        int duetStatus = videoInfo.video_status;
        int duetType = videoInfo.duetCameraType;

        AfVideoInfo duetInfo = videoInfo.mDuetViedoinfo;
        if (duetInfo != null) {
            duetUrl = duetInfo.getUrl();
            duetId = duetInfo.vid;
            AfMusicColletInfo duetMusicInfo = duetInfo.music_detail;
            duetMusicId = duetMusicInfo != null ? duetMusicInfo.music_id : null;
            duetStatus = duetInfo.video_status;
        }

        long storedSize = VideoCacheManager.getInstance().getStoredLengthForUrl(duetUrl);
        if (storedSize > 0) {
            File cacheFile = VideoCacheFiles.getCacheFileForUrl(duetUrl);
            if (cacheFile.exists() && (cacheFile.length() == storedSize)) {
                cacheFile.getAbsolutePath();
            }
        }

        //正在合成中，点击跟拍直接弹窗不操作
        if (VideoComposer.getInstance().isComposing()) {
            showToastRes(2131886133);
        } else {
            // "2" marks a start that came through onDuetClick and "1" any other; the flag is
            // cleared for the next tap.
            String action = isDuetRequest ? "2" : "1";
            reportClickEvent(duetId, "1", "0", action);
            isDuetRequest = false;
            List<HashTagInfo> hashList = new ArrayList<>();
            for (HashTagInfo item : hashTags) {
                if (item.showType != 2) {
                    hashList.add(item);
                }
            }
            if (autoHideEnabled) {
                RecordDuetVideoActivity.startDuetVideoWithoutInfo(getLifecycle(), getActivity(),
                        null, duetId, originDuration, duetMusicId, hashList,
                        duetStatus, "mainTab", true,
                        duetType, ComeFrom.PLAY_PAGE_DUET, videoInfo.mUserinfo.getUserId());
            } else {
                RecordDuetVideoActivity.startDuetVideoWithoutInfo(getLifecycle(), getActivity(),
                        null, duetId, originDuration, duetMusicId, hashList,
                        duetStatus, "play_duet", true,
                        duetType, ComeFrom.PLAY_PAGE_DUET, videoInfo.mUserinfo.getUserId());
            }
        }

        AppPreferences.getInstance().markIntoDuet();

        pendingAction = 0;
    }

    /**
     * Stores the result, then acts only while resumed and visible. Source type 4097 asks
     * playController to switch, 4098 rebinds through playVideo, 4099 shows the savings toast and
     * rebinds only when the player is not ready, and 4100 reports the session on a background
     * thread, when a play started, and rebinds.
     */
    private void onQualityEvent(QualityChangeResult info) {
        qualityInfo = info;
        if (!isResumed()) {
            return;
        }
        if (!getUserVisibleHint() || !isVisible()) {
            return;
        }

        if (info != null) {
            Quality result = info.getQuality();
            if (result != null) {
                Context context = getContext();

                if (info.getSourceType() == 4097) {
                    playController.switchQuality(result, videoInfo);
                } else if (info.getSourceType() == 4098) {
                    playVideo("switch_quality");
                } else if (info.getSourceType() == 4099) {
                    if (context != null) {
                        // The toast is formatted from the quality title, its save percent and a
                        // "%" sign.
                        String percentPercentString = getString(2131887358, result.getTitle(), result.getSavePercent(), "%");
                        ToastUtils2.getInstance().show(getLifecycle(), getActivity(), percentPercentString, 1);
                    }

                    VsMediaPlayer config = mediaPlayer;
                    if (config != null && config.isReady()) {
                        return;
                    }

                    playVideo("switch_quality");
                } else if (info.getSourceType() == 4100) {
                    if (isPlayStarted) {
                        AppExecutors.getInstance().getDefaultExecutor().submit(() -> {
                            reportPlayWithSession();
                        });
                    }

                    playVideo("switch_quality");
                }
            }
        }
    }

    /**
     * Records the double-click guide as seen when that guide closes, and clears any animation on
     * the root view.
     */
    private void onGuideDismissed(int requestCode) {
        if (requestCode == GuideMaskingView.TYPE_DOUBLE_CLICK_VIDEO) {
            AppPreferences.getInstance().markDoubleClickLike();
        }

        if (rootView != null) {
            rootView.clearAnimation();
        }
    }

    /**
     * On a position match, pauses the player and drops the pending 30% follow-sync message.
     */
    private void onRequestResult(int id) {
        int index = position;
        if (index == id) {
            resumePlayer(false);
            stopProgressUpdate();
        }
    }

    /**
     * Opens a complete MV detail directly. Otherwise it calls the presenter's showHint with the MV
     * id when online, and offline opens a detail that carries only the id.
     */
    private void loadMvDetail() {
        if (isMvDetailValid(videoInfo.mv_detail)) {
            openMvDetail(videoInfo.mv_detail);
        } else {
            if (NetworkUtils2.isNetworkAvailable(getContext())) {
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getMvId())) {
                    getPresenter().showHint(videoInfo.getMvId());
                }
            } else {
                String mvId = videoInfo.getMvId();
                MvDetailInfo mvDetailInfo = new MvDetailInfo();
                mvDetailInfo.setMv_id(mvId);
                mvDetailInfo.setOnlyMvId(true);
                openMvDetail(mvDetailInfo);
            }
        }
    }

    /**
     * Fires the long press only while the finger is still down; clearing downTime keeps the move
     * path from firing it a second time.
     */
    private void resetLongPress() {
        if (downTime > 0.0F) {
            downTime = 0.0F;
            onLongClick(textureView);
        }
    }

    /**
     * Records the author through syncFollowState(true) and, for a positive duration, arms message
     * 100005 at 30% of it: a duration of 20,000 fires 6,000 ms later. Nothing happens without a
     * video or without isAutoPlayEnabled.
     */
    private void startProgressTimer() {
        if (videoInfo == null) {
            return;
        }

        if (!isAutoPlayEnabled) {
            return;
        }
        syncFollowState(true);
        long videoLength = videoInfo.duration;
        if (videoLength > 0) {
            // 播放到 30% 时再次触发
            playHandler.removeMessages(100005);
            playHandler.sendEmptyMessageDelayed(100005, (long) (videoLength * 0.3));
        }
    }

    /**
     * Opens the MV list for this video's MV: true marks the share sheet as origin and false the
     * left icon. pendingAction is cleared first, and a running composition shows a toast instead.
     */
    private void onMvShareClick(Boolean info) {
        if (info != null && videoInfo != null && getActivity() != null) {
            pendingAction = 0;
            if (VideoComposer.getInstance().isComposing()) {
                showToastRes(2131886133);
                return;
            }
            String gistMvId = videoInfo.getMvId();
            String comeFrom = info ? "play_mv_share_ui" : "play_mv_left_icon";
            MvDetailInfo input = videoInfo.mv_detail;
            if (input != null) {
                if (input.isMvCutType()) {
                    reportClickEvent(String.valueOf(gistMvId), "5", "0", info ? "2" : "1");
                } else {
                    reportClickEvent(String.valueOf(gistMvId), "2", "0", info ? "2" : "1");
                }
            }
            MvListActivity.start(this, comeFrom, gistMvId, null,
                    info ? ComeFrom.SHARE_SAME_MV : ComeFrom.RECORD_SAME_MV);
        }
    }

    /**
     * On restore only, reads the saved KEY_VIDEO_STATUS and looks the three parent-scoped view
     * models up again from the parent fragment, so the page rejoins the same channels.
     */
    private void restoreViewModels(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastPlayerState = savedInstanceState.getInt("KEY_VIDEO_STATUS", -1);
            Fragment fragment = getParentFragment();
            if (fragment != null) {
                setViewModel(new ViewModelProvider(fragment)
                        .get(PlayListViewModel.class));

                setDataCallback(
                        new ViewModelProvider(fragment)
                                .get(VideoActionViewModel.class)
                );
                setCommentListener(new ViewModelProvider(fragment)
                        .get(ActivityResultViewModel.class));
            }
        }
    }

    private void onMvEvent(ObjectInfo info) {
        if (info != null && position == info.position) {
            if (info.data instanceof Boolean) {
                onMvShareClick((Boolean) info.data);
            }
        }
    }
    private TextView authorView;
    private int lastSeekIndex;
    private boolean hasWebError;
    private ViewStub emptyStub;
    private boolean isFollowPending;

    /**
     * Handles the detail view model's response data for a sticker. The pending one-second task is
     * removed, and a null response only clears the flag. Codes 210403, 210402 and 210405 show the
     * message and report with sticker id 0, and any other response reports with the video's
     * sticker id; exceptions are logged, and the flag is always cleared.
     */
    private void handleStickerResponse(RxBaseResponse response) {
        rootView.removeCallbacks(hideGuideTask);
        if (response == null) {
            isShareSticker = false;
            return;
        }
        try {
            detailViewModel.cancelRequest();
            PageRouter router = new PageRouter();
            if (response.getCode() == 210403 || response.getCode() == 210402 || response.getCode() == 210405) {
                showToast(response.getMsg());
                router.report(getActivity(), "play_sticker", autoHideEnabled ? "mainTabPopular" : null, null, 0, 0, isShareSticker ? ComeFrom.SHARE_SAME_STICKER : ComeFrom.RECORD_SAME_STICKER);
            } else {
                router.report(getActivity(), "play_sticker", autoHideEnabled ? "mainTabPopular" : null, null, videoInfo.getCharletId(), 0, isShareSticker ? ComeFrom.SHARE_SAME_STICKER : ComeFrom.RECORD_SAME_STICKER);
            }
            pendingAction = 0;
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        } finally {
            isShareSticker = false;
        }
    }

    /**
     * Reports event 100156 with the tip state, then opens system settings.
     */
    private void reportStickerSettings(String itemType, View view) {
        StatisticsManager.reportItemType(100156, itemType);
        CommonUtils.openSettings(getActivity());
    }

    /**
     * Routes a Boolean item for this page to toggleSameSticker.
     */
    private void onBooleanEvent(ObjectInfo objectInfo) {
        if (objectInfo == null || position != objectInfo.position) {
            return;
        }
        Object obj = objectInfo.data;
        if (obj instanceof Boolean) {
            toggleSameSticker((Boolean) obj);
        }
    }

    /**
     * Hides the ad guide panel, and posts ActiveFlag(false), only when it is showing.
     */
    private void hideGuideView() {
        if (guideView != null && guideView.getVisibility() != View.GONE) {
            EventBus.getDefault().post(new ActiveFlag(false));
            guideView.setVisibility(View.GONE);
        }
    }

    /**
     * Every touch on the close view is consumed, and up or cancel hides the loading view.
     */
    private boolean onSlideTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            hideLoadingView();
        }
        return true;//consume touch event
    }

    /**
     * Shows the new comment count for this page, or empty text while isPlaybackMuted() holds.
     */
    private void updateCommentCount(ObjectInfo objectInfo) {
        if (objectInfo == null || position != objectInfo.position) {
            return;
        }
        String count = null;
        if (objectInfo.data instanceof String) {
            count = (String) objectInfo.data;
        }
        if (commentCountView != null && count != null) {
            commentCountView.setText(isPlaybackMuted() ? "" : count);
        }
    }

    /**
     * Reports the same-sticker tap. An unsupported sticker shows the upgrade dialog. Otherwise
     * fetchDetail starts and the one-second task is posted, and whichever of that task and
     * handleStickerResponse comes first continues.
     */
    private void toggleSameSticker(boolean isNew) {

        if (videoInfo == null || getActivity() == null || !isViewReady()) {
            return;
        }
        int patser = videoInfo.getCharletId();
        String msg = isNew ? "2" : "1";
        StatisticsManager.reportTypeEvent(100082, msg, patser + "", videoInfo.vid, videoInfo.recommendId, videoInfo.recommendAlgorithm);
        reportClickEvent(String.valueOf(patser), "3", isNew ? "0" : "1", isNew ? "2" : "1");

        if (!CommonUtils.isSupportedPaster(videoInfo.chartlet_detail) && !getActivity().isFinishing()) {
            PasterDialogHelper pasterDialogHelper = new PasterDialogHelper();
            pasterDialogHelper.showDialogByResId(getActivity(), R.string.str_upgrade_tips, videoInfo.chartlet_detail == null ? null : videoInfo.chartlet_detail.chartletId);
        } else {
            isShareSticker = isNew;
            rootView.postDelayed(hideGuideTask, 1000);
            detailViewModel.fetchDetail(patser);
        }
    }

    /**
     * Hides the layout and re-enables the ad button that showWebPopup disabled.
     */
    private void hideSlideLayout(FrameLayout view) {
        view.setVisibility(View.GONE);
        bottomActionView.setEnabled(true);
    }

    /**
     * With true, slides the layout out to -205 dp, mirrored in right-to-left layouts, and then
     * brings bottomPaddingView back with animateSlideOut; false hides it at once.
     */
    private void setSlideLayoutVisible(FrameLayout layout, boolean visible) {
        if (!visible) {
            hideSlideLayout(layout);
            return;
        }
        boolean rtl = AndroidUtils.isRtlLayout();
        float offset = VshowApplication.getInstance().dpToPx(-205.0f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "translationX", 0.0f, rtl ? 0 - offset : offset);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateSlideOut(layout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animateSlideOut(layout);
            }
        });
        animator.start();
    }

    /**
     * A visible tag row gets 7 dp top and 10 dp bottom padding, scrolls to its first tag and
     * checks its fading edge 300 ms later; a hidden row moves the 7 dp to the title instead.
     */
    private void updateHashtagPadding() {
        if (hashtagList.getVisibility() == View.VISIBLE) {
            hashtagList.setPadding(0, SizeUtils.dp2px(7), 0, SizeUtils.dp2px(10));
            titleView.setPadding(0, 0, 0, 0);
            hashtagList.moveToPosition((LinearLayoutManager) hashtagList.getLayoutManager(), 0);
            hashtagList.postDelayed(() -> updateHashtagFadingEdge(), 300);
        } else {
            hashtagList.setPadding(0, 0, 0, 0);
            titleView.setPadding(0, SizeUtils.dp2px(7), 0, 0);
        }
    }

    /**
     * Enables the follow icon only while the author is not followed, then refreshes the relation
     * label and avatar. info is only checked for null; the fields come from videoInfo.
     */
    private void updateFollowState(AfVideoInfo info) {
        if (info != null && videoInfo.mUserinfo != null) {
            followIcon.setEnabled(!videoInfo.mUserinfo.isFollow());
            updateRelationTag();
        }
    }

    /**
     * Adds the tag after the content, or before it in right-to-left layouts, and draws the tag as
     * a pill at 9 dp. With content "Hello" and tag "Ad", left-to-right gives "Hello Ad" with the
     * span on 6..8, and right-to-left gives "Ad Hello" with the span on 0..3, space included.
     */
    private void setTagSpanText(TextView textView, String content, String tag) {
        boolean rtl = AndroidUtils.isRtlLayout();
        String text = rtl ? tag + " " + content : content + " " + tag;
        SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
        int start, end;
        if (rtl) {
            start = 0;
            end = tag.length() + 1;
        } else {
            start = content.length() + 1;
            end = start + tag.length();
        }
        int right = rtl ? 4 : 0;
        if (spanStr.length() >= end) {
            int bgColor = Color.parseColor("#33ffffff");
            int textColor = Color.parseColor("#99ffffff");
            PillSpan span = new PillSpan(bgColor, textColor, 5, right, 0);
            spanStr.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            AbsoluteSizeSpan paddingSpan = new AbsoluteSizeSpan(9, true);
            spanStr.setSpan(paddingSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        textView.setText(spanStr);
    }

    /**
     * Once hasWebError is set nothing happens. Otherwise bottomPaddingView slides out to -260 dp,
     * then hasWebError is set and the web container slides in.
     */
    private void animateBottomPadding(FrameLayout layout) {
        if (hasWebError) {
            return;
        }

        boolean rtl = AndroidUtils.isRtlLayout();
        float offset = VshowApplication.getInstance().dpToPx(-260.0f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomPaddingView, "translationX", 0.0f, rtl ? 0 - offset : offset);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hasWebError = true;
                showAdLayoutAnimated(layout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                hasWebError = true;
                showAdLayoutAnimated(layout);
            }
        });
        animator.start();
    }

    /**
     * The author gets no follow icon. For another user's video while logged in, notifyText is
     * called once, with no call pending, when the flag is unknown or on the home feed, and the
     * method returns without applying a state. Otherwise the known state is applied now;
     * onFollowResult and onVideoError clear isFollowPending.
     */
    private void refreshFollowStatus() {
        if (AppPreferences.getInstance().isLoggedIn() && AppPreferences.isCurrentUser(videoInfo.mUserinfo)) {
            updateFollowIcon(false);
        } else {
            if (AppPreferences.getInstance().isLoggedIn() && !AppPreferences.isCurrentUser(videoInfo.mUserinfo)) {
                AfUserInfo mUserinfo = videoInfo.mUserinfo;
                if ((mUserinfo.follow_flag == -1 || autoHideEnabled)
                        && !TextUtils.isEmpty(mUserinfo.userid)
                        && !isFollowPending) {
                    getPresenter().notifyText(videoInfo.mUserinfo.userid);
                    isFollowPending = true;
                    return;
                }
            }

            updateFollowState(videoInfo);
        }
    }

    private void setupLayoutChangeListener() {
        if (getActivity() == null) {
            return;
        }
        layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        if (rootLayout != null) {
            rootLayout.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    private void hideGuide() {
        if (guideMaskView != null) {
            guideMaskView.hideGuide();
        }
    }


    /**
     * updateRelationTag loads the same avatar again after the label is set.
     */
    private void bindAuthorAvatar() {
        headView.setBorder(com.talriza.chat.net.R.color.color_80eeeeee, 1.0f);
        GlideUtil.loadAvatar(headView.getHeadView(), getAdAvatarUrl(videoInfo));
        updateRelationTag();
    }

    /**
     * Replaces the list's contents with the video's tags and pushes them to the adapter; a null
     * list is recreated first.
     */
    private void refreshHashTags() {
        if (hashTags == null) {
            hashTags = new ArrayList<>();
        }

        hashTags.clear();
        if (videoInfo != null && videoInfo.hashTags != null) {
            hashTags.addAll(videoInfo.hashTags);
        }
        bannerView.replaceHashTags(hashTags);
    }

    /**
     * Detects a double tap from the last two ACTION_DOWN times, ignored offline, when
     * MonkeyDetector.isUserMonkey() is true and on secret videos. Each qualifying tap adds a 360
     * px heart centred on the touch, animates it and likes the video.
     */
    private void handleDoubleTapLike(View view, MotionEvent motionEvent) {
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            return;
        }

        if (MonkeyDetector.isUserMonkey()) {
            return;
        }

        if (videoInfo != null && videoInfo.isSecretVideo()) {
            return;
        }

        // Shifts the two-slot window: taps at 1,000 and 1,350 ms give [1000, 1350], and 1,000 is
        // later than 1,350 - 500, so the second tap is a double tap.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (clickTimes[0] > SystemClock.uptimeMillis() - 500) {
            MyImageView myImageView = new MyImageView(getContext());
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(360, 360);
            layoutParams.leftToLeft = 0;
            layoutParams.topToTop = 0;
            int l = (int) motionEvent.getX();
            layoutParams.leftMargin = l - 360 / 2;
            // On the texture view, a positive lastSeekIndex moves the heart down by that many
            // pixels.
            if (lastSeekIndex > 0 && view == textureView) {
                int top = (int) motionEvent.getY() - 360 / 2;
                layoutParams.topMargin = top + lastSeekIndex;
            } else {
                int top = (int) motionEvent.getY() - 360 / 2;
                layoutParams.topMargin = top;
            }
            myImageView.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            myImageView.setLayoutParams(layoutParams);
            rootLayout.addView(myImageView);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(CommonUtils.floatAnimator(myImageView, "scaleX", 2.0f, 0.9f, 100, 0))
                    .with(CommonUtils.floatAnimator(myImageView, "scaleY", 2.0f, 0.9f, 100, 0))
                    .with(CommonUtils.shakeAnimator(myImageView, 0, 0, shakeOffsets[new Random().nextInt(shakeOffsets.length)]))
                    .with(CommonUtils.alphaAnimator(myImageView, 0, 1.0f, 100, 0))
                    .with(CommonUtils.floatAnimator(myImageView, "scaleX", 0.9f, 1.0f, 50, 150))
                    .with(CommonUtils.floatAnimator(myImageView, "scaleY", 0.9f, 1.0f, 50, 150))
                    .with(CommonUtils.translateYAnimator(myImageView, 0, -600.0f, 800, 400))
                    .with(CommonUtils.alphaAnimator(myImageView, 1f, 0, 300, 400))
                    .with(CommonUtils.floatAnimator(myImageView, "scaleX", 1.0f, 3.0f, 700, 400))
                    .with(CommonUtils.floatAnimator(myImageView, "scaleY", 1.0f, 3.0f, 700, 400));
            animatorSet.start();
            likeVideo();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The heart is removed from the layout 100 ms after the set ends, and removal
                    // errors are ignored.
                    playHandler.postDelayed(() -> removeStickerView(myImageView), 100);
                }

                private void removeStickerView(MyImageView myImageView) {
                    try {
                        rootLayout.removeViewInLayout(myImageView);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private void hideGuideOnPage(int pagePosition) {
        if (position == pagePosition) {
            hideGuide();
        }
    }

    /**
     * Reports event 100181 with the stored guide quality type, 2 when none is stored.
     */
    private void reportGuideQuality() {
        int quality = AppPreferences.getInstance().getInt("key_guide_quality_type", 2);
        Event1Min guide = StatisticsManager.getInstance().createEventForType(100181);
        guide.item_type = quality + "";
        StatisticsManager.getInstance().sendOrQueue(guide, false);
    }

    /**
     * Plain text for a video without an ad tag, the tag pill otherwise.
     */
    private void setAdAwareText(TextView textView, String content) {
        if (videoInfo == null || textView == null) {
            return;
        }
        String adTag = videoInfo.adStreamInfo == null ? null : videoInfo.adStreamInfo.getAdTag();
        if (TextUtils.isEmpty(adTag)) {
            textView.setText(content);
        } else {
            setTagSpanText(textView, content, adTag);
        }
    }

    /**
     * Rebuilds the tags from the video. Type 1 puts the sticker tag first and type 2 puts a single
     * duet-title tag first; the row shows only when a tag remains.
     */
    private void refreshTagsForType(int type) {
        refreshHashTags();
        int len = this.hashTags.size();
        if (type == 1) {
            AfPasterInfo pasterInfo = this.videoInfo.chartlet_detail;
            if (pasterInfo != null) {
                String pasterId = pasterInfo.chartletId;
                String pasterName = pasterInfo.name;
                String pasterUrl = pasterInfo.chartletEntryUrl;
                int index = -1;
                int i = 0;
                // Finds the first tag with the sticker's id or already marked showType 1: [A, S,
                // B] with S the sticker becomes [S, A, B] with S marked 1. Without a match a new
                // sticker tag is inserted at index 0.
                while (true) {
                    if (i < len) {
                        if (TextUtils.equals(pasterId, this.hashTags.get(i).getId()) || this.hashTags.get(i).showType == 1) {
                            index = i;
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                if (index >= 0) {
                    this.hashTags.get(index).showType = 1;
                    this.hashTags.add(0, this.hashTags.remove(index));
                } else {
                    this.hashTags.add(0, new HashTagInfo(pasterId, pasterName, 0, 1));
                }
            }
        } else if (type == 2) {
            // Old duet-title tags are removed from the end backwards, so the indexes still to be
            // visited stay valid.
            for (int i = this.hashTags.size() - 1; i >= 0; i--) {
                if (this.hashTags.get(i).showType == 2) {
                    this.hashTags.remove(i);
                }
            }
            this.hashTags.add(0, new HashTagInfo("", getDuetTitle(), 0, 2));
        }
        this.bannerView.replaceHashTags(this.hashTags);
        this.hashtagList.setVisibility(this.hashTags.isEmpty() ? View.GONE : View.VISIBLE);
        updateHashtagPadding();
    }

    private TextView bottomActionText;
    private ViewStub placeholderStub;
    private boolean reusePlayer;
    private boolean isAdPlayTriggered;

    /**
     * Rebinds the player to videoInfo and tells playController, setting the source tag and start
     * position from the reason and the quality mode. A reason other than a quality switch starts
     * at 0 with tag "0"; a switch with mode 4098 resumes at PlaybackState's position and one with
     * 4097 restarts at 0, both with tag "1".
     */
    private void playVideo(String reason) {
        if (mediaPlayer != null && videoInfo != null) {
            // 4096 is the default quality mode when no quality info is available
            int mode;
            if (qualityInfo == null) {
                mode = 4096;
            } else {
                mode = qualityInfo.getSourceType();
            }
            if ("switch_quality".equals(reason)) {
                if (mode == 4098) {
                    mediaPlayer.setSourceTag("1");
                    mediaPlayer.setStartPosition(PlaybackState.getInstance().getPosition());
                } else if (mode == 4097) {
                    mediaPlayer.setSourceTag("1");
                    mediaPlayer.setStartPosition(0L);
                }
            } else {
                mediaPlayer.setStartPosition(0L);
                mediaPlayer.setSourceTag("0");
            }
            long bufferStart = bufferStartTime.get();
            // A quality switch before this play reached ready-and-playing does not rebind. Modes
            // 4099 and 4100 only set tag "4" and a start position of the time since startPlay, or
            // -1; any other mode changes nothing here.
            if ("switch_quality".equals(reason) && bufferStart == 0L) {
                if (mode == 4099 || mode == 4100) {
                    mediaPlayer.setSourceTag("4");
                    long lastTime = lastEventTime.get();
                    if (lastTime > 0L) {
                        mediaPlayer.setStartPosition(SystemClock.elapsedRealtime() - lastTime);
                    } else {
                        mediaPlayer.setStartPosition(-1L);
                    }
                }
            } else {
                // Once playback had started, tag "2" is set before the rebind and "3" after it.
                if (bufferStart > 0L) {
                    mediaPlayer.setSourceTag("2");
                }
                // With reusePlayer the player is reset, otherwise released, before the URL list is
                // bound.
                if (reusePlayer) {
                    mediaPlayer.reset(getContext());
                    mediaPlayer.bindVideoDeferred(getContext(), textureView, playerListener, videoListener,
                            videoInfo.vid, buildPlayUrls(videoInfo), reason, true);
                } else {
                    mediaPlayer.releasePlayer();
                    mediaPlayer.bindVideoDeferred(getContext(), textureView, playerListener, videoListener,
                            videoInfo.vid, buildPlayUrls(videoInfo), reason, true);
                }
                if (bufferStart > 0L) {
                    mediaPlayer.setSourceTag("3");
                }
            }
            isPlayStarted = true;
            onPlayerAction(reason);
        }
    }

    private void hideCloseView() {
        if (closeView != null) {
            closeView.setVisibility(View.GONE);
            AppPreferences.getInstance().markCloseViewHidden();
        }
    }

    /**
     * Reports event 100178 with the vid, or the text "null" when there is no video.
     */
    private void reportVideoEvent() {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100178);
        event.video_id = videoInfo != null ? videoInfo.vid : "null";
        StatisticsManager.getInstance().sendOrQueue(event, false);
    }

    /**
     * On the home feed the view shows only for scene 2; elsewhere it shows for any video that is
     * not the user's own. Its text is empty while isPlaybackMuted() holds.
     */
    private void updateLikeStatusView() {
        boolean autoHide = autoHideEnabled;
        likeStatusView.setVisibility(autoHide && videoInfo.sceneType == 2 || !autoHide && !isOwnVideo()
                ? View.VISIBLE : View.GONE);
        if (likeStatusView.getVisibility() == View.VISIBLE) {
            likeStatusView.setText(isPlaybackMuted() ? "" : getString(2131887309));
        }
    }

    /**
     * Posts a VideoLoadParams for an attached home-feed page with a vid. Callers pass 1 from the
     * scene checks, 2 on a hide that resets the player, 3 on a pause, and 4 when shown. Scene 4
     * posts the sticker image as type 2, scene 5 posts type 3 with an empty image, and any other
     * scene posts nothing.
     */
    private void postSceneEvent(int action) {
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid) && autoHideEnabled && isAdded()) {
            // Action 1 goes on only if isVisibleAndInit() passes, and then marks the ad as playing even if the
            // scene type below posts nothing.
            if (action == 1) {
                if (!isVisibleAndInit()) {
                    return;
                }
                isAdPlaying = true;
            }
            int sceneType = videoInfo.sceneType;
            if (sceneType != 4) {
                if (sceneType == 5) {
                    VideoLoadParams event = new VideoLoadParams(action, 2, "", 3, videoInfo);
                    EventBus.getDefault().post(event);
                }
            } else {
                VideoLoadParams event = new VideoLoadParams(action, 2, videoInfo.getCharletImage(), 2, videoInfo);
                EventBus.getDefault().post(event);
                if (bottomPaddingView != null && action == 1) {
                    // For scene 4 and action 1 the bottom padding becomes 28 dp, or 12 dp when
                    // isCompactLayout is set.
                    bottomPaddingView.setPadding(0, 0, 0, SizeUtils.dp2px(!isCompactLayout ? 28.0F : 12.0F));
                }
            }
        }
    }

    /**
     * Clears the press and drops any long-press message from the shared handler.
     */
    private void cancelLongPress() {
        downTime = 0f;
        if (delayHandler != null) {
            delayHandler.removeMessages(11);
        }
    }

    /**
     * Hides and rewinds the time bar and releases its controller, so the next play builds a new
     * one.
     */
    private void releaseProgressHint() {
        if (timeBarPresenter != null) {
            if (timeBar != null) {
                timeBar.setVisibility(View.GONE);
                timeBar.setPosition(0L);
            }
            timeBarPresenter.release();
            timeBarPresenter = null;
        }
    }

    /**
     * A slot for this position with a different video replaces the info and fires the valid-play
     * trackers; slot.selected then goes to setUserVisibleHint, which starts or stops play.
     */
    private void onVideoSlotUpdate(VideoSlot slot) {
        if (slot == null || position != slot.position) {
            return;
        }

        if (slot.video != null
                && !TextUtils.equals(slot.video.vid, videoInfo == null ? null : videoInfo.vid)) {
            setVideoInfo(slot.video);
            scheduleStartPlayback();
        }
        setUserVisibleHint(slot.selected);
    }

    /**
     * New info for the same vid keeps a known relationTag and the current URL. A known like flag
     * survives a new -1, so old 1 and new -1 stay 1; the secret-mode views are then updated.
     */
    private void setVideoInfo(AfVideoInfo item) {
        if (videoInfo != null
                && item != null
                && TextUtils.equals(item.vid, videoInfo.vid)) {
            if (videoInfo.relationTag != 0 && item.relationTag == 0) {
                item.relationTag = videoInfo.relationTag;
            }
            if (!TextUtils.isEmpty(videoInfo.getUrl())) {
                item.setUrl(videoInfo.getUrl());
            }
        }
        int likeState = videoInfo != null ? videoInfo.like_flag : -1;
        videoInfo = item;
        if (videoInfo != null && videoInfo.like_flag == -1 && likeState != -1) {
            videoInfo.like_flag = likeState;
        }
        refreshSecretState();
    }

    /**
     * Hides for the user's own video or, unless ignoreAdHideTag is true, for an ad that hides the
     * avatar follow tag.
     */
    private void updateFollowIcon(boolean ignoreAdHideTag) {
        boolean hideIt = false;
        // hide avatar follow tag
        if (!ignoreAdHideTag && videoInfo != null && videoInfo.adStreamInfo != null) {
            if (videoInfo.adStreamInfo.isHideAvatarFollowTag()) {
                hideIt = true;
            }
        }

        if (hideIt || isOwnVideo()) {
            followIcon.setVisibility(View.GONE);
        } else {
            followIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the ad button once (the stub is gone after the first inflate) and shows it only
     * when the ad has button text; otherwise it hides.
     */
    private void initBottomAction() {
        if (videoInfo == null) {
            return;
        }
        bottomStub3 = coverView.findViewById(2131361914);
        if (bottomStub3 != null) {
            View view = bottomStub3.inflate();
            bottomActionView = view.findViewById(2131361913);
            bottomActionView.setOnClickListener(this);
            bottomActionText = view.findViewById(2131361915);
        }

        String adText = getAdButtonText();
        if (TextUtils.isEmpty(adText)) {
            if (bottomActionView != null) {
                bottomActionView.setVisibility(View.GONE);
            }
            return;
        }
        bottomActionView.setVisibility(View.VISIBLE);
        bottomActionText.setText(adText);
        updateAvatarFollow();
    }

    /**
     * Reports the view once per stint, for a page where canReportPv() holds and that has a vid,
     * with the current session key.
     */
    private void reportVideoView() {
        if (!canReportPv()) {
            return;
        }

        if (hasReportedPlayEvent) {
            return;
        }

        String vid = null;
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
            vid = videoInfo.vid;
        }
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        StatisticsManager.reportViewInitialization(videoInfo, videoInfo.initializationFrom, sessionKey, getPageViewConfig());
        hasReportedPlayEvent = true;
    }

    private void bindTitle(VideoTitleView titleView) {
        if (videoInfo == null) {
            return;
        }
        if (titleView == null) {
            return;
        }
        String title = getTitleText(videoInfo);
        String adTag = videoInfo.adStreamInfo == null ? null : videoInfo.adStreamInfo.getAdTag();
        boolean collapseEnable = videoInfo.adStreamInfo == null;
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        // ad are not allowed to expand or collapse
        titleView.setCollapseEnable(collapseEnable);

        if (collapseEnable) {
            // strip trailing line breaks
            titleView.setTitle(title.replaceAll("[\\r\\n]+$", ""));
        } else {
            setTagSpanText(titleView, title, adTag);
        }
    }

    /**
     * Fires the valid-play trackers once per stint when the watched time reaches the ad's valid
     * seconds: 5 seconds needs 5,000 ms. setUserVisibleHint clears isAdPlayTriggered on hide.
     */
    private void checkAdComplete() {
        if (videoInfo != null && videoInfo.adStreamInfo != null) {
            if (!isAdPlayTriggered && accumulatedWatchMs >= videoInfo.adStreamInfo.getValidPlaySeconds() * 1000) {
                isAdPlayTriggered = true;
                reportAdValidPlay();
            }
        }
    }

    /**
     * Sets up the popup web view: a container with 10-px rounded corners, a JavaScript interface
     * named "android", and an error view whose tap slides the popup out. A finished load at
     * progress 100 slides the container in; a network error runs animateBottomPadding, which acts
     * only once.
     */
    private void initWebView(View view) {
        webContainer.setOutlineProvider(new RoundedOutlineProvider(10.0F));
        webContainer.setClipToOutline(true);
        webView = view.findViewById(2131361932);
        View errorView = view.findViewById(2131361918);
        errorView.setOnClickListener(this::onWebContainerClick);

        WebViewInitializer.setup(webView);
        webView.addJavascriptInterface(new JsCallAndroid(getContext(), webView,
                getActivity(), -1) {
        }, "android");
        webView.setWebViewClient(new ExternalUrlWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                int p = view.getProgress();
                if (p == 100) {
                    showAdLayoutAnimated(webContainer);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The older callback treats host-lookup, connect and timeout codes, or a
                // description starting "net::ERR_", as network errors.
                boolean isNetError = errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_CONNECT
                        || errorCode == WebViewClient.ERROR_TIMEOUT;
                if (((description != null && description.startsWith("net::ERR_")) || isNetError)
                        && !hasWebError) {
                    animateBottomPadding(webContainer);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The newer callback reacts to main-frame failures and failures of the page's own
                // URL.
                if (request != null
                        && (request.isForMainFrame() ||
                        TextUtils.equals(webView.getUrl(), request.getUrl().toString()))
                        && !hasWebError) {
                    animateBottomPadding(webContainer);
                }
            }
        });
        webView.setWebChromeClient(new AlertChromeClient());
    }

    /**
     * Reports a new view initialization with a fresh session key, also set as the player's cache
     * key, and only after a play started on this page. Called on the 4100 quality switch and from
     * onDestroyCleanup.
     */
    private void reportPlayWithSession() {
        if (!canReportPv()) {
            return;
        }

        if (!isPlayStarted) {
            return;
        }
        String vid = null;
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
            vid = videoInfo.vid;
        }
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        sessionKey = UseOkHttp.getStringMD5(System.currentTimeMillis() + vid);
        mediaPlayer.setCacheKey(sessionKey);

        StatisticsManager.reportViewInitialization(videoInfo, videoInfo.initializationFrom, sessionKey, getPageViewConfig());
    }

    /**
     * Loads the cover while BitmapLogHelper logs its state; on success the placeholder image and
     * bottom bar are hidden. Returning false lets Glide put the image into the view in both cases.
     */
    private void loadCoverImage() {
        String url = videoInfo.getCoverUrl();
        RequestListener listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                BitmapLogHelper.INSTANCE.markUnloaded(url);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                BitmapLogHelper.INSTANCE.markLoaded(url);
                if (backgroundImage != null) {
                    backgroundImage.setVisibility(View.GONE);
                    backgroundImage.setBackground(null);
                    bottomBarView2.setVisibility(View.GONE);
                }
                return false;
            }
        };
        BitmapLogHelper.INSTANCE.markLoading(url);
        GlideUtil.loadCover(coverImage, url, 0, listener);
    }

    private void openLink(String link) {
        if (getActivity() != null) {
            if (!isAdded()) {
                return;
            }
            LoginLauncher.startLikeLoginIfOnline(getActivity(), link);

        }
    }

    /**
     * Replaces any pending long-press message with one due after the system long-press timeout.
     */
    private void scheduleLongPress() {
        if (delayHandler == null) {
            delayHandler = new PlaybackCheckHandler();
        }

        delayHandler.setFragmentRef(new WeakReference<>(this));
        delayHandler.removeMessages(11);
        delayHandler.sendEmptyMessageDelayed(11, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Wires the comment bar. captionView and the send button are found in the page root, not in
     * the inflated bar. The watcher shows the send button and the remaining-count caption only for
     * text with non-space characters; 5 characters show "195".
     */
    private void initCommentInput(View rootView) {
        actionBarLayout = rootView.findViewById(2131363756);
        commentLayout = rootView.findViewById(2131363757);
        commentEdit = rootView.findViewById(2131364335);
        captionView = this.rootView.findViewById(2131364336);
        commentSendButton = this.rootView.findViewById(2131362113);
        commentSendButton.setOnClickListener(this);
        actionBarLayout.setOnClickListener(this);
        commentEdit.setOnClickListener(this);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() < 1) {
                    commentSendButton.setEnabled(false);
                    commentSendButton.setVisibility(View.GONE);
                    captionView.setVisibility(View.GONE);
                } else if (s.toString().trim().length() > 0) {
                    commentSendButton.setEnabled(true);
                    commentSendButton.setVisibility(View.VISIBLE);
                    captionView.setVisibility(View.VISIBLE);
                } else {
                    commentSendButton.setEnabled(false);
                    commentSendButton.setVisibility(View.GONE);
                    captionView.setVisibility(View.GONE);
                }
                captionView.setText(String.valueOf(200 - s.length()));
            }
        });
    }

    /**
     * The main URL first, then each alternate in order, duplicates kept: main u1 with alternates
     * u2 and u3 gives [u1, u2, u3].
     */
    private List<String> buildPlayUrls(AfVideoInfo obj) {
        ArrayList<String> result = new ArrayList<>();
        result.add(obj.getUrl());
        if (obj.getVideoUrlList() != null) {
            for (VideoUrlList item : obj.getVideoUrlList()) {
                result.add(item.getUrl());
            }
        }
        return result;
    }

    /**
     * With a vid, and either a cached copy or the home feed, on a video that is not metadata-only:
     * off the home feed the cached copy replaces videoInfo, then the like state, title, avatar and
     * counts are bound. The author's and secret videos show a fixed string in the share slot.
     * Otherwise the paused mark is cleared, showTextAt is called, and the texture stays hidden
     * until the width is known.
     */
    private void loadVideoData(Bundle savedInstanceState) {
        isAdPlaying = false;
        String mVid = videoInfo == null ? null : videoInfo.vid;
        if (!TextUtils.isEmpty(mVid)) {
            AfVideoInfo video = CacheManager.getInstance().getVideo(mVid);
            if (!isDestroyed && (autoHideEnabled || video != null)) {
                if (!autoHideEnabled) {
                    setVideoInfo(video);
                }
                if (videoInfo == null) {
                    LogUtils.errorWithTag(logTag, "video info is null");
                    return;
                }
                likeAnimationView.setProgress(0F);
                if (videoInfo.like_flag == -1) {
                    getPresenter().onVideoAction(videoInfo);
                    hasRequestedLikeStatus = true;
                } else if (videoInfo.isLiked()
                        && AppPreferences.getInstance().isLoggedIn()) {
                    likeAnimationView.setProgress(1F);
                }

                updateLikeStatusView();
                bindTitle(titleView);
                bindAuthorAvatar();

                likeCountText.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(videoInfo.likecount));
                if (AppPreferences.getInstance().isLoggedIn() && videoInfo != null && videoInfo.mUserinfo != null && AppPreferences.isCurrentUser(videoInfo.mUserinfo)) {
                    shareCountView.setText(2131886486);
                } else {
                    if (videoInfo != null && videoInfo.isSecretVideo()) {
                        shareCountView.setText(2131886486);
                    } else {
                        shareCountView.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(videoInfo.sharecount));
                    }
                }
                commentCountView.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(videoInfo.comment_count));
                return;
            }

            setPausedState(false);

            requestVideoQuality(mVid);
            if (videoInfo.width == 0) {
                textureView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * The argument keys are read back in onCreate, where "ishome" becomes autoHideEnabled.
     */
    public static VideoDetailFragment newInstance(AfVideoInfo resourecebVideo, boolean isHome, int position, boolean showFollowDialog) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("resourecebvideo", resourecebVideo);
        args.putSerializable("ishome", isHome);
        args.putInt("position", position);
        args.putBoolean("show_follow_dialog", showFollowDialog);
        fragment.setArguments(args);
        return fragment;
    }
    private boolean hasSharedPlayer;
    private View topView;
    private VideoDetailViewModel presenter;
    private boolean hasLazyLoaded;
    private boolean showFollowDialog;
    private int screenHeight;
    private ViewStub extraStub;
    private int viewState;
    private ImageView playIcon;
    private MyImageView coverImageView;
    private PlayViewModel playViewModel;
    private int lastPlayState;
    private ConstraintLayout contentLayout;
    private LottieAnimationView followAnimView;
    private MyImageView duetImage;
    private VsMediaPlayer playingView;
    private boolean needRefreshEvent;
    private float touchDownY;
    private boolean isLikeInProgress;
    private int heightOffset;
    /**
     * The same runnable as hideGuideTask, removed from rootView in onDestroy.
     */
    private final Runnable delayedTask = hideGuideTask;

    // Scales the video to the screen width, or to the screen height on tall screens with portrait videos.
    private ViewGroup.LayoutParams createVideoLayoutParams(int videoWidth, int videoHeight) {
        if (getActivity() == null) {
            return null;
        }
        heightOffset = 0;
        if (screenHeight == 0) {
            screenHeight = AndroidUtils.getScreenHeight(getActivity());
        }
        int layoutWidth;
        int layoutHeight;
        // On a 1080x2400 screen with a 720x1280 video, this branch scales by height (1280 / 2400)
        // unless a type-3 duet scales wider, giving 1350x2400 with the width overflowing. The
        // other branch scales by width and gives 1080x1920.
        if (AndroidUtils.isNarrowScreen(getActivity()) && AndroidUtils.isNarrowRatio(videoWidth, videoHeight)) {
            float width = videoWidth;
            float scale = width / AndroidUtils.getScreenWidth(getActivity());
            float height = videoHeight;
            float heightScale = height / screenHeight;
            AfVideoInfo info = videoInfo;
            if (info == null || info.duetCameraType != 3 || !(scale > heightScale)) {
                scale = heightScale;
            }
            layoutWidth = (int) Math.ceil(width / scale);
            layoutHeight = (int) Math.ceil(height / scale);
        } else {
            float width = videoWidth;
            float scale = width / AndroidUtils.getScreenWidth(getActivity());
            float height = videoHeight;
            AfVideoInfo info = videoInfo;
            if (info != null) {
                int duetCameraType = info.duetCameraType;
            }
            layoutHeight = (int) Math.ceil(height / scale);
            layoutWidth = (int) Math.ceil(width / scale);
        }
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(layoutWidth, layoutHeight);
        // Constraining all four sides to the parent centres the video.
        params.rightToRight = 0;
        params.leftToLeft = 0;
        params.bottomToBottom = 0;
        params.topToTop = 0;
        return params;
    }

    /**
     * Adds the share delta for this page, 1 when the item carries 0, and updates the cache. The
     * count is shown unless the video is secret, and left empty while isPlaybackMuted() holds.
     */
    public void updateShareCount(ObjectInfo objectInfo) {
        if (objectInfo == null) return;
        if (position != objectInfo.position) return;
        int updateCount = objectInfo.shareCount == 0 ? 1 : objectInfo.shareCount;
        videoInfo.sharecount += updateCount;
        CacheManager.getInstance().updateVideoCounts(videoInfo.vid, videoInfo.viewcount, videoInfo.likecount, videoInfo.sharecount, videoInfo.comment_count);

        if (videoInfo != null && videoInfo.isSecretVideo()) {
            return;
        }
        shareCountView.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(videoInfo.sharecount));
    }

    /**
     * EventBus is registered before super, and onDestroyView unregisters it. isDestroyed is set
     * when the video is metadata-only, and a PlayVideoListActivity host supplies a shared player
     * helper.
     */
    @Override
    public void onCreate(Bundle bundle) {
        EventBus.getDefault().register(this);
        super.onCreate(bundle);
        LogUtils.reportBundle(bundle);
        restoreViewModels(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("position");
            showFollowDialog = arguments.getBoolean("show_follow_dialog");
            setVideoInfo((AfVideoInfo) arguments.getSerializable("resourecebvideo"));
            autoHideEnabled = arguments.getBoolean("ishome", false);
            isDestroyed = videoInfo != null && videoInfo.isMetaData();
        }
        stayTracker = new VideoIndexTask(videoInfo);
        stayTracker.runAsync();
        if (getActivity() instanceof PlayVideoListActivity) {
            playingView = ((PlayVideoListActivity) getActivity()).getPlayerHelper();
            hasSharedPlayer = playingView != null;
        }
        initViewModels();
    }

    /**
     * Pauses the shared player's stats while the page cannot report, unless keepPlaying is set,
     * and resumes them otherwise. The guide quality is reported once, the first time the page is
     * visible, resumed and not hidden.
     */
    @Override
    protected void onVisibleStateChanged() {
        super.onVisibleStateChanged();
        if (!canReportPv()) {
            if (!keepPlaying) {
                if (playingView != null) {
                    playingView.pauseStats();
                }
            }
        } else {
            if (playingView != null) {
                playingView.resumeStats();
            }
        }
        if (getUserVisibleHint() && isResumed() && !isHidden() && !hasLazyLoaded) {
            hasLazyLoaded = true;
            reportGuideQuality();
        }
    }

    /**
     * The DelayHandler is created before initViews, which may post to it, and cached info is bound
     * once the views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        rootView = inflater.inflate(2131559169, group, false);
        playHandler = new DelayHandler(this);
        initViews(rootView);
        loadVideoData(bundle);
        return rootView;
    }

    /**
     * Drops pending messages of every handler, quits the ad thread's looper, and removes the
     * observers. A player not marked shared is destroyed; a shared one is unbound only if it is
     * still bound to this page's texture view. Views and animations are then released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (adReportHandler != null) {
            adReportHandler.getLooper().quitSafely();
            adReportHandler = null;
        }
        if (delayedTask != null) {
            if (rootView != null) {
                rootView.removeCallbacks(delayedTask);
                if (presenter != null) {
                    presenter.cancelRequest();
                }
            }
        }
        unbindLiveData();
        if (playingView != null) {
            if (!hasSharedPlayer) {
                playingView.destroy(getContext());
            } else if (playingView.getTextureView() == textureView) {
                playingView.unbind(getContext(), false);
                Logger2.instance.info(logTag, "VideoDetail onDestroy with mVsMediaPlayer unbind");
            }
        }
        hideLikeIcon();
        stopScaleAnimation();
        if (tipBar != null) {
            ((ViewGroup) tipBar.getParent()).removeView(tipBar);
            tipBar = null;
        }
        if (headView != null) {
            headView.clearDrawable();
            GlideUtil.clear(headView.getHeadView());
        }
        if (coverImageView != null) {
            coverImageView.setImageDrawable(null);
            GlideUtil.clear(coverImageView);
        }
        if (likeMaskView != null) {
            likeMaskView.release();
        }
        if (tipBar != null) {
            ((ViewGroup) tipBar.getParent()).removeView(tipBar);
            tipBar = null;
        }
        if (followAnimView != null) {
            followAnimView.cancelAnimation();
            followAnimView.setImageDrawable(null);
            followAnimView = null;
        }
        releaseLoadingView();
        stopAnimations();
        if (globalLayoutListener != null && textureView != null) {
            textureView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        if (layoutChangeListener != null && contentLayout != null) {
            contentLayout.removeOnLayoutChangeListener(layoutChangeListener);
        }
        if (playingView != null) {
            playingView.setVideoListener(null);
            videoListener = null;
            playingView = null;
        }
    }

    /**
     * Unregisters from EventBus, removes the layout listeners, posts an empty FeedRequest when one
     * is due, dismisses the follow dialog and runs onDestroyCleanup.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        removeLayoutListener();
        if (needRefreshEvent) {
            EventBus.getDefault().post(FeedRequest.empty());
            needRefreshEvent = false;
        }
        if (globalLayoutListener != null && textureView != null) {
            textureView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        if (layoutChangeListener != null && contentLayout != null) {
            contentLayout.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }
        DialogFragment fragment = dialogFragment;
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
            dialogFragment = null;
        }
        onDestroyCleanup();
    }

    /**
     * A delete finished for this page: the video is removed from the cache (a stub carrying only
     * the vid stands in when it is not cached) and the player is reset. A type-5 FeedRequest and a
     * silent-upload change are posted, and a liked video also posts an evaluate-failed change.
     */
    public void onVideoDeleteEvent(ObjectInfo objectInfo) {
        if (objectInfo == null) return;
        if (position != objectInfo.position) return;
        shareCountView.setEnabled(true);
        showToastRes(R.string.delete_finished);
        AfVideoInfo objectInfo1 = CacheManager.getInstance().getVideo(objectInfo.vid);
        if (objectInfo1 == null) {
            objectInfo1 = new AfVideoInfo();
            objectInfo1.vid = objectInfo.vid;
        }
        CacheManager.getInstance().removeVideo(objectInfo.vid);
        keepPlaying = false;
        preparePlayer(objectInfo1);
        FeedRequest feedRequest = new FeedRequest("", 5, objectInfo1);
        EventBus.getDefault().post(feedRequest);
        VsAutoCleanManager.Companion.getInstance().getContentVideo().scheduleClearVideo(objectInfo1);

        MeChangeInfo info = MeChangeInfo.createSilentUpload();
        EventBus.getDefault().post(info);

        if (videoInfo.isLiked()) {
            MeChangeInfo info1 = MeChangeInfo.evaluateVideoFailed();
            EventBus.getDefault().post(info1);
        }
    }

    /**
     * Drops any deferred start, pauses the shared player and its stats, stops animations and the
     * loading overlay, and posts scene event 3. The home feed also clears the recommend info.
     */
    @Override
    public void onPause() {
        super.onPause();
        isHandlingTouch = false;
        if (playingView != null) {
            playingView.pauseView(textureView);
            playingView.pauseStats();
        }
        stopScaleAnimation();
        hideLikeIcon();
        postSceneEvent(3);
        if (autoHideEnabled) {
            VshowApplication.osInfo.clearRecommendInfo();
        }
    }

    /**
     * Inflates the swipe-to-profile guide once from adStub. Its close view consumes touches and
     * the guide hides itself after 6.5 s; isLikeInProgress then blocks the double-click guide.
     */
    public void showSwipeGuide() {
        if (closeView == null) {
            if (adStub == null) {
                return;
            }
            View inflate = adStub.inflate();
            closeView = inflate.findViewById(R.id.horizontal_guide_close_btn);
            followAnimView = inflate.findViewById(R.id.horizontal_guide_finger);
            followAnimView.setAnimation("swipe_to_see_profile.json");
            locationView = inflate.findViewById(R.id.horizontal_guide_swipe_up_text);
            locationView.setText(getString(R.string.view_profile));
        }

        if (closeView == null) return;

        isLikeInProgress = true;
        closeView.setOnTouchListener((v, event) -> onSlideTouch(v, event));
        closeView.postDelayed(() -> hideCloseView(), 6500L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 1001 is handled here; a denial shows the camera permission hint.
        if (requestCode == 1001) {
            if (PermissionUtils2.verifyPermissions(grantResults)) {
                // Continue the action that asked for the permission.
                switch (pendingAction) {
                    case 1:
                        if (videoInfo.mDuetViedoinfo != null && !TextUtils.isEmpty(videoInfo.mDuetViedoinfo.vid)) {
                            getPresenter().updateTitle(videoInfo.mDuetViedoinfo.vid);
                        } else {
                            if (videoInfo != null) {
                                prepareDuetRecord();
                            }
                            startDuetRecord();
                        }
                        break;

                    case 2:
                    case 3:
                        loadMvDetail();
                        break;
                    case 4:
                        openDraftList();
                        break;
                    case 5:
                        openDraftList();
                        break;
                }
            } else {
                showToastRes(R.string.funny_record_camera_permission_hint_8_r2);
            }
        }
    }

    /**
     * Rebinds first. For a page where canReportPv() holds, a pending autoplay starts now if the
     * page is laid out, or waits for the layout listener. Otherwise the shared player is replayed
     * with "recovery" when isViewChanged returns true, and resumed on this view unless the play
     * overlay shows or the parent list's new play feature is on. Online, preset type 2 hides the
     * overlay and preset type 3 re-prepares with keepPlaying set.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshVideoInfo();
        if (canReportPv()) {
            if (isAutoPlay) {
                if (isCreateDone) {
                    playVideo("Create");
                } else {
                    isHandlingTouch = true;
                }
            } else {
                if (playingView != null) {
                    boolean isSameView = playingView.isViewChanged(textureView);
                    boolean isDuetHidden = duetImage == null || duetImage.getVisibility() != View.VISIBLE;
                    "itel S11 Plus".equals(VshowApplication.osInfo.getModelNumber());
                    if (isSameView) {
                        playVideo("recovery");
                    }
                    if (isDuetHidden && !(getParentFragment() instanceof PlayVideoListFragment && mainViewModel.isPlayNewFeature())) {
                        playingView.resumeForView(textureView, guideView != null && guideView.getVisibility() == View.VISIBLE);
                    } else if (isSameView) {
                        playingView.pauseView(textureView);
                    }
                }
            }
            if (playingView != null) {
                playingView.resumeStats();
            }
        }
        if (isPresetTypeTwo() && NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            toggleOverlay(false);
        }

        if (isPresetTypeThree() && NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            keepPlaying = true;
            preparePlayer(videoInfo);
        }

    }

    /**
     * Maps request errors to the page. 110006 on a resumed metadata-only page toasts and refreshes
     * the list; 110000 clears the login. -99 checks the network except for request type 11; 110010
     * and 210099 show the delete notice below preset type 1 and re-prepare preset type 3. 220003
     * and 220004 replay a like result or like change with count 10, so the like count steps back
     * or forward; any other code toasts its message.
     */
    public void onVideoError(int errorCode, String message, int requestType) {
        if (errorCode == 110006) {
            if (isDestroyed && isResumed()) {
                showToast(message);
                notifyListVideo(videoInfo);
                MeChangeInfo info = MeChangeInfo.createSilentUpload();
                EventBus.getDefault().post(info);
            }
        } else if (errorCode == 110000) {
            VshowApplication.getInstance().clearLoginInfo();
            showToastRes(com.talriza.chat.net.R.string.base_token_expired);
        } else if (errorCode == -99) {
            if (requestType != 11) {
                checkNetworkOnLoad();
            }
        } else if (errorCode == 110010 || errorCode == 210099) {
            if (videoInfo.presetType < 1) {
                showDeleteDialog(videoInfo);
            } else {
                if (isPresetTypeThree()) {
                    preparePlayer(videoInfo);
                }
            }
        } else if (errorCode == 220003) {
            TagItem information = new TagItem();
            information.count = 10;
            onLikeResult(information);
            showToastRes(R.string.cannot_like_self);

        } else if (errorCode == 220004) {
            TagItem information = new TagItem();
            information.count = 10;
            onLikeChanged(information);
            showToastRes(R.string.cannot_unlike_self);

        } else {
            showToast(message);
        }
        // 220001 and 220002 also rebind the page.
        if (errorCode == 220001 || errorCode == 220002) {
            refreshVideoInfo();
            isEventPosted = false;
        }
        // Every error is forwarded with the request type and position, the follow icon is
        // reapplied, and both pending flags are cleared.
        if (dataCallback != null) {
            dataCallback.postLoopRetry(requestType, errorCode, message, position);
        }
        updateFollowIcon(true);
        hasRequestedLikeStatus = false;
        isFollowPending = false;
    }

    /**
     * Inside a video list, walks up at most nine more ancestors looking for a HomeTabFragment and
     * saves its current tab as KEY_VIDEO_STATUS.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        LogUtils.reportBundle(bundle);
        if (getParentFragment() instanceof PlayVideoListFragment) {
            Fragment parentFragment = getParentFragment();
            for (int step = 0; step < 9; step++) {
                if (parentFragment == null) break;
                parentFragment = parentFragment.getParentFragment();
                if (parentFragment instanceof HomeTabFragment) {
                    bundle.putInt("KEY_VIDEO_STATUS", ((HomeTabFragment) parentFragment).getCurrentTabPosition());
                    return;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracker built in onCreate times the page between onStart and onStop.
        stayTracker.startTracking();

    }

    /**
     * Takes the MV's activity title from the video's hashtag with the bound id, reports the tap,
     * and opens the MV-cut preview or MV play, with "from_popular" as origin on the home feed.
     */
    public void openMvDetail(MvDetailInfo mvDetailInfo) {
        if (mvDetailInfo == null) return;
        if (!TextUtils.isEmpty(mvDetailInfo.getBindHashTagId()) && videoInfo != null && videoInfo.hashTags != null) {
            for (HashTagInfo hashTagInfo : videoInfo.hashTags) {
                if (mvDetailInfo.getBindHashTagId().equals(hashTagInfo.getId())) {
                    mvDetailInfo.setActivity_title(hashTagInfo.getName());
                    break;
                }
            }
        }
        StatisticsManager.reportTypeEvent(100078, "1", mvDetailInfo.getMv_id(),
                videoInfo.vid, videoInfo.recommendId, videoInfo.recommendAlgorithm);
        if (mvDetailInfo.isMvCutType()) {
            reportClickEvent(String.valueOf(mvDetailInfo.getMv_id()), "5", "0", "1");
            MvCutPreviewActivity.start(getContext(), mvDetailInfo,
                    autoHideEnabled ? "from_popular" : "VideoDetailFragment", null, ComeFrom.MAIN_POPULAR_MS);
        } else {
            reportClickEvent(String.valueOf(mvDetailInfo.getMv_id()), "2", "0", "1");
            VideoPlayActivity.startMv(getLifecycle(), getContext(), mvDetailInfo,
                    autoHideEnabled ? "from_popular" : "VideoDetailFragment",
                    null, ComeFrom.RECORD_SAME_MV);
        }

    }

    @Override
    public void onStop() {

        super.onStop();
        stayTracker.stopTracking();
    }

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static final int WHAT_DELAY_TO_PLAY = 10;

    private VideoActionViewModel videoActionViewModel;
    private boolean hasLoadedInfo;
    private boolean hasAutoStarted;
    private boolean isDestroyed2;
    private boolean isAdPlaying2;
    private boolean isPlaybackPaused;
    private View maskView;

    /**
     * The visibility passed to super is the requested value AND the parent list page's visibility,
     * read from commentHelper's current page or else from the parent fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean isFragmentVisible = true;
        Fragment lastFragment = null;
        if (commentHelper != null) {
            lastFragment = commentHelper.getCurrentFragment();
            if ((lastFragment instanceof PlayVideoListFragment)) {
                isFragmentVisible =
                    ((PlayVideoListFragment) lastFragment).isPageVisible();
            }
        }
        if (lastFragment == null) {
            if (getParentFragment() instanceof PlayVideoListFragment) {
                final PlayVideoListFragment playFragment =
                    (PlayVideoListFragment) getParentFragment();
                isFragmentVisible = playFragment.isPageVisible();
            }
        }
        super.setUserVisibleHint(isVisibleToUser & isFragmentVisible);
        if (isVisibleToUser && isFragmentVisible) {
            // Once laid out, and where canReportPv() holds, the paused mark is cleared and
            // playVideo runs, except after a background pause while a guide shows, when
            // resumePlayer(false) runs instead. Before layout the start waits for the layout
            // listener.
            if (isCreateDone && canReportPv()) {
                resetPlaybackState();
                if (mediaPlayer != null && isGuideShown && hasLoadedInfo) {
                    resumePlayer(false);
                    hasLoadedInfo = false;
                } else {
                    playVideo("setUserVisibleHint");
                }
            } else {
                isHandlingTouch = true;
            }
            // The swipe guide is offered after the earlier guides. Its early return for ads,
            // preset type 3 or an open guide also skips attachPlayerSurface and scene event 4.
            if (AppPreferences.getInstance().isPlayerGuideV26Shown()) {
                if (!AppPreferences.getInstance().isSeeProfileGuideShown()) {
                    if (AppPreferences.getInstance().isIntoProfileMultiple()) {
                        if (isAdVideo() || isPresetTypeThree() ||
                                isAdLoading || isDialogShowing ||
                                isAdPlaying2 || isDestroyed2) {
                            return;
                        }
                        showSwipeGuide();
                    }
                }
            }
            attachPlayerSurface();
            postSceneEvent(4);
        } else {
            // On hide there are three cases. Without the guide, the player is reset and the cover
            // shown. A play paused only because the list page hid is kept with hasLoadedInfo for
            // later resume. Anything else stops the player unless keepPlaying, which is then
            // cleared after 1 s.
            isHandlingTouch = false;
            if (videoActionViewModel != null) {
                videoActionViewModel.postVideoAction(videoInfo, position);
            }
            hasLoadedInfo = false;
            if (mediaPlayer != null && !isGuideShown) {
                if (coverImage != null) {
                    coverImage.setVisibility(View.VISIBLE);
                }
                isPlaybackPaused = true;
                hasReportedPlayEvent = false;
                mediaPlayer.reset(getContext());
                postSceneEvent(2);
                isAdPlaying = false;
            } else if(mediaPlayer != null && !isFragmentVisible
                    && !mediaPlayer.isIdle() && !mediaPlayer.isEnded()){
                hasLoadedInfo = true;
                mediaPlayer.pauseView(textureView);
                postSceneEvent(3);
            } else {
                if (mediaPlayer != null) {
                    isPlaybackPaused = true;
                    hasReportedPlayEvent = false;
                    if (!keepPlaying) {
                        mediaPlayer.stop();
                    }
                    if (keepPlaying) {
                        playHandler.postDelayed(
                            () -> resetKeepPlaying(), 1000);
                    }
                    if (coverImage != null) {
                        coverImage.setVisibility(View.VISIBLE);
                    }
                    releaseProgressHint();
                }
            }

            // onLikeResult sets hasDuet, so the first hide after a rolled-back like posts an empty
            // FeedRequest.
            if (hasDuet) {
                EventBus.getDefault().post(FeedRequest.empty());
                hasDuet = false;
            }
            // The stint's counters reset here: ad flags, watch time, the valid-play trigger and
            // pageState.
            stopScaleAnimation();
            isAutoPlay = false;
            resetAdState();
            hasAutoStarted = false;
            updateWatchTime(false);
            isAdPlayTriggered = false;
            accumulatedWatchMs = 0;
            pageState = 0;
        }
    }

    /**
     * Merges an updated video. It keeps the old recommend id, algorithm and source, and known
     * follow data. On the home feed, a page that is not metadata-only updates in place (urlChanged
     * only when the URL differs), and any other page replaces the info. It then rebinds, may show
     * the delete notice or load, and in a list activity opens the sticky comment once, after 1 s.
     */
    public void updateVideoInfo(AfVideoInfo info) {
        VsAutoCleanManager.Companion.getInstance()
                .getContentVideo().scheduleClearVideo(info);
        if (videoInfo != null) {
            if (videoInfo.mUserinfo == null
                    || TextUtils.isEmpty(videoInfo.mUserinfo.userid)) {
                // A missing author is filled from the update, posted on EventBus and handed to the
                // parent list, on the home feed only.
                if (info != null && info.mUserinfo != null) {
                    if (autoHideEnabled) {
                        EventBus.getDefault().post(info.mUserinfo);
                        if ((getParentFragment()) != null &&
                                getParentFragment()
                                        instanceof PlayVideoListFragment) {
                            ((PlayVideoListFragment) getParentFragment())
                                    .updateUserInfo(videoInfo.vid, info.mUserinfo);
                        }
                    }
                }
            }
            // A known follow flag survives an unknown one on the home feed, or when the new author
            // is a follower.
            if (videoInfo.mUserinfo != null && videoInfo.mUserinfo.follow_flag != -1) {
                if (info.mUserinfo.follow_flag == -1) {
                    if (autoHideEnabled || info.mUserinfo.isFollower) {
                        info.mUserinfo.follow_flag =
                            videoInfo.mUserinfo.follow_flag;
                    }
                }
            }
            if (videoInfo.mUserinfo != null && videoInfo.mUserinfo.isFollower) {
                info.mUserinfo.isFollower = true;
            }
            if (!TextUtils.isEmpty(videoInfo.getRecommendAlgorithm())) {
                info.recommendAlgorithm = videoInfo.getRecommendAlgorithm();
                LogUtils.debugWithTag(logTag,
                        "reserve the recommend algorithm");
            }

            if (!TextUtils.isEmpty(videoInfo.getRecommendId())) {
                info.recommendId = videoInfo.getRecommendId();
                LogUtils.debugWithTag(logTag,
                        "reserve the recommend id");
            }
            info.videoFrom = videoInfo.videoFrom;
        }
        boolean urlChanged = false;
        if (autoHideEnabled && videoInfo != null && !isDestroyed) {
            if (!TextUtils.equals(videoInfo.getUrl(), info.getUrl())) {
                urlChanged = true;
            }
            videoInfo.update(info);
        } else {
            urlChanged = true;
            setVideoInfo(info);
            videoInfo.setMusicUserinfo();
        }
        if (!isOwnVideo()) {
            CacheManager.getInstance().updateVideoCounts(videoInfo.vid,
                videoInfo.viewcount, videoInfo.likecount,
                videoInfo.sharecount, videoInfo.comment_count);
        }
        refreshVideoInfo();

        if (videoInfo.video_status==3) {
            if (isDestroyed) {
                showDeleteDialog(videoInfo);
                return;
            }
        }
        showTextureView();

        // Only a metadata-only page loads here, after its URL changed, where canReportPv() holds.
        if (urlChanged && isDestroyed) {
            if (canReportPv()) {
                loadVideo("PushVideo_Detail_State("
                        + getLifecycle().getCurrentState() + ')');
            }
        }
        if (getActivity() instanceof PlayVideoListActivity) {
            final String stickyComment =
                ((PlayVideoListActivity) getActivity())
                    .getStickyCommentId();
            boolean isShowComment = ((PlayVideoListActivity) getActivity())
                    .isShowComment();
            if ((!TextUtils.isEmpty(stickyComment)
                || isShowComment) && !hasShownTip) {
                hasShownTip = true;
                playHandler.postDelayed(
                    () -> onShareAction(stickyComment), 1000);
            }
        }
        // Posts a NamedToggle with the update's userId and myFollower.
        NamedToggle toggle = new NamedToggle(info.userId, info.myFollower);
        EventBus.getDefault().post(toggle);
    }

    /**
     * Result of a follow request. Success marks the author followed and dismisses the follow
     * dialog; failure marks the author not followed. Either way the pending flag is cleared and
     * the icon reapplied.
     */
    public void onFollowResult(boolean success) {
        isFollowPending = false;
        LogUtils.infoWithTag(logTag,
            "checkIsFollowSuccess vid:" + videoInfo.vid
                + " setFollow:" + success
                + "followflag:" + videoInfo.mUserinfo.follow_flag);
        if (success) {
            if (!videoInfo.mUserinfo.isFollow()) {
                videoInfo.mUserinfo.setFollowed();
                CacheManager.getInstance().setFollowFlag(videoInfo.vid, 1);
                updateFollowState(videoInfo);

                if (dialogFragment != null) {
                    dialogFragment.dismissAllowingStateLoss();
                    dialogFragment = null;
                }
            }
        } else {
            if (!videoInfo.mUserinfo.isNotFollowed()) {
                videoInfo.mUserinfo.cancelFollow();
                CacheManager.getInstance().setFollowFlag(videoInfo.vid,
                    0);
            }
        }
        updateFollowState(videoInfo);
    }

    /**
     * Applies an AfVideoInfo delivered for this page; any other payload is ignored.
     */
    public void onVideoUpdate(ObjectInfo message) {
        if (message == null) {
            return;
        }
        if (position != message.position) {
            return;
        }
        final AfVideoInfo updateVideoInfo =
            message.data instanceof AfVideoInfo
                ? (AfVideoInfo) message.data : null;
        if (updateVideoInfo == null) {
            return;
        }
        updateVideoInfo(updateVideoInfo);
    }

    /**
     * Tag taps from the hashtag adapter, ignored within 1,000 ms of the last accepted click.
     * showType 0 opens the challenge and 1 the sticker aggregate page of the first tag, where
     * refreshTagsForType put the sticker. 2 handles the duet: a list opened from a duet page
     * finishes back to it, and anything else opens the duet detail of the source video.
     */
    @Override
    public void onResult(int what, int arg1, Object obj) {
        if (AndroidUtils.isRepeatedClick(null, MIN_CLICK_DELAY_TIME)) {
            return;
        }
        HashTagInfo hashTag = (HashTagInfo) obj;
        if (hashTag != null) {
            switch (hashTag.showType) {
                case 0:
                    openInvestDetail(hashTag.getId());
                    break;
                case 1:
                    if (getActivity() != null) {
                        if (hashTags == null || hashTags.isEmpty()) {
                            return;
                        }
                        final String agID = hashTags.get(0).getId();
                        reportClickEvent(
                            String.valueOf(videoInfo.getCharletId()),
                            "3", "1", "1");
                        AggregatePageActivity.LAUNCHER.start(getActivity(),
                            new AggInfo(5, agID),
                            null, null);
                    }
                    break;
                case 2:
                    if (getActivity() == null) {
                        return;
                    }
                    if (!isVideoUrlValid()) {
                        return;
                    }
                    if (getActivity()
                            instanceof PlayVideoListActivity
                            && ((PlayVideoListActivity) getActivity())
                            .isFromDuet()) {
                        final String fromVid =
                            videoInfo.mDuetViedoinfo != null ?
                                videoInfo.mDuetViedoinfo.vid : videoInfo.vid;
                        StatisticsManager.reportNoItemExtra(
                            100070,
                            fromVid, videoInfo.vid,
                            videoInfo.recommendId,
                            videoInfo.recommendAlgorithm);
                        getActivity().finish();
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        if (!isAdded()) {
                            return;
                        }
                        final AfDuetInfo duetInfo = new AfDuetInfo();
                        if (videoInfo.mDuetViedoinfo != null) {
                            duetInfo.duetVideoid = videoInfo.mDuetViedoinfo.vid;
                        } else {
                            duetInfo.duetVideoid = videoInfo.vid;
                        }
                        reportClickEvent(String.valueOf(duetInfo.duetVideoid), "1", "1", "1");
                        StatisticsManager.reportNoItemExtra(
                            100070, duetInfo.duetVideoid,
                            videoInfo.vid, videoInfo.recommendId,
                            videoInfo.recommendAlgorithm);
                        InvestDetailActivity.openDuetDetail(getActivity(),
                            duetInfo);
                    }
                    break;
                default:
                    break;

            }

        }
    }

    /**
     * The user's own video only hides the icon; otherwise the flag is written to the author and
     * the cache before the icon state is reapplied.
     */
    public void setFollowButtonStatus(boolean videoFollowStatus) {
        LogUtils.infoWithTag(logTag,
            "setFollowBtnStatus vid:" + videoInfo.vid
                + " setFollow:" + videoFollowStatus);
        if (AppPreferences.getInstance().isLoggedIn()
                && AppPreferences.isCurrentUser(videoInfo.mUserinfo)) {
            updateFollowIcon(false);
        } else if (videoFollowStatus) {
            videoInfo.mUserinfo.setFollowed();
            CacheManager.getInstance().setFollowFlag(videoInfo.vid, 1);
        } else {
            videoInfo.mUserinfo.cancelFollow();
            CacheManager.getInstance().setFollowFlag(videoInfo.vid, 0);
        }

        updateFollowState(videoInfo);
    }


    /**
     * Rolls back a like: the video and cache lose the like and the heart empties. Count 12 posts
     * an evaluate-failed change; count 10 lowers a positive like count by one and shows it. The
     * button is re-enabled and hasDuet set, so the next hide posts an empty FeedRequest.
     */
    public void onLikeResult(TagItem result) {
        if (result == null) {
            return;
        }
        //点击喜欢视频不同错误码处理
        String msg = result.name;
        videoInfo.cancelLike();
        CacheManager.getInstance().setLikeFlag(videoInfo.vid, 0);
        likeAnimationView.setProgress(0f);
        if (result.count == 12) {
            MeChangeInfo changeInfo = MeChangeInfo.evaluateVideoFailed();
            EventBus.getDefault().post(changeInfo);
        } else if (result.count == 10) {
            if (videoInfo.likecount > 0) {
                videoInfo.likecount--;
                CacheManager.getInstance().updateVideoCounts(videoInfo.vid,
                        videoInfo.viewcount, videoInfo.likecount,
                        videoInfo.sharecount,videoInfo.comment_count);
            }
            likeCountText.setText(isPlaybackMuted() ? ""
                    : CommonUtils.formatCount(videoInfo.likecount));
        }
        likeAnimationView.setEnabled(true);
        hasDuet = true;
    }

    /**
     * Every view except the ad layout ignores taps within 1,000 ms of the last; the ad layout
     * needs a quick second tap for its double-tap check.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()!=R.id.adLayout) {
            if (AndroidUtils.isRepeatedClick(v, MIN_CLICK_DELAY_TIME)) {
                return;
            }
        }
        switch (v.getId()) {
            case R.id.f_more_book:
            case R.id.back_detail:
            case R.id.iv_close_guide:
            case R.id.tv_close_guide:
                onGuideDismissed(v);
                break;
            // The ad button from initBottomAction opens the floor page, with web-popup events
            // allowed.
            case 2131361913:
                handleAdClick(true);
                break;
            // The action view of the ad guide panel replays the ad: the ad flags reset, the video
            // reloads with "repeatAd", and the impressions are reported again.
            case 2131361926:
                resetAdState();
                loadVideo("repeatAd");
                hasReportedPlayEvent = false;
                AppExecutors.getInstance().getDefaultExecutor()
                        .submit(() -> scheduleAdImpressions());
                break;
            // The icon inflated in showInteractViews finishes a video list after its click
            // animation.
            case 2131362098:
                AnimUtils.startAnimation(v, getLifecycle(),
                        (targetView, animation) ->
                                onCloseAnimationEnd(targetView, animation));
                break;
            // Reports 100068 with "1" on the home feed and "2" elsewhere. Online and logged in,
            // the author id goes to sendMessage and the icon animates; logged out starts login,
            // and offline shows a toast.
            case R.id.txt_detail_follow: {
                Event1Min event = StatisticsManager.getInstance()
                        .createEventForType(100068);
                event.item_type = autoHideEnabled ? "1" : "2";
                event.video_id = videoInfo == null ? null : videoInfo.vid;
                event.curvid = videoInfo != null
                        && videoInfo.mUserinfo != null ?
                        videoInfo.mUserinfo.userid : null;
                StatisticsManager.getInstance().sendOrQueue(event, false);
                if (NetworkUtils2.isNetworkAvailable(
                    VshowApplication.getInstance())) {
                    if (AppPreferences.getInstance().isLoggedIn()) {
                        if (videoInfo != null && videoInfo.mUserinfo != null) {
                            getPresenter().sendMessage(videoInfo.mUserinfo.userid);
                            AppPreferences.getInstance().markFollowGuide();
                            AnimUtils.startAnimation(v, getLifecycle(),
                                    (targetView, animation) ->
                                            onFollowAnimationEnd(targetView, animation));
                        }
                    } else {
                        openLink("video_follow");
                    }
                } else {
                    showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                }
                break;
            }
            case R.id.tv_draft_box:
                openDraftList();
                break;

            case R.id.tv_profile_name: {
                if (videoInfo != null
                        && videoInfo.adStreamInfo != null
                        && !TextUtils.isEmpty(videoInfo.adStreamInfo.getName())) {
                    onGuideDismissed(v);
                } else {
                    AppPreferences.getInstance().incrementIntoProfile();
                    openUserProfile();
                }
                break;
            }

            case R.id.txt_replay:
                AnimUtils.startAnimation(v, getLifecycle(),
                        (targetView, animation) ->
                                onPlayAnimationEnd(v, targetView, animation));
                break;

            case R.id.guideActionView:
            case R.id.play_hint_img:
                // Offline with no cached URL, the tap opens settings and reports 100185; otherwise
                // message 10 toggles play.
                if (!isVideoUrlCached() && !NetworkUtils2.isNetworkAvailable(
                    VshowApplication.getInstance())) {
                    CommonUtils.openSettings(VshowApplication.getInstance());
                    StatisticsManager.reportItemType(100185, "3");
                    return;
                }

                if (delayHandler == null) {
                    delayHandler = new PlaybackCheckHandler();
                }
                delayHandler.setFragmentRef(new WeakReference<>(this));
                delayHandler.sendEmptyMessage(WHAT_DELAY_TO_PLAY);
                break;
            case R.id.likeLayout:
                if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                    showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                    break;
                }
                // A likeable video sends the like, counts the click, may schedule the double-click
                // guide 1.2 s later, and shows the like mask. A liked video runs
                // onActionAnimationEnd after the click animation.
                if (videoInfo.isLikeEnable()) {
                    if (videoInfo == null || TextUtils.isEmpty(videoInfo.vid)) {
                        break;
                    }
                    likeAnimationView.setEnabled(false);
                    StatisticsManager.reportVideoTypeEvent(100066, videoInfo, "0");
                    getPresenter().onLikeClicked(videoInfo, position);
                    AppPreferences.getInstance().incrementClickLike();
                    // The double-click guide is offered only after the earlier guide, after a tap
                    // like and before any double-tap like, and not while another guide or ad state
                    // blocks it.
                    if (AppPreferences.getInstance().isPlayerGuideV26Shown()) {
                        if (AppPreferences.getInstance().isClickLike() &&
                            !AppPreferences.getInstance().isDoubleClickLike()) {
                            if (isLikeInProgress || isAdLoading ||
                                isAdPlaying2 || isDestroyed2) {
                                return;
                            }
                            playHandler.postDelayed(
                                () -> showDoubleClickGuide(), 1200);
                        }
                    }
                    if (canReportPv()) {
                        showLikeMask();
                    }
                } else {
                    if (videoInfo.isLiked()) {
                        AnimUtils.startAnimation(v, getLifecycle(), (targetView, animation)
                                -> onActionAnimationEnd(targetView, animation));
                    }
                }
                break;

            case R.id.overlay_share:
                if (videoInfo.mv_detail != null) {
                    if (setPendingAction(3)) {
                        loadMvDetail();
                    }
                }
                break;

            // A tap on the video toggles play through message 10.
            case R.id.overlay_play_video:
            case R.id.textureView:
                reportDetailExposure();
                break;

            case R.id.iv_profile_head:
                if (videoInfo != null &&
                    videoInfo.adStreamInfo != null
                    && !TextUtils.isEmpty(videoInfo.adStreamInfo
                        .getAvatar_url())) {
                    onGuideDismissed(v);
                } else {
                    AppPreferences.getInstance()
                        .incrementIntoProfile();
                    openUserProfile();
                }
                break;

            case R.id.guide_root_view:
                if (!isOwnVideo()) {
                    AnimUtils.startAnimation(v, getLifecycle(),
                            (targetView, animation) ->
                                    hideGuideView());
                }
                break;

            case R.id.shareLayout:
                StatisticsManager.reportRecommendVideo(100067,
                    videoInfo);
                AnimUtils.startAnimation(v, getLifecycle(),
                        (targetView, animation) ->
                                onMoreAnimationEnd(targetView, animation));
                break;

            case R.id.view_hint:
                AnimUtils.startAnimation(v, getLifecycle(),
                        (targetView, animation) -> onShareAnimationEnd(targetView, animation));
                break;
            case com.talriza.chat.net.R.id.tv_title:
                if (videoInfo != null
                    && videoInfo.adStreamInfo != null
                    && !TextUtils.isEmpty(videoInfo.adStreamInfo.getTitle())) {
                    onGuideDismissed(v);
                }
                break;
            // Taps at 0 and 200 ms: the first queues message 10 for 300 ms, the second queues
            // another and then removes both, so only the like runs.
            case R.id.adLayout:
                if (delayHandler == null) {
                    delayHandler = new PlaybackCheckHandler();
                }
                delayHandler.setFragmentRef(new WeakReference<>(this));
                delayHandler.sendEmptyMessageDelayed(WHAT_DELAY_TO_PLAY, 300L);
                // a second tap within 300 ms is handled as a double tap instead of a single one
                if (lastTapTime != 0L
                        && (currentTapTime = System.currentTimeMillis()) - lastTapTime < 300L) {
                    delayHandler.removeMessages(WHAT_DELAY_TO_PLAY);
                    likeVideo();
                }
                lastTapTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels any pending long press and dismisses the quality sheet.
     */
    public void onEventMainThread(PageResetEvent event) {
        if (event != null) {
            cancelLongPress();
            dismissDialog();
        }
    }

    /**
     * A long press on the video or its cover opens the quality sheet; returning false leaves the
     * long click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == textureView || v == coverImage) {
            showCommentSheet();
        }
        return false;
    }
    /**
     * Consecutive buffering events at low definitions, counted by the EventVideoBufferCount
     * handler.
     */
    private int lastEnterState;
    /**
     * Delay before the slide-up guide, worked out when message 100002 arrives.
     */
    private long guideDelay;
    /**
     * Flipped by message 100010; updateShareIcon picks one of two share icons from it.
     */
    private boolean isAlternateIcon;

    private static final int MSG_WHAT_GUIDE_DELAY = 100001;
    private static final int MSG_WHAT_ENTER_STATE = 100002;
    private static final int MSG_WHAT_SENCE_STATE = 100003;
    private static final int MSG_WHAT_CHANGE_STATE = 100004;
    private static final int MSG_WHAT_UPDATE_FOLLOW = 100005;
    private static final int MSG_WHAT_CHANGE_LIKE_ICON = 100010;
    /**
     * A like succeeded. If the video already counted as liked, the +1 animation plays; the like is
     * then set in the video and the cache. Count 12 updates the cache and posts a passed change;
     * count 10 adds one like after raising a negative count to 0, so -1 becomes 1.
     */
    public void onLikeChanged(TagItem ev) {
        if(ev == null) return;
        String duetFrom = ev.name;
        if (videoInfo.isLiked()) {
            playLikeCountAnimation();
        }
        videoInfo.setLike();
        CacheManager.getInstance().setLikeFlag(videoInfo.vid,1);

        isFollowEnabled = true;
        if(ev.count == 12) {
            CacheManager.getInstance().updateVideoCounts(videoInfo.vid,videoInfo.viewcount,videoInfo.likecount,videoInfo.sharecount,videoInfo.comment_count);
            MeChangeInfo eventVideoPassed = MeChangeInfo.evaluateVideoPassed();
            EventBus.getDefault().post(eventVideoPassed);
        } else if(ev.count == 10) {
            if (videoInfo.likecount < 0) {
                videoInfo.likecount = 0;
            }
            videoInfo.likecount = videoInfo.likecount + 1;
            CacheManager.getInstance().updateVideoCounts(videoInfo.vid,videoInfo.viewcount,videoInfo.likecount,videoInfo.sharecount,videoInfo.comment_count);
            likeCountText.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(videoInfo.likecount));
        }
    }
    /**
     * The play overlay from vs_image is inflated on the first show only, brought to front, and
     * hidden as INVISIBLE.
     */
    protected void toggleOverlay(boolean show) {
        if(show) {
            if(duetImage == null && rootView != null) {
                ((ViewStub) rootView.findViewById(R.id.vs_image))
                    .inflate();
                duetImage = rootView
                    .findViewById(R.id.activity_image);
                duetImage.setOnClickListener(this);
            }
            if (duetImage != null) {
                duetImage.setVisibility(View.VISIBLE);
                duetImage.bringToFront();
            }
        } else {
            if (duetImage != null) {
                duetImage.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Ad-click path for guide taps and swipes; with false, web-popup links only show a toast.
     */
    private void onGuideDismissed(View v) {
        handleAdClick(false);
    }

    /**
     * Reports event 100296 with the vid, recommend id and algorithm; empty arguments leave their
     * fields unset.
     */
    public void reportClickEvent(String itemId, String itemType, String extra1, String extra2) {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100296);
        event.video_id = videoInfo == null ? null : videoInfo.vid;
        event.rec_id = videoInfo == null ? null : videoInfo.recommendId;
        event.alg = videoInfo == null ? null : videoInfo.recommendAlgorithm;
        if (!TextUtils.isEmpty(itemId)) {
            event.item_id = itemId;
        }
        if (!TextUtils.isEmpty(itemType)) {
            event.item_type = itemType;
        }
        if (!TextUtils.isEmpty(extra1)) {
            event.extra_1 = extra1;
        }
        if (!TextUtils.isEmpty(extra2)) {
            event.extra_2 = extra2;
        }
        StatisticsManager.getInstance().sendOrQueue(event, true);
    }

    private void onFollowSucceeded() {
    }

    public void setDataCallback(VideoActionViewModel dataCallback2) {
        if (dataCallback == dataCallback2) {
            return;
        }
        dataCallback = dataCallback2;
    }

    /**
     * The same instance returns early, so observers are never added twice; clearLiveData runs on
     * the new model before any observer is added.
     */
    public void setViewModel(PlayListViewModel viewModel) {
        if (mainViewModel == viewModel) {
            return;
        }
        mainViewModel = viewModel;
        if (mainViewModel != null) {
            mainViewModel.clearLiveData();
        }
        // Each handler observer goes on the PlayListViewModel channel that carries its event: the
        // edited slot, the player error/progress item, a like undone, the bottom padding pair, the
        // follow guide (three videos of one author in a row), a share done, the loaded video and
        // the share sheet's duet.
        mainViewModel.getLiveEditState().observe(this, this.videoSlotObserver);
        mainViewModel.getLiveChatState().observe(this, this.exposureObserver);
        mainViewModel.getLiveObjectEvent().observe(this, this.likeCancelObserver);
        mainViewModel.getLivePair().observe(this, this.paddingObserver);
        mainViewModel.getLiveGuideBlocked().observe(this, this.followGuideObserver);
        mainViewModel.getLiveSharedAction().observe(this, this.shareCountObserver);
        mainViewModel.getLiveLoadedVideo().observe(this, this.videoUpdateObserver);
        mainViewModel.getLiveSwitchAction().observe(this, this.duetEventObserver);
        // The comment sheet's state for this page's comment bar: closed empty, the draft left in it,
        // a comment posted, the new comment count.
        mainViewModel.getLiveShareState().observe(this, this.inputEmptyObserver);
        mainViewModel.getLiveLikeState().observe(this, this.titleUpdateObserver);
        mainViewModel.getLivePlayState().observe(this, this.inputClearObserver);
        mainViewModel.getLiveCommentCount().observe(this, this.commentCountObserver);
    }

    /**
     * No page view config is supplied; null goes to the player and the reports.
     */
    private PageViewConfig getPageViewConfig() {
        return null;
    }

    /**
     * Request 32769 is handled here without calling super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 32769) {
            // Extras are read but not used.
            if (!(data == null || data.getExtras() == null)) {
                for (String key : data.getExtras().keySet()) {
                    data.getExtras().get(key);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setCommentListener(ActivityResultViewModel commentListener2) {
        if (commentListener == commentListener2) {
            return;
        }
        commentListener = commentListener2;
    }

    /**
     * No position check, so every page registered on EventBus adds the share delta; 0 counts as 1.
     */
    public void onEventMainThread(ShareInfoEvent event) {
        videoInfo.sharecount += event.shareCount == 0 ? 1 : event.shareCount;
        CacheManager.getInstance().updateVideoCounts(videoInfo.vid,videoInfo.viewcount,videoInfo.likecount,videoInfo.sharecount,videoInfo.comment_count);
        if(videoInfo != null && videoInfo.isSecretVideo()) {
            return;
        }
        shareCountView.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(videoInfo.sharecount));
    }

    /**
     * Acts only when the flag is muted. The author's follow flag becomes unknown and notifyText is
     * called for it, then the page rebinds.
     */
    public void onEventMainThread(MuteFlag ev) {
        if (ev == null || !ev.isMuted()) {
            return;
        }

        LogUtils.debugWithTag(logTag,"EventLoginSuccessful");
        if(videoInfo.mUserinfo != null){

            videoInfo.mUserinfo.follow_flag = -1;
            getPresenter().notifyText(videoInfo.mUserinfo.userid);
        }
        refreshVideoInfo();
    }

    /**
     * The author's follow flag becomes unknown, and the avatar follow icon is reapplied.
     */
    public void onEventMainThread(PauseFlag ev) {
        if (ev == null) {
            return;
        }

        if(videoInfo.mUserinfo != null){
            videoInfo.mUserinfo.follow_flag = -1;
        }
        updateAvatarFollow();
    }

    /**
     * Acts only on events with a request type that name this author. When isUnfollowRequest() is
     * true the author is marked followed and onFollowSucceeded may run; otherwise the author is
     * marked not followed and relation tags 1 and 2 are cleared.
     */
    public void onEventMainThread(MeChangeInfo ev) {
        if (ev == null) {
            return;
        }
        if(!ev.hasReqType() || TextUtils.isEmpty(ev.getUserId()) || !ev.getUserId().equals(videoInfo.mUserinfo.userid)) {
            return;
        }
        LogUtils.debugWithTag(logTag,"onEventMainThread" + " follow status:" + ev.isUnfollowRequest() + " user_id:" + videoInfo.mUserinfo.userid);
        if(ev.isUnfollowRequest()){
            videoInfo.mUserinfo.setFollowed();
            CacheManager.getInstance().setFollowFlag(videoInfo.vid,1);
            if(isEventPosted && canReportPv()) {
                isEventPosted = false;
                onFollowSucceeded();
            }

        }else{
            videoInfo.mUserinfo.cancelFollow();
            CacheManager.getInstance().setFollowFlag(videoInfo.vid,0);
            if((videoInfo.relationTag == 1 || videoInfo.relationTag == 2) && !ev.isUnfollowRequest()) {
                videoInfo.relationTag = 0;
            }
        }
        updateFollowState(videoInfo);
    }

    /**
     * For other users' videos, the share button pulses once pageState reached 2; before that the
     * hide timer restarts.
     */
    public void onEventMainThread(EmptyCatalog ev) {
        if (isOwnVideo() ||
            MonkeyDetector.isUserMonkey()){
            return;
        }

        if(pageState == 2){
            startPulseAnimation();
        }else{
            restartHideTimer();
        }
    }

    /**
     * True only on the home feed with the preference flag set; the count and like-status texts
     * then show empty.
     */
    private boolean isPlaybackMuted() {
        return AppPreferences.getInstance().isDisabled() && autoHideEnabled;
    }

    /**
     * Message 100001 ends here and shows the overlay from showLikeIcon.
     */
    private void onPlayStart() {
        startPlayback(true);
    }

    private void startPlayback(boolean animate) {
        showLikeIcon();
    }

    /**
     * Counts buffering only with auto switching on, the earlier guides done and the quality guide
     * not yet shown. A definition type of 3 or below, other than -1, adds one; any other resets
     * the count to 0.
     */
    public void onEventMainThread(EventVideoBufferCount e) {
        if (e == null) {
            return;
        }
        VideoQualityManager videoQualityManager = VideoQualityManager.getInstance();
        if (!videoQualityManager.isAutoSwitch()) {
            return;
        }
        if (!AppPreferences.getInstance().isPlayerGuideV26Shown()) {
            return;
        }
        if (!AppPreferences.getInstance().isDoubleClickLike()) {
            return;
        }
        if(AppPreferences.getInstance().isQualityGuideShown()){
            return;
        }

        QualityChangeResult qualityInfo = (QualityChangeResult) playController.getPlayerStateLiveData().getValue();
        if(qualityInfo != null){
            Quality moudleQuality = qualityInfo.getQuality();
            if(moudleQuality != null){
                // Counts consecutive buffering events at low definition.
                if(moudleQuality.getDefinitionType() <= 3 && moudleQuality.getDefinitionType() != -1){
                    lastEnterState += 1;
                }else{
                    lastEnterState = 0;
                }
            }
        }
    }

    private void setupExtraViews() {
    }

    @SuppressLint("StringFormatInvalid")
    private void updateTitleText() {
    }

    /**
     * The page's views are bound (onCreateView ran) and the fragment is attached.
     */
    private boolean isViewReady() {
        return rootView != null && isAdded();
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void releaseLoadingView() {
        if (loadingView != null) {
            loadingView.cancelAnimation();
            loadingView = null;
        }
    }

    /**
     * Drops the 30% progress message that startProgressTimer queued.
     */
    private void stopProgressUpdate() {
        if (playHandler != null) {
            playHandler.removeMessages(100005);
        }
    }

    /**
     * A duet with neither activity id nor title records with no hashtag.
     */
    private void clearHashTagInfo() {
        hashTags = new ArrayList<>();
    }

    private void setPausedState(boolean paused) {
        isPlaybackPaused = paused;
    }

    /**
     * The page shows again: the paused mark set when it was hidden is cleared before playback.
     */
    private void resetPlaybackState() {
        isPlaybackPaused = false;
    }

    /**
     * The draft box: the upload/draft list, for a logged-in user (as BaseUploadActivity.openDraftList).
     */
    private void openDraftList() {
        if (AppPreferences.getInstance().isLoggedIn() && getActivity() != null) {
            startActivity(new Intent(getActivity(), VideoUploadActivity.class));
        }
    }

    private void stopScaleAnimation() {
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    private void stopLikeAnimation() {
        if (likeAnimationView != null) {
            likeAnimationView.cancelAnimation();
        }
    }

    /**
     * The name of the challenge (invest) the video joined, or null.
     */
    private String getInvestName(AfVideoInfo info) {
        return info == null ? null : info.invest_title;
    }

    /**
     * Preset type 3 hides the counts and keeps playing across pages.
     */
    private boolean isPresetTypeThree() {
        return videoInfo != null && 3 == videoInfo.presetType;
    }

    /**
     * Preset type 2 shows the play overlay when opened offline.
     */
    private boolean isPresetTypeTwo() {
        return videoInfo != null && 2 == videoInfo.presetType;
    }

    private void onShareAction(String stickyCommentId) {
        reportShareAction(stickyCommentId);
    }

    private void onVideoInfoLoaded(AfVideoInfo info) {
        scheduleTimeBar();
    }

    private void onWebContainerClick(View view) {
        setSlideLayoutVisible(webContainer, true);
    }

    private boolean onTextureTouch(View view, MotionEvent event) {
        return onContentTouch(view, event);
    }

    private String getAdFloorPage() {
        String floorPage = null;
        if (videoInfo != null) {
            AdStreamInfo adStreamInfo = videoInfo.adStreamInfo;
            if (adStreamInfo != null) {
                floorPage = adStreamInfo.getAdFloorPage();
            }
        }
        return floorPage;
    }

    private boolean onCoverTouch(View view, MotionEvent event) {
        return onContentTouch(view, event);
    }

    /**
     * value must be a Boolean or the cast throws; requestCode and resultCode are ignored.
     */
    private static void postHashtagTouchState(int requestCode, int resultCode, Object value) {
        EventBus.getDefault().post(new HashtagTouchState((Boolean) value));
    }

    private void onFollowAnimationEnd(View view, Animator animator) {
        updateFollowState(videoInfo);
    }

    private void showDoubleClickGuide() {
        showGuide(GuideMaskingView.TYPE_DOUBLE_CLICK_VIDEO);
    }

    private void onShareAnimationEnd(View view, Animator animator) {
        reportShareAction(null);
    }

    private void onPlayAnimationEnd(View view, Animator animator) {
        onPlayClicked();
    }

    /**
     * Static because keepPlaying is static; it runs one second after a hide.
     */
    private static void resetKeepPlaying() {
        keepPlaying = false;
    }

    private void onTipBarClick(View view) {
        tipBar.setVisibility(View.GONE);
    }

    private void onTipBarClose(View view) {
        tipBar.setVisibility(View.GONE);
    }

    /**
     * Adds the dimension to the existing bottom padding; it runs once because the view is inflated
     * once.
     */
    private void addBottomPadding(View view) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom() + getResources().getDimensionPixelSize(2131165572));
    }

    private void onLoadingTimeout() {
        hideLoadingView();
    }

    /**
     * Picks one of two top drawables by isAlternateIcon.
     */
    private void updateShareIcon() {
        shareCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, isAlternateIcon ? 2131231714 : 2131231710, 0, 0);
    }

    private boolean isVideoUrlValid() {
        return VideoUrlUtils.isValid(videoInfo);
    }

    private boolean isVideoUrlCached() {
        return VideoUrlUtils.isCached(videoInfo);
    }

    /**
     * Always returns true, so callers always continue.
     */
    private boolean setPendingAction(int action) {
        pendingAction = action;
        return true;
    }

    /**
     * setUserVisibleHint reads the current page from it, and showGuide does nothing more without
     * it.
     */
    public void setFeedCallback(VideoPagerAdapter helper) {
        commentHelper = helper;
    }

    @Override
    public String getClsName() {
        return "VideoDetailFragment";
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onVisible() {
        runOnMainThread(this::onResumeAction);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    /**
     * Stored on the author; bindVideoState and updateVideoInfo read it.
     */
    public void setFollowerFlag(boolean isFollower) {
        videoInfo.mUserinfo.isFollower = isFollower;
    }

    /**
     * Per-page handler that holds the page weakly; a message whose page is gone does nothing.
     */
    @SuppressLint("HandlerLeak")
    private static class DelayHandler extends Handler {
        private WeakReference<VideoDetailFragment> fragmentRef;

        DelayHandler(VideoDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Runs only before the v26 guide was shown, where canReportPv() holds, and while the
         * player is ready and playing.
         */
        private static void showSlideUpGuide(VideoDetailFragment fragment) {
            if(!AppPreferences.getInstance().isPlayerGuideV26Shown() && fragment.canReportPv()){
                if (fragment.mediaPlayer != null && fragment.mediaPlayer.isReady() && fragment.mediaPlayer.isPlaying()) {
                    fragment.showGuide(GuideMaskingView.TYPE_SLIDE_UP);
                }
            }
        }


        @Override
        public void handleMessage(Message msg) {
            VideoDetailFragment fragment;
            switch (msg.what) {
                case MSG_WHAT_GUIDE_DELAY: {
                    final VideoDetailFragment fragment_ = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment_ != null) {
                        fragment_.onPlayStart();
                    }
                }break;
                case MSG_WHAT_ENTER_STATE: {
                    fragment = fragmentRef == null ? null : fragmentRef.get();
                    if(fragment == null) {
                        return;
                    }
                    // The cover, bottom bar and texture background are cleared before the getUserVisibleHint()
                    // check, so this happens even when the guide and scene check are skipped.
                    fragment.backgroundImage.setVisibility(View.GONE);
                    fragment.backgroundImage.setBackground(null);
                    fragment.bottomBarView2.setVisibility(View.GONE);
                    fragment.textureView.setBackgroundDrawable(null);
                    fragment.clearCover();

                    // obj is the Boolean playWhenReady from handleState; only true hides the play
                    // overlay.
                    if((Boolean) msg.obj) {
                        fragment.toggleOverlay(false);
                    }
                    if (!fragment.getUserVisibleHint()) {
                        return;
                    }

                    // The slide-up guide is shown at least one second later, about five seconds into playback.
                    if (!AppPreferences.getInstance().isPlayerGuideV26Shown() && fragment.mediaPlayer != null && fragment.mediaPlayer.isPlaying()) {
                        // With 3,200 ms watched the delay is 1,800 ms; with 4,500 ms watched it is
                        // 500 ms, raised to 1,000.
                        fragment.guideDelay = 5000 - fragment.accumulatedWatchMs;
                        if (fragment.guideDelay < 1000) {
                            fragment.guideDelay = 1000;
                        }
                        final VideoDetailFragment guideDelay_ = fragment;
                        fragment.playHandler.postDelayed(() -> {
                            DelayHandler.showSlideUpGuide(guideDelay_);
                        }, fragment.guideDelay);
                    }

                    // Reached only when getUserVisibleHint() returns true.
                    fragment.checkPlayProgress();
                }break;

                // Next step of the per-scene poll.
                case MSG_WHAT_SENCE_STATE:
                    fragment = fragmentRef == null ? null : fragmentRef.get();
                    final VideoDetailFragment fragment_ = fragment;
                    if(fragment_ != null) {
                        fragment_.checkPlayProgress();
                    }
                    break;
                // The ad valid-play mark: the open segment is closed and reopened, which checks
                // the trackers.
                case MSG_WHAT_CHANGE_STATE:
                    fragment = fragmentRef == null ? null : fragmentRef.get();
                    if(fragment != null) {
                        fragment.updateWatchTime(true);
                    }
                    break;
                // The 30% mark: the author is recorded again with false.
                case MSG_WHAT_UPDATE_FOLLOW:
                    fragment = fragmentRef == null ? null : fragmentRef.get();
                    if(fragment != null) {
                        fragment.syncFollowState(false);
                    }
                    break;
                // Flips the share icon and reschedules the next flip.
                case MSG_WHAT_CHANGE_LIKE_ICON:
                    fragment = fragmentRef == null ? null : fragmentRef.get();
                    if(fragment != null) {
                        fragment.isAlternateIcon = !fragment.isAlternateIcon;
                        fragment.restartHideTimer();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Static and shared, with the page reference set by the sender just before each message.
     */
    private static class PlaybackCheckHandler extends Handler{
        private WeakReference<VideoDetailFragment> fragmentRef;

        void setFragmentRef(WeakReference<VideoDetailFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoDetailFragment fragment;
            switch (msg.what){
                case 10: {
                    fragment = fragmentRef == null ? null : fragmentRef.get();
                    if(fragment != null) {
                        // With a player on a resumed page, a ready player toggles between pause
                        // with the overlay and resume after the mobile-data check; a player that
                        // is not ready ignores the tap. Without a player or while not resumed, the
                        // video loads after the mobile-data check.
                        if ((fragment.mediaPlayer != null) && fragment.isResumed()) {
                            if (fragment.mediaPlayer.isReady()) {
                                if (fragment.mediaPlayer.isPlaying()) {
                                    fragment.mediaPlayer.pauseView(fragment.textureView);
                                    fragment.toggleOverlay(true);
                                } else {
                                    if (!fragment.checkMobileDataPrompt()) {
                                        if (fragment.isResumed()) {
                                            fragment.mediaPlayer.resumeView(fragment.textureView);
                                            fragment.toggleOverlay(false);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (!fragment.checkMobileDataPrompt()) {
                                fragment.loadVideo(EMPTY_URL);
                                fragment.toggleOverlay(false);
                            }
                        }
                    }
                    super.handleMessage(msg);
                }
                break;
                case 11: {
                    // Sent only by scheduleLongPress, which sets the reference first.
                    fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.resetLongPress();
                    }
                }
                break;
                default:
            }
        }
    }
}
