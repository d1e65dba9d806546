/*
 * Full-screen vertical pager that plays either duet videos or MV details, depending on which extra
 * the launching intent carries. The static start methods build that intent. handleIntent reads it
 * in onCreate or onNewIntent and wires one pager, its adapter and a view model whose LiveData
 * feeds pages into the adapter. Page listeners track currentPosition, request more items when
 * three or fewer remain, and post SearchTerm and ToggleState events on the EventBus. Lifecycle
 * callbacks pair the player manager's history push with a pop in finish, and switch the demo-video
 * auto-clean state on entry and exit.
 */
package com.talriza.chat.camera.common.videoplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import adapter.DuetPagerAdapter;
import adapter.MvDetailPagerAdapter;

import app.base.page.BaseClickActivity;
import app.base.page.ComeFromTracker;
import app.media2.VideoPlayerManager;
import app.mv.DuetListViewModel;
import app.mv.MvDetailViewModel;
import app.mv.ViewModelOwner;
import app.share.ShareViewModel;
import testing.MonkeyDetector;

import camera.effect.store.CameraEffectTracker;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;
import common.objectinfo.ObjectInfo;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.mvcut.MvCutExperiment;
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity;
import com.talriza.chat.camera.mvlist.MvListActivity;
import com.talriza.chat.camera.recorder.bean.DuetInfo;
import com.talriza.chat.data.LocalStatusManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.response.duet.DuetTabBean;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.PresetMvHelper;
import com.talriza.chat.widget.SwipeRefreshLoadLayout;

import app.data.model.SearchTerm;
import app.data.model.ToggleState;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class VideoPlayActivity extends BaseClickActivity {
    /**
     * Intent extra keys read back by handleIntent. EXTRA_TAB_BEAN carries a DuetTabBean under its
     * key string, which is a different key from the integer extra under EXTRA_CATEGORY_ID.
     */
    public static String EXTRA_TAB_BEAN = "category_id";
    public static String EXTRA_COME_FROM = "come_from";
    public static String EXTRA_PAGE_COME_FROM ="page_come_from";
    public static String EXTRA_VIDEO_INFO = "videoinfo";
    public static String EXTRA_ROUTE_INFO = "routeinfo";
    public static String EXTRA_CAN_LOAD_MORE = "canloadmore";
    public static String EXTRA_DUET_INFO = "duetinfo";
    public static String EXTRA_MV_INFO = "mvinfo";
    public static String EXTRA_CATEGORY_ID = "categoryId";
    public static String EXTRA_HIDE_OVERLAY = "hideoverlay";

    private VerticalViewPager viewPager;

    private DuetPagerAdapter videoAdapter;
    private MvDetailPagerAdapter mvAdapter;

    private DuetListViewModel videoViewModel;
    private MvDetailViewModel mvViewModel;

    /**
     * Assigned only by startMvWithCategory, before it launches the page. Wherever mvViewModel is
     * resolved below, a non-null value here replaces the owner-scoped instance. Because it is
     * static, it outlives the launching call.
     */
    private static MvDetailViewModel sharedMvViewModel;

    private ShareViewModel shareViewModel;

    /**
     * Index of the selected item in the adapter's list, reduced modulo the item count by the page
     * listeners.
     */
    int currentPosition = 0;
    String comeFrom = "";
    /**
     * Secondary origin tag from EXTRA_PAGE_COME_FROM, read only for MV launches. It takes
     * precedence over comeFrom when the MV list source is chosen.
     */
    private String norvoLin;
    AfVideoInfo videoInfo;
    MvDetailInfo mvDetailInfo;
    private DuetTabBean tabBean;
    private int categoryId;

    /**
     * Main-thread handler for message code 13, which is queued 300 ms after a duet scroll settles.
     * It posts a SearchTerm built from the message's arg1. The text is the current MV id if the MV
     * adapter has an item at currentPosition, otherwise the vid of the current duet's hottest
     * video, otherwise it stays unset.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 13) {
                SearchTerm searchTerm = new SearchTerm(msg.arg1);
                MvDetailPagerAdapter mvDetailFragment =  mvAdapter;
                MvDetailInfo mvDetailInfo = mvDetailFragment == null
                        ? null : mvAdapter.getMvAt(currentPosition);
                if (mvDetailInfo != null) {
                    searchTerm.text = mvDetailInfo.getMv_id();
                } else {
                    DuetInfo duetInfo = videoAdapter == null
                            ? null : videoAdapter.getDuet(currentPosition);
                    if (duetInfo != null ) {
                        AfVideoInfo videoInfo = duetInfo.duet_hottest_video_detail;
                        if (videoInfo != null) {
                            searchTerm.text = videoInfo.vid;
                        }
                    }
                }
                EventBus.getDefault().post(searchTerm);
            }
        }
    };
    /**
     * Cleared when a source reports no further pages or when a fixed single-item origin is used.
     * It gates both load-more calls in the page listeners.
     */
    private boolean canLoadMore = true;
    /**
     * -1 means the pager has not yet been moved to the launched item. The first load sets it, and
     * the swipe-guide checks compare scroll positions against it.
     */
    private int initialPosition = -1;
    private int scrollState = 0;

    /**
     * Set once the offline toast has been shown. Only checkNetwork sets it and nothing in this
     * class clears it, so the toast appears at most once per activity instance.
     */
    private boolean networkWarned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        setTranslucentStatus(true, true);

        // Views come first because the pager setup in handleIntent needs viewPager. The player is
        // released before this page is pushed onto its history, and finish pops that entry.
        initViews();
        handleIntent();
        setCameraActivity();
        VideoPlayerManager.getInstance().release();
        VideoPlayerManager.getInstance().pushHistory(getClsName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies to MV pages only. The surface is refreshed unless the visible MV matches
        // PresetMvHelper's preset id. A missing adapter or item also counts as not matching.
        if (mvDetailInfo != null) {
            MvDetailInfo mvDetailInfo = null;
            if (mvAdapter != null && viewPager != null) {
                mvDetailInfo = mvAdapter.getMvAt(viewPager.getCurrentItem());
            }
            if (!isCurrentMv(mvDetailInfo)) {
                VideoPlayerManager.getInstance().refreshSurface();
            }
        }
        if (videoAdapter != null && viewPager != null) {
            // Runs 300 ms later, and checkNetwork still warns only if the activity is resumed at
            // that moment.
            viewPager.postDelayed(this::checkNetwork, 300);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isMvPage is true when getPageId returns 51, which happens whenever mvDetailInfo is set.
        // Only in that case are the tracked effect data reported before the reset.
        if (isMvPage()) {
            CameraEffectTracker.getInstance().reportAndReset();
        } else {
            CameraEffectTracker.getInstance().reset();
        }
    }

    /**
     * True only for a non-null MV whose id equals the preset MV id. TextUtils.equals also treats
     * two null ids as equal.
     */
    private boolean isCurrentMv(MvDetailInfo mvDetailInfo) {
        if (mvDetailInfo == null) {
            return false;
        }
        String presetMvId = PresetMvHelper.getPresetMvId();
        return TextUtils.equals(presetMvId, mvDetailInfo.getMv_id());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mvDetailInfo != null) {
            // Only MV pages ask the player to prepare a cover while paused.
            VideoPlayerManager.getInstance().prepareCover();
        }
    }


    private void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * The refresh layout only hosts the pager. Pull-to-refresh and load-more are both switched
     * off, so paging is driven only by the view models.
     */
    private void initViews() {
        viewPager = findViewById(R.id.vvp_details_list);
        SwipeRefreshLoadLayout swipeRefreshLoadLayout = findViewById(R.id.srll_refresh_content);
        swipeRefreshLoadLayout.setLoadMoreEnable(false);
        swipeRefreshLoadLayout.setEnabled(false);
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    /**
     * Builds the duet pager. A tutorial launch shows one synthetic duet and stops there. Otherwise
     * the DuetListViewModel from ViewModelOwner supplies the pages, and its observers are attached
     * before the cached list is requested so that the result reaches onDuetsLoaded.
     */
    private void setupDuetPager() {
        videoAdapter = new DuetPagerAdapter(getSupportFragmentManager(), videoInfo);
        viewPager.setAdapter(videoAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Any non-idle state cancels the pending code-13 message and posts SearchTerm(state)
            // at once. Returning to idle re-queues code 13 with arg1 0 after 300 ms and removes
            // any earlier copy, so only the last settle fires.
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != 0) {
                    if (handler != null) {
                        handler.removeMessages(13);
                    }
                    EventBus.getDefault().post(new SearchTerm(state));
                } else if (handler != null) {
                    Message message = handler.obtainMessage(13, state, -1);
                    handler.removeMessages(13);
                    handler.sendMessageDelayed(message, 300L);
                }
            }

            // The first scroll from a position other than initialPosition, while the duet guide
            // flag is unset, marks the guide as seen and posts ToggleState(true). The MV pager
            // does the same with its own flag and posts false.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(position != initialPosition && !AppPreferences.getInstance().isDuetSwipeGuided()){
                    AppPreferences.getInstance().setDuetSwipeGuided();
                    EventBus.getDefault().post(new ToggleState(true));
                }
            }

            // onPageSwitched runs before currentPosition is updated so it can compare the old and
            // new indices. The modulo assumes a non-zero duet count. With 10 duets, selecting
            // index 7 leaves 10 - 7 = 3, so the next page of the tab is requested while
            // canLoadMore holds.
            @Override
            public void onPageSelected(int position) {
                if (videoAdapter == null) {
                    onPageSwitched(position);
                    currentPosition = position;
                    return;
                }
                onPageSwitched(position % videoAdapter.getDuetCount());
                currentPosition = position % videoAdapter.getDuetCount();

                if (videoAdapter.getDuetCount() - currentPosition <= 3 && canLoadMore) {
                    videoViewModel.loadNextPage(tabBean);
                }
                checkNetwork();
            }
        });

        // A tutorial launch gets a single duet whose id is the literal tutorial, with no load-more
        // and no view model observation.
        if (!TextUtils.isEmpty(comeFrom) && comeFrom.equals("from_tutorial")) {
            canLoadMore = false;
            DuetInfo duetInfo = new DuetInfo();
            duetInfo.duet_hottest_video_detail = videoInfo;
            duetInfo.duet_video_id = "tutorial";
            videoAdapter.addDuet(duetInfo);
            viewPager.setCurrentItem(0);
            return;
        }

        if (videoViewModel == null) {
            videoViewModel = DuetListViewModel.getInstance(ViewModelOwner.getInstance());
        }
        videoViewModel.getDuetList().observe(this, this::onDuetsLoaded);
        videoViewModel.getListState().observe(this, this::onListStateChanged);

        videoViewModel.showCachedDuets(tabBean);
    }



    /**
     * Seeds the pager with the launched MV alone through onMvListLoaded. Refreshed data from the
     * view model then extends or replaces that list, and the model's in-flight requests are
     * cancelled.
     */
    private void setupMvList() {
        List<MvDetailInfo> list = new ArrayList<>();
        list.add(mvDetailInfo);
        onMvListLoaded(list);
        mvViewModel.getRefreshedData().observe(this, this::onMvListLoaded);
        mvViewModel.cancelRequests();
    }



    /**
     * Builds the MV pager. The share view model and its observers are created once per activity.
     * The four fixed origins show only the launched MV without load-more, and first fetch its
     * details when it carries only an id or comes from a push. Other origins pick a list source
     * from norvoLin and comeFrom. mvViewModel is resolved at the end if it is still null, and the
     * page listener and onRefreshData rely on that.
     */
    private void setupMvPager() {
        if (shareViewModel == null) {
            shareViewModel = new ViewModelProvider(this).get(ShareViewModel.class);
            shareViewModel.getShareMessage().observe(this, this::onShareMessage);
            shareViewModel.getShareResult().observe(this, this::onShareResult);
            shareViewModel.getLoading().observe(this, this::handleLoading);
            shareViewModel.requestData();
        }

        mvAdapter = new MvDetailPagerAdapter(getSupportFragmentManager(), comeFrom);
        viewPager.setAdapter(mvAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(position != initialPosition && !AppPreferences.getInstance().isMvSwipeGuided()){
                    AppPreferences.getInstance().setMvSwipeGuided();
                    EventBus.getDefault().post(new ToggleState(false));
                }
            }

            // Uses the same modulo and three-from-the-end rule as the duet pager, but more MVs
            // come from loadMore for categoryId and no network check follows.
            @Override
            public void onPageSelected(int position) {
                if (mvAdapter == null) {
                    onPageSwitched(position);
                    currentPosition = position;
                    return;
                }
                onPageSwitched(position % mvAdapter.getCount());
                currentPosition = position % mvAdapter.getCount();

                if (mvAdapter.getCount() - currentPosition <= 3 && canLoadMore) {
                    mvViewModel.loadMore(true, categoryId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Records the latest scroll state of this pager only.
                scrollState = state;
            }
        });

        // from_agg matches case-insensitively; the other three origins must match exactly.
        if ("VideoDetailFragment".equals(comeFrom) || "from_popular".equals(comeFrom)
                || "deeplink".equals(comeFrom) || "from_agg".equalsIgnoreCase(comeFrom)) {
            /**
             * 视频详情页，上滑不需要加载更多的视频
             * 热门视频，上滑不需要加载热门的视频
             */
            canLoadMore = false;
            viewPager.setCurrentItem(0);
            // The fetched details arrive through onMvDetailsRefreshed, and only then is the MV
            // added to the adapter.
            if (mvDetailInfo.hasOnlyMvId()) {
                if(mvViewModel == null){
                    mvViewModel = MvDetailViewModel.getInstance(ViewModelOwner.getInstance());
                    if(sharedMvViewModel != null){
                        mvViewModel = sharedMvViewModel;
                    }
                }
                mvViewModel.getRefreshedData().observe(this, this::onMvDetailsRefreshed);
                mvViewModel.cancelRequests();
            } else if (mvDetailInfo.isPushMv()) {
                /**
                 * 推送跳转，有mv_id。需要先调用接口请求mv数据
                 */
                if(mvViewModel == null){
                    mvViewModel = MvDetailViewModel.getInstance(ViewModelOwner.getInstance());
                    if(sharedMvViewModel != null){
                        mvViewModel = sharedMvViewModel;
                    }
                }
                // onPushedMvLoaded adds the MV once searchMvs returns its details, then jumps to
                // it.
                mvViewModel.getDetailData().observe(this, this::onPushedMvLoaded);
                mvViewModel.searchMvs(mvDetailInfo.getMv_id());
            } else {
                mvAdapter.addMv(mvDetailInfo, comeFrom);
            }
        } else {
            // Same resolution pattern as elsewhere: take the owner-scoped instance, then override
            // it with sharedMvViewModel when a caller supplied one.
            if(mvViewModel == null){
                mvViewModel = MvDetailViewModel.getInstance(ViewModelOwner.getInstance());
                if(sharedMvViewModel != null){
                    mvViewModel = sharedMvViewModel;
                }
            }
            // norvoLin decides first. comeFrom is consulted only when norvoLin is empty. Any other
            // combination attaches no list observer.
            if (TextUtils.equals(norvoLin, "from_mv_all") ||
                    (TextUtils.isEmpty(norvoLin) && TextUtils.equals(comeFrom, "FROM_MV_LIST"))) {
                observeMvList();
            } else if (TextUtils.equals(norvoLin, "from_mv_downloaded")
                    || (TextUtils.isEmpty(norvoLin) && "from_system_album".equals(comeFrom))) {
                setupMvList();
            }
        }

        // Covers paths where no branch above resolved the model, such as the fixed-origin case
        // that adds the MV directly.
        if(mvViewModel == null){
            mvViewModel = MvDetailViewModel.getInstance(ViewModelOwner.getInstance());
            if(sharedMvViewModel != null){
                mvViewModel = sharedMvViewModel;
            }
        }
    }



    private void onShareMessage(String s) {
        // Empty or null messages are dropped before they reach the share view model.
        if (!TextUtils.isEmpty(s) && shareViewModel != null) {
            shareViewModel.handleShareMessage(this, s);
        }
    }

    /**
     * A null pair, a null code or an empty message is ignored.
     */
    private void onShareResult(Pair<Integer, String> result) {
        if (result == null) {
            return;
        }
        Integer errorCode = result.getFirst();
        String errorMsg = result.getSecond();
        if (errorCode == null || TextUtils.isEmpty(errorMsg)) {
            return;
        }
        if (shareViewModel != null) {
            shareViewModel.handleShareResult(this, result);
        }
    }

    private void openMvList() {
        // Reached from finish for deeplink launches, so leaving the player lands on the MV list.
        StatisticsManager.reportEvent(100137, "2");
        MvListActivity.start(this, "FROM_MV_LIST", "", null,
                ComeFrom.DEEP_LINK);
    }

    /**
     * Warns at most once, only while the activity is resumed, and only when the application
     * context reports no network.
     */
    private void checkNetwork() {
        if (!networkWarned && isResumed()
                && !NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            networkWarned = true;
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * ObjectInfo.position is compared with the tab's category id, so updates for other categories
     * are ignored. hasNext then drives canLoadMore.
     */
    private void onListStateChanged(ObjectInfo objectInfo) {
        if (objectInfo == null || objectInfo.position != getCategoryId()) {
            return;
        }
        setCanLoadMore(objectInfo.hasNext);
    }

    /**
     * The first batch moves the pager to the launched video's index and fixes initialPosition.
     * Later batches only append.
     */
    private void appendDuets(List<DuetInfo> duets) {
        if (duets == null) {
            return;
        }
        videoAdapter.addDuets(duets);
        if (initialPosition == -1) {
            initialPosition = videoAdapter.indexOfVideo(videoInfo);
            currentPosition = initialPosition;
            viewPager.setCurrentItem(initialPosition);
        }
    }

    /**
     * Filters by category in the same way as onListStateChanged. The unchecked cast and the append
     * are wrapped, so a payload that fails is dropped without ending the activity.
     */
    private void onDuetsLoaded(ObjectInfo objectInfo) {
        if (objectInfo == null || objectInfo.position != getCategoryId()) {
            return;
        }
        if (objectInfo.data instanceof List) {
            try {
                appendDuets((List<DuetInfo>) objectInfo.data);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Replaces the intent's MV with the loaded one, so later index lookups and getPageId use it.
     * The jump skips animation and happens only when the adapter finds the MV.
     */
    private void onPushedMvLoaded(MvDetailInfo mvDetailInfo) {
        this.mvDetailInfo = mvDetailInfo;
        if (mvAdapter != null) {
            mvAdapter.addMv(mvDetailInfo, comeFrom);
            int index = mvAdapter.indexOfMvInList(this.mvDetailInfo);
            if (index >=0) {
                viewPager.setCurrentItem(index,false);
            }
        }
    }

    /**
     * Downloaded-MV launches rebuild the adapter around the launched MV on every delivery and
     * always re-centre on it. Other sources append, and position the pager only on the first
     * delivery, while initialPosition is still -1.
     */
    private void onMvListLoaded(List<MvDetailInfo> list) {
        if (list == null) {
            return;
        }
        if ("from_mv_downloaded".equals(norvoLin)) {
            mvAdapter.resetWithList(mvDetailInfo, list);
        } else {
            mvAdapter.addAll(list);
        }
        if (initialPosition == -1 || "from_mv_downloaded".equals(norvoLin)) {
            initialPosition = mvAdapter.indexOfMvInPlaylist(mvDetailInfo);
            currentPosition = initialPosition;
            viewPager.setCurrentItem(initialPosition);
        }
    }

    /**
     * Returns silently when there is no fragment, MV or attached activity. Group B of the
     * experiment opens MvCutPreviewActivity instead. Otherwise the result goes back to the
     * fragment, and the cover path and origin are added only when non-null.
     */
    public static void startFromFragment(Fragment fragment, int requestCode, MvDetailInfo info,
                                         String mvZipPath, AfUploadVideoInfo uploadVideoInfo,
                                         String videoCoverThumLocalPath, String from, ComeFrom comeFrom) {
        if (null == fragment || null == info || null == fragment.getActivity()) {
            return;
        }
        if (MvCutExperiment.INSTANCE.isGroupB()) {
            // 如果mvCut流程以及detail页重构, 此处也需更新!
            MvCutPreviewActivity.start(fragment.getActivity(), info, from, null, comeFrom);
            return;
        }
        Intent intent = new Intent(fragment.getContext(), VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.EXTRA_MV_INFO, info);
        intent.putExtra("mvZipPath", mvZipPath);
        intent.putExtra("uploadInfo", uploadVideoInfo);
        if (videoCoverThumLocalPath != null) {
            intent.putExtra("key_default_image", videoCoverThumLocalPath);
        }
        if (from != null) {
            intent.putExtra(VideoPlayActivity.EXTRA_COME_FROM, from);
        }
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, comeFrom);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * A null flag counts as not loading.
     */
    private void handleLoading(Boolean result) {
        if (result != null && result) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Monkey-test sessions open nothing, and a null duet shows a warning toast. The page is keyed
     * by the duet's hottest video, and the tab bean is passed so the list can page through that
     * tab.
     */
    public static void startDuet(Lifecycle lifecycle, Context context, DuetInfo duetInfo,
                                 String from, DuetTabBean tabCategoryId, ComeFrom comeFrom) {
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        if (null == duetInfo) {
            ToastUtils2.getInstance().showToast(lifecycle, context, R.string.main_mv_play_warning);
            return;
        }

        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.EXTRA_COME_FROM, from);
        intent.putExtra(VideoPlayActivity.EXTRA_TAB_BEAN, tabCategoryId);
        intent.putExtra(VideoPlayActivity.EXTRA_VIDEO_INFO, duetInfo.duet_hottest_video_detail);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, comeFrom);
        context.startActivity(intent);
    }


    /**
     * Uses the same guards as startDuet, plus the group B redirect. FLAG_ACTIVITY_NEW_TASK is
     * added for non-Activity contexts, which Android requires when starting an activity from
     * outside a task.
     */
    public static void startMv(Lifecycle lifecycle, Context context,
                               MvDetailInfo mvDetailInfo, String from, String norvoLin,
                               ComeFrom comeFrom) {
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        if (null == mvDetailInfo) {
            ToastUtils2.getInstance().showToast(lifecycle, context, R.string.main_mv_play_warning);
            return;
        }
        if (MvCutExperiment.INSTANCE.isGroupB()) {
            // 如果mvCut流程以及detail页重构, 此处也需更新!
            MvCutPreviewActivity.start(context, mvDetailInfo, from, norvoLin, comeFrom);
            return;
        }
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.EXTRA_COME_FROM, from);
        intent.putExtra(VideoPlayActivity.EXTRA_PAGE_COME_FROM, norvoLin);
        intent.putExtra(VideoPlayActivity.EXTRA_MV_INFO, mvDetailInfo);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, comeFrom);
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Works like startMv, but stores the caller's view model in sharedMvViewModel before launch
     * and passes categoryId for load-more requests.
     */
    public static void startMvWithCategory(Lifecycle lifecycle, Context context, MvDetailInfo mvDetailInfo,
                                           String from, String norvoLin, ComeFrom comeFrom, MvDetailViewModel mvDetailViewModel,
                                           int categoryId) {
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        if (null == mvDetailInfo) {
            ToastUtils2.getInstance().showToast(lifecycle, context, R.string.main_mv_play_warning);
            return;
        }
        if (MvCutExperiment.INSTANCE.isGroupB()) {
            // 如果mvCut流程以及detail页重构, 此处也需更新!
            MvCutPreviewActivity.start(context, mvDetailInfo, from, norvoLin, comeFrom);
            return;
        }
        sharedMvViewModel = mvDetailViewModel;
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.EXTRA_COME_FROM, from);
        intent.putExtra(VideoPlayActivity.EXTRA_PAGE_COME_FROM, norvoLin);
        intent.putExtra(VideoPlayActivity.EXTRA_MV_INFO, mvDetailInfo);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, comeFrom);
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Launches a single video without a tab bean. getCategoryId then returns 0, so only list
     * updates tagged with 0 are accepted.
     */
    public static void startVideo(Lifecycle lifecycle, Context context, AfVideoInfo videoInfo,
                                  String from, ComeFrom comeFrom) {
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        if (null == videoInfo) {
            ToastUtils2.getInstance().showToast(lifecycle, context, R.string.main_mv_play_warning);
            return;
        }


        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.EXTRA_COME_FROM, from);
        intent.putExtra(VideoPlayActivity.EXTRA_VIDEO_INFO, videoInfo);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, comeFrom);
        context.startActivity(intent);
    }

    /**
     * Shows the failure toast when the network is up but no list came back, or when there is no
     * MV. Otherwise the first list entry with the same mv id replaces the stored MV. If nothing
     * matches, the original is added unchanged.
     */
    private void onMvDetailsRefreshed(List<MvDetailInfo> list) {
        if ((AndroidUtils.isNetworkAvailable() && list == null) ||mvDetailInfo == null) {
            showToast(R.string.video_detail_failed_msg);
            return;
        }
        for (MvDetailInfo info : list) {
            if (TextUtils.equals(info.getMv_id(), mvDetailInfo.getMv_id())) {
                mvDetailInfo = info;
                break;
            }
        }
        mvAdapter.addMv(mvDetailInfo, comeFrom);
    }



    /**
     * On reconnect the loading indicator is hidden and share data is requested again.
     */
    @Override
    public void onConnectivityAvailable() {
        hideLoading();
        if (shareViewModel != null) {
            shareViewModel.requestData();
        }
    }

    /**
     * Sets the same demo-video clean state as finish, chosen by whichever info field is set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareViewModel != null) {
            shareViewModel.releaseLoopRetry();
        }
        if (videoInfo != null) {
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspendedForDisplay(true);
        } else if (mvDetailInfo != null) {
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().scheduleMvClean(true);
        }
    }

    /**
     * Acts only on retries of type 74 when a view model exists. A non-empty pager loads more and
     * an empty one refreshes, both with category -1.
     */
    @Override
    public void onRefreshData(LoopRetryBean bean) {
        if (bean != null && bean.getRetry() && bean.getType() == 74 && mvViewModel != null) {
            if (mvAdapter != null && mvAdapter.getCount() != 0) {
                mvViewModel.loadMore(true, -1);
            } else {
                mvViewModel.refresh(-1);
            }
        }
    }

    /**
     * setIntent comes first so that handleIntent reads the new extras. handleIntent overwrites
     * only the fields those extras supply, and the pager gets a new adapter.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
        setCameraActivity();
        VideoPlayerManager.getInstance().release();
        VideoPlayerManager.getInstance().pushHistory(getClsName());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Results are forwarded to the share view model whenever it exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != shareViewModel) {
            shareViewModel.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isMvPage() {
        return 51 == getPageId();
    }

    /**
     * The MV check comes before the tutorial check, which comes before the default duet id.
     */
    @Override
    public int getPageId() {
        if (mvDetailInfo != null) {
            return 51;
        }
        if (TextUtils.equals("from_tutorial", comeFrom)) {
            return 72;
        }
        return 66;
    }

    /**
     * Video info is checked before MV info, so an intent carrying both opens the duet pager.
     * categoryId defaults to 0, and a tab extra of any other type is ignored. Each setup call is
     * paired with a demo-video clean call that finish and onDestroy reverse.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            categoryId = intent.getIntExtra(VideoPlayActivity.EXTRA_CATEGORY_ID, 0);
            Serializable obj = intent.getSerializableExtra(EXTRA_TAB_BEAN);
            if (obj instanceof DuetTabBean) {
                tabBean = (DuetTabBean) obj;
            }
            if (intent.getSerializableExtra(VideoPlayActivity.EXTRA_VIDEO_INFO) != null) {
                videoInfo = (AfVideoInfo) intent.getSerializableExtra(VideoPlayActivity.EXTRA_VIDEO_INFO);
                comeFrom = (String) intent.getSerializableExtra(VideoPlayActivity.EXTRA_COME_FROM);
            } else if (intent.getSerializableExtra(VideoPlayActivity.EXTRA_MV_INFO) != null) {
                mvDetailInfo = (MvDetailInfo) intent.getSerializableExtra(VideoPlayActivity.EXTRA_MV_INFO);
                comeFrom = (String) intent.getSerializableExtra(VideoPlayActivity.EXTRA_COME_FROM);
                norvoLin = (String) intent.getSerializableExtra(EXTRA_PAGE_COME_FROM);
            }
        }
        if (videoInfo != null) {
            setupDuetPager();
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspendedForDisplay(false);
        } else if (mvDetailInfo != null) {
            setupMvPager();
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().scheduleMvClean(false);
        }
    }


    /**
     * Acts only when the index changes. MV pages pause playback, and duet pages post a SearchTerm
     * with the new video's vid.
     */
    private void onPageSwitched(int position) {
        if (currentPosition != position) {
            if (mvDetailInfo != null) {
                VideoPlayerManager.getInstance().pauseIfPlaying();
            } else if (videoInfo != null) {
                AfVideoInfo videoInfo = videoAdapter.getVideo(position);
                if (videoInfo != null) {
                    EventBus.getDefault().post(new SearchTerm(videoInfo.vid));
                }
            }
        }
    }

    /**
     * Returns 0 when there is no tab or no category id, and 0 is then the tag that list updates
     * must carry to be accepted.
     */
    private int getCategoryId() {
        if (tabBean == null) {
            return 0;
        }

        Integer id = tabBean.getCategory_id();
        return id == null ? 0 : id;
    }

    /**
     * Attaches the list, load-state and retry observers. The load state feeds canLoadMore
     * directly.
     */
    private void observeMvList() {
        mvViewModel.getMvList().observe(this, this::onMvListLoaded);
        mvViewModel.getLoadingState().observe(this, this::setCanLoadMore);
        mvViewModel.getLoopRetryData().observe(this, this::loopRetry);
        AndroidUtils.enabled = false;
    }

    /**
     * Pending code-13 messages are removed so no SearchTerm is posted after leaving. The player is
     * released and its history popped, pairing with the push in onCreate and onNewIntent. A
     * deeplink origin then opens the MV list before the clean state is restored.
     */
    @Override
    public void finish() {
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            if(LocalStatusManager.getInstance().isFlag256()){
                LocalStatusManager.getInstance().setFlag32();
            }
        }

        VideoPlayerManager.getInstance().release();
        VideoPlayerManager.getInstance().popHistory();
        if (TextUtils.equals("deeplink", comeFrom)) {
            openMvList();
        }
        if (videoInfo != null) {
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspendedForDisplay(true);
        } else if (mvDetailInfo != null) {
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().scheduleMvClean(true);
        }
        super.finish();
    }
}
