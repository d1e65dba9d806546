package com.talriza.chat.recommend.popular.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tn.lib.view.TipBar;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.ad.room.AdStreamInfo;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.net.rx.RxBaseResponse;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.recommend.popular.play.PlayViewModel;
import com.talriza.chat.recommend.quality.wedgit.SwitchQualityTipsView;
import com.talriza.chat.room.ad.AdConfigHelper;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.timebar.PopularTimeBar;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.GuideMaskingView;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.CommonUtils;
import app.comment.VideoPagerAdapter;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ResultCallback;
import de.greenrobot.event.EventBus;
import app.quality2.QualitySelectDialog;
import event.ActionEvent;
import event.NoticeEvent;
import event.StatusEvent;
import java.util.ArrayList;
import java.util.List;
import player.PopularTimeBarController;
import quality.QualityState;
import state.UiState;
import testing.MonkeyDetector;
import app.video.detail.ActivityResultViewModel;
import app.video.detail.PlayListViewModel;
import app.video.detail.VideoDetailViewModel;

/**
 * Page fragment for a single video in the vertical list. It holds its observers as final fields so
 * that unbindLiveData can hand back exactly the instances that were registered.
 */
public class VideoDetailFragment extends BaseFragment
        implements ResultCallback, View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Message id that playHandler sends 5000 ms after restartHideTimer runs. Any earlier pending
     * copy is removed first, so at most one is queued.
     */
    private static final int HANDLER_MESSAGE_HIDE = 100010;
    private VideoPagerAdapter commentHelper;
    private static final int PULSE_ANIMATION_DURATION = 800;
    /**
     * -1 is the value of Animation.INFINITE, so the pulse repeats until it is cancelled or
     * cleared.
     */
    private static final int PULSE_ANIMATION_REPEAT_COUNT = -1;

    private RelativeLayout commentLayout;
    private View divider;
    private int position;
    private TextureView textureView;

    private RelativeLayout actionBarLayout;
    private ConstraintLayout rootLayout;
    private AfVideoInfo videoInfo;
    private AfHeadView headView;

    private View moreView;

    private TextView commentCountView;

    private VsMediaPlayer mediaPlayer;

    private TextView shareCountView;

    private TextView likeStatusView;
    private ViewStub bottomStub2;
    private MyImageView backgroundImage;
    private PopularTimeBar timeBar;
    private PopularTimeBarController timeBarPresenter;
    private TipBar tipBar;
    private View avatarContainer;
    private Handler mainHandler;
    private boolean isAutoPlayEnabled;
    private VideoDetailViewModel detailViewModel;
    private boolean autoHideEnabled;
    private ActivityResultViewModel commentListener;
    private QualitySelectDialog commentDialog;
    private String commentTargetId;
    private ViewStub bottomStub3;
    private TextView likeCountText;
    private PlayListViewModel mainViewModel;
    private boolean isDragging;
    private ScaleAnimation scaleAnimation;
    private PlayViewModel playController;
    private LottieAnimationView likeAnimationView;
    private DelayHandler playHandler;
    private SwitchQualityTipsView qualityTipsView;
    private FrameLayout adContainer;
    private View closeView;
    private View rootView;
    private View contentView;
    private View.OnLayoutChangeListener layoutChangeListener;
    private GuideMaskingView guideMaskView;
    public List<HashTagInfo> hashTags;
    private boolean isAdLoading;
    private boolean isDialogShowing;
    private boolean isAdShown;

    /**
     * Each observer is one fixed instance. Replacing one with a new lambda would stop
     * unbindLiveData from matching it.
     */
    private final Observer<Integer> countLiveData;
    private final Observer<Integer> bufferStateData;
    private final Observer<Integer> integerData;
    private final Observer<Integer> followCountData;
    private final Observer<Integer> favoriteCountData;
    private final Observer<Integer> otherIntegerData;
    private final Observer<StatusEvent> adStatusData;
    private final Observer<UiState> userInfoData;
    private final Observer<UiState> duetData;
    private final Observer<UiState> playStateData;
    private final Observer<UiState> networkStateData;
    private final Observer<UiState> adData;
    private final Observer<UiState> viewStateData;
    private final Observer<UiState> pageStateData;
    private final Observer<UiState> downloadStateData;
    private final Observer<UiState> focusData;
    private final Observer<UiState> errorData;
    private final Observer<UiState> loadingData;
    private final Observer<UiState> ctaData;
    private final Observer<NoticeEvent> tagData;
    private final Observer<Object> eventData;
    private final Observer<Boolean> boolData;
    private final Observer<Pair<Boolean, String>> errorData2;
    private final Observer<Boolean> flagData;
    private final Observer<Boolean> flagData2;
    private final Observer<Boolean> commentFlagData;
    private final Observer<NoticeEvent> shareFlagData;
    private final Observer<String> messageLiveData;
    private final Observer<ActionEvent> actionLiveData;
    private final Observer<ActionEvent> followActionData;
    private final Observer<AfVideoInfo> videoData;
    private final Observer<MvDetailInfo> mvDetailLiveData;
    private final Observer<RxBaseResponse> responseData;
    private final Observer<AfDuetInfo> duetInfoData;
    private final Observer<QualityState> adInfoData;
    private final Observer<AfVideoInfo> nextVideoData;

    /**
     * Needs v1() to be non-null. The tips view is created once and added full width at the top of
     * adContainer's children.
     */
    private void showQualityTips(Quality oldQuality, Quality quality) {
        if (v1() == null) {
            return;
        }
        if (qualityTipsView == null) {
            qualityTipsView = new SwitchQualityTipsView(v1());
            qualityTipsView.setQualityViewModel(playController);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.addView(qualityTipsView, params);
        }
        qualityTipsView.show(oldQuality, quality);
    }

    /**
     * Does nothing at all if any required view is still null. actionBarLayout and commentLayout
     * are optional.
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

            // bottomStub2 is inflated at most once. Later calls reuse avatarContainer, because a
            // second inflate would throw.
            if (avatarContainer == null) {
                avatarContainer = bottomStub2.inflate();
            }
            avatarContainer.setVisibility(View.VISIBLE);
        } else {
            // The non-secret branch does not touch likeStatusView or the follow icon.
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
            commentListener.onMoreClicked(videoInfo, position);
        }
    }

    /**
     * Resets the border to width 1 and hides moreView first. Only a non-own video with
     * onlineStatus 1 switches the border to 0 and shows moreView and the divider.
     */
    private void refreshOnlineStatus() {
        headView.setBorder(com.talriza.chat.net.R.color.color_80eeeeee, 1.0F);
        moreView.setVisibility(View.INVISIBLE);
        if (isOwnVideo()) {
            likeStatusView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            updateWatchButton();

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
     * likeAnimationView is disabled before the request is sent, so further taps on it are ignored.
     * Nothing happens for a video without a vid.
     */
    private void onActionAnimationEnd(View v, Animator animation) {
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
            likeAnimationView.setEnabled(false);
            StatisticsManager.reportVideoTypeEvent(100066, videoInfo, "1");
            getPresenter().onFollowClicked(videoInfo, position);
        }
    }

    private void onCloseAnimationEnd(View v, Animator animation) {
        if (o1() != null && o1() instanceof PlayVideoListActivity) {
            o1().finish();
        }
    }

    /**
     * A new dialog is built on every call. It is shown, and the placeholder triggered, only when
     * the lookup by commentTargetId returns null.
     */
    private void showCommentSheet() {
        if (commentDialog != null) {
            commentDialog = null;
        }
        commentDialog = QualitySelectDialog.newInstance(getQualityLogTitle(), videoInfo);

        if (commentDialog != null) {
            if (u1().j0(commentTargetId) == null) {
                commentDialog.C4(u1(), commentTargetId);
                showNetworkTipsPlaceholder();
            }
        }
    }

    /**
     * The click event with the bid id is reported before any tracker URL. A null tracker list
     * stops after the event.
     */
    private void postAdClickReport() {
        initAdReportThread();
        mainHandler.post(() -> reportAdClick());
    }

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
     * Impression trackers are queued only for videos that carry ad stream info.
     */
    private void scheduleAdImpressions() {
        if (videoInfo != null && videoInfo.adStreamInfo != null) {
            initAdReportThread();
            mainHandler.post(() -> reportAdImpressions());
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
     * A null tracker list sends nothing. An empty list sends nothing as well.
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
     * videoInfo must be non-null here because it is dereferenced without a check. No pulse runs
     * while an ad is loading or the video is secret.
     */
    private void startPulseAnimation() {
        if (shareCountView == null
                || playHandler == null
                || isAdLoading
                || videoInfo.isSecretVideo()) {
            return;
        }
        // Any running pulse is cancelled first, so shareCountView never carries two animations.
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
            shareCountView.clearAnimation();
        }

        // Scales from 1.0 to 1.1 around the view centre. Each leg lasts 800 ms and REVERSE mode
        // shrinks back, so one grow-and-shrink cycle takes 1600 ms.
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
     * Clears the pulse, then re-arms the hide message. If autoHideEnabled is false or playHandler
     * is null, only the animation is cleared.
     */
    private void restartHideTimer() {
        if (shareCountView != null) {
            shareCountView.clearAnimation();
            if (autoHideEnabled && playHandler != null) {
                playHandler.removeMessages(HANDLER_MESSAGE_HIDE);
                playHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_HIDE, 5000L);
                // The favorite icon update is posted, so it runs on a later UI pass, after the
                // current one.
                shareCountView.post(() -> updateFavoriteIcon());
            }
        }
   }

    /**
     * Each observer goes back to the same source it was taken from. The two view models are then
     * set to null, so a second call skips them. playController stays set, so its two sources are
     * visited again on every call.
     */
    private void unbindLiveData() {
        if (mainViewModel != null) {
            mainViewModel.getCountLiveData().m(countLiveData);
            mainViewModel.getBufferStateData().m(bufferStateData);
            mainViewModel.getIntegerData().m(integerData);
            mainViewModel.getFollowCountData().m(followCountData);
            mainViewModel.getFavoriteCountData().m(favoriteCountData);
            mainViewModel.getOtherIntegerData().m(otherIntegerData);
            mainViewModel.getAdStatusData().m(adStatusData);
            mainViewModel.getUserInfoData().m(userInfoData);
            mainViewModel.getDuetData().m(duetData);
            mainViewModel.getViewStateData().m(viewStateData);
            mainViewModel.getPageStateData().m(pageStateData);
            mainViewModel.getDownloadStateData().m(downloadStateData);
            mainViewModel.getPlayStateData().m(playStateData);
            mainViewModel.getNetworkStateData().m(networkStateData);
            mainViewModel.getAdData().m(adData);
            mainViewModel.getFocusData().m(focusData);
            mainViewModel.getErrorData().m(errorData);
            mainViewModel.getLoadingData().m(loadingData);
            mainViewModel.getCtaData().m(ctaData);
            mainViewModel.getTagData().m(tagData);
            mainViewModel.getEventData().m(eventData);
            mainViewModel.getBoolData().m(boolData);
            mainViewModel.getErrorData2().m(errorData2);
            mainViewModel = null;
        }

        if (detailViewModel != null) {
            detailViewModel.getFlagData().m(flagData);
            detailViewModel.getFlagData2().m(flagData2);
            detailViewModel.getCommentFlagData().m(commentFlagData);
            detailViewModel.getShareFlagData().m(shareFlagData);
            detailViewModel.getMessageLiveData().m(messageLiveData);
            detailViewModel.getActionLiveData().m(actionLiveData);
            detailViewModel.getFollowActionData().m(followActionData);
            detailViewModel.getVideoData().m(videoData);
            detailViewModel.getMvDetailLiveData().m(mvDetailLiveData);
            detailViewModel.getResponseData().m(responseData);
            detailViewModel.getDuetInfoData().m(duetInfoData);
            detailViewModel = null;
        }
        if (playController != null) {
            playController.getAdInfoData().m(adInfoData);
            playController.getNextVideoData().m(nextVideoData);
        }
    }

    /**
     * Reacts only when the JSON's userId equals the current video's owner. videoInfo and its
     * mUserinfo must be non-null by then. JSON that fastjson cannot parse makes parseObject throw.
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
            // The follow flag is cached under the video id, not the user id, with value 1.
            CacheManager.getInstance().setFollowFlag(videoInfo.vid, 1);
            updateFollowButton(videoInfo);
            MeChangeInfo meChangeInfo =
                    MeChangeInfo.fromJson(json);
            meChangeInfo.setUserInfo(videoInfo.mUserinfo);
            EventBus.getDefault().f(meChangeInfo);
        }
    }

    private void refreshSecretState() {
        if (videoInfo == null) {
            return;
        }
        setSecretMode(videoInfo.isSecretVideo());
    }

    /**
     * A null duetInfo changes nothing and starts no recording. Blank id and title clear the tags.
     * Otherwise hashTags is replaced by a new one-element list with count 0, not appended to.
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
     * Runs only if s4() or the video is an ad, and never for monkey test users.
     */
    private void showGuide(int type) {
        if (!s4() && !isAdVideo()) {
            return;
        }
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        // the slide-up guide is shown by the parent list fragment
        if (type == GuideMaskingView.TYPE_SLIDE_UP) {
            if (J1() instanceof PlayVideoListFragment) {
                ((PlayVideoListFragment) J1()).showTouchGuide();
            }
            return;
        }
        Context ctx = v1();
        // The mask is added to rootLayout once, filling it. If commentHelper is null, it stays
        // added but is not configured or shown.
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
            guideMaskView.settips(X1(R.string.vidmate2_new_play_double_tips_new));
        }
        guideMaskView.bringToFront();
        guideMaskView.setListener(() -> onGuideDismissed(type));
        // The flag is set before the mask appears. The dismiss listener receives the same guide
        // type.
        isDialogShowing = true;
        guideMaskView.startdragup();
        guideMaskView.setVisibility(View.VISIBLE);
    }

    /**
     * isAdShown is set before the player work. While dragging, only the texture view is paused and
     * the player is not reset. The list fragment is told about the video even when mediaPlayer is
     * null.
     */
    private void preparePlayer(final AfVideoInfo videoInfo) {
        isAdShown = true;
        if (mediaPlayer != null && !isDragging) {
            mediaPlayer.reset(v1());
        } else if (mediaPlayer != null) {
            mediaPlayer.pauseView(textureView);
        }
        notifyListVideo(videoInfo);
    }

    /**
     * Only videos with a duration of 3000 or more get a time bar. For example, 2999 gets none.
     */
    private void scheduleTimeBar() {
        if (videoInfo != null) {
            if (videoInfo.duration >= 3000) {
                runOnMainThread(() -> showTimeBar());
            }
        }
    }

    private void notifyListVideo(final AfVideoInfo videoInfo) {
        if (J1() != null) {
            if (J1() instanceof PlayVideoListFragment) {
                ((PlayVideoListFragment)
                        J1()).refreshNearbyVideos(position, videoInfo);
            }
        }
    }

    /**
     * The bar is made visible even when no player exists yet. The controller is created once, on
     * the first call that finds a player, and later calls only pass it the current video.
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
     * Returns early until the fragment's root view exists. The stub is inflated only on the first
     * call, because a ViewStub cannot be inflated twice.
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
                        AndroidUtils.getStatusBarHeight(v1())
                                + AndroidUtils.dpToPxInt(v1(), 42);
            }
            tipBar.setLayoutParams(lp);
            tipBar.setTip(X1(R.string.common_no_network));
            tipBar.setRightActionText(X1(R.string.vidmate_video_connection));
            tipBar.setCloseListener(v -> hideTipBarOnClick(v));
        }
        // The bar is visible only when the network is unavailable. The event below is reported on
        // every call either way.
        boolean isNetworkAvailable = NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance5());
        tipBar.setVisibility(isNetworkAvailable ? View.GONE : View.VISIBLE);

        final String state = clicked ? "close_network" : "no_network";
        StatisticsManager.reportItemType(100154, state);
        // Listeners are live only while the bar shows. When shown, this close listener replaces
        // the one set at inflation. When hidden, both listeners are cleared.
        if (tipBar.getVisibility() == View.VISIBLE) {
            tipBar.bringToFront();
            tipBar.setCloseListener(v -> {
                hideTipBarOnAnim(v);
            });
            tipBar.setRightActionListener(v -> onNetworkTipAction(state, v));
        } else {
            tipBar.setCloseListener(null);
            tipBar.setRightActionListener(null);
        }
    }

    /**
     * A follow request goes out only when auto play is enabled, the video has an owner, and
     * canFollowUser() returns false.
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
            mainViewModel.requestFollow(videoInfo.mUserinfo.getUserId(), position, isFollowed);
        }
    }

    /**
     * Only the page whose position matches the selected one stops its player.
     */
    private void onPositionSelected(int currentPosition) {
        if (position == currentPosition) {
            stopPlayer();
        }
    }

    /**
     * textureView must already be bound, because it is not checked for null.
     */
    private void enableTouch() {
        textureView.setEnabled(true);
        textureView.setLongClickable(true);
    }

    /**
     * Fallback order is a non-empty ad avatar, then the owner's avatar, then "".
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
     * Same fallback order as the avatar URL, but it reads the ad icon first.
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
     * Falls back to videoInfo.tips, which is returned as is and may be null.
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
     * Priority is the explicit duet_title, then the original author's name, then the join count. A
     * count of 1 uses the singular text, and 0 or less gives "".
     */
    @SuppressLint("StringFormatInvalid")
    private String getDuetTitle() {
        if (videoInfo == null) {
            return "";
        } else if (!TextUtils.isEmpty(videoInfo.duet_title)) {
            return videoInfo.duet_title;
        } else if (videoInfo.mDuetViedoinfo != null
                && videoInfo.mDuetViedoinfo.mUserinfo != null) {
            return X1(R.string.dynamic_id)
                    + " "
                    + X1(R.string.countmatch)
                    + videoInfo.mDuetViedoinfo.mUserinfo.name;
        } else if (videoInfo.duet_join_num > 1) {
            return Y1(R.string.vidmate2_duet_num, videoInfo.duet_join_num);
        } else if (videoInfo.duet_join_num == 1) {
            return CommonUtils.formatCount(videoInfo.duet_join_num)
                    + " "
                    + X1(R.string.vidmate2_duet_num_one);
        }
        return "";
    }

    /**
     * Returns the ad button text unchanged. Only a missing ad stream or video gives "".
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

}
