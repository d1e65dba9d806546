/*
 * A Serializable holder of a target crop size, which defaults to 544×960, and a minimum duration.
 */
package com.talriza.chat.camera.mvcut

import java.io.Serializable

class MvCutPreviewVideoInfo(// 宽度
    var targetCropWidth: Int = MvCutDefaults.getDefaultWidth(), var targetCropHeight: Int = MvCutDefaults.getDefaultHeight(), // 高度
    var minDuration: Int
) : Serializable
