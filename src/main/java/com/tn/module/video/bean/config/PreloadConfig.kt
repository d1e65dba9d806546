/*
 * One per-network preload entry. preLoadNum is nullable, so an absent count stays null rather than
 * becoming zero.
 */
package com.tn.module.video.bean.config

import java.io.Serializable

/**
 * @Desc 不同网络状态下，配置的预加载数等
 */
class PreloadConfig : Serializable {
    var preLoadNum: Int? = null // 预加载视频的数目
    var netType: String = "" // 网络类型
    var defaultDefinitionType: Int = 3 // 不同网络下的默认清晰度
}
