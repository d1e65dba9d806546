package com.talriza.chat.camera.recorder.activity.record;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.aliyun.common.utils.CommonUtil;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.effect.dynamicso.IDynamicSoCallback;
import com.galviza.lannetro.camera.camera.CameraListener;
import com.galviza.lannetro.camera.core.CameraDisplayImpl;
import com.galviza.lannetro.camera.listener.OnRecodeListener;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.common.nature.NatureReporter;
import com.talriza.chat.camera.recorder.activity.record.widget.CameraGridView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordAlbumView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.MusicProgressUtils;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.BackgroundMusicPlayer;
import com.talriza.chat.utils.CommonUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.sticker6.StickerEditor;
import editor.EditorController;
import app.editor2.EffectInfo;
import app.editor2.EffectManager2;
import filter.EffectItem;
import helper.RecordHelper;
import app.util2.NetworkUtils2;
import app.editor3.QuickyPostFragment;
import app.sticker4.StickerViewModel;

public class RecordVideoFragment extends BaseRecordActivity implements MediaPlayer.OnCompletionListener {
    public RecordBottomMenuView bottomMenuView;
    private int retryCount;
    protected boolean isFlashOn;
    protected AfUploadVideoInfo uploadVideoInfo;
    protected RelativeLayout tipLayout;
    private boolean hasBeautyHint;
    protected StickerViewModel stickerViewModel;
    protected int itemWidth;
    protected EffectManager2 effectManager;
    private RecordHelper recordHelper;
    protected EditorController editorController;
    protected int musicTotalTime;
    protected Context context;
    protected CameraGridView cameraGridView;
    protected String musicId;
    protected String musicCoverUrl;
    protected int cropMode;
    protected ViewStub recordViewStub;
    protected int currentFilterType;
    private int pendingStatus;
    protected EffectInfo mediaConfig;
    private boolean isNeedRefresh;
    protected RecordRightMenuView rightMenuView;
    protected List<CameraEffectTypeId> effectTypeIds;
    protected ObjectAnimator tipAnimator;
    protected int stickerId;
    protected String pasterString;
    public int lastOrientation;
    private volatile boolean isActive = false;
    protected boolean isCapturing = false;
    private int rightFilterId;
    protected boolean destroyed;
    protected long recordStartTime;
    protected String musicTitle;
    protected int recordType;
    protected int guideOffset;
    protected int selectedTab;
    private int countdownIndex;
    private boolean isCapturing3;
    private boolean isCompleteShown;
    private String nextFragmentTag;
    private boolean frontCameraFlag;
    private boolean stickerLoaded;
    protected List<Makeups> makeupList;
    protected Map<Integer, List<Makeups>> makeupMap;
    private boolean isDefaultLayout;
    int tipCount;
    private ComeFrom comeFrom;
    protected OnEffectListener effectListener;
    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;
    private Handler backgroundHandler;
    protected OnRecodeListener recodeListener;
    private IDynamicSoCallback soCallback;


    /**
     * Stop record
     */
    public void stopRecording(boolean stop) {
        // This does nothing while the page is inactive. isActive is volatile, so a change made on
        // another thread is seen here.
        if (!this.isActive) {
            return;
        }
        // Media is deleted before the view-model state is cleared. The display then gets its limit
        // back from maxDuration before the music progress stops and the player is released.
        this.deleteAllMedia(stop);
        this.viewModel.clearState();
        this.cameraDisplay.setMaxDurationMs(this.maxDuration);
        MusicProgressUtils.getInstance().stop();
        BackgroundMusicPlayer.getInstance().release();
    }

    /**
     * StickerSo load caller
     *
     * @return true is initialized, false is not initialized
     */
    public boolean initEffectSo() {
        if (cameraDisplay != null) {
            DynamicSoManager.Companion companion = DynamicSoManager.Companion;
            // This registers the page and callback on every call, even when the library turns out
            // not to be loaded.
            companion.getInstance().initPage(v1(), createDynamicSoCallback());
            boolean isLoadSo = companion.getInstance().isLoadSo();
            // Effects are switched to synchronous creation and re-initialised only once the
            // library has loaded. Otherwise false is returned and nothing else changes.
            if (isLoadSo) {
                cameraDisplay.setSyncCreateEffect(true);
                cameraDisplay.repeatingInitEffect();
                if (editorController != null) {
                    editorController.resetBeauty();
                }
            }
            return isLoadSo;
        }
        // Without a camera display nothing is registered and the result is always false.
        return false;
    }

    public void processMediaInfo() {
        try {
            // Any exception from fetching or reporting is swallowed, so one bad clip stops the
            // reporting of the clips after it.
            List<MediaInfo> infoList = cameraDisplay != null ? cameraDisplay.getMediaInfo() : null;
            if (infoList != null) {
                for (MediaInfo m : infoList) {
                    reportLastStickerUsage(m);
                }
            }
        } catch (Exception exception) {
            // ignore
        }
    }

    /**
     * Handles a change of the makeup download status.
     */
    public void onMakeupStatusChanged(Makeups makeups){
        // Each download status takes its own branch. Statuses 5 and 4 both reset an open popup and
        // remove the makeup, but only 5 shows a network tip or a toast. Any other status is
        // ignored.
        int status = makeups.downStatus;
        if(status == 3){
            applyMakeup(makeups);
            dismissProgress();
        }else if(status == 5){
            if(isPopupShowing()){
                resetRecordState();
            }
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                showNoNetworkTip();
            } else {
                showToast(2131886866);
            }
            removeMakeup2(makeups);
        }else if(status == 4){
            if(isPopupShowing()){
                resetRecordState();
            }
            removeMakeup2(makeups);
        }else if(status == 2){
            // Makeup flags and loading progress are set only when there is no bottom menu or
            // permission is missing. Editor updates happen either way.
            if(bottomMenuView==null || !permissionHelper.hasPermission()) {
                makeups.isOpen = true;
                makeups.isSelected = true;
                makeups.allUpdate = true;
                showLoading(makeups.progress, true);
            }
            if (editorController != null) {
                updateMakeupParam(makeups);
                editorController.onMakeupSelected(makeups);
            }
        }
    }
    protected boolean needChangeDefaultSpeedIndex;

    /**
     * Clear effect type list
     */
    public void clearEffectTypes() {
        List<CameraEffectTypeId> list = effectTypeIds;
        if (list == null) return;
        list.clear();
    }

    /**
     * Reset TimeLine
     */
    public void resetTimeline(){
        if (!isActive) {
            return;
        }
        editorController.setTimeFixDuration(maxDuration);
        // Music selections are cleared and pushed to the editor and bottom menu only in mode 0
        // with a media config present.
        if(mediaConfig !=null && moreMenuSetting.mode == 0) {
            mediaConfig.musicVolumes.clear();
            mediaConfig.selectedMusicIds.clear();
            editorController.setEffectInfo(mediaConfig);
            bottomMenuView.setFixTimeList(mediaConfig.selectedMusicIds);
        }
    }

    @Override
    public void x2(Bundle savedInstanceState) {
        super.x2(savedInstanceState);
        // A restored instance takes its values from the saved bundle, keeping the current values
        // as fallbacks.
        if (savedInstanceState != null) {
            frontCameraFlag = savedInstanceState.getBoolean("is_home_tab", false);
            recordType = savedInstanceState.getInt("record_type", recordType);
            stickerLoaded = savedInstanceState.getBoolean("_sticker_anim", stickerLoaded);
        } else {
            // On a fresh start the flag is true only when hosted by MainTabActivity. Any other
            // host turns auto-clean of this resource off.
            frontCameraFlag = (o1() instanceof MainTabActivity);
            if(!frontCameraFlag) {
                VsAutoCleanManager.Companion companion = VsAutoCleanManager.Companion;
                companion.getInstance().getResource().setEnabled(false);
            }
        }
    }

    @Override
    public void onVisible() {
        if (isDefaultLayout) {
            if (stickerViewModel != null) {
                Boolean loading = (Boolean) stickerViewModel.getLoading().f();
                // The LiveData value may be null, so it is checked before unboxing.
                if (loading != null && loading) {
                    stickerViewModel.fetchStickerList(getRecordType2());
                }
                stickerViewModel.retryPendingSticker();
            }

            // The explicitly set sticker takes priority over currentSticker.
            Sticker  _sticker = this.sticker!=null?this.sticker:currentSticker;
            if(needsStickerDownload(_sticker)){
                List<Sticker> stickers = new ArrayList<>();
                stickers.add(_sticker);
                if(stickerViewModel != null) {
                    stickerViewModel.preDownloadStickers(stickers);
                }
            } else {
                if (mainHandler != null) {
                    // A sticker that needs no download only gets its tip reset, after 20 ms.
                    mainHandler.postDelayed(() -> resetStateDelayed(), 20);
                }
            }
        }

        applyMakeupData();
        if(bottomMenuView!=null){
            bottomMenuView.onConnectivityAvailable();
        }
    }

    /**
     * on Sticker downStatus changed
     */
    public void onStickerStatusChanged(Sticker _sticker) {
        // Events for any sticker other than stickerId are ignored. Status 5 clears the sticker
        // only while a popup is showing.
        if((stickerId == _sticker.getId()) && (_sticker.getDownStatus()== 3)){
            applySticker(_sticker);
            restoreStatus();
        }else if((stickerId == _sticker.getId()) && (_sticker.getDownStatus()==5)){
            if(isPopupShowing()){
                clearSticker(_sticker.getDownStatus());
            }
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                showNoNetworkTip();
            }
        }else if((stickerId == _sticker.getId()) && (_sticker.getDownStatus()==2)){
            if(bottomMenuView==null || !permissionHelper.hasPermission()) {
                showDownloadProgress(_sticker.getProgress(), true);
            }
        }
    }

    /**
     * Reset view of next page.
     */
    public void resetPublishFragment() {
        try {
            // Any failure while looking up or resetting the next page is ignored.
            Fragment fragment = u1().findFragmentByTag(nextFragmentTag);
            if (fragment instanceof QuickyPostFragment) {
                Log.v("resetPublishFragment", "cls:" + getClass().getSimpleName()
                        + ", method:resetPublishFragment");
                QuickyPostFragment quickyPostFragment = (QuickyPostFragment) fragment;
                quickyPostFragment.resetPanelState();
                quickyPostFragment.K1().Z0();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Start record
     */
    protected boolean startRecord(boolean isEditOnly) {
        // prepareCamera runs before the free-space check, so the camera is prepared even when
        // recording is then refused. The limit is 50,000,000 bytes, about 47.7 MiB. Below it a
        // toast is shown and false is returned before any recording state is touched.
        prepareCamera(isEditOnly);

        if (CommonUtil.SDFreeSize() < 50000000) {//less than 50 MB free
            Toast.makeText(o1(), 2131886129, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The counters are reset before recording starts. Reporting, saving effects and clearing
        // the sticker cache happen only after recording has begun.
        resetAndCount();
        startRecording();
        if (stickerViewModel != null) {
            stickerViewModel.startRecord();
        }
        reportParams();
        saveSelectedEffects();
        cleanStickerCache();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requestCode selects the branch, and results outside these four codes are ignored.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                String originalAudioPath = data.getStringExtra("mucenter_verticalsic_path");
                int flPoint = data.getIntExtra("music_start_time", 0);
                int timeDuration = data.getIntExtra("music_total_time", 0);
                String musicId = data.getStringExtra( "music_id");
                // An empty music id is stored as "", and only a non-empty id is passed to
                // auto-clean.
                if (!TextUtils.isEmpty(musicId)) {
                    this.musicId = musicId;
                    VsAutoCleanManager.Companion companion = VsAutoCleanManager.Companion;
                    companion.getInstance().getResource().setMusicId(this.musicId);
                }else {
                    this.musicId = "";
                }

                setMusicTitleAndCover(
                        data.getStringExtra("music_cover_url"),
                        data.getStringExtra("music_title")
                );

                currentFilterType = data.getIntExtra("music_select_local", 0);
                cropMode = data.getIntExtra("music_need_crop", 0);

                audioPath = originalAudioPath;
                cameraIndex = flPoint;
                musicTotalTime = timeDuration;
                guideOffset = data.getIntExtra("music_type", guideOffset);

                boolean cancelMusic = data.getBooleanExtra("INTENT_KEY_CANCEL_MUSIC", false);
                // Cancelling overrides the values just read from the intent. Title, cover, path,
                // start point and total time are reset and the bottom menu is told.
                if (cancelMusic) {
                    this.musicId = "";
                    musicTitle = getResources().getString(2131886402);
                    musicCoverUrl = "";
                    audioPath = "";
                    cameraIndex = 0;
                    musicTotalTime = 0;
                    bottomMenuView.cancelMusic();
                }

                if (editorController != null) {
                    // The editor receives the start time from the intent, flPoint, rather than
                    // cameraIndex.
                    editorController.setMusicInfo(musicTitle, audioPath, flPoint);
                }
                AfUploadVideoInfo mInfo = getUploadInfo();
                if (mInfo == null) {
                    // Upload info is created on demand, and may still be null afterwards.
                    mInfo = createUploadInfo(false);
                }
                if (mInfo != null) mInfo.musicClassify = guideOffset;
                fillMusicInfo(mInfo);

                StickerEditor.ClipInfo clipInfo = new StickerEditor.ClipInfo(audioPath,
                        this.musicId, cameraIndex, -1);
                viewModel.addClip(clipInfo);

                // This only runs while isCompleteShown is set, and it clears the flag first. It
                // forces a 15000 ms limit onto the display, bottom menu, editor and timeline.
                if (isCompleteShown) {
                    isCompleteShown = false;
                    maxDuration = 15000;
                    // setMaxDuration takes seconds while the other setters take milliseconds, so
                    // 15000 / 1000 = 15.
                    cameraDisplay.setMaxDuration(maxDuration / 1000);
                    bottomMenuView.setTotalTime(maxDuration);
                    if (editorController != null) {
                        editorController.setTimeFixDuration(maxDuration);
                    }
                    resetTimeline();
                    if (!bottomMenuView.isStickerViewShowing()) {
                        updateTimeTabVisibility();
                    }
                }
            }
        } else if (requestCode == 2003) {
            if (resultCode == Activity.RESULT_OK) {
                AfUploadVideoInfo uploadVideoInfo = null;
                // The extra is read only when present, so an absent extra leaves the info null and
                // nothing is finished.
                if (data.getSerializableExtra("upload_video_param") != null) {
                    uploadVideoInfo = (AfUploadVideoInfo) data.getSerializableExtra(
                            "upload_video_param");
                }
                Log.w("BaseRecordManage", "AfUploadVideoInfo " + uploadVideoInfo);
                if (uploadVideoInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("upload_video_param", uploadVideoInfo);
                    o1().setResult(Activity.RESULT_OK, intent);
                    o1().finish();

                }
            } else if (resultCode == 2001) {
                o1().setResult(resultCode, data);
                o1().finish();
            }
        } else if (requestCode == 2005) {
            if (null == bottomMenuView) return;
            // Only limits of 15000 and 60000 ms move the tab, to positions 1 and 2. Any other
            // limit leaves the tab as it is.
            if (maxDuration == 15000) {
                bottomMenuView.setSelectedTabPosition(1);
            } else if (maxDuration == 60000) {
                bottomMenuView.setSelectedTabPosition(2);
            }

            RecordAlbumView mRecordAlbumView = bottomMenuView.mRecordAlbumView;
            if(mRecordAlbumView != null) {
                mRecordAlbumView.changeMediaPic(VshowApplication.getInstance().getMediaInfo());
            }
        } else if(requestCode == 2006) {
            if (resultCode == Activity.RESULT_OK) {
                comeFrom = logComeFrom();
                setLogComeFrom(ComeFrom.RECORD_ALBUM);
                // The name is fully qualified because it clashes with the imported lannetro
                // MediaInfo. The picked file's path and duration are copied into the lannetro type.
                com.talriza.chat.camera.recorder.common.media.MediaInfo mediaInfo = (com.talriza.chat.camera.recorder.common.media.MediaInfo) data.getExtras().getSerializable("croppic");
                MediaInfo info = new MediaInfo(mediaInfo.filePath, mediaInfo.duration);
                startEditPage(info);
            }
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if(effectManager!=null && editorController!=null){
            setMakeupData(makeupList, makeupMap);
        }

        if (mainHandler != null) {
            mainHandler.postDelayed(() -> resetStateOnStart(), 20);
        }
    }

    private void reportRecordEvent() {
        StatisticsManager.reportSimpleLaunch(100193);
    }

    private void deferWhenIdle(boolean flag) {
        // The failure handler runs on the UI thread, and only when loading reports false.
        if (!flag) {
            runOnUiThread(() -> onDynamicSoLoadFailed());
        }
    }

    // Rounds to the nearest multiple of 16.
    private int alignTo16(int size) {
        // Math.round on a float rounds half up. For example 100 / 16 = 6.25 becomes 96, and 104 /
        // 16 = 6.5 becomes 112.
        return Math.round(size / 16.0F) * 16;
    }

    // The fourth value is passed twice on purpose.
    private void handleLayoutChange(int value1, int value2, int value3, int value4, int value5, int value6,
            int value7, int value8, long timestamp) {
        animateLayoutChange(value1, value2, value3, value4, value4, value5, value6, value7, value8, timestamp);
    }

    private void onSettingsClick(View view) {
        CommonUtils.openSettings(v1());
    }

    private void setupCameraListener() {
        cameraDisplay.setCameraStateListener(new CameraListener() {
            @Override
            public void onOpenFail() {
                Log.e("sticker", "onOpenFail");
                RecordVideoFragment.this.onCameraOpenFailed();
            }

            @Override
            public void onOpenSuccess() {
                Log.e("sticker", "onOpenSuccess");
                NatureReporter.report("camera_open");
                RecordVideoFragment.this.scheduleDelayedInit();
            }
        });
    }

    private void onMakeupUpdated(Makeups makeups) {
        if (makeups != null) {
            onMakeupStatusChanged(makeups);
        }
    }

    private void setFilterIntensity(float intensity) {
        // Only values above 1 are clamped. The display receives the complement, so an intensity of
        // 0.3 gives a filter ratio of 0.7.
        float ratio = intensity > 1.0F ? 1.0F : intensity;
        cameraDisplay.setFilterRatio(1.0F - ratio);
    }

    private void restoreStatus() {
        showStatusTip(pendingStatus);
    }

    private void onSdkResult(com.galviza.mobileffmpeg.util.Pair pair) {
        handleSdkResult(pair);
    }

    public static void notifyLayoutChange(RecordVideoFragment fragment, int value1, int value2, int value3, int value4,
            int value5, int value6, int value7, int value8, long timestamp) {
        fragment.handleLayoutChange(value1, value2, value3, value4, value5, value6, value7, value8, timestamp);
    }

    private void updateTimeTabVisibility() {
        // The tab is VISIBLE (0) only when completion is not shown, the duration is not fixed and
        // nothing is recorded. In every other case it is GONE (8).
        bottomMenuView.setTimeTabVisibility(!isCompleteShown && !isDurationFixed && recordDuration == 0 ? 0 : 8);
    }

    private void onStickerUpdated(Sticker sticker) {
        if (sticker != null) {
            onStickerStatusChanged(sticker);
        }
    }

    private void ignoreEvent() {}

    private void animateStickerTipSecond() {
        animateStickerTip(2);
    }

    private void updateCapturing(Boolean capturing) {
        if (capturing != null) {
            isCapturing = capturing;
        }
    }

    /**
     * Every value is accepted.
     */
    private static boolean acceptAll(int value) {
        return true;
    }

    private void clearAllStickers() {
        clearSticker(0);
    }

    private void removeDelayedMessage() {
        // This removes only messages with what 92. Runnables posted to the same handler stay
        // queued.
        mainHandler.removeMessages(92);
    }

    private void onFilterItemClick(int position, EffectItem item) {
        selectFilter(item, false);
    }

    private int getRecordType2() {
        // The front-camera flag gives record type 1; without it the type is 2.
        return frontCameraFlag ? 1 : 2;
    }

    private void resetStateDelayed() {
        animateStickerTip(0);
    }

    private void resetStateOnStart() {
        animateStickerTip(0);
    }

    private String getTabValue() {
        int tab = selectedTab;
        // Tab 2 maps to "0" and tab 1 to "1". Any other tab gives null.
        return tab == 2 ? "0" : tab == 1 ? "1" : null;
    }

    private void clearStickerTip() {
        animateStickerTip(0);
    }

    private void clearStickerTipLater() {
        animateStickerTip(0);
    }

    private void onResetClick(View view) {
        resetRecordState();
    }

    private void onResetTipClick(View view) {
        resetRecordState();
    }

    private void showTipLayout() {
        // 0 is View.VISIBLE.
        tipLayout.setVisibility(0);
    }

    private void onClearStickerClick(View view) {
        clearAllStickers();
    }

    private void onClearStickerTipClick(View view) {
        clearAllStickers();
    }

    private void onPermissionSettingClick(View view) {
        CommonUtils.openSettings(v1());
    }

    private void startDownloadSticker() {
        downloadSticker();
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    private void hideTipLayout() {
        // 8 is View.GONE.
        tipLayout.setVisibility(8);
    }

    protected void restartRecordingFromStart(boolean flag1, boolean flag2) {
        // -1 is passed as the position to restart from.
        restartRecordingFrom(-1L, flag1, flag2);
    }

    protected void startWithDefaultOptions(boolean flag) {
        startWithOptions(flag, true, true, true);
    }

    public void resetRenderView() {
        switchRenderView(false);
    }

    public void refreshAlbumPic() {
        runOnUiThread(() -> updateAlbumPic());
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.isNeedRefresh = needRefresh;
    }

    protected void postUpdateMusicPlayback() {
        runOnUiThread(() -> updateMusicPlayback());
    }

    protected void onCameraOpenFailed() {
        // The corner image is hidden 500 ms after a failed camera open.
        mainHandler.postDelayed(() -> hideCornerImage(), 500L);
    }

    protected void onExtraPrepare() {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    protected void onExtraReset() {}

    protected void onExtraStateChanged(boolean state) {}

    @Override
    public void b3() {
        super.b3();
    }

    protected void initItemWidth() {
        // Integer division is used, so a width of 1080 px gives items of 216 px.
        itemWidth = getResources().getDisplayMetrics().widthPixels / 5;
    }

    protected void onExtraViewCreated(View view) {}

    protected void onExtraRelease() {}

    @Override
    public void c3() {
        super.c3();
    }

    public AfUploadVideoInfo getUploadInfo() {
        return uploadVideoInfo;
    }

    protected void onExtraStart() {}

    protected void onExtraFinish() {}

    @Override
    public String getClsName() {
        // The reported name is "CameraRecordFragment", not this class's own name.
        return "CameraRecordFragment";
    }

    protected View inflateContentView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(2131558554, group, false);
    }

    protected void onExtraShow() {}

    protected void onExtraHide() {}

    protected boolean canStartRecord() {
        return isReadyToRecord();
    }

    @Override
    public void onCompletion(MediaPlayer player) {}

    public boolean isSoCallbackEmpty() {
        return soCallback == null;
    }

    public boolean hasRecordedVideo() {
        // A recording exists when there is recorded duration or at least one clip.
        return recordDuration > 0 || getClipCount() > 0;
    }

    @Override
    protected boolean isRecordPage() {
        return true;
    }

    protected void restartRecordingFrom(long position, boolean flag1, boolean flag2) {
        restartRecording(position, true, flag1, flag2);
    }

    protected void resumeBackgroundMusic() {
        BackgroundMusicPlayer.getInstance().resume();
    }
}
