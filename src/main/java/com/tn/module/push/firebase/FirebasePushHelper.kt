/*
 * Classifies incoming push payloads, source tags and message IDs with simple string checks, and
 * throttles repeated work using timestamps kept in a multi-process MMKV store. Each payload check
 * returns false for a null map. needsCustomStyle combines the os_style and style checks.
 * isTargetBrandDevice trims and lowercases the device manufacturer before matching it. isThrottled
 * is the only method that reads or writes shared state: a last-allowed time stored per key.
 */
package com.tn.module.push.firebase

import android.os.Build
import android.text.TextUtils
import com.tencent.mmkv.MMKV
import java.util.Locale

/**
 * Firebase 推送消息相关的判断工具
 */
class FirebasePushHelper {
    
    companion object {
        // MMKV 缓存，用于节流控制
        private var cache: MMKV? = MMKV.mmkvWithID("firebase", MMKV.MULTI_PROCESS_MODE)
        
        /**
         * 检查 Payload 是否包含大图
         */
        fun hasBigImage(payload: Map<String, String>?): Boolean {
            payload ?: return false
            // A missing key gives null, which is not equal to "BIG"; the match is case-sensitive.
            return TextUtils.equals(payload["image_size"], "BIG")
        }
        
        /**
         * 检查 Payload 是否设置了 style
         */
        fun hasCmsStyle(payload: Map<String, String>?): Boolean {
            payload ?: return false
            return !TextUtils.isEmpty(payload["style"])
        }
        
        /**
         * 是否需要自定义样式展示
         */
        fun needsCustomStyle(payload: Map<String, String>?): Boolean {
            payload ?: return false
            // True when os_style parses to a positive number or style is non-empty, so either
            // field alone is enough.
            return hasOsStyle(payload) || hasCmsStyle(payload)
        }
        
        /**
         * 检查 os_style 是否为正数
         */
        fun hasOsStyle(payload: Map<String, String>?): Boolean {
            payload ?: return false
            val osStyleStr = payload["os_style"]
            // A missing or empty value returns before parsing.
            if (TextUtils.isEmpty(osStyleStr)) return false
            // "3" gives true; "0" and "-2" give false; "abc" or an out-of-range value throws and
            // falls to the catch.
            return try {
                (osStyleStr?.toInt() ?: 0) > 0
            } catch (e: Exception) {
                false
            }
        }
        
        /**
         * 获取去除首尾空白字符的厂商名称
         */
        private fun getTrimmedManufacturer(): String {
            val manufacturer = Build.MANUFACTURER ?: ""
            // Characters with code at or below a space count as blank. The loop scans forward for
            // start, then moves end backwards. Example: " ab  " has end 4; i=1 finds 'a', so
            // start=1; the next two steps drop end to 2; the substring is "ab".
            var start = 0
            var end = manufacturer.length - 1
            var foundNonSpace = false

            for (i in 0..end) {
                val checkIndex = if (foundNonSpace) end else i
                if (manufacturer[checkIndex].code > ' '.code) {
                    if (!foundNonSpace) {
                        start = i
                        foundNonSpace = true
                    }
                } else if (foundNonSpace) {
                    end--
                }
            }
            // 全部为空白字符
            if (!foundNonSpace) return ""
            return manufacturer.substring(start, end + 1)
        }
        
        /**
         * 检查来源标签是否为 cms
         */
        fun validCmsType(tag: String?): Boolean = TextUtils.equals("cms", tag)
        
        /**
         * 检查来源标签是否为 station
         */
        fun isStationType(fromType: String?): Boolean = TextUtils.equals(fromType, "station")

        /**
         * 检查数据是否为应用自行处理的运营消息（"msg_cms_type_hand" 为 "true"）
         */
        fun checkDataMap(payload: Map<String, Any?>?): Boolean =
            TextUtils.equals(payload?.get("msg_cms_type_hand")?.toString(), "true")
        
        /**
         * 检查设备厂商是否属于指定品牌
         */
        fun isTargetBrandDevice(): Boolean {
            // Lowercasing lets mixed-case manufacturer names match the lowercase substrings.
            val manufacturer = getTrimmedManufacturer().lowercase(Locale.getDefault())
            return manufacturer.contains("infinix") || 
                   manufacturer.contains("tecno") || 
                   manufacturer.contains("itel")
        }
        
        /**
         * 检查消息ID是否以 cof_ 开头
         */
        fun validCmsPayload(messageId: String?): Boolean {
            // The match ignores case, so "COF_1" passes; null gives false.
            return messageId?.startsWith("cof_", true) == true
        }
        
        /**
         * 节流判断：距上次记录的时间不超过 delayMs 时视为被节流
         * @return true 表示当前被节流，不允许处理
         */
        fun isThrottled(key: String, delayMs: Long): Boolean {
            // A non-positive delay disables throttling and records nothing.
            if (delayMs <= 0) return false
            
            val currentTime = System.currentTimeMillis()
            val previousTime = cache?.getLong(key, 0L) ?: 0L
            
            // With delay 1000 and stored time 5000, a call at 5800 is throttled and leaves 5000 in
            // place. A call at 6100 stores 6100 and is allowed, so the window counts from the last
            // allowed call. An unseen key reads 0 and passes.
            return if (currentTime - previousTime > delayMs) {
                cache?.putLong(key, currentTime)
                false
            } else {
                true
            }
        }
        
        /**
         * 检查 payload 中的 message_id 是否以 cof_ 开头
         */
        fun isCofMessageId(payload: Map<String, Any?>): Boolean {
            val value = payload["message_id"]
            // A non-String value, such as a number, never matches.
            return value is String && value.startsWith("cof_", true)
        }
    }
}
