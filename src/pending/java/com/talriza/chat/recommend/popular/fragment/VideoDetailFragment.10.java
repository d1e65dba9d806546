package com.talriza.chat.recommend.popular.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.lifecycle.Observer;
import com.tn.lib.view.TipBar;
import com.talriza.chat.R;
import com.talriza.chat.ad.room.AdStreamInfo;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.recommend.popular.play.PlayViewModel;
import com.talriza.chat.recommend.quality.eventbusmodel.EventVideoBufferCount;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.GuideMaskingView;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.VideoUrlUtils;
import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;

import app.base.page.PageViewConfig;
import app.util2.ResultCallback;

import app.data.model.ShareInfoEvent;
import app.data.model.MuteFlag;
import app.data.model.PauseFlag;
import app.data.model.EmptyCatalog;
import app.data.model.HashtagTouchState;

import app.video.detail.VideoActionViewModel;
import app.video.detail.PlayListViewModel;
import app.video.detail.ActivityResultViewModel;

import app.feed4.ExposureItem;
import app.feed4.VideoSlot;
import app.feed4.TagItem;

import action.ActionEvent;
import app.comment.VideoPagerAdapter;
import testing.MonkeyDetector;
import app.expose.quality.QualityChangeResult;
import quality2.VideoQualityManager;

/*
 * Fragment that shows a video in the popular feed. It holds the click and touch
 * handlers, the live-data observers, the guide and animation helpers, and two small
 * handler classes that drive playback checks and delayed guide display.
 */
public class VideoDetailFragment extends BaseFragment implements ResultCallback, View.OnClickListener, View.OnLongClickListener {


    /**
     * Static, so all instances of this fragment share one value.
     */
    public static boolean keepPlaying;
    private PlayViewModel playController;

    private ActivityResultViewModel commentListener;

    private VideoPagerAdapter commentHelper;

    private VideoActionViewModel dataCallback;
    private PlayListViewModel mainViewModel;

    private static final String EMPTY_URL = Uri.EMPTY.toString();

    private AfVideoInfo videoInfo;
    private View rootView;
    private MyImageView duetImage;

    private ImageView playIconView;
    private TipBar tipBar;

    private View bottomBarView2;

    private GuideMaskingView guideMaskView;

    private MyImageView backgroundImage;
    private TextureView textureView;

    private FrameLayout webContainer;

    private final String logTag;
    private int lastEnterState;
    private long guideDelay;
    private boolean isFollowEnabled;

    private VsMediaPlayer mediaPlayer;
    private boolean isAlternateIcon;
    private int accumulatedWatchMs;
    private DelayHandler playHandler;

    private TextView shareCountView;

    private TextView likeCountText;

    private TextView commentCountText;

    private boolean autoHideEnabled;
    private boolean hasRequestedLikeStatus;
    private int pendingAction;
    private int pageState;
    private boolean isEventPosted;

    private final Observer<Integer> countLiveData;
    private final Observer<Integer> bufferStateData;
    private final Observer<Integer> progressStateData;
    private final Observer<Integer> followCountData;
    private final Observer<Integer> favoriteCountData;
    private final Observer<Integer> loadStateData;
    private final Observer<ExposureItem> adStatusData;
    private final Observer<ActionEvent> userInfoData;
    private final Observer<ActionEvent> duetData;
    private final Observer<ActionEvent> playStateData;
    private final Observer<ActionEvent> networkStateData;
    private final Observer<ActionEvent> adData;
    private final Observer<ActionEvent> followStateData;
    private final Observer<ActionEvent> relatedData;
    private final Observer<ActionEvent> downloadStateData;
    private final Observer<ActionEvent> focusData;
    private final Observer<ActionEvent> errorData;
    private final Observer<ActionEvent> loadingData;
    private final Observer<ActionEvent> ctaData;
    private final Observer<VideoSlot> tagData;
    private final Observer<Object> eventData;
    private final Observer<Boolean> boolData;
    private final Observer<Pair<Boolean, String>> errorData2;
    private final Observer<Boolean> extraFlagData;

    /**
     * These codes are handled by DelayHandler; PlaybackCheckHandler uses its own codes, 10 and 11.
     */
    private static final int MSG_WHAT_GUIDE_DELAY = 100001;
    private static final int MSG_WHAT_ENTER_STATE = 100002;
    private static final int MSG_WHAT_SENCE_STATE = 100003;
    private static final int MSG_WHAT_CHANGE_STATE = 100004;
    private static final int MSG_WHAT_UPDATE_FOLLOW = 100005;
    private static final int MSG_WHAT_CHANGE_LIKE_ICON = 100010;
    /**
     * videoInfo must be non-null. The like flag is always set and cached. Only counts 12 and 10
     * update the stored counts, and only count 10 changes the visible like number.
     */
    public void onLikeChanged(TagItem ev) {
        if(ev == null) return;
        String duetFrom = ev.name;
        // Checked before setLike(), so the animation runs only when the video was already liked.
        if (videoInfo.isLiked()) {
            startLoadingAnimation();
        }
        videoInfo.setLike();
        CacheManager.getInstance().setLikeFlag(videoInfo.vid,1);

        isFollowEnabled = true;
        if(ev.count == 12) {
            CacheManager.getInstance().updateVideoCounts(videoInfo.vid,videoInfo.viewcount,videoInfo.likecount,videoInfo.sharecount,videoInfo.comment_count);
            MeChangeInfo eventVideoPassed = MeChangeInfo.evaluateVideoPassed();
            EventBus.c().f(eventVideoPassed);
        } else if(ev.count == 10) {
            // A negative count is floored at zero before the increment: -3 becomes 0, then 1.
            if (videoInfo.likecount < 0) {
                videoInfo.likecount = 0;
            }
            videoInfo.likecount = videoInfo.likecount + 1;
            CacheManager.getInstance().updateVideoCounts(videoInfo.vid,videoInfo.viewcount,videoInfo.likecount,videoInfo.sharecount,videoInfo.comment_count);
            // The number is blanked while isPlaybackMuted() is true; the stored count still
            // changes.
            likeCountText.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(videoInfo.likecount));
        }
    }
    protected void toggleOverlay(boolean show) {
        if(show) {
            // The ViewStub is inflated only on the first show; later calls reuse duetImage. Hiding
            // before the first show does nothing.
            if(duetImage == null && rootView != null) {
                ((ViewStub) rootView.findViewById(R.id.vs_image))
                    .inflate();
                duetImage = rootView
                    .findViewById(R.id.activity_image);
                duetImage.setOnClickListener(this);
            }
            if (duetImage != null) {
                duetImage.setVisibility(View.VISIBLE);
                // Keeps the image drawn above the texture and cover.
                duetImage.bringToFront();
            }
        } else {
            if (duetImage != null) {
                // INVISIBLE keeps the image's layout space, unlike GONE.
                duetImage.setVisibility(View.INVISIBLE);
            }
        }

    }

    private void onGuideDismissed(View v) {
        handleVideoUrl(false);
    }

    public void reportClickEvent(String itemId, String itemType, String extra1, String extra2) {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100296);
        event.video_id = videoInfo == null ? null : videoInfo.vid;
        event.rec_id = videoInfo == null ? null : videoInfo.recommendId;
        event.alg = videoInfo == null ? null : videoInfo.recommendAlgorithm;
        // Empty or null arguments leave the field as createEventForType set it; null videoInfo
        // sends null ids.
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
     * Returns early for the same instance, so observers are not registered twice. A null viewModel
     * is stored, and the getter calls below then throw NullPointerException.
     */
    public void setViewModel(PlayListViewModel viewModel) {
        if (mainViewModel == viewModel) {
            return;
        }
        mainViewModel = viewModel;
        if (mainViewModel != null) {
            // The new model's live data is cleared before this fragment's observers are attached.
            mainViewModel.clearLiveData();
        }
        mainViewModel.getCountState().h(this, this.countLiveData);
        mainViewModel.getBufferState().h(this, this.bufferStateData);
        mainViewModel.getProgressState().h(this, this.progressStateData);
        mainViewModel.getFollowCountState().h(this, this.followCountData);
        mainViewModel.getFavoriteCountState().h(this, this.favoriteCountData);
        mainViewModel.getLoadState().h(this, this.loadStateData);
        mainViewModel.getLiveEditState().h(this, this.adStatusData);
        mainViewModel.getUserInfoAction().h(this, this.userInfoData);
        mainViewModel.getDuetAction().h(this, this.duetData);
        mainViewModel.getPlayStateAction().h(this, this.playStateData);
        mainViewModel.getNetworkStateAction().h(this, this.networkStateData);
        mainViewModel.getAdAction().h(this, this.adData);
        mainViewModel.getFollowStateAction().h(this, this.followStateData);
        mainViewModel.getRelatedAction().h(this, this.relatedData);
        mainViewModel.getDownloadStateAction().h(this, this.downloadStateData);
        mainViewModel.getFocusAction().h(this, this.focusData);
        mainViewModel.getErrorAction().h(this, this.errorData);
        mainViewModel.getLoadingAction().h(this, this.loadingData);
        mainViewModel.getCtaFlag().h(this, this.ctaData);
        mainViewModel.getLiveChatState().h(this, this.tagData);
        mainViewModel.getEventObject().h(this, this.eventData);
        mainViewModel.getBoolState().h(this, this.boolData);
        mainViewModel.getResultPair().h(this, this.errorData2);
    }

    private PageViewConfig getPageViewConfig() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code is consumed here and never reaches super.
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

    public void onEventMainThread(ShareInfoEvent event) {
        // A count of 0 is treated as one share, so 0 adds 1 and 4 adds 4.
        videoInfo.sharecount += event.count == 0 ? 1 : event.count;
        CacheManager.getInstance().updateVideoCounts(videoInfo.vid,videoInfo.viewcount,videoInfo.likecount,videoInfo.sharecount,videoInfo.comment_count);
        // videoInfo is used above this check, so it must already be non-null. For secret videos
        // the count is still updated and cached; only the text is left unchanged.
        if(videoInfo != null && videoInfo.isSecretVideo()) {
            return;
        }
        shareCountView.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(videoInfo.sharecount));
    }

    public void onEventMainThread(MuteFlag ev) {
        // Only muted events act; the follow flag is reset to -1 so that refreshVideoInfo() shows
        // it as unknown.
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

    public void onEventMainThread(PauseFlag ev) {
        if (ev == null) {
            return;
        }

        if(videoInfo.mUserinfo != null){
            videoInfo.mUserinfo.follow_flag = -1;
        }
        updateAvatarFollow();
    }

    public void onEventMainThread(MeChangeInfo ev) {
        if (ev == null) {
            return;
        }
        // Events for any user other than this video's author are ignored, so videoInfo.mUserinfo
        // must be non-null.
        if(!ev.hasReqType() || TextUtils.isEmpty(ev.getUserId()) || !ev.getUserId().equals(videoInfo.mUserinfo.userid)) {
            return;
        }
        LogUtils.debugWithTag(logTag,"onEventMainThread" + " follow status:" + ev.isUnfollowRequest() + " user_id:" + videoInfo.mUserinfo.userid);
        // When isUnfollowRequest() returns true, the user is marked as followed and flag 1 is
        // cached; otherwise the user is unfollowed and flag 0 is cached.
        if(ev.isUnfollowRequest()){
            videoInfo.mUserinfo.setFollowed();
            CacheManager.getInstance().setFollowFlag(videoInfo.vid,1);
            // Clearing isEventPosted makes onFollowSucceeded run at most once per time the flag is
            // set.
            if(isEventPosted && canReportPv()) {
                isEventPosted = false;
                onFollowSucceeded();
            }

        }else{
            videoInfo.mUserinfo.cancelFollow();
            CacheManager.getInstance().setFollowFlag(videoInfo.vid,0);
            // Relation tags 1 and 2 are reset to 0 when following stops; other tags are kept.
            if((videoInfo.relationTag == 1 || videoInfo.relationTag == 2) && !ev.isUnfollowRequest()) {
                videoInfo.relationTag = 0;
            }
        }
        refreshFollowState(videoInfo);
    }

    public void onEventMainThread(EmptyCatalog ev) {
        // Own videos and monkey-test runs get neither the animation nor the timer.
        if (isOwnVideo() ||
            MonkeyDetector.isUserMonkey()){
            return;
        }

        // Page state 2 plays the pulse animation; every other state only restarts the hide timer.
        if(pageState == 2){
            startPulseAnimation();
        }else{
            restartHideTimer();
        }
    }

    private boolean isPlaybackMuted() {
        // Counts are hidden only when the preference is disabled and autoHideEnabled is set.
        return AppPreferences.getInstance6().isDisabled() && autoHideEnabled;
    }

    private void onPlayStart() {
        startPlayback(true);
    }

    private void startPlayback(boolean animate) {
        showLikeIcon();
    }

    public void onEventMainThread(EventVideoBufferCount e) {
        if (e == null) {
            return;
        }
        VideoQualityManager videoQualityManager = VideoQualityManager.getInstance();
        if (!videoQualityManager.isAutoSwitch()) {
            return;
        }
        // Every preference gate must pass before buffering events are counted.
        if (!AppPreferences.getInstance6().isPlayerGuideV26Shown()) {
            return;
        }
        if (!AppPreferences.getInstance6().isDoubleClickLike()) {
            return;
        }
        if(AppPreferences.getInstance6().isQualityGuideShown()){
            return;
        }

        QualityChangeResult qualityInfo = (QualityChangeResult) playController.getPlayerStateLiveData().f();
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

    private boolean isPresetTypeThree() {
        return videoInfo != null && 3 == videoInfo.presetType;
    }

    private boolean isPresetTypeTwo() {
        return videoInfo != null && 2 == videoInfo.presetType;
    }

    private void onShareAction(String s1) {
        reportShareAction(s1);
    }

    private void onVideoInfoLoaded(AfVideoInfo info) {
        scheduleTimeBar();
    }

    private void onWebContainerClick(View view) {
        setWebContainerVisible(webContainer, true);
    }

    private boolean onTextureTouch(View view, MotionEvent event) {
        return onVideoTouch(view, event);
    }

    /**
     * Returns null when there is no video or no ad stream info.
     */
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
        return onVideoTouch(view, event);
    }

    /**
     * value must be a Boolean or the cast throws; i1 and i2 are ignored.
     */
    private static void postHashtagTouchState(int i1, int i2, Object value) {
        EventBus.c().f(new HashtagTouchState((Boolean) value));
    }

    private void onFollowAnimationEnd(View view, Animator animator) {
        refreshFollowState(videoInfo);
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
     * The padding is added on top of the current value, so each call makes it larger.
     */
    private void addBottomPadding(View view) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom() + getResources().getDimensionPixelSize(2131165572));
    }

    private void onLoadingTimeout() {
        hideLoadingView();
    }

    private void updateShareIcon() {
        // isAlternateIcon picks between two drawables; MSG_WHAT_CHANGE_LIKE_ICON flips it.
        shareCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, isAlternateIcon ? 2131231714 : 2131231710, 0, 0);
    }

    private boolean isVideoUrlValid() {
        return VideoUrlUtils.isValid(videoInfo);
    }

    private boolean isVideoUrlCached() {
        return VideoUrlUtils.isCached(videoInfo);
    }

    /**
     * Always returns true, so callers can use it as a handled result.
     */
    private boolean setPendingAction(int action) {
        pendingAction = action;
        return true;
    }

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
    public void x2(Bundle savedInstanceState) {
        super.x2(savedInstanceState);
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
     * Requires videoInfo.mUserinfo to be non-null.
     */
    public void setFollowerFlag(boolean isFollower) {
        videoInfo.mUserinfo.isFollower = isFollower;
    }

    @SuppressLint("HandlerLeak")
    private static class DelayHandler extends Handler {
        private WeakReference<VideoDetailFragment> fragmentRef;

        DelayHandler(VideoDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private static void showSlideUpGuide(VideoDetailFragment fragment) {
            // Every condition is checked again when the delayed task runs, so the guide is not
            // shown if it was already shown, the page no longer reports, or the player has stopped
            // or paused.
            if(!AppPreferences.getInstance6().isPlayerGuideV26Shown() && fragment.canReportPv()){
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
                    // Each case reads the weak reference again; if the fragment has been
                    // collected, the message does nothing.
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
                    // The cover, bottom bar and texture background are cleared before the d2()
                    // check, so this happens even when the guide and scene check are skipped.
                    fragment.backgroundImage.setVisibility(View.GONE);
                    fragment.backgroundImage.setBackground(null);
                    fragment.bottomBarView2.setVisibility(View.GONE);
                    fragment.textureView.setBackgroundDrawable(null);
                    fragment.clearCover();

                    // msg.obj must be a Boolean for this message; a null obj throws
                    // NullPointerException when unboxed.
                    if((Boolean) msg.obj) {
                        fragment.toggleOverlay(false);
                    }
                    if (!fragment.d2()) {
                        return;
                    }

                    // The slide-up guide is shown at least one second later, about five seconds into playback.
                    if (!AppPreferences.getInstance6().isPlayerGuideV26Shown() && fragment.mediaPlayer != null && fragment.mediaPlayer.isPlaying()) {
                        // Example: after 3200 ms of watching the delay is 1800 ms; after 4500 ms
                        // it would be 500 ms, so it is raised to 1000 ms.
                        fragment.guideDelay = 5000 - fragment.accumulatedWatchMs;
                        if (fragment.guideDelay < 1000) {
                            fragment.guideDelay = 1000;
                        }
                        final VideoDetailFragment guideDelay_ = fragment;
                        fragment.playHandler.postDelayed(() -> {
                            DelayHandler.showSlideUpGuide(guideDelay_);
                        }, fragment.guideDelay);
                    }

                    // Reached only when d2() returns true.
                    fragment.checkSceneState();
                }break;

                case MSG_WHAT_SENCE_STATE:
                    fragment = fragmentRef == null ? null : fragmentRef.get();
                    final VideoDetailFragment fragment_ = fragment;
                    if(fragment_ != null) {
                        fragment_.checkSceneState();
                    }
                    break;
                case MSG_WHAT_CHANGE_STATE:
                    fragment = fragmentRef == null ? null : fragmentRef.get();
                    if(fragment != null) {
                        fragment.updateWatchTime(true);
                    }
                    break;
                case MSG_WHAT_UPDATE_FOLLOW:
                    fragment = fragmentRef == null ? null : fragmentRef.get();
                    if(fragment != null) {
                        fragment.syncFollowState(false);
                    }
                    break;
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

    private static class PlaybackCheckHandler extends Handler{
        private WeakReference<VideoDetailFragment> fragmentRef;

        void setFragmentRef(WeakReference<VideoDetailFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoDetailFragment fragment;
            switch (msg.what){
                // Toggles playback. A ready player that is playing is paused and the overlay
                // shown; a ready player that is paused is resumed and the overlay hidden. A player
                // that is not ready is left alone.
                case 10: {
                    fragment = fragmentRef == null ? null : fragmentRef.get();
                    if(fragment != null) {
                        if ((fragment.mediaPlayer != null) && fragment.t2()) {
                            if (fragment.mediaPlayer.isReady()) {
                                if (fragment.mediaPlayer.isPlaying()) {
                                    fragment.mediaPlayer.pauseView(fragment.textureView);
                                    fragment.toggleOverlay(true);
                                } else {
                                    // When checkMobileDataPrompt() returns true, nothing is
                                    // resumed or loaded and the overlay keeps its state.
                                    if (!fragment.checkMobileDataPrompt()) {
                                        if (fragment.t2()) {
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
                    // fragmentRef is not checked for null here, so setFragmentRef must be called
                    // before message 11 is sent.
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
