/*
 * Shows the settings for one chat peer, passed as a serializable `IMChatInfo` extra: avatar, name
 * and an allow-send switch. The switch mirrors `ImChatFacade.canChat`. `onCreate` stores
 * `chatInfo` before `initViews`, so the first `refreshState` already reads it. Toggling the switch
 * sends the new value through `ImChatFacade.sendChatInfo`, then rereads `canChat`, and
 * `lastChecked` holds the last value read. `onResume` rereads it again.
 */
package com.talriza.chat.im.ui.chat.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.base.page.BasePageActivity
import app.res5.DrawableRes2
import app.res5.ImChatFacade
import app.res5.ResId
import app.res5.ResLayout
import app.res5.StringRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.talriza.chat.im.model.user.IMChatInfo
import app.util2.AndroidUtils
import app.util2.ToastUtils2
import conversation.ConversationListViewModel

class ChatSettingActivity : BasePageActivity() {

    companion object {

        fun start(context: Context, info: IMChatInfo) {
            val intent = Intent(context, ChatSettingActivity::class.java)
            // With this flag, an instance already on top of the task is reused rather than
            // stacked.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("key_chat_setting_user_info", info)
            context.startActivity(intent)
        }

        private inline fun ChatSettingActivity.onTitleBackClick(v: View) {
            onBackPressed()
        }

        /**
         * Shows the go-to arrow and hides the follow text only when `canChat` is true; otherwise
         * nothing changes.
         */
        private inline fun ChatSettingActivity.updateFollowState(v: View) {
            chatInfo?.let {
                if (ImChatFacade.canChat(it)) {
                    goToImage?.visibility = View.VISIBLE
                    followText?.visibility = View.GONE
                }
            }
        }

        private inline fun ChatSettingActivity.onUserInfoClick(v: View) {
            chatInfo?.apply {
                ImChatFacade.openChatFromActivity(this@onUserInfoClick, this, 3)
            }
        }

        private inline fun ChatSettingActivity.onAllowSendChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (!AndroidUtils.isNetworkAvailable()) {
                ToastUtils2.getInstance().showToast(this, StringRes.base_network_unavailable)
                // `lastChecked` is non-null here because `refreshState` runs before this listener
                // is attached. Setting the same value again fires no new change.
                allowSendSwitch?.isChecked = lastChecked as Boolean
                return
            }
            // After sending, `refreshState` rereads `canChat`: if the facade does not yet report
            // the new value, the switch flips back. That re-entrant callback then sees equal
            // values and sends nothing.
            if (isChecked != lastChecked) {
                chatInfo?.apply {
                    ImChatFacade.sendChatInfo(this, isChecked, 1111)
                }
                refreshState()
            }
        }
    }

    private var viewModel: ConversationListViewModel? = null

    var allowSendSwitch: Switch? = null
        private set
    var titleBg: View? = null
        private set

    private var chatInfo: IMChatInfo? = null
    private var headImage: ImageView? = null

    private var goToImage: ImageView? = null
    private var followText: TextView? = null
    private var blockText: TextView? = null

    private var lastChecked: Boolean? = null

    private fun initViews() {
        findViewById<View>(ResId.title_back).apply {
            setOnClickListener {
                onTitleBackClick(it)
            }
        }
        goToImage = findViewById(ResId.iv_go_to)
        followText = findViewById(ResId.tv_follow)
        blockText = findViewById(ResId.tv_block)

        followText?.setOnClickListener {
            updateFollowState(it)
        }
        allowSendSwitch = findViewById(ResId.allow_send_swichbutton)
        // Runs before the change listener is attached, so setting the initial state sends nothing.
        refreshState()

        findViewById<View>(ResId.rl_user_info).setOnClickListener {
            onUserInfoClick(it)
        }
        headImage = findViewById(ResId.iv_head)

        allowSendSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            onAllowSendChanged(buttonView, isChecked)
        }
        titleBg = findViewById(ResId.title_bg)
        // The listener removes itself, so it runs once. It moves the title bar below the status
        // bar plus 6 dp, which needs `titleBg` to be non-null with `ConstraintLayout` params.
        allowSendSwitch?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                allowSendSwitch?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val offset = AndroidUtils.getStatusBarHeight(baseContext)
                val lp = titleBg?.layoutParams as ConstraintLayout.LayoutParams
                lp.topMargin = offset + AndroidUtils.dpToPxInt(baseContext, 6)
                titleBg?.layoutParams = lp
            }
        })
    }

    /**
     * Loads the avatar as a circle, with the default head shown while loading and on error. The
     * name falls back to an empty string.
     */
    fun bindChatInfo(intent: Intent?) {
        chatInfo?.apply {
            headImage?.apply {
                Glide.with(this)
                    .load(avatar)
                    .placeholder(DrawableRes2.im_user_def_head)
                    .error(DrawableRes2.im_user_def_head)
                    .transform(CircleCrop())
                    .into(headImage!!)
            }
        }
        findViewById<TextView>(ResId.tv_name).apply {
            text = chatInfo?.name?:""
        }

    }

    override fun getPageId(): Int {
        return 95
    }

    override fun isLogEnabled(): Boolean {
        return true
    }

    /** The switch shows whether this user lets the peer send messages. */
    private fun refreshState() {
        // With no chat info the switch defaults to on.
        val allowed = chatInfo?.let { ImChatFacade.canChat(it) } ?: true
        lastChecked = allowed
        allowSendSwitch?.isChecked = allowed
    }

    override fun onResume() {
        super.onResume()
        refreshState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTranslucentStatus(true, true)
        setContentView(ResLayout.im_chat_setting)

        viewModel = ViewModelProvider(this).get(ConversationListViewModel::class.java)
        // The cast throws if the extra is missing; `start` is what puts it there.
        val serializable = intent.getSerializableExtra("key_chat_setting_user_info") as IMChatInfo
        chatInfo = serializable
        initViews()
        bindChatInfo(intent)
    }

    /**
     * The layout listener reads `titleBg` when it fires, so a view set before the first layout
     * gets the margin.
     */
    fun setRlTitle(view: View?) {
        titleBg = view
    }
}
