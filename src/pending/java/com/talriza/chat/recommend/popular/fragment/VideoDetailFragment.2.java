package com.talriza.chat.recommend.popular.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.x_2;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.HashTagVideoAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tn.lib.view.TipBar;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.ad.room.AdStreamInfo;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.recommend.widget.HashtagRecyclerview;
import com.talriza.chat.room.ad.AdConfigHelper;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.timebar.PopularTimeBar;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.widget.VideoTitleView;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ResultCallback;

import app.video.detail.PlayListViewModel;

import app.feed4.ExposureItem;
import app.feed4.TagItem;

import app.data.model.ActiveFlag;

import follow.FollowManager;

import de.greenrobot.event.EventBus;

/**
 * Detail page of a popular video: player surface, touch and long-press handling,
 * follow state and ad panels.
 */
public class VideoDetailFragment extends BaseFragment
        implements ResultCallback, View.OnClickListener, View.OnLongClickListener {
    private TextView followersView;
    private LottieAnimationView likeAnimationView;
    private TextView commentCountView;
    private TextView shareCountView;
    private ViewStub bottomStub;
    private View coverView;
    private VelocityTracker velocityTracker;
    private ViewStub topGuideStub;
    private ViewStub overlayStub;
    private boolean autoHideEnabled;
    private boolean isFirstFrame;
    private View titleBgView;
    private ViewStub guideStub;
    private View bottomBarView;
    private ViewGroup guideView;
    private AfHeadView headView;
    private PlayListViewModel mainViewModel;
    private boolean isGuideShown;
    private View moreView;
    private TextView countText;
    private ImageView followIcon;
    private TextView descView;
    private TextView commentCountText;
    private ViewStub retryStub;
    private TextView countView;
    private ViewStub webViewStub;
    private ImageView closeImageView;
    private FrameLayout webContainer;
    private HashtagRecyclerview hashtagList;
    private WebView webView;
    private VideoTitleView titleView;
    private View divider;
    private MyImageView avatarImage;
    private HashTagVideoAdapter bannerView;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private TextView guideNameView;
    private TextView durationView;
    private View interactView;
    private TextView guideDescView;
    private TextView guideActionView;
    private FrameLayout adContainer;
    private ImageView playIconView;
    private MyImageView coverImage;
    private TipBar tipBar;
    private ViewStub bottomStub2;
    private ConstraintLayout rootLayout;
    private RelativeLayout actionLayout;
    private boolean isStarted;
    private View bottomPaddingView;
    private MyImageView thumbImage;
    private PopularTimeBar timeBar;
    private ViewStub adStub;
    private ViewStub actionBarStub;
    private View bottomActionView;
    private RelativeLayout actionBarLayout;
    private ImageView muteIconView;
    private View rootView;
    private DelayHandler playHandler;
    private AfVideoInfo videoInfo;
    private MyImageView backgroundImage;
    private TextureView textureView;
    private View bottomBarView2;
    private VsMediaPlayer mediaPlayer;
    private ViewStub likeStub;
    private TextView likeStatusView;
    private boolean isErrorShown;
    private TextView likeCountText;
    private final x_2<Boolean> flagData;
    private final x_2<Boolean> commentFlagData;
    private final x_2<TagItem> actionLiveData;
    private final x_2<MvDetailInfo> mvDetailObserver;
    private final String pageName;
    private boolean hasDuet;
    private boolean isPlayStarted;
    private boolean isAdPlaying;
    private float downX;
    private float downY;
    private float downTime;
    private boolean isDestroyed;
    private boolean isCreateDone;
    private boolean isHandlingTouch;
    private int position;

    private void handleAdClick(boolean openEvent) {
        // The click is reported before the URL is checked, so it counts even when there is no ad
        // page.
        postAdClickReport();

        String adUrl = getAdPage();
        if (!TextUtils.isEmpty(adUrl)) {
            Uri uri = Uri.parse(adUrl);
            String type = uri.getQueryParameter("type");

            // The type is compared case-insensitively. web_pop opens the popup with the "event"
            // parameter only when openEvent is set, and otherwise shows a toast. Any other or
            // missing type is opened as a link.
            if (type != null && "web_pop".equals(type.toLowerCase())) {
                if (openEvent) {
                    showWebPopup(uri.getQueryParameter("event"));
                } else {
                    showToast(2131887618);
                }
            } else {
                AdConfigHelper.getInstance().openLinkInFragment(this, adUrl);
            }
        }
    }

    private void showAdGuidePanel() {
        // The guide stub is inflated once; guideView being non-null marks it as done, since a
        // ViewStub cannot inflate twice.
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

        EventBus.getDefault().post(new ActiveFlag(true));
        guideView.setVisibility(View.VISIBLE);
        if (!isGuideShown) {
            isGuideShown = true;
        }
        // The avatar is cropped with 6 dp rounded corners and resized to a 77 x 77 dp square.
        RoundedCorners roundTrans = new RoundedCorners(AndroidUtils.dpToPx(v1(), 6));
        int width = AndroidUtils.dpToPx(v1(), 77);
        RequestOptions mRequestOptions = RequestOptions.bitmapTransform(roundTrans).override(width, width);
        GlideHelper.with(guideView).load(getAvatarIcon(videoInfo)).apply(mRequestOptions).into(avatarImage);
        guideNameView.setText(resolveAuthorName(videoInfo));
        bindText(durationView, getTitleText(videoInfo));

        String buttonText = getAdButtonText();
        // An empty button text leaves the previously shown description in place.
        if (!TextUtils.isEmpty(buttonText)) {
            guideDescView.setText(buttonText);
        }
    }

    private void attachPlayerSurface() {
        PlayListViewModel viewModel = mainViewModel;
        // While the view model blocks play, the surface is not attached and the overlay stays as
        // it is.
        if (viewModel != null && viewModel.isPlayBlocked()) {
            return;
        }

        VsMediaPlayer player = mediaPlayer;
        if (player != null) {
            player.setTextureView(textureView);
            toggleOverlay(false);
        }
    }

    private void showTextureView() {
        TextureView view = textureView;
        // The layout is updated only on the hidden-to-visible transition, so repeated calls do
        // nothing.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            updateLayout();
            textureView.setVisibility(View.VISIBLE);
        }
    }

    private void showInteractViews(View view) {
        // Auto-hide pages never show the action bar or mute icon.
        if (autoHideEnabled) {
            return;
        }

        if (actionBarLayout == null) {
            initCommentInput(actionBarStub.inflate());
        }
        actionBarLayout.setVisibility(View.VISIBLE);

        // The mute stub is inflated only on the first call; muteIconView being non-null marks it
        // as done.
        if (muteIconView == null) {
            ((ViewStub) view.findViewById(2131362099)).inflate();
            muteIconView = view.findViewById(2131362098);
            AndroidUtils.setupFrameLayout((FrameLayout) view.findViewById(2131364551));
        }

        muteIconView.setVisibility(View.VISIBLE);
        muteIconView.setOnClickListener(this);
        view.findViewById(2131364587).setVisibility(View.VISIBLE);
    }

    private void openInvestDetail(String invest_id) {
        if (getActivity() == null || videoInfo == null || TextUtils.isEmpty(invest_id)) {
            return;
        }
        // The event is reported before the host check, so it is sent whether or not a new screen
        // opens.
        StatisticsManager.reportEvent(100095, invest_id, null, null, videoInfo.vid, null, videoInfo.recommendId, videoInfo.recommendAlgorithm);
        // When the host list belongs to the same invest_id, it is finished instead of starting
        // another InvestDetailActivity on top.
        if (getActivity() instanceof PlayVideoListActivity) {
            if (TextUtils.equals(((PlayVideoListActivity) getActivity()).getInvestId(), invest_id)) {
                getActivity().finish();
                return;
            }
        }
        if (k2()) {
            AfInvestInfo investInfo = new AfInvestInfo();
            investInfo.invest_id = invest_id;
            InvestDetailActivity.start(v1(), investInfo);
        }
    }

    private void hideAdLayout(FrameLayout layout) {
        setLayoutVisible(layout, false);
        if (d2() && t2() && !m2()) {
            showTipToast(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * Polling stops only once the hint drawable is applied. That requires scene 2, more than 50
     * percent buffered, an inflated like view and a video that is not the user's own.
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

    private void startPlay(String from) {
        showInteractViews(rootView);
        // Returning here also skips the once-per-page block, so isStarted stays false and a later
        // call runs it again.
        if (checkMobileDataPrompt()) {
            return;
        }

        // A "Create" start loads the video regardless of t2().
        if ("Create".equals(from) || t2()) {
            loadVideo(from);
        }

        // The detail request and the related bookkeeping run once per page
        if (!isStarted && videoInfo != null) {
            if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                if (!isDestroyed) {
                    // The detail request passes mode 2 for auto-hide pages and 0 otherwise. It is
                    // skipped after destroy, but isStarted is still set.
                    getPresenter().loadDetail(videoInfo.vid, autoHideEnabled ? 2 : 0);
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

    private boolean onContentTouch(View v, MotionEvent event) {
        // The event is consumed without any tracking when t2() is false or the host activity is
        // finishing.
        if (!t2() || (getActivity() != null && getActivity().isFinishing())) {
            return true;
        }

        boolean consumed = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // downTime doubles as the "long press pending" flag: a value above zero means a
                // press is still being timed, and UP, CANCEL and the long-press path all reset it
                // to zero.
                downTime = SystemClock.elapsedRealtime();
                onTouchDown(v, event);
                downX = event.getX();
                downY = event.getY();

                // A tracker is obtained only once per gesture. UP and CANCEL recycle it and null
                // it, so the next ACTION_DOWN starts with a fresh one.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                scheduleLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) < 5 && Math.abs(event.getY() - downY) < 5) {
                    if (downTime > 0) {
                        // A long press is detected from the move stream once the finger has stayed
                        // within 5 px for the long-press timeout. Zeroing downTime makes it fire
                        // only once per gesture, and rewriting the action to CANCEL makes any
                        // later handler of this event treat the gesture as cancelled.
                        if (SystemClock.elapsedRealtime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                            downTime = 0;
                            onLongClick(textureView);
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
                // The X offset is negated so a leftward swipe yields a positive deltaX. For
                // example, down at x=400 and up at x=250 gives offsetX=-150 and deltaX=150.
                int deltaX = (int) -offsetX;
                int deltaY = Math.abs((int) offsetY);

                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Velocity is computed per 1000 ms, i.e. in pixels per second. Only a nonzero
                    // X velocity is required below.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) velocityTracker.getXVelocity();

                    // Movement over 10 px on either axis consumes the event, so it is not also
                    // handled as a tap.
                    if (deltaX > 10 || deltaY > 10) {
                        consumed = true;
                    }

                    // Swipe to the left: ad guide for ads, the author's profile otherwise
                    if (deltaX > 100 && 80 > deltaY && Math.abs(velocityX) > 0) {
                        // With deltaX=150, a vertical drift of 30 opens a target, while a drift of
                        // 90 does nothing. An ad with an avatar URL goes to the guide; everything
                        // else goes to the author's profile.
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

    private void showAdLayoutAnimated(FrameLayout layout) {
        // Without content, or when already visible, nothing happens, so the slide-in never replays
        // on a shown panel.
        if (layout.getChildCount() <= 0 || layout.getVisibility() == View.VISIBLE) {
            return;
        }

        layout.setVisibility(View.VISIBLE);
        layout.setFocusable(true);
        layout.setEnabled(true);

        boolean isRtl = AndroidUtils.isRtl();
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
                if (!k2()) {
                    return;
                }
                // The listener acts on the first layout pass where k2() is true and then removes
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
        // Both the player surface and the root view get touch listeners and are long-clickable, so
        // presses on either area are tracked.
        textureView.setOnTouchListener((v, event) -> onPlayerTouch(v, event));
        textureView.setLongClickable(true);
        view.setOnTouchListener((v, event) -> onCoverTouch(v, event));
        view.setLongClickable(true);
        backgroundImage = view.findViewById(2131362924);
        backgroundImage.setVisibility(View.VISIBLE);
        backgroundImage.setImageResource(2131230965);

        bottomBarView2 = view.findViewById(2131363020);
        bottomBarView2.setVisibility(View.VISIBLE);
        // Outside auto-hide mode inside a PlayVideoListFragment, the cover is loaded only when
        // this page is not the pager's current item. In auto-hide mode it is skipped on the very
        // first entry, and the flag is cleared so later entries load it.
        if (!autoHideEnabled) {
            if (J1() instanceof PlayVideoListFragment) {
                int viewPagerPosition = ((PlayVideoListFragment) J1()).getCurrentPosition();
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
        if (bottomStub != null) {
            // ViewStub.inflate() throws if called again after the stub has been replaced, so the
            // inflated view is kept and reused.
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
            bannerView = new HashTagVideoAdapter();
            bannerView.setListener(this);
            // Orientation 0 is LinearLayoutManager.HORIZONTAL, so hashtags scroll sideways.
            hashtagList.setLayoutManager(new LinearLayoutManager(v1(), 0, false));
            hashtagList.setHasFixedSize(true);
            hashtagList.setAdapter(bannerView);
            hashtagList.setCallbackListener(VideoDetailFragment::postStateEvent);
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
            likeAnimationView.setImageAssetsFolder("images/");
            likeAnimationView.setAnimation("data_like.json");
            // Progress is reset so the like animation starts from its first frame.
            likeAnimationView.setProgress(0.0F);
            restartHideTimer();
        }

        // On the user's own video the follow button is hidden. For logged-in auto-hide pages, a
        // local follow or unfollow recorded by FollowManager overrides the server's follow_status.
        AfVideoInfo info = videoInfo;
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
                    if (FollowManager.getInstance().isFollowed(videoInfo.mUserinfo)) {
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
        resetPlayState();
        // Offline preset-type-two pages show the overlay straight away instead of waiting for a
        // load.
        if (isPresetTypeTwo() && !NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            toggleOverlay(true);
        }
    }

    private void likeVideo() {
        AfVideoInfo info = videoInfo;
        // Secret videos cannot be liked. The remaining checks also require a URL, liking enabled
        // and d2().
        if (info != null && info.isSecretVideo()) {
            return;
        }

        AfVideoInfo current = videoInfo;
        if (current != null &&
                !TextUtils.isEmpty(current.getUrl()) &&
                videoInfo.isLikeEnable() &&
                d2()) {
            // Likes are ignored while the action layout is showing.
            if (actionLayout != null && actionLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            // Offline, only a toast is shown; nothing is reported or sent.
            if (!NetworkUtils2.isNetworkAvailable(v1())) {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                return;
            }

            StatisticsManager.reportVideoEvent(100066, videoInfo, "0");
            getPresenter().likeVideo(videoInfo, position);
            AppPreferences.getInstance().onLikeVideo();
        }
    }

    private void showWebPopup(String event) {
        interactView.setEnabled(false);
        // The popup stub is inflated once and reused. Its container stays hidden while the URL
        // loads.
        if (webContainer == null) {
            View view = webViewStub.inflate();
            webContainer = view.findViewById(2131361930);
            initWebView(view);
        }
        webContainer.setVisibility(View.GONE);
        webView.loadUrl(event);
    }

    private synchronized void checkPlayProgress() {
        // Any queued poll is removed first, so at most one 100003 message is pending, whoever
        // calls this.
        playHandler.removeMessages(100003);

        if (mediaPlayer == null || !d2()) {
            return;
        }

        // Each scene check returns true to keep polling. Scenes without a case stop polling after
        // one pass.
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
            // Polling repeats every 500 ms until the scene check reports it is done.
            playHandler.sendEmptyMessageDelayed(100003, 500L);
        }
    }

    private void onPlayerEvent(ExposureItem item) {
        if (item == null) {
            return;
        }

        // Only events whose index matches this page's position are handled.
        if (position == item.index) {
            // Type 72 clears this page's video state, when there is one, before starting the duet
            // recording.
            if (72 == item.type) {
                if (videoInfo != null) {
                    clearVideoState();
                }
                startDuetRecord();
            } else {
                onVideoError(item.code, item.message, item.type);
                // Type 11 errors other than codes 110006 and 210099 retry when the page is
                // destroyed or has no URL. They request quality if the network answers at once,
                // and otherwise fall back to connectivity checks and mark the error as shown.
                if (11 == item.type && item.code != 110006 && item.code != 210099) {
                    if (isDestroyed || TextUtils.isEmpty(videoInfo.getUrl())) {
                        if (NetworkUtils2.isNetworkAvailableWithTimeout(v1(), 0L)) {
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
}
