/*
 * Turns any throwable from the common-ad flow into error code -1 for the provider's preload
 * listener.
 */
package com.tn.libad.impl.pdb

import com.tn.libad.impl.pdb.room.PdbAdInfo
import kotlinx.coroutines.flow.FlowCollector

class LoadCommonAdErrorHandler(
    private val provider: PdbAdProvider
) {
    operator fun invoke(collector: FlowCollector<PdbAdInfo?>, e: Throwable) {
        provider.notifyError(-1, e.message ?: "unknown err", provider.preloadListener)
    }
}
