/*
 * Keeps per-NoticeType unread counts for station messages as a JSON map in the same "corner_badge"
 * MMKV store the offline badge uses. Clearing a type also lowers the overall corner badge by that
 * type's count.
 */
package com.tn.module.push.cornerbadge

import logging.Logger2
import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.talriza.chat.data.bean.NoticeInfo.NoticeType
import app.msg.CornerApi
import java.util.concurrent.ConcurrentHashMap

object StationMessageManager {
    private val logTag = "StationMessageManager"
    private val cornerBadgeStore: MMKV? = MMKV.mmkvWithID("corner_badge", MMKV.MULTI_PROCESS_MODE)

    private val unreadCounts = ConcurrentHashMap<NoticeType, Int>()

    private val cornerApi: CornerApi by lazy {
        RetrofitServiceGenerator.getInstance().getPlainService(CornerApi::class.java)
    }

    /**
     * Returns null both when nothing is stored and when the JSON cannot be parsed; getUnreadCount
     * reads either case as 0.
     */
    private fun loadUnreadCounts(): ConcurrentHashMap<NoticeType, Int>? {
        try {
            val unreadCountsStr = cornerBadgeStore?.getString("station_msg_info_key", "")?:""
            if (!TextUtils.isEmpty(unreadCountsStr)) {
                return GsonUtils.fromJson<ConcurrentHashMap<NoticeType, Int>>(unreadCountsStr, UnreadCountsType().type)
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 清理角标
     * type: 消息类型
     */
    fun clearUnreadCount(type: NoticeType) {
        Logger2.log(logTag, "clearUnreadCount type=$type")
        // The old count is read before zeroing so the badge drops by exactly that amount. For
        // example, 3 unread gives addBadgeCount(-3), and 0 unread changes nothing.
        val noticeCount = getUnreadCount(type)
        val unreadCounts = loadUnreadCounts()
        unreadCounts?.put(type, 0)
        // Zero is stored twice: as an int under the type's name and inside the serialized map.
        saveUnreadCount(type,  0)
        cornerBadgeStore?.putString("station_msg_info_key", GsonUtils.toJson(unreadCounts))
        if (noticeCount > 0) {
            CornerBadgeManager.addBadgeCount(-noticeCount)
        }
    }
    fun getUnreadCount(type: NoticeType):  Int {
        // An empty in-memory map falls back to the stored JSON on every call, and the loaded map
        // is not kept.
        if (unreadCounts.isEmpty()){
            val unreadCounts = loadUnreadCounts()
            return unreadCounts?.get(type)?:0
        }
        return unreadCounts.get(type)?:0
    }

    private fun saveUnreadCount(type: NoticeType, i: Int) {
        cornerBadgeStore?.putInt(type.name, i)
    }

    //设置时间间隔
    fun setIntervalTime(intervalTime: Int) {
        cornerBadgeStore?.putInt("key_station_msg_interval_time", intervalTime)
    }

    /**
     * The TypeToken subclass carries the generic key and value types that Gson needs to rebuild
     * the map.
     */
    private class UnreadCountsType : TypeToken<ConcurrentHashMap<NoticeType, Int>>()
}
