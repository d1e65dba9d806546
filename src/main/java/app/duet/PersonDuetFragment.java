/*
 * Shows a user's duet videos as a paged, pull-to-refresh list for the user id passed through
 * newInstance, while the hosting UserRelationActivity shows the empty state. Requests go through
 * UserDuetViewModel.loadDuet, and results come back asynchronously through three LiveData
 * observers: pages go to onDuetsLoaded, errors to onPageStateChanged and retry signals to
 * enqueueRetry. pageIndex and isRefreshing are shared between the two sides: each request sets
 * them first, and onDuetsLoaded reads them to decide whether to replace or append. onCreateView
 * must run before onVisible or onRefresh, because setupContent builds the list, adapter and view
 * model they use.
 */
package app.duet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tn.lib.view.DefaultView;
import com.talriza.chat.net.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.association.relation.UserRelationActivity;
import com.talriza.chat.me.common.bean.AfMeDuetInfo;
import com.talriza.chat.net.response.UserDuetResponse;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;

import duet3.DuetAdapter;

import java.util.ArrayList;
import java.util.List;

import app.gallery.SpacingItemDecoration;
import app.util2.AndroidUtils;
import navigation.PageRouter;

public class PersonDuetFragment extends BaseSwipeBackFragment implements AfRecyclerView.LoadingListener {
    private static final String TAG = PersonDuetFragment.class.getSimpleName();
    private AfRecyclerView recyclerView;
    private DuetAdapter duetAdapter;
    private ArrayList<AfMeDuetInfo> duetList;
    private UserDuetViewModel viewModel;
    private String userId;
    /**
     * 1-based page of the most recent request: onRefresh resets it to 1, onLoadMore pre-increments
     * it, and retryRequest reuses it unchanged.
     */
    private int pageIndex = 1;
    /**
     * Chooses how the next response is merged: true clears the list first, false appends. It
     * starts true so that the first page requested from setupContent replaces the empty list.
     */
    private boolean isRefreshing = true;
    private UserRelationActivity relationActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only newInstance sets the arguments that carry user_id, so a fragment created any other
        // way fails here.
        if (getArguments() == null) {
            throw new RuntimeException("Please use method newInstance()!");
        }
        userId = getArguments().getString("user_id");
        // The result of getActivity() must be a UserRelationActivity or this throws ClassCastException.
        // resetList and onDuetsLoaded call it without null checks.
        relationActivity = (UserRelationActivity) getActivity();
    }

    @Override
    protected boolean isPvEnabled() {
        return true;
    }

    @Override
    public void onVisible() {
        // Loads only while nothing is shown. If pageIndex is still 1, for example after a refresh
        // that returned no items, the list goes back to its loading state before page 1 is
        // requested again.
        if (duetList.isEmpty()) {
            if (pageIndex == 1) {
                resetList();
            }
            viewModel.loadDuet(pageIndex, userId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void retryRequest(LoopRetryBean retryBean) {
        if (retryBean != null && retryBean.getRetry()) {
            // Only retry type 98 is handled. It re-requests the current pageIndex, so a failed
            // page is asked for again without advancing.
            if (retryBean.getType() == 98 && viewModel != null) {
                viewModel.loadDuet(pageIndex, userId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131558913, container, false);
        // Order matters: setupContent needs recyclerView from bindViews, and bindListeners needs
        // the adapter that setupContent creates.
        bindViews(root);
        setupContent();
        bindListeners();
        return root;
    }

    private void bindListeners() {
        duetAdapter.setOnDuetClickListener(this::openDuetDetail);
        recyclerView.setLoadingListener(this);
    }

    private void setupContent() {
        duetList = new ArrayList<>();
        // The adapter holds this same list instance. onDuetsLoaded changes it in place and then
        // notifies the adapter, so the field must not be reassigned.
        duetAdapter = new DuetAdapter(getContext(), duetList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(duetAdapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0,
                0, 0, AndroidUtils.dpToPxInt(getContext(), 5), false));
        recyclerView.setLoadingViewEnable(true);

        // The view model is scoped to this fragment. All three observers are registered before
        // initModel and the first request for page 1.
        viewModel = new ViewModelProvider(this).get(UserDuetViewModel.class);
        viewModel.getDuetLiveData().observe(this, this::onDuetsLoaded);
        viewModel.getErrorLiveData().observe(this, this::onPageStateChanged);
        viewModel.getLoopRetryData().observe(this, this::enqueueRetry);
        viewModel.initModel();
        viewModel.loadDuet(pageIndex, userId);
    }

    private View createEmptyView() {
        DefaultView defaultView = new DefaultView(getContext());
        defaultView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        defaultView.setGravity(Gravity.CENTER_HORIZONTAL);
        defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_ALL);
        defaultView.setBtnText(getString(2131886864));
        // The button opens the record page. The tip action either opens settings or refreshes,
        // depending on the network type.
        defaultView.setBtnClickListener(v -> onRecordClick(v));
        defaultView.setTitleText(getString(2131887190));
        defaultView.setDescText(getString(2131886786));
        defaultView.setTipOperationText(getString(2131887375));
        defaultView.setDefaultImage(2131689477);
        defaultView.setTipOperationClickListener(v -> onEmptyTipClick(v));

        return defaultView;
    }

    private void openDuetDetail(String duetVideoId) {
        AfDuetInfo afDuetInfo = new AfDuetInfo();
        afDuetInfo.duetVideoid = duetVideoId;
        InvestDetailActivity.openDuetDetail(getContext(), afDuetInfo);
    }

    private void onRecordClick(View view) {
        StatisticsManager.reportSimpleLaunch(100119);
        PageRouter recordRouter = new PageRouter();
        if (getContext() instanceof FragmentActivity) {
            recordRouter.route((FragmentActivity) getContext(), "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
        } else {
            recordRouter.route(getContext(), "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
        }
    }

    private void onEmptyTipClick(View view) {
        StatisticsManager.reportSimpleLaunch(100081);
        String network = NetworkTypeUtils.getNetworkType(getContext());
        // A network type of "none" sends the user to settings. Any other type refreshes from page
        // 1.
        if (TextUtils.equals(network, "none")) {
            CommonUtils.openSettings(getContext());
        } else {
            onRefresh();
        }
    }

    private void resetList() {
        if (recyclerView != null) {
            // Hides the host's empty state and shows the loading view before the adapter redraws.
            // This is skipped when the view has not been created yet.
            relationActivity.showEmptyState(false, 0, 0);
            recyclerView.clearDefaultView();
            recyclerView.showLoadingView();
            if (duetAdapter != null) {
                duetAdapter.notifyDataSetChanged();
            }
        }
    }

    public static Fragment newInstance(String userId) {
        Fragment fragment = new PersonDuetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // isRefreshing is set before the request so that the response clears the old items instead
        // of appending to them.
        isRefreshing = true;
        pageIndex = 1;
        resetList();
        viewModel.loadDuet(pageIndex, userId);
    }

    @Override
    public void onLoadMore() {
        isRefreshing = false;
        // Pre-increments: after page 1 this asks for page 2, and pageIndex stays 2 even if that
        // load fails, so retryRequest repeats page 2.
        viewModel.loadDuet(++pageIndex, userId);
    }

    public void onDuetsLoaded(UserDuetResponse response) {
        recyclerView.setRefreshEnabled(true);
        List<AfMeDuetInfo> data = response.getData();
        boolean hasMore = response.hasNext();
        setHasMore(hasMore);
        // Example: a refresh returning 10 items leaves 10; a following load-more returning 10 more
        // leaves 20, because only refreshes clear the list.
        if (isRefreshing) {
            duetList.clear();
            recyclerView.completeRefresh();
        } else {
            recyclerView.completeLoadMore();
        }
        // A null data list counts as an empty page: nothing is added, but the refresh or load-more
        // is still completed above.
        if (data != null) {
            duetList.addAll(data);
        }
        // The host shows its empty state only when the list is still empty after merging, so an
        // empty load-more page keeps existing items visible.
        relationActivity.showEmptyState(duetList.size() == 0, 2131886907, 2131231816);
        duetAdapter.notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        if (recyclerView != null) {
            // Both flags come from hasNext: with no next page the list is marked as having no more
            // and load-more is disabled.
            recyclerView.setNoMore(!hasMore);
            recyclerView.setLoadMoreEnabled(hasMore);
        }
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.recyclerview);
    }

    private void onPageStateChanged(UserDuetViewModel.ResultResponse error) {
        // Each error goes to the base class's handleLoadResult with its code and message and a
        // freshly built empty view.
        handleLoadResult(recyclerView, duetAdapter, error.getCode(), error.getMsg(), 0, createEmptyView());
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
    }

    @Override
    public String getClsName() {
        return "PersonDuetFragment";
    }

    @Override
    public int getPageId() {
        // Returns 79 when AppPreferences.isUserId accepts userId, otherwise 80.
        if (AppPreferences.isUserId(userId)) {
            return 79;
        }
        return 80;
    }
}
