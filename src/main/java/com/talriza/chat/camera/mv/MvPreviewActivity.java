/*
 * Previews an MV built from photo paths passed in the intent. initData sizes the MvListViewModel
 * and mounts MvPreviewFragment. initView starts loading and observes the result. When a detail
 * arrives and passes MvDetailCache.checkVersion, this activity's own MvCreateHelper creates the
 * MV, and onStart, onResume, onPause, onStop and onDestroy are forwarded to that helper. A finish
 * signal backs out and clears MvMakeActivity instances from the activity stack.
 */
package com.talriza.chat.camera.mv;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import app.base.page.BaseActivity;
import app.stack.ActivityStack;
import app.util2.AndroidUtils;
import app.viewmodel.MvListViewModel;
import com.talriza.chat.camera.mv.fragment.MvPreviewFragment;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

import mv.creation.MvCreateHelper;
import mv.creation.MvDetailCache;

import java.io.Serializable;
import java.util.ArrayList;

public class MvPreviewActivity extends BaseActivity {
    /**
     * Owned by this activity alone; each lifecycle callback below forwards to it after the super
     * call.
     */
    private final MvCreateHelper previewController = MvCreateHelper.newInstance();
    private MvListViewModel previewViewModel;
    private ArrayList<String> picPaths;
    /**
     * Created lazily on the first detail and reused for later ones.
     */
    private MvDetailCache uploadChecker;
    private AfUploadVideoInfo uploadInfo;

    private void initFromIntent(Bundle savedInstanceState){
        Intent data = getIntent();
        if (data != null){
            picPaths = data.getStringArrayListExtra("INTENT_KEY_LIST_PIC");
            Serializable o = data.getSerializableExtra("upload_video_param");
            if(o instanceof AfUploadVideoInfo) {
                uploadInfo=(AfUploadVideoInfo) o;
            }
        }
        // picPaths are read on every creation, but the fragment is added only on a fresh start;
        // after recreation the FragmentManager restores it.
        if(savedInstanceState==null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.tornetra.common.R.id.container, MvPreviewFragment.newInstance(picPaths))
                    .commitNow();
        }
    }

    /**
     * Dereferences previewViewModel, so initData must have run before initView.
     */
    private void bindViewModel(MvListViewModel viewModel) {
        viewModel.startLoading();
        viewModel.getFinishedLiveData().observe(this, this::onFinishSignal);
        viewModel.getDetailLiveData().observe(this, this::startPublish);
    }

    /**
     * A null detail or a failed version check skips creation; the MV is always created with mvFrom
     * "from_select_photo".
     */
    private void startPublish(MvDetailInfo speInfo) {
        if (previewController != null){
            if (uploadChecker == null) {
                uploadChecker = new MvDetailCache();
            }
            if (speInfo != null && uploadChecker.checkVersion(this, speInfo)) {
                previewController.create(this, speInfo, picPaths,
                        speInfo.resPath, uploadInfo,
                        "from_select_photo", logComeFrom());
            }
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ActivityStack.getInstance().onActivityCreated(this);
        bindViewModel(previewViewModel);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        previewViewModel = new ViewModelProvider(this).get(MvListViewModel.class);
        // The size is set before initFromIntent, so it is already in place when initView starts
        // loading.
        previewViewModel.setSize(
                AndroidUtils.getRealScreenWidth(this),
                AndroidUtils.getContentHeight(this));
        initFromIntent(savedInstanceState);
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        setTranslucentStatus(true,true);
        setContentView(2131558509);
        setCameraActivity();
    }

    @Override
    protected boolean isPageLogEnabled() {
        return false;
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Runs after the super call, so MvMakeActivity instances are cleared from the stack once
        // this screen has handled back.
        ActivityStack.getInstance().clearActivityClass(MvMakeActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewController != null) {
            previewController.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (previewController != null) {
            previewController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (previewController != null) {
            previewController.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (previewController != null) {
            previewController.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (previewController != null) {
            previewController.stop();
        }
    }

    /**
     * Any non-null value, false included, closes the screen.
     */
    private void onFinishSignal(Boolean success) {
        if (success == null) {
            return;
        }
        onBackPressedSupport();
    }
}
