package com.tn.module.syritro.scheduler.common

/**
 * Last player callback StateTask saw; INIT until the first one arrives.
 */
enum class PlayerState {
    //初始化
    INIT,

    //播放
    Start,

    //视频的第一帧被渲染完毕
    RenderedFirstFrame,

    //缓冲开始
    BufferingStart,

    //缓冲结束
    BufferingEnd,

    //暂停
    Pause,

    //播放完毕
    Completion,

    //播放错误
    Error;
}
