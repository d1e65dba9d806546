/*
 * Emits the stored ads for an ad unit and requests an ad from the server only when none are
 * stored. On response code "0", the native ad is tagged with the bid id, expiry time and ad unit.
 * It is then inserted and the list re-queried inside one Room transaction.
 */
package com.tn.libad.impl.pdb

import ad.database.AdDatabaseHolder
import androidx.room.withTransaction
import com.tn.libad.impl.pdb.bean.AdmBean
import com.tn.libad.impl.pdb.room.PdbAdInfo
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun emitCommonAds(
    provider: PdbAdProvider,
    adUnitId: String,
    collector: FlowCollector<List<PdbAdInfo>>
) {
    var adInfoList = PdbAdProvider.queryAdInfos(provider, adUnitId, 0)
    if (adInfoList.isEmpty()) {
        // 数据库没有该 adUnitId 的广告数据
        // 请求广告信息
        PdbAdProvider.reqDataOf(provider).adUnitId = PdbAdProvider.adConfigOf(provider).advertId
        PdbAdProvider.reqDataOf(provider).position_type = PdbAdProvider.adConfigOf(provider).positionType
        PdbAdProvider.requestAdData(provider, PdbAdProvider.reqDataOf(provider)).apply {
            if (code == "0") {
                val adm: AdmBean? = (this.data as AdmBean?)
                val ad: MutableList<PdbAdInfo> = adm?.nativeX?.run {
                    bidId = adm.bidId
                    expireTime = adm.expireTime
                    this.adUnitId = adUnitId
                    arrayListOf(this)
                } ?: mutableListOf()
                AdDatabaseHolder.getDatabase()?.let {
                    it.withTransaction {
                        it.getAdDao().insertAds(ad)
                        adInfoList = PdbAdProvider.queryAdInfos(provider, adUnitId, 0)
                    }
                }
            }
        }
    }
    // If the response code is not "0" or no database is available, the empty list from the first
    // query is emitted.
    collector.emit(adInfoList)
}
