/*
 * Lists local video drafts and pending uploads, and keeps that list in step with upload progress.
 * bindData fills videoList from DraftManager and hands it to the adapter. After that, each change
 * to videoList is mirrored on the adapter, the empty view and the delete-all button. UploadEvent
 * objects arrive in onEventMainThread, which routes them by type to the start, progress, error and
 * success handlers, or adds and removes items. These handlers find the list entry by equal
 * videoFile paths. Opening a draft without a title goes through openDraft. That method builds
 * Aliyun video parameters and a project config, then starts PublishActivity with request code
 * 4003. onActivityResult turns that result into a new upload entry and submits it through the
 * application object.
 */
package com.talriza.chat.ui.activity.maintab;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.qupai.import_core.AliyunIImport;
import com.aliyun.qupai.import_core.AliyunImportCreator;
import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.PublishActivity;
import com.talriza.chat.config.AppConstants;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.utils.UserManager;
import com.talriza.chat.utils.ToastHelper;
import com.talriza.chat.utils.UploadFileHelper;
import com.talriza.chat.utils.FileUtils3;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.data.DraftManager;
import com.talriza.chat.event.UploadEvent;
import com.talriza.chat.presenter.BasePresenter;
import com.talriza.chat.presenter.VideoUploadPresenter;
import com.talriza.chat.ui.activity.BaseActivity2;
import com.talriza.chat.ui.view.VideoUploadView;
import com.talriza.chat.ui.activity.home.adapter.UploadAdapter;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class VideoUploadActivity extends BaseActivity2 implements VideoUploadView, View.OnClickListener {
    /**
     * Log tag used by the warning in onUploadSuccess and the debug line for event type 5.
     */
    private static final String TAG = "VideoUploadActivity";

    private AfRecyclerView uploadList;
    private UploadAdapter adapter;
    /**
     * The one list backing the adapter. Every add or remove here is followed by the matching
     * adapter call, so the two stay aligned.
     */
    private ArrayList<AfUploadVideoInfo> videoList;
    /**
     * Holds the last upload entry built in onActivityResult.
     */
    private AfUploadVideoInfo newVideoInfo = null;
    private VideoUploadPresenter uploadPresenter;
    private ImageView backButton;
    private TextView actionButton;
    /**
     * Created in initData; used only to delay progress redraws.
     */
    private Handler handler;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setImmersiveMode(true);
        setContentView(R.layout.activity_upload);
        videoList = new ArrayList<>();
        handler = new Handler();

        b.a.a.c_2.a().a(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        b.a.a.c_2.a().b(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        uploadList = findViewById(R.id.upload_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        uploadList.setLayoutManager(layoutManager);

        backButton = findViewById(R.id.toolbar_back_btn);
        backButton.setOnClickListener(this);

        actionButton = findViewById(R.id.toolbar_action);
        actionButton.setOnClickListener(this);

        uploadList.setEmptyView(R.layout.fragment_empty_video);
        uploadList.setLoadingViewEnable(false);
    }

    @Override
    protected void bindData(Bundle savedInstanceState) {
        // Relies on initData having already created videoList, because loadDrafts fills that same
        // list before the adapter is built from it.
        DraftManager.getInstance().loadDrafts(videoList);
        uploadList.setRefreshEnabled(false);
        uploadList.setLoadMoreEnabled(false);
        adapter = new UploadAdapter(videoList, this, this);
        uploadList.setAdapter(adapter);

        // Both branches pass the list to the adapter; the branches differ only in whether the
        // empty view is enabled.
        if (videoList.size() > 0) {
            uploadList.setEmptyViewEnabled(false);
            adapter.setData(videoList);
        } else {
            uploadList.setEmptyViewEnabled(true);
            adapter.setData(videoList);
        }

        // The delete-all button is visible only while the list has items. The same check is
        // repeated after every change to the list size.
        actionButton.setVisibility(videoList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsReporter.reportPageShow(14);
    }

    protected VideoUploadPresenter newPresenter() {
        // Keeps a typed reference as well as returning it, so this class can use
        // VideoUploadPresenter methods without casting the base presenter field.
        uploadPresenter = new VideoUploadPresenter(this);
        return uploadPresenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_btn:
                finish();
                break;
            case R.id.toolbar_action:
                if(!isFinishing()) {
                    // The confirmation dialog is only built while the activity is not finishing.
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.delete_upload_notice)
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Every item's files are deleted with the flag true. The draft
                                    // store is then cleared, given the first item as its argument.
                                    // The list must not be empty for that step, so the check runs
                                    // before clear() empties it.
                                    for (AfUploadVideoInfo videoInfo : videoList) {
                                        UploadFileHelper.getInstance().deleteFiles(VideoUploadActivity.this, true, videoInfo);
                                    }

                                    if (!videoList.isEmpty()) {
                                        DraftManager.getInstance().clearDrafts(videoList.get(0));
                                    }

                                    videoList.clear();
                                    uploadList.setEmptyViewEnabled(true);

                                    adapter.setData(videoList);

                                    actionButton.setVisibility(videoList.size() > 0 ? View.VISIBLE : View.GONE);
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
                break;
        }
    }

    /**
     * Marks the matching item failed and redraws it. If videoFile is null, no item is marked, but
     * the toast below can still appear.
     */
    public void onUploadError(int errorCode, String msg, AfUploadVideoInfo videoInfo) {
        if (videoInfo.videoFile != null) {
            for (AfUploadVideoInfo upInfo : videoList) {
                if (upInfo.videoFile.equals(videoInfo.videoFile)) {
                    upInfo.setFailed();
                    adapter.refreshItem(upInfo);
                    break;
                }
            }
        }

        // Toasts are gated on the upload-toast setting. A network error code shows the localized
        // message; any other code shows msg.
        if (hasNetwork()) {
            if (errorCode == AppConstants.NETWORK_ERROR_CODE) {
                ToastHelper.getInstance().show(this, getString(R.string.network_unavailable));
            } else {
                ToastHelper.getInstance().show(this, msg);
            }
        }
    }

    /**
     * A null videoFile is logged and ignored, with no toast. Otherwise the matching item is
     * redrawn and then removed from both the list and the adapter.
     */
    public void onUploadSuccess(AfUploadVideoInfo videoInfo, String data) {
        if (videoInfo.videoFile == null) {
            Logger.warn(TAG, "uploadVideoSuccess: videoFile is null");
            return;
        }

        for (AfUploadVideoInfo upInfo : videoList) {
            if (upInfo.videoFile.equals(videoInfo.videoFile)) {
                adapter.refreshItem(upInfo);
                videoList.remove(upInfo);
                adapter.removeItem(upInfo);
                if (videoList.size() == 0) {
                    uploadList.setEmptyViewEnabled(true);
                    actionButton.setVisibility(videoList.size() > 0 ? View.VISIBLE : View.GONE);
                }
                // The break right after remove stops the for-each before it can step over the
                // changed list.
                break;
            }
        }

        if (hasNetwork()) {
            ToastHelper.getInstance().show(this, R.string.upload_success);
        }
    }

    /**
     * Returns the user manager's upload-toast flag; nothing here checks connectivity.
     */
    private boolean hasNetwork() {
        return UserManager.getInstance().isUploadToastEnabled();
    }

    /**
     * Puts the matching item into the posting state and resets its progress to 0, so a restarted
     * upload shows from zero.
     */
    public void onUploadStart(AfUploadVideoInfo videoInfo) {
        if (videoInfo.videoFile != null) {
            for (AfUploadVideoInfo upInfo : videoList) {
                if (upInfo.videoFile.equals(videoInfo.videoFile)) {
                    upInfo.setPosting();
                    upInfo.upload_progress = 0;
                    adapter.refreshItem(upInfo);
                    break;
                }
            }
        }
    }

    /**
     * The type codes come from UploadEvent. Any code not listed here is ignored, as is a null
     * event.
     */
    public void onEventMainThread(UploadEvent data) {
        if (data == null) {
            return;
        }

        AfUploadVideoInfo videoInfo = data.videoInfo;
        switch (data.type) {
            // upload started
            case 1:
                onUploadStart(videoInfo);
                break;
            // upload progress
            case 2:
                onUploadProgress(data.progress, videoInfo);
                break;
            // upload failed
            case -1:
                onUploadError(data.errorCode, data.errorMsg, videoInfo);
                break;
            // upload succeeded
            case 0:
                onUploadSuccess(videoInfo, data.getResponse());
                // Files are removed only after the success handler has updated the list. The flag
                // passed here is false, while user-driven deletes pass true.
                UploadFileHelper.getInstance().deleteFiles(this, false, videoInfo);
                break;
            // new item added to the list
            case 3:
                videoList.add(videoInfo);
                adapter.addItem(videoInfo);
                // Only the change from empty to one item needs to hide the empty view and show the
                // delete-all button.
                if (videoList.size() == 1) {
                    uploadList.setEmptyViewEnabled(false);
                    actionButton.setVisibility(videoList.size() > 0 ? View.VISIBLE : View.GONE);
                }
                break;
            // item removed from the list; 5 also deletes its files
            case 4:
            case 5:
                if (data.type == 5) {
                    Logger.debug(TAG, "jdoe 上传失败 eventbus UPLOAD_DELETE_DRAFT 执行删除？？" + videoInfo.videoFile + " 合成状态 " + videoInfo.mComposeState);
                    UploadFileHelper.getInstance().deleteFiles(this, false, videoInfo);
                }

                // Types 4 and 5 share this removal. Only type 5 first deletes the item's files
                // with the flag false. The empty view returns once the list is empty.
                videoList.remove(videoInfo);
                adapter.removeItem(videoInfo);
                if (videoList.size() == 0) {
                    uploadList.setEmptyViewEnabled(true);
                    actionButton.setVisibility(videoList.size() > 0 ? View.VISIBLE : View.GONE);
                }
                break;
        }
    }

    /**
     * The item's state and progress are updated at once, but its redraw is posted 100 ms later on
     * the handler. Each progress event posts its own delayed refresh of the same item.
     */
    public void onUploadProgress(int progress, AfUploadVideoInfo videoInfo) {
        if (videoInfo.videoFile != null) {
            for (AfUploadVideoInfo upInfo : videoList) {
                if (upInfo.videoFile.equals(videoInfo.videoFile)) {
                    upInfo.setPosting();
                    upInfo.upload_progress = progress;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refreshItem(upInfo);
                        }
                    }, 100);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemAction(int action, AfUploadVideoInfo info) {
        // Action 0 deletes the item's files (flag true) and its draft, then drops it from the list
        // and adapter. Action 1 opens the item. Any other action does nothing.
        if (action == 0) {
            UploadFileHelper.getInstance().deleteFiles(this, true, info);
            DraftManager.getInstance().deleteDraft(info);
            videoList.remove(info);
            adapter.refreshItem(info);
            adapter.removeItem(info);
            if (videoList.size() == 0) {
                uploadList.setEmptyViewEnabled(true);
                actionButton.setVisibility(videoList.size() > 0 ? View.VISIBLE : View.GONE);
            }
        } else if (action == 1) {
            // A draft (draft_or_upload 0) is resumed only if its video file exists. An upload (1)
            // with an existing file opens the publish screen through openDraft when it has no
            // title; otherwise it is resumed like a draft.
            if (info.draft_or_upload == 0) {
                if (!TextUtils.isEmpty(info.videoFile)
                        && new File(info.videoFile).exists()) {
                    DraftManager.getInstance().resumeDraft(this, info);
                }
            } else if (info.draft_or_upload == 1) {
                if (!TextUtils.isEmpty(info.videoFile)) {
                    File file = new File(info.videoFile);
                    String videoTitle = info.title;
                    if (file.exists()) {
                        if (TextUtils.isEmpty(videoTitle)) {
                            openDraft(info);
                        } else {
                            DraftManager.getInstance().resumeDraft(this, info);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void openDraft(AfUploadVideoInfo vifo) {
        Intent intent = new Intent(this, PublishActivity.class);
        AliyunIImport importUpload;
        AliyunVideoParam aliyunVideoParam = new AliyunVideoParam();
        AfUploadVideoInfo videoInfo;
        String materialPath;
        int outputW, outputH;
        int videoWidth, videoHeight;
        long duration;
        String projectJsonPath;
        Rect outRect = new Rect();
        boolean needCreate = true;
        MediaMetadataRetriever mInfoRetriever = null;

        videoInfo = new AfUploadVideoInfo();

        aliyunVideoParam.setScaleMode(VideoDisplayMode.SCALE);
        aliyunVideoParam.setVideoQuality(VideoQuality.HD);

        intent.putExtra("video_param", aliyunVideoParam);

        materialPath = vifo.videoFile;
        // Without the source file there is nothing to edit, so no activity is started.
        if (!new File(materialPath).exists()) {
            return;
        }

        videoWidth = vifo.width;
        videoHeight = vifo.height;
        getWindowManager().getDefaultDisplay().getRectSize(outRect);
        boolean is_full_screen = false;
        // Aspect ratios above 1.5 get a landscape 960x540 output; all others get portrait 540x960.
        // For example, 1920x1080 (1.78) is landscape, while 1080x1920 (0.56) and 640x480 (1.33)
        // are portrait. A zero height gives an infinite ratio, which counts as landscape.
        if (((float)videoWidth / (float)videoHeight) > 1.5f)
            is_full_screen = true;

        if (is_full_screen) {
            outputW = 960;
            outputH = 540;
            aliyunVideoParam.setOutputWidth(outputW);
            aliyunVideoParam.setOutputHeight(outputH);
        } else {
            outputW = 540;
            outputH = 960;
            aliyunVideoParam.setOutputWidth(outputW);
            aliyunVideoParam.setOutputHeight(outputH);
        }

        // The stored time is the fallback; it is replaced only if the duration metadata is read
        // and parsed.
        duration = vifo.time;

        if (!TextUtils.isEmpty(vifo.url_config)) {
            projectJsonPath = vifo.url_config;
            File file = new File(projectJsonPath);
            // An existing project file is reused. needCreate stays true when url_config is empty
            // or names a missing file.
            needCreate = !file.exists();
        } else {
            projectJsonPath = "";
        }

        try {
            mInfoRetriever = new MediaMetadataRetriever();
            mInfoRetriever.setDataSource(materialPath);
            try {
                mInfoRetriever.setDataSource(materialPath);
                String time = mInfoRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The metadata duration is in milliseconds, so 12345 becomes 12,345,000. A missing
                // or non-numeric value throws inside the inner try and keeps the fallback.
                duration = Integer.parseInt(time) * 1000L;
            } catch (Exception e) {
            }

            // The retriever is released on the normal path. The outer catch also releases it if
            // setDataSource throws.
            mInfoRetriever.release();
        } catch (Exception e) {
            if (mInfoRetriever != null) {
                try {
                    mInfoRetriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        if (needCreate) {
            importUpload = AliyunImportCreator.getImportInstance(
                    VideoUploadActivity.this);

            importUpload.setVideoParam(aliyunVideoParam);
            // The duration scaled up above is divided by 1000 again here, so 12,345,000 is passed
            // as 12345.
            importUpload.addVideo(materialPath, 0l, duration / 1000,
                    null, AliyunDisplayMode.DEFAULT);
            projectJsonPath = importUpload.generateProjectConfigure();
            // If the import yields no project path, no activity is started.
            if (TextUtils.isEmpty(projectJsonPath))
                return;
        }

        videoInfo.choose_flag = vifo.choose_flag;
        videoInfo.tag = vifo.tag;
        videoInfo.activity_title = vifo.activity_title;
        videoInfo.picFile = vifo.picFile;
        videoInfo.width = vifo.width;
        videoInfo.height = vifo.height;
        // The new info carries the possibly re-read duration and the reused or newly generated
        // project path.
        videoInfo.time = duration;
        videoInfo.url_config = projectJsonPath;
        videoInfo.title = vifo.title;
        videoInfo.m_music_time = vifo.m_music_time;
        videoInfo.mTempFilePaths = vifo.mTempFilePaths;
        videoInfo.mOriginalVideoName = vifo.mOriginalVideoName;

        // transferVideoData fills in further fields from vifo beyond the ones copied above.
        VshowApplication.getInstance().transferVideoData(videoInfo, vifo);
        intent.putExtra("upload_video_param", videoInfo);
        intent.putExtra("project_cache_path", materialPath);
        intent.putExtra("project_json_path", projectJsonPath);
        intent.putExtra("come_from", "draftvideo");
        // 4003 is the request code that onActivityResult checks for.
        startActivityForResult(intent, 4003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 4003) {
            if (resultCode == RESULT_OK) {
                AfUploadVideoInfo videoInfo = null;

                if (data.getSerializableExtra("upload_video_param") != null) {
                    videoInfo = (AfUploadVideoInfo) data.getSerializableExtra("upload_video_param");
                }

                if (videoInfo != null) {
                    String videoFile = videoInfo.picFile;
                    String projectJsonPath = videoInfo.url_config;
                    String title = videoInfo.title;
                    int width = videoInfo.width;
                    int height = videoInfo.height;
                    long duration = videoInfo.time;

                    // Each submission gets a new file name in the video directory, made from the
                    // current time in milliseconds plus ".vshow".
                    String uplodVideoFile = FileUtils3.getVideoDir(this) + System.currentTimeMillis() + ".vshow";
                    // The picture path from the result is passed as the second argument. The
                    // config path, temp files, original name, activity title and tag are copied
                    // after construction. The title and tag are copied only when non-empty.
                    newVideoInfo = new AfUploadVideoInfo(uplodVideoFile, videoFile, title, width, height, duration);
                    newVideoInfo.url_config = videoInfo.url_config;
                    newVideoInfo.mTempFilePaths = videoInfo.mTempFilePaths;
                    newVideoInfo.mOriginalVideoName = videoInfo.mOriginalVideoName;

                    if (!TextUtils.isEmpty(videoInfo.activity_title)) {
                        newVideoInfo.activity_title = videoInfo.activity_title;
                    }

                    if (!TextUtils.isEmpty(videoInfo.tag)) {
                        newVideoInfo.tag = videoInfo.tag;
                    }

                    VshowApplication.getInstance().transferVideoData(newVideoInfo, videoInfo);
                    // Submitting goes through the application object. If the upload flow emits a
                    // type 3 event for this entry, it reaches the list that way rather than being
                    // added here.
                    VshowApplication.getInstance().submitVideo(newVideoInfo);
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (requestCode == 4003 && data != null) {
                    data.getStringExtra("svideo_thumbnail");
                }
            }
        }
    }
}
