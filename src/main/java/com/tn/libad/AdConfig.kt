/*
 * Holds the settings passed to AdManager.init; applyConfigs later replaces the volatile
 * adConfigList.
 */
package com.tn.libad

import com.tn.libad.config.room.AdConfigData
import com.tn.libad.impl.pdb.bean.req.ReqData

class AdConfig {
    var reqData: ReqData? = null
    var isDebug = false
    var isTestDevice = false

    @Volatile
    var adConfigList: List<AdConfigData>? = null
}
