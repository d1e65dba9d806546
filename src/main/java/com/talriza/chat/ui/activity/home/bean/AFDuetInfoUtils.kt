/*
 * Turns a JSON element into an AfDuetInfo, then reads the same element again as an AfUserInfo, so
 * user fields are expected at the same level as the duet fields.
 */
package com.talriza.chat.ui.activity.home.bean

import com.google.gson.JsonElement
import json.JsonUtils

class AFDuetInfoUtils {

    companion object {
        fun parseFromJson(element: JsonElement?): AfDuetInfo? {
            var duetInfo: AfDuetInfo? = null
            // A null element returns null without any parsing.
            if (element == null) return duetInfo
            try {
                // Any parse exception here makes the method return null.
                duetInfo = JsonUtils.fromJson(element, AfDuetInfo::class.java)
            } catch (e: Exception) {
                return duetInfo
            }
            if (duetInfo != null) {
                try {
                    // A failure here is swallowed, and the duet info is returned without user
                    // info.
                    duetInfo.mUserinfo = JsonUtils.fromJson(element, AfUserInfo::class.java)
                } catch (e: Exception) {
                    return duetInfo
                }
            }
            return duetInfo
        }

    }

}
