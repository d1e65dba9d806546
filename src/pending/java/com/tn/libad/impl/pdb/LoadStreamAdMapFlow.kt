/*
 * Wraps a flow of campaign responses so that collecting it runs each response through
 * LoadStreamAdMapCollector. Nothing happens until collect is called, and each call collects
 * upstream again.
 */
package com.tn.libad.impl.pdb

import com.tn.lib.net.bean.BaseDto
import com.tn.libad.impl.pdb.bean.AdmBean
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoadStreamAdMapFlow(
    private val upstream: Flow<BaseDto<AdmBean>>,
    private val provider: PdbAdProvider
) : Flow<Pair<BaseDto<AdmBean>, BaseDto<AfVideoInfo>?>> {
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    override suspend fun collect(collector: FlowCollector<Pair<BaseDto<AdmBean>, BaseDto<AfVideoInfo>?>>) {
        upstream.collect(LoadStreamAdMapCollector(collector, provider))
    }
}
