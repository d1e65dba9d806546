/*
 * Drives a screen that builds an MV video from images the user picks. The static starters reject
 * null input and refuse to start while VideoComposer is composing. They then store the zip path in
 * speInfo.resPath and open either MvCutPreviewActivity or this activity. On creation, initData
 * gets a MediaPickViewModel, and initFromIntent reads the extras, wires the view model's LiveData,
 * and attaches or recovers the MvMakeFragment. Picker results (request 12) are posted back to the
 * view model as clips. When the view model emits the final image paths, submitMv merges source
 * tags into uploadInfo and hands the job to the fragment's MvCreateHelper.
 */
package com.talriza.chat.camera.mv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.base.page.BaseActivity;
import app.base.page.ComeFromTracker;
import app.norvolin.ShareConfig;
import app.share.ShareViewModel;
import app.stack.ActivityStack;
import app.util2.AndroidUtils;
import app.util2.ToastUtils2;
import app.viewmodel.MediaPickViewModel;
import com.talriza.chat.DebugFlags;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.camera.mv.fragment.MvMakeFragment;
import com.talriza.chat.camera.mvcut.MvCutExperiment;
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity;
import com.talriza.chat.camera.mvlist.MvListActivity;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.image.ImageSelectActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import mv.creation.MvCreateHelper;

import testing.MonkeyDetector;

public class MvMakeActivity extends BaseActivity {
    private MediaPickViewModel makeViewModel;
    private MvDetailInfo mvInfo;
    private String mvZipPath;
    private String mvFrom;
    private AfUploadVideoInfo uploadInfo;
    /**
     * Tag entries keyed by item_type, null until addEffectType first runs; submitMv copies them
     * into uploadInfo.mCameraEffect.
     */
    protected List<CameraEffectTypeId> effectTypes;
    /**
     * Either created fresh or recovered from the container after recreation; stays null if the
     * container holds another fragment, and then submitMv does nothing.
     */
    private MvMakeFragment mvFragment;
    private ShareViewModel pageViewModel;

    private void initFromIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            Serializable speInfo = intent.getSerializableExtra("mvInfo");
            if (speInfo instanceof MvDetailInfo) {
                mvInfo = (MvDetailInfo) speInfo;
            }
            mvZipPath = intent.getStringExtra("mvZipPath");
            // Runs after mvInfo and mvZipPath are read because prepareMv receives both; it
            // dereferences makeViewModel, so initData must have created it first.
            bindViewModel(makeViewModel);

            speInfo = intent.getSerializableExtra("uploadInfo");
            if (speInfo instanceof AfUploadVideoInfo) {
                uploadInfo = (AfUploadVideoInfo) speInfo;
            }
            mvFrom = intent.getStringExtra("mvFrom");
            // Both branches log the same event, so it fires for album-origin launches and for
            // uploads whose camera_from is play_mv_share_image; onBackPressedSupport uses the same
            // two cases.
            if (TextUtils.equals(mvFrom, "from_system_album")) {
                StatisticsManager.logEvent(100078,
                        "5", mvInfo.getMv_id(), null, null, null);
            } else {
                if (uploadInfo != null && TextUtils.equals(uploadInfo.camera_from, "play_mv_share_image")) {
                    StatisticsManager.logEvent(100078,
                            "5", mvInfo.getMv_id(), null, null, null);
                }
            }

            String imagePath = intent.getStringExtra("key_default_image");
            if (!TextUtils.isEmpty(imagePath) && makeViewModel != null) {
                Uri uri = null;
                if (imagePath.startsWith("content") || imagePath.startsWith("file")) {
                    uri = Uri.parse(imagePath);
                } else if (imagePath.startsWith("/")) {
                    uri = Uri.fromFile(new File(imagePath));
                } else {
                    uri = Uri.parse(imagePath);
                }
                makeViewModel.postClipWithFlag(uri, 544, 960, true);
            }
        }
        // commitNow attaches the fragment synchronously, so mvFragment is usable at once; after
        // recreation the FragmentManager has already restored it, so it is looked up rather than
        // added again.
        if (savedInstanceState == null) {
            mvFragment = MvMakeFragment.newInstance(mvInfo, mvFrom);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.tornetra.common.R.id.container, mvFragment)
                    .commitNow();
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentById(com.tornetra.common.R.id.container);
            if (restored instanceof MvMakeFragment) {
                mvFragment = (MvMakeFragment) restored;
            }
        }
    }

    private void bindViewModel(MediaPickViewModel viewModel) {
        MvDetailInfo refMvInfo = mvInfo;
        viewModel.prepareMv(refMvInfo, mvZipPath,
                AndroidUtils.getRealScreenWidth(this),
                AndroidUtils.getContentHeight(this));
        // Observers are bound to this activity's lifecycle: a position opens the image picker, a
        // path list submits the MV, and any reset value backs out.
        viewModel.getPositionLiveData().observe(this, this::onSelectImage);
        viewModel.getImagePathsLiveData().observe(this, this::submitMv);
        viewModel.getResetLiveData().observe(this, this::onFinishSignal);
    }

    /**
     * Returns silently on debug monkey runs, a null ctx or speInfo, or while composing (after a
     * toast). It overwrites speInfo.resPath on the caller's object before routing. The group B
     * path starts MvCutPreviewActivity without reqCode, so no result comes back under that code.
     */
    public static void startFromActivity(
            Activity ctx,
            int reqCode,
            MvDetailInfo speInfo,
            String mvZipPath,
            AfUploadVideoInfo uploadVideoInfo,
            String defaultImage,
            String mvFrom,
            ComeFrom comeFrom) {
        if (MonkeyDetector.isUserMonkey() && DebugFlags.DEBUG) {
            return;
        }
        if (ctx == null || speInfo == null) {
            return;
        }
        //视频合成
        if (VideoComposer.getInstance().isComposing()) {
            // A FragmentActivity gets a toast tied to its lifecycle; other activities get a plain
            // one.
            if (ctx instanceof FragmentActivity) {
                ToastUtils2.getInstance().showWithLifecycle(((FragmentActivity) ctx).getLifecycle(), ctx, 2131886133);
            } else {
                ToastUtils2.getInstance().show(ctx, 2131886133);
            }
            return;
        }
        speInfo.resPath = mvZipPath;
        if (MvCutExperiment.INSTANCE.isGroupB()) {
            MvCutPreviewActivity.start(ctx, speInfo, mvFrom, null, comeFrom);
            return;
        }
        Intent mvMakeIntent = new Intent(ctx, MvMakeActivity.class);
        mvMakeIntent.putExtra("mvInfo", speInfo);
        mvMakeIntent.putExtra("mvZipPath", mvZipPath);
        mvMakeIntent.putExtra("uploadInfo", uploadVideoInfo);
        // Null extras are left out, so the receiving getStringExtra calls return null.
        if (defaultImage != null) {
            mvMakeIntent.putExtra("key_default_image", defaultImage);
        }
        if (mvFrom != null) {
            mvMakeIntent.putExtra("mvFrom", mvFrom);
        }
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(mvMakeIntent, comeFrom);
        ctx.startActivityForResult(mvMakeIntent, reqCode);
    }

    /**
     * Same routing as startFromActivity but without the monkey check; the result is delivered to
     * the fragment's onActivityResult.
     */
    public static void startFromFragment(
            Fragment fragment,
            int reqCode,
            MvDetailInfo speInfo,
            String mvZipPath,
            AfUploadVideoInfo uploadVideoInfo,
            String defaultImage,
            String mvFrom,
            ComeFrom comeFrom) {
        if (fragment == null || speInfo == null) {
            return;
        }
        //视频合成
        if (VideoComposer.getInstance().isComposing()) {
            ToastUtils2.getInstance().showInFragment(fragment, 2131886133);
            return;
        }
        speInfo.resPath = mvZipPath;

        if (MvCutExperiment.INSTANCE.isGroupB()) {
            MvCutPreviewActivity.start(fragment.getContext(), speInfo, mvFrom, null, comeFrom);
        } else {
            Intent mvMakeIntent = new Intent(fragment.getContext(), MvMakeActivity.class);
            mvMakeIntent.putExtra("mvInfo", speInfo);
            mvMakeIntent.putExtra("mvZipPath", mvZipPath);
            mvMakeIntent.putExtra("uploadInfo", uploadVideoInfo);
            if (defaultImage != null) {
                mvMakeIntent.putExtra("key_default_image", defaultImage);
            }
            if (mvFrom != null) {
                mvMakeIntent.putExtra("mvFrom", mvFrom);
            }
            ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(mvMakeIntent, comeFrom);
            fragment.startActivityForResult(mvMakeIntent, reqCode);
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing from effectTypes inside
     * the for-each would throw ConcurrentModificationException.
     */
    private void removeEffectsByType(String type) {
        if (effectTypes == null) {
            return;
        }
        List<CameraEffectTypeId> removeArray = new ArrayList<>();
        for (CameraEffectTypeId item : effectTypes) {
            if (TextUtils.equals(item.item_type, type)) {
                removeArray.add(item);
            }
        }
        if (!removeArray.isEmpty()) {
            effectTypes.removeAll(removeArray);
        }
    }

    private void submitMv(List<String> imgPaths) {
        // Without a fragment or render manager there is nothing to create with, and the emitted
        // paths are dropped.
        MvCreateHelper makeController = mvFragment != null ? mvFragment.getRenderManager() : null;
        if (makeController != null) {
            MvCreateHelper refController = makeController;
            ComeFrom comeFor = logComeFrom();
            // The H5 source entry is cleared on every submit and re-added only for a deep-link
            // launch that has a source id, so an earlier tag does not linger.
            removeEffectsByType(LogVideoParams.T_H5_SOURCE.getDesc());
            if (!TextUtils.isEmpty(ShareConfig.deepLinkSourceId) && ComeFrom.DEEP_LINK == comeFor) {
                addEffectType(ShareConfig.deepLinkSourceId, LogVideoParams.T_H5_SOURCE.getDesc(), true);
            }
            // Because split mode only appends an id that differs from the last one, resubmitting
            // with the same mvFrom leaves the entry unchanged, e.g. "1" stays "1".
            addEffectType(TextUtils.equals(mvFrom, "mainTab") ? "1" : "0", LogVideoParams.T_SOURCE_POPULAR.getDesc(), true);
            if (effectTypes != null && !effectTypes.isEmpty()) {
                if (uploadInfo == null) {
                    uploadInfo = new AfUploadVideoInfo();
                }
                // If uploadInfo has no list, it shares the effectTypes list itself. If it has a
                // different list, equal entries are removed and then re-added at the end so the
                // current ones replace them. If it already shares this list, nothing is done.
                List<CameraEffectTypeId> tempEffect = uploadInfo.mCameraEffect;
                if (tempEffect == null) {
                    uploadInfo.mCameraEffect = effectTypes;
                } else if (tempEffect != effectTypes) {
                    tempEffect.removeAll(effectTypes);
                    tempEffect.addAll(effectTypes);
                }
            }
            // Uses mvInfo.resPath, which the starter set to the zip path.
            refController.create(this, mvInfo, imgPaths, mvInfo.resPath, uploadInfo, mvFrom, comeFor);
        }
    }

    /**
     * onSelectImage passes 0×0, so the picker opens only when the view model supplies a
     * two-element crop size and the activity is resumed; request code 12 is what onActivityResult
     * waits for.
     */
    private void launchImageSelect(
            Integer type,
            String subPath,
            int outputWidth,
            int outputHeight) {
        // the view model's crop size, when known, replaces the given size
        int[] size = makeViewModel == null ? null : makeViewModel.getCropSize(type);
        if (size != null && size.length == 2) {
            outputWidth = size[0];
            outputHeight = size[1];
        }
        if (outputWidth > 0 && outputHeight > 0 && isActivityResumed()) {
            ImageSelectActivity.start(
                    this,
                    outputWidth,
                    outputHeight,
                    12,
                    "",
                    "",
                    subPath,
                    type);
        }
    }

    /**
     * Drops a null pair, a null code or an empty share type before handing off to the
     * ShareViewModel.
     */
    private void onPairChanged(Pair<Integer, String> shareResult) {
        if (shareResult == null) {
            return;
        }
        Integer eventCode = shareResult.getFirst();
        String shareType = shareResult.getSecond();
        if (eventCode == null || TextUtils.isEmpty(shareType)) {
            return;
        }
        if (pageViewModel == null) {
            return;
        }
        pageViewModel.handleShareResult(this, shareResult);
    }

    /**
     * Receives the ShareViewModel's error-message stream and passes any non-empty value to
     * showShare as a file path.
     */
    private void onPathChanged(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (pageViewModel == null) {
            return;
        }
        pageViewModel.showShare(this, filePath);
    }

    @Override
    protected boolean isPageLogEnabled() {
        return true;
    }

    @Override
    protected void logPageView() {
        LogRecord logRecord = new LogRecord();
        // The title is null when no mvInfo came with the intent.
        logRecord.title = mvInfo == null ? null : mvInfo.getMv_id();
        logRecord.subtitle = mvFrom;
        pvLog(logRecord);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ActivityStack.getInstance().onActivityCreated(this);
        // The null check keeps the observers from being registered twice on the same owner.
        if (pageViewModel == null) {
            pageViewModel = new ViewModelProvider(this).get(ShareViewModel.class);
            pageViewModel.getErrorMessage().observe(this, this::onPathChanged);
            pageViewModel.getShareResult().observe(this, this::onPairChanged);
        }
    }

    @Override
    public int getPageId() {
        return 73;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must come before initFromIntent, which binds this view model and posts the default image
        // to it.
        makeViewModel = new ViewModelProvider(this).get(MediaPickViewModel.class);
        initFromIntent(savedInstanceState);
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        setContentView(2131558509);
        setCameraActivity();
    }

    /**
     * The loop has no break, so the last entry of the given type wins, and one is appended if none
     * exists. In split mode the id is compared only with the last comma-separated id: "a,b" plus
     * "b" stays "a,b", but plus "a" becomes "a,b,a". Otherwise item_id is replaced.
     */
    protected void addEffectType(String id, String type, boolean isSplitEffect) {
        if (effectTypes == null) {
            effectTypes = new ArrayList<>();
        }
        CameraEffectTypeId typeId = null;
        for (CameraEffectTypeId temp : effectTypes) {
            if (TextUtils.equals(temp.item_type, type)) {
                typeId = temp;
            }
        }
        if (typeId == null) {
            typeId = new CameraEffectTypeId();
            effectTypes.add(typeId);
        }

        typeId.item_type = type;
        if (isSplitEffect && !TextUtils.isEmpty(typeId.item_id)) {
            String[] ids = typeId.item_id.split(",");
            if (!TextUtils.equals(id, ids[ids.length - 1])) {
                typeId.item_id = typeId.item_id + "," + id;
            }
        } else {
            typeId.item_id = id;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ShareViewModel sees every result, including ones this screen then ignores.
        if (pageViewModel != null) {
            pageViewModel.onActivityResult(requestCode, resultCode, data);
        }
        // Only a successful picker result (request 12) that carries data goes on.
        if (resultCode != RESULT_OK
                || requestCode != 12
                || data == null) {
            return;
        }
        Uri uri = data.getData();
        if (makeViewModel != null) {
            // Crop size falls back to 544×960 when the picker omits it; the data URI may be null.
            int width = data.getIntExtra("cropWidth", 544);
            int height = data.getIntExtra("cropHeight", 960);
            makeViewModel.postClip(uri, width, height);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // For album-origin launches, or uploads from play_mv_share_image, the MV list is opened
        // before this screen closes.
        if (!TextUtils.equals("from_system_album", mvFrom)) {
            if (uploadInfo != null && TextUtils.equals(uploadInfo.camera_from, "play_mv_share_image")) {
                MvListActivity.start(this, "FROM_MV_LIST", "", null, ComeFrom.SYSTEM_ALBUM);
            }
        } else {
            MvListActivity.start(this, "FROM_MV_LIST", "", null, ComeFrom.SYSTEM_ALBUM);
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageViewModel != null) {
            pageViewModel.releaseLoopRetry();
        }
    }

    /**
     * Any non-null value, false included, closes the screen.
     */
    private void onFinishSignal(Boolean reset) {
        if (reset == null) {
            return;
        }
        onBackPressedSupport();
    }

    private void onSelectImage(Integer index) {
        launchImageSelect(index, null, 0, 0);
    }
}
