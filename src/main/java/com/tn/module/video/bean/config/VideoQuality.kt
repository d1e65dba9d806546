/*
 * One quality option, shaped like each videoQualityViewList entry in
 * VideoQualityConfig.DEFAULT_CONFIG.
 */
package com.tn.module.video.bean.config

import java.io.Serializable

class VideoQuality : Serializable {
    var title: String = ""
    var desc: String = ""
    var minNetworkSpeed: Int = 0
    var definitionType: Int = 0
    var autoModeEnable: Int = 0
}
