/*
 * Answers device facts on demand. The ids come from KvStore on each read, and the hardware names
 * come from Build, with nulls turned into empty strings. The SIM operator and the Android id are
 * read through the context that init stores, and both return an empty string before init.
 */
package device

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import app.kv.KvStore

/**
 * 设备信息: the device facts the request headers and the push token report carry.
 * AppState.init calls init(application) at start.
 */
object DeviceInfo {

    private var context: Context? = null

    fun init(application: Application) {
        context = application.applicationContext
    }

    val deviceId: String
        get() = KvStore.getDeviceId()

    val gaid: String
        get() = KvStore.getUserGaid()

    fun getGid(): String = gaid

    val brand: String
        get() = Build.BRAND ?: ""

    val model: String
        get() = Build.MODEL ?: ""

    fun model(): String = model

    fun manufacturer(): String = Build.MANUFACTURER ?: ""

    val osVersion: String
        get() = Build.VERSION.RELEASE ?: ""

    val mainBoard: String?
        get() = Build.BOARD

    val spCode: String
        get() {
            // With no context or no telephony service this yields an empty string; simOperator is
            // also empty while no SIM is ready.
            val manager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            return manager?.simOperator ?: ""
        }

    val androidId: String
        @SuppressLint("HardwareIds")
        get() {
            // Before init there is no resolver, so the Android id reads as empty rather than
            // failing.
            val resolver = context?.contentResolver ?: return ""
            return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) ?: ""
        }
}
