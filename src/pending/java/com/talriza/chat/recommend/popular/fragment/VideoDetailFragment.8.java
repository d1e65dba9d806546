package com.talriza.chat.recommend.popular.fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.x_2;

import com.airbnb.lottie.LottieAnimationView;
import com.tn.lib.view.TipBar;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity;
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.media.VideoInfoListener;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.recommend.popular.play.PlayViewModel;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.LikeMaskingView;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.CommonUtils;
import de.greenrobot.event.EventBus;

import logging.Logger2;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ResultCallback;

import app.data.model.FeedRequest;

import app.video.detail.VideoActionViewModel;
import app.video.detail.PlayListViewModel;
import app.video.detail.VideoDetailViewModel;

import app.feed4.TagItem;

import app.main.home.HomeTabFragment;

import follow2.FollowDialog;
import helper.DetailHelper;
import tracker.VideoStayTracker;
import status.VideoStatus;
import common.objectinfo.ObjectInfo;
import permission.PermissionUtils2;

/**
 * Shows one video of a paged list. The position argument identifies the page, and events carrying
 * another position are ignored.
 */
public class VideoDetailFragment extends BaseFragment implements ResultCallback, View.OnClickListener, View.OnLongClickListener {
    private static PlaybackCheckHandler delayHandler;
    public static boolean keepPlaying;
    private TextView shareCountView;
    private boolean autoHideEnabled;
    private boolean hasSharedPlayer;
    private View topView;
    private DetailHelper detailHelper;
    private VideoDetailViewModel presenter;
    private ViewGroup guideView;
    private AfHeadView headView;
    private PlayListViewModel mainViewModel;
    private VideoActionViewModel dataCallback;
    private boolean hasLazyLoaded;
    private boolean showFollowDialog;
    private int screenHeight;
    private View.OnLayoutChangeListener layoutChangeListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ViewStub extraStub;
    private int viewState;
    private TextView titleView;
    private TextView descView;
    private View bottomLayout;
    private VideoStayTracker mediaHolder;
    private ImageView playIcon;
    private MyImageView coverImageView;
    private TipBar tipBar;
    private LikeMaskingView likeMaskView;
    private PlayViewModel playViewModel;
    private int lastPlayState;
    private ConstraintLayout contentLayout;
    private RelativeLayout actionLayout;
    private MyImageView backgroundImage;
    private ViewStub adStub;
    private View closeView;
    private LottieAnimationView followAnimView;
    private TextView locationView;
    private MyImageView duetImage;
    private Handler mainHandler;
    private View rootView;
    private DelayHandler playHandler;
    private AfVideoInfo videoInfo;
    private MyImageView thumbImage;
    private TextureView textureView;
    private VsMediaPlayer playingView;
    private VideoInfoListener videoListener;
    private final x_2<Integer> countLiveData;
    private final x_2<Integer> stateLiveData;
    private final x_2<Integer> progressLiveData;
    private final x_2<TagItem> actionLiveData;
    private final x_2<MvDetailInfo> mvDetailLiveData;
    private final x_2<VideoStatus> videoEventLiveData;
    private final String logTag;
    private boolean needRefreshEvent;
    private boolean isFollowPending;
    private boolean hasRequestedLikeStatus;
    private float touchDownY;
    private boolean isDestroyed;
    private int pendingAction;
    private boolean isAutoPlay;
    private boolean isCreateDone;
    private boolean isHandlingTouch;
    private FollowDialog dialogFragment;
    private boolean isLikeInProgress;
    private int position;
    private int heightOffset;
    private boolean isEventPosted;
    private final Runnable delayedTask;

    // Scales the video to the screen width, or to the screen height on tall screens with portrait videos.
    private ViewGroup.LayoutParams createVideoLayoutParams(int videoWidth, int videoHeight) {
        // Returns null when detached, so callers must handle a null result before applying it.
        if (getActivity() == null) {
            return null;
        }
        // heightOffset is reset on every call, so no offset from an earlier size carries over.
        heightOffset = 0;
        // The screen height is read once and then cached for later calls.
        if (screenHeight == 0) {
            screenHeight = AndroidUtils.getScreenHeight(getActivity());
        }
        int layoutWidth;
        int layoutHeight;
        if (AndroidUtils.isTallScreen(getActivity()) && AndroidUtils.isPortraitVideo(videoWidth, videoHeight)) {
            float width = videoWidth;
            float scale = width / AndroidUtils.getScreenWidth(getActivity());
            float height = videoHeight;
            float heightScale = height / screenHeight;
            AfVideoInfo info = videoInfo;
            // The height ratio is used unless duetCameraType is 3 and the width ratio is larger.
            // For example, a 1080x1920 video on a 1080x2340 screen has a width ratio of 1.0 and a
            // height ratio of about 0.82. The default gives roughly 1317x2340, wider than the
            // screen. Duet type 3 keeps 1080x1920.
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
            // Otherwise the video always fits the screen width and the height follows the aspect
            // ratio. For example, 1920x1080 on a 1080-wide screen gives a scale of about 1.78 and
            // a height of 608.
            layoutHeight = (int) Math.ceil(height / scale);
            layoutWidth = (int) Math.ceil(width / scale);
        }
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(layoutWidth, layoutHeight);
        params.g = 0;
        params.d = 0;
        params.k = 0;
        params.h = 0;
        return params;
    }

    public void updateShareCount(ObjectInfo objectInfo) {
        if (objectInfo == null) return;
        // Only the page whose position matches the event applies the change.
        if (position != objectInfo.position) return;
        // A zero count is treated as one share. A count of 3 adds 3.
        int updateCount = objectInfo.count == 0 ? 1 : objectInfo.count;
        videoInfo.sharecount += updateCount;
        // The cache is updated before the secret-video check, so the new count is stored even when
        // it is not displayed.
        CacheManager.getInstance().updateVideoCounts(videoInfo.vid, videoInfo.viewcount, videoInfo.likecount, videoInfo.sharecount, videoInfo.comment_count);

        if (videoInfo != null && videoInfo.isSecretVideo()) {
            return;
        }
        // While playback is muted the count text is left empty.
        shareCountView.setText(isPlaybackMuted() ? "" : CommonUtils.formatCount(videoInfo.sharecount));
    }

    @Override
    public void onCreate(Bundle bundle) {
        EventBus.getDefault().j(this);
        super.onCreate(bundle);
        restoreState(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("position");
            showFollowDialog = arguments.getBoolean("show_follow_dialog");
            setVideoInfo((AfVideoInfo) arguments.getSerializable("resourecebvideo"));
            autoHideEnabled = arguments.getBoolean("ishome", false);
            // This is true only when a video was passed in and isMetaData() holds. It gates the
            // 110006 branch of onVideoError.
            isDestroyed = videoInfo != null && videoInfo.isMetaData();
        }
        // The tracker is built after setVideoInfo so it sees the argument video. That video is
        // null when there are no arguments.
        mediaHolder = new VideoStayTracker(videoInfo);
        mediaHolder.init();
        if (getActivity() instanceof PlayVideoListActivity) {
            playingView = ((PlayVideoListActivity) getActivity()).getMediaPlayer();
            // This decides in onDestroy whether the player is released or only unbound.
            hasSharedPlayer = playingView != null;
        }
        initObservers();
    }

    @Override
    protected void onVisibleStateChanged() {
        super.onVisibleStateChanged();
        if (!canReportPv()) {
            // keepPlaying is static, so one page can keep stats running for hidden pages.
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
        // hasLazyLoaded makes onLazyLoad run at most once per instance.
        if (d2() && t2() && !m2() && !hasLazyLoaded) {
            hasLazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        rootView = inflater.inflate(2131559169, group, false);
        playHandler = new DelayHandler(this);
        initView(rootView);
        initData(bundle);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued messages are dropped so none run against a destroyed fragment.
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
        // delayHandler is static and shared by all instances, so this also drops messages posted
        // by other pages.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (delayedTask != null) {
            if (rootView != null) {
                rootView.removeCallbacks(delayedTask);
                if (presenter != null) {
                    presenter.cancelRequest();
                }
            }
        }
        removeObservers();
        if (playingView != null) {
            // An owned player is released. A shared player is only unbound, and only while it is
            // still bound to this page's texture view, so another page's playback is left alone.
            if (!hasSharedPlayer) {
                playingView.release(getContext());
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
        clearPendingTasks();
        if (globalLayoutListener != null && textureView != null) {
            textureView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        if (layoutChangeListener != null && contentLayout != null) {
            contentLayout.removeOnLayoutChangeListener(layoutChangeListener);
        }
        // The listener is detached last. After this, playingView is null for the rest of the
        // lifecycle.
        if (playingView != null) {
            playingView.setVideoListener(null);
            videoListener = null;
            playingView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().o(this);
        releaseListeners();
        // The default feed request is posted at most once, then the flag is cleared.
        if (needRefreshEvent) {
            EventBus.getDefault().f(FeedRequest.createDefault());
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
            fragment.o4();
            dialogFragment = null;
        }
        clearDetailState();
    }

    public void onVideoDeleteEvent(ObjectInfo objectInfo) {
        if (objectInfo == null) return;
        if (position != objectInfo.position) return;
        shareCountView.setEnabled(true);
        showToastRes(R.string.delete_finished);
        AfVideoInfo objectInfo1 = CacheManager.getInstance().getVideo(objectInfo.videoId);
        // If the video is not cached, a stub holding only the id is passed on, so the events below
        // still carry it.
        if (objectInfo1 == null) {
            objectInfo1 = new AfVideoInfo();
            objectInfo1.vid = objectInfo.videoId;
        }
        CacheManager.getInstance().removeVideo(objectInfo.videoId);
        // keepPlaying is static, so clearing it affects every page.
        keepPlaying = false;
        preparePlayer(objectInfo1);
        FeedRequest feedRequest = new FeedRequest("", 5, objectInfo1);
        EventBus.getDefault().f(feedRequest);
        VsAutoCleanManager.companion.getInstance().getCleanHelper().onVideoDeleted(objectInfo1);

        MeChangeInfo info = MeChangeInfo.createSilentUpload();
        EventBus.getDefault().f(info);

        if (videoInfo.isLiked()) {
            MeChangeInfo info1 = MeChangeInfo.evaluateVideoFailed();
            EventBus.getDefault().f(info1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This clears the flag onResume sets when creation was not yet done.
        isHandlingTouch = false;
        if (playingView != null) {
            playingView.pauseView(textureView);
            playingView.pauseStats();
        }
        stopScaleAnimation();
        hideLikeIcon();
        updatePlayState(3);
        if (autoHideEnabled) {
            VshowApplication.osInfo.clearRecommendInfo();
        }
    }

    public void showSwipeGuide() {
        // The stub is inflated only once. Later calls reuse the views found here.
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

        // If the inflated layout has no close button, the guide is not shown.
        if (closeView == null) return;

        isLikeInProgress = true;
        closeView.setOnTouchListener((v, event) -> onTouchGuide(v, event));
        // The guide hides itself after 6.5 seconds.
        closeView.postDelayed(() -> onDelayedHide(), 6500L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1001 is handled. Other results are ignored.
        if (requestCode == 1001) {
            if (PermissionUtils2.verifyPermissions(grantResults)) {
                // Continue the action that asked for the permission.
                switch (pendingAction) {
                    case 1:
                        // With a duet source id the title is updated. Otherwise duet state is
                        // cleared and recording starts. Values of pendingAction not listed do
                        // nothing.
                        if (videoInfo.mDuetViedoinfo != null && !TextUtils.isEmpty(videoInfo.mDuetViedoinfo.vid)) {
                            getPresenter().updateTitle(videoInfo.mDuetViedoinfo.vid);
                        } else {
                            if (videoInfo != null) {
                                clearDuetState();
                            }
                            startDuetRecord();
                        }
                        break;

                    case 2:
                    case 3:
                        loadMvDetail();
                        break;
                    case 4:
                        openEditor(true);
                        break;
                    case 5:
                        openEditor(false);
                        break;
                }
            } else {
                showToastRes(R.string.funny_record_camera_permission_hint_8_r2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshVideoInfo();
        if (canReportPv()) {
            if (isAutoPlay) {
                // Before creation is done only the flag is set, and handleVideoVisible is not
                // called here.
                if (isCreateDone) {
                    handleVideoVisible("Create");
                } else {
                    isHandlingTouch = true;
                }
            } else {
                if (playingView != null) {
                    boolean isSameView = playingView.isViewChanged(textureView);
                    boolean isDuetHidden = duetImage == null || duetImage.getVisibility() != View.VISIBLE;
                    "itel S11 Plus".equals(VshowApplication.osInfo.getModelNumber());
                    // playVideo("recovery") runs whenever isViewChanged returned true for this
                    // texture view.
                    if (isSameView) {
                        playVideo("recovery");
                    }
                    // Playback resumes only while the duet image is hidden, and not inside a
                    // PlayVideoListFragment with the new play feature. Otherwise a view that
                    // isViewChanged reports is paused.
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
        // Both preset checks need the network. Type three also sets the static keepPlaying before
        // preparing.
        if (isPresetTypeTwo() && NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance5())) {
            toggleOverlay(false);
        }

        if (isPresetTypeThree() && NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance5())) {
            keepPlaying = true;
            preparePlayer(videoInfo);
        }

    }

    public void onVideoError(int errorCode, String message, int requestType) {
        if (errorCode == 110006) {
            if (isDestroyed && t2()) {
                showToast2(message);
                notifyListVideo(videoInfo);
                MeChangeInfo info = MeChangeInfo.createSilentUpload();
                EventBus.getDefault().f(info);
            }
        } else if (errorCode == 110000) {
            VshowApplication.getInstance5().clearLoginInfo();
            showToastRes(com.talriza.chat.net.R.string.base_token_expired);
        } else if (errorCode == -99) {
            // For -99, the network check is skipped when the request type is 11.
            if (requestType != 11) {
                checkNetworkOnLoad();
            }
        } else if (errorCode == 110010 || errorCode == 210099) {
            // Only presetType below 1 shows the delete dialog. Preset type three prepares the
            // player again, and other preset types do nothing.
            if (videoInfo.presetType < 1) {
                showDeleteDialog(videoInfo);
            } else {
                if (isPresetTypeThree()) {
                    preparePlayer(videoInfo);
                }
            }
        } else if (errorCode == 220003) {
            TagItem information = new TagItem();
            information.code = 10;
            onLikeResult(information);
            showToastRes(R.string.cannot_like_self);

        } else if (errorCode == 220004) {
            TagItem information = new TagItem();
            information.code = 10;
            onLikeChanged(information);
            showToastRes(R.string.cannot_unlike_self);

        } else {
            showToast2(message);
        }
        // This check is outside the else-if chain, so 220001 and 220002 also hit the toast in the
        // final else first.
        if (errorCode == 220001 || errorCode == 220002) {
            refreshVideoInfo2();
            isEventPosted = false;
        }
        // Every error is forwarded, and the follow and like flags are reset at the end whatever
        // the code.
        if (dataCallback != null) {
            dataCallback.postLoopRetry(requestType, errorCode, message, position);
        }
        updateFollowIcon(true);
        hasRequestedLikeStatus = false;
        isFollowPending = false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        LogUtils.reportBundle(bundle);
        if (getParentFragment() instanceof PlayVideoListFragment) {
            Fragment parentFragment = getParentFragment();
            // Ancestors are walked from the grandparent up, at most 9 levels. The tab position is
            // saved only if a HomeTabFragment is found. Otherwise nothing is saved.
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
        // Tracking starts here and stops in onStop.
        mediaHolder.startTracking();

    }

    public void openMvDetail(MvDetailInfo mvDetailInfo) {
        if (mvDetailInfo == null) return;
        // The activity title is replaced by the name of the first hashtag whose id matches the
        // bound id.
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
        if (videoInfo.mv_detail.isMvCutType()) {
            reportClickEvent(String.valueOf(mvDetailInfo.getMv_id()), "5", "0", "1");
            MvCutPreviewActivity.start(getContext(), mvDetailInfo,
                    autoHideEnabled ? "from_popular" : "VideoDetailFragment", null, ComeFrom.MAIN_POPULAR_MS);
        } else {
            reportClickEvent(String.valueOf(mvDetailInfo.getMv_id()), "2", "0", "1");
            VideoPlayActivity.start(getLifecycle(), getContext(), mvDetailInfo,
                    autoHideEnabled ? "from_popular" : "VideoDetailFragment",
                    null, ComeFrom.RECORD_SAME_MV);
        }

    }

    @Override
    public void onStop() {

        super.onStop();
        mediaHolder.stopTracking();
    }
}
