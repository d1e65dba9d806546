package com.talriza.chat.recommend.popular.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.x_2;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.w_2;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.glide.BitmapLogHelper;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.VideoUrlList;
import com.talriza.chat.ui.activity.home.timebar.PopularTimeBar;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.webview.AlertChromeClient;
import com.talriza.chat.webview.ExternalUrlWebViewClient;
import com.talriza.chat.webview.JsCallAndroid;
import com.talriza.chat.webview.WebViewInitializer;
import com.talriza.chat.widget.VideoTitleView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.util2.ResultCallback;

import de.greenrobot.event.EventBus;

import events.SceneEvent;
import app.feed4.VideoSlot;
import login.LoginLauncher;
import app.player.monitor.PlayQualityMonitor;
import playback.PlaybackState;
import player.PopularTimeBarController;
import app.expose.quality.QualityChangeResult;
import app.dialog3.RoundedOutlineProvider;

public class VideoDetailFragment extends BaseFragment implements ResultCallback,
        View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Static, so one handler and its message 11 are shared by every instance. The fragment is
     * reached only through the weak reference set in scheduleLongPress.
     */
    private static PlaybackCheckHandler delayHandler;
    private String sessionKey;
    private int position;
    /**
     * 0 or less means no event time has been recorded yet.
     */
    private AtomicLong lastEventTime;
    private AtomicLong bufferStartTime;
    private long[] clickTimes;
    private float downTime;
    private TextView likeStatusView;
    private View bottomPaddingView;

    private QualityChangeResult qualityInfo;
    private PlayQualityMonitor playerListener;
    private com.google.android.exoplayer2.video.j_2 videoListener;

    private TextView likeCountText;
    private TextView shareCountView;
    private TextView commentCountView;
    private VideoTitleView titleView;

    private TextureView textureView;


    private RelativeLayout actionBarLayout;
    private RelativeLayout commentLayout;
    private TextView commentEdit;
    private TextView captionView;
    private View commentSendButton;

    private TextView bottomActionText;
    private ViewStub bottomStub3;

    private View bottomActionView;
    private ImageView followIcon;
    private ViewStub placeholderStub;
    private View coverView;
    private View rootView;
    private MyImageView coverImage;
    private MyImageView backgroundImage;
    private View bottomBarView2;
    private VsMediaPlayer mediaPlayer;
    private FrameLayout webContainer;
    private WebView webView;
    private View closeView;
    private PopularTimeBarController timeBarPresenter;
    private PopularTimeBar timeBar;
    private final x_2<Boolean> stateLiveData;
    private final x_2<MvDetailInfo> mvDetailLiveData;
    private final String logTag;
    private boolean isCompactLayout;

    private LottieAnimationView likeAnimationView;
    private RelativeLayout actionLayout;
    private boolean autoHideEnabled;
    private boolean reusePlayer;
    private boolean hasReportedPlayEvent;
    private boolean hasWebError;
    private boolean isDestroyed;
    private boolean isPlayStarted;
    private boolean isFollowPending;
    private boolean hasRequestedLikeStatus;
    private boolean hasDuet;
    private boolean isAdPlaying;
    private boolean isAdPlayTriggered;
    /**
     * Milliseconds; compared with the ad's valid play seconds times 1000.
     */
    private int accumulatedWatchMs;

    private void playVideo(String reason) {
        if (mediaPlayer != null && videoInfo != null) {
            // 4096 is the default quality mode when no quality info is available
            int mode;
            if (qualityInfo == null) {
                mode = 4096;
            } else {
                mode = qualityInfo.getMode();
            }
            // Only "switch_quality" keeps a start position: 4098 resumes at the shared playback
            // position, 4097 starts at 0, and other modes leave the player's mode as it was. Every
            // other reason starts fresh with mode "0" and value 0.
            if ("switch_quality".equals(reason)) {
                if (mode == 4098) {
                    mediaPlayer.setPlayMode("1");
                    mediaPlayer.setPlayModeValue(PlaybackState.getInstance().getPosition());
                } else if (mode == 4097) {
                    mediaPlayer.setPlayMode("1");
                    mediaPlayer.setPlayModeValue(0L);
                }
            } else {
                mediaPlayer.setPlayModeValue(0L);
                mediaPlayer.setPlayMode("0");
            }
            // A value of 0 means no buffering start has been recorded. Any positive value sends
            // every reason, including "switch_quality", down the restart path below.
            long bufferStart = bufferStartTime.get();
            if ("switch_quality".equals(reason) && bufferStart == 0L) {
                if (mode == 4099 || mode == 4100) {
                    // In this branch the player is neither reset nor restarted; only the play mode
                    // and its value change. The value is the time since the last recorded event:
                    // lastEventTime 10000 and now 12500 give 2500, and -1 when no event was
                    // recorded.
                    mediaPlayer.setPlayMode("4");
                    long lastTime = lastEventTime.get();
                    if (lastTime > 0L) {
                        mediaPlayer.setPlayModeValue(SystemClock.elapsedRealtime() - lastTime);
                    } else {
                        mediaPlayer.setPlayModeValue(-1L);
                    }
                }
            } else {
                // When buffering was recorded, the mode is "2" before the play call and "3" after
                // it, so this order must stay around the play call.
                if (bufferStart > 0L) {
                    mediaPlayer.setPlayMode("2");
                }
                // The old playback is reset or released before the new play call starts. The
                // reused path resets and keeps the player; the other path releases it first.
                if (reusePlayer) {
                    mediaPlayer.resetPlayer();
                    mediaPlayer.playReused(v1(), textureView, playerListener, videoListener,
                            videoInfo.vid, buildPlayUrls(videoInfo), reason, true);
                } else {
                    mediaPlayer.releasePlayer(v1(), false);
                    mediaPlayer.play(v1(), textureView, playerListener, videoListener,
                            videoInfo.vid, buildPlayUrls(videoInfo), reason, true);
                }
                if (bufferStart > 0L) {
                    mediaPlayer.setPlayMode("3");
                }
            }
            // These run for every reason, including the quality switch that did not restart the
            // player.
            onPlayRequested();
            reportPlayRequest(reason);
        }
    }

    private void hideCloseView() {
        if (closeView != null) {
            closeView.setVisibility(View.GONE);
            // The hidden state is saved only when the view exists.
            AppPreferences.getInstance().markCloseViewHidden();
        }
    }

    private void reportVideoEvent() {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100178);
        // Without video info, the literal string "null" is sent as the id.
        event.video_id = videoInfo != null ? videoInfo.vid : "null";
        StatisticsManager.getInstance().sendOrQueue(event, false);
    }

    private void updateLikeStatusView() {
        boolean autoHide = autoHideEnabled;
        // Visible with autoHideEnabled only for sceneType 2, and without it only for other users'
        // videos. videoInfo is read only in the autoHideEnabled case.
        likeStatusView.setVisibility(autoHide && videoInfo.sceneType == 2 || !autoHide && !isOwnVideo()
                ? View.VISIBLE : View.GONE);
        if (likeStatusView.getVisibility() == View.VISIBLE) {
            // Empty text while playback is muted; the counts below follow the same rule.
            likeStatusView.setText(isPlaybackMuted() ? "" : X1(2131887309));
        }
    }

    private void postSceneEvent(int action) {
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid) && autoHideEnabled && k2()) {
            // Action 1 goes on only if t4() passes, and then marks the ad as playing even if the
            // scene type below posts nothing.
            if (action == 1) {
                if (!t4()) {
                    return;
                }
                isAdPlaying = true;
            }
            int sceneType = videoInfo.sceneType;
            // Only scene types 4 and 5 post an event. Only type 4 carries the charlet image and
            // lifts the bottom padding for action 1: 28 normally, 12 in compact layout.
            if (sceneType != 4) {
                if (sceneType == 5) {
                    SceneEvent event = new SceneEvent(action, 2, "", 3, videoInfo);
                    EventBus.getDefault().f(event);
                }
            } else {
                SceneEvent event = new SceneEvent(action, 2, videoInfo.getCharletImage(), 2, videoInfo);
                EventBus.getDefault().f(event);
                if (bottomPaddingView != null && action == 1) {
                    bottomPaddingView.setPadding(0, 0, 0, w_2.a(!isCompactLayout ? 28.0F : 12.0F));
                }
            }
        }
    }

    private void cancelLongPress() {
        downTime = 0f;
        if (delayHandler != null) {
            // Removing message 11 also cancels a check queued by another instance, because the
            // handler is static.
            delayHandler.removeMessages(11);
        }
    }

    private void releaseProgressHint() {
        if (timeBarPresenter != null) {
            if (timeBar != null) {
                timeBar.setVisibility(View.GONE);
                timeBar.setPosition(0L);
            }
            // The presenter is nulled after release, so a second call does nothing.
            timeBarPresenter.release();
            timeBarPresenter = null;
        }
    }

    private void onVideoUpdate2(VideoSlot slot) {
        // Updates for other positions are ignored. Playback restarts only when the vid changes,
        // with null vids compared safely. The visibility hint is applied even when slot.video is
        // null.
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

    private void setVideoInfo(AfVideoInfo item) {
        // For the same vid, the previous item's non-empty URL replaces the new one, and a non-zero
        // relationTag is kept when the new item has none.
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
        // A like_flag of -1 means not yet known. A known state from the previous item is carried
        // over, so old flag 1 and new flag -1 keep 1.
        if (videoInfo != null && videoInfo.like_flag == -1 && likeState != -1) {
            videoInfo.like_flag = likeState;
        }
        refreshSecretState();
    }

    private void updateFollowIcon(boolean ignoreAdHideTag) {
        boolean hideIt = false;
        // hide avatar follow tag
        if (!ignoreAdHideTag && videoInfo != null && videoInfo.adStreamInfo != null) {
            if (videoInfo.adStreamInfo.isHideAvatarFollowTag()) {
                hideIt = true;
            }
        }

        // The viewer's own video never shows the follow icon. The ad hide flag counts only when
        // ignoreAdHideTag is false.
        if (hideIt || isOwnVideo()) {
            followIcon.setVisibility(View.GONE);
        } else {
            followIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initBottomAction() {
        if (videoInfo == null) {
            return;
        }
        bottomStub3 = coverView.findViewById(2131361914);
        // A ViewStub can be inflated only once and leaves the hierarchy afterwards. Later calls
        // find null here and keep the views already inflated.
        if (bottomStub3 != null) {
            View view = bottomStub3.inflate();
            bottomActionView = view.findViewById(2131361913);
            bottomActionView.setOnClickListener(this);
            bottomActionText = view.findViewById(2131361915);
        }

        String adText = getAdButtonText();
        // No ad button text hides the action view and skips updating the avatar follow tag.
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

    private void reportVideoView() {
        if (!s4()) {
            return;
        }

        // Reported at most once per fragment, reusing the current sessionKey.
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
        StatisticsManager.reportViewInitialization(videoInfo, videoInfo.initializationFrom, sessionKey, getNullPresenter());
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
        // Ads keep their line breaks and get the ad tag; other titles lose only trailing CR/LF, so
        // "Hi\r\n\n" becomes "Hi".
        boolean collapseEnable = videoInfo.adStreamInfo == null;
        // An empty title hides the view before any collapse setting is applied.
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
            setAdTitle(titleView, title, adTag);
        }
    }

    private void checkAdComplete() {
        if (videoInfo != null && videoInfo.adStreamInfo != null) {
            // The threshold is in seconds and the watch time in milliseconds: 3 seconds needs 3000
            // ms. It fires once per fragment.
            if (!isAdPlayTriggered && accumulatedWatchMs >= videoInfo.adStreamInfo.getValidPlaySeconds() * 1000) {
                isAdPlayTriggered = true;
                reportAdValidPlay();
            }
        }
    }

    private void initWebView(View view) {
        // The web container is clipped to a rounded outline of radius 10.
        webContainer.setOutlineProvider(new RoundedOutlineProvider(10.0F));
        webContainer.setClipToOutline(true);
        webView = view.findViewById(2131361932);
        View errorView = view.findViewById(2131361918);
        errorView.setOnClickListener(this::onPlayerClick);

        WebViewInitializer.setup(webView);
        webView.addJavascriptInterface(new JsCallAndroid(v1(), webView,
                getActivity(), -1) {
        }, "android");
        webView.setWebViewClient(new ExternalUrlWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Content is shown only at full progress.
                int p = view.getProgress();
                if (p == 100) {
                    showWebContent(webContainer);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                boolean isNetError = errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_CONNECT
                        || errorCode == WebViewClient.ERROR_TIMEOUT;
                // Network errors are recognised by error code or by a "net::ERR_" description.
                // Nothing happens once hasWebError is set.
                if (((description != null && description.startsWith("net::ERR_")) || isNetError)
                        && !hasWebError) {
                    showAdLayout(webContainer);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failures of the main frame or of the current URL switch to the ad layout,
                // so a failing sub-resource leaves the page shown.
                if (request != null
                        && (request.isForMainFrame() ||
                        TextUtils.equals(webView.getUrl(), request.getUrl().toString()))
                        && !hasWebError) {
                    showAdLayout(webContainer);
                }
            }
        });
        webView.setWebChromeClient(new AlertChromeClient());
    }

    private void reportPlayWithSession() {
        if (!s4()) {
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
        // Each call starts a new session key, the MD5 of the current millis followed by the vid
        // (5000 and "abc" hash "5000abc"). The player gets the key before the report is sent.
        sessionKey = UseOkHttp.getStringMD5(System.currentTimeMillis() + vid);
        mediaPlayer.setCacheKey(sessionKey);

        StatisticsManager.reportViewInitialization(videoInfo, videoInfo.initializationFrom, sessionKey, getNullPresenter());
    }

    private void loadCoverImage() {
        String url = videoInfo.getCoverUrl();
        RequestListener listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                BitmapLogHelper.instance.markFailed(url);
                // Returning false lets Glide still put the result into the target. When the cover
                // is ready, the background placeholder and the second bottom bar are hidden.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                BitmapLogHelper.instance.markLoaded(url);
                if (backgroundImage != null) {
                    backgroundImage.setVisibility(View.GONE);
                    backgroundImage.setBackground(null);
                    bottomBarView2.setVisibility(View.GONE);
                }
                return false;
            }
        };
        BitmapLogHelper.instance.markLoading(url);
        GlideUtil.loadCover(coverImage, url, 0, listener);
    }

    private void openLink(String link) {
        if (getActivity() != null) {
            if (!k2()) {
                return;
            }
            LoginLauncher.startLikeLoginIfOnline(getActivity(), link);

        }
    }

    private void scheduleLongPress() {
        if (delayHandler == null) {
            delayHandler = new PlaybackCheckHandler();
        }

        // The handler is rebound to this instance each time, and any pending message is removed
        // first, so at most one long-press check is queued. It fires after the system long-press
        // timeout.
        delayHandler.setFragmentRef(new WeakReference<>(this));
        delayHandler.removeMessages(11);
        delayHandler.sendEmptyMessageDelayed(11, ViewConfiguration.getLongPressTimeout());
    }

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
                // The send button and counter show only for text with a non-whitespace character.
                // The counter is 200 minus the length, so 150 characters show "50".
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
     * The primary URL always comes first, even when empty, followed by the list entries in order.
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

    private void loadVideoData(Bundle savedInstanceState) {
        // Reset on every load so a previous ad state does not carry over.
        isAdPlaying = false;
        String mVid = videoInfo == null ? null : videoInfo.vid;
        if (!TextUtils.isEmpty(mVid)) {
            AfVideoInfo video = CacheManager.getInstance().getVideo(mVid);
            // If the fragment is destroyed, or autoHideEnabled is off and the cache has no entry,
            // the setup below is skipped for the fallback after the block. With autoHideEnabled
            // the passed videoInfo is used as is; otherwise it is replaced by the cached copy.
            if (!isDestroyed && (autoHideEnabled || video != null)) {
                if (!autoHideEnabled) {
                    setVideoInfo(video);
                }
                if (videoInfo == null) {
                    LogUtils.errorWithTag(logTag, "video info is null");
                    return;
                }
                likeAnimationView.setProgress(0F);
                // An unknown like state triggers a request, and hasRequestedLikeStatus records it.
                // The liked animation end state is shown only for logged-in users.
                if (videoInfo.like_flag == -1) {
                    getPresenter().onVideoAction(videoInfo);
                    hasRequestedLikeStatus = true;
                } else if (videoInfo.isLiked()
                        && AppPreferences.getInstance().isLoggedIn()) {
                    likeAnimationView.setProgress(1F);
                }

                updateWatchButton();
                bindTitle(titleView);
                refreshActionViews();

                likeCountText.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(videoInfo.likecount));
                // Own videos and secret videos show a fixed text instead of the share count.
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

            updatePlayState(false);

            requestVideoQuality(mVid);
            // A width of 0 hides the texture until it is known.
            if (videoInfo.width == 0) {
                textureView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Callers reading these arguments must use the same keys, including "resourecebvideo" as
     * spelled.
     */
    public static VideoDetailFragment newInstance(AfVideoInfo resourecebVideo, boolean isHome, int position, boolean showFollowDialog) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("resourecebvideo", resourecebVideo);
        args.putSerializable("ishome", isHome);
        args.putInt("position", position);
        args.putBoolean("show_follow_dialog", showFollowDialog);
        fragment.R3(args);
        return fragment;
    }
}
