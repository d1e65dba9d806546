package notification

/**
 * One condition a push must pass before it is shown: whether notifications are enabled.
 */
interface NotificationChecker {
    fun isEnabled(): Boolean
}
