/*
 * Parses a JSON string into an AfUserInfo and returns null when the string is null.
 */
package com.talriza.chat.ui.activity.home.bean

import json.JsonUtils

class AfUserInfoUtils {
    companion object {
        fun parseFromJson(jsonObj: String?): AfUserInfo? {
            var userInfo: AfUserInfo? = null
            // No exception handling here, so parse errors go to the caller.
            jsonObj?.let {
                userInfo = JsonUtils.fromJson(jsonObj, AfUserInfo::class.java)
            }
            return userInfo

        }
    }
}
