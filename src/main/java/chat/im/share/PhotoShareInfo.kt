/*
 * Converts photo-share chat messages to and from a flat string map. fromMessage accepts only a
 * message with an id and a custom body whose event is "_photo_share" and whose params are present,
 * and reads each field through the read helpers. toMap writes the same keys back, but not the
 * message id. The helpers turn a missing desc, cover or creator name into "" and toMap skips
 * nulls, so a null in one of those fields comes back as "" after a round trip, and the two
 * instances are no longer equal.
 */
package chat.im.share

import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMCustomMessageBody

class PhotoShareInfo(
    val pid: String,
    val cover: String?,
    val desc: String?,
    val creatorAvatar: String?,
    val creatorName: String?,
    val width: Int,
    val height: Int,
    val imMsgId: String?
) {

    companion object {

        @JvmStatic
        fun fromMessage(msg: IMMessage): PhotoShareInfo? {

            // Each early return yields null rather than throwing, so callers must treat null as
            // meaning the message is not a photo share.
            val msgId = msg.msgId ?: return null

            val body = msg.body() as? IMCustomMessageBody ?: return null

            // The literal is on the left, so a null event is simply unequal and leads to null.
            if ("_photo_share" != body.event) {
                return null
            }

            val params = body.params ?: return null

            // Arguments are positional and must follow the constructor order. Here pid, cover,
            // desc and creatorName are always non-null, while creatorAvatar may be null.
            return PhotoShareInfo(
                readPid(params),
                readCover(params),
                readDesc(params),
                readCreatorAvatar(params),
                readCreatorName(params),
                readWidth(params),
                readHeight(params),
                msgId
            )
        }

        @JvmStatic
        fun toMap(info: PhotoShareInfo): HashMap<String, String> {
            val map = HashMap<String, String>()
            map.put("_pid", info.pid)
            info.desc?.let { map.put("_desc", it) }
            info.cover?.let { map.put("_cover", it) }
            info.creatorAvatar?.let { map.put("_c_avatar", it) }
            info.creatorName?.let { map.put("_c_name", it) }

            // Dimensions are always written, so a width of 0 is stored as "0" and reads back as 0.
            map.put("_width", info.width.toString())
            map.put("_height", info.height.toString())
            return map
        }

        @JvmStatic
        fun readCover(params: Map<String, String?>): String {
            return params["_cover"] ?: ""
        }

        @JvmStatic
        fun readCreatorAvatar(params: Map<String, String?>): String? {
            return params["_c_avatar"]
        }

        @JvmStatic
        fun readCreatorName(params: Map<String, String?>): String {
            return params["_c_name"] ?: ""
        }

        @JvmStatic
        fun readDesc(params: Map<String, String?>): String {
            return params["_desc"] ?: ""
        }

        @JvmStatic
        fun readHeight(params: Map<String, String?>): Int {
            // "720" gives 720 and a missing key gives 0, but a non-numeric or out-of-range string
            // makes toInt throw NumberFormatException, which fromMessage does not catch.
            return params["_height"]?.toInt() ?: 0
        }

        @JvmStatic
        fun readPid(params: Map<String, String?>): String {
            return params["_pid"] ?: ""
        }

        @JvmStatic
        fun readWidth(params: Map<String, String?>): Int {
            return params["_width"]?.toInt() ?: 0
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhotoShareInfo) return false

        // Every constructor property is compared, including imMsgId, so shares of the same photo
        // from two messages are not equal.
        if (pid != other.pid) return false
        if (cover != other.cover) return false
        if (desc != other.desc) return false
        if (creatorAvatar != other.creatorAvatar) return false
        if (creatorName != other.creatorName) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (imMsgId != other.imMsgId) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same fields as equals, in the same order, with multiplier 31 and null counted
        // as 0, which keeps hashCode consistent with equals.
        var result = pid.hashCode()
        result = 31 * result + (cover?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (creatorAvatar?.hashCode() ?: 0)
        result = 31 * result + (creatorName?.hashCode() ?: 0)
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + (imMsgId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "IMPhotoShareInfo(pid=$pid, " +
                "conver=$cover, " +
                "desc=$desc, " +
                "creatorAvatar=$creatorAvatar, " +
                "creatorName=$creatorName, " +
                "width=$width, " +
                "height=$height, " +
                "imMsgId=$imMsgId)"
    }
}
