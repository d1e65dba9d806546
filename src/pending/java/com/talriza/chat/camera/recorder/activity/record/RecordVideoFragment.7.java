package com.talriza.chat.camera.recorder.activity.record;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.aliyun.common.utils.MySystemParams;
import com.google.common.collect.Lists;
import com.galviza.effect.dynamicso.BezierEvaluator;
import com.galviza.lannetro.effect.type.MakeupType;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.camera.recorder.activity.record.widget.CameraGridView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.config.shoot.CameraPara;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfigSdkBean;
import com.talriza.chat.camera.recorder.config.shoot.SizeBean;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.rx.RxRequestErr;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AppPreferences;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.dialog4.DownloadProgressHolder;
import app.dialog4.LoadingDialog;
import app.editor2.EffectManager2;
import editor.MediaConfig;
import app.makeup.MakeupViewModel;
import app.ratio.VideoSizes;
import recorder.RecordDelegate;
import app.sticker4.StickerViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordVideoFragment extends BaseRecordFragment implements MediaPlayer.OnCompletionListener {

    protected boolean hasMusic = false;
    public int selectedTab;
    protected long elapsedTime2;
    protected String musicId;
    protected String musicCoverUrl;
    protected String musicTitle;
    public int cameraStatus;
    public int effectId;
    public boolean autoFocusEnabled;
    public boolean isFlying;
    protected int musicTotalTime;
    protected boolean isFlashOn;
    protected String musicPath2;
    protected AfUploadVideoInfo uploadVideoInfo;
    protected String pasterString;
    protected ImageView lastFrameView;
    protected ObjectAnimator fadeAnimator;
    protected String defaultImage;
    public RecordBottomMenuView bottomMenuView;
    protected int stickerId;
    protected String stickerMusicId;
    protected LoadingDialog loadingDialog2;
    protected DownloadProgressHolder cameraController;
    protected RecordRightMenuView rightMenuView;
    protected String musicFilePath;
    public static MoreMenuSetting moreMenuSetting;
    private boolean useProgressHolder;

    private boolean isDynamicLoading;
    private View bottomPadView;
    private View bottomPanelView;
    private View flyView;
    private boolean isDefaultLayout;
    private boolean isDownloadPending;

    protected List<Makeups> makeupList;
    protected Map<Integer, List<Makeups>> makeupMap;
    private LinkedHashMap<Integer, Makeups> makeupMap2;
    protected StickerViewModel stickerViewModel;
    protected MakeupViewModel effectManager;
    protected EffectManager2 editorController;
    protected MediaConfig mediaConfig;
    protected String cameraFrom;
    protected String cameraFromPopular;
    protected Context context;
    protected CameraGridView cameraGridView;
    protected ViewStub viewStub;
    private List<Bitmap> bitmapList;
    private final androidx.lifecycle.x_2<Boolean> stateFlag;
    private RecordDelegate recordDelegate;

    private LoadingDialog loadingDialog;


    private void hideFilterText() {
        if (bottomMenuView != null) {
            bottomMenuView.hideFilterTxt();
        }
    }


    /**
     * If the filter panel was visible, the right menu and guide are restored before the panel
     * hides.
     */
    private void hideFilterMenu(boolean jumpAnim) {
        if (bottomMenuView != null) {
            if (bottomMenuView.roundRecordView != null) {
                if (bottomMenuView.roundRecordView.isFilterVisable()) {
                    if (rightMenuView != null) {
                        animateRightMenu(true);
                        setGuideVisibility(true);
                    }
                }
            }

            bottomMenuView.hideFilter(jumpAnim);
        }

        if (rightMenuView != null) {
            if (rightMenuView.filterView != null) {
                rightMenuView.filterView.setSelected(false);
            }
        }
    }


    private void hideSpeedMenu(boolean jumpAnim) {
        if (bottomMenuView != null) {
            bottomMenuView.hideSpeed(jumpAnim);
        }
        if (rightMenuView != null) {
            if (rightMenuView.speedRootView != null) {
                rightMenuView.speedRootView.setSelected(false);
            }
        }
    }

    /**
     * A sticker that still needs downloading is kept in this.sticker and applied later. One that
     * is ready is applied now and the pending one is cleared. A null sticker resets the id, the
     * music id and the icon.
     */
    private void selectSticker(Sticker sticker) {


        // The visibility is read before any state changes; when the views are missing it counts as
        // GONE.
        int visibility =  bottomMenuView != null && bottomMenuView.recordSelStickerView != null ? bottomMenuView.recordSelStickerView.getVisibility() : View.GONE;
        setStickerVisibility(sticker, visibility);


        if (sticker == null) {
            stickerId = 0;
            stickerMusicId = null;
            if (bottomMenuView != null) {
                bottomMenuView.updateStickerIcon(null);
            }

            restoreStatus();
            applySticker(null);

        } else {

            stickerId = sticker.getId();
            stickerMusicId = sticker.musicId;
            if (!needsStickerDownload(sticker)) {
                restoreStatus();
                applySticker(sticker);
                this.sticker = null;
            } else {
                this.sticker = sticker;
            }

            bottomMenuView.updateStickerIcon(sticker.getIcon());


        }


    }

    /**
     * Reads launch extras into fields. selectedTab is read only in the default layout, and
     * stickerId is seeded from it either way.
     */
    private void readIntentParams() {
        MySystemParams.getInstance().init(getHostActivity());
        Intent intent = getHostActivity().getIntent();
        if (intent.hasExtra("upload_video_param")) {
            uploadVideoInfo = (AfUploadVideoInfo) intent.getSerializableExtra("upload_video_param");
        }
        if (isDefaultLayout) {
            selectedTab = intent.getIntExtra("key_camera_paster", 0);
        }

        cameraStatus = intent.getIntExtra("key_camera_makeup_id", 0);
        pasterString = intent.getStringExtra("key_camera_paster_string");
        cameraFrom = intent.getStringExtra("camera_from");
        cameraFromPopular = intent.getStringExtra("camera_from_popular");

        effectId = intent.getIntExtra("key_camera_input_makeup_id",-1);
        autoFocusEnabled = intent.getBooleanExtra("key_camera_from_trending",false);

        stickerId = selectedTab;
        defaultImage = intent.getStringExtra("key_default_image");
        context = this.getHostActivity().getApplicationContext();
        AfUploadVideoInfo videoInfo = getUploadInfo();
        if (videoInfo != null) {
            musicPath2 = AppPreferences.getInstance6().getMusicDownloadUrl(videoInfo.music_url);
            // A cached music path is kept only if its file still exists; otherwise it is cleared.
            // hasMusic is then true when a music URL is given but no local file is available.
            if (!TextUtils.isEmpty(musicPath2)) {
                File file = new File(musicPath2);
                if (file.exists()) {
                    audioPath = videoInfo.choose_audio = musicPath2;
                } else {
                    musicPath2 = "";
                }
            }
            hasMusic = !TextUtils.isEmpty(videoInfo.music_url) && TextUtils.isEmpty(musicPath2);
            musicCoverUrl = videoInfo.music_cover_url;
            if (!TextUtils.isEmpty(videoInfo.music_id)) {
                this.musicId = videoInfo.music_id;
                // The chosen music is taken out of the auto-clean resources.
                VsAutoCleanManager.Companion.getInstance().getResource().removeMusic(this.musicId);
                this.musicTotalTime = videoInfo.m_music_time;
            }
            if (!TextUtils.isEmpty(videoInfo.music_title)) {
                this.musicTitle = videoInfo.music_title;
            }

            this.musicFilePath = videoInfo.tag;

        }

        restoreLocalAudio();
    }

    /**
     * Indexes 0 and 1 use 544x960 and change the picture size only when a configured camera output
     * size exists; a missing width or height falls back to 544x960. Indexes 2 to 5 set both sizes.
     * Any other index keeps the previous output size. The video size is always set from the
     * result.
     */
    private void setPreviewRatio(int index) {


        if (cameraDisplay != null) {
            ShootConfigSdkBean sdkBean;
            CameraPara cameraPara;
            SizeBean sizeBean = null;
            int[] size;

            if (index == 1 || index == 0) {
                size = VideoSizes.size544x960;
                outputWidth = size[0];
                outputHeight = size[1];

                sdkBean = ShootConfig.Companion.getInstance().getSdkBean();
                cameraPara = sdkBean == null ? null : sdkBean.getCameraPara();
                if (cameraPara != null) {
                    sizeBean = cameraPara.getCameraImageOutputSize();
                }
                // a configured output size overrides the default picture size
                if (sizeBean != null) {
                    cameraDisplay.setPictureSize(
                            sizeBean.getWidth() == null ? outputWidth : sizeBean.getWidth(),
                            sizeBean.getHeight() == null ? outputHeight : sizeBean.getHeight());
                }
            } else if (index == 2) {
                size = VideoSizes.size544x544;
                cameraDisplay.setPictureSize(outputWidth = size[0], outputHeight = size[1]);
            } else if (index == 3) {
                size = VideoSizes.size512x640;
                cameraDisplay.setPictureSize(outputWidth = size[0], outputHeight = size[1]);
            } else if (index == 4) {
                size = VideoSizes.size640x512;
                cameraDisplay.setPictureSize(outputWidth = size[0], outputHeight = size[1]);
            } else if (index == 5) {
                size = VideoSizes.size960x544;
                cameraDisplay.setPictureSize(outputWidth = size[0], outputHeight = size[1]);
            }


            cameraDisplay.setVideoSize(outputWidth, outputHeight);
        }
    }

    /**
     * The beauty guide is not dismissed once the masking paster view has been shown or entered
     * twice or more. Otherwise it is dismissed 3 seconds after the guide animation ends.
     */
    private void setupBeautyGuide() {
        if (rightMenuView != null) {
            rightMenuView.setmAnimalDoneCallback(new RecordRightMenuView.GuideEndListener() {
                @Override
                public void onGuideEnd() {
                    if(AppPreferences.getInstance6().isMaskingPasterViewShown()){
                        return;
                    }
                    if(AppPreferences.getInstance6().getMaskingPasterViewEnterTimes() >= 2){
                        return;
                    }
                    if (bottomMenuView != null) {
                        bottomMenuView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissBeautyGuide();
                            }
                        }, 3000);
                    }

                }
            });

            rightMenuView.showBeautyGuideAnim();
        }

    }

    /**
     * Runs three passes over the makeups. The first switches off every entry that is not both open
     * and all-open, so the later passes start from a cleared state. The second re-applies selected
     * type 1 makeups, and the third re-applies selected type 2 items. A non-zero mApplyMarkupId
     * limits the type 1 pass to that one id, but any open type 1 entry with a path still counts
     * toward the tip.
     */
    private void applyMakeups(boolean isUpdate, int mApplyMarkupId) {


        boolean isMarkupTips = false;

        if (makeupMap2 != null) {
            // switch off every makeup that is not fully enabled
            for (Map.Entry<Integer, Makeups> entry : makeupMap2.entrySet()) {
                Makeups value = entry.getValue();
                if (!value.isAllOpen || !value.isOpen) {
                    if (value.type == 2) {
                        applyMakeupItem(value, false);
                    } else {
                        applyMakeup(makeupTypeOf(value.category), value, false, !isUpdate);
                    }

                }
            }

            for (Map.Entry<Integer, Makeups> entry : makeupMap2.entrySet()) {
                Makeups value = entry.getValue();
                if (value.isAllOpen && value.isSelected && value.type == 1) {
                    // A selected entry with no local path while a download is pending is fetched
                    // when the network is up, or shows the tip when it is not. Either way it is
                    // not applied in this pass.
                    if (isDownloadPending && TextUtils.isEmpty(value.path)) {
                        if (NetworkUtils2.isNetworkAvailable(getActivityContext())) {
                            if (effectManager != null && !TextUtils.isEmpty(value.resourceUrl)) {
                                effectManager.selectMakeup(value);
                            }
                        } else {
                            animateStickerTip(1);
                        }
                    } else if (value.isOpen && !TextUtils.isEmpty(value.path)) {
                        if (mApplyMarkupId == 0 || mApplyMarkupId == value.id) {
                            applyMakeup(makeupTypeOf(value.category),
                                    value, value.isOpen, !isUpdate);
                        }
                        isMarkupTips = true;
                    }
                }
            }

            for (Map.Entry<Integer, Makeups> entry : makeupMap2.entrySet()) {
                Makeups value = entry.getValue();
                if (value.isAllOpen && value.isSelected && value.type == 2) {
                    if (isDownloadPending && TextUtils.isEmpty(value.path)) {
                        if (NetworkUtils2.isNetworkAvailable(getActivityContext())) {
                            if (effectManager != null && !TextUtils.isEmpty(value.resourceUrl)) {
                                effectManager.selectMakeup(value);
                            }
                        } else {
                            animateStickerTip(1);
                        }
                    } else {
                        if (value.isOpen && !TextUtils.isEmpty(value.path)) {
                            applyMakeupItem(value, value.isOpen);
                            isMarkupTips = true;
                        }
                    }
                }
            }
        }

        // Chooses between onMakeupApplied and onMakeupCleared: the first runs if at least one
        // makeup was applied above, the second otherwise.
        if (isMarkupTips) {
            onMakeupApplied();
        } else {
            onMakeupCleared();
        }
    }

    /**
     * Maps effectValue to an intensity. Above 100 it is capped at 1.0, from 2 to 100 it is scaled
     * by 0.01 (50 gives 0.5), and 1 or below gives 0. An intensity of 0 passes the makeup to
     * setMakeupType as disabled even when isOpenFilter is true.
     */
    private void applyMakeup(MakeupType makeupType, Makeups value, boolean isOpenFilter, boolean isUpdate) {
        if (cameraDisplay != null) {
            float intensity = 1.0f;
            if (value.effectValue > 100) {
                intensity = 1.0f;
            } else if (value.effectValue > 1) {
                intensity = 0.01f * value.effectValue;
            } else {
                intensity = 0.0f;
            }
            cameraDisplay.setMakeupType(makeupType,
                    value.path, isOpenFilter && intensity > 0, isUpdate && isOpenFilter && intensity > 0, value.id);
            if (isOpenFilter) {
                cameraDisplay.setMakeupIntensity(makeupType, value.path, intensity);
            }
            // The makeup is saved only while the network is available.
            if (effectManager != null && NetworkUtils2.isNetworkAvailable(getActivityContext())) {
                effectManager.saveMakeupAsync(value);
            }

        }
    }


    /**
     * Reports every recording option in a fixed order. Each reporter skips itself when its source
     * is missing.
     */
    private void reportParams(){
        reportFilters();
        reportBeautyLevels();
        reportSlowFast();
        reportSticker();
        reportMusic();
        reportTimer();
        reportTrim();
        reportRatio();
        reportMakeups();
    }


    private void reportSticker() {

        if(stickerViewModel == null){
            return;
        }
        Sticker curSticker = stickerViewModel.getSelectedSticker().getValue();
        if (curSticker != null) {
            updateEffectTypeId(curSticker.id + "", LogVideoParams.T_STICKER.getDesc(), true);
        }

    }

    private void reportTimer() {
        if (mediaConfig != null && mediaConfig.musicVolumes != null && !mediaConfig.musicVolumes.isEmpty()) {
            // Reports the number of musicVolumes entries, not their values.
            updateEffectTypeId(mediaConfig.musicVolumes.size() + "", LogVideoParams.T_TIMER.getDesc(), false);
        }
    }

    /**
     * Maps the trim index to its label; any unknown index reports "0S".
     */
    private void reportTrim() {

        if (moreMenuSetting != null) {
            int trimIndex = moreMenuSetting.trim;
            String trim;
            switch (trimIndex) {
                case 1:
                    trim = "3S";
                    break;
                case 2:
                    trim = "5S";
                    break;
                case 3:
                    trim = "10S";
                    break;
                case 0:
                default:
                    trim = "0S";
            }
            updateEffectTypeId(trim, LogVideoParams.T_TRIM.getDesc(), true);
        }
    }

    /**
     * Negative positions are shown as 0, and the dialog is shown on the first update if not yet
     * visible. useProgressHolder chooses between the round holder and the loading dialog.
     */
    private void updateProgress(int pos) {
        if (useProgressHolder) {
            updateRoundProgress(pos);
        } else {
            if (loadingDialog2 == null) {
                return;
            }
            if (pos >= 99) {
                loadingDialog2.setMessage(100);
            }
            loadingDialog2.setMessage(pos < 0 ? 0 : pos);
            if (!loadingDialog2.isShowing()) {
                loadingDialog2.show();
            }
        }
    }


    private void updateRoundProgress(int pos) {
        if (cameraController == null) return;
        if (pos >= 99) {
            cameraController.setProgress(100);
        }

        cameraController.setProgress(pos < 0 ? 0 : pos);
        if (!cameraController.isShowing()) {
            cameraController.show();
        }
    }


    private void showDynamicProgress(boolean isShow){
        if(rightMenuView != null){
            rightMenuView.addDynamicProgress(isShow);
        }
    }

    /**
     * Once called while rightMenuView is null, isDynamicLoading stays set and every later call
     * returns at once. Without flyView the progress is toggled directly, with no flight.
     */
    private void animateDynamicProgress(boolean isShow) {

        if(isDynamicLoading){
            return;
        }
        if(rightMenuView == null){
            isDynamicLoading = true;
            return;
        }
        if(flyView == null){
            showDynamicProgress(isShow);
            return;
        }
        if(isShow){
            FrameLayout progress = rightMenuView.mDynamicProgress;
            if(progress != null && progress.getVisibility() != View.VISIBLE){

                isFlying = true;

                // GONE views take no layout space, so the view is made INVISIBLE first to keep it
                // laid out and hidden until the animation starts.
                if(flyView.getVisibility() == View.GONE){
                    flyView.setVisibility(View.INVISIBLE);
                }

                float startX = flyView.getX();
                float startY = flyView.getY();
                Rect flyRect = new Rect();
                flyView.getGlobalVisibleRect(flyRect);
                // Start and end are the centres of the two views in global screen coordinates.
                int fromX =  flyRect.left + flyRect.width() / 2;
                int fromY =  flyRect.top + flyRect.height() / 2;
                Rect rect = new Rect();
                rightMenuView.mDynamicProgress.getGlobalVisibleRect(rect);

                int toX =  rect.left + rect.width() / 2;
                int toY =  rect.top + rect.height() / 2;

                Point start = new Point(fromX, fromY);
                Point end = new Point(toX, toY);
                // control point of the curve that carries the view to the progress
                Point mid = new Point(fromX- AndroidUtils.dpToPxInt(getActivityContext(),50),Math.abs((toY -fromY))/3 + toY);

                ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(mid), start, end);
                animator.setDuration(500);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                        if(flyView == null){
                            return;
                        }
                        // Each pass starts from, and ends back at, the position captured before
                        // the flight.
                        flyView.setX(startX);
                        flyView.setY(startY);
                        flyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(flyView == null){
                            return;
                        }

                        flyView.setX(startX);
                        flyView.setY(startY);
                        flyView.setVisibility(View.GONE);
                        showDynamicProgress(true);
                        isFlying = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if(flyView == null){
                            return;
                        }
                        flyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.addUpdateListener(animation -> {
                    squareViewToAnimatedPoint(animation);
                });
                animator.start();
                return;
            }
        }

        // While a flight is running the progress must stay shown, so hiding is skipped until
        // onAnimationEnd clears isFlying.
        if(!isFlying) {
            showDynamicProgress(false);
        }


    }

    /**
     * Ignored in photo mode. An empty cover is stored as "" so the field is never left holding an
     * older cover.
     */
    private void setMusicTitleAndCover(String coverUrl, String title) {
        if(isPhotoMode){
            return;
        }
        musicTitle = title;
        if (!android.text.TextUtils.isEmpty(coverUrl)) {
            musicCoverUrl = coverUrl;
        } else {
            musicCoverUrl = "";
        }
        // The flag passed here is true only while nothing has been recorded.
        updateMusicTitleView(recordedDuration == 0);

    }

    /**
     * The animator must produce Integer values; any other type fails this cast.
     */
    private void onBottomPanelHeightUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomPadView.getLayoutParams();
        layoutParams.height = value;
        bottomPadView.setLayoutParams(layoutParams);

    }

    private void onBottomPanelHeightUpdateSecond(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomPadView.getLayoutParams();
        layoutParams.height = value;
        bottomPadView.setLayoutParams(layoutParams);

    }

    private void onTopPanelHeightUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomPanelView.getLayoutParams();
        layoutParams.height = value;
        bottomPanelView.setLayoutParams(layoutParams);

    }

    private void onTopPanelHeightUpdateSecond(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomPanelView.getLayoutParams();
        layoutParams.height = value;
        bottomPanelView.setLayoutParams(layoutParams);
    }

    /**
     * Codes 210401, 210403 and 210405 show the server message, if any, and drop the sticker for
     * this key. 210402 shows the paster dialog first and then drops it. Every other code leaves
     * the sticker in place.
     */
    private void handleUploadError(Pair<String, RxRequestErr> pair) {
        String key = pair.first;
        RxRequestErr err = pair.second;
        if (err == null) {
            return;
        }
        switch (err.getCode()) {
            case 210401:
            case 210403:
            case 210405:
                if (!TextUtils.isEmpty(err.getMsg())) {
                    showToast2(err.getMsg());
                }
                if (stickerViewModel != null) {
                    stickerViewModel.removeSticker(key);
                }
                break;
            case 210402:
                showPasterDialog(key);
                if (stickerViewModel != null) {
                    stickerViewModel.removeSticker(key);
                }
                break;
            default:
                break;
        }

    }


    /**
     * Merges incoming makeups into local state. Type 1 items are grouped by category in makeupMap;
     * type 2 items go into the flat makeupList; other types are ignored. For an id already
     * present, the stored isOpen, isAllOpen and isSelected flags are copied onto the incoming item
     * before updateData, so the user's choices survive the refresh.
     */
    private void mergeMakeups(List<Makeups> mergeList) {
        if (editorController == null) {
            return;
        }
        if (mergeList != null && !mergeList.isEmpty()) {
            for (Makeups mergeItem : mergeList) {
                if (mergeItem.type == 1) {
                    boolean isDon = false;
                    int category = mergeItem.category;
                    Iterator<Map.Entry<Integer, List<Makeups>>> it = makeupMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Integer, List<Makeups>> entry = it.next();
                        if (entry.getKey() == category) {
                            isDon = true;
                            boolean itemFlag = false;
                            for (Makeups item : entry.getValue()) {
                                if (item.id == mergeItem.id) {
                                    itemFlag = true;
                                    mergeItem.isOpen = item.isOpen;
                                    mergeItem.isAllOpen = item.isAllOpen;
                                    mergeItem.isSelected = item.isSelected;
                                    item.updateData(mergeItem);
                                    break;
                                }
                            }
                            if (!itemFlag) {
                                entry.getValue().add(mergeItem);
                            }
                            break;
                        }
                    }

                    // A category not yet in the map gets a new list holding just this item.
                    if (!isDon) {
                        makeupMap.put(category, Lists.newArrayList(mergeItem));
                    }


                } else if (mergeItem.type == 2) {
                    if (!makeupList.isEmpty()) {
                        boolean itemFlag = false;
                        for (Makeups item : makeupList) {
                            if (item.id == mergeItem.id) {
                                itemFlag = true;
                                mergeItem.isOpen = item.isOpen;
                                mergeItem.isAllOpen = item.isAllOpen;
                                mergeItem.isSelected = item.isSelected;
                                item.updateData(mergeItem);
                                break;
                            }
                        }

                        if (!itemFlag) {
                            makeupList.add(mergeItem);
                        }
                    } else {
                        makeupList.add(mergeItem);
                    }
                }
            }
        }
        // Runs even when mergeList is null or empty, so the views always get the current data.
        setMakeupData(makeupList, makeupMap);
    }

    /**
     * Only the first frame is shown in lastFrameView, but every frame is kept in bitmapList, which
     * is created on first use.
     */
    private void appendFrameBitmap(Bitmap bitmap, boolean isFirst) {
        if (isFirst) {
            lastFrameView.setImageBitmap(bitmap);
            lastFrameView.setVisibility(View.VISIBLE);
        }

        if (bitmapList == null) {
            bitmapList = new ArrayList<>();
        }
        bitmapList.add(bitmap);
    }


    /**
     * Any exception from dismiss is swallowed so the caller carries on.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

}
