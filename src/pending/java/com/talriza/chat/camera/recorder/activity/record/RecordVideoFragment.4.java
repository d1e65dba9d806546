package com.talriza.chat.camera.recorder.activity.record;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.fragment.app.FragmentManager;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.galviza.effect.dynamicso.IDynamicHttpCallback;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.activity.record.photo.PhotoFilterFragment;
import com.talriza.chat.camera.recorder.activity.record.photo.PhotoFilterParam;
import com.talriza.chat.camera.recorder.activity.record.widget.CameraGridView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import java.util.ArrayList;
import java.util.List;

import app.editor2.EditorPageValues;
import app.editor2.EffectChangeListener;
import app.editor2.EffectInfo;
import app.editor2.EffectManager2;

import app.makeup.MakeupViewModel;

import app.sticker4.StickerViewModel;

import app.editor3.QuickyPostFragment;

import app.view2.ViewSlideAnimations;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import login3.OneTimeEvent;

import app.base.page.ComeFromTracker;

import logging.Logger2;

import effect.EffectItem;

public class RecordVideoFragment extends BaseRecordActivity implements MediaPlayer.OnCompletionListener {

    public static volatile int sRecordState;

    public boolean isCapturing;
    public RecordBottomMenuView bottomMenuView;
    ValueAnimator heightAnimator;
    public ImageView backButton;
    ValueAnimator marginAnimator;
    private long lastLayoutTime;
    protected boolean isCloseBeauty;
    protected View contentView;
    protected StickerViewModel stickerViewModel;
    protected MakeupViewModel effectManager;
    protected EditorPageValues editorPasterHelper;
    protected EffectManager2 editorController;
    protected Context context;
    protected CameraGridView gridView;
    protected GLSurfaceView glSurfaceView;
    protected String musicId;
    protected String stickerMusicId;
    protected ImageView closeButton;
    protected FrameLayout previewContainer2;
    protected ViewStub stubView;
    protected ImageView animatedImageView;
    protected List<HashTagInfo> hashTagList;
    private View bottomPanelView;
    protected int cameraFacing2;
    private View bottomPadView;
    protected RecordRightMenuView rightMenuView;
    protected ObjectAnimator fadeAnimator;
    protected ObjectAnimator rightMenuHideAnimator;
    protected long lastCaptureTime;
    protected volatile boolean isPausing;
    protected int activeItemType;
    private int leftFilterId;
    private int rightFilterId;
    private String nextFragmentTag;
    private String editFragmentTag;
    private boolean hasPhotoPageShown;
    private boolean isEditPageShown;
    private volatile boolean cameraOpen;
    private PhotoFilterParam photoFilterParam;
    private final androidx.lifecycle.x_2<Boolean> liveObserverB;
    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;
    private Handler delayHandler;
    private EffectChangeListener concatListener;
    private View.OnClickListener bottomClickListener;
    private IDynamicHttpCallback dynamicHttpCallback;

    public static RecordVideoFragment newInstance(ComeFrom source) {
        RecordVideoFragment activity = new RecordVideoFragment();
        activity.setLogComeFrom(source);
        return activity;
    }

    /**
     * This does work only when both isCancelled (logged as isSdkInitFinish) and cameraOpen are
     * true. Dialog restore, filters and effects run even without permissions; only the record
     * button waits for them.
     */
    private void applyDefaultEffects() {
        Logger2.logger.log("BaseRecordManage", "setDefaultEffectAfterSDKInit: isSdkInitFinish:" + isCancelled);
        if (isCancelled) {
            Logger2.logger.log("BaseRecordManage","setDefaultEffectAfterSDKInit: isCameraOpen:" + cameraOpen);
            if (cameraOpen) {
                if (permissionHelper.checkPermissionsGranted()) {
                    Logger2.logger.log("BaseRecordManage","setDefaultEffectAfterSDKInit: checkPermissionsGranted:true");
                    // 权限已经获取到了权限，可以点击录制按钮
                    if (isCameraReady()) {
                        if (bottomMenuView != null) {
                            bottomMenuView.setCanTouchToStart(true);
                        }
                    }
                }
                restoreDialog();

                applyFilterChange();

                if (stickerViewModel != null) {
                    Sticker sticker = stickerViewModel.getSelectedSticker().f();
                    // Compared by reference, so calling again with the same sticker does not
                    // reapply it. The makeup check below works the same way.
                    if (sticker != null && sticker != currentSticker) {
                        onStickerSelected(sticker);
                    }
                }

                if (effectManager != null) {
                    Makeups sticker = effectManager.getCurrentMakeup().f();
                    if (sticker != null && sticker != currentMakeups) {
                        onMakeupSelected(sticker);
                    }
                }

                startFaceDetection(true);
            }
        }
    }

    private void startEditPage(MediaInfo mMediaInfo) {
        Bundle bs = new Bundle();
        postLayoutReset();
        onEffectsDone();
        updateEffectTypeId(String.valueOf(activeItemType), LogVideoParams.T_DUET_MODEL_TYPE.getDesc(), false);
        AfUploadVideoInfo uploadVideo = getUploadInfo();
        AliyunVideoParam param = new AliyunVideoParam();
        param.setOutputWidth(alignTo16(outputWidth));
        param.setOutputHeight(alignTo16(outputHeight));
        param.setScaleMode(VideoDisplayMode.SCALE);
        float videoFrameRate = 0;
        try {
            videoFrameRate = cameraDisplay.getFrameRate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The frame rate is capped at 25. If getFrameRate throws, it stays 0 and 0 is passed on.
        // The int cast truncates, so 24.9 becomes 24.
        if (videoFrameRate > 25) {
            videoFrameRate = 25;
        }
        // When firstRun is false, software FFmpeg encoding with CRF 20 is used. Otherwise the
        // hardware encoder is used, with no CRF set.
        if (!VshowApplication.getInstance5().firstRun) {
            param.setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG);
            param.setCrf(20);
        } else {
            param.setVideoCodec(VideoCodecs.H264_HARDWARE);
        }
        // A GOP of 50 at the 25 fps cap means a keyframe every 2 seconds.
        param.setGop(50);
        param.setFrameRate((int) videoFrameRate);
        param.setVideoQuality(VideoQuality.SSD);
        bs.putSerializable("video_param", param);
        bs.putString("come_from", "recorder");
        List<String> videos = getTempFiles();
        String path = mMediaInfo.getFileName();
        LogUtils.debugWithTag("BaseRecordManage", "startEditActivity outputPath:" + path);
        bs.putString("project_cache_path",
                path);
        bs.putStringArrayList("temp_file_list",
                (ArrayList<String>) videos);
        if (uploadVideo != null) {
            if (null != hashTagList && hashTagList.size() > 0) {
                uploadVideo.hashTags = hashTagList;
            }

            fillMusicInfo(uploadVideo);
            if (!TextUtils.isEmpty(audioPath)) {
                // The microphone is disabled whenever a music track path is set.
                uploadVideo.mDisableMicPhone = true;
            }
        } else {
            // With no music chosen, the sticker's music id is used, so sticker-bundled music still
            // goes into the upload info.
            if (TextUtils.isEmpty(musicId)) {
                musicId = stickerMusicId;
            }
            if (!TextUtils.isEmpty(audioPath) || !TextUtils.isEmpty(musicId)) {
                uploadVideo = createUploadInfo(true);

                fillMusicInfo(uploadVideo);
                if (!TextUtils.isEmpty(audioPath)) {
                    uploadVideo.mDisableMicPhone = true;
                }
            } else {
                uploadVideo = createUploadInfo(true);
            }
            if (null != hashTagList && !hashTagList.isEmpty()) {
                uploadVideo.hashTags = hashTagList;
            }
        }
        applyRatioSize(uploadVideo);
        applyVideoDefaults(uploadVideo);
        Sticker currentSticker = stickerViewModel.getSelectedSticker().f();
        if ((currentSticker != null && !TextUtils.isEmpty(currentSticker.getChartletId()))) {
            uploadVideo.pasterId = currentSticker.getChartletId();
            int id = currentSticker.getId();
            // Negative sticker ids are stored as their absolute value, so -37 becomes 37.
            uploadVideo.frontChartletId = (id < 0) ? -id : id;
            if (uploadVideo.mFrontChartletIdList == null) {
                uploadVideo.mFrontChartletIdList = new ArrayList<>();
            }
            // The list is cleared first so it holds only the current sticker's id.
            uploadVideo.mFrontChartletIdList.clear();
            uploadVideo.mFrontChartletIdList.add(uploadVideo.frontChartletId);
            if (!TextUtils.isEmpty(currentSticker.getActivityId())) {
                uploadVideo.tag = currentSticker.getActivityId();
                uploadVideo.activity_title = currentSticker.getActivityTitle();
            }
        } else {
            // Sticker and activity fields are cleared only when hosted in MainTabActivity. Other
            // hosts keep whatever getUploadInfo returned.
            if (getActivity() != null && getActivity() instanceof MainTabActivity) {
                uploadVideo.pasterId = null;
                uploadVideo.frontChartletId = 0;
                uploadVideo.tag = null;
                uploadVideo.activity_title = null;
            }
        }

        // Empty ids and id "1" add nothing to the filter list. Any other id must be numeric, or
        // parseInt throws NumberFormatException.
        if (!TextUtils.isEmpty(photoFilterParam.getFilterId()) && !TextUtils.equals("1", photoFilterParam.getFilterId())) {
            if (uploadVideo.mFilterIdList == null) {
                uploadVideo.mFilterIdList = new ArrayList<>();
            }
            uploadVideo.mFilterIdList.clear();
            uploadVideo.mFilterIdList.add(Integer.parseInt(photoFilterParam.getFilterId()));
        }

        uploadVideo.recordPath = path;

        // An existing logPathId is kept. A new one is generated only when it is empty.
        if (TextUtils.isEmpty(uploadVideo.logPathId)) {
            uploadVideo.logPathId = getPathID();
        }

        bs.putSerializable("upload_video_param", uploadVideo);
        ArrayList<MediaInfo> infoObjects = new ArrayList<MediaInfo>();
        infoObjects.add(mMediaInfo);
        bs.putSerializable("KEY_MEDIA_INFO_LIST", infoObjects);
        bs.putString("key_record_music_path", audioPath);
        bs.putInt("key_record_music_offset", cameraIndex);
        bs.putInt("KEY_SYSTEM_LEFT_FILTER", leftFilterId);
        bs.putInt("KEY_SYSTEM_RIGHT_FILTER", rightFilterId);

        FrameLayout.LayoutParams mPreViewParam = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
        int[] speedArray = new int[] {
                mPreViewParam.width,
                pendingState,
                mPreViewParam.topMargin + (mPreViewParam.height - pendingState) / 2 + (int) (glSurfaceView.getTranslationY()),
                mPreViewParam.bottomMargin,
                outputWidth,
                outputHeight,
                mPreViewParam.leftMargin
        };
        photoFilterParam.setPhotoWidth(outputWidth);
        photoFilterParam.setPhotoHeight(outputHeight);
        ComeFrom comeFrom = logComeFrom();
        // An UNKNOWN origin counts as shooting video only when hosted in MainTabActivity.
        if (comeFrom == ComeFrom.UNKNOWN) {
            if (getActivity() instanceof MainTabActivity) {
                comeFrom = ComeFrom.RECORD_ROUTER_SHOOTING_VIDEO;
            }
        }
        // 上一页来源
        ComeFromTracker.Writer writer = ComeFromTracker.writer;
        writer.addComeFromToBundle(bs, comeFrom);
        writer.addParamFromFragmentBundle(this, bs);
        PhotoFilterFragment  fragment = PhotoFilterFragment.newInstance(photoFilterParam,bs);

        // Edit arguments are added for every origin except the album.
        if (comeFrom != ComeFrom.RECORD_ALBUM) {
            appendEditArgs(bs, false);
        }
        // The page swap waits until the menus have animated out.
        animateOutMenus(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A transaction refused after state is saved throws IllegalStateException. It is
                // caught, so the edit page is not shown and isEditPageShown stays false.
                try {
                    FragmentManager manager = u1();
                    for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                        manager.Z0();
                    }
                    manager.beginTransaction().u(R.id.fl_container, fragment, editFragmentTag).h(editFragmentTag).k();
                    isPausing = false;
                    isEditPageShown = true;
                    notifyMainTab(false);
                    trackPageView();
                } catch (IllegalStateException e) {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void onCaptureClicked() {
        String stickerId = "true";
        if (stickerViewModel != null) {
            // While message 92 is pending, the default sticker is cleared and "true" is reported.
            // Otherwise the default sticker's id is reported, if there is one.
            if (mainHandler.hasMessages(92)) {
                stickerViewModel.clearDefaultSticker();
                stickerId = "true";
            } else {
                Sticker mCurrentDefaultSticker = stickerViewModel.getDefaultSticker().f();
                if (mCurrentDefaultSticker != null) {
                    stickerId = String.valueOf(mCurrentDefaultSticker.getId());
                }
            }
        }
        StatisticsManager.reportWithPlayer(100016, null, stickerId, this);
        openStickerPanel();
        // This runs after the panel is opened and the report is sent.
        cancelPendingMessage();
    }

    private void dispatchPairResult(OneTimeEvent event) {
        if (event == null)  {
            return;
        }
        // consume yields the payload once. A null event or a null payload does nothing.
        Pair uploadError = (Pair) event.consume();
        if (uploadError != null) {
            handleUploadError(uploadError);
        }
    }

    // Moves the preview into its new frame while resizing the top and bottom panels
    private void animateLayoutChange(final int ratio, final int topMargin, final int bottomMargin, final int leftMargin, final int rightMargin, final int width, final int height,
                                     final int deltaHeight, final int translationY, final long delay) {
        if (bottomPanelView == null) {
            return;
        }

        cancelPendingAnimations();
        // The elapsed-since-boot clock is used so wall-clock changes do not affect this timestamp.
        lastLayoutTime = SystemClock.elapsedRealtime();
        // This is half the vertical slack between the preview and the visible area. With height
        // 1600 and deltaHeight 1200 it is 200, so the top panel targets topMargin + 200 +
        // translationY.
        final int mTargetHeight = (height - deltaHeight) / 2;
        // If the panel is currently taller than the target, the preview is resized at once and the
        // panels follow after 300 ms. Otherwise animatedImageView is shown, the panels move first,
        // and the preview is resized only when the top animation ends, then the image fades out.
        if (bottomPanelView.getHeight() > topMargin + mTargetHeight) {
            setPreviewRatio(ratio);
            final FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
            param.bottomMargin = bottomMargin;
            param.topMargin = topMargin;
            param.leftMargin = leftMargin;
            param.rightMargin = rightMargin;
            param.width = width;
            param.height = height;
            glSurfaceView.setLayoutParams(param);
            glSurfaceView.setTranslationY(translationY);

            heightAnimator = ValueAnimator.ofInt(bottomPanelView.getHeight(), mTargetHeight + topMargin + translationY);
            heightAnimator.setDuration(delay);
            // In this branch both panel animators start 300 ms late, after the preview already has
            // its new layout.
            heightAnimator.setStartDelay(300);
            heightAnimator.addUpdateListener(animation -> {
                onTopPanelHeightUpdate(animation);
            });
            heightAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    animatedImageView.setVisibility(View.GONE);

                    FrameLayout.LayoutParams param1 = (FrameLayout.LayoutParams) previewContainer2.getLayoutParams();
                    param1.bottomMargin = bottomMargin;
                    param1.topMargin = topMargin;
                    param1.leftMargin = leftMargin;
                    param1.rightMargin = rightMargin;
                    param1.width = width;
                    param1.height = height;
                    previewContainer2.setLayoutParams(param1);

                    previewContainer2.setTranslationY(translationY);
                }


                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            heightAnimator.start();

            // translationY is subtracted here but added to the top target, so a shift moves space
            // between the panels without changing their sum. With translation 20, the top gains 20
            // px and the bottom loses 20 px.
            marginAnimator = ValueAnimator.ofInt(bottomPadView.getHeight(), bottomMargin + mTargetHeight - translationY);
            marginAnimator.setDuration(delay);
            marginAnimator.setStartDelay(300);
            marginAnimator.addUpdateListener(animation -> {
                onBottomPanelHeightUpdate(animation);
            });
            marginAnimator.start();
        } else {
            animatedImageView.setVisibility(View.VISIBLE);
            heightAnimator = ValueAnimator.ofInt(bottomPanelView.getHeight(), mTargetHeight + topMargin + translationY);
            heightAnimator.setDuration(delay);
            heightAnimator.addUpdateListener(animation -> {
                onTopPanelHeightUpdateSecond(animation);
            });
            heightAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    setPreviewRatio(ratio);
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
                    param.bottomMargin = bottomMargin;
                    param.topMargin = topMargin;
                    param.leftMargin = leftMargin;
                    param.rightMargin = rightMargin;
                    param.width = width;
                    param.height = height;
                    glSurfaceView.setTranslationY(translationY);
                    glSurfaceView.setLayoutParams(param);
                    // The image fades over 200 ms after a 300 ms delay. The container margins are
                    // applied only when the fade ends.
                    animatedImageView.animate().alpha(0).setStartDelay(300).setDuration(200)
                            .withEndAction(() -> {
                                applyPreviewMargins(bottomMargin, topMargin, width, height, translationY);
                            });
                }

                // Unlike the immediate branch, this sets only the top and bottom margins and the
                // size. The left and right margins keep their previous values.
                private void applyPreviewMargins(int bottomMargin, int topMargin, int width, int height, int translationY) {
                    animatedImageView.setVisibility(View.GONE);

                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) previewContainer2.getLayoutParams();
                    param.bottomMargin = bottomMargin;
                    param.topMargin = topMargin;
                    param.width = width;
                    param.height = height;
                    previewContainer2.setLayoutParams(param);

                    previewContainer2.setTranslationY(translationY);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            heightAnimator.start();

            marginAnimator = ValueAnimator.ofInt(bottomPadView.getHeight(), bottomMargin + mTargetHeight - translationY);
            marginAnimator.setDuration(delay);
            marginAnimator.addUpdateListener(animation -> {
                onBottomPanelHeightUpdateSecond(animation);
            });
            marginAnimator.start();

        }
    }

    private void showPhotoEditPage(Bundle bs) {
        hideAllRecordViews(true, true);
        FrameLayout.LayoutParams mPreViewParam = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
        // Preview geometry handed to the next page. The third entry is the top of a
        // pendingState-tall box centred in the preview: topMargin 100, height 1600, pendingState
        // 1200 and translationY 20 give 100 + 200 + 20 = 320.
        int[] speedArray = new int[] {
                mPreViewParam.width,
                pendingState,
                (int) (mPreViewParam.topMargin + (mPreViewParam.height - pendingState) / 2 + glSurfaceView.getTranslationY()),
                mPreViewParam.bottomMargin,
                outputWidth,outputHeight,
                mPreViewParam.leftMargin
        };
        ComeFromTracker.writer.addParamFromFragmentBundle(this, bs);
        QuickyPostFragment fragment = QuickyPostFragment.newInstance(speedArray, bs);
        appendEditArgs(bs, true);
        animateOutMenus(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Same guard as the edit page: if the commit throws, hasPhotoPageShown stays false
                // and contentView stays visible.
                try {
                    u1().beginTransaction().u(R.id.fl_container, fragment, nextFragmentTag).h(nextFragmentTag).k();
                    hasPhotoPageShown = true;
                    if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
                        contentView.setVisibility(View.INVISIBLE);
                    }
                    trackPageView();
                } catch (IllegalStateException e) {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
   }

    private void onSwitchCameraClicked() {
        if (Camera.getNumberOfCameras() == 1) {
            showToastRes(R.string.camera_switch_error);
            return;
        }
        refreshStickerState();
        long current = System.currentTimeMillis();
        // Switches are limited to one per second on the wall clock. A single-camera device gets a
        // toast and returns before the statistics report. A throttled click still reports.
        if (current - lastCaptureTime > 1000) {
            // cameraOpen stays false until the camera reopens, and applyDefaultEffects does
            // nothing while it is false.
            cameraOpen = false;
            lastCaptureTime = current;
            cameraDisplay.fetchRePictureById(1);
            resetFlashMode();
        }
        StatisticsManager.reportWithPlayer(100245, null, "", createPvProvider());
    }

    private SparseArray<EffectItem> effectInfoMap;

    private void setEffectInfoMap(SparseArray effectInfoMapNew) {
        // A map is adopted directly only when none is held yet and isCancelled is true. Every
        // other case, including a null map while the flag is false, goes through mergeEffectItems.
        if (this.effectInfoMap == null && isCancelled) {
            this.effectInfoMap = effectInfoMapNew;
            applyFilterChange();
            return;
        }
        mergeEffectItems(effectInfoMapNew);
    }

    private int pendingState;

    private void onRecordMenuClick(View v) {
        // The 2-second repeat guard covers only hiding the record views. The menu page is selected
        // on every click.
        if (!AndroidUtils.isRepeatedClick(v, 2000L)) {
            hideAllRecordViews(true, false);
            if (getActivity() instanceof RecordVideoActivity || getActivity() instanceof RecordDuetVideoActivity) {
                closeButton.setVisibility(View.VISIBLE);
            }
            backButton.setVisibility(View.VISIBLE);
        }

        EffectInfo info = new EffectInfo();
        info.page = UIEditorPage.RECORD_MENU;
        editorPasterHelper.setValue(info.page, 1);
        concatListener.onEffectSelected(info);
    }

    private void animateRightMenu(boolean show) {
        if (show) {
            rightMenuView.setVisibility(View.VISIBLE);
            // Each animator is built once and restarted later. Its listener is attached only when
            // it is first created.
            if (fadeAnimator != null) {
                fadeAnimator.start();
            } else {
                fadeAnimator = ViewSlideAnimations.animateInFromSide(rightMenuView, 500, new LinearInterpolator(), new Animation.AnimationListener() {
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
            }
        } else {
            // Kept visible so the slide-out can be seen. The end listener makes it INVISIBLE.
            rightMenuView.setVisibility(View.VISIBLE);
            if (rightMenuView.beautyTv != null && rightMenuView.beautyTv.getVisibility() == View.VISIBLE) {
                rightMenuView.beautyTv.setVisibility(View.GONE);
            }
            if (rightMenuHideAnimator != null) {
                rightMenuHideAnimator.start();
            } else {
                rightMenuHideAnimator = ViewSlideAnimations.animateOutToSide(rightMenuView, 500, new LinearInterpolator(), new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rightMenuView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    private void handleErrorEvent(EffectItem effectItem) {
        // Only items with status 5 are handled, and the network check runs only while offline.
        if (effectItem.getStatus() != 5) {
           return;
        }
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            checkNetworkOnLoad();
        }
    }

    private void applyBeautyEffect(int type, boolean enable, float prev, boolean passToQueue) {
        if (cameraDisplay != null) {
            // Clamp or scale the intensity into the 0..1 range
            float v = 0f;
            // Values above 1 are read as percentages and values up to 1 as fractions: 45 becomes
            // 0.45, 150 clamps to 1.0, -3 becomes 0, and 0.6 or exactly 1 pass through unchanged.
            if (prev > 100f) {
                v = 1.0f;
            } else if (prev > 1f) {
                v = prev * 0.01f;
            } else if (prev < 0f) {
                v = 0f;
            } else {
                v = prev;
            }
            if (passToQueue) {
                // Types 7, 8, 12 and 10 are switched on by the flag alone. Every other type also
                // needs a positive intensity, so a zero slider turns it off even when enable is
                // true.
                if (type == 7 ||
                        type == 8 ||
                        type == 12 ||
                        type == 10) {
                    cameraDisplay.enableBeauty(type, enable);
                } else {
                    cameraDisplay.enableBeauty(type, ((enable) && (v > 0)));
                }
            }
            // A zero intensity never reaches setBeautyIntensity. The enable call above is the only
            // thing sent for it.
            if (v <= 0f) {
                return;
            }
            cameraDisplay.setBeautyIntensity(type, v);
        }
    }

    private void showBeautyPanel() {
        if (editorController != null) {
            editorController.dismissPage(UIEditorPage.Beauty);
        }
    }

}
