package ad.model

import com.tn.libad.AdProvider

class AdDataInfo(
    val provider: AdProvider,
    private val positionType: String,
    val adId: String,
) {
    /**
     * Epoch milliseconds, fixed when the instance is built.
     */
    val createdAt = System.currentTimeMillis()

    var exposed = false

    /** Set when the stream-ad cache evicts this ad; an evicted ad is not shown any more. */
    var deleted = false

    fun markDeleted(deleted: Boolean) {
        this.deleted = deleted
    }

    fun isInvalid(): Boolean = deleted
}
