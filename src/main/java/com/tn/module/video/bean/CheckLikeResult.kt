/*
 * Wraps one nullable string list of liked items; it starts null, not empty.
 */
package com.tn.module.video.bean

import java.io.Serializable

/**
 * Describe: 检测视频是否已经点过赞
 */
class CheckLikeResult : Serializable {
    var likes: List<String>? = null //被点过赞的列表
}
