/*
 * Listener that receives an activity's id and name as two strings.
 */
package app.jsbridge

interface ActivityCallback {
    fun onActivity(activityId: String, activityName: String)
}
