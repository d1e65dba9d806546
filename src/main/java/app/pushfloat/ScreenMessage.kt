/*
 * Value holding a source, optional string-map data and an isFromPushSdk flag.
 */
package app.pushfloat

data class ScreenMessage
(val isFromPushSdk: Boolean = false, val source: String, val data: Map<String, String>? = null)
