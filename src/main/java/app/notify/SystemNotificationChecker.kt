/*
 * Reports whether the system lets this app post notifications, using the NotificationManager that
 * NotificationEngine provides.
 */
package app.notify

import app.notify2.NotificationEngine
import notification.NotificationChecker

class SystemNotificationChecker : NotificationChecker {
    override fun isEnabled(): Boolean {
        val notificationManager = NotificationEngine.getNotificationManager()
        // A null manager counts as disabled instead of throwing.
        return (notificationManager != null && notificationManager.areNotificationsEnabled())
    }
}
