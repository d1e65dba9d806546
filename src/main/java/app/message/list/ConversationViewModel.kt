/*
 * Builds the conversation list off the main thread and publishes it through a LiveData.
 * requestLoad submits loadConversations to the shared default executor. That method turns each
 * entry from ImChatManager.getConversations() into a ConversationListInfo and sorts the list
 * newest-first. It then hands the list to postResult together with the conversations LiveData.
 * loadTask is created lazily on the first request, used after every logged-in load, and cleared
 * when the view model is cleared.
 */
package app.message.list

import androidx.lifecycle.MutableLiveData
import executor.AppExecutors
import app.res5.ImChatManager
import app.retry.LoopViewModel
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.user.IMChatInfo
import com.talriza.chat.im.ui.conversation.info.ConversationListInfo
import com.talriza.chat.utils.AppPreferences

/**
 * 会话列表
 */
class ConversationViewModel : LoopViewModel() {
    /**
     * Created on the first requestLoad and cleared in onCleared.
     */
    private var loadTask : ImUserStatusManager? = null
    private val conversations: MutableLiveData<List<ConversationListInfo>> = MutableLiveData()

    override fun onCleared() {
        super.onCleared()
        loadTask?.clear()
    }

    /**
     * Each call schedules one full reload on the default executor. If AppExecutors has no default
     * executor, nothing is loaded and observers see no update. loadTask is created only once and
     * reused by later calls.
     */
    fun requestLoad() {
        if (loadTask == null) {
            loadTask = ImUserStatusManager()
        }

        AppExecutors.getInstance().defaultExecutor?.also {
            it.submit(Runnable { loadConversations() })
        }
    }

    private fun loadConversations() {

        //只有在已登录状态下，才需要去加载啊
        val preferences = AppPreferences.getInstance()
        // A logged-out user gets an empty list rather than no result, so observers still clear
        // stale rows, and the user-sync step at the end is skipped.
        if (preferences.isLoggedIn() == false) {
            val data = ArrayList<ConversationListInfo>()
            postResult(data, conversations)
            return;
        }

        //客户端接管后，对应的数据是空的。
        val data = ArrayList<ConversationListInfo>()

        val allMsg = ImChatManager.getConversations()
        if (allMsg != null) {
            val set= allMsg.entries

            for (entry in set) {
                val conversation = entry.value
                val userInfo = IMChatInfo(entry.key, conversation.peerUserId, conversation.peerName, conversation.peerAvatar)
                // A conversation with no last message produces a null lastMsg, which the sort
                // treats as time 0.
                val lastMsg = conversation.lastMessage()?.let { IMMessage(it) }
                data.add(ConversationListInfo(entry.key, userInfo, lastMsg, conversation.unreadCount(), false))
            }

        }

        data.sortWith(Comparator { left, right ->  compareByLastMessage(left, right)})

        postResult(data, conversations)

        loadTask?.syncPendingUsers()
    }


    /**
     * Sorts descending by the last message's local time. For left = 100 and right = 200, the
     * result is 1, so left goes after right. Missing messages count as 0 and sink to the bottom.
     */
    private fun compareByLastMessage(left: ConversationListInfo,
                                     right: ConversationListInfo): Int {
        val rightTime = right.lastMsg?.localTime() ?: 0L
        val leftTime = left.lastMsg?.localTime() ?: 0L
        return when {
            rightTime - leftTime > 0 -> 1
            rightTime - leftTime < 0 -> -1
            else -> 0
        }
    }



    fun getConversations(): MutableLiveData<List<ConversationListInfo>> {
        return conversations
    }

}
