/*
 * Shows a paged friend list that can be searched. When it is opened with share extras, it lets the
 * user pick friends and send a video or photo share to each of them over IM. The companion
 * launchers put the mode flags and payloads into the Intent, and onCreate reads them before
 * initViews and initViewModels run, so shareMode and the payload are set before any view or
 * observer depends on them. Friend pages come back through the FriendSearchViewModel LiveData into
 * handleChatFriendsData, which fills one of four adapters depending on searchMode and shareMode.
 * Typing is debounced through a main-looper Handler, and each share send reports back through that
 * same handler.
 */
package com.talriza.chat.friend.activity

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import im.callback.ErrorCallback
import com.tn.lib.view.DefaultView
import com.tn.lib.view.LoadingAnimView
import com.tn.lib.view.ToolBar
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.net.NetworkTypeUtils
import com.talriza.chat.data.BufferTimer
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.friend.adapter.FriendAdapter
import com.talriza.chat.friend.adapter.LinearLayoutManagerWrapper
import com.talriza.chat.friend.adapter.ShareFriendListAdapter
import com.talriza.chat.friend.contact.FriendContactActivity
import com.talriza.chat.friend.contact.dialog.FriendContactPermissionDialog
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import com.talriza.chat.friend.contact.wedgit.ContactsEnterWidget
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMTxtMessageBody
import com.talriza.chat.im.model.user.IMChatInfo
import com.talriza.chat.me.person.PersonActivity
import com.talriza.chat.me.person.photo.PhotoShareIMInfo
import com.talriza.chat.net.R
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import com.talriza.chat.utils.AnimUtils
import com.talriza.chat.utils.CommonUtils
import com.talriza.chat.utils.KeyboadUtils
import app.util2.AndroidUtils
import app.util2.NetworkUtils2
import de.greenrobot.event.EventBus
import app.data.model.ShareInfoEvent
import app.feed4.ExposureItem
import app.friends.search.FriendSearchViewModel
import app.res5.ImChatManager
import app.music.MusicSearchViewModel
import common.objectinfo.ObjectInfo
import app.base.page.BasePageActivity
import share.ShareEvents
import navigation.PageRouter
import chat.im.share.PhotoShareInfo
import chat.im.share.VideoShareInfo
import app.video.detail.ActivityResultViewModel
import app.video.detail.PlayListViewModel
import java.io.Serializable

/**
 * Implements the click, paging, query, selection, friend-click and permission-result callbacks
 * itself. The toolbar, both recycler views, the adapters and the permission dialog therefore all
 * call back into this one object, and they read or change its mode fields.
 */
class FriendActivity : BasePageActivity(),
    View.OnClickListener,
    AfRecyclerView.LoadingListener,
    SearchView.OnQueryTextListener,
    ShareFriendListAdapter.ShareSelectionListener,
    FriendAdapter.FriendClickListener,
    FriendContactPermissionDialog.PermissionResultListener {

    /**
     * All three launchers set FLAG_ACTIVITY_SINGLE_TOP. They add FLAG_ACTIVITY_NEW_TASK only when
     * the context is not an Activity, because Android requires a new task to start an activity
     * from a non-Activity context.
     */
    companion object {
        /**
         * Opens the plain friend list. share_video_flag is false, so onCreate reads no selection
         * or payload extras and getPageId reports 99.
         */
        fun launch(context: Context) {
            val intent = Intent(context, FriendActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("share_video_flag", false)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchWithPhoto(context: Context, selectList: List<AfUserInfo>, photoInfo: PhotoShareIMInfo) {
            val intent = Intent(context, FriendActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("share_video_flag", true)
            intent.putExtra("share_select_friend", selectList as Serializable)
            intent.putExtra("share_photo_info", photoInfo)
            intent.putExtra("share_photo_channel", true)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchWithVideo(context: Context, selectList: List<AfUserInfo>, videoInfo: AfVideoInfo) {
            val intent = Intent(context, FriendActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("share_video_flag", true)
            intent.putExtra("share_select_friend", selectList as Serializable)
            intent.putExtra("share_video_info", videoInfo)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var toolBar: ToolBar? = null
    private var loadingView: LoadingAnimView? = null
    private var defaultViewStub: ViewStub? = null
    private var defaultView: DefaultView? = null
    /**
     * The one layout manager shared by the share friend list, which onUserChecked scrolls back to
     * the top. Every other adapter gets its own fresh wrapper when it is first attached.
     */
    private val layoutManager: LinearLayoutManagerWrapper = LinearLayoutManagerWrapper(baseContext)
    private var searchView: SearchView? = null
    private var tipView: TextView? = null
    private var searchRecyclerView: AfRecyclerView? = null
    private var friendRecyclerView: AfRecyclerView? = null
    private var searchEmptyView: TextView? = null
    private var bottomBar: LinearLayout? = null
    private var wordCountView: TextView? = null
    private var messageEditText: EditText? = null
    private var sendButton: TextView? = null
    private var friendViewModel: FriendSearchViewModel? = null
    /**
     * Only used to call postRefresh when the search box gains focus.
     */
    private var contactViewModel: MusicSearchViewModel? = null
    private var friendAdapter: FriendAdapter? = null

    private var contactsEnterWidget: ContactsEnterWidget? = null
    private var searchFriendAdapter: FriendAdapter? = null
    /**
     * Page numbers start at 1. handleChatFriendsData treats any value above 1 as a load-more
     * response rather than a first page.
     */
    private var friendPageIndex: Int = 1
    /**
     * Set from whether the last friend page held exactly 10 items. onLoadMore asks for another
     * friend page only while this is true.
     */
    private var hasMoreFriends: Boolean = true
    /**
     * Same rule as hasMoreFriends, but for search pages. resetSearchList sets it back to true for
     * every new query.
     */
    private var hasMoreSearch: Boolean = true
    /**
     * Read from share_video_flag in onCreate. It selects the share adapters, the title, the page
     * id, the log class name and the bottom send bar.
     */
    private var shareMode = false
    private var videoInfo: AfVideoInfo? = null
    private var photoInfo: PhotoShareIMInfo? = null
    /**
     * Holds the selection across adapter clears. It starts from the launch extras and is re-read
     * from shareFriendAdapter before that adapter's users are cleared, so a reload can restore it.
     */
    private var selectedFriends: List<AfUserInfo>? = null
    private var shareViewModel: PlayListViewModel? = null
    private var videoShareViewModel: ActivityResultViewModel? = null
    private var shareFriendAdapter: ShareFriendListAdapter? = null
    /**
     * True while the search results, not the friend list, are the active list. Most callbacks
     * branch on it, and getPageId and getClsName change with it.
     */
    private var searchMode = false
    /**
     * The last query handed to scheduleSearch or set on submit. The handler searches only when it
     * is non-empty, and exitSearchMode sets it back to null.
     */
    private var searchQuery: String? = null
    /**
     * Becomes true once a first friend page has built the friend or share adapter. While it is
     * still false, exitSearchMode reloads the friend list if the network is up.
     */
    private var chatListLoaded = false

    /**
     * The observers are kept as fields so onDestroy can remove the same instances it registered in
     * initViewModels.
     */
    private val chatFriendsObserver = Observer<ChatFriendsData> { data ->
        handleChatFriendsData(data)
    }

    private val shareStateObserver = Observer<ExposureItem?> { item ->
        handleShareError(item)
    }

    private val shareResultObserver = Observer<ObjectInfo?> { result ->
        finishWithResult(result)
    }

    /**
     * Read from share_photo_channel in onCreate. It decides whether the photo or the video payload
     * extra is loaded.
     */
    private var sharePhotoChannel = false
    /**
     * Attached to the main button of the network-error view in showNetworkError.
     */
    private val retryClickListener = View.OnClickListener { openRecordRouter(it) }

    /**
     * Attached to the retry tip of the network-error view in showNetworkError.
     */
    private val tipClickListener = View.OnClickListener { retryNetworkClick(it) }

    /**
     * Runs on the main looper, so debounced searches and share results update views on the UI
     * thread. A searchMessageWhat message with a non-empty query starts a fresh search. With an
     * empty query it shows only the search tip, with every list hidden, and stays in search mode
     * without making a request.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (searchMessageWhat == msg.what && !TextUtils.isEmpty(searchQuery)) {
                resetSearchList()
            } else if (searchMessageWhat == msg.what && TextUtils.isEmpty(searchQuery)) {
                bottomBar?.visibility = View.GONE
                searchMode = true
                tipView?.visibility = View.VISIBLE
                searchRecyclerView?.visibility = View.GONE
                friendRecyclerView?.visibility = View.GONE
                searchEmptyView?.visibility = View.GONE
                hideDefaultView()
                // Drops any further search message queued while this one was waiting, so the empty
                // state is not rebuilt again.
                removeMessages(searchMessageWhat)
            }
        }
    }
    /**
     * Message code for debounced searches. The handler reads it only when a message arrives, which
     * is after construction has set it.
     */
    private val searchMessageWhat = 12

    /**
     * init(intent) runs before setContentView. The extras are then read before initViews, because
     * initViews picks the title and the empty-view visibility from shareMode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init(intent)
        setContentView(R.layout.activity_chat_friend)
        shareMode = intent.getBooleanExtra("share_video_flag", false)
        sharePhotoChannel = intent.getBooleanExtra("share_photo_channel", false)
        if (shareMode) {
            // Share mode needs share_select_friend and the matching payload extra. A missing extra
            // comes back null, and the cast to a non-null type then throws.
            selectedFriends = intent.getSerializableExtra("share_select_friend") as List<AfUserInfo>
            if (sharePhotoChannel) {
                photoInfo = intent.getSerializableExtra("share_photo_info") as PhotoShareIMInfo
            } else {
                videoInfo = intent.getSerializableExtra("share_video_info") as AfVideoInfo
            }
        }
        initViews(savedInstanceState)
        initViewModels()
    }

    /**
     * Removes the three observers that initViewModels registered with this activity as lifecycle
     * owner.
     */
    override fun onDestroy() {
        super.onDestroy()
        friendViewModel?.getFriendsLive()?.removeObserver(chatFriendsObserver)
        friendViewModel?.getErrorLive()?.removeObserver(shareStateObserver)
        shareViewModel?.getLiveSharedAction()?.removeObserver(shareResultObserver)
    }

    override fun onResume() {
        super.onResume()
        // Page id 99 is the plain friend list. Only there is the contacts widget shown, so only
        // there is its permission state rechecked on resume.
        if (getPageId() == 99) {
            contactsEnterWidget?.checkPermissionToUpdateUi()
        }
    }

    fun initViews(savedInstanceState: Bundle?) {
        defaultViewStub = findViewById(R.id.default_view_stub)
        searchView = findViewById(R.id.search_view)
        // The search field stays expanded rather than collapsing to an icon. It is also not
        // focusable until the user taps it.
        searchView?.isFocusable = false
        searchView?.setIconifiedByDefault(false)
        loadingView = findViewById(R.id.progressbar_facebook)
        toolBar = findViewById(R.id.tool_bar)
        tipView = findViewById(R.id.tip_font)
        tipView?.setOnClickListener(this)
        searchEmptyView = findViewById(R.id.search_empty)
        if (shareMode) {
            searchEmptyView?.visibility = View.GONE
            setTitleRes(R.string.share_to_friends)
        } else {
            searchEmptyView?.visibility = View.VISIBLE
            setTitleRes(R.string.friends)
        }
        toolBar?.setIvBackOnClickListener(this)
        friendRecyclerView = findViewById(R.id.friend_recyclerview)
        searchRecyclerView = findViewById(R.id.search_recyclerview)
        // Both lists page through load-more only, with pull-to-refresh turned off. Both call the
        // same onLoadMore, which tells them apart by searchMode.
        friendRecyclerView?.setRefreshEnabled(false)
        friendRecyclerView?.setLoadMoreEnabled(true)
        friendRecyclerView?.setLoadingListener(this)
        friendRecyclerView?.addOnScrollListener(ScrollListener())
        // Closes the keyboard as soon as the user starts dragging the search results.
        searchRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboadUtils.hideKeyboard(baseContext, this@FriendActivity)
                }
            }
        })
        searchRecyclerView?.setRefreshEnabled(false)
        searchRecyclerView?.setLoadMoreEnabled(true)
        searchRecyclerView?.setLoadingListener(this)
        bottomBar = findViewById(R.id.bottom_bar)
        wordCountView = findViewById(R.id.word_count)
        messageEditText = findViewById(R.id.message_et)
        sendButton = findViewById(R.id.btn_send)
        // This listener is on the message box, not the search field. onSearchFocusChanged swaps
        // the window soft-input mode when the box gains or loses focus.
        messageEditText?.setOnFocusChangeListener { v, hasFocus -> onSearchFocusChanged(v, hasFocus) }
        messageEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the remaining characters once fewer than 100 of 2000 are left
                val wc = 2000 - s.length
                // Example: with 1950 characters typed, wc is 50 and the counter shows 50 in the
                // normal color. At 2000 characters it shows 0 in the other color.
                if (wc <= 100) {
                    val text = "${wc}"
                    wordCountView?.visibility = View.VISIBLE
                    wordCountView?.text = text
                    if (wc == 0) {
                        wordCountView?.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FA3EA2))
                    } else {
                        wordCountView?.setTextColor(ContextCompat.getColor(applicationContext, R.color.cl34))
                    }
                } else {
                    wordCountView?.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        sendButton?.setOnClickListener(this)
        // Looks up the SearchView's inner text field by its appcompat id so it can be styled. The
        // cast throws if that view is missing.
        val autoCompleteTextView =
            searchView?.findViewById(androidx.appcompat.R.id.search_src_text) as SearchView.SearchAutoComplete

        autoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        autoCompleteTextView.setTextColor(ContextCompat.getColor(this, R.color.cl32))
        autoCompleteTextView.setHintTextColor(ContextCompat.getColor(this, R.color.cl35))
        // Search queries are limited to 30 characters.
        autoCompleteTextView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        autoCompleteTextView.gravity = Gravity.START or Gravity.CENTER
        autoCompleteTextView.textDirection = View.TEXT_DIRECTION_LOCALE
        // The keyboard search or enter key goes through onSearchEditorAction, which checks for an
        // empty query before submitting.
        autoCompleteTextView.setOnEditorActionListener { v, actionId, event -> onSearchEditorAction(v, actionId, event) }
        // Focus changes on the query field decide whether the screen enters or leaves search mode,
        // through setSearchFocus.
        searchView!!.setOnQueryTextFocusChangeListener { v, hasFocus -> onQueryFocusChanged(v, hasFocus) }
        searchView?.setOnQueryTextListener(this)
        contactsEnterWidget = findViewById(R.id.view_contacts_enter_widget)
        // The contacts entry widget is initialised and its status reported only on the plain
        // friend list. In share mode it is hidden.
        if (getPageId() == 99) {
            contactsEnterWidget?.initData(false, lifecycleScope, getPageId())
            FriendContactProvider.getInstance().reportStatus("1", getPageId())
        } else {
            contactsEnterWidget?.visibility = View.GONE
        }
    }

    /**
     * Each ViewModel is fetched with this activity as owner. The first friend page is requested
     * with an empty keyword and the loading animation starts before the observers attach, and the
     * results arrive through the three observers.
     */
    fun initViewModels() {
        contactViewModel = ViewModelProvider(this).get(MusicSearchViewModel::class.java)
        friendViewModel = ViewModelProvider(this).get(FriendSearchViewModel::class.java)
        shareViewModel = ViewModelProvider(this).get(PlayListViewModel::class.java)
        if (shareMode) {
            // Only a video payload can prefill the message box, and only when its shareTips is not
            // empty.
            videoInfo?.let {
                if (!TextUtils.isEmpty(it.shareTips)) {
                    messageEditText?.setText(it.shareTips)
                }
            }
            videoShareViewModel = ViewModelProvider(this).get(ActivityResultViewModel::class.java)
        }
        friendViewModel?.searchFriends(friendPageIndex, "")
        showLoading()
        shareViewModel?.getLiveSharedAction()?.observe(this, shareResultObserver)
        friendViewModel?.getFriendsLive()?.observe(this, chatFriendsObserver)
        friendViewModel?.getErrorLive()?.observe(this, shareStateObserver)
    }

    /**
     * Every response hides loading, then goes one of three ways. A non-empty page fills either the
     * search list or the friend list, depending on searchMode. An empty page either ends paging or
     * shows an empty description. Exactly 10 items counts as a full page that may have more after
     * it: 10 items keeps load-more on, while 7 items stops it.
     */
    private fun handleChatFriendsData(chatFriendsData: ChatFriendsData?) {
        hideLoading()
        if (chatFriendsData?.chatList != null && chatFriendsData.chatList!!.size > 0) {
            hideDefaultView()
            if (searchMode) {
                tipView?.visibility = View.VISIBLE
                searchRecyclerView?.visibility = View.VISIBLE
                friendRecyclerView?.visibility = View.GONE
                searchEmptyView?.visibility = View.GONE
                searchRecyclerView?.completeRefresh()
                searchRecyclerView?.completeLoadMore()
                if (shareMode) {
                    // The first share search page builds its adapter with shareFriendAdapter's
                    // current selection, so search rows show friends already picked from the main
                    // list.
                    if (shareSearchAdapter == null) {
                        shareSearchAdapter = ShareFriendListAdapter(chatFriendsData.chatList!!, shareFriendAdapter?.getSelectedUsers(), searchMode, searchQuery, this)
                        searchRecyclerView?.adapter = shareSearchAdapter
                        val layoutManager = LinearLayoutManagerWrapper(baseContext)
                        layoutManager.orientation = RecyclerView.VERTICAL
                        searchRecyclerView?.layoutManager = layoutManager
                    } else {
                        // Later search pages refresh the selection snapshot and the keyword
                        // highlight before appending. The selection is reapplied only when at
                        // least one friend is picked.
                        selectedFriends = shareFriendAdapter?.getSelectedUsers()
                        shareSearchAdapter?.setKeyword(searchQuery)
                        shareSearchAdapter?.appendUsers(chatFriendsData.chatList)
                        selectedFriends?.let {
                            if (it.size > 0) {
                                shareSearchAdapter?.setSelectedUsers(selectedFriends)
                            }
                        }
                    }
                } else {
                    if (searchFriendAdapter == null) {
                        searchFriendAdapter = FriendAdapter(chatFriendsData.chatList!!, this, searchQuery)
                        searchRecyclerView?.adapter = searchFriendAdapter
                        val layoutManager = LinearLayoutManagerWrapper(baseContext)
                        layoutManager.orientation = RecyclerView.VERTICAL
                        searchRecyclerView?.layoutManager = layoutManager
                    } else {
                        searchFriendAdapter?.setKeyword(searchQuery)
                        searchFriendAdapter?.appendUsers(chatFriendsData.chatList)
                    }
                }
                // A full search page re-enables load-more. A short page sets hasMoreSearch to
                // false, so onLoadMore only finishes the footer from then on.
                if (chatFriendsData.chatList!!.size == 10) {
                    searchRecyclerView?.setLoadMoreEnabled(true)
                    hasMoreSearch = true
                } else {
                    // On the first search page, a short result leaves load-more switched on as it
                    // is. Only later pages switch it off and restyle the footer.
                    if (searchPageIndex > 1) {
                        searchRecyclerView?.setLoadMoreEnabled(false)
                        searchRecyclerView?.setLoadMoreFootViewTextStyle(R.color.color_999999, shareMode)
                    }
                    hasMoreSearch = false
                }
            } else {
                friendRecyclerView?.completeRefresh()
                friendRecyclerView?.completeLoadMore()
                friendRecyclerView?.visibility = View.VISIBLE
                searchRecyclerView?.visibility = View.GONE
                if (shareMode) {
                    // The share list is built once, from the first page. Later pages append to it.
                    if (shareFriendAdapter == null) {
                        // Friends that already have a conversation are left out of the list
                        val conversations = ImChatManager.getConversations()
                        val dataList = mutableListOf<AfUserInfo>()
                        if (conversations != null) {
                            for (conversation in conversations.entries) {
                                AfUserInfo().imId = conversation.key
                            }
                            if (chatFriendsData.chatList != null && chatFriendsData.chatList!!.size > 0) {
                                for (i in 0 until chatFriendsData.chatList!!.size) {
                                    // Example: if conversations exist for friends A and B and the
                                    // page holds A, C and D, only C and D are listed.
                                    if (!conversations.containsKey(chatFriendsData.chatList!![i].imId)) {
                                        dataList.add(chatFriendsData.chatList!![i])
                                    }
                                }
                            }
                        } else {
                            chatFriendsData.chatList?.let { dataList.addAll(it) }
                        }
                        shareFriendAdapter = ShareFriendListAdapter(dataList, selectedFriends, searchMode, searchQuery, this)
                        friendRecyclerView?.adapter = shareFriendAdapter
                        layoutManager.orientation = RecyclerView.VERTICAL
                        friendRecyclerView?.layoutManager = layoutManager
                        // When the activity was launched with a preselection, the send bar appears
                        // as soon as the list is first built.
                        if (selectedFriends != null && selectedFriends!!.size > 0) {
                            bottomBar?.visibility = View.VISIBLE
                        }
                        chatListLoaded = true
                    } else {
                        // After resetFriendList has emptied the adapter, the saved selection is
                        // restored before the new first page is appended.
                        if (shareFriendAdapter?.itemCount == 0) {
                            shareFriendAdapter?.setSelectedUsers(selectedFriends)
                        }
                        shareFriendAdapter?.appendUsers(chatFriendsData.chatList)
                    }
                } else {
                    // On the plain friend list, the search-empty view stays visible alongside the
                    // list.
                    searchEmptyView?.visibility = View.VISIBLE
                    if (friendAdapter == null) {
                        friendAdapter = FriendAdapter(chatFriendsData.chatList!!, this, searchQuery)
                        friendRecyclerView?.adapter = friendAdapter
                        val layoutManager = LinearLayoutManagerWrapper(baseContext)
                        layoutManager.orientation = RecyclerView.VERTICAL
                        friendRecyclerView?.layoutManager = layoutManager
                        chatListLoaded = true
                    } else {
                        friendAdapter?.appendUsers(chatFriendsData.chatList)
                    }
                }
                if (chatFriendsData.chatList!!.size == 10) {
                    friendRecyclerView?.setLoadMoreEnabled(true)
                    hasMoreFriends = true
                } else {
                    // In share mode the list is also flagged as having no more content before
                    // load-more is switched off.
                    if (shareMode) {
                        friendRecyclerView?.setNoMoreConent(true)
                    }
                    friendRecyclerView?.setLoadMoreEnabled(false)
                    friendRecyclerView?.setLoadMoreFootViewTextStyle(R.color.color_999999, shareMode)
                    hasMoreFriends = false
                }
            }
        } else {
            // An empty page after page 1 only ends paging for the active list. The empty
            // description appears only when the active search adapter holds no rows at all.
            if (friendPageIndex > 1 || searchPageIndex > 1) {
                if (!searchMode) {
                    hasMoreFriends = false
                    friendRecyclerView?.setLoadMoreEnabled(false)
                    friendRecyclerView?.setLoadMoreFootViewTextStyle(R.color.color_999999, shareMode)
                } else {
                    hasMoreSearch = false
                    searchRecyclerView?.setLoadMoreEnabled(false)
                    searchRecyclerView?.setLoadMoreFootViewTextStyle(R.color.color_999999, shareMode)
                }
                if (searchMode && (if (shareMode) (shareSearchAdapter?.itemCount ?: 0) == 0 else (searchFriendAdapter?.itemCount ?: 0) == 0)) {
                    showEmptyDesc(R.string.search_empty_desc)
                }
            } else {
                // An empty first page hides every list and shows the search or friend empty
                // description, depending on searchMode.
                if (searchMode) {
                    tipView?.visibility = View.VISIBLE
                }
                friendRecyclerView?.visibility = View.GONE
                searchEmptyView?.visibility = View.GONE
                searchRecyclerView?.visibility = View.GONE
                if (searchMode) {
                    showEmptyDesc(R.string.search_empty_desc)
                } else {
                    showEmptyDesc(R.string.friend_empty_desc)
                }
            }
        }
    }

    /**
     * Fed by the error LiveData. An item with count 113 ends both progress indicators of the
     * friend list, switches to the network-error view and closes the keyboard. A toast with the
     * item's tag then follows unless the item's type is -99.
     */
    private fun handleShareError(errorMsg: ExposureItem?) {
        var generalNetworkError = true
        if (errorMsg != null && errorMsg.count == 113) {
            friendRecyclerView?.let {
                it.completeRefresh()
                it.completeLoadMore()
            }
            hideLoading()
            showNetworkError()
            KeyboadUtils.hideKeyboard(baseContext, this)
        }
        if (errorMsg != null && errorMsg.type == -99) {
            generalNetworkError = false
        }
        if (generalNetworkError) {
            showToast(errorMsg?.tag)
        }
    }

    /**
     * Adds a suffix for share mode and for share search, so logging tells the three screens apart.
     */
    override fun getClsName(): String {
        return if (shareMode) {
            if (searchMode) {
                super.getClsName() + "_share_search"
            } else {
                super.getClsName() + "_share"
            }
        } else {
            super.getClsName()
        }
    }

    override fun isLogEnabled(): Boolean {
        return true
    }

    /**
     * Returns 99 for the plain list, 100 for the share list and 101 for share search. onResume and
     * initViews test for 99. The value changes as searchMode toggles, so it depends on when it is
     * called.
     */
    override fun getPageId(): Int {
        return if (shareMode) {
            if (searchMode) {
                101
            } else {
                100
            }
        } else {
            99
        }
    }

    /**
     * Only a tap on the avatar opens the person page. Taps on the edit icon, and calls with a null
     * view or item, are ignored.
     */
    override fun onUserClick(v: View?, item: AfUserInfo?) {
        if (item == null || v == null || v.id == R.id.iv_edit_icon) {
            return
        }
        if (v.id == R.id.iv_avatar) {
            PersonActivity.startPersonPageDefault(this, item)
        }
    }

    /**
     * Mirrors a check from either list into shareFriendAdapter, which holds the selection that the
     * send methods read. In share mode it re-sorts and redraws. When the pick comes from search,
     * it scrolls the main list to the top and leaves search mode, so picking a search result
     * returns the user to the full list.
     */
    override fun onUserChecked(item: AfUserInfo?, add: Boolean) {
        if (item == null) {
            return
        }
        if (add) {
            shareFriendAdapter?.selectUser(item)
        } else if (searchMode) {
            shareFriendAdapter?.deselectUser(item)
        }
        if (shareMode) {
            shareFriendAdapter?.run { sortUsers(); notifyDataSetChanged() }
            if (searchMode) {
                layoutManager.scrollToPosition(0)
            }
        }
        if (searchMode) {
            exitSearchMode()
        }
        // The send bar is shown here once at least one friend is selected. Hiding it again is left
        // to onSelectionChanged.
        if (shareMode && shareFriendAdapter != null && shareFriendAdapter!!.getSelectedUsers() != null &&
            (shareFriendAdapter?.getSelectedUsers()?.size ?: 0) > 0) {
            bottomBar?.visibility = View.VISIBLE
        }
    }

    /**
     * Back first leaves search mode. Only a second back closes the screen, and in share mode it
     * posts ShareInfoEvent(true) first, the same as the toolbar back button.
     */
    override fun onBackPressed() {
        if (searchMode) {
            exitSearchMode()
        } else {
            if (shareMode) {
                EventBus.getDefault().post(ShareInfoEvent(true))
            }
            super.onBackPressed()
        }
    }

    /**
     * Each action runs only when the click animation ends. The animation is tied to the lifecycle.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> AnimUtils.animateClick(v, lifecycle) { view, animator -> onBackAnimEnd(view, animator) }
            R.id.btn_send -> AnimUtils.animateClick(v, lifecycle) { view, animator -> onSendAnimEnd(view, animator) }
            R.id.tip_font -> AnimUtils.animateClick(v, lifecycle) { view, animator -> onSearchAnimEnd(view, animator) }
        }
    }

    /**
     * Reloads whichever list is active from its first page once the network returns.
     */
    override fun onConnectivityAvailable() {
        hideDefaultView()
        hideDefaultView()
        if (searchMode) {
            resetSearchList()
        } else {
            resetFriendList()
        }
    }

    /**
     * Called by the contact permission dialog. Only a forward result opens the contact page.
     */
    override fun result(forward: Boolean) {
        if (forward) {
            startActivity(Intent(this, FriendContactActivity::class.java))
        }
    }

    /**
     * Re-requests the current friendPageIndex, not page 1, and shows loading. retryNetworkClick
     * calls it when a network is present.
     */
    override fun onRefresh() {
        friendViewModel?.searchFriends(friendPageIndex, "")
        showLoading()
    }

    /**
     * Asks for the next page only while the last page was full and every non-null friend adapter
     * holds at least one row. In every other case it just ends the footer spinner so the list does
     * not stay loading. Search paging uses searchPageIndex with the current query.
     */
    override fun onLoadMore() {
        if (!searchMode) {
            if (hasMoreFriends) {
                if ((shareFriendAdapter == null || shareFriendAdapter!!.itemCount >= 1) &&
                    (friendAdapter == null || friendAdapter!!.itemCount >= 1)
                ) {
                    friendPageIndex++
                    friendViewModel?.searchFriends(friendPageIndex, searchQuery)
                } else {
                    friendRecyclerView?.completeLoadMore()
                }
            } else {
                friendRecyclerView?.completeLoadMore()
            }
        } else {
            if (hasMoreSearch) {
                if ((shareFriendAdapter == null || shareFriendAdapter!!.itemCount >= 1) &&
                    (friendAdapter == null || friendAdapter!!.itemCount >= 1)) {
                    searchPageIndex++
                    friendViewModel?.searchFriends(searchPageIndex, searchQuery)
                } else {
                    searchRecyclerView?.completeLoadMore()
                }
            } else {
                searchRecyclerView?.completeLoadMore()
            }
        }
    }

    /**
     * Searches with the searchQuery field, which onSearchEditorAction sets from the trimmed box
     * text just before calling. Offline, it enters search mode and shows the network-error view
     * instead. It returns true so SearchView does not handle the submit again.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        if (NetworkUtils2.isNetworkAvailable(this)) {
            scheduleSearch(searchQuery)
            KeyboadUtils.hideKeyboard(this, this)
            if (shareMode) {
                shareFriendAdapter?.run { sortUsers(); notifyDataSetChanged() }
            }
        } else {
            searchMode = true
            showNetworkError()
        }
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Empty text arriving while the activity is not resumed is ignored.
        if (TextUtils.isEmpty(newText) && lifecycle.currentState != Lifecycle.State.RESUMED) {
            return false
        }
        if (NetworkUtils2.isNetworkAvailable(this)) {
            // skipNextSearch is set by exitSearchMode and consumed here by exactly one change
            // callback. Every other change is debounced through scheduleSearch.
            if (skipNextSearch) {
                skipNextSearch = false
            } else {
                scheduleSearch(newText)
            }
        } else {
            // Offline, the text is still stored, so a later resetSearchList from
            // onConnectivityAvailable searches it.
            searchQuery = newText
            searchMode = true
            showNetworkError()
        }
        return false
    }

    /**
     * Inflates the stub lazily, on first use, and then returns the cached view. If the stub is
     * null or inflation throws, it returns the current defaultView, which may be null, so callers
     * go through ?.let.
     */
    private fun ensureDefaultView(): DefaultView? {
        if (defaultView == null) {
            try {
                val stub = defaultViewStub ?: return defaultView
                val inflated = stub.inflate()
                defaultView = inflated?.findViewById(R.id.default_view)
                defaultView?.let { view ->
                    view.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    view.setPadding(
                        AndroidUtils.dpToPxInt(applicationContext, 38),
                        AndroidUtils.dpToPxInt(applicationContext, 91),
                        AndroidUtils.dpToPxInt(applicationContext, 38),
                        0
                    )
                    view.findViewById<ImageView>(R.id.iv_default_image)?.scaleType = ImageView.ScaleType.CENTER
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return defaultView
    }

    private fun hideDefaultView() {
        defaultView?.visibility = View.GONE
    }

    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        val window = this.window
        if (hasFocus) {
            window.setSoftInputMode(19)
        } else {
            window.setSoftInputMode(35)
        }
    }

    /**
     * Ignores callbacks without a view. Otherwise the focus state is passed to setSearchFocus.
     */
    private fun onQueryFocusChanged(view: View?, hasFocus: Boolean) {
        if (view != null) {
            setSearchFocus(hasFocus)
        }
    }

    /**
     * Handles the search action and enter. An empty trimmed query clears focus and shows a toast,
     * and returning true consumes the key either way. Other actions return false and pass through.
     */
    private fun onSearchEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
            (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
        ) {
            // The trim removes spaces and control characters at both ends, so a query of only
            // spaces counts as empty.
            val query = searchView?.query.toString().trim { it <= ' ' }
            if (!TextUtils.isEmpty(query)) {
                searchQuery = searchView?.query.toString().trim { it <= ' ' }
                return onQueryTextSubmit(searchQuery.toString())
            } else {
                searchView?.clearFocus()
                showToast(R.string.search_empty_tip)
                return true
            }
        }
        return false
    }

    /**
     * A photo payload decides the send path. Without one, the video path runs.
     */
    private fun onSendAnimEnd(view: View?, endAction: Animator?) {
        if (photoInfo != null) {
            sendPhotoShare()
        } else {
            sendVideoShare()
        }
    }

    private fun onBackAnimEnd(view: View?, endAction: Animator?) {
        if (shareMode) {
            EventBus.getDefault().post(ShareInfoEvent(true))
        }
        finish()
    }

    /**
     * A tap on the search tip leaves search mode and returns to the friend list.
     */
    private fun onSearchAnimEnd(view: View?, endAction: Animator?) {
        if (searchMode) {
            exitSearchMode()
        }
    }

    /**
     * Gaining focus enters search mode and hides the friend list, the bar and the default view.
     * Losing focus while the tip is visible keeps search mode, so closing the keyboard keeps the
     * results. Any other focus loss leaves search mode.
     */
    private fun setSearchFocus(hasFocus: Boolean) {
        if (hasFocus) {
            contactViewModel?.postRefresh()
            bottomBar?.visibility = View.GONE
            searchMode = true
            tipView?.visibility = View.VISIBLE
            // The search list is shown only online, so it does not cover the network-error view.
            if (NetworkUtils2.isNetworkAvailable(this)) {
                searchRecyclerView?.visibility = View.VISIBLE
            }
            friendRecyclerView?.visibility = View.GONE
            searchEmptyView?.visibility = View.GONE
            hideDefaultView()
        } else if (tipView?.visibility == View.VISIBLE) {
            return
        } else {
            if (searchMode) {
                exitSearchMode()
            }
        }
    }

    /**
     * Replaces any pending search message with a new one delayed by computeSearchDelay. oldLength
     * is -1 when there was no earlier query, so a first character always counts as growing.
     * Example: going from "ab" to "abc" gives oldLength 2 and newLength 3, so the delay is 400 ms.
     */
    private fun scheduleSearch(query: String?) {
        handler.removeMessages(searchMessageWhat)
        val oldLength = searchQuery?.length ?: -1
        val newLength = query?.length ?: 0
        searchQuery = query
        handler.sendEmptyMessageDelayed(searchMessageWhat, computeSearchDelay(query, oldLength, newLength))
    }

    /**
     * Page index for search results, separate from friendPageIndex. resetSearchList resets it to 1
     * for each query.
     */
    private var searchPageIndex = 1
    /**
     * Set only by exitSearchMode and cleared by the next onQueryTextChange.
     */
    private var skipNextSearch = false

    /**
     * Returns to the friend list from page 1. In share mode the selection is saved before the
     * adapter is cleared, so the first page appended afterwards can restore it.
     */
    private fun resetFriendList() {
        searchMode = false
        friendPageIndex = 1
        friendViewModel?.searchFriends(friendPageIndex, "")
        if (shareMode) {
            selectedFriends = shareFriendAdapter?.getSelectedUsers()
            shareFriendAdapter?.clearUsers()
        } else {
            friendAdapter?.clearUsers()
            searchEmptyView?.visibility = View.VISIBLE
        }
        showLoading()
        friendRecyclerView?.visibility = View.VISIBLE
    }

    /**
     * Starts a search from page 1. It cancels any pending debounce, resets paging, saves the
     * selection and clears the active search adapter. It also re-enables load-more, which an
     * earlier short page may have switched off.
     */
    private fun resetSearchList() {
        handler.removeMessages(searchMessageWhat)
        searchMode = true
        searchPageIndex = 1
        hasMoreSearch = true
        if (shareMode) {
            selectedFriends = shareFriendAdapter?.getSelectedUsers()
            shareSearchAdapter?.clearUsers()
        } else {
            searchFriendAdapter?.clearUsers()
            bottomBar?.visibility = View.GONE
        }
        searchRecyclerView?.visibility = View.VISIBLE
        searchRecyclerView?.setLoadMoreEnabled(true)
        showLoading()
        friendViewModel?.searchFriends(searchPageIndex, searchQuery)
    }

    /**
     * Returns to the friend list. It clears the query and the search results and shows an empty
     * description when the active friend adapter is missing or empty. Offline it also empties the
     * friend lists and hides the bar. If no friend page has loaded yet, it reloads one.
     */
    private fun exitSearchMode() {
        searchMode = false
        if (shareMode) {
            shareFriendAdapter?.run { sortUsers(); notifyDataSetChanged() }
        }
        searchQuery = null
        // When the box is not already empty, the setQuery call below fires onQueryTextChange with
        // an empty string; this flag makes that one callback skip scheduling a search, so leaving
        // search mode does not start a new one.
        skipNextSearch = !TextUtils.isEmpty(searchView?.query)
        searchView?.setQuery("", false)
        if (shareMode) {
            shareSearchAdapter?.clearUsers()
        } else {
            searchFriendAdapter?.clearUsers()
            if (NetworkUtils2.isNetworkAvailable(this)) {
                searchEmptyView?.visibility = View.VISIBLE
            }
        }
        searchRecyclerView?.visibility = View.GONE
        hideDefaultView()
        friendRecyclerView?.visibility = View.VISIBLE
        tipView?.visibility = View.GONE
        if (NetworkUtils2.isNetworkAvailable(this)) {
            if (!shareMode) {
                // Online and outside share mode, a friend adapter that is missing or has no rows
                // leads to the friend empty description.
                if (friendAdapter != null && friendAdapter!!.itemCount < 1) {
                    showEmptyDesc(R.string.friend_empty_desc)
                } else if (friendAdapter == null) {
                    showEmptyDesc(R.string.friend_empty_desc)
                }
            } else if (shareFriendAdapter != null && shareFriendAdapter!!.itemCount < 1) {
                showEmptyDesc(R.string.friend_empty_desc)
            } else if (shareFriendAdapter == null) {
                showEmptyDesc(R.string.friend_empty_desc)
            }
        }
        // The send bar comes back when the share selection still holds at least one friend.
        if (shareMode && shareFriendAdapter != null && shareFriendAdapter!!.getSelectedUsers() != null &&
            (shareFriendAdapter!!.getSelectedUsers()?.size ?: 0) > 0) {
            bottomBar?.visibility = View.VISIBLE
        }
        searchView?.clearFocus()
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            friendAdapter?.clearUsers()
            shareFriendAdapter?.clearUsers()
            bottomBar?.visibility = View.GONE
        }
        // Covers the case where search began before any friend page loaded, for example while
        // offline.
        if (!chatListLoaded && NetworkUtils2.isNetworkAvailable(this)) {
            resetFriendList()
        }
    }

    private fun setTitleRes(resId: Int) {
        toolBar?.setTitleText(resId)
    }

    // Debounce delay before searching; shorter while the query is growing
    private fun computeSearchDelay(text: String?, oldLength: Int, newLength: Int): Long {
        val isForward = newLength > oldLength
        val length = text?.length ?: 0
        // Example: deleting from "abcd" to "abc" gives length 3 and no growth, so the delay is 800
        // ms. A first typed character waits 500 ms.
        return when {
            length <= 1 -> if (isForward) 500 else 1000.toLong()
            length < 3 -> if (isForward) 300 else 500.toLong()
            length < 10 -> if (isForward) 400 else 800.toLong()
            else -> if (isForward) 800 else 1000.toLong()
        }
    }

    /**
     * Reports the share event before any check. It then needs a network, a photo payload with a
     * non-null albumId and a non-empty selection. For each selected friend it starts a keyed timer
     * and sends the photo, plus the trimmed message as a separate text if one was typed. Every
     * callback hands its loop index to postShareComplete.
     */
    private fun sendPhotoShare() {
        ShareEvents.reportDefaultShare()
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            showToast(R.string.base_network_unavailable)
            bottomBar?.visibility = View.GONE
            KeyboadUtils.hideKeyboard(baseContext, this)
            return
        }
        if (photoInfo == null) return
        KeyboadUtils.hideKeyboard(baseContext, this)
        sendButton?.setEnabled(false)
        val shareList: List<AfUserInfo> = shareFriendAdapter?.getSelectedUsers() ?: emptyList()
        if (shareList.size <= 0) return
        val message = if (messageEditText != null) messageEditText?.getText().toString().trim { it <= ' ' } else ""
        val shareInfo = photoInfo?.let {
            val id = it.albumId
            // A null albumId makes shareInfo null, and then nothing is sent to anyone.
            if (id != null) { PhotoShareInfo(id, it.cover, "", it.avatar, it.userName, it.width, it.height, null) } else return@let null
        }
        // Counted across the async callbacks and passed to postShareComplete as each one finishes.
        var success = 0
        val size = shareList.size
        if (shareInfo != null) {
            for (i in 0 until size) {
                val user = shareList[i]
                val chatInfo = IMChatInfo(user.imId, user.userid, user.name)
                // Timers are keyed by user id and channel; photo shares use channel 4 and video
                // shares channel 3, and each is stopped when its send ends.
                markSharing(user.userid, 4)
                ImChatManager.sendPhotoShare(this, shareInfo, chatInfo, object : ErrorCallback {
                    override fun onSuccess() {
                        success++
                        postShareComplete(i, size, success)
                        reportPhotoShare(shareInfo, chatInfo, true)
                        chatInfo.userid?.let { markShareFinished(it, 4) }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        // Error -1928 shows its own toast and re-enables send, but it skips
                        // postShareComplete for that friend. Every other error still reports
                        // completion with the current success count.
                        if (-1928 == errorCode) {
                            showToast(R.string.im_ip_Forbidden)
                            sendButton?.setEnabled(true)
                        } else {
                            postShareComplete(i, size, success)
                        }
                        reportPhotoShare(shareInfo, chatInfo, false)
                        chatInfo.userid?.let { markShareFinished(it, 4) }
                    }
                })
                // The text goes out right after each share request, without a callback, whatever
                // the share's result.
                if (!TextUtils.isEmpty(message)) {
                    val txtBody = IMTxtMessageBody(message)
                    ImChatManager.sendMessage(this, IMMessage.Type.TXT, txtBody, chatInfo, null)
                }
            }
        }
    }

    /**
     * Same flow as sendPhotoShare but for a video, on timer channel 3. It returns at once when
     * there is no video payload. On the last completion it reports the result through
     * notifyShareResult instead of finishing.
     */
    private fun sendVideoShare() {
        val video = videoInfo ?: return
        ShareEvents.reportVideoShare(video)
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            showToast(R.string.base_network_unavailable)
            bottomBar?.visibility = View.GONE
            KeyboadUtils.hideKeyboard(baseContext, this)
            return
        }
        KeyboadUtils.hideKeyboard(baseContext, this)
        sendButton?.setEnabled(false)
        val shareList: List<AfUserInfo> = shareFriendAdapter?.getSelectedUsers() ?: emptyList()
        if (shareList.isNotEmpty()) {
            var success = 0
            val message = if (messageEditText != null) messageEditText?.getText().toString().trim { it <= ' ' } else ""
            val shareInfo = videoInfo?.let {
                val id = it.vid
                // A null vid makes shareInfo null, and then no share or text is sent.
                if (id != null) { VideoShareInfo(id, it.getTips(), it.getCoverUrl(), it.mUserinfo?.getAvatarUrl(), it.mUserinfo?.name, it.width, it.heigh, null) } else return@let null
            }
            if (shareInfo != null) {
                for (i in shareList.indices) {
                    val user = shareList[i]
                    val chatInfo = IMChatInfo(user.imId, user.userid, user.name)
                    chatInfo.userid?.let { markSharing(it, 3) }
                    ImChatManager.sendVideoShare(this, shareInfo, chatInfo, object : ErrorCallback {
                        override fun onSuccess() {
                            success++
                            postShareComplete(i, shareList.size, success)
                            reportVideoShare(shareInfo, chatInfo, true)
                            chatInfo.userid?.let { markShareFinished(it, 3) }
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            if (-1928 == errorCode) {
                                showToast(R.string.im_ip_Forbidden)
                                sendButton?.setEnabled(true)
                            } else {
                                postShareComplete(i, shareList.size, success)
                            }
                            reportVideoShare(shareInfo, chatInfo, false)
                            chatInfo.userid?.let { markShareFinished(it, 3) }
                        }
                    })
                    if (!TextUtils.isEmpty(message)) {
                        val txtBody = IMTxtMessageBody(message)
                        ImChatManager.sendMessage(this, IMMessage.Type.TXT, txtBody, chatInfo, null)
                    }
                }
            }
        }
    }

    /**
     * Builds event type 100269. item_type is "0" for a success and "1" for a failure, and duet_id
     * is "1" when the description is empty. music_id is "2" here and "1" in reportPhotoShare.
     */
    fun reportVideoShare(shareInfo: VideoShareInfo, chatInfo: IMChatInfo, shared: Boolean) {
        val event = StatisticsManager.getInstance().createEventForType(100269)
        event.item_type = if (shared) "0" else "1"
        event.item_id = chatInfo.userid
        event.extra_1 = "2"
        event.extra_2 = "2"
        event.video_id = shareInfo.vid
        event.music_id = "2"
        event.duet_id = if (TextUtils.isEmpty(shareInfo.desc)) "1" else "0"
        StatisticsManager.getInstance().sendOrQueue(event, false)
    }

    /**
     * Uses the same field layout as reportVideoShare, with music_id "1" and the photo's pid as
     * video_id.
     */
    private fun reportPhotoShare(shareInfo: PhotoShareInfo, chatInfo: IMChatInfo, shared: Boolean) {
        val event = StatisticsManager.getInstance().createEventForType(100269)
        event.item_type = if (shared) "0" else "1"
        event.item_id = chatInfo.userid
        event.extra_1 = "2"
        event.extra_2 = "2"
        event.music_id = "1"
        event.video_id = shareInfo.pid
        event.duet_id = if (TextUtils.isEmpty(shareInfo.desc)) "1" else "0"
        StatisticsManager.getInstance().sendOrQueue(event, false)
    }

    /**
     * Reports the video vid, or the photo albumId when there is no video. finishWithResult runs
     * when shareViewModel's shared-action LiveData emits.
     */
    private fun notifyShareResult(result: String, shareCount: Int) {
        shareViewModel?.reportShare(if (videoInfo == null) photoInfo?.albumId else videoInfo?.vid, result, shareCount)
    }

    /**
     * Starts a BufferTimer entry keyed by user and channel. Both callbacks of each send stop that
     * same key through markShareFinished.
     */
    fun markSharing(userId: String, shareChannel: Int) {
        BufferTimer.getInstance().startKeyed(userId, shareChannel)
    }

    fun markShareFinished(userId: String, shareChannel: Int) {
        BufferTimer.getInstance().stopKeyed(userId, shareChannel)
    }

    /**
     * A null result is ignored. Otherwise it posts the shared vid and count on the EventBus, then
     * closes.
     */
    fun finishWithResult(objectResult: ObjectInfo?) {
        if (objectResult == null) return
        EventBus.getDefault().post(ShareInfoEvent(true, objectResult.vid, objectResult.shareCount))
        finish()
    }

    /**
     * The main button of the network-error view. It reports launch 100119, then navigates by route
     * name.
     */
    private fun openRecordRouter(v: View) {
        StatisticsManager.reportSimpleLaunch(100119)
        PageRouter().navigate(this, "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN)
    }

    /**
     * When the network type is "none" it opens settings. With any other type it reloads the
     * current friend page through onRefresh.
     */
    private fun retryNetworkClick(v: View) {
        StatisticsManager.reportSimpleLaunch(100081)
        val networkType = NetworkTypeUtils.getNetworkType(applicationContext)
        if (TextUtils.equals(networkType, "none")) {
            CommonUtils.openSettings(applicationContext)
        } else {
            onRefresh()
        }
    }

    /**
     * Hides every list, the bar and the loading animation, and clears share search results. It
     * then fills the lazily inflated default view with the full network-error style and both click
     * handlers.
     */
    private fun showNetworkError() {
        searchRecyclerView?.visibility = View.GONE
        searchEmptyView?.visibility = View.GONE
        friendRecyclerView?.visibility = View.GONE
        hideDefaultView()
        shareSearchAdapter?.clearUsers()
        bottomBar?.visibility = View.GONE
        hideLoading()
        ensureDefaultView()?.let { view ->
            view.visibility = View.VISIBLE
            view.setStyle(DefaultView.DefaultViewStyle.STYLE_ALL)
            view.setTitleText(getString(R.string.network_disconnected))
            view.setDescText(getString(R.string.network_error_desc_make_video))
            view.setBtnText(getString(R.string.make_videos))
            view.setTipOperationText(getString(R.string.retry_connect))
            view.setDefaultImage(R.drawable.no_net_go_to_setting)
            view.setBtnClickListener(retryClickListener)
            view.setTipOperationClickListener(tipClickListener)
        }
    }

    /**
     * Switches the default view to the description-only style with the no-result image. It does
     * not hide the lists, so callers hide them first.
     */
    private fun showEmptyDesc(desc: Int) {
        ensureDefaultView()?.let { view ->
            view.visibility = View.VISIBLE
            view.setStyle(DefaultView.DefaultViewStyle.STYLE_DES)
            val descText = resources.getString(desc)
            view.setDescText(descText)
            view.setDefaultImage(R.drawable.no_search_result)
            view.setDefaultImageViewVisibility(View.VISIBLE)
            view.setDescViewVisibility(View.VISIBLE)
        }
    }

    /**
     * Skips playing when the view is already visible, so repeated calls do not restart the
     * animation.
     */
    private fun showLoading() {
        if (loadingView?.visibility != View.VISIBLE) {
            loadingView?.bringToFront()
            loadingView?.playAnimation()
        }
    }

    /**
     * Cancels the animation only while the view is visible.
     */
    private fun hideLoading() {
        if (loadingView?.visibility == View.VISIBLE) {
            loadingView?.cancelAnimation()
        }
    }

    private fun postShareComplete(curIndex: Int, total: Int, successCount: Int) {
        // Posting to the handler moves each send callback's work onto the main thread before views
        // are touched.
        handler.post {
            // Every send posts here when it ends, but only the one for the last index acts; with
            // 3 friends only index 2 shows the toast and resets the bar.
            if (curIndex == total - 1) {
                // Example: with 3 friends and 2 successes, the partial-success toast shows. With 0
                // successes, the failure toast shows.
                when {
                    successCount == total -> showToast(R.string.send_friend_success_share)
                    successCount in 1 until total -> showToast(R.string.send_friend_some_success_share)
                    successCount == 0 -> showToast(R.string.send_friend_fail_share)
                }
                bottomBar?.visibility = View.GONE
                sendButton?.setEnabled(true)
                // A photo share closes the screen at once. A video share stays open until the
                // share result reaches finishWithResult, and reports only when at least one send
                // succeeded.
                if (photoInfo != null) {
                    EventBus.getDefault().post(ShareInfoEvent(true))
                    finish()
                } else if (successCount > 0) {
                    notifyShareResult("im", successCount)
                }
            }
        }
    }

    /**
     * Search adapter for share mode. It is built on the first share search page and cleared by
     * resetSearchList, exitSearchMode and showNetworkError.
     */
    private var shareSearchAdapter: ShareFriendListAdapter? = null

    /**
     * Only outside search does the send bar follow whether any friend is selected, and hiding it
     * also closes the keyboard. Inside search, the bar is handled by onUserChecked and
     * exitSearchMode.
     */
    override fun onSelectionChanged(hasSelection: Boolean, item: AfUserInfo?, added: Boolean) {
        if (!searchMode) {
            if (!hasSelection) {
                bottomBar?.visibility = View.GONE
                KeyboadUtils.hideKeyboard(this, this)
            } else {
                bottomBar?.visibility = View.VISIBLE
                bottomBar?.requestLayout()
            }
        }
    }

    /**
     * The adapter decides when the limit is hit. This only shows the toast.
     */
    override fun onSelectionLimitReached() {
        showToast(R.string.most_send_7_friend)
    }

    class ScrollListener : RecyclerView.OnScrollListener()
}
