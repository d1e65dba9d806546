/*
 * Shows MessageListFragment in an activity with a translucent status bar. start opens it from any
 * non-null context, and commitNowAllowingStateLoss attaches the fragment synchronously during
 * onCreate, without throwing if state was already saved.
 */
package com.talriza.chat.ui.activity.notice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.page.BasePageActivity
import app.message.list.MessageListFragment

class MessageListActivity : BasePageActivity() {
    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, MessageListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTranslucentStatus(true, true)
        setContentView(com.talriza.chat.R.layout.activity_message_list)
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(com.talriza.chat.net.R.id.fl, MessageListFragment())
        ft.commitNowAllowingStateLoss()
    }

    override fun isLogEnabled(): Boolean {
        return false
    }
}
