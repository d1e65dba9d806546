package app.res5

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import androidx.fragment.app.Fragment
import chat.im.share.PhotoShareInfo
import chat.im.share.VideoShareInfo
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody
import com.talriza.chat.im.model.message.body.IMMessageBody
import com.talriza.chat.im.model.user.IMChatInfo
import imconversation.ImConversation as Conversation
import im.callback.ChatOperator
import im.callback.ErrorCallback
import im.callback.MessageListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Process-wide singleton. ChatOperator calls are passed to facade.delegate, so each override does
 * nothing until a delegate is set.
 */
object ImChatManager : ChatOperator {
    /** The manager under the name its callers reach it by. */
    @JvmField
    val instance: ImChatManager = this

    /**
     * Copy-on-write lets dispatchMessage iterate while listeners are added or removed, without
     * ConcurrentModificationException.
     */
    private val listeners: MutableList<MessageListener> = CopyOnWriteArrayList<MessageListener>()
    /**
     * Becomes true on the first addListener and false once the list empties again, so
     * onListeningStarted runs once per such cycle.
     */
    private var listening = false

    private var handler: Handler? = null

    private var currentChat: IMChatInfo? = null
    private val facade = ImChatFacade()

    private var enabled = true

    fun getConversations(): Map<String, Conversation>? {
        return null
    }

    fun updateChat(userInfo: IMChatInfo) {

    }

    fun removeChat(toChat: IMChatInfo, deleteMessages: Boolean): Boolean {
        return false
    }

    fun getUnreadCount(): Int {
        isCurrentChatUser()
        return 0
    }

    fun hasUnreadMessages(): Boolean {
        val conversations = getConversations() ?: return false
        for (entry in conversations) {
        }
        return false
    }

    fun findConversation(toChat: IMChatInfo): Conversation? {
        return findConversationByName(toChat.toChatName)
    }
    fun findConversationByName(userName: String): Conversation? {

        return null
    }

    /**
     * Starts the background thread on first use and reuses its handler afterwards.
     */
    private fun getHandler(): Handler {
        if (handler == null) {
            val thread = HandlerThread("im_sdk")
            thread.start()
            handler = ImMessageHandler(thread.looper)
        }
        return handler!!
    }
    @Synchronized
    fun getCurrentUserId(): String? {
        return ""
    }

    /**
     * Prefers currentChat. Otherwise it wraps the current user id in a new IMChatInfo, or returns
     * null when that id is null.
     */
    fun getCurrentUser(): IMChatInfo? {
        if (currentChat == null) {
            val uid = getCurrentUserId() ?: return null;
            return IMChatInfo(uid)
        }
        return currentChat
    }

    fun addListener(listener: MessageListener) {
        // Duplicates are ignored, so a listener receives each dispatched message once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        if (!listening) {
            listening = true;
            onListeningStarted();
        }
    }

    fun removeListener(listener: MessageListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
        if (listeners.isEmpty()) {
            listening = false
        }
    }

    private fun onListeningStarted() {
    }

    /**
     * False when there is no current chat or its imId is null or empty. Otherwise it compares imId
     * with the current user id.
     */
    private fun isCurrentChatUser(): Boolean {
        if (currentChat == null) return false
        if (currentChat?.imId.isNullOrEmpty()) return false
        return currentChat?.imId == getCurrentUserId()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    class ImMessageHandler(looper: Looper?) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // 10 is the only what value posted, by notifyHandler.
            when (msg.what) {
                10 -> {
                }
            }
        }
    }

    /**
     * Returns false only if posting to the handler throws.
     */
    fun postMessage(data: IMMessage): Boolean {
        try {
            notifyHandler();
        } catch (e: Exception) {
            return false
        }
        return true
    }


    fun sendMessage(
        context: Context?,
        type: IMMessage.Type,
        body: IMMessageBody,
        toChat: IMChatInfo,
        callback: ErrorCallback?
    ): Boolean {
        // Sends are refused unless the current chat belongs to the current user, and the delegate
        // is told the chat closed.
        if (!isCurrentChatUser()) {
            onChatClosed();
            return false;
        }
        return true;
    }

    private fun notifyHandler() {
        getHandler().sendEmptyMessage(10)
    }

    fun notifyMessagesChanged() {
        notifyHandler()
    }

    fun onMessageReceived(data: IMMessage) {
    }

    fun receiveMessage(context: Context?, msg: IMMessage, callback: ErrorCallback?) {
        msg.to
    }

    fun validateChat(isSender: Boolean, imChatInfo: IMChatInfo) {
        val imId = imChatInfo.imId
        imChatInfo.userid
        imId.isEmpty()
    }

    override fun onChatUpdated(userInfo: IMChatInfo, allowChat: Boolean, curType: Int) {
        facade.delegate?.onChatUpdated(userInfo, allowChat, curType);
    }

    override fun onChatClosed() {
        facade.delegate?.onChatClosed();
    }

    override fun isChatAllowed(userInfo: IMChatInfo): Boolean {
        return facade.delegate?.isChatAllowed(userInfo) ?: false
    }

    /**
     * Any exception, including one from a listener, returns false, and listeners after the failing
     * one are skipped.
     */
    fun dispatchMessage(data: IMMessage, isNeedCheckTip: Boolean): Boolean {
        try {
            val chat =
                if (data.direct() == IMMessage.Direct.RECEIVE) data.from else data.to;
            if (chat.isNullOrEmpty()) {
                return false;
            }

            for (node in listeners) {
                // Each listener gets its own single-element list.
                node.onMessagesReceived(mutableListOf(data))
            }
            return true;
        } catch (e: Exception) {
            return false
        }

    }

    override fun onFragmentAction(fragment: Fragment?, type: Int, arg: Any?) {
        facade.delegate?.onFragmentAction(fragment, type, arg)
    }

    override fun onActivityAction(activity: Activity?, type: Int, arg: Any?) {
        facade.delegate?.onActivityAction(activity, type, arg)
    }

    fun onUserChanged(lastUserId: String?) {

    }

    fun onConversationChanged(convId: String?) {
    }

    fun sendPhotoShare(
        context: Context?,
        photoShareInfo: PhotoShareInfo,
        toChat: IMChatInfo,
        callback: ErrorCallback?
    ) {
        // Fails through the callback, when one is given, and closes the chat. No message body is
        // built.
        if (!isCurrentChatUser()) {
            callback?.onError(-1928, "-1928");
            onChatClosed();
            return;
        }
        // The "_photo_share" tag tells photo shares apart from video shares inside a CUSTOM body.
        var msg = IMCustomMessageBody(
            "_photo_share",
            PhotoShareInfo.toMap(photoShareInfo)
        )
        sendMessage(context, IMMessage.Type.CUSTOM, msg, toChat, callback);
    }

    fun sendVideoShare(
        context: Context?,
        videoShareInfo: VideoShareInfo,
        toChat: IMChatInfo,
        callback: ErrorCallback?
    ) {
        if (!isCurrentChatUser()) {
            callback?.onError(-1928, "-1928");
            onChatClosed();
            return;
        }
        // Same flow as sendPhotoShare, tagged "_video_share".
        var msg = IMCustomMessageBody(
            "_video_share",
            VideoShareInfo.toMap(videoShareInfo)
        )
        sendMessage(context, IMMessage.Type.CUSTOM, msg, toChat, callback);
    }
}
