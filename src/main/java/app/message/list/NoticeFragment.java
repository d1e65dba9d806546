/*
 * Shows one category of notices (comments, likes, @me, followers or duets), chosen by the
 * "notice_type" argument, as a paged list with a clear button and a back button. onCreateView
 * either reuses the kept root view or builds a new one, with an adapter and touch listener set up
 * for the type, then starts a request through the NoticePresenter made in createPresenter. Results
 * are handled in onLoadSuccess and errors in onError. The requesting flag makes requestData refuse
 * a new request until one of those two runs. Successful loads and onDestroyView reset the unread
 * counters in NoticesManager and StationMessageManager, and an EventBus subscription keeps follow
 * buttons in step with MeChangeInfo events.
 */
package app.message.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.recycler.GestureItemTouchListener;
import app.ui.recycler.ItemClickListener;

import com.tn.module.push.cornerbadge.StationMessageManager;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity;
import com.talriza.chat.ui.activity.notice.impl.NoticePresenter;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.utils.AccountManager;
import com.talriza.chat.utils.ConfirmDialog;

import app.norvolin.ShareConfig;
import app.base.page.BasePresenterFragment;
import app.data.model.LoadFlag;
import login.LoginLauncher;
import app.message.callback.NoticeCallback;
import app.util2.AndroidUtils;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 消息通知列表
 */
public class NoticeFragment extends BasePresenterFragment implements View.OnClickListener, GestureItemTouchListener.OnItemChildClickListener<NoticeInfo>, NoticeCallback, AfRecyclerView.LoadingListener {
    private static final String TAG = "NoticeFragment";
    private TextView clearButton;
    private TextView hintView;
    private NoticeAdapter adapter;
    /**
     * Set in requestData and cleared in handleNoticeResult and onError; while it is true,
     * requestData returns without asking the presenter again.
     */
    private boolean requesting = false;
    private NoticePresenter noticePresenter;
    /**
     * Read from the arguments in onCreateView, falling back to LIKE; every counter reset, the
     * touch-id choice, the page id and the class name depend on it.
     */
    private NoticeInfo.NoticeType noticeType;

    //是否已加载过消息, 已加载则在销毁视图时清除未读状态
    private boolean noticesLoaded = false;
    private long lastRequestTime = 0L;

    /**
     * The enum is stored by name so onCreateView can turn it back with valueOf; the title resource
     * id is shown as the page title.
     */
    public static NoticeFragment newInstance(NoticeInfo.NoticeType type, int titleResId) {
        NoticeFragment fragment = new NoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("notice_type", type.name());
        bundle.putInt("notice_title_res_id", titleResId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Per-type ids of the child views inside a row; getTouchIds picks one array and onCreateView
     * passes it to the adapter's setColors.
     */
    private static final int[] commentTouchIds = {R.id.user_portrait, R.id.nick_name, R.id.message_group};
    private static final int[] likeTouchIds = {2131363424, 2131363427, 2131363428, 2131363425};
    private static final int[] duetTouchIds =  {2131363402, 2131363407, 2131363408, 2131363403};

    private static final int[] followerTouchIds = {R.id.follow_hint, 2131363417};
    private static final int[] atMeTouchIds = {2131363386};
    /**
     * Returned for unmatched types so callers get an empty array instead of null.
     */
    private static final int[] emptyTouchIds = new int[]{};

    /**
     * Maps each of the five notice types to its id array; any other value is logged and gets the
     * empty array.
     */
    private int[] getTouchIds(NoticeInfo.NoticeType type) {
        if (type == NoticeInfo.NoticeType.COMMENTS) {
            return commentTouchIds;
        }

        if (type == NoticeInfo.NoticeType.LIKE) {
            return likeTouchIds;
        }

        if (type == NoticeInfo.NoticeType.AT_ME) {
            return atMeTouchIds;
        }

        if (type == NoticeInfo.NoticeType.FOLLOWER) {
            return followerTouchIds;
        }

        if (type == NoticeInfo.NoticeType.DUET) {
            return duetTouchIds;
        }

        Log.e("NoticeFragment", "getTouchId unknown type.");
        return emptyTouchIds;
    }

    private View rootView;
    private AfRecyclerView recyclerView;
    /**
     * Created for each newly built view and removed and nulled in onDestroyView, so one listener
     * is attached per recycler view.
     */
    private ItemClickListener<NoticeInfo> touchListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse path: a view can have only one parent, so the kept root is detached from its old
        // container before it is returned. The data is then reloaded, and EventBus is not
        // registered again here.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            onRefreshData();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            updateEmptyView();
            return rootView;
        }

        // Registration happens only when a fresh view is built, never on the reuse path above, and
        // is paired with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.notice_list_fragment, container, false);
        Context ctx = getContext();

        ImageView backView = rootView.findViewById(R.id.back_btn);
        backView.setOnClickListener(this);
        backView.setImageResource(R.mipmap.pink_btn_back);
        // The 6dp padding is converted to pixels for the current screen density before it is
        // applied on all four sides.
        int npad = AndroidUtils.dpToPxInt(ctx, 6);
        backView.setPadding(npad,npad,npad,npad);

        TextView titleView = rootView.findViewById(R.id.title);
        titleView.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.color_333333));
        // The title's position rules relative to its siblings and its margins are dropped, so
        // CENTER_IN_PARENT centres it in the whole bar.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        lp.removeRule(RelativeLayout.START_OF);
        lp.removeRule(RelativeLayout.END_OF);
        lp.setMargins(0,0,0,0);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Arguments are null when the fragment is created without newInstance. The title then
        // stays R.string.notice and the type falls back to LIKE below.
        Bundle bundle = getArguments();
        String typeText = null;
        int titleTextId = R.string.notice;
        if (bundle != null) {
            titleTextId = bundle.getInt("notice_title_res_id", R.string.notice);
            typeText = bundle.getString("notice_type");
        }
        titleView.setText(titleTextId);

        hintView = rootView.findViewById(R.id.hint);
        clearButton = rootView.findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(this);
        clearButton.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.color_999999));
        RelativeLayout.MarginLayoutParams mlp = (RelativeLayout.MarginLayoutParams) clearButton.getLayoutParams();
        mlp.setMarginEnd(AndroidUtils.dpToPxInt(ctx, 16));

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setEmptyView(R.layout.empty_notices, 1024,0);

        if (typeText != null) {
            // valueOf throws IllegalArgumentException if the stored name matches no constant;
            // newInstance always stores a valid name.
            noticeType = NoticeInfo.NoticeType.valueOf(typeText);
        } else {
            noticeType = NoticeInfo.NoticeType.LIKE;
        }
        adapter = new NoticeAdapter(noticeType);
        int[] ids = getTouchIds(noticeType);
        adapter.setColors(ids);
        recyclerView.setAdapter(adapter);
        // Routes taps on row child views to onItemChildClick, with the adapter supplying the item
        // for each position.
        touchListener = new ItemClickListener<>(getActivity(), adapter, this);
        recyclerView.addOnItemTouchListener(touchListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setLoadingListener(this);
        // Pull-to-refresh is off and load-more is on, so further pages come only through
        // onLoadMore.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        // 设置底部加载显示
        recyclerView.setLoadingViewEnable(true);


        // A freshly built adapter has no rows, so the clear button starts hidden until
        // handleNoticeResult shows it.
        clearButton.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        onRefreshData();

        // The empty layout stays disabled while the first request runs, so it does not show before
        // data arrives; an empty result, an explicit clear or the error handling turns it on.
        if (adapter.isEmpty()) {
            recyclerView.setEmptyViewEnabled(false);
        } else {
            updateEmptyView();
        }

        return attachToSwipeBack(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView; the subscription outlives destroyed views and
        // ends only with the fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing if the view was never built. Otherwise it drops the stored notices of this
     * type, empties the list, hides the clear button and cancels the system notification for the
     * type.
     */
    private void clearNotices() {
        if (recyclerView == null || adapter == null) {
            return;
        }
        NoticesManager.getInstance().clearType(noticeType);
        recyclerView.setEmptyViewEnabled(true);
        adapter.clearNotices();
        clearButton.setVisibility(View.GONE);
        NotificationUtil.cancelNoticeNotification(VshowApplication.getInstance(), noticeType);
        updateEmptyView();
    }

    @Override
    public void retryRequest(LoopRetryBean bean) {
        // Only a retry bean of type 10 with its retry flag set triggers a reload. requestNotices
        // is called directly, so the requesting guard and the loading view are skipped.
        if (bean != null) {
            if (bean.getRetry() && 10 == bean.getType()) {
                requestNotices();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateEmptyView() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Rows are marked read before the view goes away, whether or not anything was loaded.
        if (adapter != null) {
            adapter.markAllRead();
        }

        LogUtils.errorWithTag(TAG, "destroy view");
        if (recyclerView != null && touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
            touchListener = null;
        }
        // Counters are reset only when a result was shown, but station messages are cleared on
        // every view destruction.
        if (noticesLoaded) {
            //已清了新消息
            NoticesManager.getInstance().resetUnreadCount(noticeType);
            NoticesManager.getInstance().onDataChanged();
        }
        clearStationMessages();
        // Posts a LoadFlag event to any subscribers as the view is torn down.
        EventBus.getDefault().post(new LoadFlag());

        // Setting rootView to null forces the next view creation to rebuild instead of reusing
        // this view; the subscriber stays registered until onDestroy.
        GlideUtil.clear(rootView);
        rootView = null;
    }

    private void clearStationMessages() {
        StationMessageManager.INSTANCE.clearUnreadCount(noticeType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks for a page of 50 after the adapter's last message id. An empty list returns the default
     * 0, so the first request is made with 0.
     */
    private void requestNotices() {
        if (null != noticePresenter) {
            long lastID = 0L;
            if (adapter != null) lastID = adapter.getLastMessageId(0L);
            noticePresenter.loadNotices(noticeType, 50, lastID);
        }
    }

    /**
     * Single gate for loading: it needs a presenter and no request in flight, and it shows the
     * loading view only when withLoading is true.
     */
    private void requestData(boolean withLoading, boolean onlyUnread) {
        if (null == noticePresenter) {
            return;
        }
        if (requesting) {
            LogUtils.infoWithTag(TAG, "request notice is going ...");
            return;
        }
        requesting = true;

        if (withLoading) {
            showLoading();
        }

        requestNotices();
    }

    private void loadMore() {
        // Uses the first message id in the list; with an empty list this is 0 and no detail
        // request is sent.
        long firstId = adapter.getFirstMessageId(0L);
        if (firstId > 0L) {
            noticePresenter.loadNoticeDetail(noticeType,firstId);
        }
    }

    private void handleNoticeResult(long lastId, List<NoticeInfo> result) {
        // The flag is cleared before the destroyed-view check, so a result that arrives after
        // onDestroyView still lets the next request start.
        requesting = false;
        if (null == rootView || null == adapter || null == recyclerView) {
            LogUtils.debugWithTag(TAG, "NoticeFragment is already destroyed.");
            return;
        }
        noticesLoaded = true;
        //清除消息状态
        NoticesManager.getInstance().resetUnreadCount(noticeType);
        NoticesManager.getInstance().onDataChanged();
        StationMessageManager.INSTANCE.clearUnreadCount(noticeType);

        //刷新界面状态
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();

        dismissDialogs();
        // 显示加载成功
        boolean hasMore = false;
        if (result != null && result.size() != 0) {
            // A full page means another may exist: 50 results give hasMore true, 37 give false.
            // adapter.setEnabled(hasMore) is what onLoadMore checks before it asks again.
            hasMore = result.size() == 50;
            clearButton.setVisibility(View.VISIBLE);
            adapter.addNotices(result);
            recyclerView.setDeviation(3);
            recyclerView.setSegmentLoad(hasMore);
        } else {
            // An empty or null result hides the clear button, shows the empty layout and turns
            // paging off through setEnabled(false).
            clearButton.setVisibility(View.GONE);
            recyclerView.setEmptyViewEnabled(true);
        }
        adapter.setEnabled(hasMore);
    }

    private void showLoading() {
        if (recyclerView != null) {
            // Default views are cleared before the loading view is shown, and the adapter is
            // redrawn so the loading state is visible.
            recyclerView.clearDefaultView();
            recyclerView.showLoadingView();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFollowClick(NoticeInfo info, int position) {
        // Follow state changes only while the page is resumed, so a callback that comes in the
        // background leaves the list as it is.
        if (adapter != null && AndroidUtils.isLifecycleResumed(getLifecycle())) {
            if (null != info) {
                adapter.updateFollowState(info.getUserId(), true);
            }
        }
    }

    @Override
    public void onRefresh() {
        requestData(true, true);
    }

    @Override
    public void onLoadMore() {
        // When paging is off, the load-more indicator is closed right away instead of waiting for
        // a request that is never sent.
        if (adapter.isEnabled()) {
            requestData(false, true);
        } else {
            recyclerView.completeLoadMore();
        }
    }

    @Override
    public boolean onItemChildClick(View view, int viewType, NoticeInfo item, int position) {
        // While the presenter reports more notices, the tap is left unhandled and false is
        // returned. A fast repeat click is swallowed and true is returned.
        if (noticePresenter.hasMoreNotices()) {
            return false;
        }
        if (pageLifecycle.isFastClick(view)) {
            return true;
        }
        // 标记已读
        adapter.markRead(item);
        adapter.notifyItemChanged(position);
        switch (noticeType) {
            case COMMENTS:
                if (viewType == R.id.user_portrait ||
                        viewType == R.id.nick_name) {

                    // The avatar and nickname open the sender's profile, and any other tracked
                    // view opens the video with the comment pinned and the comment panel shown.
                    PersonActivity.startPersonPageDefault(getActivity(), item.getUserInfo());
                } else {
                    // 进入详情页
                    Intent intent = new Intent(getActivity(), NewPlayVideoListActivity.class);
                    intent.putExtra("resourecebvideoid", item.getVideoId());
                    intent.putExtra("sticky_comment_id", item.getCommentId());
                    intent.putExtra("show_comment", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case FOLLOWER:
                if (viewType == R.id.follow_hint) {
                    // Logged-in users let the presenter handle the follow tap, and others are sent
                    // to login first. The statistics report is sent either way.
                    if (AccountManager.getInstance().isLoggedIn())
                        noticePresenter.onNoticeClicked(item,position);
                    else
                        LoginLauncher.startLikeLogin(getContext(), "notice_follow_back");

                    StatisticsManager.reportItemType(100068, "14");
                } else {
                    PersonActivity.startPersonPageDefault(getActivity(), item.getUserInfo());
                }
                break;
            case LIKE:
                // The first two LIKE ids open the profile, and the remaining tracked views open
                // the video with "PersonLike" as its source.
                if (viewType == 2131363424 ||
                        viewType == 2131363427) {
                    PersonActivity.startPersonPageDefault(getActivity(), item.getUserInfo());
                } else {
                    Intent intent = new Intent(getActivity(), NewPlayVideoListActivity.class);
                    intent.putExtra("resourecebvideoid", item.getVideoId());
                    intent.putExtra("source_for_videos", "PersonLike");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case DUET:
                // The first two DUET ids open the profile, and the other tracked views open the
                // video without a source extra.
                if (viewType == 2131363402 ||
                        viewType == 2131363407) {
                    PersonActivity.startPersonPageDefault(getActivity(), item.getUserInfo());
                } else {
                    Intent intent = new Intent(getActivity(), NewPlayVideoListActivity.class);
                    intent.putExtra("resourecebvideoid", item.getVideoId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                if (null != getActivity()) {
                    getActivity().onBackPressed();
                }
                break;
            // The dialog is shown only when both the activity and the fragment manager are
            // present.
            case R.id.clear_btn:
                if (null == getActivity()) {
                    return;
                }
                if (null == getFragmentManager()) {
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.showWithResId(getActivity(), 0, R.string.clear_notice_confirm, com.talriza.chat.net.R.string.no, R.string.yes, ShareConfig.confirmStyle,
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onRight() {
                                // Confirming calls loadMore and closes the dialog, while the left
                                // button only closes it.
                                loadMore();
                                dialog.dismiss();
                            }

                            @Override
                            public void onLeft() {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public void onVisible() {
        // Reloads only when the list is empty, so coming back to a filled list does not fetch it
        // again.
        if (null != adapter && adapter.isEmpty()) {
            onRefreshData();
        }
    }

    private void onRefreshData() {
        requestData(true, false);
    }

    @Override
    public void onError(int code, String err) {
        // The flag is cleared first so a later refresh is not blocked by the failed request.
        requesting = false;
        if (code == 110005 || code == 110006) {// 后台返回列表为空，再次请求时【比如下拉刷新】，不让加载更多
            if (adapter != null) {
                adapter.setEnabled(false);
                // Paging is switched off in both the adapter and the recycler view, and the unread
                // counters are reset as if an empty list had loaded.
                recyclerView.setSegmentLoad(false);
                NoticesManager.getInstance().resetUnreadCount(noticeType);
                StationMessageManager.INSTANCE.clearUnreadCount(noticeType);
            }
        }
        if (null != adapter && adapter.isEmpty()) {
            clearButton.setVisibility(View.GONE);
        }
        // The shared base-class handling is passed the recycler view, the adapter and the error
        // details.
        handleLoadResult(recyclerView, adapter, code, err, 64);
    }

    @Override
    protected BasePresenter createPresenter() {
        // The reference is kept because requestData and requestNotices do nothing while it is
        // null.
        noticePresenter = new NoticePresenter();
        return noticePresenter;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public String getClsName() {
        // Gives each notice type its own class name; the return after the switch covers values
        // outside the five cases, which Java requires.
        switch (noticeType) {
            case AT_ME:
                return "NoticeFragment_AT_ME";
            case COMMENTS:
                return "NoticeFragment_COMMENTS";
            case FOLLOWER:
                return "NoticeFragment_FOLLOWER";
            case LIKE:
                return "NoticeFragment_LIKE";
            case DUET:
                return "NoticeFragment_DUET";
        }
        return "NoticeFragment_AT_ME";
    }

    @Override
    public int getPageId() {
        // Same mapping as getClsName but to numeric page ids, with 1000 for AT_ME and as the
        // fallback.
        switch (noticeType) {
            case AT_ME:
                return 1000;
            case COMMENTS:
                return 23;
            case FOLLOWER:
                return 24;
            case LIKE:
                return 22;
            case DUET:
                return 50;
        }
        return 1000;
    }

    /**
     * The greenrobot EventBus convention delivers this handler on the main thread; events without
     * a request type are ignored.
     */
    public void onEventMainThread(MeChangeInfo changeInfo) {
        if (null == changeInfo) {
            return;
        }
        if (changeInfo.hasReqType()) {
            if (null != adapter) {
                // An unfollow request sets the user's follow state to false, and any other request
                // sets it to true.
                adapter.updateFollowState(changeInfo.getUserId(), !changeInfo.isUnfollowRequest());
            }
        }
    }

    @Override
    public void onLoadSuccess(long lastId, List<NoticeInfo> result) {
        // All successful loads, including the first page and later pages, go through
        // handleNoticeResult.
        handleNoticeResult(lastId, result);
    }

    @Override
    public void onClearAction(String str) {
        // Runs when the presenter reports a clear action; the string argument is not used.
        clearNotices();
    }
}
