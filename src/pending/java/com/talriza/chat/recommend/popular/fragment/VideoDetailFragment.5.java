package com.talriza.chat.recommend.popular.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.x_2;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.w_2;
import com.tn.lib.view.TipBar;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.ad.room.AdStreamInfo;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.camera.mvlist.MvListActivity;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.media.VideoInfoListener;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.recommend.popular.play.PlayViewModel;
import com.talriza.chat.recommend.widget.HashtagRecyclerview;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.VideoUrlList;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.GuideMaskingView;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.util2.NetworkUtils2;
import app.util2.ResultCallback;
import app.util2.ToastUtils2;
import common.objectinfo.ObjectInfo;
import executor.AppExecutors;
import app.player.monitor.PlayQualityMonitor;
import quality2.VideoQualityManager;
import app.expose.quality.QualityChangeResult;
import app.preload.VideoCacheFiles;
import app.preload.VideoCacheManager;
import app.video.detail.ActivityResultViewModel;
import app.video.detail.PlayListViewModel;
import app.video.detail.VideoActionViewModel;
import app.video.detail.VideoDetailViewModel;

/**
 * 视频播放页 Fragment
 */
public class VideoDetailFragment extends BaseFragment implements ResultCallback, View.OnClickListener, View.OnLongClickListener {

    public static boolean keepPlaying;

    private LottieAnimationView likeAnimationView;
    private TextView commentCountView;
    private TextView shareCountView;
    private boolean autoHideEnabled;
    private View avatarContainer;
    private VideoDetailViewModel detailViewModel;
    private AfHeadView headView;
    private PlayListViewModel mainViewModel;
    private boolean isReplay;
    private boolean isAutoPlayEnabled;
    private HashtagRecyclerview hashtagList;
    private ScaleAnimation scaleAnimation;
    private View bottomActionView;
    private ImageView playIconView;
    private MyImageView coverImage;
    private TipBar tipBar;
    private PlayViewModel playController;
    private QualityChangeResult qualityInfo;
    private View bottomPaddingView;
    private String sessionKey;
    private View closeView;
    private Handler mainHandler;
    private View rootView;
    private DelayHandler playHandler;
    private AfVideoInfo videoInfo;
    private MyImageView backgroundImage;
    private TextureView textureView;
    private boolean isDuetRequest;
    private VsMediaPlayer mediaPlayer;
    private boolean isErrorShown;
    private TextView likeCountText;
    private VideoInfoListener mediaHolder;
    private final x_2<Integer> countLiveData;
    private final x_2<Boolean> flagData2;
    private final x_2<String> messageLiveData;
    private final x_2<MvDetailInfo> mvDetailLiveData;
    private final x_2<QualityChangeResult> adInfoData;
    private final x_2<AfVideoInfo> nextVideoData;
    public List<HashTagInfo> hashTags;
    private boolean isGuideShown;
    private long[] clickTimes;
    private boolean hasDuet;
    private boolean hasRequestedLikeStatus;
    private boolean isCompactLayout;
    private boolean hasBottomPaddingSet;
    private float downTime;
    private boolean isDestroyed;
    private int pendingAction;
    private boolean isFollowEnabled;
    private boolean isAdShown;
    private PlayQualityMonitor playerListener;
    private int lastPlayerState;
    private boolean isPlayStarted;
    private AtomicLong lastEventTime;
    private AtomicLong bufferStartTime;
    private int position;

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
            // Hidden after a fixed 400 ms, whatever the animation's length. The added listener
            // does nothing.
            likeAnimationView.postDelayed(() -> hideLikeAnimation(), 400L);
        }
    }

    private String resolveAuthorName(AfVideoInfo val) {
        if (val == null) {
            return "";
        }
        // A named ad takes priority over the uploader's name. Null input or a missing user gives
        // an empty string.
        if (val.adStreamInfo != null && !TextUtils.isEmpty(val.adStreamInfo.getName())) {
            return val.adStreamInfo.getName();
        }
        AfUserInfo userInfo = val.mUserinfo;
        String value = userInfo == null ? "" : userInfo.name;

        return value;
    }

    private void scheduleStartPlayback() {
        initAdReportThread();
        mainHandler.post(() -> reportAdValidPlay());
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
        int index = params == null ? 0 : params.size();
        // Fallback title is "none" plus the number of URL entries; three entries with no match
        // give "none3".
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
                // "configNull" is returned only when the current URL matched an entry but the
                // quality list is null. A match with no equal definition type still falls back to
                // "noneN".
                cntStr = "configNull";

            }
        }

        return cntStr;
    }

    /**
     * 动画结束时处理
     */
    private void onPlayAnimationEnd(View pinnedAd2, View forwardAd, Animator p3) {
        if (videoInfo != null) {
            AdStreamInfo adStreamInfo = videoInfo.adStreamInfo;
            // Ads with a name open the ad page and skip both the profile and its visit counter.
            if (adStreamInfo != null && !TextUtils.isEmpty(adStreamInfo.getName())) {
                openAdPage(pinnedAd2);
                return;
            }
        }
        openUserProfile();
        AppPreferences.getInstance().incrementIntoProfile();
    }

    private void requestVideoQuality(String vid) {
        if (autoHideEnabled) {
            // Mode 0 when auto-hide is off; otherwise 1 or 2 depending on isDestroyed.
            getPresenter().showTextAt(vid, isDestroyed ? 1 : 2);
        } else {
            getPresenter().showTextAt(vid, 0);
        }
    }

    private void onPlayClicked() {

        if (isOwnVideo()) {
            return;
        }

        AfVideoInfo videoInfo = this.videoInfo;
        // Reported before the activity and login checks, so the click is counted even when offline
        // or logged out. videoInfo must be non-null here.
        StatisticsManager.reportCounterEvent(100274, videoInfo.onlineStatus, videoInfo.vid,
                videoInfo.recommendId, videoInfo.recommendAlgorithm);
        if (o1() == null || !k2()) {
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

    private VideoDetailViewModel getPresenter() {
        // initViewModels runs on every call before the view model is returned.
        initViewModels();
        return detailViewModel;
    }

    private void refreshVideoInfo2() {
        bindVideoInfo(videoInfo);
        updateFollowIcon(true);
    }

    private void onPlayEvent(ObjectInfo info) {
        // Events for other positions, or without a Boolean value, are ignored.
        if (info != null && position == info.position && info.value instanceof Boolean) {
            onPlayClicked();
        }
    }

    private void onResumeAction() {
        if (tipBar != null) {
            tipBar.setVisibility(View.GONE);
        }

        if (isPresetTypeTwo()) {
            toggleOverlay(false);
        }

        if (isPresetTypeThree()) {
            if (isVisibleAndInit()) {
                // Sets the shared keepPlaying flag before preparing, so other instances see it
                // from now on.
                keepPlaying = true;
                preparePlayer(videoInfo);
            }
        } else if (isErrorShown && videoInfo != null) {
            // The error flag is cleared before the retry, so one resume triggers at most one new
            // quality request.
            isErrorShown = false;
            requestVideoQuality(videoInfo.vid);
        }

        // Connectivity observation stops on every resume, whichever branch ran.
        stopObservingConnectivity();
    }

    private void onLikeCancelled(Object value) {

        if (likeAnimationView != null) {
            likeAnimationView.setProgress(0.0f);
        }

        if (null == videoInfo) {
            return;
        }
        // The flag is set to -1 in both the model and the cache so the two stay in step.
        videoInfo.like_flag = -1;
        CacheManager.getInstance().setLikeFlag(videoInfo.vid, -1);

        if (detailViewModel != null) {
            getPresenter().onVideoAction(videoInfo);
            // Marked as requested only when the view model already exists.
            hasRequestedLikeStatus = true;
        }
    }

    private void onDuetEvent(ObjectInfo info) {
        if (info != null && position == info.position && info.value instanceof Boolean) {
            onDuetClick();
        }
    }

    private void onFollowClick(View view) {
        if (AppPreferences.getInstance().isLoggedIn()) {
            if (videoInfo != null && videoInfo.mUserinfo != null) {
                getPresenter().sendMessage(videoInfo.mUserinfo.userid);
            }
        } else {
            openLink("video_pop_follow");
        }
    }

    private void onDestroyCleanup() {
        if (!isAdShown) {
            isAdShown = false;
            updateLayout();
        }

        refreshSession();
        loadVideoData(null);
        // keepPlaying is static and shared by all instances. While it is set, the player keeps
        // running and the reference stays.
        if (mediaPlayer != null && !keepPlaying) {
            mediaPlayer.stop();

            mediaPlayer = null;
        }
    }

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
        // The duet event is already reported at this point, so it is counted even when the click
        // goes no further.
        if (o1() == null || !k2() || !updatePosition(1)) {
            return;
        }

        // When the duet source has a vid, the presenter is asked about it instead of recording
        // right away.
        if (this.videoInfo.mDuetViedoinfo != null && !TextUtils.isEmpty(this.videoInfo.mDuetViedoinfo.vid)) {
            getPresenter().updateTitle(this.videoInfo.mDuetViedoinfo.vid);
        } else {
            if (this.videoInfo != null) {
                trackDuetStart();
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
                // Padding of 28 when large, 12 otherwise, passed through w_2.a. Only a matching
                // vid marks hasBottomPaddingSet. An empty vid applies the padding to any page
                // without marking it, and another page's vid is ignored. pair.first must be
                // non-null because it is unboxed.
                bottomPaddingView.setPadding(0, 0, 0, w_2.a(large.booleanValue() ? 28.0F : 12.0F));
            }
        } else if (TextUtils.isEmpty(vid)) {
            if (bottomPaddingView != null) {
                bottomPaddingView.setPadding(0, 0, 0, w_2.a(large.booleanValue() ? 28.0F : 12.0F));
            }
        }
    }

    private void updateHashtagFadingEdge() {
        int totalWidth = 0;
        for (int index = 0; index < hashtagList.getChildCount(); index++) {
            // Each tag adds its width plus w_2.a(4). When the total reaches the list width, a
            // fading edge of w_2.a(30) is shown; otherwise it is zero.
            totalWidth += w_2.a(4.0F) + hashtagList.getChildAt(index).getWidth();
        }
        // 标签总宽度超出列表宽度时才显示渐隐边缘
        hashtagList.setFadingEdgeLength(totalWidth >= hashtagList.getWidth() ? w_2.a(30.0F) : 0);
    }

    private void updateLayout() {
        // videoInfo must be non-null. Views are resized only when both width and height are
        // positive.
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
            showAdViews();
            AppPreferences.getInstance().markAdVideoShown();
        } else {
            // Secret videos leave comment, like, follow and avatar as they were; share is always
            // shown.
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
        if (info != null && position == info.position && info.value instanceof Boolean) {
            openComments();
        }
    }

    private void startPlay(AfVideoInfo info) {
        updateVideoInfo(info);
        if (mediaPlayer != null && videoInfo != null && isPageVisible()) {
            boolean fromStart = shouldPlayFromStart();
            boolean autoPlay = false;
            // Mode 0 is used only when starting from the beginning on a first play; a replay or a
            // resumed play uses mode 2.
            int playMode = fromStart && !isReplay ? 0 : 2;
            // A null URL stops here, after updateVideoInfo has already run, so no session, report
            // or listener is set up.
            if (videoInfo.getUrl() == null) {
                return;
            }
            videoInfo.getUrl().length();
            playerListener.onStartPlay(info);
            boolean parentAutoPlay = J1() instanceof PlayVideoListFragment
                    ? ((PlayVideoListFragment) J1()).canAutoPlay() : true;
            // When the list's playback is paused, autoPlay stays false whatever the parent allows.
            // A parent that is not a PlayVideoListFragment counts as allowing autoplay.
            if (!mainViewModel.isPlaybackPaused()) {
                autoPlay = parentAutoPlay;
            }
            lastEventTime.set(SystemClock.elapsedRealtime());
            bufferStartTime.set(0L);
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
                // 以时间戳 + vid 的 md5 作为本次播放的会话标识
                String key = sessionKey = UseOkHttp.getStringMD5(System.currentTimeMillis() + videoInfo.vid);
                mediaPlayer.setPlaySessionId(key);
            }
            AppExecutors.getInstance().backgroundExecutor().submit(() -> {
                reportPlayStart();
            });
            // The listener is created once and reused across plays, so re-registering does not
            // pile up new instances.
            if (mediaHolder == null) {
                mediaHolder = changedInfo -> onVideoInfoChanged(changedInfo);
            }
            mediaPlayer.setVideoInfoListener(mediaHolder);
            mediaPlayer.play(v1(), videoInfo, playMode, autoPlay, createPlayerCallback());
            // Without autoplay the player only prepares, so the page is marked paused to match.
            if (!autoPlay) {
                setPausedState(true);
            }
        }
    }

    private void hideOverlayForPosition(int id) {
        if (position == id && J1() instanceof PlayVideoListFragment) {
            toggleOverlay(false);
        }
    }

    private void startDuetRecord() {
        if (videoInfo == null || o1() == null) {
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
            // Reports action "2" when reached through onDuetClick and "1" otherwise. The flag is
            // reset so a later direct call reports "1".
            String action = isDuetRequest ? "2" : "1";
            reportClickEvent(duetId, "1", "0", action);
            isDuetRequest = false;
            List<HashTagInfo> hashList = new ArrayList<>();
            for (HashTagInfo item : hashTags) {
                // Tags with showType 2 are left out of the list passed to the duet recorder.
                if (item.showType != 2) {
                    hashList.add(item);
                }
            }
            if (autoHideEnabled) {
                // The two branches differ only in the source string, "mainTab" or "play_duet".
                // Both require mUserinfo to be non-null.
                RecordDuetVideoActivity.startDuetVideoWithoutInfo(getLifecycle(), o1(),
                        null, duetId, originDuration, duetMusicId, hashList,
                        duetStatus, "mainTab", true,
                        duetType, ComeFrom.PLAY_PAGE_DUET, videoInfo.mUserinfo.getUserId());
            } else {
                RecordDuetVideoActivity.startDuetVideoWithoutInfo(getLifecycle(), o1(),
                        null, duetId, originDuration, duetMusicId, hashList,
                        duetStatus, "play_duet", true,
                        duetType, ComeFrom.PLAY_PAGE_DUET, videoInfo.mUserinfo.getUserId());
            }
        }

        AppPreferences.getInstance().markIntoDuet();

        // pendingAction is cleared whether or not composing blocked the duet.
        pendingAction = 0;
    }

    private void onQualityEvent(QualityChangeResult info) {
        // Stored before the visibility checks, so the latest result is kept even when this page
        // cannot act on it yet.
        qualityInfo = info;
        if (!t2()) {
            return;
        }
        if (!d2() || !v2()) {
            return;
        }

        if (info != null) {
            Quality result = info.getQuality();
            if (result != null) {
                Context context = v1();

                if (info.getSourceType() == 4097) {
                    playController.switchQuality(result, videoInfo);
                } else if (info.getSourceType() == 4098) {
                    playVideo("switch_quality");
                } else if (info.getSourceType() == 4099) {
                    if (context != null) {
                        String percentPercentString = getString(2131887358, result.getTitle(), result.getSavePercent(), "%");
                        ToastUtils2.getInstance().show(getLifecycle(), o1(), percentPercentString, 1);
                    }

                    VsMediaPlayer config = mediaPlayer;
                    // For source type 4099, a player that is already ready only gets the toast.
                    // Otherwise playback restarts.
                    if (config != null && config.isReady()) {
                        return;
                    }

                    playVideo("switch_quality");
                } else if (info.getSourceType() == 4100) {
                    // The old session is reported only if playback had already started, and this
                    // happens before the restart replaces it.
                    if (isPlayStarted) {
                        AppExecutors.getInstance().backgroundExecutor().submit(() -> {
                            reportPlayWithSession();
                        });
                    }

                    playVideo("switch_quality");
                }
            }
        }
    }

    private void onGuideDismissed(int requestCode) {
        // The double-click preference is recorded only for that guide type.
        if (requestCode == GuideMaskingView.TYPE_DOUBLE_CLICK_VIDEO) {
            AppPreferences.getInstance().markDoubleClickLike();
        }

        if (rootView != null) {
            rootView.clearAnimation();
        }
    }

    private void onRequestResult(int id) {
        int index = position;
        // Only the page at the given position pauses and stops its progress updates.
        if (index == id) {
            pausePlayer();
            stopProgressUpdate();
        }
    }

    private void loadMvDetail() {
        // videoInfo must be non-null here. Offline, a stub holding only the MV id is opened.
        // Online, the presenter is asked only when the MV id is non-empty.
        if (isValidMvDetail(videoInfo.mv_detail)) {
            openMvDetail(videoInfo.mv_detail);
        } else {
            if (NetworkUtils2.isNetworkAvailable(v1())) {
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

    private void resetLongPress() {
        // A positive downTime means a press is in progress. It is cleared first so repeated calls
        // trigger onLongClick only once.
        if (downTime > 0.0F) {
            downTime = 0.0F;
            onLongClick(textureView);
        }
    }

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
            // Fires message 100005 once 30% of the duration has passed; a duration of 20000 gives
            // a 6000 ms delay. A duration of zero or less schedules nothing.
            playHandler.sendEmptyMessageDelayed(100005, (long) (videoLength * 0.3));
        }
    }

    private void onMvShareClick(Boolean info) {
        if (info != null && videoInfo != null && o1() != null) {
            pendingAction = 0;
            if (VideoComposer.getInstance().isComposing()) {
                showToastRes(2131886133);
                return;
            }
            String gistMvId = videoInfo.getMvId();
            String comeFrom = info ? "play_mv_share_ui" : "play_mv_left_icon";
            MvDetailInfo input = videoInfo.mv_detail;
            if (input != null) {
                // Cut-type MVs report type "5", others "2". With no mv_detail nothing is reported,
                // but the list still opens.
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

    private void restoreViewModels(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // -1 when the state holds no saved status.
            lastPlayerState = savedInstanceState.getInt("KEY_VIDEO_STATUS", -1);
            Fragment fragment = J1();
            if (fragment != null) {
                // The view models are scoped to the parent fragment, so pages under the same
                // parent share them. This only happens when there is saved state and a parent.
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
            if (info.value instanceof Boolean) {
                onMvShareClick((Boolean) info.value);
            }
        }
    }
}
