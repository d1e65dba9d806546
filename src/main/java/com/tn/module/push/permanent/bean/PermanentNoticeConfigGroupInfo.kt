/*
 * Holds the permanent-notification and notification settings that Gson parses from the config
 * response. The enabled state is read only from switchStatus, where 1 means on, and setEnabled
 * writes both the boolean and switchStatus so the two agree.
 */
package com.tn.module.push.permanent.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PermanentNoticeConfigGroupInfo(
    @SerializedName("permanent")
    var permanent: PermanentConfigInfo?,
    @SerializedName("notification")
    var notification: NotificationConfigInfo?
): Serializable {
    @Keep
    class PermanentConfigInfo: Serializable {

        fun isEnabled(): Boolean {
            return switchStatus == 1
        }

        fun setEnabled(enabled: Boolean) {
            isEnabled = enabled
            switchStatus = if (enabled) 1 else 0
        }

        /**
         * The accessors are renamed because the default getter and setter for a property named
         * isEnabled would clash on the JVM with isEnabled() and setEnabled(Boolean) above.
         */
        @field:SerializedName("isEnabled")
        @get:JvmName("getIsEnabledField")
        @set:JvmName("setIsEnabledField")
        var isEnabled = false

        @field:SerializedName("switchStatus")
        var switchStatus = 0

    }

    @Keep
    class NotificationConfigInfo: Serializable {
        @field:SerializedName("maxDisplayNum")
        var maxDisplayNum = 0
    }
}
