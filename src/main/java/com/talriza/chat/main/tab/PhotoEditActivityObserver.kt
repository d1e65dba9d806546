/*
 * On each activity creation, calls ActivityHelper.find on the new activity for
 * PhotoEditSurfaceManager and then PhotoEditControllerManager, without checking the activity name.
 * Destruction does nothing.
 */
package com.talriza.chat.main.tab

import android.app.Activity
import com.talriza.chat.camera.recorder.activity.record.photo.manager.PhotoEditControllerManager
import com.talriza.chat.camera.recorder.activity.record.photo.manager.PhotoEditSurfaceManager
import lifecycle.ActivityHelper
import lifecycle.ActivityLifecycleListener

class PhotoEditActivityObserver : ActivityLifecycleListener {

    override fun onActivityCreated(activity: Activity, activityName: String) {
        ActivityHelper.apply {
            find(activity, PhotoEditSurfaceManager::class.java)
            find(activity, PhotoEditControllerManager::class.java)
        }
    }

    override fun onActivityDestroyed(activity: Activity, activityName: String) {
    }
}
