/*
 * Shows the accounts a given user follows, one cursor-paged list at a time, and keeps each row's
 * follow flag current. Loads start from initUser, refresh, onLoadMore or a type-10 retry and go to
 * presenter.loadFollowings. onUsersLoaded merges each page into the adapter's rows and, when
 * logged in, asks presenter.followUsers for their follow state; onListsLoaded writes that state
 * back and shows the rows again. Errors end paging, show the activity's empty state or queue a
 * retry. Follow changes travel as MeChangeInfo over EventBus, and onEventMainThread edits rows in
 * place or adds and removes them on the viewer's own list.
 */
package app.following;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tn.lib.view.DefaultView;
import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.association.relation.UserRelationActivity;
import com.talriza.chat.me.association.relation.following.protocol.impl.PersonFollowingPresenter;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;

import app.callback.SelectionListener;
import app.callback2.UserListCallback;
import app.base.page.BasePresenterFragment;
import app.follow.ui.PersonFollowAdapter;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import navigation.PageRouter;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PersonFollowingFragment extends BasePresenterFragment<UserListCallback, PersonFollowingPresenter>
        implements AfRecyclerView.LoadingListener, UserListCallback, SelectionListener {

    /**
     * 用户关注列表
     */
    private AfRecyclerView recyclerView;
    /**
     * Built in initAdapter, so it is null until the view exists; onError, onEventMainThread,
     * updateFollowState and onVisible check for that.
     */
    private PersonFollowAdapter adapter;
    /**
     * Rows of the last logged-in page waiting for their follow state: onUsersLoaded refills it and
     * onListsLoaded marks and displays it. Created lazily.
     */
    private ArrayList<AfUserInfo> followUsers;
    /**
     * False until the first page arrives. Every successful answer sets it and a 110005 error
     * clears it; while false, onLoadMore only closes the footer.
     */
    private boolean canLoadMore;
    /**
     * Paging cursor: 0 asks for the first page, otherwise it holds the last row's cursor from
     * CommonUtils.getLastCursor.
     */
    private long lastId = 0;
    /**
     * Stays true until the first onLoadMore, so only a 110005 on the opening request shows the
     * empty following state.
     */
    private boolean firstLoad = true;
    /**
     * Whose followings are listed. Set by initUser and compared with selfUid to tell the viewer's
     * own list from another's.
     */
    private String targetUid = "";
    private UserRelationActivity relationActivity;
    private String selfUid;

    /**
     * initAdapter later passes getUserId() to initUser, which starts the first load.
     */
    public static Fragment newInstance(String userId) {
        PersonFollowingFragment fragment = new PersonFollowingFragment();
        fragment.setUserId(userId);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy. While registered, onEventMainThread receives
        // MeChangeInfo posts.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected PersonFollowingPresenter createPresenter() {
        return new PersonFollowingPresenter(this);
    }

    @Override
    public void onMessage(String userId) {
        // The parameter holds JSON for a MeChangeInfo, not a bare id. Posting it lets
        // onEventMainThread here, and any other registered subscriber, apply the change.
        MeChangeInfo change = MeChangeInfo.fromJson(userId);
        EventBus.getDefault().post(change);

        if (NetworkUtils2.isNetworkAvailable(getContext())) {
            recyclerView.completeLoadMore();

            // Only outside MainTabActivity is the list edited here; inside it only the footer is
            // closed.
            if (!(getActivity() instanceof MainTabActivity)) {
                relationActivity.showEmptyState(false, 0, 0);
                // A change for the logged-in user reloads the whole list from cursor 0. Any other
                // change sets only the matching row's follow flag in place (the sent reqType: 1
                // follows, 0 unfollows).
                if (TextUtils.equals(change.userId, selfUid)) {
                    adapter.clearUsers();
                    lastId = 0;
                    presenter.loadFollowings(0, targetUid);
                } else {
                    AfUserInfo user = adapter.findUser(change.userId);
                    if (user != null) {
                        user.updateFollowFlag(!change.isUnfollowRequest());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            // Without a network the posted event is the only local change, and the user sees a
            // toast.
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.af_personal_relationship, container, false);
        // initRecyclerView must run first, because initAdapter attaches the adapter and the load
        // listener to the recycler it finds.
        initRecyclerView(view);
        initAdapter();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initRecyclerView(View v) {
        recyclerView = v.findViewById(R.id.following_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initAdapter() {
        // relationActivity is assigned before initUser because initUser may call showEmptyState on
        // it. initUser must also run before showCheckBox is computed, since it sets targetUid and
        // selfUid.
        relationActivity = (UserRelationActivity) getActivity();
        initUser(getUserId());
        // Checkboxes show unless a logged-in viewer is looking at their own list. For example,
        // target 42 with self 42 gives false, and target 42 with self 7 gives true.
        boolean showCheckBox = !AppPreferences.getInstance().isLoggedIn() || TextUtils.isEmpty(targetUid) || !targetUid.equals(selfUid);
        adapter = new PersonFollowAdapter(getContext(), this, pageLifecycle, showCheckBox, "8");
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        // Pull-to-refresh is off, so fresh loads come from onVisible or the empty view's retry
        // link.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
    }

    /**
     * 正在网络重试
     */
    @Override
    public void retryRequest(LoopRetryBean info) {
        // Only retries queued by onError (type 10) are handled. The request is repeated with
        // lastId, which is the cursor the failed request used, because onLoadMore changes it
        // before sending.
        if (info != null && info.getRetry()) {
            int type = info.getType();
            if (10 == type) {
                if (presenter != null) {
                    presenter.loadFollowings(lastId, targetUid);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (canLoadMore) {
            // Each load-more sends one less than the stored cursor, so lastId 500 requests 499.
            // onUsersLoaded then replaces lastId with the new last row's cursor.
            --lastId;
            firstLoad = false;
            presenter.loadFollowings(lastId, targetUid);
        } else {
            // With no more pages, or before the first page arrives, only the footer is closed.
            recyclerView.completeLoadMore();
        }
    }

    @Override
    public String getClsName() {
        // Returns "_Me" only when selfUid is non-empty and equals targetUid. An empty selfUid, an
        // empty target or a different id all give "_Other".
        if (TextUtils.isEmpty(selfUid)) {
            return "PersonFollowingFragment_Other";
        } else {
            if (!TextUtils.isEmpty(targetUid) && targetUid.equals(selfUid)) {
                return "PersonFollowingFragment_Me";
            } else {
                return "PersonFollowingFragment_Other";
            }
        }
    }

    @Override
    public int getPageId() {
        // Uses the same split as getClsName: 18 for the viewer's own list and 32 otherwise.
        if (TextUtils.isEmpty(selfUid)) {
            return 32;
        } else {
            if (!TextUtils.isEmpty(targetUid) && targetUid.equals(selfUid)) {
                return 18;
            } else {
                return 32;
            }
        }
    }

    @Override
    public void onError(int requestCode, String msg) {
        // Errors that arrive before onCreateView has built the list are dropped.
        if (recyclerView == null || adapter == null) {
            return;
        }
        // 110005 ends paging. If the opening request failed this way, the activity shows its empty
        // following state, and the code still reaches the retry-or-report step below.
        if (requestCode == 110005) {
            canLoadMore = false;
            recyclerView.setNoMore(true);
            if (firstLoad) {
                relationActivity.showEmptyState(true, R.string.base_empty_following, R.drawable.ic_go_upload);
            }
        }

        // Retryable errors are queued again as type 10 while the network is available and
        // isRetryLimited(10) allows it. Otherwise the shared handler shows the error with the
        // empty view built below.
        if (CommonUtils.isRetryableError(requestCode) && AndroidUtils.isNetworkAvailable() && !isRetryLimited(10)) {
            LoopRetryBean info = new LoopRetryBean(10);
            enqueueRetry(info);
        } else {
            handleLoadResult(recyclerView, adapter, requestCode, msg, 0, createEmptyView());
        }
    }

    private View createEmptyView() {
        // A new view is built for each reported error. Its button leads to onRecordClick and its
        // retry link to onRetryClick.
        DefaultView view = new DefaultView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setStyle(DefaultView.DefaultViewStyle.STYLE_ALL);
        view.setBtnText(getString(R.string.base_record));
        view.setBtnClickListener(this::onRecordClick);
        view.setTitleText(getString(R.string.me_empty_personrelation_following));
        view.setDescText(getString(R.string.base_empty_wonderful_content_other_place));
        view.setTipOperationText(getString(R.string.base_empty_click_retry));
        view.setDefaultImage(R.mipmap.default_image);
        view.setTipOperationClickListener(this::onRetryClick);
        return view;
    }

    private void onRecordClick(View view) {
        // Reports the event, then opens the record screen by route name: an activity context uses
        // routeFromActivity and any other context uses the plain route call.
        StatisticsManager.reportEvent(100119);
        PageRouter router = new PageRouter();
        if (getContext() instanceof FragmentActivity) {
            router.routeFromActivity((FragmentActivity) getContext(), "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
        } else {
            router.route(getContext(), "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
        }
    }

    private void onRetryClick(View view) {
        StatisticsManager.reportEvent(100081);
        // A network type of "none" hands off to the no-network handling. Otherwise the list
        // reloads from cursor 0 through refresh.
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(getContext()), "none")) {
            CommonUtils.handleNoNetwork(getContext());
        } else {
            onRefresh();
        }
    }

    public void onEventMainThread(MeChangeInfo change) {
        // Only changes that carry a request type add or remove rows. Every change then sets the
        // matching row's follow flag, which is true unless the change is an unfollow.
        if (change.hasReqType()) {
            updateFollowState(change);
        }
        if (adapter != null && recyclerView != null) {
            adapter.updateFollowState(change.getUserId(), !change.isUnfollowRequest());
        }
    }

    @Override
    public void onVisible() {
        // Loads only when nothing is listed yet, so coming back to a filled list sends no new
        // request.
        if (adapter == null || adapter.isEmpty()) {
            runOnMainThread(this::refresh);
        }
    }

    public void refresh() {
        // Restarts paging from cursor 0. Rows already in the adapter stay, because onUsersLoaded
        // merges the new first page with them.
        if (presenter != null && targetUid != null) {
            lastId = 0;
            recyclerView.setEmptyViewEnabled(false);
            resetListState();
            presenter.loadFollowings(lastId, targetUid);
        }
    }

    private void resetListState() {
        // Hides the activity's empty state and the recycler's default view, then shows the loading
        // view before the request goes out.
        if (recyclerView != null) {
            relationActivity.showEmptyState(false, 0, 0);
            recyclerView.clearDefaultView();
            recyclerView.showLoadingView();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void updateFollowState(MeChangeInfo change) {
        if (adapter == null || recyclerView == null) {
            return;
        }

        // 恢复关注
        if (!change.isUnfollowRequest()) {
            // Following someone while the list is empty first hides the empty state. The user is
            // added on top only on the viewer's own list, since following someone does not change
            // another user's list.
            if (adapter.getItemCount() == 0) {
                relationActivity.showEmptyState(false, 0, 0);
            }
            if (targetUid.equals(selfUid)) {
                adapter.addUserToTop(change.getUserInfo());
            }
        } else {
            // An unfollow removes a row only on the viewer's own list. If a row was removed, the
            // empty state shows when none remain, and onLoadMore asks for the next page when more
            // exist.
            if (targetUid.equals(selfUid)) {
                if (adapter.removeUser(change.userId)) {
                    // onListsLoaded sets the rows from followUsers: a follow-state answer asked for
                    // before the unfollow must not bring the row back.
                    if (followUsers != null) {
                        followUsers.removeIf(user -> change.userId.equals(user.userid));
                    }
                    if (adapter.getItemCount() == 0) {
                        relationActivity.showEmptyState(true, R.string.base_empty_following, R.drawable.ic_go_upload);
                    }
                    adapter.notifyDataSetChanged();
                    onLoadMore();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
    }

    //region 拉取关注列表
    @Override
    public void onUsersLoaded(List<AfUserInfo> users) {
        if (null == followUsers) {
            followUsers = new ArrayList<>();
        }
        // Every successful answer closes the footer, reopens paging and stops connectivity
        // observing.
        recyclerView.completeLoadMore();
        canLoadMore = true;
        stopObservingConnectivity();

        // The page is merged with the rows already in the adapter, and the next cursor comes from
        // the merged list's last row. An empty merged list shows the empty state only when nothing
        // is listed yet.
        List<AfUserInfo> followUserList = CommonUtils.mergeUserList(adapter.getUsers(), users);
        if (followUserList.size() > 0) {
            relationActivity.showEmptyState(false, 0, 0);
            lastId = CommonUtils.getLastCursor(followUserList);
            adapter.setUsers(followUserList);
        } else if (adapter.getItemCount() == 0) {
            relationActivity.showEmptyState(true, R.string.base_empty_following, R.drawable.ic_go_upload);
            adapter.addUsers(followUserList);
        }

        // When logged in, the rows are shown first. Their flags are then reset with cancelFollow
        // and their ids are sent to presenter.followUsers, and onListsLoaded marks the followed
        // and requested ones.
        if (AppPreferences.getInstance().isLoggedIn()) {
            ArrayList<String> ids = new ArrayList<>();
            followUsers.clear();
            for (AfUserInfo userInfo : followUserList) {
                ids.add(userInfo.userid);
                userInfo.cancelFollow();
                followUsers.add(userInfo);
            }

            presenter.followUsers(ids);
        } else {
            // When logged out there is no follow state to ask for, so the merged list is shown as
            // it is, using the same display step as above.
            if (followUserList.size() > 0) {
                recyclerView.completeLoadMore();
                canLoadMore = true;
                relationActivity.showEmptyState(false, 0, 0);
                lastId = CommonUtils.getLastCursor(followUserList);
                adapter.setUsers(followUserList);
            } else if (adapter.getItemCount() == 0) {
                relationActivity.showEmptyState(true, R.string.base_empty_following, R.drawable.ic_go_upload);
                adapter.addUsers(followUserList);
            }
        }
    }
    //endregion

    @Override
    public void onSelectionChanged(String id, boolean isSelected) {
        // A row's checkbox change goes to the presenter with that row's id and the new selection.
        presenter.updateFollowState(id, isSelected);
    }

    @Override
    public void onListsLoaded(List<String> followedIds, List<String> requestIds) {
        // Answer to presenter.followUsers. Each id in followedIds marks matching rows as followed,
        // and each id in requestIds sets isFollower. Ids with no matching row are ignored, and the
        // scan costs rows times ids.
        recyclerView.completeLoadMore();
        canLoadMore = true;
        for (final String id : followedIds) {
            for (AfUserInfo anUid : followUsers) {
                if (anUid.userid.equals(id)) {
                    anUid.setFollowed();
                }
            }
        }
        for (final String id : requestIds) {
            for (AfUserInfo anUid : followUsers) {
                if (anUid.userid.equals(id)) {
                    anUid.isFollower = true;
                }
            }
        }

        // Rows come from followUsers, which updateFollowState prunes on unfollow, so the display
        // is the merged list minus users removed since.
        List<AfUserInfo> followUserList = followUsers;
        if (followUserList.size() > 0) {
            relationActivity.showEmptyState(false, 0, 0);
            lastId = CommonUtils.getLastCursor(followUserList);
            adapter.setUsers(followUserList);
        } else if (adapter.getItemCount() == 0) {
            relationActivity.showEmptyState(true, R.string.base_empty_following, R.drawable.ic_go_upload);
            adapter.addUsers(followUserList);
        }
    }

    public void initUser(String userId) {
        // An empty id changes nothing: no load starts, and targetUid and selfUid keep their old
        // values.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The first load uses the userId argument because targetUid is only set afterward. Once
        // lastId has moved from 0, a later call only updates the ids.
        if (lastId == 0 && presenter != null) {
            //首次初始化，需加载首页数据
            presenter.loadFollowings(lastId, userId);
            relationActivity.showEmptyState(false, 0, 0);
        }

        targetUid = userId;
        selfUid = AppPreferences.getInstance().getCurrentUserId();
    }
}
