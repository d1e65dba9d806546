/*
 * Enum of logger tags, each carrying a mutable tagName string.
 */
package com.tn.lib.log.conf

enum class LoggerTag(var tagName: String) {
    TAG_TESE1("TEST1")
}
