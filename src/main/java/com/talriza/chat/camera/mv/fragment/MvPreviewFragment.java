/*
 * Shows a horizontal list of MV templates and previews the chosen one in a GLSurfaceView, using
 * the picture paths passed in the arguments. Once the activity exists, onActivityCreated gets
 * MvListViewModel and observes its list, selection, load-state, retry and download-progress data.
 * A loaded list flows through setupList and selectPlayable into playMv, which either starts the
 * player at once (playItem) or asks the ViewModel to download the resource. Download updates come
 * back through onDownloadState, which marks failure, completion or progress on the item. The
 * player's callbacks show and hide the loading animation, and the fragment lifecycle pauses,
 * resumes, stops and destroys the single player.
 */
package com.talriza.chat.camera.mv.fragment;

import android.animation.Animator;
import app.util2.ClickGuard;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.camera.recorder.fragment.effects.makeups.adapter.CenterLayoutManager;
import com.tn.lib.view.LoadingAnimView;
import com.tn.lib.view.ToolBar;
import com.talriza.chat.R;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.utils.AnimUtils;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import common.objectinfo.ObjectInfo;

import app.dialog3.RoundedOutlineProvider;
import app.gallery.SpacingItemDecoration;
import app.viewmodel.MvListViewModel;

import mvlist.MvAdapter;

import music.download.MvDownloadState;

import mv.creation.MvCreateHelper;
import mv.creation.MvDetailCache;
import mv.creation.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MvPreviewFragment extends BaseFragment implements ProgressListener {
    /**
     * Throttles repeated taps on the action button; it is bound to this fragment's lifecycle.
     */
    private final ClickGuard clickGuard = new ClickGuard(getLifecycle());
    private Button actionButton;
    private MvCreateHelper player;
    private MvListViewModel viewModel;
    private RecyclerView recyclerView;
    private ArrayList<String> picsList;
    private CenterLayoutManager layoutManager;
    private MvAdapter adapter;
    private LoadingAnimView loadingAnim, retryLoadingAnim;
    private ToolBar toolBar;
    /**
     * Color resources for the placeholder cover shown before any MV plays; one is picked at random
     * in initViews.
     */
    private static int[] RANDOM_COLORS = {com.talriza.chat.net.R.color.random_col_1,
            com.talriza.chat.net.R.color.random_col_2,
            com.talriza.chat.net.R.color.random_col_3, com.talriza.chat.net.R.color.random_col_4,
            com.talriza.chat.net.R.color.random_col_5, com.talriza.chat.net.R.color.random_col_6};
    private GLSurfaceView glSurfaceView;
    private ImageView coverImage;
    /**
     * Kept as fields so the player callbacks post the same two Runnable instances to the main
     * thread each time.
     */
    private Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    }, hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };;
    /**
     * Carries download progress updates for a row. It is filled with postValue, so it can be fed
     * from any thread, but several posts before delivery reach the observer only as the last one.
     */
    private MutableLiveData<ObjectInfo> detailLiveData = new MutableLiveData<>();
    /**
     * Position most recently passed to playMv; a finished download starts playback only if its
     * position still equals this.
     */
    private int currentIndex;
    /**
     * Passed to player.prepare for every item that starts playing.
     */
    private boolean autoPlay = true;
    private boolean isPlaying = false;

    /**
     * One player per fragment instance, created here and released in onDestroy.
     */
    public MvPreviewFragment() {
        player = MvCreateHelper.newInstance();
    }

    @Override
    public int getPageId() {
        return 76;
    }

    @Override
    public String getClsName() {
        return "MvPreviewFragment";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments picsList stays null; onSubmitClick then reports an empty count and the
        // player gets null pictures.
        Bundle b = getArguments();
        if (b != null) {
            picsList = b.getStringArrayList("KEY_PICS_LIST");
        }
        // Observed with the fragment's own lifecycle, not the view's, so updates are still
        // received while the view is being recreated.
        detailLiveData.observe(this, detail -> onDetailEvent(detail));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mv_preview_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * Until playItem runs, the GL view stays hidden behind a cover with a random color; both views
     * are clipped to the same rounded outline so the swap is not visible.
     */
    private void initViews(View view) {
        if (view instanceof ViewGroup) {
            AndroidUtils.addStatusBarPadding((ViewGroup) view);
        }
        toolBar = (ToolBar) view.findViewById(R.id.toolbar);
        toolBar.setIvBackOnClickListener(v -> onBackClick(v));
        recyclerView = view.findViewById(R.id.recycler_view);
        actionButton = view.findViewById(R.id.action_btn);
        glSurfaceView = view.findViewById(R.id.play_view);
        coverImage = view.findViewById(R.id.cover_image);

        loadingAnim = view.findViewById(R.id.loading_anim);
        retryLoadingAnim = view.findViewById(R.id.retry_loading_anim);

        actionButton.setOnClickListener(v -> onSubmitClick(v));

        glSurfaceView.setVisibility(View.GONE);
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setBackgroundResource(getRandomBackground(new Random().nextInt(RANDOM_COLORS.length)));
        glSurfaceView.setOutlineProvider(new RoundedOutlineProvider(30.0F));
        glSurfaceView.setClipToOutline(true);
        coverImage.setOutlineProvider(new RoundedOutlineProvider(30.0F));
        coverImage.setClipToOutline(true);

    }

    /**
     * The modulo keeps the index inside the array, e.g. index 7 with six colors gives 7 % 6 = 1.
     */
    private int getRandomBackground(int index) {
        int length = RANDOM_COLORS.length;
        int realIndex = index % length;
        return RANDOM_COLORS[realIndex];
    }

    /**
     * The finish request waits until the click animation has ended.
     */
    private void onBackClick(View v) {
        AnimUtils.playClickAnimation(v, (view, animation) -> onToolbarAnimEnd(view, animation));
    }

    private void onToolbarAnimEnd(View v, Animator a) {
        if (viewModel != null) {
            viewModel.postFinished();
        }
    }

    /**
     * Does nothing until the ViewModel and adapter exist, or when clickGuard judges the tap too
     * fast. Otherwise it reports the number of pictures as a string (empty if none were given)
     * with the MV id, then hands the selected item to the ViewModel.
     */
    private void onSubmitClick(View v) {
        if (viewModel == null
                || adapter == null
                || clickGuard.isFastClick(v)) {
            return;
        }
        MvDetailInfo info = adapter.getSelectedItem();
        StatisticsManager.reportSimpleItem(100133, picsList == null ? "" : String.valueOf(picsList.size()), info.getMv_id());
        viewModel.postDetail(info);
    }

    public static Fragment newInstance(ArrayList<String> picsInfo) {
        Fragment f = new MvPreviewFragment();
        Bundle b = new Bundle();
        // Uses the same key that onCreate reads back.
        b.putStringArrayList("KEY_PICS_LIST", picsInfo);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (detailLiveData != null) {
            detailLiveData.removeObservers(this);
        }
        // Releases the player created in the constructor; it is not used again after this.
        player.destroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to a ViewModel scoped to this fragment when getActivity() is null, so list, selection
        // and download state are not shared, and the case is logged as an error.
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(MvListViewModel.class);
        } else {
            viewModel = new ViewModelProvider(this).get(MvListViewModel.class);
            Log.e(getClsName(), "exception, onActivityCreated.");
        }
        // The observers are bound to the view lifecycle, so each recreated view registers a fresh
        // set without stacking duplicates.
        viewModel.getMvListLiveData().observe(getViewLifecycleOwner(), list -> onListLoaded(list));
        viewModel.getSelectLiveData().observe(getViewLifecycleOwner(), info -> onMvClick(info));
        viewModel.getLoadStateLiveData().observe(getViewLifecycleOwner(), state -> onLoadingState(state));
        viewModel.getLoopRetryData().observe(getViewLifecycleOwner(), retryBean -> retryOrQueue(retryBean));
        viewModel.getProgressLiveData().observe(getViewLifecycleOwner(), state -> onDownloadState(state));
        // The adapter can outlive an earlier view, so it is pointed at the ViewModel obtained
        // here.
        if (adapter != null) {
            adapter.setViewModel(viewModel);
        }
    }

    /**
     * The progress field works as a status code. Any non-zero value is an error: for example, -5
     * shows the network toast and sets downProgress to -1. Zero with a file means the download
     * finished: downProgress becomes 100 and the item plays if it is still the current one. Zero
     * without a file is an intermediate update, posted to detailLiveData to redraw the row.
     */
    private void onDownloadState(MvDownloadState downloadState) {
        if (downloadState == null) {
            return;
        }
        MvDetailInfo info = downloadState.getInfo();
        int pos = downloadState.getPosition();
        File file = downloadState.getFile();
        if (info == null) {
            return;
        }
        if (downloadState.getProgress() != 0) {
            handleErrorCode(downloadState.getProgress());
            info.downProgress = -1;
            refreshItem(info, pos, false);
            return;
        }
        if (file != null) {
            info.downProgress = 100;
            refreshItem(info, pos, true);
            // Prevents a late download from replacing an item the user has switched to in the
            // meantime.
            if (pos == currentIndex) {
                playItem(info, pos);
            }
            return;
        }
        ObjectInfo detail = new ObjectInfo();
        detail.object = info;
        detail.position = pos;
        detailLiveData.postValue(detail);
    }

    /**
     * 资源加载错误码处理
     */
    private void handleErrorCode(int progress) {
        // Does nothing unless canReportPv() allows it. Codes -13 through -3 show the
        // network-unavailable toast, and every other code, such as -2 or -14, is silent.
        if(!canReportPv()) return;
        switch (progress) {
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

    private void onLoadingState(Integer state) {
        // Only state 1 shows the retry animation; null or any other value hides it.
        if (state != null && state == 1) {
            showRetryLoading();
        } else {
            hideRetryLoading();
        }
    }

    @Override
    public void retryRequest(LoopRetryBean retryBean) {
        // Reloads only when the bean asks for a retry and its type is 74.
        if (retryBean != null && retryBean.getRetry() && retryBean.getType() == 74) {
            if (viewModel != null) {
                viewModel.reloadPage();
            }
        }
    }

    private void onDetailEvent(ObjectInfo info) {
        if (info == null) {
            return;
        }
        if (info.object instanceof MvDetailInfo) {
            MvDetailInfo detailInfo = (MvDetailInfo) info.object;
            refreshItemAt(detailInfo, info.position);
        }
    }

    private void onListLoaded(List<MvDetailInfo> list) {
        setupList(list, false);
    }

    /**
     * form true appends the list to the adapter, false replaces its data. onListLoaded always
     * passes false.
     */
    private void setupList(List<MvDetailInfo> list, boolean form) {
        // The first list creates the adapter. Later lists only update the adapter's data.
        if (adapter == null) {
            // Items are 52 by 88 dp, converted to pixels for this device.
            int itemWidth = AndroidUtils.dp2px(getContext(), 52);
            int itemHeigth = AndroidUtils.dp2px(getContext(), 88);
            adapter = new MvAdapter(list, getContext(), itemWidth, itemHeigth);
            adapter.setViewModel(viewModel);
        } else {
            if (form) {
                adapter.addData(list);
            }else {
                adapter.setData(list);
            }
        }
        // Items are spaced 8 dp apart.
        if (recyclerView.getAdapter() != adapter) {
            layoutManager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, AndroidUtils.dp2px(getContext(), 8), 0, false));
            recyclerView.setAdapter(adapter);
        }
        selectPlayable(list);
    }

    /**
     * Asks the cache for a local path and counts the resource as ready only if that file exists
     * and is readable. A found path is copied into resPath only when resPath is empty, because
     * playItem passes resPath to the player.
     */
    private boolean isResourceReady(MvDetailInfo detailInfo) {
        String filePath = getPlayHelper().getResPath(detailInfo);
        boolean exist = false;
        if (!TextUtils.isEmpty(filePath)) {
            File musicFile = new File(filePath);
            if (musicFile.exists() && musicFile.canRead()) {
                exist = true;
            }
        }
        if (exist && TextUtils.isEmpty(detailInfo.resPath)) {
            detailInfo.resPath = filePath;
        }
        return exist;
    }

    private void onMvClick(ObjectInfo info) {
        if (info == null) {
            return;
        }
        if (info.object instanceof MvDetailInfo) {
            int position = info.position;
            MvDetailInfo detailInfo = (MvDetailInfo) info.object;
            // An empty MV id means the item has no data yet, so a tap starts a list load when the
            // network is up, or shows the offline toast.
            if (TextUtils.isEmpty(detailInfo.getMv_id())) {
                //数据未加载
                if (viewModel != null && NetworkUtils2.isNetworkAvailable(getContext())) {
                    viewModel.startLoading();
                } else {
                    showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                }
            }else {
                playMv(detailInfo, position);
            }
        }
    }

    private void playMv(MvDetailInfo detailInfo, int position) {
        // Set before the null and version checks, so currentIndex changes even when nothing ends
        // up playing.
        currentIndex = position;
        if (detailInfo != null) {
            // Items that fail checkVersion are neither played nor downloaded.
            if (getPlayHelper().checkVersion(getActivity(), detailInfo)) {
                if (isResourceReady(detailInfo)) {
                    playItem(detailInfo, position);
                }else {
                    requestPlay(detailInfo, position);
                }
            }
        }
    }

    private void requestPlay(MvDetailInfo detailInfo, int position) {
        if (viewModel != null) {
            viewModel.downloadMv(detailInfo, position);
            // Redraws the row so it reflects the download that just started.
            refreshItemAt(detailInfo, position);
        }
    }

    private void playItem(MvDetailInfo detailInfo, int position) {
        if (detailInfo == null) {
            return;
        }
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
        if (layoutManager != null) {
            layoutManager.smoothScrollToPosition(recyclerView, null, position);
        }
        if (toolBar != null) {
            // Falls back to the generic music selection title when the MV has no title.
            toolBar.setTitleText(TextUtils.isEmpty(detailInfo.getTitle()) ? getString(R.string.music_selection) : detailInfo.getTitle());
        }
        glSurfaceView.setVisibility(View.VISIBLE);
        // Posts hideLoadingTask, which also hides the placeholder cover, so the GL view shows
        // through.
        onFinish();
        isPlaying = true;
        player.prepare(detailInfo,detailInfo.resPath, glSurfaceView, picsList, autoPlay);

        StatisticsManager.reportSimpleItem(100161, "", detailInfo.getMv_id());
    }

    /**
     * Starts from the adapter's current selection, or null at position 0 if there is no adapter.
     * Online, it picks the first item that checkCanPlay accepts. Offline, that item must also have
     * a non-empty resource path, though the file is not checked. For example, offline with [A
     * without a path, B with one], B at index 1 is chosen. If nothing matches, the current
     * selection is played.
     */
    private void selectPlayable(List<MvDetailInfo> list) {
        MvDetailInfo playInfo = (adapter == null ? null : adapter.getSelectedItem());
        int position = (adapter == null ? 0 : adapter.getSelectedPosition());
        if (list != null) {
            boolean connected = NetworkUtils2.isNetworkAvailable(getContext());
            int idx = -1;
            for (MvDetailInfo info : list) {
                idx++;
                if (connected) {
                    if (getPlayHelper().checkCanPlay(null, info, false)) {
                        playInfo = info;
                        position = idx;
                        break;
                    }
                }else {
                    if (getPlayHelper().checkCanPlay(null, info, false)) {
                        if (!TextUtils.isEmpty(getPlayHelper().getResPath(info))) {
                            playInfo = info;
                            position = idx;
                            break;
                        }
                    }
                }
            }
        }
        playMv(playInfo, position);
    }

    /**
     * Only redraws the row at position, so the adapter rebinds it with fields such as
     * downProgress.
     */
    private void refreshItem(MvDetailInfo data, int position, boolean ready) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    private void refreshItemAt(MvDetailInfo detailInfo, int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    private void showRetryLoading() {
        // The visibility check keeps repeated calls from restarting an animation that is already
        // running.
        if (retryLoadingAnim != null && retryLoadingAnim.getVisibility() != View.VISIBLE) {
            retryLoadingAnim.setVisibility(View.VISIBLE);
            retryLoadingAnim.playAnimation();
        }
    }

    private void hideRetryLoading() {
        if (retryLoadingAnim != null && retryLoadingAnim.getVisibility() != View.GONE) {
            retryLoadingAnim.setVisibility(View.GONE);
            retryLoadingAnim.cancelAnimation();
        }
    }

    private void showLoading() {
        if (loadingAnim != null && loadingAnim.getVisibility() != View.VISIBLE) {
            loadingAnim.setVisibility(View.VISIBLE);
            loadingAnim.playAnimation();
        }
    }

    private void hideLoading() {
        // The cover is hidden here, so the first time loading ends the GL view is uncovered.
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
        }
        if (loadingAnim != null && loadingAnim.getVisibility() != View.GONE) {
            loadingAnim.setVisibility(View.GONE);
            loadingAnim.cancelAnimation();
        }
    }

    /**
     * Before the ViewModel exists, each call returns a new MvDetailCache that is not shared with
     * the ViewModel.
     */
    private MvDetailCache getPlayHelper() {
        if (viewModel == null) {
            return new MvDetailCache();
        }
        return viewModel.getMvCacheManager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        player.stop();
    }

    /**
     * Posted through runOnMainThread so the view changes happen on the main thread, whatever
     * thread the player calls from.
     */
    @Override
    public void onReady() {
        runOnMainThread(showLoadingTask);
    }

    @Override
    public void onMessage(String name, String msg) {
        // Any message resumes the player; name and msg are ignored.
        player.resume();
    }

    @Override
    public void onFinish() {
        runOnMainThread(hideLoadingTask);
    }

    @Override
    protected boolean shouldTrackPv() {
        return super.shouldTrackPv();
    }
}
