/*
 * Shows the user's phone contacts as a paged list where each can be followed, unfollowed or opened
 * as a profile. Loading is a chain of view-model observers: reading local contacts triggers
 * checkToPostContact, its check result triggers fetchContactPage(page), and each page result fills
 * the adapter and advances page. Follow taps flip the contact's flag right away and call
 * followUser. Follow results from the view model and MeChangeInfo events from EventBus both go
 * through updateFollowState. page and clickedPosition are shared between the listeners, the dialog
 * and the observers.
 */
package com.talriza.chat.friend.contact

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tn.lib.net.bean.BaseDto
import com.tn.lib.view.ToolBar
import com.tn.lib.widget.dialog.AlertDialogBuilder
import com.tn.lib.widget.dialog.BaseDialogFragment
import com.tn.lib.widget.dialog.DialogListener
import com.talriza.chat.R
import com.talriza.chat.data.CacheManager
import com.talriza.chat.eventbusmodel.MeChangeInfo
import com.talriza.chat.friend.contact.bean.LannetroContact
import com.talriza.chat.friend.contact.bean.LannetroContactData
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity
import com.talriza.chat.me.person.PersonActivity
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import app.base.page.BasePageActivity
import app.contact.FollowContactAdapter
import app.util2.NetworkUtils2
import permission.PermissionUtils2
import de.greenrobot.event.EventBus

class FriendContactActivity : BasePageActivity() {
  private var recyclerView: AfRecyclerView? = null
  private var emptyView: View? = null
  private var bindPhoneView: View? = null
  private var adapter: FollowContactAdapter? = null
  private var viewModel: FriendContactViewModel? = null
  private var followDialog: BaseDialogFragment? = null
  private var clickedPosition = 0
  private var page = 1

  /**
   * For contact index pos the code refreshes adapter row pos + 1, so contact 0 redraws row 1; the
   * same offset is used everywhere the list changes.
   */
  private val clickListener: (pos: Int, view: View) -> Unit = { pos: Int, view: View ->
    if (view.id == R.id.tv_follow) {
      if (!NetworkUtils2.isNetworkAvailable(this)) {
        showToast(com.talriza.chat.net.R.string.base_network_unavailable)
      } else {
        // Following happens at once, while a contact already followed goes through the
        // confirmation dialog before being unfollowed.
        adapter?.contacts?.get(pos)?.let { contact: LannetroContact ->
          if (contact.hasFollow) {
            showFollowDialog(pos)
          } else {
            contact.hasFollow = !contact.hasFollow
            adapter?.notifyItemChanged(pos + 1)
            viewModel?.followUser(contact.userId, 0)
          }
        }
      }
    } else {
      // Any click that is not on the follow button opens the profile, passing only the user id.
      PersonActivity.startPersonPageDefault(
        this,
        AfUserInfo().apply {
          userid = adapter?.contacts?.get(pos)?.userId
        })
    }
  }

  private fun showFollowDialog(pos: Int) {
    // The dialog is built once and reused, so its listener reads the position from this field at
    // confirm time instead of capturing pos.
    clickedPosition = pos
    if (followDialog == null) {
      followDialog = AlertDialogBuilder.Builder().setContent(
        getString(R.string.friend_contact_follow_tips)
      ).setConfirmText(
        getString(R.string.yes)
      ).setCancelText(
        getString(com.talriza.chat.net.R.string.no)
      ).setConfirmBackground(
        R.drawable.gradient_rect_white
      ).setCancelBackground(
        com.talriza.chat.net.R.drawable.libui_main_btn_selector
      ).setConfirmTextColor(
        ContextCompat.getColor(this, com.talriza.chat.net.R.color.color_333333)
      ).setCancelTextColor(
        ContextCompat.getColor(this, com.tornetra.common.R.color.white)
      ).setListener(object : DialogListener {
        override fun onConfirm() {
          followDialog?.dismissSafely()
          adapter?.contacts?.get(clickedPosition)?.let { contact: LannetroContact ->
            contact.hasFollow = !contact.hasFollow
            adapter?.notifyItemChanged(clickedPosition + 1)
            viewModel?.followUser(contact.userId, 1)
          }
        }

        override fun onCancel() {
          followDialog?.dismissSafely()
        }
      }).build()
    }
    followDialog?.showSafely(this, "tips")
  }

  /**
   * result.second holds the user id and the new follow state. Only the first contact with that id
   * is checked. If its flag differs, it is updated and its row redrawn, and nothing is posted. If
   * the flag already matches, which is the case after a tap has flipped it, the change is
   * broadcast, but only when result.first is true and the call did not come from EventBus.
   * Example: tapping follow on user A sets hasFollow true, so the later result (A, true) matches
   * and posts MeChangeInfo marked as not an unfollow. This activity receives that post back with
   * isEventBusCallback true, finds the flag matching and posts nothing.
   */
  private fun updateFollowState(
    result: Pair<Boolean, Pair<String, Boolean>>?,
    isEventBusCallback: Boolean
  ) {
    result ?: return
    result.second.let { followState: Pair<String, Boolean> ->
      adapter?.contacts?.let { list: List<LannetroContact> ->
        for (index in list.indices) {
          if (list[index].userId == followState.first) {
            if (list[index].hasFollow != followState.second) {
              list[index].hasFollow = followState.second
              adapter?.notifyItemChanged(index + 1)
              // return@let leaves the whole list lambda, so scanning stops at the first matching
              // contact.
              return@let
            }
            if (!isEventBusCallback) {
              if (result.first)
                EventBus.getDefault().post(MeChangeInfo.fromUserId(followState.first, !followState.second))
            }
            return@let
          }
        }
      }
    }
  }

  // Shows the bind-phone prompt while the user has no phone number.
  private fun updatePhoneBindView(currentUser: AfUserInfo?) {
    if (currentUser?.phone.isNullOrEmpty()) {
      // A ViewStub can be inflated only once, so the inflated view is cached and later only shown
      // or hidden.
      if (bindPhoneView == null) {
        bindPhoneView = findViewById<ViewStub>(R.id.vs_bind_phone_view).inflate().apply {
          setOnClickListener {
            // Request code 14 is the one onActivityResult waits for to re-check the phone number.
            PhoneCheckActivity.start(this@FriendContactActivity, 14, 2)
          }
        }
      }
      bindPhoneView?.visibility = View.VISIBLE
    } else {
      bindPhoneView?.visibility = View.GONE
    }
  }

  private fun initViews() {
    val toolBar = findViewById<ToolBar>(R.id.toolbar)
    toolBar.setTitleText(R.string.find_contact_friend)
    toolBar.setIvBackOnClickListener { onBackPressed() }

    recyclerView = findViewById<AfRecyclerView>(R.id.rcv_recommend).apply {
      setRefreshEnabled(true)
      setLoadingListener(object : AfRecyclerView.LoadingListener {
        override fun onRefresh() {
          if (!NetworkUtils2.isNetworkAvailable(this@FriendContactActivity)) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable)
            recyclerView?.completeRefresh()
          } else {
            // A refresh resets paging and restarts the whole chain from reading local contacts,
            // not just the page request.
            page = 1
            viewModel?.fetLocalContact()
          }
        }

        override fun onLoadMore() {
          val pageData = viewModel?.getPageData()?.value
          // Load-more fetches only when the last received page reported has_next. page has already
          // been advanced by the page observer.
          if (pageData != null && pageData.has_next) {
            recyclerView?.showLoadingView()
            viewModel?.fetchContactPage(page)
          } else {
            if (!NetworkUtils2.isNetworkAvailable(this@FriendContactActivity)) {
              showToast(com.talriza.chat.net.R.string.base_network_unavailable)
            }
            recyclerView?.completeLoadMore()
          }
        }
      })
    }
    recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    adapter = FollowContactAdapter(clickListener)
    recyclerView?.adapter = adapter
  }

  private fun initViewModel() {
    viewModel = ViewModelProvider(this).get(FriendContactViewModel::class.java).apply {
      // Each observer starts the next step, so the order of the load chain is set by these
      // callbacks.
      getContacts().observe(this@FriendContactActivity) {
        viewModel?.checkToPostContact()
      }
      getCheckResult().observe(this@FriendContactActivity) {
        viewModel?.fetchContactPage(page)
      }
      getPageData().observe(this@FriendContactActivity) { pageData: BaseDto<LannetroContactData>? ->
        recyclerView?.completeRefresh()
        recyclerView?.completeLoadMore()

        var noMore = false

        // Nothing loaded yet and the first page came back empty
        if (adapter?.contacts?.isEmpty() == true
                                            && pageData?.data?.list.isNullOrEmpty()
                                            && page <= 1
        ) {
          if (!NetworkUtils2.isNetworkAvailable(this@FriendContactActivity)) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable)
          } else {
            setEmptyViewVisible(true)
            recyclerView?.setLoadMoreEnabled(false)
            recyclerView?.setNoMoreConent(false)
            recyclerView?.setNoMore(false)
          }
        } else {
          setEmptyViewVisible(false)
          recyclerView?.setLoadMoreEnabled(true)
          pageData?.data?.let { data: LannetroContactData ->
            if (page == 1) adapter?.contacts?.clear()
            data.list?.let { contacts: List<LannetroContact> ->
              adapter?.contacts?.addAll(contacts)
            }
          }
        }
        // page advances only when more data exists. After page 1 with has_next it becomes 2, and
        // the next load-more requests page 2.
        if (pageData != null && pageData.has_next) {
          page += 1
        }

        // The no-more footer is set only for a final page when the list is non-empty, so an empty
        // result never shows it.
        if (pageData != null && !pageData.has_next) {
          noMore = !adapter?.contacts.isNullOrEmpty()
        }
        recyclerView?.setNoMoreConent(noMore)
        recyclerView?.setNoMore(noMore)
        adapter?.notifyDataSetChanged()
      }
      // A result already held by the surviving view model was handled by the previous screen.
      val retainedFollowState = getFollowState().value
      getFollowState().observe(this@FriendContactActivity) {
        if (it != null && it !== retainedFollowState) {
          // Reports the follow action with "1" or "-1" depending on result.first, under this
          // page's id.
          FriendContactProvider.getInstance().reportContactAction(FF, if (it.first) "1" else "-1", getPageId())
          updateFollowState(it, false)
        }
      }
      getCurrentUser().observe(this@FriendContactActivity) {
        updatePhoneBindView(it)
      }
      getErrorMessage().observe(this@FriendContactActivity) {
        if (!it.isNullOrEmpty()) showToast(it)
      }
    }
    // Starts the load chain once all observers are attached.
    viewModel?.fetLocalContact()
  }

  private fun setEmptyViewVisible(isVisible: Boolean) {
    if (isVisible) {
      if (emptyView == null) {
        emptyView = findViewById<ViewStub>(R.id.vs_empty_view).inflate()
      }
      emptyView?.visibility = View.VISIBLE
    } else {
      emptyView?.visibility = View.GONE
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode != 14) return
    // Re-reads the cached user so the bind prompt hides once a phone number has been added.
    updatePhoneBindView(CacheManager.getInstance().userInfo)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registration comes before the permission check, so the unregister in onDestroy is matched
    // even when the activity finishes at once.
    EventBus.getDefault().register(this)
    if (!PermissionUtils2.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
      finish()
      return
    }
    setFullScreenStatus()
    setContentView(R.layout.af_activity_friend_contact)
    initViews()
    initViewModel()
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  /**
   * Runs on the main thread. Events without a request type are ignored, and the unfollow flag is
   * turned into a follow state reported as successful.
   */
  fun onEventMainThread(changeInfo: MeChangeInfo?) {
    if (changeInfo != null && changeInfo.hasReqType()) {
      updateFollowState(Pair(true, Pair(changeInfo.userId, !changeInfo.isUnfollowRequest)), true)
    }
  }

  override fun isLogEnabled(): Boolean = true

  override fun getPageId(): Int = PF

  companion object {
    const val FF = "21"
    const val PF = 127
  }

}
