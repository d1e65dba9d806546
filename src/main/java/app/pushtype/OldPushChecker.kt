package app.pushtype

import android.content.Context
import com.tn.module.push.firebase.FirebasePushHelper

/**
 * An old-style push: a big image, no style, on a device that is not one of the vendor brands (the same test as
 * CoreFirebaseMessagingService's old-style branch).
 */
object OldPushChecker {
    @JvmStatic
    fun matches(context: Context, data: Map<String, String>): Boolean {
        return FirebasePushHelper.hasBigImage(data) && !FirebasePushHelper.hasCmsStyle(data) &&
                !FirebasePushHelper.isTargetBrandDevice()
    }
}
