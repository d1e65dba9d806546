/*
 * Kinds of pull sources, each serving as a key in the provider registry.
 */
package com.tn.module.push.cache.pull

enum class PushProviderType {
    PULL_MPS,
}
