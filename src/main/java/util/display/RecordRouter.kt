/*
 * Opens the record page through PageRouter, using the activity-based navigation call when the
 * context is a FragmentActivity.
 */
package util.display

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.talriza.chat.base.app.ComeFrom
import navigation.PageRouter

class RecordRouter {
    companion object {
        private var routing = false

        fun isRouting(): Boolean {
            return routing
        }

        fun setRouting(value: Boolean) {
            routing = value
        }

        fun openRecordRouter(context: Context) {
            // routing is true only while a navigate call below runs, so a call made during it
            // returns at once.
            if (isRouting()) return
            setRouting(true)

            val router = PageRouter()
            if (context is FragmentActivity) {
                router.navigateFromActivity(context, "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN)
            } else {
                router.navigate(context, "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN)
            }

            setRouting(false)
        }
    }

}
