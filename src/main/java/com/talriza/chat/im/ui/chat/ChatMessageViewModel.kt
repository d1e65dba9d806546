package com.talriza.chat.im.ui.chat

import androidx.lifecycle.MutableLiveData as w_2
import app.res5.ImChatManager
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.util.ThreadPool
import app.viewmodel2.SafeLiveDataViewModel

class ChatMessageViewModel: SafeLiveDataViewModel() {

    val messages = w_2<List<IMMessage>>()
    val historyMessages = w_2<List<IMMessage>>()
    private var userName: String? = null

    companion object {
        @JvmStatic
        private fun fetchUserMessages(user: String, viewModel: ChatMessageViewModel) {
            ImChatManager.findConversationByName(user)
        }
        
        @JvmStatic
        private fun loadMessagesDelayed(viewModel: ChatMessageViewModel, imId: String) {
            // Runs on a ThreadPool worker, so the 100 ms wait holds that worker, not the main
            // thread.
            Thread.sleep(100)
            // With no userName the query goes to a second pooled task.
            if (viewModel.userName == null) {
                viewModel.loadUserMessagesAsync(imId)
            } else {
                ImChatManager.findConversationByName(imId)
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
