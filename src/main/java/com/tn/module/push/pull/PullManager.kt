/*
 * Pulls operation messages from the server and replays stored ones when their validity window
 * opens. Fetching runs through requestOperationMessages, which is triggered at init, on each poll
 * posted to the main thread, on network reconnect, and on restart or refresh. Stored messages are
 * scanned on a private HandlerThread, and each one with a future start time gets a TimerTask that
 * posts back to that thread. runningTimerCount tears the loop down once all of those tasks have
 * fired. Handled messages go either to PushOperationHandler or, flattened to strings, to
 * TNPushCentre. init must run first, since requests and polls do nothing while application is
 * null.
 */
package com.tn.module.push.pull

import logging.Logger2
import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.blankj.utilcode.util.NetworkUtils
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.push.TNPushCentre
import com.tn.module.push.TNPushManager
import com.tn.module.push.bean.InitPushBean
import com.tn.module.push.bean.PushOperationMessage
import com.tn.module.push.ext.scope
import com.tn.module.push.pull.loader.PullOperationMessageLoader
import com.tn.module.push.room.PushOperationMsgHelper
import com.tn.module.push.utils.ConvertMapUtils
import app.push4.PushOperationHandler
import message.api.MessagePullApi
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PullManager : NetworkUtils.OnNetworkStatusChangedListener {

    /**
     * Set only by init; while it is null, requests, polls and type-1 dispatch are skipped.
     */
    private var application: Application? = null
    private var timer: Timer? = null
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    val mPullApi: MessagePullApi by lazy {
        RetrofitServiceGenerator.getInstance().getPlainService(MessagePullApi::class.java)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Counts TimerTasks that are scheduled and not yet run; messages handled at once in startTimer
     * are not counted.
     */
    private val runningTimerCount = AtomicInteger(0)

    private val pollRunnable = Runnable { poll() }
    /**
     * Runs on the msgLoopTask thread. It reloads the message by id so that a show status changed
     * since scheduling is seen, and acts only on ids starting with "rec_" whose show status is 1.
     * Exceptions from the database or from dispatch are dropped.
     */
    private fun handleMessage(messageId: String) {
        try {
            PushOperationMsgHelper.dao.getByMsgId(messageId)?.let { message ->
                val msgId = message.msgId
                if (!(msgId.isNullOrEmpty() || msgId.startsWith("rec_").not() || message.showStatus != 1)) {
                    val now = System.currentTimeMillis()
                    if (isInValidTime(message.msgValidStartTime, message.msgValidEndTime, now)) {
                        // When NetworkUtils.isConnected() is false, the message is not dispatched. It is
                        // saved as shown one more time, with autoHide set.
                        if (NetworkUtils.isConnected()) {
                            dispatchMessage(message, "timer")
                        } else {
                            message.showTimes = message.showTimes + 1
                            message.isAutoHide = true
                            PushOperationMsgHelper.saveMessage(message)
                        }
                    }
                }
            }
        } catch (_: Exception) {

        }
    }

    private fun requestOperationMessages() {
        application?.let {
            Logger2.log("PullManager", "getOperationMessage  ")
            PullOperationMessageLoader().onInitPushReceived(it, InitPushBean())
        }
    }

    private fun isInValidTime(
        msgValidStartTime: Long?,
        msgValidEndTime: Long?,
        currentTimeMillis: Long
    ): Boolean {
        // A null or non-positive bound disables the window check. Example: start 1000 and end 2000
        // give true at 1500 and false at 2500; start 1000 and end 0 give true at any time.
        val validStart = msgValidStartTime ?: 0L
        val validEnd = msgValidEndTime ?: 0L
        return validStart <= 0L || validEnd <= 0L || (validStart <= currentTimeMillis && currentTimeMillis <= validEnd)
    }

    private fun poll() {
        Logger2.log(
            "PullManager",
            "pull 请求，来源于轮询"
        )
        requestOperationMessages()
    }

    private fun sendToPushCentre(message: PushOperationMessage) {
        // Uses TNPushManager's application rather than the one set by init.
        TNPushManager.application?.let {
            val map = ConvertMapUtils.beanToMap(message)

            //需要转化成String,不然解析不了，，push里就是解析的 Map<String,String>
            val stringMap = mutableMapOf<String, String>()
            // Nested maps are flattened into the top level and null values are dropped, so
            // {"title":"x","extra":{"k":"v"},"img":null} becomes {"title":"x","k":"v"}. A nested
            // key can replace a top-level key with the same name.
            map.forEach { entry ->
                if (entry.value is Map<*, *>) {
                    try {
                        (entry.value as Map<String, String>).forEach { (key, value) ->
                            stringMap[key] = value
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (entry.value != null) {
                    stringMap[entry.key] = entry.value.toString()
                }
            }
            TNPushCentre.launch(it, stringMap)
        }
    }

    private fun dispatchMessage(message: PushOperationMessage, from: String) {
        // Only types 1 and 4 are acted on; any other type is ignored without notice.
        when (message.msgType) {
            1 -> {
                application?.let {
                    PushOperationHandler(from).onPushData(it, message)
                }
            }

            4 -> {
                sendToPushCentre(message)
            }
        }
    }

    private fun scheduleStoredMessages() {
        // A failed query is treated like an empty list.
        val messageList = try {
            PushOperationMsgHelper.dao.getListByShowStatus(1)
        } catch (e: Exception) {
            null
        }
        messageList?.forEach { message ->
            val msgId = message.msgId
            // Messages without a "rec_" id, or with a start time of 0, are not scheduled.
            if (!(msgId.isNullOrEmpty() || msgId.startsWith("rec_").not() || 0L == message.msgValidStartTime)) {
                // Example: a start time 60000 ms in the future schedules a task to run after 60 s,
                // while a start time already past gives a negative delay and the message is
                // handled at once.
                val delay = message.msgValidStartTime!! - System.currentTimeMillis()
                startTimer(msgId!!, delay)
            }
        }
    }

    private fun startTimer(msgId: String, delay: Long) {
        // Start time already passed: handle the message right away on the loop thread
        if (delay < 0) {
            handler?.post {
                handleMessage(msgId)
            }
            return
        }

        if (timer == null) {
            // Daemon timer, so it does not keep the process alive. It is created lazily, which is
            // why startLoop treats a null timer as not running.
            timer = Timer(true)
        }
        runningTimerCount.incrementAndGet()
        try {
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    handler?.post {
                        handleMessage(msgId)
                        // Stop the loop once every scheduled message has been handled
                        runningTimerCount.decrementAndGet()
                        if (runningTimerCount.get() <= 0) {
                            stopLoop()
                        }
                    }
                }
            }, delay)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }


    /**
     * Zeroes lastMessageTime, which isIntervalElapsed reads as never fetched, before requesting
     * again; refreshPull does exactly the same.
     */
    fun restartPull() {
        PullMmkv.lastMessageTime = 0L
        requestOperationMessages()
    }

    fun refreshPull() {
        PullMmkv.lastMessageTime = 0L
        requestOperationMessages()
    }

    /**
     * application is set before the first request and before schedulePoll, both of which return
     * early while it is null. The loop starts 2.5 s later on the push scope.
     */
    fun init(application: Application) {
        this.application = application
        requestOperationMessages()
        scope.launch {
            delay(2500L)
            startLoop()
        }
        NetworkUtils.registerNetworkStatusChangedListener(this)
        schedulePoll()
    }

    /**
     * 安排下一次轮询
     */
    fun schedulePoll() {
        // Removing pending callbacks first keeps at most one poll queued on the main handler. poll
        // does not reschedule itself, so each further round needs another schedulePoll call.
        application                  ?: return //初始化没有成功，请求失败也不进行安排
        val currentInterval = PullMmkv.pollInterval
        Logger2.log("PullManager", "初始化或接口请求成功开始pull下一个轮询时间是：${currentInterval}")
        mainHandler.removeCallbacks(pollRunnable)
        mainHandler.postDelayed(pollRunnable, currentInterval)
    }

    /**
     * 开始定时任务
     * @param restart 强制重置定时器
     */
    fun startLoop(restart: Boolean = false) {
        // Returns early only when a timer exists, the thread is alive and no restart is forced.
        // The timer exists only after a future message was scheduled, so calling this with none
        // pending rebuilds the thread each time.
        if (restart || timer == null || handlerThread?.isAlive != true) {
            stopLoop()
        } else {
            return
        }
        HandlerThread("msgLoopTask").also {
            it.start()
            handlerThread = it
            handler = Handler(it.looper)
        }
        // The stored-message scan runs on the new thread, 500 ms after it starts.
        handler?.postDelayed({
            scheduleStoredMessages()
        }, 500)
    }

    fun stopLoop() {
        // A cancelled Timer cannot be reused, so it is dropped here and recreated by the next
        // startTimer.
        timer?.cancel()
        timer?.purge()
        timer = null
        handlerThread?.quit()
        handler?.removeCallbacksAndMessages(null)
        handlerThread = null
        handler = null
        runningTimerCount.set(0)
    }

    fun updatePollInterval(newInterval: Long) {
        val currentInterval = PullMmkv.pollInterval
        // Example: with 60000 stored, a new value of 30000 is stored and the poll is reposted. A
        // new value of 0 also differs, but the PullMmkv setter ignores it, so the poll is reposted
        // with the old 60000.
        if (newInterval != currentInterval) {
            PullMmkv.pollInterval = newInterval
            schedulePoll()
        }
        Logger2.log("PullManager", "updatePullMsgPollInterval--currentInterval:" + currentInterval + "  newInterval:" + newInterval)
    }

    fun isIntervalElapsed(lastTime: Long, interval: Long): Boolean {
        // A non-positive interval or a lastTime of 0 counts as elapsed. Example: lastTime 10000
        // with interval 5000 gives false at 14999 and true from 15000.
        if (interval <= 0L) return true
        val now = System.currentTimeMillis()
        return (lastTime == 0L) || (now >= lastTime + interval)
    }

    override fun onDisconnected() {

    }

    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        // Fetch again whenever the network comes back; disconnects need no action.
        requestOperationMessages()
    }

}
