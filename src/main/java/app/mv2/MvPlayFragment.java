/*
 * Shows a detail page for one MV. It sizes a roughly 9:16 content box from the screen, fills in
 * the cover, title and picture count, and previews the MV with one of two players chosen by
 * isCurrentMv: MvCreateHelper renders into a GLSurfaceView inflated from a stub when the MV
 * matches the preset id, and MvPlayerHelper plays into the TextureView otherwise. Preview start
 * waits for both the first global layout and a visible hint, and the lifecycle and visibility
 * callbacks pause, resume, stop or release whichever player is in use. The download button reuses
 * a resource zip found on disk or downloads it, then opens MvMakeActivity. ShareViewModel state
 * events show or hide an animated share button.
 */
package app.mv2;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.animation.AnimatorController;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.Player;
import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.R;
import com.talriza.chat.base.net.ConnectivitySnifferManager;
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity;
import com.talriza.chat.camera.mv.MvMakeActivity;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.ResourceDownloader;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.MvPlayerHelper;
import com.talriza.chat.utils.MvResourceDownloader;
import com.talriza.chat.utils.PresetMvHelper;
import com.talriza.chat.utils.ViewUtils;
import com.tn.lib.view.YuanProgressBar;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import mv.creation.IconCycler;
import mv.creation.MvCreateHelper;
import mv.creation.MvDetailCache;

import de.greenrobot.event.EventBus;

import app.dialog3.RoundedOutlineProvider;

import camera.effect.store.CameraEffectTracker;

import kp.MvStateEvent;

import executor.AppExecutors;

import java.io.File;
import java.util.ArrayList;

import app.data.model.ToggleState;

import app.mv.MvDetailViewModel;
import app.mv.ViewModelOwner;

import app.norvolin.NorvoLinMapping;

import app.base.page.BaseFragmentWithActivity;
import app.base.page.BasePageActivity;

import app.preload.VideoPreloadManager;

import app.share.ShareViewModel;

public class MvPlayFragment extends BaseFragmentWithActivity implements View.OnClickListener {

    /**
     * Index 0 is the icon shown as soon as the share button appears; IconCycler is handed the
     * whole array starting from index 0.
     */
    private static final int[] effectIconIds = {R.drawable.ic_detail_mv_prepare_effect_1, R.drawable.ic_detail_mv_prepare_effect_2};

    /**
     * Bound to progressBar in bindMvInfo, used by onDownloadClick to fetch resources, and reset in
     * onDestroy.
     */
    private MvResourceDownloader mvResourceDownloader = new MvResourceDownloader();

    /**
     * Created in onCreate only when the MV is not the preset one, so it stays null on the GL
     * preview path.
     */
    private MvPlayerHelper mvPlayer = null;

    private LoadingAnimView loadingView;
    private ImageView coverImageView; //隐藏的cover，用于作 预览展示 过程中的image

    /**
     * Read from the arguments in onCreate; while it is null, binding, visibility start and data
     * loading all return early.
     */
    MvDetailInfo mvInfo;
    private String sourcePath; //来源的地址。
    private ImageView coverOverlayView;
    private LinearLayout contentLayout;
    private RelativeLayout bottomLayout;
    private ImageView coverBackground;
    private TextureView textureView;
    private TextView titleView;
    private TextView pictureCountView;
    private View shadowView;
    private TextView downloadButton;
    private ImageView effectButton;
    private View placeholderView;
    private YuanProgressBar progressBar;

    /**
     * Read from the arguments; its only effect is hiding coverOverlayView in bindViews.
     */
    boolean previewMode = false;
    /**
     * Records a visible hint that arrived before the first layout, so onLayoutReady can start
     * playback then.
     */
    private boolean pendingVisible = false; //显示
    /**
     * Set on the first global layout; it gates onLayoutReady to a single run and lets
     * setUserVisibleHint start playback immediately.
     */
    private boolean hasStarted = false;

    /**
     * Set before the background task is submitted, so later calls to onBecomeVisible do not submit
     * fetchMvInfo again.
     */
    private boolean dataRequested = false;
    /**
     * Computed in onCreateView before bindMvInfo runs; it is used as the Glide override size and
     * as the player's fixed size.
     */
    private int contentWidth;
    private int contentHeight;

    /**
     * The observer and listener are kept so removeLayoutListener can detach exactly what
     * onCreateView added; both are nulled once removed.
     */
    private ViewTreeObserver layoutObserver = null;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    /**
     * Cast from getActivity in onCreate; openMvMake uses it to obtain logComeFrom.
     */
    private VideoPlayActivity activity;
    /**
     * Final and built in the constructor, so onDestroyView can remove the same instance that
     * observeNetwork registered.
     */
    private final Observer<Boolean> networkObserver;
    private ShareViewModel viewModel;

    private ViewStub coverStub;
    /**
     * Inflated from coverStub on the first successful startPreviewPlayer call and reused
     * afterwards.
     */
    private GLSurfaceView glSurfaceView;
    private MvCreateHelper playerHelper;
    /**
     * Becomes true only after playerHelper.prepare has been called; pause, resume, play and
     * destroy on the GL player all check it.
     */
    private boolean playing;
    private MvDetailViewModel mvFileManager;
    private MvDetailCache downloadHelper;

    /**
     * Both controllers are created on the first animation, reused for every later cycle, and
     * released in onDestroyView.
     */
    private AnimatorController prepareSubscription;
    private AnimatorController statusSubscription;
    /**
     * Tracks whether coverImageView is shown, so hideCoverOnMain can skip posting to the main
     * thread when the cover is already gone.
     */
    private boolean coverVisible;
    //开启一个动画
    private final Runnable effectAnimRunnable = () -> startEffectAnim();

    public MvPlayFragment() {
        this.networkObserver = connected -> onNetworkChanged(connected);
    }

    /**
     * Runs fetchMvInfo on the shared default executor, off the main thread, and at most once for
     * each fragment instance.
     */
    private void scheduleMvInfoLoad() {
        if (dataRequested || mvInfo == null) {
            return;
        }
        dataRequested = true;
        AppExecutors.getInstance().getDefaultExecutor().submit(() -> fetchMvInfo());
    }

    //通过列表获取到的MvInfo数据缓存起来，后面点击就不用重新拉取数据了
    private void cacheMvInfo(MvDetailInfo info) {
        if (info == null) {
            return;
        }
        // MVs whose tip_type is "hot", ignoring case, are skipped. Other MVs that MvDetailCache
        // reports as new are recorded and get tags 0 and 1 on the view model, which is looked up
        // lazily and may still be null.
        if (!"hot".equalsIgnoreCase(info.tip_type) && MvDetailCache.isNewTip(info)) {
            MvDetailCache.onInfoReady(info);
            if (mvFileManager == null) {
                mvFileManager = MvDetailViewModel.getInstance(ViewModelOwner.getInstance());
            }
            if (mvFileManager != null) {
                mvFileManager.addTag(info.getMv_id(), 0);
                mvFileManager.addTag(info.getMv_id(), 1);
            }
        }
    }

    private void bindMvInfo() {
        if (getActivity() == null) {
            return;
        }
        if (mvInfo != null) {
            titleView.setText(mvInfo.getTitle());
            // Picks the picture-count string: min = max = 1 uses picture_count2, min = max = 3
            // uses picture_count1, and min 2 with max 5 uses the range form with both numbers.
            if (mvInfo.getMin_picture_num() == mvInfo.getMax_picture_num()) {
                if (mvInfo.getMin_picture_num() == 1) {
                    pictureCountView.setText(getString(R.string.detail_mv_picture_count2, mvInfo.getMin_picture_num()));
                } else {
                    pictureCountView.setText(getString(R.string.detail_mv_picture_count1, mvInfo.getMin_picture_num()));
                }
            } else {
                pictureCountView.setText(getString(R.string.detail_mv_picture_count, mvInfo.getMin_picture_num(), mvInfo.getMax_picture_num()));
            }

            GlideUtil.loadBackground(coverBackground, mvInfo.getPicture_url(), R.drawable.bg_content_mv_play_opacity);

            // Binding here lets download progress from onDownloadClick appear on progressBar
            // without a progress callback.
            mvResourceDownloader.bind(mvInfo, progressBar);

            String coverImageUrl = mvInfo.getPicture_url();
            // An empty URL falls back to the default drawable. Glide loads only while the cover is
            // visible, scales to the content box, and sets the result as the view's background
            // rather than its image.
            if (TextUtils.isEmpty(coverImageUrl)) {
                coverImageView.setBackgroundResource(R.drawable.mv_cover_defualt);
            } else if (coverImageView.getVisibility() == View.VISIBLE) {
                GlideHelper.getRequestManager(coverImageView).load(coverImageUrl).override(contentWidth, contentHeight).placeholder(R.drawable.mv_cover_defualt).error(R.drawable.mv_cover_defualt).centerCrop().into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        coverImageView.setBackground(resource);
                    }
                });
            }

            // The preset MV goes to the GL preview. Any other MV binds mvPlayer to the TextureView
            // at the precomputed content size, with loadingView and the cover handed over.
            if (isCurrentMv()) {
                startPreviewPlayer();
            } else {
                MvPlayerHelper player = mvPlayer;
                if (player != null) {
                    player.setFixedSize(contentWidth, contentHeight);
                    player.bindView(0, mvInfo, textureView, getContext(), loadingView, coverImageView);
                }
            }
        }
    }

    /**
     * When mvInfo is null the item id is the literal "mMvInfo". This runs when the GL preview is
     * prepared and when the ExoPlayer reaches READY with playWhenReady set.
     */
    private void reportPlayStart() {
        CameraEffectTypeId effect = new CameraEffectTypeId();
        effect.item_id = mvInfo == null ? "mMvInfo" : mvInfo.getMv_id();
        CameraEffectTracker.getInstance().addEffect(effect);
    }

    /**
     * If the captured observer is no longer alive, removal goes through textureView's current
     * observer instead. Clearing both fields makes repeat calls from onLayoutReady,
     * setUserVisibleHint, onDestroyView and onDestroy do nothing.
     */
    private void removeLayoutListener() {
        if (layoutObserver != null && layoutListener != null) {
            if (layoutObserver.isAlive()) {
                layoutObserver.removeOnGlobalLayoutListener(layoutListener);
            } else if (textureView != null) {
                textureView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            layoutObserver = null;
            layoutListener = null;
        }
    }

    /**
     * Clicks within 1500 ms are ignored. An empty share template hides the button; otherwise the
     * share target is the template followed directly by the MV id, and any exception is printed
     * and swallowed.
     */
    private void onEffectClicked(View v) {
        if (AndroidUtils.isRepeatedClick(v,1500)) {
            return;
        }
        try {
            if (viewModel == null || mvInfo == null) {
                return;
            }
            String shareBaseUrl = viewModel.getShareTemplate();
            if (TextUtils.isEmpty(shareBaseUrl)) {
                if (effectButton!= null && effectButton.getVisibility() != View.GONE) {
                    effectButton.setVisibility(View.GONE);
                }
                return;
            }
            String shareTagUrl = shareBaseUrl + mvInfo.getMv_id();
            viewModel.showShare(getActivity(), shareTagUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The button label is always reset to "go". Error codes -3 through -13 show the
     * network-unavailable toast; other codes change only the label.
     */
    private void onDownloadError(int errorCode) {
        if (!canReportPv()) {
            return;
        }
        downloadButton.setText(R.string.mv_play_btn_go);
        switch (errorCode) {
            case -13:
            case -12:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the button label and lets MvDetailViewModel turn the zip into a detail.
     * MvMakeActivity opens only when that result is non-null.
     */
    private void startMvMake(File zipFile, MvDetailInfo detail, String sourcePath) {
        if (!canReportPv()) {
            return;
        }
        downloadButton.setText(R.string.mv_play_btn_go);
        if (mvFileManager == null) {
            mvFileManager = MvDetailViewModel.getInstance(ViewModelOwner.getInstance());
        }
        detail = mvFileManager.applyDownloadResult(zipFile, detail, sourcePath);
        if (detail != null) {
            openMvMake(detail);
        }
    }


    /**
     * Returns 0 for a null or empty sourcePath; otherwise NorvoLinMapping converts the path into a
     * numeric source code.
     */
    private int getSourceType() {
        int source_type = 0;
        if (TextUtils.isEmpty(sourcePath)) {
            return source_type;
        }

        return NorvoLinMapping.MvFromTypeMapper.toFromCode(sourcePath);
    }

    /**
     * 初始化各种view。
     * @param root
     */
    private void bindViews(View root) {
        coverStub = root.findViewById(R.id.cover_stub);
        effectButton = root.findViewById(R.id.effect_btn);
        if (effectButton != null) {
            effectButton.setVisibility(View.GONE);
        }
        loadingView = root.findViewById(R.id.loading_view);
        coverBackground = root.findViewById(R.id.cover_bg);
        // The background starts opaque black until GlideUtil.loadBackground in bindMvInfo replaces
        // it.
        coverBackground.setBackgroundColor(Color.parseColor("#FF000000"));
        titleView = root.findViewById(R.id.title_view);
        pictureCountView = root.findViewById(R.id.pic_text_view);
        contentLayout = root.findViewById(R.id.content_layout);
        downloadButton = root.findViewById(R.id.dowload_btn);
        downloadButton.setOnClickListener(this);
        ViewUtils.setViewActionClick(root, this);
        ViewUtils.setViewActionVisibility(root, View.GONE);
        ViewUtils.clearContainerView(root);

        AndroidUtils.addStatusBarPadding(contentLayout);

        bottomLayout = root.findViewById(R.id.bottom_layout);
        coverImageView = root.findViewById(R.id.cover_image);
        textureView = root.findViewById(R.id.textureView);
        // The cover and the TextureView both start visible, and coverVisible is set to match the
        // cover.
        coverImageView.setVisibility(View.VISIBLE);
        coverVisible = true;
        textureView.setVisibility(View.VISIBLE);
        loadingView = root.findViewById(R.id.loading_view);
        progressBar = root.findViewById(com.talriza.chat.net.R.id.progress_bar);
        //给播放器套一个圆角边框
        textureView.setOutlineProvider(new RoundedOutlineProvider(30));
        textureView.setClipToOutline(true);
        //图片
        coverImageView.setOutlineProvider(new RoundedOutlineProvider(30));
        coverImageView.setClipToOutline(true);

        coverOverlayView = root.findViewById(R.id.cover_overlay);
        // INVISIBLE hides the overlay in preview mode but keeps its layout space.
        if (previewMode) {
            coverOverlayView.setVisibility(View.INVISIBLE);
        }

        shadowView = root.findViewById(R.id.shadow_view);
        placeholderView = root.findViewById(R.id.status_bar_place_holder);
        placeholderView.setVisibility(View.GONE);
    }


    /**
     * Decides which player this fragment uses: true selects the GL preview through playerHelper,
     * false selects mvPlayer on the TextureView.
     */
    private boolean isCurrentMv() {
        return mvInfo != null && TextUtils.equals(PresetMvHelper.getPresetMvId(), mvInfo.getMv_id());
    }

    /**
     * Runs after the exit animation: the player is released before the activity finishes, and
     * nothing happens once the fragment is detached.
     */
    private void onBackAnimEnd(View view, Animator animation) {
        if (getActivity() != null) {
            if (mvPlayer != null) {
                mvPlayer.release();
            }
            getActivity().finish();
        }
    }

    /**
     * Runs once on the first global layout. If a visible hint came earlier, playback starts now
     * and the listener is removed; otherwise the listener stays until setUserVisibleHint or
     * teardown removes it.
     */
    private void onLayoutReady() {
        if (!hasStarted) {
            hasStarted = true;
            if (pendingVisible) { //防止当前Fragment不可见而提前初始化操作，这里做成了懒启动
                onBecomeVisible();
                removeLayoutListener();
            }
        }
    }

    private void hideCover() {
        if (coverImageView != null && coverImageView.getVisibility() != View.GONE) {
            coverVisible = false;
            coverImageView.setVisibility(View.GONE);
        }
    }

    /**
     * mvInfo must be non-null here. For the preset MV the preset detail is preferred and falls
     * back to mvInfo. shouldReport is false when the label already reads "loading", so taps during
     * a download are not counted again.
     */
    private void onDownloadClick(String source) {
        if (downloadHelper == null) {
            downloadHelper = new MvDetailCache();
        }
        MvDetailInfo info;
        if (TextUtils.equals(mvInfo.getMv_id(), PresetMvHelper.getPresetMvId())) {
            info = PresetMvHelper.getPresetMvDetail();
            if (info == null) {
                info = mvInfo;
            }
        } else {
            info = mvInfo;
        }

        //判断是否是直接点击按钮
        boolean shouldReport = !TextUtils.equals(downloadButton.getText().toString(), getResources().getString(R.string.mv_play_btn_loading));

        String sourceType = String.valueOf(getSourceType());

        // A failed version check reports "0" and stops. An existing zip at the resource path
        // reports "1" and opens the maker directly without downloading.
        if (!downloadHelper.checkVersion(getActivity(), info)) {
            if (shouldReport) {
                StatisticsManager.reportFlagged(100148, "0", info.getMv_id(), sourceType, false);
            }
            return;
        } else if (!TextUtils.isEmpty(downloadHelper.getResPath(info))) {
            File zipFile = new File(downloadHelper.getResPath(info));
            if (zipFile.exists()) {
                if (shouldReport) {
                    StatisticsManager.reportFlagged(100148, "1", info.getMv_id(), sourceType, false);
                }
                startMvMake(zipFile, info, source);
                return;
            }
        }

        //统计一把
        if (shouldReport) {
            StatisticsManager.reportFlagged(100148, "0", info.getMv_id(), sourceType, false);
        }

        // Without a network only a toast is shown and the label stays unchanged. With a network
        // the label switches to "loading" until onDownloadError or startMvMake resets it.
        if (NetworkUtils2.isNetworkAvailable(getContext())) {
            downloadButton.setText(R.string.mv_play_btn_loading);
            MvDetailInfo detailInfo = info;
            // Progress reaches progressBar through the earlier bind, so onProgress and onTaskStart
            // stay empty. onComplete saves the zip before opening the maker.
            mvResourceDownloader.download(detailInfo, new DownloadListener() {
                @Override
                public void onErrorCode(int errorCode) {
                    MvPlayFragment.this.onDownloadError(errorCode);
                }

                @Override
                public void onComplete(File zipFile) {
                    downloadHelper.saveDownloaded(zipFile, detailInfo);
                    startMvMake(zipFile, detailInfo, source);
                }

                @Override
                public void onTaskStart(AsyncTask task) {

                }

                @Override
                public void onProgress(long totalSize, long downloadedSize, long downloadSpeed) {

                }
            });
        } else {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    // Argument keys of newInstance, read back in onCreate (the MV itself goes under VideoPlayActivity.EXTRA_MV_INFO).
    private static final String KEY_SOURCE_PATH = "source_path";
    private static final String KEY_PREVIEW_MODE = "preview_mode";

    /**
     * Each value is stored with putSerializable and read back in onCreate with getSerializable;
     * previewMode is boxed to a Boolean.
     */
    public static MvPlayFragment newInstance(MvDetailInfo mvInfo, String sourcePath,boolean previewMode) {
        MvPlayFragment fragment = new MvPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable(VideoPlayActivity.EXTRA_MV_INFO, mvInfo);
        args.putSerializable(KEY_SOURCE_PATH, sourcePath);
        args.putSerializable(KEY_PREVIEW_MODE,previewMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts to the main thread because the view is changed there; the coverVisible check avoids
     * posting when the cover is already hidden.
     */
    private void hideCoverOnMain() {
        if (!coverVisible) {
            return;
        }
        runOnMainThread(() -> hideCover());
    }

    /**
     * The helper and its first-frame listener are created once. The stub is inflated only while
     * glSurfaceView is null, and an exception leaves it null so a later call retries. Playback
     * starts only if a preset detail exists; the TextureView is then hidden so the GL surface
     * shows.
     */
    private void startPreviewPlayer() {
        if (playerHelper == null) {
            playerHelper = MvCreateHelper.newInstance();
            playerHelper.setListener(() -> hideCoverOnMain());
        }
        if (!canReportPv()) {
            return;
        }
        if (glSurfaceView == null && coverStub != null) {
            try {
                coverStub.setLayoutResource(R.layout.activity_video_mv_effect_style);
                View coverRoot = coverStub.inflate();
                glSurfaceView = coverRoot.findViewById(R.id.preview_cover);
                glSurfaceView.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(getContext(), 6)));
                glSurfaceView.setClipToOutline(true);
                glSurfaceView.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (glSurfaceView == null) {
            return;
        }

        MvDetailInfo detailInfo = PresetMvHelper.getPresetMvDetail();
        if (detailInfo != null) {
            playerHelper.prepare(detailInfo, detailInfo.resPath, glSurfaceView, new ArrayList<>(), false);
            playing = true;
            if (textureView != null) {
                textureView.setVisibility(View.INVISIBLE);
            }
            reportPlayStart();
        }
    }

    /**
     * Starts mvPlayer for the current MV, if one exists, and then triggers the one-time background
     * data load.
     */
    private void onBecomeVisible() {
        if (mvInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(mvInfo.resPath)) {
            NetworkUtils2.isNetworkAvailable(getContext());
        }

        if (mvPlayer != null) {
            mvPlayer.start(mvInfo);
        }

        scheduleMvInfoLoad(); //加载数据
    }

    /**
     * Reuses the two controllers across cycles so onDestroyView can release the last animation.
     */
    private void startEffectAnim(){
        if (prepareSubscription == null) {
            prepareSubscription = new AnimatorController();
        }
        if (statusSubscription == null){
            statusSubscription = new AnimatorController();
        }
        IconCycler.Companion.cycleIcons(effectButton, prepareSubscription, statusSubscription,effectIconIds,0);
    }

    /**
     * Starts MvMakeActivity with request code 11; the come-from value is taken from the host
     * activity when present, otherwise from this fragment.
     */
    private void openMvMake(MvDetailInfo detail) {
        BasePageActivity mActivity = activity;
        if (mActivity != null) {
            MvMakeActivity.startFromFragment(this, 11, detail, detail.resPath, null, detail.defaultImageUrl, sourcePath, mActivity.logComeFrom());
        } else {
            MvMakeActivity.startFromFragment(this, 11, detail, detail.resPath, null, detail.defaultImageUrl, sourcePath, logComeFrom());
        }
    }

    /**
     * Only events with type 1 are handled. Status 1 shows the button with its first icon, attaches
     * the click handler when the button was not already visible, and starts icon cycling after
     * 3000 ms. Status 0 hides the button, and other statuses are ignored.
     */
    private void onMvStateChanged(MvStateEvent event) {
        if (event == null || event.getType() == null || event.getStatus() == null || event.getType() != 1) {
            return;
        }

        if (event.getStatus() == 1) { //准备展示
            if (effectButton != null) {
                if (effectButton.getVisibility() != View.VISIBLE) {
                    effectButton.setVisibility(View.VISIBLE);
                    effectButton.setOnClickListener(v -> onEffectClicked(v));
                }
                effectButton.setImageResource(effectIconIds[0]);
                effectButton.postDelayed(effectAnimRunnable, 3000);
            }
        } else if (event.getStatus() == 0 ) { //结束
            if (effectButton != null && effectButton.getVisibility() != View.GONE) {
                effectButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This registration is undone in onDestroy, which keeps ToggleState events from reaching this
        // fragment afterwards.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // Stored for openMvMake's come-from lookup.
        activity = (VideoPlayActivity) getActivity();
        if (getArguments() != null) {
            mvInfo = (MvDetailInfo) getArguments().getSerializable(VideoPlayActivity.EXTRA_MV_INFO);
            previewMode = (boolean)getArguments().getSerializable(KEY_PREVIEW_MODE);
            //来源
            sourcePath = (String) getArguments().getSerializable(KEY_SOURCE_PATH);
        }
        // playerListener is a field initializer, so it is already set when it is attached to the
        // new mvPlayer here.
        if (!isCurrentMv()) {
            if (mvPlayer == null) {
                mvPlayer = new MvPlayerHelper();
            }
            mvPlayer.setPlayerListener(playerListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_mv_video_fragment, container, false);
        bindViews(view);
        //获取和更新ui，防止界面底部不够显示。
        int screenWidth = AndroidUtils.getScreenWidth(getContext());
        int totalHeight;
        if (getActivity() != null) {
            totalHeight = AndroidUtils.getContentHeight(getActivity());
        } else {
            totalHeight = AndroidUtils.getScreenHeight(getContext()) + AndroidUtils.getStatusBarHeight(getContext());
        }

        // Top and bottom margins scale with height, and the side margins leave a 9:16-wide box.
        // Example: height 1334 and width 750 give top 158, bottom 260, box width (1334 − 418) * 9
        // / 16 = 515, side margins (750 − 515) / 2 = 117, so content is 516 × 916.
        final int contentTopMargin = totalHeight * 79 / 667;
        final int contentBottomMargin = totalHeight * 130 / 667;
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        //设计要求，播放画面要是9：16 这里还是要去掉 该去掉的间距。
        int mPreFixSpace = (totalHeight - contentTopMargin - contentBottomMargin) * 9 / 16;
        contentParams.leftMargin = contentParams.rightMargin = (screenWidth - mPreFixSpace) / 2;
        contentParams.topMargin = contentTopMargin;
        contentParams.bottomMargin = contentBottomMargin;
        contentLayout.setLayoutParams(contentParams);

        contentWidth = screenWidth - contentParams.leftMargin - contentParams.rightMargin;
        contentHeight = totalHeight - contentParams.topMargin - contentParams.bottomMargin;

        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        // The bottom bar takes exactly the height of the strip below the content box.
        bottomParams.height = contentBottomMargin;
        bottomLayout.setLayoutParams(bottomParams);

        // Must come after the size calculation, because binding passes contentWidth and
        // contentHeight to Glide and to the player.
        bindMvInfo();

        observeNetwork(); //构造监听者看看网络变化的
        layoutListener = () -> onLayoutReady();

        // Kept in layoutObserver so the same observer can be used to detach the listener later.
        layoutObserver = textureView.getViewTreeObserver();
        layoutObserver.addOnGlobalLayoutListener(layoutListener);

        return view;
    }

    /**
     * The player is stopped only while the activity is still alive, but it is always released; the
     * downloader is reset last.
     */
    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);
        removeLayoutListener();
        super.onDestroy();
        if (!isActivityGone(getActivity())) {
            if (mvPlayer != null) {
                mvPlayer.stop();
            }
        }

        if (mvPlayer != null) {
            mvPlayer.release();
        }
        if (mvResourceDownloader != null) {
            mvResourceDownloader.reset();
        }
    }

    /**
     * Detaches the player listener and the network observer, destroys the GL preview only if it
     * was prepared, and cancels any queued icon animation so it cannot run against a destroyed
     * view.
     */
    @Override
    public void onDestroyView() {
        removeLayoutListener();
        super.onDestroyView();
        if (mvPlayer != null) {
            mvPlayer.setPlayerListener(null);
        }
        ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData().removeObserver(networkObserver);

        if (isCurrentMv() && playerHelper != null && playing) {
            playerHelper.destroy();
        }

        if (effectButton != null) {
            effectButton.removeCallbacks(effectAnimRunnable);
        }
        if (prepareSubscription != null){
            prepareSubscription.release();
        }
        if (statusSubscription != null){
            statusSubscription.release();
        }
    }

    /**
     * For the GL preview the player is paused only when isHiddenState() is true, but the cover is
     * always shown again; the first-frame listener hides it once playback resumes.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isCurrentMv() && playerHelper != null && playing) {
            if (isHiddenState()) {
                playerHelper.pause();
            }
            if (coverImageView != null && coverImageView.getVisibility() != View.VISIBLE) {
                coverVisible = true;
                coverImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mvPlayer != null && isHiddenState()) {
            mvPlayer.resume();
        }

        // Resumes a prepared GL preview, or prepares it now if it never started.
        if (isCurrentMv() && playerHelper != null && isHiddenState()) {
            if (playing) {
                playerHelper.resume();
            } else {
                startPreviewPlayer();
            }
        }
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    public String getClsName() {
        return "MvPlayFragment";
    }

    /**
     * For the GL preview this plays, prepares or pauses. For mvPlayer a visible hint starts
     * playback at once when layout has happened and the fragment is resumed, and otherwise leaves
     * pendingVisible for onLayoutReady; a hidden hint clears it and stops the player. Any state
     * other than visible and resumed also cancels all resource downloads and begins video
     * preloading.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isCurrentMv() && playerHelper != null) {
            if (isVisibleToUser) {
                if (playing) {
                    playerHelper.play();
                } else {
                    startPreviewPlayer();
                }
            } else if (playing) {
                playerHelper.pausePlayback();
            }
        } else if (isVisibleToUser) {
            if (hasStarted && isResumed()) {
                onBecomeVisible();
                removeLayoutListener();
            } else {
                pendingVisible = true;
            }
        } else {
            pendingVisible = false;
            if (mvPlayer != null) {
                mvPlayer.stop();
            }
        }

        if (isVisibleToUser && isResumed()) {
            VideoPreloadManager.getInstance().finishPreload(true);
        } else {

            ResourceDownloader.getInstance().cancelAll();
            VideoPreloadManager.getInstance().beginPreload();
        }
    }

    /**
     * Releases the player before the default back handling runs.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (mvPlayer != null) {
            mvPlayer.release();
        }
        return super.onBackPressedSupport();
    }

    /**
     * Clicks are debounced twice for the download button. Views other than the download and back
     * buttons, such as the inflated preview surface, fall through without action.
     */
    @Override
    public void onClick(View v) {
        //全局点击工具类，防止点击过快
        if (lifecycleObserver.isFastClick(v, 1500)) {
            return;
        }

        if (v.getId() == R.id.dowload_btn) {
            if (AndroidUtils.isRepeatedClick(v,1500)){
                return;
            }
            onDownloadClick(null);
        } else if (v.getId() == R.id.action_back) {
            // Finishing the activity waits until the exit animation ends.
            AnimUtils.playExitAnim(v, getLifecycle(), (view, animation) -> onBackAnimEnd(view, animation));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (viewModel == null) {
            // When the activity is available, the ViewModel is scoped to it and shared with its
            // other fragments. The observer below is tied to the current view lifecycle.
            viewModel = new ViewModelProvider(getActivity() == null ? this : getActivity()).get(ShareViewModel.class);
        }
        // Observing with the view lifecycle owner drops this observer when the view is destroyed,
        // so a recreated view registers a fresh one.
        viewModel.getMvState().observe(getViewLifecycleOwner(), event -> onMvStateChanged(event));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread once the fragment is
     * registered in onCreate.
     */
    public void onEventMainThread(ToggleState state) {
        if (state == null) {
            return;
        }
        state.getValue();
    }

    private void onNetworkChanged(Boolean connected) {
        connected.booleanValue();
    }

    private void observeNetwork() {
        // Bound to the view lifecycle and also removed explicitly in onDestroyView.
        ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData().observe(getViewLifecycleOwner(), networkObserver);
    }

    //播放状态的回调
    private Player.EventListener playerListener = new Player.EventListener() {
        // Only STATE_READY with playWhenReady set does anything: it reports a play start.
        // Buffering, idle and ended are ignored.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_READY:
                    if (playWhenReady) {
                        reportPlayStart();
                    }
                    break;
                case Player.STATE_ENDED:
                    break;
            }
        }
    };

    /**
     * Treats a null, finishing or destroyed activity as gone; onDestroy uses it to skip stopping
     * the player.
     */
    public static boolean isActivityGone(Activity activity) {
        //Activity的状况一直在现场改变中，这里需要区别判断下。
        boolean isGone = activity == null || activity.isFinishing() || activity.isDestroyed();
        return isGone;
    }

    /**
     * Runs on the background executor submitted by scheduleMvInfoLoad, using whatever mvInfo holds
     * at that moment.
     */
    private void fetchMvInfo() {
        //添加数据缓存，判断是否是新提示的mv
        cacheMvInfo(mvInfo);
    }
}
