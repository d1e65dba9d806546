package com.talriza.chat.main.tab

import com.talriza.chat.data.SyncManager

/**
 * Has SyncManager show notifications for messages that arrived while offline.
 */
suspend fun handlerPushMsg(){
    SyncManager.getInstance().showOfflineNotifications()

}
