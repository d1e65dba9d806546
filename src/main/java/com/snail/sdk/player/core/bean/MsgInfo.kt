/*
 * Pairs each player command with a numeric id, 3 to 16 with no gaps, and a name string equal to
 * the constant's own name.
 */
package com.snail.sdk.player.core.bean

enum class MsgInfo(val msgId: Int, val msgName: String) {

    PREPARE(3, "PREPARE"),

    SET_NEED_MUTE(4, "SET_NEED_MUTE"),
    START(5, "START"),
    PAUSE(6, "PAUSE"),
    STOP(7, "STOP"),
    SEEK_TO(8, "SEEK_TO"),
    RELEASE(9, "RELEASE"),
    RESET(10, "RESET"),
    SET_SURFACE(11, "SET_SURFACE"),
    RELEASE_SURFACE(12, "RELEASE_SURFACE"),
    SET_LOOPING(13, "SET_LOOPING"),
    SET_OPTIONS(14, "SET_OPTIONS"),
    SET_SPEED(15, "SET_SPEED"),

    SET_VOLUME(16, "SET_VOLUME");


    /**
     * Prints both fields, for example MsgInfo(msgId=5, msgName='START') for START.
     */
    override fun toString(): String {
        return "MsgInfo(msgId=$msgId, msgName='$msgName')"
    }

}
