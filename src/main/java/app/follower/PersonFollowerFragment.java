/*
 * Shows a paged list of the users who follow a given user, with per-row follow toggles, inside a
 * UserRelationActivity host. Requests go through PersonFollowerPresenter with a cursor (lastId),
 * and results return through the SearchCallback methods onUsers, onSuggestions, onKeywordChanged
 * and onError. Those methods update the adapter and the host's empty state, and set the cursor for
 * the next page. The fields lastId, hasNextPage and canLoadMore are shared between loading and
 * paging. Follow changes also travel as MeChangeInfo events on EventBus, which this fragment both
 * posts and receives.
 */
package app.follower;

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
import com.talriza.chat.me.association.relation.UserRelationActivity;
import com.talriza.chat.me.association.relation.follower.protocol.impl.PersonFollowerPresenter;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;

import app.base.page.BasePresenterFragment;
import app.callback.SearchCallback;
import app.callback.SelectionListener;
import app.follow.ui.PersonFollowAdapter;

import app.util2.AndroidUtils;

import de.greenrobot.event.EventBus;

import navigation.PageRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view callback, the list's load-more listener and the adapter's
 * follow-toggle listener, so all three feed the same fields.
 */
public class PersonFollowerFragment
        extends BasePresenterFragment<SearchCallback, PersonFollowerPresenter>
        implements SearchCallback, AfRecyclerView.LoadingListener, SelectionListener {

    private AfRecyclerView recyclerView;
    private PersonFollowAdapter adapter;
    /**
     * After each non-empty result it becomes CommonUtils.getLatestFollowTime of the list, and
     * onLoadMore decrements it before using it.
     */
    private long lastId = 0;//Cursor of the last request, 0 for the first page
    private String currentUserId;//User currently viewed
    private String loginUserId;
    private UserRelationActivity relationActivity;

    /**
     * Set true after any non-empty result and false on error 110005; onLoadMore sends a request
     * only while it is true.
     */
    private boolean hasNextPage;
    /**
     * Allocated on the first onUsers call and refilled there only when the login state has
     * changed; onSuggestions marks follow flags on its entries.
     */
    private ArrayList<AfUserInfo> userList;//Cache all data
    /**
     * True after a reload, false once a load-more request is sent, so error 110005 shows the
     * host's empty state only when the end is reached before any paging.
     */
    private boolean canLoadMore = true;

    /**
     * The id is stored through setUserId before the fragment is attached; initAdapter reads it
     * back with getUserId.
     */
    public static Fragment newInstance(String userId) {
        PersonFollowerFragment person = new PersonFollowerFragment();
        person.setUserId(userId);
        return person;
    }

    /********************************
     * Builds the default view shown when loading fails
     *
     * @return return
     ********************************/
    private View createEmptyView() {
        DefaultView view = new DefaultView(getContext());

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setStyle(DefaultView.DefaultViewStyle.STYLE_ALL);
        view.setBtnText(getString(R.string.btn_record));
        // The main button opens the record screen; the tip action below either opens network
        // settings or reloads.
        view.setBtnClickListener(this::openRecord);
        view.setTitleText(getString(R.string.not_found));
        view.setDescText(getString(R.string.not_follow_describe));
        view.setTipOperationText(getString(R.string.tip_retry_operation));
        view.setDefaultImage(R.mipmap.empty_default);
        view.setTipOperationClickListener(this::onTipClick);
        return view;
    }

    /********************************
     * AfRecyclerView Initialization-Set LinearLayoutManager
     *
     * @param view // view
     ********************************/
    private void initRecyclerView(View view) {
        this.recyclerView = view.findViewById(R.id.pageListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /********************************
     * Initialize Adapter
     ********************************/
    private void initAdapter() {
        // The host must be a UserRelationActivity or this cast throws; most callbacks below use
        // relationActivity for the empty state.
        relationActivity = (UserRelationActivity) getActivity();

        // Must run before the adapter is built, because currentUserId and loginUserId choose the
        // adapter's last argument: "7" when viewing your own followers, "9" for anyone else.
        setUserId3(getUserId());
        adapter = new PersonFollowAdapter(getContext(), this, pageLifecycle, true,
                (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(loginUserId) ? "7" : "9"));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);//No refresh
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadingViewEnable(true);
    }

    private void openRecord(View view) {
        StatisticsManager.reportSimpleLaunch(100119);
        PageRouter router = new PageRouter();
        // The router needs a FragmentActivity for openFromActivity, so other contexts fall back to
        // openFromContext.
        if (getContext() instanceof FragmentActivity) {
            router.openFromActivity((FragmentActivity) getContext(),
                    "RecordRouterActivity", null,
                    0, ComeFrom.UNKNOWN);
        } else {
            router.openFromContext(getContext(),
                    "RecordRouterActivity", null,
                    0, ComeFrom.UNKNOWN);
        }
    }

    private void onTipClick(View view) {
        StatisticsManager.reportSimpleLaunch(100081);
        // With no network, the user is sent to settings; otherwise the tap does a full reload
        // through onRefresh.
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(getContext()), "none")) {
            CommonUtils.openSettings(getContext());
        } else {
            onRefresh();
        }
    }

    private void loadFirstPage() {
        // Sends the current cursor, which is 0 unless an earlier result has already set it.
        presenter.loadFollowers(lastId, currentUserId);
        recyclerView.setLoadingViewEnable(true);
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onVisible() {
        // Skips the call until both the presenter and the view exist, and fetches only when the
        // list is empty, so showing the page again does not refetch.
        if (presenter == null || recyclerView == null)
            return;
        if (adapter == null || adapter.isEmpty()) {
            runOnMainThread(this::loadFirstPage);
        }
    }

    /********************************
     * Reset the view, show the loading view
     ********************************/
    private void resetView() {
        // The relationActivity dereference is safe only after initAdapter, which runs in the same
        // onCreateView that sets recyclerView.
        if (recyclerView != null) {
            relationActivity.showEmptyState(false, 0, 0);
            recyclerView.clearDefaultView();
            recyclerView.showLoadingView();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getPageId() {
        // Returns 19 only when a logged-in user is viewing their own followers; logged out or
        // viewing someone else gives 33.
        if (TextUtils.isEmpty(loginUserId)) {
            return 33;
        }
        return (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(loginUserId)
                ? 19
                : 33);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so events are only received between the two.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getClsName() {
        // Same own-list test as getPageId, giving the _Me or _OTHER name.
        if (TextUtils.isEmpty(loginUserId)) {
            return "PersonFollowerFragment_OTHER";
        }
        return (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(loginUserId) ?
                "PersonFollowerFragment_Me" : "PersonFollowerFragment_OTHER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_f_person_follower, container, false);
        // The RecyclerView must exist first, because initAdapter attaches the adapter and the
        // loading listener to it.
        initRecyclerView(view);
        initAdapter();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSuggestions(List<String> suggestions, List<String> suggestionFlags) {
        dismissDialogs();
        // Ends the pending load-more and re-enables paging before the cached list is updated.
        recyclerView.completeLoadMore();
        hasNextPage = true;

        //Merge the cache and mark the following status
        for (String clickUid : suggestions) {
            for (AfUserInfo user : userList) {
                if (user.userid.equals(clickUid)) {
                    user.setFollowed();
                }
            }
        }
        //Mark mutual followers
        for (String flagUid : suggestionFlags) {
            for (AfUserInfo user : userList) {
                if (user.userid.equals(flagUid)) {
                    user.isFollower = true;
                }
            }
        }
        // A non-empty cache replaces the adapter contents and moves the cursor; an empty cache
        // shows the empty state only if the adapter has nothing either.
        if (userList.size() > 0) {
            relationActivity.showEmptyState(false, 0, 0);
            lastId = CommonUtils.getLatestFollowTime(userList);
            adapter.setUsers(userList);
        } else if (adapter.getItemCount() == 0) {
            relationActivity.showEmptyState(true, R.string.user_relationship_no_users, R.drawable.follow_none);
            adapter.addUsers(userList);
        }
    }

    @Override
    public void onUsers(List<AfUserInfo> users) {
        if (userList == null) {
            userList = new ArrayList<>();
        }
        dismissDialogs();
        // A result arrived, so the connectivity watch started for the request is no longer needed.
        stopObservingConnectivity();

        //Merge with the users already in the adapter
        List<AfUserInfo> retUsers = CommonUtils.mergeUserLists(adapter.getUsers(), users);

        // After a login change, every merged user has its follow mark cleared, is copied into
        // userList, and has its id passed to removeFollowers; the adapter is left unchanged in
        // this branch.
        if (AppPreferences.getInstance().isLoginStateChanged()) {
            //Reset the follow state and request it again for the cached users
            ArrayList<String> ids = new ArrayList<>();
            userList.clear();
            for (AfUserInfo user : retUsers) {
                ids.add(user.userid);
                user.cancelFollow();
                userList.add(user);
            }
            presenter.removeFollowers(ids);
        } else {
            // A non-empty merge hides the empty state, sets the cursor from the merged list and
            // replaces the adapter contents; an empty merge with an empty adapter shows the "no
            // users" state.
            if (retUsers.size() > 0) {
                recyclerView.completeLoadMore();
                hasNextPage = true;
                relationActivity.showEmptyState(false, 0, 0);
                lastId = CommonUtils.getLatestFollowTime(retUsers);
                adapter.setUsers(retUsers);
            } else if (adapter.getItemCount() == 0) {
                relationActivity.showEmptyState(true, R.string.user_relationship_no_users, R.drawable.follow_none);
                adapter.addUsers(retUsers);
            }
        }
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // The keyword string is parsed as JSON into a MeChangeInfo, the matching adapter user is
        // attached, and the event is posted; it also reaches this fragment's own
        // onEventMainThread.
        MeChangeInfo info = MeChangeInfo.fromJson(keyword);
        recyclerView.completeLoadMore();
        relationActivity.showEmptyState(false, 0, 0);
        info.setUserInfo(adapter.findUser(info.userId));
        EventBus.getDefault().post(info);
    }

    @Override
    public void onError(int errorCode, String errorTips) {
        dismissDialogs();
        if (recyclerView == null || adapter == null)
            return;

        //No more data
        if (errorCode == 110005) {
            hasNextPage = false;
            recyclerView.setNoMore(true);
            // Shows the empty state only if no load-more had been sent since the last reload, that
            // is, when even the first page is empty.
            if (canLoadMore) {
                relationActivity.showEmptyState(true, R.string.user_relationship_no_users, R.drawable.follow_none);
            }
        }

        // Codes accepted by CommonUtils.isErrorCode are retried while the network is up and the
        // retry limit for type 10 has not been reached; the queued bean returns through
        // retryRequest, which acts only on type 10.
        if (CommonUtils.isErrorCode(errorCode) && AndroidUtils.isNetworkAvailable()
                && !isRetryLimited(10)) {
            enqueueRetry(new LoopRetryBean(10));
            return;
        }


        // Any other failure goes to the base page handler, with the failure view built by
        // createEmptyView.
        handleLoadResult(recyclerView, adapter, errorCode, errorTips, 0, createEmptyView());
    }

    /********************************
     * Reload
     ********************************/
    public void reloadData() {
        if (presenter == null || currentUserId == null)
            return;
        // The cursor goes back to 0 and paging is re-armed, so the request below asks for the
        // first page again.
        lastId = 0;
        canLoadMore = true;
        // resetView, called next, hides this empty state again whenever the list view exists, so
        // the loading view is what stays on screen.
        relationActivity.showEmptyState(true, R.string.user_relationship_no_users, R.drawable.follow_none);
        adapter.clearUsers();
        resetView();
        presenter.loadFollowers(lastId, currentUserId);
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    @Override
    public void retryRequest(LoopRetryBean data) {
        // Only beans marked for retry with type 10, the type queued in onError, trigger a reload
        // from the current cursor.
        if (data != null && data.getRetry() && 10 == data.getType() && presenter != null) {
            presenter.loadFollowers(lastId, currentUserId);
        }
    }

    @Override
    public void onLoadMore() {
        if (hasNextPage) {
            // The cursor is decremented before the request, so a lastId of 1700 asks for 1699 and
            // keeps 1699 until the next result resets it.
            long tId = --lastId;
            canLoadMore = false;
            presenter.loadFollowers(tId, currentUserId);
        } else {
            recyclerView.completeLoadMore();
        }
    }

    /********************************
     * Updates the follow state of a user in the list
     *
     * @param info information
     ********************************/
    public void onEventMainThread(MeChangeInfo info) {
        // Events without a request type are ignored; an unfollow request sets the row's follow
        // state to false, and any other request sets it to true.
        if (info == null || !info.hasReqType() || adapter == null)
            return;
        adapter.updateFollowState(info.getUserId(), !info.isUnfollowRequest());
    }

    @Override
    public void onSelectionChanged(String uid, boolean follow) {
        // Adapter follow toggles go straight to the presenter; the UI changes when the resulting
        // event or callback arrives.
        presenter.toggleFollow(uid, follow);
    }

    public void setUserId3(String uid) {
        // Empty ids are ignored, leaving the previous user in place.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The first page is requested with uid before currentUserId is assigned, and only while no
        // cursor exists yet; relationActivity must already be set, as initAdapter does just before
        // calling this.
        if (lastId == 0 && presenter != null) {
            presenter.loadFollowers(lastId, uid);
            relationActivity.showEmptyState(false, 0, 0);
        }
        this.currentUserId = uid;
        // The logged-in id is read again on every call, so the own-list checks follow the current
        // login.
        loginUserId = AppPreferences.getInstance().getUserId();
    }

    @Override
    protected PersonFollowerPresenter createPresenter() {
        return new PersonFollowerPresenter();
    }
}
