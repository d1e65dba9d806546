/*
 * Contract GuideManager relies on to group guides by level, find them by type, rank them by
 * priority and drive show, hide and destroy.
 */
package com.tn.module.video.guide

interface Guide {
    /**
     * 是否满足展示条件
     */
    fun isShowable(): Boolean

    /**
     * 展示引导
     */
    fun show()

    /**
     * 隐藏引导
     */
    fun hide()

    /**
     *  引导销毁
     */
    fun destroy()

    /**
     * 获得引导类型
     */
    fun getType(): GuideType

    /**
     * 引导等级
     */
    fun getLevel():Int


    /**
     *  引导优先级，数值越小越优先
     */
    fun priority(): Int

    /**
     * 是否处于正在显示状态
     */
    fun isShowing():Boolean


}
