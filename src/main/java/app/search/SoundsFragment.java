/*
 * Shows the sound results for a search keyword as a paged list with load-more. setPageName starts
 * a first-page request when the keyword changes or the list is empty; onLoadMore asks for the next
 * page. onUserFeedLoaded drops responses whose SearchPageKey is for another keyword or page,
 * appends the rest, updates hasMore and advances page from the key. The three fields keyword, page
 * and hasMore are shared by these methods and must stay consistent. Errors either queue a retry of
 * the current page or end paging, and EventBus PairFlags events report each outcome.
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
import app.data.model.PairFlags;
import app.data2.SearchPageKey;
import app.editor.callback.ViewActionListener;
import app.feed.MusicListAdapter;
import app.report2.SearchReporter;
import app.ui.recycler.DividerItemDecoration;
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

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * SoundsFragment 搜索tab页展示music（音乐信息）
 */
public class SoundsFragment extends BasePresenterFragment<UserListReceiver, SearchResultPresenter> implements UserListReceiver, AfRecyclerView.LoadingListener, ViewActionListener {
    private RelativeLayout emptyLayout;
    private TextView titleText;
    /**
     * Paging list. bindViews turns pull-to-refresh off and load-more on.
     */
    private AfRecyclerView recyclerView;
    private MusicListAdapter soundsAdapter;
    /**
     * Compared in setPageName to detect a new search and passed with each request and append.
     */
    private String keyword = "";
    /**
     * Next page to request. It is reset to 1 for a new search and otherwise set only from the
     * SearchPageKey of an accepted response.
     */
    private int page = 1;
    /**
     * True only when the last accepted page came back full. onLoadMore sends no request while it
     * is false.
     */
    private boolean hasMore = true;
    private List<AfMusicColletInfo> soundsList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sounds_layout, null);
        bindViews(view);
        loadInitialData();
        return view;
    }

    /**
     * Handles one page of sound results. On page 1 the old items are cleared before appending, so
     * a new keyword starts a fresh list. Both loading indicators are stopped on every response for
     * the page and keyword currently requested; a response for any other is ignored.
     */
    @Override
    public void onUserFeedLoaded(List<AfUserInfo> users, List<AfInvestInfo> investList, List<AfMusicColletInfo> sounds, List<AfDuetInfo> duets, List<AggBean> aggs1, List<AggBean> aggs2, List<AggBean> aggs3, Object cacheData) {
        // When cacheData is not a SearchPageKey, the response is accepted as is and page is not
        // advanced at the end.
        if (cacheData instanceof SearchPageKey && !((SearchPageKey) cacheData).isFor(keyword, page)) {
            return;
        }
        // Clearing happens only for page 1, so later pages append below the items already shown.
        if (page == 1 && soundsAdapter != null && soundsAdapter.getItemCount() > 0) {
            soundsAdapter.clear();
        }
        recyclerView.completeLoadMore();
        recyclerView.completeRefresh();
        // An empty later page does not show emptyLayout. It takes the else branch, where 0 differs
        // from 10, so paging stops with the current items kept.
        if (sounds.size() == 0 && page == 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new PairFlags(true, true));
        } else {
            // A full page is exactly 10 items, the same count passed to each search. For example,
            // a first page of 10 keeps paging on, and a second page of 4 sets hasMore false and
            // disables load-more.
            if (sounds.size() == 10) {
                hasMore = true;
            } else {
                hasMore = false;
                recyclerView.setLoadMoreEnabled(false);
            }
            soundsAdapter.appendItems((List) sounds, keyword);
            EventBus.getDefault().post(new PairFlags(true, false));
            emptyLayout.setVisibility(View.GONE);
        }
        if (cacheData instanceof SearchPageKey) {
            // Advances from the answered page, not the current one. With a key for page 1, the
            // next onLoadMore requests page 2.
            page = (int) (((SearchPageKey) cacheData).getPage() + 1);
        }
    }

    @Override
    public void retryRequest(LoopRetryBean bean) {
        //重试请求
        if (bean != null && bean.getRetry()) {
            if (bean.getType() == 50) {
                //search music(sounds)
                if (presenter != null) {
                    // Replays the type-50 search with the current page, so a failed load-more is
                    // retried for the same page.
                    presenter.search(keyword, 4, 10, page);
                }
            }
        }
    }

    @Override
    public void setPageName(String pageName) {
        setPvEnabled(true);
        // Empty text returns after enabling page views, leaving the keyword, the list and page
        // unchanged.
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        boolean isKeywordChange = false;
        if (!keyword.equals(pageName)) {
            keyword = pageName;
            isKeywordChange = true;
        }
        // A search starts for a new keyword, or for the same keyword while the adapter is empty.
        // The same keyword with items already shown sends nothing. On a keyword change with no
        // presenter yet, page and load-more are reset but no request is sent.
        if ((presenter != null && soundsAdapter != null && soundsAdapter.getItemCount() < 1) || isKeywordChange) {
            page = 1;
            if (recyclerView != null) {
                recyclerView.setLoadMoreEnabled(true);
            }
            if (presenter != null && !TextUtils.isEmpty(pageName)) {
                presenter.search(keyword, 4, 10, page);
            }
        } else {
            // When nothing is requested, the same flags as a successful non-empty load are posted.
            EventBus.getDefault().post(new PairFlags(true, false));
        }
    }

    @Override
    public void onViewAction(View view, Object data) {
        // Clicks are reported under "Sounds". AggBean and other types are reported but open
        // nothing here.
        SearchReporter.reportSearchClick("Sounds", keyword, data);
        if (data instanceof AfMusicColletInfo) {
            MusicCollectActivity.launch(getContext(), (AfMusicColletInfo) data);
        } else if (data instanceof AfInvestInfo) {
            InvestDetailActivity.openInvestDetail(getContext(), (AfInvestInfo) data);
        } else if (data instanceof AfDuetInfo) {
            InvestDetailActivity.openDuetDetail(getContext(), (AfDuetInfo) data);
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page already advanced by the last accepted response. Each path that sends
        // no request calls completeLoadMore, so the footer never stays in its loading state.
        if (hasMore) {
            if (NetworkUtils2.isNetworkAvailable(getContext())) {
                if (!TextUtils.isEmpty(keyword)) {
                    presenter.search(keyword, 4, 10, page);
                } else {
                    // An empty keyword turns load-more off until setPageName turns it back on for
                    // a new search.
                    recyclerView.setLoadMoreEnabled(false);
                    showToastRes(R.string.tv_more);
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

    protected void bindViews(View view) {
        emptyLayout = (RelativeLayout) view.findViewById(R.id.hashtag_list_empty_layout);
        titleText = view.findViewById(R.id.endoflist_tv);
        recyclerView = (AfRecyclerView) view.findViewById(R.id.invest_lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        soundsAdapter = new MusicListAdapter(soundsList, getContext(), getLifecycle());
        soundsAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(soundsAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                1, 1,
                ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_d9d9d9)));
        // This fragment receives the recycler's onLoadMore callbacks; refresh is off, so onRefresh
        // is never needed.
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
    }

    /**
     * Kept empty: requests start from setPageName or onLoadMore instead.
     */
    protected void loadInitialData() {
    }


    @Override
    public void onUserFeedError(int feedType, int errCode, String errMsg, Object cacheData) {
        if (AndroidUtils.isNetworkAvailable() && CommonUtils.isErrorCode(errCode)) {
            // A retryable error with the network up queues a retry and returns, leaving the
            // load-more footer to the replayed request.
            if (!isRetryLimited(feedType)) {
                enqueueRetry(new LoopRetryBean(feedType));
                return;
            }
        }
        // Only the load-more indicator is stopped, because refresh is disabled in bindViews.
        recyclerView.completeLoadMore();
        // Code 110005 ends paging for the current keyword. The network-unavailable toast for -99
        // appears only when getUserVisibleHint() is true.
        if (errCode == 110005) {
            hasMore = false;
            recyclerView.setLoadMoreEnabled(false);
            showToastRes(com.talriza.chat.net.R.string.no_more_data);
        } else if (errCode == -99) {
            if (getUserVisibleHint()) {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
            }
        } else {
            showToast(errMsg);
        }

        // Posted on every error that is not queued for retry.
        EventBus.getDefault().post(new PairFlags(false, true));
    }


    @Override
    public void onItemClick(View itemView, int position) {
    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected SearchResultPresenter createPresenter() {
        return new SearchResultPresenter();
    }

    @Override
    public String getClsName() {
        return "SoundsFragment";
    }

    @Override
    public int getPageId() {
        return 36;
    }

    @Override
    public boolean canReportPv() {
        // Page views count only while a MainTabFragment parent is on tab index 3 and the base
        // check passes; with any other parent the base check alone decides.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof MainTabFragment) {
            return super.canReportPv() && ((MainTabFragment) parentFragment).getCurrentTabIndex() == 3;
        }
        return super.canReportPv();
    }
}
