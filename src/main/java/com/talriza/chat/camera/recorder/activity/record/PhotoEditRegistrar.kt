/*
 * Registers the photo-edit surface manager and then the controller manager with ActivityHelper for
 * the activity being created; destruction triggers nothing here.
 */
package com.talriza.chat.camera.recorder.activity.record

import android.app.Activity
import com.talriza.chat.camera.recorder.activity.record.photo.manager.PhotoEditControllerManager
import com.talriza.chat.camera.recorder.activity.record.photo.manager.PhotoEditSurfaceManager
import lifecycle.ActivityHelper
import lifecycle.ActivityLifecycleListener

class PhotoEditRegistrar : ActivityLifecycleListener {
    override fun onActivityCreated(activity: Activity, activityName: String) {
        ActivityHelper.apply {
            // Because registration is by class, ActivityHelper can hand the instance back later.
            // PhotoEditSurfaceManager relies on this when it calls register for
            // PhotoEditControllerManager and uses the returned value.
            register(activity, PhotoEditSurfaceManager::class.java)
            register(activity, PhotoEditControllerManager::class.java)
        }
    }

    override fun onActivityDestroyed(activity: Activity, activityName: String) {

    }
}
