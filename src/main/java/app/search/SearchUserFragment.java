/*
 * Shows user search results for a keyword, page by page. `setPageName` sets the keyword and asks
 * the presenter for page 1, and `onLoadMore` asks for the next page while `hasMore` is true.
 * Results arrive in `onUserFeedLoaded`, which drops replies whose `SearchPageKey` does not match,
 * replaces the list on page 1, appends otherwise, and moves `pageNo` on from the key. Failures
 * either queue a retry, which `retryRequest` sends again with the current page, or end loading
 * with a toast. Outcomes are also posted as `PairFlags` on the default EventBus.
 */
package app.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talriza.chat.R;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.collect.fragment.info.AggBean;
import com.talriza.chat.discover.common.protocal.impl.SearchResultPresenter;
import com.talriza.chat.main.tab.MainTabFragment;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import app.base.page.BasePresenterFragment;
import app.feed.UserListAdapter;
import app.callback5.UserListReceiver;
import app.data2.SearchPageKey;
import app.report2.SearchReporter;
import app.ui.recycler.DividerItemDecoration;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.data.model.PairFlags;
import de.greenrobot.event.EventBus;

public class SearchUserFragment extends BasePresenterFragment<UserListReceiver, SearchResultPresenter> implements UserListReceiver, AfRecyclerView.LoadingListener, UserListAdapter.UserActionListener {
    /**
     * Starts as "" so the `equals` call in `setPageName` has a non-null receiver.
     */
    private String keyword = "";
    private UserListAdapter userAdapter;
    private AfRecyclerView recyclerView;
    private TextView emptyText;
    private RelativeLayout emptyLayout;
    private List<AfUserInfo> userList = new ArrayList<>();
    /**
     * Next page to request; reset to 1 for a new search and set to key page + 1 after each
     * accepted reply.
     */
    private int pageNo = 1;
    /**
     * Cleared by a short page or error code 110005; only `onUserFeedLoaded` sets it back to true,
     * after a full page.
     */
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_search_usr_result, null);
        initViews(root);
        initData();
        return root;
    }

    /**
     * Replies with a non-`SearchPageKey` key are not filtered. Example: after a page-1 reply keyed
     * to page 1, `pageNo` becomes 2, so the next `onLoadMore` asks for page 2.
     */
    @Override
    public void onUserFeedLoaded(List<AfUserInfo> feedInfoList, List<AfInvestInfo> collectUserInfo,
                                 List<AfMusicColletInfo> collectMusicInfo,
                                 List<AfDuetInfo> afMusicuseList,
                                 List<AggBean> aggTagList,
                                 List<AggBean> aggSoundList,
                                 List<AggBean> aggSoundcategoryList,
                                 Object requestKey) {
        if (requestKey instanceof SearchPageKey && !((SearchPageKey) requestKey).isFor(keyword, pageNo)) {
            return;
        }
        // On page 1 the old results are cleared, so a new keyword replaces the list instead of
        // extending it.
        if (pageNo == 1 && null != userAdapter && userAdapter.getItemCount() > 0) {
            userAdapter.clear();
        }
        recyclerView.completeLoadMore();
        recyclerView.completeRefresh();
        // An empty first page shows the empty layout and leaves `hasMore` as it was. An empty
        // later page takes the else branch: size 0 is not 10, so load-more is switched off.
        if (feedInfoList.size() == 0 && pageNo == 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new PairFlags(true, true));
        } else {
            // a full page of 10 means more results may follow
            if (feedInfoList.size() == 10) {
                hasMore = true;
            } else {
                hasMore = false;
                recyclerView.setLoadMoreEnabled(false);
            }
            userAdapter.appendUsers(feedInfoList, keyword);
            EventBus.getDefault().post(new PairFlags(true, false));
            emptyLayout.setVisibility(View.GONE);
        }
        // `getPage()` is cast to int before adding 1.
        if (null != requestKey && requestKey instanceof SearchPageKey) {
            SearchPageKey searchPageKey = (SearchPageKey) requestKey;
            pageNo = (int) (searchPageKey.getPage() + 1);
        }
    }

    /**
     * Retries only when the bean's retry flag is set and its type is 50, searching again with the
     * current keyword and `pageNo`.
     */
    @Override
    public void retryRequest(LoopRetryBean retryBean) {
        if (null != retryBean) {
            if (retryBean.getRetry()) {
                if (retryBean.getType() == 50) {
                    if (null != presenter) {
                        presenter.search(keyword, 2, 10, pageNo);
                    }
                }
            }
        }
    }

    /**
     * An empty name is ignored after page views are enabled.
     */
    @Override
    public void setPageName(String pageName) {
        setPvEnabled(true);
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        boolean isValid = false;
        if (!keyword.equals(pageName)) {
            this.keyword = pageName;
            isValid = true;
        }

        // Searches from page 1 when the keyword changed, or when it is the same but the adapter is
        // still empty. Example: keyword "a" with 5 items shown and `setPageName("a")` sends no
        // request and only posts `PairFlags(true, false)`.
        if ((null != presenter && null != userAdapter && userAdapter.getItemCount() < 1) || isValid) {
            pageNo = 1;
            if (recyclerView != null) {
                recyclerView.setLoadMoreEnabled(true);
            }
            if (null != presenter) {
                presenter.search(pageName, 2, 10, pageNo);
            }
        } else {
            EventBus.getDefault().post(new PairFlags(true, false));
        }
    }

    /**
     * Branches that send no request call `completeLoadMore` themselves; after a request,
     * `onUserFeedLoaded` or `onUserFeedError` ends the spinner.
     */
    @Override
    public void onLoadMore() {
        if (hasMore) {
            if (NetworkUtils2.isNetworkAvailable(getContext())) {
                if (!TextUtils.isEmpty(keyword)) {
                    presenter.search(keyword, 2, 10, pageNo);
                } else {
                    recyclerView.setLoadMoreEnabled(false);
                    showToastRes(R.string.no_more_data);
                    recyclerView.completeLoadMore();
                }
            } else {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                recyclerView.completeLoadMore();
            }
        } else {
            recyclerView.completeLoadMore();
        }

    }


    @Override
    public void onRefresh() {

    }

    protected void initData() {

    }

    /**
     * Refresh is disabled, so the empty `onRefresh` does not run from a pull gesture; item clicks
     * come back to this fragment through `UserActionListener`.
     */
    protected void initViews(View view) {
        emptyLayout = view.findViewById(R.id.layout_empty);
        emptyText = view.findViewById(R.id.text_empty);
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        userAdapter = new UserListAdapter(userList, getContext());
        userAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(userAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getContext(), 1,
                1,
                ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_d9d9d9)));
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);

    }

    /**
     * A retry is queued only when the network is up, `CommonUtils` classifies the code as an
     * error, and `bizId` is under its retry limit. In that branch load-more is not completed and
     * no `PairFlags` is posted.
     */
    @Override
    public void onUserFeedError(int bizId, int code, String message, Object requestKey) {
        if (AndroidUtils.isNetworkAvailable() && CommonUtils.isErrorCode(code) && !isRetryLimited(bizId)) {
            LoopRetryBean retryBean = new LoopRetryBean(bizId);
            enqueueRetry(retryBean);
        } else {
            // 110005 ends paging like a short page; -99 shows the network-unavailable toast; any
            // other code shows the server message.
            if (code == 110005) {
                hasMore = false;
                recyclerView.setLoadMoreEnabled(false);
                showToastRes(com.talriza.chat.net.R.string.no_more_data);
            } else if (code == -99) {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
            } else {
                showToast(message);
            }
            recyclerView.completeLoadMore();
            EventBus.getDefault().post(new PairFlags(false, true));
        }
    }

    /**
     * Reports the click under "Users" with the current keyword before opening the user's page.
     */
    @Override
    public void onItemClick(View view, AfUserInfo user) {
        SearchReporter.reportSearchClick("Users", keyword, user);
        PersonActivity.startPersonPageDefault(getContext(), user);
    }

    @Override
    public void onFollowClick(View view, AfUserInfo user) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected SearchResultPresenter createPresenter() {
        return new SearchResultPresenter();
    }

    @Override
    public int getPageId() {
        return 34;
    }

    @Override
    public String getClsName() {
        return "UserFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inside a `MainTabFragment`, page views are also gated on that parent's current tab being 3.
     */
    @Override
    public boolean canReportPv() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof MainTabFragment) {
            return super.canReportPv() && ((MainTabFragment) parentFragment).getCurrentTab() == 3;
        }
        return super.canReportPv();
    }
}
