/*
 * Wraps an upstream flow of ad lists so that each list becomes a single cached ad, or null. Each
 * collection creates a new map collector for its own downstream.
 */
package com.tn.libad.impl.pdb

import com.tn.libad.impl.pdb.room.PdbAdInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoadCommonAdMappedFlow(
    val upstream: Flow<List<PdbAdInfo>>,
    val scope: CoroutineScope,
    val name: String,
    val provider: PdbAdProvider
) : Flow<PdbAdInfo?> {

    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    override suspend fun collect(collector: FlowCollector<PdbAdInfo?>) {
        upstream.collect(LoadCommonAdMapCollector(collector, scope, name, provider))
    }

}
