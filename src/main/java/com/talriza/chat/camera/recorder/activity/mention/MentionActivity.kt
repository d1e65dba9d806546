/*
 * Loads pages of followed users for KvStoreHolder.userId and shows them in an AfRecyclerView with
 * load-more. When there is nothing to list, it falls back to an empty view or a no-network
 * placeholder. Every load goes through requestFollows, which sends the shared timestamp cursor. A
 * successful page goes to onRefreshResult when the cursor is not positive, otherwise to
 * onLoadMoreResult, and both move the cursor on from the returned list. Failures go to
 * onRequestFail, which picks a state by response code. Load-more, the retry button, reconnection
 * and loop-retry events all end in requestFollows.
 */
package com.talriza.chat.camera.recorder.activity.mention

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.page.BaseActivity
import app.data.KvStoreHolder
import app.hosts.HostUrls
import logging.Logger2
import com.blankj.utilcode.util.NetworkUtils
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.lib.view.DefaultView
import com.tn.lib.view.ToolBar
import com.talriza.chat.R
import com.talriza.chat.base.net.NetworkTypeUtils
import com.talriza.chat.base.viewmodel.LoopRetryBean
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import com.talriza.chat.utils.CommonUtils
import app.util2.AndroidUtils
import kotlinx.coroutines.launch

class MentionActivity : BaseActivity(), AfRecyclerView.LoadingListener {
    private var recyclerView: AfRecyclerView? = null

    private val logTag = "MentionActivityTag"
    private var adapter: MentionAdapter? = null
    private var toolBar: ToolBar? = null
    private var hasMore = false
    /**
     * Paging cursor sent as the timestamp query parameter. -1 asks for the first page, and after
     * each non-empty page it becomes CommonUtils.getLatestFollowTime of that page.
     */
    private var timestamp: Long = -1
    private var emptyView: DefaultView? = null
    /**
     * Read only in onRequestFail: while true, a 110005 failure with an empty adapter shows the
     * empty view.
     */
    private var showEmptyOnNoMore: Boolean = true

    @SuppressLint("NotifyDataSetChanged")
    private fun onLoadMoreResult(dataSize: Int, list: List<AfUserInfo>?) {
        if (dataSize > 0) {
            Logger2.debug(logTag, "loadMoreData dataSize=$dataSize ")
            list?.let {
                timestamp = CommonUtils.getLatestFollowTime(it)
                adapter?.appendList(it)
            }
        } else {
            Logger2.debug(logTag, "loadMoreData no more data")
            recyclerView?.setNoMoreConent(true)
            recyclerView?.setNoMore(true)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds the placeholder that onRequestFail puts into the list. Its button opens system
     * settings when NetworkTypeUtils reports "none", and otherwise retries through onRefresh,
     * which also resets the cursor.
     */
    private fun getNoNetworkView(): View {
        val tipNoNet = DefaultView(this)
        tipNoNet.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tipNoNet.gravity = Gravity.CENTER_HORIZONTAL
        tipNoNet.style = DefaultView.DefaultViewStyle.STYLE_NO_BTN
        tipNoNet.titleText = getString(R.string.no_internet)
        tipNoNet.descText = getString(R.string.disconnect_select_mv_cut_tips)
        tipNoNet.tipOperationText = getString(R.string.retry_connect)
        tipNoNet.defaultImage = R.mipmap.ic_no_data_no_network
        tipNoNet.setTipOperationClickListener {
            StatisticsManager.reportSimpleLaunch(100081)
            if (TextUtils.equals(NetworkTypeUtils.getNetworkType(this), "none")) {
                CommonUtils.openSettings(this)
            } else {
                onRefresh()
            }
        }
        return tipNoNet;
    }


    /**
     * A non-empty page replaces the adapter contents and hides the empty view. An empty page shows
     * the no-data state and leaves both the adapter and the cursor untouched.
     */
    private fun onRefreshResult(dataSize: Int, list: List<AfUserInfo>?) {
        if (dataSize > 0) {
            showEmptyState(false, 0, 0)
            list?.let {
                timestamp = CommonUtils.getLatestFollowTime(it)
                adapter?.refreshList(it)
            }
        } else {
            showEmptyState(true, R.string.no_data, R.drawable.ic_no_data)
        }
    }

    private fun initToolBar() {
        this.toolBar = findViewById(R.id.toolBar)
        toolBar?.setIvBackOnClickListener {
            onBackPressed()
        }
        toolBar?.setTitleText(getString(R.string.camera_publish_mention_at))
    }

    /**
     * recyclerView must already have been looked up by initData, or the safe calls below leave the
     * list without an adapter or a listener. Refresh is disabled on the list, so in this class
     * onRefresh is called by the retry button and the reconnect listener.
     */
    override fun initView(savedInstanceState: Bundle?) {
        requestFollows()
        adapter = MentionAdapter(this)
        recyclerView?.adapter = adapter;
        recyclerView?.setLoadingListener(this)
        recyclerView?.setRefreshEnabled(false)
        recyclerView?.setLoadMoreEnabled(true)
        NetworkUtils.registerNetworkStatusChangedListener(networkListener)
    }

    override fun initData(savedInstanceState: Bundle?) {
        emptyView = findViewById(R.id.default_empty_view)
        recyclerView = findViewById(R.id.recy_follow_list)
        recyclerView?.let { recyclerView ->
            recyclerView.setItemAnimator(null);
            val linearLayoutManager = LinearLayoutManager(this)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = linearLayoutManager;
        }
    }

    override fun initArguments(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_mention)
        setTranslucentStatus(true, true)
        initToolBar()
    }

    override fun onLoadMore() {
        requestFollows()
    }

    override fun onRefresh() {
        // Resetting the cursor makes requestFollows treat the next result as a first page, so that
        // page replaces the list instead of being appended.
        timestamp = -1
        requestFollows()
    }


    override fun onDestroy() {
        super.onDestroy()
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener)
    }

    override fun isPageLogEnabled(): Boolean {
        return false
    }

    /**
     * Reruns the request with the current cursor only for a retry event of type 112. Null data and
     * other types are ignored.
     */
    override fun onRefreshData(data: LoopRetryBean?) {
        if (data != null) {
            if (data.retry && 112 == data.type) {
                requestFollows()
            }
        }
    }

    private var networkListener =
        object : NetworkUtils.OnNetworkStatusChangedListener {
            override fun onConnected(networkType: NetworkUtils.NetworkType) {
                // A null adapter yields null, which is not 0, so nothing happens before initView.
                // A list that already has items is not reloaded.
                if (adapter?.itemCount == 0) {
                    onRefresh()
                }
            }

            override fun onDisconnected() {

            }
        }

    /**
     * A null code matches no branch. 110005 ends paging. 9003 and 1000 stop both indicators and
     * show the getNoNetworkView placeholder inside the list, not in emptyView.
     */
    fun onRequestFail(code: Int?) {
        if (code == 110005) {
            hasMore = false
            recyclerView!!.setNoMore(true)
            if (showEmptyOnNoMore && (adapter?.itemCount ?: 0) == 0) {
                showEmptyState(true, R.string.no_data, R.drawable.ic_no_data)
            }
        }
        if (code == 9003 || code == 1000) {
            recyclerView?.completeLoadMore()
            recyclerView?.completeRefresh()
            recyclerView?.setEmptyViewType(0)
            recyclerView?.setDefaultView(true)
            recyclerView?.setDefaultView(getNoNetworkView())
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Swaps visibility between the list and emptyView. strId and imgResId are used only when show
     * is true, so the caller that hides the view passes 0 for both.
     */
    fun showEmptyState(show: Boolean, @StringRes strId: Int, @DrawableRes imgResId: Int) {
        if (show) {
            recyclerView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
            emptyView?.style = DefaultView.DefaultViewStyle.STYLE_IMAGE_DES
            emptyView?.setPadding(0, AndroidUtils.dpToPxInt(this, 136), 0, 0)
            emptyView?.descText = getText(strId)
            emptyView?.defaultImage = imgResId
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        }
    }


    /**
     * Created on the first requestFollows call and reused for every later page.
     */
    private val mentionApi: MentionFollowApi by lazy {
        RetrofitServiceGenerator.getInstance().getPlainService(MentionFollowApi::class.java)
    }

    private fun requestFollows() {
        lifecycleScope.launch {
            // With CREATED, the block runs while the activity is at least created and is cancelled
            // on destroy, so a response that arrives after onDestroy is not handled.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                val response = request(
                    block = {
                        Logger2.debug(logTag, "request mTimestamp=$timestamp")
                        mentionApi.getFollowList(
                            HostUrls.getConfigHost(),
                            KvStoreHolder.userId,
                            timestamp,
                            "following"
                        )
                    })
                when (response) {
                    is ApiResult.Success -> {
                        val data = response.data
                        recyclerView?.completeLoadMore()
                        // Only a body code of "0" touches the list; other codes only stop the
                        // load-more indicator.
                        if (TextUtils.equals(data?.code, "0")) {
                            hasMore = true
                            val list = data?.data
                            // a positive timestamp means the next page is being requested
                            val isLoadMore = timestamp > 0
                            Logger2.debug(logTag, "doSuccess isLoadMore：$isLoadMore")
                            // For example, the first request carries -1 and goes to
                            // onRefreshResult, which sets the cursor from that page. If the new
                            // cursor is positive, the next onLoadMore lands here and appends.
                            if (isLoadMore) {
                                onLoadMoreResult(list?.size ?: 0, list)
                            } else {
                                onRefreshResult(list?.size ?: 0, list)
                            }
                        }
                    }

                    is ApiResult.Fail -> {
                        Logger2.error(logTag, "doFail code=" + response.code + ",msg=" + response.msg)
                        this@MentionActivity.onRequestFail(response.code)
                    }

                }
            }
        }
    }

    companion object
}
