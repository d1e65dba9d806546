package com.talriza.chat.main.tab

import com.talriza.chat.data.NoticesManager

/**
 * Tells the NoticesManager singleton that notice data changed, as on pause.
 */
suspend fun onPause() {
    NoticesManager.getInstance().onDataChanged()
}
