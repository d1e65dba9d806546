/*
 * Handles photo-share cards: custom messages whose body event is the photo-share marker are shown
 * in the photo share layout and bound by a VideoCardMessageViewHolder with the optional listener
 * and chat info.
 */
package im.chat.items

import android.view.View
import app.provider.ItemEventListener
import app.res5.ResLayout
import chat.viewholder.BaseItemViewHolder
import chat.viewholder.VideoCardMessageViewHolder
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody
import com.talriza.chat.im.model.user.IMChatInfo

class PhotoShareDelegate (
    private val clickListener: ItemEventListener<IMMessage>?,private val userInfo: IMChatInfo?
) : ItemDelegate<IMMessage>() {

    override fun getLayoutId(): Int {
        return ResLayout.im_chat_photo_share
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<IMMessage> {
        return VideoCardMessageViewHolder(itemView, clickListener,userInfo)
    }

    override fun isForData(data: Any?): Boolean {
        // Non-messages and non-CUSTOM types return false first; a null body fails the is check and
        // also gives false. Its event string differs from those tested by the date, notice, recall
        // and video-share delegates, so a custom message matches at most one of them.
        return if (data is IMMessage) {
            if (data.type() != IMMessage.Type.CUSTOM) {
                return false
            }

            val body = data.body()
            return if( body is IMCustomMessageBody){
                "_photo_share" == body.event
            }else{
                false
            }
        } else {
            false
        }
    }

}
