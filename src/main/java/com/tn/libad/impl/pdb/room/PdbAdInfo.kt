/*
 * Stores one served ad with its assets, link, impression and event trackers, plus local cache and
 * display state. getImg and getPdbAdInfoTag both walk assets in list order and return the first
 * non-null part of their kind.
 */
package com.tn.libad.impl.pdb.room

import androidx.annotation.Keep
import com.tn.libad.impl.pdb.bean.PdbAssets
import com.tn.libad.impl.pdb.bean.PdbEventTrackers
import com.tn.libad.impl.pdb.bean.PdbImg
import com.tn.libad.impl.pdb.bean.PdbLink
import com.tn.libad.impl.pdb.bean.PdbOtherData
import java.io.Serializable

@Keep
class PdbAdInfo : Serializable {
    var _id: Int = 0

    var ver: String? = null
    var bidId: String? = null
    var adUnitId: String? = null
    var expireTime: Int = 0
    var assets: List<PdbAssets>? = null
    var link: PdbLink? = null
    var imptrackers: List<String>? = null
    var eventtrackers: List<PdbEventTrackers>? = null
    var ext: String? = null

    // 缓存完成
    var cacheFinish: Boolean = false

    // 加载成功时间
    var loadSuccessTime: Long = 0

    // 显示状态
    var showState: Int = 0

    /**
     * The return inside let leaves the whole function at the first asset with an img; null if
     * assets is null, empty or has no image.
     */
    fun getImg(): PdbImg? {
        assets?.forEach {
            it.img?.let { img ->
                return img
            }
        }
        return null
    }

    /**
     * Same scan as getImg but for the data part: assets [no data, data D, data E] yields D.
     */
    fun getPdbAdInfoTag(): PdbOtherData? {
        assets?.forEach {
            it.data?.let { data ->
                return data
            }
        }
        return null
    }
}
