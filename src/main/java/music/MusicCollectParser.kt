package music

import com.google.gson.JsonElement
import com.talriza.chat.collect.common.bean.AfMusicColletInfo
import com.talriza.chat.net.LannetroJson
import com.talriza.chat.ui.activity.home.bean.AfUserInfo

/**
 * Reads one music entry of the API; the author's fields sit at the same level as the music fields.
 */
object MusicCollectParser {

    @JvmField
    val parser: MusicCollectParser = this

    fun parse(element: JsonElement?): AfMusicColletInfo? {
        if (element == null || element.isJsonNull) {
            return null
        }
        return try {
            val info = LannetroJson.fromJson(element, AfMusicColletInfo::class.java) ?: return null
            info.userInfo = LannetroJson.fromJson(element, AfUserInfo::class.java)
            info
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
