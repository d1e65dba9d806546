/*
 * Pairs a push source string with its optional key-value payload.
 */
package glide.transform

data class ScreenMessage(val source: String, val data: Map<String, String>?)
