/*
 * Holds a CPU name list and a video quality configuration in memory, and saves each raw JSON
 * string to the "vshow" MMKV store when it is set. The CPU list is reloaded from that store on
 * demand while it is empty. The quality config is assigned only by setPopularConfig, so it stays
 * null until a parse succeeds.
 */
package app.video

import logging.Logger2
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.tencent.mmkv.MMKV
import com.tn.module.video.bean.config.VideoQualityConfig

object VideoQualityManager {
    private val cache = MMKV.mmkvWithID("vshow")
    private val singleCpuList = mutableListOf<String>()
    private val defaultCpuList = listOf("mt6580")
    fun getSingleCpuList(): List<String> {
        if (singleCpuList.isEmpty()) {
            val localcpuConfig = cache?.getString("single_cpu_config", "")
            try {
                // If the stored JSON is absent, empty or parses to an empty list, the default list
                // is returned without being cached, so the next call reads MMKV again; a parse
                // exception falls through and returns the empty list.
                return if (TextUtils.isEmpty(localcpuConfig)) {
                    defaultCpuList
                } else {
                    val localcpuList = JSON.parseObject<List<String>>(localcpuConfig,
                        object : TypeReference<List<String>>() {})
                    if (localcpuList.isNullOrEmpty()) {
                        defaultCpuList
                    } else {
                        singleCpuList.clear()
                        singleCpuList.addAll(localcpuList)
                        singleCpuList
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            return singleCpuList
        }
        return singleCpuList
    }

    private var popularConfig: VideoQualityConfig? = null
    fun getTitleForType(type: Int): String {
        val videoQualityViewList = popularConfig?.videoQualityViewList
        if (videoQualityViewList.isNullOrEmpty()) return "360P"
        // Type -1 never matches; no config, an empty list or no match all give "360P".
        val quality = videoQualityViewList.find { (type == it.definitionType && type != -1) }
        return quality?.title ?: "360P"
    }

    /**
     * 解析cpu版本黑名单
     */
    fun setSingleCpuConfig(cpuStr: String) {
        try {
            JSON.parseObject<List<String>>(cpuStr,
                object : TypeReference<List<String>>() {}).also {
                // The list is replaced and the string saved only after parsing succeeds, so a
                // parse that throws keeps the old list.
                singleCpuList.clear()
                singleCpuList.addAll(it)
                cache?.putString("single_cpu_config", cpuStr)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 解析清晰度配置
     */
    fun setPopularConfig(popularConfigData: String) {
        try {
            JSON.parseObject(popularConfigData, VideoQualityConfig::class.java).apply {
                popularConfig = this
                cache?.putString("popular_config_cache", popularConfigData)
            }
        } catch (e: Exception) {
            Logger2.error("PopularConfigManager", "config parse failed e:$e")
        }
    }

    fun getPopularConfig(): VideoQualityConfig? {
        return popularConfig
    }
}
