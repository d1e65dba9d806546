package app.data

import app.kv.KvStore
import com.talriza.chat.VshowApplication
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.utils.AppPreferences

/**
 * The values that request headers and the feed managers attach to their calls. The login token,
 * the user id and the session id are handed in (by AppPrefs, AppPreferences and OSInfo); the
 * others are read where the app keeps them: the account type in KvStore, the device and
 * recommendation values in OSInfo, the popular scene in AppPreferences and the event id and
 * network speed in StatisticsManager.
 */
object KvStoreHolder {
    var userToken: String = ""

    var sessionId: String = ""

    var myUserId: String = ""

    val userId: String
        get() = myUserId

    val accountType: String
        get() = KvStore.getAccountType()

    val lannetroImsi: String
        get() = VshowApplication.osInfo?.imsi ?: ""

    val kvHeadAlg: String
        get() = VshowApplication.osInfo?.alg ?: ""

    val recId: String
        get() = VshowApplication.osInfo?.recId ?: ""

    val popularSceneStr: String
        get() = AppPreferences.getInstance().popularSceneStr ?: ""

    val eventId: String
        get() = StatisticsManager.getInstance().eventId ?: ""

    val netSpeed: Long
        get() = StatisticsManager.getInstance().getSpeedEstimate(5)
}
