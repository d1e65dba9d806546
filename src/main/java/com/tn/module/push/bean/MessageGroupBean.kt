/*
 * Serializable grouping data for notifications: a tag, a key and a summary id that defaults to -1.
 */
package com.tn.module.push.bean

import androidx.annotation.Keep
import com.tn.module.push.group.GroupManager
import java.io.Serializable

@Keep
class MessageGroupBean : Serializable {
    var groupTag: String? = null
    var groupSummaryId: Int = -1
    var groupKey: String? = null

    constructor(groupTag: String?, groupSummaryId: Int, groupKey: String?) {
        this.groupTag = groupTag
        this.groupSummaryId = groupSummaryId
        this.groupKey = groupKey
    }

    /**
     * Uses equals, which this class does not override, so only the exact default-group instance
     * held by GroupManager counts as empty, not a copy with equal fields.
     */
    fun isEmpty(): Boolean {
        return this == GroupManager.getInstance().defaultGroup
    }

    // group summary ids lie in 3201..3203
    fun isGroup(): Boolean {
        return 3201 <= groupSummaryId
                && groupSummaryId <= 3203
    }
}
