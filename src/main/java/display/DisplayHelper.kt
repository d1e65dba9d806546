package display

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.blankj.utilcode.util.BarUtils

/**
 * Re-applies the host activity's status bar while a guide dialog is on top (LocationGuideDialog, nearby guide):
 * a translucent update makes the status bar transparent again, as LocationManager does for the same guide.
 */
object DisplayHelper {

    @JvmStatic
    fun update(context: Context?, translucent: Boolean) {
        val activity = findActivity(context) ?: return
        if (activity.isFinishing || !translucent) {
            return
        }
        BarUtils.transparentStatusBar(activity)
    }

    private fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }
}
