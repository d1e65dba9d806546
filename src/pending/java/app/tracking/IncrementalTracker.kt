/*
 * Declares a hook that records a named lookup made at a file position within a scope, plus a flag
 * saying whether recording is on; Disabled reports false and ignores every recordScope call.
 */
package app.tracking

import kotlin.reflect.jvm.internal.impl.incremental.components.Position
import kotlin.reflect.jvm.internal.impl.incremental.components.ScopeKind

interface IncrementalTracker {
    object Disabled : IncrementalTracker {
        override val isEnabled: Boolean
            get() = false

        override fun recordScope(
            filePath: String,
            position: Position,
            scopeFqName: String,
            scopeKind: ScopeKind,
            name: String
        ) {
        }
    }

    val isEnabled: Boolean

    fun recordScope(
        filePath: String,
        position: Position,
        scopeFqName: String,
        scopeKind: ScopeKind,
        name: String
    )
}
