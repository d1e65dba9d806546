/*
 * Handles each batch of ad records by caching the first record's images, storing that cached
 * record in the ad database when one is open, and then passing it downstream. An empty batch
 * passes null instead.
 */
package com.tn.libad.impl.pdb

import androidx.room.withTransaction
import com.tn.libad.impl.pdb.room.PdbAdInfo
import com.tn.libad.room.AdDatabase
import ad.database.AdDatabaseHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class LoadCommonAdMapCollector(
    val collector: FlowCollector<PdbAdInfo?>,
    val scope: CoroutineScope,
    val name: String,
    val provider: PdbAdProvider
) : FlowCollector<List<PdbAdInfo>> {

    override suspend fun emit(info: List<PdbAdInfo>) {
        // An empty list is passed on as null, which the result handler reports as no fill.
        if (info.isEmpty()) {
            collector.emit(null)
        } else {
            val cacheAdImages = provider.cacheAdImages(info[0])
            // Persist the first ad before passing it downstream
            AdDatabaseHolder.getDatabase()?.let { database: AdDatabase ->
                database.withTransaction {
                    database.insertAdInfoInTransaction(cacheAdImages)
                }
            }
            collector.emit(cacheAdImages)
        }
    }

}
