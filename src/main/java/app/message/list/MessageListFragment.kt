/*
 * Shows the message tab: fixed notice header rows, an optional contacts entry, and the user's
 * conversations, all in one RecyclerView. The view model is observed for the fragment's whole
 * life, and an IM message listener is added in onActivityCreated. The visible part of the layout
 * is inflated later from a ViewStub in markLazyInitDone, which binds views and registers for
 * EventBus. Until that has run, updateList returns without drawing. Every reload request goes
 * through RefreshHandler on a private HandlerThread, which collapses bursts into one view-model
 * load 100 ms after the last request. Clicks are routed by item type to notice pages, chat,
 * conversation deletion, or the contact permission flow. onDestroyView undoes the listener,
 * observer, touch listener, thread and EventBus registrations.
 */
package app.message.list

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.conversation2.ContactsEnterDelegate
import app.conversation2.ConversationDelegate
import app.conversation2.ConversationItemInfo
import app.conversation2.ConversationListAdapter
import conversationlist.NoticeItemDelegate
import app.conversation2.SystemItemDelegate
import app.data.model.LoadFlag
import app.data.model.SortState
import app.provider.ItemEventListener
import app.provider.ProviderRegistry
import app.res5.ImChatManager
import com.tn.lib.net.bean.BaseDto
import com.talriza.chat.R
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.data.NoticesManager
import com.talriza.chat.data.bean.NoticeInfo
import com.talriza.chat.friend.activity.FriendActivity
import com.talriza.chat.friend.adapter.LinearLayoutManagerWrapper
import com.talriza.chat.friend.contact.ContactFollowViewModel
import com.talriza.chat.friend.contact.bean.LannetroContactData
import com.talriza.chat.friend.contact.dialog.FriendContactPermissionDialog
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import com.talriza.chat.friend.contact.wedgit.ContactsEnterWidget
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.ui.chat.IMChatUI
import com.talriza.chat.im.ui.conversation.info.ConversationListInfo
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.main.tab.notification.NoticePermanentControl
import com.talriza.chat.main.tab.notification.NoticePermanentMessageView
import com.talriza.chat.ui.activity.notice.NoticeActivity
import com.talriza.chat.ui.activity.notice.listener.ItemSwipeTouchListener
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.NotificationPrefs
import com.talriza.chat.utils.TimeDisplayUtils
import app.util2.AndroidUtils
import com.talriza.chat.utils.ConfirmDialog
import de.greenrobot.event.EventBus
import im.callback.MessageListener
import login.LoginLauncher
import permission.PermissionUtils2
import com.tn.incentives.hide

/**
 * 消息列表
 */
class MessageListFragment : BaseFragment() {

   companion object {}

   private var viewModel: ConversationViewModel? = null
   private var rootView: View? = null
   private var avatarView: ImageView? = null
   private var recyclerView: RecyclerView? = null
   private var adapter: ConversationListAdapter? = null
   private var permanentMessageView: NoticePermanentMessageView? = null
   private var contactsViewModel: ContactFollowViewModel? = null
   /** 是否已请求过通讯录数据 **/
   private var contactPermissionRequested: Boolean = false

   /**
    * Created lazily by requestLoad and quit and nulled in onDestroyView, so the next request after
    * a view recreation starts a fresh thread.
    */
   private var refreshHandler : RefreshHandler? = null

   /**
    * The two fixed header rows, types 0 and 1, have no conversation. buildItems copies these same
    * instances into every list it builds.
    */
   private val defaultItems = arrayListOf(
      ConversationItemInfo(0, null),
      ConversationItemInfo(1, null))

   private var itemTouchListener: RecyclerView.OnItemTouchListener? = ItemSwipeTouchListener()


   /**
    * Each emitted list rebuilds the whole item list through updateList. Emissions before the views
    * are bound are dropped.
    */
   private val conversationsObserver = Observer<List<ConversationListInfo>> {
      updateList(it)
   }

   private val itemClickListener: ItemEventListener<ConversationItemInfo> =
      object : ItemEventListener<ConversationItemInfo> {

         override fun onItemClick(view: View, position: Int, item: ConversationItemInfo?) {
            dispatchItemClick(view, item)
         }

      }


   /**
    * Also sent as the page id when buildItems reports the contacts entry status.
    */
   override fun getPageId(): Int {
      return 21
   }

   override fun getClsName(): String {
      return "MessageListFragment"
   }

   /**
    * 延迟加载操作
    */
   override fun markLazyInitDone() {

      // rootView is set in onCreateView, so this must only run after the view has been created.
      val containerView: ViewStub = rootView!!.findViewById(R.id.ll_lazy_container_stub)
      val view = containerView.inflate()

      bindViews(view)
      setupEvents()
   }

   /**
    * Ignored after the contacts entry has been tapped, until onStop clears the flag. Acts only on a
    * non-empty list, while resumed, inside a MainTabActivity whose isShowNext() is true.
    */
   private val contactsObserver: Observer<BaseDto<LannetroContactData>> = Observer { data ->
      if (contactPermissionRequested) {
         // Data arriving while the user is in the permission flow started from the contacts entry
         // is ignored.
         return@Observer
      }

      if ((data?.data?.list?.isNotEmpty() == true) && lifecycle.currentState == Lifecycle.State.RESUMED) {
         val hostActivity = requireActivity()
         if (hostActivity is MainTabActivity) {
            val showNext = hostActivity.isShowNext()
            if (showNext == true) {
               // Only when the provider reports it handled the response does the host delay its
               // next step by 1000 ms and drop the stored page data.
               if (FriendContactProvider.getInstance().handleContactResponse(this, data)) {
                  hostActivity.delayShowNext(1000)
                  contactsViewModel?.clearPageData()
               }
            }
         }
      }
   }

   override fun trackPageView() {
      super.trackPageView()
      // A page view that may be reported also refreshes the conversation list, in addition to the
      // loads from onResume and onActivityCreated.
      if (canReportPv()) {
         requestLoad()
      }
   }

   override fun onDestroyView() {
      super.onDestroyView()
      ImChatManager.removeListener(eventListener)
      // Registered with observeForever in onActivityCreated, so it has no owner and must be removed by hand here.
      viewModel?.getConversations()?.removeObserver(conversationsObserver)
      // The swipe listener keeps its own state, so it is reset before being detached. This keeps a
      // half-finished swipe from carrying over to the next view.
      if (itemTouchListener != null) {
         val touchListener: RecyclerView.OnItemTouchListener = itemTouchListener!!
         if (touchListener is ItemSwipeTouchListener) {
            touchListener.reset()
         }

         recyclerView?.removeOnItemTouchListener(touchListener)

      }
      // With recyclerView null, updateList ignores view-model emissions that arrive before the
      // views are bound again. adapter is nulled so that binding builds a new adapter for the new
      // RecyclerView.
      recyclerView = null
      adapter = null
      // Quits the background thread's looper, so pending delayed loads on it never run.
      refreshHandler?.looper?.quit()
      refreshHandler = null
      permanentMessageView?.release()

      EventBus.getDefault().unregister(this)
   }

   override fun onPause() {
      super.onPause()
      // Paired with the observe call in onResume, so the contacts observer is only attached
      // between resume and pause.
      contactsViewModel?.getPageData()?.removeObserver(contactsObserver)
   }


   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View {
      val root = inflater.inflate(
         R.layout.message_list_fragment,
         container, false
      )

      rootView  = root
      return root
   }

   override fun onResume() {
      super.onResume()

      // request load when refresh the meesage
      requestLoad()
      updatePermanentGuide()
      if (recyclerView != null) {

         // Once contacts permission has been granted, looks up the contacts entry (type 3) that
         // buildItems added while permission was missing.
         if (PermissionUtils2.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            val itemCur = adapter?.getItems()
            var positionRemove = -1
            run loop@{
               itemCur?.forEachIndexed { index, item ->
                  if (item.type == 3) {
                     positionRemove = index
                     return@loop
                  }
               }
            }

            val currentContactPage = FriendContactProvider.getInstance().getContactCount()
            // For example, with the entry at index 1, a contact count of 0 and lastRequestSource
            // 0, this signals removal at position 1 and sets the contact page to 1. Index 0 is
            // never matched because it holds a header row.
            if (positionRemove > 0 && currentContactPage < 1
               && FriendContactPermissionDialog.lastRequestSource == 0
            ) {
               adapter?.notifyItemRemoved(positionRemove)
               FriendContactProvider.getInstance().setContactPage(currentContactPage + 1)
            }
         }

         // Rebinds every row, so rows whose display depends on permission or notice counts refresh
         // on each resume.
         adapter?.notifyDataSetChanged()
      }

      // check next contact page load feat
      if (!contactPermissionRequested
         && FriendContactProvider.getInstance().isContactEnabled()
      ) {
         contactsViewModel?.loadSelectableContacts(1)
      }

      contactsViewModel?.getPageData()?.observe(viewLifecycleOwner, contactsObserver)

   }

   override fun onStop() {
      super.onStop()
      val appInForeground = com.blankj.utilcode.util.AppUtils.isAppForeground()
      // The flag is reset only when the whole app leaves the foreground. Moving to another screen
      // inside the app keeps contact results ignored.
      if (!appInForeground) {
         contactPermissionRequested = false
      }
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      // Created per view. onResume and onPause use it to load contact pages and to attach or
      // detach contactsObserver.
      contactsViewModel = FriendContactProvider.getInstance().createContactViewModel(this)
   }


   override fun onActivityCreated(savedInstanceState: Bundle?) {
      super.onActivityCreated(savedInstanceState)

      // Scoped to this fragment, so the loaded list survives view recreation while the fragment
      // lives.
      viewModel = ViewModelProvider(this).get(ConversationViewModel::class.java)
      // Lives for the whole fragment, not just its view, and is removed in onDestroyView.
      viewModel?.getConversations()?.observeForever(conversationsObserver)

      requestLoad()
      // Paired with removeListener in onDestroyView. Every incoming message batch goes through the
      // debounced requestLoad, not straight to the view model.
      ImChatManager.addListener(eventListener)
   }

   private val eventListener = object :MessageListener {
      override fun onMessagesReceived(msgs: MutableList<IMMessage>?) {
         // Called from the IM layer. Only the debounced reload request is made here, and the list
         // is rebuilt when the view model emits.
         requestLoad()
      }
   }

   private fun setupEvents() {
      EventBus.getDefault().register(this)
      // Draws the header rows, and the contacts entry if needed, before any conversation data has
      // arrived.
      updateList(null)
      updatePermanentGuide()

   }

   /**
    * EventBus delivers this on the main thread because of the onEventMainThread name. A descending
    * or by-date sort state re-checks the permanent notice guide.
    */
   fun onEventMainThread(sort: SortState?) {
      if (sort?.isDescending!! || sort.isByDate) {
         updatePermanentGuide()
      }
   }

   fun onEventMainThread(loadEvent: LoadFlag?) {
      refreshItems(loadEvent)
   }

   fun refreshItems(loadEvent: LoadFlag?) {
      // Only an event whose loaded flag is false triggers a redraw.
      if (loadEvent == null || loadEvent.loaded) {
         return
      }

      // Rebinds list positions 0 and 1 only. Conversation rows start further down and are left as
      // they are.
      adapter?.notifyItemRangeChanged(0, 2)

   }


   private fun bindViews(rootView: View) {
      val contentView: ViewGroup = rootView.findViewById(R.id.view_root)
      AndroidUtils.addStatusBarPadding(contentView)
      avatarView = rootView.findViewById(R.id.img_avatar)
      recyclerView = rootView.findViewById(R.id.recycler_view)
      permanentMessageView = rootView.findViewById(R.id.notice_permanent_message)

      avatarView?.setOnClickListener {
         openFriendEntry()
      }
      rootView.findViewById<View>(R.id.img_back).setOnClickListener {
         activity?.onBackPressed()
      }

      // The avatar gets a click handler but starts hidden, so openFriendEntry runs only if other
      // code shows the view.
      avatarView?.hide()
   }


   private fun dispatchItemClick(v: View, item: ConversationItemInfo?) {
      // Types match those registered in updateList: 0 and 1 are header rows, 2 is a conversation,
      // and 3 is the contacts entry. item!! holds for type 2 because a null item yields a null
      // type.
      when(item?.type) {
         0 -> onNoticeEntryClick(v)
         1 -> onNoticeFooterClick(v)
         2 -> onConversationItemClick(v, item!!)
         3 -> {
            (v as? ContactsEnterWidget)?.also {
               // Set before the permission flow starts so contactsObserver and the contact reload
               // ignore results until onStop resets it.
               contactPermissionRequested = true
               // The permission check only runs when the clicked view is a ContactsEnterWidget.
               // Otherwise the tap does nothing.
               it.checkContactPermissionAndToNextAct()
            }
         }
      }
   }


   private fun onConversationItemClick(v: View, item: ConversationItemInfo) {
      // Only a visible delete icon deletes. Any other tap on the row opens the chat.
      if (v.id == R.id.iv_delete_item && v.visibility == View.VISIBLE) {
         // without a context, delete the conversation directly
         val ctx : Context = context ?: run {
            val conv = item.conversation
            if (conv != null) {
               val entity = conv.userInfo
               if (entity != null) {
                  // With no context the dialog cannot be shown, so the chat is removed at once and
                  // the view model reloads directly, skipping the debounce.
                  ImChatManager.removeChat(entity, true)
                  viewModel?.requestLoad()
               }
            }
            return
         }

         val dialog = ConfirmDialog(ctx)
         val msg = ctx.getResources()
            .getString(com.talriza.chat.net.R.string.im_tip_del_conversation)
         dialog.showWithText(ctx, 0, msg, com.talriza.chat.net.R.string.no, R.string.yes, 0, object : ConfirmDialog.ConfirmCallback {
            override fun onRight() {


               val conv = item.conversation
               if (conv != null) {
                  val entity = conv.userInfo
                  if (entity != null) {
                     // On confirm, removes the chat, schedules a debounced reload, and posts a
                     // LoadFlag so that refreshItems may rebind the header rows.
                     ImChatManager.removeChat(entity, true)
                     requestLoad()
                     EventBus.getDefault().post(LoadFlag())
                  }
               }

               dialog.dismiss()
            }

            override fun onLeft() {
               dialog.dismiss()
            }
         })
         dialog.show()
         return
      }

      item.conversation?.also {
         // Opens the chat screen with the peer's IM id, name, avatar and user id from the row's
         // IMChatInfo.
         IMChatUI.start(this, it.userInfo.imId, it.userInfo.name, it.userInfo.avatar, it.userInfo.userid)
      }
   }




   private fun onNoticeEntryClick(v: View) {
      when (v.id) {
         R.id.layout_like -> {
            // Each of the four notice rows follows the same rule with its own notice type and
            // request code (8000 to 8003). It offers the bind flow only for a logged-in user with
            // unread notices of that type when the daily guide is due. Otherwise it opens the
            // notice page. isNoticeGuideDue is evaluated last, so the guide time is only saved
            // when the first two checks pass.
            if (LoginLauncher.isLoggedIn() && hasNewNotice(NoticeInfo.NoticeType.LIKE) && isNoticeGuideDue()) {
               LoginLauncher.startBindForResult(activity, 8000, "notice")
            } else {
               openNoticePage(NoticeInfo.NoticeType.LIKE)
            }
         }

         R.id.layout_comments -> {
            if (LoginLauncher.isLoggedIn() && hasNewNotice(NoticeInfo.NoticeType.COMMENTS) && isNoticeGuideDue()) {
               LoginLauncher.startBindForResult(activity, 8001, "notice")
            } else {
               openNoticePage(NoticeInfo.NoticeType.COMMENTS)
            }
         }

         R.id.layout_followers -> {
            if (LoginLauncher.isLoggedIn() && hasNewNotice(NoticeInfo.NoticeType.FOLLOWER) && isNoticeGuideDue()) {
               LoginLauncher.startBindForResult(activity, 8002, "notice")
            } else {
               openNoticePage(NoticeInfo.NoticeType.FOLLOWER)
            }
         }

         R.id.layout_duet -> {
            if (LoginLauncher.isLoggedIn() && hasNewNotice(NoticeInfo.NoticeType.DUET) && isNoticeGuideDue()) {
               LoginLauncher.startBindForResult(activity, 8003, "notice")
            } else {
               openNoticePage(NoticeInfo.NoticeType.DUET)
            }
         }
      }
   }

   private fun onNoticeFooterClick(v: View) {
      when (v.id) {
         R.id.layout_system -> {
            // Opens NoticeActivity with code 5 here and code 6 for the inbox, unless
            // isUserMonkey() returns true.
            if (!testing.MonkeyDetector.isUserMonkey()) {
               NoticeActivity.startNoticeActivity(context, 5)
            }
         }

         R.id.layout_inbox -> {
            if (!testing.MonkeyDetector.isUserMonkey()) {
               NoticeActivity.startNoticeActivity(context, 6)
            }
         }

      }
   }

   /**
    * Example: without contacts permission and with two conversations, the result is [type 0, type
    * 3, type 1, type 2, type 2]. With permission, it is [type 0, type 1, type 2, type 2].
    */
   private fun buildItems(conversationList: List<ConversationListInfo>?): MutableList<ConversationItemInfo> {
      val items: MutableList<ConversationItemInfo> = ArrayList()
      items.addAll(defaultItems)

      if (!PermissionUtils2.hasPermission(context,Manifest.permission.READ_CONTACTS)) {
         items.add(1, ConversationItemInfo(3, null))
         // Reports the contacts entry status at most once per fragment instance, however often the
         // list is rebuilt.
         if (!contactsExposureReported) {
            contactsExposureReported = true
            FriendContactProvider.getInstance().reportStatus("1", getPageId())
         }
      }

      if (conversationList != null) {
         for (conversationInfo in conversationList) {
            val item = ConversationItemInfo(2, conversationInfo)
            items.add(item)
         }
      }

      return items
   }

   /**
    * Set in buildItems the first time the contacts entry is added. It is never reset in this
    * class.
    */
   private var contactsExposureReported = false

   private fun updateList(conversationList: List<ConversationListInfo>?) {
      if (recyclerView == null) {
         return
      }

      val items = buildItems(conversationList)
      // The first call builds the provider registry and adapter and wires them to the
      // RecyclerView. Later calls hand the new list to the existing adapter through updateItems.
      // Types without a registered provider fall back to ConversationDelegate.
      if (adapter == null) {
         val manager = ProviderRegistry<ConversationItemInfo>()
         manager.defaultProvider = ConversationDelegate(itemClickListener)

         manager.registerProvider(0, SystemItemDelegate(itemClickListener))
         manager.registerProvider(1, NoticeItemDelegate(itemClickListener))
         manager.registerProvider(2, ConversationDelegate(itemClickListener))
         manager.registerProvider(3, ContactsEnterDelegate(itemClickListener, lifecycleScope))
         adapter =
            ConversationListAdapter(items, manager)
         recyclerView!!.layoutManager = LinearLayoutManagerWrapper(context)
         recyclerView!!.adapter = adapter
         // Attached once together with the adapter. onDestroyView resets and removes it.
         if (itemTouchListener != null) {
            // Added only when the adapter is created, so rebuilding the list never adds the same
            // listener twice.
            recyclerView!!.addOnItemTouchListener(itemTouchListener!!)
         }
      } else {
         adapter!!.updateItems(2, items)
      }
   }

   /**
    * Reads the previous time before overwriting it with now, so the result is true at most once
    * per day. For example, a first tap today with a stored time from yesterday returns true, and
    * any later tap the same day returns false.
    */
   private fun isNoticeGuideDue(): Boolean {
      val lastShowTime = AppPreferences.getInstance().getNoticesShowBindTime()
      val curShowTime = System.currentTimeMillis()

      // update last showBindGuide time.
      saveGuideTime(curShowTime)

      return !TimeDisplayUtils.isToday(lastShowTime)
   }

   private fun trackEvent(text: String) {
      if (activity == null) {
         return
      }

      // Only starts the login flow while the fragment is attached to its activity.
      if (isAdded) {
         LoginLauncher.startLikeLoginIfOnline(activity, text)
      }

   }

   /**
    * Counts each time the permanent guide is shown and stamps the time in NotificationPrefs.
    */
   private fun recordGuideShown() {
      val prefs = NotificationPrefs
      prefs.messageDisplayTimes += 1
      prefs.messagePermanentNoticeShowTime = System.currentTimeMillis()
   }

   private fun openNoticePage(type: NoticeInfo.NoticeType) {
      // Maps each notice type to the code passed to NoticeActivity. Any other type opens nothing.
      when (type) {
         NoticeInfo.NoticeType.LIKE -> NoticeActivity.startNoticeActivity(
            context, 1)

         NoticeInfo.NoticeType.COMMENTS -> NoticeActivity.startNoticeActivity(
            context, 2)

         NoticeInfo.NoticeType.FOLLOWER -> NoticeActivity.startNoticeActivity(
            context, 3)

         NoticeInfo.NoticeType.DUET -> NoticeActivity.startNoticeActivity(
            context, 8
         )

         else -> {}
      }
   }

   private fun openFriendEntry() {
      // A logged-in user goes to FriendActivity, provided a context exists. Anyone else is sent
      // through trackEvent's login flow with the "notice_chat" label.
      if (AppPreferences.getInstance().isLoggedIn()) {
         val context = context
         if (context != null) {
            FriendActivity.launch(context)
         }
      } else {
         trackEvent("notice_chat")
      }
   }

   private fun hasNewNotice(type: NoticeInfo.NoticeType): Boolean {
      // True only when NoticesManager reports a positive unread count for that type.
      return NoticesManager.getInstance().getUnreadCount(type) > 0
   }

   private fun hasNoticeData(): Boolean {
      return NoticesManager.getInstance().shouldShowMsgNoticeTip()
   }

   private fun updatePermanentGuide() {
      if (NoticePermanentControl.getInstance().isStartPermanentGuide()) {
         if (hasNoticeData()) {
            // Starting and counting happen only when the view is not already visible, so repeated
            // resumes or sort events do not inflate the display counter.
            if (permanentMessageView?.visibility != View.VISIBLE) {
               permanentMessageView?.start()
               recordGuideShown()
            }
         }
      } else {
         // When the permanent guide control is off, the view is closed even if it never started.
         permanentMessageView?.close()
      }
   }

   private fun saveGuideTime(time: Long) {
      AppPreferences.getInstance().setNoticesShowBindTime(time)
   }

   private fun requestLoad() {
      if (refreshHandler == null) {
         val thread = HandlerThread("im_conversation")
         thread.start()
         val looper = thread.looper
         // If the new thread has no looper, refreshHandler stays null and the fallback below loads
         // immediately.
         if (looper != null) {
            refreshHandler = RefreshHandler(looper,this)
         }
      }

      refreshHandler?.also {
         // Dropping the pending message before re-sending debounces requests. For example, three
         // calls 30 ms apart produce one load, 100 ms after the third. A steady stream of calls
         // under 100 ms apart keeps postponing the load.
         it.removeMessages(RefreshHandler.MSG_REQUEST_LOAD)
         it.sendEmptyMessageDelayed(RefreshHandler.MSG_REQUEST_LOAD, 100L)
      } ?: run {
         viewModel?.requestLoad()
      }
   }


   /**
    * Runs on the im_conversation thread. Its only job is to forward the debounced request to the
    * view model, whose own executor does the actual loading.
    */
   private class RefreshHandler(looper: Looper, private val fragment: MessageListFragment) :Handler(looper) {
       companion object {
          const val MSG_REQUEST_LOAD = 10
       }

      override fun handleMessage(msg: Message) {
         when(msg.what) {
            MSG_REQUEST_LOAD -> {
               fragment.viewModel?.requestLoad()
            }
         }
      }

   }
}
