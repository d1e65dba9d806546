/*
 * Suspend calls to insert, clear and query stored ads; queryAds filters by ad unit id and show
 * state.
 */
package app.ad

import androidx.room.Dao
import com.tn.libad.impl.pdb.room.PdbAdInfo

/**
 * Stored PDB ads (implemented by RoomAdInfoDao).
 */
@Dao
interface AdInfoDao {
    suspend fun insertAds(list: List<PdbAdInfo>)

    suspend fun insertAdsArray(ads: Array<PdbAdInfo>)

    suspend fun clearAds()

    suspend fun queryAds(adUnitId: String, showState: Int): List<PdbAdInfo>
}
