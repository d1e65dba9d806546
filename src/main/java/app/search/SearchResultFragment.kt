/*
 * Shows paged search results for one aggregate type, picked by searchType: 6 is MV, 7 is Stickers
 * and 8 is Movie Show. Searches go through SearchResultPresenter in pages of 10. setPageName
 * starts a search for a new keyword at page 1, and onLoadMore requests the next page. Results
 * arrive in onUserFeedLoaded, or in onUserFeedError on failure. keyword, pageIndex and hasMore are
 * the shared paging state. Outcomes are broadcast as PairFlags on EventBus.
 */
package app.search

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.page.BasePresenterFragment
import app.callback5.UserListReceiver
import app.data2.SearchPageKey
import app.editor.callback.ViewActionListener
import app.feed.AggAdapter
import app.report2.SearchReporter
import app.ui.recycler.DividerItemDecoration
import com.talriza.chat.R
import com.talriza.chat.base.viewmodel.LoopRetryBean
import com.talriza.chat.collect.activity.AggregatePageActivity
import com.talriza.chat.collect.common.bean.AfMusicColletInfo
import com.talriza.chat.collect.fragment.info.AggBean
import com.talriza.chat.discover.common.protocal.impl.SearchResultPresenter
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import com.talriza.chat.utils.CommonUtils
import app.util2.AndroidUtils
import app.util2.NetworkUtils2
import de.greenrobot.event.EventBus
import app.data.model.PairFlags

class SearchResultFragment: BasePresenterFragment<UserListReceiver, SearchResultPresenter>(), UserListReceiver, AfRecyclerView.LoadingListener, ViewActionListener {

    private var recyclerView: AfRecyclerView? = null
    private var adapter: AggAdapter? = null
    private var emptyView: RelativeLayout? = null

    /**
     * Keeps this default only until onCreate reads the argument stored by newInstance. If
     * arguments exist but lack the key, getInt returns 0, which matches none of the types.
     */
    private var searchType: Int = 6

    private var keyword = ""
    /**
     * Holds the 1-based page to request. It advances only from the SearchPageKey of a response.
     */
    private var pageIndex = 1
    private var hasMore = true

    companion object {

        fun newInstance(searchType: Int): SearchResultFragment {
            val fragment = SearchResultFragment()
            val bundle = Bundle()
            bundle.putInt("SEARCH_DATA_TYPE", searchType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            searchType = it.getInt("SEARCH_DATA_TYPE")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.joox_user_search_result_list, null)
        initViews(view)
        return view
    }

    private fun initViews(view: View) {
        emptyView = view.findViewById(R.id.empty_view)
        recyclerView = view.findViewById(R.id.rv_container)
        recyclerView?.run {
            layoutManager = LinearLayoutManager(context)
            // Inside run, adapter resolves to the RecyclerView's own property. The explicit this@
            // assignment is what fills the fragment's field, which the other methods read.
            adapter = AggAdapter(context, lifecycle).also {
                this@SearchResultFragment.adapter = it
            }.apply {
                setOnItemClickListener(this@SearchResultFragment)
            }
            addItemDecoration(DividerItemDecoration(context, 1, 1, ContextCompat.getColor(context, com.talriza.chat.net.R.color.color_d9d9d9)))
            setLoadingListener(this@SearchResultFragment)
            // Pull-to-refresh stays off, and onRefresh is deliberately empty.
            setRefreshEnabled(false)
            setLoadMoreEnabled(true)
        }
    }

    override fun onItemClick(view: View?, position: Int) {
    }

    override fun onViewAction(view: View?, data: Any?) {
        if (data is AggBean) {
            AggregatePageActivity.LAUNCHER.startFrom(requireContext(), data, null, null)

            // Types outside 6–8 still open the aggregate page but are not reported.
            val category = when (searchType) {
                6 -> "MV"
                7 -> "Stickers"
                8 -> "Movie Show"
                else -> null
            }
            category?.let {
                SearchReporter.reportSearchClick(category, keyword, data)
            }
        }
    }

    override fun onRefresh() {
        // Do nothing
    }

    override fun onLoadMore() {
        // Every branch ends with completeLoadMore so the loading footer stops.
        if (hasMore) {
            if (NetworkUtils2.isNetworkAvailable(context)) {
                // With no presenter or an empty keyword, paging is switched off and "no more data"
                // is shown.
                if (presenter != null && !TextUtils.isEmpty(keyword)) {
                    // The page size of 10 must match the == 10 check in showResults that decides
                    // hasMore.
                    presenter?.search(keyword, searchType, 10, pageIndex.toLong())
                } else {
                    recyclerView?.setLoadMoreEnabled(false)
                    showToastRes(R.string.no_more_data)
                    recyclerView?.completeLoadMore()
                }
            } else {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable)
                recyclerView?.completeLoadMore()
            }
        } else {
            recyclerView?.completeLoadMore()
        }
    }

    protected override fun createPresenter(): SearchResultPresenter {
        return SearchResultPresenter()
    }

    override fun setPageName(qureyString: String) {
        setPvEnabled(true)
        if (TextUtils.isEmpty(qureyString)) {
            return
        }
        var needSearch = false
        if (this.keyword != qureyString) {
            this.keyword = qureyString
            needSearch = true
        }
        // Repeating the same keyword does not search again while results are shown; it only posts
        // PairFlags(true, false). With an empty adapter, the same keyword is searched again from
        // page 1.
        if ((presenter != null && (adapter?.itemCount ?: 0) < 1) || needSearch) {
            pageIndex = 1
            recyclerView?.setLoadMoreEnabled(true)
            if (presenter != null && !TextUtils.isEmpty(qureyString)) {
                presenter?.search(qureyString, searchType, 10, pageIndex.toLong())
            }
        } else {
            EventBus.getDefault().post(PairFlags(true, false))
        }
    }

    override fun onUserFeedLoaded(userList: List<AfUserInfo>?, investList: List<AfInvestInfo>?, musicList: List<AfMusicColletInfo>?, duetList: List<AfDuetInfo>?, stickerList: List<AggBean>?, mvList: List<AggBean>?, movieShowList: List<AggBean>?, extra: Any?) {
        // Drops replies for an older keyword or page, for example a late page-1 reply that arrives
        // after the keyword changed. An extra that is not a SearchPageKey passes through.
        if (extra is SearchPageKey && !extra.isFor(keyword, pageIndex.toLong())) {
            return
        }
        var listData: List<AggBean>? = null
        // Any other searchType leaves listData null.
        when (searchType) {
            6 -> listData = mvList
            7 -> listData = stickerList
            8 -> listData = movieShowList
        }
        showResults(listData)
        if (extra is SearchPageKey) {
            // Runs after showResults, so showResults still sees the requested page. For example, a
            // reply for page 1 sets pageIndex to 2.
            pageIndex = (extra.page + 1L).toInt()
        }
    }

    override fun onUserFeedError(requestType: Int, errorCode: Int, msg: String?, extra: Any?) {
        // Retryable errors are queued and return early, skipping the toast, completeLoadMore and
        // the EventBus post.
        if (AndroidUtils.isNetworkAvailable() &&
            CommonUtils.isErrorCode(errorCode) && !isRetryLimited(requestType)) {
            enqueueRetry(LoopRetryBean(requestType))
            return
        }
        when (errorCode) {
            -99 -> {
                // The network toast is shown only while the fragment is visible to the user.
                if (userVisibleHint) {
                    showToastRes(com.talriza.chat.net.R.string.base_network_unavailable)
                }
            }
            110005 -> {
                // Error 110005 is treated as the end of the results.
                hasMore = false
                recyclerView?.setLoadMoreEnabled(false)
                showToastRes(com.talriza.chat.net.R.string.no_more_data)
            }
            else -> {
                showToast(msg)
            }
        }
        recyclerView?.completeLoadMore()
        EventBus.getDefault().post(PairFlags(false, true))
    }

    private fun showResults(dataList: List<AggBean>?) {
        // Page 1 replaces any existing items instead of appending to them.
        if (pageIndex == 1) {
            if ((adapter?.itemCount ?: 0) > 0) {
                adapter?.clear2()
            }
        }
        recyclerView?.completeLoadMore()
        recyclerView?.completeRefresh()
        // A null list has no size of 0, so it takes the else branch and ends paging.
        if (dataList?.size == 0 && pageIndex == 1) {
            emptyView?.visibility = View.VISIBLE        //搜索不到内容，显示空白页面
            EventBus.getDefault().post(PairFlags(true, true))
        } else {
            // Only a full page of 10 keeps paging on. For example, 7 results marks this as the
            // last page.
            if (dataList?.size == 10) {
                hasMore = true
            } else {
                hasMore = false
                recyclerView?.setNoMoreConent(true)
                recyclerView?.setLoadMoreEnabled(false)
            }
            adapter?.appendData(dataList, keyword)
            EventBus.getDefault().post(PairFlags(true, false))
            emptyView?.visibility = View.GONE
        }
    }

    override fun getClsName(): String {
        return "AggSearchFragment"
    }

    override fun getPageId(): Int {
        // Each type has its own page id; other values fall back to the superclass.
        return when (searchType) {
            6 -> 128
            7 -> 130
            8 -> 129
            else -> super.getPageId()
        }
    }
}
