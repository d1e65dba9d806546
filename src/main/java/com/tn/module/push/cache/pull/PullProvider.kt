/*
 * Contract for sources that fetch data lazily and expose it as a typed flow.
 */
package com.tn.module.push.cache.pull

import kotlinx.coroutines.flow.Flow

interface PullProvider {
    suspend fun <T> pull(clazz: Class<T>): Flow<T>
}
