/*
 * Holds three shared z_2 holders, one for a list of PostSubjectItem and two for lists of Subject,
 * each created on first access and then reused for the life of the process.
 */
package com.transsion.utils

import androidx.lifecycle.z_2
import com.transsion.moviedetailapi.bean.PostSubjectItem
import com.transsion.moviedetailapi.bean.Subject

object PreloadBuiltinHelper {

    /** 视频列表缓存 */
    private val videoCache = lazy {
        z_2<List<PostSubjectItem>>()
    }
    /**
     * Every call returns the same instance; the first call creates it.
     */
    fun getVideoCache() = videoCache.value

    /** 短剧 trending 数据缓存 */
    val shortTVTrendingCache: z_2<List<Subject>> by lazy {
        z_2()
    }

    /** 短剧 new release 数据缓存 */
    val shortTVNewReleaseCache: z_2<List<Subject>> by lazy {
        z_2()
    }
}
