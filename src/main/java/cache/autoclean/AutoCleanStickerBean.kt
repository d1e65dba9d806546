/*
 * Gson-mapped sticker cleanup counts. Absent historyCount and otherCount fall back to 5 and 2 in
 * the getters, matching default().
 */
package cache.autoclean

import com.google.gson.annotations.SerializedName

data class AutoCleanStickerBean(
    @SerializedName("historyCount") private val historyCount: Int?,
    @SerializedName("otherCount") private val otherCount: Int?
) {
    fun getHistoryCount(): Int = historyCount ?: 5
    fun getOtherCount(): Int = otherCount ?: 2

    companion object {
        /**
         * 默认值： historyCount = 5  otherCount = 2
         */
        fun default() = AutoCleanStickerBean(5, 2)
    }
}
