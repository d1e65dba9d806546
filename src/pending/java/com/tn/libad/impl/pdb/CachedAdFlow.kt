/*
 * Maps each emitted ad list to its first ad whose cache check on the provider reports finished, so
 * downstream collectors receive one ad per list.
 */
package com.tn.libad.impl.pdb

import com.tn.libad.impl.pdb.room.PdbAdInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun cachedAdFlow(
    source: Flow<List<PdbAdInfo>>,
    scope: CoroutineScope,
    adUnitId: String,
    provider: PdbAdProvider
): Flow<PdbAdInfo> = source.map {
    it.isEmpty()
    // Throws NoSuchElementException when no ad has finished caching
    it.first { info ->
        PdbAdProvider.checkCacheFinish(provider, info).cacheFinish
    }
}
