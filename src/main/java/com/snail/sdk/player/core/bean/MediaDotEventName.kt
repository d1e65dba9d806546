package com.snail.sdk.player.core.bean

/**
 *
 * Description:播放事件枚举
 *
 */
enum class MediaDotEventName {


    /**
     * Pause and buffer-start events are recorded only when the list begins with ON_PLAYER_INIT or
     * ON_PLAYER_START.
     */
    ON_PLAYER_INIT,                 //初始化
    ON_RENDER_FIRST_FRAME,          //首帧渲染
    ON_PLAYER_START,                //开始播放
    ON_PLAYER_PAUSE,                //Paused
    ON_BUFFER_START,                //缓冲开始
    ON_BUFFER_END,                  //缓冲结束
    ON_PLAY_ERROR,                  //错误
    ON_COMPLETION,                  //视频播放完成
    ON_PLAYER_FINISH                //获取结果
}
