/*
 * Shows a user's liked videos in a three-column grid and pages through them with a cursor.
 * setUserId, onVisible, refreshList or onRefresh start a load, and requestVideos hands the cursor
 * to the presenter. Results come back through onVideosLoaded with the videos, or through
 * onVideoStatus with a status code. onVideosLoaded removes duplicates from appended pages, keeps
 * the latest like time as the next cursor and switches the empty view on or off. Both paths feed
 * reportLoadError, which sends a statistics event comparing the loaded count with bufferTime.
 * FeedRequest events on the event bus either ask for the next page or scroll to an index.
 */
package app.personlike;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.chat.R;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.recorder.common.media.WrapContentGridLayoutManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.me.person.like.protocol.impl.PersonLikePresenter;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import app.video.list.VideoListAdapter;

import app.base.page.BasePresenterFragment;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import app.data.model.FeedRequest;

import video.VideoListCallback;

import app.state2.ToggleState;

import app.dialog3.GridSpacingDecoration;

import de.greenrobot.event.EventBus;

public class PersonLikeFragment extends BasePresenterFragment<VideoListCallback, PersonLikePresenter> implements VideoListCallback, AfRecyclerView.LoadingListener {
    private AfRecyclerView recyclerView;
    private String userId;
    /**
     * Zero means the first page. After a non-empty load it holds CommonUtils.getLatestLikeTime of
     * that batch, and requestVideos passes pageCursor == 0 as the second ToggleState argument.
     */
    private long pageCursor = 0;
    private VideoListAdapter adapter;

    /**
     * Must run after bindRecyclerView, which sets recyclerView. When loaded was set by an earlier
     * -99 status, that status goes back through onVideoStatus with tag 14 so its list handling can
     * now reach the view and adapter.
     */
    private void initAdapter() {
        adapter = new VideoListAdapter(getActivity(), "PersonLike", pageLifecycle);
        adapter.setHasStableIds(true);
        recyclerView.setDeviation(2);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setNoMore(true);
        recyclerView.setLoadMoreEnabled(true);
        // post defers the call until the view is attached, so getLocationOnScreen and
        // getMeasuredHeight return laid-out values.
        recyclerView.post(this::updateEmptyView);
        recyclerView.setLoadingViewEnable(NetworkUtils2.isNetworkAvailable(getContext()));
        recyclerView.setEmptyViewEnabled(false);
        if (loaded){
            onVideoStatus(-99,"",14);
        }
    }

    private void bindRecyclerView(View contentView) {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        // The decoration's column count of 3 must match the layout manager's span count, with a 1
        // dp gap between cells.
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(), 3);
        int spacing = AndroidUtils.dpToPxInt(getContext(), 1);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, 3));

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Sizes the empty view from the list's top edge in dp: that value minus 50, and minus another
     * 100 when the measured height is below 2.5 times the result. For example, a top at 300 gives
     * 250, and a measured height under 625 drops it to 150.
     */
    private void updateEmptyView() {
        int[] location = new int[2];
        recyclerView.getLocationOnScreen(location);
        int bottomBannerHeight = CommonUtils.pxToDp(getContext(), location[1]);
        bottomBannerHeight -= 50;
        if (recyclerView.getMeasuredHeight() < bottomBannerHeight * 2.5) {
            bottomBannerHeight -= 100;
        }
        recyclerView.updateLoadingViewHeight(CommonUtils.dpToPx(getContext(), 131));
        recyclerView.setEmptyView(com.talriza.chat.R.layout.layout_like_page_view_list_empty, 524288, bottomBannerHeight);
        adapter.notifyDataSetChanged();
    }

    /**
     * -1 turns load reporting off. The value comes from setBufferTime, and resetPageState puts it
     * back to -1.
     */
    private int bufferTime = -1;
    /**
     * FLAG_MORE and FLAG_EMPTY bits make each of their events fire at most once until
     * resetPageState clears them.
     */
    private int reportedFlags = 0;
    private static final int FLAG_MORE = 0x01;
    private static final int FLAG_EMPTY = 0x10;

    /**
     * A count above bufferTime reports once, under FLAG_MORE. Otherwise code 110005 or -110005
     * reports once, under FLAG_EMPTY, and only when the count differs from bufferTime. Any other
     * nonzero code reports every time, and code 0 sends nothing. For example, with bufferTime 6,
     * nine items report once, while six items with -110005 send nothing.
     */
    private void reportLoadError(int errorType, String lastError) {
        if (bufferTime >= 0) {
            int size = getVideoCount();
            if (size > bufferTime) {
                if ((reportedFlags & FLAG_MORE) == 0) {
                    reportedFlags = reportedFlags | FLAG_MORE;
                    sendBufferEvent(errorType, lastError, size);
                }
            } else if (errorType == 110005 || errorType == -110005) {
                if (size != bufferTime && (reportedFlags & FLAG_EMPTY) == 0) {
                    reportedFlags = reportedFlags | FLAG_EMPTY;
                    sendBufferEvent(errorType, lastError, size);
                }
            } else if (errorType != 0) {
                sendBufferEvent(errorType,lastError, size);
            }
        }
    }

    /**
     * Packs bufferTime, the current count, the user id, the code as counter and the message into
     * one statistics event.
     */
    private void sendBufferEvent(long errorCode, String lastError, int size) {
        Event1Min edata = StatisticsManager.getInstance().createEventForType(200011);
        edata.buffer_time = (long) bufferTime;
        edata.buffer_count = size;
        edata.activity_id = userId;
        edata.counter = errorCode;
        edata.extra_1 = lastError;
        edata.item_type = "like";
        StatisticsManager.getInstance().sendOrQueue(edata, false);
    }

    /**
     * Each step is null-guarded, so it can run before onCreateView has built the list.
     */
    private void resetLoadingState() {
        if (recyclerView != null) {
            recyclerView.clearDefaultView();
            recyclerView.showLoadingView();
        }

        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so FeedRequest events arrive for the fragment's
        // whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onVisible() {
        if (!isAdded()) {
            return;
        }
        // Loads only when the list is empty and a user id is known. At cursor zero, load-more is
        // completed and the loading view is reset first.
        if (adapter != null && adapter.isEmpty()) {
            if (presenter != null && !TextUtils.isEmpty(userId)){
                if (pageCursor == 0) {
                    if (recyclerView != null) {
                        recyclerView.completeLoadMore();
                        resetLoadingState();
                    }
                }

                requestVideos(pageCursor, userId, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_like, container, false);
        bindRecyclerView(view);
        initAdapter();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isPvEnabled() {
        return false;
    }

    @Override
    public void onInvisible() {

    }

    @Override
    protected PersonLikePresenter createPresenter() {
        return new PersonLikePresenter(this);
    }

    @Override
    public void retryRequest(LoopRetryBean retryBean) {
        super.retryRequest(retryBean);
        // Only retries of type 14, which onVideoStatus queues, reissue the request, and they do so
        // at the current cursor.
        if (retryBean != null && retryBean.getRetry() && 14 == retryBean.getType()) {
            requestVideos(pageCursor, userId, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public String getClsName() {
        return "PersonLikeFragment";
    }

    @Override
    public void resetPageState() {
        super.resetPageState();
        bufferTime = -1;
        reportedFlags = 0;
    }

    @Override
    public void onVideoStatus(int code, String msg, int tag) {
        // An error code with tag 14 is requeued while the network is up and the tag's retry limit
        // is not reached. It then returns before any reporting. Otherwise the code is reported,
        // 110005 stops paging, and tag 14 goes on to handleLoadResult.
        dismissDialogs();
        if (tag == 14 && CommonUtils.isErrorCode(code)) {
            if (AndroidUtils.isNetworkAvailable() && !isRetryLimited(tag)) {
                enqueueRetry(new LoopRetryBean(tag));
                return;
            }
        }

        reportLoadError(code,msg);
        if (recyclerView != null && adapter != null) {
            if (code == 110005) {
                disableLoadMore(recyclerView);
                adapter.setHasMore(false);
            }

            if (tag == 14) {
                handleLoadResult(recyclerView,adapter,code,msg,0);
            }
            return;
        }

        // Views are not ready yet; initAdapter replays the -99 status later
        loaded = code == -99;
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
            recyclerView.completeLoadMore();
            pageCursor = 0;
            resetLoadingState();
            requestVideos(pageCursor, userId, false);
        } else {
            recyclerView.completeRefresh();
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    @Override
    public void onLoadMore() {
        if (adapter.isHasMore()) {
            if (pageCursor > 0) {
                pageCursor = pageCursor - 1;
            }
            requestVideos(pageCursor, userId, false);
        } else {
            recyclerView.completeLoadMore();
        }
    }

    @Override
    public void onVideosLoaded(List<AfVideoInfo> videos, ToggleState toggle) {
        if (adapter == null || recyclerView == null) {
            return;
        }
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();
        adapter.setHasMore(true);

        dismissDialogs();
        stopObservingConnectivity();

        // A selected toggle replaces the list. Other loads are appended after dropping videos
        // whose ids the adapter already holds.
        boolean isRefresh = toggle != null && toggle.selected;

        List<AfVideoInfo> filterList = videos;
        if (!isRefresh) {
            filterList = CommonUtils.filterOutVideos(adapter.getVideoIdMap(), videos);
        }
        // Only a non-empty batch moves the cursor, so an empty page leaves the next request at the
        // same position.
        if (!filterList.isEmpty()) {
            recyclerView.setEmptyViewEnabled(false);
            //记录下pageCursor
            pageCursor = CommonUtils.getLatestLikeTime(filterList);
            if (isRefresh) {
                adapter.replaceVideos(filterList);
            } else {
                adapter.appendVideos(filterList);
            }
        } else {
            if (adapter.isEmpty()) {
                recyclerView.setEmptyViewEnabled(true);
                if (isRefresh) {
                    adapter.replaceVideos(filterList);
                } else {
                    adapter.appendVideos(filterList);
                }
            } else {
                // With items already shown, an empty refresh clears them and may show the empty
                // view. An empty non-refresh page with a toggle turns load-more off instead.
                if (filterList.isEmpty() && isRefresh) {
                    adapter.replaceVideos(filterList);
                    if (adapter.isEmpty()) {
                        recyclerView.setEmptyViewEnabled(true);
                    }
                } else if (toggle != null && !toggle.selected) {
                    disableLoadMore(recyclerView);
                }
            }
        }
        // A non-empty batch whose toggle index is not 2 reports code 0. Anything else reports
        // -110005, which reportLoadError treats as the empty case.
        if (videos != null && !videos.isEmpty() && (toggle == null || toggle.index != 2)) {
            reportLoadError(0,"ok");
        } else {
            reportLoadError(-110005,"none");
        }

        // Index 2 ends paging. setNoMoreState(false) sets the view's no-more flag to true and
        // turns load-more off.
        if (toggle != null && toggle.index == 2) {
            setNoMoreState(false);
            adapter.setHasMore(false);
        }

        if (toggle != null && toggle.visible) {
            // The third argument is false when the toggle index is 2.
            FeedRequest event = new FeedRequest("PersonLike", filterList, toggle.index != 2, userId);
            EventBus.getDefault().post(event);
            new StringBuilder().append("get videos ").append(filterList.size());
        }
    }

    public void resetList() {
        if (recyclerView == null || adapter == null) {
            return;
        }
        pageCursor = 0;
        recyclerView.setEmptyViewEnabled(false);
        adapter.clear();
    }

    /**
     * Returns -1 without an adapter, and reportLoadError compares that with bufferTime like any
     * other count.
     */
    public int getVideoCount() {
        return adapter != null ? adapter.getItemCount() : -1;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("PersonLikeFragment", "setUserVisibleHint " + isVisibleToUser);
    }

    /**
     * EventBus calls this on the main thread because of its name. A request that matches this
     * source and user steps the cursor back by one and fetches with next set to true. A type-three
     * request for this source scrolls to its index, and all other events are ignored.
     */
    public void onEventMainThread(FeedRequest event) {
        if (event != null) {
            if (event.isMatchingUser("PersonLike", userId)) {
                new StringBuilder().append("handle event:").append(event);
                if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                    if (adapter.isHasMore()) {
                        pageCursor = pageCursor - 1;
                        requestVideos(pageCursor, userId, true);
                        new StringBuilder().append("get next videos page ").append(pageCursor);
                    }
                }
            } else if (event.isTypeThreeFor("PersonLike")) {
                new StringBuilder().append("UPDATE CURRENT INDEX.").append(event.getIndex());
                recyclerView.scrollToPosition(event.getIndex());
            } else {
                new StringBuilder().append("ignore event:").append(event).append(". While my userId ").append(userId).append(", source  ").append("PersonLike");
            }
        }
    }

    public void refreshList() {
        // Needs the network. It also needs a presenter and a non-null user id, and it turns
        // load-more back on before reloading from cursor zero.
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            return;
        }

        pageCursor = 0;
        if (presenter != null && userId != null) {
            recyclerView.setNoMore(true);
            recyclerView.setLoadMoreEnabled(true);
            resetLoadingState();
            requestVideos(pageCursor, userId, false);
        }
    }


    public void setNoMoreState(boolean noMore) {
        if (recyclerView != null) {
            // The view's no-more flag is false only when the adapter has items and noMore is true;
            // every other case sets it to true.
            recyclerView.setNoMore(adapter == null || (!(adapter.getItemCount() > 0 && noMore)));
            recyclerView.setLoadMoreEnabled(false);
        }
    }

    /** True until the page has handed this tab a user id (PersonFragment does so on the tab's first selection). */
    public boolean needsLoad() {
        return TextUtils.isEmpty(userId);
    }

    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }

    /**
     * Null or unchanged ids are ignored. For a new non-empty id at cursor zero, the list is
     * cleared and the first page is requested before the field is stored, so the request uses the
     * argument. An empty id resets the cursor, and also the adapter's videos when an adapter
     * exists.
     */
    public void setUserId(String userId) {
        if (userId == null || TextUtils.equals(this.userId, userId)) {
            return;
        }

        if (recyclerView != null) {
            recyclerView.setLoadMoreEnabled(true);
        }
        pageVisible = false;
        if (presenter != null && !TextUtils.isEmpty(userId)) {
            if (pageCursor == 0) {
                if (adapter == null || adapter.isHasMore() || adapter.getItemCount() == 0) {
                    if (recyclerView != null) {
                        recyclerView.setLoadingViewEnable(NetworkUtils2.isNetworkAvailable(getContext()));
                        recyclerView.showLoadingView();
                        recyclerView.setEmptyViewEnabled(false);
                    }
                    if (adapter != null) {
                        adapter.clear();
                    }
                    requestVideos(pageCursor, userId, false);
                }
            }
        }

        this.userId = userId;
        if (adapter != null) {
            adapter.setUserId(userId);
            if (TextUtils.isEmpty(userId)) {
                pageCursor = 0;
                adapter.resetVideos(new ArrayList<>());
            }
        } else {
            if (TextUtils.isEmpty(userId)) {
                pageCursor = 0;
            }
        }
    }


    private void requestVideos(long pageCursor, String userId, boolean next) {
        // The first ToggleState argument carries next, and the second is true only for cursor
        // zero.
        presenter.loadLikedVideos(pageCursor, userId, new ToggleState(next, pageCursor == 0));
    }

    public void updateFootViewHeight() {
        if (recyclerView != null) {
            recyclerView.updateFootViewHeight(CommonUtils.dpToPx(getContext(), 52));
        }
    }
}
