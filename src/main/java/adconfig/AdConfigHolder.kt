/*
 * Wraps one AdConfigData instance and hands back that same instance on request.
 */
package adconfig

import com.tn.libad.config.room.AdConfigData

/**
 * @desc 广告配置多例持有类
 */
class AdConfigHolder(private val adConfigData: AdConfigData) {

    fun getAdConfigData(): AdConfigData {
        return adConfigData
    }

}
