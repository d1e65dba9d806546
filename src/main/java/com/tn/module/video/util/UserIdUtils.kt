/*
 * Reads the user id saved under "myuserid" in the COUNTLY_STORE preferences.
 */
package com.tn.module.video.util

import com.blankj.utilcode.util.SPUtils

class UserIdUtils {

    companion object {
        fun getMyUserId(): String {
            return SPUtils.getInstance("COUNTLY_STORE").getString("myuserid")
        }
    }
}
