/*
 * Receives screen-off, screen-on and user-present broadcasts and runs queued ScreenMessage actions
 * at those moments through PushFloatController. The actions sit in a map keyed by an integer, so
 * at most one message is held per key. Key 1 shows the float after a delay, key 2 sends a
 * notification, and key 3 wakes and notifies. Keys 1 and 2 run on either flush; key 3 runs only at
 * user-present, and only when no key-1 entry remains.
 */
package com.talriza.chat.ui.activity.pushfloat

import logging.Logger2
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.pushfloat.PushFloatController
import app.pushfloat.ScreenMessage

class ScreenActionReceiver : BroadcastReceiver() {

    companion object {

    }
    private val tag = "ScreenActionReceiver"

    private var screenOff = false
    private var registered = false
    private var context: Context? = null
    /**
     * mutableMapOf keeps insertion order, which sets the order in which flushPending visits the
     * entries.
     */
    private var pendingActions = mutableMapOf<Int, ScreenMessage>()
    private var floatShowing = false

    /**
     * Synchronized on the receiver, so concurrent flushes do not iterate the map together.
     */
    @Synchronized
    private fun flushPending(screenOn: Boolean) {
        val iterator = pendingActions.iterator()
        while (iterator.hasNext()) {
            val action = iterator.next()
            when (action.key) {
                1 -> {
                    showFloat(action.value)
                    // The entry is removed whether or not showFloat schedules anything.
                    iterator.remove()
                }
                2 -> PushFloatController.getInstance()
                    .sendPushNotification(
                        context,
                        action.value.source,
                        action.value.isFromPushSdk,
                        action.value.data
                    ).also {
                        iterator.remove()
                    }
                // If key 1 was queued before key 3, it is removed earlier in the same pass and key
                // 3 runs. If key 3 was queued first, it stays for a later flush.
                3 -> if (screenOn && !hasPendingFloat()) {
                    PushFloatController.getInstance()
                        .wakeAndNotify(
                            context,
                            action.value.source,
                            action.value.isFromPushSdk,
                            action.value.data
                        )
                    iterator.remove()
                }
            }
        }
    }


    private fun showFloat(screenMessage: ScreenMessage) {
        Logger2.log(tag, "showFloat isShowFloat=$floatShowing ")
        // floatShowing allows only one delayed show at a time.
        if (floatShowing) {
            return
        }
        if (context != null && screenMessage.data != null) {
            Logger2.log(
                tag,
                "showFloat  title=" + screenMessage.data!!["title"]
            )

            // Without a looper on the calling thread, nothing is scheduled and floatShowing stays
            // false.
            val looper = Looper.myLooper() ?: return
            floatShowing = true
            val handler = Handler(looper)
                // The float appears 1500 ms later, and then the flag is cleared.
                handler.postDelayed({
                    PushFloatController.getInstance().showPushFloat(screenMessage.data!!)
                    floatShowing = false
                }, 1500)
        }

    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            // Keeps the last non-null context, which flushPending and unregister use later.
            this.context = context
        }
        when (intent?.action) {
            Intent.ACTION_SCREEN_OFF -> {
                screenOff = true
                flushPending(false)
            }
            // Screen-on only clears the flag; key-3 actions wait for user-present.
            Intent.ACTION_SCREEN_ON -> screenOff = false
            Intent.ACTION_USER_PRESENT -> {
                screenOff = false
                flushPending(true)
            }
        }
    }

    private fun hasPendingFloat() = pendingActions.containsKey(1)

    /**
     * Does nothing unless registered is true, and unregisters through the stored context.
     */
    fun unregister() {
        if (registered) {
            registered = false
            Logger2.log(tag, " ####  unRegisterScreenActionReceiver #### ")
            context?.unregisterReceiver(this)
        }
    }


}
