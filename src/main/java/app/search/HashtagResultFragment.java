/*
 * Shows paged hashtag search results, held as AfInvestInfo items, in a recycler list fed by a
 * SearchResultPresenter. A new or empty search starts at page 1 in setPageName, and scrolling
 * requests the page stored in pageNo through onLoadMore. Replies arrive in onUserFeedLoaded, which
 * ignores keys that no longer fit the current keyword and page, appends the items and advances
 * pageNo from the key. Errors either go to a retry queue that retryRequest later replays, or end
 * the load with a toast. Each outcome posts a PairFlags event on the default EventBus.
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

import app.base.page.BasePresenterFragment;
import app.callback5.UserListReceiver;
import app.data2.SearchPageKey;
import app.editor.callback.ViewActionListener;
import app.feed.InvestListAdapter;
import app.report2.SearchReporter;
import app.ui.recycler.DividerItemDecoration;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import com.talriza.chat.R;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.collect.fragment.info.AggBean;
import com.talriza.chat.discover.common.protocal.impl.SearchResultPresenter;
import com.talriza.chat.main.tab.MainTabFragment;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import app.data.model.PairFlags;

import java.util.ArrayList;
import java.util.List;

public class HashtagResultFragment extends BasePresenterFragment<UserListReceiver, SearchResultPresenter> implements UserListReceiver, AfRecyclerView.LoadingListener, ViewActionListener {
    private RelativeLayout emptyView;
    private AfRecyclerView recyclerView;
    private InvestListAdapter adapter;
    /**
     * An empty starting value makes the first non-empty hashtag count as new.
     */
    private String keyword = "";
    private List<AfInvestInfo> resultList = new ArrayList<>();
    private TextView tipView;

    /**
     * Next page to request; set back to 1 for a new search and to the reply's page plus one after
     * each accepted reply.
     */
    private int pageNo = 1;
    /**
     * Cleared by a short page or the end-of-data code, so later onLoadMore calls only close the
     * footer.
     */
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before the view is returned, since replies use recyclerView and
        // emptyView without null checks.
        View v = inflater.inflate(2131558647, null);
        initViews(v);
        initData();
        return v;
    }


    @Override
    protected SearchResultPresenter createPresenter() {
        return new SearchResultPresenter();
    }

    @Override
    public void onUserFeedLoaded(List<AfUserInfo> userList, List<AfInvestInfo> investList, List<AfMusicColletInfo> collectList, List<AfDuetInfo> duetList, List<AggBean> userActiveBean, List<AggBean> investActiveBearn, List<AggBean> collectActiveBean, Object pagekey) {
        // A SearchPageKey that fails isFor for the current keyword and pageNo marks a stale reply,
        // which is dropped before any state changes; keys of other types pass.
        if (pagekey instanceof SearchPageKey && !((SearchPageKey) pagekey).isFor(keyword, pageNo)) {
            return;
        }
        // Page 1 replaces existing items instead of appending to them.
        if (pageNo == 1 && adapter != null && adapter.getItemCount() > 0) {
            adapter.clear();
        }

        recyclerView.completeLoadMore();
        recyclerView.completeRefresh();

        // Only an empty first page shows the empty view and posts (true, true); an empty later
        // page ends paging in the else branch.
        if (investList.size() == 0 && pageNo == 1) {
            emptyView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new PairFlags(true, true));
        } else {
            // A full page of 10, the size requested in search, keeps paging on; for example 4
            // items sets hasMore false and disables load-more.
            if (investList.size() == 10) {
                hasMore = true;
            } else {
                hasMore = false;
                recyclerView.setLoadMoreEnabled(false);
            }
            adapter.appendItems((List) investList, keyword);
            EventBus.getDefault().post(new PairFlags(true, false));
            emptyView.setVisibility(View.GONE);
        }
        if (pagekey instanceof SearchPageKey) {
            // Example: a reply for page 1 sets pageNo to 2.
            pageNo = (int) (((SearchPageKey) pagekey).getPage() + 1);
        }

    }


    @Override
    public void retryRequest(LoopRetryBean loopRetryBean) {
        // Acts only on retry beans of type 50 with the retry flag set, searching again with the
        // current keyword and page.
        if (loopRetryBean != null && loopRetryBean.getRetry() && loopRetryBean.getType() == 50) {
            SearchResultPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.search(keyword, 3, 10, pageNo);
            }
        }
    }

    @Override
    public void setPageName(String hashtag) {
        // Enabled before the empty check, so an empty hashtag still turns page-view reporting on.
        setPvEnabled(true);
        if (TextUtils.isEmpty(hashtag)) {
            return;
        }

        boolean isNew = false;
        if (!keyword.equals(hashtag)) {
            keyword = hashtag;
            isNew = true;
        }

        SearchResultPresenter presenter = this.presenter;
        InvestListAdapter adapter2 = adapter;
        // Restarts at page 1 for a changed keyword or an empty list with presenter and adapter
        // present; otherwise keeps the current results and posts (true, false).
        if ((presenter != null && adapter2 != null && adapter2.getItemCount() < 1) || isNew) {
            pageNo = 1;
            // Load-more may have been switched off by the previous search's last page.
            if (recyclerView != null) {
                recyclerView.setLoadMoreEnabled(true);
            }
            if (presenter != null && !TextUtils.isEmpty(hashtag)) {
                presenter.search(hashtag, 3, 10, pageNo);
            }
        } else {
            EventBus.getDefault().post(new PairFlags(true, false));
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onViewAction(View view,Object target) {
        // Reports the click under "Hashtags", then opens the detail screen for the target's type;
        // targets of other types are only reported.
        SearchReporter.reportSearchClick("Hashtags",keyword,target);
        if (target instanceof AfMusicColletInfo) {
            MusicCollectActivity.launch(getContext(), (AfMusicColletInfo) target);
        } else  if (target instanceof AfInvestInfo) {
            InvestDetailActivity.openInvestDetail(getContext(), (AfInvestInfo) target);
        }  else  if (target instanceof AfDuetInfo) {
            InvestDetailActivity.openDuetDetail(getContext(), (AfDuetInfo) target);
        }
    }

    @Override
    public void onItemClick(View view, int positon) {
    }

    /**
     * Empty; refresh is turned off in initViews.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The loading footer closes right away on every path that does not start a search; a
        // started search closes it when its reply or error arrives.
        if (hasMore) {
            if (NetworkUtils2.isNetworkAvailable(getContext())) {
                SearchResultPresenter presenter = this.presenter;
                if (presenter != null && !TextUtils.isEmpty(keyword)) {
                    presenter.search(keyword, 3, 10, pageNo);
                } else {
                    recyclerView.setLoadMoreEnabled(false);
                    showToast(getString(2131886439));
                    recyclerView.completeLoadMore();
                }
            } else {
                showToast(getString(com.talriza.chat.net.R.string.base_network_unavailable));
                recyclerView.completeLoadMore();
            }
        } else {
            recyclerView.completeLoadMore();
        }
    }

    protected void initViews(View v) {
        emptyView = v.findViewById(R.id.empttyview);
        tipView = v.findViewById(R.id.tip_text);
        recyclerView = v.findViewById(R.id.afrecyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Adapter shares resultList and sends clicks back to this fragment.
        adapter = new InvestListAdapter(resultList, getContext(), getLifecycle());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                1, 1, ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_d9d9d9)));
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
    }


    protected void initData() {
    }

    @Override
    public void onUserFeedError(int taskId, int errorCode, String msg, Object extra) {
        // Retryable errors with the network available and the retry limit not reached are queued
        // and return early, without closing the footer or posting an event.
        if (AndroidUtils.isNetworkAvailable() && CommonUtils.isErrorCode(errorCode) && !isRetryLimited(taskId)) {
            enqueueRetry(new LoopRetryBean(taskId));
            return;
        }

        // Code 110005 stops paging the same way a short page does.
        if (errorCode == 110005) {
            hasMore = false;
            recyclerView.setLoadMoreEnabled(false);
            showToastRes(com.talriza.chat.net.R.string.no_more_data);
        } else if (errorCode == -99) {
            // Unlike DuetResultFragment, this toast is shown whether or not the fragment is
            // visible.
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        } else {
            showToast(msg);
        }

        // Runs for every error that is not retried, closing the footer before (false, true) is
        // posted.
        recyclerView.completeLoadMore();
        EventBus.getDefault().post(new PairFlags(false, true));

    }

    @Override
    public String getClsName() {
        return "ActivetsFragment";
    }

    @Override
    public boolean canReportPv() {
        Fragment host = getParentFragment();
        if (host instanceof MainTabFragment) {
            // Inside a MainTabFragment, page views also require the host's current tab index to be
            // 3.
            return super.canReportPv() && ((MainTabFragment) host).getCurrentTabIndex() == 3;
        }
        return super.canReportPv();
    }

    @Override
    public int getPageId() {
        return 35;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
