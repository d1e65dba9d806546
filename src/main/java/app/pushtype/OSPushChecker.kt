package app.pushtype

import android.content.Context
import push.PushSource

/**
 * A push the server sent as an OS notification (from_type "os").
 */
object OSPushChecker {
    @JvmStatic
    fun matches(context: Context, data: Map<String, String>): Boolean {
        return PushSource.fromType(data["from_type"]).isOs
    }
}
