package com.talriza.chat.recommend.popular.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.lifecycle.x_2;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.w_2;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.CommonDialog;
import com.tn.lib.widget.dialog.DialogListener;
import com.transsion.updatesdk.VersionManager;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.ad.room.AdStreamInfo;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.data.LocalStatusManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.recommend.popular.play.PlayViewModel;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.timebar.PopularTimeBar;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.LikeMaskingView;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.ConfirmDialog;
import app.util2.AndroidUtils;
import app.util2.ResultCallback;
import common.objectinfo.ObjectInfo;

import app.video.detail.VideoActionViewModel;

import app.expose.quality.QualityChangeResult;

import app.quality2.QualitySelectDialog;

import follow2.FollowDialog;

import login.LoginLauncher;

import player.PopularTimeBarController;

/**
 * Full-screen detail page for one feed video at a given position. It drives playback, like,
 * follow, comment and music actions, and mobile-data and login prompts. Several prompts count the
 * videos recorded in VshowApplication.extras, which loadVideo fills.
 */
public class VideoDetailFragment extends BaseFragment implements ResultCallback, View.OnClickListener, View.OnLongClickListener {
    public static boolean keepPlaying;
    private static final String EMPTY_URL = Uri.EMPTY.toString();
    private TextView likeAddView;
    private LottieAnimationView likeAnimationView;
    private TextView captionView;
    private ViewStub guideStub;
    private View closeView;
    private ViewStub bottomStub;
    private boolean autoHideEnabled;
    private TextView descriptionView;
    private boolean isFollowEnabled;
    private View coverView;
    private AfHeadView headView;
    private VideoActionViewModel dataCallback;
    private boolean isDragging;
    private TextView followersView;
    private int lastLayoutHeight;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ViewStub tipStub;
    private TextView commentEdit;
    private TextView commentLabelView;
    private View backgroundView;
    private View commentSendButton;
    private ImageView playIconView;
    private MyImageView coverImage;
    private LikeMaskingView likeMaskView;
    private PlayViewModel playController;
    private ViewStub likeMaskStub;
    private QualitySelectDialog commentDialog;
    private QualityChangeResult qualityInfo;
    private View bottomPaddingView;
    private MyImageView bgImageView;
    private PopularTimeBar timeBar;
    private PopularTimeBarController timeBarPresenter;
    private View avatarContainer;
    private Handler adReportHandler;
    private View rootView;
    private DelayHandler playHandler;
    private AfVideoInfo videoInfo;
    private MyImageView backgroundImage;
    private TextureView textureView;
    private VsMediaPlayer mediaPlayer;
    private final x_2<Boolean> webErrorObserver;
    private final x_2<AfDuetInfo> duetInfoObserver;
    private boolean hasDuet;
    private long[] clickTimes;
    private boolean hasShownTip;
    private boolean isAdPlaying;
    private float downY;
    private boolean isAutoPlay;
    private FollowDialog dialogFragment;
    private int lastPlayerState;
    private int accumulatedWatchMs;
    private long playStartRealtime;
    private int position;

    // Asks before autoplaying over mobile data; returns true while the prompt is pending.
    private boolean checkMobileDataPrompt() {
        String networkType = CommonUtils.getNetworkType(VshowApplication.getInstance());
        boolean isOpen = AppPreferences.getInstance().getBoolean("generalautoplaywifi", true);
        // extras stays empty until loadVideo records a played vid, so this prompt can only appear
        // before the first video of the process starts.
        if (VshowApplication.extras.size() == 0) {
            if (!"wifi".equals(networkType) && !isOpen && !VshowApplication.mobileDataAllowed) {
                Activity hostActivity = getHostActivity();
                // With no host there is nothing to attach a dialog to, so playback goes ahead
                // without asking.
                if (hostActivity == null) {
                    return false;
                }
                // Walk up to the outermost parent activity so the dialog is attached to the window
                // that is actually showing.
                while (hostActivity.getParent() != null) {
                    hostActivity = hostActivity.getParent();
                }
                // A finishing activity cannot show the dialog, but true is still returned so
                // autoplay stays blocked.
                if (hostActivity.isFinishing()) {
                    return true;
                }
                CommonDialog dialog = new AlertDialogBuilder.Builder()
                        .setTitle(getStringRes(R.string.mobiledata))
                        .setContent(getStringRes(R.string.mobiledata_desp))
                        .setPositiveButton(getStringRes(R.string.continue_title))
                        .setListener(new DialogListener() {

                            @Override
                            public void onConfirm() {
                                loadVideo(EMPTY_URL);
                                toggleOverlay(false);
                                // Once confirmed, the check above stays false for the rest of the
                                // process, so the prompt is not repeated.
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
            if (!"wifi".equals(networkType) && isOpen && VshowApplication.extras.size() == 1) {
                if (getHostActivity() == null) {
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
     * Returns false when it applied an mv background. That happens only for scene types 3 and 6
     * once more than 25 percent is buffered. Otherwise it returns true.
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

    private void openUserProfile() {
        // Touch on the video is disabled so repeated taps during the transition are ignored. It is
        // re-enabled 600 ms later, even when no user info was present.
        textureView.setEnabled(false);
        textureView.setLongClickable(false);
        if (videoInfo.mUserinfo != null) {
            if (getHostActivity() != null && getHostActivity() instanceof PlayVideoListActivity
                    && ((PlayVideoListActivity) getHostActivity()).isFromMe()) {
                getHostActivity().finish();
            } else if (getHostActivity() != null && getHostActivity() instanceof MainTabActivity && ((MainTabActivity) getHostActivity()).isHomeTabSelected()) {
                if (videoInfo.sceneType == 2 && !isOwnVideo()) {
                    ((MainTabActivity) getHostActivity()).switchToHomeTab();
                }
            } else if (getHostActivity() != null) {
                if (isCanFollowOrVisible()) {
                    PersonActivity.startPersonPage(getHostActivity(), videoInfo.mUserinfo, videoInfo.sceneType == 2);
                }
            }
        }
        playHandler.postDelayed(this::enableTouch, 600);
    }

    private void onMusicClick() {
        if (videoInfo != null && videoInfo.music_detail != null) {
            StatisticsManager.reportStringExtra(100096, null, videoInfo.music_detail.music_id, null, videoInfo.vid);
            reportClickEvent(String.valueOf(videoInfo.music_detail.music_id), "4", "1", "2");
        }
        // Status 1 or 2 means the video is deleted. This check runs even when there is no music
        // detail, after the click has been reported.
        if (AndroidUtils.containsInt(videoInfo.video_status, 1, 2)) {
            showToastRes(R.string.af_video_deleted);
            return;
        }
        if (getHostActivity() != null && getHostActivity() instanceof PlayVideoListActivity &&
                ((PlayVideoListActivity) getHostActivity()).isFromMusic()) {
            getHostActivity().finish();
        } else {
            if (getHostActivity() != null && isCanFollowOrVisible()) {
                MusicCollectActivity.launch(getHostContext(), videoInfo.music_detail);
                AppPreferences.getInstance().setMusicGuide(false);
            }
        }
    }

    private void animateSlideOut(FrameLayout layout) {
        final boolean rtl = AndroidUtils.isRtlLayout();
        float offset = VshowApplication.getInstance().dpToPx(-260.0F);
        // The start offset is mirrored under RTL so the panel always enters from the reading-start
        // side. For example, if the dp conversion gives -780 px, the panel starts at -780 in LTR
        // and +780 in RTL, then animates to 0.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(bottomPaddingView, "translationX", rtl ? 0.0F - offset : offset, 0.0F);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isDragging = false;
                hideOverlay(layout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isDragging = false;
                hideOverlay(layout);
            }
        });
        animator.start();
    }

    /**
     * True only for a disabled video, with the tip not turned off, that is at least 3000 ms long
     * and is in its first 3000 ms with no ad playing. Shorter videos post scene event 1 at once.
     */
    private boolean checkPlayTimeTip() {
        if (isVideoDisabled()) {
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
     * Only a page hosted in PlayVideoListFragment is paused here, and the overlay is left as it
     * is.
     */
    private void pauseIfCurrent(int position) {
        if (this.position == position) {
            if (getParentPage() instanceof PlayVideoListFragment) {
                resumePlayer(false);
            }
        }
    }

    private void reportShareAction(String via) {
        if (dataCallback != null) {
            dataCallback.reportShare(videoInfo, position, via, commentEdit != null ? commentEdit.getText().toString() : "");
        }
    }

    private void initAdReportThread() {
        if (adReportHandler == null) {
            // Created once and reused. Background priority keeps ad reporting off the UI thread's
            // priority.
            HandlerThread adReportThread = new HandlerThread("AdReportTrace", Process.THREAD_PRIORITY_BACKGROUND);
            adReportThread.start();
            adReportHandler = new Handler(adReportThread.getLooper());
        }
    }

    private boolean isAdVideo() {
        if (videoInfo != null) {
            AdStreamInfo adStreamInfo = videoInfo.adStreamInfo;
            if (adStreamInfo != null) {
                return "ad".equalsIgnoreCase(adStreamInfo.getAdTag());
            }
        }
        return false;
    }

    private void resumeIfCurrent(int position) {
        if (this.position == position) {
            resumePlayer(true);
        }
    }

    /**
     * The parameter shadows the field, so the confirm path prepares the player with the video
     * passed in.
     */
    private void showDeleteDialog(final AfVideoInfo videoInfo) {
        Activity hostActivity = getHostActivity();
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
                        VsAutoCleanManager.Companion.getInstance().getContentVideo().deleteVideo(videoInfo);
                        if (getHostActivity() != null && getHostActivity() instanceof PlayVideoListActivity) {
                            getHostActivity().finish();
                        } else {
                            if (videoInfo != null) {
                                // Cleared before preparePlayer so the next video does not keep
                                // playing on from this one.
                                keepPlaying = false;
                                preparePlayer(videoInfo);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).build();
        dialog.y4(false);
        dialog.showSafely(hostActivity, "del_dialog");
    }

    private void updateRelationTag() {
        int relationTag = videoInfo == null ? 0 : videoInfo.relationTag;
        String feedTitle = null;
        // Tag 1, 2 and 3 choose the label text. Any other value hides the label.
        if (relationTag == 1) {
            feedTitle = getStringRes(R.string.follow_hope);
        } else if (relationTag == 2) {
            feedTitle = getStringRes(R.string.close_friend);
        } else if (relationTag == 3) {
            feedTitle = getStringRes(R.string.friend_top_card_hope);
        }

        if (TextUtils.isEmpty(feedTitle)) {
            if (descriptionView != null)
                descriptionView.setVisibility(View.GONE);
        } else {
            // A ViewStub can be inflated only once, so the stub is inflated only while
            // descriptionView is still null.
            if (descriptionView == null) {
                View rootView = bottomStub.inflate();
                descriptionView = rootView.findViewById(R.id.label_feed);
            }
            descriptionView.setText(feedTitle);
            descriptionView.setVisibility(View.VISIBLE);
        }
        // The avatar is refreshed whether or not a label is shown.
        GlideUtil.loadAvatar(headView.getHeadView(), getAdAvatarUrl(videoInfo));
    }

    private boolean canFollowUser() {
        // Requires a non-null mUserinfo. Returns true for the viewer's own video, for an uploader
        // already followed while logged in, or for an uploader with an empty userid.
        if ((AppPreferences.getInstance().isLoggedIn()
                && AppPreferences.isCurrentUser(videoInfo.mUserinfo))
                || (videoInfo.mUserinfo.follow_flag == 1
                && AppPreferences.getInstance().isLoggedIn())
                || TextUtils.isEmpty(videoInfo.mUserinfo.userid)) {
            return true;
        }
        return false;
    }

    private void resumePlayer(boolean updateOverlay) {
        // This pauses the texture view. When updateOverlay is set, the overlay is shown as well.
        if (mediaPlayer != null) {
            mediaPlayer.pauseView(textureView);
            if (updateOverlay) {
                toggleOverlay(true);
            }
        }
    }

    private void reportCommentInput() {
        if (dataCallback != null) {
            dataCallback.reportCommentInput(videoInfo, position, commentEdit != null ? commentEdit.getText().toString() : "");
        }
    }

    private boolean isOwnVideo() {
        return AppPreferences.getInstance().isLoggedIn() && videoInfo != null
                && AppPreferences.isCurrentUser(videoInfo.mUserinfo);
    }

    private void onPlayerAction(String action) {
        // Any action other than "switch_quality" replays the current video. A quality switch
        // requires qualityInfo to be set.
        if (TextUtils.equals("switch_quality", action)) {
            playController.switchQuality(qualityInfo.getQuality(), videoInfo);
        } else {
            playController.playVideo(videoInfo);
        }
    }

    private void updateAvatarFollow() {
        if (videoInfo != null && videoInfo.adStreamInfo != null && videoInfo.adStreamInfo.isHideAvatarFollowTag()) {
            updateFollowIcon(false);
        } else {
            refreshFollowButton(videoInfo);
            updateFollowIcon(true);
        }
    }

    private void loadVideo(String url) {
        // A web error with state 0 skips exactly one load: the state becomes -1, so the next call
        // proceeds.
        if (hasWebError && lastPlayerState == 0) {
            lastPlayerState = -1;
            return;
        }
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getUrl())) {
            // The player is chosen once per fragment. With auto-hide enabled it is the shared
            // instance; otherwise it is a private one.
            if (mediaPlayer == null) {
                if (autoHideEnabled) {
                    mediaPlayer = VsMediaPlayer.getInstance(getHostContext());
                    isFollowEnabled = true;
                } else {
                    isFollowEnabled = false;
                    mediaPlayer = new VsMediaPlayer(getHostContext());
                }
            }

            playVideo(url);
            isAutoPlay = false;
            hasDuet = false;
            playHandler.sendEmptyMessageDelayed(100001, 300);
            resetState();
            if (videoInfo != null) {
                // Recording the vid before showLoginDialog makes the current video count toward
                // its threshold. Because extras is keyed by vid, replays do not raise the count.
                VshowApplication.extras.put(videoInfo.vid, videoInfo.vid);
            }
            showLoginDialog();

            VersionManager.Companion.onActionTriggered();
        }
        // The time-bar controller is bound once, to whichever player exists first.
        if (timeBarPresenter == null && mediaPlayer != null && mediaPlayer.getPlayer() != null) {
            timeBarPresenter = new PopularTimeBarController(timeBar, mediaPlayer.getPlayer(), null);
        }
    }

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
        // The appear animation runs only on the change to visible, so repeated calls do not
        // restart it.
        if (bgImageView.getVisibility() != View.VISIBLE) {
            bgImageView.bringToFront();
            bgImageView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getHostContext(),
                    R.anim.anim_like_appear_root_layout_animation);
            bgImageView.startAnimation(animation);
        }
    }

    private void onTitleUpdate(ObjectInfo info) {
        if (info == null || position != info.position) {
            return;
        }
        String title = info.defInputTxt instanceof String ? (String) info.defInputTxt : null;
        // Text is set only when it differs, so watchers on the field are not triggered by
        // identical text.
        if (title != null && commentEdit != null && !TextUtils.equals(commentEdit.getText().toString(), title)) {
            commentEdit.setText(title);
        }
    }

    private void updateWatchTime(boolean continuePlaying) {
        // A start time of 0 means the clock is not running. For example, a start at 10000 and now
        // at 12500 adds 2500 ms. The start is then reset to now, or to 0 when playback stops.
        if (playStartRealtime > 0) {
            accumulatedWatchMs += SystemClock.elapsedRealtime() - playStartRealtime;
            playStartRealtime = continuePlaying ? SystemClock.elapsedRealtime() : 0;
            checkAdComplete();
        }
    }

    private void playLikeCountAnimation() {
        // likecount is expected to include the new like already. For example, 11 shows the
        // formatted 10 followed by "+1".
        likeAddView.setText(CommonUtils.formatCount(videoInfo.likecount - 1) + "+1");

        likeAddView.setVisibility(View.VISIBLE);
        ObjectAnimator objAnimatorTop = ObjectAnimator.ofFloat(likeAddView, "translationY", 0, -w_2.a(20.0F));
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
                // The like view is re-enabled on end and on cancel so it cannot stay disabled.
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
        // The view fades in and rises 20 dp together over 900 ms. After a 1500 ms delay it fades
        // out over 600 ms, so it is visible for about 3000 ms in total.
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
            dataCallback.reportCommentClick(videoInfo, position, commentEdit != null ? commentEdit.getText().toString() : "");
        }
    }

    private void showLikeMask() {
        if (likeMaskView == null) {
            // Without a stub there is no mask to show, so the call does nothing.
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

    private void onInputEmpty(ObjectInfo info) {
        if (info == null || this.position != info.position || commentEdit == null)
            return;
        // The hint is restored only while the field is empty. The label and send button must exist
        // whenever commentEdit does.
        if (TextUtils.isEmpty(commentEdit.getText())) {
            commentLabelView.setVisibility(View.INVISIBLE);
            commentSendButton.setVisibility(View.INVISIBLE);
            commentEdit.setHint(R.string.write_comment);
        }
    }

    private void onInputClear(ObjectInfo info) {
        if (info == null || this.position != info.position || commentEdit == null)
            return;
        commentEdit.setText("");
        commentEdit.setFocusable(false);
        if (commentSendButton != null) {
            commentSendButton.setVisibility(View.INVISIBLE);
        }
    }

    private void clearCover() {
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
            // Clearing through Glide cancels any pending cover load so it cannot reappear after
            // being hidden.
            GlideUtil.clear(coverImage);
        }
        hideLikeIcon();
    }

    private void onLayoutChange(View v, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (getHostActivity() == null) {
            return;
        }
        if (lastLayoutHeight != bottom - top) {
            lastLayoutHeight = bottom - top;
        }
    }

    private void showFollowGuide(Boolean show) {
        if (videoInfo == null || videoInfo.mUserinfo == null) {
            return;
        }
        // show must not be null, because unboxing a null Boolean throws.
        if (!show) {
            return;
        }
        if (!isFollowable()) {
            return;
        }
        if (videoInfo.mUserinfo.isFollow()) { // 是否已经关注
            return;
        }
        // Once a follow dialog has been created, later calls return here.
        if (dialogFragment != null) {
            return;
        }
        dialogFragment = FollowDialog.showFollowDialog(getChildManager(), getAdAvatarUrl(videoInfo), this::onFollowClick);
    }

    private void dismissDialog() {
        if (commentDialog != null) {
            // Failures are ignored, and the reference is cleared in finally so the next call does
            // not retry a stale dialog.
            try {
                commentDialog.n4();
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

    private void showLoginDialog() {
        if (AppPreferences.getInstance().getLoginDialogSwitch() == 1) {
            if (!AppPreferences.getInstance().isLoggedIn() && !AppPreferences.getInstance().isViewLoginShown()) {
                // Shown only after more than 9 distinct videos have been recorded, that is on the
                // 10th. The flag set below limits it to a single showing.
                if (VshowApplication.extras.size() > 9) {
                    Activity hostActivity = getHostActivity();
                    while (hostActivity != null && hostActivity.getParent() != null) {
                        hostActivity = hostActivity.getParent();
                    }
                    if (hostActivity == null || hostActivity.isFinishing()) {
                        return;
                    }
                    // A final copy is needed so the callback can use the resolved outermost
                    // activity.
                    final Activity loginActivity = hostActivity;
                    ConfirmDialog dialog = new ConfirmDialog(hostActivity);
                    dialog.showSimple(hostActivity, R.string.need_login,
                            com.talriza.chat.net.R.string.cancel, com.talriza.chat.net.R.string.confirm,
                            new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    if (getLoginIntent() != null) {
                                        LoginLauncher.startLikeLoginIfOnline(loginActivity, "confirmlogin");
                                    }
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onCancel() {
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
}
