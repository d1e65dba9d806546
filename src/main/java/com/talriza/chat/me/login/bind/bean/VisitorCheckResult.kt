/*
 * Holds a numeric code and a boolean data flag, kept by @Keep.
 */
package com.talriza.chat.me.login.bind.bean

import androidx.annotation.Keep

@Keep
data class VisitorCheckResult(
        var code: Int,
        var data: Boolean) {

}
