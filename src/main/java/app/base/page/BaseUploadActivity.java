/*
 * Shows a banner that tracks a video or photo upload. Upload events enter through
 * handleUploadVideo, which dispatches to onError, uploadVideoSuccess, onStartUpload or
 * uploadProgress. These funnel into setUploadStatus, which inflates the banner on first use
 * through ensureViews and picks one of two layouts by the publishTypeA config flag. UploadHandler
 * messages time the banner: 0 slides the text away, 1 slides it back, 2 hides the banner. Every
 * status change first clears all pending messages and runnables. The presenter is attached in
 * onCreate and detached in onDestroy, and subclasses supply it through createPresenter.
 */
package app.base.page;

import logging.Logger2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.data.PublishManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.cache.TempVideoCacheManager;
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo;
import com.talriza.chat.me.person.draft.VideoUploadActivity;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.CreatorActivity;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.CreatorCenterInfo;
import com.talriza.chat.ui.share.SharePostPhotoUIManager;
import com.talriza.chat.ui.share.SharePostUIManager;
import com.talriza.chat.utils.AccountManager;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.ConfirmDialog;
import com.tn.lib.view.YuanProgressBar;
import com.talriza.chat.base.score.internal.ScoreManager;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;

import java.lang.ref.WeakReference;

import app.util2.AndroidUtils;
import app.util2.ClickGuard;
import app.util2.NetworkUtils2;
import json.JsonUtils;

/**
 * 视频上传进度
 */

public abstract class BaseUploadActivity<V, T extends BasePresenter<V>> extends BaseActivity{
    //0、未知； 1、上传中； 2、上传重试；3、上传完成
    public static final int UPLOAD_UNKNOWN = 0;
    /**
     * Values stored in uploadState. setUploadStatus hides the banner for UPLOAD_DONE and shows it
     * for any other value.
     */
    public static final int UPLOAD_ON = 1;
    public static final int UPLOAD_RETRY = 2;
    public static final int UPLOAD_DONE = 3;

    public static final String TAG = BaseUploadActivity.class.getSimpleName();
    /**
     * Message 0 collapses the text and, in the non-A layout, makes the tip unclickable; 1 expands
     * it and restores the tip click; 2 hides the whole banner. activity is read from activityRef
     * once at construction and used directly afterwards.
     */
    static class UploadHandler extends Handler {
        WeakReference<BaseUploadActivity> activityRef;
        BaseUploadActivity activity;

        UploadHandler(BaseUploadActivity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
            activity = this.activityRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    activity.animateContent(true);
                    if (!activity.publishTypeA)
                        activity.tipView.setClickable(false);
                    break;
                case 1:
                    activity.animateContent(false);
                    if (!activity.publishTypeA)
                        activity.tipView.setOnClickListener(activity.clickListener);
                    break;
                case 2:
                    activity.hideTipView();
                    break;
            }
        }
    }

    protected T presenter;
    protected SharePostUIManager shareUIManager;
    protected SharePostPhotoUIManager sharePhotoUIManager;
    protected ClickGuard clickGuard ;
    private Handler uiHandler;
    private View tipView;
    private YuanProgressBar progressBar;
    private ImageView failImage;
    private ImageView retryImage;
    private TextView titleText;
    private TextView contentText;
    private RelativeLayout contentContainer;
    /**
     * Read from HttpTimeOutConfig in initViews, so it stays false until ensureViews first runs.
     */
    private boolean publishTypeA;
    private ProgressBar plainProgressBar;
    private TextView progressText;
    private ImageView taskButton;
    private ImageView coverImage;
    private String picFile;
    private ConfirmDialog confirmDialog;
    /**
     * Guards the single run of initViews; the ViewStub can only be inflated once.
     */
    private volatile boolean initialized =false;
    private int uploadState = UPLOAD_UNKNOWN;

    /**
     * Resets the non-A banner to its in-progress look, with the title depending on needSave. It
     * queues message 0, so the text slides away after 3 seconds.
     */
    private void showUploadTip(AfUploadVideoInfo videoInfo) {
        progressBar.setVisibility(View.VISIBLE);
        contentText.setText(R.string.base_upload_content_tip);
        titleText.setText(videoInfo.needSave ? R.string.base_upload_title_with_save_tip : R.string.base_upload_title_tip);
        failImage.setVisibility(View.GONE);
        retryImage.setVisibility(View.GONE);
        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        contentContainer.setVisibility(View.VISIBLE);
        uiHandler.sendEmptyMessageDelayed(0, 3000);
    }
    /**
     * Slides the container by its own width. rTl is 1 in right-to-left layouts and -1 otherwise,
     * so hiding in left-to-right moves from 0 to -1 × width, off to the left. Visibility changes
     * at once while the animation plays, and the early returns make repeated calls no-ops.
     */
    private void animateContent(boolean hide){
        if (hide) {
            if (contentContainer.getVisibility() == View.GONE)
                return;
            boolean isRtl = AndroidUtils.isRtlLayout();
            int rTl = AndroidUtils.isRtlLayout() ? 1 : -1;
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, rTl,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(500);
            contentContainer.startAnimation(animation);
            contentContainer.setVisibility(View.GONE);
        } else {
            if (contentContainer.getVisibility() == View.VISIBLE)
                return;
            boolean isRtl = AndroidUtils.isRtlLayout();
            int rTl = isRtl ? 1 : -1;
            boolean rtlLayout = AndroidUtils.isRtlLayout();
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, rTl,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);
            animation.setDuration(500);
            contentContainer.startAnimation(animation);
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides hiding, this clears the click listener and calls
     * UploadDraftManager.setPaused(false).
     */
    private void hideTipView(){
        tipView.setVisibility(View.GONE);
        tipView.setOnClickListener(null);
        UploadDraftManager.INSTANCE.setPaused(false);
    }

    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * The A layout binds a plain progress bar, text and task button; the other layout binds the
     * ring progress, fail and retry icons and the sliding container. coverImage must already be
     * found by initViews, since this sets its listener.
     */
    private void bindViews(){
        if (publishTypeA) {
            plainProgressBar = findViewById(R.id.base_upload_progress);
            progressText = findViewById(R.id.base_upload_progress_text);
            taskButton = findViewById(R.id.base_upload_task_btn);
            plainProgressBar.setOnClickListener(clickListener);
            progressText.setOnClickListener(clickListener);
            taskButton.setOnClickListener(clickListener);
        } else {
            failImage = findViewById(R.id.base_upload_progress_fail_image);
            progressBar = findViewById(R.id.base_upload_progress_progress_bar);
            progressBar.setPadding(-5,-5,-5,-5);
            contentContainer = findViewById(R.id.base_upload_content_container);
            retryImage = findViewById(R.id.base_upload_retry_image);
            coverImage.setOnClickListener(clickListener);
            progressBar.setOnClickListener(clickListener);
            failImage.setOnClickListener(clickListener);
        }
    }

    /**
     * When no stub is found, the views are looked up directly in the current layout.
     */
    private void initViews(){
        publishTypeA = HttpTimeOutConfig.getInstance().isPublishTypeA();
        ViewStub stub = findViewById(R.id.base_upload_video_tip_stub);
        if (stub != null) {
            if (publishTypeA) {
                stub.setLayoutResource(R.layout.base_dialog_video_post_progress_a);
            } else {
                stub.setLayoutResource(R.layout.base_dialog_video_post_progress);
            }
            stub.inflate();
        }
        tipView = findViewById(R.id.base_upload_video_tip);
        titleText = findViewById(R.id.base_upload_title_text);
        contentText = findViewById(R.id.base_upload_content_text);
        tipView.setOnClickListener(clickListener);
        coverImage = findViewById(R.id.base_upload_progress_icon);
        bindViews();
    }

    /**
     * The presenter is created and starts observing before super.onCreate, so it sees the
     * lifecycle from creation on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        clickGuard = new ClickGuard(getLifecycle());
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView((V)this);
            getLifecycle().addObserver(presenter);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) drops every pending hide, slide, progress and
        // markUploadFailed task, so none runs after destruction.
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            getLifecycle().removeObserver(presenter);
        }
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
        if (shareUIManager != null) {
            shareUIManager.dismiss(this,null, true);
        }
        if (progressBar != null) {
            // With progressBar cleared, updateProgressBar falls through to the plain-bar branch.
            progressBar = null;
        }
        if (sharePhotoUIManager != null) {
            sharePhotoUIManager.dismissShare(this,  null, true);
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        removeConnectivityObserver();
        if (clickGuard != null) {
            clickGuard.reset();
        }
    }

    /**
     * Used only in the non-A layout. It calls ensureViews because an error can arrive before any
     * banner exists. It cancels a pending collapse, expands the text now and hides the banner
     * after 10 seconds.
     */
    private void showNetworkError() {
        ensureViews();
        failImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        retryImage.setVisibility(View.VISIBLE);
        titleText.setText(R.string.base_upload_title_network_error_tip);
        contentText.setText(R.string.base_upload_content_draft_tip);
        uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessage(1);
        uiHandler.sendEmptyMessageDelayed(2, 10 * 1000);
    }

    /**
     * Same timing as showNetworkError; only the title string differs.
     */
    private void showOtherError() {
        ensureViews();
        failImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        retryImage.setVisibility(View.VISIBLE);
        titleText.setText(R.string.base_upload_title_other_error_tip);
        contentText.setText(R.string.base_upload_content_draft_tip);
        uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessage(1);
        uiHandler.sendEmptyMessageDelayed(2, 10 * 1000);
    }

    private void ensureViews() {
        if (!initialized) {
            initialized = true;
            initViews();
        }
        // The handler is created separately from the views, because updateTaskStatus and
        // uploadProgress may also create it.
        if (uiHandler == null)
            uiHandler = new UploadHandler(this);
    }

    View.OnClickListener clickListener = v -> onTipClick(v);
    /**
     * Acts only while the retry icon is visible, which is the error state. With network, it
     * collapses the text, restarts the upload and reports event 100089. Without network, it pushes
     * the 10-second hide back and shows a toast.
     */
    private void retryUpload(AfUploadVideoInfo info, View v) {
        if (retryImage.getVisibility() == View.GONE)
            return;
        if (NetworkUtils2.isNetworkAvailable(getApplicationContext())) {
            uiHandler.sendEmptyMessage(0);
            PublishManager.getInstance().restartUpload(getApplicationContext(), info, false);
            StatisticsManager.reportEvent(100089);
        } else {
            uiHandler.removeMessages(2);
            uiHandler.sendEmptyMessageDelayed(2, 10*1000);
            showToast(getString(R.string.base_network_unavailable));
        }
    }

    private void onTipClick(View v) {
        if (clickGuard.isRapidClickView(v)) {
            return;
        }

        openDraftList();
    }

    /**
     * Protected so subclasses can change the tip's destination. Nothing opens when no user is
     * logged in.
     */
    protected void openDraftList() {
        if(AccountManager.getInstance().isLoggedIn()){
            startActivity(new Intent(this, VideoUploadActivity.class));
        }
    }
    /**
     * A-layout only. UPLOAD_ON shows progress and disables the task button. Any other status shows
     * the failed look, makes the button retry, and posts markUploadFailed 10 seconds later to hide
     * the banner.
     */
    private void updateTaskStatus(int status, AfUploadVideoInfo videoInfo) {
        if (status == UPLOAD_ON) {
            taskButton.setImageResource(R.drawable.base_arr_posing);
            taskButton.setOnClickListener(null);
            plainProgressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            titleText.setText(R.string.base_upload_tip);
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            taskButton.setImageResource(R.drawable.base_refresh);
            plainProgressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.base_post_failed);
            titleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.base_login_error_tip, 0, 0, 0);
            taskButton.setOnClickListener(v -> retryPost(videoInfo, v));
            if(uiHandler == null){
                uiHandler = new UploadHandler(this);
            }
            // setUploadStatus clears the handler before calling here, so only the latest scheduled
            // hide survives.
            uiHandler.postDelayed(() -> markUploadFailed(videoInfo), 10*1000);
        }
    }

    /**
     * Ignored on a rapid click or while VideoComposer is still composing. The banner is hidden
     * before the upload restarts.
     */
    private void retryPost(AfUploadVideoInfo info, View view) {
        if(clickGuard.isRapidClickView(view)){
            return;
        }
        if(VideoComposer.getInstance().isComposing()){
            return;
        }
        setUploadStatus(UPLOAD_DONE, info);
        PublishManager.getInstance().restartUpload(getApplicationContext(), info, false);
        StatisticsManager.reportEvent(100089);
    }

    /*
    video upload listener
     */
    public void handleUploadVideo(EventBeanUploadVideo videoUpload, String camera_from) {
        if (videoUpload == null)
            return;
        AfUploadVideoInfo videoInfo = videoUpload.videoInfo;
        if (videoInfo == null ||
                (camera_from != null && !TextUtils.equals(videoInfo.camera_from, camera_from)))
            return;
        switch (videoUpload.tempState) {
            case -1: //上传失败
                Logger2.Companion.info(TAG, "upload video failed videoId= "+videoUpload.getVideoId());
                onError(videoUpload.code, videoUpload.msg, videoInfo);
                break;
            case 0: //上传成功
                Logger2.Companion.info(TAG, "upload video success videoId= "+videoUpload.getVideoId());
                uploadVideoSuccess(videoInfo, videoUpload.getVideoId(), videoUpload.isPhoto);
                break;
            case 1: //开始上传
                Logger2.Companion.info(TAG, "upload video start videoId= "+videoUpload.getVideoId());
                onStartUpload(videoInfo);
                break;
            case 2: //上传进度
                Logger2.Companion.info(TAG, "upload video  videoId= "+videoUpload.getVideoId()+" progress= "+videoUpload.progress);
                uploadProgress(videoUpload.progress, videoInfo);
                break;
        }
    }

    /**
     * Each call replaces the listener, so the retry always uses the latest info.
     */
    private void bindRetryClick(AfUploadVideoInfo info) {
        retryImage.setOnClickListener(v -> retryUpload(info,v));
    }

    /**
     * Skips reloading when the path matches the one already shown. For example, progress events
     * 10, 20, 30 for the same file load the cover once.
     */
    private void loadCover(AfUploadVideoInfo info) {
        if (picFile != null && picFile.equals(info.getPicFile()))
            return;
        picFile = info.getPicFile();
        GlideUtil.loadRoundCornerWithCenterCrop(coverImage, picFile, R.color.black_90_p, CommonUtils.dpToPx(getApplicationContext(), 4.0f));
    }

    /**
     * Sets UPLOAD_DONE, which hides the banner.
     */
    private void markUploadFailed(AfUploadVideoInfo videoInfo) {
        setUploadStatus(UPLOAD_DONE, videoInfo);
    }

    private void applyProgressDelayed(int progress) {
        updateProgressBar(progress);
    }

    /**
     * uploadState is updated before any view work. Clearing all handler messages first stops an
     * earlier timer from hiding or collapsing the new state. In the non-A layout, only UPLOAD_ON
     * refreshes the in-progress look, but a retry click is bound for every status that is not
     * UPLOAD_DONE.
     */
    public void setUploadStatus(int status, AfUploadVideoInfo videoInfo) {
        ensureViews();

        uploadState = status;
        uiHandler.removeCallbacksAndMessages(null);

        if (status == UPLOAD_DONE){ //上传完成
            hideTipView();
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setOnClickListener(clickListener);
            if (publishTypeA) {
                updateTaskStatus(status, videoInfo);
            } else {
                if (status == UPLOAD_ON)
                    showUploadTip(videoInfo);
                bindRetryClick(videoInfo);
            }
        }
    }

    public void uploadPhotoSuccess(AfUploadVideoInfo videoInfo, String videoId) {
        updateProgressBar(100);
        // null is allowed because the UPLOAD_DONE path never reads the info.
        setUploadStatus(UPLOAD_DONE, null);

        if (AccountManager.getInstance().isLoggedIn()) {
            if (sharePhotoUIManager == null) {
                sharePhotoUIManager = new SharePostPhotoUIManager();
            }
            sharePhotoUIManager.showShareNotification(this, videoInfo, videoId);
            ScoreManager.getInstance().onVideoUploaded();
        }
    }

    /**
     * Only while uploadState is still UPLOAD_UNKNOWN does a progress event show the banner by
     * itself. The value is saved on info right away and drawn 100 ms later; for example, 40
     * becomes "40%" unless a status change inside that window clears the posted runnable.
     */
    public void uploadProgress(int progress, AfUploadVideoInfo info) {

        if(uploadState == UPLOAD_UNKNOWN)
            setUploadStatus(UPLOAD_ON, info);

        if (info != null) {
            info.setPostProgress(progress);
            if(uiHandler == null){
                uiHandler = new UploadHandler(this);
            }
            uiHandler.postDelayed(() -> applyProgressDelayed(progress), 100);
            loadCover(info);
        }
    }

    /**
     * 上传失败
     */
    public void onError(int code, String msg, AfUploadVideoInfo info) {
        // Shows the token-expired string and logs out; no banner change follows.
        if (code == 110000) {
            showToast(getString(R.string.base_token_expired));
            VshowApplication.getInstance().logout();
        } else if (code == -99) {
            if (publishTypeA) {
                if (info != null)
                    setUploadStatus(UPLOAD_RETRY, info);
            } else
                showNetworkError();
        } else {
            if (publishTypeA) {
                if (info != null)
                    setUploadStatus(UPLOAD_RETRY, info);
            } else
                showOtherError();
        }
    }

    /**
     * Restores the saved progress from info, so an upload resumed at 30% shows 30% at once.
     */
    public void onStartUpload(AfUploadVideoInfo info) {
        if (info != null ) {
            setUploadStatus(UPLOAD_ON, info);
            updateProgressBar(info.getPostProgress());
            loadCover(info);
        }
    }

    public void uploadVideoSuccess(AfUploadVideoInfo videoInfo, String videoId) {
        uploadVideoSuccess(videoInfo, videoId, false);
    }

    /**
     * The ring bar of the non-A layout wins. If neither bar is bound, nothing changes.
     */
    @SuppressLint("SetTextI18n")
    protected void updateProgressBar(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressBar.setText(progress + "%");
        } else if (plainProgressBar != null) {
            plainProgressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }
    }

    /**
     * Always fills the bar and hides the banner. Only a logged-in user's video, not a photo, goes
     * further. The creator page opens at most once: the flag is stored before launch, and only
     * when videoId and the stored creatorInfo are non-empty, the top activity is not a
     * WebViewActivity and the parsed URL is non-empty. Every other case shows the share
     * notification. The score update and the video-file cache entry then run for that logged-in
     * video either way.
     */
    public void uploadVideoSuccess(AfUploadVideoInfo videoInfo, String videoId, boolean isPhoto) {
        updateProgressBar(100);
        setUploadStatus(UPLOAD_DONE, null);
        if (AccountManager.getInstance().isLoggedIn() && !isPhoto) {
            if (shareUIManager == null) {
                shareUIManager = new SharePostUIManager();
            }
            boolean showCreatorGuideDialog = AccountManager.getInstance().getBoolean("showCreatorGuideDialog", false);
            String creatorInfo = AccountManager.getInstance().getString("creatorInfo", null);
            androidx.appcompat.app.AppCompatActivity currentActivity = (androidx.appcompat.app.AppCompatActivity) VshowApplication.getInstance().getActivityLifecycle().getTopActivity();
            if (!TextUtils.isEmpty(videoId) && !showCreatorGuideDialog && !TextUtils.isEmpty(creatorInfo) && !(currentActivity instanceof WebViewActivity)) {
                CreatorCenterInfo creatorCenterInfo = (CreatorCenterInfo) JsonUtils.fromJson(creatorInfo, CreatorCenterInfo.class);
                if (creatorCenterInfo != null && !TextUtils.isEmpty(creatorCenterInfo.getUrl())) {
                    AccountManager.getInstance().putBoolean("showCreatorGuideDialog", true);
                    CreatorActivity.launch(this, creatorCenterInfo.getUrl());
                } else {
                    shareUIManager.showShareNotification(this, videoInfo, videoId);
                }
            } else {
                shareUIManager.showShareNotification(this, videoInfo, videoId);
            }
            ScoreManager.getInstance().onVideoUploaded();
            TempVideoCacheManager.Companion.getInstance().putVideo(videoInfo.videoFile,videoId);
        }
    }

    /**
     * May return null; onCreate and onDestroy skip all presenter calls in that case.
     */
    protected abstract T createPresenter();

}
