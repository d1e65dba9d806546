/*
 * Fixed set of push origins, each pairing a code with a type string. The private constructor
 * leaves the five companion instances as the only values, so the is* checks can compare by
 * identity.
 */
package push

import android.text.TextUtils

class PushSource private constructor(val code: String, val type: String) {
    /**
     * True for cms and os only.
     */
    val isServerSourced: Boolean
        get() = isCms || isOs

    val isStation: Boolean
        get() = this == station

    val isOs: Boolean
        get() = this == os

    val isCms: Boolean
        get() = this == cms

    companion object {
        val recFcm = PushSource("1", "rec_fcm")
        val station = PushSource("2", "station")
        val cms = PushSource("3", "cms")
        val os = PushSource("4", "os")
        val local = PushSource("5", "local")
        /**
         * Null, empty or unrecognised types map to local, e.g. "fcm" returns local while "rec_fcm"
         * returns recFcm.
         */
        fun fromType(type: String?): PushSource {
            if (TextUtils.isEmpty(type)) return local
            return when (type) {
                "station" -> station
                "os" -> os
                "cms" -> cms
                "local" -> local
                "rec_fcm" -> recFcm
                else -> local
            }
        }
    }
}
