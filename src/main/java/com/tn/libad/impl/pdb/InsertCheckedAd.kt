/*
 * Stores one checked ad through the DAO's array insert, wrapped as a single-element array.
 */
package com.tn.libad.impl.pdb

import com.tn.libad.impl.pdb.room.PdbAdInfo
import com.tn.libad.room.AdDatabase

internal suspend fun insertCheckedAd(database: AdDatabase, checkRes: PdbAdInfo) {
    database.getAdDao().insertAdsArray(arrayOf(checkRes))
}
