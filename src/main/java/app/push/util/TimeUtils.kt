package app.push.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The time a custom push notification shows in its own layout (hours and minutes of now).
 */
object TimeUtils {
    @JvmStatic
    fun getTimeText(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
}
