/*
 * Turns an incoming push data map into a PushOperationMessage and hands it to PushDBManager for
 * storage, skipping ids already stored. cacheCmsData parses the body and rec JSON strings into
 * maps, converts the map with ConvertMapUtils, then overwrites several fields from the raw map.
 * cacheOperationMessage stores an already built message after stamping its notify id, insert time
 * and source.
 */
package com.tn.module.push.cache

import logging.Logger2
import com.blankj.utilcode.util.GsonUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken
import com.tn.module.push.bean.PushOperationMessage
import com.tn.module.push.room.PushDBManager
import com.tn.module.push.utils.ConvertMapUtils
import kotlin.math.abs

object CmsDataCache {

    private var cachedData: Map<String, String>? = null

    fun cacheCmsData(data: Map<String, String>) {
        // The map is kept before any checks, so a payload with no message_id still replaces
        // cachedData even though nothing is stored.
        cachedData = data
        // FCM消息 => PushOperationMessage，保存到本地数据库

        val msgId = data["message_id"];
        Logger2.log("PushDataFactory", "cacheCmsData messageId=$msgId");
        if (msgId != null) {
            var cacheMsg =
                PushDBManager.getMessageById(msgId)
            // A message already found under this id is not stored again, so repeated deliveries of
            // one message_id are stored once by this method.
            if (cacheMsg != null) {
                return
            }


            // 将body json string转为bean map
            val map = mutableMapOf<String, Any?>()
            map.putAll(data)
            val bodyString = map["body"]
            // If the body string is not valid JSON for a string map, the key is removed, so the
            // conversion sees no body rather than a string where the bean declares a map.
            if (bodyString is String) {
                try {
                    val type = object : TypeToken<Map<String, String>>() {}.type
                    map["body"] = GsonUtils.fromJson(bodyString, type)
                } catch (e: Exception) {
                    map.remove("body")
                    e.printStackTrace()
                }
            }

            // 将rec json string转为bean map
            val recString = map["rec"]
            if (recString is String) {
                try {
                    val type = object : TypeToken<Map<String, String>>() {}.type
                    map["rec"] = GsonUtils.fromJson(recString, type)
                } catch (e: Exception) {
                    map.remove("rec")
                    e.printStackTrace()
                }
            }

            // If conversion throws, the exception goes to Crashlytics, any error from that call is
            // ignored, and the message is dropped without storing.
            val operationMsg = try {
                ConvertMapUtils.mapToBean(map, PushOperationMessage::class.java)
            } catch (e: Exception) {
                try {
                    FirebaseCrashlytics.getInstance().recordException(e)
                } catch (e: Exception) {
                }
                return
            }
            // Values set from here on override whatever the conversion produced. For example,
            // content and imageUrl are read again from desc and image, and a missing from_type
            // leaves fromType null.
            operationMsg.notifyId = abs(msgId.hashCode())
            operationMsg.msgId = msgId
            operationMsg.msgType = 4
            operationMsg.content = data["desc"]
            operationMsg.imageUrl = data["image"]
            operationMsg.showStatus = 1// 立即保存到本地数据库
            operationMsg.networkStatus = 1// 实时消息当成在线消息处理
            operationMsg.insertTime = System.currentTimeMillis()
            operationMsg.fromType = data["from_type"]// 约定字段: cms / station
            operationMsg.osStyle = data["os_style"]
            operationMsg.osImageList = data["os_image_list"]
            operationMsg.deeplink = data["deeplink"]
            PushDBManager.insertPushMessage(operationMsg);
        }
    }

    fun cacheOperationMessage(operationMessage: PushOperationMessage) {
        // A null msgId gives notifyId 0. Unlike cacheCmsData, there is no lookup for an existing
        // copy, and fromType is always set to cms.
        operationMessage.notifyId = abs(operationMessage.msgId?.hashCode() ?: 0);
        operationMessage.insertTime = System.currentTimeMillis();
        operationMessage.fromType = PushOperationMessage.FROM_TYPE_CMS;
        PushDBManager.insertPushMessage(operationMessage);
    }




}
