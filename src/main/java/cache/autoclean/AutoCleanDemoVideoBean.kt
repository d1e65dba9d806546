/*
 * Gson-mapped cleanup limits for demo video. The getters replace missing delay values with
 * defaults, but maxSize stays nullable with no fallback.
 */
package cache.autoclean

import com.google.gson.annotations.SerializedName

data class AutoCleanDemoVideoBean(
    @SerializedName("maxSize") val maxSize: Long?,
    @SerializedName("exitAppDelayTime") private val exitAppDelayTime: Long?,
    @SerializedName("exitPageDelayTime") private val exitPageDelayTime: Long?
) {
    /**
     * A missing value becomes 1800, equal to default()'s 30 * 60, so parsed and default configs
     * agree.
     */
    fun getExitAppDelayTime(): Long = exitAppDelayTime ?: 1800L
    fun getExitPageDelayTime(): Long = exitPageDelayTime ?: 30L

    /**
     * default() sets maxSize to 10 * 1024 * 1024 = 10485760.
     */
    companion object {
        /**
         * 默认值： maxSize =10M，exitAppDelayTime = 30min, exitPageDelayTime = 30s
         */
        fun default() = AutoCleanDemoVideoBean(10L * 1024 * 1024, 30 * 60, 30)
    }
}
