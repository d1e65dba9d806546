/*
 * Maps each provider type to one provider instance, created once and shared.
 */
package com.tn.module.push.cache.pull

object ProviderRegistry {
    val providers: Map<PushProviderType, PullProvider> =
        mapOf(
            PushProviderType.PULL_MPS to OperationMsgPullProvider()
        )
}
