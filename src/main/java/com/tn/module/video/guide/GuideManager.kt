/*
 * Keeps guides per page, keyed by Context hash code, with each page grouping its guides by level.
 * register must come before addGuide, since guides go to the most recently registered page still
 * present. showGuide and hideAndShowNext find a guide by type, hand the choice to LevelFilter or
 * ResultFilter, and record the outcome in displayState. release destroys a page's guides.
 */
package com.tn.module.video.guide

import logging.Logger2
import android.content.Context

object GuideManager {
    private const val TAG = "GuideManager"

    /**
     * The last entry is the current page, and contexts with equal hash codes share one entry.
     */
    private val guidePageMap = LinkedHashMap<Int, MutableMap<Int, MutableList<Guide>>>()

    /**
     * This object sets only -1 and 2, and showGuide does nothing while it is 1, 3 or 4.
     */
    var displayState: Int = -1

    /**
     * With no page registered, the fresh map is not stored, so guides added to it are lost.
     */
    private fun getCurrentGuideMap(): MutableMap<Int, MutableList<Guide>> {
        return if (guidePageMap.isEmpty()) {
            LinkedHashMap()
        } else {
            guidePageMap.values.last()
        }
    }

    private fun getOrCreateGuides(level: Int, map: MutableMap<Int, MutableList<Guide>>): MutableList<Guide> {
        return map.getOrPut(level) { mutableListOf() }
    }

    /**
     * Looks only in the list for the guide's level, comparing with equals.
     */
    private fun containsGuide(guide: Guide, map: MutableMap<Int, MutableList<Guide>>): Boolean {
        return map[guide.getLevel()]?.contains(guide) == true
    }

    fun release(context: Context) {
        val key = context.hashCode()
        if (guidePageMap.containsKey(key)) {
            guidePageMap.remove(key)?.let { map ->
                map.values.forEach { list ->
                    list.forEach { guide ->
                        guide.destroy()
                    }
                }
                map.clear()
            }
        }
    }

    /**
     * A known context keeps its position, so it does not become the current page again.
     */
    fun register(context: Context) {
        val key = context.hashCode()
        if (guidePageMap.containsKey(key)) {
            return
        }
        // 使用LinkedHashMap获取最后一个，而不是getOrPut
        guidePageMap[key] = LinkedHashMap()
    }

    /**
     *  隐藏引导并且展示再试图组件的下一个引导。
     */
    fun hideAndShowNext(type: GuideType) {
        val guidesMap = getCurrentGuideMap()
        var guide: Guide? = null
        // The first type match wins, with levels scanned in insertion order.
        guidesMap.values.forEach { list ->
            if (guide == null) {
                guide = list.find { it.getType() == type }
            }
        }
        guide?.let {
            it.hide()
            displayState = -1
            Logger2.log(TAG, " notifyChanged $it   hide ")
            // ResultFilter may return the guide just hidden if it still reports isShowable.
            val result = getResultFilter().filter(it, guidesMap)
            Logger2.log(TAG, "notifyChanged result $result ")
            result?.apply{
                if (isShowable()) {
                    show()
                    displayState = 2
                }
            }
        }
    }

    fun addGuide(guide: Guide) {
        val guidesMap = getCurrentGuideMap()
        if (containsGuide(guide, guidesMap)) return

        getOrCreateGuides(guide.getLevel(), guidesMap).add(guide)
    }

    fun showGuide(type: GuideType) {
        if (displayState == 1) {
            Logger2.log(TAG, "一级弹窗引导在显示")
            return
        }
        if (displayState == 3) {
            Logger2.log(TAG, "tab引导在显示")
            return
        }
        if (displayState == 4) {
            Logger2.log(TAG, "现在显示web广告")
            return
        }
        Logger2.log(TAG, "show guide type:$type")
        val guidesMap = getCurrentGuideMap()
        var guide: Guide? = null
        guidesMap.values.forEach { list ->
            if (guide == null) {
                guide = list.find { it.getType() == type }
            }
        }
        guide?.apply {
            if (isShowable()) {
                val result = getLevelFilter().filter(this, guidesMap)
                Logger2.log(TAG, "filter result:$result ")
                result?.show()
                displayState = 2
            } else {
                Logger2.log(TAG, "引导不满足展示条件，请检查!")
            }
        } ?: Logger2.log(TAG, "引导未配置显示类型")
    }

    /**
     * JvmName avoids a JVM signature clash with getLevelFilter below, and each filter is built
     * once on first use.
     */
    @get:JvmName("levelFilterLazy")
    private val levelFilter: GuideFilter by lazy {
        LevelFilter()
    }

    @get:JvmName("resultFilterLazy")
    private val resultFilter: GuideFilter by lazy {
        ResultFilter()
    }

    private fun getLevelFilter(): GuideFilter {
        return levelFilter
    }

    private fun getResultFilter(): GuideFilter {
        return resultFilter
    }
}
