/*
 * Shows recommended stickers from an activity-scoped StickerViewModel in a paged three-column
 * grid, opens the recorder with the sticker the user taps, and logs which stickers were scrolled
 * into view. initViews builds the grid, adds twelve negative-id placeholders on the first online
 * setup, registers recommendObserver and asks for a page. Each result reaches the observer, which
 * either handles a failed load with an empty view or a toast, or hands the page to
 * applyRecommendList. Load-more, refresh and retry all pass the current list size to the view
 * model as the offset. Exposure checks gather seen stickers into exposedEffects until
 * reportExposedEffects sends them as statistics events.
 */
package com.talriza.chat.camera.router.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.tn.lib.view.DefaultView;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerRecommendList;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.media.WrapContentGridLayoutManager;
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterDialogHelper;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.CommonUtils;

import app.base.page.PageViewConfig;
import app.sticker4.StickerViewModel;
import app.sticker5.StickerGridAdapter;
import app.util2.AndroidUtils;
import navigation.PageRouter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the sticker list it shows and the exposure state for it; the view model owns paging and
 * the data source.
 */
public class RecordRecommendStickerFragment extends BaseFragment {

    private StickerViewModel stickerViewModel;
    private AfRecyclerView recyclerView;
    /**
     * Taken from the last applied page and checked by onLoadMore before another page is requested.
     */
    private boolean hasNextPage = false;
    /**
     * Backing list given to the adapter by setData and changed in place, so later adapter
     * notifications refer to this same list; entries with id <= 0 are placeholders.
     */
    private List<Sticker> stickerList = new ArrayList<>();
    StickerGridAdapter stickerAdapter;
    private PageRouter uploadHelper;
    /**
     * Created lazily by collectExposedSticker and set back to null by reportExposedEffects, so
     * null and empty both mean that nothing is waiting to be reported.
     */
    private List<CameraEffectTypeId> exposedEffects;
    private ExposureScrollListener exposureHelper;
    private PageViewConfig exposureParams;
    /**
     * Becomes true after the first page is applied; trackPageView sends nothing before then.
     */
    private boolean recommendLoaded;
    /**
     * A null value means the load failed. The first branch is for a list that is empty or still
     * shows placeholders, the second for a list that already holds real stickers.
     */
    private final Observer<StickerRecommendList> recommendObserver = new Observer<StickerRecommendList>() {
        @Override
        public void onChanged(StickerRecommendList recommendList) {
            // Both loading indicators are ended first, so a failed request still stops the
            // spinner.
            recyclerView.completeLoadMore();
            recyclerView.completeRefresh();
            if (recommendList == null) {
                String netWorkType = NetworkTypeUtils.getNetworkType(getContext());
                if (stickerList.isEmpty() || stickerList.get(0).getId() <= 0){
                    // 列表为空
                    if (TextUtils.equals(netWorkType, "none")) {
                        // The empty view is created only once per inflated view; later offline
                        // failures leave it as it is.
                        if (emptyView == null) {
                            recyclerView.setEmptyViewEnabled(true);
                            emptyView = createEmptyView();
                            recyclerView.setEmptyView(emptyView);
                            stickerAdapter.notifyItemRangeChanged(0, stickerList.size());
                        }
                    } else {
                        showToastRes(2131886270);
                    }
                } else {
                    if (TextUtils.equals(netWorkType, "none")) {
                        showToastRes(2131886271);
                    }
                }
                // On failure the current items are kept, so a failed load-more does not wipe
                // stickers already shown.
                return;
            }
            applyRecommendList(recommendList);
        }
    };
    /**
     * Set back to null in initViews when a new recycler view is used, so the observer can attach a
     * fresh empty view to it.
     */
    View emptyView = null;

    /**
     * Adds the sticker at an adapter position at most once, keyed by its id as a string; a second
     * exposure of the same sticker ends the linear scan early.
     */
    private void collectExposedSticker(int position) {
        if (stickerAdapter == null) {
            return;
        }
        final Sticker sticker = stickerAdapter.getStickerAt(position);
        if (sticker == null) {
            return;
        }
        if (exposedEffects == null) {
            exposedEffects = new LinkedList<>();
        }
        for (CameraEffectTypeId es : exposedEffects) {
            // The id is turned into a string so it matches the String item_id stored in
            // CameraEffectTypeId.
            if (TextUtils.equals(es.item_id, "" + sticker.id)) {
                return;
            }
        }
        CameraEffectTypeId ef = new CameraEffectTypeId();
        ef.item_id = "" + sticker.id;
        ef.rec_id = sticker.rec_id;
        ef.alg = sticker.alg;
        exposedEffects.add(ef);
    }

    private View createEmptyView() {
        DefaultView defaultView = new DefaultView(getContext());
        defaultView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        defaultView.setPadding(0, AndroidUtils.dpToPxInt(getContext(), 50), 0, 0);
        defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_NO_BTN);
        defaultView.setTitleText(getString(2131887190));
        ((TextView) defaultView.findViewById(com.talriza.chat.net.R.id.tv_desc))
                .setPadding(AndroidUtils.dpToPxInt(getContext(), 38), 0, AndroidUtils.dpToPxInt(getContext(), 38), 0);
        defaultView.setDescText(getString(2131886273));
        defaultView.setTipOperationText(getString(2131887375));
        defaultView.setDefaultImage(2131689477);
        // The button opens network settings while offline and otherwise asks for the page after
        // the items already held.
        defaultView.setTipOperationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 刷新点击
                StatisticsManager.onEvent(100081);
                String netWorkType = NetworkTypeUtils.getNetworkType(getContext());
                if (TextUtils.equals(netWorkType, "none")) {
                    // 无网络跳转实现
                    CommonUtils.openNetworkSettings(getContext());
                } else {
                    stickerViewModel.loadRecommendList(stickerList.size());
                }
            }
        });
        return defaultView;
    }

    /**
     * delayTime is not a delay but a count of retries left; every check runs 500 ms after it is
     * posted, and a negative count stops the chain.
     */
    void postExposureCheck(int delayTime) {
        if (recyclerView != null && delayTime >= 0) {
            recyclerView.postDelayed(() -> runExposureCheck(delayTime), 500L);
        }
    }

    /**
     * Posts the next check only while nothing has been collected yet. Starting from 100 there are
     * at most 101 checks, about 50 seconds in all, and the chain also ends once the fragment is no
     * longer visible.
     */
    private void runExposureCheck(int delayTime) {
        if (!isVisible() || exposureHelper == null || recyclerView == null) {
            return;
        }
        exposureHelper.checkExposure(recyclerView);
        if (exposedEffects == null || exposedEffects.isEmpty()) {
            postExposureCheck(delayTime - 1);
        }
    }

    /**
     * The listener is removed before it is added, so calling this again for the same recycler view
     * never registers it twice.
     */
    void initExposureHelper() {
        if (exposureHelper == null) {
            exposureHelper = new ExposureScrollListener(1.0f, (position, view) -> {onItemExposed(position, view);});
        }
        recyclerView.removeOnScrollListener(exposureHelper);
        recyclerView.addOnScrollListener(exposureHelper);
    }

    private void onItemExposed(int position, View view) {
        collectExposedSticker(position);
    }

    /**
     * Offline taps only show a toast. Placeholder items with id <= 0 and positions beyond the
     * adapter data are ignored, so nothing is reported for them.
     */
    private void onStickerClick(View view, int position) {
        if(TextUtils.equals(NetworkTypeUtils.getNetworkType(view.getContext()),
                "none")){
            showToastRes(2131886271);
            return;
        }
        List<Sticker> mList = (List<Sticker>) stickerAdapter.getData();
        if (mList == null || mList.size()<=position){
            return;
        }
        final Sticker sticker = mList.get(position);
        if (sticker.getId()<=0 || stickerViewModel==null){
            return;
        }
        reportStickerClick(sticker);
        if (CommonUtils.isSupportedSticker(sticker)) {
            int sourceType = stickerViewModel.getSourceType();
            // The source type is written only when it differs from the current one.
            if(sourceType != sticker.id){
                stickerViewModel.setSourceType(sticker.id);
            }
            if (uploadHelper == null) {
                uploadHelper = new PageRouter();
            }
            ComeFrom comeFrom = logComeFrom();
            // When no origin was set through newInstance, the sticker-shooting origin is used for
            // the recorder route.
            if (comeFrom == ComeFrom.UNKNOWN) {
                comeFrom = ComeFrom.ROUTER_SHOOTING_VIDEO_STICKER;
            }
            // The recommendation id and algorithm of the sticker go with the route so the recorder
            // can log where the sticker came from.
            AfUploadVideoInfo afUploadVideoInfo = new AfUploadVideoInfo();
            afUploadVideoInfo.logRecId = sticker.rec_id;
            afUploadVideoInfo.logAlg = sticker.alg;
            uploadHelper.routeToRecord(this, "RecordRecommendStickerFragment",
                    afUploadVideoInfo, sticker.id, comeFrom);
        } else {
            // 不支持的贴纸
            FragmentActivity activity = getActivity();
            if (activity != null) {
                new PasterDialogHelper().showDialogByResId(activity, 2131887596, sticker.getChartletId());
            } else {
                Toast.makeText(getContext(), 2131887596, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void reportStickerClick(Sticker sticker) {
        if (sticker == null) {
            return;
        }
        // Click event carrying the sticker id, recommendation id and algorithm as strings; the
        // false flag differs from the true flag used for exposure events.
        Event1Min e = StatisticsManager.getInstance().newEvent(100271);
        e.item_id = "" + sticker.id;
        e.rec_id = "" + sticker.rec_id;
        e.alg = "" + sticker.alg;
        StatisticsManager.getInstance().addEvent(e, false);
    }

    public static RecordRecommendStickerFragment newInstance(ComeFrom comeFrom) {
        RecordRecommendStickerFragment fragment = new RecordRecommendStickerFragment();
        fragment.setLogComeFrom(comeFrom);
        return fragment;
    }

    /**
     * recommendObserver was added with observeForever on a view model that belongs to the
     * activity, so it must be removed here or it would keep calling this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopObservingConnectivity();
        if (stickerViewModel != null) {
            stickerViewModel.getRecommendList().removeObserver(recommendObserver);
            stickerViewModel.clearStickerListener();
        }
    }

    /**
     * Clears the list when the page asks for replacement or when placeholders are still shown. For
     * example, twelve placeholders with ids -1004 to -1015 plus a first page of 12 stickers give a
     * list of 12 real stickers, not 24.
     */
    private void applyRecommendList(StickerRecommendList list) {
        boolean needReset = list != null && list.isNeedToReplace();
        final boolean mNeedClearAndReload = needReset || (!stickerList.isEmpty() && stickerList.get(0).getId()<=0);
        if (mNeedClearAndReload) {
            stickerList.clear();
        }
        recyclerView.completeLoadMore();
        if (list == null) {
            recyclerView.setEmptyViewEnabled(false);
            recyclerView.setLoadMoreEnabled(false);
        } else {
            List<Sticker> whiteList = list.getList();
            if (whiteList != null && !whiteList.isEmpty()) {
                recyclerView.setEmptyViewEnabled(false);
                stickerList.addAll(whiteList);
            } else if (getContext()==null){
                return;
            }else {
                recyclerView.setEmptyViewEnabled(false);
            }
            stickerAdapter.notifyDataSetChanged();
            // An empty page still updates the paging flags, so load-more is turned off when the
            // server reports no further page.
            this.hasNextPage = list.isHasNext();
            recyclerView.setLoadMoreEnabled(this.hasNextPage);
            recyclerView.setNoMore(!hasNextPage);
        }
        recommendLoaded = true;
        // Starts the repeated exposure check, since items already visible after a load produce no
        // scroll event for the listener.
        postExposureCheck(100);
    }

    @Override
    public void retryRequest(LoopRetryBean data) {
        // Only retries of the type checked here start a new load, again using the list size as the
        // offset.
        if (data != null && data.getRetry() && data.getType() == 108) {
            if (stickerViewModel != null) {
                stickerViewModel.loadRecommendList(stickerList == null ? 0 : stickerList.size());
            }
        }
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    protected void trackPageView() {
        super.trackPageView();
        // The loaded list is sent only after the first page has been applied and while the base
        // class allows a page-view report.
        if (recommendLoaded && canReportPv() && stickerViewModel != null) {
            stickerViewModel.fetchRecommend(stickerList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558533, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View rootView) {
        // View setup runs for each newly inflated view; placeholders and the initial list are set
        // up only on the first call. Later calls only trigger a load when the view model
        // still has no list.
        final boolean firstInit = stickerViewModel == null;
        // The grid, adapter and listeners are rebuilt only when the inflated view holds a
        // different recycler view than the one stored.
        if (recyclerView == null || recyclerView != rootView.findViewById(2131363716)) {
            recyclerView = rootView.findViewById(2131363716);
            emptyView = null;
            stickerAdapter = new StickerGridAdapter();
            stickerAdapter.setMultiSelect(true);

            // Placeholders are added only on the first call and when a network is present. Offline
            // the list stays empty, so the empty view with its settings shortcut can show instead.
            if (firstInit && !TextUtils.equals(NetworkTypeUtils.getNetworkType(VshowApplication.getInstance().getApplicationContext()),
                    "none")) {
                // 默认占位view，id为负数
                for (int i = 0; i < 12; i++) {
                    Sticker sticker = new Sticker();
                    // Gives the ids -1004 to -1015, all negative, which is what the id <= 0 checks
                    // across the class use to spot placeholders.
                    sticker.setId(-1004 - i);
                    stickerList.add(sticker);
                }
            }

            // 列表子项点击事件
            stickerAdapter.setItemClickListener((itemView, position) -> onStickerClick(itemView, position));
            if (getContext() != null) {
                recyclerView.setRefreshEnabled(true);
                recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 3));
                stickerAdapter.setData(stickerList);
                recyclerView.setAdapter(stickerAdapter);

                recyclerView.setLoadingListener(new AfRecyclerView.LoadingListener() {
                    @Override
                    public void onLoadMore() {
                        if (hasNextPage) {
                            stickerViewModel.loadRecommendList(stickerList.size());
                        } else {
                            recyclerView.completeLoadMore();
                            recyclerView.setLoadMoreEnabled(hasNextPage);
                            recyclerView.setNoMore(!hasNextPage);
                        }
                    }

                    @Override
                    public void onRefresh() {
                        stickerViewModel.refreshRecommendFromStart();
                    }
                });
                initExposureHelper();
            }
            // The view model belongs to the activity, so it and its recommend list outlive this
            // fragment's view.
            stickerViewModel = new ViewModelProvider(requireActivity()).get(StickerViewModel.class);
            if (firstInit) {
                // The recommendation refresh is requested only on the first setup, not each time
                // the view is rebuilt.
                stickerViewModel.refreshRecommend();
            }
            stickerViewModel.getRecommendList().observeForever(recommendObserver);
            // Unlike the recommend list, retry data is tied to the view lifecycle and stops
            // arriving when the view is destroyed.
            stickerViewModel.getLoopRetryData().observe(getViewLifecycleOwner(), this::retryOrQueue);
            // When the view model already holds a list, it is applied directly on the first call
            // instead of requesting it again.
            if (stickerViewModel.getRecommendList().getValue() == null) {
                // When offline, network watching starts so a load can follow once a connection
                // returns; otherwise any earlier watching is stopped.
                if (TextUtils.equals(NetworkTypeUtils.getNetworkType(getContext()),"none")){
                    checkNetworkOnLoad();
                }else {
                    stopObservingConnectivity();
                }
                // The offset is the current list size, or 0 while the list holds only placeholders.
                stickerViewModel.loadRecommendList(stickerList.isEmpty() || stickerList.get(0).getId() <= 0 ? 0 : stickerList.size());
            } else if (firstInit) {
                applyRecommendList(stickerViewModel.getRecommendList().getValue());
            }
            // Requests up to 50 cached stickers only when the view model holds none yet.
            if (stickerViewModel.getCachedStickers().getValue() == null){
                stickerViewModel.fetchCacheStickers(50);
            }
        }
        // Runs even when the view was not rebuilt, so a reused view still asks for a page while no
        // list has arrived.
        if (stickerViewModel.getRecommendList().getValue() == null) {
            stickerViewModel.loadRecommendList(stickerList.size());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getClsName() {
        return "RecordRecommendStickerFragment";
    }

    @Override
    public void onVisible() {
        // Showing the fragment again triggers a load only while the view model still has no list.
        if (stickerViewModel.getRecommendList().getValue() == null) {
            stickerViewModel.loadRecommendList(stickerList.size());
        }
    }

    /**
     * Sends one exposure event for each collected sticker and then drops the collection, so
     * stickers seen later are collected and reported again from an empty set.
     */
    synchronized void reportExposedEffects() {
        if (exposedEffects == null || exposedEffects.isEmpty()) {
            return;
        }
        for (CameraEffectTypeId es : exposedEffects) {
            Event1Min e = StatisticsManager.getInstance().createEventForType(100270, getExposureParams());
            e.item_id = es.item_id;
            e.rec_id = es.rec_id;
            e.alg = es.alg;
            StatisticsManager.getInstance().addEvent(e, true);
        }
        exposedEffects.clear();
        exposedEffects = null;
    }

    private PageViewConfig getExposureParams() {
        return this.exposureParams;
    }
}
