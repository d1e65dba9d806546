package com.talriza.chat.im.ui.conversation.info

import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.user.IMChatInfo
import java.io.Serializable

/**
 * 会话列表信息
 * userName             用户名称
 * userInfo             用户信息
 * lastMsg              最后一条消息
 * unReadCount          未读消息
 * isMute               免打扰
 */
data class ConversationListInfo(
    val userName: String,
    val userInfo: IMChatInfo,
    val lastMsg: IMMessage?,
    val unReadCount: Int,
    val isMute: Boolean
) : Serializable
