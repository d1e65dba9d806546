/*
 * Holds push messages until the user reaches the home screen or unlocks the phone, then hands them
 * to PushFloatController. init must run before register so that the receiver has a context.
 * addMessage queues one message per type, and a USER_PRESENT broadcast runs flushMessages. Type 2
 * is passed on at once and type 1 shows the float card after a delay. Type 3 goes to the push
 * centre only when no type-1 message is waiting.
 */
package com.tn.module.push.pushfloat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import logging.Logger2
import glide.transform.PushFloatController
import glide.transform.ScreenMessage

@Suppress("MemberVisibilityCanBePrivate")
class ScreenActionReceiver : BroadcastReceiver() {

    private val tag = "ScreenActionReceiver"

    private var context: Context? = null

    /**
     * Keyed by type, so a second message of the same type replaces the first one before any flush.
     */
    private var pendingMessages: MutableMap<Int, ScreenMessage> = mutableMapOf()

    private var screenOff = false
    private var registered = false
    /**
     * Set by the first float shown and cleared only by init, so later type-1 messages are removed
     * without being shown.
     */
    private var floatShowing = false

    fun init(context: Context) {
        this.context = context
        this.floatShowing = false
    }

    fun addMessage(type: Int, source: String, data: MutableMap<String, String>) {
        val screenMessage = ScreenMessage(source, data)
        pendingMessages[type] = screenMessage
        Logger2.log(tag, "screen message size ${pendingMessages.size}")
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime. The flag makes
     * repeated calls do nothing.
     */
    fun register() {
        if (!registered) {
            registered = true
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
            intentFilter.addAction(Intent.ACTION_SCREEN_ON)
            intentFilter.addAction(Intent.ACTION_USER_PRESENT)
            context?.registerReceiver(this, intentFilter)
        }
    }

    fun unregister() {
        if (registered) {
            registered = false
            Logger2.log(tag, " ####  unRegisterScreenActionReceiver #### ")
            context?.unregisterReceiver(this)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger2.log(tag, "onReceive action=${intent?.action}")
        when (intent?.action) {
            Intent.ACTION_SCREEN_ON -> {
                screenOff = false
            }
            Intent.ACTION_USER_PRESENT -> {
                screenOff = false
                // 进入桌面（包括解锁手机）
                flushMessages(true)
            }
            Intent.ACTION_SCREEN_OFF -> {
                screenOff = true
            }
        }
    }

    // 处理队列中缓存的消息，处理后从队列移除
    @Synchronized
    private fun flushMessages(onlyFlushCenterMessage: Boolean) {
        val iterator = pendingMessages.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            when (next.key) {
                // 保活透传消息，立即处理后丢弃
                2 -> {
                    PushFloatController.getInstance()
                        .wakeUpAndHandle(context, next.value.source, next.value.data)
                    iterator.remove()
                }
                // 浮窗消息，显示浮窗后丢弃
                1 -> {
                    showFloat(next.value)
                    iterator.remove()
                }
                // 没有浮窗消息时才分发到推送中心
                3 -> {
                    // mutableMapOf keeps insertion order, and the result depends on it. If 3 was
                    // added before 1, type 3 is checked while 1 is still queued, so it stays. If 1
                    // was added first, it is removed, and then 3 is dispatched.
                    if (onlyFlushCenterMessage && !hasFloatMessage()) {
                        PushFloatController.getInstance().dispatchToPushCentre(context, next.value.source, next.value.data)
                        iterator.remove()
                    }
                }
            }
        }
    }

    private fun hasFloatMessage(): Boolean {
        return pendingMessages.containsKey(1)
    }

    private fun showFloat(next: ScreenMessage) {
        Logger2.log(tag, "showFloat isShowFloat=$floatShowing ")
        if (!floatShowing) {
            floatShowing = true
            if (context != null && next.data != null) {
                Logger2.log(tag, "showFloat  title=${next.data!!["title"]}")
                // The receiver is registered without a handler, so onReceive runs on the main
                // thread and the float is posted on the main looper 1500 ms later.
                Looper.myLooper()?.let {
                    Handler(it).postDelayed({
                        showMessage(next)
                    }, 1500)
                }
            }
        }
    }

    private fun showMessage(next: ScreenMessage) {
        PushFloatController.getInstance().showFloat(next.data!!)
    }

    companion object

}
