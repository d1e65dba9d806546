/*
 * Turns any throwable from the stream-ad flow into error code -1 for the given listener. It uses
 * the throwable's message, or fallback text when there is none.
 */
package com.tn.libad.impl.pdb

import com.tn.lib.net.bean.BaseDto
import com.tn.libad.AdListener2
import com.tn.libad.impl.pdb.bean.AdmBean
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import kotlin.Pair
import kotlinx.coroutines.flow.FlowCollector

class LoadStreamAdErrorHandler(
    private val provider: PdbAdProvider,
    private val listener: AdListener2
) {
    operator fun invoke(
        collector: FlowCollector<Pair<BaseDto<AdmBean>, BaseDto<AfVideoInfo>?>>,
        e: Throwable
    ) {
        provider.notifyError(-1, e.message ?: "unknown err", listener)
    }
}
