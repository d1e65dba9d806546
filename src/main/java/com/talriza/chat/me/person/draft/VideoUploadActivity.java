/*
 * Shows the saved upload drafts and upload records in a list and lets the user reopen, re-upload,
 * delete or clear them. Setup runs through initArguments (layout, EventBus registration,
 * view-model observers), initData (toolbar and list views) and then initView (loading the list
 * from UploadDraftManager), and each later step uses views that an earlier one assigns. Upload
 * state changes arrive as EventBeanUploadVideo events on the main thread and update the adapter.
 * The adapter's callbacks hand items to VideoUploadViewModel, whose LiveData drives the loading
 * dialog, the toasts and the choice between publishing, recomposing and previewing. Storage usage
 * is recomputed off the main thread after the list changes.
 */
package com.talriza.chat.me.person.draft;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tn.lib.view.ToolBar;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.galviza.mobileffmpeg.util.Pair;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.edit.helper.VideoEditorCache;
import com.talriza.chat.camera.recorder.activity.publish.PublishActivity;
import com.talriza.chat.camera.recorder.common.util.PublishComposeCallback;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.camera.upload.photo.PhotoPreViewActivity;
import com.talriza.chat.data.PublishManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo;
import com.talriza.chat.me.person.draft.protocol.impl.VideoUploadPresenter;
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.message.UploadRecordHelper;
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.ui.share.SharePostUIManager;
import com.talriza.chat.utils.VideoCacheManager;

import de.greenrobot.event.EventBus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.base.page.BaseUploadActivity;

import app.util2.ToastUtils2;

import app.video.callback.UploadVideoCallback;

import app.dialog4.LoadingDialog;

import upload.UploadAdapter;

import video.upload.VideoUploadViewModel;

public class VideoUploadActivity extends BaseUploadActivity<Object, VideoUploadPresenter> implements UploadVideoCallback {

    private static final String TAG = VideoUploadActivity.class.getSimpleName();

    private AfRecyclerView recyclerView;
    private UploadAdapter adapter;
    /**
     * Created in initArguments and used only to delay the row refresh that follows each progress
     * event.
     */
    private Handler handler;
    private TextView spaceInfoText;
    private ToolBar toolBar;
    private VideoUploadViewModel viewModel;
    /**
     * Replaced by a new instance each time showLoadingDialog finds no dialog showing, so it always
     * points at the most recently shown dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected boolean isPageLogEnabled() {
        return true;
    }

    @Override
    protected VideoUploadPresenter createPresenter() {
        return new VideoUploadPresenter();
    }

    @Override
    public int getPageId() {
        return 14;
    }

    /**
     * Uses recyclerView and toolBar, which initData assigns, so initData must already have run.
     * The list is reversed in place before it is shown, so the adapter displays the manager's
     * order backwards.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        List<AfUploadVideoInfo> list = UploadDraftManager.INSTANCE.getList();
        Collections.reverse(list);

        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

        adapter = new UploadAdapter(list, this, this, clickGuard);
        recyclerView.setAdapter(adapter);
        adapter.setItems(list);
        // An empty list turns the empty view on and hides the delete-all action; otherwise both go
        // the other way.
        if (list.size() > 0) {
            recyclerView.setEmptyViewEnabled(false);
        } else {
            recyclerView.setEmptyViewEnabled(true);
        }

        toolBar.setRightActionVisible(list.size() > 0 ? View.VISIBLE : View.GONE);

        // Collects the url_config of every listed entry and passes them to keepOnlyPaths. An empty
        // list passes an empty path list.
        List<String> keptFiles = new ArrayList<>();
        for (AfUploadVideoInfo info : list) {
            keptFiles.add(info.url_config);
        }
        VideoEditorCache.getInstance().keepOnlyPaths(keptFiles);


        // Placeholder sizes stay on screen until the background query in refreshSpaceInfo delivers
        // real values, or for good if that query fails.
        showSpaceInfo("-M", "-G");
        refreshSpaceInfo();
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        initToolBar();


        recyclerView = (AfRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setEmptyView(R.layout.activity_upload_empty_container);
        recyclerView.setLoadingViewEnable(false);

        spaceInfoText = findViewById(R.id.space_info);
    }

    /**
     * Runs before initData because findViewById there needs the layout set here. The LiveData
     * observers are tied to this activity's lifecycle, so they stop delivering once it is
     * destroyed.
     */
    @Override
    protected void initArguments(Bundle savedInstanceState) {
        setTranslucentStatus(true, true);
        setContentView(R.layout.activity_upload);
        handler = new Handler();
        EventBus.getDefault().register(this);

        viewModel = new ViewModelProvider(this).get(VideoUploadViewModel.class);
        viewModel.getErrorMessageLiveData().observe(this, this::showToast);
        viewModel.getDownloadedInfoLiveData().observe(this, this::onItemEdit);
        viewModel.getUploadInfoLiveData().observe(this, this::onItemPreview);
        viewModel.getLoadingLiveData().observe(this, this::onLoadingStateChanged);
        viewModel.getProgressLiveData().observe(this, this::updateLoadingProgress);
    }

    private void initToolBar() {
        toolBar = findViewById(R.id.custom_toolbar);

        toolBar.setTitleText(R.string.post_video_upload_record);
        toolBar.setIvBackOnClickListener((v) -> onBackClick(v));

        toolBar.setRightActionText(R.string.delete_all_text);
        toolBar.setRightActionTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl34));
        toolBar.setTvRightActionOnClickListener(v -> onClearAllClick(v));
    }


    /**
     * Refuses while VideoComposer is busy and silently returns when the entry has no config path.
     * When the config path is set but the file is gone, the user is asked whether to remove the
     * entry. isUploadFail true recomposes the video in place with a PublishComposeCallback; false
     * opens PublishActivity with request code 4003, whose result onActivityResult handles.
     */
    public void openVideo(AfUploadVideoInfo video, boolean isUploadFail) {
        if (VideoComposer.getInstance().isComposing()) {
            showToast(R.string.composing_text);
            return;
        }
        String configPath = video.url_config;
        if (configPath == null) {
            return;
        }
        String mp4Path = video.videoFile;

        boolean configExists = new File(configPath).exists();
        if (!configExists ) {
            // Both counts are passed as 1 and only end up in the statistics event.
            showRemoveConfirmDialog(video, 1, 1);
            return;
        }

        if (isUploadFail) {
            VideoComposer.getInstance().composeVideo(video, new PublishComposeCallback(video), true, false);
        } else {
            Intent intent = new Intent(this, PublishActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("upload_video_param", video);
            intent.putExtra("project_cache_path", mp4Path);
            intent.putExtra("project_json_path", configPath);
            intent.putExtra("come_from", "draftvideo");
            startActivityForResult(intent, 4003);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onClearAllClick(View v) {
        showClearAllDialog();
    }

    /**
     * Runs on the io scheduler in refreshSpaceInfo and emits exactly one pair, formatted
     * upload-draft size first and formatted total second, then completes.
     */
    private static void querySpaceInfo(ObservableEmitter<Pair<String, String>> emitter) throws Throwable {
        String draftSize = VsSpaceManager.Companion.getInstance().formatSize(VsSpaceManager.Companion.getInstance().getUploadDraftSize());
        String total = VsSpaceManager.Companion.getInstance().formatSize(VsSpaceManager.Companion.getInstance().getTotalBytes());
        Pair<String, String> spaceInfo = new Pair<>(draftSize, total);
        emitter.onNext(spaceInfo);
        emitter.onComplete();
    }

    private void showSpaceInfo(String draft, String total) {
        String str = getString(R.string.draft_space, draft, total);
        spaceInfoText.setText(str);
    }

    /**
     * The query runs on the io scheduler and the text is set on the main thread. onError is empty,
     * so a failed query leaves whatever text was already shown.
     */
    private void refreshSpaceInfo() {
        Observable.<Pair<String, String>>create(e -> querySpaceInfo(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<String, String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Pair<String, String> spaceInfo) {
                        showSpaceInfo(spaceInfo.getFirst(), spaceInfo.getSecond());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reports the two counts as strings under statistics event 200002 before showing the dialog.
     * Confirming treats the entry like a cancelled upload through onUploadCancelled; cancelling
     * does nothing.
     */
    private void showRemoveConfirmDialog(AfUploadVideoInfo info, int jsonAmount, int mp4Amount) {
        StatisticsManager.reportEvent(200002,
                String.valueOf(jsonAmount),
                String.valueOf(mp4Amount));
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setMessage(R.string.draft_file_miss_message)
                .setPositiveButton(com.talriza.chat.net.R.string.confirm, (dialog, which) -> onRemoveConfirmed(info, dialog, which))
                .setNegativeButton(com.talriza.chat.net.R.string.cancel, (dialog, which) -> onRemoveCancelled(dialog, which)).show();
    }

    private void onRemoveConfirmed(AfUploadVideoInfo info, DialogInterface dialog, int which) {
        onUploadCancelled(info);
    }

    private static void onRemoveCancelled(DialogInterface dialog, int which) {
        //do nothing
    }

    /**
     * Skipped while the activity is finishing, so no dialog is attached to a window that is going
     * away.
     */
    private void showClearAllDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder
                .Builder()
                .setContent(getString(R.string.delete_all_confirm))
                .setNegativeText(getString(com.talriza.chat.net.R.string.no))
                .setPositiveText(getString(R.string.yes))
                .setNegativeBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                .setNegativeTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl32))
                .setPositiveBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                .setPositiveTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl32))
                .setListener(new DialogListener() {
                    @Override
                    public void onCancel() {
                        //do nothing
                    }

                    @Override
                    public void onConfirm() {
                        // Works on a copy of the adapter's items so the adapter is changed only
                        // through setItems at the end.
                        ArrayList<AfUploadVideoInfo> infoList = new ArrayList<>(adapter.getItems());
                        if (infoList.size() > 0) {
                            // Items marked under handling are not deleted. If several are, only
                            // the last one seen is kept and shown; the others are neither deleted
                            // nor shown afterwards.
                            AfUploadVideoInfo underHandling = null;
                            for (AfUploadVideoInfo item : infoList) {
                                if (item.isUnderHandling()) {
                                    underHandling = item;
                                } else {
                                    VideoCacheManager.getInstance().deleteVideoAsync(VideoUploadActivity.this, true, item);
                                }
                            }
                            // Called even when no item is under handling, in which case the
                            // argument is null.
                            UploadDraftManager.INSTANCE.discard(underHandling);
                            infoList.clear();
                            if (underHandling != null) {
                                infoList.add(underHandling);
                                if (VideoComposer.getInstance().isComposing()) {
                                    showToast(R.string.composing);
                                }
                            } else {
                                // Posted only when nothing was kept. State 6 has no case in this
                                // activity's own onEventMainThread, so it ends in the default
                                // branch here.
                                EventBus.getDefault().post(new EventBeanUploadVideo(null, 6));
                            }
                        }
                        adapter.setItems(infoList);
                        updateEmptyState();
                        refreshSpaceInfo();
                    }
                }).build();
        dialogBuilder.showDialog(this, "clear_all_dialog");
    }

    /**
     * Cancel on the loading dialog asks the view model to cancel, which is expected to end loading
     * through the loading LiveData. The dialog is closed directly only when there is no view
     * model.
     */
    private void onLoadingCancel(View v) {
        if (viewModel != null) {
            viewModel.cancel();
        } else {
            dismissLoadingDialog();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Clamps to the range 0 to 100 before display. For example 130 shows 100 and -5 shows 0. Does
     * nothing when no dialog has been created yet.
     */
    private void updateLoadingProgress(Integer progress) {
        if (loadingDialog == null) {
            return;
        }
        if (progress >= 100) {
            loadingDialog.setMessage(100);
        } else {
            progress = Math.max(progress, 0);
            loadingDialog.setMessage(progress);
        }
    }

    /**
     * A null value from the LiveData is ignored, so the dialog keeps its current state.
     */
    private void onLoadingStateChanged(Boolean loading) {
        if (loading == null) {
            return;
        }
        if (loading) {
            showLoadingDialog();
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Photo entries open PhotoPreViewActivity with the entry and the draftvideo origin, and
     * nothing is returned to this screen. Every other entry goes through openVideo without
     * recomposing.
     */
    private void onItemPreview(AfUploadVideoInfo info) {
        if (info == null) {
            return;
        }
        if (info instanceof AfUploadPhotoInfo) {
            Intent intent = new Intent(this, PhotoPreViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("upload_video_param",
                    info);
            bundle.putString("come_from", "draftvideo");
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            openVideo(info, false);
        }
    }

    /**
     * Photos are uploaded directly. A video is recomposed through openVideo when it is a draft or
     * its mp4 file no longer exists; otherwise the existing mp4 is uploaded as is.
     */
    private void onItemEdit(AfUploadVideoInfo info) {
        if (info instanceof AfUploadPhotoInfo) {
            PublishManager.getInstance().startUpload(this, info, false);
        } else {
            String mp4Path = info.videoFile;
            if (info.isDraft()) {
                openVideo(info, true);
            } else {
                if (!new File(mp4Path).exists()) {
                    openVideo(info, true);
                } else {
                    PublishManager.getInstance().startUpload(this, info, false);
                }
            }
        }
    }

    /**
     * Returns early while a dialog is already showing, so repeated loading signals do not stack
     * dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                return;
            }
        }

        loadingDialog = new LoadingDialog(this, com.talriza.chat.net.R.color.cl31_30_p);
        loadingDialog.setCancelEnabled(true);
        // (initLayout) the constructor already lays the dialog out.
        loadingDialog.setActionListener(v -> onLoadingCancel(v));
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Adapter callback: blocked while VideoComposer is busy. Otherwise the view model's upload
     * runs, and its outcome arrives through the observers registered in initArguments.
     */
    @Override
    public void onUploadSuccess(AfUploadVideoInfo info) {
        if (VideoComposer.getInstance().isComposing()) {
            showToast(R.string.composing_text);
            return;
        }
        if (info == null) {
            return;
        }
        if (viewModel != null) {
            viewModel.upload(this, info);
        }
    }

    /**
     * Adapter callback: passes the entry to the view model's download, with no check on the
     * composer.
     */
    @Override
    public void onUploadFailed(AfUploadVideoInfo info) {
        if (info == null) {
            return;
        }
        if (viewModel != null) {
            viewModel.download(this, info);
        }
    }

    /**
     * Only request code 4003 from openVideo is handled. On RESULT_OK the entry returned under
     * upload_video_param is recomposed with a PublishComposeCallback; if that extra is missing,
     * nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4003) {
            if (resultCode == Activity.RESULT_OK) {
                AfUploadVideoInfo info = null;
                if (data.getSerializableExtra("upload_video_param") != null) {
                    info = (AfUploadVideoInfo) data.getSerializableExtra("upload_video_param");
                }
                if (info != null) {
                    VideoComposer.getInstance().composeVideo(info, new PublishComposeCallback(info), true, false);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (requestCode == 4003 && data != null) {
                    data.getStringExtra("svideo_thumbnail");
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initArguments, so events stop reaching this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread naming convention,
     * which is why the adapter and views can be changed directly. tempState picks the handler: -1
     * error, 0 success followed by an async delete of the entry's files, 1 start, 2 progress, 3
     * add, 4 and 5 remove. Any other value is ignored.
     */
    public void onEventMainThread(EventBeanUploadVideo event) {
        if (event == null) {
            return;
        }
        AfUploadVideoInfo info = event.videoInfo;
        switch (event.tempState) {
            case -1:
                onError(event.code, event.msg, info);
                break;
            case 0:
                uploadVideoSuccess(info, event.getVideoId());
                VideoCacheManager.getInstance().deleteVideoAsync(this, false, info);
                break;
            case 1:
                onUploadStart(info);
                break;
            case 2:
                uploadProgress(event.progress, info);
                break;
            case 3:
                adapter.addItem(info);
                //Update UI
                if (adapter.getItemCount() == 1) {
                    recyclerView.setEmptyViewEnabled(false);
                    toolBar.setRightActionVisible(View.VISIBLE);
                }
                break;
            case 4:
            case 5:
                adapter.removeItem(info);
                updateEmptyState();
                refreshSpaceInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Only handles the change to empty. Showing the list again is done by the add case in
     * onEventMainThread.
     */
    private void updateEmptyState() {
        //Update UI
        if (adapter.getItemCount() == 0) {
            recyclerView.setEmptyViewEnabled(true);
            toolBar.setRightActionVisible(View.GONE);
        }
    }

    public void onUploadStart(AfUploadVideoInfo afUploadVideoInfo) {
        adapter.updateItem(afUploadVideoInfo);
    }

    /**
     * In order, the steps are: start an async delete of the entry's files, add the entry to
     * UploadDraftManager, refresh and then remove its row, update the empty state, clear its
     * upload record, schedule the auto-clean reset, and re-query storage sizes.
     */
    @Override
    public void onUploadCancelled(AfUploadVideoInfo afUploadVideoInfo) {
        VideoCacheManager.getInstance().deleteVideoAsync(VideoUploadActivity.this, true, afUploadVideoInfo);
        UploadDraftManager.INSTANCE.add(afUploadVideoInfo);
        adapter.updateItem(afUploadVideoInfo);
        adapter.removeItem(afUploadVideoInfo);
        updateEmptyState();
        UploadRecordHelper.INSTANCE.clearUploadInfo(afUploadVideoInfo);
        VsAutoCleanManager.Companion.getInstance().getDemoVideo().scheduleResetClean();
        refreshSpaceInfo();
    }

    /**
     * Despite its name, this only refreshes the item's row through updateItem and never removes it
     * from the adapter.
     */
    private void removeItem(AfUploadVideoInfo item) {
        adapter.updateItem(item);
    }

    /**
     * The row is always refreshed. Logging and toasts happen only for a logged-in user: -99 shows
     * base_network_unavailable, 1 shows file_not_exist through ToastUtils2 with the application
     * context, and any other code shows base_post_failed.
     */
    @Override
    public void onError(int stateCode, String errorMsg, AfUploadVideoInfo afUploadVideoInfo) {
        adapter.updateItem(afUploadVideoInfo);
        if (isLogin()) {
            LogUtils.infoWithTag(TAG, "upload failed " + stateCode + errorMsg);
            if (stateCode == -99) {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            } else if (stateCode == 1) {
                ToastUtils2.getInstance().show(getApplicationContext(), R.string.file_not_exist);
            } else {
                showToast(com.talriza.chat.net.R.string.base_post_failed);
            }
        }
    }

    @Override
    public void uploadProgress(int progress, AfUploadVideoInfo afUploadVideoInfo) {
        // Refresh the item shortly after the progress event arrives
        handler.postDelayed(() -> removeItem(afUploadVideoInfo), 100L);
    }

    @Override
    public void uploadVideoSuccess(AfUploadVideoInfo afUploadVideoInfo, String taskId) {
        adapter.updateItem(afUploadVideoInfo);
        adapter.removeItem(afUploadVideoInfo);
        updateEmptyState();
        refreshSpaceInfo();

        // The share notification appears only for a logged-in user. The inherited shareUIManager
        // is created on first use and reused afterwards.
        if (isLogin()) {
            if (shareUIManager == null) {
                shareUIManager = new SharePostUIManager();
            }
            shareUIManager.showShareNotification(this, afUploadVideoInfo, taskId);
        }
    }
}
