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
}
