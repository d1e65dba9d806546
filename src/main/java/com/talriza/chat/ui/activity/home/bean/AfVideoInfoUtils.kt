/*
 * Builds AfVideoInfo objects from JSON. The user fields are read from the same object, and the
 * duet and music user info come from nested objects. It also exposes a host lookup through
 * HttpUtils.
 */
package com.talriza.chat.ui.activity.home.bean

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.talriza.chat.net.HttpUtils
import json.JsonUtils

class AfVideoInfoUtils {
    companion object {
        /**
         * Parses the string twice, as video and as user. There is no null guard or catch, so parse
         * failures reach the caller.
         */
        fun parseFromJson(jsonObj: String?): AfVideoInfo {
            val detail: AfVideoInfo = JsonUtils.fromJson(jsonObj, AfVideoInfo::class.java)
            detail.mUserinfo = JsonUtils.fromJson(jsonObj, AfUserInfo::class.java)
            return detail
        }


        /**
         * Never returns null: a failed parse yields a dummy object. forcePass overrides the status
         * that came from JSON.
         */
        fun parseFromJson(element: JsonElement, forcePass: Boolean): AfVideoInfo {
            val detail: AfVideoInfo
            val tempInfo = JsonUtils.fromJson(element, AfVideoInfo::class.java)
            if (tempInfo != null) {
                detail = tempInfo
                detail.mUserinfo = JsonUtils.fromJson(element, AfUserInfo::class.java)

                // Duet user info comes from the nested duet_video_detail object. If the element is
                // not an object or the key is missing, the error is printed and the user stays
                // unset.
                if (detail.mDuetViedoinfo != null) {
                    // 原视频信息
                    try {
                        val duetviedoinfoObject = (element as JsonObject).getAsJsonObject("duet_video_detail")
                        detail.mDuetViedoinfo.mUserinfo = JsonUtils.fromJson(duetviedoinfoObject, AfUserInfo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The music uploader's info is read from the nested music_detail object, with the
                // same error handling as the duet info.
                if (detail.music_detail != null) {
                    // bgm音乐信息
                    try {
                        val musicDetailObject = (element as JsonObject).getAsJsonObject("music_detail")
                        detail.music_detail.userInfo = JsonUtils.fromJson(musicDetailObject, AfUserInfo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                if (forcePass) {
                    detail.video_status = 4
                }

            } else {
                // Stands in for unparseable input so callers always get an object.
                detail = AfVideoInfo()
                detail.setAsDummyData()
            }

            return detail

        }

        //动态检查有效域名
        fun getHost(url: String): String {
            val mHttpUtils = HttpUtils.getInstance()
            return mHttpUtils.getRightHost(url, 4)
        }
    }
}
