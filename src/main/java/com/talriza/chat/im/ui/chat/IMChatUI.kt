/*
 * Hosts the chat fragment for the conversation named in the launch intent, and replaces it when a
 * new intent arrives. Each fragment creation first calls `ImChatFacade.startChat`. Back presses go
 * through an activity-scoped `IntLiveDataViewModel`: `onBackPressed` posts 1, and only a value of
 * 2 observed from the model finishes the activity.
 */
package com.talriza.chat.im.ui.chat

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.page.BasePageActivity
import app.res5.ImChatFacade
import app.res5.ResId
import app.res5.ResLayout
import fragment.BaseFragment2
import app.viewmodel2.IntLiveDataViewModel

class IMChatUI : BasePageActivity() {

    companion object {
        /**
         * Opens the chat with [imId]; the extras are the ones createChatFragment reads ("_v_id" is the
         * other user's app id).
         */
        fun start(fragment: Fragment, imId: String?, imName: String?, avatarUrl: String?, vId: String?) {
            // Nothing is started if the fragment has no context.
            val context = fragment.context ?: return
            val intent = Intent(context, IMChatUI::class.java)
            intent.putExtra("_im_id", imId)
            intent.putExtra("_v_id", vId)
            intent.putExtra("_im_name", imName)
            intent.putExtra("_im_avatar", avatarUrl)
            fragment.startActivity(intent)
        }
    }

    private var viewModel: IntLiveDataViewModel? = null

    private fun createChatFragment(intent: Intent?): BaseFragment2 {
        // Missing ids become empty strings, while name and avatar may stay null.
        val imId = intent?.getStringExtra("_im_id")?:""
        val vId = intent?.getStringExtra("_v_id")?:""
        val imName = intent?.getStringExtra("_im_name")
        val avatarUrl = intent?.getStringExtra("_im_avatar")

        ImChatFacade.startChat(imId, vId)
        val factory = IMChatFragment
        return factory.newInstance(imId = imId, vId = vId, imName = imName, imAvatar = avatarUrl)
    }

    override fun onBackPressed() {
        // The model is null only before `onCreate` has observed it; back then closes directly.
        viewModel?.setIntValue(1)
            ?:onBackRequested(2)
    }

    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(IntLiveDataViewModel::class.java)
        viewModel?.intLiveData?.observe(this, Observer {
            onBackRequested(it)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreenStatus()

        setContentView(ResLayout.im_ui_container_layout)

        observeViewModel()
        // After recreation the fragment manager restores the existing fragment, so none is added.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(ResId.container, createChatFragment(intent)).commitNow()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            // This may run after state is saved, so the commit allows state loss; any failure is
            // only logged.
            supportFragmentManager.beginTransaction()
                    .replace(ResId.container, createChatFragment(intent))
                    .commitNowAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onBackRequested(value: Int) { // 2 back now
        // A value of 1 is ignored here.
        if (value == 2) {
            super.onBackPressed()
        }
    }

    override fun isLogEnabled(): Boolean {
        return false
    }
}
