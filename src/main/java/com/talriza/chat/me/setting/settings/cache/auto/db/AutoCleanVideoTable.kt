/*
 * Holds one auto-clean video record (an ID, a status code, related file paths and two flags), and
 * @Keep keeps it from being stripped by shrinking.
 */
package com.talriza.chat.me.setting.settings.cache.auto.db

import androidx.annotation.Keep

@Keep
data class AutoCleanVideoTable(
    val _id: Long,
    val vId: String?,
    var vStatus: Int?,
    /**
     * 关联的文件、文件夹
     */
    var files: List<String>?,
    var isSee: Boolean?, // 是否已看过
    var isFromPopular: Boolean
)
