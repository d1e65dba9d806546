/*
 * Handles an arriving operation push message. It checks the message against its stored record, may
 * cancel a notification that was already shown, filters by the valid time window, builds a flat
 * string map of extras, reports the arrival and hands the map to TNPushCentre. The map starts from
 * parseExtras and is added to along the way, so later puts overwrite earlier keys. For example,
 * from_type first picks the group and is then replaced by the cms source type. showFrom goes into
 * both the map and the reported event.
 */
package app.push4

import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.notify2.NotificationEngine
import app.push2.PushDataCallback
import app.report3.EventReporter
import com.tn.module.push.TNPushCentre
import com.tn.module.push.newuser.NewUserMsgService
import com.tn.module.push.bean.MessageGroupBean
import com.tn.module.push.bean.PushOperationMessage
import com.tn.module.push.group.GroupManager
import com.tn.module.push.permanent.PermanentManager
import com.tn.module.push.room.PushOperationMsgHelper
import com.talriza.chat.data.count.Event1Min
import json.JsonUtils
import push.PushSource
import signing.ParamFlattener
import testing.MonkeyDetector

/**
 * 到达回调
 */
class PushOperationHandler(private val showFrom: String = "") : PushDataCallback<PushOperationMessage?> {

    private val viewName = "PullOperationView"

    /**
     * 处理删除掉，相关的消息
     */
    private fun cancelNotification(context: Context, bean: MessageGroupBean, notifyId: Int) {
        try {
            // Android matches both tag and id when cancelling, then orphan cleanup is scheduled;
            // any exception is dropped so arrival handling goes on.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.cancel(bean.groupTag, notifyId)
            NotificationEngine.scheduleOrphanCleanup(context)
        } catch (e: Exception) {
            // 取消失败时忽略
        }
    }

    /**
     * 判断时间段
     * 当msgValidStartTime和msgValidEndTime有一个不存在的时候，规定弹通知
     */
    private fun isWithinValidTime(msgValidStartTime: Long?, msgValidEndTime: Long?, currentTime: Long): Boolean {
        // A missing or non-positive bound turns the check off. With start 1000 and end 2000 it
        // gives true at 1500 and at 2000, since both ends are inclusive, and false at 2500. With
        // start 0 it is true for any time.
        val startTime = msgValidStartTime ?: 0L
        val endTime = msgValidEndTime ?: 0L

        // 如果开始和结束时间都存在，则判断当前时间是否在它们之间
        return startTime <= 0L || endTime <= 0L || (startTime <= currentTime && currentTime <= endTime)
    }


    /**
     * 上报操作消息统计
     * [eventId] 上报事件ID
     * [data] 运营消息数据
     * [extraParam] 解析参数
     */
    fun reportOperationEvent(eventId: Int, data: PushOperationMessage, extraParam: Map<String, String>) {
        // 有图片时为1，否则为0
        var msgCmsTypeHand = "0"
        if (!data.imageUrl.isNullOrEmpty()) {
            msgCmsTypeHand = "1"
        }
        // The image flag is worked out before this check, but nothing is sent for a monkey-test
        // user.
        if (MonkeyDetector.isUserMonkey()) {
            return
        }
        val event = Event1Min(eventId).apply {
            notify_msg_type = data.type
            item_type = msgCmsTypeHand
            item_id = "0"
            activity_id = data.msgId
            rec_id = if (TextUtils.isEmpty(data.getRecId())) ""
            else data.getRecId()
            alg = data.getRecAlg()
            this.data = "3"
            if (eventId == 100059) {
                // Only the arrival event 100059 carries scene: 0 when notifications are enabled, 1
                // when they are off.
                scene = if (PermanentManager.isNotificationEnabled()) "0"//通知开关开启
                else "1"//通知开关关闭
            }
            //读取我们自定义的参数
            val parameter = extraParam["source"]
            // The source value from the extras, if any, goes into video_id.
            if (!TextUtils.isEmpty(parameter)) {
                video_id = parameter
            }
            extra_2 = showFrom
            extra_1 = data.configId
        }
        EventReporter.send(event)
    }


    /**
     * 解析参数
     * extra参数 集转字符串 拆分成 key value
     */
    fun parseExtras(cmsMsg: PushOperationMessage): MutableMap<String, String> {
        val extrasMap = HashMap<String, String>()
        try {
            // With no extra string, the whole message is serialized to JSON and flattened instead.
            val bodyString = if (TextUtils.isEmpty(cmsMsg.extra)) {
                JsonUtils.toJson(cmsMsg)
            } else {
                cmsMsg.extra
            }

            val params = ParamFlattener.getInstance().parseParams(bodyString)
            // Copies id to message_id, the key onPushData later reads for the new-user check.
            params["id"]?.let {
                params["message_id"] = it
            }
            return params
        } catch (e: Exception) {
            // A parse failure yields an empty map, so later lookups such as from_type and
            // message_id get null.
            Log.e("TAG", e.message, e)
        }
        return extrasMap
    }

    /**
     * 处理到达的运营消息
     */
    override fun onPushData(context: Context, msgItem: PushOperationMessage?) {
        msgItem ?: let {
            return
        }

        val dbBean = try {
            // A null msgId, no stored row or a failing DAO all end handling here.
            msgItem.msgId?.let { PushOperationMsgHelper.getDao().getByMsgId(it) }
        } catch (e: Exception) {
            null
        }
        dbBean ?: let {
            return
        }
        val extrasMap = parseExtras(msgItem)
        //拿到消息分类
        val bean = extrasMap["from_type"].let {
            GroupManager.getInstanceLazy().getGroupByType(it)
        }
        // Status 3 with a known notifyId means the message was already shown. The message is
        // marked hidden and its notification cancelled before the time check, so this also happens
        // for messages that are then dropped.
        val hasSend = (dbBean.showStatus == 3)
        val notifyId = dbBean.notifyId
        if (hasSend && notifyId != null) {
            msgItem.isAutoHide = true //标记为自动隐藏
            //取消对应的通知
            cancelNotification(context, bean, notifyId)
        }

        if (msgItem.isAutoHide) {
            extrasMap["isAutoHide"] = "true"
        }
        val currentTimeMillis = System.currentTimeMillis()
        //     过滤时间段内进行投递，其余情况不投递
        if (!isWithinValidTime(
                msgItem.msgValidStartTime,
                msgItem.msgValidEndTime,
                currentTimeMillis
            )
        ) {
            return
        }

        // Body entries with a null key or value are skipped; the rest overwrite parsed extras of
        // the same name.
        msgItem.body?.forEach { (key, value) ->
            if (key != null && value != null) {
                extrasMap[key] = value
            }
        }
        msgItem.type?.let {
            extrasMap["type"] = it
        }

        msgItem.getRecAlg()?.let {
            extrasMap["recAlg"] = it
        }
        msgItem.getRecId()?.let {
            extrasMap["recId"] = it
        }

        msgItem.msgId?.let {
            // Ids starting with rec_ give false, all others true.
            extrasMap["msg_cms_type_hand"] = if (it.startsWith("rec_")) "false" else "true"
        }
        msgItem.configId?.let {
            extrasMap["config_id"] = it
        }
        extrasMap["message_from"] = "0"
        extrasMap["show_from"] = showFrom

        // 到达上报
        if (!msgItem.isAutoHide) {
            // Auto-hidden messages are not reported as arrivals.
            reportOperationEvent(100059, msgItem, extrasMap)
        }
        extrasMap["needReceiveLog"] = "1"
        extrasMap["burningNews"] = (msgItem.displayMode).toString()
        // Overwrites the from_type used above for the group lookup.
        extrasMap["from_type"] = PushSource.cms.type
        val messageId: String? = extrasMap["message_id"]


        extrasMap.remove("body") // 移除不必要的bodyjson 串

        // Only a message id that NewUserMsgService accepts reaches TNPushCentre.launch.
        if (NewUserMsgService.shouldShow(messageId)) {
            TNPushCentre.launch(
                context,
                extrasMap
            )
        }
    }
}
