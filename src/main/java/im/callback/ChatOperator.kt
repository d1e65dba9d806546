/*
 * Hooks a chat screen calls to report chat updates and closing, to ask whether a chat is allowed,
 * and to forward fragment or activity actions.
 */
package im.callback

import android.app.Activity
import androidx.fragment.app.Fragment
import com.talriza.chat.im.model.user.IMChatInfo

interface ChatOperator {

    fun onChatUpdated(userInfo: IMChatInfo, isTop: Boolean, action: Int)

    fun onChatClosed()

    /**
     * 检测当前聊天是否被允许。
     */
    fun isChatAllowed(userInfo: IMChatInfo): Boolean


    fun onFragmentAction(fragment: Fragment?, action:Int, data:Any?)

    fun onActivityAction(activity: Activity?, action:Int, data:Any?)
}
