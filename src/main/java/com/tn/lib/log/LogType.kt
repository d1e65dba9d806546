/*
 * Names the two logging back ends, TYPE_XLOG and TYPE_LOGCAT.
 */
package com.tn.lib.log

enum class LogType {
    TYPE_XLOG,
    TYPE_LOGCAT
}
