/*
 * Enumerates the three process kinds, each given a short name.
 */
package com.talriza.chat.startup

enum class ProcessType(processName: String) {
    MAIN_PROCESS("main"),
    CORE_PROCESS("core"),
    OTHER_PROCESS("other")
}
