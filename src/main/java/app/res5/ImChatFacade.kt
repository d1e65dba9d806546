/*
 * Static entry points for chat actions, each forwarded to ImChatManager. Opening a chat goes to
 * updateChat. The permission check, chat updates and fragment or activity actions go to
 * ChatOperator methods, which ImChatManager hands in turn to the delegate of its own ImChatFacade
 * instance.
 */
package app.res5

import android.app.Activity
import androidx.fragment.app.Fragment
import chat.im.share.PhotoShareInfo
import chat.im.share.VideoShareInfo
import com.talriza.chat.im.model.user.IMChatInfo
import im.callback.ChatOperator

class ImChatFacade {

    /**
     * The setter is private: the chat screens' actions (ImChatOperator) are the delegate.
     */
    var delegate: ChatOperator? = ImChatOperator()
        /**
         * Each facade builds its own delegate at construction, and only this class can replace it.
         */
        private set

    companion object {


        fun startChat(imId : String, vId : String) {
            ImChatManager.updateChat(IMChatInfo(imId, vId))
        }


        /**
         * False when the manager's facade has no delegate.
         */
        fun canChat(userInfo: IMChatInfo) = ImChatManager.isChatAllowed(userInfo)


        fun sendChatInfo(userInfo: IMChatInfo, flag: Boolean, type: Int) {
            ImChatManager.onChatUpdated(userInfo, flag, type)
        }


        fun shareVideo(fragment: Fragment, imVideoShareInfo: VideoShareInfo, type: Int) {
            ImChatManager.onFragmentAction(fragment, type, imVideoShareInfo)
        }


        fun openChatFromActivity(activity: Activity?, userInfo: IMChatInfo, type: Int) {
            ImChatManager.onActivityAction(activity, type, userInfo)
        }


        fun openChatFromFragment(fragment: Fragment?, userInfo: IMChatInfo, type: Int) {
            ImChatManager.onFragmentAction(fragment, type, userInfo)
        }


        fun sharePhoto(fragment: Fragment, imPhotoShareInfo: PhotoShareInfo, type: Int) {
            ImChatManager.onFragmentAction(fragment, type, imPhotoShareInfo)
        }


        /**
         * Passes a null argument on to the delegate's fragment action.
         */
        fun shareEmpty(fragment: Fragment?, type: Int) {
            ImChatManager.onFragmentAction(fragment, type, null)
        }
    }
}
