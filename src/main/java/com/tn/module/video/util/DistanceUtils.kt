/*
 * Formats and classifies distances given as whole-number metre strings; the text must parse as a
 * Long, or toLong throws.
 */
package com.tn.module.video.util

import android.text.TextUtils
import java.math.BigDecimal

class DistanceUtils {

    companion object {

        fun formatDistance(dist: String): String {
            val value = dist.toLong()
            return if (value < 1000) {
                "${value}m"
            } else {
                // Kilometres are rounded half-up to one decimal, so "1250" gives 1.3km. Anything
                // over 150 km gives an empty string.
                val formatDist =
                    BigDecimal(dist).divide(BigDecimal("1000"), 1, BigDecimal.ROUND_HALF_UP)
                        .toFloat()
                if (formatDist > 150.0f) {
                    ""
                } else {
                    "${formatDist}km"
                }
            }
        }

        fun isNearby(dist: String?): Boolean {
            if (TextUtils.isEmpty(dist)) {
                return false
            }
            val value = dist?.toLong() ?: 0L
            return if (value < 1000) {
                true
            } else {
                val formatDist =
                    BigDecimal(dist).divide(BigDecimal("1000"), 1, BigDecimal.ROUND_HALF_UP)
                        .toFloat()
                // The check uses the rounded value, so 2049 m (2.0) counts as nearby while 2050 m
                // (2.1) does not.
                formatDist <= 2.0f
            }
        }
    }
}
