package com.talriza.chat.recommend.popular.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.x_2;

import com.airbnb.lottie.LottieAnimationView;
import com.tn.lib.view.TipBar;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.collect.activity.AggregatePageActivity;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.fragment.info.AggInfo;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import java.lang.ref.WeakReference;
import java.util.List;

import app.util2.NetworkUtils2;
import app.util2.ResultCallback;
import app.data.model.FeedRequest;
import app.data.model.NamedToggle;
import app.data.model.PageResetEvent;
import executor.AppExecutors;
import follow2.FollowDialog;
import app.comment.VideoPagerAdapter;
import common.objectinfo.ObjectInfo;
import app.feed4.TagItem;
import app.feed4.VideoSlot;
import app.video.detail.VideoActionViewModel;
import de.greenrobot.event.EventBus;

public class VideoDetailFragment extends BaseFragment implements
        View.OnClickListener,
        View.OnLongClickListener, ResultCallback {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static final int WHAT_DELAY_TO_PLAY = 10;


    private static PlaybackCheckHandler delayHandler;
    private final String logTag;

    private final x_2<Boolean> boolData;
    private final x_2<Boolean> flagData2;

    private VideoActionViewModel videoActionViewModel;
    private boolean hasReportedPlayEvent;
    private boolean isGuideShown;
    private boolean hasLoadedInfo;
    private boolean hasShownTip;
    private ViewStub adStub;
    private ViewStub guideStub;
    private boolean isCreateDone;
    private FollowDialog dialogFragment;
    private boolean hasDuet;
    private boolean autoHideEnabled;
    private long lastTapTime;
    private int pageState;
    private long currentTapTime;
    private int position;
    private AfVideoInfo videoInfo;
    private boolean isLikeInProgress;
    private boolean hasAutoStarted;
    public static boolean keepPlaying;
    private boolean isHandlingTouch;
    private boolean isDialogShowing;
    private boolean isDestroyed2;
    private boolean isAdPlaying;
    private boolean isFollowEnabled;
    private int accumulatedWatchMs;
    private boolean isAdLoading;
    private boolean isFollowPending;
    private boolean isAdPlaying2;
    private boolean isPlaybackPaused;
    private boolean isAdPlayTriggered;
    private boolean isDestroyed;
    public List<HashTagInfo> hashTags;
    private DelayHandler playHandler;
    private VsMediaPlayer mediaPlayer;
    private VideoPagerAdapter commentHelper;
    private TextureView textureView;
    private MyImageView coverImage;
    private ViewStub overlayStub;

    private MyImageView backgroundImage;
    private TipBar tipBar;
    private TextView likeCountText;

    private LottieAnimationView likeAnimationView;

    private View bottomPaddingView;
    private View closeView;
    private View maskView;

    private TextView countText;
    private TextView shareCountView;
    private TextView guideActionView;
    private View rootView;
    private boolean isAutoPlay;
    private LottieAnimationView followAnimView;
    private final x_2<Object> eventData;
    private final x_2<VideoSlot> videoSlotData;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Defaults to visible when neither the comment helper nor a PlayVideoListFragment parent
        // can say otherwise.
        boolean isFragmentVisible = true;
        Fragment lastFragment = null;
        if (commentHelper != null) {
            lastFragment = commentHelper.getCurrentFragment();
            if ((lastFragment instanceof PlayVideoListFragment)) {
                isFragmentVisible =
                    ((PlayVideoListFragment) lastFragment).isCurrentPage();
            }
        }
        // The parent fragment is consulted only when the helper is null or has no current
        // fragment.
        if (lastFragment == null) {
            if (getParentFragment() instanceof PlayVideoListFragment) {
                final PlayVideoListFragment playFragment =
                    (PlayVideoListFragment) getParentFragment();
                isFragmentVisible = playFragment.isCurrentPage();
            }
        }
        // The hint passed to super is the caller's flag ANDed with whether the enclosing page is
        // current, so a fragment inside a non-current page is treated as hidden even when its own
        // pager marks it visible.
        super.setUserVisibleHint(isVisibleToUser & isFragmentVisible);
        if (isVisibleToUser && isFragmentVisible) {
            if (isCreateDone && isPageVisible()) {
                resetPlaybackState();
                // With a guide shown and info marked loaded, playback is paused instead of
                // started, and the flag is cleared so the next visible call reaches
                // handleVideoVisible.
                if (mediaPlayer != null && isGuideShown && hasLoadedInfo) {
                    pausePlayer();
                    hasLoadedInfo = false;
                } else {
                    handleVideoVisible("setUserVisibleHint");
                }
            } else {
                // Before creation completes or while the page is not visible, only this flag
                // records the visible hint; playback is not started here.
                isHandlingTouch = true;
            }
            if (AppPreferences.getInstance6().isPlayerGuideV26Shown()) {
                if (!AppPreferences.getInstance6().isSeeProfileGuideShown()) {
                    if (AppPreferences.getInstance6().isIntoProfileMultiple()) {
                        if (isAdVideo() || isPresetTypeThree() ||
                                isAdLoading || isDialogShowing ||
                                isAdPlaying2 || isDestroyed2) {
                            // This return also skips checkAutoPlay and postSceneEvent(4), not just
                            // the swipe guide.
                            return;
                        }
                        showSwipeGuide();
                    }
                }
            }
            checkAutoPlay();
            postSceneEvent(4);
        } else {
            isHandlingTouch = false;
            if (videoActionViewModel != null) {
                videoActionViewModel.postActionB(videoInfo, position);
            }
            hasLoadedInfo = false;
            // There are three hide paths: no guide shown means a full reset of the player; a
            // player still mid-playback while the parent page is not current is only paused on its
            // surface; otherwise the player is stopped unless keepPlaying is set.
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
                // This is the only place hasLoadedInfo becomes true, so the pause-on-return branch
                // above applies only after this in-place pause.
                hasLoadedInfo = true;
                mediaPlayer.pauseView(textureView);
                postSceneEvent(3);
            } else {
                if (mediaPlayer != null) {
                    isPlaybackPaused = true;
                    hasReportedPlayEvent = false;
                    // keepPlaying is static, so it is shared by every instance; while it is set
                    // the player keeps running and resetKeepPlaying runs 1000 ms later.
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

            // hasDuet is set by onLikeResult; the empty FeedRequest is posted at most once per
            // hide and the flag is cleared.
            if (hasDuet) {
                EventBus.c().f(FeedRequest.empty());
                hasDuet = false;
            }
            stopScaleAnimation();
            // These resets make the next show start with no auto-start, ad trigger, watch time or
            // page state left over.
            isAutoPlay = false;
            resetAdState();
            hasAutoStarted = false;
            updateWatchTime(false);
            isAdPlayTriggered = false;
            accumulatedWatchMs = 0;
            pageState = 0;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logBundle(savedInstanceState);
    }

    /**
     * Merges fresh info into the current video; the recommend id, algorithm and videoFrom of the
     * old object are carried over.
     */
    public void updateVideoInfo(AfVideoInfo info) {
        VsAutoCleanManager.companion.getInstance()
                .getContentVideo().removeVideo(info);
        if (videoInfo != null) {
            if (videoInfo.mUserinfo == null
                    || TextUtils.isEmpty(videoInfo.mUserinfo.userid)) {
                if (info != null && info.mUserinfo != null) {
                    if (autoHideEnabled) {
                        EventBus.c().f(info.mUserinfo);
                        if ((getParentFragment()) != null &&
                                getParentFragment()
                                        instanceof PlayVideoListFragment) {
                            ((PlayVideoListFragment) getParentFragment())
                                    .updateUserInfo(videoInfo.vid, info.mUserinfo);
                        }
                    }
                }
            }
            // A follow_flag of -1 in the new info is replaced by the known old flag, but only when
            // autoHideEnabled is set or the new info marks the user as a follower.
            if (videoInfo.mUserinfo.follow_flag != -1) {
                if (info.mUserinfo.follow_flag == -1) {
                    if (autoHideEnabled || info.mUserinfo.isFollower) {
                        info.mUserinfo.follow_flag =
                            videoInfo.mUserinfo.follow_flag;
                    }
                }
            }
            // isFollower is only carried forward as true here and is never cleared.
            if (videoInfo.mUserinfo.isFollower) {
                info.mUserinfo.isFollower = true;
            }
            // Copied only when the old value is non-empty, so an empty old value never overwrites
            // the new one.
            if (!TextUtils.isEmpty(videoInfo.getRecommendAlgorithm())) {
                info.recommendAlgorithm = videoInfo.getRecommendAlgorithm();
                LogUtils.logDebug(logTag,
                        "reserve the recommend algorithm");
            }

            if (!TextUtils.isEmpty(videoInfo.getRecommendId())) {
                info.recommendId = videoInfo.getRecommendId();
                LogUtils.logDebug(logTag,
                        "reserve the recommend id");
            }
            info.videoFrom = videoInfo.videoFrom;
        }
        boolean urlChanged = false;
        // Updates in place only when autoHideEnabled is set, info already exists and isDestroyed
        // is false; otherwise the object is replaced and the URL counts as changed.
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

        // Status 3 with isDestroyed set shows the delete dialog and returns, skipping the texture
        // view, loading, the sticky comment and the NamedToggle post.
        if (videoInfo.video_status==3) {
            if (isDestroyed) {
                showDeleteDialog(videoInfo);
                return;
            }
        }
        showTextureView();

        // Loading requires a changed URL, isDestroyed set and canReportPv; the reason string
        // carries the current lifecycle state.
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
                // hasShownTip keeps the sticky comment or comment panel from opening more than
                // once per fragment instance; it opens 1 s later on playHandler.
                hasShownTip = true;
                playHandler.postDelayed(
                    () -> onUrlChanged(stickyComment), 1000);
            }
        }
        NamedToggle toggle = new NamedToggle(info.userId, info.myFollower);
        EventBus.c().f(toggle);
    }

    /**
     * On success the follow state, cache flag and dialog change only if the user was not already
     * followed; refreshFollowState runs on every result.
     */
    public void onFollowResult(boolean success) {
        isFollowPending = false;
        LogUtils.logInfo(logTag,
            "checkIsFollowSuccess vid:" + videoInfo.vid
                + " setFollow:" + success
                + "followflag:" + videoInfo.mUserinfo.follow_flag);
        if (success) {
            if (!videoInfo.mUserinfo.isFollow()) {
                videoInfo.mUserinfo.setFollowed();
                CacheManager.getInstance().setFollowFlag(videoInfo.vid, 1);
                refreshFollowState(videoInfo);

                if (dialogFragment != null) {
                    dialogFragment.o4();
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
        refreshFollowState(videoInfo);
    }

    /**
     * Ignores null messages, messages for another position and payloads that are not AfVideoInfo.
     */
    public void onVideoUpdate(ObjectInfo message) {
        if (message == null) {
            return;
        }
        if (position != message.position) {
            return;
        }
        final AfVideoInfo updateVideoInfo =
            message.payload instanceof AfVideoInfo
                ? (AfVideoInfo) message.payload : null;
        if (updateVideoInfo == null) {
            return;
        }
        updateVideoInfo(updateVideoInfo);
    }

    @Override
    public void onResult(int what, int arg1, Object obj) {
        // A rapid click drops the whole callback; obj is cast unchecked to HashTagInfo.
        if (ClickFilter.isRapidClick()) {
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
                        // Always uses the first entry of hashTags, not the tag passed in obj.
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
                    if (!isVideoSupported()) {
                        return;
                    }
                    // When the page was opened from duet, the activity finishes instead of opening
                    // another duet detail.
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
                        // The duet target is the original video when this one is a duet, else this
                        // video itself.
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
     * For the logged-in user's own video the follow icon is hidden and the follow flag is left
     * unchanged.
     */
    public void setFollowButtonStatus(boolean videoFollowStatus) {
        LogUtils.logInfo(logTag,
            "setFollowBtnStatus vid:" + videoInfo.vid
                + " setFollow:" + videoFollowStatus);
        if (AppPreferences.getInstance6().isLoggedIn()
                && AppPreferences.isCurrentUser(videoInfo.mUserinfo)) {
            updateFollowIcon(false);
        } else if (videoFollowStatus) {
            videoInfo.mUserinfo.setFollowed();
            CacheManager.getInstance().setFollowFlag(videoInfo.vid, 1);
        } else {
            videoInfo.mUserinfo.cancelFollow();
            CacheManager.getInstance().setFollowFlag(videoInfo.vid, 0);
        }

        refreshFollowState(videoInfo);
    }


    /**
     * Handles an error result of a like request: the like is always reverted locally and the like
     * view re-enabled.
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
            EventBus.c().f(changeInfo);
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

    @Override
    public void onClick(View v) {
        // adLayout skips the 1000 ms click filter because it does its own single or double tap
        // timing.
        if(v.getId()!=R.id.adLayout) {
            if (ClickFilter.isRapidClick(v, MIN_CLICK_DELAY_TIME)) {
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
            case 2131361913:
                closePage(true);
                break;
            case 2131361926:
                resetAdState();
                loadVideo("repeatAd");
                hasReportedPlayEvent = false;
                // replayAd runs on the background executor after loadVideo has been called on the
                // calling thread.
                AppExecutors.getInstance().getBackgroundExecutor()
                        .submit(() -> replayAd());
                break;
            case 2131362098:
                AnimUtils.startAnimation(v, getLifecycle(),
                        (targetView, animation) ->
                                onIconAnimEnd(targetView, animation));
                break;
            case R.id.txt_detail_follow: {
                Event1Min event = StatisticsManager.getInstance()
                        .createEventForType(100068);
                event.item_type = autoHideEnabled ? "1" : "2";
                event.video_id = videoInfo == null ? null : videoInfo.vid;
                event.curvid = videoInfo != null
                        && videoInfo.mUserinfo != null ?
                        videoInfo.mUserinfo.userid : null;
                StatisticsManager.getInstance().sendOrQueue(event, false);
                // Following needs both network and login; without login the login link opens with
                // source "video_follow".
                if (NetworkUtils2.isNetworkAvailable(
                    VshowApplication.getInstance5())) {
                    if (AppPreferences.getInstance6().isLoggedIn()) {
                        if (videoInfo != null && videoInfo.mUserinfo != null) {
                            getPresenter().sendMessage(videoInfo.mUserinfo.userid);
                            AppPreferences.getInstance6().markFollowGuide();
                            AnimUtils.startAnimation(v, getLifecycle(),
                                    (targetView, animation) ->
                                            onFollowAnimEnd(targetView, animation));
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
                // When the ad stream has a name, the tap is handled as an ad click instead of
                // opening the profile.
                if (videoInfo != null
                        && videoInfo.adStreamInfo != null
                        && !TextUtils.isEmpty(videoInfo.adStreamInfo.getName())) {
                    onGuideDismissed(v);
                } else {
                    AppPreferences.getInstance6().incrementIntoProfile();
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
                if (isNetworkHintNeeded() && !NetworkUtils2.isNetworkAvailable(
                    VshowApplication.getInstance5())) {
                    CommonUtils.openSettings(VshowApplication.getInstance5());
                    StatisticsManager.reportItemType(100185, "3");
                    return;
                }

                // delayHandler is static and shared; each tap repoints its weak reference to the
                // current fragment so the handler does not keep it alive.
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
                // Only a likeable video sends a like; an already liked one just plays the
                // animation.
                if (videoInfo.isLikeEnable()) {
                    if (videoInfo == null || TextUtils.isEmpty(videoInfo.vid)) {
                        break;
                    }
                    // The like view stays disabled until onLikeResult re-enables it.
                    likeAnimationView.setEnabled(false);
                    StatisticsManager.reportVideoTypeEvent(100066, videoInfo, "0");
                    getPresenter().onLikeClicked(videoInfo, position);
                    AppPreferences.getInstance6().incrementClickLike();
                    if (AppPreferences.getInstance6().isPlayerGuideV26Shown()) {
                        if (AppPreferences.getInstance6().isClickLike() &&
                            !AppPreferences.getInstance6().isDoubleClickLike()) {
                            if (isLikeInProgress || isAdLoading ||
                                isAdPlaying2 || isDestroyed2) {
                                // This return also skips showLikeMask.
                                return;
                            }
                            // The double-click guide appears 1.2 s after a like, only once the
                            // user has clicked like but never double-clicked.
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
                    if (updatePosition(3)) {
                        loadMvDetail();
                    }
                }
                break;

            case R.id.overlay_play_video:
            case R.id.textureView:
                reportDetailExposure();
                break;

            case R.id.iv_profile_head:
                // A non-empty ad avatar turns the head tap into an ad click instead of opening the
                // profile.
                if (videoInfo != null &&
                    videoInfo.adStreamInfo != null
                    && !TextUtils.isEmpty(videoInfo.adStreamInfo
                        .getAvatar_url())) {
                    onGuideDismissed(v);
                } else {
                    AppPreferences.getInstance6()
                        .incrementIntoProfile();
                    openUserProfile();
                }
                break;

            case R.id.guide_root_view:
                if (!isOwnVideo()) {
                    AnimUtils.startAnimation(v, getLifecycle(),
                            (targetView, animation) ->
                                    onFadeAnimEnd(targetView, animation));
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
                        (targetView, animation) -> onHintAnimEnd(targetView, animation));
                break;
            case com.talriza.chat.net.R.id.tv_title:
                // The title acts only for ads; otherwise the tap does nothing.
                if (videoInfo != null
                    && videoInfo.adStreamInfo != null
                    && !TextUtils.isEmpty(videoInfo.adStreamInfo.getTitle())) {
                    onGuideDismissed(v);
                }
                break;
            case R.id.adLayout:
                if (delayHandler == null) {
                    delayHandler = new PlaybackCheckHandler();
                }
                delayHandler.setFragmentRef(new WeakReference<>(this));
                // The single tap fires 300 ms later; a second tap inside that window also cancels
                // its own just-posted message.
                delayHandler.sendEmptyMessageDelayed(WHAT_DELAY_TO_PLAY, 300L);
                // a second tap within 300 ms is handled as a double tap instead of a single one
                if (lastTapTime != 0L
                        && (currentTapTime = System.currentTimeMillis()) - lastTapTime < 300L) {
                    delayHandler.removeMessages(WHAT_DELAY_TO_PLAY);
                    handleDoubleTap();
                }
                // Updated on every tap, so taps at 0, 200 and 350 ms give two double taps, since
                // 350 - 200 < 300.
                lastTapTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    /**
     * Delivered by EventBus on the main thread; any page reset cancels a pending long press and
     * closes the dialog.
     */
    public void onEventMainThread(PageResetEvent event) {
        if (event != null) {
            cancelLongPress();
            dismissDialog();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the video surface or cover opens the comment sheet; returning false
        // leaves the event unconsumed, so a click may still follow on release.
        if (v == textureView || v == coverImage) {
            showCommentSheet();
        }
        return false;
    }
}
