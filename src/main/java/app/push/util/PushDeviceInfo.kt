package app.push.util

import android.app.PendingIntent
import android.os.Build
import java.util.Locale

object PushDeviceInfo {

    /**
     * On API 31+ the flags are FLAG_IMMUTABLE with FLAG_UPDATE_CURRENT, so an existing matching
     * intent has its extras replaced. Older versions replace them too.
     */
    fun getPendingIntentFlags(): Int {
        return if (isApi31OrAbove()) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    fun shouldUseFallback(): Boolean {
        return false
    }

    fun isAndroid12Plus(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    fun isKnownBrand(): Boolean {
        // A null manufacturer becomes empty and matches no brand. Substring matching also accepts
        // longer names containing these words.
        val manufacturer = (Build.MANUFACTURER?.trim() ?: "").lowercase(Locale.getDefault())
        return manufacturer.contains("infinix") ||
                manufacturer.contains("tecno") ||
                manufacturer.contains("itel")
    }

    private fun isApi31OrAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }
}
