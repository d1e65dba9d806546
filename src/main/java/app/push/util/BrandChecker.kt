/*
 * Offers two static checks. One tests exact membership of a string in a vararg list. The other
 * tests whether the trimmed, lowercased maker name contains infinix, tecno or itel.
 */
package app.push.util

import android.os.Build
import java.util.Locale

class BrandChecker {

    companion object {

        /**
         * Case-sensitive equality; an empty vararg gives false.
         */
        fun matchesAny(position: String, vararg strs: String): Boolean {
            for (value in strs) {
                if (position == value) return true
            }
            return false
        }

        fun isKnownBrandDevice(): Boolean {
            val manufacturer = (Build.MANUFACTURER?.trim() ?: "").lowercase(Locale.getDefault())
            return manufacturer.contains("infinix") ||
                    manufacturer.contains("tecno") ||
                    manufacturer.contains("itel")
        }
    }
}
