/*
 * Reports one ad as loaded by wrapping it in an AdInfo2 with the provider's config, then passing
 * the provider's load listener.
 */
package com.tn.libad.impl.pdb

import com.tn.libad.AdInfo2
import com.tn.libad.impl.pdb.room.PdbAdInfo

internal fun notifyLoadedInfo(provider: PdbAdProvider, info: PdbAdInfo) {
    PdbAdProvider.notifyLoaded(
        provider,
        AdInfo2(
            PdbAdProvider.adConfigOf(provider),
            adNumber = 1,
            ads = arrayListOf(info)
        ),
        PdbAdProvider.loadListenerOf(provider)
    )
}
