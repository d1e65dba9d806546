package com.snail.sdk.player.core.config

/**
 * Description: 这里放一些播放器的配置
 *
 */
class PlayerConfig {
    //埋点漏斗开关
    companion object {
        /**
         * These companion vars are process-wide globals shared by every player, and writes to them
         * are not synchronized.
         */
        var enabled = true

        //播放器UI 视图类型
        var renderType = Render.TEXTURE_VIEW

        //播放器类型
        var playerType = Type.PLAYER_EXO

        //默认展示比例
        var screenScale = Scale.SCREEN_TYPE_16_9

        //设置默认宽高比
        private var aspectRatio = 16 * 1f / 9

        //静音开关
        var muted = false

        //播放器数据漏斗转化埋点开关
        var dotEnabled = true

        //漏斗埋点时间戳更新频率
        var updateIntervalMs: Long = 500

        //单播放器模式: one player per page, kept (reused) when item views are recycled
        var singlePlayer = true

        fun isSinglePlayer() = singlePlayer

        fun isPlayerReuseEnabled() = singlePlayer

        fun isEnabled() = enabled
    }


    enum class Render {
        SURFACE_VIEW,
        TEXTURE_VIEW
    }

    enum class Type {
        PLAYER_EXO,
        PLAYER_IJK,

        PLAYER_SYSTEM,
        PLAYER_ALIYUN,
    }


    enum class Scale {

        SCREEN_TYPE_DEFAULT,  //默认分辨率的视频显示规则

        SCREEN_TYPE_16_9,    //16:9分辨率视频显示规则

        SCREEN_TYPE_4_3,      //4:3分辨率视频显示规则

        SCREEN_TYPE_18_9,     //18:9分辨率视频显示规则

        SCREEN_TYPE_FULL,     //当视频宽高比大于屏幕宽高比时，铺满屏幕，否则不处理

        SCREEN_MATCH_FULL,          //一直充满屏幕

        SCREEN_TYPE_CUSTOM           //自定义比例大小
    }
}
