/*
 * Shows a pull-to-refresh, paged list of user cards backed by FollowingViewModel. The view model's
 * LiveData streams push refreshed pages, appended pages, load errors, follow outcomes, login
 * prompts and video or profile navigation into this fragment, which applies them to a
 * UserCardAdapter on an AfRecyclerView. Views are bound late, in markLazyInitDone, so every
 * handler must cope with unbound views until then. A refresh goes from the recycler's onRefresh
 * callback into the view model, and its results end in finishLoading, which resets pageIndex and
 * notifies the main tab activity. When loading fails with an empty list, either a swipeable banner
 * of four fixed recommended users or a lazily inflated empty view with retry takes the list's
 * place, while EventBus events flag deferred refreshes and keep follow marks in step.
 */
package app.following2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapter.DuetItemDecoration;

import app.util2.AndroidUtils;
import common.objectinfo.ObjectInfo;

import com.talriza.chat.R;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.recommend.following.bean.UserVideosBean;
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.widget.AppEmptyView;

import app.recommend.cards.BannerPagerAdapter;
import app.recommend.cards.UserCardAdapter;

import app.following.bean.FollowingUser;
import app.following.bean.NetInfo;

import app.following3.FollowingViewModel;

import app.data.model.MuteFlag;
import app.data.model.PauseFlag;

import android.os.Handler;
import android.os.Looper;

import dialog.ErrorDialog;

import transformer.BannerPageTransformer;

import login.LoginLauncher;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FollowListFragment extends BaseFragment implements AfRecyclerView.LoadingListener{

    /**
     * Refresh state: 2 means idle and is the only value that lets markLazyInitDone and
     * trackPageView start a refresh; onRefresh sets it to 1 and finishLoading sets it back to 2.
     */
    private int pageIndex = 2;
    private FollowingViewModel viewModel;
    private AfRecyclerView recyclerView;
    private UserCardAdapter adapter;
    private AppEmptyView emptyView;
    private ViewStub emptyViewStub;
    private ViewPager bannerPager;
    private View bannerView;
    private List<NetInfo> recommendList;
    /**
     * Set by the PauseFlag and MuteFlag handlers, consumed by onResume or onHiddenChanged, and
     * cleared by refreshNow.
     */
    private volatile boolean pendingRefresh = false;
    /**
     * Non-null once handleLoadError has created a dialog; no second one is created until
     * dismissErrorDialog nulls it.
     */
    private ErrorDialog errorDialog;
    /**
     * True after the login launcher returned false for a follow prompt; cleared when request code
     * 11 returns, and while true a MuteFlag event queues no refresh.
     */
    private boolean waitingLogin;
    private MainTabActivity mainActivity;
    /**
     * Layout inflated in onCreateView and kept so markLazyInitDone can bind views from it.
     */
    private View rootView;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void markLazyInitDone() {
        // Runs once, only after isAdded() holds; views are bound here, not in onCreateView, so every view field
        // stays null until this has run.
        if (!isAdded() || isLazyInitDone()) {
            return;
        }
        super.markLazyInitDone();
        bindViews(rootView);
        // The adapter starts with no users; the first refresh fills it through onListLoaded.
        setupAdapter(null);
        // A refresh starts here only when none is in progress and canReportPv allows it.
        if (pageIndex == 2) {
            if (canReportPv()) {
                refreshNow();
            }
            return;
        }
    }

    @Override
    public String getClsName() {
        return "FollowListFragment";
    }

    @Override
    public int getPageId() {
        return 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the one passed to the login launcher in onFollowStateChanged.
        if (requestCode == 11) {
            waitingLogin = false;
            FollowingViewModel vm = viewModel;
            if (vm != null) {
                // On success the view model rechecks follow state for every user id in the adapter
                // (null if there is none); on failure the list is redrawn.
                if (resultCode == Activity.RESULT_OK) {
                    vm.onLoginResult(true);
                    vm.checkFollowed(getFollowedIds());
                } else {
                    vm.onLoginResult(false);
                    RecyclerView.Adapter adapter = this.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void retryRequest(LoopRetryBean loopRetryBean) {
        // Only retries the bean asks for: type 2 repeats a refresh, types 0 and 1 repeat a
        // load-more, and any other type is dropped.
        if (loopRetryBean != null && loopRetryBean.getRetry() && viewModel != null) {
            int type = loopRetryBean.getType();
            if (type == 2) {
                viewModel.refresh();
            } else if (type == 1 || type == 0) {
                viewModel.loadMore();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model and its LiveData outlive view recreation and
        // configuration changes.
        this.viewModel = new ViewModelProvider(this).get(FollowingViewModel.class);
        FollowingViewModel vm = viewModel;
        // On a new instance the adapter is still null here; setupAdapter attaches the view model
        // as listener when it builds one.
        UserCardAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setListener(vm);
        }
        // Observers follow the fragment lifecycle, not the view's, so handlers check for unbound
        // views themselves. Routing goes by payload: the follow-result stream feeds onLoadError,
        // the login-required stream feeds onFollowStateChanged, and the error-message stream
        // carries a user id to openUserProfile.
        vm.getRefreshList().observe(this, users -> onListLoaded(users));
        vm.getMoreList().observe(this, users -> onMoreLoaded(users));
        vm.getFollowResult().observe(this, result -> onLoadError(result));
        vm.getLoginRequired().observe(this, requested -> onFollowStateChanged(requested));
        vm.getFollowVideoResult().observe(this, result -> openVideoList(result));
        vm.getErrorMessage().observe(this, userId -> openUserProfile(userId));
        vm.getFollowActionResult().observe(this, result -> onFollowResult(result));
        vm.getLastPageFlag().observe(this, last -> setNoMoreData(last));
        vm.getFollowedIds().observe(this, ids -> updateFollowedIds(ids));
        vm.getLoopRetryData().observe(this, this::retryOrQueue);
        // Paired with the unregister in onDestroy; the onEventMainThread methods receive the
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void trackPageView() {
        super.trackPageView();
        // No adapter, a null user list and an empty one all count as empty.
        boolean empty = adapter == null || adapter.getUsers() == null || adapter.getUsers().isEmpty();
        if (empty && canReportPv() && pageIndex == 2) {
            refreshNow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_following, container, false);
        // The runnable receives this fragment and is posted to the main looper with a 5300 ms
        // delay.
        new Handler(Looper.getMainLooper()).postDelayed(new DelayLazyInitRunnable(this), 5300L);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissErrorDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerPager != null) {
            // Removes the page listener that initBanner added.
            bannerPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A refresh flagged by a PauseFlag or MuteFlag event is carried out only when this call
        // reports the page as shown (hidden is false).
        if (!hidden && pendingRefresh) {
            refreshNow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh flagged while paused runs once the fragment resumes.
        if (pendingRefresh) {
            refreshNow();
        }
    }

    @Override
    public void onRefresh() {
        if (viewModel != null) {
            // Clearing the users and re-enabling load-more resets paging before the view model
            // refreshes.
            if (adapter != null) {
                recyclerView.setLoadMoreEnabled(true);
                adapter.setUsers(null);
            }
            // Marks a refresh in progress; finishLoading restores 2.
            pageIndex = 1;
            hideEmptyView();
            viewModel.refresh();
        } else {
            // Without a view model nothing can load, so the recycler's indicators are stopped at
            // once.
            finishLoading();
        }
    }

    @Override
    public void onLoadMore() {
        if (viewModel != null) {
            viewModel.loadMore();
        } else {
            finishLoading();
        }
    }

    /**
     * Ends both refresh and load-more states whichever was running, reports the finish to the main
     * tab activity with argument 4, and marks the page idle.
     */
    private void finishLoading() {
        if (recyclerView != null) {
            recyclerView.completeRefresh();
            recyclerView.completeLoadMore();
        }
        selectMainTab();
        pageIndex = 2;
    }

    private void ensureActivity() {
        // The host must be a MainTabActivity, or the cast throws ClassCastException; a null
        // activity leaves the cache empty so the next call tries again.
        if (mainActivity == null) {
            mainActivity = (MainTabActivity) getActivity();
        }
    }

    private void selectMainTab() {
        ensureActivity();
        if (mainActivity != null) {
            mainActivity.onTabRefreshFinished(4);
        }
    }

    private void setNoMoreData(Boolean value) {
        if (recyclerView != null) {
            // A null flag counts as not the last page.
            recyclerView.setNoMore(value != null && value);
        }
    }

    private void onListLoaded(List<FollowingUser> users) {
        // Results that arrive before lazy init has bound the views are not applied.
        if (recyclerView == null) {
            return;
        }
        // The first result builds the adapter around its users; later results replace the
        // adapter's list.
        if (adapter == null) {
            setupAdapter(users);
            if (users != null && !users.isEmpty()) {
                // With users present, the recycler's own empty view is cleared by setting 0, then
                // null, then clearing the default view; a null or empty list shows the app empty
                // view instead.
                recyclerView.setEmptyView(0);
                recyclerView.setEmptyView(null);
                recyclerView.clearDefaultView();
            } else {
                showEmptyView();
            }
            // Example: an empty list gives usePlaceholder true, so the recycler's empty view is
            // enabled next to the app empty view.
            boolean usePlaceholder = users == null || users.isEmpty();
            recyclerView.setEmptyViewEnabled(usePlaceholder);
        } else {
            if (users != null && !users.isEmpty()) {
                recyclerView.setEmptyView(0);
                recyclerView.setEmptyView(null);
                recyclerView.clearDefaultView();
            } else {
                showEmptyView();
            }
            boolean usePlaceholder = users == null || users.isEmpty();
            recyclerView.setEmptyViewEnabled(usePlaceholder);
            adapter.setUsers(users);
        }
        // A successful load ends the loading state and closes any error dialog left from an
        // earlier failure.
        finishLoading();
        dismissErrorDialog();
    }

    private void onLoadError(ObjectInfo result) {
        finishLoading();
        // Starts empty so a missing or non-string payload falls through to the generic network
        // message.
        String message = "";
        if (result != null && result.data instanceof String) {
            message = (String) result.data;
        }
        // Server text is shown as is unless it is empty or contains "Exception", which switches to
        // the network-unavailable string.
        if (!TextUtils.isEmpty(message) && !message.contains("Exception")) {
            showToast(message);
        } else {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }
        // A null result is handled as code 0.
        handleLoadError(result == null ? 0 : result.code);
    }

    private void handleLoadError(int code) {
        // With no adapter yet, an empty list is loaded first, which builds the adapter and shows
        // the empty view.
        if (adapter == null) {
            onListLoaded(null);
        }
        // Codes that CommonUtils treats as errors, while the network is up, only show the empty
        // view; the banner and dialog are skipped.
        if (CommonUtils.isErrorCode(code) && AndroidUtils.isNetworkAvailable()) {
            showEmptyView();
            return;
        }
        // The banner is built here even when the check below does not show it.
        initBanner();
        // Example: an adapter with 0 items and code -101 gives true; code 0 from a null result
        // gives false.
        boolean showBanner = adapter != null && adapter.getItemCount() == 0 && (code == -99 || code == -101);
        if (showBanner) {
            recyclerView.setEmptyView(bannerView);
            // The banner becomes the list's empty view with a height of 510 dp converted to
            // pixels.
            recyclerView.setEmptyViewHeight(AndroidUtils.dpToPxInt(getContext(), 510));
            recyclerView.setEmptyViewEnabled(true);
            checkNetworkOnLoad();
        }
        // Skipped while a dialog already exists, when the preset video type is in use, or when the
        // recycler reports no network error.
        if (!HttpTimeOutConfig.getInstance().isUsePresetVideoType() && recyclerView != null && recyclerView.isNetworkError() && errorDialog == null) {
            errorDialog = new ErrorDialog();
            FragmentManager manager = getFragmentManager();
            if (manager != null && !errorDialog.isAdded()) {
                // The dialog is shown under the tag "popular" only when a fragment manager exists;
                // errorDialog stays set either way.
                errorDialog.show(manager, "popular");
            }
        }
    }

    private void onMoreLoaded(List<FollowingUser> users) {
        // Appends to the current list; with no adapter yet, the page becomes the whole list.
        if (adapter == null) {
            setupAdapter(users);
        } else {
            adapter.addUsers(users);
        }
        finishLoading();
    }

    private void updateFollowedIds(List<String> ids) {
        if (adapter != null) {
            adapter.updateFollowStatuses(ids, true);
        }
    }

    private void onFollowResult(ObjectInfo result) {
        if (result == null) {
            return;
        }
        // A non-empty vid marks a follow: a success toast is shown and a MeChangeInfo for the user
        // is posted, which also reaches this fragment's own MeChangeInfo handler.
        if (!TextUtils.isEmpty(result.vid)) {
            showToastRes(com.talriza.chat.recommend.R.string.string_follow_success);
            MeChangeInfo info = MeChangeInfo.fromUserId(result.userId, false);
            EventBus.getDefault().post(info);
        } else if (result.data instanceof FollowingUser) {
            if (!TextUtils.isEmpty(result.defInputTxt)) {
                showToast(result.defInputTxt);
            } else {
                showToastRes(com.talriza.chat.recommend.R.string.string_unfollow_success);
            }
            ((FollowingUser) result.data).followed = false;
            RecyclerView.Adapter adapter = this.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void openVideoList(ObjectInfo result) {
        if (result == null) {
            return;
        }
        // Only a UserVideosBean payload opens the player, starting at the result's vid with its
        // idList under the source "FollowListVideo".
        if (result.data instanceof UserVideosBean) {
            UserVideosBean usersVideo = (UserVideosBean) result.data;
            String videoId = result.vid;
            NewPlayVideoListActivity.Companion.startWithDetails(
                getContext(), usersVideo, result.idList, false, false, "",
                false, true, "FollowListVideo", videoId, null, 0
            );
        }
    }

    private void openUserProfile(String userId) {
        // A null or empty id does nothing.
        if (!TextUtils.isEmpty(userId)) {
            AfUserInfo user = new AfUserInfo();
            user.setUserid(userId);
            PersonActivity.startPersonPageDefault(getContext(), user);
            // viewModel is set in onCreate before this observer is registered, so it is not null here.
            viewModel.publishVideoResult(null, "", null);
        }
    }

    private void dismissErrorDialog() {
        if (errorDialog != null) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after state is
            // saved; nulling the field lets handleLoadError create a new dialog.
            errorDialog.dismissAllowingStateLoss();
            errorDialog = null;
        }
    }

    private void showEmptyView() {
        // The stub is inflated only while emptyView is unset, since a ViewStub can be inflated
        // once; the result is either the empty view itself or a layout holding R.id.empty_view.
        if (emptyView == null && emptyViewStub != null) {
            View inflated = emptyViewStub.inflate();
            if (inflated instanceof AppEmptyView) {
                emptyView = (AppEmptyView) inflated;
            } else if (inflated != null) {
                emptyView = (AppEmptyView) inflated.findViewById(R.id.empty_view);
            }
            if (emptyView != null) {
                // Tapping the empty view clears the recycler's empty view and starts a refresh.
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        onEmptyRetry(view);
                    }
                });
            }
        }
        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void resetEmptyAndRefresh() {
        // Does nothing before views are bound; otherwise clears the recycler's empty view the same
        // way onListLoaded does and starts a refresh. Called from onVisible and the empty view's
        // click.
        if (recyclerView != null) {
            recyclerView.setEmptyView(0);
            recyclerView.setEmptyView(null);
            recyclerView.clearDefaultView();
            refreshNow();
        }
    }

    private void setupAdapter(List<FollowingUser> users) {
        // Each call replaces the adapter, and the view model receives card events as its listener.
        adapter = new UserCardAdapter(users);
        adapter.setListener(viewModel);
        // Recycler setup waits for bound views; registering this fragment as loading listener
        // routes the recycler's refresh and load-more callbacks to onRefresh and onLoadMore.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new DuetItemDecoration(0, 0, 0, 0, true,
                getResources().getDimensionPixelSize(R.dimen.widget_dp_15)));
            recyclerView.setAdapter(adapter);
            recyclerView.setRefreshEnabled(true);
            recyclerView.setLoadMoreEnabled(true);
            recyclerView.setLoadingListener(this);
            recyclerView.setEmptyView(0);
            recyclerView.setClipChildren(false);
        }
    }

    private void bindViews(View view) {
        // The root must be a ViewGroup; status bar padding is added before the views are looked
        // up.
        AndroidUtils.addStatusBarPadding((ViewGroup) view);
        recyclerView = view.findViewById(R.id.rv_following);
        emptyViewStub = view.findViewById(R.id.empty_view_stub);
    }

    private void onBannerClick(View view) {
        // Opens settings and reports item type 4 under event type 100185.
        CommonUtils.openSettings(getContext());
        reportItemType(4);
    }

    private void reportItemType(int type) {
        Event1Min min = StatisticsManager.getInstance().createEventForType(100185);
        min.item_type = String.valueOf(type);
        StatisticsManager.getInstance().sendOrQueue(min, false);
    }

    private void reportBannerItem(int position) {
        // Reports, under event type 100179, which recommended user the banner shows, using the
        // wrapped id from getBannerItemId.
        String bannerId = getBannerItemId(position);
        Event1Min min = StatisticsManager.getInstance().createEventForType(100179);
        min.item_id = bannerId;
        StatisticsManager.getInstance().sendOrQueue(min, false);
    }

    private void onFollowStateChanged(Boolean requested) {
        if (requested != null) {
            // Any non-null value starts the login flow with request code 11, answered in
            // onActivityResult; a false return from the launcher sets waitingLogin.
            if (!LoginLauncher.startLikeLoginFromFragment(this, "following_follow", 11)) {
                waitingLogin = true;
            }
        }
    }

    private List<String> getFollowedIds() {
        // Null when no adapter exists; onActivityResult passes this list to checkFollowed.
        return adapter == null ? null : adapter.getUserIds();
    }

    private List<NetInfo> getRecommendUsers() {
        // Built on first use and reused, so the banner and the id lookups share the same four
        // entries in the same order.
        if (recommendList == null) {
            recommendList = new ArrayList<>();
            recommendList.add(new NetInfo("2396237", R.mipmap.user1_bg, 3948, 2444725, R.string.recommend_user_text1));
            recommendList.add(new NetInfo("2598767", R.mipmap.user2_bg, 2109, 127405, R.string.recommend_user_text2));
            recommendList.add(new NetInfo("654302", R.mipmap.user3_bg, 7290, 918232, R.string.recommend_user_text3));
            recommendList.add(new NetInfo("429272", R.mipmap.user4_bg, 8192, 910882, R.string.recommend_user_text4));
        }
        return recommendList;
    }

    private void onEmptyRetry(View view) {
        resetEmptyAndRefresh();
    }

    public String getBannerItemId(int position) {
        List<NetInfo> users = getRecommendUsers();
        if (users == null) {
            return "";
        }
        // Positions wrap modulo the list size, so large banner positions map back to the four
        // entries; position 1073741821 gives 1073741821 % 4 = 1, the second entry.
        NetInfo info = users.get(position % users.size());
        if (info == null) {
            return "";
        } else {
            return info.getUserId();
        }
    }

    @Override
    public void onVisible() {
        // Each time the page becomes visible, the empty view is cleared and a refresh started.
        resetEmptyAndRefresh();
    }

    public void initBanner() {
        // The banner is built at most once; its page listeners are cleared in onDestroyView.
        if (bannerView == null) {
            bannerView = LayoutInflater.from(getContext()).inflate(R.layout.popular_banner, null);
            bannerPager = bannerView.findViewById(R.id.banner_pager);
            TextView btnOpen = bannerView.findViewById(R.id.btn_open);
            BannerPagerAdapter adapter = new BannerPagerAdapter();
            // Keeps four neighbouring pages alive, the same count as the recommended users.
            bannerPager.setOffscreenPageLimit(4);
            bannerPager.setAdapter(adapter);
            List<NetInfo> users = getRecommendUsers();
            adapter.setBanners(users);
            bannerPager.setPageTransformer(false, new BannerPageTransformer());
            // start far into the page range so the banner can be swiped in both directions
            int initialItem = 1073741823 / users.size() * users.size();
            // With four users, 1073741823 / 4 * 4 = 1073741820, a multiple of the size, so the
            // first page maps to entry 0, matching the reportBannerItem(0) call below.
            bannerPager.setCurrentItem(initialItem, false);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    onBannerClick(view);
                }
            });
            reportBannerItem(0);
            // Every page selection reports the user shown on that page.
            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrollStateChanged(int state) {
                }

                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override public void onPageSelected(int position) {
                    reportBannerItem(position);
                }
            });
        }
    }

    public void onEventMainThread(MeChangeInfo info) {
        // Applies a follow change only when the event has a request type and a user id and an
        // adapter exists; the user is marked followed unless the event is an unfollow request.
        if (info != null && info.hasReqType() && !TextUtils.isEmpty(info.getUserId()) && adapter != null) {
            adapter.updateFollowStatus(info.getUserId(), !info.isUnfollowRequest());
        }
    }

    public void refreshNow() {
        // The flag is cleared even when views are not yet bound, in which case no refresh
        // indicator is set.
        pendingRefresh = false;
        if (recyclerView != null) {
            recyclerView.setRefreshing(true);
        }
    }

    public void onEventMainThread(PauseFlag flag) {
        if (flag != null && flag.isPaused()) {
            // The refresh is deferred until onHiddenChanged reports it shown or onResume runs.
            pendingRefresh = true;
        }
    }

    public void onEventMainThread(MuteFlag flag) {
        // A mute queues a refresh only when canReportPv is false and no follow login is pending.
        if (flag != null && flag.isMuted() && !canReportPv() && !waitingLogin) {
            pendingRefresh = true;
        }
    }
}
