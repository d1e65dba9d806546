package conversation

import androidx.lifecycle.MutableLiveData as w_2
import app.viewmodel2.SafeLiveDataViewModel
import com.talriza.chat.im.ui.conversation.info.ConversationListInfo

class ConversationListViewModel : SafeLiveDataViewModel() {

    val conversations = w_2<List<ConversationListInfo>>()

    fun clearConversations() {
        // Clearing publishes an empty list, never null.
        setValueSafely(ArrayList(), conversations)
    }
}
