/*
 * Gson-mapped mv cleanup count. getCount returns 7 when the field is missing, the same value
 * default() uses.
 */
package cache.autoclean

import com.google.gson.annotations.SerializedName

data class AutoCleanMVBean(
    @SerializedName("count") private val count: Int?
) {
    fun getCount(): Int = count ?: 7

    companion object {
        /**
         * 默认值： count = 7
         */
        fun default() = AutoCleanMVBean(7)
    }
}
