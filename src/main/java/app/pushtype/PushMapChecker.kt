package app.pushtype

import android.content.Context
import android.text.TextUtils
import com.tn.module.push.firebase.FirebasePushHelper

/**
 * Checks on a push's data map: whether the FCM service marked it as an operations (cms / rec_fcm) message it
 * handles itself ("msg_cms_type_hand"), and whether it is an in-app station push.
 */
object PushMapChecker {
    @JvmStatic
    fun isPushMapValid(map: Map<String, String>): Boolean {
        return TextUtils.equals(map["msg_cms_type_hand"], "true")
    }

    @JvmStatic
    fun isStationPush(context: Context, map: Map<String, String>): Boolean {
        return FirebasePushHelper.isStationType(map["from_type"])
    }
}
