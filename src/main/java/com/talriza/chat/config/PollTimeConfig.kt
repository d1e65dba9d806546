/*
 * Holds polling intervals parsed from JSON by PollTimeConfigManager; each field stays zero when
 * absent from the input.
 */
package com.talriza.chat.config

import java.io.Serializable

class PollTimeConfig : Serializable {
    var permanent: Long = 0
    var pullConfig: Long = 0
    var commonConfig: Long = 0
    var pull: Long = 0
    override fun toString(): String {
        return "PollTimeConfig(permanent=$permanent, pullConfig=$pullConfig, commonConfig=$commonConfig, pull=$pull)"
    }
}
