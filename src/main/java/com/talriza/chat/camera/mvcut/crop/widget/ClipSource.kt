package com.talriza.chat.camera.mvcut.crop.widget

/**
 * 裁剪信息实体
 */
class ClipSource(
    val source: String,//资源路径
    val duration: Long,//时长
    var sourceStartTime: Long = 0,//裁剪的开始时间
    val isPhoto: Boolean = false
)
