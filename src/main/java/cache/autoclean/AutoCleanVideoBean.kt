/*
 * Gson-mapped content video cleanup settings. Getters supply fallbacks for size and delays when
 * JSON fields are missing, and default() builds a full config with the same values.
 */
package cache.autoclean

import com.google.gson.annotations.SerializedName

/**
 * popularCount and playerCount are public and nullable with no getter fallback, so callers must
 * handle null themselves.
 */
data class AutoCleanVideoBean(
    @SerializedName("maxSize") private val maxSize: Long?,
    @SerializedName("exitAppDelayTime") private val exitAppDelayTime: Long?,
    @SerializedName("popularCount") val popularCount: Int?,
    @SerializedName("popularDelayTime") private val popularDelayTime: Long?,
    @SerializedName("playerCount") val playerCount: Int?,
    @SerializedName("playerDelayTime") private val playerDelayTime: Long?,
    @SerializedName("duetDelayTime") private val duetDelayTime: Long?
) {
    /**
     * The fallback is 30L * 1024 * 1024 = 31457280, computed as a Long.
     */
    fun getMaxSize(): Long = maxSize ?: 30L * 1024 * 1024
    /**
     * 30L * 60 = 1800, the same value default() passes.
     */
    fun getExitAppDelayTime(): Long = exitAppDelayTime ?: 30L * 60
    fun getPlayerDelayTime(): Long = playerDelayTime ?: 30
    fun getDuetDelayTime(): Long = duetDelayTime ?: 30
    /**
     * Arguments are positional in constructor order: maxSize, exitAppDelayTime, popularCount,
     * popularDelayTime, playerCount, playerDelayTime, duetDelayTime. Reordering the parameters
     * would silently swap these values.
     */
    companion object {
        /**
         * 默认值： maxSize =30M  exitAppDelay 30min  popularCount=3  popularDelay=30s  playerCount=5  playerDelay=30s  duetDelay=30s
         */
        fun default() = AutoCleanVideoBean(
            30L * 1024 * 1024,
            30L * 60,
            3,
            30,
            5,
            30,
            30
        )
    }
}
