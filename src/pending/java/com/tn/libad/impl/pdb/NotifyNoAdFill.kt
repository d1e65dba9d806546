/*
 * Reports a no-fill error with code 1 to the provider's load listener.
 */
package com.tn.libad.impl.pdb

internal fun notifyNoAdFill(provider: PdbAdProvider) {
    PdbAdProvider.notifyError(
        provider,
        1,
        "no ad fill",
        PdbAdProvider.loadListenerOf(provider)
    )
}
