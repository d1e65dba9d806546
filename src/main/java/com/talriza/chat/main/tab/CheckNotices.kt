package com.talriza.chat.main.tab

import com.talriza.chat.data.NoticesManager

/**
 * Tells the NoticesManager singleton that notice data has changed.
 */
suspend fun checkNotices(){
    NoticesManager.getInstance().onDataChanged()
}
