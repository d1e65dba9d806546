/*
 * Runs the signed-in user's chat over ImMessageStore. Calls that read chat state first re-derive
 * the login from app preferences and the cached user (signIn), which keeps currentChat in step.
 * Service work runs on one background HandlerThread, where message code 10 pulls new messages and
 * repeats each second while listeners are registered; sends are posted there too. Sent and
 * received messages reach registered MessageListeners through dispatchMessage. Screen actions and
 * permission checks go to the delegate of a private ImChatFacade.
 */
package app.res5

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import androidx.fragment.app.Fragment
import chat.im.share.PhotoShareInfo
import app.hosts.HostUrls
import chat.im.share.VideoShareInfo
import chatmessage.ChatMessageInfo
import com.lannetro.im.user.ImMessageStore
import com.talriza.chat.data.CacheManager
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody
import com.talriza.chat.im.model.message.body.IMImageMessageBody
import com.talriza.chat.im.model.message.body.IMTxtMessageBody
import com.talriza.chat.im.model.message.body.IMMessageBody
import com.talriza.chat.im.model.user.IMChatInfo
import imconversation.ImConversation
import im.callback.ChatOperator
import im.callback.ErrorCallback
import im.callback.MessageListener
import com.talriza.chat.utils.AppPreferences
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

object ImChatManager : ChatOperator {
    /** The manager under the name its callers reach it by. */
    @JvmField
    val instance: ImChatManager = this

    /**
     * Copy-on-write, so the chat thread can iterate while other threads add or remove listeners.
     */
    private val listeners: MutableList<MessageListener> = CopyOnWriteArrayList<MessageListener>()
    /**
     * True from the first addListener until the list empties; the polling loop reschedules itself
     * only while it is set.
     */
    private var listening = false

    private var handler: Handler? = null

    /**
     * Null means signed out; getCurrentUser and sendMessage read it after signIn has refreshed it.
     */
    private var currentChat: IMChatInfo? = null
    /**
     * Private facade whose delegate receives the ChatOperator calls below.
     */
    private val facade = ImChatFacade()

    private var enabled = true

    /**
     * The signed-in user's conversations, keyed by the peers' IM ids; null while no user is signed
     * in to the chat.
     */
    fun getConversations(): Map<String, ImConversation>? {
        signIn()
        // signIn runs first, so the null check reflects the current login.
        return if (currentChat == null) null else ImMessageStore.INSTANCE.getConversations()
    }

    /**
     * Opens the conversation with the user's IM id (kept while it has no messages) and keeps the
     * app id, name and avatar given, then pulls new messages.
     */
    fun updateChat(userInfo: IMChatInfo) {
        signIn()
        // When signed out, or when the IM id is empty, nothing is opened and no pull is scheduled.
        if (currentChat == null || userInfo.imId.isEmpty()) return
        keepPeer(ImMessageStore.INSTANCE.getConversation(userInfo.imId, true), userInfo)
        notifyHandler()
    }

    /**
     * Drops the conversation here at once; with deleteMessages its messages are deleted at the
     * service too, on the chat thread. False when there was no such conversation.
     */
    fun removeChat(toChat: IMChatInfo, deleteMessages: Boolean): Boolean {
        findConversation(toChat) ?: return false
        // The local copy is dropped first and at once. The service deletion comes later, and an
        // IOException there is only printed, so the local removal stands.
        ImMessageStore.INSTANCE.deleteConversation(toChat.imId, false)
        if (deleteMessages) {
            getHandler().post {
                try {
                    ImMessageStore.INSTANCE.deleteConversation(toChat.imId, true)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return true
    }

    fun getUnreadCount(): Int {
        isCurrentChatUser()
        // Example: conversations with 2 and 3 unread give 5; signed out gives 0.
        return getConversations()?.values?.sumOf { it.unreadCount() } ?: 0
    }

    fun hasUnreadMessages(): Boolean {
        val conversations = getConversations() ?: return false
        for (entry in conversations) {
            if (entry.value.unreadCount() > 0) return true
        }
        return false
    }

    fun findConversation(toChat: IMChatInfo): ImConversation? {
        return findConversationByName(toChat.toChatName)
    }
    fun findConversationByName(userName: String): ImConversation? {
        return getConversations()?.get(userName)
    }

    /**
     * Starts the background thread on first use and reuses its handler afterwards (a new one when
     * the thread has ended).
     */
    private fun getHandler(): Handler {
        // Work posted through this handler runs one task at a time, in order, on the single im_sdk
        // thread, so sends, deletions and pulls never overlap.
        if (handler?.looper?.thread?.isAlive != true) {
            val thread = HandlerThread("im_sdk")
            thread.start()
            handler = ImMessageHandler(thread.looper)
        }
        return handler!!
    }
    /**
     * Uses the same monitor as signIn, so the login refresh and the read happen together.
     */
    @Synchronized
    fun getCurrentUserId(): String? {
        signIn()
        return ImMessageStore.INSTANCE.getCurrentUser()
    }

    /**
     * Signs the chat in as the logged-in user who has an IM id (currentChat holds that user), or
     * signs it out.
     */
    @Synchronized
    private fun signIn() {
        // Runs on every call; each time, login is requested again with the chat host, the IM id
        // and the stored token.
        val prefs = AppPreferences.getInstance()
        val me = if (prefs.isLoggedIn()) CacheManager.getInstance().userInfo else null
        val imId = me?.imId
        if (me == null || imId.isNullOrEmpty()) {
            // Logs the store out only if a user is signed in there.
            if (ImMessageStore.INSTANCE.getCurrentUser() != null) ImMessageStore.INSTANCE.logout()
            currentChat = null
            return
        }
        ImMessageStore.INSTANCE.login(HostUrls.getImHost(), imId, prefs.token)
        currentChat = IMChatInfo(imId, me.userid, me.name, me.avatarUrl)
    }

    /**
     * Only non-empty values overwrite: a null or empty name keeps the name already stored on the
     * conversation.
     */
    private fun keepPeer(conversation: ImConversation, info: IMChatInfo) {
        info.userid?.takeIf { it.isNotEmpty() }?.let { conversation.peerUserId = it }
        info.name?.takeIf { it.isNotEmpty() }?.let { conversation.peerName = it }
        info.avatar?.takeIf { it.isNotEmpty() }?.let { conversation.peerAvatar = it }
    }

    /** Pulls the messages that arrived at the service and hands each received one on. */
    private fun pullMessages() {
        signIn()
        if (currentChat == null) return
        try {
            // Each received message is dispatched with isNeedCheckTip true. An IOException from
            // sync is printed and ends this pull; the next scheduled pull starts over.
            for (message in ImMessageStore.INSTANCE.sync()) {
                onMessageReceived(IMMessage(message))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends on the chat thread; the message shows as in progress, then as sent or failed, and a
     * failure reaches the callback with the service's code.
     */
    private fun deliver(message: ChatMessageInfo, callback: ErrorCallback?) {
        // The first dispatch happens on the caller's thread, before sending. The callback and the
        // second dispatch run on the chat thread.
        message.setExtra(IMMessage.Status.INPROGRESS.name)
        dispatchMessage(IMMessage(message), false)
        getHandler().post {
            try {
                ImMessageStore.INSTANCE.send(message)
                message.setExtra(IMMessage.Status.SUCCESS.name)
                callback?.onSuccess()
            } catch (e: IOException) {
                message.setExtra(IMMessage.Status.FAIL.name)
                // An IOException that is not an ImMessageStore.ImException reports code -1.
                callback?.onError((e as? ImMessageStore.ImException)?.code ?: -1, e.message)
            }
            dispatchMessage(IMMessage(message), false)
        }
    }

    /**
     * When currentChat is null on entry, the result carries only the id, even if the signIn inside
     * getCurrentUserId fills currentChat. The result is null when the store has no user.
     */
    fun getCurrentUser(): IMChatInfo? {
        if (currentChat == null) {
            val uid = getCurrentUserId() ?: return null;
            return IMChatInfo(uid)
        }
        return currentChat
    }

    fun addListener(listener: MessageListener) {
        // A listener already present is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        // Only the first registration after the list emptied starts the polling loop.
        if (!listening) {
            listening = true;
            onListeningStarted();
        }
    }

    fun removeListener(listener: MessageListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
        // Clearing the flag stops the loop after its current run; a pull already queued still runs
        // once.
        if (listeners.isEmpty()) {
            listening = false
        }
    }

    private fun onListeningStarted() {
        notifyHandler()
    }

    private fun isCurrentChatUser(): Boolean {
        signIn()
        if (currentChat == null) return false
        if (currentChat?.imId.isNullOrEmpty()) return false
        // True only when signed in and the store's current user is this same IM id.
        return currentChat?.imId == getCurrentUserId()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    class ImMessageHandler(looper: Looper?) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Pulls new messages, then again each second while listeners are registered.
                10 -> {
                    // Queued pulls are dropped first, so there is a single loop however often
                    // notifyHandler is called.
                    removeMessages(10)
                    pullMessages()
                    if (listening) sendEmptyMessageDelayed(10, 1000)
                }
            }
        }
    }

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
        // When signed out, the delegate is told the chat closed and false is returned; the
        // callback is not called.
        if (!isCurrentChatUser()) {
            onChatClosed();
            return false;
        }
        // The not-null assertion holds because isCurrentChatUser returned true only after
        // currentChat was set. The id is "local" plus nanoTime, and the message is a SEND stamped
        // with the current time.
        val message = ChatMessageInfo("local" + System.nanoTime(), currentChat!!.imId, toChat.imId, type,
            IMMessage.Direct.SEND.name, System.currentTimeMillis())
        // Text, custom and image bodies fill different fields; any other body returns false before
        // anything is stored or sent.
        when (body) {
            is IMTxtMessageBody -> message.content = body.content
            is IMCustomMessageBody -> {
                message.event = body.event
                message.params = body.params ?: emptyMap()
            }
            is IMImageMessageBody -> {
                // Missing sizes become 0.
                message.localPath = body.imageLocalUri?.path
                message.width = body.width ?: 0
                message.height = body.height ?: 0
            }
            else -> return false
        }
        message.setAttribute("user", toChat.getUserJson())
        // Creates the conversation if it is missing and stores the message locally before delivery
        // starts.
        val conversation = ImMessageStore.INSTANCE.getConversation(toChat.imId, true)
        keepPeer(conversation, toChat)
        conversation.put(message)
        deliver(message, callback)
        return true;
    }

    private fun notifyHandler() {
        getHandler().sendEmptyMessage(10)
    }

    fun notifyMessagesChanged() {
        notifyHandler()
    }

    fun onMessageReceived(data: IMMessage) {
        dispatchMessage(data, true)
    }

    /** Sends a message of this user again (a failed one, from its warning icon). */
    fun receiveMessage(context: Context?, msg: IMMessage, callback: ErrorCallback?) {
        deliver(msg.getEMMessage(), callback)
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

    /**
     * False when the facade has no delegate.
     */
    override fun isChatAllowed(userInfo: IMChatInfo): Boolean {
        return facade.delegate?.isChatAllowed(userInfo) ?: false
    }

    fun dispatchMessage(data: IMMessage, isNeedCheckTip: Boolean): Boolean {
        try {
            // The peer is the sender for received messages and the recipient for sent ones;
            // without a peer, no listener is called.
            val chat =
                if (data.direct() == IMMessage.Direct.RECEIVE) data.from else data.to;
            if (chat.isNullOrEmpty()) {
                return false;
            }

            // Each listener gets a new one-item list. An exception from any listener ends the loop
            // and returns false, after the earlier listeners have already run.
            for (node in listeners) {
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

    /** The chat service told of a change: the chat signs in again and pulls new messages. */
    fun onUserChanged(lastUserId: String?) {
        notifyHandler()
    }

    fun onConversationChanged(convId: String?) {
    }

    fun sendPhotoShare(
        context: Context?,
        photoShareInfo: PhotoShareInfo,
        toChat: IMChatInfo,
        callback: ErrorCallback?
    ) {
        // Unlike sendMessage, this reports error -1928 to the callback when signed out; the same
        // check runs again inside sendMessage.
        if (!isCurrentChatUser()) {
            callback?.onError(-1928, "-1928");
            onChatClosed();
            return;
        }
        // The share's fields travel as the params of a custom message with event _photo_share.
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
        // Same as the photo share, with event _video_share.
        var msg = IMCustomMessageBody(
            "_video_share",
            VideoShareInfo.toMap(videoShareInfo)
        )
        sendMessage(context, IMMessage.Type.CUSTOM, msg, toChat, callback);
    }
}
