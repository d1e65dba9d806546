/*
 * Records a duet: the camera films next to a source clip, which must be loaded first. onCreate
 * reads the clip URL, id, duration, duet type and hashtags from the intent and builds the view
 * model before the base setup runs. onViewInitialized then starts loadMixVideo. That call uses a
 * cached local file if one exists, and otherwise asks the view model for the material or the
 * download. The view model's observers feed startConcatFromPath and then onMixLoaded, which stores
 * the clip's video and audio paths. onMixLoaded and onCameraOpenSuccess can fire in either order,
 * and whichever comes second calls startDuet. activeItemType (0 camera left, 1 camera right, 2
 * camera full screen) drives every layout step, and concatListener3 sends the recorded clips to
 * the edit screen.
 */
package app.dialog4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.mobileffmpeg.Transcoder;
import com.galviza.mobileffmpeg.util.Pair;
import com.galviza.lannetro.camera.contract.CameraType;
import com.galviza.lannetro.camera.core.CameraBuilder;
import com.galviza.lannetro.camera.core.CameraDisplayImpl;
import com.galviza.lannetro.camera.duet.OnFirstFrameLister;
import com.galviza.lannetro.camera.listener.OnConcatVideoListener;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordAlbumView;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfigSdkBean;
import com.talriza.chat.camera.recorder.widget.view.OptionDialog;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.response.BaseResponse;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.TickingCountDownTimer;

import app.util2.AndroidUtils;
import app.util2.ToastUtils2;
import app.preload.VideoPreloadManager;
import app.ratio.VideoSizes;

import java.util.ArrayList;
import java.util.List;

public class DuetRecordFragment extends RecordVideoFragment {
    /**
     * When an option is picked, that layout type is applied at once. Dismissing the dialog
     * restores the menus, brings the bottom menu back to the front, and hides the side cover only
     * if the source player is already playing.
     */
    OptionDialog.OptionSelectListener dialogListener= new OptionDialog.OptionSelectListener() {
        @Override
        public void onOptionSelected(int type) {
            applyDuetType(type);
        }

        @Override
        public void onDismiss() {
            restoreMenus();
            DuetRecordFragment.this.bottomMenuView.setVisibility(View.VISIBLE);
            DuetRecordFragment.this.bottomMenuView.bringToFront();
            if (DuetRecordFragment.this.cameraDisplay != null && DuetRecordFragment.this.isPreviewPlaying()){
                hideCover();
            }

        }
    };

    /**
     * Holds the source clip's view. It is bound in onItemBound, made visible in onMixLoaded and
     * positioned by layoutContainer, always on the side opposite the camera.
     */
    private FrameLayout duetContainer;

    /**
     * Local file of the source clip. startConcatFromPath sets it and extractVideoMetadata reads
     * it.
     */
    private String sourcePath;

    private OptionDialog duetDialog;

    private Context hostContext;

    /**
     * Dialog for the final combine of the recorded clips. It is null whenever none is shown, so
     * the null check in onFinishRecordClick stops a second combine from starting while one is
     * running.
     */
    private LoadingDialog progressDialog;

    /**
     * True while the source clip is downloading or being prepared. It is set by showLoading and
     * updateProgress and cleared on load or error. onCloseClick uses it to decide whether to ask
     * for confirmation.
     */
    private boolean concatInProgress = false;

    private boolean mixLoaded=false;

    /**
     * Cancelled and cleared by releaseTask.
     */
    private TickingCountDownTimer pendingTask;

    private boolean autoCleanTriggered;

    /**
     * Clip length in milliseconds from the intent, 15000 by default. It is used as maxDuration
     * when the file reports a duration that is not positive.
     */
    private float mixDuration;


    /**
     * Bundle key that onSaveInstanceState writes and onCreate reads back.
     */
    protected  static String mixVideoUrlKey="mixVideoUrl";

    /** Duet state kept by this page: the camera display was built for a duet, and the source load stage (1 loading, 2 ready). */
    private boolean isDuetMode;
    private int duetSourceState;

    /** The duet source: its URL (from the intent or the material), and the local video and audio files once loaded. */
    private String mixVideoUrl;
    private String sourceVideoPath;
    private String sourceAudioPath;

    /**
     * Frame size of the source clip, read from its metadata. Both stay 0 until it has been read,
     * and layoutContainer keeps the container's current size while either is 0.
     */
    private float videoWidth,videoHeight;

    /**
     * Reads the width, height and duration of sourcePath. A missing key makes parseFloat throw,
     * and so does an unreadable file; the error is printed, and the fields not yet reached keep
     * their old values. The retriever is released in every case.
     */
    private void extractVideoMetadata() {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(sourcePath);

            videoWidth = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)){
                // Durations are in milliseconds. Example: "12345" gives maxDuration 12345; "0"
                // falls back to mixDuration, for example 15000.
                maxDuration = (int) (Float.parseFloat(duration) > 0 ? Float.parseFloat(duration) : mixDuration);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Taken from the activity's ViewModelProvider, so it is shared with anything else in the same
     * activity. releaseRecorder sets it to null.
     */
    private DuetMaterialViewModel duetViewModel;

    private final float sidePanelHeightRatio = 0.8888889f;

    /**
     * Set on the first camera open. Together with sourceVideoPath it decides whether onMixLoaded
     * or onCameraOpenSuccess calls startDuet.
     */
    private boolean cameraOpened;

    /**
     * Order: the source container, then the camera panel, then the camera display's duet type,
     * then the grid and animated views, then the title. Last, the type is stored in
     * AppPreferences.
     */
    private void applyDuetType(int type) {
        this.activeItemType = type;
        layoutContainer(type);
        layoutPreview(type);
        setDuetTypeOnView(type);
        layoutCameraViews();
        onRecordPrepared();
        AppPreferences.getInstance().setDuetMode(this.activeItemType);
    }

    // Maps the duet type passed in the intent to the layout type used here
    private void mapDuetType(int type) {
        // Example: intent type 2 gives 1 (camera right), 3 gives 2 (full screen), and 0, 1 or any
        // other value gives 0.
        switch (type) {
            case 2:
                activeItemType=1;
                break;
            case 3:
                activeItemType=2;
                break;
            default:
                activeItemType=0;
                break;
        }
    }



    /**
     * Uses INVISIBLE rather than GONE, so the side preview keeps its place in the layout.
     */
    private void hideCover() {

        if (sidePreviewView != null){
            sidePreviewView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the first call builds the dialog and starts the load. While loadingDialog2 is non-null,
     * later calls do nothing. The dialog's action goes to onRetryClick, which closes the page the
     * same way the back button does.
     */
    private void showLoadingDialog() {
        if (loadingDialog2 == null) {
            loadingDialog2 = new LoadingDialog(getContext(), com.talriza.chat.net.R.color.cl31_30_p);
            loadingDialog2.setCancelEnabled(true);
            loadingDialog2.clearContent();
            loadingDialog2.setActionListener(this::onRetryClick);
            loadMixVideo(mixVideoUrl);
        }
    }


    /**
     * A new dialog is built on each call. onDuetTypeClick shows it.
     */
    private void showDuetDialog() {
        duetDialog=new OptionDialog(getContext());
        duetDialog.setSelectionListener(dialogListener);
    }

    private void onRetryClick(View view){
        handleBack();
    }

    /**
     * Picks the source in this order: the given URL, then the URL stored for videoId, then a
     * cached local file for that URL, which skips the network entirely. Otherwise it marks the
     * load as stage 1 and shows progress. With no URL at all it requests the material by id, and
     * otherwise it downloads the URL. Results return through the observers set up in
     * initViewModel.
     */
    private void loadMixVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            url = AppPreferences.getInstance().getDuetVideoUrl(videoId);
        }
        if (!TextUtils.isEmpty(url)) {
            String localPath = AppPreferences.getInstance().getDuetVideoPath(url);
            if (!TextUtils.isEmpty(localPath)) {
                startConcatFromPath(localPath);
                return;
            }
        }

        duetSourceState=1;
        showLoading();
        if (TextUtils.isEmpty(url)) {
            duetViewModel.requestMaterial(videoId);
        }else {
            duetViewModel.loadVideoSource(url);
        }
    }

    private void initViewModel() {
        // Both loadMixVideo and createCameraDisplay dereference duetViewModel, so it is created
        // here, before super.onCreate.
        duetViewModel = new ViewModelProvider(requireActivity()).get(DuetMaterialViewModel.class);
        // Observers are bound to this fragment's lifecycle. Local path leads to preparation,
        // progress to the dialog, the prepared pair to onMixLoaded, a server response to
        // onMixError, and material to onMixResult.
        duetViewModel.getLocalPath().observe(this, this::startConcatFromPath);
        duetViewModel.getProgress().observe(this, this::onProgressUpdate);
        duetViewModel.getIntResult().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == null) {
                    return;
                }
                switch (integer) {
                    // Codes 0 and 255 pass silently. Any other non-null code, such as 3, shows the
                    // "video does not exist" toast.
                    case 255:
                    case 0:
                        break;
                    default:
                        showToastRes(R.string.lannetro_failed_view_unexist);
                        break;

                }
            }
        });
        duetViewModel.getPairResult().observe(this, this::onMixLoaded);
        duetViewModel.getResponse().observe(this, this::onMixResponse);
        duetViewModel.getMaterial().observe(this, this::onMixResult);
    }

    private boolean surfaceReady=false;
    /**
     * Set when the duet player draws its first frame. showCover checks it, so the side cover never
     * appears before that frame exists.
     */
    private boolean firstFrameRendered;




    /**
     * The container is shown only when both surfaceReady and mixLoaded are true. Once any clip has
     * been recorded the cover is hidden; before that it is shown.
     */
    private void showPreview(){
        if(surfaceReady && mixLoaded){
            duetContainer.setVisibility(View.VISIBLE);
        }
        if (getClipCount() > 0){
            hideCover();
        }else {
            showCover();
        }
    }

    /**
     * A negative progress value means failure: onMixError with code 1 shows the generic toast and
     * finishes the activity.
     */
    private void onProgressUpdate(Float progress) {
        if (progress < 0) {
            onMixError(1, null);
        } else {
            updateProgress(progress);
        }
    }

    /**
     * A null pair means preparation failed. The loading dialog is dropped and the activity
     * finishes without a toast. Otherwise the first element is the video path and the second the
     * audio path.
     */
    private void onMixLoaded(Pair pair) {
        if (pair == null) {
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
            concatInProgress = false;
            setBottomVisible(true);
            Activity activity=getActivity();
            if (activity != null){
                activity.finish();
            }
            return;
        }
        sourceVideoPath = (String) pair.getFirst();
        sourceAudioPath = (String) pair.getSecond();
        try {
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        postRefreshLayout();
        mixLoaded=true;
        duetContainer.setVisibility(View.VISIBLE);
        showPreviewLater();
        applyDuetType(activeItemType);
        restoreLocalAudio();
        concatInProgress = false;
        setBottomVisible(true);
        // Sends the maxDuration read from the clip's metadata to the bottom menu, the progress
        // helper and the camera display.
        applyMaxDuration();
        // If the camera is not open yet, onCameraOpenSuccess calls startDuet later, because
        // sourceVideoPath is already set by then.
        if (cameraOpened){
            startDuet();
        }
    }

    /**
     * Gives the source video and audio to the camera display, which was built with no duet paths.
     * Tap-to-start is turned on only while the fragment is resumed.
     */
    private void startDuet() {
        cameraDisplay.setDuetSource(sourceVideoPath, sourceAudioPath);
        if (bottomMenuView != null && isResumed()) {
            bottomMenuView.setCanTouchToStart(true);
        }
        postLayoutReset();
    }

    /**
     * Only the close button is switched. INVISIBLE keeps its space in the layout.
     */
    private void setBottomVisible(boolean visible) {
        if (visible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Code 210501 with a non-empty message shows the server's message. Code 5 shows nothing. Any
     * other code, including 210501 with an empty message, shows the generic preview-failed toast.
     * The activity finishes in every case.
     */
    public void onMixError(int code, String msg) {
        try {
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
        } catch (Exception ignored) {}

        concatInProgress = false;
        setBottomVisible(true);
        if (code == 210501 && !TextUtils.isEmpty(msg)) {
            ToastUtils2.getInstance().showText(getActivity(),msg);
        }else if (code != 5) {
            ToastUtils2.getInstance().showRes(getActivity(), R.string.video_edit_preview_faild_tips);
        }
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The duet entry is hidden once clips exist. It is shown again only when nothing has been
        // recorded and the sticker panel is not open.
        if (getClipCount() > 0) {
            bottomMenuView.hideDuetView();
        }
        if (recordedDuration <= 0) {
            if (bottomMenuView != null && !bottomMenuView.isShowStickerPackUpView()) {
                bottomMenuView.showDuetView();
            }
        }
        tryStartPreview();
    }

    /**
     * Progress is cut to an int. Examples: 42.7 shows 42; 99.4 becomes 99, which shows 100; 0.5
     * becomes 0 and only shows the dialog. The dialog is shown on the first positive value, and
     * the load is marked as in progress so that closing asks first.
     */
    public void updateProgress(float progress) {
        if (loadingDialog2 == null) {
            return;
        }
        if (progress > 0 && !loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }
        int percent = (int) progress;
        if (percent >= 99) {
            loadingDialog2.setMessage(100);
        } else if (percent == 0) {
            loadingDialog2.show();
        } else {
            loadingDialog2.setMessage(percent);
        }
        concatInProgress = true;
    }

    /**
     * Resets the dialog to 0, hides the close button and marks the load as in progress.
     */
    public void showLoading() {
        if (loadingDialog2 != null) {
            loadingDialog2.show();
            loadingDialog2.setMessage(0);
        }
        setBottomVisible(false);
        concatInProgress = true;
    }

    /**
     * After the base release it stops downloads, drops the view model and dialog, signals the
     * preload manager (paired with beginPreload in onCreate) and cancels the pending timer.
     */
    @Override
    protected void releaseRecorder() {
        super.releaseRecorder();
        if (duetViewModel != null) {
            duetViewModel.clearDownloads();
            duetViewModel = null;
        }
        if (duetDialog != null) {
            duetDialog = null;
        }
        VideoPreloadManager.getInstance().onPreloadSucceeded();
        releaseTask();
    }

    /**
     * Builds the display only once. With no GL surface it returns null and leaves cameraDisplay
     * null, so a later call tries again. The duet paths are left null here, because startDuet
     * supplies them later. The max duration of 15 is replaced right away by applyMaxDuration.
     */
    @Override
    protected CameraDisplayImpl createCameraDisplay() {
        if (cameraDisplay == null) {
            duetViewModel.release();
            isDuetMode=true;

            ShootConfigSdkBean config=ShootConfig.Companion.getInstance().getConfig();
            if (glSurfaceView == null) {
                return null;
            }
            cameraDisplay = new CameraBuilder(getContext())
                    .setGLSurfaceView(glSurfaceView)
                    .setCameraType(CameraType.CAMERA_API_2)
                    .setDuetPreview(true)
                    .setOnRecordListener(recordListener)
                    .setOnConcatVideoListener(concatListener3)
                    .setEffectListener(effectListener)
                    .setHandler(renderHandler)
                    .setPreviewWidth(getPreviewWidth(config, 540))
                    .setPreviewHeight(getPreviewHeight(config, 960))
                    .setDuetVideoPath(null)
                    .setDuetAudioPath(null)
                    .setVideoWidth(360)
                    .setVideoHeight(640)
                    .setMaxDuration(15)
                    .setSyncCreateEffect(DynamicSoManager.Companion.getInstance().isLoadSo())
                    .setDuetFirstFrameListener(firstFrameListener)
                    .build();
            // Camera audio recording is switched off for the duet display.
            cameraDisplay.setEnableAudio(false);
            applyMaxDuration();
            setRecordButtonEnabled(true);
        }
        return cameraDisplay;
    }



    /**
     * The first-frame callback is moved onto the main thread before the flag is set and the cover
     * is checked again.
     */
    private final OnFirstFrameLister firstFrameListener=new OnFirstFrameLister() {
        @Override
        public void onRenderedFirstFrame() {
            runOnMainThread(this::onFirstFrameReady);
        }

        private void onFirstFrameReady() {
            firstFrameRendered = true;
            tryStartPreview();
        }
    };

    @Override
    protected void onSwitchCameraScaleType(boolean isSwitchCameraScaleType) {
        // The grid and animated views are re-laid for the current type before the base class
        // handles the scale switch.
        layoutCameraViews();
        super.onSwitchCameraScaleType(isSwitchCameraScaleType);
    }

    private void showPreviewLater(){
        runOnMainThread(this::showPreview);
    }

    private void tryStartPreview() {
        // Only runs before recording starts and before anything is recorded, once the side preview
        // is bound and the source video path is known.
        if (!isRecording && (recordedDuration <= 0) && (sidePreviewView != null) && !TextUtils.isEmpty(sourceVideoPath)) {
            updatePreviewVisibility();
        }
    }

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();
        // Both paths are empty only before the source has loaded, so the loading dialog and the
        // load start at that point.
        if (TextUtils.isEmpty(sourceVideoPath) && TextUtils.isEmpty(sourceAudioPath)){
            showLoadingDialog();
        }
    }

    /**
     * Sizes the camera-side views (lastFrameView and contentView). Types 0 and 1 give a half-width
     * panel on the left or right. Type 2 gives full width at 9:16; for example, width 1080 gives
     * 1080 x 1920. Other types leave the sizes alone but still apply the params again.
     */
    private void layoutPreview(int type) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lastFrameView.getLayoutParams();
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

        int width = 0;
        Activity activity=getActivity();
        if (activity != null){
            Rect screenRect = new Rect();
            // Width comes from the display's size when an activity is attached; otherwise the
            // utility's screen width is used.
            activity.getWindowManager().getDefaultDisplay().getRectSize(screenRect);
            width = screenRect.width();
        }else{
            width = AndroidUtils.getScreenWidth(getContext());
        }

        if (type == 0 || type == 1){
            int dim = width / 2;
            params.width= dim;
            // sidePanelHeightRatio is 8/9, so a half-width panel stays 9:16: on a 1080 px wide
            // screen the panel is 540 x 960.
            params.height = (int) (width * sidePanelHeightRatio);
            // Type 0 puts the camera at START and type 1 at END, and layoutContainer puts the
            // source on the opposite side.
            params.gravity = Gravity.CENTER | (type == 0 ? Gravity.START:Gravity.END);
            contentParams.gravity = params.gravity;
            contentParams.width= dim;
        }else if (type == 2){
            params.width = width;
            params.height = (int) (width * 16f / 9);
            params.gravity = Gravity.CENTER;

            contentParams.gravity = params.gravity;
            contentParams.width = width;
        }
        lastFrameView.setLayoutParams(params);
        contentView.setLayoutParams(contentParams);
    }

    /**
     * Passes types 0, 1 and 2 through unchanged and ignores other values. Nothing happens until
     * the camera display exists.
     */
    private void setDuetTypeOnView(int type) {
        if (this.cameraDisplay != null) {
            if (type == 0) {
                this.cameraDisplay.setDuetType(0);
            } else if (type == 1) {
                this.cameraDisplay.setDuetType(1);
            } else if (type == 2) {
                this.cameraDisplay.setDuetType(2);
            }
        }
    }

    /**
     * Positions the source container. The width comes from the GL surface's visible rect, or the
     * screen width if that rect is empty. Example for type 0 with a 1080 width and a 720x1280
     * clip: 540 wide and 1280/720*540 = 960 high, placed at END.
     */
    private void layoutContainer(int type) {
        if (glSurfaceView == null){
            return;
        }
        int scrWidth = 0;
        Rect visibleRect = new Rect();
        glSurfaceView.getGlobalVisibleRect(visibleRect);
        if (visibleRect.width() > 0){
            scrWidth = visibleRect.width();
        }else {
            scrWidth = AndroidUtils.getScreenWidth(getContext());
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) duetContainer.getLayoutParams();
        int halfWidth=0;
        if ((type == 0) || (type == 1)){
            halfWidth = scrWidth / 2;
            if (this.videoWidth > 0 && this.videoHeight > 0){
                params.width = halfWidth;
                params.height = (int) (this.videoHeight / this.videoWidth * params.width);
            }
            params.topMargin = 0;
            params.gravity = ((type == 0) ? Gravity.END : Gravity.START)| Gravity.CENTER;

        }else if (type == 2){
            params.gravity = Gravity.TOP | Gravity.START;
            if (this.videoWidth > 0 && this.videoHeight > 0){
                if (this.videoWidth > this.videoHeight){
                    params.width = scrWidth / 2;
                }else {
                    params.width = (int) (0.34f * scrWidth);
                }
                params.height = (int) (this.videoHeight / this.videoWidth * params.width);
            }
            int topOffset = (int)(scrWidth * 16f / 9);
            int top = 0;
            int screenHeight;
            if (visibleRect.height() > 0){
                screenHeight = visibleRect.height();
            }else {
                screenHeight = AndroidUtils.getScreenHeight(getContext());
            }
            // Centres the overlay's top on the 9:16 camera area. Example: height 2160 minus 1920
            // is 240, so the margin is 120. A screen shorter than the area gives a negative
            // margin, for example 1800 gives -60.
            top = screenHeight - topOffset;
            params.topMargin = (top / 2);
        }
        duetContainer.setLayoutParams(params);
    }

    /**
     * Makes the grid and animated image views match the camera area. Types 0 and 1 get a
     * half-width 9:16 area on their side, and type 2 gets a full-width 9:16 area in the centre.
     * Example at width 1080 with type 1: 540 x 960 at END and vertically centred. Any other type
     * changes nothing.
     */
    private void layoutCameraViews() {
        int width = 0;
        Activity activity=getActivity();
        if (activity != null) {
            Rect rect = new Rect();
            activity.getWindowManager().getDefaultDisplay().getRectSize(rect);
            width = rect.width();
        }else{
            width = AndroidUtils.getScreenWidth(getContext());
        }
        int h = 0;
        int x = 0;
        if(activeItemType == 0){
            width = width / 2;
            h = (int) (width * 16f / 9);
            x = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (activeItemType == 1) {
            width = width / 2;
            h = (int) (width * 16f / 9);
            x = Gravity.END | Gravity.CENTER_VERTICAL;
        } else if (activeItemType == 2){
            h = (int) (width * 16f / 9);
            x = Gravity.CENTER;
        }else {
            return;
        }
        if (this.gridView != null){
            ViewGroup.LayoutParams layoutParams = this.gridView.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams){
                layoutParams.width = width;
                layoutParams.height = h;
                ((FrameLayout.LayoutParams) layoutParams).gravity = x;
                this.gridView.setLayoutParams(layoutParams);
            }
        }
        if (this.animatedImageView != null){
            ViewGroup.LayoutParams params = animatedImageView.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams){
                params.width = width;
                params.height = h;
                ((FrameLayout.LayoutParams) params).gravity = x;
                animatedImageView.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void updateMenuViews(boolean visible, boolean animate) {
        // After the base class updates the menus, the duet entry is shown again if nothing has
        // been recorded, and the speed icon is deselected.
        super.updateMenuViews(visible, animate);
        if (recordedDuration <= 0) {
            bottomMenuView.showDuetView();
        }
        clearSpeedSelection();
    }

    /**
     * The "more" icon's selected state follows the makeup selection in both methods.
     */
    @Override
    protected void clearMakeupSelect() {
        setViewSelected(this.rightMenuView.moreIconView, false);
        if (rightMenuView != null) {
            rightMenuView.setMakeupSelect(false);
        }
    }

    @Override
    protected void setMakeupSelect() {
        setViewSelected(this.rightMenuView.moreIconView, true);
        if (rightMenuView != null) {
            rightMenuView.setMakeupSelect(true);
        }
    }

    @Override
    protected void onCameraOpenSuccess() {
        super.onCameraOpenSuccess();
        LogUtils.infoWithTag("BaseRecordManage", "onCameraOpenSuccess: isCameraOpenSuccess:" + cameraOpened);
        if (!cameraOpened && !TextUtils.isEmpty(sourceVideoPath)) {
            LogUtils.infoWithTag("BaseRecordManage", "onCameraOpenSuccess: sourceVideoPath:" + sourceVideoPath);
            startDuet();
        }
        cameraOpened = true;
    }

    /**
     * Flags the base class as concatenating and asks the display to combine. The results arrive
     * through concatListener3.
     */
    @Override
    protected void combineVideo() {
        isConcatenating = true;
        cameraDisplay.doCombineVideo();
    }

    @Override
    protected void onFinishRecordClick() {
        // Skipped when the activity is finishing or destroyed, or when a progress dialog already
        // exists, so repeated taps start only one combine. The dialog cannot be cancelled.
        if (!getActivity().isFinishing() && !getActivity().isDestroyed() && progressDialog == null) {
            countdownTextView.setText(R.string.loading);
            LogUtils.debugWithTag("BaseRecordManage", "finish recording ");
            progressDialog = new LoadingDialog(getActivity(), com.talriza.chat.net.R.color.cl31_30_p);
            progressDialog.setCancelEnabled(false);
            progressDialog.setMessage(0);
            progressDialog.setProgress(R.string.loading);
            progressDialog.show();
            combineVideo();
        }
    }

    @Override
    protected void onDuetTypeClick() {
        // Builds a fresh dialog, shows it and hides the menus with animation. dialogListener's
        // onDismiss brings them back.
        showDuetDialog();
        duetDialog.show();
        updateMenuViews(false, true);
    }

    @Override
    protected void onStopDone() {

    }

    @Override
    protected void onExtraStateChanged(boolean recording) {
        // Recording shows the duet entry and refreshes the cover. Otherwise the entry is hidden.
        if (recording) {
            bottomMenuView.showDuetView();
            updatePreviewVisibility();
        }else {
            bottomMenuView.hideDuetView();
        }
    }

    @Override
    protected void onRecordPrepared() {
        // The bottom menu's title follows the current layout type.
        int type = activeItemType;
        bottomMenuView.showDuetTitle(type);
    }

    @Override
    protected void onExtraPrepare() {

    }

    @Override
    protected void onExtraViewCreated(View view) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The cover is hidden while the source plays and shown otherwise, subject to
     * firstFrameRendered. Any exception is printed and ignored.
     */
    private void updatePreviewVisibility(){
        try{
            boolean isPlaying = isPreviewPlaying();
            if (isPlaying) {
                hideCover();
            } else {
                showCover();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reports false until the camera display has been built.
     */
    private boolean isPreviewPlaying() {
        if (cameraDisplay == null){
            return false;
        }
        return cameraDisplay.isPlaying();

    }


    @Override
    public int getPageId() {
        return 78;
    }

    /**
     * Does nothing until the duet player has drawn its first frame.
     */
    private void showCover() {
        if (firstFrameRendered) {
            if (sidePreviewView != null) {
                sidePreviewView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A tap on the source container or side preview toggles source playback. It is ignored once
     * clips exist or while recording. Starting playback reports a statistics event with videoId
     * and the current type.
     */
    @Override
    public void onOtherClick(View view) {
        super.onOtherClick(view);
        if (getClipCount() > 0) {
            return;
        }
        if (isRecording) {
            return;
        }
        if ((view != duetContainer) && (view != sidePreviewView)) {
            return;
        }
        if (isPreviewPlaying()) {
            cameraDisplay.stopPlayer();
            showCover();
        } else {
            cameraDisplay.startPlayer();
            hideCover();
            StatisticsManager.reportEvent(100162, videoId, null, null, null, String.valueOf(activeItemType));
        }
    }

    /**
     * Marks the load as stage 2 and reads the size and duration synchronously before asking the
     * view model to prepare. This way videoWidth, videoHeight and maxDuration are set before
     * onMixLoaded uses them. The host activity captured in onCreate serves as the context.
     */
    public void startConcatFromPath(String path) {
        duetSourceState=2;
        sourcePath = path;
        extractVideoMetadata();
        if (this.duetViewModel != null) {
            this.duetViewModel.prepareDuetMedia(this.hostContext, path);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Duet mode is set here as well as in createCameraDisplay, so it is already true when the
        // content view is made.
        isDuetMode = true;
        return inflater.inflate(R.layout.item_record_video_split, viewGroup, false);
    }

    /**
     * Adds the source id and the camera type plus one, so layout types 0, 1 and 2 become 1, 2 and
     * 3. Side-by-side types report 720 x 640; full screen reports VideoSizes.size544x960.
     */
    @Override
    protected void fillUploadInfo(AfUploadVideoInfo info) {
        super.fillUploadInfo(info);
        if (!TextUtils.isEmpty(videoId)) {
            info.duetVideoId = videoId;
        }
        int type = activeItemType;
        info.duetCameraType = type + 1;
        if (type != 0 && type != 1) {
            int[] size = VideoSizes.size544x960;
            info.width = size[0];
            info.height = size[1];
        } else {
            info.width = 720;
            info.height = 640;
        }
    }

    @Override
    protected void onItemBound(View view) {
        // This fragment becomes the click listener of both views, and onOtherClick compares taps
        // against them.
        duetContainer = view.findViewById(R.id.duet_container);
        sidePreviewView = view.findViewById(R.id.duet_side_preview);
        sidePreviewView.setOnClickListener(this);
        duetContainer.setOnClickListener(this);
    }
    /**
     * Everything here runs before super.onCreate, so the intent values and the view model exist
     * before the base setup. Hashtags replace hashTagList only when the list is non-empty.
     * beginPreload is paired with onPreloadSucceeded in releaseRecorder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        hostContext = getActivity();
        Intent intent = getActivity().getIntent();
        mixVideoUrl = intent.getStringExtra("key_camera_mix_video_path");
        videoId = intent.getStringExtra("key_camera_mix_video_id");
        mixDuration=intent.getFloatExtra("key_camera_mix_duration",15*1000.0f);
        musicId = intent.getStringExtra("key_camera_mix_music_id");

        mapDuetType(intent.getIntExtra("key_camera_duet_type", 0));
        List hashTags = (List) intent.getSerializableExtra("key_camera_mix_hastag");
        if(hashTags != null && hashTags.size() > 0){
            hashTagList = hashTags;
        }
        VideoPreloadManager.getInstance().beginPreload();
        // A URL saved by onSaveInstanceState overrides the one from the intent.
        if (savedInstanceState !=null && !TextUtils.isEmpty(savedInstanceState.getString(mixVideoUrlKey))){
            mixVideoUrl = savedInstanceState.getString(mixVideoUrlKey);
        }
        initViewModel();
        super.onCreate(savedInstanceState);
        autoCleanTriggered = false;
    }


    /**
     * Goes through the same close path as the close button, including the confirmation while
     * loading.
     */
    public void handleBack() {
        onCloseClick();
    }

    /** The page's close: while the duet source is still being joined, the user confirms first. */
    @Override
    protected boolean onCloseClick() {

        // Returns true in both branches.
        if (concatInProgress) {
            showExitDialog();
        }else {
            handleExit();
        }

        return true;
    }

    @Override
    protected boolean isFeatureEnabled() {
        return super.isFeatureEnabled();
    }

    /**
     * Confirming stops any running download, exits, and then cancels the Transcoder, printing any
     * exception. Declining leaves the page as it is.
     */
    private void showExitDialog(){
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder();
        builder.setTitle(getString(R.string.my_duet_dialog_title)).setMessage(getString(R.string.my_duet_dialog_msg));
        builder.setNegativeText(getString(com.talriza.chat.net.R.string.no));
        builder.setListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                if (concatInProgress && duetViewModel != null) {
                    duetViewModel.clearDownloads();
                }
                handleExit();
                try{
                    Transcoder.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeClick() {

            }
        }).build().showDialog(getActivity(), "EXIT_NOTIFY");
    }

    /**
     * Schedules a duet content clean for the given type through the auto-clean manager.
     */
    public void triggerAutoClean(int type){
        if (autoCleanTriggered){
            return;
        }
        // Runs at most once per creation; onCreate resets the flag.
        autoCleanTriggered=true;
        VsAutoCleanManager.Companion.getInstance().getContentVideo().scheduleDuetClean(type, null, true);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.reportBundle(outState);
        // Read back in onCreate under the same key.
        outState.putString(mixVideoUrlKey,mixVideoUrl);
        super.onSaveInstanceState(outState);
    }



    /**
     * Sets up the duet parts of the bottom menu. The album view is switched to duet mode and then
     * detached from the menu. The camera panel starts in the full-screen layout whatever
     * activeItemType is; applyDuetType in onMixLoaded lays it out again once the source has
     * loaded.
     */
    @Override
    protected void initRecordViews(View view) {
        super.initRecordViews(view);
        bottomMenuView.initDuetView(view);
        RecordAlbumView mRecordAlbumView = bottomMenuView.mRecordAlbumView;
        if (mRecordAlbumView != null) {
            mRecordAlbumView.initDuetView();
            bottomMenuView.mRecordAlbumView=null;
        }
        layoutPreview(2);
        onRecordPrepared();
        AppPreferences.getInstance().setDuetMode(activeItemType);
        initDuetViews(view);
    }

    private void initDuetViews(View view) {

    }

    /**
     * Deselects the speed icon; setViewSelected ignores a null view.
     */
    private void clearSpeedSelection() {
        setViewSelected(rightMenuView.speedIconView, false);
    }

    private void setViewSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The dialog is dismissed on the main thread. dismissProgress2 skips the dismissal while the
     * activity is finishing.
     */
    @Override
    protected void onEffectsDone() {
        super.onEffectsDone();
        runOnMainThread(this::dismissProgress2);
    }

    private void dismissProgress2() {
        if (!getActivity().isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    protected void setupStatusBarPadding() {
    }

    /**
     * The callbacks may run off the main thread, so each one posts its work to the main thread.
     * Start shows the progress dialog. Progress creates the dialog if needed and updates it.
     * Failure dismisses it. Success dismisses it and opens the editor.
     */
    private final OnConcatVideoListener concatListener3 = new OnConcatVideoListener() {
        @Override
        public void onStartConcat() {
            runOnMainThread(this::showProgressDialog);
        }

        private void showProgressDialog() {
            if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                countdownTextView.setText(R.string.loading);
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(getActivity(), com.talriza.chat.net.R.color.cl31_30_p);
                }
                progressDialog.setMessage(0);
                progressDialog.setProgress(R.string.loading);
                progressDialog.setCancelEnabled(false);
                progressDialog.show();
            }
        }

        @Override
        public void onProgress(int progress) {
            runOnMainThread(() -> updateProgressDialog(progress));
        }

        private void updateProgressDialog(int progress) {
            if (getActivity() == null) {
                return;
            }
            if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(getActivity(), com.talriza.chat.net.R.color.cl31_30_p);
                    progressDialog.setMessage(0);
                    progressDialog.setProgress(R.string.loading);
                    progressDialog.setCancelEnabled(false);
                    progressDialog.show();
                }

                progressDialog.setMessage(progress);
            }
        }

        @Override
        public void onFailed(int errCode) {
            runOnMainThread(this::dismissProgressDialog);
        }

        private void dismissProgressDialog() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void onSuccess(List<String> paths) {
            runOnMainThread(() -> onConcatSuccess(paths));
        }

        private void onConcatSuccess(List<String> paths) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            List mediaInfos = null;
            if (cameraDisplay != null) {
                mediaInfos = cameraDisplay.getMediaInfo();
            }

            // The editor opens only when the number of media entries equals the number of output
            // paths; otherwise nothing follows.
            if (mediaInfos != null && mediaInfos.size() == paths.size()) {
                cameraIndex = 0;
                String savedAudioPath = audioPath;
                // startEditActivity reads audioPath (the music track, offset cameraIndex) during the call, so it is
                // pointed at sourceAudioPath for that call only and restored straight after.
                audioPath = sourceAudioPath;
                ArrayList params = new ArrayList(mediaInfos);
                startEditActivity(params);
                audioPath = savedAudioPath;
            }
        }
    };

    /**
     * Idempotent: the second call finds null and does nothing.
     */
    public void releaseTask() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    @Override
    protected void applyMaxDuration() {
        bottomMenuView.setTotalTime(maxDuration);
        progressHelper.setMaxDuration(maxDuration);
        cameraDisplay.setMaxDurationMs(maxDuration);
    }

    /**
     * Every response observed here is treated as an error, so code 5 closes silently and other
     * codes show a toast.
     */
    private void onMixResponse(BaseResponse baseResponse) {
        onMixError(baseResponse.getCode(), baseResponse.getMsg());
    }

    /**
     * The material's URL replaces mixVideoUrl, so a saved state keeps it. A cached local file
     * skips the download. A null material shows the generic toast and finishes the activity.
     */
    private void onMixResult(DuetUrlBean mix) {
        if (mix != null) {
            if (duetViewModel != null) {
                mixVideoUrl = mix.getDuetMaterialVideoUrl();
                String localPath = AppPreferences.getInstance().getDuetVideoPath(mixVideoUrl);
                if (!TextUtils.isEmpty(localPath)) {
                    startConcatFromPath(localPath);
                } else {
                    duetViewModel.loadVideoSource(mix.getDuetMaterialVideoUrl());
                }
            }
        } else {
            onMixError(1, null);
        }
    }
}
