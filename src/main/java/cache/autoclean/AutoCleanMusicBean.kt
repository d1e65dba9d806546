/*
 * Gson-mapped cleanup limits for music resources. When fields are absent, the getters fall back to
 * count 5 and exitPageDelayTime 30, the same values default() passes.
 */
package cache.autoclean

import com.google.gson.annotations.SerializedName

data class AutoCleanMusicBean(
    @SerializedName("count") private val count: Int?,
    @SerializedName("exitPageDelayTime") private val exitPageDelayTime: Long?
) {
    fun getCount(): Int = count ?: 5
    fun getExitPageDelayTime(): Long = exitPageDelayTime ?: 30L

    companion object {
        /**
         * 默认值： count = 5。exitPageDelayTime = 30s
         */
        fun default() = AutoCleanMusicBean(5, 30)
    }
}
