/*
 * Response wrapper with a status code, a message and a list of users.
 */
package com.talriza.chat.ui.activity.notice.info

import androidx.annotation.Keep

@Keep
data class ImUserInfoBean(
        val code: Int?,
        val data: List<ImUserInfo>?,
        val msg: String?
)
