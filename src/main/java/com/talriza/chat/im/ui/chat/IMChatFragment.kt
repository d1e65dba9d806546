/*
 * Shows a one-to-one chat screen. Messages arrive from ChatMessageViewModel LiveData into
 * setMessages, which builds a MessageAdapter with a ProviderRegistry of item delegates the first
 * time and only replaces its items after that; pull-to-refresh prepends older history through
 * onMessagesLoaded. Text is sent straight from the send button through ImChatManager.sendMessage,
 * while picked images come back through onActivityResult and are queued on a main-looper Handler
 * before sendImageFile sends them. Item clicks go through ItemEventListener objects to resend,
 * preview, profile, share or long-press menu actions. The autoScroll flag is shared by the
 * incoming-message listener, the menu dismiss listener and setMessages, and decides whether the
 * next list update scrolls to the bottom.
 */
package com.talriza.chat.im.ui.chat

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import basefragment.BaseFragment2
import cache.image.ImageCache
import im.callback.ErrorCallback
import im.callback.MessageListener
import com.talriza.chat.base.log.LogManager
import com.talriza.chat.base.log.LogUtils
import com.talriza.chat.im.media.preview.PreviewInfo
import com.talriza.chat.im.media.preview.PreviewMediaActivity
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody
import com.talriza.chat.im.model.message.body.IMImageMessageBody
import com.talriza.chat.im.model.message.body.IMTxtMessageBody
import com.talriza.chat.im.model.user.IMChatInfo
import com.talriza.chat.im.model.util.ChatItemDecoration
import com.talriza.chat.im.model.util.ChatUtils
import com.talriza.chat.im.ui.chat.setting.ChatSettingActivity
import com.talriza.chat.im.view.recyclerview.header.IMRefreshHeader
import app.util2.AndroidUtils
import app.util2.ToastUtils2
import conversation.ConversationListViewModel
import app.res5.ImChatFacade
import app.res5.ImChatManager
import imcore.R
import im.chat.items.ChatInfoTextDelegate
import im.chat.items.ClickableTextDelegate
import im.chat.items.DateTipDelegate
import im.chat.items.ImageMessageDelegate
import im.chat.items.NoticeTipDelegate
import im.chat.items.PhotoShareDelegate
import im.chat.items.RecallDelegate
import im.chat.items.TextMessageDelegate
import im.chat.items.VideoShareDelegate
import logging.Logger
import chatmenu.LongPressMenu
import app.preview2.PreviewListController
import app.preview2.PreviewViewModel
import app.provider.ItemEventListener
import app.provider.MessageAdapter
import app.provider.ProviderRegistry
import app.refresh.RefreshListener
import chat.im.share.PhotoShareInfo
import chat.im.share.VideoShareInfo
import app.viewmodel2.IntLiveDataViewModel
import app.chat.views.ChatTopViews
import java.io.File

/**
 * Chat window for private message
 * 私信聊天窗口
 */
open class IMChatFragment : BaseFragment2(), TextWatcher, InputListener, RefreshListener {
    /**
     * Built from the arguments in onCreate, rebuilt on demand by currentChatInfo, and handed to
     * every item delegate when the adapter is created.
     */
    private var chatInfo: IMChatInfo? = null
    private var userNameView: TextView? = null
    private var recyclerView: IMChatRecyclerView? = null
    private var inputEdit: EditText? = null
    private var tipsView: TextView? = null
    private var sendButton: ImageView? = null
    private var backButton: ImageView? = null

    // 消息预览布局 Message preview layout
    private var previewStub: ViewStub? = null
    private var sendStatusHelper: PreviewListController? = null
    private var chatAdapter: MessageAdapter? = null
    private var chatViewModel: ConversationListViewModel? = null
    private var messageViewModel: ChatMessageViewModel? = null
    private var sharedViewModel: IntLiveDataViewModel? = null
    private var dataViewModel: PreviewViewModel? = null
    /**
     * Remembers whether the last reported scroll state was idle, so onTouchReleased fires once per
     * gesture and not on every state change.
     */
    private var scrollState = 0

    private var messageHandler: Handler? = null // 消息发送器
    /**
     * Registered in onCreate and removed in onDestroy. The received list is not used; the whole
     * conversation is reloaded instead, and autoScroll is cleared so that reload does not jump to
     * the bottom.
     */
    private val dataListener = object : MessageListener {
        override fun onMessagesReceived(messages: MutableList<IMMessage>?) {
            // 收到消息刷新UI Receive a message to refresh the UI
            autoScroll = false
            messageViewModel?.loadUserMessagesAsync(imId) // 拉取聊天
        }
    }
    private var topTipHelper: ChatTopViews? = null
    private var canRefresh = false // Reload messages when the long press menu is dismissed
    private var skipKeyboardHide = false // Set by a long press so the next keyboard hide is skipped
    /**
     * Created lazily, on first use in initViews. A change from idle to any non-idle state
     * (dragging or settling) is recorded as dragging and hides the keyboard once. For example,
     * idle → dragging → settling → idle gives a single onTouchReleased call.
     */
    private val scrollListener: RecyclerView.OnScrollListener by lazy { object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollState = RecyclerView.SCROLL_STATE_DRAGGING
                    onTouchReleased()
                }
            } else {
                scrollState = RecyclerView.SCROLL_STATE_IDLE
            }
        }

    } }
    /**
     * duetId and musicId go up or down on each send, resend and error callback; these counters,
     * videoId, extra1 and extra2 are only read by reportChatEvent.
     */
    private var duetId = 0
    private var videoId = 0
    private var musicId = 0
    private var extra1 = "2"
    private var extra2 = "2"
    /**
     * When true, collectPreviewImages keeps a received image only if its "_blue" attribute is 2.
     */
    private var blueFilter = false
    /**
     * Created lazily by postToUi, on the main looper.
     */
    private var uiHandler: Handler? = null
    /**
     * Set before leaving for the preview or share screens. onResume consumes it with a single
     * notifyDataSetChanged.
     */
    private var needsRefresh = false
    /**
     * Conversation key passed to every message load; protected so subclasses can read it.
     */
    protected var imId = ""
    protected var userId = ""
    private var imName = ""
    /**
     * When false, the next setMessages skips exactly one scroll to the bottom and then sets this
     * back to true.
     */
    private var autoScroll = true
    private var imAvatar = ""

    override fun getPageId(): Int = 94

    override fun getLayoutId(): Int = R.layout.im_fragment_chat

    /**
     * The observers use the fragment, not its view, as lifecycle owner, so they can fire while no
     * view exists. In that case setMessages finds no adapter and no list, and initViews later
     * replays the latest value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化聊天数据 Initialize chat data
        chatViewModel = ViewModelProvider(this).get(
            ConversationListViewModel::class.java
        )

        // Window UI status listening
        sharedViewModel = ViewModelProvider(requireActivity()).get(
            IntLiveDataViewModel::class.java
        )
        // Shared with the activity. A value of 1 runs handleBack, and handleBack itself publishes
        // 2.
        sharedViewModel?.intLiveData?.observe(
            this,
            Observer<Int?> { integer: Int? ->
                onPageState(
                    integer!!
                )
            }
        )

        // 初始化聊天消息列表数据
        messageViewModel = ViewModelProvider(this).get(ChatMessageViewModel::class.java)
        // Full conversation reloads: the first load, incoming messages, resends and menu
        // dismissal.
        messageViewModel?.messages?.observe(this, Observer { messages ->
            setMessages(messages)
        })
        // Older pages requested by onRefresh.
        messageViewModel?.historyMessages?.observe(this, Observer { messages ->
            onMessagesLoaded(messages)
        })

        dataViewModel = ViewModelProvider(this).get(PreviewViewModel::class.java)
        dataViewModel?.getPositionData()?.observe(this, Observer<Int?> { position: Int? ->
            onStatus(position!!)
        })
        // Taps inside the preview screen, delivered as the tapped view plus its PreviewInfo.
        dataViewModel?.getPreviewClickData()?.observe(this, Observer { data ->
            onPreviewAction(data)
        })

        // 获取传入的数据 Obtained data
        arguments?.let { bd ->
            imId = bd.getString("_im_id", imId) ?: imId
            // When "_v_id" is missing, the user id falls back to imId.
            userId = bd.getString("_v_id", imId) ?: userId
            imName = bd.getString("_im_name", imName) ?: imName
            imAvatar = bd.getString("_im_avatar", imAvatar) ?: imAvatar
            if (userId.isNotEmpty() && imAvatar.isNotEmpty()) {
                imName.length
            }
            // Built once here, so later changes to imName or imAvatar do not reach an existing
            // chatInfo.
            chatInfo = IMChatInfo(imId, userId, imName, imAvatar)
        }
        // 配置默认聊天用户名 Configure default chat username
        updateUserName()
        // 加载聊天数据 Load chat data
        ImChatManager.addListener(dataListener)
        autoScroll = true
        // The first load is allowed to scroll to the bottom.
        messageViewModel?.loadUserMessagesAsync(imId)
        // LongPressMenu keeps one listener at a time; onDestroy clears it. It reloads only while
        // canRefresh is true.
        LongPressMenu.setDismissListener {
            if (canRefresh) {
                autoScroll = true
                messageViewModel?.loadUserMessagesAsync(imId)
            }
        }
    }

    /**
     * Rebuilds chatInfo from the current fields when it was never set, for example when there were
     * no arguments.
     */
    private fun currentChatInfo(): IMChatInfo {
        if (chatInfo == null) {
            chatInfo = IMChatInfo(imId, userId, imName, imAvatar)
        }
        return chatInfo ?: IMChatInfo(imId, userId, imName, imAvatar)
    }

    /**
     * Runs only once per view; onDestroyView clears the handler so the next queueImage creates a
     * fresh one. MSG_SEND_TEXT and MSG_SEND_IMAGE must carry a String in obj; anything else is
     * ignored.
     */
    private fun initMessageHandler() {
        if (messageHandler != null) return

        messageHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_SEND_TEXT -> {
                        val str = msg.obj
                        if (str is String) {
                            sendTextMessage(str)
                        }
                    }

                    MSG_SEND_IMAGE -> {
                        val obj = msg.obj
                        if (obj is String) {
                            sendImageFile(obj)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs for each new view. Every view reference is re-read here because onDestroyView dropped
     * the adapter.
     */
    override fun initViews(view: View?) {
        view?.let { v ->
            userNameView = v.findViewById(R.id.user_name)
            recyclerView = v.findViewById(R.id.recyclerview)
            inputEdit = v.findViewById(R.id.input_edit)
            tipsView = v.findViewById(R.id.tv_tips)
            sendButton = v.findViewById(R.id.input_send)
            previewStub = v.findViewById(R.id.view_stub_preview)
            topTipHelper = ChatTopViews(v.findViewById<ViewStub>(R.id.im_top_tip))

            // 支持下拉刷新
            val header = IMRefreshHeader(v.context)
            // Passing this as the RefreshListener sends pull-down gestures to onRefresh, which
            // loads older history.
            recyclerView?.setRefreshHeader(header, this)
            backButton = v.findViewById(R.id.title_back)
            // 按钮事件设置
            backButton?.setOnClickListener { handleBack() }
            v.findViewById<View>(R.id.input_image).setOnClickListener { openImagePicker() }
            v.findViewById<View>(R.id.title_menu).setOnClickListener { openChatSetting() }
            updateUserName()
        }
        // 配置文本输入框
        inputEdit?.addTextChangedListener(this)
        // With input capped at MAX_INPUT_LEN, the remaining count shown in onTextChanged never
        // goes below 0.
        inputEdit?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_INPUT_LEN))
        sendButton?.setOnClickListener { sendText() }
        // The list reports touch release and swipe-up-at-bottom back through onTouchReleased and
        // onSwipeUpAtBottom.
        recyclerView?.setInputListener(this)
        recyclerView?.addOnScrollListener(scrollListener)
        // Replays the last loaded list into the new view, because the observer may have fired
        // while no view existed.
        messageViewModel?.messages?.value?.let { setMessages(it) }
    }

    private fun updateUserName() {
        userNameView?.text = imName
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    /**
     * The send button is visible only while there is text. The counter appears once fewer than
     * MAX_TIP_LEN characters remain: 1950 typed gives "50" in grey, 2000 gives "0" in the warning
     * color, and 1900 leaves 100 remaining, so the counter is hidden.
     */
    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        // 可发送状态刷新 Sendable state refresh
        sendButton?.visibility = if (s == null || s.length <= 0) View.GONE else View.VISIBLE
        // 文本的长度计算 Calculation of length of text
        val length = MAX_INPUT_LEN - (s?.length ?: 0)
        if (length < MAX_TIP_LEN) {
            tipsView?.visibility = View.VISIBLE
            tipsView?.text = length.toString()
            if (length == 0) {
                tipsView?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_ffff3a6b
                    )
                )
            } else {
                tipsView?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_999999
                    )
                )
            }
        } else {
            tipsView?.visibility = View.GONE
        }
    }

    // Hides the soft keyboard unless a long press asked to keep it
    public override fun onTouchReleased() {
        // One-shot flag set by onContentLongClick. The first hide request after a long press is
        // swallowed so the menu can open with the keyboard still up.
        if (skipKeyboardHide) {
            skipKeyboardHide = false
            return
        }
        ChatUtils.hideKeyboard(inputEdit)
    }

    /**
     * Called by the list when the user swipes up while already at the bottom.
     */
    override fun onSwipeUpAtBottom() {
        ChatUtils.showKeyboard(inputEdit)
    }

    /**
     * Null runnables are ignored. The handler is not cleared in onDestroyView, so callers such as
     * the image error callback must cope with a missing view; their adapter calls are null-safe.
     */
    fun postToUi(runnable: Runnable?) {
        if (runnable != null) {
            if (uiHandler == null) {
                uiHandler = Handler(Looper.getMainLooper())
            }
            uiHandler?.post(runnable)
        }
    }

    override fun onStart() {
        super.onStart()
        if (ImChatManager.getCurrentUser() != null) {
            imId.length
        }
    }

    /**
     * Releases view-bound helpers, drops queued handler messages (images still waiting to send are
     * discarded), and cancels a pending scroll before the adapter is dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        topTipHelper?.release()
        sendStatusHelper?.release()
        inputEdit?.removeTextChangedListener(this)
        // Passing null removes every pending message and callback, including unsent MSG_SEND_IMAGE
        // entries.
        messageHandler?.run {
            removeCallbacksAndMessages(null)
            messageHandler = null
        }
        recyclerView?.stopScroll()
        recyclerView?.removeCallbacks(scrollToBottomTask)
        // The next view gets its own adapter in setMessages.
        chatAdapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // ImChatManager and LongPressMenu are shared instances, so both must let go of this
        // fragment when it is destroyed.
        ImChatManager.removeListener(dataListener)
        LongPressMenu.setDismissListener(null)
    }

    override fun onResume() {
        super.onResume()
        // Redraws rows changed while another screen was on top, such as preview or share.
        refreshAdapterIfNeeded()
    }

    /**
     * True only for a Play Store web details link or a market: scheme; null or empty gives false.
     */
    fun isMarketUrl(url: String?): Boolean {
        if (TextUtils.isEmpty(url)) return false
        return if (url!!.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith(
                "market://"
            )
        ) {
            true
        } else {
            false
        }
    }

    // 打开URI
    fun openUrl(url: String) {
        // An empty URL falls back to the market page of this app's own package.
        if (TextUtils.isEmpty(url)) {
            openUrlWith("market://" + requireContext().packageName)
        } else {
            openUrlWith(url)
        }
    }

    /**
     * 打开URI
     * Open URI
     */
    private fun openUrlWith(url: String?) {
        // Market links go to the store app inside a try block, because startActivity can throw
        // when nothing handles the intent; all other links go to the browser.
        if (isMarketUrl(url)) {
            try {
                openMarket(requireContext(), url)
            } catch (ex: Exception) {
                LogUtils.reportThrowable(ex)
            }
            return
        }
        openInBrowser(url)
    }

    /**
     * 打开一个市场链接
     * Open a market link
     *
     * @param context 上下文
     * @param url 链接地址
     */
    private fun openMarket(context: Context, url: String?) {
        // Looks through the activities that can view the link and pins the intent to the one in
        // the com.android.vending package. If none is found, a plain ACTION_VIEW intent is sent,
        // and any exception from that call is caught by openUrlWith.
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val pm = context.packageManager
        val infos = pm.queryIntentActivities(intent, 0)
        for (info in infos) {
            val activityInfo = info.activityInfo
            if ("com.android.vending" != activityInfo.applicationInfo.packageName) {
                continue
            }
            val name = ComponentName(
                activityInfo.applicationInfo.packageName,
                activityInfo.name
            )
            intent.component = name
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            return
        }
        intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Open in browser
     * @param url
     */
    private fun openInBrowser(url: String?) {
        // Appends a t=<current millis> parameter: "a?b=1" becomes "a?b=1&t=…", "a?b=1&" becomes
        // "a?b=1&t=…", and "a" becomes "a?t=…". NEW_TASK allows the start from any context, and
        // failures are reported, not thrown.
        if (TextUtils.isEmpty(url)) {
            return
        }
        var urlChange: String?
        var parmaTime = "t=" + System.currentTimeMillis()
        if (url!!.contains("?")) {
            //URL带有问号,追加时间
            urlChange = if (!url.endsWith("&")) {
                "$url&$parmaTime"
            } else {
                url + parmaTime
            }
        } else {
            urlChange = "$url?$parmaTime"
        }
        try {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(urlChange))
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            requireContext().startActivity(i)
        } catch (ex: Exception) {
            LogUtils.reportThrowable(ex)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the image picker started with MSG_IMAGE are handled. Each returned
        // path is queued in list order.
        if (MSG_IMAGE == requestCode && Activity.RESULT_OK == resultCode) {
            val imagePaths = data?.getStringArrayListExtra("_data_image")
            if (null != imagePaths) {
                for (imagePath in imagePaths) {
                    queueImage(imagePath)
                }
            }
        }
    }

    /**
     * Each image becomes its own handler message, so the main looper sends them one by one in
     * arrival order. If no handler can be obtained, the image is sent right away.
     */
    private fun queueImage(path: String) {
        if (messageHandler == null) initMessageHandler()
        val m = messageHandler?.obtainMessage(MSG_SEND_IMAGE, path)
        if (m == null) {
            sendImageFile(path)
        } else {
            messageHandler?.sendMessage(m)
        }
    }

    /**
     * State 1 from the shared view model acts like the back button.
     */
    private fun onPageState(state: Int) {
        if (state == 1) {
            handleBack()
        }
    }

    private fun onStatus(status: Int) {
    }

    /**
     * Blank text returns true without sending, so sendText still clears the box. A network warning
     * does not stop the send; the result is whatever ImChatManager.sendMessage returns. musicId
     * goes up before sending, and the error callback reverses it and adds one to duetId unless the
     * state is -1927 or the reason is "-1927"; logSendFinish runs for every error.
     */
    private fun sendTextMessage(msg: String): Boolean{
        if (msg.isBlank()) return true
        val body = IMTxtMessageBody(msg)
        if (!AndroidUtils.isNetworkAvailable()) {
            ToastUtils2.getInstance().show(context, R.string.base_network_unavailable)
        }
        currentChatInfo().userid?.let {
            logSendStart(it, 1)
        }
        musicId += 1
        return ImChatManager.sendMessage(context, IMMessage.Type.TXT, body,
            currentChatInfo(),
            object : ErrorCallback {
                override fun onError(state: Int, reason: String?){
                    if (state != -1927 && reason != "-1927"){
                        duetId += 1
                        musicId -= 1
                    }
                    currentChatInfo().userid?.let {
                        logSendFinish(it, 1)
                    }
                }
            })
    }

    /**
     * Resends through ImChatManager.receiveMessage. duetId is lowered only while it is above 0 and
     * musicId is raised; an error adds one to duetId and subtracts one from musicId.
     */
    private fun resendMessage(message: IMMessage?, position: Int){
        if (message != null) {
            if(!AndroidUtils.isNetworkAvailable()) {
                ToastUtils2.getInstance().show(context, R.string.base_network_unavailable)
            }
            if (duetId > 0){
                duetId -= 1
            }
            musicId += 1
            ImChatManager.receiveMessage(context, message, object : ErrorCallback {
                override fun onError(state: Int, reason: String?) {
                    duetId += 1
                    musicId -= 1
                }
            })
        }
    }

    /**
     * A path starting with "file:" or "content" is parsed as a URI; anything else is wrapped as a file. The
     * error callback posts back to the main looper before it touches the adapter.
     */
    private fun sendImageFile(path: String) {
        val uri = if (path.startsWith("file:")) {
            Uri.parse(path)
        } else if (path.startsWith("content")) {
            Uri.parse(path)
        } else {
            Uri.fromFile(File(path))
        }
        if (!AndroidUtils.isNetworkAvailable()) {
            ToastUtils2.getInstance().show(context, R.string.base_network_unavailable)
        }
        currentChatInfo().userid?.let {
            logSendStart(it, 2)
        }

        musicId += 1
        val body = IMImageMessageBody(uri, false)
        // A false return shows the failure toast at once. Errors reported later are posted to the
        // main thread, where progress -1 refreshes the matching row without changing its stored
        // progress.
        if (!ImChatManager.sendMessage(context, IMMessage.Type.IMAGE, body,
            currentChatInfo(),
            object : ErrorCallback {
                override fun onError(state: Int, reason: String?) {
                    duetId += 1
                    musicId -= 1
                    postToUi(Runnable {
                        updateImageProgress(uri, -1)
                        currentChatInfo().userid?.let {
                            logSendFinish(it, 2)
                        }
                    })
                }
            })
        ) {
            ToastUtils2.getInstance().show(context, R.string.im_send_failed)
        }
    }

    /**
     * 打开图片选择
     */
    protected open fun openImagePicker() {
        // Hides the keyboard first. The MSG_IMAGE request code is what onActivityResult checks.
        onTouchReleased()
        ImChatFacade.shareEmpty(this, MSG_IMAGE)

    }

    // 发送文本消息
    private fun sendText() {
        // Clears the input only when sending succeeds or the text is blank.
        val msg = inputEdit?.text?.toString()
        if (msg != null) {
            if (sendTextMessage(msg)){
                inputEdit?.setText("")
            } else {
                ToastUtils2.getInstance().show(context, R.string.im_send_failed)
            }
        }
    }

    // 刷新适配器
    private fun refreshAdapterIfNeeded() {
        // One-shot: the flag is cleared before notifying, and exceptions from the adapter are
        // swallowed.
        try {
            if (needsRefresh) {
                needsRefresh = false
                chatAdapter?.notifyDataSetChanged()
            }
        } catch (unused: java.lang.Exception) {
        }
    }

    /**
     * Shared by every message delegate. Long clicks and child clicks are decided by LongPressMenu;
     * plain clicks go to onMessageClick.
     */
    private val messageActionListener = object : ItemEventListener<IMMessage> {
        override fun onItemLongClick(
            parentView: View,
            position: Int,
            message: IMMessage?
        ): Boolean {
            return LongPressMenu.isContentClickable(
                parentView,
                position,
                message
            )
        }

        override fun onItemChildClick(
            parentView: View,
            position: Int,
            message: IMMessage?
        ): Boolean {
            return LongPressMenu.isWarningClickable(
                parentView,
                position,
                message
            )
        }

        override fun onContentLongClick(
            parentView: View,
            targetView: View,
            itemView: View,
            position: Int,
            message: IMMessage?
        ): Boolean {
            // Set before the menu opens, because the touch release that follows would otherwise
            // hide the keyboard.
            skipKeyboardHide = true // 长按Item弹窗不需要隐藏键盘 Long press the Item popup without hiding the keyboard
            return LongPressMenu.showLongPressMenu(
                this@IMChatFragment,
                parentView, targetView, itemView, position, message
            )
        }

        override fun onItemClick(parentView: View, position: Int, message: IMMessage?) {
            onMessageClick(parentView, position, message)
        }
    }

    /**
     * Used only by the notice tip delegate. It notifies ImChatManager in this order, then reloads
     * the conversation and scrolls to the bottom.
     */
    private val resendListener = object : ItemEventListener<IMMessage> {
        override fun onItemClick(
            parentView: View,
            position: Int,
            message: IMMessage?
        ) {
            ImChatManager.onChatUpdated(currentChatInfo(), false, 1112)
            ImChatManager.validateChat(false, currentChatInfo())
            ImChatManager.findConversation(currentChatInfo())
            autoScroll = true
            messageViewModel?.loadUserMessagesAsync(imId)
        }
    }

    /**
     * The clicked view id is checked before the message type: a tap on the avatar or the warning
     * icon never reaches the image or custom handling.
     */
    private fun onMessageClick(parentView: View, position: Int, message: IMMessage?) {
        if (parentView.id == R.id.im_chat_head) {
            openProfile(message)
            return
        }
        if (parentView.id == R.id.im_chat_warning){
            resendMessage(message, position)
            return
        }
        // 其他消息操作
        when (message?.type()) {
            IMMessage.Type.IMAGE -> {
                // Marks the image with "_blue" = 2 and passes it back through
                // ImChatManager.onMessageReceived before redrawing its row.
                if (R.id.im_preview_tip_button == parentView.id) {
                    message.setAttribute("_blue", 2)
                    ImChatManager.onMessageReceived(message)
                    // Setting "_blue" to 2 is what lets this image through blueFilter in
                    // collectPreviewImages.
                    chatAdapter?.notifyItemChanged(position)
                } else if (R.id.im_chat_preload_progress == parentView.id) {
                    // A tap on the preload progress only redraws the row.
                    chatAdapter?.notifyItemChanged(position)
                } else {
                    openPreview(message)
                }
            }
            IMMessage.Type.CUSTOM -> {
                onCustomMessage(message)
            }
            else -> return
        }
    }

    /**
     * Only IMCustomMessageBody events "_video_share" and "_photo_share" are handled. Any other
     * body or event is logged and opens the download page.
     */
    protected open fun onCustomMessage(message: IMMessage?){
        if (message == null) return
        val body = message.body() ?: return
        if ((body is IMCustomMessageBody) && body.event == "_video_share") {
            onVideoShare(message)
        } else if ((body is IMCustomMessageBody) && body.event == "_photo_share") {
            onPhotoShare(message)
        } else {
            Logger.instance.log(clsName, "UnknownMsg")
            openDownloadPage()
        }
    }

    /**
     * needsRefresh is set only when share info can be built from the message, so onResume redraws
     * only after an actual share screen.
     */
    protected open fun onVideoShare(message: IMMessage?) {
        onTouchReleased()
        if (message == null) {
            return
        }
        val info = VideoShareInfo.fromMessage(message)
        if (null != info) {
            needsRefresh = true
            ImChatFacade.shareVideo(
                this,
                info,
                MSG_VIDEO
            )
        }
    }

    protected open fun onPhotoShare(message: IMMessage?) {
        onTouchReleased()
        if (message == null) {
            return
        }
        val info = PhotoShareInfo.fromMessage(message)
        if (null != info) {
            needsRefresh = true
            ImChatFacade.sharePhoto(
                this,
                info,
                MSG_PHOTO
            )
        }
    }

    /**
     * Always opens with the current chat partner's info; the message is only checked for null.
     */
    private fun openProfile(message: IMMessage?) {
        if (message != null) {
            ImChatFacade.openChatFromFragment(this, currentChatInfo(), 3)
        }
    }

    /**
     * 打开图片浏览
     * @param message
     */
    private fun openPreview(message: IMMessage?) {
        // The selection is collected before the activity starts and then posted as a sticky event,
        // so PreviewMediaActivity can still read it if it subscribes after it starts.
        if (context == null) {
            return
        }
        onTouchReleased()
        val select = collectPreviewImages(message)
        needsRefresh = true
        PreviewMediaActivity.start(
            this
        )
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(select)
    }

    /**
     * Walks the adapter items in list order and returns the index of the clicked image with the
     * preview list. Received images need a thumbnail, and sent ones need a local URI. Example:
     * items [sent A, text, received B with thumbnail, sent C without local URI] give [A, B];
     * clicking B selects 1, and clicking C selects 0 because C was skipped. With no items, the
     * list is null and the index is 0.
     */
    private fun collectPreviewImages(message: IMMessage?): Pair<Int, List<PreviewInfo>?> {
        var last: ArrayList<PreviewInfo>? = null
        var select = 0
        val data = chatAdapter?.getItems()
        var blueValue: Int?
        var previewInfo: PreviewInfo
        if (null != data) {
            for (msg: IMMessage in data) {
                if (msg.type() == IMMessage.Type.IMAGE) {
                    if (null == last) {
                        last = ArrayList()
                    }
                    // Comparing against this size ensures the index is taken only when the clicked
                    // message was actually added.
                    val keptBefore = last.size
                    if (msg.direct() == IMMessage.Direct.RECEIVE) {
                        val imageBody = msg.body() as IMImageMessageBody
                        val thumbUri = imageBody.thumbnailLocalUrl
                        val imgUri = if (imageBody.remoteUri != null){
                            Uri.parse(imageBody.remoteUri)
                        } else {
                            null
                        }
                        blueValue = msg.getIntAttribute("_blue")
                        if (null != thumbUri) {
                            // With blueFilter off, every received image with a thumbnail passes;
                            // with it on, only those whose "_blue" is 2 pass.
                            if (!blueFilter || (blueFilter && (blueValue != null && blueValue == 2))) {
                                previewInfo = PreviewInfo(
                                    thumbUri,
                                    5,
                                    imgUri
                                )
                                previewInfo.width = imageBody.width
                                previewInfo.height = imageBody.height
                                last.add(previewInfo)
                            }
                        }
                    } else {
                        val imageBody = msg.body() as IMImageMessageBody
                        val imgUri = imageBody.imageLocalUri
                        if (null != imgUri) {
                            // A sent image keeps its remote URI only when that URI starts with
                            // "http"; otherwise the preview has no remote URI.
                            val uri = if (imageBody.remoteUri != null) {
                                val remoteUri = imageBody.remoteUri
                                if (remoteUri != null) {
                                    if (remoteUri.startsWith("http")){
                                        Uri.parse(imageBody.remoteUri)
                                    } else {
                                        null
                                    }
                                } else {
                                    Uri.parse(imageBody.remoteUri)
                                }
                            } else null
                            previewInfo = PreviewInfo(imgUri, 5, uri)
                            // Body sizes are used when they are positive; a null or zero width or
                            // height falls back to the message's ext size.
                            previewInfo.width = if ((imageBody.width
                                    ?: 0) > 0
                            ) imageBody.width else msg.extImageWidth
                            previewInfo.height = if ((imageBody.height
                                    ?: 0) > 0
                            ) imageBody.height else msg.extImageHeight
                            last.add(previewInfo)
                        }
                    }
                    // 点击的消息与列表中的消息相同时记下索引 Remember the index of the clicked message
                    if (message?.msgId == msg.msgId && last!!.size > keptBefore) {
                        select = last!!.size - 1
                    }
                }
            }
        }
        return Pair(select, last)
    }

    /**
     * Tapping the image itself runs handleBack; tapping the download status fetches the original.
     */
    private fun onPreviewAction(data: Pair<View, PreviewInfo?>) {
       val view = data.first
        val info = data.second
        if (view.id == R.id.im_chat_image) {
            handleBack()
        } else if (view.id == R.id.preview_down_status) {
            downloadPreview(info)
        }

    }

    // 下载
    private fun downloadPreview(info: PreviewInfo?) {
        if (null == info) {
            return
        }
        // Downloads the original-size URI; passing null means no callback is given.
        ImageCache.fetchFile(info.originUri, null)
    }

    /**
     * The first call for each view builds the adapter and attaches it to the list; later calls only replace its
     * items. In both paths a false autoScroll skips exactly one scroll to the bottom and is then
     * set back to true.
     */
    private fun setMessages(messages: List<IMMessage>) {
        recyclerView?.refreshComplete()
        var adapter = chatAdapter
        if (adapter == null && recyclerView != null) {
            // The type ids 101 to 107 map message kinds to delegates; unregistered kinds use the
            // default clickable-text delegate, and an empty list shows the chat info delegate.
            var registry = ProviderRegistry<IMMessage>()
            registry.emptyViewProvider = ChatInfoTextDelegate(chatInfo)
            registry.defaultProvider = ClickableTextDelegate(messageActionListener, chatInfo)
            registry.registerProvider(101, TextMessageDelegate(messageActionListener, chatInfo))
            registry.registerProvider(102, ImageMessageDelegate(messageActionListener, chatInfo))
            registry.registerProvider(103, VideoShareDelegate(messageActionListener, chatInfo))
            registry.registerProvider(104, RecallDelegate(messageActionListener, chatInfo))
            registry.registerProvider(105, DateTipDelegate())
            registry.registerProvider(106, NoticeTipDelegate(resendListener))
            registry.registerProvider(107, PhotoShareDelegate(messageActionListener, chatInfo))
            chatAdapter = MessageAdapter(messages.toMutableList(), registry)
            adapter = chatAdapter
            recyclerView?.let { threadRecyclerView ->
                threadRecyclerView.setLayoutManager(LinearLayoutManager(context))
                threadRecyclerView.setAdapter(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?)
                threadRecyclerView.addItemDecoration(ChatItemDecoration())
                // Jumps to the last item at once; the posted task below then scrolls fully to the
                // end after layout.
                val count = adapter?.itemCount ?: 1
                threadRecyclerView.scrollToPosition(count - 1)
                if (autoScroll) {
                    // Removing before posting keeps at most one pending scroll task.
                    recyclerView?.removeCallbacks(scrollToBottomTask)
                    recyclerView?.post(scrollToBottomTask)
                } else {
                    autoScroll = true
                }
            }
        } else {
            // Replaces the items of the existing adapter; with no adapter (no view yet) nothing is
            // shown, but autoScroll is still consumed.
            adapter?.replaceItems(messages.toMutableList())
            if (autoScroll) {
                recyclerView?.removeCallbacks(scrollToBottomTask)
                recyclerView?.post(scrollToBottomTask)
            } else {
                autoScroll = true
            }
        }
    }

    /**
     * Older messages go first: history [a, b] and current items [c, d] give [a, b, c, d].
     * autoScroll is not touched, so the position is not forced to the bottom. With no adapter, the
     * page is dropped.
     */
    private fun onMessagesLoaded(messages: List<IMMessage>?){
        if (messages == null) return
        recyclerView?.refreshComplete()
        // Older messages go before the ones already shown
        val newList = ArrayList<IMMessage>()
        newList.addAll(messages)
        val sendingMessages = chatAdapter?.getItems()
        sendingMessages?.let {
            newList.addAll(it)
        }
        chatAdapter?.updateList(newList)
    }

    /**
     * The lifecycle check uses the fragment's lifecycle. scrollBy with Int.MAX_VALUE reaches the
     * end however tall the rows are, and any exception is printed and ignored.
     */
    private val scrollToBottomTask = Runnable {
        recyclerView?.run {
            if (lifecycle.currentState == Lifecycle.State.DESTROYED || lifecycle.currentState == Lifecycle.State.INITIALIZED) return@run
            stopScroll()
            try {
                scrollBy(0, Int.MAX_VALUE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 更新图片进度
    private fun updateImageProgress(uri: Uri, progress: Int) {
        // Searches from the newest item back for a sent image whose local URI string matches, and
        // updates only the first match. Progress -1 or 101 redraws the row without overwriting
        // sendImageProgress.
        val msgList = chatAdapter?.getItems() ?: return
        var i = msgList.size - 1
        while (i >= 0) {
            val item = msgList[i]
            if (item.type() == IMMessage.Type.IMAGE
                && item?.direct() == IMMessage.Direct.SEND
            ) {
                val body = item?.body()
                if (body is IMImageMessageBody){
                    val imageUri = body.imageLocalUri
                    if (imageUri?.toString() == uri.toString()){
                        if (-1 != progress && 101 != progress) {
                            item.sendImageProgress = progress
                        }
                        chatAdapter?.updateItemAt(i, item)
                        chatAdapter?.notifyItemChanged(i)
                        return
                    }
                }
            }
            --i
        }
    }

    private fun handleBack() {
        // While sendStatusHelper reports visible, back only resets the back icon; otherwise it
        // hides the keyboard, tells the activity to leave with 2, and reports the session.
        if (sendStatusHelper?.isVisible() == true) {
            backButton?.setImageResource(R.drawable.im_icon_title_back)
        } else {
            onTouchReleased()
            sharedViewModel?.setIntValue(2)
            reportChatEvent()
        }
    }

    protected open fun openChatSetting() {
        // Nothing happens unless the fragment is attached and chatInfo is set.
        context?.let { ctx -> chatInfo?.let { ChatSettingActivity.start(ctx, it) } }
    }

    override val clsName: String
        get() = "IMChatFragment"

    /**
     * 打开下载首页
     */
    private fun openDownloadPage() {
        val ctx = context ?: return
        // Goes through openUrl, so an empty result falls back to the app's own market link.
        var url = AndroidUtils.buildGooglePlayUrl(ctx.packageName, "app", "chat",null, null, null)
        openUrl(url)
    }

    /**
     * Wrappers around LogManager, called with type 1 for text and 2 for images.
     */
    fun logSendStart(userid: String, type: Int) {
        LogManager.bindUser(userid, type)
    }

    fun logSendFinish(userid: String, type: Int) {
        LogManager.trackUser(userid, type)
    }

    /**
     * musicId is sent as at least 0, so a counter of -1 is reported as "0"; the other counters are
     * sent as they stand.
     */
    private fun reportChatEvent() {
        val reportParams = HashMap<String, Any>()
        reportParams["type"] = 100268
        reportParams["isReportNow"] = true
        reportParams["item_id"] = userId
        reportParams["extra_1"] = extra1
        reportParams["extra_2"] = extra2
        reportParams["video_id"] = videoId.toString()
        reportParams["duet_id"] = duetId.toString()
        reportParams["music_id"] = Math.max(musicId, 0).toString()
        LogManager.trackMap(reportParams)
    }

    /**
     * The result arrives through historyMessages and is prepended by onMessagesLoaded.
     */
    override fun onRefresh() {
        messageViewModel?.loadMessagesAsync(imId)
    }

    /**
     * MSG_IMAGE, MSG_VIDEO and MSG_PHOTO are activity request codes; MSG_SEND_TEXT and
     * MSG_SEND_IMAGE are handler message codes.
     */
    companion object {
        private const val MAX_INPUT_LEN = 2000 // 输入的最大长度 The maximum length of input
        private const val MAX_TIP_LEN = 100 // 最大提示文本长度 Maximum prompt text length
        private const val MSG_VIDEO = 2
        private const val MSG_PHOTO = 5
        private const val MSG_IMAGE = 1
        private const val MSG_SEND_TEXT = 10
        private const val MSG_SEND_IMAGE = 11

        /**
         * 创建窗口
         * @param imId
         * @param vId
         * @return
         */
        fun newInstance(imId: String, vId: String, imName: String?, imAvatar: String?)
                : IMChatFragment {
            // 聊天回话窗口 Chat window
            val chatFragment = IMChatFragment()
            // These keys must match the ones read in onCreate. A null name or avatar is left out,
            // so onCreate keeps its empty defaults.
            val bd = Bundle()
            bd.putString("_im_id", imId)
            bd.putString("_v_id", vId)
            if (imName != null) {
                bd.putString("_im_name", imName)
            }
            if (imAvatar != null) {
                bd.putString("_im_avatar", imAvatar)
            }
            chatFragment.arguments = bd
            return chatFragment
        }
    }
}
