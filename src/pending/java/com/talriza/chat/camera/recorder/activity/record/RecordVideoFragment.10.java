package com.talriza.chat.camera.recorder.activity.record;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.snail.sdk.player.core.config.PlayerConfig;
import com.galviza.effect.dynamicso.IDynamicHttpCallback;
import com.galviza.effect.dynamicso.IDynamicSoCallback;
import com.galviza.lannetro.camera.listener.OnConcatVideoListener;
import com.galviza.lannetro.effect.face.FaceAttribute;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.camera.recorder.activity.record.photo.PhotoFilterParam;
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.FaceAttributeImpl;
import com.talriza.chat.camera.recorder.activity.record.widget.CameraGridView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordAlbumView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterDialogHelper;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.editor2.EffectInfo;
import app.editor2.EffectManager2;

import app.util2.FileUtils2;
import app.util2.NetworkUtils2;

import app.dialog4.DownloadProgressHolder;
import app.dialog4.LoadingDialog;

import app.sticker4.StickerViewModel;

import app.base.page.ComeFromTracker;

import effect.license.LicenseLiveStore;

import logging.Logger;

import testing.MonkeyDetector;

import filter.EffectItem;

public class RecordVideoFragment extends BaseRecordActivity implements MediaPlayer.OnCompletionListener {

    protected Context context;
    protected ViewStub stubView;
    protected View cameraContainer;
    protected View previewView;
    protected GLSurfaceView glSurfaceView;
    private io.reactivex.rxjava3.disposables.b_2 disposable;
    private OnConcatVideoListener concatListener2;

    private static void onFaceAttributeDetected(
            AtomicBoolean detected, int left, int top, Object rawObject) {
        FaceAttribute result = (FaceAttribute) rawObject;
        if (result == null) {
            return;
        }

        // Only the first detected result is stored
        if (detected.compareAndSet(false, true)) {
            // Only a probability strictly above 0.5 maps to 1. For example, 0.51 gives 1 and 0.5
            // gives 0. Since the test is negated, a NaN probability would also give 1.
            int sex = !(result.getBoyProb() <= 0.5) ? 1 : 0;

            Logger.Companion logger = Logger.Companion;
            logger.log("startFaceDetect faceAttributeSex=== " + result.getBoyProb());
            logger.log("startFaceDetect faceAttributeSex=== " + sex);
            AppPreferences.getInstance6().setFaceAttributeSex(sex);
        }
    }

    /**
     * The helper is reused. Any dialog it already shows is dismissed first, so at most one is
     * visible. Without an activity, a toast is shown instead.
     */
    private void showPasterDialog(String errSticker) {
        FragmentActivity ac = getActivity();

        if (ac != null) {
            if (paster == null) {
                paster = new PasterDialogHelper();
            } else {
                paster.dismiss();
            }

            paster.show(ac, 2131887596, errSticker);
        } else {
            Toast.makeText(getContext(), R.string.msg_remove_effect_and_give_it_another_try, Toast.LENGTH_SHORT).show();
        }
    }

    private void switchRenderView(boolean isSurface) {
        // Visibility is toggled only for the SURFACE_VIEW render type; otherwise this does
        // nothing.
        if (PlayerConfig.Companion.getRenderType() == PlayerConfig.Render.SURFACE_VIEW) {
            if (previewView != null) {
                previewView.setVisibility(isSurface ? View.VISIBLE : View.GONE);
            }

            if (glSurfaceView != null) {
                glSurfaceView.setVisibility(isSurface ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void releaseResources() {
        // The record state is reset only when frontCameraFlag is set. Effects are reset in every
        // case.
        if (frontCameraFlag) {
            resetRecordState();
        }
        if (downloadHelper != null) {
            if (downloadHelper.makeups != null) {
                downloadHelper.makeups = null;
            }
            if (downloadHelper.makeupsMap != null) {
                downloadHelper.makeupsMap = null;
            }
        }
        resetEffects();
    }

    private void handleSdkResult(com.galviza.mobileffmpeg.util.Pair<Integer, Boolean> sdkSo) {
        if (sdkSo == null) {
            return;
        }

        boolean isOpen = sdkSo.getSecond().booleanValue();
        if (!isOpen) {
            return;
        }

        Integer ret = sdkSo.getFirst();
        // Status 0 shows loading, 2 hides it and shows the sticker tip when offline, and 1 only
        // hides it. Other values, a null pair, or a closed flag change nothing.
        if (ret.intValue() == 0) {
            showLoading(0, false);
        } else if (ret.intValue() == 2) {
            dismissProgress();
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                animateStickerTip(1);
            }
        } else if (ret.intValue() == 1) {
            dismissProgress();
        }

    }

    /**
     * When cancelled, the status is handled at once. Otherwise message 98 carries the state in
     * arg1 and is handled after 1500 ms.
     */
    private void dispatchRecordStatus(int mediaWrapperState) {
        if (isCancelled) {
            handleRecordStatus(mediaWrapperState);
        } else {
            Message msg = new Message();
            msg.what = 98;
            msg.arg1 = mediaWrapperState;
            mainHandler.sendMessageDelayed(msg, 1500L);
        }
    }

    /**
     * Only the first open entry of type 2 is closed, since the loop stops there. resetRecordState
     * runs even when the map is null.
     */
    private void closeOpenMakeups() {
        LinkedHashMap<Integer, Makeups> _curMakeupGroupMap = makeupMap2;
        if (_curMakeupGroupMap != null) {
            Iterator<Map.Entry<Integer, Makeups>> iterator = _curMakeupGroupMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Makeups m2 = iterator.next().getValue();
                if (m2 != null && m2.type == 2) {
                    if (m2.isOpen) {
                        m2.isAllOpen = false;
                        m2.isOpen = false;
                        m2.isSelected = false;
                        m2.allUpdate = true;
                        if (editorController != null) {
                            updateMakeupParam(m2);
                            editorController.onMakeupSelected(m2);
                        }
                        resetEffects();
                        break;
                    }
                }
            }
        }
        resetRecordState();
    }

    private void finishRecording() {
        resetStateIdle();
        hideStickerSelection();

        // If paused, recording readiness is checked at once. If neither paused nor pausing,
        // message 93 is posted after 500 ms. While pausing, nothing is scheduled.
        if (isPaused2) {
            canRecord();
        } else if (!isPausing) {
            mainHandler.sendEmptyMessageDelayed(93, 500L);
        }
    }

    private boolean isPopupShowing() {
        if (cameraController != null && cameraController.isShowing()) {
            return true;
        }
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Visibility and z-order change only if the view is not already visible, so repeated calls do
     * not reorder siblings.
     */
    private void showView(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }
    }

    /**
     * Matching is by id, and only the first match is cleared. The given makeup must be non-null
     * whenever the map exists.
     */
    private void resetMakeupById(Makeups makeup) {
        if (makeupMap2 == null) {
            return;
        }

        Iterator<Map.Entry<Integer, Makeups>> iterator = makeupMap2.entrySet().iterator();

        while (iterator.hasNext()) {
            Makeups m2 = iterator.next().getValue();
            if (m2 != null && m2.id == makeup.id) {
                clearMakeupState(m2);
                break;
            }
        }
    }

    /**
     * The recorded duration must be refreshed before the total is read. The cast truncates any
     * fractional part.
     */
    private void refreshProgress() {
        updateRecordedDuration();
        recordedDuration = (int) getTotalDurationSeconds();

        updateProgressUi();
    }

    /**
     * True only when beauty is on and at least one sub-effect is enabled with a level above 0.
     * Bloom and face retouch count on their flag alone. A switch on at level 0 does not count.
     */
    private boolean hasBeautyEffect() {
        if (beautyLevel != null && isBeautyOn) {
            boolean on1 = false;
            if (beautyLevel.isBrightensOn && beautyLevel.mWhitenLevel > 0.0F) {
                on1 = true;
            }

            boolean on2 = false;
            if (beautyLevel.isSmoothOn && beautyLevel.mSmoothLevel > 0.0F) {
                on2 = true;
            }

            boolean on3 = false;
            if (beautyLevel.isWhitenTeethOn && beautyLevel.mWhitenTeethLevel > 0.0F) {
                on3 = true;
            }

            boolean on4 = false;
            if (beautyLevel.isNoseLeanOn && beautyLevel.mLeanNoseLevel > 0.0F) {
                on4 = true;
            }

            boolean on5 = false;
            if (beautyLevel.isBloom) {
                on5 = true;
            }

            boolean on6 = false;
            if (beautyLevel.isFaceRetouch) {
                on6 = true;
            }

            boolean on7 = false;
            if (beautyLevel.isContoursOn && beautyLevel.mContoursLevel > 0.0F) {
                on7 = true;
            }

            boolean on8 = false;
            if (beautyLevel.isPouchOn && beautyLevel.mDarkCirclesLevel > 0.0F) {
                on8 = true;
            }

            boolean on9 = false;
            if (beautyLevel.isSmilesFoldsOn && beautyLevel.mExpressionLinesLevel > 0.0F) {
                on9 = true;
            }

            return on1 || on2 || on3 || on4 || on5 || on6 || on7 || on8 || on9;
        } else {
            return false;
        }
    }

    private void updateAlbumPic() {
        if (bottomMenuView != null) {
            RecordAlbumView view = bottomMenuView.mRecordAlbumView;

            if (view != null) {
                view.changeMediaPic(VshowApplication.getInstance5().getMediaInfo());
            }
        }
    }

    private void applyFilterFromPath(String filterPath) {
        File lutFile = FileUtils2.findLutFile(filterPath);
        // photoFilterParam is set whenever a LUT path is found, even if the file does not exist.
        // The preview filter changes only when the file exists and the map holds more than one
        // entry.
        if (lutFile != null) {
            photoFilterParam.setFilterPath(lutFile.getPath());
            photoFilterParam.setFilterName(getString(2131887631));
            photoFilterParam.setFilterId(String.valueOf(1));
        }

        if (lutFile != null && lutFile.exists()) {
            if (effectInfoMap != null && effectInfoMap.size() > 1) {
                if (effectHolder == null) {
                    effectHolder = effectInfoMap.valueAt(0);
                }

                EffectItem item = new EffectItem(getString(2131887631), lutFile.getAbsolutePath(), null,
                        R.mipmap.filter_common_normal, 1, 0.8F);
                // The LUT item replaces slot 0 with the 0.8F value as passed. Both sides of the
                // preview filter then use the same path.
                effectInfoMap.setValueAt(0, item);
                if (cameraDisplay != null) {
                    item = effectInfoMap.valueAt(0);
                    if (item != null) {
                        cameraDisplay.setFilter(item.getPath(), item.getPath());
                    }
                }
            }
        } else if (effectHolder != null && effectInfoMap != null && effectInfoMap.size() > 1) {
            effectInfoMap.setValueAt(0, effectHolder);
            if (cameraDisplay != null) {
                // These lookups are by SparseArray key, clamped to at least 1. For example,
                // leftFilterId 0 reads key 1. If either item is missing, the method returns before
                // photoFilterParam is updated.
                int leftIndex = Math.max(leftFilterId, 1);
                int rightIndex = Math.max(lastFilterId, 1);
                EffectItem leftItem = effectInfoMap.get(leftIndex);
                EffectItem rightItem = effectInfoMap.get(rightIndex);
                if (leftItem == null || rightItem == null) {
                    return;
                }

                cameraDisplay.setFilter(leftItem.getPath(), rightItem.getPath());

                photoFilterParam.setFilterPath(rightItem.getPath());
                photoFilterParam.setFilterName(rightItem.getName());
                photoFilterParam.setFilterId(String.valueOf(rightIndex));
            }
        }
    }

    private void startEditActivity(List<? extends MediaInfo> outputList) {
        if (outputList != null && !outputList.isEmpty() && outputList.get(0) != null) {
            FragmentActivity ac = getActivity();
            if (ac == null) {
                return;
            } else if (ac instanceof MainTabActivity && !isLoggedIn()) {
                return;
            }
            long currentClickTime = System.currentTimeMillis();
            // Taps within 1000 ms of the last accepted one are ignored. The timestamp is recorded
            // before any later check, so it also blocks a quick retry if the launch does nothing.
            if (currentClickTime - lastEditTime < 1000L) {
                return;
            } else {
                lastEditTime = currentClickTime;
            }

            hasAudio = true;

            Intent intent = new Intent(getActivity(), EditorActivity.class);
            Bundle bundle = new Bundle();
            postLayoutReset();

            onEffectsDone();
            updateEffectTypeId(String.valueOf(activeItemType), LogVideoParams.T_DUET_MODEL_TYPE.getDesc(), false);

            AfUploadVideoInfo uploadVideoInfo = getUploadInfo();
            AliyunVideoParam param = new AliyunVideoParam();
            param.setOutputWidth(alignTo16(outputWidth));
            param.setOutputHeight(alignTo16(outputHeight));
            param.setScaleMode(VideoDisplayMode.SCALE);

            // If getFrameRate throws, the rate stays 0. Higher rates are capped at 25.
            float frameRate = 0F;
            try {
                frameRate = cameraDisplay.getFrameRate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (frameRate > 25) {
                frameRate = 25F;
            }

            // The first run uses the hardware H.264 encoder. Later runs use the FFmpeg software
            // encoder with CRF 20.
            if (VshowApplication.getInstance5().firstRun) {
                param.setVideoCodec(VideoCodecs.H264_HARDWARE);
            } else {
                param.setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG);
                param.setCrf(20);
            }

            param.setGop(50);
            param.setFrameRate((int) frameRate);
            param.setVideoQuality(VideoQuality.SSD);

            bundle.putSerializable("video_param", param);
            bundle.putString("come_from", "recorder");

            List<String> paths = getSupportedTags();
            String outputPath = outputList.get(0).getFileName();
            LogUtils.debugWithTag("BaseRecordManage", "startEditActivity outputPath:" + outputPath);
            bundle.putString("project_cache_path", outputPath);
            bundle.putStringArrayList("temp_file_list", (ArrayList) paths);
            if (uploadVideoInfo != null) {
                if (hashTagList != null && hashTagList.size() > 0) {
                    uploadVideoInfo.hashTags = hashTagList;
                }

                fillMusicInfo(uploadVideoInfo);
                if (!TextUtils.isEmpty(audioPath)) {
                    // 强制使用相册的声音
                    uploadVideoInfo.mDisableMicPhone = true;
                }
            } else {
                // With no chosen music id, the sticker's music id is used instead.
                if (TextUtils.isEmpty(musicId)) {
                    musicId = stickerMusicId;
                }

                if (!TextUtils.isEmpty(audioPath) || !TextUtils.isEmpty(musicId)) {
                    uploadVideoInfo = this.createUploadInfo(true);
                    fillMusicInfo(uploadVideoInfo);

                    if (!TextUtils.isEmpty(audioPath)) {
                        // 强制使用相册的声音
                        uploadVideoInfo.mDisableMicPhone = true;
                    }
                } else {
                    uploadVideoInfo = this.createUploadInfo(true);
                }

                if (hashTagList != null && !hashTagList.isEmpty()) {
                    uploadVideoInfo.hashTags = hashTagList;
                }
            }

            applyRatioSize(uploadVideoInfo);
            fillExtraInfo(uploadVideoInfo);

            Sticker chosenSticker = stickerViewModel == null ? null : (Sticker) stickerViewModel
                    .getSelectedSticker().f();
            String origTitle = uploadVideoInfo.activity_title;
            if (chosenSticker != null && !TextUtils.isEmpty(chosenSticker.getChartletId())) {
                uploadVideoInfo.pasterId = chosenSticker.getChartletId();
                int id = chosenSticker.getId();
                // A negative sticker id is stored as its absolute value, so -12 becomes 12.
                // Integer.MIN_VALUE stays negative because its negation overflows.
                uploadVideoInfo.frontChartletId = id < 0 ? -id : id;

                // Without an existing activity title, the sticker's activity becomes the tag and
                // title. Otherwise the existing title is kept and the sticker's activity is
                // appended as an extra hashtag.
                if (origTitle == null) {
                    if (!TextUtils.isEmpty(chosenSticker.getActivityId())) {
                        uploadVideoInfo.tag = chosenSticker.getActivityId();
                        uploadVideoInfo.activity_title = chosenSticker.getActivityTitle();
                    }
                } else {
                    if (!TextUtils.isEmpty(chosenSticker.getActivityId())) {
                        HashTagInfo hashTagInfo = new HashTagInfo(chosenSticker.getActivityTitle());
                        hashTagInfo.setId(chosenSticker.getActivityId());
                        List<HashTagInfo> list = uploadVideoInfo.hashTags;
                        if (list == null) {
                            list = new ArrayList<HashTagInfo>();
                        }

                        list.add(hashTagInfo);
                        uploadVideoInfo.hashTags = list;
                    }
                }
            } else {
                // With no usable sticker, the sticker fields are cleared only when hosted in
                // MainTabActivity.
                FragmentActivity ac2 = getActivity();
                if (ac2 != null && ac2 instanceof MainTabActivity) {
                    uploadVideoInfo.pasterId = null;
                    uploadVideoInfo.frontChartletId = 0;
                    uploadVideoInfo.tag = null;
                    uploadVideoInfo.activity_title = null;
                }
            }

            if (TextUtils.isEmpty(uploadVideoInfo.logPathId)) {
                uploadVideoInfo.logPathId = getPathID();
            }

            bundle.putSerializable("upload_video_param", uploadVideoInfo);

            // The music extras are added only if the path is an existing file or a readable URI.
            // The key_record_music_path entry is always put, even when empty.
            if (!TextUtils.isEmpty(audioPath)) {
                File audioFile = new File(audioPath);
                if (audioFile.exists()) {
                    bundle.putString("mucenter_verticalsic_path", audioPath);
                    bundle.putString("music_title", musicTitle);
                    bundle.putInt("music_start_time", cameraIndex);
                    bundle.putInt("music_total_time", musicTotalTime);
                } else if (FileUtils2.isUriReadable(VshowApplication.getInstance5(),
                        Uri.parse(audioPath))) {
                    bundle.putString("mucenter_verticalsic_path", audioPath);
                    bundle.putString("music_title", musicTitle);
                    bundle.putInt("music_start_time", cameraIndex);
                    bundle.putInt("music_total_time", musicTotalTime);
                }
            }

            uploadVideoInfo.recordPath = outputPath;
            bundle.putSerializable("KEY_MEDIA_INFO_LIST", new ArrayList<>(outputList));
            bundle.putString("key_record_music_path", audioPath);
            bundle.putInt("key_record_music_offset", cameraIndex);
            ComeFrom comeFrom = logComeFrom();
            if (comeFrom == ComeFrom.UNKNOWN && getActivity() instanceof MainTabActivity) {
                comeFrom = ComeFrom.RECORD_ROUTER_SHOOTING_VIDEO;
            }

            ComeFromTracker.Companion.attach(bundle, comeFrom);

            // Photo mode opens the editor directly, skipping the publish config, so postSourceType
            // is left unset.
            if (isPhotoMode) {
                intent.putExtras(bundle);
                launchIntent(intent);
                return;
            }

            String type = AppPreferences.getInstance6().getFirstPublishConfig();
            uploadVideoInfo.postSourceType = type;

            // "A" opens the editor, "B" opens the photo edit page when publish mode is 0 and the
            // editor otherwise, and "C" opens the photo edit page. Any other value launches
            // nothing.
            if (TextUtils.equals(type, "A")) {
                intent.putExtras(bundle);
                launchIntent(intent);
            } else if (TextUtils.equals(type, "B")) {
                int publishMode = AppPreferences.getInstance6().getPublishMode();
                if (publishMode == 0) {
                    showPhotoEditPage(bundle);
                } else {
                    intent.putExtras(bundle);
                    launchIntent(intent);
                }
            } else if (TextUtils.equals(type, "C")) {
                showPhotoEditPage(bundle);
            }
        }
    }

    private void resetMakeupInList(Makeups makeup) {
        if (makeupList == null) {
            return;
        }

        Iterator<Makeups> iterator = makeupList.iterator();
        while (iterator.hasNext()) {
            Makeups m2 = iterator.next();

            if (m2 != null && m2.id == makeup.id) {
                clearMakeupState(m2);
                break;
            }
        }
    }

    private void updateProgressUi() {
        if (!isActive || bottomMenuView == null) {
            return;
        }

        // Any duration from 1 to 2999 dims the complete button to 0.3 alpha.
        if (recordedDuration > 0 && recordedDuration < 3000) {
            bottomMenuView.setCompleteAlpha(0.3F);
        }

        if (recordedDuration == 0) {
            bottomMenuView.hideComplete();
            bottomMenuView.showMakeupIcon();

            RecordAlbumView view = bottomMenuView.mRecordAlbumView;
            if (view != null) {
                view.showMusicView();
            }

            updateMusicTitleView(true);
            // With music disabled, the controller gets a null path and offset 0 instead of the
            // chosen audio.
            if (viewModel.isMusicDisabled()) {
                editorController.setMusicInfo("", null, 0L);
            } else {
                editorController.setMusicInfo("", audioPath, cameraIndex);
            }
        }

        // With no recorded video size or duration, the delete and complete controls are hidden.
        if (getRecordedVideoSize() <= 0 || recordedDuration <= 0) {
            bottomMenuView.hideDeleteView();
            bottomMenuView.hideComplete();
            onRecordStateChanged(true);
        }

        if (mediaConfig != null) {
            mediaConfig.level = recordedDuration;
        }

        updateFixTime(recordedDuration);
        bottomMenuView.setProgress(recordedDuration, cameraDisplay.getMediaInfo());
        if (!viewModel.isMusicDisabled()) {
            viewModel.setMusicPosition(recordedDuration);
        }
        viewModel.setRecordDuration(recordedDuration);
        viewModel.notifyDurationChanged();

        updateTimeTabVisibility();
    }

    /**
     * Unlike closeOpenMakeups, this also clears the path.
     */
    private void clearMakeupState(Makeups m) {
        m.isAllOpen = false;
        m.isOpen = false;
        m.isSelected = false;
        m.allUpdate = true;
        m.path = null;
    }

    private void startFaceDetection(boolean enable) {
        // Detection starts only when not capturing, the camera is open, it is enabled, and the
        // front camera is active.
        if (!isCapturing2 && cameraOpen) {
            if (enable && cameraDisplay != null) {
                if (cameraDisplay.isFrontCamera()) {
                    if (faceAttribute == null) {
                        faceAttribute = new FaceAttributeImpl();
                    }

                    // A fresh flag for each detection session means that session stores at most
                    // one result. compareAndSet lets only one callback win, even if several arrive
                    // concurrently.
                    AtomicBoolean detected = new AtomicBoolean(false);
                    faceAttribute.startDetect(cameraDisplay, (left, top, rawObject) -> onFaceAttributeDetected(detected, left, top, rawObject));
                }
            }
        }
    }

    /**
     * The search stops at the first id match across all groups.
     */
    private void resetMakeupInGroups(Makeups makeup) {
        Map<Integer, List<Makeups>> _makeupMap = this.makeupMap;
        if (_makeupMap == null) {
            return;
        }

        Iterator<Map.Entry<Integer, List<Makeups>>> iterator2 = _makeupMap.entrySet().iterator();

        while (iterator2.hasNext()) {
            List<Makeups> makeparams = iterator2.next().getValue();
            Iterator<Makeups> iterator = makeparams.iterator();

            while (iterator.hasNext()) {
                Makeups m2 = iterator.next();
                if (m2 != null && m2.id == makeup.id) {
                    clearMakeupState(m2);
                    return;
                }
            }
        }
    }

    private void onWidthAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values. requestLayout is needed for the new width to
        // take effect, and alpha is forced to 1 on every frame.
        int animatedValue = (Integer) animation.getAnimatedValue();
        cameraContainer.getLayoutParams().width = animatedValue;

        cameraContainer.setAlpha(1.0F);
        cameraContainer.requestLayout();
    }

    private void updateCompleteSelected() {
        if (completeView != null) {
            if (!isPhotoMode) {
                // Never selected in photo mode or when a monkey test user is detected.
                if (!MonkeyDetector.isUserMonkey()) {
                    completeView.setSelected(true);
                }
            }
        }
    }

    /**
     * Resets to trim 0, shadow 0, ratio 1 and speed 0. The license store is cleared even when no
     * setting exists.
     */
    public static void resetMoreMenuSetting() {
        if (moreMenuSetting != null) {
            moreMenuSetting.trim = 0;
            moreMenuSetting.shadow = 0;
            moreMenuSetting.ratio = 1;
            moreMenuSetting.speed = 0;
        }
        LicenseLiveStore.Companion.getInstance().clearAll();
    }

    public static MoreMenuSetting moreMenuSetting;

    protected ObjectAnimator fadeAnimator;
    protected boolean isFlashOn;
    protected long lastEditTime;

    private boolean isBeautyOn;
    private boolean frontCameraFlag;
    private PhotoFilterParam photoFilterParam;

    protected String stickerMusicId;
    protected String musicPath2;
    protected String musicId;
    protected String musicTitle;
    private EffectInfo downloadHelper;
    protected EffectInfo mediaConfig;
    protected EffectManager2 editorController;
    public RecordBottomMenuView bottomMenuView;

    protected DownloadProgressHolder cameraController;
    protected LoadingDialog loadingDialog2;
    protected List<HashTagInfo> hashTagList;
    private LinkedHashMap<Integer, Makeups> makeupMap2;

    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;

    private SparseArray<EffectItem> effectInfoMap;
    private EffectItem effectHolder;
    private int lastFilterId;
    private int leftFilterId;
    private FaceAttributeImpl faceAttribute;
    protected int activeItemType;

    protected boolean isCapturing;
    protected volatile boolean isPaused2;
    protected volatile boolean isPausing;
    protected volatile boolean isCapturing2;
    private volatile boolean cameraOpen;
    protected int cameraFacing2;
    private PasterDialogHelper paster;
    protected int musicTotalTime;
    protected CameraGridView gridView;
    private TextView completeView;
    protected ImageView guideImage;
    protected List<Makeups> makeupList;
    protected Map<Integer, List<Makeups>> makeupMap;

    private volatile boolean isActive = false;

    private IDynamicHttpCallback dynamicHttpCallback;
    private Event1Min statEvent;
    private IDynamicSoCallback soCallback;
    protected StickerViewModel stickerViewModel;

    private int cameraFacing;

    /**
     * Only codes 8 and 9 are remapped by cameraFacing. Facing 1 gives 12 or 13, facing 0 keeps 8
     * or 9, and any other facing gives 10 or 11. All other codes pass through unchanged.
     */
    private int mapCameraCode(int code) {
        if (code == 8) {
            if (cameraFacing == 1) {
                code = 12;
            } else if (cameraFacing == 0) {
                code = 8;
            } else {
                code = 10;
            }
        } else if (code == 9) {
            if (cameraFacing == 1) {
                code = 13;
            } else if (cameraFacing == 0) {
                code = 9;
            } else {
                code = 11;
            }
        }
        return code;
    }

}
