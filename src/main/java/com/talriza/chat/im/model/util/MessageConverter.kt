/*
 * Converts stored chat message fields into the IMMessage model. It turns enum names back into
 * Direct and Status values, builds a typed message body from a ChatMessageInfo, and derives the
 * peer IMChatInfo of a message. Unknown or null inputs fall back to defaults instead of throwing.
 */
package com.talriza.chat.im.model.util

import android.net.Uri
import chatmessage.ChatMessageInfo
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody
import com.talriza.chat.im.model.message.body.IMImageMessageBody
import com.talriza.chat.im.model.message.body.IMMessageBody
import com.talriza.chat.im.model.message.body.IMTxtMessageBody
import com.talriza.chat.im.model.user.IMChatInfo
import java.io.File

class MessageConverter {

    companion object Converters {
        fun parseDirect(direct: String?): IMMessage.Direct {
            // Any value other than exactly "SEND", including null, becomes RECEIVE.
            return if (direct == IMMessage.Direct.SEND.name) IMMessage.Direct.SEND else IMMessage.Direct.RECEIVE
        }

        fun parseStatus(status: String?): IMMessage.Status {
            // Matching is by exact enum name; null or an unrecognised name gives CREATE.
            return IMMessage.Status.values().firstOrNull { it.name == status } ?: IMMessage.Status.CREATE
        }

        fun toChatInfo(message: IMMessage?): IMChatInfo? {
            // Sent messages give null. Received messages, and a null message, go to
            // IMChatInfo.fromMessage.
            return if (IMMessage.Direct.SEND == message?.direct()) {
                null
            } else {
                IMChatInfo.fromMessage(message)
            }
        }

        fun normalizeChatType(chatType: IMMessage.ChatType): IMMessage.ChatType {
            // Every chat type maps to Chat.
            return when (chatType) {
                else -> IMMessage.ChatType.Chat
            }
        }

        fun normalizeType(type: IMMessage.Type): IMMessage.Type {
            // The when has no else branch and must be exhaustive, so a new Type constant stops
            // this from compiling until it is handled here.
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

        /**
         * Text, picture and custom messages get their body; other types have none.
         */
        fun toMessageBody(msg: ChatMessageInfo): IMMessageBody? {
            return when (msg.getMessageType()) {
                IMMessage.Type.TXT -> IMTxtMessageBody(msg.content)
                IMMessage.Type.CUSTOM -> IMCustomMessageBody(msg.event, msg.params)
                // A local path, when present, becomes a file Uri. The remote URL serves as both
                // the full-size and the thumbnail remote address.
                IMMessage.Type.IMAGE -> IMImageMessageBody(msg.localPath?.let { Uri.fromFile(File(it)) }, false).apply {
                    remoteUri = msg.remoteUrl
                    thumbnailRemoteUri = msg.remoteUrl
                    width = msg.width
                    height = msg.height
                }
                else -> null
            }
        }
    }
}
