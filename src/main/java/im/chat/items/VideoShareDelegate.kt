/*
 * Handles video-share messages: custom messages whose body event is the video-share marker are
 * shown in the video share layout and bound by a VideoMessageViewHolder with the optional listener
 * and chat info.
 */
package im.chat.items

import android.view.View
import app.provider.ItemEventListener
import app.res5.ResLayout
import chat.viewholder.BaseItemViewHolder
import chat.viewholder.VideoMessageViewHolder
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody
import com.talriza.chat.im.model.user.IMChatInfo

class VideoShareDelegate (
    private val clickListener: ItemEventListener<IMMessage>?,private val userInfo: IMChatInfo?
) : ItemDelegate<IMMessage>() {

    override fun getLayoutId(): Int {
        return ResLayout.im_chat_video_share
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<IMMessage> {
        return VideoMessageViewHolder(itemView, clickListener,userInfo)
    }

    /**
     * Non-messages and non-CUSTOM types give false before the body is read; a null or foreign body
     * fails the is check, and a null event fails the string comparison, so only the exact
     * video-share event matches.
     */
    override fun isForData(data: Any?): Boolean {
        return if (data is IMMessage) {
            if (data.type() != IMMessage.Type.CUSTOM) {
                return false
            }

            val body = data.body()
            return if( body is IMCustomMessageBody){
                "_video_share" == body.event
            }else{
                false
            }
        } else {
            false
        }
    }

}
