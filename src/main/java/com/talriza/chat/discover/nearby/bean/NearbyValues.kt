/*
 * Bundles one load result for observers: the refresh flag, the items (possibly null), has-next and
 * the caller's top flag.
 */
package com.talriza.chat.discover.nearby.bean

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import java.io.Serializable

class NearbyValues constructor(
    var refresh: Boolean,
    var data: MutableList<AfVideoInfo>?,
    var hasNext: Boolean,
    var top: Boolean
) : Serializable
