/*
 * Test screen that sends a text chat message by reading a recipient id and text from input fields
 * and passing them to ImChatManager. Another button opens ConversationListUI. Views are found
 * lazily with findViewById, so none of them may be touched before setContentView in onCreate.
 */
package com.talriza.chat.im.test

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.base.DefaultActivity
import app.res5.ImChatManager
import app.res5.ResId
import app.res5.ResLayout
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMTxtMessageBody
import com.talriza.chat.im.model.user.IMChatInfo

class MainActivity : DefaultActivity() {

    private val userNameField by lazy {
        findViewById<EditText>(ResId.user_name)
    }

    private val loginButton by lazy {
        findViewById<Button>(ResId.login)
    }

    private val toUserInputField by lazy {
        findViewById<EditText>(ResId.to_user_input)
    }

    private val inputField by lazy {
        findViewById<EditText>(ResId.input)
    }

    private val sendButton by lazy {
        findViewById<Button>(ResId.send)
    }

    private val conversationButton by lazy {
        findViewById<Button>(ResId.conversation)
    }
    private val msgView by lazy {
        findViewById<TextView>(ResId.msg)
    }

    companion object {}

    private fun onLoginClick(view: View) {
        val userName = userNameField.text.toString()
        loginButton.isEnabled = false
        userNameField.isEnabled = false
    }

    private fun sendMessage() {
        val text = inputField.text.toString()
        val to = toUserInputField.text.toString()
        // The text goes out as a TXT message to a chat identified only by the recipient's imId.
        // Empty fields are passed through unchanged.
        val txtMessageBody = IMTxtMessageBody(text)
        val chatInfo = IMChatInfo(imId = to)
        ImChatManager.instance
            .sendMessage(this, IMMessage.Type.TXT, txtMessageBody, chatInfo, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResLayout.activity_main)
        sendButton.setOnClickListener {
            onSendClick(it)
        }

        conversationButton.setOnClickListener {
            onConversationClick(it)
        }

        loginButton.setOnClickListener {
            onLoginClick(it)
        }

        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    private fun onSendClick(view: View) { sendMessage() }
    /**
     * Starts ConversationListUI as a new activity on top of this one.
     */
    private fun onConversationClick(view: View) { startActivity(Intent(this, ConversationListUI::class.java)) }

    private fun setupViews() {
    }

    private fun releaseResources() {
    }
}
