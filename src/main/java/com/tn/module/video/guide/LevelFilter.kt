/*
 * Gate used by showGuide: it returns null while any guide in the page map is showing or the
 * requested guide's level has no list, and otherwise returns the requested guide itself.
 */
package com.tn.module.video.guide

/**
 *  如果页面上有任何引导正在显示则不展示，
 *
 *  否则返回请求展示的引导
 */
class LevelFilter : GuideFilter {

    override fun filter(guide: Guide, map: Map<Int, List<Guide>>): Guide? {
        val newGuides = map[guide.getLevel()]
        map.values.forEach { list ->
            if (list.any{
                    it.isShowing()
                }){
                return null
            }
        }
        if (newGuides.isNullOrEmpty()) {
            return null
        } else {
             newGuides.find {
                it.isShowing()
            }?:return guide
            return newGuides.filter { it.isShowable() }.sortedBy{it.priority()}.firstOrNull()
        }
    }

}
