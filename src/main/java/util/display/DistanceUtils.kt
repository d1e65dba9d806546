/*
 * Formats and classifies distances given as whole-metre strings.
 */
package util.display

import android.text.TextUtils
import java.math.BigDecimal

class DistanceUtils {
    companion object {
        fun formatDistance(dist: String): String {
            // toLong throws NumberFormatException for empty or non-integer text.
            val distInt = dist.toLong()
            if (distInt < 1000) {
                return distInt.toString() + "m"
            } else {
                // Rounds to one decimal in km: "1234" gives 1.2km, "150049" gives "150.0km" and
                // "150050" rounds to 150.1, so it returns "".
                val distFloat = dist.toBigDecimal().divide("1000".toBigDecimal(),
                    1, BigDecimal.ROUND_HALF_UP).toFloat()
                if (distFloat > 150f) {
                    return ""
                }
                return distFloat.toString() + "km"
            }
        }

        fun isNearby(dist: String): Boolean {
            if (TextUtils.isEmpty(dist)) return false
            val distInt = dist.toLong()
            // "2049" rounds to 2.0 and counts as nearby; "2050" rounds to 2.1 and does not.
            return distInt < 1000 || dist.toBigDecimal().divide("1000".toBigDecimal(),
                1, BigDecimal.ROUND_HALF_UP).toFloat() <= 2f
        }
    }

}
