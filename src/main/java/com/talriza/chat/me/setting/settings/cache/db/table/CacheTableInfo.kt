/*
 * Holds one cache record: a file string, a type from the companion constants, and an optional
 * last-use time, name and icon.
 */
package com.talriza.chat.me.setting.settings.cache.db.table

import androidx.annotation.Keep

@Keep
data class CacheTableInfo(
    val file: String,
    val type: Int,  // one of the TYPE_ constants below
    val lastUseTime: Long?,
    val name: String?,
    val icon: String?
) {

    /**
     * Type codes stored in the type field; the sticker type is 0 and the others run from 1 to 4.
     */
    companion object {
        const val TYPE_MV = 1
        const val TYPE_MUSIC = 2
        const val TYPE_MAKEUP = 3
        const val TYPE_OTHER = 4
        const val TYPE_STICKER = 0
    }
}
