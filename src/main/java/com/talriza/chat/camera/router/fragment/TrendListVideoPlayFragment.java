/*
 * Shows trending recorder entries as full-screen pages in a vertical pager and turns the page the
 * user settles on into navigation. Pages come from the router page LiveData of
 * RecorderRouterViewModel. appendRouterData merges each batch into routerInfoList without
 * duplicate mode ids and rebuilds the pager. Page selection and scroll state are announced as
 * SearchTerm events on the EventBus, and nearing the end of the list requests the next page. The
 * record, MV, duet and effect LiveData streams are acted on only when their item matches the page
 * currently shown; onPause overwrites them with fresh objects.
 */
package com.talriza.chat.camera.router.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.camera.mv.MvMakeActivity;
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterDialogHelper;
import com.talriza.chat.camera.router.adapter.TrendVideoPagerAdapter;
import com.talriza.chat.camera.router.bean.RecorderRouterBean;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.PresetMvHelper;
import com.talriza.chat.widget.SwipeRefreshLoadLayout;

import de.greenrobot.event.EventBus;

import navigation.PageRouter;

import mv.creation.MvDetailCache;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import app.mv.RecorderRouterViewModel;
import app.mv.ViewModelOwner;

import common.objectinfo.ObjectInfo;

import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import app.data.model.SearchTerm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * currentIndex, routerInfoList and the adapter are shared by the pager listener, the delayed
 * handler and the navigation observers, all on the main thread.
 */
public class TrendListVideoPlayFragment extends BaseFragment {
    private VerticalViewPager viewPager;
    private TrendVideoPagerAdapter adapter;
    private int initialPosition;
    private ArrayList<RecorderRouterInfo> routerInfoList;
    private RecorderRouterInfo initialInfo;
    private RecorderRouterViewModel viewModel;
    /**
     * Index into routerInfoList of the page on screen; 0 until a page is selected, which
     * setupPager treats as no position to restore.
     */
    int currentIndex = 0;
    private AfUploadVideoInfo uploadVideoInfo;
    public static String trendInfoKey = "trendinfo";
    /**
     * Message 13 is the delayed idle-scroll notice: its arg1 carries the scroll state and the
     * posted SearchTerm gets the current page's mode id as text, or none when the adapter is gone
     * or has no item there.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 13) {
                SearchTerm searchTerm = new SearchTerm(msg.arg1);
                RecorderRouterInfo info = adapter == null ? null : adapter.getRouterInfoAt(currentIndex);
                if (info != null) {
                    searchTerm.text = info.getMode_id();
                }
                EventBus.getDefault().post(searchTerm);
            }
        }
    };

    /**
     * Announces the video URL of a newly selected page; it returns early for the same index,
     * before any initial info exists, or for an index past the list end.
     */
    private void playVideoAt(int index) {
        if (currentIndex == index) {
            return;
        }
        if (initialInfo == null || routerInfoList == null || routerInfoList.size() <= index) {
            return;
        }
        RecorderRouterInfo info = routerInfoList.get(index);
        if (info != null) {
            SearchTerm searchTerm = new SearchTerm(info.getVideo_url());
            EventBus.getDefault().post(searchTerm);
        }
    }

    private PageRouter routerHelper = null;

    /**
     * Created on first use and reused afterwards. The effect paths below build their own
     * PageRouter instead.
     */
    private PageRouter getRouterHelper() {
        if (routerHelper == null) {
            routerHelper = new PageRouter();
        }
        return routerHelper;
    }

    /**
     * Runs on every appended batch, so the adapter is created once and only given the grown list
     * afterwards, while the listener and the start position are set again each time.
     */
    private void setupPager(VerticalViewPager pager) {
        if (adapter == null) {
            adapter = new TrendVideoPagerAdapter(getChildFragmentManager(), initialInfo);
        }
        adapter.setRouterInfos(routerInfoList);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adapter is only null between onDestroyView and the next setupPager, and then
                // the raw position is kept without paging logic.
                if (adapter == null) {
                    playVideoAt(position);
                    currentIndex = position;
                    return;
                }
                // playVideoAt returns early when the index equals currentIndex, so it must run
                // before currentIndex is updated. The position is taken modulo adapter.getCount(); with
                // getCount() = 5, position 7 maps to index 2.
                playVideoAt(position % adapter.getCount());
                currentIndex = position % adapter.getCount();
                int count=routerInfoList.size();
                // Load the next page when close to the end of the list
                if(count-currentIndex<=3){
                    if(viewModel.getRouterPageLive().getValue().getHasNext()) {
                        viewModel.requestRouterPage(viewModel.getRouterPageLive().getValue().getPage_id() + 1);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any non-idle state cancels a pending idle notice and posts the state at once;
                // idle is posted only after 300 ms without another state change, so quick flings
                // yield one idle event.
                if (state != 0) {
                    if (handler != null) {
                        handler.removeMessages(13);
                    }
                    EventBus.getDefault().post(new SearchTerm(state));
                } else if (handler != null) {
                    Message msg = handler.obtainMessage(13, state, -1);
                    // Removing before sending keeps at most one idle notice queued.
                    handler.removeMessages(13);
                    handler.sendMessageDelayed(msg, 300);
                }
            }
        });

        // The page whose mode id matches the initial info overrides the position passed in the
        // arguments; if initialInfo sits at index 4, initialPosition becomes 4, and without a
        // match the argument value stays.
        if (adapter != null && adapter.getCount() > 0) {
            for (int position = 0; position < adapter.getCount(); position++) {
                RecorderRouterInfo info = adapter.getRouterInfoAt(position);
                if (initialInfo != null && info != null && TextUtils.equals(info.getMode_id(), initialInfo.getMode_id())) {
                    initialPosition = position;
                    break;
                }
            }
        }

        if (initialPosition < adapter.getCount()) {
            // After a later batch is appended the pager keeps the page the user reached instead of
            // jumping back to the starting entry; only with currentIndex 0 does it jump there
            // without animation.
            if(currentIndex>0){
                pager.setCurrentItem(currentIndex);
            }else{
                pager.setCurrentItem(initialPosition, false);
            }
        }

    }

    private void initViews(View rootView) {
        viewPager = rootView.findViewById(R.id.vp_videos);
        viewPager.setScrollEnabled(true);
        SwipeRefreshLoadLayout mSwipeRefreshLayout = rootView.findViewById(R.id.swipe);
        // Both pull-to-refresh and load-more are turned off here; paging is driven from
        // onPageSelected instead.
        mSwipeRefreshLayout.setLoadMoreEnable(false);
        mSwipeRefreshLayout.setEnabled(false);

    }

    /**
     * These argument keys must match the ones read back in onCreate.
     */
    public static TrendListVideoPlayFragment newInstance(RecorderRouterInfo initialInfo, int initialPosition) {
        TrendListVideoPlayFragment fragment = new TrendListVideoPlayFragment();
        Bundle args = new Bundle();
        args.putInt("intent_key_position", initialPosition);
        args.putSerializable(trendInfoKey, initialInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            initialPosition = args.getInt("intent_key_position", 0);
            initialInfo = (RecorderRouterInfo) args.getSerializable(trendInfoKey);
        }
    }

    @Override
    protected boolean shouldTrackPv() {
        return true;
    }

    @Override
    public int getPageId() {
        return 93;
    }

    @Override
    public String getClsName() {
        return "TrendListVideoPlayFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trend_list_video_play_layout, container, false);
        // The pager view is found before the observers are registered, because appendRouterData
        // only stores data and skips building the pager while viewPager is null.
        initViews(rootView);
        observeViewModel();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued idle notice so none fires after the view is gone, and clearing the
        // adapter makes the next setupPager create one with the new child fragment manager.
        handler.removeCallbacksAndMessages(null);
        adapter = null;
        viewModel.getRouterPageLive().removeObserver(bean -> appendRouterData(bean));
        viewModel.getErrorMessageLive().removeObserver(str -> loadData(str));
        viewModel.getRecordNavLive().removeObserver(info -> dispatchRouterInfo(info));
        viewModel.getMvDetailLive().removeObserver(info -> openMv(info));
        viewModel.getDuetDetailLive().removeObserver(info -> openDuet(info));
        viewModel.getActivityInfoLive().removeObserver(objectInfo -> handleEffectEvent(objectInfo));

    }

    @Override
    public void onPause() {
        super.onPause();
        // The last navigation values are replaced with new objects so a request already acted on
        // is not handed again to observers registered with a later view.
        viewModel.postRecordNav(new RecorderRouterInfo());
        viewModel.postMvDetail(new MvDetailInfo());
        viewModel.postDuetDetail(new AfDuetInfo());
        viewModel.postActivityInfo(new ObjectInfo());
    }

    /**
     * Returns null rather than throwing when nothing is loaded or currentIndex is out of range;
     * every navigation handler stops on that null.
     */
    public RecorderRouterInfo getCurrentInfo(){
        if(currentIndex<0){
            return null;
        }
        if(routerInfoList==null){
            return null;
        }
        if(currentIndex>=routerInfoList.size()){
            return null;
        }
        return routerInfoList.get(currentIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            ToastUtils2.getInstance().showToast(VshowApplication.getInstance(), com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    public void observeViewModel() {
        // The view model is fetched once and kept; each observer is bound to the view lifecycle,
        // so it stops with the view.
        if (viewModel == null) viewModel = RecorderRouterViewModel.getInstance(ViewModelOwner.getInstance());
        viewModel.getRouterPageLive().observe(getViewLifecycleOwner(), newValue -> appendRouterData(newValue));

        viewModel.getErrorMessageLive().observe(getViewLifecycleOwner(), errorMsg -> loadData(errorMsg));
        viewModel.getRecordNavLive().observe(getViewLifecycleOwner(), routerInfo -> dispatchRouterInfo(routerInfo));
        viewModel.getMvDetailLive().observe(getViewLifecycleOwner(), mvInfo -> openMv(mvInfo));
        viewModel.getDuetDetailLive().observe(getViewLifecycleOwner(), duetInfo -> openDuet(duetInfo));
        viewModel.getActivityInfoLive().observe(getViewLifecycleOwner(), objectInfo -> handleEffectEvent(objectInfo));
    }

    public void loadData(String errorMsg) {
        // An empty or null message falls back to the application's network-unavailable text.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = VshowApplication.getInstance().getNetworkUnavailableText();
        }
        ToastUtils2.getInstance().showLifecycleToast(getLifecycle(), getContext(), errorMsg);
    }

    public void appendRouterData(RecorderRouterBean bean) {
        if (bean == null) return;
        // A batch with no items leaves the list and pager untouched.
        if (bean.getData().getList().size() == 0) return;
        if (routerInfoList == null) routerInfoList = new ArrayList<>();
        boolean contain = false;
        // Deduplicates by mode id: with stored ids A and B and an incoming batch B and C, only C
        // is added. Entries with an empty id on either side never match, so such items, including
        // null ones, are always appended.
        for (RecorderRouterInfo newInfo : bean.getData().getList()) {
            String newId = newInfo == null ? null : newInfo.getMode_id();
            contain = false;

            for (RecorderRouterInfo info : routerInfoList) {
                if (info == null) continue;
                String oldId = info.getMode_id();
                if (TextUtils.isEmpty(oldId) || TextUtils.isEmpty(newId)) continue;
                if (oldId.equals(newId)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                routerInfoList.add(newInfo);
            }
        }


        if (routerInfoList == null) return;
        if (viewPager == null) return;
        // The pager is rebuilt from the whole list after every merge.
        setupPager(viewPager);
    }

    private void dispatchRouterInfo(RecorderRouterInfo info) {
        if (info == null) {
            return;
        }
        // Only a request whose mode id equals the page on screen is acted on; requests for other
        // pages are dropped.
        if (TextUtils.isEmpty(info.getMode_id())) return;
        RecorderRouterInfo recorderRouterInfo = getCurrentInfo();
        if (recorderRouterInfo == null) {
            return;
        }
        if (!TextUtils.equals(recorderRouterInfo.getMode_id(), info.getMode_id())) {
            return;
        }

        switch (info.getMode_type()) {
            case "RECORD":
                // The preset record mode opens with only the mode id recorded, while other record
                // modes also pass the music id and the activity id as the tag.
                if (TextUtils.equals(info.getMode_id(), PresetMvHelper.getPresetRecordModeId())) {
                    AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
                    uploadVideoInfo.logT_modeId = info.getMode_id();
                    getRouterHelper().openPresetRecord(this, "RecordRouterActivity", info
                            .getChartlet_id(), uploadVideoInfo, ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);
                    break;
                } else {
                    AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
                    uploadVideoInfo.music_id = (info.getMusic_id());
                    uploadVideoInfo.tag = (info.getActivity_id());
                    uploadVideoInfo.logT_modeId = info.getMode_id();
                    getRouterHelper().openRecord(requireActivity(), "RecordRouterActivity",
                            uploadVideoInfo, info
                                    .getChartlet_id(), ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);
                }
                break;
            // DUET does nothing here; duet entries are opened through the duet detail stream
            // handled by openDuet.
            case "DUET":
                break;
            case "DUET_AGG":
                AfDuetInfo duetInfo = new AfDuetInfo();
                duetInfo.duetVideoid = (info.getMode_type_id());
                InvestDetailActivity.openDuetDetail(requireActivity(), duetInfo);
                break;
            case "MAKEUP":
                getRouterHelper().openMakeup(this, info, ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);
                break;
            case "UPLOAD_PAGE":
                AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
                uploadVideoInfo.logT_modeId = info.getMode_id();
                VideoPhotoActivity.startForResult(requireActivity(), uploadVideoInfo, "RecordRouterActivity", 10, ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);
                break;
            case "TOPIC_AGG":
                AfInvestInfo investInfo = new AfInvestInfo();
                investInfo.invest_id = (info.getMode_type_id());
                InvestDetailActivity.openInvestDetail(requireActivity(), investInfo);
                break;
            case "VIDEO":
                Intent intent = new Intent(requireActivity(), NewPlayVideoListActivity.class);
                intent.putExtra("resourecebvideoid", info.getMode_type_id());
                startActivity(intent);
                break;
            case "INNER_H5":
                Intent webIntent = new Intent(requireActivity(), WebViewActivity.class);
                webIntent.putExtra("bannerhtmlurl", info.getMode_type_id());
                startActivity(webIntent);
                break;
            // Both types treat mode_type_id as a URI handed to any app that can view it, in a new
            // task.
            case "OUTER_H5":
            case "APP_DOWNLOAD":
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(info.getMode_type_id()));
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(viewIntent);
                break;
            // The music collection screen gets an empty AfUserInfo attached alongside the music
            // id.
            case "MUSIC_AGG":
                AfMusicColletInfo afMusicColletInfo = new AfMusicColletInfo();
                afMusicColletInfo.music_id = (info.getMode_type_id());
                AfUserInfo userInfo = new AfUserInfo();
                afMusicColletInfo.userInfo = userInfo;
                MusicCollectActivity.launch(requireActivity(), afMusicColletInfo);
                break;
            default:
        }
    }

    private void openMv(MvDetailInfo info) {
        // Stops if the hosting activity is gone or finishing, since the calls below need
        // requireActivity.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || info == null || viewModel == null) {
            return;
        }
        if (TextUtils.isEmpty(info.getMv_id())) return;
        RecorderRouterInfo recorderRouterInfo = getCurrentInfo();
        if (recorderRouterInfo == null) {
            return;
        }
        // MV details are matched against the current page's mode_type_id, not its mode id.
        if (!TextUtils.equals(recorderRouterInfo.getMode_type_id(), info.getMv_id())) {
            return;
        }

        final MvDetailCache cache = viewModel.getMvDetailCache();
        // When the cache's version check fails nothing is opened.
        if (!cache.checkVersion(requireActivity(), info)) return;
        if (info.isMvType()) {


            String path = cache.getResPath(info);
            // A missing or empty resource path is handed back to the view model as an MV video
            // request instead of opening the maker.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                viewModel.postMvVideo(info);
            } else {
                AfUploadVideoInfo mvDetailInfo = new AfUploadVideoInfo();
                mvDetailInfo.logT_modeId = info.logModeId;
                // click_jump_type 0 marks the shooting recommendation entrance; any other value is
                // reported as coming from the trending cover.
                MvMakeActivity.startFromActivity(requireActivity(), 0, info, info.resPath, mvDetailInfo, null, "RecroderRouterActivity"
                        , recorderRouterInfo.click_jump_type == 0 ? ComeFrom.SHOOTING_RECOMMEND_ENTRANCE : ComeFrom.TRENDING_COVER);
            }
        } else if (info.isMvCutType()) {
            MvCutPreviewActivity.start(requireActivity(), info, "RecroderRouterActivity", null,
                    recorderRouterInfo.click_jump_type == 0 ? ComeFrom.SHOOTING_RECOMMEND_ENTRANCE : ComeFrom.TRENDING_COVER);
        }
    }

    private void openDuet(AfDuetInfo duetInfo) {
        // A duet without a video URL is ignored; unlike the other handlers it is not matched
        // against the current page.
        if (duetInfo == null || TextUtils.isEmpty(duetInfo.video_url)) return;
        String video_url = duetInfo.video_url;
        List<HashTagInfo> hashTags = new ArrayList<>();
        // A hashtag is added when either the activity id or the title is present, with 0 as its
        // third value.
        if (!TextUtils.isEmpty(duetInfo.activity_id) || !TextUtils.isEmpty(duetInfo.activity_title)) {
            hashTags.add(new HashTagInfo(duetInfo.activity_id, duetInfo.activity_title, 0L));
        }
        // The upload info object is created once and reused, so each duet overwrites its mode id.
        if (uploadVideoInfo == null) {
            uploadVideoInfo = new AfUploadVideoInfo();
        }
        uploadVideoInfo.logT_modeId = duetInfo.logModeId;

        RecordDuetVideoActivity.startDuetVideo(getLifecycle(), requireActivity(), video_url, duetInfo.duetVideoid,
                15000.0F, duetInfo.music_id, hashTags, duetInfo.video_status,
                "RecorderRouterActivity", false, duetInfo.duetCameraType, ComeFrom.SHOOTING_RECOMMEND_ENTRANCE, null,
                uploadVideoInfo);

    }

    private void handleEffectEvent(ObjectInfo objectInfo) {
        if (objectInfo == null) return;
        RecorderRouterInfo recorderRouterInfo = getCurrentInfo();
        if (recorderRouterInfo == null) return;
        // Effect events carry the mode id they belong to in defInputTxt and are ignored when it
        // differs from the page on screen.
        if (!TextUtils.equals(recorderRouterInfo.getMode_id(), objectInfo.defInputTxt)) {
            return;
        }
        // An unsupported paster shows a dialog and stops; a supported one continues to the checks
        // below.
        if (objectInfo.data != null) {
            if (objectInfo.data instanceof AfPasterInfo) {
                AfPasterInfo pasterInfo = (AfPasterInfo) objectInfo.data;
                if (!CommonUtils.isSupportedPaster(pasterInfo)) {
                    final PasterDialogHelper dialogHelper = new PasterDialogHelper();
                    dialogHelper.show(requireActivity(), R.string.paster_resolution_unavailabe, pasterInfo.chartletId);
                    return;
                }
            }
        }
        if (objectInfo.others != null) {
            if (objectInfo.others.data instanceof AfMusicColletInfo) {
                AfMusicColletInfo afMusicColletInfo = (AfMusicColletInfo) objectInfo.others.data;
                // Recording opens directly when there is no view model, no music URL, or the view
                // model reports the music download as not missing; otherwise the event goes back
                // to the view model.
                if (viewModel == null || TextUtils.isEmpty(afMusicColletInfo.music_url)
                        || !viewModel.isMusicDownloadMissing(afMusicColletInfo.music_url)) {
                    AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
                    uploadVideoInfo.music_id = recorderRouterInfo.getMusic_id();
                    uploadVideoInfo.logT_modeId = recorderRouterInfo.getMode_id();
                    new PageRouter().openEffectRecord(requireActivity(), "RecordRouterActivity", recorderRouterInfo.getChartlet_id()
                            , uploadVideoInfo, ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);

                } else {
                    viewModel.postMusicPaster(objectInfo);
                }
                return;
            }

        }
        // Events without music collection data open effect recording with the current page's music
        // id, mode id and chartlet id.
        AfUploadVideoInfo uploadVideoInfo = new AfUploadVideoInfo();
        uploadVideoInfo.music_id = recorderRouterInfo.getMusic_id();
        uploadVideoInfo.logT_modeId = recorderRouterInfo.getMode_id();
        new PageRouter().openEffectRecord(requireActivity(), "RecordRouterActivity", recorderRouterInfo.getChartlet_id()
                , uploadVideoInfo, ComeFrom.SHOOTING_RECOMMEND_ENTRANCE);
    }
}
