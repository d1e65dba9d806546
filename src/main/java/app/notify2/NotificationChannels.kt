/*
 * Registers notification channels on Android 8 and above, and maps a push message to one of them.
 * createAllChannels makes eight high-importance channels, one for each mix of vibration and sound
 * (none, system sound, or one of two raw sounds), plus a low-importance resident channel.
 * channelIdFor chooses among those same ids from the message's auto-hide, vibrate and sound fields
 * and from whether the app is in the background. getRingtoneUri turns a custom-ring channel id
 * back into its sound address. The ids are repeated as literals in all three functions, so a
 * renamed id must change in every place.
 */
package app.notify2

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import com.blankj.utilcode.util.Utils
import com.tn.module.push.PushRaw
import com.tn.module.push.bean.MessageBean

object NotificationChannels {

    /** The android.resource:// address of one of the app's raw sounds. */
    private fun rawUri(resId: Int): String =
        "android.resource://" + Utils.getApp().packageName + "/" + resId

    /**
     * Settings depend on importance: 4 or more shows a badge; above 4 also adds lights, vibration
     * and public lockscreen visibility and raises importance to IMPORTANCE_MAX; IMPORTANCE_LOW
     * turns lights and vibration off. In the shown code it is called only for the resident
     * channel, at IMPORTANCE_LOW.
     */
    @TargetApi(26)
    private fun createChannel(channelId: String, channelName: String, channelImportance: Int) {
        val nc = NotificationChannel(channelId, channelName, channelImportance)
        nc.setShowBadge(channelImportance >= 4)

        if (channelImportance > 4) {
            nc.enableLights(true)
            nc.lightColor = Color.parseColor("#FFFF00FF")
            nc.enableVibration(true)
            nc.vibrationPattern = longArrayOf(0, 300, 100, 300)
            nc.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            nc.importance = NotificationManager.IMPORTANCE_MAX
            nc.setShowBadge(true)
        }

        if (NotificationManager.IMPORTANCE_LOW == channelImportance) {
            nc.enableLights(false)
            nc.enableVibration(false)
        }

        // With no NotificationManager available, the channel is silently not created.
        val manager = NotificationEngine.getNotificationManager() ?: return
        manager.createNotificationChannel(nc)
    }

    /**
     * Builds a high-importance channel named "other". When isDefaultSound is true no sound is set,
     * so the channel keeps the system default sound; otherwise soundUri is applied, and a null
     * soundUri leaves the channel silent.
     */
    @TargetApi(26)
    private fun createCustomChannel(
        channelId: String,
        isDefaultSound: Boolean,
        soundUri: Uri?,
        isVibrate: Boolean
    ) {
        // @TargetApi does not check at run time, so this guard is what keeps the
        // NotificationChannel calls off older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val channelImportance = NotificationManager.IMPORTANCE_HIGH
        val nc = NotificationChannel(channelId, "other", channelImportance)

        nc.enableLights(true)
        nc.lightColor = Color.parseColor("#FFFF00FF")
        nc.enableVibration(isVibrate)
        if (isVibrate) {
            nc.vibrationPattern = longArrayOf(0, 300, 100, 300)
        }

        nc.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        nc.importance = channelImportance
        nc.setShowBadge(true)

        if (!isDefaultSound) {
            nc.setSound(soundUri, null)
        }

        val manager = NotificationEngine.getNotificationManager() ?: return
        manager.createNotificationChannel(nc)
    }

    fun createAllChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val ring1Uri = Uri.parse(rawUri(PushRaw.push_custom_sound_1))
        val ring2Uri = Uri.parse(rawUri(PushRaw.push_custom_sound_2))

        // Android keeps a channel's sound and vibration once it exists, so calling this again with
        // the same ids does not change those settings; new settings need a new id.
        createCustomChannel("lannetro_no_vibrate_no_sound", false, null, false)
        createCustomChannel("lannetro_only_vibrate", false, null, true)
        createCustomChannel("lannetro_only_system_sound", true, null, false)
        createCustomChannel("lannetro_only_custom_ring1", false, ring1Uri, false)
        createCustomChannel("lannetro_only_custom_ring2", false, ring2Uri, false)
        createCustomChannel("lannetro_vibrate_system_ring", true, null, true)
        createCustomChannel("lannetro_vibrate_custom_ring1", false, ring1Uri, true)
        createCustomChannel("lannetro_vibrate_custom_ring2", false, ring2Uri, true)
        createChannel("lannetro_persist_popular", "Resident", NotificationManager.IMPORTANCE_LOW)
    }

    /**
     * Auto-hiding messages and every foreground message go to the low-importance resident channel.
     * Background messages pick a channel by vibration and sound. For example, vibrate with sound
     * value 2 gives lannetro_vibrate_custom_ring2, while sound value 5 gives
     * lannetro_vibrate_system_ring.
     */
    fun channelIdFor(msg: MessageBean, isBackground: Boolean): String {
        if (msg.isAutoHides()) return "lannetro_persist_popular"

        if (!isBackground) return "lannetro_persist_popular"

        if (msg.isDisplayVibrate()) {
            if (msg.isDisplaySound()) {
                return when (msg.getDisplaySound()) {
                    1 -> "lannetro_vibrate_custom_ring1"
                    2 -> "lannetro_vibrate_custom_ring2"
                    else -> "lannetro_vibrate_system_ring"
                }
            }
            // Vibration without sound; any sound value is ignored here.
            return "lannetro_only_vibrate"
        }

        // Without vibration, values 1 and 2 pick the custom rings; any other value uses the system sound.
        if (msg.isDisplaySound()) {
            return when (msg.getDisplaySound()) {
                1 -> "lannetro_only_custom_ring1"
                2 -> "lannetro_only_custom_ring2"
                else -> "lannetro_only_system_sound"
            }
        }

        return "lannetro_no_vibrate_no_sound"
    }

    /**
     * Returns the raw sound address for the four custom-ring ids and null for every other id.
     * TextUtils.equals accepts a null channelId, so null also gives null.
     */
    fun getRingtoneUri(channelId: String?): Uri? {
        if (TextUtils.equals(channelId, "lannetro_only_custom_ring1") ||
            TextUtils.equals(channelId, "lannetro_vibrate_custom_ring1")
        ) {
            return Uri.parse(rawUri(PushRaw.push_custom_sound_1))
        }
        if (TextUtils.equals(channelId, "lannetro_only_custom_ring2") ||
            TextUtils.equals(channelId, "lannetro_vibrate_custom_ring2")
        ) {
            return Uri.parse(rawUri(PushRaw.push_custom_sound_2))
        }
        return null
    }
}
