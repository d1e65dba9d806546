/*
 * Picks which guide to show from a level-keyed map, or null.
 */
package com.tn.module.video.guide

interface GuideFilter {
    fun filter(guide: Guide, map: Map<Int, List<Guide>>): Guide?
}
