package com.talriza.chat.main.tab

import com.talriza.chat.data.SyncManager

/**
 * Syncs unread counts through SyncManager, passing false then true as flags.
 */
suspend fun requestDot() {
    SyncManager.getInstance().syncUnreadCountWithCallback(
        false,
        true
    )
}
