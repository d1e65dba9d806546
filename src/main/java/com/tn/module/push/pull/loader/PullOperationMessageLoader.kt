/*
 * Runs one pull of operation messages when an init push arrives, after checking that notifications
 * are enabled, the poll interval has passed and the network is connected. The shared `loading`
 * flag lets only one pull run at a time. The pull runs on `scope` through the PULL_MPS provider
 * and its flow goes to `PullResultCollector`. Both the failure branch and the success path clear
 * the flag and schedule the next poll. On success, at most one message is handed to
 * `PushOperationHandler`, and the poll loop is started or stopped.
 */
package com.tn.module.push.pull.loader

import logging.Logger2
import android.content.Context
import app.push.util.PushBitmapUtils
import app.push4.PushOperationHandler
import com.blankj.utilcode.util.NetworkUtils
import com.tn.module.push.newuser.NewUserMsgService
import com.tn.module.push.bean.InitPushBean
import com.tn.module.push.bean.PushOperationMessage
import com.tn.module.push.cache.pull.PullProviderFactory
import com.tn.module.push.cache.pull.PushProviderType
import com.tn.module.push.common.CommonPushLoader
import com.tn.module.push.ext.scope
import com.tn.module.push.permanent.PermanentManager
import com.tn.module.push.pull.PullManager
import com.tn.module.push.pull.PullMmkv
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * 接口主动拉取消息列表
 */
internal class PullOperationMessageLoader : CommonPushLoader() {

    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    override fun onInitPushReceived(context: Context, initData: InitPushBean) {
        super.onInitPushReceived(context, initData)
        val tag = this.tag

        // 系统通知开关开启，才请求pull接口
        if (!PermanentManager.isNotificationEnabled()) {
            Logger2.log(tag, "getOperationMessage  如果系统通知开关关闭，则不调用pull请求")
            return
        }

        // 从MMKV获取上次拉取消息任务成功的时间，并判断时间间隔有没有到
        val pollIntervalSeconds = PullMmkv.pollInterval
        // `lastMessageTime` is written only in `onSuccess`, so a failed pull leaves the old time
        // in place and the next init can try again.
        val lastMessageTime = PullMmkv.lastMessageTime
        val passed = PullManager.isIntervalElapsed(
            lastTime = lastMessageTime,
            interval = pollIntervalSeconds
        )
        if (!passed) {
            Logger2.log(tag, "getOperationMessage 时间间隔还没有到 lastTime:$lastMessageTime")
            return
        }

        val isConnected = NetworkUtils.isConnected()
        if (!isConnected) {
            Logger2.log(tag, "getOperationMessage 无网")
            return
        }

        // Only the caller that flips false to true starts a pull; an init that arrives while a
        // pull is running is skipped.
        if (loading.compareAndSet(false, true)) {
            scope.launch {
                val provider = PullProviderFactory.getProvider(PushProviderType.PULL_MPS)
                val flow = provider.pull(List::class.java)

                flow.catch {
                    // On failure the next poll is still scheduled and the flag is cleared, so
                    // polling keeps going.
                    PullManager.schedulePoll()

                    Logger2.log(tag, "getOperationMessage doFail:${it.message}")
                    loading.set(false)
                }.collect(PullResultCollector(context))
            }
        }
    }

    /**
     * 拉取消息列表成功的回调
     */
    private inner class PullResultCollector(context: Context) : FlowCollector<Any?> {
        private val myContext = context

        override suspend fun emit(value: Any?) {
            onSuccess(value as List<*>)
        }

        /**
         * 拉取消息列表成功的回调
         */
        private fun onSuccess(list: List<*>) {
            // The flag is cleared before the list is processed, so a later pull is not blocked by
            // the work below.
            loading.set(false)
            PullMmkv.lastMessageTime = System.currentTimeMillis()

            PullManager.schedulePoll()

            Logger2.log(tag, "getOperationMessage doSuccess list=$list   size:${list.size}")
            if (list.isEmpty()) {
                return
            }

            // v最新一个消息的v
            var lastV = 0L

            // 拉取结束，如果cmsMsg不为空，则展示这个
            // 否则展示第一个recMsg
            var cmsMsg: PushOperationMessage? = null
            var recMsg: PushOperationMessage? = null
            var needTimerTask = false

            // Items that are not `PushOperationMessage`, or that `NewUserMsgService.shouldShow`
            // rejects, are skipped entirely.
            list.forEach {
                if (it is PushOperationMessage && NewUserMsgService.shouldShow(it.msgId)) {

                    // 处理最新一个消息的v
                    if (it.isOnlineMsg() && it.version > lastV) {
                        // `lastV` ends as the largest version among online messages; for versions
                        // 3, 7, 5 it is 7, and it stays 0 if there are none.
                        lastV = it.version
                    }

                    if (it.isOnlineMsg()) {
                        // 如果是自有推荐数据
                        if (it.msgId?.startsWith("rec_") == true) {
                            // A rec message is kept only if it comes first. For rec_a, cms_b,
                            // rec_c, recMsg is rec_a and cmsMsg is cms_b, so cms_b is shown.
                            if (recMsg == null && cmsMsg == null) {
                                recMsg = it
                            }
                            // Every online rec_ message turns the loop on, even one that is not
                            // shown.
                            needTimerTask = true
                        }
                        // 运营数据
                        else if (it.msgId != null) {
                            if (cmsMsg == null) {
                                cmsMsg = it
                            }
                        }
                    } else if (it.isOfflineVideo()) {
                        // Offline video and function messages are not shown; only their images are
                        // preloaded.
                        PushBitmapUtils.preloadMessageImage(it)
                    } else if (it.isOfflineFunction()) {
                        PushBitmapUtils.preloadMessageImage(it)
                    }
                }
            }

            // 唤起Push弹框
            if (cmsMsg != null) {
                // At most one message is shown per pull, and an operation message comes before a
                // rec message.
                PushOperationHandler().onPushData(myContext, cmsMsg!!)
            } else if (recMsg != null) {
                PushOperationHandler().onPushData(myContext, recMsg!!)
            }

            Logger2.log(tag, "getOperationMessage doSuccess cmsMsg=$cmsMsg   recMsg:$recMsg  needTimerTask$needTimerTask")
            if (needTimerTask) {
                // The loop runs only while rec_ messages keep arriving.
                PullManager.startLoop(true)
            } else {
                PullManager.stopLoop()
            }

            // 保存最新的消息id
            PullMmkv.lastMessageId = lastV
        }
    }

    private val tag = "OperationMsgLoader"

    /**
     * `loading` is in the companion, so every loader instance shares it.
     */
    companion object {
        /**
         * 是否正在拉取运营消息列表
         */
        val loading = AtomicBoolean(false)
    }
}
