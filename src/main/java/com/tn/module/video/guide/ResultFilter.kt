/*
 * Picks the follow-up guide after a hide, scanning levels upward from the hidden guide's level to
 * 3.
 */
package com.tn.module.video.guide

import logging.Logger2

/**
 *  根据业务策略进行校验，是否有更高等级的引导
 *
 */
class ResultFilter : GuideFilter {

    private fun getMaxLevelGuide(maxLevel: Int, guides: Map<Int, List<Guide>>): Guide? {
        // Starting at level 1, with nothing showable there and level 2 holding showable guides of
        // priority 5 and 2, the priority 2 guide wins. A showing guide at any scanned level
        // returns null, and a start above 3 also yields null.
        for (level in maxLevel..3) {
            Logger2.log("ResultFilter", "level ："+level)
            val newGuides = guides[level]
            if (newGuides.isNullOrEmpty()) {
                continue
            } else {
                newGuides.find {
                    it.isShowing()
                }?.apply {
                    return null
                }
                // 当前等级没有可展示的引导时继续检查下一等级
                newGuides.filter { it.isShowable() }.sortedBy{it.priority()}.getOrNull(0)?.let { return it }
            }
        }
        Logger2.log("ResultFilter", "level is more than max value")
        return null
    }

    override fun filter(guide: Guide, map: Map<Int, List<Guide>>): Guide? {
        return getMaxLevelGuide(guide.getLevel(),map)
    }


}
