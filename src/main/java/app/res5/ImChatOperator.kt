/*
 * Implements the ChatOperator callbacks for the IM chat screens by routing integer action codes
 * either to the message store or to app activities. onChatUpdated writes the allow flag to the
 * conversation in memory at once and persists it on the thread pool, so isChatAllowed already
 * reads the new value before the write lands. Fragment and activity actions both end in open,
 * which acts only when the payload has the type its action expects. Code 1 is handled before open
 * because it needs the fragment itself to start an activity for a result.
 */
package app.res5

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import chat.im.share.PhotoShareInfo
import chat.im.share.VideoShareInfo
import com.lannetro.im.user.ImMessageStore
import com.talriza.chat.im.model.user.IMChatInfo
import com.talriza.chat.im.model.util.ThreadPool
import com.talriza.chat.me.person.PersonActivity
import com.talriza.chat.me.person.photo.PhotoDetailActivity
import com.talriza.chat.me.person.photo.PhotoIntent
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.im.media.select.IMMediaSelectUI
import im.callback.ChatOperator
import java.io.IOException

/**
 * The chat screens' actions behind ImChatFacade. onChatUpdated 1111 sets whether the peer may send
 * messages to this user (the settings' switch), 1112 pulls the chat again. Fragment and activity
 * actions: 1 picks pictures to send (IMMediaSelectUI, answering the fragment's request 1), 2 opens
 * a shared video, 5 a shared photo, 3 the peer's profile.
 */
class ImChatOperator : ChatOperator {

    override fun onChatUpdated(userInfo: IMChatInfo, isTop: Boolean, action: Int) {
        when (action) {
            1111 -> {
                // Set synchronously so later isChatAllowed calls see the change without waiting
                // for the background write.
                ImMessageStore.INSTANCE.getConversation(userInfo.imId, true).allowed = isTop
                ThreadPool.getPool().submit {
                    try {
                        ImMessageStore.INSTANCE.setAllowed(userInfo.imId, isTop)
                    } catch (e: IOException) {
                        // A failed write is only printed; the in-memory flag set above is not
                        // rolled back.
                        e.printStackTrace()
                    }
                }
            }
            1112 -> ImChatManager.notifyMessagesChanged()
        }
    }

    override fun onChatClosed() {
    }

    override fun isChatAllowed(userInfo: IMChatInfo): Boolean {
        // When no conversation is found the answer defaults to true.
        return ImChatManager.findConversation(userInfo)?.allowed ?: true
    }

    override fun onFragmentAction(fragment: Fragment?, action: Int, data: Any?) {
        // A null fragment, or one with no context, does nothing.
        val context = fragment?.context ?: return
        if (action == 1) {
            // The picker is capped at 9 items through the _media_max_count extra.
            fragment.startActivityForResult(Intent(context, IMMediaSelectUI::class.java).putExtra("_media_max_count", 9), action)
            return
        }
        open(context, action, data)
    }

    override fun onActivityAction(activity: Activity?, action: Int, data: Any?) {
        // A null activity ends the call without any action.
        open(activity ?: return, action, data)
    }

    private fun open(context: Context, action: Int, data: Any?) {
        // Any action and payload pair not matched below, such as action 2 with a PhotoShareInfo,
        // is ignored.
        when {
            action == 2 && data is VideoShareInfo -> context.startActivity(
                Intent(context, NewPlayVideoListActivity::class.java).putExtra("resourecebvideoid", data.vid))
            action == 5 && data is PhotoShareInfo -> PhotoDetailActivity.start(context, PhotoIntent().apply {
                photoId = data.pid
                cover = data.cover
                desc = data.desc
                userName = data.creatorName
                avatar = data.creatorAvatar
                width = data.width
                height = data.height
            })
            // Only userid, imId and name are copied into the AfUserInfo handed to the profile
            // page.
            action == 3 && data is IMChatInfo -> PersonActivity.startPersonPageDefault(context, AfUserInfo().apply {
                userid = data.userid
                imId = data.imId
                name = data.name
            })
        }
    }
}
