package com.talriza.chat.im.model.util

import chatmessage.ChatMessageInfo
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMMessageBody
import com.talriza.chat.im.model.user.IMChatInfo

class MessageConverter {

    companion object Converters {
        fun parseDirect(direct: String?): IMMessage.Direct {
            return IMMessage.Direct.RECEIVE
        }

        fun parseStatus(status: String?): IMMessage.Status {
            return IMMessage.Status.CREATE
        }

        /**
         * Sent messages give null. A null message is passed on to fromMessage.
         */
        fun toChatInfo(message: IMMessage?): IMChatInfo? {
            return if (IMMessage.Direct.SEND == message?.direct()) {
                null
            } else {
                IMChatInfo.fromMessage(message)
            }
        }

        fun normalizeChatType(chatType: IMMessage.ChatType): IMMessage.ChatType {
            return when (chatType) {
                else -> IMMessage.ChatType.Chat
            }
        }

        /**
         * The when is exhaustive with no else branch, so adding a Type constant will not compile
         * until it is mapped here.
         */
        fun normalizeType(type: IMMessage.Type): IMMessage.Type {
            return when(type) {
                IMMessage.Type.CUSTOM -> IMMessage.Type.CUSTOM
                IMMessage.Type.FILE -> IMMessage.Type.FILE
                IMMessage.Type.IMAGE -> IMMessage.Type.IMAGE
                IMMessage.Type.LOCATION -> IMMessage.Type.LOCATION
                IMMessage.Type.TXT -> IMMessage.Type.TXT
                IMMessage.Type.CMD -> IMMessage.Type.CMD
                IMMessage.Type.VOICE -> IMMessage.Type.VOICE
                IMMessage.Type.VIDEO -> IMMessage.Type.VIDEO
            }
        }

        fun toMessageBody(msg: ChatMessageInfo): IMMessageBody? {
            return null
        }
    }
}
