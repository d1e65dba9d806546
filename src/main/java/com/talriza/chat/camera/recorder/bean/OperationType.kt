package com.talriza.chat.camera.recorder.bean

/**
 * Each value names one kind of edit made to recorded video segments.
 */
enum class OperationType {
    SPLIT, //分割
    TRANSITION, //编辑转场
    SPEED, // 变速
    ROTATE, //旋转
    RATIO, //比例
    DELETE, // 删除视频片段
    EXCHANGE_ORDER,// 交换顺序
    UPDATE_DURATION,
    ADD_VIDEO
}
