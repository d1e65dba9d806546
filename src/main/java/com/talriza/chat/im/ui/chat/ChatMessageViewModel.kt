/*
 * Loads one user's conversation on a pool thread and publishes it through two LiveData streams.
 * `messages` gets the newest page, or everything from the oldest shown message onward.
 * `historyMessages` gets the page just before that message. `oldestShown` is the cursor both
 * loaders share: each call moves it back to the first message it posted. `loadMessagesAsync` falls
 * back to a full load until `fetchUserMessages` has recorded a user.
 */
package com.talriza.chat.im.ui.chat

import androidx.lifecycle.MutableLiveData
import app.res5.ImChatManager
import com.lannetro.im.user.ImMessageStore
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.util.ThreadPool
import app.viewmodel2.SafeLiveDataViewModel
import java.io.IOException

class ChatMessageViewModel: SafeLiveDataViewModel() {

    val messages = MutableLiveData<List<IMMessage>>()
    val historyMessages = MutableLiveData<List<IMMessage>>()
    private var userName: String? = null
    /** The oldest message shown: messages lists from it on, history pages back before it. */
    private var oldestShown: String? = null

    companion object {
        private const val PAGE_SIZE = 20

        /**
         * Posts the user's messages from the oldest one shown (the latest page at first) and marks
         * them read.
         */
        @JvmStatic
        private fun fetchUserMessages(user: String, viewModel: ChatMessageViewModel) {
            viewModel.userName = user
            val conversation = ImChatManager.findConversationByName(user)
            val all = conversation?.allMessages() ?: emptyList()
            var from = all.indexOfFirst { it.msgId == viewModel.oldestShown }
            // `oldestShown` is not found on the first load, so the latest page is taken: 45
            // messages give from = 25, and indices 25 to 44 are posted.
            if (from < 0) from = Math.max(0, all.size - PAGE_SIZE)
            // For an empty conversation `from` is 0, `getOrNull` yields null, and an empty list is
            // posted.
            viewModel.oldestShown = all.getOrNull(from)?.msgId
            viewModel.messages.postValue(all.subList(from, all.size).map { IMMessage(it) })
            try {
                // A failure here is only logged; the messages have already been posted.
                ImMessageStore.INSTANCE.markRead(user)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        
        @JvmStatic
        private fun loadMessagesDelayed(viewModel: ChatMessageViewModel, imId: String) {
            // This runs on a pool thread, so the pause blocks only that worker.
            Thread.sleep(100)
            if (viewModel.userName == null) {
                viewModel.loadUserMessagesAsync(imId)
            } else {
                // The page before the oldest message shown.
                val all = ImChatManager.findConversationByName(imId)?.allMessages() ?: emptyList()
                // If the cursor is at index 25, the page is 5 to 24 and the cursor moves to index
                // 5. If the cursor is at index 0 or is missing, `end` is 0 and an empty page is
                // posted with the cursor unchanged.
                val end = all.indexOfFirst { it.msgId == viewModel.oldestShown }.coerceAtLeast(0)
                val page = all.subList(Math.max(0, end - PAGE_SIZE), end)
                page.firstOrNull()?.let { viewModel.oldestShown = it.msgId }
                viewModel.historyMessages.postValue(page.map { IMMessage(it) })
            }
        }
    }

    fun loadUserMessagesAsync(user: String) {
        ThreadPool.getPool().submit(Runnable {
            fetchUserMessages(user, this)
        })
    }

    fun loadMessagesAsync(imId: String) {
        ThreadPool.getPool().submit(Runnable {
            loadMessagesDelayed(this, imId)
        })
    }
}
