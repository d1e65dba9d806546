/*
 * Orders items by deprecation level; on a tie, a visible item compared with a hidden one returns
 * 1, and every other tie returns 0.
 */
package sorting

import kotlin.reflect.jvm.internal.impl.resolve.deprecation.DeprecationLevelValue

abstract class PrioritizedItem : Comparable<PrioritizedItem> {
    abstract val deprecationLevel: DeprecationLevelValue
    abstract val isHidden: Boolean

    override fun compareTo(other: PrioritizedItem): Int {
        val comparison = this.deprecationLevel.compareTo(other.deprecationLevel)
        return if (comparison == 0 && !this.isHidden && other.isHidden) 1 else comparison
    }
}
