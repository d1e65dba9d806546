/*
 * Reports notifications as enabled from the message flag kept in KvStore, not from system
 * settings.
 */
package app.notify

import app.kv.KvStore
import notification.NotificationChecker

class FallbackNotificationChecker : NotificationChecker {
    override fun isEnabled(): Boolean {
        return KvStore.isMessageEnabled()
    }
}
