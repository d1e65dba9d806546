/*
 * Shows downloaded MVs from a shared view model in a two-column grid, appending each batch that
 * arrives. An exposure tracker stamps start and end times on items as they scroll in and out of
 * view. When the page stops being visible, one exposure event per tracked item is sent and the
 * list is cleared. Tapping a video logs a click event and opens playback. The back key and back
 * button either return to the list or finish the host when offline. An EventBus MvHolder event
 * empties the grid and cancels pending requests.
 */
package app.mv2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import adapter.GridSpacingDecoration;
import adapter.MvDetailAdapter;

import cn.BaseDataAdapter;

import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity;
import com.talriza.chat.camera.mvlist.MvListActivity;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.exposure.ExposureCallback;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.glide.BitmapLogHelper;
import com.talriza.chat.ui.customview.afrecyclerview.AfLoadingMoreFooter;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.ui.customview.afrecyclerview.AfRefreshHeader;

import mv.creation.MvDetailCache;

import app.mv.MvDetailViewModel;
import app.mv.ViewModelOwner;

import app.util2.AndroidUtils;
import app.util2.ClickGuard;

import app.data.model.MvHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MvDownloadedFragment extends BaseFragment implements BaseDataAdapter.OnItemClickListener {

    private String fromPage;
    private MvDetailAdapter adapter;
    private List<MvDetailInfo> items;
    private AfRecyclerView recyclerView;
    private LoadingAnimView loadingView;
    private View rootView;
    private MvDetailViewModel viewModel;

    private ExposureScrollListener exposureTracker;

    /**
     * Items seen since the last exposure report, each carrying its own start and end times.
     */
    private List<MvDetailInfo> exposedItems;
    private ClickGuard clickGuard = new ClickGuard(getLifecycle());

    /**
     * Delivered on the main thread by EventBus while the fragment is registered between
     * onCreateView and onDestroy.
     */
    public void onEventMainThread(MvHolder eventData) {
        if (eventData != null && eventData.mvDetail != null) {
            if (adapter != null) {
                adapter.clear();
            }
            viewModel.cancelRequests();
        }
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    public String getClsName() {
        return "MvDownloadedFragment";
    }

    /**
     * positions and views are parallel lists. Header and footer views are skipped, and an item
     * counts only when its view's tag equals its mv_id, so a recycled view still showing other
     * data is ignored. Tracked items still visible get a fresh start time; those gone get an end
     * time once, because it is only set while it is 0.
     */
    private void exposeItems(List<Integer> positions, List<View> views) {
        if (adapter == null || positions == null || views == null) return;

        int size = positions.size();
        List<MvDetailInfo> result = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            View view = views.get(i);
            int pos = positions.get(i);
            if (!(view instanceof AfRefreshHeader) && !(view instanceof AfLoadingMoreFooter)) {
                MvDetailInfo dataDTO = adapter.getItem(pos);
                if (dataDTO != null) {
                    Object tag = view.getTag();
                    if (tag != null && TextUtils.equals(tag.toString(), dataDTO.getMv_id())
                            && !result.contains(dataDTO)) {
                        result.add(dataDTO);
                    }
                }
            }
        }

        //1、已经存在的赋值
        if (exposedItems == null) {
            exposedItems = new ArrayList<>();
        }

        for (MvDetailInfo data : exposedItems) {
            if (result.contains(data)) {
                data.exposureStartTime = System.currentTimeMillis();
                data.exposureEndTime = 0L;
            } else {
                if (data.exposureEndTime == 0L) {
                    data.exposureEndTime = System.currentTimeMillis();
                }
            }
        }

        // Every visible item starts a fresh exposure and joins the tracked list once.
        for (MvDetailInfo dataDTO : result) {
            dataDTO.exposureStartTime = System.currentTimeMillis();
            dataDTO.exposureEndTime = 0L;
            if (!exposedItems.contains(dataDTO)) {
                exposedItems.add(dataDTO);
            }
        }
    }

    /**
     * Prefers android_image_url, then the picture URL, and returns null when both are empty.
     */
    private String getCoverUrl(MvDetailInfo info) {
        String googleUrl = info.android_image_url;
        if (!TextUtils.isEmpty(googleUrl)) {
            return googleUrl;
        }
        if (!TextUtils.isEmpty(info.getPicture_url())) {
            return info.getPicture_url();
        }
        return null;
    }

    private void initExposureTracker() {
        // Only the batch callback is used; the per-item callback does nothing.
        exposureTracker = new ExposureScrollListener(0.6F, new ExposureCallback() {
            @Override
            public void onItemExposed(int position, View view) {
            }

            @Override
            public void onExposed(List<Integer> cells, List<View> views) {
                exposeItems(cells, views);
            }
        }, true);
        recyclerView.addOnScrollListener(exposureTracker);
    }

    private void reportItemClick(MvDetailInfo item) {

        String coverUrl = getCoverUrl(item);
        boolean isBitmap = BitmapLogHelper.INSTANCE.isLoaded(coverUrl);
        // Records whether the cover image had loaded when the item was clicked.
        String extra1 = isBitmap ? "cover.jpg" : "default.jpg";

        Event1Min event = StatisticsManager.getInstance().createEventForType(100131);
        event.item_id = item.getMv_id();
        event.extra_1 = extra1;
        event.rec_id = item.getRec_id();
        event.alg = item.getAlg();
        event.extra_2 = "1";
        StatisticsManager.getInstance().sendOrQueue(event, false);
    }

    private void handleBackPress() {
        // The cast requires the host to be MvListActivity.
        MvListActivity activity = (MvListActivity) getActivity();
        if (activity == null) return;

        // When offline and getFragments() has a size of 2 or less, back finishes the activity. Otherwise it
        // returns to the list.
        if (!AndroidUtils.isNetworkAvailable() && activity.getSupportFragmentManager().getFragments().size() <= 2) {
            activity.finish();
            return;
        }

        activity.showList();
    }

    private void openVideo(MvDetailInfo mvDetailInfo) {
        MvDetailCache.onInfoReady(mvDetailInfo);
        reportItemClick(mvDetailInfo);

        // Flags the item as id-only when it has no UI zip URL.
        mvDetailInfo.setOnlyMvId(TextUtils.isEmpty(mvDetailInfo.getUi_zip_url()));

        VideoPlayActivity.startMv(getLifecycle(), getContext(), mvDetailInfo, fromPage, "from_mv_downloaded", logComeFrom());
    }

    private void reportExposureEnd() {
        // Each tracked item is reported once, then the list is cleared.
        if (exposedItems == null || exposedItems.size() <= 0) return;

        for (MvDetailInfo dataDTO : exposedItems) {

            if (dataDTO.exposureEndTime == 0L) {
                dataDTO.exposureEndTime = System.currentTimeMillis();
            }

            long bitmapShowTime = dataDTO.bitmapShowTime;
            // A cover counts as shown when bitmapShowTime is above 1000 and the exposure started
            // or ended after it. For example, a show time of 5000, a start of 4000 and an end of
            // 6000 give "cover.jpg".
            boolean isBitmap = bitmapShowTime > 1000L && (dataDTO.exposureEndTime > bitmapShowTime || dataDTO.exposureStartTime > bitmapShowTime);

            String extra1 = isBitmap ? "cover.jpg" : "default.jpg";
            Event1Min event = StatisticsManager.getInstance().createEventForType(100160);
            event.item_id = dataDTO.getMv_id();
            event.extra_1 = extra1;
            event.rec_id = dataDTO.getRec_id();
            event.alg = dataDTO.getAlg();
            event.extra_2 = "1";
            StatisticsManager.getInstance().sendOrQueue(event, false);
        }
        exposedItems.clear();
    }

    private void bindBackKey(View view) {
        if (view == null) return;
        // The root view must take focus for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the back key-down, so the matching key-up is not handled here.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    handleBackPress();
                    return true;
                }
                return false;
            }
        });
    }

    private synchronized void showLoading() {
        if (recyclerView != null && adapter != null) {
            // Clears the list's default view and redraws before the loading animation is shown.
            recyclerView.clearDefaultView();
            adapter.notifyDataSetChanged();
        }
        if (loadingView == null) return;
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
    }

    private synchronized void hideLoading() {
        if (loadingView == null) return;
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }

    private void onDataLoaded(List<MvDetailInfo> data) {
        hideLoading();
        if (recyclerView != null && adapter != null) {
            recyclerView.completeRefresh();
            recyclerView.completeLoadMore();
            // Data is appended, not replaced, and items is re-pointed at the adapter's list so
            // onItemClick indexes the same rows.
            adapter.appendData(data);
            items = (List) adapter.getData();
        }
    }

    @Override
    protected void trackPageView() {
        super.trackPageView();

        // When the page becomes reportable, the back key is bound, tags at 0 are cleared and
        // exposure is re-checked. This starts timers for items already on screen. Otherwise, open
        // exposures are closed and reported.
        if (canReportPv()) {
            bindBackKey(rootView);
        }

        if (canReportPv()) {
            if (recyclerView == null || exposureTracker == null) return;

            if (adapter != null && viewModel != null) {
                viewModel.clearTags(0);
            }
            exposureTracker.checkExposure(recyclerView);
        } else {
            reportExposureEnd();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mv_downloaded, container, false);
        initViews(rootView);
        observeData();
        // Registered after the views and observers exist, and unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        if (clickGuard != null) {
            clickGuard.reset();
        }
    }

    protected void observeData() {
        if (viewModel == null) {
            viewModel = MvDetailViewModel.getInstance(ViewModelOwner.getInstance());
        }

        // Bound to the view lifecycle; the loading animation stays until onDataLoaded hides it.
        viewModel.getRefreshedData().observe(getViewLifecycleOwner(), data -> onDataLoaded(data));

        showLoading();
        viewModel.cancelRequests();
    }

    protected void initViews(View rootView) {
        rootView.findViewById(R.id.back_btn)
                .setOnClickListener(this::onBackClicked);

        recyclerView = rootView.findViewById(R.id.rv_list);
        // Two columns with 4dp spacing; pull-to-refresh and load-more are off, so data arrives
        // only through the view model.
        GridLayoutManager llm = new GridLayoutManager(rootView.getContext(), 2);
        recyclerView.addItemDecoration(new GridSpacingDecoration(AndroidUtils.dpToPxInt(getContext(), 4), 2));
        recyclerView.setLayoutManager(llm);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

        items = new ArrayList<>();
        adapter = new MvDetailAdapter(rootView.getContext());
        // The adapter starts with this same list object.
        adapter.setData(items);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        loadingView = rootView.findViewById(R.id.loading);

        View rootLayout = rootView.findViewById(R.id.root_layout);

        ConstraintLayout.LayoutParams topLayoutParams = (ConstraintLayout.LayoutParams) rootLayout.getLayoutParams();
        int dpto8px = AndroidUtils.dpToPxInt(rootView.getContext(), 8);
        // Pushes content below the status bar: for example, 8dp at density 3 is 24px, plus a 72px
        // status bar, gives 96px.
        topLayoutParams.topMargin = dpto8px + AndroidUtils.getStatusBarHeight(getContext());
        rootLayout.setLayoutParams(topLayoutParams);

        initExposureTracker();
    }

    /**
     * The source is passed to playback as fromPage and sets the base fragment's log origin.
     */
    public void setSource(String from, ComeFrom comeFrom) {
        this.fromPage = from;
        setLogComeFrom(comeFrom);
    }

    @Override
    public void onItemClick(View view, int pos) {
        // Rapid repeat clicks on the same view are dropped.
        if (clickGuard.isRapidClickView(view)) {
            return;
        }
        MvDetailInfo mvDetailInfo = items.get(pos);
        switch (view.getId()) {
            // Only the item and cover views open playback, after tagging the item's id with 1 in
            // the view model.
            case R.id.video_item:
            case R.id.video_cover:
                if (viewModel != null && mvDetailInfo != null) {
                    viewModel.addTag(mvDetailInfo.getMv_id(), 1);
                }
                openVideo(mvDetailInfo);
                break;
        }
    }

    private void onBackClicked(View v) {
        handleBackPress();
    }

    /**
     * Public entry point that shares the back-key behaviour.
     */
    public void navigateBack() {
        handleBackPress();
    }
}
