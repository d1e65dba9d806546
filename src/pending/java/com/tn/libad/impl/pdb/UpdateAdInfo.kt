/*
 * Writes the first content item to the ad database inside a Room transaction and skips the write
 * when no database is available. Any exception, such as a non-PdbAdInfo item, is printed and not
 * rethrown.
 */
package com.tn.libad.impl.pdb

import androidx.room.withTransaction
import com.tn.libad.AdInfo2
import com.tn.libad.impl.pdb.room.PdbAdInfo
import ad.database.AdDatabaseHolder

internal suspend fun updateAdInfo(adInfo: AdInfo2) {
    try {
        val info = adInfo.content.first() as PdbAdInfo
        AdDatabaseHolder.get()?.run {
            withTransaction {
                this.adDao.insertAdsArray(info)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
