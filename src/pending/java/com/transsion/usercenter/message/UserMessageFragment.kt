/*
 * Shows a paged list of user messages and routes taps on a row, avatar or nickname to other
 * screens. Loading always goes through lazyLoadData, which asks the view model for currentPage of
 * messageType. The observer in initViewModel then updates the paging state and the list. Refresh
 * resets the page to "1". Visibility and load-more calls fetch whatever page the last response
 * pointed to, and only while hasMorePages is true.
 */
package com.transsion.usercenter.message

import android.view.View
import adapter.MessageAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.transsion.baseui.fragment.BaseListFragment
import com.transsion.usercenter.R
import com.transsion.usercenter.message.bean.MessageEntity
import com.transsion.usercenter.message.model.UserMessageFragmentViewModel
import com.transsion.usercenter.profile.ProfileActivity

class UserMessageFragment : BaseListFragment<MessageEntity>() {

    private val viewModel by lazy { UserMessageFragmentViewModel() }
    /**
     * Sent with every fetch and never changed here.
     */
    private var messageType: String = "ALL"
    /**
     * Kept as a string because the server's nextPage value is stored back into it unchanged.
     */
    private var currentPage: String = "1"
    private var hasMorePages: Boolean = true


    override fun getTitle() = getString(R.string.user_messaeg_title)

    override fun initListeners() {
        super.initListeners()
        getListAdapter()?.j(R.id.rlLayout, R.id.imAvatar, R.id.tvNickName)
        getListAdapter()?.B0 { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }
    }

    /**
     * rlLayout opens a detail screen chosen by message type. Avatar and nickname open the sender's
     * profile, except for system messages.
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val messageEntity = adapter.Q(position) as MessageEntity
        when (view.id) {
            R.id.rlLayout -> {
                getListAdapter()?.let { adp ->
                    adp.Q(position)?.let {
                        if (messageEntity.type == "SYSTEM") {
                            // These extra keys match the @Autowired names in
                            // MessageDetailActivity.
                            ARouter.getInstance().build("/profile/message_detail")
                                .withString("msg_content", it.content)
                                .withString("msg_nickname", it.nickname)
                                .withString("msg_create_time", it.createdAt)
                                .navigation()
                        } else {
                            // Non-system messages open the related post by topicId.
                            ARouter.getInstance().build("/post/detail").withString("id", it.topicId)
                                .withBoolean("video_load_more", false).navigation()
                        }
                    }
                }
            }
            R.id.imAvatar, R.id.tvNickName -> {
                if (messageEntity.type == "SYSTEM") {
                    //系统昵称
                } else {
                    ProfileActivity.openProfile(messageEntity.sendUid)
                }
            }
        }
    }


    override fun initData() {
        super.initData()
        showEmptyView()
        setRefresh(true)
    }

    override fun initViewModel() {
        viewModel.getMessageData().observe(this) {
            // When the pager is null, hasMorePages and currentPage keep their old values. For
            // example, a pager with hasMore true and nextPage "2" sets currentPage to "2", so the
            // next fetch asks for page 2.
            it?.pager?.let { nextPage ->
                hasMorePages = nextPage.hasMore
                if (nextPage.hasMore) {
                    currentPage = nextPage.nextPage
                    loadMoreComplete()
                } else {
                    loadMoreEnd()
                }
            }
            val list = it?.list
            if (list != null) {
                if (isRefresh()) {
                    // The refresh flag is cleared only when a list arrives. After a null list it
                    // stays set, so the next response is also handled as a refresh.
                    setRefresh(false)
                    if (list.isEmpty()) {
                        //显示空页面
                        showEmptyView()
                    } else {
                        getListAdapter()?.y0(list)
                    }
                } else {
                    // Responses that are not refreshes go to the adapter through a separate call
                    // from refreshes.
                    getListAdapter()?.n(list)
                }
            } else {
                //显示加载异常
                showErrorView()
            }
        }
    }

    override fun onFragmentVisible() {
        // Because initData set the refresh flag, the first page loaded here is handled as a
        // refresh.
        if (hasMorePages) {
            onLoadMore()
        }
    }

    override fun onRefresh() {
        setRefresh(true)
        // Resetting both fields lets a later fetch start from page one even after an earlier
        // response reported no more pages.
        currentPage = "1"
        hasMorePages = true
        lazyLoadData()
    }

    override fun getToolbarTitle() = getString(R.string.user_messaeg_title)

    override fun onLoadMore() {
        lazyLoadData()
    }

    override fun lazyLoadData() {
        viewModel.fetchMessages(currentPage, messageType)
    }

    override fun createAdapter() = MessageAdapter()

    companion object {
        fun createInstance(): UserMessageFragment {
            return UserMessageFragment()
        }
    }
}
