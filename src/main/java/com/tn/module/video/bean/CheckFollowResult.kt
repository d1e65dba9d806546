/*
 * Two nullable string lists from a follow-status check; both start null.
 */
package com.tn.module.video.bean

import java.io.Serializable

class CheckFollowResult : Serializable {
    var followeds: MutableList<String>? = null //已回关的列表
    var followers: MutableList<String>? = null //被关注的列表
}
