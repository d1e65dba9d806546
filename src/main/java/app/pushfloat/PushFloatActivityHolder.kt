/*
 * Lifecycle listener for the push float page: when the page is shown, it passes the page, with
 * PushFloatManager's class, to ActivityHelper.finishActivity; hiding does nothing.
 */
package app.pushfloat

import android.app.Activity
import com.talriza.chat.ui.activity.pushfloat.PushFloatManager
import lifecycle.ActivityHelper
import lifecycle.ActivityLifecycleListener

class PushFloatActivityHolder : ActivityLifecycleListener {

    override fun onActivityShown(activity: Activity, activityName: String) {
        ActivityHelper.finishActivity(activity, PushFloatManager::class.java)
    }

    override fun onActivityHidden(activity: Activity, activityName: String) {

    }
}
