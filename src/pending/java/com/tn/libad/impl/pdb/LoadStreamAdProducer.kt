/*
 * Emits one ad response, fetched by the provider from its stored request data, into the stream-ad
 * flow.
 */
package com.tn.libad.impl.pdb

import com.tn.lib.net.bean.BaseDto
import com.tn.libad.impl.pdb.bean.AdmBean
import kotlinx.coroutines.flow.FlowCollector

class LoadStreamAdProducer(
    private val provider: PdbAdProvider
) {
    suspend operator fun invoke(collector: FlowCollector<BaseDto<AdmBean>>) {
        collector.emit(provider.requestAdData(provider.reqData))
    }
}
