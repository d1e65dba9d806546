/*
 * Carries one loaded ad, tagged with a fresh AdManager session key.
 */
package com.tn.libad

import com.tn.libad.config.room.AdConfigData

class AdInfo2(
    val config: AdConfigData,
    val adSourceType: Int,
    val content: List<Any>
) {
    val sessionId: String = AdManager.newSessionKey()
}
