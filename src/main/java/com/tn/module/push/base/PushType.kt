/*
 * Enumerates five push kinds as plain constants with no attached behaviour.
 */
package com.tn.module.push.base

enum class PushType {
    TYPE_A,
    TYPE_B,
    TYPE_OLD,
    TYPE_OS,
    TYPE_STATION
}
