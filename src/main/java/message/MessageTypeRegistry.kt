package message

import com.melvirex.sdk.model.WebNoticeType

/**
 * The server's notice message types (web_like_msg, web_comment_msg, ...) as the push loaders see them, over
 * WebNoticeType: the station loader keeps only known types, the station styles treat the unknown type as the
 * default, and a notification click carries the type's order as "push_type" (1 like, 2 comment, 3 follow, ...;
 * -1 for an unknown type).
 */
object MessageTypeRegistry {

    @JvmField
    val matcher = Matcher()

    @JvmStatic
    fun fromType(type: String?): MessageType = MessageType(WebNoticeType.fromType(type))

    @JvmStatic
    fun getHandler(type: String?): MessageType = fromType(type)

    class MessageType(val noticeType: WebNoticeType) {
        /** The "push_type" extra of a notification click. */
        val pushType: Int
            get() = noticeType.order

        /** Only the known notice types are shown. */
        fun isValid(): Boolean = noticeType.isBuiltin
    }

    class Matcher {
        fun typeOf(type: String?): WebNoticeType = WebNoticeType.fromType(type)

        fun defaultType(): WebNoticeType = WebNoticeType.UNKNOWN
    }
}
