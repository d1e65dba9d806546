/*
 * Shows the user's own videos in a three-column grid and loads them page by page through
 * MyVideoPresenter, which answers through the MyVideoView callbacks showVideos and showError.
 * pageCursor is the shared paging position. It is reset to 0 on refresh or user change, set from
 * CommonUtils.sortDraftsFirst after each page that has videos, and stepped down by one before
 * load-more requests. Long-pressing a video opens pin and delete options that call the server
 * through UseOkHttp and then change the adapter. The fragment registers on EventBus in onCreate,
 * posts FeedRequest and MeChangeInfo events, and receives FeedRequest itself. Load outcomes are
 * reported to StatisticsManager against a starting count given through setStartCount.
 */
package app.person.myvideo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.talriza.chat.R;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.recorder.common.media.WrapContentGridLayoutManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.me.person.video.protocol.impl.MyVideoPresenter;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.ConfirmDialog;

import app.dialog2.OptionsDialog;
import app.dialog3.GridSpacingDecoration;
import app.state2.ToggleState;
import app.video.list.VideoListAdapter;
import app.norvolin.ShareConfig;
import app.base.page.BasePresenterFragment;
import app.data.model.FeedRequest;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import app.video4.MyVideoView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the presenter's view, the list's load-more listener and the adapter's long-click
 * listener, so all three sets of callbacks run on this one instance and share its fields.
 */
public class PersonMyVideoFragment extends BasePresenterFragment<MyVideoView, MyVideoPresenter> implements MyVideoView, AfRecyclerView.LoadingListener, VideoListAdapter.OnItemLongClickListener {
    private AfRecyclerView recyclerView;
    private VideoListAdapter videoAdapter;
    /**
     * Paging position sent to the presenter; requestVideos passes pageCursor == 0 into the
     * ToggleState it builds.
     */
    private long pageCursor = 0;
    private UseOkHttp okHttp;
    private String sourceFrom = "PersonVideo";
    private String userId;
    /**
     * Set to the item count after each shown page and each successful delete; -1 until then.
     */
    public int currentIndex = -1;

    /**
     * Does nothing until both the list view and the adapter exist.
     */
    private void showNoMore() {
        if (recyclerView != null && videoAdapter != null) {
            recyclerView.setNoMore(true);
            recyclerView.setLoadMoreEnabled(false);
            videoAdapter.notifyDataSetChanged();
        }
    }

    private void deleteLocalVideo(String videoId) {
        videoAdapter.removeVideoById(videoId);
    }

    /**
     * Only the right button deletes, and the server call runs only for a non-empty id; the dialog
     * is dismissed in both callbacks.
     */
    private void showDeleteDialog(final String videoId) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.showWithResId(getContext(),
                0,
                R.string.activity_center_delete_video_dialog_title,
                com.talriza.chat.net.R.string.cancel,
                com.talriza.chat.net.R.string.ok,
                ShareConfig.deleteIcon,
                new ConfirmDialog.ConfirmCallback() {

                    @Override
                    public void onLeft() {
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                    }

                    @Override
                    public void onRight() {
                        if (!TextUtils.isEmpty(videoId)) {
                            JSONObject json = new JSONObject();
                            json.put("videoId", videoId);
                            // The local copy is removed only when the server answers with code 0,
                            // so a failed delete leaves the grid as it was.
                            okHttp.DeleteVideo(json.toJSONString(), 20, videoId, (requestId, code, message, data, extra) -> {
                                if (code == 0) {
                                    deleteLocalVideo(videoId);
                                    currentIndex = getVideoCount();
                                    MeChangeInfo silentUpload = MeChangeInfo.createSilentUpload();
                                    // Deleting one of seven videos leaves six; if the adapter
                                    // still reports more on the server, the posted event carries
                                    // notify = true.
                                    if (videoAdapter.getItemCount() <= 6 && videoAdapter.isHasMore()) {
                                        silentUpload.notify = true;
                                    }
                                    EventBus.getDefault().post(silentUpload);
                                }
                            });
                        }
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                    }
                });

        confirmDialog.show();
    }

    /**
     * Also calls clearKeepPinned on the adapter, as setUserId does before its own first-page
     * request.
     */
    private void showLoading() {
        if (recyclerView != null) {
            recyclerView.clearDefaultView();
            recyclerView.showLoadingView();
        }
        if (videoAdapter != null) {
            videoAdapter.clearKeepPinned();
        }
    }

    /**
     * Uses recyclerView, so onCreateView must call initRecyclerView first.
     */
    private void initAdapter() {
        okHttp = new UseOkHttp();
        videoAdapter = new VideoListAdapter(getActivity(), sourceFrom, pageLifecycle);
        videoAdapter.setHasStableIds(true);
        videoAdapter.setFromMe(true);
        videoAdapter.setLongClickListener(this);
        recyclerView.setDeviation(6);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        // No-more starts set while load-more stays enabled; setNoMoreVisible, showNoMore and
        // refreshVideos change these later.
        recyclerView.setNoMore(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setEmptyViewEnabled(false);
        recyclerView.setLoadingViewEnable(NetworkUtils2.isNetworkAvailable(getContext()));
        // Posted so the list's window position and measured height are known when the empty view
        // is sized.
        recyclerView.post(this::updateEmptyView);
        Bundle args = getArguments();
        if (args != null && args.getBoolean("show_draft_box", false)) {
            loadDraftVideos();
        }
        // showError sets loaded when an error with code -99 arrives before the views exist; that
        // error is replayed here now that the list can show it.
        if (loaded) {
            showError(-99, "", 13);
        }
    }


    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // Three columns with 1 dp spacing between cells.
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(AndroidUtils.dpToPxInt(getContext(), 1), 3));
    }

    /**
     * The list's top y is converted from px to dp, and 50 is subtracted; for a top at 300 dp the
     * height is 250, and if the measured height is under 625 (250 × 2.5) it drops to 150.
     */
    private void updateEmptyView() {
        int[] loc = new int[2];
        recyclerView.getLocationInWindow(loc);
        int emptyHeight = CommonUtils.pxToDp(getContext(), loc[1]) - 50;
        if (recyclerView.getMeasuredHeight() < emptyHeight * 2.5) {
            emptyHeight = emptyHeight - 100;
        }
        recyclerView.updateLoadingViewHeight(CommonUtils.dpToPx(getContext(), 131.0F));
        recyclerView.setEmptyView(
                R.layout.activity_center_empty_view_newapi,
                524288,
                emptyHeight);
        videoAdapter.notifyDataSetChanged();
    }

    //region load statistics
    private int loadStartCount = -1;
    /**
     * Bit 0x1 marks that a load which grew the list was reported, bit 0x10 that a code ±110005
     * report was sent; resetPageState clears both.
     */
    private int statisticsFlags = 0;

    /**
     * Skipped while loadStartCount is negative. With a start count of 12 and 18 items now, the
     * first call sends an event and later growth reports are dropped until resetPageState.
     */
    private void reportLoadResult(int counter, String extra) {

        if (loadStartCount < 0) {
            return;
        }
        int count = getVideoCount();
        if (count > loadStartCount) {
            if ((statisticsFlags & 1) == 0) {
                statisticsFlags |= 1;
                sendLoadStatistics(counter, extra, count);
            }
        } else {
            // Reached only when the count did not grow. Code ±110005 is sent at most once and only
            // if the count differs from the start; any other non-zero code is sent every time, and
            // 0 is not sent.
            if (counter == 110005 || counter == -110005) {
                if (count != loadStartCount && (statisticsFlags & 0x10) == 0) {
                    statisticsFlags |= 0x10;
                    sendLoadStatistics(counter, extra, count);
                }
            } else if (counter != 0) {
                sendLoadStatistics(counter, extra, count);
            }
        }
    }

    @Override
    protected boolean isPvEnabled() {
        return false;
    }

    /**
     * The start count goes in buffer_time and the current count in buffer_count.
     */
    private void sendLoadStatistics(long counter, String extra, int count) {
        Event1Min event = StatisticsManager.getInstance().obtainEvent(200011);
        event.buffer_time = (long) loadStartCount;
        event.buffer_count = count;
        event.activity_id = userId;
        event.counter = counter;
        event.extra_1 = extra;
        event.item_type = "mine";
        StatisticsManager.getInstance().submitEvent(event, false);
    }

    /**
     * A negative value turns reporting off, the same as the -1 that resetPageState restores.
     */
    public void setStartCount(int startCount) {
        loadStartCount = startCount;
    }
    //endregion

    /* ===========================public methods===========================*/

    public void refreshVideos() {
        // Without a network the cursor and list are left as they are.
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            return;
        }

        pageCursor = 0;
        // The cursor is reset even when no request can be made for lack of a presenter or user id.
        if (presenter != null && userId != null) {//RecyclerView will show the loading view
            if (recyclerView != null) {
                recyclerView.setNoMore(true);
                recyclerView.setLoadMoreEnabled(true);
                showLoading();
                requestVideos(pageCursor, userId, false);
            }
        }
    }

    /**
     * Shows or hides the adapter's placeholder according to whether UploadDraftManager has pending
     * uploads.
     */
    public void loadDraftVideos() {
        if (videoAdapter != null) {
            videoAdapter.togglePinPlaceholder(UploadDraftManager.INSTANCE.hasPending());
        }
    }

    public void setNoMoreVisible(boolean visible) {
        if (recyclerView != null) {
            // No-more shows only if visible is true and the adapter has at least one item;
            // load-more is turned off either way.
            recyclerView.setNoMore(videoAdapter == null || videoAdapter.getItemCount() <= 0 || !visible);
            recyclerView.setLoadMoreEnabled(false);
        }
    }

    //region fragment lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onEventMainThread only receives while registered.
        EventBus.getDefault().register(this);
        if (getArguments() != null && getArguments().getString("source_from") != null) {
            sourceFrom = getArguments().getString("source_from");
        }
    }

    @Override
    public void setUserId(String userId) {
        // A null id is ignored, and so is the id already held, so repeated calls do not reload.
        if (userId == null)
            return;

        if (TextUtils.equals(this.userId, userId)) {
            return;
        }

        if (recyclerView != null) {
            recyclerView.setLoadMoreEnabled(true);
        }

        this.userId = userId;

        if (videoAdapter != null) {
            videoAdapter.setUserId(userId);
            // An empty id clears the list and the cursor.
            if (TextUtils.isEmpty(userId)) {
                pageCursor = 0;
                videoAdapter.resetVideos(new ArrayList<>());
            }
        } else if (TextUtils.isEmpty(userId)) {
            pageCursor = 0;
        }

        if (presenter != null && !TextUtils.isEmpty(userId)) {
            // A first-page request is made only at cursor 0, and only if there is no adapter yet,
            // the adapter expects more, or it is empty.
            if (pageCursor == 0 && (videoAdapter == null || videoAdapter.isHasMore() || videoAdapter.getItemCount() == 0)) {
                if (recyclerView != null) {
                    recyclerView.setLoadingViewEnable(NetworkUtils2.isNetworkAvailable(getContext()));
                    recyclerView.showLoadingView();
                    recyclerView.setEmptyViewEnabled(false);
                }
                if (videoAdapter != null) {
                    videoAdapter.clearKeepPinned();
                }
                requestVideos(pageCursor, userId, false);
            }
        } else if (presenter == null) {
            // Without a presenter the id is blanked, so a later call with the same id passes the
            // equality check above and can start the load.
            this.userId = "";
        }
    }

    @Override
    public void onVisible() {
        // Reloads when the grid holds at most one item; getVideoCount gives -1 before the adapter
        // exists, which also counts.
        if (isAdded() && getVideoCount() <= 1) {
            if (presenter != null && !TextUtils.isEmpty(userId)) {
                requestVideos(pageCursor, userId, false);
            }
        }
    }

    @Override
    public void onInvisible() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.person_my_video_fragment, container, false);
        initRecyclerView(contentView);
        initAdapter();
        return contentView;
    }

    /**
     * Sets the footer height to 52 dp.
     */
    public void updateFootViewHeight2() {
        if (recyclerView != null) {
            recyclerView.updateFootViewHeight(CommonUtils.dpToPx(getContext(), 52));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    //endregion

    //region view interface
    @Override
    public void retryRequest(LoopRetryBean bean) {
        // Only retries queued for type 13, the list load, request the current page again.
        if (bean != null && bean.getRetry() && 13 == bean.getType()) {
            requestVideos(pageCursor, userId, false);
        }
    }

    @Override
    public void resetPageState() {
        // Re-arms the statistics so the next load is judged from a fresh start count.
        super.resetPageState();
        loadStartCount = -1;
        statisticsFlags = 0;
    }

    @Override
    public void onItemLongClick(AfVideoInfo videoInfo, int position) {
        // The dialog's cancel callback leads to the delete confirmation, and its confirm callback
        // pins or unpins depending on toTop.
        OptionsDialog dialog = new OptionsDialog(getContext());
        dialog.setListener(new OptionsDialog.OptionsListener() {
            @Override
            public void onCancel() {
                if (NetworkUtils2.isNetworkAvailable(getContext())) {
                    showDeleteDialog(videoInfo.vid);
                } else {
                    showToast(getString(com.talriza.chat.net.R.string.base_network_unavailable));
                }
            }

            @Override
            public void onConfirm(boolean toTop) {
                if (toTop) {
                    // The pin statistic is sent before the network check, so it is recorded even
                    // when no request follows.
                    StatisticsManager.reportVideoEvent(100170, "0", null, null, false, videoInfo.vid);
                }
                if (NetworkUtils2.isNetworkAvailable(getContext())) {
                    okHttp.videoSwitchPin(videoInfo.vid, toTop ? 1 : 0, (requestId, code, message, data, extra) -> {
                        if (code == 0) {
                            updatePinnedVideo(videoInfo, toTop);
                            showToastRes(toTop ? R.string.video_pin_to_top : R.string.cancel_video_pin_to_top);
                        } else if (code == 210210) {
                            showToastRes(R.string.cancel_video_pin_limit);
                        }
                    });
                } else {
                    showToast(getString(com.talriza.chat.net.R.string.base_network_unavailable));
                }
            }
        });
        // Passes !videoInfo.isPined() to setDontShowAgain.
        dialog.setDontShowAgain(!videoInfo.isPined());
        dialog.show();
        StatisticsManager.reportEvent(100168);
        // Marks the pin-to-top guide in preferences as seen.
        AppPreferences.getInstance().setPinToTopGuide(true);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new ordering from a copy of the adapter's videos and does not change the adapter's
     * list while iterating.
     */
    private void updatePinnedVideo(AfVideoInfo videoInfo, boolean pinTop) {
        List<AfVideoInfo> updatedVideos = new ArrayList<>(videoAdapter.getVideos());
        Iterator<AfVideoInfo> iterator = updatedVideos.iterator();
        while (iterator.hasNext()) {
            AfVideoInfo oldInfo = iterator.next();
            // Entries with an empty vid are dropped along with the old copy of the changed video.
            if (TextUtils.isEmpty(oldInfo.vid)) {
                iterator.remove();
            } else if (oldInfo.vid.equals(videoInfo.vid)) {
                iterator.remove();
            }
        }
        videoInfo.pinned = pinTop ? 1 : 0;
        if (pinTop) {
            // A pinned video goes to the front and an unpinned one to the end, before
            // sortDraftsFirst reorders the list.
            updatedVideos.add(0, videoInfo);
        } else {
            updatedVideos.add(videoInfo);
        }
        videoAdapter.clearKeepPinned();
        CommonUtils.sortDraftsFirst(updatedVideos);
        videoAdapter.appendVideos(updatedVideos);
    }

    @Override
    public void showError(int code, String msg, int type) {
        dismissDialogs();
        // A network-type error on the list load, with a network present and retries left, is
        // queued for retryRequest and not reported or shown.
        if (13 == type && CommonUtils.isErrorCode(code) && AndroidUtils.isNetworkAvailable()
                && !isRetryLimited(type)) {
            enqueueRetry(new LoopRetryBean(type));
            return;
        }
        reportLoadResult(code, msg);

        // Before the views exist only the -99 case is remembered, for initAdapter to replay.
        if (recyclerView == null || videoAdapter == null) {
            loaded = code == -99;
            return;
        }
        // Codes 110005 and 110006 end paging.
        if (code == 110005 || code == 110006) {

            showNoMore();
            videoAdapter.setHasMore(false);
        }

        if (13 == type) {
            handleLoadResult(recyclerView, videoAdapter, code, msg, 0);
        }
    }

    @Override
    public void onLoadMore() {
        // Steps back one from the cursor set by the last page; at 0 it stays 0 and the first page
        // is requested again.
        if (pageCursor > 0) {
            pageCursor--;
        }
        requestVideos(pageCursor, userId, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("PersonMyVideoFragment", "setUserVisibleHint " + isVisibleToUser);
    }

    @Override
    public void showVideos(List<AfVideoInfo> videos, final ToggleState toggleState) {
        // Results that arrive before the views exist are dropped.
        if (videoAdapter == null || recyclerView == null) {
            return;
        }
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();
        videoAdapter.setHasMore(true);
        // A non-refresh result arriving while the grid is empty is ignored.
        if (toggleState != null && !toggleState.selected && videoAdapter.getItemCount() == 0) {
            return;
        }

        dismissDialogs();

        // the unfiltered page decides the statistics result below
        List<AfVideoInfo> loadedVideos = videos;
        boolean refresh = toggleState != null && toggleState.selected;
        if (!refresh) {
            // Appended pages drop videos whose ids the adapter already holds.
            videos = CommonUtils.filterOutVideos(videoAdapter.getVideoIdMap(), videos);
        }
        stopObservingConnectivity();

        if (videos.size() > 0) {
            recyclerView.setEmptyViewEnabled(false);
            // The next cursor comes from sortDraftsFirst, which also puts drafts first in the
            // page.
            pageCursor = CommonUtils.sortDraftsFirst(videos);

            if (refresh) {
                videoAdapter.replaceVideos(videos);
            } else {
                videoAdapter.appendVideos(videos);
            }
        } else {
            // An empty result on an empty grid shows the empty view.
            if (videoAdapter.isEmpty()) {
                recyclerView.setEmptyViewEnabled(true);
                if (refresh) {
                    videoAdapter.replaceVideos(videos);
                } else {
                    videoAdapter.appendVideos(videos);
                }
            } else if (videos.isEmpty() && refresh) {
                videoAdapter.replaceVideos(videos);
                if (videoAdapter.isEmpty()) {
                    recyclerView.setEmptyViewEnabled(true);
                }
            } else {
                // An empty non-refresh page with items already shown ends load-more.
                if (toggleState != null && !toggleState.selected) {
                    disableLoadMore(recyclerView);
                }
            }
        }
        if (loadedVideos == null || loadedVideos.isEmpty() || (toggleState != null && toggleState.index == 2)) {
            reportLoadResult(-110005, "none");
        } else {
            reportLoadResult(0, "ok");
        }

        // A state with index 2 marks the last page: no more loading and no no-more footer.
        if (toggleState != null && toggleState.index == 2) {
            setNoMoreVisible(false);
            videoAdapter.setHasMore(false);
        }

        // The FeedRequest is also delivered to this fragment's own onEventMainThread, which
        // subscribed in onCreate.
        if (toggleState != null && toggleState.visible) {
            // Posts the filtered page; the third argument is false when index is 2.
            FeedRequest request = new FeedRequest(sourceFrom, videos, toggleState.index != 2, userId);
            EventBus.getDefault().post(request);
        }
        currentIndex = getVideoCount();

    }

    /**
     * A matching request pulls the next page with clear set to true, type-three requests scroll
     * the grid, and type-five requests remove one video.
     */
    public void onEventMainThread(FeedRequest request) {
        if (request == null) {
            return;
        }
        if (request.isMatchingUser(sourceFrom, userId)) {
            if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                if (videoAdapter.isHasMore()) {
                    // The cursor is decremented even at 0, so it can go negative here.
                    pageCursor--;
                    requestVideos(pageCursor, userId, true);
                }
            }
        } else {
            if (request.isTypeThreeFor(sourceFrom)) {
                recyclerView.scrollToPosition(request.getIndex());

            } else if (request.isTypeFive(sourceFrom, userId)) {
                videoAdapter.removeVideo(request.getInfo());
            }
        }
    }
    //endregion

    @Override
    protected MyVideoPresenter createPresenter() {
        return new MyVideoPresenter();
    }

    /**
     * Resets the cursor and clears the adapter without requesting anything.
     */
    public void resetPage() {
        pageCursor = 0;
        if (videoAdapter != null) {
            videoAdapter.clear();
        }
    }


    /**
     * Returns -1 before the adapter exists, so callers comparing against 1 or 6 treat that as few
     * items.
     */
    public int getVideoCount() {
        if (videoAdapter != null) {
            return videoAdapter.getItemCount();
        }

        return -1;
    }

    @Override
    public void onRefresh() {
        refreshVideos();
    }

    @Override
    public String getClsName() {
        return "PersonMyVideoFragment";
    }

    /**
     * presenter must be set by then; the ToggleState receives clear and whether this is the first
     * page.
     */
    private void requestVideos(long pageCursor, String userId, boolean clear) {
        presenter.loadVideos(pageCursor, userId, new ToggleState(clear, pageCursor == 0));
    }
}
