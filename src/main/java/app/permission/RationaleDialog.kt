package app.permission

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.talriza.chat.R
import com.talriza.chat.main.tab.notification.NoticePermissionUtils

/**
 * The app's own "allow notifications" prompt, shown after the first system request: allow asks the system again
 * (NoticePermissionUtils.requestNoticePermission), cancel closes it.
 */
class RationaleDialog(private val activity: Activity) {

    fun show() {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(R.string.notice_permission_rationale)
            .setPositiveButton(R.string.allow) { _, _ -> NoticePermissionUtils.requestNoticePermission(activity) }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
