/*
 * Looks up a registered provider and falls back to a new operation-message provider for any
 * unregistered type.
 */
package com.tn.module.push.cache.pull

object PullProviderFactory {

    fun getProvider(providerType: PushProviderType): PullProvider {
        return ProviderRegistry.providers[providerType] ?: OperationMsgPullProvider()

    }
}
