/*
 * Reads "sb_lv_play_timeout_dp" as a Long and returns 6000 when the entry is absent or not
 * numeric, for example "abc".
 */
package com.transsion.player.longvideo.ui

import com.transsion.mb.config.manager.ConfigManager

internal object PlayTimeoutInitializer : Function0<Long> {
    override fun invoke(): Long {
        return ConfigManager.getInstance().getConfig("sb_lv_play_timeout_dp")?.value?.toLongOrNull() ?: 6000L
    }
}
