/*
 * Holds the conversation list as observable LiveData and empties it by setting a new empty list
 * through setValueSafely.
 */
package conversation

import androidx.lifecycle.MutableLiveData
import app.viewmodel2.SafeLiveDataViewModel
import com.talriza.chat.im.ui.conversation.info.ConversationListInfo

class ConversationListViewModel : SafeLiveDataViewModel() {

    val conversations = MutableLiveData<List<ConversationListInfo>>()

    fun clearConversations() {
        setValueSafely(ArrayList(), conversations)
    }
}
