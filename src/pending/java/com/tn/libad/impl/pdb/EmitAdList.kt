/*
 * Emits the provider's stored ads for one ad unit, queried with argument 0, to the collector.
 */
package com.tn.libad.impl.pdb

import com.tn.libad.impl.pdb.room.PdbAdInfo
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun emitAdList(
    provider: PdbAdProvider,
    adUnitId: String,
    collector: FlowCollector<List<PdbAdInfo>>
) {
    collector.emit(PdbAdProvider.queryAdInfos(provider, adUnitId, 0))
}
