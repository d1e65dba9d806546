/*
 * Returns true when the "pk_player_ui_key" config entry is missing or its value is empty.
 */
package com.transsion.player.longvideo.ui

import com.transsion.mb.config.manager.ConfigManager

internal object PkStyleInitializer : Function0<Boolean> {
    override fun invoke(): Boolean {
        return ConfigManager.getInstance().getConfig("pk_player_ui_key")?.value.isNullOrEmpty()
    }
}
