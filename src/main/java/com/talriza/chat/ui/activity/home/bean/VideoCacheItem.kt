/*
 * Open, Serializable holder of mutable flags, a count and a message id, each with a default.
 */
package com.talriza.chat.ui.activity.home.bean

import java.io.Serializable

open class VideoCacheItem : Serializable {

    var isLocal = false
    var isPreVideo = false
    var isNonePage = false
    var preloadNum = 0
    var msgId = ""
}
