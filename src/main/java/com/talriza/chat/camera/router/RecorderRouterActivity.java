/*
 * Acts as the entry hub for making a video: it shows a TrendListFragment and entry buttons, and
 * routes to recording, duet, MV, album, aggregation, web and video pages. initView runs set-up in
 * a fixed order: the layout wires the buttons and registers with the activity stack and
 * MvListManager, then the RecorderViewModel is fetched and the fragment is added, then the view
 * model's live data streams are observed. Each stream feeds one handler (routeByMode,
 * openDuetRecord, openMvMake, handleRecommendItem, handleUrl, onResultCode, onRefreshData), which
 * starts the matching page. The fields cameraFrom, cameraPaster and uploadVideoInfo come from the
 * launching intent and are reused by those handlers. finish stops and releases the shared
 * MvListManager and clears this class from the activity stack.
 */
package com.talriza.chat.camera.router;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;


import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.presenter.BasePresenter;
import app.base.page.BaseActivity;
import app.util2.ClickGuard;
import com.talriza.chat.base.util.LinkOpener;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.duetlist.DuetListActivity;
import com.talriza.chat.camera.mv.MvMakeActivity;
import mv.creation.MvDetailCache;
import com.talriza.chat.camera.mvlist.MvListActivity;
import com.talriza.chat.camera.mvlist.MvListManager;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterUpgradeDialog;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.camera.router.fragment.TrendListFragment;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.camera.viewmodel.RecorderViewModel;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import common.objectinfo.ObjectInfo;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.PresetMvHelper;

import app.mv.RecorderRouterViewModel;
import app.mv.ViewModelOwner;
import app.stack.ActivityStack;
import navigation.PageRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecorderRouterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "camera_from" extra; the fragment is built with it, and it is reused as the
     * page source when shooting starts.
     */
    private String cameraFrom;
    /**
     * Read from the "key_camera_paster" extra and handed to openRecord by the shooting button; it
     * is null when the extra is absent.
     */
    private String cameraPaster;
    private RecorderViewModel recorderViewModel;
    /**
     * Read from the "upload_video_param" extra. openDuetRecord creates one if it is absent and
     * overwrites its logT_modeId, and openShootingVideo passes it on even when it is null.
     */
    private AfUploadVideoInfo uploadVideoInfo;
    /**
     * Bound to this page's lifecycle; onClick uses it to ignore taps it flags as fast.
     */
    private final ClickGuard clickGuard = new ClickGuard(getLifecycle());

    /** The page's set-up in the order the hub needs it: layout, view model, observers. */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setSwipeBackEnable(isSwipeEnabled());
        initLayout(savedInstanceState);
        initViewModel(savedInstanceState);
        observeViewModel(savedInstanceState);
    }

    protected BasePresenter createPresenter() {
        return null;
    }

    protected boolean isStatusBarEnabled() {
        return false;
    }

    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.camera_activity_router);
        // The entry buttons of the hub all go to onClick.
        for (int id : new int[]{R.id.duet_templates, R.id.duet_templates_circle_bg, R.id.local_album,
                R.id.local_album_circle_bg, R.id.photo_video_templates, R.id.photo_video_templates_circle_bg,
                R.id.shooting_video}) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        // Paired with clearActivityClass in finish.
        ActivityStack.getInstance().onActivityCreated(this);
        setCameraActivity();
        // Claims the shared MvListManager for this page. onPause and onResume pause or resume it
        // only while this class is still the owner, so a page that has taken ownership since is
        // left alone.
        MvListManager.getInstance().setOwner(getClsName());
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    protected void initViewModel(Bundle bundle) {
        // The cast assumes the instance returned for this owner is a RecorderViewModel;
        // observeViewModel still checks the field for null.
        recorderViewModel = (RecorderViewModel) RecorderRouterViewModel.getInstance(ViewModelOwner.getInstance());
        cameraFrom = getIntent().getStringExtra("camera_from");
        // Must come after cameraFrom is read, because the fragment is created with that value.
        addRouterFragment(bundle);
    }

    protected void observeViewModel(Bundle bundle) {
        if (recorderViewModel != null) {
            recorderViewModel.attachActivity(this);
            // Starts the first recommendation request; later retries come back through
            // getLoopRetryData into onRefreshData.
            recorderViewModel.loadRecommendData();
            recorderViewModel.getResultCodeData().observe(this, integer -> onResultCode(integer));
            recorderViewModel.getRouterInfoData().observe(this, recorderRouterInfo -> routeByMode(recorderRouterInfo));
            recorderViewModel.getDuetInfoData().observe(this, duetInfo -> openDuetRecord(duetInfo));
            recorderViewModel.getMvDetailData().observe(this, mvDetailInfo -> openMvMake(mvDetailInfo));
            recorderViewModel.getRecommendItemData().observe(this, recommend -> handleRecommendItem(recommend));
            recorderViewModel.getUrlData().observe(this, url -> handleUrl(url));
            recorderViewModel.getLoopRetryData().observe(this, this::onRefreshData);
        }
        Intent intent = getIntent();
        // With no extra, the field keeps its previous value, so openDuetRecord and
        // openShootingVideo may see null.
        if (intent.getSerializableExtra("upload_video_param") != null) {
            uploadVideoInfo = (AfUploadVideoInfo) intent.getSerializableExtra("upload_video_param");
        }
        cameraPaster = intent.getStringExtra("key_camera_paster");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recorderViewModel != null) {
            recorderViewModel.onPagePause();
        }
        if (MvListManager.getInstance().isOwner(getClsName())) {
            MvListManager.getInstance().pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recorderViewModel != null) {
            recorderViewModel.onPageResume();
        }
        if (MvListManager.getInstance().isOwner(getClsName())) {
            MvListManager.getInstance().resume();
        }
    }

    @Override
    public void onRefreshData(LoopRetryBean retryBean) {
        if (retryBean == null || !retryBean.getRetry()) {
            return;
        }

        final int type = retryBean.getType();
        // 109 is the retry type of the recommend data request
        if (recorderViewModel != null && type == 109) {
            recorderViewModel.loadRecommendData();
        }
    }

    private void handleUrl(String url) {
        // A null or empty url falls back to the application's default URL before it is opened.
        if (TextUtils.isEmpty(url)) {
            url = VshowApplication.getInstance().getDefaultUrl();
        }

        LinkOpener.getInstance().open(getLifecycle(), getApplicationContext(), url);
    }

    private void openDuetRecord(AfDuetInfo duetInfo) {
        if (duetInfo != null) {
            String video_url = duetInfo.video_url;
            List<HashTagInfo> selectTags = new ArrayList<>();
            // A hashtag is added when either the activity id or the title is present. For example,
            // a null id with a title set still yields one tag, and that tag carries the null id.
            if (!TextUtils.isEmpty(duetInfo.activity_id) || !TextUtils.isEmpty(duetInfo.activity_title)) {
                selectTags.add(new HashTagInfo(duetInfo.activity_id, duetInfo.activity_title, 0));
            }

            // Reuses the intent's upload info when it is present, so its other values go with the
            // duet recording; only logT_modeId is replaced with the duet's.
            if (uploadVideoInfo == null) {
                uploadVideoInfo = new AfUploadVideoInfo();
            }
            uploadVideoInfo.logT_modeId = duetInfo.logModeId;
            RecordDuetVideoActivity.startDuetVideo(getLifecycle(),this, video_url, duetInfo.duetVideoid, 15000, duetInfo.music_id, selectTags,
                    duetInfo.video_status, "RecorderRouterActivity", false,
                    duetInfo.duetCameraType, ComeFrom.SHOOTING_RECOMMEND_ENTRANCE, null, uploadVideoInfo);
        }
    }

    private void openMvMake(MvDetailInfo mvDetail) {
        // Acts only while the page is resumed and not finishing; otherwise the MV detail is
        // ignored and no page starts.
        if (!isFinishing() && isActivityResumed()) {
            if (mvDetail != null && recorderViewModel != null) {
                MvDetailCache mvResourceChecker = recorderViewModel.getMvResourceChecker();
                // When checkVersion returns false, this method does nothing more.
                if (mvResourceChecker.checkVersion(this, mvDetail)) {
                    String filePath = mvResourceChecker.getResPath(mvDetail);
                    // A non-empty path to an existing file opens MvMakeActivity and returns. A
                    // missing path or file falls through to downloadMv.
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                        AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
                        uploadVideoInfo.logT_modeId = mvDetail.logModeId;
                        MvMakeActivity.startFromActivity(this, 0, mvDetail, mvDetail.resPath, uploadVideoInfo, null, "RecroderRouterActivity", ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);
                        return;
                    }

                    recorderViewModel.downloadMv(mvDetail);
                }
            }
        }
    }

    private void handleRecommendItem(ObjectInfo item) {
        if (item == null) {
            return;
        }

        AfPasterInfo pasterInfo = null;
        // A sticker that CommonUtils reports as unsupported shows the upgrade dialog and returns,
        // so neither the music download nor recording starts.
        if (item.data instanceof AfPasterInfo) {
            pasterInfo = (AfPasterInfo) item.data;
            if (!CommonUtils.isSupportedPaster(pasterInfo)) {
                new PasterUpgradeDialog().show(this, R.string.upgrade_popup_sticker, pasterInfo.chartletId);
                return;
            }
        }

        AfMusicColletInfo musicInfo = null;
        // Music that still needs downloading is fetched first and the method returns; recording
        // opens only when no download is required.
        if (item.others != null && item.others.data instanceof AfMusicColletInfo) {
            musicInfo = (AfMusicColletInfo) item.others.data;
            if (recorderViewModel != null && !TextUtils.isEmpty(musicInfo.music_url)
                    && recorderViewModel.isMusicNeedDownload(musicInfo.music_url)) {
                recorderViewModel.downloadMusic(item);
                return;
            }
        }

        // vid becomes the upload tag, activityTitle the activity title, and defInputTxt the
        // logT_modeId.
        openRecordRouter(pasterInfo, musicInfo, item.vid, item.activityTitle, item.defInputTxt);
    }

    private void openRecordRouter(AfPasterInfo pasterInfo, AfMusicColletInfo musicInfo,
                                  String tag, String activityTitle, String logT_modeId) {
        // Builds a fresh upload info on each call, so values from the launching intent are not
        // carried into this route.
        if (!isFinishing() && isActivityResumed()) {
            AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
            if (musicInfo != null) {
                uploadVideoInfo.music_id = musicInfo.music_id;
                uploadVideoInfo.music_url = musicInfo.music_url;
                uploadVideoInfo.music_cover_url = musicInfo.picture_url;
                uploadVideoInfo.music_title = musicInfo.title;
            }

            // A null tag or title leaves the new object's defaults in place, while logT_modeId is
            // always written, even when it is null.
            if (tag != null) {
                uploadVideoInfo.tag = tag;
            }
            if (activityTitle != null) {
                uploadVideoInfo.activity_title = activityTitle;
            }
            uploadVideoInfo.logT_modeId = logT_modeId;
            PageRouter recordRouter = new PageRouter();
            // Without a sticker, 0 is passed in place of the sticker id.
            if (pasterInfo != null) {
                recordRouter.openRecord(this, "RecordRouterActivity", uploadVideoInfo, pasterInfo.id,
                        ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);
            } else {
                recordRouter.openRecord(this, "RecordRouterActivity", uploadVideoInfo, 0,
                        ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);
            }
        }
    }


    private void routeByMode(RecorderRouterInfo routerInfo) {
        if (routerInfo == null || routerInfo.getMode_type() == null) {
            return;
        }

        // A null mode type is ignored, because switching on a null String throws
        // NullPointerException. DUET, MV and unknown types do nothing.
        switch (routerInfo.getMode_type()) {
            case "RECORD":
                // A RECORD route whose mode id equals the preset record mode id opens the preset
                // recorder with the chartlet id. Any other RECORD route also carries the music id
                // and uses the activity id as the tag.
                if (TextUtils.equals(routerInfo.getMode_id(), PresetMvHelper.getPresetRecordModeId())) {
                    AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
                    uploadVideoInfo.logT_modeId = routerInfo.getMode_id();
                    new PageRouter().openPresetRecord(RecorderRouterActivity.this, "RecordRouterActivity",
                            routerInfo.getChartlet_id(), uploadVideoInfo, ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);
                } else {
                    AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
                    uploadVideoInfo.music_id = routerInfo.getMusic_id();
                    uploadVideoInfo.tag = routerInfo.getActivity_id();
                    uploadVideoInfo.logT_modeId = routerInfo.getMode_id();
                    new PageRouter().openRecord(RecorderRouterActivity.this, "RecordRouterActivity",
                            uploadVideoInfo, routerInfo.getChartlet_id(), ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);
                }
                break;
            case "DUET":
                break;
            // Each aggregation type wraps mode_type_id in an otherwise empty bean: the duet video
            // id here, the music id with an empty user info below, and the invest id for topics.
            case "DUET_AGG":
                AfDuetInfo duetInfo = new AfDuetInfo();
                duetInfo.duetVideoid = routerInfo.getMode_type_id();
                InvestDetailActivity.openDuetDetail(RecorderRouterActivity.this, duetInfo);
                break;
            case "MUSIC_AGG":
                AfMusicColletInfo musicColletInfo = new AfMusicColletInfo();
                musicColletInfo.music_id = routerInfo.getMode_type_id();
                musicColletInfo.userInfo = new AfUserInfo();
                MusicCollectActivity.start(RecorderRouterActivity.this, musicColletInfo);
                break;
            case "TOPIC_AGG":
                AfInvestInfo netInfo = new AfInvestInfo();
                netInfo.invest_id = routerInfo.getMode_type_id();
                InvestDetailActivity.openInvestDetail(RecorderRouterActivity.this, netInfo);
                break;
            case "MV":
                break;
            case "OUTER_H5":
            case "APP_DOWNLOAD":
                // mode_type_id is parsed as a URI and handed to whatever app handles it; with no
                // handler installed, nothing is opened.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(routerInfo.getMode_type_id()));
                // Starts the target in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // no app can handle this URI
                }
                break;
            case "INNER_H5":
                Intent intentH5 = new Intent(RecorderRouterActivity.this, WebViewActivity.class);
                intentH5.putExtra("bannerhtmlurl", routerInfo.getMode_type_id());
                startActivity(intentH5);
                break;
            case "VIDEO":
                Intent intentVideo = new Intent(RecorderRouterActivity.this, PlayVideoListActivity.class);
                intentVideo.putExtra("resourecebvideoid", routerInfo.getMode_type_id());
                startActivity(intentVideo);
                break;
            case "UPLOAD_PAGE":
                // Starts VideoPhotoActivity for a result and carries only the mode id, as
                // logT_modeId.
                AfUploadVideoInfo pageInfo = new AfUploadVideoInfo();
                pageInfo.logT_modeId = routerInfo.getMode_id();
                VideoPhotoActivity.startForResult(RecorderRouterActivity.this, pageInfo, "RecordRouterActivity",
                        10, ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);
                break;
        }

    }

    private void onResultCode(Integer code) {
        if (code == null) {
            return;
        }

        // result code 1 closes this page
        if (code == 1) {
            onBackPressed();
        }
    }


    @Override
    public void finish() {
        // The shared MvListManager is stopped and released here whether or not this class owns it,
        // unlike the owner check in onPause and onResume.
        super.finish();
        MvListManager.getInstance().stop();
        MvListManager.getInstance().release();
        ActivityStack.getInstance().clearActivityClass(getClass());
    }

    private void addRouterFragment(Bundle savedInstanceState) {
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, TrendListFragment.Companion.newInstance(cameraFrom, ComeFrom.SHOOTING_RECOMMEND_ENTRANCE))
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap the guard flags as fast is ignored, as is any tap while the page is not resumed.
        if (clickGuard.isFastClick(v, 1000)) {
            return;
        }
        if (!isActivityResumed()) {
            return;
        }
        int id = v.getId();
        // Each button and its circle background share one action.
        switch (id) {
            case R.id.duet_templates:
            case R.id.duet_templates_circle_bg:
                openDuetList();
                break;
            case R.id.local_album:
            case R.id.local_album_circle_bg:
                openLocalAlbum();
                break;
            case R.id.photo_video_templates:
            case R.id.photo_video_templates_circle_bg:
                openMvList();
                break;
            case R.id.shooting_video:
                openShootingVideo();
                break;
        }
    }

    private void openShootingVideo() {
        // Each entry reports event 100137 with its own value before it navigates: "1" for
        // shooting, "2" for the MV list, "3" for the duet list, "4" for the album.
        StatsReporter.reportEvent(100137, "1");
        // Uses the source, upload info and paster from the intent, so any of them may be null
        // here.
        new PageRouter().openRecord(this, cameraFrom,
                uploadVideoInfo, cameraPaster, ComeFrom.RECORD_ROUTER_SHOOTING_VIDEO);
    }

    private void openLocalAlbum() {
        StatsReporter.reportEvent(100137, "4");
        VideoPhotoActivity.startForResult(RecorderRouterActivity.this, new AfUploadVideoInfo(), "",
                10, ComeFrom.UPLOAD_RECORD_ROUTER);
    }

    private void openDuetList() {
        StatsReporter.reportEvent(100137, "3");
        DuetListActivity.start(this);
    }

    private void openMvList() {
        //进入mv列表
        StatsReporter.reportEvent(100137, "2");
        MvListActivity.start(this, "FROM_MV_LIST", "", null, ComeFrom.RECORD_ROUTER_MV);
    }

}
